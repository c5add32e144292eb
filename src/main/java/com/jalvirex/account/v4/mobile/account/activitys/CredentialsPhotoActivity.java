/*
 * Runs a landscape camera screen that captures document images one type at a time, taking the type
 * codes from a comma-separated list supplied by transformer. A picture comes either from the
 * camera through onMyJpegCallback or from the gallery through onActivityResult. Both paths reach
 * postStoragePhoto, which watermarks and saves the bitmap; the handler then turns the saved file
 * into a base64 data URI and a preview. Upload files that string in IDJsonObj under a key chosen
 * by the type and advances to the next type. After the last type it hands the JSON back through
 * setCallbackResult or a framework message and finishes.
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
import com.android.thinkive.framework.util.ResourceUtil;
import com.jalvirex.account.v4.android.common.Constant;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.fxc.open.base.tools.DirectoryLoader;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.tools.OpenJpegCallback;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.tools.TextUtil;
import com.jalvirex.fxc.open.base.widget.OpenPhotoView2;
import com.jalvirex.mobile.account.R;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 证件拍照界面
 */
public class CredentialsPhotoActivity extends OpenAcBaseActivity implements OpenJpegCallback {
	private OpenPhotoView2 photoView;
	private Button takePhoto;
	private ImageButton selectPhoto;
	private View tv_album;
	private ImageButton back;
	private RelativeLayout previewLayout;
	private ImageView idCard;
	private TextView reload, upload, tvTopTips, tvSampleTitle, tvSamplePicTip;
	private ImageView ivSamplePic;
	// 存放图片路径
	private String PATH ;
	/**
	 * Set in refreshImageType as userId_type.jpg, so each document type gets its own file name
	 * under PATH and a retake of the same type reuses it.
	 */
	private String filename;
	private String photoFilePath;
	private Bitmap idCardBM;
	/**
	 * Current type code, chosen by nextImageType; uploadImage, onReload and refreshImageType all
	 * key their behaviour on it.
	 */
	private String image_type;
	private String[] image_types;
	private boolean isNeedSample;
	private View sampleLayout;


