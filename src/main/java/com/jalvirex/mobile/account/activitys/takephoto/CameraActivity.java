/*
 * Gets one image from either an in-app capture screen or the system gallery, scales it with
 * PictureUtils.getSmallBitmapView at 500 by 500, adds a watermark, and shows it on a confirm
 * screen. onCreate reads the request type and the serialized IntentTransformer, builds the upload
 * Parameter and the file name, and launches the capture or pick activity. onActivityResult does
 * the decoding inside a scheduled task. That task saves the unmarked image under PATH, stores the
 * marked one as a base64 data URI in the static base64Str, and posts builderRootPanel through
 * mHandler. CameraListenerController handles the confirm screen's clicks and reads getParameter
 * and getFileBody back from this activity. Cancelling the capture or pick deletes the saved file
 * for this client and image type.
 */
package com.jalvirex.mobile.account.activitys.takephoto;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.AnalyticsAgent;
import com.android.thinkive.framework.compatible.CallBack;
import com.android.thinkive.framework.compatible.DialogFrame;
import com.android.thinkive.framework.compatible.MessageAction;
import com.android.thinkive.framework.compatible.Parameter;
import com.android.thinkive.framework.util.ResourceUtil;
import com.grand_cj.AppSettingsDialog;
import com.jalvirex.adf.tools.ConfigReader;
import com.jalvirex.adf.ui.OpenAcBaseActivity;
import com.jalvirex.mobile.account.base.State;
import com.jalvirex.mobile.account.entity.IntentTransformer;
import com.jalvirex.account.v4.android.tools.ImageUtil;
import com.jalvirex.mobile.account.tools.PictureUtils;

import dalravex.idcard.CaptureActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import ly.count.android.sdk.Countly;

import org.apache.http.entity.mime.content.FileBody;

public class CameraActivity extends OpenAcBaseActivity {
    /**
     * Static, so the data URI of the last processed image outlives this activity instance. It is
     * written from the scheduled task in onActivityResult and always starts with
     * "data:image/jpg;base64,".
     */
    public static String base64Str = null;

    /**
     * builderRootPanel gives these ids to the confirm screen's views, and
     * CameraListenerController.onClick switches on them. Both the title and the close icon get the
     * back id, so either one cancels.
     */
    public static final int BACK_BUTTON_ID = 0x080C0002;
    public static final int OK_BUTTON_ID = 0x080C0003;
    /**
     * Null until onActivityResult gets RESULT_OK. It then wraps PATH/filename, the same file that
     * saveBitmap writes.
     */
    private FileBody fileBody = null;

    /**
     * Both codes are handled by mHandler: each one shows a long toast and finishes the activity,
     * one for a failed gallery pick and one for a failed capture.
     */
    private static final int MSG_SELECT_FAILED = 1;
    private static final int MSG_TAKE_FAILED = 2;
    /**
     * Created only on the normal path of onCreate. It stays null when the permission dialog is
     * shown or when the transformer extra is missing.
     */
    private Handler mHandler;

    /**
     * Built by transformer.createParameter(). Its client_id names the file, and its img_type
     * drives the watermark and picks the upload field in CameraListenerController.
     */
    private Parameter param = null;
    /**
     * Set to client_id + "_" + image type + ".jpg". For example, client_id "A1" with image type 4
     * gives "A1_4.jpg".
     */
    private String filename;
    private String name;

    /**
     * The app's own files folder with VIDEO_SAVE_PATH appended; set in onCreate.
     */
    private String PATH;

    public FileBody getFileBody() {
        return fileBody;
    }

    public Parameter getParameter() {
        return param;
    }

    /**
     * Joins PATH and filename with "/", giving the same location that saveBitmap writes and
     * detletPicture removes.
     */
    public String getImageFileName() {
        return PATH+"/"+filename;
    }
    /**
     * bitmap and bitmapMark hold the capture path's scaled and watermarked images. photo and
     * photoMark below hold the same for the gallery path. All four are recycled in onDestroy.
     */
    private Bitmap bitmap = null;
    private Bitmap bitmapMark = null;

