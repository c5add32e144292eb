/*
 * Pairs the witness screen with its presenter: the view receives agent messages, chat text,
 * network quality and bitrate, link loss and remote video size, while the presenter adds only log
 * uploading to BasePresenter.
 */
package com.jalvirex.fxc.tchat.video.witness;

import com.jalvirex.fxc.tchat.BasePresenter;
import com.jalvirex.fxc.tchat.BaseView;
import com.jalvirex.fxc.tchat.data.ChatBean;

public interface VideoContract {
    interface View extends BaseView<Presenter> {
        void receiverTransbuff(String message);
        void updateTextlist(ChatBean bean);
        void onNetQuality(int uid, int quality);
        void netBitrate(int sendRate, int recvRate);
        void linkClose(boolean fromService);
        void userVideoReady(int uid, int width, int height);
    }

    interface Presenter extends BasePresenter {
        void uploadLogRequest(String msg);
    }
}
