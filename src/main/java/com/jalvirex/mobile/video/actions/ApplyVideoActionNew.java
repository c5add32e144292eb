/*
 * Builds a message callback for the video apply screen that reacts to the apply request's result
 * by action code. It acts only when the context is an ApplyVideoActivityNew and calls back into it
 * for codes 1, 2 and 0. Error -999 opens the notice dialog, and other system errors toast the code
 * and message, cancel the queue request and close the screen. A network error resets the button
 * label, and success parses the json_object string and passes it to onSendApplyResult.
 */
package com.jalvirex.mobile.video.actions;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.compatible.CallBack;
import com.android.thinkive.framework.util.ResourceUtil;
import com.jalvirex.mobile.video.activities.ApplyVideoActivityNew;
import com.jalvirex.mobile.video.constants.ActionConstant;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyVideoActionNew implements ActionConstant {
    
    public CallBack.MessageCallBack update() {
        return new CallBack.MessageCallBack() {
            @Override
            public void handler(final Context cxt, int action, Bundle data) {
                // Other contexts are ignored, so the casts below cannot fail.
                if (cxt instanceof ApplyVideoActivityNew) {
                    final TextView applyVideo = ((ApplyVideoActivityNew) cxt).getmApplyVideo();
                    switch (action) {
                        case 1: // 系统错误
                            String errorCode2 = data.getString("error_code");
                            final String param2 = data.getString("param");// 操作标识
                            final String msg2 = errorCode2 + "," + data.getString("msg");// 错误信息
                            // Code -999 keeps the screen open and shows the notice dialog. Any
                            // other code, for example 500 with msg timeout, toasts 500,timeout,
                            // then calls cancelQueueRequest and finishes the activity.
                            if (errorCode2.equals("-999")) {
                            	((ApplyVideoActivityNew) cxt).showNoticeDialog();
                            } else {
                            	Toast.makeText(cxt, msg2, Toast.LENGTH_SHORT).show();
                            	
                            	((ApplyVideoActivityNew) cxt).cancelQueueRequest("1");
                            	((ApplyVideoActivityNew) cxt).finish();
                            }                            
                            break;

                        case 2: // 网络异常
                            // The poor_net text is looked up by name through ResourceUtil at
                            // runtime rather than through a generated resource id.
                            Toast.makeText(cxt, cxt.getResources().getString(ResourceUtil.getResourceID(cxt, "string", "poor_net")), Toast.LENGTH_SHORT).show();
                            final String param3 = data.getString("param");// 操作标识
                            final String msg3 = data.getString("error_code") + "," + data.getString("msg");// 错误信息                            
                            ((ApplyVideoActivityNew) cxt).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                	applyVideo.setText("申请视频见证");
                                	((ApplyVideoActivityNew) cxt).getButton().setClickable(false);
                                }
                            });
                            break;

                        case 0:    // 成功提示
                            String jsonResponse = data.getString("json_object");
                            JSONObject responseObject = null;
                            // A JSONException leaves responseObject null, so malformed JSON is
                            // dropped without calling onSendApplyResult.
                            try {
                                responseObject = new JSONObject(jsonResponse);
                            } catch (JSONException e) {
                            }
                            if (responseObject != null) {
                                ((ApplyVideoActivityNew) cxt).onSendApplyResult(responseObject);
                            }
                            ((ApplyVideoActivityNew) cxt).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                	
                                }
                            });
                            break;

                        default:
                            break;
                    }
                }
            }  
        };
    }    
}
