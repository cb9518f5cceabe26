/*
 * Shows the main preference screen from an XML resource and wires its two reset entries so that a
 * click writes a default value into the default shared preferences. The URL reset stores the
 * default EPO URL under "preference_url", and the path reset stores the default path under
 * "preference_local_path". These are the same keys that the settings screen writes and the
 * download task reads.
 */
package cz.mivavel.mtkepogpsfixer.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import cz.mivavel.mtkepogpsfixer.Constants;
import cz.mivavel.mtkepogpsfixer.R;

public class MainPreferenceFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_main);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are attached on every resume, but each setter replaces the previous listener,
        // so repeated resumes do not stack handlers.
        preferenceResetButton();
    }

    private void preferenceResetButton() {

        // Reset URL
        Preference buttonUrlReset = findPreference("preference_url_reset");
        buttonUrlReset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainPreferenceFragment.this.getActivity());
                SharedPreferences.Editor editor  = sharedPreferences.edit();
                editor.putString("preference_url", Constants.EPO_DEFAULT_URL);
                // apply() saves in the background without blocking the click, and returning true
                // marks the click as handled.
                editor.apply();

                return true;
            }
        });

        // Reset Path
        Preference buttonPathReset = findPreference("preference_local_path_reset");
        buttonPathReset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainPreferenceFragment.this.getActivity());
                SharedPreferences.Editor editor  = sharedPreferences.edit();
                editor.putString("preference_local_path", Constants.DEFAULT_PATH);
                editor.apply();

                return true;
            }
        });
    }
}
