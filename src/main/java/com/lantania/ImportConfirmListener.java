package com.lantania;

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
    	String path = preferences.externalDir + preferences.appDir;
        ImePreferences.copyFile(path+ "preferences.xml", "//data/data//com.dalterix.lhl.softkeyboard" +"//shared_prefs//"
        		+ "com.dalterix.lhl.softkeyboard" + "_preferences.xml");

        // softKeyboard is static and may be null here; the engine is shut down before System.exit
        // ends the process so the copied preferences take effect on restart.
        if (ImePreferences.softKeyboard != null)
        	ImePreferences.softKeyboard.imeEngine.shutdown();
        
        System.exit(0);
	}
}
