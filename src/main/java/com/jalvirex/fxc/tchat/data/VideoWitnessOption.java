package com.jalvirex.fxc.tchat.data;

/**
 * Video server, login and room for the two-page witness (TChatVideoWitnessCommonAct).
 */
public class VideoWitnessOption {
    private String videoIp;
    private int videoPort;
    private String loginName;
    private String loginPwd;
    private int roomId;
    private String roomPwd;
    private String showStaffInfo;

    public VideoWitnessOption(String videoIp, int videoPort, String loginName, int roomId) {
        this.videoIp = videoIp;
        this.videoPort = videoPort;
        this.loginName = loginName;
        this.roomId = roomId;
    }

    public String getVideoIp() {
        return videoIp;
    }

    public int getVideoPort() {
        return videoPort;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }

    public int getRoomId() {
        return roomId;
    }

    public String getRoomPwd() {
        return roomPwd;
    }

    public void setRoomPwd(String roomPwd) {
        this.roomPwd = roomPwd;
    }

    public String getShowStaffInfo() {
        return showStaffInfo;
    }

    public void setShowStaffInfo(String showStaffInfo) {
        this.showStaffInfo = showStaffInfo;
    }
}
