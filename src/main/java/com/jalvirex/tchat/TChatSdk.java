/*
 * Bridges Java code to the native tchatsdk library. One lazily created instance forwards control
 * calls to native methods and turns incoming callback calls into event objects posted on the
 * default EventBus. InitSDK must come first: it stores the context that SetSDKOptionInt and
 * Release check, registers a connectivity broadcast receiver, and hands the OS version, brand and
 * model to native initialization. Release undoes both steps. The public On...CallBack and
 * OnNotifyMessage methods are not called from this class; each passes its arguments on unchanged,
 * and the record ones also add an event type.
 */
package com.jalvirex.tchat;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Surface;

import com.jalvirex.tchat.event.AudioDataEvent;
import com.jalvirex.tchat.event.CallEvent;
import com.jalvirex.tchat.event.NotifyEvent;
import com.jalvirex.tchat.event.RecordEvent;
import com.jalvirex.tchat.event.SnapshotEvent;
import com.jalvirex.tchat.event.TextEvent;
import com.jalvirex.tchat.event.TransBufferEvent;
import com.jalvirex.tchat.event.VideoDataEvent;
import com.jalvirex.tchat.utils.SystemUtil;

import org.greenrobot.eventbus.EventBus;

public class TChatSdk {
	/**
	 * Non-null only between a registration and its unregistration; the null checks in the register
	 * and unregister helpers rely on this.
	 */
	private NetWorkStateReceiver mNetWorkStateReceiver;
	private static TChatSdk instance;
	/**
	 * Creates the instance on the first call and returns that same one afterwards; nothing here
	 * ever discards it.
	 */
	public static TChatSdk getInstance(){
		if( instance == null )
			instance = new TChatSdk();
		return instance;
	}
	
	/**
	 * Reports whether getInstance has run yet without creating the instance; once true it stays
	 * true.
	 */
	public static boolean isInstanced(){
		if( instance == null )
			return false;
		return true;
	}
	
	/**
	 * Set by InitSDK and never cleared, so null means InitSDK has not been called; in that case
	 * SetSDKOptionInt returns -1 and Release skips receiver removal.
	 */
	private Context mContext = null;

	/**
	 * intFlag is not used, and the native return value is passed back as is.
	 */
	public int InitSDK(Context context, int intFlag) {
		mContext = context;
		OnRegNetWorkStateReceiver(context);
		return _InitSDK(mContext, SystemUtil.getSystemVersion(), SystemUtil.getDeviceBrand(), SystemUtil.getSystemModel());
	}

	/**
	 * A second call skips unregistration because the helper nulls the receiver, but it still calls
	 * _Release again.
	 */
	public int Release() {
		if (mContext != null) OnUnregNetWorkStateReceiver(mContext);
		return _Release();
	}

	/**
	 * Returns -1 before InitSDK without reaching native code. Setting option 52 to 0 also changes
	 * the static AUDIO_REC_SOURCE_STATUS from its initial 7 to 1; no other line in this class
	 * assigns it, so the change lasts for the process.
	 */
	public int SetSDKOptionInt(int option, int value) {
		if (mContext == null) return -1;
		if (option == 52&&value==0)
		{
			AUDIO_REC_SOURCE_STATUS=1;
		}
		return _SetSDKOptionInt(option, value);
	}

