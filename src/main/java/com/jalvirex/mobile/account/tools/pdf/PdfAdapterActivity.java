/*
 * Shows a document passed in as a local path, a remote URL or a file-scheme data URI. Files ending
 * in .pdf are opened through the native PdfDocument and paged into PdfAdapterView by a PageAdapter
 * backed by PdfParseManager. Files ending in .txt are read in the background and shown in a
 * TextView, and .doc and .docx files go to an external viewer through a FileProvider URI. A URL is
 * first downloaded on a background task into a cache file, then sent to the same showPdf path. The
 * native library is loaded when the class loads, before any document can be opened.
 */
package com.jalvirex.mobile.account.tools.pdf;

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

	/**
	 * Intent extra keys read back in onCreate; pdf_cache is the subfolder name under the cache
	 * directory where downloads are stored.
	 */
	public static final String Intent_Data_Pdf_Path = "pdf_path";
	public static final String Intent_Data_Pdf_Url = "pdf_url";
	public static final String pdf_cache = "doc_cache";
	private static final String TAG = PdfAdapterActivity.class
			.getSimpleName();
	/**
	 * Timeouts are in milliseconds: 10 s to connect and 60 s between reads.
	 */
	private static final int CONNECT_TIME_OUT = 10000;
	private static final int READ_TIME_OUT = 60000;
	private PdfDocument document;
	/**
	 * Either argument may be null or empty; onCreate tries the local path first and only downloads
	 * the URL when the path is empty.
	 */
	public static void startActivity(Context context, String pdfLocalPath, String pdfUrl) {
		Intent intent = new Intent(context, PdfAdapterActivity.class);
		intent.putExtra(Intent_Data_Pdf_Path, pdfLocalPath);
		intent.putExtra(Intent_Data_Pdf_Url, pdfUrl);
		context.startActivity(intent);
	}

	/**
	 * 文档的本地缓存地址
	 */
	private String pdfPath = "";
	/**
	 * 文档的网络远程地址
	 */
	private String pdfUrl = "";

	private PdfAdapterView pdfAdapterView;
	private TextView txtView;
	private View openBtn;
	private PdfParseManager manager;

	/**
	 * Static copy of the builder from the most recently created instance, returned by
	 * getAlertBuilder; it stays null until the first onCreate runs.
	 */
	private static AlertDialog.Builder gAlertBuilder;
	private AlertDialog.Builder mAlertBuilder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResourceID(this, "layout",
				"pdf_view_layout"));
		mAlertBuilder = new AlertDialog.Builder(this);
		gAlertBuilder = mAlertBuilder;
		findViewById(
				ResourceUtil.getResourceID(this, "id", "back_ImageButton"))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		pdfAdapterView = (PdfAdapterView) findViewById(ResourceUtil
				.getResourceID(this, "id", "pdf_adapter_view"));
		txtView = (TextView) findViewById(ResourceUtil.getResourceID(this, "id",
				"txt_view"));
		openBtn = findViewById(ResourceUtil.getResourceID(this, "id",
				"pdf_view_open_btn"));
		// Hands the current pdfPath to an external PDF viewer. The authority must match the
		// provider declared as package name plus ".tkopenfileprovider". This activity finishes
		// only if an activity was actually started.
		openBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				Uri uri = FileProvider.getUriForFile(PdfAdapterActivity.this, getPackageName() + ".tkopenfileprovider", new File(pdfPath));
				intent.setDataAndType(uri, "application/pdf");
     
				try {
					startActivity(intent);
					finish();
				} catch (ActivityNotFoundException e) {
					Toast.makeText(PdfAdapterActivity.this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Order of sources is extra path, then extra URL, then a file-scheme data URI. If none of
		// them yields a path, pdfPath stays empty or null, and showPdf shows an error toast and
		// finishes.
		Intent intent = getIntent();
		if (intent != null) {
			pdfPath = intent.getStringExtra(Intent_Data_Pdf_Path);
			pdfUrl = intent.getStringExtra(Intent_Data_Pdf_Url);
			if (!TextUtils.isEmpty(pdfPath)) {
				Log.i("pdfPath", pdfPath);
				showPdf();
			}
			else if(!TextUtils.isEmpty(pdfUrl)){
				showLoadingProgressDialog();
				new DownloadPdfTas().execute(pdfUrl);
			}else{
				
				if(TextUtils.isEmpty(pdfPath)){
					Uri uri = intent.getData();
					if (uri != null) {
						String scheme = uri.getScheme();
						if (scheme.equals("file")) {
							pdfPath = uri.getPath();
						}
					}
					showPdf();
				}
				
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pdfAdapterView != null) {
			pdfAdapterView.clear();
		}
		// The view's pages are cleared first, then references are dropped so a running task
		// finishing late finds no view and does nothing.
		document = null;
		pdfAdapterView = null;
		manager = null;
	}

	private void showPdf() {
		if (TextUtils.isEmpty(pdfPath)) {
			Toast.makeText(PdfAdapterActivity.this, "文件格式有误", Toast.LENGTH_SHORT)
					.show();
			finish();
		} else {
			// The suffix is compared with ".pdf", so it includes the dot. For example,
			// "/x/Report.PDF" is lowercased and gives ".pdf". A non-empty suffix that matches none
			// of the branches leaves the screen with nothing shown.
			String suffix = FileUtil.getFileSuffix(pdfPath.toLowerCase());
			if (!TextUtils.isEmpty(suffix)) {
				if (suffix.equals(".pdf")) {
					// The native open returns -1 on failure; any other value is an id used to
					// fetch the PdfDocument.
					long doPointer = PdfDocument.openDocument(
							pdfPath, "");
					if (doPointer != -1) {
						document = PdfDocument.getDocumentById(doPointer);
						 manager = new PdfParseManager(pdfAdapterView, document);
						Log.v(TAG, "document.size = "+document.getPageCount());
						// Documents of 15 or more pages also offer the external-viewer button.
						if(document.getPageCount() >= 15){
							openBtn.setVisibility(View.VISIBLE);
						}
						PageAdapter adapter = new PageAdapter(this, manager,
								document, pdfPath);
						pdfAdapterView.setAdapter(adapter);
						pdfAdapterView.setVisibility(View.VISIBLE);
					} else {
						Toast toast = Toast.makeText(PdfAdapterActivity.this,
								"文件已损坏，请联系客服", Toast.LENGTH_SHORT);
						toast.show();
						finish();
					}
				}else if(suffix.equals(".txt")){
					showLocalTxt(pdfPath);
				} else if (suffix.endsWith(".doc")|| suffix.endsWith(".docx")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Uri uri = FileProvider.getUriForFile(PdfAdapterActivity.this, getPackageName() + ".tkopenfileprovider", new File(pdfPath));
					intent.setDataAndType(uri, "application/msword");

					try {
						startActivity(intent);
						finish();
					} catch (ActivityNotFoundException e) {
						Toast.makeText(PdfAdapterActivity.this, "No Application Available to View Doc", Toast.LENGTH_SHORT).show();
					}
				}
			}else{
				Toast.makeText(PdfAdapterActivity.this, "文件格式有误", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * Runs the download off the main thread. The URL must end, case-insensitively, in .pdf, .txt,
	 * .doc or .docx, otherwise an empty path is returned and onPostExecute reports failure. The
	 * cache name is FileMd5Util.MD5 of the URL plus its suffix, so the same URL reuses a non-empty
	 * cached file.
	 */
	class DownloadPdfTas extends AsyncTask<String, Void, String> {

		protected String doInBackground(String... params) {
			String fileUrl = params[0];
			String filePath = "";
			if (!TextUtils.isEmpty(fileUrl) && (fileUrl.toLowerCase().endsWith(".pdf") || fileUrl.toLowerCase().endsWith(".txt") || fileUrl.toLowerCase().endsWith(".doc") || fileUrl.toLowerCase().endsWith(".docx"))) {
				// The suffix is taken from the URL as written, so ".PDF" stays uppercase in the
				// cache name; showPdf lowercases it before comparing.
				String suffix = FileUtil.getFileSuffix(fileUrl);
				filePath = FileUtil.getCacheFileDir() + pdf_cache + "/"
						+ FileMd5Util.MD5(fileUrl) + suffix;
				File file = new File(filePath);
				// A missing or zero-length cached file is downloaded again; a failed download's
				// partial file is deleted, so onPostExecute finds none and reports the failure.
				if (file == null || !file.exists() || file.length() == 0) {
					if (!downloadFile(fileUrl, filePath, null)) {
						file.delete();
					}
				}
			}
			return filePath;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is closed before the destroyed-activity check, so it is dismissed even if
			// the activity is already gone.
			closeLoadingProgressDialog();
			if (pdfAdapterView == null) {
				return;
			}
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(PdfAdapterActivity.this, "文档下载失败",
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				File file = new File(result);
				if (file != null && file.exists() && file.length() > 0) {
					pdfPath = result;
					showPdf();
				} else {
					Toast.makeText(PdfAdapterActivity.this, "文档下载失败",
							Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}

	}

	/**
	 * Created lazily by showLoadingProgressDialog and set to null after dismissal, so the next
	 * show builds a new one.
	 */
	private ProgressDialog loadingDialog = null;

	protected void showLoadingProgressDialog() {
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
				loadingDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 下载文件
	 * 
	 * @param path
	 *            下载地址
	 * @param filePath
	 *            本地保存路径
	 * @param fileTransferProgress
	 *            下载进度回调
	 * @return 是否下载成功
	 */
	public static boolean downloadFile(String path, String filePath,
			FileTransferKits.FileTransferProgress fileTransferProgress) {
		// Stays false when the URL cannot be parsed, so a malformed address returns false without
		// any network call.
		Boolean ret = false;
		URL url = null;
		try {
			url = new URL(path);
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		}
		if (url != null) {
			InputStream is = null;
			try {
				// 创建文件 
				File file = FileUtil.createNewFile(filePath);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(CONNECT_TIME_OUT);
				conn.setReadTimeout(READ_TIME_OUT);
				conn.setDoInput(true);
				conn.connect();

				int ResponseCode = conn.getResponseCode();
				// Any status other than 200 is turned into a RuntimeException, and the catch below
				// converts it into a false return.
				if (ResponseCode != HttpURLConnection.HTTP_OK) {
					throw new RuntimeException("ResponseCode not "
							+ HttpURLConnection.HTTP_OK + " exception:" + "url:"
							+ url + " path:" + filePath + " ResponseCode:"
							+ ResponseCode);
				}
				// 获取文件输入流
				is = conn.getInputStream();

				String fileName = null;
				fileName = conn.getHeaderField("filename");
				if (!TextUtils.isEmpty(fileName)) { 
				}
				// 保存文件到本地
				ret = FileUtil.saveStreamToFile(is, file,
						fileTransferProgress, conn.getContentLength());
			} catch (RuntimeException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return ret;

	}

	
	
	/**
	 * Despite the task's name, this only reads a file that is already on local storage.
	 */
	private void showLocalTxt(String filePath) {
		new DownloadTxtTask().execute(filePath);
	}
	
	/**
	 * Decodes the whole file as GBK in the background, then hides the PDF view and shows the text.
	 * Nothing is shown if the activity was destroyed first.
	 */
	class DownloadTxtTask extends AsyncTask<String, Void, String> {

		protected String doInBackground(String... params) {
			return FileUtil.getFileContent(params[0], "gbk");
		}
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (pdfAdapterView == null) {
				return;
			}
			pdfAdapterView.setVisibility(View.GONE);
			txtView.setVisibility(View.VISIBLE);
			txtView.setText(result);
		}
	}
	
	
	public static AlertDialog.Builder getAlertBuilder() {
		return gAlertBuilder;
	}

	private static boolean alreadyLoaded = false;
	
	static {
		if (!alreadyLoaded) {
			System.loadLibrary("vudroid");
			alreadyLoaded = true;
		}
	}
}
