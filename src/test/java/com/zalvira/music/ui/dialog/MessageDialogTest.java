/*
 * Shows a type 6 MessageDialog with a custom body. It checks that the body is its content view, OK
 * is hidden, the width is the given share of the screen, and cancel dismisses it.
 */
package com.zalvira.music.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {

    @Test
    public void listDialogHasNoOkAndCancelClosesIt() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The last argument is the width as a percent of the screen: with 1080 pixels, 1080 * 95 /
        // 100 gives 1026.
        MessageDialog dialog = new MessageDialog(screen, android.R.style.Theme_Dialog, 95);
        TextView body = new TextView(screen);
        dialog.setCustomView(body);
        dialog.setDialogType(6);
        dialog.titleView.setText("Songs");
        dialog.show();
        assertEquals(body, dialog.getContentView());
        assertEquals(View.GONE, dialog.okButton.getVisibility());
        assertEquals(screen.getResources().getDisplayMetrics().widthPixels * 95 / 100,
                dialog.getWindow().getAttributes().width);

        dialog.cancelButton.performClick();
        assertFalse(dialog.isShowing());
    }
}
