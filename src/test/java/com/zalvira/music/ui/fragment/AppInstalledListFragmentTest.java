/*
 * Installs a user app at version 3 and a system app, gives the user app a launcher activity, and
 * shows the installed-apps list through the shared base. Taps on rows check that a user app is
 * launched, that the app's own row opens its song-info screen, and that the last row, Add app,
 * calls the callback. A long press asks to uninstall, and the result reloads the list.
 */
package com.zalvira.music.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.zalvira.music.Cayin.CayinLocaSongInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class AppInstalledListFragmentTest extends AppListFragmentTestBase {
    @Test
    public void installedAppsLaunchUninstallAndAdd() {
        activity = Robolectric.setupActivity(FragmentActivity.class);
        install("org.example.player", 3, false);
        install("org.example.settings", 1, true);
        ComponentName main = new ComponentName("org.example.player", "org.example.player.Main");
        // Registering a launcher filter lets the package manager resolve a main activity for the
        // package.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
        AppInstalledListFragment fragment = new AppInstalledListFragment();
        List<String> added = new ArrayList<>();
        fragment.setCallback(() -> added.add("add"));
        ListView list = show(fragment);
        ShadowActivity shadow = shadowOf(activity);
        android.app.Application app = activity.getApplication();

        assertEquals(list.getCount() - 1, row(list, "Add app"));
        list.performItemClick(null, row(list, "org.example.player"), 0);
        // This launch is recorded on the application's shadow, not the activity's.
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        list.performItemClick(null, row(list, "com.zalvira.music"), 0);
        assertEquals(CayinLocaSongInfoActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(null, row(list, "Add app"), 0);
        assertEquals(List.of("add"), added);

        list.getOnItemLongClickListener().onItemLongClick(list, null, row(list, "org.example.player"), 0);
        ShadowActivity.IntentForResult uninstall = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DELETE, uninstall.intent.getAction());
        assertEquals("package:org.example.player", uninstall.intent.getDataString());
        // The package is deleted before the result is delivered, so the reload no longer finds it.
        shadowOf(activity.getPackageManager()).deletePackage("org.example.player");
        shadow.receiveResult(uninstall.intent, 0, null);
        // The list is rebuilt even though the result code is 0, leaving one row fewer than before.
        assertEquals(3 - 1, list.getCount());
    }

}
