/*
 * Keeps at most one live AudioRecord behind a shared instance: newAudioRecord releases any earlier
 * recorder before building a new one and records when it did so, while release frees the current
 * one; both lock on the manager so they cannot interleave.
 */
package com.iflytek.audio;

import android.media.AudioRecord;

import com.iflytek.util.Logs;

/**
 * <p>
 * 录音机管理器，解决在同一个线程里或者同一个进程里AudioRecord多次实例化之间相互冲突的问题.
 * 
 */
public class AudioRecordManager {

	/**
	 * Last recorder handed out; null before the first creation and after release.
	 */
	public AudioRecord audioRecord = null;
	public long lastCreateTime = 0;//上次实例化的时间.
	
	
	public static class InstanceHolder{
	    /**
	     * Built when the holder class is first used, so the JVM's class initialisation creates it
	     * once.
	     */
	    public static final AudioRecordManager INSTANCE = new AudioRecordManager();        	 
	    public static AudioRecordManager getInstance(){
	        return INSTANCE;
	    }
	}
		 
	//返回单一实例.
	public static final AudioRecordManager getInstance() {                   
	    return InstanceHolder.getInstance(); 
	}

	//Create a new instance of the AudioRecord class, releasing the previous one first.
	public AudioRecord newAudioRecord(int audioSource, int sampleRateInHz,
			int channelConfig, int audioFormat, int bufferSizeInBytes) {
		synchronized (this) {
			long now = System.currentTimeMillis();
			long lost = (now -this.lastCreateTime);
			if (this.audioRecord != null) {
				Logs.e("AIPSDK", "["+Thread.currentThread().getName()+"][AudioRecordManager][newAudioRecord] [Line "+(Thread.currentThread().getStackTrace()[2].getLineNumber())+"] ### 麦克风已开启" );
                // The old recorder is freed before the new one is built, so the two do not compete
                // for the microphone.
                this.audioRecord.release();
			    this.audioRecord = null;
			}
		    this.audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
			// Stamped only after construction succeeds; if the constructor throws, the field stays
			// null and the old time remains.
			this.lastCreateTime = System.currentTimeMillis();
			return this.audioRecord;			
		}
	}

	public void release(){
		synchronized (this) {
			if(audioRecord != null){
				audioRecord.release();
				audioRecord = null;
			}			
		}

	}
	
	public AudioRecordManager() {
		
	}
}
