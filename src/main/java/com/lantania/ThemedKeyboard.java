/*
 * Builds a Keyboard from XML whose keys are ThemedKey objects sized from the SoftKeyboard
 * service's settings. It keeps references to special keys, found by their first code, so their
 * icons and a label can be swapped later. The superclass constructor parses the XML and calls
 * createKeyFromXml for each key before this class's constructor body runs, so the service is
 * handed over through the static pendingIme: stash sets it inside the super call, createKeyFromXml
 * reads it, and the constructor clears it. Because that static is shared, two constructions must
 * not interleave. After construction, applySkinIcons (or refreshIcons) and applyLanguageIcon
 * choose drawables for the current skin name.
 */
package com.lantania;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;

public final class ThemedKeyboard extends Keyboard 
{
	/**
	 * Null while the superclass constructor runs until the first createKeyFromXml copies
	 * pendingIme into it; the constructor then sets it again.
	 */
	SoftKeyboard softKeyboard;
	private static SoftKeyboard pendingIme;
	/**
	 * These key fields have no initializer, so the values assigned during parsing inside the
	 * superclass constructor survive subclass field initialization. Each one stays null if the
	 * layout has no key with the matching code.
	 */
	private Key enterKey;
	private Key deleteKey;
	private Key spaceKey;
	private Key languageKey;
	private Key shiftKey;
	private Key menuKey;
	private Key fnKey;
	private Key modeKey;
	private Key spaceFuncKey;
	private Key utilityKey;
	private Key labelKey;
	Row firstRow;
	int keyHeight;
	/**
	 * The initializer runs after the superclass constructor has parsed the keys, so the count
	 * incremented during parsing is back to 0 once construction ends; the reset in the constructor
	 * repeats this.
	 */
	int rowsCreated = 0;
	String skinTag = "";
	String layoutTag = "";
	String modeTag = "";
	String labelTag = "";
	
	public ThemedKeyboard(SoftKeyboard ime, Context context, int xml)
	{
		// stash is evaluated as the argument, so pendingIme is set before Keyboard starts parsing.
		super(stash(ime, context), xml);
		
		softKeyboard = ime;
		// Cleared so the static field no longer references the service once parsing is done.
		pendingIme = null;
		rowsCreated = 0;
	}

	// Keeps the ime reachable while the superclass constructor parses the keys.
	private static Context stash(SoftKeyboard ime, Context context)
	{
		pendingIme = ime;
		return context;
	}

