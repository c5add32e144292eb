/*
 * Runs speech recognition on the mt_scylla engine. Audio comes from a PcmRecorder through
 * onAudioData, or from no recorder at all when audio_source is -2. It is posted as handler
 * messages, and processMsg sends each message kind to its handler. Without VAD, each chunk is
 * written straight into one engine session. With a vad_path parameter, chunks are queued in
 * audioCache and a separate tVad thread feeds them through an engine VAD handle, posting segment
 * messages that open sessions and write speech. Results from writes and from polling
 * SCYMTGetResultEx go out as result messages and reach the RecognizerListener through
 * processResult, while sessionId, stopped and audioHandle link the handler, recorder callback and
 * tVad thread.
 */
package com.iflytek.msc;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.iflytek.aipsdk.asr.RecognizerListener;
import com.iflytek.aipsdk.asr.RecognizerResult;
import com.iflytek.aipsdk.common.SpeechUtility;
import com.iflytek.aipsdk.param.HashParam;
import com.iflytek.aipsdk.util.FileUtil;
import com.iflytek.aipsdk.util.NetworkUtil;
import com.iflytek.aipsdk.util.SpeechError;
import com.iflytek.audio.PcmRecorder;
import com.iflytek.sdk.core.ByteConverter;
import com.iflytek.core.MscHandler;
import com.iflytek.sdk.core.ParamSigner;
import com.iflytek.sdk.core.SessionState;
import com.iflytek.mt_scylla.mt_scylla;
import com.iflytek.util.Logs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the recorder's RecordListener, so captured audio enters through onAudioData, which posts
 * it to processMsg as message what 2.
 */
public class MscRecognizer extends MscHandler implements PcmRecorder.RecordListener {
   /**
    * Hand-off queue between uploadData, which offers chunks in VAD mode, and vadLoop, which polls
    * them on the tVad thread.
    */
   public AudioCache audioCache = new AudioCache();
   /**
    * Engine VAD handle from SCYMTAudioCreate, shared with the tVad thread; an empty string means
    * no handle exists, and vadLoop skips processing until it is set.
    */
   public volatile String audioHandle = "";
   public boolean savePcm = false;
   /**
    * Roll-over size for the PCM output files: 104857600 is 100 * 1024 * 1024 bytes, and a file
    * moves to the next fileIndex once its length exceeds this.
    */
   public static int maxPcmFileSize = 104857600;
   /**
    * Set by startListening when the parameter text contains vad_path; it selects the queued VAD
    * path over direct writes throughout the class.
    */
   public boolean vadEnabled = false;
   /**
    * Exit flag for vadLoop. It also decides whether a status-5 result is reported as last, and
    * whether endSession fires onEndOfSpeech while VAD is on.
    */
   public boolean stopped = false;
   /**
    * Set once a last result has been delivered; releaseRecord checks it so it does not deliver a
    * second empty last result.
    */
   public boolean resultFinished = false;
   /**
    * Session id taken from the first session begun after onStart in VAD mode; vadToFile names its
    * output files by it, so every VAD segment of one listen shares a file name.
    */
   public String vadSessionId = "";
   /**
    * Armed by onStart in VAD mode and cleared once onSessionBegin copies the new session id into
    * vadSessionId, or by stopListening.
    */
   public boolean pendingVadSessionId = false;
   public String saveDir = "";
   /**
    * Raw PCM dumps used when savePcm is on: data.pcm gets every recorded chunk, ah.pcm gets each
    * chunk before it is written to the engine, and end.pcm gets it after the write.
    */
   public File dataFile = null;
   public File ahFile = null;
   public File endFile = null;
   /**
    * When true, writeAudioChunk writes VAD segments per engine session id through writeToFile
    * instead of grouping them under vadSessionId through vadToFile.
    */
   public Boolean multiPcm = Boolean.valueOf(false);
   /**
    * Set by cancel and reset by onStart; onRecordStopped checks it after the final write and in
    * its polling loop so a cancelled session stops reporting.
    */
   public boolean cancelled = false;
   public String paramsText = null;
   /**
    * Written from the caller's thread and read from handler and recorder callbacks, hence
    * volatile; onEnd sets it to null, after which no more callbacks are delivered.
    */
   public volatile RecognizerListener listener = null;
   public boolean hasAudio = false;
   public boolean firstDataSent = false;
   public boolean speechEnded = false;
   /**
    * Audio source passed to PcmRecorder. The value -2 means no recorder is created, and
    * onBeginOfSpeech is sent only when the value is above -1.
    */
   public int audioSource;
   public PcmRecorder recorder;
   /**
    * Count of leading recorded bytes to drop, computed in onParseParam from filter_audio_time and
    * consumed chunk by chunk in onAudioData.
    */
   public int filterBytes;
   /**
    * Failed session-begin attempts; reset to 0 only when the limit is passed in onSessionBegin.
    */
   public int retryCount;
   public boolean notifyRecordData;
   public mt_scylla scylla;
   /**
    * Current engine session id, with an empty string meaning no session; endSession clears it, so
    * end calls after the first do nothing.
    */
   public String sessionId;
   /**
    * Bytes written to the engine in this session, logged with their duration via
    * recorder.getBytesPerMs; endSession resets it.
    */
   public long bytesSent;
   public long startTime;
   /**
    * Recorder frame interval passed to PcmRecorder; onStart limits it to 40, 80, 100 or 160.
    */
   public int frameInterval;
   /**
    * Holds the key-value pairs parsed from the "param" string in startListening. It is separate
    * from getParam(), and both are read for different keys.
    */
   public HashParam hashParam;
   /**
    * Directory for per-session PCM copies, chosen in onSessionBegin from the "output" parameter;
    * null turns the copies off.
    */
   public String ttsAudioPath;
   public String outputPath;
   /**
    * Suffix of the current PCM output file. vadToFile and writeToFile share it with
    * lastFileSessionId, and it restarts at 0 when the owning session id changes.
    */
   public long fileIndex;
   public String lastFileSessionId;
   public String paramString;
   /**
    * When true, onAudioData also passes each raw recorder buffer to listener.onRecordBuffer.
    */
   public boolean outBuffer;
   // Feeds cached audio through the VAD and forwards the detected speech segments.
   private final Runnable vadLoop = new Runnable() {
      // Loops until stopped is set. When the cache is empty or there is no VAD handle, it goes
      // straight back to polling.
      @Override
      public void run() {
         while(true) {
            MscRecognizer recognizer = MscRecognizer.this;
            if(recognizer.stopped) {
               return;
            }

            byte[] data = recognizer.audioCache.poll();
            int[] vadStatus = new int[1];
            int[] ret = new int[1];
            int[] offset = new int[1];
            if(data != null && !data.equals("") && !MscRecognizer.this.audioHandle.equals("") && MscRecognizer.this.audioHandle != null) {
               // Runs one chunk through the VAD handle. The return code comes back in ret, the VAD
               // state in vadStatus, and the returned bytes are the speech to forward.
               byte[] speech = MscRecognizer.this.scylla.SCYMTAudioHandel(MscRecognizer.this.audioHandle, data, data.length, vadStatus, ret, offset);
               if(ret[0] == 0) {
                  // Status 2 first posts a session-begin state (what 1, handled by
                  // onSessionBegin), then posts the speech as what 24 with audio status 1, the
                  // same status uploadData uses for the first chunk of a session.
                  if(vadStatus[0] == 2) {
                     MscRecognizer.this.sendState(1, MscHandler.Priority.normal, false, 0);
                     MscRecognizer.this.sendMsg(MscRecognizer.this.obtainMessage(24, 1, 0, speech));
                     continue;
                  }

                  // Status 1 passes the speech on as a following chunk: what 24 with audio status
                  // 2.
                  if(vadStatus[0] == 1) {
                     MscRecognizer.this.sendMsg(MscRecognizer.this.obtainMessage(24, 2, 0, speech));
                     continue;
                  }

                  // Status 3 posts what 23, so uploadAudio writes the speech with the closing
                  // audio status 4 and then polls the session for its remaining results.
                  if(vadStatus[0] == 3) {
                     MscRecognizer.this.sendMsg(MscRecognizer.this.obtainMessage(23, 4, 0, speech));
                     continue;
                  }

                  // Status 4 produces no message; the chunk is dropped.
                  if(vadStatus[0] == 4) {
                     continue;
                  }

                  int otherStatus = vadStatus[0];
               }
            }
         }
      }
   };
   /**
    * A Thread runs only once, so onStart replaces this one with a fresh tVad thread whenever it is
    * no longer NEW.
    */
   public Thread vadThread = new Thread(this.vadLoop, "tVad");
   public File vadFile = null;

