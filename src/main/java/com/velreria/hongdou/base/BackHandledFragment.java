/*
 * Registers itself with the host activity on every start, so the most recently started fragment is
 * the one asked about back presses.
 */
package com.velreria.hongdou.base;

import android.support.v4.app.Fragment;

/**
 * A fragment that gets the first chance at back presses of its activity (see BaseActivity).
 */
public abstract class BackHandledFragment extends Fragment {

    /**
     * Returns true when the fragment consumed the back press.
     */
    public abstract boolean onBackPressed();

    @Override
    public void onStart() {
        super.onStart();
        // 告诉Activity，当前Fragment在栈顶
        ((BackHandledInterface) getActivity()).setSelectedFragment(this);
    }
}
