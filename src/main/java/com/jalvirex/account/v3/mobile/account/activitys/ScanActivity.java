package com.jalvirex.account.v3.mobile.account.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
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
import com.jalvirex.fxc.open.base.logger.Logger;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.mobile.account.R;

import dalravex.carddom.CaptureActivity;
import dalravex.carddom.DataCallBack;
import dalravex.carddom.DomCardManager;
import dalravex.carddom.ExStatus;
import dalravex.dom.CardInfo;
import dalravex.domEngine.EngineManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * No layout of its own is set in onCreate; the recognizer supplies the capture screen and reports
 * back to this instance, which it receives as the DataCallBack in openDetect.
 */
public class ScanActivity extends Activity implements DataCallBack, View.OnClickListener {
    /**
     * Message codes handled by mHandler. Every failure code makes it send error_no 2, show a toast
     * and finish; MSG_TAKE_SUCCESS sends error_no 0 with the recognized fields and the base64
     * image.
     */
    private static final int MSG_SELECT_FAILED = 1;
    private static final int MSG_TAKE_FAILED = 2;
    private static final int MSG_SCAN_FAILED = 4;
    private static final int MSG_SELECT_TYPE_FAILED = 5;
    private static final int MSG_TAKE_SUCCESS = 6;
    /**
     * Directory for the saved card image. It is set only in openDetect, and only when the intent
     * parameters parsed, as a base directory plus the VIDEO_SAVE_PATH config value.
     */
    private static String PATH;
    /**
     * 影像大小
     */
    private int IMG_SIZE;

    /**
     * 检测前传入的参数
     */
    public static JSONObject transformer;

    /**
     * 扫描结果
     */
    private CardInfo capture;

    /**
     * 影像
     */
    private Bitmap photo = null;
    private Bitmap photoMark = null;

    /**
     * 识别及上传参数
     */
    private JSONObject param;

    /**
     * 保存的文件名
     */
    private String filename;
    private Toast toast;

    private Field field;
    private Object obj;
    /**
     * Last created instance, assigned in onCreate and returned by getInstance; onDestroy does not
     * clear it.
     */
    private static ScanActivity activity;
    /**
     * Scaled copy of the card image; saveBitmap writes this unwatermarked version to disk.
     */
    private Bitmap bitmap = null;
    /**
     * Watermarked copy of bitmap, the source of base64Str and the image passed to
     * builderRootPanel.
     */
    private Bitmap bitmapMark = null;
    /**
     * Points at PATH/filename. It is assigned at the end of uploadImage and read by
     * builderRootPanel, both to store it in param and to pass its path to the upload.
     */
    private FileBody fileBody;

    /**
     * base64字符串
     */
    private String base64Str;

