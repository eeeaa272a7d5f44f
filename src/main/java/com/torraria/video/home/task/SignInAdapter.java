/*
 * Shows each sign-in slot as one row: its icon, time label, connector lines, reward text, and
 * colours and coin animation that depend on the slot's status. Each row also gets a click handler.
 * The handler drops repeated taps and logs a click event. A guest or signed-out user gets the
 * login dialog. Otherwise a claimable slot (status 1) is sent to TaskClickHandler.signIn, and a
 * slot in any other known status gets a toast. The adapter keeps the caller's list object itself
 * rather than a copy, and a null list simply yields no rows.
 */
package com.torraria.video.home.task;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.appbox.baseutils.ImageLoader;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.R;
import com.lannevel.box.account.AccountManager;
import com.lannevel.box.stats.EventTracker;
import com.lannevel.box.dialog.DialogHelper;
import com.lannevel.box.misc.RepeatGuard;
import com.lannevel.box.misc.ToastUtil;
import com.torraria.video.customview.StrokeTextView;
import com.torraria.video.home.task.entity.TaskEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class SignInAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared with the caller by reference, so edits the caller makes show up after the caller
     * calls a notify method. It may be null, and getItemCount and onBindViewHolder both treat null
     * as empty.
     */
    private List< TaskEntity.SignInListBean> signInList;
    private Context context;

    public SignInAdapter(Context context,List<TaskEntity.SignInListBean> signInData) {
        this.signInList=signInData;
        this.context=context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // while leaving the adding of the view to RecyclerView.
        View v= LayoutInflater.from(context).inflate(R.layout.sign_item_layout1,parent,false);
        return new SignInViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if(signInList==null){
            return;
        }

        final TaskEntity.SignInListBean item=signInList.get(position);
        if(item==null){
            return;
        }
        // The cast holds because onCreateViewHolder only ever creates SignInViewHolder, whatever
        // the view type.
        final SignInViewHolder viewHolder=(SignInViewHolder) holder;
        ImageLoader.load(viewHolder.iconView, item.getIcon());
        viewHolder.timeText.setText(item.getTime());
        // The last slot has no right neighbour and the first has no left one, so the connector on
        // that side is hidden; a recycled row shows both again.
        viewHolder.rightLine.setVisibility(position==signInList.size()-1 ? View.GONE : View.VISIBLE);
        viewHolder.leftLine.setVisibility(position==0 ? View.GONE : View.VISIBLE);
        // In this branch the slot with task_order_num 4 shows a bold label instead of a number,
        // and every other slot shows "+" followed by the reward. The typeface is reset to normal
        // on those other slots because a recycled row may still carry the bold face. In the else
        // branch, slot 4 hides the reward text instead.
        if (Objects.equals("com.suppose.gourmet", "com.draw.guess") || Objects.equals("com.suppose.gourmet", "com.funny.emoji")){
            if(item.getTask_order_num()==4) {
                viewHolder.rewardText.setVisibility(View.VISIBLE);
                viewHolder.rewardText.setText("全勤奖");
                viewHolder.rewardText.setTypeface(Typeface.DEFAULT_BOLD);

            } else {
                viewHolder.rewardText.setVisibility(View.VISIBLE);
                viewHolder.rewardText.setText("+"+item.getReward());
                viewHolder.rewardText.setTypeface(Typeface.DEFAULT);
            }
        }else {
            if(item.getTask_order_num()==4) {
                viewHolder.rewardText.setVisibility(View.GONE);
            } else {
                viewHolder.rewardText.setVisibility(View.VISIBLE);
                viewHolder.rewardText.setText("+"+item.getReward());
            }
        }

        //0:未到领奖时间 , 1:满足条件可立即领取 ,-1:领取过 ,-2:该时间点过期

        if(item.getStatus()==-2 || item.getStatus()==-1){
            // Claimed (-1) and expired (-2) slots show the static icon with the disabled colours.
            // Each branch sets both views' visibility, because a recycled row may still show the
            // coin animation.
            viewHolder.coinAnimation.setVisibility(View.GONE);
            viewHolder.iconView.setVisibility(View.VISIBLE);
            ColorStateList colorStateList = context.getResources().
                    getColorStateList(R.color.sign_reward_disable);
            viewHolder.timeText.setTextColor(colorStateList);
            viewHolder.rewardText.setTextColor(context.getResources().
                    getColor(R.color.sign_reward_disable));
            // All three status branches set the outline to white, so a recycled row never keeps
            // another outline colour.
            viewHolder.rewardText.outlineText.setTextColor(context.getResources().
                    getColor(com.video.box.R.color.white));
        }else if(item.getStatus()==1) {
            // A claimable slot swaps the icon for the coin animation and uses the rewarding
            // colour.
            ColorStateList colorStateList = context.getResources().
                    getColorStateList(R.color.can_reward_color);
            viewHolder.coinAnimation.setVisibility(View.VISIBLE);
            viewHolder.iconView.setVisibility(View.GONE);

            viewHolder.rewardText.setTextColor(context.getResources().
                    getColor(R.color.sign_rewarding));
            viewHolder.rewardText.outlineText.setTextColor(context.getResources().
                    getColor(com.video.box.R.color.white));
            viewHolder.timeText.setTextColor(colorStateList);
        }else{
            // Status 0, and any status value not checked above, shows the icon with the enabled
            // colours.
            viewHolder.coinAnimation.setVisibility(View.GONE);
            viewHolder.iconView.setVisibility(View.VISIBLE);
            ColorStateList colorStateList = context.getResources().
                    getColorStateList(R.color.sign_reward_enable);
            viewHolder.timeText.setTextColor(colorStateList);
            viewHolder.rewardText.setTextColor(context.getResources().
                    getColor(R.color.sign_rewarding));
            viewHolder.rewardText.outlineText.setTextColor(context.getResources().
                    getColor(com.video.box.R.color.white));
        }

        // A new listener is set on every bind. It captures the item bound at that moment, so a tap
        // acts on the row's current data even after recycling.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns when RepeatGuard reports a repeated tap, so nothing is logged and no
                // request is sent.
                if (RepeatGuard.isRepeated()) {
                    return;
                }
                // The event is logged before the login check, so taps by guests and signed-out
                // users are counted too.
                HashMap<String, String> params = new HashMap<>();
                params.put("type", "sign");
                params.put("tab", "1");
                EventTracker.track("b_click_task_item", params);

                //未登录
                if (AccountManager.getInstance().isGuest() || !AccountManager.getInstance().isLoggedIn()) {
                    DialogHelper.createWxLoginDialog(context);
                    return;
                }
                if(item.getStatus()==1){
                    // The slot's order number is passed as a string, e.g. order 3 becomes "3".
                    TaskClickHandler.signIn(context,""+item.getTask_order_num());
                }else if(item.getStatus()==-1){
                    // These toasts use the application context rather than the adapter's context.
                    ToastUtil.show(BaseApplication.getContext(), "该时段奖励已领取", Toast.LENGTH_SHORT );
                }else if(item.getStatus()==-2){
                    ToastUtil.show(BaseApplication.getContext(), "该时段奖励已过期", Toast.LENGTH_SHORT );
                }
                else if(item.getStatus()==0){
                    ToastUtil.show(BaseApplication.getContext(), "未到领奖时间，请稍后", Toast.LENGTH_SHORT );
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        if(null == signInList) {
            return 0;
        }else{

            return signInList.size();
        }

    }

    /**
     * Views are looked up once for each inflated row and reused on every bind of that row.
     */
    public final class SignInViewHolder extends RecyclerView.ViewHolder {

        public TextView timeText;
        public ImageView iconView;

        public  LottieAnimationView coinAnimation;
        public  StrokeTextView rewardText;

        public  View leftLine;
        public  View rightLine;

        public SignInViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView=itemView.findViewById(R.id.iv_sign_icon);
            timeText=itemView.findViewById(R.id.tv_sign_desc);
            timeText=itemView.findViewById(R.id.tv_sign_desc);
            leftLine=itemView.findViewById(R.id.view_left);
            rightLine=itemView.findViewById(R.id.view_right);

            coinAnimation=itemView.findViewById(R.id.lottie_coin);
            rewardText=itemView.findViewById(R.id.tv_reward);

        }


    }
}
