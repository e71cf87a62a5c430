/*
 * Plain response holder with a public integer return code and a comment string.
 */
package com.telrevo.basic.model;

public class BaseEntity {
    public int retCode;
    public String comment;

}
