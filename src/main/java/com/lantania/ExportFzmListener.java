/*
 * On click, passes sdFolder plus "fzm.txt" to importAuxCodes, so sdFolder must already end with a
 * separator.
 */
package com.lantania;

import android.content.DialogInterface;

final class ExportFzmListener implements DialogInterface.OnClickListener
{
	final ImePreferencesSub sub;
	
	ExportFzmListener(ImePreferencesSub sub)
	{
		this.sub = sub;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
    	sub.importAuxCodes(sub.sdFolder+"fzm.txt");
	}
}
