/*
 * Shows short toasts on the application context, so callers need no Activity. Every overload ends
 * in show(String), which drops null and empty messages, including a resource string that turns out
 * empty.
 */
package unnamed;

import android.text.TextUtils;
import android.widget.Toast;

import com.talrivex.magnifier.MagnifierApplication;

/**
 * Short toasts on the application context; an empty message shows nothing.
 */
public class ToastUtils {

    public static void show(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(MagnifierApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void show(int resId) {
        show(MagnifierApplication.getContext().getString(resId));
    }

    public static void showResult(String msg) {
        show(msg);
    }

    public static void showSuccess(String msg) {
        show(msg);
    }
}
