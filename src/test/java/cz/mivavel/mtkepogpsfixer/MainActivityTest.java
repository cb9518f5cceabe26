/*
 * Covers the launch path. The manifest's launcher intent must open MainActivity, which shows the
 * busybox warning, and its settings menu item must open MainPreferenceActivity hosting
 * SettingsFragment, with the settings title and an Up button leading back to MainActivity. A
 * second test installs a package under the expected name and checks that the warning is gone.
 */
package cz.mivavel.mtkepogpsfixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.app.ActionBar;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cz.mivavel.mtkepogpsfixer.activity.MainActivity;
import cz.mivavel.mtkepogpsfixer.activity.MainPreferenceActivity;
import cz.mivavel.mtkepogpsfixer.fragment.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static String log(Activity activity) {
        return ((EditText) activity.findViewById(R.id.editText)).getText().toString();
    }

    @Test
    public void startsAndOpensSettings() {
        // Resolved through the package manager, so this checks the manifest's launcher entry
        // instead of naming the class directly.
        Intent launch = App.getContext().getPackageManager()
                .getLaunchIntentForPackage(App.getContext().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertNotNull(activity.findViewById(R.id.buttonUpdateEpo));
        // Robolectric's package manager starts without that package, so the warning is expected
        // here.
        assertTrue(log(activity).contains(activity.getString(R.string.log_busybox_missing)));

        // clickMenuItem is true only when the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainPreferenceActivity.class.getName(), settings.getComponent().getClassName());

        MainPreferenceActivity preferences = Robolectric.buildActivity(MainPreferenceActivity.class, settings).setup().get();
        assertTrue(preferences.getFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingsFragment);
        assertEquals(preferences.getString(R.string.title_activity_settings), preferences.getSupportActionBar().getTitle());
        // Up leads back to the main screen.
        assertTrue((preferences.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(MainActivity.class.getName(), preferences.getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void noBusyboxWarningWhenBusyboxIsInstalled() {
        PackageInfo busybox = new PackageInfo();
        busybox.packageName = "stericson.busybox";
        // The package is registered with the shadow package manager before the activity is built,
        // so the check in onCreate already sees it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(busybox);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(log(activity).contains(activity.getString(R.string.log_busybox_missing)));
    }
}
