// Stand-in for the share SDK's (cn.sharesdk, ShareSDK) Sina Weibo platform: its name.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
