/*
 * Tests the reminder settings on MainPreferenceActivity: turning reminders on through the dialog,
 * cancelling it, turning them off by tapping the row again, changing the frequency, posting the
 * notification when the alarm fires, and scheduling it again after boot. The helpers click rows
 * and dialog buttons, then idle the main looper so queued work runs before the assertions. State
 * is checked through the shadow AlarmManager, the boot receiver's component setting, the stored
 * hour and minute, and the checkbox.
 */
package cz.mivavel.mtkepogpsfixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import cz.mivavel.mtkepogpsfixer.activity.MainActivity;
import cz.mivavel.mtkepogpsfixer.activity.MainPreferenceActivity;
import cz.mivavel.mtkepogpsfixer.helper.SettingsHelper;
import cz.mivavel.mtkepogpsfixer.receiver.NotificationBootReceiver;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000, so a weekly interval is
     * 604,800,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private MainPreferenceActivity activity;
    private ShadowAlarmManager alarms;

    @Before
    public void startSettings() {
        activity = Robolectric.buildActivity(MainPreferenceActivity.class).setup().get();
        alarms = shadowOf((AlarmManager) App.getContext().getSystemService(Context.ALARM_SERVICE));
    }

    private void click(int rowId) {
        activity.findViewById(rowId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog dialog() {
        // Found by the tag the dialog fragment is shown under; the helper fails if that tag
        // changes.
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("NotificationDialogFragment");
        return (AlertDialog) fragment.getDialog();
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the enable dialog, picks weekly, sets the time picker and confirms with OK, which
     * leaves reminders on at the given time.
     */
    private void turnOnWeeklyAt(int hour, int minute) {
        click(R.id.preference_notifications_enable);
        AlertDialog dialog = dialog();
        ((RadioButton) dialog.findViewById(R.id.radioButtonWeekly)).setChecked(true);
        TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.timePicker);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private int bootReceiverState() {
        return App.getContext().getPackageManager().getComponentEnabledSetting(
                new ComponentName(App.getContext(), NotificationBootReceiver.class));
    }

    private boolean checked() {
        return ((CheckBox) activity.findViewById(R.id.preference_notification_enable_checkbox)).isChecked();
    }

    @Test
    public void weeklyReminderIsScheduledAndFrequencyRowReopensTheDialog() {
        turnOnWeeklyAt(7, 15);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The trigger time is turned back into a local Calendar so that only the hour and minute
        // chosen in the picker are compared, not the date.
        assertEquals(7 * DAY, alarm.getIntervalMs());
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, start.get(Calendar.MINUTE));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());
        assertTrue(checked());
        assertTrue(activity.findViewById(R.id.preference_notification_frequency).isEnabled());

        click(R.id.preference_notification_frequency);
        AlertDialog dialog = dialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.radioButtonWeekly)).isChecked());
        assertEquals(7, (int) ((TimePicker) dialog.findViewById(R.id.timePicker)).getCurrentHour());
        ((RadioButton) dialog.findViewById(R.id.radioButtonDaily)).setChecked(true);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Still exactly one alarm after switching to daily, so saving replaces the old alarm
        // instead of adding a second one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(DAY, alarms.peekNextScheduledAlarm().getIntervalMs());
    }

    @Test
    public void cancelLeavesRemindersOff() {
        click(R.id.preference_notifications_enable);
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);

        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(checked());
        assertFalse(activity.findViewById(R.id.preference_notification_frequency).isEnabled());
    }

    @Test
    public void tappingEnableRowWhileOnTurnsRemindersOff() {
        turnOnWeeklyAt(7, 15);
        // A second tap on the row while reminders are on turns them off directly, without
        // confirming any dialog.
        click(R.id.preference_notifications_enable);

        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState());
        // The -1 defaults come back only when the stored hour and minute have been removed.
        assertEquals(-1, SettingsHelper.getInt("preference_notification_hour", -1));
        assertEquals(-1, SettingsHelper.getInt("preference_notification_minute", -1));
        assertFalse(checked());
    }

    @Test
    public void firedAlarmPostsReminderThatOpensMainActivity() {
        turnOnWeeklyAt(7, 15);
        // Firing the alarm sends its PendingIntent, and idling the looper lets the receiver post
        // the notification.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> posted = shadowOf((NotificationManager) App.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(R.drawable.ic_stat_notify_icon, posted.get(0).getSmallIcon().getResId());
        // The shadow exposes the Intent wrapped in the notification's PendingIntent, so its target
        // class can be checked.
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void bootCompletedRegistersTheAlarmAgain() {
        turnOnWeeklyAt(7, 15);
        // Unlike peekNextScheduledAlarm, this call removes the alarm it returns, leaving none
        // scheduled.
        alarms.getNextScheduledAlarm(); // a reboot drops the alarms

        // The broadcast reaches NotificationBootReceiver only because turning reminders on enabled
        // it, and a weekly alarm then reappears.
        App.getContext().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7 * DAY, alarms.peekNextScheduledAlarm().getIntervalMs());
    }
}
