/*
 * Shows answer choices as buttons in a RecyclerView and reports taps through OnItemClickListener.
 * updateData copies a new list into the adapter and rebinds. bindAnswer gives even positions a
 * left background and odd positions a right one. When an unmasked button is tapped, bindAnswer
 * swaps in a result image chosen by getWrong_status and hides the guide. showSecondStepGuide reads
 * a stored preference flag; while the flag is on, binding an item whose getWrong_status is 0 shows
 * a pulsing guide image over it. Showing or hiding the guide writes the flag back as false.
 */
package com.torraria.video.home.answer.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appbox.baseutils.Logger;
import com.appbox.baseutils.SpUtils;
import com.lannevel.box.R;
import com.lannevel.box.config.AppConfig;
import com.lannevel.box.misc.DensityUtil;
import com.torraria.video.home.answer.entity.AnswerModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AnswerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static String TAG = "AnswerListAdapter";
    /**
     * Used for inflating item views and for the screen-width and dp conversions.
     */
    private Context context;
    private OnItemClickListener listener;
    /**
     * The adapter keeps its own list and refills it in updateData, so later changes to a caller's
     * list only appear after the next updateData call.
     */
    private List<AnswerModule> answerList = new ArrayList<>();
    private int currentPosition = 0;
    /**
     * Set only by showSecondStepGuide. It is not reset when the stored flag is cleared, so it
     * stays true in memory until showSecondStepGuide runs again.
     */
    private boolean isSecondStep;
    private String guideText;


    //  在viewholder 里面我们对里面的控件进处理
    public final class AnswerViewHolder extends RecyclerView.ViewHolder {
        public TextView answerText;
        public ImageButton answerButton;
        public ImageView guideImage;
        /**
         * The set currently pulsing guideImage on this holder, kept so a later show or hide can
         * cancel it; null until the guide is first shown on this holder.
         */
        public AnimatorSet guideAnimSet;

        public AnswerViewHolder(@NonNull View itemView) {
            super(itemView);
            answerText = itemView.findViewById(R.id.tv_answer);
            answerButton = itemView.findViewById(R.id.ib_answer_btn);
            guideImage = itemView.findViewById(R.id.img_guide_item);
        }
    }

    public AnswerListAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The flag defaults to true when it has never been written. Only a true flag stores the text
     * and forces a full rebind, which is where bindAnswer decides which items get the guide.
     */
    public void showSecondStepGuide(String text) {
        isSecondStep = SpUtils.getBoolean("file_answer_data", "key_second_use_step", true);
        Logger.log("addItemHandGuide", ">>>isSecondStep " + isSecondStep);
        if (isSecondStep) {
            guideText = text;
            notifyDataSetChanged();
        }
    }

    //该方法用来数据更新，该方法有可能被反复调用
    public void updateData(List<AnswerModule> answerList) {
        // A null or empty list is ignored and the old items stay on screen, so this method cannot
        // be used to clear the adapter.
        if (answerList != null && answerList.size() > 0) {
            this.answerList.clear();
            this.answerList.addAll(answerList);
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Logger.log(TAG, "AnswerListAdapter onCreateViewHolder ");
        // attachToRoot is false because RecyclerView attaches item views itself; parent is still
        // passed so the layout's params resolve against it.
        View itemView = LayoutInflater.from(context).inflate(R.layout.answer_item_layout, parent, false);
        AnswerViewHolder holder = new AnswerViewHolder(itemView);
        //给viewholder的itemview加点大小
        holder.itemView.setMinimumWidth(DensityUtil.getScreenWidth(context) / 2);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Logger.log(TAG, "AnswerListAdapter onBindViewHolder ");
        if (answerList == null) {
            return;
        }
        bindAnswer(holder, position);
    }


    /**
     * Binding happens in a fixed order: text, default background, click handler, then background
     * by mask, then guide. Each later background step overwrites the earlier one, so on a recycled
     * holder any result image left by a previous tap is replaced.
     */
    private void bindAnswer(RecyclerView.ViewHolder holder, final int position) {
        AnswerViewHolder answerViewHolder = (AnswerViewHolder) holder;
        final AnswerModule answerListBean = answerList.get(position);
        Logger.log(TAG, "AnswerListAdapter handleAnswer answerListBean " + answerListBean.getAnswer_name());

        answerViewHolder.answerText.setText(answerListBean.getAnswer_name());
        // Parity picks the side: position 0 gets the left selector, position 3 the right one.
        if (position % 2 == 1) {
            Logger.log(TAG, "AnswerListAdapter position " + position);

            answerViewHolder.answerButton.setBackgroundResource(R.drawable.answer_btn_selector_right);

        } else {

            answerViewHolder.answerButton.setBackgroundResource(R.drawable.answer_btn_selector_left);
        }


        // A recycled holder may still be selected from an earlier tap; clearing it puts the
        // selector back in its normal state.
        answerViewHolder.answerButton.setSelected(false);


        // The handler captures this bind's position and item, so it reports the position the item
        // had when it was last bound.
        answerViewHolder.answerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Logger.log(TAG, "handleAnswer answerListBean.getWrong_status():" + answerListBean.getWrong_status());
                // A masked item ignores taps completely: there is no selection, no callback and no
                // background change.
                if (answerListBean.getWrong_mask() == 1) {
                    return;
                }
                Logger.log(TAG, "handleAnswer item click:" + position);
                // Selection, the callback and hiding the guide happen only when a listener is set.
                // The result background below is applied either way.
                if (listener != null) {
                    answerViewHolder.answerButton.setSelected(true);
                    listener.onItemClick(position);
                    hideGuideAnimation(answerViewHolder);
                }
                // The result image depends on side and on getWrong_status. Status 1 gives the
                // wrong image and any other value gives the right image; for example, position 2
                // with status 1 gets left_wrong_img.
                if (position % 2 == 1) {
                    if (answerListBean.getWrong_status() == 1) {
                        if ("com.guess.video".equals("com.suppose.gourmet") &&
                                (AppConfig.skinGroup.equals("s1") || AppConfig.skinGroup.equals("s2"))) {
                            answerViewHolder.answerButton.setBackgroundResource(R.drawable.right_wrong_img2);
                        } else {
                            answerViewHolder.answerButton.setBackgroundResource(R.drawable.right_wrong_img);
                        }
                    } else {
                        if ("com.guess.video".equals("com.suppose.gourmet") && (AppConfig.skinGroup.equals("s1") || AppConfig.skinGroup.equals("s2"))) {
                            answerViewHolder.answerButton.setBackgroundResource(R.drawable.right_right_img2);
                        } else {
                            answerViewHolder.answerButton.setBackgroundResource(R.drawable.right_right_img);
                        }

                    }
                } else {
                    if (answerListBean.getWrong_status() == 1) {
                        if ("com.guess.video".equals("com.suppose.gourmet") && (AppConfig.skinGroup.equals("s1") || AppConfig.skinGroup.equals("s2"))) {
                            answerViewHolder.answerButton.setBackgroundResource(R.drawable.left_wrong_img2);
                        } else {
                            answerViewHolder.answerButton.setBackgroundResource(R.drawable.left_wrong_img);
                        }
                    } else {
                        if ("com.guess.video".equals("com.suppose.gourmet") && (AppConfig.skinGroup.equals("s1") || AppConfig.skinGroup.equals("s2"))) {
                            answerViewHolder.answerButton.setBackgroundResource(R.drawable.left_right_img2);
                        } else {
                            answerViewHolder.answerButton.setBackgroundResource(R.drawable.left_right_img);
                        }

                    }
                }

                //答题结果点击之后样式需要额外注意
                if (Objects.equals(AppConfig.styleGroup, "s1") && "com.guess.video".equals("com.suppose.gourmet")) {
                    if (position % 2 == 1) {
                        if (answerListBean.getWrong_status() == 1) {
                            answerViewHolder.answerButton.setBackgroundResource(R.drawable.right_wrong_img3);
                        } else {
                            answerViewHolder.answerButton.setBackgroundResource(R.drawable.right_right_img3);
                        }
                    } else {
                        if (answerListBean.getWrong_status() == 1) {
                            answerViewHolder.answerButton.setBackgroundResource(R.drawable.left_wrong_img3);
                        } else {
                            answerViewHolder.answerButton.setBackgroundResource(R.drawable.left_right_img3);
                        }
                    }
                } else if (Objects.equals(AppConfig.styleGroup, "s2") && "com.guess.video".equals("com.suppose.gourmet")) {
                    if (answerListBean.getWrong_status() == 1) {
                        answerViewHolder.answerButton.setBackgroundResource(R.drawable.right_wrong_img4);
                    } else {
                        answerViewHolder.answerButton.setBackgroundResource(R.drawable.right_right_img4);
                    }
                }


            }


        });

        //如果是答题结果屏幕不再响应点击事件，
        if (answerListBean.getWrong_mask() == 1) {

            if (position % 2 == 1) {
                if ("com.guess.video".equals("com.suppose.gourmet") && (AppConfig.skinGroup.equals("s1") || AppConfig.skinGroup.equals("s2"))) {
                    answerViewHolder.answerButton.setBackgroundResource(R.drawable.right_wrong_img2);
                } else {
                    answerViewHolder.answerButton.setBackgroundResource(R.drawable.right_wrong_img);
                }

            } else {
                if ("com.guess.video".equals("com.suppose.gourmet") && (AppConfig.skinGroup.equals("s1") || AppConfig.skinGroup.equals("s2"))) {
                    answerViewHolder.answerButton.setBackgroundResource(R.drawable.left_wrong_img2);
                } else {
                    answerViewHolder.answerButton.setBackgroundResource(R.drawable.left_wrong_img);
                }

            }


        } else {


            if (position % 2 == 1) {

                if ("com.guess.video".equals("com.suppose.gourmet") && (AppConfig.skinGroup.equals("s1") || AppConfig.skinGroup.equals("s2"))) {
                    answerViewHolder.answerButton.setBackgroundResource(R.drawable.answer_btn_selector_right2);
                } else {
                    answerViewHolder.answerButton.setBackgroundResource(R.drawable.answer_btn_selector_right);
                }

            } else {

                if ("com.guess.video".equals("com.suppose.gourmet") && (AppConfig.skinGroup.equals("s1") || AppConfig.skinGroup.equals("s2"))) {
                    answerViewHolder.answerButton.setBackgroundResource(R.drawable.answer_btn_selector_left2);
                } else {
                    answerViewHolder.answerButton.setBackgroundResource(R.drawable.answer_btn_selector_left);
                }

            }
        }
        if (Objects.equals(AppConfig.styleGroup, "s1") && "com.guess.video".equals("com.suppose.gourmet")) {
            if (answerListBean.getWrong_mask() == 1) {
                if (position % 2 == 1) {
                    answerViewHolder.answerButton.setBackgroundResource(R.drawable.right_wrong_img3);
                } else {
                    answerViewHolder.answerButton.setBackgroundResource(R.drawable.left_wrong_img3);
                }
            } else {
                if (position % 2 == 1) {
                    answerViewHolder.answerButton.setBackgroundResource(R.drawable.answer_btn_selector_right3);
                } else {
                    answerViewHolder.answerButton.setBackgroundResource(R.drawable.answer_btn_selector_left3);
                }
            }
        } else if (Objects.equals(AppConfig.styleGroup, "s2") && "com.guess.video".equals("com.suppose.gourmet")) {
            if (answerListBean.getWrong_mask() == 1) {
                answerViewHolder.answerButton.setBackgroundResource(R.drawable.right_wrong_img4);
            } else {
                answerViewHolder.answerButton.setBackgroundResource(R.drawable.answer_btn_selector_right4);
            }
        }


        // The guide goes on every item with getWrong_status 0 that is bound while isSecondStep is
        // true, and the stored flag is cleared right away. Every other bind hides the guide, so a
        // recycled holder does not keep a guide from its previous item.
        if (answerListBean.getWrong_status() == 0 && isSecondStep) {
            SpUtils.putBoolean("file_answer_data", "key_second_use_step", false);
            showGuideAnimation(answerViewHolder);
        } else {
            hideGuideAnimation(answerViewHolder);
        }
    }

    /**
     * Pulses the guide image from scale 1 up to 1.15 and back. Each cycle lasts 500 ms and repeats
     * until the guide is hidden or shown again on the same holder.
     */
    private void showGuideAnimation(AnswerViewHolder holder) {
        holder.guideImage.setVisibility(View.VISIBLE);
        if (Objects.equals(AppConfig.styleGroup, "s2") && "com.guess.video".equals("com.suppose.gourmet")) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.ib_answer_btn);
            layoutParams.leftMargin = -DensityUtil.dp2px(context, 40);
            layoutParams.topMargin = DensityUtil.dp2px(context, 15);
            holder.guideImage.setLayoutParams(layoutParams);
        }
        // Cancelling the previous set keeps two animators from driving the same image's scale at
        // once.
        if (holder.guideAnimSet != null) {
            holder.guideAnimSet.cancel();
        }
        AnimatorSet showGuideAnimSet = new AnimatorSet();
        holder.guideAnimSet = showGuideAnimSet;
        ObjectAnimator showGuideAnimX = ObjectAnimator.ofFloat(holder.guideImage, "scaleX",
                1f, 1.15f, 1f);
        ObjectAnimator showGuideAnimY = ObjectAnimator.ofFloat(holder.guideImage, "scaleY",
                1f, 1.15f, 1f);
        showGuideAnimX.setRepeatCount(ObjectAnimator.INFINITE);
        showGuideAnimY.setRepeatCount(ObjectAnimator.INFINITE);
        // The set's duration applies to both child animators. Repeating is set on the children
        // rather than on the set, which is what keeps the pulse going.
        showGuideAnimSet.setDuration(500L);
        showGuideAnimSet.setInterpolator(new DecelerateInterpolator());
        showGuideAnimSet.play(showGuideAnimX).with(showGuideAnimY);
        // Raises the image above its siblings so the pulse is drawn on top of the answer button.
        holder.guideImage.bringToFront();
        showGuideAnimSet.start();
    }

    /**
     * Does nothing unless the guide is visible, so it can be called on every bind and tap.
     * clearAnimation only stops view animations, so the AnimatorSet has to be cancelled
     * separately. The stored flag is cleared here as well.
     */
    private void hideGuideAnimation(AnswerViewHolder holder) {
        if (holder.guideImage.getVisibility() == View.VISIBLE) {
            holder.guideImage.clearAnimation();
            holder.guideAnimSet.cancel();
            holder.guideImage.setVisibility(View.GONE);
            SpUtils.putBoolean("file_answer_data", "key_second_use_step", false);
        }
    }


    //该给recycleview提供数据有多少item，用来描绘界面时候用到
    @Override
    public int getItemCount() {

        Logger.log(TAG, "AnswerListAdapter  getItemCount answerListBeanList " + answerList);
        Logger.log(TAG, "AnswerListAdapter  getItemCount answerListBeanList.size() " + answerList.size());
        // Returns 0 for a null list, otherwise the number of items copied in by updateData.
        return answerList == null ? 0 : answerList.size();
    }

    /**
     * Receives the adapter position of the tapped, unmasked item as of its last bind.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }


}