   /**
    * Field initialisers run before this body. setParams is called last, after scylla has been
    * fetched and every field has its default.
    */
   public MscRecognizer(Context context, HashParam param, HandlerThread thread) {
      super(context, thread);
      this.audioSource = 1;
      this.recorder = null;
      this.filterBytes = 0;
      this.retryCount = 0;
      this.notifyRecordData = false;
      this.scylla = null;
      this.sessionId = "";
      this.bytesSent = 0L;
      this.startTime = 0L;
      this.frameInterval = 40;
      this.hashParam = new HashParam();
      this.fileIndex = 0L;
      this.lastFileSessionId = "";
      this.outBuffer = false;
      this.scylla = SpeechUtility.get_mt_scylla();
      this.setParams(param);
   }

   public ConcurrentLinkedQueue<byte[]> getAudioQueue() {
      return null;
   }

   /**
    * The base class handles the message first; then what 0 starts capture, 1 begins a session, 2
    * carries recorded audio, 3 ends recording, 4 carries a result, 9 stops if recording, 14
    * reports a mic failure, 15 clears before quit, and 23 and 24 carry VAD segments.
    */
   @Override
   public void processMsg(Message msg) throws SpeechError, IOException, InterruptedException {
      super.processMsg(msg);
      switch(msg.what) {
      case 0:
         this.onStart();
         break;
      case 1:
         this.onSessionBegin();
         break;
      case 2:
         this.handleAudioData(msg);
         break;
      case 3:
         this.onRecordStopped();
         break;
      case 4:
         this.processResult(msg);
         break;
      case 9:
         this.stopIfRecording();
         break;
      case 14:
         this.onMicOpenFail();
         break;
      case 15:
         this.clearBeforeQuit();
         break;
      case 23:
         this.uploadAudio(msg, msg.arg1);
         break;
      case 24:
         this.writeAudioChunk(msg, msg.arg1);
         break;
      default:
         break;
      }

   }

