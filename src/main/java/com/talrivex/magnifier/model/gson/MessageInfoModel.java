/*
 * Holds a message's title, content and update time, exposed only through getters.
 */
package com.talrivex.magnifier.model.gson;

/**
 * A system message.
 */
public class MessageInfoModel {

    private String title;
    private String content;
    private long updateDate;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getUpdateDate() {
        return updateDate;
    }
}
