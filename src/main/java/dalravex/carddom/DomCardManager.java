/*
 * Acts as a process-wide singleton that starts card recognition and routes its results back to the
 * caller. Callers set options and thresholds through the setters, then call a recognize or
 * recPhoto overload, which first initialises the engine through EngineManager when its first card
 * type differs, then either opens CaptureActivity or recognises a still photo. The capture screen
 * reports back through package-private methods such as setResult, setExStatus, imageOnError and
 * nativeOnDetected. Those convert each CardInfo into a bank-card or ID-card result and pass both
 * lists to the registered DataCallBack, ViewEvent or ViewEventV2 listener. In custom-view mode,
 * the public control methods post numbered messages to the capture screen's handler, which
 * setmContext stores.
 */
package dalravex.carddom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;

import dalravex.dom.CardInfo;
import dalravex.dom.EXBankCardResult;
import dalravex.dom.EXIDCardResult;
import dalravex.dom.ErrorItem;
import dalravex.domEngine.EngineManager;
import dalravex.domUtils.LogUtils;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DomCardManager {
    @Deprecated
    private Bitmap fullImage;
    /**
     * Static, so it is shared across threads and calls: setResult, recPhoto and the background
     * thread of recPhotoAsync write it, and nativeOnDetected and customNativeOnDetected read it
     * when they build their callback lists.
     */
    private static List<CardInfo> result;
    /**
     * Held softly, so the bitmap may already be reclaimed when nativeOnDetected reads it, and the
     * failure callback can then receive null.
     */
    private SoftReference<Bitmap> failedBitmap;
    private DataCallBack callBack;
    private ViewEvent viewEvent;
    private ViewEventV2 viewEventV2;
    private ViewEventChild viewEventChild;
    /**
     * Held softly, so getCustomView can return null even after setView was given a non-null view.
     */
    private SoftReference<View> customView;
    private boolean isCustom;
    /**
     * Held weakly so that this singleton does not keep a finished capture screen alive; read it
     * through getActivity or getCurrentImage.
     */
    private WeakReference<CaptureActivity> mCaptureAct;
    private Context appContext;
    private Handler recoHandler;//可能为空，未设置CaptureActivity时为null
    /**
     * Package-visible flag read through isPause; the pause, stop and continue methods below set it
     * together with PauseView.
     */
    boolean Pause = false;
    private boolean PauseView = false;
    private double[] vertex;
    private int errorTextSize = 40;
    private int errorTextColor = 0xffff0000;
    private boolean isShowLogo = true;
    private boolean showPhoto = true;
    private boolean useSelectMode = true;
    private boolean useProgressDialog = false;
    private int progressDialogDelayTime = 2000;
    private String progressDialogDelayText = "正在识别，请稍候...";
    private boolean isScreenFlagSecure;
    public boolean isScreenFlagSecure() {
        return isScreenFlagSecure;
    }

    public void setScreenFlagSecure(boolean screenFlagSecure) {
        isScreenFlagSecure = screenFlagSecure;
    }
    /**
     * Scan modes stored by setScanType and returned by getScanType; the rest of this class does
     * not branch on them.
     */
    public enum ScanType {
        DEFAULT_QUAD, SCAN_QUAD, NO_SCAN_QUAD
    }

    private ScanType scanType = ScanType.SCAN_QUAD;
    private boolean useEdit = true;
    /**
     * Default is 10 * 1000 = 10000, and it only takes effect once setTimeOut also turns useTimeOut
     * on.
     */
    private long timeOut = 10 * 1000;
    private boolean useTimeOut = false;
    private boolean autoFlash = true;
    /**
     * Starts as RECOGNIZE_SUCCESS, but nativeOnDetected resets it to RECOGNIZE_FAILED after every
     * dispatch, so each new session must set its own status.
     */
    private ExStatus exStatus = ExStatus.RECOGNIZE_SUCCESS;
    private boolean isNative = true;

    private int editFrameColor = 0xff1a6cc7;
    private String packageName = null;

    public String getPackageName() {
        return packageName;
    }

    boolean isNative() {
        return isNative;
    }

    void setNative(boolean isNative) {
        this.isNative = isNative;
    }

    void setExStatus(ExStatus status) {
        exStatus = status;
    }

    /**
     * Writes the static result list that the next nativeOnDetected or customNativeOnDetected call
     * turns into callbacks, so call it before either of them.
     */
    void setResult(List<CardInfo> r) {
        result = r;
    }

    void setFailedBitmap(Bitmap failBitmap) {
        failedBitmap = new SoftReference<>(failBitmap);
    }

    double[] getVertex() {
        return vertex;
    }

    void setVertex(double[] v) {
        vertex = v;
    }

    /**
     * Returns null both when no view was ever set and when the softly held view has been
     * reclaimed.
     */
    View getCustomView() {
        if (customView != null) {
            return customView.get();
        } else {
            return null;
        }
    }

    boolean isCustom() {
        return isCustom;
    }

    boolean isPause() {
        return Pause;
    }

    boolean isPauseView() {
        return PauseView;
    }

    Context getAppContext() {
        return appContext;
    }



    boolean isAutoFlash() {
        return autoFlash;
    }


    boolean isShowLogo() {
        return isShowLogo;
    }

    long getTimeOut() {
        return timeOut;
    }

    boolean isUseTimeOut() {
        return useTimeOut;
    }

    boolean isUseEdit() {
        return useEdit;
    }

    int getErrorTextSize() {
        return errorTextSize;
    }



    boolean isShowPhoto() {
        return showPhoto;
    }

    /**
     * Keeps the capture screen weakly and caches its handler; passing null clears the handler,
     * after which openPhoto, stopRecognize, setFlash and the other control methods send nothing.
     */
    void setmContext(CaptureActivity context) {
        this.mCaptureAct = new WeakReference<>(context);
        if(null != context){
            recoHandler = context.getmHandler();
        }else{
            recoHandler = null;
        }
    }

    public ScanType getScanType() {
        return scanType;
    }

    public int getErrorTextColor() {
        return errorTextColor;
    }

    public boolean isUseSelectMode() {
        return useSelectMode;
    }

    public boolean isUseProgressDialog() {
        return useProgressDialog;
    }

    public int getProgressDialogDelayTime() {
        return progressDialogDelayTime;
    }

    public String getProgressDialogDelayText() {
        return progressDialogDelayText;
    }

    /**
     * Logs null points and an empty list but still forwards the list unchanged; it reaches the
     * listener only in custom mode and only while viewEventChild is set.
     */
    void customDrawRect(ArrayList<PointF> pointFS) {
        LogUtils.i("customDrawRect-isCustom->" + isCustom);
        for (PointF p : pointFS) {
            if (p == null) {
                LogUtils.i("customDrawRect-Point->null");
            }
        }
        if (pointFS.size() == 0) {
            LogUtils.i("customDrawRect-pointFS->null");
        }
        if (isCustom) {
            if (viewEventChild != null) {
                LogUtils.i("customDrawRect: " + pointFS);
                viewEventChild.onDrawRect(pointFS);
            }
        }
    }

    /**
     * Reports at most one problem per frame, checked in this priority: far, out of frame, angle,
     * cover, reflective, focus. For example, isFar and isFocusError both true yield only
     * IMAGE_AREA_ERROR. With no flag set it reports IMAGE_NO_ERROR. A ViewEvent listener takes
     * precedence over ViewEventV2.
     */
    void imageOnError(boolean isFocusError, boolean isReflective, boolean isFar,
                      boolean isOut, boolean isAngleError, boolean isCoverError, ErrorItem[] items, int preRotate) {
        LogUtils.i("isFocusError:" + isFocusError + ",isReflective:" + isReflective + ",isFar:" + isFar + ",isOut:" + isOut +
                ",isAngleError:" + isAngleError);
        if (viewEvent != null) {
            if (!isFocusError && !isReflective && !isFar & !isOut && !isAngleError && !isCoverError) {
                viewEvent.imageOnErrorWithOrientation(ViewEventChild.ErrorType.IMAGE_NO_ERROR, preRotate);
            } else {
                if (isFar) {
                    viewEvent.imageOnErrorWithOrientation(ViewEventChild.ErrorType.IMAGE_AREA_ERROR, preRotate);
                    return;
                }
                if (isOut) {
                    viewEvent.imageOnErrorWithOrientation(ViewEventChild.ErrorType.IMAGE_POINT_ERROR, preRotate);
                    return;
                }
                if (isAngleError) {
                    viewEvent.imageOnErrorWithOrientation(ViewEventChild.ErrorType.IMAGE_ANGLE_ERROR, preRotate);
                    return;
                }
                if (isCoverError) {
                    viewEvent.imageOnErrorWithOrientation(ViewEventChild.ErrorType.IMAGE_COVER_ERROR, preRotate);
                    return;
                }
                if (isReflective) {
                    viewEvent.imageOnErrorWithOrientation(ViewEventChild.ErrorType.IMAGE_REFLECTIVE_ERROR, preRotate);
                    return;
                }
                if (isFocusError) {
                    viewEvent.imageOnErrorWithOrientation(ViewEventChild.ErrorType.IMAGE_FOCUS_ERROR, preRotate);
                }
            }
        }else if(viewEventV2 != null){
            // The V2 listener gets the same priority order; it receives the ErrorItem array only
            // for cover and reflective errors, and null for every other type.
            if (!isFocusError && !isReflective && !isFar & !isOut && !isAngleError && !isCoverError) {
                viewEventV2.imageOnErrorWithOrientation(ViewEventChild.ErrorType.IMAGE_NO_ERROR, preRotate, null);
            } else {
                if (isFar) {
                    viewEventV2.imageOnErrorWithOrientation(ViewEventChild.ErrorType.IMAGE_AREA_ERROR, preRotate, null);
                    return;
                }
                if (isOut) {
                    viewEventV2.imageOnErrorWithOrientation(ViewEventChild.ErrorType.IMAGE_POINT_ERROR, preRotate, null);
                    return;
                }
                if (isAngleError) {
                    viewEventV2.imageOnErrorWithOrientation(ViewEventChild.ErrorType.IMAGE_ANGLE_ERROR, preRotate, null);
                    return;
                }
                if (isCoverError) {
                    viewEventV2.imageOnErrorWithOrientation(ViewEventChild.ErrorType.IMAGE_COVER_ERROR, preRotate, items);
                    return;
                }
                if (isReflective) {
                    viewEventV2.imageOnErrorWithOrientation(ViewEventChild.ErrorType.IMAGE_REFLECTIVE_ERROR, preRotate, items);
                    return;
                }
                if (isFocusError) {
                    viewEventV2.imageOnErrorWithOrientation(ViewEventChild.ErrorType.IMAGE_FOCUS_ERROR, preRotate, null);
                }
            }
        }
    }

    /**
     * Forwards light readings only in custom mode, because the custom listener is the one that
     * shows them.
     */
    void onLightChanged(float lux) {
        if (viewEventChild != null) {
            if (isCustom) {
                viewEventChild.onLightChange(lux);
            }
        }
    }

    /**
     * Notifies the listener once and then drops it, so later draw, light and completion callbacks
     * find no listener and do nothing.
     */
    void onBack() {
        if (viewEventChild != null) {
            viewEventChild.onBack();
            viewEventChild = null;
        }
    }

    /**
     * Holder-class idiom: the instance is built when LazyHolder is first loaded, which the JVM
     * does once and with thread-safe class initialisation.
     */
    public static DomCardManager getInstance() {
        return LazyHolder.INSTANCE;
    }


    private static class LazyHolder {
        private static DomCardManager INSTANCE = new DomCardManager();
    }

    /**
     * Only checks that a back-facing camera exists, not whether permission was granted; recognize
     * treats a false result as the CAMERA_PERMISSION failure.
     */
    private boolean hardwareSupportCheck() {
        return checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * Scans every camera index for the requested facing and returns false when the device reports
     * no cameras, since the loop then never runs.
     */
    private static boolean checkCameraFacing(final int facing) {
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            if (facing == info.facing) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the final outcome to the DataCallBack based on exStatus. On success the particular
     * list (bank and ID cards decoded into their own types, other cards passed as is) is sent
     * before the raw CardInfo list. Timeout and failure report the stored bitmap only when one was
     * set, while permission and init errors report null. Afterwards the callback is dropped and
     * the status reset, so a second call reports nothing.
     */
    void nativeOnDetected() {
        switch (exStatus) {
            case RECOGNIZE_SUCCESS:
                List<Parcelable> resultp = new ArrayList<>();
                for (CardInfo r : result) {
                    switch (r.cardType_2) {
                        case DALRAVEXCardTypeBANKCARD:
                            resultp.add(EXBankCardResult.decode(r));
                            break;
                        case DALRAVEXCardTypeIDCARD:
                            resultp.add(EXIDCardResult.decode(r));
                            break;
                        default:
                            resultp.add(r);
                            break;
                    }
                }
                // Both success callbacks go to the same listener, particular results first and the
                // raw list second.
                if (callBack != null) {
                    callBack.onRecParticularSuccess(exStatus, resultp);
                    callBack.onRecSuccess(exStatus, result);
                }
                break;
            case RECOGNIZE_TIMEOUT:
            case RECOGNIZE_FAILED:
                // If setFailedBitmap was never called, the failure callback is skipped entirely
                // rather than sent with null.
                if (callBack != null && failedBitmap != null) {
                    callBack.onRecFailed(exStatus, failedBitmap.get());
                }
                break;
            case CAMERA_PERMISSION:
            case INIT_FAILED:
                if (callBack != null) {
                    callBack.onRecFailed(exStatus, null);
                }
                break;
            case RECOGNIZE_CANCEL:
                if (callBack != null) {
                    callBack.onRecCanceled(exStatus);
                }
                break;
            default:
                break;
        }
        // Clearing the callback ensures that one recognize call produces at most one outcome, even
        // if the capture screen reports twice.
        callBack = null;
        setExStatus(ExStatus.RECOGNIZE_FAILED);
    }


    /**
     * The custom-view counterpart of nativeOnDetected: on success it converts the shared result
     * list the same way, and on failure both listener methods receive null. Unlike
     * nativeOnDetected, it keeps the listener and does not reset the status.
     */
    void customNativeOnDetected(boolean isSuccess) {
        if (isSuccess) {
            List<Parcelable> resultp = new ArrayList<>();
            for (CardInfo r : result) {
                switch (r.cardType_2) {
                    case DALRAVEXCardTypeBANKCARD:
                        resultp.add(EXBankCardResult.decode(r));
                        break;
                    case DALRAVEXCardTypeIDCARD:
                        resultp.add(EXIDCardResult.decode(r));
                        break;
                    default:
                        resultp.add(r);
                        break;
                }
            }
            if (viewEventChild != null) {
                viewEventChild.onRecoCompleted(resultp);
                viewEventChild.onRecoCompletedCommon(result);
            }
        } else {
            if (viewEventChild != null) {
                viewEventChild.onRecoCompleted(null);
                viewEventChild.onRecoCompletedCommon(null);
            }
        }

    }

    /**
     * 获取银行卡信息
     *
     * @param bankCardNumber 银行卡卡号
     * @return 返回一个银行卡结果类
     * @deprecated 请使用{@link DomCardManager#getBankInfo(Activity, String)}
     */
    @Deprecated
    public EXBankCardResult getBankInfo(String bankCardNumber) {
        // The deprecated form takes its Activity from EngineManager instead of from the caller;
        // otherwise it matches the two-argument overload below.
        Activity activity = EngineManager.getInstance().getActivity();
        if (!EngineManager.getInstance().initEngine(activity, new EngineManager.cardType[]{EngineManager.cardType.DALRAVEXCardTypeBANKCARD})) {
            LogUtils.e("Init Failed!");
            return null;
        }
        // The native lookup returns a JSON string for the card number; only a "status" of 0 counts
        // as found, and the same JSON is then decoded together with the number.
        String str = EngineManager.getInstance().getModelManager().getDeepEngineNative().getBankcardBinByNumber(EngineManager.getInstance().getModelManager().getNativePointer(), bankCardNumber);
        JSONObject JSONresult;
        try {
            JSONresult = new JSONObject(str);
            int status = JSONresult.getInt("status");
            if (status == 0) {
                return new EXBankCardResult().decode(bankCardNumber, JSONresult);
            } else {
                LogUtils.e("no info!");
                return null;
            }
        } catch (JSONException e) {
            LogUtils.e("Json Failed!");
            return null;
        }
    }

    /**
     * 获取银行卡信息
     *
     * @param activity       当前获取信息的Activity，一般是获取卡信息的页面
     * @param bankCardNumber 银行卡卡号
     * @return 返回一个银行卡结果类
     */
    public EXBankCardResult getBankInfo(Activity activity, String bankCardNumber) {
        // Initialises the engine for bank cards before each lookup and returns null when that
        // fails, when status is non-zero, or when the JSON cannot be parsed or has no integer
        // "status".
        if (!EngineManager.getInstance().initEngine(activity, new EngineManager.cardType[]{EngineManager.cardType.DALRAVEXCardTypeBANKCARD})) {
            LogUtils.e("Init Failed!");
            return null;
        }
        String str = EngineManager.getInstance().getModelManager().getDeepEngineNative().getBankcardBinByNumber(EngineManager.getInstance().getModelManager().getNativePointer(), bankCardNumber);
        JSONObject JSONresult;
        try {
            JSONresult = new JSONObject(str);
            int status = JSONresult.getInt("status");
            if (status == 0) {
                return new EXBankCardResult().decode(bankCardNumber, JSONresult);
            } else {
                LogUtils.e("no info!");
                return null;
            }
        } catch (JSONException e) {
            LogUtils.e("Json Failed!");
            return null;
        }
    }


    /**
     * 获取当前帧图像
     *
     * @return 返回当前的帧图像
     */
    public Bitmap getCurrentImage() {
        // Reads the last frame from the capture screen's CaptureActivityHandler, so it only
        // applies while a capture screen has been set through setmContext.
        CaptureActivityHandler handler = (CaptureActivityHandler) mCaptureAct.get().getHandler();
        return handler.getLastData();
    }


    public void setScanType(ScanType scanType) {
        this.scanType = scanType;
    }




    public void setUseSelectMode(boolean useSelectMode) {
        this.useSelectMode = useSelectMode;
    }

    /**
     * Leaves custom mode, so the control methods and getActivity have no effect for this session.
     * If a back camera exists it opens CaptureActivity and keeps the application context.
     * Otherwise it sets CAMERA_PERMISSION and calls nativeOnDetected at once, so the callback
     * receives onRecFailed with a null bitmap before this method returns.
     */
    void recognize(DataCallBack dataCallBack, Context context) {
        isCustom = false;
        setNative(true);
        callBack = dataCallBack;
        if (hardwareSupportCheck()) {
            Intent intent = new Intent(context, CaptureActivity.class);
            context.startActivity(intent);
            appContext = context.getApplicationContext();
        } else {
            setExStatus(ExStatus.CAMERA_PERMISSION);
            nativeOnDetected();
        }
    }

    public void recognize(DataCallBack dataCallBack, Context context, EngineManager.cardType[] cardTypes) {
        // Only the first card type is compared: an engine set up for {BANKCARD} and a call with
        // {IDCARD, ...} triggers re-initialisation, while arrays that differ only after index 0 do
        // not. An empty cardTypes array makes the index 0 lookup throw.
        if (EngineManager.getInstance().getCardTypes() == null || EngineManager.getInstance().getCardTypes()[0] != cardTypes[0]) {
            //以前未初始化过，或者初始化的引擎不同，需要重新初始化
            isInnerInit = true;
            // The cast requires the context to be an Activity; any other Context type throws
            // ClassCastException here.
            EngineManager.getInstance().initEngine((Activity) context, cardTypes);
        }
        recognize(dataCallBack, context);

    }

    /**
     * Registers the listener both as viewEvent, for frame error reports, and as viewEventChild,
     * for drawing and completion callbacks. Custom mode is left as setView last set it. Without a
     * back camera the listener gets onCameraDenied and no screen opens.
     */
    void recognize(ViewEvent event, Context context) {
        setNative(true);
        viewEvent = event;
        viewEventChild = event;
        if (hardwareSupportCheck()) {
            Intent intent = new Intent(context, CaptureActivity.class);
            context.startActivity(intent);
            appContext = context.getApplicationContext();
        } else {
            event.onCameraDenied();
        }
    }

    public void recognize(ViewEvent eventView, Context context, EngineManager.cardType[] cardTypes) {
        if (EngineManager.getInstance().getCardTypes() == null || EngineManager.getInstance().getCardTypes()[0] != cardTypes[0]) {
            //以前未初始化过，或者初始化的引擎不同，需要重新初始化
            isInnerInit = true;
            EngineManager.getInstance().initEngine((Activity) context, cardTypes);
        }
        recognize(eventView, context);
    }

    /**
     * Same flow as the ViewEvent overload, but the listener is stored as viewEventV2, so
     * imageOnError uses the three-argument form that can carry ErrorItem details.
     */
    void recognize(ViewEventV2 event, Context context) {
        setNative(true);
        viewEventV2 = event;
        viewEventChild = event;
        if (hardwareSupportCheck()) {
            Intent intent = new Intent(context, CaptureActivity.class);
            context.startActivity(intent);
            appContext = context.getApplicationContext();
        } else {
            event.onCameraDenied();
        }
    }

    public void recognize(ViewEventV2 eventView, Context context, EngineManager.cardType[] cardTypes) {
        if (EngineManager.getInstance().getCardTypes() == null || EngineManager.getInstance().getCardTypes()[0] != cardTypes[0]) {
            //以前未初始化过，或者初始化的引擎不同，需要重新初始化
            isInnerInit = true;
            EngineManager.getInstance().initEngine((Activity) context, cardTypes);
        }
        recognize(eventView, context);
    }

    /**
     * Runs photo recognition on the calling thread and stores its list in the shared result field.
     * A null or empty list reports onPhotoRecFailed with the input bitmap. Otherwise
     * onPhotoRecSuccess receives the raw list and then onPhotoRecParticularSuccess the decoded
     * one, both on the calling thread.
     */
    void recPhoto(final PhotoCallBack photoCallBack, final Bitmap bmp) {
        if (photoCallBack == null) {
            LogUtils.e("无callBack");
            return;
        }
        result = QuadPhoto.photoRec(bmp);
        if (result != null && result.size() > 0) {
            List<Parcelable> resultp = new ArrayList<>();
            for (CardInfo r : result) {
                switch (r.cardType_2) {
                    case DALRAVEXCardTypeBANKCARD:
                        resultp.add(EXBankCardResult.decode(r));
                        break;
                    case DALRAVEXCardTypeIDCARD:
                        resultp.add(EXIDCardResult.decode(r));
                        break;
                    default:
                        resultp.add(r);
                        break;
                }
            }
            if (result.size() == resultp.size()) {
                photoCallBack.onPhotoRecSuccess(result);
                photoCallBack.onPhotoRecParticularSuccess(resultp);
            }
        } else {
            photoCallBack.onPhotoRecFailed(bmp);
        }
    }

    /**
     * 对读入的图片进行图片识别，引擎未初始化或类型不同时会先初始化，识别后结束引擎
     *
     * @param photoCallBack 识别后的回调
     * @param bmp           待识别图像
     */
    public void recPhoto(final PhotoCallBack photoCallBack, final Bitmap bmp, Activity activity, EngineManager.cardType[] cardTypes) {
        if (photoCallBack == null) {
            LogUtils.e("无callBack");
            return;
        }
        //判断引擎是否初始化过，未初始化过，更新未最新状态
        if (EngineManager.getInstance().getCardTypes() == null || EngineManager.getInstance().getCardTypes()[0] != cardTypes[0]) {
            //以前未初始化过，或者初始化的引擎不同，需要重新初始化
            isInnerInit = true;
            EngineManager.getInstance().initEngine(activity, cardTypes);
        }
        recPhoto(photoCallBack, bmp);
        // The engine is finished after every synchronous call, whether or not this call
        // initialised it, so the next recognition has to initialise it again.
        EngineManager.getInstance().finishEngine();
    }

    /**
     * Moves recognition to a new thread and posts each callback to the UI thread through the
     * Activity that EngineManager holds, so that Activity must be set before this runs.
     */
    void recPhotoAsync(final PhotoCallBack photoCallBack, final Bitmap bmp) {
        if (photoCallBack == null) {
            LogUtils.e("无callBack");
            return;
        }
        new Thread() {
            public void run() {
                final List<CardInfo> cardInfos = QuadPhoto.photoRec(bmp);
                // Also writes the shared static result field from the background thread.
                result = cardInfos;
                final Activity mActivity = EngineManager.getInstance().getActivity();
                if (cardInfos != null && cardInfos.size() > 0) {
                    final List<Parcelable> resultP = new ArrayList<>();
                    for (CardInfo r : cardInfos) {
                        switch (r.cardType_2) {
                            case DALRAVEXCardTypeBANKCARD:
                                resultP.add(EXBankCardResult.decode(r));
                                break;
                            case DALRAVEXCardTypeIDCARD:
                                resultP.add(EXIDCardResult.decode(r));
                                break;
                            default:
                                resultP.add(r);
                                break;
                        }
                    }
                    if (cardInfos.size() == resultP.size()) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                photoCallBack.onPhotoRecSuccess(cardInfos);
                                photoCallBack.onPhotoRecParticularSuccess(resultP);
                            }
                        });
                    }
                } else {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            photoCallBack.onPhotoRecFailed(bmp);
                        }
                    });
                }
                //自动结束初始化内容
                if (isInnerInit) {
                    EngineManager.getInstance().finishEngine();
                    isInnerInit = false;
                }
            }
        }.start();
    }

    /**
     * 对读入的图片进行异步图片识别，引擎未初始化或类型不同时会先初始化
     *
     * @param photoCallBack 识别后的回调
     * @param bmp           待识别图像
     */
    public void recPhotoAsync(final PhotoCallBack photoCallBack, final Bitmap bmp, Activity activity, EngineManager.cardType[] cardTypes) {
        // Unlike the synchronous overload, this one leaves the engine running unless it
        // initialised it here, in which case the background thread finishes it.
        if (photoCallBack == null) {
            LogUtils.e("无callBack");
            return;
        }
        //判断引擎是否初始化过，未初始化过，更新未最新状态
        if (EngineManager.getInstance().getCardTypes() == null || EngineManager.getInstance().getCardTypes()[0] != cardTypes[0]) {
            //以前未初始化过，或者初始化的引擎不同，需要重新初始化
            EngineManager.getInstance().initEngine(activity, cardTypes);
            isInnerInit = true;
        }
        recPhotoAsync(photoCallBack, bmp);
    }

    /**
     * A non-null view switches on custom mode, which the control methods, getActivity and several
     * listener paths check; null switches it off.
     */
    public void setView(View custumView) {
        customView = new SoftReference<>(custumView);
        if (custumView != null) {
            isCustom = true;
        } else {
            isCustom = false;
        }
    }

    /**
     * 设置超时
     *
     * @param time 超时时间
     */
    public void setTimeOut(long time) {
        // Setting a timeout also enables it, and there is no setter that turns it off again.
        this.useTimeOut = true;
        this.timeOut = time;
    }

    /**
     * 设置是否自动打开闪光灯
     *
     * @param isAuto true: 自动打开   false:关闭闪光灯
     */
    public void setAutoFlash(boolean isAuto) {
        this.autoFlash = isAuto;
    }

    @Deprecated
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }


    /**
     * 设置识别失败Toast的字体大小
     *
     * @param size 字体大小
     */
    public void setErrorTextSize(int size) {
        this.errorTextSize = size;
    }

    /**
     * 设置识别失败Toast的字体颜色
     *
     * @param color 字体颜色Color
     */
    public void setErrorTextColor(int color) {
        this.errorTextColor = color;
    }

    /**
     * 设置是否显示照片识别的入口
     *
     * @param isShow 是否显示
     */
    public void setShowPhoto(boolean isShow) {
        this.showPhoto = isShow;
    }



    /**
     * 设置是否显示logo
     *
     * @param isShow 是否显示
     */
    public void setShowLogo(boolean isShow) {
        isShowLogo = isShow;
    }

    /**
     * 设置是否使用ProgressDialog,沿用当前的等待时间与文本
     *
     * @param use 是否使用
     */
    public void setUseProgressDialog(boolean use) {
        // Keeps the current delay and text, so only the on/off flag changes.
        setUseProgressDialog(use, this.progressDialogDelayTime, this.progressDialogDelayText);
    }

    /**
     * @param use                   是否使用
     * @param progressDialogDelayMS 显示时间
     * @param progressDialogDelayText  显示文本
     */
    public void setUseProgressDialog(boolean use, int progressDialogDelayMS, String progressDialogDelayText) {
        this.useProgressDialog = use;
        this.progressDialogDelayTime = progressDialogDelayMS;
        this.progressDialogDelayText = progressDialogDelayText;
    }

    /**
     * 获取当前持有的Activity，可能为空
     *
     * @return 当前Activity
     */
    public Activity getActivity() {
        // Returns the capture screen only in custom mode and only while it has not been reclaimed;
        // in default mode it is always null.
        if (isCustom) {
            if (mCaptureAct != null)
                return mCaptureAct.get();
            return null;
        } else {
            return null;
        }
    }

    /**
     * 打开图库，非自定义UI不能调用
     */
    public void openPhoto() {
        // Posts message 1006 to the capture screen's handler. Like every control method below, it
        // does nothing outside custom mode or before setmContext supplies a handler.
        if (isCustom) {
            if (null != recoHandler) {
                Message msg = recoHandler.obtainMessage(1006);
                recoHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 停止识别 暂停摄像头识别，并且不识别，不恢复。
     */
    public void stopRecognize() {
        // Clears Pause without touching PauseView and posts message 1002.
        if (isCustom) {
            Pause = false;
            if (null != recoHandler) {
                Message msg = recoHandler.obtainMessage(1002);
                recoHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 继续识别 启动摄像头识别
     */
    public void continueRecognizeWithSide() {
        // Clears both pause flags and refreshes the scan view before posting 1004; without a
        // listener, neither the refresh nor the message happens, even though the flags are already
        // cleared.
        if (isCustom) {
            Pause = false;
            PauseView = false;
            if (null != recoHandler) {
                if (viewEventChild != null) {
                    viewEventChild.refreshScanViewByRecoContinue();
                    Message msg = recoHandler.obtainMessage(1004);
                    recoHandler.sendMessage(msg);
                }
            }

        }
    }

    /**
     * 暂停识别 暂停摄像头识别，但不暂停预览流
     */
    public void pauseRecognizeWithStream() {
        // Sets Pause but not PauseView, then posts 1005 with false; with no listener the flags
        // stay unchanged and nothing is sent.
        if (isCustom) {
            if (viewEventChild != null) {
                Pause = true;
                PauseView = false;
                viewEventChild.refreshScanViewByRecoPause();
                if (null != recoHandler) {
                    Message msg = recoHandler.obtainMessage(1005, false);
                    recoHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * 停止识别 暂停摄像头识别，且暂停预览流
     */
    public void stopRecognizeWithStream() {
        // Sets both pause flags and posts 1005 with true, so the handler can tell this case apart
        // from pauseRecognizeWithStream by the message object.
        if (isCustom) {
            if (viewEventChild != null) {
                Pause = true;
                PauseView = true;
                viewEventChild.refreshScanViewByRecoPause();
                if (null != recoHandler) {
                    Message msg = recoHandler.obtainMessage(1005, true);
                    recoHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * 开启关闭闪光灯
     */
    public void setFlash(boolean status) {
        if (isCustom) {
            if (null != recoHandler) {
                // The requested flash state travels as the message object of code 1007.
                Message msg = recoHandler.obtainMessage(1007, status);
                recoHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Clamps to 0..128, so -5 becomes 0 and 200 becomes 128; getMap sends the value as
     * "blank_border_size".
     */
    public void setMargin(int margin) {
        if (margin < 0)
            margin = 0;
        if (margin > 128) {
            margin = 128;
        }
        mMargin = margin;
    }

    /**
     * Clamps to 0..1, so 1.5 becomes 1.0; sent as "occlusion_th".
     */
    public void setCover(float cover) {
        if (cover < 0)
            cover = 0;
        if (cover > 1.0f) {
            cover = 1.0f;
        }
        mCover = cover;
    }

    /**
     * Clamps to 0..1; sent as "reflective_light_th".
     */
    public void setReflective(float reflective) {
        if (reflective < 0)
            reflective = 0;
        if (reflective > 1.0f) {
            reflective = 1.0f;
        }
        mReflective = reflective;
    }

    /**
     * Marks an engine that recognize or recPhoto initialised on the caller's behalf; recPhotoAsync
     * finishes that engine and clears the flag when its thread ends.
     */
    boolean isInnerInit = false;
    /**
     * Defaults for the thresholds that getMap and getPhotoMap pass to the engine: the live scan
     * uses mBlurScore*, photo recognition uses mPhotoBlurScore*, and the rest are shared.
     */
    private float mBlurScoreAll = 0.6f;
    private float mBlurScoreCard = 0.5f;
    private float mPhotoBlurScoreAll = 0.6f;
    private float mPhotoBlurScoreCard = 0.5f;
    private float mReflective = 0.3f;

    int getMargin() {
        return mMargin;
    }

    float getReflective() {
        return mReflective;
    }

    float getCover() {
        return mCover;
    }

    private float mDistFar = 6.0f;
    private float mAngle = 12.0f;
    private int mMargin = 10;
    private float mCover = 0.2f;


    /**
     * 获取模糊度客户接口，第一参数为检出框整体之间的阈值，第二个为模糊度不包含检出框的阈值。
     *
     * @return 阈值
     */
    public float[] getBlurScore() {
        // Returns a new array on each call, so changing it does not change the stored thresholds.
        return new float[]{mBlurScoreAll, mBlurScoreCard};
    }

    /**
     * 设置模糊度的客户接口，第一参数为检出框整体之间的阈值，第二个为模糊度不包含检出框的阈值。
     */
    public void setBlurScore(float blurScoreAll, float blurScoreCard) {
        // The two values are clamped together: if either is negative both become 0, and if either
        // exceeds 1 both become 1. For example, (0.7, 1.2) is stored as (1.0, 1.0).
        if (blurScoreAll < 0 || blurScoreCard < 0) {
            blurScoreAll = 0.0f;
            blurScoreCard = 0.0f;
        }
        if (blurScoreAll > 1 || blurScoreCard > 1) {
            blurScoreAll = 1.0f;
            blurScoreCard = 1.0f;
        }
        mBlurScoreAll = blurScoreAll;
        mBlurScoreCard = blurScoreCard;
        LogUtils.i("change ValidationTHS setBlurScore C   :" + mBlurScoreCard + " b2:   " + blurScoreCard);
    }
    /**
     * Applies the same joint clamping as setBlurScore, but stores the pair that getPhotoMap uses
     * instead of the live-scan pair.
     */
    public void setPhotoBlurScore(float blurScoreAll, float blurScoreCard){
        if (blurScoreAll < 0 || blurScoreCard < 0) {
            blurScoreAll = 0.0f;
            blurScoreCard = 0.0f;
        }
        if (blurScoreAll > 1 || blurScoreCard > 1) {
            blurScoreAll = 1.0f;
            blurScoreCard = 1.0f;
        }
        mPhotoBlurScoreAll = blurScoreAll;
        mPhotoBlurScoreCard = blurScoreCard;
    }
    public float[] getPhotoBlurScore() {
        return new float[]{mPhotoBlurScoreAll, mPhotoBlurScoreCard};
    }

    /**
     * 获取倾斜角度的客户接口
     */
    public float getAngle() {
        return mAngle;
    }

    /**
     * 设置倾斜角度的客户接口
     */
    protected void setAngle(float angle) {
        // Clamps to 0..12, so 20 becomes 12; sent as "angle_error_th".
        if (angle < 0)
            angle = 0;
        if (angle > 12.0f) {
            angle = 12.0f;
        }
        mAngle = angle;
    }

    /**
     * 获取比例的客户接口
     */
    public float getDistFar() {
        return mDistFar;
    }

    /**
     * 设置比例的客户接口
     */
    protected void setDistFar(float distFar) {
        // Negative values become 0; the result is sent as "dist_far_scale".
        if (distFar < 0)
            distFar = 0;
        if (distFar > 7.0f) {
            distFar = 6.0f;
        }
        mDistFar = distFar;
    }


    /**
     * 这个接口内部使用，请不要进行使用
     */
    public Map<String, float[]> getMap() {
        // Builds a new map on each call from the current thresholds: "blur_score_ths" holds two
        // values and each other key one. "corner_outside_ratio" is fixed at 20.
        Map<String, float[]> thsMap = new HashMap<>();
        LogUtils.i("change ValidationTHS  getMap ：" + Arrays.toString(getBlurScore()));
        thsMap.put("blur_score_ths", getBlurScore());
        thsMap.put("corner_outside_ratio", new float[]{20.0f});
        thsMap.put("reflective_light_th", new float[]{getReflective()});
        thsMap.put("dist_far_scale", new float[]{getDistFar()});
        thsMap.put("angle_error_th", new float[]{getAngle()});
        thsMap.put("blank_border_size", new float[]{getMargin()});
        thsMap.put("occlusion_th", new float[]{getCover()});
        for (Map.Entry<String, float[]> entry : thsMap.entrySet()) {
            // Only the blur entry has two values, so this branch is the one that logs both of
            // them.
            if (entry.getValue().length > 1) {
                LogUtils.i("getMap ValidationTHS key blur_score：" + entry.getKey() + " 值value ：" + entry.getValue()[0] + " - " + entry.getValue()[1]);

            } else {
                LogUtils.i("getMap ValidationTHS key ：" + entry.getKey() + " 值value ：" + entry.getValue()[0]);
            }
        }
        return thsMap;
    }
    /**
     * Starts from the map held by the engine's model manager and writes the same keys into it,
     * using the photo blur pair in place of the live-scan pair.
     */
    protected Map<String, float[]> getPhotoMap() {
        Map<String, float[]> thsMap = EngineManager.getInstance().getModelManager().getMap();
        thsMap.put("blur_score_ths", getPhotoBlurScore());
        thsMap.put("corner_outside_ratio", new float[]{20.0f});
        thsMap.put("reflective_light_th", new float[]{getReflective()});
        thsMap.put("dist_far_scale", new float[]{getDistFar()});
        thsMap.put("angle_error_th", new float[]{getAngle()});
        thsMap.put("blank_border_size", new float[]{getMargin()});
        thsMap.put("occlusion_th", new float[]{getCover()});
        for (Map.Entry<String, float[]> entry : thsMap.entrySet()) {
            if (entry.getValue().length > 1) {
                LogUtils.i("getPhotoMap ValidationTHS key ：" + entry.getKey() + " 值value ：" + entry.getValue()[0] + " - " + entry.getValue()[1]);
            } else {
                LogUtils.i("getPhotoMap ValidationTHS key ：" + entry.getKey() + " 值value ：" + entry.getValue()[0]);
            }
        }
        return thsMap;
    }

    /**
     * Implemented by callers of recPhoto and recPhotoAsync. On success onPhotoRecSuccess is called
     * before onPhotoRecParticularSuccess. On failure only onPhotoRecFailed runs, with the input
     * bitmap.
     */
    public interface PhotoCallBack {
        void onPhotoRecFailed(Bitmap bitmap);

        void onPhotoRecParticularSuccess(List<Parcelable> results);

        void onPhotoRecSuccess(List<CardInfo> results);
    }
}
