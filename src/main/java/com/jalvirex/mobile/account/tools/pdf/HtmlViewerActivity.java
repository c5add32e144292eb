/*
 * Shows an agreement document inside a WebView, chosen by the URL passed in the launching intent.
 * onCreate reads the path, URL and title extras, accepts only URLs ending in .html or .htm, and
 * passes them through loadUrl to initWebview. Any other URL, or an empty one, shows a toast and
 * finishes. DownloadPdfTas caches a remote file under a name hashed from its URL, then stores the
 * local path in pdfPath and calls showPdf. showPdf picks a viewer by suffix: native PDF parsing,
 * GBK text in a TextView, an external app for Word files, or the WebView for anything else.
 */
package com.jalvirex.mobile.account.tools.pdf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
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

public class HtmlViewerActivity extends Activity {

    private static final String TAG = HtmlViewerActivity.class.getSimpleName();
    /**
     * Subdirectory of the cache directory that downloaded files are written into; joined into the
     * path built in DownloadPdfTas.
     */
    public static final String pdf_cache = "html_cache";
    /**
     * Intent extra keys written by startActivity and read back in onCreate.
     */
    public static final String Intent_Data_Pdf_Path = "pdf_path";
    public static final String Intent_Data_Pdf_Url = "pdf_url";
    public static final String Intent_Data_Pdf_title = "pdf_title";
    private static boolean alreadyLoaded;
    private String pdfPath = "";
    private String pdfUrl = "";
    private String pdfTitle = "";
    /**
     * Created lazily by showLoadingProgressDialog and set back to null when closed, so the next
     * show builds a new dialog.
     */
    private ProgressDialog loadingDialog = null;
    /**
     * Timeouts in milliseconds used by downloadFile: 10 s to connect, 60 s between reads.
     */
    private static final int CONNECT_TIME_OUT= 10 * 1000;
    private static final int READ_TIME_OUT = 60 * 1000;

    /**
     * Set only by showPdf for .pdf files and cleared in onDestroy.
     */
    private PdfDocument document;
    private WebView pdfAdapterView;
    private PdfParseManager manager;
    private TextView txtView;
    private TextView title;
    private View openBtn;
    ProgressBar mProgressBar;

    static {
        alreadyLoaded = false;
        if (!alreadyLoaded) {
            System.loadLibrary("vudroid");
            alreadyLoaded = true;
        }
    }

    private AlertDialog.Builder mAlertBuilder;
    /**
     * Static copy of the builder, overwritten in every onCreate, so getAlertBuilder returns the
     * builder of the most recently created instance.
     */
    private static AlertDialog.Builder gAlertBuilder;


