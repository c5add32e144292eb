/*
 * Acts as the single shared entry point for card recognition: it holds the scanning options, the
 * custom UI hooks and the latest recognition result, and routes outcomes back to the caller.
 * recognize checks the camera, clamps the scan margin into the engine and starts CaptureActivity.
 * The activity registers itself through setmContext, reports frames back through customDrawRect,
 * imageOnError, onLightChanged and onTimeOut, stores the outcome through setResult and setStatus,
 * and then calls nativeOnDetected or customNativeOnDetected to deliver it. In custom-view mode the
 * public control methods post messages to that activity's handler. recPhoto recognizes a still
 * bitmap without the camera.
 */
package dalravex.cardrec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;

import dalravex.exocrengine.CardInfo;
import dalravex.exocrengine.EXDRCardResult;
import dalravex.exocrengine.EXIDCardResult;
import dalravex.exocrengine.DALRAVEXEngine;
import dalravex.exocrengine.EXVECardResult;

import java.lang.ref.WeakReference;

public class RecCardManager {
    /**
     * Static, so the last result is shared across the whole process; the delivery methods read it
     * and then set it to null, so setResult must come before each delivery.
     */
    private static CardInfo result;
    private Context appContext;
    private DataCallBack callBack;
    private Bitmap fullImage;
    private Bitmap failedBitmap;
    private View mView;
    private ViewEvent viewEvent;
    private boolean isCustom;
    /**
     * Held weakly so this long-lived singleton does not keep a finished activity alive;
     * getActivity checks for a cleared reference.
     */
    protected WeakReference<CaptureActivity> mCaptureAct;
    /**
     * Taken from the registered activity; every control message is sent through it, and while it
     * is null those messages are dropped without error.
     */
    private Handler recoHandler;

    private cardType mCardType;

    private final int EXTRACT_IDCARD_IMAGE_MODE_FAST = 1;
    private final int EXTRACT_IDCARD_IMAGE_MODE_FINE = 2;
    private final int EXTRACT_IDCARD_IMAGE_MODE_BOARDER = 4;
    private final int EXTRACT_IDCARD_IMAGE_MODE_DETECT = 8;

    private final int MIN_MARGIN = 1;
    private final int MAX_MARGIN = 20;

    private double[] vertex;

    /**
     * Set by pauseRecognizeWithStopStream and cleared by stopRecognize and
     * continueRecognizeWithSide; readers see it through isPause.
     */
    private boolean Pause = false;

    private boolean isTimeOutTakePhoto;

    private boolean isSave;
    private boolean isNative;

    /**
     * Kept within MIN_MARGIN..MAX_MARGIN by setScanMode and passed back into it on each recognize
     * call, so a chosen value lasts across sessions.
     */
    private int mMargin;
    public enum cardType {
        DALRAVEXCardTypeIDCARD,
        DALRAVEXCardTypeVECARD,
        DALRAVEXCardTypeDRCARD,
        DALRAVEXCardTypeIDCARD_TMP,
        DALRAVEXCardTypeGAJMLWNDTXZ00, //港澳通行证
        DALRAVEXCardTypeGAJMLWNDTXZ13,
        DALRAVEXCardTypeTWJMLWNDTXZ15, //台湾通行证
        DALRAVEXCardTypePASSPORT,      //护照
        DALRAVEXCardTypeVECARD_2RDPAGE,//second page
        DALRAVEXCardTypeQYYYZZ3IN1,
        DALRAVEXCardTypeHKIDCARD,
        DALRAVEXCardTypeBEIJINGTONG,
        DALRAVEXCardTypeIDCARDFOREGIN,
        DALRAVEXCardTypeGANGAOTAI, //港澳台通行证
        DALRAVEXCardTypeIDCARDAOMEN //澳门身份证
    }

    public enum scanMode {
        IMAGEMODE_LOW, IMAGEMODE_MEDIUM, IMAGEMODE_HIGH
    }

    private String tipText;
    //自定义图标
    private Bitmap photoIcon;
    private boolean hasPhotoIcon;
    //自定义闪光灯按钮
    private Bitmap flashIcon;
    private Bitmap flashOnIcon;
    private boolean hasFlashIcon;
    //自定义返回按钮
    private Bitmap backIcon;
    private boolean hasBackIcon;
    //外观相关
    private boolean photoRecUseOriginalImg;
    private boolean isShowLogo;
    private boolean showPhoto;
    private boolean showTip;
    private boolean useLog;
    private boolean useEdit;

