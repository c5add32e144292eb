/*
 * Shows a document given as a local path or as a URL to download, choosing how to show it by file
 * suffix. onCreate reads the path or URL from the launching intent, falling back to a file-scheme
 * data URI. A URL is fetched on a background task into a cache file named by the MD5 of the URL,
 * and that path then goes through the same showPdf used for local files. PDFs open natively into a
 * paged adapter view, text files are read on a background task into a text view, and Word files
 * are handed to another app through a FileProvider URI.
 */
package com.jalvirex.account.v4.android.tools.pdf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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

public class PdfAdapterActivity extends Activity {

    private static final String TAG = PdfAdapterActivity.class.getSimpleName();

    /**
     * Intent extra keys read in onCreate; startActivity fills both.
     */
    public static final String Intent_Data_Pdf_Path = "pdf_path";
    public static final String Intent_Data_Pdf_Url = "pdf_url";

    /**
     * Subdirectory of the app cache dir where downloaded documents are kept.
     */
    public static final String pdf_cache = "doc_cache";

    private PdfDocument document;
    private PdfParseManager manager;
    private PdfAdapterView pdfAdapterView;
    private TextView txtView;

    /**
     * Static reference to the builder of the most recently created instance; each onCreate
     * overwrites it, and getAlertBuilder returns it.
     */
    private static AlertDialog.Builder gAlertBuilder;
    private AlertDialog.Builder mAlertBuilder;

    private String pdfPath = "";
    private String pdfUrl = "";
    private View openBtn;
    private ProgressDialog loadingDialog = null;

    private static boolean alreadyLoaded;

    static {
        // The native library is loaded once, when the class is initialized, before any instance
        // runs onCreate.
        if (!alreadyLoaded) {
            System.loadLibrary("vudroid");
            alreadyLoaded = true;
        }
    }

