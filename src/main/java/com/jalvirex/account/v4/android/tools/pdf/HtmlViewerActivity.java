/*
 * Activity that shows a document given by URL, with a title bar, back button and load progress
 * bar. startActivity packs a local path, URL and title as extras; onCreate reads them and sends a
 * non-empty URL through loadUrl to initWebview, which configures the WebView, loads the page and
 * attaches clients that drive the progress bar and back-key history. A second path,
 * DownloadPdfTas, downloads the URL through downloadFile into a cache file, then showPdf
 * dispatches on its suffix: PDFs open through PdfDocument, text is read on a background thread
 * into a TextView, Word files go to another app through FileProvider, and anything else returns to
 * the WebView.
 */
package com.jalvirex.account.v4.android.tools.pdf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.util.ResourceUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.vudroid.pdfdroid.codec.PdfDocument;

public class HtmlViewerActivity extends Activity
{
	private static final String TAG = HtmlViewerActivity.class.getSimpleName();
    /**
     * Extra keys shared by startActivity and onCreate; a caller building its own Intent must use
     * the same keys.
     */
    public static final String Intent_Data_Pdf_Path = "pdf_path";
    //html后缀的文件的自定义文件名在缓存中的路径
    public static final String pdf_cache = "html_cache";
    //以下2个分别为传递URL和标题的key
    public static final String Intent_Data_Pdf_Url = "pdf_url";
    public static final String Intent_Data_Pdf_title = "pdf_title";

    private WebView pdfAdapterView;
    private View openBtn;
    private TextView txtView;

    private PdfDocument document;
    
    private PdfParseManager manager;
  
    private static boolean alreadyLoaded;

    private String pdfPath = "";
    private String pdfUrl = "";
    private String pdfTitle = "";
    
    private AlertDialog.Builder mAlertBuilder;
    ProgressBar mProgressBar;
    
    private TextView title;
    
    /**
	 * 连接超时时间
	 */
	private final static  int CONNECT_TIME_OUT = 1000 * 10;

	/**
	 * 读取超时时间
	 */
	private final static int READ_TIME_OUT = 1000 * 60;
    
    /**
     * Static copy of the most recent activity's dialog builder, replaced on each onCreate and
     * returned by getAlertBuilder.
     */
    private static AlertDialog.Builder gAlertBuilder;

    /**
     * Any extra may be null; only the URL decides whether anything is shown.
     */
    public static void startActivity(Context context, String extraPdfPath, String extraPdfUrl,String extraTitle)
    {
        Intent intent = new Intent(context, HtmlViewerActivity.class);
        
        intent.putExtra(Intent_Data_Pdf_Path, extraPdfPath);
        intent.putExtra(Intent_Data_Pdf_Url, extraPdfUrl);
        intent.putExtra(Intent_Data_Pdf_title, extraTitle);
        
        context.startActivity(intent);
    }
    private ProgressDialog loadingDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    
        // Layout and view ids are looked up by name at runtime, so the host app must provide
        // resources with exactly these names.
        setContentView(ResourceUtil.getResourceID(this, "layout", "cj_html_view_layout"));
        pdfAdapterView = (WebView)findViewById(ResourceUtil.getResourceID(this, "id", "web_view"));   
        this.mAlertBuilder = new AlertDialog.Builder(this);
        gAlertBuilder = mAlertBuilder;
        findViewById(ResourceUtil.getResourceID(this, "id", "back_ImageButton")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        txtView = (TextView)findViewById(ResourceUtil.getResourceID(this, "id", "txt_view"));
        mProgressBar = (ProgressBar)findViewById(ResourceUtil.getResourceID(this, "id", "progress_bar"));
        title = (TextView)findViewById(ResourceUtil.getResourceID(this, "id", "title_TextView"));
        Intent intent = getIntent();
        if(intent!=null){
        	pdfPath = intent.getStringExtra(Intent_Data_Pdf_Path);
            pdfUrl = intent.getStringExtra(Intent_Data_Pdf_Url);
            pdfTitle = intent.getStringExtra(Intent_Data_Pdf_title);
        	if(!TextUtils.isEmpty(pdfUrl)){
        		//加载后缀为html或者htm的文件     		
        		if(pdfUrl.toLowerCase().indexOf(".html")!=-1 || pdfUrl.toLowerCase().indexOf(".htm")!=-1){
        			pdfAdapterView.setVisibility(View.VISIBLE);
        			loadUrl(pdfUrl);  
        		}else{
        			pdfAdapterView.setVisibility(View.VISIBLE);
        			loadUrl(pdfUrl); 
        		}
        	}else{
        		// finish() doesn't end onCreate, so the title below is still applied before the
        		// activity closes.
        		Toast.makeText(this, "协议链接为空，请联系客服", Toast.LENGTH_SHORT).show();
        		finish();
        	}
        	if(pdfTitle!=null && !pdfTitle.isEmpty()){
        		title.setText(pdfTitle);
        	}     	
        }      
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        // Drops references once the activity is gone; later callbacks that reach pdfAdapterView
        // would see null.
        document = null;
        pdfAdapterView = null;
        manager = null;
    }


