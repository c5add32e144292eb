/*
 * Turns an H5 request for a picture into a launch of the image selector activity. It reads the
 * picker options from the message, chooses camera or album, either directly or through a bottom
 * menu, and asks for the runtime permissions that mode needs. The selector's result goes to
 * uploadImages. That method either posts the files as a multipart request to the given server
 * address or skips straight to the reply. The reply goes out as message 50274 for one image or
 * 50278 for several, each image compressed and Base64-encoded. A JS callback receives it when the
 * request asked for one; otherwise the web view's callMessage receives it.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Options, picked paths, web view and callback are instance fields written by handlerMessage and
 * read later by the asynchronous result chain, so each new request overwrites what an earlier,
 * still pending one will see.
 */
public class Message50273 implements IMessageHandler {
    /**
     * 状态栏颜色
     */
    private String statusColor = "#ffffffff";
    /**
     * 状态栏风格
     */
    private String statusStyle = "0";
    /**
     * 标题颜色
     */
    private String titleColor = "#ff333333";
    /**
     * 是否裁剪
     */
    private String crop;
    /**
     * 压缩比例
     */
    private String compress;
    /**
     * 压缩大小
     */
    private String compressSize;
    /**
     * 宽度
     */
    private String width;
    /**
     * 高度
     */
    private String height;
    /**
     * 调用模式
     */
    private String mMode = "0";
    /**
     * 服务器地址
     */
    private String mServerAddr;
    /**
     * 文件名
     */
    private String mFileName;
    /**
     * 扩展参数
     */
    private String mParamExt;
    /**
     * webview
     */
    private MyWebView mWebView;
    /**
     * 回调方法
     */
    private ICallBack mICallback;
    /**
     * 文件路径
     */
    private ArrayList<String> paths;
    private int compress1 = 1;
    /**
     * 按服务器地址缓存paramExt
     * */
    private static final Map<String, Map<String, String>> paramExtCache = new HashMap<>();


    /**
     * Copies every option into its field, falling back to a fixed default when the value is empty,
     * then dispatches on mode. Every branch returns the same code-1 result at once; the chosen
     * images reach the page later through the selector result and reply methods.
     */
    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        // The current activity hosts the permission request, the bottom menu and the selector
        // launch.
        Activity curActivity = JalvirexInitializer.getInstance().getCurActivity();
        JSONObject msg = appMessage.getContent();
        mWebView = appMessage.getWebView();
        msg.optString("moduleName");
        // The callback field is replaced only when isJsCallBack is "1". Otherwise it keeps
        // whatever value it already held, and while that is null the replies go through the web
        // view instead.
        if (!TextUtils.isEmpty(appMessage.getIsJsCallBack()) && "1".equals(appMessage.getIsJsCallBack())) {
            //如果是callback方式调用
            mICallback = appMessage.getCallBack();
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
        // The default argument covers an absent key and the isEmpty check covers a present but
        // empty one. Later only the exact text "1" turns cropping on.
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
        if (TextUtils.isEmpty(mFileName)) {
            mFileName = "image50273";
        }
        // The raw text is kept for building the reply, and the map form is cached for the upload.
        // optString yields "" for a missing key, so mParamExt is never null after this line.
        mParamExt = msg.optString("paramExt");
        Map<String, String> map = jsonToMap(msg.optJSONObject("paramExt"));
        paramExtCache.put(mServerAddr, map);

        ArrayList<VlbMenuBean> list = new ArrayList<>();
        // Example: compress "0.8" gives quality 80 and compressSize "150.7" gives 150. The
        // defaults "1" and "0" give 100 and 0, which selects quality-based compression. Text that
        // is not a number throws NumberFormatException out of this method before any picker opens.
        compressInt = (int) (Float.parseFloat(compress) * 100);
        compressSizeInt = (int) Float.parseFloat(compressSize);
        //拍照
        if ("2".equals(mMode)) {
            toMultiImageSelect(curActivity, msg, 0);
            return MessageManager.getInstance().buildMessageReturn(1, null, null);
        } else if ("1".equals(mMode)) {
            toMultiImageSelect(curActivity, msg, 1);
            return MessageManager.getInstance().buildMessageReturn(1, null, null);
        } else if ("0".equals(mMode)) {
            VlbMenuBean bean = new VlbMenuBean();
            bean.setTitle("拍照");
            bean.setTag("camera");
            list.add(bean);

            VlbMenuBean bean2 = new VlbMenuBean();
            bean2.setTitle("从相册中选取");
            bean2.setTag("selected");
            list.add(bean2);

            VlbMenuBean bean3 = new VlbMenuBean();
            bean3.setTitle("取消");
            bean3.setTag("cancel");
            list.add(bean3);
            if (curActivity instanceof FragmentActivity) {
                VlbBottomMenu.with().setMenus(list)
                        .setOnMenuClickListener(new VlbBottomMenu.OnMenuClickListener() {
                            @Override
                            public void onClick(View view, VlbMenuBean bean) {
                                // The default of 2 survives only for a tag other than the three
                                // shown. Cancel is filtered out below, and scene 2 would end in
                                // the no-permission toast.
                                int sceneMode = 2;
                                if ("selected".equals(bean.getTag())) {
                                    sceneMode = 1;
                                } else if ("camera".equals(bean.getTag())) {
                                    sceneMode = 0;
                                }
                                if (!"cancel".equals(bean.getTag())) {
                                    toMultiImageSelect(curActivity, msg,sceneMode);
                                }
                            }
                        }).show(((FragmentActivity) curActivity).getSupportFragmentManager());
            } else {
                // Without the menu the picker opens on the album, as its album item does.
                toMultiImageSelect(curActivity, msg, 1);
            }
            return MessageManager.getInstance().buildMessageReturn(1, null, null);
        }
        // Any other mode opens nothing but still returns the same result.
        return MessageManager.getInstance().buildMessageReturn(1, null, null);

    }

