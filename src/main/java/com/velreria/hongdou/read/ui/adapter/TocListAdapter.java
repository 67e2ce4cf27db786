/*
 * Fills a table-of-contents list with one row per chapter. Each row shows the title with a leading
 * icon chosen by state: the current chapter gets red text and the activated icon, chapters counted
 * as downloaded get the download icon, and the rest get the normal one. A pay icon shows for vip
 * chapters not yet unlocked. setCurrentChapter moves the highlight and redraws, while setEpub only
 * changes how later rows are judged.
 */
package com.velreria.hongdou.read.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreria.hongdou.R;
import com.velreria.hongdou.entity.BookChaptersEntity;
import com.velreria.hongdou.read.utils.FileUtils;
import com.velreria.hongdou.utils.DpiUtils;

import java.util.List;

public class TocListAdapter extends ArrayAdapter<BookChaptersEntity.BookChapterBean> {

    /**
     * Zero-based index of the highlighted chapter, compared directly with the row position.
     */
    private int currentChapter;
    private String bookId;
    /**
     * When true, every non-current chapter gets the download icon without a storage check.
     */
    private boolean isEpub = false;

    public TocListAdapter(Context context, List<BookChaptersEntity.BookChapterBean> items, String bookId, int pCurrentChapter) {
        super(context, 0, items);
        currentChapter = pCurrentChapter;
        this.bookId = bookId;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
        ViewHolder lViewHolder;
        // Rows are recycled through a ViewHolder kept in the view's tag. A recycled row still
        // holds the last row's colour, icon and pay visibility, so every branch below sets all
        // three again.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_chapter_list, null);
            lViewHolder = new ViewHolder();
            lViewHolder.name = (TextView) view.findViewById(R.id.name);
            lViewHolder.pay = (ImageView) view.findViewById(R.id.pay);
            view.setTag(lViewHolder);
        } else {
            lViewHolder = (ViewHolder) view.getTag();
        }
        BookChaptersEntity.BookChapterBean lBookChapterBean = getItem(position);
        lViewHolder.name.setText(lBookChapterBean.getTitle());
        Drawable lDrawable;
        if (currentChapter == position) {
            lViewHolder.name.setTextColor(ContextCompat.getColor(getContext(), R.color.light_red));
            lDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_toc_item_activated);
        } else {
            // A chapter counts as downloaded when FileUtils.getChapterFile for this book and
            // position reports a length above 10.
            if (isEpub || FileUtils.getChapterFile(bookId, position).length() > 10) {
                lViewHolder.name.setTextColor(ContextCompat.getColor(getContext(), R.color.light_black));
                lDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_toc_item_download);
            } else {
                lViewHolder.name.setTextColor(ContextCompat.getColor(getContext(), R.color.light_black));
                lDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_toc_item_normal);
            }
        }
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set from
        // its minimum size first.
        lDrawable.setBounds(0, 0, lDrawable.getMinimumWidth(), lDrawable.getMinimumHeight());
        lViewHolder.name.setCompoundDrawables(lDrawable, null, null, null);
        lViewHolder.name.setCompoundDrawablePadding(DpiUtils.dipTopx(10));
        // Vip "1" with state 0 shows the pay icon, vip "1" with state 1 hides it, and an empty or
        // "0" vip hides it.
        if (!TextUtils.isEmpty(lBookChapterBean.getVip()) && !lBookChapterBean.getVip().equals("0")) {
            if (lBookChapterBean.getState() == 1) {
                lViewHolder.pay.setVisibility(View.GONE);
            } else {
                lViewHolder.pay.setVisibility(View.VISIBLE);
            }
        } else {
            lViewHolder.pay.setVisibility(View.GONE);
        }
        return view;
    }

    public void setCurrentChapter(int pChapter) {
        currentChapter = pChapter;
        notifyDataSetChanged();
    }

    /**
     * There is no notifyDataSetChanged here, so rows already on screen keep their icons until they
     * are drawn again.
     */
    public void setEpub(boolean pIsEpub) {
        isEpub = pIsEpub;
    }

    class ViewHolder {
        TextView name;
        ImageView pay;
    }
}