	// lang: 1 = Chinese, 0 = English, 2 = English ABC
	final void applyLanguageIcon(Resources res, int lang, String skin)
	{
		// Black icons win when the blackIcons setting is 1 or the skin is black; otherwise the
		// skin name picks the set. An unknown skin, a lang outside 0 to 2, or a layout without a
		// language key leaves the icon unchanged.
		if (softKeyboard.settings.blackIcons != 1 && !skin.equals("black"))
		{
			if (skin.equals("default"))
			{
				if (languageKey != null)
				{
					if (lang == 1)
						languageKey.icon = res.getDrawable(R.drawable.icon_inputmod_cn);
					else if (lang == 0)
						languageKey.icon = res.getDrawable(R.drawable.icon_inputmod_en);
					else if (lang == 2)
						languageKey.icon = res.getDrawable(R.drawable.icon_inputmod_en_abc);
				}
			}
			else if (skin.equals("grey"))
			{
				if (languageKey != null)
				{
					if (lang == 1)
						languageKey.icon = res.getDrawable(R.drawable.icon_inputmod_cn_grey);
					else if (lang == 0)
						languageKey.icon = res.getDrawable(R.drawable.icon_inputmod_en_grey);
					else if (lang == 2)
						languageKey.icon = res.getDrawable(R.drawable.icon_inputmod_en_abc_grey);
				}
			}
			else if (skin.equals("nightskin"))
			{
				if (languageKey != null)
				{
					if (lang == 1)
						languageKey.icon = res.getDrawable(R.drawable.icon_inputmod_cn_night);
					else if (lang == 0)
						languageKey.icon = res.getDrawable(R.drawable.icon_inputmod_en_night);
					else if (lang == 2)
						languageKey.icon = res.getDrawable(R.drawable.icon_inputmod_en_abc_night);
				}
			}
			else if (skin.equals("mangdaskin"))
			{
				if (languageKey != null)
				{
					if (lang == 1)
						languageKey.icon = res.getDrawable(R.drawable.icon_inputmod_cn_mangda);
					else if (lang == 0)
						languageKey.icon = res.getDrawable(R.drawable.icon_inputmod_en_mangda);
					else if (lang == 2)
						languageKey.icon = res.getDrawable(R.drawable.icon_inputmod_en_abc_mangda);
				}
			}
			else if (skin.equals("zdy"))
			{
				if (languageKey != null)
				{
					if (lang == 1)
						languageKey.icon = res.getDrawable(R.drawable.icon_inputmod_cn_zdy);
					else if (lang == 0)
						languageKey.icon = res.getDrawable(R.drawable.icon_inputmod_en_zdy);
					else if (lang == 2)
						languageKey.icon = res.getDrawable(R.drawable.icon_inputmod_en_abc_zdy);
				}
			}
			else if (skin.equals("darkgreen"))
			{
				if (languageKey != null)
				{
					if (lang == 1)
						languageKey.icon = res.getDrawable(R.drawable.icon_inputmod_cn_darkgreen);
					else if (lang == 0)
						languageKey.icon = res.getDrawable(R.drawable.icon_inputmod_en_darkgreen);
					else if (lang == 2)
						languageKey.icon = res.getDrawable(R.drawable.icon_inputmod_en_abc_darkgreen);
				}
			}
		}
		else
		{
			if (languageKey != null)
			{
				if (lang == 1)
					languageKey.icon = res.getDrawable(R.drawable.icon_inputmod_cn_black);
				else if (lang == 0)
					languageKey.icon = res.getDrawable(R.drawable.icon_inputmod_en_black);
				else if (lang == 2)
					languageKey.icon = res.getDrawable(R.drawable.icon_inputmod_en_abc_black);
			}
		}
	}
	
