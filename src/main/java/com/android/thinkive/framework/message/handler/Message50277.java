/*
 * Handles a web page's request to take a photo or pick images, then optionally uploads them and
 * hands the images back to the page as Base64 text. handlerMessage copies the request options into
 * instance fields and either opens the picker directly or first shows a bottom menu;
 * toMultiImageSelect asks for permissions and starts the picker activity for a result.
 * uploadImages then posts the chosen files as a multipart form with the paramExt values cached per
 * server address, or skips the upload when no address was given. Replies are built on background
 * threads by sendMessage50274 (one image) or sendMessage50278 (several) and reach the page through
 * the JS callback or a callMessage script.
 */
package com.android.thinkive.framework.message.handler;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.ICallBack;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.network.http.HttpService;
import com.android.thinkive.framework.util.BitmapUtil;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.StringUtils;
import com.android.thinkive.framework.view.MyWebView;
import com.android.thinkive.viewlibrary.dialog.VlbBottomMenu;
import com.android.thinkive.viewlibrary.dialog.VlbMenuBean;
import com.android.thinkive.viewlibrary.imageselector.IRequestCallback;
import com.android.thinkive.viewlibrary.imageselector.utils.TKHelper;
import com.android.thinkive.viewlibrary.imageselector.utils.TkPermissionUtil;
import com.tencent.smtt.sdk.ValueCallback;
import com.jalvirex.framework.support.grand.IPermissionCallback;
import com.jalvirex.framework.support.grand.TKPermission;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 拍照，上传 **/
public class Message50277 implements IMessageHandler
{
	/**
	 * Web view of the most recent message; the reply methods attach it so the script runs in that
	 * page.
	 */
	private MyWebView mWebView;
	/**
	 * Form field prefix, passed to the picker as "fileName" and read back from its result; each
	 * uploaded part is named prefix plus index.
	 */
	private String mFileName;
	/**
	 * The paramExt value as raw text, parsed again when a single-image reply is built.
	 */
	private String mParamExt;
	private String mServerAddr;
	/**
	 * "1" turns cropping on; the picker gets it as a boolean.
	 */
	private String crop;//裁剪
	/**
	 * Width and height stay strings here and are parsed to int only when the picker starts.
	 */
	private String width;
	private String height;
	/**
	 * Quality ratio text; handlerMessage multiplies it by 100 into compressInt, so "0.8" gives 80.
	 */
	private String compress;//压缩比例
	/**
	 * Byte-size limit text; once converted to compressSizeInt, any value above zero switches
	 * encoding from quality-based to size-based compression.
	 */
	private String compressSize;//压缩大小
	/**
	 * Set only when the message asks for a JS callback; when non-null, replies go through it
	 * instead of a callMessage script.
	 */
	private ICallBack mICallback;
	/**
	 * Static, so it is shared by every instance; keyed by server address so uploadImages can find
	 * the form fields from the address the picker hands back. A later request to the same address
	 * replaces the entry, and the value is null when paramExt was not a JSON object.
	 */
	private static final Map<String, Map<String, String>> paramExtCache=new HashMap<>();

    /**
     * Picker status bar and title styling; handlerMessage reassigns them from the message with
     * these same values as fallbacks.
     */
    private String statusColor = "#ffffffff";
    private String statusStyle = "0";
    private String titleColor  = "#ff333333";

    /* 0：弹出选择菜单，1：从相册中选取，2：拍照 默认 0 */
	private String mMode = "0";

	private int compress1 = 1;

	/* 最大选择图数量 */
	private int mMaxNum = 9;
	/**
	 * Files from the latest picker result, shared by uploadImages and the reply methods; each
	 * result either refills or replaces the list.
	 */
	private ArrayList<String> paths;

	/* 压缩质量 */
	private int compressInt;