	/**
	 * Data URI of the latest saved photo, set in onPhotoFinish and read by uploadImage; being
	 * static it is shared by every instance until onDestroy sets it to null.
	 */
	protected static String base64Str;
	private ImageView photoBox;
	private Drawable photoBoxBg;
	private Drawable photoBoxEmblemBg;
	private Drawable photoRightBoxBg;
	private Drawable photoNoBoxBg;
	/**
	 * Accumulates results for every type in the sequence and is never reset between types, so the
	 * final callback carries all of them.
	 */
	private JSONObject IDJsonObj = new JSONObject();
	/**
	 * -1 means no type has been selected yet; the first nextImageType call moves it to 0.
	 */
	private int currentImageIndex = -1;
	private String defSampleTitle = "请确保证件照片<font color=\"#F99B47\">文字清晰、边角完整</font>";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		MyLogger.e("IdentityPhotoActivity onCreate");
		
	}

	@Override
	protected int getLayoutId() {
		// Locks the screen to landscape as a side effect of supplying the layout.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		return R.layout.fxc_kh_activity_credentials_photo;
	}

	@Override
	protected void findViews() {
		photoBox = (ImageView) findViewById(R.id.fxc_kh_photograph_main_bg);
		photoView = (OpenPhotoView2) findViewById(R.id.fxc_kh_takephoto_surface);
		takePhoto = (Button) findViewById(R.id.fxc_kh_takephoto_btn_takephoto);
		selectPhoto = (ImageButton) findViewById(R.id.fxc_kh_takephoto_btn_selectphoto);
		tv_album = findViewById(R.id.tv_album);
		
		back = (ImageButton) findViewById(R.id.fxc_kh_takephoto_btn_back);
		tvTopTips = (TextView) findViewById(R.id.fxc_kh_takephoto_tv_notice1);
		previewLayout = (RelativeLayout) findViewById(R.id.fxc_kh_takephoto_preview_layout);
		idCard = (ImageView) findViewById(R.id.fxc_kh_iv_takePhoto_idCard);
		reload = (TextView) findViewById(R.id.fxc_kh_takephoto_btn_reload);// 重拍
		upload = (TextView) findViewById(R.id.fxc_kh_takephoto_btn_upload);// 上传
		sampleLayout = findViewById(R.id.sample_layout);
		tvSampleTitle = (TextView) findViewById(R.id.fxc_kh_sample_title);
		tvSamplePicTip = (TextView) findViewById(R.id.fxc_kh_tv_sample_pic);
		ivSamplePic = (ImageView) findViewById(R.id.fxc_kh_iv_sample_pic);
	}

	private String mainColor;

	@Override
	protected void initViews() {
		if (transformer == null) {
			return;
		}
		photoView.setCamera_Orientation(OpenPhotoView2.BEHIND_CAMERA);
		photoView.setMyJpegCallback(this);
		// Only the values "true" and "1" show the album button and its label; any other value,
		// including null, hides both.
		if ("true".equals(transformer.getIsAlbum()) || "1".equals(transformer.getIsAlbum())) {
			/** 需要相机页面需要显示相册按钮 */
			selectPhoto.setVisibility(View.VISIBLE);
			tv_album.setVisibility(View.VISIBLE);
		}else{

			selectPhoto.setVisibility(View.GONE);
			tv_album.setVisibility(View.GONE);
		}
		setLockTips(transformer.getLockTips());
		// Initial visibility only; refreshImageType sets it again for each type.
		sampleLayout.setVisibility(isNeedSample ? View.VISIBLE : View.GONE);

		// A non-empty mainColor tints the four frame drawables and the upload button background;
		// otherwise the drawables are used as shipped.
		if (!TextUtils.isEmpty(mainColor)) {
			photoBoxBg = PictureUtils.setDrawableColor(getResources().getDrawable(R.drawable.fxc_kh_new_photograph_main_bg), mainColor);
			photoBoxEmblemBg = PictureUtils.setDrawableColor(getResources().getDrawable(R.drawable.fxc_kh_new_photograph_emblem_bg), mainColor);
			photoRightBoxBg = PictureUtils.setDrawableColor(getResources().getDrawable(R.drawable.fxc_kh_new_photograph_right_bg), mainColor);
			photoNoBoxBg = PictureUtils.setDrawableColor(getResources().getDrawable(R.drawable.fxc_kh_new_photograph_no_emblem_bg), mainColor);
			Drawable drawable = PictureUtils.setDrawableColor(upload.getBackground(), mainColor);
			upload.setBackgroundDrawable(drawable);
		} else {
			photoBoxBg = getResources().getDrawable(R.drawable.fxc_kh_new_photograph_main_bg);
			photoBoxEmblemBg = getResources().getDrawable(R.drawable.fxc_kh_new_photograph_emblem_bg);
			photoRightBoxBg = getResources().getDrawable(R.drawable.fxc_kh_new_photograph_right_bg);
			photoNoBoxBg = getResources().getDrawable(R.drawable.fxc_kh_new_photograph_no_emblem_bg);
		}
		// The drawables above must be built before refreshImageType assigns them; if mainColor is
		// empty the uncolored drawables are used.
		if(transformer != null){
		
			// First call selects image_types[0]; refreshImageType then applies that type's frame,
			// sample panel and tips.
			nextImageType();
			refreshImageType(image_type);
			
		}

	}

	/**
	 * 根据资料类型返回默认的拍照提示文字
	 */
	private String defaultText(String imageType) {
		// Maps type codes to HTML prompts: 4/5 ID card portrait and emblem sides, 60/61 pass front
		// and back, 70/71 and 80/81 two other permit kinds, 9 business licence; any other code
		// gets the generic prompt.
		return "4".equals(imageType) ? "将线框对准<font color=\"#F99B47\"> 身份证人像面 </font>" + "再点击拍照" : "5".equals(imageType) ? "将线框对准<font color=\"#F99B47\"> 身份证国徽面 </font>"
				+ "再点击拍照" : "60".equals(imageType) ? "将线框对准<font color=\"#F99B47\"> 通行证人像面 </font>" + "再点击拍照" : "61".equals(imageType) ? "将线框对准<font color=\"#F99B47\"> 通行证背面 </font>" + "再点击拍照"
				: "70".equals(imageType) ? "将线框对准<font color=\"#F99B47\"> 居住证人像面 </font>" + "再点击拍照" : "71".equals(imageType) ? "将线框对准<font color=\"#F99B47\"> 居住证国徽面 </font>" + "再点击拍照"
						: "80".equals(imageType) ? "将线框对准<font color=\"#F99B47\"> 居留证人像面 </font>" + "再点击拍照" : "81".equals(imageType) ? "将线框对准<font color=\"#F99B47\"> 居留证国徽面 </font>" + "再点击拍照"
								: "9".equals(imageType) ? "将线框对准<font color=\"#F99B47\"> 营业执照 </font>" + "再点击拍照" : "将线框对准 证件 " + "再点击拍照";
	}

	@Override
	protected void initData() {
		MyLogger.e("IdentityPhotoActivity initData()");
		super.initData();
		if(transformer == null){

			// Without a transformer there are no type codes to capture, so the screen closes with
			// a null result.
			Common.tips(this,"数据异常");
			finishWithCallback(null);
			return;
		}

		try {
			// On IOException a toast is shown and finishWithCallback(null) is called, leaving PATH
			// unset.
			PATH = DirectoryLoader.getExtSDCardPath(this) + "/opensdk";
		} catch (IOException e) {
			Toast.makeText(this, "启动拍照失败，请检查是否开启SD卡读写权限", Toast.LENGTH_SHORT).show();
			finishWithCallback(null);	
		}


		// initData runs before initViews, since initViews reads isNeedSample, mainColor and
		// image_types that are set here; a null transformer returns above after
		// finishWithCallback.
		dispatchImageType(transformer.getImgType());
		// Only the exact string "1" enables the sample panel.
		isNeedSample = "1".equals(transformer.getIsNeedSample());//是否需要拍照示例，1：需要，0：不需要 ，默认0
		mainColor = transformer.getMainColor();
		
	}

	/**
	 * 判断当前环节需要采集哪些资料
	 * 
	 * @param imgTypes
	 */
	private void dispatchImageType(String imgTypes) {
		// For example "60,61" yields ["60","61"], captured in that order.
		image_types = imgTypes.split(",");// 接收到的资料类型以","号分隔符分开
		
	}

	/**
	 * Returns false once the last type is already current, leaving image_type unchanged. With
	 * ["4","5"]: first call selects "4", second selects "5", third returns false.
	 */
	private boolean nextImageType() {
		if (image_types.length < 1)
			return false;
		if (currentImageIndex == -1) {
			currentImageIndex = 0;
		} else if (currentImageIndex < image_types.length - 1) {
			currentImageIndex++;
		} else {
			return false;

		}
		image_type = image_types[currentImageIndex];
		return true;
	}

	private void refreshImageType(String currentImageType) {
		MyLogger.e("IdentityPhotoActivity  dispatchImageType currentImageType = " + currentImageType);

		// For userId "u1" and type "5" the file is "u1_5.jpg".
		filename = transformer.getUserId() + "_" + currentImageType + ".jpg";//文件名区分两张图片

		// 4/70/80 use the portrait frame, 5/71 the emblem frame, 60 the right-side frame, and
		// every other code the frame without emblem.
		if ("4".equals(currentImageType) || "70".equals(currentImageType) || "80".equals(currentImageType)) {
			photoBox.setImageDrawable(photoBoxBg);
		} else if ("5".equals(currentImageType) || "71".equals(currentImageType)) {
			photoBox.setImageDrawable(photoBoxEmblemBg);
		} else if ("60".equals(currentImageType)) {
			photoBox.setImageDrawable(photoRightBoxBg);
		} else if ("61".equals(currentImageType) || "81".equals(currentImageType) || "9".equals(currentImageType)) {
			photoBox.setImageDrawable(photoNoBoxBg);
		} else {
			photoBox.setImageDrawable(photoNoBoxBg);
		}

		// The sample panel appears only for types 4, 5 and 9 and only when isNeedSample is set;
		// other types restore the default title and hide it.
		if (isNeedSample && ("4".equals(currentImageType) || "5".equals(currentImageType) || "9".equals(currentImageType))) {
			tvSampleTitle.setText("请您核对照片");
			sampleLayout.setVisibility(View.VISIBLE);
			if ("4".equals(currentImageType)) {
				tvSamplePicTip.setText("请参考样例，确保身份证照片");
				ivSamplePic.setImageResource(R.drawable.fxc_kh_base_ic_photograph_sample_pic_new);
			} else if ("5".equals(currentImageType)) {
				tvSamplePicTip.setText("请参考样例，确保身份证照片");
				ivSamplePic.setImageResource(R.drawable.fxc_kh_base_ic_photograph_sample_pic_new_back);
			} else if ("9".equals(currentImageType)) {
				tvSamplePicTip.setText("请参考样例，确保营业执照照片");
				ivSamplePic.setImageResource(R.drawable.fxc_kh_base_ic_businesslic_sample_pic);
			}
		} else {
			tvSampleTitle.setText(TextUtil.fromHtml(defSampleTitle));
			sampleLayout.setVisibility(View.GONE);
		}
		// A non-empty topTips from transformer replaces the per-type default prompt for every
		// type.
		tvTopTips.setText(TextUtil.fromHtml(TextUtils.isEmpty(transformer.getTopTips()) ? defaultText(currentImageType) : transformer.getTopTips()));
	}

	@Override
	protected void setListeners() {

		takePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The JPEG bytes come back in onMyJpegCallback, registered as the callback in
				// initViews.
				photoView.takePicture();
			}
		});

		selectPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent;
				// With no picker, startActivityForResult throws and the GET_CONTENT branch is used.
				try {
					intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					// Request code 2 is the one onActivityResult handles.
					startActivityForResult(intent, 2);
				} catch (ActivityNotFoundException e) {
					intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					startActivityForResult(intent, 2);
				}
			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Routes through onBackPressed so the caller receives error_no -1.
				onBackPressed();


			}
		});

		reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onReload();
			}
		});

		upload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				uploadImage();
			}
		});
	}

	/**
	 * Key choice: "4" goes to frontBase64, "5" to backBase64. Other types go to the base64Arr
	 * array when the list has more than one code, else to base64. For "60,61" the array holds two
	 * entries in capture order; for "9" alone the string lands in base64.
	 */
	private void uploadImage() {
		try {
			if ("4".equals(image_type)) {
				IDJsonObj.put("frontBase64", base64Str);
			} else if ("5".equals(image_type)) {
				IDJsonObj.put("backBase64", base64Str);
			} else {
				if (image_types.length > 1) {
					JSONArray jsonArray = IDJsonObj.optJSONArray("base64Arr");
					if (jsonArray == null) {
						jsonArray = new JSONArray();
					}
					jsonArray.put(base64Str);
					IDJsonObj.put("base64Arr", jsonArray);
				} else {
					IDJsonObj.put("base64", base64Str);
				}
			}
			// imgType is the full original list, rewritten on every upload along with error_no.
			IDJsonObj.put("imgType", transformer.getImgType());
			IDJsonObj.put("error_no", "0");

			// With more types left, onReload shows the camera for the next type; after the last
			// one the collected JSON is delivered.
			if (!nextImageType()){
				/** 将信息回调给h5,让其告知下一步操作流程 */
				postSendH5Message();
			} else {
				onReload();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 照片保存完成后，生成base64并显示预览
	 */
	private void onPhotoFinish(String _filePath) {
		// The camera view is hidden first so the preview layout can take its place.
		photoView.setVisibility(View.GONE);

		// Kept in idCardBM so onDestroy can recycle it.
		idCardBM = BitmapFactory.decodeFile(_filePath);

		try {
			// On failure the user is told and the camera returns for the same type, leaving
			// base64Str as it was.
			base64Str = "data:image/jpg;base64," + BitmapUtils.fileToBase64(_filePath);
		} catch (Exception e) {
			e.printStackTrace();
			Common.tips(this, "获取图片失败");
			onReload();
			return;
		}

		previewLayout.setVisibility(View.VISIBLE);
		idCard.setImageBitmap(idCardBM);
		idCard.setImageURI(Uri.fromFile(new File(_filePath)));
	}

	/**
	 * 重拍
	 */
	private void onReload() {
		// Refreshing first makes the frame and tips match image_type, which after uploadImage is
		// already the next type.
		refreshImageType(image_type);
		photoView.startPreView();
		idCardBM = null;
		previewLayout.setVisibility(View.GONE);
		photoView.setVisibility(View.VISIBLE);

	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent intent) {

		// Only a successful result for request code 2 is handled; the gallery image is loaded
		// within 800x480 bounds, and a missing URI or failed load posts message 1.
		if (resultCode == RESULT_OK && requestCode == 2) {
			if (intent != null && intent.getData() != null) {
				Bitmap bitmap = BitmapUtils.loadBitmapWithUri(this,  intent.getData(), 800, 480);

				if (bitmap == null) {
					mHandler.sendEmptyMessage(1);
					return;
				}
				postStoragePhoto(bitmap);
			} else {
				mHandler.sendEmptyMessage(1);
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Crops the centre so width is at most height/0.64. A 1600x800 bitmap gives viewWidth 1250, so
	 * columns 175 to 1424 are kept; narrower images pass unchanged. Only the camera path uses
	 * this; gallery images are saved uncropped.
	 */
	private void displayPhoto(Bitmap bitmap) {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		int viewWidth = (int) (height / 0.64);
		if (width > viewWidth) {

			bitmap = Bitmap.createBitmap(bitmap, (width - viewWidth) / 2, 0, viewWidth, height);
		}
		postStoragePhoto(bitmap);
	}

	/**
	 * Message 0 carries the saved file path and shows the preview; message 1 shows the failure
	 * tip.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				photoFilePath = (String) msg.obj;
				onPhotoFinish(photoFilePath);
				break;
			case 1:
				Common.tips(CredentialsPhotoActivity.this, "获取图片失败,请重新从相册选择");
				break;
			}
		}
	};

	private void postStoragePhoto(final Bitmap bitmap) {
		// Posted to mHandler, so saving runs on the handler's thread after the current callback
		// returns, and the result is sent back as another message.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// 加载水印图片
				Bitmap watermark;
				String watermarkImgName = transformer.getWatermarkImgName();
				MyLogger.e("水印水印:" + watermarkImgName);
				if (!TextUtils.isEmpty(watermarkImgName)) {
					// A name such as "mark.png" is trimmed to "mark" before being looked up as a
					// drawable resource.
					if (watermarkImgName.lastIndexOf(".") != -1) {
						watermarkImgName = watermarkImgName.substring(0, watermarkImgName.lastIndexOf("."));
					}
					int rid = ResourceUtil.getResourceID(CredentialsPhotoActivity.this, "drawable", watermarkImgName);
					watermark = BitmapFactory.decodeResource(getResources(), rid);
				} else {
					watermark = BitmapFactory.decodeResource(getResources(), R.drawable.fxc_kh_takephoto_watermark);
				}
				int scaledSize = transformer.getCompressSize();
				// compressSize and PATH come from transformer and initData; filename was set by
				// refreshImageType for the current type.
				String filePath = PictureUtils.saveBitmap(bitmap, scaledSize, watermark, PATH, filename);

				// An empty path means saving failed and is reported through message 1.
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// The hardware back key finishes with a null result, unlike the on-screen back button,
		// which sends error_no -1.
		case KeyEvent.KEYCODE_BACK:
			finishWithCallback(null);
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		MyLogger.e("camera activity onRestart");
		super.onRestart();
	}

	@Override
	public void onBackPressed() {
		// Sends error_no -1 through finishWithCallback instead of calling the superclass.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("error_no", "-1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		finishWithCallback(jsonObject);

	}

	@Override
	protected void onPause() {
		MyLogger.e("camera activity onPause");
		// The camera is released whenever the screen leaves the foreground and reopened in
		// onResume.
		if (photoView != null) {
			photoView.close();
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		MyLogger.e("camera activity onResume");

		// Reopening is posted with an 88 ms delay rather than run inline.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				photoView.open(OpenPhotoView2.BEHIND_CAMERA);

			}
		}, 88);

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
		// Releases the camera, recycles the last decoded bitmap and clears the shared base64Str.
		if (photoView != null) {
			photoView.close();
		}

		dismissProgress();
		if (idCardBM != null)
			idCardBM.recycle();
		base64Str = null;
	}

	@Override
	public void finish() {
		// Closes the camera here as well, so it is released even when finish runs before onPause.
		if (photoView != null) {
			photoView.close();
		}
		super.finish();
	}

	private void postSendH5Message() {
		setLockTips("数据提交中...");
		showProgress();
		// When no caller callback takes the result, it is sent instead as an AppMessage with
		// function 60050 to the configured module.
		if (!setCallbackResult(IDJsonObj)) {
			/** 将信息回调给h5,让其告知下一步操作流程 */
			//没拿到主流程回调，就走消息
			AppMessage message = new AppMessage(transformer.getModuleName(), Constant.FUNCTION_60050, IDJsonObj);
			MessageManager.getInstance(this).sendMessage(message);
		}
		// The progress dialog stays up for 1000 ms on the framework handler before the screen
		// finishes.
		JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dismissProgress();
				finish();
			}
		}, 1000);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onMyJpegCallback(final byte[] data, Camera clr) {
		MyLogger.e(String.format("拍照原始图片大小为:%sKB", data.length / 1024));

		Bitmap _originBitmap;

		// Photos over 512 KB (524288 bytes) are decoded downsampled within 800x480; smaller ones
		// are decoded in full. A null decode leaves the screen unchanged.
		if (data.length > 1024 * 512) {
			_originBitmap = PictureUtils.getSmallBitmap(data, 800, 480);
		} else {
			_originBitmap = PictureUtils.loadBitmapWithByte(data);
		}

		if (_originBitmap != null) {
			displayPhoto(_originBitmap);
		}
		System.gc();
	}

}
