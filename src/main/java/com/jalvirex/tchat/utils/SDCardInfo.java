package com.jalvirex.tchat.utils;

/**
 * A storage volume found by DeviceUtil.getSDCardInfo.
 */
public class SDCardInfo {
	private String mountPoint;
	private boolean mounted;

	public void setMountPoint(String mountPoint) {
		this.mountPoint = mountPoint;
	}

	public void setMounted(boolean mounted) {
		this.mounted = mounted;
	}
}
