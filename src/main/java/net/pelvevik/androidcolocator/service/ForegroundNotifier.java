/*
 * Holds a service with the text, icon and channel of the notification it shows, and reports
 * whether that service runs in the foreground.
 */
package net.pelvevik.androidcolocator.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;

/**
 * The service and the notification it shows when the server asks it to run in the foreground.
 */
public final class ForegroundNotifier {

    public final Service service;
    public final Context context;
    public final String notificationText;
    public final int notificationIcon;
    public final String channelId;

    public ForegroundNotifier(Service service, Context context, String notificationText, int notificationIcon,
            String channelId) {
        this.service = service;
        this.context = context;
        this.notificationText = notificationText;
        this.notificationIcon = notificationIcon;
        this.channelId = channelId;
    }

    public boolean isForeground() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE sets no practical limit on the list; recent Android versions return
        // only the caller's own services here.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            // The first entry with the service's class name decides; if the service is not
            // running, the answer is false.
            if (info.service.getClassName().equals(service.getClass().getName())) {
                return info.foreground;
            }
        }
        return false;
    }
}
