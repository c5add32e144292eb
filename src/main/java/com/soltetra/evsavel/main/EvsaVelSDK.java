/*
 * Wraps the native core SDK in a lazily created process-wide singleton that owns the feature
 * helpers for login, room, video, recording, snapshots, file transfer, queuing, signatures and
 * business requests, and forwards app calls to them. sdkInit must run first: it starts the
 * journal, stores the init options, builds the login helper and installs one listener per core
 * callback interface. Core callbacks then come back through those listeners, which route each
 * event to whichever helper field or app listener is set at that moment and skip null ones.
 * release logs out, detaches the listeners, drops helpers and clears the singleton.
 */
package com.soltetra.evsavel.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.soltetra.evsavel.EvsaVelBaseEvent;
import com.soltetra.evsavel.EvsaVelCoreSDK;
import com.soltetra.evsavel.EvsaVelCoreSDKEvent;
import com.soltetra.evsavel.EvsaVelDataEncDecEvent;
import com.soltetra.evsavel.EvsaVelObjectEvent;
import com.soltetra.evsavel.EvsaVelOutParam;
import com.soltetra.evsavel.EvsaVelPrivateChatEvent;
import com.soltetra.evsavel.EvsaVelRecordEvent;
import com.soltetra.evsavel.EvsaVelStateChgEvent;
import com.soltetra.evsavel.EvsaVelTextMsgEvent;
import com.soltetra.evsavel.EvsaVelTransDataEvent;
import com.soltetra.evsavel.EvsaVelUserInfoEvent;
import com.soltetra.evsavel.EvsaVelUtils;
import com.soltetra.evsavel.EvsaVelVideoCallEvent;
import com.soltetra.evsavel.ai.EvsaVelAI;
import com.soltetra.evsavel.ai.EvsaVelAIEvent;
import com.soltetra.evsavel.ai.EvsaVelAIRobot;
import com.soltetra.evsavel.detachableservice.EvsaVelHandleDetachableService;
import com.soltetra.evsavel.login.EvsaVelLogin;
import com.soltetra.evsavel.microphone.EvsaVelAudioOpt;
import com.soltetra.evsavel.microphone.EvsaVelMicrophone;
import com.soltetra.evsavel.pptcontrol.EvsaVelMediaPlayer;
import com.soltetra.evsavel.queue.EvsaVelCancelQueuingEvent;
import com.soltetra.evsavel.queue.EvsaVelEnterAreaEvent;
import com.soltetra.evsavel.queue.EvsaVelEnterQueueEvent;
import com.soltetra.evsavel.queue.EvsaVelLeaveAreaEvent;
import com.soltetra.evsavel.queue.EvsaVelQueue;
import com.soltetra.evsavel.queue.EvsaVelQueueChangeEvent;
import com.soltetra.evsavel.queue.EvsaVelQueueOpt;
import com.soltetra.evsavel.queue.EvsaVelServiceCtrlEvent;
import com.soltetra.evsavel.queue.EvsaVelSyncAreasEvent;
import com.soltetra.evsavel.record.EvsaVelRecord;
import com.soltetra.evsavel.record.EvsaVelRecordNotifyEvent;
import com.soltetra.evsavel.record.EvsaVelRecordOpt;
import com.soltetra.evsavel.record.EvsaVelRecordTag;
import com.soltetra.evsavel.record.EvsaVelRecordTagOpt;
import com.soltetra.evsavel.record.EvsaVelSnapshot;
import com.soltetra.evsavel.record.EvsaVelSnapshotEvent;
import com.soltetra.evsavel.record.EvsaVelSnapshotOpt;
import com.soltetra.evsavel.room.EvsaVelRoom;
import com.soltetra.evsavel.room.EvsaVelRoomEvent;
import com.soltetra.evsavel.signature.EvsaVelSignature;
import com.soltetra.evsavel.transfer.EvsaVelBusinessTransfer;
import com.soltetra.evsavel.transfer.EvsaVelFileOpt;
import com.soltetra.evsavel.transfer.EvsaVelFileReceivedEvent;
import com.soltetra.evsavel.transfer.EvsaVelFileTransferEvent;
import com.soltetra.evsavel.transfer.EvsaVelFileUploadEvent;
import com.soltetra.evsavel.transfer.EvsaVelFileUploadOpt;
import com.soltetra.evsavel.transfer.EvsaVelReceiveBufferEvent;
import com.soltetra.evsavel.transfer.EvsaVelTask;
import com.soltetra.evsavel.transfer.EvsaVelTaskStatusChangedEvent;
import com.soltetra.evsavel.transfer.EvsaVelTransBuffer;
import com.soltetra.evsavel.transfer.EvsaVelTransBufferReceivedEvent;
import com.soltetra.evsavel.transfer.EvsaVelTransfer;
import com.soltetra.evsavel.transfer.BusinessTransferCallBack;
import com.soltetra.evsavel.util.EvsaVelErrorMsg;
import com.soltetra.evsavel.util.json.JSONException;
import com.soltetra.evsavel.util.json.JSONObject;
import com.soltetra.evsavel.video.EvsaVelCamera;
import com.soltetra.evsavel.video.EvsaVelVideo;
import com.soltetra.evsavel.video.EvsaVelVideoOpt;
import com.soltetra.evsavel.video.OpenCameraEvent;
import com.soltetra.evsavel.videomeeting.EvsaVelMeetingEvent;
import com.soltetra.evsavel.whiteboard.EvsaVelWhiteBoardCoreEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Evsavel EvsaVelSDK公共类
 */
public class EvsaVelSDK {

    /**
     * Singleton holder. It is volatile so that the double-checked locking in both getInstance
     * overloads hands other threads a fully constructed object. release sets it back to null, and
     * the next getInstance call then builds a new instance with fresh fields and runs the core
     * initialisation again.
     */
    private volatile static EvsaVelSDK main;

    private EvsaVelBusinessTransfer mEvsaVelBusinessTransfer;
    /**
     * Build label that both constructors write to core option 135, followed by the system info. No
     * other member of this class reads it.
     */
    private String SDKVersion = "Android SDK Build Time 20210918";
    private EvsaVelCoreSDK mEvsaVelCoreSDK;
    /**
     * Both constructors set this to the name of this class's package before they touch the core.
     */
    private String TAG = null;
    private EvsaVelBaseEvent mEvsaVelBaseEvent;
    private EvsaVelCoreSDKEvent mEvsaVelCoreSDKEvent;
    private EvsaVelDataEncDecEvent mEvsaVelDataEncDecEvent;
    private EvsaVelLogin mLogin;
    private EvsaVelRoom mRoom;
    private EvsaVelObjectEvent mEvsaVelObjectEvent;
    private EvsaVelPrivateChatEvent mEvsaVelPrivateChatEvent;
    private EvsaVelRecordEvent mEvsaVelRecordEvent;
    private EvsaVelStateChgEvent mEvsaVelStateChgEvent;
    private EvsaVelTextMsgEvent mEvsaVelTextMsgEvent;
    private EvsaVelTransDataEvent mEvsaVelTransDataEvent;
    private EvsaVelUserInfoEvent mEvsaVelUserInfoEvent;
    private EvsaVelVideoCallEvent mEvsaVelVideoCallEvent;
    private EvsaVelRecordNotifyEvent mEvsaVelRecordNotifyEvent;
    /**
     * Set by the login callback in registerEvent from the user id the core reports, even when the
     * login failed. getRoomUsers and initQueueOpt read it, so before any login callback they see
     * the int default 0.
     */
    public int myUserid;
    /**
     * Copied from the init options in sdkInit.
     */
    public String mLoginAppid;
    /**
     * Set to true only by a login callback with error code 0. A login failure, a link-close
     * callback or release sets it back to false.
     */
    public boolean mLoginState;

    private EvsaVelWhiteBoardCoreEvent evsaVelWhiteBoardCoreEvent;
    private EvsaVelMeetingEvent evsaVelMeetingEvent;

    private EvsaVelHandleDetachableService evsaVelHandleDetachableService;

    /**
     * Listener for player status. The core event handler feeds it the "playevent" field of type-30
     * events after parsing that field as an integer.
     */
    private EvsaVelMediaPlayer.EvsaVelMediaPlayerEvent evsaVelMediaPlayerEvent;

    /**
     * Replaced by a new object on every takeSnapShot call, so snapshot callbacks reach only the
     * most recent request.
     */
    private EvsaVelSnapshot snapshot;//单张上传对象
    /**
     * Replaced on every startRecord call. Record callbacks, event type 4 and the other record
     * methods all use whichever object is current.
     */
    private EvsaVelRecord recordUtils;//视频上传对象
    /**
     * Reassigned from the video singleton by the camera, subscribe and call methods. Video-call
     * callbacks are routed here only once one of those methods has run.
     */
    private EvsaVelVideo mVideo;//视频相关对象
    /**
     * Created only by initFileOpt. Until then every transfer method logs an error and returns null
     * or does nothing, and the link-close and type-12 events are not forwarded.
     */
    private EvsaVelTransfer transfer;//文件传输对象
    private EvsaVelTransBuffer transbuffer;//APP透传通道对象
    private EvsaVelSignature mEvsaVelSignature;//手写签名对象
    private EvsaVelRecordTag recordTag;//录制数据标签
    // 初始化配置参数
    private EvsaVelInitOpt initOpt;
    private EvsaVelAudioOpt audioOpt;
    private EvsaVelSDKOption sdkOpt;
    private EvsaVelRecordOpt recordOpt;
    private EvsaVelFileOpt fileOpt;
    /**
     * Assigned by initQueueOpt. Every queue method checks it and falls back to a log line, null or
     * 0 while it is unset.
     */
    private EvsaVelQueue queue;

    /**
     * These listener sets are CopyOnWriteArraySets. Adding the same listener twice keeps one
     * entry, and the callback loops iterate over a snapshot, so a listener may unregister itself
     * inside its own callback without a ConcurrentModificationException.
     */
    private CopyOnWriteArraySet<OpenCameraEvent> mOpenCameraEventBox = new CopyOnWriteArraySet<>();
    private CopyOnWriteArraySet<EvsaVelLinkCloseEvent> mLinkCloseEventBox = new CopyOnWriteArraySet<>();
    private CopyOnWriteArraySet<EvsaVelSessionKeepEvent> mSessionKeepEventBox = new CopyOnWriteArraySet<>();

    /**
     * Starts as PLATFORM_ELSE. Only the two transparent-buffer callbacks read it, to choose which
     * receive method of EvsaVelTransBuffer handles incoming data.
     */
    private PlatformEnum.PlatformType mPlatformType = PlatformEnum.PlatformType.PLATFORM_ELSE;

    /**
     * Filled lazily by getUserInfo, keyed by user id. This class never removes entries, so after
     * the first lookup the cached name is returned instead of asking the core again.
     */
    private HashMap<Integer, String> name = new HashMap<>();//用于存储当前房间已有的用户昵称
    //判断本次录制是否携带标签
    private boolean tagFlag = false;

    /**
     * Returns the tag flag copied from the options of the most recent startRecord call, or false
     * if no recording was started on this instance.
     */
    public boolean isTagFlag() {
        return tagFlag;
    }

    /**
     * Double-checked locking: the unsynchronised null test skips the lock once the instance
     * exists, and the second test inside the lock stops two racing threads from both constructing
     * one. Whichever overload runs first decides the constructor, so a later getInstance(context)
     * returns an instance that was built with a null context.
     */
    public static EvsaVelSDK getInstance() {
        if (main == null) {
            synchronized (EvsaVelSDK.class) {
                if (main == null) {
                    main = new EvsaVelSDK();
                }
            }
        }
        return main;
    }

