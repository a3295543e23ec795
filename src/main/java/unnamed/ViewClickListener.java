package unnamed;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * A click listener that drops a second click arriving before the first one has been handled.
 */
public abstract class ViewClickListener extends DebouncingOnClickListener {

    @Override
    public final void doClick(View v) {
        handleClick(v);
    }

    public abstract void handleClick(View v);
}
