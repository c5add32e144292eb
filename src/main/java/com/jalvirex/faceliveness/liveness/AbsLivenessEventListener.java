/*
 * Gives log-only defaults for seven of the liveness callbacks, each writing one fixed info message
 * under the tag "livenessEvent". The class stays abstract, so a subclass must still implement the
 * other fourteen interface methods.
 */
package com.jalvirex.faceliveness.liveness;

import android.util.Log;

import java.util.ArrayList;

public abstract class AbsLivenessEventListener implements LivenessEventListener {
    @Override
    public void onFaceOutOfBound() {
        Log.i("livenessEvent", "人脸超出画面");
    }

    @Override
    public void onFaceTooFar() {
        Log.i("livenessEvent", "离摄像头太远了");
    }

    @Override
    public void onFaceTooClose() {
        Log.i("livenessEvent", "离摄像头太近了");
    }

    @Override
    public void onFaceChecking(int percents) {
        // The percents argument is not logged, so every progress update writes the same message.
        Log.i("livenessEvent", "活体检测中...");
    }

    @Override
    public void onError(String error) {
        Log.i("livenessEvent", "活体检测异常");
    }

    @Override
    public void onCompleted(String bestImage, ArrayList<String> bestImages, ArrayList<String> images) {
        // None of the image arguments reach the log.
        Log.i("livenessEvent", "活体检测完成");
    }

    @Override
    public void onFailed(String customMsg, String errorMsg) {
        // Only errorMsg is logged; customMsg is dropped.
        Log.i("livenessEvent", errorMsg);
    }
}
