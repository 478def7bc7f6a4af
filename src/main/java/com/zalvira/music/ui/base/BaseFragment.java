package com.zalvira.music.ui.base;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.Fragment;

/** The app's fragment base: TV focus wiring as on BaseActivity. */
public class BaseFragment extends Fragment {

    /** Makes the view focusable; a non-zero drawable is its background while it has focus. */
    public void setFoucsMove(View view, int focusedBackgroundRes) {
        view.setFocusable(true);
        if (focusedBackgroundRes == 0) {
            return;
        }
        Drawable normalBackground = view.getBackground();
        view.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                v.setBackgroundResource(focusedBackgroundRes);
            } else {
                v.setBackground(normalBackground);
            }
        });
    }
}
