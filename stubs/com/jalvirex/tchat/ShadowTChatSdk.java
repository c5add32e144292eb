package com.jalvirex.tchat;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.jalvirex.tchat.utils.DefineUtil;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for the natives of TChatSdk (the "tchatsdk" video-chat library, not to be had here).
 * Connect opens a TCP connection to the address it is given; login and room entry follow the
 * session state; every result comes back on the main looper through TChatSdk's On*CallBack
 * methods, which post the EventBus events. What the remote seat does (enter, leave, text,
 * transparent data, video, network) comes from the static seat* and net* calls a test or the
 * start command makes; what the client sends is kept in sent().
 */
@Implements(TChatSdk.class)
public class ShadowTChatSdk {
	private static Context context;
	private static boolean connected, loggedIn;
	private static int selfId, room;
	private static String selfName;
	private static int seatId, seatRoom;
	private static String seatName;
	private static final Map<Integer, Integer> intOptions = new HashMap<>();
	private static final Map<Integer, Integer> volumes = new HashMap<>();
	private static final Map<Integer, String> curDevices = new HashMap<>();
	private static final List<String> sent = new ArrayList<>();

	@Resetter
	public static void reset() {
		context = null;
		connected = loggedIn = false;
		selfId = room = seatId = seatRoom = 0;
		selfName = seatName = null;
		intOptions.clear();
		volumes.clear();
		curDevices.clear();
		sent.clear();
	}

