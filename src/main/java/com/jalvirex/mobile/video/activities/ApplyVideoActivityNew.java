/*
 * Runs the video-witness waiting screen. It shows an ad background and polls the gateway with an
 * apply request every 4 seconds on a timer. The timer thread posts MSG_POLLING to a main-thread
 * Handler, which sends the request. onSendApplyResult reads each reply's queue position; at 0 it
 * parses "ip:port:room", stops polling and starts the SDK chain. That chain runs connect, then
 * OnEvsaVelConnectMessage and Login, then OnEvsaVelLoginMessage and enterRoom, then
 * OnEvsaVelEnterRoomMessage and gotoWitness, which opens VideoActivityNew. Each stage reports a
 * step through recordVideoStepRequest, and any failure or disconnect finishes the activity.
 */
package com.jalvirex.mobile.video.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.compatible.Parameter;
import com.android.thinkive.framework.util.ResourceUtil;
import com.soltetra.evsavel.EvsaVelBaseEvent;
import com.soltetra.evsavel.EvsaVelCoreSDK;
import com.jalvirex.adf.core.common.FileConfig;
import com.jalvirex.adf.tools.ConfigReader;
import com.jalvirex.adf.ui.OpenAcBaseActivity;
import com.jalvirex.mobile.account.tools.NetTest;
import com.jalvirex.mobile.account.tools.Site;
import com.jalvirex.mobile.video.requests.ApplyVideoRequestNew;
import com.jalvirex.mobile.video.requests.CancelQueueRequestNew;
import com.jalvirex.mobile.video.requests.GetWaitingAdsRequest;
import com.jalvirex.mobile.video.requests.RecordStepRequest;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import ly.count.android.sdk.Countly;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置网关
 * 申请视频,放广告图 
 */
public class ApplyVideoActivityNew extends OpenAcBaseActivity implements View.OnClickListener ,EvsaVelBaseEvent{

	/**
	 * Set in initSDK before the first Connect; every SDK callback below goes to this activity
	 * because it is registered as the base event listener there.
	 */
	private EvsaVelCoreSDK mVideoSDK;// 视频引用

	private int roomId = 0;// 房间号
	public String mUserId = "0";// 用户id
	private int mSeatId = 0;// seatId//视频中的
	public String mOrgId = "0";// 机构号;
	private String mRoomName;// 房间名
	private String mUserName = "";// 用户名
	public static String jsessionid;
	public static final int MSG_POLLING = 2;	//轮询
	public static String netWorkStatus;// 判断网络进行有线或无线连接
	/**
	 * Static, so it is shared by all instances; onCreate overwrites it with the "url" extra, and
	 * every request built here copies it as its "url" parameter.
	 */
	public static String url = "http://203.0.113.10:9194/servlet/json?";	//网关地址;
	/**
	 * Both static flags are reset to false in onCreate; no other code in this class reads or
	 * changes them.
	 */
	public static boolean ifQueryQueueShow;// 该变量检测当前是否轮询
	public static boolean ifCheckApplyShow;// 该变量检测当前是否申请

	/** 使用Android内置定时器方案 */
	private Timer mTimer = new Timer(true);// 设置为守护线程
	/**
	 * Runs on the daemon timer thread, so it only posts MSG_POLLING; the apply request itself is
	 * then sent on the main thread by mHandler.
	 */
	private TimerTask mTimerTask;// 定时任务
	private Handler mHandler;
	private boolean isTaskScheduled = false;	//给定时器一个标记
	private boolean isPollingSuccess = false; // 轮询成功

	/**
	 * Decimal text of roomId, set in enterRoom and handed to the video screen as the "custId"
	 * extra.
	 */
	private String custId;

	/** 广告背景布局 */
	private RelativeLayout apply_video_layout;
	private Button mApplyVideo;// 排队
	public TextView witnessingHint;
	/** 申请次数 */
	public int applyCount = 3;
	
