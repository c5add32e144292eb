/*
 * Shows a live camera preview on a SurfaceView and takes JPEG photos with the legacy Camera API.
 * The first surfaceCreated callback calls open, which posts initCamera to the view's queue.
 * initCamera opens the back or front camera, applies orientation, sizes and focus mode, starts the
 * preview and sets isPreview. Touches and surface changes call autoFocus on the open camera.
 * takePicture works only while previewing, and the JPEG callback releases the camera through close
 * before passing the bytes on, so startPreView or open must run before the next photo.
 */
package com.jalvirex.fxc.open.base.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.jalvirex.fxc.open.base.R;
import com.jalvirex.fxc.open.base.tools.CameraUtil;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.tools.OpenJpegCallback;

/**
 * 照相组件采用Surface方式
 */
public class OpenPhotoView2 extends FrameLayout {
    /**
     * 当前显示状态
     */
    private boolean isPreview = false;

    /**
     * Static, so it is shared by every instance; the only assignment in this class sets it to
     * true, after a successful auto-focus.
     */
    public static boolean ifFocus;
    private Camera camera;
    public static int BEHIND_CAMERA = Camera.CameraInfo.CAMERA_FACING_BACK; // 后置摄像头
    public static int FRONT_CAMERA = Camera.CameraInfo.CAMERA_FACING_FRONT; // 前置摄像头

    /**
     * Both are static, so constructing another instance replaces the surface and holder used by
     * every instance's callbacks and by initCamera.
     */
    private static SurfaceView photoView;
    private static SurfaceHolder photoHolder; // photoView的Holder
    private Context context;
    /**
     * True until the first surfaceCreated, so the camera opens automatically only once; later
     * surface re-creations only notify the listener.
     */
    private boolean firstBlood;
    private int camera_orientation = BEHIND_CAMERA;
    /**
     * Index of the camera last opened, read by setCameraDisplayOrientation; it starts at 0, which
     * openFrontCamera uses directly when the device has one camera.
     */
    private int mCameraId = 0;
    /**
     * Defaults that initCameraParameters replaces with the pair returned by
     * CameraUtil.selectSizePair; the getters expose whichever pair was applied last.
     */
    private CameraUtil.Size mPreviewSize = new CameraUtil.Size(640, 480);
    private CameraUtil.Size mPictureSize = new CameraUtil.Size(640, 480);


    //设置预览宽高大小
    private int mRequestedPreviewWidth = 640;
    private int mRequestedPreviewHeight = 480;

    private OpenJpegCallback myJpegCallback;
    private PreviewListener mPreviewListener;

    /**
     * Relays surface holder events; onStartPreviewSuccess fires in surfaceCreated just after open
     * posts its work, so the preview may not have started yet when it runs.
     */
    public interface PreviewListener {
        void onStartPreviewSuccess();
        void onSurfaceDestroyed();
        void onSurfaceChanged();
    }

    public void setPreviewListener(PreviewListener mPreviewListener) {
        this.mPreviewListener = mPreviewListener;
    }

    public void setRequestedPreviewWidth(int mRequestedPreviewWidth) {
        this.mRequestedPreviewWidth = mRequestedPreviewWidth;
    }

    public void setRequestedPreviewHeight(int mRequestedPreviewHeight) {
        this.mRequestedPreviewHeight = mRequestedPreviewHeight;
    }

    public void setMyJpegCallback(OpenJpegCallback myJpegCallback) {
        this.myJpegCallback = myJpegCallback;
    }

    /**
     * Expects BEHIND_CAMERA or FRONT_CAMERA; an open camera is not switched, and the value is used
     * on the next automatic or startPreView open.
     */
    public void setCamera_Orientation(int camera_orientation) {
        this.camera_orientation = camera_orientation;
    }

    public OpenPhotoView2(Context context) {
        this(context, null);
    }

