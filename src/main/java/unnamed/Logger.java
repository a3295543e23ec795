/*
 * Writes error log lines under one fixed tag. A null message prints as "null".
 */
package unnamed;

import android.util.Log;

public class Logger {

    private static final String TAG = "magnifier";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
