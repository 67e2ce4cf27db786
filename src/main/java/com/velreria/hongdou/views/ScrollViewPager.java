/*
 * Reports to an IsHorizontalMoveListener when the pager starts and stops moving sideways.
 * isHorizontal(true) is sent as soon as a scroll produces a page offset, and isHorizontal(false)
 * is sent when the pager goes idle. The haveSend flag limits the true call to one per scroll,
 * however many onPageScrolled events follow.
 */
package com.velreria.hongdou.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.velreria.hongdou.publish.IsHorizontalMoveListener;
import com.velreria.hongdou.utils.LogUtils;

public class ScrollViewPager extends CustomViewpager {
    private IsHorizontalMoveListener mIsHorizontalMoveListener;
    /**
     * True from the first nonzero offset of a scroll until the idle state clears it.
     */
    private boolean haveSend=false;

    public void setIsHorizontalMoveListener(IsHorizontalMoveListener pIsHorizontalMoveListener) {
        this.mIsHorizontalMoveListener = pIsHorizontalMoveListener;
    }

    public ScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int
                    positionOffsetPixels) {
                // An offset of 0 means the page is resting exactly in place, so it does not count
                // as movement.
                if(mIsHorizontalMoveListener!=null&&!haveSend&&positionOffset!=0){
                    mIsHorizontalMoveListener.isHorizontal(true);
                    LogUtils.e("------->>通知");
                    haveSend=true;
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Each time scrolling stops the flag resets and isHorizontal(false) is sent.
                if(state==ViewPager.SCROLL_STATE_IDLE){
                    LogUtils.e("------->>恢复");
                    haveSend=false;
                    if(mIsHorizontalMoveListener!=null){
                        mIsHorizontalMoveListener.isHorizontal(false);
                    }
                }
            }
        });
    }
}
