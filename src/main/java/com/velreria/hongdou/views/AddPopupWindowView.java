/*
 * Popup menu with three entries that closes itself when tapped and reports which entry was chosen.
 * Each entry is mapped to a fixed index: 0 for local_input, 1 for setting_book_case and 2 for
 * setting_pager. The listener is read when the click happens, so it can be set after construction
 * or left null.
 */
package com.velreria.hongdou.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.velreria.hongdou.R;

public class AddPopupWindowView extends PopupWindow {
    View contentView;

    public AddPopupWindowView(Context context) {
        super(context);
        // Inflated with a null parent; the popup sizes itself through the WRAP_CONTENT width and
        // height set below.
        contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_layout, null);
        contentView.findViewById(R.id.local_input).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the listener runs, so a listener that opens
                // another screen does not leave the menu showing.
                dismiss();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.itemClick(0);
                }
            }
        });
        contentView.findViewById(R.id.setting_book_case).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.itemClick(1);
                }
            }
        });
        contentView.findViewById(R.id.setting_pager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.itemClick(2);
                }
            }
        });

        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        // A non-null background together with outside-touchable and focusable lets a touch outside
        // or the back key close the popup.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
    }

    private OnItemClickListener mOnItemClickListener;

    /**
     * Replaces any earlier listener; passing null makes the entries only dismiss the popup.
     */
    public void setOnItemClickListener(OnItemClickListener pOnItemClickListener) {
        mOnItemClickListener = pOnItemClickListener;
    }

    public interface OnItemClickListener {
        /**
         * position is 0, 1 or 2, following the order of the three entries wired in the
         * constructor.
         */
        void itemClick(int position);
    }
}
