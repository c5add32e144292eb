/*
 * Launches activities either for a result routed back through ActivityProxy or with a callback id
 * registered in TkCallbackManager. startActivityForResult stores the callback in a static map
 * under its hashCode and passes that code to ActivityProxy. onActivityResult later removes the
 * entry by that code, so each stored callback fires at most once. A static pair of last target and
 * timestamp drops repeated launches of the same target within 500 ms.
 */
package com.jalvirex.fxc.open.base.tools;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.android.thinkive.framework.message.TkCallbackManager;
import com.android.thinkive.framework.util.FlowNoGenerater;
import com.android.thinkive.framework.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Starts activities and routes their results back to registered callbacks.
 */
public class ActivityHelper
{

    private static Map<Integer, ActivityCallback> callbackMap = new ConcurrentHashMap<Integer, ActivityCallback>();

    private static String mActivityJumpTag;
    private static long mClickTime;

    public static void startActivityForResult(Context context, Intent intent, int callKey,
            ActivityCallback callback)
    {
        if (checkDoubleClick(intent))
        {
            int code = callback.hashCode();
            callbackMap.put(code, callback);
            ActivityProxy.start(context, code, intent, callKey);

        }
        else
        {
            Log.e("ignore double Click");
        }
    }

    public static void onActivityResult(int code, int requestCode, int resultCode, Intent data)
    {
        // Using remove rather than get drops the entry on first delivery; an unknown code is
        // ignored.
        ActivityCallback callback = callbackMap.remove(code);
        if(callback!=null){
            callback.onActivityResult(requestCode,resultCode,data);
        }
    }

    public interface ActivityCallback
    {
        void onActivityResult(int requestCode, int resultCode, Intent data);

    }

    private static boolean checkDoubleClick(Intent intent)
    {
        boolean isVaild = true;
        String targetId = null;
        // The target is the explicit component class, or else the action; an intent with neither
        // is always allowed and leaves the stored target and time unchanged.
        if (intent.getComponent() != null)
        {
            targetId = intent.getComponent().getClassName();
        }
        else
        {
            if (intent.getAction() != null)
            {
                targetId = intent.getAction();
            }
            else
            {
                return isVaild;
            }
        }
        if (targetId.equals(mActivityJumpTag) && mClickTime >= SystemClock.uptimeMillis() - 500)
        {
            //同一个acvitiy,500ms内多次点击则忽略
            isVaild = false;

        }
        // The time is refreshed even on a rejected tap, so with taps at 0, 300 and 700 ms, every
        // tap after the first is dropped, because each lands within 500 ms of the previous one.
        mActivityJumpTag = targetId;
        mClickTime = SystemClock.uptimeMillis();
        return isVaild;
    }

    public static void startActivityForCallback(final Context context, Intent intent,
            final TkCallbackManager.OnCallbackListener resultCallback)
    {
        // A unique flow number string ties the started activity back to this listener through the
        // callbackId extra.
        final String callbackId = "" + FlowNoGenerater.getInstance().generaterFlowNo();
        TkCallbackManager.getInstance().register(callbackId,
                new TkCallbackManager.OnCallbackListener()
                {
                    @Override
                    public void onCallback(Object callbackData, Map extraData)
                    {
                        // Unregistering on the first call makes this a one-shot listener;
                        // resultCallback may be null.
                        TkCallbackManager.getInstance().unRegister(callbackId);
                        Log.d("onCallback >> " + callbackData);
                        if (resultCallback != null)
                        {
                            resultCallback.onCallback(callbackData, extraData);
                        }
                    }
                });
        intent.putExtra("callbackId", callbackId);
        context.startActivity(intent);

    }
}
