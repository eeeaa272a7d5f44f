/*
 * Runs a three-step lottery flow inside one container: choosing numbers, submitting the guess, and
 * the draw screen. The launch status picks the first screen. Fragment callbacks then move the user
 * between steps by calling addFragment. Each step is kept under its class name as the tag, so
 * coming back to a step reuses the same instance: it is refreshed and shown, while every other
 * fragment is hidden. Fragment transactions are posted to a main-thread handler, and onDestroy
 * clears that handler.
 */
package com.torraria.video.home.joy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.appbox.baseutils.Logger;
import com.lannevel.box.R;
import com.lannevel.box.base.AppBoxBaseActivity;
import com.lannevel.box.base.BaseFragment;
import com.torraria.video.home.joy.fragment.LotteryChooseFragment;
import com.torraria.video.home.joy.fragment.LotteryDrawFragment;
import com.torraria.video.home.joy.fragment.LotteryGuessSubmitFragment;
import com.torraria.video.home.joy.entry.LotteryGuessChooseEnter;

import java.io.Serializable;
import java.util.List;

public class LotteryGuessActivity extends AppBoxBaseActivity implements LotteryGuessSubmitFragment.LotteryGuessSubmitListener, LotteryGuessSubmitFragment.LotteryGuessBackListener, LotteryChooseFragment.LotteryChooseListener
        , LotteryChooseFragment.LotteryGuessChooseListener, LotteryDrawFragment.FinishListener, LotteryDrawFragment.ChooseNumListener, LotteryDrawFragment.BackListener {
    private String logTag = "LotteryGuessActivity";


    /**
     * Launch point: the status travels as the "lucky_guess_status" extra, and onCreate reads it
     * back with a default of 0.
     */
    public static void startLotteryGuessActivity(Context context, int luckyGuessStatus) {
        Intent intent = new Intent(context, LotteryGuessActivity.class);
        intent.putExtra("lucky_guess_status", luckyGuessStatus);
        context.startActivity(intent);
    }

    private int luckyGuessStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery_guess);
        // A status of 0 (or a missing extra) starts at the choose screen; any other value opens
        // the draw screen directly.
        luckyGuessStatus = getIntent().getIntExtra("lucky_guess_status",0);
        if (luckyGuessStatus == 0){
            addFragment(getSupportFragmentManager(), LotteryChooseFragment.class, R.id.fragment_container, new Bundle());
        }else {
            addFragment(getSupportFragmentManager(), LotteryDrawFragment.class, R.id.fragment_container, new Bundle());
        }
    }

    /**
     * Bound to the main looper so every fragment transaction runs on the UI thread, after the
     * callback that asked for it has returned.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Adds or re-shows one step and hides all others in a single transaction; the work is deferred
     * through the handler, so nothing changes until the posted runnable runs.
     */
    public void addFragment(FragmentManager fragmentManager, Class<? extends BaseFragment> fragmentClass, int container, Bundle bundle) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The class name doubles as the fragment tag, which keeps at most one instance per
                // step class.
                String tag = fragmentClass.getName();
                Logger.log("bobge", "addFragment:" + tag);
                Fragment fragment = fragmentManager.findFragmentByTag(tag);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (fragment == null) {
                    try {
                        Logger.log("bobge", "addFragment");
                        // Needs a public no-argument constructor; if creation throws, the fragment
                        // stays null and the null check below skips the commit entirely.
                        fragment = fragmentClass.newInstance();
                        transaction.add(container, fragment, tag);
                    } catch (Exception e) {
                        Logger.log(logTag, e.getMessage());

                    }
                } else if (fragment.isAdded()) {

                    if (fragment.isHidden()) {
                        Logger.log("bobge", "showFragment");
                        if (fragment instanceof LotteryDrawFragment){
                            LotteryDrawFragment lotteryDrawFragment = (LotteryDrawFragment)fragment;
                            // A draw step whose reward was already acknowledged is shown again as
                            // it was, without a reload.
                            if (!lotteryDrawFragment.rewardAcknowledged){
                                lotteryDrawFragment.refresh();
                            }
                        }
                        if (fragment instanceof LotteryChooseFragment){
                            LotteryChooseFragment lotteryChooseFragment = (LotteryChooseFragment)fragment;
                            lotteryChooseFragment.refresh();
                        }
                        if (fragment instanceof LotteryGuessSubmitFragment){
                            LotteryGuessSubmitFragment submitFragment = (LotteryGuessSubmitFragment) fragment;
                            submitFragment.refresh();
                        }
                        transaction.show(fragment);
                    }
                } else {
                    Logger.log("bobge", "addFragment2");
                    // Found by tag but not attached, so it is added again under the same tag.
                    transaction.add(container, fragment, tag);
                }
                if (fragment != null) {

                    // Every call marks the target's arguments with isStart=true, whether the
                    // fragment is new or reused.
                    bundle.putBoolean("isStart", true);
                    fragment.setArguments(bundle);

                    hideOtherFragments(fragmentManager, transaction, fragment);
                    // State-loss-tolerant commit, because the posted runnable may run after the
                    // activity has saved its state.
                    transaction.commitAllowingStateLoss();
                }
            }
        });

    }

    /**
     * 隐藏原有的Fragment
     */
    private void hideOtherFragments(FragmentManager fragmentManager, FragmentTransaction transaction, Fragment fragment) {
        Logger.log("bobge", "hideBeforeFragment");


        // Walks every fragment currently known to the manager, so only the target stays visible in
        // the container.
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment other : fragments) {
            if (other != fragment) {
                if (!other.isHidden()) {
                    transaction.hide(other);
                }
            }
        }
    }

    @Override
    public void onNext(boolean fullGroup, List<LotteryGuessChooseEnter> list) {
        if (list == null) {
            return;
        }
        // Moves on only when the choose step reports a full group with exactly PICK_COUNT entries;
        // any other size leaves the user on the choose screen.
        if (fullGroup && list.size() == LotteryChooseFragment.PICK_COUNT) {
            Bundle bundle = new Bundle();
            // Passed as a serialized "redList" argument, so the list's runtime type must be
            // serializable.
            bundle.putSerializable("redList", (Serializable) list);
            addFragment(getSupportFragmentManager(), LotteryGuessSubmitFragment.class, R.id.fragment_container,
                    bundle);
        }
    }

    @Override
    public void onSubmit(boolean success) {
        if (success){
            // A successful submit leads straight to the draw screen; a failed one keeps the submit
            // screen in place.
            addFragment(getSupportFragmentManager(), LotteryDrawFragment.class, R.id.fragment_container,
                    new Bundle());
        }
    }

    @Override
    public void onChooseNum(boolean success) {
        if (success){
            Log.d("chenpu", "onChooseNum: ");
            // Returns from the draw screen to number choosing; the choose fragment is refreshed if
            // it already exists.
            addFragment(getSupportFragmentManager(), LotteryChooseFragment.class, R.id.fragment_container, new Bundle());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops runnables that addFragment queued but that have not run yet, so no transaction
        // fires after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBack(boolean success) {
        if (success){
            addFragment(getSupportFragmentManager(), LotteryDrawFragment.class, R.id.fragment_container, new Bundle());
        }
    }

    @Override
    protected String getPageName() {
        return "p_lottery_scratch_draw";
    }
}
