/*
 * Binds the reward entities of the personal page into reward_item rows. Each row takes its title,
 * description and button text from withdraw_type and that type's fields. Its click listener passes
 * the entity and a five-minute draw window to TaskClickHandler. The constructor keeps the caller's
 * list by reference and reads it at each bind and count, so changes to it show only after the
 * owner notifies the adapter.
 */
package com.torraria.video.home.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannevel.box.R;
import com.torraria.video.home.me.entity.RewardInfoEntity;
import com.torraria.video.home.task.TaskClickHandler;

import java.util.List;

/**
 * The reward rows of the personal page: a lucky draw of a level (withdraw_type 1), a cash
 * withdrawal (2) or one unlocked by answered questions (3, with its progress). A tap hands the
 * row to TaskClickHandler.onPersonTaskClick.
 */
public class RewardAdapter extends RecyclerView.Adapter<RewardAdapter.RewardHolder> {

    /** How long a lucky draw opened from this page stays open to be drawn. */
    private static final long LOTTERY_TIME = 5 * 60 * 1000L;

    private final List<RewardInfoEntity> rewards;
    private final Context context;

    public RewardAdapter(List<RewardInfoEntity> rewards, Context context) {
        this.rewards = rewards;
        this.context = context;
    }

    @NonNull
    @Override
    public RewardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false because RecyclerView adds it to the list
        // itself; the parent still supplies the layout params.
        return new RewardHolder(LayoutInflater.from(context).inflate(R.layout.reward_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RewardHolder holder, int position) {
        final RewardInfoEntity reward = rewards.get(position);
        // Only withdraw_type 1 is a draw row. Every other value takes the withdrawal branch with
        // cash_num in the title: 2, 3, or one not listed.
        if (reward.getWithdraw_type() == 1) {
            holder.title.setText(R.string.reward_lucky_draw);
            holder.desc.setText(context.getString(R.string.reward_lucky_draw_level, reward.getLevel()));
            holder.button.setText(R.string.reward_go_draw);
        } else {
            holder.title.setText(context.getString(R.string.reward_withdraw, reward.getCash_num()));
            // Type 3 passes the count reached before the target, so secend_progress 2 and progress
            // 5 go into reward_progress in that order. Any other type shows the server's
            // withdraw_tips instead.
            holder.desc.setText(reward.getWithdraw_type() == 3
                    ? context.getString(R.string.reward_progress, reward.getSecend_progress(), reward.getProgress())
                    : reward.getWithdraw_tips());
            holder.button.setText(R.string.reward_go_withdraw);
        }
        // A new listener is set at each bind because holders are reused. It captures this
        // position's entity, so a recycled row never opens the reward it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskClickHandler.onPersonTaskClick(context, reward, LOTTERY_TIME);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView never asks for a bind and rewards.get is
        // never reached.
        return rewards == null ? 0 : rewards.size();
    }

    /**
     * Looks up the three views once per inflated row, so a bind only sets text.
     */
    static class RewardHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView desc;
        final TextView button;

        RewardHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_reward_title);
            desc = itemView.findViewById(R.id.tv_reward_desc);
            button = itemView.findViewById(R.id.tv_reward_btn);
        }
    }
}
