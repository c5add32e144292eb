/*
 * Measures UDP packet loss by having the core SDK run a timed self-check and then reading its
 * packet counters. getConnectState() runs one measurement: a one-second Timer switches the check
 * on at the first tick and off at tick check_time_S. It then posts the run Runnable through the
 * Handler, which builds the counts and loss rate into JSON, hands it to the waiting callback and
 * clears it so another measurement can begin. connectListenerAuto() repeats measurements on a
 * second Timer and fans each result out to every registered EvsaVelUdpEvent.
 */
package com.soltetra.evsavel.util;

import android.os.Handler;
import android.os.Message;

import com.soltetra.evsavel.EvsaVelCoreSDK;
import com.soltetra.evsavel.main.EvsaVelJournal;
import com.soltetra.evsavel.util.json.JSONObject;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;

/*
*UDP稳定性监听类
*/
public class EvsaVelUdpSurveillant {
	/**
	 * volatile so the double-checked locking in getInstance() publishes a fully built instance.
	 */
	private volatile static EvsaVelUdpSurveillant main;
	/**
	 * Non-null while a measurement is pending, and so also the busy flag checked by
	 * getConnectState().
	 */
	private EvsaVelUdpState evsaVelUdpState;
	private Timer timerLong;
	private Timer timerShort;
	private CopyOnWriteArraySet<EvsaVelUdpEvent> udpEvents;
	public int check_time_S=6;//默认自查时间 6
	private final int TIME_UPDATE_L=208;
	private final int TIME_UPDATE_S=206;
	/**
	 * Bound to the Looper of the thread that first creates the instance; it only delays and runs
	 * the Runnable, since handleMessage ignores both codes.
	 */
	private final Handler myhHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIME_UPDATE_L:
				
