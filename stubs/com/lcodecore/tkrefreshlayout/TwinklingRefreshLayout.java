// Stand-in for the TwinklingRefreshLayout library (com.lcodecore.tkrefreshlayout): wraps one scrolling
// child. Pulling down past the header height (child at its top) refreshes, pulling up past the bottom
// height (child at its end) loads more, and with auto load-more on, the child reaching its end by a
// scroll loads more. The header/bottom view shows while pulling, refreshing or loading; finish* hides it again.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {
    private View mChildView;
    private IHeaderView mHeaderView;
    private IBottomView mBottomView;
    private RefreshListenerAdapter mListener;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadmore = true;
    private boolean mAutoLoadMore;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private final float mHeadHeight;
    private final float mBottomHeight;
    private final int mTouchSlop;
    private float mDownY;
    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int mPulling;

    /** Whether the child could scroll further down when last checked. */
    private boolean mChildCouldScrollDown;

    private final ViewTreeObserver.OnPreDrawListener mPreDraw = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // Checked before each frame: a scrolled child that has just reached its end asks for more.
            if (mChildView != null) {
                boolean canScrollDown = mChildView.canScrollVertically(1);
                if (mAutoLoadMore && mEnableLoadmore && isShown() && mChildCouldScrollDown && !canScrollDown
                        && mChildView.canScrollVertically(-1)) {
                    startLoadMore();
                }
                mChildCouldScrollDown = canScrollDown;
            }
            return true;
        }
    };

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The attrs are never read in this stub, so the header and bottom heights stay at 60dp,
        // unlike the library, which takes them from its own layout attributes.
        mHeadHeight = 60 * getResources().getDisplayMetrics().density;
        mBottomHeight = 60 * getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mChildView = getChildAt(0);
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        mListener = listener;
    }

    public void setHeaderView(IHeaderView headerView) {
        if (mHeaderView != null) {
            removeView(mHeaderView.getView());
        }
        mHeaderView = headerView;
        addView(headerView.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, (int) mHeadHeight, Gravity.TOP));
        headerView.getView().setVisibility(GONE);
    }

    public void setBottomView(IBottomView bottomView) {
        if (mBottomView != null) {
            removeView(mBottomView.getView());
        }
        mBottomView = bottomView;
        addView(bottomView.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, (int) mBottomHeight, Gravity.BOTTOM));
        bottomView.getView().setVisibility(GONE);
    }

    public void setEnableRefresh(boolean enableRefresh) {
        mEnableRefresh = enableRefresh;
    }

    public void setEnableLoadmore(boolean enableLoadmore) {
        mEnableLoadmore = enableLoadmore;
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        mAutoLoadMore = autoLoadMore;
    }

    /** This layout never bounces on over-scroll, so there is no over-scroll refresh to show or hide. */
    public void setOverScrollRefreshShow(boolean show) {
    }

    /** Hands a refresh to the listener, if one is set. */
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
        if (mListener != null) {
            mListener.onRefresh(refreshLayout);
        }
    }

    /** Shows the header as refreshing and calls onRefresh. */
    public void startRefresh() {
        if (mRefreshing || mLoadingMore) {
            return;
        }
        mRefreshing = true;
        mChildView.setTranslationY(mHeadHeight);
        if (mHeaderView != null) {
            mHeaderView.getView().setVisibility(VISIBLE);
            mHeaderView.getView().setTranslationY(0);
            mHeaderView.startAnim(2 * mHeadHeight, mHeadHeight);
        }
        onRefresh(this);
    }

    public void finishRefreshing() {
        if (!mRefreshing) {
            return;
        }
        // The header and content snap back at once in this stub, unlike the library, which
        // animates them back.
        mRefreshing = false;
        if (mHeaderView != null) {
            mHeaderView.onFinish();
        }
        hideHeader();
    }

    public void finishLoadmore() {
        if (!mLoadingMore) {
            return;
        }
        mLoadingMore = false;
        if (mBottomView != null) {
            mBottomView.onFinish();
        }
        hideBottom();
    }

    private void startLoadMore() {
        if (mRefreshing || mLoadingMore) {
            return;
        }
        mLoadingMore = true;
        mChildView.setTranslationY(-mBottomHeight);
        if (mBottomView != null) {
            mBottomView.getView().setVisibility(VISIBLE);
            mBottomView.getView().setTranslationY(0);
            mBottomView.startAnim(2 * mBottomHeight, mBottomHeight);
        }
        if (mListener != null) {
            mListener.onLoadMore(this);
        }
    }

    private void hideHeader() {
        mChildView.setTranslationY(0);
        if (mHeaderView != null) {
            mHeaderView.reset();
            mHeaderView.getView().setVisibility(GONE);
        }
    }

    private void hideBottom() {
        mChildView.setTranslationY(0);
        if (mBottomView != null) {
            mBottomView.reset();
            mBottomView.getView().setVisibility(GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPulling = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsPull(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Taken so that a pull on a part of the child that handles no touches still arrives here.
            mDownY = ev.getY();
            mPulling = 0;
            return true;
        }
        if (mPulling == 0 && !(action == MotionEvent.ACTION_MOVE && startsPull(ev))) {
            return super.onTouchEvent(ev);
        }
        // The content follows the finger at half speed, up to twice the header/bottom height.
        float offset = Math.min(Math.abs(ev.getY() - mDownY) / 2, 2 * (mPulling > 0 ? mHeadHeight : mBottomHeight));
        if (action == MotionEvent.ACTION_MOVE) {
            showPull(offset);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            release(offset);
            mPulling = 0;
        }
        return true;
    }

    /** Starts a pull when the finger has moved past the slop towards an edge the child is at. */
    private boolean startsPull(MotionEvent ev) {
        if (mRefreshing || mLoadingMore || mChildView == null) {
            return false;
        }
        float dy = ev.getY() - mDownY;
        if (dy > mTouchSlop && mEnableRefresh && !mChildView.canScrollVertically(-1)) {
            mPulling = 1;
        } else if (dy < -mTouchSlop && mEnableLoadmore && !mChildView.canScrollVertically(1)) {
            mPulling = -1;
        }
        return mPulling != 0;
    }

    private void showPull(float offset) {
        if (mPulling > 0) {
            mChildView.setTranslationY(offset);
            if (mHeaderView != null) {
                mHeaderView.getView().setVisibility(VISIBLE);
                mHeaderView.getView().setTranslationY(Math.min(0, offset - mHeadHeight));
                mHeaderView.onPullingDown(offset / mHeadHeight, 2 * mHeadHeight, mHeadHeight);
            }
        } else {
            mChildView.setTranslationY(-offset);
            if (mBottomView != null) {
                mBottomView.getView().setVisibility(VISIBLE);
                mBottomView.getView().setTranslationY(Math.max(0, mBottomHeight - offset));
                mBottomView.onPullingUp(-offset / mBottomHeight, 2 * mBottomHeight, mBottomHeight);
            }
        }
    }

    private void release(float offset) {
        if (mPulling > 0) {
            if (offset >= mHeadHeight) {
                startRefresh();
            } else {
                if (mHeaderView != null) {
                    mHeaderView.onPullReleasing(offset / mHeadHeight, 2 * mHeadHeight, mHeadHeight);
                }
                hideHeader();
            }
        } else {
            if (offset >= mBottomHeight) {
                startLoadMore();
            } else {
                if (mBottomView != null) {
                    mBottomView.onPullReleasing(-offset / mBottomHeight, 2 * mBottomHeight, mBottomHeight);
                }
                hideBottom();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(mPreDraw);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(mPreDraw);
        super.onDetachedFromWindow();
    }
}
