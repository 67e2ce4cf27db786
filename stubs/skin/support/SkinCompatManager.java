// Stand-in for the skin-support library (skin.support): switches the app's skin. loadSkin(name, ...)
// makes SkinCompatResources answer the "<resource>_<name>" variants, restoreDefaultTheme() undoes it,
// and both re-apply every SkinCompatSupportable view in the live activities. Nothing is persisted.
// As the library does for plain widgets, each activity's inflater notes the android:background and
// android:textColor resources a layout gives a view, and those are re-read from the skin.
package skin.support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatSupportable;

public class SkinCompatManager {
    private static SkinCompatManager sInstance;

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private static final String[] PREFIXES = {"android.widget.", "android.view.", "android.webkit."};

    private final List<Activity> mActivities = new ArrayList<>();
    /** Per inflated view: its layout's background and text colour resources (0 = none). */
    private final Map<View, int[]> mSkinAttrs = new WeakHashMap<>();
    private String mSkinName = "";

    private SkinCompatManager(Application application) {
        SkinCompatResources.init(application);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
                LayoutInflater inflater = activity.getLayoutInflater();
                if (inflater.getFactory() == null) {
                    inflater.setFactory2(new SkinFactory(activity));
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivities.remove(activity);
            }
        });
    }

    /** Called once from Application.onCreate; a new application (as under tests) gets a new manager. */
    public static SkinCompatManager withoutActivity(Application application) {
        sInstance = new SkinCompatManager(application);
        return sInstance;
    }

    public static SkinCompatManager getInstance() {
        return sInstance;
    }

    /**
     * Only skins built into the app's own resources exist here (the suffix kind), so every
     * strategy loads the same way.
     */
    public void loadSkin(String skinName, int strategy) {
        // Loads and re-applies the skin at once on the calling thread; the library's loadSkin
        // instead runs an AsyncTask, returns it, and applies the skin when it finishes.
        mSkinName = skinName;
        SkinCompatResources.getInstance().setSkinName(skinName);
        applyAll();
    }

    public void restoreDefaultTheme() {
        mSkinName = "";
        SkinCompatResources.getInstance().setSkinName("");
        applyAll();
    }

    private void applyAll() {
        for (Activity activity : mActivities) {
            apply(activity.getWindow().getDecorView());
        }
    }

    private void apply(View view) {
        applyAttrs(view);
        if (view instanceof SkinCompatSupportable) {
            ((SkinCompatSupportable) view).applySkin();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i));
            }
        }
    }

    private void applyAttrs(View view) {
        int[] attrs = mSkinAttrs.get(view);
        if (attrs == null) {
            return;
        }
        if (attrs[0] != 0) {
            // a new background brings its own padding; the layout's stays
            int left = view.getPaddingLeft(), top = view.getPaddingTop(), right = view.getPaddingRight(), bottom = view.getPaddingBottom();
            view.setBackground(SkinCompatResources.getInstance().getDrawable(attrs[0]));
            view.setPadding(left, top, right, bottom);
        }
        if (attrs[1] != 0) {
            ((TextView) view).setTextColor(SkinCompatResources.getInstance().getColorStateList(attrs[1]));
        }
    }

    /** A layout's colour or drawable resource for the attribute, else 0 (theme attributes are left alone). */
    private static int resource(Context context, AttributeSet attrs, String name) {
        int id = attrs.getAttributeResourceValue(ANDROID, name, 0);
        if (id == 0) {
            return 0;
        }
        try {
            String type = context.getResources().getResourceTypeName(id);
            return type.equals("color") || type.equals("drawable") || type.equals("mipmap") ? id : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Creates the views as AppCompat (or the platform) would, and notes their skinnable resources. */
    private class SkinFactory implements LayoutInflater.Factory2 {
        private final Activity mActivity;

        SkinFactory(Activity activity) {
            mActivity = activity;
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            View view = null;
            if (mActivity instanceof AppCompatActivity) {
                view = ((AppCompatActivity) mActivity).getDelegate().createView(parent, name, context, attrs);
            }
            if (view == null && !name.equals("fragment")) {
                view = create(name, context, attrs);
            }
            if (view != null) {
                int background = resource(context, attrs, "background");
                int textColor = view instanceof TextView ? resource(context, attrs, "textColor") : 0;
                if (background != 0 || textColor != 0) {
                    mSkinAttrs.put(view, new int[]{background, textColor});
                    if (!mSkinName.isEmpty()) {
                        applyAttrs(view);
                    }
                }
            }
            return view;
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            return onCreateView(null, name, context, attrs);
        }

        private View create(String name, Context context, AttributeSet attrs) {
            LayoutInflater inflater = LayoutInflater.from(context);
            for (String prefix : name.indexOf('.') >= 0 ? new String[]{null} : PREFIXES) {
                try {
                    return inflater.createView(context, name, prefix, attrs);
                } catch (ClassNotFoundException e) {
                    // try the next package
                }
            }
            return null;
        }
    }
}
