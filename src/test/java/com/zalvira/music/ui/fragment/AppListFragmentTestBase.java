/*
 * Subclasses set activity first. install then registers packages with the shadow package manager,
 * show attaches a fragment and returns its list, and row looks up a row index by label or by
 * package.
 */
package com.zalvira.music.ui.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalvira.music.R;
import com.zalvira.music.tools.AppInstalledInfo;

/** Set-up shared by the app list fragment tests: installed packages, the shown list and its rows. */
abstract class AppListFragmentTestBase {
    /**
     * Must be set before install or show, which both read it.
     */
    protected FragmentActivity activity;

    protected void install(String packageName, int version, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    protected ListView show(Fragment fragment) {
        // commitNow attaches the fragment at once, so its view exists when the list is looked up.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView().findViewById(R.id.listview);
    }

    /** The row whose label starts with the text, or whose installed app has that package. */
    protected int row(ListView list, String label) {
        // Each row's view is built fresh, with no recycled view; if nothing matches, an
        // AssertionError naming the label fails the test.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (list.getAdapter().getView(i, null, list).<TextView>findViewById(R.id.app_label).getText().toString().startsWith(label)
                    || item instanceof AppInstalledInfo && label.equals(((AppInstalledInfo) item).getPackage_name())) {
                return i;
            }
        }
        throw new AssertionError(label);
    }
}
