package com.cysavan.smartdevice.ftp4j;

/**
 * 解析一种格式的FTP <code>LIST</code>命令输出。
 */
public interface FTPListParser {

    /**
     * @param list 多行<code>list</code>命令的输出
     * @return 根据<code>list</code>描述的可用文件集
     * @throws FTPListParseException 输出不是这种格式
     */
    FTPFile[] parse(String[] list) throws FTPListParseException;
}
