package com.jalvirex.fxc.skin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.jalvirex.fxc.open.base.common.TKOpenPluginConfig;

/**
 * Resolves skinned resources: with a skin set (TKOpenPluginConfig.getSkin()), the resource named
 * "&lt;name&gt;_&lt;skin&gt;" of the same type replaces "&lt;name&gt;" where the app holds one.
 */
public class SkinCompatResources {

    private static final SkinCompatResources INSTANCE = new SkinCompatResources();

    public static SkinCompatResources getInstance() {
        return INSTANCE;
    }

    public boolean isActivityCompatSkin(Context context) {
        return !TextUtils.isEmpty(TKOpenPluginConfig.getSkin());
    }

    /**
     * @return the skinned resource's id, or 0 when no skin is set or the app holds no skinned copy
     */
    public int getTargetResId(Context context, int resId) {
        String skin = TKOpenPluginConfig.getSkin();
        if (TextUtils.isEmpty(skin) || resId == 0) {
            return 0;
        }
        try {
            Resources res = context.getResources();
            return res.getIdentifier(res.getResourceEntryName(resId) + "_" + skin,
                    res.getResourceTypeName(resId), context.getPackageName());
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }

    private static int target(Context context, int resId) {
        int targetId = INSTANCE.getTargetResId(context, resId);
        return targetId != 0 ? targetId : resId;
    }

    public static int getLayoutSkin(Context context, int layoutId) {
        return target(context, layoutId);
    }

    public static Drawable getDrawable(Context context, int drawableId) {
        return context.getResources().getDrawable(target(context, drawableId), context.getTheme());
    }

    /**
     * The (skinned) drawable tinted with the page's main colour "#RRGGBB"; without a valid colour it
     * keeps its own.
     */
    public static Drawable getDrawableWithMainColor(Context context, int drawableId, String mainColor) {
        Drawable drawable = getDrawable(context, drawableId).mutate();
        Integer color = parse(mainColor);
        if (color != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

    public static int getColorWithMainColor(Context context, int colorId, String mainColor) {
        Integer color = parse(mainColor);
        return color != null ? color : context.getResources().getColor(target(context, colorId), context.getTheme());
    }

    private static Integer parse(String color) {
        if (TextUtils.isEmpty(color)) {
            return null;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
