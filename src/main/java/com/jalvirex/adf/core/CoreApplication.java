/*
 * Sets up the application process: it initialises the framework, loads the XML configuration, and,
 * when the configuration asks for it, sends the logger's output to a file on external storage. It
 * also builds a TaskScheduler for background work. A task passed to schedule runs on the
 * scheduler's executor, and its callback gets a MessageAction built from mainHandler. Messages
 * posted to that handler run on the main thread, which hands them to the MessageCallBack in
 * msg.obj together with the activity last given to setCurrentActivity. onCreate must run before
 * getScheduler returns a usable scheduler, and onTerminate shuts it down.
 */
package com.jalvirex.adf.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.compatible.CallBack;
import com.android.thinkive.framework.compatible.MessageAction;
import com.android.thinkive.framework.util.Log;
import com.jalvirex.adf.logging.AppLogger;
import com.jalvirex.adf.tools.CommonUtils;
import com.jalvirex.adf.tools.ConfigReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class CoreApplication extends Application {

	private static CoreApplication instance;

	private Handler mainHandler = null;

	private TaskScheduler scheduler = null;

	private Context currentActivity = null;

	private HashMap<Integer, Context> contextMap;

	private List<Activity> activities;

	@Override
	public void onCreate() {
		super.onCreate();
		// 给data数据目录授权
		grantDataDirPermissions();

		// instance is set before the initializer and the config load run, so any getInstance call
		// from here on returns this object rather than constructing a new one.
		instance = this;
		JalvirexInitializer.getInstance().initialze(this);

		Log.isDebug = false;
		// The configuration is found at runtime by its resource name under res/xml. The
		// getItemValue calls for the logger and threadpool sections below depend on this load
		// having happened.
		ConfigReader
				.load(getResources().getXml(
						CommonUtils.getResourceId(getApplicationContext(), "xml", "configuration")));
		String loggerType = ConfigReader.getItemValue(
				"logger", "LOG_OUTPUT");
		// A log file is set only for LOG.ALL or LOG.FILE, in any case, and only if external
		// storage is mounted. In every other case no log file is set.
		if (loggerType.equalsIgnoreCase("LOG.ALL")
				|| loggerType.equalsIgnoreCase("LOG.FILE")) {
			String sdCardStatus = Environment.getExternalStorageState();
			if (sdCardStatus.equals(Environment.MEDIA_MOUNTED)) {
				File appLogFile = new File(Environment
						.getExternalStorageDirectory()
						+ "/jalvirex", "app.log");
				File appLogFiledir = appLogFile.getParentFile();
				if (!(appLogFiledir.exists())) {
					// mkdir creates only the one missing folder level directly under the external
					// storage root.
					appLogFiledir.mkdir();
				}
				AppLogger.setLogFile(appLogFile);
			}
		}
		// The handler is created on the thread running onCreate, which is the main thread, so
		// handleMessage runs there. msg.what is boxed, and the Bundle is passed through unchanged.
		mainHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// 这里的msg被放到了当前的主线程里面
				CallBack.MessageCallBack callBack = (CallBack.MessageCallBack) msg.obj;
				callBack.handler(currentActivity, new Integer(msg.what), msg.getData());
			}
		};
		activities = new ArrayList<Activity>();
		// The mode comes from threadpool/MODE_TACTICS. The scheduler is built after mainHandler so
		// that it receives a non-null handler.
		scheduler = new TaskScheduler(ConfigReader.getItemValue("threadpool",
				"MODE_TACTICS"), mainHandler);
		contextMap = new HashMap<Integer, Context>();
	}

	/**
	 * 对data数据目录授权
	 */
	public void grantDataDirPermissions() {
		try {
			// 获取app数据目录
			String data_dir = "/data/data/" + getPackageName();
			String cmd = "chmod -R 750 " + data_dir;
			Runtime.getRuntime().exec(cmd);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public static CoreApplication getInstance() {
		if (null == instance) {
			instance = new CoreApplication();
		}
		return instance;
	}

	public TaskScheduler getScheduler() {
		return scheduler;
	}

	/**
	 * The activity stored here is the context passed to main-thread callbacks and the value
	 * recorded in contextMap for each scheduled task.
	 */
	public void setCurrentActivity(Activity activity) {
		this.currentActivity = activity;
	}

	/**
	 * Null is ignored. Entries are compared by identity and the whole list is scanned, so the same
	 * instance is never added twice.
	 */
	public void addActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		boolean flag = false;
		for (Activity ac : activities) {
			flag = (ac == activity) ? true : flag;
		}
		if (!flag) {
			activities.add(activity);
		}
	}

	/**
	 * Wraps one executor. THREAD_SINGLE, in any case, gives a single thread; any other mode gives
	 * a fixed pool of MAX_POOL_SIZE threads, or 5 when that value is below 1 (for example, 0 gives
	 * 5).
	 */
	public class TaskScheduler {

		private ExecutorService executor;

		private final int poolSize = 5;

		int taskCount = 0;

		private Handler mainHandler = null;

		/**
		 *
		 * @param mode 任务执行模式，单线程还是线程池
		 * @param mainHandler 主线程，用来UI处理
		 */
		private TaskScheduler(String mode, Handler mainHandler) {
			AppLogger.info("开始以" + mode + "模式构造"
					+ TaskScheduler.class.getName());
			this.mainHandler = mainHandler;
			AppLogger.info("mainHandler初始化为" + this.mainHandler);
			if (mode.equalsIgnoreCase("THREAD_SINGLE")) {
				executor = Executors.newSingleThreadExecutor();
			} else {
				int configSize = ConfigReader.getItemIntValue(
						"threadpool", "MAX_POOL_SIZE");
				executor = Executors.newFixedThreadPool(configSize < 1 ? poolSize
						: configSize);
			}
		}

		/**
		 *线程停止
		 */
		public void shutdown() {
			// shutdownNow interrupts running tasks and drops queued ones. The isShutdown check
			// skips repeat calls.
			if (!executor.isShutdown()) {
				executor.shutdownNow();
			}
		}

		/**
		 * Runs under the scheduler's lock. key is a snapshot of taskCount taken at submit time,
		 * and the current activity is recorded under that key. The task's finally block removes
		 * the entry under the same lock. The worker increments taskCount before calling the
		 * handler: the first task has key 0 and its MessageAction gets 1.
		 */
		public synchronized Future<Integer> schedule(
				final CallBack.SchedulerCallBack callBack) {
			final int key = this.taskCount;
			Future<Integer> future = executor.submit(new Callable<Integer>() {
				@Override
				public Integer call() throws Exception {
					try {
						return runTask();
					} finally {
						synchronized (TaskScheduler.this) {
							contextMap.remove(key);
						}
					}
				}

				public Integer runTask() {
					callBack.handler(new MessageAction(mainHandler,
							++taskCount));
					return 0;
				}

			});
			contextMap.put(key, currentActivity);
			AppLogger.info("任务线程:" + Thread.currentThread().getName() + "开始执行...");
			return future;
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Stops the scheduler when the application terminates.
		scheduler.shutdown();
	}
}
