/*
 * Lets the user pick an identity-document photo from the gallery, runs card recognition on it and
 * reports the outcome to the framework as AppMessage 60050, or 60061 for img_type "6". initData
 * parses the intent's JSON into transformer, builds param and opens the picker. onActivityResult
 * decodes the chosen file and starts asynchronous recognition, whose success callback feeds
 * getCardInfo. getCardInfo checks quality, copies the recognized fields into param and calls
 * uploadImage, which scales, watermarks and Base64-encodes the image off the main thread. mHandler
 * reports success or failure and builderRootPanel starts the network upload from the saved file.
 */
package com.jalvirex.account.v3.mobile.account.activitys;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.compatible.CallBack;
import com.android.thinkive.framework.compatible.MessageAction;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.util.ResourceUtil;
import com.jalvirex.account.v3.android.media.callback.NetCallBackOk;
import com.jalvirex.account.v4.android.tools.ImageUtil;
import com.jalvirex.fxc.open.base.tools.PictureUtils;

import dalravex.carddom.DomCardManager;
import dalravex.dom.CardInfo;
import dalravex.domEngine.EngineManager;
import dalravex.domUtils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：选择相册进行相关证件的识别并获取
 */
public class PhotoRecActivity extends Activity {

    /**
     * Message codes handled by mHandler. Each failure code makes the caller receive error_no 2,
     * shows a toast and finishes the activity.
     */
    private static final int MSG_SELECT_FAILED = 1;
    private static final int MSG_TAKE_FAILED = 2;
    /**
     * Static directory for the saved JPEG, set in initData. saveBitmap and the FileBody built in
     * uploadImage both combine it with filename, so both refer to the same file.
     */
    private static String PATH;
    /**
     * PNG bytes of the recognized card image, filled on the scheduler thread in uploadImage and
     * then scaled down into bitmap.
     */
    private byte[] byteImage;
    private int IMG_SIZE;
    // 图片
    private Bitmap bitmap = null;
    private Bitmap bitmapMark = null;
    /**
     * Public and static, so it is shared by every instance and stays set after this activity
     * finishes. It is null when the intent JSON could not be parsed.
     */
    public static JSONObject transformer;//透传数据
    /**
     * Built in initData as client_id + "_" + imgType + ".jpg". For example, clientId "123" and
     * imgType "4" give "123_4.jpg".
     */
    private String filename;
    /**
     * MSG_TAKE_SUCCESS is the only code that sends error_no 0 together with the Base64 image and
     * the recognized fields.
     */
    private static final int MSG_SCAN_FAILED = 4;
    private static final int MSG_SELECT_TYPE_FAILED = 5;
    private static final int MSG_TAKE_SUCCESS = 6;
    /**
     * Request parameters with snake_case keys. initParam fills them first, then getCardInfo adds
     * the recognized values, and builderRootPanel adds the file body before the upload.
     */
    private JSONObject param;
    /**
     * Watermarked image as a data URI ("data:image/jpg;base64,..."), read both by the success
     * message and by the upload.
     */
    private String base64Str;
    /**
     * Points at PATH/filename, the JPEG that saveBitmap writes. builderRootPanel puts it into
     * param and passes its path to the upload.
     */
    private FileBody fileBody;
    /**
     * Last recognition result handed to getCardInfo.
     */
    private CardInfo capture;
    private Bitmap photo = null;
    private Bitmap photoMark = null;

