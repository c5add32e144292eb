/*
 * Acts as the single entry point and shared state holder for bank card recognition, reached
 * through getInstance. Callers first choose a mode: setView with a non-null View selects the
 * custom-view mode, otherwise the built-in scan screen is used, and most setters only take effect
 * in one of the two modes. A recognize overload then checks the camera and starts
 * CardRecoActivity. That activity hands back its Handler through setActivity, and the public
 * control methods post numbered messages to it. Results flow back through setCardInfo, setStatus
 * and callBackData (default screen) or callBackDataCustom (custom view); photo recognition and
 * bank lookups call the native EXBankCardReco functions directly.
 */
package dalravex.bankcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Manager class
 * Do not change the method name
 */
public class BankManager {
    public static final int ORIENTATION_LANDSCAPE_LEFT = 3;
    public static final int ORIENTATION_LANDSCAPE_RIGHT = 4;
    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_PORTRAIT_UPSIDE_DOWN = 2;
    private static final String TAG = "BankManager";
    private Context appContext;

    public Context getAppContext() {
        return appContext;
    }

    /**
     * Recognition result shared with the scan activity: created lazily by either recognize
     * overload, replaced through setCardInfo, and set back to null by callBackData once it has
     * been delivered.
     */
    private EXBankCardInfo manageCardInfo;

    private DataCallBack mDataCallBack;
    private ViewEvent mViewEvent;
    private long time;
    /**
     * Handler taken from the scan activity in setActivity; while it is null every control method
     * (openPhoto, stopRecognize, setFlash and so on) does nothing.
     */
    private Handler recoHandler;
    /**
     * 自定义扫描页面用到的View
     */
    private View mView = null;
    /**
     * 相机是否可用
     */
    private boolean bCamera = false;
    /**
     * 是否具有设置按钮图片
     */
    private boolean hasBackIcon = false;
    /**
     * 设置返回按钮图片
     */
    private Bitmap backIcon = null;
    /**
     * 是否具有设置照片图片
     */
    private boolean hasPhotoIcon = false;
    /**
     * 设置照片按钮图片
     */
    private Bitmap photoIcon = null;
    /**
     * 是否具有设置闪光灯图片
     */
    private boolean hasFlashIcon = false;
    /**
     * 闪光灯未开启图标
     */
    private Bitmap flashIcon = null;
    /**
     * 闪光灯开启图标
     */
    private Bitmap flashOnIcon = null;

    /**
     * 是否暂停识别
     */
    private boolean Pause = false;
    /**
     * 是否暂停视频流
     */
    private boolean stopStream = false;
    /**
     * 视频流状态栏模式
     */
    private boolean statusLightMode = false;
    /**
     * 是否显示状态栏
     */
    private boolean showStatusBar = false;

    /**
     * 是否使用日志
     */
    private boolean useLog = false;

    /**
     * 图片识别模式是否使用原图
     */
    private boolean photoRecUseOriginalImg = false;

    boolean isShowStatusBar() {
        return showStatusBar;
    }

    boolean isStatusLightMode() {
        return statusLightMode;
    }

    boolean isUseLog() {
        return useLog;
    }

    public void setUseLog(boolean useLog) {
        this.useLog = useLog;
    }

    boolean isStopStream() {
        return stopStream;
    }

    boolean isPause() {
        return Pause;
    }

    boolean isHasFlashIcon() {
        return hasFlashIcon;
    }

    Bitmap getFlashIcon() {
        return flashIcon;
    }

    Bitmap getFlashOnIcon() {
        return flashOnIcon;
    }

    boolean isHasPhotoIcon() {
        return hasPhotoIcon;
    }

    Bitmap getPhotoIcon() {
        return photoIcon;
    }

    boolean isHasBackIcon() {
        return hasBackIcon;
    }

    Bitmap getBackIcon() {
        return backIcon;
    }

    boolean isbCamera() {
        return bCamera;
    }

    boolean isPhotoRecUseOriginalImg() {
        return photoRecUseOriginalImg;
    }

