/*
 * Builds a single settings row by inflating view_userinfo_item into itself, with a title, an
 * optional value and a bottom divider. Only the two-argument constructor reads the UserInfo
 * attributes (title at index 0, value at index 6, divider style at index 2); the others leave the
 * inflated defaults. Press and normal styles swap the row background and the value colour.
 */
package com.zalvira.music.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvira.music.R;
import com.zalvira.music.smartplayer.utils.Util;

public class UserInfoItem extends RelativeLayout {
    private View rootView;
    private TextView titleView;
    private TextView valueView;
    private TextView dividerView;

    public UserInfoItem(Context context) {
        super(context);
        initViews(context);
    }

    public UserInfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        // The attribute indices are positions in the UserInfo styleable, so they change if its
        // entries are reordered.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UserInfo);
        CharSequence info = a.getText(0);
        if(info != null){
            titleView.setText(info);
        }

        CharSequence value = a.getText(6);

        if (value != null && valueView  != null) {
            valueView.setText(value);
        }

        // The attribute is read before recycle, since the TypedArray cannot be used afterwards.
        boolean isshow = a.getBoolean(2,true);
        a.recycle();
        // A fresh 1 dp, full-width layout replaces the divider's inflated params in both branches;
        // true keeps no margin, false indents it 13 dp from the left.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Util.dip2px(context,1));
        if(isshow){
            layoutParams.setMargins(0,0,0,0);
            dividerView.setLayoutParams(layoutParams);
        }else{
            layoutParams.setMargins(Util.dip2px(context,13),0,0,0);
            dividerView.setLayoutParams(layoutParams);
        }
    }

    public UserInfoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        initViews(context);
    }
    public void initViews(Context context) {
        rootView  = LayoutInflater.from(context).inflate(R.layout.view_userinfo_item, this, true);
        titleView = (TextView) rootView.findViewById(R.id.userinfo_item_info);
        valueView = (TextView) rootView.findViewById(R.id.userinfo_item_value);
        dividerView = (TextView) rootView.findViewById(R.id.divider);
    }

    public void setPressedStyle(){
        rootView .setBackgroundColor(0xFFf6f6f6);
        valueView.setTextColor(0xFF888888);
    }

    public void setNormalStyle() {
        rootView  .setBackgroundColor(0xFFffffff);
        valueView .setTextColor(0xFF000000);
    }

    /**
     * Swaps the title reference, so later setinfo calls write to the given TextView instead of the
     * inflated one.
     */
    public void setUserinfo_item_info(TextView userinfo_item_info) {
        this.titleView = userinfo_item_info;
    }

    public void setinfo(String str){
        titleView.setText(str);
    }

}
