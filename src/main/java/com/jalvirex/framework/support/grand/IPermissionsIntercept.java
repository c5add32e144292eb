/*
 * Contract for handing a permission request, keyed by event name, to outside code.
 */
package com.jalvirex.framework.support.grand;

public interface IPermissionsIntercept {
    /**
     * 返回false则不拦截，直接走系统权限请求
     * 若是true，则本框架就不处理，调用方自己处理弹框和权限申请
     */
    public boolean onPermissonsRequestIntercept(String event, String[] permission, TKPermission.Requester Requester);
}
