/*
 * Styles a TwinklingRefreshLayout by turning off the over-scroll refresh display, then installing
 * a light-grey SinaRefreshView header with a custom arrow and a 12 sp label, plus a light-grey
 * LoadMoreFootView footer.
 */
package com.velreria.hongdou.manager;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.velreria.hongdou.R;
import com.velreria.hongdou.views.LoadMoreFootView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;

public class RefreshViewManager {
    public static void init(Activity pActivity, TwinklingRefreshLayout pTwinklingRefreshLayout) {
        pTwinklingRefreshLayout.setOverScrollRefreshShow(false);
        SinaRefreshView headerView = new SinaRefreshView(pActivity);
        headerView.setBackgroundColor(ContextCompat.getColor(pActivity, R.color.md_grey_100));
        headerView.setArrowResource(R.drawable.ic_arrow);
        // Looks up the header's text label by the id R.id.tv inside SinaRefreshView's own layout,
        // so it can be set to a smaller size.
        TextView headerTextView = (TextView) headerView.findViewById(R.id.tv);
        headerTextView.setTextSize(12);
        pTwinklingRefreshLayout.setHeaderView(headerView);
        LoadMoreFootView lFootView = new LoadMoreFootView(pActivity);
        lFootView.setBackgroundColor(ContextCompat.getColor(pActivity, R.color.md_grey_100));
        pTwinklingRefreshLayout.setBottomView(lFootView);
    }
}
