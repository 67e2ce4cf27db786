/*
 * Footer view for the tkrefreshlayout load-more gesture, made of an animated image and a hint
 * text. Pulling shows the image and picks a hint from the fraction; startAnim plays the image's
 * frame animation and shows the loading text. onFinish and reset only hide the image and leave the
 * text as it was.
 */
package com.velreria.hongdou.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreria.hongdou.R;
import com.lcodecore.tkrefreshlayout.IBottomView;

public class LoadMoreFootView extends FrameLayout implements IBottomView {

    private ImageView mImageView;
    private TextView mTextView;

    public LoadMoreFootView(@NonNull Context context) {
        this(context, null);
    }

    public LoadMoreFootView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreFootView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated with no parent and then added as the only child, so this FrameLayout wraps the
        // bottom_view layout.
        View lView = View.inflate(getContext(), R.layout.bottom_view, null);
        mImageView = ((ImageView) lView.findViewById(R.id.load_more));
        mTextView = ((TextView) lView.findViewById(R.id.tv));
        addView(lView);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPullingUp(float fraction, float maxBottomHeight, float bottomHeight) {
        mImageView.setVisibility(VISIBLE);
        // The hint depends on fraction: 0.5 gives the pull hint and -1.5 the release hint; exactly
        // -1 matches neither branch and keeps the previous text.
        if (fraction > -1) {
            mTextView.setText("上拉加载");
        }
        if (fraction < -1) {
            mTextView.setText("释放加载");
        }
    }

    @Override
    public void startAnim(float maxBottomHeight, float bottomHeight) {
        mImageView.setVisibility(VISIBLE);
        // The load_more image must hold an AnimationDrawable, or this cast fails.
        AnimationDrawable lDrawable = (AnimationDrawable) mImageView.getDrawable();
        lDrawable.start();
        mTextView.setText("正在加载");
    }

    @Override
    public void onPullReleasing(float fraction, float maxBottomHeight, float bottomHeight) {
        mImageView.setVisibility(VISIBLE);
    }

    @Override
    public void onFinish() {
        // Only the image is hidden; the animation is not stopped and the text keeps its last
        // value.
        mImageView.setVisibility(GONE);
    }

    @Override
    public void reset() {
        mImageView.setVisibility(GONE);
    }
}
