/*
 * Shows a camera preview inside an inflated layout and captures one JPEG still into the shared
 * State. The SurfaceHolder callback drives the lifecycle: surface creation opens the front or back
 * camera depending on PhotographActivity.imageType, and surface destruction releases it. Touching
 * the preview and calling open() both start autofocus, which sets the static ifFoucs flag.
 * takePicture reads that flag to decide whether to shoot at once or focus first. The JPEG callback
 * changes buttons in the host Activity, so this view must sit in an Activity that has those button
 * ids.
 */
package com.jalvirex.mobile.account.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.thinkive.framework.util.ResourceUtil;
import com.jalvirex.mobile.account.activitys.takephoto.PhotographActivity;
import com.jalvirex.mobile.account.base.State;

import java.io.IOException;
import java.util.List;

public class EditPhotoView extends FrameLayout {

	private Context context;
	private SurfaceView photoView = null;
	private SurfaceHolder photoHolder = null;
	/**
	 * camera and isPreview act as a pair: close and takePicture do anything only when camera is
	 * non-null and isPreview is true.
	 */
	private Camera camera;

	// 是否预览
	private boolean isPreview = false;
	/**
	 * These are the values compared inside initCamera, not camera ids; the id of the front camera
	 * is found by scanning all cameras.
	 */
	private int FRONT_CAMERA = 1;
	private int BEHIND_CAMERA = 0;

	/**
	 * Static, so it holds the last requested type across all instances.
	 */
	public static int cameraType = 0;

	/**
	 * Static and set only to true within this class, so one successful focus stays recorded for
	 * later takePicture calls.
	 */
	public static boolean ifFoucs = false; // 拍照时是否聚焦成功
	public static boolean ifFirstFoucs = false;
	private int width;
	private int height;
	private ImageView imageView;

