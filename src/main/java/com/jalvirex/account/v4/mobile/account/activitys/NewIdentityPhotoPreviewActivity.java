/*
 * Turns an ID-card image into a watermarked, saved photo with a preview, then returns the file,
 * hands base64 data to H5, or uploads it for OCR. An image arrives from a gallery URI in the
 * intent or from a camera JPEG callback, goes through postStoragePhoto and handler message 0 into
 * onPhotoFinish, and that step sets photoFilePath and base64Str. The upload button then takes one
 * of three routes chosen by actionType and the transformer. For the front ("4") and back ("5")
 * sides, nextImageType steps through image_types one entry at a time. Results build up in
 * IDJsonObj until postSendH5Message delivers them and closes the screen.
 */
package com.jalvirex.account.v4.mobile.account.activitys;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.util.ResourceUtil;
import com.google.gson.Gson;
import com.jalvirex.account.v4.android.common.Constant;
import com.jalvirex.account.v4.mobile.account.data.IdentityCard;
import com.jalvirex.account.v4.mobile.account.requests.UploadFileRequest;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.common.StatisticEvent;
import com.jalvirex.fxc.open.base.common.TKStatisticEventHelper;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.fxc.open.base.tools.DirectoryLoader;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.tools.OpenJpegCallback;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.tools.TextUtil;
import com.jalvirex.mobile.account.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份证扫描功能
 */
public class NewIdentityPhotoPreviewActivity extends OpenAcBaseActivity implements OpenJpegCallback {

    /**
     * Intent extra key read in initData. Value 0 (the default) runs the recognition flow; value 1
     * only hands the saved file path back to the caller.
     */
    public static final String RESULT_TYPE = "result_type";
    public static final int RESULT_TYPE_OCR = 0;
    public static final int RESULT_TYPE_PHOTO = 1;

    /**
     * Chooses what the upload button does; the photo-only route is checked before the upload-mode
     * flag.
     */
    private int actionType = RESULT_TYPE_OCR;
    //身份证正反面识别结果，最终回传的json
    private final JSONObject IDJsonObj = new JSONObject();

    /**
     * Directory for saved photos: the external SD path plus "/opensdk". It is passed to
     * PictureUtils.saveBitmap together with filename.
     */
    private String PATH;

    private View sampleLayout;
    private ImageView samplePic;
    private ImageView idCard;
    private TextView reload;
    private TextView upload;

    /**
     * Filled only by handler message 0. Both uploadImg and returnImg read it, and uploadImg stops
     * if it is empty.
     */
    private String photoFilePath;

    /**
     * Static, so it is shared by all instances. onDestroy nulls it so a later screen cannot pick
     * up a previous photo. When set, it carries a "data:image/jpg;base64," prefix.
     */
    protected static String base64Str;
    /**
     * Built as userId_type.jpg for each side, e.g. "u1_4.jpg", so the front and back files do not
     * overwrite each other.
     */
    private String filename;

    private String image_type;//正反面识别类型
    private String[] image_types;//有可能是身份证正反面，也有可能是单独的正面或反面
    /**
     * Starts at -1, so the first nextImageType call lands on index 0. It only moves forward after
     * that.
     */
    private int currentImageIndex = -1;//当前识别的正反面程序执行到哪个了

    private TextView mPreviewTitle;
    private String mainColor;

    /**
     * Set true once an image arrives as a URI. It changes the reload label, makes reload reopen
     * the picker, and makes a cancelled pick close the screen.
     */
    private boolean isSelectPhotoAction;//是否是选择相册图片操作

    /**
     * Kept only so onDestroy can recycle it.
     */
    private Bitmap idCardBM;

