package com.jalvirex.tchat.event;

/**
 * PCM audio data of a user, as output by the SDK.
 */
public class AudioDataEvent {
	int user_id;
	byte[] buffer;
	int sample_rate;
	int channels;
	int bits;
	int samples;

	public AudioDataEvent(int _user_id, byte[] _buffer, int _sample_rate, int _channels, int _bits, int _samples) {
		user_id = _user_id;
		buffer = _buffer;
		sample_rate = _sample_rate;
		channels = _channels;
		bits = _bits;
		samples = _samples;
	}
}