    /**
     * The holder class is only initialised on the first call, and JVM class initialisation runs
     * once, so every caller gets the same instance.
     */
    public static BankManager getInstance() {
        return LazyHolder.INSTANE;
    }

    /**
     * 控制屏幕锁定模式
     */
    public enum supportOrientations {
        onlyPortrait,
        onlyLandscapeLeft,
        allSupport
    }

    /**
     * Timeout events reach only a custom-view listener; in default-screen mode this method does
     * nothing.
     */
    void onTimeOut(Bitmap b) {
        if (useView && mViewEvent != null) {
            mViewEvent.onTimeOut(b);
        }
    }

    /**
     * Only read through getTimeOut, and only matters once setTimeOut has also switched on
     * useTimeOut.
     */
    private long timeOut = 10000;

    long getTimeOut() {
        return timeOut;
    }

    boolean isUseTimeOut() {
        return useTimeOut;
    }

    private boolean useTimeOut = false;

    boolean isAutoFlash() {
        return autoFlash;
    }

    private boolean autoFlash = true;

    boolean isBitmapZip() {
        return isBitmapZip;
    }

    private boolean isBitmapZip = true;
    /**
     * 设置对焦方式：true：标准模式   false：快速模式
     */
    private boolean strictModeFocus = true;

    public boolean IsStrictModeFocus() {
        return strictModeFocus;
    }

    public void setStrictModeFocus(boolean strictModeFocus) {
        this.strictModeFocus = strictModeFocus;
    }

    /**
     * Mode switch, changed only by setView; it decides which recognize overload runs and which
     * setters take effect.
     */
    private boolean useView = false;
    /**
     * 是否显示相册入口
     */
    private boolean showPhoto = true;

    boolean isShowPhoto() {
        return showPhoto;
    }

    private boolean showLogo = true;
    private boolean bFilt = false;

    private supportOrientations supportOrientation = supportOrientations.allSupport;

    /**
     * Result code that callBackData reads: -2 and -1 report failures, 0 success, 1 cancellation,
     * and -1 is also the idle value it returns to.
     */
    private int status = -1;
    /**
     * A weak reference lets the scan activity be garbage collected even though this singleton
     * lives for the whole process.
     */
    private WeakReference<CardRecoActivity> weakReference;

    private BankManager() {
    }

    /**
     * Probes the camera by opening it and writing back its own parameters, then releases it, so
     * the scan activity can open it again afterwards.
     */
    private boolean hardwareSupportCheck() {
        Camera c = null;
        boolean cameraSupported = true;
        try {
            // Camera.open returns null when the device has no back-facing camera; getParameters
            // then throws, which the catch turns into false.
            c = Camera.open(); // attempt to get a Camera instance
            Camera.Parameters params = c.getParameters();
            c.setParameters(params);
        } catch (Exception e) {
            cameraSupported = false;
        }

        // A camera that opened but failed on parameters is returned as unsupported; it is
        // released either way.
        if (c == null)
            return false;

        c.release();
        return cameraSupported;
    }

    /**
     * Holds the singleton so that it is created lazily, on the first getInstance call.
     */
    private static class LazyHolder {
        private static BankManager INSTANE = new BankManager();
    }

    /**
     * 包名
     */
    private String packageName = null;


    public String getPackageName() {
        return packageName;
    }

    /**
     * OR-ing with 0xFF000000 forces full opacity, so a colour given without alpha such as 0x1A6CC7
     * becomes 0xFF1A6CC7; the other colour getters do the same.
     */
    int getLaserColor() {
        return laserColor | 0xFF000000;
    }

    String getScanTipText() {
        return scanTipText;
    }

    int getScanTipColor() {
        return scanTipColor | 0xFF000000;
    }

    /**
     * 界面颜色
     */
    private int scanFrameColor = 0xFF1A6CC7;
    private int scanTipColor = 0xFF1A6CC7;
    private String scanTipText = "请将扫描线对准银行卡号";
    private int laserColor = 0xFF1A6CC7;

    int getScanFrameColor() {
        return scanFrameColor | 0xFF000000;
    }

    void setStatus(int status) {
        this.status = status;
    }

