package com.jalvirex.fxc.evsavel.constants;

/**
 * Video server, login and room for the two-page witness (EvsaVelVideoWitnessCommonAct).
 */
public class VideoWitnessOption {
    private final String videoIp;
    private final int videoPort;
    private final String loginName;
    private final int roomId;
    private String loginPwd;
    private String roomPwd;
    private String roomName;
    private String appId;
    private String showStaffInfo;

    public VideoWitnessOption(String videoIp, int videoPort, String loginName, int roomId) {
        this.videoIp = videoIp;
        this.videoPort = videoPort;
        this.loginName = loginName;
        this.roomId = roomId;
    }

    public String getVideoIp() { return videoIp; }
    public int getVideoPort() { return videoPort; }
    public String getLoginName() { return loginName; }
    public int getRoomId() { return roomId; }
    public String getLoginPwd() { return loginPwd; }
    public void setLoginPwd(String loginPwd) { this.loginPwd = loginPwd; }
    public String getRoomPwd() { return roomPwd; }
    public void setRoomPwd(String roomPwd) { this.roomPwd = roomPwd; }
    public String getRoomName() { return roomName; }
    public void setRoomName(String roomName) { this.roomName = roomName; }
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getShowStaffInfo() { return showStaffInfo; }
    public void setShowStaffInfo(String showStaffInfo) { this.showStaffInfo = showStaffInfo; }
}