    private Bitmap photo = null;
    private Bitmap photoMark = null;
    /**
     * Bytes of the captured image, read from the shared State object rather than from the result
     * intent.
     */
    private byte[] byteImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The configured value is appended to the files folder as a plain string. It needs its own
        // leading separator to name a subfolder.
        PATH = getFilesDir() + ConfigReader.getValue("business","VIDEO_SAVE_PATH");
        // The CAMERA_TYPE extra defaults to ACTION_CAMERA, and isCheckPemission defaults to true,
        // so a bare intent means "capture with permission check".
        int cameraType = getIntent().getIntExtra(
                Constant.ACTION_CAMERA_PARAM, Constant.ACTION_CAMERA);
        boolean isPermission = getIntent().getBooleanExtra(
                "isCheckPemission", true);
        // The settings dialog replaces the whole flow only when all four hold: a capture request,
        // checking enabled, a failed hardware check, and an SDK level below 23. Nothing is
        // launched in that case.
        if (cameraType == Constant.ACTION_CAMERA
                && isPermission
                && !CaptureActivity.hardwareSupportCheck() && Build.VERSION.SDK_INT < 23) {

            showPowerMind();
        } else {
            IntentTransformer transformer = (IntentTransformer) getIntent().getSerializableExtra("intent_trans_params");
            // Without the transformer there is no Parameter or file name, so the activity shows a
            // toast and finishes at once.
            if (transformer == null) {
                Toast.makeText(this.getApplicationContext(), "数据异常", Toast.LENGTH_SHORT).show();
                this.finish();
            } else {
                // Reads the same extra as cameraType above, with the same default.
                int type = getIntent().getIntExtra(
                        Constant.ACTION_CAMERA_PARAM, Constant.ACTION_CAMERA);
                transformer.setCurrentImageType(transformer.getImgType());
                param = transformer.createParameter();
                filename = param.getString("client_id") + "_" + transformer.getImgType() + ".jpg";

                // A type other than the two constants launches nothing, and the activity stays
                // open with no content set.
                switch (type) {
                    case Constant.ACTION_CAMERA:
                        // Request code 1 matches case 1 in onActivityResult. The capture screen
                        // only gets img_type; the image comes back through State.
                        Intent intent = new Intent(this, PhotographActivity.class);
                        intent.putExtra("img_type", param.getString("img_type"));
                        startActivityForResult(intent, 1);
                        break;
                    case Constant.ACTION_SELECTPHOTO:
                        // Request code 2 matches case 2 in onActivityResult. If no app handles
                        // ACTION_PICK, the ACTION_GET_CONTENT fallback uses the same code but
                        // carries no img_type extra.
                        final Intent intent2 = new Intent(Intent.ACTION_PICK,
                                null);
                        intent2.putExtra("img_type", param.getString("img_type"));
                        intent2.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*"
                        );
                        try {
                            startActivityForResult(intent2, 2);
                        } catch (ActivityNotFoundException e) {
                            Intent i = new Intent(Intent.ACTION_GET_CONTENT);

                            i.setType("image/*");
                            startActivityForResult(i, 2);

                        }
                        break;
                }
                // The no-argument Handler binds to the looper of the calling thread. Because
                // onCreate runs on the main thread, both the failure messages and the posted
                // builderRootPanel runnables run there.
                mHandler = new Handler() {
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case MSG_SELECT_FAILED:
                                try {
                                    Toast.makeText(CameraActivity.this, "获取图片失败,请重新从相册选择", Toast.LENGTH_LONG).show();
                                    CameraActivity.this.finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case MSG_TAKE_FAILED:
                                try {
                                    Toast.makeText(CameraActivity.this, "获取图片失败，请重新调用系统相机进行拍摄", Toast.LENGTH_LONG).show();
                                    CameraActivity.this.finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }

                    }
                };
            }
        }
    }

    //拒绝权限
    private void showPowerMind() {
        // The negative button finishes the activity. The positive button and setIsFinish are
        // handled by the dialog builder.
        new AppSettingsDialog.Builder(this, "当前应用缺少访问相机权限。请点击\"设置\"->\"权限\"打开所需要的权限。")
                .setTitle("请求权限")
                .setPositiveButton("设置")
                .setIsFinish(true)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).build().show();
    }

    /**
     * These lifecycle hooks only report session start, resume, pause and stop to the analytics
     * SDKs. onStop reports before calling super.
     */
    public void onStart() {
        super.onStart();
		Countly.sharedInstance().onStart(this);
    }

    protected void onResume() {
        super.onResume();
		AnalyticsAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
		AnalyticsAgent.onPause(this);
    }

    public void onStop() {
		Countly.sharedInstance().onStop();
        super.onStop();
    }

    /**
     * The displayed image is bitmapMark or photoMark, so recycling is left until the activity, and
     * with it the ImageView, is destroyed.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (bitmap != null) {
            bitmap.recycle();
        }
        if (bitmapMark != null) {
            bitmapMark.recycle();
        }
        if (photo != null) {
            photo.recycle();
        }
        if (photoMark != null) {
            photoMark.recycle();
        }
    }

    //创建界面
    private void builderRootPanel(Bitmap bitmap) {

        LayoutInflater reader = LayoutInflater.from(this);
        // The layout and ids are looked up by name at runtime through ResourceUtil, not through
        // generated R constants.
        View root = reader.inflate(ResourceUtil.getResourceID(this, "layout", "cj_uploadcard"), null);

        TextView btnUploadCard = (TextView) root.findViewById(ResourceUtil.getResourceID(this, "id", "tv_upload"));
        ImageView imageCard = (ImageView) root.findViewById(ResourceUtil.getResourceID(this, "id", "image_photo"));
        TextView tvTitle = (TextView) root.findViewById(ResourceUtil.getResourceID(this, "id", "tv_title"));
        ImageView backBtn = (ImageView) root.findViewById(ResourceUtil.getResourceID(this, "id", "image_delete"));
        // Giving the views fixed ids lets CameraListenerController tell them apart by the
        // constants, whatever ids the layout assigned.
        btnUploadCard.setId(OK_BUTTON_ID);
        tvTitle.setId(BACK_BUTTON_ID);
        backBtn.setId(BACK_BUTTON_ID);
        tvTitle.setText(name);
        if (bitmap != null) {
            imageCard.setImageBitmap(bitmap);
        }

        CameraListenerController controller = new CameraListenerController();
        // Uses the same event number that CameraListenerController.register handles, and one
        // controller instance serves all three views.
        registerListener(7974913, tvTitle, controller);
        registerListener(7974913, btnUploadCard, controller);
        registerListener(7974913, backBtn, controller);

        // Replaces any earlier content, so a second result rebuilds the confirm screen from
        // scratch.
        setContentView(root);
    }

    //拍摄，选择图片返回
    protected void onActivityResult(final int requestCode, int resultCode,
                                    final Intent data) {
        // Any result other than RESULT_OK or RESULT_CANCELED just finishes without deleting
        // anything.
        if (resultCode == RESULT_OK) {
            final DialogFrame dialog = new DialogFrame(this);
            if (this != null) {
                try {
                    // The wait dialog is skipped while finishing; it is dismissed later from
                    // inside the scheduled task.
                    if (!isFinishing()) {
                        dialog.waitDialog("请稍等...", "影像正在处理中", false);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Integer.valueOf throws NumberFormatException if IMG_SIZE is missing or not a decimal
            // integer. That happens before either case runs, and it is not caught here.
            Integer imgSize = Integer.valueOf(ConfigReader.getValue("business", "IMG_SIZE"));
            switch (requestCode) {
                case 1:
                    try {
                        startTask(
                                new CallBack.SchedulerCallBack() {
                                    @Override
                                    public void handler(MessageAction schedulerServer) {
                                        // Reads what the capture screen left in the shared State
                                        // singleton.
                                        byteImage = State.getState().getByteImage();
                                        try {
                                            System.gc();
                                            if (byteImage == null) {
                                                mHandler.sendEmptyMessage(MSG_TAKE_FAILED);
                                            }

                                            // Scale first, then watermark the scaled copy. The
                                            // unmarked bitmap is saved to disk, and only the
                                            // marked one is encoded and shown.
                                            bitmap = PictureUtils.getSmallBitmapView(byteImage, 500, 500);

                                            bitmapMark = addWaterMark(bitmap);

                                            base64Str = ImageUtil.bitmapToBase64(bitmapMark);
                                            base64Str = "data:image/jpg;base64," + base64Str;

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            mHandler.sendEmptyMessage(MSG_TAKE_FAILED);
                                        }
                                        // A null bitmap after a failed decode skips saving, so no
                                        // file is written for this attempt.
                                        if (bitmap != null) {
                                            saveBitmap(bitmap);
                                        }
                                        // Copied into a final local so the runnable shows this
                                        // result even if the field changes later. It is posted to
                                        // mHandler so the view is built on the main thread.
                                        final Bitmap toSave = bitmapMark;
                                        Runnable runnable = new Runnable() {

                                            @Override
                                            public void run() {
                                                builderRootPanel(toSave);
                                            }
                                        };
                                        mHandler.post(runnable);

                                        try {
                                            if (dialog != null) {
                                                dialog.unWaitDialog();
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                        );
                        System.gc();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(MSG_TAKE_FAILED);
                    }
                    break;
                case 2:
                    try {
                        // A null intent also reaches the task, where data.getData() throws and the
                        // outer catch sends the same failure message.
                        if (data == null) {
                            mHandler.sendEmptyMessage(MSG_SELECT_FAILED);
                        }
                        startTask(
                                new CallBack.SchedulerCallBack() {

                                    @Override
                                    public void handler(
                                            MessageAction schedulerServer) {
                                        try {
                                            Uri uri = data.getData();
                                            // getBitmap decodes the full-size image. It is
                                            // re-encoded as JPEG at quality 100 so that
                                            // getSmallBitmapView can decode a scaled copy from
                                            // bytes. The large original is recycled straight after
                                            // to free memory.
                                            Bitmap mBitmap = MediaStore.Images.Media
                                                    .getBitmap(CameraActivity.this.getContentResolver(), uri);
                                            try {
                                                System.gc();
                                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                                if (mBitmap != null) {
                                                    mBitmap.recycle();
                                                }

                                                byte[] bytes = baos.toByteArray();
                                                photo = PictureUtils.getSmallBitmapView(bytes,
                                                        500,
                                                        500
                                                );
                                                // As on the capture path, the watermark goes on the
                                                // scaled copy. photo is saved unmarked, and
                                                // photoMark is encoded and shown.
                                                photoMark = addWaterMark(photo);
                                                base64Str = ImageUtil.bitmapToBase64(photoMark);
                                                base64Str = "data:image/jpg;base64," + base64Str;
                                                baos.close();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            saveBitmap(photo);
                                            final Bitmap toSave = photoMark;
                                            Runnable runnable = new Runnable() {

                                                @Override
                                                public void run() {
                                                    builderRootPanel(toSave);
                                                }
                                            };
                                            mHandler.post(runnable);
                                            // Reached only when everything above succeeded.
                                            if (dialog != null) {
                                                dialog.unWaitDialog();
                                            }
                                        } catch (Exception ex) {
                                            mHandler.sendEmptyMessage(MSG_SELECT_FAILED);
                                        }
                                    }
                                }
                        );
                        System.gc();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(MSG_SELECT_FAILED);
                    }
                    break;
                default:
                    break;
            }
            // Built right after the task is handed to startTask, from the same PATH and filename
            // that saveBitmap uses. The controller attaches it to the upload Parameter.
            String filename = this.filename;
            fileBody = new FileBody(new File(PATH, filename));
        } else if (resultCode == RESULT_CANCELED) {
            // Removes the file saved under this client and image type, then finishes with no
            // result set here.
            detletPicture();
            finish();
        } else {
            finish();
        }
        // Called after the result is handled, for every result code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    //添加水印
    private Bitmap addWaterMark(Bitmap bitmap) {
        // ImageUtil.createBitmap combines the scaled image, the "shuiying" drawable and the
        // img_type value, and returns the bitmap it builds.
        bitmap = ImageUtil.createBitmap(
                bitmap,
                BitmapFactory.decodeResource(
                        getResources(),
                        ResourceUtil.getResourceID(this, "drawable", "shuiying")
                ),
                param.getString("img_type")
        );
        return bitmap;
    }

    /**
     * Overwrites PATH/filename with a JPEG at quality 85.
     */
    public void saveBitmap(Bitmap bitmap) {
        String filename = this.filename;
        File file = new File(PATH, filename);
        File parentFile = file.getParentFile();
        // mkdir creates only one level, so the folder above PATH must already exist for the write
        // to work.
        if (!parentFile.exists()) {
            parentFile.mkdir();
        }
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(file);
            // A null bitmap here, after a failed decode, throws NullPointerException; the camera
            // path skips a null bitmap and the album path catches the exception.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.flush();
            out.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void detletPicture() {
        String filename = this.filename;
        File file = new File(PATH, filename);
        // Deletes only a regular file. A missing file or a directory at that path is left alone.
        if (file.isFile() && file.exists()) {
            file.delete();
        }

    }

    /**
     * Appends ".jpg" to the given text, so "A1" gives "A1.jpg".
     */
    private String getFileName(String param) {
        return param + ".jpg";
    }

}
