package com.torraria.video.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannevel.box.R;

/**
 * Wraps a list adapter and adds a footer row after its items. When the footer comes into view the
 * listener is asked for the next page (onLoadMore), once for each number of items (a page that
 * brought none is not asked for again by itself); a tap on the footer asks again (onRetry).
 * finishLoadMore ends a page load; after showNoMore the footer says there is no more and asks for
 * nothing.
 */
public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface LoadMoreListener {
        void onRetry();

        void onLoadMore();
    }

    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    private final Context context;
    private final RecyclerView.Adapter inner;
    private LoadMoreListener loadMoreListener;
    private boolean loading;
    private boolean noMore;
    /** The item count at which the footer last asked for the next page. */
    private int askedAt = -1;

    public LoadMoreAdapter(Context context, RecyclerView.Adapter adapter) {
        this.context = context;
        this.inner = adapter;
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /** A page load has ended (with or without items): the footer may ask again. */
    public void finishLoadMore() {
        loading = false;
        notifyItemChanged(inner.getItemCount());
    }

    public void showNoMore() {
        loading = false;
        noMore = true;
        notifyItemChanged(inner.getItemCount());
    }

    @Override
    public int getItemCount() {
        return inner.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == inner.getItemCount() ? TYPE_FOOTER : inner.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != TYPE_FOOTER) {
            return inner.onCreateViewHolder(parent, viewType);
        }
        TextView footer = new TextView(context);
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footer.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        footer.setPadding(padding, padding, padding, padding);
        footer.setTextColor(0xFFBDBDBD);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!noMore && !loading && loadMoreListener != null) {
                    loading = true;
                    ((TextView) v).setText(R.string.load_more_loading);
                    loadMoreListener.onRetry();
                }
            }
        });
        return new RecyclerView.ViewHolder(footer) {
        };
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != TYPE_FOOTER) {
            inner.onBindViewHolder(holder, position);
            return;
        }
        TextView footer = (TextView) holder.itemView;
        if (noMore) {
            footer.setText(R.string.load_more_no_more);
            return;
        }
        footer.setText(R.string.load_more_loading);
        if (!loading && loadMoreListener != null && askedAt != inner.getItemCount()) {
            loading = true;
            askedAt = inner.getItemCount();
            // Asked after the bind, not while RecyclerView lays out, and only while no page has
            // come in since (a footer bound detached runs this when it is attached).
            footer.post(new Runnable() {
                @Override
                public void run() {
                    if (askedAt == inner.getItemCount()) {
                        loadMoreListener.onLoadMore();
                    } else {
                        loading = false;
                    }
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() != TYPE_FOOTER) {
            inner.onViewAttachedToWindow(holder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() != TYPE_FOOTER) {
            inner.onViewDetachedFromWindow(holder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() != TYPE_FOOTER) {
            inner.onViewRecycled(holder);
        }
    }
}
