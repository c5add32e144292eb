/*
 * Starts a video activity chosen from a params map, and keeps the map and callback in a
 * process-wide singleton for that activity to read back. call stores the callback, rejects an
 * empty map with a toast, picks the class name from the videoType/videotype entries and launches
 * it by name.
 */
package com.jalvirex.fxc.open.base.common;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;

public class JalvirexVideoPlugin {

    /**
     * Eagerly built single instance, so params and callback are shared by every caller and each
     * call overwrites them.
     */
    private static final JalvirexVideoPlugin plugin = new JalvirexVideoPlugin();

    public IVideoCallback getVideoCallback() {
        return videoCallback;
    }

    private IVideoCallback videoCallback;
    private HashMap<String, String> params;

    public static JalvirexVideoPlugin getInstance() {
        return plugin;
    }

    private JalvirexVideoPlugin() {
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void call(Context context, HashMap<String, String> params, IVideoCallback videoCallback) {
        // Stored before the empty check, so the callback is kept even when the launch is refused.
        this.videoCallback = videoCallback;
        if (params == null || params.size() == 0 || params.isEmpty()) {
            Common.tips(context, "启动视频组件参数不能为空！");
            return;
        }
        this.params = params;
        String videotype = params.get("videotype");
        String videoType = params.get("videoType");
        String className = "com.jalvirex.fxc.evsavel.activities.EvsaVelApplyWitnessActivity";
        // The tChat/tchat/"0" checks are case-sensitive and each read a differently spelled key.
        // Any match picks the queue activity; otherwise the EvsaVel activity is used.
        if (!TextUtils.isEmpty(videoType) && videoType.equals("tChat")) {
            className = "com.jalvirex.presenter.video.queue.JalvirexQueueWitnessVideoActivity";

        }
        if (!TextUtils.isEmpty(videotype) && videotype.equals("tchat")) {
            className = "com.jalvirex.presenter.video.queue.JalvirexQueueWitnessVideoActivity";
        }
        if (!TextUtils.isEmpty(videoType) && videoType.equals("0")) {
            className = "com.jalvirex.presenter.video.queue.JalvirexQueueWitnessVideoActivity";
        }
        // No extras go on the intent; the launched activity reads its data back through getParams
        // and getVideoCallback.
        Intent intent = new Intent();
        intent.setClassName(context, className);
        context.startActivity(intent);
    }


}
