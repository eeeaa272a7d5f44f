/*
 * Maps a bottom-tab slot to the fully qualified class name of the fragment to show, either by
 * fixed position or by the navigation key of a configured TabItem. For the H5 slot both methods
 * also put AppConfig.h5Url into the given bundle under "url", so the bundle must not be null for
 * that slot. When AppConfig.videoMode is 1, the H5 and "my" slots switch to their video fragments.
 * Any slot that matches no case falls back to the default answer fragment.
 */
package com.torraria.video.tab;

import android.os.Bundle;

import com.appbox.baseutils.Logger;
import com.lannevel.box.config.AppConfig;
import com.torraria.video.home.draw.GuessVideoFragment;
import com.torraria.video.home.guess2.GuessVideoFragment2;
import com.torraria.video.home.joy.LotteryHomeFragment;
import com.torraria.video.home.me.MyPageVideoFragment;
import com.torraria.video.home.me.PersonalFragment;
import com.torraria.video.home.picture.PictureFragment;
import com.torraria.video.home.task.TaskFragment;
import com.torraria.video.home.video.VideoTabFragment;
import com.torraria.video.tab.TabIndexManager.TabItem;

import java.util.List;
import java.util.Objects;

public class TabIndexHelper {
    public static String getTabClassName(int position, Bundle bundle) {
        // Of the literal comparisons in this chain, only the second pair is equal, so the default
        // resolves to GuessVideoFragment2.
        String tabClassName = Objects.equals("com.suppose.gourmet", "com.draw.guess") ? GuessVideoFragment.class.getName()
                : (Objects.equals("com.suppose.gourmet", "com.suppose.gourmet")) ? GuessVideoFragment2.class.getName() : (Objects.equals("com.suppose.gourmet", "com.picture.contrast")) ? PictureFragment.class.getName() : com.torraria.video.home.answer.GuessVideoFragment.class.getName();
        // Positions outside 0 to 3 keep the default and leave the bundle untouched.
        switch (position) {
            case 0:
                tabClassName = Objects.equals("com.suppose.gourmet", "com.draw.guess") ? GuessVideoFragment.class.getName()
                        : (Objects.equals("com.suppose.gourmet", "com.suppose.gourmet")) ? GuessVideoFragment2.class.getName() : (Objects.equals("com.suppose.gourmet", "com.picture.contrast")) ? PictureFragment.class.getName() : (Objects.equals("com.suppose.gourmet", "com.funny.emoji")) ? com.torraria.video.home.guess.GuessVideoFragment.class.getName() : com.torraria.video.home.answer.GuessVideoFragment.class.getName();
                break;
            case 1:

                // The URL is written even when the video fragment is chosen.
                bundle.putString("url", AppConfig.h5Url);
                tabClassName = AppConfig.videoMode == 1 ? VideoTabFragment.class.getName() : LotteryHomeFragment.class.getName();
                break;
            case 2:
                tabClassName = TaskFragment.class.getName();
                break;
            case 3:
                tabClassName = AppConfig.videoMode == 1 ? MyPageVideoFragment.class.getName() : PersonalFragment.class.getName();
                break;
        }
        return tabClassName;
    }


    /**
     * Same mapping as getTabClassName, but driven by the navigation key of the configured tab at
     * the given position.
     */
    public static String getTabClassNameAt(List<TabItem> tabConfigList, int position, Bundle bundle) {
        String tabClassName = Objects.equals("com.suppose.gourmet", "com.draw.guess") ? GuessVideoFragment.class.getName()
                : (Objects.equals("com.suppose.gourmet", "com.suppose.gourmet")) ? GuessVideoFragment2.class.getName() : (Objects.equals("com.suppose.gourmet", "com.picture.contrast")) ? PictureFragment.class.getName() : (Objects.equals("com.suppose.gourmet", "com.funny.emoji")) ? com.torraria.video.home.guess.GuessVideoFragment.class.getName() : com.torraria.video.home.answer.GuessVideoFragment.class.getName();
        // A null or empty configuration returns the default without touching the bundle.
        if (tabConfigList == null || tabConfigList.size() == 0) {
            return tabClassName;
        }
        // The position must be a valid index into the list; otherwise get throws before any
        // mapping happens.
        Logger.log("TabIndexHelperTag", "position--" + position + "--getTabName " + tabConfigList.get(position).navigationName);

        // Keys not listed here, including an empty key from a missing field, keep the default
        // answer fragment.
        switch (tabConfigList.get(position).navigationKey) {
            case "key_answer_page":
                tabClassName = Objects.equals("com.suppose.gourmet", "com.draw.guess") ? GuessVideoFragment.class.getName()
                        : (Objects.equals("com.suppose.gourmet", "com.suppose.gourmet")) ? GuessVideoFragment2.class.getName() : (Objects.equals("com.suppose.gourmet", "com.picture.contrast")) ? PictureFragment.class.getName() : (Objects.equals("com.suppose.gourmet", "com.funny.emoji")) ? com.torraria.video.home.guess.GuessVideoFragment.class.getName() : com.torraria.video.home.answer.GuessVideoFragment.class.getName();
                break;
            case "key_h5_page":

                bundle.putString("url", AppConfig.h5Url);
                tabClassName = AppConfig.videoMode == 1 ? VideoTabFragment.class.getName() : LotteryHomeFragment.class.getName();
                break;
            case "key_task_page":
                tabClassName = TaskFragment.class.getName();
                break;
            case "key_my_page":
                tabClassName = AppConfig.videoMode == 1 ? MyPageVideoFragment.class.getName() : PersonalFragment.class.getName();
                break;
        }
        return tabClassName;
    }

}
