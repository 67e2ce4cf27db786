// Stand-in for the TwinklingRefreshLayout library (com.lcodecore.tkrefreshlayout): a header with an
// arrow and a label (id "tv" of the app's resources) that reads 下拉刷新 / 释放刷新, and a spinner with
// 正在刷新 while refreshing.
package com.lcodecore.tkrefreshlayout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.IHeaderView;

public class SinaRefreshView extends FrameLayout implements IHeaderView {
    private final ImageView mArrow;
    private final ProgressBar mProgress;
    private final TextView mText;

    public SinaRefreshView(Context context) {
        this(context, null);
    }

    public SinaRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        mArrow = new ImageView(context);
        row.addView(mArrow, new LinearLayout.LayoutParams(size, size));
        mProgress = new ProgressBar(context);
        mProgress.setVisibility(GONE);
        row.addView(mProgress, new LinearLayout.LayoutParams(size, size));
        mText = new TextView(context);
        mText.setId(getResources().getIdentifier("tv", "id", context.getPackageName()));
        mText.setPadding(size / 2, 0, 0, 0);
        mText.setText("下拉刷新");
        row.addView(mText);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setArrowResource(int resId) {
        mArrow.setImageResource(resId);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPullingDown(float fraction, float maxHeadHeight, float headHeight) {
        mArrow.setVisibility(VISIBLE);
        mProgress.setVisibility(GONE);
        // Snaps the arrow to 0 or 180 degrees at the release threshold, while the library's view
        // turns it gradually with the pull.
        mArrow.setRotation(fraction >= 1 ? 180 : 0);
        mText.setText(fraction >= 1 ? "释放刷新" : "下拉刷新");
    }

    @Override
    public void startAnim(float maxHeadHeight, float headHeight) {
        mArrow.setVisibility(GONE);
        mProgress.setVisibility(VISIBLE);
        mText.setText("正在刷新");
    }

    @Override
    public void onPullReleasing(float fraction, float maxHeadHeight, float headHeight) {
        mText.setText("下拉刷新");
    }

    @Override
    public void onFinish() {
        mProgress.setVisibility(GONE);
    }

    @Override
    public void reset() {
        mArrow.setVisibility(VISIBLE);
        mArrow.setRotation(0);
        mProgress.setVisibility(GONE);
        mText.setText("下拉刷新");
    }
}
