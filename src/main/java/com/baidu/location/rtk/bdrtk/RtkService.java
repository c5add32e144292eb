/*
 * Runs GNSS RTK positioning as an Android service built around one static RtkServer. processStart
 * configures and starts the server, then registers a raw-measurement callback, a GPS location
 * listener and, when logging is switched on, navigation-message and NMEA callbacks. Each
 * measurement event is split into per-satellite RawMeasurement records and fed to the server, each
 * marked as the first, middle or last record of the epoch. The server calls back onStatusChange,
 * where handleStatus turns the ECEF solution into latitude, longitude, speed and bearing, falls
 * back to the cached GPS fix when no solution has come for a second, and passes the result to
 * RTKClient's listeners. shutdown and onDestroy stop the server and remove the callbacks.
 */
package com.baidu.location.rtk.bdrtk;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.GnssClock;
import android.location.GnssMeasurement;
import android.location.GnssMeasurementsEvent;
import android.location.GnssNavigationMessage;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.baidu.location.rtk.bdrtk.settings.RtkSettings;
import com.baidu.location.rtk.rtklib.RawMeasurement;
import com.baidu.location.rtk.rtklib.RtkCommon;
import com.baidu.location.rtk.rtklib.RtkControlResult;
import com.baidu.location.rtk.rtklib.RtkSatelliteInfo;
import com.baidu.location.rtk.rtklib.RtkServer;
import com.baidu.location.rtk.rtklib.RtkServerObservationStatus;
import com.baidu.location.rtk.rtklib.RtkServerSettings;
import com.baidu.location.rtk.rtklib.RtkServerStreamStatus;
import com.baidu.location.rtk.rtklib.Solution;
import com.baidu.location.rtk.rtklib.constants.GeoidModel;
import com.baidu.location.rtk.rtklib.constants.SolutionStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Uses IntentService only for its started-service lifecycle. onHandleIntent is empty, and all work
 * runs on LocationManager callbacks and the RtkServer listener.
 */
