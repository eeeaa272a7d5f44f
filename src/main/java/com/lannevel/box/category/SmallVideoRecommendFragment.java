/*
 * Shows short videos in a vertical RecyclerView where each swipe snaps to one item, with a
 * load-more footer wrapped around the video adapter. The first list and start index arrive through
 * fragment arguments and are copied into the shared videoList when the view is created. The video
 * on the snapped page starts when scrolling goes idle or the fragment becomes visible; other
 * players are released first. Like and follow actions send POST requests, update the entities in
 * videoList and re-notify the list. Resume, pause and visibility changes are forwarded to
 * JZVideoPlayer's static controls.
 */
package com.lannevel.box.category;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZVideoPlayer;

import com.appbox.baseutils.Logger;
import com.appbox.baseutils.NetworkUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.request.PostRequest;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.R;
import com.lannevel.box.account.AccountManager;
import com.lannevel.box.base.baseloader.VSwipeRefreshLayout;
import com.lannevel.box.category.search.SearchRefreshEvent;
import com.lannevel.box.base.BaseFragment;
import com.lannevel.box.misc.ToastUtil;
import com.torraria.video.adapter.LoadMoreAdapter;
import com.torraria.video.customview.CustomLinearLayoutManager;
import com.torraria.video.home.video.SmallVideoPlayer;
import com.torraria.video.home.video.VideoShareHelper;
import com.torraria.video.home.video.adapter.VideoAdapter;
import com.torraria.video.home.video.bean.SmallVideoEntity;
import com.torraria.video.home.video.bean.VideoAdEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SmallVideoRecommendFragment extends BaseFragment {

    private PagerSnapHelper snapHelper;
    private CustomLinearLayoutManager layoutManager;
    private TextView emptyView;
    private VSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Index of the item to show first: passed to the adapter as its start position and scrolled to
     * when tempVideoList is copied in.
     */
    private int initPosition;
    /**
     * touchLocked is set together with refreshing by setRefreshing; while true the touch listener
     * consumes every event, so the list cannot be scrolled.
     */
    private boolean touchLocked, showTitle;
    private RecyclerView recyclerView;
    private VideoAdapter adapter;
    private LoadMoreAdapter loadMoreAdapter;
    /**
     * The same list object is handed to VideoAdapter, so changing it and then notifying the
     * wrapping adapter is how the screen updates.
     */
    private List<VideoAdEntity> videoList;
    private ArrayList<VideoAdEntity> newVideoList;
    private boolean needResetAdapter;
    /**
     * Filled from arguments and used once: handleDataList copies it into videoList and then clears
     * it, so a later call neither re-adds these items nor jumps back to initPosition.
     */
    private List<VideoAdEntity> tempVideoList;
    private boolean hasLoaded = false;
    public Handler handler = new EmptyHandler();
    private int loadCount = 0;
    private Toast toast;
    /**
     * The page last started by handlePlay; comparing against it stops an idle scroll on the same
     * page from restarting that video.
     */
    public View snapView;
    private int pendingPosition = 0;
    private boolean refreshing = false;
    /**
     * Layout position of the item last started, updated only when that position indexes into
     * videoList.
     */
    private int currentPosition = 0;
    private int pageId = 272100;
    private long lastActionTime = 0L;
    private int lastPosition = -1;

    public SmallVideoRecommendFragment() {
    }

    @Override
    protected String getPageName() {
        return "p_food_category";
    }

    /**
     * The list is stored as Serializable, so the List passed in must implement Serializable at
     * runtime or the cast throws ClassCastException. The keys must match those read back in
     * onCreate.
     */
    public static SmallVideoRecommendFragment newInstance(int position, List<VideoAdEntity> videoList, boolean showTitle) {
        SmallVideoRecommendFragment fragment = new SmallVideoRecommendFragment();
        Bundle args = new Bundle();
        args.putInt("initPosition", position);
        args.putSerializable("tempVideoList", (Serializable) videoList);
        args.putBoolean("isShowTitle", showTitle);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.recommend_video_fragment, container, false);
        // initViews must run before onViewCreated, which uses swipeRefreshLayout, recyclerView and
        // both adapters.
        initViews(view);
        return view;
    }

    private void initViews(View v) {

        emptyView = v.findViewById(R.id.tv_no_content);
        swipeRefreshLayout = v.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.swiperefreshcolor);
        // Pull-to-refresh is off; the layout is used only for its spinner, driven by
        // setRefreshing.
        swipeRefreshLayout.setEnabled(false);

        recyclerView = v.findViewById(R.id.small_video_recycler);
        snapHelper = new PagerSnapHelper();
        // PagerSnapHelper makes every fling settle on exactly one item, which is why findSnapView
        // in handlePlay gives the single video on screen.
        snapHelper.attachToRecyclerView(recyclerView);
        layoutManager = new CustomLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Created only when null, so a recreated view rebinds the items this fragment already
        // holds instead of starting empty.
        if (videoList == null) {
            videoList = new ArrayList<VideoAdEntity>();
        }
        newVideoList = new ArrayList<VideoAdEntity>();
        adapter = new VideoAdapter(getContext(), videoList);
        loadMoreAdapter = new LoadMoreAdapter(getContext(), adapter);
        // The RecyclerView's adapter is the load-more wrapper, which is why notify calls elsewhere
        // go through recyclerView.getAdapter().
        recyclerView.setAdapter(loadMoreAdapter);

        // One reusable toast, cancelled in followAuthor before a new follow request.
        toast = Toast.makeText(BaseApplication.getContext(), "", Toast.LENGTH_SHORT);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("dev_tag", "request getInitPosition :" + initPosition);
        // Read here, before onCreateView, so initPosition and tempVideoList are ready when
        // handleDataList runs in onViewCreated. getArguments() is used without a null check, so
        // the fragment is expected to come from newInstance.
        initPosition = getArguments().getInt("initPosition", 0);
        tempVideoList = (List<VideoAdEntity>) getArguments().getSerializable("tempVideoList");
        showTitle = getArguments().getBoolean("isShowTitle");
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must come after initViews, which creates swipeRefreshLayout. The first view's
        // handleDataList(false) clears the list and fills it from tempVideoList before the
        // listeners are attached; a view made again keeps the videos the list already holds.
        setRefreshing(false);
        handleDataList(!videoList.isEmpty());
        setListeners();
    }

    private void setListeners() {
        loadMoreAdapter.setLoadMoreListener(new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void onRetry() {
                Logger.debug("SmallVideoRecommendFragment", "onRetry ");
            }

            @Override
            public void onLoadMore() {
                Logger.debug("dev_tag", "onLoadMore ");
                // There is no paging here: every load-more request shows a toast and puts the
                // footer into its no-more state.
                ToastUtil.show(BaseApplication.getContext(), "没有更多了", Toast.LENGTH_SHORT);
                loadMoreAdapter.showNoMore();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    // Playback is only started once scrolling is idle, so a page begins after the
                    // snap settles rather than during a drag or fling.
                    case RecyclerView.SCROLL_STATE_IDLE: {
                        // 停止滚动
                        handlePlay();
                    }
                    break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // 手指拖动
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        // 惯性滚动
                        break;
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

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // swallow touches while refreshing
                if (touchLocked) {
                    return true;
                }
                return false;
            }
        });
        adapter.setOnBackPressedListener(new VideoAdapter.OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                // getActivity() returns null once the fragment is detached, so this call relies on
                // the fragment still being attached.
                getActivity().finish();
            }
        });


        adapter.setItemActionListener(new VideoAdapter.ItemActionListener() {
            @Override
            public void onLike(int position, SmallVideoEntity item) {
                likeVideo(position,item);
            }

            @Override
            public void onFollow(int positon, SmallVideoEntity item) {
                followAuthor(positon, item);
            }

            @Override
            public void onShare(int position, SmallVideoEntity item) {
                shareVideo( item);

            }
        });
    }

    private void shareVideo(SmallVideoEntity smallVideoEntity) {
        VideoShareHelper.shareVideo(smallVideoEntity);
    }

    private void followAuthor(int positon, SmallVideoEntity item) {
        if (toast != null) {
            toast.cancel();
        }
        // Toggles the current state: not followed gives action 1 (follow), followed gives 0
        // (unfollow).
        int action= !item.isIs_follow()?1:0;
        Logger.info("AttentionVideoOnSucceed action", action+"");
        // Final so the callback can match author ids in videoList against it.
        final String id= item.getAuthor_id();
        PostRequest request = RetrofitHttpManager.post("http://api.example/content/user/follow")
                .params("action", action+"")
                .params("follow_id", id)
                .params("from_item_id",item.get_id());
        request.execute(new SimpleCallBack() {
            @Override
            public void onSuccess(Object result) {
                String stringRes = (String) result;
                Logger.info("attentionVideoOnSucceed", stringRes);
                try {
                    JSONObject object = new JSONObject(stringRes);
                    int code = object.optInt("code");
                    object.optString("msg");
                    // On code 0, every loaded item by this author takes the new follow state.
                    // Entries with no smallVideoEntity are skipped.
                    if(code==0){
                        //刷新列表
                        for (VideoAdEntity videoEntity:videoList
                             ) {
                            if(videoEntity.smallVideoEntity==null){
                            }else if(videoEntity.smallVideoEntity.getAuthor_id().equals(id)){
                                videoEntity.smallVideoEntity.setIs_follow(action == 1);
                            }
                        }
                        // The change is pushed through the wrapping adapter, and a
                        // SearchRefreshEvent on EventBus lets other subscribers refresh too.
                        adapter.setFollowUpdated(true);
                        recyclerView.getAdapter().notifyDataSetChanged();
                        EventBus.getDefault().post(new SearchRefreshEvent(SearchRefreshEvent.TYPE_REFRESH));
                        ToastUtil.show(getContext(),action == 1 ? "关注成功" : "取消成功",Toast.LENGTH_SHORT);
                    }else{
                        Toast.makeText(BaseApplication.getContext(), "请重试", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ApiException e) {
                Logger.info("attentionVideoOnFailed", e.getMessage());
                ToastUtil.show(getContext(),"请求失败,请稍后再试", Toast.LENGTH_SHORT);
            }
        });
    }

    private void likeVideo(int position, SmallVideoEntity item) {
        // When not logged in, nothing is sent and nothing changes.
        if (AccountManager.getInstance().isLoggedIn()) {
            int action = item.isIs_like()?0:1;
            Logger.info("likeVideoOnSucceed action", action+"");
            PostRequest request = RetrofitHttpManager.post("http://api.example/content/video/like")
                    .params("action", action+"")
                    .params("video_id", item.get_id());
            request.execute(new SimpleCallBack() {
                @Override
                public void onSuccess(Object result) {
                    String stringRes = (String) result;
                    Logger.info("likeVideoOnSucceed", stringRes);
                }

                @Override
                public void onError(ApiException e) {
                    Logger.info("likeVideoOnFailed", e.getMessage());
                }
            });

            // The local state changes at once, without waiting for the request, and the response
            // is only logged. Example: like_count 10 with is_like true sends action 0, then sets
            // like_count 9 and is_like false.
            try {
                int like_count = item.getLike_count();
                if (item.isIs_like()) {
                    like_count--;
                } else {
                    like_count++;
                }
                Logger.info("likeVideoOnSucceed like_count", like_count+"");
                item.setLike_count(like_count);
                item.setIs_like(!item.isIs_like());
                adapter.updateLikeState();
                Logger.info("SmallVideoRecommendFragment","like position="+position);
                recyclerView.getAdapter().notifyDataSetChanged();
                EventBus.getDefault().post(new SearchRefreshEvent(SearchRefreshEvent.TYPE_REFRESH));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setRefreshing(boolean refreshing) {
        // One flag drives both the touch lock and the spinner, so they always change together.
        touchLocked = refreshing;
        this.refreshing = refreshing;
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    public void handlePlay() {
        try {
            Logger.info("dev_tag", "handlePlay");
            // These are null until initViews runs, for instance when setUserVisibleHint arrives
            // before the view exists.
            if (layoutManager == null || snapHelper == null) {
                return;
            }
            final View snapView = snapHelper.findSnapView(layoutManager);
            if (snapView == this.snapView) {
                return;
            } else {
                this.snapView = snapView;
            }
            // Every player is released before the snapped one starts, so only one video plays at a
            // time.
            JZVideoPlayer.releaseAllVideos();
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(this.snapView);
            if (holder != null && holder instanceof VideoAdapter.VideoViewHolder) {
                // Off Wi-Fi, the player's Wi-Fi dialog is shown unless JZVideoPlayer's static flag
                // records that it was already shown; startVideo runs in both cases.
                if (!NetworkUtils.isWifiConnected(getActivity()) && !JZVideoPlayer.WIFI_TIP_DIALOG_SHOWED) {
                    ((VideoAdapter.VideoViewHolder) holder).videoPlayer.showWifiDialog();
                }
                ((VideoAdapter.VideoViewHolder) holder).videoPlayer.startVideo();
                // The bound keeps the index within videoList, since the adapter position can go
                // past the list's last index.
                if (holder.getLayoutPosition() < videoList.size()) {
                    SmallVideoEntity item = videoList.get(holder.getLayoutPosition()).smallVideoEntity;
                    videoList.get(currentPosition).smallVideoEntity.get_id();
                    currentPosition = holder.getLayoutPosition();
                }
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, so a scroll or visibility change does not crash
            // the screen.
            Logger.error("SmallVideoRecommendFragment", "handlePlay error:" + e.getMessage());
        }
    }

    /**
     * When append is false, the list is emptied first; when true, items are appended. Items from
     * tempVideoList go in before newVideoList.
     */
    private void handleDataList(boolean append) {
        try {
            //如果是刷新加载，需要清空一次视频列表信息
            if (!append) {
                videoList.clear();
            }
            // One-shot flag: handed to the adapter once, then cleared, so the next call does not
            // reset the adapter again.
            if (needResetAdapter) {
                adapter.setNeedReset(needResetAdapter);
                needResetAdapter = false;
            }

            if (tempVideoList != null && tempVideoList.size() > 0) {
                videoList.addAll(tempVideoList);
                adapter.setStartPosition(initPosition);
            }
            videoList.addAll(newVideoList);


            // Notifying before the scroll lets the layout manager know the new items, so
            // initPosition is a valid target.
            recyclerView.getAdapter().notifyDataSetChanged();
            if (tempVideoList != null && tempVideoList.size() > 0) {
                // Offset 0 puts the chosen item's top at the top of the list, which lines it up
                // with the snapped page.
                layoutManager.scrollToPositionWithOffset(initPosition, 0);
                tempVideoList.clear();
            }
            // Returns the footer from its loading state once the list has been updated.
            loadMoreAdapter.finishLoadMore();
        } catch (Exception e) {
            Logger.error("dev_tag", "handleDataList error:" + e.getMessage());
        }
    }

    /**
     * Tags requests with where the click came from, e.g. "little_video,p_food_category"; refresh
     * is ignored and null params are left alone.
     */
    public void addExtraParams(boolean refresh, HashMap<String, String> params) {
        if (params != null) {
            params.put("local_click_from", "little_video," + getPageName());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        Logger.info("SmallVideoRecommendFragment", " isVisible" + isVisible);
        // Static flag, so SmallVideoPlayer instances can read this fragment's visibility.
        SmallVideoPlayer.isVideoVisible = isVisible;
        if (isVisible) {
            handlePlay();
        } else {
            // Clearing the stored page means the next visible handlePlay sees a different view and
            // starts it, instead of skipping it as already playing.
            this.snapView = null;
            JZVideoPlayer.releaseAllVideos();
        }
    }

    private void resumePlayback() {

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Logger.info("dev_tag", "recommend onResume");
            // Resumes the player paused by goOnPlayOnPause in onPause.
            JZVideoPlayer.goOnPlayOnResume();
            resumePlayback();
        } catch (Exception e) {
            Logger.error("SmallVideoRecommendFragment", "onResume error:" + e.getMessage());
        }
    }
    
    private void pausePlayback() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // When JZVideoPlayer.backPress returns true, the pause step below is skipped.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        try {
            JZVideoPlayer.goOnPlayOnPause();
            pausePlayback();
        } catch (Exception e) {
            Logger.error("SmallVideoRecommendFragment", "JZVideoPlayer.goOnPlayOnPause() error:" + e.getMessage());
        }
    }

    /**
     * handleMessage does nothing, so any message sent to the public handler is dropped; it is
     * bound to the Looper of the thread that constructs the fragment.
     */
    private class EmptyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

        }
    }

}
