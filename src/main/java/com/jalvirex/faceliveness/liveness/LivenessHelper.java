/*
 * Hands out one shared ISilentLiveness, created as a SenseInteractiveLivenessV3Impl on the first
 * getInstance call.
 */
package com.jalvirex.faceliveness.liveness;

import com.jalvirex.faceliveness.liveness.impl.SenseInteractiveLivenessV3Impl;

public class LivenessHelper {
    private LivenessHelper() {
    }

    private static ISilentLiveness warpInstance;

    public static ISilentLiveness getInstance() {
        // The outer check skips locking once the instance exists. The inner check, made under the
        // class lock, stops two threads that both passed the first check from each creating an
        // instance.
        if (null == warpInstance) {
            synchronized (LivenessHelper.class) {
                if (null == warpInstance) {
                    warpInstance = new SenseInteractiveLivenessV3Impl();
                }
            }
        }
        return warpInstance;
    }
}
