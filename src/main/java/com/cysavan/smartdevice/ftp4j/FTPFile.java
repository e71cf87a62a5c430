/*
 * Mutable description of one remote entry, filled in through setters by a list parser. The type
 * field takes one of the three TYPE constants, and a new object has type 0, which is TYPE_FILE.
 */
package com.cysavan.smartdevice.ftp4j;

import java.util.Date;

/**
 * 远程文件的描述，由<code>FTPListParser</code>从<code>LIST</code>的输出中生成。
 */
public class FTPFile {

    public static final int TYPE_FILE = 0;

    public static final int TYPE_DIRECTORY = 1;

    public static final int TYPE_LINK = 2;

    private String name;
    private Date modifiedDate;
    /**
     * Taken from the listing's size column; 0 until it is set.
     */
    private long size;
    private int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
