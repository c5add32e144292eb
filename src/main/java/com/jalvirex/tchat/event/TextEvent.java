package com.jalvirex.tchat.event;

/**
 * A text message from another user of the room; the third callback flag is kept as given.
 */
public class TextEvent {
	int from_userid;
	int to_userid;
	boolean secret;
	String message;

	public TextEvent(int _user_id, int _targetid, boolean _secret, String _msg) {
		from_userid = _user_id;
		to_userid = _targetid;
		secret = _secret;
		message = _msg;
	}

	public int getFrom_userid() {
		return from_userid;
	}

	public int getTo_userid() {
		return to_userid;
	}

	public boolean isSecret() {
		return secret;
	}

	public String getMessage() {
		return message;
	}
}
