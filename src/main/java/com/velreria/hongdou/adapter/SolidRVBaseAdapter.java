/*
 * Base adapter: onCreateViewHolder inflates the layout a subclass gives for each view type, and
 * onBindViewHolder hands the bean at that position to onBindDataToView. The holder caches child
 * views by id, so repeated binds skip findViewById.
 */
package com.velreria.hongdou.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter over a list of beans: subclasses give the layout of each view type and
 * bind one bean to its holder.
 */
public abstract class SolidRVBaseAdapter<T> extends RecyclerView.Adapter<SolidRVBaseAdapter.SolidCommonViewHolder> {
    protected List<T> mBeans;
    protected Context mContext;

    public SolidRVBaseAdapter(Context context, List<T> beans) {
        mContext = context;
        // The list is kept by reference, so changes the caller makes to it show up after a notify
        // call.
        mBeans = beans;
    }

    protected abstract int getItemLayout(int viewType);

    protected abstract void onBindDataToView(SolidCommonViewHolder holder, T bean, int position);

    @Override
    public SolidCommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself.
        return new SolidCommonViewHolder(LayoutInflater.from(mContext).inflate(getItemLayout(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(SolidCommonViewHolder holder, int position) {
        onBindDataToView(holder, mBeans.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return mBeans == null ? 0 : mBeans.size();
    }

    public static class SolidCommonViewHolder extends RecyclerView.ViewHolder {
        /**
         * There is one cache per holder; because holders are recycled, a view found once is reused
         * for every bean bound to that holder.
         */
        private SparseArray<View> mViews = new SparseArray<>();

        public SolidCommonViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Finds the view once and keeps it for later binds.
         */
        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View view = mViews.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                mViews.put(id, view);
            }
            return (V) view;
        }
    }
}
