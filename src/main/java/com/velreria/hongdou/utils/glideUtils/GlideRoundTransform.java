/*
 * Glide transformation that draws the whole source bitmap into a same-size ARGB_8888 bitmap,
 * shaped as a rectangle with corners rounded to the given pixel radius. The output keeps the
 * source's size whatever outWidth and outHeight ask for. getId includes the radius, so
 * transformations with different radii get different cache keys.
 */
package com.velreria.hongdou.utils.glideUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 圆角图片，radius 为圆角半径（px）
 */
public class GlideRoundTransform extends BitmapTransformation {
    /**
     * The int from the constructor is kept as a float because drawRoundRect takes float radii.
     */
    private float radius;

    public GlideRoundTransform(Context context, int radius) {
        super(context);
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // The same x and y radius makes each corner a circular arc; a radius of half the shorter
        // side or more makes the short ends fully round.
        canvas.drawRoundRect(new RectF(0f, 0f, toTransform.getWidth(), toTransform.getHeight()), radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // The radius started as an int, so rounding gives it back unchanged: radius 8 yields the
        // class name followed by 8.
        return getClass().getName() + Math.round(radius);
    }
}
