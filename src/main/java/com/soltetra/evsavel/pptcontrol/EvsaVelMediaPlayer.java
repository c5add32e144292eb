/*
 * Wraps the core SDK's stream playback in a player object that addresses one stream through a task
 * id read from the SDK at construction. Constructors initialise the stream, and some of them bind
 * a SurfaceView for video output. start, pause, stop, seekTo and destroy send control codes for
 * that task id. start also closes recording input and begins polling the play status on a Handler.
 * When the status is no longer playing, a delayed runnable reopens recording input and reports
 * FINISH to the listener. On its first call, start also adds one recording tag if tag options were
 * given.
 */
package com.soltetra.evsavel.pptcontrol;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import com.soltetra.evsavel.EvsaVelCoreSDK;
import com.soltetra.evsavel.main.EvsaVelSDK;
import com.soltetra.evsavel.record.recordtag.EvsaVelRecordTag;
import com.soltetra.evsavel.record.recordtag.QuestionTagOpt;
import com.soltetra.evsavel.record.recordtag.ReadTagOpt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds its own task id, listener and Handler, but all instances share the core SDK
 * singleton and its static audio helper.
 */
public class EvsaVelMediaPlayer {

    private EvsaVelCoreSDK evsavelSDK;
    private EvsaVelMediaPlayerEvent playStatusListener;
    /**
     * Passed as the first argument to every StreamPlayInit, StreamPlayControl, StreamPlayGetInfo
     * and StreamPlayDestroy call.
     */
    private String Taskguid;
    //当前步骤：播放、暂停、停止、结束
    private static final int PLAY = 1;
    /**
     * PLAY, PAUSE and STOP are sent to StreamPlayControl and also reported to the listener; FINISH
     * is only ever reported to the listener.
     */
    private static final int PAUSE = 2;
    private static final int STOP = 3;
    private static final int FINISH = 4;
    /**
     * Poll interval in milliseconds; it is read again each time the poll is posted.
     */
    private int loopEventTime = 1000;
    //添加录制标签的操作封装成Opt了
    private MediaTagOpt tagOpt;

