/*
 * Measures, after every layout pass, how much of the root view's height lies below the visible
 * window frame. It calls the listener only when the open or closed state flips.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Reports the keyboard as open while it covers more than a quarter of the window's height.
 */
public class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View root;
    private final KeyboardListener listener;
    private boolean open;

    KeyboardWatcher(View root, KeyboardListener listener) {
        this.root = root;
        this.listener = listener;
        // Registers as soon as it is built and stays registered until unregister is called.
        root.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        int height = root.getRootView().getHeight();
        // For example, height 1920 and frame.bottom 1000 give 920 > 480, so the keyboard counts as
        // open.
        boolean nowOpen = height - frame.bottom > height / 4;
        // open starts false, so the first callback comes only when the keyboard first opens.
        if (nowOpen != open) {
            open = nowOpen;
            listener.onKeyboardVisibilityChanged(open);
        }
    }

    public void unregister() {
        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
