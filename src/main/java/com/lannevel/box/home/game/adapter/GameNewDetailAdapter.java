/*
 * Feeds the three-row grid of the big-style section. Each entry of the section's data list becomes
 * a wide card with an icon, a title and a description, and a tap launches it through AppLauncher
 * tagged "game_new" with the section name as source. The create and bind overrides delegate to the
 * typed createHolder and bindItem, which share the list and source given to the constructor.
 */
package com.lannevel.box.home.game.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appbox.baseutils.ImageLoader;
import com.appbox.baseutils.ScreenUtils;
import com.lannevel.box.R;
import com.lannevel.box.home.AppLauncher;
import com.lannevel.box.home.game.entry.GameCenterEntry;
import com.lannevel.box.misc.DensityUtil;
import com.lannevel.box.misc.RippleUtils;

import java.util.List;

public class GameNewDetailAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<GameCenterEntry.DataBean.GameListBean> items;
    /**
     * Section name from the outer list, passed as the last argument of every launch.
     */
    private String source;

    public GameNewDetailAdapter(Context context, List<GameCenterEntry.DataBean.GameListBean> items, String source) {
        this.context = context;
        this.items = items;
        this.source= source;
    }

    @NonNull
    public GameNewDetailHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        return new GameNewDetailHolder(LayoutInflater.from(this.context).inflate(R.layout.game_new_detail_item, parent, false));
    }

    public void bindItem(@NonNull GameNewDetailHolder holder, int position) {
        // The position indexes the constructor's list; null entries are skipped without binding.
        GameCenterEntry.DataBean.GameListBean bean = items.get(position);
        if (bean != null) {
            // Each item spans the screen width minus 30dp
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Example: on a 1080px-wide screen at density 3, 30dp is 90px, so each card is 990px
            // wide. This value replaces the MATCH_PARENT width passed to the constructor above.
            layoutParams.width = ScreenUtils.getScreenWidth(context) - DensityUtil.dp2px(context, 30);
            holder.itemView.setLayoutParams(layoutParams);
            // The icon is requested only for a non-empty URL, with 10dp corners and the logo as
            // fallback.
            if (!TextUtils.isEmpty(bean.getIcon()))
                ImageLoader.loadRoundImage(holder.iconView, bean.getIcon(), DensityUtil.dp2px(context, 10), R.drawable.logo);
            RippleUtils.applyRipple(holder.itemView, R.drawable.ripple_bg);
            holder.titleView.setText(bean.getName());
            holder.descView.setText(bean.getDesc());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Types other than quick_app and applet launch nothing. The applet call takes
                    // real_id before id, the reverse of the quick app call.
                    switch (bean.getType()) {
                        case "quick_app":
                            AppLauncher.launchQuickAppInSection(bean.getName(), bean.getId(), bean.getReal_id(), bean.getLink_url(), bean.getIcon(), bean.getDeeplink(), "game_new" ,source);
                            break;
                        case "applet":
                            AppLauncher.launchAppletInSection(bean.getName(), bean.getReal_id(), bean.getId(), bean.getLink_url(), bean.getIcon(), "game_new" ,source);
                            break;
                    }
                }
            });
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns GameNewDetailHolder instances.
        bindItem((GameNewDetailHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid shows no cards instead of failing.
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class GameNewDetailHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView titleView;
        private TextView descView;

        public GameNewDetailHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.img_icon);
            titleView = itemView.findViewById(R.id.tv_title);
            descView = itemView.findViewById(R.id.tv_desc);
        }
    }


}
