/*
 * A single test that classifies a file suffix as text or not.
 */
package com.cysavan.smartdevice.ftp4j;

/**
 * 判断一个文件后缀是否对应一个<i>textual file</i>。
 */
public interface FTPTextualExtensionRecognizer {

    boolean isTextualExt(String ext);
}
