// Stand-in for the skin-support library (skin.support): a view that re-reads its skinned resources
// when the skin changes. SkinCompatManager calls applySkin() on each one after loading or restoring.
package skin.support.widget;

public interface SkinCompatSupportable {
    void applySkin();
}
