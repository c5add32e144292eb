package com.iflytek.aipsdk.ivw;

/**
 * 唤醒获取音频监听器
 *
 */
public interface IvwAudioListener {
    /**
     * 唤醒开始监听
     */
    void onRecordStart();

    /**
     * 唤醒成功回调
     * @param result 唤醒结果
     * @param beam 语音波束编号
     */
    void onWakeUp(String result, int beam);

    /**
     * 传递录音音频
     * @param buffer 音频数组
     * @param length 音频数组长度
     */
    void onRecordBuffer(byte[] buffer, int length);

    /**
     * 录音资源释放
     */
    void onRecordReleased();

    /**
     * 会话错误回调
     * @param error 错误码
     */
    void onError(int error);
}
