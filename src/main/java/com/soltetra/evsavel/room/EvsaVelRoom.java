package com.soltetra.evsavel.room;

import com.soltetra.evsavel.EvsaVelCoreSDK;
import com.soltetra.evsavel.main.EvsaVelCallbackEvent;
import com.soltetra.evsavel.main.EvsaVelResult;
import com.soltetra.evsavel.util.EvsaVelConverterUtils;
import com.soltetra.evsavel.util.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A room over the core: enter (numeric id, else by name), its users, text messages, leave; the
 * core's room messages go to the enter callback and the registered room events.
 */
public class EvsaVelRoom {

    private static volatile EvsaVelRoom instance;
    private final CopyOnWriteArraySet<EvsaVelRoomEvent> roomEvents = new CopyOnWriteArraySet<EvsaVelRoomEvent>();
    private EvsaVelCallbackEvent enterEvent;

    public static EvsaVelRoom getInstance() {
        if (instance == null) {
            synchronized (EvsaVelRoom.class) {
                if (instance == null) instance = new EvsaVelRoom();
            }
        }
        return instance;
    }

    public void enterRoom(String roomId, String password, EvsaVelCallbackEvent callbackEvent) {
        enterEvent = callbackEvent;
        int id = EvsaVelConverterUtils.toInt(roomId);
        int ret = id > 0 ? EvsaVelCoreSDK.getInstance(null).EnterRoom(id, password)
                : EvsaVelCoreSDK.getInstance(null).EnterRoomEx(roomId, password);
        if (ret != 0) OnEvsaVelEnterRoomMessage(id, ret);
    }

    /** The users in the room other than the given one (the caller). */
    public List<Integer> getRoomUsers(int selfUserId) {
        List<Integer> users = new ArrayList<Integer>();
        for (int u : EvsaVelCoreSDK.getInstance(null).GetOnlineUser()) {
            if (u != selfUserId) users.add(u);
        }
        return users;
    }

    public void sendMsg(String message, List<Integer> targetUserIds) {
        for (int u : targetUserIds) EvsaVelCoreSDK.getInstance(null).SendTextMessage(u, 0, message);
    }

    public void leaveRoom() {
        EvsaVelCoreSDK.getInstance(null).LeaveRoom(-1);
    }

    public void registerRoomEvent(EvsaVelRoomEvent event) {
        if (event != null) roomEvents.add(event);
    }

    public void unregisterRoomEvent(EvsaVelRoomEvent event) {
        roomEvents.remove(event);
    }

    public void OnEvsaVelEnterRoomMessage(int roomId, int errorCode) {
        EvsaVelCallbackEvent e = enterEvent;
        enterEvent = null;
        if (e != null) {
            JSONObject data = new JSONObject();
            data.put("roomId", roomId);
            e.onCallback(new EvsaVelResult(errorCode), data);
        }
    }

    public void OnEvsaVelOnlineUserMessage(int userNum, int roomId) {
    }

    public void OnEvsaVelUserAtRoomMessage(int userId, boolean enter) {
        for (EvsaVelRoomEvent e : roomEvents) e.onRoomUserInAndOut(userId, enter);
    }

    public void OnEvsaVelLinkCloseMessage(int errorCode) {
        for (EvsaVelRoomEvent e : roomEvents) e.onRoomLinkClose(new EvsaVelResult(errorCode));
    }

    public void OnEvsaVelTextMessage(int fromUserId, int toUserId, boolean secret, String msg) {
        for (EvsaVelRoomEvent e : roomEvents) e.onRoomUserMsgReceived(fromUserId, msg);
    }
}