    /**
     * Dispatches on the lowercased suffix of pdfPath, which after DownloadPdfTas is the local
     * cache file; an empty path or one without a suffix shows a toast and closes.
     */
    private void showPdf()
    {
        if (TextUtils.isEmpty(pdfPath)) {
        	Toast.makeText(this, "文件格式有误", Toast.LENGTH_SHORT).show();
        	finish();
        	return;
        }
        
        String suffix = FileUtil.getFileSuffix(pdfPath.toLowerCase());
        if (!TextUtils.isEmpty(suffix)) {
    		if (suffix.equals(".pdf")) {
            	// A handle of -1 marks a file that could not be opened, which is reported to the
            	// user as damaged.
            	long handle = PdfDocument.openDocument(pdfPath,"");
                if (handle!=-1) {
                	 document = PdfDocument.getDocumentById(handle);
                	 manager = new PdfParseManager(pdfAdapterView, document);
                     Log.v(TAG, "document.size = " + document.getPageCount());
                     if(document.getPageCount() >= 15)
                     {
                         openBtn.setVisibility(View.VISIBLE);
                     }
                     PageAdapter adapter = new PageAdapter(this,manager,document,pdfPath);
                     pdfAdapterView.setVisibility(View.VISIBLE);                   
                } else {                 
                    Toast.makeText(this, "文件已损坏，请联系客服", Toast.LENGTH_SHORT).show();
                    finish();
                }          
        	}else if (suffix.equals(".txt")) {              
                showLocalTxt(pdfPath);
            }else if(suffix.endsWith(".doc") || suffix.endsWith(".docx")){
            	 Intent Email = new Intent(Intent.ACTION_VIEW);
         	     Email.addCategory(Intent.CATEGORY_DEFAULT);
         	     // The read-grant flag lets the receiving app open the content URI without storage
         	     // permission.
         	     Email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);      
         	     // The authority is the package name plus ".tkopenfileprovider" and must match a
         	     // provider declared in the manifest; both .doc and .docx are sent as
         	     // application/msword.
         	     Email.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".tkopenfileprovider", new File(pdfPath)), "application/msword");
         	     try {
         	     	// The activity closes only after another app took the intent; with no handler
         	     	// it stays open and shows a toast.
         	     	startActivity(Email);
         	     	finish();
         	     } catch (ActivityNotFoundException e) {
         	     	Toast.makeText(this, "No Application Available to View Doc", Toast.LENGTH_SHORT).show();
         	     }
            }else{
            	// Other suffixes, such as ".html", load the original URL rather than the
            	// downloaded file.
            	pdfAdapterView.setVisibility(View.VISIBLE);
            	loadUrl(pdfUrl); 
            }
        }else{
        	 Toast.makeText(this, "文件格式有误", Toast.LENGTH_SHORT).show();
        	 finish();
        }       
        
    }
    
    protected void showLoadingProgressDialog() {
		// The dialog is reused while it exists; closeLoadingProgressDialog nulls it, so the next
		// call builds a new one.
		if(loadingDialog == null){
			loadingDialog = LoadingDialog.show(this);
		}else{
			if(!loadingDialog.isShowing()){
				loadingDialog.show();
			}
		}
	}

	protected void closeLoadingProgressDialog() {
		try {
			if(loadingDialog != null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
		        loadingDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 下载文件到指定路径
	 */
	public static boolean downloadFile(final String url, final String path,
			final FileTransferKits.FileTransferProgress downloadProgress) {
		/* 数据接收标志 */
		boolean downloadFlag = true;
		// Returns true only when the server answers exactly 200 and the whole body is copied. A
		// malformed URL leaves fileURL null, so openConnection throws NullPointerException, a
		// RuntimeException caught below, giving false.
		URL fileURL = null;
		try {
			fileURL = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		InputStream tempIn = null;

		try {
			// The target file is created, wiping any earlier copy, before connecting, so a failed
			// download leaves an empty or partial file at path.
			File file = FileUtil.createNewFile(path);
			HttpURLConnection conn = (HttpURLConnection) fileURL.openConnection();
			/* 连接超时时间 */
			conn.setConnectTimeout(CONNECT_TIME_OUT);
			/* 读取超时时间 */
			conn.setReadTimeout(READ_TIME_OUT);
			conn.setDoInput(true);
			/* 连接服务器 */
			conn.connect();
			int responseCode = conn.getResponseCode();
			if (responseCode == 200) {

				tempIn = conn.getInputStream();
				// -1 when the server sends no length; saveStreamToFile then falls back to
				// available().
				int contentLength = conn.getContentLength();
				/* 写入文件 */
				downloadFlag = FileUtil.saveStreamToFile(tempIn, file,
						downloadProgress, contentLength);
			} else {
				throw new RuntimeException("ResponseCode not 200 exception:url:" + url
						+ " path:" + path + " ResponseCode:" + responseCode);
			}
		} catch (final RuntimeException e) {
			downloadFlag = false;
			e.printStackTrace();
		} catch (final IOException e) {
			downloadFlag = false;
			e.printStackTrace();
		} finally {
			if (null != tempIn) {
				try {
					tempIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return downloadFlag;
	}
	
    class DownloadPdfTas extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			// Accepts only empty-free URLs of the listed types; ".pdf" may appear anywhere, so
			// "a.pdf?t=1" passes, while the other types must end the URL. A rejected URL returns
			// "", which onPostExecute treats as failure.
			if(TextUtils.isEmpty(url) || 
					(!(url.toLowerCase().endsWith(".html") || url.toLowerCase().endsWith(".htm") 
						|| url.toLowerCase().indexOf(".pdf")!=-1
						|| url.toLowerCase().endsWith(".txt") || url.toLowerCase().endsWith(".doc")||url.toLowerCase().endsWith(".docx"))))
				return "";
        	String postfix = FileUtil.getFileSuffix(url);
        	// Cache file name: cache root, then "html_cache/", then FileMd5Util.MD5 of the URL,
        	// then the URL's suffix, so the same URL maps to the same file on later runs.
        	String path = FileUtil.getCacheFileDir(HtmlViewerActivity.this) + pdf_cache + "/" + FileMd5Util.MD5(url) + postfix;
			File fStore = new File(path);
			// A missing or zero-length file is downloaded again; the download result is ignored
			// here because onPostExecute checks the file itself.
			if(!fStore.exists() || fStore.length() == 0){//不存在
				//下载
				downloadFile(url, path, null);
				return path;
			}else{
				return path;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the main thread, so closing the dialog and touching views here is allowed.
			closeLoadingProgressDialog();
			boolean canOpen = false;
			if(!TextUtils.isEmpty(result)){
				File file = new File(result);
				if(file.exists() && file.length()>0){
					canOpen = true;
				}
			}
			if(!canOpen){
				Toast.makeText(HtmlViewerActivity.this, "文档下载失败", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			// The cache path replaces pdfPath so showPdf opens the downloaded file, not the
			// original path extra.
			pdfPath = result;
        	showPdf();
		}
    	
    }
    
    class DownloadTxtTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			// Reads the file as GBK off the main thread; a missing file yields "" and an empty
			// text view.
			return FileUtil.getFileContent(params[0], "gbk");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Swaps the WebView for the text view; the text is shown as one block without
			// formatting.
			pdfAdapterView.setVisibility(View.GONE);
			txtView.setVisibility(View.VISIBLE);
			txtView.setText(result);
		}
    	
    }

    private void showLocalTxt(String path)
    {
        DownloadTxtTask task = new DownloadTxtTask();
        task.execute(path);
    }

    public static AlertDialog.Builder getAlertBuilder()
    {
        return gAlertBuilder;
    }
    
    public void loadUrl(String url){
    	// A null URL is only logged and still passed on; initWebview then turns file access off
    	// and hands null to the WebView.
    	if(null == url){
			Log.e("ProgressWebview", "url is null ");
		}
		initWebview(url);
    }
    
    private void initWebview(String url) {

		/**
		 * 初始化web view
		 */
		WebSettings settings = pdfAdapterView.getSettings();
		
		/**
		 * 不保存密码
		 */
		settings.setSavePassword(false);
		
		/**
		 * webview 支持javascript
		 */
		settings.setJavaScriptEnabled(true);
		
		settings.setDefaultTextEncodingName("utf-8");
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setAllowFileAccess(url != null && "file".equalsIgnoreCase(Uri.parse(url).getScheme()));
		// Even with file access on, a file page may not read other files or other origins through
		// scripts.
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);
		settings.setSupportZoom(true);
		settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		settings.setBuiltInZoomControls(true);
		settings.setDefaultFontSize(16);
		/**
		 * load url
		 */
		pdfAdapterView.loadUrl(url);

		this.pdfAdapterView.setWebViewClient(new WebViewClient() {

			/**
			 * 所有跳转都在当前webview中加载
			 */
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link, redirect or not, is loaded in this same WebView instead of an
				// external browser; true tells the WebView the load was handled here.
				view.loadUrl(url);
				return true;
			}

			/**
			 * 页面开始加载，显示进度条
			 */
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The bar shows from page start until onPageFinished hides it; onProgressChanged
				// fills it between.
				mProgressBar.setVisibility(View.VISIBLE);
				
				super.onPageStarted(view, url, favicon);

			}

			/**
			 * load 完成
			 */
			public void onPageFinished(WebView view, String url) {
				mProgressBar.setVisibility(View.GONE);
				
				super.onPageFinished(view, url);

			}

			/**
			 * 客户端加载资源
			 */
			public void onLoadResource(WebView view, String url) {

				super.onLoadResource(view, url);

			}

			/**
			 * 客户端加载error
			 */
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {

				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});

		this.pdfAdapterView.setWebChromeClient(new WebChromeClient() {

			/**
			 * 客户端JavascriptAlert类型提示框
			 */
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

				return super.onJsAlert(view, url, message, result);
			}

			/**
			 * 客户端JavascriptConform类型提示框
			 */
			public boolean onJsConfirm(WebView view, String url, String message,
					JsResult result) {

				return super.onJsConfirm(view, url, message, result);
			}

			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {

				return super.onJsPrompt(view, url, message, defaultValue, result);
			}

			/**
			 * 客户端进度监听器
			 */
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
				
				super.onProgressChanged(view, newProgress);
			}

			/**
			 * 获取title
			 */
			public void onReceivedTitle(WebView view, String title) {

				super.onReceivedTitle(view, title);
			}

		});

		this.pdfAdapterView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Only key-down is handled; back with history steps the WebView back and consumes
				// the key, while returning false lets the activity handle back and close.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					
					/**
					 * webview监听返回键 如果webview可以后退则返回上一级 否则交由Activity处理
					 */
					if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& pdfAdapterView.canGoBack()) {

						pdfAdapterView.goBack();
						return true;
					} 
				}
				return false;
			}
		});
    }
    
    /**
	 * webview返回上一级操作
	 */
    public boolean canBack() {
		// The result means "the activity should go back": false after the WebView stepped back
		// through its history, true when there is none.
		if (pdfAdapterView.canGoBack()) {			
			/**
			 * 回退至上一个html
			 */
			pdfAdapterView.goBack();
			return false;

		} else {
			/**
			 * 退回上一个activity
			 */
			return true;
		}
	}
}
