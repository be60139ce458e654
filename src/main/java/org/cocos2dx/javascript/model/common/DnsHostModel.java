/*
 * Public fields only; sslStrip is an int flag, not a boolean.
 */
package org.cocos2dx.javascript.model.common;

/** A custom DNS entry: the address a host's requests go to, and whether https is stripped to http (1). */
public class DnsHostModel {
    public String ip;
    public int sslStrip;
}
