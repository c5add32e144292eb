/*
 * Keeps the price push TCP client running inside an Android service. onCreate reads the static ip
 * and port, gets the shared TcpClient, starts its push thread and schedules a watchdog that
 * restarts that thread whenever it has died. onStartCommand either restarts the client or, while
 * it is running, retargets TcpClient's static address and clears sIsRun so the running thread
 * reconnects. onDestroy cancels the watchdog, shuts down its scheduler and stops the client.
 */
package com.android.thinkive.framework.push;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PricePushService extends Service {
    public static final String TAG = "======socket=======";
    /**
     * Read by onCreate, onStartCommand and the watchdog; onStartCommand ignores an empty ip.
     */
    public static String ip = null;
    public static String tempIp = null;
    public static int port;
    TcpClient mClient;

    //init ScheduledExecutorService
    private ScheduledExecutorService scheduler = Executors
            .newSingleThreadScheduledExecutor();
    /**
     * Handle of the periodic watchdog, kept so stopSchedule can cancel it.
     */
    private ScheduledFuture<?> beeperHandle = null;

    private final IBinder myBinder = new LocalBinder();

    private class LocalBinder extends Binder {
        PricePushService getService() {
            return PricePushService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    //the first time you start the service, this method was called
    @Override
    public void onCreate() {
        super.onCreate();
        tempIp = ip;
        mClient = TcpClient.getTcpClient(this, tempIp, port);
        mClient.start();
        // The watchdog first runs 60 seconds from now and then every 60 seconds until it is
        // cancelled.
        beepForAnHour();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!TextUtils.isEmpty(ip)) {
            // no live push thread yet: (re)start it, otherwise point the running client at the new address
            if (mClient == null ||  TcpClient.isNotLive()) {
                tempIp = ip;
                mClient = TcpClient.getTcpClient(this, tempIp, port);
                // If the client was null while a push thread is still alive, stop interrupts that
                // thread so start can spawn a fresh one for the new address.
                mClient.stop();
                mClient.start();
            }else{
                TcpClient.sServerIp = ip;
                tempIp = ip;
                TcpClient.sServerPort = port;
                if (TcpClient.sIsRun) {
                    // With sIsRun false, TcpClient.isConnect returns false, so the push loop calls
                    // connect and reopens the socket at the new sServerIp and sServerPort.
                    TcpClient.sIsRun = false;
                }
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The watchdog is cancelled before the client stops so it cannot start the client again
        // afterwards.
        stopSchedule();
        shutDownSchedule();
        if (mClient != null) {
            mClient.stop();
        }
    }

    public void beepForAnHour() {
        final Runnable beeper = new Runnable() {
            @Override
            public void run() {
                if (TcpClient.isNotLive()) {
                    if (mClient == null) {
                        mClient = TcpClient.getTcpClient(PricePushService.this, ip, port);
                    }
                    mClient.stop();
                    mClient.start();
                }
            }
        };

        beeperHandle = scheduler.scheduleAtFixedRate(beeper, 60, 60,
                TimeUnit.SECONDS);
    }

    /**
     * 关闭周期任务
     */
    private void stopSchedule() {
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                // Runs on the scheduler thread, queued before shutdown, so it executes after any
                // beeper run already in progress.
                beeperHandle.cancel(true);
            }
        }, 0, TimeUnit.SECONDS);
    }

    /**
     * 关闭线程池
     */
    private void shutDownSchedule() {
        scheduler.shutdown();
    }
}
