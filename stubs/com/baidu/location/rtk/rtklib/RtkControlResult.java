// Stand-in for the RTK engine's (native library "bdrtk") control result: the latest solution.
package com.baidu.location.rtk.rtklib;

public class RtkControlResult {
  private final Solution solution;

  public RtkControlResult() { this(null); }

  public RtkControlResult(Solution solution) { this.solution = solution; }

  public Solution getSolution() { return solution; }

  public boolean getRtkTest() { return solution != null; }
}
