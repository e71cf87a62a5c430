package com.cysavan.smartdevice.ftp4j;

/**
 * <code>LIST</code>的输出不能被解析。
 */
public class FTPListParseException extends Exception {
}
