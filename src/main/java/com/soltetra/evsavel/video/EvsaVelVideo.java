/*
 * Singleton facade for video calls and remote video display, built over the shared core SDK. It
 * pushes EvsaVelVideoOpt fields into numbered core options and reads them back. It also builds
 * EvsaVelCamera objects from the enumerated devices. For remote streams, it binds each user's
 * stream to a new SurfaceView and returns the helper's bind index, which the cancel methods later
 * unbind. Call requests, answers and hangups go through VideoCallControl, while core call events
 * arrive at OnEvsaVelVideoCallEvent and are fanned out as JSON to every registered listener.
 * Cameras and surfaces all use the context stored by initSensor, which is null until then.
 */
package com.soltetra.evsavel.video;

import android.content.Context;
import android.graphics.Color;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.soltetra.evsavel.EvsaVelCoreSDK;
import com.soltetra.evsavel.main.EvsaVelJournal;
import com.soltetra.evsavel.util.EvsaVelErrorMsg;
import com.soltetra.evsavel.util.json.JSONException;
import com.soltetra.evsavel.util.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 
 * 音视频相关配置
 * 
 */
public class EvsaVelVideo {

	/**
	 * Created lazily by getInstance and shared by all callers.
	 */
	private static EvsaVelVideo mInstance = null;
	/**
	 * Written only by initSensor; every SurfaceView and EvsaVelCamera built here receives it.
	 */
	private Context mContext;
	/**
	 * Copy-on-write, so a listener added or removed during dispatch does not disturb the running
	 * iteration; adding the same listener twice keeps one entry.
	 */
	private CopyOnWriteArraySet<EvsaVelVideoCallEvent> mVideoCallEventBox;
	private EvsaVelCoreSDK mEvsaVelCoreSDK;
	/**
	 * Bind index of each stream opened through getRemoteVideoStreamEx, keyed by user and stream.
	 */
	private final Map<String, Integer> mStreamExBindIndex = new ConcurrentHashMap<String, Integer>();
	
	private EvsaVelVideo(){
		mVideoCallEventBox = new CopyOnWriteArraySet<EvsaVelVideoCallEvent>();
		mEvsaVelCoreSDK = EvsaVelCoreSDK.getInstance(null);
	}
	
