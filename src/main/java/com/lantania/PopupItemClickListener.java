package com.lantania;

import android.view.View;
import android.widget.AdapterView;

final class PopupItemClickListener implements AdapterView.OnItemClickListener {
	final SoftKeyboard keyboard;
	PopupItemClickListener(final SoftKeyboard theKeyboard) {
		keyboard = theKeyboard;
	}

	@Override
	public final void onItemClick(AdapterView parent, final View view, int position, long id) {
		keyboard.onMenuItemSelected(keyboard.lastState, position);
		keyboard.menuPopup.update();
	}
}
