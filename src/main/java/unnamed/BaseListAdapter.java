/*
 * A base for list adapters that keeps a context and a never-null item list; subclasses supply
 * getView.
 */
package unnamed;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over its context and items; a null list counts as empty.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> items;

    public BaseListAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<T>() : items;
    }

    public void setItems(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : items;
        // Notifying after the swap makes the attached list redraw from the new items.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id does not follow its item when the list changes.
        return position;
    }
}
