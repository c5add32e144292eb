// Stand-in for the RTK engine's (native library "bdrtk") coordinate helpers: WGS84 ECEF to
// geodetic position and ECEF vector to local east/north/up.
package com.baidu.location.rtk.rtklib;

import com.baidu.location.rtk.rtklib.constants.GeoidModel;

public class RtkCommon {
  private static final double RE = 6378137.0;
  private static final double FE = 1.0 / 298.257223563;

  /** Heights stay ellipsoidal: the stand-in has no geoid. */
  public RtkCommon(GeoidModel geoidModel) {
  }

  /** ECEF (m) to latitude, longitude (rad) and ellipsoidal height (m). */
  public static Position3d ecef2pos(Position3d r) {
    double e2 = FE * (2.0 - FE), r2 = r.x * r.x + r.y * r.y, z = r.z, zk = Double.MAX_VALUE, v = RE;
    while (Math.abs(z - zk) >= 1E-4) {
      zk = z;
      double sinp = z / Math.sqrt(r2 + z * z);
      v = RE / Math.sqrt(1.0 - e2 * sinp * sinp);
      z = r.z + v * e2 * sinp;
    }
    double lat = r2 > 1E-12 ? Math.atan(z / Math.sqrt(r2)) : (r.z > 0 ? Math.PI / 2 : -Math.PI / 2);
    double lon = r2 > 1E-12 ? Math.atan2(r.y, r.x) : 0;
    return new Position3d(lat, lon, Math.sqrt(r2 + z * z) - v);
  }

  /** An ECEF vector to east, north, up at latitude and longitude (rad). */
  public static Position3d ecef2enu(double lat, double lon, Position3d r) {
    double sp = Math.sin(lat), cp = Math.cos(lat), sl = Math.sin(lon), cl = Math.cos(lon);
    return new Position3d(-sl * r.x + cl * r.y,
        -sp * cl * r.x - sp * sl * r.y + cp * r.z,
        cp * cl * r.x + cp * sl * r.y + sp * r.z);
  }

  public static class Position3d {
    private final double x, y, z;

    public Position3d(double x, double y, double z) {
      this.x = x;
      this.y = y;
      this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public double getLat() { return x; }
    public double getLon() { return y; }
    public double getHeight() { return z; }
  }
}
