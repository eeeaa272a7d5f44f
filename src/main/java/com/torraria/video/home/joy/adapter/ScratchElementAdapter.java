/*
 * Binds a list of strings to cells that reuse the lottery number layout, one string per cell in
 * list order.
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

import java.util.List;

/** The elements under a scratch card's upper cover, a cell each. */
public class ScratchElementAdapter extends RecyclerView.Adapter<ScratchElementAdapter.ElementHolder> {

    private final Context context;
    /**
     * Held by reference with no setter, so a change made by the caller shows only after that
     * caller notifies the adapter.
     */
    private final List<String> elements;

    public ScratchElementAdapter(Context context, List<String> elements) {
        this.context = context;
        this.elements = elements;
    }

    @NonNull
    @Override
    public ElementHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ElementHolder(LayoutInflater.from(context).inflate(R.layout.item_lottery_number, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ElementHolder holder, int position) {
        holder.name.setText(elements.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list gives no cells instead of an exception.
        return elements == null ? 0 : elements.size();
    }

    static class ElementHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ElementHolder(View itemView) {
            super(itemView);
            // The element text goes into the number cell's tv_number view, as item_lottery_number
            // is shared with LuckyNumberAdapter.
            name = itemView.findViewById(R.id.tv_number);
        }
    }
}
