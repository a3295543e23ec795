package unnamed;

import android.app.Activity;

public class KeyboardUtil {

    /**
     * Watches the activity's content for the soft keyboard; call unregister on the result when done.
     */
    public static KeyboardWatcher registerKeyboardListener(Activity activity, KeyboardListener listener) {
        return new KeyboardWatcher(activity.findViewById(android.R.id.content), listener);
    }
}
