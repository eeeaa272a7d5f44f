/*
 * getView reuses convertView or inflates the given layout, then fills each denomination's cell.
 * The amount text has trailing zeros stripped. The "-2" status shows the withdrawn label, and the
 * cell at selectedPosition is activated. setSelectedPosition moves that mark and redraws the grid.
 */
package com.torraria.video.home.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lannevel.box.R;
import com.torraria.video.home.me.entity.WithdrawItemData;

import java.math.BigDecimal;
import java.util.List;

/**
 * The withdraw denominations of the personal page in a grid: the amount in yuan, "已提现" on one
 * already withdrawn (status "-2"), and the selected one marked.
 */
public class CashingItemAdapter extends ArrayAdapter<WithdrawItemData> {

    private final int resource;
    /**
     * Starts at 0, so the first denomination is marked until setSelectedPosition is called.
     */
    private int selectedPosition;

    public CashingItemAdapter(Context context, int resource, List<WithdrawItemData> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        WithdrawItemData item = getItem(position);
        // Goes through the value's text so trailing zeros drop without scientific notation: a text
        // of "10.0" becomes "10" and "0.50" becomes "0.5".
        String amount = new BigDecimal(String.valueOf(item.getDenomination())).stripTrailingZeros().toPlainString();
        ((TextView) view.findViewById(R.id.tv_cashing_num)).setText(getContext().getString(R.string.cashing_num, amount));
        // Set both ways because a reused view may still show the label from another item.
        view.findViewById(R.id.tv_cashing_done).setVisibility("-2".equals(item.getStatus()) ? View.VISIBLE : View.GONE);
        // Activated rather than selected marks the chosen cell, again set both ways for reused
        // views.
        view.setActivated(position == selectedPosition);
        return view;
    }
}
