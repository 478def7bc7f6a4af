package com.zalvira.music.onlinesource.sonyhires;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalvira.music.Activity.Main3Activity;
import com.zalvira.music.R;
import com.zalvira.music.smartplayer.SmartPlayer;
import com.zalvira.music.smartplayer.user.Callback;
import com.zalvira.music.smartplayer.user.HibyUser;
import com.zalvira.music.smartplayer.user.UserManager;
import com.zalvira.music.tools.HibyPayTool;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.sony.SonyCatalogueServer;

/**
 * Base of the Sony screens' tests: runs the stand-in server around each test; helpers open a screen
 * from the main window, wait for replies, tap rows.
 */
abstract class SonyScreens {
    protected SonyCatalogueServer server;

    @Before
    public void startServer() throws Exception {
        server = new SonyCatalogueServer().start();
        // the main window's local library asks for this first
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_AUDIO");
        reset();
    }

    /** The next test starts on a bus without this test's screens, which stay registered (they take pay results away). */
    @After
    public void stopServer() {
        server.stop();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** Starts from no signed-in user, chosen coupon, last tap or playing track (earlier tests in this JVM may have left them). */
    static void reset() {
        ReflectionHelpers.setStaticField(com.zalvira.music.smartplayer.utils.Util.class, "lastClickTime", 0L);
        HibyPayTool.getInstance().setSonyDownloadCoupon(null);
        ReflectionHelpers.setStaticField(UserManager.class, "instance", null);
        SmartPlayer.getInstance().setStopAndPlaylistNull();
    }

    /** Opens the main window's Sony entry and picks entry {@code which} (then the entries of the dialogs it opens); answers the started screen. */
    static <T extends Activity> T openFromMain(Class<T> type, int... which) {
        Main3Activity main = Robolectric.buildActivity(Main3Activity.class).setup().get();
        main.findViewById(R.id.main_online_sony).performClick();
        for (int entry : which) {
            pickInDialog(entry);
        }
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        return follow(main, type);
    }

    /** Builds the screen the activity started last, which must be of the given type. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (replies come from the stand-in server's thread). */
    static void await(BooleanSupplier condition) {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 500 && !met; i++, met = condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", met);
    }

    static void awaitRows(AdapterView<?> list, int count) {
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= count);
        layout(list);
    }

    static void layout(View view) {
        view.getRootView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.getRootView().layout(0, 0, 480, 1600);
    }

    /** The play bar the screen added to its bar container ends where the window ends. */
    static void assertPlayBarAtBottom(Activity screen) {
        ViewGroup container = screen.findViewById(R.id.black_bg);
        View bar = container.getChildAt(container.getChildCount() - 1);
        layout(bar);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        assertTrue(at[1] > 0 && at[1] + bar.getHeight() == bar.getRootView().getHeight());
    }

    /** Taps a row a second after the last tap (the screens ignore double taps). */
    static void tapRow(AdapterView<?> list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Picks row {@code which} of the latest list dialog. */
    static void pickInDialog(int which) {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
    }

    /** Signs the stand-in server's listener in (a member when {@code member}). */
    static void signIn(SonyCatalogueServer server, boolean member) {
        UserManager.getInstance().login("listener@example.org", "secret").call(new Callback<HibyUser>() {
            public void onSuccess(HibyUser user) {
            }

            public void onError(Throwable throwable) {
            }
        });
        await(() -> UserManager.getInstance().currentActiveUser() != null);
        if (member) {
            server.setVip("listener@example.org", 30, "索尼精选会员", 2030, 1, 1);
        }
    }

    /** The text of the first TextView in the view tree that has it, or null. */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
