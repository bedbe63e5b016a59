package com.belritix.app.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.belritix.app.receiver.LockScreenReceiver;

/**
 * Runs while a lock screen is enabled: keeps LockScreenReceiver registered for the screen going off
 * and on, broadcasts a manifest cannot declare.
 */
public class LockScreenService extends Service {

    private LockScreenReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new LockScreenReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // The receiver is registered here and unregistered in onDestroy, so each service instance
        // holds exactly one registration.
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system kills the process, it recreates the service, and onCreate registers the
        // receiver again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
