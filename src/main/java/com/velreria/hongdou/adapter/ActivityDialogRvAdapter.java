/*
 * Drives a single-choice list of books for a dialog: each row shows a cover and title plus a check
 * control on the cover, and at most one row is checked at a time. The chosen adapter position
 * lives in choiceID, which onBindViewHolder reads to set each row's check. The check listener
 * updates choiceID, rebinds every row and then calls the registered OnItemClickListener, passing
 * the book when a row is checked or null when the current choice is unchecked.
 */
package com.velreria.hongdou.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velreria.hongdou.Constant;
import com.velreria.hongdou.R;
import com.velreria.hongdou.entity.BookListItemBean;
import com.velreria.hongdou.views.AnimationBookView;

import java.util.ArrayList;
import java.util.List;

public class ActivityDialogRvAdapter extends RecyclerView.Adapter<ActivityDialogRvAdapter.BookRvAdapterViewHolder> {
    private Context mContext;
    /**
     * Replaced by the constructor's list, so the initial empty list is only a default; the passed
     * list must be non-null because getItemCount calls size on it.
     */
    private List<BookListItemBean> mEntityList = new ArrayList<>();
    private ActivityDialogRvAdapter.OnItemClickListener mItemClickListener;
    /**
     * Adapter position of the checked row, or -1 when nothing is chosen; it is shared by all rows
     * and drives the check state on every bind.
     */
    private int choiceID = -1;

    public void setOnItemClickListener(ActivityDialogRvAdapter.OnItemClickListener pOnItemClickListener) {
        mItemClickListener = pOnItemClickListener;
    }

    /**
     * Layout resource inflated for every row, so callers choose the row layout while the holder
     * still expects bookView and book_name inside it.
     */
    private int layoutIds;

    public ActivityDialogRvAdapter(Context pContext, List<BookListItemBean> pList,int layoutId) {
        this.mContext = pContext;
        mEntityList = pList;
        this.layoutIds = layoutId;
    }

    @Override
    public int getItemCount() {
        return mEntityList.size();
    }

    @Override
    public ActivityDialogRvAdapter.BookRvAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder inflates the caller-supplied layout; the view type is ignored because all
        // rows share one layout.
        return new ActivityDialogRvAdapter.BookRvAdapterViewHolder(LayoutInflater.from(mContext).inflate(layoutIds, null));
    }

    @Override
    public void onBindViewHolder(final ActivityDialogRvAdapter.BookRvAdapterViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The item is read at the holder's current adapter position, the same position that is
        // compared against choiceID below.
        final BookListItemBean lBookCaseEntity = mEntityList.get(holder.getAdapterPosition());
        // A book with an empty or null picture gets the bundled default cover instead of a remote
        // one.
        if (TextUtils.isEmpty(lBookCaseEntity.getPic())) {
            holder.lBookView.setBookCover(R.mipmap.default_cover_1);
        } else {
            holder.lBookView.setBookCover(lBookCaseEntity.getPic());
        }
        holder.lBookTitle.setText(lBookCaseEntity.getTitle());

        holder.lBookView.showRightIv(true);

        // Check state is reapplied on every bind because holders are reused. Without this, a
        // recycled row would keep the previous item's check. The listener of the row's last bind
        // must not take it for a tap (it would notify in the middle of the layout).
        holder.lBookView.getRight_iv().setOnCheckedChangeListener(null);
        if (choiceID == holder.getAdapterPosition()) {

            holder.lBookView.setRightIvChecked(true);

        } else {
            holder.lBookView.setRightIvChecked(false);
        }

        // Tapping anywhere on the cover toggles the check, which routes the tap through the check
        // listener below, so both gestures share one selection path.
        holder.lBookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.lBookView.setRightIvChecked(!holder.lBookView.getRight_iv().isChecked());
            }
        });

        holder.lBookView.getRight_iv().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Example: choiceID is 2 and row 5 is checked, so choiceID becomes 5 and the
                    // full rebind unchecks row 2 with its listener detached, so row 2 does not
                    // report a deselection.
                    choiceID = holder.getAdapterPosition();
                    notifyDataSetChanged();
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(holder.lBookView, holder.getAdapterPosition(), lBookCaseEntity);
                    }
                } else {
                    // Only unchecking the currently chosen row clears the choice; an uncheck on
                    // any other row leaves choiceID and the listener alone.
                    if (choiceID == holder.getAdapterPosition()) {
                        choiceID = -1;
                        if (mItemClickListener != null) {
                            // A null bean tells the listener that nothing is selected any more.
                            mItemClickListener.onItemClick(holder.lBookView, holder.getAdapterPosition(), null);
                        }
                    }
                }
            }
        });
    }

    class BookRvAdapterViewHolder extends RecyclerView.ViewHolder {
        AnimationBookView lBookView;
        TextView lBookTitle;

        BookRvAdapterViewHolder(View itemView) {
            super(itemView);
            lBookView = itemView.findViewById(R.id.bookView);
            // The cover is resized to the shared cover dimensions once per holder; the cast
            // requires bookView's parent in the row layout to be a RelativeLayout.
            RelativeLayout.LayoutParams lLayoutParams = (RelativeLayout.LayoutParams) lBookView.getLayoutParams();
            lLayoutParams.width = Constant.CoverWidth;
            lLayoutParams.height = Constant.CoverHeight;
            lBookView.setLayoutParams(lLayoutParams);
            lBookTitle = itemView.findViewById(R.id.book_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, BookListItemBean pBookCaseEntity);
    }
}
