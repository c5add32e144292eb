package dalravex.bankcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * The bank-card scan page that BankManager.recognize starts: the camera preview, each frame to the
 * engine, the recognized card back through BankManager. The codes that BankManager posts to
 * getmHandler(): 1002 stop, 1003 flash (obj Boolean), 1004 continue, 1005 pause, 1006 album photo.
 */
@SuppressWarnings("deprecation")
public class CardRecoActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final int MSG_TIMEOUT = 1001;
    private static final int PHOTO_BANK = 4135;
    private BankManager manager;
    private Handler mHandler;
    private Camera camera;
    private SurfaceHolder holder;
    private boolean hasSurface;
    private boolean stopped;
    private boolean autoFlashDone;
    private SensorManager sensorManager;
    private final byte[] recoResult = new byte[4096];

    private final SensorEventListener lightListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float value = event.values[0];
            manager.onLightChanged(value);
            // 光线较暗时自动打开闪光灯，仅一次
            if (!manager.isUseView() && !autoFlashDone && value <= 5.0f) {
                autoFlashDone = true;
                setFlash(true);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    Handler getmHandler() {
        return mHandler;
    }

    private int resId(String type, String name) {
        String pkg = manager.getPackageName() != null ? manager.getPackageName() : getPackageName();
        return getResources().getIdentifier(name, type, pkg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = BankManager.getInstance();
        // Without the caller's context the process was recreated: there is nobody to report to.
        if (manager.getAppContext() == null) {
            finish();
            return;
        }
        mHandler = new MyHandler(this);
        manager.setActivity(this);
        switch (manager.getSupportOrientation()) {
            case onlyPortrait:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case onlyLandscapeLeft:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        setContentView(resId("layout", "dalravex_bank_preview"));
        View custom = manager.getView();
        if (manager.isUseView() && custom != null) {
            if (custom.getParent() != null) {
                ((ViewGroup) custom.getParent()).removeView(custom);
            }
            ((FrameLayout) findViewById(resId("id", "fl_id"))).addView(custom);
        }
        TextView tip = (TextView) findViewById(resId("id", "bank_tip"));
        tip.setText(manager.getScanTipText());
        tip.setTextColor(manager.getScanTipColor());
        findViewById(resId("id", "bank_logo")).setVisibility(manager.getLogo() ? View.VISIBLE : View.GONE);
        View photo = findViewById(resId("id", "bank_photo"));
        photo.setVisibility(manager.isShowPhoto() && !manager.isUseView() ? View.VISIBLE : View.GONE);
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhoto();
            }
        });
        if (manager.isAutoFlash()) {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            sensorManager.registerListener(lightListener, sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (manager.isUseTimeOut()) {
            mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, manager.getTimeOut());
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
            showCameraDenied();
            return;
        }
        camera.setPreviewCallback(this);
        holder = ((SurfaceView) findViewById(resId("id", "bank_preview_view"))).getHolder();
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
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            manager.setActivity(null);
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(lightListener);
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            DebugLog.e("startPreview: " + e);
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

    private void showCameraDenied() {
        new AlertDialog.Builder(this).setTitle("相机权限").setMessage("权限受限，请手动添加相机权限")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        manager.setStatus(-1);
                        finishWithResult(false);
                    }
                }).show();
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
        if (stopped || manager.isPause() || camera == null) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        int[] result = new int[16];
        int[] rect = new int[4];
        Bitmap card = EXBankCardReco.nativeRecoNV21(data, size.width, size.height, recoResult, recoResult.length, result, rect);
        EXBankCardInfo info = new EXBankCardInfo();
        if (card == null || !EXBankCardReco.DecodeResultV2(recoResult, result[0], info)) {
            return;
        }
        info.bitmap = card;
        manager.setCardInfo(info);
        manager.setStatus(0);
        finishWithResult(true);
    }

    /**
     * Default page: reports the status set before and closes. Custom view: tells the view and
     * stays, paused, until continueRecognize.
     */
    private void finishWithResult(boolean detected) {
        mHandler.removeMessages(MSG_TIMEOUT);
        if (manager.isUseView()) {
            manager.callBackDataCustom(detected);
            if (!detected) finish();
        } else {
            manager.callBackData();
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
        startActivityForResult(pick, PHOTO_BANK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PHOTO_BANK || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap bitmap = null;
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            DebugLog.e("photo: " + e);
        }
        EXBankCardInfo info = bitmap == null ? new EXBankCardInfo() : new BankPhoto(this).photoRec(bitmap);
        if (info.strNumbers == null) {
            Toast.makeText(this, "未识别到银行卡，请重新选择", Toast.LENGTH_SHORT).show();
            return;
        }
        if (manager.isPhotoRecUseOriginalImg() || info.bitmap == null) {
            info.bitmap = bitmap;
        }
        manager.setCardInfo(info);
        manager.setStatus(0);
        finishWithResult(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            manager.setStatus(1);
            if (manager.isUseView()) {
                manager.onBack();
            } else {
                manager.callBackData();
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private static class MyHandler extends Handler {
        private final WeakReference<CardRecoActivity> act;

        MyHandler(CardRecoActivity activity) {
            act = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CardRecoActivity a = act.get();
            if (a == null) return;
            switch (msg.what) {
                case 1002:
                    a.stopped = true;
                    break;
                case 1003:
                    a.setFlash((Boolean) msg.obj);
                    break;
                case 1004:
                    a.stopped = false;
                    if (a.camera != null) a.camera.startPreview();
                    break;
                case 1005:
                    if (a.manager.isStopStream() && a.camera != null) a.camera.stopPreview();
                    break;
                case 1006:
                    a.openPhoto();
                    break;
                case MSG_TIMEOUT:
                    a.manager.setStatus(-2);
                    if (a.manager.isUseView()) {
                        a.manager.onTimeOut(null);
                    } else {
                        a.finishWithResult(false);
                    }
                    break;
            }
        }
    }
}
