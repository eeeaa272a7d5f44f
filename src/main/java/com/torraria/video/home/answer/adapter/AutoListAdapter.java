/*
 * Gives a RecyclerView an effectively endless run of identical items, each inflated from one
 * layout; the background ImageView is looked up but binding changes nothing.
 */
package com.torraria.video.home.answer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannevel.box.R;

public class AutoListAdapter extends RecyclerView.Adapter {

    private final Context context;

    class AutoListViewHolder extends RecyclerView.ViewHolder {

        ImageView backgroundImage;

        public AutoListViewHolder(View itemView) {
            super(itemView);
            backgroundImage = itemView.findViewById(R.id.iv_login_bg);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((AutoListViewHolder) holder, position);
    }

    public AutoListAdapter(Context context) {
        this.context = context;
    }

    public AutoListViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.auto_list_item, parent, false);
        return new AutoListViewHolder(itemView);
    }

    /**
     * Does nothing for any position, so every item shows the layout's own content.
     */
    public void bindHolder(AutoListViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        // 近似无限的条目数
        return Integer.MAX_VALUE;
    }
}
