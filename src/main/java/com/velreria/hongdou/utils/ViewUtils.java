/*
 * Collects view helpers: clearing the button icon of radio buttons and check boxes, testing
 * whether a view is partly hidden, probing for a navigation bar, toggling three views, finding the
 * RecyclerView child under the list's centre line, setting list dividers and tinting drawables.
 * Most of the code animates a book opening and closing. openBook grows and slides a cover image
 * and a second image view from the cover's screen spot to the top-left corner. closeBook moves
 * them back by a given screen offset. Both report 1 at start and 2 at end to an AnimStateListener.
 * The static id set through setId chooses the drawable that openBook shows in the second view.
 */
package com.velreria.hongdou.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.velreria.hongdou.MainApplication;
import com.velreria.hongdou.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import skin.support.content.res.SkinCompatResources;

public class ViewUtils {


    /**
     * Drawable resource id that openBook's delayed runnable loads, so setId must be called before
     * openBook starts.
     */
    private static int id = 0;
    public static void setId(int pid){
        id = pid;
    }

    /**
     * 设置单选按钮图标为空
     * @param radioButton 需要set的RadioButton
     */
    public static void RadioButtonNullDrawable(RadioButton radioButton){
        // On API 19 and below, reflection clears the mButtonDrawable field declared in the button
        // class's direct superclass. Any failure is only printed, for example a subclass of
        // RadioButton whose direct superclass lacks that field.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            try {
                Field field = radioButton.getClass().getSuperclass().getDeclaredField("mButtonDrawable");
                field.setAccessible(true);
                field.set(radioButton, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            radioButton.setButtonDrawable(null);
        }
    }

    /**
     * 设置多选按钮图标为空
     * @param checkBox 需要set的checkBox
     */
    public static void CheckBoxNullDrawable(CheckBox checkBox){
        // Same API split and reflective field clearing as RadioButtonNullDrawable, applied to a
        // check box.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            try {
                Field field = checkBox.getClass().getSuperclass().getDeclaredField("mButtonDrawable");
                field.setAccessible(true);
                field.set(checkBox, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            checkBox.setButtonDrawable(null);
        }
    }
    /**
     * 判断View是否被遮挡
     */
    public static boolean isCover(View view){
        Rect r = new Rect();
        boolean visible =  view.getGlobalVisibleRect(r);
        // Covered means getGlobalVisibleRect reports nothing visible, or the visible part is
        // narrower or shorter than the measured size. For example, a 200px-wide view with 150px on
        // screen counts as covered.
        return !visible || r.width() < view.getMeasuredWidth() || r.height() < view.getMeasuredHeight() || !visible;
    }

    /**
     * 判断手机底部是否有NavigationBar
     */
    public static boolean isHaveNavigationBar(Context context) {

        boolean hasNavigationBar = false;
        context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        try {
            // Reads the qemu.hw.mainkeys system property through the hidden SystemProperties class
            // by reflection. "1" means no navigation bar and "0" means one. Any other value, or
            // any failure during reflection, leaves the answer false.
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            Log.w("TAG",e);
        }
        return hasNavigationBar;
    }