    private boolean useTimeOut;
    private long timeOut;

    private boolean autoFlash;

    //textView
    private int errorTextSize;
    private int tipMarginTop;
    private int tipTextSize;
    private int tipTextColor;

    //editView
    private int editFrameColor;
    private String pointErrorText;
    private String angleErrorText;
    private String areaErrorText;

    private Status status;

    public interface PhotoCallBack {
        void onPhotoRecFailed(Bitmap rectBitmap);

        void onPhotoRecParticularSuccess(Parcelable particularResult);

        void onPhotoRecSuccess(CardInfo returnData);
    }


    int getEditActFrameColor() {
        // Forces the alpha byte to 0xff so any colour given is drawn fully opaque, e.g. 0x001a6cc7
        // becomes 0xff1a6cc7.
        return editFrameColor | 0xff000000;
    }

    DataCallBack getDataCallBack() {
        return callBack;
    }

    boolean isTimeOutTakePhoto() {
        return isTimeOutTakePhoto;
    }

    int getMargin() {
        return mMargin;
    }

    boolean isSave() {
        return isSave;
    }

    void setSave(boolean save) {
        isSave = save;
    }

    boolean isNative() {
        return isNative;
    }

    void setNative(boolean aNative) {
        isNative = aNative;
    }

    void setStatus(Status status) {
        this.status = status;
    }

    void setResult(CardInfo result) {
        RecCardManager.result = result;
    }

    boolean isPhotoRecUseOriginalImg() {
        return photoRecUseOriginalImg;
    }

    Bitmap getFullImage() {
        return fullImage;
    }
    void setFullImage(Bitmap fullImage){
        this.fullImage = fullImage;
    }

    Bitmap getFailedBitmap() {
        return failedBitmap;
    }

    void setFailedBitmap(Bitmap failedBitmap) {
        this.failedBitmap = failedBitmap;
    }

    double[] getVertex() {
        return vertex;
    }

    void setVertex(double[] d) {
        vertex = d;
    }

    View getCustomView() {
        return mView;
    }

    boolean isCustom() {
        return isCustom;
    }

    boolean isPause() {
        return Pause;
    }

    Context getAppContext() {
        return appContext;
    }

    int getTipMarginTop() {
        return tipMarginTop;
    }

    String getTipText() {
        return tipText;
    }

    int getTipTextSize() {
        return tipTextSize;
    }

    int getTipTextColor() {
        // Same opacity rule: the default 0xffffff comes out as 0xffffffff, opaque white.
        return tipTextColor | 0xff000000;
    }

    boolean isAutoFlash() {
        return autoFlash;
    }

    boolean isShowLogo() {
        return isShowLogo;
    }

    String getPointErrorText() {
        return pointErrorText;
    }

    String getAngleErrorText() {
        return angleErrorText;
    }

    String getAreaErrorText() {
        return areaErrorText;
    }

    long getTimeOut() {
        return timeOut;
    }

    boolean isUseTimeOut() {
        return useTimeOut;
    }

    boolean isUseLog() {
        return useLog;
    }

    boolean isUseEdit() {
        return useEdit;
    }

    int getErrorTextSize() {
        return errorTextSize;
    }

    boolean isShowTip() {
        return showTip;
    }

    boolean isShowPhoto() {
        return showPhoto;
    }

    cardType getmCardType() {
        return mCardType;
    }

    /**
     * A null activity also clears the handler, so later control calls become no-ops instead of
     * posting to a dead activity.
     */
    void setmContext(CaptureActivity mContext) {
        this.mCaptureAct = new WeakReference<>(mContext);
        if(mContext!=null){
            recoHandler = mContext.getmHandler();
        } else{
            recoHandler = null;
        }
    }

    void customDrawRect(PointF pointF1, PointF pointF2, PointF pointF3, PointF pointF4) {
        // All four corners must be present; a partial quad is dropped, and nothing is drawn unless
        // a custom view and its listener are both set.
        if (pointF1 == null || pointF2 == null || pointF3 == null || pointF4 == null) return;
        if (isCustom && viewEvent != null) {
            viewEvent.onDrawRect(pointF1, pointF2, pointF3, pointF4);
        }
    }

