/*
 * Keyboard read from an XML layout whose keys are resized from SoftKeyboard settings as they are
 * created, with its special keys remembered so their icons and label can be swapped later. The
 * constructor parks the SoftKeyboard in a static slot before the superclass parses the layout,
 * because createKeyFromXml runs inside that parse. Each key is a ThemedKey and is stored in a
 * field by its first code. After construction, applySkin, refreshSkin, setLanguageIcon and
 * setLabel change only those stored keys, and a skin name outside the seven recognised ones leaves
 * them untouched.
 */
package com.dalsalix.softkeyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;

public final class ThemedKeyboard extends Keyboard {
    // Keys are created from within the superclass constructor, before softKeyboard is assigned.
    private static SoftKeyboard constructingKeyboard;

    /**
     * Special keys captured by createKeyFromXml from their first code. A field stays null when the
     * layout has no such key, and when several keys share a code the last one created is kept.
     */
    private Key enterKey;

    /**
     * Key with first code -10, the only key whose icon setLanguageIcon changes.
     */
    private Key languageKey;

    private Key shiftKey;

    private Key extraKey;

    private Key deleteKey;

    private Key spaceKey;

    private Key menuKey;

    private Key modeKey;

    private Key functionSpaceKey;

    private Key dismissKey;

    /**
     * Key with first code -102, whose text setLabel replaces.
     */
    private Key labelKey;

    /**
     * Scaled height computed once from the first row and then forced onto every row.
     */
    int keyHeight;

    /**
     * Acts as a flag: 0 until the first key is created, then 1. Field initializers run after the
     * superclass constructor returns, so this assignment resets it to 0 once parsing is over, and
     * so does the one in the constructor.
     */
    int rowCounter = 0;

    Row firstRow;

    /**
     * Still null while the superclass constructor parses keys, since it is assigned only after
     * super returns.
     */
    final SoftKeyboard softKeyboard;

    /**
     * holdKeyboard is evaluated as the argument to super, so the static slot is filled before
     * parsing of layout paramInt begins, and it is cleared as soon as super returns.
     */
    public ThemedKeyboard(SoftKeyboard paramSoftKeyboard, Context paramContext, int paramInt) {
        super(holdKeyboard(paramSoftKeyboard, paramContext), paramInt);
        constructingKeyboard = null;
        rowCounter = 0;
        softKeyboard = paramSoftKeyboard;
    }

    /**
     * Exists only for its side effect: a plain assignment can't run before the super call, but an
     * argument expression can.
     */
    private static Context holdKeyboard(SoftKeyboard paramSoftKeyboard, Context paramContext) {
        constructingKeyboard = paramSoftKeyboard;
        return paramContext;
    }

