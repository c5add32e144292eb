package com.jalvirex.framework.support.grand;

import java.util.List;

/**
 * Result of a permission request made through TKPermission.
 */
public interface IPermissionCallback {

    void onGrant();

    void onDenied(List<String> deniedPermissions);

    /** Permissions the user denied with "don't ask again"; reported before onDenied. */
    void needShowRationale(List<String> permissions);
}
