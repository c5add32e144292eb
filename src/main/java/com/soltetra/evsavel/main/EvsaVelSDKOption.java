package com.soltetra.evsavel.main;

/**
 * SDK options held by EvsaVelSDK.
 */
public class EvsaVelSDKOption {
}
