// Stand-in for the RTK engine's (native library "bdrtk") geoid model choice.
package com.baidu.location.rtk.rtklib.constants;

public enum GeoidModel {
  EMBEDDED
}
