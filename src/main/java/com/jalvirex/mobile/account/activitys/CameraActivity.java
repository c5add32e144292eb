/*
 * Runs an identity-card capture flow. On create it starts the recognition engine and then,
 * depending on the CAMERA_TYPE extra, either starts a live scan for one card side or opens the
 * system gallery. A picked image is decoded and passed to photo recognition. Both recognition
 * paths end in getCardInfo, which checks the recognised side against img_type, copies the card
 * fields into the shared Parameter, reports error_no 1 to the calling module and calls
 * uploadImage. uploadImage prepares the image on a scheduled task and posts builderRootPanel back
 * to mHandler, which attaches the saved file and schedules the network upload. Failures go through
 * mHandler, which reports error_no 2, shows a toast and closes the activity.
 */
package com.jalvirex.mobile.account.activitys;

import android.content.ContentResolver;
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
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.thinkive.framework.compatible.CallBack;
import com.android.thinkive.framework.compatible.MessageAction;
import com.android.thinkive.framework.compatible.Parameter;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.util.ResourceUtil;
import com.grand_cj.AppSettingsDialog;
import com.stats.agent.StatAgent;
import com.jalvirex.adf.logging.AppLogger;
import com.jalvirex.adf.tools.CommonUtils;
import com.jalvirex.adf.ui.OpenAcBaseActivity;
import com.jalvirex.mobile.account.entity.IntentTransformer;
import com.jalvirex.mobile.account.media.callback.NetCallBack;
import com.jalvirex.account.v4.android.tools.ImageUtil;
import com.jalvirex.mobile.account.tools.PictureUtils;

