package com.lantania;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;

final class ThemedKey extends Keyboard.Key 
{
	final ThemedKeyboard themedKeyboard;

	public ThemedKey(ThemedKeyboard k, Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser)
	{
		super(res, parent, x, y, parser);
		
		themedKeyboard = k;
	}
	
	/**
	 * In mode 1 the hit area is exactly the key's rectangle, with the right and bottom edges
	 * excluded; otherwise the Keyboard.Key test applies.
	 */
	@Override
	public final boolean isInside(int x, int y)
    {
        // in mode 1 only the key's own bounds count
        if (themedKeyboard.softKeyboard.keyboardMode == 1)
        	return x >= this.x && x < this.x + this.width && y >= this.y && y < this.y + this.height;
    	
    	// the touch area of key -3 is shifted down by 10 pixels
    	if (codes[0] == -3)
    		y -= 10;
    	
    	return super.isInside(x, y);
    }
}
