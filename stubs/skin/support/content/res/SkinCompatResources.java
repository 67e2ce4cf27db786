// Stand-in for the skin-support library (skin.support): answers resources for the current skin. With
// a skin named S loaded, a resource id resolves to the app resource of the same type named
// <name>_S when one exists, else to the resource itself.
package skin.support.content.res;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class SkinCompatResources {
    private static SkinCompatResources sInstance;

    private final Context mContext;
    private String mSkinName = "";

    private SkinCompatResources(Context context) {
        mContext = context;
    }

    public static void init(Context context) {
        sInstance = new SkinCompatResources(context.getApplicationContext());
    }

    public static SkinCompatResources getInstance() {
        return sInstance;
    }

    /** The skin to answer for; "" is the default theme. */
    public void setSkinName(String skinName) {
        mSkinName = skinName;
    }

    public int getColor(int resId) {
        return ContextCompat.getColor(mContext, getTargetResId(resId));
    }

    public ColorStateList getColorStateList(int resId) {
        return ContextCompat.getColorStateList(mContext, getTargetResId(resId));
    }

    public Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(mContext, getTargetResId(resId));
    }

    private int getTargetResId(int resId) {
        if (mSkinName.isEmpty()) {
            return resId;
        }
        Resources res = mContext.getResources();
        int skinId = res.getIdentifier(res.getResourceEntryName(resId) + "_" + mSkinName,
                res.getResourceTypeName(resId), res.getResourcePackageName(resId));
        return skinId != 0 ? skinId : resId;
    }
}
