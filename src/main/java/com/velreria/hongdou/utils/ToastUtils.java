/*
 * Shows centred toasts while reusing one static Toast, so a new message replaces the text of the
 * toast already showing instead of queuing another. The first call creates the toast from whatever
 * context it is given. Later calls, through any overload, keep that same toast and the context it
 * was built with.
 */
package com.velreria.hongdou.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.velreria.hongdou.MainApplication;

public class ToastUtils {
	
	/**
	 * Null until the first call; shared by all three overloads.
	 */
	private static Toast myToast;

	public static void showToast(String text) {
		if (myToast != null) {
			myToast.setText(text);
			myToast.setDuration(Toast.LENGTH_SHORT);// 周期
		} else {
			myToast=Toast.makeText(MainApplication.getInstance(), text,
					Toast.LENGTH_SHORT);
		}
		// Gravity is set again on every call, so the toast stays centred whichever overload
		// created it.
		myToast.setGravity(Gravity.CENTER, 0, 0);// 设置位置
		myToast.show();
	}
	
	public static void showToast(Context context, String text) {
		if (myToast != null) {
			myToast.setText(text);
			myToast.setDuration(Toast.LENGTH_SHORT);// 周期
		} else {
			// The context passed in is used only when no toast exists yet; once a toast exists,
			// this context is ignored.
			myToast=Toast.makeText(context, text,
					Toast.LENGTH_SHORT);
		}
		myToast.setGravity(Gravity.CENTER, 0, 0);// 设置位置
		myToast.show();
	}


	/**
	 * isLong true uses LENGTH_LONG, false uses LENGTH_SHORT.
	 */
	public static void showToast(Context context, String text, boolean isLong) {
		if (myToast != null) {
			myToast.setText(text);
			if(isLong){
				myToast.setDuration(Toast.LENGTH_LONG);// 周期
			}else myToast.setDuration(Toast.LENGTH_SHORT);// 周期
		} else {
			if(isLong){
				myToast=Toast.makeText(context, text,
						Toast.LENGTH_LONG);
			}else myToast=Toast.makeText(context, text,
					Toast.LENGTH_SHORT);
		}
		myToast.setGravity(Gravity.CENTER, 0, 0);// 设置位置
		myToast.show();
	}
	
	

}
