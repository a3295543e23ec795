/*
 * Holds one lazily created session, restored with Gson from a JSON string in preferences and
 * written back whole by save. Sign-in state comes from the token, and account stage from comparing
 * accountStatus with thresholds. Plain setters change memory only. setAccountInfoList and
 * setUserFinances also call save, so other changes reach storage when the caller saves or when one
 * of those two runs.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.talrivex.magnifier.MagnifierApplication;
import com.talrivex.magnifier.model.newmodel.account.AccountInfoListModel;
import com.talrivex.magnifier.model.newmodel.finance.UserFinances;

import java.util.List;

/**
 * The signed-in user, kept in preferences so that it outlives the process. Account status:
 * 0 no account opened, 1 opened, 2 opened and activated.
 */
public class UserSession {

    private static final String KEY = "user_session";
    /**
     * Static, so Gson leaves it out of the saved JSON.
     */
    private static UserSession instance;

    private String token;
    private String userId;
    private String nickName;
    private String signature;
    private String headPictureUrl;
    private int accountStatus;
    private List<AccountInfoListModel> accountInfoList;
    private UserFinances userFinances;

    public static synchronized UserSession getInstance() {
        if (instance == null) {
            // The empty default means a first run, with nothing stored, gets an empty session: no
            // token and status 0.
            String json = (String) SharedPrefsUtils.get(MagnifierApplication.getContext(), KEY, "");
            // Cached after the first read, so later calls skip preferences until the process
            // restarts.
            instance = json.isEmpty() ? new UserSession() : new Gson().fromJson(json, UserSession.class);
        }
        return instance;
    }

    public void save() {
        SharedPrefsUtils.put(MagnifierApplication.getContext(), KEY, new Gson().toJson(this));
    }

    public boolean isLoggedIn() {
        // A null or empty token counts as signed out.
        return !TextUtils.isEmpty(token);
    }

    public boolean hasOpenedAccount() {
        // Thresholds, not equality, so status 2 counts as opened too: 2 makes both checks true, 1
        // only this one, 0 neither.
        return accountStatus >= 1;
    }

    public boolean isAccountActivated() {
        return accountStatus >= 2;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getHeadPictureUrl() {
        return headPictureUrl;
    }

    public void setHeadPictureUrl(String headPictureUrl) {
        this.headPictureUrl = headPictureUrl;
    }

    public void setAccountStatus(int accountStatus) {
        this.accountStatus = accountStatus;
    }

    public List<AccountInfoListModel> getAccountInfoList() {
        return accountInfoList;
    }

    public void setAccountInfoList(List<AccountInfoListModel> accountInfoList) {
        this.accountInfoList = accountInfoList;
        // save writes the whole session, so any unsaved token or profile change made earlier is
        // stored too.
        save();
    }

    public UserFinances getUserFinances() {
        return userFinances;
    }

    public void setUserFinances(UserFinances userFinances) {
        this.userFinances = userFinances;
        save();
    }
}
