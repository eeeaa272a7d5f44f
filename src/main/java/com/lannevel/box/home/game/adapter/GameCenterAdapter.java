/*
 * Builds the game center screen as one RecyclerView list fed by a ListLoader. getViewTypeAt reads
 * each item's style, createItemViewHolder inflates the matching layout, and bindItemViewHolder
 * passes the loader's item at that position to the holder's bind. Single game cards take one
 * column of the parent's StaggeredGridLayoutManager, while title rows, the recently used grid and
 * the two section strips span every column. Section holders build a nested RecyclerView on each
 * bind, with its own adapter over the entry's child list. Taps start quick apps or applets through
 * AppLauncher, or open the history or section detail screens.
 */
package com.lannevel.box.home.game.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.appbox.baseutils.ImageLoader;
import com.lannevel.box.R;
import com.lannevel.box.base.adapter.BaseRecyclerAdapter;
import com.lannevel.box.base.adapter.BaseViewHolder;
import com.lannevel.box.base.baseloader.ListLoader;
import com.lannevel.box.home.AppLauncher;
import com.lannevel.box.home.app.AppCenterDetailActivity;
import com.lannevel.box.home.app.AppHistoryActivity;
import com.lannevel.box.home.game.entry.GameCenterEntry;
import com.lannevel.box.misc.DensityUtil;
import com.torraria.video.customview.CustomLinearLayoutManager;

import java.util.List;

/**
 * The parent RecyclerView must use a StaggeredGridLayoutManager, because every holder casts its
 * layout params to StaggeredGridLayoutManager.LayoutParams. The view type numbers 0 to 5 are
 * shared by getViewTypeAt and createItemViewHolder, so they must change together.
 */
public class GameCenterAdapter extends BaseRecyclerAdapter<GameCenterAdapter.GameItemViewHolder> {

