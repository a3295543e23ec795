/*
 * Keeps app flags and the per-product quick-trade setting through SharedPrefsUtils. It uses the
 * application context, so callers need no context of their own. The single instance holds one Gson
 * that turns settings to and from JSON text.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.talrivex.magnifier.MagnifierApplication;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;

/**
 * The app's flags and settings: the intro pages already shown, trade rules read, the recharge
 * page URL, and the quick-trade setting per fund type, user and product code.
 */
public class AppPreferences {

    private static final AppPreferences INSTANCE = new AppPreferences();
    private final Gson gson = new Gson();

    public static AppPreferences getInstance() {
        return INSTANCE;
    }

    private Context context() {
        return MagnifierApplication.getContext();
    }

    /**
     * An unset flag reads as false, so each intro counts as not yet shown and each rule as unread
     * until it is marked.
     */
    private boolean getFlag(String key) {
        return (Boolean) SharedPrefsUtils.get(context(), key, false);
    }

    public boolean shouldShowTrailIntro() {
        return !getFlag("trail_intro_shown");
    }

    public void markTrailIntroShown() {
        SharedPrefsUtils.put(context(), "trail_intro_shown", true);
    }

    public boolean shouldShowDeferIntro() {
        return !getFlag("defer_intro_shown");
    }

    public void markDeferIntroShown() {
        SharedPrefsUtils.put(context(), "defer_intro_shown", true);
    }

    public void markTradeRuleRead(String productCode, int fundType) {
        // The key joins fund type and product code: fund type 1 and code "CL" give
        // "trade_rule_read_1_CL", so the same product is tracked separately for each fund type.
        SharedPrefsUtils.put(context(), "trade_rule_read_" + fundType + "_" + productCode, true);
    }

    public boolean isTradeRuleRead(String productCode, int fundType) {
        return getFlag("trade_rule_read_" + fundType + "_" + productCode);
    }

    public String getRechargeTagUrl() {
        return (String) SharedPrefsUtils.get(context(), "recharge_tag_url", "");
    }

    public void setRechargeTagUrl(String url) {
        SharedPrefsUtils.put(context(), "recharge_tag_url", url);
    }

    private String orderSettingKey(int fundType, String userId, String productCode) {
        // For example, fund type 1, user "u42" and product "CL" give "order_setting_1_u42_CL";
        // hasOrderSetting, getOrderSetting and setOrderSetting all share this key.
        return "order_setting_" + fundType + "_" + userId + "_" + productCode;
    }

    public boolean hasOrderSetting(int fundType, String userId, String productCode) {
        return SharedPrefsUtils.contains(context(), orderSettingKey(fundType, userId, productCode));
    }

    /**
     * Returns null when no setting is saved.
     */
    public FuturesPayOrderData getOrderSetting(int fundType, String userId, String productCode) {
        String json = (String) SharedPrefsUtils.get(context(), orderSettingKey(fundType, userId, productCode), "");
        // The stored text is the Gson JSON written by setOrderSetting.
        return json.isEmpty() ? null : gson.fromJson(json, FuturesPayOrderData.class);
    }

    /**
     * A null setting clears the saved one.
     */
    public void setOrderSetting(int fundType, String userId, String productCode, FuturesPayOrderData setting) {
        String key = orderSettingKey(fundType, userId, productCode);
        if (setting == null) {
            // Removing the key, rather than storing empty text, makes hasOrderSetting report false
            // afterwards.
            SharedPrefsUtils.remove(context(), key);
        } else {
            SharedPrefsUtils.put(context(), key, gson.toJson(setting));
        }
    }
}
