/*
 * Declares the presenter and view roles for the video-witness screen; the presenter adds nothing
 * to BasePresenter, and the view receives login, room, waiting, network, chat and disconnect
 * callbacks.
 */
package com.jalvirex.fxc.tchat.video.witness;

import com.jalvirex.fxc.tchat.BasePresenter;
import com.jalvirex.fxc.tchat.BaseView;
import com.jalvirex.fxc.tchat.data.ChatBean;

public interface VideoWitnessCommonContract {
    interface Presenter extends BasePresenter{
    }
    interface View extends BaseView<Presenter>{
        void receiverTransbuff(String msg);
        void loginFailure();
        /**
         * Receives the id that the presenter treats as the staff member and keeps for opening and
         * closing remote media.
         */
        void enterRoomSuccess(int staffUserId);
        void enterRoomFailure();
        void netBitrate(int a, int b);//网络
        void updateTextlist(ChatBean bean);
        void userVideoReady(int userid,int width,int height);//客服摄像头打开成功刷新界面
        void onNetQuality(int A,int B);//网络
        void onWaitingTimeout();//房间等待超时
        void onWaitingSeat(int num);//房间等待计时
        void linkClose(boolean isBack);//断开连接
        void connectFailure();
    }
}
