/*
 * Builds a message spinner dialog from the loading_dialog layout and the LoadingDialog style,
 * which a touch outside it does not close.
 */
package com.zalvira.music.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalvira.music.R;

public class LoadingDialogUtil {

    /** A spinner with a message; the caller shows and dismisses it. */
    public static Dialog createLoadingDialog(Context context, String message) {
        // Inflated without a parent, so the layout's root size attributes are dropped and the
        // dialog window sizes the view.
        View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        ((TextView) view.findViewById(R.id.loading_dialog_message)).setText(message);
        Dialog dialog = new Dialog(context, R.style.LoadingDialog);
        dialog.setContentView(view);
        // Only touches outside are blocked; the dialog stays cancelable, so the back key can still
        // cancel it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
