/*
 * Wraps one local capture device, identified by a device name, and drives the shared core SDK
 * instance to preview and control it. A caller calls prepare with the layout that will hold the
 * preview, then open, and later close or switchCamera. open replaces the layout's children with a
 * full-size SurfaceView and starts local capture. When core option 95 reads 3, the Java camera
 * helper gets the surface callback and picks the camera by position; otherwise the stored device
 * name is handed to the SDK. Results come straight from UserCameraControl, except that open
 * returns -2 without calling the SDK when no layout has been stored.
 */
package com.soltetra.evsavel.video;

import android.content.Context;
import android.graphics.Color;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.soltetra.evsavel.EvsaVelCoreSDK;
import com.soltetra.evsavel.main.EvsaVelJournal;

/**
 * 
 * 音视频基本控制
 * 
 */
public class EvsaVelCamera{

	/**
	 * Surface built by the most recent open; close reads it to detach the helper callback, and it
	 * stays null until open has run.
	 */
	private SurfaceView mSurfaceView;
	private ViewGroup mLocalLayout;
	/**
	 * Name from EnumVideoCapture (or "defaultCamera" when enumeration gave nothing); used by
	 * SelectVideoCapture outside mode 3 and moved on by switchCamera.
	 */
	private String mVideoCapture;
	private Context mContext;
	/**
	 * Set by prepare and applied to both z-order flags of every surface that open builds.
	 */
	private boolean mIsShowTop; 
	private EvsaVelCoreSDK mEvsaVelCoreSDK;
	
	public EvsaVelCamera(String videoCapture , Context context){
		mVideoCapture = videoCapture;
		mContext = context;
		mEvsaVelCoreSDK = EvsaVelCoreSDK.getInstance(null);
	}
	
	public String getVideoCapture (){
		return mVideoCapture;
	}
	
