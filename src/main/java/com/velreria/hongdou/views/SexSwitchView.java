/*
 * Draws a two-option pill switch: a rounded background, a sliding rounded foreground that covers
 * 55% of the width, and two labels. A click flips state at once and animates mOffset and
 * foregroundColor through setOffset and setForegroundColor. When that animation ends,
 * OnSexChoiceChangeListener receives the new state. setState jumps straight to a state without
 * animating or calling the listener. onMeasure stores the size that onDraw uses, and applySkin
 * from the skin library refreshes the background color.
 */
package com.velreria.hongdou.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.velreria.hongdou.R;
import com.velreria.hongdou.utils.DpiUtils;
import com.velreria.hongdou.utils.LogUtils;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatSupportable;

public class SexSwitchView extends View implements SkinCompatSupportable {
    private int width;
    private int height;
    private int behindColor;
    private int foregroundColor;
    private int textColor;
    /**
     * With a width of 280 px the foreground is 154 px wide and sits at offset 0 or 126.
     */
    private  float length=0.55f;//前景色宽度占总宽度比例
    private Paint mPaint;
    private Context mContext;
    /**
     * Sets both the position and the color of the foreground; 1 puts the foreground at the left
     * end.
     */
    private int state=1;//1男生，0女生
    /**
     * Left edge of the foreground in pixels, from 0 up to width*(1-length).
     */
    private int mOffset=0;
    private AnimatorSet animatorSet;
    private OnSexChoiceChangeListener mOnSexChoiceChangeListener;


    public interface OnSexChoiceChangeListener{
        void choiceSex(int sexState,String content);
    }

    public void setState(int state){
        this.state=state;
        // 尚未测量时使用默认尺寸
        if(width==0){
            width= DpiUtils.dipTopx(140);
            height=DpiUtils.dipTopx(25);
        }

        LogUtils.e(state);
        if(state==0){
            foregroundColor = ContextCompat.getColor(mContext, R.color.theme_color);
            // width*(1-length) puts the foreground flush against the right end.
            mOffset=(int)(width*(1-length));
            LogUtils.e(mOffset);
        }else{
            foregroundColor = ContextCompat.getColor(mContext, R.color.md_blue_400);
            mOffset=0;
        }
        invalidate();
    }

    public void setThemeColor(){
        textColor= SkinCompatResources.getInstance().getColor(R.color.md_white_1000);
        invalidate();
    }

    /**
     * ObjectAnimator finds this setter and setOffset by reflection through the property names
     * ForegroundColor and Offset used in the click handler, so renaming either one breaks the
     * click animation.
     */
    public  void setForegroundColor(int foregroundColor){
        this. foregroundColor=foregroundColor;
        invalidate();
    }
    public void setOffset(int offset){
        mOffset=offset;
        invalidate();
    }

    @Override
    public void applySkin() {
        behindColor= SkinCompatResources.getInstance().getColor(R.color.sex_choice);
        invalidate();
    }
    public  void setOnSexChoiceChangeListener(OnSexChoiceChangeListener pOnSexChoiceChangeListener){
        mOnSexChoiceChangeListener=pOnSexChoiceChangeListener;
    }

    public SexSwitchView(Context context) {
        this(context,null);
    }

    public SexSwitchView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);

    }

    public SexSwitchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext=context;
        initTool();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new set from the current mOffset and color, so the slide
                // always starts where the foreground is drawn at that moment.
                animatorSet=new AnimatorSet();
                ObjectAnimator offsetAnim;
                ObjectAnimator colorAnimator;
                // state is flipped here, before the animation runs, so the end listener reports
                // the new value.
                if(state==1){//此时是男生，准备要变成女生
                    offsetAnim=ObjectAnimator.ofInt(SexSwitchView.this,"Offset", new int
                            []{mOffset,(int)(width*(1-length))});
                    colorAnimator=ObjectAnimator.ofObject(SexSwitchView.this,"ForegroundColor",new ArgbEvaluator(),foregroundColor, ContextCompat.getColor(mContext,R.color.theme_color));
                    state=0;
                }else{
                    offsetAnim=ObjectAnimator.ofInt(SexSwitchView.this,"Offset",new int
                            []{mOffset,0});
                    colorAnimator=ObjectAnimator.ofObject(SexSwitchView.this,"ForegroundColor",new ArgbEvaluator(),foregroundColor,ContextCompat.getColor(mContext,R.color.md_blue_400));
                    state=1;
                }
                animatorSet.setDuration(250);
                animatorSet.play(offsetAnim).with(colorAnimator);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // A disabled view ignores clicks, so a second click cannot start a
                        // competing set while this one runs.
                        setEnabled(false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        setEnabled(true);
                        if(mOnSexChoiceChangeListener!=null){
                            // The content is 男 for state 1 and 女 for state 0.
                            mOnSexChoiceChangeListener.choiceSex(state,state==1?"男":"女");

                        }
                    }
                });
                animatorSet.start();
            }
        });
    }

    private void initTool() {
        mPaint=new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        behindColor= SkinCompatResources.getInstance().getColor(R.color.sex_choice);
        textColor=SkinCompatResources.getInstance().getColor(R.color.md_white_1000);
        // The foreground starts in the color for state 1, which matches the field's default.
        foregroundColor=ContextCompat.getColor(mContext,R.color.md_blue_400);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stored for onDraw and setState; both are 0 until the first measure.
        width=getMeasuredWidth();
        height=getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(behindColor);
        RectF oval = new RectF(0, 0, width, height);
        // A corner radius of half the height turns both ends into semicircles.
        canvas.drawRoundRect(oval, height/2, height/2, mPaint);
        mPaint.setColor(foregroundColor);
        RectF oval2=new RectF(mOffset,0,width*length+mOffset,height);
        canvas.drawRoundRect(oval2,height/2,height/2,mPaint);
        mPaint.setColor(textColor);
        mPaint.setTextSize(DpiUtils.dipTopx(14));
        Rect bounds=new Rect();
        Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
        // Centers the text box vertically; with height 50, top -30 and bottom 8 this gives (50 - 8
        // - 30) / 2 + 30 = 36.
        int baseline = (height - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        String man="男频";
        String woman="女频";
        // Only the first character is measured, and its width is subtracted from each label's
        // center point, which centers a label made of two characters of equal width.
        mPaint.getTextBounds(man,0,1,bounds);
        canvas.drawText(man,width*length/2-bounds.width(),baseline,mPaint);
        // The second label is centered at width*(1-length/2), the middle of the foreground when it
        // sits at the right end; with a width of 280 that is 203, against 77 for the first label.
        canvas.drawText(woman,width*(1-length+length/2)-bounds.width(),baseline,mPaint);
    }
}
