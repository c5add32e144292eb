/*
 * TKActivity base that, when skinning is enabled for it, installs a SkinCompatDelegate as its
 * inflater factory before the superclass's onCreate runs, and maps setContentView layouts to their
 * skin replacements.
 */
package com.jalvirex.fxc.skin;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.LayoutInflaterCompat;

import com.android.thinkive.framework.compatible.TKActivity;
import com.jalvirex.fxc.skin.inter.SkinCompatSupportable;

public abstract class SkinCompatTKActivity extends TKActivity implements SkinCompatSupportable{

    private SkinCompatDelegate mSkinDelegate;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (isActivityCompatSkin()){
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
        // Falls back to layoutResID when skinning is off or getTargetResId returns 0, so the
        // activity still gets a layout when the skin has none.
        super.setContentView(targetId != 0 ? targetId : layoutResID);
    }

    @NonNull
    public SkinCompatDelegate getSkinDelegate() {
        if (mSkinDelegate == null) {
            mSkinDelegate = SkinCompatDelegate.create(this);
        }
        return mSkinDelegate;
    }

    @Override
    public void applySkin() {
        // Null when skinning was off at onCreate. The field is read directly rather than through
        // getSkinDelegate, so no delegate is created here.
        if (mSkinDelegate != null) {
            mSkinDelegate.applySkin();
        }
    }

    protected boolean isActivityCompatSkin() {
        return SkinCompatResources.getInstance().isActivityCompatSkin(this);
    }
}
