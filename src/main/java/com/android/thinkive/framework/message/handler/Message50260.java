/*
 * Starts the gesture-password editor for the account named in the request and reports a
 * successfully set pattern back to the page. handlerMessage registers mListener on the shared
 * GestureLockManager, sets the account, opens the editor and returns success at once. Only the
 * listener's set-succeeded event does anything: it calls sendMessage50265, which replies through
 * the message manager's async JS callback.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.ICallBack;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.gesturelock.GestureLockManager;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**设置手势密码**/
public class Message50260 implements IMessageHandler{

	private String mStyle;
	private String mAccount;
	private AppMessage appMessage;
	private WebView mWebView;
	private ICallBack mICallback;

	@Override
	public String handlerMessage(Context context, AppMessage appMessage) {
		this.appMessage = appMessage;
		JSONObject content = appMessage.getContent();
		mWebView = appMessage.getWebView();
		mStyle = content.optString("style");
		mAccount = content.optString("account");
		String isJsCallBack = appMessage.getIsJsCallBack();
		if (!TextUtils.isEmpty(isJsCallBack) && "1".equals(isJsCallBack)) {
			// Stored only when isJsCallBack is "1"; sendMessage50265 uses it to decide whether the
			// reply keeps the original message id.
			mICallback = appMessage.getCallBack();
		}
		GestureLockManager manager = GestureLockManager.getInstance(context);
		// The listener and account are set on the singleton before the editor starts, so the
		// result of this edit reaches this handler.
		manager.setGestureListener(mListener);
		manager.setAccountName(mAccount);
		manager.startEditPattenLock();

		String messageReturn = MessageManager.getInstance(context).buildMessageReturn(1, null, null);
		return messageReturn;
	}

	/**
	 * Only a successful set is reported, with result "0" and flag "1"; failures, verification,
	 * cancel and button events are ignored.
	 */
	private GestureLockManager.GestureListener mListener = new GestureLockManager.GestureListener() {

		@Override
		public void setPatternLockSucceed() {
			sendMessage50265("0", "1");
		}

		@Override
		public void setPatternLockFailed() {

		}

		@Override
		public void onVerifySucceed() {

		}

		@Override
		public void onVerifyFailed() {

		}

		@Override
		public void onModifyGestureLock(boolean isSuccess) {

		}

		@Override
		public void onCancelGestureLock(boolean isSuccess) {

		}

		@Override
		public void onClickUseOtherAccount() {

		}

		@Override
		public void onClickForgetPassword() {

		}
	};
	/**
	 * 发送 50265
	 */
	private void sendMessage50265(String result, String flag) {
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("result", result);
			jsonData.put("flag", flag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Without an SDK callback, the original message is renumbered 50265 before it is sent, so
		// the page handles it as a 50265 message.
		if (mICallback == null) {
			appMessage.setMsgId(50265);
		}
		MessageManager.getInstance().onJsAsynCallback(appMessage,jsonData);
	}
}
