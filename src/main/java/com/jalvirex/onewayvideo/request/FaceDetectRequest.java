package com.jalvirex.onewayvideo.request;

import com.android.thinkive.framework.network.ResponseListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 人脸检测请求, the open base's record request under this module's name
 */
public class FaceDetectRequest extends com.jalvirex.fxc.open.record.request.FaceDetectRequest {

    public FaceDetectRequest(HashMap<String, String> parameter, HashMap<String, String> requestHeaders, ResponseListener<JSONObject> listener) {
        super(parameter, requestHeaders, listener);
    }
}
