/*
 * Captures PCM audio from an AudioRecord on its own thread and hands fixed-size frames to a
 * RecordListener. start(listener) stores the listener and starts the thread. run then sets up the
 * recorder through AudioRecordManager, starts recording, reports onRecordStart, and loops
 * readBuffer until stopped or a read returns nothing, reporting failures through onError as
 * SpeechError codes. stopRecord sets the volatile flag from another thread and moves the active
 * listener into pendingListener, so onRecordReleased reaches it once, when release or
 * stopRecord(true) frees the recorder through the manager.
 */
package com.iflytek.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;

import com.iflytek.aipsdk.util.SpeechError;
import com.iflytek.util.Logs;

/**
 * pcm录音
 */
public class PcmRecorder extends Thread {
	public byte[] audioBuffer = null;
	public AudioRecord audioRecord = null;
	public int audioSource;
	public RecordListener listener = null;
	/**
	 * Holds the listener that stopRecord detached, until release or stopRecord(true) sends it
	 * onRecordReleased and clears it.
	 */
	public RecordListener pendingListener = null;
	/**
	 * Written by stopRecord on the caller's thread and read by the loop in run, so it must stay
	 * volatile for the loop to see the change.
	 */
	public volatile boolean stopped = false;
	public int frameMillis = 40;
	public int sampleRate = 16000;
	public int bitsPerSample = 16;
	public int channels = 1;
	
	/**
	 * Number of frames the AudioRecord buffer should hold before initRecord raises it to the
	 * platform minimum.
	 */
	public int bufferMultiplier = 4;
	
	public PcmRecorder(int samplerate, int bitspersample, int audiosource, int milsFrame){
		this.sampleRate = samplerate;
		this.bitsPerSample = bitspersample;
		this.audioSource = audiosource;
		this.frameMillis = milsFrame;
	}
		
	// 每毫秒字节数
	public int getBytesPerMs(){
		// Divides by 1000 before the bit conversion, so 16000 Hz mono 16-bit gives 16000 * 1 /
		// 1000 * 16 / 8 = 32 bytes per millisecond.
		return this.sampleRate * this.channels / 1000 * this.bitsPerSample / 8;
	}
	
	public void initRecord() throws SpeechError{
		// Re-initializing first releases the earlier recorder through the manager, which also
		// fires any pending onRecordReleased.
		if (audioRecord != null)
			release();
		
		int bytesPerSecond = this.sampleRate * this.channels * this.bitsPerSample / 8;
		// For 16000 Hz mono 16-bit at 40 ms, bytesPerSecond is 32000, so perFrame is 1280 and
		// perPeriod is 5120.
		int perFrame = bytesPerSecond * this.frameMillis / 1000;
		int perPeriod = perFrame * this.bufferMultiplier;
		int channel = (this.channels == 1) ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
		int encoding = AudioFormat.ENCODING_PCM_16BIT;
		int minBufferSize = android.media.AudioRecord.getMinBufferSize(sampleRate, channel,encoding);
		
		// The buffer size passed to the recorder is never below what getMinBufferSize reports for
		// this rate and channel layout.
		if (perPeriod < minBufferSize)
			perPeriod = minBufferSize;
		
		this.audioRecord= AudioRecordManager.getInstance().newAudioRecord(audioSource, sampleRate, channel, encoding, perPeriod);
		
		if (this.audioRecord == null)
		{
			
			Logs.e("AIPSDK","[" + Thread.currentThread().getName() + "]" + "[PcmRecorder]"+"[initRecord]"
					+ " [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]"
					+ " mRecorder is null");
			
            throw new SpeechError(20999);
		}
		
        // One read fills at most one frame, so each onAudioData call carries up to perFrame bytes.
        this.audioBuffer = new byte[perFrame];
        
        String debugInfo = " \nSampleRate:" + sampleRate + "\nChannel:" + channel + "\nFormat:" + encoding + "\nperFrame:"+perFrame + "\nperPeriod:" + perPeriod + "\nMinBufferSize:"+ minBufferSize+"\nActualBufferSize:"+this.audioBuffer.length+"\n";
		Logs.d("AIPSDK","[" + Thread.currentThread().getName() + "]" + "[PcmRecorder]"+"[initRecord]"
				+ " [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]"
				+ debugInfo);
		
		
		Logs.d("AIPSDK","[" + Thread.currentThread().getName() + "]" + "[PcmRecorder]"+"[initRecord]"
				+ " [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]"
				+ " ###getState:" + this.audioRecord.getState());
		
        // A recorder object can exist yet fail to initialize, for example when the audio source is
        // unavailable, so both the null case (20999) and this state case (20006) are checked.
        if (this.audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
        	
        	Logs.d("AIPSDK","[" + Thread.currentThread().getName() + "]" + "[PcmRecorder]"+"[initRecord]"
    				+ " [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]"
    				+ " create AudioRecord error");
        	
        	Logs.e("AIPSDK","[" + Thread.currentThread().getName() + "]" + "[PcmRecorder]"+"[initRecord]"
    				+ " [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]"
    				+ "  onError:" + 20006);
        	
            throw new SpeechError(20006);
        }

	}
	
