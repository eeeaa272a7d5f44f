/*
 * Shows the group handed in the "redList" argument and posts it on submit. readPicks copies the
 * entries' numbers into the shared numbers list, which the LuckyNumberAdapter draws. It runs when
 * the view is created and again each time the page is shown. submit joins the numbers with commas
 * and posts them, guarded by the submitting flag. On a code of 1 it broadcasts "update_home" and
 * tells the host. Any other code, a reply that is not JSON, or a failed request frees the flag and
 * shows a toast.
 */
package com.torraria.video.home.joy.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appbox.baseutils.Logger;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.R;
import com.lannevel.box.base.BaseFragment;
import com.lannevel.box.misc.ToastUtil;
import com.torraria.video.home.joy.adapter.LuckyNumberAdapter;
import com.torraria.video.home.joy.entry.LotteryGuessChooseEnter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Confirms a chosen group (argument "redList") and submits it as a bet of the running round
 * (lottery/guess_number_submit); once the server takes it the host hears onSubmit(true) and the
 * home reloads. The back button tells the host onBack(true). The host must implement
 * LotteryGuessSubmitListener and LotteryGuessBackListener.
 */
public class LotteryGuessSubmitFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The same list object is given to the adapter; readPicks clears and refills it in place.
     */
    private final List<Integer> numbers = new ArrayList<>();
    private LuckyNumberAdapter adapter;
    /**
     * Set before the request so repeated taps send one post; failure paths and refresh reset it,
     * but after success it stays set until the host calls refresh.
     */
    private boolean submitting;
    private LotteryGuessSubmitListener submitListener;
    private LotteryGuessBackListener backListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Both listeners come from the hosting activity by cast, so a host missing either
        // interface fails here with a ClassCastException.
        submitListener = (LotteryGuessSubmitListener) getActivity();
        backListener = (LotteryGuessBackListener) getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lottery_guess_confirm_fragment, container, false);
        RecyclerView picks = view.findViewById(R.id.rlv_red);
        // PICK_COUNT columns put a full group of five on one row.
        picks.setLayoutManager(new GridLayoutManager(getContext(), LotteryChooseFragment.PICK_COUNT));
        adapter = new LuckyNumberAdapter(getContext(), numbers);
        picks.setAdapter(adapter);
        view.findViewById(R.id.img_back).setOnClickListener(this);
        view.findViewById(R.id.btn_submit).setOnClickListener(this);
        // Must follow the adapter's creation because readPicks calls adapter.setData.
        readPicks();
        return view;
    }

    /** The host hands a new group through the arguments before it shows this page again. */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This callback fires only when the fragment is hidden or shown by a transaction, so the
        // picks are re-read on each show and a group handed in meanwhile appears.
        if (!hidden) {
            readPicks();
        }
    }

    @SuppressWarnings("unchecked")
    private void readPicks() {
        numbers.clear();
        // Missing arguments or a missing key leave the list empty, and the page then shows no
        // numbers.
        List<LotteryGuessChooseEnter> picks = getArguments() == null ? null
                : (List<LotteryGuessChooseEnter>) getArguments().getSerializable("redList");
        if (picks != null) {
            for (LotteryGuessChooseEnter pick : picks) {
                numbers.add(pick.getNumber());
            }
        }
        // Passes the same list object back, which makes the adapter redraw with the refilled
        // numbers.
        adapter.setData(numbers);
    }

    /** Makes the page ready for another submit. */
    public void refresh() {
        submitting = false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            backListener.onBack(true);
        } else if (v.getId() == R.id.btn_submit) {
            submit();
        }
    }

    private void submit() {
        if (submitting) {
            return;
        }
        submitting = true;
        StringBuilder picks = new StringBuilder();
        for (Integer number : numbers) {
            // A comma goes before every number but the first, so picks 3, 8, 15, 22, 31 become
            // "3,8,15,22,31" and an empty list sends "".
            picks.append(picks.length() == 0 ? "" : ",").append(number);
        }
        RetrofitHttpManager.post("http://api.example/lottery/guess_number_submit")
                .params("numbers", picks.toString())
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String data) {
                        Logger.log("GuessSubmit", data);
                        JSONObject answer;
                        try {
                            // A reply that is not JSON goes through onError, so the flag is freed
                            // and the network toast is shown.
                            answer = new JSONObject(data);
                        } catch (Exception e) {
                            onError(new ApiException(-1, e.getMessage()));
                            return;
                        }
                        // Only a code of 1 counts as taken; the local broadcast lets home-page
                        // receivers reload, and the flag stays set.
                        if (answer.optInt("code") == 1) {
                            LocalBroadcastManager.getInstance(BaseApplication.getHostContext()).sendBroadcast(new Intent("update_home"));
                            submitListener.onSubmit(true);
                        } else {
                            // Freed so the user can submit again after reading the server's
                            // message.
                            submitting = false;
                            ToastUtil.show(BaseApplication.getHostContext(), answer.optString("message"), Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        // Freed on any failed request so the button works again.
                        submitting = false;
                        ToastUtil.show(BaseApplication.getHostContext(), "网络异常，请稍后再试", Toast.LENGTH_LONG);
                    }
                });
    }

    @Override
    protected String getPageName() {
        return "p_lottery_guess_submit";
    }

    /** Told true once the group is taken. */
    public interface LotteryGuessSubmitListener {
        void onSubmit(boolean success);
    }

    /** Told true when the user leaves the page. */
    public interface LotteryGuessBackListener {
        void onBack(boolean success);
    }
}
