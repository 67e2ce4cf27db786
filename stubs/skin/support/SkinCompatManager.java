// Stand-in for the skin-support library (skin.support): switches the app's skin. loadSkin(name, ...)
// makes SkinCompatResources answer the "<resource>_<name>" variants, restoreDefaultTheme() undoes it,
// and both re-apply every SkinCompatSupportable view in the live activities. Nothing is persisted.
package skin.support;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatSupportable;

public class SkinCompatManager {
    private static SkinCompatManager sInstance;

    private final List<Activity> mActivities = new ArrayList<>();

    private SkinCompatManager(Application application) {
        SkinCompatResources.init(application);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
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
        SkinCompatResources.getInstance().setSkinName(skinName);
        applyAll();
    }

    public void restoreDefaultTheme() {
        SkinCompatResources.getInstance().setSkinName("");
        applyAll();
    }

    private void applyAll() {
        for (Activity activity : mActivities) {
            apply(activity.getWindow().getDecorView());
        }
    }

    private void apply(View view) {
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
}
