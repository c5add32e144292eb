/*
 * Holds the state kept for one detachable-service registration: an id, a long flag, a
 * receive-event callback and a first-registration marker. The marker starts false, the id and the
 * callback start null, and the flag starts at zero until set.
 */
package com.soltetra.evsavel.detachableservice.bean;

import com.soltetra.evsavel.detachableservice.EvsaVelDetachableService;

public class EvsaVelDetachableServiceData {
    /**
     * 是否第一次注册
     */
    private boolean isFirstRegister = false;

    /**
     * Reads the same field that setFirstRegister writes; a new object reports false until that
     * setter is called with true.
     */
    public boolean isFirstRegister() {
        return isFirstRegister;
    }

    public void setFirstRegister(boolean firstRegister) {
        isFirstRegister = firstRegister;
    }
    /**
     * id
     */
    private String detachableId;
    /**
     * 服务标志
     */
    private long serverFlag;
    /**
     * 接收事件
     */
    private EvsaVelDetachableService.EvsaVelDetachableServiceReceiveEvent evsaVelDetachableServiceReceiveEvent;

    public String getDetachableId() {
        return detachableId;
    }

    public void setDetachableId(String detachableId) {
        this.detachableId = detachableId;
    }


    public long getServerFlag() {
        return serverFlag;
    }

    public void setServerFlag(long serverFlag) {
        this.serverFlag = serverFlag;
    }


    public EvsaVelDetachableService.EvsaVelDetachableServiceReceiveEvent getEvsaVelDetachableServiceReceiveEvent() {
        return evsaVelDetachableServiceReceiveEvent;
    }

    /**
     * Stores the listener reference as given; null is accepted and is also the starting value.
     */
    public void setEvsaVelDetachableServiceReceiveEvent(EvsaVelDetachableService.EvsaVelDetachableServiceReceiveEvent evsaVelDetachableServiceReceiveEvent) {
        this.evsaVelDetachableServiceReceiveEvent = evsaVelDetachableServiceReceiveEvent;
    }



}
