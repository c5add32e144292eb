package com.jalvirex.fxc.evsavel.requests;

import com.android.thinkive.framework.network.ResponseListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Business request 501303: records a step of the witness (user_id, branch_id, biz_type, step_desc).
 */
public class RecordStepRequest extends CancelQueueRequest {

    public RecordStepRequest(HashMap<String, String> parameter, ResponseListener<JSONObject> listener) {
        super(parameter, null, listener, "501303");
    }
}
