/*
 * Keeps one JSON text file at a fixed path under the external storage app-data directory, which
 * init prepares and saveJson and getJson then write and read in full. The shared instance from
 * getInstance holds the context and that path. init should run before saving so the parent
 * directory exists, because FileWriter creates no directories. Every I/O error is caught and
 * printed, so callers see only an empty string or a skipped write.
 */
package com.jalvirex.mobile.account.tools.pdf;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class PdfUtils {
    
    private final String TAG = PdfUtils.class.getSimpleName();
    
    private Context mContext;
    
    private final String Root_Path = Environment.getExternalStorageDirectory().getAbsolutePath();
    
    private final String Pdf_Path_Info = Root_Path + "/Android/data/com.analy.newapi/pdf_path.json";
    
    private static PdfUtils mInstance;
    
    private PdfUtils() {
    }
    
    public static PdfUtils getInstance() {
        if (mInstance == null) {
            mInstance = new PdfUtils();
        }
        
        return mInstance;
    }
    
    public void init(Context context) {
        mContext = context;
        try {
            // A false result means the directory or file could not be made; it is only logged, and
            // init still returns normally.
            if (!textDir()) {
                Log.v(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    private boolean textDir() throws IOException {
        String path = Root_Path + "/Android/data/com.analy.newapi";
        File mFile = new File(path);
        if (mFile.exists()) {
            File jsonFile = new File(Pdf_Path_Info);
            if (jsonFile.exists()) {
                return true;
            }
            else {
                return jsonFile.createNewFile();
            }
        }
        else {
            // mkdir makes only the last directory, so this fails if Android/data itself is
            // missing.
            if (mFile.mkdir()) {
                File jsonFile = new File(Pdf_Path_Info);
                if (jsonFile.exists()) {
                    return true;
                }
                else {
                    return jsonFile.createNewFile();
                }
            }
            else {
                return false;
            }
        }
    }
    
    public void saveJson(String json) {
        try {
            // FileWriter truncates earlier content, so each call replaces the whole file with the
            // given text.
            FileWriter fw = new FileWriter(Pdf_Path_Info);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(json);
            bw.flush();
            bw.close();
            fw.close();
            
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public String getJson() {
        String json = "";
        try {
            File jsonFile = new File(Pdf_Path_Info);
            if (jsonFile.exists()) {
                FileReader fr = new FileReader(jsonFile);
                BufferedReader br = new BufferedReader(fr);
                String line = br.readLine();
                // Lines are joined without separators, and reading stops at end of file or at the
                // first empty line, so text after a blank line is not returned.
                while (!TextUtils.isEmpty(line)) {
                    json += line;
                    line = br.readLine();
                }
                br.close();
                fr.close();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        
        return json;
    }
}
