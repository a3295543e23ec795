package com.talrivex.magnifier.model.newmodel;

/**
 * The server's answer: code 200 is success, msg says what happened, data is the payload.
 */
public class Response<T> {

    public static final int CODE_SUCCESS = 200;

    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public boolean hasData() {
        return data != null;
    }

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
