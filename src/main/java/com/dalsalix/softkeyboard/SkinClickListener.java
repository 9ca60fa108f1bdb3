/*
 * When a tab is tapped, stores its position in composingSuffix, highlights that tab and loads
 * menuItems at the same position into the skin grid, so the position must be a valid index there.
 */
package com.dalsalix.softkeyboard;

import android.view.View;
import android.widget.AdapterView;

final class SkinClickListener implements AdapterView.OnItemClickListener {
	final SoftKeyboard keyboard;

	SkinClickListener(SoftKeyboard paramSoftKeyboard) {
		keyboard = paramSoftKeyboard;
	}

	@Override
	public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong) {
		keyboard.composingSuffix = paramInt;
		keyboard.candidateHelper.selectTab(paramInt);
		keyboard.candidateHelper.setSkinAdapter(keyboard.menuItems[paramInt]);
	}
}
