package com.lannevel.box.base.baseloader;

import com.appbox.baseutils.Logger;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.request.PostRequest;

import org.json.JSONObject;

import java.util.List;

/**
 * A ListLoader that fetches its items page by page: a subclass builds the request of a page and
 * parses its answer (null when the answer is unusable). A first page replaces the items, a later
 * one adds to them. The loading view, when set, is told what to show.
 */
public abstract class DataLoader<T> extends ListLoader<T> {

    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADED = 1;
    public static final int STATE_FAILED = 2;
    public static final int STATE_LOADING = 3;
    public static final int PAGE_SIZE = 20;

    private final boolean isShowLoadingView;
    private ILoadingView loadingView;
    private int loadState = STATE_IDLE;
    private int currentPage;
    private boolean hasMore;

    public DataLoader(boolean isShowLoadingView) {
        this.isShowLoadingView = isShowLoadingView;
    }

    protected abstract List<T> parseData(JSONObject response);

    protected abstract void onLoadFailed(int code, String msg);

    protected abstract PostRequest createRequest(int pageNo, int pageSize);

    /** Called after each page is in the items. */
    public void onLoadComplete(int current, int pageSize, int total) {
    }

    public void setLoadingView(ILoadingView loadingView) {
        this.loadingView = loadingView;
    }

    public int getLoadState() {
        return loadState;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** Whether the last page was full, so a next one may follow. */
    public boolean hasMore() {
        return hasMore;
    }

    /** Loads the given page; null loads the first page again. */
    public void loadData(Integer pageNo) {
        final int page = pageNo == null ? 1 : pageNo;
        loadState = STATE_LOADING;
        if (isShowLoadingView && page == 1 && loadingView != null) {
            loadingView.showLoading();
        }
        createRequest(page, PAGE_SIZE).execute(new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String body) {
                List<T> list = null;
                try {
                    list = parseData(new JSONObject(body));
                } catch (Exception e) {
                    Logger.log(e);
                }
                if (list == null) {
                    loadState = STATE_FAILED;
                    if (loadingView != null) {
                        loadingView.showError();
                    }
                    return;
                }
                if (page == 1) {
                    items.clear();
                }
                items.addAll(list);
                currentPage = page;
                hasMore = list.size() >= PAGE_SIZE;
                loadState = STATE_LOADED;
                if (loadingView != null) {
                    if (items.isEmpty()) {
                        loadingView.showEmpty();
                    } else {
                        loadingView.showContent();
                    }
                }
                onLoadComplete(page, PAGE_SIZE, items.size());
            }

            @Override
            public void onError(ApiException e) {
                loadState = STATE_FAILED;
                onLoadFailed(e.getCode(), e.getMessage());
                if (loadingView != null) {
                    loadingView.showError();
                }
            }
        });
    }
}
