/*
 * Drives one text-to-speech run on a handler thread through the mt_scylla engine and hands the
 * audio to a TtsListener. startSyn stores the text and listener and starts the run. Message 0
 * resets the retry count and posts message 1, which opens an engine session, applies optional
 * settings, puts the text and posts message 5; message 5 polls audio until the engine reports
 * completion. Chunks collect in audioChunks and go to onProgress through notifyProgress, followed
 * by a final onProgress at 100 and onBufferCompleted. The session ID is shared state: each begin
 * closes any earlier session, and endSession, called from onEnd, onMsgProcError and several
 * failure paths, clears it.
 */
package com.iflytek.tts;

import android.content.Context;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.iflytek.aipsdk.param.HashParam;
import com.iflytek.aipsdk.util.ResourceUtil;
import com.iflytek.aipsdk.util.SpeechError;
import com.iflytek.mt_scylla.mt_scylla;
import com.iflytek.sdk.core.ParamSigner;
import com.iflytek.core.SessionHandler;
import com.iflytek.util.Logs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class MscSynthesizer extends SessionHandler {
   public Context context;  //上下文环境
   
   public HashParam params;    //参数信息
   
   public String paramString;  //参数字符串
   
   public String text = "";		//进行合成的文本
   
   public TtsListener listener = null;	//监听器
   
   /**
    * Audio chunks not yet handed to the listener; notifyProgress replaces the list after each
    * hand-off instead of clearing it, so a list already passed to onProgress is never modified
    * afterwards.
    */
   public ArrayList<byte[]> audioChunks = null;		//音频流
   
   /**
    * Progress value from the last stored chunk; procTtsAudio raises it by 5 for each non-empty
    * chunk, so it counts chunks and not characters.
    */
   public int progress = 0;
   
   /**
    * Start position passed as beginPos to onProgress; notifyProgress moves it to one past the
    * current progress, capped at the last character index.
    */
   public int textIndex = 0;
   
   public mt_scylla engine = null;		//底层引擎代理
   
   public String sessionID = "";
   
   public String localPath;
   
   public StringBuilder textBuffer = null;
   
   /**
    * A value of -1 means no tts_buffer_time was given; onStart replaces it, and procTtsAudio uses
    * its sign to choose when chunks are flushed.
    */
   public int bufferTime = -1;
   
   public int audioBytes = 0;
   
   public long startTime;
   
   /**
    * Failed session begins or text puts within one run; procStart resets it, and the third failure
    * is reported instead of retried.
    */
   public int errorCount = 0;
   
   /**
    * One-shot engine settings from setParamEx, sent at the next session begin and cleared once the
    * engine accepts them.
    */
   public String extraParams = "";
    
	public MscSynthesizer(Context ctx, HashParam param, HandlerThread thread, String newParams){
		super(ctx, thread);
		
		this.context = ctx;
		// this.params is built from newParams and read by bindSpeakPath and setLocalPath, while
		// param goes to the base class through setParams and other methods read settings through
		// getParam().
		this.params = new HashParam();
		
		this.audioChunks = new ArrayList<byte[]>();
		this.textBuffer = new StringBuilder();
		
		this.engine = new mt_scylla();
		this.setParams(param);
		
		this.paramString = newParams;
		Logs.v("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][MscSynthesizer] [Line "
				 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] " + "MscSynthesizer-init--:"+System.currentTimeMillis());
		
		// The "res" value selects where resource files are resolved: 0 uses location type 0, both
		// 1 and 2 use type 2, and any other value appends no resource paths.
		String[] config = newParams.split(",");
		this.params.putMultiParam(this.paramString);
		int resType = this.params.getInt("res", 0);
		
		switch (resType) {
		case 0:
			this.bindSpeakPath(config,0);
			break;

		case 1:
			this.bindSpeakPath(config,2);
			break;

		case 2:
			this.bindSpeakPath(config,2);
			break;

		default:
			break;
		}
		if(param != null){
			Logs.v("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][MscSynthesizer] [Line "
					 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] "+"getResult:result="+param);
		}		
	}
	
	/**
	 * Appends ",common_path=…,speaker_path=…" to paramString, using ResourceUtil to turn the
	 * "common" and "speaker" values into paths for the given location type. A missing key or flag
	 * 1 leaves that path empty, but both keys are appended in every case. For example, flag 0 with
	 * no "speaker" value ends paramString with ",speaker_path=".
	 */
	public final void bindSpeakPath(String[] config,int flag){
		String commonPath = "";
		String speakerPath = "";
		String params = "";
		
		String common = "";
		String speaker = "";
		
		switch (flag) {
		case 0:
			common = this.params.getString("common");
			speaker = this.params.getString("speaker");
			if( common != null){
				commonPath = ResourceUtil.generateResourcePath(context, 0, common);
			}
			if(speaker != null){
				speakerPath = ResourceUtil.generateResourcePath(context, 0, speaker);
			}
			break;
		case 1:
			break;
	
		case 2:
			common = this.params.getString("common");
			speaker = this.params.getString("speaker");
			if( common != null){
				commonPath = ResourceUtil.generateResourcePath(context, 2, common);
			}
			if(speaker != null){
				speakerPath = ResourceUtil.generateResourcePath(context, 2, speaker);
			}
			break;
	
		default:
			break;
		}
		//重新组织参数
		params +=",common_path="+commonPath;
		params +=",speaker_path="+speakerPath;
		this.paramString += params;
		Logs.v("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][bindSpeakPath] [Line "
				 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] "+"newParams:newParams"+this.paramString);
	}
	
	@Override
	public void cancel(boolean isCancel){
		// A cancel during a running session is reported to the listener here with error 20017,
		// before the base class cancels. onEnd does not call onCompleted when the cancelled flag
		// is set.
		if(isCancel && this.isRunning()){
			if(this.listener != null){
				Logs.e("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][cancel] [Line "
						 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] " + " onError:"+20017);
				this.listener.onCompleted(new SpeechError(20017));				
			}
		}
		super.cancel(isCancel);		
	}
	
	@Override
	public void onMsgProcError(SpeechError error) {
		Logs.e("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][onMsgProcError] [Line "
				 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] " + "onMsgProcError:"+error);
		// A failed message handler must not leave the engine session open; endSession closes it
		// and clears sessionID.
		endSession();
	}

 	@Override
	public void processMessage(Message msg) throws com.iflytek.aipsdk.util.SpeechError,
	UnsupportedEncodingException, InterruptedException {
		// Message codes form a chain: 0 (procStart) posts 1, and 1 (procSessionBegin) posts 5
		// (procTtsAudio) once the text is accepted. Other codes are ignored.
		switch (msg.what) {
		case 0:
			procStart();
			break;

		case 1:
			procSessionBegin();
			break;
			
		case 5:
			procTtsAudio();
			break;

		default:
			break;
		}
	}
 	
	public void procStart(){
		Logs.d("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][proc_Msg_Start] [Line "
				 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] " +"tts msg start:"+System.currentTimeMillis());
		getParam().getString("engine_type");	
		getParam().getBoolean("net_check", true);
		// The retry limit in procSessionBegin counts from here, so each run gets its own three
		// attempts.
		errorCount = 0;
		sendMsg(1);		
	}

	public void procSessionBegin() throws SpeechError, UnsupportedEncodingException{
		 // The engine is created in the constructor, so a null here means it was cleared
		 // afterwards. The run then fails with 10111 before any native call.
		 if (engine == null){
			 Logs.v("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][proc_Msg_SessionBegin] [Line "
					 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] " + "SCYMTSessionBegin is error, mtscylla not init ");
			 Logs.e("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][proc_Msg_SessionBegin] [Line "
					 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "]  onError:"+10111);
			 throw new SpeechError(10111);
		 }
		 Logs.d("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][proc_Msg_SessionBegin] [Line "
				 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] " + "proc_Msg_SessionBegin:"+System.currentTimeMillis());
		 	int[] session_error = new int[1];		
		 	//prepare params
			String  svc = this.getParam().getString("svc");
			String  type = this.getParam().getString("type");
			String  uid = this.getParam().getString("uid");
			String vid = this.getParam().getString("vid");
			String txt_code = this.getParam().getString("txt_code");
			// txt_code falls back to "utf8" when unset.
			String paramRepeat = "svc="+svc+",type="+type+",uid="+uid+",vid="+vid+",txt_code="+(TextUtils.isEmpty(txt_code) ? "utf8" : txt_code);
			String params = this.paramString;
			
			String engine_type = this.getParam().getString("engine_type");
			if(!TextUtils.isEmpty(engine_type)){
				params += ",engine_type="+engine_type;
			}
			
			String tts_res_path = this.getParam().getString("tts_res_path");
			if(!TextUtils.isEmpty(tts_res_path)){
				params += ","+tts_res_path;
			}
			Logs.e("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][proc_Msg_SessionBegin] [Line "
					 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] " +"param is " +params);
			
			if(TextUtils.isEmpty(paramString)){
				this.paramString = "svc=tts,type=1,uid=YOUR_UID,aue=speex-wb,vid=hym,url=tts.example,appid=YOUR_APPID";
			}
				
			// A retry re-enters this method through message 1, so a session left from an earlier
			// attempt is closed first. A close failure is only logged, and the ID is cleared
			// anyway.
			if (this.sessionID != null && !TextUtils.isEmpty(this.sessionID)){
				Logs.e("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][proc_Msg_SessionBegin] [Line "
						 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] " + "SCYMTSessionEndEx begin tts_sid is:"+this.sessionID);
				int errorEnd = engine.SCYMTSessionEndEx(sessionID);
				Logs.e("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][proc_Msg_SessionBegin] [Line "
						 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] " +"SCYMTSessionEndEx end");
				if (errorEnd != 0){
					Logs.v("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][proc_Msg_SessionBegin] [Line "
							 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] " + "会话关闭失败,错误码是" +errorEnd );				
				}
				sessionID = "";
			}
						
			Logs.e("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][proc_Msg_SessionBegin] [Line "
					 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] " + "SCYMTSessionBeginEx begin" );
			// The extended string replaces paramString itself, and this is the string passed to
			// SCYMTSessionBeginEx.
			this.paramString = ParamSigner.buildExtendParams(this.paramString);
			this.sessionID = engine.SCYMTSessionBeginEx(this.paramString, session_error, null);
			Logs.e("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][proc_Msg_SessionBegin] [Line "
					 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] " + "SCYMTSessionBeginEx end tts_sid is:"+this.sessionID);
			

			Logs.e("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][proc_Msg_SessionBegin] [Line "
					 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] " +"error "+ session_error[0]);
			Logs.e("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][proc_Msg_SessionBegin] [Line "
					 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] " + "mListener " +listener);
			
			if (session_error[0] != 0){
				Logs.e("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][proc_Msg_SessionBegin] [Line "
						 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] " +"SCYMTSessionBegin is error "+ session_error[0]);
				errorCount++;
				// A failed session begin is retried after a delay, through message 1, until the
				// third failure; after that the error goes to the listener. Note that errorCount
				// is reset at the start of each run, so it counts failures within one run.
				if(errorCount > 2){
					listener.onCompleted(new SpeechError(session_error[0]));
					return;
				}
				else if(this.isRunning()){
					this.sendMsg(1, Priority.normal, false, 15);
				}
				return;
			}
			
			// Speed, volume and pitch are sent only to a non-local engine, joined by semicolons
			// under the numeric keys 6, 8 and 9. For example, speed 50 and pitch 60 with no volume
			// give "6=50;9=60".
			if(!TextUtils.isEmpty(engine_type) && !TextUtils.equals(engine_type, "local")){
				String speed = getParam().getString("speed");
				params = "";
				if(!TextUtils.isEmpty(speed)){
					params += "6="+speed;
				}
				String volume = getParam().getString("volume");
				if(!TextUtils.isEmpty(volume)){
					params +=";8="+volume;
				}
				String pitch = getParam().getString("pitch");
				if(!TextUtils.isEmpty(pitch)){
					params+=";9="+pitch;
				}
				if(!TextUtils.isEmpty(params)){
					int[] paramError = new int[1];
					byte[] result = new byte[128];
					engine.SCYTTSSetParams(this.sessionID, params, paramError, result);
				}
			}
			// The engine takes the text length in UTF-8 bytes, not in characters. For example,
			// "你好" is 2 chars but 6 bytes.
			byte[] buffers = text.getBytes("utf-8");
			int textLength = buffers.length;
			
			// A rejected extra setting ends the session and reports the error without retrying,
			// and extraParams is kept. It is cleared only after the engine accepts it.
			if(!TextUtils.isEmpty(this.extraParams)){
				String params1 = this.extraParams;

				int[] paramError = new int[1];
				byte[] result = new byte[100];
				Logs.e("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][proc_Msg_SessionBegin] [Line "
						 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] " +"paramEx is ： " +this.extraParams);
				int errorSet = engine.SCYTTSSetParams(this.sessionID, params1, paramError, result);				
                Logs.v("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][proc_Msg_SessionBegin] [Line "
                		 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] " + "SCYTTSSetParams params is "+this.extraParams);
				if(errorSet != 0){
					Logs.e("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][proc_Msg_SessionBegin] [Line "
							 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] "  + "SCYTTSSetParams is error "+errorSet);
					listener.onCompleted(new SpeechError(errorSet));
                    endSession();
					return;
				}
				this.extraParams="";
			}		
			// The output file name is built from the session ID, so the path is set only after a
			// session exists and before audio arrives.
			if(!TextUtils.isEmpty(this.sessionID)){
				setLocalPath();
			}
			// A text put failure follows the same three-attempt rule as session begin, but the
			// third failure also ends the session.
			int error_textPut = engine.SCYMTTextPutEx(sessionID, text, textLength, null);
			if (error_textPut != 0){
				Logs.e("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][proc_Msg_SessionBegin] [Line "
						 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] "  + "SCYMTTextPut is error "+error_textPut);
				errorCount++;
				if(errorCount > 2){
					listener.onCompleted(new SpeechError(error_textPut));
					endSession();
					return;
				}
				else if(this.isRunning()){
					this.sendMsg(1, Priority.normal, false, 15);
				}
				return;
			}		
			// The status is set before message 5 is posted, so the audio loop runs in the
			// wait-result state. The timeout is refreshed here, and again for each chunk.
			setStatus(Status.waitresult);
			sendMsg(5);
										
			updateTimeout();
	}
	
	/**
	 * Ends the engine session if one is open and always clears sessionID. A second call therefore
	 * skips the engine, and a failed close is only logged.
	 */
	public final void endSession(){
		Logs.e("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][sessionEnd] [Line "
				 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] ");
		int errorEnd = 0;
		if(!TextUtils.isEmpty( sessionID )){
			Logs.e("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][sessionEnd] [Line "
					 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] " + "SCYMTSessionEndEx begin tts_sid is:"+sessionID);
			errorEnd = engine.SCYMTSessionEndEx(sessionID);
			Logs.e("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][sessionEnd] [Line "
					 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] " +"SCYMTSessionEndEx end");
		}
		if(errorEnd != 0){	
			Logs.e("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][sessionEnd] [Line "
					 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] " +"会话关闭失败,错误码是" +errorEnd );
		}
		this.sessionID = "";
	}
	
	public void procTtsAudio() throws InterruptedException{
		Logs.v("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][proc_Msg_Tts_Audio] [Line "
				 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] " +"proc_Msg_Tts_Audio:");
		int[] errorCode =new int[1];
		int[] status =new int[1];
		int[] len = new int[1];
		int progress = 0;
		// 状态为 0 时合成结束
		status[0] = 1;
		startTime = System.currentTimeMillis();
		while (status[0] != 0 && errorCode[0] == 0 && !stopped) {			
			len[0] = 0;
			// A new 1 MB buffer is used on every poll, and only the first len[0] bytes are copied
			// out as the chunk.
			byte[] buffers = new byte[1024 * 1024];
			engine.SCYMTAudioGetEx(sessionID, buffers, len, status, errorCode, null);//获取音频
			Logs.e("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][proc_Msg_Tts_Audio] [Line "
					 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] " +"SCYMTAudioGetEx errorCode:"+ errorCode[0] + "   recStatus:" + status[0] + "  ttsStop:"+stopped);			
			// An engine error ends the run here: the listener gets onCompleted, the session is
			// closed, and exit is not reached.
			if (errorCode[0] != 0){
				this.listener.onCompleted(new SpeechError(errorCode[0]));
                endSession();
				return;
			}
			Logs.perf(startTime, "["+Thread.currentThread().getName()+"][MscSynthesizer][proc_Msg_Tts_Audio] [Line "
					 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] " +"TTS_TIME");
			if (len[0] != 0){
				audioBytes += len[0];
				progress += 5;
				byte[] chunk = new byte[len[0]];
				System.arraycopy(buffers, 0, chunk, 0, len[0]);
				// With no buffer time, the pending chunks are flushed before the new chunk is
				// stored, so the new chunk waits for the next flush or the final onProgress. With
				// a buffer time of zero or more, each chunk is flushed right after it is stored.
				if(bufferTime < 0 && this.progress!= 0 && progress !=this.progress && audioChunks.size()>0){
					notifyProgress();					
				}
				updateTimeout();
				this.progress = progress;
				audioChunks.add(chunk);
				if(bufferTime >= 0){
					notifyProgress();
				}
			}else{
				// An empty read means audio is not ready yet, so the loop polls again after 10 ms.
				Thread.sleep(10);
			}
		}
		Logs.perf(startTime, "["+Thread.currentThread().getName()+"][MscSynthesizer][proc_Msg_Tts_Audio] [Line "
				 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] " +"TTS_TIME");
		if(this.listener != null){
			if(errorCode[0] == 0){
				// A normal finish reports 100 and an end position of the last character index. For
				// example, a 12-char text gives endPos 11.
				this.listener.onProgress(audioChunks, 100, textIndex, text.length()-1, textBuffer.toString(), localPath);
			}
			else{
				int progressNum = Math.min(99, this.progress*100/this.text.length());				
				this.listener.onProgress(audioChunks, progressNum, textIndex, this.progress, this.textBuffer.toString(), localPath);			
			}
			// The file path is passed to onBufferCompleted only when external storage reports
			// "mounted"; otherwise it is null. The byte count is passed either way.
			if("mounted".equals(Environment.getExternalStorageState())){
				Logs.e("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][proc_Msg_Tts_Audio] [Line "
						 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] " +"localPath is  "+localPath);
				this.listener.onBufferCompleted(localPath, this.audioBytes);
			}
			else{
				this.listener.onBufferCompleted(null, this.audioBytes);
			}
		}
		// A null error ends the run normally, and onEnd then reports completion to the listener.
		exit((SpeechError)null);		
	}
	
	/**
	 * 更新合成进度
	 */
	public final void notifyProgress(){
	
		// Progress is scaled by the text length and capped at 99, so 100 comes only from the final
		// call in procTtsAudio. For example, progress 20 with a 40-char text gives 50. startSyn
		// rejects empty text, so the divisor is not zero.
		int progress = Math.min(99, this.progress*100/this.text.length());
		listener.onProgress(audioChunks, progress, textIndex, this.progress, this.textBuffer.toString(), localPath);
		this.textBuffer.delete(0, this.textBuffer.length());
		audioChunks = new ArrayList<byte[]>();
		// The next beginPos follows the current progress. With progress 20 and a 40-char text it
		// becomes 21; with progress 45 it stops at 39.
		this.textIndex = Math.min(this.progress + 1, this.text.length()-1);		
	}

	@Override
	public void onEnd(SpeechError error) {
		Logs.e("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][onEnd] [Line "
				 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] " + "error:" +error);
		// The session is closed before the base class handles the end. Listener notification
		// follows, and it is skipped for a cancelled run because cancel already reported it.
		endSession();		
		super.onEnd(error);
		if(this.listener != null){
			if(cancelled){
				Logs.d("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][onEnd] [Line "
						 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] " + "MscSynthesizer"+"#onCancel");
			}else{
				Logs.d("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][onEnd] [Line "
						 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] " + "MscSynthesizer"+"#onEnd");
				this.listener.onCompleted(error);
			}
		}
	}
	
   /**
    * Sets localPath to null when "output" is missing or blank. Otherwise it uses
    * <output>/<sessionID>.pcm. For example, output "/data/tts" and session "abc" give
    * "/data/tts/abc.pcm". If checkPath cannot create that file, it falls back to
    * ttsAudio/<sessionID>.pcm under external storage.
    */
   public void setLocalPath(){
	   String path = null;
	   if (this.params == null || this.params.getString("output")== null || this.params.getString("output").trim().equals("")){
		   localPath = null;		   
	   }else{			
		   final String format = "pcm";
			String fileName = this.sessionID+"."+format;
			String output = this.params.getString("output");
			Logs.e("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][setLocalPath] [Line "
					 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] "+" output:"+output);
			path = output +"/"+ fileName;
			if (checkPath(path)){
				localPath = path;
				
			}else{
				path = "ttsAudio/" + fileName;
				localPath = Environment.getExternalStorageDirectory().getPath() + "/" + path;
			}	
	   }
	   Logs.e("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][setLocalPath] [Li    ne "
			 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] "+" localPath:"+localPath);
   }

   /**
    * Stored only. The value is applied at the next session begin and then dropped.
    */
   public void setParamEx(String params){
	   Logs.e("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][setParamEx] [Line "
			 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] "+"--setParamEx----"+params);
	   this.extraParams = params;
   }
   
   public void startSyn(String text, TtsListener listener){
	    Logs.d("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][startSyn] [Line "
				 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] " + "startSyn:"+System.currentTimeMillis());
		if (text != null) {
			Logs.v( "AIPSDK","["+Thread.currentThread().getName()+"][MscSynthesizer][startSyn] [Line "
					 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] "+"startSyn:"+"text=" + text);
		}	
		// The text and listener are stored before the empty check so that the error can reach this
		// listener. The listener must therefore be non-null even for empty text.
		this.text = text;	
		this.listener = listener;

		// 合成文本为空
		if (text == null || TextUtils.isEmpty(text)) {
			SpeechError error = new SpeechError(20009);
			Logs.e("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][startSyn] [Line "
					 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] " + " onError:"+20009);
			listener.onCompleted(error);
			return;
		}
		getParam().getBoolean("tts_spell_info", false);
		start();
   }
   
   
   /**
    * Splits at the last '/', creates any missing directories, and opens then closes the file,
    * which creates it or truncates an existing file to zero length. Only FileNotFoundException
    * returns false; other IO errors still return true. A path without '/' makes substring throw,
    * but setLocalPath always passes one with '/'.
    */
   public boolean checkPath(String path){		
		String fileName = path.substring(path.lastIndexOf("/") + 1);
		String Path = path.substring(0,path.lastIndexOf("/"));
		File filePath = new File(Path);
		if (!filePath.exists()){
			filePath.mkdirs();
		}
		try {
			File audioFile = new File(filePath, fileName);
	    	FileOutputStream audio = new FileOutputStream(audioFile);
	    	audio.close();
		} catch (FileNotFoundException e) {
			Logs.v("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][checkPath] [Line "
					 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] "+" e="+e);
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			Logs.v("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][checkPath] [Line "
					 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] "+" e="+e);
			e.printStackTrace();
		}
		return true;	
	}

   
	@Override
	public String getSessionId() {
		// Returns an empty string when no session is open, because endSession and a failed begin
		// both leave it empty.
		Logs.e("AIPSDK", "["+Thread.currentThread().getName()+"][MscSynthesizer][getSessionID] [Line "
				 +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] "+" tts_sid:"+this.sessionID );
		return this.sessionID;
	}
	
	@Override
	public void onStart() {
		// When tts_buffer_time is absent, the current value is kept (-1 at first), which selects
		// flushing before each new chunk.
		this.bufferTime = getParam().getInt("tts_buffer_time", this.bufferTime);
		super.onStart();
   }
}
