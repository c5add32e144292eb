/*
 * Resources subclass that shares the base resources' assets, metrics and configuration, and
 * resolves drawables through SkinCompatResources for a weakly held Context.
 */
package com.jalvirex.fxc.skin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * 通过换肤资源加载Drawable的Resources，Context被回收后回退到原始资源
 */
public class SkinCompatResourcesImpl extends Resources {

    private final WeakReference<Context> mContextRef;

    public SkinCompatResourcesImpl(@NonNull Context context, @NonNull Resources base) {
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
        // Held weakly so this Resources object does not keep the Context alive.
        mContextRef = new WeakReference<>(context);
    }

    public boolean isActivityCompatSkin() {
        Context context = mContextRef.get();
        if (context != null) {
            return SkinCompatResources.getInstance().isActivityCompatSkin(context);
        }
        return false;
    }

    @Override
    public Drawable getDrawable(int id) throws NotFoundException {
        Context context = mContextRef.get();
        if (context != null) {
            return SkinCompatResources.getDrawable(context, id);
        } else {
            // Reached after the Context has been collected: the drawable comes from the base
            // assets with no skin applied, just as isActivityCompatSkin then reports false.
            return super.getDrawable(id);
        }
    }
}
