/*
 * Puts a small colored dot under the current date in the calendar, comparing each day with the
 * device clock at the moment of the check.
 */
package com.velreria.hongdou.views;

import android.graphics.Color;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.Calendar;

public class TodayDecorator implements DayViewDecorator {

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        Calendar lCalendar = Calendar.getInstance();
        // Calendar.MONTH and CalendarDay months are both 0-based, so they compare directly,
        // without the +1 used for bean months.
        return day.getYear() == lCalendar.get(Calendar.YEAR) &&
                day.getMonth() == lCalendar.get(Calendar.MONTH) &&
                day.getDay() == lCalendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new DotSpan(5, Color.parseColor("#e35951")));
    }
}
