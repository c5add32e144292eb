/*
 * Handles clicks on the confirm screen that CameraActivity builds. For event 7974913, register
 * makes this controller the view's click listener. onClick then dispatches on the view id: the
 * back id cancels and finishes, and the OK id attaches the saved file to the upload Parameter and
 * schedules the upload. Any other view opens a new CameraActivity using data from its tag.
 */
package com.jalvirex.mobile.account.activitys.takephoto;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.android.thinkive.framework.compatible.Parameter;
import com.jalvirex.adf.controller.BaseListenerController;
import com.jalvirex.adf.ui.LoadingDialog;
import com.jalvirex.adf.ui.OpenAcBaseActivity;

public class CameraListenerController extends BaseListenerController implements View.OnClickListener {
    public CameraListenerController() {
    }

    @Override
    public void register(int event, View view) {
        switch (event) {
            case 7974913:
                view.setOnClickListener(this);
                break;
        }
    }

    @Override
    public void onClick(View source) {
        switch (source.getId()) {
            case CameraActivity.BACK_BUTTON_ID:
                OpenAcBaseActivity context = (OpenAcBaseActivity) getContext();
                // RESULT_CANCELED tells the caller that no image was accepted.
                context.setResult(Activity.RESULT_CANCELED);
                context.finish();
                break;
            case CameraActivity.OK_BUTTON_ID:
                CameraActivity activity = (CameraActivity) getContext();

                LoadingDialog dialog = new LoadingDialog(getContext());
                dialog.showWaitDialog("请稍等...", "影像上传中.", false);

                final Parameter param = activity.getParameter();
                // Only an img_type equal to "4", ignoring case, goes in the front-image field. Any
                // other value uses the back-image field.
                if(param.getString("img_type").equalsIgnoreCase("4")){
                    param.addParameter("idcard_frontimg", activity.getFileBody());
                }else{
                    param.addParameter("idcard_backimg", activity.getFileBody());
                }
                // The upload is handed to the task scheduler from a new thread, keeping the click
                // handler off the network path.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getTaskScheduler().schedule(new NetCallBack().uploadImage(param));

                    }
                }).start();

                break;
            default:
                // Any other view must carry a Parameter tag holding an Integer under CAMERA_TYPE,
                // or the casts fail. The new CameraActivity is started with request code 3.
                Parameter deviceInfo = (Parameter) source.getTag();
                int cameraType = (Integer) deviceInfo.getObject(Constant.ACTION_CAMERA_PARAM);
                String jsonpara = deviceInfo.getString(Constant.PHOTO_PARAM);
                Intent intent = new Intent(getContext(), CameraActivity.class);
                intent.putExtra(Constant.ACTION_CAMERA_PARAM, cameraType);
                intent.putExtra(Constant.PHOTO_PARAM, jsonpara);
                ((OpenAcBaseActivity) getContext()).startActivityForResult(intent, 3);
                break;
        }
    }
}
