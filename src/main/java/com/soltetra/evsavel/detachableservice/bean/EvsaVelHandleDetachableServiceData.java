/*
 * Carries the arguments of one outgoing detachable-service request: service object, app id, target
 * user id, sync value, data string, timeout and command number. It has no checks or defaults of
 * its own, so strings start null and the three ints start at zero until set.
 */
package com.soltetra.evsavel.detachableservice.bean;

public class EvsaVelHandleDetachableServiceData {
    /**
     * 服务id
     */
    private String serverobject;
    /**
     * appid
     */
    private String appid;
    /**
     * 要主动发送的userid
     */
    private String userid;
    /**
     * 同步
     */
    private int sync;
    /**
     * 发送的数据
     */
    private String databuf;
    /**
     * 超时时间
     */
    private int timeout;
    /**
     * 发送命令
     */
    private int cmd;

    /**
     * The command number is stored as given; nothing here limits its range.
     */
    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public String getServerobject() {
        return serverobject;
    }

    public void setServerobject(String serverobject) {
        this.serverobject = serverobject;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * Stored as a plain int; this class attaches no meaning to particular values.
     */
    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public String getDatabuf() {
        return databuf;
    }

    public void setDatabuf(String databuf) {
        this.databuf = databuf;
    }

    /**
     * Stored as a plain int; no unit is fixed here and zero is the starting value.
     */
    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
