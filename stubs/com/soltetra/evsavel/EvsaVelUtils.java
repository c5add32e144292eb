/* Stand-in for the video-call core's utility class (native engine, not available here). */
package com.soltetra.evsavel;

public class EvsaVelUtils {
    public enum ScreenShareType { InSystem, InApp }
}
