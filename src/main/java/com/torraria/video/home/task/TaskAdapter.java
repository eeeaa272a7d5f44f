/*
 * Builds a RecyclerView task list with one row per CgTaskListBean, its layout chosen by the task's
 * type string, plus one trailing row that shows the next level. getItemViewType maps type to view
 * type, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills it
 * from the task. Progress rows show now_level out of need_level. They hand a click to
 * TaskClickHandler only once that level is reached, and otherwise toast how many questions remain.
 * Answer rows open a login dialog for signed-out or guest users and a question dialog otherwise,
 * at most once per second.
 */
package com.torraria.video.home.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appbox.baseutils.ImageLoader;
import com.appbox.baseutils.Logger;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.R;
import com.lannevel.box.account.AccountManager;
import com.lannevel.box.dialog.DialogHelper;
import com.lannevel.box.misc.DensityUtil;
import com.lannevel.box.misc.SpanUtils;
import com.lannevel.box.misc.ToastUtil;
import com.torraria.video.home.task.entity.TaskEntity;

import java.util.List;

public class TaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * One row per task, and the adapter adds one more row after the last task, so position ==
     * tasks.size() is the next-level row.
     */
    private List<TaskEntity.CgTaskListBean> tasks;
    private List<TaskEntity.CgGfTaskListBean> guanfenTasks;
    private Context context;
    /**
     * Argument for the next_level_desc format string in the trailing row; until setGuanfenData is
     * called it is null, and that row then shows the text null.
     */
    private String nextLevel;
    /**
     * 上次点击时间
     */
    private long lastClickTime = 0;

    public TaskAdapter(Context context, List<TaskEntity.CgTaskListBean> tasks) {
        this.context = context;
        this.tasks = tasks;
    }

    /**
     * Only nextLevel is read by the bind code here, and it reaches the screen the next time the
     * trailing row is bound.
     */
    public void setGuanfenData(String nextLevel, List<TaskEntity.CgGfTaskListBean> guanfenTasks) {
        this.guanfenTasks = guanfenTasks;
        this.nextLevel = nextLevel;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Falls back to the parent's context, so a null context from the constructor still works
        // for inflation and for the resource lookups in the bind methods.
        if (context == null) {
            context = parent.getContext();
        }

        View view = LayoutInflater.from(context).inflate(R.layout.task_item_type_1, parent, false);
        // Each case pairs a layout with the holder class its bind method casts to; a mismatch here
        // would throw a ClassCastException in onBindViewHolder.
        switch (viewType) {
            case 0:
                View extractView = LayoutInflater.from(context).inflate(R.layout.task_item_type_extract, parent, false);
                return new ExtractViewHolder(extractView);
            case 1:
                View guanfenView = LayoutInflater.from(context).inflate(R.layout.task_item_type_guanfen, parent, false);
                return new GuanfenViewHolder(guanfenView);
            case 2:
                View winView = LayoutInflater.from(context).inflate(R.layout.task_item_type_1, parent, false);
                return new TaskViewHolder(winView);
            case 3:
                View nextLevelView = LayoutInflater.from(context).inflate(R.layout.next_level_layout, parent, false);
                return new NextLevelViewHolder(nextLevelView);
            case 4:
                View answerView = LayoutInflater.from(context).inflate(R.layout.task_item_type_answer, parent, false);
                return new AnswerViewHolder(answerView);
            default:
                return new TaskViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // With null tasks, the single row counted by getItemCount keeps its freshly inflated view
        // type 0 layout, unfilled.
        if (tasks == null) {
            return;
        }


        // View type 2 and any value not listed fall through to bindWinHolder.
        if (getItemViewType(position) == 0) {
            bindExtractHolder(holder, position);
        } else if (getItemViewType(position) == 1) {
            bindGuanfenHolder(holder, position);
        } else if (getItemViewType(position) == 3) {
            bindNextLevelHolder(holder);
        } else if (getItemViewType(position) == 4) {
            bindAnswerHolder(holder, position);
        } else {
            bindWinHolder(holder, position);
        }
    }

    /**
     * Uses the same progress display and click gate as the win rows, plus a subDesc line with the
     * task's desc.
     */
    private void bindGuanfenHolder(RecyclerView.ViewHolder holder, int position) {
        GuanfenViewHolder gfHolder = (GuanfenViewHolder) holder;
        TaskEntity.CgTaskListBean task = tasks.get(position);
        gfHolder.title.setText(task.getTitle());
        gfHolder.rewardNum.setText("x" + task.getReward());
        ImageLoader.load(gfHolder.taskButton, task.getIcon(), R.drawable.not_complete);
        if ("com.suppose.gourmet".equals("com.funny.emoji")) {

            if (task.getStatus() == 1) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dp2px(this.context, 80.0F),
                        DensityUtil.dp2px(this.context, 35.0F));

                gfHolder.taskButton.setLayoutParams(layoutParams);

            } else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dp2px(this.context, 61.0F),
                        DensityUtil.dp2px(this.context, 20.0F));
                gfHolder.taskButton.setLayoutParams(layoutParams);
            }
        }
        // The counts are shown unclamped, for example 7 and /5, while the bar below is capped at
        // need_level and shows 5 of 5.
        gfHolder.progress.setText("" + task.getNow_level());
        gfHolder.progressAll.setText("/" + task.getNeed_level());
        gfHolder.progressBar.setMax(task.getNeed_level());
        // Green once now_level reaches need_level, as in the win rows.
        int progressDrawable = task.getNow_level() >= task.getNeed_level() ? R.drawable.progress_gree :
                R.drawable.progress_yellow;
        gfHolder.progressBar.setProgressDrawable(context.getResources().getDrawable(progressDrawable));
        gfHolder.progressBar.setProgress(
                task.getNow_level() > task.getNeed_level() ? task.getNeed_level() : task.getNow_level());
        gfHolder.subDesc.setText(task.getDesc());
        gfHolder.taskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the level is not reached, the toast gives the difference: need 5 and now 3
                // puts 2 in the message. Otherwise the whole task goes to TaskClickHandler.
                if (task.getNow_level() < task.getNeed_level()) {
                    String desc = "还差" + (task.getNeed_level() - task.getNow_level()) + "道题即可瓜分";
                    ToastUtil.show(BaseApplication.getContext(), desc, Toast.LENGTH_SHORT);
                } else {
                    TaskClickHandler.handleCgTaskClick(context, task);
                }
            }
        });
    }

    /**
     * Extract rows color the title #FF4F19 through SpanUtils and keep the layout's own progress
     * drawable; the bar is capped at need_level as in the other rows.
     */
    private void bindExtractHolder(RecyclerView.ViewHolder holder, int position) {
        ExtractViewHolder exHolder = (ExtractViewHolder) holder;
        TaskEntity.CgTaskListBean task = tasks.get(position);
        exHolder.title.setText(SpanUtils.colorText(task.getTitle(), "#FF4F19"));
        exHolder.extractTips.setText(task.getDesc());
        exHolder.progressBar.setMax(task.getNeed_level());
        exHolder.progressBar.setProgress(task.getNow_level() > task.getNeed_level() ?
                task.getNeed_level() : task.getNow_level());
        exHolder.taskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gate as the other progress rows, with the toast worded for withdrawal.
                if (task.getNow_level() < task.getNeed_level()) {
                    String desc = "还差" + (task.getNeed_level() - task.getNow_level()) + "道题即可提现";
                    ToastUtil.show(BaseApplication.getContext(), desc, Toast.LENGTH_SHORT);
                } else {
                    TaskClickHandler.handleCgTaskClick(context, task);
                }
            }
        });
    }

    private void bindNextLevelHolder(RecyclerView.ViewHolder holder) {
        NextLevelViewHolder nextHolder = (NextLevelViewHolder) holder;
        Logger.log("PassTaskAdapter", "nextLevel=" + nextLevel);
        // next_level_desc is used as a format string with nextLevel as its single argument;
        // nextLevel + "" turns null into the text null.
        String levelDesc = String.format(context.getResources().getString(R.string.next_level_desc), nextLevel + "");
        nextHolder.nextLevelDesc.setText(levelDesc);
    }

    /**
     * Sets every view on each bind, because a recycled holder may still show the values of another
     * win row.
     */
    private void bindWinHolder(RecyclerView.ViewHolder holder, int position) {
        TaskViewHolder tHolder = (TaskViewHolder) holder;
        TaskEntity.CgTaskListBean task = tasks.get(position);
        tHolder.title.setText(task.getTitle());
        tHolder.rewardNum.setText("x" + task.getReward());
        ImageLoader.load(tHolder.taskButton, task.getIcon(), R.drawable.not_complete);


        if ("com.suppose.gourmet".equals("com.funny.emoji")) {
            //界面布局处理
            if (task.getStatus() == 1) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dp2px(this.context, 80.0F),
                        DensityUtil.dp2px(this.context, 35.0F));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.layout_task_item_top);
                layoutParams.topMargin = (DensityUtil.dp2px(this.context, 6.0F));
                tHolder.taskButton.setLayoutParams(layoutParams);

            } else {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dp2px(this.context, 61.0F),
                        DensityUtil.dp2px(this.context, 20.0F));

                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.layout_task_item_top);
                layoutParams.topMargin = (DensityUtil.dp2px(this.context, 6.0F));
                tHolder.taskButton.setLayoutParams(layoutParams);


            }
        }

        tHolder.progress.setText("" + task.getNow_level());
        tHolder.progressAll.setText("/" + task.getNeed_level());
        tHolder.progressBar.setMax(task.getNeed_level());
        // Green when the target is met and yellow otherwise. Setting it on every bind keeps a
        // reused holder from showing the previous task's color.
        int progressDrawable = task.getNow_level() >= task.getNeed_level() ? R.drawable.progress_gree : R.drawable.progress_yellow;
        tHolder.progressBar.setProgressDrawable(context.getResources().getDrawable(progressDrawable));
        tHolder.progressBar.setProgress(task.getNow_level() >= task.getNeed_level() ?
                task.getNeed_level() : task.getNow_level());
        tHolder.taskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (task.getNow_level() < task.getNeed_level()) {
                    String desc = "还差" + (task.getNeed_level() - task.getNow_level()) + "道题即可领取奖励";
                    ToastUtil.show(BaseApplication.getContext(), desc, Toast.LENGTH_SHORT);
                } else {
                    TaskClickHandler.handleCgTaskClick(context, task);
                }
            }
        });
        // Visibility is set in both branches, so a reused holder never keeps the previous task's
        // icon state.
        if (task.getExtract() == 1) {
            tHolder.changeIcon.setVisibility(View.VISIBLE);
        } else {
            tHolder.changeIcon.setVisibility(View.GONE);
        }
        tHolder.coinIcon.setBackgroundResource(R.drawable.task_red_icon);
    }

    /**
     * answers is read at bind time and captured by the click listener, so the dialog gets the list
     * the task held when this row was bound.
     */
    private void bindAnswerHolder(RecyclerView.ViewHolder holder, int position) {
        AnswerViewHolder answerHolder = (AnswerViewHolder) holder;
        TaskEntity.CgTaskListBean task = tasks.get(position);
        List<TaskEntity.AnswerListBean> answers = task.getAnswer_list();
        answerHolder.title.setText(task.getTitle());
        answerHolder.answerNum.setText("x" + task.getReward() + "元");

        answerHolder.answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed-out and guest users get the dialog from createWxLoginDialog and never
                // reach the question dialog.
                if (AccountManager.getInstance().isLoggedIn() == false || AccountManager.getInstance().isGuest()) {
                    // lastClickTime is shared by every answer row and both dialogs, so for 1000 ms
                    // after an accepted tap all taps are ignored. A tap at 0 ms opens a dialog,
                    // one at 600 ms does nothing, and one at 1000 ms opens it again.
                    if (System.currentTimeMillis() - lastClickTime >= 1000L) {
                        lastClickTime = System.currentTimeMillis();
                        DialogHelper.createWxLoginDialog(context);
                    }
                    return;
                }
                // A null or empty answer list does nothing and leaves lastClickTime unchanged.
                if (answers != null && answers.size() > 0 && System.currentTimeMillis() - lastClickTime >= 1000L) {
                    lastClickTime = System.currentTimeMillis();
                    DialogHelper.showTaskQuestionDialog(context, answers);
                }
            }
        });

        answerHolder.answerIcon.setBackgroundResource(R.drawable.task_red_icon);

    }


    @Override
    public int getItemCount() {
        // Always one row more than tasks, for the trailing next-level row; with null tasks that
        // row is the only one.
        return tasks == null ? 1 : tasks.size() + 1;
    }

    /**
     * Maps type strings to view types: go_extract 0, guafen 1, win 2, answer 4. Unknown types
     * render as extract rows (0), and the position after the last task is the next-level row (3).
     */
    @Override
    public int getItemViewType(int position) {
        if (tasks == null) {
            return 0;
        }
        // Checked before tasks.get, which would throw for this index one past the last task.
        if (position == tasks.size()) {
            return 3;
        }
        if ("go_extract".equals(tasks.get(position).getType())) {
            return 0;
        } else if ("guafen".equals(tasks.get(position).getType())) {
            return 1;
        } else if ("win".equals(tasks.get(position).getType())) {
            return 2;
        } else if ("answer".equals(tasks.get(position).getType())) {
            return 4;
        }
        return 0;
    }

    /**
     * Views are looked up once per inflated row and reused by every later bind of this holder.
     */
    public final class ExtractViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView taskButton;
        public TextView extractTips;
        public ProgressBar progressBar;

        public ExtractViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_task_title);
            taskButton = itemView.findViewById(R.id.ib_task_btn);
            extractTips = itemView.findViewById(R.id.tv_extract_tips);
            progressBar = itemView.findViewById(R.id.task_progress);
        }
    }

    public final class TaskViewHolder extends RecyclerView.ViewHolder {
        public ImageView taskButton;
        public TextView progress;
        public TextView progressAll;
        public TextView title;
        public ImageView changeIcon;
        public TextView rewardNum;
        public ImageView coinIcon;
        public ProgressBar progressBar;

        public TaskViewHolder(@NonNull View itemView) {
            super(itemView);
            taskButton = itemView.findViewById(R.id.ib_task_btn);
            progress = itemView.findViewById(R.id.tv_progress);
            progressAll = itemView.findViewById(R.id.tv_progress_all);
            title = itemView.findViewById(R.id.tv_task_title);
            changeIcon = itemView.findViewById(R.id.iv_tixian_change);
            rewardNum = itemView.findViewById(R.id.tv_reward_num);
            coinIcon = itemView.findViewById(R.id.iv_coin_icon);
            progressBar = itemView.findViewById(R.id.task_progress);
        }
    }

    public final class GuanfenViewHolder extends RecyclerView.ViewHolder {
        public ImageView taskButton;
        public TextView progress;
        public TextView progressAll;
        public TextView title;
        public TextView rewardNum;
        public ImageView coinIcon;
        public ProgressBar progressBar;
        public TextView subDesc;

        public GuanfenViewHolder(@NonNull View itemView) {
            super(itemView);
            taskButton = itemView.findViewById(R.id.ib_task_btn);
            progress = itemView.findViewById(R.id.tv_progress);
            progressAll = itemView.findViewById(R.id.tv_progress_all);
            title = itemView.findViewById(R.id.tv_task_title);
            rewardNum = itemView.findViewById(R.id.tv_reward_num);
            coinIcon = itemView.findViewById(R.id.iv_coin_icon);
            progressBar = itemView.findViewById(R.id.task_progress);
            subDesc = itemView.findViewById(R.id.tv_guanfen_sdesc);
        }
    }

    public final class NextLevelViewHolder extends RecyclerView.ViewHolder {
        public TextView nextLevelDesc;

        public NextLevelViewHolder(@NonNull View itemView) {
            super(itemView);
            nextLevelDesc = itemView.findViewById(R.id.tv_next_level_desc);
        }
    }

    public final class AnswerViewHolder extends RecyclerView.ViewHolder {
        public ImageView answerButton;
        public TextView title;
        public TextView answerNum;
        public ImageView answerIcon;

        public AnswerViewHolder(@NonNull View itemView) {
            super(itemView);
            answerButton = itemView.findViewById(R.id.iv_answer_btn);
            title = itemView.findViewById(R.id.tv_answer_title);
            answerNum = itemView.findViewById(R.id.tv_answer_num);
            answerIcon = itemView.findViewById(R.id.iv_answer_icon);
        }
    }

}
