package com.zalvira.music.ui.dialog;

import android.view.View;

/** A click that closes the dialog it was made for. */
public class DismissClickListener implements View.OnClickListener {

    private final MessageDialog dialog;

    public DismissClickListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
