/*
 * Downloads an OkHttp response body into a file under a given folder and returns that File as the
 * callback result. parseNetworkResponse hands off to saveFile, which streams the body in 2048-byte
 * chunks, writes each chunk, and posts inProgress through the OkHttpUtils delivery executor after
 * every chunk. The body, the input stream and the output stream are closed in finally, and close
 * errors are ignored.
 */
package com.jalvirex.fxc.open.base.okhttp.callback;

import com.jalvirex.fxc.open.base.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

/**
 * 文件下载通用回调接口
 */
public abstract class FileCallBack extends Callback<File>
{
    /**
     * 目标文件存储的文件夹路径
     */
    private String destFileDir;
    /**
     * 目标文件存储的文件名
     */
    private String destFileName;

    public FileCallBack(String destFileDir, String destFileName)
    {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception
    {
        return saveFile(response, id);
    }

    public File saveFile(Response response, final int id) throws IOException
    {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        try
        {
            is = response.body().byteStream();
            // Total byte count as reported by the response, used only as the denominator of each
            // progress fraction.
            final long total = response.body().contentLength();

            long sum = 0;

            File dir = new File(destFileDir);
            // Missing folders, parents included, are created before the file is opened;
            // FileOutputStream overwrites an existing file of the same name.
            if (!dir.exists())
            {
                dir.mkdirs();
            }
            File file = new File(dir, destFileName);
            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1)
            {
                sum += len;
                // A fresh final copy is needed for each chunk because the Runnable captures it and
                // runs later, while sum keeps growing.
                final long finalSum = sum;
                fos.write(buf, 0, len);
                OkHttpUtils.getInstance().getDelivery().execute(new Runnable()
                {
                    public void run()
                    {
                        inProgress(finalSum * 1.0f / total, total, id);
                    }
                });
            }
            fos.flush();
            return file;
        }
        finally
        {
            try
            {
                response.body().close();
                if (is != null) is.close();
            } catch (IOException e)
            {
            }
            try
            {
                if (fos != null) fos.close();
            } catch (IOException e)
            {
            }
        }
    }

}
