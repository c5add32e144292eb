/*
 * Runs the client side of a one-to-one video session with a remote agent through the EvsaVel SDK.
 * onCreate reads session identifiers from the launching intent, registers the SDK listeners and a
 * broadcast receiver, binds the local and remote SurfaceViews and starts three timer tasks. Each
 * timer task only posts a message code (0, 1 or 2) to mHandler, so the status check, the agent
 * countdown and the bandwidth readout all run on the main thread. SDK callbacks for link loss,
 * room exits, text messages and transferred buffers decide when the session ends, and each of
 * those paths sets isFinish and then calls finishVideo.
 */
package com.jalvirex.mobile.video.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.compatible.Parameter;
import com.android.thinkive.framework.util.ResourceUtil;
import com.soltetra.evsavel.EvsaVelBaseEvent;
import com.soltetra.evsavel.EvsaVelCoreSDK;
import com.soltetra.evsavel.EvsaVelTextMsgEvent;
import com.soltetra.evsavel.EvsaVelTransDataEvent;
import com.jalvirex.adf.tools.CommonUtils;
import com.jalvirex.adf.tools.ConfigReader;
import com.jalvirex.adf.ui.OpenAcBaseActivity;
import com.jalvirex.mobile.account.receivers.VideoReceiver;
import com.jalvirex.mobile.video.requests.CancelQueueRequestNew;

import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import ly.count.android.sdk.e;

