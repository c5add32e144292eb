// Stand-in for the share SDK's (cn.sharesdk, ShareSDK) QQ platform: its name.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
