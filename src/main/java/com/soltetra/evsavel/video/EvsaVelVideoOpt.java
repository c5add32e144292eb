/*
 * Plain holder of video settings, passed to EvsaVelVideo.setVideoOpt and returned by getVideoOpt.
 * Every int field except mCameraFacing starts at -1, which setVideoOpt treats as leaving that core
 * option unchanged. mode and quality start as LOCAL and GOOD. The nested enums carry the integer
 * codes that setVideoOpt sends to the core. toStrVideoOpt formats every field on one line for
 * logging, and mCameraFacing is not sent by setVideoOpt.
 */
package com.soltetra.evsavel.video;

import com.soltetra.evsavel.EvsaVelCoreSDK;

/**
 * 
 * 音视频配置信息(使用AnyChatVideo显示本地视频和远程视频)
 * 
 */
public	class EvsaVelVideoOpt {
	
	/**
	 * setVideoOpt writes option 35 only while this is LOCAL; with SERVER that write is skipped.
	 */
	public EvsaVelVideoMode mode = EvsaVelVideoMode.BRAC_VIDEO_MODE_LOCAL;
	
	/**
	 * 视频质量，码率设置为0时使用
	 */
	public EvsaVelVideoQuality quality = EvsaVelVideoQuality.EVSAVEL_VIDEO_QUALITY_GOOD;
	
	/**视频编码预设值<br>
	 * 预设值预设范围1-3<br>
	 * 预设值1：编码效率优先，采集的分辨率、帧率降低<br>
	 * 预设值2：编码性能优先，采集的分辨率、帧率有限制<br>
	 * 预设值3：编码质量优先，提高采集的分辨率、帧率
	 */
	public int preset = -1;
	
	/** 本地视频采集分辨率，宽度*/
	public int width =-1;
	
	/**视频编码器采集高度*/
	public int height = -1;
	
	/**
	 * 码流控制：<br>
	 * 如果用户不想使用该模式，请将其值设置为0，将会自动转为{EvsaVelVideoOpt.quality}，视频质量参数
	 */
	public int bitRate = -1;
	
	/**视频采集编码帧率*/
	public int fps = -1;
	
	/** 视频编码器GOP设置*/
	public int gop = -1;
	
	/**视频显示模式
	 * 0:裁剪模式，会以尽量大的比例绘制视频，但不会图像不会变形；
	 * 1:图像缩放模式，尽量拉伸图像到窗口大小；
	 * 2:视频按窗口大小按比例缩放模式，图像变形；
	 * 3:等比缩放模式，图像长宽比不变，按最小边来缩放的;
	 */
	public int overlay  = -1;

	/**
	 * 视频旋转模式: 
	 *1：旋转90度，左右翻转;
	 *2:旋转180度;
	 *3:旋转270度;
	 *0:不旋转;   
	 */
	public int rotateMode = -1;
	
	/**视频颜色偏差调整*/
	public int colorDeviation = -1;
	
	/**使用GPU编码和渲染视频 0不使用1使用*/
	public int GPURender  = -1;
	
	/**
	 * 视频采集及显示是否开启自动旋转功能，0：不自动  1：自动
	 */
	public int autoRotation = -1;
	
	/**远程点对点视频，1 允许， 0拒绝*/
	public int P2P = -1;
	
	/** 是否使用硬编采集编码和硬编解码解码视频 0：表示不使用，1：表示使用*/
	public int HWCodec = -1;
	
	/**摄像头方位：0:背面，1:前置*/
	public int mCameraFacing;
	
	public EvsaVelVideoOpt() {
		// Calling getClass on the static camera helper throws NullPointerException while that
		// helper is null, so an options object can only be built after it exists.
		EvsaVelCoreSDK.mCameraHelper.getClass();
		// 1 selects the front camera, the same index EvsaVelCamera.open() passes in capture mode
		// 3.
		mCameraFacing = 1;
	}

	/** 视频模式 */
	public enum EvsaVelVideoMode{
		/**
		 * 使用SDK内核的服务器参数自动配置
		 */
		BRAC_VIDEO_MODE_SERVER(0),
		/**
		 * 使用本地参数自行配置
		 */
		BRAC_VIDEO_MODE_LOCAL(1);
		/**
		 * Read from the same package: LOCAL's 1 is the value setVideoOpt compares against and
		 * writes.
		 */
		protected int  videoMode;
		private EvsaVelVideoMode(int mode){
			videoMode = mode;
		}
	}
	
	/**
	 * 视频质量
	 */
	public enum EvsaVelVideoQuality{
		/**
		 * 一般质量等级
		 */
		EVSAVEL_VIDEO_QUALITY_NORMAL(2),
		/**
		 * 良好质量等级
		 */
		EVSAVEL_VIDEO_QUALITY_GOOD(3),
		/**
		 * 最佳质量等级
		 */
		EVSAVEL_VIDEO_QUALITY_BEST(4);
		/**
		 * Sent to core option 31 only when bitRate is 0; the default GOOD sends 3.
		 */
		protected int quality;
		private EvsaVelVideoQuality( int quality){
			this.quality = quality;
		}
	}
	
	/**
	 * 视频编码预设值
	 */
	public enum EvsaVelVideoPresetStrategu{
		/**
		 * 编码效率优先，采集的分辨率、帧率降低
		 */
		EVSAVEL_VIDEO_PRESET_EFFICIENCY(1),
		/**
		 * 编码性能优先，采集的分辨率、帧率有限制
		 */		
		EVSAVEL_VIDEO_PRESET_PERFORMANCE(2),
		/**
		 * 编码质量优先，提高采集的分辨率、帧率
		 */		
		EVSAVEL_VIDEO_PRESET_QUALITY(3);
		/**
		 * Codes 1 to 3 line up with the range documented on the preset field, but nothing here
		 * turns an enum constant into that field.
		 */
		protected int preset;
		private EvsaVelVideoPresetStrategu(int preset){
			this.preset = preset;
		}
	}
	/**
	 * 视频采集分辨率预设值
	 */
	public enum EvsaVelVideoDefinitionStrategy{
		/**
		 * 标清
		 */
		STANDARD_DEFINITION(1),
		/**
		 * 一般
		 */		
		GENERAL_DEFINITION(2),
		/**
		 * 高清
		 */		
		HIGH_DEFINITION(3);
		protected int definition;
		private EvsaVelVideoDefinitionStrategy(int definition){
			this.definition = definition;
		}
	}
	/**
	 * Joins the fields in declaration order with full-width commas. Enums print by constant name
	 * rather than code, for example mode=BRAC_VIDEO_MODE_LOCAL.
	 */
	public String toStrVideoOpt(){
		
		StringBuffer sBuffer = new StringBuffer();
		
		sBuffer.append("mode=" +mode)
		.append("，quality=" +quality)
		.append("，preset=" +preset)
		.append("，width=" +width)
		.append("，height=" +height)
		.append("，bitRate=" +bitRate)
		.append("，fps=" +fps)
		.append("，gop=" +gop)
		.append("，overlay=" +overlay)
		.append("，rotateMode=" +rotateMode)
		.append("，colorDeviation=" +colorDeviation)
		.append("，GPURender=" +GPURender)
		.append("，autoRotation=" +autoRotation)
		.append("，P2P=" +P2P)
		.append("，HWCodec=" +HWCodec)
		.append("，mCameraFacing=" +mCameraFacing);
		
		return sBuffer.toString();
	}
}
