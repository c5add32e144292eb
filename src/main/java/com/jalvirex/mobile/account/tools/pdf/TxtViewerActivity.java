/*
 * Shows the contents of a local text file whose path arrives as the "path" extra set by
 * startActivity. onCreate inflates a layout looked up by name through ResourceUtil and finds the
 * text view. It then hands the path to an AsyncTask that reads the file as GBK text off the main
 * thread and places the result in that view.
 */
package com.jalvirex.mobile.account.tools.pdf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.thinkive.framework.util.ResourceUtil;

public class TxtViewerActivity extends Activity {
    
    private static String Intent_File_Path = "path";
    
    TextView txtView;
    
    public static void startActivity(Context context, String path) {
        Intent intent = new Intent(context, TxtViewerActivity.class);
        intent.putExtra(Intent_File_Path, path);
        context.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourceID(this, "layout",
            "pdf_view_layout"));
        txtView = (TextView) findViewById(ResourceUtil.getResourceID(this,
            "id", "txt_view"));
        txtView.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        if (intent != null) {
            String path = intent.getStringExtra(Intent_File_Path);
            // With no intent or an empty path, nothing is loaded and the view stays empty.
            if (!TextUtils.isEmpty(path)) {
                showLocalTxt(path);
            }
        }
    }
    
    private void showLocalTxt(String txtName) {
        new DownloadTxtTask().execute(txtName);
    }
    
    class DownloadTxtTask extends AsyncTask<String, Void, String> {
        
        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread; the bytes are decoded as GBK, so text in another encoding
            // may appear garbled.
            String content = FileUtil.getFileContent(params[0], "gbk");
            return content;
        }
        
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, where the TextView may safely be updated.
            txtView.setVisibility(View.VISIBLE);
            txtView.setText(result);
        }
    }
}
