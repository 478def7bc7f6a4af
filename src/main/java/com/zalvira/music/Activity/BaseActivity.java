package com.zalvira.music.Activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvira.music.tools.Util;
import com.zalvira.music.ui.dialog.LoadingDialogUtil;

/**
 * Base of the app's screens. The status bar is transparent; a screen that makes room for it with
 * {@link #setStatusBarHeight(View)} (or tools.Util.reservedStatusBar) is drawn under it.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** Dark status-bar icons, for a light bar; a screen may change it before super.onCreate. */
    public boolean darkStatus = true;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Dialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        updateStatusBar(false);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        dismissLoaddingDialog();
        super.onDestroy();
    }

    public <T extends View> T $(int id) {
        return findViewById(id);
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Draws the screen under the status bar and makes room for the bar above the view's content:
     * adds its height to the view's top padding and, for a view of fixed height, to that height.
     */
    public void setStatusBarHeight(View view) {
        int statusBarHeight = Util.layoutUnderStatusBar(this);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && params.height >= 0) {
            params.height += statusBarHeight;
            view.setLayoutParams(params);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    /** Shows the status-bar icons after {@link #darkStatus}; hides the bar when fullScreen. */
    public void updateStatusBar(boolean fullScreen) {
        View decorView = getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility()
                & (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (fullScreen) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (darkStatus) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    public void startAudioPlayActivity() {
        startActivity(Util.getAudioPlayIntent(this));
    }

    /**
     * Makes the view reachable by D-pad; while it has focus it shows the given background
     * (0: its own background stays).
     */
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

    public void showLoaddingDialog(String message, boolean cancelable) {
        dismissLoaddingDialog();
        loadingDialog = LoadingDialogUtil.createLoadingDialog(this, message);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    public void dismissLoaddingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }
}
