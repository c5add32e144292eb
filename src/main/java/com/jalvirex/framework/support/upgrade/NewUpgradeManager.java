/*
 * Checks a server for a new app version and carries out the upgrade it describes, either as an
 * installable APK or as a zip of H5 files. A reply (from a catalog request or a network/socket
 * request) is parsed into a version bean, which sets the upgrade type, the mode (tip, force or
 * silence) and the download URL. The manager then either downloads at once or shows an info
 * dialog. Download callbacks drive a progress dialog and, on finish, start the APK install intent
 * or hand the zip to a pooled task that unzips it, copies its www folder into the files dir and
 * may broadcast a refresh. Every dialog call goes to the user-defined dialog first, and the
 * default dialog manager shows its own only when that call returns true. The shared instance keeps
 * the latest type, mode, URL and file path, so a processor method must run before the download
 * controls.
 */
package com.jalvirex.framework.support.upgrade;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.android.thinkive.framework.ProjectManager;
import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.ThreadManager;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.download.DownloadItemBean;
import com.android.thinkive.framework.download.DownloadListener;
import com.android.thinkive.framework.download.DownloadManager;
import com.android.thinkive.framework.network.CatalogReqService;
import com.android.thinkive.framework.network.NetWorkService;
import com.android.thinkive.framework.network.ProtocolType;
import com.android.thinkive.framework.network.RequestBean;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.network.socket.SocketRequestBean;
import com.android.thinkive.framework.util.AppUtil;
import com.android.thinkive.framework.util.FileUtil;
import com.android.thinkive.framework.util.FormatUtil;
import com.android.thinkive.framework.util.JsonParseUtil;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.NetWorkUtil;
import com.android.thinkive.framework.util.PreferencesUtil;
import com.jalvirex.framework.support.TKFrameworkSupport;
import com.jalvirex.framework.support.util.TKHeaderUtil;
import com.jalvirex.framework.support.util.TKNetReqParams;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.lingala.zip4j.exception.ZipException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 新升级功能管理类
 */
public class NewUpgradeManager implements UpgradeAction {

	/**
	 * Action of the broadcast sent after an H5 zip is installed, but only when the h5Refresh
	 * setting leaves isH5ShouldRefresh true.
	 */
	public static final String BROADCAST_H5_UPGRADE_COMPLETE_NOTIFY_REFRESH =
			"com.jalvirex.android.h5.upgrade.complete.notify.refresh";

	/**
	 * Set by startUpgradeProcessor or its H5 variant. Stays null when the bean's isH5 is neither 0
	 * nor 1, and then installUpgradeFile does nothing.
	 */
	private UpgradeType mUpgradeType;
	private UpgradeMode mUpgradeMode;
	private String mDownloadUrl;

	private static NewUpgradeManager mInstance;
	/**
	 * Used to start the install activity and send the refresh broadcast. When no context is given,
	 * it comes from the initializer's current activity.
	 */
	private Context currentActivity;
	private UpgradeInfoBean.VersionInfoBean mVersionInfoBean;
	/**
	 * Consulted before the default dialog manager. The check and start methods replace it, falling
	 * back to the default dialog when they are passed null.
	 */
	private OnUserDefineDialog mOnUserDefineDialog;
	private UpgradeDefaultDialogManager mDefaultDialogManager;
	private DownloadManager mDownloadManager;
	/**
	 * Save path of the last finished download, read by the no-argument installApkFile().
	 */
	private String mFilePath;
	/**
	 * Starts true and is overwritten by the h5Refresh config on each H5 install that sets it.
	 */
	private boolean isH5ShouldRefresh = true;

	private boolean isH5UpgradeWaiting = false;//m.zip是否等待后台apk包的解压之后再进行此包的解压,true表示等待.

	public boolean isH5UpgradeWaiting() {
		return isH5UpgradeWaiting;
	}

	public void setH5UpgradeWaiting(boolean h5UpgradeWaiting) {
		isH5UpgradeWaiting = h5UpgradeWaiting;
	}