	/**
	 * Returns false for a null context or when the device reports no Wi-Fi network (getNetworkInfo
	 * gives null); otherwise it reports whether that network is connected.
	 */
	public boolean OnGetWifiStatus(Context context) {
		if (context == null) return false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mobNetInfo == null) return false;
		return mobNetInfo.isConnected();
	}

	/**
	 * Same check as OnGetWifiStatus, for the mobile network type.
	 */
	public boolean OnGetDataStatus(Context context) {
		if (context == null) return false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobNetInfo == null) return false;
		return mobNetInfo.isConnected();
	}

	/**
	 * Events for BASE_ROOMONLINEUSER (1228) and BASE_LINKCLOSE (1231) are posted sticky, so a
	 * subscriber that registers later still receives the last one. EventBus keeps one sticky event
	 * per class, so a later sticky NotifyEvent of either id replaces the earlier one. All other
	 * ids reach only current subscribers.
	 */
	public void OnNotifyMessage(int cb_id, int wparam, int lparam) {
		if (cb_id == BASE_ROOMONLINEUSER || cb_id == BASE_LINKCLOSE) EventBus.getDefault().postSticky(new NotifyEvent(cb_id, wparam, lparam));
		else EventBus.getDefault().post(new NotifyEvent(cb_id, wparam, lparam));
	}

	public void OnCallEventCallBack(int user_id, int session_id, int user_param, int action_code, int params, String data) {
		EventBus.getDefault().post(new CallEvent(user_id, session_id, user_param, action_code, params, data));
	}

	public void OnTextMessageCallBack(int user_id, int targetid, boolean isPublic, String msg) {
		EventBus.getDefault().post(new TextEvent(user_id, targetid, isPublic, msg));
	}

	/**
	 * The size is carried alongside the buffer rather than taken from buffer.length.
	 */
	public void OnTransBufferCallBack(int user_id, byte[] buffer, int size) {
		EventBus.getDefault().post(new TransBufferEvent(user_id, buffer, size));
	}

	public void OnAudioDataCallBack(int user_id, byte[] buffer, int sample_rate, int channels, int bits, int samples) {
		EventBus.getDefault().post(new AudioDataEvent(user_id, buffer, sample_rate, channels, bits, samples));
	}

	public void OnVideoDataCallBack(int user_id, byte[] buffer, int width, int height, int format) {
		EventBus.getDefault().post(new VideoDataEvent(user_id, buffer, width, height, format));
	}

	// Record event types: 1 = start, 2 = error, 3 = stop
	public void OnStartRecordCallBack(int page_id, String session_id, int action_code, int msec, int user_param, String filename) {
		// A start event carries no file size, so 0 goes into the slot that RecordEvent stores as
		// flags.
		EventBus.getDefault().post(new RecordEvent(1, page_id, session_id, action_code, 0, msec, user_param, filename));
	}

	public void OnRecordErrorCallBack(int page_id, String session_id, int action_code, int msec, int user_param, String filename) {
		// Errors also pass 0 for the file size; action_code lands in RecordEvent's error_code.
		EventBus.getDefault().post(new RecordEvent(2, page_id, session_id, action_code, 0, msec, user_param, filename));
	}

	public void OnStopRecordCallBack(int page_id, String session_id, int action_code, int filesize, int msec, int user_param, String filename) {
		// Only the stop event carries a real file size; here filesize comes before msec, matching
		// the RecordEvent constructor's order.
		EventBus.getDefault().post(new RecordEvent(3, page_id, session_id, action_code, filesize, msec, user_param, filename));
	}

	/**
	 * Arguments are forwarded in order; SnapshotEvent keeps session_id as its file path.
	 */
	public void OnSnapshotCallBack(int user_id, String session_id, int action_code, int filesize, int user_param, String filename) {
		EventBus.getDefault().post(new SnapshotEvent(user_id, session_id, action_code, filesize, user_param, filename));
	}

	/**
	 * The null check keeps a repeated InitSDK from registering a second receiver; the receiver is
	 * registered on the context passed in.
	 */
	private void OnRegNetWorkStateReceiver(Context context) {
		if (mNetWorkStateReceiver == null) {
			mNetWorkStateReceiver = new NetWorkStateReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(mNetWorkStateReceiver, filter);
		}
	}

	/**
	 * Clearing the field after unregistering stops a repeated Release from unregistering again,
	 * which Android rejects with an IllegalArgumentException.
	 */
	private void OnUnregNetWorkStateReceiver(Context context) {
		if (mNetWorkStateReceiver != null) {
			context.unregisterReceiver(mNetWorkStateReceiver);
			mNetWorkStateReceiver = null;
		}
	}

	/**
	 * Ids that OnNotifyMessage compares with cb_id; each is BASE_MSG plus an offset, for example
	 * BASE_CONNECT = 1224 + 1 = 1225 and BASE_INITCHANNELEX = 1224 + 21 = 1245.
	 */
	public static final int BASE_MSG = 1224;
	public static final int BASE_CONNECT = BASE_MSG + 1;
	public static final int BASE_LOGIN = BASE_MSG + 2;
	public static final int BASE_ENTERROOM = BASE_MSG + 3;
	public static final int BASE_ROOMONLINEUSER = BASE_MSG + 4;
	public static final int BASE_USERENTERROOM = BASE_MSG + 5;
	public static final int BASE_LEAVEROOM = BASE_MSG + 6;
	public static final int BASE_LINKCLOSE = BASE_MSG + 7;
	public static final int BASE_USERAUDIOCTL = BASE_MSG + 8;
	public static final int BASE_USERVIDEOCTL = BASE_MSG + 9;
	public static final int BASE_INITCHANNEL = BASE_MSG + 10;
	public static final int BASE_LOGOUT = BASE_MSG + 11;
	public static final int BASE_NETQUALITY = BASE_MSG + 12;
	public static final int BASE_NETBITRATE = BASE_MSG + 13;
	public static final int BASE_USERAUDIOSTATUSCHG = BASE_MSG + 14;
	public static final int BASE_USERVIDEOSTATUSCHG = BASE_MSG + 15;
	public static final int BASE_USERAUDIODATAREADY = BASE_MSG + 16;
	public static final int BASE_USERVIDEODATAREADY = BASE_MSG + 17;
	public static final int BASE_STEAMPLAYFINISHED = BASE_MSG + 18;
	public static final int BASE_AUDIOINTERRUPT = BASE_MSG + 19;
	public static final int BASE_VIDEOINTERRUPT = BASE_MSG + 20;
	public static final int BASE_INITCHANNELEX = BASE_MSG + 21;
	/**
	 * Mutable static starting at 7; in this class only SetSDKOptionInt assigns it, and only to 1.
	 */
	public static int AUDIO_REC_SOURCE_STATUS = 7;

	/* Native Methods Start */
	public native int GetSDKOptionInt(int option);

	/**
	 * These native methods have no Java body; they bind to the library loaded by the static
	 * initializer, and their results come back from native code unchanged.
	 */
	public native String GetSDKOptionString(int option);

	public native int SetSDKOptionString(int option, String value);

	public native int LeaveRoom();

	public native int GetNetQuality(boolean is_server);

	public native int ShowUserVideo(int user_id, Surface video_surface, boolean is_local);

	public native int InputVideoData(byte[] buffer, int size, int yuv_format);

	public native int SnapShot(int session_id, int user_id, int play_type, String snap_path);

	public native String GetCurDevice(int device_type);

	public native int InputAudioData(byte[] buffer, int size, int yuvdformat);

	public native int TransBuffer(int target_id, byte[] buffer, int size);

	public native int UserAudioControl(int user_id, boolean is_stop);

	public native int StartRecord(int[] user_ids, int record_type, int page_size, int file_format, String filename);

	public native int SetInputVideoFormat(int camera_id, int display_rotation, int preview_ratio, int fps, int video_bitrate);

	public native int NetWorkChanged(boolean is_available, boolean is_wifi);

	public native int GetUserStateInt(int user_id, int param);

	public native int ActiveCallLog(boolean is_active);

	public native int GetSendRate(boolean is_voice);

	public native int SelectDevice(int device_type, String device_name);

	public native int SendTextMessage(int target_id, boolean is_private, String talk);

	public native int AudioSetVolume(int target, int volume);

	public native int RotateUserVideo(int user_id, int rotate);

	public native int GetDeviceNum(int device_type);

	public native int Login(String user_name, String user_password);

	public native int UserVideoControl(int user_id, boolean is_stop);

	public native int StopUserVideo(int user_id);

	public native String GetDeviceName(int device_type, int index);

	/**
	 * Private, so initialization goes through InitSDK, which stores the context and registers the
	 * receiver first.
	 */
	private native int _InitSDK(Context context, String dev_os, String dev_brand, String dev_model);

	public native int AudioGetVolume(int target);

	public native int GetRecvRate(boolean is_voice);

	public native int StopRecord(int page_id);

	public native int EnterRoom(int server_id, String authpass);

	public native int GetRecordSendRate();

	public native int[] GetRoomOnlineUser();

	public native int StreamPlayControl(int stream_id, int play_type, int play_ctrl, int param, String file_name);

	public native String StreamPlayGetInfo(int stream_id);

	public native int StreamPlayShow(int stream_id, Surface video_surface);

	public native int StreamPlayGetAudioCache(int stream_id);

	public native int StreamPlayHide(int stream_id);

	public native int StreamPlayInputVideoData(int stream_id, int width, int height, int yuv_format, int display_rotation, int fps, byte[] frame_data,
			int frame_size, int ms_times);

	public native int SetInputAudioFormat(int audio_type, int sample_rate, int samples, int channels);

	public native int SetMediaServer(String server_url);

	public native int CallControl(int action_code, int session_id, int user_id, int params, int ms_times, String sdp_data);

	public native int Logout();

	public native int EnterRoomEx(String server_id, String authpass);

	public native String GetRoomName();

	public native int SetServerAuthPass(String authpass);

	public native String GetUserStateString(int user_id, int param);

	public native int StreamPlayInputAudioData(int stream_id, int play_type, int play_ctrl, int bit_rate, int sample_rate, int channel_num,
			byte[] frame_data, int frame_size, int ms_times);

	public native int Connect(String server_ip, int server_port);

	public native int EnableSpeaker(boolean is_enable);

	/**
	 * Reached through Release, after the receiver has been removed.
	 */
	private native int _Release();

	public native int StreamPlayInit(int stream_id, String server_ip, int server_port, String notify_url);

	/**
	 * Reached through SetSDKOptionInt, which applies the context check and the option 52 side
	 * effect first.
	 */
	private native int _SetSDKOptionInt(int option, int value);

	public native int StreamPlayDestroy(int stream_id);
	/* Native Methods End */

	static {
		// Runs once at class initialization, before any instance exists; on Android it loads
		// libtchatsdk.so, and a missing library fails with UnsatisfiedLinkError.
		System.loadLibrary("tchatsdk");
	}
}
