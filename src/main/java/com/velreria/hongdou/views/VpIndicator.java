/*
 * Page indicator view that draws a row of equal flat bars, one per page, with the bar at
 * selector_point in a highlight color. The count, colors and sizes come from XML attributes with
 * defaults, and setNum and setSelector_point change state and redraw. onMeasure sizes the view to
 * fit the bars plus padding exactly, and onDraw lays them out left to right with the same spacing.
 */
package com.velreria.hongdou.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.velreria.hongdou.R;
import com.velreria.hongdou.utils.DpiUtils;

public class VpIndicator extends View {

    /**
     * An index outside 0..num-1 leaves every bar in the normal color.
     */
    private int selector_point = 0;
    private int num;
    private int color;
    private int selector_color;
    private float lWidth, lHeight, lMargin;
    private Paint mPaint;

    public VpIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VpIndicator);

        if (typedArray != null) {
            num = typedArray.getInt(R.styleable.VpIndicator_vp_indicator_num, 2);

            color = typedArray.getColor(R.styleable.VpIndicator_vp_indicator_color,
                    ContextCompat.getColor(context, R.color.colorPrimary));

            selector_color = typedArray.getColor(R.styleable.VpIndicator_vp_indicator_selector_color,
                    ContextCompat.getColor(context, R.color.colorPrimaryDark));

            // getDimension returns pixels. Width defaults to 10px; height and margin default to
            // 2dp and 5dp, converted by dipTopx.
            lWidth = typedArray.getDimension(R.styleable.VpIndicator_vp_indicator_width, 10);

            lHeight = typedArray.getDimension(R.styleable.VpIndicator_vp_indicator_height, DpiUtils.dipTopx(2));

            lMargin = typedArray.getDimension(R.styleable.VpIndicator_vp_indicator_margin, DpiUtils.dipTopx(5));

            typedArray.recycle();
        }


        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    public void setNum(int pNum) {
        num = pNum;
        invalidate();
    }

    public void setSelector_point(int pSelector_point) {
        selector_point = pSelector_point;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The width is num bars plus num-1 gaps: 3 bars of 10px with 15px margins and no padding
        // give 30 + 30 = 60px. The parent's measure specs are not consulted.
        int width = (int) (getPaddingLeft() + getPaddingRight() + (num * lWidth) + ((num - 1) * lMargin));
        int height = (int) (getPaddingTop() + getPaddingBottom() + lHeight);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < num; i++) {
            if (i == selector_point) {
                mPaint.setColor(selector_color);
            } else {
                mPaint.setColor(color);
            }

            // Bar i starts after i bars and i gaps and ends lWidth later, so with 10px bars and
            // 15px gaps bar 1 spans 25 to 35px from the left padding.
            Rect lRect = new Rect((int) (getPaddingLeft() + ((lWidth + lMargin) * i)),
                    getPaddingTop(),
                    (int) (getPaddingLeft() + (lWidth * (i + 1)) + (lMargin * i)),
                    (int) (getPaddingTop() + lHeight));

            canvas.drawRect(lRect, mPaint);
        }
    }
}
