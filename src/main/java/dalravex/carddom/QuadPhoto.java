/*
 * Recognises a card image picked from the gallery. photoRec(Intent) shows a progress dialog and
 * starts a worker thread. The worker decodes the picked URI and runs _photoRec, which sets the
 * validation thresholds from DomCardManager's photo map, calls the native recogniser and parses
 * its JSON into mCardInfos and bSucceed. It then posts message 0 to MyHandler, which dismisses the
 * dialog, reports success or failure to DomCardManager and, outside custom mode, finishes the
 * activity. The static photoRec(Bitmap) runs the same engine steps synchronously and returns the
 * list or null. Both paths set the static isRecognizeing flag, which ModelManager reads through
 * getRecognize.
 */
package dalravex.carddom;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import dalravex.dom.CardInfo;
import dalravex.dom.DeepEngineNative;
import dalravex.dom.ModelManager;
import dalravex.domEngine.EngineManager;
import dalravex.domUtils.LogUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从相册选取图片识别模块
 */
class QuadPhoto implements ModelManager.IsRecognize {

    private CaptureActivity mActivity;
    // 模型管理类实例
    private ModelManager modelManager;
    // 识别进度显示
    private ProgressDialog pd;
    // 原始待识别图片
    private Bitmap srcBitmap = null;
    // 引擎实例
    private DeepEngineNative deepEngineNative;
    /**
     * Static, so it is shared by every instance and by the static photoRec; it is true only around
     * the native recognizeImage call.
     */
    private static boolean isRecognizeing;
    private MyHandler mHandler;
    /**
     * Starts false and becomes true only when every JSON entry has been parsed into a CardInfo.
     */
    private boolean bSucceed;
    /**
     * Filled by _photoRec and handed to DomCardManager on success, after which the handler sets
     * this field to null.
     */
    private List<CardInfo> mCardInfos;

    QuadPhoto(CaptureActivity activity) {
        modelManager = EngineManager.getInstance().getModelManager();
        // Registers this object as ModelManager's IsRecognize callback, so the engine side can ask
        // whether recognition is running.
        modelManager.setRecognize(this);
        deepEngineNative = modelManager.getDeepEngineNative();
        mActivity = activity;

        // A Handler built this way uses the looper of the constructing thread, so the result
        // callbacks run there rather than on the worker.
        mHandler = new MyHandler(this);
        mCardInfos = new ArrayList<>();

    }

    /**
     * 识别从相册选取的图片
     */
    void photoRec(final Intent data) {
        // 进度展示
        pd = ProgressDialog.show(mActivity, null, "正在识别，请稍候",
                false, true);
        // 开启识别另线程
        new Thread() {
            @Override
            public void run() {
                // The picked image's URI comes from the result Intent's data; it is opened through
                // the ContentResolver, not as a file path.
                Uri originalUri = data.getData();
                Bitmap bm = getPathsTEST(mActivity, originalUri);
                // A null bitmap returns before the handler message is sent. No success or failure
                // callback is made and the activity is not finished.
                if (bm == null) {
                    LogUtils.e("Get Image Failed! please open external storage Permission");
                    pd.dismiss();
                    mActivity.setbPhotoReco(false);
                    return;
                }
                // Kept so the handler can pass the original image to DomCardManager as the failed
                // bitmap.
                srcBitmap = bm;
                // Results travel to the handler only through the bSucceed and mCardInfos fields.
                _photoRec(bm);
                // 结束异步线程的识别
                mHandler.sendEmptyMessage(0);
            }
        }.start();
        // These run on the calling thread right after the worker starts, so didFinishPhotoRec is
        // called before recognition has finished.
        mActivity.setbPhotoReco(false);
        mActivity.didFinishPhotoRec();
    }

