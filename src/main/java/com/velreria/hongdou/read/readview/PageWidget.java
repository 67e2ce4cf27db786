/*
 * Renders page turning on top of BaseReadView, which owns the touch point, page bitmaps, canvases
 * and scroller used here. For the curl, calcCornerXY picks a page corner at touch-down, then
 * calcPoints recomputes the fold line, two half-plane clip paths and a reflection matrix as the
 * touch point moves. The draw hooks only clip and transform with those results. The animation
 * methods start mScroller, and computeScroll feeds its position back into mTouch or touch_down
 * until it finishes, then redraws the current page once. When the touch point sits on the corner,
 * mFolded is false and only the flat current page is drawn.
 */
package com.velreria.hongdou.read.readview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import com.velreria.hongdou.entity.BookChaptersEntity;
import com.velreria.hongdou.read.manager.ThemeManager;
import com.velreria.hongdou.read.utils.ScreenUtils;

import java.util.List;

/**
 * 翻页控件。pageTurning 为 0 时仿真翻页：当前页沿折线(角点与触摸点连线的中垂线)折起，
 * 折起的部分翻到触摸点一侧显示为页背，角点一侧露出下一页；其他值为平移翻页，
 * BaseReadView.onDraw 按 touch_down 平移当前页。两种动画都由 mScroller 驱动。
 */
public class PageWidget extends BaseReadView {

    /**
     * Either 0 or the screen width or height, set once per gesture by calcCornerXY.
     */
    private int mCornerX = 0; // 拖拽点对应的页角
    private int mCornerY = 0;
    private boolean mFolded = false; // 触摸点离页角不足 1px 时不折页
    /**
     * Valid only while mFolded is true; calcPoints returns before updating them otherwise.
     */
    private float mNx, mNy; // 页角指向触摸点的单位向量，即折线的法线
    private float mMiddleX, mMiddleY; // 折线上的点(页角与触摸点的中点)

    /**
     * Both paths are in screen coordinates and are rebuilt in place by setHalfPlane on each
     * calcPoints.
     */
    private Path mFoldPath = new Path(); // 折线靠页角一侧的半平面：折起、露出下一页
    private Path mRestPath = new Path(); // 折线靠触摸点一侧的半平面：当前页留下的部分
    /**
     * Filled from mMatrixValues in calcPoints; keeping the array as a field means no array is
     * allocated per frame.
     */
    private Matrix mReflect = new Matrix(); // 关于折线的镜像
    private float[] mMatrixValues = new float[9];
    private Paint mShadowPaint = new Paint();
    private int mShadowWidth;
    private int mBackColor = 0xFFFFFFFF; // 页背颜色，取自当前页左上角
    /**
     * Set by every animation start and cleared by abortAnimation or by computeScroll's end branch,
     * so the end-of-animation redraw runs once per animation and never after an abort.
     */
    private boolean mAnimating = false; // 动画自然结束后重画当前页

    public PageWidget(Context context, String bookId, List<BookChaptersEntity.BookChapterBean> chaptersList, OnReadStateChangeListener listener) {
        super(context, bookId, chaptersList, listener);
        mShadowWidth = ScreenUtils.dpToPxInt(20);
    }

    /**
     * 按按下的位置选择页角：左半边为左侧页角，上半边为上侧页角
     */
    @Override
    protected void calcCornerXY(float x, float y) {
        // Example on a 1080×1920 screen: a press at (800, 300) picks corner (1080, 0); at (540,
        // 960) x is not below 540, so the right edge is chosen, while y equal to 960 still counts
        // as the top.
        mCornerX = x < mScreenWidth / 2 ? 0 : mScreenWidth;
        mCornerY = y <= mScreenHeight / 2 ? 0 : mScreenHeight;
    }

