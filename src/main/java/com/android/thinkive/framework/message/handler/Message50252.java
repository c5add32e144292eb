/*
 * Shows a multi-level linked wheel picker built from JSON sent by the page, and returns the chosen
 * values asynchronously. handlerMessage parses the "data" array into parallel label and value
 * lists for up to three levels. showPickView posts a runnable to the framework handler, which
 * builds the popup and anchors it at the bottom of mView. When the user picks an entry, the
 * listener joins the chosen values with "|" and passes the result to itemCallback, which sends it
 * together with the selector. The lists are fields, so parsing must finish before the posted
 * runnable or the selection listener reads them.
 */
package com.android.thinkive.framework.message.handler;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.ICallBack;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.viewlibrary.wheelview.OptionsPopupWindow;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多级联动选择器
 *
 */
public class Message50252 implements IMessageHandler {

	/**
	 * Recreated inside the posted runnable on every show, so it always refers to the most recently
	 * shown popup.
	 */
	OptionsPopupWindow pwOptions;

	String mSourceModule;
	String mData;
	/**
	 * Number of picker levels: 2 adds the children of each top node, 3 also adds grandchildren,
	 * and 0 (key absent) or 1 gives a single level; a value above 3 behaves like 2.
	 */
	int mColumn;
	String mSelector;
	private ICallBack mICallback;
	AppMessage appMessage;
	Context mContext;
	/**
	 * Labels and values are kept in parallel lists with identical indices, so a wheel position
	 * maps directly to a value; options2Items.get(i) holds the children of top node i, and
	 * options3Items.get(i).get(j) holds the children of that child.
	 */
	private ArrayList<String> options1Items = new ArrayList<String>();
	private ArrayList<ArrayList<String>> options2Items = new ArrayList<ArrayList<String>>();
	private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<ArrayList<ArrayList<String>>>();
	private ArrayList<String> options1Values = new ArrayList<String>();
	private ArrayList<ArrayList<String>> options2Values = new ArrayList<ArrayList<String>>();
	private ArrayList<ArrayList<ArrayList<String>>> options3Values = new ArrayList<ArrayList<ArrayList<String>>>();
	View mView;

	public Message50252(View mView){
		this.mView = mView;
	}

	/**
	 * For MessageService's lookup; the picker then shows over the calling activity's window.
	 */
	public Message50252(){
	}

	@Override
	public String handlerMessage(Context context, AppMessage appMessage) {
		this.mContext = context;
		this.appMessage = appMessage;
		// The decor view is used only when no view came through the constructor and the context is
		// an Activity; otherwise mView is left as it was.
		if (mView == null && context instanceof Activity) {
			mView = ((Activity) context).getWindow().getDecorView();
		}
		String isJsCallBack = appMessage.getIsJsCallBack();
		// The callback is kept only when isJsCallBack is exactly "1"; itemCallback later uses its
		// presence to decide whether to change the message id.
		if (!TextUtils.isEmpty(isJsCallBack) && "1".equals(isJsCallBack)) {
			mICallback = appMessage.getCallBack();
		}
		JSONObject content = appMessage.getContent();
		mSourceModule = content.optString("moduleName");
		mData = content.optString("data");
		mColumn = content.optInt("column");
		mSelector = content.optString("selector");
		//数据解析
		try {
			// A malformed "data" string or child array stops parsing part way; the picker is then
			// not shown, since the lists filled before the failure are incomplete.
			JSONArray jsonArray = new JSONArray(mData);

			// Both calls walk the same array in the same order, so options1Items and
			// options1Values always have the same length.
			options1Items = getItemArray(jsonArray, "label");
			options1Values = getItemArray(jsonArray, "value");

			//二级联动
			if(mColumn > 1){
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonChild = jsonArray.getJSONObject(i);
					// Each node at this level must carry a "children" array; if it is missing or
					// not valid JSON, the JSONArray constructor throws and the picker is not
					// shown.
					String jsonChildStr = jsonChild.optString("children");
					JSONArray jsonArrayChild = new JSONArray(jsonChildStr);
					ArrayList<String> optionItems = getItemArray(jsonArrayChild, "label");
					ArrayList<String> optionValues = getItemArray(jsonArrayChild, "value");
					options2Items.add(optionItems);
					options2Values.add(optionValues);

					//三级联动
					if (mColumn == 3) {
						ArrayList<ArrayList<String>> options3ItemChildArray = new ArrayList<ArrayList<String>>();
						ArrayList<ArrayList<String>> options3ValueChildArray = new ArrayList<ArrayList<String>>();
						for (int j = 0; j < jsonArrayChild.length(); j++) {
							JSONObject jsonChild3 = jsonArrayChild.getJSONObject(j);
							String jsonChildStr3 = jsonChild3.optString("children");
							JSONArray jsonArrayChild3 = new JSONArray(jsonChildStr3);
							ArrayList<String> optionItemsChild = getItemArray(jsonArrayChild3, "label");
							ArrayList<String> optionValuesChild = getItemArray(jsonArrayChild3, "value");
							options3ItemChildArray.add(optionItemsChild);
							options3ValueChildArray.add(optionValuesChild);
						}
						options3Items.add(options3ItemChildArray);
						options3Values.add(options3ValueChildArray);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return MessageManager.getInstance().buildMessageReturn(1, null, null);
		}
		// The picker is only shown when parsing succeeded; the handler returns success either way.
		showPickView();

		String messageReturn = MessageManager.getInstance().buildMessageReturn(1, null, null);
		return messageReturn;
	}

	/**
	 * Collects one field from every object in the array, using optString, so a node without that
	 * key contributes "" and keeps index alignment; an element that is not an object throws.
	 */
	private ArrayList<String> getItemArray(JSONArray jsonArray, String nodeLabel) throws JSONException {
		ArrayList<String> optionItems = new ArrayList<String>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonLabel = jsonArray.getJSONObject(i);
			optionItems.add(jsonLabel.optString(nodeLabel));
		}
		return optionItems;
	}

	/**
	 * 展示 picker 控件
	 */
	private void showPickView() {
		Handler handler = JalvirexInitializer.getInstance().getHandler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				pwOptions = new OptionsPopupWindow(mContext);
		    	//三级选择器
				pwOptions.setPicker(options1Items, options2Items.size() == 0 ? null : options2Items,
						options3Items.size() == 0 ? null : options3Items, true);
				pwOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2, int options3) {
						// Example: with column 3 and wheel positions (1, 0, 2), the result is top
						// value 1, then "|" and child 0 of top 1, then "|" and grandchild 2 of
						// that child, as in "B|B1|B1c".
						String text = options1Values.get(options1)
								+ (mColumn>1 ? "|" + options2Values.get(options1).get(option2) : "")
								+ (mColumn == 3 ? "|" + options3Values.get(options1).get(option2).get(options3) : "");
						Log.d("text = " + text);
						itemCallback(text);

					}
				});
				// Needs a non-null anchor; mView comes from the constructor or from the activity's
				// decor view.
				pwOptions.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
			}
		});
	}

	/**
	 * Sends {"value": joined values, "selector": selector from the request} back through the
	 * message manager's async JS callback.
	 */
	public void itemCallback(String value) {
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put("value", value);
			jsonData.put("selector", mSelector);

			//如果sdk有回调，走回调
			//否则主动向js发信息
			if (mICallback == null) {
				// With no SDK callback, the incoming message is reused but renumbered 50253, so
				// the page receives the selection as a separate message instead of as a reply.
				appMessage.setMsgId(50253);
			}
			MessageManager.getInstance().onJsAsynCallback(appMessage, jsonData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
