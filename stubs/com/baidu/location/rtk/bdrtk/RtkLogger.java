// Stand-in for the RTK engine's (native library "bdrtk") solution logger; it writes nothing.
package com.baidu.location.rtk.bdrtk;

import android.location.Location;

public class RtkLogger {
  public void start() {
  }

  public void flushAndClose() {
  }

  public void requestClose() {
  }

  public void onLocationChanged(Location location, double lon, double lat, double height, double heading,
                                double distance, double radius, long time, int statusId) {
  }
}
