package com.jalvirex.account.v4.mobile.account.requests;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.compatible.CallBack;
import com.android.thinkive.framework.compatible.MessageAction;
import com.android.thinkive.framework.network.ResponseListener;
import com.jalvirex.fxc.open.base.okhttp.callback.StringCallback;
import com.jalvirex.fxc.open.base.tools.FileUploadHelper;

import org.json.JSONObject;

import java.util.HashMap;

import okhttp3.Call;

/**
 * A task that uploads the photo named by the params (FileUploadHelper's fileUploadUrl, filePath,
 * fileUploadKey, fileName; the rest go as form fields) and hands the server's JSON answer on.
 */
public class UploadFileRequest implements CallBack.SchedulerCallBack {

    private final HashMap<String, String> mParams;
    private final ResponseListener<JSONObject> mListener;

    public UploadFileRequest(HashMap<String, String> params, ResponseListener<JSONObject> listener) {
        mParams = params;
        mListener = listener;
    }

    @Override
    public void handler(MessageAction messageAction) {
        FileUploadHelper.getInstance(JalvirexInitializer.getInstance().getContext()).doFileUploadWithOkHttp(mParams, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                mListener.onErrorResponse(e);
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    mListener.onResponse(new JSONObject(response));
                } catch (Exception e) {
                    mListener.onErrorResponse(e);
                }
            }
        });
    }
}
