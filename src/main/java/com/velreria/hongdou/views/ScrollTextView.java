/*
 * Rotates a list of styled texts in a single line. Each text stays for delayTime, then slides up
 * by two thirds of the view's natural height while fading out, and the next text slides in from
 * below while fading in. starAnimator builds one AnimatorSet for this cycle, and the set restarts
 * itself from its own end listener. Every setter and every attach to a window rebuilds the cycle,
 * and detaching stops it. A list of one text is shown without any animation.
 */
package com.velreria.hongdou.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ScrollTextView extends AppCompatTextView {
    /**
     * Length in milliseconds of each half of a change: the slide out and the slide in.
     */
    private long offsetTime = 600;
    /**
     * Pause in milliseconds before every change; it applies again on each restart.
     */
    private long delayTime  = 5000;
    /**
     * Set when a cycle of two or more texts starts and not cleared by stopAnimator, so
     * onAttachedToWindow can resume the cycle after a detach.
     */
    public boolean isRunning = false;
    private AnimatorSet            mAnimatorSet;
    private List<SpannableString>  mSpannableStrings = new ArrayList<>();
    /**
     * Index of the text being shown; it only moves forward and wraps back to 0.
     */
    int id = 0;

    public ScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setOffsetTime(long pOffsetTime) {
        this.offsetTime = pOffsetTime;
        starAnimator();
    }


    public void setDelayTime(long pDelayTime) {
        this.delayTime = pDelayTime;
        starAnimator();
    }

    /**
     * The list is kept by reference and must not be null, because starAnimator calls isEmpty on it
     * at once.
     */
    public void setTexts(List<SpannableString> pStrings) {
        this.mSpannableStrings = pStrings;
        starAnimator();
    }

    @Override
    public int getId() {
        return id;
    }

    public ScrollTextView(Context context) {
        this(context, null);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Stops the running cycle, if any, so that it no longer restarts itself, and puts the text
     * back in its slot.
     */
    private void stopAnimator() {
        if (mAnimatorSet != null) {
            mAnimatorSet.removeAllListeners();
            for (Animator lAnimator : mAnimatorSet.getChildAnimations()) {
                lAnimator.removeAllListeners();
            }
            mAnimatorSet.cancel();
            mAnimatorSet = null;
            setTranslationY(0);
            setAlpha(1);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A cycle stopped when the view was detached starts again.
        if (isRunning && mAnimatorSet == null) {
            starAnimator();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimator();
    }

    private void starAnimator() {
        // A cycle from an earlier call is stopped first, so only the newest one runs.
        stopAnimator();
        if (!mSpannableStrings.isEmpty()) {
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // Measuring without limits gives the natural one-line height; a measured 60 px makes
            // lHeight 40, so the text leaves from 0 to -40 and enters from 40 to 0.
            measure(w, h);
            int lHeight = (getMeasuredHeight() * 2) / 3;
            if (mSpannableStrings.size() == 1) {
                setText(mSpannableStrings.get(0));
            } else {
                // id is kept across calls; a shorter list just set starts again from its first text.
                if (id >= mSpannableStrings.size()) {
                    id = 0;
                }
                setText(mSpannableStrings.get(id));
                ObjectAnimator translationY = ObjectAnimator.ofFloat(this, "translationY", 0, -lHeight);
                ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
                ObjectAnimator translationY2 = ObjectAnimator.ofFloat(this, "translationY", lHeight, 0);
                ObjectAnimator alpha2 = ObjectAnimator.ofFloat(this, "alpha", 0, 1);
                mAnimatorSet = new AnimatorSet();
                // setDuration on the set applies to each child, so with the defaults one cycle is
                // a 5000 ms wait, 600 ms out and 600 ms in.
                mAnimatorSet.setDuration(offsetTime);
                mAnimatorSet.setStartDelay(delayTime);
                AnimatorSet lAnimatorSet2 = new AnimatorSet();
                lAnimatorSet2.play(translationY2).with(alpha2);
                mAnimatorSet.play(translationY).with(alpha).before(lAnimatorSet2);
                mAnimatorSet.start();
                isRunning = true;
                // The text is swapped when the slide out ends and alpha has reached 0, so the
                // change itself is not visible; with three texts the index runs 0, 1, 2, 0.
                translationY.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        id++;
                        if (id >= mSpannableStrings.size()) {
                            id = 0;
                        }
                        setText(mSpannableStrings.get(id));
                    }
                });

                // Restarting on end loops the cycle, and each restart waits delayTime again, until
                // stopAnimator removes this listener.
                mAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mAnimatorSet.start();
                    }
                });
            }
        }
    }


}
