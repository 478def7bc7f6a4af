package com.zalvira.music.dingfang;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/** A description shown in two lines; a tap shows all of it, another tap folds it again. */
@SuppressLint("AppCompatCustomView")
public class MoreTextView extends TextView {
    private static final int FOLDED_LINES = 2;
    private boolean expanded;

    public MoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(FOLDED_LINES);
        setEllipsize(TextUtils.TruncateAt.END);
        setOnClickListener(v -> {
            expanded = !expanded;
            setMaxLines(expanded ? Integer.MAX_VALUE : FOLDED_LINES);
        });
    }
}
