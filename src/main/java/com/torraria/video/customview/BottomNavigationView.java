/*
 * Builds a bottom tab bar as a row of equal-weight tab views inflated from one layout. The
 * constructor reads the highlight colours and fills tabs from TabIndexManager.tabItems, or from
 * four built-in tabs when that list is empty. It then inflates a view for each tab and selects the
 * first. A tab click goes through selectTab, which swaps each tab's icon and text image between
 * selected and normal drawables, and then reaches the registered listener. Badge dots on the task
 * and my-page tabs follow AccountManager's counts, read when the views are built and again in
 * refreshBadges.
 */
package com.torraria.video.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.appbox.baseutils.Logger;
import com.appbox.baseutils.StringUtil;
import com.lannevel.box.R;
import com.lannevel.box.account.AccountManager;
import com.lannevel.box.misc.DensityUtil;
import com.torraria.video.tab.TabIndexManager;

import java.util.ArrayList;
import java.util.List;

public class BottomNavigationView extends LinearLayout {

    private int indexCount = 0;
    private OnItemClickListener itemClickListener;
    /**
     * The order of this list is the order of the child views, and selectTab and indexOfKey use the
     * same index i for both. Tabs and children must therefore stay one-to-one, which buildTabViews
     * keeps by adding one child per tab.
     */
    protected List<TabItem> tabs=new ArrayList<>();
    protected int unselectedColor;
    protected int selectedColor;
    private int selectedIndex=0;
    private Context context;

    public BottomNavigationView(Context context) {
        this(context, null);
    }

