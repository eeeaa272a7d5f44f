/*
 * Holds the game centre response as Gson fills it: a status code and a data object whose game_list
 * mixes section items and app items of one recursive type, GameListBean, so a section's data and
 * last_use_list are lists of further items. Gson fills the fields by reflection from JSON keys of
 * the same names, so the fields keep snake_case names and need no setters. A key missing from the
 * JSON leaves its field null, or 0 for code.
 */
package com.lannevel.box.home.game.entry;

import java.util.List;

/**
 * The game centre's answer (Gson): sections and apps in one list. An item's style picks its row;
 * "small" and "big" sections hold their apps in data, the recently-used row in last_use_list.
 */
public class GameCenterEntry {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<GameListBean> game_list;

        public List<GameListBean> getGame_list() {
            return game_list;
        }

        public static class GameListBean {
            private String style;
            private String type;
            private String name;
            private String id;
            private String real_id;
            private String link_url;
            private String icon;
            private String deeplink;
            private String background_url;
            private String desc;
            /**
             * Children of a section item; null whenever the JSON has no data key for this item, so
             * callers check it before iterating.
             */
            private List<GameListBean> data;
            private List<GameListBean> last_use_list;

            public String getStyle() {
                return style;
            }

            public String getType() {
                return type;
            }

            public String getName() {
                return name;
            }

            public String getId() {
                return id;
            }

            public String getReal_id() {
                return real_id;
            }

            public String getLink_url() {
                return link_url;
            }

            public String getIcon() {
                return icon;
            }

            public String getDeeplink() {
                return deeplink;
            }

            public String getBackground_url() {
                return background_url;
            }

            public String getDesc() {
                return desc;
            }

            public List<GameListBean> getData() {
                return data;
            }

            public List<GameListBean> getLast_use_list() {
                return last_use_list;
            }
        }
    }
}
