/*
 * Downloads the EPO data file and its MD5 file into a local directory using root shell commands,
 * and streams each status and output line into an on-screen text field. It first opens an
 * interactive su shell and runs id. Only when the reply contains uid=0 does it run wget for both
 * files and then chmod on each, with every command in its own su -c process, one after another.
 * The URL and target directory come from the default shared preferences, with the built-in
 * defaults as fallback.
 */
package cz.mivavel.mtkepogpsfixer.model;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.EditText;

import cz.mivavel.mtkepogpsfixer.App;
import cz.mivavel.mtkepogpsfixer.Constants;
import cz.mivavel.mtkepogpsfixer.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

class EpoUpdaterAsyncTask extends AsyncTask<Void, String, Void> {

    private final EditText editText;

    public EpoUpdaterAsyncTask(Activity activity) {
        // Runs on the caller's thread, so the text field is looked up in the given activity and
        // cleared before the background work starts.
        editText = (EditText) activity.findViewById(R.id.editText);
        editText.setText("");

    }

    @Override
    protected Void doInBackground(Void... params) {

        String sEpoDat;
        String sEpoMd5;

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());

            String preference_url = prefs.getString("preference_url", Constants.EPO_DEFAULT_URL);
            // The parts are joined with a single slash, so a stored URL that already ends in '/'
            // produces '//' before the file name.
            sEpoDat = preference_url + "/" + Constants.EPO_DAT;
            sEpoMd5 = preference_url + "/" + Constants.EPO_MD5;

            String preference_local_path = prefs.getString("preference_local_path", Constants.DEFAULT_PATH);
            final String wgetEpoDat = "wget " + shellQuote(sEpoDat) + " -O " + shellQuote(preference_local_path + "/" + Constants.EPO_DAT);
            final String wgetEpoMd5 = "wget " + shellQuote(sEpoMd5) + " -O " + shellQuote(preference_local_path + "/" + Constants.EPO_MD5);

            // exec throws IOException when su cannot be started, which lands in the outer catch
            // and reports root as denied.
            Process suProcess = Runtime.getRuntime().exec("su");

            DataOutputStream os = new DataOutputStream(suProcess.getOutputStream());
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(suProcess.getInputStream()));

            os.writeBytes("id\n");
            os.flush();

            // A null first line means the shell ended without output, which is treated as no root
            // or a refused prompt.
            String currUid = bufferedReader.readLine();
            boolean exitSu;
            if (null == currUid) {
                exitSu = false;
                Log.d(Constants.APP_LOG_TAG, "Can't get root access or denied by user");
                publishProgress(App.getContext().getResources().getString(R.string.log_root_denied));
            } else if (currUid.contains("uid=0")) {
                exitSu = true;
                Log.d(Constants.APP_LOG_TAG, App.getContext().getResources().getString(R.string.log_root_granted));
                publishProgress(App.getContext().getResources().getString(R.string.log_root_granted));

                // Wgets
                try {
                    // Each step waits for its process to end before its output is read and the
                    // next step starts, so the MD5 download begins only after the data download
                    // has finished.
                    Process suDat = Runtime.getRuntime().exec(new String[]{"su", "-c", wgetEpoDat});

                    // Get log from Wget EPO.DAT
                    suDat.waitFor();
                    publishProgressProcess(suDat);

                    Process suMd5 = Runtime.getRuntime().exec(new String[]{"su", "-c", wgetEpoMd5});

                    // Get log from Wget EPO.MD5
                    suMd5.waitFor();
                    publishProgressProcess(suMd5);

                    // Chmods
                    Process suChmodDat = Runtime.getRuntime().exec(new String[]{"su", "-c", "chmod 0644 " + shellQuote(preference_local_path + "/" + Constants.EPO_DAT)});

                    // Get log from Chmod EPO.DAT
                    suChmodDat.waitFor();
                    publishProgressProcess(suChmodDat);

                    Process suChmodMd5 = Runtime.getRuntime().exec(new String[]{"su", "-c", "chmod 0644 " + shellQuote(preference_local_path + "/" + Constants.EPO_MD5)});

                    // Get log from Chmod EPO.MD5
                    suChmodMd5.waitFor();
                    publishProgressProcess(suChmodMd5);

                } catch (InterruptedException e) {
                    // An interrupt skips the remaining steps, but the chmod message below is still
                    // published.
                    e.printStackTrace();
                }

                publishProgress(App.getContext().getResources().getString(R.string.log_chmod));
            } else {
                exitSu = true;
                Log.d(Constants.APP_LOG_TAG, "Root access rejected: " + currUid);
                publishProgress(App.getContext().getResources().getString(R.string.log_root_denied));
            }

            // exit is sent only when the shell produced a reply, while the streams are closed and
            // the process destroyed on every path that throws no exception.
            if (exitSu) {
                os.writeBytes("exit\n");
                os.flush();
            }
            os.close();
            bufferedReader.close();
            suProcess.destroy();
        } catch (IOException e) {
            publishProgress(App.getContext().getResources().getString(R.string.log_root_denied));
        }
        return null;
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' (close, escaped
     * quote, reopen). For example, a'b becomes 'a'\''b', which the shell reads as one literal
     * word.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Reads standard output to the end, then standard error, publishing each line separately; if a
     * read fails, the exception message is published instead.
     */
    private void publishProgressProcess(Process process) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                publishProgress(line);
            }
            reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            while ((line = reader.readLine()) != null) {
                publishProgress(line);
            }
        } catch (IOException e) {
            publishProgress(e.getLocalizedMessage());
        }
    }

    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // Runs on the UI thread, and only the first value is appended because every
        // publishProgress call here passes a single string.
        editText.append(values[0] + "\n");
    }
}
