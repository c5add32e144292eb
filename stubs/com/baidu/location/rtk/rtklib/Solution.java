// Stand-in for the RTK engine's (native library "bdrtk") solution: ECEF position and velocity (m,
// m/s), its status, an accuracy radius (m) and its time.
package com.baidu.location.rtk.rtklib;

import com.baidu.location.rtk.rtklib.constants.SolutionStatus;

import java.util.Locale;

public class Solution {
  private final SolutionStatus status;
  private final double[] posVelocity;
  private final double radius;
  private final Time time;

  public Solution(SolutionStatus status, double[] posVelocity, double radius, long utcTimeMillis) {
    this.status = status;
    this.posVelocity = posVelocity;
    this.radius = radius;
    this.time = new Time(utcTimeMillis);
  }

  public SolutionStatus getSolutionStatus() { return status; }

  public RtkCommon.Position3d getPosition() {
    return new RtkCommon.Position3d(posVelocity[0], posVelocity[1], posVelocity[2]);
  }

  public double[] getPosVelocity() { return posVelocity; }

  public double getRadius() { return radius; }

  public Time getTime() { return time; }

  @Override
  public String toString() {
    return String.format(Locale.US, "%s %.3f %.3f %.3f r=%.2f t=%d", status, posVelocity[0], posVelocity[1],
        posVelocity[2], radius, time.getUtcTimeMillis());
  }

  public static class Time {
    private final long utcTimeMillis;

    Time(long utcTimeMillis) { this.utcTimeMillis = utcTimeMillis; }

    public long getUtcTimeMillis() { return utcTimeMillis; }
  }
}
