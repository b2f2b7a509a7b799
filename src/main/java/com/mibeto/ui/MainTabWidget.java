package com.mibeto.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Row of tabs at the bottom of the main screen; the selected tab is marked selected.
 */
public class MainTabWidget extends LinearLayout {
	/**
	 * -1 until setCurrentTab first runs.
	 */
	public int mSelectedTab = -1;

	public MainTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setCurrentTab(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			View tab = getChildAt(i);
			// At most one tab is selected. An index outside the children selects none but is still
			// stored.
			tab.setSelected(i == index);
		}
		mSelectedTab = index;
	}
}
