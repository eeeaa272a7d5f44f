// Stand-in for the adx ad SDK's com.lannevel.adx.sdk.model.AdSetting: the ad configuration that
// AdConfig reads (Gson), {"data": {"complain_url", "logo_enable", "waterfall_enable",
// "reward_closable_time", "not_support_sdk": [..], "backup_sdk": {source: [..]}, "feed_slots": [..],
// "slot_id_buff": [..], "as": [{"slot_id", "enable", "position", "timeout", "wait_time",
// "fetch_count", "wf": {"so": [{"source", "unit_id", "video_ad_type"}]}}]}}.
package com.lannevel.adx.sdk.model;

import java.util.List;
import java.util.Map;

public class AdSetting {
    public Data data;

    public static class Data {
        public String complain_url;
        public boolean logo_enable;
        public boolean waterfall_enable;
        public long reward_closable_time;
        public List<String> not_support_sdk;
        public Map<String, List<String>> backup_sdk;
        public List<Long> feed_slots;
        public List<Long> slot_id_buff;
        public List<As> as;

        public static class As {
            public long slot_id;
            public boolean enable = true;
            public int position;
            public long timeout;
            public long wait_time;
            public int fetch_count;
            public Wf wf;

            public static class Wf {
                public List<So> so;

                public static class So {
                    public String source;
                    public String unit_id;
                    public String video_ad_type;
                }
            }
        }
    }
}
