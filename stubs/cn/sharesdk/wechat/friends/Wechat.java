// Stand-in for the share SDK's (cn.sharesdk, ShareSDK) WeChat friends platform: its name.
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
