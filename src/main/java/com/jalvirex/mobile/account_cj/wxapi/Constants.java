/*
 * Holds the WeChat open platform app id and app secret as public string constants.
 */
package com.jalvirex.mobile.account_cj.wxapi;

public class Constants {

    /**
     * 微信开放平台申请到的app_id
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * 微信分配的appsecret
     */
    public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
}
