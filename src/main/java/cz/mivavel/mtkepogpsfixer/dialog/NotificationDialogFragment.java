/*
 * Shows a dialog for picking how often notifications come, daily or weekly, and at what time. It
 * loads the current choice from SettingsHelper and saves it back when OK is pressed. The hosting
 * activity must implement NotificationDialogListener: onAttach casts it, and the OK and Cancel
 * buttons call it. Views are injected by ButterKnife in onCreateDialog before refresh fills them,
 * and are released in onDestroyView.
 */
package cz.mivavel.mtkepogpsfixer.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TimePicker;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cz.mivavel.mtkepogpsfixer.App;
import cz.mivavel.mtkepogpsfixer.R;
import cz.mivavel.mtkepogpsfixer.helper.SettingsHelper;

import java.util.Calendar;

public class NotificationDialogFragment extends DialogFragment {

    /**
     * Stored under the "preference_notification_frequency" key and compared by refresh to choose
     * the radio button.
     */
    public static final String DAILY = "daily";
    public static final String WEEKLY = "weekly";

    /**
     * Set in onAttach to the host activity, so both button handlers depend on onAttach having run
     * first.
     */
    NotificationDialogListener listener;
    @InjectView(R.id.radioButtonDaily)  RadioButton radioButtonDaily;
    @InjectView(R.id.radioButtonWeekly) RadioButton radioButtonWeekly;
    @InjectView(R.id.timePicker)        TimePicker timePicker;

    public interface NotificationDialogListener {
        public void onNotificationPositiveClick();
        public void onNotificationNegativeClick();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface fails here with a message naming the
        // activity, rather than later on a button click.
        try {
            listener = (NotificationDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NotificationDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.settings_notification_dialog, null);
        // Injection must come before refresh, because refresh reads and sets the injected radio
        // buttons and time picker.
        ButterKnife.inject(this, view);

        refresh();

        builder.setView(view);
        builder.setTitle(getResources().getString(R.string.preference_category_notifications));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If neither button is checked, the stored frequency is left unchanged, but hour
                // and minute below are still saved.
                if (radioButtonDaily.isChecked()) {
                    SettingsHelper.putString("preference_notification_frequency",
                            NotificationDialogFragment.DAILY);
                } else if (radioButtonWeekly.isChecked()) {
                    SettingsHelper.putString("preference_notification_frequency",
                            NotificationDialogFragment.WEEKLY);
                }

                SettingsHelper.putInt("preference_notification_hour",
                        timePicker.getCurrentHour());
                SettingsHelper.putInt("preference_notification_minute",
                        timePicker.getCurrentMinute());

                // Called only after all three values are written, so the listener sees the new
                // settings.
                listener.onNotificationPositiveClick();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onNotificationNegativeClick();
            }
        });

        return builder.create();
    }

    /**
     * Copies stored settings into the dialog's views. A missing frequency counts as daily.
     */
    private void refresh() {
        String notificationFrequency = SettingsHelper.getString(
                "preference_notification_frequency",
                NotificationDialogFragment.DAILY);
        // A stored value that is neither daily nor weekly leaves both radio buttons as the layout
        // defines them.
        if (notificationFrequency.equals(NotificationDialogFragment.DAILY)) {
            radioButtonDaily.setChecked(true);
            radioButtonWeekly.setChecked(false);
        } else if (notificationFrequency.equals(NotificationDialogFragment.WEEKLY)) {
            radioButtonDaily.setChecked(false);
            radioButtonWeekly.setChecked(true);
        }

        // With nothing stored, the picker shows the current time; opened at 14:05, it shows 14:05,
        // and pressing OK saves 14 and 5.
        final Calendar calendar = Calendar.getInstance();
        int sysHours = calendar.get(Calendar.HOUR_OF_DAY);
        int sysMinutes = calendar.get(Calendar.MINUTE);
        int hour = SettingsHelper.getInt("preference_notification_hour", sysHours);
        int minute = SettingsHelper.getInt("preference_notification_minute", sysMinutes);
        // The 12- or 24-hour display follows the device's system time format.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(App.getContext()));
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the injected view references once the dialog's view is destroyed.
        ButterKnife.reset(this);
    }

}