    /**
     * 识别过程
     */
    private void _photoRec(Bitmap bitmap) {
        // Registers again so the engine queries this instance during the call below.
        modelManager.setRecognize(this);
        Map photo = DomCardManager.getInstance().getPhotoMap();
        if (photo != null && !photo.isEmpty()) {
            // A negative return is treated as a parameter error: it is logged and the activity is
            // finished.
            long value = deepEngineNative.setValidationThs(modelManager.getNativePointer(), photo, EngineManager.getInstance().getActivity());
            if (value < 0) {
                mActivity.finish();
                LogUtils.e("参数设置有误:" + value);
            }
            // The flag brackets the blocking native call, so getRecognize returns true only while
            // it runs.
            isRecognizeing = true;
            LogUtils.e("ocr has recognizeing photo" + "  start" + isRecognizeing);
            String recoResult = deepEngineNative.recognizeImage(modelManager.getNativePointer(), bitmap, 0, false);
            isRecognizeing = false;
            LogUtils.e("ocr has recognizeing photo" + "  end" + isRecognizeing);
            try {
                JSONObject resultObj = new JSONObject(recoResult);
                // A null array leaves bSucceed unchanged and adds no cards.
                JSONArray cardInfo = DecodeHandler.processOcrJson(resultObj);
                if (cardInfo != null) {
                    for (int i = 0; i < cardInfo.length(); i++) {
                        CardInfo resultCardInfo = new CardInfo();
                        try {
                            if (!resultCardInfo.parseRecoResult((JSONObject) cardInfo.get(i),
                                    deepEngineNative.getOCRImage(modelManager.getNativePointer()), bitmap)) {
                                // The first entry that fails to parse stops the loop; cards parsed
                                // before it stay in mCardInfos.
                                bSucceed = false;
                                return;
                            }
                            mCardInfos.add(resultCardInfo);
                        } catch (JSONException e) {
                            bSucceed = false;
                            LogUtils.e("JSON解析失败");
                            return;
                        }
                    }
                    // With two entries both parsed, the size is 2 and equals 2, so the result is
                    // success. An empty array also succeeds, with an empty list, because 0 equals
                    // 0.
                    if (mCardInfos.size() == cardInfo.length()) {
                        bSucceed = true;
                    }
                }
            } catch (JSONException e) {
                // A malformed top-level result is only logged, so bSucceed keeps its earlier
                // value.
                LogUtils.e("JSON解析失败");
            }
        } else {
            // Without a threshold map the native engine is never called.
            bSucceed = false;
        }
    }

    /**
     * Runs synchronously on the caller's thread with no dialog or handler. It returns the parsed
     * cards, an empty list for an empty result array, or null on any failure.
     */
    static List<CardInfo> photoRec(final Bitmap bitmap) {
        ModelManager modelManager = EngineManager.getInstance().getModelManager();
        // Returns null before touching the engine when the native pointer is above -90000 and at
        // most -80000, or when ModelManager reports it has not been initialised.
        if ((modelManager.getNativePointer() <= -80000 && modelManager.getNativePointer() > -90000) || !ModelManager.hasInit()) {
            LogUtils.e("Init failed.");
            return null;
        }
        DeepEngineNative deepEngineNative = modelManager.getDeepEngineNative();
        Map photo = DomCardManager.getInstance().getPhotoMap();
        if (photo != null && !photo.isEmpty()) {
            isRecognizeing = true;
            long setV = deepEngineNative.setValidationThs(modelManager.getNativePointer(), photo, EngineManager.getInstance().getActivity());
            if (setV < 0) {
                LogUtils.e("设置参数有误：" + setV);
                return null;
            }
            // The flag was raised before the thresholds were set, so on this path it also covers
            // the threshold call.
            String recoResult = deepEngineNative.recognizeImage(modelManager.getNativePointer(), bitmap, 0, false);
            isRecognizeing = false;
            try {
                JSONObject resultObj = new JSONObject(recoResult);
                JSONArray cardInfo = DecodeHandler.processOcrJson(resultObj);
                if (cardInfo != null) {
                    List<CardInfo> mCardInfos = new ArrayList<>();
                    for (int i = 0; i < cardInfo.length(); i++) {
                        CardInfo resultCardInfo = new CardInfo();
                        try {
                            if (!resultCardInfo.parseRecoResult((JSONObject) cardInfo.get(i),
                                    deepEngineNative.getOCRImage(modelManager.getNativePointer()), bitmap)) {
                                LogUtils.e("cardInfo JSON解析失败");
                                return null;
                            }
                            mCardInfos.add(resultCardInfo);
                        } catch (JSONException e) {
                            LogUtils.e("JSON解析失败");
                            return null;
                        }
                    }
                    // Every entry must parse; any failure has already returned null above.
                    if (mCardInfos.size() == cardInfo.length()) {
                        return mCardInfos;
                    }
                }
            } catch (JSONException e) {
                LogUtils.e("JSON解析失败");
            }

        } else {
            LogUtils.e("photo ValidationThs is null");
            return null;
        }
        // Reached when processOcrJson returns null or the top-level JSON does not parse.
        return null;
    }

    ProgressDialog getDialog() {
        return pd;
    }

