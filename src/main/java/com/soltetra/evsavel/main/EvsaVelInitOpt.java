package com.soltetra.evsavel.main;

import com.soltetra.evsavel.login.EvsaVelLoginEvent;

/**
 * Options of sdkInit: the server to connect to and the credentials to log in with (sign first, then password).
 */
public class EvsaVelInitOpt {
    private String serverIp;
    private int serverPort;
    private String appId;
    private String nickName;
    private String userId;
    private String struserid;
    private int timeStamp;
    private String sign;
    private String strParam;
    private String password;
    private EvsaVelLoginEvent loginEvent;

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStruserid() {
        return struserid;
    }

    public void setStruserid(String struserid) {
        this.struserid = struserid;
    }

    public int getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getStrParam() {
        return strParam;
    }

    public void setStrParam(String strParam) {
        this.strParam = strParam;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public EvsaVelLoginEvent getLoginEvent() {
        return loginEvent;
    }

    public void setLoginEvent(EvsaVelLoginEvent loginEvent) {
        this.loginEvent = loginEvent;
    }

    /** The options for the log; the password and sign are left out. */
    public String toStrInitOpt() {
        return "serverIp = " + serverIp + ",serverPort = " + serverPort + ",appId = " + appId + ",nickName = " + nickName
                + ",userId = " + userId + ",struserid = " + struserid + ",timeStamp = " + timeStamp + ",loginEvent = " + loginEvent;
    }

}
