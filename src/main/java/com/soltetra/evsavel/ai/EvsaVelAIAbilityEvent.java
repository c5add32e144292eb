package com.soltetra.evsavel.ai;

import com.soltetra.evsavel.util.json.JSONObject;
import com.soltetra.evsavel.main.EvsaVelResult;

/**
 * Progress and result of one AI task.
 */
public interface EvsaVelAIAbilityEvent {
    void onAIPrepare(String taskId);
    void onAIResult(String taskId, JSONObject result);
    void onAIFinish(String taskId);
    void onAIError(String taskId, EvsaVelResult result);
}
