package com.soltetra.evsavel.transfer;

import com.soltetra.evsavel.util.json.JSONObject;
import com.soltetra.evsavel.main.EvsaVelResult;

/**
 * Answer of a business request.
 */
public interface BusinessTransferCallBack {
    void onSuccess(JSONObject data);
    void onFailure(EvsaVelResult result);
}
