package com.jalvirex.mobile.account.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.util.Log;

import com.jalvirex.adf.tools.ConfigReader;
import com.jalvirex.adf.tools.CommonUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads incoming SMS broadcasts from the configured SMS_CHANNEL senders and forwards a four-digit
 * code to the web layer.
 */
public class SMSReceiver extends BroadcastReceiver {
	public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	public static final String TAG = "SMSReceiver";
	
	private String mSmsChannel = "";
	
	private String verifyCode = "";

	public SMSReceiver() {
		// The sender filter is a substring test against this configured value, so it may list
		// several addresses in one string.
		mSmsChannel = ConfigReader.getString("business", "SMS_CHANNEL");
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(SMS_RECEIVED_ACTION)) {
			SmsMessage[] msgs = getMessagesFromIntent(intent);
			if (msgs == null) {
				return;
			}
			for (SmsMessage sms : msgs) {
				StringBuilder fromToMsg = new StringBuilder();
				fromToMsg.append(sms.getOriginatingAddress());
				fromToMsg.append(" : ");
				fromToMsg.append(sms.getDisplayOriginatingAddress());
				fromToMsg.append(" : ");
				fromToMsg.append(sms.getTimestampMillis());
				Log.i(TAG, fromToMsg.toString());

				if (sms != null) {
					// 短信发送人过滤
					if (mSmsChannel.contains(sms.getDisplayOriginatingAddress())) {
						// 短信内容
						String message = sms.getDisplayMessageBody();
						String regEx = "[^0-9]";
						Pattern p = Pattern.compile(regEx);
						Matcher m = p.matcher(message.toString());
						String dest = m.replaceAll("").trim();
						// The digits are taken from the body with all non-digits removed; a result
						// of exactly "90000" is never forwarded.
						if(dest != null && dest.length() >= 4 && !"90000".equals(dest)){
							String smsContent = dest.substring(0, 4);
							JSONObject data = new JSONObject();
							try {
								data.put("smsCode", smsContent);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							CommonUtils.sendToWeb(context, "open", 60060, data);
						}
						// After the first message from a matching sender the receiver unregisters
						// itself, even if no code was sent; it fails when registered in the
						// manifest, so the exception is caught.
						try {
							context.unregisterReceiver(this);
						} catch (Exception  e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	public final SmsMessage[] getMessagesFromIntent(Intent intent) {
		// Each "pdus" entry is a raw PDU byte array that is turned into one SmsMessage.
		Object[] messages = (Object[]) intent.getSerializableExtra("pdus");
		if (messages == null) {
			return null;
		}
		byte[][] pdus = new byte[messages.length][];
		int pduCount = pdus.length;
		SmsMessage[] msgs = new SmsMessage[pduCount];
		for (int i = 0; i < pduCount; i++) {
			// A PDU that fails to parse leaves a null slot in the array rather than stopping the
			// loop.
			try {
				pdus[i] = (byte[]) messages[i];
				msgs[i] = SmsMessage.createFromPdu(pdus[i]);
			} catch (Exception e) {
				Log.e(TAG, "SMSBroadcastReceiver read sms failed", e);
			} catch (OutOfMemoryError e) {
				Log.e(TAG, "SMSBroadcastReceiver caused OOM =_=!", e);
				System.gc();
			}

		}
		return msgs;
	}
}
