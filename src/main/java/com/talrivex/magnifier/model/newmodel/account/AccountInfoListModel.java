package com.talrivex.magnifier.model.newmodel.account;

import java.util.List;

/**
 * One of the user's accounts: fund type 1 cash (美元), 2 score (practice points), 0 the entry
 * for opening a cash account. url is the account's home page.
 */
public class AccountInfoListModel {

    public static final int TYPE_OPEN_ACC = 0;
    public static final int TYPE_CASH = 1;
    public static final int TYPE_SCORE = 2;

    private int fundType;
    private Double amt;
    private String url;

    /** Adds the open-account entry when the list holds no cash account. */
    public static void addAccOpenItemNoCash(List<AccountInfoListModel> list) {
        for (AccountInfoListModel model : list) {
            if (model.isCashAcc()) {
                return;
            }
        }
        AccountInfoListModel openItem = new AccountInfoListModel();
        openItem.fundType = TYPE_OPEN_ACC;
        list.add(openItem);
    }

    public boolean isCashAcc() {
        return fundType == TYPE_CASH;
    }

    public boolean isScoreAcc() {
        return fundType == TYPE_SCORE;
    }

    public Double getAmt() {
        return amt;
    }

    public String getUrl() {
        return url;
    }
}
