/*
 * Shows a questionnaire as a RecyclerView list with one row per entry of answers, and stores the
 * user's choices in the questionnaires entry at the same position. A row uses single-choice radio
 * buttons when is_many is 0 and checkboxes otherwise. Its buttons are rebuilt from the row's
 * answer_list on every bind. Each tap rewrites that questionnaire's answer_list and then calls the
 * SelectionListener with the row position, so setListener must be called before the user can tap.
 * Callers read the results through getQuestionnaires and use allAnswered to check that no
 * answer_list is still empty.
 */
package com.torraria.video.home.task;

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
import com.torraria.video.home.task.entity.TaskEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<TaskEntity.AnswerListBean> answers = new ArrayList<>();
    /**
     * answers and questionnaires are used in parallel: row i shows answers[i] and writes into
     * questionnaires[i], so questionnaires needs at least as many entries as answers.
     */
    private List<QuestionnaireEntity> questionnaires = new ArrayList<>();
    private Context context;
    private SelectionListener listener;

    /**
     * Keeps references to the given lists, so the selections written during taps land in the
     * caller's own QuestionnaireEntity objects.
     */
    public QuestionAdapter(Context context, List<TaskEntity.AnswerListBean> answers,
                           List<QuestionnaireEntity> questionnaires) {
        this.context = context;
        this.answers = answers;
        this.questionnaires = questionnaires;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false at the first questionnaire whose answer_list is empty and true otherwise,
     * including when questionnaires is empty. A checkbox row that was checked and then unchecked
     * counts as unanswered again, because unchecking removes the stored text.
     */
    public boolean allAnswered() {
        for (int i = 0; i < questionnaires.size(); i++) {
            if (questionnaires.get(i).getAnswer_list().size() == 0) {
                return false;
            }
        }
        return true;
    }

    public List<QuestionnaireEntity> getQuestionnaires() {
        return questionnaires;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Logger.log("QuestionListAdapter", "QuestionListAdapter onCreateViewHolder ");
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_show_questio_item_radio, parent, false);
            return new RadioViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_show_questio_item_check, parent, false);
            return new CheckViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Logger.log("QuestionListAdapter", "QuestionListAdapter onBindViewHolder ");
        if (answers == null) {
            return;
        }
        if (getItemViewType(position) == 1) {
            bindRadioHolder(holder, answers.get(position), position);
        } else {
            bindCheckHolder(holder, answers.get(position), position);
        }
    }

    /**
     * Creates one RadioButton per option with view ids 0 to n-1; the ids only need to be unique
     * inside this group for the RadioGroup to keep at most one button checked.
     */
    private void bindRadioHolder(RecyclerView.ViewHolder holder, TaskEntity.AnswerListBean answer, int position) {
        RadioViewHolder radioHolder = (RadioViewHolder) holder;
        // A row bound again drops the old buttons and the group's checked id, which the new
        // button of that id would otherwise uncheck as soon as it is tapped.
        radioHolder.radioGroup.removeAllViews();
        radioHolder.radioGroup.clearCheck();
        for (int i = 0; i < answer.getAnswer_list().size(); i++) {
            // Inflated without a parent, so the XML layout params are dropped and replaced below
            // by wrap-content params with 10px left and top margins.
            RadioButton radio = (RadioButton) LayoutInflater.from(context).inflate(R.layout.questio_item_radiobutton, null);
            radio.setId(i);
            radio.setText(answer.getAnswer_list().get(i));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(10, 10, 0, 0);
            radio.setLayoutParams(layoutParams);
            // Each button restyles itself: white text on the selected background when checked, and
            // black text on the unselected one when not. When the RadioGroup unchecks the previous
            // button, that button switches back to the black style.
            radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        radio.setTextColor(Color.WHITE);
                        radio.setBackgroundResource(R.drawable.question_selector);
                    } else {
                        radio.setTextColor(Color.BLACK);
                        radio.setBackgroundResource(R.drawable.question_no_selector);
                    }
                }
            });
            radioHolder.radioGroup.addView(radio);
        }
        // The title is the answer id, a dot and the question text; for example, id 3 gives "3."
        // followed by the question.
        radioHolder.titleView.setText(answer.getId() + "." + answer.getQuestion());
        // On any change the whole group is scanned for the checked button, and the questionnaire's
        // answer_list is replaced by that one text: picking B after A leaves [B]. position is the
        // value captured at bind time.
        radioHolder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0, len = radioHolder.radioGroup.getChildCount(); i < len; i++) {
                    RadioButton radioButton = (RadioButton) radioHolder.radioGroup.getChildAt(i);
                    if (radioButton.isChecked()) {
                        questionnaires.get(position).getAnswer_list().clear();
                        questionnaires.get(position).getAnswer_list().add(radioButton.getText().toString());
                    }
                }
                // Fires after the answer list has been updated; listener must be non-null here.
                listener.onSelected(position);
            }
        });
    }

    /**
     * Rebuilds the checkboxes for a multi-choice row. Unlike radio rows, each box updates the
     * answer list by itself, adding its text when checked and removing it when unchecked.
     */
    private void bindCheckHolder(RecyclerView.ViewHolder holder, TaskEntity.AnswerListBean answer, int position) {
        CheckViewHolder checkHolder = (CheckViewHolder) holder;
        checkHolder.checkContainer.removeAllViews();
        for (int i = 0; i < answer.getAnswer_list().size(); i++) {
            CheckBox checkBox = (CheckBox) LayoutInflater.from(context).inflate(R.layout.questio_item_checkbox, null);
            checkBox.setId(i);
            checkBox.setText(answer.getAnswer_list().get(i));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(10, 10, 0, 0);
            checkBox.setLayoutParams(layoutParams);
            checkHolder.checkContainer.addView(checkBox);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkBox.setTextColor(Color.WHITE);
                        checkBox.setBackgroundResource(R.drawable.question_selector);
                        // Appends without checking for duplicates, so the list keeps the order in
                        // which boxes were checked.
                        questionnaires.get(position).getAnswer_list().add(checkBox.getText().toString());
                    } else {
                        checkBox.setTextColor(Color.BLACK);
                        checkBox.setBackgroundResource(R.drawable.question_no_selector);
                        // Removes every entry equal to this box's text, so a list of [A, B, A]
                        // becomes [B] when A is unchecked.
                        Iterator<String> iterator = questionnaires.get(position).getAnswer_list().iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().equals(checkBox.getText().toString())) {
                                iterator.remove();
                            }
                        }
                    }
                    listener.onSelected(position);
                }
            });
        }
        checkHolder.titleView.setText(answer.getId() + "." + answer.getQuestion());
    }

    @Override
    public int getItemViewType(int position) {
        // is_many 0 means one answer, shown with radio buttons (type 1); any other value gives
        // checkboxes (type 2).
        if (answers.get(position).getIs_many() == 0) {
            return 1;
        }
        return 2;
    }

    @Override
    public int getItemCount() {
        return answers == null ? 0 : answers.size();
    }

    /**
     * Receives the adapter position of the row whose selection just changed.
     */
    public interface SelectionListener {
        void onSelected(int index);
    }

    /**
     * Holds the row title and the RadioGroup whose children are recreated on every bind.
     */
    public final class RadioViewHolder extends RecyclerView.ViewHolder {
        public RadioGroup radioGroup;
        private final TextView titleView;

        public RadioViewHolder(@NonNull View itemView) {
            super(itemView);
            radioGroup = itemView.findViewById(R.id.check_group);
            titleView = itemView.findViewById(R.id.tv_question_title);
        }
    }

    /**
     * The checkboxes sit in a plain LinearLayout, so nothing limits how many can be checked at
     * once.
     */
    public final class CheckViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout checkContainer;
        private final TextView titleView;

        public CheckViewHolder(@NonNull View itemView) {
            super(itemView);
            checkContainer = itemView.findViewById(R.id.check_box);
            titleView = itemView.findViewById(R.id.tv_question_title);
        }
    }

}
