/*
 * Builds one settings row from an inflated layout holding a title, an icon, an arrow, a secondary
 * text and a switch. It exposes these child views through getters so that screens can change them.
 * Theme colours come from ThemeManager, and setBackground switches the title and icon between
 * enabled and disabled colours.
 */
package com.zalvira.music.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvira.music.tools.Util;
import com.kyleduo.switchbutton.SwitchButton;
import com.smartinterview.my.R;

import com.zalvira.music.theme.ThemeManager;

import org.apache.log4j.Logger;

public class SettingItem extends RelativeLayout {
    public SettingItem(Context context) {
        super(context);
        // The one-argument and three-argument constructors only inflate the layout. Only the
        // two-argument constructor applies XML attributes.
        this.context=context;
        initView(context);
    }

    private static final Logger logger = Logger.getLogger(SettingItem.class);
    private Context context;


    private TextView titleText;
    private ImageView icon;
    private ImageView arrowView;

    private TextView sleepTimeText;
    private SwitchButton checkBox;


    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initView(context);
        // 从attrs.xml中调出定义的属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.zalvira.music.R.styleable.Setting_item);

        CharSequence s = typedArray.getText(3);
        if (s != null) {
            titleText.setText(s);
            ThemeManager.getInstance().setTextColor(titleText,R.color.item_text_enabled);
        }
        Drawable d = typedArray.getDrawable(2);
        if (d != null) {
            icon.setImageDrawable(d);
            ThemeManager.getInstance().setViewColor(icon,R.color.setting_icon_color);
            ThemeManager.getInstance().setTintEnabled(icon,false);
        }
        Drawable d1 = typedArray.getDrawable(0);
        if (d1 != null) {
            arrowView.setImageDrawable(d1);
        }
        CharSequence s1 = typedArray.getText(1);
        // Recycling happens after the last read; s1 was read before this and stays usable.
        typedArray.recycle();
        if (s1 != null) {
            sleepTimeText.setText(s1);
            ThemeManager.getInstance().setViewColor(sleepTimeText,R.color.item_text_disabled);
        }
    }

    public SettingItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        initView(context);
    }

    /**
     * A small layout variant is used when Util.checkIsUserLandScreenSmallLayout reports a small
     * landscape screen. Both variants must define the same view ids, or the lookups below return
     * null.
     */
    private void initView(Context context) {
        View item;
        if (Util.checkIsUserLandScreenSmallLayout(context)){
            item = LayoutInflater.from(context).inflate(R.layout.item_setting_small, this, true);
        } else {
            item = LayoutInflater.from(context).inflate(R.layout.item_setting, this, true);
        }
        titleText = item.findViewById(R.id.setting_item_text);
        icon =  item.findViewById(R.id.setting_item_icon);
        arrowView = item.findViewById(R.id.setting_item_arrow);

        sleepTimeText = item.findViewById(R.id.setting_item_sleeptime);
        checkBox = item.findViewById(R.id.setting_item_check);
        // The selector background is applied to the inflated item.
        ThemeManager.getInstance().setViewBackground(item,R.drawable.bg_item_dark_selector);
    }

    public  SwitchButton getCheckBox(){
        return  checkBox;
    }

    public ImageView getSetting_item_arrows() {
        return arrowView;
    }

    public ImageView getSetting_item_icon() {
        return icon;
    }

    public TextView getSetting_item_sleeptime() {
        return sleepTimeText;
    }

    public TextView getSetting_item_text() {
        return titleText;
    }

    /**
     * true gives enabled colours with the icon tint turned off; false gives disabled colours and
     * leaves the tint setting unchanged.
     */
    public void setBackground(boolean visable){
        if (visable){
            ThemeManager.getInstance().setTextColor(titleText,R.color.item_text_enabled);
            ThemeManager.getInstance().setViewColor(icon,R.color.setting_icon_enabled);
            ThemeManager.getInstance().setTintEnabled(icon,false);

        }else {
            ThemeManager.getInstance().setTextColor(titleText,R.color.item_text_disabled);
            ThemeManager.getInstance().setViewColor(icon,R.color.setting_icon_disabled);
        }
    }

    /**
     * Swaps only the reference that the getters and setBackground use; the view in the layout is
     * not changed.
     */
    public void setSetting_item_arrows(ImageView arrows) {
        this.arrowView = arrows;
    }

    public void setSetting_item_icon(ImageView icon) {
        this.icon = icon;
    }

    /**
     * Unlike the other setters, this one changes the text of the existing view.
     */
    public void setSetting_item_sleeptime(String sleeptime) {
        this.sleepTimeText.setText(sleeptime);
    }

    public void setSetting_item_text(TextView text) {
        this.titleText = text;
    }
}
