/*
 * Tracks registered detachable services and talks to them through SDKControl command 104 with JSON
 * requests. Registering adds a service to a list and sends cmd 1, unregistering removes it and
 * sends cmd 2, and sendData sends cmd 4 with a payload. Each connect or disconnect request also
 * installs a handler on EvsaVelSDK. The handler parses incoming JSON, matches its serverobject
 * against the listed detachable ids, and calls that service's listener for connect results,
 * disconnects and data. The list is shared between callers and that handler.
 */
package com.soltetra.evsavel.detachableservice;

import android.util.Log;

import com.soltetra.evsavel.EvsaVelCoreSDK;
import com.soltetra.evsavel.detachableservice.bean.EvsaVelDetachableServiceData;
import com.soltetra.evsavel.detachableservice.bean.EvsaVelHandleDetachableServiceData;
import com.soltetra.evsavel.main.EvsaVelSDK;
import com.soltetra.evsavel.util.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EvsaVelDetachableService {
    private static volatile EvsaVelDetachableService mInstance;
    /**
     * Services in registration order; duplicates are allowed, and each matching entry gets its own
     * callback.
     */
    private List<EvsaVelDetachableServiceData> evsaVelDetachableServicesDataList = new ArrayList<>();

    public static EvsaVelDetachableService getInstance() {
        if (mInstance == null) {
            synchronized (EvsaVelDetachableService.class) {
                if (mInstance == null) {
                    mInstance = new EvsaVelDetachableService();
                }
            }
        }
        return mInstance;
    }

    /**
     * Adds the service to the list before sending cmd 1 and returns the raw SDKControl result
     * string.
     */
    public String registerDetachableService(EvsaVelDetachableServiceData evsaVelDetachableServiceData) {
        evsaVelDetachableServicesDataList.add(evsaVelDetachableServiceData);
       return  connectToDetachableServer(evsaVelDetachableServiceData, 1);
    }

    /**
     * Removes before sending cmd 2, so a removed service no longer matches in the handler and gets
     * no callback for this disconnect; remove drops only the first equal entry.
     */
    public void unRegisterDetachableService(EvsaVelDetachableServiceData evsaVelDetachableServiceData) {
        evsaVelDetachableServicesDataList.remove(evsaVelDetachableServiceData);
        String s = connectToDetachableServer(evsaVelDetachableServiceData, 2);
        Log.i("anychar","\u65ad\u5f00\u63d2\u64ad\u5f0f\u670d\u52a1"+s);
    }

    /**
     * state becomes the cmd field: 1 from register, 2 from unregister. The handler is installed
     * after the request is sent, once per call.
     */
    public String connectToDetachableServer(EvsaVelDetachableServiceData data, int state) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", state);
        jsonObject.put("serverobject", data.getDetachableId());
        jsonObject.put("svrflags", data.getServerFlag());

        Log.e("EvsaVelDetachable","connectToDetachableServer: object=="+jsonObject.toString());

        String s = EvsaVelCoreSDK.getInstance(null).SDKControl(104, jsonObject.toString());

        // Reads the shared list when an event arrives, not a snapshot, so services registered
        // after this call are matched too.
        EvsaVelSDK.getInstance().setEvsaVelHandleDetachableService(new EvsaVelHandleDetachableService() {
            @Override
            public void handleDetachableServiceData(int svrflag, String data) {
                EvsaVelCoreSDK.SetSDKOptionString(135,"\u63d2\u62d4\u5f0f\u63a5\u6536Data:"+data);
                Log.e("EvsaVelDetachable","handleDetachableServiceData:==== "+data);
                JSONObject jsonObject = new JSONObject(data);
                // eventtype 1 with a nonzero errorcode reports a failed connect, with that
                // errorcode, to each matching service whose first-register flag is set, then
                // clears the flag.
                if (jsonObject.has("eventtype") && jsonObject.getInt("eventtype") == 1) {
                    if (jsonObject.has("errorcode") && jsonObject.getInt("errorcode") != 0) {
                        for (int i = 0; i < evsaVelDetachableServicesDataList.size(); i++) {
                            if (jsonObject.getString("serverobject").equals(evsaVelDetachableServicesDataList.get(i).getDetachableId())) {
                                Log.e("EvsaVelDetachable","\u65ad\u5f00\u63d2\u62d4\u5f0f\u670d\u52a111111111: ==="+jsonObject.toString());
                                if (evsaVelDetachableServicesDataList.get(i).isFirstRegister()) {
                                    Log.e("EvsaVelDetachable","\u65ad\u5f00\u63d2\u62d4\u5f0f\u670d\u52a122222222: ==="+jsonObject.toString());
                                    evsaVelDetachableServicesDataList.get(i).setFirstRegister(false);
                                    evsaVelDetachableServicesDataList.get(i).getEvsaVelDetachableServiceReceiveEvent().onEvsaVelDetachableServiceConnect(jsonObject.getString("serverobject"), jsonObject.getInt("errorcode"));
                                }

                            }
                        }
                    }
                } else if (jsonObject.has("eventtype") && jsonObject.getInt("eventtype") == 2) {
                    // eventtype 2 with status 3 reports a successful connect (errorcode 0) under
                    // the same flag, so whichever of the failure or success events comes first is
                    // the only connect callback while the flag stays false.
                    if (jsonObject.has("status") && jsonObject.getInt("status") == 3) {
                        for (int i = 0; i < evsaVelDetachableServicesDataList.size(); i++) {
                            if (jsonObject.getString("serverobject").equals(evsaVelDetachableServicesDataList.get(i).getDetachableId())) {

                                Log.e("EvsaVelDetachable","\u8fde\u63a5\u63d2\u62d4\u5f0f\u670d\u52a111111111: ==="+jsonObject.toString());
                                if (evsaVelDetachableServicesDataList.get(i).isFirstRegister()) {
                                    Log.e("EvsaVelDetachable","\u8fde\u63a5\u63d2\u62d4\u5f0f\u670d\u52a122222222: ==="+jsonObject.toString());
                                    evsaVelDetachableServicesDataList.get(i).setFirstRegister(false);
                                    evsaVelDetachableServicesDataList.get(i).getEvsaVelDetachableServiceReceiveEvent().onEvsaVelDetachableServiceConnect(jsonObject.getString("serverobject"), 0);
                                }

                            }
                        }

                    } else if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
                        // status 1 with errorcode 0 tells every matching service it disconnected,
                        // passing -1; this callback is not gated by the first-register flag.
                        if (jsonObject.has("errorcode") && jsonObject.getInt("errorcode") == 0) {

                            for (int i = 0; i < evsaVelDetachableServicesDataList.size(); i++) {
                                if (jsonObject.getString("serverobject").equals(evsaVelDetachableServicesDataList.get(i).getDetachableId())) {
                                    evsaVelDetachableServicesDataList.get(i).getEvsaVelDetachableServiceReceiveEvent().onEvsaVelDetachableServiceDisConnect(jsonObject.getString("serverobject"), -1);
                                }
                            }
                        }
                    }
                } else {
                    // Any other or missing eventtype is treated as data: the raw string, not the
                    // parsed object, goes to each service whose id equals serverobject.
                    Log.e("EvsaVelDetachable","evsaVelDetachableServicesDataList.size()===: "+evsaVelDetachableServicesDataList.size());
                    for (int i = 0; i < evsaVelDetachableServicesDataList.size(); i++) {
                        Log.e("EvsaVelDetachable","getDetachableId===: "+evsaVelDetachableServicesDataList.get(i).getDetachableId());
                        Log.e("EvsaVelDetachable","jsonObject===: "+jsonObject.optString("serverobject"));
                        // Messages without serverobject reach no service.
                        if (jsonObject.has("serverobject")) {//服务标志
                            if (jsonObject.getString("serverobject").equals(evsaVelDetachableServicesDataList.get(i).getDetachableId()))
                                evsaVelDetachableServicesDataList.get(i).getEvsaVelDetachableServiceReceiveEvent().onEvsaVelDetachableServiceReceiveData(jsonObject.getString("serverobject"), data);
                        }

                    }
                }

            }
        });
        return s;
    }

    public String sendData(String data, EvsaVelDetachableServiceData evsaVelDetachableServiceData, String appid) {
        EvsaVelHandleDetachableServiceData evsaVelHandleDetachableServiceData = new EvsaVelHandleDetachableServiceData();
        evsaVelHandleDetachableServiceData.setAppid(appid);
        evsaVelHandleDetachableServiceData.setUserid(String.valueOf(EvsaVelSDK.getInstance().myUserid));
        evsaVelHandleDetachableServiceData.setCmd(4);
        evsaVelHandleDetachableServiceData.setServerobject(evsaVelDetachableServiceData.getDetachableId());
        evsaVelHandleDetachableServiceData.setSync(0);
        evsaVelHandleDetachableServiceData.setDatabuf(data);
        evsaVelHandleDetachableServiceData.setTimeout(3000);

        // Request fields are cmd 4, sync 0, timeout 3000, the current user id as a string and the
        // caller's payload in databuf, addressed by the service's detachable id.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("appid", appid);
        jsonObject.put("cmd", 4);
        jsonObject.put("sync", 0);
        jsonObject.put("timeout", 3000);
        jsonObject.put("userid", String.valueOf(EvsaVelSDK.getInstance().myUserid));
        jsonObject.put("databuf", data);
        jsonObject.put("serverobject", evsaVelDetachableServiceData.getDetachableId());

        // Sent whether or not the service is registered; the request and the result are both
        // logged through option 135, and the raw result is returned.
        String s = EvsaVelCoreSDK.getInstance(null).SDKControl(104, jsonObject.toString());
        EvsaVelCoreSDK.SetSDKOptionString(135,"\u63d2\u62d4\u5f0f\u53d1\u9001Data:"+jsonObject.toString());
        EvsaVelCoreSDK.SetSDKOptionString(135,"\u63d2\u62d4\u5f0f\u53d1\u9001\u89e3\u7ed3\u679c:"+s);
        return s;
    }

    /**
     * detachableServerId is the serverobject of the incoming message. errorCode is the message's
     * errorcode for failed connects, 0 for successful ones and -1 for disconnects.
     */
    public interface EvsaVelDetachableServiceReceiveEvent {
        public void onEvsaVelDetachableServiceReceiveData(String detachableServerId, String data);
        public void onEvsaVelDetachableServiceConnect(String detachableServerId, int errorCode);
        public void onEvsaVelDetachableServiceDisConnect(String detachableServerId, int errorCode);
    }
}
