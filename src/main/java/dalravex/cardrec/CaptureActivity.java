/*
 * Runs a landscape camera scan for a card and reports the outcome through the shared
 * RecCardManager singleton as success, failure, cancel or timeout. onCreate loads the engine if
 * needed, builds the overlay (ViewfinderView or the manager's custom view) and starts an optional
 * idle timeout. onResume and the SurfaceHolder callbacks open the camera and create a
 * CaptureActivityHandler; onPause and the gallery-photo path close both again. The bPhotoReco and
 * hasSurface flags decide when the camera may be reopened. Timer threads, the light sensor and
 * outside callers reach the UI through MyHandler messages or the viewfinder forwarding methods.
 */
package dalravex.cardrec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import dalravex.engine.EngineManager;
import dalravex.exocrengine.CardInfo;
import dalravex.exocrengine.DictManager;
import dalravex.exocrengine.DALRAVEXEngine;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * This activity opens the camera and scans for a card. It draws a viewfinder
 * to help the user place the card correctly and shows feedback as the image
 * processing is happening.
 */

public class CaptureActivity extends Activity implements SurfaceHolder.Callback {
	/**
	 * Half-width in degrees of each band around 90, 180 and 270 used by the orientation listener;
	 * readings within this distance of 0 or 360 count as landscape-left.
	 */
	private static final int DEGREE_DELTA = 15;
	private static final int MSG_POPUP = 1001;
	// 扫描失败完成Activity回调
	public static final int MSG_FINISH = 1002;
	// 超时完成
	public static final int TIME_OUT = 1003;
	// 继续扫描message
	public static final int MSG_CONTINUE = 1004;
	// 暂停扫描message
	public static final int MSG_PAUSE = 1005;
	// 照片识别
	public static final int MSG_PHOTO = 1006;
	// 打开/关闭闪光灯
	public static final int MSG_FLASH = 1007;
	private TimerTask mTask;
	protected boolean isProcessTakePic;
	private Timer mTimer;
	private RecCardManager manager;
	/**
	 * The idle-timeout timer and task always change as a pair: startDelay replaces both and
	 * stopDelay cancels and clears both.
	 */
	private TimerTask mTimeOutTask;
	private Timer mTimeOutTimer;
	private ProgressBar pb;
	/**
	 * Set to true by the TIME_OUT message when the manager asks for a photo on timeout instead of
	 * a failed scan.
	 */
	private boolean isShowTakePhoto;
	protected boolean isTakeCapture;
	/**
	 * Main-thread handler for the TIME_OUT and MSG_* codes; the timeout task posts here from its
	 * timer thread.
	 */
	private MyHandler mHandler;

	/**
	 * Last band chosen by the orientation listener; readings that fall between bands leave it
	 * unchanged.
	 */
	private int mFrameOrientation;
	public static final int ORIENTATION_LANDSCAPE_LEFT = 1;
	public static final int ORIENTATION_LANDSCAPE_RIGHT = 2;
	public static final int ORIENTATION_PORTRAIT = 3;
	public static final int ORIENTATION_PORTRAIT_UPSIDE_DOWN = 4;

	/* 照片识别功能Start */
	private OrientationEventListener orientationEventListener;
	/**
	 * True while the gallery picker is open, so onResume and surfaceCreated do not reopen the
	 * camera; didFinishPhotoRec clears it.
	 */
	private boolean bPhotoReco;
	private static int uniqueOMatic = 10;
	/**
	 * Takes the value 10 when the class loads and advances the static counter to 11.
	 */
	private final static int REQUEST_DATA_ENTRY = uniqueOMatic++;
	/**
	 * Request code for the image picker; onActivityResult only runs photo recognition for this
	 * code.
	 */
	public static final int PHOTO_ID = 4133;
	private PopupWindow popupWindow;
	private View customView;
	/**
	 * Flash state that flash(View) toggles.
	 */
	private boolean bLight;
	private FrameLayout mainLayout;
	private QuadPhoto quadPhoto; 

