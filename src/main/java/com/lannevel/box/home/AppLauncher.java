/*
 * Launches quick apps and applets through one path. Each call records the app at the front of a
 * capped history, kept as a JSON string in preferences. It then sends an app_launch event with
 * type, id, name, origin and an optional section, and opens the deeplink, or the link when the
 * deeplink is empty, with a VIEW intent. getHistory reads the same stored array back with Gson,
 * and applets pass no deeplink, so they always open their link.
 */
package com.lannevel.box.home;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.appbox.baseutils.Logger;
import com.appbox.baseutils.SpUtils;
import com.appbox.retrofithttp.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.home.game.entry.GameCenterEntry;
import com.lannevel.box.stats.EventTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Opens quick apps and applets. They run in host programs (the quick-app engine, the applet
 * runtime) that this machine lacks, so this is a plain stand-in for the host: a launch puts the
 * app first in the last-used history, reports where it came from, and hands the app's deeplink
 * (or, without one, its link) to the system as a VIEW intent, which the host would answer.
 */
public class AppLauncher {

    private static final String TAG = "AppLauncher";
    private static final String PREFS = "app_launcher";
    private static final String KEY_HISTORY = "last_use_list";
    /**
     * The history keeps at most this many apps, and the oldest ones drop off.
     */
    private static final int MAX_HISTORY = 20;

    public static void launchQuickApp(String name, String id, String realId, String linkUrl, String icon, String deeplink, String from) {
        launchQuickAppInSection(name, id, realId, linkUrl, icon, deeplink, from, null);
    }

    public static void launchApplet(String name, String realId, String id, String linkUrl, String icon, String from) {
        launchAppletInSection(name, realId, id, linkUrl, icon, from, null);
    }

    public static void launchQuickAppInSection(String name, String id, String realId, String linkUrl, String icon, String deeplink, String from, String section) {
        launch("quick_app", name, id, realId, linkUrl, icon, deeplink, from, section);
    }

    /**
     * realId comes before id in this method, unlike the quick-app methods; launch receives them as
     * id, realId.
     */
    public static void launchAppletInSection(String name, String realId, String id, String linkUrl, String icon, String from, String section) {
        launch("applet", name, id, realId, linkUrl, icon, null, from, section);
    }

    /** The launched apps, the last one first. */
    public static List<GameCenterEntry.DataBean.GameListBean> getHistory() {
        // An empty history is stored as "[]" and gives an empty list, and a null result from Gson
        // also becomes an empty list.
        String json = SpUtils.getString(PREFS, KEY_HISTORY, "[]");
        List<GameCenterEntry.DataBean.GameListBean> list = GsonUtils.getGson().fromJson(json,
                new TypeToken<List<GameCenterEntry.DataBean.GameListBean>>() {}.getType());
        return list == null ? new ArrayList<>() : list;
    }

    private static void launch(String type, String name, String id, String realId, String linkUrl, String icon,
                               String deeplink, String from, String section) {
        // The app is recorded and the event is sent even when there is nothing to open.
        record(type, name, id, realId, linkUrl, icon, deeplink);
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("id", id);
        params.put("name", name);
        params.put("from", from);
        if (section != null) {
            params.put("section", section);
        }
        EventTracker.track("app_launch", params);

        // Example: an empty deeplink with a set linkUrl opens linkUrl; when both are empty, the
        // method returns after recording.
        String target = TextUtils.isEmpty(deeplink) ? linkUrl : deeplink;
        if (TextUtils.isEmpty(target)) {
            return;
        }
        Context context = BaseApplication.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
        // NEW_TASK is needed because the application context starts the intent, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.log(TAG, "no host for " + target);
        }
    }

    private static void record(String type, String name, String id, String realId, String linkUrl, String icon, String deeplink) {
        try {
            JSONObject app = new JSONObject();
            app.put("type", type);
            app.put("name", name);
            app.put("id", id);
            app.put("real_id", realId);
            app.put("link_url", linkUrl);
            app.put("icon", icon);
            app.put("deeplink", deeplink);
            // A stored string that does not parse throws JSONException, which is caught below and
            // leaves the history unchanged.
            JSONArray history = new JSONArray(SpUtils.getString(PREFS, KEY_HISTORY, "[]"));
            JSONArray updated = new JSONArray().put(app);
            // Builds a new array with the new app first, then the old entries in order, skipping
            // any with the same type and id so that an app appears once. Example: history [B, A,
            // C] with A launched gives [A, B, C]. With 20 stored and no match, the loop stops at
            // 20, so the last old entry drops.
            for (int i = 0; i < history.length() && updated.length() < MAX_HISTORY; i++) {
                JSONObject old = history.getJSONObject(i);
                if (!(TextUtils.equals(type, old.optString("type")) && TextUtils.equals(id, old.optString("id", null)))) {
                    updated.put(old);
                }
            }
            SpUtils.putString(PREFS, KEY_HISTORY, updated.toString());
        } catch (JSONException e) {
            Logger.log(e);
        }
    }
}