    /**
     * 结果消息处理
     */
    private Handler mHandler = new Handler() {
        // Runs on the main thread. Worker-thread code in uploadImage and the recognition callbacks
        // posts codes here so that toasts and finish() happen on the UI thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent when the picked file cannot be decoded into a bitmap, including when
                // getPaths could not resolve a path.
                case MSG_SELECT_FAILED:
                    sendStartUploadMsg(2);
                    try {
                        Toast.makeText(PhotoRecActivity.this, "获取图片失败,请重新从相册选择", Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    } catch (Exception e) {
                        return;
                    }
                // Sent from uploadImage when compressing, scaling, watermarking or encoding the
                // image throws.
                case MSG_TAKE_FAILED:
                    sendStartUploadMsg(2);
                    try {
                        Toast.makeText(PhotoRecActivity.this, "获取图片失败，请重新调用系统相机进行拍摄", Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        return;
                    }
                // Sent from the recognition engine's failure callback.
                case MSG_SCAN_FAILED:
                    sendStartUploadMsg(2);
                    try {
                        Toast.makeText(PhotoRecActivity.this, "无法识别，请重新选择图片", Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    } catch (Exception e3) {
                        return;
                    }
                case MSG_SELECT_TYPE_FAILED:
                    sendStartUploadMsg(2);
                    try {
                        // The hint shows the front-side text only when param's img_type is "4".
                        // Every other value gets the back-side text.
                        if(param.optString("img_type").equals("4")){
                            Toast.makeText(PhotoRecActivity.this, "请选取身份证正面重试", Toast.LENGTH_LONG).show();
                        }else {
                            Toast.makeText(PhotoRecActivity.this, "请选取身份证反面重试", Toast.LENGTH_LONG).show();
                        }
                        finish();
                        return;
                    } catch (Exception e4) {
                        return;
                    }
                case MSG_TAKE_SUCCESS:
                    // Builds the final result message. It depends on base64Str having been set by
                    // uploadImage and on the fields that getCardInfo wrote into param.
                    JSONObject result = new JSONObject();
                    try {
                        result.put("error_no", 0);
                        // Echoes the isUpload mode from the intent, so the caller can tell whether
                        // a network upload from builderRootPanel will follow.
                        result.put("isUpload", transformer.optString("isUpload"));
                        result.put("base64", base64Str);
                        // Type "4" returns the front-side fields and "5" the back-side fields. Any
                        // other type returns only error_no, isUpload, base64 and funcNo.
                        if("4".equals(param.optString("img_type"))){
                            //正面
                            result.put("idNo",param.optString("idno"));
                            result.put("custName",param.optString("custname"));
                            result.put("userSex",param.optString("usersex"));
                            result.put("birthday",param.optString("birthday"));
                            result.put("native",param.optString("native"));
                            result.put("ethnicName",param.optString("ethnicname"));

                        } else if ("5".equals(param.optString("img_type"))) {
                            result.put("idBeginDate", param.optString("idbegindate"));
                            result.put("idEndDate",param.optString("idenddate"));
                            result.put("policeOrg",param.optString("policeorg"));
                        }
                        // funcNo is put last, so if an earlier put throws, the message is still
                        // sent but without funcNo.
                        result.put("funcNo", 60050);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Sent through MessageManager to the listener registered for 60050. The
                    // activity then finishes.
                    AppMessage appMessage = new AppMessage(60050, result);
                    MessageManager.getInstance(PhotoRecActivity.this).sendMessage(appMessage);
                    finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i("onCreate");
        // Both translucent flags need API 19 (KITKAT) or higher, so older devices keep the default
        // window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        initData();
    }

    /**
     * Status-only variant, which sends an empty error_info.
     */
    private void sendStartUploadMsg(int state) {
        sendStartUploadMsg(state, "");
    }

    /**
     * Single channel for progress and errors under funcNo 60050. Values used in this class are 1
     * (recognition accepted), 2 (failure) and -101 (quality problem), while success with data goes
     * through MSG_TAKE_SUCCESS with 0.
     */
    private void sendStartUploadMsg(int state, String errorInfo) {
        JSONObject result = new JSONObject();
        try {
            result.put("funcNo", 60050);
            result.put("error_no", state);
            result.put("error_info", errorInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppMessage appMessage = new AppMessage(60050, result);
        MessageManager.getInstance(PhotoRecActivity.this).sendMessage(appMessage);
    }


    /**
     * Called from onCreate. It must set transformer, PATH, param and filename before the picker
     * opens, because the later steps read them all.
     */
    public void initData() {
        this.IMG_SIZE = Integer.parseInt("150");
        try {
            // A missing extra makes the JSONObject constructor throw. That JSONException is caught
            // here, leaving transformer null.
            transformer = new JSONObject(getIntent().getStringExtra("intent_trans_params"));
        } catch (JSONException e) {
            e.printStackTrace();
            transformer = null;
        }
        // With no parseable parameters, the activity finishes without opening the picker or
        // sending any 60050 message.
        if (transformer == null) {
            Toast.makeText(getApplicationContext(), "数据异常", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Up to API 28 the save directory is the app's internal files directory. Newer
            // versions use the app-specific pictures directory. Both append the configured
            // VIDEO_SAVE_PATH.
            if(Build.VERSION.SDK_INT<=28){
                PATH = getFilesDir().getPath() + ConfigManager.getInstance().getSystemConfigValue("VIDEO_SAVE_PATH");
            }else{
                PATH =getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()+ ConfigManager.getInstance().getSystemConfigValue("VIDEO_SAVE_PATH");
            }
            initParam();
            // param must be built before this line, since the name reads client_id from it.
            filename=param.optString("client_id") + "_" +transformer.optString("imgType") + ".jpg";

            // 选择相册
            Intent intent1 = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // setDataAndType repeats the same URI and limits the picker to image MIME types.
            intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            // Request code 100 is the only code onActivityResult accepts; any other code just
            // finishes.
            startActivityForResult(intent1, 100);
        }
    }

    /**
     * 初始化参数集合
     */
    private void initParam() {
        // Renames the camelCase keys of transformer to the snake_case keys the rest of the class
        // reads. Because optString returns "" for missing keys, absent values become empty
        // strings, not nulls.
        this.param = new JSONObject();
        try {
            this.param.put("business_type", transformer.optString("businessType"));
            this.param.put("client_id", transformer.optString("clientId"));
            this.param.put("user_token", transformer.optString("userToken"));
            this.param.put("img_type", transformer.optString("imgType"));
            this.param.put("url", transformer.optString("url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns one recognition result into either a rejection or a filled param followed by
     * uploadImage. It always ends with finish().
     */
    private void getCardInfo(CardInfo info) {
        capture = info;

        // Collects the quality defects, comma-separated in the order they are checked. For
        // example, a far and blurred capture gives "过远,模糊".
        String info_content = "";
        if (capture.isFar) {
            info_content += "过远";
        }
        //模糊
        if (capture.isBlurred) {
            if (!TextUtils.isEmpty(info_content)) {
                info_content += ",";
            }
            info_content += "模糊";
        }
        //反光
        if (capture.isReflective) {
            if (!TextUtils.isEmpty(info_content)) {
                info_content += ",";
            }
            info_content += "反光";
        }
        //缺角
        if (capture.isOutside) {
            if (!TextUtils.isEmpty(info_content)) {
                info_content += ",";
            }
            info_content += "缺角";
        }
        //变形
        if (capture.isDeformed) {
            if (!TextUtils.isEmpty(info_content)) {
                info_content += ",";
            }
            info_content += "变形";
        }
        //遮挡
        if (capture.isCover) {
            if (!TextUtils.isEmpty(info_content)) {
                info_content += ",";
            }
            info_content += "遮挡";
        }
        // Any defect sends error_no -101 with the joined list and stops before any field is read.
        if (!TextUtils.isEmpty(info_content)) {
            sendStartUploadMsg(-101, "图片" + info_content + ",请重新选择");
            finish();
            return;
        }

        // The branch is chosen by the intent's "img_type" extra, not by param's img_type. A
        // missing extra makes this String switch throw, and an unknown value skips to finish().
        switch (getIntent().getStringExtra("img_type")) {
            case "4":
                // A front-side pick needs "cardNum", "name", "gender", "birth", "address" and
                // "nation". If one is missing, the caller gets error_no 2, a toast is shown and
                // the activity finishes.
                if (capture.items.get("cardNum") == null || capture.items.get("name") == null
                        || capture.items.get("gender") == null || capture.items.get("birth") == null
                        || capture.items.get("address") == null || capture.items.get("nation") == null) {
                    sendStartUploadMsg(2, "请选取身份证正面重试");
                    Toast.makeText(PhotoRecActivity.this, "请选取身份证正面重试", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                // Sends error_no 1 once the required items are present, before the fields are
                // copied and the image is processed.
                sendStartUploadMsg(1);
                try {
                    param.put("idno", capture.items.get("cardNum").item_words);
                    param.put("custname", capture.items.get("name").item_words);
                    param.put("usersex", capture.items.get("gender").item_words);
                    // An 8-character birth value is reformatted with dashes, for example
                    // "19900101" becomes "1990-01-01". Any other length is stored unchanged.
                    if (capture.items.get("birth").item_words.length() == 8) {
                        param.put("birthday", capture.items.get("birth").item_words.substring(0, 4) + "-"
                                + capture.items.get("birth").item_words.substring(4, 6) + "-" + capture.items.get("birth").item_words.substring(6, 8));
                    } else {
                        param.put("birthday", capture.items.get("birth").item_words
                        );
                    }
                    param.put("native", capture.items.get("address").item_words);
                    param.put("ethnicname", capture.items.get("nation").item_words);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                uploadImage(capture.cardImg);
                break;
            case "5":
                // A back-side pick requires "validDate". Without it the caller gets error_no 2 and
                // a toast.
                if (capture.items.get("validDate") == null) {
                    sendStartUploadMsg(2, "请选取身份证反面重试");
                    Toast.makeText(PhotoRecActivity.this, "请选取身份证反面重试", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                sendStartUploadMsg(1);
                try {
                    // The validity text must split into exactly two parts on "-". For example,
                    // "2010.05.01-2030.05.01" gives "2010.05.01" and "2030.05.01".
                    if (!TextUtils.isEmpty(capture.items.get("validDate").item_words)
                            && capture.items.get("validDate").item_words.split("-").length == 2) {
                        String enableTime = capture.items.get("validDate").item_words.split("-")[0];
                        // A 10-character date keeps characters 0–3, 5–6 and 8–9, whatever the
                        // separators are, so "2010.05.01" becomes "2010-05-01". Any other length
                        // falls back to "1900-01-01".
                        if (enableTime.length() == 10) {
                            param.put("idbegindate", enableTime.substring(0, 4) + "-" + enableTime.substring(5, 7) + "-" + enableTime.substring(8, 10));
                        } else {
                            param.put("idbegindate", "1900-01-01");
                        }
                        String endTime = capture.items.get("validDate").item_words.split("-")[1];
                        // An end part of any length other than 10 is stored as "长期".
                        if (endTime.length() == 10) {
                            param.put("idenddate", endTime.substring(0, 4) + "-" + endTime.substring(5, 7) + "-" + endTime.substring(8, 10));
                        } else {
                            param.put("idenddate", "长期");
                        }
                    } else {
                        // When the text is empty or does not split into two parts, fixed
                        // placeholder dates are stored.
                        param.put("idbegindate", "1900-01-01");
                        param.put("idenddate", "2000-01-01");
                    }

                    // "issuance" is read without a null check, unlike "validDate".
                    param.put("policeorg", capture.items.get("issuance").item_words);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                uploadImage(capture.cardImg);
                break;
            // Type "6" sends the recognized values and the card image straight out as message
            // 60061. It does not use the upload path or the 60050 result.
            case "6":
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("funcNo", 60061);
                    jsonObject.put("cardNum", capture.items.get("address").item_words);
                    jsonObject.put("cardName", capture.items.get("nation").item_words);
                    jsonObject.put("cardType", capture.items.get("nation").item_words);
                    jsonObject.put("cardImg", capture.cardImg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppMessage appMessage = new AppMessage(60061, jsonObject);
                MessageManager.getInstance(this).sendMessage(appMessage);
                break;
        }

        // Reached after any of the three branches or an unmatched type. Front and back picks have
        // by then only started the asynchronous work in uploadImage.
        finish();
    }

    /**
     * Decodes the drawable named "cj_shuiying" and lets ImageUtil.createBitmap combine it with the
     * source, passing param's img_type.
     */
    private Bitmap addWaterMark(Bitmap source) {
        //获取需要的资源
        Bitmap waterMark = BitmapFactory.decodeResource(PhotoRecActivity.this.getResources(), ResourceUtil.getResourceID(this, "drawable", "cj_shuiying"));
        //根据传入的图片类型合成
        Bitmap bitmapNow = ImageUtil.createBitmap(source, waterMark, param.optString("img_type"));
        // Returns the combined bitmap. uploadImage encodes this watermarked version, while
        // saveBitmap writes the unwatermarked scaled one.
        return bitmapNow;
    }


    /**
     * 获取图片并上传
     */
    private void uploadImage(final Bitmap IDCardImage) {
        // The work runs inside a scheduler callback, so the fields it writes (byteImage, bitmap,
        // bitmapMark, base64Str) are filled only after this method returns.
        try {
            JalvirexInitializer.getInstance().getScheduler().start(new CallBack.SchedulerCallBack() {
                @Override
                public void handler(MessageAction messageAction) {
                    try {

                        // 1 转化为二进制流
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality argument of 100 has no effect on the
                        // output.
                        IDCardImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byteImage = baos.toByteArray();
                        // Sending MSG_TAKE_FAILED here does not stop the steps below.
                        if (byteImage == null) {
                            mHandler.sendEmptyMessage(MSG_TAKE_FAILED);
                        }
                        // 2 生成缩放图片
                        bitmap = PictureUtils.getSmallBitmap(byteImage, 500, 500);
                        bitmapMark = addWaterMark(bitmap);
                        base64Str = ImageUtil.bitmapToBase64(bitmapMark);
                        base64Str = "data:image/jpg;base64," + base64Str;
                        // In "h5" and "async" mode (case-insensitive) the Base64 result goes to
                        // the caller right away through MSG_TAKE_SUCCESS.
                        if (transformer.optString("isUpload").equalsIgnoreCase("h5")
                                || transformer.optString("isUpload").equalsIgnoreCase("async")) {
                            mHandler.sendEmptyMessage(MSG_TAKE_SUCCESS);
                        }
                        // In every mode except "h5", including "async", the scaled image is saved
                        // to disk and builderRootPanel is posted to the main thread to start the
                        // network upload.
                        if(!transformer.optString("isUpload").equalsIgnoreCase("h5")){
                            saveBitmap(bitmap);
                            // A final local copy lets the posted Runnable use the bitmap as it was
                            // at this point.
                            final Bitmap bitmapMark2 = bitmapMark;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    builderRootPanel(bitmapMark2);
                                }
                            });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(MSG_TAKE_FAILED);
                    }
                }

            });
        } catch (Exception e) {
            // If the scheduler cannot even start the callback, the caller gets the capture-failure
            // message.
            mHandler.sendEmptyMessage(MSG_TAKE_FAILED);
        }
        // 生成file
        fileBody = new FileBody(new File(PATH, filename));
    }

    /**
     * Returns the FileBody set at the end of uploadImage, or null before uploadImage has run.
     */
    public FileBody getFileBody() {
        return fileBody;
    }

    /**
     * Attaches the file under idcard_frontimg for img_type "4" (case-insensitive) and under
     * idcard_backimg for any other type. It then starts the upload with param, base64Str and the
     * saved file's path.
     */
    private void builderRootPanel(Bitmap markedBitmap) {
        try {
            if (param.optString("img_type").equalsIgnoreCase("4")) {
                param.put("idcard_frontimg", this.getFileBody());
            } else {
                param.put("idcard_backimg", this.getFileBody());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new thread hands the NetCallBackOk upload task to the scheduler, so the posting main
        // thread does not make that call itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JalvirexInitializer.getInstance().getScheduler().start(NetCallBackOk.getInstance().uploadImage(param, base64Str, fileBody.getFile().getPath()));
            }
        }).start();
    }

    //相册交互后的回调方法
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker (any result other than RESULT_OK) just finishes, without sending a
        // 60050 message.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                Uri selectedImage = data.getData();
                // When getPaths returns null, getDiskBitmap's File constructor throws. The catch
                // there turns that into a null bitmap and so into MSG_SELECT_FAILED.
                String realPath = getPaths(PhotoRecActivity.this, selectedImage);
                Bitmap diskBitmap = getDiskBitmap(realPath);
                // If the picked file cannot be decoded, the caller is notified and the activity
                // finishes.
                if (diskBitmap == null) {
                    mHandler.sendEmptyMessage(MSG_SELECT_FAILED);
                    return;
                }
                // The engine is initialized only while it reports no card types, so later picks
                // reuse the types set by the first initialization.
                if (EngineManager.getInstance().getCardTypes() == null) {
                    EngineManager.getInstance().initEngine(this, new EngineManager.cardType[]{getCardType()});
                }
                // setMargin(20) is set on the shared DomCardManager before each recognition call.
                DomCardManager.getInstance().setMargin(20);
                // Recognition is asynchronous. finish() below runs right after starting it, and
                // results reach the caller only through the callbacks' messages.
                DomCardManager.getInstance().recPhotoAsync(new DomCardManager.PhotoCallBack() {
                    @Override
                    public void onPhotoRecSuccess(List<CardInfo> cards) {
                        // Only the first recognized card is used. Any further cards in the list
                        // are ignored.
                        getCardInfo(cards.get(0));
                    }

                    @Override
                    public void onPhotoRecParticularSuccess(List<Parcelable> cards) {

                    }

                    @Override
                    public void onPhotoRecFailed(Bitmap bm) {
                        // Recognition failure reports error_no 2 through MSG_SCAN_FAILED.
                        mHandler.sendEmptyMessage(MSG_SCAN_FAILED);
                        finish();
                    }
                }, diskBitmap, this, new EngineManager.cardType[]{getCardType()});
                finish();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    //获取选中图片的绝对路径
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public String getPaths(Activity activity, Uri uri) {
        // A content URI is resolved through the MediaStore DATA column. The result is null when
        // the column is absent or the cursor is empty.
        if (uri.getScheme().compareTo(ContentResolver.SCHEME_CONTENT) == 0) {
            Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String img_path = (columnIndex >= 0 && cursor.moveToFirst()) ? cursor.getString(columnIndex) : null;
                cursor.close();
                return img_path;
            }
        } else if (uri.getScheme().compareTo(ContentResolver.SCHEME_FILE) == 0) {
            return uri.toString().replace("file://", "");
        }
        return null;
    }

    /**
     * Returns null when the file does not exist, cannot be decoded, or the path is null. The
     * exception is logged, not rethrown.
     */
    private Bitmap getDiskBitmap(String path) {
        Bitmap bitmap = null;
        try {
            File file = new File(path);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(path);
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
        return bitmap;
    }

    /**
     * 保存图片到本地文件
     */
    public void saveBitmap(Bitmap b) {
        // Writes to the same PATH/filename that uploadImage wraps in fileBody, creating parent
        // directories as needed.
        File file = new File(PATH, filename);
        File dirFile = file.getParentFile();
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fout = new FileOutputStream(file);
            // Saved as JPEG at quality 85. An IOException is swallowed, leaving whatever file
            // state exists for the upload.
            b.compress(Bitmap.CompressFormat.JPEG, 85, fout);
            fout.flush();
            fout.close();
        } catch (IOException e) {
        }
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    public static int dip2px(Context context, float dpValue) {
        // Rounds to the nearest pixel. For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0,
        // then 28.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Returns the raw "nameArr" extra, or null when the intent lacks it.
     */
    public String[] getNameArr() {
        String[] arr = getIntent().getStringArrayExtra("nameArr");
        return arr;
    }

    /**
     * Returns the raw "cardTypeStr" extra, which differs from the "cardType" extra read by
     * getCardType.
     */
    public String getCardTypeStr() {
        String str = getIntent().getStringExtra("cardTypeStr");
        return str;
    }

    /**
     * Maps the intent's "cardType" extra, "1" to "11", to an engine card type. The result is used
     * both for engine initialization and for each recognition call.
     */
    public EngineManager.cardType getCardType() {
        EngineManager.cardType cardType;
        Intent intent = getIntent();
        String cardTypeStr = intent.getStringExtra("cardType");

        switch (cardTypeStr) {
            case "1":
                cardType = EngineManager.cardType.DALRAVEXCardTypeBANKCARD;
                break;
            case "2":
                cardType = EngineManager.cardType.DALRAVEXCardTypeIDCARD;
                break;
            case "3":
                cardType = EngineManager.cardType.DALRAVEXCardTypeGAT_RES_PERMIT;
                break;
            case "4":
                cardType = EngineManager.cardType.DALRAVEXCardTypeBUSINESS_LICENSE;
                break;
            case "5":
                cardType = EngineManager.cardType.DALRAVEXCardTypeHK_IDCARD;
                break;
            case "6":
                cardType = EngineManager.cardType.DALRAVEXCardTypeMO_IDCARD;
                break;
            case "7":
                cardType = EngineManager.cardType.DALRAVEXCardTypeGATJMLWNDTXZ;
                break;
            case "8":
                cardType = EngineManager.cardType.DALRAVEXCardTypeIDCARD_FOREIGN;
                break;
            case "9":
                cardType = EngineManager.cardType.DALRAVEXCardTypeTMP_IDCARD;
                break;
            case "10":
                cardType = EngineManager.cardType.DALRAVEXCardTypePASSPORT;
                break;
            case "11":
                cardType = EngineManager.cardType.DALRAVEXCardTypeDLJMLWGATTXZ;
                break;
            // An unlisted value throws IllegalStateException. A missing extra makes the String
            // switch throw before reaching this branch.
            default:
                throw new IllegalStateException("Unexpected value: " + intent.getStringExtra("cardType"));
        }
        return cardType;
    }

}
