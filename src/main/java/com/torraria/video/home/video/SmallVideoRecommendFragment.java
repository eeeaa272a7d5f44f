/*
 * Shows a vertical feed of short videos, one per page, fetched from a list endpoint. It can be
 * seeded with videos passed in through the arguments, and draw video ads are spliced in after each
 * page arrives. loadData posts the request, parseVideoList wraps each returned item into
 * newVideoList, updateVideoList merges that into videoAdList (the list the adapter reads), and
 * loadDrawAd then inserts ads into that same list at indexes counted from insertOffset. The
 * isRequesting flag gates every load and also swallows touches until setRefreshing(false) clears
 * it. Playback follows the snapped child: when scrolling settles, autoPlay starts the player in
 * the newly snapped holder, and visibility and lifecycle callbacks pause, resume or release it.
 */
package com.torraria.video.home.video;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jzvd.JZVideoPlayer;

import com.appbox.baseutils.Logger;
import com.appbox.baseutils.NetworkUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.request.PostRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.R;
import com.lannevel.box.account.AccountManager;
import com.lannevel.box.base.baseloader.VSwipeRefreshLayout;
import com.lannevel.box.dialog.DialogHelper;
import com.lannevel.box.base.BaseFragment;
import com.lannevel.box.misc.HandlerTask;
import com.lannevel.box.misc.ToastUtil;
import com.lannevel.box.misc.DensityUtil;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.torraria.video.ads.AdManager;
import com.torraria.video.adapter.LoadMoreAdapter;
import com.torraria.video.customview.CustomLinearLayoutManager;
import com.torraria.video.home.video.adapter.VideoAdapter;
import com.torraria.video.home.video.bean.SmallVideoEntity;
import com.torraria.video.home.video.bean.VideoAdEntity;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmallVideoRecommendFragment extends BaseFragment {

    public Handler handler = new UiHandler();
    private int snapIndex = 0;
    /**
     * Seed videos from the arguments; updateVideoList puts them ahead of the first fetched page,
     * then clears them so later pages do not repeat them.
     */
    private List<VideoAdEntity> tempVideoList;
    /**
     * Index into the seeded list where the feed should open; it is handed to the adapter as its
     * start position and scrolled to once.
     */
    private int initPosition;
    /**
     * Holds only the most recently parsed page; it is cleared and refilled on every successful
     * response.
     */
    private ArrayList<VideoAdEntity> newVideoList;
    /**
     * Shared with VideoAdapter by reference, so every change here or from DrawAdLoader shows up
     * only after a notifyDataSetChanged call.
     */
    public List<VideoAdEntity> videoAdList;
    private VideoAdapter adapter;
    private RecyclerView recyclerView;
    private HandlerTask playbackController;
    private VSwipeRefreshLayout refreshLayout;
    private PagerSnapHelper snapHelper;
    private CustomLinearLayoutManager layoutManager;
    /**
     * Child that autoPlay last started; autoPlay does nothing while the snapped child is still
     * this view, so clearing it forces the next call to start playback again.
     */
    public View snapView;
    private LoadMoreAdapter loadMoreAdapter;
    private LinearLayout emptyLayout;
    private String clickFrom;

    /**
     * Counts, across all pages, videos whose scaled height nearly fills the screen; it is never
     * reset and is only logged.
     */
    private int tallVideoCount = 0;
    /**
     * Set by checkLoadMore and cleared by setRefreshing, so repeated idle scroll events do not
     * queue another page while one is pending.
     */
    private boolean isLoadingMore = false;

    private int lastPlayPosition = 0;
    private long lastUpdateTime = 0;

    private int pendingPosition = -1;
    /**
     * Set by pull-to-refresh and consumed by updateVideoList; if a request is already running, the
     * flag waits for the next list update.
     */
    private boolean refreshRequested;
    /**
     * True from the start of loadData until setRefreshing(false) or the no-network early return;
     * while set, loadData returns at once and list touches are consumed.
     */
    private boolean isRequesting;

    /**
     * The list is cast to Serializable, so the caller must pass a serializable List implementation
     * such as ArrayList or the cast throws.
     */
    public static SmallVideoRecommendFragment newInstance(int position,
                                                          List<VideoAdEntity> tempVideoList, String from) {
        SmallVideoRecommendFragment fragment = new SmallVideoRecommendFragment();
        Bundle args = new Bundle();
        args.putInt("initPosition", position);
        args.putSerializable("tempVideoList", (Serializable) tempVideoList);
        args.putString("click_from", from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.recommend_video_fragment, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Also takes down a player shown full screen or in a small window.
        JZVideoPlayer.releaseAllVideos();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Cleared so that, when the view is recreated, the first autoPlay treats the snapped child
        // as new and starts it.
        if (null != snapView) {
            snapView = null;
        }
    }

    private void initViews(View layout) {
        refreshLayout = layout.findViewById(R.id.swipeRefresh);
        refreshLayout.setColorSchemeResources(R.color.swiperefreshcolor);

        emptyLayout = layout.findViewById(R.id.layout_net_empty);
        recyclerView = layout.findViewById(R.id.small_video_recycler);

        // Makes each fling settle on exactly one item; autoPlay later asks this helper which child
        // is snapped.
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        layoutManager = new CustomLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);

        // Created only once, so a fragment instance that outlives its view keeps the entries it
        // already loaded.
        if (videoAdList == null) {
            videoAdList = new ArrayList<>();
        }
        newVideoList = new ArrayList<>();
        adapter = new VideoAdapter(getContext(), videoAdList);
        // The recycler is given this wrapper, and it is the wrapper that recyclerView.getAdapter()
        // returns in the notify calls below.
        loadMoreAdapter = new LoadMoreAdapter(getContext(), adapter);

        recyclerView.setAdapter(loadMoreAdapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug("bobge", "request getInitPosition :" + initPosition);
        // Assumes the fragment was built through newInstance; without arguments getArguments() is
        // null and this throws.
        initPosition = getArguments().getInt("initPosition", 0);
        tempVideoList = (List<VideoAdEntity>) getArguments().getSerializable("tempVideoList");

        clickFrom = getArguments().getString("click_from");
    }

    @Override
    public void onViewCreated(
            @NonNull View view,
            @Nullable Bundle savedInstanceState
    ) {
        super.onViewCreated(view, savedInstanceState);

        // With seed videos the first load runs as a load-more, which skips the network check, the
        // empty state and the spinner. Example: 3 seeds and initPosition 2 give the 3 seeds
        // followed by the fetched page, scrolled to index 2.
        loadData(hasTempVideos());

        setListeners();
    }

    private void setListeners() {
        // Retry and load-more both append a page rather than reloading.
        loadMoreAdapter.setLoadMoreListener(new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void onRetry() {
                Logger.info("SmallVideoRecommendFragment", "onRetry ");
                loadData(true);
            }

            @Override
            public void onLoadMore() {
                Logger.info("bobge", "onLoadMore ");
                loadData(true);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    // Playback is decided before the load-more check, so the item the user stopped
                    // on starts even when a new page is requested.
                    case RecyclerView.SCROLL_STATE_IDLE: {
                        autoPlay();
                        checkLoadMore();
                        break;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });

        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                Logger.error("SmallVideoRecommendFragment", "onChildViewAttachedToWindow");
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                Logger.error("SmallVideoRecommendFragment", "onChildViewDetachedFromWindow");
            }
        });


        // Returning true while a request is in flight consumes the touch, so the user cannot
        // scroll a list that is about to be replaced.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isRequesting) {
                    return true;
                }
                return false;
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The flag is set before loadData so that updateVideoList can ask the adapter to
                // reset once the new list arrives.
                refreshRequested = true;
                loadData(false);
            }
        });
        adapter.setOnBackPressedListener(new VideoAdapter.OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                getActivity().finish();
            }
        });
        adapter.setItemActionListener(new VideoAdapter.ItemActionListener() {
            @Override
            public void onLike(int position, SmallVideoEntity smallVideoEntity) {
                likeVideo(position, smallVideoEntity);
            }

            @Override
            public void onFollow(int position, SmallVideoEntity smallVideoEntity) {
                followAuthor(position, smallVideoEntity);
            }

            @Override
            public void onShare(int position, SmallVideoEntity smallVideoEntity) {
                VideoShareHelper.shareVideo(smallVideoEntity);
            }
        });
    }

    /**
     * A user who is not logged in gets the login dialog and no request is sent.
     */
    private void followAuthor(final int position, final SmallVideoEntity smallVideoEntity) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            DialogHelper.createWxLoginDialog(getActivity());
        } else {
            // 1 asks the server to follow and 0 to unfollow, chosen from the tapped entry's
            // current state.
            final int action = !smallVideoEntity.isIs_follow() ? 1 : 0;
            Logger.debug("AttentionVideoOnSucceed action", action + "");
            final String authorId = smallVideoEntity.getAuthor_id();

            PostRequest postRequest = RetrofitHttpManager.post("http://api.example/content/user/follow");
            postRequest
                    .params("action", action + "")
                    .params("follow_id", authorId)
                    .params("from_item_id", smallVideoEntity.get_id())
                    .execute(new SimpleCallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            parseResponse((String) o);
                        }

                        @Override
                        public void onError(ApiException e) {
                            Logger.debug("attentionVideoOnFailed", e.getMessage());
                            // On a network failure the follow state is left unchanged and only a
                            // toast is shown.
                            ToastUtil.show(BaseApplication.getContext(), "请求失败,请稍后再试", Toast.LENGTH_SHORT);
                        }

                        public void parseResponse(String result) {
                            Logger.debug("attentionVideoOnSucceed", result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.optInt("code");
                                String msg = jsonObject.optString("msg");
                                // Any code other than 0 leaves every entry unchanged; a body that
                                // is not JSON is only printed.
                                if (code == 0) {
                                    // On success, every loaded entry by the same author is given
                                    // the new follow state, not just the tapped one, so other cards show the
                                    // change too.
                                    for (VideoAdEntity videoAdEntity :
                                            videoAdList) {
                                        if (videoAdEntity.smallVideoEntity != null) {
                                            if (videoAdEntity.smallVideoEntity.getAuthor_id()
                                                    .equals(authorId)) {
                                                videoAdEntity.smallVideoEntity.setIs_follow(action == 1);
                                            }
                                        }
                                    }
                                    // The adapter flag is set before the full refresh so that
                                    // rebinding can tell the change came from a follow.
                                    adapter.setFollowUpdated(true);
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                    ToastUtil.show(BaseApplication.getContext(), action == 1 ? "关注成功" : "取消成功", Toast.LENGTH_SHORT);
                                } else {
                                    Toast.makeText(BaseApplication.getContext(), "请重试", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

        }
    }

    /**
     * true hides the feed and shows the empty layout, whose click starts a full reload; false
     * restores the feed. The click listener is set again on every empty call.
     */
    private void showEmptyState(boolean isEmpty) {
        if (isEmpty) {
            refreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadData(false);
                }
            });
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Same login gate as followAuthor; action 1 likes and 0 unlikes, based on the current state.
     */
    private void likeVideo(final int position, final SmallVideoEntity smallVideoEntity) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            DialogHelper.createWxLoginDialog(getActivity());
        } else {
            final int action = !smallVideoEntity.isIs_like() ? 1 : 0;
            Logger.debug("likeVideoOnSucceed action", action + "");

            PostRequest postRequest = RetrofitHttpManager.post("http://api.example/content/video/like");
            postRequest
                    .params("action", action + "")
                    .params("video_id", smallVideoEntity.get_id())
                    .execute(new SimpleCallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            parseResponse((String) o);
                        }

                        @Override
                        public void onError(ApiException e) {
                            // Network errors are only logged; the entry keeps its state and no
                            // toast is shown.
                            Logger.debug("likeVideoOnFailed", e.getMessage());
                        }

                        public void parseResponse(String result) {
                            Logger.debug("likeVideoOnSucceed", result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.optInt("code");
                                String msg = jsonObject.optString("msg");
                                if (code == 0) {
                                    // The count is adjusted from the state before the flip.
                                    // Example: 10 likes and not liked gives 11 and is_like true;
                                    // 10 and liked gives 9 and false.
                                    int like_count = smallVideoEntity.getLike_count();
                                    if (smallVideoEntity.isIs_like()) {
                                        like_count--;
                                    } else {
                                        like_count++;
                                    }
                                    Logger.debug("likeVideoOnSucceed like_count", like_count + "");
                                    smallVideoEntity.setLike_count(like_count);
                                    smallVideoEntity.setIs_like(!smallVideoEntity.isIs_like());
                                } else {
                                    Toast.makeText(BaseApplication.getContext(), "请重试", Toast.LENGTH_SHORT)
                                            .show();
                                }
                                // Runs on both the success path and the non-zero code path, so the
                                // list is rebound even when nothing changed.
                                adapter.updateLikeState();
                                Logger.debug("SmallVideoRecommendFragment", "like position=" + position);
                                recyclerView.getAdapter().notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Requests a page once the last visible position is within five of the item count. Example: 20
     * items and last visible 15 gives 15 >= 15, so a load starts; at 14 it does not.
     */
    private void checkLoadMore() {
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();
        // The count comes from the layout manager, so it is what the wrapper adapter reports, not
        // videoAdList's size.
        Boolean isLoadMore = lastVisibleItemPosition >= totalItemCount - 5;
        Logger.debug("bobge", "isLoadMore: " + isLoadMore + "isLoadingMore:" + isLoadingMore);
        if (isLoadMore && !isLoadingMore) {
            isLoadingMore = true;
            Logger.debug("bobge", "addOnScrollListener onLoadMore ");
            loadData(true);
        }
    }

    /**
     * isLoadMore false is a full reload: it checks the network, hides or shows the empty state,
     * resets the adapter start position and shows the spinner. true appends without any of these
     * steps.
     */
    private void loadData(final boolean isLoadMore) {
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        if (!isLoadMore) {
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                showEmptyState(true);
                // The flag has to be released here, because this path never reaches
                // setRefreshing(false).
                isRequesting = false;
                return;
            } else {
                showEmptyState(false);
                adapter.setStartPosition(0);
                refreshLayout.setRefreshing(true);
            }
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // The request body is a JSON object carrying a single fixed app_name field.
            jsonObject.put("app_name", "魔音");
            String params = jsonObject.toString();
            Logger.debug("bobge", "request getSmallVideoList :" + params);

            PostRequest postRequest =
                    RetrofitHttpManager.post("http://api.example/content/video/list");
            postRequest.upJson(params).execute(new SimpleCallBack() {
                @Override
                public void onSuccess(Object o) {
                    parseResponse((String) o);
                }

                @Override
                public void onError(ApiException e) {
                    onLoadFailed(e);
                }

                public void parseResponse(@NonNull String result) {
                    parseVideoList(isLoadMore, result);
                }
            });
        } catch (Exception e) {
            // Only JSON building and request setup are covered here; setRefreshing(false) clears
            // both guards so later loads are not blocked.
            setRefreshing(false);
            Logger.error("bobge", "getSmallVideoList error:" + e.getMessage());
        }

    }

    /**
     * Stops playback and hides the list (parseVideoList shows it again on the next success),
     * clears both guards and ends the wrapper's load-more state.
     */
    private void onLoadFailed(ApiException e) {
        Logger.debug("bobge", "getSmallVideoList OnFailed:" + e.getMessage());
        JZVideoPlayer.releaseAllVideos();
        recyclerView.setVisibility(View.GONE);
        setRefreshing(false);
        loadMoreAdapter.finishLoadMore();
    }

    private void parseVideoList(boolean isLoadMore, @NonNull String result) {
        Logger.debug(
                "SmallVideoRecommendFragment", "getSmallVideoList E OnSucceed:"
                        + result);
        try {
            recyclerView.setVisibility(View.VISIBLE);
            JSONObject jsonObject = new JSONObject(result);
            // getJSONArray throws when "data" is missing or not an array; the catch below then
            // clears the guards.
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            Type type = new TypeToken<List<SmallVideoEntity>>() {
            }.getType();
            Logger.debug("SmallVideoRecommendFragment", "jsonArray.toString() " + jsonArray.toString());
            List<SmallVideoEntity> pageVideos =
                    new Gson().fromJson(jsonArray.toString(), type);

            if (null == pageVideos) {
                return;
            }
            Logger.debug("SmallVideoRecommendFragment", "pageVideos.size()=" + pageVideos.size());
            // Taken before the page is appended, so ad positions for this page count from its
            // first new item. Example: 12 entries loaded, then a load-more, gives an offset of 12.
            if (isLoadMore) {
                insertOffset = videoAdList.size();
            } else {
                insertOffset = 0;
            }
            newVideoList.clear();
            for (int i = 0; i < pageVideos.size(); i++) {
                countTallVideo(pageVideos.get(i).getVideo_info());
                // Each item is tagged with the "recommend" tab option before it is wrapped.
                pageVideos.get(i).setTab_option("recommend");
                newVideoList.add(
                        new VideoAdEntity(pageVideos.get(i), VideoAdEntity.SHORT_VIDEO_TYPE));
            }
            Logger.debug(
                    "SmallVideoRecommendFragment", "videoMoreHeightCount=" + tallVideoCount
                            + " isVideoHeightBig=" + (tallVideoCount >= pageVideos.size() / 2));

            // Clears the guards before the list is rebuilt, so touches are unlocked by the time
            // the new items are bound.
            setRefreshing(false);

            updateVideoList(isLoadMore);

            // A fresh ad request follows every successful page, full reload or load-more.
            loadDrawAd();
        } catch (Exception e) {
            setRefreshing(false);
            Logger.logException(e);
            Logger.error("SmallVideoRecommendFragment", "loadData error:" + e.getMessage());
            Logger.error("SmallVideoRecommendFragment", "loadData error:" + e);
        }
    }

    private void loadDrawAd() {
        AdManager.getInstance();
        // Results go to a loader that holds only a weak reference, so a pending ad callback does
        // not keep a destroyed fragment reachable.
        AdManager.loadDrawVideoAds(new DrawAdLoader(this));
    }

    /**
     * Base index for ad insertion, written per page by parseVideoList and read by DrawAdLoader
     * when each ad renders.
     */
    public int insertOffset = 0;

    /**
     * One instance per page request; its nextAdPosition advances by one gap plus one for every ad
     * that renders.
     */
    private static class DrawAdLoader implements UnionDrawVideoAd.UnionDrawVideoAdListener {

        /**
         * slotId is the slot the draw videos load from; getAdPosition gives its configured gap
         * between ads. nextAdPosition is the first ad's index, relative to insertOffset.
         */
        int slotId = AdManager.getFullScreenSlotId();
        int nextAdPosition = AdManager.getAdPosition(slotId);
        WeakReference<SmallVideoRecommendFragment> fragmentRef;

        public DrawAdLoader(SmallVideoRecommendFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);

        }

        @Override
        public void onError(int code, String msg) {
            // Once the fragment is gone the error is ignored; otherwise it is only logged.
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            Log.e("DrawVideoActivity", code + " : " + msg);
            Logger.debug("fetchDrawFeedAd", "视频信息流广告加载失败,code :" + code + ", msg :" + msg);
        }

        /**
         * Inserts at insertOffset + adPosition only when that index is at most the list size
         * (appending at the end is allowed); otherwise the ad is dropped. Example: offset 10,
         * position 4 and size 20 give index 14.
         */
        private void insertAdEntity(int adPosition, UnionDrawVideoAd ad) {
            if (fragmentRef.get().videoAdList == null) {
                return;
            }
            // insertOffset is read at render time, so it reflects the page parsed most recently
            // when the ad renders.
            if (fragmentRef.get().insertOffset + adPosition
                    <= fragmentRef.get().videoAdList.size()) {
                Logger.debug("fetchDrawFeedAd",
                        "insertPosition:" + (fragmentRef.get().insertOffset + adPosition));
                fragmentRef.get().videoAdList.add(fragmentRef.get().insertOffset + adPosition,
                        new VideoAdEntity(null, VideoAdEntity.SHORT_VIDEO_AD_TYPE, ad));
            }
        }

        @Override
        public void onLoad(List<UnionDrawVideoAd> list) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            // Clears both guards again, in case an ad arrives while they are set.
            fragmentRef.get().setRefreshing(false);
            Logger.error("fetchDrawFeedAd", " list.size=" + list.size());
            if (list == null || list.isEmpty()) {
                Logger.error("fetchDrawFeedAd", " ad is null!");
                return;
            }
            // An ad enters the list only when it renders, so ads go in by render order rather than
            // list order, and ads that fail to render are never inserted.
            for (int i = 0; i < list.size(); i++) {

                @NonNull final UnionDrawVideoAd ad = list.get(i);
                ad.setInteractionListener(new UnionDrawVideoAd.InteractionListener() {
                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        if (fragmentRef.get() == null) {
                            return;
                        }
                        Logger.error("fetchDrawFeedAd", "onRenderSuccess  ");
                        insertAdEntity(nextAdPosition, ad);
                        // The extra 1 accounts for the ad just inserted shifting later items down.
                        // Example: gap 4 and first ad at 4 put the next ad at 9.
                        nextAdPosition += (1 + AdManager.getAdPosition(slotId));
                        // Notifies the inner adapter directly rather than the wrapper that the
                        // recycler holds.
                        fragmentRef.get().adapter.setAdInserted(true);
                        fragmentRef.get().adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {

                    }

                    @Override
                    public void onAdClick(View view, int interactionType) {

                    }

                    @Override
                    public void onAdShow(View view, int interactionType) {

                    }
                });
            }
        }
    }

    /**
     * Scales the video to the screen width (or caps it at the screen height when a narrower video
     * is taller than the screen) and counts it when the result nearly fills the screen. Missing
     * info or a zero dimension is skipped.
     */
    private void countTallVideo(SmallVideoEntity.VideoInfoBean videoInfo) {
        if (videoInfo == null) {
            return;
        }
        int videoWidth = videoInfo.getWidth();
        int videoHeight = videoInfo.getHeight();
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        int screenHeight = DensityUtil.getScreenSize(getContext())[1];
        int screenWidth = DensityUtil.getScreenWidth(getContext());
        int cacheHeight = 0;
        if (videoWidth >= screenWidth) {
            // Example: on a 1080x1920 screen a 1440x2560 video scales to 1080*2560/1440 = 1920.
            cacheHeight = screenWidth * videoHeight / videoWidth;
        } else if (videoHeight >= screenHeight) {
            cacheHeight = screenHeight;
        } else if (videoWidth < screenWidth) {
            cacheHeight = screenWidth * videoHeight / videoWidth;
        }
        // Example: 1920 is compared with 1920 minus a fifth of the bottom tab height, so the 1920
        // result above is counted.
        if (cacheHeight >= screenHeight - getResources()
                .getDimensionPixelOffset(R.dimen.bottom_tab_height) / 5) {
            tallVideoCount++;
        }
    }

    /**
     * The single place both load guards are released; passing true also locks touches on the list.
     */
    public void setRefreshing(boolean refreshing) {
        isRequesting = refreshing;
        isLoadingMore = refreshing;
        refreshLayout.setRefreshing(refreshing);
    }

    private boolean hasTempVideos() {
        return this.tempVideoList != null && tempVideoList.size() != 0;
    }

    /**
     * Without a network, or before the layout manager or snap helper exists, this only releases
     * every player.
     */
    public void autoPlay() {
        try {
            Logger.debug("bobge", "handlePlay");
            if (null == layoutManager || null == snapHelper
                    || !NetworkUtils.isNetworkAvailable(getActivity())) {
                JZVideoPlayer.releaseAllVideos();
                return;
            }
            View newSnapView = snapHelper.findSnapView(layoutManager);
            // Repeated idle events on the same item therefore do not restart the video that is
            // already playing.
            if (newSnapView == snapView) {
                return;
            }
            snapView = newSnapView;
            releasePlayer();
            JZVideoPlayer.releaseAllVideos();
            final RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(snapView);
            // Only video holders start the player; any other holder type is left alone.
            if (holder != null && holder instanceof VideoAdapter.VideoViewHolder) {
                // When not on Wi-Fi the prompt is shown only while the player's static flag says
                // it has not been shown yet, and playback starts either way.
                if (!NetworkUtils.isWifiConnected(getActivity())) {
                    if (!JZVideoPlayer.WIFI_TIP_DIALOG_SHOWED) {
                        ((VideoAdapter.VideoViewHolder) holder).videoPlayer.showWifiDialog();
                    }
                }
                ((VideoAdapter.VideoViewHolder) holder).videoPlayer.startVideo();

                // Positions at or past videoAdList's size are not recorded in lastPlayPosition.
                if (holder.getLayoutPosition() < videoAdList.size()) {
                    SmallVideoEntity currentVideo = videoAdList.get(holder.getLayoutPosition())
                            .smallVideoEntity;
                    videoAdList.get(lastPlayPosition).smallVideoEntity.get_id();
                    this.lastPlayPosition = holder.getLayoutPosition();
                }
            }
        } catch (Exception e) {
            Logger.error("SmallVideoRecommendFragment", "handlePlay error:" + e.getMessage());
        }
    }

    /**
     * Order matters: clear on a full reload, pass the reset request, add the seeds first and then
     * the new page, notify, scroll to initPosition, and only then drop the seeds.
     */
    private void updateVideoList(boolean isLoadMore) {
        try {

            if (!isLoadMore) {
                videoAdList.clear();
            }

            if (refreshRequested) {
                adapter.setNeedReset(refreshRequested);
                refreshRequested = false;
            }

            if (tempVideoList != null && tempVideoList.size() > 0) {
                videoAdList.addAll(tempVideoList);
                // The start position is set before the notify call, so the first bind already sees
                // it.
                adapter.setStartPosition(initPosition);
            }

            videoAdList.addAll(newVideoList);

            recyclerView.getAdapter().notifyDataSetChanged();

            if (tempVideoList != null && tempVideoList.size() > 0) {
                // Scrolls after notifying, so the target position exists; clearing the seeds keeps
                // this jump to the first update only.
                layoutManager.scrollToPositionWithOffset(initPosition, 0);
                tempVideoList.clear();
            }

            loadMoreAdapter.finishLoadMore();
        } catch (Exception e) {
            Logger.error("bobge", "handleDataList error:" + e.getMessage());
        }
    }

    /**
     * Its message handling is empty; onDestroyView only clears its queue.
     */
    private class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

        }
    }

    /**
     * When shown, playback restarts on the snapped item. When hidden, snapView is cleared so the
     * next show plays again. Before initViews runs, autoPlay only releases players because the
     * layout manager is still null.
     */
    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        Logger.debug("SmallVideoRecommendFragment", " isVisible" + isVisible);
        releasePlayer();
        if (isVisible) {
            autoPlay();
        } else {
            snapView = null;
            JZVideoPlayer.releaseAllVideos();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Logger.debug("SmallVideoRecommendFragment", "recommend onResume");
            // Resumes the player that goOnPlayOnPause paused; any exception is logged instead of
            // thrown.
            JZVideoPlayer.goOnPlayOnResume();
        } catch (Exception e) {
            Logger.error("SmallVideoRecommendFragment", "onResume error:" + e.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // When the player's backPress reports that it handled the call, the method stops here and
        // playback is not paused.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        releasePlayer();
        try {
            JZVideoPlayer.goOnPlayOnPause();
        } catch (Exception e) {
            Logger.error("SmallVideoRecommendFragment", "JZVideoPlayer.goOnPlayOnPause() error:" + e.getMessage());
        }
    }

    /**
     * Cancels the pending playback task, if one exists, and resets snapIndex along with it.
     */
    private void releasePlayer() {
        if (playbackController != null) {
            playbackController.cancel();
            playbackController = null;
            snapIndex = 0;
        }
    }

    @Override
    protected String getPageName() {
        // Fixed page identifier that BaseFragment reads for this screen.
        return "p_feed_smallvideo";
    }
}
