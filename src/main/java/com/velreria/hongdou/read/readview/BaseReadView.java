/*
 * Abstract reading view that lays book pages out through a PageFactory into two screen-sized
 * off-screen bitmaps, then paints them as a page curl or as a horizontal slide, as pageTurning
 * selects. Touch input sets mTouch, touch_down and the turn direction, asks the factory for the
 * previous or next page, and draws that page into the next-page canvas. It then hands the geometry
 * and the animation to the subclass's abstract hooks. Most public setters redraw only after init
 * has succeeded and set isPrepared. The listener is told of flips, centre taps, chapter changes
 * and load failures.
 */
package com.velreria.hongdou.read.readview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.velreria.hongdou.entity.BookChaptersEntity;
import com.velreria.hongdou.read.manager.SettingManager;
import com.velreria.hongdou.read.manager.ThemeManager;
import com.velreria.hongdou.read.utils.ScreenUtils;
import com.velreria.hongdou.read.utils.ToastUtils;
import com.velreria.hongdou.utils.DpiUtils;
import com.velreria.hongdou.utils.LogUtils;

import java.util.List;

public abstract class BaseReadView extends AppCompatTextView {

    /**
     * Screen size read once at construction; it sizes both bitmaps and sets the thirds and halves
     * used as tap zones.
     */
    protected int mScreenWidth;
    protected int mScreenHeight;
    /**
     * Page on screen before a turn; slide mode paints it on top, shifted by touch_down.
     */
    protected Bitmap mCurPageBitmap;
    /**
     * Page being turned to; it is drawn beneath the current page.
     */
    protected Bitmap mNextPageBitmap;
    protected Canvas mCurrentPageCanvas;
    protected Canvas mNextPageCanvas;

    protected Scroller mScroller;
    /**
     * Only 0 takes the curl touch and draw paths; any other value takes the slide paths.
     */
    protected int pageTurning = 0;//0为仿真,其他为平移

    /**
     * Integer down position; curl release measures tap distance from these.
     */
    protected int dx, dy;//初始位置
    protected float actionDownX;//down操作时x的值
    protected float actiondownY;//down操作时y的值
    protected boolean canPagerChange = true;//是否可翻页

    /**
     * Current finger point; in curl mode its y may be pinned to an edge, so it can differ from the
     * event.
     */
    protected PointF mTouch = new PointF();

    /**
     * Horizontal drag offset, latest x minus down x; its sign tells the drag direction on a curl
     * release.
     */
    protected float touch_down = 0;

    public PageFactory pagefactory = null;
    public boolean isPrepared = false;

    protected boolean isBatteryRefresh = false;
    protected String bookId;
    /**
     * Time of the last down, in milliseconds, used to measure tap length.
     */
    protected long et = 0;
    protected View.OnClickListener mOnClickListener;
    protected OnReadStateChangeListener listener;
    /**
     * Set when the latest curl move went back toward the side the drag started from; a release
     * then undoes the turn.
     */
    protected boolean cancel = false;
    /**
     * Set when a curl down lands in the middle ninth of the screen; no page is loaded for that
     * gesture.
     */
    protected boolean center = false;// 中区域画面回复逻辑
    /**
     * Screen width less 30 dp.
     */
    protected float mViewTextWidth;//正文的宽度
    /**
     * True from down to release; setBattery and setTime skip their redraw meanwhile, so the
     * current canvas is not repainted mid-gesture.
     */
    boolean isTouch = false;

    /**
     * When false, each touch event reports a centre click and returns false, and nextPage and
     * prePage do nothing.
     */
    public void setCanPagerChange(boolean pCanPagerChange) {
        this.canPagerChange = pCanPagerChange;
    }

    public void setPageTurning(int pPageTurning) {
        this.pageTurning = pPageTurning;

    }

    public void setCount(int pCount) {
        if (pagefactory != null)
            pagefactory.setCount(pCount);
    }

