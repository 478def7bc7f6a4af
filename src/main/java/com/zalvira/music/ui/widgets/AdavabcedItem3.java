/*
 * A settings row with a title, an optional info icon, a themed switch and top and bottom divider
 * lines. initViews inflates the layout, finds the child views and themes the switch, and every
 * constructor calls it. Tapping the icon opens a message dialog that shows the row's title above a
 * string resource. Divider visibility and indentation come from XML attributes in the attribute
 * constructor and can be changed later through the setters.
 */
package com.zalvira.music.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.smartinterview.my.R;

import com.zalvira.music.theme.ThemeManager;
import com.zalvira.music.ui.dialog.DismissClickListener;
import com.zalvira.music.ui.dialog.MessageDialog;

public class AdavabcedItem3 extends RelativeLayout {
    private TextView titleView;
    private ImageView iconView;

    private SwitchButton switchButton;
    private View divider;
    private FrameLayout bottomLineContainer;
    private FrameLayout topLineContainer;
    private Context context;
    public AdavabcedItem3(Context context) {
        super(context);
        initViews(context);
    }

    public AdavabcedItem3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
        initViews(context);

    }
    public void initViews(Context context){

        this.context=context;

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View layout = layoutInflater.inflate(R.layout.adavabced_item3, this, true);
        divider=layout.findViewById(R.id.item_line);
        titleView = (TextView) layout.findViewById(R.id.tv_title);
        iconView = (ImageView) layout.findViewById(R.id.iv_item_icon);
        switchButton = (SwitchButton) layout.findViewById(R.id.adavabced_check);
        bottomLineContainer = (FrameLayout) layout.findViewById(R.id.divider);
        topLineContainer=(FrameLayout) layout.findViewById(R.id.top_divider);
        ThemeManager.getInstance().setButtonDrawable(switchButton, R.drawable.unclicked_border_shape);
        ThemeManager.getInstance().applySwitchButtonTheme(switchButton, true);
        switchButton.setContentDescription(context.getString(R.string.Repeat));
        // Accessibility services are told the switch is a Button, so they announce it as a button
        // rather than as its own class.
        switchButton.setAccessibilityDelegate(new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(Button.class.getName());
            }
        });
    }

    /**
     * Makes the icon visible and binds it to a click listener. info is a string resource id that
     * becomes the dialog's message text.
     */
    public void setIcon(final Context context, int resourceID, final int info){
        iconView.setVisibility(VISIBLE);
        iconView.setImageResource(resourceID);
        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog(AdavabcedItem3.this,context,info);
            }
        });
    }

    /**
     * The first parameter is the row whose showDialog is called; context2 is the context the
     * dialog is built with.
     */
    public static void openDialog(final AdavabcedItem3 context, final Context context2, final int info){
        context.showDialog(context2,info);
    }

    /**
     * The content layout has to be set before getContentView() is searched for mm_row_text2. The
     * dialog takes its title from the row's current title text.
     */
    private void showDialog(final Context context, int info){
        final MessageDialog dialog = new MessageDialog(context, R.style.my_dialog, 93);
        dialog.setCanceledOnTouchOutside(true);
        dialog.titleView.setText(titleView.getText().toString());
        dialog.setContentLayout(R.layout.content_time);
        TextView contentTextView = (TextView) dialog.getContentView()
                .findViewById(R.id.mm_row_text2);
        contentTextView.setText(info);
        // The OK button only dismisses the dialog; tapping outside it also closes it.
        dialog.okButton.setOnClickListener(new DismissClickListener(dialog));
        dialog.show();
    }

    /**
     * Only dismisses the dialog; the view argument is not used.
     */
    public static void dismissDialog(final MessageDialog dialog,View v){
        dialog.dismiss();
    }

    public SwitchButton getCheckBox(){
        return switchButton;
    }

    /**
     * true removes the ALIGN_LEFT rule so the bottom line starts at the row's left edge. false
     * aligns it with line_anchor, which indents it. Below API 17 the rules are left as they are
     * and the same params are set again.
     */
    public void setBottomLineShowLong(boolean value){
        RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)bottomLineContainer.getLayoutParams();
        if(value){
            if(Build.VERSION.SDK_INT>=17){
                layoutParams.removeRule(RelativeLayout.ALIGN_LEFT);
            }
            bottomLineContainer.setLayoutParams(layoutParams);

        }else{
            if(Build.VERSION.SDK_INT>=17){
                layoutParams.addRule(RelativeLayout.ALIGN_LEFT,R.id.line_anchor);
            }
            bottomLineContainer.setLayoutParams(layoutParams);
        }
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        switchButton.setEnabled(enabled);
        if(enabled){
            ThemeManager.getInstance().setTextColor(titleView,R.color.item_text_enabled);
            switchButton.setAlpha(1);
        }else{
            ThemeManager.getInstance().setTextColor(titleView,R.color.item_text_disabled);
            switchButton.setAlpha(0.4f);
        }
    }



    public void setText(String text){
        titleView.setText(text);
    }

    public void setTopLineShow(boolean value){
        if(value){
            topLineContainer.setVisibility(VISIBLE);
        }else{
            // INVISIBLE keeps the line's space in the layout, so the row height does not change
            // when the line is hidden.
            topLineContainer.setVisibility(INVISIBLE);
        }
        invalidate();
    }

    @SuppressLint("Recycle")
    public AdavabcedItem3(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews( context);
        // From the UserInfo styleable: index 6 is the title, 3 turns the bottom line on, 2 makes
        // it full width, and 5 turns the top line on. The defaults are true, true and false.
        TypedArray a = context.obtainStyledAttributes(attrs, com.zalvira.music.R.styleable.UserInfo);


        CharSequence title = a.getText(6);
        if (title != null) {
            titleView.setText(title);
            // A title from XML is kept to one line and cut with an ellipsis at its end.
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.END);

            ThemeManager.getInstance().setTextColor(titleView,R.color.item_text_enabled);
        }


        boolean hasBottomLine = a.getBoolean(3,true);
        boolean isNeedLine = a.getBoolean(2, true);
        if(hasBottomLine){
            bottomLineContainer.setVisibility(VISIBLE);
            RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)bottomLineContainer.getLayoutParams();
            if(isNeedLine){
                layoutParams.removeRule(RelativeLayout.ALIGN_LEFT);
                bottomLineContainer.setLayoutParams(layoutParams);

            }
            else{
                layoutParams.addRule(RelativeLayout.ALIGN_LEFT,R.id.line_anchor);
                bottomLineContainer.setLayoutParams(layoutParams);
            }
        }else{
            bottomLineContainer.setVisibility(INVISIBLE);
        }
        // The top-line flag is the last value read, and it must be read before recycle() releases
        // the array.
        boolean needTopLine=a.getBoolean(5,false);
        a.recycle();
        if(needTopLine){
            topLineContainer.setVisibility(VISIBLE);
        }else{
            topLineContainer.setVisibility(INVISIBLE);
        }


    }

}
