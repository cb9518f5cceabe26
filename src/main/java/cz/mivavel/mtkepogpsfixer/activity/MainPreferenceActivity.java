/*
 * Shows the settings screen in a layout whose toolbar serves as the action bar, and passes the
 * notification dialog's OK and Cancel callbacks on to the settings fragment it placed under a
 * fixed tag.
 */
package cz.mivavel.mtkepogpsfixer.activity;

import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;

import cz.mivavel.mtkepogpsfixer.R;
import cz.mivavel.mtkepogpsfixer.dialog.NotificationDialogFragment;
import cz.mivavel.mtkepogpsfixer.fragment.SettingsFragment;

public class MainPreferenceActivity extends ActionBarActivity implements NotificationDialogFragment.NotificationDialogListener {

    @Override
    protected void onResume() {
        super.onResume();

        // Layout, toolbar and a new settings fragment are set up on every resume, not only on
        // creation, so each return to the activity replaces the fragment in the content frame.
        this.setContentView(R.layout.preference_actionbar);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setClickable(true);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new SettingsFragment(), SettingsFragment.TAG)
                .commit();
    }

    @Override
    public void onNotificationPositiveClick() {
        // Found by the same tag used in onResume; if no such fragment is attached, the click is
        // ignored.
        SettingsFragment settingsFragment = (SettingsFragment)getFragmentManager().findFragmentByTag(SettingsFragment.TAG);
        if (settingsFragment != null) {
            settingsFragment.onNotificationPositiveClick();
        }
    }

    @Override
    public void onNotificationNegativeClick() {
        SettingsFragment settingsFragment = (SettingsFragment)getFragmentManager().findFragmentByTag(SettingsFragment.TAG);
        if (settingsFragment != null) {
            settingsFragment.onNotificationNegativeClick();
        }
    }

}
