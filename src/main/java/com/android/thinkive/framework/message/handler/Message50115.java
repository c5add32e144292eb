/*
 * Opens a web page in a new activity when an app message asks for one. It reads the page options
 * from the message's JSON content, filling in defaults, and may insert flag parameters before the
 * URL's anchor and URL-encode the URL. It then checks that moduleName and url are non-empty. On
 * success it posts a Runnable that puts every option into an Intent as a string extra and starts
 * the target activity, and it returns a success result without waiting for the launch. The
 * Runnable reads url, moduleName and the three option fields when it runs, not when it is posted.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.activity.JalvirexWebActivity;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;

import java.net.URLEncoder;

import org.json.JSONObject;

public class Message50115 implements IMessageHandler {

	private String openLoadBar;
	private String clearWebCache;
	private String isSupportPullDownRefresh;
	private String url;
	private String moduleName;
	/**
	 * Null here makes getTagActivity fall back to JalvirexWebActivity.
	 */
	private Class<JalvirexWebActivity> tagActivityClass;

	public Message50115() {
	}

	/**
	 * 创建实例 如果使用默认Activity页面，直接使用{@link #Message50115()}
	 * @param tagActivityClass 目标activity，如果为null，则用默认的
	 */
	public Message50115(Class<JalvirexWebActivity> tagActivityClass){
		this.tagActivityClass = tagActivityClass;
	}

	@Override
	public String handlerMessage(final Context context, AppMessage appMessage) {
			JSONObject content = appMessage.getContent();
			moduleName = content.optString("moduleName");
			url = content.optString("url", "");
			final String isExtShare = content.optString("isExtShare", "0");
			final String isShowShareBtn = content.optString("isShowShareBtn", "0");
			final String shareExtParam = content.optString("shareExtParam");
			final String statusColor = content.optString("statusColor", "");
			final String statusStyle = content.optString("statusStyle", "1");
			final String title = content.optString("title");
			final String titleColor = content.optString("titleColor", "");
			final String isChangeTitle = content.optString("isChangeTitle", "0");
			final String isShowBackBtn = content.optString("isShowBackBtn", "1");
			final String isShowCloseBtn = content.optString("isShowCloseBtn", "0");
			final String bgColor = content.optString("bgColor");
			final String btnColor = content.optString("btnColor");
			final String isEncodeUrl = content.optString("isEncodeURL", "0");
			final String exParamFlagChars = content.optString("exParamFlagChars");
			final String btnMode = content.optString("btnMode", "0");
			final String loadingGIF = content.optString("loadingGIF", "");
			final String loadFailedImage = content.optString("loadFailedImage", "");
			String isShowLoading = content.optString("isShowLoading", "");
			// A non-empty isShowLoading overrides openLoadBar with the inverse value: "1" gives
			// "0", and any other value gives "1". Only when isShowLoading is empty is openLoadBar
			// read directly, defaulting to "0".
			if(!TextUtils.isEmpty(isShowLoading)) {
				if ("1".equals(isShowLoading)) {
					openLoadBar = "0";
				} else {
					openLoadBar = "1";
				}
			} else {
				openLoadBar = content.optString("openLoadBar", "0");
			}
			clearWebCache = content.optString("clearWebCache", "0");
			isSupportPullDownRefresh = content.optString("isSupportPullDownRefresh", "0");

			//向链接追加flag参数
			if(!TextUtils.isEmpty(exParamFlagChars)){
				//有锚点
				if(url.indexOf("#") > 0){
					StringBuilder sb = new StringBuilder();
					String urlStr1 = url.substring(0, url.indexOf("#"));
					String urlStr2 = url.substring(url.indexOf("#"), url.length());
					sb.append(urlStr1);
					if(!urlStr1.contains("?")){
						sb.append("?");
					}
					url = sb.append(exParamFlagChars).append(urlStr2).toString();
				}
			}
			if("1".equals(isEncodeUrl)){
				try {
					// Encoding runs after the flag insertion, so the anchor and the inserted flags
					// are encoded too. If encoding throws, url keeps its unencoded value.
					url = URLEncoder.encode(url, "utf-8");
				} catch (Exception e) {
				}
			}
			// The check runs after the URL rewriting and returns error code -5011501.
			if (moduleName.isEmpty() || url.isEmpty()) {
				return MessageManager.getInstance(context).buildMessageReturn(-5011501, "链接地址不能为空", null);
			} else {
				// The launch is queued on the framework handler, so the success result below is
				// returned before the activity starts.
				JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(context, getTagActivity());
						intent.putExtra("moduleName", moduleName);
						intent.putExtra("btnMode", btnMode);
						intent.putExtra("isExtShare", isExtShare);
						intent.putExtra("isShowShareBtn", isShowShareBtn);
						intent.putExtra("shareExtParam", shareExtParam);
						intent.putExtra("url", url);
						intent.putExtra("statusColor", statusColor);
						intent.putExtra("statusStyle", statusStyle);
						intent.putExtra("title", title);
						intent.putExtra("titleColor", titleColor);
						intent.putExtra("bgColor", bgColor);
						intent.putExtra("btnColor", btnColor);
						intent.putExtra("isChangeTitle", isChangeTitle);
						intent.putExtra("isShowBackBtn", isShowBackBtn);
						intent.putExtra("isShowCloseBtn", isShowCloseBtn);
						intent.putExtra("openLoadBar", openLoadBar);
						intent.putExtra("clearWebCache", clearWebCache);
						intent.putExtra("isSupportPullDownRefresh", isSupportPullDownRefresh);
						intent.putExtra("loadingGIF", loadingGIF);
						intent.putExtra("loadFailedImage", loadFailedImage);
						// NEW_TASK lets startActivity work when the context passed in is not an
						// Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
			}
			return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
	}

	private Class<?> getTagActivity() {
		return tagActivityClass == null ? JalvirexWebActivity.class : tagActivityClass;
	}
}
