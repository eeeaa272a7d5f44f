/*
 * Lets the user pick a group from a 7-column grid of 35 entries that the fragment builds itself.
 * The numbers list is shared by the fragment and its inner ChooseAdapter. Each cell's tap goes
 * through toggle, which flips the entry's flag and the cell's selected state and redraws the
 * counter. "Next" collects the flagged entries and hands them to the host with fullGroup. refresh
 * clears every flag so the same fragment can be reused for another group.
 */
package com.torraria.video.home.joy.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannevel.box.BaseApplication;
import com.lannevel.box.R;
import com.lannevel.box.base.BaseFragment;
import com.lannevel.box.misc.ToastUtil;
import com.torraria.video.home.joy.adapter.LuckyNumberAdapter;
import com.torraria.video.home.joy.entry.LotteryGuessChooseEnter;

import java.util.ArrayList;
import java.util.List;

/**
 * Choosing a group of numbers for the lucky guess: five of 1 to 35; a sixth is refused. "Next"
 * hands the host the chosen numbers and whether they are a full group; the back button closes
 * the host. The host must implement LotteryChooseListener and LotteryGuessChooseListener.
 */
public class LotteryChooseFragment extends BaseFragment implements View.OnClickListener {

    public static final int MAX_NUMBER = 35;
    public static final int PICK_COUNT = 5;

    private final List<LotteryGuessChooseEnter> numbers = new ArrayList<>();
    private RecyclerView.Adapter<?> adapter;
    private TextView selectedText;
    private LotteryChooseListener chooseListener;
    private LotteryGuessChooseListener guessChooseListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Both listeners come from the hosting activity by cast, so a host missing either
        // interface fails here with a ClassCastException.
        chooseListener = (LotteryChooseListener) getActivity();
        guessChooseListener = (LotteryGuessChooseListener) getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lottery_choose_fragment, container, false);
        // The view can be created again for the same fragment instance; clearing first keeps the
        // list at 35 entries instead of growing to 70.
        numbers.clear();
        for (int number = 1; number <= MAX_NUMBER; number++) {
            numbers.add(new LotteryGuessChooseEnter(number));
        }
        RecyclerView grid = view.findViewById(R.id.rlv_choose);
        // Seven columns over 35 numbers gives five full rows.
        grid.setLayoutManager(new GridLayoutManager(getContext(), 7));
        adapter = new ChooseAdapter();
        grid.setAdapter(adapter);
        selectedText = view.findViewById(R.id.tv_selected);
        view.findViewById(R.id.img_back).setOnClickListener(this);
        view.findViewById(R.id.btn_next).setOnClickListener(this);
        showSelectedCount();
        return view;
    }

    /** Clears the choice for a new group. */
    public void refresh() {
        for (LotteryGuessChooseEnter number : numbers) {
            number.setSelected(false);
        }
        // Before onCreateView there is no adapter or counter view, so only the flags are cleared;
        // a later view is then built from the cleared entries.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            showSelectedCount();
        }
    }

    /**
     * Builds a fresh list on each call, in ascending number order because the entries are created
     * 1 to 35; it holds the same entry objects, not copies.
     */
    private List<LotteryGuessChooseEnter> selected() {
        List<LotteryGuessChooseEnter> selected = new ArrayList<>();
        for (LotteryGuessChooseEnter number : numbers) {
            if (number.isSelected()) {
                selected.add(number);
            }
        }
        return selected;
    }

    private void showSelectedCount() {
        // Shows the current count against PICK_COUNT, for example 3 and 5 with three numbers
        // picked.
        selectedText.setText("已选" + selected().size() + "/" + PICK_COUNT);
    }

    private void toggle(LotteryGuessChooseEnter number, View cell) {
        // Only an unpicked number is refused when five are already picked, so with five picked a
        // tap on a picked number still unpicks it.
        if (!number.isSelected() && selected().size() >= PICK_COUNT) {
            ToastUtil.show(BaseApplication.getHostContext(), "最多只能选" + PICK_COUNT + "个号码", Toast.LENGTH_SHORT);
            return;
        }
        number.setSelected(!number.isSelected());
        // Only the tapped cell is updated, which avoids rebinding the whole grid on each tap.
        cell.setSelected(number.isSelected());
        showSelectedCount();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            guessChooseListener.finish();
        } else if (v.getId() == R.id.btn_next) {
            List<LotteryGuessChooseEnter> selected = selected();
            // The list may hold 0 to 5 entries; fullGroup is true only for exactly 5, and the host
            // decides what to do when it is false.
            chooseListener.onNext(selected.size() == PICK_COUNT, selected);
        }
    }

    @Override
    protected String getPageName() {
        return "p_lottery_choose";
    }

    /** Hands on the chosen numbers; fullGroup tells whether they make a full group. */
    public interface LotteryChooseListener {
        void onNext(boolean fullGroup, List<LotteryGuessChooseEnter> list);
    }

    /** Leaves the choosing. */
    public interface LotteryGuessChooseListener {
        void finish();
    }

    /**
     * Reads the outer numbers list directly, so refresh and toggle changes show as soon as the
     * grid rebinds.
     */
    private class ChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lottery_number, parent, false);
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            LotteryGuessChooseEnter number = numbers.get(position);
            TextView cell = holder.itemView.findViewById(R.id.tv_number);
            cell.setText(LuckyNumberAdapter.format(number.getNumber()));
            cell.setSelected(number.isSelected());
            // The listener is set on every bind so a recycled cell always toggles the entry now
            // shown in it.
            cell.setOnClickListener(v -> toggle(number, cell));
        }

        @Override
        public int getItemCount() {
            return numbers.size();
        }
    }
}
