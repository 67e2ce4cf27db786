// Stand-in for the TwinklingRefreshLayout library (com.lcodecore.tkrefreshlayout): the listener of a
// TwinklingRefreshLayout; override the callbacks wanted, the others do nothing.
package com.lcodecore.tkrefreshlayout;

/**
 * Only onRefresh and onLoadMore exist in this stub, unlike the library's adapter, which also has
 * pulling, releasing and finish callbacks.
 */
public abstract class RefreshListenerAdapter {
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
