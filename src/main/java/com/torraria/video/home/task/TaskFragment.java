/*
 * Shows a task page with two tabs, cg and daily, that share one RecyclerView by swapping its
 * adapter. The task list is fetched with a POST only while the fragment is the visible page. A
 * fetch is triggered on resume, on becoming visible, on an account info update, on a
 * TaskRefreshMessageEvent, or by tapping the no-network view. A response with code 1 refills both
 * lists in place, passes sign-in and level data to the adapters, and notifies both adapters. No
 * connection, a request error or a parse failure shows the no-network layout instead. Listeners
 * and the EventBus subscription are added in onCreateView and removed in onDestroyView.
 */
package com.torraria.video.home.task;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appbox.baseutils.Logger;
import com.appbox.baseutils.NetworkUtils;
import com.appbox.retrofithttp.GsonUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.gyf.immersionbar.ImmersionBar;
import com.lannevel.box.R;
import com.lannevel.box.account.AccountManager;
import com.lannevel.box.base.BaseFragment;
import com.lannevel.box.message.TaskRefreshMessageEvent;
import com.torraria.video.home.task.entity.TaskEntity;
import com.torraria.video.tinyredpacket.RedPacketManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class TaskFragment extends BaseFragment {

    private View rootView;

    private LinearLayout netEmptyLayout;
    private RelativeLayout dailyLayout;
    private RelativeLayout cgLayout;
    private RecyclerView taskRecycler;

    /**
     * Created once in initViews and handed to the adapter, then cleared and refilled in place on
     * each response, so the adapter sees new contents without being rebuilt.
     */
    private List<TaskEntity.CgTaskListBean> cgTaskList;
    private TaskAdapter cgAdapter;

    private List<TaskEntity.DailyTaskListBean> dailyTaskList;
    private DailyTaskAdapter dailyAdapter;

    /**
     * accountStateChange refreshes red packets only while this page is visible. updateAccountInfo
     * reloads tasks (loadTaskList checks visibility itself) and redraws the badges.
     */
    private AccountManager.AccountStateListener accountListener = new AccountManager.AccountStateListener() {
        @Override
        public void accountStateChange() {
            if (getUserVisibleHint()) {
                RedPacketManager.getInstance().refresh();
            }
        }

        @Override
        public void updateAccountInfo() {
            loadTaskList();
            refreshRedPoints();
        }
    };


    // 0 代表cg任务界面  1代表日常任务界面
    private int currentTab;

    private TextView cgRedPoint;
    private TextView dailyRedPoint;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // A pager marks its first page visible before the page has a view; onResume loads it then.
        if (isVisibleToUser && !isPageHidden && getView() != null) {

            updateStatusBar();

            loadTaskList();
        }
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_task, container, false);
        // initViews must run before bindListeners, which uses cgLayout, dailyLayout and
        // dailyAdapter created there.
        initViews();
        bindListeners();
        return rootView;
    }

    private void initViews() {
        netEmptyLayout = rootView.findViewById(R.id.layout_net_empty);
        cgLayout = rootView.findViewById(R.id.layout_cg);
        dailyLayout = rootView.findViewById(R.id.layout_daily);
        cgRedPoint = rootView.findViewById(R.id.cg_red_point_red);
        dailyRedPoint = rootView.findViewById(R.id.daily_red_point_red);
        // Runs before the RecyclerView is looked up, because it only needs the two badge views
        // found just above.
        refreshRedPoints();
        taskRecycler = rootView.findViewById(R.id.recycler_task);
        cgTaskList = new ArrayList<>();
        cgAdapter = new TaskAdapter(getActivity(), cgTaskList);

        dailyTaskList = new ArrayList<>();
        dailyAdapter = new DailyTaskAdapter(getActivity(), dailyTaskList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        taskRecycler.setLayoutManager(layoutManager);
        // The cg list is shown first, matching the cg tab that bindListeners marks selected.
        taskRecycler.setAdapter(cgAdapter);

    }

    private void refreshRedPoints() {
        // Returns when the badge views have not been found yet, i.e. before initViews.
        if (cgRedPoint == null) {
            return;
        }
        // The counts are shared fields on AccountManager. A count above zero is shown as text (3
        // shows "3"), and zero or less hides the badge.
        if (AccountManager.getInstance().cgRedPointCount > 0) {
            cgRedPoint.setText("" + AccountManager.getInstance().cgRedPointCount);
            cgRedPoint.setVisibility(View.VISIBLE);
        } else {
            cgRedPoint.setVisibility(View.GONE);
        }

        if (AccountManager.getInstance().dailyRedPointCount > 0) {
            dailyRedPoint.setText("" + AccountManager.getInstance().dailyRedPointCount);
            dailyRedPoint.setVisibility(View.VISIBLE);
        } else {
            dailyRedPoint.setVisibility(View.GONE);
        }
    }

    private void showCgTasks() {
        //cg任务
        taskRecycler.setAdapter(cgAdapter);

    }

    private void showDailyTasks() {
        //日常任务
        taskRecycler.setAdapter(dailyAdapter);
        Logger.log("TaskFragment","updateDailyAdapter:"+dailyTaskList.size());

    }

    private void showNetEmpty(boolean show) {
        if (show) {
            taskRecycler.setVisibility(View.GONE);
            netEmptyLayout.setVisibility(View.VISIBLE);
            // The listener is set again each time the empty view is shown, and a tap retries the
            // whole load.
            netEmptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadTaskList();
                }
            });
        } else {
            taskRecycler.setVisibility(View.VISIBLE);
            netEmptyLayout.setVisibility(View.GONE);
        }
    }


    private void bindListeners() {
        //cg默认选中
        cgLayout.setSelected(true);
        cgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTab = 0;
                cgLayout.setSelected(true);
                dailyLayout.setSelected(false);
                showCgTasks();
            }
        });

        dailyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTab = 1;
                cgLayout.setSelected(false);
                dailyLayout.setSelected(true);

                showDailyTasks();
            }
        });
        AccountManager.getInstance().addListener(accountListener);
        dailyAdapter.setListener(new DailyTaskAdapter.DailyTaskCallback() {
        });

        // Registered once per view creation and paired with the unregister in onDestroyView, since
        // EventBus rejects registering the same subscriber twice.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AccountManager.getInstance().removeListener(accountListener);

        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so loadTaskList and the views it touches run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TaskRefreshMessageEvent message) {
        loadTaskList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both calls return early unless the user visible hint is set, so a resumed page that is
        // not current does nothing.
        loadTaskList();

        updateStatusBar();
    }

    private void loadTaskList() {


        //只拉取当前显示页面的数据
        if (!getUserVisibleHint()) {
            return;
        }


        // Without a connection no request is sent, and the empty view's tap listener gives the
        // user a way to retry.
        if (!NetworkUtils.isConnected(getActivity())) {
            showNetEmpty(true);
            return;
        }
        RetrofitHttpManager.post("http://api.example/tasks/task_list").execute(new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                handleResponse(data);
            }

            @Override
            public void onError(ApiException e) {
                showNetEmpty(true);
            }

            public void handleResponse(String response) {
                Logger.log("task", "task list=" + response);
                try {
                    JSONObject resultObj = new JSONObject(response);
                    // The empty view is hidden before the code check, so a response whose code is
                    // not 1 hides it but leaves both lists unchanged.
                    showNetEmpty(false);
                    if (resultObj.optInt("code") == 1) {
                        String data = resultObj.optString("data");
                        // Any exception from here on, such as addAll receiving a null list from
                        // the entity, is caught below and shows the empty view.
                        TaskEntity taskEntity = GsonUtils.getGson().fromJson(data, TaskEntity.class);

                        cgTaskList.clear();
                        cgTaskList.addAll(taskEntity.getCg_task_list());

                        dailyTaskList.clear();
                        dailyTaskList.addAll(taskEntity.getDaily_task_list());

                        //签到
                        dailyAdapter.setSignInData(taskEntity.getSign_in_title(),taskEntity.getSign_in_btn(),taskEntity.getSign_in_list());

                        cgAdapter.setGuanfenData(""+taskEntity.getNext_level(),taskEntity.getCg_gf_task_list());



                        // Both adapters are notified whichever tab is showing, so switching tabs
                        // later shows fresh data.
                        cgAdapter.notifyDataSetChanged();
                        dailyAdapter.notifyDataSetChanged();
                        Logger.log("TaskFragment","taskEntity.getDaily_task_list="+taskEntity.getDaily_task_list().size());
                        Logger.log("TaskFragment","taskEntity.getTasks_list="+taskEntity.getCg_task_list().size());
                    }
                } catch (Exception e) {
                    showNetEmpty(true);
                }
            }
        });
    }

    @Override
    public void updateStatusBar() {
        // Status bar styling is applied only by the visible page, so hidden pages do not overwrite
        // it.
        if (!getUserVisibleHint()) {
            return;
        }
        // Both branches set the same bar colour. The else branch also fits system windows and uses
        // dark status bar icons.
        if (Objects.equals("com.suppose.gourmet", "com.draw.guess") || Objects.equals("com.suppose.gourmet", "com.funny.emoji")){
            ImmersionBar.with(this)
                    .statusBarColor(R.color.task_title_bg)
                    .init();
        }else {
            ImmersionBar.with(this)
                    .statusBarColor(R.color.task_title_bg)
                    .fitsSystemWindows(true)
                    .statusBarDarkFont(true)
                    .init();
        }
    }

    @Override
    protected String getPageName() {
        // Fixed name returned for this page.
        return "p_task";
    }


}
