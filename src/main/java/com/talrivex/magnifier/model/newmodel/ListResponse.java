package com.talrivex.magnifier.model.newmodel;

import java.util.List;

/**
 * An answer whose data is a list; it has data only when the list holds an item.
 */
public class ListResponse<T> extends Response<List<T>> {

    @Override
    public boolean hasData() {
        return getData() != null && !getData().isEmpty();
    }
}
