/*
 * Bridges chat SDK events on the default EventBus to a video view and sends log uploads. The
 * constructor attaches the presenter to the view. Events reach the view only between start, which
 * subscribes, and stop, which unsubscribes. On the main thread, transparent buffers become decoded
 * text, chat messages become ChatBean entries, and notify codes are dispatched by number to video,
 * audio, network and disconnect callbacks.
 */
package com.jalvirex.fxc.tchat.video.witness;

import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.util.Log;
import com.jalvirex.fxc.open.base.IntentTransformer;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.tchat.data.ChatBean;
import com.jalvirex.fxc.tchat.video.queue.requests.UploadLogRequest;
import com.jalvirex.tchat.TChatSdk;
import com.jalvirex.tchat.event.NotifyEvent;
import com.jalvirex.tchat.event.TextEvent;
import com.jalvirex.tchat.event.TransBufferEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class VideoPresenter implements VideoContract.Presenter{

    private VideoContract.View videoView;
    private  IntentTransformer transformer;

    public VideoPresenter(VideoContract.View view,IntentTransformer transformer) {
        videoView=view;
        this.transformer=transformer;
        videoView.setPresenter(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTransBufferEvent( TransBufferEvent event){
        MyLogger.e("asos","onTransBufferEvent "+event.toString());
        // Bytes are read with the platform default charset and then URL-decoded as UTF-8; if
        // decoding throws, the undecoded text is still passed to the view.
        String msg=new String(event.getBuf());
        try {
            msg=URLDecoder.decode(msg,"utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        MyLogger.e("asos","msg == "+msg);
        videoView.receiverTransbuff(msg);

    }
    //监听文字消息通知事件
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void onTextEvent(TextEvent event){


        // The subscription is sticky, so the last TextEvent posted before start registered is
        // delivered at once on registration, followed by every later one.
        videoView.updateTextlist(new ChatBean(event.getFrom_userid(),event.getTo_userid(),event.isSecret(),event.getMessage()));
    }
    @Override
    public void start() {
        // EventBus throws if the same object is registered twice, so start must not be called
        // again before stop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void uploadLogRequest(String msg) {
        HashMap<String,Object> map= transformer.createParameterMap();
        // If the log URL is missing or empty in the parameter map, nothing is uploaded and no
        // error is raised.
        if(TextUtils.isEmpty((CharSequence)map.get("logUrl"))){
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", transformer.getUserId());
        params.put("msg", msg);
        params.put("url",(String)map.get("logUrl"));
        // The request runs on the framework scheduler; its result and any failure are only logged,
        // and nothing is reported back to the caller.
        JalvirexInitializer.getInstance().getScheduler().start(
                new UploadLogRequest(params, new ResponseListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("上报日志结果 : " + response.toString());
                    }

                    @Override
                    public void onErrorResponse(Exception ex) {
                        Log.e("上报日志失败", ex);
                    }
                }));
    }

    @Override
    public void stop() {
        EventBus.getDefault().unregister(this);
    }
    //监听其他各种事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyEvent event) {
        MyLogger.e("Video "+event.toString());
        switch ( event.getNotifyMsg()) {
            case 1241:
                int userid = event.getWparam();
                // The lparam packs the frame size, with width in the high 16 bits and height in
                // the low 16; for example 0x028001E0 gives width 640 and height 480.
                int width = (event.getLparam() & 0xFFFF0000) >> 16;
                int height = (event.getLparam() & 0x0000FFFF);
                android.util.Log.d("tchat", "user video ready userId: " + userid + ", width:" + width + ", height:" + height);
                videoView.userVideoReady(userid,width,height);
                break;
            case 1240:
                android.util.Log.d("tchat", "user audio ready userId: " + event.getWparam());
                // The volume is set only when wparam is not -1.
                if(event.getWparam()!=-1) {
                    TChatSdk.getInstance().AudioSetVolume(2, 100);
                }
                break;
            case 1229:
                // Only lparam 0, which the log line reports as the user leaving the room, closes
                // the link; other values are ignored here.
                if(event.getLparam()==0){
                    MyLogger.e("用户id为"+event.getWparam()+" 离开房间");
                    videoView.linkClose(true);
                }
                break;
            case 1236:
                android.util.Log.d("tchat", "net quality["+event.getWparam()+"]["+event.getLparam()+"]");
                videoView.onNetQuality(event.getWparam(),event.getLparam());
                break;
            case 1237:
                android.util.Log.d("tchat", "net bitrate["+event.getWparam()+"]["+event.getLparam()+"]");
                videoView.netBitrate(event.getWparam(),event.getLparam());
                break;
            case 1231:
                // Value 105 closes the link with linkClose(false), unlike the room-leave branch,
                // which passes true; 106 is only logged, and other values are ignored.
                if( event.getWparam() == 105){
                    MyLogger.e("BASE_LINKCLOSE");
                    videoView.linkClose(false);
                }else if(  event.getWparam() == 106){
                    MyLogger.e("网络切换");
                }
                break;
        }

    }

}
