package dalravex.carddom;

/**
 * des:事件监听
 */
public interface ViewEvent extends ViewEventChild {
    /**
     * 带方向识别错误回调
     * @param imgError(图像错误类型)
     * @param direction(方向 横或竖)
     */
    void imageOnErrorWithOrientation(ErrorType imgError,int direction);
}
