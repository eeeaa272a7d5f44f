// Stand-in for the maker's union ad SDK entry point, com.lannevel.union.sdk.AdUnionTool (an ad
// service, not rebuilt): initialize keeps the settings and starts the adx side (AdTool) with the
// context; getAdTool().getAdManager() hands out the loader of placeholder ads (UnionAdManager).
package com.lannevel.union.sdk;

import android.content.Context;

import com.lannevel.adx.sdk.AdTool;

import java.util.HashMap;
import java.util.Map;

public class AdUnionTool {
    private static final AdUnionTool adTool = new AdUnionTool();
    private final UnionAdManager adManager = new UnionAdManager();
    private Builder settings;

    public static void initialize(Builder builder) {
        adTool.settings = builder;
        AdTool.getAdTool().init(builder.context, builder.debug);
    }

    public static AdUnionTool getAdTool() {
        return adTool;
    }

    public UnionAdManager getAdManager() {
        return adManager;
    }

    boolean isInitialized() {
        return settings != null && settings.context != null;
    }

    public static class Builder {
        private boolean debug;
        private String channel;
        private Context context;
        private final Map<String, String> appKeys = new HashMap<>();

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setAppKey(String source, String appKey) {
            appKeys.put(source, appKey);
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder build() {
            return this;
        }
    }
}
