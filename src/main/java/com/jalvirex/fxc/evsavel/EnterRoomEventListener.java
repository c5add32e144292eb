package com.jalvirex.fxc.evsavel;

/**
 * What EvsavelVideoHelper reports while it connects, logs in, enters the room and waits for the seat.
 */
public interface EnterRoomEventListener {
    void onConnectFailed();

    void onLoginFailed();

    void onWaitingSeatEnterRoom(int countDown);

    void onWaitingSeatTimeout();

    void onEnterRoomSuccess(int seatId);

    void onEnterRoomFailed();

    void onUserLeaveRoom(boolean enter);

    void onConnectClose(int errorCode);

    void onTextMessage(String message);

    void onTransMessage(String message);
}
