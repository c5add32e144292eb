/*
 * Opens a connection to the configured server and starts a login from inside the constructor. It
 * then turns the connect and login results that arrive through the On… methods into
 * EvsaVelLoginEvent calls. The listener and options are captured once at construction, so swapping
 * the listener in the options later has no effect. The login type is chosen by which credentials
 * are present: a non-null sign goes to LoginEx, otherwise a non-null password goes to Login, and
 * otherwise LoginEx is called again with the same arguments.
 */
package com.soltetra.evsavel.login;

import com.soltetra.evsavel.EvsaVelCoreSDK;
import com.soltetra.evsavel.main.EvsaVelInitOpt;
import com.soltetra.evsavel.main.EvsaVelJournal;
import com.soltetra.evsavel.main.EvsaVelResult;
import com.soltetra.evsavel.util.EvsaVelConverterUtils;
import com.soltetra.evsavel.util.EvsaVelErrorMsg;

/**
 * Connects and logs in as soon as it is constructed, then turns core callbacks into
 * EvsaVelLoginEvent calls.
 */
public class EvsaVelLogin {

    /**
     * 内核实例对象
     */
    private EvsaVelCoreSDK mEvsaVelCoreSDK;
    /**
     * 初始化的参数合集
     */
    private EvsaVelInitOpt mInitOpt;
    /**
     * 登录事件接口实例化
     */
    private EvsaVelLoginEvent mLoginEvent;

    /**
     * 初始化登录事件
     *
     * @param mInitOpt
     */
    public EvsaVelLogin(EvsaVelInitOpt mInitOpt) {
        this.mInitOpt = mInitOpt;
        mLoginEvent = mInitOpt.getLoginEvent();
        // Connect is issued before either login call, so the login request always follows the
        // connect request.
        mEvsaVelCoreSDK = EvsaVelCoreSDK.getInstance(null);
        mEvsaVelCoreSDK.Connect(this.mInitOpt.getServerIp(), this.mInitOpt.getServerPort());
        String name = mInitOpt.getNickName();

        // The user id from the options is converted to an int through EvsaVelConverterUtils before
        // it is passed to LoginEx.
        int useridstr = EvsaVelConverterUtils.toInt(mInitOpt.getUserId());
        String struserid = mInitOpt.getStruserid();
        // The app id from the options is passed in the argument named signStmp.
        String signStmp = mInitOpt.getAppId();
        int timestamp = mInitOpt.getTimeStamp();
        String sign = mInitOpt.getSign();
        String strParam = mInitOpt.getStrParam();
        // When both sign and password are null, the last branch runs and LoginEx receives a null
        // sign.
        if (mInitOpt.getSign() != null) {
            //sign登录优先
            mEvsaVelCoreSDK.LoginEx(name, useridstr, struserid, signStmp, timestamp, sign, strParam);
        } else if (mInitOpt.getPassword() != null) {
            //再password登录
            mEvsaVelCoreSDK.Login(name, mInitOpt.getPassword());
        } else {
            //密钥登录
            mEvsaVelCoreSDK.LoginEx(name, useridstr, struserid, signStmp, timestamp, sign, strParam);
        }

    }

    /**
     * Only a failed connect is reported; a successful connect raises no event, and the login
     * outcome arrives later through OnEvsaVelLoginMessage.
     */
    public void OnEvsaVelConnectMessage(boolean bSuccess) {
        if (!bSuccess) {
            // 读取连接失败的错误码，取不到时使用默认的连接错误码
            int errorCode = EvsaVelCoreSDK.GetSDKOptionInt(237);
            // For example, a read of 0 or -1 becomes 101, and that code's message is taken from
            // EvsaVelErrorMsg.
            if (errorCode <= 0)
                errorCode = 101;
            EvsaVelResult evsaVelResult = new EvsaVelResult(errorCode, EvsaVelErrorMsg.getErrorMsg(errorCode));

            // mLoginEvent is used without the null check that OnEvsaVelLoginMessage applies.
            mLoginEvent.onDisconnect(evsaVelResult);
        }
    }

    /**
     * A closed link produces no login-event callback.
     */
    public void OnEvsaVelLinkCloseMessage(int dwErrorCode) {
    }

    /**
     * Error code 0 means success and calls onLogin with the user id; any other code is wrapped
     * with its message and sent to onDisconnect. With no listener, neither outcome is logged.
     */
    public void OnEvsaVelLoginMessage(int dwUserId, int dwErrorCode) {
        if (mLoginEvent != null) {
            if (dwErrorCode == 0) {
                mLoginEvent.onLogin(dwUserId);
                EvsaVelJournal.info("userId=" + dwUserId);
            } else {
                EvsaVelResult evsaVelResult = new EvsaVelResult(dwErrorCode, EvsaVelErrorMsg.getErrorMsg(dwErrorCode));
                mLoginEvent.onDisconnect(evsaVelResult);
                EvsaVelJournal.info("result.errCode=" + evsaVelResult.errCode + "，result.errMsg=" + evsaVelResult.errMsg);
            }
        }
    }


}
