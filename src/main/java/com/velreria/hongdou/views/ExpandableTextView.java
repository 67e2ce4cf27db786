/*
 * A TextView that starts at four lines with an ellipsis at the end, and on each tap switches
 * between that limit and no limit, tracking the state in mCollapsed.
 */
package com.velreria.hongdou.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Text shown in COLLAPSED_LINES lines; a tap shows all of it, another tap collapses it again.
 */
public class ExpandableTextView extends TextView {
    private static final int COLLAPSED_LINES = 4;
    private boolean mCollapsed = true;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(COLLAPSED_LINES);
        setEllipsize(TextUtils.TruncateAt.END);
        // Setting a click listener also makes the view clickable; a listener set later by other
        // code replaces this one and stops the toggle.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCollapsed = !mCollapsed;
                // Integer.MAX_VALUE as the line limit shows the whole text; the ellipsis setting
                // stays but only takes effect once the text is cut short again.
                setMaxLines(mCollapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
            }
        });
    }
}