	/**
	 * The outer check skips locking once the instance exists; the inner check, under the class
	 * lock, stops two threads that both saw null from each building one.
	 */
	public static EvsaVelVideo getInstance(){
		if (mInstance == null) {
			synchronized (EvsaVelVideo.class) {
				if (mInstance == null) {
					mInstance = new EvsaVelVideo();
				}
			}
		}
		return mInstance;
	} 
	/**
	 * 开启相机传感器功能,捕获本地视频时调用
	 * @param context
	 */
	public void initSensor(Context context){
		// A null context is logged and ignored, leaving any earlier context in place.
		if (context == null) {
			EvsaVelJournal.error("context = " + context);
			return;
		}
		mContext = context;
		if (mContext != null) {
			// The sensor helper gets the application context, while mContext keeps the caller's
			// own context for building views.
			mEvsaVelCoreSDK.mSensorHelper.InitSensor(mContext.getApplicationContext());
		}
	}
	/**
	 * 设置视频参数,分辨率，码率等
	 * @param opt 
	 * @return 0 成功,非0失败
	 */
	public int setVideoOpt( EvsaVelVideoOpt opt ){
		// Each field not left at -1 is written to its core option in a fixed order, stopping at
		// the first nonzero result, which is returned; writes before it stay applied. Example:
		// bitRate 0 sends the quality level (3 for GOOD) to option 31, while bitRate 500000 goes
		// to option 30. If the fps write fails, width, height and every later field are skipped.
		int code = 0 ;
		
		if (opt.bitRate != -1 ){
			if (opt.bitRate == 0 ) {
				code = EvsaVelCoreSDK.SetSDKOptionInt(
						31,
						opt.quality.quality);
			}else{
				code	= EvsaVelCoreSDK.SetSDKOptionInt(
						30,
						opt.bitRate);
				// Option 135 receives a text line with each write's result and value; the return
				// of this call is not checked.
				EvsaVelCoreSDK.SetSDKOptionString(135, "setVideoOpt bitRate:"+code +"  "+ opt.bitRate);
			}
		}
		
		if (code == 0 && opt.gop != -1) {
			code = EvsaVelCoreSDK.SetSDKOptionInt(
					32,
					opt.gop );
			EvsaVelCoreSDK.SetSDKOptionString(135, "setVideoOpt gop:"+code+"  " + opt.gop);
		}
		
		if (code == 0 && opt.fps != -1 ) {
			code = EvsaVelCoreSDK.SetSDKOptionInt(
					33,
					opt.fps );
			EvsaVelCoreSDK.SetSDKOptionString(135, "setVideoOpt fps:"+code+"  " + opt.fps);
		}
		
		if (code == 0 && opt.width != -1){
			code = EvsaVelCoreSDK.SetSDKOptionInt(
					38, 
					opt.width);
			EvsaVelCoreSDK.SetSDKOptionString(135, "setVideoOpt width:"+code+"  " + opt.width);
		}
		
		if (code == 0 && opt.height != -1 ) {
			code = EvsaVelCoreSDK.SetSDKOptionInt(
					39,
					opt.height);
			EvsaVelCoreSDK.SetSDKOptionString(135, "setVideoOpt height:"+code+"  " + opt.height);
		}
		
		if (code == 0 && opt.preset != -1 ) {
			code = EvsaVelCoreSDK.SetSDKOptionInt(
					34, 
					opt.preset);
		}
		
		if (code == 0 && opt.P2P != -1 ) {
			code = EvsaVelCoreSDK.SetSDKOptionInt(
					40,
					opt.P2P );
		}
		
		if (code == 0 && opt.overlay != -1 ) {
			code = EvsaVelCoreSDK.SetSDKOptionInt(
					92,
					opt.overlay );
		}
		
		if (code == 0 && opt.rotateMode != -1 ) {
			code = EvsaVelCoreSDK.SetSDKOptionInt(
					94,
					opt.rotateMode );
		}
		
		if (code == 0 && opt.colorDeviation != -1 ) {
			code = EvsaVelCoreSDK.SetSDKOptionInt(
					96,
					opt.colorDeviation);
		}
		
		if (code == 0 && opt.GPURender != -1 ) {
			code = EvsaVelCoreSDK.SetSDKOptionInt(
					84,
					opt.GPURender );
		}
		if (code == 0 && opt.autoRotation != -1 ) {
			code = EvsaVelCoreSDK.SetSDKOptionInt(
					98,
					opt.autoRotation );
		}
		
		if (code == 0 && opt.HWCodec != -1 ) {
			code = EvsaVelCoreSDK.SetSDKOptionInt(
					18,
					opt.HWCodec );
		}
		
		// 本地参数模式下使以上参数生效
		if (code == 0 && opt.mode.videoMode == 1 ) {
			// With mode SERVER, option 35 is not written at all, so whatever mode the core already
			// had stays in force.
			code = EvsaVelCoreSDK.SetSDKOptionInt(
					35,
					EvsaVelVideoOpt.EvsaVelVideoMode.BRAC_VIDEO_MODE_LOCAL.videoMode);
		}
		return code;
	}
	/**
	 * 获取视频配置
	 * @return
	 */
	public EvsaVelVideoOpt getVideoOpt(){
		// Reads each option into a fresh object; mode and mCameraFacing are not read back and keep
		// the constructor defaults.
		EvsaVelVideoOpt opt = new EvsaVelVideoOpt();
		opt.bitRate	= EvsaVelCoreSDK.GetSDKOptionInt( 30 );
		opt.quality.quality = EvsaVelCoreSDK.GetSDKOptionInt( 31 );
		opt.fps	= EvsaVelCoreSDK.GetSDKOptionInt( 33 );
		opt.gop	= EvsaVelCoreSDK.GetSDKOptionInt( 32 );
		
		opt.width = EvsaVelCoreSDK.GetSDKOptionInt( 38 );
		opt.height	= EvsaVelCoreSDK.GetSDKOptionInt( 39 );
		opt.preset = EvsaVelCoreSDK.GetSDKOptionInt( 34 );
		opt.P2P	= EvsaVelCoreSDK.GetSDKOptionInt( 40 );
		opt.overlay = EvsaVelCoreSDK.GetSDKOptionInt( 92 );
		opt.rotateMode = EvsaVelCoreSDK.GetSDKOptionInt( 94 );
		opt.colorDeviation = EvsaVelCoreSDK.GetSDKOptionInt( 96 );
		opt.GPURender = EvsaVelCoreSDK.GetSDKOptionInt( 84 );
		opt.autoRotation = EvsaVelCoreSDK.GetSDKOptionInt( 98 );
		opt.HWCodec = EvsaVelCoreSDK.GetSDKOptionInt( 18 );
		return opt;
	}
	/**
	 *注册视频通话回调 
	 * @param event
	 */
	public void registerVideoCallEvent(EvsaVelVideoCallEvent event){
		// A null listener is logged and ignored, as in unregisterVideoCallEvent.
		if (event == null) {//注册的监听为空
			EvsaVelJournal.error("videoCallEvent = " + event);
			return;
		}
		mVideoCallEventBox.add(event);
	}
	/**
	 *注销视频通话回调
	 * @param event
	 */
	public void unregisterVideoCallEvent( EvsaVelVideoCallEvent event) {
		if (event == null) { //注销的监听对象为空
			EvsaVelJournal.error("videoCallEvent = " + event);
			return;
		}
		mVideoCallEventBox.remove(event);
	}
	
