package com.iflytek.tts;

import com.iflytek.aipsdk.util.SpeechError;

import java.util.ArrayList;

/**
 * 合成回调监听器。
 *<p>
 * 进度回调则由 {@link #onProgress(ArrayList, int, int, int, String, String)} 返回<br/>
 * 音频缓冲完成时回调 {@link #onBufferCompleted(String, int)}<br/>
 * 合成最终结束， {@link #onCompleted(SpeechError)} 返回结果<br/>
 */
public interface TtsListener {
	
	/** 合成进度回调
	 * @param audioChunks 待播放的音频数据
	 * @param progress 合成进度0~100
	 * @param beginPos 待播放文本在整段文本中的起始位置
	 * @param endPos 待播放文本在整段文本中的结束位置
	 * @param textInfo 待播放文本
	 * @param audioPath 设置参数 output 时返回合成音频路径
	 * */
	public void onProgress(ArrayList<byte[]> audioChunks, int progress, int beginPos, int endPos, String textInfo, String audioPath);
	

    

    /** 音频缓冲完成回调
     * @param audioPath 合成音频的路径
     * @param audioBytes 合成音频的字节数
     * */
    public void onBufferCompleted(String audioPath, int audioBytes);


	
    
    /** 合成结束回调
     * @param error 结束时的错误信息
     * */
	public void onCompleted(SpeechError error);
	
}
