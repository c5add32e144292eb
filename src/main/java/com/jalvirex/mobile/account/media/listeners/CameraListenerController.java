package com.jalvirex.mobile.account.media.listeners;

import android.content.Intent;
import android.view.View;

import com.android.thinkive.framework.compatible.Parameter;
import com.jalvirex.adf.controller.BaseController;
import com.jalvirex.adf.ui.LoadingDialog;
import com.jalvirex.adf.ui.OpenAcBaseActivity;
import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.activitys.CameraActivity;
import com.jalvirex.mobile.account.media.callback.NetCallBack;

/**
 * 相机监听器控制器,用于注册相机界面的点击事件和具体的点击后执行的操作
 */
public class CameraListenerController extends BaseController implements
		View.OnClickListener {
	public CameraListenerController() {
		super();
	}

	/**
	 * Only the view registered under this event code gets this controller as its click listener;
	 * any other code is ignored.
	 */
	@Override
	public void register(int eventCode, View view) {
		switch (eventCode) {
		case R.id.media_upload_image_activity:
			view.setOnClickListener(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back button: finishes the hosting activity with result code 0 so the caller sees the
		// screen was left without an upload.
		case R.id.iv_navi_bar_left:
			OpenAcBaseActivity context = (OpenAcBaseActivity) this.getContext();
			context.setResult(0);
			context.finish();
			break;
		// Upload button: shows a blocking loading dialog, then sends the activity's parameters
		// plus the captured file body as "img_data" on the task scheduler.
		case R.id.iv_navi_bar_right:
			CameraActivity cameraActivity = (CameraActivity) this.getContext();
			LoadingDialog dialog = new LoadingDialog(getContext());
			dialog.show("请稍等...", "影像上传中.", false);
			Parameter parameter = cameraActivity.getParameter();
			parameter.addParameter("img_data", cameraActivity.getFileBody());
			this.getTaskScheduler().schedule(
					new NetCallBack().uploadImage(parameter));
			break;
		// 照相
		default:
			// Any other clicked view must carry a Parameter tag holding an Integer "CAMERA_TYPE"
			// and a "PHOTO_TYPE" string, or the cast and unboxing fail.
			Parameter param = (Parameter) v.getTag();
			int camera_type = (Integer) param.getObject("CAMERA_TYPE");
			String photoType = param.getString("PHOTO_TYPE");
			// Opens CameraActivity with request code 3; the host activity's result handler
			// receives the outcome.
			Intent intent = new Intent(this.getContext(), CameraActivity.class);
			intent.putExtra("CAMERA_TYPE", camera_type);
			intent.putExtra("PHOTO_TYPE", photoType);
			((OpenAcBaseActivity) this.getContext()).startActivityForResult(
					intent, 3);
			break;
		}
	}
}