	/**
	 * 获取所有的可用摄像头对象
	 * @return 获取到的所有摄像头集合
	 */
	public List<EvsaVelCamera> getCameras(){
		// A null array from the core yields one camera named defaultCamera, while an empty array
		// yields an empty list.
		List<EvsaVelCamera> cameras = new ArrayList<EvsaVelCamera>();
		
		// 枚举可用的视频采集设备，返回的是一个设备名称数组
		String[] videoCaptures = mEvsaVelCoreSDK.EnumVideoCapture();
		if (videoCaptures != null) {
			EvsaVelCamera camera;
			// 为每个视频设备名称创建摄像头对象
			for (String videoCapture : videoCaptures) {
				camera = new EvsaVelCamera(videoCapture,mContext);
				cameras.add(camera);
			}
		}else{ // 获得不到视频采集设备，默认为defaultCamera
			EvsaVelCamera defaultCamera = new EvsaVelCamera("defaultCamera",mContext);
			cameras.add(defaultCamera);
		}
		return cameras;
	}
	/**
	 * 打开指定用户的摄像头
	 * @param userid 用户id
	 * @param playLayout 视频显示区域
	 * @param isShowTop 视频是否在顶层显示
	 * @return 视频对象id索引
	 */
	public int getRemoteVideoStream( int userid, ViewGroup playLayout, boolean isShowTop){
		// Clears the layout, adds a full-size surface, binds it to get an index, then points that
		// index at the user before starting the user's camera. SetVideoUser must follow bindVideo
		// because it needs the index, and the caller keeps that index for cancelRemoteVideoStream.
		playLayout.removeAllViews();
		SurfaceView surfaceView = new SurfaceView(mContext);
		
		LayoutParams surfaceViewParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
		surfaceView.setLayoutParams(surfaceViewParams);
		surfaceView.setZOrderOnTop(isShowTop);
		surfaceView.setZOrderMediaOverlay(isShowTop);
		playLayout.addView(surfaceView);
		// 绑定远程用户的视频显示Surface，启动Video对象
		int bindindex = mEvsaVelCoreSDK.mVideoHelper.bindVideo(surfaceView.getHolder());
		// 向SDK内核设置该视频显示Surface的视频来源User
		mEvsaVelCoreSDK.mVideoHelper.SetVideoUser( bindindex , userid );
		// 启动远程摄像头
		mEvsaVelCoreSDK.UserCameraControl( userid, 1 );
		surfaceView.setBackgroundColor(Color.TRANSPARENT); 
		return bindindex;
	}
	/**
	 * 播放远程虚拟用户的摄像头数据
	 * @param userid  用户id
	 * @param playLayout 视频显示区域
	 * @param isShowTop 视频是否在顶层显示
	 * @return 视频对象id索引
	 */
	public int  getVirtualRemoteVideoStream( int userid, ViewGroup playLayout, boolean isShowTop ){
		// Same steps as getRemoteVideoStream, except that setZOrderMediaOverlay is not called, so
		// only the on-top flag is applied.
		playLayout.removeAllViews();
		SurfaceView surfaceView = new SurfaceView(mContext);
		LayoutParams surfaceViewParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
		surfaceView.setLayoutParams(surfaceViewParams);
		surfaceView.setZOrderOnTop(isShowTop);
		playLayout.addView(surfaceView);
		// 绑定远程用户的视频显示Surface，启动Video对象
		int bindindex = mEvsaVelCoreSDK.mVideoHelper.bindVideo( surfaceView.getHolder() );
		// 向SDK内核设置该视频显示Surface的视频来源User
		mEvsaVelCoreSDK.mVideoHelper.SetVideoUser( bindindex, userid );
		// 启动远程摄像头
		mEvsaVelCoreSDK.UserCameraControl( userid, 1 );
		surfaceView.setBackgroundColor(Color.TRANSPARENT); 
		return bindindex;
	}
	/**
	 * 使用扩展功能打开指定用户的摄像头
	 * @param userId 用户ID
	 * @param streamindex 对应用户的第几路视频
	 * @param flags 远程视频功能
	 * @param params 远程视频参数
	 * @param playLayout 视频显示区域
	 * @param isShowTop 视频是否在顶层显示
	 * @return	当前视频对应的视频对象ID索引
	 */
	public int getRemoteVideoStreamEx(int userId,int streamindex,int flags,String params,ViewGroup playLayout, boolean isShowTop){
		// Per-stream form of getRemoteVideoStream: SetVideoUserEx ties the bind index to one
		// stream of the user, and UserCameraControlEx forwards flags and params.
		playLayout.removeAllViews();
		SurfaceView surfaceView = new SurfaceView(mContext);
		LayoutParams surfaceViewParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
		surfaceView.setLayoutParams(surfaceViewParams);
		surfaceView.setZOrderOnTop(isShowTop);
		surfaceView.setZOrderMediaOverlay(isShowTop);
		playLayout.addView(surfaceView);
		// 绑定远程用户的视频显示Surface，启动Video对象
		int bindindex = mEvsaVelCoreSDK.mVideoHelper.bindVideo( surfaceView.getHolder());
		// 向SDK内核设置该视频显示Surface的视频来源User
		mEvsaVelCoreSDK.mVideoHelper.SetVideoUserEx( bindindex, userId, streamindex);
		// The key joins user and stream, so user 12 stream 1 gives "12_1". Opening the same pair
		// again overwrites the earlier index.
		mStreamExBindIndex.put(userId + "_" + streamindex, bindindex);
		// 启动远程摄像头
		mEvsaVelCoreSDK.UserCameraControlEx( userId, 1, streamindex, flags, params );
		surfaceView.setBackgroundColor(Color.TRANSPARENT);
		return bindindex;
	}
	/**
	 * bindindex must be the value returned when the stream was opened; the surface is unbound
	 * before the remote camera is stopped.
	 */
	public void cancelRemoteVideoStream( int userid, int bindindex ){
		mEvsaVelCoreSDK.mVideoHelper.UnBindVideo( bindindex );
		// 关闭远程摄像头
		mEvsaVelCoreSDK.UserCameraControl( userid, 0 );
	}
	/**
	 * 使用扩展功能关闭指定用户的摄像头
	 * @param userId 用户ID
	 * @param streamindex 对应用户的第几路视频
	 * @param flags 与打开摄像头时设置的相同
	 * @param params 与打开摄像头时设置的相同
	 */
	public void cancelRemoteVideoStreamEx(int userId, int streamindex, int flags, String params){
		// Unbinds the bind index recorded when the stream was opened; without a record it falls
		// back to streamindex.
		Integer bindindex = mStreamExBindIndex.remove(userId + "_" + streamindex);
		// Example: if getRemoteVideoStreamEx returned 5 for user 12 stream 1, cancelling 12/1
		// unbinds 5 and drops the entry, so a second cancel unbinds 1.
		mEvsaVelCoreSDK.mVideoHelper.UnBindVideo(bindindex != null ? bindindex : streamindex);
		// 关闭远程摄像头
		mEvsaVelCoreSDK.UserCameraControlEx( userId, 0, streamindex, flags, params );
	}
	/**
	 * 发起视频通话请求
	 * @param userId 用户ID
	 * @param userStr 自定义数据
	 * @return 0 成功,非0失败
	 */
	public int requestVideoCall(int userId, String userStr ){
		// A request sends control code 1 with error code, flags and param all 0, and passes the
		// custom string through unchanged.
		return mEvsaVelCoreSDK.VideoCallControl(1, 
				userId, 0, 0, 0, userStr );
	}
	/**
	 * 接受视频通话
	 * @param userId 用户ID(视频发起方)
	 * @return 0 成功,非0失败
	 */
	public int acceptVideoCall( int userId){
		// Accept sends code 2 with error code 0; this one-argument form sends an empty custom
		// string.
		return mEvsaVelCoreSDK.VideoCallControl(2, 
				userId, 0, 0, 0, "" );
	}
	/**
	 * 接受视频通话
	 * @param userId 用户ID(视频发起方)
	 * @param userStr 自定义数据
	 * @return 0 成功,非0失败
	 */
	public int acceptVideoCall( int userId, String userStr ){
		return mEvsaVelCoreSDK.VideoCallControl(2,
				userId, 0, 0, 0, userStr );
	}
	/**
	 * 拒绝视频通话
	 * @param userId 用户ID(视频发起方)
	 * @return 0 成功,非0失败
	 */
	public int rejectVideoCall( int userId){
		// Reject also sends code 2; the nonzero error code 100104 is the only difference from
		// acceptVideoCall.
		return mEvsaVelCoreSDK.VideoCallControl(2, 
				userId, 100104, 0, 0, "" );
	}
	/**
	 * 拒绝视频通话
	 * @param userId 用户ID(视频发起方)
	 * @param userStr 自定义数据
	 * @return 0 成功,非0失败
	 */
	public int rejectVideoCall( int userId, String userStr ){
		return mEvsaVelCoreSDK.VideoCallControl(2, 
				userId, 100104, 0, 0, userStr );
	}
	/**
	 * 挂断视频通话
	 * @param userId 用户ID(视频发起方)
	 * @return 0 成功,非0失败
	 */
	public int hungupVideoCall( int userId){
		// Hangup sends code 4 with no error code.
		return mEvsaVelCoreSDK.VideoCallControl(4, 
				userId, 0, 0, 0, "" );
	}
	/**
	 * 挂断视频通话
	 * @param userId 用户ID(视频发起方)
	 * @param userStr 自定义数据
	 * @return 0 成功,非0失败
	 */
	public int hungupVideoCall( int userId, String userStr ){
		return mEvsaVelCoreSDK.VideoCallControl(4, 
				userId, 0, 0, 0, userStr );
	}
	/**
	 * 取消视频通话请求
	 * @param userId 用户ID(视频接受方)
	 * @return 0 成功,非0失败
	 */
	public int cancelVideoCall( int userId){
		// Cancel sends code 2 as well, told apart from accept and reject only by error code
		// 100101.
		return mEvsaVelCoreSDK.VideoCallControl(2, 
				userId, 100101, 0, 0, "" );
	}
	/**
	 * 取消视频通话请求
	 * @param userId 用户ID(视频接受方)
	 * @param userStr 自定义数据
	 * @return 0 成功,非0失败
	 */
	public int cancelVideoCall( int userId, String userStr ){
		return mEvsaVelCoreSDK.VideoCallControl(2, 
				userId, 100101, 0, 0, userStr );
	}
	