    /**
     * Either argument may be empty; onCreate prefers the path and only downloads the URL when the
     * path is empty.
     */
    public static void startActivity(Context context, String pdfPath, String pdfUrl) {
        Intent intent = new Intent(context, PdfAdapterActivity.class);
        intent.putExtra(PdfAdapterActivity.Intent_Data_Pdf_Path, pdfPath);
        intent.putExtra(PdfAdapterActivity.Intent_Data_Pdf_Url, pdfUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourceID(this, "layout", "cj_pdf_view_layout"));
        mAlertBuilder = new AlertDialog.Builder(this);
        gAlertBuilder = mAlertBuilder;

        findViewById(ResourceUtil.getResourceID(this, "id", "back_ImageButton")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PdfAdapterActivity.this.finish();
            }
        });
        pdfAdapterView = findViewById(ResourceUtil.getResourceID(this, "id", "pdf_adapter_view"));
        txtView = findViewById(ResourceUtil.getResourceID(this, "id", "txt_view"));
        openBtn = findViewById(ResourceUtil.getResourceID(this, "id", "pdf_view_open_btn"));
        openBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                pdfIntent.addCategory(Intent.CATEGORY_DEFAULT);
                pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The file is exposed through the app's FileProvider, whose authority is the
                // package name plus a fixed suffix. The read-permission flag lets the receiving
                // app open it, and this viewer finishes only if some app accepted the intent.
                Uri uri = FileProvider.getUriForFile(PdfAdapterActivity.this, getPackageName() + ".tkopenfileprovider", new File(pdfPath));
                pdfIntent.setDataAndType(uri, "application/pdf");
                try {
                    startActivity(pdfIntent);
                    finish();
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(PdfAdapterActivity.this,
                            "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
                }
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            // Order of precedence: a non-empty path is shown directly; otherwise a non-empty URL
            // is downloaded first; otherwise the intent's data URI is used, taking its path only
            // for the file scheme.
            pdfPath = intent.getStringExtra(Intent_Data_Pdf_Path);
            pdfUrl = intent.getStringExtra(Intent_Data_Pdf_Url);
            if (!TextUtils.isEmpty(pdfPath)) {
                Log.i("pdfPath", pdfPath);
                showPdf();
            } else if (!TextUtils.isEmpty(pdfUrl)) {
                showLoadingProgressDialog();
                new DownloadPdfTas().execute(pdfUrl);
            } else if (TextUtils.isEmpty(pdfPath)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    String scheme = uri.getScheme();
                    if (scheme.equals("file")) {
                        String path = uri.getPath();
                        this.pdfPath = path;
                    }
                }
                // If no file URI was found, pdfPath is still empty or null, and showPdf shows an
                // error toast and finishes.
                showPdf();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Either may still be null if no PDF was opened. Nulling pdfAdapterView afterwards lets
        // both tasks' onPostExecute detect that the activity is gone and stop.
        if (pdfAdapterView != null)
            pdfAdapterView.clear();
        if (manager != null)
            manager.recycle();
        document = null;
        pdfAdapterView = null;
        manager = null;
    }

    private void showPdf() {
        if (TextUtils.isEmpty(pdfPath)) {
            Toast.makeText(this, "文件格式有误", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The path is lower-cased before the suffix is taken, so a file ending in .PDF takes the
        // .pdf branch.
        String suffix = FileUtil.getFileSuffix(pdfPath.toLowerCase());
        if (!TextUtils.isEmpty(suffix)) {
            if (suffix.equals(".pdf")) {
                long documentId = PdfDocument.openDocument(pdfPath, "");
                // A failed open yields -1, which ends the activity with an error toast instead of
                // building an adapter.
                if (documentId == -1) {
                    Toast.makeText(this, "文件已损坏，请联系客服", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                document = PdfDocument.getDocumentById(documentId);
                // The same manager is handed to the PageAdapter and so shared by every page view.
                manager = new PdfParseManager(pdfAdapterView, document);
                Log.v(TAG, "document.size = " + document.getPageCount());
                // 15 页及以上的文件才显示用系统应用打开的按钮
                if (document.getPageCount() >= 15) {
                    openBtn.setVisibility(View.VISIBLE);
                }
                PageAdapter adapter = new PageAdapter(this, manager, document, pdfPath);
                pdfAdapterView.setAdapter(adapter);
                pdfAdapterView.setVisibility(View.VISIBLE);
            } else if (suffix.equals(".txt")) {
                showLocalTxt(pdfPath);
            } else if (suffix.endsWith(".doc") || suffix.endsWith(".docx")) {
                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                pdfIntent.addCategory(Intent.CATEGORY_DEFAULT);
                pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".tkopenfileprovider", new File(pdfPath));
                // Both .doc and .docx are sent with this same MIME type.
                pdfIntent.setDataAndType(uri, "application/msword");
                try {
                    startActivity(pdfIntent);
                    finish();
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(PdfAdapterActivity.this,
                            "No Application Available to View Doc", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(this, "文件格式有误", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    protected void showLoadingProgressDialog() {
        // Reuses an existing dialog and shows it only if hidden, so repeated calls do not stack
        // dialogs.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.show(this);
        } else if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected void closeLoadingProgressDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                // Clearing the field means the next showLoadingProgressDialog builds a fresh
                // dialog.
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true only when the server answers HTTP 200 and the stream is saved successfully. Any
     * other status, I/O error or runtime error is logged and yields false, and the input stream is
     * closed in finally.
     */
    public static boolean downloadFile(String url, String path, FileTransferKits.FileTransferProgress progress) {
        InputStream is = null;
        URL httpUrl = null;
        try {
            httpUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            // The target file is created before connecting, so a failed request can leave an empty
            // file behind; DownloadPdfTas deletes it when this returns false.
            File file = FileUtil.createNewFile(path);
            HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
            conn.setConnectTimeout(CONNECT_TIME_OUT);
            conn.setReadTimeout(READ_TIME_OUT);
            conn.setDoInput(true);
            conn.connect();

            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                // The progress callback may be null, as in DownloadPdfTas; getContentLength gives
                // -1 when the server sends no length.
                boolean isSuccess = FileUtil.saveStreamToFile(is, file, progress, conn.getContentLength());
                return isSuccess;
            } else {
                // A non-200 status is thrown as a RuntimeException and caught just below, so the
                // method falls through to return false.
                RuntimeException e = new RuntimeException("ResponseCode not 200 exception:url:" + httpUrl + " path:" + path + " ResponseCode:" + responseCode);
                throw e;
            }
        } catch (IOException e2) {
            e2.printStackTrace();
        } catch (RuntimeException e3) {
            e3.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }


    class DownloadPdfTas extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String pathUrl = params[0];
            if (TextUtils.isEmpty(pathUrl)) {
                return "";
            }
            // Accepts a URL that contains ".pdf" anywhere, so "a/b.pdf?x=1" passes, or that ends
            // in .txt, .doc or .docx. Anything else returns an empty path, and onPostExecute
            // reports failure.
            if (pathUrl.toLowerCase().indexOf(".pdf") == -1 && !pathUrl.toLowerCase().endsWith(".txt") &&
                    !pathUrl.toLowerCase().endsWith(".doc") && !pathUrl.toLowerCase().endsWith(".docx")) {
                return "";
            }
            String filename = FileUtil.getFileSuffix(pathUrl);
            // Cache path is the cache dir, then "doc_cache/", then the MD5 of the full URL, then
            // the suffix, so opening the same URL again maps to the same file.
            String savePath = FileUtil.getCacheFileDir(PdfAdapterActivity.this) + pdf_cache + "/" + FileMd5Util.MD5(pathUrl) + filename;
            File saveFile = new File(savePath);
            // A missing or zero-length file is downloaded again; a failed download is deleted so a
            // partial file is not reused from the cache.
            if (!saveFile.exists() || saveFile.length() == 0) {
                if (!downloadFile(pathUrl, savePath, null)) {
                    saveFile.delete();
                }
            }
            // The path is returned even after a failed download; onPostExecute checks that the
            // file exists and is non-empty before showing it.
            return savePath;
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            closeLoadingProgressDialog();
            // Stops here if onDestroy already ran while the download was in progress.
            if (pdfAdapterView == null) {
                return;
            }
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists() && file.length() > 0) {
                    // Setting pdfPath also makes the open button hand the downloaded copy to other
                    // apps.
                    PdfAdapterActivity.this.pdfPath = path;
                    showPdf();
                    return;
                }
            }
            Toast.makeText(PdfAdapterActivity.this, "文档下载失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Timeouts in milliseconds: 10 s to connect and 60 s for reads.
     */
    private static final int CONNECT_TIME_OUT = 10000;
    private static final int READ_TIME_OUT = 60000;

    private void showLocalTxt(String path) {
        new DownloadTxtTask().execute(path);
    }

    class DownloadTxtTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            String path = urls[0];
            // Text files are decoded as GBK.
            String content = FileUtil.getFileContent(path, "gbk");
            return content;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (pdfAdapterView == null) {
                return;
            }
            // The text view takes the place of the page view.
            pdfAdapterView.setVisibility(View.GONE);
            txtView.setVisibility(View.VISIBLE);
            txtView.setText(s);
        }
    }

    /**
     * Null until some instance has run onCreate.
     */
    public static AlertDialog.Builder getAlertBuilder() {
        return gAlertBuilder;
    }
}
