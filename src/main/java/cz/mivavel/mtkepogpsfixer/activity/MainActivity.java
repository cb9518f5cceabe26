/*
 * Main screen: on creation it shows the layout and, when EpoUpdater reports no busybox, appends a
 * warning line to the log EditText. The update button hands the clicked view and this activity to
 * a new EpoUpdater, and the settings menu item opens MainPreferenceActivity.
 */
package cz.mivavel.mtkepogpsfixer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import cz.mivavel.mtkepogpsfixer.R;
import cz.mivavel.mtkepogpsfixer.model.EpoUpdater;

public class MainActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (!EpoUpdater.isBusyboxInstalled()) {
            EditText editText = (EditText) findViewById(R.id.editText);
            // Appended with a trailing newline so later log lines start on their own line.
            editText.append(getString(R.string.log_busybox_missing) + "\n");
        }
    }

    // The button's android:onClick in activity_main.
    public void updateEpo(View view) {
        new EpoUpdater().updateEpo(view, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, MainPreferenceActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
