package com.zalvira.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.zalvira.music.Activity.Main3Activity;
import com.zalvira.music.ui.fragment.AppInstalledListFragment;
import com.zalvira.music.ui.fragment.AppOlineListFragment;
import com.zalvira.music.smartplayer.SmartPlayerTest;
import com.zalvira.music.tools.SmartPlayerApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void launcherOpensMainWindowAndPopKeepsIt() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SmartPlayerApplication);
        ActivityController<Main3Activity> main = Robolectric.buildActivity(Main3Activity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();

        SmartPlayerApplication.popAllToMainActivity();

        assertTrue(other.isFinishing());
        assertEquals(false, main.get().isFinishing());
        assertEquals(View.GONE, main.get().findViewById(R.id.main_online).getVisibility());

        main.newIntent(new Intent(Intent.ACTION_MAIN).putExtra("to", "SHORTCUT_ONLINE"));
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.main_online).getVisibility());

        main.get().findViewById(R.id.main_tab_apps).performClick();
        assertEquals(View.GONE, main.get().findViewById(R.id.main_online).getVisibility());
        FragmentManager fragments = main.get().getSupportFragmentManager();
        assertTrue(fragments.findFragmentById(R.id.main_apps_installed) instanceof AppInstalledListFragment);
        assertTrue(fragments.findFragmentById(R.id.main_apps_online) instanceof AppOlineListFragment);
    }

    /**
     * The start command as the README runs it: the music given is on the device and plays on a tap, a
     * tap reaches the clickable parent, the keyboard's action key searches, toasts are printed, and
     * each screen is printed once its loads came in.
     */
    @Test
    public void startCommandActsAsAPersonsHands() throws Exception {
        File music = folder.newFolder("music");
        for (String name : new String[] {"Alpha.wav", "Bravo.wav", "Charlie.wav"}) {
            SmartPlayerTest.wav(music, name, 60_000);
        }
        String steps = "tap:Bravo;tap:main_tab_online;tap:main_online_sony;tap:分类;tap:全部;tap:Four Seasons;tap:专辑选项;back;"
                + "tap:Spring;type:login_email=a@b.c;type:login_password=x;tap:login_button;back;back;back;back;"
                + "tap:Qobuz: search;type:txt_search_edittext=Spring;enter:txt_search_edittext";
        System.setProperty("music", music.getPath());
        System.setProperty("steps", steps);
        Start start = new Start();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        start.out = new PrintStream(printed, true, StandardCharsets.UTF_8);
        try {
            start.run();
        } finally {
            System.clearProperty("music");
            System.clearProperty("steps");
        }
        String[] screens = printed.toString(StandardCharsets.UTF_8).split("\n> ");
        assertEquals(steps.split(";").length + 1, screens.length);

        assertTrue(screens[0], screens[0].contains("music: 3 files copied to "));
        assertTrue(screens[0], screens[0].contains("\n  Alpha\n  Bravo\n  Charlie\n"));
        assertFalse(screens[0], screens[0].contains(" sound: "));
        assertTrue(screens[1], screens[1].contains("\n sound: Bravo.wav, 0:0"));
        assertTrue(screens[4], screens[4].startsWith("tap:分类\n== com.zalvira.music.onlinesource.sonyhires.SonyAlbumCategoryActivity\n  分类\n  古典\n  爵士\n  流行\n  全部\n"));
        assertTrue(screens[4], screens[4].contains("\n  Bravo\n sound: Bravo.wav"));
        assertTrue(screens[7], screens[7].contains("\n dialog:\n  Four Seasons\n  下载\n"));
        assertTrue(screens[9], screens[9].startsWith("tap:Spring\n== com.zalvira.music.Activity.Activity3.LoginActivity\n"));
        assertTrue(screens[12], screens[12].contains("\n toast: wrong account or password\n"));
        assertTrue(screens[16], screens[16].startsWith("back\n== com.zalvira.music.Activity.Main3Activity\n"));
        assertFalse(screens[18], screens[18].contains("results found"));
        assertTrue(screens[19], screens[19].contains("\n  1 results found\n  Spring\n  Four Seasons\n"));
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i], i == 12, screens[i].contains(" toast: "));
        }
    }
}
