package com.android.thinkive.gesturelock;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.thinkive.framework.util.EncryptUtil;
import com.android.thinkive.framework.util.PreferencesUtil;

/**
 * The gesture password of the current account: a pattern on a 3x3 grid, kept per account (as a
 * digest) in the app's preferences. Each start opens {@link GestureLockActivity}, which reports
 * to the listener set last.
 */
public class GestureLockManager {

    static final int MODE_SET = 0;
    static final int MODE_VERIFY = 1;
    static final int MODE_MODIFY = 2;
    static final int MODE_CANCEL = 3;

    private static final String KEY_PATTERN = "tk_gesture_pattern_";

    private static GestureLockManager sInstance;

    private final Context mContext;
    private GestureListener mListener;
    private String mAccountName = "";
    private int mMaxVerifyCount = 5;

    private GestureLockManager(Context context) {
        mContext = context;
    }

    public static synchronized GestureLockManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GestureLockManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public void setGestureListener(GestureListener listener) {
        mListener = listener;
    }

    GestureListener getGestureListener() {
        return mListener;
    }

    public void setAccountName(String accountName) {
        mAccountName = accountName == null ? "" : accountName;
    }

    String getAccountName() {
        return mAccountName;
    }

    /** The screen shows the account's name; it loads no user image. */
    public void setUserImage(String userImage) {
    }

    /** The number of wrong patterns a verification takes before it fails. */
    public void setMaxVerifyCount(int maxVerifyCount) {
        mMaxVerifyCount = maxVerifyCount;
    }

    int getMaxVerifyCount() {
        return mMaxVerifyCount;
    }

    /** @return "1" when the account has a gesture password, else "0" */
    public String getPatternLockState() {
        return TextUtils.isEmpty(PreferencesUtil.getString(mContext, KEY_PATTERN + mAccountName)) ? "0" : "1";
    }

    boolean matches(String pattern) {
        return digest(pattern).equals(PreferencesUtil.getString(mContext, KEY_PATTERN + mAccountName));
    }

    /** Stores the pattern, or with null removes the account's gesture password. */
    void savePattern(String pattern) {
        PreferencesUtil.putString(mContext, KEY_PATTERN + mAccountName, pattern == null ? "" : digest(pattern));
    }

    private String digest(String pattern) {
        return EncryptUtil.encryptToMD5(mAccountName + ":" + pattern);
    }

    public void startEditPattenLock() {
        start(MODE_SET, "1");
    }

    /** The handler passes false and true for the two flags; this screen takes no option from them. */
    public void startVerifyPatternLock(boolean first, String isCanBack, String lineStyle, boolean last) {
        start(MODE_VERIFY, isCanBack);
    }

    public void setGestureLock(GestureListener listener, String isCanBack, String position, String lineStyle) {
        mListener = listener;
        start(MODE_SET, isCanBack);
    }

    public void modifyGestureLock(GestureListener listener, String isCanBack, String position, String lineStyle) {
        mListener = listener;
        start(MODE_MODIFY, isCanBack);
    }

    public void cancelGestureLock(GestureListener listener, String isCanBack, String position, String lineStyle) {
        mListener = listener;
        start(MODE_CANCEL, isCanBack);
    }

    private void start(int mode, String isCanBack) {
        mContext.startActivity(new Intent(mContext, GestureLockActivity.class)
                .putExtra("mode", mode)
                .putExtra("isCanBack", isCanBack)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public interface GestureListener {

        void setPatternLockSucceed();

        void setPatternLockFailed();

        void onVerifySucceed();

        void onVerifyFailed();

        void onModifyGestureLock(boolean isSuccess);

        void onCancelGestureLock(boolean isSuccess);

        void onClickUseOtherAccount();

        void onClickForgetPassword();
    }
}
