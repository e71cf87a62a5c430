/*
 * Kind of message; decides the row layout and body class.
 */
package com.cysavan.imui.bean;

public enum MsgType {
    TEXT,
    IMAGE,
    FILE,
    CALL_HISTORY,
    SYSTEM
}
