/*
 * Draws one line of text directly on a canvas and shrinks the font when the text would overflow
 * the width between left and right padding. The constructor reads padding and the tk_ attributes.
 * init then builds the paint and measures a sample string, so onMeasure has bounds before anything
 * is drawn. Layout stores the measured size. Each draw runs autoFit to reset and possibly scale
 * the paint size, then chanageXY to pick the text's center x and baseline y from the gravity, then
 * drawText. Most setters only store a value and invalidate, because every draw recomputes size,
 * color and position from the fields.
 */
package com.jalvirex.framework.support.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.jalvirex.framework.support.R;

/**
 * 自动适应大小的文本框
 */
public class TkAutoTextView extends View {

    /**
     * The constructor reads this array by position, so the entries must stay in this order:
     * general padding, then left, top, right and bottom.
     */
    private static final int[] ANDROID_ATTRS = new int[]{
            android.R.attr.padding,
            android.R.attr.paddingLeft,
            android.R.attr.paddingTop,
            android.R.attr.paddingRight,
            android.R.attr.paddingBottom,
    };

    private Paint mPaint;
    private Rect mTextBound;
    private String mText = "";

    protected int mTextColor;
    /**
     * please use {@link #setGravity(int)} to set gravity
     */
    private int textGravity;
    /**
     * please use {@link #setTextStyle(int)} to set style
     */
    private int textStyle;
    /**
     * The constructor reads this starting value as dp for its default size. After construction it
     * holds pixels, e.g. 32 on a density-2 screen.
     */
    private float mTextSize = 16;
    private boolean mIsTextBold;
    /**
     * The metrics, center x and baseline y are rewritten on each draw by autoFit and chanageXY,
     * and hold nothing meaningful before the first draw.
     */
    private Paint.FontMetrics mFontMetrics;
    private float textBaselineY;
    private float textCenterX;
    /**
     * Copied from the measured size in onLayout and read by autoFit and chanageXY during draw.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * 自适应是否支持
     */
    private boolean isAutoTextSupport;

    /**
     * <pre class="prettyprint">
     *     <declare-styleable name="TkAutoTextView">
     *         <attr name="tk_text" format="string"/>
     *         <attr name="tk_textSize" format="reference|dimension"/>
     *         <attr name="tk_textColor" format="reference|color"/>
     *         <attr name="tk_gravity" format="integer">
     *              <enum name="LEFT" value="3"/>
     *              <enum name="RIGHT" value="5"/>
     *              <enum name="CENTER_HORIZONTAL" value="1"/>
     *              <enum name="CENTER_VERTICAL" value="16"/>
     *              <enum name="TOP" value="48"/>
     *              <enum name="BOTTOM" value="80"/>
     *              <enum name="LEFT_TOP" value="51"/>
     *              <enum name="RIGHT_TOP" value="53"/>
     *              <enum name="LEFT_BOTTOM" value="83"/>
     *              <enum name="RIGHT_BOTTOM" value="85"/>
     *         </attr>
     *         <attr name="tk_textStyle" format="integer">
     *             <enum name="NORMAL" value="0"/>
     *              <enum name="BOLD" value="1"/>
     *              <enum name="BOLDITALIC" value="3"/>
     *              <enum name="ITALIC" value="2"/>
     *         </attr>
     *         <attr name="tk_autoTextSupport" format="boolean"/>
     *         <attr name="tk_skinSupport" format="boolean"/>
     *     </declare-styleable>
     * </pre>
     */
    public TkAutoTextView(Context context) {
        this(context, null);
    }

