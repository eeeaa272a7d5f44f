/*
 * Holds server-driven settings in public static fields that screens read directly. Both load() and
 * refresh() go through apply, which overwrites every field from one JSON object. refresh also
 * stores that object as the preferences string that load() parses on a later start. After each
 * change, listeners are called on the main thread with whether the values came from the server,
 * and fetchShareUrl relies on refresh when no share URL is known yet.
 */
package com.lannevel.box.config;

import android.os.Handler;
import android.os.Looper;

import com.appbox.baseutils.Logger;
import com.appbox.baseutils.SpUtils;
import com.appbox.baseutils.StringUtil;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings from the server's behaviors/config: modes, variants and texts the screens
 * read. load() takes the last answer kept in the "app_config" preferences, refresh() asks the
 * server and keeps what it answers. Listeners are told after each change.
 */
public class AppConfig {

    /**
     * Told once per refresh() whether the server sent usable data.
     */
    public interface RefreshCallback {
        void onRefreshed(boolean success);
    }

    /**
     * Receives the share URL, which is empty when the server sent none.
     */
    public interface AppConfigCallback {
        void onResult(String shareUrl);
    }

    private static final String TAG = "AppConfig";
    private static final String URL = "http://api.example/behaviors/config";
    private static final String PREFS = "app_config";
    private static final String KEY_CONFIG = "config";

    /**
     * The field values below hold until load() or refresh() applies values: strings start empty,
     * ints at zero and the array at null.
     */
    public static int videoMode;
    public static String h5Url = "";
    public static String strategy = "";
    public static String styleVersion = "";
    public static String styleGroup = "";
    public static String skinGroup = "";
    public static String bgmFlag = "";
    public static String bgmMode = "";
    public static int marketMode;
    public static JSONArray questionnaireConfig;
    public static int reviewMode;
    public static String variant = "";
    public static String layoutVariant = "";
    public static String pairedVariant = "";
    public static String pairedMode = "";
    public static String endText = "";
    public static int coinMode;
    public static String userGroup = "";
    public static String channel = "";
    public static String noviceExtractId = "";
    public static String navigationFlag = "";
    public static int guideMode;
    public static String withdrawGuideMode = "";
    public static int withdrawQuestionCount;
    public static int rewardToastFlag;
    public static String firstTaskImageUrl = "";
    /**
     * Private fields, read only through fetchShareUrl and shouldSkipSplash.
     */
    private static String shareUrl = "";
    private static boolean skipSplash;

    /**
     * Copied before each round of calls, so a listener may add or remove listeners while it is
     * being called.
     */
    private static final List<ConfigChangeListener> listeners = new ArrayList<>();
    /**
     * Runs the listener calls on the main thread, on whichever thread load() or the HTTP callback
     * runs.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Takes the values kept from the last server answer, if any. */
    public static void load() {
        String saved = SpUtils.getString(PREFS, KEY_CONFIG, "");
        if (StringUtil.isEmpty(saved)) {
            return;
        }
        // A stored string that does not parse is logged, and the fields stay as they were, with no
        // listener call.
        try {
            apply(new JSONObject(saved));
            notifyListeners(false);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    public static void refresh(final RefreshCallback callback) {
        RetrofitHttpManager.post(URL).execute(new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                boolean success = false;
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject data = json.optJSONObject("data");
                    // Only an answer with code 1 and a data object counts: it is applied, then
                    // stored for load(). Any other answer leaves the fields and the stored copy
                    // alone and reports false.
                    if (json.optInt("code") == 1 && data != null) {
                        apply(data);
                        SpUtils.putString(PREFS, KEY_CONFIG, data.toString());
                        success = true;
                        // Listeners are told through a post to the main thread, so they may run
                        // after the callback below.
                        notifyListeners(true);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e);
                }
                if (callback != null) {
                    callback.onRefreshed(success);
                }
            }

            @Override
            public void onError(ApiException e) {
                Logger.log(TAG, "refresh failed: " + e.getMessage());
                if (callback != null) {
                    callback.onRefreshed(false);
                }
            }
        });
    }

    /** Answers with the share URL, asking the server first when none is known yet. */
    public static void fetchShareUrl(final AppConfigCallback callback) {
        // callback must not be null. A known URL is given at once on the caller's thread.
        // Otherwise the answer comes after the refresh, even a failed one, and it may then still
        // be empty.
        if (StringUtil.isNotEmpty(shareUrl)) {
            callback.onResult(shareUrl);
            return;
        }
        refresh(new RefreshCallback() {
            @Override
            public void onRefreshed(boolean success) {
                callback.onResult(shareUrl);
            }
        });
    }

    public static boolean shouldSkipSplash() {
        return skipSplash;
    }

    public static void addListener(ConfigChangeListener listener) {
        // Null and duplicates are ignored, so each listener is called once per change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(ConfigChangeListener listener) {
        listeners.remove(listener);
    }

    private static void notifyListeners(final boolean fromServer) {
        mainHandler.post(() -> {
            for (ConfigChangeListener listener : new ArrayList<>(listeners)) {
                listener.call(fromServer);
            }
        });
    }

    /**
     * Every field is overwritten, so a key missing from the data resets its field: 0 for ints,
     * empty for strings and null for the questionnaire array. skipSplash is true only when
     * skip_splash is exactly 1, so 0 or 2 both give false.
     */
    private static void apply(JSONObject data) {
        videoMode = data.optInt("video_mode");
        h5Url = data.optString("h5_url");
        strategy = data.optString("strategy");
        styleVersion = data.optString("style_version");
        styleGroup = data.optString("style_group");
        skinGroup = data.optString("skin_group");
        bgmFlag = data.optString("bgm_flag");
        bgmMode = data.optString("bgm_mode");
        marketMode = data.optInt("market_mode");
        questionnaireConfig = data.optJSONArray("questionnaire_config");
        reviewMode = data.optInt("review_mode");
        variant = data.optString("variant");
        layoutVariant = data.optString("layout_variant");
        pairedVariant = data.optString("paired_variant");
        pairedMode = data.optString("paired_mode");
        endText = data.optString("end_text");
        coinMode = data.optInt("coin_mode");
        userGroup = data.optString("user_group");
        channel = data.optString("channel");
        noviceExtractId = data.optString("novice_extract_id");
        navigationFlag = data.optString("navigation_flag");
        guideMode = data.optInt("guide_mode");
        withdrawGuideMode = data.optString("withdraw_guide_mode");
        withdrawQuestionCount = data.optInt("withdraw_question_count");
        rewardToastFlag = data.optInt("reward_toast_flag");
        firstTaskImageUrl = data.optString("first_task_image_url");
        shareUrl = data.optString("share_url");
        skipSplash = data.optInt("skip_splash") == 1;
    }
}