	@SuppressWarnings("deprecation")
	public EditPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Because attachToRoot is true, inflate returns this FrameLayout, and findViewById then
		// finds the SurfaceView child inside it.
		photoView = (SurfaceView) LayoutInflater.from(context).inflate(ResourceUtil.getResourceID(context, "layout", "control_photo_view"), this, true)
				.findViewById(ResourceUtil.getResourceID(context, "id", "photo_view"));
		photoView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (camera != null) {
					try {
						camera.autoFocus(new AutoFocusCallback() {
							@Override
							public void onAutoFocus(boolean success, Camera camera) {
								if (success) {
									ifFoucs = true;
								}
							}
						});
					} catch (Exception e) {
					}
				}
				// Returning false leaves the touch unconsumed, so normal view handling still sees
				// it.
				return false;
			}
		});
		photoHolder = photoView.getHolder();
		// Older Android versions need this surface type for camera preview; newer versions ignore
		// it.
		photoHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The callback must be registered before the surface exists, or surfaceCreated is missed
		// and no camera opens.
		initPhotoView();
	}

	public EditPhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EditPhotoView(Context context) {
		this(context, null);
	}

	/**
	 * 初始化SurfaceView
	 */
	@SuppressWarnings("deprecation")
	private void initPhotoView() {
		photoHolder.addCallback(new Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// imageType "3" selects the front camera; any other value uses the back camera.
				if (PhotographActivity.imageType.equals("3")) {
					open(FRONT_CAMERA);
				} else {
					open(BEHIND_CAMERA);
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				close();
			}
		});
	}

	/**
	 * 初始化camera
	 */
	@SuppressLint("InlinedApi")
	private void initCamera(int cameraType) {
		// Stored before opening, so the requested type is recorded even if the open fails.
		EditPhotoView.cameraType = cameraType;
		try {
			// Once isPreview is true, repeated calls do nothing, so a running preview is not
			// reopened.
			if (!isPreview) {
				if (camera == null) {
					if (cameraType == BEHIND_CAMERA) {
						try {
							// If this fails, a toast is shown and camera stays null, so the setup
							// block below is skipped.
							camera = Camera.open();
							isPreview = true;
						} catch (Throwable e) {
							Toast.makeText(context, "无法启动相机服务", Toast.LENGTH_SHORT).show();
						}
					} else if (cameraType == FRONT_CAMERA) {
						if (Build.VERSION.SDK_INT >= 9) {
							// Scans camera ids for the first front-facing one; Camera.open(int)
							// and getNumberOfCameras need API 9, hence the version check.
							for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
								CameraInfo info = new CameraInfo();
								Camera.getCameraInfo(i, info);
								if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
									camera = Camera.open(i);
									break;
								}
							}
							isPreview = true;
						}
					}
				}
				if (camera != null && isPreview) {
					// Turns the preview 90 degrees for portrait display; setRotation below only
					// affects the saved JPEG, and only for imageType "3": 270 for the front
					// camera, 90 for the back.
					camera.setDisplayOrientation(90);
					Camera.Parameters parameters = camera.getParameters();
					if (PhotographActivity.imageType.equals("3")) {
						if (cameraType == FRONT_CAMERA) {
							parameters.setRotation(270);
						} else {
							parameters.setRotation(90);
						}
					}
					parameters.getSupportedPreviewSizes();
					List<Size> sizess = parameters.getSupportedPictureSizes();
					// CamerUtil picks a size from the supported picture sizes, using 1024x768 as
					// the target.
					Size size = CamerUtil.getInstance().getPictureSize(sizess, 1024, 768);
					parameters.setPictureSize(size.width, size.height);
					parameters.setPictureFormat(ImageFormat.JPEG);
					try {
						// If the camera rejects the parameters, the error is printed and the
						// preview still starts with the camera's current settings.
						camera.setParameters(parameters);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The display must be set before startPreview, or the frames have no surface
					// to go to.
					camera.setPreviewDisplay(photoHolder);
					camera.startPreview();
				}
			}
		} catch (Exception e) {
			// On a failure while opening the camera or starting the preview the camera is released
			// so it is not left locked.
			close();
		}
	}

	/**
	 * 打开相机
	 */
	public void open(int cameraType) {
		initCamera(cameraType);
		try {
			// Focuses right after opening; any failure here is ignored and leaves ifFoucs
			// unchanged.
			camera.autoFocus(new AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					if (success) {
						ifFoucs = true;
					}
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * 关闭相机
	 */
	public void close() {
		// The camera is released only when isPreview is also true; afterwards both fields are
		// reset, so the next open starts from scratch.
		if (camera != null) {
			if (isPreview) {
				// The preview callback is cleared before stopping, so no frames arrive while the
				// camera is being released.
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
				camera = null;
				isPreview = false;
			}

		}

	}

	/**
	 * 快门监听器
	 */
	private ShutterCallback shutterCallback = new ShutterCallback() {
		@Override
		public void onShutter() {
		}
	};

	/**
	 * 拍摄的图像未经过压缩回调类
	 */
	private PictureCallback rawCallback = new PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
		}
	};

	/**
	 * 拍摄的图像经过相机压缩回调类
	 */
	private PictureCallback jpegCallback = new PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// Casts context to Activity and finds the buttons in the host Activity by resource
			// name.
			Button btn_photo_ok = (Button) ((Activity) context).findViewById(ResourceUtil.getResourceID(context, "id", "btn_photo_ok"));
			Button btn_photo_cancel = (Button) ((Activity) context).findViewById(ResourceUtil.getResourceID(context, "id", "btn_photo_cancel"));
			Button btn_get_photo = (Button) ((Activity) context).findViewById(ResourceUtil.getResourceID(context, "id", "btn_get_photo"));
			Button btn_getfront_photo = (Button) ((Activity) context).findViewById(ResourceUtil.getResourceID(context, "id", "btn_getfront_photo"));
			Button btn_getbehind_photo = (Button) ((Activity) context).findViewById(ResourceUtil.getResourceID(context, "id", "btn_getbehind_photo"));
			// Hides the capture and switch buttons and shows ok and cancel; the capture button is
			// re-enabled for the next shot.
			btn_get_photo.setVisibility(View.INVISIBLE);
			btn_get_photo.setEnabled(true);
			btn_getfront_photo.setVisibility(View.GONE);
			btn_getbehind_photo.setVisibility(View.GONE);
			btn_photo_ok.setVisibility(View.VISIBLE);
			btn_photo_cancel.setVisibility(View.VISIBLE);
			// Types other than "3" use the landscape drawables for ok and cancel.
			if (!PhotographActivity.imageType.equals("3")) {
				btn_photo_ok.setBackgroundResource(ResourceUtil.getResourceID(context, "drawable", "ok_land_draw"));
				btn_photo_cancel.setBackgroundResource(ResourceUtil.getResourceID(context, "drawable", "cancel_land_draw"));
			}
			State.getState().setByteImage(data);
			// stopPreview leaves the camera open and isPreview true, so a later close() still
			// releases it.
			EditPhotoView.this.camera.stopPreview();
			System.gc();
		}
	};

	/**
	 * 拍照
	 */
	public void takePicture() {
		if (camera != null) {
			if (isPreview) {
				// After an earlier successful focus it shoots at once; otherwise it focuses first
				// and shoots in the callback, whether or not focus succeeded.
				if (ifFoucs) {
					camera.takePicture(shutterCallback, rawCallback, jpegCallback);
				} else {
					try {
						camera.autoFocus(new AutoFocusCallback() {
							@Override
							public void onAutoFocus(boolean success, Camera camera) {
								camera.takePicture(shutterCallback, rawCallback, jpegCallback);
							}
						});
					} catch (Exception e) {
					}
				}
			}
		}
	}

}