    /**
     * Same locking as the no-argument overload. The context is only used if this call creates the
     * instance and is ignored once one exists.
     */
    public static EvsaVelSDK getInstance(Context context) {
        if (main == null) {
            synchronized (EvsaVelSDK.class) {
                if (main == null) {
                    main = new EvsaVelSDK(context);
                }
            }
        }
        return main;
    }

    /**
     * Obtains the core singleton with the caller's context and initialises it with the device API
     * level and 0. It then writes a separator line and the build label plus system info to core
     * option 135. No listeners are installed yet; that happens in sdkInit.
     */
    private EvsaVelSDK(Context context) {
        TAG = getClass().getPackage().getName();
        mEvsaVelCoreSDK = EvsaVelCoreSDK.getInstance(context);
        mEvsaVelCoreSDK.InitSDK(Build.VERSION.SDK_INT, 0);
        EvsaVelCoreSDK.SetSDKOptionString(135, "--------------------------- New EvsaVelSDK Init Log ---------------------------");
        EvsaVelCoreSDK.SetSDKOptionString(135, SDKVersion + "\n" + EvsaVelGlobal.systemInfo);
    }

    /**
     * Same steps as the context constructor, but the core singleton is requested with a null
     * context.
     */
    private EvsaVelSDK() {
        TAG = getClass().getPackage().getName();
        mEvsaVelCoreSDK = EvsaVelCoreSDK.getInstance(null);
        mEvsaVelCoreSDK.InitSDK(Build.VERSION.SDK_INT, 0);
        EvsaVelCoreSDK.SetSDKOptionString(135, "--------------------------- New EvsaVelSDK Init Log ---------------------------");
        EvsaVelCoreSDK.SetSDKOptionString(135, SDKVersion + "\n" + EvsaVelGlobal.systemInfo);
    }

    /**
     * Static, so it survives release and the creation of a new instance. Only initLogSystem reads
     * it, so setLogPath must be called before sdkInit for the path to take effect.
     */
    private static String logPath;

    /**
     * Stores the directory and returns it, since the assignment expression yields the value just
     * assigned.
     */
    public static String setLogPath(String path) {
        return logPath = path;
    }

    /**
     * Releases any previous journal before enabling a new one, so calling sdkInit again restarts
     * logging instead of layering a second setup. The file name is a static field of LogConfig and
     * must be set before initConfig reads the config. For example, setLogPath("/sdcard/app") gives
     * "/sdcard/app/EvsavelSdk.log", and with no path the file goes to the root of external
     * storage.
     */
    private void initLogSystem() {
        EvsaVelJournal.release();
        EvsaVelJournal.enable(true);
        EvsaVelJournal.LogConfig config = new EvsaVelJournal.LogConfig();
        config.isLog2Console = true;
        config.isLog2File = true;
        if (logPath == null) {
            EvsaVelJournal.LogConfig.logFileName = Environment.getExternalStorageDirectory() + "/EvsavelSdk.log";
        } else {
            EvsaVelJournal.LogConfig.logFileName = (logPath + "/EvsavelSdk.log");
        }
        EvsaVelJournal.initConfig(config);
    }


    /**
     * 初始化
     *
     * @param initOpt
     * @return
     */
    public EvsaVelSDK sdkInit(EvsaVelInitOpt initOpt) {
        // Logging is set up first so that the option dump on the next line already goes to the new
        // log file.
        initLogSystem();
        EvsaVelJournal.info(initOpt.toStrInitOpt());
        this.initOpt = initOpt;
        mLoginAppid = initOpt.getAppId();
        // Listeners are installed before mLogin is built. The connect and login callbacks test
        // mLogin for null, so a callback that arrives in between is not forwarded.
        registerEvent();
        if (initOpt != null) {
            mLogin = new EvsaVelLogin(initOpt);
        } else {
            EvsaVelJournal.error("initOpt = " + initOpt);
        }
        // Returns the static instance field, which is the same object as this until release clears
        // it.
        return main;
    }

    /**
     * The platform type only changes how the transparent-buffer callbacks in registerEvent
     * dispatch received data.
     */
    public void setPlatform(PlatformEnum.PlatformType platformType) {
        this.mPlatformType = platformType;
    }

    public PlatformEnum.PlatformType getPlatform() {
        return mPlatformType;
    }


    /**
     * 加入会议
     *
     * @param roomId        课堂号
     * @param password      课堂密码
     * @param CallbackEvent
     */
    public void enterRoom(String roomId, String password, EvsaVelCallbackEvent CallbackEvent) {
        // 密码不写入日志
        EvsaVelJournal.info("roomId = " + roomId + ",password = ***" + ",CallbackEvent = " + CallbackEvent);
        // mRoom is reassigned from the room singleton before entering. The room callbacks in
        // registerEvent and the other room methods reach the room only while this field is
        // non-null.
        mRoom = mRoom.getInstance();
        mRoom.enterRoom(roomId, password, CallbackEvent);
    }


    /**
     * 获取课堂在线用户ID
     *
     * @return
     */
    public List<Integer> getRoomUsers() {
        EvsaVelJournal.info("");
        // Returns null rather than an empty list when no room is entered, which is the case before
        // enterRoom and after leaveRoom or release. The current user id is passed so the room
        // helper can use it.
        List<Integer> roomUsers = null;
        if (mRoom != null) {
            roomUsers = mRoom.getRoomUsers(myUserid);
        } else {
            EvsaVelJournal.error("mRoom = " + mRoom + ",desc = Not into the room!");
        }
        return roomUsers;
    }

    /**
     * 课堂发送消息
     *
     * @param message      消息内容
     * @param targetUserId 目标用户列表
     */
    public void sendMsg(String message, List<Integer> targetUserId) {
        EvsaVelJournal.info("msg=" + message + " | targetUsers=" + targetUserId);
        // Without an entered room the message is not sent, only an error is logged, and the caller
        // gets no failure indication because the method is void.
        if (mRoom != null) {
            mRoom.sendMsg(message, targetUserId);
        } else {
            EvsaVelJournal.error("mRoom = " + mRoom + ",desc = Not into the room!");
        }
    }

    /**
     * 普通模式退出课堂
     */
    public void leaveRoom() {
        EvsaVelJournal.info("");
        if (mRoom != null) {
            // mRoom is cleared after leaving, so the room-related callbacks (enter, online users,
            // user in or out, text and link close) stop reaching the room until enterRoom runs
            // again.
            mRoom.leaveRoom();
            mRoom = null;
        } else {
            EvsaVelJournal.error("mRoom = " + mRoom + ",desc = Not into the room!");
        }
    }


    /**
     * 注销
     */
    public void release() {
        EvsaVelJournal.info("");
        // The order matters. The sensor is stopped, the core logs out, and removeEvent detaches
        // the listeners while mEvsaVelCoreSDK is still non-null, because removeEvent dereferences
        // it. Only then is the core released.
        if (mEvsaVelCoreSDK != null) {
            if (mEvsaVelCoreSDK.mSensorHelper != null)
                mEvsaVelCoreSDK.mSensorHelper.DestroySensor();
            mEvsaVelCoreSDK.Logout();
            removeEvent();
            mEvsaVelCoreSDK.Release();
        } else {
            EvsaVelJournal.error("mEvsaVelCoreSDK = " + mEvsaVelCoreSDK);
        }
        // Login and room state are cleared even when the core was already gone, so a repeated
        // release leaves the object in the same state.
        mLoginState = false;
        mRoom = null;
        // After this, every method that checks mEvsaVelCoreSDK returns its fallback (-1, null or
        // false) or only logs, instead of calling the core.
        mEvsaVelCoreSDK = null;
        if (mEvsaVelBusinessTransfer != null)
            mEvsaVelBusinessTransfer = null;
        // The signature helper's dialog is torn down before the reference is dropped.
        // Business-transfer and signature helpers are fetched again from their singletons on next
        // use.
        if (mEvsaVelSignature != null) {
            mEvsaVelSignature.destorySignatureDialog();
            mEvsaVelSignature = null;
        }

        // The journal is released last so that the earlier steps can still write to it.
        EvsaVelJournal.release();
        // Clearing the singleton makes the next getInstance build a fresh instance and run the
        // core initialisation again. The static logPath is kept.
        main = null;
    }


    /**
     * 声卡管理列表
     *
     * @return
     */
    public List<EvsaVelMicrophone> getMicrophones() {
        EvsaVelJournal.info("");
        return EvsaVelMicrophone.getMicrophones();
    }


    /**
     * 声卡管理列表
     *
     * @param context
     * @return
     */
    public List<EvsaVelMicrophone> getMicrophones(Context context) {
        EvsaVelJournal.info("");
        return EvsaVelMicrophone.getMicrophones(context);
    }

    /**
     * 打开摄像头集合
     *
     * @param context
     * @return
     */
    public List<EvsaVelCamera> getCameras(Context context) {
        EvsaVelJournal.info("context = " + context);
        // The sensor is initialised with the given context before the camera list is read, and
        // mVideo is set here, which also enables routing of video-call callbacks.
        mVideo = mVideo.getInstance();
        mVideo.initSensor(context);
        return mVideo.getCameras();
    }


    /**
     * 设置视频参数
     *
     * @param videoOpt
     * @return
     */
    public int setVideoOpt(EvsaVelVideoOpt videoOpt) {
        EvsaVelJournal.info(videoOpt.toStrVideoOpt());
        // Goes straight to the video singleton without assigning mVideo, so calling this alone
        // does not enable video-call callback routing.
        return EvsaVelVideo.getInstance().setVideoOpt(videoOpt);
    }


    /**
     * 获取视频参数
     *
     * @return
     */
    public EvsaVelVideoOpt getVideoOpt() {
        EvsaVelJournal.info("");
        return EvsaVelVideo.getInstance().getVideoOpt();
    }

    /**
     * 订阅他人音频
     *
     * @param remoteUserId
     * @return
     */
    public int getRemoteAudioStream(int remoteUserId) {
        // Subscribing and cancelling both use UserSpeakControl, with 1 to subscribe and 0 to
        // cancel. -1 is returned once release has cleared the core.
        if (mEvsaVelCoreSDK == null) {
            EvsaVelJournal.error("mEvsaVelCoreSDK = " + mEvsaVelCoreSDK);
            return -1;
        } else {
            EvsaVelJournal.info("remoteUserId=" + remoteUserId);
            return mEvsaVelCoreSDK.UserSpeakControl(remoteUserId, 1);
        }
    }

    /**
     * 订阅他人音频
     *
     * @param remoteUserId
     * @param mediaIndex
     * @return
     */
    public int getRemoteAudioStreamEx(int remoteUserId, int mediaIndex) {
        if (mEvsaVelCoreSDK == null) {
            EvsaVelJournal.error("mEvsaVelCoreSDK = " + mEvsaVelCoreSDK);
            return -1;
        } else {
            EvsaVelJournal.info("remoteUserId=" + remoteUserId);
            // The Ex variant adds the media index and passes 0 and an empty string for the last
            // two core arguments. Cancelling uses the same call with 0 in place of 1.
            return mEvsaVelCoreSDK.UserSpeakControlEx(remoteUserId, 1, mediaIndex, 0, "");
        }
    }

    /**
     * 取消他人音频订阅
     *
     * @param remoteUserId
     * @return
     */
    public int cancelRemoteAudioStream(int remoteUserId) {
        if (mEvsaVelCoreSDK == null) {
            EvsaVelJournal.error("mEvsaVelCoreSDK = " + mEvsaVelCoreSDK);
            return -1;
        } else {
            EvsaVelJournal.info("remoteUserId = " + remoteUserId);
            return mEvsaVelCoreSDK.UserSpeakControl(remoteUserId, 0);
        }
    }

