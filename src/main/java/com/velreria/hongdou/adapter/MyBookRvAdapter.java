/*
 * Drives the bookshelf grid in two modes kept in status. In normal mode (0) the books are followed
 * by one extra add tile, each book shows a badge state taken from its data, a tap goes to
 * onItemClick and a long press to OnItemLongClickListener. In edit mode (1) the add tile is left
 * out, each book shows a check control, and taps add or remove books in choiceList, after which
 * onStatesChanged reports whether any book is selected. setStatus empties the selection on a real
 * change but does not notify the adapter, so rows keep their old look until they are rebound.
 */
package com.velreria.hongdou.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velreria.hongdou.Constant;
import com.velreria.hongdou.R;
import com.velreria.hongdou.read.bean.Recommend;
import com.velreria.hongdou.views.AnimationBookView;

import java.util.ArrayList;
import java.util.List;

public class MyBookRvAdapter extends RecyclerView.Adapter<MyBookRvAdapter.BookRvAdapterViewHolder> {
    /**
     * 书架集合
     */
    private List<Recommend.RecommendBooks> mEntityList = new ArrayList<>();
    /**
     * 上下文对象
     */
    private Context mContext;
    /**
     * item的layout ID
     */
    private int layoutIds;
    /**
     * item的点击监听
     */
    private OnItemClickListener mItemClickListener;
    /**
     * Called on long press of a book tile; the add tile has no long-press listener.
     */
    private OnItemLongClickListener mItemLongClickListener;

    /*
    用于标识书架编辑状态 0未编辑非状态 1编辑状态
     */
    private int status = 0;
    /*
    被选中的书集合
     */
    private List<Recommend.RecommendBooks> choiceList = new ArrayList<>();

    /**
     * The list is kept by reference, not copied, so later changes the caller makes to it appear
     * here once rows are rebound.
     */
    public MyBookRvAdapter(Context context, List<Recommend.RecommendBooks> list, int layoutIds) {
        this.mContext = context;
        this.mEntityList = list;
        this.layoutIds = layoutIds;
    }

    public List<Recommend.RecommendBooks> getEntityList() {
        return mEntityList;
    }

    /**
     * Returns the live selection list; callers that change it change the adapter's selection.
     */
    public List<Recommend.RecommendBooks> getChoiceList() {
        return choiceList;
    }

    /**
     * Copies into the existing list instead of keeping pChoiceList, so a reference obtained from
     * getChoiceList stays current.
     */
    public void setChoiceList(List<Recommend.RecommendBooks> pChoiceList) {
        choiceList.clear();
        choiceList.addAll(pChoiceList);
    }

    /**
     * 添加点击事件
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mItemLongClickListener = listener;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Only a real change clears the selection; setting the same status again keeps the chosen
     * books.
     */
    public void setStatus(int pStatus) {
        if (status != pStatus) {
            status = pStatus;
            if (choiceList != null) {
                choiceList.clear();
            }
        }
    }

    @Override
    public int getItemCount() {
        // Edit mode shows only books; normal mode adds one trailing add tile unless the shelf is
        // empty. E.g. 5 books give 6 items in normal mode, position 5 being the add tile, and 5
        // items in edit mode.
        return status == 1 ? mEntityList.size() : mEntityList.size() == 0 ? 0 : mEntityList.size() + 1;
    }

