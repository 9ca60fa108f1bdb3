package com.dalsalix.softkeyboard;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;

/**
 * Key that checks its keyboard's ready flag when hit testing.
 */
final class ThemedKey extends Keyboard.Key {
    final ThemedKeyboard owner;

    public ThemedKey(ThemedKeyboard paramCustomKeyboard, Resources paramResources, Keyboard.Row paramRow, int paramInt1, int paramInt2, XmlResourceParser paramXmlResourceParser) {
        super(paramResources, paramRow, paramInt1, paramInt2, paramXmlResourceParser);
        owner = paramCustomKeyboard;
    }

    @Override
    public final boolean isInside(int paramInt1, int paramInt2) {
        boolean bool = false;
        // Before keyboardLayoutsLoaded, the superclass test decides, and touches on a code -3 key count
        // as 10 px higher. After that, only the key's rectangle decides: left and top edges are
        // inside, right and bottom are outside.
        if (!owner.softKeyboard.keyboardLayoutsLoaded)
            bool = super.isInside(paramInt1, codes[0] == -3 ? paramInt2 - 10 : paramInt2);
        else if (paramInt1 >= x && paramInt1 < x + width && paramInt2 >= y && paramInt2 < y + height)
            bool = true;
        return bool;
    }
}
