// Stand-in for Umeng push's UMessage (com.umeng.message.entity), which no registry serves: a
// pushed message.
package com.umeng.message.entity;

public class UMessage {
    public String title;
    public String text;

    public UMessage(String title, String text) {
        this.title = title;
        this.text = text;
    }
}
