package com.iflytek.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.iflytek.aipsdk.util.SpeechError;
import com.iflytek.util.Logs;

/**
 * Plays an AudioBuffer through AudioTrack on its own thread while the buffer is still filling.
 * States: 0 not started, 1 playing, 2 paused, 4 stopped.
 */
public class AudioPlayer {
	public static final int STATE_INIT = 0;
	public static final int STATE_PLAYING = 1;
	public static final int STATE_PAUSED = 2;
	public static final int STATE_STOPPED = 4;

	public interface PlayListener {
		void onResumed();

		void onProgress(float percent, int begin, int end);

		void onStopped();

		void onError(SpeechError error);

		void onPaused();
	}

	public Context context;
	public int streamType;
	public boolean requestFocus;
	public volatile int state = STATE_INIT;
	public volatile boolean paused = false;
	public PlayThread playThread = null;
	public PlayListener listener = null;

	public AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			PlayListener current = listener;
			if (focusChange < 0 && state == STATE_PLAYING) {
				pause();
				if (current != null) {
					current.onPaused();
				}
			} else if (focusChange > 0 && state == STATE_PAUSED) {
				resume();
				if (current != null) {
					current.onResumed();
				}
			}
		}
	};

	public AudioPlayer(Context context) {
		this(context, AudioManager.STREAM_MUSIC, true);
	}

	public AudioPlayer(Context context, int streamType, boolean requestFocus) {
		this.context = context;
		this.streamType = streamType;
		this.requestFocus = requestFocus;
	}

	public int getState() {
		return state;
	}

	/**
	 * Plays the buffer from its start; a pause made before this holds until resume. A player
	 * stopped by replay stays stopped until restart.
	 */
	public synchronized void play(AudioBuffer buffer, PlayListener listener) {
		if (state == STATE_STOPPED) {
			return;
		}
		stopThread();
		this.listener = listener;
		state = paused ? STATE_PAUSED : STATE_PLAYING;
		playThread = new PlayThread(buffer, listener);
		playThread.start();
	}

	public synchronized void restart(AudioBuffer buffer, PlayListener listener) {
		paused = false;
		state = STATE_INIT;
		play(buffer, listener);
	}

	public synchronized void pause() {
		paused = true;
		if (state != STATE_STOPPED) {
			state = STATE_PAUSED;
		}
	}

	public synchronized void resume() {
		paused = false;
		if (state == STATE_PAUSED) {
			state = playThread == null ? STATE_INIT : STATE_PLAYING;
		}
		notifyAll();
	}

	/** Stops playback without a callback and leaves the player idle (state 4). */
	public synchronized void replay() {
		stopThread();
		paused = false;
		state = STATE_STOPPED;
	}

	public synchronized void stopThread() {
		if (playThread != null) {
			playThread.stopped = true;
			playThread = null;
		}
		notifyAll();
	}

	public class PlayThread extends Thread {
		public volatile boolean stopped = false;
		public AudioBuffer buffer;
		public PlayListener playListener;

		public PlayThread(AudioBuffer buffer, PlayListener listener) {
			super("ttsPlay");
			this.buffer = buffer;
			this.playListener = listener;
		}

		@Override
		public void run() {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			AudioTrack track = null;
			try {
				int minSize = AudioTrack.getMinBufferSize(buffer.sampleRate, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT);
				int bufferSize = Math.max(minSize, buffer.sampleRate / 25 * 2);
				track = new AudioTrack(streamType, buffer.sampleRate, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
				if (track.getState() != AudioTrack.STATE_INITIALIZED) {
					throw new SpeechError(20011);
				}
				if (requestFocus && audioManager != null) {
					audioManager.requestAudioFocus(focusListener, streamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
				}
				track.play();
				byte[] chunk = new byte[bufferSize];
				int position = 0;
				while (!stopped) {
					int count;
					// The chunk is written under the lock, so once pause() or stopThread() returns
					// nothing more is written, and a stop that wakes a paused thread writes nothing.
					synchronized (AudioPlayer.this) {
						if (paused && !stopped) {
							track.pause();
							while (paused && !stopped) {
								AudioPlayer.this.wait();
							}
							track.play();
						}
						if (stopped) {
							break;
						}
						count = buffer.read(position, chunk);
						if (count > 0) {
							track.write(chunk, 0, count);
						}
					}
					if (count > 0) {
						position += count;
						int[] range = buffer.textRange(position);
						playListener.onProgress(buffer.playPercent(position), range[0], range[1]);
					} else if (buffer.isFinished(position)) {
						track.stop();
						state = STATE_STOPPED;
						playListener.onStopped();
						break;
					} else {
						Thread.sleep(10);
					}
				}
			} catch (SpeechError e) {
				state = STATE_STOPPED;
				playListener.onError(e);
			} catch (Exception e) {
				Logs.e(e);
				state = STATE_STOPPED;
				playListener.onError(new SpeechError(20011));
			} finally {
				if (track != null) {
					track.release();
				}
				if (requestFocus && audioManager != null) {
					audioManager.abandonAudioFocus(focusListener);
				}
			}
		}
	}
}
