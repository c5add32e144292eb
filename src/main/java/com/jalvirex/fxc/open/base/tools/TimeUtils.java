/*
 * Formats a count of seconds as minutes and seconds separated by a colon. The two methods give the
 * same output under 600 seconds and differ in how they pad minutes from 10 upward.
 */
package com.jalvirex.fxc.open.base.tools;

/**
 * @ClassName TimeUtils.java
 * @Description 时间工具类
 */
public class TimeUtils {

    /**
     * 将秒数格式化为 mm:ss
     *
     * @param situationInt
     * @return
     */
    public static String getTimeString(int situationInt) {
        // Under 60 seconds, the seconds are zero-padded after "00:", for example 7 gives "00:07".
        String chatTimeStr = "00:00";
        if (situationInt < 60) {
            if (situationInt < 10) {
                chatTimeStr = "00:0" + situationInt;
            } else {
                chatTimeStr = "00:" + situationInt;
            }
        } else {
            // The minutes part always gets one leading "0". Example: 125 gives 2 and 5, so
            // "02:05"; 754 gives 12 and 34, so "012:34".
            int sVar = situationInt % 60;
            int mVar = situationInt / 60;
            if (sVar < 10) {
                chatTimeStr = "0" + mVar + ":0" + sVar;
            } else if (sVar >= 10) {
                chatTimeStr = "0" + mVar + ":" + sVar;
            }
        }
        return chatTimeStr;
    }

    /**
     * 将秒数格式化为 mm:ss
     *
     * @param situation
     * @return
     */
    public static String calculateTime(int situation) {
        // Minutes are padded to two digits only when below 10, and there is no hours field.
        // Example: 754 gives "12:34", and 3725 gives "62:05".
        String chatTimeStr = "00:00";
        if (situation >= 60) {
            int mVar = situation / 60;
            int sVar = situation % 60;
            if (mVar >= 0 && mVar < 10) {
                if (sVar >= 0 && sVar < 10) {
                    chatTimeStr = "0" + mVar + ":0" + sVar;
                } else if (sVar >= 10) {
                    chatTimeStr = "0" + mVar + ":" + sVar;
                }
            } else if (mVar >= 10) {
                if (sVar >= 0 && sVar < 10) {
                    chatTimeStr = mVar + ":0" + sVar;
                } else if (sVar >= 10) {
                    chatTimeStr = mVar + ":" + sVar;
                }
            }
            return chatTimeStr;

        } else if (situation < 60) {
            // Seconds from 0 to 9 get a leading zero after "00:", for example 9 gives "00:09".
            if (situation >= 0 && situation < 10) {
                chatTimeStr = "00:0" + situation;
            } else {
                chatTimeStr = "00:" + situation;
            }
            return chatTimeStr;
        }
        return null;
    }

}
