/*
 * Stand-in for the video-call core EvsaVelCoreSDK: the vendor's native media engine (JNI) and its
 * remote video/queue server, neither of which can be had here. It keeps the server's state in the
 * process: Connect opens a real TCP connection to the address it is given, Login/LoginEx take the
 * user id from the credentials, rooms, areas and queues are held here, and every event reaches the
 * registered listeners on the main looper. What the far side does (a seat or peer joining, leaving,
 * sending text, buffers or video-call commands, an agent taking the next customer) comes from the
 * peer* and server* calls that a test or the start command makes; what this side sends to the far
 * side is kept in sentToPeers. The camera helper hands the device camera to the views it is given.
 * Recording writes a file of the recorded span; uploads copy the file into the server's storage.
 */
package com.soltetra.evsavel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EvsaVelCoreSDK {

    private static EvsaVelCoreSDK instance;
    private static final Map<Integer, Integer> intOptions = new ConcurrentHashMap<>();
    private static final Map<Integer, String> strOptions = new ConcurrentHashMap<>();

    public static CameraHelper mCameraHelper = new CameraHelper();
    public static AudioHelper mAudioHelper = new AudioHelper();
    public VideoHelper mVideoHelper = new VideoHelper();
    public SensorHelper mSensorHelper = new SensorHelper();

    private EvsaVelBaseEvent baseEvent;
    private EvsaVelCoreSDKEvent coreEvent;
    private EvsaVelDataEncDecEvent encDecEvent;
    private EvsaVelObjectEvent objectEvent;
    private EvsaVelPrivateChatEvent privateChatEvent;
    private EvsaVelRecordEvent recordEvent;
    private EvsaVelStateChgEvent stateChgEvent;
    private EvsaVelTextMsgEvent textMsgEvent;
    private EvsaVelTransDataEvent transDataEvent;
    private EvsaVelUserInfoEvent userInfoEvent;
    private EvsaVelVideoCallEvent videoCallEvent;

    /** What this side sent to the far side: {user id, kind ("buffer", "text", "call", "file"), data}. */
    public final List<Object[]> sentToPeers = new CopyOnWriteArrayList<>();

    private volatile Socket link;
    private volatile boolean connected;
    private String[] pendingLogin;
    private volatile int selfId = -1;
    private int roomId = -1;
    private boolean selfCamera;
    private final Map<Integer, String> userNames = new ConcurrentHashMap<>();
    private final Map<Integer, Integer> roomOf = new ConcurrentHashMap<>();
    private int nextRoom = 1;

    private final Map<Integer, String[]> areas = new LinkedHashMap<>();        // id -> name, desc
    private final Map<Integer, List<Integer>> areaAgents = new LinkedHashMap<>();
    private final Map<Integer, Object[]> queues = new LinkedHashMap<>();       // id -> area, name, desc, users
    private final Map<Integer, Long> enqueueTime = new ConcurrentHashMap<>();
    private int areaIn = -1;

    private final Map<String, long[]> tasks = new ConcurrentHashMap<>();       // guid -> status, progress, bitrate
    private int nextTask = 1;
    private final Map<Integer, String> taskGuids = new ConcurrentHashMap<>();
    private long recordStart;
    private final Map<String, long[]> players = new ConcurrentHashMap<>();     // guid -> status, start

    public static synchronized EvsaVelCoreSDK getInstance(Context context) {
        if (instance == null) {
            instance = new EvsaVelCoreSDK();
        }
        if (context != null) {
            mCameraHelper.SetContext(context);
        }
        return instance;
    }

    // ---------------------------------------------------------------- options

    public static int SetSDKOptionInt(int opt, int value) {
        intOptions.put(opt, value);
        return 0;
    }

    public static int SetSDKOptionString(int opt, String value) {
        if (opt == 135) {
            Log("" + value);
        } else if (value != null) {
            strOptions.put(opt, value);
        }
        return 0;
    }

    public static int GetSDKOptionInt(int opt) {
        Integer v = intOptions.get(opt);
        if (v != null) return v;
        if (opt == 38) return 640;      // capture width
        if (opt == 39) return 480;      // capture height
        return 0;
    }

    public static String GetSDKOptionString(int opt) {
        if (opt == 29) return UUID.randomUUID().toString();
        String v = strOptions.get(opt);
        return v == null ? "" : v;
    }

    public static void Log(String msg) {
        android.util.Log.i("EvsaVelCore", msg);
    }

    // ---------------------------------------------------------------- events

    public void SetBaseEvent(EvsaVelBaseEvent e) { baseEvent = e; }
    public void SetCoreSDKEvent(EvsaVelCoreSDKEvent e) { coreEvent = e; }
    public void SetDataEncDecEvent(EvsaVelDataEncDecEvent e) { encDecEvent = e; }
    public void SetObjectEvent(EvsaVelObjectEvent e) { objectEvent = e; }
    public void SetPrivateChatEvent(EvsaVelPrivateChatEvent e) { privateChatEvent = e; }
    public void SetRecordSnapShotEvent(EvsaVelRecordEvent e) { recordEvent = e; }
    public void SetStateChgEvent(EvsaVelStateChgEvent e) { stateChgEvent = e; }
    public void SetTextMessageEvent(EvsaVelTextMsgEvent e) { textMsgEvent = e; }
    public void SetTransDataEvent(EvsaVelTransDataEvent e) { transDataEvent = e; }
    public void SetUserInfoEvent(EvsaVelUserInfoEvent e) { userInfoEvent = e; }
    public void SetVideoCallEvent(EvsaVelVideoCallEvent e) { videoCallEvent = e; }

    /** Clears only the slots that hold the given listener. */
    public void removeEvent(Object o) {
        if (o == null) return;
        if (baseEvent == o) baseEvent = null;
        if (coreEvent == o) coreEvent = null;
        if (encDecEvent == o) encDecEvent = null;
        if (objectEvent == o) objectEvent = null;
        if (privateChatEvent == o) privateChatEvent = null;
        if (recordEvent == o) recordEvent = null;
        if (stateChgEvent == o) stateChgEvent = null;
        if (textMsgEvent == o) textMsgEvent = null;
        if (transDataEvent == o) transDataEvent = null;
        if (userInfoEvent == o) userInfoEvent = null;
        if (videoCallEvent == o) videoCallEvent = null;
    }

    private void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private void base(final int kind, final int a, final int b) {
        post(new Runnable() {
            public void run() {
                EvsaVelBaseEvent e = baseEvent;
                if (e == null) return;
                switch (kind) {
                    case 0: e.OnEvsaVelConnectMessage(a != 0); break;
                    case 1: e.OnEvsaVelLoginMessage(a, b); break;
                    case 2: e.OnEvsaVelEnterRoomMessage(a, b); break;
                    case 3: e.OnEvsaVelOnlineUserMessage(a, b); break;
                    case 4: e.OnEvsaVelUserAtRoomMessage(a, b != 0); break;
                    default: e.OnEvsaVelLinkCloseMessage(a); break;
                }
            }
        });
    }

    private void core(final int type, final String json) {
        post(new Runnable() {
            public void run() {
                if (coreEvent != null) coreEvent.OnEvsaVelCoreSDKEvent(type, json);
            }
        });
    }

    private void object(final int type, final int id, final int event, final int p1, final int p2) {
        post(new Runnable() {
            public void run() {
                if (objectEvent != null) objectEvent.OnEvsaVelObjectEvent(type, id, event, p1, p2, 0, 0, "");
            }
        });
    }

    private void call(final int event, final int user, final int err, final int param, final String userStr) {
        post(new Runnable() {
            public void run() {
                if (videoCallEvent != null) videoCallEvent.OnEvsaVelVideoCallEvent(event, user, err, 0, param, userStr);
            }
        });
    }

    // ---------------------------------------------------------------- session

    public int InitSDK(int osVersion, int flags) {
        return 0;
    }

    public int Connect(final String ip, final int port) {
        new Thread(new Runnable() {
            public void run() {
                Socket s = new Socket();
                try {
                    s.connect(new InetSocketAddress(ip, port), 3000);
                    link = s;
                    connected = true;
                    base(0, 1, 0);
                    String[] login;
                    synchronized (EvsaVelCoreSDK.this) {
                        login = pendingLogin;
                        pendingLogin = null;
                    }
                    if (login != null) login(login[0], login[1]);
                } catch (Exception e) {
                    try { s.close(); } catch (Exception ignored) { }
                    int code = e instanceof SocketTimeoutException ? 100 : e instanceof UnknownHostException ? 103 : 108;
                    SetSDKOptionInt(237, code);
                    base(0, 0, 0);
                }
            }
        }, "EvsaVelCore-connect").start();
        return 0;
    }

    public int Login(String name, String password) {
        return LoginEx(name, 0, null, null, 0, null, null);
    }

    public int LoginEx(String nickName, int userId, String strUserId, String appId, int timeStamp, String sign, String strParam) {
        String key = userId > 0 ? "" + userId : strUserId != null && strUserId.length() > 0 ? strUserId : nickName;
        synchronized (this) {
            if (!connected) {
                pendingLogin = new String[]{nickName, key};
                return 0;
            }
        }
        login(nickName, key);
        return 0;
    }

    private void login(String name, String key) {
        if (name == null || name.length() == 0) {
            base(1, -1, 210);
            return;
        }
        int id;
        try {
            id = Integer.parseInt(key);
        } catch (NumberFormatException e) {
            id = (key.hashCode() & 0x7fffffff) % 90000000 + 10000000;
        }
        selfId = id;
        userNames.put(id, name);
        base(1, id, 0);
    }

    /** Logging out also leaves the area and any queue. */
    public int Logout() {
        LeaveRoom(-1);
        synchronized (this) {
            areaIn = -1;
            for (Integer q : queues.keySet()) users(q).remove((Integer) selfId);
            enqueueTime.remove(selfId);
        }
        Socket s = link;
        link = null;
        connected = false;
        selfId = -1;
        if (s != null) {
            try { s.close(); } catch (Exception ignored) { }
        }
        return 0;
    }

    public int Release() {
        Logout();
        mCameraHelper.CloseCamera();
        return 0;
    }

    public int EnterRoom(int room, String password) {
        if (selfId == -1) return 208;
        roomId = room;
        int n = 0;
        for (Map.Entry<Integer, Integer> e : roomOf.entrySet()) {
            if (e.getValue() == -1) e.setValue(room);          // a peer that joined ahead waits in the room entered
            if (e.getValue() == room) n++;
        }
        base(2, room, 0);
        base(3, n + 1, room);
        return 0;
    }

    public int EnterRoomEx(String roomName, String password) {
        return EnterRoom(roomName == null ? 0 : (roomName.hashCode() & 0x7fffffff), password);
    }

    public int LeaveRoom(int room) {
        roomId = -1;
        return 0;
    }

    public int[] GetOnlineUser() {
        List<Integer> ids = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : roomOf.entrySet()) {
            if (roomId != -1 && e.getValue() == roomId) ids.add(e.getKey());
        }
        int[] out = new int[ids.size()];
        for (int i = 0; i < out.length; i++) out[i] = ids.get(i);
        return out;
    }

    public String GetUserName(int userId) {
        String n = userNames.get(userId == -1 ? selfId : userId);
        return n == null ? "" : n;
    }

    public String GetUserIPAddr(int userId) {
        Socket s = link;
        return (userId == -1 || userId == selfId) && s != null ? s.getLocalAddress().getHostAddress() : "";
    }

    public int QueryUserStateInt(int userId, int info) {
        return GetCameraState(userId) == 2 && info == 9 ? GetSDKOptionInt(30) : 0;
    }

    public int GetSDKMainVersion() { return 8; }
    public int GetSDKSubVersion() { return 0; }
    public String GetSDKBuildTime() { return "stand-in"; }

    public int SendTextMessage(int userId, int secret, String msg) {
        sentToPeers.add(new Object[]{userId, "text", msg});
        return 0;
    }

    // ---------------------------------------------------------------- media

    public int UserCameraControl(int userId, int open) {
        if (userId == -1 || userId == selfId) selfCamera = open != 0;
        return 0;
    }

    public int UserCameraControlEx(int userId, int open, int stream, int flags, String param) {
        return UserCameraControl(userId, open);
    }

    public int UserSpeakControl(int userId, int open) { return 0; }

    public int UserSpeakControlEx(int userId, int open, int stream, int flags, String param) { return 0; }

    public int GetCameraState(int userId) {
        if (userId == -1 || userId == selfId) return selfCamera ? 2 : 0;
        Integer r = roomOf.get(userId);
        return r != null && roomId != -1 && r == roomId ? 2 : 0;
    }

    public int GetUserVideoWidth(int userId) { return GetCameraState(userId) == 2 ? GetSDKOptionInt(38) : 0; }

    public int GetUserVideoHeight(int userId) { return GetCameraState(userId) == 2 ? GetSDKOptionInt(39) : 0; }

    public int SetVideoPos(int userId, Surface surface, int left, int top, int right, int bottom) { return 0; }

    public String[] EnumVideoCapture() {
        int n = Camera.getNumberOfCameras();
        String[] names = new String[n];
        for (int i = 0; i < n; i++) names[i] = i + "-Camera";
        return names;
    }

    public int SelectVideoCapture(String name) {
        try {
            mCameraHelper.SelectVideoCapture(Integer.parseInt(name.substring(0, name.indexOf('-'))));
            return 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public int UserScreenCameraControl(int open, String key, Activity activity) { return 0; }
    public int UserScreenCameraControl(int open, Activity activity) { return 0; }
    public int UserScreenShareInApp(int open, String key, Activity activity) { return 0; }
    public int UserScreenShareInApp(int open, Activity activity) { return 0; }
    public int UpdateViewScreenShareInApp(Activity activity) { return 0; }
    public boolean onRequestResult(int requestCode, int resultCode, Intent data) { return false; }

    // ---------------------------------------------------------------- video call

    public int VideoCallControl(int event, int userId, int errorCode, int flags, int param, String userStr) {
        if (selfId == -1) return 208;
        sentToPeers.add(new Object[]{userId, "call", new int[]{event, errorCode}, userStr});
        if (event == 2 && errorCode == 0) {
            call(3, userId, 0, nextRoom++, userStr);           // accepted: the call starts
        } else if (event == 4) {
            call(4, userId, 0, 0, userStr);                    // hung up here
        }
        return 0;
    }

    // ---------------------------------------------------------------- transfer

    public int TransBuffer(int userId, byte[] buf, int len) {
        if (selfId == -1) return 208;
        byte[] b = new byte[len];
        System.arraycopy(buf, 0, b, 0, len);
        sentToPeers.add(new Object[]{userId, "buffer", b});
        return 0;
    }

    public int TransBufferEx(int userId, byte[] buf, int len, int wParam, int lParam, int flags, EvsaVelOutParam out) {
        int r = TransBuffer(userId, buf, len);
        if (r == 0 && out != null) out.SetIntValue(nextTask++);
        return r;
    }

    public int TransFile(int userId, String path, int wParam, int lParam, int flags, EvsaVelOutParam out) {
        if (selfId == -1) return 208;
        if (!new File(path).isFile()) return 100710;
        int id = nextTask++;
        String guid = UUID.randomUUID().toString();
        taskGuids.put(id, guid);
        if (out != null) out.SetIntValue(id);
        sentToPeers.add(new Object[]{userId, "file", path});
        startCopy(guid, userId, path, "", id);
        return 0;
    }

    public int TransFileEx(String guid, int userId, String path, int flags, String userStr) {
        if (selfId == -1) return 208;
        if (path == null || !new File(path).isFile()) return 100710;
        startCopy(guid, userId, path, userStr, nextTask++);
        return 0;
    }

    public int CancelTransTask(int userId, int taskId) {
        String guid = taskGuids.get(taskId);
        return guid == null ? 9 : CancelTransTaskEx(guid, 0, 0);
    }

    public int CancelTransTaskEx(String guid, int flags, int param) {
        long[] t = guid == null ? null : tasks.get(guid);
        if (t == null) return 9;
        t[0] = 4;
        return 0;
    }

    /** info 1 = status, 2 = bit rate, 3 = progress (legacy task ids). */
    public int QueryTransTaskInfo(int userId, int taskId, int info, EvsaVelOutParam out) {
        String guid = taskGuids.get(taskId);
        long[] t = guid == null ? null : tasks.get(guid);
        if (t == null) return 9;
        out.SetIntValue((int) (info == 1 ? t[0] : info == 2 ? t[2] : t[1]));
        return 0;
    }

    /** info 6 = the task's state as JSON {status, bitrate, progress}. */
    public int QueryTransTaskInfoEx(String guid, int info, EvsaVelOutParam out) {
        long[] t = guid == null ? null : tasks.get(guid);
        if (t == null) return 9;
        out.SetStrValue("{\"status\":" + t[0] + ",\"bitrate\":" + t[2] + ",\"progress\":" + t[1] + "}");
        return 0;
    }

    /** Where uploads land: option 14's folder, else the temp folder. */
    public static File serverStorage() {
        String dir = strOptions.get(14);
        File f = new File(dir != null ? dir : System.getProperty("java.io.tmpdir"), "evsavel-server");
        f.mkdirs();
        return f;
    }

    /** Copies the file to the far side in 4 KB blocks, kept under option 46's bit rate (kbps) when set. */
    private void startCopy(final String guid, final int userId, final String path, final String userStr, final int taskId) {
        final long[] t = {1, 0, 0};
        tasks.put(guid, t);
        final int maxKbps = GetSDKOptionInt(46);
        new Thread(new Runnable() {
            public void run() {
                File src = new File(path);
                File dst = new File(serverStorage(), guid + "_" + src.getName());
                int err = 0;
                long begin = System.currentTimeMillis();
                try (InputStream in = new FileInputStream(src); OutputStream os = new FileOutputStream(dst)) {
                    byte[] b = new byte[4096];
                    long done = 0, total = Math.max(1, src.length());
                    int n;
                    t[0] = 2;
                    while ((n = in.read(b)) > 0) {
                        if (t[0] == 4) break;
                        os.write(b, 0, n);
                        done += n;
                        long ms = System.currentTimeMillis() - begin;
                        if (maxKbps > 0) {
                            long due = done * 8 / maxKbps;
                            if (due > ms) Thread.sleep(due - ms);
                            ms = Math.max(ms, due);
                        }
                        t[2] = ms > 0 ? done * 8000 / ms : 0;
                        t[1] = done * 100 / total;
                    }
                    if (t[0] == 4) return;
                    t[0] = 3;
                    t[1] = 100;
                } catch (Exception e) {
                    err = 100710;
                    t[0] = 7;
                }
                JSONObject j = new JSONObject();
                try {
                    j.put("errorcode", err).put("userid", userId).put("pathname", dst.getAbsolutePath())
                            .put("length", src.length()).put("filename", src.getName())
                            .put("taskid", taskId).put("taskguid", guid).put("userstr", userStr);
                } catch (Exception ignored) { }
                core(12, j.toString());
            }
        }, "EvsaVelCore-upload").start();
    }

    public String SDKControl(int cmd, String json) {
        try {
            JSONObject in = new JSONObject(json == null || json.length() == 0 ? "{}" : json);
            JSONObject out = new JSONObject().put("errorcode", 0);
            if (cmd == 88) {
                String guid = GetSDKOptionString(29);
                int r = TransFileEx(guid, 0, in.optString("pathname"), 0, in.optString("strparam"));
                out.put("errorcode", r).put("taskguid", guid);
            } else if (cmd == 98) {
                out.put("errorcode", recordStart == 0 ? 3 : 0);
            } else if (cmd != 71) {
                out.put("errorcode", 20);                       // no such service on this server
            }
            return out.toString();
        } catch (Exception e) {
            return "{\"errorcode\":21}";
        }
    }

    // ---------------------------------------------------------------- recording

    public int StreamRecordCtrlEx(final int userId, int start, final int flags, final int param, final String userStr) {
        if (selfId == -1) return 208;
        if (start == 1) {
            recordStart = System.currentTimeMillis();
            core(4, "{\"statuscode\":1}");
            return 0;
        }
        if (recordStart == 0) return 3;
        final long elapse = System.currentTimeMillis() - recordStart;
        recordStart = 0;
        String name = null;
        JSONObject us;
        try {
            us = new JSONObject(userStr == null || userStr.length() == 0 ? "{}" : userStr);
            name = us.optString("filename", null);
        } catch (Exception e) {
            us = new JSONObject();
        }
        String dir = strOptions.get(12);
        File folder = new File(dir != null ? dir : System.getProperty("java.io.tmpdir"));
        folder.mkdirs();
        File file = new File(folder, (name != null ? name : GetSDKOptionString(29)) + ".mp4");
        int err = 0;
        try (OutputStream os = new FileOutputStream(file)) {
            os.write(("user=" + userId + ";elapse=" + elapse + ";param=" + userStr).getBytes("UTF-8"));
            os.close();
            if ((flags & 262144) != 0) {
                MessageDigest md = MessageDigest.getInstance("MD5");
                StringBuilder hex = new StringBuilder();
                try (InputStream in = new FileInputStream(file)) {
                    byte[] b = new byte[4096];
                    int n;
                    while ((n = in.read(b)) > 0) md.update(b, 0, n);
                }
                for (byte x : md.digest()) hex.append(String.format("%02x", x));
                us.put("filemd5", hex.toString());
            }
        } catch (Exception e) {
            err = 700;
        }
        final String path = file.getAbsolutePath();
        final int code = err;
        final String outStr = us.toString();
        post(new Runnable() {
            public void run() {
                if (recordEvent != null) recordEvent.OnEvsaVelRecordEvent(userId, code, path, (int) (elapse / 1000), flags, param, outStr);
            }
        });
        return 0;
    }

    /** A snapshot of a user's video: the frame size's blank image in option 13's file (else a new one). */
    public int SnapShot(final int userId, final int flags, final int param) {
        if (GetCameraState(userId) != 2) return 3;
        String name = strOptions.get(13);
        final File file = name != null && name.startsWith("/") ? new File(name) : new File(System.getProperty("java.io.tmpdir"), (name != null ? name : GetSDKOptionString(29)) + ".jpg");
        int err = 0;
        try (OutputStream os = new FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(GetUserVideoWidth(userId), GetUserVideoHeight(userId), android.graphics.Bitmap.Config.RGB_565)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, os);
        } catch (Exception e) {
            err = 700;
        }
        final int code = err;
        post(new Runnable() {
            public void run() {
                if (recordEvent != null) recordEvent.OnEvsaVelSnapShotEvent(userId, code, file.getAbsolutePath(), flags, param, "");
            }
        });
        return 0;
    }

    // ---------------------------------------------------------------- stream player

    public int StreamPlayInit(String guid, String url, int flags, String json) {
        players.put(guid, new long[]{0, 0});
        return 0;
    }

    public int StreamPlayControl(String guid, int ctrl, int p1, int p2, String s) {
        long[] p = players.get(guid);
        if (p == null) return 9;
        p[0] = ctrl;
        if (ctrl == 1 && p[1] == 0) p[1] = System.currentTimeMillis();
        return 0;
    }

    public String StreamPlayGetInfo(String guid, int info) {
        long[] p = players.get(guid);
        long time = p == null || p[1] == 0 ? 0 : System.currentTimeMillis() - p[1];
        return "{\"playstatus\":" + (p == null ? 0 : p[0]) + ",\"playtime\":" + time + "}";
    }

    public int StreamPlayDestroy(String guid, int flags) {
        return players.remove(guid) == null ? 9 : 0;
    }

    // ---------------------------------------------------------------- queue objects

    public static int ObjectControl(int type, int id, int ctrl, int p1, int p2, int p3, int p4, String s) {
        return instance == null ? 2 : instance.objectControl(type, id, ctrl);
    }

    private synchronized int objectControl(int type, int id, int ctrl) {
        if (selfId == -1) return 208;
        if (type == 4 && ctrl == 3) {                           // sync areas
            for (Integer a : areas.keySet()) object(4, a, 1, 0, 0);
            object(4, -1, 2, 0, 0);
        } else if (type == 4 && ctrl == 401) {                  // enter area
            if (!areas.containsKey(id)) return 9;
            if (areaIn != -1 && areaIn != id) return 100201;
            areaIn = id;
            object(4, id, 402, 0, 0);
        } else if (type == 4 && ctrl == 402) {                  // leave area
            if (areaIn != id) return 9;
            areaIn = -1;
            object(4, id, 405, 0, 0);
        } else if (type == 5 && ctrl == 501) {                  // enter queue
            Object[] q = queues.get(id);
            if (q == null || (Integer) q[0] != areaIn) return 750;
            if (enqueueTime.containsKey(selfId)) return 100202;
            users(id).add(selfId);
            enqueueTime.put(selfId, System.currentTimeMillis());
            object(5, id, 502, 0, 0);
        } else if (type == 5 && ctrl == 502) {                  // cancel queuing
            if (!users(id).remove((Integer) selfId)) return 750;
            enqueueTime.remove(selfId);
            object(5, id, 505, 0, 0);
        } else if (type != 6) {
            return 20;
        }
        return 0;
    }

    @SuppressWarnings("unchecked")
    private List<Integer> users(int queueId) {
        Object[] q = queues.get(queueId);
        return q == null ? new ArrayList<Integer>() : (List<Integer>) q[3];
    }

    public static int ObjectGetIntValue(int type, int id, int info) {
        return instance == null ? 0 : instance.objectInt(type, id, info);
    }

    private synchronized int objectInt(int type, int id, int info) {
        if (type == 5) {
            List<Integer> u = users(id);
            Long since = enqueueTime.get(selfId);
            switch (info) {
                case 504: return u.size();
                case 502: return u.indexOf(selfId);
                case 503: return since == null || !u.contains(selfId) ? 0 : (int) (since / 1000);
                case 508: return since == null || !u.contains(selfId) ? 0 : (int) ((System.currentTimeMillis() - since) / 1000);
                default: return 0;
            }
        }
        if (type == 4) {
            List<Integer> agents = areaAgents.get(id);
            int waiting = 0, queueCount = 0;
            for (Map.Entry<Integer, Object[]> e : queues.entrySet()) {
                if ((Integer) e.getValue()[0] == id) {
                    queueCount++;
                    waiting += users(e.getKey()).size();
                }
            }
            switch (info) {
                case 401: case 406: return agents == null ? 0 : agents.size();
                case 402: return areaIn == id ? 1 : 0;
                case 403: return waiting;
                case 404: return queueCount;
                default: return 0;
            }
        }
        return 0;
    }

    public static String ObjectGetStringValue(int type, int id, int info) {
        return instance == null ? "" : instance.objectString(type, id, info);
    }

    private synchronized String objectString(int type, int id, int info) {
        String[] a = type == 4 ? areas.get(id) : null;
        Object[] q = type == 5 ? queues.get(id) : null;
        if (info == 8) return a != null ? a[0] : q != null ? (String) q[1] : "";
        if (info == 11) return a != null ? a[1] : q != null ? (String) q[2] : "";
        if (info == 407) return String.valueOf(new org.json.JSONArray(areaAgents.containsKey(id) ? areaAgents.get(id) : new ArrayList<Integer>()));
        return "";
    }

    public static int[] ObjectGetIdList(int type) {
        return instance == null ? new int[0] : instance.idList(type);
    }

    private synchronized int[] idList(int type) {
        List<Integer> ids = new ArrayList<>();
        if (type == 4) ids.addAll(areas.keySet());
        if (type == 5) for (Map.Entry<Integer, Object[]> e : queues.entrySet()) if ((Integer) e.getValue()[0] == areaIn) ids.add(e.getKey());
        int[] out = new int[ids.size()];
        for (int i = 0; i < out.length; i++) out[i] = ids.get(i);
        return out;
    }

    public static int ObjectSetIntValue(int type, int id, int info, int value) { return 0; }

    public static int ObjectSetStringValue(int type, int id, int info, String value) { return 0; }

    // ---------------------------------------------------------------- the far side (tests, start command)

    public synchronized void serverAddArea(int areaId, String name, String desc) {
        areas.put(areaId, new String[]{name, desc});
        areaAgents.put(areaId, new ArrayList<Integer>());
    }

    public synchronized void serverAddQueue(int areaId, int queueId, String name, String desc) {
        queues.put(queueId, new Object[]{areaId, name, desc, new ArrayList<Integer>()});
    }

    public synchronized void serverAddAgent(int areaId, int agentId, String name) {
        areaAgents.get(areaId).add(agentId);
        userNames.put(agentId, name);
        object(4, areaId, 401, 0, 0);
    }

    /** Another customer joins a queue. */
    public synchronized void peerEnterQueue(int queueId, int userId) {
        users(queueId).add(userId);
        if (users(queueId).contains(selfId)) object(5, queueId, 501, 0, 0);
    }

    /** An agent takes the first customer of a queue; if that is this user, the service notice (604) comes. */
    public synchronized void agentServe(int agentId, int queueId) {
        List<Integer> u = users(queueId);
        if (u.isEmpty()) return;
        int first = u.remove(0);
        if (first == selfId) {
            enqueueTime.remove(selfId);
            object(6, agentId, 604, agentId, selfId);
        } else if (u.contains(selfId)) {
            object(5, queueId, 501, 0, 0);
        }
    }

    /** A peer joins the room this user is in (or, before that, the room this user enters next). */
    public void peerEnterRoom(int userId, String name) {
        userNames.put(userId, name);
        roomOf.put(userId, roomId);
        if (roomId != -1) base(4, userId, 1);
    }

    public void peerLeaveRoom(int userId) {
        roomOf.remove(userId);
        base(4, userId, 0);
    }

    public void peerTextMessage(final int fromUser, final String msg) {
        post(new Runnable() {
            public void run() {
                if (textMsgEvent != null) textMsgEvent.OnEvsaVelTextMessage(fromUser, selfId, false, msg);
            }
        });
    }

    public void peerTransBuffer(final int fromUser, final byte[] buf) {
        post(new Runnable() {
            public void run() {
                if (transDataEvent != null) transDataEvent.OnEvsaVelTransBuffer(fromUser, buf, buf.length);
            }
        });
    }

    /** A video-call command from a peer: 1 request, 2 reply, 3 start, 4 finish. */
    public void peerVideoCall(int event, int fromUser, int errorCode, int param, String userStr) {
        call(event, fromUser, errorCode, param, userStr);
    }

    /** The server closes the link. */
    public void peerLinkClose(int errorCode) {
        connected = false;
        selfId = -1;
        base(5, errorCode, 0);
    }

    // ---------------------------------------------------------------- device helpers

    /** Hands the device camera to the surface it is given as a SurfaceHolder callback. */
    public static class CameraHelper implements SurfaceHolder.Callback {
        public final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
        public final int CAMERA_FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;
        private Camera camera;
        private SurfaceHolder holder;
        private int facing = CAMERA_FACING_FRONT;

        public void SetContext(Context context) { }

        public int GetCameraNumber() { return Camera.getNumberOfCameras(); }

        public void SelectVideoCapture(int facing) {
            this.facing = facing;
            if (camera != null) { CloseCamera(); open(); }
        }

        public void SwitchCamera() {
            SelectVideoCapture(facing == CAMERA_FACING_FRONT ? CAMERA_FACING_BACK : CAMERA_FACING_FRONT);
        }

        public void CloseCamera() {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }

        private void open() {
            int n = Camera.getNumberOfCameras();
            if (n == 0 || holder == null) return;
            int id = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < n; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) id = i;
            }
            try {
                camera = Camera.open(id);
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception e) {
                camera = null;
            }
        }

        @Override public void surfaceCreated(SurfaceHolder h) { holder = h; CloseCamera(); open(); }
        @Override public void surfaceChanged(SurfaceHolder h, int format, int width, int height) { }
        @Override public void surfaceDestroyed(SurfaceHolder h) { CloseCamera(); holder = null; }
    }

    /** Keeps which user's video each bound surface shows. */
    public static class VideoHelper {
        private final List<SurfaceHolder> bound = new ArrayList<>();
        private final Map<Integer, int[]> users = new ConcurrentHashMap<>();

        public synchronized int bindVideo(SurfaceHolder holder) { bound.add(holder); return bound.size() - 1; }
        public void SetVideoUser(int index, int userId) { users.put(index, new int[]{userId, 0}); }
        public void SetVideoUserEx(int index, int userId, int stream) { users.put(index, new int[]{userId, stream}); }
        public void UnBindVideo(int index) { users.remove(index); }
    }

    public static class SensorHelper {
        public void InitSensor(Context context) { }
        public void DestroySensor() { }
    }

    public static class AudioHelper {
        public void setRecordInputOpen(boolean open) { }
    }
}
