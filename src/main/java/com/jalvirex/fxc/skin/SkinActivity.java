/*
 * Plain Activity base that, when the skin library reports skinning is enabled for this activity,
 * routes view inflation through a lazily created SkinCompatDelegate and swaps the content layout
 * for its skin counterpart. The delegate is only created when onCreate installs it, so applySkin
 * only has an effect for skinned activities.
 */
package com.jalvirex.fxc.skin;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.LayoutInflaterCompat;

import com.jalvirex.fxc.skin.inter.SkinCompatSupportable;

/**
 * 换肤Activity集成基类
 */
public abstract class SkinActivity extends Activity implements SkinCompatSupportable{

    private SkinCompatDelegate mSkinDelegate;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (isActivityCompatSkin()) {
            // Installed before super.onCreate so the factory is in place before any inflation
            // happens; a LayoutInflater accepts only one factory.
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
