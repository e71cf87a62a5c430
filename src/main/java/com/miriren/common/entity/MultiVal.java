/*
 * Tagged value: type holds a MultiType code saying which one field carries the data; NIL uses
 * none.
 */
package com.miriren.common.entity;

public class MultiVal {

    public static class MultiType {
        public static int NIL = 0;
        public static int BOOL = 1;
        public static int NUMBER = 2;
        public static int STRING = 3;
        public static int BUFFER = 4;
    }

    public int type;

    public boolean bool;

    public double number;

    public String string;

    public byte[] buffer;
}
