/*
 * Re-registers the reminder alarm when the device finishes booting, with static helpers that
 * switch this receiver component on or off through the PackageManager.
 */
package cz.mivavel.mtkepogpsfixer.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import cz.mivavel.mtkepogpsfixer.model.NotificationAlarm;

/**
 * Registers the reminder alarm again after a reboot. Off in the manifest; NotificationAlarm turns
 * it on while reminders are on.
 */
public class NotificationBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, so only a boot-completed broadcast schedules the alarm.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            NotificationAlarm.registerNotificationAlarm();
        }
    }

    public static void enableReceiver(Context context) {
        setReceiverState(context, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    public static void disableReceiver(Context context) {
        setReceiverState(context, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    private static void setReceiverState(Context context, int state) {
        ComponentName receiver = new ComponentName(context, NotificationBootReceiver.class);
        // DONT_KILL_APP keeps the app's process running while the component state changes; the
        // setting itself persists across reboots.
        context.getPackageManager().setComponentEnabledSetting(receiver, state,
                PackageManager.DONT_KILL_APP);
    }
}
