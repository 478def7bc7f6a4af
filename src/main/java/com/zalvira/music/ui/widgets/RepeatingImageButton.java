package com.zalvira.music.ui.widgets;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * A button that will repeatedly call a 'listener' method
 * as long as the button is pressed.
 */
public class RepeatingImageButton extends ImageButton {

    // The listener that receives the notifications.
    private RepeatListener repeatListener;

    // The interval in milliseconds between repeats.
    private long repeatInterval = 500;

    // The time at which the long press started.
    private long pressStartTime;

    // The number of repeats.
    private int repeatCount;

    // Notifies the listener and re-posts itself while the button stays pressed
    private final Runnable repeatRunnable = new Runnable() {
        public void run() {
            // The first run comes from the post in performLongClick. Once the button is released,
            // isPressed is false and the chain ends.
            notifyRepeat(false);
            // Re-run after the repeat interval elapses
            if (isPressed())
                postDelayed(this, repeatInterval);
        }
    };

    /**
     * RepeatingImageButton constructor.
     *
     * @param context The Context the view is running in, through which it can
     *  access the current theme, resources, etc.
     */
    public RepeatingImageButton(Context context) {
        this(context, null);
    }

    /**
     * RepeatingImageButton constructor.
     *
     * @param context The Context the view is running in, through which it can
     *  access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public RepeatingImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    /**
     * RepeatingImageButton constructor.
     *
     * @param context The Context the view is running in, through which it can
     *  access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyle An attribute in the current theme that contains a
     *  reference to a style resource that supplies default values for
     *  the view. Can be 0 to not look for defaults.
     */
    public RepeatingImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Focusable so that DPAD center and Enter reach the key handlers. Long clickable so that a
        // held press reaches performLongClick.
        setFocusable(true);
        setLongClickable(true);
    }

    /**
     * Sets the listener to be called while the button is pressed and
     * the interval in milliseconds with which it will be called.
     * 
     * @param l The listener that will be notified.
     * @param interval The interval in milliseconds for calls.
     */
    public void setRepeatListener(RepeatListener l, long interval) {
        // A new interval takes effect at the next re-post of a running sequence.
        repeatListener = l;
        repeatInterval = interval;
    }

    private void notifyRepeat(boolean isFinalRepeat) {
        // elapsedRealtime is monotonic, so durations are not affected by wall clock changes.
        long now = SystemClock.elapsedRealtime();
        // repeatCount is post-incremented, so the first call gets 0. The final call passes -1 and
        // leaves the count unchanged.
        if (repeatListener != null)
            repeatListener.onRepeat(this, now - pressStartTime,
                    // Only increment the repeat count if it's not the final repeat
                    isFinalRepeat ? -1 : repeatCount++);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // need to call super to make long press work, see super implementation
                super.onKeyDown(keyCode, event);
                // long press is handled, tell the framework we're done with the event
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                removeCallbacks(repeatRunnable);
                // Run when the key is raised to catch quick taps
                if (pressStartTime != 0) {
                    notifyRepeat(true);
                    // Zero marks that no long press is active, so a later key-up or touch-up does
                    // not send a second final call.
                    pressStartTime = 0;
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Only ACTION_UP and ACTION_CANCEL end the sequence here. On other actions the runnable stops by itself
            // once the view is no longer pressed.
            removeCallbacks(repeatRunnable);
            // Run when the button is raised to catch quick taps
            if (pressStartTime != 0) {
                notifyRepeat(true);
                pressStartTime = 0;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean performLongClick() {
        // super is not called, so an OnLongClickListener set on this view never fires. Returning
        // true consumes the long press.
        pressStartTime = SystemClock.elapsedRealtime();
        repeatCount = 0;
        // Posted rather than run directly, so the first repeat happens on the next pass of the
        // message loop.
        post(repeatRunnable);
        return true;
    }

    public interface RepeatListener {

        /**
         * This method will be called repeatedly at roughly the interval
         * specified in setRepeatListener(), for as long as the button
         * is pressed.
         * 
         * @param view The button as a View.
         * @param duration The number of milliseconds th button has been pressed so far. 
         * @param repeatCount The number of previous calls in this sequence.
         * If this is going to be the last call in this sequence (i.e. the user
         * just stopped pressing the button), the value will be -1.
         */
        public void onRepeat(View view, long duration, int repeatCount);
    }
}
