/*
 * A settings screen built from a plain layout whose rows are bound by ButterKnife and handled
 * through click methods. The URL and local path rows open a one-line text dialog that edits the
 * matching shared preference, and their reset rows write the defaults back. The notification row
 * either cancels the alarm and clears the stored hour and minute, or opens a dialog fragment whose
 * answer arrives through the two public notification callbacks. After each change the notification
 * widgets are redrawn from the stored state.
 */
package cz.mivavel.mtkepogpsfixer.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cz.mivavel.mtkepogpsfixer.App;
import cz.mivavel.mtkepogpsfixer.Constants;
import cz.mivavel.mtkepogpsfixer.R;
import cz.mivavel.mtkepogpsfixer.dialog.NotificationDialogFragment;
import cz.mivavel.mtkepogpsfixer.helper.SettingsHelper;
import cz.mivavel.mtkepogpsfixer.model.NotificationAlarm;

public class SettingsFragment extends Fragment{

    final static public String TAG = "SettingsFragment";

    /**
     * These fields are filled by ButterKnife.inject in onCreateView and cleared again in
     * onDestroyView, so they are only usable while the view exists.
     */
    @InjectView(R.id.preference_url) LinearLayout mPreferenceUrl;
    @InjectView(R.id.preference_url_reset) LinearLayout mPreferenceUrlReset;
    @InjectView(R.id.preference_local_path) LinearLayout mPreferenceLocalPath;
    @InjectView(R.id.preference_local_path_reset) LinearLayout mPreferenceLocalPathReset;
    @InjectView(R.id.preference_notifications_enable) RelativeLayout mPreferenceNotificationEnable;
    @InjectView(R.id.preference_notification_enable_checkbox) CheckBox mPreferenceNotificationEnableCheckbox;
    @InjectView(R.id.preference_notification_frequency) LinearLayout mPreferenceNotificationFrequency;
    @InjectView(R.id.preference_notification_frequency_menu_text) TextView mPreferenceNotificationFrequencyMenuText;

    /**
     * Preference keys that the download task reads back, each paired with its default in the click
     * handlers.
     */
    final String PREFERENCE_URL = "preference_url";

    final String PREFERENCE_LOCAL_PATH = "preference_local_path";

    public SettingsFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Binding must happen before enableDisableNotifications, because that method touches the
        // injected widgets.
        ButterKnife.inject(this, view);

        // Enable/disable notifications
        enableDisableNotifications();

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Clears the injected view fields, matching the inject call in onCreateView.
        ButterKnife.reset(this);
    }

    @OnClick(R.id.preference_url)
    public void mPreferenceUrlClick() {
        showEditTextDialog(
                getResources().getString(R.string.preference_url),
                PREFERENCE_URL,
                Constants.EPO_DEFAULT_URL);
    }

    @OnClick(R.id.preference_url_reset)
    public void mPreferenceUrlResetClick() {
        SettingsHelper.putString(PREFERENCE_URL,Constants.EPO_DEFAULT_URL);
    }

    @OnClick(R.id.preference_local_path)
    public void mPreferenceLocalPathClick() {
        showEditTextDialog(
                getResources().getString(R.string.preference_local_path),
                PREFERENCE_LOCAL_PATH,
                Constants.DEFAULT_PATH);
    }

    @OnClick(R.id.preference_local_path_reset)
    public void mPreferenceLocalPathResetClick() {
        SettingsHelper.putString(PREFERENCE_LOCAL_PATH,Constants.DEFAULT_PATH);
    }

    @OnClick(R.id.preference_notifications_enable)
    public void mPreferenceNotificationEnableClick() {
        // Acts as a toggle: an enabled state is turned off here at once, while enabling needs a
        // time and frequency chosen in the dialog.
        if (SettingsHelper.isNotificationsEnabled()) {
            NotificationAlarm notificationAlarm = new NotificationAlarm();
            // A fresh instance can cancel the alarm because it builds an equal broadcast
            // PendingIntent.
            notificationAlarm.unregister();

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The stored time is removed together with the alarm, so no old hour or minute
            // remains.
            editor.remove("preference_notification_hour");
            editor.remove("preference_notification_minute");
            editor.apply();
        } else {
            openNotificationDialog();
        }
        // The dialog is shown asynchronously, so on the enabling path this still shows the old
        // state; the callbacks below refresh the view again once the user answers.
        enableDisableNotifications();
    }

    /**
     * Disables and greys out the frequency row while notifications are off, and sets the checkbox
     * from the stored state rather than leaving its own click state.
     */
    private void enableDisableNotifications() {
        boolean notificationsEnabled = SettingsHelper.isNotificationsEnabled();
        // Text
        if (notificationsEnabled) {
            mPreferenceNotificationFrequency.setEnabled(true);
            mPreferenceNotificationFrequencyMenuText.setTextAppearance(getActivity(), R.style.SettingsMenuText);
        } else {
            mPreferenceNotificationFrequency.setEnabled(false);
            mPreferenceNotificationFrequencyMenuText.setTextAppearance(getActivity(), R.style.SettingsMenuTextDisabled);
        }
        mPreferenceNotificationEnableCheckbox.setChecked(notificationsEnabled);
    }

    @OnClick(R.id.preference_notification_frequency)
    public void mPreferenceNotificationFrequencyClick() {
        openNotificationDialog();
    }

    private void openNotificationDialog() {
        NotificationDialogFragment notificationDialogFragment = new NotificationDialogFragment();
        notificationDialogFragment.show(getFragmentManager(), "NotificationDialogFragment");
    }

    /**
     * Prefills the field with the current value or the given default. On OK it stores the text
     * exactly as typed, including an empty string, and Cancel leaves the preference untouched. The
     * key is final so the anonymous OK listener can capture it.
     */
    private void showEditTextDialog(String title, final String preferences, String preferencesDefaultValue) {
        final EditText input = new EditText(getActivity());
        input.setText(SettingsHelper.getString(preferences, preferencesDefaultValue));
        input.setMaxLines(1);
        input.setSingleLine(true);
        // The URI variation gives a keyboard suited to URLs and paths.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);

        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(input)
                .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SettingsHelper.putString(preferences, String.valueOf(input.getText()));
                    }
                })
                .setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                }).show();
    }

    /**
     * Registers the alarm from the currently stored frequency and time, then redraws the checkbox
     * and the frequency row.
     */
    public void onNotificationPositiveClick() {
        NotificationAlarm.registerNotificationAlarm();
        enableDisableNotifications();
    }

    /**
     * Nothing is stored on cancel, and redrawing puts the checkbox back to the stored state.
     */
    public void onNotificationNegativeClick() {
        enableDisableNotifications();
    }
}
