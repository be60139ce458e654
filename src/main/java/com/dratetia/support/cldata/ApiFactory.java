/*
 * Forwards to CLData.create, so both names give identically built services.
 */
package com.dratetia.support.cldata;

/** The service factory under its other name: {@link CLData#create(Class)}. */
public class ApiFactory {
    public static <T> T create(Class<T> service) {
        return CLData.create(service);
    }
}
