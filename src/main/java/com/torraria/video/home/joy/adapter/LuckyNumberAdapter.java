/*
 * Shows a list of integers as two-digit cells, with one drawn flag that marks every cell at once
 * through its selected state. setLuckyNumbers swaps in the drawn list and sets the flag; reset
 * clears only the flag and keeps the numbers on screen.
 */
package com.torraria.video.home.joy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannevel.box.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A row of numbers in cells; drawn lucky numbers (setLuckyNumbers) are shown marked. */
public class LuckyNumberAdapter extends RecyclerView.Adapter<LuckyNumberAdapter.NumberHolder> {

    private final Context context;
    private List<Integer> numbers;
    /**
     * One flag for the whole list, not per number.
     */
    private boolean drawn;

    public LuckyNumberAdapter(Context context, List<Integer> numbers) {
        this.context = context;
        this.numbers = numbers;
    }

    public void setData(List<Integer> numbers) {
        // A null list becomes empty; the constructor takes its list as given, which is why
        // getItemCount still checks for null.
        this.numbers = numbers == null ? new ArrayList<>() : numbers;
        notifyDataSetChanged();
    }

    /** Shows the drawn numbers, marked. */
    public void setLuckyNumbers(List<Integer> luckyNumbers) {
        // The flag is set before setData so the refresh it triggers rebinds the cells already
        // marked.
        drawn = true;
        setData(luckyNumbers);
    }

    /** Back to unmarked numbers, before a new draw. */
    public void reset() {
        drawn = false;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public NumberHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NumberHolder(LayoutInflater.from(context).inflate(R.layout.item_lottery_number, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull NumberHolder holder, int position) {
        holder.number.setText(format(numbers.get(position)));
        holder.number.setSelected(drawn);
    }

    @Override
    public int getItemCount() {
        return numbers == null ? 0 : numbers.size();
    }

    /** A lottery number in two digits. */
    public static String format(int number) {
        // Pads to at least two digits without cutting: 7 gives "07", 23 gives "23", 123 gives
        // "123"; Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%02d", number);
    }

    static class NumberHolder extends RecyclerView.ViewHolder {
        final TextView number;

        NumberHolder(View itemView) {
            super(itemView);
            number = itemView.findViewById(R.id.tv_number);
        }
    }
}