import dalravex.engine.EngineManager;
import dalravex.exocrengine.EXIDCardResult;
import dalravex.idcard.CaptureActivity;
import dalravex.idcard.IDCardManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import ly.count.android.sdk.Countly;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraActivity extends OpenAcBaseActivity implements IDCardManager.IDCallBack, IDCardManager.PhotoCallBack
{
    /**
     * Static folder for the saved card image, set in initData from the app's files directory plus
     * a config value; saveBitmap, detletPicture and uploadImage's FileBody all combine it with
     * filename.
     */
    private static String PATH;

    /**
     * Built in initData as client_id, an underscore, the image type and ".jpg"; for example client
     * "123" and type 4 give "123_4.jpg".
     */
    private String filename;

    private Bitmap bitmap = null;

    /**
     * Set in onCreate only on the branches that initialise the engine, so getInstance returns null
     * until such a create has run.
     */
    private static CameraActivity activity;

    private Bitmap bitmapMark = null;

    private Bitmap photo = null;

    /**
     * Written on the background task in uploadImage: the watermarked image as base64 behind the
     * prefix "data:image/jpg;base64,".
     */
    public static String base64Str;

    private Bitmap photoMark = null;

    /**
     * Assigned at the end of uploadImage to wrap PATH/filename; builderRootPanel reads it through
     * getFileBody.
     */
    private FileBody fileBody;

    public static final int BACK_BUTTON_ID = 135004162;

    public static final int OK_BUTTON_ID = 135004163;

    private byte[] byteImage;

    private boolean bshouldFront;

    private static final String INTNET_FRONT = "ShouldFront";

    private EXIDCardResult capture;

    /**
     * Read from the "intent_trans_params" extra; supplies the Parameter, the image type and the
     * module name that sendStartUploadMsg reports to.
     */
    public static IntentTransformer transformer;

    /**
     * What values posted to mHandler; each handled code reports error_no 2, shows its own toast
     * and finishes.
     */
    private static final int MSG_SELECT_FAILED = 1;

    private static final int MSG_TAKE_FAILED = 2;

    private static final int MSG_SELECT_SUCCESS = 3;

    private static final int MSG_SCAN_FAILED = 4;

    private static final int MSG_SELECT_TYPE_FAILED = 5;

    private int IMG_SIZE;

    /**
     * Created from the transformer in initData; getCardInfo adds the card fields to it and
     * builderRootPanel adds the image before it is uploaded.
     */
    private Parameter param;

    private static final int REQUEST_SCAN = 100;

    public static CameraActivity getInstance()
    {
        return activity;
    }

    public FileBody getFileBody()
    {
        return fileBody;
    }

    public Parameter getParameter()
    {
        return param;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A CAMERA_TYPE of 8437760 is also the default when the extra is absent, and
        // isCheckPemission defaults to true. Only when both hold, the hardware check fails and the
        // SDK is below M is the settings dialog shown instead. In that case nothing is initialised
        // and initData never runs.
        if (getIntent().getIntExtra("CAMERA_TYPE", 8437760) == 8437760 && getIntent().getBooleanExtra("isCheckPemission", true))
        {
            //如果启动身份证识别，则执行以下操作
            if (!CaptureActivity.hardwareSupportCheck() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                showPowerMind();
            }
            else
            {
                EngineManager.getInstance().initEngine(this);
                activity = this;
                IDCardManager.getInstance().setView(null);
                initData();
            }
        }
        else
        {
            EngineManager.getInstance().initEngine(this);
            activity = this;
            IDCardManager.getInstance().setView(null);
            initData();
        }
    }

    private void showPowerMind()
    {
        // The negative button closes the activity. The positive button and setIsFinish are handled
        // by the dialog builder.
        AppSettingsDialog mAppSettingsDialog = new AppSettingsDialog.Builder(this, "当前应用缺少访问相机权限。请点击\"设置\"->\"权限\"打开所需要的权限。").setTitle("请求权限").setPositiveButton("设置").setIsFinish(true).setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                finish();
            }
        }).build();
        mAppSettingsDialog.show();
    }

    @Override
    protected void findViews()
    {

    }

    @Override
    protected void setListeners()
    {

    }

    @Override
    protected void initData()
    {

        // Integer.parseInt throws if the configured IMG_SIZE is not an integer, so this must parse
        // before the rest of setup runs.
        IMG_SIZE = Integer.parseInt(ConfigManager.getInstance(this).getSystemConfigValue("IMG_SIZE"));
        transformer = (IntentTransformer) getIntent().getSerializableExtra("intent_trans_params");
        // Without a transformer there is no Parameter to fill, so the activity shows a toast and
        // closes before param, PATH or filename are set.
        if (transformer == null)
        {
            Toast.makeText(getApplicationContext(), "数据异常", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The photo is kept in the app's own files folder, with the configured VIDEO_SAVE_PATH
        // appended.
        PATH = getFilesDir().getPath() + ConfigManager.getInstance(this).getSystemConfigValue("VIDEO_SAVE_PATH");
        int cameraType = getIntent().getIntExtra("CAMERA_TYPE", 8437760);
        // The current image type is set on the transformer before the Parameter is created from
        // it.
        transformer.setCurrentImageType(transformer.getImgType());
        param = transformer.createParameter();
        filename = param.getString("client_id") + "_" + transformer.getImgType() + ".jpg";

        switch (cameraType)
        {
            case 8437760:
                // 判断当前上传的是身份证的正面还是反面
                Boolean isFront = true;
                String type = param.getString("img_type");
                if ("4".equals(type))
                {
                    isFront = true;
                }
                else if ("5".equals(type))
                {
                    isFront = false;
                }

                // 身份证扫描
                IDCardManager.getInstance().setScanMode(2, 25);
                IDCardManager.getInstance().setShowLogo(false);
                IDCardManager.getInstance().setShowPhoto(true);
                IDCardManager.getInstance().setAutoFlash(false);
                IDCardManager.getInstance().recognizeWithSide(this, this, isFront);
                break;

            // Both branches start the picker with request code 4133, which onActivityResult sends
            // to photoRec. A CAMERA_TYPE matching neither case does nothing after setup.
            case 8437761:
                // 从相册中选取图片
                if (android.os.Build.VERSION.SDK_INT < 19)
                {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");

                    startActivityForResult(intent, 4133);
                }
                else
                {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, 4133);

                    return;
                }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        // An OK result for any request other than 4133 just closes the activity. Other result
        // codes are ignored.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case 4133:
                    // The activity stays open here; it closes later from a recognition callback or
                    // a failure message.
                    photoRec(intent);

                    return;

                default:
                    finish();
                    return;
            }
        }

        if (resultCode == RESULT_CANCELED)
        {
            // Cancelling the scan or the picker closes the activity without reporting anything to
            // the calling module.
            finish();
            return;
        }
    }

    /**
     * Decodes the picked image in two passes so a very large photo is downsampled before it is
     * loaded in full, then hands the bitmap to IDCardManager for recognition. Results arrive in
     * onPhotoRecSuccess or onPhotoRecFailed.
     */
    private void photoRec(Intent intent)
    {
        Uri originalUri = intent.getData();
        ContentResolver resolver = getContentResolver();
        try
        {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this pass only fills outWidth and outHeight. The stream
            // is opened again below because this pass has already read it.
            Bitmap bitmap = BitmapFactory.decodeStream(resolver.openInputStream(originalUri), null, opts);

            int height = opts.outHeight;
            int width = opts.outWidth;
            int size = Math.min(height, width);
            int scale = 1;
            // The scale comes from the shorter side. A 4000x3000 image has size 3000 and gets
            // scale 3. A 2500x2500 image gets (int) 2.5 = 2. Anything with a shorter side up to
            // 2000 keeps scale 1.
            if (size > 2000)
            {
                scale = (int) (size / 1000f);
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = scale;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

            bitmap = BitmapFactory.decodeStream(resolver.openInputStream(originalUri), null, opts);
            // If the full decode returns null, recognition is never started.
            if (bitmap != null)
            {
                IDCardManager.getInstance().recPhoto(bitmap, this);
            }
        }
        catch (Exception e)
        {
            // Any exception, for example a stream that cannot be opened, is only logged.
            Log.e("ydbs", "photoRec" + e.getMessage());
        }
    }

    @Override
    protected void initViews()
    {

    }

    /**
     * Runs on mHandler's thread. An img_type of "4" (case-insensitive) stores the saved file as
     * the front image, and any other type stores it as the back image. The filled Parameter is
     * then scheduled for upload.
     */
    private void builderRootPanel(final Bitmap bm)
    {
        if (param.getString("img_type").equalsIgnoreCase("4"))
        {
            param.addParameter("idcard_frontimg", getFileBody());
        }
        else
        {
            param.addParameter("idcard_backimg", getFileBody());
        }

        getTaskScheduler().schedule(new NetCallBack().uploadImage(param));
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The Countly session is started here and stopped in onStop before super.onStop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        StatAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        StatAgent.onPause(this);
    }

    /**
     * Removes PATH/filename, but only when that path exists as a regular file.
     */
    public void detletPicture()
    {
        String imgpath = filename;
        File photofile = new File(PATH, imgpath);
        if (photofile.isFile() && photofile.exists())
        {
            photofile.delete();
        }
    }

    /**
     * 照片上传handler
     */
    private Handler mHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            Toast toast;
            switch (msg.what)
            {
                case MSG_SELECT_FAILED:
                    sendStartUploadMsg(2);
                    try
                    {
                        toast = Toast.makeText(CameraActivity.this, "获取图片失败,请重新从相册选择", Toast.LENGTH_LONG);
                        toast.show();
                        finish();

                    }
                    catch (Exception e)
                    {

                    }
                    break;

                case MSG_TAKE_FAILED:
                    sendStartUploadMsg(2);
                    try
                    {
                        toast = Toast.makeText(CameraActivity.this, "获取图片失败，请重新调用系统相机进行拍摄", Toast.LENGTH_LONG);
                        toast.show();
                        finish();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;

                case MSG_SCAN_FAILED:
                    sendStartUploadMsg(2);
                    try
                    {
                        toast = Toast.makeText(CameraActivity.this, "无法识别，请重新选择图片", Toast.LENGTH_LONG);
                        toast.show();
                        finish();
                    }
                    catch (Exception e)
                    {

                    }
                    break;
                case MSG_SELECT_TYPE_FAILED:
                    sendStartUploadMsg(2);
                    try
                    {


                        // The exact match "4" selects the front-side message; any other type gets
                        // the back-side one.
                        if (param.getString("img_type").equals("4"))
                        {
                            toast = Toast.makeText(CameraActivity.this, "请选取身份证正面重试", Toast.LENGTH_LONG);
                        }
                        else
                        {
                            toast = Toast.makeText(CameraActivity.this, "请选取身份证反面重试", Toast.LENGTH_LONG);
                        }

                        toast.show();
                        finish();
                    }
                    catch (Exception e)
                    {
                    }
                    break;
            }
        }
    };

    private void sendStartUploadMsg(int result)
    {
        // The payload is {"error_no": result}: 1 when a recognised card is accepted and 2 on
        // failure. A JSONException is only printed, and the message is still sent.
        JSONObject JSONData = new JSONObject();
        try
        {
            JSONData.put("error_no", result);
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
        }
        CommonUtils.sendMessage(this, transformer.getModuleName(), 60050, JSONData);
    }

    private void uploadImage(final Bitmap IDCardImage)
    {
        // 根据二进制流写图片
        try
        {
            // The callback runs as a scheduled task, not on the main thread. Bitmap work happens
            // there, and UI work goes back through mHandler.
            startTask(new CallBack.SchedulerCallBack()
            {

                @Override
                public void handler(MessageAction messageAction)
                {
                    try
                    {
                        System.gc();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // A lossless PNG at quality 100 gives PictureUtils the full-resolution
                        // bytes to shrink within 500 by 500.
                        IDCardImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byteImage = baos.toByteArray();
                        if (byteImage == null)
                        {
                            mHandler.sendEmptyMessage(MSG_TAKE_FAILED);
                        }

                        bitmap = PictureUtils.getSmallBitmapView(byteImage, 500, 500);
                        // 给上传的图片添加水印
                        bitmapMark = addWaterMark(bitmap);
                        base64Str = ImageUtil.bitmapToBase64(bitmapMark);
                        base64Str = "data:image/jpg;base64," + base64Str;

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(MSG_TAKE_FAILED);
                        return;
                    }

                    // This runs only if the try block above succeeded, and it writes the
                    // unwatermarked 500x500-bounded bitmap to disk. The watermarked copy only goes
                    // into base64Str.
                    saveBitmap(bitmap);
                    // Copied into a final local so the posted runnable uses the bitmap as it is at
                    // this point.
                    final Bitmap toSave = bitmapMark;
                    mHandler.post(new Runnable()
                    {
                        public void run()
                        {
                            builderRootPanel(toSave);
                        }
                    });
                }
            });
            System.gc();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MSG_TAKE_FAILED);
        }
        // This runs right after startTask returns, so it does not wait for the task; it only wraps
        // the path PATH/filename.
        String imgpath = filename;
        fileBody = new FileBody(new File(PATH, imgpath));
    }

    /**
     * 将图片以 JPEG 格式保存到本地文件
     * 
     * @param bitmap 要保存的图片
     */
    public void saveBitmap(Bitmap bitmap)
    {
        String imgpath = filename;
        File photofile = new File(PATH, imgpath);
        File photofilePath = photofile.getParentFile();
        if (!photofilePath.exists())
        {
            photofilePath.mkdir();
        }
        try
        {
            if (!photofile.exists())
            {
                photofile.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(photofile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
            fos.flush();
            fos.close();
        }
        catch (FileNotFoundException e)
        {
            AppLogger.error(getClass(), "CameraActivity中图片保存文件错误", e);
        }
        catch (IOException e)
        {
            AppLogger.error(getClass(), "CameraActivity中图片保存磁盘错误", e);
        }
    }

    @Override
    public void onStop()
    {
        Countly.sharedInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Releases the engine started in onCreate. Because initEngine is skipped on the
        // settings-dialog path, this call is the only engine step that runs on that path.
        EngineManager.getInstance().finishEngine();
    }

    /**
     * 给图片添加水印
     * 
     * @param bitmap 将要进行添加水印的图片
     * @return 添加水印后的图片
     */
    private Bitmap addWaterMark(Bitmap bitmap)
    {
        // Loads the watermark drawable by name at run time. ImageUtil.createBitmap then receives
        // the image, the mark and the img_type.
        Bitmap waterMark = BitmapFactory.decodeResource(getResources(), ResourceUtil.getResourceID(this, "drawable", "shuiying"));
        return ImageUtil.createBitmap(bitmap, waterMark, param.getString("img_type"));
    }

    @Override
    public void onRecSuccess(int CardType, EXIDCardResult idcardResult)
    {
        // Live scans and gallery photos both finish in getCardInfo.
        getCardInfo(idcardResult);

    }

    @Override
    public void onRecCanceled(int cardType)
    {
        finish();

    }

    @Override
    public void onRecFailed(int cardType, Bitmap failedImage)
    {
        // finish only schedules the close, so the queued MSG_SCAN_FAILED is still handled and
        // reports error_no 2.
        finish();
        mHandler.sendEmptyMessage(MSG_SCAN_FAILED);
    }

    @Override
    public void onCameraDenied()
    {
        finish();

    }

    @Override
    public void onPhotoRecSuccess(EXIDCardResult idcardResult)
    {
        getCardInfo(idcardResult);
    }

    @Override
    public void onPhotoRecFailed(Bitmap failedImage)
    {
        finish();
        mHandler.sendEmptyMessage(MSG_SCAN_FAILED);

    }

    /**
     * 获取身份证信息
     */
    private void getCardInfo(EXIDCardResult idcardResult) {

        finish();
        capture = idcardResult;
        // 识别成功
        if (capture != null)
        {

            int validFlag = capture.type;
            String type = param.getString("img_type");

            // 根据输入参数，自动识别身份证上传的类型是正面还是反面
            if ("4".equals(type))
            {
                // 当前上传的是正面
                if (validFlag != 1)
                {
                    // 上传的不是身份证正面
                    mHandler.sendEmptyMessage(MSG_SELECT_TYPE_FAILED);
                }
                else
                {
                    // 拍照上传身份证照片的身份识别中的属性值赋值
                    sendStartUploadMsg(1);

                    param.addParameter("idno", capture.cardnum);
                    param.addParameter("custname", capture.name);
                    param.addParameter("usersex", capture.sex);

                    // An eight-character birth date such as "19900101" becomes "1990-01-01"; any
                    // other length is passed on as read.
                    if (capture.birth.length() == 8)
                    {
                        param.addParameter("birthday", capture.birth.substring(0, 4) + "-" + capture.birth.substring(4, 6)
                                + "-" + capture.birth.substring(6, 8));
                    }
                    else
                    {
                        param.addParameter("birthday", capture.birth);
                    }

                    param.addParameter("native", capture.address);
                    param.addParameter("ethnicname", capture.nation);

                    // 上传图片
                    uploadImage(capture.stdCardIm);
                }
            }
            else if ("5".equals(type))
            {
                // 当前上传的是反面
                if (validFlag == 1)
                {
                    // 上传的不是身份证反面
                    mHandler.sendEmptyMessage(MSG_SELECT_TYPE_FAILED);
                }
                else
                {
                    sendStartUploadMsg(1);
                    // The validity string must split into exactly two parts. For
                    // "20150101-20350101" the begin date is "2015-01-01" and the end date is
                    // "2035-01-01". A begin part that is not 8 characters becomes "1900-01-01". An
                    // end part that is not 8 characters becomes "长期". An empty string, or any
                    // other number of parts, gives the fixed pair 1900-01-01 and 2000-01-01.
                    if (!TextUtils.isEmpty(capture.validdate) && capture.validdate.split("-").length == 2)
                    {
                        String start = capture.validdate.split("-")[0];
                        if (start.length() == 8)
                        {
                            start = start.substring(0, 4) + "-" + start.substring(4, 6) + "-" + start.substring(6, 8);
                            param.addParameter("idbegindate", start);
                        }
                        else
                        {
                            param.addParameter("idbegindate", "1900-01-01");
                        }

                        String end = capture.validdate.split("-")[1];
                        if (end.length() == 8)
                        {
                            end = end.substring(0, 4) + "-" + end.substring(4, 6) + "-" + end.substring(6, 8);
                            param.addParameter("idenddate", end);
                        }
                        else
                        {
                            end = "长期";
                            param.addParameter("idenddate", end);
                        }
                    }
                    else
                    {
                        param.addParameter("idbegindate", "1900-01-01");
                        param.addParameter("idenddate", "2000-01-01");
                    }

                    // The issuing office is added whether or not the validity dates could be
                    // parsed.
                    param.addParameter("policeorg", capture.office);

                    // 上传图片
                    uploadImage(capture.stdCardIm);
                }

            }

        }
        else
        {
            // 识别失败
            mHandler.sendEmptyMessage(MSG_TAKE_FAILED);
        }
    }
}