	/**
	 * 获取实例方法
	 */
	public static NewUpgradeManager getInstance() {
		if (mInstance == null) {
			synchronized (NewUpgradeManager.class) {
				if (mInstance == null) {
					mInstance = new NewUpgradeManager();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 获取实例方法
	 */
	public static NewUpgradeManager getInstance(Context currentActivity) {
		// The context only counts on the call that creates the instance. Later calls return the
		// existing instance and ignore the argument.
		if (mInstance == null) {
			synchronized (NewUpgradeManager.class) {
				if (mInstance == null) {
					mInstance = new NewUpgradeManager(currentActivity);
				}
			}
		}
		return mInstance;
	}

	/**
	 * On a new object currentActivity is still null, so this branch always runs and takes the
	 * initializer's current activity.
	 */
	public NewUpgradeManager() {
		if (currentActivity == null) {
			currentActivity = JalvirexInitializer.getInstance().getCurActivity();
			mDefaultDialogManager = new UpgradeDefaultDialogManager(currentActivity);
			mOnUserDefineDialog = mDefaultDialogManager.getDefaultDialog();
		}
		mDownloadManager = DownloadManager.getInstance();
	}

	public NewUpgradeManager(Context currentActivity) {
		if (currentActivity != null) {
			this.currentActivity = currentActivity;
		} else {
			this.currentActivity = JalvirexInitializer.getInstance().getCurActivity();;
		}

		mDefaultDialogManager = new UpgradeDefaultDialogManager(this.currentActivity);
		mOnUserDefineDialog = mDefaultDialogManager.getDefaultDialog();
		mDownloadManager = DownloadManager.getInstance();
	}

	/**
	 * Receives the version-check reply. Open-mall replies are first renamed in place into the
	 * results format. Parsing and the upgrade start then run on the initializer's handler.
	 */
	private ResponseListener<JSONObject> mUpgradeInfoListener = new ResponseListener<JSONObject>() {
		@Override
		public void onResponse(final JSONObject jsonObject) {
			Log.d("upgrade version info = " + jsonObject);

			try {
				// toWeiFuWuDataFormat changes this same JSONObject, so the parse below sees the
				// renamed keys without using the return value.
				if (TKFrameworkSupport.getInstance().getProjectId() == ProjectManager.PROJECT_ID_OPENMALL) {
					toWeiFuWuDataFormat(jsonObject);
				}
				Log.d("upgrade version info1 = " + jsonObject);
			} catch (Throwable e) {}

			JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
				@Override
				public void run() {
					boolean isFailed = false;
					UpgradeInfoBean bean = JsonParseUtil.parseJsonToObject(jsonObject,
							UpgradeInfoBean.class);

					if (bean != null) {
						// A reply lacking any of code, msg or data is read as the results-list
						// format, and only its first entry is used. A reply with all three reads
						// the single data object.
						if (!jsonObject.has("code") || !jsonObject.has("msg") || !jsonObject.has("data")) {
							ArrayList<UpgradeInfoBean.VersionInfoBean> results = bean.getResults();
							if (results != null && results.size() > 0) {
								UpgradeInfoBean.VersionInfoBean versionInfo = results.get(0);
								if (versionInfo != null) {
									startUpgradeProcessor(versionInfo);
								} else {
									isFailed = true;
								}
							} else {
								isFailed = true;
							}
						} else {
							UpgradeInfoBean.VersionInfoBean versionInfo = bean.getData();
							if (versionInfo != null) {
								startUpgradeProcessor(versionInfo);
							} else {
								isFailed = true;
							}
						}
					} else {
						isFailed = true;
					}

					if (isFailed) {
						// On failure the info dialog gets null version info with whatever mode and
						// type the previous run left, and the forced-update counter is reset.
						if (mOnUserDefineDialog.onShowInfoDialog(null, mUpgradeMode, mUpgradeType, NewUpgradeManager.this)) {
							mDefaultDialogManager.showDefaultInfoDialog(null, mUpgradeMode, mUpgradeType, NewUpgradeManager.this);
						}
						resetMdUpdateNumDatas();
					}
				}
			});
		}

		@Override
		public void onErrorResponse(Exception e) {
			// Check errors go only to the user-defined dialog. The default dialog manager shows
			// nothing here.
			if (mOnUserDefineDialog != null) {
				mOnUserDefineDialog.onCheckErrorResponse(e);
			}
		}
	};

	private DownloadListener mDownloadListener = new DownloadListener() {
		@Override
		public void onDownloadStarted(DownloadItemBean bean) {

		}

		@Override
		public void onDownLoadFinished(DownloadItemBean bean) {
			String filePath = bean.getSavePath();
			// Kept so that installApkFile() can install this file later without a path.
			mFilePath = filePath;
			Log.d("upgrade file path = " + filePath);
			
			// When the download reports no size, the size parsed from a content-length URL suffix
			// takes its place.
			if(bean.getTotalSize() <= 0 && mDownloadFileTotalSize > 0){
				bean.setTotalSize(mDownloadFileTotalSize);
			}
			
			long finishedSize = bean.getFinishedSize();
			long totalSize = bean.getTotalSize();
			if (mOnUserDefineDialog != null) {
				ProgressInfo progressInfo = new ProgressInfo();
				progressInfo.totalSize = FormatUtil.getAppSize(totalSize);
				progressInfo.finishedSize = FormatUtil.getAppSize(finishedSize);
				progressInfo.progressValue = 100;
				progressInfo.percent = "100%";

				downloadDialog(progressInfo, DownLoadState.SUCCEED);
			}

			// Install starts whether or not a dialog is set.
			installUpgradeFile(filePath);
		}

		@Override
		public void onProgressUpdate(DownloadItemBean bean) {
			
			if(bean.getTotalSize() <= 0 && mDownloadFileTotalSize > 0){
				bean.setTotalSize(mDownloadFileTotalSize);
			}
			
			// Integer percent computed in long, so large files do not overflow. For example,
			// 3,500,000 of 15,429,841 bytes gives 350,000,000 / 15,429,841 = 22. A zero total
			// gives 0.
			int progressValue = bean.getTotalSize() > 0 ? (int) (bean.getFinishedSize() * 100 / bean.getTotalSize()) : 0;
			long finishedSize = bean.getFinishedSize();
			long totalSize = bean.getTotalSize();
			if (mOnUserDefineDialog != null) {
				ProgressInfo progressInfo = new ProgressInfo();
				progressInfo.totalSize = FormatUtil.getAppSize(totalSize);
				progressInfo.finishedSize = FormatUtil.getAppSize(finishedSize);
				progressInfo.progressValue = progressValue;
				progressInfo.percent = FormatUtil.getPercent(finishedSize, totalSize);

				downloadDialog(progressInfo, DownLoadState.DOWNLOADING);
			}
		}

		@Override
		public void onDownloadFailed(DownloadItemBean bean,
				String failedErrorInfo) {
			if (mOnUserDefineDialog != null) {
				ProgressInfo progressInfo = new ProgressInfo();
				// Only the error text is filled. The size and percent fields stay unset for the
				// failure dialog.
				progressInfo.failedErrorInfo = failedErrorInfo;
				downloadDialog(progressInfo, DownLoadState.FAILED);
			}
		}

		@Override
		public void onDownloadPaused(DownloadItemBean bean) {
			if (mOnUserDefineDialog != null) {
				downloadDialog(null, DownLoadState.PAUSE);
			}
		}

		@Override
		public void onDownloadResumed(DownloadItemBean bean) {
			if (mOnUserDefineDialog != null) {
				downloadDialog(null, DownLoadState.RESUME);
			}
		}

		@Override
		public void onDownloadCanceled(DownloadItemBean bean) {
			if (mOnUserDefineDialog != null) {
				downloadDialog(null, DownLoadState.CANCEL);
			}
		}
	};

	/**
	 * Silence mode shows no download UI. Otherwise the default dialog is shown only when the user
	 * dialog returns true.
	 */
	private void downloadDialog(ProgressInfo progressInfo, DownLoadState state) {
		if (mUpgradeMode == UpgradeMode.SILENCE) {
			return;
		}
		if (mOnUserDefineDialog != null
				&& mOnUserDefineDialog.onDownloadDialog(progressInfo, state,
				mUpgradeMode, mUpgradeType, this)){
			mDefaultDialogManager.downloadDialog(progressInfo, state,
					mUpgradeMode, mUpgradeType, this);
		}
	}

	/**
	 * The H5 worker thread calls this with SUCCEED or FAILED, so off the main thread the dialog
	 * work is posted to the initializer's handler.
	 */
	private void installH5Dialog(final InstallState installState) {
		if (mUpgradeMode == UpgradeMode.SILENCE) {
			return;
		}

		if (!isMainThread()) {
			JalvirexInitializer.getInstance().getHandler()
					.post(new Runnable() {
						@Override
						public void run() {
							if (mOnUserDefineDialog != null
									&& mOnUserDefineDialog
									.onInstallDialog(installState)) {
								mDefaultDialogManager
										.installDialog(installState);
							}
						}
					});
		} else {
			if (mOnUserDefineDialog != null
					&& mOnUserDefineDialog.onInstallDialog(installState)) {
				mDefaultDialogManager.installDialog(installState);
			}
		}

	}

	/**
	 * An H5 file is unzipped on a pooled thread and INSTALLING is shown right away, while the
	 * worker reports the final state. Exceptions from a native install are swallowed.
	 */
	private void installUpgradeFile(String filePath) {
		if (mUpgradeType == UpgradeType.H5) {
			installH5File(filePath);
			if (mOnUserDefineDialog != null) {
				installH5Dialog(InstallState.INSTALLING);
			}
		} else if (mUpgradeType == UpgradeType.NATIVE) {
			try {
				installApkFile(filePath);
			} catch (Exception e) {
			}
		}
	}

	private void installH5File(String filePath) {
		ThreadManager.getInstance().submit(new H5FileUpgradeThread(filePath));
	}

	/**
	 * Returns false when no path is saved, the file is gone, or building or starting the intent
	 * throws. Otherwise it returns true, including when no context is held and the private
	 * overload skips startActivity.
	 */
	public boolean installApkFile() {
		if(TextUtils.isEmpty(mFilePath)){
			return false;
		}
		if(!TextUtils.isEmpty(mFilePath)){
			File file = new File(mFilePath);
			if(!file.exists()){
				return false;
			}
			try{
				installApkFile(mFilePath);
			}catch (Exception e){
				return false;
			}
		}
		return true;
	}
	private void installApkFile(String filePath) throws Exception {
		Intent intent = AppUtil.getInstallIntent(filePath);
		if (currentActivity != null) {
			currentActivity.startActivity(intent);
		}
	}
	/**
	 * 根据升级类型和升级模式，直接下载或弹出升级提示
	 */
	public void startUpgradeProcessor(UpgradeInfoBean.VersionInfoBean versionInfoBean) {
		// All four fields are set before anything reads them, because the download callbacks and
		// controls depend on them.
		mVersionInfoBean = versionInfoBean;
		mUpgradeType = initUpgradeType(versionInfoBean);
		mUpgradeMode = initUpgradeMode(versionInfoBean);
		mDownloadUrl = initDownloadUrl(versionInfoBean);
		if (mUpgradeMode == UpgradeMode.SILENCE) {
			// Silent H5 downloads pass false for isAutoInstall, while native ones pass true.
			startDownload(mUpgradeType == UpgradeType.H5 ? false : true);
		} else {
			// The info dialog shows its bottom layout here, while the H5-info variant hides it.
			mDefaultDialogManager.isHideBottomLayout = false;
			int md_update_num = 0;
			// Only forced mode consults the stored counter, and adjustParamAndReturnCurNum may
			// switch the mode to TIP.
			if (mUpgradeMode == UpgradeMode.FORCE) {
				md_update_num = adjustParamAndReturnCurNum(versionInfoBean);
			}
			
			OnUserDefineDialog userDefineDialog = mOnUserDefineDialog;
			if (userDefineDialog != null) {
				VersionBaseInfo versionBaseInfo = new VersionBaseInfo();
				versionBaseInfo.setDescription(versionInfoBean.getDescription());
				versionBaseInfo.setSoft_name(versionInfoBean.getSoft_name());
				versionBaseInfo.setSoft_no(versionInfoBean.getSoft_no());
				versionBaseInfo.setVersion_code(versionInfoBean.getVersion_code());
				versionBaseInfo.setVersion_name(versionInfoBean.getVersion_name());
				versionBaseInfo.setmd_update_num(md_update_num);
				versionBaseInfo.setDownload_size(versionInfoBean.getDownload_size());

				if (userDefineDialog.onShowInfoDialog(versionBaseInfo,
						mUpgradeMode, mUpgradeType, this)) {
					mDefaultDialogManager.showDefaultInfoDialog(
							versionBaseInfo, mUpgradeMode, mUpgradeType, this);
				}
				
				// Counts down one skip per dialog shown. With 3 stored, the dialog gets 3 and 2 is
				// saved. With 0 stored, -1 is ignored, so the counter stays 0 and the mode stays
				// FORCE. Tip mode passes -1 too, so it leaves the counter alone.
				setCurrentMdUpdateNum(md_update_num - 1);
			}
		}
	}
	
	/**
	 * 获取强制更新次数，如果大于0，则改为可跳过更新
	 */
	private int adjustParamAndReturnCurNum(UpgradeInfoBean.VersionInfoBean versionInfo){
		// A new server total, compared as a string with the cached one, restarts the current count
		// at that total. For example, server "3" against cached "0" saves "3" and current 3,
		// returns 3 and sets TIP. The next run finds them equal and reads 2. A non-numeric total
		// gives 0.
		String total_md_update_num = "0";
		if(!TextUtils.isEmpty(versionInfo.getMd_update_num())){
			total_md_update_num = versionInfo.getMd_update_num();
		}
		String cacheTotalMdUpdateNum = PreferencesUtil.getString(JalvirexInitializer.getInstance().getContext(),
				"total_md_update_num", "0");
		//缓存的总强制更新次数与新请求的总强制更新次数不一致，则刷新当前强制次数
		if(!cacheTotalMdUpdateNum.equals(total_md_update_num)){
			PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(),
					"total_md_update_num", total_md_update_num);
			
			PreferencesUtil.putInt(JalvirexInitializer.getInstance().getContext(), "current_md_update_num",
					strToInt(total_md_update_num));
		}
		
		int md_update_num = getCurrentMdUpdateNum();
		if(md_update_num > 0){
			mUpgradeMode = UpgradeMode.TIP;
		}
		return md_update_num;
	}
	
	/**
	 * Called after a failed check. It zeroes both keys, so the next non-zero server total restarts
	 * the count.
	 */
	private void resetMdUpdateNumDatas(){
		String total_md_update_num = "0";
		PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(),
				"total_md_update_num", total_md_update_num);
		setCurrentMdUpdateNum(0);
	}
	/**
	 * Negative values are dropped, which keeps the stored count at 0 or more.
	 */
	private void setCurrentMdUpdateNum(int md_update_num){
		if(md_update_num < 0){
			return;
		}
		PreferencesUtil.putInt(JalvirexInitializer.getInstance().getContext(),
				"current_md_update_num", md_update_num);
	}
	private int getCurrentMdUpdateNum(){
		return PreferencesUtil.getInt(JalvirexInitializer.getInstance().getContext(),
				"current_md_update_num", 0);
	}
	/**
	 * 转int，如果抛异常转成0
	 */
	private int strToInt(String val) {
		int i = 0;
		try {
			i = Integer.parseInt(val);
		} catch (Exception e) {
		}
		return i;
	}

