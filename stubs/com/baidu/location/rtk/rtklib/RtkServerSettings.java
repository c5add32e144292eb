// Stand-in for the RTK engine's (native library "bdrtk") server settings: where the navigation
// (SP3) file lies and which constellations (RtkService's FLAG_* bits) take part in a fix.
package com.baidu.location.rtk.rtklib;

public class RtkServerSettings {
  public String navFile;
  public int navSys = -1;
}
