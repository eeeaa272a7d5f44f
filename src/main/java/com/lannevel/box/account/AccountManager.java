/*
 * Keeps one account's state in a singleton, filled from JSON user objects that come either from
 * the saved preference at startup or from backend answers. Login and refresh both end in
 * handleUser, which applies the user, saves it, notifies listeners and broadcasts the share data;
 * logout clears the same fields and the saved copy. initialize reads preferences, so it must run
 * after AppContext is set up. A refresh only happens while a non-empty yid marks the user as
 * logged in. Notifications are posted to the main thread and iterate a copy of the listener list.
 */
package com.lannevel.box.account;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.appbox.baseutils.GlobalConfig;
import com.appbox.baseutils.Logger;
import com.appbox.baseutils.SpUtils;
import com.appbox.baseutils.StringUtil;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.config.LoginState;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's account: login with a WeChat code, user info, refresh and logout on the backend,
 * and the balances and badges the screens read. The last user info is kept in the "account"
 * preferences so a restart is still logged in. Listeners are told on the main thread:
 * accountStateChange on login and logout, updateAccountInfo whenever the info changes (logout
 * included). Each user info also goes to the home screen's share view ("update_share_stu").
 */
public class AccountManager {

    public interface AccountStateListener {
        void accountStateChange();

        void updateAccountInfo();
    }

    private static final String TAG = "AccountManager";
    private static final String PREFS = "account";
    private static final String KEY_USER = "user";
    private static final String LOGIN_URL = "http://api.example/user/login";
    private static final String INFO_URL = "http://api.example/user/info";
    private static final String LOGOUT_URL = "http://api.example/user/logout";

    private static final AccountManager instance = new AccountManager();

    /**
     * cashThreshold, exchangeRate and cashExchangeInfo are set only by apply, so they keep their
     * values after logout.
     */
    public double cashThreshold;
    /**
     * Badge counts that the screens read directly; apply sets them from the user and logout sets
     * them to 0.
     */
    public int cgRedPointCount;
    public int dailyRedPointCount;
    public int taskBadgeCount;
    public int mineBadgeCount;
    public double exchangeRate;
    public String cashExchangeInfo = "";

