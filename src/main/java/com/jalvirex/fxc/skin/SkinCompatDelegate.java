package com.jalvirex.fxc.skin;

import android.content.Context;
import android.support.v4.view.LayoutInflaterFactory;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;

import com.jalvirex.fxc.skin.inter.SkinCompatSupportable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The inflater factory of a skin screen: it creates the views as the screen's own (AppCompat)
 * inflation would and keeps the skin-aware ones, so applySkin reaches each of them.
 */
public class SkinCompatDelegate implements LayoutInflaterFactory {

    private final Context mContext;
    private final List<WeakReference<SkinCompatSupportable>> mSkinViews = new ArrayList<>();

    private SkinCompatDelegate(Context context) {
        mContext = context;
    }

    public static SkinCompatDelegate create(Context context) {
        return new SkinCompatDelegate(context);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View view = null;
        if (mContext instanceof AppCompatActivity) {
            view = ((AppCompatActivity) mContext).getDelegate().createView(parent, name, context, attrs);
        }
        if (view instanceof SkinCompatSupportable) {
            mSkinViews.add(new WeakReference<>((SkinCompatSupportable) view));
        }
        return view;
    }

    public void applySkin() {
        for (WeakReference<SkinCompatSupportable> ref : mSkinViews) {
            SkinCompatSupportable view = ref.get();
            if (view != null) {
                view.applySkin();
            }
        }
    }
}
