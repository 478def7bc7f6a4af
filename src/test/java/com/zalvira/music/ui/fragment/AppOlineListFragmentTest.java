/*
 * Tests the online app catalogue against an AppStoreServer started per test and stopped after it.
 * The first test starts in the main activity: the apps tab shows the installed list, and its Add
 * app row reveals the online list. With org.example.player at version 3, the catalogue offers two
 * rows, with Player marked Upgrade. Tapping Remote downloads its APK under files/apk and starts an
 * install, and a RESULT_OK result removes both the file and the row. The second test checks the
 * empty text and the no-network text.
 */
package com.zalvira.music.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.zalvira.music.Activity.Main3Activity;
import com.zalvira.music.R;
import com.zalvira.music.ui.adapter.OnlineAppAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.appstore.AppStoreServer;

@RunWith(RobolectricTestRunner.class)
public class AppOlineListFragmentTest extends AppListFragmentTestBase {
    private AppStoreServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Polls the adapter count for about five seconds, then asserts it, so a mismatch reports both
     * counts.
     */
    private void waitFor(ListView list, int count) throws InterruptedException {
        for (int i = 0; i < 500 && list.getAdapter().getCount() != count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, list.getAdapter().getCount());
    }

    @Test
    public void catalogueShowsNewAndUpgradableAppsAndDownloadsToInstall() throws Exception {
        activity = Robolectric.setupActivity(Main3Activity.class);
        install("org.example.player", 3, false);
        // the APK provider of the manifest
        ProviderInfo provider = shadowOf(activity.getPackageManager()).addProviderIfNotPresent(new ComponentName(activity, FileProvider.class));
        // FileProvider builds the install URI from this authority and the path list in the
        // meta-data.
        provider.authority = activity.getPackageName() + ".apkprovider";
        provider.grantUriPermissions = true;
        provider.metaData = new Bundle();
        provider.metaData.putInt("android.support.FILE_PROVIDER_PATHS", R.xml.apk_paths);
        server = new AppStoreServer().start();
        activity.findViewById(R.id.main_tab_apps).performClick();
        // The online list is not attached until Add app is tapped.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.main_apps_online));
        ListView installed = activity.getSupportFragmentManager().findFragmentById(R.id.main_apps_installed).getView().findViewById(R.id.listview);
        installed.performItemClick(null, row(installed, "Add app"), 0);
        assertTrue(activity.findViewById(R.id.main_apps_online).isShown());
        ListView list = activity.getSupportFragmentManager().findFragmentById(R.id.main_apps_online).getView().findViewById(R.id.listview);
        waitFor(list, 2);
        assertEquals("Upgrade", list.getAdapter().getView(row(list, "Player"), null, list).<TextView>findViewById(R.id.app_action).getText().toString());

        int remote = row(list, "Remote");
        // getChildAt takes a child index, which matches the row position here because the freshly
        // shown list starts at its top.
        list.performItemClick(list.getChildAt(remote), remote, remote);
        ShadowActivity.IntentForResult installIntent = null;
        // The install starts only after the download, so the test polls for it for about five
        // seconds.
        for (int i = 0; i < 500 && installIntent == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            installIntent = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, installIntent.intent.getAction());
        // The request code adds the row position to the base install code.
        assertEquals(OnlineAppAdapter.INSTALL_REQUEST_CODE + remote, installIntent.requestCode);
        File[] apks = new File(activity.getFilesDir(), "apk").listFiles();
        // The saved APK holds the body the server sent for Remote.
        assertEquals("Remote 2 package", new String(Files.readAllBytes(apks[0].toPath()), StandardCharsets.UTF_8));

        // Installed: the main window hands the result to the list, which drops the APK and the app.
        install("org.example.remote", 2, false);
        shadowOf(activity).receiveResult(installIntent.intent, Activity.RESULT_OK, null);
        waitFor(list, 1);
        assertFalse(apks[0].exists());
    }

    @Test
    public void offlineAndEmptyTexts() throws Exception {
        activity = Robolectric.setupActivity(FragmentActivity.class);
        server = new AppStoreServer().start();
        // With these installed versions the catalogue leaves no row to show.
        install("org.example.player", 5, false);
        install("org.example.remote", 2, false);
        ListView list = show(new AppOlineListFragment());
        waitFor(list, 0);
        TextView empty = activity.findViewById(R.id.empty);
        assertEquals("No apps to add", empty.getText().toString());
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A second fragment is shown while offline; its empty view is found through the list's
        // parent, since the activity-wide lookup could return the first fragment's.
        list = show(new AppOlineListFragment());
        assertTrue(((TextView) ((android.view.View) list.getParent()).findViewById(R.id.empty)).getText().toString().contains("No network"));
    }
}
