/*
 * Runs a single-shot face photo capture on the front camera and returns the photo as a base64
 * data-URI string inside a JSON result. Intent extras choose the layout, tip texts, accent color
 * and whether a review step is shown. A shutter press disables the button and calls takePicture.
 * onMyJpegCallback then decodes the image and turns it upright, and either shows it for review or
 * passes it straight to submitImg, which encodes it on a worker thread and finishes on the UI
 * thread. The camera is closed in onStop and finish, and onRestart reopens it and resets the
 * state.
 */
package com.jalvirex.account.v4.mobile.account.activitys;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.util.ScreenUtil;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.fxc.open.base.tools.CameraUtil;
import com.jalvirex.fxc.open.base.tools.OpenJpegCallback;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.widget.OpenPhotoView2;
import com.jalvirex.mobile.account.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍摄大头照
 */
public class FacePhotoActivity extends OpenAcBaseActivity implements OpenJpegCallback {
	private static final String TAG = "FacePhotoActivity";
	
	private OpenPhotoView2 photoView;
	private Button takePhoto;
	private TextView reload, submitPhoto;
	private LinearLayout takeLay, submitLay;
	private ImageView preview;
	private ImageView ivPreviewShade;
	/**
	 * Holds the decoded, portrait-oriented capture between onMyJpegCallback and submitImg;
	 * onRefreshViewState sets it back to null.
	 */
	private Bitmap mPhoto;
	/** 动作提示 **/
	private TextView tvActionTips;
	private TextView tvPreviewTips;
	/** 额外的蒙层 **/
	private View frame_local_area;

	/** 拍摄样式 ,不传显示默认 **/
	private String takeType;
	/** 提示内容 **/
	private String takeTip;
	/** 模块名称 **/
	private String moduleName;
	/** 是否需要预览 **/
	private boolean isNeedPreview;
	/** 预览框提示 **/
	private String previewDetailTip;