    @Override
    public BookRvAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BookRvAdapterViewHolder(LayoutInflater.from(mContext).inflate(layoutIds, null));
    }

    @Override
    public void onBindViewHolder(final BookRvAdapterViewHolder holder, int position) {
        // The adapter position is captured in p and used by the listeners below to index
        // mEntityList.
        final int p = holder.getAdapterPosition();
        // Reachable only in normal mode, since edit mode counts exactly mEntityList.size() items.
        if (p == mEntityList.size()) {
            holder.lBookView.setVisibility(View.VISIBLE);
            holder.lBookTitle.setVisibility(View.VISIBLE);
            // Resets state, check control and title that a recycled holder may still carry from a
            // book.
            holder.lBookView.setState(0);
            holder.lBookView.showRightIv(false);
            holder.lBookView.setBookCover(R.mipmap.add_icon);
            holder.lBookTitle.setText("");
            holder.lBookView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onAddBook();
                    }
                }
            });
            // Clears a long-press listener left by a recycled book holder, so the add tile never
            // triggers onItemLongClick.
            holder.lBookView.setOnLongClickListener(null);
        } else {
            final Recommend.RecommendBooks lBookCaseEntity = mEntityList.get(p);
            // Books without a picture get the bundled default cover.
            if (TextUtils.isEmpty(lBookCaseEntity.pic)) {
                holder.lBookView.setBookCover(R.mipmap.default_cover_1);
            } else {
                holder.lBookView.setBookCover(lBookCaseEntity.pic);
            }
            holder.lBookTitle.setText(lBookCaseEntity.title);
            if (status == 1) {
                holder.lBookView.showRightIv(true);
                holder.lBookView.setState(0);
                // Cleared first because the holder may be recycled, then set again if a selected
                // book has the same title; matching is by title, so books sharing a title show
                // checked together.
                holder.lBookView.setRightIvChecked(false);
                for (Recommend.RecommendBooks lRecommendBooks : choiceList) {
                    if (lRecommendBooks.title.equals(lBookCaseEntity.title)) {
                        holder.lBookView.setRightIvChecked(true);
                        break;
                    }
                }
            } else {
                holder.lBookView.showRightIv(false);
                // state "1" takes precedence; state 2 is shown only for books not in state "1"
                // that have a new chapter, and 0 for the rest.
                if (lBookCaseEntity.state.equals("1")) {
                    holder.lBookView.setState(1);
                } else {
                    if (lBookCaseEntity.haveNewChapter) {
                        holder.lBookView.setState(2);
                    } else {
                        holder.lBookView.setState(0);
                    }
                }
            }

            holder.lBookView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // status is read at tap time, not bind time, so a tap after a mode switch
                    // follows the new mode even before the row is rebound.
                    if (status == 0) {
                        if (mItemClickListener != null) {
                            mItemClickListener.onItemClick(v, p, mEntityList.get(p));
                        }
                    } else if (status == 1) {
                        boolean isChecked = holder.lBookView.getRight_iv().isChecked();
                        isChecked = !isChecked;
                        holder.lBookView.setRightIvChecked(isChecked);
                        if (isChecked) {
                            // The size check keeps the selection from holding more entries than
                            // the shelf has books.
                            if (choiceList.size() < mEntityList.size()) {
                                choiceList.add(mEntityList.get(p));
                            }
                        } else {
                            if (choiceList.size() > 0) {
                                // Removal goes by the book object's equals, while the checked look
                                // above matches by title.
                                choiceList.remove(mEntityList.get(p));
                            }
                        }
                        // After every toggle the listener hears 0 when nothing is selected and 1
                        // otherwise, even when that value has not changed.
                        if (mItemClickListener != null && choiceList.isEmpty()) {
                            mItemClickListener.onStatesChanged(0);
                        } else if (mItemClickListener != null && !choiceList.isEmpty()) {
                            mItemClickListener.onStatesChanged(1);
                        }
                    }
                }
            });

            // Unlike the cover tap, this does not flip the control itself; it adds or removes
            // according to the state the control reports when clicked.
            holder.lBookView.getRight_iv().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isChecked = holder.lBookView.getRight_iv().isChecked();
                    if (isChecked) {
                        if (choiceList.size() < mEntityList.size()) {
                            choiceList.add(mEntityList.get(p));
                        }
                    } else {
                        if (choiceList.size() > 0) {
                            choiceList.remove(mEntityList.get(p));
                        }
                    }
                    if (mItemClickListener != null && choiceList.isEmpty()) {
                        mItemClickListener.onStatesChanged(0);
                    } else if (mItemClickListener != null && !choiceList.isEmpty()) {
                        mItemClickListener.onStatesChanged(1);
                    }
                }
            });
            holder.lBookView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mItemLongClickListener != null) {
                        mItemLongClickListener.onItemLongClick();
                    }
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }
    }

    class BookRvAdapterViewHolder extends RecyclerView.ViewHolder {
        AnimationBookView lBookView;
        TextView lBookTitle;

        BookRvAdapterViewHolder(View itemView) {
            super(itemView);
            lBookView = (AnimationBookView) itemView.findViewById(R.id.bookView);
            RelativeLayout.LayoutParams lLayoutParams = (RelativeLayout.LayoutParams) lBookView.getLayoutParams();
            // Every cover gets the same fixed size from Constant, set once when the holder is
            // created rather than on each bind.
            lLayoutParams.width = Constant.CoverWidth;
            lLayoutParams.height = Constant.CoverHeight;
            lBookView.setLayoutParams(lLayoutParams);
            lBookTitle = (TextView) itemView.findViewById(R.id.book_name);
        }
    }

    /**
     * 点击监听
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int pos, Recommend.RecommendBooks books);

        void onAddBook();

        void onStatesChanged(int pStatus);//0没有选中的书,1有选中的书
    }

    public interface OnItemLongClickListener {
        void onItemLongClick();
    }
}
