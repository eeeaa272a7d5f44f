/*
 * Shows questionnaire questions, one item per question, as a radio group when getIs_many is 0 and
 * as checkboxes otherwise. The caller passes in two lists: questions drives the layout, and
 * answeredQuestions receives the selections at the same index. Each option tap rewrites the answer
 * list of that index in answeredQuestions and then calls OnQuestionAnsweredListener.onSelected
 * with the position. hasAllAnswers and getAnsweredQuestions let the caller check and read back the
 * result. answeredQuestions needs an entry for every question position that can be tapped.
 */
package com.torraria.video.home.answer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appbox.baseutils.Logger;
import com.lannevel.box.R;
import com.torraria.video.home.answer.entity.QuestionnaireEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuestionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static String TAG = "QuestionListAdapter";
    private Context context;
    /**
     * Held by reference. It decides the item count and each item's view type.
     */
    private List<QuestionnaireEntity> questions = new ArrayList<>();
    private OnQuestionAnsweredListener answeredListener;
    /**
     * The same list the caller passed in. Answer lists are changed in place, so the caller sees
     * each selection without asking for it.
     */
    private List<QuestionnaireEntity> answeredQuestions = new ArrayList<>();

    //    问题界面将要显示的问题全部传递过来，记录用户选择信息，作为自己返回给调用者的结果
    public QuestionListAdapter(Context context,
                               List<QuestionnaireEntity> questions,
                               List<QuestionnaireEntity> answeredQuestions) {

        this.context = context;
        this.questions = questions;
        this.answeredQuestions = answeredQuestions;
    }


    public void setOnQuestionAnsweredListener(OnQuestionAnsweredListener answeredListener) {
        this.answeredListener = answeredListener;
    }

    /**
     * Returns false at the first entry whose answer list is empty and true otherwise; an empty
     * answeredQuestions list gives true. For example, entries [[A], [], [B]] give false.
     */
    public boolean hasAllAnswers() {

        for (int i = 0; i < answeredQuestions.size(); i++) {
            //这个问题还没有选择任何答案

            if (answeredQuestions.get(i).getAnswer_list().size() == 0) {

                return false;
            }
        }
        return true;
    }

    public List<QuestionnaireEntity> getAnsweredQuestions() {

        return answeredQuestions;
    }


    //holer决定 的是一条items 。有多少种类型的items ，都可以生成holder
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Logger.log(TAG, "QuestionListAdapter onCreateViewHolder ");
        // View type 1 uses the radio layout; any other value falls through to the checkbox layout.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.dialog_show_questio_item_radio, parent, false);
            return new RadioViewHolder(itemView);
        }
        View itemView = LayoutInflater.from(context).inflate(R.layout.dialog_show_questio_item_check, parent, false);
        return new CheckBoxViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Logger.log(TAG, "QuestionListAdapter onBindViewHolder ");
        if (questions == null) {
            return;
        }

        if (getItemViewType(position) == 1) {
            bindRadioQuestion(holder, questions.get(position), position);
        } else {
            bindCheckQuestion(holder, questions.get(position), position);
        }
    }


    private void bindRadioQuestion(RecyclerView.ViewHolder holder, final QuestionnaireEntity questionnaire, final int position) {
        final RadioViewHolder viewHolder = (RadioViewHolder) holder;
        // A recycled holder may still hold buttons from another question, so they are removed and
        // the check is cleared before this question's options are added.
        viewHolder.radioGroup.removeAllViews();
        viewHolder.radioGroup.clearCheck();

        for (int i = 0; i < questionnaire.getAnswer_list().size(); i++) {

            // Each button's id is its option index, so ids in the group run 0 to n-1. It is
            // inflated with no parent, so its layout params are set explicitly below.
            final RadioButton radioButton = (RadioButton) LayoutInflater.from(context).inflate(
                    R.layout.questio_item_radiobutton, null);
            radioButton.setId(i);
            radioButton.setText(questionnaire.getAnswer_list().get(i));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);
            // The margins are raw pixels, not dp.
            layoutParams.setMargins(10, 10, 0, 0);
            radioButton.setLayoutParams(layoutParams);
            //控制按钮样式
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        radioButton.setTextColor(Color.WHITE);
                        radioButton.setBackgroundResource(R.drawable.question_selector);

                    } else {
                        radioButton.setTextColor(Color.BLACK);
                        radioButton.setBackgroundResource(R.drawable.question_no_selector);
                    }

                }
            });


            //添加在viewholder 这里
            viewHolder.radioGroup.addView(radioButton);

        }
        //选项的标题贴进去
        viewHolder.titleView.setText(questionnaire.getId() + "." + questionnaire.getQuestion());

        //对布局进行监听
        viewHolder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Looks for the checked child and stores its text as the only answer, replacing
                // any earlier choice, so a radio question holds at most one answer.
                int childCount = viewHolder.radioGroup.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    RadioButton radioChild = ((RadioButton) viewHolder.radioGroup.getChildAt(i));
                    if (radioChild.isChecked()) {
                        answeredQuestions.get(position).getAnswer_list().clear();
                        answeredQuestions.get(position).getAnswer_list().add(radioChild.getText().toString());

                    }

                }
                // Called on every change. The listener must already be set, because it is called
                // without a check.
                answeredListener.onSelected(position);


            }
        });

    }


    /**
     * Rebuilds the checkbox options for this question. Checking a box adds its text to the answer
     * list and unchecking removes it, so several answers can build up.
     */
    private void bindCheckQuestion(RecyclerView.ViewHolder holder, final QuestionnaireEntity questionnaire, final int position) {

        final CheckBoxViewHolder checkBoxViewHolder = (CheckBoxViewHolder) holder;
        checkBoxViewHolder.checkBoxContainer.removeAllViews();

        //一个问题的子选项个数
        for (int i = 0; i < questionnaire.getAnswer_list().size(); i++) {
            final CheckBox checkBox = (CheckBox) LayoutInflater.from(context).inflate(R.layout.questio_item_checkbox,
                    null);
            checkBox.setId(i);
            checkBox.setText(questionnaire.getAnswer_list().get(i));
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);
            params1.setMargins(10, 10, 0, 0);
            checkBox.setLayoutParams(params1);
            checkBoxViewHolder.checkBoxContainer.addView(checkBox);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkBox.setTextColor(Color.WHITE);
                        checkBox.setBackgroundResource(R.drawable.question_selector);
                        // Answers are kept in the order they were checked; checking B and then A
                        // gives [B, A].
                        answeredQuestions.get(position).getAnswer_list().add(checkBox.getText().toString());
                    } else {
                        checkBox.setTextColor(Color.BLACK);
                        checkBox.setBackgroundResource(R.drawable.question_no_selector);
                        // Removing through the iterator avoids a ConcurrentModificationException.
                        // Every entry equal to the box's text is removed, not just the first.
                        Iterator<String> iterator = answeredQuestions.get(position).getAnswer_list().iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().equals(checkBox.getText().toString()))
                                iterator.remove();
                        }
                    }
                    // Fires for both checking and unchecking, so the listener sees removals too.
                    answeredListener.onSelected(position);

                }
            });


        }
        // The title is the id, a dot, then the question; id 3 with "Age?" gives "3.Age?".
        checkBoxViewHolder.titleView.setText(questionnaire.getId() + "." + questionnaire.getQuestion());
    }

    @Override
    public int getItemViewType(int position) {
        // getIs_many 0 maps to type 1 (radio); any other value maps to type 2 (checkbox).
        if (questions.get(position).getIs_many() == 0) {
            return 1;
        }
        return 2;
    }

    //该给recycleview提供数据有多少item，用来描绘界面时候用到

    @Override
    public int getItemCount() {

        return questions == null ? 0 : questions.size();
    }

    //  在viewholder 里面我们对里面的控件进处理
    public final class RadioViewHolder extends RecyclerView.ViewHolder {
        public RadioGroup radioGroup;
        private final TextView titleView;


        // 获取控件实例
        public RadioViewHolder(@NonNull View itemView) {
            super(itemView);
            radioGroup = itemView.findViewById(R.id.check_group);
            titleView = itemView.findViewById(R.id.tv_question_title);

        }
    }

    //  在viewholder 里面我们对里面的控件进处理
    public final class CheckBoxViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout checkBoxContainer;
        private final TextView titleView;


        // 获取控件实例
        public CheckBoxViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBoxContainer = itemView.findViewById(R.id.check_box);
            titleView = itemView.findViewById(R.id.tv_question_title);

        }
    }

    /**
     * Receives the position of the question whose selection changed. Set it before options can be
     * tapped, because both option listeners call onSelected directly.
     */
    public interface OnQuestionAnsweredListener {

        void onSelected(int position);
    }
}
