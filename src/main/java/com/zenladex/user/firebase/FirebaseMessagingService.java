/*
 * Receives push messages through Firebase Cloud Messaging and turns each data payload into a
 * system notification that opens MainActivity when tapped. onNewToken saves the registration token
 * in the app preferences, where PrefMgr.getDevToken can read it later. onMessageReceived pulls
 * title, body and type from the data map and hands them to sendNotification. sendNotification
 * builds the tap intent, a custom sound and the notification itself, and on Android 8.0 and later
 * it first registers a high-importance channel that carries that sound.
 */
package com.zenladex.user.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import com.google.firebase.messaging.RemoteMessage;
import com.zenladex.user.MainActivity;
import com.zenladex.user.PhillifeApp;
import com.zenladex.user.R;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService
{
    private static final String TAG = FirebaseMessagingService.class.getSimpleName();


    private PhillifeApp m_app = null;

    @Override
    public void onNewToken(String token)
    {
        // Runs whenever FCM issues or rotates the token, and the newest value overwrites the old
        // one under the same preference key.
        PhillifeApp.getInstance().getPreference().setDevToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        m_app = (PhillifeApp) getApplicationContext();

        // Only the data map is read, so any notification block sent with the message is ignored
        // here.
        String strTitle = remoteMessage.getData().get("title");
        String strBody = remoteMessage.getData().get("body");
        String strType = remoteMessage.getData().get("type");

        // A message without a body is dropped silently, but a missing title is allowed and passes
        // through as null.
        if(strBody == null)
            return;

        // Falls back to 0 when type is absent or not numeric: "abc" and a null type both make
        // Integer.valueOf throw NumberFormatException, so 0 is kept.
        int nType = 0;
        try {
            nType = Integer.valueOf(strType);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        sendNotification(strTitle, strBody, nType);
    }

    private void sendNotification(String strTitle, String strContent, int type)
    {
        // MainActivity gets title, content and push_type as extras so it can react to the push
        // that was tapped.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("title", strTitle);
        intent.putExtra("content", strContent);
        intent.putExtra("push_type", type);
        // Clearing the task makes a tap start MainActivity fresh rather than on top of whatever
        // screens are already open.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Request code 0 with FLAG_UPDATE_CURRENT means every push reuses one PendingIntent, and
        // its extras are replaced by the newest message.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The sound is addressed as a raw resource URI built from the package name and the
        // resource id.
        Uri sound_uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.dung_dadang);

        Bitmap largeImage = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher);

        Notification notification = null;
        String CHANNEL_ID = "my_channel";
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Android 8.0. 이상 버전
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Creating a channel with an id that already exists is accepted, but the system keeps
            // the sound set when the channel was first created.
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "andong", importance);
            mChannel.setSound(sound_uri, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            );
            manager.createNotificationChannel(mChannel);

            notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(largeImage)
                    .setContentIntent(pIntent)
                    .setAutoCancel(true)
                    .setContentTitle(strTitle)
                    .setContentText(strContent)
                    .build();
        }
        else    // Android 4.1. 이상 버전
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                notification = new Notification.Builder(getApplicationContext())
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(largeImage)
                        .setContentIntent(pIntent)
                        .setAutoCancel(true)
                        .setContentTitle(strTitle)
                        .setContentText(strContent).build();
            }
        }

        // The fixed id 1 makes each new push replace the previous notification instead of stacking
        // beside it.
        manager.notify(1, notification);
    }
}