    /**
     * Each flag maps to VISIBLE or GONE. When s2 is true, view2 must be an ImageView holding an
     * AnimationDrawable or the casts throw ClassCastException. Its start is posted to the view's
     * queue, so it runs on a later UI pass after the visibility change.
     */
    public static void showView(View view1,View view2 ,View view3,boolean s1,boolean s2,boolean s3){
        view1.setVisibility(s1?View.VISIBLE:View.GONE);
        view2.setVisibility(s2?View.VISIBLE:View.GONE);
        if(s2){
            //启动动画
            final AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView)view2).getDrawable();
            view2.post(new Runnable() {
                @Override
                public void run() {
                    animationDrawable.start();
                }
            });
        }
        view3.setVisibility(s3?View.VISIBLE:View.GONE);
    }

    /**
     * Receives 1 when an open or close animation starts and 2 when it ends.
     */
    public interface AnimStateListener{
        void state(int animState);
    }

    /**
     * position is the cover's screen location. Both views are pivoted at their top-left corners
     * and moved by minus position, so that corner goes to the screen origin. They scale by the
     * DpiUtils width and height over bottomView's size: with 1080x1920 and a 270x480 bottomView,
     * s_x and s_y are both 4. Over this the cover fades out and bottomView fades in.
     */
    public static void openBook(final ImageView own, int[] position, final ImageView bottomView, final AnimStateListener pAnimStateListener){
        // p stays {0,0}, so the vertical targets work out to -position[1].
        final int[] p = new int[]{0,0};
        int[] ownP = new int[2];
        own.getLocationOnScreen(ownP);
        LogUtils.e(own.getWidth());
        LogUtils.e(own.getHeight());
        // The float cast keeps the division from truncating. bottomView must already be laid out,
        // because a width or height of 0 makes the scale infinite.
        final float s_x = (float) DpiUtils.getWidth() /bottomView.getWidth();
        final float s_y = (float) DpiUtils.getHeight() /bottomView.getHeight();

        final AnimatorSet lAnimatorSet = new AnimatorSet();
        // Top-left pivots make the views grow right and down from the corner that the translations
        // carry to the origin.
        own.setPivotX(0);
        own.setPivotY(0);
        bottomView.setPivotX(0);
        bottomView.setPivotY(0);

        ObjectAnimator scaleX_1 = ObjectAnimator.ofFloat(own,"scaleX",1.0f,s_x );
        ObjectAnimator scaleY_1 = ObjectAnimator.ofFloat(own,"scaleY",1.0f,s_y );
        // Given one value, the animator runs from the cover's current translation to that target.
        ObjectAnimator translationX = ObjectAnimator.ofFloat(own,"translationX",- position[0]  );
        ObjectAnimator translationY = ObjectAnimator.ofFloat(own,"translationY",p[1] - position[1]);
        ObjectAnimator rotationY = ObjectAnimator.ofFloat(own,"rotationY",0f,135f );
        ObjectAnimator alpha_1 = ObjectAnimator.ofFloat(own,"alpha",1f,0f );
        ObjectAnimator alpha_2 = ObjectAnimator.ofFloat(bottomView,"alpha",0f,1f );
        ObjectAnimator scaleX_2 = ObjectAnimator.ofFloat(bottomView,"scaleX",1.0f,s_x );
        ObjectAnimator scaleY_2 = ObjectAnimator.ofFloat(bottomView,"scaleY",1.0f,s_y );
        ObjectAnimator translationX_2 = ObjectAnimator.ofFloat(bottomView,"translationX",0f,- position[0]  );
        ObjectAnimator translationY_2 = ObjectAnimator.ofFloat(bottomView,"translationY",0f,p[1] - position[1]);
        // All the animators in the set run together and take on the set's 1000 ms duration set
        // below.
        lAnimatorSet.play(translationX).with ( translationY ).with (scaleY_1).with (scaleX_1).with(alpha_1).with(alpha_2).with(scaleX_2).with(scaleY_2).with(translationX_2).with(translationY_2);
        lAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // new Handler() binds to the calling thread's looper, so openBook must be called
                // on a looper thread, normally the UI thread. At 500 ms, halfway through,
                // bottomView's image is swapped for the drawable whose id was given to setId.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run () {
                        Drawable lDrawable = ContextCompat.getDrawable(MainApplication.getContext(), id);
                        // A bitmap is shown as it is. Any other drawable is loaded again, cast to
                        // GradientDrawable and given square corners; a drawable of another type
                        // throws ClassCastException.
                        if(lDrawable instanceof BitmapDrawable){
                            bottomView.setImageDrawable(lDrawable);
                        }else{
                            //将Drawable转化为GradientDrawable
                            GradientDrawable lGradientDrawable = (GradientDrawable) ContextCompat.getDrawable(MainApplication.getContext(), id);
                            //GradientDrawable 调用方法修改布局元素
                            lGradientDrawable.setCornerRadius(0f);
                            bottomView.setImageDrawable(lGradientDrawable);
                        }

                    }
                },500);

                // The cover stays disabled for the whole run, and onAnimationEnd enables it again.
                own.setEnabled(false);
                if(pAnimStateListener!=null){
                    pAnimStateListener.state(1);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                own.setEnabled(true);
                if(pAnimStateListener!=null){
                    pAnimStateListener.state(2);
                }
            }
        });
        lAnimatorSet.setDuration(1000).start();

    }

    /**
     * Below API 17 only, this subtracts the status bar height from the y value in the caller's
     * array. If the status_bar_height dimen is not found, the height stays -1 and y grows by 1. On
     * API 17 and newer the array is left untouched.
     */
    public static void setApi17Location(int[] pInts) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            int statusBarHeight1 =  -1;
            //获取status_bar_height资源的ID
            int resourceId =  MainApplication.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                //根据资源ID获取响应的尺寸值
                statusBarHeight1 =  MainApplication.getContext().getResources().getDimensionPixelSize(resourceId);
            }
            LogUtils.e(statusBarHeight1);
            pInts[1] -=  statusBarHeight1;
        }
    }

    /**
     * Starts the animation from the cover's current screen location.
     */
    public static void openBook(final ImageView own, final ImageView bottmView, final AnimStateListener pAnimStateListener){
        int[] p = new int[2];
        own.getLocationOnScreen(p);
        openBook(own, p, bottmView,pAnimStateListener);
    }

    /**
     * Moves the views back toward where openBook found them. location is corrected in place by
     * setApi17Location, then added to each view's current translation. For example, a cover opened
     * from (40, 300) sits at translation (-40, -300), and location (40, 300) brings it back to 0.
     * Both scales return to 1 while own fades in from 0.
     */
    public static void closeBook(final View own, View bottomView, int[] location, final AnimStateListener pAnimStateListener){
        setApi17Location(location);
        AnimatorSet lAnimatorSet = new AnimatorSet();

        LogUtils.e(own.getScaleX());
        LogUtils.e(bottomView.getScaleX());
        LogUtils.e(bottomView.getTranslationX());

        // Each animator starts from the view's current value, so closeBook works from wherever the
        // views were left.
        ObjectAnimator scaleX_1 = ObjectAnimator.ofFloat(own,"scaleX",own.getScaleX(),1.0f );
        ObjectAnimator scaleY_1 = ObjectAnimator.ofFloat(own,"scaleY",own.getScaleY(),1.0f  );
        ObjectAnimator translationX = ObjectAnimator.ofFloat(own,"translationX",own.getTranslationX() ,own.getTranslationX() + location[0]);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(own,"translationY",own.getTranslationY(),own.getTranslationY()+location[1]);
        ObjectAnimator rotationY = ObjectAnimator.ofFloat(own,"rotationY",own.getRotationY(),0f ).setDuration(400);
        ObjectAnimator alpha_1 = ObjectAnimator.ofFloat(own,"alpha",0f,1f );
        ObjectAnimator scaleX_2 = ObjectAnimator.ofFloat(bottomView,"scaleX",bottomView.getScaleX(),1.0f );
        ObjectAnimator scaleY_2 = ObjectAnimator.ofFloat(bottomView,"scaleY",bottomView.getScaleY(),1.0f );
        // bottomView's targets are built from own's translation, not bottomView's, so both views
        // end at the same offset.
        ObjectAnimator translationX_2 = ObjectAnimator.ofFloat(bottomView,"translationX",bottomView.getTranslationX(),own.getTranslationX()+location[0] );
        ObjectAnimator translationY_2 = ObjectAnimator.ofFloat(bottomView,"translationY",bottomView.getTranslationY(),own.getTranslationY()+location[1] );
        lAnimatorSet.play (translationY).with ( translationX ).with (scaleX_1).with (scaleY_1).with(alpha_1).with(scaleX_2).with(scaleY_2).with(translationX_2).with(translationY_2);
        lAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                own.setEnabled(false);
                if(pAnimStateListener!=null){
                    pAnimStateListener.state(1);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                own.setEnabled(true);
                if(pAnimStateListener!=null){
                    pAnimStateListener.state(2);
                }
            }
        });
        // Same 1000 ms as openBook, applied to every animator in the set.
        lAnimatorSet.setDuration(1000).start();

    }

    /**
     * 返回RecyclerView展示的正中间的Child
     */
    public static View getCenterXChild(RecyclerView recyclerView){
        // Walks the attached children in order and returns the first whose horizontal span covers
        // the RecyclerView's middle x. Returns null when there are no children or none covers it.
        int childCount = recyclerView.getChildCount();
        if (childCount > 0){
            for(int i = 0;i< childCount;i ++){
                View childAt = recyclerView.getChildAt(i);
                if(isChildInCenterX(recyclerView,childAt))
                    return childAt;
            }
        }
        return  null;
    }
    /**
     * Returns the adapter position of the first child that covers the middle. When none does, it
     * returns the child count instead, for example 5 with five attached children.
     * getChildAdapterPosition gives RecyclerView.NO_POSITION (-1) for a child whose position is
     * pending.
     */
    public static int getCenterXChildPosition(RecyclerView recyclerView){
        int childCount = recyclerView.getChildCount();
        if (childCount > 0){
            for(int i = 0;i< childCount;i ++){
                View child  = recyclerView.getChildAt(i);
                if(isChildInCenterX(recyclerView,child)){
                    return recyclerView.getChildAdapterPosition(child);
                }
            }
        }
        return  childCount;
    }
    /**
     * Same scan as getCenterXChild, using the middle y and the children's vertical spans.
     */
    public static View getCenterYChild(RecyclerView recyclerView){
        int childCount = recyclerView.getChildCount();
        if (childCount > 0){
            for(int i = 0;i< childCount;i ++){
                View childAt = recyclerView.getChildAt(i);
                if(isChildInCenterY(recyclerView,childAt))
                    return childAt;
            }
        }
        return  null;
    }
    /**
     * Same as getCenterXChildPosition along the vertical axis, including the child-count result
     * when nothing is found.
     */
    public static int getCenterYChildPosition(RecyclerView recyclerView){
        int childCount = recyclerView.getChildCount();
        if (childCount > 0){
            for(int i = 0;i< childCount;i ++){
                View child  = recyclerView.getChildAt(i);
                if(isChildInCenterY(recyclerView,child)){
                    return recyclerView.getChildAdapterPosition(child);
                }
            }
        }
        return  childCount;
    }
    /**
     * 传递一个LinearLayoutManager的RecyclerView 和 一个子View，判断该子View是否在中间
     */
    public static boolean isChildInCenterX(RecyclerView recyclerView,View v){
        int childCount = recyclerView.getChildCount();
        int[] lvLocationOnScreen = new int[2];
        int[] vLocationOnScreen = new int[2];
        recyclerView.getLocationOnScreen(lvLocationOnScreen);
        // Works in screen pixels. A RecyclerView at x=100 that is 600 wide gives middleX = 400,
        // and a child spanning 350 to 450 covers it. Both edges are inclusive, so two children
        // touching at 400 both match, and the earlier one in child order wins in the scans above.
        int middleX =lvLocationOnScreen[0] +  recyclerView.getWidth() / 2;
        if (childCount > 0){
            v.getLocationOnScreen(vLocationOnScreen);
            if(vLocationOnScreen[0]<=middleX && vLocationOnScreen[0] + v.getWidth() >=middleX  ){
                return  true;
            }
        }
        return  false;
    }

    public static boolean isChildInCenterY(RecyclerView recyclerView,View v){
        int childCount = recyclerView.getChildCount();
        int[] lvLocationOnScreen = new int[2];
        int[] vLocationOnScreen = new int[2];
        recyclerView.getLocationOnScreen(lvLocationOnScreen);
        // Same test along y: a list at y=0 that is 1000 high gives middleY = 500.
        int middleY =lvLocationOnScreen[1] +  recyclerView.getHeight() / 2;
        if (childCount > 0){
            v.getLocationOnScreen(vLocationOnScreen);
            if(vLocationOnScreen[1]<=middleY && vLocationOnScreen[1] + v.getHeight() >=middleY  ){
                return  true;
            }
        }
        return  false;
    }

    public static void setListDivider(ListView pListView,float height){
        // The divider comes from the skin library's resources, so it follows the active skin. The
        // height is given in dp and converted to pixels by DpiUtils.
        pListView.setDivider(SkinCompatResources.getInstance().getDrawable(R.drawable.divider));// 分割线
        pListView.setDividerHeight(DpiUtils.dipTopx(height));
    }


    public static Drawable changeDrawableColor(Drawable pDrawable, int color){
        // SRC_IN keeps the drawable's alpha shape and paints its visible pixels with color. The
        // drawable passed in is changed and returned, not a new one.
        pDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return  pDrawable;
    }

}
