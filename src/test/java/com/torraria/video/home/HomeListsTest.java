/*
 * Tests the home screen's list adapters and the video progress dialog, each shown in a bare
 * activity. show() puts an adapter into a full-size RecyclerView and idles so rows are bound;
 * color() reads a view's current background colour to tell right from wrong. Both questionnaire
 * adapters are fed the same QUESTIONS JSON and run through answerBoth, which covers single and
 * multi-choice answering, the all-answered flag and a rebind. The withdraw test binds one record
 * of each status.
 */
package com.torraria.video.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lannevel.box.R;
import com.torraria.video.home.answer.adapter.AnswerListAdapter;
import com.torraria.video.home.answer.adapter.QuestionListAdapter;
import com.torraria.video.home.answer.entity.AnswerModule;
import com.torraria.video.home.answer.entity.QuestionnaireEntity;
import com.torraria.video.home.me.entity.RecordEntity;
import com.torraria.video.home.me.withdraw.WithdrawRecordAdapter;
import com.torraria.video.home.task.QuestionAdapter;
import com.torraria.video.home.task.entity.TaskEntity;
import com.torraria.video.home.video.VideoProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class HomeListsTest {

    /**
     * Question 1 is single choice (is_many 0) with two options; question 2 is multi-choice
     * (is_many 1) with three. option() finds buttons by these texts.
     */
    private static final String QUESTIONS = "[{\"id\":1,\"is_many\":0,\"question\":\"Taste?\",\"answer_list\":[\"sweet\",\"salty\"]},"
            + "{\"id\":2,\"is_many\":1,\"question\":\"Meals?\",\"answer_list\":[\"breakfast\",\"lunch\",\"dinner\"]}]";

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private RecyclerView show(RecyclerView.Adapter<?> adapter, RecyclerView.LayoutManager layoutManager) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Runs the pending layout so getChildAt finds bound rows as soon as this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static int color(View view) {
        // Takes the drawable the background currently shows, so for a state-list background the
        // colour follows the view's state; a non-GradientDrawable throws ClassCastException.
        return ((GradientDrawable) view.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    private static AnswerModule answer(String name, int wrongStatus, int wrongMask) {
        AnswerModule answer = new AnswerModule();
        answer.setAnswer_name(name);
        answer.setWrong_status(wrongStatus);
        answer.setWrong_mask(wrongMask);
        return answer;
    }

    @Test
    public void videoProgressDialogShowsProgressAndClosesItselfAt100() {
        VideoProgressDialog dialog = new VideoProgressDialog(activity, android.R.style.Theme_Dialog, false);
        dialog.setMessage("Downloading");
        dialog.show();
        dialog.setProgress(40);
        assertEquals("Downloading", ((TextView) dialog.findViewById(R.id.tvShow)).getText().toString());
        assertEquals("40%", ((TextView) dialog.findViewById(R.id.tvPercentage)).getText().toString());
        assertTrue(dialog.isShowing());

        // Reaching 100 must dismiss the dialog on its own.
        dialog.setProgress(100);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void answerListBindsAnswersReportsTheClickedOneAndShowsRightOrWrong() {
        AnswerListAdapter adapter = new AnswerListAdapter(activity);
        List<Integer> clicked = new ArrayList<>();
        adapter.setOnItemClickListener(clicked::add);
        RecyclerView list = show(adapter, new GridLayoutManager(activity, 2));
        List<AnswerModule> answers = new ArrayList<>();
        // Noodles (status 1, mask 0), Dumplings (0, 0) and Rice (1, 1) give a wrong, a right and a
        // masked row; the grid lays them out at children 0, 1 and 2.
        answers.add(answer("Noodles", 1, 0));
        answers.add(answer("Dumplings", 0, 0));
        answers.add(answer("Rice", 1, 1));
        adapter.updateData(answers);
        shadowOf(Looper.getMainLooper()).idle();

        View wrongRow = list.getChildAt(0);
        View rightRow = list.getChildAt(1);
        View maskedRow = list.getChildAt(2);
        assertEquals("Dumplings", ((TextView) rightRow.findViewById(R.id.tv_answer)).getText().toString());
        int red = 0xFFE53935;
        int green = 0xFF43A047;
        // The masked row must be red before any click.
        assertEquals(red, color(maskedRow.findViewById(R.id.ib_answer_btn)));

        // Clicked in the order right, wrong, masked. The listener must get only positions 1 and 0,
        // so the masked click is neither reported nor selected.
        rightRow.findViewById(R.id.ib_answer_btn).performClick();
        wrongRow.findViewById(R.id.ib_answer_btn).performClick();
        maskedRow.findViewById(R.id.ib_answer_btn).performClick();

        assertEquals(List.of(1, 0), clicked);
        assertTrue(rightRow.findViewById(R.id.ib_answer_btn).isSelected());
        // After the clicks the right row shows green and the wrong row red.
        assertEquals(green, color(rightRow.findViewById(R.id.ib_answer_btn)));
        assertEquals(red, color(wrongRow.findViewById(R.id.ib_answer_btn)));
        assertFalse(maskedRow.findViewById(R.id.ib_answer_btn).isSelected());
    }

    private static List<QuestionnaireEntity> emptyAnswers(List<QuestionnaireEntity> questions) {
        // Each copy keeps the id, is_many and question text but starts with an empty answer list,
        // which is the record the adapter fills; the all-answered flag therefore starts false.
        List<QuestionnaireEntity> answered = new ArrayList<>();
        for (QuestionnaireEntity question : questions) {
            QuestionnaireEntity entity = new QuestionnaireEntity();
            entity.setId(question.getId());
            entity.setIs_many(question.getIs_many());
            entity.setQuestion(question.getQuestion());
            entity.setAnswer_list(new ArrayList<>());
            answered.add(entity);
        }
        return answered;
    }

    private static CompoundButton option(RecyclerView list, int row, String text) {
        // Child 1 of a row is taken as the option group. Texts are matched with contentEquals
        // because getText returns a CharSequence, and a missing text fails the test.
        ViewGroup options = (ViewGroup) ((ViewGroup) list.getChildAt(row)).getChildAt(1);
        for (int i = 0; i < options.getChildCount(); i++) {
            CompoundButton button = (CompoundButton) options.getChildAt(i);
            if (text.contentEquals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no option " + text);
    }

    /** One radio and one multi-choice question: all answered only once each has an answer. */
    private void answerBoth(RecyclerView list, BooleanSupplier allAnswered, List<QuestionnaireEntity> answered, List<Integer> selected) {
        assertFalse(allAnswered.getAsBoolean());
        // On the single-choice question a second click replaces the first, so only "salty" stays;
        // question 2 is still empty, so the flag stays false.
        option(list, 0, "sweet").performClick();
        option(list, 0, "salty").performClick();
        assertEquals(List.of("salty"), answered.get(0).getAnswer_list());
        assertFalse(allAnswered.getAsBoolean());

        // The multi-choice question keeps both picks in click order, and with both questions
        // answered the flag turns true.
        option(list, 1, "breakfast").performClick();
        option(list, 1, "dinner").performClick();
        assertEquals(List.of("breakfast", "dinner"), answered.get(1).getAnswer_list());
        assertTrue(allAnswered.getAsBoolean());

        // Clicking the same two again unchecks them, which empties question 2's list and makes the
        // flag false again.
        option(list, 1, "breakfast").performClick();
        option(list, 1, "dinner").performClick();
        assertFalse(allAnswered.getAsBoolean());
        // The listener must have reported both question indices at some point.
        assertTrue(selected.contains(0) && selected.contains(1));

        // Bound again (as on a refresh), each question keeps one button per option.
        list.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        // Two and three buttons, not twice as many, show that a rebind does not add the options
        // again.
        assertEquals(2, ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getChildCount());
        assertEquals(3, ((ViewGroup) ((ViewGroup) list.getChildAt(1)).getChildAt(1)).getChildCount());
        // The option checked before the rebind can be checked again.
        option(list, 0, "salty").performClick();
        assertTrue(option(list, 0, "salty").isChecked());
    }

    @Test
    public void questionnaireAdapterReportsAllAnsweredOnlyWhenEveryQuestionHasAnAnswer() {
        List<QuestionnaireEntity> questions = com.alibaba.fastjson.JSONObject.parseArray(QUESTIONS, QuestionnaireEntity.class);
        List<QuestionnaireEntity> answered = emptyAnswers(questions);
        // The adapter gets the questions and the empty record; getAnsweredQuestions returns the
        // record it updates, which answerBoth checks.
        QuestionListAdapter adapter = new QuestionListAdapter(activity, questions, answered);
        List<Integer> selected = new ArrayList<>();
        adapter.setOnQuestionAnsweredListener(selected::add);
        RecyclerView list = show(adapter, new LinearLayoutManager(activity));

        answerBoth(list, adapter::hasAllAnswers, adapter.getAnsweredQuestions(), selected);
    }

    @Test
    public void taskQuestionAdapterReportsAllAnsweredOnlyWhenEveryQuestionHasAnAnswer() {
        // This adapter takes Gson-parsed AnswerListBean questions but records answers as
        // QuestionnaireEntity, so its record is still built from the fastjson parse of the same
        // JSON.
        List<TaskEntity.AnswerListBean> questions = new Gson().fromJson(QUESTIONS, new TypeToken<List<TaskEntity.AnswerListBean>>() { }.getType());
        List<QuestionnaireEntity> answered = emptyAnswers(com.alibaba.fastjson.JSONObject.parseArray(QUESTIONS, QuestionnaireEntity.class));
        QuestionAdapter adapter = new QuestionAdapter(activity, questions, answered);
        List<Integer> selected = new ArrayList<>();
        adapter.setListener(selected::add);
        RecyclerView list = show(adapter, new LinearLayoutManager(activity));

        answerBoth(list, adapter::allAnswered, adapter.getQuestionnaires(), selected);
    }

    @Test
    public void withdrawRecordsBindPendingAndFinishedRowsByStatus() {
        // One record per status: 0 with a desc, 1 with a tip, and 2 with neither.
        List<RecordEntity> records = new Gson().fromJson("["
                + "{\"title\":\"WeChat\",\"desc\":\"Under review\",\"withdraw_num\":\"0.3\",\"withdraw_time\":\"2024-05-01\",\"status\":0},"
                + "{\"title\":\"WeChat\",\"withdraw_num\":\"1\",\"withdraw_time\":\"2024-05-02\",\"status\":1,\"tip\":\"Account not verified\"},"
                + "{\"title\":\"WeChat\",\"withdraw_num\":\"5\",\"withdraw_time\":\"2024-05-03\",\"status\":2}]",
                new TypeToken<List<RecordEntity>>() { }.getType());
        RecyclerView list = show(new WithdrawRecordAdapter(activity, records), new LinearLayoutManager(activity));

        View pending = list.getChildAt(0);
        // The pending row shows its desc as the status and its amount with 元 appended in
        // tv_withdraw_num.
        assertEquals("Under review", ((TextView) pending.findViewById(R.id.tv_withdraw_status)).getText().toString());
        assertEquals("0.3元", ((TextView) pending.findViewById(R.id.tv_withdraw_num)).getText().toString());

        View failed = list.getChildAt(1);
        // The status-1 row shows its amount in tv_withdraw_count instead, with a red icon and its
        // tip visible.
        assertEquals("1元", ((TextView) failed.findViewById(R.id.tv_withdraw_count)).getText().toString());
        assertEquals(0xFFE53935, color(failed.findViewById(R.id.withdraw_status_iv)));
        assertEquals("Account not verified", ((TextView) failed.findViewById(R.id.tv_withdraw_tip)).getText().toString());
        assertEquals(View.VISIBLE, failed.findViewById(R.id.layout_tips).getVisibility());

        View paid = list.getChildAt(2);
        // The status-2 row has a green icon and no tip area.
        assertEquals(0xFF43A047, color(paid.findViewById(R.id.withdraw_status_iv)));
        assertEquals(View.GONE, paid.findViewById(R.id.layout_tips).getVisibility());
    }
}
