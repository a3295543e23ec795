package unnamed;

import android.os.SystemClock;

/**
 * Drops a click that comes less than MIN_INTERVAL ms after the last click let through.
 */
public class ClickGuard {

    private static final long MIN_INTERVAL = 500;
    private static long lastClickTime = -MIN_INTERVAL;

    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isRepeatedClick() {
        return isFastClick();
    }
}
