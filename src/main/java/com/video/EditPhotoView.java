/*
 * Hosts a camera preview on a SurfaceView using the legacy android.hardware.Camera API and
 * captures JPEG photos for PhotographActivity. When the surface is created, it opens the front
 * camera for image type "3" and the back camera otherwise, and destroying the surface releases it.
 * Touching the preview runs autofocus. takePicture stores the JPEG in PhotoDataStore and toggles
 * the host activity's buttons. The static focused flag is shared with the activity, which resets
 * it before switching or retaking. openCamera does nothing while a camera is open, so callers must
 * call releaseCamera before switchCamera.
 */
package com.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.jalvirex.mobile.account_cjcl.R;

import java.util.List;

public class EditPhotoView extends FrameLayout {
	/**
	 * Null whenever no camera is held; releaseCamera sets it back to null.
	 */
	private Camera camera;

	private Context context;

	public static boolean photoInProgress = false;

	/**
	 * Set true by a successful autofocus; takePicture shoots at once when it is true and otherwise
	 * focuses first.
	 */
	public static boolean focused;

	private SurfaceView surfaceView = null;

	private SurfaceHolder surfaceHolder = null;

	/**
	 * The last type passed to openCamera, recorded even when opening fails.
	 */
	public static int cameraType;

	/**
	 * Guards openCamera against reopening; only releaseCamera clears it.
	 */
	private boolean cameraOpened = false;
	/**
	 * Same values as PhotographActivity.photoSide: 1 for the front camera, 0 for the back.
	 */
	private int frontCameraType = 1;
	private int backCameraType = 0;

