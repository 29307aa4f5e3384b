/*
 * Receives Firebase Cloud Messaging data messages and turns each one into a system notification,
 * chosen by the pushNotificationType entry of the data map. onMessageReceived drops messages with
 * an empty data map, logs the rest and hands them to handleMessage, which picks one of four
 * builders: new edition, new article, app update or plain message. The edition, article and update
 * builders put payload values into an Intent for SplashActivity, wrapped in a PendingIntent. The
 * plain message builder takes its title and body from the notification payload and sets no tap
 * action. Every path posts on the fcm_default_channel channel, creating it first on Android O and
 * later, and uses a notification id taken from the current time.
 */
package com.veldatra.wan;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.veldatra.wan.activity.SplashActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;
import com.dordator.BuildConfig;
import com.dordator.R;

import java.util.Map;

/**
 * The system creates this service for incoming message events and calls onMessageReceived on a
 * background thread, so blocking work inside it does not stall the UI.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The single channel id shared by every notification this service posts.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "fcm_default_channel";
    private NotificationManager notificationManager;
    private String TAG = "Notification";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Routing in handleMessage needs the data entries, so a message that carries only a
        // notification payload stops here.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "From: " + remoteMessage.getFrom());
            Log.d(TAG, "Notification Message Body: " + remoteMessage.getData());

            handleMessage(remoteMessage);
        }
    }

    /**
     * The data map must hold pushNotificationType, because a switch on a null String throws
     * NullPointerException. Values other than the four cases fall through and post nothing.
     * new_edition also passes the FCM message id on to SplashActivity. message receives the whole
     * RemoteMessage because it reads the notification payload as well as the data.
     */
    private void handleMessage(RemoteMessage remoteMessage) {
        // Logs every key/value pair at error level, including the full article content when it is
        // present.
        for (Map.Entry<String, String> stringStringEntry : remoteMessage.getData().entrySet()) {
            Log.e(TAG, stringStringEntry.getKey() + "::" + stringStringEntry.getValue());
        }
        switch (remoteMessage.getData().get("pushNotificationType")) {
            case "new_edition":
                // new edition notification
                newEdition(remoteMessage.getMessageId(), remoteMessage.getData());
                break;
            case "new_article":
                // new article notification
                newArticle(remoteMessage.getData());
                break;
            case "app_update":
                // app update notification
                checkUpdate(remoteMessage.getData());
                break;
            case "message":
                // message notification
                message(remoteMessage);
                break;
        }
    }

    private void setupChannel() {
        int adminChannelImportance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel adminChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, adminChannelImportance);
        adminChannel.setDescription("Channel Description");
        adminChannel.enableLights(true);
        adminChannel.setLightColor(android.graphics.Color.RED);
        adminChannel.enableVibration(true);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(adminChannel);
        }
    }

    /**
     * The message must carry a notification payload, because a null getNotification() would throw
     * at the title lookup. The subtitle comes from the alertSubtitle data entry. The accent colour
     * is white whenever uiMode differs from UI_MODE_NIGHT_NO and the brand blue only when it
     * equals it.
     */
    private void message(RemoteMessage remoteMessage) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // From Android O on, the channel settings govern sound, so setSound takes effect only on
        // older versions.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor((getResources().getConfiguration().uiMode != Configuration.UI_MODE_NIGHT_NO) ?
                        getResources().getColor(R.color.white) : getResources().getColor(R.color.dordaTorBlue))
                .setContentTitle(notification.getTitle())
                .setSubText(remoteMessage.getData().get("alertSubtitle"))
                .setContentText(notification.getBody())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notification.getBody()))
                .setSound(sound)
                .setAutoCancel(true);

        // On O and later a channel must exist before posting, and creating it again with the same
        // id keeps its existing importance. The id is the clock cast to int, which keeps its low
        // 32 bits and may be negative. Messages arriving in different milliseconds therefore get
        // separate notifications instead of replacing each other.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "channelName", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("channelDescription");
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
            notificationManager.notify((int) System.currentTimeMillis(), builder.build());
        } else {
            // Below O there are no channels, and the builder ignores the channel id.
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Build notification and notify NotificationManager
            notificationManager.notify((int) System.currentTimeMillis(), builder.build());
        }
    }

    /**
     * The article content rides on the tap Intent as the articleContent extra for SplashActivity.
     * NEW_TASK together with CLEAR_TASK starts SplashActivity in a fresh task and discards any
     * activities the app had open.
     */
    private void newArticle(Map<String, String> data) {


        String alertTitle = data.get("alertTitle");
        String alertBody = data.get("alertBody");
        String alertSubtitle = data.get("alertSubtitle");
        String articleImageURL = data.get("articleImageURL");
        String articleContent = data.get("articleContent");

        Intent openFeed = new Intent(this, SplashActivity.class);
        openFeed.putExtra("articleContent", articleContent);
        openFeed.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent;
        // Masking with 0xfffffff keeps the low 28 bits of the clock, so the request code is never
        // negative and at most 268435455. A different request code per push keeps the
        // PendingIntents apart, so one article's extras do not overwrite those of a notification
        // that is still showing.
        int pushId = (int) (System.currentTimeMillis() & 0xfffffff);

        // From Android 12 (S) every PendingIntent must declare its mutability, so FLAG_IMMUTABLE
        // is used. Older versions get FLAG_ONE_SHOT, which lets the intent fire only once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, pushId, openFeed,
                    PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, pushId, openFeed,
                    PendingIntent.FLAG_ONE_SHOT);
        }



        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder;


        // Without an image the subtitle is passed straight to setSubText, so a missing subtitle
        // just leaves the sub text off.
        if (articleImageURL == null || articleImageURL.isEmpty()) {
            builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setColor((getResources().getConfiguration().uiMode == Configuration.UI_MODE_NIGHT_NO) ?
                            getResources().getColor(R.color.white) : getResources().getColor(R.color.dordaTorBlue))
                    .setContentTitle(alertTitle)
                    .setSubText(alertSubtitle)
                    .setContentText(alertBody)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(alertBody))
                    .setContentIntent(pendingIntent)
                    .setSound(soundUri)
                    .setAutoCancel(true);
        } else {
            builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setColor((getResources().getConfiguration().uiMode == Configuration.UI_MODE_NIGHT_NO) ?
                            getResources().getColor(R.color.white) : getResources().getColor(R.color.dordaTorBlue))
                    .setContentTitle(alertTitle)
                    .setContentText(alertBody)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(alertBody))
                    .setContentIntent(pendingIntent)
                    .setSound(soundUri)
                    .setAutoCancel(true);
            try {
                // Picasso's get() fetches and decodes the bitmap synchronously and blocks until it
                // is done. Any failure is only printed, and the notification is still posted
                // without a large icon.
                builder.setLargeIcon(Picasso.get().load(articleImageURL).get());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On the image path the subtitle must be present, since isEmpty() is called on it. An
            // empty subtitle leaves the sub text unset.
            if (!alertSubtitle.isEmpty()) {
                builder.setSubText(alertSubtitle);
            }
        }


        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "channelName", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("channelDescription");
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
            notificationManager.notify((int) System.currentTimeMillis(), builder.build());
        } else {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Build notification and notify NotificationManager
            notificationManager.notify((int) System.currentTimeMillis(), builder.build());
        }


    }

    /**
     * Opens SplashActivity in a fresh task with the FCM message id and with publicationCode under
     * the newEdition extra key. alertSubtitle must be present: isEmpty() is called on it
     * unconditionally, so a payload without that key throws before anything is posted.
     */
    private void newEdition(String messageId, Map<String, String> data) {
        String alertTitle = data.get("alertTitle");
        String alertSubtitle = data.get("alertSubtitle");
        String alertBody = data.get("alertBody");
        String publicationCode = data.get("publicationCode");

        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("messageId", messageId);
        intent.putExtra("newEdition", publicationCode);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The request code is the clock masked to 28 bits, as in newArticle, so each push gets
            // a distinct PendingIntent.
            pendingIntent = PendingIntent.getActivity(this, (int) (System.currentTimeMillis() & 0xfffffff), intent,
                    PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, (int) (System.currentTimeMillis() & 0xfffffff), intent,
                    PendingIntent.FLAG_ONE_SHOT);
        }

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(alertTitle)
                .setContentText(alertBody)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(alertBody))
                .setColor((getResources().getConfiguration().uiMode == Configuration.UI_MODE_NIGHT_NO) ?
                        getResources().getColor(R.color.white) : getResources().getColor(R.color.dordaTorBlue))
                .setContentIntent(pendingIntent)
                .setSound(soundUri)
                .setAutoCancel(true);

        if (!alertSubtitle.isEmpty()) {
            notificationBuilder.setSubText(alertSubtitle);
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "channelName", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("channelDescription");
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
            notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
        } else {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Build notification and notify NotificationManager
            notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
        }
    }

    /**
     * appOS and newAppBuild must be present, and newAppBuild must parse as an int. Otherwise
     * parseInt throws NumberFormatException first, or equalsIgnoreCase throws
     * NullPointerException, before any check runs.
     */
    private void checkUpdate(Map<String, String> data) {

        String appOS = data.get("appOS");
        String newAppVersion = data.get("newAppVersion");
        int newAppBuild = Integer.parseInt(data.get("newAppBuild"));
        String appStoreURL = data.get("appStoreURL");

        // only notify when the pushed build is newer than this build
        if (appOS.equalsIgnoreCase("android") && newAppBuild > BuildConfig.VERSION_CODE) {
            // Reached only for an android payload whose build beats the installed one. For
            // example, newAppBuild 42 against VERSION_CODE 41 notifies, while 41 against 41 posts
            // nothing.
            String updateTitle = "App Update";

            // The store URL travels as the wanAppUpdate extra. CLEAR_TOP removes any activities
            // above an existing SplashActivity in the back stack.
            Intent openAppRelease = new Intent(this, SplashActivity.class);
            openAppRelease.putExtra("wanAppUpdate", appStoreURL);
            openAppRelease.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


            PendingIntent pendingIntent;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, (int) (System.currentTimeMillis() & 0xfffffff), openAppRelease,
                        PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this, (int) (System.currentTimeMillis() & 0xfffffff), openAppRelease,
                        PendingIntent.FLAG_ONE_SHOT);
            }


            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // Unlike the other builders, this one has a fixed title and text and sets no
            // auto-cancel, so the notification stays after it is tapped.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setColor((getResources().getConfiguration().uiMode == Configuration.UI_MODE_NIGHT_NO) ?
                            getResources().getColor(R.color.white) : getResources().getColor(R.color.dordaTorBlue))
                    .setContentTitle(updateTitle)
                    .setContentText("There is a newer version of this app available.")
                    .setContentIntent(pendingIntent)
                    .setSound(soundUri)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "channelName", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("channelDescription");
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
                notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
            } else {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Build notification and notify NotificationManager
                notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
            }
        }
    }
}
