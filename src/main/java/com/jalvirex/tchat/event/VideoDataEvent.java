package com.jalvirex.tchat.event;

/**
 * A video frame of a user, as output by the SDK.
 */
public class VideoDataEvent {
	int user_id;
	byte[] buffer;
	int width;
	int height;
	int format;

	public VideoDataEvent(int _user_id, byte[] _buffer, int _width, int _height, int _format) {
		user_id = _user_id;
		buffer = _buffer;
		width = _width;
		height = _height;
		format = _format;
	}
}
