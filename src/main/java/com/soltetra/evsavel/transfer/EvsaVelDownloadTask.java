/*
 * Downloads a file through the core SDK and reports progress by polling. The constructor sends the
 * save path with control code 90, and start sends a download command with code 91. start then
 * schedules a Timer that queries status through getStatus (code 92 with the download-status info
 * code). Progress below 100 is reported through OnTaskStatusChanged. At 100, the task fetches file
 * details (code 92 with the details info code), calls onDownloadDone and stops its timer. cancel
 * sends the cancel command with code 91 and stops the timer.
 */
package com.soltetra.evsavel.transfer;

import com.soltetra.evsavel.EvsaVelCoreSDK;
import com.soltetra.evsavel.main.EvsaVelResult;
import com.soltetra.evsavel.util.EvsaVelConverterUtils;
import com.soltetra.evsavel.util.json.JSONObject;

import java.util.Timer;
import java.util.TimerTask;

public class EvsaVelDownloadTask extends  EvsaVelTask{
	public final static  int EVSAVEL_SERVERQUERY_PPTFILEINFO = 10;
	public final static  int EVSAVEL_CORESDKEVENT_PPTHELPER = 31;

	public final static  int BRPPT_FILECTRL_DOWNLOAD = 1;
	public final static  int BRPPT_FILECTRL_CANCEL = 2;
	public final static  int BRPPT_FILECTRL_DELETE = 4;

	public final static  int BRPPT_FILEINFO_DOWNLOAD_STATUS = 1; 
	public final static  int BRPPT_FILEINFO_PPTDETAILS = 2;  

	private String fileurl;
	private int filetype;
	private String savepath;
	private String fileid;
	private String filemd5;
	private int intervalTime;
	private EvsaVelCoreSDK evsaVelSDK;
	public EvsaVelTaskStatusChangedEvent onTaskStatusChanged;
	private  TimerTask timerTask;
	private  Timer timer;

	public EvsaVelDownloadTask(String savepath, String fileid, String fileurl, String filemd5, int filetype, int intervalTime, EvsaVelTaskStatusChangedEvent onTaskStatusChanged){
		this.savepath =  savepath;
		this.fileurl = fileurl;
		this.filetype = filetype;
		this.fileid = fileid;
		this.filemd5 = filemd5;
		this.intervalTime = intervalTime;
		this.onTaskStatusChanged = onTaskStatusChanged;
		evsaVelSDK =  EvsaVelCoreSDK.getInstance(null);
		//{"savepath":"c:/"}
		String  sdkCtrl3Json = "{\"savepath\":\"" + savepath +"\"}";
		evsaVelSDK.SDKControl(90, sdkCtrl3Json );
	}

	@Override
	public void start() {
		// The same applies to fileid, fileurl and filemd5. filetype is written as a JSON string,
		// so 3 becomes "filetype":"3".
		String sdkCtrl2Json = "{\"ctrlcode\":"+ BRPPT_FILECTRL_DOWNLOAD +",\"fileid\":\""+ fileid +"\", \"fileurl\":\""+ fileurl +"\",\"filemd5\":\""+ filemd5 +"\",\"filetype\":\""+ filetype +"\"}";

		evsaVelSDK.SDKControl( 91, sdkCtrl2Json );
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				EvsaVelTaskState status = getStatus();
				// This is an exact float comparison, so a progress of 99.9 keeps the polling
				// going.
				if(status.process != 100){
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("taskId", fileid);
					jsonObject.put("process", status.process);
					jsonObject.put("bitRate", status.bitRate);
					jsonObject.put("status", status.status);
					onTaskStatusChanged.OnTaskStatusChanged(jsonObject);
				} else {
					String sdkCtrl3Json = "{\"infocode\":"+ BRPPT_FILEINFO_PPTDETAILS +",\"fileid\":\""+ fileid +"\"}";
					String xml = evsaVelSDK.SDKControl( 92, sdkCtrl3Json );
					JSONObject jsonObject = new JSONObject(xml);
					onTaskStatusChanged.onDownloadDone(new EvsaVelResult(0, "下载成功"), jsonObject);
					// Cancelling the Timer from inside its own task is allowed, and it stops any
					// further runs.
					timer.cancel();
					timer = null;
					timerTask.cancel();
					timerTask = null;
				}
			}
		};
		// Example: with intervalTime 2, the first poll runs after 1 s and the next ones every 2 s.
		// Timer.schedule rejects a period of zero or less, so intervalTime must be at least 1.
		timer.schedule(timerTask, 1000, intervalTime * 1000);
	}

	@Override
	public void cancel() {
		String sdkCtrl2Json = "{\"ctrlcode\":"+ BRPPT_FILECTRL_CANCEL +",\"fileid\":\""+ fileid +"\"}";
		evsaVelSDK.SDKControl( 91, sdkCtrl2Json );
		// Once the download has finished, the timer fields are already null, and only the SDK
		// cancel command is sent.
		if(timerTask != null){
			timerTask.cancel();
			timerTask = null;
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public EvsaVelTaskState  getStatus() {
		// Each call makes a fresh SDK query. A missing status field reads as 0 through optInt.
		EvsaVelTaskState status = new EvsaVelTaskState();
		String sdkCtrl3Json = "{\"infocode\":"+ BRPPT_FILEINFO_DOWNLOAD_STATUS +",\"fileid\":\""+ fileid +"\"}";
		String xml = evsaVelSDK.SDKControl( 92, sdkCtrl3Json );
		JSONObject jsonObject = new JSONObject(xml);
		float progress = EvsaVelConverterUtils.toFloat(jsonObject.opt("progress"));
		float bitRate = EvsaVelConverterUtils.toFloat(jsonObject.opt("bitRate"));
		int pptStatus = jsonObject.optInt("status");
		status.process = progress;
		status.bitRate = bitRate;
		status.status = pptStatus;
		return status;
	}
}
