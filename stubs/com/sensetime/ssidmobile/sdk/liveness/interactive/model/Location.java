// Stand-in for the SenseTime interactive liveness SDK (native engine and licensed models that
// cannot be had here): the face's place in a frame.
package com.sensetime.ssidmobile.sdk.liveness.interactive.model;

public class Location {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public Location(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public String toString() {
        return "Location[" + left + "," + top + "," + right + "," + bottom + "]";
    }
}
