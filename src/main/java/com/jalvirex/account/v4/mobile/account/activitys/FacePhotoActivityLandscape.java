/*
 * Captures a photo in landscape with the front or back camera and returns it as a base64 data-URI
 * string in a JSON result. getLayoutId picks a layout by screen aspect ratio. initData takes the
 * tip text, accent color, preview flag and starting camera from intent extras. After the shutter,
 * onMyJpegCallback turns the image landscape and either shows it for review, swapping controls
 * through updateOpenState, or submits it at once. cameraType follows the active camera, so
 * onRestart reopens the same one after onStop has closed it.
 */
package com.jalvirex.account.v4.mobile.account.activitys;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.thinkive.framework.config.ConfigManager;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.fxc.open.base.tools.CameraUtil;
import com.jalvirex.fxc.open.base.tools.ClickUtils;
import com.jalvirex.fxc.open.base.tools.OpenJpegCallback;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.tools.TextUtil;
import com.jalvirex.fxc.open.base.widget.OpenPhotoView2;
import com.jalvirex.mobile.account.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍摄大头照
 */
public class FacePhotoActivityLandscape extends OpenAcBaseActivity implements OpenJpegCallback {

	private OpenPhotoView2 photoView;
	private Button takePhoto;
	private TextView reload, submitPhoto;
	private RelativeLayout submitLay;
	private ImageView preview;
	/**
	 * Landscape capture held between onMyJpegCallback and submitImg; null after a reset.
	 */
	private Bitmap mPhoto;
	private RelativeLayout mRlPhotographRoot;

	private TextView tvActionTips;
	// 提示内容
	private String takeTipStr;

	/**
	 * 1 selects the back camera and any other value the front; the switch button flips it.
	 */
	private int cameraType;
	// 自定义颜色
	private String mainColor;
	// 是否需要预览
	private String isNeedPreview;

	private View ivSwitchCamera;

