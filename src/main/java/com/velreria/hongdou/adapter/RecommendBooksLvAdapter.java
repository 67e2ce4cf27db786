/*
 * Shows book list items in rows of the layout given to the constructor. An optional rank number
 * and an optional free-period date range are controlled by the isShowMark and isShowTimeFree
 * flags. Free-period dates come from a separate list set through setTimeFreeEntities and are
 * looked up with the same position as the book item. Row taps are forwarded to an optional
 * OnItemClickListener, and the read_now view opens ReadActivity for that book itself. A ViewHolder
 * in each row's tag avoids repeated view lookups on recycled rows.
 */
package com.velreria.hongdou.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velreria.hongdou.Constant;
import com.velreria.hongdou.R;
import com.velreria.hongdou.activity.ReadActivity;
import com.velreria.hongdou.entity.BookListItemBean;
import com.velreria.hongdou.entity.TimeFreeEntity;
import com.velreria.hongdou.read.bean.Recommend;
import com.velreria.hongdou.utils.glideUtils.SetGlideImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 推荐书籍
 */
public class RecommendBooksLvAdapter extends ArrayAdapter<BookListItemBean> {
    /**
     * The row layout resource. It must contain number_tv, book_name, writer, time_free_tv,
     * read_now, synopsis and book_cover.
     */
    private int layoutId;
    private boolean isShowMark = false;
    private boolean isShowTimeFree = false;
    private boolean isSearch = false;
    /**
     * A parallel list indexed by the adapter position. When isShowTimeFree is on, it must be
     * non-null and at least as long as the item list.
     */
    private List<TimeFreeEntity.TimeFreeBookBean> mTimeFreeEntities;

    /**
     * May stay null, in which case row taps are ignored.
     */
    private OnItemClickListener mItemClickListener;

    public RecommendBooksLvAdapter(@NonNull Context context, @LayoutRes int resource, List<BookListItemBean> pList) {
        super(context, resource, pList);
        layoutId = resource;
    }

    public void setSearch(boolean pSearch) {
        isSearch = pSearch;
    }

    public void setTimeFreeEntities(List<TimeFreeEntity.TimeFreeBookBean> pTimeFreeEntities) {
        mTimeFreeEntities = pTimeFreeEntities;
    }

    public boolean isShowMark() {
        return isShowMark;
    }

    public void setShowMark(boolean pShowMark) {
        isShowMark = pShowMark;
    }

    public boolean isShowTimeFree() {
        return isShowTimeFree;
    }

    public void setShowTimeFree(boolean pShowTimeFree) {
        isShowTimeFree = pShowTimeFree;
    }

    public void setOnItemClickListener(OnItemClickListener pOnItemClickListener) {
        mItemClickListener = pOnItemClickListener;
    }

    /**
     * Each call sets the visibility of both optional views and rebinds every text and click
     * handler. Because of this, whatever a recycled row last displayed is overwritten for the
     * current item.
     */
    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder lViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutId, null);
            lViewHolder = new ViewHolder();
            lViewHolder.numberTv = convertView.findViewById(R.id.number_tv);
            lViewHolder.bookName = convertView.findViewById(R.id.book_name);
            lViewHolder.bookWriter = convertView.findViewById(R.id.writer);
            lViewHolder.bookTimeFree = convertView.findViewById(R.id.time_free_tv);
            lViewHolder.read_now = convertView.findViewById(R.id.read_now);
            lViewHolder.bookSynopsis = convertView.findViewById(R.id.synopsis);
            lViewHolder.bookCover = convertView.findViewById(R.id.book_cover);
            // The cover size is set once per inflated row. The cast requires a RelativeLayout
            // parent, and reused rows keep these params.
            RelativeLayout.LayoutParams lLayoutParams = (RelativeLayout.LayoutParams) lViewHolder.bookCover.getLayoutParams();
            lLayoutParams.width = Constant.CoverWidth;
            lLayoutParams.height = Constant.CoverHeight;
            lViewHolder.bookCover.setLayoutParams(lLayoutParams);
            convertView.setTag(lViewHolder);
        } else {
            lViewHolder = (ViewHolder) convertView.getTag();
        }
        final BookListItemBean lItem = getItem(position);
        if (isShowMark) {
            lViewHolder.numberTv.setVisibility(View.VISIBLE);
            // One-based: the third row, at position 2, shows 3.
            lViewHolder.numberTv.setText(String.valueOf(position + 1));
        } else {
            lViewHolder.numberTv.setVisibility(View.GONE);
        }
        if (isShowTimeFree) {
            lViewHolder.bookTimeFree.setVisibility(View.VISIBLE);
            // Both timestamps are seconds converted to milliseconds. A value of 1500000000 becomes
            // 1500000000000 before it is formatted as yyyy-MM-dd.
            Date lDate = new Date(Long.valueOf(mTimeFreeEntities.get(position).getFree_start()) * 1000);
            Date lDate2 = new Date(Long.valueOf(mTimeFreeEntities.get(position).getFree_end()) * 1000);
            lViewHolder.bookTimeFree.setText(new SimpleDateFormat("yyyy-MM-dd").format(lDate) + " 至 " + new SimpleDateFormat("yyyy-MM-dd").format(lDate2));
            // Keeps the synopsis to two lines while the date row takes space.
            lViewHolder.bookSynopsis.setMaxLines(2);
        } else {
            lViewHolder.bookTimeFree.setVisibility(View.GONE);
        }
        assert lItem != null;
        SetGlideImageView.setRoundImage(getContext(), lItem.getPic(), lViewHolder.bookCover, 8);
        lViewHolder.bookName.setText(lItem.getTitle());
        lViewHolder.bookWriter.setText(lItem.getContact());
        lViewHolder.bookSynopsis.setText(lItem.getDaodu());


        // The anonymous listener captures this call's position. Setting it again on each bind
        // keeps recycled rows reporting the correct index.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, position);
                }
            }
        });
        lViewHolder.read_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The book's id, title and cover travel in the recommendBooksBean extra. The
                // intent also carries an empty path, isFromSD false and curryChapter -2.
                Recommend.RecommendBooks lRecommendBooks = new Recommend.RecommendBooks();
                lRecommendBooks.id = lItem.getId();
                lRecommendBooks.title = lItem.getTitle();
                lRecommendBooks.pic = lItem.getPic();
                lRecommendBooks.isFromSD = false;
                Intent lIntent2 = new Intent(getContext(), ReadActivity.class);
                lIntent2.putExtra("recommendBooksBean", lRecommendBooks);
                lIntent2.putExtra("path", "");
                lIntent2.putExtra("isFromSD", false);
                lIntent2.putExtra("curryChapter", -2);
                getContext().startActivity(lIntent2);
            }
        });
        return convertView;
    }


    class ViewHolder {
        TextView numberTv;
        ImageView bookCover;
        TextView bookName;
        TextView bookWriter;
        TextView bookTimeFree;
        TextView bookSynopsis;
        TextView read_now;
    }


    /**
     * Implemented by callers to react to whole-row taps, given the row view and its position.
     */
    public interface OnItemClickListener {
        /**
         * item点击事件
         *
         * @param view
         * @param pos  position
         */
        void onItemClick(View view, int pos);
    }

}
