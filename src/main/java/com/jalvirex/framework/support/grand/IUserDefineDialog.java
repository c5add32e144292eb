package com.jalvirex.framework.support.grand;

import java.util.List;

/**
 * A caller's own permission tip dialog. Returning false means the dialog takes over the flow
 * (and calls builder.startRequest() itself); true lets the next dialog show.
 */
public interface IUserDefineDialog {

    boolean showMyTipDialog(List<String> deniedPermissions, String tip, TKPermission.IBuilder builder);
}