    /**
     * 取消他人音频订阅
     *
     * @param remoteUserId
     * @param mediaIndex
     * @return
     */
    public int cancelRemoteAudioStreamEx(int remoteUserId, int mediaIndex) {
        if (mEvsaVelCoreSDK == null) {
            EvsaVelJournal.error("mEvsaVelCoreSDK = " + mEvsaVelCoreSDK);
            return -1;
        } else {
            EvsaVelJournal.info("remoteUserId = " + remoteUserId);
            return mEvsaVelCoreSDK.UserSpeakControlEx(remoteUserId, 0, mediaIndex, 0, "");
        }
    }

    /**
     * 订阅他人视频
     *
     * @param context
     * @param remoteUserId
     * @param relativeLayout
     * @param remoteGLsurface
     * @return
     */
    public int getRemoteVideoStream(Context context, int remoteUserId, ViewGroup relativeLayout, boolean remoteGLsurface) {
        EvsaVelJournal.info("context = " + context + ",remoteUserId = " + remoteUserId + ",remoteLayout = " + relativeLayout);
        // Each subscribe variant first assigns mVideo and initialises the sensor with the context,
        // then lets the video helper attach the remote stream to the given layout. The boolean is
        // passed on unchanged.
        mVideo = mVideo.getInstance();
        mVideo.initSensor(context);
        return mVideo.getRemoteVideoStream(remoteUserId, relativeLayout, remoteGLsurface);
    }

    /**
     * 订阅他人虚拟摄像头视频
     *
     * @param context
     * @param remoteUserId
     * @param relativeLayout
     * @param remoteGLsurface
     * @return
     */
    public int getVirtualRemoteVideoStream(Context context, int remoteUserId, ViewGroup relativeLayout, boolean remoteGLsurface) {
        EvsaVelJournal.info("context = " + context + ",remoteUserId = " + remoteUserId + ",remoteLayout = " + relativeLayout);
        mVideo = mVideo.getInstance();
        mVideo.initSensor(context);
        // Same preparation as the normal subscribe, but the stream comes from the video helper's
        // virtual-camera method.
        return mVideo.getVirtualRemoteVideoStream(remoteUserId, relativeLayout, remoteGLsurface);
    }

    /**
     * 订阅他人视频
     *
     * @param context
     * @param remoteUserId
     * @param mediaIndex
     * @param relativeLayout
     * @param remoteGLsurface
     * @return
     */
    public int getRemoteVideoStreamEx(Context context, int remoteUserId, int mediaIndex, ViewGroup relativeLayout, boolean remoteGLsurface) {
        EvsaVelJournal.info("context = " + context + ",remoteUserId = " + remoteUserId + ",remoteLayout = " + relativeLayout);
        mVideo = mVideo.getInstance();
        mVideo.initSensor(context);
        // The Ex subscribe passes the media index followed by 0 and an empty string for the two
        // extra helper arguments.
        return mVideo.getRemoteVideoStreamEx(remoteUserId, mediaIndex, 0, "", relativeLayout, remoteGLsurface);
    }

    /**
     * 订阅他人视频（用于重启视频）
     *
     * @param context
     * @param remoteUserId
     * @param relativeLayout
     * @param remoteGLsurface
     * @return
     */
    public int getRemoteVideoStreamRestart(Context context, int remoteUserId, ViewGroup relativeLayout, boolean remoteGLsurface) {
        EvsaVelJournal.info("context = " + context + ",remoteUserId = " + remoteUserId + ",remoteLayout = " + relativeLayout);
        // Makes the same calls as getRemoteVideoStream. The Ex restart variant below likewise
        // matches getRemoteVideoStreamEx.
        mVideo = mVideo.getInstance();
        mVideo.initSensor(context);
        return mVideo.getRemoteVideoStream(remoteUserId, relativeLayout, remoteGLsurface);
    }

    /**
     * 订阅他人视频(用于重启视频)
     *
     * @param context
     * @param remoteUserId
     * @param mediaIndex
     * @param relativeLayout
     * @param remoteGLsurface
     * @return
     */
    public int getRemoteVideoStreamRestartEx(Context context, int remoteUserId, int mediaIndex, ViewGroup relativeLayout, boolean remoteGLsurface) {
        EvsaVelJournal.info("context = " + context + ",remoteUserId = " + remoteUserId + ",remoteLayout = " + relativeLayout);
        mVideo = mVideo.getInstance();
        mVideo.initSensor(context);
        return mVideo.getRemoteVideoStreamEx(remoteUserId, mediaIndex, 0, "", relativeLayout, remoteGLsurface);
    }

    /**
     * 取消订阅他人视频
     *
     * @param remoteUserId
     * @param isVirtualIndex
     */
    public void cancelRemoteVideoStream(int remoteUserId, int isVirtualIndex) {
        EvsaVelJournal.info(",remoteUserId = " + remoteUserId + ",index = " + isVirtualIndex);
        // Cancelling needs mVideo to have been set by an earlier video call. Otherwise it only
        // logs an error and the caller gets no result.
        if (mVideo != null) {
            mVideo.cancelRemoteVideoStream(remoteUserId, isVirtualIndex);
        } else {
            EvsaVelJournal.error("mVideo = " + mVideo);
        }
    }

    /**
     * 取消订阅他人视频
     *
     * @param remoteUserId
     * @param mediaIndex
     */
    public void cancelRemoteVideoStreamEx(int remoteUserId, int mediaIndex) {
        EvsaVelJournal.info(",remoteUserId = " + remoteUserId + ",streamindex = " + mediaIndex);
        if (mVideo != null) {
            mVideo.cancelRemoteVideoStreamEx(remoteUserId, mediaIndex, 0, "");
        } else {
            EvsaVelJournal.error("mVideo = " + mVideo);
        }
    }

    /**
     * 开始视频录制
     *
     * @param recordOpt
     * @param CallbackEvent
     * @return
     */
    public int startRecord(EvsaVelRecordOpt recordOpt, com.soltetra.evsavel.record.EvsaVelRecordEvent CallbackEvent) throws JSONException {
        EvsaVelJournal.info("recordOpt = " + recordOpt.toString());
        // A new record helper replaces the previous one on each call, so later record callbacks
        // and completeRecord act on this recording. The tag flag is stored here and passed to the
        // AI singleton, and the type-102 handler passes it again before each AI event.
        recordUtils = new EvsaVelRecord(recordOpt, CallbackEvent);
        tagFlag = recordOpt.isTagFlag();
        EvsaVelAI.getInstance().setTagFlag(tagFlag);
        return recordUtils.startRecord();
    }

    /**
     * 开始视频录制
     *
     * @param recordOpt
     * @param recordNotifyEvent
     * @param CallbackEvent
     * @return
     */
    public int startRecord(EvsaVelRecordOpt recordOpt, EvsaVelRecordNotifyEvent recordNotifyEvent, com.soltetra.evsavel.record.EvsaVelRecordEvent CallbackEvent) throws JSONException {
        EvsaVelJournal.info("recordOpt = " + recordOpt.toString());
        recordUtils = new EvsaVelRecord(recordOpt, CallbackEvent);
        // In local mode the call returns -2 without starting. The record helper has already been
        // replaced at this point, while the notify listener and tag flag are only updated for the
        // other modes.
        if (recordOpt.getMode() == EvsaVelRecordOpt.EvsaVelRecordMode.BRAC_RECORD_LOCAL_MODE) {
            return -2;
        }
        // This listener receives type-13 status events, together with an error code taken from the
        // event's JSON.
        mEvsaVelRecordNotifyEvent = recordNotifyEvent;
        tagFlag = recordOpt.isTagFlag();
        EvsaVelAI.getInstance().setTagFlag(tagFlag);
        return recordUtils.startRecord();
    }

    /**
     * 更新录制参数
     *
     * @param mRecordOpt
     * @return
     */
    public int updateRecord(EvsaVelRecordOpt mRecordOpt) {
        // Returns 0 when no recording was ever started, so a 0 here does not prove that any
        // options were applied.
        return ((recordUtils == null) ? 0 : recordUtils.uploadRecordOpt(mRecordOpt));
    }

    /**
     * 停止录制
     */
    public int completeRecord() {
        EvsaVelJournal.info("completeRecord");
        // Returns -2 when no recording was started. The helper is kept after completion, so late
        // record callbacks still reach it.
        if (recordUtils != null) {
            return recordUtils.completeRecord();
        } else {
            EvsaVelJournal.error("recordUtils = "+recordUtils);
            return -2;
        }
    }

    /**
     * 插入文件数据
     *
     * @param recordindex
     * @param filename
     * @return
     */
    public int insertFileDuringRecord(int recordindex, String filename) {
        EvsaVelJournal.info("insertFileDuringRecord：recordindex = " + recordindex + ",fileName = " + filename);
        if (recordUtils != null) {
            // Uses the same -2 convention as completeRecord when no record helper exists.
            return recordUtils.insertFileDuringRecord(recordindex, filename);
        } else {
            EvsaVelJournal.error("recordUtils = " + recordUtils);
            return -2;
        }
    }

    /**
     * 抓拍
     *
     * @param snapOpt
     * @param callbackEvent
     * @return
     */
    public int takeSnapShot(EvsaVelSnapshotOpt snapOpt, EvsaVelSnapshotEvent callbackEvent) {
        EvsaVelJournal.info("snapshotEntity = " + snapOpt);
        // A new snapshot helper is made per call, and only the newest one receives snapshot
        // callbacks. If two snapshots overlap, the earlier helper gets no completion.
        snapshot = new EvsaVelSnapshot();
        return snapshot.takeSnapShot(snapOpt, callbackEvent);
    }

    /**
     * 新建下载任务
     *
     * @param nuserid
     * @param fileSaveName
     * @param times
     * @param FileTransferDone
     * @return
     */
    public EvsaVelTask createFileTransferTask(int nuserid, String fileSaveName, int times, EvsaVelFileTransferEvent FileTransferDone) {
        // Each task factory below needs initFileOpt to have created the transfer helper first, and
        // returns null without it.
        if (transfer == null) {
            EvsaVelJournal.error("transfer = " + transfer);
            return null;
        } else {
            EvsaVelJournal.info("userId = " + nuserid + ",localPath = " + fileSaveName + ",intervalTime = " + times + ",FileTransferDone" + FileTransferDone);
            return transfer.createFileTransferTask(nuserid, fileSaveName, times, FileTransferDone);
        }
    }

    /**
     * 新建上传任务
     *
     * @param mFileUploadOpt
     * @param mFileUploadDone
     * @return
     */
    public EvsaVelTask createFileUploadTask(EvsaVelFileUploadOpt mFileUploadOpt, EvsaVelFileUploadEvent mFileUploadDone) {
        if (transfer == null) {
            EvsaVelJournal.error("transfer = " + transfer);
            return null;
        } else {
            EvsaVelJournal.info("localPath = " + mFileUploadOpt.getLocalPath() + ",FileUploadDone = " + mFileUploadDone);
            return transfer.createFileUploadTask(mFileUploadOpt, mFileUploadDone);
        }
    }

    /**
     * 新建上传任务
     *
     * @param localPath
     * @param height
     * @param mFileUploadDone
     * @return
     */
    public EvsaVelTask createFileUploadTask(String localPath, int height, EvsaVelFileUploadEvent mFileUploadDone) {
        if (transfer == null) {
            EvsaVelJournal.error("transfer = " + transfer);
            return null;
        } else {
            EvsaVelJournal.info("localPath = " + localPath + ",FileUploadDone = " + mFileUploadDone);
            // This overload leaves width and extra parameter empty and otherwise calls the same
            // helper method as the five-argument variant.
            return transfer.createFileUploadTask(localPath, height, "", "", mFileUploadDone);
        }
    }


    /**
     * 新建上传任务
     *
     * @param localPath
     * @param height
     * @param width
     * @param param
     * @param mFileUploadDone
     * @return
     */

