// Stand-in for the share SDK's (cn.sharesdk, ShareSDK) WeChat moments platform: its name.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
