/*
 * Schedules a repeating, inexact reminder alarm whose broadcast comes back to this receiver, which
 * then posts a notification that opens the main activity. registerNotificationAlarm turns the
 * stored frequency, hour and minute into a start time and an interval and hands them to register,
 * while unregister cancels the same alarm. Both record the on/off state under one shared
 * preference and switch the boot receiver to match.
 */
package cz.mivavel.mtkepogpsfixer.model;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import cz.mivavel.mtkepogpsfixer.App;
import cz.mivavel.mtkepogpsfixer.R;
import cz.mivavel.mtkepogpsfixer.activity.MainActivity;
import cz.mivavel.mtkepogpsfixer.dialog.NotificationDialogFragment;
import cz.mivavel.mtkepogpsfixer.helper.SettingsHelper;
import cz.mivavel.mtkepogpsfixer.receiver.NotificationBootReceiver;

import java.util.Calendar;

/**
 * Schedules a repeating alarm and shows a reminder notification when it fires.
 */
public class NotificationAlarm extends BroadcastReceiver {

    /**
     * Shared preference key written by setSharedPrefsAlarm and read by isEnabled.
     */
    private static final String ALARM_ENABLED = "alarm_enabled";
    private static final String ACTION = "cz.mivavel.mtkepogpsfixer.receiver.NOTIFICATION_ALARM";
    /**
     * A fixed id, so each new reminder replaces the previous one instead of adding another.
     */
    private final static int NOTIFICATION_ID = 1987;

    private final AlarmManager alarmMgr;
    private final PendingIntent alarmIntent;

    public NotificationAlarm() {
        alarmMgr = (AlarmManager) App.getContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ACTION);
        // Request code 0, no flags and a fixed action make every instance produce an equal
        // PendingIntent, which lets a new instance cancel an alarm set by an earlier one.
        alarmIntent = PendingIntent.getBroadcast(App.getContext(), 0, intent, 0);

    }

    public static boolean isEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(App.getContext()).getBoolean(ALARM_ENABLED, false);
    }

    private static void showNotification() {
        Intent resultIntent = new Intent(App.getContext(), MainActivity.class);

        // Flags are important for open Activity if App is loaded!
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_UPDATE_CURRENT keeps an existing matching pending intent and replaces its extras
        // with those of the new intent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(App.getContext(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        /**
         * Notification removed from the panel once the user clicks on it.
         */
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(App.getContext())
                .setSmallIcon(R.drawable.ic_stat_notify_icon)
                .setContentTitle("Update EPO files for great working.")
                .setContentText("MTK Epo GPS Fixer")
                .setAutoCancel(true);

        // Opens MainActivity when the notification is clicked.
        mBuilder.setContentIntent(resultPendingIntent);

        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr =
                (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        mNotifyMgr.notify(NOTIFICATION_ID, mBuilder.build());
    }

    public static void registerNotificationAlarm() {
        long refreshInterval = AlarmManager.INTERVAL_DAY;

        // Any value other than DAILY or WEEKLY keeps the one-day interval set above.
        String frequency = SettingsHelper.getString("preference_notification_frequency", NotificationDialogFragment.DAILY);
        if (frequency.equals(NotificationDialogFragment.DAILY)) {
            refreshInterval = AlarmManager.INTERVAL_DAY;
        } else if (frequency.equals(NotificationDialogFragment.WEEKLY)) {
            // 7 × 86,400,000 ms = 604,800,000 ms.
            refreshInterval = AlarmManager.INTERVAL_DAY * 7;
        }

        // Start at the configured time (18:30 by default), today or, once it has passed, tomorrow
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        // Only hour and minute are replaced, so seconds and milliseconds stay those of now. For
        // example, at 19:05:12 with the default time, 18:30:12 today is already past, so the start
        // moves to 18:30:12 tomorrow.
        calendar.set(Calendar.HOUR_OF_DAY, SettingsHelper.getInt("preference_notification_hour", 18));
        calendar.set(Calendar.MINUTE, SettingsHelper.getInt("preference_notification_minute", 30));
        if (calendar.getTimeInMillis() < now) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        NotificationAlarm notificationAlarm = new NotificationAlarm();
        notificationAlarm.register(calendar, refreshInterval);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals(ACTION)) showNotification();
    }

    public void register(Calendar startTime, long intervalMillis) {
        // RTC does not wake the device, and inexact repeating lets the system shift deliveries to
        // batch them, so the reminder can arrive later than the start time.
        alarmMgr.setInexactRepeating(AlarmManager.RTC, startTime.getTimeInMillis(),
                intervalMillis, alarmIntent);

        setSharedPrefsAlarm(true);

        // Enable the boot receiver so the alarm can be restored after a restart.
        NotificationBootReceiver.enableReceiver(App.getContext());
    }

    public void unregister() {
        // The manager is checked for null before cancelling, and the flag and boot receiver are
        // updated either way.
        if (alarmMgr!= null) {
            alarmMgr.cancel(alarmIntent);
        }
        setSharedPrefsAlarm(false);

        // Disable {@code NotificationBootReceiver} so that it doesn't automatically restart the
        // alarm when the device restarts.
        NotificationBootReceiver.disableReceiver(App.getContext());
    }

    private void setSharedPrefsAlarm(boolean sharedPrefsAlarm) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        SharedPreferences.Editor editor  = sharedPreferences.edit();
        // apply() writes asynchronously; isEnabled reads the same key, with false as its default.
        editor.putBoolean(ALARM_ENABLED, sharedPrefsAlarm);
        editor.apply();
    }
}
