/*
 * Popup with a single row of tabs above a four-column skin grid. The caller supplies both click
 * listeners and the tab adapter. selectTab recolours the tab views held by the adapter, and
 * setSkinAdapter swaps the grid's contents.
 */
package com.dalsalix.softkeyboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public final class SkinPopup extends PopupWindow {
	private LinearLayout layout;

	private GridView tabGrid;

	private GridView skinGrid;

	private TabAdapter tabAdapter;

	public SkinPopup(Context paramContext, AdapterView.OnItemClickListener paramOnItemClickListener1, AdapterView.OnItemClickListener paramOnItemClickListener2, TabAdapter paramTabAdapter) {
		super(paramContext);
		setClippingEnabled(true);
		setInputMethodMode(2);
		layout = new LinearLayout(paramContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		tabGrid = new GridView(paramContext);
		tabGrid.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		// One column per tab, so every tab fits in a single row.
		tabGrid.setNumColumns(paramTabAdapter.getCount());
		tabGrid.setStretchMode(2);
		tabGrid.setVerticalSpacing(1);
		tabGrid.setHorizontalSpacing(1);
		tabGrid.setGravity(17);
		tabGrid.setOnItemClickListener(paramOnItemClickListener1);
		tabGrid.setAdapter(paramTabAdapter);
		// A transparent selector leaves the tab highlight entirely to selectTab's colours.
		tabGrid.setSelector(new ColorDrawable(0));
		tabAdapter = paramTabAdapter;
		skinGrid = new GridView(paramContext);
		skinGrid.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		skinGrid.setSelector(new ColorDrawable(0));
		skinGrid.setNumColumns(4);
		skinGrid.setStretchMode(2);
		skinGrid.setVerticalSpacing(10);
		skinGrid.setHorizontalSpacing(10);
		skinGrid.setPadding(10, 10, 10, 10);
		skinGrid.setGravity(17);
		skinGrid.setOnItemClickListener(paramOnItemClickListener2);
		layout.addView(tabGrid);
		layout.addView(skinGrid);
		setContentView(layout);
		setWidth(-1);
		setHeight(-2);
		setBackgroundDrawable(new ColorDrawable(Color.GRAY));
		setAnimationStyle(0);
		setFocusable(true);
	}

	/**
	 * First restores every other tab to unselectedBackground and textColor. After the loop it
	 * gives the chosen tab a transparent background and selectedTextColor. paramInt must be a
	 * valid index into tabViews, or the final step throws.
	 */
	public final void selectTab(int paramInt) {
		tabGrid.setSelection(paramInt);
		for (int i = 0;; i++) {
			if (i >= tabAdapter.tabViews.length) {
				tabAdapter.tabViews[paramInt].setBackgroundColor(0);
				tabAdapter.tabViews[paramInt].setTextColor(tabAdapter.selectedTextColor);
				return;
			}
			if (i != paramInt) {
				tabAdapter.tabViews[i].setBackgroundColor(tabAdapter.unselectedBackground);
				tabAdapter.tabViews[i].setTextColor(tabAdapter.textColor);
			}
		}
	}

	/**
	 * Shows a new set of skins without rebuilding the popup.
	 */
	public final void setSkinAdapter(IconTextAdapter paramIconTextAdapter) {
		skinGrid.setAdapter(paramIconTextAdapter);
	}
}