public class VideoActivityNew extends OpenAcBaseActivity implements View.OnClickListener, EvsaVelBaseEvent, EvsaVelTextMsgEvent,
		EvsaVelTransDataEvent {
	/**
	 * Remote user id, taken from the "user_id" extra (0 when absent) and replaced by
	 * OnEvsaVelUserAtRoomMessage; 0 means no agent is known yet, while the SDK calls use -1 for
	 * the local user.
	 */
	private int mUserID;
	private SurfaceView otherView;
	private SurfaceView myView;
	/**
	 * Set in onPause and cleared in onResume; CheckVideoStatus does nothing while it is true.
	 */
	boolean isPaused = false;
	/**
	 * Marks that the session is being ended, so onPause skips turning off camera and audio after
	 * finishVideo has already released the SDK.
	 */
	boolean isFinish = false;
	private Handler mHandler;
	private Runnable mCleanTextRunnable;
	/**
	 * Keeps at most one clear-text runnable pending; later text messages inside the 5-second
	 * window do not push the clear back.
	 */
	private boolean isCleanTextPosted = false;
	private boolean isSelfVideoOpened = false;
	private boolean isOtherVideoOpened = false;
	private TimerTask mTimerTask;
	private TimerTask mAlertTask;
	/**
	 * Daemon timer that runs both the status task and the countdown task; finishVideo cancels it,
	 * which stops both.
	 */
	private Timer mTimer = new Timer(true);
	private TextView mTextMsg;
	private String mUserId;
	private String netWorkStatus;
	/**
	 * Decremented before it is shown, so the first tick displays 30 and the 31st tick reaches 0.
	 */
	private int mSeconds = 31;
	public EvsaVelCoreSDK mVideoSDK;
	PowerManager.WakeLock wakeLock = null;
	private VideoReceiver videoReceiver;
	/**
	 * Becomes "1" when the countdown runs out, and from then on every status tick clears mTextMsg.
	 */
	private String mTextMsgFlag = "";
	private String custId;
	private String orgId;
	private String bizType;
	private String moduleName;
	private float userdown;
	private float userup;
	private TextView userup_str;
	private TextView userdown_str;
	private TimerTask netTask;
	/**
	 * Separate daemon timer for the 800 ms bandwidth readout; it is cancelled in both finishVideo
	 * and onDestroy.
	 */
	private Timer netTimer = new Timer(true);
	/** Called when the activity is first created. */
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ResourceUtil.getResourceID(this, "layout", "video_chat"));
		videoReceiver = new VideoReceiver();
		IntentFilter filter = new IntentFilter("com.jalvirex.mobile.video");
		registerReceiver(videoReceiver, filter);
		// Created here but only acquired in onResume and released in onPause, so the two calls
		// stay paired.
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "VideoActivityNew");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		startMeasure();
		mUserID = this.getIntent().getIntExtra("user_id", 0);
		mUserId = this.getIntent().getStringExtra("mUserId");
		netWorkStatus = this.getIntent().getStringExtra("netWorkStatus");
		custId = this.getIntent().getStringExtra("custId");
		orgId = this.getIntent().getStringExtra("orgId");
		bizType = this.getIntent().getStringExtra("bizType");
		moduleName = this.getIntent().getStringExtra("moduleName");
		mTextMsg = (TextView) this.findViewById(CommonUtils.getResourceId(this, "id", "tv_text_msg"));
		// Message codes: 0 comes from mTimerTask, 1 from mAlertTask and 2 from netTask.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					mSeconds--;
					Log.i("video", checkIfSeatEntered()+"=====checkIfSeatEntered");
					// Once the agent is known (mUserID not 0), an empty online-user list means it
					// has left, so the session ends at once; before that the countdown waits.
					if (mUserID != 0 && !checkIfSeatEntered()) {
						Toast.makeText(VideoActivityNew.this,"坐席已离开房间，请重新申请见证",Toast.LENGTH_LONG).show();;
						isFinish = true;
						finishVideo();
					} else {
						mTextMsg.setText("等待坐席进入房间(" + mSeconds
								+ "秒)");
						int[] usesrs = mVideoSDK.GetOnlineUser();
						// Exactly one other online user counts as the agent having entered. Only
						// the countdown task is cancelled, so CheckVideoStatus keeps running.
						if (usesrs != null && usesrs.length == 1) {
							mAlertTask.cancel();
							mTextMsg.setText("");
						} else if (mSeconds < 1) {
							mTextMsgFlag = "1";
							mTextMsg.setText("坐席繁忙请点击断开连接，等待系统重新分配客服人员");
							mAlertTask.cancel();
						}
					}
				} else if (msg.what == 0) {
					CheckVideoStatus();
				}else if(msg.what==2){
					getNetStaus();
				}
				super.handleMessage(msg);
			}
		};
		// Resets isCleanTextPosted so the next text message can schedule a new clear.
		mCleanTextRunnable = new Runnable() {
			@Override
			public void run() {
				mTextMsg.setText("");
				isCleanTextPosted = false;
			}
		};
		// Must exist before initVideoLayout runs, because that method schedules it on mTimer.
		mAlertTask =new TimerTask() {
			@Override
			public void run() {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(1);
				}
			}
		};
		// initSDK has to come first, since initVideoLayout calls methods on mVideoSDK.
		initSDK();
		initVideoLayout();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(0);
				}
			}
		};
		// First status check after 1 s, then one every second.
		mTimer.schedule(mTimerTask, 1000, 1000);
		netTask=new TimerTask() {
			@Override
			public void run() {
				if(mHandler != null){
					mHandler.sendEmptyMessage(2);
				}
			}
		};
		netTimer.schedule(netTask,0, 800);
	}
	/**
	 * Polled every second: binds the remote surface once the remote camera state is nonzero, and
	 * the local surface once the local camera state is 2 and a nonzero width is reported. The
	 * opened flags make each bind happen once until refreshAV clears them. When option 83 is 5,
	 * the holder's format and size are left unchanged, and in that mode the remote holder is also
	 * bound through mVideoHelper.
	 */
	private void CheckVideoStatus() {
		if (!isPaused) {
			if (!isOtherVideoOpened && mUserID != 0) {
				if (0 != mVideoSDK.GetCameraState(mUserID)) {// 只在远程视频打开时显示视频
					SurfaceHolder surfaceHolder = otherView.getHolder();
					if (EvsaVelCoreSDK.GetSDKOptionInt(83) != 5) {
						surfaceHolder.setFormat(PixelFormat.RGB_565);
						surfaceHolder.setFixedSize(mVideoSDK.GetUserVideoWidth(mUserID),mVideoSDK.GetUserVideoHeight(mUserID));
					}
					Surface surface = surfaceHolder.getSurface();
					mVideoSDK.SetVideoPos(mUserID, surface, 0, 0, 0, 0);
					isOtherVideoOpened = true;
				}
			}
			if (!isSelfVideoOpened && (mVideoSDK.GetCameraState(-1) == 2)) {
				// Waits until the local video size is known before fixing the holder size to it.
				if (mVideoSDK.GetUserVideoWidth(-1) != 0) {
					SurfaceHolder surfaceHolder = myView.getHolder();
					if (EvsaVelCoreSDK.GetSDKOptionInt(83) != 5) {
						surfaceHolder.setFormat(PixelFormat.RGB_565);
						surfaceHolder.setFixedSize(mVideoSDK.GetUserVideoWidth(-1),mVideoSDK.GetUserVideoHeight(-1));
					}
					Surface surface = surfaceHolder.getSurface();
					mVideoSDK.SetVideoPos(-1, surface, 0, 0, 0, 0);
					isSelfVideoOpened = true;
				}
			}
			if (mTextMsgFlag.equals("1")) {
				mTextMsg.setText("");
			}
		}
	}
	/**
	 * Reuses an existing SDK instance and registers this activity for base, text-message and
	 * transfer-data events, plus the sensor helper.
	 */
	private void initSDK() {
		if (mVideoSDK == null) {
			mVideoSDK = EvsaVelCoreSDK.getInstance(this);
		}
		mVideoSDK.SetBaseEvent(this);
		mVideoSDK.mSensorHelper.InitSensor(this);
		mVideoSDK.SetTextMessageEvent(this);
		mVideoSDK.SetTransDataEvent(this);
	}
	/**
	 * Requests camera and audio for the remote user and then for the local user (-1), picks a
	 * front camera when more than one capture device exists, and finally starts the countdown.
	 */
	private void initVideoLayout() {
		myView = (SurfaceView) this.findViewById(ResourceUtil.getResourceID(this, "id", "sv_local"));
		otherView = (SurfaceView) this.findViewById(ResourceUtil.getResourceID(this, "id", "sv_remote"));
		myView.setBackgroundResource(ResourceUtil.getResourceID(this, "drawable", "assist"));
		// When option 95 is 3, the local holder's surface events go to the SDK's camera helper,
		// and camera selection below also goes through that helper.
		if(EvsaVelCoreSDK.GetSDKOptionInt(95) == 3){
			 myView.getHolder().addCallback(EvsaVelCoreSDK.mCameraHelper);
		};
		if (EvsaVelCoreSDK.GetSDKOptionInt(83) == 5) {
			int index = mVideoSDK.mVideoHelper.bindVideo(otherView.getHolder());
			mVideoSDK.mVideoHelper.SetVideoUser(index, mUserID);
		}
		otherView.getHolder().setKeepScreenOn(true);
		mVideoSDK.UserCameraControl(mUserID, 1);
		mVideoSDK.UserSpeakControl(mUserID, 1);
		myView.setOnClickListener(this);
		if (EvsaVelCoreSDK.GetSDKOptionInt(95) == 3) {
			if (EvsaVelCoreSDK.mCameraHelper.GetCameraNumber() > 1) {
				// 默认打开前置摄像头
				EvsaVelCoreSDK.mCameraHelper.SelectVideoCapture(EvsaVelCoreSDK.mCameraHelper.CAMERA_FACING_FRONT);
			} 
		} else {
			String[] strVideoCaptures = mVideoSDK.EnumVideoCapture();
			// Only with two or more devices does it search; it picks the first name containing
			// "Front", and otherwise the default device stays selected.
			if (strVideoCaptures != null && strVideoCaptures.length > 1) {// 若前置摄像头存在，则打开
				for (int i = 0; i < strVideoCaptures.length; i++) {
					String strVideoCapture = strVideoCaptures[i];
					if (strVideoCapture.indexOf("Front") >= 0) {
						mVideoSDK.SelectVideoCapture(strVideoCapture);
						break;
					}
				}
			}
		}
		mVideoSDK.UserCameraControl(-1, 1);
		mVideoSDK.UserSpeakControl(-1, 1);
		// A TimerTask can be scheduled only once, so this relies on initVideoLayout being called
		// only from onCreate.
		mTimer.schedule(mAlertTask, 1000,1000);
	}
	private void getNetStaus(){
		// The integer result is divided by 1000 before it is widened to float, so the fraction is
		// dropped: 2500 becomes 2.0. The local user (-1) is shown as upload and mUserID as
		// download.
		userup=mVideoSDK.QueryUserStateInt(-1, 9)/1000;
		userdown=mVideoSDK.QueryUserStateInt(mUserID, 9)/1000;
		userup_str=(TextView)findViewById(ResourceUtil.getResourceID(this, "id", "userup_text"));
		userdown_str=(TextView)findViewById(ResourceUtil.getResourceID(this, "id", "userdown_text"));
		try {
			userup_str.setText("上行："+userup+"KB/S");
			userdown_str.setText("下行："+userdown+"KB/S");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Re-requests camera and audio for both users and clears the opened flags, so the next
	 * CheckVideoStatus tick binds both surfaces again.
	 */
	private void refreshAV() {
		mVideoSDK.UserCameraControl(mUserID, 1);
		mVideoSDK.UserSpeakControl(mUserID, 1);
		mVideoSDK.UserCameraControl(-1, 1);
		mVideoSDK.UserSpeakControl(-1, 1);
		this.isOtherVideoOpened = false;
		this.isSelfVideoOpened = false;
	}
	@Override
	protected void onStart() {
		super.onStart();
		e.b().a(this);
	}
	@Override
	public void onStop() {
		e.b().g();
		super.onStop();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Binds the remote holder to mUserID the same way initVideoLayout does before streams are
		// re-requested.
		if (EvsaVelCoreSDK.GetSDKOptionInt(83) == 5) {
			int index = mVideoSDK.mVideoHelper.bindVideo(otherView.getHolder());
			mVideoSDK.mVideoHelper.SetVideoUser(index, mUserID);
		}
		refreshAV();
		isPaused = false;
		// Paired with the release in onPause.
		wakeLock.acquire();
	}
	/**
	 * The loop runs at most once, so this returns true exactly when the online-user list is
	 * non-empty: [] gives false, and [7] or [7, 9] give true.
	 */
	private boolean checkIfSeatEntered() {
		boolean flag = false;
		int[] usesrs = mVideoSDK.GetOnlineUser();
		for (int i = 0; i < 1 && i < usesrs.length; i++) {
			flag = true;
			break;
		}
		return flag;
	}
	@Override
	protected void onPause() {
		super.onPause();
		isPaused = true;
		// Skipped once isFinish is set, because finishVideo has already released the SDK.
		if (!isFinish) {
			mVideoSDK.UserCameraControl(mUserID, 0);
			mVideoSDK.UserSpeakControl(mUserID, 0);
			mVideoSDK.UserCameraControl(-1, 0);
			mVideoSDK.UserSpeakControl(-1, 0);
		}
		if (wakeLock != null){
			wakeLock.release();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Timer.cancel has no effect on a timer that is already cancelled, so an earlier
		// finishVideo call does not conflict with this one.
		netTimer.cancel();
		if(videoReceiver != null)
		{
			try {
				// Undoes the registration done in onCreate; the field is nulled so no second
				// unregister is attempted.
				unregisterReceiver(videoReceiver);
				videoReceiver=null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 连接服务器返回消息
	 *
	 * @param isSuccess
	 */
	@Override
	public void OnEvsaVelConnectMessage(boolean isSuccess) {}
	/**
	 * 登录系统返回消息
	 *
	 * @param userid
	 * @param errorcode
	 */
	@Override
	public void OnEvsaVelLoginMessage(int userid, int errorcode) {}
	/**
	 * 与服务器断开连接
	 */
	private boolean ifShow;
	/**
	 * ifShow limits the toast and the abnormal-exit cancel request ("1") to the first link-close
	 * event, while streams are turned off only if they were opened, and the session always ends.
	 */
	@Override
	public void OnEvsaVelLinkCloseMessage(int errorcode) {
		if (!ifShow) {
			Toast.makeText(this, "断开连接", Toast.LENGTH_LONG).show();;
			cancelQueueRequest("1");
			ifShow = true;
		}
		if (isOtherVideoOpened) {
			mVideoSDK.UserCameraControl(mUserID, 0);
			mVideoSDK.UserSpeakControl(mUserID, 0);
			isOtherVideoOpened = false;
		}
		if (isSelfVideoOpened) {
			mVideoSDK.UserCameraControl(-1, 0);
			mVideoSDK.UserSpeakControl(-1, 0);
			isSelfVideoOpened = false;
		}
		isFinish = true;
		finishVideo();
	}
	/**
	 * 进入房间返回消息
	 *
	 * @param dwRoomId
	 * @param errorcode
	 */
	@Override
	public void OnEvsaVelEnterRoomMessage(int dwRoomId, int errorcode) {}
	/**
	 * 上线在线用户信息
	 *
	 * @param dwUserNum
	 * @param dwRoomId
	 */
	@Override
	public void OnEvsaVelOnlineUserMessage(int dwUserNum, int dwRoomId) {
		// Any change in online users re-requests streams and forces the surfaces to be rebound.
		refreshAV();
	}
	/**
	 * 用户进入或退出房间通知消息
	 *
	 * @param dwUserId
	 * @param bEnter
	 */
	@Override
	public void OnEvsaVelUserAtRoomMessage(int dwUserId, boolean bEnter) {
		// The id is stored before the enter/leave branch, so on a leave the disable calls target
		// the user who left.
		mUserID = dwUserId;
		if (!bEnter) {
			// 第一个远程用户离开房间
			mVideoSDK.UserCameraControl(mUserID, 0);
			mVideoSDK.UserSpeakControl(mUserID, 0);
			isOtherVideoOpened = false;
			Toast.makeText(this, "座席端网络连接异常", Toast.LENGTH_LONG).show();;
			// An agent leaving is reported as an abnormal exit ("1"), the same as a lost link.
			cancelQueueRequest("1");
			isFinish = true;
			finishVideo();
		} else {
			mUserID = dwUserId;
			mVideoSDK.UserCameraControl(mUserID,1);
			mVideoSDK.UserSpeakControl(mUserID, 1);
			if (EvsaVelCoreSDK.GetSDKOptionInt(83) == 5) {
				int index = mVideoSDK.mVideoHelper.bindVideo(otherView.getHolder());
				mVideoSDK.mVideoHelper.SetVideoUser(index,mUserID);
			}
			refreshAV();
		}
	}

	@Override
	public void onClick(View v) {}

	/**
	 * Sends the queue-cancel request with the ids from the launching intent; type is "1" for a
	 * lost link or agent exit and "0" for a back-key exit.
	 */
	public void cancelQueueRequest(String type) {
		Parameter params = new Parameter();
		params.addParameter("user_id", mUserId);
		params.addParameter("branch_id",orgId);
		params.addParameter("biz_type", bizType);
		params.addParameter("abnormal_exit", type);
		CancelQueueRequestNew future = new CancelQueueRequestNew(params);
		startTask(future);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On Back, the configured USER_LEAVE_ROOM text is sent to the peer and a normal cancel
		// ("0") is queued before the session ends; the key event still goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			e.b().a("keyBackExit", "VideoActivityNew");
			String status = ConfigReader.getValue("business", "USER_LEAVE_ROOM");
			mVideoSDK.TransBuffer(-1, status.getBytes(),status.getBytes().length);
			cancelQueueRequest("0");
			isFinish = true;
			finishVideo();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Timers are cancelled first so no new ticks get posted. Then the room is left, the user
	 * logged out and the SDK released. Any exception is logged, and finish() still runs.
	 */
	private void finishVideo() {
		try {
			mTimer.cancel();
			netTimer.cancel();
			mVideoSDK.LeaveRoom(-1);
			mVideoSDK.Logout();
			mVideoSDK.Release();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		finish();
	}
	/**
	 * 发送广播
	 * @param data
	 */
	private void sendTextBroadcast(String data){
		// Uses the same action as the filter registered in onCreate, so this activity's own
		// VideoReceiver also gets the result while it is registered.
		Intent intent = new Intent("com.jalvirex.mobile.video");
		intent.putExtra("data", data);
		sendBroadcast(intent);
	}

	@Override
	public void OnEvsaVelTextMessage(int dwFromUserid, int dwToUserid, boolean bSecret, String textmessage) {
		// Only texts that start with the configured TEXT_MSG prefix are shown; replace removes
		// every occurrence of that prefix, and the text is cleared after 5000 ms.
		if(textmessage.startsWith(ConfigReader.getValue("business", "TEXT_MSG"))){
			String msg = textmessage.replace(ConfigReader.getValue("business", "TEXT_MSG"), "");
			mTextMsg.setText(msg);
			if (!isCleanTextPosted) {
				mHandler.postDelayed(mCleanTextRunnable, 5000);
				isCleanTextPosted = true;
			}
		}
	}

	@Override
	public void OnEvsaVelTransFile(int dwUserId, String FileName, String TempFilePath, int dwFileLength, int wParam,
								   int lParam, int dwTaskId) {
	}

	@Override
	public void OnEvsaVelTransBuffer(int userid, byte[] buf, int len) {
		String msg;
		String data="";
		String msg_data="";
		// Decodes the whole array with the default charset, and len is not used.
		msg = new String(buf);
		Log.i("video", "收到聊天消息："+msg);
		try {
			// "CODE@@reason" gives data "CODE" and msg_data "reason". Without "@@", temp[1] throws
			// after data is already set, so data still holds the code and msg_data stays empty. If
			// decoding fails, data stays "" and no case below matches.
			data=URLDecoder.decode(msg, "utf-8") ;
			String temp[] =data.split("@@");
			data=temp[0];
			msg_data=temp[1];
		} catch (Exception e) {
			Log.e("VideoActivity", "OnEvsaVelTransBuffer url decode error");
		}
		// Each case compares against a code from the "business" config; every case except
		// SEAT_REFRESH_IE ends the session.
		if (data.equals(ConfigReader.getValue("business", "CHECK_SUCCESS"))) {
			Toast.makeText(this, "见证成功", Toast.LENGTH_LONG).show();;
			sendTextBroadcast(ConfigReader.getValue("business", "CHECK_SUCCESS"));
			isFinish = true;
			finishVideo();
		} else if (data.equals(ConfigReader.getValue("business", "CHECK_FAILED"))) {
			Toast.makeText(this, "见证失败", Toast.LENGTH_LONG).show();;
			sendTextBroadcast(ConfigReader.getValue("business", "CHECK_FAILED"));
			// The failure code is echoed back to the peer before the session ends, as are the
			// reject, network, video and message-reject codes below.
			mVideoSDK.TransBuffer(-1, ConfigReader.getValue("business", "CHECK_FAILED").getBytes(),ConfigReader.getValue("business", "CHECK_FAILED").getBytes().length);
			isFinish = true;
			finishVideo();
		} else if (data.equals(ConfigReader.getValue("business", "SEAT_LEAVE_ROOM"))) {
			Toast.makeText(this, "坐席已离开房间，请重新申请见证", Toast.LENGTH_LONG).show();;
			isFinish = true;
			finishVideo();
		} else if (data.equals(ConfigReader.getValue("business", "SEAT_REFRESH_IE"))) {
			// Only informs the user; the session continues.
			Toast.makeText(this, "坐席正在刷新界面，请稍后...", Toast.LENGTH_LONG).show();;
		} else if (data.equals(ConfigReader.getValue("business", "SEAT_FORCE_QUIT"))) {
			Toast.makeText(this, "坐席退出房间", Toast.LENGTH_LONG).show();;
			// A forced quit answers with a confirm text and closes the activity through
			// finishVideo.
			mVideoSDK.SendTextMessage(-1, 0, ConfigReader.getValue("business", "USER_CONFIRM_QUIT"));
			isFinish = true;
			finishVideo();
		}else if (data.equals(ConfigReader.getValue("business", "CHECK_REJECT"))) {//参数错误或者参数不完整
			Toast.makeText(this, "资料异常或不完整,请重新填写资料", Toast.LENGTH_LONG).show();;
			sendTextBroadcast(ConfigReader.getValue("business", "CHECK_REJECT"));
			mVideoSDK.TransBuffer(-1, ConfigReader.getValue("business", "CHECK_REJECT").getBytes(),ConfigReader.getValue("business", "CHECK_REJECT").getBytes().length);
			isFinish=true;
			finishVideo();
		}else if(data.equals(ConfigReader.getValue("business", "NETWORK_PROBLEM"))){//网络异常
			Toast.makeText(this, "网络异常，请您选择较好的网络进行视频见证", Toast.LENGTH_LONG).show();;
			mVideoSDK.TransBuffer(-1, ConfigReader.getValue("business", "NETWORK_PROBLEM").getBytes(),ConfigReader.getValue("business", "NETWORK_PROBLEM").getBytes().length);
			isFinish = true;
			finishVideo();
		}else if(data.equals(ConfigReader.getValue("business", "VIDEO_PROBLEM"))){//视频录制异常
			Toast.makeText(this, "视频录制异常,坐席视频录制出现异常,请稍后再试", Toast.LENGTH_LONG).show();
			mVideoSDK.TransBuffer(-1, ConfigReader.getValue("business", "VIDEO_PROBLEM").getBytes(),ConfigReader.getValue("business", "VIDEO_PROBLEM").getBytes().length);
			isFinish = true;
			finishVideo();
		}else if(data.equals(ConfigReader.getValue("business", "MSG_REJECT"))){
			// Shows the reason text that came after "@@" in the received buffer.
			Toast.makeText(this, msg_data, Toast.LENGTH_LONG).show();
			mVideoSDK.TransBuffer(-1, ConfigReader.getValue("business", "MSG_REJECT").getBytes(),ConfigReader.getValue("business", "MSG_REJECT").getBytes().length);
			isFinish = true;
			finishVideo();
		}
	}
	@Override
	public void OnEvsaVelTransBufferEx(int dwUserId, byte[] buf, int len,int reserved1, int reserved2, int wParam) {}

	@Override
	public void OnEvsaVelSDKFilterData(byte[] buf, int len) {}
}
