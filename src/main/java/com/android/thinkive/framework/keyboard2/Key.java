/*
 * Draws one keyboard key as a custom view: a plain rectangle, a rounded rectangle or a shadow
 * drawable as the background, then either a text label or a centred icon. onLayout caches the view
 * size and picks a shadow drawable from the key's width-to-height ratio. onDraw paints using those
 * cached sizes together with the KeyLayoutParams width and height, and setTextLocation turns the
 * alignment flags into a text centre and baseline. Text colour follows the view's drawable state
 * through updateState, and the label, icon and text-style setters request a redraw so changes
 * appear on the next draw.
 */
package com.android.thinkive.framework.keyboard2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.android.thinkive.framework.R;
import com.android.thinkive.framework.util.ScreenUtil;

/**
 * 键盘中的某个键。
 */
public class Key extends View {

    /**
     * Alignment flags use separate bits so one horizontal and one vertical flag can be OR-ed;
     * setTextLocation recognises only those nine pairs.
     */
    public static final int TEXT_ALIGN_CENTER_HORIZONTAL = 0x1000;
    public static final int TEXT_ALIGN_CENTER_VERTICAL = 0x0100;

    public static final int TEXT_ALIGN_LEFT = 0x0001;
    public static final int TEXT_ALIGN_TOP = 0x10000;
    public static final int TEXT_ALIGN_RIGHT = 0x0010;
    public static final int TEXT_ALIGN_BOTTOM = 0x100000;

    /**
     * Identifier and code handed to the click listener together with the key; the default code
     * lies outside every range KeyContentView shuffles.
     */
    public int keyCurrentXmlId;
    public int codes = -10000;
    public int keyBackgroundColor; // 按键背景色
    public int keyPressedBackgroundColor; // 当键按下时的背景色。
    public Drawable keyIcon;
    public String keyLabel = "";
    public int switchToXmlId; // 点击切换键值对比
    private Paint paint;
    private int textAlign;
    private int textSize;
    private int viewWidth;
    private int viewHeight;
    public boolean roundEnable;
    public boolean shadowEnable;
    public Drawable shadowDrawable;
    private ColorStateList mTextColorList;
    private Context context;
    /**
     * Current text colour; updateState overwrites it with the colour chosen for the drawable
     * state, so it also serves as the fallback for later lookups.
     */
    private int mCurrTextColor = 0xff030303;
    /**
     * Text centre x and baseline y computed by setTextLocation; a centre rather than a left edge
     * because the paint aligns text to its centre.
     */
    private float textCenterX;
    private float textBaselineY;
    private Paint.FontMetrics fm;
    private boolean oldClickEnable = true;

    public Key(Context context) {
        this(context, null);
    }

