/*
 * Checks that the launcher intent starts Main3Activity under SmartPlayerApplication, and that
 * popAllToMainActivity finishes other activities but keeps the main one. It then checks that a
 * "to" extra and the apps tab switch the online panel.
 */
package com.zalvira.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.zalvira.music.Activity.Main3Activity;
import com.zalvira.music.ui.fragment.AppInstalledListFragment;
import com.zalvira.music.tools.SmartPlayerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainWindowAndPopKeepsIt() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SmartPlayerApplication);
        ActivityController<Main3Activity> main = Robolectric.buildActivity(Main3Activity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // A plain Activity stands for any screen opened above the main one.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();

        SmartPlayerApplication.popAllToMainActivity();

        assertTrue(other.isFinishing());
        assertEquals(false, main.get().isFinishing());
        assertEquals(View.GONE, main.get().findViewById(R.id.main_online).getVisibility());

        // Delivered through newIntent, the SHORTCUT_ONLINE extra must show the online panel on the
        // existing activity.
        main.newIntent(new Intent(Intent.ACTION_MAIN).putExtra("to", "SHORTCUT_ONLINE"));
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.main_online).getVisibility());

        // The apps tab hides the online panel and leaves an AppInstalledListFragment in
        // main_apps_installed.
        main.get().findViewById(R.id.main_tab_apps).performClick();
        assertEquals(View.GONE, main.get().findViewById(R.id.main_online).getVisibility());
        FragmentManager fragments = main.get().getSupportFragmentManager();
        assertTrue(fragments.findFragmentById(R.id.main_apps_installed) instanceof AppInstalledListFragment);
    }
}
