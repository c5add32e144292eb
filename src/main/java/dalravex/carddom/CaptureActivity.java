/*
 * Runs the card-scanning camera screen. It opens the camera once the preview surface exists and
 * lets a CaptureActivityHandler drive preview and focus. Results, cancels, timeouts and camera
 * errors go to the shared DomCardManager before the screen closes. Device tilt from an
 * OrientationEventListener is snapped to one of four frame orientations and pushed to the
 * ViewfinderView. A Timer posts TIME_OUT through the static MyHandler, which also takes finish,
 * continue, pause, gallery and flash commands on the main thread. Gallery recognition sets
 * bPhotoReco and closes the camera, so onResume and surfaceCreated skip reopening it until
 * didFinishPhotoRec runs.
 */
package dalravex.carddom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera.CameraInfo;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import dalravex.dom.CardInfo;
import dalravex.dom.ModelManager;
import dalravex.domEngine.EngineManager;
import dalravex.domUtils.LogUtils;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Camera preview screen that scans cards and hands the recognition result
 * to the card manager.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

    /**
     * Set only when a gallery image comes back; onDestroy dismisses its progress dialog if one is
     * still showing.
     */
    private QuadPhoto quadPhoto;
    /**
     * 检测框的方向
     * 1表示用户手机向左旋转90度 竖框变横框
     * 2表示用户手机向右旋转90度 竖框变横框
     * 3表示正常
     * 4表示表示用户手机旋转180度 上下颠倒
     */
    private int mFrameOrientation;
    /**
     * 角度突变阈值
     */
    private static final int DEGREE_DELTA = 15;

    /**
     * Enabled in onResume and disabled in onPause, so tilt updates only arrive while the screen is
     * in front.
     */
    private OrientationEventListener orientationEventListener;

    // 消息类型
    private static final int MSG_POPUP = 1001;//识别成功退出返回
    public static final int MSG_FINISH = 1002;//识别界面返回
    public static final int TIME_OUT = 1003;//识别超时
    public static final int MSG_CONTINUE = 1004;//点击继续
    public static final int MSG_PAUSE = 1005;//点击暂停
    public static final int MSG_PHOTO = 1006;//点击相册
    public static final int MSG_FLASH = 1007;//点击手电筒

    //检测框的方向参数
    public static final int ORIENTATION_LANDSCAPE_LEFT = 1;//横屏，从左向右看，摄像头向下
    public static final int ORIENTATION_LANDSCAPE_RIGHT = 2;//横屏，从左向右看，摄像头向上
    public static final int ORIENTATION_PORTRAIT = 3;//默认竖屏
    public static final int ORIENTATION_PORTRAIT_UPSIDE_DOWN = 4;//上下颠倒

    private View customView;
    /**
     * Created by initCamera after the camera opens and set back to null whenever the camera is
     * closed; several paths treat null as "no active camera session".
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;

    /**
     * True between surfaceCreated and surfaceDestroyed; decides whether the camera can open at
     * once or must wait for the surface callback.
     */
    private boolean hasSurface;
    /**
     * While true, onResume and surfaceCreated leave the camera closed.
     */
    private boolean bPhotoReco;//是否相册识别

    public static final int PHOTO_ID = 4133;           //相册识别

    private FrameLayout mainLayout;

    // 窗口管理
    private DomCardManager manager = null;
    /**
     * Created in onCreate on the main thread, so messages posted from the Timer thread are handled
     * there.
     */
    private MyHandler mHandler;
    private TimerTask mTask;
    private TimerTask mTimeOutTask;
    private Timer mTimer;
    private Timer mTimeOutTimer;
    private SurfaceView mSurfaceView;
    /**
     * Stays (0, 0) until the first surfaceChanged call.
     */
    private Point viewFinderViewSize = new Point(0, 0);
    /**
     * Tracks the flashlight state that flash() toggles.
     */
    private boolean bLight;
    private boolean isShowTakePhoto;
    private ProgressBar pb;

    public boolean isShowTakePhoto() {
        return isShowTakePhoto;
    }

    public void setShowTakePhoto(boolean showTakePhoto) {
        isShowTakePhoto = showTakePhoto;
    }

    Handler getmHandler() {
        return mHandler;
    }

    // 生命周期
    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        if (DomCardManager.getInstance().isScreenFlagSecure()){
            //保护相机屏幕后台截屏隐私
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        manager = DomCardManager.getInstance();
        // A null app context means the manager's setup is gone, so the activity finishes before
        // inflating a layout or touching the camera.
        if (manager.getAppContext() == null) {
            LogUtils.d("ProcessKilled...finish");
            finish();
            return;
        }

        // The layout is looked up by name in the host package rather than through a generated R
        // id.
        setContentView(ViewUtil.getResourseIdByName(DomCardManager.getInstance().getPackageName(), "layout", "dalravex_native_preview"));

        // Must run before any CameraManager.get() call made by the later lifecycle methods.
        CameraManager.init(getApplication());

        // The engine is started here only when no model is loaded yet; on success isInnerInit
        // marks that this activity owns it, so onDestroy or back() call finishEngine.
        if (!ModelManager.hasInit()) {
            boolean bIsInit = EngineManager.getInstance().initEngine(this, EngineManager.getInstance().getCardTypes());

            if (!bIsInit) {
                // The failure dialog does not stop the setup below; only cancelling the dialog
                // finishes the activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setTitle("识别核心初始化失败" + "\n");
                builder.setMessage(ModelManager.getErrorMessage());
                builder.setCancelable(true);
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                }).create().show();
            } else {
                DomCardManager.getInstance().isInnerInit = true;
            }
        }

		mHandler = new MyHandler(this);
        mainLayout = (FrameLayout) findViewById(ViewUtil.getResourseIdByName(DomCardManager.getInstance().getPackageName(), "id", "fl_id"));
        viewfinderView = new ViewfinderView(this, null);
		viewfinderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		viewfinderView.setActivity(this);
        // In custom mode the caller's view replaces the built-in viewfinder; the viewfinder is
        // still created, so getViewfinderView never returns null.
        if (manager.isCustom()) {
            customView = manager.getCustomView();
            if (customView == null) {
                finish();
                return;
            }
            manager.setmContext(this);
            // A view can have only one parent, so it is detached from its previous container
            // first; that parent is cast to FrameLayout.
            if (customView.getParent()!=null){
                FrameLayout parent = (FrameLayout)customView.getParent();
                parent.removeView(customView);
            }
            customView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mainLayout.addView(customView);
        } else {
            mainLayout.addView(viewfinderView);
        }

        setVersionText();

        hasSurface = false;
        bPhotoReco = false;
        bLight = false;

		orientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {
			@Override
			public void onOrientationChanged(int orientation) {
				// Negative values (ORIENTATION_UNKNOWN) occur when the device lies flat; the
				// previous frame orientation is kept.
				if (orientation < 0) {
					return;
				}
				if (viewfinderView != null) {
					// Adds the display rotation so the angle is relative to the screen; for
					// example, a sensor reading of 80 on a display rotated 90 gives 170.
					orientation = orientation + getRotationalOffset();
					// Only values above 360 wrap; exactly 360 stays as it is and falls into the
					// portrait band.
					while (orientation > 360) {
						orientation -= 360;
					}
					// Each band spans ±DEGREE_DELTA around a right angle. 170 lies inside
					// 165..195, so the frame becomes upside down. Angles between bands, such as
					// 40, match nothing and keep the previous value.
					if (orientation < DEGREE_DELTA || orientation > 360 - DEGREE_DELTA) {
						mFrameOrientation = ORIENTATION_PORTRAIT;
					} else if (orientation > 90 - DEGREE_DELTA && orientation < 90 + DEGREE_DELTA) {
						mFrameOrientation = ORIENTATION_LANDSCAPE_RIGHT;
					} else if (orientation > 180 - DEGREE_DELTA && orientation < 180 + DEGREE_DELTA) {
						mFrameOrientation = ORIENTATION_PORTRAIT_UPSIDE_DOWN;
					} else if (orientation > 270 - DEGREE_DELTA && orientation < 270 + DEGREE_DELTA) {
						mFrameOrientation = ORIENTATION_LANDSCAPE_LEFT;
					}
					viewfinderView.setOrientation(mFrameOrientation);
				}

			}
		};

        // The timeout only runs for the built-in UI; custom mode never starts it here.
        if (manager.isUseTimeOut()&&!DomCardManager.getInstance().isCustom()){
            startDelay();
        }
    }

    public int getFrameOrientation() {
        return mFrameOrientation;
    }

    /**
     * Only for a "test" engine build. It adds a red expiry label at the top right. When the parsed
     * expiry lies between now and 604800000 ms (seven days) ahead, it also shows a warning dialog.
     */
    private void setVersionText() {
        EngineManager instance = EngineManager.getInstance();
        if ("test".equals(instance.getVersionType())) {
            String validDate = instance.getValidDate();
            TextView tv = new TextView(CaptureActivity.this);
            tv.setText("测试版到期时间:" + validDate);
            tv.setTextColor(0xFFFF0000);
            tv.setTextSize(14);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.RIGHT | Gravity.TOP
            );
            params.setMargins(0, 14, 28, 0);
            tv.setLayoutParams(params);
            mainLayout.addView(tv);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            Date currentTime = null;
            try {
                date = simpleDateFormat.parse(validDate);
                currentTime = new Date();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                String dateString = null;
                Date date1 = simpleDateFormat.parse(validDate);
                // Both parses read the same validDate, so the minimum equals that date.
                long l = Math.min(date.getTime(), date1.getTime());

                Date min = new Date(l);
                if (0 <= l - currentTime.getTime() && l - currentTime.getTime() <= 604800000) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    builder.setTitle("提示：" + "\n");
                    dateString = simpleDateFormat.format(min);
                    builder.setMessage("测试版将于" + dateString + "过期");
                    builder.setCancelable(true);
                    builder.create().show();
                }
            } catch (ParseException e) {
                // Reached only if the second parse fails; it repeats the same check with the date
                // from the first parse.
                long time = date.getTime();
                Date expireDate = new Date(time);
                if (0 <= time - currentTime.getTime() && time - currentTime.getTime() <= 604800000) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    builder.setTitle("提示：" + "\n");
                    String d = simpleDateFormat.format(expireDate);
                    builder.setMessage("测试版将于" + d + "过期");
                    builder.setCancelable(true);
                    builder.create().show();
                }
            }
        }
    }

    /**
     * Any pending timeout is cancelled first, so calling this again restarts the countdown instead
     * of stacking tasks. The task itself only posts TIME_OUT to mHandler.
     */
    public void startDelay() {
        //--------------超时计时---------------------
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
                Message msg = mHandler.obtainMessage(TIME_OUT);
                mHandler.sendMessage(msg);
            }
        };
        mTimeOutTimer = new Timer();
        // Timer.schedule takes the delay in milliseconds, so getTimeOut is read as milliseconds.
        mTimeOutTimer.schedule(mTimeOutTask, DomCardManager.getInstance().getTimeOut());
        // ----------------------------------------------
    }

    /**
     * Does nothing when no timeout is pending; called from the TIME_OUT handling, onDestroy and
     * the gallery button.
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

    /**
     * Maps the display rotation constant to degrees; any other value leaves 0.
     */
    private int getRotationalOffset() {
        WindowManager windowmanager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int orientation = 0;
        switch (windowmanager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                orientation = 0;
                break;
            case Surface.ROTATION_90:
                orientation = 90;
                break;
            case Surface.ROTATION_180:
                orientation = 180;
                break;
            case Surface.ROTATION_270:
                orientation = 270;
                break;
        }
        return orientation;
    }

	@Override
	protected void onResume() {
		super.onResume();
        // The whole camera path is skipped while bPhotoReco is set, so the camera stays closed
        // during gallery recognition.
        if (!bPhotoReco){
            if (orientationEventListener != null) {
                orientationEventListener.enable();
            }
            mSurfaceView = (SurfaceView) findViewById(ViewUtil.getResourseIdByName(DomCardManager.getInstance().getPackageName(), "id", "native_IDpreview_view"));
            SurfaceHolder surfaceHolder = mSurfaceView.getHolder();

            // With a live surface the camera opens now; otherwise surfaceCreated opens it once the
            // surface exists.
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

        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }

        // The decode handler is stopped before the camera driver closes and then nulled, so the
        // next initCamera builds a fresh one.
        if (handler != null) {
            try {
                handler.quitSynchronously();
                handler = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        CameraManager.get().closeDriver();
    }

    /**
     * Cancels timers and detaches the custom view so it can be attached elsewhere later. It
     * releases the engine only if this activity started it and dismisses a lingering gallery
     * progress dialog.
     */
    protected void onDestroy() {
        super.onDestroy();
        stopDelay();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        if (customView != null) {
            mainLayout.removeView(customView);
            mainLayout.removeView(viewfinderView);
        }
        if (DomCardManager.getInstance().isInnerInit) {
            DomCardManager.getInstance().isInnerInit = false;

            EngineManager.getInstance().finishEngine();
        }

        if (quadPhoto != null) {
            ProgressDialog dialog = quadPhoto.getDialog();
            if (dialog != null) {
                LogUtils.d("onDestroy-ProgressDialog-dismiss");
                dialog.dismiss();
            }
        }
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // Display orientation is set for the back camera right after the driver opens on this
            // surface.
            CameraManager.get().openDriver(surfaceHolder);
            CameraManager.get().setCameraDisplayOrientation(this, CameraInfo.CAMERA_FACING_BACK, CameraManager.get().getCamera());
        } catch (Exception ioe) {
            // Any exception opening the camera lands here. Confirming the dialog reports
            // CAMERA_PERMISSION to the manager and finishes; the early return leaves handler null.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setTitle("摄像头获取失败");
            builder.setMessage("请重试");
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    manager.setExStatus(ExStatus.CAMERA_PERMISSION);
                    manager.nativeOnDetected();
                    finish();
                }
            });
            builder.setCancelable(true);
            builder.create().show();
            return;
        }
        if (handler == null) {
            handler = new CaptureActivityHandler(this);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Uses the SurfaceView's own size, not the width and height arguments.
        viewFinderViewSize.set(mSurfaceView.getWidth(), mSurfaceView.getHeight());
    }

    public Point getViewFinderViewSize() {
        return viewFinderViewSize;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // During gallery recognition the surface is only recorded; didFinishPhotoRec opens the
        // camera on it afterwards.
        if (!hasSurface) {
            hasSurface = true;
            if (!bPhotoReco) {
                initCamera(holder);
                // When the manager asks for a paused view, the preview is stopped right after the
                // camera opens.
                if (DomCardManager.getInstance().isPauseView()) {
                    CameraManager.get().stopPreview();
                }
            }
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next onResume registers the surface callback instead of opening the
        // camera directly.
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Callable from any thread; the redraw is posted to the UI thread.
     */
    public void drawViewfinder() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewfinderView.drawViewfinder();
            }
        });
    }

	public void nativeHandleDecode(List<CardInfo> result) {
		// A null result is ignored and scanning continues.
		if (result == null) {
			return;
		}
		manager.setExStatus(ExStatus.RECOGNIZE_SUCCESS);
		manager.setResult(result);
		// Built-in mode notifies the manager and closes the screen; custom mode keeps the screen
		// open and calls customNativeOnDetected(true).
		if (!manager.isCustom()){
			manager.nativeOnDetected();
            finish();
        }else{
			manager.customNativeOnDetected(true);
        }
	}

	public void onBackPressed() {
        // Reports RECOGNIZE_CANCEL; custom mode calls onBack instead of nativeOnDetected, then
        // super closes the screen.
        manager.setExStatus(ExStatus.RECOGNIZE_CANCEL);
        if (!manager.isCustom())
            manager.nativeOnDetected();
        else
            manager.onBack();
        super.onBackPressed();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            float x = event.getX();
            float y = event.getY();

            Point point = CameraManager.get().getResolution();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // A tap release restarts autofocus unless it lands in the right fifth and top
                // quarter of the camera resolution. For example, 1280x720 gives left 1024 and top
                // 180, so a tap at (1100, 100) is not consumed.
                int top = point.y >> 2;
                int left = point.x * 8 / 10;
                if (x > left && y < top) {
                    return false;
                }

                if (handler != null) {
                    handler.restartAutoFocus();
                }
                return true;
            }
        } catch (NullPointerException e) {
            // A NullPointerException while reading the resolution or event leaves the touch
            // unhandled.
            return false;
        }
        return false;
    }

    public ViewfinderView getView() {
        return viewfinderView;
    }

    /**
     * Button Back Listener
     */
    public void back(View v) {
        // Unlike onBackPressed, this calls nativeOnDetected even in custom mode and releases an
        // engine this activity started. Clearing isInnerInit first stops onDestroy from releasing
        // it again.
        manager.setExStatus(ExStatus.RECOGNIZE_CANCEL);
        manager.nativeOnDetected();
        if (DomCardManager.getInstance().isInnerInit) {
            DomCardManager.getInstance().isInnerInit = false;

            EngineManager.getInstance().finishEngine();
        }
        finish();
        System.gc();
    }

    public void flash(View v) {
        // Toggles against bLight; MSG_FLASH messages set the light directly.
        if (bLight) {
            CameraManager.get().disableFlashlight();
            bLight = false;
        } else {
            CameraManager.get().enableFlashlight();
            bLight = true;
        }
    }

    /**
     * Button Photo Listener
     */
    public void onPhotoBtnClickID() {
        // The timeout stops and bPhotoReco is set before the camera closes, so onResume and
        // surfaceCreated don't reopen it while the picker is shown.
        stopDelay();
        bPhotoReco = true;

        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();

        Intent intent1 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        this.startActivityForResult(intent1, PHOTO_ID);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // On RESULT_OK for PHOTO_ID, QuadPhoto recognises the image and the manager's Pause flag
        // is set, but the camera is not reopened here. On cancel the timeout restarts (built-in
        // mode only) and the camera reopens. Other result codes do nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PHOTO_ID) {
                quadPhoto = new QuadPhoto(this);
                quadPhoto.photoRec(intent);
                DomCardManager.getInstance().Pause = true;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (manager.isUseTimeOut()&& !DomCardManager.getInstance().isCustom()){
                startDelay();
            }
            bPhotoReco = false;
            didFinishPhotoRec();
        }
    }

    public void setbPhotoReco(boolean bPhotoReco) {
        this.bPhotoReco = bPhotoReco;
    }

    public void didFinishPhotoRec() {
        // Repeats the camera part of onResume without enabling the orientation listener. If the
        // surface isn't ready yet, surfaceCreated opens the camera only when bPhotoReco is false
        // by then.
        SurfaceView surfaceView = (SurfaceView) findViewById(ViewUtil.getResourseIdByName(DomCardManager.getInstance().getPackageName(), "id", "native_IDpreview_view"));
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }


    /**
     * 静态Handler，防止内存泄露
     */
    private static class MyHandler extends Handler {
        //持有弱引用
        private WeakReference<CaptureActivity> captureAct;

        public MyHandler(CaptureActivity activity) {
            // A weak reference lets the activity be collected while delayed timer messages are
            // still queued.
            captureAct = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Messages arriving after the activity has been collected are dropped.
            if (captureAct.get() == null) {
                return;
            }
            if (msg.what == TIME_OUT) {
                captureAct.get().stopDelay();
                // A null capture handler means no camera session, for example during gallery
                // recognition, so the timeout is ignored. In custom mode only the timer stops.
                if (captureAct.get().handler == null) {
                    return;
                }
                if (!captureAct.get().manager.isCustom()) {
                    captureAct.get().manager.setExStatus(ExStatus.RECOGNIZE_TIMEOUT);
                    // The last frame held by the capture handler becomes the failure bitmap
                    // reported with RECOGNIZE_TIMEOUT.
                    captureAct.get().manager.setFailedBitmap(captureAct.get().handler.getLastData());
                    captureAct.get().manager.nativeOnDetected();
                    captureAct.get().finish();
                }
            } else if (msg.what == MSG_FINISH) {
                // Custom mode tells the manager about the back action; both modes then close the
                // screen.
                if (captureAct.get().manager.isCustom())
                    captureAct.get().manager.onBack();

                captureAct.get().finish();
            } else if (msg.what == MSG_CONTINUE) {
                // Restarting the preview alone does not refocus, so autofocus is restarted when a
                // capture handler exists.
                CameraManager.get().startPreview();
                if (captureAct.get().handler != null) {
                    captureAct.get().handler.restartAutoFocus();
                }
            } else if (msg.what == MSG_PAUSE) {
                // msg.obj must hold a Boolean here; a null obj fails on unboxing. A false value
                // does not resume the preview; MSG_CONTINUE does that.
                boolean paused = (boolean) msg.obj;
                if (paused && captureAct.get().handler != null) {
                    captureAct.get().handler.pausePreview();
                }

            } else if (msg.what == MSG_PHOTO) {
                captureAct.get().onPhotoBtnClickID();
            } else if (msg.what == MSG_FLASH) {
                // msg.obj must hold a Boolean; bLight is not changed by this path.
                boolean flash = (boolean) msg.obj;
                if (flash) {
                    CameraManager.get().enableFlashlight();
                } else {
                    CameraManager.get().disableFlashlight();
                }
            }
        }
    }
}
