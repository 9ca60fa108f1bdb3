/*
 * Forwards a tapped popup menu row to the keyboard's menu handler along with the current composing
 * suffix, then refreshes the candidates.
 */
package com.dalsalix.softkeyboard;

import android.view.View;
import android.widget.AdapterView;

final class PopupItemClickListener implements AdapterView.OnItemClickListener {
	final SoftKeyboard keyboard;
	PopupItemClickListener(final SoftKeyboard theKeyboard) {
		keyboard = theKeyboard;
	}

	@Override
	public final void onItemClick(AdapterView parent, final View view, int position, long id) {
		keyboard.handleMenuAction(keyboard.composingSuffix, position);
		keyboard.candidateHelper.update();
	}
}
