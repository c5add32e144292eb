/*
 * Receives a scan's outcome, each tagged with an ExStatus: special success with parcelable items,
 * normal success with CardInfo entries, failure with a bitmap, or cancellation.
 */
package dalravex.carddom;

import android.graphics.Bitmap;
import android.os.Parcelable;

import dalravex.dom.CardInfo;

import java.util.List;

public interface DataCallBack {
    //成功特殊识别
    public void onRecParticularSuccess(ExStatus status, List<Parcelable> list);
    //成功
    public void onRecSuccess(ExStatus status, List<CardInfo> list);
    //失败
    public void onRecFailed(ExStatus status, Bitmap bitmap);
    //取消
    public void onRecCanceled(ExStatus exStatus);
}
