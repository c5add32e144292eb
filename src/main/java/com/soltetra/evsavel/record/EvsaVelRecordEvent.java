package com.soltetra.evsavel.record;

import com.soltetra.evsavel.main.EvsaVelResult;
import com.soltetra.evsavel.util.json.JSONObject;

/**
 * 视频录制功能反馈结果
 *
 */
public interface EvsaVelRecordEvent {
  /**
   * 录像启动回调
   * @param result 	录像启动操作状态
   * @param jb		{@link com.soltetra.evsavel.util.json.JSONObject}类型的JSON对象
   */
  public void onRecordStart(EvsaVelResult result, JSONObject jb);
  
  /**
   * 录像完成回调
   * @param result 	录像完成操作状态
   * @param jb		{@link com.soltetra.evsavel.util.json.JSONObject}类型的JSON对象
   */
  public void onRecordDone(EvsaVelResult result, JSONObject jb);
}
