/*
 * Hosts the short-video tab: it inflates a layout holding a tab indicator and a pager, fills the
 * pager with one or two child pages depending on login state, and starts or stops playback as the
 * tab is shown, hidden, resumed or paused. reloadPage rebuilds the titles, the indicator and the
 * pages together. onCreateView runs it once. An account change runs it again at once if the tab is
 * visible, or otherwise sets pendingReload so that the next resumePlayback rebuilds instead of
 * playing. The tabTitles and fragments lists are read by both adapters, so titles must be added in
 * the same order as pages.
 */
package com.torraria.video.home.video;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import cn.jzvd.JZVideoPlayer;

import com.appbox.baseutils.Logger;
import com.lannevel.box.R;
import com.lannevel.box.account.AccountManager;
import com.lannevel.box.base.BaseFragment;
import com.lannevel.box.misc.DensityUtil;
import com.torraria.video.customview.CustomViewPager;
import com.torraria.video.home.video.adapter.VideoFragmentAdapter;
import com.torraria.video.home.video.bean.VideoAdEntity;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * 短视频界面
 */
public class VideoTabFragment extends BaseFragment implements AccountManager.AccountStateListener {

    /**
     * Used when there are no arguments; once arguments exist it takes the "click_from" value,
     * which is null if that key is absent.
     */
    private String clickFrom = "tab_bottom_video";

    private View rootView;
    private MagicIndicator magicIndicator;
    private CustomViewPager viewPager;
    private ArrayList<BaseFragment> fragments;
    private ArrayList<String> tabTitles;
    private SmallVideoFragment smallVideoFragment;
    private SmallVideoRecommendFragment videoListFragment;
    private boolean visibleToUser;
    private boolean firstShow = true;
    /**
     * Set by accountStateChange while the tab is hidden and cleared at the start of reloadPage.
     */
    private boolean pendingReload = false;
    /**
     * Snapshot of the login state, so that accountStateChange reloads only on a real login or
     * logout transition.
     */
    private boolean loggedIn = false;//记录登录状态
    /**
     * Passed, with initPosition, to every recommend page built by setupPages.
     */
    private List<VideoAdEntity> tempVideoList;
    private int initPosition;

