/*
 * Reads the entity from EvsaVelConfigService and writes its values into the SDK as integer
 * options. The video bitrate, quality, frame rate, resolution and preset are set only when
 * configMode is 1. P2P, overlay, codec, rotation, capture and display drivers, audio drivers, GPU
 * rendering, auto-rotation and echo cancellation are set on every call. A few options get fixed
 * values, and configMode itself is passed through.
 */
package com.jalvirex.fxc.evsavel.constants;

import com.soltetra.evsavel.EvsaVelCoreSDK;

/**
 * Applies the SDK options from EvsaVelConfigService; it is called by initSDK after InitSDK.
 */
public class EvsaVelConstantSetting {

    static final int APN_TYPE_IPv4 = 1; //IPv4 only
    static final int APN_TYPE_IPv6 = 2; //IPv6 only
    static final int APN_TYPE_IPv4_IPv6 = 3; //IPv4 + IPv6

    /**
     * SDK参数设置方法，更多设置参考AnyChat平台在线文档
     */
    public static void SDKOptionConfig() {
        EvsaVelConfigEntity pConfig = EvsaVelConfigService.initConfig();

        // Any other configMode skips the per-stream video values and leaves them at the SDK
        // defaults.
        if (pConfig.configMode == 1) {
            // 本地视频的参数设置
            EvsaVelCoreSDK.SetSDKOptionInt(30, pConfig.videoBitrate); // 视频码率
            EvsaVelCoreSDK.SetSDKOptionInt(31, pConfig.videoQuality); // 视频质量
            EvsaVelCoreSDK.SetSDKOptionInt(33, pConfig.videoFps);
            // Gets twice the frame rate; for example, videoFps 15 sets 30.
            EvsaVelCoreSDK.SetSDKOptionInt(32, pConfig.videoFps * 2);
            EvsaVelCoreSDK.SetSDKOptionInt(38, pConfig.resolution_width);
            EvsaVelCoreSDK.SetSDKOptionInt(39, pConfig.resolution_height);
            EvsaVelCoreSDK.SetSDKOptionInt(34, pConfig.videoPreset);
        }

        // 开启/关闭P2P
        EvsaVelCoreSDK.SetSDKOptionInt(40, pConfig.enableP2P);

        // 本地视频覆盖模式
        EvsaVelCoreSDK.SetSDKOptionInt(92, pConfig.videoOverlay);

        // 使用硬件编解码
        EvsaVelCoreSDK.SetSDKOptionInt(18, pConfig.useHWCodec);

        EvsaVelCoreSDK.SetSDKOptionInt(
                94, pConfig.videorotatemode);

        // 视频采集驱动
        EvsaVelCoreSDK.SetSDKOptionInt(95, pConfig.videoCapDriver);

        EvsaVelCoreSDK.SetSDKOptionInt(96, pConfig.fixcolordeviation);

        // 视频显示驱动
        EvsaVelCoreSDK.SetSDKOptionInt(83, pConfig.videoShowDriver);

        // 音频输出驱动设置
        EvsaVelCoreSDK.SetSDKOptionInt(70, pConfig.audioPlayDriver);
        // 音频采集驱动设置
        EvsaVelCoreSDK.SetSDKOptionInt(74, pConfig.audioRecordDriver);

        // 是否启用GPU渲染
        EvsaVelCoreSDK.SetSDKOptionInt(84, pConfig.videoShowGPURender);
        // 设置视频自动旋转功能
        EvsaVelCoreSDK.SetSDKOptionInt(98, pConfig.videoAutoRotation);

        // 设置回音消除参数
        EvsaVelCoreSDK.SetSDKOptionInt(3, pConfig.enableAEC);

        // These three are fixed values, not taken from the configuration.
        EvsaVelCoreSDK.SetSDKOptionInt(1, 0);
        EvsaVelCoreSDK.SetSDKOptionInt(2, 1);
        EvsaVelCoreSDK.SetSDKOptionInt(4, 1);

        // 视频设置参数
        EvsaVelCoreSDK.SetSDKOptionInt(35, pConfig.configMode);

        // Also fixed, set last.
        EvsaVelCoreSDK.SetSDKOptionInt(144, 2);
    }
}