	public void setVideoCapture (String videoCapture){
		mVideoCapture = videoCapture;
	}
	/**
	 * 音视频显示准备方法
	 * @param layout 视频显示区域
	 * @param isShowTop 视频是否在顶层显示
	 */
	public EvsaVelCamera prepare(ViewGroup layout, boolean isShowTop){
		// On a null layout, the earlier layout and flag are kept and null is returned, so a
		// chained prepare(null, x).open() throws NullPointerException.
		if (layout == null) {//必须
			EvsaVelJournal.error("localLayout = " + layout);
			return null;
		}
		mLocalLayout = layout;
		mIsShowTop = isShowTop;
		return this;
	}
	/**
	 * 打开摄像头
	 * @return 0成功，非0失败
	 */
	public int open(){
		if (mLocalLayout == null) {
			return -2;
		}
		// Clearing first means reopening swaps out the old preview surface instead of stacking a
		// second one in the layout.
		mLocalLayout.removeAllViews();
		mSurfaceView = new SurfaceView(mContext);
		LayoutParams frameParam = new LayoutParams(
				LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
		mSurfaceView.setLayoutParams(frameParam);
		// Both z-order flags are set before addView, because SurfaceView applies them when it is
		// attached to its window.
		mSurfaceView.setZOrderOnTop(mIsShowTop);
		mSurfaceView.setZOrderMediaOverlay(mIsShowTop);
		mLocalLayout.addView(mSurfaceView);
		// 视频采集驱动为3时使用Java层摄像头辅助类
		if (EvsaVelCoreSDK.GetSDKOptionInt(95) == 3)
		{
			// 注册本地视频Surface回调
			mSurfaceView.getHolder().addCallback(EvsaVelCoreSDK.mCameraHelper);
			// 选择视频采集设备（前置摄像头）
			EvsaVelCoreSDK.mCameraHelper.SelectVideoCapture(1);
		}else
		{
			// Outside mode 3 the camera helper is not registered and the stored device name picks
			// the device.
			mEvsaVelCoreSDK.SelectVideoCapture(mVideoCapture);
		}
		mSurfaceView.setBackgroundColor(Color.TRANSPARENT);
		// 打开本地摄像头
		return mEvsaVelCoreSDK.UserCameraControl(-1, 1);
		
	}
	
	/**
	 * 打开指定的摄像头
	 * @param i 摄像头方位
	 * @return 0成功，非0失败
	 */
	public int open(int i){
		// Same sequence as open(). The difference is that in mode 3 the helper gets position i
		// instead of 1; outside mode 3, i is ignored.
		if (mLocalLayout == null) {
			return -2;
		}
		mLocalLayout.removeAllViews();
		mSurfaceView = new SurfaceView(mContext);
		LayoutParams frameParam = new LayoutParams(
				LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
		mSurfaceView.setLayoutParams(frameParam);
		mSurfaceView.setZOrderOnTop(mIsShowTop);
		mSurfaceView.setZOrderMediaOverlay(mIsShowTop);
		mLocalLayout.addView(mSurfaceView);
		if (EvsaVelCoreSDK.GetSDKOptionInt(95) == 3)
		{
			// 注册本地视频Surface回调
			mSurfaceView.getHolder().addCallback(EvsaVelCoreSDK.mCameraHelper);
			// 选择视频采集设备（打开指定摄像头）
			EvsaVelCoreSDK.mCameraHelper.SelectVideoCapture(i);
		}else
		{
			mEvsaVelCoreSDK.SelectVideoCapture(mVideoCapture);
		}
		mSurfaceView.setBackgroundColor(Color.TRANSPARENT);
		// 打开本地摄像头
		return mEvsaVelCoreSDK.UserCameraControl(-1, 1);
		
	}
	
	/**
	 * 关闭摄像头
	 * @return 0成功，非0失败
	 */
	public int close(){
		// The callback is detached only if open built a surface, but the helper's camera is closed
		// and local video stopped in every case.
		if ( mSurfaceView != null){//移除回调
			mSurfaceView.getHolder().removeCallback(EvsaVelCoreSDK.mCameraHelper);
		}
		
		// 关闭摄像头采集
		EvsaVelCoreSDK.mCameraHelper.CloseCamera();
		// 关闭本地摄像头
		return mEvsaVelCoreSDK.UserCameraControl(-1, 0);
	}
	/**
	 * 切换前后摄像头
	 */
	public void switchCamera( ){
		// Outside mode 3, this switches to the first enumerated name that differs from the current
		// one: stop, select, restart. With devices [A, B], current A picks B and current B picks
		// A. If no name differs, nothing changes. In mode 3 the helper switches only while
		// GetCameraState(-1) reports 2.
		if (EvsaVelCoreSDK.GetSDKOptionInt(95) != 3)
		{
			// 枚举PC端可用的视频采集设备，返回的是一个设备名称数组
			String[] videoCaptures = mEvsaVelCoreSDK.EnumVideoCapture();
			for(int i = 0; i < videoCaptures.length; i++)
			{
				if (mVideoCapture.equals(videoCaptures[i])) continue;
				// 关闭本地视频 
				mEvsaVelCoreSDK.UserCameraControl(-1, 0);
				// 重新选择视频采集设备
				mVideoCapture = videoCaptures[i];
				mEvsaVelCoreSDK.SelectVideoCapture(mVideoCapture);
				// 打开本地视频
				mEvsaVelCoreSDK.UserCameraControl(-1, 1);
				break;
			}
		}else
		{
			// 切换前后摄像头
			if (mEvsaVelCoreSDK.GetCameraState(-1) == 2)
				EvsaVelCoreSDK.mCameraHelper.SwitchCamera();
		}
	}
	
	/**
	 * 获取摄像头状态
	 * @param userId
	 * @return true打开状态，false未打开
	 */
	public boolean  getCameraState( int userId){
		// Only state 2 counts as open; every other value yields false.
		return  (mEvsaVelCoreSDK.GetCameraState(userId) == 2)?true:false;
	}
}