    public EvsaVelTask createFileUploadTask(String localPath, int height, String width, String param, EvsaVelFileUploadEvent mFileUploadDone) {
        if (transfer == null) {
            EvsaVelJournal.error("transfer = " + transfer);
            return null;
        } else {
            EvsaVelJournal.info("localPath = " + localPath + ",FileUploadDone = " + mFileUploadDone);
            return transfer.createFileUploadTask(localPath, height, width, param, mFileUploadDone);
        }
    }

    /**
     * 新建上传任务
     *
     * @param context
     * @param option
     * @param FileUploadDone
     * @return
     */
    public EvsaVelTask createNewFileUploadTask(Context context, EvsaVelFileUploadOpt option, EvsaVelFileUploadEvent FileUploadDone) {
        if (transfer == null) {
            EvsaVelJournal.error("transfer = " + transfer);
            return null;
        } else {
            EvsaVelJournal.info("localPath = " + option.getLocalPath() + ",FileUploadDone = " + FileUploadDone);

            // The context goes to the helper together with the upload option. The log line reads
            // the local path from the option, so the option must not be null.
            return transfer.createNewFileUploadTask(context, option, FileUploadDone);
        }
    }

    /**
     * 新建下载任务，支持断点续传
     *
     * @param savePath
     * @param fileid
     * @param fileurl
     * @param filemd5
     * @param filetype
     * @param intervalTime
     * @param TaskStatusChanged
     * @return
     */
    public EvsaVelTask createFileDownloadTask(String savePath, String fileid, String fileurl, String filemd5, int filetype, int intervalTime, EvsaVelTaskStatusChangedEvent TaskStatusChanged) {
        if (transfer == null) {
            EvsaVelJournal.error("transfer = " + transfer);
            return null;
        } else {
            EvsaVelJournal.info("savepath = " + savePath + ",fileid = " + fileid + ",fileurl = " + fileurl + ",filemd5"
                    + filemd5 + ",filetype" + filetype + ",intervalTime" + intervalTime + ",TaskStatusChanged" + TaskStatusChanged);
            // Forwards every argument unchanged. The log line prints the md5, type, interval and
            // listener without separators after their labels.
            return transfer.createFileDownloadTask(savePath, fileid, fileurl, filemd5, filetype, intervalTime, TaskStatusChanged);
        }
    }

    /**
     * 注册打开摄像头状态通知
     *
     * @param event
     */
    public void registerOpenCameraEvent(OpenCameraEvent event) {
        // Listeners here receive the integer "status" of type-10 core events. Adding the same
        // listener again has no effect because the set holds one entry per listener.
        mOpenCameraEventBox.add(event);
    }

    /**
     * 注销打开摄像头状态通知
     *
     * @param event
     */
    public void unregisterOpenCameraEvent(OpenCameraEvent event) {
        mOpenCameraEventBox.remove(event);
    }

    /**
     * 注册文件传输结果异步通知
     *
     * @param FileEvent
     */
    public void registerFileReceivedEvent(EvsaVelFileReceivedEvent FileEvent) {
        // Registration needs initFileOpt to have run. Before that the listener is not stored
        // anywhere and only an error is logged.
        if (transfer == null) {
            EvsaVelJournal.error("transfer = " + transfer);
        } else {
            EvsaVelJournal.info("fileReceived = " + FileEvent);
            transfer.registerFileReceivedEvent(FileEvent);
        }
    }

    /**
     * 注销文件传输结果异步通知
     *
     * @param FileEvent
     */
    public void unregisterFileReceivedEvent(EvsaVelFileReceivedEvent FileEvent) {
        if (transfer == null) {
            EvsaVelJournal.error("transfer = " + transfer);
        } else {
            EvsaVelJournal.info("fileReceived = " + FileEvent);
            transfer.unRegisterFileReceivedEvent(FileEvent);
        }
    }

    /**
     * 透传通道
     *
     * @param lpBuf
     * @param lpUserIDArray
     * @param dwFlags
     * @param CallbackEvent
     * @return
     */
    public int transBuffer(String lpBuf, List<Integer> lpUserIDArray, int dwFlags, EvsaVelTransBufferReceivedEvent CallbackEvent) {
        // Each call fetches the buffer singleton into the field and returns -1 if it is null. The
        // plain and Ex variants differ only in which helper send method they call.
        transbuffer = EvsaVelTransBuffer.getInstance();
        if (transbuffer == null) {
            EvsaVelJournal.error("transbuffer = " + transbuffer);
            return -1;
        } else {
            EvsaVelJournal.info("msg = " + lpBuf + ",targetUsers = " + lpUserIDArray);
            return transbuffer.TransBuffer(lpBuf, lpUserIDArray, dwFlags, CallbackEvent);
        }
    }

    /**
     * 透传通道
     *
     * @param lpBuf
     * @param lpUserIDArray
     * @param dwFlags
     * @param CallbackEvent
     * @return
     */
    public int transBufferEx(String lpBuf, List<Integer> lpUserIDArray, int dwFlags, EvsaVelTransBufferReceivedEvent CallbackEvent) {
        transbuffer = EvsaVelTransBuffer.getInstance();
        if (transbuffer == null) {
            EvsaVelJournal.error("transbuffer = " + transbuffer);
            return -1;
        } else {
            EvsaVelJournal.info("msg = " + lpBuf + ",targetUsers = " + lpUserIDArray);
            return transbuffer.TransBufferEx(lpBuf, lpUserIDArray, dwFlags, CallbackEvent);
        }
    }

    /**
     * 注册APP透传异步事件
     *
     * @param CallbackEvent
     */
    public void registerTransBufferEvent(EvsaVelReceiveBufferEvent CallbackEvent) {
        EvsaVelJournal.info("receiveBuffer = " + CallbackEvent);
        // Unlike the send methods, registration goes straight to the singleton without a null
        // check.
        EvsaVelTransBuffer.getInstance().registerTransBufferEvent(CallbackEvent);
    }

    /**
     * 注销APP透传异步事件
     *
     * @param CallbackEvent
     */
    public void unregisterTransBufferEvent(EvsaVelReceiveBufferEvent CallbackEvent) {
        EvsaVelJournal.info("receiveBuffer = " + CallbackEvent);
        EvsaVelTransBuffer.getInstance().unRegisterTransBufferEvent(CallbackEvent);
    }


    /**
     * 修改业务请求超时结束时间
     *
     * @param timeout
     */
    public void setBusinessTransferTimeout(int timeout) {
        // Fetching the singleton here also sets mEvsaVelBusinessTransfer, which the type-100 core
        // handler needs before it forwards business replies. Until one of these four methods runs,
        // type-100 events are dropped.
        mEvsaVelBusinessTransfer = EvsaVelBusinessTransfer.getInstance();
        mEvsaVelBusinessTransfer.setTimeout(timeout);
    }


    /**
     * 异步发送业务命令、通讯交互
     *
     * @param message  请求内容
     * @param callback
     */
    public void asyncTransfer(String message, BusinessTransferCallBack callback) {
        mEvsaVelBusinessTransfer = EvsaVelBusinessTransfer.getInstance();
        mEvsaVelBusinessTransfer.asyncTransfer(message, callback);
    }

    /**
     * 同步发送业务命令、通讯交互
     *
     * @param message 请求内容
     */
    public String syncTransfer(String message) {
        mEvsaVelBusinessTransfer = EvsaVelBusinessTransfer.getInstance();
        return mEvsaVelBusinessTransfer.syncTransfer(message);
    }

    /**
     * 取消业务请求
     */
    public void cancelBusinessRequest() {
        mEvsaVelBusinessTransfer = EvsaVelBusinessTransfer.getInstance();
        mEvsaVelBusinessTransfer.cancelBusinessRequest();
    }


    /**
     * 手写签名
     *
     * @param activity
     * @param filename
     * @param signaturelistener
     * @return
     */
    public AlertDialog showSignatureDialog(Activity activity, String filename, EvsaVelSignature.SignatureListener signaturelistener) {
        // The helper is kept in the field so that release can tear down its dialog.
        mEvsaVelSignature = EvsaVelSignature.getInstance();
        return mEvsaVelSignature.showSignatureDialog(activity, filename, signaturelistener);
    }

    /**
     * 手写签名
     *
     * @param activity
     * @param filename
     * @param threshold
     * @param signedImageformat
     * @param signaturelistener
     * @return
     */
    public AlertDialog showSignatureDialog(Activity activity, String filename, int threshold, int signedImageformat, EvsaVelSignature.SignatureListener signaturelistener) {
        mEvsaVelSignature = EvsaVelSignature.getInstance();
        return mEvsaVelSignature.showSignatureDialog(activity, filename, threshold, signedImageformat, signaturelistener);
    }

    /**
     * 删除本地零时签名图片
     */
    public void destorySignatureDialog() {
        mEvsaVelSignature = EvsaVelSignature.getInstance();
        mEvsaVelSignature.destorySignatureDialog();
    }


    /**
     * 发起视频聊天
     *
     * @param nTargetId
     * @param userstr
     * @return
     */
    public int requestVideoCall(int nTargetId, String userstr) {
        EvsaVelJournal.info("userId = " + nTargetId);
        // Every call method reassigns mVideo from the singleton first, which also enables routing
        // of incoming video-call callbacks to it.
        mVideo = mVideo.getInstance();
        return mVideo.requestVideoCall(nTargetId, userstr);
    }

    /**
     * 视频通话请求
     *
     * @param nTargetId
     * @return
     */
    public int requestVideoCall(int nTargetId) {
        EvsaVelJournal.info("userId = " + nTargetId);
        mVideo = mVideo.getInstance();
        // The overload without user data sends an empty string.
        return mVideo.requestVideoCall(nTargetId, "");
    }


    /**
     * 接受视频通话
     *
     * @param nUserId
     * @return
     */
    public int acceptVideoCall(int nUserId) {
        EvsaVelJournal.info("userId = " + nUserId);
        mVideo = mVideo.getInstance();
        return mVideo.acceptVideoCall(nUserId);
    }

    /**
     * 接受视频通话
     *
     * @param nUserId
     * @param szUserStr
     * @return
     */
    public int acceptVideoCall(int nUserId, String szUserStr) {
        EvsaVelJournal.info("userId = " + nUserId);
        mVideo = mVideo.getInstance();
        return mVideo.acceptVideoCall(nUserId, szUserStr);
    }


    /**
     * 拒绝/挂断 视频通话
     *
     * @param nUserId
     * @return
     */
    public int rejectVideoCall(int nUserId) {
        EvsaVelJournal.info("userId = " + nUserId);
        mVideo = mVideo.getInstance();
        return mVideo.rejectVideoCall(nUserId);
    }

    /**
     * 拒绝/挂断 视频通话
     *
     * @param nUserId
     * @param szUserStr
     * @return
     */
    public int rejectVideoCall(int nUserId, String szUserStr) {
        EvsaVelJournal.info("userId = " + nUserId + "  szUserStr= " + szUserStr);
        mVideo = mVideo.getInstance();
        return mVideo.rejectVideoCall(nUserId, szUserStr);
    }

    /**
     * 拒绝/挂断 视频通话
     *
     * @param nUserId
     * @return
     */
    public int hungupVideoCall(int nUserId) {
        EvsaVelJournal.info("userId = " + nUserId);
        mVideo = mVideo.getInstance();
        return mVideo.hungupVideoCall(nUserId);
    }

    /**
     * 拒绝/挂断 视频通话
     *
     * @param nUserId
     * @param szUserStr
     * @return
     */
    public int hungupVideoCall(int nUserId, String szUserStr) {
        EvsaVelJournal.info("userId = " + nUserId);
        mVideo = mVideo.getInstance();
        return mVideo.hungupVideoCall(nUserId, szUserStr);
    }