    void setCardInfo(EXBankCardInfo info) {
        this.manageCardInfo = info;
    }

    /**
     * Setting Pause first keeps recognition paused once a card has been delivered; the custom view
     * must call continueRecognize to resume. A failed detection passes null instead of the stored
     * info.
     */
    void callBackDataCustom(boolean bDetected) {
        this.Pause = true;
        if (this.mViewEvent != null) {
            if (bDetected) {
                this.mViewEvent.onBankCardDetected(manageCardInfo);
            } else {
                this.mViewEvent.onBankCardDetected(null);
            }
        }
    }

    /**
     * Sends the stored status to the default-screen callback: -2 passes the card bitmap (null if
     * none), -1 the full image, 0 the whole info, 1 a cancel. Any other status sends nothing.
     */
    void callBackData() {
        switch (status) {
            case -2:
                if (manageCardInfo.bitmap != null) {
                    if (mDataCallBack != null)
                        mDataCallBack.onRecFailed(-2, manageCardInfo.bitmap);
                } else if (mDataCallBack != null) {
                    mDataCallBack.onRecFailed(-2, null);
                }
                break;
            case -1:
                if (mDataCallBack != null)
                    mDataCallBack.onRecFailed(-1, manageCardInfo.fullImage);
                break;
            case 0:
                if (mDataCallBack != null)
                    mDataCallBack.onRecSuccess(0, manageCardInfo);
                break;
            case 1:
                if (mDataCallBack != null)
                    mDataCallBack.onRecCanceled(1);
                break;
        }
        // Clearing the info and the callback and resetting the status means each DataCallBack gets
        // at most one result, and the next recognize call must pass a callback again.
        manageCardInfo = null;
        mDataCallBack = null;
        setStatus(-1);
    }

    /**
     * When isBate reports true the logo is shown whatever showLogo(false) set.
     */
    boolean getLogo() {
        if (isBate()) {
            return true;
        } else {
            return showLogo;
        }
    }

    boolean getFilt() {
        return bFilt;
    }

    View getView() {
        return mView;
    }

    /**
     * 保存识别页面Activity，并取得其Handler
     *
     * @param activity 识别页面，可为空
     */
    void setActivity(CardRecoActivity activity) {
        // A null activity clears the handler, which disables the control methods until a new
        // activity registers.
        weakReference = new WeakReference<CardRecoActivity>(activity);
        if (activity != null) {
            recoHandler = activity.getmHandler();
        } else {
            recoHandler = null;
        }
    }

    /**
     * Never returns null: the listener's rect is used when it has one for this orientation,
     * otherwise an empty Rect(0, 0, 0, 0) is returned.
     */
    Rect getRectByOrientation(int orientation) {
        Rect rect = null;
        if (mViewEvent != null) {
            if (mViewEvent.getRectByOrientation(orientation) != null) {
                rect = mViewEvent.getRectByOrientation(orientation);
                DebugLog.e("getRectByOrientation RECT=" + mViewEvent.getRectByOrientation(orientation));
            } else {
                rect = new Rect(0, 0, 0, 0);
                DebugLog.e("getRectByOrientation orientation---" + orientation + "  此方向没有生成合适的rect");
            }
        } else {
            rect = new Rect(0, 0, 0, 0);
            DebugLog.e("getRectByOrientation mViewEvent为空");
        }
        return rect;
    }

    void invalideView(int type) {
        if (mViewEvent != null) {
            mViewEvent.invalideView(type);
        }
    }

    supportOrientations getSupportOrientation() {
        return supportOrientation;
    }

    boolean isUseView() {
        return useView;
    }

    /**
     * The listener is dropped after it is notified, so later view events are ignored until
     * recognize(ViewEvent, ...) registers a listener again.
     */
    void onBack() {
        if (mViewEvent != null) {
            mViewEvent.onBack();
            mViewEvent = null;
        }
    }

    void onLightChanged(float b) {
        if (useView) {
            if (mViewEvent != null) {
                mViewEvent.onLightChanged(b);
            }
        }
    }

