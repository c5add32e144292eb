// Stand-in for the share SDK's (cn.sharesdk, ShareSDK) Tencent Weibo platform: its name.
package cn.sharesdk.tencent.weibo;

public class TencentWeibo {
    public static final String NAME = "TencentWeibo";
}