	/** 界面主色调 **/
	private String mainColor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// initMainColor does nothing while mainColor is empty, so the tint only appears if
		// initData and findViews have already run inside super.onCreate.
		initMainColor();
	}
	
	@Override
	protected int getLayoutId() {
		// Stores takeType while choosing the layout: "1" and "2" both get the np layout, and any
		// other value or a missing extra gets the default one.
		takeType = getIntent().getStringExtra("takeType");
		if (("2").equals(takeType)) {
			return R.layout.fxc_kh_activity_face_photo_np;
		} else if (("1").equals(takeType)) {
			return R.layout.fxc_kh_activity_face_photo_np;
		} else {
			return R.layout.fxc_kh_activity_face_photo;
		}
	}

	@Override
	protected void findViews() {
		photoView = (OpenPhotoView2) findViewById(R.id.fxc_kh_face_photo_sv);
		takePhoto = (Button) findViewById(R.id.fxc_kh_face_photo_take);
		reload = (TextView) findViewById(R.id.fxc_kh_face_photo_reload);
		submitPhoto = (TextView) findViewById(R.id.fxc_kh_face_photo_submit);
		tvActionTips = (TextView) findViewById(R.id.tv_action_tips);
		tvPreviewTips = (TextView) findViewById(R.id.tv_preview_tip);
		takeLay = (LinearLayout)findViewById(R.id.bottom_take_lay);
		submitLay = (LinearLayout) findViewById(R.id.face_photo_submit_lay);
		preview = (ImageView) findViewById(R.id.face_photo_preview);
		ivPreviewShade = (ImageView) findViewById(R.id.iv_photo_preview_shade);
		frame_local_area = findViewById(R.id.frame_local_area);
	}

	@Override
	protected void initData() {
		super.initData();
		moduleName = getIntent().getStringExtra("moduleName");
		takeTip = getIntent().getStringExtra("takeTip");
		// Preview stays on unless the extra is exactly "0", so a missing value still shows the
		// review screen.
		isNeedPreview = ("0").equals(getIntent().getStringExtra("isNeedPreview"))?false:true;
		previewDetailTip = getIntent().getStringExtra("previewDetailTip");
		mainColor = getIntent().getStringExtra("mainColor");
		// With this fallback, mainColor is never empty after initData.
		if(TextUtils.isEmpty(mainColor)){
			mainColor = "#2772FE";
		}
	}

	@Override
	protected void initViews() {
		photoView.setCamera_Orientation(OpenPhotoView2.FRONT_CAMERA);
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
				// adjustPreviewSize changes layout params, which must happen on the main thread,
				// so it is posted there whichever thread reports the preview start.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adjustPreviewSize();
					}
				});
			}
		});
		if (!TextUtils.isEmpty(takeTip)) {
			tvActionTips.setText(takeTip);
		}
		if (!TextUtils.isEmpty(previewDetailTip)) {
			tvPreviewTips.setText(previewDetailTip);
		}
	}
	
	/**
	 * 初始化界面主色调
	 */
	private void initMainColor(){
		// Tints the retake text and the tip, retake and submit backgrounds with mainColor;
		// Color.parseColor throws on a string it cannot parse.
		if(!TextUtils.isEmpty(mainColor)){
			reload.setTextColor(Color.parseColor(mainColor));
			Drawable drawable = getResources().getDrawable(R.drawable.fxc_kh_takeface_topbar_bg2);
			drawable = PictureUtils.setDrawableColor(drawable,mainColor);
			tvActionTips.setBackground(drawable);
			drawable = getResources().getDrawable(R.drawable.fxc_kh_face_photo_retake_btn);
			drawable = PictureUtils.setDrawableColor(drawable,mainColor);
			reload.setBackground(drawable);
			drawable = getResources().getDrawable(R.drawable.fxc_kh_face_photo_submit_btn);
			drawable = PictureUtils.setDrawableColor(drawable,mainColor);
			submitPhoto.setBackground(drawable);
		}
	}

	/**
	 * 返回
	 */
	public void back(View view) {
		// Hands back a null result, unlike a successful submit, which returns the JSON object.
		setCallbackResult(null);
		finish();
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
	}

	private void onTakePhoto() {
		// Disabled so a second press cannot start another capture; only onRefreshViewState enables
		// it again.
		takePhoto.setEnabled(false);
		photoView.takePicture();
	}

	private void onReload() {
		// Restarts the preview and drops the captured photo; also used after a failed capture.
		photoView.startPreView();
		onRefreshViewState();
	}

	private void submitImg() {
		// Does nothing when no photo is held, for example after a retake.
		if (mPhoto != null) {
			new Thread() {
				public void run() {
					// The IMG_SIZE system config string is parsed and passed to compressImage;
					// compression and base64 encoding run off the main thread.
					int imgSize = Integer.parseInt(ConfigManager.getInstance().getSystemConfigValue("IMG_SIZE"));
					final String base64Str = "data:image/jpg;base64,"
							+ BitmapUtils.bitmapToBase64(BitmapUtils.compressImage(mPhoto, imgSize));
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							JSONObject jsonObj = new JSONObject();
							try {
								jsonObj.put("error_no", "0");
								jsonObj.put("base64", base64Str);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Back on the main thread the result is handed over, any progress
							// dialog is dismissed, and finish also closes the camera.
							setCallbackResult(jsonObj);
							dismissProgress();
							finish();
						};
					});
				};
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
		// onStop closed the camera, so returning to the activity reopens the front camera and
		// discards any earlier photo.
		photoView.open(OpenPhotoView2.FRONT_CAMERA);
		onRefreshViewState();
		super.onRestart();
	}

	private void onRefreshViewState() {
		takePhoto.setEnabled(true);
		submitLay.setVisibility(View.GONE);
		preview.setImageBitmap(null);
		mPhoto = null;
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
			Common.tips(this, "拍取大头照失败，请重试!");
			onReload();
		} else {
			mPhoto = PictureUtils.getSmallBitmap(data, 480, 640);
			// A landscape bitmap, for example 640x480, is turned -90 degrees to 480x640 portrait,
			// and the source is recycled once the rotated copy exists.
			if (mPhoto.getWidth() > mPhoto.getHeight()) {
				Matrix matrix = new Matrix();
				matrix.postRotate(-90);
				Bitmap bm = Bitmap.createBitmap(mPhoto, 0, 0, mPhoto.getWidth(), mPhoto.getHeight(), matrix, true);
				mPhoto.recycle();
				mPhoto = bm;
			}
			// With preview on, the photo waits in the submit layer until the user confirms or
			// retakes; otherwise it is submitted at once.
			if (isNeedPreview) {
				submitLay.setVisibility(View.VISIBLE);
				preview.setImageBitmap(mPhoto);
				reMeasuredImageSize(mPhoto.getWidth(), mPhoto.getHeight());
			} else {
				submitImg();
			}
		}
	}

	/**
	 * Set on the first preview start, so later restarts, such as after a retake, do not resize the
	 * container again.
	 */
	boolean adjustPreviewSize = false;

	public void adjustPreviewSize() {
		if (adjustPreviewSize) {
			return;
		}
		Log.e(TAG,"adjustPreviewSize()");
		this.adjustPreviewSize = true;
		CameraUtil.Size size = photoView.getPreviewSize();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float heightPixels1 = metrics.heightPixels;
		// Keeps the preview aspect at full screen height: a 1280x720 preview on a 1920-pixel-high
		// screen gives 720*1920/1280 = 1080.
		float width1 = size.getHeight() * heightPixels1 / size.getWidth();

		ViewGroup parent = (ViewGroup) photoView.getParent();
		FrameLayout.LayoutParams parms1 = (FrameLayout.LayoutParams) parent.getLayoutParams();
		parms1.width = (int) width1;
		parms1.height = (int) heightPixels1;
		// A container wider than the screen gets a negative left margin of half the excess to
		// centre it; 1080 on a 1000-pixel screen gives -40.
		if (width1 > metrics.widthPixels) {
			parms1.setMargins((int) -((width1 - metrics.widthPixels) / 2), 0, 0, 0);
		}
		parent.setLayoutParams(parms1);

		// 提示view外面的蒙层
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.frame_local_area);
		// The tip overlay is pinned to exactly the screen size, independent of the widened
		// container.
		ViewGroup.LayoutParams parms2 = layout.getLayoutParams();
		parms2.width = metrics.widthPixels;
		parms2.height = metrics.heightPixels;
		layout.setLayoutParams(parms2);

	}

	private boolean reMeasuredImageSize = false;

	/**
	 * 当图片宽大于屏幕宽度的，进行等比例缩小
	 */
	private void reMeasuredImageSize(final float picWidth, final float picHeight) {
		if (reMeasuredImageSize) {
			return;
		}
		ViewTreeObserver viewTreeObserver = preview.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed at once, so the sizing runs only on the first layout pass after the
				// photo is set.
				preview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				float height = preview.getHeight();
				// Keeps the photo's aspect at the view's height: a 480x640 photo in an
				// 800-pixel-high view gives width 600.
				float width = picWidth / picHeight * height;
				float padding = ScreenUtil.dpToPx(FacePhotoActivity.this, 40);
				float maxWidth = ScreenUtil.getScreenWidth(FacePhotoActivity.this) - padding * 2;
				// Past the screen width minus 40dp on each side, the width is capped, the height
				// is recomputed from the ratio, and the parent is resized to match.
				if (width > maxWidth) {
					width = maxWidth;
					height = picHeight / picWidth * width;
					RelativeLayout parent = (RelativeLayout) preview.getParent();
					RelativeLayout.LayoutParams parentParms = (RelativeLayout.LayoutParams) parent.getLayoutParams();
					// Adding 0.5 before the cast rounds to the nearest pixel instead of
					// truncating.
					parentParms.width = (int) (width + 0.5f);
					parentParms.height = (int) (height + 0.5f);
					parent.setLayoutParams(parentParms);
				}
				RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) preview.getLayoutParams();
				parms.width = (int) (width + 0.5f);
				parms.height = (int) (height + 0.5f);
				preview.setLayoutParams(parms);

				RelativeLayout.LayoutParams shadeParms = (RelativeLayout.LayoutParams) ivPreviewShade
						.getLayoutParams();
				// The shade is 5dp larger than the photo on each side: at 15px per 5dp, a 600x800
				// photo gets a 630x830 shade.
				int border = (int) ScreenUtil.dpToPx(FacePhotoActivity.this, 5) * 2;
				shadeParms.width = parms.width + border;
				shadeParms.height = parms.height + border;
				ivPreviewShade.setLayoutParams(shadeParms);

			}
		});
	}
}