	/**
	 * Runs on the initializer's handler with the bottom layout hidden. A URL such as
	 * ".../a.zip?content-length=2048" becomes ".../a.zip", and the size is recorded as 2048. A
	 * non-numeric length makes parseLong throw. H5 downloads pass false for isAutoInstall, and
	 * native ones pass true through startDownload().
	 */
	public void startUpgradeProcessorFromH5Info(final UpgradeInfoBean.VersionInfoBean versionInfoBean) {
		JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				mVersionInfoBean = versionInfoBean;
				mUpgradeType = initUpgradeType(versionInfoBean);
				mUpgradeMode = initUpgradeMode(versionInfoBean);
				mDownloadUrl = initDownloadUrl(versionInfoBean);
				mDefaultDialogManager.isHideBottomLayout = true;
				if(mDownloadUrl.contains("?content-length=")){
					String[] temp = mDownloadUrl.split("\\?content-length=");
					mDownloadUrl = temp[0];
					mDownloadFileTotalSize = Long.parseLong(temp[1]);
				}
				if(mUpgradeType == UpgradeType.H5){
					startDownload(false);
				}else{
					startDownload();
				}
			}
		});
	}
	
	/**
	 * Size taken from a content-length URL suffix. Download callbacks use it when the bean reports
	 * a total of 0 or less.
	 */
	private long mDownloadFileTotalSize;

	/**
	 * isH5 of 0 means native and 1 means H5. Any other value gives null.
	 */
	private UpgradeType initUpgradeType(UpgradeInfoBean.VersionInfoBean versionInfoBean) {
		if (versionInfoBean.getIsH5() == 0) {
			return UpgradeType.NATIVE;
		} else if (versionInfoBean.getIsH5() == 1) {
			return UpgradeType.H5;
		}

		return null;
	}

	/**
	 * Flag 2, or the silenceUpdate config set to "true", forces SILENCE ahead of the other flags.
	 * Flag 1 gives FORCE, and 0 or any other value gives TIP.
	 */
	private UpgradeMode initUpgradeMode(UpgradeInfoBean.VersionInfoBean versionInfoBean) {
		if (2 == versionInfoBean.getUpdate_flag()) {
			return UpgradeMode.SILENCE;
		}
		if(initSilenceUpdate()){
			return UpgradeMode.SILENCE;
		}
		
		if (versionInfoBean.getUpdate_flag() == 0) {
			return UpgradeMode.TIP;
		} else if (1 == versionInfoBean.getUpdate_flag()) {
			return UpgradeMode.FORCE;
		}
		return UpgradeMode.TIP;
	}

	private String initDownloadUrl(UpgradeInfoBean.VersionInfoBean versionInfoBean) {
		return versionInfoBean.getDownload_url();
	}

	/**
	 * Runs a tip-mode H5 bean with fixed values through startUpgradeProcessor, so the dialog flow
	 * can run without a server reply.
	 */
	public void testUpgrade(OnUserDefineDialog onUserDefineDialog) {
		if (onUserDefineDialog == null) {
			mOnUserDefineDialog = mDefaultDialogManager.getDefaultDialog();
		} else {
			mOnUserDefineDialog = onUserDefineDialog;
		}
		UpgradeInfoBean.VersionInfoBean versionInfoBean = new UpgradeInfoBean.VersionInfoBean();
		versionInfoBean.setUpdate_flag(0);
		versionInfoBean.setDownload_url(
				"http://203.0.113.10:8002/soft/com.jalvirex.android.invest_ha/h5file/881-1.zip");
		versionInfoBean.setDescription("版本更新测试！");
		versionInfoBean.setIsH5(1);
		versionInfoBean.setmd_update_num("0");
		versionInfoBean.setDownload_size("15429841");
		startUpgradeProcessor(versionInfoBean);
	}

	/**
	 * Only swaps the dialog callback and starts no check.
	 */
	public void creatUserDialog(OnUserDefineDialog onUserDefineDialog) {
		if (onUserDefineDialog == null) {
			mOnUserDefineDialog = mDefaultDialogManager.getDefaultDialog();
		} else {
			mOnUserDefineDialog = onUserDefineDialog;
		}
	}

	@Override
	public void startDownload() {
		startDownload(true);
	}

	@Override
	public void startDownload(boolean isAutoInstall) {
		try {
			// Breakpoint resume is turned off only for the open-mall project. Errors while
			// starting are swallowed, and the STARTED dialog is still shown.
			boolean supportBreakPoint = ProjectManager.getProjectId() == ProjectManager.PROJECT_ID_OPENMALL ? false : true;
			mDownloadManager.setSupportBreakpoint(supportBreakPoint);
			mDownloadManager.setIgnoreTotalSize(false);
			mDownloadManager.startDownloadTask(mDownloadUrl, mDownloadListener, isAutoInstall);
		}catch (Throwable e) {}

		if (mOnUserDefineDialog != null) {
			downloadDialog(null, DownLoadState.STARTED);
		}
	}

	@Override
	public void pauseDownload() {
		// Pause, resume and cancel act on mDownloadUrl, which is the download of the most recently
		// processed version.
		mDownloadManager.pauseDownload(mDownloadUrl);
	}

	@Override
	public void resumeDownload() {
		mDownloadManager.resumeDownload(mDownloadUrl);
	}

	@Override
	public void cancelDownload() {
		mDownloadManager.cancelDownload(mDownloadUrl);
	}

	/**
	 * 进行zip包的解压，并将www文件夹复制到filesdir中。包含父文件夹www文件夹。
	 * @param mZipFilePath 原zip包所在的绝对路径，由{@link DownloadManager}下载下来的h5文件。
	 */
	private void upgradeProcess(String mZipFilePath) {
		// Extracts next to the zip. Without a configured password it tries the plain unzip first
		// and falls back to the password unzip. Missing files and zip or IO errors report FAILED.
		// Other exceptions are not caught here.
		File file = new File(mZipFilePath);
		if (file.exists()) {
			try {
				String targetDir = file.getParent();

				String password = ConfigManager.getInstance().getSystemConfigValue("unZipPwd");

				if (TextUtils.isEmpty(password)) {
					try {

						FileUtil.upZipFile(file, targetDir);
					} catch (Exception e) {

						FileUtil.unZip(file, targetDir, password);
					}
				} else {
					FileUtil.unZip(file, targetDir, password);
				}

				// The zip must hold a www folder at its top level, or the copy has nothing to
				// take.
				File srcDirFile = new File(targetDir, "www");
				FileUtil.copyDirectoryToDirectory(srcDirFile, JalvirexInitializer.getInstance().getContext().getFilesDir());
				saveVersionInfo(mVersionInfoBean);
				if (mOnUserDefineDialog != null) {
					installH5Dialog(InstallState.SUCCEED);
				}
				// The h5Refresh config is read just before the broadcast decision, so a change to
				// it takes effect on the next install.
				initH5Refresh();
				if (isH5ShouldRefresh) {
					Intent intent = new Intent();
					intent.setAction(BROADCAST_H5_UPGRADE_COMPLETE_NOTIFY_REFRESH);
					if (currentActivity != null) {
						currentActivity.sendBroadcast(intent);
					}
				}
				// The extracted www is deleted only after the copy and the broadcast.
				FileUtil.deleteFile(srcDirFile);
			} catch (ZipException e) {
				e.printStackTrace();
				if (mOnUserDefineDialog != null) {
					installH5Dialog(InstallState.FAILED);
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (mOnUserDefineDialog != null) {
					installH5Dialog(InstallState.FAILED);
				}
			}
		} else {
			if (mOnUserDefineDialog != null) {
				installH5Dialog(InstallState.FAILED);
			}
		}
	}

	/**
	 * Waits while isH5UpgradeWaiting is true, checking once a second. An interrupt is logged and
	 * the wait goes on. Then it runs upgradeProcess on the pooled thread.
	 */
	private class H5FileUpgradeThread implements Runnable {
		private String h5FileDownloadPath;

		private H5FileUpgradeThread(String h5FileDownloadPath) {
			this.h5FileDownloadPath = h5FileDownloadPath;
		}

		@Override
		public void run() {
			while (isH5UpgradeWaiting) {
				try {
					Thread.sleep(1000);
					Log.i("H5FileUpgradeThread，正在等待apk中的m.zip解压完成。");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			upgradeProcess(h5FileDownloadPath);

		}
	}

	/**
	 * Only the exact text "true" turns silent updates on. Anything else, or an unset value, leaves
	 * them off.
	 */
	private boolean initSilenceUpdate() {
		String silenceUpdate = ConfigManager.getInstance().getSystemConfigValue("silenceUpdate");
		if(!TextUtils.isEmpty(silenceUpdate)){
			return "true".equals(silenceUpdate);
		}
		return false;
	}
	
	/**
	 * The native and H5 preference keys both get the same code and name from the bean.
	 */
	private void saveVersionInfo(UpgradeInfoBean.VersionInfoBean versionInfoBean) {
		if (versionInfoBean == null) {
			return;
		}
		int versionCode = versionInfoBean.getVersion_code();
		String versionName = versionInfoBean.getVersion_name();
		Log.d("save versionCode = " + versionCode + " versionName = " + versionName);

		PreferencesUtil.putInt(JalvirexInitializer.getInstance().getContext(),
				"native_version_code", versionCode);
		PreferencesUtil.putInt(JalvirexInitializer.getInstance().getContext(),
				"h5_version_code", versionCode);
		PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(),
				"native_version_name", versionName);
		PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(),
				"h5_version_name", versionName);
	}

	/**
	 * 初始化h5refresh，此变量为true时，表示h5文件解压完成之后，会发送一个刷新广播
	 */
	private void initH5Refresh() {
		// An unset value keeps the previous setting. Boolean.parseBoolean treats any case of
		// "true" as true and anything else as false.
		String isFresh = ConfigManager.getInstance().getSystemConfigValue("h5Refresh");
		if (!TextUtils.isEmpty(isFresh)) {
			this.isH5ShouldRefresh = Boolean.parseBoolean(isFresh);
		}
	}

	/**
	 * 是否是主线程
	 */
	private boolean isMainThread() {
		return Looper.getMainLooper() == Looper
				.myLooper();
	}
	
	/**
	 * 微服务更新升级检测结果格式转换
	 */
	private JSONObject toWeiFuWuDataFormat( JSONObject json ){
		// Renames code to error_no, msg to error_info and data to results. An array is kept, and
		// any other data value is wrapped as one element. For example,
		// {"code":0,"msg":"ok","data":{...}} becomes
		// {"error_no":0,"error_info":"ok","results":[{...}]}.
		if(json == null ){
			return null;
		}
		try {
			if(json.has("code")){
				json.put("error_no", json.opt("code"));
				json.remove("code");
			}
			
			if(json.has("msg")){
				json.put("error_info", json.opt("msg"));
				json.remove("msg");
			}
			
			if(json.has("data")){
				JSONArray dataArray = json.optJSONArray("data");
				if(dataArray != null ){
					json.put("results", dataArray);
					json.remove("data");
				}else{
					JSONArray array = new JSONArray();
					array.put(0, json.opt("data"));
					json.put("results", array );
					json.remove("data");
				}				
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return json;
	}

	/**
	 * Without a name, the socket check uses the "SOCKET_ZHYW_URL" config name and the default
	 * dialog.
	 */
	public void checkUpgradeInfo(){
		checkUpgradeInfo("SOCKET_ZHYW_URL", null);
	}

	public void checkUpgradeInfo(OnUserDefineDialog dialog){
		checkUpgradeInfo("SOCKET_ZHYW_URL", dialog);
	}

	public void checkUpgradeInfo(String urlName){
		checkUpgradeInfo(urlName, null);
	}

	public void checkUpgradeInfo(String urlName, OnUserDefineDialog dialog){
		if(TextUtils.isEmpty(urlName)){
			Log.d("socket server urlName empty!!!,stop check upgrade info!!!");
			return;
		}
		// 去掉前9个字符的前缀，并截掉"?"之后的部分
		if(urlName.contains("?")){
			urlName = urlName.substring(9, urlName.indexOf('?'));
		}else{
			urlName = urlName.substring(9);
		}

		// The socket request carries the helper's header and gray-control params, including a
		// fixed funcNo. The network check and the dialog choice happen in the RequestBean
		// overload.
		SocketRequestBean socketRequestBean = new SocketRequestBean();
		socketRequestBean.setUrlName(urlName);
		socketRequestBean.setProtocolType(ProtocolType.SOCKET);
		socketRequestBean.setHeader(TKHeaderUtil.getZHYWHeader());
		socketRequestBean.setParam(TKNetReqParams.getInstance().initGrayControlParam("funcNo","1108001").get());
		checkUpgradeInfo(socketRequestBean, dialog);
	}

	public void checkUpgradeInfo(RequestBean requestBean){
		checkUpgradeInfo(requestBean, null);
	}

	public void startUpgradeService(){
		startUpgradeService(null);
	}

	/**
	 * The check stops when the catalog entry update/isOpen is "0" or there is no network.
	 * Otherwise it picks the dialog and sends the catalog "update" request to the shared listener.
	 */
	public void startUpgradeService(OnUserDefineDialog onUserDefineDialog) {
		if("0".equals(ConfigManager.getInstance().getCatalogConfig("update","isOpen").getValue())){
			return;
		}
		if (!NetWorkUtil.isNetworkConnected(JalvirexInitializer.getInstance().getContext())) {
			Log.d("net work  unavailable!!!,stop check upgrade info!!!");
			return;
		}
		if (onUserDefineDialog == null) {
			mOnUserDefineDialog = mDefaultDialogManager.getDefaultDialog();
		} else {
			mOnUserDefineDialog = onUserDefineDialog;
		}

		CatalogReqService.with("update").request(mUpgradeInfoListener);
	}


	/**
	 * The network check comes before the dialog is replaced, so with no connection the earlier
	 * dialog callback is kept.
	 */
	public void checkUpgradeInfo(RequestBean requestBean, OnUserDefineDialog onUserDefineDialog) {
		if (!NetWorkUtil.isNetworkConnected(JalvirexInitializer.getInstance().getContext())) {
			Log.d("net work  unavailable!!!,stop check upgrade info!!!");
			return;
		}
		if (onUserDefineDialog == null) {
			mOnUserDefineDialog = mDefaultDialogManager.getDefaultDialog();
		} else {
			mOnUserDefineDialog = onUserDefineDialog;
		}

		NetWorkService.getInstance().request(requestBean, mUpgradeInfoListener);
	}
}
