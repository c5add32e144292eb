/*
 * Wraps a native wake-word engine for Android: it parses a parameter string, loads model resources
 * from assets or file paths, registers them with the engine, creates an instance whose id is kept
 * in sid, and starts it with a WakeCallback. Audio reaches the engine in one of two ways.
 * startAudio writes a caller buffer directly. startRecord opens a PcmRecorder whose callbacks copy
 * each chunk and post it to AudioMessageHandler, which writes it only while sid is set. initIvw
 * must have produced a non-empty sid before either start method, otherwise the listener gets
 * onError(-1). Init and teardown outcomes go to IvwAudioInitListener as a message plus a code,
 * with 0 meaning success.
 */
package com.iflytek.aipsdk.ivw;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.iflytek.aipsdk.param.HashParam;
import com.iflytek.aipsdk.util.SpeechError;
import com.iflytek.audio.PcmRecorder;
import com.iflytek.local_ivw.ivwListener;
import com.iflytek.local_ivw.local_ivw;
import com.iflytek.util.Logs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class IvwAudioHelper {
    public final String TAG = IvwAudioHelper.class.getSimpleName();
    /**
     * Raw parameter string from initIvw; loadWakeRes parses it into mrHashParam, and initIvw scans
     * it for "output=1".
     */
    public String newParams;
    public IvwAudioListener mListener;//外部注册的监听器
    public Context context;

    /**
     * Bytes of the four resource files, or null when a file could not be read; loadIvwRes requires
     * mlp and filler, while keyword and gram are registered only when present.
     */
    public byte[] mlp_resource = null;
    public byte[] filler_resource = null;
    public byte[] keyword_resource = null;
    public byte[] gram_resource = null;
    /**
     * Engine instance id from wIVWCreantinst; null or empty means no live instance, and
     * startAudio, startRecord and AudioMessageHandler all check this before feeding audio, while
     * destroy resets it to "".
     */
    public String sid;
    /**
     * Lines read from the content resource; loadIvwRes registers each non-empty line and then
     * clears the list.
     */
    public List<String> listContent = new ArrayList<String>();
    /**
     * Time in milliseconds of the most recent wake-up callback; it is only written inside this
     * class.
     */
    public long ivwCurrentTime;
    public HashParam mrHashParam = new HashParam();//保存参数
    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that constructs this helper; recorder chunks are therefore written to the engine on that
     * thread, not on the recorder's thread.
     */
    public AudioMessageHandler audioHandler = new AudioMessageHandler();

    /**
     * Non-null only between start and stopRecord.
     */
    public PcmRecorder recorder;
    /**
     * Set in initIvw; destroy and loadWakeRes call it without a null check, so initIvw must run
     * before destroy.
     */
    public IvwAudioInitListener ivwAudioInitListener;//通知外部回调Init事件

    /**
     * 构造函数
     * @param context 上下文环境
     */
    public IvwAudioHelper(Context context) {
        this.context = context;
    }

    /**
     * 录音监听器
     */
    public PcmRecorder.RecordListener pcmRecordListener = new PcmRecorder.RecordListener() {
        @Override
        public void onRecordStart(boolean success) {
            if (null != mListener) {
                Logs.d("AIPSDK", "[" + Thread.currentThread().getName() + "]["
                        + TAG + "][onRecordStarted] [Line "
                        + Thread.currentThread().getStackTrace()[2].getLineNumber()
                        + "] onRecordStarted");
                mListener.onRecordStart();
            }
        }

        @Override
        public void onError(SpeechError error) {
            if (null != mListener) {
                Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "]["
                        + TAG + "][onError] [Line "
                        + Thread.currentThread().getStackTrace()[2].getLineNumber()
                        + "]  onError = " + error.getErrorCode() );
                mListener.onError(error.getErrorCode());
            }
        }

        @Override
        public void onRecordReleased() {
            if (null != mListener ) {
                Logs.d("AIPSDK", "[" + Thread.currentThread().getName() + "]["
                        + TAG + "][onRecordReleased] [Line "
                        + Thread.currentThread().getStackTrace()[2].getLineNumber()
                        + "] onRecordReleased");
                mListener.onRecordReleased();
            }
        }

        /**
         * 录音数据的回调，跳过 filter_audio 字节后交给唤醒处理
         * @param buffer 回调的录音
         * @param offset 录音起始位置
         * @param size 录音长度
         */
        @Override
        public void onAudioData(byte[] buffer, int offset, int size) {
            // Skips null buffers, empty chunks and chunks whose size exceeds the array.
            if (null != buffer && size > 0 && buffer.length >= size) {
                // filter_audio counts leading bytes still to be discarded. Example: with
                // filter_audio 1000 and 640-byte chunks, the first chunk is dropped and 360
                // remain; in the second chunk the first 360 bytes are skipped, 280 bytes are
                // posted and the counter drops to 0.
                if (filter_audio > 0) {
                    if (filter_audio >= size) {
                        filter_audio -= size;
                    } else {
                        // Because the handler reads msg.obj later on its own thread, the bytes go
                        // into a new array rather than a reference to the recorder's buffer.
                        byte[] byte_reg = new byte[size - filter_audio];
                        System.arraycopy(buffer, offset + filter_audio, byte_reg, 0,
                                size - filter_audio);
                        Message msg = Message.obtain();
                        msg.arg1 = 1;
                        msg.obj = byte_reg;
                        audioHandler.sendMessage(msg);
                        filter_audio = 0;
                        if (mListener != null) {
                            // outPcm hands the listener the whole recorder buffer with size,
                            // including the bytes skipped for the engine and ignoring offset.
                            if (outPcm) {
                                mListener.onRecordBuffer(buffer, size);
                            }
                        }

                    }
                } else {
                    // No bytes are pending to skip, so the whole chunk from offset is copied and
                    // posted.
                    byte[] byte_reg = new byte[size];
                    System.arraycopy(buffer, offset, byte_reg, 0, size);
                    Message msg = Message.obtain();
                    msg.arg1 = 1;
                    msg.obj = byte_reg;
                    audioHandler.sendMessage(msg);
                    if (mListener != null) {
                        if (outPcm) {
                            mListener.onRecordBuffer(buffer, size);
                        }
                    }
                }
            }
        }
    };

    /**
     * 开始录音
     */
    private void start() {
        // Each call builds a new recorder and overwrites the field without stopping a previous
        // one, so stopRecord should precede a second startRecord.
        recorder = new PcmRecorder(16000, 16, 1, 40);

        try {
            recorder.start(pcmRecordListener);
        } catch (SpeechError speechError) {
            Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "]["
                    + TAG + "][start] [Line "
                    + Thread.currentThread().getStackTrace()[2].getLineNumber()
                    + "] " + speechError.getMessage());
        }
    }

    /**
     * 停止录音
     */
    public void stopRecord(){
        if (recorder != null) {
            Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "]["
                    + TAG + "][stopRecord] [Line "
                    + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] ");
            recorder.stopRecord(true);
            // Clearing the field makes repeated stopRecord calls no-ops and lets start create a
            // fresh recorder.
            recorder = null;
        }
    }

    /**
     * 销毁释放资源
     */
   public void destroy(){
       int ret;
       //销毁唤醒实例
       if (!TextUtils.isEmpty(sid)) {
           ret = local_ivw.wIvwDestoryinst(sid);
           if ( 0 != ret) {
               ivwAudioInitListener.onIvwAudioInit("wIvwDestoryinst false", ret);
               return;
           }
           //释放唤醒资源
           ret = local_ivw.wIvwResourcedel(-1, "IVW");
           if ( 0 != ret) {
               ivwAudioInitListener.onIvwAudioInit("wIvwResourcedel false", ret);
               return;
           }
           //唤醒引擎反初始化
           ret = local_ivw.wIvwUninit();
           if ( 0 != ret) {
               ivwAudioInitListener.onIvwAudioInit("wIvwUninit false", ret);
               return;
           }
           // Clearing sid makes AudioMessageHandler drop any chunks still queued.
           sid = "";
           ivwAudioInitListener.onIvwAudioInit("uninit success", 0);
       }

       // Recording stops even when there was no instance to destroy.
       stopRecord();
   }

    /**
     * 初始化唤醒
     */
    public void initIvw(String params, IvwAudioInitListener ivwInitListener){
        // Re-initialising tears down a live instance before loading again; because
        // ivwAudioInitListener is replaced first, destroy's callbacks go to the new listener.
        newParams = params;
        ivwAudioInitListener = ivwInitListener;

        Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "]["
                + TAG + "][initIvw] [Line "
                + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] sid:" + sid);
        if (!TextUtils.isEmpty(sid)) {
            destroy();
        }
        loadWakeRes();

        // This is a plain substring test on the raw string, and it only ever sets outPcm to true,
        // so once set it stays true across later initIvw calls.
        if (newParams.contains("output=1")) {
            outPcm = true;
        }

    }

    /**
     * Feeds one buffer synchronously on the caller's thread; both arguments must be non-null,
     * because mListener and buffer.length are dereferenced.
     */
    public void startAudio(byte[] buffer, IvwAudioListener ivwListener){
        mListener = ivwListener;

        Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "]["
                + TAG + "][startAudio] [Line "
                + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] sid:" + sid);
        // Without a live instance the listener gets -1 and no audio is written.
        if (TextUtils.isEmpty(sid)) {
            mListener.onError(-1);
        } else {
            wakeUp(buffer);
        }

    }

    /**
     * 开始录音
     * @param ivwListener 唤醒监听器
     */
    public void startRecord(IvwAudioListener ivwListener){
        mListener = ivwListener;

        Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "]["
                + TAG + "][startRecord] [Line "
                + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] sid:" + sid);
        if (TextUtils.isEmpty(sid)) {
            mListener.onError(-1);
        } else {
            start();
        }

    }

    /**
     * 唤醒回调
     */
    public class WakeCallback implements ivwListener {
        /**
         * Invoked by the engine on a match; the result string is forwarded with 0 in place of
         * resId.
         */
        @Override
        public void onMVWWakeup(String strResult, int resId) {
            ivwCurrentTime = System.currentTimeMillis();
            if (mListener != null) {
                mListener.onWakeUp(strResult, 0);
            }

        }
    }

    /**
     * 开始唤醒
     * @param data 唤醒音频
     */
    private void wakeUp( byte[] data) {
        // Pushes the whole array to the instance in sid; the engine's return value is not checked.
        local_ivw.wIvwAudiowrite(sid, data, data.length);//本地唤醒

    }

    /**
     * 从Asset中获取Byte的数据
     * @param resource_file 唤醒资源文件
     * @return 唤醒资源内容
     */
    private byte[] getAssetByteData(String resource_file) {
        // Reads the whole asset into memory in 8 KB chunks; any exception is logged and yields
        // null, which loadIvwRes treats as a missing resource.
        try {
            InputStream is = context.getAssets().open(resource_file);
            ByteArrayOutputStream ous = new ByteArrayOutputStream();
            byte[] buff = new byte[8192];
            int len = 0;
            while (-1 != (len = is.read(buff))){
                ous.write(buff, 0, len);
            }
            byte[] data = ous.toByteArray();
            ous.close();

            return data;
        } catch (Exception e) {
            Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "]["
                    + TAG + "][getAssetByteData] [Line "
                    + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] e=" + e);

        }

        return null;
    }

    /**
     * 从Asset中按行读取String的数据到listContent
     * @param resource_file 唤醒资源文件
     */
    private void getAssetStringData(String resource_file) {
        // Appends each line of the asset to listContent; on an error the lines read so far stay in
        // the list.
        try {
            InputStream is = context.getAssets().open(resource_file);
            InputStreamReader isr = new InputStreamReader(is);

            BufferedReader br = new BufferedReader(isr);

            String line;
            while((line = br.readLine()) != null) {
                listContent.add(line);
            }
        } catch (Exception e) {
            Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "]["
                    + TAG + "][getAssetByteData] [Line "
                    + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] e=" + e);

        }
    }

    /**
     * 获取File中读取Byte的数据
     * @param resource_file 唤醒资源文件
     * @return 唤醒资源内容
     */
    private byte[] getFileByteData(String resource_file) {
        // Reads a file by path into an array sized from its length with a single read call; a null
        // path or a missing file returns null.
        FileInputStream in = null;
        DataInputStream data_in = null;
        if (resource_file == null) {
            return null;
        }
        File assetsFile = new File(resource_file);
        if (assetsFile.exists()) {
            byte[] data = new byte[(int) assetsFile.length()];
            try {
                in = new FileInputStream(assetsFile);
                data_in = new DataInputStream(in);
                data_in.read(data, 0, data.length);

                // After finally closes both streams, the array is returned, and the array is also
                // returned after a logged IOException, possibly only partly filled.
                return data;
            } catch (IOException e) {
                Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "]["
                        + TAG + "][getFileByteData] [Line "
                        + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] e=" + e);
            }finally {
                try {
                    if (in != null) {
                        in.close();
                    }

                    if (data_in != null) {
                        data_in.close();
                    }
                } catch (IOException e) {
                    Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "]["
                            + TAG + "][getFileByteData] [Line "
                            + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] e=" + e);
                }
            }

            return data;
        }

        return null;
    }

    /**
     * 从File中按行读取string的数据到listContent
     * @param resource_file 唤醒资源文件
     */
    private void getFileStringData(String resource_file) {
        // Appends each line of the file at the given path to listContent; a null path or a missing
        // file adds nothing.
        FileInputStream in = null;
        if (resource_file == null) {
            return;
        }
        File assetsFile = new File(resource_file);
        if (assetsFile.exists()) {
            try {
                in = new FileInputStream(assetsFile);
                InputStreamReader isr = new InputStreamReader(in);
                BufferedReader br = new BufferedReader(isr);
                String line;
                while((line = br.readLine()) != null) {
                    listContent.add(line);
                }
            } catch (IOException e) {
                Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "]["
                        + TAG + "][getFileStringData] [Line "
                        + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] e=" + e);
            }finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "]["
                            + TAG + "][getFileStringData] [Line "
                            + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] e=" + e);
                }
            }
        }
    }

    /**
     * Processes chunks posted by onAudioData; a chunk arriving after sid has been cleared is
     * discarded instead of written.
     */
    public class AudioMessageHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!TextUtils.isEmpty(sid)) {
                wakeUp((byte[])msg.obj);
            }
        }
    }

    /**
     * Returns true only if every character lies strictly between 0x4e00 and 0x9fff, or is an ASCII
     * letter A to Z or a to z; null returns false and an empty string returns true.
     */
    private boolean isChineseWithStr(String inputData) {
        if (inputData == null) {
            return false;
        }

        char[] chars = inputData.toCharArray();
        for (char ch: chars) {
            if (!(ch > 0x4e00 && ch < 0x9fff) && !(ch >= 0x41 && ch <= 0x5a) && !(ch >= 0x61 && ch <= 0x7a)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Reads resource locations from mrHashParam, loads them, registers them under ids 1000, 2000,
     * 3000 and 4000 plus content ids from 6000, then creates and starts an instance. Each failure
     * reports a message and code to ivwAudioInitListener and stops without creating an instance.
     */
    private void loadIvwRes() {
        int ret;
        String mlp_resourceUrl = mrHashParam
                .getString("mlp_resource");
        String filler_resourceUrl = mrHashParam
                .getString("filler_resource");
        String keyword_resourceUrl = mrHashParam.getString("keyword_resource");
        String gram_resourceUrl = mrHashParam
                .getString("gram_resource");
        String contentResource = mrHashParam.getString("content_resource");
        // Only the mlp and filler locations are required; missing keyword, gram and content
        // locations just leave those resources out.
        if (mlp_resourceUrl == null || filler_resourceUrl == null) {
            if (ivwAudioInitListener != null) {
                ivwAudioInitListener.onIvwAudioInit("Waking resource is empty", -2);
            }
            Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "]["
                    + TAG + "][loadIvwRes] [Line "
                    + Thread.currentThread().getStackTrace()[2].getLineNumber()
                    + "] "
                    + (new Exception("唤醒资源为空")));
            return;
        }

        // With res 0, the default, the locations are asset names; any other value treats them as
        // file system paths.
        int resType = mrHashParam.getInt("res", 0);
        if (resType == 0) {
            mlp_resource = getAssetByteData(mlp_resourceUrl);
            filler_resource = getAssetByteData(filler_resourceUrl);
            keyword_resource = getAssetByteData(keyword_resourceUrl);
            gram_resource = getAssetByteData(gram_resourceUrl);

            getAssetStringData(contentResource);
        } else {
            mlp_resource = getFileByteData(mlp_resourceUrl);
            filler_resource = getFileByteData(filler_resourceUrl);
            keyword_resource = getFileByteData(keyword_resourceUrl);
            gram_resource = getFileByteData(gram_resourceUrl);

            getFileStringData(contentResource);
        }


        if (mlp_resource != null && filler_resource != null) {
            ret = local_ivw.wIvwResourceadd(1000,
                    "IVW_MLP", mlp_resource, 1, mlp_resource.length);
            if (0 !=  ret) {
                Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "]["
                        + TAG + "][loadIvwRes] [Line "
                        + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] the IVW_MLP is " + ret);

                if (ivwAudioInitListener != null) {
                    ivwAudioInitListener.onIvwAudioInit("IVW_MLP唤醒资源加载异常", ret);
                }
                Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "]["
                        + TAG + "][loadIvwRes] [Line "
                        + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] "
                        + (new Exception("IVW_MLP唤醒资源加载异常")));
                return;
            }
            ret = local_ivw.wIvwResourceadd(2000,
                    "IVW_FILLER", filler_resource, 1,
                    filler_resource.length);
            if (0 !=  ret) {
                Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "]["
                        + TAG + "][loadIvwRes] [Line "
                        + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] the IVW_FILLER is " + ret);
                if (ivwAudioInitListener != null) {
                    ivwAudioInitListener.onIvwAudioInit("IVW_FILLER唤醒资源加载异常", ret);
                }

                Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "]["
                        + TAG + "][loadIvwRes] [Line "
                        + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] "
                        + (new Exception("IVW_FILLER唤醒资源加载异常")));
                return;
            }
            if (keyword_resource != null) {
                ret = local_ivw.wIvwResourceadd(3000,
                        "IVW_KEYWORD", keyword_resource, 1,
                        keyword_resource.length);

                if (0 !=  ret) {
                    Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "]["
                            + TAG + "][loadIvwRes] [Line "
                            + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] the IVW_KEYWORD is " + ret);
                    if (ivwAudioInitListener != null) {
                        ivwAudioInitListener.onIvwAudioInit("IVW_KEYWORD唤醒资源加载异常", ret);
                    }

                    Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "]["
                            + TAG + "][loadIvwRes] [Line "
                            + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] "
                            + (new Exception("IVW_KEYWORD唤醒资源加载异常")));
                    return;
                }
            }

            if (gram_resource != null) {
                ret = local_ivw.wIvwResourceadd(4000, "IVW_GRAM",
                        gram_resource, 1, gram_resource.length);
                if (0 !=  ret) {
                    Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "]["
                            + TAG + "][loadIvwRes] [Line "
                            + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] the IVW_GRAM is " + ret);

                    if (ivwAudioInitListener != null) {
                        ivwAudioInitListener.onIvwAudioInit("IVW_GRAM唤醒资源加载异常", ret);
                    }

                    Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "]["
                            + TAG + "][loadIvwRes] [Line "
                            + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] "
                            + (new Exception("IVW_GRAM唤醒资源加载异常")));
                    return;
                }
            }

            // The content id advances only after a successful add, so ids stay consecutive.
            // Example: for three non-empty lines where the second fails, the first gets 6000 and
            // the third also reuses 6001. A failed line is logged but does not abort init.
            int i = 6000;
            for(String content : listContent) {
                if (content == null || content.equals("")) {
                    continue;
                }
                Logs.i("AIPSDK", "[" + Thread.currentThread().getName() + "]["
                        + TAG + "][loadIvwRes] [Line "
                        + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] ivw content is:" + content);
                byte[] readBuf = content.getBytes();
                ret = local_ivw.wIvwResourceadd(i, "IVW_CONTENT",
                        readBuf, 1, readBuf.length);
                if (0 != ret) {
                    Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "]["
                            + TAG + "][loadIvwRes] [Line "
                            + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] add ivw content resource error, errCode:" + ret + ",content:" + content);
                } else {
                    i++;
                }
            }
            // Clearing prevents a later initIvw from registering these lines a second time.
            listContent.clear();

            // The instance is created only after all required resources are registered, and its id
            // is stored in sid before start succeeds.
            sid = local_ivw.wIVWCreantinst("xxxxvxnn");

            // 设置唤醒实例参数
            String waitGate = mrHashParam
                    .getString("wivw_param");
            if (TextUtils.isEmpty(waitGate)) {
                waitGate = "wivw_param_sid";
            }

            String sTime = mrHashParam.getString("wivw_param_value");
            if (TextUtils.isEmpty(sTime)) {
                sTime = sid;
            }

            int ret_set = local_ivw.wIvwSetparams(sid, waitGate, sTime);

            Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "]["
                    + TAG + "][loadIvwRes] [Line "
                    + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] ret_set : " + ret_set);

            WakeCallback mvwIListener = new WakeCallback();

            // Starting binds a new WakeCallback, so wake-up results reach whatever mListener is
            // current at callback time.
            int ret_start = local_ivw
                    .wIvwStart(sid, "func_wake_up", mvwIListener);

            Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "]["
                    + TAG + "][loadIvwRes] [Line "
                    + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] wIvwStart ret : " + ret_start);

            if (0 != ret_start) {
                if (ivwAudioInitListener != null) {
                    ivwAudioInitListener.onIvwAudioInit("wIvwStart唤醒资源加载异常", ret_start);
                }

                Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "]["
                        + TAG + "][loadIvwRes] [Line "
                        + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] "
                        + (new Exception("wIvwStart唤醒资源加载异常")));
                return;
            } else {
                if (ivwAudioInitListener != null) {
                    ivwAudioInitListener.onIvwAudioInit("init success", 0);
                }
            }
        } else {
            if (ivwAudioInitListener != null) {
                ivwAudioInitListener.onIvwAudioInit("Waking resource is empty", -2);
            }
            Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "]["
                    + TAG + "][loadIvwRes] [Line "
                    + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] "
                    + (new Exception("唤醒资源为空")));
        }
    }

    /**
     * Merges newParams into mrHashParam, initialises the engine with an empty config, and loads
     * resources only if that returns 0.
     */
    private void loadWakeRes() {
        int ret;
        mrHashParam.putMultiParam(newParams);
        ret = local_ivw.wIvwInit("");
        if (0 != ret) {
            ivwAudioInitListener.onIvwAudioInit("wIvwInit false", ret);
            return;
        }
        loadIvwRes();
    }

    /**
     * Number of leading recorded bytes to withhold from the engine; callers set it before
     * recording, and onAudioData counts it down to 0.
     */
    public int filter_audio = 0;
    /**
     * When true, each recorder chunk is also passed to mListener.onRecordBuffer.
     */
    public boolean outPcm = false;

    /**
     * Writes the buffer to the named file, replacing its contents; an IOException is rethrown
     * after the stream is closed.
     */
    public void write(byte[] buffer, String fileName) throws IOException {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(fileName));
            out.write(buffer);
            out.flush();
        } catch (IOException e){
            throw e;
        } finally {
            if (out != null) out.close();
        }
    }

}
