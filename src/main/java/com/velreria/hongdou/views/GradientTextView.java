/*
 * Draws the text with a horizontal linear gradient across the view's full width, rebuilt whenever
 * the view's size changes.
 */
package com.velreria.hongdou.views;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velreria.hongdou.R;

/**
 * A TextView whose text is drawn with a left-to-right gradient, from the theme colour to the
 * text colour set on the view.
 */
public class GradientTextView extends TextView {

    public GradientTextView(Context context) {
        super(context);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient runs from x = 0 to the width w and clamps beyond it, so on a 300 px view
        // text at x = 150 gets the halfway colour. The text colour is read only here, so changing
        // it later leaves the old gradient until the next size change.
        getPaint().setShader(new LinearGradient(0, 0, w, 0,
                ContextCompat.getColor(getContext(), R.color.theme_color), getCurrentTextColor(),
                Shader.TileMode.CLAMP));
    }
}
