/*
 * Sends text to peer users over the SDK's buffer channel and confirms delivery with an echo
 * handshake. Each outgoing message gets a prefix flag built from the send time and the target ID.
 * The flag is kept in msgFLags, and a node with the caller's timeout and callback goes to the
 * shared EvsaVelMyTimerTask. The receiving side strips the flag, sends it back alone, and passes
 * the rest of the text to registered listeners. When that echo arrives here, the flag is matched,
 * the timer task is told the send succeeded, and the result goes through mHandler to the caller's
 * callback. One instance is created on first use; incoming data enters through
 * OnEvsaVelTransBuffer or OnEvsaVelTransBufferForPingan.
 */
package com.soltetra.evsavel.transfer;

import android.os.Handler;
import android.os.Message;

import com.soltetra.evsavel.EvsaVelCoreSDK;
import com.soltetra.evsavel.EvsaVelOutParam;
import com.soltetra.evsavel.main.EvsaVelJournal;
import com.soltetra.evsavel.main.EvsaVelSDK;
import com.soltetra.evsavel.main.PlatformEnum;
import com.soltetra.evsavel.util.EvsaVelBase64AndString;
import com.soltetra.evsavel.util.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 描述:数据透传类
 */
public class EvsaVelTransBuffer {

    /**
     * Overwritten on each successful send and copied into that send's node, so it only ever holds
     * the latest send time.
     */
    private long sendTime;
    private EvsaVelCoreSDK evsaVelSDK;
    private static EvsaVelTransBuffer mInstance;
    /**
     * Copy-on-write, so the receive callbacks can iterate while another thread registers or
     * unregisters without a ConcurrentModificationException.
     */
    private CopyOnWriteArraySet<EvsaVelReceiveBufferEvent> mTransBufferEvent;//数据透传监听事件
    /**
     * Flags of sent messages still waiting for their echo; an incoming buffer whose whole text
     * equals one of these is taken as the acknowledgement.
     */
    private CopyOnWriteArraySet<String> msgFLags;
    /**
     * A Handler built without a Looper binds to the Looper of the constructing thread, which is
     * the thread that first calls getInstance, so transBufferStatus callbacks run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EvsaVelTransBufferReceivedEvent event = (EvsaVelTransBufferReceivedEvent) msg.obj;
            // what is 0 for success and 1 for failure, as set by the handlerMethod callbacks in
            // the two send methods.
            if(msg.what==0){
                //发送成功
                event.transBufferStatus(true);
            }else{
                //发送失败
                event.transBufferStatus(false);
            }
        }
    };
    /**
     * Shared by all sends; it is started in the constructor and shut down in finalize.
     */
    private EvsaVelMyTimerTask myTimerTask;

    /**
     * 获取AnyChatTransBuffer实例对象
     * @return 返回对象
     */
    public static EvsaVelTransBuffer getInstance(){
        // The unlocked test avoids taking the lock after the first creation; the second test
        // inside the lock stops two threads that both saw null from each building an instance.
        if(mInstance==null){
            synchronized (EvsaVelTransBuffer.class){
                if (mInstance==null){
                    mInstance = new EvsaVelTransBuffer();
                }
            }
        }
        return mInstance;
    }

