/*
 * Generic server reply with only getters: its fields get values only through reflection-based
 * filling, and until then code is 0 and msg and data are null.
 */
package com.dratetia.module.feedback.model;

/** The feedback server's reply: code 1 is success, msg the server's message, data the result. */
public class ApiResponse<T> {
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
