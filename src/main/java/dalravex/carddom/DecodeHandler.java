/*
 * Runs on a decode thread's looper and turns camera preview frames into recognition results for
 * the capture activity. A decode message passes through gates (model ready, no recognition
 * running, 11 warm-up frames, pause, blur check) before the frame goes to the native engine. The
 * engine's JSON becomes a list of CardInfo, sent back as a success or failure message. Separately,
 * the engine calls onDrawQuad with the detected quadrilateral and validation bits, which are
 * scaled, rotated and drawn. The two paths share the scale factors, the error flags and the saved
 * frame copy, and brightness sampling switches on the flash.
 */
package dalravex.carddom;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import dalravex.dom.CardInfo;
import dalravex.dom.DeepEngineNative;
import dalravex.dom.ErrorItem;
import dalravex.dom.ModelManager;
import dalravex.domEngine.EngineManager;
import dalravex.domUtils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself in the constructor as the engine's draw callback and as the model manager's
 * source for the recognizing state.
 */
final class DecodeHandler extends Handler implements DeepEngineNative.Drawback,ModelManager.IsRecognize{
    /**
     * A weak reference, so this handler does not keep the activity alive.
     */
    private WeakReference<CaptureActivity> captureAct;
    /**
     * Static, so it is shared by every instance. It is set true around a recognition call and is
     * what getRecognize reports.
     */
    private static boolean isRecognizeing = false;
    /**
     * Factors from preview pixels to view-finder pixels, with the axes crossed. For a 1280x720
     * preview in a 1080x1920 view finder, xScale = 1920/1280 = 1.5 and yScale = 1080/720 = 1.5.
     */
    private double xScale = 1d;
    private double yScale = 1d;
    /**
     * Counts frames that get past the null, busy and init checks. Frames 1 to 11 are reported as
     * failed without recognition.
     */
    private int decode_count = 0;
    /**
     * Error flags decoded from the engine's validation bits in decodeQuad and passed on to the
     * drawing code. isFocusError is also set by the blur check in decode.
     */
    private boolean isFar = false;
    private boolean isOut = false;
    private boolean isAngleError = false;
    private boolean isReflective = false;
    private boolean isFocusError = false;
    private boolean isCover = false;
    /**
     * True until the validation thresholds have been pushed to the engine. Quit sets it back, so
     * the next session pushes them again.
     */
    private boolean isFirst = true;
    Map<String, float[]> map;
    private int count = 0;
    private long totalOcrTime = 0;
    /**
     * Brightness is sampled at most once per 300 ms, measured from this time.
     */
    private long lastRecordTime = System.currentTimeMillis();
    /**
     * Ring of the last four mean brightness samples. They start at 255, so four dark samples in a
     * row are needed before the scene counts as dark.
     */
    private int darkIndex = 0;
    private long[] darkList = {255, 255, 255, 255};
    /**
     * Lets the automatic flash turn on at most once per handler.
     */
    private boolean first = true;
    /**
     * Message ids looked up by resource name in the host package, compared against msg.what
     * instead of constants.
     */
    private int decode_id;
    private int decode_failed_id;
    private int decode_succeeded_id;
    private int quit_id;
    /**
     * Size and bytes of the last frame that passed the blur check, kept for getLastData.
     */
    private int mPreviewWidth;
    private int mPreviewHeight;
    private byte[] lastData;

    /**
     * Reused point list for the custom drawing callback, cleared on each draw.
     */
    private ArrayList<PointF> pointFS;

    private ModelManager modelManager;

    private DeepEngineNative deepEngineNative;

    /**
     * Progress dialog shown after a delay, with its timer and pending task, managed in decodeQuad
     * and torn down on quit.
     */
    ProgressDialog pd;

    Timer timer;

    TimerTask timerTask;



