// Stand-in for the TwinklingRefreshLayout library (com.lcodecore.tkrefreshlayout): the footer shown while
// pulling up and loading more. fraction is minus the pulled distance over bottomHeight, so below -1
// means a release will load.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IBottomView {
    View getView();

    void onPullingUp(float fraction, float maxBottomHeight, float bottomHeight);

    void startAnim(float maxBottomHeight, float bottomHeight);

    void onPullReleasing(float fraction, float maxBottomHeight, float bottomHeight);

    void onFinish();

    void reset();
}
