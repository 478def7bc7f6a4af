/*
 * Puts an animated frame drawable before a text view's text and starts it. Both public methods go
 * through one private helper and differ only in the drawable resource they pass.
 */
package com.zalvira.music.tools;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalvira.music.R;
import com.zalvira.music.smartplayer.utils.GetSize;

/** Animated marks on a track row's title: now playing, or loading. Cleared with setCompoundDrawables(null, ...). */
public class AnimationTool {

    public static void setCurPlayAnimation(Context context, TextView textView) {
        setAnimation(context, textView, R.drawable.anim_cur_play);
    }

    public static void setLoadPlayAnimation(Context context, TextView textView) {
        setAnimation(context, textView, R.drawable.anim_load_play);
    }

    private static void setAnimation(Context context, TextView textView, int drawableRes) {
        AnimationDrawable animation = (AnimationDrawable) ContextCompat.getDrawable(context, drawableRes);
        // setCompoundDrawables draws only within bounds set beforehand, so the drawable is sized
        // to its intrinsic width and height here. Without this it would not show.
        animation.setBounds(0, 0, animation.getIntrinsicWidth(), animation.getIntrinsicHeight());
        textView.setCompoundDrawables(animation, null, null, null);
        textView.setCompoundDrawablePadding(GetSize.dip2px(context, 6));
        animation.start();
    }
}
