/*
 * Builds a message callback that turns a framework result code into a long toast: code 2 shows a
 * fixed network message, code 1 shows error_code and msg from the bundle, code 5 shows msg, and
 * any other code does nothing.
 */
package com.jalvirex.mobile.video.actions;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.android.thinkive.framework.compatible.CallBack;
import com.jalvirex.mobile.video.constants.ActionConstant;

public class ActionTemplate implements ActionConstant {
    public CallBack.MessageCallBack update() {
        return new CallBack.MessageCallBack() {
            @Override
            public void handler(Context cxt, int action, Bundle data) {
                switch (action) {
                    case 2: // 网络异常
                        Toast.makeText(cxt, "网络不给力，请重试！", Toast.LENGTH_LONG).show();
                        break;

                    case 1: // 系统错误
                        // Bundle.get returns null for an absent key, and string concatenation
                        // renders that as the text null.
                        Toast.makeText(cxt, "调用接口异常：错误代码（" + data.get("error_code") + "），异常信息（" + data.get("msg") + "）", Toast.LENGTH_LONG).show();
                        break;

                    case 5: // 程序异常
                        Toast.makeText(cxt, "程序异常：异常信息（" + data.get("msg") + "）", Toast.LENGTH_LONG).show();
                        break;

                    default:
                        break;
                }
            }
        };
    }
}
