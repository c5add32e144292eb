/*
 * Process-wide registry that maps string keys to IPermissionsIntercept handlers.
 * TKPermission.Builder.request passes its event key to onNotifyIntercept, and a matching handler's
 * return value decides whether the builder stops. Entries are stored under the strings given to
 * addIntercept and matched against the event key, not against the requested permissions.
 */
package com.jalvirex.framework.support.grand;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Class description ：权限拦截
 */
public class TkPermissionsIntercepter implements IPermissionsIntercept {

    private static TkPermissionsIntercepter mInstance = null;

    /**
     * Created lazily on first use; the class lock stops two threads from each creating an
     * instance.
     */
    public static TkPermissionsIntercepter getInstance() {

        if (mInstance == null) {

            synchronized (TkPermissionsIntercepter.class) {

                if (mInstance == null) {
                    mInstance = new TkPermissionsIntercepter();
                }
            }
        }
        return mInstance;
    }

    private final ConcurrentHashMap<String, IPermissionsIntercept> interceptMap = new ConcurrentHashMap<>();

    /**
     * Only the first handler registered for a key is kept; null handlers and empty keys are
     * skipped.
     */
    public void addIntercept(String[] needPermissions, IPermissionsIntercept permissionIntercept) {
        if(needPermissions != null){
            for(String permission : needPermissions) {
                if (permissionIntercept != null && !TextUtils.isEmpty(permission)) {
                    if (!interceptMap.containsKey(permission)) {
                        interceptMap.put(permission, permissionIntercept);
                    }
                }
            }
        }
    }

    /**
     * Removes the key whatever handler it was registered with.
     */
    public void removeIntercept(String[] needPermissions) {
        if(needPermissions != null){
            for(String permission : needPermissions) {
                if (!TextUtils.isEmpty(permission)) {
                    if (interceptMap.containsKey(permission)) {
                        interceptMap.remove(permission);
                    }
                }
            }
        }
    }

    /**
     * 无需拦截返回false
     */
    public boolean onNotifyIntercept(String key, String[] needPermissions, TKPermission.Requester requester) {
        // A null or empty key, or a key with no entry, returns false, so the request goes ahead.
        for (Map.Entry<String, IPermissionsIntercept> entry : interceptMap.entrySet()) {
            if (!TextUtils.isEmpty(key) && key.equals(entry.getKey())) {
                return entry.getValue().onPermissonsRequestIntercept(key, needPermissions, requester);
            }
        }
        return false;
    }

    @Override
    public boolean onPermissonsRequestIntercept(String event, String[] needPermissions, TKPermission.Requester Requester) {
        // The registry itself never intercepts.
        return false;
    }
}
