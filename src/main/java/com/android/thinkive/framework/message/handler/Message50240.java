/*
 * Shows a document in TkReaderActivity, downloading it first with a progress dialog unless a
 * finished download of the same url already exists. handlerMessage registers a TkCallbackManager
 * callback, copies display options from the request into fields, validates url and picks a
 * download path by suffix; MyDownloadListener drives the dialog and calls openReader once the file
 * is saved. openReader passes those fields and the callback id as intent extras, and when the
 * reader answers, sendToH5 relays its flag as message 50241 to native and JavaScript callbacks.
 * Because options live in fields read later by the listener, each instance holds the state of its
 * latest request.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.activity.TkReaderActivity;
import com.android.thinkive.framework.download.DownloadDialog;
import com.android.thinkive.framework.download.DownloadItemBean;
import com.android.thinkive.framework.download.DownloadListener;
import com.android.thinkive.framework.download.DownloadManager;
import com.android.thinkive.framework.download.DownloadStatus;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.message.MessageService;
import com.android.thinkive.framework.message.TkCallbackManager;
import com.android.thinkive.framework.util.FormatUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文档展示
 * {
 *     title:    标题,
 *     url:       资源地址,
 *  }
 */

public class Message50240 implements IMessageHandler {
    private Context mContext;
    private String mCallbackId;

    private String url;
	private String title;
	private String titleColor;
	private String statusColor;
	private String btnMode;
    private String readTime;
	private String okBtnReadText;
    private String okBtnReadTextColor;
    private String okBtnReadTimerTextColor;
    private String okBtnReadBgColor;
    private String okBtnReadTimerBgColor;
    private String suffix;
    /**
     * 取自needContentLen，非0时下载忽略文件总大小
     */
    private String hasContentLen;
    /**
     * 获取文件接口需要鉴权，则需要传入token
     */
    private final String authTokenKey = "tk-token-authorization";
    private String authToken;

	private DownloadDialog mDownloadDialog;

    @Override
    public String handlerMessage(Context act, final AppMessage appMessage) {
        mContext = act;
        // The id is handed to the reader through the "callbackId" extra; the reader's result
        // intent comes back here and only its "flag" extra is forwarded.
        mCallbackId = TkCallbackManager.getInstance().register(new TkCallbackManager.OnCallbackListener<Intent>() {
            @Override
            public void onCallback(Intent backIntent, Map map) {
                String flag = backIntent.getStringExtra("flag");
                sendToH5(flag,appMessage);
            }
        });
        JSONObject content = appMessage.getContent();
        url = content.optString("url");
        title = content.optString("title");
        titleColor = content.optString("titleColor","#FFFFFF");
        statusColor = content.optString("statusColor", "#3E6193");
        btnMode = content.optString("btnMode", "0");
        readTime = content.optString("readTime", "0");
        okBtnReadText = content.optString("okBtnReadText");
        okBtnReadTextColor = content.optString("okBtnReadTextColor","#ffffff");
        okBtnReadTimerTextColor = content.optString("okBtnReadTimerTextColor","#ffffff");
        // Both button backgrounds default to the status colour, which itself defaults to #3E6193.
        okBtnReadBgColor = content.optString("okBtnReadBgColor", statusColor);
        okBtnReadTimerBgColor = content.optString("okBtnReadTimerBgColor", statusColor);
        suffix = content.optString("suffix","");
        // Any value other than "0" makes downloads ignore the file's total size, which also
        // suppresses progress updates in the dialog.
        hasContentLen = content.optString("needContentLen","0");
        authToken = content.optString(authTokenKey,"");
        // Both messages share code -5024001; the PDF wording is chosen when suffix is empty or
        // "pdf".
        if(TextUtils.isEmpty(url)){
            if (TextUtils.isEmpty(suffix)||"pdf".equals(suffix)){
                return MessageManager.getInstance().buildMessageReturn(-5024001, "pdf文件链接不能为空", null);
            }
            return MessageManager.getInstance().buildMessageReturn(-5024001, "文件链接不能为空", null);
        }
        // Only PDFs (an empty suffix counts as PDF) reuse a finished download found through the
        // shared DownloadManager; other suffixes always download again.
        if(TextUtils.isEmpty(suffix)||"pdf".equals(suffix)) {
            DownloadItemBean downloadItemInfo = DownloadManager.getInstance().getDownloadItemInfo(url);
            if (downloadItemInfo == null || downloadItemInfo.getStatus() != DownloadStatus.STATUS_FINISHED) {
                loadReader(url, title);
            } else {
                openReader(downloadItemInfo.getSavePath(), title);
            }
        }else {
            loadReader1(url,title);
    	}
        return MessageManager.getInstance().buildMessageReturn(1, null, null);
    }

    private void loadReader(String url, String title) {
        // Downloads run on a new DownloadManager rather than the shared instance used for the
        // finished-download lookup.
        DownloadManager manager = new DownloadManager(JalvirexInitializer.getInstance().getContext());
        manager.setIgnoreTotalSize(!"0".equals(hasContentLen));
        if(!TextUtils.isEmpty(authToken)){
            manager.addHeader(authTokenKey,authToken);
        }
        manager.startDownloadTask(url, new MyDownloadListener(title, url),false);
    }

    private void loadReader1(String url, String title) {
        DownloadManager manager = new DownloadManager(JalvirexInitializer.getInstance().getContext());
        // Turning off the file cache is the only difference from loadReader.
        manager.setNeedFileCache(false);
        manager.setIgnoreTotalSize(!"0".equals(hasContentLen));
        if(!TextUtils.isEmpty(authToken)){
            manager.addHeader(authTokenKey,authToken);
        }
        manager.startDownloadTask(url, new MyDownloadListener(title, url),false);
    }