    /**
     * Convenience launcher; any of the three values may be null, and onCreate handles a null URL
     * as empty.
     */
    public static void startActivity(Context context, String path, String url, String title) {
        Intent intent = new Intent(context, HtmlViewerActivity.class);
        intent.putExtra(Intent_Data_Pdf_Path, path);
        intent.putExtra(Intent_Data_Pdf_Url, url);
        intent.putExtra(Intent_Data_Pdf_title, title);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name through ResourceUtil instead of generated R
        // constants.
        setContentView(ResourceUtil.getResourceID(HtmlViewerActivity.this, "layout", "html_view_layout"));
        pdfAdapterView = (WebView) findViewById(ResourceUtil.getResourceID(HtmlViewerActivity.this, "id", "web_view"));
        mAlertBuilder = new AlertDialog.Builder(HtmlViewerActivity.this);
        gAlertBuilder = mAlertBuilder;
        findViewById(ResourceUtil.getResourceID(HtmlViewerActivity.this, "id", "back_ImageButton")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtView = (TextView) findViewById(ResourceUtil.getResourceID(HtmlViewerActivity.this, "id", "txt_view"));
        mProgressBar = (ProgressBar) findViewById(ResourceUtil.getResourceID(HtmlViewerActivity.this, "id", "progress_bar"));
        title = (TextView) findViewById(ResourceUtil.getResourceID(HtmlViewerActivity.this, "id", "title_TextView"));
        Intent intent = getIntent();
        if (intent != null) {
            pdfPath = intent.getStringExtra(Intent_Data_Pdf_Path);
            pdfUrl = intent.getStringExtra(Intent_Data_Pdf_Url);
            pdfTitle = intent.getStringExtra(Intent_Data_Pdf_title);
            // Only the URL decides what onCreate shows; pdfPath is stored but used only later by
            // showPdf.
            if (!TextUtils.isEmpty(pdfUrl)) {
                if(pdfUrl.toLowerCase().endsWith(".html") || pdfUrl.toLowerCase().endsWith(".htm")){
                    pdfAdapterView.setVisibility(View.VISIBLE);
                    loadUrl(pdfUrl);
                }else{
                    Toast.makeText(HtmlViewerActivity.this, "协议格式不正确，请联系客服", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }else{
                Toast.makeText(HtmlViewerActivity.this, "协议链接为空，请联系客服", Toast.LENGTH_SHORT).show();
                finish();
            }

            // With a missing or empty title extra the layout's own title text is kept.
            if(pdfTitle != null && !pdfTitle.isEmpty()){
                title.setText(pdfTitle);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Drops the references set in onCreate and showPdf.
        super.onDestroy();
        document = null;
        pdfAdapterView = null;
        manager = null;
    }

    /**
     * Expects pdfPath to hold a local file path, as set by DownloadPdfTas.onPostExecute; an empty
     * path shows a toast and finishes.
     */
    private void showPdf(){
        if (TextUtils.isEmpty(pdfPath)) {
            Toast.makeText(HtmlViewerActivity.this, "文件格式有误", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The lowercased suffix is compared with dotted values such as ".pdf", so "Report.PDF"
        // takes the PDF branch.
        String suffix = FileUtil.getFileSuffix(pdfPath.toLowerCase());
        if (!TextUtils.isEmpty(suffix)) {
            if (suffix.equals(".pdf")) {
                // The returned handle is looked up by getDocumentById; -1 is treated as a file
                // that cannot be opened.
                long dc = PdfDocument.openDocument(pdfPath, "");
                if (dc != -1) {
                    document = PdfDocument.getDocumentById(dc);
                    manager = new PdfParseManager(pdfAdapterView, document);
                    Log.v(TAG, "document.size = " + document.getPageCount());
                    // Documents of 15 pages or more make openBtn visible.
                    if(document.getPageCount() >= 15){
                        openBtn.setVisibility(View.VISIBLE);
                    }
                    new PageAdapter(this, manager, document, pdfPath);
                    pdfAdapterView.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(HtmlViewerActivity.this, "文件已损坏，请联系客服", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else if (suffix.equals(".txt")) {
                showLocalTxt(pdfPath);
            } else if (suffix.endsWith(".doc") || suffix.endsWith(".docx")){
                Intent target = new Intent(Intent.ACTION_VIEW);
                target.addCategory(Intent.CATEGORY_DEFAULT);
                // NEW_TASK lets the viewer start in its own task, and the read grant lets it open
                // the content URI built below.
                target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                File file = new File(pdfPath);
                // FileProvider only builds the URI if a provider with this exact authority,
                // package name plus ".tkopenfileprovider", is declared for the app.
                target.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".tkopenfileprovider", file), "application/msword");
                try {
                    // The activity finishes only after a viewer has started; if none exists it
                    // stays open and shows the toast.
                    startActivity(target);
                    finish();
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(HtmlViewerActivity.this, "No Application Available to View Doc", Toast.LENGTH_SHORT).show();
                }

            }else{
                // Any other suffix loads the remote pdfUrl in the WebView, not the local file.
                pdfAdapterView.setVisibility(View.VISIBLE);
                loadUrl(pdfUrl);

            }
        } else {
            Toast.makeText(HtmlViewerActivity.this, "文件格式有误", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Takes the URL as its first argument and returns the local cache path, or an empty string
     * when the suffix is not supported.
     */
    class DownloadPdfTas extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {
            String url = args[0];
            String path = "";
            if (!TextUtils.isEmpty(url) && (url.toLowerCase().endsWith(".html") || url.toLowerCase().endsWith(".htm") || url.toLowerCase().endsWith(".pdf") || url.toLowerCase().endsWith(".txt") || url.toLowerCase().endsWith(".doc") || url.toLowerCase().endsWith(".docx"))) {
                    String suffix = FileUtil.getFileSuffix(url);
                    // For example, a URL ending in ".pdf" maps to cache dir + "html_cache/" +
                    // MD5(url) + ".pdf", so repeated requests for one URL share one file.
                    path = FileUtil.getCacheFileDir() + pdf_cache + "/" + FileMd5Util.MD5(url) + suffix;
                    File pdf = new File(path);
                    // Downloads only when the cached file is missing or empty; a non-empty cached
                    // file is reused as it stands.
                    if (pdf == null || !pdf.exists() || pdf.length() == 0) {
                        // The boolean result is not used here; onPostExecute checks the file
                        // itself instead.
                        downloadFile(url, path, null);
                    }

            }
            return path;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            closeLoadingProgressDialog();
            // Covers both an unsupported suffix (empty path) and a download that left no file or
            // an empty one.
            if (TextUtils.isEmpty(result) || new File(result) == null || !new File(result).exists() || new File(result).length() <= 0) {
                Toast.makeText(HtmlViewerActivity.this, "文档下载失败", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            pdfPath = result;
            showPdf();
        }
    }

    /**
     * Reuses the existing dialog and only calls show again when it is not already showing.
     */
    protected void showLoadingProgressDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.show(HtmlViewerActivity.this);
        } else {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    /**
     * Any exception thrown while dismissing is printed and swallowed, so closing never fails its
     * caller.
     */
    protected void closeLoadingProgressDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking network call, so it must run off the main thread, as it does from doInBackground;
     * returns true only when saveStreamToFile reports success.
     */
    public static boolean downloadFile(String strURL, String Path, FileTransferKits.FileTransferProgress callback) {
        URL url = null;
        try {
            // A malformed URL leaves url null, and the openConnection call below then throws
            // NullPointerException, caught as a RuntimeException so the method returns false.
            url = new URL(strURL);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        boolean success = false;
        InputStream is = null;
        try {
            // The returned File is the target that the response body is saved into.
            File folder = FileUtil.createNewFile(Path);
            HttpURLConnection conn = (HttpURLConnection) (url.openConnection());
            conn.setConnectTimeout(CONNECT_TIME_OUT);
            conn.setReadTimeout(READ_TIME_OUT);
            conn.setDoInput(true);
            conn.connect();

            int responseCode = conn.getResponseCode();
            // Any status other than 200 becomes a RuntimeException, which the catch below turns
            // into a false result.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new RuntimeException("ResponseCode not 200 exception:url:" + url + " path:" + Path + " ResponseCode:" + responseCode);
            }
            is = conn.getInputStream();
            String fileName = conn.getHeaderField("filename");
            if (!TextUtils.isEmpty(fileName)) {

            }
            // getContentLength returns -1 when the server sends no length; the value and callback
            // go to saveStreamToFile for progress reporting.
            int byteLen = conn.getContentLength();
            success = FileUtil.saveStreamToFile(is, folder, callback, byteLen);

        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;

        } catch (IOException e) {
            e.printStackTrace();
            return false;

        } finally {
            // The input stream is closed on every path, including after an exception.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    /**
     * The file is read on a background thread; DownloadTxtTask reads a local path despite its
     * name.
     */
    private void showLocalTxt(String pdfPath) {
        new DownloadTxtTask().execute(pdfPath);
    }

    /**
     * Returns null until some instance has run onCreate.
     */
    public static AlertDialog.Builder getAlertBuilder() {
        return gAlertBuilder;
    }

    class DownloadTxtTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {
            String url = args[0];
            // The file is decoded as GBK, not UTF-8.
            String content = FileUtil.getFileContent(url, "gbk");
            return content;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The text replaces the WebView, which is hidden so only the TextView is visible.
            pdfAdapterView.setVisibility(View.GONE);
            txtView.setVisibility(View.VISIBLE);
            txtView.setText(result);
        }
    }

    /**
     * A null URL is only logged; initWebview is still called with it.
     */
    public void loadUrl(String url) {
        if (url == null) {
            Log.e("ProgressWebview", "url is null ");
        }
        initWebview(url);
    }

    /**
     * Sets up the WebView settings, starts the load and then installs the page, chrome and key
     * handlers.
     */
    private void initWebview(String url) {
        WebSettings settings = pdfAdapterView.getSettings();
        settings.setJavaScriptEnabled(true);
        // 设置编码
        settings.setDefaultTextEncodingName("utf-8");
        // Wide viewport together with overview mode scales the page to the screen width.
        settings.setUseWideViewPort(true);
        //缩放至屏幕的大小
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        settings.setSupportZoom(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        settings.setBuiltInZoomControls(true);
        settings.setDefaultFontSize(16);
        // 删除javascript漏洞--remove searchBoxJavaBridge_
        pdfAdapterView.removeJavascriptInterface("searchBoxJavaBridge_");
        // 删除javascript漏洞--remove accessibility
        pdfAdapterView.removeJavascriptInterface("accessibility");
        // 删除javascript漏洞--remove accessibilityTraversal
        pdfAdapterView.removeJavascriptInterface("accessibilityTraversal");

        pdfAdapterView.loadUrl(url);

        pdfAdapterView.setWebViewClient(new WebViewClient() {
            // Every link is loaded in this same WebView and true is returned, so no external
            // browser is opened.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The progress bar is visible while a page loads and hidden again in
                // onPageFinished.
                mProgressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {

                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        pdfAdapterView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }



            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // newProgress runs from 0 to 100 and is copied straight to the bar.
                mProgressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {

                super.onReceivedTitle(view, title);
            }
        });

        // The back key first steps back through WebView history; with no history it returns false
        // so the activity handles back and closes.
        pdfAdapterView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (pdfAdapterView.canGoBack()) {
                            pdfAdapterView.goBack();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * @return : true 的话关闭webView， false 是不关闭
     */
    public boolean canBack() {
        // When history exists the WebView is sent back one page before false is returned, so
        // calling this has a side effect.
        boolean flag = true;
        if (pdfAdapterView.canGoBack()) {
            pdfAdapterView.goBack();
            flag = false;
        } else {
            flag = true;
        }
        return flag;
    }

}
