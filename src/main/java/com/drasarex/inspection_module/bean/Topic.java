package com.drasarex.inspection_module.bean;

/**
 * An inspection topic (work item) that a record is filed under.
 */
public class Topic {
    /**
     * No setters: fields are filled only by deserializing a topic/list response.
     */
    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
