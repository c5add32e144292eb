package dalravex.carddom;

/**
 * 识别回调方法
 *
 */

public enum ExStatus {
    /**
     * 识别成功回调
     */
    RECOGNIZE_SUCCESS,
    /**
     * 识别失败
     */
    RECOGNIZE_FAILED,
    /**
     * 识别取消
     */
    RECOGNIZE_CANCEL,
    /**
     * 相机被拒
     */
    CAMERA_PERMISSION,
    /**
     * 识别超时回调
     */
    RECOGNIZE_TIMEOUT,
    /**
     * 引擎初始化失败
     */
    INIT_FAILED

}
