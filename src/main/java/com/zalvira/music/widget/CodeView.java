/*
 * A fixed-length code entry row made of codeLength square text boxes and a transparent numeric
 * edit text laid over them, which receives all typing. Each typed character is moved from the edit
 * text into the box at currentIndex, the edit text is cleared, and the listener gets the joined
 * content. DEL key events from CodeEditText empty the last filled box. refreshStates highlights
 * the current box and moves the edit text's cursor over it with left padding, and box spacing is
 * computed once the width is known at layout.
 */
package com.zalvira.music.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smartinterview.my.R;

import androidx.annotation.DrawableRes;

import java.lang.reflect.Field;

public class CodeView extends RelativeLayout  {

    public interface OnContentChangedListener {
        void onContentChanged(String content);
    }

    private int codeLength;
    private float itemSize;
    private Drawable normalBackground;
    private Drawable selectedBackground;
    private int textColor;
    private int textSize;
    private boolean password = false;
    private OnContentChangedListener onTextChangedListener;

    private CodeEditText editText;
    private TextView[] keyViews;

    /**
     * Space between boxes. It is set by updateLayout and stays 0 until then, and onLayout treats 0
     * as not yet computed.
     */
    private float gap = 0;
    /**
     * Index of the next box to fill, from 0 to codeLength, where codeLength means every box is
     * filled.
     */
    private int currentIndex = 0;
    /**
     * Reused by getContent so each call does not allocate a new builder.
     */
    private final StringBuilder contentBuilder = new StringBuilder();

    public CodeView(Context context) {
        this(context, null);
    }