    /**
     * Each bitmap takes width × height × 4 bytes, for example about 8.3 MB at 1080 × 1920.
     */
    public BaseReadView(Context context, String bookId, List<BookChaptersEntity.BookChapterBean> chaptersList, OnReadStateChangeListener pListener) {
        super(context);
        this.listener = pListener;
        this.bookId = bookId;
        mScreenWidth = ScreenUtils.getScreenWidth();
        mScreenHeight = ScreenUtils.getScreenHeight();
        mViewTextWidth = mScreenWidth - DpiUtils.dipTopx(30);
        mCurPageBitmap = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
        mNextPageBitmap = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);

        mCurrentPageCanvas = new Canvas(mCurPageBitmap);
        mNextPageCanvas = new Canvas(mNextPageBitmap);

        mScroller = new Scroller(getContext());
        pagefactory = new PageFactory(getContext(), bookId, chaptersList);
        pagefactory.setOnReadStateChangeListener(listener);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // A null listener still reaches super, but the stored listener is kept.
        if (l != null) {
            mOnClickListener = l;
        }
    }

    /**
     * Runs once it succeeds. An exception is printed and, like a zero return from openBook, leaves
     * the view unprepared so that a later call retries.
     */
    public synchronized void init(int theme) {
        LogUtils.e("---------------init");
        if (isPrepared) {
            return;
        }
        try {
            setBackgroundDrawable(null);
            pagefactory.setBgBitmap(ThemeManager.getThemeDrawable(theme));

            //获取保存的阅读位置
            int[] pos = SettingManager.getInstance().getReadProgress(bookId);
            // Saved progress is read as chapter, then start and end, which openBook takes as the
            // chapter and a two-value position.
            int ret = pagefactory.openBook(pos[0], new int[]{pos[1], pos[2]});

            LogUtils.i("上次阅读位置：chapter=" + pos[0] + " startPos=" + pos[1] + " endPos=" + pos[2]);

            if (ret == 0) {
                listener.onLoadChapterFailure(pos[0]);
                return;
            }

            // The opened page goes into the current canvas; postInvalidate can be called off the
            // UI thread, which suits this synchronized method.
            pagefactory.onDraw(mCurrentPageCanvas);

            postInvalidate();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        isPrepared = true;
    }


    /**
     * Each handler returns null to mean "consume the event"; a non-null value is returned as is,
     * for example false when paging is off.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pageTurning == 0) {
            Boolean handled = doCurlTouchAction(event);
            if (handled != null) return handled;
        } else {
            Boolean handled = doSlideTouchAction(event);
            if (handled != null) return handled;
        }
        return true;
    }

    @Nullable
    private Boolean doSlideTouchAction(MotionEvent event) {

        if (!canPagerChange) {
            listener.onCenterClick();
            return false;
        }
        switch (event.getAction()) {
            // Each gesture starts with no direction (isNext 0) and isFirst set, so the first move
            // past 30 px fixes the direction for the rest of the gesture.
            case MotionEvent.ACTION_DOWN:
                isTouch = true;
                et = System.currentTimeMillis();
                dx = (int) event.getX();
                dy = (int) event.getY();
                mTouch.x = dx;
                mTouch.y = dy;
                actionDownX = dx;
                actiondownY = dy;
                touch_down = 0;
                isNext = 0;
                pagefactory.onDraw(mCurrentPageCanvas);
                isFirst = true;
                break;
            case MotionEvent.ACTION_MOVE:
                int mx = (int) event.getX();
                int my = (int) event.getY();
                mTouch.x = mx;
                mTouch.y = my;
                // A drag right beyond 30 px loads the previous page, a drag left loads the next
                // one, each only once. Example: down at x 500, move to 535 gives +35, so prePage
                // runs and the current bitmap is drawn 35 px to the right over the loaded page.
                if ((mTouch.x - actionDownX) > 30) {
                    if (isFirst) {
                        isFirst = false;
                        isNext = -1;
                        BookStatus status = pagefactory.prePage();
                        // With no previous page, isNext goes back to 0 so that the release neither
                        // animates nor cancels.
                        if (status == BookStatus.NO_PRE_PAGE) {
                            ToastUtils.showSingleToast("没有上一页啦");
                            isNext = 0;
                            return true;
                        } else if (status != BookStatus.LOAD_SUCCESS) return true;
                        abortAnimation();
                        pagefactory.onDraw(mNextPageCanvas);
                    }
                    // Once a direction is fixed, only moves on that side of the down point update
                    // the offset.
                    if (isNext == -1) {
                        touch_down = mTouch.x - actionDownX;
                        postInvalidate();
                    }
                } else if ((mTouch.x - actionDownX) < -30) {
                    if (isFirst) {
                        isFirst = false;
                        isNext = 1;
                        BookStatus status = pagefactory.nextPage();
                        if (status == BookStatus.NO_NEXT_PAGE) {
                            ToastUtils.showSingleToast("没有下一页啦");
                            isNext = 0;
                            return true;
                        } else if (status != BookStatus.LOAD_SUCCESS) return true;
                        abortAnimation();
                        pagefactory.onDraw(mNextPageCanvas);
                    }
                    if (isNext == 1) {
                        touch_down = mTouch.x - actionDownX;
                        postInvalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                long t = System.currentTimeMillis();
                int ux = (int) event.getX();
                int uy = (int) event.getY();
                isTouch = false;
                // Movement under 30 px on both axes counts as a tap. Within 200 ms, the left third
                // goes back, the right third goes forward and the middle is a centre click; a
                // longer press cancels the page a drag loaded in this gesture, if any. On a 1080 px
                // screen the thirds split at 360 and 720.
                if ((Math.abs(ux - actionDownX) < 30) && (Math.abs(uy - actiondownY) < 30)) {
                    if ((t - et) < 200) {
                        if (actionDownX < mScreenWidth / 3) {
                            listener.onFlip();//翻页的时候
                            BookStatus status = pagefactory.prePage();
                            if (status == BookStatus.NO_PRE_PAGE) {
                                ToastUtils.showSingleToast("没有上一页啦");
                                return true;
                            } else if (status != BookStatus.LOAD_SUCCESS) return true;
                            pagefactory.onDraw(mNextPageCanvas);
                            startTurnAnimation(-1);
                            postInvalidate();
                            listener.onChapterChanged(pagefactory.currentChapter);
                        } else if (actionDownX > mScreenWidth * 2 / 3) {
                            listener.onFlip();//翻页的时候
                            BookStatus status = pagefactory.nextPage();
                            if (status == BookStatus.NO_NEXT_PAGE) {
                                ToastUtils.showSingleToast("没有下一页啦");
                                return true;
                            } else if (status != BookStatus.LOAD_SUCCESS) return true;
                            pagefactory.onDraw(mNextPageCanvas);
                            startTurnAnimation(1);
                            postInvalidate();
                            if (null != listener && pagefactory.isChapterChange) {
                                listener.onChapterChanged(pagefactory.currentChapter);
                            }
                        } else {
                            resetTouchPoint();
                            listener.onCenterClick();//中区域点击
                            return true;
                        }
                    } else {
                        listener.onFlip();//翻页的时候
                        // A factory turn is undone only if a drag in this gesture loaded a page.
                        if (isNext != 0) pagefactory.cancelPage();
                        restoreAnimation();
                        postInvalidate();
                    }
                    pagefactory.setChapterChange(false);
                    return true;
                } else if ((isNext == 1 && (ux - actionDownX) > 0) || (isNext == -1 && (ux - actionDownX) < 0)) {
                    pagefactory.cancelPage();
                    restoreAnimation();
                    postInvalidate();
                } else if (!(isNext == 0)) {
                    startAnimation();
                    postInvalidate();
                    if (null != listener && pagefactory.isChapterChange) {
                        listener.onChapterChanged(pagefactory.currentChapter);
                    }
                }
                // Cleared on every release, so the next chapter notice reports only a new change.
                pagefactory.setChapterChange(false);

                listener.onFlip();//翻页的时候
                break;
        }
        return true;
    }

    /**
     * isFirst stays true until the first move past the threshold; isNext is -1 for a loaded
     * previous page, 1 for next and 0 for none.
     */
    private boolean isFirst = true;
    private int isNext = 0;

    @Nullable
    private Boolean doCurlTouchAction(MotionEvent e) {
        if (!canPagerChange) {
            listener.onCenterClick();
            return false;
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouch = true;
                et = System.currentTimeMillis();
                dx = (int) e.getX();
                dy = (int) e.getY();
                mTouch.x = dx;
                mTouch.y = dy;
                actionDownX = dx;
                actiondownY = dy;
                // A down in the middle vertical band pins the curl point to the top (y 1) or
                // bottom (height − 1) by half; elsewhere y is clamped to that range. At height
                // 1920 the band is 640–1280, so y 800 pins to 1.
                if ((actiondownY > mScreenHeight / 3) && (actiondownY < mScreenHeight * 2 / 3)) {
                    if (actiondownY < mScreenHeight / 2) {
                        mTouch.y = 1;
                    } else {
                        mTouch.y = mScreenHeight - 1;
                    }
                } else {
                    if (actiondownY > mScreenHeight) {
                        mTouch.y = mScreenHeight - 1;
                    }
                    if (actiondownY < 1) {
                        mTouch.y = 1;
                    }
                }
                touch_down = 0;
                pagefactory.onDraw(mCurrentPageCanvas);
                // A down in the centre region returns before any page is loaded; release then only
                // checks for a tap.
                if ((dx < mScreenWidth / 3) || dx > (mScreenWidth * 2 / 3)
                        || (dy < mScreenHeight / 3)
                        || dy > (mScreenHeight * 2 / 3))
                    center = false;
                else {
                    center = true;
                    return null;
                }
                // The left half loads the previous page and the right half the next; calcCornerXY
                // gets the raw down point, and setBitmaps gets both pages once loaded.
                if (dx < mScreenWidth / 2) {
                    BookStatus status = pagefactory.prePage();
                    if (status == BookStatus.NO_PRE_PAGE) {
                        ToastUtils.showSingleToast("没有上一页啦");
                        // Returning false on ACTION_DOWN drops the rest of the gesture, so no move
                        // or release is handled when no page was loaded; the touch ends here.
                        return isTouch = false;
                    } else if (status != BookStatus.LOAD_SUCCESS) return isTouch = false;
                    calcCornerXY(actionDownX, actiondownY);
                    abortAnimation();
                    pagefactory.onDraw(mNextPageCanvas);
                } else if (dx >= mScreenWidth / 2) {

                    BookStatus status = pagefactory.nextPage();
                    if (status == BookStatus.NO_NEXT_PAGE) {
                        ToastUtils.showSingleToast("没有下一页啦");
                        return isTouch = false;
                    } else if (status != BookStatus.LOAD_SUCCESS) return isTouch = false;
                    calcCornerXY(actionDownX, actiondownY);
                    abortAnimation();

                    pagefactory.onDraw(mNextPageCanvas);
                }

                listener.onFlip();//翻页的时候
                setBitmaps(mCurPageBitmap, mNextPageBitmap);
                break;
            case MotionEvent.ACTION_MOVE:
                LogUtils.e("move========================");
                float mx = e.getX();
                float my = e.getY();

                // The move applies the same band rule, pinning to the full height rather than
                // height − 1.
                if ((actiondownY > mScreenHeight / 3) && (actiondownY < mScreenHeight * 2 / 3)) {
                    if (actiondownY < mScreenHeight / 2) {
                        my = 1;
                    } else {
                        my = mScreenHeight;
                    }
                } else {
                    if (my > mScreenHeight) my = mScreenHeight;
                    if (my < 1) my = 1;
                }

                // Compared with the previous touch x: moving left after a left-half down, or right
                // after a right-half down, marks the drag as going back.
                if (((actionDownX < mScreenWidth / 2) && (mx < mTouch.x))
                        || ((actionDownX > mScreenWidth / 2) && (mx > mTouch.x))) {
                    cancel = true;
                } else {
                    cancel = false;
                }

                mTouch.x = mx;
                mTouch.y = my;
                touch_down = mTouch.x - actionDownX;
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                long t = System.currentTimeMillis();
                int ux = (int) e.getX();
                int uy = (int) e.getY();
                isTouch = false;

                // A centre release resets the curl point and reports a tap only within 5 px; the
                // break skips the flag resets below, and the next down sets center again.
                if (center) {
                    resetTouchPoint();
                    if (Math.abs(ux - actionDownX) < 5 && Math.abs(uy - actiondownY) < 5) {
                        listener.onCenterClick();//中区域点击
                        return false;
                    }
                    break;
                } else if (Math.abs(ux - dx) < 10 && Math.abs(uy - dy) < 10) {//滑动距离足够小,视为点击
                    if ((t - et) < 1000) {
                        startAnimation();
                        if (null != listener && pagefactory.isChapterChange) {
                            listener.onChapterChanged(pagefactory.currentChapter);
                            pagefactory.setChapterChange(false);
                        }
                    } else {
                        pagefactory.cancelPage();
                        restoreAnimation();
                    }

                    postInvalidate();
                    return true;
                } else {
                    if (cancel) {
                        pagefactory.cancelPage();
                        restoreAnimation();
                        postInvalidate();
                    } else if (uy >= 5 && (!((actionDownX > mScreenWidth / 2 && touch_down < 0) || (actionDownX < mScreenWidth / 2 && touch_down > 0)) || Math.abs(ux - dx) <= 100)) {//未达到翻页条件,取消翻页
                        pagefactory.cancelPage();
                        restoreAnimation();
                        postInvalidate();
                    } else {
                        if (uy < 5) {
                            // The curl point is raised to y 5 before the turn animation runs.
                            mTouch.y = 5;
                        }
                        startAnimation();
                        postInvalidate();
                        if (null != listener && pagefactory.isChapterChange) {
                            listener.onChapterChanged(pagefactory.currentChapter);
                        }
                    }
                }
                pagefactory.setChapterChange(false);
                cancel = false;
                center = false;
                isTouch = false;
                break;
        }
        return null;
    }

    /**
     * Called after a new page loads and before it is drawn into the next-page canvas.
     */
    protected abstract void abortAnimation();

    @Override
    protected void onDraw(Canvas canvas) {
        // Curl mode computes the points first, then paints the areas and shadows in this order.
        // Slide mode paints the next page at the origin and the current page over it at the drag
        // offset.
        if (pageTurning == 0) {
            calcPoints();
            drawCurrentPageArea(canvas);
            drawNextPageAreaAndShadow(canvas);
            drawCurrentPageShadow(canvas);
            drawCurrentBackArea(canvas);
        } else {
            canvas.drawBitmap(mNextPageBitmap, 0, 0, null);
            canvas.drawBitmap(mCurPageBitmap, touch_down, 0, null);
        }
    }

    protected abstract void calcCornerXY(float x, float y);

    protected abstract void calcPoints();

    protected abstract void drawCurrentBackArea(Canvas canvas);

    protected abstract void drawCurrentPageArea(Canvas canvas);

    protected abstract void drawCurrentPageShadow(Canvas canvas);

    protected abstract void drawNextPageAreaAndShadow(Canvas canvas);

    protected abstract void setBitmaps(Bitmap bm1, Bitmap bm2);

    //设置背景
    public abstract void setTheme(int theme);

    protected abstract void startAnimation();

    /**
     * @param direction -1 = 上一页 , 1 = 下一页
     */
    protected abstract void startTurnAnimation(int direction);

    public abstract void restoreAnimation();

    /**
     * 跳转章节
     */
    public void jumpToChapter(int chapter) {

        LogUtils.e("---------------jumpToChapter");
        resetTouchPoint();
        pagefactory.openBook(chapter, new int[]{0, 0});
        pagefactory.onDraw(mCurrentPageCanvas);
        pagefactory.onDraw(mNextPageCanvas);
        postInvalidate();
    }

    /**
     * Recomputes the curl corner from a point near the top-left corner and clears the drag offset.
     */
    protected void resetTouchPoint() {
        mTouch.x = 0.01f; // 不让x,y为0
        mTouch.y = 0.01f;
        touch_down = 0;
        calcCornerXY(mTouch.x, mTouch.y);
    }

    /**
     * 翻到下一页
     */
    public void nextPage() {
        if (!canPagerChange) return;
        BookStatus status = pagefactory.nextPage();
        if (status == BookStatus.NO_NEXT_PAGE) {
            ToastUtils.showSingleToast("没有下一页啦");
            return;
        } else if (status != BookStatus.LOAD_SUCCESS) return;
        if (isPrepared) {
            pagefactory.onDraw(mCurrentPageCanvas);
            pagefactory.onDraw(mNextPageCanvas);
            postInvalidate();
        }
        if (null != listener && pagefactory.isChapterChange) {
            listener.onChapterChanged(pagefactory.currentChapter);
        }
        pagefactory.setChapterChange(false);
    }

    /**
     * 翻到上一页
     */
    public void prePage() {
        if (!canPagerChange) return;
        BookStatus status = pagefactory.prePage();
        if (status == BookStatus.NO_PRE_PAGE) {
            ToastUtils.showSingleToast("没有上一页啦");
            return;
        } else if (status != BookStatus.LOAD_SUCCESS) return;
        if (isPrepared) {
            pagefactory.onDraw(mCurrentPageCanvas);
            pagefactory.onDraw(mNextPageCanvas);
            postInvalidate();
        }
        if (null != listener && pagefactory.isChapterChange) {
            listener.onChapterChanged(pagefactory.currentChapter);
        }
        pagefactory.setChapterChange(false);
    }

    /**
     * 设置文字大小
     *
     * @param fontSizePx 文字大小
     */
    public synchronized void setFontSize(int fontSizePx) {
        resetTouchPoint();
        pagefactory.setTextFont(fontSizePx);
        if (isPrepared) {
            LogUtils.e("FontSize 改变");
            pagefactory.onDraw(mCurrentPageCanvas);
            pagefactory.onDraw(mNextPageCanvas);
            SettingManager.getInstance().saveFontSize(fontSizePx);
            postInvalidate();
        }
    }

    /**
     * 设置文字颜色
     */
    public synchronized void setTextColor(int textColor, int headColor) {
        resetTouchPoint();
        pagefactory.setTextColor(textColor, headColor);
        if (isPrepared) {
            pagefactory.onDraw(mCurrentPageCanvas);
            pagefactory.onDraw(mNextPageCanvas);
            postInvalidate();
        }
    }

    /**
     * 画出电池
     *
     * @param battery
     */
    public void setBattery(int battery) {
        if (!isTouch) {
            pagefactory.setBattery(battery);
            if (isPrepared) {
                pagefactory.onDraw(mCurrentPageCanvas);
                isBatteryRefresh = true;
                postInvalidate();
            }
        }
    }

    /**
     * 画出时间
     */
    public void setTime(String time) {
        if (!isTouch) {
            pagefactory.setTime(time);
            if (isPrepared) {
                pagefactory.onDraw(mCurrentPageCanvas);
                postInvalidate();
            }
        }
    }

    /**
     * 跳转到指定的阅读位置
     */
    public void setPosition(int[] pos) {

        int ret = pagefactory.openBook(pos[0], new int[]{pos[1], pos[2]});
        if (ret == 0) {
            listener.onLoadChapterFailure(pos[0]);
        } else {
            pagefactory.onDraw(mCurrentPageCanvas);
            postInvalidate();
        }
    }

    public int[] getReadPos() {
        return pagefactory.getPosition();
    }

    /*
    获取页标题，去掉其中的@
     */
    public String getHeadLine() {
        // replaceAll takes a regex, and "@" matches a literal at sign.
        return pagefactory.getHeadLineStr().replaceAll("@", "");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Each bitmap field is set to null after recycling, so a second detach skips it.
        if (null != pagefactory) {
            pagefactory.recycle();
        }

        if (null != mCurPageBitmap && !mCurPageBitmap.isRecycled()) {
            mCurPageBitmap.recycle();
            mCurPageBitmap = null;
            LogUtils.d("mCurPageBitmap recycle");
        }
        if (null != mNextPageBitmap && !mNextPageBitmap.isRecycled()) {
            mNextPageBitmap.recycle();
            mNextPageBitmap = null;
            LogUtils.d("mNextPageBitmap recycle");
        }
    }
}
