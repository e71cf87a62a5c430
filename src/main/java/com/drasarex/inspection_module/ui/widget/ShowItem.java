package com.drasarex.inspection_module.ui.widget;

/**
 * A topic as a chip of the filter: its name and id.
 */
public class ShowItem {
    /**
     * des is the chip text, and topicTd is a long like the filter's selected topic id.
     */
    public String des;
    public long topicTd;

    public ShowItem(String des, long topicTd) {
        this.des = des;
        this.topicTd = topicTd;
    }
}
