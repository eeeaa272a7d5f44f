/*
 * Robolectric tests drive the personal page inside a two-page ViewPager against the local
 * BackendServer. Each test starts a fresh server, builds the host, switches to the personal tab,
 * logs in, and waits until the denomination grid holds four entries. waitFor runs the main looper
 * and polls until no Retrofit call is running and the condition holds, so assertions see settled
 * network results. The helpers read views by id, set balances on the server's account, and pick a
 * denomination before pressing withdraw. tearDown reverses setUp: it destroys the activity, logs
 * out, then stops the server.
 */
package com.torraria.video.home.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.lannevel.box.R;
import com.lannevel.box.account.AccountManager;
import com.lannevel.box.backend.BackendServer;
import com.lannevel.box.message.PersonRefreshMessageEvent;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;
import com.torraria.video.home.me.setting.PersonalSettingsActivity;
import com.torraria.video.home.me.withdraw.CashingRecordActivity;
import com.torraria.video.home.me.withdraw.WxWithdrawActivity;
import com.torraria.video.lottery.LotteryDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {

    /**
     * Hosts the personal page as the home screen does: a tab of a ViewPager, switched to after start
     * (or its first page with the extra "tab" 0).
     */
    public static class HomeHost extends AppCompatActivity {
        /**
         * Package-private so tests can switch pages directly.
         */
        ViewPager viewPager;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            viewPager = new ViewPager(this);
            viewPager.setId(R.id.view_pager);
            // With only two pages, a limit of 5 keeps both fragments and their views alive when
            // the pager switches between them.
            viewPager.setOffscreenPageLimit(5);
            setContentView(viewPager);
            viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public int getCount() {
                    return 2;
                }

                @Override
                public Fragment getItem(int position) {
                    // The page whose position equals the "tab" extra (default 1) gets the personal
                    // fragment, and the other gets a blank Fragment. Without the extra, position 1
                    // is personal and 0 is blank; with tab 0 the personal page comes first.
                    return position != getIntent().getIntExtra("tab", 1) ? new Fragment() : Fragment.instantiate(HomeHost.this, PersonalFragment.class.getName(), new Bundle());
                }
            });
        }
    }

    private BackendServer backend;
    private ActivityController<HomeHost> screen;
    private HomeHost host;

    @Before
    public void setUp() throws Exception {
        // start() sets the appbox.server property, so it must run before the activity is built and
        // its page issues requests.
        backend = BackendServer.start();
        screen = Robolectric.buildActivity(HomeHost.class).setup();
        host = screen.get();
        // Lets the pager attach its fragments before it is moved to the personal tab.
        shadowOf(Looper.getMainLooper()).idle();
        host.viewPager.setCurrentItem(1, false);
        // The grid only fills for a logged-in account, because the denomination handler answers -1
        // without a known yid.
        AccountManager.getInstance().loginWithWeChat("code-personal");
        // The server's data file supplies four denominations.
        waitFor(() -> grid().getAdapter() != null && grid().getAdapter().getCount() == 4);
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
        AccountManager.getInstance().logout(false);
        backend.stop();
    }

    /**
     * Runs up to 500 rounds of 20 ms, about 10 s. Each round idles the main looper so posted
     * callbacks run. The zero-running-calls check keeps a condition that is already true from
     * passing while a request in flight could still change the views. A timeout throws
     * AssertionError.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (RetrofitHttpManager.getClient().dispatcher().runningCallsCount() == 0 && condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * T is inferred at the call site, so a wrong view type only fails with ClassCastException
     * where the result is used.
     */
    private <T extends View> T view(int id) {
        return host.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private GridView grid() {
        return view(R.id.grid_cashing);
    }

    /**
     * Changes the balances on the server's account, then asks the app to refetch them. It waits on
     * the coin count because the refreshed value arrives asynchronously. This requires a logged-in
     * account, otherwise account is null.
     */
    private void setBalances(double cash, long coins) throws InterruptedException {
        BackendServer.Account account = backend.account(AccountManager.getInstance().getYid());
        account.cash = cash;
        account.goldCoins = coins;
        AccountManager.getInstance().refreshUserInfo();
        waitFor(() -> AccountManager.getInstance().getGoldCoins() == coins);
    }

    private Intent withdraw(int position) {
        // The grid children exist only after layout. Idling applies the selection before the
        // withdraw button reads it.
        grid().performItemClick(grid().getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        view(R.id.btn_cashing).performClick();
        // Returns null when the button starts no activity, as on the exchange path.
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void denominationsGoToTheWithdrawFormAboveOneYuanElseToTheExchangeAndShowInTheRecords() throws Exception {
        setBalances(25.5, 12345);
        assertEquals("25.5元", text(R.id.txt_my_money));
        assertEquals("12345", text(R.id.txt_my_cash));
        assertEquals("0.3元", ((TextView) grid().getChildAt(0).findViewById(R.id.tv_cashing_num)).getText().toString());
        assertEquals("20元", ((TextView) grid().getChildAt(3).findViewById(R.id.tv_cashing_num)).getText().toString());

        // 5 yuan: the withdraw form with its amount, asking for a name; its submit posts the withdrawal.
        Intent form = withdraw(2);
        // Position 2 is the 5 yuan denomination, which opens the form and marks its cell
        // activated.
        assertEquals("提现到微信零钱，需实名", text(R.id.txt_cashing_info));
        assertTrue(grid().getChildAt(2).isActivated());
        assertEquals(WxWithdrawActivity.class.getName(), form.getComponent().getClassName());
        WxWithdrawActivity withdrawActivity = Robolectric.buildActivity(WxWithdrawActivity.class, form).setup().get();
        assertEquals("5.00元", ((TextView) withdrawActivity.findViewById(R.id.withdraw_amount)).getText().toString());
        ((EditText) withdrawActivity.findViewById(R.id.withdraw_name)).setText("张三");
        withdrawActivity.findViewById(R.id.withdraw_submit).performClick();
        TextView result = withdrawActivity.findViewById(R.id.withdraw_result);
        // The server takes 5 from 25.5, leaving 20.5. The test waits for both the result text and
        // the refreshed balance.
        waitFor(() -> result.getText().length() > 0 && AccountManager.getInstance().getCashBalance() == 20.5);
        assertEquals("提现成功，5.0元已转入微信零钱", result.getText().toString());
        // The form's request is the first user/withdraw call the server recorded.
        assertEquals("personal", backend.calls("user/withdraw").get(0).params.get("source"));

        // 1 yuan, the highest amount paid at once: the exchange, no form.
        assertNull(withdraw(1));
        // 20.5 minus 1 leaves 19.5, paid without a form.
        waitFor(() -> AccountManager.getInstance().getCashBalance() == 19.5);
        assertEquals("提现成功，1.0元已转入微信零钱", ShadowToast.getTextOfLatestToast());
        assertEquals("exchange", backend.calls("user/withdraw").get(1).params.get("source"));
        assertEquals("19.5元", text(R.id.txt_my_money));

        // The records: the exchange paid, the form's withdrawal pending, the latest first.
        view(R.id.txt_cashing_record).performClick();
        Intent records = shadowOf(host).getNextStartedActivity();
        CashingRecordActivity recordActivity = Robolectric.buildActivity(CashingRecordActivity.class, records).setup().get();
        RecyclerView list = recordActivity.findViewById(R.id.record_list);
        // The server keeps records newest first, so the exchange (status 2) comes before the
        // pending form withdrawal (status 0).
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        View paid = list.getChildAt(0);
        assertEquals("1.0元", ((TextView) paid.findViewById(R.id.tv_withdraw_count)).getText().toString());
        assertEquals(View.GONE, paid.findViewById(R.id.layout_tips).getVisibility());
        View pending = list.getChildAt(1);
        assertEquals("5.0元", ((TextView) pending.findViewById(R.id.tv_withdraw_num)).getText().toString());
        assertEquals("审核中，预计1-3个工作日到账", ((TextView) pending.findViewById(R.id.tv_withdraw_status)).getText().toString());
        // Rows take the list's width.
        assertEquals(list.getWidth(), pending.getWidth());
        assertEquals(View.GONE, recordActivity.findViewById(R.id.record_empty).getVisibility());
    }

    @Test
    public void rewardRowsOpenTheLuckyDrawAndCoinsTurnIntoCash() throws Exception {
        // No cash and 12345 coins, for the coin exchange below.
        setBalances(0, 12345);
        RecyclerView rewards = view(R.id.reward_recyclerview);
        assertEquals(3, rewards.getAdapter().getItemCount());
        View lucky = rewards.getChildAt(0);
        assertEquals("幸运抽奖", ((TextView) lucky.findViewById(R.id.tv_reward_title)).getText().toString());
        // The third reward row shows quiz progress.
        assertEquals("答题进度 0/30", ((TextView) rewards.getChildAt(2).findViewById(R.id.tv_reward_desc)).getText().toString());

        // A lucky-draw row opens the lottery.
        lucky.performClick();
        Dialog lottery = ShadowDialog.getLatestDialog();
        assertTrue(lottery instanceof LotteryDialog && lottery.isShowing());
        lottery.dismiss();

        // Coin to cash: whole thousands at the account's rate (10000 coins a yuan).
        view(R.id.btn_coin_to_cash).performClick();
        Dialog exchange = ShadowDialog.getLatestDialog();
        // The dialog's right button confirms the exchange.
        exchange.findViewById(R.id.right).performClick();
        // Only whole thousands change: 12000 of 12345 coins go, leaving 345. 12000 / 10000 adds
        // 1.2 yuan to 0.
        waitFor(() -> AccountManager.getInstance().getGoldCoins() == 345);
        assertEquals("345", text(R.id.txt_my_cash));
        assertEquals("1.2元", text(R.id.txt_my_money));

        // The withdraw guide over the first reward row; its button closes it.
        PersonRefreshMessageEvent guideEvent = new PersonRefreshMessageEvent(1);
        // The value goes into the guide's text as the count of answers still needed.
        guideEvent.value = "3";
        EventBus.getDefault().post(guideEvent);
        waitFor(() -> host.findViewById(R.id.tv_guide_next_level) != null);
        assertEquals("再答对3题就能提现啦", text(R.id.tv_guide_next_level));
        // The guide shows the 1.2 yuan balance with two decimals.
        assertEquals("1.20元", text(R.id.tv_total_money));
        view(R.id.tv_answer_right_btn).performClick();
        // Closing removes the guide's views from the hierarchy, so the lookup finds nothing.
        assertNull(host.findViewById(R.id.tv_guide_next_level));
    }

    @Test
    public void settingsLogOutAndThePageShowsTheLoggedOutState() throws Exception {
        // Nonzero balances so the logged-out placeholders are a visible change.
        setBalances(3, 500);
        view(R.id.btn_personal_setting).performClick();
        Intent settings = shadowOf(host).getNextStartedActivity();
        assertEquals(PersonalSettingsActivity.class.getName(), settings.getComponent().getClassName());
        PersonalSettingsActivity activity = Robolectric.buildActivity(PersonalSettingsActivity.class, settings).setup().get();
        String yid = AccountManager.getInstance().getYid();
        assertEquals(AccountManager.getInstance().getNickName(), ((TextView) activity.findViewById(R.id.settings_nick_name)).getText().toString());

        activity.findViewById(R.id.settings_logout).performClick();
        // Logging out finishes the settings screen.
        assertTrue(activity.isFinishing());
        assertFalse(AccountManager.getInstance().isLoggedIn());
        // "----" stands for both balances once no account is logged in.
        waitFor(() -> "----".equals(text(R.id.txt_my_money)));
        assertEquals("----", text(R.id.txt_my_cash));
        assertEquals(0, ((RecyclerView) view(R.id.reward_recyclerview)).getChildCount());
        // The server's logout handler drops the account, so null shows the app sent user/logout
        // with the old yid.
        assertNull(backend.account(yid));
    }

    @Test
    public void asTheFirstPageOfThePagerThePageLoadsOnceItsViewIsThere() throws Exception {
        // The pager marks its first page visible before the page has a view or an activity.
        ActivityController<HomeHost> firstScreen = Robolectric.buildActivity(HomeHost.class, new Intent(host, HomeHost.class).putExtra("tab", 0)).setup();
        HomeHost first = firstScreen.get();
        // The view helper reads the setUp host, so this looks in the second host directly.
        waitFor(() -> {
            GridView grid = first.findViewById(R.id.grid_cashing);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() == 4;
        });
        assertEquals(View.VISIBLE, first.findViewById(R.id.layout_content).getVisibility());
        // tearDown only destroys the setUp activity, so this one is destroyed here.
        firstScreen.pause().stop().destroy();
    }

    @Test
    public void aViewMadeAgainShowsTheDenominationsAndRewards() throws Exception {
        // A pager takes the view of a page away and makes it again, keeping the fragment.
        Fragment personal = host.getSupportFragmentManager().getFragments().get(1);
        // The personal page is moved out of view first. detach then attach destroys and rebuilds
        // its view while keeping the same fragment, and commitNow runs each step at once.
        host.viewPager.setCurrentItem(0, false);
        host.getSupportFragmentManager().beginTransaction().detach(personal).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(personal).commitNow();
        host.viewPager.setCurrentItem(1, false);
        waitFor(() -> grid().getAdapter() != null && grid().getAdapter().getCount() == 4);
        assertEquals(3, ((RecyclerView) view(R.id.reward_recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void customerServiceOpensTheChatFromTheCurrentActivity() {
        // A finger's tap at the button's place on the screen (no bar may cover it).
        int[] at = new int[2];
        // Screen coordinates of the button; the tap lands 10 px inside its top-left corner.
        view(R.id.btn_personal_kefu).getLocationOnScreen(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Dispatching through the activity hit-tests the whole window, so the tap fails if
            // another view covers the button. The arguments are down time, event time, action, x,
            // y and meta state.
            host.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 10, at[1] + 10, 0));
        }
        // A click from ACTION_UP is posted, so the looper must run before the chat is started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chat = shadowOf(host).getNextStartedActivity();
        assertEquals(MQConversationActivity.class.getName(), chat.getComponent().getClassName());
    }

    @Test
    public void offlinePageRetriesAndKeepsASelectionTheNewListLacks() throws Exception {
        // Position 3, the 20 yuan denomination, is selected. Its returned intent is not needed.
        withdraw(3);
        assertEquals("提现到微信零钱，需实名和手机号", text(R.id.txt_cashing_info));

        // stop() clears appbox.server. Setting it back to the stopped address makes the page's
        // next request fail instead of finding no server setting.
        String down = backend.url();
        backend.stop();
        System.setProperty("appbox.server", down);
        // Event 0 asks the page to reload.
        EventBus.getDefault().post(new PersonRefreshMessageEvent(0));
        waitFor(() -> view(R.id.layout_net_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.layout_content).getVisibility());

        // Back up with two denominations only and no reward rows (the optional key left out): the
        // retry shows them, the first one selected.
        backend = BackendServer.start();
        // This handler replaces the file answer for any caller and omits the reward list key.
        backend.on("behaviors/extract_cash_denomination", call -> "{\"code\":1,\"data\":{\"notice\":\"\",\"extract_cashs\":["
                + "{\"denomination\":0.5,\"status\":\"1\",\"desc\":\"first\"},{\"denomination\":2,\"status\":\"1\",\"desc\":\"second\"}]}}");
        // Tapping the offline layout retries the load.
        view(R.id.layout_net_empty).performClick();
        waitFor(() -> view(R.id.layout_content).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.layout_net_empty).getVisibility());
        assertEquals(2, grid().getAdapter().getCount());
        assertEquals("first", text(R.id.txt_cashing_info));
        // The earlier selection, index 3, does not exist in the two-item list, so the first
        // denomination is selected and its desc is shown.
        assertTrue(grid().getChildAt(0).isActivated());
    }
}
