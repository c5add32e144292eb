// Stand-in for the RTK engine's (native library "bdrtk") raw measurement record: one satellite's
// Android GNSS measurement as the service hands it to RtkServer.setAndroidRawData.
package com.baidu.location.rtk.rtklib;

public class RawMeasurement {
  private int constellation, band, state, accumulatedDeltaRangeState, svid;
  private long timeNanos, fullBiasNanos, receivedSvTimeNanos;
  private double timeOffsetNanos, accumulatedDeltaRangeMeters, pseudorangeRateMetersPerSecond, cn0DbHz;
  private float carrierFrequencyHz;

  public int getConstellation() { return constellation; }
  public void setConstellation(int v) { constellation = v; }
  public int getBand() { return band; }
  public void setBand(int v) { band = v; }
  public long getTimeNanos() { return timeNanos; }
  public void setTimeNanos(long v) { timeNanos = v; }
  public long getFullBiasNanos() { return fullBiasNanos; }
  public void setFullBiasNanos(long v) { fullBiasNanos = v; }
  public double getTimeOffsetNanos() { return timeOffsetNanos; }
  public void setTimeOffsetNanos(double v) { timeOffsetNanos = v; }
  public long getReceivedSvTimeNanos() { return receivedSvTimeNanos; }
  public void setReceivedSvTimeNanos(long v) { receivedSvTimeNanos = v; }
  public float getCarrierFrequencyHz() { return carrierFrequencyHz; }
  public void setCarrierFrequencyHz(float v) { carrierFrequencyHz = v; }
  public double getAccumulatedDeltaRangeMeters() { return accumulatedDeltaRangeMeters; }
  public void setAccumulatedDeltaRangeMeters(double v) { accumulatedDeltaRangeMeters = v; }
  public int getAccumulatedDeltaRangeState() { return accumulatedDeltaRangeState; }
  public void setAccumulatedDeltaRangeState(int v) { accumulatedDeltaRangeState = v; }
  public double getPseudorangeRateMetersPerSecond() { return pseudorangeRateMetersPerSecond; }
  public void setPseudorangeRateMetersPerSecond(double v) { pseudorangeRateMetersPerSecond = v; }
  public int getState() { return state; }
  public void setState(int v) { state = v; }
  public int getSvid() { return svid; }
  public void setSvid(int v) { svid = v; }
  public double getCn0DbHz() { return cn0DbHz; }
  public void setCn0DbHz(double v) { cn0DbHz = v; }
}