    class MyDownloadListener implements DownloadListener{
		String url;
		String title;
		public MyDownloadListener(String title,String url) {
			this.url = url;
			this.title = title;
		}
		
		@Override
		public void onDownloadStarted(DownloadItemBean downloadItemInfo) {
			// The dialog is a field, so it is created and shown once per handler instance and
			// reused by later downloads.
			if (null == mDownloadDialog) {
				mDownloadDialog = new DownloadDialog(mContext,url);
				mDownloadDialog.setProgressBarMax(100);
				mDownloadDialog.setProgressBarVaule(0);
				mDownloadDialog.show();
			}
		}

		@Override
		public void onProgressUpdate(DownloadItemBean downloadItemInfo) {
			if (downloadItemInfo == null) {
				return;
			}
			// An unknown total is replaced by the bytes done so far, but the method still returns
			// below if sizes are ignored or the total remains zero.
			if (downloadItemInfo.getTotalSize() <= 0) {
				downloadItemInfo.setTotalSize(downloadItemInfo.getFinishedSize());
			}
			if (downloadItemInfo.isIgnoreTotalSize() || downloadItemInfo.getTotalSize() <= 0) {
				return;
			}
			long finishedSize = downloadItemInfo.getFinishedSize();
			long totalSize = downloadItemInfo.getTotalSize();
			// Multiplies by 100 as a long before dividing, e.g. 512000 of 2048000 bytes gives
			// 51200000 / 2048000 = 25.
			int progress = downloadItemInfo.getTotalSize() <= 0 ? 0 : (int) (downloadItemInfo.getFinishedSize() * 100 / downloadItemInfo.getTotalSize());
			if(mDownloadDialog != null){
				mDownloadDialog.setTitleContent("下载中...");
				mDownloadDialog.setProgressBarVaule(progress);
				mDownloadDialog.setDownLoadFinishedSize("已完成: " + FormatUtil.getAppSize(finishedSize) + "/" + FormatUtil.getAppSize(totalSize));
				mDownloadDialog.setDownloadPercent(FormatUtil.getPercent(finishedSize,totalSize));
			}
		}

		@Override
		public void onDownloadPaused(DownloadItemBean downloadItemInfo) {
			
		}

		@Override
		public void onDownloadResumed(DownloadItemBean downloadItemInfo) {

		}

		@Override
		public void onDownloadFailed(DownloadItemBean downloadItemInfo, String errorMsg) {
			// The dialog stays open showing the failure and a "我知道了" button.
			if (mDownloadDialog != null) {
				mDownloadDialog.setTitleContent("下载失败");
				mDownloadDialog.setRightButtonContent("我知道了");
			}
		}

		@Override
		public void onDownloadCanceled(DownloadItemBean downloadItemInfo) {
			if(null != mDownloadDialog && mDownloadDialog.isShowing()){
				mDownloadDialog.dismiss();
			}
		}

		@Override
		public void onDownLoadFinished(DownloadItemBean downloadItemInfo) {
			// The reader opens immediately and the dialog is dismissed 300 ms later on the UI
			// thread; this relies on onDownloadStarted having created mDownloadDialog.
			String filePath = downloadItemInfo.getSavePath();
			openReader(filePath,title);
			JalvirexInitializer.getInstance().runOnUiThread(() -> {
				if(mDownloadDialog.isShowing()){
					mDownloadDialog.dismiss();
				}
			},300);
		}
	}

    private void openReader(String path, String title) {
        int readTimeInt = 0;
        try {
            // A non-numeric readTime is silently treated as 0.
            readTimeInt = Integer.valueOf(readTime);
        } catch (Exception e) {
        }
        Intent intent = new Intent(mContext, TkReaderActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        // Only PDFs get a MIME type; other suffixes rely on the "suffix" extra.
        if (TextUtils.isEmpty(suffix)||"pdf".equalsIgnoreCase(suffix)) {
            intent.setType("application/pdf");
        }
        intent.putExtra("filePath", path);
        intent.putExtra("title", title);
        intent.putExtra("titleColor", titleColor);
        intent.putExtra("statusColor", statusColor);
        intent.putExtra("btnMode", btnMode);
        intent.putExtra("suffix", suffix);
        intent.putExtra("okBtnReadText", okBtnReadText);
        intent.putExtra("okBtnReadTextColor", okBtnReadTextColor);
        intent.putExtra("okBtnReadTimerTextColor", okBtnReadTimerTextColor);
        intent.putExtra("okBtnReadBgColor", okBtnReadBgColor);
        intent.putExtra("okBtnReadTimerBgColor", okBtnReadTimerBgColor);
        // The reader receives readTime plus one, e.g. "5" becomes 6 and the default "0" becomes 1.
        intent.putExtra("readTime", ++readTimeInt);
        intent.putExtra("callbackId", mCallbackId);
        mContext.startActivity(intent);
    }

    private void sendToH5(String flag,AppMessage appMessage) {
        JSONObject content = new JSONObject();
        try {
            content.put("flag", flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The id is changed before the callbacks, so they see 50241 and removeMsgHandler removes
        // the handler registered under "50241".
        appMessage.setMsgId(50241);
        MessageManager.getInstance().onNativeCallback(appMessage,content);
        MessageManager.getInstance().onJsAsynCallback(appMessage,content);
        MessageService.getInstance().removeMsgHandler(appMessage.getMsgId() + "");
    }
}