    /**
     * 取消视频通话请求
     *
     * @param nUserId
     * @return
     */
    public int cancelVideoCall(int nUserId) {
        EvsaVelJournal.info("userId = " + nUserId);
        mVideo = mVideo.getInstance();
        return mVideo.cancelVideoCall(nUserId);
    }

    /**
     * 取消视频通话请求
     *
     * @param nUserId
     * @param szUserStr
     * @return
     */
    public int cancelVideoCall(int nUserId, String szUserStr) {
        EvsaVelJournal.info("userId = " + nUserId);
        mVideo = mVideo.getInstance();
        return mVideo.cancelVideoCall(nUserId, szUserStr);
    }

    /**
     * 获取服务区域信息
     *
     * @param queueAreasDone
     */
    public void getAreas(EvsaVelSyncAreasEvent queueAreasDone) {
        EvsaVelJournal.info("");
        // Each area and queue operation requires initQueueOpt to have run. Without it the callback
        // is not invoked and only an error is logged.
        if (queue != null) {
            queue.getAreas(queueAreasDone);
        } else {
            EvsaVelJournal.error("queue=" + queue);
        }

    }

    /**
     * 进入服务区域
     *
     * @param areaId
     * @param enterAreaDone
     */
    public void enterArea(String areaId, EvsaVelEnterAreaEvent enterAreaDone) {
        EvsaVelJournal.info("areaId=" + areaId + "，onenterAreaDone=" + enterAreaDone);
        if (queue != null) {
            queue.enterArea(areaId, enterAreaDone);
        } else {
            EvsaVelJournal.error("queue=" + queue);
        }
    }

    /**
     * 进入服务队列
     *
     * @param areaId
     * @param enterQueueDone
     */
    public void enterQueue(String areaId, EvsaVelEnterQueueEvent enterQueueDone) {
        EvsaVelJournal.info("queueId=" + areaId + "，onEnterQueueEvent=" + enterQueueDone);
        if (queue != null) {
            queue.enterQueue(areaId, enterQueueDone);
        } else {
            EvsaVelJournal.error("queue=" + queue);
        }
    }

    /**
     * 取消排队
     *
     * @param cancelQueuingDone
     */
    public void cancelQueuing(EvsaVelCancelQueuingEvent cancelQueuingDone) {
        EvsaVelJournal.info("onCancelQueuing=" + cancelQueuingDone);
        if (queue != null) {
            queue.cancelQueuing(cancelQueuingDone);
        } else {
            EvsaVelJournal.error("queue=" + queue);
        }
    }

    /**
     * 离开服务区域
     *
     * @param leaveAreaDone
     */
    public void leaveArea(EvsaVelLeaveAreaEvent leaveAreaDone) {
        EvsaVelJournal.info("onLeaveAreaDone=" + leaveAreaDone);
        if (queue != null) {
            queue.leaveArea(leaveAreaDone);
        } else {
            EvsaVelJournal.error("queue=" + queue);
        }
    }

    /**
     * 座席显示接待状态
     *
     * @param ctrlCode
     * @param serviceCtrlDone
     */
    public void agentServiceCtrl(EvsaVelQueueOpt.EvsaVelAgentServiceCtrlCode ctrlCode, EvsaVelServiceCtrlEvent serviceCtrlDone) {
        EvsaVelJournal.info("ctrlCode=" + ctrlCode + "，onServiceCtrl=" + serviceCtrlDone);
        if (queue != null) {
            queue.agentServiceCtrl(ctrlCode, serviceCtrlDone);
        } else {
            EvsaVelJournal.error("queue=" + queue);
        }
    }

    /**
     * 获取座席状态信息  BRAC_OBJECT_INFO_TYPE_AGENT_STATUS
     *
     * @return
     */
    public JSONObject getAgentStatus() {
        // Without a queue the getters below return null or 0, so a 0 count cannot tell "no queue
        // initialised" apart from an empty queue.
        if (queue != null) {
            return queue.getAgentStatus();
        } else {
            return null;
        }
    }

    /**
     * 获取座席总数  BRAC_OBJECT_QUEUE_OPT_AGENTCOUNT
     *
     * @return
     */
    public int getAgentCount() {
        if (queue != null) {
            return queue.getAgentCount();
        } else {
            return 0;
        }
    }

    /**
     * 获取当前空闲座席数量
     *
     * @return
     */
    public int getIdleAgentCount() {
        if (queue != null) {
            return queue.getIdleAgentCount();
        } else {
            return 0;
        }
    }

    /**
     * 获取用户排队信息
     *
     * @param areaId
     * @return
     */
    public String getAgentCountArea(int areaId) {
        if (queue != null) {
            return queue.getAgentCountArea(areaId);
        } else {
            return null;
        }
    }

    /**
     * 获取用户前面排队的人数
     *
     * @param areaId
     * @return
     */
    public int getQueueLength(String areaId) {
        if (queue != null) {
            return queue.getQueueLength(areaId);
        } else {
            return 0;
        }
    }

    /**
     * 获取排队时间
     *
     * @param areaId
     * @return
     */
    public int getQueueTime(String areaId) {
        if (queue != null) {
            return queue.getQueueTime(areaId);
        } else {
            return 0;
        }
    }

    /**
     * 获取排队位置
     *
     * @param areaId
     * @return
     */
    public int getQueuePos(String areaId) {
        if (queue != null) {
            return queue.getQueuePos(areaId);
        } else {
            return 0;
        }
    }

    /**
     * 获取区域排队用户数量
     *
     * @param areaId
     * @return
     */
    public int getAreaQueueUserCount(String areaId) {
        if (queue != null) {
            return queue.getAreaQueueUserCount(areaId);
        } else {
            return 0;
        }
    }

    /**
     * 获取座席总数及空闲座席数
     *
     * @param areaId
     * @return
     */
    public JSONObject getAgentCount(String areaId) {
        // The areaId argument is not read. Both counts come from the same whole-queue getters as
        // getAgentCount() and getIdleAgentCount(), and the object stays empty without a queue.
        JSONObject count = new JSONObject();
        if (queue != null) {
            count.put("agentCount", queue.getAgentCount());
            count.put("idleAgentCount", queue.getIdleAgentCount());
        }
        return count;
    }

    /**
     * 注册房间事件通知
     *
     * @param roomEvent
     */
    public void registerRoomEvent(EvsaVelRoomEvent roomEvent) {
        EvsaVelJournal.info("roomEvent=" + roomEvent);
        // Registration goes through the room singleton, so room listeners can be added before
        // enterRoom has assigned mRoom.
        mRoom.getInstance().registerRoomEvent(roomEvent);
    }

    /**
     * 注销房间事件通知
     *
     * @param roomEvent
     */
    public void unregisterRoomEvent(EvsaVelRoomEvent roomEvent) {
        EvsaVelJournal.info("roomEvent=" + roomEvent);
        mRoom.getInstance().unregisterRoomEvent(roomEvent);
    }

    /**
     * 注册视频通话状态通知
     *
     * @param mVideoCallEvent
     */
    public void registerVideoCallEvent(com.soltetra.evsavel.video.EvsaVelVideoCallEvent mVideoCallEvent) {
        EvsaVelJournal.info("videoCallEvent=" + mVideoCallEvent);
        mVideo = mVideo.getInstance();
        mVideo.registerVideoCallEvent(mVideoCallEvent);
    }

    /**
     * 注销视频通话状态通知
     *
     * @param mVideoCallEvent
     */
    public void unregisterVideoCallEvent(com.soltetra.evsavel.video.EvsaVelVideoCallEvent mVideoCallEvent) {
        EvsaVelJournal.info("videoCallEvent = " + mVideoCallEvent);
        mVideo = mVideo.getInstance();
        mVideo.unregisterVideoCallEvent(mVideoCallEvent);
    }

    /**
     * 注册远程服务断开网络异步通知
     *
     * @param mLinkCloseEvent
     */
    public void registerLinkCloseEvent(EvsaVelLinkCloseEvent mLinkCloseEvent) {
        EvsaVelJournal.info("linkCloseEvent = " + mLinkCloseEvent);
        // Listeners added here are called in the link-close handler with the error code and the
        // text that EvsaVelErrorMsg gives for it.
        if (mLinkCloseEventBox != null) {
            mLinkCloseEventBox.add(mLinkCloseEvent);
        } else {
            EvsaVelJournal.error("mLinkCloseEventBox = " + mLinkCloseEventBox);
        }
    }

    /**
     * 注销远程服务断开网络异步通知
     *
     * @param mLinkCloseEvent
     */
    public void unregisterLinkCloseEvent(EvsaVelLinkCloseEvent mLinkCloseEvent) {
        EvsaVelJournal.info("linkCloseEvent = " + mLinkCloseEvent);
        if (mLinkCloseEventBox != null) {
            mLinkCloseEventBox.remove(mLinkCloseEvent);
        } else {
            EvsaVelJournal.error("mLinkCloseEventBox = " + mLinkCloseEventBox);
        }
    }

    /**
     * 注册会话保持消息异步通知
     *
     * @param mSessionKeepEvent
     */
    public void registerSessionKeepEvent(EvsaVelSessionKeepEvent mSessionKeepEvent) {
        // Listeners here are called by the type-1243 core handler with a result built from the
        // event's lParam code and wParam text.
        EvsaVelJournal.info("sessionKeepEvent = " + mSessionKeepEvent);
        if (mSessionKeepEventBox != null) {
            mSessionKeepEventBox.add(mSessionKeepEvent);
        } else {
            EvsaVelJournal.error("mSessionKeepEventBox = " + mSessionKeepEventBox);
        }
    }

    /**
     * 注销会话保持消息异步通知
     *
     * @param mSessionKeepEvent
     */
    public void unregisterSessionKeepEvent(EvsaVelSessionKeepEvent mSessionKeepEvent) {
        EvsaVelJournal.info("sessionKeepEvent = " + mSessionKeepEvent);
        if (mSessionKeepEventBox != null) {
            mSessionKeepEventBox.remove(mSessionKeepEvent);
        } else {
            EvsaVelJournal.error("mSessionKeepEventBox = " + mSessionKeepEventBox);
        }
    }

    /**
     * 注销排队状态通知
     *
     * @param mQueueChangeEvent
     */
    public void unregisterQueueChangeEvent(EvsaVelQueueChangeEvent mQueueChangeEvent) {
        EvsaVelJournal.info("queueChangeEvent = " + mQueueChangeEvent);
        // Both queue listener methods act on the queue singleton, so they can be used before
        // initQueueOpt has assigned the field.
        queue.getInstance().unregisterQueueChangeEvent(mQueueChangeEvent);
    }

    /**
     * 注册排队状态通知
     *
     * @param mQueueChangeEvent
     */
    public void registerQueueChangeEvent(EvsaVelQueueChangeEvent mQueueChangeEvent) {
        EvsaVelJournal.info("queueChangeEvent = " + mQueueChangeEvent);
        queue.getInstance().registerQueueChangeEvent(mQueueChangeEvent);
    }

    /**
     * 初始化排队参数对象
     *
     * @param queueOpt
     */
    public void initQueueOpt(EvsaVelQueueOpt queueOpt) {
        if (queueOpt != null) {
            EvsaVelJournal.info(queueOpt.toStrQueueOpt());
        } else {
            EvsaVelJournal.error("queueOpt = " + queueOpt);
            return;
        }
        // Passes myUserid, so this should run after a successful login callback. Before one, the
        // queue is set up with user id 0.
        queue = queue.getInstance().initQueueOpt(queueOpt, myUserid);
    }

    /**
     * 初始化录像参数
     *
     * @param recordOpt
     */
    public void initRecordOpt(EvsaVelRecordOpt recordOpt) {
        if (recordOpt != null) {
            EvsaVelJournal.info("recordOpt = " + recordOpt);
        } else {
            EvsaVelJournal.error("recordOpt = " + recordOpt);
            return;
        }
        this.recordOpt = recordOpt;
    }