    public TkAutoTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TkAutoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, ANDROID_ATTRS);
        // Any side that reads as 0, whether absent or set to 0, takes the general padding value.
        // For example, padding=8px with only paddingTop=4px gives 8, 4, 8, 8.
        int paddingDefault = a.getDimensionPixelSize(0, 0);
        int paddingLeft = a.getDimensionPixelSize(1, 0);
        if (paddingLeft == 0) {
            paddingLeft = paddingDefault;
        }
        int paddingTop = a.getDimensionPixelSize(2, 0);
        if (paddingTop == 0) {
            paddingTop = paddingDefault;
        }
        int paddingRight = a.getDimensionPixelSize(3, 0);
        if (paddingRight == 0) {
            paddingRight = paddingDefault;
        }
        int paddingBottom = a.getDimensionPixelSize(4, 0);
        if (paddingBottom == 0) {
            paddingBottom = paddingDefault;
        }
        a.recycle();
        // Replaces whatever padding the superclass constructor applied with the merged values.
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TkAutoTextView, defStyleAttr, 0);
        isAutoTextSupport = array.getBoolean(R.styleable.TkAutoTextView_tk_autoTextSupport, true);
        // getString returns null when tk_text is absent, and onDraw then draws nothing.
        mText = array.getString(R.styleable.TkAutoTextView_tk_text);
        mTextColor = array.getColor(R.styleable.TkAutoTextView_tk_textColor, Color.GRAY);
        // Field initializers have already run, so the default is 16 dp converted to pixels and
        // truncated to int, which is 32 on a density-2 screen.
        mTextSize = array.getDimensionPixelSize(R.styleable.TkAutoTextView_tk_textSize, (int) applyDimension(mTextSize));
        textGravity = array.getInt(R.styleable.TkAutoTextView_tk_gravity, Gravity.LEFT);
        textStyle = array.getInt(R.styleable.TkAutoTextView_tk_textStyle, 0);
        array.recycle();
        init();
    }

    private void init() {
        //绘制文本的画笔
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The 1.5 factor only affects the sample measured below, because autoFit resets the paint
        // to mTextSize before every draw.
        mPaint.setTextSize(mTextSize * 1.5f);
        mPaint.setColor(mTextColor);
        setTextStyle(textStyle);
        mTextBound = new Rect();
        // onMeasure uses the bounds of this fixed four-character sample, at the enlarged size, for
        // wrap_content. They are used until the first draw overwrites mTextBound with the real
        // text's bounds.
        mPaint.getTextBounds("中文字体", 0, 4, mTextBound);
    }

    /**
     * 获得Paint
     *
     * @return
     */
    public Paint getPaint() {
        return mPaint;
    }

    /**
     * Converts dp to pixels, using the system resources when there is no context.
     */
    private float applyDimension(float size) {
        Context c = getContext();
        Resources r;
        if (c == null)
            r = Resources.getSystem();
        else
            r = c.getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size,
                r.getDisplayMetrics());

    }

    /**
     * 设置文字的大小
     *
     * @param size
     */
    public final void setTextSize(float size) {
        // The comparison is against mTextSize, not the paint's current size, which may hold the
        // measuring or shrunk size.
        if (size != mTextSize) {
            this.mTextSize = size;
            // This paint size lasts only until the next draw, where autoFit sets it back to
            // mTextSize and may shrink it.
            mPaint.setTextSize(size);
            // Requests a new measure. onMeasure reads mTextBound, which is refreshed only when the
            // view draws.
            requestLayout();
            invalidate();
        }
    }

    /**
     * 设置文字的大小
     *
     * @param unit
     * @param size
     */
    public final void setTextSize(int unit, float size) {
        Context c = getContext();
        Resources r;
        if (c == null)
            r = Resources.getSystem();
        else
            r = c.getResources();
        // Converts from the given unit to pixels first, e.g. 14 sp at a scaled density of 2
        // becomes 28 px, then defers to the pixel setter.
        setTextSize(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
    }

    /**
     * 设置文本内容
     *
     * @param resId
     */
    public final void setText(int resId) {
        // toString drops any styling spans from the resource text, since only plain strings are
        // drawn.
        setText(getContext().getResources().getText(resId).toString());
    }

    /**
     * 设置文本内容
     *
     * @param text
     */
    public final void setText(String text) {
        this.mText = text;
        // Only a redraw is requested and the measured size is kept, so under wrap_content the view
        // keeps its old bounds until another layout pass.
        invalidate();
    }

    /**
     * 获得文本内容
     *
     * @return
     */
    public final String getText() {
        return mText;
    }

    /**
     * 设置文本颜色
     *
     * @param color
     */
    public final void setTextColor(int color) {
        this.mTextColor = color;
        // The paint is not touched here, because autoFit copies mTextColor into the paint at the
        // start of each draw.
        invalidate();
    }

    /**
     * 设置文字风格
     *
     * @param style
     */
    public final void setTextStyle(int style) {
        // Values follow the tk_textStyle enum: 1 is bold, 2 is italic, 3 is bold italic. Only the
        // bold flag is applied to the paint, as fake bold, and any other value clears it.
        switch (style) {
            case 1:
            case 3:
                mIsTextBold = true;
                break;
            case 2:
                // italic keeps the current bold flag
                break;
            default:
                mIsTextBold = false;
                break;
        }
        mPaint.setFakeBoldText(mIsTextBold);
    }

    /**
     * 设置文字是否粗体
     *
     * @param bold
     */
    public final void setTextBold(boolean bold) {
        this.mIsTextBold = bold;
        mPaint.setFakeBoldText(bold);
        invalidate();
    }

    /**
     * 设置文字位置
     *
     * @param gravity
     */
    public void setGravity(int gravity) {
        this.textGravity = gravity;
        invalidate();
    }

    /**
     * The paint uses Align.CENTER, so x is the text's horizontal center. For left gravity with
     * textWidth 80 and paddingLeft 10, x is 50 and the text spans 10 to 90. Right gravity mirrors
     * this against paddingRight.
     */
    private void chanageXY(float textWidth) {
        float textHeight = mFontMetrics.descent - mFontMetrics.ascent;
        // The baseline for vertical centering is half the view height plus half of (descent minus
        // ascent), less the bottom metric. With height 100, ascent -30, descent 8 and bottom 9, it
        // is 50 + 19 - 9 = 60.
        float extraHeight = viewHeight / 2f + textHeight / 2 - mFontMetrics.bottom;
        switch (textGravity) {
            case Gravity.CENTER_HORIZONTAL:
            case Gravity.TOP | Gravity.CENTER_HORIZONTAL:
                // Top alignment uses the negated ascent as the baseline, which puts the ascent
                // line at y 0.
                textBaselineY = -mFontMetrics.ascent;
                textCenterX = viewWidth / 2f;
                break;
            case Gravity.CENTER_VERTICAL:
            case Gravity.CENTER_VERTICAL | Gravity.LEFT:
                textCenterX = textWidth / 2 + getPaddingLeft();
                textBaselineY = extraHeight;
                break;
            case Gravity.CENTER_VERTICAL | Gravity.RIGHT:
                textCenterX = viewWidth - textWidth / 2 - getPaddingRight();
                textBaselineY = extraHeight;
                break;
            case Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL:
                // Bottom alignment lifts the baseline by the font's bottom metric, so descenders
                // end at the view's lower edge.
                textBaselineY = viewHeight - mFontMetrics.bottom;
                textCenterX = viewWidth / 2f;
                break;
            case Gravity.BOTTOM:
            case Gravity.BOTTOM | Gravity.LEFT:
                textCenterX = textWidth / 2 + getPaddingLeft();
                textBaselineY = viewHeight - mFontMetrics.bottom;
                break;
            case Gravity.TOP:
            case Gravity.TOP | Gravity.LEFT:
                textCenterX = textWidth / 2 + getPaddingLeft();
                textBaselineY = -mFontMetrics.ascent;
                break;
            case Gravity.TOP | Gravity.RIGHT:
                textCenterX = viewWidth - textWidth / 2 - getPaddingRight();
                textBaselineY = -mFontMetrics.ascent;
                break;
            case Gravity.BOTTOM | Gravity.RIGHT:
                textCenterX = viewWidth - textWidth / 2 - getPaddingRight();
                textBaselineY = viewHeight - mFontMetrics.bottom;
                break;
            // Plain LEFT, the attribute's default, centers the text vertically.
            case Gravity.LEFT:
                textCenterX = textWidth / 2 + getPaddingLeft();
                textBaselineY = extraHeight;
                break;
            case Gravity.RIGHT:
                textCenterX = viewWidth - textWidth / 2 - getPaddingRight();
                textBaselineY = extraHeight;
                break;
            // Covers CENTER and any combination not listed above, centering the text both ways.
            default:
                textCenterX = viewWidth / 2f;
                textBaselineY = extraHeight;
                break;
        }
    }

    private float autoFit() {
        // Resetting to mTextSize first keeps each draw from compounding an earlier shrink.
        mPaint.setTextSize(mTextSize);
        mPaint.setColor(mTextColor);
        mFontMetrics = mPaint.getFontMetrics();
        // Refreshes mTextBound, which later onMeasure calls read.
        mPaint.getTextBounds(mText, 0, mText.length(), mTextBound);
        float textWidth = mPaint.measureText(mText);
        // With auto-fit off, the natural width is returned and the text may extend past the
        // padding.
        if (!isAutoTextSupport)
            return textWidth;
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        // Room between the paddings; e.g. a width of 200 with 10 px on each side leaves 180.
        float a = viewWidth - paddingLeft - paddingRight;
        if (textWidth > a) {
            // The size scales by the ratio of room to text width. 240 px of text at size 32 with
            // 180 px of room becomes 32 * 0.75 = 24, and the metrics and width are then measured
            // again at that size.
            mPaint.setTextSize(mTextSize * (a / textWidth));
            mFontMetrics = mPaint.getFontMetrics();
            mPaint.getTextBounds(mText, 0, mText.length(), mTextBound);
            textWidth = mPaint.measureText(mText);
        }
        return textWidth;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Cached here for the fitting and positioning done during draw.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mText != null) {
            float textWidth = autoFit();
            chanageXY(textWidth);
            canvas.drawText(mText, textCenterX, textBaselineY, mPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first, but setMeasuredDimension below replaces its result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode != MeasureSpec.EXACTLY) {
            // Under AT_MOST the measured size is capped at the parent's bound.
            float textWidth = mTextBound.width();
            // Width is padding plus the text bound width. A bound of 120 with 8 px on each side
            // gives 136, which becomes 100 under AT_MOST 100 and stays 136 under UNSPECIFIED.
            int measuredWidth = (int) (getPaddingLeft() + textWidth + getPaddingRight());
            widthSize = widthMode == MeasureSpec.AT_MOST ? Math.min(measuredWidth, widthSize) : measuredWidth;
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            float textHeight = mTextBound.height();
            // Height is padding plus bound height under both AT_MOST and UNSPECIFIED, with no
            // limit from the parent's size.
            heightSize = (int) (getPaddingTop() + textHeight + getPaddingBottom());
        }
        setMeasuredDimension(widthSize, heightSize);
    }
}
