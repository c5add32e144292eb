package com.jalvirex.mobile.account.receivers;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.jalvirex.adf.core.state.RuntimeFlags;
import com.jalvirex.adf.tools.CommonUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Watches the SMS content provider and forwards the leading four digits of a matching inbox
 * message to the web layer.
 */
public class SMSObserver extends ContentObserver {

	public static final String SMS_URI_INBOX = "content://sms/inbox";
	private Activity activity = null;
	private String smsContent = "";
	private Handler handler;

	public SMSObserver(Activity activity, Handler handler) {
		super(handler);
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		// No query is made while the runtime is flagged inactive.
		if (RuntimeFlags.inactive) {
			return;
		}
		if (handler != null) {
			// The query runs 1.5 seconds later on the handler, so the new message has time to be
			// written to the inbox.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						querySMS();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}, 1500);
		}

	}

	private boolean querySMS() {
		// Takes the newest matching inbox message only, because rows are ordered by _id
		// descending.
		Cursor cursor = activity.getContentResolver().query(
				Uri.parse(SMS_URI_INBOX),
				new String[] { "_id", "address", "body", "read" },
				"  "+"body like '%示例公司%验证码%销户%'"  , null, " _id desc");
		if (null == cursor)
			return false;

		if (cursor.moveToFirst()) {

			String body = cursor.getString(cursor.getColumnIndex("body"));
			// Removes every non-digit, so "code 1234, ref 56" becomes "123456" and the code sent
			// is "1234".
			String regEx = "[^0-9]";
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(body.toString());
			String dest = m.replaceAll("").trim();
			
			// Bodies with fewer than four digits are skipped and nothing is sent, but true is
			// still returned.
			if(dest != null && dest.length() >= 4){
				smsContent = dest.substring(0, 4);
				JSONObject data = new JSONObject();
				try {
					data.put("smsCode", smsContent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				CommonUtils.sendToWeb(activity, "open", 60060, data);
			}
			cursor.close();


			return true;
		} else {
			cursor.close();
		}
		return false;

	}
}
