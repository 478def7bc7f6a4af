/*
 * A settings row that inflates a layout holding a title, a check box and a divider line into
 * itself. Only the constructor that takes attributes reads the title and the divider style from
 * XML; the other two constructors just inflate the views.
 */
package com.zalvira.music.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvira.music.tools.Util;
import com.smartinterview.my.R;

public class AdavabcedItem extends RelativeLayout {
    private TextView titleView;
    private CheckBox checkBox;
    private TextView divider;
    public AdavabcedItem(Context context) {
        super(context);
        inflateViews( context);
    }

    public AdavabcedItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
        inflateViews( context);

    }
    public void inflateViews(Context context){

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Passing true attaches the inflated views directly to this layout, so the lookups below
        // search its children.
        View layout = layoutInflater.inflate(R.layout.adavabced_item, this, true);
        titleView = (TextView) layout.findViewById(R.id.tv_title);


        checkBox = (CheckBox) layout.findViewById(R.id.adavabced_check);
        divider = (TextView) layout.findViewById(R.id.divider);
    }

    public CheckBox getCheckBox(){
        return checkBox;
    }


    @SuppressLint("Recycle")
    public AdavabcedItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateViews( context);
        // The attributes are read from the UserInfo styleable: index 0 gives the title and index 2
        // says whether the divider runs full width.
        TypedArray a = context.obtainStyledAttributes(attrs, com.zalvira.music.R.styleable.UserInfo);


        CharSequence title = a.getText(0);
        if (title != null) {
            titleView.setText(title);
        }

        // Defaults to true, so a row without this attribute gets a full-width divider; the value
        // is read before recycle() releases the array.
        boolean isNeedLine = a.getBoolean(2, true);
        a.recycle();
        // The divider is always 1 dp high and matches the parent width; only its left margin
        // changes.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Util.dip2px(context, 1));
        if(isNeedLine){
            lp.setMargins(0, 0, 0, 0);
            divider.setLayoutParams(lp);
        }else{
            // With the line turned off, the divider is indented 13 dp from the left instead of
            // spanning edge to edge.
            lp.setMargins(Util.dip2px(context, 13), 0, 0, 0);
            divider.setLayoutParams(lp);
        }
    }



}
