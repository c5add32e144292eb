/*
 * MVP contract for the video queue screen: the Presenter polls the queue and drives the SDK steps
 * (connect, log in, enter room), and the View receives each step's result through the matching
 * success or failure callback.
 */
package com.jalvirex.fxc.tchat.video.queue;

import com.jalvirex.fxc.tchat.BasePresenter;
import com.jalvirex.fxc.tchat.BaseView;
import com.jalvirex.fxc.tchat.data.UserBean;

import org.json.JSONObject;

public interface QueueContract {

    /**
     * Implemented by QueuePresenter, whose start and stop overrides come from BasePresenter rather
     * than from this interface.
     */
    interface Presenter extends BasePresenter {
        //开始排队
        void startQueue();

        //结束排队
        void stopQueue();

        //取消排队
        void cancelRequest();

        //连接服务器
        void connect(String ip, int port);

        //登录服务器
        void login(String zjhm, String zjzh);

        //进入房间
        void enterRoom(int roomNo, String roomKey);

        //上报日志
        void uploadLogRequest(String msg);

    }

    /**
     * QueuePresenter hands itself to the view through setPresenter, inherited from BaseView, in
     * its constructor.
     */
    interface View extends BaseView<Presenter> {
        //刷新排队数据
        void refreshQueueView(JSONObject body);

        //连接服务器成功
        void connectSuccess();

        //登录成功
        void loginSuccess();

        //登录失败
        void loginFailure();

        //进入房间成功
        void enterRoomSuccess(UserBean user);

        //进入房间失败
        void enterRoomFailure();

        //等待坐席接待
        void onWaitingSeat();

        //坐席接待超时
        void onWaitingTimeout();


        //错误弹窗
        void toastErrorMsg(int type, String msg, boolean isCancelable);

        //用户重复登录下线通知
        void showLogoutDialog();
    }
}