	/**
	 * read audio buffer, do not loop.
	 * 
	 * @return bytes read in audio buffer
	 */
	public final int readBuffer() {
		int bytesRead = 0;
		// Returns 0 without reading when there is no recorder or stopRecord has already cleared
		// the listener; the loop in run treats that 0 as the end.
		if (this.audioRecord != null && this.listener != null) {
			bytesRead = this.audioRecord.read(this.audioBuffer, 0, this.audioBuffer.length);
			if (bytesRead > 0 && this.listener != null) {
				this.listener.onAudioData(this.audioBuffer, 0, bytesRead);
			}
		}
		return bytesRead;
	}
	
	public final void release() {
		Logs.d("AIPSDK","[" + Thread.currentThread().getName() + "]" + "[PcmRecorder]"+"[release]"
				+ " [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]"
				+ " release");
		
		try {
        	if(this.audioRecord!=null) {
        		// Frees the recorder through the manager, not by calling audioRecord.release
        		// directly, and leaves the audioRecord field set.
        		AudioRecordManager.getInstance().release();
        		if (pendingListener != null) {
        			// Clearing the field after the callback keeps a second release from notifying
        			// the same listener again.
        			pendingListener.onRecordReleased();
        			pendingListener = null;
        		}    		
    			
    			Logs.d("AIPSDK","[" + Thread.currentThread().getName() + "]" + "[PcmRecorder]"+"[release]"
    					+ " [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]"
    					+ " release record over");
        	}
        }
        catch(Exception e) {
        	Logs.e(e);
        }
	}

	public interface RecordListener {
		public void onRecordStart(boolean success);
		
		public void onRecordReleased();
		
		public void onAudioData(byte[] bufer, int offset, int length);
		
		public void onError(SpeechError error);
	}
	
	@Override
	public void finalize() throws Throwable {
		Logs.d("AIPSDK","[" + Thread.currentThread().getName() + "]" + "[PcmRecorder]"+"[finalize]"
				+ " [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]"
				+ " release record over -线程被杀死--finalize ");
		
		super.finalize();
	}
	
	@Override
	public void run() {	
		
		try {
			initRecord();
			
			if (null != this.audioRecord) {
				// The recording state is checked right after starting, because startRecording can
				// return without actually recording.
				this.audioRecord.startRecording();
				
				Logs.d("AIPSDK","[" + Thread.currentThread().getName() + "]" + "[PcmRecorder]"+"[run]"
						+ " [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]"
						+ " ###getRecordingState:" + this.audioRecord.getRecordingState());
				
				if (this.audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
					
					Logs.e("AIPSDK","[" + Thread.currentThread().getName() + "]" + "[PcmRecorder]"+"[run]"
		    				+ " [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]"
		    				+ "  onError:" + 20006);
					
					throw new SpeechError(20006);
				}
			} 
			
			if(this.listener!=null){
				this.listener.onRecordStart(true);
			}
			
			int nReadSize = 1;
			// A read of 0 or a negative error code from read ends the loop and is reported as
			// error 20006.
			while(!stopped && nReadSize > 0)  {
				nReadSize = readBuffer();
			}
			
			// A read attempted after stopRecord cleared the listener returns 0, so a stop can also
			// end here with 20006 logged but no listener left to notify.
			if(nReadSize <= 0)
				throw new SpeechError(20006);	
		}
		catch (SpeechError e) {
			Logs.e("AIPSDK","[" + Thread.currentThread().getName() + "]" + "[PcmRecorder]"+"[run]"
    				+ " [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]"
    				+ "  onError:" + e.getErrorCode());
			
            if(this.listener!=null){
            	this.listener.onError(e);            	
            }
            
		} catch (Exception e) {
			
			Logs.e("AIPSDK","[" + Thread.currentThread().getName() + "]" + "[PcmRecorder]"+"[run]"
    				+ " [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]"
    				+ "  onError:" + 20006);
			
			release();
			
			if(this.listener!=null){
				this.listener.onError(new SpeechError(20006));
			}
		}
	}
	
	public void stopRecord(boolean releaseRecorder) {
		stopped = true;
		
		// Keeps a listener that is already pending, so a second stopRecord does not overwrite it
		// with null.
		if (pendingListener == null)
			pendingListener = listener;
		// Clearing the listener makes readBuffer stop delivering data at once, even before the
		// loop sees the stopped flag.
		listener = null;
		
		if (releaseRecorder) {
			try {
				Logs.d("AIPSDK","[" + Thread.currentThread().getName() + "]" + "[PcmRecorder]"+"[stopRecord]"
						+ " [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]"
						+ " stopRecord...release");
				
	        	AudioRecordManager.getInstance().release();
	        	
	    		if (pendingListener != null) {
	    			pendingListener.onRecordReleased();
	    			pendingListener = null;
	    		}
	        }
	        catch(Exception e) {
	        	Logs.e(e);
	        }
		}
		
		Logs.d("AIPSDK","[" + Thread.currentThread().getName() + "]" + "[PcmRecorder]"+"[stopRecord]"
				+ " [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]"
				+ " stop record");

	}
	
	public void start(RecordListener listener) throws SpeechError {
        this.listener = listener;
        // Thread.start rejects a second call, so each PcmRecorder instance records only once.
        this.setPriority(MAX_PRIORITY);
        this.start();
    }

}