    /**
     * The what codes mean: 0 carries the saved file path in obj and triggers onPhotoFinish; 1
     * shows the image-failure tip. Runnables posted here run on the looper of the thread that
     * built the activity.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    photoFilePath = (String) msg.obj;
                    onPhotoFinish(photoFilePath);
                    break;
                case 1:
                    Common.tips(NewIdentityPhotoPreviewActivity.this, "获取图片失败,请重新从相册选择");
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLogger.e("IdentityPhotoActivity onCreate");

        // nextImageType reads image_types, so dispatchImageType must already have run. This first
        // call selects image_types[0] and refreshes the sample and filename for it.
        if (transformer != null) {
            nextImageType();
            refreshImageType(image_type);
            // Flag "1" shows the sample layout and the plain check title; any other value hides
            // the sample and shows the coloured hint title.
            sampleLayout.setVisibility("1".equals(transformer.getIsNeedSample()) ? View.VISIBLE : View.GONE);
            mPreviewTitle.setText("1".equals(transformer.getIsNeedSample()) ? "请您核对照片" : TextUtil.fromHtml("<font style=color:#FFFFFF>请确保证件照片<font color=#F99E00>文字清晰、边角完整。</font> </font>"));
        }
    }

    @Override
    protected int getLayoutId() {
        // Locks the screen to landscape before the layout id is handed back.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        return R.layout.fxc_kh_activity_new_identity_preview_photo;
    }

    @Override
    protected void findViews() {
        sampleLayout = findViewById(R.id.sample_layout);
        samplePic = (ImageView) findViewById(R.id.fxc_kh_iv_sample_pic);
        idCard = (ImageView) findViewById(R.id.fxc_kh_iv_takePhoto_idCard);
        reload = (TextView) findViewById(R.id.fxc_kh_takephoto_btn_reload);
        upload = (TextView) findViewById(R.id.fxc_kh_takephoto_btn_upload);

        mPreviewTitle = (TextView) findViewById(R.id.preview_title);
    }

    @Override
    protected void initViews() {
        //设置锁屏提示
        setLockTips(transformer.getLockTips());

        //设置按钮背景颜色
        Drawable drawable = PictureUtils.setDrawableColor(upload.getBackground(), mainColor);
        // The tint uses mainColor, which initData falls back to a default value when the
        // transformer gives none.
        upload.setBackgroundDrawable(drawable);
    }

    @Override
    protected void initData() {
        MyLogger.e("IdentityPhotoActivity initData()");
        super.initData();

        if (transformer == null) {//不做处理
            Common.tips(this, "数据异常");
            finishWithCallback(null);
            return;
        }
        // A missing extra means the recognition flow (0).
        actionType = getIntent().getIntExtra(RESULT_TYPE, RESULT_TYPE_OCR);

        try {
            // The subdirectory is appended to whatever path the loader gives back; a failed lookup
            // raises IOException.
            PATH = DirectoryLoader.getExtSDCardPath(this) + "/opensdk";
        } catch (IOException e2) {
            Toast.makeText(this, "启动拍照失败，请检查是否开启SD卡读写权限", Toast.LENGTH_SHORT).show();
            finishWithCallback(null);
        }
        // Splits the requested sides, e.g. "4,5", and rejects bad counts before any side is
        // processed.
        dispatchImageType(transformer.getImgType());

        mainColor = transformer.getMainColor();
        if (TextUtils.isEmpty(mainColor)) {
            mainColor = "#2F85FF";//--默认颜色
        }

        // The launch intent itself is expected to carry the image URI; without one the failure tip
        // is shown.
        handleImageData(getIntent());
    }

    /**
     * Decodes the URI with 1000 by 1000 passed as size limits. A null intent, a missing URI or a
     * failed decode all send message 1 and go no further.
     */
    private void handleImageData(Intent data) {
        if (data != null && data.getData() != null) {
            Bitmap bitmap = BitmapUtils.loadBitmapWithUri(this, data.getData(), 1000, 1000);
            if (bitmap == null) {//图片加载失败
                mHandler.sendEmptyMessage(1);
                return;
            }
            // Set before saving so onPhotoFinish labels the button "重选" rather than "重拍".
            isSelectPhotoAction = true;
            postStoragePhoto(bitmap);
        } else {
            mHandler.sendEmptyMessage(1);
        }
    }

    private void dispatchImageType(String image_type) {
        // String.split never returns an empty array: "" gives [""], which passes this check but is
        // rejected later by refreshImageType. "4,5,4" gives three entries and fails here.
        image_types = image_type.split(",");
        if (image_types.length <= 0 || image_types.length > 2) {
            Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
            finishWithCallback(null);
        }
    }

    /**
     * Trace for ["4","5"]: the first call gives index 0 ("4") and true, the second gives index 1
     * ("5") and true, the third gives false. For ["4"] the second call already returns false, and
     * that false triggers delivery of the results.
     */
    private boolean nextImageType() {
        if (image_types.length < 1) {
            return false;
        }

        if (currentImageIndex == -1) {//第一个
            currentImageIndex = 0;
        } else if (currentImageIndex < image_types.length - 1) {//还有下一个
            currentImageIndex++;
        } else {//结束
            return false;
        }

        image_type = image_types[currentImageIndex];
        return true;
    }

