/*
 * Hosts the main screen: a ViewPager of tab fragments with a bottom navigation bar, a floating
 * share view and a pulsing withdraw guide. onCreate sets up the views, requests permissions,
 * subscribes to EventBus, config and account changes and two broadcast receivers, and schedules an
 * update check. The pager and bottom bar are built only on the first window focus, so code that
 * runs before then must tolerate a null viewPager and bottomNavigationView. Tabs change through
 * bottom-bar clicks, EventBus messages and new intents, and the selected index lives in a static
 * field, so a recreated activity reopens on it. onDestroy undoes the registrations.
 */
package com.torraria.video.home;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.appbox.baseutils.GlobalConfig;
import com.appbox.baseutils.Logger;
import com.appbox.baseutils.SpUtils;
import com.appbox.baseutils.StringUtil;
import com.appbox.retrofithttp.CookieUtils;
import com.lannevel.box.R;
import com.lannevel.box.account.AccountManager;
import com.lannevel.box.base.AppBoxBaseActivity;
import com.lannevel.box.config.AppConfig;
import com.lannevel.box.config.ConfigChangeListener;
import com.lannevel.box.dialog.DialogHelper;
import com.lannevel.box.base.BaseFragment;
import com.lannevel.box.message.HomeNavigationMessageEvent;
import com.lannevel.box.message.MessageEvent;
import com.lannevel.box.misc.DensityUtil;
import com.lannevel.box.misc.UpdateChecker;
import com.lannevel.box.misc.permission.PermissionHelper;
import com.lannevel.box.misc.permission.PermissionReporter;
import com.lannevel.box.misc.permission.annotation.OnPermissionDenied;
import com.lannevel.box.misc.permission.annotation.OnPermissionGranted;
import com.lannevel.box.misc.permission.annotation.OnPermissionNeverAskAgain;
import com.lannevel.box.stats.EventTracker;
import com.lannevel.box.x5Webview.X5WebViewShareActivity;
import com.torraria.video.ads.AdManager;
import com.torraria.video.cheat.CheatingCheckUtils;
import com.torraria.video.customview.BottomNavigationView;
import com.torraria.video.customview.ShareView;
import com.torraria.video.tab.TabIndexHelper;
import com.torraria.video.tab.TabIndexManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends AppBoxBaseActivity implements AccountManager.AccountStateListener,
        ConfigChangeListener, BottomNavigationView.OnItemClickListener {


    /**
     * Request code shared by the permission request, the three annotated permission callbacks and
     * the routing in onRequestPermissionsResult.
     */
    public static final int BASIC_PERMISSION_REQUEST_CODE = 110;
    /**
     * Reset to the current time in each onCreate; it is public and static so other classes can
     * read it.
     */
    public static long startTime;
    public static boolean isVideoHeightBig;
    /**
     * Static, so it outlives this instance. onPageSelected writes it; onResume and initViewPager
     * read it.
     */
    private static int currentPageIndex;
    /**
     * The screen height divided by this value gives the share view's top margin (see onCreate).
     */
    private static float topMarginRatio = 1.42f;

    /**
     * Filled from TabIndexManager in initData; when it is empty the adapter falls back to four
     * default tabs.
     */
    private List<TabIndexManager.TabItem> tabItems;

    public ViewPager viewPager;

    /**
     * Every fragment that instantiateItem returns is appended here, with no check for duplicates.
     */
    private List<BaseFragment> fragments = new ArrayList<>();

    public BottomNavigationView bottomNavigationView;

    private HomePagerAdapter pagerAdapter;
    /**
     * Last show or hide request from a HomeNavigationMessageEvent; onPageSelected reuses it when
     * returning to a page.
     */
    private boolean handGuideShown = false;

    /**
     * Requested once from initData; the outcome arrives through the annotated callbacks below.
     */
    private String[] permissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    private ShareView shareView;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers without an activity context, such as a receiver or
     * service, start this activity.
     */
    public static void startMainActivity(Context context, String action) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("action", action);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onClick(int position, BottomNavigationView.TabItem tabItem) {
        Logger.debug("HomeActivityTag", "onClick index " + position
                + " AccountUtils.instance().isUserLogin() " + AccountManager.getInstance().isLoggedIn()
                + " viewPager " + viewPager);
        if (position != 0) {
            if (!AccountManager.getInstance().isLoggedIn()) {
                DialogHelper.createWxLoginDialog(this);
                return;
            }
        }

        if (viewPager != null) {
            viewPager.setCurrentItem(tabItem.position, false);
        }
    }

    @Override
    public void updateAccountInfo() {
        if (bottomNavigationView != null) {
            bottomNavigationView.refreshBadges();
        }
    }

    private View shareGuideBg;
    /**
     * Taken from the last share broadcast: 1 lets the share view show on the first page and 0
     * hides it. It starts at 0, so until a broadcast arrives, onResume and onPageSelected never
     * make the view visible.
     */
    private int inviteRule;


    @Override
    protected void onResume() {
        // The share view shows only on page 0 with inviteRule 1. On page 0 with any other rule its
        // visibility is left as it was.
        super.onResume();
        Logger.debug("AppBoxHomeActivity--", "onResume currIndex  " + currentPageIndex);


        if (shareView != null) {
            if (currentPageIndex != 0) {
                shareView.setVisibility(View.GONE);
            } else {
                if (inviteRule == 1) {
                    shareView.setVisibility(View.VISIBLE);
                }

            }
        }


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new extras. A "from" of jump_home_from_x5
        // switches to the answer tab with animation, but only once the pager and bottom bar exist.
        setIntent(intent);
        String from = intent.getStringExtra("from");
        Logger.debug("AppBoxHomeActivity--", "" + StringUtil.isEqual("jump_home_from_x5", from));
        if (StringUtil.isEqual("jump_home_from_x5", from) && (bottomNavigationView != null && viewPager != null)) {

            int answerPageIndex = bottomNavigationView.indexOfKey("key_answer_page");
            viewPager.setCurrentItem(answerPageIndex, true);
            bottomNavigationView.selectTab(answerPageIndex);
        }
    }

    private ImageView withdrawGuideImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on while this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();

        setContentView(R.layout.activity_home);


        shareGuideBg = findViewById(R.id.share_guide_bg);
        bottomViewBg = findViewById(R.id.bottom_view_bg);
        withdrawGuideImage = findViewById(R.id.iv_guide_withdraw);

        shareView = findViewById(R.id.share_view);


        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Element 1 of getScreenSize (the height) divided by 1.42, truncated; e.g. 1000 gives a
        // top margin of 704, so the share view sits in the lower part of the screen.
        params.topMargin = (int) (DensityUtil.getScreenSize(this)[1] / topMarginRatio);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        shareView.setLayoutParams(params);

        // Index 0 is the starting page, so the bottom background begins hidden.
        initBottomView(0);
        initData();
        CheatingCheckUtils.reportStatus();
        // Paired with removeListener in onDestroy, as are the AppConfig listener and EventBus
        // registration in initData.
        AccountManager.getInstance().addListener(this);

        AdManager.getInstance().setupFeed(this);

    }

    public void call(boolean fromServer) {

    }

    /**
     * Hides the bottom background on pages 0 and 1 and shows it on the rest. INVISIBLE keeps its
     * layout space, so the page layout does not shift.
     */
    private void initBottomView(int index) {
        Logger.debug("HomeActivityTag", " initBottomView index " + index);
        if ("com.suppose.gourmet".equals("com.suppose.gourmet")) {
            if (index == 0 || index == 1) {
                bottomViewBg.setVisibility(View.INVISIBLE);
            } else {
                bottomViewBg.setVisibility(View.VISIBLE);
            }
        }
    }


    private void initData() {

        // Registers before any event can be delivered; the unregister happens in onDestroy.
        EventBus.getDefault().register(this);
        requestPermissions();
        tabItems = new ArrayList<TabIndexManager.TabItem>();
        // addAll copies the entries into this activity's own list, which the pager adapter reads.
        tabItems.addAll(TabIndexManager.getTabItems());
        AppConfig.addListener(this);

        registerReceivers();
        // The update check waits 5 seconds after startup; onDestroy drops it if still pending.
        updateHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UpdateChecker.getInstance().checkUpdate(HomeActivity.this, GlobalConfig.getInstance().getUpdateConfig());// 检查app更新
            }
        }, 5 * 1000);
    }

    /**
     * The no-argument Handler uses the looper of the thread that creates the activity, which is
     * the main thread.
     */
    private final Handler updateHandler = new Handler();

    /**
     * Previous message code, kept only for the log line.
     */
    private int lastMessageCode = -1;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        Logger.debug("HomeActivityTag", "onMessageEvent code=" + event.messageCode + "oldCode=" + lastMessageCode);
        if (event.messageCode == 2) {
            switchToPage(event.value);
        }
        lastMessageCode = event.messageCode;
    }

    private void switchToPage(String target) {
        // The pager and bottomNavigationView are built in onWindowFocusChanged; an event that
        // comes before the first focus switches nothing.
        if (bottomNavigationView == null) {
            return;
        }
        int index = bottomNavigationView.indexOfKey(target);
        if (viewPager != null) {
            viewPager.setCurrentItem(index, false);
        }
        bottomNavigationView.selectTab(index);
    }

    private TimeTickReceiver timeTickReceiver;

    /**
     * TIME_TICK fires each minute and can only be received by a receiver registered in code. The
     * share receiver goes through LocalBroadcastManager, so only broadcasts from inside this
     * process reach it. onDestroy unregisters both.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.TIME_TICK");
        timeTickReceiver = new TimeTickReceiver();
        registerReceiver(timeTickReceiver, filter);

        IntentFilter shareFilter = new IntentFilter();
        shareFilter.addAction("update_share_stu");
        shareReceiver = new ShareReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(shareReceiver, shareFilter);
    }

    /**
     * Runs once, from the first window focus. An offscreen limit of 5 keeps up to five pages on
     * each side alive, so with the four default tabs every fragment stays created. The last line
     * restores the static page index, so a recreated activity reopens on the same tab.
     */
    private void initViewPager() {
        viewPager = findViewById(R.id.view_pager);
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        viewPager.setOffscreenPageLimit(5);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnItemClickListener(this);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(currentPageIndex);
    }

    /**
     * Handles update_share_stu: rule 0 hides the share view, and any other rule shows it. The
     * first time, it also shows a guide overlay that leads to the invite page.
     */
    class ShareReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "update_share_stu":
                    // A missing invite_rule extra counts as 1, which shows the share view.
                    inviteRule = intent.getIntExtra("invite_rule", 1);
                    final String inviteUrl = intent.getStringExtra("invite_url");
                    Logger.log(">>>>invite_rule" + inviteRule + " currIndex " + currentPageIndex);
                    if (shareView != null) {

                        if (inviteRule == 0) {
                            shareView.setVisibility(View.GONE);
                        } else {
                            shareView.setVisibility(View.VISIBLE);
                            //第一次显示

                            if (SpUtils.getBoolean("file_user_data", "share_guide_first", true)) {
                                //第一次显示引导层
                                shareView.setData(intent, true);
                                shareGuideBg.setVisibility(View.VISIBLE);
                                EventTracker.track("b_show_share_guide", null);
                                shareView.setOnClickCallBack(new ShareView.OnClickCallBack() {
                                    @Override
                                    public void onClick() {
                                        Logger.log(">>>>home onClick");
                                        shareGuideBg.setVisibility(View.GONE);
                                        SpUtils.putBoolean("file_user_data", "share_guide_first", false);
                                    }
                                });

                                shareGuideBg.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Guests and logged-out users get the login dialog, and
                                        // the guide stays visible.
                                        if (AccountManager.getInstance().isLoggedIn() && !AccountManager.getInstance().isGuest()) {

                                            SpUtils.putBoolean("file_user_data", "share_guide_first", false);
                                            shareGuideBg.setVisibility(View.GONE);
                                            shareView.closeGuide();
                                            EventTracker.track("b_show_share_guide_click", null);
                                            X5WebViewShareActivity.startWebViewActivity(HomeActivity.this, inviteUrl, null);
                                        } else {
                                            DialogHelper.createWxLoginDialog(HomeActivity.this);
                                        }
                                    }
                                });

                            } else {
                                shareView.setData(intent, false);

                                shareGuideBg.setVisibility(View.GONE);
                                // Removing the listener keeps an earlier guide click handler from
                                // firing on the hidden overlay.
                                shareGuideBg.setOnClickListener(null);
                            }

                        }
                    }
                    break;
            }
        }
    }

    private ShareReceiver shareReceiver;

    /**
     * Jumps to the key_my_page tab. viewPager and bottomNavigationView are used without null
     * checks, so this must only run after initViewPager.
     */
    public void setCurrentItem() {
        viewPager.setCurrentItem(bottomNavigationView.indexOfKey("key_my_page"));
        bottomNavigationView.selectTab(bottomNavigationView.indexOfKey("key_my_page"));
    }

    /**
     * PermissionHelper reports the result through the annotated methods below. Each of the three
     * calls CookieUtils.init, so it runs whatever the user decides.
     */
    private void requestPermissions() {
        PermissionHelper.with(this).setRequestCode(BASIC_PERMISSION_REQUEST_CODE).permissions(permissions).request();
    }

    @OnPermissionNeverAskAgain(requestCode = BASIC_PERMISSION_REQUEST_CODE)
    public void OnMPermissionNeverAskAgain() {
        Logger.debug("permtrace", "OnMPermissionNeverAskAgain");
        DialogHelper.createPermissionDialog(this,
                getResources().getString(R.string.dialog_permission_main_content)).show();
        PermissionReporter.report(true, permissions);
        CookieUtils.init();

    }

    @OnPermissionDenied(requestCode = BASIC_PERMISSION_REQUEST_CODE)
    public void OnMPermissionDenied() {
        Logger.debug("permtrace", "OnMPermissionDenied");
        PermissionReporter.report(false, permissions);
        CookieUtils.init();
    }

    @OnPermissionGranted(requestCode = BASIC_PERMISSION_REQUEST_CODE)
    public void OnMPermissionGranted() {
        Logger.debug("permtrace", "requestLocationFailed OnMPermissionNeverAskAgain");
        CookieUtils.init();
    }

    /**
     * Time of the last back press that showed the toast. Starting at 0 means the first press
     * always shows the toast.
     */
    long lastBackPressTime = 0;

    @Override
    public void accountStateChange() {

    }

    @Override
    protected String getPageName() {
        return null;
    }

    // Never set, so the hourly tab check below does not run
    private boolean dotEnabled;

    class TimeTickReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Intent.ACTION_TIME_TICK:
                    SimpleDateFormat df = new SimpleDateFormat("HH:mm");//设置日期格式
                    String time = df.format(new Date());
                    // split(":")[1] is the minute, so "14:00" gives "00" and only ticks on the
                    // hour pass this check.
                    if ("00".equals(time.split(":")[1]) && dotEnabled) {
                        for (int i = 0; i < timeSlots.length; i++) {
                            if (time.equals(timeSlots[i])) {
                            }
                        }
                    }
                    break;
            }
        }
    }

    private String[] timeSlots = {"00:00", "02:00", "04:00", "06:00", "08:00", "10:00", "12:00",
            "14:00", "16:00", "18:00", "20:00", "22:00", "24:00"};


    /**
     * Takes the page count and fragment classes from tabItems, or falls back to four default tabs
     * chosen by position when tabItems is empty. Once useDefaultTabs is set it stays true for this
     * adapter, even if tabItems fills later.
     */
    private class HomePagerAdapter extends FragmentPagerAdapter {

        private boolean useDefaultTabs = false;

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            if (tabItems == null || tabItems.size() == 0) {
                useDefaultTabs = true;
            }
            return (tabItems == null || tabItems.size() == 0 || useDefaultTabs) ? 4 : tabItems.size();
        }

        @Override
        public Fragment getItem(int position) {
            Bundle data = new Bundle();

            String fragCls;
            if (tabItems == null || tabItems.size() == 0 || useDefaultTabs) {
                useDefaultTabs = true;
                // data is handed to the created fragment as its arguments.
                fragCls = TabIndexHelper.getTabClassName(position, data);
            } else {
                fragCls = TabIndexHelper.getTabClassNameAt(tabItems, position, data);
            }

            return Fragment.instantiate(HomeActivity.this, fragCls, data);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment frag = (Fragment) super.instantiateItem(container, position);
            fragments.add((BaseFragment) frag);
            return frag;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        updateHandler.removeCallbacksAndMessages(null);
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }

            AppConfig.removeListener(this);
            AccountManager.getInstance().removeListener(this);

            if (timeTickReceiver != null) {
                unregisterReceiver(timeTickReceiver);
            }


            if (shareReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(shareReceiver);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        Logger.debug("HomeActivityTag", "onBackPressed");

        if (System.currentTimeMillis() - lastBackPressTime <= 1500) {
            try {
                Intent intent = new Intent();
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setAction(Intent.ACTION_MAIN);
                startActivity(intent);
            } catch (Exception e) {
                finish();
                System.exit(0);
            }

        } else {
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.debug("permtrace", "onRequestPermissionsResult requestCode:" + requestCode);
        switch (requestCode) {
            case BASIC_PERMISSION_REQUEST_CODE:
                PermissionHelper.onRequestPermissionsResult(this,
                        requestCode, permissions, grantResults);
                break;
            default:
                break;
        }
    }

    private boolean firstFocus = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {

            if (firstFocus) {
                firstFocus = false;
                initViewPager();

            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HomeNavigationMessageEvent event) {
        if (event.code == 0) {
            handGuideShown = true;
            addHandGuide(true);
        } else {
            handGuideShown = false;
            hideHandGuide();
        }
    }

    private View bottomViewBg;

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int pos) {
            currentPageIndex = pos;
            Logger.debug("AppBoxHomeActivity--", "onPageSelected pos  " + pos + " invite_rule " +
                    inviteRule);

            initBottomView(pos);

            if (shareView != null) {
                if (pos != 0) {
                    shareView.setVisibility(View.GONE);
                } else {
                    if (inviteRule == 1) {
                        shareView.setVisibility(View.VISIBLE);
                    }
                }
            }
            if (Objects.equals("com.suppose.gourmet", "com.funny.emoji")
                    && AppConfig.strategy.equals("s2")) {
                if (pos == 3) {
                    hideHandGuide();
                } else {
                    addHandGuide(handGuideShown);
                }
            }


        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Pulses the guide image from scale 1.0 to 1.15 and back, repeating forever. Any earlier
     * animator is cancelled before being replaced, so only one runs at a time. Passing false hides
     * the guide instead.
     */
    public void addHandGuide(boolean show) {
        if (show) {
            withdrawGuideImage.setVisibility(View.VISIBLE);
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(withdrawGuideImage, "scaleX", 1.0f,
                    1.15f, 1.0f);
            ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(withdrawGuideImage, "scaleY", 1.0f,
                    1.15f, 1.0f);
            animatorScaleX.setRepeatCount(ValueAnimator.INFINITE);
            animatorScaleY.setRepeatCount(ValueAnimator.INFINITE);

            // AnimatorSet.setDuration applies 500 ms to each child animation, not to the set as a
            // whole.
            animatorSet.setDuration(500);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.play(animatorScaleX).with(animatorScaleY);
            withdrawGuideImage.bringToFront();
            if (handGuideAnimator != null) {
                handGuideAnimator.cancel();
            }
            handGuideAnimator = animatorSet;
            animatorSet.start();
        } else {
            hideHandGuide();
        }
    }

    private AnimatorSet handGuideAnimator;

    /**
     * Acts only while the image is visible. It uses handGuideAnimator without a null check, so the
     * image must only have been made visible through addHandGuide, which sets the animator.
     */
    private void hideHandGuide() {
        if (withdrawGuideImage != null) {
            if (withdrawGuideImage.getVisibility() == View.VISIBLE) {
                handGuideAnimator.cancel();
                withdrawGuideImage.setVisibility(View.GONE);
            }
        }
    }
}
