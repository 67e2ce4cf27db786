/*
 * Abstract base that makes each concrete subclass choose every row's view type from its position.
 */
package com.velreria.hongdou.adapter;

import android.content.Context;

import java.util.List;

public abstract class SolidMultiItemTypeRVBaseAdapter<T> extends SolidRVBaseAdapter {
    public SolidMultiItemTypeRVBaseAdapter(Context context, List beans) {
        super(context, beans);
    }

    @Override
    public abstract int getItemViewType(int position);
}