	final void applySkinIcons(Resources res, String skin, boolean numericMode)
	{
		// Does nothing unless at least one of these keys was found; fnKey, utilityKey and labelKey
		// never receive icons here.
		if (enterKey != null || deleteKey != null || spaceKey != null || languageKey != null || shiftKey != null || menuKey != null || modeKey != null || spaceFuncKey != null)
		{
			// black icons are forced by the setting or by the black skin
			if (softKeyboard.settings.blackIcons == 1 || skin.equals("black"))
			{
				if (enterKey != null)
					enterKey.icon = res.getDrawable(R.drawable.sym_keyboard_return_black);
				
				if (deleteKey != null)
					deleteKey.icon = res.getDrawable(R.drawable.sym_keyboard_delete_black);
				
				if (spaceKey != null)
					spaceKey.icon = res.getDrawable(R.drawable.sym_keyboard_space_black);
				
				if (spaceFuncKey != null)
					spaceFuncKey.icon = res.getDrawable(R.drawable.sym_keyboard_space_gongneng_black);
	
				// The language key gets the Chinese icon here whatever the current language; only
				// applyLanguageIcon takes lang into account.
				if (languageKey != null)
					languageKey.icon = res.getDrawable(R.drawable.icon_inputmod_cn_black);
				
				if (shiftKey != null)
					shiftKey.icon = res.getDrawable(R.drawable.sym_keyboard_shift_black);
				
				if (menuKey != null)
					menuKey.icon = res.getDrawable(R.drawable.sym_keyboard_menu_black);
	
				if (modeKey != null)
				{
					// The mode key shows the 123 icon in numeric mode, the back icon on a symbol
					// layout, and otherwise keeps its current icon; every skin branch repeats this
					// rule.
					if (numericMode)
						modeKey.icon = res.getDrawable(R.drawable.sym_keyboard_123_black);
					else if (softKeyboard.isSymbolLayout())
						modeKey.icon = res.getDrawable(R.drawable.sym_keyboard_back_black);
				}
			}
			else if (!softKeyboard.composingText2.equals("true") && skin.equals("default"))
			{
				// The default set is used only while composingText2 is not "true"; with the
				// default skin and composingText2 equal to "true", no branch matches and every
				// icon stays as it was.
				if (enterKey != null)
					enterKey.icon = res.getDrawable(R.drawable.sym_keyboard_return);
				
				if (deleteKey != null)
					deleteKey.icon = res.getDrawable(R.drawable.sym_keyboard_delete);
				
				if (spaceKey != null)
					spaceKey.icon = res.getDrawable(R.drawable.sym_keyboard_space);
				
				if (spaceFuncKey != null)
					spaceFuncKey.icon = res.getDrawable(R.drawable.sym_keyboard_space_gongneng);
	
				if (languageKey != null)
					languageKey.icon = res.getDrawable(R.drawable.icon_inputmod_cn);
				
				if (shiftKey != null)
					shiftKey.icon = res.getDrawable(R.drawable.sym_keyboard_shift);
				
				if (menuKey != null)
					menuKey.icon = res.getDrawable(R.drawable.sym_keyboard_menu);
	
				if (modeKey != null)
				{
					if (numericMode)
						modeKey.icon = res.getDrawable(R.drawable.sym_keyboard_123);
					else if (softKeyboard.isSymbolLayout())
						modeKey.icon = res.getDrawable(R.drawable.sym_keyboard_back);
				}
			}
			else if (skin.equals("grey"))
			{
				if (enterKey != null)
					enterKey.icon = res.getDrawable(R.drawable.sym_keyboard_return_grey);
				
				if (deleteKey != null)
					deleteKey.icon = res.getDrawable(R.drawable.sym_keyboard_delete_grey);
				
				if (spaceKey != null)
					spaceKey.icon = res.getDrawable(R.drawable.sym_keyboard_space_grey);
				
				if (spaceFuncKey != null)
					spaceFuncKey.icon = res.getDrawable(R.drawable.sym_keyboard_space_gongneng_grey);
	
				if (languageKey != null)
					languageKey.icon = res.getDrawable(R.drawable.icon_inputmod_cn_grey);
				
				if (shiftKey != null)
					shiftKey.icon = res.getDrawable(R.drawable.sym_keyboard_shift_grey);
				
				if (menuKey != null)
					menuKey.icon = res.getDrawable(R.drawable.sym_keyboard_menu_grey);
	
				if (modeKey != null)
				{
					if (numericMode)
						modeKey.icon = res.getDrawable(R.drawable.sym_keyboard_123_grey);
					else if (softKeyboard.isSymbolLayout())
						modeKey.icon = res.getDrawable(R.drawable.sym_keyboard_back_grey);
				}
			}
			else if (skin.equals("nightskin"))
			{
				if (enterKey != null)
					enterKey.icon = res.getDrawable(R.drawable.sym_keyboard_return_night);
				
				if (deleteKey != null)
					deleteKey.icon = res.getDrawable(R.drawable.sym_keyboard_delete_night);
				
				if (spaceKey != null)
					spaceKey.icon = res.getDrawable(R.drawable.sym_keyboard_space_night);
				
				if (spaceFuncKey != null)
					spaceFuncKey.icon = res.getDrawable(R.drawable.sym_keyboard_space_gongneng_night);
	
				if (languageKey != null)
					languageKey.icon = res.getDrawable(R.drawable.icon_inputmod_cn_night);
				
				if (shiftKey != null)
					shiftKey.icon = res.getDrawable(R.drawable.sym_keyboard_shift_night);
				
				if (menuKey != null)
					menuKey.icon = res.getDrawable(R.drawable.sym_keyboard_menu_night);
	
				if (modeKey != null)
				{
					if (numericMode)
						modeKey.icon = res.getDrawable(R.drawable.sym_keyboard_123_night);
					else if (softKeyboard.isSymbolLayout())
						modeKey.icon = res.getDrawable(R.drawable.sym_keyboard_back_night);
				}
			}
			else if (skin.equals("mangdaskin"))
			{
				if (enterKey != null)
					enterKey.icon = res.getDrawable(R.drawable.sym_keyboard_return_mangda);
				
				if (deleteKey != null)
					deleteKey.icon = res.getDrawable(R.drawable.sym_keyboard_delete_mangda);
				
				if (spaceKey != null)
					spaceKey.icon = res.getDrawable(R.drawable.sym_keyboard_space_mangda);
				
				if (spaceFuncKey != null)
					spaceFuncKey.icon = res.getDrawable(R.drawable.sym_keyboard_space_gongneng_mangda);
	
				if (languageKey != null)
					languageKey.icon = res.getDrawable(R.drawable.icon_inputmod_cn_mangda);
				
				if (shiftKey != null)
					shiftKey.icon = res.getDrawable(R.drawable.sym_keyboard_shift_mangda);
				
				if (menuKey != null)
					menuKey.icon = res.getDrawable(R.drawable.sym_keyboard_menu_mangda);
	
				if (modeKey != null)
				{
					if (numericMode)
						modeKey.icon = res.getDrawable(R.drawable.sym_keyboard_123_mangda);
					else if (softKeyboard.isSymbolLayout())
						modeKey.icon = res.getDrawable(R.drawable.sym_keyboard_back_mangda);
				}
			}
			else if (skin.equals("zdy"))
			{
				if (enterKey != null)
					enterKey.icon = res.getDrawable(R.drawable.sym_keyboard_return_zdy);
				
				if (deleteKey != null)
					deleteKey.icon = res.getDrawable(R.drawable.sym_keyboard_delete_zdy);
				
				if (spaceKey != null)
					spaceKey.icon = res.getDrawable(R.drawable.sym_keyboard_space_zdy);
				
				if (spaceFuncKey != null)
					spaceFuncKey.icon = res.getDrawable(R.drawable.sym_keyboard_space_gongneng_zdy);
	
				if (languageKey != null)
					languageKey.icon = res.getDrawable(R.drawable.icon_inputmod_cn_zdy);
				
				if (shiftKey != null)
					shiftKey.icon = res.getDrawable(R.drawable.sym_keyboard_shift_zdy);
				
				if (menuKey != null)
					menuKey.icon = res.getDrawable(R.drawable.sym_keyboard_menu_zdy);
	
				if (modeKey != null)
				{
					if (numericMode)
						modeKey.icon = res.getDrawable(R.drawable.sym_keyboard_123_zdy);
					else if (softKeyboard.isSymbolLayout())
						modeKey.icon = res.getDrawable(R.drawable.sym_keyboard_back_zdy);
				}
			}
			else if (skin.equals("darkgreen"))
			{
				if (enterKey != null)
					enterKey.icon = res.getDrawable(R.drawable.sym_keyboard_return_darkgreen);
				
				if (deleteKey != null)
					deleteKey.icon = res.getDrawable(R.drawable.sym_keyboard_delete_darkgreen);
				
				if (spaceKey != null)
					spaceKey.icon = res.getDrawable(R.drawable.sym_keyboard_space_darkgreen);
				
				if (spaceFuncKey != null)
					spaceFuncKey.icon = res.getDrawable(R.drawable.sym_keyboard_space_gongneng_darkgreen);
	
				if (languageKey != null)
					languageKey.icon = res.getDrawable(R.drawable.icon_inputmod_cn_darkgreen);
				
				if (shiftKey != null)
					shiftKey.icon = res.getDrawable(R.drawable.sym_keyboard_shift_darkgreen);
				
				if (menuKey != null)
					menuKey.icon = res.getDrawable(R.drawable.sym_keyboard_menu_darkgreen);
	
				if (modeKey != null)
				{
					if (numericMode)
						modeKey.icon = res.getDrawable(R.drawable.sym_keyboard_123_darkgreen);
					else if (softKeyboard.isSymbolLayout())
						modeKey.icon = res.getDrawable(R.drawable.sym_keyboard_back_darkgreen);
				}
			}
		}
	}
	
