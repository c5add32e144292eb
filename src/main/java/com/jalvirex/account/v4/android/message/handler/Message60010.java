/*
 * Asks for location permissions and replies at once with whether they were already held. Once they
 * are granted, it starts LocationService, stops it at the first location callback and sends that
 * result back as message 60056 through the framework's handler. mContext keeps the context of the
 * latest call for use inside the permission callback.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.Manifest;
import android.content.Context;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.open.base.tools.AbsPermissionCallback;
import com.jalvirex.account.v4.android.common.LocationService;
import com.jalvirex.fxc.open.base.tools.PermissionTools;
import com.jalvirex.fxc.open.base.tools.ResourceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message60010 extends BaseMessageHandler {

    Context mContext;

    @Override
    public String handlerMessageSync(final Context context, AppMessage appMessage) {
        // Stored so that onGrant and startLocation use the context of the call that raised the
        // prompt.
        mContext = context;
        JSONArray array = new JSONArray();
        String[] powers = new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        // The array holds 1 if both location permissions were held before the prompt, otherwise 0.
        if (PermissionTools.hasPowers(powers, context)) {
            array.put(1);
        } else {
            array.put(0);
        }

        PermissionTools.showPermissionDescription(context, powers, new AbsPermissionCallback(context, ResourceUtil.getString(context, "TK_PERMISSION_DENIED_60010")) {
            @Override
            public void onGrant() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("funcNo", 60059);
                    jsonObject.put("error_no", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //返回h5，权限申请成功
                AppMessage appMessage = new AppMessage(60059, jsonObject);
                MessageManager.getInstance(mContext).sendMessage(appMessage);
                startLocation(mContext);
            }
        });

        return MessageManager.getInstance(context).buildMessageReturn(1, null, array);
    }

    /**
     * The listener stops the service on its first callback, so one granted request yields one
     * report.
     */
    private void startLocation(Context context) {
        final LocationService locationService = LocationService.getInstance(context);
        locationService.setLocationListener(new LocationService.LocationListener() {
            @Override
            public void onReceiveLocation(LocationService.Location result) {
                locationService.stopLocation();
                returnLocationToH5(result);
            }
        });

        locationService.startLocation();
    }

    /**
     * A null result is reported as errorNo "-6001001" with a failure text. lon and lat are added
     * as strings from getWgLon and getWgLat only when GPS data is present.
     */
    public void returnLocationToH5(LocationService.Location result) {
        final JSONObject obj = new JSONObject();
        try {
            if (result != null) {
                obj.put("errorNo", result.getCode());
                obj.put("errorInfo", result.getMessage());
                obj.put("province", result.getProvince());
                obj.put("city", result.getCity());
                if (result.getGps() != null) {
                    obj.put("lon", String.valueOf(result.getGps().getWgLon()));
                    obj.put("lat", String.valueOf(result.getGps().getWgLat()));
                }
            } else {
                obj.put("errorNo", "-6001001");
                obj.put("errorInfo", "定位失败");
            }


            // Posted to the framework's handler, so the reply is sent from that handler's thread
            // whichever thread delivered the location.
            JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    returnMessageResultAsync(obj, 60056);
                }
            });

        } catch (JSONException e) {
        }
    }

}
