package com.talrivex.magnifier.model.newmodel.position;

/**
 * The answer to a position edit: the edited order's id.
 */
public class EditOrderResponse {

    private String orderId;

    public String getOrderId() {
        return orderId;
    }
}
