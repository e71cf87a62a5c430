/*
 * Checked exception for HTTP failures that can carry a string error code and a log id next to the
 * message.
 */
package com.telrevo.basic.http;

public class BTError extends Exception{
    private String code;
    private String logId;

    /**
     * Leaves code and logId null until the setters are called.
     */
    public BTError(String message) {
        super(message);
    }


    public BTError(String message, String code, String logId) {
        this(message);
        this.code = code;
        this.logId = logId;
    }

    public String getCode() {
        return code;
    }

    public String getLogId() {
        return logId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }
}
