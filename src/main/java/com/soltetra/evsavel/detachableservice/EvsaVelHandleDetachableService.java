package com.soltetra.evsavel.detachableservice;

/**
 * Receives raw data for detachable services from the SDK; svrflag is passed but not read by the
 * handler built in EvsaVelDetachableService.
 */
public interface EvsaVelHandleDetachableService {
    public void handleDetachableServiceData(int svrflag, String data);
}
