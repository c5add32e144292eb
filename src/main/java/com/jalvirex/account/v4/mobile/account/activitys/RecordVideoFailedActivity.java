/*
 * Shows a video-recording failure screen built from intent extras, with a back button and a retry
 * button. onCreate reads moduleName, error_info, mainColor and error_no from the launching intent,
 * fills the title and message, wires both buttons, and tints the retry button last. Going back
 * reports a JSON result through postWitnessResultToH5, which uses the inherited callback first and
 * an app message otherwise. Retrying passes every incoming extra to a new RecordVideoActivity and
 * closes this screen.
 */
package com.jalvirex.account.v4.mobile.account.activitys;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.open.base.CallbackCompatActivity;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.mobile.account.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordVideoFailedActivity extends CallbackCompatActivity {

	private TextView errorInfo;
	private String error_info;
	private TextView reloadVideo;
	private String moduleName;
	private ImageView previewBack;
	private String mainColor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.fxc_kh_activity_record_video_failed);
		moduleName = getIntent().getStringExtra("moduleName");
		error_info = getIntent().getStringExtra("error_info");
		mainColor = getIntent().getStringExtra("mainColor");
		previewBack = (ImageView)findViewById(R.id.tv_back_preview);
		errorInfo = (TextView) findViewById(R.id.tv_error_info);
		reloadVideo = (TextView) findViewById(R.id.fxc_kh_single_video_reload);
		TextView  tv_error_info_title = (TextView) findViewById(R.id.tv_error_info_title);
		errorInfo.setText(error_info);
		// A missing error_no reads as -3, so an absent code and an explicit -3 both get the
		// face-not-in-frame title; any other value, for example 0, gets the comparison-failed
		// title.
		if (getIntent().getIntExtra("error_no", -3) == -3) {
			tv_error_info_title.setText("未检测到面部在框");
        } else{
        	tv_error_info_title.setText("人脸比对不通过");
        }
		previewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports error_no -1 with a fixed message before closing, so the caller can tell
				// a user exit apart from a retry, which sends nothing.
				postWitnessResultToH5(-1, "客户主动返回");
				finish();
			
			}
		});
		reloadVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the button first stops a second tap, made before finish() takes
				// effect, from starting a second recording screen.
				reloadVideo.setEnabled(false);
				Intent intent = new Intent(RecordVideoFailedActivity.this, RecordVideoActivity.class);
				// Copies all extras, so the new screen gets the same moduleName, mainColor and
				// error values this one was started with.
				intent.putExtras(getIntent());
				startActivity(intent);
				finish();
			}
		});
		initMainColor();

	}

	private void initMainColor() {
		// Without a mainColor extra, the button keeps the background from the layout.
		if (!TextUtils.isEmpty(mainColor)) {
			Drawable drawable = PictureUtils.setDrawableColor(getResources().getDrawable(R.drawable.skin_fxc_kh_record_video_submit_btn), mainColor);
			reloadVideo.setBackground(drawable);
		}
	}
	

	/**
	 * 返回给h5的信息
	 */
	private void postWitnessResultToH5(int errorNo, String errorInfo) {
		JSONObject resultObject = new JSONObject();
		try {
			resultObject.put("error_no", errorNo);
			resultObject.put("error_info", errorInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If the inherited setCallbackResult returns true, the method stops here, so the app
		// message is sent only when it returns false.
		if (setCallbackResult(resultObject)) {
			return;
		}
		// When no moduleName extra was given, the message goes to module "open".
		AppMessage appMessage = new AppMessage(TextUtils.isEmpty(moduleName) ? "open" : moduleName,
				60031, resultObject);
		MessageManager.getInstance(getApplicationContext()).sendMessage(appMessage);
	}
}
