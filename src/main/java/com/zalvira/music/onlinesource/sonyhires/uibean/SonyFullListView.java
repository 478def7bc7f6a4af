/*
 * ListView measured against a near-unbounded AT_MOST height, so its height comes from its rows
 * rather than the parent's limit.
 */
package com.zalvira.music.onlinesource.sonyhires.uibean;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SonyFullListView extends ListView {

	public SonyFullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SonyFullListView(Context context) {
		super(context);
	}

	public SonyFullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 still fits the spec's size bits; the width spec passes through
		// unchanged.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
