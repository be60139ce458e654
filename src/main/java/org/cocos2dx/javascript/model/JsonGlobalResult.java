/*
 * A generic reply wrapper: the caller chooses the data's type, and all fields are read-only here.
 */
package org.cocos2dx.javascript.model;

/** A server reply: code 0 is success, with its data. */
public class JsonGlobalResult<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
