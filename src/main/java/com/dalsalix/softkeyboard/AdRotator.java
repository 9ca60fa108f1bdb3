/*
 * Returns entries from the advertise_value string array, either in turn or at random. The
 * constructor reads the mode flag ADVSXFLAG and the saved position ADVORDERNUM from the default
 * shared preferences. In sequential mode, nextAd returns the entry at the position, advances it
 * and saves it, so a new instance resumes where the last one stopped.
 */
package com.dalsalix.softkeyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class AdRotator 
{
    private static Context appContext;
    protected boolean sequential = true;
    protected int adCount = 6;
    protected int adIndex = 0;

    public AdRotator( Context context )
    {
        appContext = context;
        sequential = PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("ADVSXFLAG", true);
        adIndex = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(appContext).getString("ADVORDERNUM", "0"));
        // This bound is the initial adCount of 6, because the resource count is only read on the
        // next line. A saved 7 resets to 0, while a saved 5 is kept whatever the resource count
        // is.
        if(adIndex>=adCount)
        {
        	adIndex = 0;
        }
        adCount = Integer.parseInt(appContext.getResources().getString(R.string.advtiseNum));
    }

    public final String nextAd()
    {
    	String api = null;
        if ( sequential )
        {
        	api = appContext.getResources().getStringArray(R.array.advertise_value)[adIndex];
            adIndex++;
            // The index wraps to 0, so with adCount 6 the order runs 0 to 5 and repeats. commit
            // writes synchronously, so the saved position is already stored when nextAd returns.
            if ( adIndex >= adCount){ adIndex = 0; }
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
            editor.putString("ADVORDERNUM", ""+adIndex);
            editor.commit();
        }
        else
        {
        	// Math.random() is in [0,1), so the index runs from 0 to adCount-1. With adCount 6, a
        	// draw of 0.99 gives 5.
        	api = appContext.getResources().getStringArray(R.array.advertise_value)[(int) (Math.random() * adCount)];
        }
        return api;
    }
    

    public final void setSequential( boolean sequential )
    {
        this.sequential = sequential;
    }
}
