/*
 * A single-line, centered, focusable text item for a menu row. Its height, text size and theme
 * text color depend on Util platform checks and on whether it is selected. The constructor sets
 * LinearLayout parameters and applies the normal color through ThemeManager, setSelect switches
 * color and size, and onTextChanged drops the ellipsis once the text is wider than the space
 * inside the padding.
 */
package com.zalvira.music.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvira.music.smartplayer.utils.GetSize;
import com.zalvira.music.smartplayer.utils.Util;
import com.smartinterview.my.R;

import com.zalvira.music.theme.ThemeManager;

@SuppressLint("AppCompatCustomView")
public class MenuItemView extends TextView{

	private int stringId;
	private boolean selected = false;
	private Context context;
	private boolean isNoSong = false;
	public MenuItemView(Context context) {
		super(context);
		this.context = context;
		LinearLayout.LayoutParams marginParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		marginParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		// The height is 80 when Util.checkAppIsProductTV() is true and 40 otherwise, both passed
		// through GetSize.dip2px.
		if(Util.checkAppIsProductTV()){
			marginParams.height = GetSize.dip2px(getContext(), 80);
		}else{
			marginParams.height = GetSize.dip2px(getContext(), 40);
		}


		setGravity(Gravity.CENTER);
		setSingleLine();
		setFocusable(true);

		setEllipsize(TextUtils.TruncateAt.END);

		// The first matching check sets the size: 25, then 16, then 15. Any size set here is
		// replaced by updateTextStyle once setSelect is called.
		if(Util.checkAppIsProductTV()){
			setTextSize(25);
		}else if(com.zalvira.music.tools.Util.checkIsLanShow(context)){
			setTextSize(16);
		}else{
			setTextSize(15);
		}

		setLayoutParams(marginParams);
		if(context.getResources()!=null) {
			ThemeManager.getInstance().setNormalTextColor(this, R.color.menu_item_text_normal);
		}


	}

	private boolean isTextTooLong() {
		// 获取字符串绘制所需的宽度; before layout there is no width to compare with
		return getWidth() > 0 && getPaint().measureText(getText().toString()) > getAvailableWidth();
	}

	private void updateTextStyle() {
		if (context.getResources() != null) {
			// When Util.checkIsProHomeApp() is true both states use size 20. Otherwise a selected
			// item uses 16 and a normal one 14.
			if (selected) {
				ThemeManager.getInstance().setSelectedTextColor(this, R.color.menu_item_text_selected);
				if (Util.checkIsProHomeApp()) {
					setTextSize(20);
				} else {
					setTextSize(16);
				}
			} else {
				ThemeManager.getInstance().setNormalTextColor(this, R.color.menu_item_text_normal);
				if (Util.checkIsProHomeApp()) {
					setTextSize(20);
				} else {
					setTextSize(14);
				}
			}
		}
	}

	private int getAvailableWidth() {
		// 计算可用宽度（除去左右内边距）
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}
	public void setMargins(int mLeft,int mRight){
		// Margins change only for LinearLayout parameters. Setting the same object back makes the
		// change take effect through a new layout pass.
		if (getLayoutParams() instanceof LinearLayout.LayoutParams){
			((LinearLayout.LayoutParams) getLayoutParams()).setMarginStart(mLeft);
			((LinearLayout.LayoutParams) getLayoutParams()).setMarginEnd(mRight);
			setLayoutParams(getLayoutParams());
		}
	}
	public boolean getIsNoSong(){
		return this.isNoSong;
	}
	public int getStringID(){
		return this.stringId;
	}

	/**
	 * Nothing here turns the ellipsis back on.
	 */
	@Override
	public void onTextChanged(CharSequence text, int start, int before, int after) {
		// 文本超出可用宽度时取消省略号
		if (isTextTooLong()) {
			setEllipsize(null);
			invalidate();
			postInvalidate();
		}

		super.onTextChanged(text, start, before, after);
	}

	public void setIsNoSong(boolean isNoSong){
		this.isNoSong=isNoSong;
	}
	public void setSelect(boolean selected){
		this.selected=selected;
		updateTextStyle();
	}
	public void setStringID(int stringId){
		this.stringId=stringId;
	}
}
