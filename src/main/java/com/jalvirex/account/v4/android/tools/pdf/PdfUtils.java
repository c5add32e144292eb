/*
 * Singleton that stores one path string in a fixed file under external storage. init creates the
 * folder and the file if missing, saveJson overwrites the file with the given text, and getJson
 * reads it back, returning an empty string when the file is absent or reading fails.
 */
package com.jalvirex.account.v4.android.tools.pdf;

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

public class PdfUtils
{

	private final String TAG = PdfUtils.class.getSimpleName();

	private final String Root_Path = Environment.getExternalStorageDirectory().getAbsolutePath();

	private final String Pdf_Path_Info = Root_Path + "/Android/data/com.analy.newapi/pdf_path.json";

	private Context mContext;

	private static PdfUtils mInstance;

	private PdfUtils(){

	}

	public static PdfUtils getInstance(){
		// Created on first call and reused afterwards.
		if(mInstance == null){
			mInstance = new PdfUtils();
		}
		return mInstance;
	}

	public void init(Context mContext){
		this.mContext = mContext;
		try
		{
			// A failure to create the folder or file is only logged; later saves or reads then hit
			// their own IOException handling.
			if(!textDir()){
				Log.v(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private boolean textDir() throws IOException{
		String path = Root_Path + "/Android/data/com.analy.newapi";
		File file = new File(path);
		//文件夹已存在，或者文件夹创建成功
		if(file.exists() || file.mkdir()){
			File info = new File(Pdf_Path_Info);
			if(info.exists() || info.createNewFile()){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}

	public void saveJson(String path){
		try
		{
			// FileWriter without append truncates the file, so it holds only the latest saved
			// path.
			FileWriter fileWriter = new FileWriter(Pdf_Path_Info);
			BufferedWriter writer = new BufferedWriter(fileWriter);
			writer.write(path);
			writer.flush();
			writer.close();
			fileWriter.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public String getJson(){
		String content = "";
		try
		{
			File file = new File(Pdf_Path_Info);
			if(file.exists()){
				FileReader fileReader = new FileReader(file);
				BufferedReader reader =new BufferedReader(fileReader);
				String line = reader.readLine();
				// Stops at end of file or at the first blank line; line breaks are dropped, so
				// "a\nb" comes back as "ab".
				while (!TextUtils.isEmpty(line)){
					content += line;
					line = reader.readLine();
				}
				reader.close();
				fileReader.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return content;
	}


}