	/* 压缩大小 */
	private int compressSizeInt;
	/**
	 * Always returns the same immediate reply from buildMessageReturn(1, ...); the images
	 * themselves arrive later through the asynchronous reply methods. A mode other than "0", "1"
	 * or "2" opens nothing.
	 */
	@Override
	public String handlerMessage(Context context, AppMessage message)
	{
        final Activity curActivity = JalvirexInitializer.getInstance().getCurActivity();
		final JSONObject msg = message.getContent();
		this.mWebView = message.getWebView();
		msg.optString("moduleName");

		// The callback is only ever assigned here, so a message without "1" leaves any earlier
		// callback in place.
		if (!TextUtils.isEmpty(message.getIsJsCallBack()) && "1".equals(message.getIsJsCallBack())) {
			mICallback = message.getCallBack();
		}

		statusColor = msg.optString("statusColor");
        if (TextUtils.isEmpty(statusColor)) {
            statusColor = "#ffffffff";
        }
        statusStyle = msg.optString("statusStyle");
        if (TextUtils.isEmpty(statusStyle)) {
            statusStyle = "0";
        }
        titleColor = msg.optString("titleColor");
        if (TextUtils.isEmpty(titleColor)) {
            titleColor = "#ff333333";
        }

		mMode = msg.optString("mode");
		if (TextUtils.isEmpty(mMode)) {
		    mMode = "0";
        }

		/* 裁剪 1：裁剪 0：不裁剪 */
		crop = msg.optString("cutFlag","1");
		if (TextUtils.isEmpty(crop)) {
		    crop = "1";
        }

		compress = msg.optString("compress");
		if (TextUtils.isEmpty(compress)) {
		    compress = "1";
        }

		compressSize = msg.optString("compressSize");
		if (TextUtils.isEmpty(compressSize)) {
		    compressSize = "0";
        }

		/* 最大选择图数量 */
		String maxNumStr = msg.optString("maxNum");
		if (!TextUtils.isEmpty(maxNumStr)) {
			int maxNum = StringUtils.stringToInt(maxNumStr, mMaxNum);
			mMaxNum = maxNum;
		}
		height = msg.optString("height");
        if (TextUtils.isEmpty(height)) {
            height = "0";
        }

        width = msg.optString("width");
        if (TextUtils.isEmpty(width)) {
            width = "0";
        }

		mServerAddr = msg.optString("serverAddr");
		mFileName = msg.optString("fileName");
		if(TextUtils.isEmpty(mFileName)){
			mFileName =  "image50273";
		}
		mParamExt = msg.optString("paramExt");
		/* 缓存透传参数 */
		Map<String, String> extParams =jsonToMap(msg.optJSONObject("paramExt"));
		paramExtCache.put(mServerAddr,extParams);
		ArrayList<VlbMenuBean> menus = new ArrayList<>();

		// A non-numeric compress makes parseFloat throw here, before any picker opens; "1" gives
		// 100 and "0.5" gives 50.
		this.compressInt = (int) (Float.parseFloat(compress) * 100);

		// The cast truncates, so "150.7" gives 150; the default "0" keeps quality-based
		// compression.
		this.compressSizeInt = (int) Float.parseFloat(compressSize);
		// The mode numbering differs from the picker's scene numbering: mode 2 (camera) opens
		// scene 0, and mode 1 (album) opens scene 1.
		if ("2".equals(mMode)) {
		    toMultiImageSelect(curActivity, msg, 0);
			return MessageManager.getInstance().buildMessageReturn(1, null, null);
		} else if ("1".equals(mMode)) {
            toMultiImageSelect(curActivity, msg, 1);
            return MessageManager.getInstance().buildMessageReturn(1, null, null);
		} else if ("0".equals(mMode)) {
			VlbMenuBean cameraMenuBean = new VlbMenuBean();
			cameraMenuBean.setTitle("拍照");
			cameraMenuBean.setTag("camera");
			menus.add(cameraMenuBean);

			VlbMenuBean selectMenu = new VlbMenuBean();
			selectMenu.setTitle("从相册中选取");
			selectMenu.setTag("selected");
			menus.add(selectMenu);

			VlbMenuBean cancelMenuBean = new VlbMenuBean();
			cancelMenuBean.setTitle("取消");
			cancelMenuBean.setTag("cancel");
			menus.add(cancelMenuBean);

			// The bottom menu is shown through the support fragment manager, so it needs a
			// FragmentActivity.
			if (curActivity instanceof FragmentActivity) {

			/* 1：从相册中选取 0：拍照  2：取消 */
				VlbBottomMenu.with().setMenus(menus)
				.setOnMenuClickListener(new VlbBottomMenu.OnMenuClickListener() {

					@Override
					public void onClick(View view, VlbMenuBean vlbMenuBean) {
						// Tags map to scene modes: "selected" to 1 and "camera" to 0; "cancel"
						// keeps 2 and opens nothing.
						Integer mode = 2;
						if ("selected".equals(vlbMenuBean.getTag())) {
							mode = 1;
						}else if ("camera".equals(vlbMenuBean.getTag())){
							mode = 0;
						}

						if (!"cancel".equals(vlbMenuBean.getTag())){
							toMultiImageSelect(curActivity, msg, mode);
						}
					}
				}).show(((FragmentActivity)curActivity).getSupportFragmentManager());
			} else {
				// Without the menu the picker opens on the album, as its album item does.
				toMultiImageSelect(curActivity, msg, 1);
			}
		}
		return MessageManager.getInstance().buildMessageReturn(1, null,null);
	}

