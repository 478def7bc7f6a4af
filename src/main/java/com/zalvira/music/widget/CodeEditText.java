/*
 * An edit text whose input connection is wrapped so that key events sent through it are also
 * reported to an optional listener. onCreateInputConnection wraps the default connection.
 * deleteSurroundingText turns a one-character backward delete into a DEL down/up pair, and
 * sendKeyEvent shows each event to the listener before passing it on.
 */
package com.zalvira.music.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

public class CodeEditText extends AppCompatEditText {

    private View.OnKeyListener softKeyListener;

    public CodeEditText(Context context) {
        super(context);
    }

    public CodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSoftKeyListener(View.OnKeyListener listener) {
        this.softKeyListener = listener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection conn = super.onCreateInputConnection(outAttrs);
        return new KeyInterceptConnection(conn, true);
    }

    public class KeyInterceptConnection extends InputConnectionWrapper {
        public KeyInterceptConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // a single-character delete is turned into DEL key events
            if (beforeLength == 1 && afterLength == 0) {
                // Both events go through this wrapper's sendKeyEvent, so the listener sees the
                // delete even when the keyboard reports it as a text deletion rather than a key
                // press. The up event is skipped if the down event fails, and the result is true
                // only if both succeed.
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }

            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // The listener's return value is ignored, so the event always continues to the wrapped
            // connection.
            if (softKeyListener != null) {
                softKeyListener.onKey(CodeEditText.this, event.getKeyCode(), event);
            }
            return super.sendKeyEvent(event);
        }
    }
}
