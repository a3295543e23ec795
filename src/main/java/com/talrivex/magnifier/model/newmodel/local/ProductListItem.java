/*
 * Groups one row's data: the product is fixed at construction, while the quotation and the row
 * position can be replaced later. This class never assigns orderCount, so getOrderCount returns
 * null.
 */
package com.talrivex.magnifier.model.newmodel.local;

import com.talrivex.magnifier.model.newmodel.PositionOrderCount;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.ProductQuotation;

/**
 * A list row: the product, its holding count, its cached quotation and its row position.
 */
public class ProductListItem {

    private Product product;
    private PositionOrderCount orderCount;
    private ProductQuotation quotation;
    /**
     * The row index, set through setPosition; it is 0 until then.
     */
    private int position;

    public ProductListItem(Product product) {
        this.product = product;
    }

    public Product getProduct() {
        return product;
    }

    public PositionOrderCount getOrderCount() {
        return orderCount;
    }

    public ProductQuotation getQuotation() {
        return quotation;
    }

    public void setQuotation(ProductQuotation quotation) {
        this.quotation = quotation;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