    /**
     * Only one error is reported per call, chosen in the order focus, reflective, area, point,
     * angle; e.g. with both area and angle true only IMAGE_AREA_ERROR is sent, and with none true
     * IMAGE_NO_ERROR is sent.
     */
    void imageOnError(boolean isFocusError, boolean isReflectiveError, boolean isAreaError, boolean isPointError, boolean isAngleError, int orientation) {
        if (viewEvent != null) {
            if (isFocusError) {
                viewEvent.imageOnErrorWithOrientation(ViewEvent.ErrorType.IMAGE_FOCUS_ERROT,orientation);
            } else if (isReflectiveError) {
                viewEvent.imageOnErrorWithOrientation(ViewEvent.ErrorType.IMAGE_REFLECTIVE_ERROR,orientation);
            } else if (isAreaError) {
                viewEvent.imageOnErrorWithOrientation(ViewEvent.ErrorType.IMAGE_AREA_ERROR,orientation);
            } else if (isPointError) {
                viewEvent.imageOnErrorWithOrientation(ViewEvent.ErrorType.IMAGE_POINT_ERROR,orientation);
            } else if (isAngleError) {
                viewEvent.imageOnErrorWithOrientation(ViewEvent.ErrorType.IMAGE_ANGLE_ERROR,orientation);
            } else {
                viewEvent.imageOnErrorWithOrientation(ViewEvent.ErrorType.IMAGE_NO_ERROR, orientation);
            }
        }
    }

    void onTimeOut(Bitmap bitmap) {
        if (viewEvent != null && bitmap != null) {
            viewEvent.onRecoTimeOut(bitmap);
        }
    }

    void onLightChanged(float lightValue) {
        if (isCustom && viewEvent != null) {
            viewEvent.onLightChange(lightValue);
        }
    }

    /**
     * Clears the listener after notifying it, so later events reach no one until a new recognize
     * call sets a ViewEvent again.
     */
    void onBack() {
        if (viewEvent != null) {
            viewEvent.onBack();
            viewEvent = null;
        }
    }