    /**
     * Sets the language key icon from the skin name and the mode: 1 gives the Chinese icon, 0 the
     * English one and 2 the English abc one, each from that skin's own drawable set. A null
     * languageKey or a mode other than 0, 1 or 2 returns without change.
     */
    final void setLanguageIcon(Resources paramResources, int paramInt, String paramString) {
        // Names are tested in order with equals on paramString, so a null skin name throws here
        // before anything changes.
        if (paramString.equals("default")) {
            if (languageKey != null) {
                if (paramInt == 1) {
                    languageKey.icon = paramResources.getDrawable(R.drawable.icon_inputmod_cn);
                    return;
                }
                if (paramInt == 0) {
                    languageKey.icon = paramResources.getDrawable(R.drawable.icon_inputmod_en);
                    return;
                }
                if (paramInt == 2) {
                    languageKey.icon = paramResources.getDrawable(R.drawable.icon_inputmod_en_abc);
                    return;
                } else
                    return;
            } else
                return;
        }
        if (paramString.equals("grey")) {
            if (languageKey != null) {
                if (paramInt == 1) {
                    languageKey.icon = paramResources.getDrawable(R.drawable.icon_inputmod_cn_grey);
                    return;
                }
                if (paramInt == 0) {
                    languageKey.icon = paramResources.getDrawable(R.drawable.icon_inputmod_en_grey);
                    return;
                }
                if (paramInt == 2) {
                    languageKey.icon = paramResources.getDrawable(R.drawable.icon_inputmod_en_abc_grey);
                    return;
                } else
                    return;
            } else
                return;
        }
        if (paramString.equals("black")) {
            if (languageKey != null) {
                if (paramInt == 1) {
                    languageKey.icon = paramResources.getDrawable(R.drawable.icon_inputmod_cn_black);
                    return;
                }
                if (paramInt == 0) {
                    languageKey.icon = paramResources.getDrawable(R.drawable.icon_inputmod_en_black);
                    return;
                }
                if (paramInt == 2) {
                    languageKey.icon = paramResources.getDrawable(R.drawable.icon_inputmod_en_abc_black);
                    return;
                } else
                    return;
            } else
                return;
        }
        if (paramString.equals("nightskin")) {
            if (languageKey != null) {
                if (paramInt == 1) {
                    languageKey.icon = paramResources.getDrawable(R.drawable.icon_inputmod_cn_night);
                    return;
                }
                if (paramInt == 0) {
                    languageKey.icon = paramResources.getDrawable(R.drawable.icon_inputmod_en_night);
                    return;
                }
                if (paramInt == 2) {
                    languageKey.icon = paramResources.getDrawable(R.drawable.icon_inputmod_en_abc_night);
                    return;
                } else
                    return;
            } else
                return;
        }
        if (paramString.equals("mangdaskin")) {
            if (languageKey != null) {
                if (paramInt == 1) {
                    languageKey.icon = paramResources.getDrawable(R.drawable.icon_inputmod_cn_mangda);
                    return;
                }
                if (paramInt == 0) {
                    languageKey.icon = paramResources.getDrawable(R.drawable.icon_inputmod_en_mangda);
                    return;
                }
                if (paramInt == 2) {
                    languageKey.icon = paramResources.getDrawable(R.drawable.icon_inputmod_en_abc_mangda);
                    return;
                } else
                    return;
            } else
                return;
        }
        // For example, mode 2 with "zdy" ends in this branch and loads icon_inputmod_en_abc_zdy.
        if (paramString.equals("zdy")) {
            if (languageKey != null) {
                if (paramInt == 1) {
                    languageKey.icon = paramResources.getDrawable(R.drawable.icon_inputmod_cn_zdy);
                    return;
                }
                if (paramInt == 0) {
                    languageKey.icon = paramResources.getDrawable(R.drawable.icon_inputmod_en_zdy);
                    return;
                }
                if (paramInt == 2) {
                    languageKey.icon = paramResources.getDrawable(R.drawable.icon_inputmod_en_abc_zdy);
                    return;
                } else
                    return;
            } else
                return;
        }
        // darkgreen is the last name tested; any other string leaves the icon as it was.
        if (paramString.equals("darkgreen")) {
            if (languageKey != null) {
                if (paramInt == 1) {
                    languageKey.icon = paramResources.getDrawable(R.drawable.icon_inputmod_cn_darkgreen);
                    return;
                }
                if (paramInt == 0) {
                    languageKey.icon = paramResources.getDrawable(R.drawable.icon_inputmod_en_darkgreen);
                    return;
                }
                if (paramInt == 2) {
                    languageKey.icon = paramResources.getDrawable(R.drawable.icon_inputmod_en_abc_darkgreen);
                    return;
                } else
                    return;
            } else
                return;
        }
    }

