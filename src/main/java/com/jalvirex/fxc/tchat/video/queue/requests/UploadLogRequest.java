/*
 * Sends one log upload when the scheduler calls handler: the "url" entry is taken out of the
 * shared parameter map, the remaining entries are posted to that url through NetWorkRequestCompat
 * with the stored listener, and the "msg" entry is then written to the debug log.
 */
package com.jalvirex.fxc.tchat.video.queue.requests;

import com.android.thinkive.framework.compatible.CallBack;
import com.android.thinkive.framework.compatible.MessageAction;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.util.Log;
import com.jalvirex.fxc.open.base.tools.NetWorkRequestCompat;

import java.util.HashMap;

import org.json.JSONObject;

public class UploadLogRequest implements CallBack.SchedulerCallBack{

    private HashMap<String,String> mParameter;

    private ResponseListener<JSONObject> listener;

    public UploadLogRequest(HashMap<String,String> parameter,ResponseListener<JSONObject> listener){
        this.mParameter = parameter;
        this.listener = listener;
    }

    @Override
    public void handler(MessageAction action) {
        String url = mParameter.get("url");
        // Removing "url" changes the caller's map, so the endpoint is not sent as a field; a
        // second handler call on the same map would read a null url.
        mParameter.remove("url");
        NetWorkRequestCompat.request(url,
                mParameter,
                listener);
        Log.d(mParameter.get("msg"));
    }
}
