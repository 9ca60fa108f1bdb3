/*
 * Click handler whose onClick has an empty body, so the click changes no preferences or stored
 * settings.
 */
package com.lantania;

import android.content.DialogInterface;

final class ZoomCancelListener implements DialogInterface.OnClickListener
{
	final ImePreferences preferences;
	
	ZoomCancelListener(ImePreferences preferences)
	{
		this.preferences = preferences;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
	}
}
