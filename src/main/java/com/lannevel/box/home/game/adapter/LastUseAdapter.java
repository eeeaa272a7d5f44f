/*
 * Fills the four-column recently used grid. Each entry of the last-use list becomes a cell with a
 * circular icon view and a name, and a tap launches it through AppLauncher with the "appcenter"
 * source. The overrides delegate to createHolder and bindItem, which read the constructor's list
 * by position.
 */
package com.lannevel.box.home.game.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appbox.baseutils.ImageLoader;
import com.lannevel.box.R;
import com.lannevel.box.customview.CircleImageView;
import com.lannevel.box.home.AppLauncher;
import com.lannevel.box.home.game.entry.GameCenterEntry;
import com.lannevel.box.misc.RippleUtils;

import java.util.List;

public class LastUseAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Entries come from the section's last_use_list, and the list is held as it was passed in.
     */
    private List<GameCenterEntry.DataBean.GameListBean> items;

    public LastUseAdapter(Context context, List<GameCenterEntry.DataBean.GameListBean> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    public LastUseHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        return new LastUseHolder(LayoutInflater.from(this.context).inflate(R.layout.last_use_item_adapter, parent, false));
    }

    public void bindItem(@NonNull LastUseHolder holder, final int position) {
        // The item is final so the click listener can capture it; null entries are skipped without
        // binding.
        final GameCenterEntry.DataBean.GameListBean item = items.get(position);
        if (item != null) {
            if (!TextUtils.isEmpty(item.getIcon())) {
                // The icon is requested only for a non-empty URL. Its corner radius of 20 is
                // passed as is, while the other adapters convert theirs with dp2px.
                ImageLoader.loadRoundImage(holder.iconView, item.getIcon(), 20, R.drawable.logo);
            }
            holder.nameView.setText(item.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the quick_app and applet types launch. Both calls pass "appcenter" as
                    // the source, not "game", and the applet call takes real_id before id.
                    switch (item.getType()) {
                        case "quick_app":
                            AppLauncher.launchQuickApp(item.getName(), item.getId(), item.getReal_id(), item.getLink_url(), item.getIcon(), item.getDeeplink(), "appcenter");
                            break;
                        case "applet":
                            AppLauncher.launchApplet(item.getName(), item.getReal_id(), item.getId(), item.getLink_url(), item.getIcon(), "appcenter");
                            break;
                    }
                }
            });
            // The ripple is applied on every bind, after the click listener is set.
            RippleUtils.applyRipple(holder.itemView, R.drawable.ripple_bg);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns LastUseHolder instances.
        bindItem((LastUseHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid shows no cells instead of failing.
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class LastUseHolder extends RecyclerView.ViewHolder {
        private CircleImageView iconView;
        private TextView nameView;
        private LinearLayout contentLayout;

        public LastUseHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.img_icon);
            nameView = itemView.findViewById(R.id.tv_name);
            contentLayout = itemView.findViewById(R.id.main_content);
        }
    }


}
