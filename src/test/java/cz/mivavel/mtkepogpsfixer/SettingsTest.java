/*
 * Tests the settings screens. The URL edit dialog shows the default, saves on OK and keeps the
 * stored value on Cancel, and the reset rows restore the default URL and local path. A second test
 * hosts MainPreferenceFragment in a plain Activity and calls the URL reset listener directly.
 */
package cz.mivavel.mtkepogpsfixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cz.mivavel.mtkepogpsfixer.activity.MainPreferenceActivity;
import cz.mivavel.mtkepogpsfixer.fragment.MainPreferenceFragment;
import cz.mivavel.mtkepogpsfixer.helper.SettingsHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private MainPreferenceActivity activity;

    @Before
    public void startSettings() {
        activity = Robolectric.buildActivity(MainPreferenceActivity.class).setup().get();
    }

    private void click(int rowId) {
        activity.findViewById(rowId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the URL dialog, replaces its text and presses the given button; the EditText is the
     * dialog's custom view.
     */
    private void editUrl(String text, int button) {
        click(R.id.preference_url);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText(text);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void urlDialogSavesOnOkKeepsOnCancelAndResetsRestoreDefaults() {
        click(R.id.preference_url);
        EditText shown = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(Constants.EPO_DEFAULT_URL, shown.getText().toString());
        // Dismissed without pressing a button, so nothing is saved before the edits below.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        editUrl("http://127.0.0.1:8080/epo", DialogInterface.BUTTON_POSITIVE);
        // Read straight from the default shared preferences, the same store the dialog writes to.
        assertEquals("http://127.0.0.1:8080/epo", SettingsHelper.getString("preference_url", null));

        editUrl("http://127.0.0.1:9090/other", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("http://127.0.0.1:8080/epo", SettingsHelper.getString("preference_url", null));

        click(R.id.preference_url_reset);
        assertEquals(Constants.EPO_DEFAULT_URL, SettingsHelper.getString("preference_url", null));

        // Set to a non-default value first, so the reset has something to change.
        SettingsHelper.putString("preference_local_path", "/sdcard");
        click(R.id.preference_local_path_reset);
        assertEquals(Constants.DEFAULT_PATH, SettingsHelper.getString("preference_local_path", null));
    }

    @Test
    public void olderPreferenceScreenInflatesAndResetsUrl() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PreferenceFragment fragment = new MainPreferenceFragment();
        // commitNow runs the fragment's lifecycle synchronously, so its preference screen exists
        // on the following lines.
        host.getFragmentManager().beginTransaction().add(fragment, null).commitNow();
        // Stored after the fragment is up, so it is the reset listener, not the setup, that has to
        // restore the default.
        SettingsHelper.putString("preference_url", "http://127.0.0.1/x");

        // Resuming the fragment looks up both reset keys; the URL one is clicked.
        fragment.getPreferenceScreen().findPreference("preference_url_reset").getOnPreferenceClickListener()
                .onPreferenceClick(null);
        assertEquals(Constants.EPO_DEFAULT_URL, SettingsHelper.getString("preference_url", null));
    }
}