    public OpenPhotoView2(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflating with attach set to true returns this layout itself, so the SurfaceView is
        // found among its children.
        View view = LayoutInflater.from(context).inflate(R.layout.fxc_kh_surface_photo_view, this, true);
        photoView = (SurfaceView) view.findViewById(R.id.fxc_kh_photo_view);
        photoView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so any other handling of the event
                // still runs after focusing starts.
                autoFocus();
                return false;
            }
        });
        // 设置holder
        photoHolder = photoView.getHolder();
        // The legacy Camera API needs push buffers for preview surfaces on older platforms.
        photoHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        photoHolder.setKeepScreenOn(true);
        photoView.setFocusable(true);
        // 把holder的回调交给本控件处理
        initPhotoView();
    }

    public OpenPhotoView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // 绑定回调，Surface创建后开启摄像头
    private void initPhotoView() {
        firstBlood = true;
        photoHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mPreviewListener != null) {
                    mPreviewListener.onSurfaceDestroyed();
                }
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // After this first open, a re-created surface does not reopen the camera.
                if (firstBlood) {
                    open(camera_orientation);
                    firstBlood = false;
                }
                if (mPreviewListener != null) {
                    mPreviewListener.onStartPreviewSuccess();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                       int height) {
                autoFocus();
                if (mPreviewListener != null) {
                    mPreviewListener.onSurfaceChanged();
                }
            }
        });
    }

    /**
     * 初始化摄像头
     */
    private void initCamera(int cameraType) {
        // While a preview runs, further open calls do nothing; close clears the flag so the camera
        // can be opened again.
        if (!isPreview) {
            MyLogger.e("initCamera");
            try {
                if (cameraType == BEHIND_CAMERA) {
                    // If no back-facing camera exists, camera stays null and the later
                    // setPreviewDisplay throws into the catch below.
                    openBackCamera();
                } else if (cameraType == FRONT_CAMERA) {
                    // Without a front camera the user is told and the hosting Activity is
                    // finished, but only when the context is an Activity.
                    if (!openFrontCamera()) {
                        Toast.makeText(context, "你的手机没有前置摄像头，无法启动相机服务！", Toast.LENGTH_LONG).show();
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                        return;
                    }
                }
                initCameraParameters(cameraType);
                MyLogger.e("Camera startPreview");
                // The display must be attached before startPreview, and the holder's surface must
                // already exist, which is why the first open comes from surfaceCreated.
                camera.setPreviewDisplay(photoHolder);
                camera.startPreview();

                // Clears any pending focus request; open calls autoFocus right after this method
                // returns.
                camera.cancelAutoFocus();

                isPreview = true;
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "无法连接相机服务，请检查相机权限", Toast.LENGTH_LONG).show();
                close();
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        }
    }

    /**
     * 根据屏幕旋转角度和摄像头朝向设置预览显示方向
     */
    private void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        // Worked example: a back camera with sensor orientation 90 and display rotation 90 gives
        // (90 - 90 + 360) % 360 = 0; a front camera with orientation 270 at rotation 0 gives 270,
        // then (360 - 270) % 360 = 90.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            // The front preview is mirrored, so the turn is reversed.
            result = (360 - result) % 360; // compensate the mirror
        } else {
            // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        MyLogger.e(getClass().getSimpleName() + " degrees:" + degrees + " result:" + result);
        camera.setDisplayOrientation(result);
    }

    @SuppressWarnings("deprecation")
    private void initCameraParameters(int cameraType) {
        if (camera != null) {
            MyLogger.e("initCameraParameters");
            Camera.Parameters parameters = camera.getParameters();
            // The cast requires the context to be an Activity; any other Context throws here,
            // inside initCamera's try, so the failure path runs.
            setCameraDisplayOrientation((Activity) context, mCameraId, camera);
            //非后置摄像头时额外设置旋转角度
            if (cameraType != BEHIND_CAMERA) {
                if (Build.MODEL.equals("N9180") || Build.MODEL.equals("U9180")
                        || Build.MODEL.equals("Nexus 6")) {
                    camera.setDisplayOrientation(270);
                }
                parameters.setRotation(270);
            }
            CameraUtil.SizePair bestPair = CameraUtil.selectSizePair(camera, mRequestedPreviewWidth,
                    mRequestedPreviewHeight);
            mPictureSize = bestPair.pictureSize();
            mPreviewSize = bestPair.previewSize();

            // 照片尺寸
            parameters.setPictureSize(mPictureSize.getWidth(), mPictureSize.getHeight());
            // 预览画面尺寸
            parameters.setPreviewSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            MyLogger.e("find best pictureSize:" + "width = " + mPictureSize.getWidth() + "height = " + mPictureSize.getHeight());
            MyLogger.e("find best previewSize:" + "width = " + mPreviewSize.getWidth() + "height = " + mPreviewSize.getHeight());
            // Auto mode is set only when listed as supported; otherwise the camera keeps its
            // default mode, and autoFocus exceptions are caught there.
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO);
            }
            MyLogger.e("Build.Brand:" + Build.BRAND + "FocusMode == " + parameters.getFocusMode());
            MyLogger.e("zoom == " + parameters.getZoom());

            parameters.setPictureFormat(ImageFormat.JPEG);
            // 设置相机参数
            try {
                camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 尝试打开后置摄像头
     */
    private void openBackCamera() {
        MyLogger.e("openBackCamera");
        // 打开摄像头，初始化相机参数
        int cameraCount = Camera.getNumberOfCameras(); // 得到摄像头的个数
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            // 后置摄像头信息
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                mCameraId = i;
                camera = Camera.open(mCameraId);
                return;
            }
        }
    }

    public CameraUtil.Size getPreviewSize() {
        return mPreviewSize;
    }

    public CameraUtil.Size getPictureSize() {
        return mPictureSize;
    }

    /**
     * 尝试打开前置摄像头
     *
     * @return true 代表有前置摄像头并打开成功，false代表没有前置摄像头或打开失败
     */
    private boolean openFrontCamera() {
        MyLogger.e("openBackCamera");
        try {
            int cameraCount = Camera.getNumberOfCameras(); // 得到摄像头的个数
            // With a single camera, index mCameraId (0 unless changed) opens without checking
            // which way it faces, so a phone with only a back camera still returns true.
            if(cameraCount == 1){
                camera = Camera.open(mCameraId);
                return true;
            }
            MyLogger.e("camera numbers = " + cameraCount);
            // Picks the first front-facing index; any exception, including from Camera.open, makes
            // the method return false.
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    mCameraId = i;
                    camera = Camera.open(mCameraId);
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Asks the driver to focus asynchronously; calling it before a preview is running can throw,
     * which is caught and logged.
     */
    private void autoFocus() {
        if (camera != null) {
            try {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (success) {
                            ifFocus = true;
                            // After a successful focus the request is cancelled, so the next
                            // autoFocus call starts a fresh cycle.
                            camera.cancelAutoFocus();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Posting makes initCamera run on the UI thread after the current work, even when called from
     * a holder callback; the argument is a facing constant.
     */
    public void open(int CAMERA_STATUS) {
        MyLogger.e("openPhotoView open");
        this.post(new Runnable() {
            @Override
            public void run() {
                initCamera(CAMERA_STATUS);
                autoFocus();
            }
        });
    }


    /**
     * The preview callback is cleared and the preview stopped before release, and the field is
     * nulled so repeated calls do nothing and the next open creates a new camera.
     */
    public void close() {
        if (camera != null) {
            MyLogger.e("openPhotoView close");
            camera.setPreviewCallback(null);
            if (isPreview) {
                camera.stopPreview();
                isPreview = false;
            }
            camera.release();
            camera = null;
        }
    }

    /**
     * Needed after each photo, because the JPEG callback has already closed the camera.
     */
    public void startPreView() {
        open(camera_orientation);
    }

    public void switchCamera() {
        if (camera_orientation == BEHIND_CAMERA) {
            camera_orientation = FRONT_CAMERA;
        } else {
            camera_orientation = BEHIND_CAMERA;
        }
        // close resets isPreview, so initCamera's guard lets the other camera open.
        close();
        open(camera_orientation);
    }

    public void takePicture() {
        // Ignored unless a preview is running; the driver then calls the shutter, raw and JPEG
        // callbacks.
        if (camera != null && isPreview) {
            try {
                camera.takePicture(shutterCallback, rawCallback, jpegCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
        }
    };
    private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
        }
    };
    private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // The camera is released before the receiver runs, so the Camera it gets can no longer
            // take pictures.
            close();
            if (myJpegCallback != null) {
                myJpegCallback.onMyJpegCallback(data, camera);
            }
        }
    };
}
