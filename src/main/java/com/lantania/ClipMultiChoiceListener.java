/*
 * Records each checkbox toggle of a multi-choice dialog as 1 or 0 in the checked array, the form
 * ClipDeleteSelectedListener reads.
 */
package com.lantania;

import android.content.DialogInterface;

/** 选择复选触发 */
final class ClipMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	final SoftKeyboard keyboard;
	private final int[] checked;
	ClipMultiChoiceListener(final SoftKeyboard theKeyboard, final int[] theChecked) {
		keyboard = theKeyboard;
		checked = theChecked;
	}

	@Override
	public final void onClick(DialogInterface dlg, int which, boolean isChecked) {
		//在数组中记录勾选情况
		checked[which] = isChecked?1:0;
	}
}