    public CodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context,attrs, defStyleAttr);
    }

    private float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    private void initAttributes(Context context,AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = context.obtainStyledAttributes(attrs, com.zalvira.music.R.styleable.CodeView, defStyleAttr, 0);
        // Styleable attributes are read by raw index. The defaults are 4 boxes, 50dp boxes and no
        // password masking.
        codeLength = ta.getInteger(4, 4);
        itemSize = ta.getDimensionPixelSize(6, (int) dpToPx(50, context));
        textColor = ta.getColor(2, getResources().getColor(R.color.code_view_text));
        textSize = ta.getDimensionPixelSize(5, getResources().getDimensionPixelOffset(R.dimen.code_view_text_size));
        normalBackground = ta.getDrawable(1);
        selectedBackground = ta.getDrawable(0);
        password = ta.getBoolean(3, false);
        ta.recycle();

        if (normalBackground == null) {
            normalBackground = getResources().getDrawable(R.drawable.code_box_normal);
        }
        if (selectedBackground == null) {
            selectedBackground = getResources().getDrawable(R.drawable.code_box_selected);
        }

        // The order matters: setupListeners and refreshStates use editText and keyViews, which
        // createViews builds.
        createViews(context);
        setupListeners();
        refreshStates();
    }

    private void setupListeners() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Clearing the edit text below fires this watcher again with an empty string, and
                // this return ignores that call.
                if(TextUtils.isEmpty(str)) {
                    return;
                }
                int length = str.length();
                // Only a single character becomes a box value. Longer input, such as a paste, is
                // dropped when the text is cleared.
                if (length == 1) {
                    setText(str);
                }
                editText.setText("");
            }
        });

        editText.setSoftKeyListener(this::handleKey);
    }

    private void createViews(Context context) {
        // add key views
        keyViews = new TextView[codeLength];
        // All boxes start at the left edge until updateLayout gives them left margins.
        for (int i = 0; i < codeLength; i++) {
            TextView key = new TextView(context);
            key.setGravity(Gravity.CENTER);
            key.setTextColor(textColor);
            key.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            key.setIncludeFontPadding(false);
            if(password) {
                // With this input type the box shows its digit masked.
                key.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            }
            keyViews[i] = key;

            addView(key);
            // addView has already attached RelativeLayout params, so they can be cast and edited
            // in place.
            RelativeLayout.LayoutParams toLayout = (LayoutParams) key.getLayoutParams();
            toLayout.addRule(RelativeLayout.CENTER_VERTICAL);
            toLayout.width = (int) itemSize;
            toLayout.height = (int) itemSize;
        }

        // edit text (invisible)
        editText = new CodeEditText(context);

        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.requestFocus();
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // If the reflective write fails, the error is swallowed and the default cursor stays.
        setCursorRes(R.drawable.code_cursor);

        // Added last so that it lies on top of the boxes and gets touches and input.
        addView(editText, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Does nothing when no box is filled. Otherwise it steps back and empties that box. Unlike
     * setText, it does not notify the content listener.
     */
    private void removeLast() {
        if (currentIndex == 0) {
            return;
        }
        currentIndex--;
        keyViews[currentIndex].setText("");
        refreshStates();
    }

    private boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only DEL key-down is consumed. The up event and every other key return false, which the
        // CodeEditText wrapper ignores anyway.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            // try to remove the last char
            removeLast();
            return true;
        }
        // pass the key event by default
        return false;
    }

    /**
     * Spreads the boxes so the first sits at the left and the last reaches the right edge of the
     * padded width. Example: width 300, itemSize 50 and codeLength 4 give gap (300-200)/3 ≈ 33.3,
     * so box 2 gets left margin 100+66.7 → 166. With a single box the gap stays 0.
     */
    private void updateLayout() {
        float minWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        if (codeLength > 1) {
            gap = (minWidth - itemSize * codeLength) / (codeLength - 1);
            for (int i = 1; i < codeLength; i++) {
                float left = itemSize * i + gap * i;
                LayoutParams toLayout = (LayoutParams) keyViews[i].getLayoutParams();
                toLayout.leftMargin = (int) left;
            }
        }

        // The edit text spans the full padded width at one box height, so its left padding can
        // place the cursor over any box.
        editText.setWidth((int) minWidth);
        editText.setHeight((int) itemSize);
        LayoutParams toLayout = (LayoutParams) editText.getLayoutParams();
        toLayout.addRule(RelativeLayout.CENTER_VERTICAL);
    }

    private void refreshStates() {
        for (int i = 0; i < codeLength; i++) {
            TextView key = keyViews[i];
            if (i == currentIndex) {
                key.setBackgroundDrawable(selectedBackground);
            } else {
                key.setBackgroundDrawable(normalBackground);
            }
        }

        // The cursor is moved only when there is more than one box, and it is hidden once every
        // box is filled.
        if (codeLength > 1 ) {
            if(currentIndex < codeLength) {
                editText.setCursorVisible(true);
                // update cursor position
                float padding = itemSize / 2 + gap * currentIndex + itemSize * currentIndex;
                editText.setPadding((int) padding, 0, 0, 0);
            }else{
                editText.setCursorVisible(false);
            }
        }
    }

    private void setText(String s) {
        // Input typed after every box is filled is ignored and produces no notification.
        if (currentIndex >= codeLength) {
            return;
        }

        keyViews[currentIndex].setText(s);
        currentIndex++;
        refreshStates();

        if (onTextChangedListener != null) {
            onTextChangedListener.onContentChanged(getContent());
        }
    }

    /**
     * Empties every box and resets the index without notifying the content listener.
     */
    public void clear() {
        for (TextView k : keyViews) {
            k.setText("");
        }
        currentIndex = 0;
        refreshStates();
    }

    /**
     * Joins the box texts in order. Empty boxes add nothing, so two digits typed into four boxes
     * give a string of length 2.
     */
    public String getContent() {
        try {
            contentBuilder.delete(0, contentBuilder.length());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        for (TextView k : keyViews) {
            contentBuilder.append(k.getText());
        }
        return contentBuilder.toString();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Spacing is computed only while gap is 0, not on every layout pass. A computed gap of
        // exactly 0 repeats the computation on each pass.
        if (gap == 0) {
            updateLayout();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // change AT_MOST to EXACTLY
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) dpToPx(80, getContext()), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Writes TextView's private cursor-drawable field by reflection, because editText is reached
     * from here rather than styled through XML.
     */
    public void setCursorRes(@DrawableRes int res) {
        try {
            Field fCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            fCursorDrawableRes.set(editText, res);
        } catch (Exception ignored) {
        }
    }

    public void setOnTextChangedListener(OnContentChangedListener listener) {
        this.onTextChangedListener = listener;
    }

    /**
     * Public entry used as the CodeEditText soft-key listener, delegating to onKey.
     */
    public boolean handleKey(View v ,int keyCode,KeyEvent event){
        return onKey(v,keyCode,event);
    }
}
