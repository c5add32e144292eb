/*
 * Turns device network facts into small integer codes: the connection state as its enum position,
 * and the SIM operator as a carrier code cached in memory through AppCacheUtils. The operator
 * methods return -1 or an empty string until the privacy agreement is signed.
 */
package com.jalvirex.framework.support.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.thinkive.framework.network.NetWorkState;
import com.android.thinkive.framework.util.NetWorkUtil;
import com.jalvirex.framework.support.TKFrameworkSupport;

public class TKNetWorkUtil {

	public static int getNetWorkStatusTypeValue(Context context){
		NetWorkState netWorkState = NetWorkUtil.getNetWorkStatus(context);
		if (NetWorkState.NET_WORK_UNKNOWN == netWorkState) {
			// The unknown state is reported as 9; every other state returns its position in
			// NetWorkState.
			return 9;
		}
		return netWorkState.ordinal();
	}

	/**
	 * 供应商代码
	 * @param context
	 * @return
	 */
	public static int getNetWorkAgentCode( Context context){
		String pp = AppCacheUtils.readCache("tk_getNetWorkAgentCode", "key_getNetWorkAgentCode", true);
		// Example: the first call reads "" (absent), queries the SIM and caches, say, "46001",
		// which gives 1. If the SIM string is empty, "" is cached. The next read returns "-999",
		// which is not empty, so the SIM is not queried again; witeCache stores and returns "",
		// and the result is 3.
		pp = AppCacheUtils.witeCache("tk_getNetWorkAgentCode", "key_getNetWorkAgentCode", TextUtils.isEmpty(pp) ? getNetWorkAgentCodeStr(context) : pp, true);
		return getNetWorkAgentCode1(context,pp);
	}

	/**
	 * 获取SIM卡运营商代码
	 * @param context
	 * @return
	 */
	private static String getNetWorkAgentCodeStr( Context context) {
		if(!TKFrameworkSupport.getInstance().isSignPrivacyAgreement()){
			return "";
		}
		TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getSimOperator();
	}

	private static int getNetWorkAgentCode1( Context context, String str) {
		if(!TKFrameworkSupport.getInstance().isSignPrivacyAgreement()){
			return -1;
		}
		if(str != null){
			if(str.equals("46000") || str.equals("46002")){
				// 中国移动
				return 0;
			}else if(str.equals("46001")){
				// 中国联通
				return 1;
			}else if(str.equals("46003")){
				// 中国电信
				return 2;
			}else{
				// Any non-null string matching none of the listed codes, including "", ends here.
				return 3;
			}
		}
		return -1;
	}
}
