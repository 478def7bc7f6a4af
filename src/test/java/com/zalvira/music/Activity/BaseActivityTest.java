/*
 * Robolectric tests of BaseActivity's status-bar handling and its loading dialog. HeaderScreen
 * clears darkStatus before super.onCreate and asks for status-bar room on a spacer and a toolbar;
 * PlainScreen asks for nothing. The tests compare the decor view's system UI flags and the views'
 * sizes between the two screens.
 */
package com.zalvira.music.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** A detail screen as the app writes them: light icons over its header, set before super.onCreate. */
    public static class HeaderScreen extends BaseActivity {
        View spacer;
        View toolbar;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The test later expects no light-status flag on this screen, so the value is set
            // before the base onCreate runs.
            darkStatus = false;
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            spacer = new View(this);
            toolbar = new FrameLayout(this);
            // The spacer starts at height 0 and the toolbar at 100, so any growth seen afterwards
            // is exactly what setStatusBarHeight added.
            root.addView(spacer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            setContentView(root);
            setStatusBarHeight(spacer);
            setStatusBarHeight(toolbar);
        }
    }

    /** A screen that makes no room for the status bar. */
    public static class PlainScreen extends BaseActivity {
    }

    @Test
    public void screenMakingRoomDrawsUnderStatusBarWithIconsAfterDarkStatus() {
        int underBar = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        PlainScreen plain = Robolectric.buildActivity(PlainScreen.class).setup().get();
        // A screen that never calls setStatusBarHeight keeps the layout-under-status-bar flag off.
        assertEquals(0, plain.getWindow().getDecorView().getSystemUiVisibility() & underBar);

        HeaderScreen screen = Robolectric.buildActivity(HeaderScreen.class).setup().get();
        int id = screen.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBar = screen.getResources().getDimensionPixelSize(id);
        assertTrue(statusBar > 0);
        assertEquals(underBar, screen.getWindow().getDecorView().getSystemUiVisibility() & underBar);
        // The spacer grows to the bar's height. The toolbar grows by the bar's height and takes it
        // as top padding, for example 100 + 63 and a padding of 63 if the bar were 63 px.
        assertEquals(statusBar, screen.spacer.getLayoutParams().height);
        assertEquals(100 + statusBar, screen.toolbar.getLayoutParams().height);
        assertEquals(statusBar, screen.toolbar.getPaddingTop());
        int light = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        assertEquals(0, screen.getWindow().getDecorView().getSystemUiVisibility() & light);

        // After switching to dark and calling updateStatusBar(false), the light flag must appear
        // while the layout-under flag stays on.
        screen.darkStatus = true;
        screen.updateStatusBar(false);
        assertEquals(light, screen.getWindow().getDecorView().getSystemUiVisibility() & light);
        assertEquals(underBar, screen.getWindow().getDecorView().getSystemUiVisibility() & underBar);
    }

    @Test
    public void loadingDialogShowsUntilDismissed() {
        HeaderScreen screen = Robolectric.buildActivity(HeaderScreen.class).setup().get();
        screen.showLoaddingDialog("Redeeming", false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The false argument is expected to make the dialog not cancelable.
        assertFalse(shadowOf(dialog).isCancelable());
        screen.dismissLoaddingDialog();
        assertFalse(dialog.isShowing());
    }
}
