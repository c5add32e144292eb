/*
 * Wraps the platform FingerprintManager as one shared instance that starts fingerprint
 * authentication, tracks its state and forwards every system callback to a single
 * IFingerprintResultListener. Starting authentication resets the failure count, prepares a
 * CancellationSignal and callback, and calls authenticate with the crypto object from
 * CryptoObjectCreator; if that raises SecurityException, it retries once without a crypto object.
 * Each failed match increments a counter and, up to five times, cancels and restarts
 * authentication after 300 ms on the main looper. onDestroy cancels work, drops pending retries
 * and clears every reference, after which the instance cannot authenticate again.
 */
package com.jalvirex.framework.support.fingerprint.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.util.Log;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Android M 版本或更高版本才支持的指纹功能
 * @explain 指纹功能管理类
 */
@TargetApi(Build.VERSION_CODES.M)
public class TkFingerprintManager {

    /**
     * Lazily created by getInstance; the constructor is also public, so other instances can exist
     * alongside this one.
     */
    private static TkFingerprintManager tkFingerprintManager;

    /**
     * Values of mState: NONE when idle or after any system callback, CANCEL after
     * cancelAuthenticate, AUTHENTICATING while a request is running.
     */
    private static final int NONE = 0, CANCEL = 1, AUTHENTICATING = 2;

    private int mState = NONE;
    /**
     * Counts consecutive failed matches; reset to zero by the public startAuthenticate, by a
     * success and by onDestroy, but not by the automatic retry path.
     */
    private int mFailedTimes = 0;
    private boolean isSupport = false;
    private CancellationSignal mCancellationSignal;
    private CryptoObjectCreator mCryptoObjectCreator;
    private FingerprintManager.AuthenticationCallback mAuthCallback;

    private FingerprintManager mFingerprintManager;
    private IFingerprintResultListener mFpResultListener;

    /**
     * Bound to the main looper so retries are posted to the UI thread; set to null by onDestroy,
     * which makes onFailedRetry stop scheduling.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Runnable mFailedRetryRunnable = new Runnable() {
        @Override
        public void run() {
            // Goes through the private overload, so mFailedTimes keeps its count across retries.
            startAuthenticate(mCryptoObjectCreator.getCryptoObject());
        }
    };

    public static TkFingerprintManager getInstance() {
        if (tkFingerprintManager == null) {
            synchronized (TkFingerprintManager.class) {
                if (tkFingerprintManager == null) {
                    tkFingerprintManager = new TkFingerprintManager();
                }
            }
        }
        return tkFingerprintManager;
    }

    /**
     * Support is decided once here: false when the system service is missing or hardware detection
     * throws or returns false.
     */
    public TkFingerprintManager() {
        mFingerprintManager = getFingerprintManager();
        isSupport = mFingerprintManager != null && isHardwareDetected();
        Log.d("fingerprint isSupport: " + isSupport);
        initCryptoObject();
    }

