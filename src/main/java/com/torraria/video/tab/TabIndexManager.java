/*
 * Keeps the shared list of bottom tabs in the static tabItems and fills it from a local file, a
 * bundled asset, a SharedPreferences copy and the server. requestTabConfig loads the local copy
 * first and then posts. On success, applyConfig stores the JSON, rewrites the file and reparses
 * the list; on a network error it replays the stored copy. TabItem.parseList clears and refills
 * tabItems in place and returns that same list, so the loaders hand back the shared list and
 * callers holding it see later refreshes.
 */
package com.torraria.video.tab;

import androidx.annotation.NonNull;

import com.appbox.baseutils.Logger;
import com.appbox.baseutils.SpUtils;
import com.appbox.baseutils.StringUtil;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.misc.file.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabIndexManager {
    private static final String TAG = "TabIndexManager";

    /**
     * Shared, mutable list that parseList rebuilds in place; it holds only allowed tabs, sorted by
     * index.
     */
    public static List<TabItem> tabItems = new ArrayList<>();

    /**
     * Set while a request is in flight and left set after a config has been applied, so
     * requestTabConfig then returns at once.
     */
    private static AtomicBoolean loading = new AtomicBoolean(false);

    public static void requestTabConfig() {
        if (loading.get()) return;

        // Called for its side effect: parsing refills tabItems from the file or the asset before
        // the network answer arrives. The returned list is ignored.
        loadLocalConfig();
        loading.set(true);
        RetrofitHttpManager.post("http://api.example/navigation_config").execute(new SimpleCallBack<String>() {

            @Override
            public void onSuccess(String response) {
                handleResponse(response);
            }

            @Override
            public void onError(ApiException e) {
                Logger.log("requestTabIndexConfig", "OnFailed---------------isLoading.get()=" + loading.get());
                // A network failure replays the copy kept in SharedPreferences; only when none
                // exists is the flag cleared so a later call can retry.
                if (!applyConfig(null)) {
                    loading.set(false);
                }
            }

            public void handleResponse(String response) {
                Logger.log("requestTabIndexConfig OnSucceed", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing code defaults to -1, so it counts as failure and clears the flag.
                    int code = jsonObject.optInt("code", -1);
                    if (code == 1) {
                        applyConfig(jsonObject);
                    } else {
                        loading.set(false);
                    }
                } catch (Exception e) {
                    loading.set(false);
                    e.printStackTrace();
                    Logger.log("requestTabIndexConfig", "Exception e=" + e.getMessage());
                }
            }
        });
    }

    /**
     * With null, reads the last stored config from SharedPreferences; with a response, stores it
     * there first. Returns false only when no JSON object is available, even if the navigation
     * list then fails to parse.
     */
    private static boolean applyConfig(JSONObject jsonObject) {
        try {
            if (jsonObject == null) {
                String cjson = SpUtils.getString("tab_config", "config", "");
                if (StringUtil.isNotEmpty(cjson)) {
                    jsonObject = new JSONObject(cjson);
                }
            } else {
                SpUtils.putString("tab_config", "config", jsonObject.toString());
            }
        } catch (Exception e) {

        }

        if (jsonObject == null) {
            return false;
        }

        try {
            // A missing data object makes optJSONObject return null and the chained call throw;
            // that is caught, and the method still returns true.
            JSONArray jsonArray = jsonObject.optJSONObject("data").getJSONArray("navigation_list");
            // An empty navigation list leaves both the file and the current tabs unchanged.
            if (jsonArray.length() > 0) {
                saveLocalConfig(jsonArray.toString());
                parseTabItems(jsonArray);
            }
        } catch (Exception e) {

        }

        return true;
    }

    public static List<TabItem> parseTabItems(JSONArray jsonArray) {
        return TabItem.parseList(jsonArray);
    }

    /**
     * Writes to a temporary file first, then deletes the old file and renames the temporary one,
     * so the main file is only ever replaced by a fully written copy.
     */
    public static void saveLocalConfig(String json) {
        try {
            Logger.log(TAG, "saveLocalSettings: " + json);

            File tempFile = BaseApplication.getContext().getFileStreamPath("TabIndexConfig.txt.tmp");
            FileUtil.writeString(tempFile, json, false);

            File file = BaseApplication.getContext().getFileStreamPath("TabIndexConfig.txt");
            FileUtil.delete(file);

            // The rename result is not checked; if it fails, the main file stays deleted and the
            // next load falls back to the asset.
            tempFile.renameTo(file);
        } catch (Exception e) {

        }
    }

    /**
     * Tries the saved file first; any failure there, such as a missing file or invalid JSON, falls
     * through to the bundled asset maintabs.txt.
     */
    public static List<TabItem> loadLocalConfig() {
        try {
            File file = BaseApplication.getContext().getFileStreamPath("TabIndexConfig.txt");
            String json = FileUtil.readString(file);
            Logger.log(TAG, "preloadLocalSettings: " + json);
            return TabItem.parseList(new JSONArray(json));
        } catch (Exception e) {
            // An empty array in the saved file does not reach this fallback, because parseList
            // returns the current list without throwing.
            StringBuilder builder = new StringBuilder();
            try {
                InputStream is = BaseApplication.getContext().getAssets().open("maintabs.txt");
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without separators, which is harmless for JSON.
                    builder.append(line);
                }
                reader.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            String result = builder.toString();

            // If the asset can't be parsed, the current shared list is returned as it stands.
            List<TabItem> indexSettingsList = tabItems;
            try {
                indexSettingsList = TabItem.parseList(new JSONArray(result));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            return indexSettingsList;
        }
    }

    /**
     * Returns the cached list when it has entries; otherwise loads it from the file or the asset.
     * The assignment receives the same list object that parseList filled.
     */
    public static List<TabItem> getTabItems() {
        if (tabItems != null && tabItems.size() != 0) {
            Logger.log("requestTabIndexConfig", "getIndexSettingsList.size = " + tabItems.size());
            return tabItems;
        }
        tabItems = loadLocalConfig();

        return tabItems;
    }

    /**
     * One bottom tab as read from the configuration; items are ordered by index.
     */
    public static class TabItem implements Comparable {
        /**
         * The -1 default is replaced during parsing, because optInt returns 0 when the "index"
         * field is missing.
         */
        public int index = -1;
        public String navigationKey;
        public String navigationName;
        public String selectedRes;
        public String unselectedRes;
        /**
         * Any nonzero value keeps the tab out of the list.
         */
        public int forbid = 0;

        /**
         * Subtracts the indexes, so a lower index sorts first.
         */
        public int compareByIndex(@NonNull TabItem tab) {
            return this.index - tab.index;
        }

        @Override
        public int compareTo(@NonNull Object other) {
            return this.compareByIndex((TabItem) other);
        }

        /**
         * Rebuilds the shared tabItems from a JSON array and returns that list. A null or empty
         * array returns the current list unchanged and unsorted.
         */
        public static List<TabItem> parseList(JSONArray jsonArray) {
            try {
                if (jsonArray == null || jsonArray.length() <= 0) {
                    return tabItems;
                }
                // The list is cleared before refilling, so if an entry throws partway through, the
                // tabs parsed so far are sorted and returned.
                tabItems.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    TabItem item = new TabItem();
                    item.index = jsonArray.getJSONObject(i).optInt("index");
                    item.forbid = jsonArray.getJSONObject(i).optInt("forbid");
                    item.navigationKey = jsonArray.getJSONObject(i).optString("navigation_key");
                    item.navigationName = jsonArray.getJSONObject(i).optString("navigation_name");
                    item.selectedRes = jsonArray.getJSONObject(i).optString("selectedRes");
                    item.unselectedRes = jsonArray.getJSONObject(i).optString("unSelectedRes");
                    // Forbidden tabs are dropped, so positions in the list can differ from the
                    // server's array positions.
                    if (item.forbid == 0) {
                        tabItems.add(item);
                    }
                }
                Logger.log("requestTabIndexConfig", "indexSettingsList.size = " + tabItems.size());

            } catch (Exception e) {

            }
            // Sorts ascending by index; for example, parsed indexes 2, 0 and 1 end up as 0, 1, 2.
            Collections.sort(tabItems);

            return tabItems;
        }

    }
}
