// Stand-in for the RTK engine's server (native library "bdrtk", not to be had here). It does single
// point positioning: at the end of each epoch of Android raw measurements it turns the received
// satellite times into pseudoranges and solves receiver position and clock by least squares, with
// the satellite positions and clocks of the navigation file, read as SP3 (the positions of its last
// epoch). No base station or carrier-phase (RTK) processing: every fix is SINGLE.
package com.baidu.location.rtk.rtklib;

import com.baidu.location.rtk.rtklib.constants.SolutionStatus;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RtkServer {
  public interface RtkServerListener {
    void onStatusChange(RtkServerStreamStatus streamStatus, RtkControlResult controlResult);
  }

  private static final double C = 299792458.0;
  private static final long WEEK_NANOS = 604800L * 1000000000L;
  private static final long BDT_NANOS = 14000000000L;            // BeiDou time is GPS time - 14 s
  private static final long GPS_TO_UNIX_MS = 315964800000L - 18000L; // GPS epoch, 18 leap seconds

  private RtkServerListener listener;
  private RtkServerSettings settings = new RtkServerSettings();
  private int status;
  private final Map<String, double[]> satellites = new HashMap<>(); // "G05" -> x, y, z (m), clock (s)
  private final List<double[]> epoch = new ArrayList<>();           // satellite x, y, z, pseudorange
  private long epochGpsNanos;
  private RtkControlResult result = new RtkControlResult();
  private Solution last;
  private final List<Solution> buffer = new ArrayList<>();

  public void setListener(RtkServerListener listener) { this.listener = listener; }

  public void setServerSettings(RtkServerSettings settings) { this.settings = settings; }

  public synchronized boolean start() {
    if (settings.navFile != null) readSP3(settings.navFile);
    status = 1;
    return true;
  }

  public synchronized void stop() { status = 0; }

  public int getStatus() { return status; }

  public void startLog() {
  }

  public void stopLog() {
  }

  public RtkServerObservationStatus getBaseObservationStatus(RtkServerObservationStatus s) { return s; }

  public RtkServerObservationStatus getRoverObservationStatus(RtkServerObservationStatus s) { return s; }

  public RtkServerStreamStatus getStreamStatus(RtkServerStreamStatus s) { return s; }

  public RtkControlResult getRtkStatus(RtkControlResult r) { return result; }

  public synchronized Solution[] readSolutionBuffer() {
    Solution[] out = buffer.toArray(new Solution[0]);
    buffer.clear();
    return out;
  }

  /**
   * Reads the satellite lines "PG05 x y z clock" (km, microseconds) of an SP3 file; a file that
   * does not end in its "EOF" line (one still being written) is left unread.
   */
  public synchronized void readSP3(String path) {
    Map<String, double[]> read = new HashMap<>();
    try (BufferedReader in = new BufferedReader(new FileReader(path))) {
      for (String line; (line = in.readLine()) != null; ) {
        if (line.startsWith("EOF")) satellites.putAll(read);
        if (line.length() < 4 || line.charAt(0) != 'P') continue;
        String[] f = line.substring(4).trim().split("\\s+");
        read.put(line.substring(1, 4).replace(' ', '0'), new double[]{Double.parseDouble(f[0]) * 1E3,
            Double.parseDouble(f[1]) * 1E3, Double.parseDouble(f[2]) * 1E3, Double.parseDouble(f[3]) * 1E-6});
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** No antenna corrections in the stand-in. */
  public void readSatAnt(String path) {
  }

  /** The stand-in decodes no receiver's raw stream. */
  public boolean readRawData(byte[] data) { return false; }

  /** The stand-in makes no differential (base station) solution. */
  public void setBaseStationData(byte[] data) {
  }

  /** type 1: a new navigation file has been downloaded. */
  public void updateSoNav(int type) {
    if (type == 1 && settings.navFile != null) readSP3(settings.navFile);
  }

  /** epochState: 0 first measurement of an epoch, 1 middle, 2 last (then the epoch is solved). */
  public synchronized void setAndroidRawData(int epochState, int constellation, int band, long timeNanos,
      long fullBiasNanos, double timeOffsetNanos, long receivedSvTimeNanos, float carrierFrequencyHz,
      double accumulatedDeltaRangeMeters, double pseudorangeRateMetersPerSecond, int state,
      int accumulatedDeltaRangeState, int svid, double cn0DbHz) {
    if (status == 0) return;
    if (epochState == 0) epoch.clear();
    epochGpsNanos = timeNanos - fullBiasNanos;
    char sys = constellation == 1 ? 'G' : constellation == 32 ? 'E' : constellation == 8 ? 'C' : 0;
    double[] sat = satellites.get(String.format(Locale.US, "%c%02d", sys, svid));
    if (sys != 0 && (settings.navSys & constellation) != 0 && sat != null) {
      long tRx = epochGpsNanos % WEEK_NANOS - (sys == 'C' ? BDT_NANOS : 0);
      double pseudorange = (tRx - receivedSvTimeNanos + timeOffsetNanos) * 1E-9 * C + sat[3] * C;
      epoch.add(new double[]{sat[0], sat[1], sat[2], pseudorange});
    }
    if (epochState != 2) return;
    Solution solution = solve();
    result = new RtkControlResult(solution);
    if (solution != null) buffer.add(solution);
    if (listener != null) listener.onStatusChange(new RtkServerStreamStatus(), result);
  }

  /** Least squares for x, y, z and the receiver clock (m), started at the Earth's centre. */
  private Solution solve() {
    int n = epoch.size();
    if (n < 4) return null;
    double[] x = new double[4];
    double[][] q = null;
    double rms = 0;
    for (int iter = 0; iter < 10; iter++) {
      double[][] a = new double[4][4];
      double[] b = new double[4];
      double sum = 0;
      for (double[] m : epoch) {
        double dx = m[0] - x[0], dy = m[1] - x[1], dz = m[2] - x[2];
        double r = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double[] h = {-dx / r, -dy / r, -dz / r, 1};
        double v = m[3] - (r + x[3]);
        sum += v * v;
        for (int i = 0; i < 4; i++) {
          b[i] += h[i] * v;
          for (int j = 0; j < 4; j++) a[i][j] += h[i] * h[j];
        }
      }
      rms = Math.sqrt(sum / n);
      q = invert(a);
      if (q == null) return null;
      double step = 0;
      for (int i = 0; i < 4; i++) {
        double d = 0;
        for (int j = 0; j < 4; j++) d += q[i][j] * b[j];
        x[i] += d;
        step += d * d;
      }
      if (step < 1E-8) break;
    }
    long utcMillis = epochGpsNanos / 1000000L + GPS_TO_UNIX_MS;
    double[] pv = {x[0], x[1], x[2], 0, 0, 0};
    if (last != null && utcMillis > last.getTime().getUtcTimeMillis()) {
      double dt = (utcMillis - last.getTime().getUtcTimeMillis()) / 1000.0;
      for (int i = 0; i < 3; i++) pv[3 + i] = (x[i] - last.getPosVelocity()[i]) / dt;
    }
    double pdop = Math.sqrt(q[0][0] + q[1][1] + q[2][2]);
    last = new Solution(SolutionStatus.SINGLE, pv, pdop * rms, utcMillis);
    return last;
  }

  /** Gauss-Jordan inverse with partial pivoting; null when singular. */
  private static double[][] invert(double[][] a) {
    int n = a.length;
    double[][] m = new double[n][2 * n];
    for (int i = 0; i < n; i++) {
      System.arraycopy(a[i], 0, m[i], 0, n);
      m[i][n + i] = 1;
    }
    for (int c = 0; c < n; c++) {
      int p = c;
      for (int r = c + 1; r < n; r++) if (Math.abs(m[r][c]) > Math.abs(m[p][c])) p = r;
      if (Math.abs(m[p][c]) < 1E-12) return null;
      double[] t = m[c]; m[c] = m[p]; m[p] = t;
      double d = m[c][c];
      for (int j = 0; j < 2 * n; j++) m[c][j] /= d;
      for (int r = 0; r < n; r++) {
        if (r == c) continue;
        double f = m[r][c];
        for (int j = 0; j < 2 * n; j++) m[r][j] -= f * m[c][j];
      }
    }
    double[][] inv = new double[n][n];
    for (int i = 0; i < n; i++) System.arraycopy(m[i], n, inv[i], 0, n);
    return inv;
  }
}
