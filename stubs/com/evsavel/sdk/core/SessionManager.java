/*
 * Stand-in for the vendor session layer (com.evsavel.sdk) that the acs screens use; no source of it
 * is in the project. It is a small layer over the project's EvsaVelSDK facade: login, the queue of
 * an area, the agent's video call (enter its room, show both videos), and buffers from the peer.
 */
package com.evsavel.sdk.core;

import android.app.Activity;
import android.view.ViewGroup;

import com.soltetra.evsavel.main.EvsaVelInitOpt;
import com.soltetra.evsavel.main.EvsaVelLinkCloseEvent;
import com.soltetra.evsavel.main.EvsaVelResult;
import com.soltetra.evsavel.main.EvsaVelSDK;
import com.soltetra.evsavel.login.EvsaVelLoginEvent;
import com.soltetra.evsavel.queue.EvsaVelEnterAreaEvent;
import com.soltetra.evsavel.queue.EvsaVelEnterQueueEvent;
import com.soltetra.evsavel.queue.EvsaVelQueueChangeEvent;
import com.soltetra.evsavel.queue.EvsaVelQueueOpt;
import com.soltetra.evsavel.transfer.EvsaVelReceiveBufferEvent;
import com.soltetra.evsavel.util.json.JSONObject;
import com.soltetra.evsavel.video.EvsaVelCamera;
import com.soltetra.evsavel.video.EvsaVelVideoCallEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class SessionManager {

    private static SessionManager instance;
    private final CopyOnWriteArraySet<ConnectionListener> connectionListeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<QueueListener> queueListeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<VideoCallListener> callListeners = new CopyOnWriteArraySet<>();
    private String queueId;
    private int peerId = -1;
    private Activity videoActivity;
    private ViewGroup localView;
    private ViewGroup otherView;
    private EvsaVelCamera camera;

    public static synchronized SessionManager getInstance() {
        if (instance == null) instance = new SessionManager();
        return instance;
    }

    private static EvsaVelSDK sdk() {
        return EvsaVelSDK.getInstance();
    }

    public void login(String ip, int port, String user, String password, String appId, String strParam, final LoginCallback callback) {
        EvsaVelInitOpt opt = new EvsaVelInitOpt();
        opt.setServerIp(ip);
        opt.setServerPort(port);
        opt.setNickName(user);
        opt.setPassword(password);
        opt.setAppId(appId);
        opt.setStrParam(strParam);
        opt.setLoginEvent(new EvsaVelLoginEvent() {
            @Override
            public void onLogin(int userId) {
                callback.onLoginSuccess(String.valueOf(userId));
            }

            @Override
            public void onDisconnect(EvsaVelResult result) {
                callback.onLoginFailed(result);
            }
        });
        sdk().sdkInit(opt);
        sdk().registerLinkCloseEvent(new EvsaVelLinkCloseEvent() {
            @Override
            public void onLinkCloseStatus(int code, String msg) {
                for (ConnectionListener l : connectionListeners) l.onConnectionError(code, msg);
            }
        });
        sdk().registerVideoCallEvent(callEvent);
    }

    public void logout() {
        sdk().release();
    }

    public void addConnectionListener(ConnectionListener l) { connectionListeners.add(l); }
    public void removeConnectionListener(ConnectionListener l) { connectionListeners.remove(l); }
    public void addQueueListener(QueueListener l) { queueListeners.add(l); }
    public void removeQueueListener(QueueListener l) { queueListeners.remove(l); }
    public void addVideoCallListener(VideoCallListener l) { callListeners.add(l); }
    public void removeVideoCallListener(VideoCallListener l) { callListeners.remove(l); }

    /** Enters the business area, then its queue; the agent taking this user ends the queuing. */
    public void enterQueue(int userId, String areaId, final String queueId, boolean flag) {
        this.queueId = queueId;
        sdk().initQueueOpt(new EvsaVelQueueOpt());
        sdk().registerQueueChangeEvent(queueEvent);
        sdk().enterArea(areaId, new EvsaVelEnterAreaEvent() {
            @Override
            public void onEnterAreaDone(EvsaVelResult result, JSONObject data) {
                if (result.errCode != 0) {
                    for (QueueListener l : queueListeners) l.onQueueError(result);
                    return;
                }
                sdk().enterQueue(queueId, new EvsaVelEnterQueueEvent() {
                    @Override
                    public void onEnqueueDone(EvsaVelResult r, JSONObject d) {
                        for (QueueListener l : queueListeners) {
                            if (r.errCode != 0) {
                                l.onQueueError(r);
                            } else {
                                l.onEnterQueue(d);
                                l.onQueueUpdate(d);
                            }
                        }
                    }

                    @Override
                    public void onProcessChanged(JSONObject d) {
                        for (QueueListener l : queueListeners) l.onQueueUpdate(d);
                    }
                });
            }
        });
    }

    public void leaveQueue() {
        if (queueId == null) return;
        queueId = null;
        sdk().unregisterQueueChangeEvent(queueEvent);
        sdk().cancelQueuing(null);
        sdk().leaveArea(null);
    }

    /** Time waited in the queue, "mm:ss". */
    public String getQueueWaitTime(String queueId) {
        int s = sdk().getQueueTime(queueId);
        return String.format("%02d:%02d", s / 60, s % 60);
    }

    public void addReceiveBufferListener(EvsaVelReceiveBufferEvent l) { sdk().registerTransBufferEvent(l); }
    public void removeReceiveBufferListener(EvsaVelReceiveBufferEvent l) { sdk().unregisterTransBufferEvent(l); }

    /** The views the call's videos show in once it starts. */
    public void bindVideoViews(Activity activity, ViewGroup local, ViewGroup other) {
        videoActivity = activity;
        localView = local;
        otherView = other;
    }

    public void refreshRemoteVideo(Activity activity, ViewGroup other, boolean onTop) {
        otherView = other;
        if (peerId != -1) sdk().getRemoteVideoStreamRestart(activity, peerId, other, onTop);
    }

    public void leaveVideoCall() {
        if (camera != null) camera.close();
        camera = null;
        if (peerId != -1) {
            sdk().hungupVideoCall(peerId);
            sdk().leaveRoom();
        }
        peerId = -1;
        videoActivity = null;
    }

    private final EvsaVelQueueChangeEvent queueEvent = new EvsaVelQueueChangeEvent() {
        @Override public void onAreaChanged(JSONObject data) { }
        @Override public void onAgentStatusChanged(JSONObject data) { }
        @Override public void onAgentServiceInfoNotify(JSONObject data) { }

        @Override
        public void onServiceNotify(JSONObject data) {
            queueId = null;
            for (QueueListener l : queueListeners) l.onAgentServiceStart(data);
        }
    };

    private final EvsaVelVideoCallEvent callEvent = new EvsaVelVideoCallEvent() {
        @Override
        public void onReceiveVideoCallRequest(JSONObject data) {
            for (VideoCallListener l : callListeners) l.onCallRequest(data);
        }

        @Override
        public void onReceiveVideoCallStart(JSONObject data) {
            peerId = data.optInt("userId");
            sdk().enterRoom(data.optString("roomId"), "", null);
            if (videoActivity != null) {
                List<EvsaVelCamera> cameras = sdk().getCameras(videoActivity);
                if (!cameras.isEmpty()) {
                    camera = cameras.get(0).prepare(localView, true);
                    camera.open();
                }
                sdk().getRemoteVideoStream(videoActivity, peerId, otherView, false);
            }
            for (VideoCallListener l : callListeners) l.onCallStart(data.toString());
        }

        @Override
        public void onReceiveVideoCallFinish(JSONObject data) {
            peerId = -1;
            for (VideoCallListener l : callListeners) l.onCallEnd(data);
        }

        @Override
        public void onReceiveVideoCallError(JSONObject data) {
            for (VideoCallListener l : callListeners) l.onCallError(data);
        }
    };
}
