/*
 * Shows short videos from followed authors as a vertical pager and auto-plays the item it snaps
 * to, one full-screen item at a time. loadData posts count and page to the follow list endpoint.
 * handleResponse parses the "data" array into SmallVideoEntity items wrapped in VideoAdEntity, and
 * handleDataList merges them into videoList, the list VideoAdapter reads through the
 * LoadMoreAdapter footer wrapper. Scrolling to idle runs handlePlay and then checkLoadMore, and
 * the loading flag both blocks overlapping requests and swallows touches. A connectivity receiver,
 * registered in onResume and unregistered in onPause, restarts or releases playback when the
 * network changes, while like and follow requests update the shared entities in place. Arguments
 * set by newInstance are read in onCreate, so the fragment needs them.
 */
package com.torraria.video.home.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import com.torraria.video.adapter.LoadMoreAdapter;
import com.torraria.video.customview.CustomLinearLayoutManager;
import com.torraria.video.home.video.adapter.VideoAdapter;
import com.torraria.video.home.video.bean.SmallVideoEntity;
import com.torraria.video.home.video.bean.VideoAdEntity;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmallVideoFragment extends BaseFragment {

    /**
     * Shows the no-followed-content message when a refresh returns an empty page, and is hidden on
     * content, errors and offline checks.
     */
    private TextView emptyText;
    private VSwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Set together with loading by setLoading, and set early by checkLoadMore so a second
     * scroll-idle event does not start another load.
     */
    private boolean isLoadingMore = false;
    /**
     * Adapter position of the item handlePlay last started; updated only when that position lies
     * inside videoList.
     */
    private int lastPlayPosition = 0;

    private long lastClickTime = 0;
    /**
     * Cancelled and cleared by releaseSmallPlayer, which also resets snapPosition at the same
     * time.
     */
    private HandlerTask playHelper;
    private int currentPlayIndex = -1;
    private boolean hasInit = false;

    private VideoAdapter adapter;
    private LoadMoreAdapter footerAdapter;
    private CustomLinearLayoutManager layoutManager;
    /**
     * Its handleMessage is empty; onDestroyView removes any callbacks and messages still queued on
     * it.
     */
    public Handler handler = new SmallVideoHandler();
    private PagerSnapHelper snapHelper;
    /**
     * Item view handlePlay last treated as current. handlePlay returns early while the snapped
     * view is still this one, so setting it to null forces the next handlePlay to restart
     * playback.
     */
    public View snapView;
    private int snapPosition = 0;
    /**
     * While true, handlePlay does nothing; refreshAttentionList and setUserVisibleHint clear it
     * and reload from page one.
     */
    private boolean pendingRefresh;
    /**
     * The same list instance is handed to VideoAdapter, so it is only cleared and appended here,
     * never replaced, and each change is followed by a notify on the adapter.
     */
    private List<VideoAdEntity> videoList;
    /**
     * Videos passed in through the arguments; the first handled response puts them ahead of the
     * fetched page and then clears them, so they are inserted once.
     */
    private List<VideoAdEntity> tempVideoList;
    /**
     * Reused buffer that holds only the page most recently parsed; cleared at the start of each
     * handleResponse.
     */
    private ArrayList<VideoAdEntity> newVideoList;
    /**
     * Index within tempVideoList used as the adapter start position and as the scroll target after
     * the first merge.
     */
    private int initPosition;
    private int pageSize = 10;
    /**
     * One-based page number sent to the server; reset to 1 by a refresh and incremented after
     * every response that parses.
     */
    private int page = 1;

    private int dataCount;
    private int dataOffset;
    /**
     * Index in videoList where the new page begins: the current size for a load-more, 0 for a
     * refresh.
     */
    public int insertPosition = 0;
    /**
     * Guards loadData against overlapping requests and makes the touch listener consume events;
     * cleared only through setLoading, on parse success, parse failure or request error.
     */
    private boolean loading;
    /**
     * When set, the next handleDataList passes it to adapter.setNeedReset and then clears it.
     */
    private boolean retryPending;
    /**
     * ConnectivityManager type of the last active network seen, first read in onCreate; the
     * receiver ignores broadcasts that report the same type.
     */
    private int networkType;
    /**
     * Set by checkLoadMore when the last item is visible; an empty page then shows the no-more
     * toast once and clears it.
     */
    private boolean showNoMoreHint;
    private String clickFrom;
    /**
     * Single Toast reused for the no-more hint so repeated hints replace each other instead of
     * queueing.
     */
    private Toast toast;

    /**
     * Packs the start index, the video list and the click source into arguments for onCreate. The
     * list is cast to Serializable, so passing a List that does not implement it throws
     * ClassCastException.
     */
    public static SmallVideoFragment newInstance(int position, List<VideoAdEntity> list, String clickFrom) {
        SmallVideoFragment fragment = new SmallVideoFragment();
        Bundle args = new Bundle();
        args.putInt("initPosition", position);
        args.putSerializable("tempVideoList", (Serializable) list);
        args.putString("click_from", clickFrom);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Reads the arguments back; without newInstance, getArguments() is null and this fails.
        // checkNetworkType records the starting network type, so the first broadcast for the same
        // type is ignored.
        super.onCreate(savedInstanceState);
        Logger.debug("videolog", "request getInitPosition :" + initPosition);
        initPosition = getArguments().getInt("initPosition", 0);
        tempVideoList = (List<VideoAdEntity>) getArguments().getSerializable("tempVideoList");
        clickFrom = getArguments().getString("click_from");
        checkNetworkType();
    }

    @Override
    protected String getPageName() {
        return "p_feed_smallvideo_attention";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews runs before the view is returned, and setListeners waits until onViewCreated
        // because it needs the adapters and views that initViews creates.
        View view = inflater.inflate(R.layout.attention_fragment, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListeners();
    }

    private void initViews(View view) {
        emptyText = view.findViewById(R.id.tv_no_content);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.swiperefreshcolor);
        recyclerView = view.findViewById(R.id.small_video_recycler);
        //指定行为(属性)，帮助已经绑定到的RecyclerView对齐内容
        snapHelper = new PagerSnapHelper();
        // findSnapView on this helper later gives the item the pager has settled on, which
        // handlePlay and the network receiver treat as the current video.
        snapHelper.attachToRecyclerView(recyclerView);


        layoutManager = new CustomLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // videoList survives view recreation, so a new adapter built here shows the data already
        // loaded.
        if (videoList == null) {
            videoList = new ArrayList<>();
        }

        newVideoList = new ArrayList<>();
        adapter = new VideoAdapter(getContext(), videoList);
        // The recycler gets the footer wrapper, not VideoAdapter, so recyclerView.getAdapter()
        // elsewhere returns footerAdapter and notifies pass through it.
        footerAdapter = new LoadMoreAdapter(getContext(), adapter);
        recyclerView.setAdapter(footerAdapter);

        // Created with empty text and filled in only when the no-more hint is shown.
        toast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
    }


    private void registerNetReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered in onResume and unregistered in onPause, so changes are only heard while the
        // fragment is resumed.
        getContext().registerReceiver(networkReceiver, filter);
    }

    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception in the handler, such as no snapped view being laid out yet, is caught
            // and logged below instead of reaching the broadcast dispatcher.
            String action = intent.getAction();
            try {
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = cm.getActiveNetworkInfo();
                    // The current holder is found before branching so both the mobile and Wi-Fi
                    // cases can act on the same player.
                    View currentView = snapHelper.findSnapView(layoutManager);
                    final RecyclerView.ViewHolder currentViewHolder = recyclerView.getChildViewHolder(currentView);

                    if (info != null && info.isAvailable()) {
                        //如果有网络的话
                        int type = info.getType();
                        String typeName = info.getTypeName();
                        checkNetwork();
                        // Only a change of type gets past this point; for example a Wi-Fi
                        // reconnect after Wi-Fi does not restart playback, but Wi-Fi to mobile
                        // does. networkType is updated before the switch runs.
                        if (networkType == info.getType()) {
                            return;
                        }
                        networkType = info.getType();
                        switch (type) {
                            case ConnectivityManager.TYPE_MOBILE://手机数据流量
                                Logger.debug("videolog", "有网络");
                                if (currentViewHolder != null
                                        && currentViewHolder instanceof VideoAdapter.VideoViewHolder
                                        && ((VideoAdapter.VideoViewHolder) currentViewHolder).videoPlayer != null) {

                                    // On mobile data the dialog is shown and playback restarted
                                    // only while the Wi-Fi tip flag is unset; once it is set,
                                    // switching to mobile leaves the player untouched.
                                    if (!NetworkUtils.isWifiConnected(getContext())) {
                                        //当前还在播放中切换至4g网络提示用户
                                        if (!JZVideoPlayer.WIFI_TIP_DIALOG_SHOWED) {
                                            ((VideoAdapter.VideoViewHolder) currentViewHolder).videoPlayer.showWifiDialog();
                                            ((VideoAdapter.VideoViewHolder) currentViewHolder).videoPlayer.startVideo();
                                        }
                                    }
                                }
                                break;
                            case ConnectivityManager.TYPE_WIFI://WIFI
                                Logger.debug("videolog", "wifi");
                                // On Wi-Fi the snapped item's player is restarted without any
                                // dialog.
                                if (currentViewHolder != null
                                        && currentViewHolder instanceof VideoAdapter.VideoViewHolder
                                        && ((VideoAdapter.VideoViewHolder) currentViewHolder).videoPlayer != null) {
                                    ((VideoAdapter.VideoViewHolder) currentViewHolder).videoPlayer.startVideo();
                                }

                                break;
                        }
                    } else {
                        Logger.debug("videolog", "无网络");
                        JZVideoPlayer.releaseAllVideos(); //没有网络时，释放所有视频
                        // Offline, this hides the empty text so the no-content message does not
                        // stand in for a missing network.
                        checkNetwork();
                    }
                }
            } catch (Exception e) {
                Logger.error("SmallVideoAttentionFragment", "netReceiver error:" + e.getMessage());
            }
        }
    };

    /**
     * Returns network availability; when offline it also hides the empty-state text.
     */
    private boolean checkNetwork() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            return true;
        }
        emptyText.setVisibility(View.GONE);

        return false;
    }

    /**
     * True when the arguments list is present and non-empty; setUserVisibleHint uses it to choose
     * a load-more style first load.
     */
    private boolean hasTempVideos() {
        return !(tempVideoList == null || tempVideoList.size() == 0);
    }

    /**
     * A false loadmore is a refresh: it shows the spinner and resets the adapter start position
     * and page. For example, a refresh sends count=10, page=1, and after it parses page becomes 2,
     * so the next load-more sends page=2.
     */
    public void loadData(final boolean loadmore) {
        if (loading) {
            return;
        }
        // Set before the request is sent; only setLoading clears it, from the success or error
        // path.
        loading = true;
        if (!loadmore) {
            adapter.setStartPosition(0);
            swipeRefreshLayout.setRefreshing(true);
            dataCount = 0;
            dataOffset = 0;
            page = 1;
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("count", pageSize);
        map.put("page", page);
        RetrofitHttpManager.post("http://api.videoapp.example/content/video/follow/list").params(map).execute(
                new SimpleCallBack<String>() {

                    @Override
                    public void onSuccess(String s) {
                        handleResponse(loadmore, s);
                    }

                    @Override
                    public void onError(ApiException e) {
                        handleError(e.getMessage());
                    }
                }
        );
    }


    /**
     * Expects a JSON object with a "data" array. A missing key or bad JSON throws, is caught
     * below, and clears loading without touching videoList.
     */
    private void handleResponse(boolean loadmore, String data) {
        Logger.debug("videolog", "getSmallAttentionVideoList E OnSucceed:" + data);
        try {
            recyclerView.setVisibility(View.VISIBLE);

            JSONArray jsonArray  = new JSONObject(data).getJSONArray("data");


            // The anonymous TypeToken subclass keeps the generic element type so Gson builds
            // SmallVideoEntity objects, not maps.
            Type listType = new TypeToken<List<SmallVideoEntity>>() {
            }.getType();
            Gson gson = new Gson();
            List<SmallVideoEntity> videoEntityList = gson.fromJson(jsonArray.toString(), listType);


            if (videoEntityList == null) {
                return;
            }

            if (loadmore) {
                insertPosition = videoList.size();
            } else {
                insertPosition = 0;
            }
            newVideoList.clear();

            // Each item is tagged with tab option "attention" and wrapped as a short-video entry
            // before merging.
            for (int i = 0; i < videoEntityList.size(); i++) {
                videoEntityList.get(i).setTab_option("attention");
                newVideoList.add(new VideoAdEntity(videoEntityList.get(i), VideoAdEntity.SHORT_VIDEO_TYPE));
            }


            // An empty page shows the empty message only on refresh. On load-more it shows the
            // no-more toast only if the user had reached the last item.
            if (videoEntityList.size() <= 0) {
                if (!loadmore) {
                    emptyText.setText(getString(R.string.small_video_no_attention));
                    emptyText.setVisibility(View.VISIBLE);
                }

                if (showNoMoreHint) {
                    showNoMoreHint = false;
                    toast.setText("暂无更多关注内容");
                    toast.show();
                }

            } else {
                emptyText.setText("");
                emptyText.setVisibility(View.GONE);
            }
            // The page counter advances after each response that parses, so the next load-more
            // asks for the page after the one shown.
            page++;
            // Cleared before merging, so the spinner stops and touches are allowed again even if
            // the merge fails.
            setLoading(false);
            handleDataList(loadmore);
        } catch (Exception e) {
            setLoading(false);
            Logger.error("SmallVideoAttentionFragment", "loadData error:" + e.getMessage());
        }
    }

    /**
     * Keeps loading and isLoadingMore in step and mirrors them on the refresh spinner.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        isLoadingMore = loading;
        swipeRefreshLayout.setRefreshing(loading);
    }

    /**
     * Hides both the list and the empty text, clears loading and ends the footer's loading state
     * so load-more can be tried again.
     */
    private void handleError(String errmsg) {
        Logger.debug("videolog", "getSmallAttentionVideoList OnFailed:" + errmsg);
        recyclerView.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        setLoading(false);
        footerAdapter.finishLoadMore();
    }

    /**
     * Order matters here. A refresh first clears the list, argument videos go in ahead of the new
     * page, the notify happens before scrolling so the target position exists, and clearing
     * tempVideoList afterwards stops them from being added again. For example, 3 argument videos
     * with initPosition 2 plus a 10-item page gives 13 items, scrolled to index 2.
     */
    private void handleDataList(boolean loadmore) {
        try {
            if (!loadmore) {
                videoList.clear();
            }
            if (retryPending) {
                adapter.setNeedReset(retryPending);
                retryPending = false;
            }
            if (tempVideoList != null && tempVideoList.size() > 0) {
                videoList.addAll(tempVideoList);
                adapter.setStartPosition(initPosition);
            }
            videoList.addAll(newVideoList);
            recyclerView.getAdapter().notifyDataSetChanged();
            if (tempVideoList != null && tempVideoList.size() > 0) {
                layoutManager.scrollToPositionWithOffset(initPosition, 0);
                tempVideoList.clear();
            }
            footerAdapter.finishLoadMore();

        } catch (Exception e) {
            // Errors while merging are only logged; the list may be left partly updated.
            Logger.error("videolog", "handleDataList error:" + e.getMessage());
        }
    }

    private void setListeners() {
        footerAdapter.setLoadMoreListener(new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void onRetry() {
                Logger.info("SmallVideoAttentionFragment", "onRetry ");
                retryPending = true;
                loadData(true);
            }

            @Override
            public void onLoadMore() {
                Logger.info("videolog", "onLoadMore ");
                loadData(true);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    //当滚动状态为空闲状态
                    case RecyclerView.SCROLL_STATE_IDLE:
                        handlePlay();
                        checkLoadMore();
                        break;
                    default:
                        break;
                }
            }
        });

        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                Logger.error("SmallVideoAttentionFragment", "onChildViewAttachedToWindow");
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                Logger.error("SmallVideoAttentionFragment", "onChildViewDetachedFromWindow");
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                //在加载数据时屏蔽视频滑动
                if (loading) {
                    // Returning true consumes the event, so the pager cannot be flung while a page
                    // request is running.
                    return true;
                }
                return false;
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from page one; if a request is already running, loadData
                // ignores it.
                loadData(false);
            }
        });

        adapter.setOnBackPressedListener(new VideoAdapter.OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                // A back action raised inside the adapter closes the whole host activity.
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
     * Not logged in, this only opens the login dialog. Otherwise action is 1 to follow an author
     * not yet followed and 0 to unfollow.
     */
    private void followAuthor(int position, SmallVideoEntity smallVideoEntity) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            DialogHelper.createWxLoginDialog(getContext());
        } else {
            if (toast != null) {
                toast.cancel();
            }
            int action = (!smallVideoEntity.isIs_follow()) ? 1 : 0;
            Logger.debug("AttentionVideoOnSucceed action", "" + action);
            final String authorId = smallVideoEntity.getAuthor_id();
            PostRequest request = RetrofitHttpManager.post("http://api.videoapp.example/content/user/follow");
            request.params("action", action + "");
            request.params("follow_id", authorId);
            request.params("from_item_id", smallVideoEntity.get_id());
            request.execute(new SimpleCallBack<String>() {
                @Override
                public void onError(ApiException e) {
                    Logger.debug("attentionVideoOnFailed", e.getMessage());
                    ToastUtil.show(getContext(), "请求失败,请稍后再试", Toast.LENGTH_SHORT);
                }

                @Override
                public void onSuccess(String response) {
                    Logger.debug("attentionVideoOnSucceed", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");
                        // A code of 0 updates every entry by the same author, so all of that
                        // author's videos show the new follow state. Any other code shows a retry
                        // toast and leaves the state unchanged.
                        if (status == 0) {
                            for (int i = 0; i < videoList.size(); i++) {
                                VideoAdEntity videoAdEntity = videoList.get(i);
                                if (videoAdEntity.smallVideoEntity != null
                                        && videoAdEntity.smallVideoEntity.getAuthor_id().equals(authorId)) {
                                    videoAdEntity.smallVideoEntity.setIs_follow(action == 1);
                                }

                            }
                            // Flags the change for the adapter before the full rebind.
                            adapter.setFollowUpdated(true);
                            recyclerView.getAdapter().notifyDataSetChanged();
                            ToastUtil.show(getContext(), action == 1 ? "关注成功" : "取消成功", Toast.LENGTH_SHORT);
                        } else {
                            Toast.makeText(BaseApplication.getContext(), "请重试", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Toggles the like. For example, with is_like false and like_count 5, action is 1, and success
     * gives count 6 with is_like true; unliking from there gives count 5 and is_like false.
     */
    private void likeVideo(final int position, final SmallVideoEntity smallVideoEntity) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            DialogHelper.createWxLoginDialog(getActivity());
        } else {
            int action = (!smallVideoEntity.isIs_like()) ? 1 : 0;
            Logger.debug("likeVideoOnSucceed action", "" + action);
            PostRequest request = RetrofitHttpManager.post("http://api.videoapp.example/content/video/like");
            request.params("action", action + "");
            request.params("video_id", smallVideoEntity.get_id());
            request.execute(new SimpleCallBack<String>() {
                @Override
                public void onError(ApiException e) {
                    Logger.debug("likeVideoOnFailed", e.getMessage());
                }

                @Override
                public void onSuccess(String response) {
                    Logger.debug("likeVideoOnSucceed", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");
                        Toast toast = Toast.makeText(BaseApplication.getContext(), null, Toast.LENGTH_SHORT);
                        // Count and flag are changed only on code 0, and the count is adjusted
                        // before the flag is flipped, because the direction is read from the old
                        // flag.
                        if (status == 0) {
                            int like_count = smallVideoEntity.getLike_count();
                            if (smallVideoEntity.isIs_like()) {
                                like_count--;
                                toast.setText("取消成功");
                                toast.show();
                            } else {
                                like_count++;
                                toast.setText("点赞成功");
                                toast.show();
                            }
                            smallVideoEntity.setLike_count(like_count);
                            Logger.debug("likeVideoOnSucceed like_count", "" + like_count);
                            smallVideoEntity.setIs_like(!smallVideoEntity.isIs_like());
                        } else {
                            Toast.makeText(BaseApplication.getContext(), "请重试", Toast.LENGTH_SHORT).show();
                        }
                        // The item is rebound with payload 1 even when the server refuses, so it
                        // redraws from the unchanged entity.
                        adapter.updateLikeState();
                        recyclerView.getAdapter().notifyItemChanged(position, 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Its handleMessage is empty, so any message sent to it is dropped.
     */
    private class SmallVideoHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

        }
    }


    /**
     * Does nothing until views exist, while a refresh is pending, when offline, or when the
     * snapped view has not changed. Otherwise it releases all players and starts the newly snapped
     * one; for example, settling on item 4 after item 3 starts item 4 and moves lastPlayPosition
     * from 3 to 4.
     */
    public void handlePlay() {
        try {
            Logger.debug("videolog", "handlePlay" + pendingRefresh);

            if (layoutManager == null) {
                return;
            }

            if (snapHelper == null) {
                return;
            }

            if (pendingRefresh) {
                return;
            }

            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                return;
            }
            View currentView = snapHelper.findSnapView(layoutManager);
            if (currentView == snapView) {
                return;
            }
            snapView = currentView;
            // Stopping every player before starting the new one keeps only one video playing at a
            // time.
            JZVideoPlayer.releaseAllVideos(); // 在viewholder绑定之前就释放
            final RecyclerView.ViewHolder currentViewHolder = recyclerView.getChildViewHolder(snapView);

            releaseSmallPlayer();
            if (currentViewHolder != null && currentViewHolder instanceof VideoAdapter.VideoViewHolder) {

                // Off Wi-Fi the tip dialog is shown while its flag is unset; startVideo is called
                // either way.
                if (!NetworkUtils.isWifiConnected(getActivity()) && !JZVideoPlayer.WIFI_TIP_DIALOG_SHOWED) {
                    ((VideoAdapter.VideoViewHolder) currentViewHolder).videoPlayer.showWifiDialog();
                }

                ((VideoAdapter.VideoViewHolder) currentViewHolder).videoPlayer.startVideo();
                // The layout position can point past videoList, for example at the footer row, so
                // videoList is read only inside this check.
                if (currentViewHolder.getLayoutPosition() < videoList.size()) {

                    SmallVideoEntity currentBean = videoList.get(currentViewHolder.getLayoutPosition()).smallVideoEntity;

                    int lastIndex = lastPlayPosition;
                    int currentIndex = currentViewHolder.getLayoutPosition();
                    String lastVideoId = videoList.get(lastIndex).smallVideoEntity.get_id();

                    lastPlayPosition = currentViewHolder.getLayoutPosition();
                }
            }
        } catch (Exception e) {
            Logger.error("SmallVideoAttentionFragment", "handlePlay error:" + e.getMessage());
        }
    }

    /**
     * Does nothing when playHelper is null; otherwise cancels it and resets the snap position.
     */
    private void releaseSmallPlayer() {
        if (playHelper != null) {
            playHelper.cancel();
            playHelper = null;
            snapPosition = 0;
        }
    }

    /**
     * Loads the next page once the last visible item is within 5 of the end. For example, with 12
     * items a last visible position of 7 triggers a load, and position 11 also marks the user as
     * at the last item.
     */
    private void checkLoadMore() {

        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();

        /**
         * 滑到底部加载更多
         * 只要不是正在加载
         */
        boolean isLoadMore = lastVisibleItem >= totalItemCount - 5;
        boolean isLast = lastVisibleItem >= totalItemCount - 1;
        Logger.debug("videolog", "isLoadMore: " + isLoadMore + "isLoadingMore:" + isLoadingMore);
        if (isLoadMore) {
            // Updated whenever within range, even when a load is already running, so the latest
            // position decides whether the no-more toast appears.
            showNoMoreHint = isLast;
            if (!isLoadingMore) {
                isLoadingMore = true;
                Logger.debug("videolog", "addOnScrollListener onLoadMore ");
                loadData(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("videolog", "AttentionFragment onResume");
        try {
            // Registered before resuming the player; a failure in either step is logged, not
            // thrown.
            registerNetReceiver();
            JZVideoPlayer.goOnPlayOnResume();
        } catch (Exception e) {
            Logger.error("SmallVideoAttentionFragment", "onResume error:" + e.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // When backPress returns true, the player library has handled the back action itself, so
        // the method returns here without releasing or pausing players.
        if (JZVideoPlayer.backPress()) {
            // The receiver registered in onResume goes on this pause too.
            getContext().unregisterReceiver(networkReceiver);
            return;
        }
        // Otherwise the helper is released, playback paused and the receiver removed, with errors
        // logged.
        releaseSmallPlayer();
        try {
            JZVideoPlayer.goOnPlayOnPause();
            if (networkReceiver != null) {
                getContext().unregisterReceiver(networkReceiver);
            }
        } catch (Exception e) {
            Logger.error("SmallVideoAttentionFragment", "JZVideoPlayer.goOnPlayOnPause() error:" + e.getMessage());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Also takes down a player shown full screen or in a small window.
        JZVideoPlayer.releaseAllVideos();
        // Cancels any visible hint toast so it does not outlive the view.
        if (toast != null) {
            toast.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Dropping the old view means a recreated view's first handlePlay never matches a stale
        // reference.
        if (snapView != null) {
            snapView = null;
        }
    }

    /**
     * Leaves networkType unchanged when there is no active network or the lookup throws.
     */
    private void checkNetworkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = cm.getActiveNetworkInfo();

            if (info != null && info.isAvailable()) {
                //如果有网络的话
                networkType = info.getType();
            }
        } catch (Exception e) {
            Logger.error("videolog", "getCurrentNetStatus error:" + e.getMessage());
        }
    }

    /**
     * Reloads only when a refresh is pending, and clears the flag after starting the load.
     */
    public void refreshAttentionList() {
        Logger.debug("videolog", "refreshAttentionList:" + pendingRefresh);
        if (pendingRefresh) {
            loadData(false);
            pendingRefresh = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        releaseSmallPlayer();
        Logger.debug("SmallVideoAttentionFragment", " isVisible" + isVisibleToUser);
        if (isVisibleToUser && videoList != null) {
            if (videoList.size() <= 0) {
                page = 1;
                retryPending = true;
                loadData(hasTempVideos());
            }
            // A pending refresh reloads instead of playing; if the first load above is still
            // running, the loading guard drops this one.
            if (pendingRefresh) {
                pendingRefresh = false;
                loadData(false);
            } else {
                handlePlay();
            }
        } else {
            // Hidden: clearing snapView makes the next visible call restart playback, and all
            // players are released.
            snapView = null;
            JZVideoPlayer.releaseAllVideos();
        }
    }
}