    /**
     * The model manager must be fetched first, because the native engine comes from it. The two
     * registrations send engine callbacks and recognizing queries to this object.
     */
    DecodeHandler(CaptureActivity activity) {
        this.modelManager = EngineManager.getInstance().getModelManager();
        this.deepEngineNative = modelManager.getDeepEngineNative();
        this.captureAct = new WeakReference<>(activity);
        deepEngineNative.setDrawCallBack(this);
        modelManager.setRecognize(this);
        isRecognizeing = modelManager.isRecognize.getRecognize();

        decode_id = ViewUtil.getResourseIdByName(DomCardManager.getInstance().getPackageName(),"id","dalravex_msg_decode");
        decode_failed_id = ViewUtil.getResourseIdByName(DomCardManager.getInstance().getPackageName(),"id","dalravex_msg_decode_failed");
        decode_succeeded_id = ViewUtil.getResourseIdByName(DomCardManager.getInstance().getPackageName(),"id","dalravex_msg_decode_succeeded");
        quit_id = ViewUtil.getResourseIdByName(DomCardManager.getInstance().getPackageName(),"id","dalravex_msg_quit");
    }

    /**
     * Reports the shared static flag, not per-instance state.
     */
    public static boolean isIsRecognizeing() {
        return isRecognizeing;
    }

    @SuppressLint("NewApi")
    @Override
    public void handleMessage(Message msg) {
        // The scales are recomputed on every frame from the camera resolution and the current
        // view-finder size, so a resized view finder is picked up. msg.obj holds the frame, arg1
        // its width and arg2 its height.
        if (msg.what == decode_id) {
            Point previewResolution = CameraManager.get().getCCM().getCameraResolution();
            Point viewFinderSize = captureAct.get().getViewFinderViewSize();
            xScale = viewFinderSize.y * 1d / previewResolution.x;
            yScale = viewFinderSize.x * 1d / previewResolution.y;
            if(ModelManager.hasInit()){
                decode((byte[]) msg.obj, msg.arg1,msg.arg2);
            }
        } else if (msg.what == quit_id) {
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            if (pd != null) {
                pd.dismiss();
            }

            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            Looper looper = Looper.myLooper();
            if (looper != null) {
                looper.quitSafely();
            }
            isFirst = true;
        }
    }