    /**
     * Scene 0 asks for CAMERA and scene 1 for storage access. Any other scene has no permission
     * list, so it shows a toast and returns without launching anything.
     */
    private void toMultiImageSelect(Activity curActivity, JSONObject msg,int sceneMode) {
        String[] permissionList = null;
        if (sceneMode == 0) {
            permissionList = new String[]{Manifest.permission.CAMERA};
        } else if (sceneMode == 1) {
            permissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // From Android 13 the single storage permission is replaced by the three granular
            // media permissions.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                permissionList = new String[]{Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
            }
        }
        if (permissionList == null) {
            Toast.makeText(curActivity, "请打开拍照或相册存储权限!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Copied into a final local so the anonymous classes below can capture it.
        String[] finalPermissionList = permissionList;
        // The permission request is posted to the framework handler; its callbacks decide whether
        // the selector opens.
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                TKPermission.with(curActivity).callback(
                                new IPermissionCallback() {
                                    @Override
                                    public void onGrant() {
                                        boolean hasUriPermission = true;
                                        //相册模式在安卓11及以上需要所有文件访问权限
                                        if (sceneMode == 1 && curActivity.getApplicationContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.R && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                            try {
                                                if (Environment.isExternalStorageManager()) {
                                                    //应用拥有所有文件访问权限
                                                } else {
                                                    Intent intent = new Intent();
                                                    intent.setAction(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                                    Uri uri = Uri.fromParts("package", curActivity.getPackageName(), null);
                                                    intent.setData(uri);
                                                    curActivity.startActivity(intent);
                                                    hasUriPermission = false;
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                        if (!hasUriPermission) {
                                            Toast.makeText(curActivity,"安卓11及以上系统需要先授予所有文件权限！", Toast.LENGTH_SHORT).show();
                                            return;
                                        }

                                        int intHeight = 0;
                                        int intWidth = 0;
                                        // Both values are parsed inside one try, so height "300"
                                        // with width "abc" leaves height 300 and width 0. The
                                        // default "0" gives 0 for both.
                                        try {
                                            intHeight = Integer.parseInt(height);
                                            intWidth = Integer.parseInt(width);
                                        } catch (Exception e) {

                                        }
                                        Intent mIntent = new Intent();
                                        mIntent.setClassName(curActivity, "com.android.thinkive.viewlibrary.imageselector.MultiImageSelectorActivity");

                                        mIntent.putExtra("statusColor", statusColor);
                                        mIntent.putExtra("statusStyle", statusStyle);
                                        mIntent.putExtra("titleColor", titleColor);
                                        // The selector always gets 100 here, and the requested
                                        // compression is applied afterwards by
                                        // compressBitmapByteArray from compressInt and
                                        // compressSizeInt.
                                        mIntent.putExtra("compress", 100);
                                        mIntent.putExtra("crop", "1".equals(crop));
                                        mIntent.putExtra("width", intWidth);
                                        mIntent.putExtra("height", intHeight);
                                        // uploadImages reads serverAddr and fileName back from the
                                        // result intent, not from these fields.
                                        mIntent.putExtra("serverAddr", mServerAddr);
                                        mIntent.putExtra("fileName", mFileName);
                                        mIntent.putExtra("scene_mode", sceneMode);
                                        // Request code 666 ties the result to this callback. A
                                        // null result intent skips the upload and calls
                                        // sendMessageToH5(true), which sends a multi-image reply
                                        // built from whatever paths currently holds.
                                        TKHelper.startActivityForResult(curActivity, mIntent, 666, new IRequestCallback() {
                                            @Override
                                            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                                if (data != null) {
                                                    uploadImages(resultCode, data);
                                                } else {
                                                    sendMessageToH5(true);
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions) {
                                        // A denial or rationale request only shows a toast; the
                                        // page gets no reply.
                                        Toast.makeText(curActivity, TkPermissionUtil.permissionDeniedPrompt(permissions), Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void needShowRationale(List<String> permissions) {
                                        Toast.makeText(curActivity, TkPermissionUtil.permissionDeniedPrompt(permissions), Toast.LENGTH_SHORT).show();
                                    }
                                }
                        )
                        .permissions(finalPermissionList).request();
            }
        });

    }

    /**
     * Each value becomes a string through optString, so a nested object or array is stored as its
     * JSON text. A null object yields null, and that is what ends up cached.
     */
    private Map<String, String> jsonToMap(JSONObject js) {
        if (js != null) {
            Iterator<String> keys = js.keys();
            Map<String, String> listdata = new HashMap<>();
            while (keys.hasNext()) {
                String next = keys.next();
                listdata.put(next, js.optString(next));
            }
            return listdata;
        }
        return null;
    }

    /**
     * 上传图片
     *
     * @param resultCode
     * @param data
     */
    private void uploadImages(int resultCode, Intent data) {
        // Only RESULT_OK is processed; any other result code ends the request with no reply to the
        // page.
        if (resultCode == Activity.RESULT_OK) {
            String serverAddr = data.getStringExtra("serverAddr");
            String fileName = data.getStringExtra("fileName");
            final boolean multi = data.getBooleanExtra("multi", false);
            Map<String, ContentBody> contents = new HashMap<>();
            // The extra form fields are looked up by the server address from the result and copied
            // into a new map, so adding to params leaves the cache untouched.
            Map<String, String> params = paramExtCache.get(serverAddr);
            if (params != null) {
                params = new HashMap<>(params);
            } else {
                params = new HashMap<>();
            }
            // paths is created once and reused across requests.
            if (paths == null) {
                paths = new ArrayList<>();
            }
            // A non-empty "path" extra wins and becomes a one-element list. An empty "path" with a
            // select_result extra replaces the list with the selector's list, which may be null.
            // With no "path" extra at all, paths keeps the files from the previous request.
            if (data.hasExtra("path")) {
                String path1 = data.getStringExtra("path");
                if (!TextUtils.isEmpty(path1)) {
                    paths.clear();
                    paths.add(path1);
                } else {
                    if (data.hasExtra("select_result")) {
                        paths = data.getStringArrayListExtra("select_result");
                    }
                }
            }
            // Parts are named fileName plus a running index. Example: the default name with two
            // files gives "image502730" and "image502731".
            int index = 0;
            if (paths != null) {
                for (String path : paths) {
                    File uploadFile = new File(path);
                    FileBody cbFile = new FileBody(uploadFile);
                    contents.put(fileName + (index++), cbFile);
                }
            }
            String serverUrl = serverAddr;
            if (!TextUtils.isEmpty(serverUrl)) {
                // Success and failure both end in postResult2Main; a failure passes a null
                // response, which produces a "-1" reply.
                HttpService.getInstance().multiPartRequest(serverUrl, contents, params, 1000000, 1, new ResponseListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        postResult2Main(response, paths, multi);
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        postResult2Main(null, paths, multi);
                    }
                });
            } else {
                // With no server address nothing is uploaded, and the local files are sent back
                // directly.
                sendMessageToH5(multi);
            }
        }
    }


    /**
     * 未上传直接发送至h5
     *
     * @param multi
     */
    private void sendMessageToH5(boolean multi) {
        // A single-image reply uses the first path, or "" when there is none. paramExt text that
        // is not valid JSON turns the reply into error "-1" with an empty object.
        if (!multi) {
            String imagePath = "";
            if (paths != null && paths.size() > 0) {
                imagePath = paths.get(0);
            }
            JSONObject paramExtJson;
            try {
                paramExtJson = TextUtils.isEmpty(mParamExt) ? new JSONObject() : new JSONObject(mParamExt);
                sendMessage50274("0", imagePath, paramExtJson);
            } catch (JSONException e) {
                sendMessage50274("-1", imagePath, new JSONObject());
            }
        } else {
            sendMessage50278("0", paths);
        }
    }

    private void postResult2Main(final JSONObject jsonObject, final ArrayList<String> paths, final boolean multi) {
        // handleUploadResult always runs on the looper that TKHelper reports. It runs inline when
        // already there and is posted otherwise.
        if (TKHelper.isMainlooper()) {
            handleUploadResult(jsonObject, paths, multi);
        } else {
            TKHelper.getManilooper().post(new Runnable() {
                @Override
                public void run() {
                    handleUploadResult(jsonObject, paths, multi);
                }
            });
        }
    }

    /**
     * Builds the reply from the server response: error "0" with merged data when parsing succeeds,
     * and "-1" when the response is null or a JSONException occurs.
     */
    private void handleUploadResult(JSONObject jsonObject, ArrayList<String> paths, boolean multi) {
        if (jsonObject != null) {
            String picurl = jsonObject.optString("picurl");
            try {
                // mParamExt comes from optString, so after handlerMessage this test passes even
                // when no paramExt was sent.
                if (mParamExt != null) {
                    JSONArray results = jsonObject.optJSONArray("results");
                    JSONObject resultObj;
                    // The first element of results is the base, and each paramExt key overwrites
                    // it with its string value. Example: results [{"id":"7"}] and paramExt
                    // {"id":"x","t":"1"} give {"id":"x","t":"1"} plus picurl. An empty results
                    // array makes get(0) throw JSONException, which leads to the "-1" reply.
                    if(results != null){
                        resultObj = (JSONObject) results.get(0);
                        JSONObject paramExtJson = TextUtils.isEmpty(mParamExt) ? new JSONObject() : new JSONObject(mParamExt);
                        if (resultObj != null) {
                            //合并入参和返回值
                            Iterator<String> iterator = paramExtJson.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                resultObj.put(key, paramExtJson.optString(key));
                            }
                        } else {
                            resultObj = paramExtJson;
                        }
                    }else{
                        resultObj = TextUtils.isEmpty(mParamExt) ? new JSONObject() : new JSONObject(mParamExt);
                    }
                    // picurl is read from the top level of the response and is "" when absent.
                    resultObj.put("picurl", picurl);
                    if (!multi) {
                        sendMessage50274("0", paths.get(0), resultObj);
                    } else {
                        // The multi-image reply carries only the images; the merged object is not
                        // sent.
                        sendMessage50278("0", paths);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (!multi) {
                    sendMessage50274("-1", paths.get(0), null);
                } else {
                    sendMessage50278("-1", paths);
                }
            }
        } else {
            // A null response means the request failed, so the reply carries error "-1" and no
            // paramExt.
            if (!multi) {
                sendMessage50274("-1", paths.get(0), null);
            } else {
                sendMessage50278("-1", paths);
            }
        }
    }

    /**
     * Reads the whole file into memory in 1 KB chunks. Both streams are closed in finally, and any
     * read error propagates to the caller.
     */
    private byte[] getFileBytes(String filePath) throws Exception {
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        try {
            fis = new FileInputStream(filePath);
            bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } finally {
            if (fis != null) {
                fis.close();
            }
            if (bos != null) {
                bos.close();
            }
        }
    }

    /**
     * Decoding, compressing and encoding run on a new thread so the caller is not blocked;
     * delivery is handed back to the UI thread or the handler.
     */
    private void sendMessage50274(final String error_no, final String path, final JSONObject jsonObject) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any exception thrown while building or sending is swallowed, and the page then
                // gets no reply.
                try {
                    String base64Image = "";
                    // An empty path or an undecodable file leaves base64Image as "".
                    if (!TextUtils.isEmpty(path)) {
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        if (bitmap != null) {
                            //压缩到byte
                            byte[] imageByteArray = compressBitmapByteArray(bitmap, compressSizeInt, compressInt);
                            // NO_WRAP keeps the Base64 text on one line, so it can sit inside the
                            // JSON that is evaluated as script.
                            base64Image = Base64.encodeToString(imageByteArray, Base64.NO_WRAP);
                        }
                    }

                    final JSONObject param = new JSONObject();
                    param.put("error_no", error_no);
                    if ("0".equals(error_no)) {
                        param.put("error_info", "调用成功");
                    } else {
                        param.put("error_info", "调用失败");
                    }
                    // A null object becomes "" so the paramExt key is always present.
                    param.put("paramExt", jsonObject != null ? jsonObject : "");
                    param.put("base64Image", base64Image);
                    Log.d("sendMessage50274");
                    // With a callback, the result is wrapped in a one-element array under return
                    // code 0. Otherwise it goes to the web view as message 50274.
                    if (mICallback != null) {
                        JalvirexInitializer.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONArray array = new JSONArray();
                                array.put(param);
                                String message = MessageManager.getInstance().buildMessageReturn(0, null, array);
                                mICallback.callback(message);
                            }

                        });
                    } else {
                        AppMessage message2 = new AppMessage(50274, param);
                        message2.setWebView(mWebView);
                        sendMessage2H5(message2);
                    }
                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * compressInt is compress times 100 and compressSizeInt is the whole part of compressSize.
     * handlerMessage sets both before any picker opens, and the worker threads read them.
     */
    private int compressInt;
    private int compressSizeInt;

    /**
     * Starts one decoding thread per path plus a collector thread that builds and sends the 50278
     * reply once every image is encoded.
     */
    private void sendMessage50278(final String error_no, ArrayList<String> paths) {
        final ConcurrentHashMap<String, String> imgBase64Map = new ConcurrentHashMap<>();
        if (paths != null) {
            for (int i = 0; i < paths.size(); i++) {
                final int index = i;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String base64Image = "";
                        Bitmap bitmap = BitmapFactory.decodeFile(paths.get(index));
                        if (bitmap != null) {
                            byte[] imageByteArray = compressBitmapByteArray(bitmap, compressSizeInt, compressInt);
                            base64Image = Base64.encodeToString(imageByteArray, Base64.NO_WRAP);
                        }
                        // The key is the index as text. A failed decode still stores "", so the
                        // count always climbs to paths.size() when every thread finishes.
                        imgBase64Map.put("" + index, base64Image);
                    }
                }).start();
            }
        }

        // The collector spins until the map holds one entry per path. A null list skips the wait
        // and sends an empty array.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 等待所有图片转换完成
                while (paths != null && imgBase64Map.size() < paths.size()) {

                }
                JSONArray paramExtJson1 = new JSONArray();
                // The array is filled in the order the map's key set iterates.
                for (String key : imgBase64Map.keySet()) {
                    paramExtJson1.put(imgBase64Map.get(key));
                }
                final JSONObject param = new JSONObject();
                try {
                    param.put("error_no", error_no);
                    param.put("error_info", "");
                    // This reply always sends an empty error_info and an empty paramExt.
                    param.put("paramExt", "");
                    param.put("base64Image", paramExtJson1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Delivered like the 50274 reply, with message id 50278 on the web view path.
                if (mICallback != null) {
                    JalvirexInitializer.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONArray array = new JSONArray();
                            array.put(param);
                            String message = MessageManager.getInstance().buildMessageReturn(0, null, array);
                            mICallback.callback(message);
                        }

                    });
                } else {
                    AppMessage message2 = new AppMessage(50278, param);
                    message2.setWebView(mWebView);
                    sendMessage2H5(message2);
                }
            }
        }).start();
    }

    /**
     * 将拍照后生成图片发送至H5
     *
     * @param appMessage appMessage
     */
    private void sendMessage2H5(final AppMessage appMessage) {
        // Runs on the framework handler. Nothing is sent when the message has no web view or no
        // content.
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (appMessage != null && appMessage.getWebView() != null) {
                    JSONObject json = appMessage.getContent();
                    if (json != null) {
                        try {
                            // funcNo carries the message id, so the page can tell a 50274 reply
                            // from a 50278 one.
                            json.put("funcNo", appMessage.getMsgId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // From KitKat the script runs through evaluateJavascript, and on older
                        // versions as a javascript: URL. In both, the JSON text is inserted as an
                        // object literal argument to callMessage.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            appMessage.getWebView().evaluateJavascript("javascript:callMessage(" + json.toString() + ")", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {

                                }
                            });
                        } else {
                            appMessage.getWebView().loadUrl("javascript:callMessage(" + json.toString() + ")");
                        }
                    }
                }
            }
        });
    }

    /**
     * A positive size target selects BitmapUtil's size-based method. Otherwise the quality
     * percentage is used. Example: compressSize "0" with compress "0.8" compresses at quality 80.
     */
    private static byte[] compressBitmapByteArray(Bitmap bitmap, int compressSize, int compress) {
        if (compressSize > 0) {
            return BitmapUtil.compressBitmapByteArraySize(bitmap, compressSize);
        }
        return BitmapUtil.compressBitmapByteArrayQuality(bitmap, compress);
    }
}
