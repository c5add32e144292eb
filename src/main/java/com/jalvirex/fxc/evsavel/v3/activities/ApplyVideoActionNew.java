/*
 * Builds the callback that handles the result of a video witness application and reports failures
 * through an error upload. The handler works only when the context is an ApplyVideoActivityNew,
 * then branches on the result code. On OK it parses the bundle's JSON on the UI thread and passes
 * it to the activity. On SERVER_ERROR and NETWORK_ERROR it first uploads the error, then updates
 * or closes the activity. uploadVideoError keeps the last reported error in a static field shared
 * by every call and builds its op_station value from getOpStation and getVerName.
 */
package com.jalvirex.fxc.evsavel.v3.activities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.compatible.CallBack;
import com.android.thinkive.framework.compatible.Parameter;
import com.android.thinkive.framework.util.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyVideoActionNew implements ActionConstant {

    public CallBack.MessageCallBack update(Context mContext) {
        CallBack.MessageCallBack callback = new CallBack.MessageCallBack() {
            @Override
            public void handler(Context context, int result, Bundle bundle) {
                // Every cast of mContext below relies on this check; with any other context the
                // result is dropped silently.
                if (!(mContext instanceof ApplyVideoActivityNew)) {
                    return;
                }
                // Read before the switch and held as final so the NETWORK_ERROR runnable can use
                // it.
                final TextView applyVideo = ((ApplyVideoActivityNew) mContext).getmApplyVideo();
                switch (result) {
                    case OK:
                        JalvirexInitializer.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 申请座席回调
                                String result = bundle.getString("json_object");
                                // Malformed JSON leaves object null, so onSendApplyResult is
                                // simply not called.
                                JSONObject object = null;
                                try {
                                    object = new JSONObject(result);
                                } catch (JSONException e) {

                                }
                                if (object != null) {
                                    ((ApplyVideoActivityNew) mContext).onSendApplyResult(object);
                                }
                            }
                        });

                        break;
                    case SERVER_ERROR:
                        // error_code 错误码
                        String error_code = bundle.getString("error_code");
                        String param = bundle.getString("param");
                        // For example, error_code "-999" with msg "x" gives "-999,x".
                        String err_msg = error_code +
                                "," + bundle.getString("msg");

                        ApplyVideoActivityNew activity = (ApplyVideoActivityNew) mContext;
                        // 501301 申请视频见证
                        uploadVideoError(activity, "501301", param, err_msg);

                        // The upload above runs for every server error. "-999" opens a dialog only
                        // if the activity is still alive; any other code shows the message,
                        // cancels the queue request and finishes the activity.
                        if (error_code.equals("-999")) {
                            if (activity != null && (!activity.isDestroyed()) && (!activity.isFinishing())) {
                                activity.showNoticeDialog();
                            }
                        } else {
                            // 只显示系统返回数据
                            Toast.makeText(context, err_msg, Toast.LENGTH_SHORT).show();
                            activity.cancelQueueRequest("1");
                            activity.finish();
                        }
                        break;
                    case NETWORK_ERROR:
                        // The poor_net text is looked up by resource name at run time.
                        Toast.makeText(context, context.getResources()
                                .getString(ResourceUtil.getResourceID(context, "string", "poor_net")),
                                Toast.LENGTH_SHORT).show();
                        // Reuses the variables declared in the SERVER_ERROR case, since all cases
                        // share one switch scope.
                        param = bundle.getString("param");
                        err_msg = bundle.getString("error_code") +
                                "," + bundle.getString("msg");
                        // 501301 申请视频见证
                        uploadVideoError((ApplyVideoActivityNew) mContext, "501301", param, err_msg);
                        ((ApplyVideoActivityNew) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Resets the label and disables the button on the UI thread.
                                applyVideo.setText("申请视频见证");
                                ((ApplyVideoActivityNew) mContext).getButton().setClickable(false);
                            }
                        });
                        // USER_NOT_LOGIN, LOGIN_OTHER_PLACE, INTERNAL_ERROR and any other code
                        // take no action.
                        break;
                }
            }
        };
        return callback;
    }


    /**
     * Key of the last uploaded error, shared across all callers in the process, used to skip an
     * immediate repeat.
     */
    private static String old_error = "";

    /**
     * 上报看头错误
     *
     * @param context
     * @param ifId
     * @param paraValue
     * @param errMsg
     */
    public static void uploadVideoError(ApplyVideoActivityNew context, String ifId, String paraValue, String errMsg) {

        // A plain concatenation, e.g. "501301" + "p" + "7,x" gives "501301p7,x"; only back-to-back
        // duplicates are skipped, so A, B, A uploads A twice.
        String error = ifId + paraValue + errMsg;

        if (null != error && !error.equals(old_error)) {

            Parameter parameter = new Parameter();
            parameter.addParameter("sys_id", "cjekh");// 系统标识
            parameter.addParameter("cust_id", context.mUserId);// 当前客户号
            parameter.addParameter("if_id", ifId);// 当前协议号
            parameter.addParameter("paravalue", paraValue);// 看头参数
            parameter.addParameter("err_msg", errMsg);// 看头错误
            parameter.addParameter("op_station", getOpStation(context));// 操作站点
            parameter.addParameter("remark", "");// 备注
            parameter.addParameter("url", "");// 错误地址，默认空
            UploadErrorRequest request = new UploadErrorRequest(parameter);
            // old_error is updated right after the request is started, so a failed upload of this
            // error is not retried on an identical repeat.
            JalvirexInitializer.getInstance().getScheduler().start(request);

            // 相同错误不重复上报
            old_error = error;
        }
    }

    /**
     * 拼参数： op_station 操作站点
     *
     * @param context
     * @return
     */
    public static String getOpStation(Context context) {
        // version os relese
        String osRelease = android.os.Build.VERSION.RELEASE;
        String brand = android.os.Build.MODEL;
        // The result has the form "3|package|versionName|release|model"; if getVerName fails, it
        // becomes "3||release|model".
        String op_station = "3" + "|" + getVerName(context) + "|"
                + osRelease + "|" + brand;

        return op_station;
    }

    // 获取包名与版本名
    public static String getVerName(Context context) {
        // Stays empty when the package lookup throws NameNotFoundException.
        String version = "";
        try {
            PackageManager pm = context.getPackageManager();

            PackageInfo packageinfo = pm.getPackageInfo(
                    context.getPackageName(), 16384);
            // The returned value itself contains a pipe, so it fills two fields of op_station.
            version = packageinfo.packageName + "|" + packageinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
}
