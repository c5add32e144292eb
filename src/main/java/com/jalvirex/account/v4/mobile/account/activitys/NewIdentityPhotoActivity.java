/*
 * Runs a landscape camera screen that captures one or two identity-card sides, front ("4") and
 * back ("5"), in the order given by the launch image-type list. A photo comes from the camera
 * (onMyJpegCallback, then displayPhoto, then postStoragePhoto) or from the album
 * (onActivityResult, then postStoragePhoto). Either way, it is watermarked, saved, and handed
 * through mHandler to onPhotoFinish, which shows a preview. The upload button then does one of
 * three things: returns the file path, returns base64 data to H5 through IDJsonObj, or uploads
 * each side on a background thread. currentImageIndex and image_type track the side on screen, and
 * photoFilePath and the static base64Str hold the latest photo.
 */
package com.jalvirex.account.v4.mobile.account.activitys;

import android.Manifest;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.google.gson.Gson;
import com.jalvirex.account.v3.android.media.callback.NetCallBack;
import com.jalvirex.account.v4.android.common.Constant;
import com.jalvirex.account.v4.mobile.account.data.IdentityCard;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.common.StatisticEvent;
import com.jalvirex.fxc.open.base.common.TKStatisticEventHelper;
import com.jalvirex.fxc.open.base.tools.AbsPermissionCallback;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.fxc.open.base.tools.DirectoryLoader;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.tools.OpenJpegCallback;
import com.jalvirex.fxc.open.base.tools.PermissionTools;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.tools.ResourceUtil;
import com.jalvirex.fxc.open.base.tools.TextUtil;
import com.jalvirex.fxc.open.base.widget.OpenPhotoView2;
import com.jalvirex.mobile.account.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class NewIdentityPhotoActivity extends OpenAcBaseActivity implements OpenJpegCallback {

	/**
	 * Intent extra key read in initData, defaulting to RESULT_TYPE_OCR; with RESULT_TYPE_PHOTO the
	 * upload button only returns the saved file path through returnImg.
	 */
	public static final String RESULT_TYPE = "result_type";
	public static final int RESULT_TYPE_OCR = 0;
	public static final int RESULT_TYPE_PHOTO = 1;
	private int actionType = RESULT_TYPE_OCR;
	/**
	 * 保存身份证信息的json对象
	 * frontBase64
	 * backBase64
	 */
	private final JSONObject IDJsonObj = new JSONObject();

	private ImageView photoBox;
	private OpenPhotoView2 photoView;
	private Button takePhoto;
	private ImageButton selectPhoto;
	private ImageButton back;
	private TextView tvNoticeTitle;
	/**
	 * 样片
	 */
	private View sampleLayout;
	private ImageView samplePic;
	private TextView mPreviewTitle;

	private RelativeLayout previewLayout;
	private ImageView idCard;
	private TextView reload;
	private TextView upload;
	/**
	 * Set by refreshImageType for each side, so a client id "c1" on the front side saves to
	 * "c1_4.jpg" and the back side to "c1_5.jpg" inside PATH.
	 */
	private String filename;
	/**
	 * External storage root plus "/opensdk", resolved in initData; postStoragePhoto saves every
	 * watermarked photo into this directory.
	 */
	private String PATH ;
	private Bitmap idCardBM;
	/**
	 * Static, so it is shared by every instance of this activity; each new photo overwrites it, so
	 * readers must take the current side's value before the next photo, and onDestroy sets it back
	 * to null.
	 */
	protected static String base64Str;
	/**
	 * Launch parameters from the "params" intent extra, renamed to snake_case keys plus is_ocr
	 * "1"; uploadImg copies it for each side instead of writing into it.
	 */
	private JSONObject param;
	/**
	 * 设置背景颜色
	 */
	private Drawable idCardBGDrawable;
	private Drawable BGDrawable;
	private Drawable eBGDrawable;
	private String mainColor;
	/**
	 * 当前图片类型：4 人像面，5 国徽面
	 */
	private String image_type;
	/**
	 * The entries of the launch image-type list, each "4" or "5"; currentImageIndex stays -1 until
	 * nextImageType first picks entry 0.
	 */
	private String[] image_types;
	private int currentImageIndex = -1;
	private View tv_album;

	/**
	 * Set once an album photo is accepted; from then on onReload reopens the album instead of the
	 * camera, onResume stops reopening the camera, and a cancelled result finishes the screen.
	 */
	private boolean isSelectPhotoAction;
	/**
	 * 正面样片
	 */
	private  Bitmap mFrontSamplePic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLogger.e("IdentityPhotoActivity onCreate");
		initParam();
		if(transformer != null){
			nextImageType();
			refreshImageType(image_type);
			sampleLayout.setVisibility("1".equals(transformer.getIsNeedSample())?View.VISIBLE:View.GONE);
			mPreviewTitle.setText("1".equals(transformer.getIsNeedSample())?"请您核对照片":TextUtil.fromHtml(
					"<font style=color:#FFFFFF>请确保证件照片<font color=#F99E00>文字清晰、边角完整。</font> </font>"));
		}
	}
	/**
	 * Maps camelCase keys from the "params" JSON to the names the upload request uses; a malformed
	 * string is only logged, leaving param with whatever keys were put before the failure.
	 */
	private void initParam(){
		param = new JSONObject();
		try {
			JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("params"));
			param.put("business_type",jsonObject.optString("businessType"));
			param.put("client_id",jsonObject.optString("clientId"));
			param.put("user_token",jsonObject.optString("userToken"));
			param.put("img_type",jsonObject.optString("imgType"));
			param.put("url",jsonObject.optString("url"));
			//ocr识别
			param.put("is_ocr","1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected int getLayoutId() {
		// Locks landscape here so the orientation is requested before the layout is inflated.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		return R.layout.fxc_kh_activity_new_identity_photo;
	}

	@Override
	protected void findViews() {
		photoBox = (ImageView) findViewById(R.id.fxc_kh_photograph_main_bg);
		photoView = (OpenPhotoView2) findViewById(R.id.fxc_kh_takephoto_surface);
		takePhoto = (Button) findViewById(R.id.fxc_kh_takephoto_btn_takephoto);
		selectPhoto = (ImageButton) findViewById(R.id.fxc_kh_takephoto_btn_selectphoto);
		tv_album = findViewById(R.id.tv_album);
		back = (ImageButton) findViewById(R.id.fxc_kh_takephoto_btn_back);
		tvNoticeTitle = (TextView) findViewById(R.id.fxc_kh_takephoto_tv_notice1);
		sampleLayout = findViewById(R.id.sample_layout);
		samplePic = (ImageView) findViewById(R.id.fxc_kh_iv_sample_pic);
		mPreviewTitle = (TextView) findViewById(R.id.preview_title);
		previewLayout = (RelativeLayout) findViewById(R.id.fxc_kh_takephoto_preview_layout);
		idCard = (ImageView) findViewById(R.id.fxc_kh_iv_takePhoto_idCard);
		reload = (TextView) findViewById(R.id.fxc_kh_takephoto_btn_reload);
		upload = (TextView) findViewById(R.id.fxc_kh_takephoto_btn_upload);
	}

	@Override
	protected void initViews() {
		if (transformer == null) {
			return;
		}
//		模板设置
		photoView.setCamera_Orientation(OpenPhotoView2.BEHIND_CAMERA);
		photoView.setMyJpegCallback(this);
		if ("true".equals(transformer.getIsAlbum())||"1".equals(transformer.getIsAlbum())){
			selectPhoto.setVisibility(View.VISIBLE);
			tv_album.setVisibility(View.VISIBLE);
		}else{
			selectPhoto.setVisibility(View.GONE);
			tv_album.setVisibility(View.GONE);
		}
		setLockTips(transformer.getLockTips());
		BGDrawable = PictureUtils.setDrawableColor(getResources().getDrawable(R.drawable.fxc_kh_new_photograph_main_bg), mainColor);
		eBGDrawable = PictureUtils.setDrawableColor(getResources().getDrawable(R.drawable.fxc_kh_new_photograph_emblem_bg), mainColor);

		Drawable uploadBG = PictureUtils.setDrawableColor(upload.getBackground(), mainColor);
		upload.setBackgroundDrawable(uploadBG);

		try {
			if (!TextUtils.isEmpty(transformer.getPreviewSamplePicFront())) {
				mFrontSamplePic = BitmapUtils.base64ToBitmap(transformer.getPreviewSamplePicFront());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initData() {
		MyLogger.e("IdentityPhotoActivity initData()");
		super.initData();

		if (transformer == null) {
			Common.tips(this, "数据异常");
			finishWithCallback(null);
			return;
		}

		actionType = getIntent().getIntExtra(RESULT_TYPE, RESULT_TYPE_OCR);

		try {
			PATH = new StringBuffer(DirectoryLoader.getExtSDCardPath(this)).append("/opensdk").toString();
		} catch (IOException e) {
			Toast.makeText(this, "启动拍照失败，请检查是否开启SD卡读写权限", Toast.LENGTH_SHORT).show();
			finishWithCallback(null);
		}
		// If PATH could not be resolved, the branch above only schedules finishing, so execution
		// continues to this line.
		dispatchImageType(transformer.getImgType());
		mainColor = transformer.getMainColor();
		if (TextUtils.isEmpty(mainColor)) {
			mainColor = "#2F85FF";
		}
	}

	/**
	 * 识别样式以“，”分隔形如：A,B
	 * @param imgType
	 */
	private void dispatchImageType(String imgType) {
		image_types = imgType.split(",");
		if(image_types.length<=0 || image_types.length >2){
			Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
			finishWithCallback(null);
		}
	}

	/**
	 * 是否存在下一页
	 * @return
     */
	private boolean nextImageType(){
		if(image_types.length < 1 ){
			return false;
		}
		if(currentImageIndex == -1){
			currentImageIndex = 0;
		}else if (currentImageIndex < image_types.length -1){
			currentImageIndex += 1;
		}else{
			return false;
		}
		image_type = image_types[currentImageIndex];
		return true;
	}
	/**
	 * Points the UI at one side: the save file name, the title, the tinted card overlay, the
	 * sample picture and a start statistics event. Any type other than "4" or "5" ends the screen
	 * with a tip.
	 */
	private void refreshImageType(String imgType){
		/**
		 * 文件名：clientId_图片类型.jpg
		 * 4:身份证人像面
		 * 5:身份证国徽面
		 */
		MyLogger.e("IdentityPhotoActivity  dispatchImageType currentImageType = " + imgType);
		filename = transformer.getClientId() + "_" + imgType + ".jpg";
		if(image_types.length>0 && image_types.length <=2){
			if("4".equals(imgType)){
				tvNoticeTitle.setText("身份证人像面");
				photoBox.setImageDrawable(BGDrawable);
				if (mFrontSamplePic != null) {
					samplePic.setImageBitmap(mFrontSamplePic);
				} else {
					samplePic.setImageResource(R.drawable.fxc_kh_ic_photograph_sample_pic);
				}
				TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_START, createEventParams(null));
			}else if("5".equals(imgType)){
				tvNoticeTitle.setText("身份证国徽面");
				photoBox.setImageDrawable(eBGDrawable);
				samplePic.setImageResource(R.drawable.fxc_kh_ic_photograph_sample_pic_back);
				TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_START, createEventParams(null));
			}else{
				Common.tips(this, "数据异常");
				finishWithCallback(null);
			}
		}else{
			Common.tips(this, "数据异常");
			finishWithCallback(null);
		}
	}

	@Override
	protected void setListeners() {
		takePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The JPEG arrives later in onMyJpegCallback, because initViews registered this
				// activity as the photo view's callback.
				photoView.takePicture();
				if("4".equals(image_type)){
					TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_TAKE_PHOTO, createEventParams(null));
				}else {
					TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_TAKE_PHOTO, createEventParams(null));
				}
			}
		});

		selectPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//访问SDCard权限申请
				String writeSDCard = Manifest.permission.WRITE_EXTERNAL_STORAGE;
				String[] permissions = new String[]{writeSDCard};
				String permissionDeniedWrongMsg = ResourceUtil.getString(NewIdentityPhotoActivity.this, "TK_PERMISSION_DENIED_60013");
				PermissionTools.showPermissionDescription(NewIdentityPhotoActivity.this, permissions, new AbsPermissionCallback(NewIdentityPhotoActivity.this, permissionDeniedWrongMsg) {
					@Override
					public void onGrant() {
						Intent intent = null;
						try {
							intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							NewIdentityPhotoActivity.this.startActivityForResult(intent, 2);
						} catch (ActivityNotFoundException e) {
							intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("image/*");
							NewIdentityPhotoActivity.this.startActivityForResult(intent, 2);
						}
						if("4".equals(image_type)){
							TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_TAKE_ALBUM, createEventParams(null));
						}else {
							TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_TAKE_ALBUM, createEventParams(null));
						}
					}
				});
			}
		});

		// Logs a cancel event for the current side, then ends the screen with a null callback
		// result.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if("4".equals(image_type)){
					TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_TAKE_CANCEL, createEventParams(null));
				}else {
					TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_TAKE_CANCEL, createEventParams(null));
				}
				finishWithCallback(null);
			}
		});

		reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if("4".equals(image_type)){
					TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_TAKE_RELOAD, createEventParams(null));
				}else {
					TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_TAKE_RELOAD, createEventParams(null));
				}
				onReload();
			}
		});

		// Logs a commit event for the current side, then chooses the result route: file path only,
		// base64 back to H5, or upload through the network scheduler.
		upload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if("4".equals(image_type)){
					TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_TAKE_COMMIT, createEventParams(null));
				}else {
					TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_COMMIT, createEventParams(null));
				}
				//只返回图片路径
				if(actionType == RESULT_TYPE_PHOTO){
					returnImg();
				}else{
//					如果isAppUpload 为0，则OCR识别后直接H5接收结果
					if( 0 == transformer.getIsAppUpload()){
						returnToH5();
					}else{
						// error_no 1 signals that an upload has started. The next side, if any,
						// is taken while it runs; the activity finishes after the last one.
						sendStartUploadMsg(1,"");
						// uploadImg reads image_type, photoFilePath and base64Str before
						// nextImageType moves to the next side, so this order keeps each upload
						// tied to the photo on screen.
						uploadImg();
						if (nextImageType()) {
							onReload();
						} else {
							NewIdentityPhotoActivity.this.finish();
						}
					}
				}
			}
		});
	}

	/* 返回截取的图片路径 */
	private void returnImg(){
		Intent intent = new Intent();
		intent.putExtra("filePath", photoFilePath);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 不经接口上传，直接将图片base64回传给H5
	 */
	private void returnToH5() {
		//			保存身份证base64数据
		try {
			if("4".equals(image_type)) {
				IDJsonObj.put("frontBase64", base64Str);
			}else if("5".equals(image_type)){
				IDJsonObj.put("backBase64", base64Str);
			}
			if(!nextImageType()) {
				postSendH5Message();
			}else {
				//				如果有下一页,重置拍照页面照片,显示拍照页
				onReload();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送开始上传图片信息
	 * funcNo函数编号
	 * error_no 1开始上传；2图片路径异常
	 * error_info 错误信息
	 */
	private void sendStartUploadMsg(int errorNo,String errorInfo){
		JSONObject obj = new JSONObject();
		try {
			obj.put("funcNo", 60050);
			obj.put("error_no", errorNo);
			obj.put("error_info",errorInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AppMessage appMessage = new AppMessage(60050,obj);
		MessageManager.getInstance(NewIdentityPhotoActivity.this).sendMessage(appMessage);
	}
	/**
	 * 上传身份证
	 */
	private void uploadImg() {

		if (TextUtils.isEmpty(photoFilePath)) {
			sendStartUploadMsg(2,"");
			Common.tips(this, "图片路径异常,请重试!");
			finishWithCallback(null);
			return;
		}

		// Each side goes with its own copy of the launch params: img_type and the field follow
		// the side on screen.
		final JSONObject sideParam;
		try {
			// Copying through a string round trip keeps the shared param free of one side's
			// img_type and file field when the next side is uploaded.
			sideParam = new JSONObject(param.toString());
			sideParam.put("img_type", image_type);
			if(image_type.equalsIgnoreCase("4")){
				sideParam.put("idcard_frontimg",new FileBody(new File(photoFilePath)));
			}else {
				sideParam.put("idcard_backimg",new FileBody(new File(photoFilePath)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// Captured into finals because base64Str and photoFilePath are overwritten by the next
		// side's photo while this thread may still be starting.
		final String sideBase64 = base64Str, sidePath = photoFilePath;
		// 新开线程上传
		new Thread(new Runnable() {

			@Override
			public void run() {

				// Hands the request built by NetCallBack.uploadImage to the framework scheduler;
				// no result is read back in this class.
				JalvirexInitializer.getInstance().getScheduler().start(
						NetCallBack.getInstance().uploadImage(sideParam, sideBase64, sidePath)
				);
			}
		}).start();
	}

	/**
	 * Hides the camera, decodes the saved file for the preview and builds base64Str. If encoding
	 * fails, it shows a tip and goes back to capture for the same side. The reload button reads
	 * "重选" for album photos and "重拍" for camera photos.
	 */
	private void onPhotoFinish(String filePath) {
		photoView.setVisibility(View.GONE);

		idCardBM = BitmapFactory.decodeFile(filePath);
		try {
			// Stored as a data URI, the "data:image/jpg;base64," prefix followed by the file's
			// base64 text, and this is the form placed in IDJsonObj.
			base64Str = new StringBuffer("data:image/jpg;base64,").append(BitmapUtils.fileToBase64(filePath)).toString();
		} catch (Exception e) {
			e.printStackTrace();
			Common.tips(NewIdentityPhotoActivity.this, "获取图片失败");
			onReload();
			return;
		}

		previewLayout.setVisibility(View.VISIBLE);
		idCard.setImageBitmap(idCardBM);
		idCard.setImageURI(Uri.fromFile(new File(filePath)));
		photoFilePath = filePath;

		reload.setText(isSelectPhotoAction ? "重选" : "重拍");
	}
	private String photoFilePath;

	/**
	 * Called after a failed photo, a rejected OCR result or when moving to the next side. It
	 * refreshes the labels for image_type, then either reopens the album picker or restarts the
	 * camera preview and hides the preview panel.
	 */
	private void onReload() {
		//		如果为从相册选择图片则重新打开选择图片界面
		if(isSelectPhotoAction){
			refreshImageType(image_type);
			selectPhoto.performClick();
			return;
		}
		refreshImageType(image_type);
		photoView.startPreView();
		idCardBM = null;
		previewLayout.setVisibility(View.GONE);
		photoView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (resultCode == RESULT_OK) {

			if (requestCode == 2) {
				if (data != null && data.getData() != null ) {
					final Bitmap bitmap = BitmapUtils.loadBitmapWithUri(this, data.getData(),1000,1000);
					if (bitmap == null) {
						mHandler.sendEmptyMessage(1);
						return;
					}
					isSelectPhotoAction = true;
					postStoragePhoto(bitmap);
				} else {
					mHandler.sendEmptyMessage(1);
				}
			}
		} else {
			if(isSelectPhotoAction){
				finishWithCallback(null);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Crops wide images to a width of height/0.64, keeping the centre. For example, 1280x640 gives
	 * cutWidth 1000, so 280 columns go and the crop starts at x 140; a 800x640 image is kept
	 * whole.
	 */
	private void displayPhoto(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int cutWidth = (int) (height/0.64d);
		if (width > cutWidth) {
			bitmap = Bitmap.createBitmap(bitmap, (width - cutWidth) / 2, 0, cutWidth, height);
		}
		postStoragePhoto(bitmap);
	}

	/**
	 * Runs the save on mHandler's thread. A watermark name such as "wm.png" is cut to "wm" and
	 * looked up as a drawable, or the bundled watermark is used if no name is set. The saved path
	 * goes back as message 0, and an empty path becomes message 1.
	 */
	private void postStoragePhoto(final Bitmap bitmap) {

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				Bitmap wmBitmap;

				String imgName = transformer.getWatermarkImgName();
				if (!TextUtils.isEmpty(imgName)) {
					if (imgName.lastIndexOf(".") != -1) {
						imgName = imgName.substring(0, imgName.lastIndexOf("."));
					}
					int resID = com.android.thinkive.framework.util.ResourceUtil.getResourceID(NewIdentityPhotoActivity.this,
							"drawable", imgName);
					wmBitmap = BitmapFactory.decodeResource(
							getResources(), resID);
				} else {
					wmBitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.fxc_kh_takephoto_watermark);
				}
				int size = transformer.getCompressSize();
				String filePath = PictureUtils.saveBitmap(bitmap, size, wmBitmap, PATH, filename);
				if (!TextUtils.isEmpty(filePath)) {
					Message message = Message.obtain();
					message.what = 0;
					message.obj = filePath;
					mHandler.sendMessage(message);
				} else {
					mHandler.sendEmptyMessage(1);
				}
			}
		});
	}

	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that builds the activity. Message 0 carries a saved file path to onPhotoFinish, and message
	 * 1 shows a retry tip.
	 */
	private final Handler mHandler = new Handler() {// handler

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				photoFilePath = (String) msg.obj;
				onPhotoFinish(photoFilePath);
				break;
			case 1:
				Common.tips(NewIdentityPhotoActivity.this, "获取图片失败,请重新从相册选择");
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithCallback(null);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		MyLogger.e("camera activity onRestart");
		super.onRestart();
	}

	@Override
	protected void onPause() {
		MyLogger.e("camera activity onPause");
		if (photoView != null) {
			photoView.close();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Reopens the rear camera after an 88 ms delay, but not in album mode, where the camera is
		// not used again.
		MyLogger.e("camera activity onResume");
		if(!isSelectPhotoAction) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					photoView.open(OpenPhotoView2.BEHIND_CAMERA);
				}
			},88);
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		MyLogger.e("camera activity onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		MyLogger.e("IdentityPhotoActivity activity onDestroy");
		super.onDestroy();

		if (photoView != null) {
			photoView.close();
		}
		dismissProgress();
		if (idCardBM != null) {
			idCardBM.recycle();
		}
		base64Str = null;
	}

	@Override
	public void finish() {
		if (photoView != null) {
			photoView.close();
		}
		super.finish();
	}

	@Override
	public void onMyJpegCallback(byte[] data, Camera camera) {
		MyLogger.e(String.format("拍照原始图片大小为:%sKB",data.length/1024));
		Bitmap pBitmap;
		if(data.length>1024 * 512){
			pBitmap = PictureUtils.getSmallBitmap(data, 1000, 1000);
		}else{
			pBitmap = PictureUtils.loadBitmapWithByte(data);
		}
		if (pBitmap != null) {
			displayPhoto(pBitmap);
		}
		System.gc();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	/**
	 * 处理OCR的结果
	 * @param jsonResult
	 */
	private void onOCRResult(String jsonResult) {
		IdentityCard identityCard = new Gson().fromJson(jsonResult, IdentityCard.class);
		String errorNo = identityCard.getError_no();
		String errorInfo = identityCard.getError_info();
		//未登录
		if("-999".equals(errorNo)){
			showLogoutNoticeDialog(-999,"您还未登录");
			return;
		}else if("4".equals(image_type)) {
			//正面
			if ("0".equals(errorNo)) {
				IdentityCard frontObj = (IdentityCard) identityCard.getResults().get(0);
				//获取识别出的信息
				try {
//					判断值
					IDJsonObj.put("errorNo", "0");
					//身份证号码
					IDJsonObj.put("idNo", frontObj.getIdno());
					//姓名
					IDJsonObj.put("custName", frontObj.getCustname());
					//地址
					IDJsonObj.put("native", frontObj.getNativeAdress());
					//生日
					IDJsonObj.put("birthday", frontObj.getBirthday());
					//民族
					IDJsonObj.put("ethnicName", frontObj.getEthnicname());
					//base64
					IDJsonObj.put("frontBase64", base64Str);
					//接口读取图片路径
					IDJsonObj.put("frontFilePath", frontObj.getFilepath());
					//图片Secret
					IDJsonObj.put("frontSecret", frontObj.getSecret());
					//性别
					IDJsonObj.put("userSex", frontObj.getSex());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				onUploadSuccess();
				TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_UPLOAD_RESULT, createEventParams(null));
			}else{
				Common.tips(this,errorInfo);
				onReload();
				TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_UPLOAD_RESULT, createEventParams(errorInfo));
			}
		}else if("5".equals(image_type)){
			//反面
			if ("0".equals(errorNo)) {

				IdentityCard backObj = (IdentityCard) identityCard.getResults().get(0);

				try {
					//判断值
					IDJsonObj.put("errorNo", "0");
					//签证机关
					IDJsonObj.put("policeOrg",backObj.getPoliceorg());
					//证件有效期开始日期
					IDJsonObj.put("idbeginDate",backObj.getIdbegindate());
					//证件有效期截止日期
					IDJsonObj.put("idendDate",backObj.getIdenddate());
					//base64
					IDJsonObj.put("backBase64", base64Str);
					//接口读取图片路径
					IDJsonObj.put("backFilePath", backObj.getFilepath());
					//图片Secret
					IDJsonObj.put("backSecret", backObj.getSecret());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				onUploadSuccess();
				TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_UPLOAD_RESULT, createEventParams(errorInfo));
			}else{
				Common.tips(this,errorInfo);
				onReload();
				TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_UPLOAD_RESULT, createEventParams(errorInfo));
			}
		}
	}

	@NonNull
	private Map<String, String> createEventParams(String eventErr) {
		Map<String, String> param = null;
		if (null != transformer.getExtParams()) {
			param = new HashMap<>(transformer.getExtParams());
		} else {
			param = new HashMap<>();
		}
		param.put("event_err", eventErr);
		return param;
	}

	/**
	 * Shows a success tip, then either resets the screen for the next side or, after the last
	 * side, sends the collected IDJsonObj.
	 */
	private void onUploadSuccess() {
		Common.tips(this, "识别成功");
		if(nextImageType() ){
			onReload();
		}else{
			postSendH5Message();
		}
	}

	/**
	 * Shows a locked progress state, then hands IDJsonObj to setCallbackResult. If that returns
	 * false, it sends the data as a module message instead. After one second the progress is
	 * dismissed and the screen finishes, whichever route delivered the data.
	 */
	private void postSendH5Message() {
		setLockTips("数据提交中...");
		showProgress();
		if(!setCallbackResult(IDJsonObj))
		{
			AppMessage message = new AppMessage(transformer.getModuleName(), Constant.FUNCTION_60050, IDJsonObj);
			MessageManager.getInstance(
					NewIdentityPhotoActivity.this).sendMessage(message);
		}
		JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				dismissProgress();

				finish();
			}
		}, 1000);
	}
}