    public BottomNavigationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.selectedColor= getContext().getResources().getColor(com.video.box.R.color.appbox_main_color);
        this.unselectedColor= getContext().getResources().getColor(com.video.box.R.color.grey_primary);
        // Tabs must be loaded before buildTabViews, which inflates one view per entry already in
        // tabs.
        loadTabs();
        buildTabViews();
    }

    public void loadTabs(){
        Logger.log("tablog", "initData="+ TabIndexManager.tabItems.size());
        for (TabIndexManager.TabItem configInfoBean : TabIndexManager.tabItems) {
            addTab(configInfoBean);
        }
        // When the configuration lists no tabs, four built-in tabs are used instead.
        if(TabIndexManager.tabItems==null || TabIndexManager.tabItems.size()<=0){
            addDefaultTabs();
        }
    }
    private void addDefaultTabs() {
        // Constructor argument order is title, selected text image, normal text image, alternate
        // normal text image, selected icon, normal icon, then the two extra strings.
        TabItem tabItem0 = new TabItem(getContext().getString(R.string.bottom_tab0), R.drawable.text_game,
                R.drawable.game_text_normal, R.drawable.game_text_normal1,
                R.drawable.game, R.drawable.game_normal, null, null);
        // buildTabViews replaces these positions with the list index, so the four tabs end up at 0
        // to 3.
        tabItem0.position=0;
        tabItem0.key="key_answer_page";
        tabs.add(tabItem0);

        TabItem tabItem4 = new TabItem(getContext().getString(R.string.bottom_tab4), R.drawable.lottery_text,
                R.drawable.lottery_text_normal, R.drawable.lottery_text_normal1,
                R.drawable.lottery, R.drawable.lottery_normal, null, null);
        tabItem4.position=1;
        tabItem4.key="key_h5_page";
        tabs.add(tabItem4);

        TabItem tabItem1 = new TabItem(getContext().getString(R.string.bottom_tab1), R.drawable.task_text,
                R.drawable.task_text_normal, R.drawable.task_text_normal1,
                R.drawable.task, R.drawable.task_normal, null, null);
        tabItem1.position=3;
        tabItem1.key="key_task_page";
        tabs.add(tabItem1);

        TabItem tabItem2 = new TabItem(getContext().getString(R.string.bottom_tab2), R.drawable.me_text,
                R.drawable.me_text_normal, R.drawable.me_text_normal1,
                R.drawable.me, R.drawable.me_normal, null, null);
        tabItem2.position=4;
        tabItem2.key="key_my_page";
        tabs.add(tabItem2);
    }

    private void addTab(TabIndexManager.TabItem configItem) {
        // A key not listed here adds no tab, and switching on a String throws NullPointerException
        // if navigationKey is null. The video and answer keys use the same game drawables.
        switch (configItem.navigationKey) {
            case "key_video_page":
                // selectedRes and unselectedRes from the configuration are kept only as extraKey
                // and extraValue; the images shown come from the drawables passed here.
                TabItem tabItem1 = new TabItem(configItem.navigationName, R.drawable.text_game,
                        R.drawable.game_text_normal, R.drawable.game_text_normal1,
                        R.drawable.game, R.drawable.game_normal, configItem.selectedRes, configItem.unselectedRes);
                tabItem1.position=configItem.index;
                tabItem1.key=configItem.navigationKey;
                tabs.add(tabItem1);
                break;
            case "key_h5_page":
                TabItem tabItem4 = new TabItem(configItem.navigationName, R.drawable.lottery_text,
                        R.drawable.lottery_text_normal, R.drawable.lottery_text_normal1,
                        R.drawable.lottery, R.drawable.lottery_normal, configItem.selectedRes, configItem.unselectedRes);
                tabItem4.position=configItem.index;
                tabItem4.key=configItem.navigationKey;
                tabs.add(tabItem4);
                break;
            case "key_task_page":
                TabItem tabItem2 = new TabItem(configItem.navigationName, R.drawable.task_text,
                        R.drawable.task_text_normal, R.drawable.task_text_normal1,
            R.drawable.task, R.drawable.task_normal, configItem.selectedRes, configItem.unselectedRes);
                tabItem2.position=configItem.index;
                tabItem2.key=configItem.navigationKey;
                tabs.add(tabItem2);
                break;
            case "key_my_page":
                TabItem tabItem3 = new TabItem(configItem.navigationName, R.drawable.me_text,
                        R.drawable.me_text_normal, R.drawable.me_text_normal1,
                        R.drawable.me, R.drawable.me_normal, configItem.selectedRes, configItem.unselectedRes);
                tabItem3.position=configItem.index;
                tabItem3.key=configItem.navigationKey;
                tabs.add(tabItem3);
                break;
            case "key_answer_page":
                TabItem tabItem = new TabItem(configItem.navigationName, R.drawable.text_game,
                        R.drawable.game_text_normal, R.drawable.game_text_normal1,
                        R.drawable.game, R.drawable.game_normal, configItem.selectedRes, configItem.unselectedRes);
                tabItem.position=configItem.index;
                tabItem.key=configItem.navigationKey;
                tabs.add(tabItem);
                break;
        }
    }

    protected void buildTabViews() {
        // Clearing first lets the bar be rebuilt without duplicating children.
        removeAllViews();
        // for fixed, make them take up equal space
        int position =0;
        for (TabItem tab : tabs) {
            // Inflated without a parent, so the layout params built below decide the size.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.bottom_navaiigation_layout, null);
            tab.view = view;
            tab.tabLayout = view.findViewById(R.id.tab_ll_big);
            tab.bigImage = view.findViewById(R.id.tab_image_big);
            tab.textImage = view.findViewById(R.id.tab_text);
            tab.redDot = view.findViewById(R.id.red_point);
            tab.redDotText = view.findViewById(R.id.red_point_tv);
            tab.position=position;
            if(StringUtil.isEqual(tab.key, "key_task_page")){
                // Badge rule: a count of zero or less hides both views, exactly 1 shows only the
                // plain dot, and above 1 shows the number, so a count of 5 shows the text "5".
                if(AccountManager.getInstance().taskBadgeCount <= 0){
                    tab.redDot.setVisibility(View.GONE);
                    tab.redDotText.setVisibility(View.GONE);
                }else if(AccountManager.getInstance().taskBadgeCount ==1){
                    tab.redDot.setVisibility(View.VISIBLE);
                    tab.redDotText.setVisibility(View.GONE);
                }else if(AccountManager.getInstance().taskBadgeCount >1){
                    tab.redDot.setVisibility(View.GONE);
                    tab.redDotText.setVisibility(View.VISIBLE);
                    tab.redDotText.setText(String.valueOf(AccountManager.getInstance().taskBadgeCount));
                }

            }
            // Same badge rule, driven by mineBadgeCount.
            if(StringUtil.isEqual(tab.key, "key_my_page")){
                if(AccountManager.getInstance().mineBadgeCount <= 0){
                    tab.redDot.setVisibility(View.GONE);
                    tab.redDotText.setVisibility(View.GONE);
                }else if(AccountManager.getInstance().mineBadgeCount ==1){
                    tab.redDot.setVisibility(View.VISIBLE);
                    tab.redDotText.setVisibility(View.GONE);
                }else if(AccountManager.getInstance().mineBadgeCount >1){
                    tab.redDot.setVisibility(View.GONE);
                    tab.redDotText.setVisibility(View.VISIBLE);
                    tab.redDotText.setText(String.valueOf(AccountManager.getInstance().mineBadgeCount));
                }
            }
            // The position is set to the list index, overwriting any configured index, and the
            // click handler reads it, so clicks report where the tab sits in the bar.
            tab.position = position;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bar updates its own images before the listener is told.
                    selectTab(tab.position);

                    if (itemClickListener != null)
                        itemClickListener.onClick(tab.position, tab);
                }
            });
            // Weight 1 on every tab splits the bar's width evenly between them.
            LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            param.weight = 1;
            addView(view, param);
            position ++;
        }
        //自动选中第一个
        selectTab(0);
    }

    public void selectTab(int position) {
        // Reads tabs by child index, so it relies on the one-to-one pairing. A position outside 0
        // to count-1 leaves every tab in its normal state.
        int count = this.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                TabItem tab = tabs.get(i);
                // Each tab is at least a quarter of the screen wide, e.g. 270 px on a 1080 px
                // screen.
                tab.tabLayout.setMinimumWidth(DensityUtil.getScreenWidth(getContext())/4);
                boolean selected = i == position;
                if (selected) {

                    selectedIndex = i;
                    // A selected tab other than the first gets its selected images only when
                    // AccountManager allows tab highlighting; otherwise its images are left as
                    // they were. The first tab always takes its selected images.
                    if(i!=0 && AccountManager.getInstance().isTabHighlightEnabled()){
                        tab.bigImage.setImageResource(tab.selectedIcon);
                        tab.textImage.setImageResource(tab.selectedTextIcon);
                    }else if(i==0){
                        tab.bigImage.setImageResource(tab.selectedIcon);
                        tab.textImage.setImageResource(tab.selectedTextIcon);
                    }
                } else {
                    tab.bigImage.setImageResource(tab.icon);
                    if("com.suppose.gourmet".equals("com.suppose.gourmet")){
                        // The normal text image of each unselected tab depends on the tab being
                        // selected: selecting position 0 or 1 gives textIcon, and any other
                        // position gives textIconAlt.
                        if(position == 0 || position == 1){
                            tab.textImage.setImageResource(tab.textIcon);
                        }else {
                            tab.textImage.setImageResource(tab.textIconAlt);
                        }
                    }else {
                        tab.textImage.setImageResource(tab.textIcon);
                    }

                }

            }
        }
    }

    /**
     * Pairs a tab's drawable ids with the views found in its inflated layout; the view fields stay
     * null until buildTabViews runs.
     */
    public class TabItem {
        public int position;
        public String title;
        public int icon;
        public int selectedIcon;
        public int textIcon;
        public int textIconAlt;
        public int selectedTextIcon;
        public String extraKey;
        public String extraValue;
        public View view;
        public RelativeLayout tabLayout;
        public ImageView bigImage;
        public ImageView textImage;
        public TextView redDot;
        public TextView redDotText;
        public String key;

        public TabItem(String title, int selectedTextIcon, int textIcon, int textIconAlt, int selectedIcon, int icon, String extraKey, String extraValue) {
            this.title = title;
            this.selectedTextIcon=selectedTextIcon;
            this.textIcon = textIcon;
            this.textIconAlt = textIconAlt;
            this.selectedIcon = selectedIcon;
            this.icon = icon;
            this.extraKey = extraKey;
            this.extraValue = extraValue;
        }
    }

    /**
     * Receives the tab's index in the bar and its TabItem, after the bar has updated its images.
     */
    public interface OnItemClickListener {
        void onClick(int position, TabItem tab);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Returns the index of the first tab whose key matches, or 0 when none does, so an unknown key
     * maps to the first tab. Only tabs that have a child view are searched. It dereferences
     * tab.key, so each searched tab needs a non-null key.
     */
    public int indexOfKey(String key) {
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            TabItem tab = tabs.get(i);
            if (tab.key.equals(key)) {
                return i;
            }
        }
        return 0;
    }

    public int getIndexCount() {
        return indexCount;
    }

    public void setIndexCount(int indexCount) {
        this.indexCount = indexCount;
    }

    /**
     * Reapplies the badge rule from buildTabViews to each tab that already has a view, so calling
     * it after AccountManager's counts change brings the dots up to date.
     */
    public void refreshBadges() {
        for (TabItem tab : tabs) {
            if(tab.view!=null){
                if(StringUtil.isEqual(tab.key, "key_task_page")){
                    if(AccountManager.getInstance().taskBadgeCount <= 0){
                        tab.redDot.setVisibility(View.GONE);
                        tab.redDotText.setVisibility(View.GONE);
                    }else if(AccountManager.getInstance().taskBadgeCount ==1){
                        tab.redDot.setVisibility(View.VISIBLE);
                        tab.redDotText.setVisibility(View.GONE);
                    }else if(AccountManager.getInstance().taskBadgeCount >1){
                        tab.redDot.setVisibility(View.GONE);
                        tab.redDotText.setVisibility(View.VISIBLE);
                        tab.redDotText.setText(String.valueOf(AccountManager.getInstance().taskBadgeCount));
                    }

                }
                if(StringUtil.isEqual(tab.key, "key_my_page")){
                    if(AccountManager.getInstance().mineBadgeCount <= 0){
                        tab.redDot.setVisibility(View.GONE);
                        tab.redDotText.setVisibility(View.GONE);
                    }else if(AccountManager.getInstance().mineBadgeCount ==1){
                        tab.redDot.setVisibility(View.VISIBLE);
                        tab.redDotText.setVisibility(View.GONE);
                    }else if(AccountManager.getInstance().mineBadgeCount >1){
                        tab.redDot.setVisibility(View.GONE);
                        tab.redDotText.setVisibility(View.VISIBLE);
                        tab.redDotText.setText(String.valueOf(AccountManager.getInstance().mineBadgeCount));
                    }
                }
            }
        }
    }

}
