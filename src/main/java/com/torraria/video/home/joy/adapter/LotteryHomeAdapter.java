/*
 * Turns the loader's ScratchCardInfoBean list into rows, picking the layout by each item's _id:
 * the literal ids "title" and "bottom" get a text row and every other id a card row. The host sets
 * the video flag and the countdown; both are read at bind or tap time, so a new countdown shows
 * only after the rows rebind. A tap either opens LotteryScratchActivity at once or first plays a
 * reward video and opens it only when the close callback reports the reward as verified.
 */
package com.torraria.video.home.joy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lannevel.box.BaseApplication;
import com.lannevel.box.R;
import com.lannevel.box.base.adapter.BaseRecyclerAdapter;
import com.lannevel.box.base.adapter.BaseViewHolder;
import com.lannevel.box.base.baseloader.ListLoader;
import com.lannevel.box.misc.ToastUtil;
import com.torraria.video.ads.AdManager;
import com.torraria.video.home.joy.LotteryScratchActivity;
import com.torraria.video.home.joy.entry.LotteryHomeEntry.DataBean.ScratchCardInfoBean;
import com.torraria.video.home.joy.util.TimeUtil;

/**
 * The scratch cards of the lottery home: a title row (the refill countdown and its text), a row
 * per card, which opens the card (after a reward video when the server asks for one), or a
 * bottom row when no card is left.
 */
public class LotteryHomeAdapter extends BaseRecyclerAdapter<BaseViewHolder> {

    /**
     * Title and bottom rows share TYPE_TITLE and TitleHolder, which tells them apart by _id again.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_CARD = 1;

    /**
     * True means each card needs a watched reward video before it opens.
     */
    private boolean scratchCardIsVideo;
    /**
     * A value of 0 or less hides the countdown on the title row.
     */
    private long scratchCardCountdown;

    public LotteryHomeAdapter(Context context, ListLoader dataLoader) {
        super(context, dataLoader);
    }

    public void setScratchCardIsVideo(boolean scratchCardIsVideo) {
        this.scratchCardIsVideo = scratchCardIsVideo;
    }

    public void setScratchCardCountdown(long scratchCardCountdown) {
        this.scratchCardCountdown = scratchCardCountdown;
    }

    /**
     * Unchecked cast: every loader item must be a ScratchCardInfoBean, or this throws
     * ClassCastException.
     */
    private ScratchCardInfoBean item(int position) {
        return (ScratchCardInfoBean) dataLoader.getItem(position);
    }

    @Override
    public int getViewTypeAt(int position) {
        String id = item(position).get_id();
        // Comparing from the literal side means a null _id is no error and yields a card row.
        return "title".equals(id) || "bottom".equals(id) ? TYPE_TITLE : TYPE_CARD;
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_TITLE) {
            return new TitleHolder(inflater.inflate(R.layout.item_lottery_title, parent, false));
        }
        return new CardHolder(inflater.inflate(R.layout.item_lottery_card, parent, false));
    }

    @Override
    public void bindItemViewHolder(BaseViewHolder holder, int position) {
        // Each holder type has its own bind, so this one call serves both rows.
        holder.bind(item(position), position, this);
    }

    private void openCard(ScratchCardInfoBean card) {
        // Without the video rule the card opens straight away with its number, reward and type.
        if (!scratchCardIsVideo) {
            LotteryScratchActivity.startLotteryActivity(context, card.getCard_num(), card.getReward(), card.getReward_type());
            return;
        }
        ToastUtil.show(BaseApplication.getHostContext(), "观看完视频后即可刮卡", Toast.LENGTH_SHORT);
        // The card stays captured by the callback; an error only shows a toast, and closing the
        // video without a verified reward opens nothing.
        AdManager.getInstance().showRewardVideo(new AdManager.RewardAdCallback() {
            @Override
            public void onError(String ty) {
                ToastUtil.show(BaseApplication.getHostContext(), "网络异常，请稍后再试", Toast.LENGTH_LONG);
            }

            @Override
            public void onClose(String ty, boolean isRewardVerify) {
                if (isRewardVerify) {
                    LotteryScratchActivity.startLotteryActivity(context, card.getCard_num(), card.getReward(), card.getReward_type());
                }
            }

            @Override
            public void onVideoComplete(String ty) {
            }

            @Override
            public void onShow(String ty) {
            }
        }, AdManager.getRewardSlotId(), null);
    }

    class TitleHolder extends BaseViewHolder<ScratchCardInfoBean> {
        private final TextView desc;
        private final TextView countdown;

        TitleHolder(View itemView) {
            super(itemView);
            desc = itemView.findViewById(R.id.tv_desc);
            countdown = itemView.findViewById(R.id.tv_countdown);
        }

        @Override
        public void bind(ScratchCardInfoBean data, int position, RecyclerView.Adapter adapter) {
            desc.setText(data.getDesc());
            boolean title = "title".equals(data.get_id());
            // Only the "title" row with a positive countdown shows it; the "bottom" row shows just
            // its description.
            countdown.setVisibility(title && scratchCardCountdown > 0 ? View.VISIBLE : View.GONE);
            // The text is set even when hidden, so the row is ready if a rebind makes it visible.
            countdown.setText(TimeUtil.formatCountdown(scratchCardCountdown) + "后刷新");
        }
    }

    class CardHolder extends BaseViewHolder<ScratchCardInfoBean> {
        private final TextView reward;
        private final TextView desc;

        CardHolder(View itemView) {
            super(itemView);
            reward = itemView.findViewById(R.id.tv_reward);
            desc = itemView.findViewById(R.id.tv_desc);
        }

        @Override
        public void bind(ScratchCardInfoBean data, int position, RecyclerView.Adapter adapter) {
            // Type "gold" appends 金币; any other type, null included, appends 元现金.
            reward.setText(data.getReward() + ("gold".equals(data.getReward_type()) ? "金币" : "元现金"));
            desc.setText(data.getDesc());
            // The listener is replaced on each bind, so a recycled row opens the card it now
            // shows.
            itemView.setOnClickListener(v -> openCard(data));
        }
    }
}
