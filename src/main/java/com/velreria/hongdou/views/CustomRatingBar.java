/*
 * Custom view that draws a row of five five-pointed stars, lit up to a stored count and grey after
 * it. The star size and the gap are fixed density-scaled values, and onMeasure reports the row's
 * natural size plus padding, adjusted by the parent's constraints. When the view is clickable, a
 * touch sets the count from its x position and redraws; otherwise touches go to View's default
 * handling.
 */
package com.velreria.hongdou.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velreria.hongdou.R;

/**
 * A row of STAR_COUNT drawn stars. getStarStep() is the number of lit stars, 0 when none was
 * picked. When the view is clickable (android:clickable="true"), a touch lights the stars up to
 * the touched one; otherwise it only shows them.
 */
public class CustomRatingBar extends View {
    private static final int STAR_COUNT = 5;
    private int mStarStep = 0;
    /**
     * Both are in pixels and are set once from the density: at density 3 a star is 60 px and a gap
     * 18 px.
     */
    private float mStarSize, mStarSpace;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mStarPath = new Path();

    public CustomRatingBar(Context context) {
        this(context, null);
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mStarSize = 20 * density;
        mStarSpace = 6 * density;
    }

    public int getStarStep() {
        return mStarStep;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2 a star is 40 px and a gap 12 px, so the width is 5*40 + 4*12 = 248 px plus
        // horizontal padding, and the height is 40 px plus vertical padding.
        int width = (int) (STAR_COUNT * mStarSize + (STAR_COUNT - 1) * mStarSpace) + getPaddingLeft() + getPaddingRight();
        int height = (int) mStarSize + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the natural size when an AT_MOST limit allows it and takes the
        // parent's size under EXACTLY; the stars are still drawn at their fixed size from the
        // left.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = mStarSize / 2;
        for (int i = 0; i < STAR_COUNT; i++) {
            // Each centre moves on by one star plus one gap: with 40 and 12 the centres sit at 20,
            // 72 and 124 px past the left padding.
            float cx = getPaddingLeft() + i * (mStarSize + mStarSpace) + r;
            float cy = getPaddingTop() + r;
            mStarPath.reset();
            // Ten points, alternating outer and inner radius, starting at the top.
            for (int k = 0; k < 10; k++) {
                float radius = k % 2 == 0 ? r : r * 0.4f;
                // Neighbouring points are 36 degrees (π/5) apart, and subtracting π/2 puts point 0
                // straight above the centre, because screen y grows downward; inner points use 0.4
                // of the outer radius.
                double angle = Math.PI * k / 5 - Math.PI / 2;
                float x = cx + (float) (radius * Math.cos(angle));
                float y = cy + (float) (radius * Math.sin(angle));
                if (k == 0) {
                    mStarPath.moveTo(x, y);
                } else {
                    mStarPath.lineTo(x, y);
                }
            }
            mStarPath.close();
            // Stars whose index is below mStarStep are lit, so a count of 0 leaves all five grey
            // and 5 lights them all.
            mPaint.setColor(ContextCompat.getColor(getContext(), i < mStarStep ? R.color.md_yellow_800 : R.color.md_grey_400));
            canvas.drawPath(mStarPath, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable()) {
            return super.onTouchEvent(event);
        }
        // The slot is the x distance from the left padding divided by one star plus one gap, plus
        // one: with 40 and 12, x = 60 gives 60/52 = 1, so the count is 2. A touch in the gap after
        // a star counts for that star.
        int step = (int) ((event.getX() - getPaddingLeft()) / (mStarSize + mStarSpace)) + 1;
        // Clamping keeps the count between 1 and 5 for touches past either end, so a touch can
        // never bring it back to 0.
        step = Math.max(1, Math.min(STAR_COUNT, step));
        // Every event type is handled here, down, move and up, so dragging updates the stars as it
        // goes, and the view redraws only when the count changes.
        if (step != mStarStep) {
            mStarStep = step;
            invalidate();
        }
        // Consuming the event without calling super means View's own click handling, and any click
        // listener with it, is never reached.
        return true;
    }
}
