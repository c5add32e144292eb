/*
 * Draws a seek bar whose track carries colored intervals with a rounded tick at each end, and
 * paints the thumb itself on top of them. The constructors take the base thumb away so that onDraw
 * can draw it after the ticks. onMeasure recomputes the pixel length of one progress step, which
 * all drawing and snapping use. An inner listener is installed as the real listener: it snaps user
 * drags near a tick edge onto that edge, vibrates once per snap, and forwards every event to the
 * listener given to setOnSeekBarChangeListener.
 */
package com.jalvirex.fxc.open.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

import com.jalvirex.fxc.open.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 带Tick节点的SeekBar
 */
public class TickSeekBar extends AppCompatSeekBar {

    private int mMaxProgress;//最大进度
    /**
     * Usable width divided by getMax(). For example, width 1000 with padding 50 on each side and
     * max 100 gives 9 px per step. It stays 0 until the first measure.
     */
    private float mSeekBlockLength; //每一级进度的长度

    private int mPaddingLeft;//左坐标占位

    private int mProgressHeight;

    private int mTickWith;//tick节点宽度
    private int mTickHeight;//tick节点高度
    private Paint mStockPaint;
    /**
     * Set to the top padding; intervals, ticks and thumb are centered vertically at mTrackY +
     * mMeasureHeight / 2.
     */
    private float mTrackY;
    /**
     * Thumb drawable taken from the base class at construction; the base thumb is then set to
     * null, so only drawThumb paints it.
     */
    private Drawable mThumb;
    private int mMeasureHeight;
    private List<TickData> mTickDataList;//tick节点数据

    private boolean isAutoAdjustTick;//是否自动调整tick
    /**
     * Snap distance in pixels; it is converted to progress units by dividing by mSeekBlockLength.
     */
    private int autoAdjustTickSize;//自动调整tick最小距离 5dp

    /**
     * True while the bar sits snapped on a tick, so each snap vibrates only once.
     */
    boolean vibrate;
    private Vibrator vibrator;
    /**
     * Listener supplied by the caller; the inner listener forwards every event to it.
     */
    private OnSeekBarChangeListener warpListener;

    private OnSeekBarChangeListener innerOnSeekBarChangeListener = new OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Snapping runs only for user changes. setProgress called from code reports fromUser
            // false, so the nested onProgressChanged does not snap again.
            if (isAutoAdjustTick && fromUser && mTickDataList != null && mTickDataList.size() > 0) {
                boolean adjusted = false;
                for (TickData data : mTickDataList) {
                    // Threshold in progress units. For example, 5dp at density 2 is 10 px; with a
                    // 9 px step that is 1.11, so progress 49 next to a start of 50 snaps to 50.
                    // Ticks are checked in list order, the start before the end, and the first one
                    // in range wins.
                    if (Math.abs(data.startIndex - progress) <= autoAdjustTickSize / mSeekBlockLength) {
                        // Adding 0.5 before the int cast rounds a fractional non-negative index to
                        // the nearest progress.
                        TickSeekBar.this.setProgress((int) (data.startIndex + 0.5f));
                        adjusted = true;
                        break;
                    } else if (Math.abs(data.endIndex - progress) <= autoAdjustTickSize / mSeekBlockLength) {
                        TickSeekBar.this.setProgress((int) (data.endIndex + 0.5f));
                        adjusted = true;
                        break;
                    }
                }
                // vibrate() only fires when the flag is off, so staying on a tick is silent;
                // moving away clears the flag so the next snap vibrates again.
                if (adjusted) {
                    vibrate();
                } else {
                    cancelVibrate();
                }
            }

