/*
 * Declares the callbacks that a liveness run reports through. The existing comments group them
 * into start and finish, action result, face position and occlusion, progress, and final result.
 * Every method returns void, so an implementer only receives events.
 */
package com.jalvirex.faceliveness.liveness;

import java.util.ArrayList;

public interface LivenessEventListener {

    /*----------------------处理开始结束回调---------------------*/

    void processStart();
    void processFinish();

    /*----------------------动作识别结束回调---------------------*/
    void actionPass();
    void actionNotpass();

    void onOtherErrorTip(String tip);

    /*----------------------人脸识别结束回调---------------------*/
    void onFaceMiss();

    /**
     * The two step counts arrive together, so an implementer can show one against the other.
     */
    void onMotionUpdate(int welfareStep, int totalStep);

    //人脸角度
    void onFaceAngleFail();

    //人脸遮挡检测
    void onOcclusionEye();
    /**
     * The occlusion callbacks take no argument, so each face part has its own method.
     */
    void onOcclusionBrow();
    void onOcclusionChin();
    void onOcclusionFace();
    void onOcclusionMouth();
    void onOcclusionNose();

    //人脸超出画面
    void onFaceOutOfBound();

    /**
     * AbsLivenessEventListener supplies a log-only default for this one and for onFaceTooClose.
     */
    void onFaceTooFar();

    void onFaceTooClose();

    //活体检测中
    void onFaceChecking(int percents);


    //活体检测异常
    void onError(String error);


    //活体检测最终结果
    void onCompleted(String bestImage,ArrayList<String> bestImages, ArrayList<String> images);

    //失败
    void onFailed(String customMsg,String errorMsg);
}
