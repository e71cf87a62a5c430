package com.miriren.common.utils;

/**
 * 当方法参数为空的时候抛出的异常
 */
public class  EmptyParamException extends RuntimeException{

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 5162710183389028792L;

    /**
     * Instantiates a new exception.
     */
    public EmptyParamException(){
        // Runtime exception, so callers are not forced to catch or declare it.
        super() ;
    }

    /**
     * Instantiates a new exception.
     *
     * @param msg the msg
     */
    public EmptyParamException(String msg){
        super(msg);
    }


}
