/*
 * Keeps the last toast in a static field and cancels it before showing a new one, so messages do
 * not queue. The resource overload looks up the string, then takes the same path.
 */
package com.zalvira.music.tools;

import android.content.Context;
import android.widget.Toast;

/** Short toasts; a new one replaces the one still showing. */
public class ToastTool {

    private static Toast toast;

    public static void showToast(Context context, String message) {
        if (toast != null) {
            toast.cancel();
        }
        // The application context is used so the static field does not hold on to an activity.
        toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }
}
