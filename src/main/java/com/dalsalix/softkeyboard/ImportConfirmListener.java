package com.dalsalix.softkeyboard;

import android.content.DialogInterface;

final class ImportConfirmListener implements DialogInterface.OnClickListener
{
	final ImePreferences preferences;
	
	ImportConfirmListener(ImePreferences preferences)
	{
		this.preferences = preferences;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Overwrite the app's shared preferences with the backup, then quit
    	String path = preferences.externalDir + preferences.configDir;
        ImePreferences.copyFile(path+ "preferences.xml", "//data/data//com.dalterix.lhl.softkeyboard" +"//shared_prefs//"
        		+ "com.dalterix.lhl.softkeyboard" + "_preferences.xml");

        // System.exit ends the process so the copied preferences take effect on restart.
        System.exit(0);
	}
}
