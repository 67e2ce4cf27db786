/*
 * Pages through a list of books three at a time in a ScrollViewPager, one page for each full group
 * of three. instantiateItem inflates a fresh page and fills its three slots from indexes page*3,
 * page*3+1 and page*3+2. It also tags each slot with the page number and registers the page view
 * with the pager through setObjectForPosition. onClick turns that page number back into a list
 * index and passes the page and book to the listener. Pages are never reused: destroyItem only
 * removes the view, and each page view serves as its own key object.
 */
package com.velreria.hongdou.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velreria.hongdou.Constant;
import com.velreria.hongdou.R;
import com.velreria.hongdou.entity.BookListItemBean;
import com.velreria.hongdou.views.AnimationBookView;
import com.velreria.hongdou.views.ScrollViewPager;

import java.util.List;

/**
 * 推荐ViewPager适配器,每页显示三本书
 */
public class ZbtjVpAdapter extends PagerAdapter implements View.OnClickListener {

    /**
     * Null until setOnItemClickListener is called; onClick checks it before each callback.
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        /**
         * position is the page number, not the book's list index; the book at page*3 plus its slot
         * offset is passed alongside it.
         */
        void itemClick(int position, BookListItemBean pBookListItemBean);
    }

    public void setOnItemClickListener(OnItemClickListener pOnItemClickListener) {
        mOnItemClickListener = pOnItemClickListener;
    }

    private List<BookListItemBean> mBookList;
    private Context mContext;
    private ScrollViewPager mScrollViewPager;

    public ZbtjVpAdapter(Context context, ScrollViewPager pScrollViewPager, List<BookListItemBean> pBookList) {
        this.mBookList = pBookList;
        mContext = context;
        mScrollViewPager = pScrollViewPager;
    }

    @Override
    public int getCount() {
        // Integer division drops leftover books. For example, 7 books give 7 / 3 = 2 pages
        // covering indexes 0 to 5, so index 6 is never shown, and fewer than 3 books give no
        // pages.
        return mBookList.size() / 3;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View lView = LayoutInflater.from(mContext).inflate(R.layout.item_zbtj_vp, null);
        View item_1 = lView.findViewById(R.id.item_1);
        View item_2 = lView.findViewById(R.id.item_2);
        View item_3 = lView.findViewById(R.id.item_3);
        // 标记页码,点击时按 页码*3+序号 取数据
        item_1.setTag(position);
        item_2.setTag(position);
        item_3.setTag(position);
        ViewHolder lViewHolder_1 = new ViewHolder(item_1);
        ViewHolder lViewHolder_2 = new ViewHolder(item_2);
        ViewHolder lViewHolder_3 = new ViewHolder(item_3);

        item_1.setOnClickListener(this);
        item_2.setOnClickListener(this);
        item_3.setOnClickListener(this);

        lViewHolder_1.bookName.setText(mBookList.get(position * 3).getTitle());
        lViewHolder_1.animationBookView.setBookCover(mBookList.get(position * 3).getPic());
        lViewHolder_2.bookName.setText(mBookList.get(position * 3 + 1).getTitle());
        lViewHolder_2.animationBookView.setBookCover(mBookList.get(position * 3 + 1).getPic());
        lViewHolder_3.bookName.setText(mBookList.get(position * 3 + 2).getTitle());
        lViewHolder_3.animationBookView.setBookCover(mBookList.get(position * 3 + 2).getPic());

        // A single LayoutParams instance sized Constant.CoverWidth by Constant.CoverHeight is
        // applied to all three covers on the page.
        RelativeLayout.LayoutParams lLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lLayoutParams.width = Constant.CoverWidth;
        lLayoutParams.height = Constant.CoverHeight;
        lViewHolder_1.animationBookView.setLayoutParams(lLayoutParams);
        lViewHolder_2.animationBookView.setLayoutParams(lLayoutParams);
        lViewHolder_3.animationBookView.setLayoutParams(lLayoutParams);
        container.addView(lView);
        // Registers this page view with mScrollViewPager under its page number before handing it
        // back as the key object.
        mScrollViewPager.setObjectForPosition(lView, position);
        return lView;
    }

    /**
     * Finds one slot's cover and title and sets the default_cover drawable first; instantiateItem
     * then calls setBookCover again with the book's own picture.
     */
    class ViewHolder {
        TextView bookName;
        AnimationBookView animationBookView;

        public ViewHolder(View pView) {
            animationBookView = (AnimationBookView) pView.findViewById(R.id.bookView);
            bookName = (TextView) pView.findViewById(R.id.book_name);
            animationBookView.setBookCover(R.drawable.default_cover);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison matches a view to its page.
        return view == object;
    }

    @Override
    public void onClick(View v) {
        // The tag is the page number set in instantiateItem; for page 2, item_3 maps to index
        // 2*3+2 = 8.
        int p = (Integer) v.getTag();
        switch (v.getId()) {
            case R.id.item_1:
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.itemClick(p, mBookList.get(p * 3));
                }
                break;
            case R.id.item_2:
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.itemClick(p, mBookList.get(p * 3 + 1));
                }
                break;
            case R.id.item_3:
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.itemClick(p, mBookList.get(p * 3 + 2));
                }
                break;
            default:
                break;
        }
    }
}
