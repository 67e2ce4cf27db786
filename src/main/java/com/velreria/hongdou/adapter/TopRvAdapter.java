/*
 * Shows one row per ranking category, each with the category name, a more link and up to three top
 * entries from that category's list. onBindViewHolder fills a row and tags all five of its text
 * views with the row position. The adapter itself is the click listener for every one of them.
 * onClick reads the tag back to find the category, then forwards either the whole category (title
 * or more) or one of its first three entries to the listener set through setOnItemClickListener;
 * with no listener set, clicks do nothing.
 */
package com.velreria.hongdou.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velreria.hongdou.R;
import com.velreria.hongdou.entity.TopListEntity;

import java.util.List;

/**
 * 分类排行榜适配器
 */
public class TopRvAdapter extends RecyclerView.Adapter<TopRvAdapter.TopAdapterViewHolder> implements View.OnClickListener {

    /**
     * Category rows, held as passed in rather than copied, so changes to the caller's list change
     * what getItemCount reports.
     */
    private List<TopListEntity.DataBean> mDataBeen;
    /**
     * Null until setOnItemClickListener is called; every click branch checks it before calling
     * back.
     */
    private OnItemClickListener mOnItemClickListener;
    private Context mContext;

    public TopRvAdapter(Context pContext, List<TopListEntity.DataBean> pDataBeen) {
        mContext = pContext;
        mDataBeen = pDataBeen;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title:
            case R.id.more:
                if (mOnItemClickListener != null) {
                    // The tag is the adapter position stored in onBindViewHolder, boxed as an
                    // Integer, so a click on title or more in row 4 passes mDataBeen.get(4).
                    mOnItemClickListener.more(mDataBeen.get((Integer) v.getTag()));
                }
                break;
            // top_1, top_2 and top_3 map to entries 0, 1 and 2 of that row's list; a slot past the
            // list's end does nothing.
            case R.id.top_1:
                if (mOnItemClickListener != null && mDataBeen.get((Integer) v.getTag()).getList().size() >= 1) {
                    mOnItemClickListener.childClick(mDataBeen.get((Integer) v.getTag()).getList().get(0));
                }
                break;
            case R.id.top_2:
                if (mOnItemClickListener != null && mDataBeen.get((Integer) v.getTag()).getList().size() >= 2) {
                    mOnItemClickListener.childClick(mDataBeen.get((Integer) v.getTag()).getList().get(1));
                }
                break;
            case R.id.top_3:
                if (mOnItemClickListener != null && mDataBeen.get((Integer) v.getTag()).getList().size() >= 3) {
                    mOnItemClickListener.childClick(mDataBeen.get((Integer) v.getTag()).getList().get(2));
                }
                break;
            default:
                break;
        }
    }

    public void setOnItemClickListener(OnItemClickListener pOnItemClickListener) {
        mOnItemClickListener = pOnItemClickListener;
    }

    /**
     * Callbacks raised from onClick: more receives the whole category for a title or more click,
     * and childClick receives a single entry for a top slot click.
     */
    public interface OnItemClickListener {
        void more(TopListEntity.DataBean pTopListEntity);

        void childClick(TopListEntity.DataBean.ListBean listBean);
    }

    @Override
    public TopAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent so layout params resolve, but not attached (false), since
        // RecyclerView attaches the row itself.
        return new TopAdapterViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_top_types, parent, false));
    }

    @Override
    public void onBindViewHolder(TopAdapterViewHolder holder, int position) {
        holder.title.setText(mDataBeen.get(position).getName());
        // Each of the three slots is filled only when the list has that many entries, so a list of
        // two empties top_3 (a reused holder would still show another row's title there).
        if (mDataBeen.get(position).getList().size() >= 1) {
            holder.top_1.setText(mDataBeen.get(position).getList().get(0).getTitle());
        } else {
            holder.top_1.setText("");
        }
        if (mDataBeen.get(position).getList().size() >= 2) {
            holder.top_2.setText(mDataBeen.get(position).getList().get(1).getTitle());
        } else {
            holder.top_2.setText("");
        }
        if (mDataBeen.get(position).getList().size() >= 3) {
            holder.top_3.setText(mDataBeen.get(position).getList().get(2).getTitle());
        } else {
            holder.top_3.setText("");
        }

        // Tags and listeners are set on every bind rather than once in the holder, because a
        // recycled holder may now show a different position and onClick depends on the tag to find
        // it.
        holder.more.setTag(position);
        holder.title.setTag(position);
        holder.top_1.setTag(position);
        holder.top_2.setTag(position);
        holder.top_3.setTag(position);

        holder.more.setOnClickListener(this);
        holder.title.setOnClickListener(this);
        holder.top_1.setOnClickListener(this);
        holder.top_2.setOnClickListener(this);
        holder.top_3.setOnClickListener(this);

    }

    @Override
    public int getItemCount() {
        return mDataBeen.size();
    }

    /**
     * Caches the five text views of item_top_types so binding a recycled row skips findViewById.
     */
    public class TopAdapterViewHolder extends RecyclerView.ViewHolder {
        TextView title, more, top_1, top_2, top_3;

        public TopAdapterViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            more = (TextView) itemView.findViewById(R.id.more);
            top_1 = (TextView) itemView.findViewById(R.id.top_1);
            top_2 = (TextView) itemView.findViewById(R.id.top_2);
            top_3 = (TextView) itemView.findViewById(R.id.top_3);
        }
    }
}
