/*
 * Checks how the theme singleton maps the theme_name preference to a mode and an accent, and how
 * it colours widgets. No stored name gives mode 1 and the default accent, and green gives mode 2
 * and the green accent. custom1 gives mode 4 and counts as a custom theme. The singleton picks up
 * each new preference value without being rebuilt.
 */
package com.zalvira.music.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalvira.music.R;
import com.zalvira.music.smartplayer.utils.ShareprefenceTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ThemeManager theme = ThemeManager.getInstance();

    /**
     * Resolves a colour resource to the ARGB int that views report, so the two can be compared
     * directly.
     */
    private int color(int res) {
        return ContextCompat.getColor(context, res);
    }

    @Test
    public void skinSettingPicksModeAndAccent() {
        assertEquals(1, theme.getThemeMode());
        assertEquals(R.color.theme_accent_default, theme.getThemeColorRes());
        ShareprefenceTool.getInstance().setStringSharedPreference("theme_name", "green", context);
        assertEquals(2, theme.getThemeMode());
        assertEquals(R.color.theme_accent_green, theme.getThemeColorRes());
        ShareprefenceTool.getInstance().setStringSharedPreference("theme_name", "custom1", context);
        assertEquals(4, theme.getThemeMode());
        assertTrue(theme.isCustomTheme());
    }

    @Test
    public void themedViewsTakeTheAccentPlainOnesTheGivenColour() {
        ShareprefenceTool.getInstance().setStringSharedPreference("theme_name", "green", context);
        int green = color(R.color.theme_accent_green);
        ProgressBar progressBar = new ProgressBar(context);
        theme.applyProgressBarTheme(progressBar);
        assertEquals(green, progressBar.getIndeterminateTintList().getDefaultColor());

        TextView selected = new TextView(context);
        // With a theme set, the selected-text setter applies the accent rather than the resource
        // passed in, while the normal setter below uses that resource.
        theme.setSelectedTextColor(selected, R.color.play_bar_text);
        assertEquals(green, selected.getCurrentTextColor());
        TextView normal = new TextView(context);
        theme.setNormalTextColor(normal, R.color.play_bar_text);
        assertEquals(color(R.color.play_bar_text), normal.getCurrentTextColor());

        Button button = new Button(context);
        // Passing true gives the button accent-coloured text and a GradientDrawable background.
        theme.applyButtonTheme(button, true);
        assertEquals(green, button.getCurrentTextColor());
        assertTrue(button.getBackground() instanceof GradientDrawable);
    }
}