	// 默认底部描述内容
	private String DEFAULT_TIPS = "<font style=\"font-size: 18px;color:#ffffff\">请 </font><font style=\"font-size: 18px;color:#0354C2\">经办人</font> 与 <font style=\"font-size: 18px;color:#0354C2\">客户经理 (手持工作证) </font><font style=\"font-size: 18px;color:#ffffff\">保持全脸在相框内</font>";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int i = 0;
		if (i == 0) {
			// Screens wider than 1.9:1 get the long layout: 2340x1080 (about 2.17) does, and
			// 1920x1080 (about 1.78) does not.
			if((double) metrics.widthPixels / (double) metrics.heightPixels > 1.9){
				i = 1;
			}
		}
		if (i == 1) {
			return R.layout.fxc_kh_activity_face_photo_lanpscape_long;
		} else {
			return R.layout.fxc_kh_activity_face_photo_lanpscape;
		}
	}

	@Override
	protected void findViews() {
		photoView = (OpenPhotoView2) findViewById(R.id.fxc_kh_face_photo_sv);
		takePhoto = (Button) findViewById(R.id.fxc_kh_face_photo_take);
		reload = (TextView) findViewById(R.id.fxc_kh_face_photo_reload);
		submitPhoto = (TextView) findViewById(R.id.fxc_kh_face_photo_submit);
		submitLay = (RelativeLayout) findViewById(R.id.face_photo_submit_lay);
		preview = (ImageView) findViewById(R.id.face_photo_preview);
		mRlPhotographRoot = (RelativeLayout) findViewById(R.id.rl_photograph_root);

		tvActionTips = (TextView) findViewById(R.id.tv_action_tips);
		ivSwitchCamera = findViewById(R.id.iv_switch_camera);
	}

	@Override
	protected void initData() {
		super.initData();
		String takeTip = getIntent().getStringExtra("takeTip");
		String takeTipHtml = getIntent().getStringExtra("takeTipHtml");
		mainColor = getIntent().getStringExtra("mainColor");
		isNeedPreview = getIntent().getStringExtra("isNeedPreview");
		cameraType = getIntent().getIntExtra("cameraType", 0);

		// takeTipHtml wins over takeTip, and the default is used only when both are empty; every
		// choice is rendered through TextUtil.fromHtml.
		if (!TextUtils.isEmpty(takeTipHtml)) {
			takeTipStr = takeTipHtml;
		} else if (!TextUtils.isEmpty(takeTip)) {
			takeTipStr = takeTip;
		} else {
			takeTipStr = DEFAULT_TIPS;
		}
		tvActionTips.setText(TextUtil.fromHtml(takeTipStr));
	}

	@Override
	protected void initViews() {
		if (cameraType == 1) {
			photoView.setCamera_Orientation(OpenPhotoView2.BEHIND_CAMERA);
		} else {
			photoView.setCamera_Orientation(OpenPhotoView2.FRONT_CAMERA);
		}
		photoView.setMyJpegCallback(this);
		photoView.setPreviewListener(new OpenPhotoView2.PreviewListener() {
			@Override
			public void onSurfaceDestroyed() {

			}

			@Override
			public void onSurfaceChanged() {

			}

			@Override
			public void onStartPreviewSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adjustPreviewSize();
					}
				});
			}
		});
		initMainColor();
	}

	/**
	 * 初始化界面主色调
	 */
	private void initMainColor() {
		if (!TextUtils.isEmpty(mainColor)) {

			// Tints the submit button's current background rather than loading a new drawable, and
			// only when a color was passed.
			Drawable drawable = submitPhoto.getBackground();
			drawable = PictureUtils.setDrawableColor(drawable, mainColor);

			submitPhoto.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * Guards adjustPreviewSize, so the container is resized on the first preview start only.
	 */
	boolean adjustPreviewSize = false;

	public void adjustPreviewSize() {
		if (adjustPreviewSize) {
			return;
		}
		this.adjustPreviewSize = true;
		CameraUtil.Size size = photoView.getPreviewSize();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// 预览尺寸
		float x = size.getWidth();
		float y = size.getHeight();
		// Container height that keeps the preview aspect at the view's measured width: 2340 wide
		// with a 1920x1080 preview gives 2340*1080/1920 = 1316.
		int w = (int) (photoView.getMeasuredWidth() * y / x);

		// 因为OpenPhotoView2的外部被套了一个布局， 所以这里寻找的是这个布局
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.frame_local_area);
		ViewGroup parent = (ViewGroup) layout.getParent();
		FrameLayout.LayoutParams parants = (FrameLayout.LayoutParams) parent.getLayoutParams();
		parants.height = w;
		// A negative top margin of half the excess centres it vertically: on a 1080-pixel-high
		// screen, -(1316-1080)/2 = -118.
		parants.setMargins(0, -(w - metrics.heightPixels) / 2, 0, 0);
		parent.setLayoutParams(parants);

		ViewGroup.LayoutParams parentParent = layout.getLayoutParams();
		// The overlay is pinned to exactly the screen size.
		parentParent.width = metrics.widthPixels;
		parentParent.height = metrics.heightPixels;
		layout.setLayoutParams(parentParent);

	}

	@Override
	protected void setListeners() {
		takePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTakePhoto();
			}
		});
		reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onReload();
			}
		});
		submitPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitImg();
			}
		});

		ivSwitchCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Presses within 2000 ms of the last one under the "switchCamera" key are ignored.
				if (ClickUtils.clickTooFast("switchCamera", 2 * 1000)) {
					// 短时间内多次点击，不触发
				} else {
					photoView.switchCamera();
					// Keeps cameraType matching the camera now open.
					cameraType = cameraType == 1 ? 0 : 1;
				}
			}
		});
	}

	/**
	 * 返回
	 */
	public void back(View view) {
		// Finishes without calling setCallbackResult.
		finish();
	}

	private void onTakePhoto() {
		// Stays disabled until onRefreshViewState enables it again.
		takePhoto.setEnabled(false);
		photoView.takePicture();
	}

	/**
	 * 重新拍摄
	 */
	private void onReload() {
		photoView.startPreView();
		onRefreshViewState();
	}

	/**
	 * 提交
	 */
	private void submitImg() {
		if (mPhoto != null) {
			new Thread() {
				public void run() {
					// Encoding and building the JSON both run on this worker thread; only
					// setCallbackResult and finish go to the main thread.
					int imgSize = Integer.parseInt(ConfigManager.getInstance().getSystemConfigValue("IMG_SIZE"));
					final String base64Str = "data:image/jpg;base64," + BitmapUtils.compressBitmapSizeWithBase64(
							mPhoto, imgSize);
					final JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put("error_no", "0");
						jsonObj.put("base64", base64Str);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setCallbackResult(jsonObj);
							finish();
						}
					});
				}
			}.start();
		}
	}

	@Override
	public void finish() {
		// Closing here releases the camera on the back and submit paths as well.
		photoView.close();
		super.finish();
	}

	@Override
	protected void onRestart() {
		// Reopens the camera last selected by cameraType or a switch.
		photoView.open(cameraType == 1 ? OpenPhotoView2.BEHIND_CAMERA : OpenPhotoView2.FRONT_CAMERA);
		onRefreshViewState();
		super.onRestart();
	}

	private void onRefreshViewState() {
		takePhoto.setEnabled(true);
		preview.setImageBitmap(null);
		mPhoto = null;
		// Returns to capture mode: the submit layer is hidden and the shutter is shown again.
		updateOpenState(true);
	}

	/**
	 * true shows the capture controls and hides the submit layer; false does the reverse for
	 * reviewing a photo.
	 */
	private void updateOpenState(boolean isTakePhoto) {
		if (isTakePhoto) {
			submitLay.setVisibility(View.GONE);
			mRlPhotographRoot.setVisibility(View.VISIBLE);
			takePhoto.setVisibility(View.VISIBLE);
		} else {
			submitLay.setVisibility(View.VISIBLE);
			mRlPhotographRoot.setVisibility(View.GONE);
			takePhoto.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStop() {
		photoView.close();
		super.onStop();
	}

	@Override
	public void onMyJpegCallback(byte[] data, Camera camera) {
		// A null JPEG buffer counts as a failed shot: the user is told and the preview restarts.
		if (data == null) {
			Common.tips(this, "拍取失败，请重试!");
			onReload();
		} else {
			mPhoto = PictureUtils.getSmallBitmap(data, 480, 640);
			// A portrait bitmap, for example 480x640, is turned 90 degrees to 640x480 landscape,
			// and the original is recycled.
			if (mPhoto.getWidth() < mPhoto.getHeight()) {
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
				Bitmap bm = Bitmap.createBitmap(mPhoto, 0, 0, mPhoto.getWidth(), mPhoto.getHeight(), matrix, true);
				mPhoto.recycle();
				mPhoto = bm;
			}
			if ("0".equals(isNeedPreview)) {
				submitImg();
			} else {
				updateOpenState(false);
				preview.setImageBitmap(mPhoto);
			}
		}
	}
}
