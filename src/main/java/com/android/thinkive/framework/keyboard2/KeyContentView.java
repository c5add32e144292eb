/*
 * Hosts keyboard Key views at absolute positions and turns touches into key events. addKeys fills
 * the children, optionally shuffling digit and letter keys. onLayout places each child from its
 * KeyLayoutParams, and onMeasure uses the parent's width with the height given to setSpaceHeight.
 * onTouchEvent finds the key under the pointer, keeps only that key pressed, and reports it to the
 * OnClickKeyListener when the gesture ends.
 */
package com.android.thinkive.framework.keyboard2;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 用于承载按键的View。
 */
public class KeyContentView extends ViewGroup {

    /**
     * Measured height; stays 0 until setSpaceHeight is called.
     */
    private int keyboardHeight;
    private OnClickKeyListener mOnClickKeyListener;
    private TextView mLabel;
    /**
     * Keys under the pointer for the current event and for the previous event that hit a key; used
     * to release the earlier key when the finger slides onto another.
     */
    private Key mCurrTouchKey;
    private Key mOldTouchKey;
    private Context mContext;

    public KeyContentView(Context context) {
        this(context, null);
    }

    public KeyContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setSpaceHeight(int viewHeight) {
        keyboardHeight = viewHeight;
    }

    /**
     * Every key must carry KeyLayoutParams; existing children are removed first.
     */
    public void addKeys(List<Key> keys, boolean randomArgs) {
        removeAllViews();
        if (!randomArgs) {
            for (int i = 0; i < keys.size(); i++) {
                addView(keys.get(i));
            }
        } else {
            // 随机码键

            List<Integer> randomKeyList = new ArrayList<Integer>();

            // 找出随机改变位置的ID，并记录。
            for (int i = 0; i < keys.size(); i++) {
                final Key key = keys.get(i);
                // Collects the indices of keys whose code is an ASCII digit or letter.
                if (isRandomKey(key.codes)) {
                    randomKeyList.add(i);
                }
            }
            // 记录所有的参数
            List<KeyLayoutParams> layoutParams = new ArrayList<KeyLayoutParams>();
            // 添加时产生随机，将最终的键盘密码随机。
            Random random = new Random();
            // Each digit or letter slot receives a key drawn at random from those not yet placed,
            // so those keys are permuted among themselves while other keys keep their index.
            for (int i = 0; i < keys.size(); i++) {
                Key curKey = keys.get(i);
                // Params are recorded by original index before any key is added, because the
                // geometry belongs to the slot, not to the key that lands in it.
                layoutParams.add((KeyLayoutParams)curKey.getLayoutParams());

                if (isRandomKey(curKey.codes)) {
                    int randomIndext = random.nextInt(randomKeyList.size());
                    addView(keys.get(randomKeyList.get(randomIndext)));
                    randomKeyList.remove(randomIndext);
                } else {
                    addView(curKey);
                }
            }
            // 等所有顺序流程走完，把参数还原
            for (int i = 0; i < layoutParams.size(); i++) {
                KeyLayoutParams params = layoutParams.get(i);
                getChildAt(i).setLayoutParams(params);
            }
        }
    }

    /**
     * ASCII ranges: digits 0x30-0x39, lowercase 0x61-0x7A, uppercase 0x41-0x5A.
     */
    private boolean isRandomKey(int codes) {
        return (codes >= 0x0030 && codes <= 0x0039) || (codes >= 0x0061 && codes <= 0x007A)
                || (codes >= 0x0041 && codes <= 0x005A);
    }

    private boolean isLetter(int codes) {
        return (codes >= 0x0041 && codes <= 0x005a) || (codes >= 0x0061 && codes <= 0x007a);
    }

    /**
     * ASCII punctuation and symbol ranges lying around the digits and letters.
     */
    private boolean isSymbols(int codes) {
        return (codes >= 0x0021 && codes <= 0x002F) || (codes >= 0x003A && codes <= 0x0040)
                || (codes >= 0x005B && codes <= 0x0060) || (codes >= 0x007B && codes <= 0x007E);
    }

    /**
     * Scans children in order: each pressed key before the hit is released, and the first key
     * whose padded rectangle strictly contains the point is marked pressed and returned; keys
     * after it are not visited. Returns null when no key contains the point.
     */
    private Key getPositionKeyAndShowState(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            Key key = (Key)getChildAt(i);
            final KeyLayoutParams params = (KeyLayoutParams)key.getLayoutParams();
            // 清除，无论是否在此键上，都会清除焦点
            if (key.isPressed()) {
                key.setPressed(false);
                key.invalidate();
            }
            // 落在键渲染的区域
            if (x > params.x && x < params.x + params.paddingLeft + params.width + params.paddingRight
                    && y > params.y && y < params.y + params.paddingTop + params.height + params.paddingBottom) {
                if (!key.isPressed()) {
                    key.setPressed(true);
                    key.invalidate();
                }
                return key;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mCurrTouchKey = getPositionKeyAndShowState(event.getX(), event.getY());
        // Touches outside every key go to the default ViewGroup handling.
        if (mCurrTouchKey == null) {
            return super.onTouchEvent(event);
        }
        if (mOldTouchKey != null && mCurrTouchKey != mOldTouchKey) {
            mOldTouchKey.setPressed(false);
            mOldTouchKey.invalidate();
        }

        int curCode = mCurrTouchKey.codes;
        int currKeyId = mCurrTouchKey.keyCurrentXmlId;

        //  最终触发效果
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:

            break;
        // The click goes to the key under the pointer when the gesture ends, so lifting over a
        // different key than the one first touched reports the lifted one; a cancel also reports.
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mCurrTouchKey.setPressed(false);
            mCurrTouchKey.invalidate();
            if (mOnClickKeyListener != null) {
                mOnClickKeyListener.onKeyEvent(mCurrTouchKey, currKeyId, curCode);
            }
            break;
        case MotionEvent.ACTION_MOVE:

            break;
        default:
            break;
        }
        mOldTouchKey = mCurrTouchKey;
        // Consumes every event that lands on a key, so later events of the gesture keep arriving
        // here.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            KeyLayoutParams params = (KeyLayoutParams)child.getLayoutParams();
            // Left and top padding shift the key, but only width and height set its size; right
            // and bottom padding only widen the touch area.
            child.layout(params.x + params.paddingLeft, params.y + params.paddingTop, params.x + params.paddingLeft
                    + params.width, params.y + params.paddingTop + params.height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Either dimension unspecified throws; width then comes from the spec size and height from
        // keyboardHeight, ignoring the height spec.
        if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("Dockbar cannot have UNSPECIFIED dimensions");
        }

        setMeasuredDimension(widthSize, keyboardHeight);
    }

    public void setOnKeyClickListener(OnClickKeyListener listener) {
        mOnClickKeyListener = listener;
    }

}
