/*
 * Shows one list backed by MassageListAdapter inside a pull-to-refresh layout, passing mark to the
 * adapter. newInstance stores mark in the arguments bundle, onCreate reads it back, and
 * onCreateView builds the view once and reuses rootView afterwards. initView wires the list
 * divider, adapter and refresh layout together, while onVisible only calls initData, whose body is
 * empty.
 */
package com.velreria.hongdou.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velreria.hongdou.R;
import com.velreria.hongdou.adapter.MassageListAdapter;
import com.velreria.hongdou.base.BaseFragment;
import com.velreria.hongdou.manager.RefreshViewManager;
import com.velreria.hongdou.utils.ViewUtils;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class MassageItemFragment extends BaseFragment {
    private static final String MARK = "mark";
    int mark;
    /**
     * Create the fragment through this method: onCreate reads mark from the arguments, and would
     * fail if no bundle was set.
     */
    public static MassageItemFragment newInstance(int mark) {
        MassageItemFragment fragment = new MassageItemFragment();
        Bundle args = new Bundle();
        args.putInt(MARK,mark);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mark = getArguments().getInt(MARK);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is built once and rootView is returned again when the view is recreated, so the
        // adapter and refresh setup run once per fragment instance.
        if (rootView == null) {
            initView(inflater, container, savedInstanceState);
            isPrepared = true;
            onVisible();
        }
        return rootView;
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_massage_layout, container, false);
        ListView lListView = (ListView) rootView.findViewById(R.id.massage_list);
        ViewUtils.setListDivider(lListView,10);
        MassageListAdapter lMassageListAdapter = new MassageListAdapter(getContext(),mark);
        lListView.setAdapter(lMassageListAdapter);
        TwinklingRefreshLayout lTwinklingRefreshLayout = (TwinklingRefreshLayout) rootView.findViewById(R.id.twinklingRefreshLayout);
        RefreshViewManager.init(mActivity,lTwinklingRefreshLayout);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void refreshView() {

    }

    /**
     * Runs when the view is first built; initData has an empty body.
     */
    @Override
    protected void onVisible() {
        initData();
    }

    @Override
    protected void onInvisible() {

    }
}
