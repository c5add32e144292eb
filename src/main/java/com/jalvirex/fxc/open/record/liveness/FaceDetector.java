package com.jalvirex.fxc.open.record.liveness;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.network.ResponseListener;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.fxc.open.base.tools.WebViewCompat;
import com.jalvirex.fxc.open.record.request.FaceDetectRequest;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 人脸识别
 */
public class FaceDetector implements ResponseListener<JSONObject> {
    public static final int DEFAULT_INTERVAL = 1000;

    private static final String TAG = "FaceDetector";
    private FaceDetectorListener detectorListener;
    private Rect mDetectRect;
    private String url;
    private boolean start;
    private int COMPRESS_QUALITY = 25;
    private HashMap<String, String> requestHeaders; // 请求头

    //人脸识别接口功能号
    private String faceDetectFuncNo = "15000000";
    //复合接口功能号,人脸识别、对比、活体检测
    private String faceDetectCompositeFuncNo = "15000006";
    private int mMinInterval = DEFAULT_INTERVAL;
    private boolean flag = true;//控制调用人脸识别接口，加个间隔
    boolean isOnlyDetect = false;//faceDetectCompositeFuncNo和faceDetectFuncNo交替轮询
    private boolean response = true;//两个接口之间加锁，避免调用多个

    public FaceDetector(Context context, String url, String faceDetectFuncNo, String faceDetectCompositeFuncNo, int faceDetectorRequestInterval, String headers) {
        this.url = url;
        if (!TextUtils.isEmpty(faceDetectFuncNo)) {
            this.faceDetectFuncNo = faceDetectFuncNo;
        }
        if (!TextUtils.isEmpty(faceDetectCompositeFuncNo)) {
            this.faceDetectCompositeFuncNo = faceDetectCompositeFuncNo;
        }

        //读取图片压缩质量配置
        try {
            String COMPRESS_QUALITY_STR = ConfigManager.getInstance().getSystemConfigValue("FXC.FaceDetectImgCompressQuality");
            if (!TextUtils.isEmpty(COMPRESS_QUALITY_STR)) {
                // A non-numeric value throws here and is logged below, keeping the default quality
                // of 25.
                COMPRESS_QUALITY = Integer.parseInt(COMPRESS_QUALITY_STR);
            }
        } catch (Exception e) {
            Log.e(TAG, "读取配置'FXC.FaceDetectImgCompressQuality'失败", e);
        }

        if (faceDetectorRequestInterval > 0) {
            // The interval is given in seconds, for example 2 becomes 2000 ms. Zero or a negative
            // value keeps the 1000 ms default.
            mMinInterval = faceDetectorRequestInterval * 1000;
        }

        if (this.url != null) {
            WebViewCompat.syncCookie(context, this.url);
        }
        // A header string that is not valid JSON leaves requestHeaders empty rather than null.
        if (headers != null) {
            requestHeaders = new HashMap<>();
            try {
                JSONObject jsonObject = new JSONObject(headers);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    requestHeaders.put(key, jsonObject.optString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public void start() {
        start = true;
    }

    public void stop() {
        start = false;
    }

    public void inputData(final byte[] data, final int width, final int height, final int orientation) {
        // Three gates must all be open: detection started, the minimum interval since the last
        // request has elapsed, and the previous request has answered. A frame arriving while any
        // is closed is dropped, not queued.
        if (!start || !flag || !response || TextUtils.isEmpty(url)) {
            return;
        }
        // Both gates close before the request is sent. response reopens only from onResponse or
        // onErrorResponse, so a request that never calls back blocks every later frame.
        response = false;
        flag = false;

        HashMap<String, String> param = new HashMap<>();

        param.put("url", url);

        // Toggling before use means the first request after construction goes to faceDetectFuncNo,
        // then the two function numbers alternate with each call.
        isOnlyDetect = !isOnlyDetect;
        param.put("funcNo", isOnlyDetect ? faceDetectFuncNo : faceDetectCompositeFuncNo);
        // mDetectRect must be set through setDetectRect before the first frame passes the gates,
        // or this line throws a NullPointerException.
        param.put("rect", mDetectRect.left + "," + mDetectRect.top + "," + mDetectRect.right + "," + mDetectRect.bottom);
        param.put("image_data", yuvImageToString(data, width, height, orientation));
        param.put("origin", "1");
        param.put("check", "1");
        FaceDetectRequest request = new FaceDetectRequest(param, this.requestHeaders, FaceDetector.this);
        JalvirexInitializer.getInstance().getScheduler().start(request);
        Log.d(TAG, "start Request()");

        // flag reopens on a timer regardless of the reply, so requests start at most once per
        // mMinInterval and no sooner than the previous reply.
        JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                flag = true;
            }
        }, mMinInterval);
    }

    @Override
    public void onErrorResponse(Exception error) {
        response = true;
        Log.d(TAG, "onErrorResponse()");
    }

    @Override
    public void onResponse(JSONObject response) {
        // The lock is released before the start check, so a reply arriving after stop() still lets
        // the next frame through once start() is called again.
        this.response = true;
        Log.d(TAG, "onResponse>>" + response);
        if (!start) { // 检测结束/过期的结果不响应
            return;
        }

        // Either error_no/error_info or code/msg is accepted; when neither key is present the code
        // is an empty string, which counts as failure.
        String errorNo = response.optString("error_no", response.optString("code"));
        String errorInfo = response.optString("error_info", response.optString("msg"));

        if ("0".equals(errorNo)) {

            JSONArray jsonArray = response.optJSONArray("results");
            if (jsonArray != null && jsonArray.length() > 0) {
                JSONObject sub = jsonArray.optJSONObject(0);
                String face_pass = sub.optString("face_pass");
                String check_desc = sub.optString("check_desc");
                String is_single_face = sub.optString("is_single_face");
                String compare_pass = sub.optString("compare_pass");

                // The checks run in priority order: more than one face, then detection, then
                // comparison. Only the first failing one is reported, and a field that is absent
                // or anything other than "0" counts as not failing.
                if ("0".equals(is_single_face)) {
                    detectorListener.onFaceMoreThanOne(check_desc);
                } else if ("0".equals(face_pass)) {
                    detectorListener.onFaceDetectorNotPass(check_desc);
                } else if ("0".equals(compare_pass)) {
                    detectorListener.onFaceCompareNotPass(check_desc);
                } else {
                    detectorListener.onFaceChecking(is_single_face, face_pass, compare_pass);
                }
            } else {
                detectorListener.onFailed("人脸识别失败");
            }
        } else {
            detectorListener.onFailed("人脸识别失败");
        }
    }

    private String yuvImageToString(byte[] data, int width, int height, int rotation) {
        Bitmap bitmap = BitmapUtils.createBitmapFormYuv(data, width, height, rotation);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, out);
        return android.util.Base64.encodeToString(out.toByteArray(), android.util.Base64.NO_WRAP);
    }

    /**
     * 人脸检测结果，错误回调处理
     */
    public interface FaceDetectorListener {
        void onFaceMoreThanOne(String msg);

        void onFaceDetectorNotPass(String msg);

        void onFaceCompareNotPass(String msg);

        void onFailed(String errorInfo);

        void onFaceChecking(String is_single_face, String face_pass, String compare_pass);
    }

    public void setDetectorListener(FaceDetectorListener detectorListener) {
        this.detectorListener = detectorListener;
    }

    public void setDetectRect(Rect detectRect) {
        this.mDetectRect = detectRect;
    }
}
