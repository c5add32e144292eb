/*
 * Adds skin support to the auto-fitting text view. A background helper follows background changes,
 * and the text color is kept as a resource id so updateSkin can reload it from
 * SkinCompatResources. The helper and the color id are set up after the superclass constructor,
 * which has already read the same attributes once.
 */
package com.jalvirex.framework.support.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.jalvirex.framework.support.R;
import com.jalvirex.skin.content.res.SkinCompatResources;
import com.jalvirex.skin.widget.SkinningInterface;
import com.jalvirex.skin.widget.helper.SkinCompatBackgroundHelper;

public class TkSkinAutoTextView extends TkAutoTextView implements SkinningInterface {

    private SkinCompatBackgroundHelper mBackgroundTintHelper;
    private int mTextColorResId;

    public TkSkinAutoTextView(Context context) {
        this(context, null);
    }

    public TkSkinAutoTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TkSkinAutoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // -1 marks a text color that the skin does not track, and updateSkin then leaves
        // mTextColor alone.
        mTextColorResId = -1;
        mBackgroundTintHelper = new SkinCompatBackgroundHelper(this);
        mBackgroundTintHelper.loadFromAttributes(attrs, defStyleAttr);
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TkAutoTextView, defStyleAttr, 0);
        // tk_skinSupport defaults to true. When it is false, the color read by the superclass
        // stays and no resource id is kept.
        if (array.getBoolean(R.styleable.TkAutoTextView_tk_skinSupport, true)) {
            try {
                mTextColorResId = array.getResourceId(R.styleable.TkAutoTextView_tk_textColor, -1);
                // If the lookup throws NotFoundException, the catch falls back to the attribute's
                // color or gray. The paint still picks that color up, since autoFit copies
                // mTextColor into it on each draw.
                mTextColor = SkinCompatResources.getInstance().getColor(mTextColorResId);
                getPaint().setColor(mTextColor);
            } catch (Resources.NotFoundException e) {
                mTextColor = array.getColor(R.styleable.TkAutoTextView_tk_textColor, Color.GRAY);
            }
        }
        array.recycle();
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        // The check covers calls that arrive before the constructor has created the helper.
        if (mBackgroundTintHelper != null) {
            mBackgroundTintHelper.onSetBackgroundResource(resid);
        }
    }

    @Override
    public void updateSkin() {
        if (mBackgroundTintHelper != null) {
            mBackgroundTintHelper.applySkin();
        }
        if (mTextColorResId != -1) {
            // The new color reaches the paint on the next draw, through autoFit.
            mTextColor = SkinCompatResources.getInstance().getColor(mTextColorResId);
        }
    }

    @Override
    public void setSkinning(Resources.Theme theme) {
        if (mBackgroundTintHelper != null) {
            mBackgroundTintHelper.setSkinning(this, theme);
        }
    }

    @Override
    public View getView() {
        return this;
    }
}
