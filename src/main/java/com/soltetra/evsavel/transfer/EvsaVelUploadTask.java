/*
 * Uploads one local file through the core SDK and reports its progress to a caller-supplied event.
 * A constructor packs an optional file name, category, key and extra JSON into a user string.
 * start() gets a new task id from the SDK, registers the event under that id in the map shared
 * through EvsaVelTransfer, applies the bandwidth cap and starts the transfer. On success a Timer
 * polls getStatus() every intervalTime seconds and forwards progress or stops. start() must run
 * before getStatus() or cancel(), since both use the id it assigns.
 */
package com.soltetra.evsavel.transfer;

import com.soltetra.evsavel.EvsaVelCoreSDK;
import com.soltetra.evsavel.EvsaVelOutParam;
import com.soltetra.evsavel.main.EvsaVelJournal;
import com.soltetra.evsavel.main.EvsaVelResult;
import com.soltetra.evsavel.util.EvsaVelConverterUtils;
import com.soltetra.evsavel.util.json.JSONObject;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class EvsaVelUploadTask extends EvsaVelTask {
	private String localPath;//本地文件路径
	public EvsaVelFileUploadEvent onFileUploadDone;
	/**
	 * Assigned by start() from the SDK, so getTaskId() returns null before start().
	 */
	private String uploadTaskguid;// 上传文件唯一标识
	private String userstr="";//用户自定义数据
	private int intervalTime;//监测任务时间间隔
	private boolean isOverlayUpload;//覆盖上传
	private EvsaVelOutParam mEvsaVelOutParam;
	private EvsaVelCoreSDK evsaVelSDK;
	private Timer timer;
	private TimerTask timerTask;
	private int maxBitrate;//限带宽设置
	public EvsaVelUploadTask(String localPath,int intervalTime,String fileName, String category,EvsaVelFileUploadEvent onFileUploadDone){
		this.localPath = localPath;
		this.onFileUploadDone=onFileUploadDone;
		// Zero becomes one second because the value is later multiplied by 1000 as the Timer
		// period, and Timer.schedule rejects a zero period.
		this.intervalTime=intervalTime==0?1:intervalTime;
		JSONObject jsonObject=new JSONObject();
		if (fileName != null && fileName.trim().length() > 0){
			jsonObject.put("filename", fileName);
		}
		if (category != null && category.trim().length() > 0){
			jsonObject.put("category", category);
		}
		if(jsonObject.toString().trim().length()>0){
			userstr=jsonObject.toString();
		}
 		evsaVelSDK=EvsaVelCoreSDK.getInstance(null);
	}
	
	public EvsaVelUploadTask(EvsaVelFileUploadOpt opt,EvsaVelFileUploadEvent fileUploadEvent){
		this.localPath = opt.getLocalPath();
		this.onFileUploadDone = fileUploadEvent;
		this.intervalTime=opt.getIntervalTime()==0?1:opt.getIntervalTime();
		this.isOverlayUpload=opt.isOverlayUpload();
		this.maxBitrate=opt.getMaxBitrate();
		JSONObject jsonObject=new JSONObject();
		String fileName = opt.getFilename();
		if (fileName != null && fileName.trim().length() > 0){
			jsonObject.put("filename", fileName);
		}
		String category = opt.getCategory();
		if (category != null && category.trim().length() > 0){
			jsonObject.put("category", category);
		}
		// The key is stored trimmed, and a key of only whitespace is left out.
		if(opt.getEncryptionKey()!=null && !"".equals(opt.getEncryptionKey().trim())){
			jsonObject.put("enckey", opt.getEncryptionKey().trim());
		}
		String strJson = opt.getStrJson();
		if(strJson!=null && strJson.trim().length()>0){
			 // Extra data must parse as a JSON object; if it fails, the exception is printed and
			 // only this field is omitted.
			 try {
				 jsonObject.put("strJson", new JSONObject(strJson));
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
		}
		if(jsonObject.toString().trim().length()>0){
			userstr=jsonObject.toString();
		}
		evsaVelSDK=EvsaVelCoreSDK.getInstance(null);
	}
	
	public String getTaskId() {
		return uploadTaskguid;
	}

	/**
	 * 获取文件名及后缀
	 * @param path
	 * @return
	 */
	public String getFileNameWithSuffix(String path) {
		if (path == null || path.length() == 0) {
			return "";
		}
		// Returns the text after the last slash, e.g. "/sdcard/a.mp4" gives "a.mp4"; a path
		// without any slash gives an empty string, not the path itself.
		int index = path.lastIndexOf("/");
		if (index != -1) {
			return path.substring(index + 1);
		}
		return "";
	}

	@Override
	public void start() {
		mEvsaVelOutParam=new EvsaVelOutParam();

		uploadTaskguid = EvsaVelCoreSDK.GetSDKOptionString(29);
		// The event is keyed by the new id before the transfer begins, and is removed again below
		// if the transfer call fails.
		putUploadEvent(uploadTaskguid,this.onFileUploadDone);
		// Negative caps are clamped to zero before being written to the SDK option.
		if(maxBitrate<0)
			maxBitrate=0;
		EvsaVelCoreSDK.SetSDKOptionInt(46, maxBitrate);
		// Overlay upload passes flag value 256, otherwise 0, with the metadata string as user
		// data.
		int result = evsaVelSDK.TransFileEx(uploadTaskguid, 0, localPath, isOverlayUpload?256:0, userstr);
		// Polling starts only when the transfer call returns 0; on failure the callback is
		// unregistered and told the error code.
		if(result==0){
			timer = new Timer();
			timerTask = new TimerTask() {
	            public void run() {
	                EvsaVelTaskState status = getStatus();
	                // A progress of 100 stops polling without any callback; below 100 the outcome
	                // depends on the status code.
	                if (status.process != 100) {
	                	JSONObject object = new JSONObject();
	                	object.put("taskId", uploadTaskguid);
	                	object.put("process", status.process);
	                	object.put("bitRate", status.bitRate);
	                	object.put("status", status.status);
	                    // Statuses 1 and 2 only report the progress object, e.g. taskId, process
	                    // 40, bitRate, status 2, and keep polling.
	                    if (status.status == 1 || status.status == 2) {
	                    	onFileUploadDone.OnTaskStatusChanged(object);
	                    }else if(status.status==7){
	                    	//网络环境较差，停止上传
	                    	onFileUploadDone.onFileUploadDone(new EvsaVelResult(-1, "当前网络环境较差"), new JSONObject());
	                    	removeUploadEvent(uploadTaskguid);
	                    	
	                    	if (timer != null) {
	    						timer.cancel();
	    						timer = null;
	    					}
	    					if (timerTask != null) {
	    						timerTask.cancel();
	    						timerTask = null;
	    					}
	                    }else {
	                    	// Any other status stops polling without notifying the event or
	                    	// removing it from the map.
	                    	if (timer != null) {
	    						timer.cancel();
	    						timer = null;
	    					}
	    					if (timerTask != null) {
	    						timerTask.cancel();
	    						timerTask = null;
	    					}
	                    }
	                } else {
	                	if (timer != null) {
							timer.cancel();
							timer = null;
						}
						if (timerTask != null) {
							timerTask.cancel();
							timerTask = null;
						}
	                }
	            }
	        };
	        // The first poll runs at once; with intervalTime 3 the period is 3000 ms.
	        timer.schedule(timerTask, 0, intervalTime * 1000);
		}else {
			EvsaVelJournal.error(" startUploadTask = " + result);
			removeUploadEvent(uploadTaskguid);
			if (onFileUploadDone != null) {
				onFileUploadDone.onFileUploadDone(new EvsaVelResult(result), new JSONObject());
			}
		}
		return;
	}

	@Override
	public void cancel() {
		// The event is unregistered whether or not cancellation succeeds, but the polling timer is
		// stopped only on a zero result.
		int result = evsaVelSDK.CancelTransTaskEx(uploadTaskguid,0,0);
		removeUploadEvent(uploadTaskguid);
		if(result==0){
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (timerTask != null) {
				timerTask.cancel();
				timerTask = null;
			}
		}else
			EvsaVelJournal.error(" cancelUploadTask = " + result);
		return;
	}

	@Override
	public EvsaVelTaskState getStatus() {
		EvsaVelTaskState evsaVelTaskState=new EvsaVelTaskState();
		mEvsaVelOutParam=new EvsaVelOutParam();
		// The SDK fills the out-parameter with JSON text that holds status, bitrate and progress.
		int result = evsaVelSDK.QueryTransTaskInfoEx(uploadTaskguid, 6, mEvsaVelOutParam);
		if(result==0){
	 		String json = mEvsaVelOutParam.GetStrValue();
	 		JSONObject object = new JSONObject(json);
	 		int status=(int) object.optInt("status");
	 		evsaVelTaskState.bitRate=EvsaVelConverterUtils.toFloat(object.optInt("bitrate"));
	 		evsaVelTaskState.status=status;
	 		// Progress is copied only for status 2; for other statuses process keeps the new
	 		// state's default.
	 		if(status==2){
	 			evsaVelTaskState.process=EvsaVelConverterUtils.toFloat(object.optInt("progress"));
	 		}
		}else
			EvsaVelJournal.error(" getStatusUploadTask = " + result);
		return evsaVelTaskState;
	}
	
	/**
	 * The map is static in EvsaVelTransfer and shared by all tasks, so access is locked on that
	 * class. Once the last entry is removed, the map is set to null, and putUploadEvent recreates
	 * it on the next registration.
	 */
	private  void removeUploadEvent(String key){
		synchronized (EvsaVelTransfer.class) {
			if(EvsaVelTransfer.uploadEventHashMap==null)
				return;
			if(!EvsaVelTransfer.uploadEventHashMap.isEmpty()&&EvsaVelTransfer.uploadEventHashMap.containsKey(key)){
				EvsaVelTransfer.uploadEventHashMap.remove(key);
			}
			if(EvsaVelTransfer.uploadEventHashMap.isEmpty())
				EvsaVelTransfer.uploadEventHashMap=null;
		}
	}
	
	private  void putUploadEvent(String key,EvsaVelFileUploadEvent fileUploadEvent){
		synchronized (EvsaVelTransfer.class) {
			if(EvsaVelTransfer.uploadEventHashMap==null)
				EvsaVelTransfer.uploadEventHashMap=new HashMap<String, EvsaVelFileUploadEvent>();
			EvsaVelTransfer.uploadEventHashMap.put(key, fileUploadEvent);
		}
	}
}
