/*
 * Builds a grid of liked books, each cell showing a cover resized to the shared cover size and the
 * book title. Cells are recycled through a holder in the view tag, and each bind attaches a click
 * listener that reports the cell's position and bean to the registered OnItemClickListener.
 */
package com.velreria.hongdou.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velreria.hongdou.Constant;
import com.velreria.hongdou.R;
import com.velreria.hongdou.entity.BookListItemBean;
import com.velreria.hongdou.views.AnimationBookView;

import java.util.List;

public class LikeGridViewAdapter extends ArrayAdapter<BookListItemBean> {
    public LikeGridViewAdapter(@NonNull Context context, @LayoutRes int resource, List<BookListItemBean> pList) {
        super(context, resource, pList);
    }

    /**
     * Read only when a cell is tapped, so it can be set before or after the grid is shown.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener pOnItemClickListener) {
        mOnItemClickListener = pOnItemClickListener;
    }

    @Override
    @NonNull
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LikeGridViewAdapter.ViewHolder lViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_book, null);
            lViewHolder = new LikeGridViewAdapter.ViewHolder();
            lViewHolder.bookIv = convertView.findViewById(R.id.bookView);
            // The resize runs only on inflation; recycled cells keep the size already applied, and
            // the cast requires bookView's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams lLayoutParams =
                    (RelativeLayout.LayoutParams) lViewHolder.bookIv.getLayoutParams();
            lLayoutParams.width = Constant.CoverWidth;
            lLayoutParams.height = Constant.CoverHeight;
            lViewHolder.bookIv.setLayoutParams(lLayoutParams);
            lViewHolder.bookTv = convertView.findViewById(R.id.book_name);
            convertView.setTag(lViewHolder);

        } else {
            lViewHolder = (LikeGridViewAdapter.ViewHolder) convertView.getTag();
        }
        // The bean is final so the click listener below can capture it along with the position.
        final BookListItemBean lBookListItemBean = getItem(position);
        assert lBookListItemBean != null;
        lViewHolder.bookIv.setBookCover(lBookListItemBean.getPic());
        lViewHolder.bookTv.setText(lBookListItemBean.getTitle());
        // The listener is replaced on every call, so a recycled cell reports the item it now shows
        // and not the one it was created for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.itemClick(position, lBookListItemBean);
                }
            }
        });

        return convertView;
    }

    public class ViewHolder {
        AnimationBookView bookIv;
        TextView bookTv;
    }

    public interface OnItemClickListener {
        void itemClick(int position, BookListItemBean bean);
    }

}
