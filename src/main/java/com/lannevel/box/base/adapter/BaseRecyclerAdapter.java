/*
 * Routes RecyclerView's create, bind and view-type calls to the subclass hooks, so a subclass
 * deals only with BaseViewHolder and positions. The row count is read from the loader's item list
 * on every call.
 */
package com.lannevel.box.base.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannevel.box.base.baseloader.ListLoader;

/**
 * An adapter over the items of a ListLoader. Subclasses make and bind the rows; the item count
 * follows the loader.
 */
public abstract class BaseRecyclerAdapter<VH extends BaseViewHolder> extends RecyclerView.Adapter<BaseViewHolder> {

    protected Context context;
    protected ListLoader dataLoader;

    public BaseRecyclerAdapter(Context context, ListLoader dataLoader) {
        this.context = context;
        this.dataLoader = dataLoader;
    }

    public abstract BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    public abstract void bindItemViewHolder(BaseViewHolder holder, int position);

    /**
     * Returns 0 for every row unless overridden, and createItemViewHolder receives whatever value
     * this returns.
     */
    public int getViewTypeAt(int position) {
        return 0;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return getViewTypeAt(position);
    }

    @Override
    public int getItemCount() {
        // A null loader shows an empty list; after the loader's items change, the adapter still
        // needs a notify call before rows are redrawn.
        return dataLoader == null ? 0 : dataLoader.getItems().size();
    }
}
