/*
 * Wraps the core SDK's object calls in a singleton queue client for customers and agents. A caller
 * picks a role with initQueueOpt, then calls getAreas, enterArea, enterQueue, cancelQueuing and
 * leaveArea. Each of these stores its listener in a field, sends one request, and reports a
 * nonzero return at once through that listener. Success arrives later through
 * OnEvsaVelObjectEvent, which matches the event type, builds JSON from SDK getters and calls the
 * stored listener. The area and queue ids saved by enterArea and enterQueue are reused by later
 * calls, counts and notifications, and OnEvsaVelLinkCloseMessage fails the pending area and cancel
 * listeners with the link error code.
 */
package com.soltetra.evsavel.queue;

import com.soltetra.evsavel.EvsaVelCoreSDK;
import com.soltetra.evsavel.main.EvsaVelJournal;
import com.soltetra.evsavel.main.EvsaVelResult;
import com.soltetra.evsavel.util.EvsaVelConverterUtils;
import com.soltetra.evsavel.util.json.JSONArray;
import com.soltetra.evsavel.util.json.JSONException;
import com.soltetra.evsavel.util.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public class EvsaVelQueue{
	
	/**
	 * Must stay volatile for the double-checked locking in getInstance, so another thread never
	 * sees a reference to a partly built instance.
	 */
	private static volatile EvsaVelQueue main = null;
	
	/**
	 * A copy-on-write set, so the event loops iterate over a snapshot and a listener may register
	 * or unregister during a callback without a ConcurrentModificationException; adding the same
	 * listener twice has no effect.
	 */
	private CopyOnWriteArraySet<EvsaVelQueueChangeEvent> mQueueChangeEvent = new CopyOnWriteArraySet<EvsaVelQueueChangeEvent>();
	
	/**
	 * Set only by initQueueOpt and read by agentServiceCtrl and by event cases 602 and 604, so it
	 * must be initialised before those run.
	 */
	private EvsaVelQueueOpt queueOpt;
	
	/**
	 * Serves as the object id for every agent control and status read, and as the target of the
	 * per-user values written in initQueueOpt.
	 */
	private int UserId;
	
	/**
	 * Last queue id given to enterQueue; cancelQueuing, the progress filter in case 501 and the
	 * service notifications all read it.
	 */
	int queueId_in;
	
	/**
	 * Last area id given to enterArea; leaveArea, getAgentCount and getIdleAgentCount all read it,
	 * and it stays 0 until enterArea runs.
	 */
	int areaId_in;
	
	// 同步所用参数
	
	// event for sync areas info
	private EvsaVelSyncAreasEvent areasDone;

	// event for cancel queuing
	private EvsaVelCancelQueuingEvent cancelQueuing;
	// event for leave area
	private EvsaVelLeaveAreaEvent leaveAreaDone;
	// event for enter queue
	private EvsaVelEnterQueueEvent enterQueueEvent;
	
	// EvsaVelEnterAreaEvent for enter area
	private EvsaVelEnterAreaEvent enterAreaDone;
	
	/**
	 * Filled by one entry per area update event between getAreas and the sync completion event.
	 */
	private JSONArray areasjson;
	
	/**
	 * Reset by each enterArea and filled with one entry per queue when the enter-area completion
	 * event arrives.
	 */
	private JSONArray queuejson;

	/**
	 * The first check skips the lock on every call after creation; the second check inside the
	 * lock stops two racing threads from each building an instance.
	 */
	public static EvsaVelQueue getInstance(){
		if (main == null) {
			synchronized (EvsaVelQueue.class) {
				if (main == null) {
					main = new EvsaVelQueue();
				}
			}
		}
		return main;
	}
	
    /**
     * sdk封装队列相关功能，使用时需要动态的使用不同的options，不同的options决定了登录用户的角色，此方法作用是初始化排队Option
     *
     * @param queueOpt   角色选择-顾客或坐席，在不同场景可能需要使用不同的角色，需要根据实际场景定义
     *
     * @param dwUserId   用户ID，对应登录接口中的userid
     *
     * @return  返回该类对象
     */
	public EvsaVelQueue initQueueOpt( EvsaVelQueueOpt queueOpt,int dwUserId) {
		// A null option is logged and ignored, so the previous options and user id stay in effect.
		if(queueOpt == null){
			EvsaVelJournal.error("queueOpt = " + queueOpt + " | dwUserId = " + dwUserId);
			return main;
		}
		this.queueOpt = queueOpt;
		this.UserId = EvsaVelConverterUtils.toInt(dwUserId);
		// Role 0 gives 0, role 2 gives 2, or 2|16 = 18 in auto mode, and any other role value
		// keeps 0.
		int clientType = 0;
		//设为顾客
		if (queueOpt.role == 0) {
			clientType = 0;
		}else if (queueOpt.role == 2) {
			//为坐席设置客户端类型，自动模式时附加自动标志
			if (queueOpt.isAutoMode) {
				clientType = (2 | 16);
			}else {
				clientType = 2;
			}
		}
		// The client type is set before the per-user priority and queue values are written below.
		EvsaVelCoreSDK.SetSDKOptionInt(200, clientType);
		
		// 设置用户的排队优先级
		EvsaVelCoreSDK.ObjectSetIntValue(8, UserId, 9, queueOpt.priority);
		// 自定义属性json数据
		if (queueOpt.attribute_json == null) {
			//非自动模式时，队列类型设为-1
			if (queueOpt.isAutoMode) {
				// With no attribute JSON, auto mode writes queueType into field 10 and manual mode
				// writes -1; when JSON is given, that string goes into the same field and
				// queueType is not sent.
				EvsaVelCoreSDK.ObjectSetIntValue(8, UserId, 10, queueOpt.queueType);
			}else {
				EvsaVelCoreSDK.ObjectSetIntValue(8, UserId, 10, -1);
			}
		}else {
			EvsaVelCoreSDK.ObjectSetStringValue(8, UserId, 10, queueOpt.attribute_json);
		}
		return main;
	}

    /**
     * 移除队列变化监听，调用时需传入监听对象
     * 该方法作用是移除队列监听在接收队列变化通知
     *
     * @param queueChangeEvent  QueueChangeEvent监听，实质使用来监听相关事件
     */
	public void unregisterQueueChangeEvent(EvsaVelQueueChangeEvent queueChangeEvent){
		// A null listener is only logged; the set is left unchanged.
		if(queueChangeEvent == null){
			EvsaVelJournal.error("queueChangeEvent = " + queueChangeEvent);
			return;
		}
		if(mQueueChangeEvent != null){
			mQueueChangeEvent.remove(queueChangeEvent);
		}
	}
	
    /**
     * 注册队列变化监听，调用时需传入监听对象
     * 该方法作用是注册队列变化监听在接收队列变化通知
     *
     * @param queueChangeEvent  QueueChangeEvent监听，实质使用来监听相关事件
     */
	public void registerQueueChangeEvent(EvsaVelQueueChangeEvent queueChangeEvent){
		if(queueChangeEvent == null){
			EvsaVelJournal.error("queueChangeEvent = " + queueChangeEvent);
			return;
		}
		if(mQueueChangeEvent != null){
			mQueueChangeEvent.add(queueChangeEvent);
		}
	}
	
	/**
     * 获取所有区域的信息，同步完成后通过监听返回
     *
     * @param SyncAreasDone  EvsaVelSyncAreasEvent监听，实质使用来监听所有区域信息
     */
	public void getAreas(EvsaVelSyncAreasEvent SyncAreasDone)
	{
		if(SyncAreasDone == null){
			EvsaVelJournal.error("SyncAreasDone = " + SyncAreasDone);
			return;
		}
		// Replaces any earlier pending listener, so only the latest caller receives the
		// completion.
		areasDone = SyncAreasDone;
		// A fresh array keeps areas from an earlier sync out of this result.
		areasjson = new JSONArray();
		// A zero return only means the request was sent; the area list arrives through event 1 and
		// completes on event 2 in OnEvsaVelObjectEvent.
		int ret = EvsaVelCoreSDK.ObjectControl(4,-1, 3,UserId, 0, 0, 0, "");
		if (ret != 0)
		{
			if(SyncAreasDone != null){
				SyncAreasDone.onSyncAreasDone(new EvsaVelResult(ret),null);
			}
		}
	}
	
	/**
     * 进入指定的区域
     *
     * @param str   区域ID
     *
     * @param EnterAreaDone  EvsaVelEnterAreaEvent监听
     */
	public void enterArea(String str, EvsaVelEnterAreaEvent EnterAreaDone)
	{
		if(str == null){
			EvsaVelJournal.error("areaId = " + str);
		}
		enterAreaDone = EnterAreaDone;
		queuejson = new JSONArray();
		// The area id is stored before the request, so leaveArea and the count getters target it
		// even if the request below fails.
		areaId_in = EvsaVelConverterUtils.toInt(str);
		// On a zero return, completion is delivered by event 402 with the area and queue details.
		int ret = EvsaVelCoreSDK.ObjectControl(4,areaId_in,401, 0,0,0,0,"");
		if (ret != 0)
		{
			if(enterAreaDone != null){
				enterAreaDone.onEnterAreaDone(new EvsaVelResult(ret),null);
			}
			
		}
	}
	
    /**
     * 进入指定的排队队列中<br>
     * 该方法是异步操作,排队成功后，会回调 {@link EvsaVelEnterQueueEvent#onEnqueueDone} 接口<br>
     * 若要监听排队相关情况：通知获得顾客信息，排队号位置变化，排队时间长度，获得坐席相关信息等，可注册 {@link EvsaVelQueueChangeEvent} 监听
     *
     * @param str   排队队列ID
     *
     * @param enterQueueEvent  EvsaVelEnterQueueEvent监听，实质使用来监听相关事件
     */
	public void enterQueue(String str, EvsaVelEnterQueueEvent enterQueueEvent)
	{
		if(str == null){
			EvsaVelJournal.error("queueId = " + str);
			return;
		}
		// Stored before the request, so cancelQueuing and the progress filter use this id whatever
		// the request returns.
		queueId_in = EvsaVelConverterUtils.toInt(str);
		this.enterQueueEvent = enterQueueEvent;
		// On a zero return, event 502 reports completion and event 501 reports progress to the
		// same listener.
		int ret = EvsaVelCoreSDK.ObjectControl(5,queueId_in,501,0,0,0,0,"");
		if (ret != 0)
		{
			if(enterQueueEvent != null){
				enterQueueEvent.onEnqueueDone(new EvsaVelResult(ret),null);
			}
			
		}
	}
	
    /**
     * 取消当前正在排队的队列
     * 该方法是异步操作,成功后，会回调 {@link EvsaVelCancelQueuingEvent#onCancelQueuingDone} 接口<br>
     *
     * @param CancelQueuingEvent  EvsaVelCancelQueuingEvent监听
     */
	public void  cancelQueuing(EvsaVelCancelQueuingEvent CancelQueuingEvent){
		cancelQueuing = CancelQueuingEvent;
		// Targets the queue from the last enterQueue; on a zero return, event 505 completes the
		// cancel and also drops the enqueue listener.
		int ret = EvsaVelCoreSDK.ObjectControl(5,queueId_in,502,0,0,0,0,"");
		if (ret != 0)
		{
			if(cancelQueuing != null){
				cancelQueuing.onCancelQueuingDone(new EvsaVelResult(ret),null);
			}
			
		}
	}
	
    /**
     * 离开当前进入的区域
     *
     * @param LeaveAreaEvent  EvsaVelLeaveAreaEvent监听
     */
	public void leaveArea(EvsaVelLeaveAreaEvent LeaveAreaEvent)
	{
		leaveAreaDone = LeaveAreaEvent;
		// Uses the area from the last enterArea; on a zero return, event 405 completes the leave.
		int ret = EvsaVelCoreSDK.ObjectControl(4,areaId_in,402,0,0,0,0,"");
		if (ret != 0)
		{
			if(leaveAreaDone != null){
				leaveAreaDone.onLeaveAreaDone(new EvsaVelResult(ret), null);
			}
		}
	}
	
    /**
     * 坐席服务控制接口，涉及坐席当前服务状态的接口，如：服务等待、暂停服务、结束服务等<br>
     *
     * @param servicectrlcode  EvsaVelAgentServiceCtrlCode:坐席当前要进行的动作,
     *                         BRAC_AGENT_SERVICE_WAITTING：(继续)等待服务<br>
     *                         BRAC_AGENT_SERVICE_FINISHSERVICE：结束当前服务的顾客<br>
     *                         BRAC_AGENT_SERVICE_PAUSED：暂停服务<br>
     *                         BRAC_AGENT_SERVICE_FINISHSERVICE_TIMEOUT：因超时结束服务<br>
     *
     * @param ServiceCtrlEvent  EvsaVelServiceCtrlEvent监听，实质使用来监听相关事件
     */
	public void agentServiceCtrl(EvsaVelQueueOpt.EvsaVelAgentServiceCtrlCode servicectrlcode,EvsaVelServiceCtrlEvent ServiceCtrlEvent)
	{
		// Starts at -1, so a code that no case matches reaches the listener as a -1 result.
		int ret = -1;
		switch (servicectrlcode) {
		case BRAC_AGENT_SERVICE_WAITTING:
			// Waiting uses different controls for auto and manual mode.
			if(queueOpt.isAutoMode){
				ret = EvsaVelCoreSDK.ObjectControl(6,UserId,601,1,0,0,0,"");
			}else {
				//恢复队列服务
				ret = EvsaVelCoreSDK.ObjectControl(6,UserId, 602,0, 0, 0, 0, "");
			}
			break;
		case BRAC_AGENT_SERVICE_FINISHSERVICE:
			ret = EvsaVelCoreSDK.ObjectControl(6,UserId,604,0,0,0,0,"");
			break;
		case BRAC_AGENT_SERVICE_PAUSED:
			// Pausing shares control 601 with auto-mode waiting and differs only in the first
			// parameter, 3 instead of 1.
			ret = EvsaVelCoreSDK.ObjectControl(6,UserId,601,3,0,0,0,"");
			break;
		case BRAC_AGENT_SERVICE_FINISHSERVICE_TIMEOUT:
			//传入超时结束服务的错误码，表示由于结束服务超时自动结束服务
			ret =  EvsaVelCoreSDK.ObjectControl(6,UserId,604,100105,0,0,0,"");
			break;

		default:
			break;
		}
		// Unlike the other requests, the listener is called right away on both outcomes, with
		// result 0 on success, and no completion event is awaited.
		if (ret != 0)
		{
			if(ServiceCtrlEvent != null){
				ServiceCtrlEvent.onServiceCtrlDone(new EvsaVelResult(ret),null);
			}
		}else {
			if (ServiceCtrlEvent != null) {
				ServiceCtrlEvent.onServiceCtrlDone(new EvsaVelResult(0),null);
			}
		}
	}
	
    /**
     * 获取坐席服务相关信息，如：当前服务客户数，服务时长，服务起始时间等
     *
     * @return JSONObject对象内有坐席服务相关信息数据
     *
     * @see JSONObject
     */
	public JSONObject getAgentStatus(){
		// Each call reads the three values fresh and returns a new object, so each listener in
		// event 601 gets its own snapshot.
		JSONObject json = new JSONObject(); 

		/**-------------------------获取坐席服务状态相关信息开始----------------------------**/
		//本次服务开始时间
		int beginTime = EvsaVelCoreSDK.ObjectGetIntValue(6, UserId, 603);
		//服务顾客数
		int customerId = EvsaVelCoreSDK.ObjectGetIntValue(6, UserId, 605);
		//服务总时长
		int endTime = EvsaVelCoreSDK.ObjectGetIntValue(6, UserId, 604);
		/**-------------------------获取坐席服务状态相关信息结束----------------------------**/
		
		/**-------------------------得到服务时长,开始服务时间,当前服务客户数开始----------------------------**/
		json.put("serviceBeginTime", beginTime);
		// The value read into customerId is published under the key serviceUserCount.
		json.put("serviceUserCount", customerId);
		json.put("serviceTotalTime", endTime);
		/**-------------------------得到服务时长,开始服务时间,当前服务客户数结束----------------------------**/
		return json;
	}
	
    /**
     * 获取当前进入的区域内所有的坐席数
     *
     * @return  当前区域下的坐席总数
     */
	public int getAgentCount()
	{
	    // Reflects the area from the last enterArea, not necessarily the area of the latest event.
	    int agentcount = EvsaVelCoreSDK.ObjectGetIntValue(4,areaId_in, 401);
		return agentcount;
	}
	
    /**
     * 获取当前进入的区域内在线的空闲坐席数
     *
     * @return  当前区域下在线的空闲坐席数
     */
	public int getIdleAgentCount()
	{
		int agentcount = EvsaVelCoreSDK.ObjectGetIntValue(4,areaId_in, 406);
		return agentcount;
	}
	
    /**
     * 返回指定区域的坐席信息
     *
     * @param areaId   区域ID
     */
	public String getAgentCountArea(int areaId)
	{
		// Returns the SDK string as is, without parsing, for the area passed in rather than
		// areaId_in.
		String agentlistjson = EvsaVelCoreSDK.ObjectGetStringValue(4,areaId, 407);
		return agentlistjson;
	}
	
    /**
     * 获取指定排队队列中当前排队人数
     *
     * @param str   排队队列ID
     *
     * @return  当前队列的排队人数
     */
	public int getQueueLength(String str){
		// A null id is logged and yields 0, the same value an empty queue returns.
		if(str == null){
			EvsaVelJournal.error("queueId = " + str);
			return 0;
		}
		int queueId = EvsaVelConverterUtils.toInt(str);
		int count = EvsaVelCoreSDK.ObjectGetIntValue(5,queueId,504);
		return count;
	}
	
    /**
     * 获取指定排队队列中当前排队已等待的时间，进入队列开始计算时间
     *
     * @param str   排队队列ID
     *
     * @return  当前队列已经等待的时间
     */
	public int getQueueTime(String str){
		if(str == null){
			EvsaVelJournal.error("queueId = " + str);
			return 0;
		}
		int queueId = EvsaVelConverterUtils.toInt(str);
		int count = EvsaVelCoreSDK.ObjectGetIntValue(5,queueId,508);
		return count;
	}
	
    /**
     * 获取指定用户（通常代表自己）在排队队列中排队号位置
     *
     * @param str   排队队列ID
     *
     * @return  指定用户在排队队列中排队号位置
     */
	public int getQueuePos(String str){
		if(str == null){
			EvsaVelJournal.error("queueId = " + str);
			return 0;
		}
		int queueId = EvsaVelConverterUtils.toInt(str);
		int pos = EvsaVelCoreSDK.ObjectGetIntValue(5,queueId,502);
		// Adds one to the SDK value, so a raw 0 is reported as position 1; the JSON in events 501
		// and 502 carries the raw value, so the two differ by one.
		return pos + 1;
	}
	
    /**
     * 获取指定区域中所有排队队列中的总排队人数
     *
     * @param str   区域ID
     *
     * @return  区域中所有排队队列中的总排队人数
     */
	public int getAreaQueueUserCount(String str){
		if(str == null){
			EvsaVelJournal.error("areaId = " + str);
			return 0;
		}
		int areaId = EvsaVelConverterUtils.toInt(str);
		// Reads the given area, independent of areaId_in.
		int count = EvsaVelCoreSDK.ObjectGetIntValue(4,areaId,403);
		return count;
	}
	
	/*************************************************回调事件*************************************************/
	
	public void OnEvsaVelObjectEvent(int dwObjectType, int dwObjectId, int dwEventType,
			int dwParam1, int dwParam2, int dwParam3, int dwParam4, String strParam)
	{
		
		// dwObjectId is the id of the object the event concerns and is passed as the id argument
		// to the follow-up SDK getters.
		switch (dwEventType)
		{
		case 1:// 区域信息更新
			{
				// Each update adds one area; if getAreas was never called, areasjson is null and
				// the entry is dropped.
				String areaName = EvsaVelCoreSDK.ObjectGetStringValue( 4, dwObjectId, 8);
				String areaDesc = EvsaVelCoreSDK.ObjectGetStringValue( 4, dwObjectId,11);
				try {
					JSONObject json = new JSONObject();
					// The id is written as a string by concatenation, while the count values
					// elsewhere stay ints.
					json.put("id", "" + dwObjectId);
					json.put("name", areaName);
					json.put("desc", areaDesc);
					if (areasjson != null) {
						areasjson.put(json);
					}
				} catch (JSONException e) {
					// A JSON error is only printed, and that area is left out of the list.
					e.printStackTrace();
				}
			}
			break;
		case 2:// 区域同步完成
			if (areasDone != null)
			{
				if(areasDone != null)
				{
					JSONObject json = new JSONObject();
					try {
						json.put("areas", areasjson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Delivers every area collected since getAreas; the listener is then cleared,
					// so a later completion event without a new getAreas is ignored.
					areasDone.onSyncAreasDone(new EvsaVelResult(0),json);
					EvsaVelJournal.info("onSyncAreasDone = " + json);
					areasDone = null;
				}
			}
			break;
		case 401:    /* 坐席数量变化 */
			// When no change listener is registered, no SDK values are read.
			if(mQueueChangeEvent != null && mQueueChangeEvent.size() >0 )
			{
				// Counts come from the event's area id, not from areaId_in.
				int agentcount_area_change = EvsaVelCoreSDK.ObjectGetIntValue(4,dwObjectId, 401);
				int agentIdlecount_area_change = EvsaVelCoreSDK.ObjectGetIntValue(4,dwObjectId, 406);
				JSONObject json = new JSONObject(); 
				json.put("agentcount", agentcount_area_change);
				json.put("idleagentcount", agentIdlecount_area_change);
				for (EvsaVelQueueChangeEvent queueChangeEvent : mQueueChangeEvent) {
					queueChangeEvent.onAreaChanged(json);
				}
			}
			break;
		case 402:/*进入区域完成*/
			if (enterAreaDone != null)
			{
				// The queue list holds every queue id the SDK currently reports, each with its
				// name, description and current count.
				int[] queueIDs_in = EvsaVelCoreSDK.ObjectGetIdList(5);
				for (int i : queueIDs_in) 
				{
					Map<String, Object> JQueue_in = new HashMap<String, Object>();
					String queueName_in = EvsaVelCoreSDK.ObjectGetStringValue(5, i, 8);
					int count_in = EvsaVelCoreSDK.ObjectGetIntValue(5, i, 504);
					String queueDesc_in = EvsaVelCoreSDK.ObjectGetStringValue(5, i, 11);
					JSONObject json = new JSONObject(); 
					json.put("id", "" + i);
					json.put("name", queueName_in);
					json.put("desc", queueDesc_in);
					json.put("number", count_in);
					// Appends to the array that enterArea created.
					queuejson.put(json);
				}
				
				String areaName = EvsaVelCoreSDK.ObjectGetStringValue(4, dwObjectId, 8);
				String areaDesc = EvsaVelCoreSDK.ObjectGetStringValue(4, dwObjectId, 11);
				int areaNumber = EvsaVelCoreSDK.ObjectGetIntValue(4, dwObjectId, 402);
				int queueNumber = EvsaVelCoreSDK.ObjectGetIntValue(4, dwObjectId, 403);
				int queueCount = EvsaVelCoreSDK.ObjectGetIntValue(4, dwObjectId, 404);
				int agentcount = EvsaVelCoreSDK.ObjectGetIntValue(4,dwObjectId, 401);
				int agentIdlecount = EvsaVelCoreSDK.ObjectGetIntValue(4,dwObjectId, 406);
				JSONObject json = new JSONObject(); 
				json.put("areaId", "" + dwObjectId);
				json.put("areaName", areaName);
				json.put("areaDesc", areaDesc);
				json.put("guestCount",areaNumber);
				json.put("queningUserCount",queueNumber);
				json.put("queueCount",queueCount);
				json.put("queues", queuejson);
				json.put("agentcount", agentcount);
				json.put("idleagentcount", agentIdlecount);
			    enterAreaDone.onEnterAreaDone(new EvsaVelResult(0),json);
				// Cleared after delivery, so only one completion reaches each enterArea caller.
				enterAreaDone = null;
				EvsaVelJournal.info("onEnterAreaDone = " + json);
			}
			break;
		case 405:/*离开区域成功*/
			if(leaveAreaDone != null)
			{
				EvsaVelResult result_leaveArea = new EvsaVelResult(0);
				leaveAreaDone.onLeaveAreaDone(result_leaveArea,null);
				EvsaVelJournal.info("onLeaveAreaDone = " + result_leaveArea.errMsg);
				// Cleared so a later leave event without a new leaveArea call is ignored.
				leaveAreaDone = null;
			}
			break;
		case 501:// 排队进度变化
		{
			if(enterQueueEvent != null)
			{
				// Progress events for any queue other than the one last entered are ignored.
				if (dwObjectId == queueId_in) 
				{
					int userNumber_in = EvsaVelCoreSDK.ObjectGetIntValue(5, dwObjectId, 504);
					int UserPosition_in = EvsaVelCoreSDK.ObjectGetIntValue(5, dwObjectId, 502);
					int enqueueTime_in = EvsaVelCoreSDK.ObjectGetIntValue(5, dwObjectId, 503);
					JSONObject json = new JSONObject(); 
					json.put("userNumInQueue", userNumber_in);
					json.put("currentPos", UserPosition_in);
					json.put("enqueueTime", enqueueTime_in);
					// The listener is kept, so each later progress event is passed on as well.
					enterQueueEvent.onProcessChanged(json);
				}
				
			}
		}
			break;
		case 502:// 进入队列完成
		{
			if(enterQueueEvent != null)
			{
				// Completion does not clear enterQueueEvent, so progress events keep flowing until
				// event 505 clears it.
				int userNumber_out = EvsaVelCoreSDK.ObjectGetIntValue(5, dwObjectId, 504);
				int UserPosition_out = EvsaVelCoreSDK.ObjectGetIntValue(5, dwObjectId, 502);
				int waittingTime_out = EvsaVelCoreSDK.ObjectGetIntValue(5, dwObjectId, 508);
				JSONObject json = new JSONObject(); 
				json.put("userNumInQueue", userNumber_out);
				json.put("currentPos", UserPosition_out);
				json.put("waitingTime", waittingTime_out);
				// This success result carries a message text, unlike the other completions, which
				// pass only a code.
				enterQueueEvent.onEnqueueDone(new EvsaVelResult(0,"同步成功"),json);
				EvsaVelJournal.info("onEnqueueDone = " + json);
			}
			
		}
			break;
		case 505://取消排队成功
			if (cancelQueuing != null) {
				EvsaVelResult result = new EvsaVelResult(0);
				cancelQueuing.onCancelQueuingDone(result,null);
				cancelQueuing = null;
				// Clearing the enqueue listener here stops the progress callbacks of case 501.
				enterQueueEvent = null;
				EvsaVelJournal.info("onCancelQueuingDone = " + result.errMsg);
			}
			
			break;
		case 604:// 顾客端收到服务通知
			// Only the customer role handles this event; dwParam1 is published as the agent id,
			// and the customer id is this user.
			if (queueOpt.role == 0) {
				if (mQueueChangeEvent != null && mQueueChangeEvent.size() > 0) {
					JSONObject json = new JSONObject(); 
					json.put("queueId", "" + queueId_in);
					json.put("customerId", UserId);
					json.put("agentId", dwParam1);
					for (EvsaVelQueueChangeEvent queueChangeEvent : mQueueChangeEvent) {
						queueChangeEvent.onServiceNotify(json);
					}
					EvsaVelJournal.info("onServiceNotify = " + json);
				}
			}
			break;
		case 601: //坐席状态变化
			// Only status events for this user's own id are handled; each listener gets the new
			// state and then a fresh service-info snapshot.
			if (mQueueChangeEvent != null && dwObjectId == UserId && mQueueChangeEvent.size() > 0)
			{
				JSONObject json = new JSONObject();
				json.put("state", dwParam1);
				for (EvsaVelQueueChangeEvent queueChangeEvent : mQueueChangeEvent) {
					queueChangeEvent.onAgentStatusChanged(json);
					//将坐席服务相关信息一并发送出去
					queueChangeEvent.onAgentServiceInfoNotify(getAgentStatus());
				}
			}
			break;
		case 602: //坐席端收到服务通知
			if (queueOpt.role == 2) {
				if (mQueueChangeEvent != null && mQueueChangeEvent.size() > 0) {
					JSONObject json = new JSONObject(); 
					json.put("queueId", "" + queueId_in);
					// When dwParam1 is not this user, the JSON carries only queueId.
					if (dwParam1 == UserId) {
						json.put("customerId", dwParam2);
						json.put("agentId", UserId);
					}
					for (EvsaVelQueueChangeEvent queueChangeEvent : mQueueChangeEvent) {
						queueChangeEvent.onServiceNotify(json);
					}
					EvsaVelJournal.info("onServiceNotify = " + json);
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Fails each pending area-sync, enter-area, cancel and leave-area listener with the link error
	 * code and clears it; enterQueueEvent and the registered change listeners are left as they
	 * are.
	 */
	public void OnEvsaVelLinkCloseMessage(int dwErrorCode) 
	{
		if(areasDone != null){
			areasDone.onSyncAreasDone(new EvsaVelResult(dwErrorCode),null);
			areasDone = null;
		}
		
		if(enterAreaDone != null){
			enterAreaDone.onEnterAreaDone(new EvsaVelResult(dwErrorCode),null);
			enterAreaDone = null;
		}
		
		if(cancelQueuing != null){
			cancelQueuing.onCancelQueuingDone(new EvsaVelResult(dwErrorCode),null);
			cancelQueuing = null;
		}
		if(leaveAreaDone != null){
			leaveAreaDone.onLeaveAreaDone(new EvsaVelResult(dwErrorCode),null);
			leaveAreaDone = null;
		}
	}
}