    /**
     * @param curActivity context
     * @param sceneMode mode
     */
	private void toMultiImageSelect(final Activity curActivity, JSONObject params, final int sceneMode) {
	    // Scene 0 needs the camera permission, and scene 1 needs storage, or on API 33 and up the
	    // three media read permissions; any other scene leaves permissions null and only shows a
	    // toast.
	    String[] perm = null;
	    String[] permissions = null;
	    
	    /* 首先检测是否申请了必须的权限 */
	    if (sceneMode == 0) {
            perm = new String[]{Manifest.permission.CAMERA};
            permissions = perm;
        } else if (sceneMode == 1) {
            perm = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};
            permissions = perm;
            /* 33及以上的版本需要判断读写权限 */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions = new String[] {Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO};
            }
        }
	    
	    if (permissions == null) {
	        Toast.makeText(curActivity, "请打开拍照或相册存储权限!", Toast.LENGTH_SHORT).show();
	        return;
	    }
	    
		final String[] finalPermissions = permissions;
		// The permission request and the picker launch both run inside this UI-thread runnable.
		JalvirexInitializer.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				TKPermission.with(curActivity).callback(new IPermissionCallback() {
					@Override
					public void onGrant() {
						boolean success;
						// For album picks in apps targeting SDK 30 or above on Android 11 and up,
						// all-files access is also required. Without it, the settings page opens
						// and nothing else happens, so the page must send its request again once
						// access is granted. An exception during the check counts as granted.
						if (sceneMode == 1 && curActivity.getApplicationContext().getApplicationInfo().targetSdkVersion >= 30){
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
								try {
									if (!Environment.isExternalStorageManager()) {
										Intent intent =  new Intent();
										intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
										Uri uri = Uri.fromParts("package", curActivity.getPackageName(), null);
										intent.setData(uri);
										curActivity.startActivity(intent);
										success = false;
									} else {
										success = true;
									}
								} catch (Exception e) {
									success = true;
								}
							} else {
								success = true;
							}
						} else {
							success = true;
						}

						if (!success) {
							Toast.makeText(curActivity, "安卓11及以上系统需要先授予所有文件权限！", Toast.LENGTH_SHORT).show();
							return;
						}
				        // These locals shadow the fields. If height fails to parse, neither value
				        // is set; if only width fails, height keeps its parsed value.
				        int height = 0;
				        int width = 0;
				        try {
				            height = Integer.parseInt(Message50277.this.height);
				            width = Integer.parseInt(Message50277.this.width);
				        } catch (Exception e) {
				            /* donoting */
				        }

				        Intent mIntent = new Intent();
				        mIntent.setClassName(curActivity, "com.android.thinkive.viewlibrary.imageselector.MultiImageSelectorActivity");
				        mIntent.putExtra("statusColor", statusColor);
				        mIntent.putExtra("statusStyle", statusStyle);
				        mIntent.putExtra("titleColor", titleColor);
				        // The picker always gets full quality; compressInt and compressSizeInt are
				        // applied later, when images are Base64-encoded.
				        mIntent.putExtra("compress", 100);
				        mIntent.putExtra("crop", "1".equals(crop));
				        mIntent.putExtra("width", width);
				        mIntent.putExtra("height", height);

				        mIntent.putExtra("serverAddr", mServerAddr);
				        mIntent.putExtra("fileName", mFileName);

				        // Scene 0 opens the camera and scene 1 the album; max_select_count caps
				        // how many images can be picked.
				        mIntent.putExtra("scene_mode", sceneMode);
				        mIntent.putExtra("select_count_mode", 1);
				        mIntent.putExtra("max_select_count", mMaxNum);
				        mIntent.putStringArrayListExtra("default_result", new ArrayList<String>());

						// Request code 666. A null result intent skips the upload and sends a
						// multi-image reply built from the current paths list.
						TKHelper.startActivityForResult(curActivity, mIntent, 666, new IRequestCallback() {
							@Override
							public void onActivityResult(int requestCode, int resultCode, Intent data) {
								if (data != null)
									uploadImages(resultCode,data);
								else
									sendMessageToH5(true);
							}
						});
					}

					@Override
					public void onDenied(List<String> permissionList) {
						Toast.makeText(curActivity, TkPermissionUtil.permissionDeniedPrompt(permissionList), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void needShowRationale(List<String> permissionList) {
						Toast.makeText(curActivity, TkPermissionUtil.permissionDeniedPrompt(permissionList), Toast.LENGTH_SHORT).show();
					}

				}).permissions(finalPermissions).request();
			}
		});
	}

	/**
	 * Returns null for a null object; otherwise every value is turned into text with optString, so
	 * {"a":1} becomes "a" -> "1".
	 */
	private Map<String, String> jsonToMap(JSONObject paramExt) {
		Map<String, String> params = null;
		if(paramExt != null){
			Iterator<String> keys = paramExt.keys();
			params = new HashMap<String, String>();
			while(keys.hasNext()){
				String key = keys.next();
				String val = paramExt.optString(key);
				params.put(key, val);
			}
		}
		return params;
	}

	/**
	 * Only RESULT_OK leads anywhere; any other result code sends no reply.
	 */
	private void uploadImages(int resultCode, Intent data){
		if(resultCode == Activity.RESULT_OK){

			String serverAddr = data.getStringExtra("serverAddr");
			final String fileName = data.getStringExtra("fileName");
			// With no "multi" extra, the reply uses the multi-image form.
			final boolean multi = data.getBooleanExtra("multi", true);
			Map<String,FileBody> postFiles = new HashMap<>();
			// The cached map is copied before use, so the cached entry is left as it was.
			Map<String,String> extParams = paramExtCache.get(serverAddr);
			Map<String,String> postParams = new HashMap<>();
			if(extParams != null){
				postParams = new HashMap<>(extParams);
			}
			if(paths == null){
				paths = new ArrayList<>();
			}
			String path = "";
			// A non-empty "path" extra replaces the list with that single file; an empty one falls
			// back to "select_result".
			if(data.hasExtra("path")){
				path = data.getStringExtra("path");
				if(!TextUtils.isEmpty(path)){
					paths.clear();
					paths.add(path);
				}else if(data.hasExtra("select_result")){
					paths = data.getStringArrayListExtra("select_result");
				}
			}
			// If the list is still empty, "select_result" is taken; the null check below covers an
			// intent that has no such list.
			if(paths.size() == 0 && data.hasExtra("select_result")){
				paths = data.getStringArrayListExtra("select_result");
			}
			if(paths != null){
				for(int i = 0; i < paths.size(); i++){
					FileBody fileBody = new FileBody(new File(paths.get(i)));
					// Part names are the prefix plus the index, so the default prefix yields
					// "image502730", "image502731" and so on.
					postFiles.put(fileName + i, fileBody);
				}
			}
			if (!TextUtils.isEmpty(serverAddr)) {
				// Both the success and the error callback go through postResult2Main, the error
				// one with a null response.
				HttpService.getInstance().multiPartRequest(serverAddr, postFiles, postParams, 1000000, 1, new ResponseListener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject response) {
						postResult2Main(response,paths,multi);
					}

					@Override
					public void onErrorResponse(Exception error) {
						postResult2Main(null,paths,multi);
					}
				});
			}else{
				// With no server address, nothing is uploaded and the local images go straight
				// back to the page.
				sendMessageToH5(multi);
			}
		}
	}

	/**
	 * The single form sends the first path with paramExt parsed into an object; paramExt that is
	 * not valid JSON yields error "-1" with an empty object.
	 */
	private void sendMessageToH5(boolean multi){
		if(!multi){
			String path = "";
			JSONObject paramExtJSON = null;
			if(paths != null && paths.size() > 0){
				path = paths.get(0);
			}
			try{
				if(!TextUtils.isEmpty(mParamExt)){
					paramExtJSON = new JSONObject(mParamExt);
				}else{
					paramExtJSON = new JSONObject();
				}
				sendMessage50274("0", path, paramExtJSON);
			}catch(JSONException e){
				sendMessage50274("-1", path, new JSONObject());
			}
		}else{
			sendMessage50278("0",paths);
		}
	}

	/**
	 * Makes sure handleUploadResult runs on the main looper, posting to it when called from
	 * another thread.
	 */
	private void postResult2Main(final JSONObject jsonObject, final ArrayList<String> paths,final boolean multi) {
		if (TKHelper.isMainlooper()) {
			handleUploadResult(jsonObject,paths,multi);
		}else{
			TKHelper.getManilooper().post(new Runnable() {
				@Override
				public void run() {
					handleUploadResult(jsonObject,paths,multi);
				}
			});
		}
	}

	/**
	 * For a single image, the paramExt keys are merged into the first element of the response's
	 * "results" array and picurl is added. For example, results [{"x":1}], paramExt {"k":"v"} and
	 * picurl "u" give {"x":1,"k":"v","picurl":"u"}. The multi form sends only the images. A null
	 * response gives error "-1".
	 */
	private void handleUploadResult(JSONObject jsonObject,ArrayList<String> paths,boolean multi){
		if (jsonObject != null) {
			String picurl = jsonObject.optString("picurl");
			String param_ext = mParamExt;
			/* 添加参数 */
			try {
				if(param_ext != null){
					JSONArray array = jsonObject.optJSONArray("results");
					JSONObject object;
					if(array != null){
						// An empty "results" array makes get(0) throw JSONException, which leads
						// to the "-1" reply in the catch block.
						object = (JSONObject) array.get(0);
						JSONObject new_param_ext = TextUtils.isEmpty(param_ext) ? new JSONObject() : new JSONObject(param_ext);
						if( object != null){
							Iterator<String> keys = new_param_ext.keys();
							while(keys.hasNext()){
								String key = keys.next();
								object.put(key,new_param_ext.optString(key));
							}
						}else{
							object = new_param_ext;
						}
					}else{
						// Without a "results" array, the reply object is paramExt alone, with
						// picurl added below.
						object = TextUtils.isEmpty(param_ext) ? new JSONObject() : new JSONObject(param_ext);
					}
					object.put("picurl",picurl);
					jsonObject = object;
					if(!multi) {
						sendMessage50274("0",paths.get(0), jsonObject);
					}else{
						sendMessage50278("0", paths);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(!multi) {
					sendMessage50274("-1",paths.get(0), null);
				}else{
					sendMessage50278("-1", paths);
				}
			}
		} else {
			if(!multi) {
				sendMessage50274("-1",paths.get(0), null);
			}else{
				sendMessage50278("-1", paths);
			}
		}
	}

	/**
	 * Reads the whole file into memory in 1024-byte chunks; the finally block closes both streams
	 * even if a read fails.
	 */
	private byte[] getFileBytes(String filePath) throws Exception {
        InputStream in = null;
        ByteArrayOutputStream out = null;
        byte[] fileByte;
        try{
            in =  new FileInputStream(filePath);
            out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024]; // 每次读取的字节大小
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            /* 将流中的字节转换成字节数组 */
            fileByte = out.toByteArray();
        }finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
        return fileByte;
    }

	/**
	 * The reply carries error_no, error_info, paramExt (an object or "") and base64Image. An empty
	 * path or a file that cannot be decoded gives an empty base64Image. Any exception on this
	 * thread means no reply is sent.
	 */
	private void sendMessage50274(final String error_no, final String path, final JSONObject jsonObject) {

		new Thread(new Runnable() {
			public void run() {
				try {
					String base64str = "";
					/* 没有图片不压缩 */
					if (!TextUtils.isEmpty(path)) {
						Bitmap bitmap = BitmapFactory.decodeFile(path);
						if (bitmap != null) {
							/* NO_WRAP：编码结果不含换行符 */
							base64str = Base64.encodeToString(compressBitmapByteArray(bitmap, compressSizeInt, compressInt), Base64.NO_WRAP);
						}
					}

					JSONObject onfo = new JSONObject();
					onfo.put("error_no", error_no);
		      		if("0".equals(error_no)){
	      			onfo.put("error_info","调用成功");
		      		}else{
	      	    	onfo.put("error_info","调用失败");
	      		}

		      		onfo.put("paramExt",jsonObject != null ? jsonObject : "");
		      		onfo.put("base64Image",base64str);
		      		Log.d("sendMessage50274");
					/* 如果是js原生交互，走callback方式 */
					if (mICallback != null) {
						// The callback runs on the UI thread, receiving the info object wrapped in
						// a one-element array through buildMessageReturn(0, ...).
						JalvirexInitializer.getInstance().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								JSONArray array = new JSONArray();
								array.put(onfo);
								String message = MessageManager.getInstance().buildMessageReturn(0, null, array);
								mICallback.callback(message);
							}
						});
					} else {
						AppMessage appMessage = new AppMessage(50274, onfo);
						appMessage.setWebView(mWebView);
						sendMessage2H5(appMessage);
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}

	/**
	 * Starts one thread per image, each storing its Base64 text under its index as a string. The
	 * finally block stores an entry even when decoding fails, so the count of entries always
	 * reaches the count of paths.
	 */
	private void sendMessage50278(final String error_no, final ArrayList<String> paths) {
		final ConcurrentHashMap<String, String> imgBase64Map = new ConcurrentHashMap<String, String>();
		if (paths != null) {
			for (int i = 0; i < paths.size(); i++) {
				final int finalI = i;
				new Thread(new Runnable() {
					public void run() {
						String base64str = "";
						try {
							Bitmap bitmap = BitmapFactory.decodeFile(paths.get(finalI));
							if (bitmap != null) {
								base64str = Base64.encodeToString(compressBitmapByteArray(bitmap, compressSizeInt, compressInt), Base64.NO_WRAP);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							imgBase64Map.put("" + finalI, base64str);
						}
					}
				}).start();
			}
		}
		new Thread(new Runnable() {
			public void run() {
				// Spins until every image thread has stored its entry; a null list skips the wait
				// and sends an empty array.
				while (paths != null && imgBase64Map.size() < paths.size()) {
					//do nothing
				}

				JSONArray array = new JSONArray();
				for (String key : imgBase64Map.keySet()) {
					array.put(imgBase64Map.get(key));
				}
				final JSONObject onfo = new JSONObject();
				try {
					onfo.put("error_no", error_no);
					onfo.put("error_info", "");
					onfo.put("paramExt", "");
					onfo.put("base64Image", array);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (mICallback != null) {
					JalvirexInitializer.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							JSONArray array = new JSONArray();
							array.put(onfo);
							String message = MessageManager.getInstance().buildMessageReturn(0, null, array);

							mICallback.callback(message);
						}
					});
				} else {
					AppMessage appMessage = new AppMessage(50278, onfo);
					appMessage.setWebView(mWebView);
					sendMessage2H5(appMessage);
				}
			}
		}).start();

	}

	/**
	 * Posts to the framework handler and adds funcNo (the message id) to the content. API 19 and
	 * up uses evaluateJavascript, and older versions load a javascript: URL; a message without a
	 * web view is dropped.
	 */
	private void sendMessage2H5(final AppMessage appMessage) {
		JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
			public void run() {
				if (appMessage != null && appMessage.getWebView() != null) {
					JSONObject onfo = appMessage.getContent();
					if (onfo != null) {
						try {
							onfo.put("funcNo", appMessage.getMsgId());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						int currentapiVersion = android.os.Build.VERSION.SDK_INT;
						if (currentapiVersion >= 19) {
							appMessage.getWebView().evaluateJavascript("javascript:callMessage(" + onfo.toString() + ")", new ValueCallback<String>() {
								@Override
								public void onReceiveValue(String value) {
								}
							});
						} else {
							appMessage.getWebView().loadUrl("javascript:callMessage(" + onfo.toString() + ")");
						}
					}
				}
			}
		});
	}

    /**
     * A limit above zero selects size-based compression, and otherwise quality is used, for
     * example 100 when compress is "1".
     */
    private static byte[] compressBitmapByteArray(Bitmap bmp, int limitSize, int quality) {
        if (limitSize > 0) {
            return BitmapUtil.compressBitmapByteArraySize(bmp, limitSize);
        }
        return BitmapUtil.compressBitmapByteArrayQuality(bmp, quality);
    }
}
