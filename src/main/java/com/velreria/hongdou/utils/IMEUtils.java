/*
 * Shows, hides and toggles the on-screen keyboard through Android's InputMethodManager. Each
 * static helper looks the manager up from the Context it is given, or from the view's or
 * activity's context, so no state is kept between calls. The Activity overloads act on whatever
 * view currently holds focus and return false when no view has focus.
 */
package com.velreria.hongdou.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class IMEUtils {

    /**
     * @description 切换输入法软键盘的显示状态
     * @para
     *      context   Context对象
     * @return void
     */
    public static void toggleSoftInput(Context context) {
        // Show flags 0 and hide flags HIDE_NOT_ALWAYS go to the manager, which shows or hides the
        // keyboard depending on its current state.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        //HIDE_NOT_ALWAYS=2
    }

    /**
     * @description 显示输入法软键盘
     * @para
     *      view   当前接受事件的view
     * @return boolean 返回是否显示键盘成功
     */
    public static boolean showSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 make a plain show request, and the manager's own boolean is returned unchanged.
        return imm.showSoftInput(view, 0);
    }

    /**
     * @description 显示输入法软键盘
     * @para
     *      activity   Activity对象
     * @return boolean 返回是否显示键盘成功
     */
    public static boolean showSoftInput(Activity activity) {
        // Keyboard requests target a view, so the focused view is needed; with no focus the method
        // returns false without calling the manager.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            return imm.showSoftInput(view, 0);
        }
        return false;
    }


    /**
     * @description 隐藏输入法软键盘
     * @para
     *      view   当前接受事件的view
     * @return boolean 返回是否隐藏键盘成功
     */
    public static boolean hideSoftInput(View view) {
        // The show call's result is discarded, and only the hide result, taken through the view's
        // window token, is returned.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        //先show然后再hide
        imm.showSoftInput(view, InputMethodManager.HIDE_NOT_ALWAYS);
        //HIDE_NOT_ALWAYS=2
        return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * @description 隐藏输入法软键盘
     * @para
     *      activity 当前Activity对象
     * @return boolean 返回是否隐藏键盘成功
     */
    public static boolean hideSoftInput(Activity activity) {
        // getCurrentFocus() is read again at each use below rather than being stored once.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            //先show然后再hide
            imm.showSoftInput(activity.getCurrentFocus(), InputMethodManager.HIDE_NOT_ALWAYS);
            //HIDE_NOT_ALWAYS=2
            return imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
        return false;
    }

    /**
     * @description 检测输入法是否处于活跃状态
     * @para
     *      context   Context上下文对象
     * @return boolean 输入法是否处于活跃状态
     */
    public static boolean isActive(Context context) {
        // isActive() with no argument asks whether any view is active in the input method, not one
        // particular view.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.isActive();
    }
}