            // The wrapped listener is called after any snap and receives the progress as it
            // stands after the snap.
            if (warpListener != null)
                warpListener.onProgressChanged(seekBar, getProgress(), fromUser);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (warpListener != null)
                warpListener.onStartTrackingTouch(seekBar);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            cancelVibrate();
            if (warpListener != null)
                warpListener.onStopTrackingTouch(seekBar);
        }
    };

    private void initSeekBarListener() {
        // Calls super directly because the overridden setter only stores the caller's listener.
        super.setOnSeekBarChangeListener(innerOnSeekBarChangeListener);
    }

    private void cancelVibrate() {
        vibrate = false;
    }


    private void vibrate() {
        if (vibrate) return;
        vibrate = true;
        // Each snap vibrates for 20 ms, and only when the device reports a vibrator.
        if (vibrator.hasVibrator()) {
            vibrator.vibrate(20);
        }
    }

    public TickSeekBar(Context context) {
        this(context, null);
    }

    /**
     * This constructor reads attributes, takes over the thumb and installs the listener; the other
     * two do the same.
     */
    public TickSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        initStrokePaint();
        mThumb = getThumb();
        setThumb(null);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        initSeekBarListener();


    }


    public TickSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        initStrokePaint();
        mThumb = getThumb();
        setThumb(null);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        initSeekBarListener();
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // With no attributes (the one-argument constructor passes null), tick size stays 0 and
        // auto-adjust stays false.
        if (attrs == null)
            return;
        TypedArray attrArray = context.obtainStyledAttributes(
                attrs, R.styleable.TKTickSeekBar);

        // Tick width and height default to 10dp; auto-adjust defaults to on with a 5dp snap
        // distance.
        mTickWith = attrArray.getDimensionPixelSize(R.styleable.TKTickSeekBar_tick_with, dp2px(10));
        mTickHeight = attrArray.getDimensionPixelSize(R.styleable.TKTickSeekBar_tick_height, dp2px(10));
        isAutoAdjustTick = attrArray.getBoolean(R.styleable.TKTickSeekBar_auto_adjust_tick, true);
        autoAdjustTickSize = attrArray.getDimensionPixelSize(R.styleable.TKTickSeekBar_auto_adjust_tick_size, dp2px(5));
        attrArray.recycle();
    }

    private void initStrokePaint() {
        if (mStockPaint == null) {
            mStockPaint = new Paint();
        }
        mStockPaint.setAntiAlias(true);
    }

    private void initSeekBarInfo() {
        int measureWidth = getMeasuredWidth();
        mMeasureHeight = getMeasuredHeight();

        mPaddingLeft = getPaddingLeft();
        // The minimum height is used as the thickness of each interval bar.
        mProgressHeight = getMinimumHeight();
        int mPaddingRight = getPaddingRight();
        int mPaddingTop = getPaddingTop();

        int mValidLength = measureWidth - mPaddingLeft - mPaddingRight;

        //track的y坐标
        mTrackY = mPaddingTop;

        mMaxProgress = getMax();
        // Float division, so a max of 0 gives infinity or NaN rather than throwing.
        mSeekBlockLength = ((float) mValidLength) / mMaxProgress;

    }

    private void initTickLocation(List<TickData> dataList) {
        if (mTickDataList == null) {
            mTickDataList = new ArrayList<>();
        } else {
            mTickDataList = null;
        }
        // Keeps the caller's list by reference; null clears all ticks.
        mTickDataList = dataList;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Recomputes the geometry on every measure, so changes to width, padding or max apply
        // after the next layout.
        initSeekBarInfo();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: super draws the track and progress, then the intervals and ticks are
        // drawn over them, then the thumb last so it covers them.
        super.onDraw(canvas);
        drawTicks(canvas);

        drawThumb(canvas);
    }

    private void drawThumb(Canvas canvas) {
        // The thumb is sized by its minimum dimensions.
        int thumbWidth = mThumb.getMinimumWidth();
        int thumbHeight = mThumb.getMinimumHeight();

        float currentProgress = getProgress();

        //根据当前进度计算出thumb在哪个位置上
        int thumbLeft = (int) (mSeekBlockLength * currentProgress + mPaddingLeft - thumbWidth / 2 + 0.5f);
        int thumbTop = (int) (mTrackY + mMeasureHeight / 2.0f - thumbHeight / 2.0f + 0.5f);


        Rect rect = new Rect(thumbLeft, thumbTop, thumbLeft + thumbWidth, thumbTop + thumbHeight);
        mThumb.setBounds(rect);
        mThumb.draw(canvas);
    }

    private void drawTicks(Canvas canvas) {
        if (mTickDataList == null || mTickDataList.size() == 0)
            return;

        for (int i = 0; i < mTickDataList.size(); i++) {
            TickData tickData = mTickDataList.get(i);

            //画区间
            drawInterval(canvas, tickData.getStartIndex(), tickData.getEndIndex(), tickData.getIntervalColor());

            //画tick
            drawTick(canvas, tickData.getStartIndex(), tickData.getTickColor());

            // Each entry draws its interval and then both end ticks, so later entries paint over
            // earlier ones where they overlap.
            drawTick(canvas, tickData.getEndIndex(), tickData.getTickColor());
        }
    }

    private void drawInterval(Canvas canvas, float startIndex, float endIndex, int intervalColor) {
        // Converts progress indices to pixels with the same step length and padding as the thumb.
        float leftPos = startIndex * mSeekBlockLength + mPaddingLeft;
        float rightPos = endIndex * mSeekBlockLength + mPaddingLeft;
        float radius = mProgressHeight / 2.0f + 0.0f;
        float top = mTrackY + mMeasureHeight / 2.0f - mProgressHeight / 2.0f;
        float bottom = top + mProgressHeight;

        RectF rect = new RectF(leftPos, top, rightPos, bottom);
        mStockPaint.setColor(intervalColor);
        canvas.drawRoundRect(rect, radius, radius, mStockPaint);
    }

    private void drawTick(Canvas canvas, float index, int tickColor) {
        // Centers the tick horizontally on its index.
        float left = index * mSeekBlockLength - mTickWith / 2.0f + mPaddingLeft;
        float radius = mTickWith / 2.0f + 0.0f;
        float top = mTrackY + mMeasureHeight / 2.0f - mTickWith / 2.0f;
        float bottom = top + mTickHeight;

        RectF rect = new RectF(left, top, left + mTickWith, bottom);
        mStockPaint.setColor(tickColor);
        canvas.drawRoundRect(rect, radius, radius, mStockPaint);
    }

    /**
     * 设置tick节点
     *
     * @param tickDataList
     */
    public void setTicks(List<TickData> tickDataList) {
        initStrokePaint();
        // requestLayout reruns onMeasure so the step length is current; invalidate redraws. Later
        // edits to the list or its TickData show on the next draw.
        initTickLocation(tickDataList);
        requestLayout();
        invalidate();
    }

    public OnSeekBarChangeListener getInnerOnSeekBarChangeListener() {
        // Exposes the snapping listener so a caller that sets listeners by other means can still
        // route events through it.
        return innerOnSeekBarChangeListener;
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        // Only stores the listener; the inner listener stays installed and forwards to it.
        warpListener = l;
    }

    private int dp2px(float dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Tick节点及区间数据类
     */
    public static class TickData {
        private float startIndex;
        private float endIndex;
        private int tickColor;
        private int intervalColor;

        public TickData(float startIndex, float endIndex, int tickColor, int intervalColor) {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.tickColor = tickColor;
            this.intervalColor = intervalColor;
        }

        public float getStartIndex() {
            return startIndex;
        }

        public void setStartIndex(float startIndex) {
            this.startIndex = startIndex;
        }

        public float getEndIndex() {
            return endIndex;
        }

        public void setEndIndex(float endIndex) {
            this.endIndex = endIndex;
        }

        public int getTickColor() {
            return tickColor;
        }

        public void setTickColor(int tickColor) {
            this.tickColor = tickColor;
        }

        public int getIntervalColor() {
            return intervalColor;
        }

        public void setIntervalColor(int intervalColor) {
            this.intervalColor = intervalColor;
        }
    }
}
