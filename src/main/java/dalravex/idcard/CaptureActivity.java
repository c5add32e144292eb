package dalravex.idcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import dalravex.engine.EngineManager;
import dalravex.exocrengine.DALRAVEXEngine;
import dalravex.exocrengine.DictManager;
import dalravex.exocrengine.EXIDCardResult;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

/**
 * The ID-card scan page that IDCardManager.recognizeWithSide starts, for the side in the extra
 * "isFont" (true: front). Each preview frame goes to the engine; a card of the wrong side is told
 * and scanning goes on. Codes that IDCardManager posts to getmHandler(): 1002 stop, 1004 continue,
 * 1005 pause (obj Boolean: stop the stream), 1006 album photo, 1007 flash (obj Boolean).
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final int MSG_TIMEOUT = 1001;
    public static final int PHOTO_ID = 4136;
    private IDCardManager manager;
    private Handler mHandler;
    private Camera camera;
    private SurfaceHolder holder;
    private boolean hasSurface;
    private boolean stopped;
    private boolean front;
    private boolean autoFlashDone;
    private TextView tip;
    private IDPhoto idPhoto;
    private SensorManager sensorManager;
    private final byte[] recoResult = new byte[8000];

    private final SensorEventListener lightListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float value = event.values[0];
            manager.onLightChanged(value);
            if (!manager.isCustom() && !autoFlashDone && value <= 5.0f) {
                autoFlashDone = true;
                setFlash(true);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Opens and releases the camera to see that it can be used; a RuntimeException from open, as
     * a permission denial gives, means no.
     */
    public static boolean hardwareSupportCheck() {
        try {
            Camera camera = Camera.open();
            if (camera == null) return false;
            camera.release();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    Handler getmHandler() {
        return mHandler;
    }

    private int resId(String type, String name) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = IDCardManager.getInstance();
        mHandler = new MyHandler(this);
        manager.setmContext(this);
        front = getIntent().getBooleanExtra("isFont", true);
        setContentView(resId("layout", "dalravex_id_preview"));
        FrameLayout main = (FrameLayout) findViewById(resId("id", "fl_id"));
        View custom = manager.getView();
        if (manager.isCustom() && custom != null) {
            if (custom.getParent() != null) {
                ((ViewGroup) custom.getParent()).removeView(custom);
            }
            main.addView(custom);
        } else {
            addDefaultViews(main);
        }
        if (!DictManager.hasInit() && !EngineManager.getInstance().initEngine(this)) {
            new AlertDialog.Builder(this).setTitle("识别核心初始化失败\n")
                    .setMessage(DictManager.getErrorMessage()).setCancelable(true)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    }).show();
        }
        if (manager.isAutoFlash()) {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            sensorManager.registerListener(lightListener, sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (manager.isUseTimeOut()) {
            mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, manager.getTimeOut());
        }
    }

    private void addDefaultViews(FrameLayout main) {
        tip = new TextView(this);
        tip.setTextSize(manager.getTipTextSize());
        tip.setBackgroundResource(resId("drawable", "dalravex_view_tipsbackground"));
        main.addView(tip, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        showTip(false);
        if (manager.isShowLogo()) {
            ImageView logo = new ImageView(this);
            logo.setImageResource(resId("drawable", "dalravex_logo"));
            main.addView(logo, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        }
        if (manager.isShowPhoto()) {
            Button photo = new Button(this);
            photo.setText(resId("string", "dalravex_photo"));
            if (manager.isHasPhotoIcon()) {
                photo.setCompoundDrawablesWithIntrinsicBounds(null,
                        new android.graphics.drawable.BitmapDrawable(getResources(), manager.getPhotoIcon()), null, null);
            }
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPhoto();
                }
            });
            main.addView(photo, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
    }

    private void showTip(boolean wrongSide) {
        if (tip == null) return;
        if (wrongSide) {
            tip.setText(front ? manager.getTipFrontErrorText() : manager.getTipBackErrorText());
            tip.setTextColor(manager.getTipErrorColor());
        } else {
            tip.setText(front ? manager.getTipFrontRightText() : manager.getTipBackRightText());
            tip.setTextColor(manager.getTipRightColor());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            new AlertDialog.Builder(this).setTitle("相机权限\n").setMessage("权限受限，请手动添加相机权限")
                    .setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            manager.setStatus(-1);
                            if (manager.isCustom()) manager.onBack();
                            else manager.onCardDectected();
                            finish();
                        }
                    }).show();
            return;
        }
        camera.setPreviewCallback(this);
        holder = ((SurfaceView) findViewById(resId("id", "IDpreview_view"))).getHolder();
        if (hasSurface) {
            startPreview();
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        if (sensorManager != null) {
            sensorManager.unregisterListener(lightListener);
        }
        if (idPhoto != null) {
            ProgressDialog dialog = idPhoto.getDialog();
            if (dialog != null) dialog.dismiss();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            DebugLog.w("startPreview: " + e);
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (!hasSurface) {
            hasSurface = true;
            if (camera != null) startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (stopped || manager.isPause() || camera == null || !DictManager.hasInit()) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        int[] info = new int[16];
        Bitmap card = DALRAVEXEngine.nativeRecoIDCardV3NV21(data, size.width, size.height, 0, recoResult, recoResult.length, info);
        if (card == null) {
            return;
        }
        EXIDCardResult result;
        try {
            result = EXIDCardResult.decode(new String(recoResult, 0, info[0], "GBK"));
        } catch (UnsupportedEncodingException e) {
            return;
        }
        if ((result.type == 1) != front) {
            showTip(true);
            manager.onRecoErrorWithWrongSide();
            return;
        }
        result.setBitmap(card, card);
        manager.setStatus(0);
        manager.setResult(result);
        mHandler.removeMessages(MSG_TIMEOUT);
        if (manager.isCustom()) {
            stopped = true;
            manager.onCardDectectedCustom(true);
        } else {
            manager.onCardDectected();
            finish();
        }
    }

    private void setFlash(boolean on) {
        if (camera == null) return;
        Camera.Parameters p = camera.getParameters();
        p.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(p);
    }

    private void openPhoto() {
        closeCamera();
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pick.setType("image/*");
        startActivityForResult(pick, PHOTO_ID);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PHOTO_ID && resultCode == RESULT_OK && data != null && data.getData() != null) {
            idPhoto = new IDPhoto(this);
            idPhoto.photoRec(data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            manager.setStatus(1);
            if (manager.isCustom()) {
                manager.onBack();
            } else {
                manager.onCardDectected();
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private static class MyHandler extends Handler {
        private final WeakReference<CaptureActivity> act;

        MyHandler(CaptureActivity activity) {
            act = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CaptureActivity a = act.get();
            if (a == null) return;
            switch (msg.what) {
                case 1002:
                    if (a.manager.isCustom()) a.manager.onBack();
                    a.finish();
                    break;
                case 1004:
                    a.stopped = false;
                    a.front = a.manager.isFront();
                    if (a.camera != null) a.camera.startPreview();
                    break;
                case 1005:
                    if ((Boolean) msg.obj && a.camera != null) a.camera.stopPreview();
                    break;
                case 1006:
                    a.openPhoto();
                    break;
                case 1007:
                    a.setFlash((Boolean) msg.obj);
                    break;
                case MSG_TIMEOUT:
                    a.manager.setStatus(-2);
                    if (a.manager.isCustom()) {
                        a.manager.onTimeOut();
                    } else {
                        a.manager.onCardDectected();
                        a.finish();
                    }
                    break;
            }
        }
    }
}
