/*
 * Runs the video-witness call screen that QueueActivity opens for a result: it binds local and
 * remote video layouts to the SessionManager singleton, waits for the call and reacts to JSON text
 * buffers. CMD_Question_Content appends to a chat list and shows the latest line for 10 seconds
 * through hideHandler. CMD_BUSINESS_RESULT returns error and response data to the caller and
 * finishes. Call-end, call-error and hang-up paths also finish with RESULT_OK, and onDestroy
 * unregisters listeners, leaves the call and logs out through the shared ConnectionState flag.
 */
package com.evsavel.acs.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evsavel.sdk.core.VideoCallListener;
import com.evsavel.sdk.core.SessionManager;
import com.evsavel.acs.chat.ChatMessageAdapter;
import com.evsavel.acs.config.ConnectionState;
import com.soltetra.evsavel.main.EvsaVelSDK;
import com.soltetra.evsavel.transfer.EvsaVelReceiveBufferEvent;
import com.soltetra.evsavel.util.json.JSONObject;
import com.jalvirex.mobile.account_cjcl.R;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OpenVideoActivity extends BaseActivity implements VideoCallListener{

	private LinearLayout localVideoLayout;
	private LinearLayout otherVideoLayout;

	private Button nextButton;
	private TextView msgText;

	private List<Object> messageList = new ArrayList<Object>();
	private ListView chatListView;
	private ChatMessageAdapter chatAdapter;

	/**
	 * Kept in a field so onDestroy can remove the same instance it registered.
	 */
	private EvsaVelReceiveBufferEvent bufferListener;
    //flag whether send response to original app
    private boolean resultSent = false;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_surface_view);

		// Resolves to this class's registerListener, which only shows the waiting dialog;
		// BaseActivity's private method of the same name already ran inside super.onCreate.
		registerListener();
		initViews();
		registerListeners();
	}

	private void registerListeners() {
		SessionManager.getInstance().addVideoCallListener((VideoCallListener)this);

		bufferListener = new EvsaVelReceiveBufferEvent() {
			@Override
			public void onReceiveBuffer(JSONObject jsResultBuffer) {
				try {
                    android.util.Log.v("OpenVideoActivity", jsResultBuffer.toString());
                    int userId = jsResultBuffer.optInt("userId");
					// The msg field is URL-encoded JSON text carrying a cmd key; any parse
					// failure, missing field or other exception lands in the catch and closes the
					// screen.
					String strBuffer = URLDecoder.decode(jsResultBuffer.getString("msg"));
					JSONObject jso = new JSONObject(strBuffer);
					String cmd = jso.optString("cmd");
					if (cmd.equals("CMD_Question_Content")) {
						JSONObject dataObject = jso.optJSONObject("data");
						String content = dataObject.optString("content");

                        String userName = EvsaVelSDK.getInstance().getUserInfo(userId).getString("userName");
						msgText.setText(userName + ":" + currentTimeString() + "\n  " + content);
						Message msg = hideHandler.obtainMessage();
						msg.what = 1;
						// Clearing pending messages first restarts the 10-second countdown with
						// each new question, so the text and chat list hide 10 s after the latest
						// one.
						hideHandler.removeCallbacksAndMessages(null);
						hideHandler.sendMessageDelayed(msg, 10 * 1000);

						com.evsavel.acs.chat.ChatMessage entity = new com.evsavel.acs.chat.ChatMessage();
						entity.setTitle(userName + ":" + currentTimeString());
						entity.setContent(content);
                        messageList.add(entity);

                        chatListView.setVisibility(View.VISIBLE);
						chatAdapter.notifyDataSetChanged();
						chatListView.setSelection(chatAdapter.getCount() - 1);
					} else if (cmd.equals("CMD_Video_Result")) {
						// nothing to do here
					} else if (cmd.equals("CMD_BUSINESS_RESULT")) {
						JSONObject dataObject = jso.optJSONObject("data");
						String businessType = dataObject.optString("businessType");
						String custId = dataObject.optString("custId");
						String witnessAgentId = dataObject.optString("witnessAgentId");
						String reviewAgentId = dataObject.optString("reviewAgentId");
						String result = dataObject.optString("result");
						String errorCode = dataObject.optString("errorCode");
						String errorMsg = dataObject.optString("errorMsg");
						String uploadId = dataObject.optString("uploadId");
						String fileNum = dataObject.optString("fileNum");
						String sourceNos = dataObject.optString("sourceNos");

						// Only an errorCode of exactly "0" counts as success; an empty or any
						// other code shows errorMsg instead.
						if (TextUtils.isEmpty(errorCode) || !errorCode.equals("0")) {
							Toast.makeText(OpenVideoActivity.this, errorMsg, Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(OpenVideoActivity.this, "见证成功", Toast.LENGTH_LONG).show();
						}
                        //send result back to original app
                        Intent intent = new Intent();
                        // These three extras are what QueueActivity.onActivityResult reads;
                        // response_data carries the whole data object as JSON text.
                        intent.putExtra("error_no", errorCode);
                        intent.putExtra("error_msg", errorMsg);
                        intent.putExtra("response_data", dataObject.toString());
                        resultSent = true;
                        setResult(Activity.RESULT_OK, intent);
						finish();
					}
				} catch (Exception e) {

                    // QueueActivity.onActivityResult finishes on any result, so a failed buffer
                    // also closes the queue screen.
                    finish();
				}
			}
		};
		SessionManager.getInstance().addReceiveBufferListener(bufferListener);
	}

	private void initViews() {
		localVideoLayout = (LinearLayout) findViewById(R.id.ll_local);
		otherVideoLayout = (LinearLayout) findViewById(R.id.ll_other);

		int width = getWindowManager().getDefaultDisplay().getWidth();
		// The remote view is sized 4:3 against the screen width, e.g. 1080 px wide gives 1080 * 3
		// / 4 = 810 px high with integer division.
		int height = width * 3 / 4;
		ViewGroup.LayoutParams video = otherVideoLayout.getLayoutParams();
		if (video != null) {
			video.width = width;
			video.height = height;
			otherVideoLayout.setLayoutParams(video);
		}

		nextButton = (Button) findViewById(R.id.bt_next);
		msgText = (TextView) findViewById(R.id.tv_msg);

		SessionManager.getInstance().bindVideoViews(this, localVideoLayout, otherVideoLayout);

		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showHangUpDialog();
			}
		});

        chatListView = (ListView) findViewById(R.id.listview_textchat_show);
        // Alpha 100 of 255 makes the list background translucent; the list stays invisible until
        // the first question arrives.
        chatListView.getBackground().setAlpha(100);
        chatListView.setVisibility(View.INVISIBLE);
        chatAdapter = new ChatMessageAdapter(this, messageList);
        chatListView.setAdapter(chatAdapter);
	}

	private void showHangUpDialog() {
		new AlertDialog.Builder(OpenVideoActivity.this)
				.setMessage("您确定要挂断当前视频吗?")
				.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
		                                // Hang-up returns RESULT_OK with no extras, so
		                                // QueueActivity finds no response_data, sends nothing on
		                                // and just finishes.
		                                Intent intent = new Intent();
		                                setResult(Activity.RESULT_OK, intent);
										finish();
									}
								}
						)
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}
				)
				.create().show();

	}

    private String currentTimeString() {
    	SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd\u00a0HH:mm:ss", Locale.CHINA);
    	return dataFormat.format(new Date(System.currentTimeMillis()));
    }

	@Override
	protected void onRestart() {
		super.onRestart();
		SessionManager.getInstance().refreshRemoteVideo(this, otherVideoLayout, false);
	}

	protected void registerListener() {
		// The waiting dialog stays up until onCallStart or onCallError dismisses it.
		com.evsavel.sdk.util.VideoCallDialog.showWaitingDialog(this, "坐席");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Each listener added in registerListeners is removed with the same instance, and any
		// pending hide message is dropped so it cannot run after the screen is destroyed.
		SessionManager.getInstance().removeVideoCallListener((VideoCallListener)this);
		SessionManager.getInstance().removeReceiveBufferListener(bufferListener);
		SessionManager.getInstance().leaveVideoCall();
		hideHandler.removeCallbacksAndMessages(null);

		// QueueActivity.onDestroy checks the same shared flag, so clearing it here keeps a second
		// logout from running there.
		if(ConnectionState.isLoggedIn){
			SessionManager.getInstance().logout();
			ConnectionState.isLoggedIn = false;
		}

        //report a cancel when no result was sent back
        if (!resultSent) {
            setResult(Activity.RESULT_CANCELED);
        }
	}

	@Override
	public void onCallRequest(JSONObject jsonObject) {
		com.evsavel.sdk.util.VideoCallDialog.showCallDialog(this, jsonObject.getString("userId"));

	}

	@Override
	public void onCallStart(String msg) {
		com.evsavel.sdk.util.VideoCallDialog.dismiss();
	}

	@Override
	public void onCallEnd(JSONObject jsonObject) {
		// 100106 is the code onCallError reports with its peer-offline toast; that end skips the
		// closing toast, but every end returns RESULT_OK with an empty intent.
		if(jsonObject.optInt("errorCode") != 100106){
			Toast.makeText(OpenVideoActivity.this, "通话结束，谢谢", Toast.LENGTH_LONG).show();
		}

		Intent data = new Intent();
		setResult(Activity.RESULT_OK,data);
		finish();
	}

	@Override
	public void onCallError(JSONObject jsonObject) {
		//hide dialog
		com.evsavel.sdk.util.VideoCallDialog.dismiss();

		// Codes 100104, 100105 and 100106 each get their own toast and any other code closes
		// silently; either way the screen returns RESULT_OK with no extras.
		if(jsonObject.optInt("errorCode") == 100104){
			Toast.makeText(OpenVideoActivity.this, "视频请求已被拒绝", Toast.LENGTH_LONG).show();
		}
		if(jsonObject.optInt("errorCode") == 100105){
			Toast.makeText(OpenVideoActivity.this, "会话请求超时", Toast.LENGTH_LONG).show();
		}
        if(jsonObject.optInt("errorCode") ==100106){
            Toast.makeText(OpenVideoActivity.this, "对方网络断线", Toast.LENGTH_LONG).show();
        }

		Intent data = new Intent();
		setResult(Activity.RESULT_OK,data);
		finish();

	}


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the call is left only through the hang-up dialog or a call or
        // buffer callback.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * Created with the no-argument constructor in a field initializer, so it uses the main looper
	 * the activity is built on; what=1 hides the question text and the chat list.
	 */
	Handler hideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					msgText.setVisibility(View.GONE);
					chatListView.setVisibility(View.GONE);
					break;
				default:
					break;
			}
		}
	};

}
