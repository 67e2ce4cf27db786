/*
 * Feeds a grid of book covers, each row showing a cover and title from a BookListItemBean.
 * onBindViewHolder positions each cover in its cell by the row position modulo 3, so the three
 * positions of a group come out left, centred and right. Taps on a row are passed to the
 * registered OnItemClickListener with the row's current position and its bean.
 */
package com.velreria.hongdou.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velreria.hongdou.R;
import com.velreria.hongdou.entity.BookListItemBean;
import com.velreria.hongdou.views.AnimationBookView;

import java.util.List;

public class BooksVpRvAdapter extends RecyclerView.Adapter<BooksVpRvAdapter.ViewHolder> {
    private Context mContext;
    private List<BookListItemBean> mBookListBeen;
    private BooksVpRvAdapter.OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(BooksVpRvAdapter.OnItemClickListener pOnItemClickListener) {
        mOnItemClickListener = pOnItemClickListener;
    }

    public BooksVpRvAdapter(Context pContext, List<BookListItemBean> pList) {
        mContext = pContext;
        mBookListBeen = pList;
    }

    @Override
    public BooksVpRvAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No parent is passed to inflate, and the row layout is fixed to item_book for every view
        // type.
        return new BooksVpRvAdapter.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_book, null));
    }

    @Override
    public void onBindViewHolder(final BooksVpRvAdapter.ViewHolder holder, int position) {
        // The alignment rule is added to the cover's existing RelativeLayout params, after the
        // other two rules (left there by the holder's last bind) are cleared. The cast needs
        // bookView's parent to be a RelativeLayout.
        if (holder.getAdapterPosition() % 3 == 1) {
            RelativeLayout.LayoutParams lLayoutParams =
                    (RelativeLayout.LayoutParams) holder.bookIv.getLayoutParams();
            // Passing 0 as the anchor removes a rule, so only one horizontal rule is left on the
            // params.
            lLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            lLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            lLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            holder.bookIv.setLayoutParams(lLayoutParams);
        } else if (holder.getAdapterPosition() % 3 == 2) {
            RelativeLayout.LayoutParams lLayoutParams =
                    (RelativeLayout.LayoutParams) holder.bookIv.getLayoutParams();
            lLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            lLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            lLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder.bookIv.setLayoutParams(lLayoutParams);
        } else if (holder.getAdapterPosition() % 3 == 0) {
            RelativeLayout.LayoutParams lLayoutParams =
                    (RelativeLayout.LayoutParams) holder.bookIv.getLayoutParams();
            lLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            lLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            lLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            holder.bookIv.setLayoutParams(lLayoutParams);
        }

        // Data comes from the bind position, while alignment above uses getAdapterPosition.
        holder.bookIv.setBookCover(mBookListBeen.get(position).getPic());
        holder.bookTv.setText(mBookListBeen.get(position).getTitle());
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position and bean are read when the tap happens rather than captured at
                    // bind time, so the listener sees the item now at that row.
                    mOnItemClickListener.itemClick(holder.getAdapterPosition(), mBookListBeen.get(holder.getAdapterPosition()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mBookListBeen.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        AnimationBookView bookIv;
        TextView bookTv;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            bookIv = itemView.findViewById(R.id.bookView);
            bookTv = itemView.findViewById(R.id.book_name);
        }


    }

    public interface OnItemClickListener {
        void itemClick(int position, BookListItemBean pBookListBean);
    }
}
