/*
 * Shows a live camera preview on a SurfaceView inflated into this frame and takes a still photo
 * from it. The surface's lifecycle owns the camera: creation opens the front camera when
 * PhotographActivity.imageType is "3" and the back camera otherwise, and destruction releases it.
 * Tapping the preview, and every open, requests autofocus. A successful focus sets the static
 * ifFoucs flag, which takePicture reads to decide whether to focus first. The JPEG result is
 * handed to State, the preview is stopped and the host activity's buttons switch to confirm or
 * cancel.
 */
package com.jalvirex.account.v4.android.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.thinkive.framework.util.ResourceUtil;

import java.util.List;

public class EditPhotoView extends FrameLayout  {

    private SurfaceView photoView = null;
    private SurfaceHolder photoHolder = null;
    /**
     * Guards initCamera against opening twice and gates close and takePicture; only close clears
     * it.
     */
    private boolean isPreview = false;
    private Camera camera;
    private ImageView imageView;
    private Context context;
    private int width;
    private int height;
    /**
     * Static, so the last requested camera id and the focus flags are shared by every instance of
     * this view.
     */
    public static int cameraType;
    public static boolean ifFoucs = false;
    public static boolean ifFirstFoucs = false;
    /**
     * Camera ids passed to open: BEHIND_CAMERA uses Camera.open(), the default back camera, while
     * FRONT_CAMERA searches for a front-facing one.
     */
    private int FRONT_CAMERA = 1;
    private int BEHIND_CAMERA = 0;
    public EditPhotoView(Context context) {
        this(context, null);
    }
    public EditPhotoView(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
    }

