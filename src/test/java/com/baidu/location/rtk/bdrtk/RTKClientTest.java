package com.baidu.location.rtk.bdrtk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.GnssClock;
import android.location.GnssMeasurement;
import android.location.GnssMeasurementsEvent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import com.baidu.location.rtk.rtklib.RtkControlResult;
import com.baidu.location.rtk.rtklib.RtkServerStreamStatus;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class RTKClientTest {
    private static final double C = 299792458.0, LAT = 31.2, LON = 121.5, H = 20;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    private final RTKClient.RTKListener listener = new RTKClient.RTKListener() {
        public void getLocation(RTKLocation location) { events.add(location); }
        public void getStatus(RtkServerStreamStatus status, RtkControlResult rtkStatus) { }
        public void startCallback(RTKClient.InitResult result) { events.add(result); }
    };

    private void serve(String nav, String options) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (final String[] file : new String[][]{{"/locnd", nav}, {"/loccf", options}}) {
            server.createContext(file[0], ex -> {
                requests.add(ex.getRequestMethod() + " " + file[0] + " " + new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
                byte[] body = file[1] == null ? new byte[0] : file[1].getBytes("UTF-8");
                ex.sendResponseHeaders(file[1] == null ? 404 : 200, body.length == 0 ? -1 : body.length);
                ex.getResponseBody().write(body);
                ex.close();
            });
        }
        server.start();
        ShareUtil.s(app, "rtk_server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void waitFor(Object event) throws InterruptedException {
        for (int i = 0; i < 100 && !events.contains(event); i++) TimeUnit.MILLISECONDS.sleep(50);
        assertTrue(events + " lacks " + event, events.contains(event));
    }

    private static double[] ecef(double lat, double lon, double h, double[] enu) {
        double p = Math.toRadians(lat), l = Math.toRadians(lon), e2 = 1 / 298.257223563 * (2 - 1 / 298.257223563);
        double n = 6378137 / Math.sqrt(1 - e2 * Math.sin(p) * Math.sin(p));
        return new double[]{(n + h) * Math.cos(p) * Math.cos(l) - Math.sin(l) * enu[0] - Math.sin(p) * Math.cos(l) * enu[1] + Math.cos(p) * Math.cos(l) * enu[2],
                (n + h) * Math.cos(p) * Math.sin(l) + Math.cos(l) * enu[0] - Math.sin(p) * Math.sin(l) * enu[1] + Math.cos(p) * Math.sin(l) * enu[2],
                (n * (1 - e2) + h) * Math.sin(p) + Math.cos(p) * enu[1] + Math.sin(p) * enu[2]};
    }

    @Test
    public void downloadedConfigsStartTheServiceWhoseMeasurementsGiveAFix() throws Exception {
        // Six GPS satellites around the receiver (SP3 positions) and the times it received them at.
        StringBuilder sp3 = new StringBuilder(String.format("%-1000s%n", "/* test orbits"));
        long timeNanos = 5_000_000_000L, tow = 345_600_000_000_000L, gps = 2400 * 604_800_000_000_000L + tow;
        List<GnssMeasurement> measurements = new ArrayList<>();
        int[][] azEl = {{0, 80}, {60, 30}, {130, 45}, {200, 25}, {270, 50}, {330, 20}};
        for (int i = 0; i < azEl.length; i++) {
            double az = Math.toRadians(azEl[i][0]), el = Math.toRadians(azEl[i][1]), range = 20_000e3 + 400e3 * i;
            double[] sat = ecef(LAT, LON, H, new double[]{range * Math.cos(el) * Math.sin(az), range * Math.cos(el) * Math.cos(az), range * Math.sin(el)});
            sp3.append(String.format(Locale.US, "PG%02d %14.6f %14.6f %14.6f %10.6f%n", i + 1, sat[0] / 1e3, sat[1] / 1e3, sat[2] / 1e3, 0.0));
            GnssMeasurement m = new GnssMeasurement();
            m.setSvid(i + 1);
            m.setTimeOffsetNanos(0);
            m.setConstellationType(1);
            m.setCarrierFrequencyHz(1575.42e6f);
            m.setReceivedSvTimeNanos(tow - Math.round((range + 150) / C * 1e9)); // receiver clock 150 m ahead
            measurements.add(m);
        }
        GnssClock clock = new GnssClock();
        clock.setTimeNanos(timeNanos);
        clock.setFullBiasNanos(timeNanos - gps);
        serve(sp3.append("EOF\n").toString(), "pos1-navsys=1\n");

        // Android's part: the service that RTKClient binds and starts.
        ServiceController<RtkService> service = Robolectric.buildService(RtkService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RtkService.class), service.get().onBind(null));
        RTKClient client = RTKClient.getInstance();
        client.init(app);
        client.registerRTKListener(listener);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearStartedServices(); // the binding
        client.start();
        Intent start = null;
        for (int i = 0; i < 100 && (start = shadowOf(app).getNextStartedService()) == null; i++) TimeUnit.MILLISECONDS.sleep(50);
        assertEquals(RtkService.ACTION_START, start.getAction());
        assertTrue(requests.toString(), requests.contains("POST /loccf qt=dbd"));
        service.withIntent(start).startCommand(0, 1);
        assertTrue(client.isServiceStart());
        waitFor(RTKClient.InitResult.RTK_INIT_OK);

        LocationManager locationManager = app.getSystemService(LocationManager.class);
        Location gpsFix = new Location(LocationManager.GPS_PROVIDER);
        gpsFix.setLatitude(31);
        gpsFix.setLongitude(121);
        gpsFix.setAccuracy(8);
        shadowOf(locationManager).simulateLocation(gpsFix);
        shadowOf(Looper.getMainLooper()).idle();
        GnssMeasurementsEvent event = new GnssMeasurementsEvent.Builder().setClock(clock).setMeasurements(measurements).build();
        shadowOf(locationManager).simulateGnssMeasurementsEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
        RTKLocation fix = (RTKLocation) events.get(events.size() - 1);
        assertEquals(LAT, fix.getLat(), 2e-5);
        assertEquals(LON, fix.getLon(), 2e-5);
        assertEquals(H, fix.getHeight(), 3);
        assertEquals(AccType.LOW, fix.getAcctype());
        assertEquals(8, fix.getRadius(), 1e-6);

        // Five minutes on with no location: the third status after that sends the error broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.MINUTES);
        for (int i = 0; i < 3; i++) shadowOf(locationManager).simulateGnssMeasurementsEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.baidu.rtk.error", shadowOf(app).getBroadcastIntents().get(0).getAction());

        client.stop();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertTrue(!client.isServiceStart());
        client.unInit();

        // The log switch is on: the service wrote the measurements and the client its own lines.
        for (String dir : new String[]{"rtklog", "rtklogs"}) {
            File[] logs = null;
            for (int i = 0; i < 100 && (logs == null || logs.length == 0 || logs[0].length() == 0); i++) {
                TimeUnit.MILLISECONDS.sleep(50);
                logs = new File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), dir).listFiles();
            }
            assertTrue(dir, logs != null && logs.length == 1 && logs[0].length() > 0);
        }
    }

    @Test
    public void failedDownloadsReportTheirErrorsAndStartNothing() throws Exception {
        serve(null, null);
        RTKClient client = RTKClient.getInstance();
        client.init(app);
        client.registerRTKListener(listener);
        shadowOf(app).clearStartedServices();
        client.start();
        waitFor(RTKClient.InitResult.RTK_NAVI_CFG_DOWNLOAD_ERR);
        waitFor(RTKClient.InitResult.RTK_OPTION_CFG_DWONLOAD_ERR);
        assertNull(shadowOf(app).getNextStartedService());
        client.unInit();
    }

    @Test
    public void anErrorPageForTheOptionsIsReportedAsAFailedDownload() throws Exception {
        serve(null, null);
        server.removeContext("/loccf");
        server.createContext("/loccf", ex -> {
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes("UTF-8");
            ex.sendResponseHeaders(502, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        RTKClient client = RTKClient.getInstance();
        client.init(app);
        client.registerRTKListener(listener);
        client.start();
        waitFor(RTKClient.InitResult.RTK_NAVI_CFG_DOWNLOAD_ERR);
        waitFor(RTKClient.InitResult.RTK_OPTION_CFG_DWONLOAD_ERR);
        client.unInit();
    }
}
