package com.zalvira.music.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.kyleduo.switchbutton.SwitchButton;
import com.zalvira.music.R;
import com.zalvira.music.smartplayer.utils.ShareprefenceTool;
import com.zalvira.music.smartplayer.utils.Util;
import com.zalvira.music.tools.SmartPlayerApplication;

/**
 * The app's skin. The skin's name is a setting ("default", "green", "light", or "custom..."); each
 * skin has an accent colour, which tints progress bars, buttons, selected tabs and check marks.
 */
public class ThemeManager {

    private static final String KEY_THEME_NAME = "theme_name";
    private static final int MODE_DEFAULT = 1;
    private static final int MODE_GREEN = 2;
    private static final int MODE_LIGHT = 3;
    private static final int MODE_CUSTOM = 4;
    private static ThemeManager instance;

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    public static String getThemeName(Context context) {
        return ShareprefenceTool.getInstance().getStringShareprefence(KEY_THEME_NAME, context, "default");
    }

    private static Context context() {
        return SmartPlayerApplication.getAppContext();
    }

    /** 2 green, 3 light, 4 custom, 1 default. */
    public int getThemeMode() {
        String name = getThemeName(context());
        if (name.startsWith("custom")) {
            return MODE_CUSTOM;
        } else if ("green".equals(name)) {
            return MODE_GREEN;
        } else if ("light".equals(name)) {
            return MODE_LIGHT;
        }
        return MODE_DEFAULT;
    }

    public boolean isCustomTheme() {
        return getThemeMode() == MODE_CUSTOM;
    }

    /** The accent colour of the current skin. */
    public int getThemeColorRes() {
        switch (getThemeMode()) {
            case MODE_GREEN:
                return R.color.theme_accent_green;
            case MODE_LIGHT:
                return R.color.theme_accent_light;
            case MODE_CUSTOM:
                return R.color.theme_accent_custom;
            default:
                return R.color.theme_accent_default;
        }
    }

    private ColorStateList accent() {
        return ContextCompat.getColorStateList(context(), getThemeColorRes());
    }

    public void applyProgressBarTheme(ProgressBar progressBar) {
        progressBar.setIndeterminateTintList(accent());
        progressBar.setProgressTintList(accent());
    }

    /** Accent text; with a border, also an accent ring around the button. */
    public void applyButtonTheme(TextView button, boolean border) {
        button.setTextColor(accent());
        if (border) {
            GradientDrawable ring = new GradientDrawable();
            ring.setCornerRadius(button.getResources().getDimension(R.dimen.theme_button_corner));
            ring.setStroke(button.getResources().getDimensionPixelSize(R.dimen.theme_button_stroke), accent());
            button.setBackground(ring);
        }
    }

    /** Normal text colour, or the accent for highlighted text. */
    public void applyTextColor(TextView textView, boolean normal) {
        if (normal) {
            setTextColor(textView, R.color.theme_text_normal);
        } else {
            textView.setTextColor(accent());
        }
    }

    public void setTextColor(TextView textView, int colorRes) {
        textView.setTextColor(ContextCompat.getColorStateList(textView.getContext(), colorRes));
    }

    /** Selected tab: the accent; the Cayin build keeps the given colour. */
    public void setSelectedTextColor(TextView textView, int colorRes) {
        setTextColor(textView, Util.checkAppIsProductCAYIN() ? colorRes : getThemeColorRes());
    }

    public void setNormalTextColor(TextView textView, int colorRes) {
        setTextColor(textView, colorRes);
    }

    /** A drawable or colour resource as the view's background. */
    public void setViewBackground(View view, int res) {
        view.setBackgroundResource(res);
    }

    public void applyImageButtonTheme(ImageButton button, int drawableRes) {
        button.setImageResource(drawableRes);
    }

    /** The check mark drawable, tinted with the accent. */
    public void setButtonDrawable(CompoundButton button, int drawableRes) {
        button.setButtonDrawable(drawableRes);
        button.setButtonTintList(accent());
    }

    public void applySwitchButtonTheme(SwitchButton switchButton, boolean tinted) {
        if (tinted) {
            switchButton.setTintColor(accent().getDefaultColor());
        }
    }

    public Drawable getDrawable(int drawableRes) {
        return ContextCompat.getDrawable(context(), drawableRes);
    }

    public void loadImage(ImageView imageView, int drawableRes) {
        imageView.setImageResource(drawableRes);
    }

    /** Colours an image (tint) or a text. */
    public void setViewColor(View view, int colorRes) {
        ColorStateList color = ContextCompat.getColorStateList(view.getContext(), colorRes);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageTintList(color);
        } else if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
    }

    /** When enabled, the view takes the accent; otherwise it keeps its own colour. */
    public void setTintEnabled(View view, boolean enabled) {
        if (enabled) {
            setViewColor(view, getThemeColorRes());
        }
    }
}
