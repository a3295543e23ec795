/*
 * Both methods open the same account page in WebActivity; they differ only in the title string
 * passed with it.
 */
package unnamed;

import android.app.Activity;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.web.WebActivity;

/**
 * Opens the account service's pages for opening and activating an account.
 */
public class AccountActivator {

    /**
     * A path, not a full URL.
     */
    private static final String ACCOUNT_URL = "/h5/account.html";

    public static void openActivation(Activity activity) {
        WebActivity.open(activity, activity.getString(R.string.activate_account), ACCOUNT_URL);
    }

    public static void startOpenAccount(Activity activity) {
        WebActivity.open(activity, activity.getString(R.string.open_account), ACCOUNT_URL);
    }
}
