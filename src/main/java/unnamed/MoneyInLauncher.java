package unnamed;

import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.base.BaseActivity;

/**
 * Opens the deposit page at the recharge tag URL stored in AppPreferences.
 */
public class MoneyInLauncher {

    private final BaseActivity activity;

    public MoneyInLauncher(BaseActivity activity) {
        this.activity = activity;
    }

    public void launch() {
        WebActivity.openMoneyIn(activity);
    }
}
