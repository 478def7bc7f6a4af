package com.zalvira.music.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalvira.music.Cayin.CayinLocaSongInfoActivity;
import com.zalvira.music.R;
import com.zalvira.music.tools.AppInstalledInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class AppInstalledListFragmentTest {
    private FragmentActivity activity;

    private void install(String packageName, int version, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private ListView show(Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView().findViewById(R.id.listview);
    }

    /** The row whose label starts with the text, or whose app has that package. */
    private int row(ListView list, String label) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (list.getAdapter().getView(i, null, list).<TextView>findViewById(R.id.app_label).getText().toString().startsWith(label)
                    || item instanceof AppInstalledInfo && label.equals(((AppInstalledInfo) item).getPackage_name())) {
                return i;
            }
        }
        throw new AssertionError(label);
    }

    @Test
    public void installedAppsLaunchUninstallAndAdd() {
        activity = Robolectric.setupActivity(FragmentActivity.class);
        install("org.example.player", 3, false);
        install("org.example.settings", 1, true);
        ComponentName main = new ComponentName("org.example.player", "org.example.player.Main");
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
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        list.performItemClick(null, row(list, "com.zalvira.music"), 0);
        assertEquals(CayinLocaSongInfoActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(null, row(list, "Add app"), 0);
        assertEquals(List.of("add"), added);

        list.getOnItemLongClickListener().onItemLongClick(list, null, row(list, "org.example.player"), 0);
        ShadowActivity.IntentForResult uninstall = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DELETE, uninstall.intent.getAction());
        assertEquals("package:org.example.player", uninstall.intent.getDataString());
        shadowOf(activity.getPackageManager()).deletePackage("org.example.player");
        shadow.receiveResult(uninstall.intent, 0, null);
        assertEquals(3 - 1, list.getCount());
    }

}
