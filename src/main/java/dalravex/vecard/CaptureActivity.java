/*
 * Runs a landscape camera screen that scans a vehicle card and reports the outcome to the
 * VEManager singleton. In normal mode it calls onCardDectected and finishes; in custom mode it
 * uses the manager's custom callbacks instead. onCreate probes the camera, may register a light
 * sensor for auto flash, builds the viewfinder, initializes the recognition engine and may start a
 * timeout timer. onResume and the surface callbacks then open the camera driver and create a
 * CaptureActivityHandler, which feeds results into handleDecode. MyHandler turns posted messages
 * into actions, and a gallery path closes the camera, recognizes a picked image through VEPhoto,
 * then reopens the preview. Status codes sent to the manager are 0 for a result, 1 for back, -1
 * when the camera can't be used and -2 for timeout.
 */
package dalravex.vecard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import dalravex.engine.EngineManager;
import dalravex.exocrengine.DictManager;
import dalravex.exocrengine.EXVECardResult;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {
	/**
	 * True while the gallery path owns the screen; it stops onResume and surfaceCreated from
	 * reopening the camera until didFinishPhotoRec clears it.
	 */
	private boolean bPhotoReco;
	/**
	 * Created in initCamera only after the driver opens, and set back to null whenever the camera
	 * closes, so every user checks it for null first.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * Whether the preview surface currently exists; it decides between opening the camera at once
	 * and waiting for surfaceCreated.
	 */
	private boolean hasSurface;
	private VEManager manager;
	boolean bLight;
	private View view;
	private FrameLayout mainLayout;
	private Button photoBtn;
	private PopupWindow popupWindow;
	private Bitmap logo;
	private VEPhoto vePhoto;
	private Handler mHandler;
	/**
	 * Message codes handled by MyHandler on mHandler; other code can post them through
	 * getmHandler.
	 */
	public static final int MSG_POPUP = 1001;
	public static final int MSG_PHOTO = 1002;
	public static final int MSG_FINISH = 1003;
	public static final int MSG_PAUSE = 1004;
	public static final int MSG_CONTINUE = 1005;
	public static final int MSG_FLASH = 1006;
	public static final int MSG_TIMEOUT = 1007;
	private static final String TAG = CaptureActivity.class.getSimpleName();

	/**
	 * Light-sensor threshold: a reading of 5.0 or below counts as dark enough for auto flash.
	 */
	private float flashNum = 5.0f;
	private boolean bCamera;
	private SensorManager sensorManager;
	/**
	 * Armed only when the auto-flash listener is registered. A reading of 3.2 with this set turns
	 * the flash on and clears it, so a later reading of 3.2 does nothing.
	 */
	private boolean first = false;
	private SensorEventListener listener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (viewfinderView != null) {
				final float value = event.values[0];
				if (value <= flashNum && first
						&& !VEManager.getInstance().isCustom()) {
					// 光线较暗时自动打开闪光灯，仅一次
					first = false;
					viewfinderView.setbLight(true);
					CameraManager.get().enableFlashlight();
				}
				// In custom mode every reading goes to the manager, and the branch above never
				// fires.
				if (VEManager.getInstance().isCustom()) {
					VEManager.getInstance().onLightChanged(value);
				}

			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * Static counter read at class initialization: REQUEST_DATA_ENTRY gets 10 and the counter
	 * becomes 11.
	 */
	private static int uniqueOMatic = 10;

	/**
	 * Baseline for CheckIsEqual; a tap on the preview clears it, so the next result counts as new.
	 */
	private EXVECardResult cardlast = null;
	private EXVECardResult cardRest = null;

	private static final int REQUEST_DATA_ENTRY = uniqueOMatic++;
	public static final int PHOTO_VE = 4134;

	/**
	 * Static, so it is shared across instances. handleDecode recycles the previous bitmap before
	 * storing a new one, so an older reference must not be drawn after that.
	 */
	public static Bitmap VECardFullImage = null;
	private TimerTask mTimeOutTask;
	private Timer mTimeOutTimer;

	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The package name must be set before any ViewUtil lookup, because layouts, ids and
		// drawables are resolved by name within it.
		if (VEManager.getInstance().getPackageName() == null) {
			VEManager.getInstance().setPackageName(
					this.getApplicationContext().getPackageName());
		}
		mHandler = new MyHandler(this);
		manager = VEManager.getInstance();
		manager.setmContext(this);
		// Probed before any layout work; it chooses between the scanning UI and the
		// permission-dialog branch below.
		bCamera = hardwareSupportCheck();
		CameraManager.init(getApplication());
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		setContentView(ViewUtil.getResourseIdByName(VEManager.getInstance()
				.getPackageName(), "layout", "dalravex_ve_preview"));
		if (VEManager.getInstance().isAutoFlash()) {
			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
			sensorManager.registerListener(listener, sensor,
					SensorManager.SENSOR_DELAY_FASTEST);
			first = true;
		}
		if(bCamera){
			viewfinderView = new ViewfinderView(this, null);
			viewfinderView.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			mainLayout = (FrameLayout) findViewById(ViewUtil.getResourseIdByName(
					VEManager.getInstance().getPackageName(), "id", "fl_id"));
			// A host-supplied view takes the viewfinder's place in the layout, yet viewfinderView
			// is still built and configured, since the sensor and flash code call into it.
			view = VEManager.getInstance().getView();
			if (view != null) {
				view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
				mainLayout.addView(view);
			} else {
				mainLayout.addView(viewfinderView);
			}
			viewfinderView.setActivity(this);
			hasSurface = false;
			int drawableId = ViewUtil.getResourseIdByName(VEManager
					.getInstance().getPackageName(), "drawable", "dalravex_logo");
			logo = BitmapFactory.decodeResource(getResources(), drawableId);
			viewfinderView.setLogo(logo);
			bPhotoReco = false;
			bLight = false;
			// The engine is initialized only when the dictionary is not ready. On failure,
			// cancelling the dialog finishes the activity.
			if (!DictManager.hasInit()
					&& !EngineManager.getInstance().initEngine(CaptureActivity.this)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("识别核心初始化失败\n");
				builder.setMessage(DictManager.getErrorMessage());
				builder.setCancelable(true);
				builder.setOnCancelListener(
						new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface arg0) {
								CaptureActivity.this.finish();
							}
						}).create().show();
			}
			if(manager.isUseTimeOut()){
				startDelay();
			}
		}else{
			// With no usable camera, normal mode posts MSG_POPUP after 100 ms through mHandler.
			// Custom mode shows its own dialog, whose button only finishes.
			if(manager.isCustom() == false){
				Runnable runnable = new Runnable(){
					@Override
					public void run() {
						mHandler.obtainMessage(MSG_POPUP).sendToTarget();
					}
				};
				mHandler.postDelayed(runnable, 100);
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("相机权限\n");
				builder.setMessage("权限受限，请手动添加相机权限");
				builder.setCancelable(false);
				builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						CaptureActivity.this.finish();

					}
				});
				builder.create().show();
			}
		}
	}


	/**
	 * Cancels any earlier timer and task first, so a restart never leaves two pending timeouts.
	 * The task runs on the Timer thread and only posts MSG_TIMEOUT, so the work happens on the
	 * main thread. Timer.schedule takes the manager's timeout in milliseconds.
	 */
	public void startDelay(){
		if (mTimeOutTimer != null) {
			mTimeOutTimer.cancel();
			mTimeOutTimer = null;
		}
		if (mTimeOutTask != null) {
			mTimeOutTask.cancel();
			mTimeOutTask = null;
		}
		mTimeOutTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage(MSG_TIMEOUT);
				mHandler.sendMessage(msg);
			}
		};
		mTimeOutTimer = new Timer();

		mTimeOutTimer.schedule(mTimeOutTask, VEManager.getInstance().getTimeOut());
	}


	/**
	 * Both fields are null-checked, so calling this with nothing scheduled does nothing.
	 */
	public void stopDelay(){
		if (mTimeOutTimer != null) {
			mTimeOutTimer.cancel();
			mTimeOutTimer = null;
		}
		if (mTimeOutTask != null) {
			mTimeOutTask.cancel();
			mTimeOutTask = null;
		}
	}

	/**
	 * Opens and releases the default camera; it returns true only if Camera.open neither threw nor
	 * returned null.
	 */
	public static boolean hardwareSupportCheck() {
		Camera camera = null;
		boolean isSupport = true;
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			isSupport = false;
		}
		if (camera == null)
			return false;

		if (isSupport)
			camera.release();
		return isSupport;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reopens the camera only on a device with a camera and outside the gallery path. If the
		// surface already exists it opens now; otherwise it registers for surfaceCreated.
		if (bCamera && !bPhotoReco) {
			SurfaceView surfaceView = (SurfaceView) findViewById(ViewUtil
					.getResourseIdByName(VEManager.getInstance()
							.getPackageName(), "id", "VEpreview_view"));
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			if (hasSurface) {
				initCamera(surfaceHolder);
			} else {
				surfaceHolder.addCallback(this);
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The decode handler is stopped before the driver closes, and nulling it lets the next
		// initCamera build a fresh one.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	/**
	 * An IOException or RuntimeException reports status -1 to the manager and finishes once the
	 * user confirms.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
			CameraManager.get().setCameraDisplayOrientation(this, 0, CameraManager.get().getCamera());
		} catch (IOException | RuntimeException ioe) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("摄像头获取失败");
			builder.setMessage("请重试");
			builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							CaptureActivity.this.manager.setStatus(-1);
							if(manager.isCustom() == false){
								CaptureActivity.this.manager.onCardDectected();
							}else{
	                            CaptureActivity.this.manager.onBack();
							}
							CaptureActivity.this.finish();
						}
					});
			builder.setCancelable(true);
			builder.create().show();
			return;
		}
		// A handler left from an earlier open is reused; one is never created when opening failed.
		if (handler == null) {
			handler = new CaptureActivityHandler(this);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opens the camera only on the first surface creation outside photo mode. hasSurface is
		// set either way, so a later onResume opens the camera directly.
		if (!hasSurface && !bPhotoReco) {
			initCamera(holder);
		}
		hasSurface = true;

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	/**
	 * A null result leaves all state unchanged. A real result sets status 0; normal mode then
	 * finishes, while custom mode keeps scanning.
	 */
	public void handleDecode(final EXVECardResult result) {	
		
		if (result != null) {
			if (VECardFullImage != null
					&& VECardFullImage.isRecycled() == false) {
				VECardFullImage.recycle();
			}
			VECardFullImage = result.stdCardIm;
			manager.setStatus(0);
			manager.setResult(result);
			if (manager.isCustom() == false) {
				manager.onCardDectected();
				this.finish();
			} else {
				manager.onCardDectectedCustom(true);
			}
		}
	}



	@SuppressLint("NewApi")
	public boolean onTouchEvent(MotionEvent event){
		try{
			// On ACTION_UP, the hit test uses the camera resolution rather than the view size.
			// With 1920x1080, the corner zone is x > 1536 and y < 270 in integer arithmetic. A tap
			// at (1700, 200) lies inside it and returns false; a tap at (900, 500) clears
			// cardlast, restarts autofocus and consumes the event.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && bCamera) {
				float frameX = event.getX();
				float frameY = event.getY();
				Point reso = CameraManager.get().getResolution();
				int screenWidth = reso.x;
				int screenHeight = reso.y;
				if (event.getAction() == MotionEvent.ACTION_UP) {
	
					if (!(frameX > (screenWidth * 8 / 10) && frameY < (screenHeight / 4))) {
						// 点击的不是返回键附近，清空上次结果并重新对焦
						handleDecode(null);
						cardlast = null;
						if (handler != null) {
							handler.restartAutoFocus();
						}
						return true;
					}
				}
			}
		}catch(NullPointerException npe){
			return false;
		}
		return false;

	}

	public void SetRecoResult(EXVECardResult card)
	{
		cardRest = card;
	}

	/**
	 * The first call stores the card and returns false. Later calls return true only when all ten
	 * text fields equal the stored card's; otherwise the new card becomes the baseline. The same
	 * card read twice in a row gives false, then true.
	 */
	public boolean CheckIsEqual(EXVECardResult cardResult)
	{
		if (cardlast == null)
		{
			cardlast = cardResult;
			return false;
		}
		if (cardlast.szPlateNo.equals(cardResult.szPlateNo) &&
			cardlast.szVehicleType.equals(cardResult.szVehicleType) &&
			cardlast.szOwner.equals(cardResult.szOwner) &&
			cardlast.szAddress.equals(cardResult.szAddress) &&
			cardlast.szModel.equals(cardResult.szModel) &&
			cardlast.szUseCharacter.equals(cardResult.szUseCharacter) &&
			cardlast.szEngineNo.equals(cardResult.szEngineNo) &&
			cardlast.szVIN.equals(cardResult.szVIN) &&
			cardlast.szRegisterDate.equals(cardResult.szRegisterDate) &&
			cardlast.szIssueDate.equals(cardResult.szIssueDate))
		{
		return true;
		}
		else
		{
			cardlast = cardResult;
			return false;
		}
	}

	/**
	 * Plays the system click sound when the camera fires its shutter.
	 */
	private final ShutterCallback shutterCallback = new ShutterCallback() {
		public void onShutter() {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.playSoundEffect(AudioManager.FLAG_PLAY_SOUND);
		}
	};

	public ShutterCallback getShutterCallback() {
		return shutterCallback;
	}

	/**
	 * handler must be non-null here, which holds only while the camera is open.
	 */
	public void OnShotBtnClick(View view) {
		handleDecode(null);
		handler.takePicture();
	}
	/**
	 * The order matters. Sensor, flash indicator and timeout stop first, and bPhotoReco is set
	 * before the driver closes, so no surface callback reopens the camera while the picker is up.
	 * Before KitKat it uses ACTION_GET_CONTENT; from KitKat on it uses ACTION_PICK on external
	 * images.
	 */
	public void onPhotoBtnClickVE() {
		if (sensorManager != null)
	    	sensorManager.unregisterListener(listener);
		viewfinderView.setbLight(false);
		bPhotoReco = true;
		stopDelay();
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
		Log.d(TAG,"VE photo");

		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				Intent getImage = new Intent();
				getImage.setAction(Intent.ACTION_GET_CONTENT);
				getImage.setType("image/*");
				startActivityForResult(getImage, PHOTO_VE);
		} else {
			Intent getImage = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
			startActivityForResult(getImage, PHOTO_VE);
		}
	}
	/**
	 * OK recognizes the picked image through VEPhoto and then reopens the preview. CANCELED
	 * restarts the timeout when enabled and reopens the preview. Any other result code leaves
	 * bPhotoReco set.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_VE: {
				Log.d(TAG,"VE received data");
				vePhoto = new VEPhoto(this);
				vePhoto.photoRec(data);
				didFinishPhotoRec();
			}
				break;
			}
		}
		else if(resultCode == RESULT_CANCELED)
		{
			if (manager.isUseTimeOut()) {
				startDelay();
			}
			didFinishPhotoRec();
		}
	}



	/**
	 * Clears photo mode, then reopens the camera the same way onResume does.
	 */
	public void didFinishPhotoRec() {
		bPhotoReco = false;
		SurfaceView surfaceView = (SurfaceView) findViewById(ViewUtil
				.getResourseIdByName(VEManager.getInstance().getPackageName(),
						"id", "VEpreview_view"));
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopDelay();
		if (sensorManager != null)
	    	sensorManager.unregisterListener(listener);
		if (view != null) {
			mainLayout.removeView(view);
		}
		if (vePhoto != null) {
			ProgressDialog dialog = vePhoto.getDialog();
			if (dialog != null) {
				Log.d("CaptureActivity", "onDestroy-ProgressDialog-dismiss");
				dialog.dismiss();
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports status 1 with an empty result. Normal mode calls onCardDectected, custom
		// mode calls onBack, and then the activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			EXVECardResult card = new EXVECardResult();
			manager.setStatus(1);
			manager.setResult(card);
			if (manager.isCustom() == false) {
				manager.onCardDectected();
			}else{
				manager.onBack();
			}
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Holds the activity only weakly, so a delayed message does not keep it alive; messages that
	 * arrive after it is collected are dropped.
	 */
	private static class MyHandler extends Handler {

		WeakReference<CaptureActivity> captureAct;

		public MyHandler(CaptureActivity ac) {
			captureAct = new WeakReference<CaptureActivity>(ac);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (captureAct == null || captureAct.get() == null) {
				return;
			}
			if (msg.what == MSG_POPUP) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						captureAct.get());
				builder.setTitle("相机权限\n");
				builder.setMessage("权限受限，请手动添加相机权限");
				builder.setCancelable(false);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Posted only in normal mode, so confirming reports status -1
								// through onCardDectected before finishing.
								captureAct.get().manager.setStatus(-1);
								captureAct.get().manager
										.onCardDectected();
								captureAct.get().finish();
							}
						});
				builder.create().show();
			} else if(msg.what == MSG_CONTINUE)
			{
				CameraManager.get().startPreview();
				if (captureAct.get().handler != null) {
					captureAct.get().handler.restartAutoFocus();
				}
			}
			else if(msg.what == MSG_PAUSE)
			{
				// obj must be a Boolean; true pauses the preview when a decode handler exists.
				if ((Boolean)msg.obj && captureAct.get().handler != null) {
					captureAct.get().handler.pausePreview();
				}
			}
			else if(msg.what == MSG_FINISH)
			{
				if(captureAct.get().manager.isCustom()){
					captureAct.get().manager.onBack();
				}
				captureAct.get().finish();
			}
			else if(msg.what == MSG_FLASH)
			{
				// obj must be a Boolean: true turns the flashlight on and false turns it off.
				if((Boolean)msg.obj)
				{
					CameraManager.get().enableFlashlight();
				}else{
					CameraManager.get().disableFlashlight();
				}

			}
			else if(msg.what == MSG_PHOTO)
			{
				captureAct.get().onPhotoBtnClickVE();
			}
			else if(msg.what == MSG_TIMEOUT)
			{
				// Custom mode hands the timeout to onTimeOut and stays open. Otherwise it reports
				// status -2 with the handler's last frame as stdCardIm and finishes. If the
				// handler is null, nothing is reported and the screen stays.
				captureAct.get().stopDelay();
				if(captureAct.get().manager.isCustom()){
					captureAct.get().manager.onTimeOut();
				}
				else{
					captureAct.get().manager.setStatus(-2);
					if (captureAct.get().handler != null) {
						Bitmap data = captureAct.get().handler.getLastData();
						EXVECardResult result = new EXVECardResult();
						result.stdCardIm = data;
						captureAct.get().manager.setResult(result);
						captureAct.get().manager.onCardDectected();
						captureAct.get().finish();
					}
				}
			}
		}
	}

	/**
	 * Exposes the main-thread handler so other code can post the MSG_ codes above.
	 */
	public Handler getmHandler() {
		return mHandler;
	}
}