	/**
	 * Only the key whose first code is -102 is relabelled; with no such key the call does nothing.
	 */
	final void setLabel(String label)
	{
		if (labelKey != null)
			labelKey.label = label;
	}
	
	/**
	 * Calling this after applyLanguageIcon replaces a per-language icon with the Chinese one
	 * whenever a skin branch matches, because applySkinIcons always sets the language key to that
	 * icon.
	 */
	final void refreshIcons(Resources res, String skin, boolean numericMode)
	{
		applySkinIcons(res, skin, numericMode);
	}
	
	/**
	 * Called by the Keyboard parser once per key, in layout order, while the superclass
	 * constructor runs; it rescales the row and the key, then records special keys.
	 */
	@Override
	protected final Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser)
	{
		// During the superclass constructor the field is still null, so the service comes from
		// pendingIme.
		if (softKeyboard == null)
			softKeyboard = pendingIme;
		
		int rowSpacing = 0;
		
		// the key height is computed once, from the first row
		if (rowsCreated == 0)
		{
			// Only the first key reaches here, since rowsCreated becomes 1 below. Example:
			// defaultHeight 100 and keyHeightPercent 90 give 90; with customKeySize 1 and
			// customHeightPercent 80 this becomes 90 * 80 / 100 = 72.
			int percentage = softKeyboard.keyHeightPercent;
			
			keyHeight = (parent.defaultHeight * percentage) / 100;
			
			if (softKeyboard.settings.customKeySize == 1)
				keyHeight = (keyHeight * softKeyboard.customHeightPercent) / 100;
			
			firstRow = parent;
			  
			// Only the first key keeps the XML vertical gap in rowSpacing; for every later key it
			// stays 0.
			rowSpacing = parent.verticalGap;
			rowsCreated++;
		}
		
		// Set before the key is built, so keys that take their height from the row get keyHeight.
		parent.defaultHeight = keyHeight;
			
		// Rows not flagged exactly as EDGE_BOTTOM get rowSpacing plus keyHeight * rowGap / 20,
		// e.g. 72 * 5 / 20 = 18. Each later key recomputes this with rowSpacing 0, so the XML gap
		// is lost even for the first row once its second key is made.
		if (parent.rowEdgeFlags != Keyboard.EDGE_BOTTOM)
			parent.verticalGap = rowSpacing + (parent.defaultHeight * softKeyboard.settings.rowGap) / 20;
		
		final ThemedKey key = new ThemedKey(this, res, parent, x, y, parser);
		
		// The unscaled width is kept because the custom and narrow adjustments are measured from
		// it rather than from the margin-reduced width.
		int oldWidth = key.width;
		
		// Margins remove (left + right) / 40 of the width, e.g. 100 - 100 * (2 + 2) / 40 = 90.
		// Only the width changes and x stays, so the freed space falls after the key.
		key.width -= (key.width * (softKeyboard.settings.keyMarginLeft + softKeyboard.settings.keyMarginRight)) / 40;

		// Custom key size replaces the margin result with oldWidth * customWidthPercent / 100,
		// e.g. 100 * 85 / 100 = 85. Narrow keys instead subtract a further oldWidth * narrowAmount
		// / 40, e.g. 90 - 100 * 4 / 40 = 80.
		if (softKeyboard.settings.customKeySize == 1 )
			key.width = (oldWidth * softKeyboard.customWidthPercent) / 100;
		else if (softKeyboard.settings.narrowKeys == 1)
			key.width -= (oldWidth * softKeyboard.settings.narrowAmount) / 40;

		// Only the first code decides the role. A later key with the same code replaces the
		// earlier reference, so only the last one parsed is themed or labelled.
		if (key.codes[0] == 10)
			enterKey = key;
		else if (key.codes[0] == ' ')
			spaceKey = key;
		else if (key.codes[0] == -10)
			languageKey = key;						
		else if (key.codes[0] == -11)
			fnKey = key;
		else if (key.codes[0] == Keyboard.KEYCODE_DELETE)
			deleteKey = key;
		else if (key.codes[0] == Keyboard.KEYCODE_SHIFT)
			shiftKey = key;
		else if (key.codes[0] == -12)
			menuKey = key;
		else if (key.codes[0] == -2)
			modeKey = key;
		else if (key.codes[0] == -3)
			spaceFuncKey = key;
		else if (key.codes[0] == -4)
			utilityKey = key;
		else if (key.codes[0] == -102)
			labelKey = key;
		
		return key;
	}
}
