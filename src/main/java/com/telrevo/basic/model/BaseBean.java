package com.telrevo.basic.model;

/**
 * Server response wrapper: code 1 is success, msg tells why otherwise, data is the payload.
 */
public class BaseBean<T> {
    public static final int CODE_SUCCESS = 1;

    /**
     * A response without a code field leaves code 0, which isCodeValid rejects.
     */
    private int code;
    private String msg;
    private T data;

    public BaseBean(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Same value as getMsg.
     */
    public String getMessage() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isCodeValid() {
        return code == CODE_SUCCESS;
    }
}
