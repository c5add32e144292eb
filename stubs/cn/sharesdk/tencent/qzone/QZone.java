// Stand-in for the share SDK's (cn.sharesdk, ShareSDK) QQ zone platform: its name.
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
