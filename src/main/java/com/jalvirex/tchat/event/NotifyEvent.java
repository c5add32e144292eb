package com.jalvirex.tchat.event;

/**
 * A notify message of the SDK (TChatSdk.BASE_* ids) with its two parameters.
 */
public class NotifyEvent {
	int notify_msg;
	int wparam;
	int lparam;

	public NotifyEvent(int _cb_id, int _wparam, int _lparam) {
		notify_msg = _cb_id;
		wparam = _wparam;
		lparam = _lparam;
	}

	public int getNotifyMsg() {
		return notify_msg;
	}

	public int getWparam() {
		return wparam;
	}

	public int getLparam() {
		return lparam;
	}

	@Override
	public String toString() {
		return "NotifyEvent[" + notify_msg + "][" + wparam + "][" + lparam + "]";
	}
}
