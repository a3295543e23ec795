package com.talrivex.magnifier.model.newmodel.information;

import java.io.Serializable;

/**
 * A news article; the list leaves content out, the article's content path gives it.
 */
public class Article implements Serializable {

    private String id;
    private String title;
    private long createDate;
    private String content;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public long getCreateDate() {
        return createDate;
    }

    public String getContent() {
        return content;
    }
}
