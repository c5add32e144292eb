// Stand-in for the RTK engine's (native library "bdrtk") stream status; the stand-in keeps none.
package com.baidu.location.rtk.rtklib;

public class RtkServerStreamStatus {
}
