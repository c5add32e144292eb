/*
 * FragmentActivity base that, when skinning is enabled for it, sends view inflation through a
 * SkinCompatDelegate factory and has setContentView load the skin's replacement layout if one
 * exists. applySkin forwards to the delegate only if onCreate created it.
 */
package com.jalvirex.fxc.skin;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.LayoutInflaterCompat;

import com.jalvirex.fxc.skin.inter.SkinCompatSupportable;

public abstract class SkinCompatFragmentActivity extends FragmentActivity implements SkinCompatSupportable{

    private SkinCompatDelegate mSkinDelegate;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (isActivityCompatSkin()) {
            // Set before super.onCreate so the skin factory is already attached when the
            // superclass or fragments inflate views.
            LayoutInflaterCompat.setFactory(getLayoutInflater(), getSkinDelegate());
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        int targetId = 0;
        if (isActivityCompatSkin()) {
            targetId = SkinCompatResources.getInstance().getTargetResId(this, layoutResID);
        }
        super.setContentView(targetId != 0 ? targetId : layoutResID);
    }

    @NonNull
    public SkinCompatDelegate getSkinDelegate() {
        if (mSkinDelegate == null) {
            // Created on first request. applySkin reads the field directly, so it never creates a
            // delegate just to re-skin.
            mSkinDelegate = SkinCompatDelegate.create(this);
        }
        return mSkinDelegate;
    }

    @Override
    public void applySkin() {
        if (mSkinDelegate != null) {
            mSkinDelegate.applySkin();
        }
    }

    protected boolean isActivityCompatSkin() {
        return SkinCompatResources.getInstance().isActivityCompatSkin(this);
    }
}
