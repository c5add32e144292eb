// Stand-in for the share SDK's entry (cn.sharesdk, ShareSDK): a platform by its name.
package cn.sharesdk.framework;

public class ShareSDK {

    public static Platform getPlatform(String name) {
        return name == null ? null : new Platform(name);
    }
}