    /**
     * 实例化数据透传 设置相关参数
     */
    private EvsaVelTransBuffer(){
        evsaVelSDK = EvsaVelCoreSDK.getInstance(null);
        mTransBufferEvent = new CopyOnWriteArraySet<EvsaVelReceiveBufferEvent>();
        msgFLags = new CopyOnWriteArraySet<String>();
        myTimerTask = new EvsaVelMyTimerTask();
        // Started once here so that nodes added by any later send are watched.
        myTimerTask.startup();//打开task

    }
    /**
     * 传输数据给对端用户
     * @param message 数据内容
     *@param targetUserIds 目标用户ID列表
     * @param timeout 超时时间
     * @param onTransBufferEvent 透传监听事件的回调
     * @return 返回最后一次发送的结果，0表示成功，-2表示目标用户为空
     */
    public int TransBuffer(String message, List<Integer> targetUserIds, int timeout, final EvsaVelTransBufferReceivedEvent onTransBufferEvent) {
        // Rejected before any flag is recorded, so an empty call leaves no pending state.
        if(targetUserIds==null || targetUserIds.size()==0){
            EvsaVelJournal.error("targetUsers = "+targetUserIds);
            return -2;//非法的参数
        }
        // Stays -1 only if the first target's bytes cannot be built; otherwise it holds the result
        // of the last send attempted.
        int ret = -1;
        for(int i=0;i<targetUserIds.size();i++){
            int targetUser = targetUserIds.get(i);
            // Example: time 1000 and user -7 give the flag "10007". Each target gets its own flag,
            // so each echo is matched separately.
            String msgFlag = System.currentTimeMillis()+""+Math.abs(targetUser);//时间戳
            // Wire format is flag#message; the receiver cuts at the first '#', so the message
            // itself may contain '#'.
            String SenMsg = msgFlag+"#"+message;
            // Recorded before sending, so an echo that arrives very quickly can still be matched.
            msgFLags.add(msgFlag);//用于接收时标记这个消息
            byte[] sendBytes = null;
            // Only on PLATFORM_ELSE is the payload Base64-encoded. OnEvsaVelTransBuffer always
            // Base64-decodes, while OnEvsaVelTransBufferForPingan reads raw UTF-8.
            if(EvsaVelSDK.getInstance().getPlatform() == PlatformEnum.PlatformType.PLATFORM_ELSE){
                SenMsg = EvsaVelBase64AndString.getBase64(SenMsg);
            }
            try {
                sendBytes = SenMsg.getBytes("UTF8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                EvsaVelCoreSDK.SetSDKOptionString(135, "TransBuffer getBytes Exception");
            }
            // Stops the whole loop, so the remaining targets are not sent to, and returns the
            // previous target's result.
            if (sendBytes == null) {
                EvsaVelCoreSDK.SetSDKOptionString(135,"TransBuffer sendBytes is null");
                return ret;
            }
            // Only a zero result adds a node, so a target whose send fails never gets a status
            // callback.
            ret = evsaVelSDK.TransBuffer(targetUser, sendBytes, sendBytes.length);
            if(ret==0){
                sendTime = System.currentTimeMillis();
                EvsaVelMyTimerTask.Node node = new EvsaVelMyTimerTask.Node();
                node.sendTime = sendTime;
                node.event = onTransBufferEvent;
                // Despite its name, this field carries the caller's timeout value.
                node.timeStamp = timeout;
                node.flag = msgFlag;
                // Called by the timer task with the outcome; the status is wrapped in a Message so
                // the user callback runs on mHandler's thread instead of the caller's.
                node.onResultEvent = new EvsaVelMyTimerTask.ResultEvent() {
                    @Override
                    public void handlerMethod(Boolean sendstatue) {
                        Message msg = mHandler.obtainMessage();
                        if (sendstatue){//发送成功
                            msg.what = 0;
                        }else{ //发送失败
                            msg.what = 1;
                        }
                        msg.obj = onTransBufferEvent;
                        // Uptime 0 is already in the past, so the message is queued for delivery
                        // as soon as possible.
                        mHandler.sendMessageAtTime(msg,0);
                    }
                };
                myTimerTask.addNode(node);
            }
        }

        return ret;
    }
    /**
     * 描述:回复数据
     * 函数名: TransBufferReply
     * @param message 数据内容
     */
    private void TransBufferReply(String message,List<Integer> targetUserIds){
        // Sends back only the flag it was given, with no timer node, and ignores the send result.
        if(targetUserIds==null || targetUserIds.size()==0){
            EvsaVelJournal.error("targetUsers = "+targetUserIds);
            return;
        }
        byte[] sendBytes = null;
        String sendMsg = message;
        if(EvsaVelSDK.getInstance().getPlatform() == PlatformEnum.PlatformType.PLATFORM_ELSE){
            sendMsg = EvsaVelBase64AndString.getBase64(message);
        }
        try {
            sendBytes = sendMsg.getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for(int i=0;i<targetUserIds.size();i++){
            int targetUser = targetUserIds.get(i);
            evsaVelSDK.TransBuffer(targetUser, sendBytes, sendBytes.length);
        }
    }

    /**
     * 传输数据给对端用户
     * @param message 数据内容
     *@param targetUserIds 目标用户ID列表
     * @param timeout 超时时间
     * @param onTransBufferEvent 透传监听事件的回调
     * @return 返回最后一次发送的结果，0表示成功，-2表示目标用户为空
     */
    public int TransBufferEx(String message, List<Integer> targetUserIds, int timeout, final EvsaVelTransBufferReceivedEvent onTransBufferEvent) {
        // Same flow as TransBuffer, except the native TransBufferEx call takes three zero
        // arguments and a fresh out parameter.
        if(targetUserIds==null || targetUserIds.size()==0){
            EvsaVelJournal.error("targetUsers = "+targetUserIds);
            return -2;//非法的参数
        }
        int ret = -1;
        for(int i=0;i<targetUserIds.size();i++){
            int targetUser = targetUserIds.get(i);
            String msgFlag = System.currentTimeMillis()+""+Math.abs(targetUser);//时间戳
            String SenMsg = msgFlag+"#"+message;
            msgFLags.add(msgFlag);//用于接收时标记这个消息
            byte[] sendBytes = null;
            if(EvsaVelSDK.getInstance().getPlatform() == PlatformEnum.PlatformType.PLATFORM_ELSE){
                SenMsg = EvsaVelBase64AndString.getBase64(SenMsg);
            }
            try {
                sendBytes = SenMsg.getBytes("UTF8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                EvsaVelCoreSDK.SetSDKOptionString(135, "TransBufferEx getBytes Exception");
            }
            if (sendBytes == null) {
                EvsaVelCoreSDK.SetSDKOptionString(135,"TransBufferEx sendBytes is null");
                return ret;
            }
            EvsaVelOutParam addition_out = new EvsaVelOutParam();
            // Only a zero result adds a node; each target gets its own out parameter.
            ret = evsaVelSDK.TransBufferEx(targetUser, sendBytes, sendBytes.length, 0,0,0,addition_out);
            if(ret==0){
                sendTime = System.currentTimeMillis();
                EvsaVelMyTimerTask.Node node = new EvsaVelMyTimerTask.Node();
                node.sendTime = sendTime;
                node.event = onTransBufferEvent;
                node.timeStamp = timeout;
                node.flag = msgFlag;
                node.onResultEvent = new EvsaVelMyTimerTask.ResultEvent() {
                    @Override
                    public void handlerMethod(Boolean sendstatue) {
                        Message msg = mHandler.obtainMessage();
                        if (sendstatue){//发送成功
                            msg.what = 0;
                        }else{ //发送失败
                            msg.what = 1;
                        }
                        msg.obj = onTransBufferEvent;
                        mHandler.sendMessageAtTime(msg,0);
                    }
                };
                myTimerTask.addNode(node);
            }
        }

        return ret;
    }
    /**
     * 描述:回复数据
     * 函数名: TransBufferExReply
     * @param message 数据内容
     */
    private void TransBufferExReply(String message,List<Integer> targetUserIds){
        // Chosen over TransBufferReply when the incoming buffer is flagged isReply, so the echo
        // uses the Ex send path.
        if(targetUserIds==null || targetUserIds.size()==0){
            EvsaVelJournal.error("targetUsers = "+targetUserIds);
            return;
        }
        byte[] sendBytes = null;
        String sendMsg = message;
        if(EvsaVelSDK.getInstance().getPlatform() == PlatformEnum.PlatformType.PLATFORM_ELSE){
            sendMsg = EvsaVelBase64AndString.getBase64(message);
        }
        try {
            sendBytes = sendMsg.getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for(int i=0;i<targetUserIds.size();i++){
            int targetUser = targetUserIds.get(i);
            EvsaVelOutParam addition_out = new EvsaVelOutParam();
            evsaVelSDK.TransBufferEx(targetUser, sendBytes, sendBytes.length, 0,0,0,addition_out);
        }
    }
    /**
     * 注册透传事件监听
     */
    public void registerTransBufferEvent(EvsaVelReceiveBufferEvent buffer){
        // A null listener is logged and ignored, so the set never holds null.
        if(buffer==null){
            EvsaVelJournal.error("receiveBuffer = "+buffer);
            return;
        }
        mTransBufferEvent.add(buffer);
    }
    /**
     * 取消注册透传事件监听
     */
    public void unRegisterTransBufferEvent(EvsaVelReceiveBufferEvent buffer){
        if(buffer==null){
            EvsaVelJournal.error("receiveBuffer = "+buffer);
            return;
        }
        mTransBufferEvent.remove(buffer);
    }
    /**
     * SDK数据透传回调函数
     * @param dwUserId            用户ID
     * @param lpBuf             数据内容
     * @param dwLen        数据大小
     * @param isReply 是否是回复的
     */
    public void OnEvsaVelTransBufferForPingan(int dwUserId, byte[] lpBuf, int dwLen,boolean isReply)
    {
        // Acknowledgements and replies are handled even with no listeners registered; only the
        // delivery to listeners below needs one.
        String msg="";
        try {
            msg=new String(lpBuf,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Removing the flag before notifying means a second copy of the same echo no longer
        // matches; it has no '#', so it falls through to listeners as plain text.
        if(msgFLags.contains(msg)){
            //我方发出的消息
            msgFLags.remove(msg);
            myTimerTask.notifyResult(msg,true);
            return;
        }
       //对方发送的消息
        if(msg.contains("#")){
            //回复对方
            String[] aryMsg = msg.split("#");
            // substring, unlike split, keeps later '#' characters: "10007#a#b" becomes "a#b", and
            // "10007" is echoed.
            msg = msg.substring(aryMsg[0].length()+1);
            List<Integer> userList = new ArrayList<Integer>();
            userList.add(dwUserId);
            // The echo goes back on the same send path that isReply indicates.
            if(isReply){
                TransBufferExReply(aryMsg[0],userList);
            }else{
                TransBufferReply(aryMsg[0],userList);
            }

        }
        //返回给上层的消息
        if(mTransBufferEvent.size()==0){
            return ;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userId",dwUserId);
        jsonObject.put("msg",msg);
        // Every listener receives the same JSONObject instance, holding the sender ID and the text
        // without its flag.
        for (EvsaVelReceiveBufferEvent buffer : mTransBufferEvent) {
            buffer.onReceiveBuffer(jsonObject);
        }
    }
    /**
     * SDK数据透传回调函数
     * @param dwUserId            用户ID
     * @param lpBuf             数据内容
     * @param dwLen        数据大小
     * @param isReply 是否是回复的
     */
    public void OnEvsaVelTransBuffer(int dwUserId, byte[] lpBuf, int dwLen,boolean isReply)
    {
        String smsg = "";
        try {
            smsg = new String(lpBuf, "UTF-8");
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Decoded before matching because PLATFORM_ELSE senders encode the flag and body together
        // as one Base64 string.
        smsg = EvsaVelBase64AndString.getFromBase64(smsg);
        if(msgFLags.contains(smsg)){
            //我方发出的消息
            msgFLags.remove(smsg);
            myTimerTask.notifyResult(smsg,true);
            return;
        }
        // From here on, the flag split, echo and listener delivery follow the same rules as the
        // UTF-8 variant above.
        if(smsg.contains("#")){
            //回复对方
            String[] aryMsg = smsg.split("#");
            smsg = smsg.substring(aryMsg[0].length()+1);
            List<Integer> userList = new ArrayList<Integer>();
            userList.add(dwUserId);
            if(isReply){
                TransBufferExReply(aryMsg[0],userList);
            }else{
                TransBufferReply(aryMsg[0],userList);
            }
        }
        //返回给上层的消息
        if(mTransBufferEvent.size()==0){
            return ;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userId",dwUserId);
        jsonObject.put("msg",smsg);
        for (EvsaVelReceiveBufferEvent buffer : mTransBufferEvent) {
            buffer.onReceiveBuffer(jsonObject);
        }
    }
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Stops the shared timer task if this instance is ever collected; while mInstance refers
        // to it, it is not.
        myTimerTask.shutdown();
    }
}