    /**
     * 求折线、两侧的半平面和镜像矩阵
     */
    @Override
    protected void calcPoints() {
        float dx = mTouch.x - mCornerX;
        float dy = mTouch.y - mCornerY;
        // Example with corner (1080, 0) and touch (680, 300): dx = -400, dy = 300, len = 500, so n
        // = (-0.8, 0.6) and the midpoint is (880, 150).
        float len = (float) Math.hypot(dx, dy);
        mFolded = len >= 1;
        // Below one pixel the normal would need a division by almost zero, so the draw hooks fall
        // back to the flat page.
        if (!mFolded) {
            return;
        }
        mNx = dx / len;
        mNy = dy / len;
        mMiddleX = (mTouch.x + mCornerX) / 2;
        mMiddleY = (mTouch.y + mCornerY) / 2;

        // 折线上两个足够远的点，再向两侧各延伸得到两个半平面
        float far = 2 * (mScreenWidth + mScreenHeight);
        // far exceeds the screen diagonal, so the segment from a to b, which runs along the fold
        // line perpendicular to n, spans the whole screen and each half-plane covers everything on
        // its side.
        float ax = mMiddleX - mNy * far, ay = mMiddleY + mNx * far;
        float bx = mMiddleX + mNy * far, by = mMiddleY - mNx * far;
        // The sign selects the side: a negative offset goes against n, toward the corner, giving
        // the part that folds away; a positive one goes toward the touch point.
        setHalfPlane(mFoldPath, ax, ay, bx, by, -far);
        setHalfPlane(mRestPath, ax, ay, bx, by, far);

        // P' = P - 2((P - M)·n)n
        float d = 2 * (mMiddleX * mNx + mMiddleY * mNy);
        mMatrixValues[0] = 1 - 2 * mNx * mNx;
        mMatrixValues[1] = -2 * mNx * mNy;
        mMatrixValues[2] = d * mNx;
        mMatrixValues[3] = -2 * mNx * mNy;
        mMatrixValues[4] = 1 - 2 * mNy * mNy;
        mMatrixValues[5] = d * mNy;
        mMatrixValues[6] = 0;
        mMatrixValues[7] = 0;
        mMatrixValues[8] = 1;
        mReflect.setValues(mMatrixValues);
    }

    /**
     * Here far is a signed offset along n; the quad is the segment ab plus the same segment pushed
     * by that offset.
     */
    private void setHalfPlane(Path path, float ax, float ay, float bx, float by, float far) {
        path.reset();
        path.moveTo(ax, ay);
        path.lineTo(bx, by);
        path.lineTo(bx + mNx * far, by + mNy * far);
        path.lineTo(ax + mNx * far, ay + mNy * far);
        path.close();
    }

    /**
     * 从折线处向页角方向渐淡的阴影
     */
    private void drawFoldShadow(Canvas canvas, int color) {
        // The gradient runs from the fold line one shadow width toward the corner side; CLAMP
        // keeps everything past that end transparent, and drawPaint fills only what the caller has
        // clipped.
        mShadowPaint.setShader(new LinearGradient(mMiddleX, mMiddleY,
                mMiddleX - mNx * mShadowWidth, mMiddleY - mNy * mShadowWidth,
                color, 0x00000000, Shader.TileMode.CLAMP));
        canvas.drawPaint(mShadowPaint);
    }

    @Override
    protected void drawCurrentPageArea(Canvas canvas) {
        if (!mFolded) {
            canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
            return;
        }
        canvas.save();
        // Keeps only the part on the touch side of the fold, leaving the corner side for the next
        // page.
        canvas.clipPath(mRestPath);
        canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
        canvas.restore();
    }

    @Override
    protected void drawNextPageAreaAndShadow(Canvas canvas) {
        if (!mFolded) {
            return;
        }
        canvas.save();
        canvas.clipPath(mFoldPath);
        // Also limits to the screen, because mFoldPath extends far past the edges.
        canvas.clipRect(0, 0, mScreenWidth, mScreenHeight);
        canvas.drawBitmap(mNextPageBitmap, 0, 0, null);
        // Drawn inside the same clip, so the darkening falls only on the revealed next page next
        // to the fold.
        drawFoldShadow(canvas, 0x66000000);
        canvas.restore();
    }

    /**
     * 翻起的页背投在当前页上的阴影：把页背的形状沿法线方向错开几个像素画成半透明黑色，
     * 随后画出的页背盖住其余部分
     */
    @Override
    protected void drawCurrentPageShadow(Canvas canvas) {
        if (!mFolded) {
            return;
        }
        canvas.save();
        canvas.clipPath(mRestPath);
        // The shift along n pushes the shadow toward the touch side, past the edge of the back, so
        // only a thin band remains visible after the back is painted.
        canvas.translate(mNx * mShadowWidth / 3, mNy * mShadowWidth / 3);
        // After concat, the mirrored fold half-plane and screen rectangle select exactly where the
        // folded page lands.
        canvas.concat(mReflect);
        canvas.clipPath(mFoldPath);
        canvas.clipRect(0, 0, mScreenWidth, mScreenHeight);
        canvas.drawColor(0x33000000);
        canvas.restore();
    }