public class RtkService
        extends IntentService
        implements RtkServer.RtkServerListener
{
  /**
   * onStartCommand matches these actions; a null intent is handled like ACTION_START.
   */
  public static final String ACTION_START = "RtkNaviService.START";
  public static final String ACTION_STOP  = "RtkNaviService.STOP";


  private static String LOG_TAG = "RtkService rtk";
  private final IBinder binder = new LocalBinder();
  /**
   * Counts status callbacks that found no location callback for 3 s after the first 5 minutes;
   * registerListeners resets it to 0.
   */
  private int errorCount = 0;

  private GnssFileLogger rtkNaviListener;
  private RTKLocation rtkLocation = new RTKLocation();
  /**
   * startTime is set by processStart and lastLocationTime by each location callback; handleStatus
   * compares both against the clock for its error check.
   */
  private long startTime, lastLocationTime;
  public static boolean running = false;

  /**
   * The latest GPS-provider fix, kept so handleStatus can report it when the RTK solution is
   * stale.
   */
  private double latitude=0,longitude=0,altitude=0;
  private float speed=0,bearing=0,accuracy=0;
  /**
   * lastSolutionTime is wall-clock time of the last accepted RTK fix, while lastUtcTime is the
   * solution's own UTC time, used to ignore a solution that did not advance.
   */
  private long lastGpsFixTime=0,lastSolutionTime=0,lastUtcTime=0;

  private int configDownloadFlag = 0;

  /**
   * Written by handleStatus and read by the location listener, which passes them to rtkLogger
   * alongside each Android fix.
   */
  private double solutionLatitude = 0;
  private double solutionLongitude = 0;
  private double solutionHeight = 0;
  private double solutionHeading = 0;
  private double solutionDistance = 0;
  private double solutionRadius = 0;
  private long solutionTime = 0;
  private int solutionStatusId = 0;

  /**
   * The position from the previous status callback; handleStatus compares against it to decide
   * whether the position moved.
   */
  private double lastLatitude = 0;
  private double lastLongitude = 0;

  private RtkLogger rtkLogger;
  private Timer scanTimer;
  private Timer configTimer;
  private HashMap<String, ArrayList<RtkSatelliteInfo>> satelliteCache = new HashMap<>();
  private static double FREQ_L1 = 1.57542E9;
  private static double FREQ_THRESHOLD = 1E8;
  private static double FREQ_L5 = 1.17645E9;
  /**
   * Carrier frequencies in units of 10.23 MHz: 1575.42 / 10.23 = 154 and 1176.45 / 10.23 = 115.
   */
  private static int CODE_L1 = 154;
  private static int CODE_B1 = 153;
  private static int CODE_L5 = 115;
  private long fullBiasNanos;
  /**
   * Distinct powers of two, so each constellation is one bit; the value goes to the server as
   * RawMeasurement's constellation.
   */
  private static int FLAG_NONE = 0;
  private static int FLAG_GPS = 1;
  private static int FLAG_QZSS = 2;
  private static int FLAG_GLONASS = 4;
  private static int FLAG_BEIDOU = 8;
  private static int FLAG_SBAS = 16;
  private static int FLAG_GALILEO = 32;
  private static int FLAG_IRNSS = 64;
  private static int FLAG_EXTRA = 128;

  // Maps a carrier frequency to a band by its multiple of 10.23 MHz.
  private int carrierFrequencyToBand(final float carrierFrequencyHz) {
    // For example, 1575.42 MHz / 10.23 MHz = 154.0 rounds to 154 (band 1), 1176.45 MHz gives 115
    // (band 5), and 1561.098 MHz gives 152.6, rounded to 153 (band 2).
    final int freqCode = Math.round(carrierFrequencyHz / 10230000.f);
    // Any code of 154 or more maps to band 1, not only an exact match.
    if (freqCode >= CODE_L1) {
      return 1;
    } else if (freqCode == CODE_L5) {
      return 5;
    } else if (freqCode == CODE_B1) {
      return 2;
    }
    // -1 tells handleMeasurements to skip the measurement.
    return -1;
  }

  private void sendErrorBroadcast()
  {
    // Sent by handleStatus once errorCount reaches 3, and again on each later failing check,
    // because the counter is not reset there.
    Intent broadcastIntent = new Intent("com.baidu.rtk.error");
    sendBroadcast(broadcastIntent);
  }


  private void handleMeasurements(final GnssMeasurementsEvent measurementsEvent)
  {

    // One clock reading serves the whole event, so every record of the epoch carries the same
    // timeNanos and fullBiasNanos.
    final GnssClock clock = measurementsEvent.getClock();
    long timeNanos = clock.getTimeNanos();
    fullBiasNanos = clock.getFullBiasNanos();
    Collection<GnssMeasurement> gnssMeasurements = measurementsEvent.getMeasurements();

    List<GnssMeasurement> inSatellite = new ArrayList<GnssMeasurement>();

    for (GnssMeasurement measurement : gnssMeasurements)
    {
      // Only constellation types 1, 3, 4, 5 and 6 are kept; positions below are counted within
      // this filtered list.
      if (measurement.getConstellationType() != 1 && measurement.getConstellationType() != 3
              && measurement.getConstellationType() != 5 && measurement.getConstellationType() != 6 && measurement.getConstellationType() != 4)
        continue;
      inSatellite.add(measurement);
    }

    int currentSatellitepos = 0;
    for (GnssMeasurement measurement : inSatellite)
    {
      RawMeasurement rawMeasurement = new RawMeasurement();
      int constellationFlag = FLAG_NONE;
      if (measurement.getConstellationType() == 1)
      {
        constellationFlag = FLAG_GPS;
      }
      else if (measurement.getConstellationType() == 3)
      {
        constellationFlag = FLAG_GLONASS;
      }
      else if (measurement.getConstellationType() == 5)
      {
        constellationFlag = FLAG_GALILEO;
      }
      else if(measurement.getConstellationType() == 6)
      {
        constellationFlag = FLAG_BEIDOU;
      }
      else if(measurement.getConstellationType() == 4)
      {
        constellationFlag = FLAG_SBAS;
      }
      else {
        if (currentSatellitepos == inSatellite.size() - 1) {
          rawMeasurement.setConstellation(FLAG_GPS);
          setAndroidData(2, rawMeasurement);
          Util.log("rtk send measurement end3");
        }
        currentSatellitepos++;
        continue;
      }

      int band = -1;
      rawMeasurement.setConstellation(constellationFlag);
      if (measurement.hasCarrierFrequencyHz()) {
        band = carrierFrequencyToBand(measurement.getCarrierFrequencyHz());
        // A measurement with an unknown band is not sent. If it is last in the list, the partly
        // filled record is still sent with state 2 so that the server sees the epoch end.
        if (band == -1) {
          if (currentSatellitepos == inSatellite.size() - 1) {
            setAndroidData(2, rawMeasurement);
            Util.log("rtk send measurement end2");
          }
          currentSatellitepos++;
          continue;
        }
      }

      // For type 5, band 2 is remapped to 1 and band 5 is kept. For other types the band goes
      // through unchanged, including -1 when no carrier frequency was reported.
      if(measurement.getConstellationType() == 5) {
        if (band == 2) {
          band = 1;
          rawMeasurement.setBand(band);
        } else if (band == 5) {
          rawMeasurement.setBand(band);
        }
      }else {
        rawMeasurement.setBand(band);
      }

      long timeOffsetNanos = fullBiasNanos;
      rawMeasurement.setTimeNanos(timeNanos);
      rawMeasurement.setFullBiasNanos(timeOffsetNanos);
      rawMeasurement.setTimeOffsetNanos(measurement.getTimeOffsetNanos());
      rawMeasurement.setReceivedSvTimeNanos(measurement.getReceivedSvTimeNanos());
      // 0 stands in when the device reports no carrier frequency.
      rawMeasurement.setCarrierFrequencyHz(measurement.hasCarrierFrequencyHz() ? measurement.getCarrierFrequencyHz() : 0.0F);
      rawMeasurement.setAccumulatedDeltaRangeMeters(measurement.getAccumulatedDeltaRangeMeters());
      rawMeasurement.setPseudorangeRateMetersPerSecond(measurement.getPseudorangeRateMetersPerSecond());
      rawMeasurement.setState(measurement.getState());
      rawMeasurement.setAccumulatedDeltaRangeState(measurement.getAccumulatedDeltaRangeState());
      rawMeasurement.setSvid(measurement.getSvid());
      rawMeasurement.setCn0DbHz(measurement.getCn0DbHz());

      // 0 = first measurement of the epoch, 1 = middle, 2 = last
      int state = -1;

      // The position counts skipped measurements too, so state 2 goes to whichever record sits
      // last in the filtered list.
      if (currentSatellitepos == 0)
      {
        state = 0;
      }
      else if (currentSatellitepos != inSatellite.size() - 1)
      {
        state = 1;
      }
      else
      {
        state = 2;
        Util.log("rtk send measurement end1");
      }

      setAndroidData(state, rawMeasurement);
      currentSatellitepos++;
    }
  }

  private void handleStatus(RtkServerStreamStatus streamStatus,
                            RtkControlResult controlResult)
  {

    // Listeners always get non-null objects, because empty ones replace missing arguments.
    if (streamStatus == null)
      streamStatus = new RtkServerStreamStatus();
    if (controlResult == null)
      controlResult = new RtkControlResult();
    // The current navStatus is forwarded on every callback, and a value of 1 is cleared after
    // forwarding, so it reaches the server only once.
    updateSoNav(RTKClient.getInstance().navStatus);
    if (RTKClient.getInstance().navStatus == 1){
      RTKClient.getInstance().navStatus = 0;
    }

    // Solution handling and location delivery run only when listeners are registered; the error
    // check at the end runs either way.
    List<RTKClient.RTKListener> listeners = RTKClient.getInstance().getListeners();
    if (listeners != null && listeners.size() > 0)
    {
      controlResult.getRtkTest();

      // An exception from one listener ends the loop for the rest, but not the solution handling
      // below.
      try{
        for (RTKClient.RTKListener listener : listeners) {
          listener.getStatus(streamStatus, controlResult);

        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      Solution solution = controlResult.getSolution();
      if (solution != null) Util.log("solution = " +solution.toString());
      // Milliseconds since the last solution's UTC time; it stays 0 when there is no solution
      // status, so the check below rejects that case.
      long utcTime = 0L;
      if (solution != null && solution.getSolutionStatus() != null) {
        utcTime = solution.getTime().getUtcTimeMillis();
        utcTime = utcTime - lastUtcTime;
      }

      if (solution !=null && solution.getSolutionStatus()!=null){
        // These cached values feed rtkLogger and are filled whenever a status exists, even for
        // solutions the check below rejects.
        RtkCommon.Position3d point3d = RtkCommon.ecef2pos(solution.getPosition());
        solutionLatitude = Math.toDegrees(point3d.getLat());
        solutionLongitude = Math.toDegrees(point3d.getLon());
        solutionHeight = point3d.getHeight();
        solutionTime = solution.getTime().getUtcTimeMillis();
        solutionStatusId = solution.getSolutionStatus().getRtklibId();
        double[] vel = solution.getPosVelocity();
        RtkCommon.Position3d velocity = new RtkCommon.Position3d(vel[3],vel[4],vel[5]);
        RtkCommon.Position3d vel_ = RtkCommon.ecef2enu(point3d.getLat(),point3d.getLon(),velocity);
        solutionDistance = Math.sqrt(vel_.getX() * vel_.getX() + vel_.getY() * vel_.getY());
        // acos(north / horizontal speed) gives the angle from north; for example east -1 and north
        // 0 give acos(0) = 90°, and a negative east turns that into 360 - 90 = 270. A zero speed
        // gives 0/0 = NaN, and the heading becomes 0.
        double fai = Math.toDegrees(Math.acos(vel_.getY()/solutionDistance));
        if(Double.isNaN(fai)){
          solutionHeading = 0;
        }else{
          if (vel_.getX()<0){
            solutionHeading = 360-fai;
          }
        }
        solutionRadius = solution.getRadius();
      }else{
        solutionLatitude   = 0;
        solutionLongitude = 0;
        solutionHeight = 0;
        solutionTime = 0;
        solutionStatusId = 0;
        solutionHeading = 0;
        // With no solution the cached radius is 5, and the status id 0 makes the accuracy override
        // below use the GPS accuracy.
        solutionRadius = 5;
      }

      double lat = 0,lon= 0,alt = 0,locSpeed  = 0,locBearing = 0,locAccuracy = 0;
      long currentTime = System.currentTimeMillis();
      // A fix is taken from the solution only when its status id is neither 0 nor 8 and its UTC
      // time moved forward since the previous callback.
      if(solution !=null && solution.getSolutionStatus()!=null && solution.getSolutionStatus().getRtklibId()!= 0 && solution.getSolutionStatus().getRtklibId()!=8
          && utcTime > 1e-9){


        RtkCommon.Position3d point3d = RtkCommon.ecef2pos(solution.getPosition());
        lat = Math.toDegrees(point3d.getLat());
        lon = Math.toDegrees(point3d.getLon());
        double[] vel = solution.getPosVelocity();
        RtkCommon.Position3d velocity = new RtkCommon.Position3d(vel[3],vel[4],vel[5]);
        RtkCommon.Position3d vel_ = RtkCommon.ecef2enu(point3d.getLat(),point3d.getLon(),velocity);
        locSpeed = Math.sqrt(vel_.getX() * vel_.getX() + vel_.getY() * vel_.getY());
        // Unlike the speed, r includes the vertical part. For example east 3, north 4, up 0 gives
        // r = 5 and acos(4/5) ≈ 36.87°, and a positive east keeps 36.87.
        double r = Math.sqrt(vel_.getX() * vel_.getX() + vel_.getY() * vel_.getY() + vel_.getZ() * vel_.getZ());
        double fai = Math.toDegrees(Math.acos(vel_.getY()/r));
        if(Double.isNaN(fai)){
          locBearing = 0;
        }else{
          if (vel_.getX()<0){
            locBearing = 360-fai;
          }else{
            locBearing = fai;
          }
        }
        locAccuracy = solution.getRadius();
        alt = point3d.getHeight();
        lastSolutionTime = System.currentTimeMillis();

        if(String.valueOf(lat).equals(Double.MIN_VALUE)||String.valueOf(lon).equals(Double.MIN_VALUE)
            || lat == 0 || lon == 0) {
          return;
        }
      }else {
        // fall back to the last GPS fix once the RTK solution is older than a second
        if(currentTime - lastSolutionTime >= 1000) {
          locBearing  = bearing;
          lat = latitude;
          lon = longitude;
          alt = altitude;
          locSpeed = speed;
          locAccuracy = accuracy;
        } else {
          // Within a second of the last accepted solution, lat, lon and alt stay 0 and only the
          // accuracy is set, to 1.
          locAccuracy = 1;
        }
      }

      // For status ids other than 1, 2 and 7, the reported accuracy is the GPS accuracy, whatever
      // source gave the position.
      if(solutionStatusId != 2 && solutionStatusId != 1 && solutionStatusId != 7){
        locAccuracy = accuracy;
      }

      // Delivery needs a GPS fix under 1500 ms old, and then either both coordinates changed by
      // more than 1e-9 since the last callback, or the fix is at least 1000 ms old. For example, a
      // fix 1200 ms old delivers even when the position is unchanged.
      if((currentTime - lastGpsFixTime < 1500) && ((Math.abs(lat-lastLatitude)>1e-9 && Math.abs(lon-lastLongitude)>1e-9)||currentTime-lastGpsFixTime>=1000)) {
        for (RTKClient.RTKListener listener : listeners) {
          if (solution != null){
            // The accuracy type comes from the current solution's status, and the time from the
            // cached solutionTime, which is 0 when the solution had no status.
            listener.getLocation(rtkLocation.update(lat, lon, alt, locSpeed, locBearing, locAccuracy, SolutionStatus.toAccType(solution.getSolutionStatus()), solutionTime));
            Util.log("get rtklocation = " + rtkLocation.toString());
          }
        }
      }
      // Stored whether or not anything was delivered, so the next callback compares against this
      // one.
      lastLatitude = lat;
      lastLongitude = lon;

      if(solution !=null && solution.getSolutionStatus()!=null){
        lastUtcTime = solution.getTime().getUtcTimeMillis();
      }
    }

    // For example, 6 minutes after start with no location callback for 4 s, each status callback
    // adds 1, and the third one sends the error broadcast.
    if (System.currentTimeMillis() - startTime >= 5*60*1000&&System.currentTimeMillis() - lastLocationTime >= 3*1000 )
    {
      errorCount++;
      if (errorCount >= 3){
        sendErrorBroadcast();
        }
    }
  }

  @Override
  public int onStartCommand(Intent intent,
                            int flags,
                            int startId) {
    final String action = intent != null ? intent.getAction() : null;
    if (intent == null || TextUtils.equals(action, ACTION_START))
    {
      processStart();
    }
    else if (TextUtils.equals(action, ACTION_STOP))
    {
      shutdown();
    }
    // IntentService's own onStartCommand queues the intent for the worker, which stops the service
    // after the empty onHandleIntent. Skipping it for ACTION_START keeps a started service alive.
    if (intent != null && !TextUtils.equals(action, ACTION_START))
    {
      super.onStartCommand(intent, flags, startId);
    }
    // START_STICKY lets the system restart the service with a null intent, which the check above
    // treats as a start.
    return START_STICKY;
  }

  /**
   * Static helpers act on the shared static server, so they work without a service instance.
   */
  private static void loadSp3File(String filePath)
  {
    RtkServer server = rtkServer;
    if (server != null)
    {
      server.readSP3(filePath);
    }
  }

  private static void loadSatAnt(String atx)
  {
    RtkServer server = rtkServer;
    if (server != null)
    {
      server.readSatAnt(atx);
    }
  }

  private final boolean feedRawData(byte[] data)
  {
    RtkServer server = rtkServer;
    return server != null && server.readRawData(data);
  }

  /**
   * epoch is 0, 1 or 2, for the first, a middle or the last record of one measurement event, and
   * the fields are passed to the native side one by one.
   */
  public final void setAndroidData(int epoch,
                                   RawMeasurement rawMeasurement)
  {
    RtkServer server = rtkServer;
    if (server != null)
    {
      server.setAndroidRawData(epoch,
              rawMeasurement.getConstellation(),
              rawMeasurement.getBand(),
              rawMeasurement.getTimeNanos(),
              rawMeasurement.getFullBiasNanos(),
              rawMeasurement.getTimeOffsetNanos(),
              rawMeasurement.getReceivedSvTimeNanos(),
              rawMeasurement.getCarrierFrequencyHz(),
              rawMeasurement.getAccumulatedDeltaRangeMeters(),
              rawMeasurement.getPseudorangeRateMetersPerSecond(),
              rawMeasurement.getState(),
              rawMeasurement.getAccumulatedDeltaRangeState(),
              rawMeasurement.getSvid(),
              rawMeasurement.getCn0DbHz());
    }
  }

  public final void setBaseStationData(byte[] data)
  {
    RtkServer server = rtkServer;
    if (server != null)
    {
      server.setBaseStationData(data);
    }
  }

  /**
   * Called on every status callback with RTKClient's navStatus.
   */
  public final void updateSoNav(int type)
  {
    RtkServer server = rtkServer;
    if (server != null)
    {
      server.updateSoNav(type);
    }
  }


  @SuppressLint("MissingPermission")
  private void registerListeners()
  {
    // A new session starts with no errors counted and the silence timer measured from now.
    errorCount = 0;
    lastLocationTime =System.currentTimeMillis();
    if ( Util.hasGnssAndLogPermissions(this))
    {
      LocationManager locationManager =
              (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

      try
      {

         // File loggers start only when RTKClient's log switch is on; startLog can start them
         // later.
         if((rtkNaviListener!=null) && RTKClient.getInstance().getLogSwitch()) rtkNaviListener.start();
         if((rtkLogger!=null) && RTKClient.getInstance().getLogSwitch()) rtkLogger.start();
         locationManager.registerGnssMeasurementsCallback(measurementsCallback);

         locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);

        // Navigation-message and NMEA callbacks are registered only with logging on, while
        // unregisterListeners removes them without checking.
        if((rtkNaviListener!=null) && RTKClient.getInstance().getLogSwitch()){
          locationManager.registerGnssNavigationMessageCallback(navigationCallback);
          locationManager.addNmeaListener(nmeaListener);
        }


        // A new Timer each time, because a cancelled Timer cannot be rescheduled. It downloads the
        // config at once and then every 5 minutes.
        configTimer = new Timer();
        configTimer.scheduleAtFixedRate(new TimerTask() {
          @Override
          public void run() {
            RTKClient.getInstance().downloadCfgFile();
            configDownloadFlag = 1;
          }
        }, 0, 5*60*1000);

      }
      catch (SecurityException e)
      {
        e.printStackTrace();
      }
    }
  }

  private void stopRtk()
  {
    // The foreground state is dropped even when the server is not running.
    stopForeground(true);
    if (isServiceStarted())
    {
      // The server is stopped before the callbacks are removed, and nothing is removed if the
      // status reports it stopped.
      rtkServer.stop();
      unregisterListeners();
    }
  }

  private void unregisterListeners()
  {
    if (Util.hasGnssAndLogPermissions(this))
    {
      LocationManager locationManager =
              (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
      try
      {
          if(rtkNaviListener!=null) {
              rtkNaviListener.requestClose();
          }
         if(rtkLogger!=null) rtkLogger.requestClose();
         locationManager.unregisterGnssMeasurementsCallback(measurementsCallback);
         locationManager.removeUpdates(locationListener);
         locationManager.unregisterGnssNavigationMessageCallback(navigationCallback);
         locationManager.removeNmeaListener(nmeaListener);
         // Cancelling the timers stops further config downloads.
         if(scanTimer!=null) scanTimer.cancel();
         if(configTimer!=null) configTimer.cancel();
      }
      catch (SecurityException e)
      {
        e.printStackTrace();
      }
    }
  }

  private void shutdown()
  {
    // running is cleared before stopping, then stopSelf ends the service, and onDestroy calls
    // stopRtk again.
    running = false;
    stopRtk();
    stopSelf();
  }

  public void processStart()
  {
    // These run before the started check, so a repeated start while running restarts the 5-minute
    // grace period of the error check.
    startTime = System.currentTimeMillis();
    running = true;
    if (isServiceStarted())
    {
      return;
    }

    // The settings must be set before start, which the server reads when starting.
    RtkServerSettings settings = RtkSettings.readSettings(this);
    rtkServer.setServerSettings(settings);
    boolean success = rtkServer.start();
    if (success)
    {
      registerListeners();
      String appDir = Util.getApplicationDirectory();

      SharedPreferences kseachPreference = getBaseContext().getSharedPreferences("SolutionOutputSettings", MODE_PRIVATE);
      String geoidModelString = kseachPreference.getString("geoid_model", GeoidModel.EMBEDDED.name());
      // valueOf throws IllegalArgumentException if the stored name matches no GeoidModel constant.
      GeoidModel geoidModel = GeoidModel.valueOf(geoidModelString);
      rtkCommon = new RtkCommon(geoidModel);


      // The antenna file path is built from the application directory, as
      // <appDir>/files/data/igs05.atx.
      loadSatAnt(appDir + File.separator + "files" + File.separator + "data" + File.separator + "igs05.atx");

      // RTKClient learns the outcome of both branches, so callers waiting on start get a result
      // either way.
      RTKClient.getInstance().updateStartResult(RTKClient.InitResult.RTK_INIT_OK);
    }
    else
    {
      RTKClient.getInstance().updateStartResult(RTKClient.InitResult.RTK_SERVICE_START_ERR);
    }
  }

  /**
   * Unlike registerListeners, this ignores the log switch.
   */
  public void startLog()
  {
      if(rtkNaviListener!=null) rtkNaviListener.start();
      if(rtkLogger!=null) rtkLogger.start();

      if (rtkServer != null)
    {
      rtkServer.startLog();
    }
  }

  /**
   * Loggers are flushed and closed here, while unregisterListeners only requests a close.
   */
  public void stopLog()
  {
      if (rtkNaviListener!=null) rtkNaviListener.flushAndClose();
      if (rtkLogger!=null) rtkLogger.flushAndClose();
      if (rtkServer != null)
    {
      rtkServer.stopLog();
    }

  }


  /**
   * Static, so every service instance shares one server, and its status decides isServiceStarted;
   * onCreate points its listener at the newest instance.
   */
  private static final RtkServer rtkServer = new RtkServer();
  private RtkCommon rtkCommon;

  public RtkService()
  {
    super(RtkService.class.getSimpleName());
  }

  LocationListener locationListener = new LocationListener()
  {
    @Override
    public void onLocationChanged(Location location)
    {
        if(rtkNaviListener!=null) {
            rtkNaviListener.onLocationChanged(location);
        }



        if(rtkLogger!=null) rtkLogger.onLocationChanged(location,solutionLongitude,solutionLatitude,solutionHeight,solutionHeading,solutionDistance,solutionRadius,solutionTime,solutionStatusId);
        // This timestamp is what the silence check in handleStatus measures.
        lastLocationTime =System.currentTimeMillis();

        // Narrowed to float because that is the type later stored in preferences.
        float Bdlatitude = (float) location.getLatitude();
        float Bdlongitude = (float) location.getLongitude();
        // Only GPS-provider fixes refresh the cache and lastGpsFixTime, which gate location
        // delivery in handleStatus.
        if(location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
          latitude = location.getLatitude();
          longitude = location.getLongitude();
          altitude = location.getAltitude();
          speed =location.getSpeed();
          bearing =location.getBearing();
          accuracy = location.getAccuracy();
          lastGpsFixTime = System.currentTimeMillis();
          // small random offset applied to the raw GPS fix
          double randomNum = new Random().nextDouble()*0.5-0.25;
          latitude+=randomNum*0.00001;
          longitude+=randomNum*0.00001;
          altitude+=randomNum*0.00001;
        }
        // Saved only for latitude strictly between 0 and 90 and longitude strictly between 0 and
        // 180; for example, latitude -33 is not saved.
        if (Bdlatitude > 0 && Bdlatitude < 90 && Bdlongitude > 0 && Bdlongitude < 180) {
            ShareUtil.s(RtkService.this,"KEY_LAT", Bdlatitude);
            ShareUtil.s(RtkService.this,"KEY_LON", Bdlongitude);
        }

    }

    @Override
    public void onProviderDisabled(String provider)
    {
    }

    @Override
    public void onProviderEnabled(String provider)
    {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
    }
  };


  GnssMeasurementsEvent.Callback measurementsCallback =
          new GnssMeasurementsEvent.Callback()
          {
            @Override
            public void onGnssMeasurementsReceived(GnssMeasurementsEvent measurementsEvent)
            {
              super.onGnssMeasurementsReceived(measurementsEvent);
              // The server gets the measurements before the file logger sees the event.
              handleMeasurements(measurementsEvent);
              if(rtkNaviListener!=null) rtkNaviListener.onMeasurementsReceived(measurementsEvent);
            }
          };

  private final OnNmeaMessageListener nmeaListener = new OnNmeaMessageListener()
  {
    @Override
    public void onNmeaMessage(String message, long timestamp)
    {
      if(rtkNaviListener!=null) rtkNaviListener.onNmeaMessage(timestamp, message);
    }
  };

  private final GnssNavigationMessage.Callback navigationCallback =
          new GnssNavigationMessage.Callback()
          {
            @Override
            public void onGnssNavigationMessageReceived(GnssNavigationMessage event)
            {
              if(rtkNaviListener!=null) rtkNaviListener.onNavigationMessage(event);
            }

            @Override
            public void onStatusChanged(int status)
            {
              if (rtkNaviListener!=null) rtkNaviListener.onStop(status);
            }
          };

  /**
   * For in-process binding: a bound client calls getService to reach this instance directly.
   */
  public class LocalBinder extends Binder {
    public RtkService getService() {
          return RtkService.this;
      }
    }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {

  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // The listener is set before anything starts, so status callbacks reach handleStatus.
    rtkServer.setListener(this);
    rtkNaviListener = new GnssFileLogger(this);
    rtkLogger = new RtkLogger();

  }

  @Override
  public void onDestroy()
  {
    stopRtk();
  }

  public boolean isServiceStarted()
  {
    // Any nonzero server status counts as started.
    return rtkServer.getStatus() != 0;
  }

  @Override
  public void onStatusChange(RtkServerStreamStatus streamStatus, RtkControlResult controlResult)
  {
    handleStatus(streamStatus, controlResult);
  }

  public int getServerStatus()
  {
    return rtkServer.getStatus();
  }


  /**
   * These getters fill and return the caller's object, so one instance can be reused across polls.
   */
  public final RtkServerObservationStatus getBaseObservationStatus(RtkServerObservationStatus baseObservationStatus)
  {
    return rtkServer.getBaseObservationStatus(baseObservationStatus);
  }

  public final RtkServerObservationStatus getRoverObservationStatus(RtkServerObservationStatus roverObservationStatus)
  {
    return rtkServer.getRoverObservationStatus(roverObservationStatus);
  }

  public final RtkServerStreamStatus getStreamStatus(RtkServerStreamStatus solutionStreamStatus)
  {
    return rtkServer.getStreamStatus(solutionStreamStatus);
  }

  public RtkControlResult getRtkStatus(RtkControlResult rtkStatus)
  {
    return rtkServer.getRtkStatus(rtkStatus);
  }

  public Solution[] readSolutionBuffer()
  {
    return rtkServer.readSolutionBuffer();
  }

  private static boolean isClose(double v1,
                                 double v2,
                                 double threshold)
  {
    return Math.abs(v1 - v2) < threshold;
  }

  private void forwardBaseStationData(byte[] data) {
    setBaseStationData(data);
  }

}