   /**
    * Clears state through the base class, then ends the session, which is a no-op if no session is
    * open.
    */
   public final void clearBeforeQuit() {
      Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][clearBeforeQuit] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] sid:" + this.sessionId);
      this.clear();
      this.endSession(this.sessionId);
   }

   /**
    * Posted by onError; ends any open session, which also fires onEndOfSpeech unless VAD is still
    * running.
    */
   public final void onMicOpenFail() {
      Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_MicOpenFail] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] sid:" + this.sessionId);
      if(!TextUtils.isEmpty(this.sessionId)) {
         this.endSession(this.sessionId);
      }

   }

   /**
    * Arming pendingVadSessionId here means the first session begun after this start supplies
    * vadSessionId for the VAD output file names.
    */
   public void onStart() throws SpeechError, IOException {
      if(this.vadEnabled) {
         this.pendingVadSessionId = true;
      }

      this.cancelled = false;
      Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Start] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] start connecting");
      // net_check defaults to true, so the network is checked unless that parameter turns it off.
      if(this.getParam().getBoolean("net_check", true)) {
         NetworkUtil.checkNetwork(this.context);
      }

      // Defaults of 16000 Hz and 16 bits per sample; the recorder branch below may still override
      // the rate from hashParam.
      int sampleRate = this.getParam().getInt("sample_rate", 16000);
      int sampleBit = this.getParam().getInt("sample_bit", 16);
      Logs.d("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Start] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] start record, mAudioSource = " + this.audioSource);
      // With source -2 no recorder is created and the audio path is only logged. The VAD handle is
      // prepared here because the later prepareVad call requires audioSource above -1.
      if(this.audioSource == -2) {
         String sourcePath = this.getParam().getString("asr_source_path");
         Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Start] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] start record, path_source = " + sourcePath);
         this.recorder = null;
         if(this.vadEnabled) {
            this.prepareVad();
         }
      } else {
         // Any hashParam sample_rate other than 16000 forces 8000 Hz, whatever getParam gave. For
         // example, 44100 becomes 8000.
         if(this.hashParam.getInt("sample_rate", 16000) != 16000) {
            sampleRate = 8000;
         }

         // Reads mi with default 80. Only 40, 100 and 160 are kept; any other value, such as 60,
         // becomes 80.
         this.frameInterval = this.hashParam.getInt("mi", 80);
         switch(this.frameInterval) {
         case 40:
            this.frameInterval = 40;
            break;
         case 100:
            this.frameInterval = 100;
            break;
         case 160:
            this.frameInterval = 160;
            break;
         default:
            this.frameInterval = 80;
         }

         Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Start] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] mi:" + this.frameInterval);
         this.recorder = new PcmRecorder(sampleRate, sampleBit, this.audioSource, this.frameInterval);
         // If a record-stopped message (what 3) is already queued before recording starts, the
         // start is aborted: tVad is flagged to stop, onEndOfSpeech fires, and error 10118 is
         // thrown.
         if(this.hasMessages(3)) {
            SpeechError error = new SpeechError(10118);
            Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Start] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] onError:" + error);
            if(this.vadEnabled) {
               this.stopped = true;
            }

            if(this.listener != null) {
               this.listener.onEndOfSpeech();
            }

            throw error;
         }

         // From here the recorder calls back onAudioData with captured frames.
         this.recorder.start(this);
      }

      this.bytesSent = 0L;
      this.startTime = System.currentTimeMillis();
      Logs.perf(this.startTime, "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Start] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] start recording... ");
      // Only real recorder sources get onBeginOfSpeech, and in VAD mode the VAD handle is created
      // just before it.
      if(this.listener != null && this.audioSource > -1) {
         Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Start] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] \u5f55\u97f3\u8c03\u7528");
         if(this.vadEnabled) {
            this.prepareVad();
         }

         this.listener.onBeginOfSpeech();
      }

      // With VAD on, no session is begun here; vadLoop posts the session-begin state when it first
      // detects speech.
      if(this.vadEnabled) {
         // A savePcm directory that cannot be created falls back to VadSource under external
         // storage. The three dump files are placed in whichever directory is chosen.
         String savePath = this.hashParam.getString("savePcm");
         if(savePath != null && !savePath.trim().equals("")) {
            File saveFolder = new File(savePath);
            if(saveFolder.exists()) {
               this.saveDir = savePath;
            } else {
               saveFolder.mkdirs();
               if(saveFolder.exists()) {
                  this.saveDir = savePath;
               } else {
                  this.saveDir = Environment.getExternalStorageDirectory().getPath() + "/VadSource";
               }
            }

            this.dataFile = new File(this.saveDir + "/data.pcm");
            this.ahFile = new File(this.saveDir + "/ah.pcm");
            this.endFile = new File(this.saveDir + "/end.pcm");
         } else {
            this.saveDir = null;
         }

         // A Thread can be started only once, so a later onStart on the same instance with VAD
         // enabled runs the loop on a new tVad thread.
         if(this.vadThread.getState() != Thread.State.NEW) {
            this.stopped = false;
            this.vadThread = new Thread(this.vadLoop, "tVad");
         }

         // Starts the VAD loop that drains audioCache; it runs until stopped is set.
         this.vadThread.start();
      } else {
         Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Start] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] MSG_SESSION_BEGIN");
         // Without VAD the session begins at once at max priority, so onSessionBegin runs ahead of
         // other queued messages.
         this.sendState(1, MscHandler.Priority.max, false, 0);
      }

   }

   /**
    * Builds the engine VAD handle from the vad_path parameter. On failure it stops tVad, marks the
    * handler exited, ends any session and throws the engine code.
    */
   public void prepareVad() throws SpeechError, IOException {
      // parts[1] is the text after the first "vad_path=" up to the end or to a second occurrence,
      // so any parameters after it are carried along. For "a=1,vad_path=/v.jet,b=2," the value is
      // "/v.jet,b=2,".
      String[] parts = this.paramsText.split("vad_path=");
      String vadPath;
      if(parts.length >= 2) {
         vadPath = parts[1];
      } else {
         vadPath = "";
      }

      // Any value containing "assets" is replaced by the copied resource path plus a comma.
      if(vadPath.contains("assets")) {
         // The VAD resource is copied out of the assets so the engine can load it from a file.
         File vadDir = new File("sdcard/iflyrobot/vad/");
         if(!vadDir.exists()) {
            vadDir.mkdirs();
         }

         File resFile = new File(vadDir.getAbsolutePath(), "meta_vad_16k.jet");
         if(!resFile.exists()) {
            resFile.createNewFile();
         }

         vadPath = resFile.getAbsolutePath() + ",";
         // The stream is opened without append, so each call rewrites the resource file in full
         // from the asset.
         FileOutputStream fileStream = new FileOutputStream(resFile);
         BufferedInputStream input = new BufferedInputStream(this.context.getAssets().open("vad/meta_vad_16k.jet"));
         BufferedOutputStream output = new BufferedOutputStream(fileStream);
         byte[] buffer = new byte[2048];

         while(true) {
            int read = input.read(buffer);
            if(-1 == read) {
               break;
            }

            output.write(buffer, 0, read);
         }

         output.flush();
         output.close();
         fileStream.close();
         input.close();
      }

      int[] ret = new int[]{-1};
      // The handle is created for raw audio (aue=raw), with vad_res holding the resolved path.
      String vadParam = "aue=raw,vad_res=" + vadPath;
      Logs.i("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][audioCreate] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] vadParam:" + vadParam);
      this.audioHandle = this.scylla.SCYMTAudioCreate(vadParam, ret, null);
      // A non-zero ret means no handle was made; audioHandle then holds whatever SCYMTAudioCreate
      // returned.
      if(ret[0] != 0) {
         Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][audioCreate] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] onError:" + ret[0]);
         if(this.vadEnabled) {
            this.stopped = true;
         }

         this.setStatus(MscHandler.Status.exited);
         this.endSession(this.sessionId);
         throw new SpeechError(ret[0]);
      }
   }

   /**
    * Handles what 1. It ends any session still open, begins a new one, and retries up to twice on
    * failure before throwing.
    */
   public void onSessionBegin() throws SpeechError {
      Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Session_Begin] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] sid:" + this.sessionId);
      if(this.scylla == null) {
         Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Session_Begin] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] SCYMTSessionBegin is error, mtscylla not init ");
         if(this.vadEnabled) {
            this.stopped = true;
         }

         this.endSession(this.sessionId);
         throw new SpeechError(10111);
      } else {
         // The engine session parameters are derived from the "param" string through
         // ParamSigner.buildExtendParams.
         String asrParam = ParamSigner.buildExtendParams(this.getParam().getString("param"));
         Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Session_Begin] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] asr param:" + asrParam);
         // An existing session is ended directly on the engine, not through endSession, so no
         // onEndOfSpeech or status change happens before the new begin.
         if(this.scylla != null && !TextUtils.isEmpty(this.sessionId)) {
            Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Session_Begin] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] SCYMTSessionEndEx beign, sid:" + this.sessionId);
            this.scylla.SCYMTSessionEndEx(this.sessionId);
            this.sessionId = "";
            Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Session_Begin] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] SCYMTSessionEndEx end:");
         }

         int[] ret = new int[1];
         Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Session_Begin] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] SCYMTSessionBeginEx begin");
         this.sessionId = this.scylla.SCYMTSessionBeginEx(asrParam, ret, null);
         Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Session_Begin] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] SCYMTSessionBeginEx end sid:" + this.sessionId);
         // Only the first session after onStart fills vadSessionId; later VAD segments begin new
         // sessions but keep that first id for file naming.
         if(this.pendingVadSessionId && !this.sessionId.equals("")) {
            this.vadSessionId = this.sessionId;
            this.pendingVadSessionId = false;
         }

         // On success the status becomes recording, but only while the base class reports the
         // recording flag.
         if(this.scylla != null && !TextUtils.isEmpty(this.sessionId)) {
            if(this.isRecordingFlag()) {
               this.setStatus(MscHandler.Status.recording);
               Logs.perf(this.startTime, "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Session_Begin] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] session begin... ");
            }
         } else {
            // An empty id counts as a failure. The first two failures wait 500 ms and re-post the
            // begin at max priority if still recording; the third resets the counter, fires
            // onEndOfSpeech and throws the engine code.
            ++this.retryCount;
            if(this.retryCount <= 2) {
               if(this.isRecordingFlag()) {
                  try {
                     Thread.sleep(500L);
                  } catch (InterruptedException e) {
                     Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Session_Begin] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] e=" + e);
                  }

                  this.sendState(1, MscHandler.Priority.max, false, 0);
               }
            } else {
               this.retryCount = 0;
               Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Session_Begin] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] onError:" + ret[0]);
               if(this.vadEnabled) {
                  this.stopped = true;
               }

               if(this.listener != null) {
                  this.listener.onEndOfSpeech();
               }

               throw new SpeechError(ret[0]);
            }
         }

         // With "output" set, an empty PCM file is created for this session. If creation fails,
         // ttsAudioPath falls back to ttsAudio under external storage without creating that
         // directory here.
         this.outputPath = this.hashParam.getString("output");
         if(this.sessionId != null && this.outputPath != null && !this.outputPath.trim().equals("")) {
            if(this.createAudioFile(this.outputPath)) {
               this.ttsAudioPath = this.outputPath;
            } else {
               this.ttsAudioPath = Environment.getExternalStorageDirectory().getPath() + "/ttsAudio";
            }
         } else {
            this.ttsAudioPath = null;
         }

      }
   }

   /**
    * Handles what 9: does nothing unless the status is recording. stopListening then posts the
    * record-stopped message.
    */
   public void stopIfRecording() {
      if(MscHandler.Status.recording == this.getStatus()) {
         if(this.listener != null && this.vadEnabled) {
            this.stopped = true;
         }

         this.stopListening(false);
      }

   }

   /**
    * Ends the session if open, stops the recorder, and marks the handler exited. It is used when
    * the engine reports the final status during a write.
    */
   public void resetSession() {
      if(this.scylla != null && !TextUtils.isEmpty(this.sessionId)) {
         this.endSession(this.sessionId);
      }

      this.releaseRecord();
      this.setStatus(MscHandler.Status.exited);
   }

   /**
    * Handles what 3. In VAD mode it closes the VAD side and returns. Otherwise it sends the
    * closing empty write, reports results, polls for the rest until status 5, and ends the
    * session.
    */
   public final synchronized void onRecordStopped() throws SpeechError, UnsupportedEncodingException {
      Logs.i("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Record_Stoped] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] ");
      this.releaseRecord();
      // In VAD mode an open session gets a one-byte closing chunk via uploadAudio (what 23, status
      // 4). The VAD handle is destroyed and stopped is set so vadLoop exits.
      if(this.vadEnabled) {
         if(!TextUtils.isEmpty(this.sessionId)) {
            this.sendMsg(this.obtainMessage(23, 4, 0, new byte[1]));
         } else if(this.listener != null) {
            this.listener.onEndOfSpeech();
         }

         if(this.audioHandle != "" && this.audioHandle != null) {
            this.scylla.SCYMTAudioDestory(this.audioHandle);
            this.stopped = true;
            Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Record_Stoped] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] SCYMTAudioDestory toStop:" + this.stopped);
            this.audioHandle = "";
         }

         return;
      }

      // The non-VAD path closes the audio with an empty write of status 4, the end status also
      // used by cancel.
      int[] epStatus = new int[1];
      int[] recogStatus = new int[1];
      byte[] empty = new byte[0];
      Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Record_Stoped] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] DEBUG: mtts: " + this.scylla + ", iat_sid:" + this.sessionId);
      if(this.scylla != null && !TextUtils.isEmpty(this.sessionId)) {
         int[] ret = new int[1];
         if(this.outputPath != null && this.ttsAudioPath != null) {
            this.writeToFile(empty, this.ttsAudioPath);
         }

         String curResult = this.scylla.SCYMTAudioWriteEx(this.sessionId, empty, 0, 4, epStatus, recogStatus, ret, null);
         // After cancel nothing more is reported; cancel has already ended the session and
         // delivered the empty last result.
         if(this.cancelled) {
            Logs.d("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Record_Stoped] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] has cnacel");
            return;
         }

         Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Record_Stoped] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]  cur_result:" + curResult);
         // A write error clears state and, when a listener exists, ends the session and throws;
         // without a listener it only logs and continues to the polling step.
         if(ret[0] != 0) {
            Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Record_Stoped] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] SCYMTGetResultEx,SCYMTAudioWriteEx error, ret is " + ret[0]);
            this.clear();
            if(this.listener != null) {
               this.endSession(this.sessionId);
               throw new SpeechError(ret[0]);
            }

            Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Record_Stoped] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] -proc_Msg_Record_Stoped--SCYMTAudioWriteEx--");
         } else if(recogStatus[0] != 5) {
            Message resultMsg = this.obtainMessage(4, recogStatus[0], 0, curResult);
            Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Record_Stoped] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] proc_Msg_Record_Stoped,cur_result is " + curResult);
            if(this.hasMessages(4)) {
               this.sendState(resultMsg, MscHandler.Priority.normal, false, 0);
            } else {
               this.sendState(resultMsg, MscHandler.Priority.max, false, 0);
            }
         }

         Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Record_Stoped] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] DEBUG: recogStatus[0]: " + recogStatus[0]);
         int[] getRet = new int[]{0};
         StringBuffer buffer = new StringBuffer();
         Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Record_Stoped] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] SCYMTAudioWriteEx: cur_result: " + curResult);
         // If the closing write already returned status 5, that result is posted with the flag
         // true, and the polling loop below is skipped.
         if(recogStatus[0] == 5 && getRet[0] == 0) {
            Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Record_Stoped] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] SCYMTAudioWriteEx: cur_result: " + curResult);
            buffer.append(curResult);
            Message lastMsg = this.obtainMessage(4, 5, 0, curResult);
            Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Record_Stoped] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] proc_Msg_Record_Stoped, the last msg is " + curResult);
            if(this.hasMessages(4)) {
               this.sendState(lastMsg, MscHandler.Priority.normal, true, 0);
            } else {
               this.sendState(lastMsg, MscHandler.Priority.max, true, 0);
            }
         }

         // Polls with the time_out parameter (default 5) until the engine reports status 5,
         // returns an error, or the session is cancelled.
         while(recogStatus[0] != 5 && getRet[0] == 0 && !this.cancelled) {
            int timeout = this.hashParam.getInt("time_out", 5);
            String nextResult = this.scylla.SCYMTGetResultEx(this.sessionId, recogStatus, timeout, getRet, null);
            Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Record_Stoped] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] SCYMTGetResultEx cur_result: " + nextResult);
            if(getRet[0] == 0) {
               try {
                  // Results that fail to parse as JSON are logged and not posted. Parsed ones are
                  // posted whatever their text, and only those with non-empty result or rec_result
                  // go into buffer.
                  JSONObject json = new JSONObject(nextResult);
                  String text = null;
                  if(json.has("result")) {
                     text = json.getString("result");
                  } else if(json.has("rec_result")) {
                     text = json.getString("rec_result");
                  }

                  if(text != null && text.length() > 0) {
                     buffer.append(nextResult);
                  }

                  Message resultMsg = this.obtainMessage(4, recogStatus[0], 0, nextResult);
                  Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Record_Stoped] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] proc_Msg_Record_Stoped, the last msg is " + nextResult);
                  if(this.hasMessages(4)) {
                     this.sendState(resultMsg, MscHandler.Priority.normal, false, 0);
                     continue;
                  }

                  this.sendState(resultMsg, MscHandler.Priority.max, false, 0);
               } catch (JSONException e) {
                  Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Record_Stoped] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] e=" + e);
               }
            }
         }

         // A polling error clears state and, with a listener, ends the session and throws the
         // engine code.
         if(getRet[0] != 0) {
            Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Record_Stoped] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] SCYMTGetResultEx,SCYMTGetResultEx error, ret is " + getRet[0]);
            this.clear();
            if(this.listener != null) {
               this.endSession(this.sessionId);
               throw new SpeechError(getRet[0]);
            }

            Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Record_Stoped] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] -proc_Msg_Record_Stoped--SCYMTGetResultEx--");
         }

         // The collected results are only logged.
         String allResults = new String(buffer.toString().getBytes(), "UTF-8");
         Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Record_Stoped] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] proc_Msg_Record_Stoped, the last msg is " + allResults);
         this.endSession(this.sessionId);
      } else {
         Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Record_Stoped] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] SCYMTAudioWrite error, mtts or iat_sid error");
         this.endSession(this.sessionId);
      }

      // Passes control to the base class once the session is closed.
      this.afterStop();
   }

   /**
    * Stops and drops the recorder once, sending event 22003. When no session is open and no last
    * result has been sent or queued, it delivers an empty last result so the listener still gets
    * an isLast callback.
    */
   public final void releaseRecord() {
      Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][releaseRecord] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] iat_sid:" + this.sessionId);
      if(this.recorder != null) {
         Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][releaseRecord] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] releaseRecord");
         this.recorder.stopRecord(true);
         this.recorder = null;
         if(this.listener != null) {
            this.listener.onEvent(22003, 0, 0, null);
         }
      }

      if(this.sessionId == null || this.sessionId.equals("")) {
         if(this.hasMessages(4)) {
            Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][releaseRecord] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] hasMessages");
         }

         if(!this.resultFinished && !this.hasMessages(4)) {
            this.notifyResult(true, "");
         }
      }

   }

   /**
    * Handles what 4, where arg1 is the engine status. Level 1 carries the result as a String,
    * other levels as UTF-8 bytes.
    */
   public void processResult(Message msg) throws UnsupportedEncodingException {
      int resultStatus = msg.arg1;
      String result = null;
      byte[] data = null;
      if(SessionState.getLevel() == 1) {
         result = (String)msg.obj;
         if(result != null && !result.equals("")) {
            try {
               JSONObject json = new JSONObject(result);
               // "ed" is read only for a timing log; parse errors are logged and the result is
               // still delivered.
               if(json.has("ed")) {
                  int ed = json.getInt("ed");
                  if(ed != -1) {
                     Logs.perf(this.startTime, "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Result] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] RECV RESULT: ED=" + ed);
                  }
               }
            } catch (Exception e) {
               Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Result] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] e:" + e);
            }
         }
      } else {
         data = (byte[])msg.obj;
      }

      // Status 0 is an intermediate result and is never last. Other statuses apart from 5 are
      // dropped.
      switch(resultStatus) {
      case 0:
         if(!this.speechEnded) {
            this.speechEnded = true;
         }

         if(SessionState.getLevel() == 1) {
            this.notifyResult(false, result);
         } else {
            this.notifyResultBytes(false, data);
         }
         break;
      case 5:
         if(!this.speechEnded) {
            this.speechEnded = true;
         }

         if(SessionState.getLevel() == 1) {
            // While VAD is running (vadEnabled and not stopped), a status-5 result ends only one
            // segment, so it is delivered as not last and the listen goes on.
            if(this.vadEnabled && !this.stopped) {
               this.notifyResult(false, result);
            } else {
               this.notifyResult(true, result);
            }
         } else if(this.vadEnabled && !this.stopped) {
            this.notifyResultBytes(false, data);
         } else {
            this.notifyResultBytes(true, data);
         }
         break;
      default:
         break;
      }

   }

   /**
    * Sends event 20001 with the session id before each result. Unlike notifyResultBytes, it
    * records resultFinished on a last result and does not call complete.
    */
   public final void notifyResult(boolean isLast, String text) {
      if(isLast) {
         this.resultFinished = true;
      }

      SystemClock.elapsedRealtime();
      if(this.listener != null) {
         Bundle bundle = new Bundle();
         bundle.putString("session_id", this.getSessionId());
         this.listener.onEvent(20001, 0, 0, bundle);
         RecognizerResult result = new RecognizerResult(text);
         Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][notifyResultEx] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] onResult--reresult\uff1a" + result + ";;;isLast : " + isLast);
         this.listener.onResult(result, isLast);
      }

   }

   public final void notifyResultBytes(boolean isLast, byte[] data) throws UnsupportedEncodingException {
      SystemClock.elapsedRealtime();
      // Null or empty bytes become an empty result text.
      String text = data != null && data.length > 0 ? new String(data, "utf-8") : "";
      if(this.listener != null) {
         Bundle bundle = new Bundle();
         bundle.putString("session_id", this.getSessionId());
         this.listener.onEvent(20001, 0, 0, bundle);
         RecognizerResult result = new RecognizerResult(text);
         Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][notifyResult] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] onResult--reresult\uff1a" + result + "isLast" + isLast);
         this.listener.onResult(result, isLast);
      }

      Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][notifyResult] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] msc result time:" + System.currentTimeMillis());
      // A last result completes the handler with no error.
      if(isLast) {
         this.complete((SpeechError)null);
      }

   }

   /**
    * Handles recorded chunks. In VAD mode it only queues them for tVad and, if enabled, dumps
    * them. Otherwise it writes them to the engine session, handles the final status, and throws on
    * write errors.
    */
   public synchronized void uploadData(byte[] data, boolean vad) throws SpeechError {
      String savePath = this.hashParam.getString("savePcm");
      // savePcm needs both the key in the raw parameter text and a non-empty hashParam value; once
      // set to true, this method does not clear it.
      if(this.paramsText.indexOf("savePcm") != -1 && savePath != null && !savePath.trim().equals("")) {
         this.savePcm = true;
      }

      // The volume is computed and reported for every chunk, in both modes.
      int volume = this.calcVolume(data, data.length);
      this.notifyVolume(data, volume);
      if(vad) {
         this.audioCache.offer(data);
         if(this.savePcm) {
            appendToFile(this.dataFile, data);
         }

         if(this.scylla == null) {
            return;
         }
      } else {
         int[] epStatus = new int[1];
         int[] recogStatus = new int[1];
         int audioStatus;
         // The first chunk written is sent with audio status 1 together with event 22002; every
         // later chunk uses status 2.
         if(!this.firstDataSent) {
            this.firstDataSent = true;
            if(this.listener != null) {
               this.listener.onEvent(22002, 0, 0, null);
            }

            audioStatus = 1;
         } else {
            audioStatus = 2;
         }

         // Without an engine or an open session the chunk is dropped, but its volume has already
         // been reported.
         if(this.scylla != null && !TextUtils.isEmpty(this.sessionId)) {
            int[] ret = new int[1];
            if(this.outputPath != null && this.ttsAudioPath != null) {
               this.writeToFile(data, this.ttsAudioPath);
            }

            Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][uploadData] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]  data.lenght:" + data.length);
            String result = this.scylla.SCYMTAudioWriteEx(this.sessionId, data, data.length, audioStatus, epStatus, recogStatus, ret, null);
            Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][uploadData] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]  asrResult:" + result);
            this.bytesSent += (long)data.length;
            if(this.recorder != null) {
               Logs.perf(this.startTime, "[" + Thread.currentThread().getName() + "][MscRecognizer][uploadData] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] SEND DATA: " + this.bytesSent + ", ts:" + (float)this.bytesSent / this.recorder.getBytesPerMs());
            }

            Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][uploadData] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]  recogStatus:" + recogStatus[0]);
            // Status 5 on a write means the engine has finished. The session is ended and
            // resetSession stops the recorder and marks the handler exited.
            if(recogStatus[0] == 5) {
               String sid = this.sessionId;
               if(sid != null || !sid.equals("")) {
                  this.endSession(this.sessionId);
               }

               this.resetSession();
            }

            int writeRet = ret[0];
            // Only a successful write with status 0 and non-empty text is posted as an
            // intermediate result.
            if(writeRet == 0 && recogStatus[0] == 0 && !TextUtils.isEmpty(result)) {
               Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][uploadData] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]  ex result:" + result);
               Message resultMsg = this.obtainMessage(4, 0, 0, result);
               if(this.hasMessages(4)) {
                  this.sendState(resultMsg, MscHandler.Priority.normal, false, 0);
               } else {
                  this.sendState(resultMsg, MscHandler.Priority.max, false, 0);
               }
            }

            // A write error clears state and marks the handler exited. It throws only when a
            // listener exists; otherwise it returns silently.
            if(writeRet != 0) {
               this.clear();
               this.setStatus(MscHandler.Status.exited);
               Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][uploadData] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] SCYMTAudioWrite error, ret is " + writeRet);
               if(this.listener == null) {
                  return;
               }

               this.endSession(this.sessionId);
               throw new SpeechError(writeRet);
            }
         }
      }

   }

   /**
    * Handles what 24 from vadLoop, where audioStatus is 1 for a segment's first chunk and 2 for
    * later ones. The chunk is written into the current session, and results go out at normal
    * priority.
    */
   public void writeAudioChunk(Message msg, int audioStatus) throws SpeechError {
      int[] epStatus = new int[1];
      int[] recogStatus = new int[1];
      byte[] data = (byte[])msg.obj;
      if(data != null && data.length != 0 && this.scylla != null && !TextUtils.isEmpty(this.sessionId)) {
         int[] ret = new int[1];
         // ah.pcm gets the chunk before the write and end.pcm after it, so both files record the
         // same speech bytes.
         if(this.savePcm) {
            appendToFile(this.ahFile, data);
         }

         if(this.outputPath != null && this.ttsAudioPath != null) {
            // With multiPcm, files follow each engine session id; without it, vadToFile groups all
            // segments of the listen under vadSessionId.
            if(this.multiPcm.booleanValue()) {
               this.writeToFile(data, this.ttsAudioPath);
            } else {
               this.vadToFile(data, this.ttsAudioPath);
            }
         }

         String result = this.scylla.SCYMTAudioWriteEx(this.sessionId, data, data.length, audioStatus, epStatus, recogStatus, ret, null);
         Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][auw] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]  asrResult:" + result + ";recogStatus : " + recogStatus[0]);
         if(this.savePcm) {
            appendToFile(this.endFile, data);
         }

         this.bytesSent += (long)data.length;
         if(this.recorder != null) {
            Logs.perf(this.startTime, "[" + Thread.currentThread().getName() + "][MscRecognizer][uploadData] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] SEND DATA: " + this.bytesSent + ", ts:" + (float)this.bytesSent / this.recorder.getBytesPerMs());
         }

         // Status 5 sets stopped before ending the session, so the VAD loop exits and
         // onEndOfSpeech fires.
         if(recogStatus[0] == 5) {
            String sid = this.sessionId;
            if(sid != null || !sid.equals("")) {
               this.stopped = true;
               this.endSession(this.sessionId);
            }

            this.resetSession();
         }

         int writeRet = ret[0];
         if(writeRet == 0 && recogStatus[0] == 0 && !TextUtils.isEmpty(result)) {
            Logs.d("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][auw] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]  ex result:" + result);
            Message resultMsg = this.obtainMessage(4, 0, 0, result);
            if(this.hasMessages(4)) {
               this.sendState(resultMsg, MscHandler.Priority.normal, false, 0);
            } else {
               this.sendState(resultMsg, MscHandler.Priority.normal, false, 0);
            }
         }

         // A write error stops VAD, marks the handler exited, ends the session and throws, but
         // only when a listener exists.
         if(writeRet != 0) {
            Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][auw] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] SCYMTAudioWrite error, ret is " + writeRet);
            if(this.listener != null) {
               this.stopped = true;
               this.setStatus(MscHandler.Status.exited);
               this.endSession(this.sessionId);
               throw new SpeechError(writeRet);
            }
         }
      }

   }

   /**
    * Handles what 2: non-empty chunks go to uploadData, queued when VAD is on and written directly
    * otherwise.
    */
   public void handleAudioData(Message msg) throws SpeechError {
      byte[] data = (byte[])msg.obj;
      if(data != null && data.length != 0) {
         if(this.vadEnabled) {
            this.uploadData(data, true);
         } else {
            this.uploadData(data, false);
         }
      }

   }

   /**
    * Handles what 23: writes a segment's closing chunk (audioStatus 4), posts results until the
    * engine reports status 5 or an error, then ends the session. onRecordStopped posts a one-byte
    * chunk here so the session can close.
    */
   public synchronized void uploadAudio(Message msg, int audioStatus) throws SpeechError {
      int[] epStatus = new int[1];
      int[] recogStatus = new int[1];
      byte[] data = (byte[])msg.obj;
      if(data != null && data.length != 0) {
         if(this.scylla != null && !TextUtils.isEmpty(this.sessionId)) {
            int[] ret = new int[1];
            if(this.savePcm) {
               appendToFile(this.ahFile, data);
            }

            if(this.outputPath != null && this.ttsAudioPath != null) {
               this.vadToFile(data, this.ttsAudioPath);
            }

            String result = this.scylla.SCYMTAudioWriteEx(this.sessionId, data, data.length, audioStatus, epStatus, recogStatus, ret, null);
            Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][auw_grs_sse] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]  asrResult:" + result + "; recogStatus : " + recogStatus[0]);
            if(this.savePcm) {
               appendToFile(this.endFile, data);
            }

            this.bytesSent += (long)data.length;
            if(this.recorder != null) {
               Logs.perf(this.startTime, "[" + Thread.currentThread().getName() + "][MscRecognizer][auw_grs_sse] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] SEND DATA: " + this.bytesSent + ", ts:" + (float)this.bytesSent / this.recorder.getBytesPerMs());
            }

            // Status 5 right after the write stops VAD, ends the session and resets; the polling
            // loop below is then skipped.
            if(recogStatus[0] == 5) {
               String sid = this.sessionId;
               if(sid != null || !sid.equals("")) {
                  this.stopped = true;
                  this.endSession(this.sessionId);
               }

               this.resetSession();
            }

            int writeRet = ret[0];
            if(writeRet == 0 && recogStatus[0] == 0 && !TextUtils.isEmpty(result)) {
               Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][auw_grs_sse] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]  asrResult:" + result);
               Message resultMsg = this.obtainMessage(4, 0, 0, result);
               if(this.hasMessages(4)) {
                  this.sendState(resultMsg, MscHandler.Priority.normal, false, 0);
               } else {
                  this.sendState(resultMsg, MscHandler.Priority.normal, false, 0);
               }
            }

            // Polls with getParam's time_out (default 5), reusing ret, until status 5 or an error.
            // Each parsed result is posted at normal priority.
            while(recogStatus[0] != 5 && ret[0] == 0) {
               int timeout = this.getParam().getInt("time_out", 5);
               String nextResult = this.scylla.SCYMTGetResultEx(this.sessionId, recogStatus, timeout, ret, null);
               Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][auw_grs_sse] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] SCYMTGetResultEx cur_result: " + nextResult);
               if(ret[0] == 0) {
                  try {
                     JSONObject json = new JSONObject(nextResult);
                     if(json.has("result")) {
                        json.getString("result");
                     } else if(json.has("rec_result")) {
                        json.getString("rec_result");
                     }

                     Message resultMsg = this.obtainMessage(4, recogStatus[0], 0, nextResult);
                     Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][auw_grs_sse] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] auw_grs_sse, the last msg is " + nextResult);
                     if(this.hasMessages(4)) {
                        this.sendState(resultMsg, MscHandler.Priority.normal, false, 0);
                     } else {
                        this.sendState(resultMsg, MscHandler.Priority.normal, false, 0);
                     }
                  } catch (JSONException e) {
                     Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][auw_grs_sse] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] e=" + e);
                  }
               }
            }

            // A polling error clears state and, with a listener, stops VAD, ends the session and
            // throws.
            if(ret[0] != 0) {
               Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][auw_grs_sse] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] SCYMTGetResultEx,SCYMTGetResultEx error, ret is " + ret[0]);
               this.clear();
               if(this.listener != null) {
                  this.stopped = true;
                  this.endSession(this.sessionId);
                  throw new SpeechError(ret[0]);
               }

               Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][auw_grs_sse] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] -proc_Msg_Record_Stoped--SCYMTGetResultEx--");
            }

            // The session is ended here whatever the outcome, so the next speech start from
            // vadLoop begins a new one.
            this.endSession(this.sessionId);
            if(writeRet != 0) {
               Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][auw_grs_sse] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] SCYMTAudioWrite error, ret is " + writeRet);
               if(this.listener != null) {
                  this.stopped = true;
                  this.setStatus(MscHandler.Status.exited);
                  this.endSession(this.sessionId);
                  throw new SpeechError(writeRet);
               }
            }
         }
      }

   }

   /**
    * Returns ten times log10 of the sum of squared 16-bit samples divided by the byte length,
    * clamped at 0. If every sample is 100, each square is 10000, n samples span 2n bytes, the
    * ratio is 5000, and log10 gives 3.699, so the result is 36.
    */
   public final int calcVolume(byte[] data, int length) {
      short[] samples = ByteConverter.getInstance().bytesToShortArray(data);
      int index = 0;
      long sum = 0L;

      while(index < samples.length) {
         // Each square fits in an int, since 32768 squared is 1073741824; the sum is kept in a
         // long so long chunks do not overflow.
         sum += (long)(samples[index] * samples[index]);
         ++index;
      }

      double energy = (double)sum;
      double count = (double)length;
      double volume = Math.log10(energy / count) * 10.0D;
      // All-zero audio gives log10(0), which is negative infinity; that maps to 1. A zero length
      // gives NaN, which fails the > 0 test and returns 0.
      if(Double.isInfinite(volume)) {
         volume = 1.0D;
      }

      return (int)(!(volume > 0.0D) ? 0.0D : volume);
   }

   /**
    * Volume, and with notify_record_data the raw bytes as event 21003, reach the listener only
    * while the base class reports the recording flag.
    */
   public void notifyVolume(byte[] data, int volume) {
      if(this.listener != null && this.isRecordingFlag()) {
         this.listener.onVolumeChanged(volume, data);
         if(this.notifyRecordData) {
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", data);
            this.listener.onEvent(21003, volume, 0, bundle);
         }
      }

   }

   /**
    * Creates the directory and an empty PCM file named by vadSessionId in VAD mode or sessionId
    * otherwise. It returns false only when the file cannot be opened; other I/O errors still
    * return true.
    */
   public boolean createAudioFile(String path) {
      File dir = new File(path);
      if(!dir.exists()) {
         dir.mkdirs();
      }

      try {
         if(this.vadEnabled) {
            this.vadFile = new File(dir, this.vadSessionId + "_" + this.fileIndex + ".pcm");
         } else {
            this.vadFile = new File(dir, this.sessionId + "_" + this.fileIndex + ".pcm");
         }

         (new FileOutputStream(this.vadFile, true)).close();
      } catch (FileNotFoundException e) {
         e.printStackTrace();
         return false;
      } catch (IOException e) {
         e.printStackTrace();
      }

      return true;
   }

   /**
    * Drops every pending message, snapshots the parameters, decides VAD and multiPcm from the raw
    * parameter text, then calls start.
    */
   public synchronized void startListening(RecognizerListener recognizerListener) {
      Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][startListening] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] sid:" + this.sessionId);
      this.removeCallbacksAndMessages(null);
      // The trailing comma ends the last value the same way as the others, which prepareVad's
      // split relies on.
      this.paramsText = this.getParam().toString() + ",";
      this.listener = recognizerListener;
      if(this.getParam() != null) {
         this.paramString = this.getParam().getString("param");
         this.hashParam.putMultiParam(this.paramString);
      }

      this.outBuffer = this.hashParam.getBoolean("outbuffer", false);
      // A plain substring test: vad_path appearing anywhere in the parameter text turns VAD on,
      // and multiPcm=true then sets multiPcm.
      if(this.paramsText.indexOf("vad_path") != -1) {
         this.vadEnabled = true;
         if(this.paramsText.indexOf("multiPcm=true") != -1) {
            this.multiPcm = Boolean.valueOf(true);
         }
      }

      this.start();
   }

   /**
    * Ignores its argument and acts on the current sessionId. It ends the engine session, converts
    * the PCM copy to WAV, fires onEndOfSpeech unless VAD is still running, marks the handler
    * exited, and clears sessionId.
    */
   public final synchronized void endSession(String sid) {
      Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][sessionEnd] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] ");
      Logs.perf(this.startTime, "[" + Thread.currentThread().getName() + "][MscRecognizer][sessionEnd] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] ");
      if(this.scylla != null && !TextUtils.isEmpty(this.sessionId)) {
         Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][sessionEnd] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] SCYMTSessionEndEx beign, sid:" + this.sessionId);
         this.scylla.SCYMTSessionEndEx(this.sessionId);
         // The PCM file is found by sessionId and fileIndex, the names writeToFile uses. It is
         // copied to a .wav path, and pcm2Wav is called on that copy at 16000 Hz.
         if(this.ttsAudioPath != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.ttsAudioPath);
            builder.append("/");
            builder.append(this.sessionId);
            builder.append("_");
            builder.append(this.fileIndex);
            builder.append(".pcm");
            String pcmPath = builder.toString();
            builder = new StringBuilder();
            builder.append(this.ttsAudioPath);
            builder.append("/");
            builder.append(this.sessionId);
            builder.append("_");
            builder.append(this.fileIndex);
            builder.append(".wav");
            String wavPath = builder.toString();
            FileUtil.readFile(pcmPath);
            FileUtil.saveFile(FileUtil.readFile(pcmPath), wavPath, false, 0);
            FileUtil.pcm2Wav(wavPath, 16000);
         }

         // Clearing sessionId makes every later endSession call fall through the guard above.
         this.sessionId = "";
         Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][sessionEnd] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] SCYMTSessionEndEx end:");
         // While VAD runs (enabled and not stopped), ending a segment session stays silent, and
         // onEndOfSpeech waits until VAD is stopped.
         if(this.vadEnabled && this.stopped || !this.vadEnabled) {
            if(this.listener != null) {
               this.listener.onEndOfSpeech();
            }
         }

         this.setStatus(MscHandler.Status.exited);
         this.bytesSent = 0L;
         Logs.perf(this.startTime, "[" + Thread.currentThread().getName() + "][MscRecognizer][sessionEnd] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] session end... ");
      }

   }

   /**
    * Stops VAD and marks the cancel before releasing the recorder. With an open session it sends a
    * closing empty write, ends the session and delivers an empty last result; otherwise it sends
    * only onEndOfSpeech.
    */
   @Override
   public void cancel(boolean force) {
      Logs.i("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][cancel] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] sid:" + this.sessionId);
      this.stopped = true;
      this.cancelled = true;
      this.releaseRecord();
      if(this.scylla != null && !TextUtils.isEmpty(this.sessionId)) {
         Logs.d("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][cancel] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] SCYMTAudioWrite 4");
         this.scylla.SCYMTAudioWriteEx(this.sessionId, new byte[0], 0, 4, new int[1], new int[1], new int[1], new byte[1]);
         if(this.scylla != null && !TextUtils.isEmpty(this.sessionId)) {
            this.endSession(this.sessionId);
         }

         this.notifyResult(true, "");
      } else if(this.listener != null) {
         this.listener.onEndOfSpeech();
      }

      super.cancel(force);
   }

   /**
    * Safe to call from outside the handler. It stops tVad, posts what 3 for onRecordStopped, and
    * stops the recorder right away, so the later releaseRecord finds it null and sends event 22003
    * only once.
    */
   public synchronized boolean stopListening(boolean force) {
      this.stopped = true;
      Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][stopListening] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] ");
      this.sendEmptyMsg(3);
      if(this.recorder != null) {
         Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][releaseRecord] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] releaseRecord");
         this.recorder.stopRecord(true);
         this.recorder = null;
         if(this.listener != null) {
            this.listener.onEvent(22003, 0, 0, null);
         }
      }

      this.pendingVadSessionId = false;
      return true;
   }

   @Override
   public void onRecordStart(boolean success) {
   }

   /**
    * Recorder callback. A chunk is forwarded only when it fits the buffer and recording is on.
    * Leading bytes are dropped until filterBytes reaches 0, and each forwarded chunk is copied so
    * the message holds its own array.
    */
   @Override
   public void onAudioData(byte[] buffer, int offset, int length) {
      if(buffer != null && length > 0 && buffer.length >= length && length > 0 && this.isRecordingFlag()) {
         if(!this.hasAudio) {
            this.hasAudio = true;
         }

         // With filterBytes 6400 and 3200-byte chunks, the first two chunks are dropped and the
         // third is sent whole. A 4000-byte chunk against 3200 remaining sends its last 800 bytes.
         if(this.filterBytes > 0) {
            if(this.filterBytes >= length) {
               this.filterBytes -= length;
            } else {
               byte[] remaining = new byte[length - this.filterBytes];
               System.arraycopy(buffer, offset + this.filterBytes, remaining, 0, remaining.length);
               this.sendMsg(this.obtainMessage(2, remaining));
               this.filterBytes = 0;
               if(this.listener != null && this.outBuffer) {
                  this.listener.onRecordBuffer(buffer);
               }
            }
         } else {
            byte[] chunk = new byte[length];
            System.arraycopy(buffer, offset, chunk, 0, chunk.length);
            this.sendMsg(this.obtainMessage(2, chunk));
            // onRecordBuffer gets the whole recorder buffer, not only the range from offset.
            if(this.listener != null && this.outBuffer) {
               this.listener.onRecordBuffer(buffer);
            }
         }
      }

   }

   @Override
   public void onRecordReleased() {
      PcmRecorder releasedRecorder = this.recorder;
   }

   /**
    * Recorder errors post what 14 at max priority so onMicOpenFail ends the session, and the
    * listener hears the error at once.
    */
   @Override
   public void onError(SpeechError error) {
      Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][onError] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] onError:" + error);
      this.sendState(14, MscHandler.Priority.max, false, 0);
      if(this.listener != null) {
         this.listener.onError(error);
      }

   }

   /**
    * Reads the recognizer options before the base class parses its own.
    */
   @Override
   public void onParseParam() {
      this.audioSource = this.getParam().getInt("audio_source", 1);
      int filterTime = this.getParam().getInt("filter_audio_time", 0);
      // Bytes per millisecond assume 2 bytes per sample. At 16000 Hz that is 16000 / 1000 * 16 / 8
      // = 32, so a filter_audio_time of 200 drops 6400 bytes; at 8000 Hz the same time drops 3200.
      this.filterBytes = this.getParam().getInt("sample_rate", this.sampleRate) / 1000 * 16 / 8 * filterTime;
      this.speechTimeout = this.getParam().getInt("speech_timeout", this.speechTimeout);
      this.notifyRecordData = this.getParam().getBoolean("notify_record_data", false);
      Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][onParseParam] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] mSpeechTimeOut=" + this.speechTimeout);
      super.onParseParam();
   }

   @Override
   public void start() {
      super.start();
   }

   public int getAudioSource() {
      return this.audioSource;
   }

   @Override
   public String getSessionId() {
      return TextUtils.isEmpty(this.sessionId)?"":this.sessionId;
   }

   /**
    * Reports the error, then resets, which ends any open session, stops the recorder and marks the
    * handler exited. onEndOfSpeech follows even if endSession already sent it.
    */
   @Override
   public void onMsgProcError(SpeechError error) {
      Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][onMsgProcError] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] onError:" + error);
      if(this.listener != null) {
         this.listener.onError(error);
      }
      this.resetSession();
      if(!TextUtils.isEmpty(this.sessionId)) {
         Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][onMsgProcError] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] sessionEnd");
         this.endSession(this.sessionId);
      }

      if(this.listener != null) {
         this.listener.onEndOfSpeech();
      }

   }

   /**
    * Releases the recorder and any open session before the base class ends, then reports a
    * non-null error unless the run was cancelled, and finally drops the listener.
    */
   @Override
   public void onEnd(SpeechError error) {
      Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][onEnd] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] onSessionEnd");
      this.releaseRecord();
      if(this.scylla != null && !TextUtils.isEmpty(this.sessionId)) {
         this.endSession(this.sessionId);
         this.sessionId = "";
      }

      // Runs the base class end before the listener callbacks below.
      super.onEnd(error);
      if(this.listener != null) {
         if(this.isCanceled) {
            Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][onEnd] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] RecognizerListener#onCancel");
         } else {
            Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][onEnd] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] RecognizerListener#onEnd");
            if(error != null) {
               Bundle bundle = new Bundle();
               bundle.putString("session_id", this.getSessionId());
               this.listener.onEvent(20001, 0, 0, bundle);
               Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][onEnd] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] onError:" + error);
               this.listener.onError(error);
            }
         }
      }

      // From here on every listener check in this class sees null, so late callbacks are dropped.
      this.listener = null;
   }

   /**
    * Static and synchronized, so appends from every instance take turns on the class lock. Each
    * call opens the file in append mode, and errors are printed, not thrown.
    */
   public static synchronized void appendToFile(File file, byte[] data) {
      FileOutputStream stream = null;

      try {
         stream = new FileOutputStream(file, true);
         stream.write(data);
      } catch (FileNotFoundException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         if(stream != null) {
            try {
               stream.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

      }

   }

   /**
    * Appends to <dir>/<vadSessionId>_<fileIndex>.pcm. Nothing is written before vadSessionId is
    * set. fileIndex restarts at 0 when vadSessionId changes and rises once a file passes
    * maxPcmFileSize.
    */
   public void vadToFile(byte[] data, String dir) {
      String vadSid = this.vadSessionId;
      if(vadSid != null && !vadSid.equals("")) {
         // A different vadSessionId restarts numbering at 0 and becomes the owner of fileIndex,
         // which writeToFile shares.
         if(!vadSid.equals(this.lastFileSessionId)) {
            this.fileIndex = 0L;
            this.lastFileSessionId = vadSid;
         }
         FileOutputStream stream = null;

         try {
            String filePath = dir + "/" + this.vadSessionId + "_" + this.fileIndex + ".pcm";
            Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][vadToFile] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] filepath=" + filePath);
            File file = new File(filePath);
            // Once the current file exceeds maxPcmFileSize, fileIndex is raised and the method
            // calls itself to write into the next file.
            if(file.length() > (long)maxPcmFileSize) {
               ++this.fileIndex;
               this.vadToFile(data, dir);
            }

            if(!file.exists()) {
               file.createNewFile();
            }

            stream = new FileOutputStream(file, true);
            stream.write(data);
            Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][vadToFile] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] data.length=" + data.length);
            stream.flush();
         } catch (IOException e) {
            Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][vadToFile] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] e=" + e);
         } finally {
            if(stream != null) {
               try {
                  stream.close();
               } catch (IOException e) {
                  Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][vadToFile] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] e=" + e);
               }
            }

         }

      }
   }

   /**
    * Appends the chunk to <dir>/<sessionId>_<fileIndex>.pcm. It moves to the next index past
    * maxPcmFileSize and restarts at 0 when the session id differs from the last one written.
    */
   public void writeToFile(byte[] data, String dir) {
      Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][writeToFile] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] localpaht=" + dir);
      String sid = this.sessionId;
      if(sid != null) {
         // The check compares against the previous writer of fileIndex, which may be vadToFile,
         // since both share lastFileSessionId.
         if(!this.lastFileSessionId.equals(sid)) {
            this.fileIndex = 0L;
         }

         FileOutputStream stream = null;

         try {
            String filePath = dir + "/" + this.sessionId + "_" + this.fileIndex + ".pcm";
            Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][writeToFile] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] filepath=" + filePath);
            File file = new File(filePath);
            if(file.length() > (long)maxPcmFileSize) {
               ++this.fileIndex;
               this.writeToFile(data, dir);
            }

            if(!file.exists()) {
               file.createNewFile();
            }

            // The session becomes the owner of fileIndex only after the file exists, so a later
            // chunk from the same session keeps its index.
            this.lastFileSessionId = this.sessionId;
            stream = new FileOutputStream(file, true);
            stream.write(data);
            Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][writeToFile] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] data.length=" + data.length);
            stream.flush();
         } catch (IOException e) {
            Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][writeToFile] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] e=" + e);
         } finally {
            if(stream != null) {
               try {
                  stream.close();
               } catch (IOException e) {
                  Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][writeToFile] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] e=" + e);
               }
            }

         }
      } else {
         Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][writeToFile] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] sid\u4e3a\u7a7a");
      }

   }
}
