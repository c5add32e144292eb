/*
 * Keeps a process-wide registry of AI robots keyed by robot id and routes JSON AI events to them.
 * createRobot builds a robot through EvsaVelAIRobot's factory and stores it. onAIEvent marks the
 * robot alive when a creation result with errorcode 0 arrives. A failed creation or a bad status
 * report marks the robot dead, notifies its listener, releases it and drops it from the map.
 * Ability results are handed to the robot, and getAllRobot lists only robots marked alive.
 */
package com.soltetra.evsavel.ai;

import com.soltetra.evsavel.EvsaVelCoreSDK;
import com.soltetra.evsavel.util.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EvsaVelAI {
    /**
     * Entries are keyed by getRobotId(); registering a robot whose id is already present
     * overwrites that entry in the map.
     */
    private Map<String, EvsaVelAIRobot> robotMap = new HashMap<>();
    private static EvsaVelAI evsaVelAI;
    
    private boolean tagFlag;

    /**
     * Lazily creates the shared instance with double-checked locking; the public constructor still
     * lets other code build separate instances with their own robot maps.
     */
    public static EvsaVelAI getInstance() {
        if (evsaVelAI == null) {
            synchronized (EvsaVelAI.class) {
                if (evsaVelAI == null) {
                    evsaVelAI = new EvsaVelAI();
                }
            }
        }
        return evsaVelAI;
    }

    public boolean isTagFlag() {
        return tagFlag;
    }

    public void setTagFlag(boolean tagFlag) {
        this.tagFlag = tagFlag;
    }

    public EvsaVelAI() {

    }
    
    /**
     * The map key is whatever id the factory assigned, so callers must use getRobotId() of the
     * returned robot for destroyRobot and for matching incoming events.
     */
    public EvsaVelAIRobot createRobot(EvsaVelAIEvent evsaVelAIEvent){
        EvsaVelAIRobot evsaVelAIRobot = EvsaVelAIRobot.createRobot(evsaVelAIEvent);
        robotMap.put(evsaVelAIRobot.getRobotId(), evsaVelAIRobot);
        return evsaVelAIRobot;
    }
    
    /**
     * Passes the caller's id to the factory, but the key is still read back from getRobotId()
     * rather than taken from the argument.
     */
    public EvsaVelAIRobot createRobot(String robotid, EvsaVelAIEvent evsaVelAIEvent){
        EvsaVelAIRobot evsaVelAIRobot = EvsaVelAIRobot.createRobot(robotid,evsaVelAIEvent);
        robotMap.put(evsaVelAIRobot.getRobotId(), evsaVelAIRobot);
        return evsaVelAIRobot;
    }

    /**
     * Returns a new list on each call, in HashMap order with no fixed sequence; robots whose
     * isAlive() is false are left out.
     */
    public List<EvsaVelAIRobot> getAllRobot() {
        List<EvsaVelAIRobot> evsaVelAIRobotList = new ArrayList<>();
        for (Map.Entry<String, EvsaVelAIRobot> robotEntry : robotMap.entrySet()) {
            if (robotEntry.getValue().isAlive()){
                evsaVelAIRobotList.add(robotEntry.getValue());
            }

        }
        return evsaVelAIRobotList;
    }

    /**
     * Calls destroyRobot without checking isAlive(), unlike destroyAllRobot, and removes the id
     * even when no robot was mapped to it.
     */
    public void destroyRobot(String robotid) {
        if (robotMap == null || robotMap.isEmpty() || robotid == null) {
            return;
        }
        EvsaVelAIRobot evsaVelAIRobot = robotMap.get(robotid);
        if (evsaVelAIRobot != null) {
            evsaVelAIRobot.destroyRobot();
            evsaVelAIRobot.release();
        }
        robotMap.remove(robotid);
    }

    public void destroyAllRobot() {
        if (robotMap == null || robotMap.isEmpty()){
            return;
        }
        // Removing through the iterator empties the map while walking it; calling robotMap.remove
        // inside the loop would throw ConcurrentModificationException.
        Iterator<Map.Entry<String, EvsaVelAIRobot>> iterator = robotMap.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<String, EvsaVelAIRobot> robotEntry = iterator.next();
            EvsaVelAIRobot evsaVelAIRobot = robotEntry.getValue();
            // Only live robots get destroyRobot, but every robot is released and removed.
            if (evsaVelAIRobot.isAlive()){
                evsaVelAIRobot.destroyRobot();
            }

            evsaVelAIRobot.release();
            iterator.remove();
        }
    }

    /**
     * Parse failures, a missing aievent and unknown robot ids are each reported through option
     * 135, and the event is dropped. Example:
     * {"aievent":1,"robotid":"r1","errorcode":0,"userid":7} sets robot r1 alive with user id 7 and
     * calls onRobotCreate("r1").
     */
    public void onAIEvent(String jsonString) {
        JSONObject aiObject = null;
        try {
            aiObject = new JSONObject(jsonString);
        } catch (Exception e) {
            // No return here; aiObject stays null, so the check below reports again and returns.
            EvsaVelCoreSDK.SetSDKOptionString(135, "EvsaVelAI Response Data not JsonObject type");
        }

        if (aiObject == null) {
            EvsaVelCoreSDK.SetSDKOptionString(135, "EvsaVelAI Response JsonObject Data is null");
            return;
        }
        int aiEvent = aiObject.optInt("aievent", -1);
        if (aiEvent == -1) {
            EvsaVelCoreSDK.SetSDKOptionString(135, "EvsaVelAI not find aiEvent");
            return;
        }
        String robotid = aiObject.optString("robotid");
        // Only events for robots registered through createRobot go on to the switch.
        if (!robotMap.containsKey(robotid)){
            EvsaVelCoreSDK.SetSDKOptionString(135,"EvsaVelAI not find robotId");
            return;
        }
        EvsaVelAIRobot aiRobot = robotMap.get(robotid);
        // 1 handles a creation result, 2 a status report, and 4 forwards to onAiAbilityResult; any
        // other value does nothing.
        switch (aiEvent) {
            case 1:
                // Without errorcode the message is ignored and the robot keeps its current alive
                // state.
                if (aiObject.has("errorcode")){
                    int i = aiObject.optInt("errorcode");
                    String strRobotid = aiObject.optString("robotid");
                    if (i == 0) {
                        //机器人创建成功
                        int userid = aiObject.optInt("userid");
                        if (aiRobot != null) {
                            aiRobot.setAlive(true);
                            aiRobot.setRobotUserId(userid);
                            aiRobot.getEvsaVelAIEvent().onRobotCreate(strRobotid);
                        }
                    } else {
                        //创建失败，释放该实例并移除
                        aiRobot.setAlive(false);
                        // A failed creation goes through the same teardown as a broken connection
                        // in case 2, without calling destroyRobot.
                        aiRobot.getEvsaVelAIEvent().onRobotDestroy(robotid);
                        aiRobot.release();
                        robotMap.remove(robotid);
                    }
                }
                break;
            case 2:
                if (aiObject.has("errorcode")){
                    int i = aiObject.optInt("errorcode");
                    // Every status report is logged through option 135 with the whole raw message,
                    // whatever its errorcode.
                    EvsaVelCoreSDK.SetSDKOptionString(135,"\u673a\u5668\u4eba\u72b6\u6001\u901a\u77e5" + aiObject.toString());
                    if (i == 0) {
                        //机器人状态连接正常
                    } else {
                        //机器人连接异常
                        if (aiRobot != null) {
                            //置为不活跃，通知调用层并释放实例
                            aiRobot.setAlive(false);
                            aiRobot.getEvsaVelAIEvent().onRobotDestroy(robotid);
                            aiRobot.release();
                            robotMap.remove(robotid);

                        }
                    }
                }
                break;
            case 4:
                if (aiRobot != null) {
                    // Receives the whole parsed message, including the aievent and robotid fields.
                    aiRobot.onAiAbilityResult(aiObject);
                }
                break;
        }
    }
}
