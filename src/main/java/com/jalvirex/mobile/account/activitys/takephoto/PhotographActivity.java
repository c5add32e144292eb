/*
 * Shows a camera preview in EditPhotoView and lets the user switch between front and back cameras,
 * capture, then confirm or retake. The intent's img_type sets up the screen: "3" starts with
 * camerStatus FRONT_CAMERA and hides the guide images and top bar, while any other value uses the
 * land drawables and shows the front guide for "4", the back guide for "5" and no guide otherwise.
 * camerStatus records the camera last chosen so that cancel reopens the same one. imageType and
 * byteImage are static and outlive the instance. photoView.close is called on confirm, on any key,
 * in onStop and in onDestroy, so it can run several times for one screen.
 */
package com.jalvirex.mobile.account.activitys.takephoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.thinkive.framework.util.ResourceUtil;
import com.d.a.c;
import com.jalvirex.adf.ui.OpenAcBaseActivity;
import com.jalvirex.mobile.account.tools.EditPhotoView;

import ly.count.android.sdk.e;

/**
 * 自定义拍照完成activity
 * 
 */
public class PhotographActivity extends OpenAcBaseActivity {

    private EditPhotoView photoView = null;
    
    private Bitmap photo = null;
    private Button ok = null;
    private Button cancel = null;
    private Button getPhoto = null;
    private Button getFrontPhoto;
    private Button getBehindPhoto;
    private String mediaId;
    /**
     * Passed straight to photoView.open; camerStatus holds one of these two values.
     */
    private static final int BEHIND_CAMERA = 0;
    private static final int FRONT_CAMERA = 1;
    /**
     * Defaults to 0, BEHIND_CAMERA, for every img_type except "3".
     */
    private int camerStatus;
    ImageView imageViewZS;
    ImageView imageViewZX;
    ImageView imageViewYS;
    ImageView imageViewYX;
    /**
     * Set in onCreate from the intent; a missing extra leaves it null, which takes the else branch
     * and hides all guides.
     */
    public static String imageType;
    private RelativeLayout mRelaTop;
    ImageView imgFront, imgBack, imgLv;
    /**
     * Cleared to null here on cancel; no other code in this class sets it.
     */
    public static byte[] byteImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourceID(this, "layout",
                "cj_photograph"));
        photoView = (EditPhotoView) findViewById(ResourceUtil
                .getResourceID(this, "id", "pv_view"));
        ok = (Button) findViewById(ResourceUtil.getResourceID(this, "id",
                "btn_photo_ok"));
        cancel = (Button) findViewById(ResourceUtil.getResourceID(this, "id",
                "btn_photo_cancel"));
        getPhoto = (Button) findViewById(ResourceUtil.getResourceID(this, "id",
                "btn_get_photo"));
        getFrontPhoto = (Button) findViewById(ResourceUtil.getResourceID(this, "id",
                "btn_getfront_photo"));
        getBehindPhoto = (Button) findViewById(ResourceUtil.getResourceID(this, "id",
                "btn_getbehind_photo"));

        
        imageViewZS = (ImageView) findViewById(ResourceUtil.getResourceID(this, "id",
                "image_zs"));
        imageViewZX = (ImageView) findViewById(ResourceUtil.getResourceID(this, "id",
                "image_zx"));
        imageViewYS = (ImageView) findViewById(ResourceUtil.getResourceID(this, "id",
                "image_ys"));
        imageViewYX = (ImageView) findViewById(ResourceUtil.getResourceID(this, "id",
                "image_yx"));
        imgFront = (ImageView) findViewById(ResourceUtil.getResourceID(this, "id",
                "image_front"));
        imgBack = (ImageView) findViewById(ResourceUtil.getResourceID(this, "id",
                "image_back"));
        imgLv = (ImageView) findViewById(ResourceUtil.getResourceID(this, "id",
                "image_lv"));
        mRelaTop = (RelativeLayout) findViewById(ResourceUtil.getResourceID(this, "id",
                "rela_top"));
        // A missing extra gives null, and "3".equals(null) is false.
        imageType = getIntent().getStringExtra("img_type");
        if("3".equals(imageType)){
            camerStatus = FRONT_CAMERA;
            imageViewZS.setVisibility(View.INVISIBLE);
            imageViewZX.setVisibility(View.INVISIBLE);
            imageViewYS.setVisibility(View.INVISIBLE);
            imageViewYX.setVisibility(View.INVISIBLE);
            getBehindPhoto.setVisibility(View.VISIBLE);
            getFrontPhoto.setVisibility(View.GONE);
            mRelaTop.setVisibility(View.GONE);
            imgFront.setVisibility(View.GONE);
            imgBack.setVisibility(View.GONE);
            imgLv.setVisibility(View.GONE);
        }else{
            getPhoto.setBackgroundResource(ResourceUtil.getResourceID(this, "drawable",
                    "take_photo_land_draw"));
            ok.setBackgroundResource(
                    ResourceUtil.getResourceID(this, "drawable", "ok_land_draw"));
            cancel.setBackgroundResource(
                    ResourceUtil.getResourceID(this, "drawable", "cancel_land_draw"));
            
            if("4".equals(imageType)){
                imgFront.setVisibility(View.VISIBLE);
                imgBack.setVisibility(View.GONE);
                imgLv.setBackgroundResource(
                        ResourceUtil.getResourceID(this, "drawable", "front_tip"));
            }else if("5".equals(imageType)){
                imgFront.setVisibility(View.GONE);
                imgBack.setVisibility(View.VISIBLE);
                imgLv.setBackgroundResource(
                        ResourceUtil.getResourceID(this, "drawable", "back_tip"));
            }else{
                imgFront.setVisibility(View.GONE);
                imgBack.setVisibility(View.GONE);
                imgLv.setVisibility(View.GONE);
            }
        }

    }
    /**
     * 切换到前置摄像头
     * @param v
     */
    public void getFrontPhoto(View v){
        // camerStatus is updated before the reopen, so a later cancel reopens this camera rather
        // than the starting one.
        EditPhotoView.ifFoucs = false;
        getBehindPhoto.setVisibility(View.VISIBLE);
        getFrontPhoto.setVisibility(View.GONE);
        camerStatus = FRONT_CAMERA;
        photoView.close();
        photoView.open(FRONT_CAMERA);
    }
    /**
     * 切换到后置摄像头
     * @param v
     */
    public void getBehindPhoto(View v){
        EditPhotoView.ifFoucs = false;
        getBehindPhoto.setVisibility(View.GONE);
        getFrontPhoto.setVisibility(View.VISIBLE);
        camerStatus = BEHIND_CAMERA;
        photoView.close();
        photoView.open(BEHIND_CAMERA);
    }
    /**
     * 拍照返回照片
     * 
     * @param v
     */
    public void getPhoto(View v) {
        try {
            // Disabled so repeated taps cannot start a second capture while one is running.
            getPhoto.setEnabled(false);
            photoView.takePicture();
        } catch (Exception e) {
            // The button is re-enabled here only on failure, so the user can try the capture
            // again.
            Log.e("PhotographActivity", "takePicture failed", e);
            getPhoto.setEnabled(true);
        }

    }

    /**
     * 点击ok,返回
     * 
     * @param v
     */
    public void ok(View v) {
        Log.e("imageViewZS",imageViewZS.getLeft()+"");
        // The result intent carries no extras; only RESULT_OK tells the caller the photo was
        // confirmed.
        Intent data = new Intent();
        setResult(Activity.RESULT_OK, data);
        photoView.close();
        this.finish();
    }

    /**
     * 点击cancel,拍照页面照片未保存 重新拍照,取消拍照
     * 
     * @param v
     */
    public void cancel(View v) {
        
        // Drops the pending image and reopens the camera chosen last; ok and cancel are hidden
        // again so that only capture is offered.
        EditPhotoView.ifFoucs = false;
        byteImage = null;
        photoView.close();
        photoView.open(camerStatus);
        getPhoto.setVisibility(View.VISIBLE);
        if(camerStatus == BEHIND_CAMERA){
        }
        ok.setVisibility(View.INVISIBLE);
        cancel.setVisibility(View.INVISIBLE);
    }
    /**
     * 点击返回键关闭相机并结束activity
     * 
     * @param keyCode
     * @param event
     * @return
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // No keyCode check is made, so any key, not only back, closes the camera and finishes
        // before the event goes on to super.
        photoView.close();
        this.finish();
        return super.onKeyDown(keyCode, event);
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		c.b(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		c.a(this);
	}
	
	@Override
    public void onStop() {
    	// After ok, close has already run once; finishing then reaches onStop and onDestroy, which
    	// call close twice more.
    	photoView.close();
        e.b().g();
        super.onStop();
    }
	
	@Override
	protected void onDestroy() {
		photoView.close();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the call on e.b() in onStop, so the two run once per start/stop cycle.
		e.b().a(this);
	}
    
}