    /**
     * 初始化文件传输对象
     *
     * @param fileOpt
     */
    public void initFileOpt(EvsaVelFileOpt fileOpt) {
        if (fileOpt != null) {
            EvsaVelJournal.info("fileOpt = " + fileOpt);
        } else {
            EvsaVelJournal.error("fileOpt = " + fileOpt);
            return;
        }
        // The helper is only created once, so a later initFileOpt with different options is logged
        // but leaves the existing helper and its options unchanged.
        if (transfer == null) {
            transfer = new EvsaVelTransfer(fileOpt);
        }
    }

    /**
     * 初始化SDK参数
     *
     * @param sdkOpt
     */
    public void initSDKOption(EvsaVelSDKOption sdkOpt) {
        if (sdkOpt != null) {
            EvsaVelJournal.info("sdkOpt = " + sdkOpt);
        } else {
            EvsaVelJournal.error("sdkOpt = " + sdkOpt);
            return;
        }
        this.sdkOpt = sdkOpt;
    }

    /**
     * 配置音频参数
     *
     * @param audioOpt
     */
    public void setAudioOpt(EvsaVelAudioOpt audioOpt) {
        if (audioOpt != null) {
            EvsaVelJournal.info("audioOpt = " + audioOpt);
        } else {
            EvsaVelJournal.error("audioOpt = " + audioOpt);
            return;
        }
        // The options are applied to the microphone before being stored. getAudioOpt returns
        // whatever was stored last, or null if this was never called.
        EvsaVelMicrophone.getMicrophone().setMicrophoneOpt(audioOpt);
        this.audioOpt = audioOpt;
    }

    /**
     * 获取音频参数
     *
     * @return
     */
    public EvsaVelAudioOpt getAudioOpt() {
        EvsaVelJournal.info("");
        return audioOpt;
    }

    /**
     * 获取用户信息
     *
     * @param userId
     */
    public JSONObject getUserInfo(int userId) {
        if (mEvsaVelCoreSDK == null) {
            EvsaVelJournal.error("mEvsaVelCoreSDK = " + mEvsaVelCoreSDK);
            return null;
        } else {
            EvsaVelJournal.info("userId = " + userId);
            JSONObject userInfo = new JSONObject();
            // Names are cached per user id. For example, the first call for user 42 asks the core
            // and stores the result, and later calls for 42 read the map without a core call.
            // getUserName below never uses this cache.
            if (name.containsKey(userId)) {
                userInfo.put("userName", name.get(userId));
            } else {
                userInfo.put("userName", mEvsaVelCoreSDK.GetUserName(userId));
                name.put(userId, userInfo.getString("userName"));
            }
            return userInfo;
        }
    }

    /**
     * 获取用户信息
     *
     * @param userId
     */
    public String getUserName(int userId) {
        if (mEvsaVelCoreSDK == null) {
            EvsaVelJournal.error("mEvsaVelCoreSDK = " + mEvsaVelCoreSDK);
            return null;
        } else {
            EvsaVelJournal.info("userId = " + userId);
            return mEvsaVelCoreSDK.GetUserName(userId);
        }
    }


    /**
     * 获取版本信息
     *
     * @return
     */
    public String getVersionInfo() {
        if (mEvsaVelCoreSDK == null) {
            EvsaVelJournal.error("mEvsaVelCoreSDK = " + mEvsaVelCoreSDK);
            return null;
        } else {
            EvsaVelJournal.info("");
            // Builds text such as " V" + main version + "." + sub version + "  Build time: " +
            // build time, so main 8 and sub 2 give " V8.2  Build time: " followed by the core's
            // build time.
            return " V" + mEvsaVelCoreSDK.GetSDKMainVersion() + "." + mEvsaVelCoreSDK.GetSDKSubVersion() + "  Build time: " + mEvsaVelCoreSDK.GetSDKBuildTime();
        }
    }

    /**
     * 获取网络状态信息
     *
     * @param userId
     * @return
     */
    public JSONObject getNetWorkStatusWithUserId(int userId) {
        //  实时获取用户音视频的上下行流量以及网络状态

        if (mEvsaVelCoreSDK == null) {
            EvsaVelJournal.error("mEvsaVelCoreSDK = " + mEvsaVelCoreSDK);
            return null;
        } else {
            // Values from state query 9 are divided by 1000f, so a raw 256000 becomes 256.0 and is
            // stored as the string "256.0". The value queried for user -1 goes to "bitRateUp", the
            // value for userId goes to "bitRateDown", and "state" comes from query 12 for user -1.
            float downBitRate = mEvsaVelCoreSDK.QueryUserStateInt(-1, 9) / 1000f;
            float uploadBitRate = mEvsaVelCoreSDK.QueryUserStateInt(userId, 9) / 1000f;
            int delay = mEvsaVelCoreSDK.QueryUserStateInt(-1, 12);
            JSONObject object = new JSONObject();
            object.put("bitRateUp", String.valueOf(downBitRate));
            object.put("bitRateDown", String.valueOf(uploadBitRate));
            object.put("state", delay);
            return object;
        }
    }

    /**
     * 获取用户网络状态
     *
     * @param userId
     * @return
     */
    public int getNetworkStatusByUserId(int userId) {
        if (mEvsaVelCoreSDK == null) {
            EvsaVelJournal.error("mEvsaVelCoreSDK = " + mEvsaVelCoreSDK);
            return -1;
        } else {
            // Returns the raw result of state query 12 for the given user, or -1 when the core has
            // been released.
            int delay = mEvsaVelCoreSDK.QueryUserStateInt(userId, 12);
            return delay;
        }
    }

    /**
     * 获取用户IP地址
     *
     * @param userId
     * @return
     */
    public String getUserIpAddress(int userId) {
        if (mEvsaVelCoreSDK == null) {
            EvsaVelJournal.error("mEvsaVelCoreSDK = " + mEvsaVelCoreSDK);
            return null;
        } else {
            return mEvsaVelCoreSDK.GetUserIPAddr(userId);
        }
    }

    /**
     * 打开屏幕共享
     *
     * @param mSessionKeyStr
     * @param mActivity
     */
    public void openScreenShare(String mSessionKeyStr, Activity mActivity) {
        // Screen sharing is switched with UserScreenCameraControl, using 1 with a session key to
        // open and 0 to close.
        if (mEvsaVelCoreSDK == null) {
            EvsaVelJournal.error("mEvsaVelCoreSDK = " + mEvsaVelCoreSDK);
        } else {
            mEvsaVelCoreSDK.UserScreenCameraControl(1, mSessionKeyStr, mActivity);
        }
    }

    /**
     * 关闭屏幕共享
     *
     * @param mActivity
     */
    public void closeScreenShare(Activity mActivity) {
        if (mEvsaVelCoreSDK == null) {
            EvsaVelJournal.error("mEvsaVelCoreSDK = " + mEvsaVelCoreSDK);
        } else {
            mEvsaVelCoreSDK.UserScreenCameraControl(0, mActivity);
        }
    }

    /**
     * 系统屏幕共享需要回调处理的方法
     *
     * @param requestCode
     * @param resultCode
     * @param data
     * @return
     */
    public boolean onRequestResult(int requestCode, int resultCode, Intent data) {
        // The arguments have the shape of an Activity result, and the core's answer is returned.
        // Once release has cleared the core the result is false.
        if (mEvsaVelCoreSDK == null) {
            EvsaVelJournal.error("mEvsaVelCoreSDK = " + mEvsaVelCoreSDK);
        } else {
            return mEvsaVelCoreSDK.onRequestResult(requestCode, resultCode, data);
        }
        return false;
    }

    /**
     * 打开屏幕共享
     *
     * @param shareType
     * @param mSessionKeyStr
     * @param mActivity
     */
    public void openScreenShare(EvsaVelUtils.ScreenShareType shareType, String mSessionKeyStr, Activity mActivity) {
        if (mEvsaVelCoreSDK == null) {
            EvsaVelJournal.error("openScreenShare mEvsaVelCoreSDK = " + mEvsaVelCoreSDK + "  shareType:" + shareType);
        } else {
            // InSystem reuses the two-argument overload and InApp calls the in-app share with 1.
            // Any other value, including null (which equals neither constant), only writes a note
            // to core option 135.
            if (shareType == EvsaVelUtils.ScreenShareType.InSystem) {
                openScreenShare(mSessionKeyStr, mActivity);
            } else if (shareType == EvsaVelUtils.ScreenShareType.InApp) {
                mEvsaVelCoreSDK.UserScreenShareInApp(1, mSessionKeyStr, mActivity);
            } else {
                EvsaVelCoreSDK.SetSDKOptionString(135, "EvsaVel shareType is not correct when open screen share");
            }
        }
    }

    /**
     * App内 更新view
     *
     * @param mActivity
     */
    public void updateViewScreenShareInApp(Activity mActivity) {
        if (mEvsaVelCoreSDK == null) {
            // Returns silently without logging when the core is gone, unlike the other
            // screen-share methods.
            return;
        } else {
            mEvsaVelCoreSDK.UpdateViewScreenShareInApp(mActivity);
        }
    }

    /**
     * 关闭屏幕共享
     *
     * @param shareType
     * @param mActivity
     */
    public void closeScreenShare(EvsaVelUtils.ScreenShareType shareType, Activity mActivity) {
        if (mEvsaVelCoreSDK == null) {
            EvsaVelJournal.error("mEvsaVelCoreSDK = " + mEvsaVelCoreSDK);
        } else {
            // Closing mirrors opening, with 0 for both the system path and the in-app path.
            if (shareType == EvsaVelUtils.ScreenShareType.InSystem) {
                mEvsaVelCoreSDK.UserScreenCameraControl(0, mActivity);
            } else if (shareType == EvsaVelUtils.ScreenShareType.InApp) {
                mEvsaVelCoreSDK.UserScreenShareInApp(0, mActivity);
            } else {
                EvsaVelCoreSDK.SetSDKOptionString(135, "EvsaVel shareType is not correct when close screen share");
            }
        }
    }

    /**
     * Only one player listener is held, and setting a new one replaces the old. null stops type-30
     * status forwarding.
     */
    public void setMediaPlayByPptStream(EvsaVelMediaPlayer.EvsaVelMediaPlayerEvent evsaVelMediaPlayerEvent) {
        this.evsaVelMediaPlayerEvent = evsaVelMediaPlayerEvent;
    }

    /**
     * 设置白板Event监听
     *
     * @param evsaVelWhiteBoardCoreEvent
     */
    public void setWhiteBoardCoreEvent(EvsaVelWhiteBoardCoreEvent evsaVelWhiteBoardCoreEvent) {
        // The whiteboard listener gets type-32 events whose "cmd" is "whiteboardcmd". One listener
        // at a time is held, and removeWhiteBoardCoreEvent clears it.
        this.evsaVelWhiteBoardCoreEvent = evsaVelWhiteBoardCoreEvent;
    }


    /**
     * 退出界面时 remove 白板Event监听
     */
    public void removeWhiteBoardCoreEvent() {
        if (evsaVelWhiteBoardCoreEvent != null) {
            evsaVelWhiteBoardCoreEvent = null;
        }
    }

    /**
     * 设置视频会议Event监听
     *
     * @param evsaVelMeetingEvent
     */
    public void setEvsaVelMeetingEvent(EvsaVelMeetingEvent evsaVelMeetingEvent) {
        // The meeting listener gets type-32 events whose "cmd" is "meetingcmd", under the same
        // single-listener rule.
        this.evsaVelMeetingEvent = evsaVelMeetingEvent;
    }

