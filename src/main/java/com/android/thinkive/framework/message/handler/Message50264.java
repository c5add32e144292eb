/*
 * Sets, modifies or cancels the gesture password, depending on the request's flag, and pushes the
 * outcome to the page. handlerMessage configures the shared GestureLockManager with the account,
 * user image and maximum attempt count, also saving the account to preferences. It then starts one
 * action: flag "0" cancels, "1" sets and "2" modifies, all using listener, while "3" cancels using
 * mCancelListener. Events come back through those listeners, and results are pushed to mWebView as
 * javascript:callMessage calls: 50265 with a result and the current flag, or 50262 with a type.
 * The handler itself returns success before any event arrives.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.PreferencesUtil;
import com.android.thinkive.framework.util.StringUtils;
import com.android.thinkive.framework.view.MyWebView;
import com.android.thinkive.gesturelock.GestureLockManager;

import org.json.JSONException;
import org.json.JSONObject;

/** 编辑手势密码  更改手势密码
 */
public class Message50264 implements IMessageHandler{

	private MyWebView mWebView;
	private String mStyle;
	/**
	 * The listeners read this field when they fire, so the flag they report is whatever value the
	 * field holds at that moment.
	 */
	private String mFlag;
	private String mErrorNum;
	private String mAccountName;
	private String mUserImage;

	@Override
	public String handlerMessage(Context context, AppMessage message) {
		JSONObject content = message.getContent();
		mWebView = message.getWebView();
		mFlag = content.optString("flag");
		mAccountName = content.optString("account");
		mStyle = content.optString("style");
		mUserImage = content.optString("userImage");
		mErrorNum = content.optString("errorNum");

		//手势密码颜色风格
		String lineStyle = content.optString("lineStyle");
		GestureLockManager manager = GestureLockManager.getInstance(context);
		manager.setAccountName(mAccountName);
		PreferencesUtil.putString(context, "account", mAccountName);
		manager.setUserImage(mUserImage);
		int num = StringUtils.parseInt(mErrorNum);
		// A parsed attempt count of zero or less falls back to 5, as in the verify handler.
		manager.setMaxVerifyCount(num > 0 ? num : 5);

		String isCanBack = content.optString("isCanBack");
		// position stays "-1" unless isCanBack is "1"; in that case it is read from the request,
		// and is "" if absent.
		String position = "-1";
		if (isCanBack.equals("1")){
			position = content.optString("position");
		}
		// An empty or unrecognised flag starts nothing, but the handler still returns success.
		if (!TextUtils.isEmpty(mFlag)) {
			if ("0".equals(mFlag)) {
				manager.cancelGestureLock(listener,isCanBack,position,lineStyle);
			}else if ("1".equals(mFlag)) {
				manager.setGestureLock(listener,isCanBack,position,lineStyle);
			} else if ("2".equals(mFlag)) {
				manager.modifyGestureLock(listener,isCanBack,position,lineStyle);
			}else if ("3".equals(mFlag)) {
				manager.cancelGestureLock(mCancelListener,isCanBack,position,lineStyle);
			}
		}

		String messageReturn = MessageManager.getInstance().buildMessageReturn(1, null, null);
		return messageReturn;
	}

	/**
	 * Failures of set or verify report result "-1"; a modify or cancel reports "0" only when
	 * isSuccess is true and sends nothing otherwise; the two buttons send 50262.
	 */
	private GestureLockManager.GestureListener listener = new GestureLockManager.GestureListener() {

		@Override
		public void setPatternLockSucceed() {
			sendMessage50265("0", mFlag);
		}

		@Override
		public void setPatternLockFailed() {
			sendMessage50265("-1", mFlag);
		}

		@Override
		public void onVerifySucceed() {
		}

		@Override
		public void onVerifyFailed() {
			sendMessage50265("-1", mFlag);
		}

		@Override
		public void onModifyGestureLock(boolean isSuccess) {
			if (isSuccess) {
				sendMessage50265("0", mFlag);
			}
		}

		@Override
		public void onCancelGestureLock(boolean isSuccess) {
			if (isSuccess) {
				sendMessage50265("0", mFlag);
			}
		}

		@Override
		public void onClickUseOtherAccount() {
			sendMessage50262("1");
		}

		@Override
		public void onClickForgetPassword() {
			sendMessage50262("0");
		}
	};

	/**
	 * Used for flag "3": any cancel outcome reports "0", whatever isSuccess is, and every other
	 * event is ignored.
	 */
	private GestureLockManager.GestureListener mCancelListener = new GestureLockManager.GestureListener() {

		@Override
		public void setPatternLockSucceed() {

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
			sendMessage50265("0", mFlag);
		}

		@Override
		public void onClickUseOtherAccount() {

		}

		@Override
		public void onClickForgetPassword() {

		}
	};

	/**
	 * 向h5发送 js 指令
	 */
	private void sendMessageToH5(AppMessage appMessage) {
		// Results are logged and dropped when the original message carried no web view.
		if (mWebView == null) {
			Log.e("gesture webview is null !!! don't send message!");
			return;
		}

		JSONObject jsonObj = appMessage.getContent();
		if (jsonObj != null) {
			try {
				jsonObj.put("funcNo", appMessage.getMsgId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mWebView.loadUrl("javascript:callMessage(" + jsonObj.toString() + ")");
		}
	}

	/**
	 * 发送 50265
	 */
	private void sendMessage50265(String result, String flag) {
		Log.e("send 50265 result = " + result + " flag = " + flag);
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("result", result);
			jsonData.put("flag", flag);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Example: a successful set with flag "1" runs
		// javascript:callMessage({"result":"0","flag":"1","funcNo":50265}).
		AppMessage appMessage = new AppMessage(50265, jsonData);
		sendMessageToH5(appMessage);
	}

	/**
	 * 发送50262
	 */
	private void sendMessage50262(String type) {
		Log.e("send 50262 type = " + type);
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Type "1" means the user chose another account and "0" means forgot-password, matching
		// the listener's two button events.
		AppMessage appMessage = new AppMessage(50262, jsonData);
		sendMessageToH5(appMessage);
	}
}
