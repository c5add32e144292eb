// Stand-in for the RTK engine's (native library "bdrtk") observation status; the stand-in keeps none.
package com.baidu.location.rtk.rtklib;

public class RtkServerObservationStatus {
}
