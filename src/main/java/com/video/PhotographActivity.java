/*
 * Lets the user take a photo and returns RESULT_OK once it is confirmed, with the JPEG left in
 * PhotoDataStore rather than in the result intent. The img_type extra is copied into the static
 * imageType, which EditPhotoView reads when its surface is created. Type "3" is portrait with the
 * front camera and a button to switch cameras. Types "4" and "5" are landscape with a front or
 * back overlay, and any other type is landscape with no overlay. Every exit path, whether ok, a
 * key press, onStop or onDestroy, calls releaseCamera.
 */
package com.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvirex.mobile.account_cjcl.R;

public class PhotographActivity extends Activity
{
    private EditPhotoView photoView = null;

    private Button okButton = null;

    private Button cancelButton = null;

    private Button takePhotoButton = null;

    private Button frontPhotoButton = null;

    private Button behindPhotoButton = null;

    /**
     * Only cleared by cancel.
     */
    public static byte[] photoData;

    /**
     * 1 for the front camera, 0 for the back, passed straight to EditPhotoView.switchCamera; for
     * types other than "3" it stays 0.
     */
    private int photoSide;

    ImageView zsImageView;

    ImageView zxImageView;

    ImageView ysImageView;

    ImageView yxImageView;

    ImageView frontImageView;

    ImageView backImageView;

    ImageView tipImageView;

    /**
     * Must be set before the preview surface is created, because EditPhotoView picks the camera
     * and rotation from it.
     */
    public static String imageType;

    private RelativeLayout topLayout;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photograph);

        photoView = (EditPhotoView) findViewById(R.id.pv_view);
        okButton = (Button) findViewById(R.id.btn_photo_ok);
        cancelButton = (Button) findViewById(R.id.btn_photo_cancel);
        takePhotoButton = (Button) findViewById(R.id.btn_get_photo);
        frontPhotoButton = (Button) findViewById(R.id.btn_getfront_photo);
        behindPhotoButton = (Button) findViewById(R.id.btn_getbehind_photo);
        zsImageView = (ImageView) findViewById(R.id.image_zs);
        zxImageView = (ImageView) findViewById(R.id.image_zx);
        ysImageView = (ImageView) findViewById(R.id.image_ys);
        yxImageView = (ImageView) findViewById(R.id.image_yx);
        frontImageView = (ImageView) findViewById(R.id.image_front);
        backImageView = (ImageView) findViewById(R.id.image_back);
        tipImageView = (ImageView) findViewById(R.id.image_lv);
        topLayout = (RelativeLayout) findViewById(R.id.rela_top);

        // 获取该类型水印图片进行显示
        imageType = this.getIntent().getStringExtra("img_type");
        // Portrait mode: hides the corner overlays, top bar and tips, and offers only the switch
        // to the back camera.
        if ("3".equals(imageType))
        {
            photoSide = 1;
            zsImageView.setVisibility(View.INVISIBLE);
            zxImageView.setVisibility(View.INVISIBLE);
            ysImageView.setVisibility(View.INVISIBLE);
            yxImageView.setVisibility(View.INVISIBLE);
            behindPhotoButton.setVisibility(View.VISIBLE);
            frontPhotoButton.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
            frontImageView.setVisibility(View.GONE);
            backImageView.setVisibility(View.GONE);
            tipImageView.setVisibility(View.GONE);
        }
        else
        {
            takePhotoButton.setBackgroundResource(R.drawable.take_photo_land_draw);
            okButton.setBackgroundResource(R.drawable.ok_land_draw);
            cancelButton.setBackgroundResource(R.drawable.cancel_land_draw);
            if ("4".equals(imageType))
            {
                frontImageView.setVisibility(View.VISIBLE);
                backImageView.setVisibility(View.GONE);
                tipImageView.setBackgroundResource(R.drawable.front_tip);
            }
            else if ("5".equals(imageType))
            {
                frontImageView.setVisibility(View.GONE);
                backImageView.setVisibility(View.VISIBLE);
                tipImageView.setBackgroundResource(R.drawable.back_tip);
            }
            else
            {
                frontImageView.setVisibility(View.GONE);
                backImageView.setVisibility(View.GONE);
                tipImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 拍摄正面照片 水印效果
     * 
     * @param view
     */
    public void getFrontPhoto(View view)
    {
        // Resets focused so the first shot on the new camera autofocuses before capturing.
        EditPhotoView.focused = false;
        behindPhotoButton.setVisibility(View.VISIBLE);
        frontPhotoButton.setVisibility(View.GONE);
        photoSide = 1;
        // Releasing first is required because openCamera does nothing while a camera is still
        // open.
        photoView.releaseCamera();
        photoView.switchCamera(photoSide);
    }

    /**
     * 拍摄反面照片
     * 
     * @param view
     */
    public void getBehindPhoto(View view)
    {
        EditPhotoView.focused = false;
        behindPhotoButton.setVisibility(View.GONE);
        frontPhotoButton.setVisibility(View.VISIBLE);
        photoSide = 0;
        photoView.releaseCamera();
        photoView.switchCamera(photoSide);
    }

    /**
     * 拍照动作
     * 
     * @param view
     */
    public void getPhoto(View view)
    {
        try
        {
            // Disabled to block double taps; the JPEG callback re-enables it, and so does this
            // catch if takePicture throws immediately.
            takePhotoButton.setEnabled(false);
            photoView.takePicture();
        }
        catch (Exception e)
        {
            Log.e("PhotographActivity", "takePicture failed", e);
            takePhotoButton.setEnabled(true);
        }
    }

    /**
     * 保存操作，退出拍照
     * 
     * @param view
     */
    public void ok(View view)
    {
        Log.e("imageViewZS", zsImageView.getLeft() + "");
        Intent intent = new Intent();
        // The intent carries no data; the caller takes the photo from PhotoDataStore.
        setResult(Activity.RESULT_OK, intent);
        photoView.releaseCamera();
        finish();
    }

    /**
     * 取消操作，重新拍照
     * 
     * @param view
     */
    public void cancel(View view)
    {
        EditPhotoView.focused = false;
        photoData = null;
        photoView.releaseCamera();
        // Reopens the camera on the same side as before the shot, with a fresh autofocus.
        photoView.switchCamera(photoSide);
        takePhotoButton.setVisibility(View.VISIBLE);
        if (photoSide == 0)
        {
        }
        okButton.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Any key, not only Back, releases the camera and closes the activity.
        photoView.releaseCamera();
        finish();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop()
    {
        // The camera is released here as well as in onDestroy; releaseCamera's guard makes the
        // second call a no-op.
        photoView.releaseCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        photoView.releaseCamera();
        super.onDestroy();
    }

}
