/*
 * Shows a local text file in a TextView. The static startActivity puts the file path into the
 * launch intent; onCreate inflates the layout and the TextView by looking up resource IDs by name,
 * then reads the file on an AsyncTask as GBK-encoded text and displays it once loading finishes.
 */
package com.jalvirex.account.v4.android.tools.pdf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.thinkive.framework.util.ResourceUtil;

public class TxtViewerActivity extends Activity
{

	/**
	 * Intent extra key shared by startActivity and onCreate.
	 */
	private static String Intent_File_Path = "path";
	TextView     txtView;

	public static void startActivity(Context context, String localPath){
		Intent intent = new Intent(context, TxtViewerActivity.class);
		intent.putExtra(Intent_File_Path, localPath);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResourceID(this, "layout", "cj_pdf_view_layout"));
		txtView = (TextView)findViewById(ResourceUtil.getResourceID(this, "id", "txt_view"));
		txtView.setVisibility(View.VISIBLE);
		Intent intent = getIntent();
		if(intent != null){
			String localPath = intent.getStringExtra(Intent_File_Path);
			// With no intent or an empty path nothing is loaded and the TextView stays blank.
			if(!TextUtils.isEmpty(localPath)){
				showLocalTxt(localPath);
			}
		}
	}

	private void showLocalTxt(String localPath){
		new DownloadTxtTask().execute(localPath);
	}

	class DownloadTxtTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params)
		{
			// Reads the file off the main thread, decoding it as GBK.
			return FileUtil.getFileContent(params[0], "gbk");
		}

		@Override
		protected void onPostExecute(String text)
		{
			super.onPostExecute(text);
			txtView.setVisibility(View.VISIBLE);
			// onPostExecute runs on the main thread, where views may be updated.
			txtView.setText(text);
		}
	}
}