	private static void notifyMsg(final int id, final int wparam, final int lparam) {
		post(new Runnable() {
			public void run() {
				TChatSdk.getInstance().OnNotifyMessage(id, wparam, lparam);
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	@Implementation
	protected int _InitSDK(Context ctx, String os, String brand, String model) {
		context = ctx;
		return DefineUtil.TKCC_ERR_SUCCESS;
	}

	@Implementation
	protected int _Release() {
		connected = loggedIn = false;
		room = 0;
		context = null;
		return 0;
	}

	@Implementation
	protected int ActiveCallLog(boolean active) {
		return 0;
	}

	@Implementation
	protected int SetServerAuthPass(String pass) {
		return 0;
	}

	@Implementation
	protected int _SetSDKOptionInt(int option, int value) {
		intOptions.put(option, value);
		return 0;
	}

	@Implementation
	protected int GetSDKOptionInt(int option) {
		Integer v = intOptions.get(option);
		return v == null ? 0 : v;
	}

	@Implementation
	protected int SetSDKOptionString(int option, String value) {
		return 0;
	}

	/** Connects to ip:port; 1225 carries 1 when the server accepts, else 0 and the error. */
	@Implementation
	protected int Connect(String ip, int port) {
		int err = 0;
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(ip.replace("[", "").replace("]", ""), port), 3000);
		} catch (Exception e) {
			err = DefineUtil.TKCC_ERR_CONNECT_TIMEOUT;
		}
		connected = err == 0;
		notifyMsg(TChatSdk.BASE_CONNECT, connected ? 1 : 0, err);
		return 0;
	}

	/** 1226 carries the user id and 0, or the error when not connected or the name is empty. */
	@Implementation
	protected int Login(String user, String pwd) {
		int err = !connected ? DefineUtil.TKCC_ERR_USER_OFFLINE
				: (user == null || user.isEmpty()) ? DefineUtil.TKCC_ERR_CERTIFY_FAIL : 0;
		loggedIn = err == 0;
		if (loggedIn) {
			selfName = user;
			try {
				selfId = Integer.parseInt(user);
			} catch (NumberFormatException e) {
				selfId = user.hashCode() & 0x7fffffff;
			}
		}
		notifyMsg(TChatSdk.BASE_LOGIN, selfId, err);
		return 0;
	}

	/** 1227 (room, error), then on success 1228 (users, room) with the users already there. */
	@Implementation
	protected int EnterRoom(int roomId, String pass) {
		int err = !loggedIn ? DefineUtil.TKCC_ERR_USER_NOTINROOM
				: roomId <= 0 ? DefineUtil.TKCC_ERR_ROOM_IDINVALID : 0;
		if (err == 0) room = roomId;
		notifyMsg(TChatSdk.BASE_ENTERROOM, roomId, err);
		if (err == 0) notifyMsg(TChatSdk.BASE_ROOMONLINEUSER, onlineUsers().length, roomId);
		return 0;
	}

	@Implementation
	protected int LeaveRoom() {
		room = 0;
		return 0;
	}

	@Implementation
	protected int Logout() {
		loggedIn = false;
		room = 0;
		return 0;
	}

	private static boolean seatInRoom() {
		return seatId != 0 && room != 0 && seatRoom == room;
	}

	private static int[] onlineUsers() {
		if (room == 0) return new int[0];
		return seatInRoom() ? new int[]{selfId, seatId} : new int[]{selfId};
	}

	@Implementation
	protected int[] GetRoomOnlineUser() {
		return onlineUsers();
	}

	/** param 1: user id (-1 = self); anything else is 0. */
	@Implementation
	protected int GetUserStateInt(int uid, int param) {
		if (param != 1) return 0;
		return uid == -1 ? selfId : uid;
	}

	/** param 4: nickname. */
	@Implementation
	protected String GetUserStateString(int uid, int param) {
		if (param != 4) return "";
		if (uid == -1 || uid == selfId) return selfName;
		return uid == seatId ? seatName : "";
	}

	private static int userCheck(int uid) {
		return uid == -1 || uid == selfId || (uid == seatId && seatInRoom()) ? 0 : DefineUtil.TKCC_ERR_USER_NOTINROOM;
	}

	@Implementation
	protected int UserAudioControl(int uid, boolean open) {
		return userCheck(uid);
	}

	@Implementation
	protected int UserVideoControl(int uid, boolean open) {
		return userCheck(uid);
	}

	@Implementation
	protected int EnableSpeaker(boolean enable) {
		if (context != null) ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(enable);
		return 0;
	}

	@Implementation
	protected int ShowUserVideo(int uid, Surface surface, boolean local) {
		return userCheck(uid);
	}

	@Implementation
	protected int StopUserVideo(int uid) {
		return userCheck(uid);
	}

	@Implementation
	protected int AudioSetVolume(int target, int volume) {
		volumes.put(target, volume);
		return 0;
	}

	/** The volume last set, else the system's voice-call volume in percent. */
	@Implementation
	protected int AudioGetVolume(int target) {
		Integer v = volumes.get(target);
		if (v != null || context == null) return v == null ? 0 : v;
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int max = am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		return max == 0 ? 0 : am.getStreamVolume(AudioManager.STREAM_VOICE_CALL) * 100 / max;
	}

	/** Kept in sent() as "uid:text" (the text decoded as UTF-8). */
	@Implementation
	protected int TransBuffer(int target, byte[] buffer, int size) {
		if (!connected) return DefineUtil.TKCC_ERR_USER_OFFLINE;
		sent.add(target + ":" + new String(buffer, 0, Math.min(size, buffer.length), java.nio.charset.StandardCharsets.UTF_8));
		return 0;
	}

	@Implementation
	protected int SendTextMessage(int target, boolean secret, String text) {
		if (!connected) return DefineUtil.TKCC_ERR_USER_OFFLINE;
		sent.add(target + ":" + text);
		return 0;
	}

	@Implementation
	protected int NetWorkChanged(boolean available, boolean wifi) {
		if (connected && !available) linkClose(105);
		return 0;
	}

	/** Video devices are the device's cameras, named by facing ("Front"/"Back"). */
	@Implementation
	protected int GetDeviceNum(int type) {
		return type == DefineUtil.TKCC_DT_VIDEOCAPTURE ? Camera.getNumberOfCameras() : 0;
	}

	@Implementation
	protected String GetDeviceName(int type, int index) {
		if (type != DefineUtil.TKCC_DT_VIDEOCAPTURE || index >= Camera.getNumberOfCameras()) return "";
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(index, info);
		return (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "Front" : "Back") + " Camera " + index;
	}

	@Implementation
	protected String GetCurDevice(int type) {
		String cur = curDevices.get(type);
		return cur != null ? cur : GetDeviceName(type, 0);
	}

	@Implementation
	protected int SelectDevice(int type, String name) {
		curDevices.put(type, name);
		return 0;
	}

	// ---- what the remote seat and the network do ----

	/** The seat enters a room; 1229 (seat, 1) when the client is in it. */
	public static void seatEnter(int roomId, int uid, String name) {
		seatRoom = roomId;
		seatId = uid;
		seatName = name;
		if (seatInRoom()) notifyMsg(TChatSdk.BASE_USERENTERROOM, uid, 1);
	}

	/** The seat leaves; 1229 (seat, 0) when the client was in its room. */
	public static void seatLeave() {
		if (seatInRoom()) notifyMsg(TChatSdk.BASE_USERENTERROOM, seatId, 0);
		seatRoom = 0;
	}

	/** A text message from the seat to the client. */
	public static void seatText(final String text) {
		post(new Runnable() {
			public void run() {
				TChatSdk.getInstance().OnTextMessageCallBack(seatId, selfId, false, text);
			}
		});
	}

	/** Transparent data from the seat, URL-encoded as the seat sends it. */
	public static void seatTransBuffer(String text) throws Exception {
		final byte[] buf = URLEncoder.encode(text, "utf-8").getBytes("utf-8");
		post(new Runnable() {
			public void run() {
				TChatSdk.getInstance().OnTransBufferCallBack(seatId, buf, buf.length);
			}
		});
	}

	/** The seat's (or, with -1, the local) video starts at width x height: 1241. */
	public static void videoReady(int uid, int width, int height) {
		notifyMsg(TChatSdk.BASE_USERVIDEODATAREADY, uid, (width << 16) | height);
	}

	/** Network figures: 1236 (who, quality level) and 1237 (up, down KB/s). */
	public static void netState(int who, int level, int up, int down) {
		notifyMsg(TChatSdk.BASE_NETQUALITY, who, level);
		notifyMsg(TChatSdk.BASE_NETBITRATE, up, down);
	}

	/** The link to the server drops with the given error: 1231. */
	public static void linkClose(int err) {
		connected = loggedIn = false;
		room = 0;
		notifyMsg(TChatSdk.BASE_LINKCLOSE, err, 0);
	}

	/** The room the client is in (0: none). */
	public static int roomOf() {
		return room;
	}

	/** What the client sent by TransBuffer/SendTextMessage, as "uid:text". */
	public static List<String> sent() {
		return sent;
	}
}
