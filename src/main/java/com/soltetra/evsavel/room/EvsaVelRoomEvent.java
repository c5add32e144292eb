package com.soltetra.evsavel.room;

import com.soltetra.evsavel.main.EvsaVelResult;

/**
 * Room events: users entering and leaving, text messages, the link closing.
 */
public interface EvsaVelRoomEvent {
    void onRoomUserInAndOut(int userId, boolean enter);
    void onRoomUserMsgReceived(int fromUserId, String msg);
    void onRoomLinkClose(EvsaVelResult result);
}