    /**
     * 视频流状态栏设置为深色模式
     * 只有在使用自定义视图时才可以使用
     *
     * @param statusLightMode true:深色状态栏，false:浅色状态栏
     */
    public void setStatusLightMode(boolean statusLightMode) {
        // Only accepted after setView has switched on custom-view mode; before that the value is
        // silently ignored, so setView must come first.
        if (useView) {
            this.statusLightMode = statusLightMode;
        }
    }

    /**
     * 是否在识别页面显示状态栏
     * 只有在使用自定义视图时才可以使用
     *
     * @param showStatusBar 显示状态栏为true，不显示为false
     */
    public void setShowStatusBar(boolean showStatusBar) {
        if (useView) {
            this.showStatusBar = showStatusBar;
        }
    }

    /**
     * 使用自定义View时，
     * 使用此方法获取识别页面Activity
     *
     * @return Activity
     */
    public Activity getActivity() {
        // Returns null in default-screen mode or once the activity has been collected or cleared.
        if (useView && weakReference != null && weakReference.get() != null) {
            return weakReference.get();
        }
        return null;
    }

    /**
     * 在实现自定义视图识别界面中
     * 通过调用此方法，打开手机相册
     */
    public void openPhoto() {
        // Posts message 1006 to the activity's handler; the work itself runs on that handler's
        // thread.
        if (useView) {
            if (recoHandler != null) {
                Message msg = recoHandler.obtainMessage(1006);
                recoHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 在实现自定义视图识别界面中
     * 主动调用该方法停止视频流识别
     */
    public void stopRecognize() {
        if (useView) {
            if (recoHandler != null) {
                // Clears the pause flag and posts message 1002.
                this.Pause = false;
                Message msg = recoHandler.obtainMessage(1002);
                recoHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 在需要识别卡片识别界面中
     * 通过调用此方法，重新开始图像流识别
     */
    public void continueRecognize() {
        if (useView) {
            if (recoHandler != null) {
                this.Pause = false;
                Message msg = recoHandler.obtainMessage(1004);
                recoHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 暂停识别
     *
     * @param needStream true:停止视频流
     */
    public void pauseRecognizeWithStopStream(boolean needStream) {
        // Sets Pause and records whether the video stream should stop too before posting 1005, so
        // the activity can read both through isPause and isStopStream when it handles the message.
        if (useView) {
            if (recoHandler != null) {
                //该参数表示是否停止视频流，按需求开启
                this.Pause = true;
                this.stopStream = needStream;
                Message msg = recoHandler.obtainMessage(1005);
                recoHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 闪光灯控制
     *
     * @param bOpen true:打开闪光灯，false:关闭闪光灯
     */
    public void setFlash(boolean bOpen) {
        if (useView) {
            if (recoHandler != null) {
                // The boolean goes in as the message obj, boxed as a Boolean.
                Message msg = recoHandler.obtainMessage(1003, bOpen);
                recoHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 自定义视图识别接口
     * 在使用此接口后，sdk默认处在自定义模式下
     *
     * @param v 用户的自定义识别视图View，传入空值关闭自定义模式
     */
    public void setView(View v) {
        // A null View switches back to the default screen; the mode stays as it is until the next
        // setView call.
        this.mView = v;
        if (v == null) {
            useView = false;
        } else {
            useView = true;
        }
    }

    /**
     * 图片识别是否使用原图
     *
     * @param photoRecUseOriginalImg 图片识别是否使用原图
     */
    public void setPhotoRecUseOriginalImg(boolean photoRecUseOriginalImg) {
        // This and the other default-screen setters below are ignored while a custom view is set,
        // so they must be called before setView or after setView(null).
        if (!this.useView) {
            this.photoRecUseOriginalImg = photoRecUseOriginalImg;
        }
    }

    /**
     * 默认界面中闪光灯按钮的icon图标设置接口
     *
     * @param res             资源
     * @param flashOnIconId   闪光灯开启图标ID
     * @param flashOffIconId  闪光灯未开启图标ID
     */
    public void setFlashIcon(Resources res, int flashOnIconId, int flashOffIconId) {
        // The flag is only set when both icons decode. A null decode leaves the flag as it was;
        // only an exception clears it.
        if (!this.useView) {
            try {
                flashOnIcon = BitmapFactory.decodeResource(res, flashOnIconId);
                flashIcon = BitmapFactory.decodeResource(res, flashOffIconId);
                if (flashIcon != null && flashOnIcon != null) {
                    hasFlashIcon = true;
                }
            } catch (Exception e) {
                hasFlashIcon = false;
            }
        }
    }

    /**
     * 默认界面中相册图标设置接口
     *
     * @param res     资源
     * @param photoId 图片图标ID
     */
    public void setPhotoIcon(Resources res, int photoId) {
        if (!this.useView) {
            try {
                photoIcon = BitmapFactory.decodeResource(res, photoId);
                if (photoIcon != null) {
                    hasPhotoIcon = true;
                }
            } catch (Exception e) {
                hasPhotoIcon = false;
            }
        }
    }

    /**
     * 设置默认扫描页面的返回键图标
     *
     * @param res    资源
     * @param backId 返回图标ID
     */
    public void setBackIcon(Resources res, int backId) {
        if (!this.useView) {
            try {
                backIcon = BitmapFactory.decodeResource(res, backId);
                if (backIcon != null) {
                    hasBackIcon = true;
                }
            } catch (Exception e) {
                hasBackIcon = false;
            }
        }
    }

    /**
     * 是否在扫描界面显示"相册识别"入口按钮
     *
     * @param show true：显示相册入口；false：不显示相册入口。默认情况下为true。
     */
    public void setShowPhoto(boolean show) {
        if (!this.useView) {
            this.showPhoto = show;
        }
    }

    /**
     * 是否显示LOGO
     *
     * @param bshow true：显示;false：不显示
     */
    public void showLogo(boolean bshow) {
        if (!this.useView) {
            this.showLogo = bshow;
        }
    }

    /**
     * 是否开启过滤
     *
     * @param bFilt true：过滤;false：不过滤
     */
    public void bankFilt(boolean bFilt) {
        if (!this.useView) {
            this.bFilt = bFilt;
        }
    }

    /**
     * 设置默认界面扫描框边框色
     *
     * @param color 颜色,FF1A6CC7是默认颜色
     */
    public void setScanFrameColor(int color) {
        if (!this.useView) {
            this.scanFrameColor = color;
        }
    }

    /**
     * 设置默认界面扫描框中激光条颜色
     *
     * @param color 颜色,FF1A6CC7是默认颜色
     */
    public void setLaserColor(int color) {
        if (!this.useView) {
            this.laserColor = color;
        }
    }

    /**
     * 设置默认扫描页面提示文字
     *
     * @param text 提示文字
     */
    public void setScanTipText(String text) {
        if (!this.useView) {
            this.scanTipText = text;
        }
    }

    /**
     * 设置默认界面扫描框中提示文字的文字色
     *
     * @param color 颜色,FF1A6CC7是默认颜色
     */
    public void setScanTipColor(int color) {
        if (!this.useView) {
            this.scanTipColor = color;
        }
    }

    /**
     * 是否启用自动闪光灯
     *
     * @param bUse true：启用；false：不启用
     */
    public void setAutoFlash(boolean bUse) {
        // Unlike the setters above, the auto-flash, compression and timeout settings apply in both
        // modes.
        this.autoFlash = bUse;
    }

    /**
     * 是否允许对返回的图像进行压缩
     *
     * @param isBitmapZip true：进行压缩；false：不进行压缩
     */
    public void setBitmapZip(boolean isBitmapZip) {
        this.isBitmapZip = isBitmapZip;
    }

    /**
     * 设置识别页面超时时间，并启用超时
     *
     * @param timeOut 超时时间
     */
    public void setTimeOut(long timeOut) {
        // Once enabled, the timeout stays on for later scans as well; no setter here turns
        // useTimeOut off again.
        this.useTimeOut = true;
        this.timeOut = timeOut;
    }

    /**
     * 相册识别
     *
     * @param bitmap    需要识别的图片
     * @param photoRec  回调数据
     * @param mActivity 上下文
     */
    public void recPhoto(Bitmap bitmap, final PhotoCallBack photoRec, Context mActivity) {
        // Runs on the calling thread and calls back before returning; a null strNumbers in the
        // result counts as a failure, and a null callback means no recognition is attempted.
        if (photoRec != null) {
            BankPhoto bankPhoto = new BankPhoto(mActivity);
            final EXBankCardInfo info = bankPhoto.photoRec(bitmap);
            if (null == info.strNumbers) {
                photoRec.onPhotoRecFailed(bitmap);
            } else {
                photoRec.onPhotoRecSuccess(info);
            }
        } else {
            DebugLog.e("无callBack");
        }
    }

    private PhotoCallBack photoCallBack = null;

    /**
     * 异步相册识别，结果在主线程回调
     *
     * @param bitmap    需要识别的图片
     * @param photoRec  回调数据
     * @param mActivity 上下文，需为Activity
     */
    public void recPhotoAsync(final Bitmap bitmap, final PhotoCallBack photoRec,
                              final Context mActivity) {
        if (photoRec != null) {
            // The callback is also kept in a field, but the thread below calls the final parameter
            // directly.
            photoCallBack = photoRec;
            new Thread() {
                public void run() {
                    BankPhoto bankPhoto = new BankPhoto(mActivity);
                    final EXBankCardInfo exBankCardInfo = bankPhoto.photoRec(bitmap);
                    // The context must really be an Activity: the cast would throw on the worker
                    // thread otherwise, and runOnUiThread is what moves the callback to the main
                    // thread.
                    Activity activity = (Activity) (mActivity);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null == exBankCardInfo.strNumbers) {
                                photoRec.onPhotoRecFailed(bitmap);
                            } else {
                                photoRec.onPhotoRecSuccess(exBankCardInfo);
                            }
                        }
                    });
                }

            }.start();
        } else {
            DebugLog.e("无callBack");
        }
    }

    /**
     * 设置包名
     *
     * @param packageName 包名
     */
    @Deprecated
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * @param recoCallBack       默认回调
     * @param applicationContext 应用的上下文
     */
    public void recognize(DataCallBack recoCallBack, Context applicationContext) {
        // Only runs in default-screen mode. If the camera probe fails, onCameraDenied goes to the
        // data callback and also to any view listener still registered.
        if (!useView) {
            this.mDataCallBack = recoCallBack;
            if (applicationContext != null) {
                // Only the application context is stored, but the activity is started with the
                // context that was passed in.
                this.appContext = applicationContext.getApplicationContext();
                if (manageCardInfo == null) {
                    manageCardInfo = new EXBankCardInfo();
                }
                // bCamera keeps the probe result for the scan activity to read through isbCamera.
                bCamera = hardwareSupportCheck();
                if (bCamera) {
                    Intent intent = new Intent(applicationContext, CardRecoActivity.class);
                    applicationContext.startActivity(intent);
                } else {
                    if (mDataCallBack != null) {
                        mDataCallBack.onCameraDenied();
                    }
                    if (mViewEvent != null) {
                        mViewEvent.onCameraDenied();
                    }
                }
            }
        } else {
            DebugLog.d("调用setView(view)接口后，不能调用默认扫描页识别，可以传入空值以关闭自定义扫描页接口");
        }
    }

    /**
     * @param mViewEvent         自定义视图回调事件
     * @param applicationContext 传入的上下文请为Activity上下文
     */
    public void recognize(ViewEvent mViewEvent, Context applicationContext) {
        // Custom-view counterpart: it stores the listener instead of a data callback and requires
        // setView beforehand. The null checks below test the parameter, which shadows the field of
        // the same name.
        if (useView) {
            this.mViewEvent = mViewEvent;
            if (applicationContext != null) {
                this.appContext = applicationContext.getApplicationContext();
                if (manageCardInfo == null) {
                    manageCardInfo = new EXBankCardInfo();
                }
                bCamera = hardwareSupportCheck();
                if (bCamera) {
                    Intent intent = new Intent(applicationContext, CardRecoActivity.class);
                    applicationContext.startActivity(intent);
                } else {
                    if (mDataCallBack != null) {
                        mDataCallBack.onCameraDenied();
                    }
                    if (mViewEvent != null) {
                        mViewEvent.onCameraDenied();
                    }
                }
            }
        } else {
            DebugLog.d("调用自定义视图识别前需调用setView(view)接口设置自定义视图");
        }
    }

    /**
     * 获取当前使用的识别库版本(隐藏接口)
     *
     * @return 识别库版本，失败时为空字符串
     */
    public String getKernelVersion() {
        // The native call fills a 128-byte buffer; only a return code of 0 decodes it as GB2312,
        // and any other code gives an empty string.
        byte[] result = new byte[128];
        int ret = EXBankCardReco.nativeGetVersion(result);
        String strResult = "";
        if (ret == 0) {
            try {
                strResult = new String(result, "GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return strResult;
    }

    /**
     * 获取当前使用的识别库有效日期
     *
     * @return 识别库有效日期
     */
    public String getValidDate() {
        // Takes the second ';'-separated part of the version string and returns its characters 5
        // to 14, ten characters that isBate parses as yyyy-MM-dd.
        String ver = getKernelVersion();
        DebugLog.i("Testversion:" + ver);
        String version = ver.split(";")[1];
        DebugLog.i("Testversion:" + version.substring(5, 15));
        return version.substring(5, 15);
    }

    /**
     * 判断否是开发版本
     *
     * @return 有效日期距今不足366天时为true
     */
    public boolean isBate() {
        // Returns false only when the valid date lies at least 366 days ahead of now; a date about
        // two years ahead gives false, a date 100 days ahead gives true, and a date that fails to
        // parse also gives true.
        try {
            Date nowdate = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String dd = getValidDate();

            Date date = simpleDateFormat.parse(dd);
            // 366 × 24 × 60 × 60 × 1000 = 31,622,400,000 ms; the long suffixes keep the product
            // from overflowing int arithmetic.
            if ((date.getTime() - nowdate.getTime()) >= 366l * 24l * 60l * 60l * 1000l) {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 设置识别支持的方向
     *
     * @param supportOrientation 只支持横向为onlyLandscapeLeft,都支持为allSupport
     */
    public void setRecoSupportOrientation(supportOrientations supportOrientation) {
        this.supportOrientation = supportOrientation;
    }

    /**
     * 查询银行信息
     **/
    public EXBankCardInfo QueryBankInfo(String cardNumber) {
        // Uses the platform default charset for the card number; the native lookup fills a
        // 1024-byte buffer that DecodeResultV2 splits into fields, and null is returned when no
        // bank name comes back.
        byte[] cardNumbers = cardNumber.getBytes();
        byte[] result = new byte[1024];

        EXBankCardReco.nativeQueryBankInfo(cardNumbers, cardNumbers.length, result, result.length);
        EXBankCardInfo exBankCardInfo = new EXBankCardInfo();
        if (DecodeResultV2(result, result.length, exBankCardInfo))
            return exBankCardInfo;
        return null;
    }

    public EXBankCardInfo QueryBankInfo(String cardNumber, Context context) {
        byte[] cardNumbers = cardNumber.getBytes();
        byte[] result = new byte[1024];

        // The signature check result is only logged; the lookup below runs even when it returns
        // -1.
        int nRet = EXBankCardReco.nativeCheckSignature(context);
        if (nRet == -1) {
            DebugLog.i("BankCardSDK-QueryBankInfo授权失败");
        }

        EXBankCardReco.nativeQueryBankInfo(cardNumbers, cardNumbers.length, result, result.length);
        EXBankCardInfo exBankCardInfo = new EXBankCardInfo();
        if (DecodeResultV2(result, result.length, exBankCardInfo))
            return exBankCardInfo;
        return null;
    }

    /**
     * Reads three fixed-width GBK fields from the start of pArray: bank name in bytes 0 to 63,
     * card name in 64 to 95 and card type in 96 to 127. Each string is cut after the last non-zero
     * byte, and success means a non-empty bank name.
     */
    private static boolean DecodeResultV2(byte[] pArray, int nLen,
                                          EXBankCardInfo exBankCardInfo) {
        if (null == exBankCardInfo)
            return false;

        byte[] pArr = new byte[72];

        int nSubLen = 0;
        int nTempget = 0;
        int nLastNoZero = -1;
        String strTemp = null;

        // Copies the 64-byte bank name field while tracking the index of its last non-zero byte.
        while (nTempget < 64) {
            pArr[nTempget] = pArray[nSubLen++];
            if (pArr[nTempget] != 0)
                nLastNoZero = nTempget;
            nTempget++;
        }
        try {
            // An all-zero field yields an empty string, because the length is nLastNoZero + 1
            // with nLastNoZero left at -1.
            strTemp = new String(pArr, 0, nLastNoZero + 1, "GBK");
            exBankCardInfo.strBankName = strTemp;
        } catch (UnsupportedEncodingException e) {
            return false;
        }

        // The second and third fields start the last-non-zero index at 0 instead of -1, so their
        // decoded length is always at least one byte.
        nTempget = 0;
        nLastNoZero = 0;
        while (nTempget < 32) {
            pArr[nTempget] = pArray[nSubLen++];
            if (pArr[nTempget] != 0)
                nLastNoZero = nTempget;
            nTempget++;
        }
        try {
            strTemp = new String(pArr, 0, nLastNoZero + 1, "GBK");
            exBankCardInfo.strCardName = strTemp;
        } catch (UnsupportedEncodingException e) {
            return false;
        }

        nTempget = 0;
        nLastNoZero = 0;
        while (nTempget < 32) {
            pArr[nTempget] = pArray[nSubLen++];
            if (pArr[nTempget] != 0)
                nLastNoZero = nTempget;
            nTempget++;
        }
        try {
            strTemp = new String(pArr, 0, nLastNoZero + 1, "GBK");
            exBankCardInfo.strCardType = strTemp;
        } catch (UnsupportedEncodingException e) {
            return false;
        }

        // A blank bank name marks the lookup as failed, even though the card name and type have
        // already been written into the passed object.
        String bankName = exBankCardInfo.strBankName;
        if (bankName.equals(""))
            return false;

        return true;
    }


    /**
     * 相册识别--银行卡
     *
     * @param bitmap 需要识别的图片
     * @return 识别结果，失败时为null
     */
    public EXBankCardInfo photoRecBank(Bitmap bitmap) {

        // Output buffers for the native call: 4096 bytes of result text, 16 ints whose first entry
        // gives the text length, and 4 ints for a rectangle that is only logged.
        byte[] cardNum = new byte[16 * 256];
        int[] result = new int[16];
        int[] rect = new int[4];

        DebugLog.i("dalravex bank _photoRec : " + bitmap);
        Bitmap cardimReturn = EXBankCardReco.nativeRecoStillImage2(bitmap, 1, 1, cardNum, cardNum.length, result, rect);
        DebugLog.i("dalravex bank _photoRec: cardimReturn " + cardimReturn + " result" + cardNum);
        DebugLog.i("dalravex bank _photoRec rect:" + rect[0] + "*" + rect[1] + "*" + rect[2] + "*" + rect[3]);
        EXBankCardInfo exBankCardInfo = new EXBankCardInfo();
        // Decoding uses EXBankCardReco's own DecodeResultV2, not the private one in this class.
        boolean ret = EXBankCardReco.DecodeResultV2(cardNum, result[0], exBankCardInfo);
        DebugLog.i("dalravex bank strCardName " + exBankCardInfo.strCardName);

        // Both a returned card image and a successful decode are required; otherwise the caller
        // gets null.
        if (cardimReturn != null && ret == true) {
            return exBankCardInfo;
        } else {
            return null;
        }
    }


    /**
     * 获取当前识别库SDK版本
     *
     * @return sdk版本号
     */
    public String getSDKVersion() {
        // 识别库SDK版本
        return "4.0.2_20210928.10005";
    }
}