    /**
     * 退出界面时 remove 视频会议Event监听
     */
    public void removeEvsaVelMeetingEvent() {
        if (evsaVelMeetingEvent != null) {
            evsaVelMeetingEvent = null;
        }
    }

    /**
     * 设置消息可脱离服务通道发送的事件
     *
     * @param evsaVelHandleDetachableService
     */
    public void setEvsaVelHandleDetachableService(EvsaVelHandleDetachableService evsaVelHandleDetachableService) {
        // The detachable-service handler receives every type-104 core event while it is set.
        this.evsaVelHandleDetachableService = evsaVelHandleDetachableService;
    }

    /**
     * 退出界面时 remove 消息可脱离服务通道发送的事件监听
     */
    public void removeEvsaVelHandleDetachableService() {
        if (evsaVelHandleDetachableService != null) {
            evsaVelHandleDetachableService = null;
        }
    }


    public EvsaVelAIRobot createRobot(EvsaVelAIEvent mEvsaVelAIEvent) {
        // The robot methods delegate to the AI singleton, which also receives the type-102 core
        // events.
        return EvsaVelAI.getInstance().createRobot(mEvsaVelAIEvent);
    }

    public EvsaVelAIRobot createRobot(String robotID, EvsaVelAIEvent mEvsaVelAIEvent) {
        return EvsaVelAI.getInstance().createRobot(robotID, mEvsaVelAIEvent);
    }

    public List<EvsaVelAIRobot> getAllRobot() {
        return EvsaVelAI.getInstance().getAllRobot();
    }

    public void destroyRobot(String mRobotID) {
        EvsaVelAI.getInstance().destroyRobot(mRobotID);
    }

    public void destroyAllRobot() {
        EvsaVelAI.getInstance().destroyAllRobot();
    }

    public int startRecordTag(String name, String desc) {
        // The tag methods go straight to the record-tag singleton.
        return EvsaVelRecordTag.getInstance().startRecordTag(name, desc);
    }

    public int addRecordTags(EvsaVelRecordTagOpt mEvsaVelRecordTagOpt, boolean isClear, int currentIndex) {
        return EvsaVelRecordTag.getInstance().addRecordTags(mEvsaVelRecordTagOpt, isClear, currentIndex);
    }

    public int addRecordTag(EvsaVelRecordTagOpt mEvsaVelRecordTagOpt) {
        return EvsaVelRecordTag.getInstance().addRecordTag(mEvsaVelRecordTagOpt);
    }

    public int completeRecordTag(int currentIndex) {
        return EvsaVelRecordTag.getInstance().completeRecordTag(currentIndex);
    }

    public int completeRecordTags(int currentIndex, boolean completeFlag) {
        return EvsaVelRecordTag.getInstance().completeRecordTags(currentIndex, completeFlag);
    }

    /**
     * 设置录制标签数据
     *
     * @param myjson
     */
    public void recordTags(JSONObject myjson) {
        // Sends the JSON text to core control 71 and writes both the parameters and the returned
        // string to core option 135. It uses the core singleton rather than the field, so it does
        // not depend on mEvsaVelCoreSDK.
        String strJson = myjson.toString();
        String retValue = EvsaVelCoreSDK.getInstance(null).SDKControl(71, strJson);
        EvsaVelCoreSDK.SetSDKOptionString(135, "recordTags==>params:" + strJson + "=" + retValue);
    }

    public String getRecordTagData() {
        return EvsaVelRecordTag.getInstance().getRecordTagData();
    }

    public String getNewTaskId() {
        // Returns the string that the core holds for option 29.
        return EvsaVelCoreSDK.GetSDKOptionString(29);
    }

    //--------------------------以下为SDK核心事件分发处理区-----------------------

