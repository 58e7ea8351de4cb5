package com.draverio.outdoorchef.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound and started by MainActivity so it outlives the activity. When the app's task is removed,
 * it clears the background temperature notification (id 0) that MainActivity posts while paused.
 */
public class PausedNotificationService extends Service {

    private final IBinder binder = new MyBinder();

    /**
     * Gives the binding activity this service, so it can start it as well.
     */
    public class MyBinder extends Binder {
        public PausedNotificationService service = PausedNotificationService.this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null)
            notificationManager.cancel(0);
        stopSelf();
    }
}