	private Dialog noticeDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResourceID(this, "layout", "activity_apply_video"));
		
		Intent intent=getIntent();
		// Must run before getWatingAdsRequest below, because each request reads url at the moment
		// it is built.
		url=intent.getStringExtra("url");
		
		// 设置保持屏
		PowerManager pm = (PowerManager) this.getSystemService(this.POWER_SERVICE);
		// Acquired in onResume and released in onPause, so the screen is held bright only while
		// this activity is in the foreground.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "ApplyVideoActivityNew");
		// 显示广告图
		apply_video_layout = (RelativeLayout) findViewById(ResourceUtil.getResourceID(this, "id", "apply_video"));
		// A locally cached ad image is shown at once if it exists; setAdsLayout can replace the
		// background later.
		File imgFile = new File(FileConfig.rootPath + "/ekh.jpg");
		if (imgFile.exists()) {
			Drawable d = Drawable.createFromPath(FileConfig.rootPath + "/ekh.jpg");
			// setBackground exists from API 16; older devices fall back to the deprecated
			// setBackgroundDrawable.
			if (android.os.Build.VERSION.SDK_INT >= 16) {
				apply_video_layout.setBackground(d);
			} else {
				apply_video_layout.setBackgroundDrawable(d);
			}
		}
		getWatingAdsRequest();

		// 初始化标识符
		ifQueryQueueShow = false;
		ifCheckApplyShow = false;
		
		// 初始化Sdk
		initSDK();

		// 检测网络
		startMeasure();

		try {
			mUserId = getIntent().getStringExtra("user_id");
		} catch (NumberFormatException e) {
			mUserId = "0";
		}

		try {
			mOrgId = getIntent().getStringExtra("org_id");
		} catch (Exception e) {
			mOrgId = "0";
		}

		try {
			mUserName = getIntent().getStringExtra("user_name");
		} catch (Exception e) {
			mUserName = "";
		}

		jsessionid = getIntent().getStringExtra("jsessionid");
		netWorkStatus = getIntent().getStringExtra("netWorkStatus");

		// Created on the main thread in onCreate, so it uses the main looper; polling, the
		// serverNetTest connect, gotoWitness and setAdsLayout all run their work on the UI thread
		// through it.
		mHandler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {

				case MSG_POLLING:
					sendApplyRequest();
					break;
				default:
					break;

				}
			}
		};

		mApplyVideo = (Button) findViewById(ResourceUtil.getResourceID(this, "id", "btn_apply_video"));

		witnessingHint = (TextView) findViewById(ResourceUtil.getResourceID(this, "id", "tv_witnessing_hint"));

		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(MSG_POLLING);

			}
		};

		// The first poll is after 100 ms and then every 4000 ms (0.1 s, 4.1 s, 8.1 s …) until
		// timerCancel; a cancelled Timer cannot be scheduled again.
		mTimer.schedule(mTimerTask, 100, 4000);

		setTaskScheduled(false);
		// getmApplyVideo returns witnessingHint, so this sets the hint text, not the button label.
		getmApplyVideo().setText("正在申请视频见证...");

	}

	/**
	 * 检测网络
	 * 
	 * @param ip
	 * @param port
	 */
	private void serverNetTest(final String ip, final int port) {
		// One Site is built per configured server IP, paired by index with serverNames, so
		// serverNames needs at least as many entries; each is probed on port "8089". The site that
		// NetTest reports is connected with the given port, and ip is used instead when that
		// site's IP is empty.
		Site[] sites = new Site[ConfigReader.serverIps.length];

		final NetTest.NetTestNotifier notifier = new NetTest.NetTestNotifier() {

			@Override
			public void onNetNotifier(final Site site) {
				String siteIP = site.getIp();
				site.getName();
				// The notifier may be called off the main thread, so Connect is posted to
				// mHandler.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (!TextUtils.isEmpty(siteIP)) {
							mVideoSDK.Connect(siteIP, port);
						} else {
							mVideoSDK.Connect(ip, port);
						}
					}
				});

			}

			@Override
			public void onNetOuttime(long delayTime) {

			}
		};

		for (int i = 0; i < ConfigReader.serverIps.length; i++) {
			sites[i] = new Site();
			sites[i].init(ConfigReader.serverIps[i], "8089", ConfigReader.serverNames[i]);
		}
		NetTest test = new NetTest(sites, new NetTest.NetTestNotifier() {

			@Override
			public void onNetNotifier(Site site) {
				if (notifier != null) {
					notifier.onNetNotifier(site);
				}
			}

			@Override
			public void onNetOuttime(long delayTime) {
				if (notifier != null) {
					notifier.onNetOuttime(delayTime);
				}
			}
		});
		test.stratTest();
	}

	PowerManager.WakeLock wakeLock = null;

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the release in onPause; the lock is created in onCreate, which always runs
		// before the first onResume.
		wakeLock.acquire();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (wakeLock != null) {
			wakeLock.release();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts and stops the Countly session together with the activity's visible lifetime.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		Countly.sharedInstance().onStop();
		super.onStop();
	}

	/**
	 * 初始化视频SDK;
	 */
	private void initSDK() {
		mVideoSDK = EvsaVelCoreSDK.getInstance(this);
		// Registration must happen before Connect so that the connect, login, room and link
		// callbacks reach this activity.
		mVideoSDK.SetBaseEvent(this);// 视频回调注册
		mVideoSDK.mSensorHelper.InitSensor(this);
		EvsaVelCoreSDK.SetSDKOptionInt(1, 0);
		applyVideoConfig();
	}

	/** 配置视频参数 */
	private void applyVideoConfig() {
	}

	/**
	 * 申请视频
	 */
	public void sendApplyRequest() {
		// Sent on every polling tick until the timer is cancelled; onSendApplyResult interprets a
		// reply and stops polling once the position reaches 0.
		Parameter parameter = new Parameter();
		parameter.addParameter("user_id", String.valueOf(mUserId));
		parameter.addParameter("user_name", mUserName);
		parameter.addParameter("branch_id", String.valueOf(mOrgId));// 机构号
		parameter.addParameter("level", "0");// 等级
		parameter.addParameter("origin", "1");// 申请来源
		parameter.addParameter("biz_type", "1");// 业务类型
		parameter.addParameter("url", url);	//网关地址
		startTask(new ApplyVideoRequestNew(parameter));
	}

	/**
	 * 获取约见广告图
	 */
	public void getWatingAdsRequest() {
		Parameter parameter = new Parameter();
		parameter.addParameter("platform", "0");// 平台
		parameter.addParameter("url", url);	//网关地址
		startTask(new GetWaitingAdsRequest(parameter));
	}

	/**
	 * 连接服务器
	 * 直接连接服务端;
	 */
	public void connectServer(String ip, int port) {
		// Step "2" is recorded before connecting; OnEvsaVelConnectMessage then records "3" on
		// failure or "4" on success.
		recordVideoStepRequest("2");
		mVideoSDK.Connect(ip, port);
	}

	/**
	 * 进入房间,房间号为0时提示
	 */
	private void enterRoom() {
		// roomId stays 0 until onSendApplyResult parses a room, so entering with no parsed room
		// only shows a toast.
		if (roomId == 0) {
			recordVideoStepRequest("房间号为空");
			Toast.makeText(this, "房间号为空", 0).show();
		} else {
			custId = String.valueOf(roomId);
			mVideoSDK.EnterRoom(roomId, "0");
		}
	}

	/*************************************************************
	 * 
	 * SDK 视频回调
	 * 
	 *************************************************************/
	/**
	 * 连接视频服务器回调
	 */
	@Override
	public void OnEvsaVelConnectMessage(boolean bSuccess) {
		Log.e("asos", "OnEvsaVelConnectMessage --- bSuccess == " + String.valueOf(bSuccess));
		if (bSuccess) {
			// Login uses "user" plus mUserId, so "42" becomes "user42"; the result arrives in
			// OnEvsaVelLoginMessage.
			mVideoSDK.Login("user" + mUserId, "123456");
			recordVideoStepRequest("4");
		} else {//登陆连接失败
			Toast.makeText(this, "连接视频服务器失败,请稍后重试!", 0).show();
			recordVideoStepRequest("3");
			this.finish();
		}
	}

	/**
	 * 登录视频服务器回调
	 */
	@Override
	public void OnEvsaVelLoginMessage(int dwUserId, int dwErrorCode) {
		Log.e("asos", "OnEvsaVelLoginMessage --- dwUserId == " + dwUserId + " dwErrorCode == " + dwErrorCode);
		// Error code 0 means success; only then is enterRoom called, which leads to
		// OnEvsaVelEnterRoomMessage. Step "6" marks success and "5" marks failure.
		if (0 == dwErrorCode) {
			enterRoom();
			recordVideoStepRequest("6");
		} else {
			Toast.makeText(this, "登录视频服务器失败,请稍后重试! dwErrorCode = " + dwErrorCode, 0).show();
			recordVideoStepRequest("5");
			finish();
		}
	}

	/**
	 * 进入视频房间回调
	 */
	@Override
	public void OnEvsaVelEnterRoomMessage(int dwRoomId, int dwErrorCode) {
		Log.e("asos", "OnEvsaVelEnterRoomMessage --- dwRoomId == " + dwRoomId + " dwErrorCode == " + dwErrorCode);
		if (0 == dwErrorCode) {
			// Step "8" marks entering the room and "7" marks failure; on success gotoWitness
			// starts the delayed hand-off.
			gotoWitness();
			recordVideoStepRequest("8");
		} else {
			recordVideoStepRequest("7");
			Toast.makeText(this, "进入视频房间失败,请稍后重试! dwErrorCode = " + dwErrorCode, 0).show();
			finish();
		}
	}

	/**
	 * 进入房间成功后跳转到见证界面
	 */
	private void gotoWitness() {
		// After the delay, the loop keeps the last id returned: with online users [7, 12], mSeatId
		// becomes 12. An empty array leaves the previous value, which starts at 0. onDestroy
		// removes this runnable if the activity goes away first, and finish() afterwards keeps
		// Back from returning here.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				EvsaVelCoreSDK.SetSDKOptionInt(1, 0);
				int[] uids = mVideoSDK.GetOnlineUser();
				for (int user : uids) {
					mSeatId = user;
				}
				Intent intent = new Intent(ApplyVideoActivityNew.this, VideoActivityNew.class);
				intent.putExtra("user_id", mSeatId);
				intent.putExtra("mUserId", mUserId);
				intent.putExtra("netWorkStatus", netWorkStatus);
				intent.putExtra("custId", custId);
				intent.putExtra("orgId", mOrgId);
				intent.putExtra("jsessionid", jsessionid);
				intent.putExtra("bizType", "1");//业务类型
				startActivity(intent);
				finish();
			}
		}, 4567);
	}

	/**
	 * 房间在线用户消息回调,仅记录日志
	 */
	@Override
	public void OnEvsaVelOnlineUserMessage(int dwUserNum, int dwRoomId) {
		Log.e("asos", "OnEvsaVelOnlineUserMessage --- dwUserNum == " + dwUserNum + " dwRoomId == " + dwRoomId);
	}

	/**
	 * 当有用户进入或者离开房间时触发,有用户离开则关闭界面
	 */
	@Override
	public void OnEvsaVelUserAtRoomMessage(int dwUserId, boolean bEnter) {

		Log.e("asos", "OnEvsaVelUserAtRoomMessage --- dwUserId == " + dwUserId + " bEnter == " + bEnter);
		// Only a user leaving the room closes the screen; an entering user is only logged.
		if (!bEnter) {
			Toast.makeText(this, "网络连接断开，请您重新发起视频见证", Toast.LENGTH_LONG).show();
			this.finish();
		}
	}

	/**
	 * 网络连接断开回调,提示后关闭界面
	 */
	@Override
	public void OnEvsaVelLinkCloseMessage(int dwErrorCode) {
		/** 连接断开，请重新进入 */
		Toast.makeText(this, "网络连接断开，请您重新发起视频见证", Toast.LENGTH_LONG).show();
		finish();
	}

	/****************************************************************************************************************************/

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back cancels the queue with abnormal_exit "0" and finishes; returning true consumes
			// the key so the default handling does not run.
			cancelQueueRequest("0");
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 取消定时器
	 */
	public void timerCancel() {
		// Can run several times (cancelQueueRequest, onSendApplyResult, onDestroy); cancelling a
		// Timer or TimerTask again has no further effect.
		try {
			if (mTimer != null) {
				mTimer.cancel();
				mTimerTask.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 取消排队
	 */
	public void cancelQueueRequest(String abnormal_exit) {
		Log.e("asos", "取消排队");
		// Polling stops before the cancel request is built, so no later tick sends another apply
		// request.
		timerCancel();// 停止轮询
		Parameter parameter = new Parameter();
		parameter.addParameter("user_id", mUserId);// 用户id
		parameter.addParameter("branch_id", mOrgId);// 机构号
		parameter.addParameter("biz_type", "1");// 业务类型
		parameter.addParameter("abnormal_exit", abnormal_exit);// 异常退出标识
		startTask(new CancelQueueRequestNew(parameter));
	}

	public Handler getmHandler() {
		return mHandler;
	}

	/**
	 * Returns the hint TextView, not the apply button; onCreate uses it to set the initial hint.
	 */
	public TextView getmApplyVideo() {
		return witnessingHint;
	}

	public Button getButton() {
		return mApplyVideo;
	}

	@Override
	protected void onDestroy() {

		// 销毁定时器
		super.onDestroy();
		// After super.onDestroy, this stops the timer and clears every pending message and
		// runnable on mHandler, including queued polls and the delayed gotoWitness launch.
		try {

			timerCancel();
			mHandler.removeCallbacksAndMessages(null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setAdsLayout(final Drawable d) {
		// Posted to mHandler so a caller on any thread can swap the background; the view is
		// changed on the main thread.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (android.os.Build.VERSION.SDK_INT >= 16) {
					apply_video_layout.setBackground(d);
				} else {
					apply_video_layout.setBackgroundDrawable(d);
				}
			}
		});

	}

	public boolean isTaskScheduled() {
		return isTaskScheduled;
	}

	public void setTaskScheduled(boolean isTaskScheduled) {
		this.isTaskScheduled = isTaskScheduled;
	}

	public boolean isPollingSuccess() {
		return isPollingSuccess;
	}

	public void setPollingSuccess(boolean isPollingSuccess) {
		this.isPollingSuccess = isPollingSuccess;
	}

	public void setmRoomName(String mRoomName) {
		this.mRoomName = mRoomName;
	}
	
	/**
	 * Pressing the positive button finishes the activity; the dialog is kept in noticeDialog.
	 */
	public void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("因为客户端长时间没有操作，您需要重新登陆！");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});

		noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * 获取申请返回结果,更新ui
	 * @param obj 返回结果
	 */
	public void onSendApplyResult(JSONObject obj) {
		try {
			// Uses the first entry of "results"; a missing key or empty array throws
			// JSONException, which is caught below and leaves the UI unchanged.
			JSONObject object = obj.getJSONArray("results").getJSONObject(0);
			// Only the exact string "true" counts as a seat existing; a missing key defaults to
			// "false".
			boolean hasStaff = object.optString("staff_exist", "false").equals("true") ? true : false; // 是否有坐席
			// 有坐席
			if (hasStaff) {
				String seatNum = object.optString("queue_location"); // 有在线坐席，前面排队人数
				Log.e("asos", "当前位置 : " + seatNum);
				int currentSeatNum;
				if (!TextUtils.isEmpty(seatNum)) {
					currentSeatNum = Integer.parseInt(seatNum);
					// -1 (awaiting confirmation) and -999 (seats busy) return early, so polling
					// continues.
					if (currentSeatNum == -1) {// 正在等待确认
						witnessingHint.setVisibility(View.VISIBLE);
						witnessingHint.setText("正在等待坐席确认,请稍后...");
						return;
					} else if (currentSeatNum == -999) {// 坐席繁忙
						witnessingHint.setText("坐席繁忙,请稍后...");
						return;
					}
				} else {
					currentSeatNum = -999;
				}
				
				if (currentSeatNum == 0) { // 坐席确认
					String serverRoom = object.optString("server_roomNo", "0");
					// server_roomNo is split on ":" into ip, port and room; for example
					// "host:5000:1234" gives ip "host", port 5000 and roomId 1234. Fewer than
					// three parts, including the default "0", finishes the activity.
					String[] serverRoomArray = serverRoom.split(":");
					if (serverRoomArray.length < 3) {
						recordVideoStepRequest("房间号解析异常!");
						Toast.makeText(this, "获取房间号异常,请重试!", 0).show();
						finish();
					} else {
						recordVideoStepRequest("1");
						String video_ip = serverRoomArray[0];
						int video_port = Integer.valueOf(serverRoomArray[1]);
						roomId = Integer.valueOf(serverRoomArray[2]);
						connectServer(video_ip, video_port);
						witnessingHint.setVisibility(View.VISIBLE);
						witnessingHint.setText("正在进入视频房间，请稍候~.~");
						// Polling stops once a room is assigned, so no further apply requests are
						// sent while connecting.
						timerCancel();
					}
				} else { // 前面有几个人，实际为排名
					// Any other value is shown as the queue rank; for example, 3 gives
					// "您当前处于第3位，请耐心等待".
					String bottomHint = "您当前处于第" + String.valueOf(currentSeatNum) + "位，请耐心等待";
					witnessingHint.setText(bottomHint);
				}
			} else {
				witnessingHint.setVisibility(View.VISIBLE);
				witnessingHint.setText("当前无坐席,您可稍后进行视频见证或继续等待");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 记录视频步骤
	 * @param step_desc
	 */
	public void recordVideoStepRequest(String step_desc) {
		// step_desc carries either a numeric stage code ("1" to "8" above) or a Chinese error
		// text; each call starts its own request task.
		Parameter parameter = new Parameter();
		parameter.addParameter("user_id", mUserId);// 用户id
		parameter.addParameter("branch_id", mOrgId);// 机构号
		parameter.addParameter("biz_type", "1");// 业务类型
		parameter.addParameter("step_desc", step_desc);// 步骤描述
		parameter.addParameter("url", url);	//网关地址
		startTask(new RecordStepRequest(parameter));
	}
}
