/*
 * Holds one action request: an action type, a pass level and a face circle given by its centre and
 * radius. getJsonObject turns these into a flat JSON object with lowercase keys.
 */
package com.soltetra.evsavel.ai.param;

import com.soltetra.evsavel.util.json.JSONObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LdParam {

    /**
     * Values meant for setActionType; they are sent unchanged as actiontype.
     */
    public static final int BRAC_AI_LD_ACTION_BLINK = 1;//眨眨眼
    public static final int BRAC_AI_LD_ACTION_MOUTH = 2;//张嘴
    public static final int BRAC_AI_LD_ACTION_HEAD_TO_LEFT = 3;//向左摇头
    public static final int BRAC_AI_LD_ACTION_HEAD_TO_RIGHT = 4;//向右摇头
    public static final int BRAC_AI_LD_ACTION_NOD = 5;//点头
    public static final int BRAC_AI_LD_ACTION_YAW = 6;//摇头

    /**
     * Source-only marker with no value list, so the compiler does not check arguments against the
     * constants above.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BRAC_AI_LD_ACTION {

    }

    /**
     *    actiontype, 指定需要做什么动作
     */
    private int actionType;

    /**
     *    passlevel, 指定构造人脸的级别
     */
    private int passLevel;

    /**
     *    circlex, 人脸中心点的x坐标
     */
    private int circleX;

    /**
     *    circley, 人脸中心点的y坐标
     */
    private int circleY;

    /**
     *    circler, 人脸大小
     */
    private int circleR;

    public int getActionType() {
        return actionType;
    }

    public void setActionType(@BRAC_AI_LD_ACTION int actionType) {
        this.actionType = actionType;
    }

    public int getPassLevel() {
        return passLevel;
    }

    public void setPassLevel(int passLevel) {
        this.passLevel = passLevel;
    }

    public int getCircleX() {
        return circleX;
    }

    public void setCircleX(int circleX) {
        this.circleX = circleX;
    }

    public int getCircleY() {
        return circleY;
    }

    public void setCircleY(int circleY) {
        this.circleY = circleY;
    }

    public int getCircleR() {
        return circleR;
    }

    public void setCircleR(int circleR) {
        this.circleR = circleR;
    }

    /**
     * Builds a new object on each call with keys that differ from the field names; setting
     * actionType 1 and circleX 320 gives
     * {"actiontype":1,"passlevel":0,"circlex":320,"circley":0,"circler":0}, since unset fields go
     * out as 0.
     */
    public JSONObject getJsonObject(){
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("actiontype", actionType);
        jsonObject.put("passlevel", passLevel);
        jsonObject.put("circlex", circleX);
        jsonObject.put("circley", circleY);
        jsonObject.put("circler", circleR);
        return jsonObject;
    }
}