	/**
	 * Each listener sees the event-type switch first and then the error-code switch, so one event
	 * can produce two callbacks. Example: type 4 with error 100104 calls onReceiveVideoCallFinish
	 * and then onReceiveVideoCallError. Type 4 with 100106 calls only the error callback.
	 */
	public void OnEvsaVelVideoCallEvent(int dwEventType,int dwUserId,int dwErrorCode,int dwFlags,int dwParam,String userStr){
		Iterator<EvsaVelVideoCallEvent> iterator = mVideoCallEventBox.iterator();
		while (iterator.hasNext()) {
			EvsaVelVideoCallEvent videoCallEvent = iterator.next();
			switch (dwEventType) {
			case 4://挂断视频
				// 100106 is left to the error switch below, so that code does not also report a
				// finish.
				if (dwErrorCode != 100106) {
					JSONObject json = new JSONObject();
					json.put("userId", dwUserId);
					json.put("errorCode", dwErrorCode);
					String errorMsg = EvsaVelErrorMsg.getErrorMsg(dwErrorCode);
					json.put("errorMsg", errorMsg );
					// userStr is added only when non-empty, whereas the request case below puts it
					// unchecked.
					if (userStr != null &&! "".equals(userStr)) {
						json.put("userStr", userStr);
					}
					videoCallEvent.onReceiveVideoCallFinish(json);
					EvsaVelJournal.info("onReceiveVideoCallFinish="+json);
				}
				break;
			case 3://视频通话开始
				if ( dwErrorCode == 0 ) {
					JSONObject json = new JSONObject();
					json.put("userId", dwUserId);
					// The room id is sent as text built from dwParam, so 1001 gives "1001".
					json.put("roomId", "" + dwParam);
					String callid = "";
					if (userStr != null && !"".equals(userStr)) {
					 	json.put("userStr", userStr);
					 	try {
							// userStr is parsed only to pull out callid; if parsing fails, the
							// trace is printed and callid stays empty, while userStr is still
							// passed on as text.
							JSONObject object = new JSONObject(userStr);
							if (object.has("callid")) {
								callid = object.getString("callid");
							}
							} catch (JSONException e) {
								e.printStackTrace();
							}
					 	}
					// callid is always present in the start event and is empty when it was not
					// found.
					json.put("callid", callid);
					videoCallEvent.onReceiveVideoCallStart(json);
					EvsaVelJournal.info("onReceiveVideoCallStart="+json);
				}
				break;
			case 1://收到视频通话请求
				if ( dwErrorCode == 0 ) {
					JSONObject json = new JSONObject();
					json.put("userId", dwUserId);
					json.put("userStr", userStr);
					EvsaVelJournal.info("onReceiveVideoCallRequest="+json);
					videoCallEvent.onReceiveVideoCallRequest(json);
				}
				break;
			default:
				break;
			}
			// 视频呼叫错误码，任何事件类型都会通知
			switch (dwErrorCode) {
			// These six codes reach onReceiveVideoCallError whatever the event type; any other
			// code, including 0, produces no error callback.
			case 100101:
			case 100102:
			case 100103:
			case 100104:
			case 100105:
			case 100106:
				JSONObject json = new JSONObject();
				json.put("userId", dwUserId);
				json.put("errorCode", dwErrorCode);
				String errorMsg = EvsaVelErrorMsg.getErrorMsg(dwErrorCode);
				json.put("errorMsg", errorMsg );
				if (userStr != null &&! "".equals(userStr)) {
					json.put("userStr", userStr);
				}
				videoCallEvent.onReceiveVideoCallError(json);
				EvsaVelJournal.info("onReceiveVideoCallError="+json);
				break;
			default:
				break;
			}
		
		}
	}
	
}
