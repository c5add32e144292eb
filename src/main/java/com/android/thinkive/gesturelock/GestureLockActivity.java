package com.android.thinkive.gesturelock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * The gesture password screen. Setting takes the same pattern twice; verifying takes the stored
 * one, counting down the tries left; modifying verifies, then sets; cancelling verifies, then
 * removes it.
 */
public class GestureLockActivity extends Activity implements LockPatternView.OnPatternListener {

    private static final int MIN_POINTS = 4;

    private GestureLockManager mManager;
    private GestureLockManager.GestureListener mListener;
    private int mMode;
    private boolean mCanBack;
    /** True while the stored pattern is asked for, false while a new one is drawn. */
    private boolean mVerifying;
    private int mTriesLeft;
    /** The first drawing of a new pattern, waiting for its repeat. */
    private String mFirstPattern;
    private TextView mTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tk_gesture_lock_activity);
        mManager = GestureLockManager.getInstance(this);
        mListener = mManager.getGestureListener();
        mMode = getIntent().getIntExtra("mode", GestureLockManager.MODE_VERIFY);
        mCanBack = "1".equals(getIntent().getStringExtra("isCanBack"));
        mTriesLeft = mManager.getMaxVerifyCount();
        mVerifying = mMode != GestureLockManager.MODE_SET && "1".equals(mManager.getPatternLockState());
        mTip = (TextView) findViewById(R.id.tv_gesture_tip);
        mTip.setText(mVerifying ? R.string.tk_gesture_verify : R.string.tk_gesture_set);
        ((TextView) findViewById(R.id.tv_gesture_account)).setText(mManager.getAccountName());
        ((LockPatternView) findViewById(R.id.gesture_pattern)).setOnPatternListener(this);
        findViewById(R.id.ll_gesture_links).setVisibility(mMode == GestureLockManager.MODE_VERIFY ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_gesture_forget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                mListener.onClickForgetPassword();
            }
        });
        findViewById(R.id.tv_gesture_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                mListener.onClickUseOtherAccount();
            }
        });
        if (mMode == GestureLockManager.MODE_CANCEL && !mVerifying) {
            // nothing to cancel
            finish();
            mListener.onCancelGestureLock(true);
        }
    }

    @Override
    public void onPatternDetected(String pattern) {
        if (mVerifying) {
            verify(pattern);
        } else {
            set(pattern);
        }
    }

    private void verify(String pattern) {
        if (mManager.matches(pattern)) {
            if (mMode == GestureLockManager.MODE_MODIFY) {
                mVerifying = false;
                mTip.setText(R.string.tk_gesture_set);
                return;
            }
            finish();
            if (mMode == GestureLockManager.MODE_CANCEL) {
                mManager.savePattern(null);
                mListener.onCancelGestureLock(true);
            } else {
                mListener.onVerifySucceed();
            }
            return;
        }
        if (--mTriesLeft > 0) {
            mTip.setText(getString(R.string.tk_gesture_wrong, mTriesLeft));
            return;
        }
        finish();
        mListener.onVerifyFailed();
        if (mMode == GestureLockManager.MODE_MODIFY) {
            mListener.onModifyGestureLock(false);
        } else if (mMode == GestureLockManager.MODE_CANCEL) {
            mListener.onCancelGestureLock(false);
        }
    }

    private void set(String pattern) {
        if (pattern.length() < MIN_POINTS) {
            mTip.setText(R.string.tk_gesture_too_short);
        } else if (mFirstPattern == null) {
            mFirstPattern = pattern;
            mTip.setText(R.string.tk_gesture_repeat);
        } else if (!mFirstPattern.equals(pattern)) {
            mFirstPattern = null;
            mTip.setText(R.string.tk_gesture_mismatch);
            mListener.setPatternLockFailed();
        } else {
            mManager.savePattern(pattern);
            finish();
            if (mMode == GestureLockManager.MODE_MODIFY) {
                mListener.onModifyGestureLock(true);
            } else {
                mListener.setPatternLockSucceed();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (mCanBack) {
            super.onBackPressed();
        }
    }
}
