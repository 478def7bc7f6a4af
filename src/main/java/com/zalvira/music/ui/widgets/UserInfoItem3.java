/*
 * Builds a themed settings row from view_userinfo_item3: a title and a value, plus an optional
 * icon, an arrow, a bottom divider and a top line. The two-argument constructor reads the UserInfo
 * attributes and passes them to the state setters; the other constructors keep the layout's
 * defaults. The icon setters attach a click listener that opens a MessageDialog titled with the
 * row's value and showing the given text. setEnabled also recolours the value through
 * ThemeManager.
 */
package com.zalvira.music.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.zalvira.music.R;

import com.zalvira.music.theme.ThemeManager;
import com.zalvira.music.ui.dialog.MessageDialog;

public class UserInfoItem3 extends RelativeLayout {
    private View rootView;
    private TextView titleView;
    private TextView valueView;
    public ImageView iconView;
    public ImageView arrowView;

    private View dividerView;
    private View topLineView;

    public UserInfoItem3(Context context) {
        super(context);
        initViews(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public UserInfoItem3(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        // UserInfo indices used: 0 title, 6 value, 3 divider visible, 2 divider indent, 5 top
        // line, 1 arrow; defaults are true except for the top line.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UserInfo);
        CharSequence info = a.getText(0);
        if(info != null){
            titleView.setText(info);
        }

        CharSequence value = a.getText(6);
        if (value != null && valueView  != null) {
            valueView.setText(value);
        }

        boolean isLineVisible   = a.getBoolean(3,true);
        boolean isFirstLineEnable = a.getBoolean(2,true);
        setDividerState(isLineVisible, isFirstLineEnable);

        boolean isTopLineShow = a.getBoolean(5,false);
        setTopLIneState(isTopLineShow);

        boolean isArrowVisible  = a.getBoolean(1,true);
        // Recycled only after the last read, because the arrow flag comes from the same
        // TypedArray.
        a.recycle();
        setArrowVisible(isArrowVisible);
    }

    public UserInfoItem3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        initViews(context);
    }

    public void initViews(Context context) {
        rootView  = LayoutInflater.from(context).inflate(R.layout.view_userinfo_item3, this, true);

        titleView = (TextView) rootView.findViewById(R.id.userinfo_item_info);
        valueView = (TextView) rootView.findViewById(R.id.userinfo_item_value);

        iconView  = (ImageView)rootView.findViewById(R.id.cv_icon);
        arrowView = (ImageView)rootView.findViewById(R.id.arrow);

        dividerView = (View) rootView.findViewById(R.id.divider);
        topLineView  = (View) rootView.findViewById(R.id.top_divider);

        // The background goes through ThemeManager, which sets it for the current theme.
        ThemeManager.getInstance().setViewBackground(rootView,R.drawable.bg_mask_high);
    }

    /**
     * removeRule requires API 17, which is why this method and the constructor that calls it are
     * marked JELLY_BEAN_MR1.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void setDividerState(boolean show, boolean indentEnable) {
        if(show) {
            dividerView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) dividerView.getLayoutParams();
            // Without indent the divider is aligned left with line_anchor; with indent the
            // alignment is removed. The params are set again because changing rules alone does not
            // request a new layout.
            if (!indentEnable) {
                layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.line_anchor);
                dividerView.setLayoutParams(layoutParams);
            } else {
                layoutParams.removeRule(RelativeLayout.ALIGN_LEFT);
                dividerView.setLayoutParams(layoutParams);
            }
            ThemeManager.getInstance().setViewBackground(dividerView, R.color.user_info_divider);
        } else {
            // INVISIBLE keeps the divider's space, so row height is the same whether or not the
            // line is shown.
            dividerView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The string resource is looked up when the icon is clicked, not when the listener is set, so
     * it reflects the resources at that time.
     */
    public void setIconResourceWithTextClick(final Context context, int id, final int strId) {
        iconView.setVisibility(VISIBLE);
        this.iconView.setImageResource(id);
        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfoDialog(UserInfoItem3.this, context, context.getResources().getString(strId));
            }
        });
    }
    public void setIconResourceWithInfoClick(final Context context, int id, final String strId) {
        iconView.setVisibility(VISIBLE);
        this.iconView.setImageResource(id);
        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfoDialog(UserInfoItem3.this, context, strId);
            }
        });
    }

    public void applyDisabledStyle() {
        ThemeManager.getInstance().setTextColor(valueView, R.color.item_text_disabled);
    }

    public void applyEnabledStyle() {
        ThemeManager.getInstance().setTextColor(valueView, R.color.item_text_enabled);
    }

    public void setArrowVisible(boolean show) {
        // INVISIBLE rather than GONE keeps the arrow's space, so the value text does not shift.
        arrowView.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The value colour always follows the enabled flag, so callers only need setEnabled.
        super.setEnabled(enabled);
        if(enabled) {
            applyEnabledStyle();
        }
        else {
            applyDisabledStyle();
        }
    }

    /**
     * As with the divider, a hidden top line still takes its space.
     */
    public void setTopLIneState(boolean show) {
        if(show) {
            topLineView.setVisibility(View.VISIBLE);
        } else {
            topLineView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replaces the title reference, so setinfo then writes to the supplied TextView.
     */
    public void setUserinfo_item_info(TextView userinfo_item_info) {
        this.titleView = userinfo_item_info;
    }

    public void setinfo(String str) {
        titleView.setText(str);
    }

    private void showDialog(final Context c, String info) {
        final MessageDialog dialog = new MessageDialog(c, R.style.EditTextDialog,93);
        dialog.setCanceledOnTouchOutside(true);

        // The dialog title is the row's current value text, read when the dialog opens.
        dialog.titleView.setText(valueView.getText().toString());

        // The content layout is set before dialog_text is looked up in getContentView.
        dialog.setContentLayout(R.layout.dialog_editifo_style);

        TextView txt = (TextView) dialog.getContentView().findViewById(R.id.dialog_text);

        txt.setText(info);

        // The close button dismisses only this dialog instance; dismissDialog does not use the
        // clicked view.
        dialog.closeButton.setOnClickListener(view -> dismissDialog(dialog, view));
        dialog.show();
    }

    /**
     * Static entry point for the icon listeners, which call showDialog on the given row.
     */
    public static void showInfoDialog(final UserInfoItem3 mTag, final Context c,String info) {
        mTag.showDialog(c,info);
    }

    public static void dismissDialog(MessageDialog dialog,View view) {
        dialog.dismiss();
    }

}
