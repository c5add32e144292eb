/*
 * Static helpers for the video screens, with no shared state: they read user state from the
 * TChatSdk singleton, check connectivity, split id lists, add a fragment, check for null and
 * switch audio between speaker and earpiece.
 */
package com.jalvirex.fxc.tchat.video.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.jalvirex.tchat.TChatSdk;

public class TKVideoUtils {

    /**
     * 获取本地用户Id
     */
    public static int getUserId() {
        return TChatSdk.getInstance().GetUserStateInt(-1, 1);
    }

    /**
     * 获取用户名
     */
    public static String getUserName(int uid) {
        return TChatSdk.getInstance().GetUserStateString(uid, 4);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
        } else {
            // Returns true at the first network whose state is CONNECTED; a missing
            // ConnectivityManager, a null array or no connected entry all end in false.
            NetworkInfo[] startInfo = cm.getAllNetworkInfo();
            if (startInfo != null) {
                for (int i = 0; i < startInfo.length; i++) {
                    if (startInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * Keeps only the text before the first '|' and splits it on '&', e.g. "12&34|x" gives ["12",
     * "34"]; an input without '|' is split whole, and a null input throws NullPointerException.
     */
    public static String[] parseUserIds(String destIds) {
        String sArr1 = destIds.split("\\|")[0];
        String[] ids = sArr1.split("&");
        return ids;
    }
    /**
     * Both arguments are checked first, so a null throws before any transaction begins; the
     * fragment is added, not replaced, into container frameId and the commit runs asynchronously.
     */
    public static void addFragmentToActivity( @NonNull FragmentManager fragmentManager,
                                              @NonNull Fragment fragment, int frameId) {
        checkNotNull(fragmentManager);
        checkNotNull(fragment);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frameId, fragment);
        transaction.commit();
    }
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
    /**
     * Turning on only enables the speakerphone; turning off also routes output to the earpiece,
     * passes MODE_NORMAL as the activity's volume-control stream and sets the audio mode to
     * MODE_IN_CALL.
     */
    public static void setSpeakerphoneOn(Activity activity, boolean on) {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (on) {
            audioManager.setSpeakerphoneOn(true);
        } else {
            audioManager.setSpeakerphoneOn(false);// 关闭扬声器
            audioManager.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);
            //把声音设定成Earpiece（听筒）出来，设定为正在通话中
            activity.setVolumeControlStream(AudioManager.MODE_NORMAL);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
    }

}