    public Key(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Default label size is 20dp converted to pixels; setTextSize replaces it with a raw pixel
        // value.
        textSize = (int)ScreenUtil.dpToPx(context, 20);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(mCurrTextColor);
        textAlign = TEXT_ALIGN_CENTER_VERTICAL | TEXT_ALIGN_CENTER_HORIZONTAL;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Sizes are cached here, so onDraw and setTextLocation use the values from the last
        // layout.
        viewWidth = getWidth();
        viewHeight = getHeight();
        // Supplying a shadow drawable turns shadows on; otherwise a shadowEnable set by the caller
        // makes one be chosen by ratio, e.g. 120x60 (2.0) gets shadow3, 80x60 (1.33) gets shadow2
        // and a square key (1.0) gets shadow1.
        if (shadowDrawable != null) {
            shadowEnable = true;
        }
        // The drawable is chosen only once; later layouts keep it even if the ratio changes.
        if (shadowEnable && shadowDrawable == null) {
            float wdPerHt = viewWidth / (viewHeight * 1.0f);
            if (wdPerHt > 1 && wdPerHt < 1.8f) {
                shadowDrawable = context.getResources().getDrawable(
                        R.drawable.tk_framework_keyboard_key_shadow2);
            } else if (wdPerHt >= 1.8f) {
                shadowDrawable = context.getResources().getDrawable(
                        R.drawable.tk_framework_keyboard_key_shadow3);
            } else {
                shadowDrawable = context.getResources().getDrawable(
                        R.drawable.tk_framework_keyboard_key_shadow1);
            }
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateState();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Re-applies the flag last given to setClickEnable on every draw.
        setClickEnable(oldClickEnable);
        // The background rectangle uses the layout params' width and height, while the shadow and
        // content use the cached view size; the cast requires KeyLayoutParams.
        KeyLayoutParams param = (KeyLayoutParams)getLayoutParams();
        boolean isEnabled = isEnabled();
        boolean isPressed = isPressed();
        // The pressed colour is used only when the key is both enabled and pressed; a pressed key
        // skips the shadow and is drawn as a plain or rounded rectangle instead.
        boolean isPress = isEnabled && isPressed;
        paint.setColor(isPress ? keyPressedBackgroundColor : keyBackgroundColor);
        if (shadowEnable && shadowDrawable != null && !isPress) {
            shadowDrawable.setBounds(0, 0, viewWidth, viewHeight);
            shadowDrawable.draw(canvas);
        } else if (roundEnable) {
            // The float drawRoundRect overload exists from API 21, so older versions fall back to
            // a square rectangle; the corner radius is 12 pixels.
            if (Build.VERSION.SDK_INT >= 21) {
                canvas.drawRoundRect(0, 0, param.width, param.height, 12, 12, paint);
            } else {
                canvas.drawRect(0, 0, param.width, param.height, paint);
            }
        } else {
            canvas.drawRect(0, 0, param.width, param.height, paint);
        }
        // A non-empty label wins over the icon; with neither, only the background is drawn.
        if (!TextUtils.isEmpty(keyLabel)) {
            setTextLocation();
            paint.setColor(mCurrTextColor);
            canvas.drawText(keyLabel, textCenterX, textBaselineY, paint);
        } else if (keyIcon != null) {
            int drawWidth = keyIcon.getIntrinsicWidth();
            int drawHeight = keyIcon.getIntrinsicHeight();
            // An icon wider or taller than three quarters of the key is shrunk to 55% of the
            // limiting side, keeping its ratio; e.g. key 100x50, icon 80x20: ratio 4 > 2, so width
            // 55, height 13, drawn at (22, 18).
            if (drawWidth > viewWidth * 3 / 4 || drawHeight > viewHeight * 3 / 4) {
                float wdPerHt = keyIcon.getIntrinsicWidth() / (float)keyIcon.getIntrinsicHeight();
                if (wdPerHt > (float)viewWidth / viewHeight) {
                    drawWidth = (int)(viewWidth * 0.55f);
                    drawHeight = (int)(drawWidth / wdPerHt);
                } else {
                    drawHeight = (int)(viewHeight * 0.55f);
                    drawWidth = (int)(drawHeight * wdPerHt);
                }
            }
            int x = (viewWidth - drawWidth) / 2;
            int y = (viewHeight - drawHeight) / 2;
            // Translating keeps the icon's bounds at the origin; the second translate restores the
            // canvas for anything drawn afterwards.
            canvas.translate(x, y);
            keyIcon.setBounds(0, 0, drawWidth, drawHeight);
            keyIcon.draw(canvas);
            canvas.translate(-x, -y);
        }
    }

    private void updateState() {
        // Without a colour list the colour never changes here; with one, a redraw is requested
        // only when the state maps to a different colour.
        int[] stateSet = getDrawableState();
        boolean textChanged = false;
        int currCol = mTextColorList == null ? mCurrTextColor
                : mTextColorList.getColorForState(stateSet, mCurrTextColor);
        if (currCol != mCurrTextColor) {
            mCurrTextColor = currCol;
            textChanged = true;
        }
        if (textChanged) {
            invalidate();
        }
    }

    private void setTextLocation() {
        paint.setTextSize(textSize);
        fm = paint.getFontMetrics();
        float textWidth = paint.measureText(keyLabel);
        // Vertical centring: e.g. height 100, ascent -30, descent 10 gives 50 - 10 + 20 = 60, so
        // the glyphs span 30 to 70 around the middle; integer halving of viewHeight drops half a
        // pixel on odd heights.
        float baseline = viewHeight / 2 - fm.descent + (fm.descent - fm.ascent) / 2;
        switch (textAlign) {
        // Top puts the ascent at y 0 and bottom lifts the baseline by the font's bottom extent;
        // left and right offset the centre by half the text width so the text edge touches the
        // view side.
        case TEXT_ALIGN_LEFT | TEXT_ALIGN_TOP:
            textCenterX = textWidth / 2;
            textBaselineY = -fm.ascent;
            break;
        case TEXT_ALIGN_CENTER_HORIZONTAL | TEXT_ALIGN_TOP:
            textCenterX = viewWidth / 2;
            textBaselineY = -fm.ascent;
            break;
        case TEXT_ALIGN_RIGHT | TEXT_ALIGN_TOP:
            textCenterX = viewWidth - textWidth / 2;
            textBaselineY = -fm.ascent;
            break;
        case TEXT_ALIGN_LEFT | TEXT_ALIGN_CENTER_VERTICAL:
            textCenterX = textWidth / 2;
            textBaselineY = baseline;
            break;
        case TEXT_ALIGN_CENTER_HORIZONTAL | TEXT_ALIGN_CENTER_VERTICAL:
            textCenterX = viewWidth / 2f;
            textBaselineY = baseline;
            break;
        case TEXT_ALIGN_RIGHT | TEXT_ALIGN_CENTER_VERTICAL:
            textCenterX = viewWidth - textWidth / 2;
            textBaselineY = baseline;
            break;
        case TEXT_ALIGN_BOTTOM | TEXT_ALIGN_LEFT:
            textCenterX = textWidth / 2;
            textBaselineY = viewHeight - fm.bottom;
            break;
        case TEXT_ALIGN_BOTTOM | TEXT_ALIGN_CENTER_HORIZONTAL:
            textCenterX = viewWidth / 2;
            textBaselineY = viewHeight - fm.bottom;
            break;
        case TEXT_ALIGN_BOTTOM | TEXT_ALIGN_RIGHT:
            textCenterX = viewWidth - textWidth / 2;
            textBaselineY = viewHeight - fm.bottom;
            break;
        // Unrecognised flag values leave the previous position, which starts at 0, 0.
        default:
            break;
        }
    }

    /**
     * 设置键盘按键是否可点击（有效）
     */
    public void setClickEnable(boolean enable) {
        oldClickEnable = enable;
        setClickable(!enable);
    }

    public void setText(String text) {
        keyLabel = text;
        invalidate();
    }

    public void setLabel(String label) {
        keyLabel = label;
        invalidate();
    }

    public void setTextSize(int size) {
        // Non-positive sizes are ignored, but a redraw still happens.
        if (size > 0) {
            textSize = size;
        }
        invalidate();
    }

    public void setTextAlign(int align) {
        textAlign = align;
        invalidate();
    }

    public void setTextColor(ColorStateList color) {
        if (color == null) {
            int[][] states = new int[0][0];
            mTextColorList = new ColorStateList(states, new int[] {
                    mCurrTextColor
            });
        } else {
            mTextColorList = color;
        }
        invalidate();
    }

    /**
     * Sets the colour directly; if a colour list is set, the next drawable state change can
     * replace it.
     */
    public void setTextColor(int color) {
        mCurrTextColor = color;
        invalidate();
    }

    public void setKeyIcon(int resId) {
        keyIcon = context.getResources().getDrawable(resId);
        invalidate();
    }

    public void setTextBold(boolean enable) {
        paint.setFakeBoldText(enable);
        invalidate();
    }

    @Override
    public String toString() {
        return "Key{" + "keyCurrentXmlId=" + keyCurrentXmlId + ", codes=" + codes + ", keyLabel='"
                + keyLabel + '\'' + ", viewWidth=" + viewWidth + ", viewHeight=" + viewHeight + '}';
    }

}
