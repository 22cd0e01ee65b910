/*
 * Generic wrapper that Gson fills from a reply body; its fields are only set by deserialization,
 * since there are no setters or constructor.
 */
package com.pririzo.core.tools.response;

/**
 * The server's reply envelope: code 0 is success, any other code comes with a message.
 */
public class Result<T> {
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

    public boolean isSuccess() {
        return code == 0;
    }
}
