/*
 * Paints a bitmap through a clamped BitmapShader into a rounded rectangle that fills the
 * drawable's bounds. onBoundsChange rescales the shader to the bounds, and draw only fills mRectF
 * with the current corner radius.
 */
package com.velreria.hongdou.views;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap stretched to its bounds with rounded corners of setRound pixels.
 */
public class RoundDrawable extends Drawable {
    private Bitmap mBitmap;
    private BitmapShader mShader;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRectF = new RectF();
    /**
     * Corner radius in pixels. It stays 0 until setRound is called, which gives square corners.
     */
    private float mRound;

    public RoundDrawable(Bitmap bitmap) {
        mBitmap = bitmap;
        mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mPaint.setShader(mShader);
    }

    public void setRound(float round) {
        mRound = round;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mRectF.set(bounds);
        Matrix matrix = new Matrix();
        // Maps the bitmap onto the bounds. With a 100x50 bitmap and bounds (10,20)-(210,120) the
        // scale is 2.0 by 2.0, and the translation moves the shader's origin to (10,20), so the
        // image exactly covers mRectF.
        matrix.setScale(bounds.width() / (float) mBitmap.getWidth(), bounds.height() / (float) mBitmap.getHeight());
        matrix.postTranslate(bounds.left, bounds.top);
        mShader.setLocalMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(mRectF, mRound, mRound, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the rounded corners leave transparent pixels, whatever
        // the bitmap holds.
        return PixelFormat.TRANSLUCENT;
    }
}
