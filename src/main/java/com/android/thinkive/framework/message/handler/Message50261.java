/*
 * Verifies the gesture password for an account and pushes the outcome to the page. handlerMessage
 * saves the account and lock seconds to preferences, then configures the shared GestureLockManager
 * with the account, mListener, user image and maximum attempt count. It opens verification only
 * when the manager's lock state and the request's isShow are both "1". Listener events reach the
 * page through sendMessageToH5, which runs javascript:callMessage in mWebView: 50265 with flag "3"
 * for a verify result, or 50262 with a type for the other-account and forgot-password buttons.
 * Verify success, verify failure and forgot-password each also set the is_gesture_lock preference
 * to false.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.util.PreferencesUtil;
import com.android.thinkive.framework.util.StringUtils;
import com.android.thinkive.framework.view.MyWebView;
import com.android.thinkive.gesturelock.GestureLockManager;

import org.json.JSONException;
import org.json.JSONObject;

/**验证手势密码
 * 
 */
public class Message50261 implements IMessageHandler {

	private String mSourceModule;
	private String mAccount;
	private String mStyle;
	private String mErrorNum;
	private String mLockSenconds;
	private String mUserImage;
	private MyWebView mWebView;
	private Context mContext;
	private String mIsShow;
	private final String IS_GESTURE_LOCK = "is_gesture_lock";
	
	@Override
	public String handlerMessage(Context context, AppMessage message) {
		mContext = context;
		JSONObject content = message.getContent();
		mWebView = message.getWebView();
		mSourceModule = content.optString("moduleName");
		mAccount = content.optString("account");
		mStyle = content.optString("style");
		mUserImage = content.optString("userImage");
		mErrorNum = content.optString("errorNum");
		mLockSenconds = content.optString("lockSenconds");
		try {
			// getString throws when the key is absent, so a missing isShow defaults to "1" and
			// verification is shown by default.
			mIsShow = content.getString("isShow");
		} catch (JSONException e1) {
			mIsShow = "1";
		}

		//手势密码是否允许返回
		String isCanBack = content.optString("isCanBack");
		//手势密码颜色风格
		String lineStyle = content.optString("lineStyle");

		PreferencesUtil.putString(context, "account", mAccount);
		PreferencesUtil.putString(context, "lockSenconds", mLockSenconds);
	
		GestureLockManager manager = GestureLockManager.getInstance(context);
		manager.setAccountName(mAccount);
		manager.setGestureListener(mListener);
		manager.setUserImage(mUserImage);
		int num = StringUtils.parseInt(mErrorNum);
		// Example: errorNum "3" allows 3 attempts; any value that parses to zero or less falls
		// back to 5.
		manager.setMaxVerifyCount(num > 0 ? num : 5);
		// When either value is not "1", only the preferences and manager settings are updated and
		// no verification screen opens, but success is still returned.
		if (manager.getPatternLockState().equals("1") && mIsShow.equals("1")) {
			manager.startVerifyPatternLock(false, isCanBack, lineStyle, true);
		}
		String messageReturn = MessageManager.getInstance().buildMessageReturn(1, null, null);
		return messageReturn;
	}

	private GestureLockManager.GestureListener mListener = new GestureLockManager.GestureListener() {

		@Override
		public void setPatternLockSucceed() {
		}

		@Override
		public void setPatternLockFailed() {

		}

		@Override
		public void onVerifySucceed() {
			// The preference flag is cleared before the result is sent, on success, on failure and
			// on forgot-password alike.
			PreferencesUtil.putBoolean(mContext, IS_GESTURE_LOCK, false);
			sendMessage50265("0", "3");
		}

		@Override
		public void onVerifyFailed() {
			PreferencesUtil.putBoolean(mContext, IS_GESTURE_LOCK, false);
			sendMessage50265("-1", "3");
		}

		@Override
		public void onModifyGestureLock(boolean isSuccess) {

		}

		@Override
		public void onCancelGestureLock(boolean isSuccess) {

		}

		@Override
		public void onClickUseOtherAccount() {
			// Using another account reports type "1" and leaves the is_gesture_lock preference
			// unchanged, unlike forgot-password, which clears it and reports type "0".
			sendMessage50262("1");
		}

		@Override
		public void onClickForgetPassword() {
			PreferencesUtil.putBoolean(mContext, IS_GESTURE_LOCK, false);
			sendMessage50262("0");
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

		AppMessage appMessage = new AppMessage(50265, jsonData);
		sendMessageToH5(appMessage);
	}

	/**
	 * 发送50262
	 */
	private void sendMessage50262(String type) {
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AppMessage appMessage = new AppMessage(50262, jsonData);
		sendMessageToH5(appMessage);
	}

	/**
	 * 向h5发送 js 指令
	 */
	private void sendMessageToH5(AppMessage appMessage) {
		// Without a web view from the original message, every result is dropped without notice.
		if (mWebView == null) {
			return;
		}

		JSONObject jsonObj = appMessage.getContent();
		if (jsonObj != null) {
			try {
				// funcNo is written into the payload itself, so the page's callMessage can tell
				// which message arrived.
				jsonObj.put("funcNo", appMessage.getMsgId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Example: a successful verification runs
			// javascript:callMessage({"result":"0","flag":"3","funcNo":50265}).
			mWebView.loadUrl("javascript:callMessage(" + jsonObj.toString() + ")");
		}
	}
}
