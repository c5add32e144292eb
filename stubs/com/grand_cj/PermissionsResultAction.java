// Replacement for the outside permission library com.grand_cj (no registry serves it): the answer
// to one request for runtime permissions.
package com.grand_cj;

public abstract class PermissionsResultAction {

    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