    /**
     * Handler() binds to the Looper of the constructing thread, so both runnables run on that
     * thread, and that thread must have a Looper.
     */
    private Handler mHandler = new Handler();
    /**
     * Set after the first start so that addRecordTag runs at most once per instance.
     */
    private boolean isAddTag = false;
    /**
     * The poll reposts itself only while playstatus is 1; any other value, including a missing key
     * (optInt gives 0), ends polling and schedules the finish step; a JSONException ends polling
     * without reporting FINISH.
     */
    private Runnable mRunnable = new Runnable() {//轮询播放器的状态，暂停、停止、播放
        @Override
        public void run() {
            try {
                String playStatus = getPlayStatus();

                JSONObject jsonObject = new JSONObject(playStatus);
                int optInt = jsonObject.optInt("playstatus");
                if (1 == optInt) {
                    mHandler.postDelayed(mRunnable, loopEventTime);
                } else if (3 == optInt) {
                    mHandler.removeCallbacks(mRunnable);
                    mHandler.postDelayed(mDelayRunnable, finishDelayTime);
                } else {
                    mHandler.removeCallbacks(mRunnable);
                    mHandler.postDelayed(mDelayRunnable, finishDelayTime);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Delay in milliseconds before FINISH is reported; a value of 0 also makes start leave
     * recording input open.
     */
    private int finishDelayTime = 100;
    private Runnable mDelayRunnable = new Runnable() {
        @Override
        public void run() {
            // Reopens the recording input that start closed during playback.
            EvsaVelCoreSDK.mAudioHelper.setRecordInputOpen(true);
            if (playStatusListener != null)
                playStatusListener.onPlayStatus(FINISH);
            mHandler.removeCallbacks(mDelayRunnable);
        }
    };

    /**
     * @param opt             多媒体播放器参数
     * @param playStatusListener 播放器状态监听
     */
    public EvsaVelMediaPlayer(@NonNull MediaPlayerOpt opt, EvsaVelMediaPlayerEvent playStatusListener) {
        // The path is read here but checked again below; the media type chooses the init mode
        // (3→131, 1→1, 2→3).
        String url = opt.getPath();
        boolean upRoot = opt.isShowTop();
        // A null key stays null and a blank key is dropped, so enckey is only added when real text
        // remains.
        String enc = opt.getEncryptionKey() == null ? null : opt.getEncryptionKey().trim();
        SurfaceView surfaceView = opt.getSurfaceView();
        this.playStatusListener = playStatusListener;
        JSONObject param = new JSONObject();
        try {
            // param reaches the SDK only in the media-type-2 branch; the other branches send the
            // fixed stream-index JSON.
            param.put("streamindex", 5);
            if (enc != null && !"".equals(enc))
                param.put("enckey", enc);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        evsavelSDK = EvsaVelCoreSDK.getInstance(null);
        Taskguid = EvsaVelCoreSDK.GetSDKOptionString(29);
        EvsaVelSDK.getInstance().setMediaPlayByPptStream(this.playStatusListener);
        // Type 3 trims the path and begins playback straight away when init returns 0, without the
        // status poll or a PLAY callback.
        if (!TextUtils.isEmpty(opt.getPath()) && 3 == opt.getMediaType()) {
            String trim = opt.getPath().trim();
            // A path that is only whitespace ends construction before anything is initialised or
            // bound.
            if ("".equalsIgnoreCase(trim))
                return;
            int playstatus = evsavelSDK.StreamPlayInit(Taskguid, trim, 131, "{\"streamindex\":5}");
            if (0 == playstatus) {
                evsavelSDK.StreamPlayControl(Taskguid, PLAY, 0, 0, "");
            }
        } else if (!TextUtils.isEmpty(opt.getPath()) && 1 == opt.getMediaType()) {
            // Returns before any SurfaceView work, so the view is never touched for type 1.
            evsavelSDK.StreamPlayInit(Taskguid, url, 1, "{\"streamindex\":5}");
            return;
        } else if (!TextUtils.isEmpty(opt.getPath()) && 2 == opt.getMediaType()) {
            evsavelSDK.StreamPlayInit(Taskguid, url, 3, param.toString());
        }
        // Both z-order flags follow upRoot, so the view and the media overlay are raised or
        // lowered together.
        surfaceView.setZOrderOnTop(upRoot);
        surfaceView.setZOrderMediaOverlay(upRoot);
        // The holder index from bindVideo is passed to SetVideoUser to route video to this
        // surface.
        int bindIndex = evsavelSDK.mVideoHelper.bindVideo(surfaceView.getHolder());
        evsavelSDK.mVideoHelper.SetVideoUser(bindIndex, 0);
        // Colour 0 is fully transparent, so the video shows through the view's background.
        surfaceView.setBackgroundColor(0);
    }

    /**
     * 构造器
     *
     * @param url             播放路径，可以是文件地址 也可以是URL
     * @param surfaceView     显示view
     * @param upRoot          是否置于顶层显示
     * @param playStatusListener 播放状态回调接口
     */
    public EvsaVelMediaPlayer(String url, SurfaceView surfaceView, boolean upRoot, EvsaVelMediaPlayerEvent playStatusListener) {
        // Always initialises with mode 3 and the fixed stream index, with no encryption key and no
        // automatic start.
        this.playStatusListener = playStatusListener;
        evsavelSDK = EvsaVelCoreSDK.getInstance(null);
        Taskguid = EvsaVelCoreSDK.GetSDKOptionString(29);
        evsavelSDK.StreamPlayInit(Taskguid, url, 3, "{\"streamindex\":5}");
        surfaceView.setZOrderOnTop(upRoot);
        surfaceView.setZOrderMediaOverlay(upRoot);
        int bindIndex = evsavelSDK.mVideoHelper.bindVideo(surfaceView.getHolder());
        evsavelSDK.mVideoHelper.SetVideoUser(bindIndex, 0);
        surfaceView.setBackgroundColor(0);
    }

    /**
     * 构造器
     *
     * @param url             文件播放地址 可以是本地也可以是URl
     * @param playStatusListener 播放状态回调接口
     */
    public EvsaVelMediaPlayer(String url, EvsaVelMediaPlayerEvent playStatusListener) {
        this.playStatusListener = playStatusListener;
        evsavelSDK = EvsaVelCoreSDK.getInstance(null);
        Taskguid = EvsaVelCoreSDK.GetSDKOptionString(29);
        // Initialises with mode 1 and binds no SurfaceView.
        evsavelSDK.StreamPlayInit(Taskguid, url, 1, "{\"streamindex\":5}");
    }

    /**
     * 构造器
     *
     * @param url             文件播放地址 可以是本地也可以是URl
     * @param tagOpt          录制标签参数
     * @param playStatusListener 播放状态回调接口
     */
    public EvsaVelMediaPlayer(String url, MediaTagOpt tagOpt, EvsaVelMediaPlayerEvent playStatusListener) {
        this.playStatusListener = playStatusListener;
        // Stored for start, which turns it into a question or read tag on first playback.
        this.tagOpt = tagOpt;
        evsavelSDK = EvsaVelCoreSDK.getInstance(null);
        Taskguid = EvsaVelCoreSDK.GetSDKOptionString(29);
        int state = evsavelSDK.StreamPlayInit(Taskguid, url, 1, "{\"streamindex\":5}");
        Log.e("StreamPlayInit", "state:" + state);
    }

    /**
     * 播放
     */
    public int start() {
        // Closing recording input here is undone by mDelayRunnable or by stop.
        if (0 != finishDelayTime)
            EvsaVelCoreSDK.mAudioHelper.setRecordInputOpen(false);
        int state = evsavelSDK.StreamPlayControl(Taskguid, PLAY, 0, 0, "");
        if (null != mHandler) {
            // Removing before posting keeps only one poll pending, even if start is called again
            // while playing.
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, loopEventTime);
        }
        if (playStatusListener != null) {
            playStatusListener.onPlayStatus(PLAY);
        }

        // Repeated start calls, for example after pause, add no further tags.
        if (!isAddTag) {
            addRecordTag();
            isAddTag = true;
        }

        return state;
    }

    private void addRecordTag() {
        // Nothing is added unless tag options exist and the SDK tag flag is on.
        if (null != tagOpt && EvsaVelSDK.getInstance().isTagFlag()) {
            int type = tagOpt.getType();
            // A null or empty title gets a default only for type 3 or 5; other types keep it
            // unchanged.
            if (null == tagOpt.getTitle() || "".equals(tagOpt.getTitle())) {
                if (3 == type) {//问题
                    tagOpt.setTitle("问题");
                } else if (5 == type) {//朗读声明
                    tagOpt.setTitle("朗读声明");
                }
            }
            // Both branches copy the same four fields; only the tag class and the add method
            // differ.
            if (3 == type) {
                QuestionTagOpt questionTagOpt = new QuestionTagOpt();
                questionTagOpt.setCheckQuestion(tagOpt.getCheckQuestion());
                questionTagOpt.setExpectAnswer(tagOpt.getExpectAnswer());
                questionTagOpt.setUserData(tagOpt.getUserData());
                questionTagOpt.setTitle(tagOpt.getTitle());
                EvsaVelRecordTag.getInstance().addQuestionTag(questionTagOpt);
            } else if (5 == type) {
                ReadTagOpt readTagOpt = new ReadTagOpt();
                readTagOpt.setExpectAnswer(tagOpt.getExpectAnswer());
                readTagOpt.setCheckQuestion(tagOpt.getCheckQuestion());
                readTagOpt.setUserData(tagOpt.getUserData());
                readTagOpt.setTitle(tagOpt.getTitle());
                EvsaVelRecordTag.getInstance().addReadTag(readTagOpt);
            }
        }
    }

    /**
     * 暂停
     */
    public int pause() {
        // Cancelling the poll means no FINISH is reported while paused, and recording input stays
        // closed until start polls again or stop runs.
        if (null != mHandler)
            mHandler.removeCallbacks(mRunnable);
        int state = evsavelSDK.StreamPlayControl(Taskguid, PAUSE, 0, 0, "");
        if (playStatusListener != null) {
            playStatusListener.onPlayStatus(PAUSE);
        }

        return state;
    }

    /**
     * 停止播放
     */
    public int stop() {
        // Stopping cancels only the poll and reopens recording input; a pending mDelayRunnable can
        // still report FINISH afterwards.
        if (null != mHandler)
            mHandler.removeCallbacks(mRunnable);
        EvsaVelCoreSDK.mAudioHelper.setRecordInputOpen(true);
        // The STOP callback fires whatever state the SDK call returns.
        int state = evsavelSDK.StreamPlayControl(Taskguid, STOP, 0, 0, "");
        if (playStatusListener != null) {
            playStatusListener.onPlayStatus(STOP);
        }
        return state;
    }

    /**
     * 跳转播放
     *
     * @param seekTime 跳转进度
     */
    public int seekTo(int seekTime) {
        // Sends control code 4 with seekTime. It does not touch the poll and does not call the
        // listener.
        return evsavelSDK.StreamPlayControl(Taskguid, 4, (int) seekTime, 0, "");
    }

    /**
     * 销毁
     */
    public int destroy() {
        // stop runs first, so polling ends, recording input reopens and the listener gets STOP
        // before the stream is destroyed.
        stop();
        return evsavelSDK.StreamPlayDestroy(Taskguid, 0);
    }

    /**
     * 获取当前播放器对应taskID
     */
    public String getTaskguid() {
        return Taskguid;
    }

    /**
     * 获取当前播放器状态
     */
    public String getPlayStatus() {
        // Returns JSON text; mRunnable reads its playstatus field.
        return evsavelSDK.StreamPlayGetInfo(Taskguid, 1);
    }


    public interface EvsaVelMediaPlayerEvent {
        /**
         * Receives PLAY, PAUSE, STOP or FINISH, all on the Handler's thread except the ones that
         * come directly from start, pause or stop.
         */
        void onPlayStatus(int state);
    }


    public void setFinishDelayTime(int finishTime) {
        // For example, setFinishDelayTime(0) reports FINISH on the next Handler pass and makes
        // later start calls leave recording input open.
        finishDelayTime = finishTime;
    }


    public void setLoopEventTime(int loopTime) {
        // Takes effect when the poll is next posted; a poll already queued keeps its old delay.
        this.loopEventTime = loopTime;
    }

}
