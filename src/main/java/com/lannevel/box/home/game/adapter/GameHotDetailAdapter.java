/*
 * Feeds the horizontal strip of the small-style section. Each entry of the section's data list
 * becomes a tile with an icon, a name, a background and a ripple, and a tap launches it through
 * AppLauncher tagged "game_hot" with the section name as source. onCreateViewHolder and
 * onBindViewHolder only delegate to the typed createHolder and bindItem.
 */
package com.lannevel.box.home.game.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appbox.baseutils.ImageLoader;
import com.lannevel.box.R;
import com.lannevel.box.home.AppLauncher;
import com.lannevel.box.home.game.entry.GameCenterEntry;
import com.lannevel.box.misc.DensityUtil;
import com.lannevel.box.misc.RippleUtils;

import java.util.List;

public class GameHotDetailAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<GameCenterEntry.DataBean.GameListBean> items;
    /**
     * Section name from the outer list, passed as the last argument of every launch.
     */
    private String source;

    public GameHotDetailAdapter(Context context, List<GameCenterEntry.DataBean.GameListBean> items, String source) {
        this.context = context;
        this.items = items;
        this.source= source;
    }

    @NonNull
    public GameHotDetailHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        return new GameHotDetailHolder(LayoutInflater.from(this.context).inflate(R.layout.game_hot_detail_item, parent, false));
    }

    public void bindItem(@NonNull GameHotDetailHolder holder, int position) {
        // The position indexes the list given to the constructor; null entries are skipped without
        // binding.
        GameCenterEntry.DataBean.GameListBean bean = items.get(position);
        if (bean != null) {
            // The icon is loaded only for a non-empty URL, with 10dp corners and the logo as
            // placeholder; without a URL the row shows the logo.
            if (!TextUtils.isEmpty(bean.getIcon()))
                ImageLoader.loadRoundImage(holder.iconView, bean.getIcon(), DensityUtil.dp2px(context, 10), R.drawable.logo);
            else
                holder.iconView.setImageResource(R.drawable.logo);
            // The background and the ripple are applied again on every bind, not once when the
            // holder is created.
            holder.contentLayout.setBackgroundResource(R.drawable.appcenter_item);
            RippleUtils.applyRipple(holder.itemView, R.drawable.ripple_bg);
            holder.nameView.setText(bean.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Types other than quick_app and applet launch nothing. The applet call takes
                    // real_id before id, the reverse of the quick app call.
                    switch (bean.getType()) {
                        case "quick_app":
                            AppLauncher.launchQuickAppInSection(bean.getName(), bean.getId(), bean.getReal_id(), bean.getLink_url(), bean.getIcon(), bean.getDeeplink(), "game_hot" ,source);
                            break;
                        case "applet":
                            AppLauncher.launchAppletInSection(bean.getName(), bean.getReal_id(), bean.getId(), bean.getLink_url(), bean.getIcon(), "game_hot" ,source);
                            break;
                    }
                }
            });
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns GameHotDetailHolder instances.
        bindItem((GameHotDetailHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the strip shows no tiles instead of failing.
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class GameHotDetailHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private LinearLayout contentLayout;

        public GameHotDetailHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.img_icon);
            nameView = itemView.findViewById(R.id.tv_name);
            contentLayout = itemView.findViewById(R.id.main_content);
        }
    }


}