				break;
			case TIME_UPDATE_S:
				break;
			}
		}
	};
	private Runnable run=new Runnable() {
		
		@Override
		public void run() {
			int iUDPTotalPacketCount=EvsaVelCoreSDK.GetSDKOptionInt(166);
			int iReceiverGetPacketCount = EvsaVelCoreSDK
					.GetSDKOptionInt(164);
			int iSoClientRecvPacketCount = EvsaVelCoreSDK
					.GetSDKOptionInt(165);
			
			float rate=0;
			// Loss is (sent - received) / sent * 100, e.g. 1000 sent and 950 received gives 5.0;
			// it stays 0 when the server count is zero or more were received than sent.
			if(iSoClientRecvPacketCount!=0&&(iUDPTotalPacketCount-iReceiverGetPacketCount)>=0)
				rate=(float)(iUDPTotalPacketCount-iReceiverGetPacketCount)/iUDPTotalPacketCount*100;
			JSONObject object=new JSONObject();
			object.put("clientSenderPacket", iUDPTotalPacketCount);
			object.put("receiverGetPacket", iReceiverGetPacketCount);
			object.put("serverReceiverPacket", iSoClientRecvPacketCount);
			object.put("lostPacketRate", rate);
			evsaVelUdpState.onConnectSate(object);
			evsaVelUdpState=null;
		}
	}; 
	public EvsaVelUdpSurveillant() {
		this.udpEvents = new CopyOnWriteArraySet<EvsaVelUdpSurveillant.EvsaVelUdpEvent>();
	}
	public static EvsaVelUdpSurveillant getInstance() {
		if (main == null) {
			synchronized (EvsaVelUdpSurveillant.class) {
				if (main == null) {
					main = new EvsaVelUdpSurveillant();
				}
			}
		}
		return main;
	}
	/*
	 * 此方法需要与stopConnectListener()方法配对使用
	 * @param 发送码率(单位kbps;方法内会自动转换为bps)
	 * @param 检测间隔时间(单位秒)
	 * @return 0 成功，已在监听时返回16
	 */
	public int connectListenerAuto(final int iSendBitrate,int intervalSeconds) {
		// Only one automatic loop runs at a time; a second call returns 16 until
		// stopConnectListener() or Destroy().
		if(timerLong!=null)
			return 16;
		timerLong = new Timer();
		timerLong.schedule(new TimerTask() {
			public void run() {
				// If the previous measurement is still pending, this call returns 16 and that
				// interval yields no result.
				getConnectState(iSendBitrate, new EvsaVelUdpState() {
					@Override
					public void onConnectSate(JSONObject object) {
						if(udpEvents!=null&&udpEvents.size()>0)
							for (EvsaVelUdpEvent evsaVelUdpEvent : udpEvents) {
								evsaVelUdpEvent.onConnectSate(object);
							}
					}
				});
			}
		}, 0, intervalSeconds * 1000);
		return 0;
	}
	
	/**
	 * 设置检测时间，默认5秒为1组，进行自定义设置值+1
	 * @param seconds
	 */
	public void setCheckTime(int seconds){
		// Adds one because the first tick only switches the check on; setCheckTime(5) stops on
		// tick 6, five seconds later.
		check_time_S=seconds+1;
	}
	
	/*
	 * 此方法用于连接测试
	 * @param 发送码率(单位kbps;方法内会自动转换为bps)
	 * @return 0 成功，已有检测进行时返回16
	 * 
	 */
	public int getConnectState(final int iSendBitrate,final EvsaVelUdpState evsaVelUdpState) {
		if(this.evsaVelUdpState!=null)
			return 16;

		this.evsaVelUdpState=evsaVelUdpState;
		timerShort = new Timer();
		timerShort.schedule(new TimerTask() {
			int time=0;
			public void run() {
				time++;
				if (time == 1){
                	EvsaVelCoreSDK.SetSDKOptionInt(161,1000);//流量控制检测时间
					EvsaVelCoreSDK.SetSDKOptionInt(162,iSendBitrate*1000);//基础流量
					EvsaVelCoreSDK.SetSDKOptionInt(163,1);//开启UDP自查功能
    			}else if (time >= check_time_S) {
    				EvsaVelCoreSDK.SetSDKOptionInt(163,0);//停止UDP自查功能
    				myhHandler.postDelayed(run,500);
    				timerShort.cancel();
					timerShort=null;
    			}
			}
		}, 0, 1000);
		return 0;
	}
	
	public void unregisterEvsaVelUdpEvent(EvsaVelUdpEvent evsaVelUdpEvent){
		if(evsaVelUdpEvent==null){
			EvsaVelJournal.error("unregisterBvcpUdpEvent = " + evsaVelUdpEvent);
			return;
		}
		if(udpEvents!=null)
			udpEvents.remove(evsaVelUdpEvent);
	}
	
	/*
	 * 注册UDP事件响应接口
	 * @param evsaVelUdpEvent 回调接口
	 */
	public void registerEvsaVelUdpEvent(EvsaVelUdpEvent evsaVelUdpEvent){
		if(evsaVelUdpEvent==null){
			EvsaVelJournal.error("registerQueueChangeEvent = " + evsaVelUdpEvent);
			return;
		}
		if(udpEvents!=null)
			udpEvents.add(evsaVelUdpEvent);
	}
	
	/*
	 * 停止自动监听
	 */
	public void stopConnectListener(){
		if(timerLong!=null){
			timerLong.cancel();
			timerLong = null;
		}
	}
	
	/*
	 * 停止自动监听及手动监听
	 */
	public void Destroy(){
		if(timerShort!=null){
			timerShort.cancel();
			timerShort=null;
			// The pending callback is cleared only when a measurement timer was active.
			evsaVelUdpState=null;
		}
		if(timerLong!=null){
			timerLong.cancel();
			timerLong = null;
		}
	}
	
	public interface EvsaVelUdpEvent{
		public void onConnectSate(JSONObject object);
	}
	
	public interface EvsaVelUdpState{
		public void onConnectSate(JSONObject object);
	}
	
}
