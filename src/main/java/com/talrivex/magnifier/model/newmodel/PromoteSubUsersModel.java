package com.talrivex.magnifier.model.newmodel;

/**
 * A user registered through the promoter: hands traded by the user and by its own sub users.
 */
public class PromoteSubUsersModel {

    private String nickName;
    private int consumerHands;
    private int subConsumerHands;
    private long createDate;

    public String getNickName() {
        return nickName;
    }

    public int getConsumerHands() {
        return consumerHands;
    }

    public int getSubConsumerHands() {
        return subConsumerHands;
    }

    public long getCreateDate() {
        return createDate;
    }
}
