// Stand-in for the RTK engine's (native library "bdrtk") solution status, with RTKLIB's ids.
package com.baidu.location.rtk.rtklib.constants;

import com.baidu.location.rtk.bdrtk.AccType;

public enum SolutionStatus {
  FIX(1), FLOAT(2), SINGLE(5);

  private final int rtklibId;

  SolutionStatus(int rtklibId) { this.rtklibId = rtklibId; }

  public int getRtklibId() { return rtklibId; }

  public static AccType toAccType(SolutionStatus status) {
    if (status == FIX) return AccType.HIGH;
    return status == FLOAT ? AccType.NORMAL : AccType.LOW;
  }
}
