package com.jalvirex.tchat.event;

/**
 * A transparent buffer sent by another user of the room.
 */
public class TransBufferEvent {
	int user_id;
	byte[] buf;
	int size;

	public TransBufferEvent(int _user_id, byte[] _buffer, int _size) {
		user_id = _user_id;
		buf = _buffer;
		size = _size;
	}

	public byte[] getBuf() {
		return buf;
	}
}
