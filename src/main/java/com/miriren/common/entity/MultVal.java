/*
 * Tagged value: type holds one of the MultType codes, and str, buf, num and bool are the slots it
 * chooses among.
 */
package com.miriren.common.entity;

public class MultVal {
    public int type;
    public String str;
    public byte[] buf;
    public double num;
    public boolean bool;

    public static class MultType {
        public static int NIL = 0;
        public static int BOOL = 1;
        public static int NUMBER = 2;
        public static int STRING = 3;
        public static int BUFFE = 4;
    }
}
