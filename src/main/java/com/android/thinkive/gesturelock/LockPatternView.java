package com.android.thinkive.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A 3x3 grid of dots; a stroke through dots is the pattern: the dots' indexes (0-8, row by row)
 * in the order touched, handed to the listener when the finger lifts.
 */
public class LockPatternView extends View {

    public interface OnPatternListener {
        void onPatternDetected(String pattern);
    }

    private final StringBuilder mPattern = new StringBuilder();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener mListener;
    private float mX;
    private float mY;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeWidth(8);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mX = event.getX();
        mY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPattern.setLength(0);
                // the first touch point takes a dot as a move does
            case MotionEvent.ACTION_MOVE:
                int cell = cellAt(mX, mY);
                if (cell >= 0 && mPattern.indexOf(String.valueOf(cell)) < 0) {
                    mPattern.append(cell);
                }
                break;
            case MotionEvent.ACTION_UP:
                String pattern = mPattern.toString();
                mPattern.setLength(0);
                if (pattern.length() > 0 && mListener != null) {
                    mListener.onPatternDetected(pattern);
                }
                break;
            default:
                mPattern.setLength(0);
        }
        invalidate();
        return true;
    }

    /** The dot under (x, y), or -1 when the point is not near a dot's centre. */
    private int cellAt(float x, float y) {
        int col = (int) (x * 3 / getWidth());
        int row = (int) (y * 3 / getHeight());
        if (x < 0 || y < 0 || col > 2 || row > 2) {
            return -1;
        }
        float dx = x - centreX(col);
        float dy = y - centreY(row);
        float r = radius() * 2;
        return dx * dx + dy * dy <= r * r ? row * 3 + col : -1;
    }

    private float centreX(int col) {
        return (col + 0.5f) * getWidth() / 3;
    }

    private float centreY(int row) {
        return (row + 0.5f) * getHeight() / 3;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 12f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < 9; i++) {
            mPaint.setColor(mPattern.indexOf(String.valueOf(i)) < 0 ? Color.GRAY : Color.BLUE);
            canvas.drawCircle(centreX(i % 3), centreY(i / 3), radius(), mPaint);
        }
        mPaint.setColor(Color.BLUE);
        for (int i = 0; i < mPattern.length(); i++) {
            int from = mPattern.charAt(i) - '0';
            boolean last = i == mPattern.length() - 1;
            int to = last ? -1 : mPattern.charAt(i + 1) - '0';
            canvas.drawLine(centreX(from % 3), centreY(from / 3), last ? mX : centreX(to % 3), last ? mY : centreY(to / 3), mPaint);
        }
    }
}