    private void refreshImageType(String currentImageType) {
        MyLogger.e("IdentityPhotoActivity " + " dispatchImageType currentImageType = " + currentImageType);
        // The filename must be rebuilt before postStoragePhoto saves, because saving writes under
        // this name.
        filename = transformer.getUserId() + "_" + currentImageType + ".jpg";
        if (image_types.length <= 0 || image_types.length > 2) {
            Common.tips(this, "数据异常");
            finishWithCallback(null);
        } else if ("4".equals(currentImageType)) {
            samplePic.setImageResource(R.drawable.fxc_kh_ic_photograph_sample_pic);
            TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_START, createEventParams(null));
        } else if ("5".equals(currentImageType)) {
            samplePic.setImageResource(R.drawable.fxc_kh_ic_photograph_sample_pic_back);
            TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_START, createEventParams(null));
        } else {
            Common.tips(this, "数据异常");
            finishWithCallback(null);
        }
    }

    @Override
    protected void setListeners() {
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any side other than "4" is logged as the back event.
                if ("4".equals(image_type)) {
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_TAKE_RELOAD, createEventParams(null));
                } else {
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_TAKE_RELOAD, createEventParams(null));
                }
                onReload();
            }
        });
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("4".equals(image_type)) {
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_TAKE_COMMIT, createEventParams(null));
                } else {
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_COMMIT, createEventParams(null));
                }
                // Order matters here. Photo mode wins over both the H5 route and the upload route,
                // and isAppUpload 0 sends base64 straight to H5 without going through OCR.
                if (actionType == RESULT_TYPE_PHOTO) {
                    returnImg();
                } else if (transformer.getIsAppUpload() == 0) {
                    //不由APP上传，把base64数据回传给H5
                    returnToH5();
                } else {
                    uploadImg();
                }
            }
        });
    }

    /**
     * Returns only the path of the current side. Any remaining side in image_types is not
     * processed.
     */
    private void returnImg() {
        Intent data = new Intent();
        data.putExtra("filePath", photoFilePath);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Stores base64Str under the key for the current side. If another side remains, onReload
     * fetches it; otherwise the collected object is delivered.
     */
    private void returnToH5() {
        try {
            if ("4".equals(image_type)) {
                IDJsonObj.put("frontBase64", base64Str);
            } else if ("5".equals(image_type)) {
                IDJsonObj.put("backBase64", base64Str);
            }

            if (!nextImageType()) {
                postSendH5Message();
            } else {
                onReload();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty photoFilePath means no image was saved, so the screen closes instead of uploading.
     */
    private void uploadImg() {
        if (TextUtils.isEmpty(photoFilePath)) {
            Common.tips(this, "图片路径异常,请重试!");
            finishWithCallback(null);
            return;
        }
        HashMap<String, String> params = transformer.createParameterMap();
        if ("4".equals(image_type)) {
            params.put("image_type", "idfrontimg");
        } else {
            params.put("image_type", "idbackimg");
        }
        // Asks the server for OCR. The response carries the fields that onOCRResult maps into
        // IDJsonObj.
        params.put("is_ocr", "1");

        params.put("fileUploadUrl", transformer.getUrl());
        params.put("filePath", photoFilePath);
        params.put("fileUploadKey", transformer.getFileUploadKey());
        params.put("fileName", filename);

        showProgress();
        // The progress dialog is dismissed in both callbacks. On error, the side's upload event is
        // logged with the message and onReload offers the image again.
        startTask(new UploadFileRequest(params, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                //--隐藏进度条
                dismissProgress();
                MyLogger.e(response.toString());
                onOCRResult(response.toString());
            }

            @Override
            public void onErrorResponse(Exception exception) {
                exception.printStackTrace();
                //--隐藏进度条
                dismissProgress();
                Common.tips(NewIdentityPhotoPreviewActivity.this, "网络异常了，请重试！");
                Map<String, String> params = createEventParams("网络异常了，请重试！");
                if("4".equals(image_type)){
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_UPLOAD_RESULT, params);
                }else{
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_UPLOAD_RESULT, params);
                }

                onReload();
            }
        }));
    }

    /**
     * Decodes the saved file for the preview and builds base64Str from it. If encoding fails, the
     * preview is left unchanged and onReload runs instead.
     */
    private void onPhotoFinish(String filePath) {
        idCardBM = BitmapFactory.decodeFile(filePath);

        try {
            base64Str = "data:image/jpg;base64," + BitmapUtils.fileToBase64(filePath);
        } catch (Exception e) {
            e.printStackTrace();
            Common.tips(NewIdentityPhotoPreviewActivity.this, "获取图片失败");
            onReload();
            return;
        }

        idCard.setImageBitmap(idCardBM);
        // setImageURI replaces the bitmap set just above, so the ImageView ends up showing the
        // file loaded from its URI.
        idCard.setImageURI(Uri.fromFile(new File(filePath)));
        reload.setText(isSelectPhotoAction ? "重选" : "重拍");
    }

    /**
     * In gallery mode this reopens a picker with request code 2, which onActivityResult routes
     * back to handleImageData. Otherwise it only refreshes the sample and filename for the current
     * side and drops the bitmap.
     */
    private void onReload() {
        if (isSelectPhotoAction) {
            Intent intent;
            try {
                // The constructor and setDataAndType never throw ActivityNotFoundException. If no
                // picker exists, startActivityForResult throws instead, and the content chooser
                // below is used.
                intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // If no ACTION_PICK handler exists, the ActivityNotFoundException is caught and
                // the generic content picker is used instead.
                startActivityForResult(intent, 2);
            } catch (ActivityNotFoundException e) {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, 2);
            }
        } else {
            refreshImageType(image_type);
            idCardBM = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2 with RESULT_OK is processed. Any non-OK result in gallery mode, such
        // as a cancelled pick, closes the screen.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                handleImageData(data);
            }
        } else if (isSelectPhotoAction) {// 取消选择，关闭当前页面
            finishWithCallback(null);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Trims the width to rawHeight / 0.64, centred. Example: for 1280x720, width = 1125 and 1280 >
     * 1125, so the crop starts at x = (1280 - 1125) / 2 = 77 and keeps 1125x720. Narrower images
     * are saved unchanged.
     */
    private void displayPhoto(Bitmap rawBitmap) {
        int rawWidth = rawBitmap.getWidth();
        int rawHeight = rawBitmap.getHeight();

        int width = (int) (rawHeight / 0.64);
        if (rawWidth > width) {
            postStoragePhoto(Bitmap.createBitmap(rawBitmap, (rawWidth - width) / 2, 0, width, rawHeight));
        } else {
            postStoragePhoto(rawBitmap);
        }
    }

    private void postStoragePhoto(final Bitmap rawBitmap) {
        // Saving runs as a posted Runnable on mHandler, and its result comes back as message 0 or
        // 1 on the same handler.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // 优先使用传入的水印图片
                String transformImgName = transformer.getWatermarkImgName();
                Bitmap bitmap;
                if (!TextUtils.isEmpty(transformImgName)) {
                    //--去掉文件名后缀
                    int index = transformImgName.lastIndexOf(".");
                    if (index != -1) {
                        // Drops everything from the last dot, so "mark.png" becomes "mark" for the
                        // resource lookup.
                        transformImgName = transformImgName.substring(0, transformImgName.lastIndexOf("."));
                    }
                    int resId = ResourceUtil.getResourceID(NewIdentityPhotoPreviewActivity.this, "drawable", transformImgName);
                    bitmap = BitmapFactory.decodeResource(getResources(), resId);
                } else {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fxc_kh_takephoto_watermark);
                }
                int compressSize = transformer.getCompressSize();

                // Saves with the transformer's compress size under PATH/filename. An empty
                // returned path counts as failure.
                String _filePath = PictureUtils.saveBitmap(rawBitmap, compressSize, bitmap, PATH, NewIdentityPhotoPreviewActivity.this.filename);
                if (!TextUtils.isEmpty(_filePath)) {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = _filePath;
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(1);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with a null callback result, and the event is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithCallback(null);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        MyLogger.e("IdentityPhotoActivity activity onDestroy");
        super.onDestroy();
        // The bitmap is recycled and the shared static base64Str is cleared when the screen is
        // destroyed.
        if (idCardBM != null) idCardBM.recycle();
        base64Str = null;
    }

    private void onOCRResult(String result) {
        // Parses the server JSON with Gson. Error code "-999" shows the logout notice before
        // either side is handled.
        IdentityCard identityCard = new Gson().fromJson(result, IdentityCard.class);
        String error_no = identityCard.getError_no();
        String error_info = identityCard.getError_info();
        if ("-999".equals(error_no)) {
            showLogoutNoticeDialog(-999, "您还未登录");
            return;
        }
        if ("4".equals(image_type)) {//身份证正面
            // Success ("0") reads only the first entry of results and adds the front fields, the
            // front base64 and the front file data to IDJsonObj.
            if ("0".equals(error_no)) {//身份证解析成功
                List<IdentityCard> results = identityCard.getResults();
                IdentityCard id = results.get(0);

                try {
                    IDJsonObj.put("errorNo", "0");
                    IDJsonObj.put("idNo", id.getIdno());
                    IDJsonObj.put("custName", id.getCustname());
                    IDJsonObj.put("native", id.getNativeAdress());
                    IDJsonObj.put("birthday", id.getBirthday());
                    IDJsonObj.put("ethnicName", id.getEthnicname());
                    IDJsonObj.put("frontBase64", base64Str);
                    IDJsonObj.put("frontFilePath", id.getFilepath());
                    IDJsonObj.put("frontSecret", id.getSecret());
                    IDJsonObj.put("userSex", id.getSex());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                onUploadSuccess();
                TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_UPLOAD_RESULT, createEventParams(null));
            } else {
                // On failure the server's error_info is shown, the same side is offered again, and
                // the text is logged as the event error.
                Common.tips(NewIdentityPhotoPreviewActivity.this, error_info);

                onReload();
                TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_UPLOAD_RESULT, createEventParams(error_info));
            }
        } else if ("5".equals(image_type)) {//身份证反面
            // Adds the back-side authority and validity dates plus the back base64 and file data.
            // The front keys stay in IDJsonObj, so both sides are sent together.
            if ("0".equals(error_no)) {//身份证解析成功
                List<IdentityCard> results = identityCard.getResults();

                IdentityCard bid = results.get(0);

                try {
                    IDJsonObj.put("errorNo", "0");
                    IDJsonObj.put("policeOrg", bid.getPoliceorg());
                    IDJsonObj.put("idbeginDate", bid.getIdbegindate());
                    IDJsonObj.put("idendDate", bid.getIdenddate());
                    IDJsonObj.put("backBase64", base64Str);
                    IDJsonObj.put("backFilePath", bid.getFilepath());
                    IDJsonObj.put("backSecret", bid.getSecret());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                onUploadSuccess();
                TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_UPLOAD_RESULT, createEventParams(error_info));
            } else {
                Common.tips(NewIdentityPhotoPreviewActivity.this, error_info);

                onReload();
                TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_UPLOAD_RESULT, createEventParams(error_info));
            }
        }
    }

    @NonNull
    private Map<String, String> createEventParams(String result) {
        Map<String, String> params;
        if (transformer.getExtParams() != null) {
            params = new HashMap<>(transformer.getExtParams());
        } else {
            params = new HashMap<>();
        }
        params.put("event_err", result);
        return params;
    }

    /**
     * Moves on to the next side, or delivers the results when all sides are done.
     */
    private void onUploadSuccess() {
        Common.tips(NewIdentityPhotoPreviewActivity.this, "识别成功");
        if (!nextImageType()) {
            postSendH5Message();
        } else {
            onReload();
        }
    }

    private void postSendH5Message() {
        //阻塞界面点击事件
        setLockTips("数据提交中...");
        showProgress();
        // The AppMessage with function 60050 and the module name is sent only when
        // setCallbackResult returns false.
        if (!setCallbackResult(IDJsonObj)) {
            AppMessage msg = new AppMessage(transformer.getModuleName(), Constant.FUNCTION_60050, IDJsonObj);
            MessageManager.getInstance(this).sendMessage(msg);
        }
        // Finishes 800 ms later on the initializer's handler, leaving time for the lock tip and
        // progress display.
        JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                finish();
            }
        }, 800);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onMyJpegCallback(byte[] rawPhotoBuffer, Camera camera) {
        // The size shown is integer KB, so 614400 bytes logs as 600.
        MyLogger.e(String.format("拍照原始图片大小为:%sKB", rawPhotoBuffer.length / 1024));

        Bitmap photoBitmap;
        if (rawPhotoBuffer.length > 512 * 1024) {
            //--获得压缩后的图片大小
            photoBitmap = PictureUtils.getSmallBitmap(rawPhotoBuffer, 800, 480);
        } else {
            photoBitmap = PictureUtils.loadBitmapWithByte(rawPhotoBuffer);
        }
        if (photoBitmap != null) {
            displayPhoto(photoBitmap);
        }
        System.gc();
    }
}