    /**
     * Order of work: the busy and init gates, then brightness, then a one-time threshold push,
     * then the warm-up and pause gate, the blur check, the frame copy, and finally the native
     * recognition. Each exit that skips recognition still sends decode_failed to the activity.
     */
    private void decode(final byte[] data, final int width, final int height) {
        LogUtils.e(" ocr has recognizeing "+modelManager.isRecognize.getRecognize());
        // Frames that arrive while the engine reports a recognition in progress are dropped
        // without any message.
        if (data == null || modelManager.isRecognize.getRecognize()) {
            LogUtils.e(" ocr has recognizeing "+isRecognizeing+" data is null"+data);
            return;
        }
        if(!ModelManager.hasInit()){
            LogUtils.i("ModelManager.hasInit()->false");
            return;
        }
        // Brightness runs before the warm-up gate, so the flash logic also sees the first frames.
        light(data, width, height);
        if(isFirst){
            isFirst = false;
            map = DomCardManager.getInstance().getMap();
            Set<Map.Entry<String, float[]>> entrySet = map.entrySet();
            String key;
            float[] value;
            for (Map.Entry<String, float[]> stringEntry : entrySet) {
                key = stringEntry.getKey();
                value = stringEntry.getValue();
                if (value.length > 1) {
                    LogUtils.i("decode ValidationTHS blur_score key ："+key+" 值value ："+value[0]+" - "+value[1]);
                } else {
                    LogUtils.i("decode ValidationTHS key ："+key+" 值value ："+value[0]);
                }
            }
            // The thresholds from DomCardManager are handed to the engine once. A negative result
            // closes the capture activity.
            long setValidationThsResult = deepEngineNative.setValidationThs(modelManager.getNativePointer(),map,EngineManager.getInstance().getActivity());
            if(setValidationThsResult < 0){
                captureAct.get().finish();
                LogUtils.e("参数设置有误:"+setValidationThsResult);
            }
        }
        decode_count++;
        // With decode_count at 1 through 11, or while paused, the frame is answered with
        // decode_failed. The 12th counted frame is the first to reach the engine.
        if (decode_count < 12 || DomCardManager.getInstance().isPause()) {
            Message.obtain(captureAct.get().getHandler(), decode_failed_id).sendToTarget();
            return;
        }
        this.mPreviewWidth = width;
        this.mPreviewHeight = height;
        // A blurred frame is decided by the engine before any copy or recognition.
        isFocusError = deepEngineNative.isImageBlur(modelManager.getNativePointer(), data, width, height);
        // The copy buffer is reused and reallocated only when a frame is larger than it.
        if (lastData == null || lastData.length < data.length) {
            lastData = null;
            lastData = new byte[data.length];
        }
        System.arraycopy(data, 0, lastData, 0, lastData.length);
        if (isFocusError) {
            // Draws an empty quad with isFocusError set, so the UI shows the focus error before
            // failing the frame.
            DrawZeroQuad(null,null);
            Message.obtain(captureAct.get().getHandler(), decode_failed_id).sendToTarget();
            return;
        }
        // Set before the native call, so getRecognize answers true while recognizeStream runs.
        isRecognizeing = true;
        Handler handler = captureAct.get().getHandler();
        handler.sendMessage(handler.obtainMessage(1005, false));
        long startTime = System.currentTimeMillis();
        LogUtils.d("Ocr Start");
        // Height is passed before width here.
        String jsonString = deepEngineNative.recognizeStream(modelManager.getNativePointer(), data, height , width ,false,0,false);
        LogUtils.d("jsonString: " + jsonString);
        LogUtils.d("Ocr end");
        // Running count and total time give the logged average recognition time.
        count++;
        totalOcrTime = totalOcrTime + System.currentTimeMillis() - startTime;
        LogUtils.d("ocr time one      " + (System.currentTimeMillis() - startTime));
        LogUtils.d("ocr time cc " + count);
        LogUtils.d("ocr time avg " + (totalOcrTime / count));
        // A parse error leaves jsonObject null, which ends in the failure message below.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray get_shapes = null;
        if (jsonObject != null) {
            get_shapes = processOcrJson(jsonObject);
        }
        if (null != get_shapes) {
            // Success needs every shape to parse; one failed parse or JSON error reports failure
            // for the whole frame. The frame is read once, as getLastData releases it, and
            // every card of the frame gets it.
            List<CardInfo> infoList = new ArrayList();
            Bitmap lastBitmap = getLastData();
            for (int i = 0; i < get_shapes.length(); i++) {
                CardInfo cardInfo = new CardInfo();
                try {
                    JSONObject obj_card_struct = (JSONObject) get_shapes.get(i);
                    cardInfo.setFromStream(true);
                    if (!cardInfo.parseRecoResult(obj_card_struct, deepEngineNative.getOCRImage(modelManager.getNativePointer()) , lastBitmap)) {
                        Message.obtain(captureAct.get().getHandler(), decode_failed_id).sendToTarget();
                        isRecognizeing = false;
                        return;
                    }
                    infoList.add(cardInfo);
                } catch (JSONException e) {
                    Message.obtain(captureAct.get().getHandler(), decode_failed_id).sendToTarget();
                    isRecognizeing = false;
                    return;
                }
                // Cleared after each shape, as well as on every exit.
                isRecognizeing = false;

            }
            if(infoList.size() == get_shapes.length()){
                // The success message carries the whole list of parsed cards as msg.obj.
                Message message = Message.obtain(captureAct.get().getHandler(), decode_succeeded_id, infoList);
                message.sendToTarget();
                isRecognizeing = false;
                return;
            }

        }
        // Reached when processOcrJson gave null, for example when there are no shapes or a shape
        // reported no success.
        isRecognizeing = false;
        Message.obtain(captureAct.get().getHandler(), decode_failed_id).sendToTarget();

    }


