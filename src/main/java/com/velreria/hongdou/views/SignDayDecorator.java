/*
 * Marks calendar days that appear in a sign-in list with a background drawable. The calendar view
 * asks shouldDecorate about each day and calls decorate for those that match. setList replaces the
 * list that the matching reads, and until a non-empty list is set no day is marked.
 */
package com.velreria.hongdou.views;

import android.graphics.drawable.Drawable;

import com.velreria.hongdou.entity.SignListEntity;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.List;

public class SignDayDecorator implements DayViewDecorator {
    private Drawable mDrawable;
    /**
     * Each bean carries a year, a month and a list of day numbers, all as strings that are parsed
     * again on every check.
     */
    private List<SignListEntity.DataBean> mList;

    public void setList(List<SignListEntity.DataBean> pList) {
        this.mList = pList;
    }

    public SignDayDecorator(Drawable pDrawable) {

        this.mDrawable = pDrawable;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        if (mList == null || mList.isEmpty()) {
            return false;
        }
        for (SignListEntity.DataBean lBean : mList) {
            for (String string : lBean.getDays()) {
                // Bean months are 1-based, CalendarDay months are 0-based
                if (Integer.valueOf(lBean.getYear()) == day.getYear() && Integer.valueOf(lBean.getMonth()) == day.getMonth() + 1 && Integer.valueOf(string) == day.getDay()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(mDrawable);
    }
}
