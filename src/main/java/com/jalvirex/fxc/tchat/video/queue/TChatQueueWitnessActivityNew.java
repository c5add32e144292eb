/*
 * Runs the video-witness queue screen: the presenter polls for an agent, and each reply reaches
 * refreshQueueView, which updates the waiting text and count. Queue position 0 starts the
 * connection. The code parses a room address, connects to the video server, and from then on
 * presenter callbacks chain the steps: connectSuccess logs in, loginSuccess enters the stored
 * room, and enterRoomSuccess hands off to TChatVideoWitnessActivityNew. Every failure or user exit
 * goes through finishVideo, which logs out of and releases the SDK singleton, cancels the
 * presenter request and returns a JSON result. mPresenter is created in initData, so it must have
 * run before onCreate calls start().
 */
package com.jalvirex.fxc.tchat.video.queue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.thinkive.framework.JalvirexInitializer;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.common.StatisticEvent;
import com.jalvirex.fxc.open.base.common.TKOpenPluginManager;
import com.jalvirex.fxc.open.base.common.TKStatisticEventHelper;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.tools.StatusBarUtil;
import com.jalvirex.fxc.open.base.widget.CommonAlertDialog;
import com.jalvirex.fxc.skin.SkinCompatResources;
import com.jalvirex.fxc.tchat.R;
import com.jalvirex.fxc.tchat.data.UserBean;
import com.jalvirex.fxc.tchat.video.base.VideoConstants;
import com.jalvirex.fxc.tchat.video.witness.TChatVideoWitnessActivityNew;
import com.jalvirex.tchat.TChatSdk;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TChatQueueWitnessActivityNew extends OpenAcBaseActivity
		implements QueueContract.View {

	/**
	 * Created in initData with the SDK, transformer, intent params and parsed headers;
	 * setPresenter can replace it.
	 */
	private QueueContract.Presenter mPresenter;

	/**
	 * Acquired in onStart and released in onStop, so the screen stays bright only while the
	 * activity is visible.
	 */
	private PowerManager.WakeLock wakeLock;

	private View ivBack;

	private View titleBar;

	private TextView queueStateNotice;

	private ImageView loadingSeatsIcon;
	private TextView queueCountNotice;
	private View queueStateView;

	private ImageView videoLoading;
	private TextView tvLoadingCount;
	/**
	 * 是否已匹配到坐席
	 */
	boolean hasMatch;

	private TChatSdk mTChatSdk;

	/**
	 * 请求头及统计事件参数
	 */
	private HashMap<String, String> mRequestHeaders, eventParams;

	/**
	 * Last "staff_exist" string from the queue reply; "false" makes a user exit report the
	 * no-staff error code instead of the user-cancel code.
	 */
	private String staff_exist = "";
	/**
	 * Agent tips taken from the matching reply and forwarded to the witness screen.
	 */
	private String mStaffTips;
	/**
	 * 服务方法提示名称
	 */
	private String serviceTipName = "坐席";

	/**
	 * When true, every reported position replaces mLastQueueLocation. Otherwise only smaller
	 * positions do, so the shown count never rises. For example, 8, 5, 7 shows 8, 5, 5. The first
	 * value is always taken because the start value is Integer.MAX_VALUE.
	 */
	private boolean isShowTruePosition;
	//上次取回真实排队位置
	private int mLastQueueLocation = Integer.MAX_VALUE;

	/**
	 * Smallest tip_type seen so far, with 0 meaning unset, so the next value always replaces it;
	 * for example 3, 2, 3 selects texts for 3, 2, 2.
	 */
	private int recodeType = 0;

	/**
	 * Makes the TKMSG1002 queue log upload only for the first reply that gets past the -1, -999
	 * and bad-room early returns.
	 */
	private boolean isFirstQueue = true;

	/**
	 * 退出排队、切换单向见证按钮
	 */
	private Button holdDown, toSingle;

	/**
	 * Set by the first enterRoomSuccess only; a non-null value blocks a second handoff to the
	 * witness screen.
	 */
	private UserBean customUser;
	/**
	 * Intent parameters; "requestHeaders" and "transfiniteNumber" are removed from this map once
	 * they are read.
	 */
	private HashMap<String, String> queueParams;
	/**
	 * Raw header JSON string, kept for statistics even when parsing it fails.
	 */
	private String requestHeaders;

	/**
	 * Set once connectServer runs; it switches the exit event from the queue hold-down event to
	 * the connect hold-down event.
	 */
	private boolean isStartConnect = false;
	/**
	 * Optional template whose "{queue_location}" placeholder is replaced by the displayed
	 * position.
	 */
	private String queueLocationMsg;

	@SuppressLint("InvalidWakeLockTag")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//实例化电源锁
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

		// Screen-bright lock with ON_AFTER_RELEASE, so the display stays lit briefly after
		// release.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, "SingleWayVideoActivity");
		StatusBarUtil.setStatusBarColor(this, Color.parseColor("#ffffff"));
		// Without a transformer, colors, the start event and queue polling are all skipped.
		if (transformer != null) {
			//初始颜色
			initMainColor();

			//统计事件
			TKStatisticEventHelper.getInstance().onEvent(
					StatisticEvent.VIDEO_WITNESS_QUEUE_START, createEventParams(null, null));

			//P层开始排队
			mPresenter.start();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A repeated launch only logs; it does not restart the queue.
		MyLogger.e("asos", "重复调用视频");
	}

	private void initMainColor() {
		// mainColor must be a string Color.parseColor accepts, such as "#RRGGBB". The views must
		// already be found, because every one of them is tinted here.
		String mainColor = transformer.getMainColor();
		if (!TextUtils.isEmpty(mainColor)) {
			Drawable drawable = SkinCompatResources.getDrawableWithMainColor(TChatQueueWitnessActivityNew.this, R.drawable.fxc_kh_base_video_queue_count_bg, mainColor);
			queueStateView.setBackgroundDrawable(drawable);

			drawable = PictureUtils.setDrawableColor(videoLoading.getDrawable(), mainColor);
			videoLoading.setImageDrawable(drawable);

			drawable = PictureUtils.setDrawableColor(loadingSeatsIcon.getDrawable(), mainColor);
			loadingSeatsIcon.setImageDrawable(drawable);

			tvLoadingCount.setTextColor(Color.parseColor(mainColor));

			drawable = PictureUtils.setDrawableColor(toSingle.getBackground(), mainColor);
			toSingle.setBackgroundDrawable(drawable);

			drawable = PictureUtils.setDrawableColor(holdDown.getBackground(), mainColor);
			holdDown.setBackground(drawable);
			holdDown.setTextColor(Color.parseColor(mainColor));
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.skin_fxc_kh_v4_tchat_activity_apply_video;
	}

	@Override
	protected void findViews() {
		titleBar = findViewById(R.id.title);
		holdDown = (Button) findViewById(R.id.fxc_kh_two_way_hold_down);
		toSingle = (Button) findViewById(R.id.fxc_kh_two_way_to_single);
		ivBack = findViewById(R.id.iv_back);
		queueStateNotice = (TextView) findViewById(R.id.tv_witnessing_hint);
		queueCountNotice = (TextView)findViewById(R.id.tv_queue_count_hint);
		tvLoadingCount = (TextView)findViewById(R.id.tv_video_loading_count);
		loadingSeatsIcon = (ImageView) findViewById(R.id.tv_video_loading_seats);
		videoLoading = (ImageView) findViewById(R.id.iv_video_loading);

		queueStateView = findViewById(R.id.rl_queue_state);
	}

	@Override
	protected void setListeners() {
		// Both the hold-down button and the back icon ask for confirmation; the switch-to-single
		// button finishes at once with error "-11".
		holdDown.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				showCancelDialog();
			}
		});
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				showCancelDialog();
			}
		});
		toSingle.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finishVideo(false, "-11", "排队人数超限客户选择走单向", null);
			}
		});
	}

	private void showCancelDialog() {
		// The listener is registered before showDialog so that it applies to this dialog.
		CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
			@Override
			public boolean onClick(DialogInterface dialog, int which) {
				// Only the "确认退出" button exits; any other button just closes the dialog.
				if (which == CommonAlertDialog.btnCancelId) {
					finishVideo(false, null, "用户主动挂断", "20000");
					//退出排队
					TKStatisticEventHelper.getInstance().onEvent(isStartConnect ? StatisticEvent.VIDEO_WITNESS_CONNECT_HOLD_DOWN : StatisticEvent.VIDEO_WITNESS_QUEUE_HOLD_DOWN,
							createEventParams("false".equals(staff_exist) ?
									VideoConstants.ERROR_CODE_NO_STAFF_ONLINE + "" : VideoConstants.ERROR_CODE_USER_CANCEL + "", "用户主动退出"));
				}
				return true;
			}
		});
		// Stays null when there is no transformer, and the dialog then gets a null main color.
		String mainColor = null;
		if (transformer != null) {
			mainColor = transformer.getMainColor();
		}

		CommonAlertDialog.setMainColor(mainColor);

		CommonAlertDialog.showDialog(this, "确定退出排队吗？", "您正在退出排队，确认要退出排队吗？", "继续等待",
				"确认退出", true);
	}
	@SuppressLint("InvalidWakeLockTag")
	@Override
	protected void initData() {
		super.initData();

		// serviceTipName fills the %s of every formatWithServiceTip text, for example "无%s在线".
		if (transformer.getServiceTipString() != null) {
			serviceTipName = transformer.getServiceTipString();
		}

		hasMatch = false;

		//ini sdk
		initSDK();

		//apply参数配置
		applyVideoConfig();

		//获取透传的参数
		queueParams = (HashMap<String, String>) getIntent().getSerializableExtra("intent_all_params");

		// The headers are removed so they are not forwarded inside queueParams, then copied into a
		// string map. If the JSON does not parse, mRequestHeaders stays null and the presenter
		// receives null.
		if (queueParams != null && queueParams.containsKey("requestHeaders")) {
			requestHeaders = queueParams.remove("requestHeaders");
			if (requestHeaders != null) {
				try {
					JSONObject jsonObject = new JSONObject(requestHeaders);
					Iterator<String> keys = jsonObject.keys();
					mRequestHeaders = new HashMap<String, String>();
					while (keys.hasNext()) {
						String key = keys.next();
						String value = jsonObject.optString(key);
						mRequestHeaders.put(key, value);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Only the exact string "1" enables true-position display.
		isShowTruePosition = queueParams != null && "1".equals(queueParams.get("isShowTruePosition"));

		queueLocationMsg = queueParams != null ? queueParams.get("queueLocationMsg") : null;

		//创建Presenter
		mPresenter = new QueuePresenter(this, transformer, queueParams, mRequestHeaders, mTChatSdk);
	}

	@Override
	protected void initViews() {
		// Initial state: a connecting text, no count, and the seats icon shown.
		queueStateNotice.setText(formatWithServiceTip("正在为您连接%s,请耐心等候..."));
		queueCountNotice.setVisibility(View.GONE);
		tvLoadingCount.setVisibility(View.GONE);
		loadingSeatsIcon.setVisibility(View.VISIBLE);
		// Spinner around its own center, one turn every 2000 ms, repeating forever.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		//匀速旋转
		LinearInterpolator linearInterpolator = new LinearInterpolator();
		rotateAnimation.setInterpolator(linearInterpolator);
		//设置rotateAnimation旋转的时间数
		rotateAnimation.setDuration(2000);
		//设置反复执行动画的次数
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		//设置为true，动画转化结束后被应用
		rotateAnimation.setFillAfter(true);
		//设置此动画（或动画集）将延迟播放的毫秒数
		rotateAnimation.setStartOffset(10);
		videoLoading.setAnimation(rotateAnimation);
	}

	private void initSDK() {
		// Must run before the presenter is built, because mTChatSdk is passed to it.
		mTChatSdk = TChatSdk.getInstance();
		//SDK的基本初始化
		mTChatSdk.InitSDK(this.getApplicationContext(), 0);
		mTChatSdk.ActiveCallLog(true);

		//设置服务器的验证口令
		mTChatSdk.SetServerAuthPass("123456");
		MyLogger.e("sdkVersion == " + mTChatSdk.GetSDKOptionInt(2));
	}

	private void applyVideoConfig() {
	}

	private String formatWithServiceTip(String content) {
		// With the default name, "无%s在线" becomes "无坐席在线".
		return String.format(content, serviceTipName);
	}

	@Override
	protected void onStart() {
		super.onStart();
		//支持keepScreenOn
		wakeLock.acquire();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (wakeLock != null) {
			wakeLock.release();
		}
	}

	@Override
	protected void onPause() {
		MyLogger.e("camera activity onPause");
		// Closes any open dialog so it does not outlive the paused screen.
		CommonAlertDialog.dismissDialog();
		super.onPause();
	}

	@Override
	protected void onResume() {
		MyLogger.e("camera activity onResume");
		super.onResume();
		StatusBarUtil.setStatusBarDarkTheme(this, true);
	}


	/**
	 * The result arrives through connectSuccess or the presenter's failure callbacks.
	 */
	private void connectServer(String ip, int port) {
		MyLogger.e("连接视频服务器 ip = " + ip+" port = "+port);
		mPresenter.connect(ip, port);
		//连接视频服务器
		TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_QUEUE_SUCCEED, createEventParams(null, null));

		// Set after connect, so any later user exit is reported as a connect-stage hold-down.
		isStartConnect = true;
	}


	/**
	 * 去见证
	 */
	private void gotoWitness() {
		// The launch is posted with a 333 ms delay on the shared handler, while the success event
		// below is sent at once. The new intent copies all of this intent's extras and adds the
		// transformer, user, tips, params and parsed headers, then this screen finishes.
		JalvirexInitializer.getInstance().getHandler().postDelayed(
				new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(TChatQueueWitnessActivityNew.this, TChatVideoWitnessActivityNew.class);
						intent.putExtras(TChatQueueWitnessActivityNew.this.getIntent());
						intent.putExtra(BaseConstant.INTENT_TRANS_PARAMS, transformer);
						// customUser is set by enterRoomSuccess before gotoWitness is called, so
						// it is non-null here.
						MyLogger.d(customUser.getUserId() + "sdsd");
						intent.putExtra("customUser", customUser);
						intent.putExtra("staffTips", mStaffTips);
						intent.putExtra("intent_all_params", queueParams);
						intent.putExtra("requestHeaders", mRequestHeaders);
						TChatQueueWitnessActivityNew.this.startActivity(intent);
						finish();
					}
				}, 333);

		TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_CONNECT_SUCCESS, createEventParams(null, null));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键弹出退出确认
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showCancelDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	//结束视频，回调结果
	private void finishVideo(boolean needLogin, String error_no, String error_info, String message) {
		// The SDK singleton is shut down before the result is built, so later SDK calls need fresh
		// initialization.
		TChatSdk.getInstance().Logout();
		TChatSdk.getInstance().Release();

		mPresenter.cancelRequest();

		// Only non-empty fields are added; a user hang-up yields
		// {"error_info":"用户主动挂断","message":"20000"}.
		JSONObject result = new JSONObject();
		try {
			if (!TextUtils.isEmpty(error_no)) {
				result.put("error_no", error_no);
			}
			if (!TextUtils.isEmpty(error_info)) {
				result.put("error_info", error_info);
			}
			if (!TextUtils.isEmpty(message)) {
				result.put("message", message);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		finishWithCallback(result);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// mPresenter can be null if the activity is destroyed before initData runs.
		if (mPresenter != null) {
			mPresenter.stop();
		}

		customUser = null;
		hasMatch = false;

	}

	@NonNull private Map<String, String> createEventParams(String error_no, String error_info) {
		// One map is built lazily from the transformer's extra params and reused. Each call
		// overwrites errorNo and event_err, and null arguments store null values, so every caller
		// receives the same instance. requestHeaders is added only once.
		if (eventParams == null) {
			if (transformer.getExtParams() != null) {
				eventParams = new HashMap<>(transformer.getExtParams());
			} else {
				eventParams = new HashMap<>();
			}
		}
		if (eventParams != null) {
			eventParams.put("errorNo", error_no);
			eventParams.put("event_err", error_info);

			if (!eventParams.containsKey("requestHeaders")) {
				eventParams.put("requestHeaders", requestHeaders);
			}
		}
		return eventParams;
	}

	/**
	 * 刷新排队视图
	 * @param json
	 */
	@Override
	public synchronized void refreshQueueView(JSONObject json) {
		// Synchronized so that overlapping replies update the views one at a time; once hasMatch
		// is set, replies are ignored.
		MyLogger.e(json.toString());

		if (!hasMatch) {
			try {
				// A missing "results" array throws JSONException, which is caught, so the reply
				// changes nothing.
				JSONObject match_result_json = json.getJSONArray("results").getJSONObject(0);
				staff_exist = match_result_json.optString("staff_exist", "false");

				if (staff_exist.equals("true")) {
					String queueLocation = match_result_json.optString("queue_location");
					String message = match_result_json.optString("message");

					MyLogger.e("asos", queueLocation);

					int qLocation = -999;

					// An empty queue_location keeps -999, which shows the busy text like a parsed
					// -999. A non-numeric value throws NumberFormatException, which the
					// JSONException handler does not catch.
					if (!TextUtils.isEmpty(queueLocation)) {
						qLocation = Integer.parseInt(queueLocation);
					}

					// -1 shows the waiting-for-confirmation text and keeps polling.
					if (qLocation == -1) {
						queueStateNotice.setText(formatWithServiceTip("正在等待%s确认,请稍候..."));
						queueCountNotice.setVisibility(View.GONE);
						tvLoadingCount.setVisibility(View.GONE);
						loadingSeatsIcon.setVisibility(View.VISIBLE);
						return;
					}

					if (qLocation == -999) {
						queueStateNotice.setText(formatWithServiceTip("%s忙碌中，请稍候..."));
						queueCountNotice.setVisibility(View.GONE);
						tvLoadingCount.setVisibility(View.GONE);
						loadingSeatsIcon.setVisibility(View.VISIBLE);
						return;
					}

					// Position 0 means matched. server_roomNo "host:port:room" splits into three
					// parts. In the bracketed form "[addr]:port:room", the text after "]" splits
					// to ["", port, room] and slot 0 becomes "[addr]". The default "0" gives one
					// part, which fails the length check.
					if (qLocation == 0) {
						String server_roomNo = match_result_json.optString("server_roomNo", "0");
						String staffTips = match_result_json.optString("staff_tips");
						JSONObject agreeParam = match_result_json.optJSONObject("agree_param");
						// staffTips inside agree_param takes precedence over staff_tips.
						if (agreeParam != null) {
							staffTips = agreeParam.optString("staffTips");
						}
						String[] roomNo;
						if (server_roomNo.contains("[") && server_roomNo.contains("]")) {
							String domain = server_roomNo.substring(server_roomNo.indexOf("["),
									server_roomNo.indexOf("]") + 1);
							roomNo = server_roomNo.substring(server_roomNo.indexOf("]") + 1).split(":");
							roomNo[0] = domain;
						} else {
							roomNo = server_roomNo.split(":");
						}

						if (roomNo.length < 3) {
							//服务器返回的房间号异常
							toastErrorMsg(VideoConstants.ERROR_CODE_QUEUE_ERROR, "获取房间号异常，请重试!", true);
							return;
						}
						// hasMatch is set only after the room string passes validation, so a bad
						// room string leaves later replies to be handled.
						hasMatch = true;

						queueStateNotice.setText("正在进入视频房间，请稍候...");
						queueCountNotice.setVisibility(View.GONE);
						tvLoadingCount.setVisibility(View.GONE);
						loadingSeatsIcon.setVisibility(View.VISIBLE);

						//日志
						mPresenter.uploadLogRequest("TKMSG1003:" + roomNo[2] + "|" + roomNo[0] + ":" + roomNo[1]);

						//直连模式-连接视频
						String ip = transformer.getVideoServerIP() != null ? transformer.getVideoServerIP() : roomNo[0];
						// Configured IP and port override the room values. A non-numeric port or
						// room throws NumberFormatException, which the JSONException handler does
						// not catch.
						String port = transformer.getVideoServerPort() != null ? transformer.getVideoServerPort() : roomNo[1];
						int videoServerPort = Integer.valueOf(port);
						int mRoomId = Integer.valueOf(roomNo[2]);

						mStaffTips = staffTips;

						// Polling stops before connecting so that no further queue replies arrive.
						mPresenter.stopQueue();

						// Stored on the transformer; loginSuccess reads it back to enter the room.
						transformer.setmRoomId(mRoomId);

						connectServer(ip, videoServerPort);

						MyLogger.e("ip : " + ip + "port : " + videoServerPort + "roomName : " + mRoomId);
					} else {

						// Covers every other value, including negatives other than -1 and -999.
						if (isShowTruePosition || mLastQueueLocation > qLocation) {
							mLastQueueLocation = qLocation;
						}

						// The threshold is removed on its first check, so the over-limit dialog is
						// considered at most once. With "10", a first position of 12 shows it; a
						// first position of 5 disables it for good.
						if (queueParams != null && queueParams.containsKey("transfiniteNumber")) {
							String transfiniteNumber = queueParams.remove("transfiniteNumber");
							try {
								if (mLastQueueLocation >= Integer.parseInt(transfiniteNumber)) {
									CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
										@Override
										public boolean onClick(DialogInterface dialog, int which) {
											// The confirm button is the one labelled "切换为自助见证";
											// "继续等待" only closes the dialog.
											if (which == CommonAlertDialog.btnConfirmId) {
												finishVideo(false, "-11", "排队人数超限客户选择走单向", null);
												TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_QUEUE_ERROR,
														createEventParams(VideoConstants.ERROR_CODE_QUEUE_LIMIT+"", "排队人数超限客户选择走单向"));//退出排队

											}
											return true;
										}
									});
									String mainColor = null;
									if (transformer != null) {
										mainColor = transformer.getMainColor();
									}

									CommonAlertDialog.setMainColor(mainColor);

									CommonAlertDialog.showDialog(this, "排队人数过多！", "排队人数多，等待时间过长，建议您切换为自助见证，无需排队", "切换为自助见证", "继续等待", true);

									holdDown.setVisibility(View.VISIBLE);
									toSingle.setVisibility(View.VISIBLE);

								}
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}

						}
						// Shows the remembered position, not necessarily the one just received.
						queueStateNotice.setText("正在排队中...");
						queueCountNotice.setVisibility(View.VISIBLE);
						tvLoadingCount.setVisibility(View.VISIBLE);
						loadingSeatsIcon.setVisibility(View.GONE);
						tvLoadingCount.setText(mLastQueueLocation + "");
						// With tip_type, the text comes from getTipText. Without it, the order is
						// the intent template, then the server message, then
						// NOTICE_APPLY_POSITION.
						if (match_result_json.has("tip_type")) {
							int tipType = match_result_json.optInt("tip_type");

							if (recodeType == 0 || recodeType >= tipType) {
								recodeType = tipType;
							}

							queueCountNotice.setText(String.format(getTipText(recodeType), String.valueOf(mLastQueueLocation)));
						} else {
							if (!TextUtils.isEmpty(queueLocationMsg)) {
								queueCountNotice.setText(queueLocationMsg.replace("{queue_location}", String.valueOf(mLastQueueLocation)));
							} else if (!TextUtils.isEmpty(message)) {
								queueCountNotice.setText(message);
							} else {
								queueCountNotice.setText(String.format(NOTICE_APPLY_POSITION, String.valueOf(mLastQueueLocation)));
							}
						}
					}

					if (isFirstQueue) {
						mPresenter.uploadLogRequest("TKMSG1002:" + qLocation);
						isFirstQueue = false;
					}
				} else {
					// With no agent online, the exit button is shown; the self-help button is
					// shown only when the transformer flag is "1".
					queueStateNotice.setText(formatWithServiceTip("无%s在线"));
					queueCountNotice.setVisibility(View.GONE);
					tvLoadingCount.setVisibility(View.GONE);
					loadingSeatsIcon.setVisibility(View.VISIBLE);

					holdDown.setVisibility(View.VISIBLE);
					if ("1".equals(transformer.getIsShowSelfHelpWitness())) {
						toSingle.setVisibility(View.VISIBLE);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private static String NOTICE_APPLY_POSITION = "您当前排在第%s位，请耐心等待";

	/**
	 * Types 3 and 2 share a text; any other type, including 0 and 1, adds that an agent is
	 * connecting.
	 */
	private String getTipText(int type) {
		if (type == 3) {
			return "您目前排在第%s位，请耐心等待";
		}
		else if (type == 2) {
			return "您目前排在第%s位，请耐心等待";
		}

		return "您目前排在第%s位，坐席正在接入，请稍等";
	}

	@Override
	public void showLogoutDialog() {
		// If the plugin manager does not handle the timeout, a notice dialog asks the user;
		// otherwise the screen finishes at once with -999.
		if (!TKOpenPluginManager._notifyLoginTimeout(TChatQueueWitnessActivityNew.this, transformer.getUrl())) {
			showLogoutNoticeDialog(VideoConstants.ERROR_CODE_NOT_LOGIN, "你还未登录！");
		}
		else {
			finishVideo(true, "-999", "因为客户端长时间没有操作，您需要重新登陆!", null);
			TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_QUEUE_ERROR,
					createEventParams(VideoConstants.ERROR_CODE_NOT_LOGIN+"", "因为客户端长时间没有操作，您需要重新登陆"));
		}
	}

	@Override
	public void showLogoutNoticeDialog(final int code, String msg) {
		CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
			@Override
			public boolean onClick(DialogInterface dialog, int which) {
				// Only the confirm button finishes with -999; other buttons just close the dialog.
				if (which == CommonAlertDialog.btnConfirmId) {
					finishVideo(true, "-999", "因为客户端长时间没有操作，您需要重新登陆!", null);
					TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_QUEUE_ERROR,
							createEventParams(VideoConstants.ERROR_CODE_NOT_LOGIN+"", "因为客户端长时间没有操作，您需要重新登陆"));
				}
				return true;
			}
		});
		String mainColor = null;
		if (transformer != null) {
			mainColor = transformer.getMainColor();
		}

		CommonAlertDialog.setMainColor(mainColor);
		CommonAlertDialog.showDialog(
				this,
				"因为客户端长时间没有操作，您需要重新登陆!",
				"确定",
				null);
	}

	@Override
	public void toastErrorMsg(int code, String msg, boolean needFinish) {
		// The message is always shown; the screen is finished and the error logged only when
		// needFinish is true.
		Common.tips(this, msg);
		if (needFinish) {
			finishVideo(true, null, msg, null);
			TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_QUEUE_ERROR,
					createEventParams(code + "", msg));
		}
	}

	@Override
	public void loginSuccess() {
		MyLogger.e("asos", "登录成功,准备进入房间");
		//登录成功
		mPresenter.enterRoom(transformer.getmRoomId(), "");
	}

	@Override
	public void loginFailure() {
		MyLogger.e("asos", "登录失败");
		Common.tips(TChatQueueWitnessActivityNew.this, "登录视频服务器失败,请重新发起视频见证");
		//视频断开
		finishVideo(true, null, "登录视频服务器失败", null);
		TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_CONNECT_ERROR,
				createEventParams(VideoConstants.ERROR_CODE_CONNECT_SERVER_ERROR + "", "登录视频服务器失败"));
	}

	@Override
	public void connectSuccess() {
		MyLogger.e("asos", "连接视频服务成功,去登录 userId = "+transformer.getUserId());
		// Second step of the chain; loginSuccess or loginFailure follows.
		mPresenter.login(transformer.getUserId(), "123456");
	}

	@Override
	public void enterRoomSuccess(UserBean userBean) {
		// Later room-entry successes are ignored, so the witness screen starts only once.
		if (this.customUser == null) {
			this.customUser = userBean;
			gotoWitness();
		}
	}

	/**
	 * 等待进入房间
	 */
	@Override
	public void onWaitingSeat() {
		queueStateNotice.setText(formatWithServiceTip("等待%s进入视频,请稍后..."));
	}

	/**
	 * 等待进入房间超时
	 */
	@Override
	public void onWaitingTimeout() {
		// The same formatted text is used for both the toast and the result's error_info.
		Common.tips(TChatQueueWitnessActivityNew.this, formatWithServiceTip("%s忙碌中,请稍后再试"));
		finishVideo(true, null, formatWithServiceTip("%s忙碌中,请稍后再试"), null);
		TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_CONNECT_ERROR,
				createEventParams(VideoConstants.ERROR_CODE_SERVICE_ENTERROOM_TIMEOUT + "", "等待坐席进入房间超时"));
	}

	/**
	 * 进入房间失败
	 */
	@Override
	public void enterRoomFailure() {
		Common.tips(TChatQueueWitnessActivityNew.this, "进入房间失败,请重新发起视频见证");
		finishVideo(true, null, formatWithServiceTip("进入房间失败"), null);

		TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_CONNECT_ERROR,
				createEventParams(VideoConstants.ERROR_CODE_ENTERROOM_ERROR + "", "进入房间失败"));
	}

	@Override
	public void setPresenter(QueueContract.Presenter presenter) {
		// Replaces the presenter that initData created.
		this.mPresenter = presenter;
	}
}