    private void registerEvent() {
        EvsaVelJournal.info("");
        // Every listener is stored in a field so that removeEvent can later pass the same
        // instances back to the core. The bodies read fields such as mRoom, queue or transfer when
        // a callback fires, so helpers created after sdkInit are still reached.
        mEvsaVelBaseEvent = new EvsaVelBaseEvent() {

            @Override
            public void OnEvsaVelConnectMessage(boolean bSuccess) {
                if (mLogin != null) {
                    mLogin.OnEvsaVelConnectMessage(bSuccess);
                    EvsaVelJournal.debug("===Success=" + bSuccess);
                }
            }

            @Override
            public void OnEvsaVelLoginMessage(int dwUserId, int dwErrorCode) {
                if (mLogin != null) {
                    // myUserid and mLoginState are updated before the login helper is told, so
                    // code that runs inside that handler already sees the new values.
                    myUserid = dwUserId;
                    if (dwErrorCode == 0) {
                        mLoginState = true;
                    } else {
                        mLoginState = false;
                    }
                    mLogin.OnEvsaVelLoginMessage(dwUserId, dwErrorCode);
                    EvsaVelJournal.debug("===dwUserId=" + dwUserId + "  dwErrorCode=" + dwErrorCode);

                }
            }

            @Override
            public void OnEvsaVelEnterRoomMessage(int dwRoomId, int dwErrorCode) {
                if (mRoom != null) {
                    mRoom.OnEvsaVelEnterRoomMessage(dwRoomId, dwErrorCode);
                    EvsaVelJournal.debug("===dwRoomId=" + dwRoomId + "  dwErrorCode=" + dwErrorCode);

                }
            }

            @Override
            public void OnEvsaVelOnlineUserMessage(int dwUserNum, int dwRoomId) {
                if (mRoom != null) {
                    mRoom.OnEvsaVelOnlineUserMessage(dwUserNum, dwRoomId);
                    EvsaVelJournal.debug("===dwUserNum=" + dwUserNum + "  dwRoomId=" + dwRoomId);

                }
            }

            @Override
            public void OnEvsaVelUserAtRoomMessage(int dwUserId, boolean bEnter) {
                if (mRoom != null) {
                    mRoom.OnEvsaVelUserAtRoomMessage(dwUserId, bEnter);
                    EvsaVelJournal.debug("===dwUserId=" + dwUserId + "  bEnter=" + bEnter);

                }
            }

            @Override
            public void OnEvsaVelLinkCloseMessage(int dwErrorCode) {
                // Login state drops first. The room, each link-close listener, the queue and the
                // file-transfer helper are then notified in that order, each only if present.
                mLoginState = false;
                if (mRoom != null)
                    mRoom.OnEvsaVelLinkCloseMessage(dwErrorCode);
                // Iteration covers a snapshot of the set, so a listener that unregisters during
                // this loop does not disturb it.
                Iterator<EvsaVelLinkCloseEvent> it = mLinkCloseEventBox.iterator();
                while (it.hasNext()) {
                    EvsaVelLinkCloseEvent closeEvent = it.next();
                    closeEvent.onLinkCloseStatus(dwErrorCode, EvsaVelErrorMsg.getErrorMsg(dwErrorCode));
                }

                if (queue != null) {
                    queue.OnEvsaVelLinkCloseMessage(dwErrorCode);
                }
                if (transfer != null) {
                    transfer.OnEvsaVelLinkCloseMessage(dwErrorCode);
                }
            }
        };

        mEvsaVelCoreSDKEvent = new EvsaVelCoreSDKEvent() {

            @Override
            public void OnEvsaVelCoreSDKEvent(int dwEventType, String lpJsonValue) {
                //  播放器状态返回
                if (dwEventType == 30) {
                    try {
                        JSONObject startObject = new JSONObject(lpJsonValue);
                        if (startObject.has("playevent")) {
                            String playevent = startObject.optString("playevent");
                            // An empty "playevent" ends handling. A present value is parsed as an
                            // integer for the player listener.
                            if (TextUtils.isEmpty(playevent)) {
                                return;
                            }
                            if (evsaVelMediaPlayerEvent != null) {
                                evsaVelMediaPlayerEvent.onPlayStatus(Integer.valueOf(playevent));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Type 100 is forwarded only after a business-transfer method has created the
                // helper, and is dropped before that.
                if (dwEventType == 100) {
                    if (mEvsaVelBusinessTransfer != null)
                        mEvsaVelBusinessTransfer.OnEvsaVelCoreSDKEvent(dwEventType, lpJsonValue);
                    return;
                }

                // Type 12 goes to the file-transfer helper after being written to core option 135,
                // and is ignored until initFileOpt has run.
                if (dwEventType == 12) {
                    EvsaVelCoreSDK.SetSDKOptionString(135, "EvsaVelCoreSDKEventCallBack EvsaVelTransFile:" + lpJsonValue);
                    if (transfer != null) {
                        transfer.OnEvsaVelTransFile(lpJsonValue);
                    }
                    return;
                }


                if (dwEventType == 102) {
                    // The tag flag is set on the AI singleton again before every AI event, so the
                    // AI side sees the value from the latest startRecord.
                    EvsaVelAI.getInstance().setTagFlag(tagFlag);
                    EvsaVelAI.getInstance().onAIEvent(lpJsonValue);
                    return;
                }

                if (dwEventType == 10) {
                    JSONObject object = new JSONObject(lpJsonValue);
                    // A type-10 payload without "status" reaches no listener. Otherwise the same
                    // status value goes to every registered open-camera listener.
                    if (object.has("status")) {
                        int status = object.getInt("status");
                        Iterator<OpenCameraEvent> it = mOpenCameraEventBox.iterator();
                        while (it.hasNext()) {
                            OpenCameraEvent openCameraEvent = it.next();
                            openCameraEvent.status(status);
                        }
                    }
                    return;
                }

                if (dwEventType == 13) {
                    EvsaVelCoreSDK.SetSDKOptionString(135, "EvsaVelRecordStatusNotifyEvent:" + lpJsonValue);
                    if (mEvsaVelRecordNotifyEvent != null) {//录像状态通知
                        JSONObject recordObject = new JSONObject(lpJsonValue);
                        // errorcode defaults to 0 when the payload lacks it, so the listener sees
                        // success unless the core reports otherwise. The full JSON is passed along
                        // with the result.
                        int errorCode = 0;
                        if (recordObject.has("errorcode")) {
                            errorCode = recordObject.getInt("errorcode");
                        }
                        mEvsaVelRecordNotifyEvent.onRecordStatusDone(new EvsaVelResult(errorCode), recordObject);
                    }
                    return;
                }

                if (dwEventType == 32) {

                    JSONObject tipObject = new JSONObject(lpJsonValue);

                    // The two cmd tests are independent, so a type-32 event reaches the whiteboard
                    // listener, the meeting listener or neither, depending on "cmd" and on which
                    // listeners are set.
                    if (evsaVelWhiteBoardCoreEvent != null && "whiteboardcmd".equals(tipObject.getString("cmd"))) {

                        evsaVelWhiteBoardCoreEvent.OnEvsaVelCoreSDKEvent(dwEventType, lpJsonValue);

                        Log.i("CoreTrace", "白板：:" + lpJsonValue);
                    }

                    if (evsaVelMeetingEvent != null && "meetingcmd".equals(tipObject.getString("cmd"))) {

                        evsaVelMeetingEvent.OnEvsaVelCoreSDKEvent(dwEventType, lpJsonValue);

                        Log.i("CoreTrace", "视频会议：:" + lpJsonValue);
                    }


                    return;
                }

                // Type 104 goes to the detachable-service handler when one is set, and is dropped
                // otherwise.
                if (dwEventType == 104) {
                    if (evsaVelHandleDetachableService != null)
                        evsaVelHandleDetachableService.handleDetachableServiceData(dwEventType, lpJsonValue);
                    return;
                }

                if (dwEventType == 1243) {
                    EvsaVelCoreSDK.SetSDKOptionString(135, "EvsaVelCoreSDKEventCallBack SessionKeep:" + lpJsonValue);
                    try {
                        JSONObject object = new JSONObject(lpJsonValue);
                        if (object.has("wParam")) {
                            String sessionKeep = object.optString("wParam");
                            String lparam = object.optString("lParam");
                            // An empty wParam ends handling. Otherwise lParam is parsed as an
                            // integer result code and wParam becomes the message of each
                            // session-keep listener's result.
                            if (TextUtils.isEmpty(sessionKeep)) {
                                return;
                            }
                            Iterator<EvsaVelSessionKeepEvent> it = mSessionKeepEventBox.iterator();
                            while (it.hasNext()) {
                                EvsaVelSessionKeepEvent keepEvent = it.next();
                                keepEvent.onSessionKeep(new EvsaVelResult(Integer.valueOf(lparam), sessionKeep));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (dwEventType == 4) {//录像开始

                    JSONObject json = new JSONObject(lpJsonValue);
                    // Type 4 reaches the record helper only when "statuscode" is 1, and then with
                    // a success result of 0. Other status codes are ignored here.
                    if (json.optInt("statuscode") == 1) {
                        recordUtils.OnEvsaVelRecordStart(new EvsaVelResult(0), json);
                    }
                    return;
                }

            }

        };

        mEvsaVelDataEncDecEvent = new EvsaVelDataEncDecEvent() {

            @Override
            public int OnEvsaVelDataEncDec(int dwOperType, int dwUserId, byte[] lpSrcBuffer, int dwSrcLen, EvsaVelOutParam outParam) {
                // Returns 0 for every call without reading the source buffer or filling the output
                // parameter.
                return 0;
            }
        };

        mEvsaVelObjectEvent = new EvsaVelObjectEvent() {

            @Override
            public void OnEvsaVelObjectEvent(int dwObjectType, int dwObjectId, int dwEventType, int dwParam1,
                                             int dwParam2, int dwParam3, int dwParam4, String strParam) {
                // Each object event is written to the Android log first. It is then forwarded to
                // the queue helper only if initQueueOpt has created it.
                Log.e("CMD", dwEventType + "=dwEventType--OnEvsaVelObjectEvent--dwObjectType=" + dwObjectType);
                if (queue != null) {
                    queue.OnEvsaVelObjectEvent(dwObjectType, dwObjectId, dwEventType, dwParam1, dwParam2, dwParam3, dwParam4, strParam);
                    EvsaVelJournal.debug("===dwObjectType=" + dwObjectType + "  dwObjectId=" + dwObjectId + "  dwEventType=" + dwEventType);
                }
            }
        };

        mEvsaVelPrivateChatEvent = new EvsaVelPrivateChatEvent() {

            @Override
            public void OnEvsaVelPrivateRequestMessage(int dwSrcUserId, int dwUserData) {

            }

            @Override
            public void OnEvsaVelPrivateExitMessage(int dwCurrUsereId, int dwPeerUserId) {

            }

            @Override
            public void OnEvsaVelPrivateEchoMessage(int dwCurrUsereId, int dwPeerUserId) {

            }
        };

        mEvsaVelRecordEvent = new EvsaVelRecordEvent() {

            @Override
            public void OnEvsaVelRecordEvent(int dwUserId, int dwErrorCode, String lpFileName, int dwElapse,
                                             int dwFlags, int dwParam, String lpUserStr) {
                // Record callbacks go to the helper from the latest startRecord and snapshot
                // callbacks to the helper from the latest takeSnapShot. Events that arrive before
                // either exists are dropped.
                if (recordUtils != null) {
                    recordUtils.OnEvsaVelRecordEvent(dwUserId, dwErrorCode, lpFileName, dwElapse, dwFlags, dwParam, lpUserStr);
                    EvsaVelJournal.debug("===dwUserId=" + dwUserId + "  dwErrorCode=" + dwErrorCode + "  lpFileName=" + lpFileName + "  dwElapse=" + dwElapse + "  dwFlags=" + dwFlags + "  dwParam=" + dwParam + "  lpUserStr=" + lpUserStr);
                }
            }

            @Override
            public void OnEvsaVelSnapShotEvent(int dwUserId, int dwErrorCode, String lpFileName, int dwFlags, int dwParam, String lpUserStr) {
                if (snapshot != null) {
                    snapshot.OnEvsaVelSnapshotEvent(dwUserId, dwErrorCode, lpFileName, dwFlags, dwParam, lpUserStr);
                    EvsaVelJournal.debug("===dwUserId=" + dwUserId + "  dwErrorCode=" + dwErrorCode + "  lpFileName=" + lpFileName + "  dwFlags=" + dwFlags + "  dwParam=" + dwParam + "  lpUserStr=" + lpUserStr);
                }
            }
        };

        mEvsaVelStateChgEvent = new EvsaVelStateChgEvent() {

            @Override
            public void OnEvsaVelMicStateChgMessage(int dwUserId, boolean bOpenMic) {

            }

            @Override
            public void OnEvsaVelCameraStateChgMessage(int dwUserId, int dwCameraState) {

            }

            @Override
            public void OnEvsaVelActiveStateChgMessage(int dwUserId, int dwActiveState) {

            }

            @Override
            public void OnEvsaVelP2PConnectStateMessage(int dwUserId, int dwConnectState) {

            }

            @Override
            public void OnEvsaVelChatModeChgMessage(int dwUserId, boolean bTextMsgMode) {

            }
        };

        mEvsaVelTextMsgEvent = new EvsaVelTextMsgEvent() {

            @Override
            public void OnEvsaVelTextMessage(int dwFromUserId, int dwToUserId, boolean bSecret, String lpMsgBuf) {
                if (mRoom != null) {
                    // Text messages reach the room helper only while a room is entered, and are
                    // dropped after leaveRoom.
                    mRoom.OnEvsaVelTextMessage(dwFromUserId, dwToUserId, bSecret, lpMsgBuf);
                    EvsaVelJournal.debug("===dwFromUserid=" + dwFromUserId + "  dwToUserid=" + dwToUserId + "  bSecret=" + bSecret + "  message=" + lpMsgBuf);
                }
            }
        };

        mEvsaVelTransDataEvent = new EvsaVelTransDataEvent() {

            @Override
            public void OnEvsaVelSDKFilterData(byte[] lpBuf, int dwLen) {

            }

            @Override
            public void OnEvsaVelTransBuffer(int dwUserid, byte[] lpBuf,
                                             int dwLen) {
                // For the platform type tested here both buffer callbacks use the
                // platform-specific receive method with false. On every other platform the plain
                // callback passes false and the Ex callback passes true to the standard method.
                if (mPlatformType == PlatformEnum.PlatformType.PLATFORM_ELSE_PINGAN) {
                    EvsaVelTransBuffer.getInstance().OnEvsaVelTransBufferForPingan(dwUserid, lpBuf, dwLen, false);
                } else {
                    EvsaVelTransBuffer.getInstance().OnEvsaVelTransBuffer(dwUserid, lpBuf, dwLen, false);
                }
                // The buffer is decoded with the platform default charset only for this debug
                // line. The receive methods above get the raw bytes.
                EvsaVelJournal.debug("===dwUserid=" + dwUserid + "  lpBuf=" + new String(lpBuf) + "  dwLen=" + dwLen);
            }

            @Override
            public void OnEvsaVelTransBufferEx(int dwUserid, byte[] lpBuf, int dwLen, int wParam, int lParam, int dwTaskId) {
                if (mPlatformType == PlatformEnum.PlatformType.PLATFORM_ELSE_PINGAN) {
                    EvsaVelTransBuffer.getInstance().OnEvsaVelTransBufferForPingan(dwUserid, lpBuf, dwLen, false);
                } else {
                    EvsaVelTransBuffer.getInstance().OnEvsaVelTransBuffer(dwUserid, lpBuf, dwLen, true);
                }
            }

            @Override
            public void OnEvsaVelTransFile(int dwUserid, String lpFileName, String lpTempFilePath, int dwFileLength,
                                           int wParam, int lParam, int dwTaskId) {

            }

        };

        mEvsaVelUserInfoEvent = new EvsaVelUserInfoEvent() {

            @Override
            public void OnEvsaVelUserInfoUpdate(int dwUserId, int dwType) {

            }

            @Override
            public void OnEvsaVelFriendStatus(int dwUserId, int dwStatus) {

            }
        };

        mEvsaVelVideoCallEvent = new EvsaVelVideoCallEvent() {

            @Override
            public void OnEvsaVelVideoCallEvent(int dwEventType, int dwUserId, int dwErrorCode, int dwFlags,
                                                int dwParam, String userStr) {
                // Every call event is written to the Android log, but reaches the video helper
                // only after some method has assigned mVideo.
                Log.e("CallTrace", "OnEvsaVelVideoCallEvent===dwEventType=" + dwEventType + "  dwUserId=" + dwUserId + "  dwErrorCode=" + dwErrorCode + "  dwFlags=" + dwFlags + "  dwParam=" + dwParam);
                if (mVideo != null) {
                    mVideo.OnEvsaVelVideoCallEvent(dwEventType, dwUserId, dwErrorCode, dwFlags, dwParam, userStr);
                    EvsaVelJournal.debug("===dwEventType=" + dwEventType + "  dwUserId=" + dwUserId + "  dwErrorCode=" + dwErrorCode + "  dwFlags=" + dwFlags + "  dwParam=" + dwParam);
                }
            }
        };
        // The listeners are handed to the core only after all of them exist, one setter per
        // callback interface, and removeEvent undoes each of these eleven calls.
        mEvsaVelCoreSDK.SetBaseEvent(mEvsaVelBaseEvent);
        mEvsaVelCoreSDK.SetCoreSDKEvent(mEvsaVelCoreSDKEvent);
        mEvsaVelCoreSDK.SetDataEncDecEvent(mEvsaVelDataEncDecEvent);
        mEvsaVelCoreSDK.SetObjectEvent(mEvsaVelObjectEvent);
        mEvsaVelCoreSDK.SetPrivateChatEvent(mEvsaVelPrivateChatEvent);
        mEvsaVelCoreSDK.SetRecordSnapShotEvent(mEvsaVelRecordEvent);
        mEvsaVelCoreSDK.SetStateChgEvent(mEvsaVelStateChgEvent);
        mEvsaVelCoreSDK.SetTextMessageEvent(mEvsaVelTextMsgEvent);
        mEvsaVelCoreSDK.SetTransDataEvent(mEvsaVelTransDataEvent);
        mEvsaVelCoreSDK.SetUserInfoEvent(mEvsaVelUserInfoEvent);
        mEvsaVelCoreSDK.SetVideoCallEvent(mEvsaVelVideoCallEvent);
    }

    /**
     * Detaches the same listener instances that registerEvent installed. Call it before the core
     * is released, while mEvsaVelCoreSDK is still non-null.
     */
    private void removeEvent() {
        mEvsaVelCoreSDK.removeEvent(mEvsaVelBaseEvent);
        mEvsaVelCoreSDK.removeEvent(mEvsaVelCoreSDKEvent);
        mEvsaVelCoreSDK.removeEvent(mEvsaVelDataEncDecEvent);
        mEvsaVelCoreSDK.removeEvent(mEvsaVelObjectEvent);
        mEvsaVelCoreSDK.removeEvent(mEvsaVelPrivateChatEvent);
        mEvsaVelCoreSDK.removeEvent(mEvsaVelRecordEvent);
        mEvsaVelCoreSDK.removeEvent(mEvsaVelStateChgEvent);
        mEvsaVelCoreSDK.removeEvent(mEvsaVelTextMsgEvent);
        mEvsaVelCoreSDK.removeEvent(mEvsaVelTransDataEvent);
        mEvsaVelCoreSDK.removeEvent(mEvsaVelUserInfoEvent);
        mEvsaVelCoreSDK.removeEvent(mEvsaVelVideoCallEvent);
        EvsaVelJournal.info("");
    }


}