    /**
     * Loads the named skin's icons for the enter, delete, space, function-space, language, shift
     * and menu keys. It then sets the mode key: the 123 icon when paramBoolean is true, otherwise
     * the back icon only if SoftKeyboard reports symbol mode; in neither case its icon stays as it
     * was. The language key always gets the skin's Chinese icon, whatever mode setLanguageIcon
     * last showed.
     */
    final void applySkin(Resources paramResources, String paramString, boolean paramBoolean) {
        // Nothing is done when none of these eight keys exists. extraKey, dismissKey and labelKey
        // are not part of this test, and this method never changes their icons.
        if (enterKey != null || deleteKey != null || spaceKey != null || languageKey != null || shiftKey != null || menuKey != null || modeKey != null || functionSpaceKey != null) {
            // The default skin applies only while pendingLanguage is not the string "true", and
            // pendingLanguage must be non-null. With "true" and "default", every later name test
            // fails, the final else returns and no icon changes.
            if (!softKeyboard.pendingLanguage.equals("true") && paramString.equals("default")) {
                if (enterKey != null)
                    enterKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_return);
                if (deleteKey != null)
                    deleteKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_delete);
                if (spaceKey != null)
                    spaceKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_space);
                if (functionSpaceKey != null)
                    functionSpaceKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_space_gongneng);
                if (languageKey != null)
                    languageKey.icon = paramResources.getDrawable(R.drawable.icon_inputmod_cn);
                if (shiftKey != null)
                    shiftKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_shift);
                if (menuKey != null)
                    menuKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_menu);
                // Example: with paramBoolean false and isSymbolMode() false, the mode key keeps
                // its current icon, which may still be the one from the XML.
                if (modeKey != null) {
                    if (paramBoolean) {
                        modeKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_123);
                        return;
                    }
                    if (softKeyboard.isSymbolMode()) {
                        modeKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_back);
                        return;
                    }
                }
            } else if (paramString.equals("grey")) {
                if (enterKey != null)
                    enterKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_return_grey);
                if (deleteKey != null)
                    deleteKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_delete_grey);
                if (spaceKey != null)
                    spaceKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_space_grey);
                if (functionSpaceKey != null)
                    functionSpaceKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_space_gongneng_grey);
                if (languageKey != null)
                    languageKey.icon = paramResources.getDrawable(R.drawable.icon_inputmod_cn_grey);
                if (shiftKey != null)
                    shiftKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_shift_grey);
                if (menuKey != null)
                    menuKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_menu_grey);
                if (modeKey != null) {
                    if (paramBoolean) {
                        modeKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_123_grey);
                        return;
                    }
                    if (softKeyboard.isSymbolMode()) {
                        modeKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_back_grey);
                        return;
                    }
                }
            } else if (paramString.equals("black")) {
                if (enterKey != null)
                    enterKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_return_black);
                if (deleteKey != null)
                    deleteKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_delete_black);
                if (spaceKey != null)
                    spaceKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_space_black);
                if (functionSpaceKey != null)
                    functionSpaceKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_space_gongneng_black);
                if (languageKey != null)
                    languageKey.icon = paramResources.getDrawable(R.drawable.icon_inputmod_cn_black);
                if (shiftKey != null)
                    shiftKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_shift_black);
                if (menuKey != null)
                    menuKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_menu_black);
                if (modeKey != null) {
                    if (paramBoolean) {
                        modeKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_123_black);
                        return;
                    }
                    if (softKeyboard.isSymbolMode()) {
                        modeKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_back_black);
                        return;
                    }
                }
            } else if (paramString.equals("nightskin")) {
                if (enterKey != null)
                    enterKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_return_night);
                if (deleteKey != null)
                    deleteKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_delete_night);
                if (spaceKey != null)
                    spaceKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_space_night);
                if (functionSpaceKey != null)
                    functionSpaceKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_space_gongneng_night);
                if (languageKey != null)
                    languageKey.icon = paramResources.getDrawable(R.drawable.icon_inputmod_cn_night);
                if (shiftKey != null)
                    shiftKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_shift_night);
                if (menuKey != null)
                    menuKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_menu_night);
                if (modeKey != null) {
                    if (paramBoolean) {
                        modeKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_123_night);
                        return;
                    }
                    if (softKeyboard.isSymbolMode()) {
                        modeKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_back_night);
                        return;
                    }
                }
            } else if (paramString.equals("mangdaskin")) {
                if (enterKey != null)
                    enterKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_return_mangda);
                if (deleteKey != null)
                    deleteKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_delete_mangda);
                if (spaceKey != null)
                    spaceKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_space_mangda);
                if (functionSpaceKey != null)
                    functionSpaceKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_space_gongneng_mangda);
                if (languageKey != null)
                    languageKey.icon = paramResources.getDrawable(R.drawable.icon_inputmod_cn_mangda);
                if (shiftKey != null)
                    shiftKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_shift_mangda);
                if (menuKey != null)
                    menuKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_menu_mangda);
                if (modeKey != null) {
                    if (paramBoolean) {
                        modeKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_123_mangda);
                        return;
                    }
                    if (softKeyboard.isSymbolMode()) {
                        modeKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_back_mangda);
                        return;
                    }
                }
            } else if (paramString.equals("zdy")) {
                if (enterKey != null)
                    enterKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_return_zdy);
                if (deleteKey != null)
                    deleteKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_delete_zdy);
                if (spaceKey != null)
                    spaceKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_space_zdy);
                if (functionSpaceKey != null)
                    functionSpaceKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_space_gongneng_zdy);
                if (languageKey != null)
                    languageKey.icon = paramResources.getDrawable(R.drawable.icon_inputmod_cn_zdy);
                if (shiftKey != null)
                    shiftKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_shift_zdy);
                if (menuKey != null)
                    menuKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_menu_zdy);
                if (modeKey != null) {
                    if (paramBoolean) {
                        modeKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_123_zdy);
                        return;
                    }
                    if (softKeyboard.isSymbolMode()) {
                        modeKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_back_zdy);
                        return;
                    }
                }
            } else {
                // Any name other than the seven tested ends here without touching a key.
                if (!paramString.equals("darkgreen"))
                    return;
                if (enterKey != null)
                    enterKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_return_darkgreen);
                if (deleteKey != null)
                    deleteKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_delete_darkgreen);
                if (spaceKey != null)
                    spaceKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_space_darkgreen);
                if (functionSpaceKey != null)
                    functionSpaceKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_space_gongneng_darkgreen);
                if (languageKey != null)
                    languageKey.icon = paramResources.getDrawable(R.drawable.icon_inputmod_cn_darkgreen);
                if (shiftKey != null)
                    shiftKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_shift_darkgreen);
                if (menuKey != null)
                    menuKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_menu_darkgreen);
                if (modeKey != null) {
                    if (paramBoolean) {
                        modeKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_123_darkgreen);
                        return;
                    }
                    if (softKeyboard.isSymbolMode()) {
                        modeKey.icon = paramResources.getDrawable(R.drawable.sym_keyboard_back_darkgreen);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Changes only the Key object; nothing here asks a view to redraw, and a layout without a -102
     * key ignores the call.
     */
    final void setLabel(String paramString) {
        if (labelKey != null)
            labelKey.label = paramString;
    }

    final void refreshSkin(Resources paramResources, String paramString, boolean paramBoolean) {
        applySkin(paramResources, paramString, paramBoolean);
    }

    /**
     * Called by the superclass once per key during parsing, while softKeyboard is still null, so
     * settings come from the static slot. It fixes the row height and gap, builds a ThemedKey,
     * narrows it by the side padding settings and records it when its first code marks a special
     * key.
     */
    @Override
    protected final Key createKeyFromXml(Resources paramResources, Row paramRow, int paramInt1, int paramInt2, XmlResourceParser paramXmlResourceParser) {
        SoftKeyboard softKeyboard = this.softKeyboard != null ? this.softKeyboard : constructingKeyboard;
        int offset = 0;
        // Only the first key takes this branch. It sets keyHeight to the first row's XML height
        // scaled by clipboardCodeA percent, e.g. 120 * 80 / 100 = 96, and keeps that row's own
        // vertical gap as offset.
        if (rowCounter == 0) {
            keyHeight = paramRow.defaultHeight * softKeyboard.clipboardCodeA / 100;
            firstRow = paramRow;
            offset = paramRow.verticalGap;
            rowCounter++;
        }
        // Every row gets the same height, overriding the XML row height before the key is built
        // from this row.
        paramRow.defaultHeight = keyHeight;
        // Only rows whose edge flags are exactly 8 keep their XML gap. Other rows get offset +
        // keyHeight * gKbviewVgap / 20 in integer math, e.g. 96 * 3 / 20 = 14. offset is non-zero
        // only for the very first key, so later keys of the first row set the gap again without
        // it.
        if (paramRow.rowEdgeFlags != 8)
            paramRow.verticalGap = offset + paramRow.defaultHeight * softKeyboard.inputState2.gKbviewVgap / 20;
        ThemedKey localCustomKey = new ThemedKey(this, paramResources, paramRow, paramInt1, paramInt2, paramXmlResourceParser);
        // Width shrinks by (padleft + padright) / 40 of itself in integer math: a 200-wide key
        // with 3 + 1 becomes 200 - 200 * 4 / 40 = 180. The key's x is not adjusted here.
        localCustomKey.width = (localCustomKey.width - localCustomKey.width * (softKeyboard.inputState2.gKbviewPadleft + softKeyboard.inputState2.gKbviewPadright) / 40);
        // 10 and 32 are the newline and space characters, and the negative codes pick out function
        // keys. Only codes[0] is tested.
        if (localCustomKey.codes[0] == 10) {
            enterKey = localCustomKey;
        } else if (localCustomKey.codes[0] == 32) {
            spaceKey = localCustomKey;
        } else if (localCustomKey.codes[0] == -10) {
            languageKey = localCustomKey;
        } else if (localCustomKey.codes[0] == -11) {
            extraKey = localCustomKey;
        } else if (localCustomKey.codes[0] == -5) {
            deleteKey = localCustomKey;
        } else if (localCustomKey.codes[0] == -1) {
            shiftKey = localCustomKey;
        } else if (localCustomKey.codes[0] == -12) {
            menuKey = localCustomKey;
        } else if (localCustomKey.codes[0] == -2) {
            modeKey = localCustomKey;
        } else if (localCustomKey.codes[0] == -3) {
            functionSpaceKey = localCustomKey;
        } else if (localCustomKey.codes[0] == -4) {
            dismissKey = localCustomKey;
        } else if (localCustomKey.codes[0] == -102) {
            labelKey = localCustomKey;
        }
        return localCustomKey;
    }
}
