/*
 * Turns the VideoAdEntity list into full-page rows, choosing an ad holder or a video holder from
 * each entity's type. A video bind sets up the SmallVideoPlayer with the proxied play URL only
 * when the player must change source. Otherwise it just redraws the title, follow and like text,
 * so a follow, like or ad insertion does not restart a playing video. The owner steers this
 * through startPosition, needReset, followUpdated and adInserted, which it sets before notifying
 * the adapter. The back listener must be set before rows are created.
 */
package com.torraria.video.home.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannevel.box.BaseApplication;
import com.lannevel.box.R;
import com.torraria.video.home.video.SmallVideoPlayer;
import com.torraria.video.home.video.bean.SmallVideoEntity;
import com.torraria.video.home.video.bean.VideoAdEntity;

import java.util.List;

import cn.jzvd.JZVideoPlayer;

/**
 * The rows of the short-video feeds, one page each: a video (SmallVideoPlayer with its title,
 * follow, like and share buttons) or a draw-video ad. The feeds start playback of the row that
 * snaps into view; a bind only sets the row up. Taps go to the ItemActionListener.
 */
public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Implemented by a host that lets the feed be left. Whether one is set also decides whether
     * the back view is shown.
     */
    public interface OnBackPressedListener {
        void onBackPressed();
    }

    /**
     * Receives taps with the row's adapter position and its video entity; the adapter itself
     * changes nothing on a tap.
     */
    public interface ItemActionListener {
        void onLike(int position, SmallVideoEntity smallVideoEntity);

        void onFollow(int position, SmallVideoEntity smallVideoEntity);

        void onShare(int position, SmallVideoEntity smallVideoEntity);
    }

    private final Context context;
    private final List<VideoAdEntity> list;
    private OnBackPressedListener onBackPressedListener;
    private ItemActionListener itemActionListener;
    /** The row the list opens at: after a reset its player is set up anew. */
    private int startPosition;
    /**
     * Set by the owner and cleared by the first bind of startPosition that uses it, so one request
     * gives one reset.
     */
    private boolean needReset;
    /** A follow or an ad changed the rows: a rebind keeps the players that show the same video. */
    private boolean followUpdated;
    /**
     * Together with followUpdated, lets a rebind of a row that already holds its video skip setUp.
     * This adapter clears neither flag; only the setters change them.
     */
    private boolean adInserted;

    public VideoAdapter(Context context, List<VideoAdEntity> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    public void setItemActionListener(ItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public void setNeedReset(boolean needReset) {
        this.needReset = needReset;
    }

    public void setFollowUpdated(boolean followUpdated) {
        this.followUpdated = followUpdated;
    }

    public void setAdInserted(boolean adInserted) {
        this.adInserted = adInserted;
    }

    /** A like was answered: the next bind of the row only redraws its buttons. */
    public void updateLikeState() {
        // Uses the same flag as a follow, so a full bind of the liked row also keeps its player.
        followUpdated = true;
    }

    @Override
    public int getItemViewType(int position) {
        // The entity's type doubles as the view type. onCreateViewHolder treats every value other
        // than SHORT_VIDEO_AD_TYPE as a video.
        return list.get(position).type;
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == VideoAdEntity.SHORT_VIDEO_AD_TYPE) {
            return new AdViewHolder(inflater.inflate(R.layout.small_video_ad_item, parent, false));
        }
        return new VideoViewHolder(inflater.inflate(R.layout.small_video_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VideoAdEntity entity = list.get(position);
        if (holder instanceof AdViewHolder) {
            ((AdViewHolder) holder).bind(entity);
            return;
        }
        VideoViewHolder videoHolder = (VideoViewHolder) holder;
        SmallVideoEntity video = entity.smallVideoEntity;
        // Compares by reference, so the player counts as holding this video only if it holds this
        // very object, not an equal copy.
        boolean sameVideo = videoHolder.videoPlayer.dataSourceEntity == video;
        boolean reset = needReset && position == startPosition;
        // setUp runs when the holder got another video, when a reset is due, or when neither flag
        // is set. Example: with followUpdated true, startPosition 3 and needReset false, rebinding
        // row 3 with its own video skips setUp and only redraws the buttons. After
        // setNeedReset(true), the same rebind sets the player up again.
        if (!sameVideo || reset || !(followUpdated || adInserted)) {
            if (reset) {
                needReset = false;
                // Dropping the player's old source lets setUp take even the same URL as a new one.
                videoHolder.videoPlayer.dataSourceObjects = null;
            }
            videoHolder.videoPlayer.setDataSourceEntity(video);
            // The play URL is routed through the application's proxy. SCREEN_WINDOW_LIST sets the
            // player up as a list item rather than full screen.
            videoHolder.videoPlayer.setUp(BaseApplication.getProxy().getProxyUrl(video.getPlay_url()),
                    JZVideoPlayer.SCREEN_WINDOW_LIST);
        }
        // Buttons are redrawn on every bind, including binds that keep the player.
        videoHolder.bindButtons(video);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // A payload (the like's answer) redraws the buttons only: the video keeps playing.
        if (!payloads.isEmpty() && holder instanceof VideoViewHolder) {
            ((VideoViewHolder) holder).bindButtons(list.get(position).smallVideoEntity);
            return;
        }
        onBindViewHolder(holder, position);
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public SmallVideoPlayer videoPlayer;
        private final TextView titleText, followText, likeText, shareText;

        VideoViewHolder(View itemView) {
            super(itemView);
            videoPlayer = itemView.findViewById(R.id.video_player);
            titleText = itemView.findViewById(R.id.tv_title);
            followText = itemView.findViewById(R.id.tv_follow);
            likeText = itemView.findViewById(R.id.tv_like);
            shareText = itemView.findViewById(R.id.tv_share);
            View backView = itemView.findViewById(R.id.tv_back);
            // Visibility is decided once, when the holder is created, so a listener set later does
            // not show the back view on holders already made. The click check below still reads
            // the current listener.
            backView.setVisibility(onBackPressedListener != null ? View.VISIBLE : View.GONE);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBackPressedListener != null) {
                        onBackPressedListener.onBackPressed();
                    }
                }
            });
        }

        void bindButtons(final SmallVideoEntity video) {
            titleText.setText(video.getTitle());
            // Labels are fixed text, and the like label joins the state word and like_count with a
            // space.
            followText.setText(video.isIs_follow() ? "已关注" : "+关注");
            likeText.setText((video.isIs_like() ? "已赞 " : "赞 ") + video.getLike_count());
            // Listeners are set on each bind so they close over the video now shown.
            // getAdapterPosition gives the current position, or RecyclerView.NO_POSITION while the
            // row is being removed, and that value is passed on as is.
            followText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemActionListener != null) {
                        itemActionListener.onFollow(getAdapterPosition(), video);
                    }
                }
            });
            likeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemActionListener != null) {
                        itemActionListener.onLike(getAdapterPosition(), video);
                    }
                }
            });
            shareText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemActionListener != null) {
                        itemActionListener.onShare(getAdapterPosition(), video);
                    }
                }
            });
        }
    }

    static class AdViewHolder extends RecyclerView.ViewHolder {
        private final FrameLayout container;

        AdViewHolder(View itemView) {
            super(itemView);
            // The row layout's root must be a FrameLayout, or this cast fails when the holder is
            // created.
            container = (FrameLayout) itemView;
        }

        void bind(VideoAdEntity entity) {
            // Clears the ad a recycled row held before; an entity without an ad leaves the row
            // empty.
            container.removeAllViews();
            if (entity.drawVideoAd == null) {
                return;
            }
            View adView = entity.drawVideoAd.getAdView();
            // A View can have only one parent and addView throws if it already has one, so an ad
            // view shown in another row is detached first.
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            container.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