    private void initCryptoObject() {
        try {
            // A construction failure is only logged, leaving mCryptoObjectCreator null.
            mCryptoObjectCreator = new CryptoObjectCreator(new CryptoObjectCreator.ICryptoObjectCreateListener() {
                @Override
                public void onDataPrepared(FingerprintManager.CryptoObject cryptoObject) {

                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置指纹结果回调
     */
    public void setFingerprintResultListener(IFingerprintResultListener mFpResultListener) {
        this.mFpResultListener = mFpResultListener;
    }

    /**
     * @explain 开始指纹验证
     */
    public void startAuthenticate() {
        // Starts a fresh retry budget, so a user-initiated attempt always gets up to five
        // automatic retries.
        mFailedTimes = 0;
        startAuthenticate(mCryptoObjectCreator.getCryptoObject());
    }

    /**
     * @explain 判断指纹验证是否正在进行
     */
    public boolean isAuthenticating() {
        return mState == AUTHENTICATING;
    }

    /**
     * 开始指纹验证
     */
    private void startAuthenticate(FingerprintManager.CryptoObject object) {
        // Must run first, because a previous cancel sets mCancellationSignal to null and a
        // cancelled signal cannot be reused.
        prepareData();
        mState = AUTHENTICATING;
        try {
            // A successful call only means the request was accepted; match results arrive later
            // through mAuthCallback.
            mFingerprintManager.authenticate(object, mCancellationSignal, 0, mAuthCallback, null);
            notifyStartAuthenticateResult(true, "");
        } catch (SecurityException e) {
            //This will retry authentication again without the crypto object.
            try {
                // Second try without a crypto object, reusing the same signal and callback.
                mFingerprintManager.authenticate(null, mCancellationSignal, 0, mAuthCallback, null);
                notifyStartAuthenticateResult(true, "");
            } catch (SecurityException e1) {
                e1.printStackTrace();
                notifyStartAuthenticateResult(false, "");
            } catch (Throwable e1) {
                notifyStartAuthenticateResult(false, "");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            notifyStartAuthenticateResult(false, "");
        }
    }

    /**
     * 授权开始过程的回调：是否成功的方式
     */
    private void notifyStartAuthenticateResult(boolean success, String message) {
        // The message is logged only on failure and every caller in this class passes an empty
        // string.
        if (success) {
            Log.d("start authenticate...");
            if (mFpResultListener != null) {
                mFpResultListener.onStartAuthenticateResult(true);
            }
        } else {
            Log.d("startListening, Exception" + message);
            if (mFpResultListener != null) {
                mFpResultListener.onStartAuthenticateResult(false);
            }
        }
    }

    /**
     * 授权成功的回调
     */
    private void notifyAuthenticationSucceeded() {
        Log.d("onAuthenticationSucceeded");
        // Clearing the counter here means a later run of failures gets a full retry budget again.
        mFailedTimes = 0;
        if (mFpResultListener != null) {
            mFpResultListener.onAuthenticateSuccess();
        }
    }

    /**
     * 授权错误的回调
     */
    private void notifyAuthenticationError(int errMsgId, CharSequence errString) {
        Log.d("onAuthenticationError, errId:" + errMsgId + ", err:" + errString + ", retry after 30 seconds");
        if (mFpResultListener != null) {
            mFpResultListener.onAuthenticateError(errMsgId, errString);
        }
    }

    /**
     * 授权帮助信息的回调
     */
    private void notifyAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        Log.d("onAuthenticationError, helpMsgId:" + helpMsgId + ", helpString:" + helpString);
        if (mFpResultListener != null) {
            mFpResultListener.onAuthenticationHelp(helpMsgId, helpString);
        }
    }

    /**
     * 授权失败的回调
     */
    private void notifyAuthenticationFailed() {
        if (mFpResultListener != null) {
            mFpResultListener.onAuthenticateFailed(mFailedTimes);
        }
    }

    /**
     * 取消授权的回调
     */
    public void notifyAuthenticationCancelled() {
        // Cancels before notifying, so the listener hears of the cancellation even when no request
        // was running.
        cancelAuthenticate();
        if (mFpResultListener != null) {
            mFpResultListener.onAuthenticateCancelled();
        }
    }

    /**
     * 准备授权数据
     */
    private void prepareData() {
        if (mCancellationSignal == null) {
            mCancellationSignal = new CancellationSignal();
        }

        if (mAuthCallback == null) {
            // Created once and reused for every request; each callback first returns mState to
            // NONE, including the help callback, so isAuthenticating reports false while the
            // sensor may still be listening.
            mAuthCallback = new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    mState = NONE;
                    notifyAuthenticationError(errMsgId, errString);
                    Log.d("AuthCallback:onAuthenticationError:errMsgId:" + errMsgId + ",errString:" + errString);
                }

                @Override
                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                    mState = NONE;
                    notifyAuthenticationHelp(helpMsgId, helpString);
                    Log.d("AuthCallback:onAuthenticationHelp:helpMsgId:" + helpMsgId + ",helpString:" + helpString);
                }

                @Override
                public void onAuthenticationFailed() {
                    mState = NONE;
                    // Runs before the listener is told, so the listener gets the incremented
                    // count: the first failure reports 1, the sixth reports 6 and schedules no
                    // retry.
                    onFailedRetry();
                    notifyAuthenticationFailed();
                    Log.d("AuthCallback:onAuthenticationFailed!");
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult authResult) {
                    mState = NONE;
                    notifyAuthenticationSucceeded();
                    Log.d("AuthCallback:onAuthenticationSucceeded!");
                }
            };
        }
    }

    /**
     * 取消授权
     */
    public void cancelAuthenticate() {
        // The CANCEL check makes repeated calls harmless; after a system callback the state is
        // NONE, so a retry still cancels the old signal.
        if (mCancellationSignal != null && mState != CANCEL) {
            Log.d("cancelAuthenticate...");
            mState = CANCEL;
            mCancellationSignal.cancel();
            // Nulling the signal lets prepareData create a fresh one for the next request.
            mCancellationSignal = null;
        }
    }

    /**
     * 失败重试
     */
    private void onFailedRetry() {
        mFailedTimes++;
        Log.d("on failed retry time " + mFailedTimes);
        // Counts 1 to 5 schedule a retry; count 6 and above return early, so the listener still
        // gets the failure but authentication stays stopped.
        if (mFailedTimes > 5) {
            Log.d("on failed retry time more than 5 times");
            return;
        }
        if (mHandler == null) {
            return;
        }
        cancelAuthenticate();
        // Removing any pending retry first keeps at most one restart queued when failures come
        // quickly.
        mHandler.removeCallbacks(mFailedRetryRunnable);
        mHandler.postDelayed(mFailedRetryRunnable, 300);
    }

    /**
     * 判断手机是否支持指纹功能：软件及硬件都支持
     */
    public boolean isSupport() {
        return isSupport;
    }

    /**
     * 硬件设备是否可以进行指纹功能开发
     */
    public boolean isHardwareDetected() {
        // A null manager throws NullPointerException, which is caught and reported as no hardware.
        try {
            return mFingerprintManager.isHardwareDetected();
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 查看用户是否录过指纹
     */
    public boolean isHasEnrolledFingerprints() {
        try {
            return mFingerprintManager.hasEnrolledFingerprints();
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 获取指纹管理类
     */
    private FingerprintManager getFingerprintManager() {
        // Returns the cached manager; otherwise asks the application context from
        // JalvirexInitializer for the fingerprint system service, yielding null on any failure.
        if (mFingerprintManager != null) {
            return mFingerprintManager;
        }

        FingerprintManager manager = null;
        try {
            manager = (FingerprintManager) JalvirexInitializer.getInstance().getContext().getSystemService(Context.FINGERPRINT_SERVICE);
        } catch (Throwable e) {
            Log.d("have not class FingerprintManager");
        }

        return manager;
    }

    /**
     * 注意：非公开方法
     *
     * @return 当前指纹组件下注册的指纹IDs(以|分隔)
     * @可使用此方法比较同一设备已保存的加密指纹ID是否发生更改
     */
    public String getSysFingerprintIds() {
        if (mFingerprintManager == null) {
            mFingerprintManager = getFingerprintManager();
        }
        try {
            // Calls the non-public getEnrolledFingerprints by reflection, so any platform without
            // it ends in the catch and returns an empty string.
            Object objs = FingerprintManager.class.getDeclaredMethod("getEnrolledFingerprints").invoke(mFingerprintManager);
            if (objs != null) {
                Class<?> fingerprint = Class.forName("android.hardware.fingerprint.Fingerprint");
                // From Android 10 the id is the base class Identifier's getBiometricId().
                Method getFingerId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        ? fingerprint.getMethod("getBiometricId") : fingerprint.getDeclaredMethod("getFingerId");
                // From Android 10 the id getter is looked up as the public getBiometricId, before
                // that as the declared getFingerId.
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < ((List) objs).size(); i++) {
                    Object item = ((List) objs).get(i);
                    if (item != null) {
                        // Each non-null entry adds its id followed by "|", so ids 3 and 7 give
                        // "3|7|"; an empty list gives "".
                        builder.append(((int) getFingerId.invoke(item)));
                        builder.append("|");
                    }
                }
                return builder.toString();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Also returned when the enrolled list is null, so callers cannot tell failure from no
        // fingerprints.
        return "";
    }

    public void onDestroy() {
        // Cancels before the references are cleared, because cancelAuthenticate needs
        // mCancellationSignal.
        cancelAuthenticate();
        mFailedTimes = 0;
        if (mHandler != null) {
            mHandler.removeCallbacks(mFailedRetryRunnable);
        }
        // With the handler, manager and callback gone, later calls to start authentication fail
        // instead of running.
        mHandler = null;
        mAuthCallback = null;
        mFpResultListener = null;
        mCancellationSignal = null;
        mFingerprintManager = null;
        if (mCryptoObjectCreator != null) {
            mCryptoObjectCreator.onDestroy();
            mCryptoObjectCreator = null;
        }
    }

    /**
     * 指纹结果回调
     */
    public interface IFingerprintResultListener {
        /**
         * 返回授权结果集
         *
         * @param isStartAuthenticate true表示授权方法调用成功；false表示授权方法调用失败
         */
        void onStartAuthenticateResult(boolean isStartAuthenticate);

        /**
         * 授权成功的回调
         */
        void onAuthenticateSuccess();

        /**
         * 授权帮助信息的回调
         *
         * @param helpMsgId  提示信息代码
         * @param helpString 提示信息描述
         */
        void onAuthenticationHelp(int helpMsgId, CharSequence helpString);

        /**
         * @param errMsgId  错误代码
         * @param errString 错误描述
         */
        void onAuthenticateError(int errMsgId, CharSequence errString);

        /**
         * @explain 授权失败的回调
         */
        void onAuthenticateFailed(int failedTimes);

        /**
         * @explain 取消授权的回调
         */
        void onAuthenticateCancelled();
    }
}
