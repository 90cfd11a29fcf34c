/*
 * Runs a bound Android service that, each time it is started, posts a notification which opens
 * MtdActivity with the action "search" when tapped. Binding returns a LocalBinder, through which
 * clients in the same process reach the service object directly.
 */
package vn.welvorio.lvtd.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v7.app.NotificationCompat;
import android.widget.Toast;

import vn.welvorio.lvtd.activity.MtdActivity;
import vn.welvorio.lvtd_eve_free.R;

public class DictionaryService extends Service
{
    /**
     * One binder object is returned to every client that binds.
     */
    private final IBinder m_Binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent)
    {
        return m_Binder;
    }

    // Class for clients to access
    public class LocalBinder extends Binder
    {
        /**
         * Hands back the running service instance itself, not a proxy.
         */
        public DictionaryService getService()
        {
            return DictionaryService.this;
        }

    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        Toast.makeText(this, "Destroy dictionary service!", 500).show();
        super.onDestroy();
    }

    // Unique id to identify the notification.
    private static int HELLO_ID = 1;

    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);

        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

        int icon = R.drawable.notification_3;

        CharSequence contentTitle = getString(R.string.service_title);
        CharSequence contentText = getString(R.string.service_content_text);

        // The PendingIntent to launch our activity if the user selects this
        // notification
        Intent notificationIntent = new Intent(this, MtdActivity.class);
        notificationIntent.setAction("search");

        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent contentIntent = PendingIntent.getActivity(
                getApplicationContext(), 0, notificationIntent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(DictionaryService.this);
        // Auto-cancel removes the notification once the user taps it.
        builder.setContentTitle(contentTitle).setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                .setContentText(contentText).setSmallIcon(icon);

        builder.setColor(Color.GREEN);
        
        // Asks for a red light blinking 3000 ms on and 3000 ms off.
        builder.setLights(Color.RED, 3000, 3000);
        
        // Plays the system's default notification sound.
        builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        
        builder.setShowWhen(true);

        builder.setContentIntent(contentIntent);
        
        // Send the notification.
        mNotificationManager.notify(HELLO_ID, builder.build());
    }
}
