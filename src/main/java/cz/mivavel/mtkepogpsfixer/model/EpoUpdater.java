/*
 * Checks for an installed busybox package, and provides the entry point that starts the EPO
 * download task from a button click.
 */
package cz.mivavel.mtkepogpsfixer.model;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.View;

import cz.mivavel.mtkepogpsfixer.App;
import cz.mivavel.mtkepogpsfixer.R;

import java.util.ArrayList;
import java.util.List;

public class EpoUpdater {

    /**
     * Matches a case-insensitive substring against package names, stops at the first hit, and
     * returns false for an empty list.
     */
    public static boolean isBusyboxInstalled() {
        List<String> installed_apps_list = EpoUpdater.getInstalledApps(true);
        boolean isInstalled = false;
        for (String item : installed_apps_list) {
            if (item.toLowerCase().contains("busybox")) {
                isInstalled = true;
                break;
            }
        }
        return isInstalled;
    }

    private static ArrayList<String> getInstalledApps(boolean getSysPackages) {
        ArrayList<String> res = new ArrayList<String>();
        List<PackageInfo> packs = App.getContext().getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            // When getSysPackages is false, packages without a versionName are skipped; with true,
            // as called above, every package is kept.
            if ((!getSysPackages) && (p.versionName == null)) {
                continue;
            }
            res.add(p.packageName);
        }
        return res;
    }

    public void updateEpo(final View view, Activity activity) {

        if (view.getId() == R.id.buttonUpdateEpo) {
            // A new task is created per click because an AsyncTask instance can run only once;
            // clicks from any other view are ignored.
            new EpoUpdaterAsyncTask(activity).execute();
        }
    }
}
