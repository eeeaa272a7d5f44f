/*
 * Shows each of the user's groups as one row: onBindViewHolder inflates one number cell per number
 * into the row's LinearLayout and marks the cell selected when the number is in luckyNumbers. Both
 * lists come from outside, and setData and setLuckyNumbers each redraw every row.
 */
package com.torraria.video.home.joy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannevel.box.R;

import java.util.ArrayList;
import java.util.List;

/** The user's groups of numbers, a row each; numbers among the drawn ones are marked. */
public class YourNumberAdapter extends RecyclerView.Adapter<YourNumberAdapter.GroupHolder> {

    private final Context context;
    private List<List<Integer>> groups;
    /**
     * Starts empty so no cell is marked until setLuckyNumbers is called.
     */
    private List<Integer> luckyNumbers = new ArrayList<>();

    public YourNumberAdapter(Context context, List<List<Integer>> groups) {
        this.context = context;
        this.groups = groups;
    }

    public void setData(List<List<Integer>> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void setLuckyNumbers(List<Integer> luckyNumbers) {
        this.luckyNumbers = luckyNumbers;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupHolder(LayoutInflater.from(context).inflate(R.layout.item_your_number, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        // Holders are recycled, so the old row's cells are removed first; without this a reused
        // row would keep the previous group's cells and add five more.
        holder.numbers.removeAllViews();
        for (Integer number : groups.get(position)) {
            TextView cell = (TextView) LayoutInflater.from(context).inflate(R.layout.item_lottery_number, holder.numbers, false);
            cell.setText(LuckyNumberAdapter.format(number));
            // contains compares Integer values, so a group number of 7 is marked whenever 7 is
            // among the drawn numbers, whatever its position there.
            cell.setSelected(luckyNumbers.contains(number));
            holder.numbers.addView(cell);
        }
    }

    @Override
    public int getItemCount() {
        // Null groups count as zero rows, so the list stays empty until setData is given a list.
        return groups == null ? 0 : groups.size();
    }

    static class GroupHolder extends RecyclerView.ViewHolder {
        final LinearLayout numbers;

        GroupHolder(View itemView) {
            super(itemView);
            numbers = itemView.findViewById(R.id.ll_numbers);
        }
    }
}