    /**
     * Messages get default dispatch; onDestroyView removes any that are still queued.
     */
    private Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the arguments are read, so it logs the field's default of 0.
        Logger.debug("bobge", "request getInitPosition :" + initPosition);
        // Any failure while reading the arguments, such as a bad cast of the list, is swallowed
        // and leaves the defaults in place.
        try {
            if (getArguments() == null) {
                return;
            }
            initPosition = getArguments().getInt("initPosition", 0);
            tempVideoList = (List<VideoAdEntity>) getArguments().getSerializable("tempVideoList");
            clickFrom = getArguments().getString("click_from");
        } catch (Exception e) {
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.debug("VideoTabFragment", "videoTabFragment isVisibleToUser=" + isVisibleToUser);
        // Before the view exists, only the superclass sees the hint; the flags and child pages are
        // left untouched.
        if (rootView == null) return;
        this.visibleToUser = isVisibleToUser;
        // Static flag, so it is shared by every SmallVideoPlayer.
        SmallVideoPlayer.isVideoVisible = isVisibleToUser;
        if (visibleToUser) {
            if (firstShow) {
                firstShow = false;
            }
            resumePlayback();
        } else {
            pausePlayback();
        }
        // Forwards the visibility only to the page now shown; the size check guards an index past
        // the end of a rebuilt, shorter list.
        if (viewPager != null && fragments != null && viewPager.getCurrentItem() < fragments.size()) {
            fragments.get(viewPager.getCurrentItem()).setUserVisibleHint(visibleToUser);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("VideoTabFragment", "videoTabFragment onResume");
        // A hidden tab inside an outer pager also resumes, so this check keeps it from starting
        // playback.
        if (getUserVisibleHint()) {
            resumePlayback();
        }
    }

    /**
     * 唤醒当前页小视频
     */
    private void resumeSmallPlayer() {
        // Only refreshes the attention list of the logged-in first page, if that page has been
        // created.
        if (smallVideoFragment != null) {
            smallVideoFragment.refreshAttentionList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    private void resumePlayback() {
        try {
            Logger.debug("VideoTabFragment", "userVisible:");
            // A deferred rebuild takes the place of starting playback on this call.
            if (pendingReload) {
                reloadPage();
            } else {
                startPlay();
                resumeSmallPlayer();
            }
        } catch (Exception e) {
            Logger.error("VideoTabFragment", "onResume error:" + e.getMessage());
        }
    }

    /**
     * Logged in, pager item 1 is the recommend page and item 0 the attention page; logged out,
     * only the recommend page exists. For example, logged in on item 0 calls handlePlay; logged
     * out always calls autoPlay.
     */
    public void startPlay() {
        try {
            if (AccountManager.getInstance().isLoggedIn()) {
                if (viewPager.getCurrentItem() == 1) {
                    if (videoListFragment != null) {
                        videoListFragment.autoPlay();
                    }
                } else {
                    if (smallVideoFragment != null) {
                        smallVideoFragment.handlePlay();
                    }
                }
            } else {
                if (videoListFragment != null) {
                    videoListFragment.autoPlay();
                }
            }
        } catch (Exception ex) {
            Logger.error("bobge", "startPlay error:" + ex.getMessage());
        }
    }

    private void pausePlayback() {
        try {
            stopPlay();
        } catch (Exception e) {
            Logger.error("VideoTabFragment", "JZVideoPlayer.goOnPlayOnPause() error:" + e.getMessage());
        }
    }

    private void stopPlay() {
        try {
            // Releases every player first, then clears snapView on the same page that startPlay
            // would pick.
            JZVideoPlayer.releaseAllVideos();
            if (AccountManager.getInstance().isLoggedIn()) {
                if (viewPager.getCurrentItem() == 1) {
                    if (videoListFragment != null) {
                        videoListFragment.snapView = null;
                    }
                } else {
                    if (smallVideoFragment != null) {
                        smallVideoFragment.snapView = null;
                    }
                }
            } else {
                if (videoListFragment != null) {
                    videoListFragment.snapView = null;
                }
            }
        } catch (Exception ex) {
            Logger.error("bobge", "stopPlay error:" + ex.getMessage());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Also takes down a player shown full screen or in a small window.
        JZVideoPlayer.releaseAllVideos();
        // Pairs with the registration in onCreateView, so each view lifetime holds one listener.
        AccountManager.getInstance().removeListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_first, container, false);
        // Taken before the pages are built, so that later account callbacks compare against the
        // state the pages were built for.
        loggedIn = AccountManager.getInstance().isLoggedIn();
        initViews();
        registerAccountListener();
        return rootView;
    }

    private void initViews() {
        magicIndicator = rootView.findViewById(R.id.tabLayout);
        viewPager = rootView.findViewById(R.id.vp_container);
        reloadPage();
    }

    private void setupPages() {
        fragments = new ArrayList<>();
        fragments.clear();
        // Logged in gives [attention, recommend]; logged out gives [recommend]. This order must
        // match the titles added in reloadPage.
        if (AccountManager.getInstance().isLoggedIn()) {   //如果登录
            // Only the recommend page receives the start position and preloaded list; the
            // attention page starts at 0 with none.
            videoListFragment = SmallVideoRecommendFragment.newInstance(initPosition, tempVideoList, clickFrom);
            smallVideoFragment = SmallVideoFragment.newInstance(0, null, clickFrom);
            fragments.add(smallVideoFragment);
            fragments.add(videoListFragment);
        } else {
            videoListFragment = SmallVideoRecommendFragment.newInstance(initPosition, tempVideoList, clickFrom);
            fragments.add(videoListFragment);
        }

        // A new adapter is made on each rebuild, and it reads the fragments list assigned just
        // above.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        net.lucode.hackware.magicindicator.ViewPagerHelper.bind(magicIndicator, viewPager);
        if (AccountManager.getInstance().isLoggedIn()) {
            Logger.debug("reloadPage", "setCurrentItem 1");
            // Both branches open on the recommend page, which sits at index 1 or 0.
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Reads the enclosing fragment's fields, so its count and titles follow the lists that are
     * current at call time.
     */
    public class TabPagerAdapter extends VideoFragmentAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm, fragments);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are indexed by page position, so tabTitles must hold at least as many entries
            // as fragments.
            return tabTitles.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Overrides the parent's hash comparison, so every data change treats every page as
            // removed and re-creates it.
            return POSITION_NONE;
        }
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    public void updateAccountInfo() {
    }


    private void registerAccountListener() {
        AccountManager.getInstance().addListener(this);
    }


    @Override
    public void accountStateChange() {
        // Repeated notifications with an unchanged login state do nothing.
        if (loggedIn != AccountManager.getInstance().isLoggedIn()) {
            loggedIn = AccountManager.getInstance().isLoggedIn(); //更改记录的登录变量
            if (getUserVisibleHint()) {
                reloadPage();
            } else {
                pendingReload = true;
            }
        }
    }

    private void reloadPage() {
        pendingReload = false;
        // Looked up again because this runs both from initViews and from later account changes.
        magicIndicator = rootView.findViewById(R.id.tabLayout);
        viewPager = rootView.findViewById(R.id.vp_container);
        Logger.debug("reloadPage", "reloadPage");
        if (tabTitles == null) {
            tabTitles = new ArrayList<>();
        }
        tabTitles.clear();
        // The indicator stays hidden in both login states; the titles are still built for the
        // navigator and the pager.
        magicIndicator.setVisibility(View.GONE);
        if (AccountManager.getInstance().isLoggedIn()) {
            // For example, logged in gives [attention, recommend] and logged out gives
            // [recommend].
            tabTitles.add(getString(R.string.small_video_attention));
            magicIndicator.setVisibility(View.GONE);//登录不要tab标签
        }
        tabTitles.add(getString(R.string.small_video_recommend));
        // Runs before setupPages, so the navigator reads the refilled titles and is bound to the
        // pager after its new adapter is set.
        setupIndicator();
        setupPages();
    }

    private void setupIndicator() {
        net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator commonNavigator = new net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator(getActivity());
        commonNavigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // A null list yields an empty navigator instead of a crash.
                return tabTitles == null ? 0 : tabTitles.size();
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView getTitleView(Context context, final int index) {
                net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView clipPagerTitleView = new net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView(context);
                clipPagerTitleView.setNormalColor(Color.WHITE);
                clipPagerTitleView.setSelectedColor(Color.WHITE);
                clipPagerTitleView.setText(tabTitles.get(index));
                clipPagerTitleView.setTextSize(16);
                clipPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title moves the pager to the page at the same index.
                        viewPager.setCurrentItem(index);
                    }
                });
                return clipPagerTitleView;
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator getIndicator(Context context) {
                net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator indicator = new net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator(context);
                indicator.setMode(2);
                // The underline is 20dp wide and 2dp high, converted to pixels for the current
                // screen density.
                indicator.setLineWidth(DensityUtil.dp2px(context, 20));
                indicator.setLineHeight(DensityUtil.dp2px(context, 2));
                indicator.setColors(Color.WHITE);
                return indicator;
            }
        });

        // Replaces any earlier navigator, so a rebuild does not keep stale titles.
        magicIndicator.setNavigator(commonNavigator);
    }
}
