package com.talrivex.magnifier.model.newmodel;

import java.io.Serializable;

/**
 * A product's market status now: 0 closed, 3 trading, 4 rest.
 */
public class ProductMarketStatus implements Serializable {

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    /** Trading is refused (with a tip) unless the market is trading. */
    public boolean shouldShowDialog() {
        return status == null || status != Product.MARKET_TRADING;
    }
}
