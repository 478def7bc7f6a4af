package com.zalvira.music.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalvira.music.R;

/**
 * The app's titled dialog: a title with a close button, a content area, and cancel / OK buttons.
 * Until the caller sets its own listeners, OK and close dismiss the dialog and cancel cancels it.
 */
public class MessageDialog extends Dialog {

    /** Dialog type of a list to pick from: its rows act, so there is no OK button. */
    private static final int TYPE_LIST = 6;

    public TextView titleView;
    public TextView okButton;
    public TextView cancelButton;
    public View closeButton;
    private final FrameLayout contentLayout;
    private final int widthPercent;

    /**
     * @param widthPercent the window's width in percent of the screen's (93, 95, 96, 98); 1 keeps
     *                     the theme's width
     */
    public MessageDialog(Context context, int themeRes, int widthPercent) {
        super(context, themeRes);
        this.widthPercent = widthPercent;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = LayoutInflater.from(context).inflate(R.layout.message_dialog, null);
        setContentView(root);
        titleView = root.findViewById(R.id.message_dialog_title);
        okButton = root.findViewById(R.id.message_dialog_ok);
        cancelButton = root.findViewById(R.id.message_dialog_cancel);
        closeButton = root.findViewById(R.id.message_dialog_close);
        contentLayout = root.findViewById(R.id.message_dialog_content);
        okButton.setOnClickListener(v -> dismiss());
        closeButton.setOnClickListener(v -> dismiss());
        cancelButton.setOnClickListener(v -> cancel());
    }

    @Override
    public void show() {
        super.show();
        if (widthPercent > 1 && widthPercent <= 100) {
            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            getWindow().setLayout(screenWidth * widthPercent / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setContentLayout(int layoutRes) {
        contentLayout.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, contentLayout, true);
    }

    /** The content set last (by layout or view). */
    public View getContentView() {
        return contentLayout.getChildCount() == 0 ? null : contentLayout.getChildAt(0);
    }

    public void setCustomView(View view) {
        contentLayout.removeAllViews();
        contentLayout.addView(view);
    }

    public void setDialogType(int type) {
        okButton.setVisibility(type == TYPE_LIST ? View.GONE : View.VISIBLE);
    }
}
