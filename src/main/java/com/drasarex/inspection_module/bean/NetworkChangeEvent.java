package com.drasarex.inspection_module.bean;

/**
 * Posted on the EventBus when the network connection comes or goes.
 */
public class NetworkChangeEvent {
    /**
     * true when connected; a newly built event is false until set.
     */
    public boolean isConnect;
}