    // 在控件上添加一个surface，用于预览界面。
    public EditPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This constructor (and the one-argument one through it) sets context and the surface; the
        // three-argument one leaves them null, and open and takePicture would then fail.
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Resources are looked up by name at runtime, so the layout cj_control_photo_view must
        // contain a SurfaceView with id photo_view for the cast below to succeed.
        int resource = ResourceUtil.getResourceID(context, "layout", "cj_control_photo_view");
        photoView=((SurfaceView) inflater.inflate(resource, this, true)
                .findViewById(ResourceUtil.getResourceID(context, "id", "photo_view")));
        photoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Autofocus errors are swallowed and false is returned, so the touch is not
                // consumed.
                if(camera!=null) try {
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            if(success){
                                ifFoucs = true;
                            }
                        }

                    });
                }catch (Exception e) {
                }
                return false;
            }
        });
        photoHolder = photoView.getHolder();
        photoHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        initPhotoView();
    }

    private void initPhotoView() {
        // The camera is opened only once the surface exists, since setPreviewDisplay needs a live
        // surface, and it is released when the surface goes away.
        photoHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder arg0) {
                close();
            }
            @Override
            public void surfaceCreated(SurfaceHolder arg0) {
                if (PhotographActivity.imageType.equals("3")) {
                    open(FRONT_CAMERA);
                } else {
                    open(BEHIND_CAMERA);
                }
            }
            @Override
            public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
                                       int arg3) {
            }
        });
    }

    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {
        }
    };

    private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] bytes, Camera camera) {

        }
    };

    private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // The view's context must be the Activity whose layout holds these five buttons.
            Activity activity = (Activity) context;
            Button okBtn = (Button) activity.findViewById(ResourceUtil.getResourceID(context, "id", "btn_photo_ok"));
            Button cancelBtn = (Button) activity.findViewById(ResourceUtil.getResourceID(context, "id", "btn_photo_cancel"));
            Button btn = (Button) activity.findViewById(ResourceUtil.getResourceID(context, "id", "btn_get_photo"));
            Button front_photo = (Button) activity.findViewById(ResourceUtil.getResourceID(context, "id", "btn_getfront_photo"));
            Button behind_photo = (Button) activity.findViewById(ResourceUtil.getResourceID(context, "id", "btn_getbehind_photo"));
            // The capture button is hidden but re-enabled, the front and back buttons are removed,
            // and ok and cancel appear; types other than "3" get the landscape drawables.
            btn.setVisibility(View.INVISIBLE);
            btn.setEnabled(true);
            front_photo.setVisibility(View.GONE);
            behind_photo.setVisibility(View.GONE);
            okBtn.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.VISIBLE);
            if (!PhotographActivity.imageType.equals("3")) {
                okBtn.setBackgroundResource(ResourceUtil.getResourceID(context,
                        "drawable", "cj_ok_land_draw"));
                cancelBtn.setBackgroundResource(ResourceUtil.getResourceID(
                        context, "drawable", "cj_cancel_land_draw"));
            }
            // The JPEG bytes go to the State singleton. Stopping the preview freezes the frame
            // while the camera stays held, so close still releases it later.
            State.getState().setByteImage(data);
            EditPhotoView.this.camera.stopPreview();
            System.gc();
        }
    };

    private void initCamera(int cameraType) {
        this.cameraType = cameraType;
        // A repeated surfaceCreated or open call does nothing while isPreview is set.
        if (!isPreview) {
            try {
                if (camera == null) {
                    if (cameraType == BEHIND_CAMERA) {
                        try {
                            camera = Camera.open();
                            isPreview = true;
                        } catch (Throwable e) {
                            Toast.makeText(context, "无法启动相机服务", Toast.LENGTH_SHORT).show();
                        }
                    } else if (cameraType == FRONT_CAMERA) {
                        // CameraInfo and getNumberOfCameras exist from API 9, so on older systems
                        // a front request opens no camera.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                            // 查找前置摄像头
                            int cameraCount = 0;
                            cameraCount = Camera.getNumberOfCameras();
                            // The first front-facing camera wins, and the loop stops after trying
                            // it even if opening failed.
                            for (int i = 0; i < cameraCount; i++) {
                                Camera.getCameraInfo(i, cameraInfo);
                                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                                    try {
                                        camera = Camera.open(i);
                                    } catch (Throwable e) {
                                        Toast.makeText(context, "无法启动相机服务", Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                }
                            }
                            isPreview = true;
                        }
                    }
                }
                // isPreview alone is not enough here, since the front path sets it after the
                // search whether or not a camera was opened.
                if (camera != null && isPreview) {
                    // Rotates the on-screen preview by 90 degrees.
                    camera.setDisplayOrientation(90);
                    Camera.Parameters parameters = camera.getParameters();
                    // Only type "3" sets the JPEG rotation: 270 degrees for the front camera and
                    // 90 for the back; other types leave the setting as the parameters had it.
                    if (PhotographActivity.imageType.equals("3")) {
                        if (cameraType == FRONT_CAMERA) {
                            parameters.setRotation(270);
                        } else {
                            parameters.setRotation(90);// 设置相机所有获取图片的旋转角度
                        }
                    }
                    parameters.getSupportedPreviewSizes();
                    List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();//得到所有实际内嵌的图片大小的可选择列表
                    // Example: from 640x480, 1280x720, 1280x960 and 1600x1200, 640x480 is too
                    // narrow and 1280x720 is not taller than 768, so 1280x960 is the first to pass
                    // and becomes the picture size.
                    Camera.Size mpictureSize =	CamerUtil.getInstance().getPictureSize(pictureSizes,1024,768);//获得与指定相符的适应分辨率
                    parameters.setPictureSize(mpictureSize.width , mpictureSize.height);//选定目标图片大小
                    parameters.setPictureFormat(ImageFormat.JPEG);//设置拍出来的图片为jpeg格式
                    try {
                        // A rejected parameter set is only logged, and the preview below still
                        // starts with the camera's earlier settings.
                        camera.setParameters(parameters);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    camera.setPreviewDisplay(photoHolder);
                    camera.startPreview();
                }
            } catch (Exception e) {
                // A failure in setPreviewDisplay or startPreview releases the camera, so open's
                // autofocus then finds camera null and throws, and that exception is swallowed.
                close();
            }
        }
    }

    public void open(int cameraType) {// 初始化,并打开预览
        // The focus result only marks ifFoucs; no picture is taken here.
        initCamera(cameraType);

        try {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                public void onAutoFocus(boolean success, Camera camera) {
                    if(success){
                        ifFoucs = true;
                    }
                }
            });
        }catch (Exception e) {

        }
    }

    public void close() {// 关闭预览

        // Stops and releases the camera and nulls it so the next initCamera opens a fresh one;
        // does nothing unless both camera and isPreview are set.
        if (camera != null && isPreview) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            isPreview = false;
        }
    }

    public void takePicture() {
        if (camera != null && isPreview) {
            // Once any focus has succeeded, shots skip refocusing until the flag is cleared.
            if(ifFoucs == true){
                camera.takePicture(shutterCallback, rawCallback, jpegCallback); // 聚焦拍摄
            }else{
                try {
                    // The picture is taken when focusing ends, whether or not it succeeded, using
                    // the camera instance the callback receives.
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        public void onAutoFocus(boolean success, Camera camera) {
                            camera.takePicture(shutterCallback, rawCallback, jpegCallback);
                        }
                    });
                }catch (Exception e) {

                }
            }
        }
    }

}
