/*
 * AppCompatActivity base that, when skinning is enabled for it, installs a SkinCompatDelegate as
 * its layout inflater factory and loads skin replacement layouts. Otherwise it behaves as a plain
 * AppCompatActivity.
 */
package com.jalvirex.fxc.skin;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatActivity;

import com.jalvirex.fxc.skin.inter.SkinCompatSupportable;

public abstract class SkinCompatActivity extends AppCompatActivity implements SkinCompatSupportable{

    private SkinCompatDelegate mSkinDelegate;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (isActivityCompatSkin()) {
            // Must come before super.onCreate: AppCompatActivity installs its own factory there,
            // and an inflater takes only one, so this order lets the skin delegate's factory be
            // the one used.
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
        // A target id of 0 means skinning is off or no skin layout was found, so the requested
        // layout is used as is.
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
