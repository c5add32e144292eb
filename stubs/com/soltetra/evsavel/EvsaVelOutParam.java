/* Stand-in for the video-call core's out-parameter holder (native engine, not available here). */
package com.soltetra.evsavel;

public class EvsaVelOutParam {
    private int intValue;
    private String strValue = "";

    public int GetIntValue() { return intValue; }
    public void SetIntValue(int v) { intValue = v; }
    public String GetStrValue() { return strValue; }
    public void SetStrValue(String v) { strValue = v; }
}