    /**
     * Holder idiom: INSTANCE is built when LazyHolder is first loaded, which the JVM does once and
     * thread-safely on the first getInstance call.
     */
    public static RecCardManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        private static RecCardManager INSTANCE = new RecCardManager();
    }

    /**
     * Defaults that every setter overrides; timeOut is in the same unit the activity reads through
     * getTimeOut and is ignored until setTimeOut turns on useTimeOut.
     */
    private RecCardManager() {
        //初始化默认值
        result = new CardInfo();

        photoRecUseOriginalImg = false;
        isShowLogo = true;
        showPhoto = true;
        showTip = false;
        useLog = true;
        useEdit = true;
        timeOut = 10000;
        useTimeOut = false;
        autoFlash = true;

        errorTextSize = 40;
        tipMarginTop = 400;
        tipText = "不要再相似背景环境使用";
        tipTextSize = 40;
        tipTextColor = 0xffffff;

        status = Status.SCAN_SUCCESS;
        isSave = true;
        isNative = true;

        mMargin = 10;

        editFrameColor = 0xff1a6cc7;
        pointErrorText = "缺角，请放置到屏幕中间";
        angleErrorText = "变形过大，请放正一点";
        areaErrorText = "距离太远，请靠近屏幕一些";
        photoIcon = null;
        hasPhotoIcon = false;
        flashIcon = null;
        flashOnIcon = null;
        hasFlashIcon = false;
        backIcon = null;
        hasBackIcon = false;
    }

    //设备检测
    boolean hardwareSupportCheck() {
        // Opening the camera and writing its own parameters back proves it can be used; any
        // exception, such as a held camera or missing permission, yields false, and the finally
        // block releases the camera in both cases.
        Camera c = null;
        boolean result = true;
        try {
            c = Camera.open(); // attempt to get a Camera instance
            Camera.Parameters parameters = c.getParameters();
            c.setParameters(parameters);
        } catch (Exception e) {
            result = false;
        } finally {
            if (c != null) {
                c.release();
            }
        }
        return result;
    }

    /**
     * Delivers the result of a standard, non-custom scan according to the status the activity set;
     * the status decides which DataCallBack method is called.
     */
    void nativeOnDetected() {
        switch (status) {
            case SCAN_CANCEL: {
                if (callBack != null) {
                    callBack.onRecCanceled(status);
                }
            }
            break;
            case SCAN_SUCCESS: {
                Parcelable particularResult = null;
                // Only ID, driving and vehicle cards have a typed decoder; every other card type
                // delivers a null particular result next to the generic CardInfo.
                switch (mCardType){
                    case DALRAVEXCardTypeIDCARD:
                        particularResult = EXIDCardResult.decode(result);
                        break;
                    case DALRAVEXCardTypeDRCARD:
                        particularResult = EXDRCardResult.decode(result);
                        break;
                    case DALRAVEXCardTypeVECARD:
                        particularResult = EXVECardResult.decode(result);
                        break;
                    default:
                        break;
                }
                // Order here is typed result first, then the generic one; recPhoto calls its
                // success callbacks in the reverse order.
                if (callBack != null) {
                    callBack.onRecParticularSuccess(status, particularResult);
                    callBack.onRecSuccess(status, result);
                }
            }
            break;
            case SCAN_FAILED: {
                if (callBack != null) {
                    callBack.onRecFailed(status,failedBitmap);
                }
            }
            break;
            default:
                break;
        }
        // Resetting to SCAN_FAILED makes the next delivery count as a failure unless the activity
        // sets a new status first.
        result = null;
        setStatus(Status.SCAN_FAILED);
    }

    /**
     * Delivery path for custom-view mode: a detection decodes the stored result the same way, and
     * a miss sends null to both listener methods.
     */
    void customNativeOnDetected(boolean detected) {
        if (detected) {
            Parcelable particularResult = null;
            switch (mCardType){
                case DALRAVEXCardTypeIDCARD:
                    particularResult = EXIDCardResult.decode(result);
                    break;
                case DALRAVEXCardTypeDRCARD:
                    particularResult = EXDRCardResult.decode(result);
                    break;
                case DALRAVEXCardTypeVECARD:
                    particularResult = EXVECardResult.decode(result);
                    break;
                default:
                    break;
            }
            if (viewEvent != null) {
                viewEvent.onRecoCompleted(particularResult);
                viewEvent.onRecoCompletedCommon(result);
            }
        } else {
            if (viewEvent != null) {
                viewEvent.onRecoCompleted(null);
                viewEvent.onRecoCompletedCommon(null);
            }
        }
        // Status is left as it was here, unlike nativeOnDetected.
        result = null;
    }




    /**
     * Standard UI path: the DataCallBack receives outcomes through nativeOnDetected.
     */
    public void recognize(DataCallBack callBack, Context context, cardType type) {
        mCardType = type;
        // Turns custom mode off for this session, though a View passed earlier to setView stays
        // stored.
        isCustom = false;
        setNative(true);
        this.callBack = callBack;
        // The margin set earlier is pushed to the engine again before the capture activity starts.
        if (hardwareSupportCheck()) {
            setScanMode(scanMode.IMAGEMODE_HIGH, mMargin);
            Intent intent = new Intent(context, CaptureActivity.class);
            context.startActivity(intent);
            // The application context is kept rather than the caller's, so an activity passed in
            // is not retained.
            appContext = context.getApplicationContext();
        } else {
            // On a failed camera check the activity is never started.
            callBack.onCameraDenied();
        }
    }


    /**
     * ViewEvent path: outcomes go to the listener through customNativeOnDetected and the frame
     * hooks.
     */
    public void recognize(ViewEvent viewEvent, Context context, cardType type) {
        mCardType = type;
        // isCustom is left unchanged here, so custom mode follows only the last setView call.
        setNative(true);
        this.viewEvent = viewEvent;
        if (hardwareSupportCheck()) {
            setScanMode(scanMode.IMAGEMODE_HIGH, mMargin);
            Intent intent = new Intent(context, CaptureActivity.class);
            context.startActivity(intent);
            appContext = context.getApplicationContext();
        } else {
            viewEvent.onCameraDenied();
        }
    }


    //识别图片
    public void recPhoto(PhotoCallBack photoCallBack, Bitmap stdCardIm, cardType type) {
        // Runs synchronously on the caller's thread; a null return means the photo was not
        // recognized.
        CardInfo rst = QuadPhoto.photoRec(stdCardIm, type);
        // Stored in the shared field as well, so it replaces any earlier scan result.
        result = rst;
        if (rst != null) {
            Parcelable particularResult = null;
            switch (type){
                case DALRAVEXCardTypeIDCARD:
                    EXIDCardResult idCardResult = EXIDCardResult.decode(rst);
                    particularResult = idCardResult;
                    // When enabled, the caller's input bitmap is attached to the typed result;
                    // other card types get no image and a null particular result.
                    if (isPhotoRecUseOriginalImg()) {
                        idCardResult.stdCardIm = stdCardIm;
                    }
                    break;
                case DALRAVEXCardTypeDRCARD:
                    EXDRCardResult drCardResult = EXDRCardResult.decode(rst);
                    particularResult = drCardResult;
                    if (isPhotoRecUseOriginalImg()) {
                        drCardResult.stdCardIm = stdCardIm;
                    }
                    break;
                case DALRAVEXCardTypeVECARD:
                    EXVECardResult veCardResult = EXVECardResult.decode(rst);
                    particularResult = veCardResult;
                    if (isPhotoRecUseOriginalImg()) {
                        veCardResult.stdCardIm = stdCardIm;
                    }
                    break;
                default:
                    break;
            }
            // Both callbacks are skipped when photoCallBack is null, but the result is still
            // stored.
            if (photoCallBack != null) {
                photoCallBack.onPhotoRecSuccess(rst);
                photoCallBack.onPhotoRecParticularSuccess(particularResult);
            }
        } else {
            if (photoCallBack != null) {
                // On failure the caller gets its own input bitmap back.
                photoCallBack.onPhotoRecFailed(stdCardIm);
            }
        }
    }

    //配置初始化信息
    public void setPhotoRecUseOriginalImg(boolean photoRecUseOriginalImg) {
        this.photoRecUseOriginalImg = photoRecUseOriginalImg;
    }

    public void setUseLog(boolean useLog) {
        this.useLog = useLog;
    }

    public void setView(View view) {
        // A non-null view turns on custom mode, which gates the drawing hooks and all control
        // methods below.
        this.mView = view;
        if(view != null){
            isCustom = true;
        } else {
            isCustom = false;
        }
    }

    public void setTimeOut(long timeout) {
        // Setting any timeout also enables it.
        this.useTimeOut = true;
        this.timeOut = timeout;
    }

    public void setAutoFlash(boolean autoflash) {
        this.autoFlash = autoflash;
    }

    /**
     * Clamps the margin to 1..20, e.g. 0 becomes 1, 35 becomes 20 and 10 stays 10; the mode
     * argument does not change what is sent.
     */
    public void setScanMode(scanMode mode, int maxErrorTime) {
        int margin = MAX_MARGIN;
        if (maxErrorTime < MIN_MARGIN) {
            margin = MIN_MARGIN;
        } else {
            if (maxErrorTime > MAX_MARGIN) {
                margin = MAX_MARGIN;
            } else {
                margin = maxErrorTime;
            }
        }
        mMargin = margin;
        // The clamped margin is handed to the native engine immediately, not only when a scan
        // starts.
        DALRAVEXEngine.nativeSetExtractImageMode2(12, margin);
    }

    public void setEditFrameColor(int color) {
        this.editFrameColor = color;
    }

    public void setErrorTextSize(int px) {
        this.errorTextSize = px;
    }

    public void setPointErrorText(String pointErrorText) {
        this.pointErrorText = pointErrorText;
    }

    public void setAngleErrorText(String angleErrorText) {
        this.angleErrorText = angleErrorText;
    }

    public void setAreaErrorText(String areaErrorText) {
        this.areaErrorText = areaErrorText;
    }

    public void setShowPhoto(boolean showPhoto) {
        this.showPhoto = showPhoto;
    }

    public void setShowLogo(boolean isShowLogo) {
        this.isShowLogo = isShowLogo;
    }

    public void setShowTip(boolean showTip) {
        this.showTip = showTip;
    }

    public void setTipMarginTop(int tipMarginTop) {
        this.tipMarginTop = tipMarginTop;
    }

    public void setTipText(String tipText) {
        // Null or empty text is ignored, keeping the previous tip.
        if (tipText != null && !"".equals(tipText)) {
            this.tipText = tipText;
        }
    }

    public void setTipTextSize(int tipTextSize) {
        // Sizes of zero or below are ignored.
        if (tipTextSize > 0) {
            this.tipTextSize = tipTextSize;
        }
    }

    public void setTipTextColor(int tipTextColor) {
        this.tipTextColor = tipTextColor;
    }

    boolean isHasPhotoIcon() {
        return hasPhotoIcon;
    }

    Bitmap getPhotoIcon() {
        return photoIcon;
    }

    public void setPhotoIcon(Resources resources, int rid) {
        try {
            // The flag is set only when decoding yields a bitmap; an exception during decoding
            // clears it.
            photoIcon = BitmapFactory.decodeResource(resources, rid);

            if (photoIcon != null) {
                hasPhotoIcon = true;
            }

        } catch (Exception e) {
            hasPhotoIcon = false;
        }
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

    public void setFlashIcon(Resources resources, int ridOn, int ridOff) {
        try {
            flashOnIcon = BitmapFactory.decodeResource(resources, ridOn);
            flashIcon = BitmapFactory.decodeResource(resources, ridOff);

            // The custom flash icon counts as set only when both states decoded.
            if (flashIcon != null && flashOnIcon != null) {
                hasFlashIcon = true;
            }

        } catch (Exception e) {
            hasFlashIcon = false;
        }
    }

    boolean isHasBackIcon() {
        return hasBackIcon;
    }

    Bitmap getBackIcon() {
        return backIcon;
    }

    public void setBackIcon(Resources resources, int rid) {
        try {
            backIcon = BitmapFactory.decodeResource(resources, rid);

            if (backIcon != null) {
                hasBackIcon = true;
            }

        } catch (Exception e) {
            hasBackIcon = false;
        }
    }

    //返回识别activity
    public Activity getActivity() {
        // Returns the capture activity only in custom mode and only while it is still alive;
        // otherwise null.
        if (!isCustom || mCaptureAct == null
                || mCaptureAct.get() == null) {
            return null;
        }
        return mCaptureAct.get();
    }

    public void openPhoto() {
        // Like the other control methods below, this acts only in custom mode and posts a message
        // that the capture activity handles on its handler's thread.
        if (isCustom && recoHandler != null) {
            Message msg = recoHandler.obtainMessage(CaptureActivity.MSG_PHOTO);
            recoHandler.sendMessage(msg);
        }
    }

    public void stopRecognize() {
        // Clears the pause flag before asking the activity to finish.
        if (isCustom) {
            Pause = false;
            if (recoHandler != null) {
                Message msg = recoHandler.obtainMessage(CaptureActivity.MSG_FINISH);
                recoHandler.sendMessage(msg);
            }
        }
    }

    public void continueRecognizeWithSide() {
        if (isCustom) {
            Pause = false;
            // The pause flag is cleared even when the message cannot be sent; the listener
            // refreshes its view before the activity resumes.
            if (recoHandler != null && viewEvent != null) {
                viewEvent.refreshScanViewByRecoContinue();
                Message msg = recoHandler.obtainMessage(CaptureActivity.MSG_CONTINUE);
                recoHandler.sendMessage(msg);
            }
        }
    }

    public void pauseRecognizeWithStopStream(boolean isTakePhoto) {
        // Requires a listener as well as custom mode; isTakePhoto travels as the message object
        // for the activity to read.
        if (isCustom && viewEvent!=null) {
            Pause = true;
            viewEvent.refreshScanViewByRecoPause();
            if (recoHandler != null) {
                Message message = recoHandler.obtainMessage(CaptureActivity.MSG_PAUSE, isTakePhoto);
                recoHandler.sendMessage(message);
            }
        }
    }

    public void setFlash(boolean isFlashOn) {
        // The desired flash state travels as the message object.
        if (isCustom && recoHandler != null) {
            Message msg = recoHandler.obtainMessage(CaptureActivity.MSG_FLASH, isFlashOn);
            recoHandler.sendMessage(msg);
        }
    }

    @Deprecated
    public void setPackageName(String packageName) {
    }

}
