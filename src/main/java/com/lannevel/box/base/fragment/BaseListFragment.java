/*
 * Wires a loader, an adapter and the state views together in onCreateView, then starts the first
 * load in onViewCreated. A DataLoader reports its states through an inner ILoadingView, which sets
 * dataLoaded for content and empty and forwards every state to getLoadingView() or to this
 * fragment. The fragment's show methods make exactly one of the four views visible and stop the
 * refresh spinner. A loader that is not a DataLoader is not kept, so dataLoader stays null and
 * refresh, retry and paging all do nothing.
 */
package com.lannevel.box.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannevel.box.R;
import com.lannevel.box.base.BaseFragment;
import com.lannevel.box.base.adapter.BaseRecyclerAdapter;
import com.lannevel.box.base.baseloader.DataLoader;
import com.lannevel.box.base.baseloader.ILoadingView;
import com.lannevel.box.base.baseloader.ListLoader;
import com.lannevel.box.base.baseloader.VSwipeRefreshLayout;

/**
 * A page that shows the items of its loader in a list. The layout (getLayoutId) holds the list
 * (recycler_view) in a pull-to-refresh layout (swipe_refresh_layout) and may hold loading_view,
 * empty_view, error_view (a tap reloads) and list_header (which gets getHeaderView()). The first
 * page loads once the view is created; a pull reloads it, and the end of the list loads the next
 * page while isLoadMoreEnabled(). getLoadingView() may name another view for the load states.
 */
public abstract class BaseListFragment extends BaseFragment implements ILoadingView, View.OnClickListener {

    protected View rootView;
    protected VSwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView contentView;
    protected View loadingView;
    protected View emptyView;
    protected View errorView;
    protected DataLoader dataLoader;
    protected BaseRecyclerAdapter adapter;
    /** Set once a load has brought items (or none) to show. */
    protected boolean dataLoaded;

    /**
     * Sits between the DataLoader and the screen so that content and empty states also set
     * dataLoaded, while loading and error pass straight through. target() is asked anew on each
     * call, so getLoadingView() may change its answer between states.
     */
    private final ILoadingView loadStates = new ILoadingView() {
        @Override
        public void showLoading() {
            target().showLoading();
        }

        @Override
        public void showContent() {
            dataLoaded = true;
            target().showContent();
        }

        @Override
        public void showEmpty() {
            dataLoaded = true;
            target().showEmpty();
        }

        @Override
        public void showError() {
            target().showError();
        }
    };

    public abstract int getLayoutId();

    public abstract ListLoader createLoader();

    public abstract BaseRecyclerAdapter createAdapter();

    public void configRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public View getHeaderView() {
        return null;
    }

    public boolean isLoadMoreEnabled() {
        return true;
    }

    public ILoadingView getLoadingView() {
        return null;
    }

    /**
     * Falls back to the fragment itself when no other view for the load states is given.
     */
    private ILoadingView target() {
        return getLoadingView() != null ? getLoadingView() : this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        contentView = rootView.findViewById(R.id.recycler_view);
        loadingView = rootView.findViewById(R.id.loading_view);
        emptyView = rootView.findViewById(R.id.empty_view);
        errorView = rootView.findViewById(R.id.error_view);
        ListLoader loader = createLoader();
        // Only a DataLoader gets the state relay; its later states reach the screen through
        // loadStates.
        if (loader instanceof DataLoader) {
            dataLoader = (DataLoader) loader;
            dataLoader.setLoadingView(loadStates);
        }
        adapter = createAdapter();
        // The layout manager is set before the adapter, since a RecyclerView lays out nothing
        // without one.
        configRecyclerView(contentView);
        contentView.setAdapter(adapter);
        ViewGroup header = rootView.findViewById(R.id.list_header);
        View headerView = getHeaderView();
        // A header is added only when the layout has list_header and getHeaderView() returns a
        // view.
        if (header != null && headerView != null) {
            header.addView(headerView);
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(() -> {
                if (dataLoader != null) {
                    dataLoader.loadData(null);
                }
            });
        }
        if (errorView != null) {
            errorView.setOnClickListener(this);
        }
        contentView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Example: with 20 items on page 1 and hasMore true, reaching the bottom
                // (canScrollVertically(1) false) asks for page 2. The STATE_LOADING check keeps
                // further scroll events from asking again until that answer arrives.
                if (isLoadMoreEnabled() && dataLoader != null && dataLoader.hasMore()
                        && dataLoader.getLoadState() != DataLoader.STATE_LOADING && !recyclerView.canScrollVertically(1)) {
                    dataLoader.loadData(dataLoader.getCurrentPage() + 1);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only after onCreateView has found the views in which the loader's states
        // are shown.
        if (dataLoader != null) {
            dataLoader.loadData(null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == errorView && dataLoader != null) {
            dataLoader.loadData(null);
        }
    }

    protected void setViewVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Each state stops the pull-to-refresh spinner, so a pull that ends in content, empty or error
     * stops spinning. Views missing from the layout are skipped by setViewVisible.
     */
    private void show(View shown) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // Exactly one view is made visible and the others become GONE. When loading_view is
        // missing, showLoading still hides the list, the empty view and the error view.
        setViewVisible(loadingView, shown == loadingView);
        setViewVisible(contentView, shown == contentView);
        setViewVisible(emptyView, shown == emptyView);
        setViewVisible(errorView, shown == errorView);
    }

    @Override
    public void showLoading() {
        show(loadingView);
    }

    @Override
    public void showContent() {
        show(contentView);
    }

    @Override
    public void showEmpty() {
        show(emptyView);
    }

    @Override
    public void showError() {
        show(errorView);
    }
}