	public boolean isShowTakePhoto() {
		return isShowTakePhoto;
	}

	public void setShowTakePhoto(boolean isShowTakePhoto) {
		this.isShowTakePhoto = isShowTakePhoto;
	}

	/**
	 * Returns the activity's MyHandler, not the CaptureActivityHandler that getHandler returns.
	 */
	Handler getmHandler() {
		return mHandler;
	}

	/*************************************************************
	 * 基本Activity流程
	 *************************************************************/
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		manager = RecCardManager.getInstance();
		// Without an application context in the manager, the activity finishes before any camera,
		// engine or view setup.
		if (manager.getAppContext() == null) {
			finish();
		} else {
			// CameraManager.get(), used in initCamera, onPause and the touch handler, relies on
			// this init having run first.
			CameraManager.init(getApplication());
			// 强行设置横屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Window window = getWindow();
				window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				
			}
			setContentView(ViewUtil.getResourseIdByName("layout", "dalravex_native_preview"));
			// The engine loads at most once while the dictionary is not yet set up. On failure the
			// dialog has no buttons, so cancelling it is the only way out, and that finishes the
			// activity.
			if (!DictManager.hasInit()) {
				if (!EngineManager.getInstance().initEngine(CaptureActivity.this)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(CaptureActivity.this);
					builder.setTitle("识别核心初始化失败\n");
					builder.setMessage(DictManager.getErrorMessage());
					builder.setCancelable(true);
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							finish();
						}
					});
					builder.create().show();
				}
			}

			// Created before the timeout starts, because the timeout task posts TIME_OUT to this
			// handler.
			mHandler = new MyHandler(this);

			// When auto flash is on, the light listener is registered and first is armed, so the
			// lamp is switched on at most once for this registration.
			if (RecCardManager.getInstance().isAutoFlash()) {
				sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
				Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
				sensorManager.registerListener(listener, lightSensor, SensorManager.SENSOR_DELAY_FASTEST);
				first = true;
			}

			mainLayout = (FrameLayout) this.findViewById(ViewUtil.getResourseIdByName("id", "fl_id"));
			viewfinderView = new ViewfinderView(CaptureActivity.this, null);
			viewfinderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			viewfinderView.setActivity(this);
			customView = manager.getCustomView();
			// In custom mode the manager's view replaces the viewfinder, and the manager gets this
			// activity as its context.
			if (manager.isCustom() && customView != null) {
				manager.setmContext(this);
				// A view can have only one parent, and addView throws if the custom view is still
				// attached to an earlier layout, so it is detached first.
				if (customView.getParent() != null) {
					((ViewGroup) customView.getParent()).removeView(customView);
				}
				customView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				mainLayout.addView(customView);
			} else {
				mainLayout.addView(viewfinderView);
			}
			hasSurface = false;

			bPhotoReco = false;
			bLight = false;

			orientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {
				@Override
				public void onOrientationChanged(int orientation) {
					if (orientation >= 0) {
						if (viewfinderView != null) {
							// The display rotation is added to the sensor angle and the sum is
							// wrapped. For example, a raw 300 at ROTATION_90 gives 390, which
							// wraps to 30 and falls in no band, so the previous orientation is
							// kept.
							orientation = orientation + getRotationalOffset();
							while (orientation > 360) {
								orientation -= 360;
							}
							// Bands: 76–104 is upside-down portrait, 166–194 landscape-right,
							// 256–284 portrait, and below 15 or above 345 landscape-left. The
							// viewfinder is always updated, even with an unchanged value.
							if (orientation >= DEGREE_DELTA && orientation <= (360 - DEGREE_DELTA)) {
								if (orientation > 90 - DEGREE_DELTA && orientation < 90 + DEGREE_DELTA) {
									mFrameOrientation = ORIENTATION_PORTRAIT_UPSIDE_DOWN;
								} else if (orientation > 180 - DEGREE_DELTA && orientation < 180 + DEGREE_DELTA) {
									mFrameOrientation = ORIENTATION_LANDSCAPE_RIGHT;
								} else if (orientation > 270 - DEGREE_DELTA && orientation < 270 + DEGREE_DELTA) {
									mFrameOrientation = ORIENTATION_PORTRAIT;
								}
							} else {
								mFrameOrientation = ORIENTATION_LANDSCAPE_LEFT;
							}
							viewfinderView.setOrientation(mFrameOrientation);
						}
					}
				}
			};

			// The idle timeout starts only when the manager enables it; it is cancelled again in
			// onDestroy or when the photo picker opens.
			if (manager.isUseTimeOut()) {
				startDelay();
			}
		}
	}

	void takePhoto() {
		// Only sets the capture flag and plays the click; no frame is taken here.
		isTakeCapture = true;
		shootSound();

	}

	private MediaPlayer shootMP;

	/**
	 * 播放拍照或快门的声音（如果是静音模式则不会播放）。
	 */
	@SuppressWarnings("deprecation")
	private void shootSound() {
		// Plays the click only when notification volume is above zero. The MediaPlayer is created
		// once, on first need, and reused.
		AudioManager meng = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (meng == null)
			return;
		int volume = meng.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		if (volume != 0) {
			if (shootMP == null)
				shootMP = MediaPlayer.create(this, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
			if (shootMP != null)
				shootMP.start();
		}
	}

	/* 空闲超时处理模块Start */
	/**
	 * 倒计时，启动
	 */
	public void startDelay() {
		// Any pending timeout is cancelled first, so repeated calls restart the countdown instead
		// of stacking timers.
		if (mTimeOutTimer != null) {
			mTimeOutTimer.cancel();
			mTimeOutTimer = null;
		}
		if (mTimeOutTask != null) {
			mTimeOutTask.cancel();
			mTimeOutTask = null;
		}
		mTimeOutTask = new TimerTask() {
			public void run() {
				// TimerTask runs on the Timer's background thread, so it sends a message and the
				// handling runs on the main thread.
				Message message = mHandler.obtainMessage(TIME_OUT);
				mHandler.sendMessage(message);
			}
		};
		mTimeOutTimer = new Timer();
		// The delay comes from the manager and is read by Timer.schedule as milliseconds.
		mTimeOutTimer.schedule(mTimeOutTask, RecCardManager.getInstance().getTimeOut());
	}

	/**
	 * 取消倒计时
	 */
	public void stopDelay() {
		if (mTimeOutTimer != null) {
			mTimeOutTimer.cancel();
			mTimeOutTimer = null;
		}
		if (mTimeOutTask != null) {
			mTimeOutTask.cancel();
			mTimeOutTask = null;
		}
	}

	private void checkVersion() {

		// The kernel version string is split on ';'. Characters 5 to 14 of the second field give
		// the ten characters parsed as yyyy-MM-dd.
		String strKernelPublish = EngineManager.getInstance().getKernelVersion();
		DebugLog.i("version:" + strKernelPublish.split(";")[1].substring(5, 15));
		String kernelVersion = strKernelPublish.split(";")[1].substring(5, 15);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date kernelDate = null;
		try {
			kernelDate = format.parse(kernelVersion);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Date nowDate = null;
		try {
			nowDate = new Date();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// When the kernel date lies far enough ahead and the dictionary has no valid date, no
		// warning is checked.
		if (kernelDate.getTime() - nowDate.getTime() >= 47304000000L) {
			if (DictManager.getValidDate().equals("")) {
				return;
			}
		}

		try {

			Date dicDate = format.parse(DictManager.getValidDate());
			// The earlier of the kernel and dictionary dates is compared with now. A warning
			// dialog appears when it is at most 604800000 ms, seven days, away, including dates
			// already passed.
			long minTime = Math.min(kernelDate.getTime(), dicDate.getTime());
			Date minDate = new Date(minTime);
			if (minTime - nowDate.getTime() <= 1000 * 60 * 60 * 24 * 7) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示：\n");
				builder.setMessage("ExQuadSDK将于" + format.format(minDate) + "过期");
				builder.setCancelable(true);
				builder.create().show();
			}

		} catch (ParseException e) {
			// If the dictionary date cannot be parsed, the same seven-day check uses the kernel
			// date alone.
			long kernelTime = kernelDate.getTime();

			Date date = new Date(kernelTime);
			if (kernelTime - nowDate.getTime() <= 1000 * 60 * 60 * 24 * 7) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示：\n");
				builder.setMessage("ExQuadSDK将于" + format.format(date) + "过期");
				builder.setCancelable(true);
				builder.create().show();
			}

		}

	}

	// 当前屏幕旋转角度
	private int getRotationalOffset() {
		// Converts the display's Surface.ROTATION_* constant to degrees for the orientation
		// listener. Any other value stays 0.
		int degree = 0;
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int rotation = display.getRotation();

		switch (rotation) {
		case Surface.ROTATION_0: // This is for portrait orientation
			degree = 0;
			break;

		case Surface.ROTATION_90: // This is for landscape orientation
			degree = 90;
			break;

		case Surface.ROTATION_180: // This is for reverse portrait orientation
			degree = 180;
			break;

		case Surface.ROTATION_270: // This is for reverse landscape orientation
			degree = 270;
			break;
		}

		return degree;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Finishes at once when the manager's hardware check fails.
		if (!RecCardManager.getInstance().hardwareSupportCheck()) {
			finish();
		} else {

			// Skipped while the photo picker is open; didFinishPhotoRec restarts the camera
			// afterwards.
			if (!bPhotoReco) {

				if (orientationEventListener != null) {
					orientationEventListener.enable();
				}
			
					// The preview view's id depends on whether the manager is in native mode.
					mSurfaceView = (SurfaceView) findViewById(RecCardManager.getInstance().isNative()?ViewUtil.getResourseIdByName("id", "native_IDpreview_view") : ViewUtil.getResourseIdByName("id", "IDpreview_view"));
				
				SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
				if (hasSurface) {
					// The activity was paused but not stopped, so the surface
					// still exists. Therefore
					// surfaceCreated() won't be called, so init the camera
					// here.
					initCamera(surfaceHolder);
				} else {
					// Install the callback and wait for surfaceCreated() to
					// init the camera.
					surfaceHolder.addCallback(this);
					surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				
				}
			}

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (orientationEventListener != null) {
			orientationEventListener.disable();
		}
		// The decode handler is stopped and dropped before the camera driver closes; initCamera
		// creates a new one on resume.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timeout, light listener and timers so that none of them can post to a finished
		// activity.
		stopDelay();
		if (sensorManager != null) {
			sensorManager.unregisterListener(listener);
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
		if(customView != null){
			mainLayout.removeView(customView);
			mainLayout.removeView(viewfinderView);
		}
		
		// Dismisses a progress dialog still showing from photo recognition, so it does not outlive
		// the activity's window.
		if(quadPhoto !=null){
			ProgressDialog pd  = quadPhoto.getDialog();
			if(pd != null){
				Log.d("CaptureActivity", "onDestroy-ProgressDialog-dismiss");
				pd.dismiss();
			}
			
		}
	}

	private boolean hasSurface;
	private SurfaceView mSurfaceView;

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// Opens the camera on the given holder and sets display orientation for camera 0.
			// Either call may throw.
			CameraManager.get().openDriver(surfaceHolder);
			CameraManager.get().setCameraDisplayOrientation(this, 0, CameraManager.get().getCamera());
		} catch (IOException | RuntimeException ioe) {
					// On failure the dialog's button reports SCAN_FAILED and finishes. The early
					// return skips handler creation, so no decoding starts.
					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					dialog.setTitle("摄像头获取失败");
					dialog.setMessage("请重试");
					dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							manager.setStatus(Status.SCAN_FAILED);
							manager.nativeOnDetected();
							finish();
						}
					});
					dialog.setCancelable(true);
					dialog.create().show();
			return;
		}
		// The decode handler is created only once per open camera; onPause and the photo path null
		// it so a new one is made later.
		if (handler == null) {
			handler = new CaptureActivityHandler(this);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Stores the surface view's own size, not the width and height passed to this callback.
		viewFinderviewSize.set(mSurfaceView.getWidth(), mSurfaceView.getHeight());
	}

	public Point getViewFinderviewSize() {
		return viewFinderviewSize;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Opens the camera only on the first creation and never while the photo picker is open.
		// The flag is set either way.
		if (!hasSurface && !bPhotoReco) {
			initCamera(holder);
		}
		hasSurface = true;

	}

	private Point viewFinderviewSize = new Point(0, 0);

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	private CaptureActivityHandler handler;

	public Handler getHandler() {
		return handler;
	}

	private ViewfinderView viewfinderView;

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	/**
	 * Returns a new bitmap rotated by angle with filtering. Its size is the rotated bounds, so 90
	 * degrees swaps width and height.
	 */
	private Bitmap imageRotate(Bitmap bm, int angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);

	}

	/*********************************************************************
	 * 扫描回调
	 *********************************************************************/

	/**
	 * 检测图片中的卡片四边形，未检测到时使用整张图片
	 * 
	 * @param b
	 */
	public void takePhotoDecode(Bitmap b) {
		// The engine fills eight doubles as four x,y corners. If all are zero, the whole image is
		// used: for a 1280×720 bitmap, {0,0, 1280,0, 0,720, 1280,720}.
		double[] quad = new double[8];
		DALRAVEXEngine.nativeDetectCardQuadStill(b, quad, 1000);
		if (quad[0] != 0 || quad[1] != 0 || quad[2] != 0 || quad[3] != 0 || quad[4] != 0 || quad[5] != 0 || quad[6] != 0 || quad[7] != 0) {

		} else {
			quad = new double[] { 0, 0, b.getWidth(), 0, 0, b.getHeight(), b.getWidth(), b.getHeight() };
		}
		RecCardManager.getInstance().setVertex(quad);
		RecCardManager.getInstance().setFullImage(b);
	}

	/**
	 * A null result is ignored. Otherwise success is stored; in non-custom mode the caller is
	 * notified and the activity finishes, while custom mode notifies and keeps scanning.
	 */
	public void nativehandleDecode(CardInfo rawResult) {
		if (rawResult != null) {

			if (rawResult != null) {

				manager.setStatus(Status.SCAN_SUCCESS);
				manager.setResult(rawResult);
			}
			if (!manager.isCustom()) {
				manager.nativeOnDetected();
				finish();
			} else {
				manager.customNativeOnDetected(true);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back reports SCAN_CANCEL with an empty CardInfo. Non-custom callers hear through
		// nativeOnDetected and custom ones through onBack, then super finishes the activity.
		CardInfo cardInfo = new CardInfo();
		manager.setStatus(Status.SCAN_CANCEL);
		manager.setResult(cardInfo);
		if (!manager.isCustom()) {
			manager.nativeOnDetected();
		} else {
			manager.onBack();
		}
		super.onBackPressed();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP on API 14 or later is handled, and it is compared against the camera
		// resolution.
		boolean ret = false;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				float x = event.getX();
				float y = event.getY();
				Point ponit = CameraManager.get().getResolution();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Taps outside the top-right area restart autofocus. With a 1920×1080
					// resolution, taps with x above 1536 and y below 270 are ignored.
					if (!(x > (ponit.x * 8 / 10) && y < (ponit.y / 4))) {

						if (handler != null) {
							handler.restartAutoFocus();
						}
						ret = true;
					}
				}
			}
		} catch (NullPointerException ex) {
			// An NPE, for example from a missing resolution, leaves the event unconsumed.
			ret = false;
		}

		return ret;
	}

	/**
	 * Plays the system shutter sound effect when the camera fires; getShutterCallback exposes it
	 * to the capture code.
	 */
	private final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		public void onShutter() {

			AudioManager meng = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			meng.playSoundEffect(AudioManager.FLAG_PLAY_SOUND);

		}
	};

	public Camera.ShutterCallback getShutterCallback() {
		return shutterCallback;
	}

	/** 快门 */

	public void onTakePicture() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

			}
		});
		// Delegates the capture to the decode handler.
		handler.takePicture();
	}

	/**
	 * Gets the number of cores available in this device, across all processors.
	 * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
	 * 
	 * @return The number of cores, or 1 if failed to get result
	 */
	private int getNumCores() {
		// Private Class to display only CPU devices in the directory listing
		class CpuFilter implements FileFilter {
			@Override
			public boolean accept(File pathname) {
				// Check if filename is "cpu", followed by a single digit
				// number
				if (Pattern.matches("cpu[0-9]", pathname.getName())) {
					return true;
				}
				return false;
			}
		}

		try {
			// Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");
			// Filter to only list the devices we care about
			File[] files = dir.listFiles(new CpuFilter());
			// Return the number of cores (virtual CPU devices)
			DebugLog.d("CPU Count: " + files.length);
			// If listFiles returns null the length access throws, and the catch returns 1.
			return files.length;
		} catch (Exception e) {
			// Print exception
			DebugLog.d("CPU Count: Failed.");
			e.printStackTrace();
			// Default to return 1 core
			return 1;
		}
	}

	/*****************************************************************************************
	 * QuadView回调
	 *****************************************************************************************/
	private SensorManager sensorManager;
	/**
	 * Arms the one-time auto flash; it is set in onCreate and cleared on the first dark reading.
	 */
	private boolean first = false;
	private float flashNum = 5.0f;
	private SensorEventListener listener = new SensorEventListener() {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent se) {
			if (viewfinderView != null) {
				float light = se.values[SensorManager.DATA_X];
				// At or below 5.0 lux the flash turns on once and the viewfinder redraws. Custom
				// mode still gets every reading through onLightChanged.
				if (light <= flashNum && first) {
					first = false;
					viewfinderView.setbLight(true);
					CameraManager.get().enableFlashlight();
					viewfinderView.invalidate();
				}
				if (RecCardManager.getInstance().isCustom()) {
					RecCardManager.getInstance().onLightChanged(light);
				}
			}
		}
	};

	public void setQuad(double[] Quad, boolean clear) {

		// Without clear, the quad is drawn with notOut and isClose set, and another redraw is
		// queued 2000 ms later. With clear, the quad is set and redrawn at once.
		if (!clear) {
			viewfinderView.setQuad(Quad);
			viewfinderView.notOut();

			viewfinderView.isClose();
			viewfinderView.postInvalidateDelayed(2000);
		} else {
			DebugLog.i("扫描结果不为空");
			viewfinderView.setQuad(Quad);
			viewfinderView.postInvalidate();

		}

	}

	public void takeClose() {
		viewfinderView.takeClose();
		viewfinderView.postInvalidate();
	}

	public void isClose() {
		viewfinderView.isClose();
		viewfinderView.postInvalidate();
	}

	public void isOut() {
		viewfinderView.isOut();
		viewfinderView.postInvalidate();
	}

	public void notOut() {
		viewfinderView.notOut();
		viewfinderView.postInvalidate();
	}

	public void back(View v) {
		// Reports SCAN_CANCEL and finishes without setting a result object.
		manager.setStatus(Status.SCAN_CANCEL);
		manager.nativeOnDetected();
		finish();
	}

	public void flash(View v) {
		// Toggles the lamp and bLight together.
		if (bLight) {
			CameraManager.get().disableFlashlight();
			bLight = false;

		} else {
			CameraManager.get().enableFlashlight();
			bLight = true;
		}
	}

	public void stopPb() {

	}

	public void setReflective(boolean reflective) {
		viewfinderView.setReflective(reflective);
		viewfinderView.postInvalidate();
	}

	public void setfocus(boolean focus) {
		viewfinderView.setfocus(focus);
		viewfinderView.postInvalidate();
	}

	public void angleOk() {
		viewfinderView.angleOk();
		viewfinderView.postInvalidate();
	}

	public void angleError() {
		viewfinderView.angleError();
		viewfinderView.postInvalidate();
	}

	/* 照片识别功能Start */
	public void onPhotoBtnClickID() {
		// Before the picker opens, the timeout and light listener stop, bPhotoReco blocks camera
		// reopening, and the decode handler and camera are released.
		stopDelay();
		if (sensorManager != null) {
			sensorManager.unregisterListener(listener);
		}
		bPhotoReco = true;
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
		// Below API 19 a generic content picker is used; from API 19 on, a pick from external
		// image media.
		if (Build.VERSION.SDK_INT < 19) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			this.startActivityForResult(intent, PHOTO_ID);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			this.startActivityForResult(intent, PHOTO_ID);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picked photo is recognized by QuadPhoto before the camera restarts. A cancel restarts
		// the timeout first, if enabled, and then the camera.
		if (resultCode == RESULT_OK) {
			if (requestCode == PHOTO_ID) {
				quadPhoto = new QuadPhoto(this);
				quadPhoto.photoRec(data);
				didFinishPhotoRec();
			}
		} else if (resultCode == RESULT_CANCELED) {
			if (manager.isUseTimeOut()) {
				startDelay();
			}
			didFinishPhotoRec();
		}
	}

	public void didFinishPhotoRec() {
		// Clears the photo flag and reopens the camera, either now if the surface exists or from
		// surfaceCreated.
		bPhotoReco = false;
		SurfaceView surfaceView = (SurfaceView) findViewById(ViewUtil.getResourseIdByName("id", "native_IDpreview_view"));
		final SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	/**
	 * Holds the activity through a WeakReference, so a queued message does nothing once the
	 * activity is collected.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<CaptureActivity> captureAct;

		public MyHandler(CaptureActivity captureActivity) {
			super();
			captureAct = new WeakReference<CaptureActivity>(captureActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (captureAct.get() != null) {
				// Timeout stops the countdown and acts only while a decode handler exists. Custom
				// mode gets the last frame data; otherwise the activity either shows the
				// take-photo option or reports SCAN_FAILED with the last frame and finishes.
				if (msg.what == TIME_OUT) {
					captureAct.get().stopDelay();
					if (captureAct.get().handler != null) {
						if (captureAct.get().manager.isCustom()) {
							captureAct.get().manager.onTimeOut(captureAct.get().handler.getLastData());
						} else {
							if (RecCardManager.getInstance().isTimeOutTakePhoto()) {
								captureAct.get().setShowTakePhoto(true);
							} else {
								captureAct.get().manager.setStatus(Status.SCAN_FAILED);
								captureAct.get().manager.setFailedBitmap(captureAct.get().handler.getLastData());
								captureAct.get().manager.nativeOnDetected();
								captureAct.get().finish();
							}
						}
					}
				} else if (msg.what == MSG_FINISH) {
					// Custom mode is told through onBack before the activity finishes.
					if (captureAct.get().manager.isCustom()) {
						captureAct.get().manager.onBack();
					}
					captureAct.get().finish();
				} else if (msg.what == MSG_CONTINUE) {
					// Restarts the preview, then refocuses if a decode handler exists.
					CameraManager.get().startPreview();
					if (captureAct.get().handler != null)
						captureAct.get().handler.restartAutoFocus();
				} else if (msg.what == MSG_PAUSE) {
					// obj must be a Boolean; pausing happens only when it is true and a decode
					// handler exists.
					if ((Boolean) msg.obj && captureAct.get().handler != null) {
						captureAct.get().handler.pausePreview();
					}
				} else if (msg.what == MSG_PHOTO) {
					captureAct.get().onPhotoBtnClickID();
				} else if (msg.what == MSG_FLASH) {
					// obj must be a Boolean: true turns the lamp on and false turns it off,
					// without touching bLight.
					if ((Boolean) msg.obj) {
						CameraManager.get().enableFlashlight();
					} else {
						CameraManager.get().disableFlashlight();
					}
				}
			}
		}
	}

}
