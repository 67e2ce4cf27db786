/*
 * A one-second decelerating animation that stretches a view's rectangle from the point given by
 * setPoint toward the screen's left and top edges and down to its bottom. initialize records the
 * view size, and each frame applyTransformation maps the rectangle's corners to their moved
 * positions. setPoint must be called before the animation starts, or the rectangle is taken from
 * 0,0.
 */
package com.velreria.hongdou.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

public class CustomAnim extends Animation {
    Camera camera = new Camera();
    int centerX;
    int centerY;
    int width;
    int height;
    private int transY;
    private int transX;
    int poingtY;
    int pointX;
    private float scalX;
    private float scalY;

    /**
     * The framework calls this before the first frame, so the duration and interpolator set here
     * replace any set earlier.
     */
    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerX = width/2;
        centerY = height/2;
        this.width = width;
        this.height = height;
        this.setDuration(1000);
        this.setInterpolator(new DecelerateInterpolator());
    }

    public void setTranslate(int x, int y){
        transX = x;
        transY = y;
        LogUtils.e(transX);
        LogUtils.e(transY);
    }
    public void setScal(float x, float y){
        scalX = x;
        scalY = y;
    }
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        Matrix matrix = t.getMatrix();
        int goal_w = (int) (width * 1.5 * interpolatedTime);
        int goal_h = (int) (height * transY * interpolatedTime);

        float[] src = new float[] { pointX, poingtY,// 左上角
                pointX, poingtY+height,// 左下角
                pointX + width, poingtY+height, // 右下角
                pointX+width, poingtY// 右上角
        };
        // Bottom stretch: with height 200, pointY 300 and screen height 1920, off_h is 0 at time
        // 0 and 1420 at time 1, so the bottom edge goes from 500 to the screen bottom.
        int off_h =  (int) ((DpiUtils.getHeight()-poingtY-height)*interpolatedTime);
        LogUtils.e(poingtY);
        LogUtils.e(off_h);
        LogUtils.e("=========");
        // The left and top edges slide toward zero while the width stays the same. With pointX
        // 100, the left edge is at 50 at time 0.5 and at 0 at time 1.
        float[] dst = new float[] {
                pointX -pointX * interpolatedTime, poingtY -poingtY * interpolatedTime,
                pointX -pointX * interpolatedTime, poingtY + height + off_h,
                pointX + width -pointX * interpolatedTime, poingtY + height +off_h,
                pointX + width -pointX * interpolatedTime, poingtY -poingtY * interpolatedTime
        };
        // Only the first three pairs are used (top-left, bottom-left, bottom-right), which gives
        // an affine mapping; the fourth pair listed agrees with it.
        matrix.setPolyToPoly(src, 0, dst, 0, 3);
    }

    public void setPoint(int x, int y){
        pointX = x;
        poingtY = y;
    }
}