    public String getPaths(Activity activity, Uri uri) {
        String path = null;

        if (Build.VERSION.SDK_INT >= 19) {
            if (uri.getScheme().compareTo(ContentResolver.SCHEME_CONTENT) == 0) {
                Cursor cursor = activity.getContentResolver().query(uri, null, null,
                        null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    path = cursor.getString(idx);
                    cursor.close();
                }
            } else if (uri.getScheme().toString().compareTo("file") == 0) {
                path = uri.toString().replace("file://", "");
            }
        }
        return path;
    }

    /**
     * Opens the URI read-only through the ContentResolver and decodes the full image from the
     * descriptor. It returns null for a null URI, an IOException (including a missing file) or an
     * undecodable image.
     */
    public Bitmap getPathsTEST(Activity activity, Uri uri) {
        Bitmap bm = null;
        LogUtils.i("testphotoget two");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        ParcelFileDescriptor parcelFileDescriptor = null;
        if (uri != null) {
            try {
                try {
                    parcelFileDescriptor = activity.getContentResolver().openFileDescriptor(uri, "r");
                    if (parcelFileDescriptor != null) {
                        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                        bm = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                    }
                } finally {
                    // The descriptor is closed whether or not decoding succeeded; a close failure
                    // is only logged.
                    if (parcelFileDescriptor != null) {
                        try {
                            parcelFileDescriptor.close();
                        } catch (IOException e) {
                            LogUtils.i("fail in close: " + e.getCause());
                        }
                    }

                }
            } catch (IOException e) {
                LogUtils.i("fail: " + e.getCause());
            }

        }

        return bm;
    }

    /**
     * 通过bitmap路径读取bitmap实例
     *
     * @param pathString 路径
     * @return 图片
     */
    private Bitmap getDiskBitmap(String pathString) {
        // Returns null when the file does not exist or when anything thrown during the decode is
        // caught.
        Bitmap bitmap = null;
        try {
            File file = new File(pathString);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(pathString);
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
        return bitmap;
    }

    /**
     * Lets ModelManager poll whether a native recognition call is in progress.
     */
    @Override
    public boolean getRecognize() {
        LogUtils.e("ocr has recognizeing photo" + isRecognizeing);
        return isRecognizeing;
    }

    /**
     * Holds the owner weakly, so a pending message does not keep QuadPhoto alive after its
     * activity is gone.
     */
    private static class MyHandler extends Handler {
        private WeakReference<QuadPhoto> weakReference;

        MyHandler(QuadPhoto quadPhoto) {
            this.weakReference = new WeakReference<>(quadPhoto);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // The standard dispatch runs first; everything below runs for every message, whatever
            // its what value.
            super.dispatchMessage(msg);
            QuadPhoto activity = weakReference.get();
            // 跳转时将视觉暂停开启
            DomCardManager.getInstance().Pause = false;
            if (activity == null) {
                return;
            }

            // The dialog is touched only while the activity is alive and not finishing.
            if (activity.mActivity != null && !activity.mActivity.isFinishing()) {
                if (activity.pd.isShowing())
                    // 隐藏进度展示
                    activity.pd.dismiss();
            }

            if (activity.bSucceed) { // 识别成功
                DomCardManager.getInstance().setExStatus(ExStatus.RECOGNIZE_SUCCESS);
                DomCardManager.getInstance().setResult(activity.mCardInfos);
                // The list now belongs to DomCardManager, so the field is dropped.
                activity.mCardInfos = null;
                // 回调显示自定义及结束Activity
                if (DomCardManager.getInstance().isCustom()) {
                    // In custom mode the activity is left open and the custom callback decides
                    // what happens next.
                    DomCardManager.getInstance().customNativeOnDetected(true);
                } else {
                    // Non-custom mode notifies through nativeOnDetected and then closes the
                    // capture screen.
                    DomCardManager.getInstance().nativeOnDetected();
                    activity.mActivity.finish();
                }
            } else { // 识别失败
                // Custom mode reports failure without setting a status or a failed bitmap.
                if (DomCardManager.getInstance().isCustom()) {
                    DomCardManager.getInstance().customNativeOnDetected(false);
                } else {
                    DomCardManager.getInstance().setExStatus(ExStatus.RECOGNIZE_FAILED);
                    // Hands over the original picked image so the failure can be shown or
                    // reported.
                    DomCardManager.getInstance().setFailedBitmap(activity.srcBitmap);
                    // 回调结束并结束Activity
                    DomCardManager.getInstance().nativeOnDetected();
                    activity.mActivity.finish();
                }
            }
        }
    }
}
