/*
 * Builds a task list whose first row, at position 0, is always a sign-in header and whose
 * remaining rows are daily tasks. getItemCount adds one to the task count, getItemViewType and
 * onBindViewHolder both key on position 0, and bindTaskItem shifts the index down by one to read
 * the task list. setSignInData stores the header's title, button image and days. bindSignInHeader
 * copies those days into a nested horizontal list owned by each header holder. Button taps go to
 * TaskClickHandler together with the adapter's context.
 */
package com.torraria.video.home.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appbox.baseutils.ImageLoader;
import com.appbox.baseutils.Logger;
import com.lannevel.box.R;
import com.lannevel.box.misc.DensityUtil;
import com.torraria.video.home.task.entity.TaskEntity;

import java.util.ArrayList;
import java.util.List;

public class DailyTaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<TaskEntity.DailyTaskListBean> dailyTasks;
    private DailyTaskCallback listener = null;
    private List<TaskEntity.SignInListBean> signInList;
    private String title, buttonImage;

    /**
     * Only stores the values; the header shows them the next time row 0 is bound. A caller that
     * sets them after the first layout needs a notify call for row 0, and until then a null
     * signInList leaves the header as inflated.
     */
    public void setSignInData(String title, String buttonImage, List<TaskEntity.SignInListBean> signInList) {
        this.signInList = signInList;
        this.buttonImage = buttonImage;
        this.title = title;
    }

    /**
     * Either argument may be null: a null context is taken from the parent in onCreateViewHolder,
     * and a null task list leaves only the header row.
     */
    public DailyTaskAdapter(Context context, List<TaskEntity.DailyTaskListBean> dailyTaskEntityList) {
        this.context = context;
        this.dailyTasks = dailyTaskEntityList;
    }

    public void setListener(DailyTaskCallback callback) {
        this.listener = callback;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The context is filled in before inflating because the holder constructors below read
        // this field, and SignInHolder uses it for its LinearLayoutManager and SignInAdapter.
        if (context == null) {
            context = parent.getContext();
        }
        if (viewType == 0) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.daily_sign_item, parent, false);
            return new SignInHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.task_item_type_1, parent, false);
            return new TaskItemHolder(itemView);
        }


    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding is logged and swallowed, so a failing row is left partly
        // bound instead of crashing the list.
        try {
            if (position == 0) {
                bindSignInHeader(holder);
            } else {
                bindTaskItem(holder, position);
            }
        } catch (Exception e) {
            Logger.log("DailyTaskAdapter", "DailyTaskAdapter error=" + e.getMessage());
        }

    }

    private void bindSignInHeader(RecyclerView.ViewHolder holder) {
        if (signInList == null) {
            return;
        }
        SignInHolder signInHolder = (SignInHolder) holder;
        signInHolder.title.setText(title);
        // The buttonImage string is the image source loaded into the reward button, not text.
        ImageLoader.load(signInHolder.rewardButton, buttonImage);
        // The holder owns the list its SignInAdapter was built on, so the days are copied into
        // that list in place rather than swapping the reference, and then the nested adapter is
        // told to redraw.
        signInHolder.signInList.clear();
        signInHolder.signInList.addAll(signInList);
        signInHolder.signInAdapter.notifyDataSetChanged();
        // A new listener is set on every bind and replaces the earlier one; it reads the adapter's
        // signInList field at click time, not at bind time.
        signInHolder.rewardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskClickHandler.handleSignInClick(context, signInList);
            }
        });
    }


    private void bindTaskItem(RecyclerView.ViewHolder holder, int position) {
        if (dailyTasks == null) {
            return;
        }
        TaskItemHolder taskHolder = (TaskItemHolder) holder;
        // Position 0 is the sign-in header, so tasks start at index 0 from position 1
        TaskEntity.DailyTaskListBean task = dailyTasks.get(position - 1);
        taskHolder.taskTitle.setText(task.getDesc());
        // The reward gets an x prefix, so 20 is shown as x20.
        taskHolder.rewardText.setText("x" + task.getReward());
        // The task icon is loaded into the button view itself, with not_complete passed as the
        // placeholder.
        ImageLoader.loadWithPlaceholder(taskHolder.taskButton, task.getIcon(), R.drawable.not_complete);

        // Layout adjustments that only apply when both package names match
        if ("com.suppose.gourmet".equals("com.funny.emoji")) {
            if (task.getStatus() == 1) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        DensityUtil.dp2px(context, 80.0F), DensityUtil.dp2px(context, 35.0F));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.layout_task_item_top);
                layoutParams.topMargin = DensityUtil.dp2px(context, 6.0F);
                taskHolder.taskButton.setLayoutParams(layoutParams);
            } else {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        DensityUtil.dp2px(context, 61.0F), DensityUtil.dp2px(context, 20.0F));
                taskHolder.taskButton.setLayoutParams(layoutParams);
                if (task.getStatus() == -1) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

                } else {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.layout_task_item_top);
                    layoutParams.topMargin = DensityUtil.dp2px(context, 6.0F);
                }
            }
            if (task.getStatus() == -1) {
                taskHolder.progressBar.setVisibility(View.GONE);
                taskHolder.progressText.setVisibility(View.GONE);
                taskHolder.progressTotal.setVisibility(View.GONE);
            } else {
                taskHolder.progressBar.setVisibility(View.VISIBLE);
                taskHolder.progressText.setVisibility(View.VISIBLE);
                taskHolder.progressTotal.setVisibility(View.VISIBLE);
            }
        }
        // Appending "" turns the count into a string, which avoids the int overload of setText
        // that would treat the number as a resource id.
        taskHolder.progressText.setText(task.getFishing_num() + "");
        taskHolder.progressTotal.setText("/" + task.getTotal_num());
        // The max is the task's total count, so progress is measured in task units rather than as
        // a percentage.
        taskHolder.progressBar.setMax(task.getTotal_num());

        // A task at or over its total gets the green bar and any other task the yellow one; 3 of 3
        // is green and 2 of 3 is yellow.
        int drawable = task.getFishing_num() >= task.getTotal_num() ? R.drawable.progress_gree : R.drawable.progress_yellow;
        taskHolder.progressBar.setProgressDrawable(context.getResources().getDrawable(drawable));
        // Progress is capped at the total, so 5 of 3 fills the bar at 3 instead of going past the
        // max.
        taskHolder.progressBar.setProgress(
                task.getFishing_num() >= task.getTotal_num() ? task.getTotal_num() : task.getFishing_num());
        taskHolder.coinIcon.setBackgroundResource(R.drawable.coin_icon);
        // The listener is replaced on every bind and captures this row's task, so a recycled
        // holder clicks through to the task it was last bound to.
        taskHolder.taskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskClickHandler.handleDailyTaskClick(context, task);
            }
        });
    }


    @Override
    public int getItemCount() {
        // There is always at least one row, the header, even when there are no tasks.
        return dailyTasks != null ? dailyTasks.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 inflates daily_sign_item with a SignInHolder and any other position inflates
        // task_item_type_1 with a TaskItemHolder, matching the position test in onBindViewHolder.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }


    /**
     * Header holder with its own horizontal RecyclerView; as an inner class it reads the outer
     * adapter's context, which onCreateViewHolder has already set.
     */
    public final class SignInHolder extends RecyclerView.ViewHolder {
        public ImageView rewardButton, coinIcon;
        public TextView title;
        public RecyclerView signInRecycler;

        /**
         * Backing list for signInAdapter; it is created empty here and refilled by
         * bindSignInHeader on each bind.
         */
        public List<TaskEntity.SignInListBean> signInList;
        public SignInAdapter signInAdapter;

        public SignInHolder(@NonNull View itemView) {
            super(itemView);
            rewardButton = itemView.findViewById(R.id.iv_get_reward);
            title = itemView.findViewById(R.id.tv_sign_title);
            signInRecycler = itemView.findViewById(R.id.sign_recycler);
            coinIcon = itemView.findViewById(R.id.iv_coin_icon);
            signInList = new ArrayList<>();

            LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);

            signInRecycler.setLayoutManager(manager);
            signInAdapter = new SignInAdapter(context, signInList);
            signInRecycler.setAdapter(signInAdapter);

        }
    }


    /**
     * Task row holder; its views are found once here, and bindTaskItem sets their text, progress,
     * icons and click listener.
     */
    public final class TaskItemHolder extends RecyclerView.ViewHolder {

        public ImageView taskButton, coinIcon;
        public TextView progressText, progressTotal, taskTitle, rewardText;
        public ProgressBar progressBar;


        public TaskItemHolder(@NonNull View itemView) {
            super(itemView);
            taskButton = itemView.findViewById(R.id.ib_task_btn);
            progressText = itemView.findViewById(R.id.tv_progress);
            progressTotal = itemView.findViewById(R.id.tv_progress_all);
            taskTitle = itemView.findViewById(R.id.tv_task_title);
            rewardText = itemView.findViewById(R.id.tv_reward_num);
            coinIcon = itemView.findViewById(R.id.iv_coin_icon);
            progressBar = itemView.findViewById(R.id.task_progress);
        }
    }


    public static interface DailyTaskCallback {
    }


}
