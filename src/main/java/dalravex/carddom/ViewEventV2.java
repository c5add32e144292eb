package dalravex.carddom;

import dalravex.dom.ErrorItem;

/**
 * des:事件监听
 */
public interface ViewEventV2 extends ViewEventChild {

    /**
     * 带返回错误项回调
     * @param imgError(图像错误类型)
     * @param direction(方向 横或竖)
     * @param event    错误项数组
     */
    void imageOnErrorWithOrientation(ErrorType imgError, int direction, ErrorItem[] event);
}
