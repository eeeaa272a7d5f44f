/*
 * Holds one feed video as Gson fills it, with field names that match the JSON keys, underscores
 * included. The setters let the app change follow, like, count and tab state in place.
 * VideoAdapter redraws its buttons from these values.
 */
package com.torraria.video.home.video.bean;

import java.io.Serializable;

/** One short video of the feeds, as content/video/list and the follow list give it (Gson). */
public class SmallVideoEntity implements Serializable {

    private String _id;
    private String title;
    private String author_id;
    private boolean is_follow;
    private boolean is_like;
    private int like_count;
    private boolean can_download;
    /** The feed the video was loaded in ("attention" or "recommend"); set by the app. */
    private String tab_option;
    private VideoInfoBean video_info;
    private String play_url;
    private String cover_url;

    public String get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor_id() {
        return author_id;
    }

    public boolean isIs_follow() {
        return is_follow;
    }

    public void setIs_follow(boolean is_follow) {
        this.is_follow = is_follow;
    }

    public boolean isIs_like() {
        return is_like;
    }

    public void setIs_like(boolean is_like) {
        this.is_like = is_like;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public boolean isCan_download() {
        return can_download;
    }

    public void setTab_option(String tab_option) {
        this.tab_option = tab_option;
    }

    public String getPlay_url() {
        return play_url;
    }

    public String getCover_url() {
        return cover_url;
    }

    public VideoInfoBean getVideo_info() {
        return video_info;
    }

    /**
     * This class must be Serializable too, since it is a field of SmallVideoEntity. Java
     * serialization writes it along with the video and would otherwise fail with
     * NotSerializableException.
     */
    public static class VideoInfoBean implements Serializable {
        private int width;
        private int height;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