    private final List<AccountStateListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True exactly when the last applied user had a non-empty yid; logout sets it to false.
     */
    private boolean loggedIn;
    private boolean guest;
    private String userId = "";
    private String yid = "";
    private String nickName = "";
    private String avatar = "";
    private String gender = "";
    private String shareUrl = "";
    private double cashBalance;
    private long goldCoins;
    private boolean tabHighlightEnabled;
    /**
     * Replaced rather than edited, and never null, because apply falls back to an empty array.
     */
    private JSONArray pairedRewards = new JSONArray();

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return instance;
    }

    /** Restores the saved login and, when there is one, refreshes it from the backend. */
    public void initialize() {
        // The empty default also comes back after logout, which stores an empty string.
        String saved = SpUtils.getString(PREFS, KEY_USER, "");
        if (StringUtil.isNotEmpty(saved)) {
            try {
                // A corrupt saved value is logged and ignored, which leaves the logged-out
                // defaults in place.
                apply(new JSONObject(saved));
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
        }
        // Reaches the backend only when the restored user had a yid, because refreshUserInfo
        // returns early otherwise.
        refreshUserInfo();
    }

    /** Logs in with the one-time code WeChat handed the app. */
    public void loginWithWeChat(String code) {
        // The code goes with LoginState.loginMethod and the device id; a refused or failed login
        // leaves all state unchanged.
        RetrofitHttpManager.post(LOGIN_URL)
                .params("code", code)
                .params("login_method", LoginState.loginMethod)
                .params("device_id", GlobalConfig.getInstance().getDeviceId())
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // accountStateChange is posted only after handleUser accepted the user, so
                        // listeners get updateAccountInfo first and accountStateChange after it.
                        if (handleUser(result)) {
                            notifyStateChange();
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        Logger.log(TAG, "login failed: " + e.getMessage());
                    }
                });
    }

    public void refreshUserInfo() {
        // Skipped while logged out, so a refresh never sends an empty yid.
        if (!loggedIn) {
            return;
        }
        RetrofitHttpManager.post(INFO_URL).params("yid", yid).execute(new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // A refresh posts only updateAccountInfo, through handleUser, and never
                // accountStateChange.
                handleUser(result);
            }

            @Override
            public void onError(ApiException e) {
                Logger.log(TAG, "user info failed: " + e.getMessage());
            }
        });
    }

    /** A finished reward video changes the balances on the backend. */
    public void onRewardVideoComplete() {
        refreshUserInfo();
    }

    /** Forgets the user; with notifyServer the backend ends the session too. */
    public void logout(boolean notifyServer) {
        if (notifyServer && loggedIn) {
            // Sent before the fields are cleared because yid is reset below; the null callback
            // means the answer is ignored.
            RetrofitHttpManager.post(LOGOUT_URL).params("yid", yid).execute(null);
        }
        // An empty string rather than a removal, which initialize reads as no saved user.
        SpUtils.putString(PREFS, KEY_USER, "");
        loggedIn = false;
        guest = false;
        userId = "";
        yid = "";
        nickName = "";
        avatar = "";
        gender = "";
        shareUrl = "";
        cashBalance = 0;
        goldCoins = 0;
        cgRedPointCount = 0;
        dailyRedPointCount = 0;
        taskBadgeCount = 0;
        mineBadgeCount = 0;
        tabHighlightEnabled = false;
        pairedRewards = new JSONArray();
        // Both notices are posted, so listeners see the cleared state whichever callback they
        // handle.
        notifyStateChange();
        notifyInfo();
    }

    /** Takes a backend answer {code, message, data: user}; a code other than 1 changes nothing. */
    private boolean handleUser(String result) {
        try {
            JSONObject json = new JSONObject(result);
            JSONObject data = json.optJSONObject("data");
            // Accepting needs code 1 and a data object; for example {"code":1,"message":"ok"}
            // without data is refused and changes nothing.
            if (json.optInt("code") != 1 || data == null) {
                Logger.log(TAG, "refused: " + json.optString("message"));
                return false;
            }
            // apply runs first so that the saved copy, the listeners and the broadcast all see the
            // new values, shareUrl included.
            apply(data);
            // The whole data object is saved, so initialize restores the same fields after a
            // restart.
            SpUtils.putString(PREFS, KEY_USER, data.toString());
            notifyInfo();
            // The home screen's share view follows the account's invite rule and link.
            LocalBroadcastManager.getInstance(BaseApplication.getHostContext()).sendBroadcast(new Intent("update_share_stu")
                    .putExtra("invite_rule", data.optInt("invite_rule", 1)).putExtra("invite_url", shareUrl));
            return true;
        } catch (Exception e) {
            // Text that is not JSON is treated like a refusal.
            Logger.e(TAG, e);
            return false;
        }
    }

    private void apply(JSONObject user) {
        yid = user.optString("yid");
        userId = user.optString("user_id");
        // A user object without a yid leaves the app logged out, even when the backend accepted
        // it.
        loggedIn = StringUtil.isNotEmpty(yid);
        // Flags count as true only for the value 1, and missing keys give 0, false or an empty
        // string; for example, is_guest 2 means not a guest.
        guest = user.optInt("is_guest") == 1;
        nickName = user.optString("nick_name");
        avatar = user.optString("avatar");
        gender = user.optString("gender");
        shareUrl = user.optString("share_url");
        // A missing or non-numeric cash value becomes 0.
        cashBalance = user.optDouble("cash", 0);
        goldCoins = user.optLong("gold_coins");
        cashThreshold = user.optDouble("cash_threshold", 0);
        exchangeRate = user.optDouble("exchange_rate", 0);
        cashExchangeInfo = user.optString("cash_exchange_info");
        cgRedPointCount = user.optInt("cg_red_point");
        dailyRedPointCount = user.optInt("daily_red_point");
        taskBadgeCount = user.optInt("task_badge");
        mineBadgeCount = user.optInt("mine_badge");
        tabHighlightEnabled = user.optInt("tab_highlight") == 1;
        JSONArray rewards = user.optJSONArray("paired_rewards");
        pairedRewards = rewards == null ? new JSONArray() : rewards;
    }

    private void notifyStateChange() {
        mainHandler.post(() -> {
            // Iterating a copy lets a listener add or remove listeners during its call without a
            // ConcurrentModificationException.
            for (AccountStateListener listener : new ArrayList<>(listeners)) {
                listener.accountStateChange();
            }
        });
    }

    private void notifyInfo() {
        mainHandler.post(() -> {
            for (AccountStateListener listener : new ArrayList<>(listeners)) {
                listener.updateAccountInfo();
            }
        });
    }

    public void addListener(AccountStateListener listener) {
        // Null listeners and ones already added are ignored, so each listener is told once per
        // event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public void removeListener(AccountStateListener listener) {
        listeners.remove(listener);
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isGuest() {
        return guest;
    }

    public double getCashBalance() {
        return cashBalance;
    }

    public long getGoldCoins() {
        return goldCoins;
    }

    public String getYid() {
        return yid;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGender() {
        return gender;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public JSONArray getPairedRewards() {
        return pairedRewards;
    }

    public boolean isTabHighlightEnabled() {
        return tabHighlightEnabled;
    }
}
