// Stand-in for the MPermission library (com.zhy.m.permission): the interface that each generated
// <Activity>$$PermissionProxy implements, mapping a request code to the activity's annotated methods.
package com.zhy.m.permission;

public interface PermissionProxy<T> {
    void grant(T source, int requestCode);

    void denied(T source, int requestCode);

    void rationale(T source, int requestCode);

    boolean needShowRationale(int requestCode);
}