	private ShutterCallback shutterCallback = new ShutterCallback() {

		@Override
		public void onShutter() {

		}
	};
	private PictureCallback rawPictureCallback = new PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

		}
	};
	private PictureCallback jpegPictureCallback = new PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// Looks the buttons up in the host window by id, so the context must be an Activity
			// whose layout holds these ids.
			Button okButton = (Button) ((Activity) context).findViewById(R.id.btn_photo_ok);
			Button cancelButton = (Button) ((Activity) context).findViewById(R.id.btn_photo_cancel);
			Button takePhotoButton = (Button) ((Activity) context).findViewById(R.id.btn_get_photo);
			Button frontPhotoButton = (Button) ((Activity) context).findViewById(R.id.btn_getfront_photo);
			Button behindPhotoButton = (Button) ((Activity) context).findViewById(R.id.btn_getbehind_photo);

			takePhotoButton.setVisibility(View.INVISIBLE);
			// Re-enables the button that getPhoto disabled, but keeps it hidden until cancel shows
			// it again.
			takePhotoButton.setEnabled(true);
			frontPhotoButton.setVisibility(View.GONE);
			behindPhotoButton.setVisibility(View.GONE);

			okButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
			// 横屏设置图片
			if (!"3".equals(PhotographActivity.imageType)) {
				okButton.setBackgroundResource(R.drawable.ok_land_draw);
				cancelButton.setBackgroundResource(R.drawable.cancel_land_draw);
			}
			// 保留数据
			PhotoDataStore photoDataStore = PhotoDataStore.getInstance();
			// The captured bytes go to the PhotoDataStore singleton, which is where a caller reads
			// them after RESULT_OK.
			photoDataStore.setPhotoData(data);

			// Stopping the preview freezes the shown frame so the user can confirm or cancel;
			// cancel restarts it with a release followed by a switch.
			EditPhotoView.this.camera.stopPreview();

			System.gc();

		}
	};

	public EditPhotoView(Context context) {
		this(context, null);
	}

	public EditPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.control_photo_view, this, true);
		surfaceView = (SurfaceView) view.findViewById(R.id.photo_view);
		// Returns false so the touch is not consumed; an autofocus failure is ignored and focused
		// keeps its previous value.
		surfaceView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (camera != null) {
					try {
						camera.autoFocus(new AutoFocusCallback() {

							@Override
							public void onAutoFocus(boolean success, Camera camera) {
								if (success) {
									focused = true;
								}
							}
						});
					} catch (Exception e) {

					}
				}
				return false;
			}
		});
		// 得到camera用到的surfaceHolder
		surfaceHolder = surfaceView.getHolder();
		// Push buffers were required for camera previews on early Android releases; later releases
		// ignore this setting.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		initSurfaceCallback();
	}

	public EditPhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initSurfaceCallback() {
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				releaseCamera();
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// Image type "3" (portrait) starts on the front camera, and every other type
				// starts on the back camera.
				if ("3".equals(PhotographActivity.imageType)) {
					switchCamera(frontCameraType);
				} else {
					switchCamera(backCameraType);
				}

			}
		});
	}

	/**
	 * 初始化camera
	 * 
	 * @param cameraType
	 */
	private void openCamera(int cameraType) {
		EditPhotoView.cameraType = cameraType;
		try {
			if (!cameraOpened) {
				if (camera == null) {
					if (cameraType == backCameraType) {
						try {
							// Camera.open() with no index opens the first back-facing camera; on
							// failure a toast is shown and cameraOpened stays false.
							camera = Camera.open();
							cameraOpened = true;
						} catch (Throwable e) {
							Toast.makeText(context, "无法启动相机服务", Toast.LENGTH_SHORT).show();
						}

					} else if (cameraType == frontCameraType && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
						for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
							CameraInfo cameraInfo = new CameraInfo();
							Camera.getCameraInfo(i, cameraInfo);
							if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
								try {
									camera = Camera.open(i);
									cameraOpened = true;
								} catch (Throwable e) {
									Toast.makeText(context, "无法启动相机服务", Toast.LENGTH_SHORT).show();
								}
								break;
							}
						}
					}
				}
				if (camera != null && cameraOpened) {
					// Rotates the preview by 90 degrees for portrait display.
					camera.setDisplayOrientation(90);
					Parameters parameter = camera.getParameters();
					// 竖屏拍摄时设置照片旋转角度
					if ("3".equals(PhotographActivity.imageType)) {
						if (cameraType == frontCameraType) {
							parameter.setRotation(270);
						} else {
							parameter.setRotation(90);
						}
					}
					parameter.getSupportedPreviewSizes();
					List<Size> psize = parameter.getSupportedPictureSizes();
					// Picks from the supported picture sizes using a 1024x768 target.
					Size size = PictureSizeHelper.getInstance().getBestPictureSize(psize, 1024, 768);

					parameter.setPictureSize(size.width, size.height);

					parameter.setPictureFormat(PixelFormat.JPEG);
					try {
						// If the parameters are rejected, the camera keeps its previous settings
						// and the preview still starts.
						camera.setParameters(parameter);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// An IOException here, or any other failure in this block, is caught below and
					// releases the camera.
					camera.setPreviewDisplay(surfaceHolder);
					// 开始预览
					camera.startPreview();
				}
			}
		} catch (Exception e) {
			releaseCamera();
		}
	}

	/**
	 * 释放camera
	 */
	public void releaseCamera() {
		// Both conditions must hold, so calling this repeatedly is harmless. Clearing the flags
		// lets the next openCamera open a camera again.
		if (camera != null && cameraOpened) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
			cameraOpened = false;
		}
	}

	/**
	 * 拍照
	 */
	public void takePicture() {
		if (camera != null && cameraOpened) {
			// onStop时release掉了
			if (focused) {
				camera.takePicture(shutterCallback, rawPictureCallback, jpegPictureCallback);
			} else {
				try {
					// The photo is taken in the focus callback whatever the focus result, so an
					// unfocused shot is still taken.
					camera.autoFocus(new AutoFocusCallback() {

						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							camera.takePicture(shutterCallback, rawPictureCallback, jpegPictureCallback);
						}
					});
				} catch (Exception e) {

				}
			}
		}
	}

	public void switchCamera(int cameraType) {
		// If opening failed, camera is null and autoFocus throws; the empty catch swallows it,
		// leaving no preview.
		openCamera(cameraType);
		try {
			camera.autoFocus(new AutoFocusCallback() {

				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					if (success) {
						focused = true;
					}
				}
			});
		} catch (Exception e) {

		}

	}

}
