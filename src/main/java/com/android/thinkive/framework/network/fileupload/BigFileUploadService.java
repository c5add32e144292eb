/*
 * Uploads a byte array to a server in fixed-size blocks, with one HTTP POST per block, on a
 * background thread started by either public upload method. The private worker hashes the data
 * with MD5 and uses the hash as the prefix of preferences keys holding the next sequence number,
 * bytes loaded and progress, so a later upload of the same content resumes from the saved block.
 * Each block is wrapped into a multipart body by FileUploadUtil and posted by httpUploadFile. The
 * server's nextSequenceNo drives a recursive call for the next block until it returns -1. Results
 * and errors reach the caller through OnCallBackFunc, and progress through OnUploadProgressFunc.
 */
package com.android.thinkive.framework.network.fileupload;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.util.EncryptUtil;
import com.android.thinkive.framework.util.FileUtil;
import com.android.thinkive.framework.util.PreferencesUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class BigFileUploadService {
    /**
     * Read by FileUploadUtil.buildFileToken as the first signed field, so initContext must run
     * before uploading; a null key is appended as the literal text null.
     */
    public static String      mAppKey;
    /**
     * Shared by every instance and used for block offsets and progress, so changing it between
     * runs shifts the byte range a saved sequence number points to.
     */
    private static int        BLOCK_SIZE = 1024 * 1024;
    /**
     * MD5 of the current content, used as the prefix of every preferences key; the worker sets it
     * before callbackProgress reads it.
     */
    private        String     KEY_HEADER;
    /**
     * Created on the first worker call of this instance and seeded from saved values, so a resumed
     * upload first reports its stored position.
     */
    private UploadProgressBean progressBean;

    public static void initContext(String appKey) {
        mAppKey = appKey;
    }

    public static void initBlockSize(int blockSize) {
        // Enforces a 1024-byte minimum: for example, initBlockSize(500) stores 1024, while
        // initBlockSize(4096) keeps 4096.
        BLOCK_SIZE = blockSize < 1024 ? 1024 : blockSize;
    }

    public static BigFileUploadService getInstance() {
        // Returns a new object on each call, so progressBean and KEY_HEADER belong only to uploads
        // run through that object.
        return new BigFileUploadService();
    }


    /**
     * @param uploadUrl        上传地址
     * @param fileDatas        字节流
     * @param fileName         文件名字
     * @param callBackFunc     回调函数
     * @param uploadProgressFunc 上传进度回调
     */
    public void uploadFileData(final String uploadUrl, final byte[] fileDatas, final String fileName, final OnCallBackFunc callBackFunc, final OnUploadProgressFunc uploadProgressFunc) {
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Passing -1 makes the worker read the resume point from preferences instead of
                // starting at a fixed block.
                uploadFile(uploadUrl, fileDatas, fileName, -1, callBackFunc, uploadProgressFunc);
            }
        });
        mThread.start();
    }

    /**
     * @param uploadUrl        上传地址
     * @param filePath         文件路径
     * @param callBackFunc     回调函数
     * @param uploadProgressFunc 上传进度回调
     */
    public void uploadFile(final String uploadUrl, final String filePath, final OnCallBackFunc callBackFunc, final OnUploadProgressFunc uploadProgressFunc) {

        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The whole file is read into memory on the background thread; any exception
                    // here skips the upload and reports code -1.
                    byte[] fileDatas = FileUtil.readFileByteArray(filePath);
                    String fileName = FileUtil.getFileName(filePath);
                    uploadFile(uploadUrl, fileDatas, fileName, -1, callBackFunc, uploadProgressFunc);
                } catch (Exception e) {
                    if(uploadProgressFunc != null){
                        // Sends a UploadProgressBean with its default values before the error
                        // callback.
                        uploadProgressFunc.onProgress(new UploadProgressBean());
                    }
                    if (callBackFunc != null) {
                        FileUploadResp resultBean = new FileUploadResp();
                        resultBean.setCode(-1);
                        resultBean.setMsg("\u6587\u4ef6\u8bfb\u53d6\u5f02\u5e38");
                        callBackFunc.onCallback(resultBean);
                    }
                }
            }
        });
        mThread.start();
    }


    /**
     * 根据文件字节流开始实际业务的上传
     */
    private void uploadFile(final String uploadUrl, final byte[] fileDatas, final String fileName, int mSequenceNo, final OnCallBackFunc callBackFunc, final OnUploadProgressFunc uploadProgressFunc) {
        // Null or empty data is rejected before hashing, with a default progress report and a code
        // -1 callback.
        if (fileDatas == null || fileDatas.length == 0) {
            if(uploadProgressFunc != null){
                uploadProgressFunc.onProgress(new UploadProgressBean());
            }
            if (callBackFunc != null) {
                FileUploadResp resultBean = new FileUploadResp();
                resultBean.setCode(-1);
                resultBean.setMsg("\u6587\u4ef6\u5185\u5bb9\u4e0d\u53ef\u4e3a\u7a7a!");
                callBackFunc.onCallback(resultBean);
            }
            return;
        }
        try {
            String fileMD5 = EncryptUtil.encryptToMD5(fileDatas);
            // The keys come from the content, not the file name, so the same bytes under another
            // name share saved state.
            KEY_HEADER = fileMD5;
            // Only the first call on this instance restores saved state; recursive calls for later
            // blocks skip this step because progressBean is already set.
            if (progressBean == null) {
                progressBean = new UploadProgressBean();
                long bytesLoaded = PreferencesUtil.getLong(JalvirexInitializer.getInstance().getContext(), KEY_HEADER + "_file_upload_bytes_loaded", 0L);
                float pregress = PreferencesUtil.getFloat(JalvirexInitializer.getInstance().getContext(), KEY_HEADER + "_file_upload_progress", 0.0F);
                progressBean.setBytesTotal(fileDatas.length);
                progressBean.setBytesLoaded(bytesLoaded);
                progressBean.setProgress(pregress);
                if(uploadProgressFunc != null){
                    uploadProgressFunc.onProgress(progressBean);
                }
            }
            // Rounds up: for example, a 2,500,000-byte file with 1,048,576-byte blocks has 2 full
            // blocks plus a remainder, giving 3.
            long totalBlock = FileUploadUtil.getTotalBlock(fileDatas.length, BLOCK_SIZE);
            int sequenceNo = mSequenceNo;
            // -1 means use the saved next sequence number, which defaults to 1 for content never
            // sent; any other value comes from the server's previous reply.
            if (mSequenceNo == -1) {
                sequenceNo = PreferencesUtil.getInt(JalvirexInitializer.getInstance().getContext(), KEY_HEADER + "_file_upload_next_sequence_no", 1);
            }
            // Sequence numbers start at 1, so block n begins at (n-1)*BLOCK_SIZE; for example,
            // block 3 with 1,048,576-byte blocks begins at byte 2,097,152.
            byte[] blockData = FileUtil.getByteBlock(fileDatas, (sequenceNo - 1) * BLOCK_SIZE, BLOCK_SIZE);
            // The token is computed from the same metadata and block bytes that the body carries,
            // and it is sent as the fileToken field.
            String fileToken = FileUploadUtil.buildFileToken(fileName, fileMD5, totalBlock, sequenceNo, blockData);
            byte[] body = FileUploadUtil.buildBody(fileName, fileMD5, totalBlock, sequenceNo, blockData, fileToken);
            FileUploadResp fileUploadResp = httpUploadFile(uploadUrl, body);
            if (fileUploadResp != null) {
                if (fileUploadResp.getCode() == 0) {
                    if (fileUploadResp.getNextSequenceNo() != -1) {
                        // Progress counts whole blocks sent, capped at the file length in
                        // callbackProgress; for example, after block 1 of 2,500,000 bytes, loaded
                        // is 1,048,576 and progress is about 0.419.
                        callbackProgress(fileDatas.length, sequenceNo * BLOCK_SIZE, uploadProgressFunc);
                        // The next number is saved before recursing, so an interrupted upload
                        // resumes at that block.
                        PreferencesUtil.putInt(JalvirexInitializer.getInstance().getContext(), KEY_HEADER + "_file_upload_next_sequence_no", fileUploadResp.getNextSequenceNo());
                        // Recurses on the same thread, one call per remaining block, passing the
                        // server's number so preferences are not read again.
                        uploadFile(uploadUrl, fileDatas, fileName, fileUploadResp.getNextSequenceNo(), callBackFunc, uploadProgressFunc);
                    } else {
                        // A nextSequenceNo of -1 marks completion: progress is forced to 1, and
                        // the server's response, including filePath, goes to the callback.
                        callbackProgress(fileDatas.length, fileDatas.length, uploadProgressFunc);
                        if (callBackFunc != null) {
                            callBackFunc.onCallback(fileUploadResp);
                        }
                    }
                } else {
                    // A non-zero server code ends the chain and is passed through unchanged; the
                    // last saved sequence number stays as the resume point.
                    if (callBackFunc != null) {
                        callBackFunc.onCallback(fileUploadResp);
                    }
                }
            } else {
                // httpUploadFile returns null for a non-200 status or any exception, which ends
                // the upload with code -1.
                if (callBackFunc != null) {
                    FileUploadResp resultBean = new FileUploadResp();
                    resultBean.setCode(-1);
                    resultBean.setMsg("\u670d\u52a1\u5668\u54cd\u5e94\u5f02\u5e38");
                    callBackFunc.onCallback(resultBean);
                }
            }
        } catch (Exception e) {
            // Exceptions from hashing, token building or preferences end the upload with code -1;
            // the progress listener is not called on this path.
            if (callBackFunc != null) {
                FileUploadResp resultBean = new FileUploadResp();
                resultBean.setCode(-1);
                resultBean.setMsg("\u4ee3\u7801\u51fa\u73b0\u5f02\u5e38");
                callBackFunc.onCallback(resultBean);
            }
        }
    }

    /**
     * 分块上传文件数据
     *
     * @param actionUrl 上传的服务器地址
     * @param body      请求体字节流
     */
    public static FileUploadResp httpUploadFile(String actionUrl, byte[] body) {
        HttpURLConnection conn = null;
        DataOutputStream outStream = null;
        InputStream inputStream = null;
        InputStreamReader in = null;
        BufferedReader reader = null;
        StringBuffer strBuf = null;

        FileUploadResp fileUploadResp = null;

        try {

            URL url = new URL(actionUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);  //允许输入流
            conn.setDoOutput(true); //允许输出流
            conn.setUseCaches(false);  //不允许使用缓存
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setRequestMethod("POST");  //请求方式
            conn.setRequestProperty("Connection", "Keep-Alive");  //保持长连接
            conn.setRequestProperty("Charset", "UTF-8");  //设置编码
            // Must match the boundary FileUploadUtil writes between parts, since multipart parsing
            // splits the body on it.
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "----WebKitFormBoundaryUFNaH6losNxu4xDq");
            // The length is known up front because the whole request body is built in memory.
            conn.setRequestProperty("Content-Length", "" + body.length);
            outStream = new DataOutputStream(conn.getOutputStream());
            outStream.write(body);
            outStream.flush();
            // 得到响应码
            int res = conn.getResponseCode();
            // Only status 200 is parsed; any other status leaves fileUploadResp null.
            if (res == 200) {
                // 获得服务器的响应内容将其转换为 string
                inputStream = conn.getInputStream();
                in = new InputStreamReader(inputStream);
                reader = new BufferedReader(in);
                strBuf = new StringBuffer();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    strBuf.append(line);
                }
                String jsonStr = strBuf.toString();
                // Expects code and msg at the top level, with nextSequenceNo and filePath inside
                // data; the opt methods give 0 or an empty string for an absent key.
                JSONObject obj = new JSONObject(jsonStr);
                int code = obj.optInt("code");
                String msg = obj.optString("msg");

                JSONObject dataObj = obj.optJSONObject("data");
                int nextSequenceNo = dataObj.optInt("nextSequenceNo");
                String filePath = dataObj.optString("filePath");

                fileUploadResp = new FileUploadResp();
                fileUploadResp.setCode(code);
                fileUploadResp.setMsg(msg);
                fileUploadResp.setFilePath(filePath);
                fileUploadResp.setNextSequenceNo(nextSequenceNo);
            }
        } catch (Exception e) {
        } finally {
            // Each close has its own try, so one failing close does not stop the others.
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception e) {
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fileUploadResp;
    }


    /**
     * 回调与文件缓存进度
     * @param totalBytes      文件总大小
     * @param bytesLoaded     文件加载大小
     * @param mListener       进度回调
     */
    private void callbackProgress(long totalBytes, long bytesLoaded, OnUploadProgressFunc mListener) {
        // Caps the count, because sequenceNo * BLOCK_SIZE can exceed the file length when the last
        // block is partial.
        if (bytesLoaded > totalBytes) {
            bytesLoaded = totalBytes;
        }

        // Equal counts give exactly 1; otherwise progress is the ratio, for example 1,048,576 of
        // 2,500,000 gives about 0.419.
        float progress = bytesLoaded == totalBytes ? 1 : bytesLoaded * 1f / totalBytes;

        UploadProgressBean bean = new UploadProgressBean();
        bean.setBytesTotal(totalBytes);
        bean.setBytesLoaded(bytesLoaded);
        bean.setProgress(progress);

        if (mListener != null) {
            mListener.onProgress(bean);
        }

        // Stored under the MD5-prefixed keys that the worker's first call reads back, so a resumed
        // upload starts its listener at this point.
        PreferencesUtil.putLong(JalvirexInitializer.getInstance().getContext(), KEY_HEADER + "_file_upload_bytes_loaded", bytesLoaded);
        PreferencesUtil.putFloat(JalvirexInitializer.getInstance().getContext(), KEY_HEADER + "_file_upload_progress", progress);
    }

}