    /**
     * PNG bytes of the recognized card image, produced inside uploadImage's scheduler callback.
     */
    private byte[] byteImage;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status and navigation flags exist from API 19, so older devices skip
        // them.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            //透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //透明导航栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // Assigned before openDetect so getInstance already returns this instance while
        // recognition is running.
        activity = this;
        openDetect();
    }

    /**
     * Returns null until the first onCreate; afterwards it keeps returning the most recent
     * instance, even after that instance is destroyed.
     */
    public static ScanActivity getInstance() {
        return activity;
    }


    /**
     * 发送上传状态消息
     */
    private void sendStartUploadMsg(int code) {
        // Sends the status code with an empty error_info.
        sendStartUploadMsg(code, "");
    }


    /**
     * 发送上传状态消息
     */
    private void sendStartUploadMsg(int code, String message) {
        // Builds {funcNo: 60050, error_no, error_info}. This class uses 1 when an ID capture
        // passed its checks and upload begins, 2 on failures, and -101 when quality flags rejected
        // the capture; the success result with 0 is built separately in mHandler.
        JSONObject obj = new JSONObject();
        try {
            obj.put("funcNo", 60050);
            obj.put("error_no", code);
            obj.put("error_info", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppMessage appMessage = new AppMessage(60050, obj);
        MessageManager.getInstance(this).sendMessage(appMessage);
    }

    public void openDetect() {
        IMG_SIZE = Integer.parseInt("150");
        //初始化参数
        try {
            // The extra must hold a JSON object string. If parsing fails, transformer becomes null
            // and PATH, param and filename are left unset.
            transformer = new JSONObject(getIntent().getStringExtra("intent_trans_params"));
        } catch (JSONException e) {
            e.printStackTrace();
            transformer = null;
        }

        // initParam, filename, the hint runnable, getCardInfo and uploadImage all read param or
        // transformer, so a successful run depends on this branch having executed.
        if (transformer != null) {
            int SDK_INT = Build.VERSION.SDK_INT;
            // Above API 28 the app-specific pictures directory is used. Older versions use the
            // app's internal files directory.
            if (SDK_INT > Build.VERSION_CODES.P) {//9.0+
                // The config value is appended as plain text, so any path separator has to come
                // from the value itself; for example "/files/Pictures" plus "/img" gives
                // "/files/Pictures/img".
                PATH = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()
                        + ConfigManager.getInstance().getSystemConfigValue("VIDEO_SAVE_PATH");
            } else {
                PATH = getFilesDir().getPath()
                        + ConfigManager.getInstance().getSystemConfigValue("VIDEO_SAVE_PATH");
            }

            // initParam has to run first because the file name reads client_id from param;
            // clientId "1001" and imgType "4" give "1001_4.jpg".
            initParam();
            filename = param.optString("client_id") + "_"
                    + transformer.optString("imgType") + ".jpg";
        }

        // Options are set on the shared recognizer instance before the recognize call below starts
        // it.
        DomCardManager.getInstance().setShowLogo(false);
        DomCardManager.getInstance().setAutoFlash(false);
        DomCardManager.getInstance().setShowPhoto(false);
        DomCardManager.getInstance().setUseSelectMode(false);
        DomCardManager.getInstance().setScanType(DomCardManager.ScanType.DEFAULT_QUAD);
        DomCardManager.getInstance().setMargin(20);
        DomCardManager.getInstance().setBlurScore(0.40f,0.41f);

        // Recognition is limited to the single card type chosen by the intent's cardType extra; an
        // unmapped value throws from getCardType before recognition starts.
        DomCardManager.getInstance().recognize(ScanActivity.this, this, new EngineManager.cardType[]{
                getCardType()});

        // After 500 ms the runnable finds the unpaused activity by reflection. Only when that
        // activity is the recognizer's capture screen does it inflate the cj_toast hint and add it
        // to that screen's fl_id frame; otherwise nothing is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity instanceof CaptureActivity) {
                    CaptureActivity activity2 = (CaptureActivity) activity;
                    Window window = activity2.getWindow();
                    View content = window.getDecorView();
                    FrameLayout view1 = content.getRootView().findViewById(R.id.fl_id);
                    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    View inflate = layoutInflater.inflate(R.layout.cj_toast, null);
                    TextView tv_toast = inflate.findViewById(R.id.tv_toast);
                    // imgType "4" selects the front-side prompt; every other value selects the
                    // back-side prompt.
                    if (transformer.optString("imgType").equalsIgnoreCase("4")) {
                        tv_toast.setText("请将身份证放在屏幕中央，正面朝上");
                    } else {
                        tv_toast.setText("请将身份证放在屏幕中央，反面朝上");
                    }
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    // The margin is in raw pixels, not converted through dip2px, so the hint's
                    // position varies with screen density.
                    layoutParams.topMargin = 880;
                    view1.addView(inflate, layoutParams);
                }
            }
        }, 500);
    }

    /**
     * Copies five camelCase transformer fields into snake_case param keys. optString yields "" for
     * missing keys, so param always holds all five.
     */
    private void initParam() {
        param = new JSONObject();
        try {
            param.put("business_type",
                    transformer.optString("businessType"));
            param.put("client_id",
                    transformer.optString("clientId"));
            param.put("user_token",
                    transformer.optString("userToken"));
            param.put("img_type",
                    transformer.optString("imgType"));
            param.put("url",
                    transformer.optString("url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts dp to pixels, rounding to the nearest integer by adding 0.5 before truncating; at
     * density 3.0, 20 dp gives 60.5, which becomes 60.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * Reads the platform's internal activity records through reflection:
     * ActivityThread.currentActivityThread, its mActivities map, and each record's paused and
     * activity fields. It returns the first unpaused record's activity in map iteration order, or
     * null when none is unpaused or any reflective lookup fails.
     */
    public static Activity getActivity() {
        Class activityThreadClass = null;
        try {
            activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = null;
            activities = (Map) activitiesField.get(activityThread);
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(activityRecord);
                    return activity;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Created during field initialization on the main thread, so handleMessage runs there. That is
     * why the scheduler callback in uploadImage routes toasts, result messages and finish through
     * this handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SELECT_FAILED:
                    sendStartUploadMsg(2);
                    try {
                        Toast.makeText(ScanActivity.this, "获取图片失败,请重新从相册选择", Toast.LENGTH_LONG).show();
                        finish();
                    } catch (Exception exception) {

                    }
                    break;
                case MSG_TAKE_FAILED:
                    sendStartUploadMsg(2);
                    try {
                        Toast.makeText(ScanActivity.this, "获取图片失败，请重新调用系统相机进行拍摄", Toast.LENGTH_LONG).show();
                        finish();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    break;
                case MSG_SCAN_FAILED:
                    sendStartUploadMsg(2);
                    try {
                        Toast.makeText(ScanActivity.this, "无法识别，请重新选择图片", Toast.LENGTH_LONG).show();
                        finish();
                    } catch (Exception exception) {
                    }
                    break;
                case MSG_SELECT_TYPE_FAILED:
                    sendStartUploadMsg(2);
                    try {
                        // Chooses the front or back retry prompt from the img_type stored in
                        // param, with "4" meaning the front side.
                        if (param.optString("img_type").equals("4")) {
                            Toast.makeText(ScanActivity.this, "请选取身份证正面重试", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(ScanActivity.this, "请选取身份证反面重试", Toast.LENGTH_LONG).show();
                        }
                        finish();
                    } catch (Exception exception) {

                    }

                    break;
                // Maps param's lowercase keys, filled in getCardInfo, to camelCase result keys:
                // the front-side set for img_type "4", the back-side set for "5", and neither for
                // other values.
                case MSG_TAKE_SUCCESS:
                    JSONObject transform = new JSONObject();
                    try {
                        transform.put("error_no", 0);
                        transform.put("isUpload", transformer.optString("isUpload"));
                        transform.put("base64", base64Str);
                        if ("4".equals(param.optString("img_type"))) {
                            transform.put("idNo", param.optString("idno"));
                            transform.put("custName", param.optString("custname"));
                            transform.put("userSex", param.optString("usersex"));
                            transform.put("birthday", param.optString("birthday"));
                            transform.put("native", param.optString("native"));
                            transform.put("ethnicName", param.optString("ethnicname"));
                        } else if ("5".equals(param.optString("img_type"))) {
                            transform.put("idBeginDate", param.optString("idbegindate"));
                            transform.put("idEndDate", param.optString("idenddate"));
                            transform.put("policeOrg", param.optString("policeorg"));
                        }
                        transform.put("funcNo", 60050);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AppMessage appMessage = new AppMessage(60050, transform);
                    MessageManager.getInstance(ScanActivity.this).sendMessage(appMessage);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
    }


    /**
     * Only the first recognized card is used; an empty list throws IndexOutOfBoundsException here.
     */
    @Override
    public void onRecSuccess(ExStatus exStatus, List<CardInfo> list) {
        getCardInfo(list.get(0));
    }

    @Override
    public void onRecParticularSuccess(ExStatus exStatus, List<Parcelable> list) {

    }

    /**
     * A cancelled scan finishes without sending any 60050 message.
     */
    @Override
    public void onRecCanceled(ExStatus exStatus) {
        finish();
    }

    /**
     * The failure message is queued before finish, so mHandler still sends error_no 2 and shows
     * the toast afterwards.
     */
    @Override
    public void onRecFailed(ExStatus exStatus, Bitmap bitmap) {
        mHandler.sendEmptyMessage(MSG_SCAN_FAILED);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the recognition engine whenever this activity is destroyed, on every exit path.
        EngineManager.getInstance().finishEngine();
    }


    /**
     * 成功识别的数据结果
     */
    private void getCardInfo(CardInfo capture) {
        // Quality flags are appended in a fixed order (far, blurred, reflective, outside,
        // deformed, covered), separated by commas. For example, isBlurred plus isCover gives two
        // labels with one comma between them; msg is still empty when the first flag is checked.
        this.capture = capture;
        String msg = "";

        if (this.capture.isFar) {
            msg += msg + "过远";
        }

        if (this.capture.isBlurred) {
            if (!TextUtils.isEmpty(msg)) {
                msg += ",";
            }
            msg += "模糊";
        }

        if (this.capture.isReflective) {
            if (!TextUtils.isEmpty(msg)) {
                msg += ",";
            }
            msg += "反光";
        }
        if (this.capture.isOutside) {
            if (!TextUtils.isEmpty(msg)) {
                msg += ",";
            }
            msg += "缺角";
        }
        if (this.capture.isDeformed) {
            if (!TextUtils.isEmpty(msg)) {
                msg += ",";
            }
            msg += "变形";
        }
        if (this.capture.isCover) {
            if (!TextUtils.isEmpty(msg)) {
                msg += ",";
            }
            msg += "遮挡";
        }

        // Any quality flag rejects the capture with error_no -101 and the joined labels, before
        // any field is read or any upload starts.
        if (!TextUtils.isEmpty(msg)) {
            sendStartUploadMsg(-101, "图片" + msg + ",请重新选择");
            finish();
            return;
        }

        try {
            // Switches on the intent's own img_type extra, not on transformer's imgType. A null
            // extra makes the String switch throw NullPointerException, which the JSONException
            // catch does not handle.
            switch (getIntent().getStringExtra("img_type")) {
                case "4":
                    // A missing card number, name, gender, birth, address or nation item ends the
                    // scan with error_no 2.
                    if (null == this.capture.items.get("cardNum")
                            || null == this.capture.items.get("name")
                            || null == this.capture.items.get("gender")
                            || null == this.capture.items.get("birth")
                            || null == this.capture.items.get("address")
                            || null == this.capture.items.get("nation")) {
                        Toast.makeText(ScanActivity.this, "请选取身份证正面重试", Toast.LENGTH_LONG).show();
                        sendStartUploadMsg(2);
                        finish();
                        return;
                    }
                    // error_no 1 is sent before the upload runs, so listeners see it ahead of the
                    // later success or failure message.
                    sendStartUploadMsg(1);
                    param.put("idno",
                            this.capture.items.get("cardNum").item_words);
                    param.put("custname",
                            this.capture.items.get("name").item_words);
                    param.put("usersex",
                            this.capture.items.get("gender").item_words);
                    // An 8-character birth value such as "19900102" becomes "1990-01-02"; any
                    // other length is stored unchanged.
                    if (this.capture.items.get("birth").item_words.length() == 8) {
                        param.put("birthday",
                                this.capture.items.get("birth").item_words.substring(0, 4)
                                        + "-"
                                        + this.capture.items.get("birth").item_words.substring(4, 6)
                                        + "-"
                                        + this.capture.items.get("birth").item_words.substring(6, 8));
                    } else {
                        param.put("birthday",
                                this.capture.items.get("birth").item_words);
                    }
                    param.put("native",
                            this.capture.items.get("address").item_words);
                    param.put("ethnicname",
                            this.capture.items.get("nation").item_words);
                    // uploadImage only schedules work and returns, so the finish call after the
                    // switch runs while encoding may still be in progress.
                    uploadImage(this.capture.cardImg);
                    break;
                case "5":
                    if (null == this.capture.items.get("validDate")) {
                        Toast.makeText(ScanActivity.this, "请选取身份证反面重试", Toast.LENGTH_LONG).show();
                        sendStartUploadMsg(2);
                        finish();
                        return;
                    }
                    sendStartUploadMsg(1);
                    // The validity text must split on "-" into exactly two parts; otherwise both
                    // fixed placeholder dates are stored.
                    if (!TextUtils.isEmpty(this.capture.items.get("validDate").item_words)
                            && this.capture.items.get("validDate").item_words.split("-").length == 2) {
                        String begindate = this.capture.items.get("validDate").item_words.split("-")[0];
                        if (begindate.length() == 10) {
                            // Takes a 10-character date with one-character separators, such as
                            // "2015.03.01", and rebuilds it as "2015-03-01" from the year, month
                            // and day substrings.
                            param.put("idbegindate", begindate.substring(0, 4) + "-"
                                    + begindate.substring(5, 7) + "-" + begindate.substring(8, 10));
                        } else {
                            param.put("idbegindate", "1900-01-01");
                        }
                        String enddate = this.capture.items.get("validDate").item_words.split("-")[1];
                        if (enddate.length() == 10) {
                            param.put("idenddate", enddate.substring(0, 4) + "-"
                                    + enddate.substring(5, 7) + "-" + enddate.substring(8, 10));
                        } else {
                            // An end part that is not 10 characters is stored as a fixed text
                            // label rather than a date.
                            param.put("idenddate", "长期");
                        }
                    } else {
                        param.put("idbegindate", "1900-01-01");
                        param.put("idenddate", "2000-01-01");
                    }
                    param.put("policeorg",
                            this.capture.items.get("issuance").item_words);
                    uploadImage(this.capture.cardImg);
                    break;
                // Type "6" sends a separate 60061 message and performs no upload and no 60050
                // status message; both cardName and cardType are taken from the nation item.
                case "6":
                    //文字识别
                    JSONObject data = new JSONObject();
                    try {
                        data.put("funcNo", 60061);
                        // For img_type "6" the fields are filled from address and nation items.
                        data.put("cardNum", this.capture.items.get("address").item_words);
                        data.put("cardName", this.capture.items.get("nation").item_words);
                        data.put("cardType", this.capture.items.get("nation").item_words);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AppMessage appMessage = new AppMessage(60061, data);
                    MessageManager.getInstance(ScanActivity.this).sendMessage(appMessage);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This is reached for every img_type except the early returns on a missing cardNum or
        // validDate. Those returns send error_no 2 and finish the activity themselves.
        finish();
    }


    // 水印
    private Bitmap addWaterMark(Bitmap bitmap) {
        // Decodes the cj_shuiying drawable, looked up by name, and hands it with the current
        // img_type to ImageUtil.createBitmap to produce the watermarked copy.
        return ImageUtil.createBitmap(bitmap,
                BitmapFactory.decodeResource(getResources(), ResourceUtil.getResourceID(this, "drawable", "cj_shuiying")), param.optString("img_type"));
    }

    /**
     * 上传文件
     */
    private void uploadImage(final Bitmap IDCardImage) {
        try {
            // All image work happens inside the scheduler callback; failures there, or while
            // scheduling, end in MSG_TAKE_FAILED, which sends error_no 2 and finishes.
            JalvirexInitializer.getInstance().getScheduler()
                    .start(new CallBack.SchedulerCallBack() {
                        @Override
                        public void handler(MessageAction msg) {
                            try {
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                // PNG is lossless, so the quality value 100 has no effect on the
                                // output.
                                IDCardImage.compress(Bitmap.CompressFormat.PNG,
                                        100, baos);
                                byteImage = baos.toByteArray();
                                if (null == byteImage) {
                                    mHandler.sendEmptyMessage(MSG_TAKE_FAILED);
                                }
                                // The watermark goes onto the scaled copy, and base64Str gets a
                                // data-URI prefix so it can be used directly as an image source.
                                bitmap = PictureUtils.getSmallBitmap(byteImage, 500, 500);
                                bitmapMark = addWaterMark(bitmap);
                                base64Str = ImageUtil.bitmapToBase64(bitmapMark);
                                base64Str = "data:image/jpg;base64," + base64Str;
                                // isUpload "h5" or "async", in any letter case, reports success to
                                // listeners right away with the base64 image.
                                if (transformer.optString("isUpload").equalsIgnoreCase("h5") || transformer.optString("isUpload").equalsIgnoreCase("async")) {
                                    mHandler.sendEmptyMessage(MSG_TAKE_SUCCESS);
                                }
                                // Every isUpload value except "h5", including "async" and an empty
                                // value, also saves the image and starts the server upload;
                                // "async" therefore does both.
                                if (!transformer.optString("isUpload").equalsIgnoreCase("h5")) {
                                    saveBitmap(bitmap);
                                    // The watermarked bitmap is captured in a final local so the
                                    // posted runnable can use it; builderRootPanel then runs on
                                    // the main thread.
                                    final Bitmap temp = bitmapMark;
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            builderRootPanel(temp);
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
            Logger.i("CameraActivity中上传图片错误", e);
            mHandler.sendEmptyMessage(MSG_TAKE_FAILED);
        }
        // builderRootPanel reads fileBody from a runnable posted to mHandler, so it relies on this
        // assignment having happened by the time that runnable runs.
        String fileName = this.filename;
        fileBody = new FileBody(new File(PATH,
                fileName));
    }

    /**
     * Returns null until uploadImage has run once.
     */
    public FileBody getFileBody() {
        return fileBody;
    }

    /**
     * 影像上传
     */
    private void builderRootPanel(final Bitmap temp) {
        // Stores the FileBody under the front-image key for img_type "4" and the back-image key
        // otherwise, then starts the upload on a new thread with param, the base64 string and the
        // saved file's path.
        try {
            if (param.optString("img_type").equalsIgnoreCase("4")) {
                param.put("idcard_frontimg", getFileBody());
            } else {
                param.put("idcard_backimg", getFileBody());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                JalvirexInitializer.getInstance().getScheduler().start(NetCallBackOk.getInstance().uploadImage(param, base64Str, fileBody.getFile().getPath()));

            }
        }).start();
    }

    /**
     * 保存图片
     */
    public void saveBitmap(Bitmap bitmap) {
        // Writes the scaled, unwatermarked bitmap to PATH/filename, replacing any earlier file
        // with the same name.
        String fileName = this.filename;
        File f = new File(PATH,
                fileName);
        File parentFile = f.getParentFile();
        // mkdir creates only the last directory level; if a higher level is also missing, the
        // FileOutputStream below throws FileNotFoundException, which is only logged.
        if (!parentFile.exists()) {
            parentFile.mkdir();
        }
        try {
            if (!f.exists()) {
                f.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(f);
            // The on-disk copy is JPEG at quality 85, while the base64 copy comes from the
            // watermarked bitmap.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            Logger.i("图片保存文件错误", e);
        } catch (IOException e) {
            Logger.i("图片保存磁盘错误", e);
        }
    }


    /**
     * Maps the cardType extra "1" through "11" to recognizer card types; any other value throws
     * IllegalStateException, and a missing extra makes the String switch throw
     * NullPointerException.
     */
    public EngineManager.cardType getCardType() {
        Intent intent = getIntent();
        String cardType = intent.getStringExtra("cardType");
        switch (cardType) {
            case "1":
                return EngineManager.cardType.DALRAVEXCardTypeBANKCARD;
            case "2":
                return EngineManager.cardType.DALRAVEXCardTypeIDCARD;
            case "3":
                return EngineManager.cardType.DALRAVEXCardTypeGAT_RES_PERMIT;
            case "4":
                return EngineManager.cardType.DALRAVEXCardTypeBUSINESS_LICENSE;
            case "5":
                return EngineManager.cardType.DALRAVEXCardTypeHK_IDCARD;
            case "6":
                return EngineManager.cardType.DALRAVEXCardTypeMO_IDCARD;
            case "7":
                return EngineManager.cardType.DALRAVEXCardTypeGATJMLWNDTXZ;
            case "8":
                return EngineManager.cardType.DALRAVEXCardTypeIDCARD_FOREIGN;
            case "9":
                return EngineManager.cardType.DALRAVEXCardTypeTMP_IDCARD;
            case "10":
                return EngineManager.cardType.DALRAVEXCardTypePASSPORT;
            case "11":
                return EngineManager.cardType.DALRAVEXCardTypeDLJMLWGATTXZ;
            default:
                throw new IllegalStateException("Unexpected value: " + intent.getStringExtra("cardType"));
        }
    }
}
