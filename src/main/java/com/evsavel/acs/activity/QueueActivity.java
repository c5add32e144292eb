/*
 * Reads business, client, media and connection details from the launching intent, logs in to the
 * server named in content_json, and on the apply button enters a video queue whose position and
 * wait time it shows. A one-second Timer posts to refreshHandler for the wait time, while
 * onQueueUpdate fills in position and total. When onAgentServiceStart fires, the collected info
 * goes to the agent as a URL-encoded CMD_BUSINESS_DATA buffer and OpenVideoActivity is opened for
 * a result. That result is forwarded to this activity's caller, and a business result is also
 * passed on through CommonUtils.sendMessage before the screen finishes.
 */
package com.evsavel.acs.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evsavel.sdk.core.SessionManager;
import com.evsavel.sdk.core.LoginCallback;
import com.evsavel.sdk.core.QueueListener;
import com.evsavel.acs.config.ConnectionState;
import com.soltetra.evsavel.EvsaVelCoreSDK;
import com.soltetra.evsavel.main.EvsaVelResult;
import com.soltetra.evsavel.util.json.JSONObject;
import com.jalvirex.adf.tools.CommonUtils;
import com.jalvirex.mobile.account_cjcl.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class QueueActivity extends BaseActivity implements QueueListener{
	private TextView businessNameText;
	private TextView waitText;
	private View numberLayout;
	private TextView positionText;
	private TextView totalNumText;
	private TextView timesText;
	private View contentLayout;
	private Button applyButton;

	private Dialog loadingDialog;
	/**
	 * Ticks every second while queued; it is cancelled on agent start, on queue error and in
	 * onDestroy, so it may already be null.
	 */
	private Timer queueTimer;

	/**
	 * Intent extra names the caller fills; every one except MEDIA_INFO_KEY is checked for
	 * emptiness, and CONTENT_JSON_KEY holds the server and queue settings.
	 */
	public static String BUSINESS_INFO_KEY  = "businessInfo";
	public static String CLIENT_INFO_KEY = "clientInfo";
	public static String MEDIA_INFO_KEY = "mediaInfo";
	public static String PHONE_NUM_KEY = "phoneNum";
	public static String CAPITAL_ACCOUNT_KEY = "CapitalAccount";
	public static String CONTENT_JSON_KEY = "content_json";

	/**
	 * Filled from the content_json extra in onCreate; hallId is later passed as the business type
	 * when entering the queue.
	 */
	String hallId = "";
	String queueId = "";
	private String serverIp;
	private int serverPort;
	String acInternetIp = "";
	String appId = "";
	String acInternetPort = "";
	private String appIdValue;
	private String businessInfoStr = "";
	private String clientInfoStr = "";
	private String mediaInfoStr = "";
	private String phoneNumStr = "";
	private String contentJsonStr = "";
	/**
	 * True while a queue request is active; the apply button either enters the queue or opens the
	 * exit dialog depending on it.
	 */
	private boolean applying = false;
	private String capitalAccount = "";
	private JSONObject businessInfoJson;
	private JSONObject mediaInfoJson;
	private JSONObject clientInfoJson;
	/**
	 * Taken from clientInfo and appended to capitalAccount to build the login identity.
	 */
	private String timeStamp = "";
	//flag whether send response to original app
    private boolean resultReceived = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_queue_video);

		if (getIntent() != null) {
			// getStringExtra gives null for a missing key, and TextUtils.isEmpty treats null as
			// empty, so missing and empty extras are handled alike.
			businessInfoStr = getIntent().getStringExtra(BUSINESS_INFO_KEY);
			clientInfoStr = getIntent().getStringExtra(CLIENT_INFO_KEY);
			mediaInfoStr = getIntent().getStringExtra(MEDIA_INFO_KEY);
			phoneNumStr = getIntent().getStringExtra(PHONE_NUM_KEY);
			capitalAccount = getIntent().getStringExtra(CAPITAL_ACCOUNT_KEY);
			contentJsonStr = getIntent().getStringExtra(CONTENT_JSON_KEY);
		}

		if(TextUtils.isEmpty(phoneNumStr)){
			Toast.makeText(QueueActivity.this, "获取信息为空，重新登录", Toast.LENGTH_SHORT).show();
			finish();
		}

		if(TextUtils.isEmpty(clientInfoStr)){
			Toast.makeText(QueueActivity.this, "获取信息为空，重新登录", Toast.LENGTH_SHORT).show();
			finish();
		}

		if(TextUtils.isEmpty(businessInfoStr)){
			Toast.makeText(QueueActivity.this, "获取信息为空，重新登录", Toast.LENGTH_SHORT).show();
			finish();
		}

		if(TextUtils.isEmpty(capitalAccount)){
			Toast.makeText(QueueActivity.this, "获取信息为空，重新登录", Toast.LENGTH_SHORT).show();
			finish();
		}

		if(TextUtils.isEmpty(contentJsonStr)){
			Toast.makeText(QueueActivity.this, "获取信息为空，重新登录", Toast.LENGTH_SHORT).show();
			finish();
		}

		try {
			// Each guard leaves its JSON field null when the string is empty; onAgentServiceStart
			// later puts empty objects in place of any that stay null.
			if (!TextUtils.isEmpty(businessInfoStr)) {
				businessInfoJson = new JSONObject(businessInfoStr.toString());
			}

			if (!TextUtils.isEmpty(mediaInfoStr)) {
				mediaInfoJson = new JSONObject(mediaInfoStr.toString());
			}

			if (!TextUtils.isEmpty(clientInfoStr)) {
				clientInfoJson = new JSONObject(clientInfoStr.toString());
				timeStamp = clientInfoJson.optString("timeStamp");
			}

			if(!TextUtils.isEmpty(contentJsonStr)){
				JSONObject jsonObject = new JSONObject(contentJsonStr.toString());
				hallId = jsonObject.optString("hallId");
				queueId = jsonObject.optString("queueId");
				acInternetIp = jsonObject.optString("acInternetIp");
				appId = jsonObject.optString("appId");
				acInternetPort = jsonObject.optString("acInternetPort");
				// An empty or non-numeric acInternetPort makes parseInt throw
				// NumberFormatException, which the catch turns into the same toast and finish.
				serverPort = Integer.parseInt(acInternetPort);
				if(TextUtils.isEmpty(hallId) || TextUtils.isEmpty(queueId) || TextUtils.isEmpty(acInternetIp) || TextUtils.isEmpty(appId) || TextUtils.isEmpty(acInternetPort)){
					Toast.makeText(QueueActivity.this, "获取信息为空，重新登录", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		} catch (Exception e) {
			Toast.makeText(QueueActivity.this, "获取信息为空，重新登录", Toast.LENGTH_SHORT).show();
			finish();
		}

		serverIp = acInternetIp;
		appIdValue = appId;

		connectServer();
		initViews();
	}

	private void registerListener(){
		// enterQueue gets a fixed userId of 10 and hallId in the business-type slot.
		int userId = 10;
		String businessTypeId = hallId;
		String queueId = this.queueId;
		SessionManager.getInstance().enterQueue(userId, businessTypeId, queueId, false);

		SessionManager.getInstance().addQueueListener((QueueListener)this);

		queueTimer = new Timer();
		// The Timer runs on its own thread, so each tick only posts message 1 to refreshHandler,
		// which sets the wait-time text on the main thread; delay 0 and period 1000 ms give an
		// immediate first update and then one per second.
		queueTimer.schedule(new TimerTask() {
			public void run() {
				refreshHandler.sendEmptyMessage(1);
			}
		}, 0, 1000);

		businessNameText.setText("您的业务正在受理中");
	}

	private void initViews() {
		businessNameText = (TextView) findViewById(R.id.tv_busName);

		numberLayout = findViewById(R.id.ll_num);
		waitText = (TextView) findViewById(R.id.tv_wait);
		totalNumText = (TextView) findViewById(R.id.tv_allNum);
		positionText = (TextView) findViewById(R.id.tv_Num);

		timesText = (TextView) findViewById(R.id.tv_times);
		contentLayout = findViewById(R.id.rl_content);
		contentLayout.setVisibility(View.GONE);

		applyButton = (Button) findViewById(R.id.btn_apply_video);
		applyButton.setText("申请视频见证");
		applyButton.setClickable(true);
		applyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Until onLoginSuccess sets the shared flag, a tap only shows the
				// connection-failure toast.
				if(ConnectionState.isLoggedIn){
					if (!applying) {
						applying = true;
						contentLayout.setVisibility(View.VISIBLE);
						registerListener();

						applyButton.setText("结束排队");
					} else {
						// Cleared before the dialog opens; the cancel button or dismissing the
						// dialog sets it back to true, so staying keeps the queue active.
						applying = false;
						showExitDialog();
					}
				}else{
					Toast.makeText(QueueActivity.this , "连接服务器失败", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void connectServer() {
		loadingDialog = com.evsavel.sdk.util.DialogUtil.createLoadingDialog(QueueActivity.this, "正在...登录");

		// The same capitalAccount-timeStamp string, e.g. "A-T" for account A and stamp T, fills
		// two consecutive argument slots, followed by the appId from content_json and an empty
		// string.
		SessionManager.getInstance().login(serverIp, serverPort, capitalAccount+"-"+timeStamp, capitalAccount+"-"+timeStamp, appIdValue, "", new LoginCallback() {

			@Override
			public void onLoginSuccess(String userId) {
				// Sets the shared flag checked by the apply button, BaseActivity's error handler
				// and both screens' onDestroy.
				ConnectionState.isLoggedIn = true;
				com.evsavel.sdk.util.DialogUtil.dismissDialog(loadingDialog);
			}

			@Override
			public void onLoginFailed(EvsaVelResult result) {
				com.evsavel.sdk.util.DialogUtil.dismissDialog(loadingDialog);
				// Error 201 gets its own toast; any other failure shows the connection-failure
				// toast and leaves the flag false.
				if(result.errCode == 201){
					Toast.makeText(QueueActivity.this , "该用户已经登录", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(QueueActivity.this , "连接服务器失败", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 0 is the only one started here. OK results are forwarded unchanged to this
		// activity's caller, and the finish at the end runs for every result, so returning from
		// the video screen always closes the queue screen.
		if(resultCode == Activity.RESULT_OK ){
			if(data != null){
				Log.i("ddddd", "QueueActivity  onActivityResult:  requestCode: "+requestCode + " resultCode: "+resultCode+" data: "+data.getStringExtra("error_no")+"  "+data.getStringExtra("error_msg"));
				setResult(Activity.RESULT_OK, data);
                String errorNo = data.getStringExtra("error_no");
                String errorMsg = data.getStringExtra("error_msg");
                String responseData = data.getStringExtra("response_data");
                // Only a business result from OpenVideoActivity carries response_data; hang-up and
                // call-end results have none.
                if (responseData != null && !responseData.isEmpty()) {
                    // response_data is parsed with the SDK's JSONObject, and ten fields are copied
                    // by name into an org.json object, the type passed to CommonUtils.sendMessage.
                    JSONObject responseJson = new JSONObject(responseData);
                    org.json.JSONObject json = new org.json.JSONObject();
                    try {
                        json.put("errorCode", responseJson.optString("errorCode"));
                        json.put("errorMsg", responseJson.optString("errorMsg"));
                        json.put("custId", responseJson.optString("custId"));
                        json.put("businessType", responseJson.optString("businessType"));
                        json.put("witnessAgentId", responseJson.optString("witnessAgentId"));
                        json.put("fileNum", responseJson.optString("fileNum"));
                        json.put("reviewAgentId", responseJson.optString("reviewAgentId"));
                        json.put("sourceNos", responseJson.optString("sourceNos"));
                        json.put("result", responseJson.optString("result"));
                        json.put("uploadId", responseJson.optString("uploadId"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
					Log.v("JsParserOriginal", "resoponse:" + json.toString());
                    CommonUtils.sendMessage(this, "open", 60051,json);
                    resultReceived = true;
                }

			}

		}

		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Logs out only if the shared flag is still set; OpenVideoActivity clears it when it logs
		// out first.
		if(ConnectionState.isLoggedIn){
			SessionManager.getInstance().logout();
			ConnectionState.isLoggedIn = false;
		}

		SessionManager.getInstance().removeQueueListener((QueueListener)this);
		SessionManager.getInstance().leaveQueue();

		// The timer may already be null after onAgentServiceStart or onQueueError.
		if (queueTimer != null) {
			queueTimer.cancel();
			queueTimer = null;
		}

        //report a cancel when no result was received
        if (!resultReceived) {
            setResult(Activity.RESULT_CANCELED);
        }
	}

	@Override
	public void onEnterQueue(JSONObject jsonObject) {
		// nothing to do here
	}

	@Override
	public void onQueueUpdate(JSONObject jsonObject) {

		totalNumText.setText(jsonObject.optInt("userNumInQueue") + "");
		// currentPos is shown plus one, so 0 displays as 1; the first update swaps the waiting
		// text for the position and total layout.
		positionText.setText((jsonObject.optInt("currentPos")+1) + "");
		waitText.setVisibility(View.GONE);
		numberLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onQueueError(EvsaVelResult result) {

		// Stopping the timer freezes the wait-time text; only errCode 100 gets a toast, and the
		// screen stays open.
		if(queueTimer != null) {
			queueTimer.cancel();
			queueTimer = null;
		}

		if(result.errCode == 100){
			Toast.makeText(QueueActivity.this, "网络访问超时,请检查网络并重新登录", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	//send business data to the agent and open the video screen
	public void onAgentServiceStart(JSONObject jsonObject) {

		JSONObject jso = new JSONObject();
		jso.put("cmd", "CMD_BUSINESS_DATA");
		JSONObject data = new JSONObject();
		JSONObject interfaceData = new JSONObject();
		// Missing info objects become empty ones, so data always carries all four keys, with
		// interfaceInfo always empty.
		if (businessInfoJson == null)
			businessInfoJson = new JSONObject();
		if (clientInfoJson == null)
			clientInfoJson = new JSONObject();
		if (mediaInfoJson == null)
			mediaInfoJson = new JSONObject();
		data.put("businessInfo", businessInfoJson);
		data.put("clientInfo", clientInfoJson);
		data.put("mediaInfo", mediaInfoJson);
		data.put("interfaceInfo", interfaceData);
		jso.put("data", data);

		String userInfo = null;
		try {
			// The buffer is {"cmd":"CMD_BUSINESS_DATA","data":{...}} URL-encoded as UTF-8, the
			// same encoding OpenVideoActivity decodes from incoming msg fields.
			userInfo = URLEncoder.encode(jso.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		//send transbuffer to agent
		try {
			sendTransBuffer(jsonObject.optInt("agentId"), userInfo);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The wait timer is stopped only after the video screen has been launched.
		Intent intent = new Intent(QueueActivity.this, OpenVideoActivity.class);
		startActivityForResult(intent, 0);

		if (queueTimer != null) {
			queueTimer.cancel();
			queueTimer = null;
		}
	}

	private void sendTransBuffer(int userId, String userInfo) throws UnsupportedEncodingException {
		byte[] bUserInfo = null;
		try {
			// URL-encoded text is ASCII, so its UTF-8 byte count equals its length, and that count
			// is what TransBuffer receives.
			bUserInfo = userInfo.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		new String(bUserInfo, "UTF-8");
		EvsaVelCoreSDK.getInstance(this).TransBuffer(userId, bUserInfo, bUserInfo.length);
	}

	/**
	 * Created as a field on the main thread, so timer ticks update timesText there; what=1 fetches
	 * the wait time for queueId.
	 */
	final Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					String tiemString = SessionManager.getInstance().getQueueWaitTime(queueId);
					timesText.setText(tiemString);
					break;

				default:
					break;
			}
		}
	};

	private void showExitDialog() {
		new AlertDialog.Builder(QueueActivity.this)
				.setMessage("您确定要退出当前排队吗?")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Finishing runs onDestroy, which logs out, leaves the queue and
								// stops the timer.
								finish();
							}
						}
				)
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								applying = true;
							}
						}
				)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						applying = true;
					}
				})
				.create().show();

	}
}
