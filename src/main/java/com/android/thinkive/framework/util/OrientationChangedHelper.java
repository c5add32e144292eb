/*
 * Keeps one process-wide helper that listens to device orientation and tells registered listeners
 * when the angle moves into a new quadrant. The constructor creates and enables the shared static
 * orientation listener only when the privacy agreement is signed. Until that listener exists,
 * getInstance rebuilds the helper on each call and copies the old listener list over, so
 * registrations survive. Each sensor callback sorts the angle into one of four codes and, only
 * when the code changes, calls every registered listener with the current auto-rotate setting.
 */
package com.android.thinkive.framework.util;

import android.content.Context;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.android.thinkive.framework.JalvirexInitializer;

import java.util.ArrayList;

/**
 * 功　　能：监听屏幕方向变化的Helper
 */
public class OrientationChangedHelper {

    private static OrientationChangedHelper mSensorHelper = null;
    // 转屏监听
    private ArrayList<OrientationChangedListener> rotationVectorListeners = new ArrayList<>();
    /**
     * Static and created once; because it is an inner class, it reads rotationVectorListeners of
     * the helper that built it each time a callback fires.
     */
    private static OrientationChangedHelper.MyOrientoinListener mOrientoinListener = null;

    private OrientationChangedHelper() {
        if(JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            if (mOrientoinListener == null) {
                mOrientoinListener = new MyOrientoinListener(JalvirexInitializer.getInstance().getContext());
            }
            mOrientoinListener.enable();
        }
    }


    /**
     * 获取单例
     *
     * @return 单例
     */
    public static OrientationChangedHelper getInstance() {
        // A null listener means the agreement was unsigned at the last construction, so each call
        // retries until the listener can be built.
        if (mSensorHelper == null || mOrientoinListener == null) {
            synchronized (OrientationChangedHelper.class) {
                if (mSensorHelper == null || mOrientoinListener == null) {
                    OrientationChangedHelper previous = mSensorHelper;
                    mSensorHelper = new OrientationChangedHelper();
                    if (previous != null) {
                        // Copying after construction is enough, because the listener reads this
                        // field when a callback fires, not when it is created.
                        mSensorHelper.rotationVectorListeners = previous.rotationVectorListeners;
                    }
                }
            }
        }
        return mSensorHelper;
    }

    public interface OrientationChangedListener {
        /**
         * enabledSystemRoate is true when the auto-rotate setting is 1; currentOrientation is one
         * of 1, 0, 8 or 9, as produced by MyOrientoinListener.
         */
        public void onOrientationChanged(boolean enabledSystemRoate, int currentOrientation);
    }

    /**
     * 获取是否开启自动旋转
     *
     * @return 1为开启，0为关闭
     */
    public int getRotationStatus() {
        // A missing setting is logged and returns 0, which callers see as auto-rotate off.
        int status = 0;
        try {
            status = Settings.System.getInt(JalvirexInitializer.getInstance().getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * 注册转屏监听
     *
     * @param listener listener
     */
    public void registerRotationListener(OrientationChangedListener listener) {
        // There is no duplicate check, so a listener added twice is called twice for each change.
        rotationVectorListeners.add(listener);
    }

    /**
     * 取消注册转屏监听
     *
     * @param listener listener
     */
    public void unRegisterRotationListener(OrientationChangedListener listener) {
        // Removes only the first occurrence of the listener.
        rotationVectorListeners.remove(listener);
    }


    private class MyOrientoinListener extends OrientationEventListener {
        private int currentOrientation = 1;//默认竖屏

        private MyOrientoinListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // The setting is read on every sensor callback, before it is known whether any
            // listener will be called.
            int rotationStatus = getRotationStatus();
            // Angles 0–44 and 316–359 give 1, 226–314 give 0, 46–134 give 8, and 136–224 give 9;
            // exactly 45, 135, 225 and 315, and ORIENTATION_UNKNOWN (-1), match no branch and keep
            // the previous code. For example, 90 gives 8.
            if (orientation >= 0 && orientation < 45 || orientation > 315) {
                if (currentOrientation != 1) {
                    for (int i = 0; i < rotationVectorListeners.size(); i++) {
                        rotationVectorListeners.get(i).onOrientationChanged(rotationStatus == 1 ? true : false,
                                1);
                    }
                    // Updated after the listeners are notified, so later readings in the same
                    // range send nothing.
                    currentOrientation = 1;
                }
            } else if (orientation > 225 && orientation < 315) {
                if (currentOrientation != 0) {
                    for (int i = 0; i < rotationVectorListeners.size(); i++) {
                        rotationVectorListeners.get(i).onOrientationChanged(rotationStatus == 1 ? true : false,
                                0);
                    }
                    currentOrientation = 0;
                }
            } else if (orientation > 45 && orientation < 135) {
                if (currentOrientation != 8) {
                    for (int i = 0; i < rotationVectorListeners.size(); i++) {
                        rotationVectorListeners.get(i).onOrientationChanged(rotationStatus == 1 ? true : false,
                                8);
                    }
                    currentOrientation = 8;
                }
            } else if (orientation > 135 && orientation < 225) {
                if (currentOrientation != 9) {
                    for (int i = 0; i < rotationVectorListeners.size(); i++) {
                        rotationVectorListeners.get(i).onOrientationChanged(rotationStatus == 1 ? true : false,
                                9);
                    }
                    currentOrientation = 9;
                }
            }
        }
    }
}
