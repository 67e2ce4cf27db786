// Stand-in for the TwinklingRefreshLayout library (com.lcodecore.tkrefreshlayout): the header shown while
// pulling down and refreshing. fraction is the pulled distance over headHeight, so 1 or more means a
// release will refresh.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IHeaderView {
    View getView();

    void onPullingDown(float fraction, float maxHeadHeight, float headHeight);

    void startAnim(float maxHeadHeight, float headHeight);

    void onPullReleasing(float fraction, float maxHeadHeight, float headHeight);

    void onFinish();

    void reset();
}