    /**
     * 页背：折起部分的镜像，蒙上一层半透明的纸色，折线处加一道阴影
     */
    @Override
    protected void drawCurrentBackArea(Canvas canvas) {
        if (!mFolded) {
            return;
        }
        canvas.save();
        // The clips come after the reflection, so they are taken in page coordinates: the part of
        // the page on the corner side is kept and then shown mirrored onto the touch side.
        canvas.concat(mReflect);
        canvas.clipPath(mFoldPath);
        canvas.clipRect(0, 0, mScreenWidth, mScreenHeight);
        canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
        // Keeps the sampled RGB and forces a fixed, mostly opaque alpha, so the page's own text
        // shows only faintly through the back.
        canvas.drawColor((mBackColor & 0x00FFFFFF) | 0xDD000000);
        drawFoldShadow(canvas, 0x44000000);
        canvas.restore();
    }

    @Override
    protected void setBitmaps(Bitmap bm1, Bitmap bm2) {
        mCurPageBitmap = bm1;
        mNextPageBitmap = bm2;
        // Samples one pixel near the top-left corner as the paper color of the current page.
        mBackColor = bm1.getPixel(1, 1);
    }

    @Override
    public synchronized void setTheme(int theme) {
        // Cancels any half-turned state before the page bitmaps are redrawn with the new
        // background.
        resetTouchPoint();
        Bitmap bg = ThemeManager.getThemeDrawable(theme);
        if (bg != null) {
            pagefactory.setBgBitmap(bg);
            // Before preparation the canvases are not redrawn; the new background only appears on
            // the factory's next draw.
            if (isPrepared) {
                pagefactory.onDraw(mCurrentPageCanvas);
                pagefactory.onDraw(mNextPageCanvas);
                postInvalidate();
            }
        }
    }

    /**
     * 完成翻页：仿真时触摸点移到页角对面一屏之外，整页折过去；平移时当前页移出屏幕
     */
    @Override
    protected void startAnimation() {
        if (pageTurning == 0) {
            // Example: corner (1080, 0) on a 1080-wide screen sends the touch point to x = -1080,
            // one screen beyond the opposite edge, so the fold line clears the whole page; y goes
            // to the corner's row.
            int toX = mCornerX > 0 ? -mScreenWidth : mScreenWidth * 2;
            mScroller.startScroll((int) mTouch.x, (int) mTouch.y, toX - (int) mTouch.x,
                    mCornerY - (int) mTouch.y, 600);
        } else {
            // The sign of touch_down decides the exit side: a positive offset slides on to +width,
            // anything else to -width.
            int toX = touch_down > 0 ? mScreenWidth : -mScreenWidth;
            mScroller.startScroll((int) touch_down, 0, toX - (int) touch_down, 0, 300);
        }
        mAnimating = true;
    }

    @Override
    protected void startTurnAnimation(int direction) {
        // Starts from an unshifted page so the scroller's x can be copied straight into
        // touch_down.
        touch_down = 0;
        // A direction above 0 slides the page to -width, otherwise to +width.
        mScroller.startScroll(0, 0, direction > 0 ? -mScreenWidth : mScreenWidth, 0, 300);
        mAnimating = true;
    }

    /**
     * 取消翻页：仿真时触摸点回到页角，平移时当前页回到原处
     */
    @Override
    public void restoreAnimation() {
        if (pageTurning == 0) {
            mScroller.startScroll((int) mTouch.x, (int) mTouch.y, mCornerX - (int) mTouch.x,
                    mCornerY - (int) mTouch.y, 300);
        } else {
            // Animates touch_down back to 0 from wherever the drag left it.
            mScroller.startScroll((int) touch_down, 0, -(int) touch_down, 0, 300);
        }
        mAnimating = true;
    }

    @Override
    protected void abortAnimation() {
        // Stops the scroller where it is; clearing mAnimating keeps computeScroll from running its
        // end-of-animation redraw.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        mAnimating = false;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // computeScrollOffset advances the scroller and returns true while it runs; each frame
        // copies the position into the drawing state and asks for another frame.
        if (mScroller.computeScrollOffset()) {
            if (pageTurning == 0) {
                mTouch.x = mScroller.getCurrX();
                mTouch.y = mScroller.getCurrY();
            } else {
                touch_down = mScroller.getCurrX();
            }
            postInvalidate();
        } else if (mAnimating) {
            // 动画结束：当前页位图换成翻到的页，触摸点复位，之后时间、电量的刷新都画在看得见的页上
            mAnimating = false;
            // Skipped until setBitmaps has supplied a current page bitmap.
            if (mCurPageBitmap != null) {
                pagefactory.onDraw(mCurrentPageCanvas);
            }
            resetTouchPoint();
            postInvalidate();
        }
    }
}