    /**
     * Returns the shapes array from the engine result. An empty array gives null, and one shape
     * whose struct_result.success is false makes the whole result null.
     */
    static JSONArray processOcrJson(JSONObject jsonObject) {
        JSONArray shapes = null;
        try {
            LogUtils.i("Status code: " + jsonObject.getInt("status"));
            shapes = jsonObject.getJSONArray("shapes");
            LogUtils.d("shapes" + shapes);
            if (0 == shapes.length()) {
                return null;
            } else {
                for (int it = 0; it < shapes.length(); it++) {
                    JSONObject object = (JSONObject) shapes.get(it);
                    if (!object.optJSONObject("struct_result").getBoolean("success")) {
                        shapes = null;
                        break;
                    }
                }
            }
            return shapes;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return shapes;
    }


    /**
     * Engine callback with the detection JSON. No shapes clears every flag and draws an empty
     * quad. For each shape its val_results become ErrorItems, and it is drawn in turn; each draw
     * replaces the last, so the final shape is what stays on screen.
     */
    @Override
    public void onDrawQuad(String quadInfo) {
        try {
            JSONObject jsonObject = new JSONObject(quadInfo);
            JSONArray get_shapes = jsonObject.getJSONArray("shapes");
            if (0 == get_shapes.length()) {
                isFar = false;
                isOut = false;
                isAngleError = false;
                isReflective = false;
                isFocusError = false;
                isCover = false;
                DrawZeroQuad(null,null);
            } else {
                ErrorItem[] mErrorItems = null;
                for (int it = 0; it < get_shapes.length(); it++) {
                    JSONObject object = get_shapes.getJSONObject(it);
                    int validation = object.getInt("validation");
                    JSONArray jsBox = object.getJSONArray("box");
                    JSONArray errorList = object.getJSONArray("val_results");
                    mErrorItems = new ErrorItem[errorList.length()];
                    for (int index = 0; index < errorList.length(); index++) {
                        JSONObject errorItem = errorList.getJSONObject(index);
                        mErrorItems[index] = new ErrorItem();
                        mErrorItems[index].class_id = errorItem.getInt("class_id");
                        mErrorItems[index].item_quad = getBoxPoint(errorItem.getJSONArray("box"));
                    }
                    decodeQuad(validation,jsBox,mErrorItems);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With the progress dialog enabled, every call cancels the pending dialog, dismisses a shown
     * one and schedules a new one. The dialog therefore appears only after the delay passes with
     * no further quad callback. The box is then mapped to view-finder coordinates and drawn with
     * the flags decoded from validation.
     */
    private void decodeQuad(int validation, JSONArray jsBox, final ErrorItem[] mErrorItems) throws JSONException {
        if(DomCardManager.getInstance().isUseProgressDialog()){
            if(timerTask != null){
                timerTask.cancel();
                timerTask = null;
            }
            if (pd != null) {
                pd.dismiss();
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask thread has no looper, so one is prepared here before the
                    // dialog is created and shown; dismissing the dialog quits it, which ends
                    // the task and lets the cancelled timer's thread end.
                    Looper.prepare();
                    pd = new ProgressDialog((Context) captureAct.get(), 4);
                    pd.setMessage(DomCardManager.getInstance().getProgressDialogDelayText());
                    pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Looper.myLooper().quit();
                        }
                    });
                    pd.show();
                    Looper.loop();

                }
            };
            timer.schedule(timerTask, DomCardManager.getInstance().getProgressDialogDelayTime());
        }
        // Box points are [x, y] pairs in preview pixels, packed as x0,y0,...,x3,y3.
        float[] quad_new = new float[8];
        for (int jt = 0; jt < jsBox.length(); jt++) {
            quad_new[jt * 2] = jsBox.getJSONArray(jt).getInt(0);
            quad_new[jt * 2 + 1] = jsBox.getJSONArray(jt).getInt(1);
        }
        LogUtils.d(" Quad: " + Arrays.toString(quad_new)+"---"+validation);
        // Even indices are x and take xScale; odd indices are y and take yScale.
        for (int i = 0; i < quad_new.length; i++) {
            if (i % 2 == 0) {
                quad_new[i] = (float) (quad_new[i] * xScale);
            } else {
                quad_new[i] = (float) (quad_new[i] * yScale);
            }
        }
        Point point = captureAct.get().getViewFinderViewSize();
        float[] quad = new float[quad_new.length];
        // For 8 values the loop runs once. Each output point is (viewWidth - y, x), a quarter turn
        // into the portrait view finder, and the output starts from input point 3, then points 0,
        // 1 and 2. With a 1080 wide view, scaled point (150, 75) becomes (1005, 150).
        for (int i = 0; i < quad_new.length / 8; i++) {
            quad[5 * i] = point.x - quad_new[7 + i * 8];
            quad[5 * i + 1] = quad_new[6 + i * 8];
            quad[5 * i + 2] = point.x - quad_new[1 + i * 8];
            quad[5 * i + 3] = quad_new[0 + i * 8];
            quad[5 * i + 4] = point.x - quad_new[3 + i * 8];
            quad[5 * i + 5] = quad_new[2 + i * 8];
            quad[5 * i + 6] = point.x - quad_new[5 + i * 8];
            quad[5 * i + 7] = quad_new[4 + i * 8];
        }
        // Bit 0 is far, bit 1 out of frame, bit 2 or bit 8 angle, bit 3 reflective, bit 4 focus
        // and bit 5 cover. For example, 261 = 256 + 4 + 1 sets far and angle error. A negative
        // value clears all flags and draws an empty quad.
        if (validation >= 0) {
            isFar = (validation & 1) == 1;
            isOut = ((validation >> 1) & 1) == 1;
            isAngleError = ((validation >> 2) & 1) == 1 || ((validation >> 8) & 1) == 1;
            isReflective = ((validation >> 3) & 1) == 1;
            isFocusError = ((validation >> 4) & 1) == 1;
            isCover = ((validation >> 5) & 1) == 1;
            DrawZeroQuad(quad,mErrorItems);
        } else {
            isFar = false;
            isOut = false;
            isAngleError = false;
            isReflective = false;
            isFocusError = false;
            isCover = false;
            DrawZeroQuad(null,null);
        }
    }

    /**
     * Throttled to one sample per 300 ms. It samples every 10th byte of the luma plane and runs
     * only when the frame length is exactly width*height*1.5, the size of a 4:2:0 frame such as
     * NV21.
     */
    private void light(byte[] data, int width, int height) {
        long current = System.currentTimeMillis();
        if (current - lastRecordTime < 300) {
            return;
        }
        lastRecordTime = current;
        long e = 0;
        long length = width * height;
        if (Math.abs(data.length - length * 1.5f) < 0.00001f) {
            int step = 10;
            for (int i = 0; i < length; i += step) {
                e += (long) (data[i] & 0xFF);

            }
            // Integer mean over the samples. A 1280x720 frame gives 921600 luma bytes, 92160
            // samples and a divisor of 92160.
            e = e / (length / step);
            // Wraps the write index into the four-slot ring before storing.
            darkIndex = (darkIndex % darkList.length);
            darkList[darkIndex] = e;
            darkIndex += 1;
            boolean isDark = true;
            for (long aDarkList : darkList) {
                // A sample above 60 means the scene is not dark.
                if (aDarkList > 60) {
                    isDark = false;
                    break;
                }
            }
            if (isDark) {
                // The automatic flash needs the non-custom UI and auto-flash enabled, and it turns
                // on only once.
                if (first && !DomCardManager.getInstance().isCustom() && DomCardManager.getInstance().isAutoFlash()) {
                    first = false;
                    captureAct.get().getViewfinderView().setbLight(true);
                    //开灯
                    CameraManager.get().enableFlashlight();
                    captureAct.get().getViewfinderView().clear();
                }
            }
            if (DomCardManager.getInstance().isCustom()) {
                //亮度监听
                DomCardManager.getInstance().onLightChanged(e);
            }
        }
    }

    /**
     * Sends the quad and the current flags either to the host's custom callbacks, as a list of
     * PointF, or to the view-finder view. A null quad becomes four zero points, which clears the
     * drawn box.
     */
    private void DrawZeroQuad(float[] quad, ErrorItem[] mErrorItems) {
        if (pointFS == null) {
            pointFS = new ArrayList<>();
        } else {
            pointFS.clear();
        }

        if (quad != null) {
            if (DomCardManager.getInstance().isCustom()) {
                for (int k = 0; k < quad.length / 2; k++) {
                    PointF pointF = new PointF(quad[k * 2], quad[k * 2 + 1]);
                    pointFS.add(pointF);
                }
                DomCardManager.getInstance().imageOnError(isFocusError, isReflective, isFar, isOut, isAngleError, isCover,mErrorItems, captureAct.get().getFrameOrientation());
                DomCardManager.getInstance().customDrawRect(pointFS);
            } else {
                captureAct.get().getViewfinderView().setQuad(quad);
                captureAct.get().getViewfinderView().setErrorInfo(isFar, isOut, isAngleError, isReflective, isFocusError, isCover);
                // postInvalidate is used because it may be called from a thread other than the UI
                // thread.
                captureAct.get().getViewfinderView().postInvalidate();
            }
        } else {
            if (DomCardManager.getInstance().isCustom()) {
                for (int k = 0; k < 4; k++) {
                    PointF pointF = new PointF(0, 0);
                    pointFS.add(pointF);
                }
                DomCardManager.getInstance().imageOnError(isFocusError, isReflective, isFar, isOut, isAngleError, isCover, mErrorItems,captureAct.get().getFrameOrientation());
                DomCardManager.getInstance().customDrawRect(pointFS);
            } else {
                captureAct.get().getViewfinderView().setQuad(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
                captureAct.get().getViewfinderView().setErrorInfo(isFar, isOut, isAngleError, isReflective, isFocusError, isCover);
                captureAct.get().getViewfinderView().postInvalidate();
            }
        }
    }

    /**
     * Turns the saved NV21 frame into a Bitmap through JPEG compression at quality 80. The buffer
     * is released in finally, so a frame is converted at most once, and any exception gives null.
     */
    Bitmap getLastData() {
        if (lastData == null) {
            return null;
        }
        try {
            YuvImage ym = new YuvImage(lastData, ImageFormat.NV21, mPreviewWidth, mPreviewHeight, null);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ym.compressToJpeg(new Rect(0, 0, mPreviewWidth, mPreviewHeight), 80, bos);
            return BitmapFactory.decodeByteArray(bos.toByteArray(), 0, bos.size());
        } catch (Exception e) {
            return null;
        }finally {
            lastData = null;
        }
    }
    /**
     * Converts [x, y] pairs to PointF in the engine's own coordinates, without the view-finder
     * scaling.
     */
    private List<PointF> getBoxPoint(JSONArray jsonArray) throws JSONException {
        List<PointF> mPointFList = new ArrayList<>();


        for (int i = 0; i < jsonArray.length(); i++) {
            PointF pointF = new PointF(jsonArray.getJSONArray(i).getInt(0),jsonArray.getJSONArray(i).getInt(1));
            mPointFList.add(pointF);
        }
        return mPointFList;
    }
    /**
     * Implements the model manager's query by returning the shared static flag.
     */
    @Override
    public boolean getRecognize() {
        LogUtils.e("ocr has recognizeing get"+isRecognizeing);
        return isIsRecognizeing();
    }
}
