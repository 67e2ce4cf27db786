/*
 * Book tile built from stacked child views: a background, a cover over it, a status badge and a
 * selection checkbox at the top right. The open and close animations are delegated to ViewUtils
 * and act on the cover and background views. Only a state value of 2 from those animations is
 * passed on to the AnimListener as openAnimEnd or closeAnimEnd. initChild puts the two moved
 * children back at the origin.
 */
package com.velreria.hongdou.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velreria.hongdou.R;
import com.velreria.hongdou.utils.DpiUtils;
import com.velreria.hongdou.utils.LogUtils;
import com.velreria.hongdou.utils.ViewUtils;
import com.velreria.hongdou.utils.glideUtils.SetGlideImageView;

public class AnimationBookView extends RelativeLayout {

    private AnimListener mAnimListener;
    /**
     * stateIv is the top-right badge shown by setState; it has no getter.
     */
    ImageView bookCoverIv, bookBgIv, stateIv;
    /**
     * Selection checkbox, hidden by default; showRightIv and setRightIvChecked control it.
     */
    CheckBox right_iv;

    public CheckBox getRight_iv() {
        return right_iv;
    }

    public void setRight_iv(CheckBox pRight_iv) {
        right_iv = pRight_iv;
    }

    public ImageView getBookCoverIv() {
        return bookCoverIv;
    }

    public void setBookCoverIv(ImageView pBookCoverIv) {
        bookCoverIv = pBookCoverIv;
    }

    public ImageView getBookBgIv() {
        return bookBgIv;
    }

    public void setBookBgIv(ImageView pBookBgIv) {
        bookBgIv = pBookBgIv;
    }

    public AnimationBookView(Context context) {
        this(context, null);
    }

    public AnimationBookView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setAnimListener(AnimListener pAnimListener) {
        mAnimListener = pAnimListener;
    }

    public AnimationBookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Turning off clipping lets the cover and background draw outside the tile's bounds while
        // they are being animated.
        setClipChildren(false);
        bookCoverIv = new ImageView(context);
        bookCoverIv.setScaleType(ImageView.ScaleType.FIT_XY);
        bookBgIv = new ImageView(context);
        bookBgIv.setScaleType(ImageView.ScaleType.FIT_XY);
        stateIv = new ImageView(getContext());
        stateIv.setVisibility(GONE);
        // Badge params: wrap content, right-aligned, 10dp right margin; the same object is passed
        // to addView below.
        LayoutParams lLayoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lLayoutParams2.rightMargin = DpiUtils.dipTopx(10);
        stateIv.setLayoutParams(lLayoutParams2);
        // One MATCH_PARENT params object is shared by the background and cover, so both fill the
        // tile.
        LayoutParams lLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        right_iv = new CheckBox(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.width = DpiUtils.dipTopx(25);
        layoutParams.height = DpiUtils.dipTopx(25);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.setMargins(0, DpiUtils.dipTopx(2), DpiUtils.dipTopx(2), 0);
        right_iv.setLayoutParams(layoutParams);
        right_iv.setButtonDrawable(R.drawable.bookcase_checkbox_selector);
        right_iv.setVisibility(GONE);
        // The add order sets the z-order: background at the bottom, then cover, badge, and the
        // checkbox on top.
        addView(bookBgIv, lLayoutParams);
        addView(bookCoverIv, lLayoutParams);
        addView(stateIv, lLayoutParams2);
        addView(right_iv);
    }

    public void setRightIvChecked(boolean pChecked) {
        right_iv.setChecked(pChecked);
    }

    public void showRightIv(boolean show) {
        right_iv.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Resets the X/Y positions that the open and close animations change, so a reused tile is
     * drawn in place again.
     */
    public void initChild() {
        bookCoverIv.setX(0f);
        bookCoverIv.setY(0f);
        bookBgIv.setX(0f);
        bookBgIv.setY(0f);
    }

    /**
     * Rounds the background to 8dp. The resource must be either a bitmap, which is wrapped in a
     * RoundDrawable, or a GradientDrawable; any other drawable type fails the cast in the else
     * branch.
     */
    public void setBookBackground(int id) {
        ViewUtils.setId(id);
        Drawable lDrawable = ContextCompat.getDrawable(getContext(), id);
        if (lDrawable instanceof BitmapDrawable) {
            Bitmap lBitmap = BitmapFactory.decodeResource(getResources(), id);
            RoundDrawable drawable = new RoundDrawable(lBitmap);
            drawable.setRound(DpiUtils.dipTopx(8));
            bookBgIv.setImageDrawable(drawable);
        } else {
            GradientDrawable lGradientDrawable = (GradientDrawable) ContextCompat.getDrawable(getContext(), id);
            lGradientDrawable.setCornerRadius(DpiUtils.dipTopx(8));
            bookBgIv.setImageDrawable(lGradientDrawable);
        }
    }

    public void setBookCover(int id) {
        bookCoverIv.setImageResource(id);
    }

    public void setBookCover(Drawable pBookCover) {
        bookCoverIv.setImageDrawable(pBookCover);
    }

    public void setBookCover(String uri) {
        // Passes the literal 8 as the px argument to setRoundImage, whereas setBookBackground
        // converts its 8 through dipTopx.
        SetGlideImageView.setRoundImage(getContext(), uri, bookCoverIv, 8);
    }

    public Drawable getBookCover() {
        return bookCoverIv.getDrawable();
    }

    /**
     * location is passed through to ViewUtils.openBook; the no-arg overload below uses the
     * openBook variant that takes no location.
     */
    public void startAnim(int[] location) {
        LogUtils.e("startAnim");
        ViewUtils.openBook(bookCoverIv, location, bookBgIv, new ViewUtils.AnimStateListener() {
            @Override
            public void state(int state) {
                if (state == 2 && mAnimListener != null) {
                    mAnimListener.openAnimEnd();
                }
            }
        });
    }

    public void startAnim() {
        LogUtils.e("startAnim");
        ViewUtils.openBook(bookCoverIv, bookBgIv, new ViewUtils.AnimStateListener() {
            @Override
            public void state(int state) {
                if (state == 2 && mAnimListener != null) {
                    mAnimListener.openAnimEnd();
                }
            }
        });
    }

    /**
     * Runs the close animation using the given location; closeAnimEnd fires on state 2.
     */
    public void restoreBook(int[] location) {
        ViewUtils.closeBook(bookCoverIv, bookBgIv, location, new ViewUtils.AnimStateListener() {
            @Override
            public void state(int state) {
                if (state == 2 && mAnimListener != null) {
                    mAnimListener.closeAnimEnd();
                }
            }
        });
    }

    /**
     * 1 shows the push_book badge, 2 shows update_book, and any other value (for example 0) hides
     * the badge.
     */
    public void setState(int state) {
        LogUtils.e(state);
        if (state == 1) {
            stateIv.setVisibility(VISIBLE);
            stateIv.setImageResource(R.drawable.push_book);
            return;
        } else if (state == 2) {
            stateIv.setVisibility(VISIBLE);
            stateIv.setImageResource(R.drawable.update_book);
            return;
        }
        stateIv.setVisibility(GONE);
    }

    public interface AnimListener {
        void openAnimEnd();

        void closeAnimEnd();
    }
}