    public GameCenterAdapter(Context context, ListLoader dataLoader) {
        super(context, dataLoader);
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Each branch matches a code from getViewTypeAt: 0 is the rectangle card, 1 the square
        // card, 2 the horizontal strip, 3 the three-row grid, 4 the title, and any other code the
        // recently used section.
        if (viewType == 0) {
            return new LargeGameViewHolder(inflater.inflate(R.layout.game_item_large, parent, false));
        } else if (viewType == 1) {
            return new GameItemViewHolder(inflater.inflate(R.layout.game_item, parent, false));
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.game_hot_item, parent, false);
            // Full span stretches the strip across all columns of the staggered grid instead of
            // one cell. Cards of types 0 and 1 skip this and stay one column wide.
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            params.setFullSpan(true);
            return new HorizontalSectionViewHolder(view);
        } else if (viewType == 3) {
            View view = inflater.inflate(R.layout.game_new_item, parent, false);
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            params.setFullSpan(true);
            return new GridSectionViewHolder(view);
        } else if (viewType == 4) {
            View view = inflater.inflate(R.layout.game_title_item, parent, false);
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            params.setFullSpan(true);
            return new NameViewHolder(view);
        } else {
            // Fallback layout for any unrecognized style; it also spans the full width.
            View view = inflater.inflate(R.layout.game_center_adapter, parent, false);
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            ListSectionViewHolder viewHolder = new ListSectionViewHolder(view);
            layoutParams.setFullSpan(true);
            return viewHolder;
        }
    }

    @Override
    public void bindItemViewHolder(BaseViewHolder holder, int position) {
        // Without a loader nothing is bound, and a null item list also leaves the holder as it
        // was. Each holder gets the adapter itself as its third argument.
        if (dataLoader == null) return;
        List<GameCenterEntry.DataBean.GameListBean> items = dataLoader.getItems();
        if (items != null) holder.bind(items.get(position), position, this);
    }

    // Maps the item's style to a view type; unknown styles use the recently-used section
    @Override
    public int getViewTypeAt(int position) {
        // The cast assumes every loader item is a GameListBean. A null style falls through every
        // equals check to type 5, because the string literal is the receiver.
        GameCenterEntry.DataBean.GameListBean data = (GameCenterEntry.DataBean.GameListBean) dataLoader.getItem(position);
        String itemType = data.getStyle();
        if ("rectangle".equals(itemType)) {
            return 0;
        } else if ("square".equals(itemType)) {
            return 1;
        } else if ("small".equals(itemType)) {
            return 2;
        } else if ("big".equals(itemType)) {
            return 3;
        } else if ("title".equals(itemType)) {
            return 4;
        } else {
            return 5;
        }
    }

    /**
     * Full-size card for the rectangle style: background art with 8dp corners, an icon with 6dp
     * corners, a name and a description, each image with its own fallback drawable.
     */
    public class LargeGameViewHolder extends BaseViewHolder<GameCenterEntry.DataBean.GameListBean> {
        public ImageView backgroundImage;
        public ImageView iconView;
        public TextView nameView, descView;

        public LargeGameViewHolder(View itemView) {
            super(itemView);
            backgroundImage = itemView.findViewById(R.id.img_game_back);
            iconView = itemView.findViewById(R.id.img_icon);
            nameView = itemView.findViewById(R.id.tv_name);
            descView = itemView.findViewById(R.id.tv_desc);
        }

        @Override
        public void bind(final GameCenterEntry.DataBean.GameListBean bean, int position, RecyclerView.Adapter adapter) {
            if (bean == null) return;
            ImageLoader.loadRoundImage(backgroundImage, bean.getBackground_url(), DensityUtil.dp2px(context, 8), R.drawable.mix_bg_2);
            ImageLoader.loadRoundImage(iconView, bean.getIcon(), DensityUtil.dp2px(context, 6), R.drawable.logo);
            descView.setText(bean.getDesc());
            nameView.setText(bean.getName());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the quick_app and applet types launch anything; for any other type the
                    // tap does nothing. Both calls pass "game" as the source, and launchApplet
                    // takes real_id before id, the reverse of the order in launchQuickApp.
                    switch (bean.getType()) {
                        case "quick_app":
                            AppLauncher.launchQuickApp(bean.getName(), bean.getId(), bean.getReal_id(), bean.getLink_url(), bean.getIcon(), bean.getDeeplink(), "game");
                            break;
                        case "applet":
                            AppLauncher.launchApplet(bean.getName(), bean.getReal_id(), bean.getId(), bean.getLink_url(), bean.getIcon(), "game");
                            break;
                    }
                }
            });
            // The last item gets an extra bottom margin when the list has more than three items
            if (getItemCount() > 3 && position == getItemCount() - 1) {
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
                lp.setMargins(DensityUtil.dp2px(context , 4.0f), DensityUtil.dp2px(context , 8), DensityUtil.dp2px(context , 4.0f), DensityUtil.dp2px(context , 10.0f));
                itemView.setLayoutParams(lp);
            } else {
                // Margins are reset here because holders are recycled, and a holder last bound at
                // the final position would otherwise keep its 10dp bottom margin. Example: with 5
                // items, position 4 gets 4/8/4/10dp margins; with 3 items, position 2 gets 0dp at
                // the bottom.
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
                lp.setMargins(DensityUtil.dp2px(context , 4.0f), DensityUtil.dp2px(context , 8), DensityUtil.dp2px(context , 4.0f), DensityUtil.dp2px(context , 0));
                itemView.setLayoutParams(lp);
            }


        }
    }

    /**
     * Card for the square style. It binds the same way as LargeGameViewHolder, apart from using
     * the game_item layout and the mix_bg_1 fallback, and it follows the same click and margin
     * rules.
     */
    public class GameItemViewHolder extends BaseViewHolder<GameCenterEntry.DataBean.GameListBean> {
        public ImageView backgroundImage;
        public ImageView iconView;
        public TextView nameView, descView;

        public GameItemViewHolder(View itemView) {
            super(itemView);
            backgroundImage = itemView.findViewById(R.id.img_game_back);
            iconView = itemView.findViewById(R.id.img_icon);
            nameView = itemView.findViewById(R.id.tv_name);
            descView = itemView.findViewById(R.id.tv_desc);
        }

        @Override
        public void bind(final GameCenterEntry.DataBean.GameListBean bean, int position, RecyclerView.Adapter adapter) {
            if (bean == null) return;
            ImageLoader.loadRoundImage(backgroundImage, bean.getBackground_url(), DensityUtil.dp2px(context, 8), R.drawable.mix_bg_1);
            ImageLoader.loadRoundImage(iconView, bean.getIcon(), DensityUtil.dp2px(context, 6), R.drawable.logo);
            descView.setText(bean.getDesc());
            nameView.setText(bean.getName());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (bean.getType()) {
                        case "quick_app":
                            AppLauncher.launchQuickApp(bean.getName(), bean.getId(), bean.getReal_id(), bean.getLink_url(), bean.getIcon(), bean.getDeeplink(), "game");
                            break;
                        case "applet":
                            AppLauncher.launchApplet(bean.getName(), bean.getReal_id(), bean.getId(), bean.getLink_url(), bean.getIcon(), "game");
                            break;
                    }
                }
            });
            // Same rule as the rectangle card: with more than three items, the last position gets
            // a 10dp bottom margin, and every other bind resets it to 0.
            if (getItemCount() > 3 && position == getItemCount() - 1) {
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
                lp.setMargins(DensityUtil.dp2px(context , 4.0f), DensityUtil.dp2px(context , 8), DensityUtil.dp2px(context , 4.0f), DensityUtil.dp2px(context , 10.0f));
                itemView.setLayoutParams(lp);
            } else {
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
                lp.setMargins(DensityUtil.dp2px(context , 4.0f), DensityUtil.dp2px(context , 8), DensityUtil.dp2px(context , 4.0f), DensityUtil.dp2px(context , 0));
                itemView.setLayoutParams(lp);
            }

        }
    }

    /**
     * Recently used section, the layout for every unrecognized style. It shows the entry's
     * last_use_list in a nested grid, and a tap on the row or on its more icon opens the game
     * history screen.
     */
    public class ListSectionViewHolder extends BaseViewHolder<GameCenterEntry.DataBean.GameListBean> {
        public RecyclerView itemRecycler;
        public TextView titleView;
        public ImageView moreImage;

        public ListSectionViewHolder(View itemView) {
            super(itemView);
            // The grey background is set once here rather than on each bind.
            itemView.setBackgroundColor(Color.parseColor("#F2F3F5"));
            itemRecycler = itemView.findViewById(R.id.item_recycler);
            titleView = itemView.findViewById(R.id.tv_title);
            moreImage = itemView.findViewById(R.id.img_more);
        }

        @Override
        public void bind(GameCenterEntry.DataBean.GameListBean bean, int position, RecyclerView.Adapter adapter) {
            if (bean == null) return;
            // A new 4-column layout manager and a new LastUseAdapter are created on every bind, so
            // the inner grid always shows the bound entry. For example, 9 entries fill three rows
            // of 4, 4 and 1.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            itemRecycler.setLayoutManager(layoutManager);
            // Turning off focus keeps the nested grid from taking focus as it lays out inside the
            // outer list. With nested scrolling also off, it moves only together with the outer
            // list.
            itemRecycler.setFocusableInTouchMode(false);
            itemRecycler.setFocusable(false);
            itemRecycler.setAdapter(new LastUseAdapter(context, bean.getLast_use_list()));
            itemRecycler.setNestedScrollingEnabled(false);
            // The more icon is made visible on each bind. Both the icon and the row open the
            // history screen with the "game" category.
            moreImage.setVisibility(View.VISIBLE);
            moreImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppHistoryActivity.startHistoryActivity(context, "game");
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppHistoryActivity.startHistoryActivity(context, "game");
                }
            });

        }
    }

    /**
     * Title row for the title style; it shows only the entry's name.
     */
    public class NameViewHolder extends BaseViewHolder<GameCenterEntry.DataBean.GameListBean> {
        public TextView nameView;

        public NameViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_name);
        }

        @Override
        public void bind(GameCenterEntry.DataBean.GameListBean data, int position, RecyclerView.Adapter adapter) {
            if (data == null) return;
            nameView.setText(data.getName());


        }
    }

    /**
     * Strip for the small style: the entry's name becomes the section title, and its data list
     * scrolls sideways through a GameHotDetailAdapter.
     */
    public class HorizontalSectionViewHolder extends BaseViewHolder<GameCenterEntry.DataBean.GameListBean> {
        public RecyclerView hotRecycler;
        public TextView titleView, moreView;

        public HorizontalSectionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_name);
            moreView = itemView.findViewById(R.id.tv_more);
            hotRecycler = itemView.findViewById(R.id.hot_recycler);
        }

        @Override
        public void bind(GameCenterEntry.DataBean.GameListBean bean, int position, RecyclerView.Adapter adapter) {
            if (bean == null) return;
            // The listener captures the bean from this bind, so a recycled holder opens the detail
            // screen for the section it currently shows.
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppCenterDetailActivity.startActivity(context, bean.getName(), "game");
                }
            });
            titleView.setText(bean.getName());
            // The section name goes to GameHotDetailAdapter as its source, and that adapter
            // forwards it on each launch.
            CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(context);
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            hotRecycler.setLayoutManager(layoutManager);
            hotRecycler.setAdapter(new GameHotDetailAdapter(context, bean.getData(), bean.getName()));
        }
    }

    /**
     * Section for the big style. It wires the title and the more link like
     * HorizontalSectionViewHolder, but puts the data into a GameNewDetailAdapter laid out as a
     * grid.
     */
    public class GridSectionViewHolder extends BaseViewHolder<GameCenterEntry.DataBean.GameListBean> {
        public RecyclerView hotRecycler;
        public TextView titleView, moreView;

        public GridSectionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_name);
            moreView = itemView.findViewById(R.id.tv_more);
            hotRecycler = itemView.findViewById(R.id.hot_recycler);
        }

        @Override
        public void bind(GameCenterEntry.DataBean.GameListBean bean, int position, RecyclerView.Adapter adapter) {
            if (bean == null) return;
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppCenterDetailActivity.startActivity(context, bean.getName(), "game");
                }
            });
            titleView.setText(bean.getName());
            // A horizontal GridLayoutManager with span count 3 gives three rows that fill column
            // by column. For example, 7 items make columns of 3, 3 and 1 that scroll sideways.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 3, RecyclerView.HORIZONTAL, false);
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            hotRecycler.setLayoutManager(layoutManager);
            hotRecycler.setAdapter(new GameNewDetailAdapter(context, bean.getData(), bean.getName()));
        }
    }

}
