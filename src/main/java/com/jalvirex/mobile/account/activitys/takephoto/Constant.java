/*
 * Shared intent extra keys and request-type codes for the take-photo screens. ACTION_CAMERA is
 * also CameraActivity's default when the CAMERA_TYPE extra is absent.
 */
package com.jalvirex.mobile.account.activitys.takephoto;

public interface Constant {
	/**
	 * 拍照 0x0080C000
	 */
	public final static int ACTION_CAMERA = 0x0080C000;

	/**
	 * 系统相机传入参数名 CAMERA_TYPE
	 */
	public final static String ACTION_CAMERA_PARAM="CAMERA_TYPE";

	/**
	 * 选择照片 0x0080C001
	 */
	public final static int ACTION_SELECTPHOTO = 0x0080C001;

	/**
	 * 照片试题传送参数名 PHOTO_PARAM
	 */
	public final static String PHOTO_PARAM = "PHOTO_TYPE";
	
	/**
	 * action:com.jalvirex.action.VIDEORESULT
	 */
	public final static String VIDEO_RESULT = "com.jalvirex.action.VIDEORESULT";
}
