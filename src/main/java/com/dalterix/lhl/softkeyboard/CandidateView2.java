/*
 * Draws a two-row candidate strip for the soft keyboard and turns touches on it into editing
 * actions. The top half shows the composing code, with a cursor line, ".." truncation and a
 * highlighted segment, plus optional special candidates; the bottom half shows candidate words
 * with optional index numbers. onDraw lays items out and records their offsets and widths, and the
 * key-driven scroll methods and onTouchEvent read those arrays back to map positions to indexes. A
 * touch is hit-tested inside onDraw: ACTION_DOWN stores the point and invalidates, the next draw
 * sets selectedIndex or pressedSpecial, and ACTION_UP acts on them. attachKeyboard must run before
 * measuring, drawing or touching, since nearly every path reads keyboard.settings.
 */
package com.dalterix.lhl.softkeyboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Scroller;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public final class CandidateView2 extends View {

    /**
     * Shared empty list that resetCandidates installs, so onDraw still runs with a candidate count
     * of zero instead of skipping on null; it is static, so every instance holds the same list.
     */
    private static final List emptyCandidates = new ArrayList<>();

    /**
     * Owning keyboard service whose settings object supplies nearly all state read here; it stays
     * null until attachKeyboard, and onMeasure, onDraw and onTouchEvent dereference it without a
     * check.
     */
    SoftKeyboard keyboard;
    int defaultFlag;
    int defaultMode;
    Drawable backgroundDrawable;

    /**
     * Composing code as actually drawn by the last onDraw: either the whole composing text or a
     * ".."-prefixed tail around the cursor. onDraw and onTouchEvent compare it with the composing
     * text to tell whether truncation happened.
     */
    String  composingPreview;
    /**
     * Drawn over the right end of the top row when non-null, sized from iconWidth and topBaseline;
     * the constructor starts it as null.
     */
    Drawable moreButton;
    private Drawable selectorNormal;
    private Drawable selectorSpecial;
    /**
     * Last touch point in view coordinates; -10 marks no touch and fails the pressX > 0 test in
     * onDraw, so nothing is highlighted.
     */
    private int         touchX;
    private int         touchY;
    /**
     * Scratch rect filled by both selectors' padding in onMeasure; the second getPadding call
     * overwrites the first.
     */
    private Rect        padding;
    private List        candidates;
    /**
     * Per-candidate width and left offset in content coordinates, written by onDraw for each
     * laid-out non-empty word and read by the scroll methods. Slots past where the layout loop
     * stopped keep values from earlier draws, and candidate indexes must stay below 184.
     */
    private int[]       itemWidths;
    private int[]       itemOffsets;
    /**
     * Index of the special candidate under the touch, set by onDraw's top-row hit test; -1 means
     * none, and ACTION_DOWN resets it.
     */
    private int         pressedSpecial;
    /**
     * Same bookkeeping as itemWidths and itemOffsets but for keyboard.settings.candidateWords,
     * which must not exceed 16 entries.
     */
    private int[]       specialWidths;
    private int[]       specialOffsets;
    /**
     * Paint for the vertical cursor line in the top row; its stroke width and color are reset on
     * every draw.
     */
    private Paint       cursorPaint;
    /**
     * When true and nothing is selected, candidate 0 gets the recommended color and bold text
     * instead of candidate 1.
     */
    private boolean     showRecommended;
    /**
     * Text colors chosen by updateColors from the skin; normal is used for code text, recommended
     * for highlights and the cursor, other for ordinary candidates.
     */
    private int         colorNormal;
    private int         colorRecommended;
    private int         colorOther;
    private int         verticalPadding;
    /**
     * Base text size in pixels from resources; onDraw and onMeasure scale it by
     * keyboard.settings.dirX in 10% steps.
     */
    private int         fontHeight;
    /**
     * Main text paint; onDraw also reaches it through the local alias paint, so every size or
     * color change made through either name affects both.
     */
    private Paint       textPaint;
    /**
     * Current candidate index, -1 for no selection. The key methods move it and onDraw overwrites
     * it when a touch falls on a candidate.
     */
    private int         selectedIndex;
    /**
     * Sees every touch first; onTouchEvent only runs its own switch when the detector does not
     * consume the event.
     */
    private GestureDetector gestureDetector;
    /**
     * Background padding, fetched once on the first draw that has candidates and then reused.
     */
    private Rect        paddingRect;
    /**
     * Scroll x that onDraw animates toward in 20-pixel steps; scrollToPosition sets both this and
     * the real scroll so no animation runs.
     */
    int                 scrollTarget;
    /**
     * Cleared on ACTION_DOWN and in setCandidates. While true, onDraw skips hit-testing and
     * ACTION_UP takes the post-drag path instead of tap handling.
     */
    boolean             scrolled;
    /**
     * Right edge of the last laid-out candidate, reported as the horizontal scroll range.
     */
    int                 contentWidth;
    /**
     * Number of code characters kept before the cursor when long code is truncated: 15 by default,
     * 20 after attachKeyboard when not in typing mode.
     */
    int                 minTruncateLength;
    /**
     * Width of the icon zone at the right end of the strip. onDraw rebuilds it from iconSizeLevel,
     * and a top-row tap with x >= getWidth() - iconWidth is treated as the close icon.
     */
    float               iconWidth;
    /**
     * 600 dp converted to pixels in the constructor.
     */
    int                 maxWidth;
    /**
     * Physical-size unit scaled by horizontal dpi: 13 * xdpi / 120, so xdpi 240 gives 26 px and
     * xdpi 480 gives 52 px.
     */
    float unitSize;
    /**
     * Set on ACTION_UP to 1 when the press lasted more than 600 ms; it decides between tap and
     * long-press behavior.
     */
    private int         longPressFlag;
    /**
     * Set to 1 once an upward swipe deletes a candidate during a gesture, so the delete fires once
     * and the following ACTION_UP skips top-row actions.
     */
    private int         swipeFlag;
    /**
     * Position and time of the last ACTION_DOWN, used for swipe detection and long-press timing.
     */
    private float       downX;
    private float       downY;
    private long        downTime;
    private Scroller    scroller;
    Context context;
    /**
     * Absolute path of external storage, prefixed to skin bitmap paths in
     * updateBackgroundDrawable.
     */
    public final String sdcardPath;

    /**
     * 按联系人姓名获取电话号码，多个号码以逗号分隔
     */
    public final String getPhoneNumbers(String name) {

        // Accumulates numbers joined by commas. The method returns an empty string when the query
        // gives no cursor, no matching contact, or a contact without phone numbers.
        String phoneNumbers = "";// 联系人电话

        Log.d("Myandroid.softkeyboard", "getPHoneNumber-name:" + name);

        // Projection limited to id, phone flag and display name, since only the first two are
        // read.
        String[] columns = {ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.DISPLAY_NAME};

        // Matches the display name exactly through a bound selection argument; contacts whose
        // names differ in any way are not found.
        Cursor contactsCursor = keyboard.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, columns,
                "display_name = ?", new String[]{name}, null);

        if (contactsCursor != null) {

            int hasPhone = 0;
            String phoneNumberId = "";// 联系人编号

            // Takes the first row with a non-empty id, so when several contacts share the name
            // only the first one in cursor order is used. With no rows the id stays empty and
            // hasPhone stays 0, which skips the phone lookup.
            while (contactsCursor.moveToNext()) {
                phoneNumberId = contactsCursor.getString(contactsCursor.getColumnIndex("_id"));
                hasPhone = contactsCursor.getInt(contactsCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                if (!phoneNumberId.isEmpty()) break;
            }

            contactsCursor.close();

            // The phone table is queried only when the contact row reports HAS_PHONE_NUMBER
            // greater than zero.
            if (hasPhone > 0) {

                try {

                    // Fetches every phone row for the chosen contact id, with a null projection so
                    // all columns come back; only NUMBER is read.
                    Cursor pCur = keyboard.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + phoneNumberId, null, null);
                    // Rows are appended in cursor order; numbers "123" and "456" give "123,456",
                    // and an empty result leaves the string empty.
                    if (pCur.moveToFirst()) {
                        int colIndex = pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        do {
                            if (phoneNumbers.length() > 0) phoneNumbers += ",";
                            phoneNumbers += pCur.getString(colIndex);
                        } while (pCur.moveToNext());
                    } else
                        phoneNumbers = "";

                    pCur.close();

                } finally {

                    if (contactsCursor != null) {
                        contactsCursor.close();
                    }

                }

            } else phoneNumbers = "";

            if (phoneNumbers == null) {
                phoneNumbers = "";
            }

            return phoneNumbers;

        } else {
            return "";
        }

    }

    /**
     * Moves touchX off-screen so the next onDraw hit test fails, then redraws to clear the press
     * highlight; touchY is left unchanged.
     */
    private void clearTouch() {
        touchX = -10;
        invalidate();
    }

    /**
     * Sets drawing defaults only. keyboard is not available yet, so colors and backgrounds that
     * depend on skin settings are applied later by attachKeyboard.
     */
    public CandidateView2(Context context) {
        super(context);

        this.sdcardPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        touchX = -10;
        touchY = -10;
        padding = new Rect();
        // Fixed capacities: onDraw writes candidate slots by index and special slots by index, so
        // larger lists would overflow these arrays.
        itemWidths = new int[184];
        itemOffsets = new int[184];
        pressedSpecial = -1;
        specialWidths = new int[16];
        specialOffsets = new int[16];
        cursorPaint = new Paint();
        // iconWidth starts at one unit and onDraw later scales it by the icon size level.
        unitSize = 13.0F * getResources().getDisplayMetrics().xdpi / 120.0F;
        iconWidth = unitSize;
        defaultMode = 1;
        defaultFlag = 0;
        composingPreview = "";
        minTruncateLength = 15;
        backgroundDrawable = null;
        moreButton = null;
        longPressFlag = 0;
        swipeFlag = 0;
        // Scroller with flywheel enabled.
        scroller = new Scroller(context, null, true);
        this.context = context;
        // Two separate selector drawables, so the candidate highlight and the special-candidate
        // highlight keep their own bounds.
        selectorNormal = context.getResources().getDrawable(android.R.drawable.list_selector_background);
        // A fixed pressed and focused state makes the selector draw its highlighted look whenever
        // onDraw draws it.
        selectorNormal.setState(new int[] {android.R.attr.state_enabled, android.R.attr.state_focused, android.R.attr.state_window_focused, android.R.attr.state_pressed});
        selectorSpecial = context.getResources().getDrawable(android.R.drawable.list_selector_background);
        selectorSpecial.setState(new int[] {android.R.attr.state_enabled, android.R.attr.state_focused, android.R.attr.state_window_focused, android.R.attr.state_pressed});
        Resources resources = context.getResources();
        // Default colors; attachKeyboard replaces them from the skin once the keyboard is known.
        setBackgroundColor(resources.getColor(R.color.candidate_background1));
        colorNormal = resources.getColor(R.color.candidate_normal);
        colorRecommended = resources.getColor(R.color.candidate_recommended);
        colorOther = resources.getColor(R.color.candidate_other);
        verticalPadding = resources.getDimensionPixelSize(R.dimen.candidate_vertical_padding);
        fontHeight = resources.getDimensionPixelSize(R.dimen.candidate_font_height);
        textPaint = new Paint();
        textPaint.setColor(colorNormal);
        textPaint.setAntiAlias(true);
        // Text size matches fontHeight before any per-draw scaling.
        textPaint.setTextSize(resources.getDimensionPixelSize(R.dimen.candidate_font_height));
        textPaint.setStrokeWidth(0.0F);
        maxWidth = (int) (600F * getResources().getDisplayMetrics().density);
        // The listener receives this view, so it can reach the package-private scroll fields.
        gestureDetector = new GestureDetector(this.context, new CandidateGestureListener(this));
        setHorizontalFadingEdgeEnabled(false);
        // Custom views skip onDraw unless this flag is cleared.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }

    void updateColors() {

        Resources resources;

        // The skin checks run first: touchState 1 or the "black" skin forces the black palette,
        // named skins pick their own triplets, and any other skin id falls back to the custom
        // palette.
        resources = context.getResources();

        // 按皮肤设置候选词颜色
        if (keyboard.settings.touchState == 1 || keyboard.settings.customSkinId.equals("black")) {
            // All three colors change together in every branch, so normal, recommended and other
            // always come from the same palette.
            colorNormal = resources.getColor(R.color.candidate_normal_black);
            colorRecommended = resources.getColor(R.color.candidate_recommended_black);
            colorOther = resources.getColor(R.color.candidate_other_black);
        } else {

            if (keyboard.settings.customSkinId.equals("default"))
            {
                colorNormal = resources.getColor(R.color.candidate_normal);
                colorRecommended = resources.getColor(R.color.candidate_recommended);
                colorOther = resources.getColor(R.color.candidate_other);
            } else if (keyboard.settings.customSkinId.equals("grey")) // 灰白皮肤
            {
                colorNormal = resources.getColor(R.color.candidate_normal_grey);
                colorRecommended = resources.getColor(R.color.candidate_recommended_grey);
                colorOther = resources.getColor(R.color.candidate_other_grey);
            } else if (keyboard.settings.customSkinId.equals("nightskin")) {
                colorNormal = resources.getColor(R.color.candidate_normal_night);
                colorRecommended = resources.getColor(R.color.candidate_recommended_night);
                colorOther = resources.getColor(R.color.candidate_other_night);

            } else if (keyboard.settings.customSkinId.equals("mangdaskin"))
            {

                colorNormal = resources.getColor(R.color.candidate_normal_mangda);
                colorRecommended = resources.getColor(R.color.candidate_recommended_mangda);
                colorOther = resources.getColor(R.color.candidate_other_mangda);
            } else if (keyboard.settings.customSkinId.equals("darkgreen")) // 墨绿皮肤
            {

                colorNormal = resources.getColor(R.color.candidate_normal_darkgreen);
                colorRecommended = resources.getColor(R.color.candidate_recommended_darkgreen);
                colorOther = resources.getColor(R.color.candidate_other_darkgreen);
            } else {

                colorNormal = resources.getColor(R.color.candidate_normal_zdy);
                colorRecommended = resources.getColor(R.color.candidate_recommended_zdy);
                colorOther = resources.getColor(R.color.candidate_other_zdy);

            }

        }

        // Runs after skin selection, so with cnModeOn 1 and a numeric versionString of 6 or less
        // the default palette wins over any skin. versionString must parse as an integer,
        // otherwise NumberFormatException propagates.
        if ((keyboard.settings.cnModeOn == 1) && (Integer.parseInt(keyboard.settings.versionString) <= 6)) {
            colorNormal = resources.getColor(R.color.candidate_normal);
            colorRecommended = resources.getColor(R.color.candidate_recommended);
            colorOther = resources.getColor(R.color.candidate_other);
        }

        // 自定义皮肤从 ini 配置读取颜色
        if ((keyboard.settings.capsLockOn == 1) || (Integer.parseInt(keyboard.settings.versionString) == 10)) {
            // Custom skins read overrides from ini.txt in the skin directory; these run last and
            // so override every palette chosen above.
            String iniFilePath = "//znlxlm//" + keyboard.settings.skinDirName + "//ini.txt";
            ConfigFile configFile = new ConfigFile(iniFilePath);

            // Each of the three keys is optional; a missing key keeps the palette color picked
            // earlier.
            if (configFile.hasSections()) {
                Object searchedObj = configFile.getValue("color", "candidate_normal");
                if (searchedObj != null) {
                    // The value is read as AARRGGBB in hex, for example "FF336699" gives alpha
                    // 255, red 51, green 102, blue 153. Fewer than eight characters throws
                    // StringIndexOutOfBoundsException and non-hex text throws
                    // NumberFormatException.
                    String temp = searchedObj.toString();
                    int a = Integer.parseInt(temp.substring(0, 2), 16);
                    int r = Integer.parseInt(temp.substring(2, 4), 16);
                    int g = Integer.parseInt(temp.substring(4, 6), 16);
                    int b = Integer.parseInt(temp.substring(6, 8), 16);
                    colorNormal = Color.argb(a, r, g, b);
                }

                searchedObj = configFile.getValue("color", "candidate_recommended");
                if (searchedObj != null) {
                    String temp = searchedObj.toString();
                    int a = Integer.parseInt(temp.substring(0, 2), 16);
                    int r = Integer.parseInt(temp.substring(2, 4), 16);
                    int g = Integer.parseInt(temp.substring(4, 6), 16);
                    int b = Integer.parseInt(temp.substring(6, 8), 16);
                    colorRecommended = Color.argb(a, r, g, b);
                }

                searchedObj = configFile.getValue("color", "candidate_other");
                if (searchedObj != null) {
                    String temp = searchedObj.toString();
                    int a = Integer.parseInt(temp.substring(0, 2), 16);
                    int r = Integer.parseInt(temp.substring(2, 4), 16);
                    int g = Integer.parseInt(temp.substring(4, 6), 16);
                    int b = Integer.parseInt(temp.substring(6, 8), 16);
                    colorOther = Color.argb(a, r, g, b);
                }
            }
        }
    }

    public final void scrollToPosition(int x) {
        // Setting scrollTarget equal to the new scroll keeps onDraw's smooth-scroll step from
        // moving the view back.
        scrollTarget = x;
        scrollTo(scrollTarget, getScrollY());
        requestLayout();
        invalidate();
    }

    public final void attachKeyboard(SoftKeyboard softkeyboard) {
        // Must come first, because the three update methods below and every later draw, measure
        // and touch read keyboard.settings.
        keyboard = softkeyboard;

        // Outside typing mode more code characters are kept before the cursor when long code is
        // truncated.
        if (!keyboard.settings.isTypingMode()) {
            minTruncateLength = 20;
        }
        // Background color, then background drawable, then text colors.
        updateBackgroundColor();
        updateBackgroundDrawable();
        updateColors();
    }

    public final void setCandidates(List list, boolean flag) {
        // A null list keeps the previous candidates; only selection, scroll and touch state are
        // reset in that case.
        if (list != null) {
            candidates = list;
        }
        showRecommended = flag;
        selectedIndex = -1;
        scrollTo(0, 0);
        scrollTarget = 0;
        scrolled = false;
        // Zero fails the pressX > 0 test in onDraw, so the stale touch does not select a candidate
        // in the new list.
        touchX = 0;
        touchY = 0;
        invalidate();
        requestLayout();
    }

    public final void updateBackgroundColor() {
        Resources resources = keyboard.getResources();
        // Versions 1 to 6 each have their own background color and 7 to 16 share one; other
        // numbers leave the current background. Non-numeric versionString throws
        // NumberFormatException.
        switch (Integer.parseInt(keyboard.settings.versionString)) {
            case 1:
                setBackgroundColor(resources.getColor(R.color.candidate_background1));
                break;

            case 2:
                setBackgroundColor(resources.getColor(R.color.candidate_background2));
                break;

            case 3:
                setBackgroundColor(resources.getColor(R.color.candidate_background3));
                break;

            case 4:
                setBackgroundColor(resources.getColor(R.color.candidate_background4));
                break;

            case 5:
                setBackgroundColor(resources.getColor(R.color.candidate_background5));
                break;

            case 6:
                setBackgroundColor(resources.getColor(R.color.candidate_background6));
                break;

            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                setBackgroundColor(resources.getColor(R.color.candidate_background7));
                break;

            default:
                break;
        }
    }

    public final void updateBackgroundDrawable() {

        // A custom skin, signalled by capsLockOn 1 or version 10, loads comp_bg.png from the skin
        // directory on external storage; if decoding returns null the previous drawable is kept.
        if ((keyboard.settings.capsLockOn == 1) || (Integer.parseInt(keyboard.settings.versionString) == 10)) {
            Bitmap bitmap = BitmapFactory.decodeFile(sdcardPath + "//znlxlm//" + keyboard.settings.skinDirName + "/comp_bg.png");
            if (bitmap != null) {
                backgroundDrawable = new BitmapDrawable(bitmap);
            }
        } else if (Integer.parseInt(keyboard.settings.versionString) >= 9) {

            keyboard.getResources();

            Resources mResources = keyboard.getResources();

            // Bundled backgrounds exist for versions 9 and 11 to 16; version 10 without a skin
            // file, and any other version, keeps whatever drawable was set before.
            if (Integer.parseInt(keyboard.settings.versionString) == 9) {
                backgroundDrawable = mResources.getDrawable(R.drawable.comp_bg);
            } else if (Integer.parseInt(keyboard.settings.versionString) == 11) {
                backgroundDrawable = mResources.getDrawable(R.drawable.comp_bg_grey);
            } else if (Integer.parseInt(keyboard.settings.versionString) == 12) {
                backgroundDrawable = mResources.getDrawable(R.drawable.comp_bg_black);
            } else if (Integer.parseInt(keyboard.settings.versionString) == 13) {
                backgroundDrawable = mResources.getDrawable(R.drawable.comp_bg_zdy);
            } else if (Integer.parseInt(keyboard.settings.versionString) == 14) {
                backgroundDrawable = mResources.getDrawable(R.drawable.comp_bg_night);
            } else if (Integer.parseInt(keyboard.settings.versionString) == 15) {
                backgroundDrawable = mResources.getDrawable(R.drawable.comp_bg_mangda);
            } else if (Integer.parseInt(keyboard.settings.versionString) == 16) {
                backgroundDrawable = mResources.getDrawable(R.drawable.comp_bg_darkgreen);
            }

        }
    }

    @Override
    public final int computeHorizontalScrollRange() {
        // Width is only as large as the candidates laid out in the last draw, because layout stops
        // at the right edge of the visible window.
        return contentWidth;
    }

    public final void scrollNext() {
        // No selection counts as 0 before the increment, so the first call selects candidate 1.
        // wordEntries[selectedIndex - 1] is the entry matching candidate selectedIndex, and
        // keyboardWidth bounds both indexes.
        if (selectedIndex == -1) {
            selectedIndex = 0;
        }
        selectedIndex++;

        int offset = itemOffsets[selectedIndex];
        // Item starts right of the current scroll: the view scrolls only when the item's right
        // edge is past the window, putting the item at the left edge.
        if ((getScrollX() < offset) && ((selectedIndex - 1) < keyboard.settings.keyboardWidth) && !keyboard.settings.wordEntries[selectedIndex - 1].word.isEmpty()) {
            if (itemWidths[selectedIndex] + offset > getScrollX() + getWidth()) {
                scrollToPosition(offset);
            }
        } else if (selectedIndex < keyboard.settings.keyboardWidth && !keyboard.settings.wordEntries[selectedIndex].word.isEmpty()) {
            scrollNext();
        } else {
            selectedIndex = 0;
            scrollTo(0, 0);
            scrollTarget = 0;
        }
        invalidate();
    }

    public final void scrollPrevious() {
        // Does nothing with no selection or at index 0. Zero-width slots, which empty words leave
        // in itemWidths, are skipped by recursing.
        if (selectedIndex > 0) {
            selectedIndex--;
            if (itemWidths[selectedIndex] == 0) {
                scrollPrevious();
            }
            int offset = itemOffsets[selectedIndex];
            // When the item lies left of the window the view moves back one page width, clamped at
            // 0.
            if (getScrollX() > offset) {
                if (getScrollX() - getWidth() > 0) {
                    scrollToPosition(getScrollX() - getWidth());
                } else {
                    scrollToPosition(0);
                }
            }
            invalidate();
        }
    }

    /**
     * Pages forward. When nothing is selected and traceOn is 1 it steps by one item; otherwise it
     * advances past every item that fits fully inside the window and scrolls so the first partly
     * hidden item starts at the left edge.
     */
    public final void scrollForward() {
        if ((selectedIndex == -1) && (keyboard.settings.traceOn == 1)) {
            scrollNext();
        } else {
            selectedIndex++;

            // Returns without invalidate when the index reaches keyboardWidth or hits an empty
            // entry, leaving selectedIndex advanced.
            if (selectedIndex == keyboard.settings.keyboardWidth) {
                return;
            }
            if (keyboard.settings.wordEntries[selectedIndex].word.isEmpty()) {
                return;
            }

            int offset;
            // With scroll 0, width 300 and 80-pixel items at 0, 80, 160 and 240, items 0 to 2 end
            // at or before 300, item 3 ends at 320, so it is selected and scrollToPosition(240) is
            // called.
            for (offset = itemOffsets[selectedIndex]; selectedIndex < keyboard.settings.keyboardWidth &&
                    !keyboard.settings.wordEntries[selectedIndex].word.isEmpty() &&
                    itemWidths[selectedIndex] + offset <= getScrollX() + getWidth(); offset = itemOffsets[selectedIndex])
                selectedIndex++;

            if (selectedIndex < keyboard.settings.keyboardWidth &&
                    !keyboard.settings.wordEntries[selectedIndex].word.isEmpty()) {
                scrollToPosition(offset);
            }

        }

        invalidate();
    }

    public final void scrollBack() {
        // Pages backward: walks left past every item whose offset is no more than one window width
        // left of the current scroll.
        if (selectedIndex >= 0) {
            selectedIndex--;
        }

        if (selectedIndex >= 0) {
            int offset = itemOffsets[selectedIndex];
            // When the walk runs past index 0, offset still holds itemOffsets[0], so the view
            // scrolls to the first item and the selection ends at -1.
            while ((selectedIndex >= 0) && (offset >= (getScrollX() - getWidth()))) {
                selectedIndex--;
                if (selectedIndex >= 0) {
                    offset = itemOffsets[selectedIndex];
                }
            }

            // With scroll 240 and width 300 the limit is -60, every offset passes it, and the view
            // returns to item 0 with no selection.
            if (offset >= (getScrollX() - getWidth()))
                scrollToPosition(offset);
            else {
                selectedIndex++;
                scrollToPosition(itemOffsets[selectedIndex]);
            }
        }
        invalidate();
    }

    public final boolean hasSelection() {
        return selectedIndex >= 0;
    }

    public final int getSelectedIndex() {
        // Clamps no selection to 0, so callers cannot tell "none" from the first candidate;
        // hasSelection makes that distinction.
        return selectedIndex > 0 ? selectedIndex : 0;
    }

    public final void commitSelected() {
        // Passes the raw index, which may be -1 when nothing is selected.
        keyboard.commitCandidateAt(selectedIndex);
    }

    /**
     * 选中个人短语条目时输入其末字符，末字符为 g 时弹出个人短语菜单；处理了该条目则返回 true
     */
    public final boolean showPhraseMenu() {
        // Applies only while the input buffer is exactly the question-mark prefix and a candidate
        // after index 0 is selected; otherwise the caller handles the tap itself.
        if (!keyboard.settings.inputBuffer.equals(keyboard.settings.questionMark)
                || selectedIndex <= 0) {
            return false;
        }
        // Entries shorter than three characters are left to the caller.
        if (keyboard.settings.entries[selectedIndex].word.length() < 3) {
            return false;
        }

        // lastKeyCode is cleared before the entry's last character is fed to onKey as a key press.
        keyboard.lastKeyCode = 0;
        char lastChar = keyboard.settings.entries[selectedIndex].word.charAt(
                keyboard.settings.entries[selectedIndex].word.length() - 1);
        keyboard.onKey(keyboard.settings.entries[selectedIndex].word.charAt(
                keyboard.settings.entries[selectedIndex].word.length() - 1), null, 1);
        // Only a trailing 'g' opens the phrase menu; any other last character has already been
        // sent as a key and the method still returns true.
        if (lastChar == 'g') {
            // Without overlay permission a toast explains the need and the tap still counts as
            // handled.
            if (!SoftKeyboard.canDrawOverlays(context)) {
                Toast.makeText(context, "该功能需要授权流行输入法悬浮窗功能，请先到安卓系统设置进行授权", Toast.LENGTH_LONG).show();
                return true;
            }
            String[] entri = new String[] { "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", ""
            };
            // Copies the first 32 entry words into the menu labels, so settings.entries must hold
            // at least 32 items; empty words keep a blank label.
            for (int i = 0; i < 32; i++) {
                if (!keyboard.settings.entries[i].word.isEmpty()) {
                    entri[i] = keyboard.settings.entries[i].word;
                }
            }
            for (int i = 0; i < entri.length; i++) {
                // Labels longer than 60 characters keep their first 60 and append a note with the
                // count left out; a 75-character word shows 60 characters and the number 15.
                int slen = entri[i].length();
                if (slen > 60) {
                    entri[i] = entri[i].substring(0, 60)
                            + "...省略" + (slen - 60) + "字";
                }
            }
            // The click listener receives the same label array, so list positions map straight to
            // entries 0 to 31.
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle("个人短语")
                    .setItems(entri, new ListItemClickListener(
                            CandidateView2.this, entri)).create();

            // On API 28 the dialog becomes a system alert window, which needs the overlay
            // permission checked above. Other levels attach it to the keyboard view's or candidate
            // view's window token, chosen by scrollY.
            if (Build.VERSION.SDK_INT == 28) {
                dialog.getWindow().setType(
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            } else {
                IBinder winTokenclip = null;
                if (keyboard.settings.scrollY == 1) {
                    winTokenclip = keyboard.keyboardView.getWindowToken();
                } else {
                    winTokenclip = keyboard.candidateView.getWindowToken();
                }
                // With no token the dialog shows with its default window attributes;
                // FLAG_ALT_FOCUSABLE_IM keeps the dialog from taking over the input method.
                if (winTokenclip != null) {
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams lpclip = window.getAttributes();
                    lpclip.token = winTokenclip;
                    lpclip.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                    window.setAttributes(lpclip);
                    window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                }
            }

            dialog.show();
        }
        return true;
    }

    public final void resetCandidates() {
        // Clears candidates, selection, pressed special item and touch, then redraws; the
        // composing row still draws, since onDraw only needs a non-null list.
        candidates = emptyCandidates;
        touchX = -10;
        selectedIndex = -1;
        pressedSpecial = -1;
        invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // Becomes 1 when the single-character info line is drawn; it suppresses the status message
        // at the end so the two do not overlap in the top row.
        int hintShown = 0;
        // Draws only while the input view is shown or bridgeOn is nonzero.
        if (keyboard.isInputViewShown() || keyboard.settings.bridgeOn != 0) {
            if (canvas != null) {
                super.onDraw(canvas);
            }

            // candidates is null until setCandidates or resetCandidates has run, and then nothing
            // is drawn.
            if (candidates != null) {
                contentWidth = 0;
                if (paddingRect == null) {
                    paddingRect = new Rect(0, 0, 0, 0);
                    if (getBackground() != null) {
                        getBackground().getPadding(paddingRect);
                    }
                }

                // Touch, scroll and flags are read once at the start so the whole layout pass
                // hit-tests against one consistent state.
                int count = candidates.size();
                int height = getHeight();
                // paint and textPaint are the same object, so a size set through one name is what
                // the other measures and draws with.
                Paint paint = textPaint;
                int pressX = touchX;
                int pressY = touchY;
                int scrollLeft = getScrollX();
                boolean wasScrolled = scrolled;
                boolean recommendFirst = showRecommended;

                // The skin bitmap is stretched over the visible window; bounds are shifted by
                // scrollLeft because the canvas draws in scrolled content coordinates.
                if ((keyboard.settings.capsLockOn == 1 || Integer.parseInt(keyboard.settings.versionString) >= 9)
                        && backgroundDrawable != null) {
                    backgroundDrawable.setBounds(scrollLeft, 0, getWidth() + scrollLeft, getHeight());
                    backgroundDrawable.draw(canvas);
                }

                // 候选词区字体缩放比例
                int sizePercent = keyboard.settings.dirX * 10 + 100;
                // sizePercent grows 10% per dirX step; dirX 2 gives 120%, turning fontHeight 40
                // into 48.
                int baseFontSize = fontHeight * sizePercent / 100;

                // xdpi is cast and divided by 120 as integers first: xdpi 320 gives 2, gestureStep
                // 3 makes 12, and gestureDir 0 keeps 12 pixels of extra drop for the bottom
                // baseline.
                int offsetY = (int) getResources().getDisplayMetrics().xdpi / 120 * (keyboard.settings.gestureStep * 2)
                        * (keyboard.settings.gestureDir + 10) / 10;
                if (keyboard.settings.dragOn == 1) {
                    offsetY = offsetY * sizePercent / 100;
                }

                // scrollY 1 scales text by candidateHeight2 percent; this pattern repeats before
                // every size change in this method.
                if (keyboard.settings.scrollY == 1) {
                    textPaint.setTextSize(baseFontSize * keyboard.candidateHeight2 / 100);
                } else {
                    textPaint.setTextSize(baseFontSize);
                }

                // 上半区（编码）与下半区（候选词）的文字基线
                float topBaseline = (height / 2 - textPaint.getTextSize() / 2.0F) / 2.0F + textPaint.getTextSize() / 2.0F;
                // Each baseline centres text in its half: height 100 and text size 30 give a top
                // baseline of 32.5 and a bottom one of 82 plus offsetY.
                int bottomBaseline = (int) (height / 2 + (height / 2 - textPaint.getTextSize() / 2.0F) / 2.0F
                        + textPaint.getTextSize() / 2.0F) + offsetY;
                String composing = keyboard.getComposingText();

                // 无编码时显示当前单字的拼音、辅助码和手写信息
                if (composing.length() == 0 && keyboard.settings.iconOn == 1 && keyboard.settings.candidateCount == 1
                        && keyboard.settings.currentPinyin.length() == 1) {
                    // Info line for the current single character, shown only with no composing
                    // code, iconOn 1, candidateCount 1 and a one-character currentPinyin.
                    hintShown = 1;
                    String character = keyboard.settings.currentPinyin;
                    String strokeInfo = "";
                    String charInfo = keyboard.settings.getCharInfo(character);
                    if (charInfo.length() > 0) {
                        // The stroke info is the third space-separated field of the character
                        // info, so non-empty info needs at least three fields; input styles above
                        // 2 drop it.
                        strokeInfo = charInfo.split(" ")[2];
                        if (keyboard.settings.getInputStyle() > 2) {
                            strokeInfo = "";
                        }
                    }
                    // The databases are opened before the reading, auxiliary code and handwriting
                    // lookups below.
                    keyboard.settings.imeController.dbHelper.openDatabase();
                    keyboard.settings.imeController.dictDb.openDatabase();
                    String dcodes = keyboard.settings.imeController.convertInput(character);
                    keyboard.settings.imeController.dictDb.openDatabase();
                    // The label before the reading differs between typing mode and other modes.
                    String stroke = keyboard.settings.isTypingMode()
                            ? strokeInfo + "注音:" + dcodes
                            : strokeInfo + "拼音:" + dcodes;
                    String auxcode = keyboard.settings.imeController.getAuxCode(character);
                    stroke = stroke + " 辅助:" + auxcode;
                    String handCode = keyboard.settings.imeController.getHandwriting(character);
                    stroke = stroke + " 手写:" + handCode;
                    String outString = character + ":" + stroke;

                    paint.setColor(colorRecommended);
                    // The line is centred horizontally and clamped to x 0 when it is wider than
                    // the view.
                    float xOffSet = (getWidth() - paint.measureText(outString)) / 2.0F;
                    canvas.drawText(outString, xOffSet < 0.0F ? 0.0F : xOffSet, topBaseline, paint);
                }

                // Reset each draw; a branch below fills it when composing code is shown.
                composingPreview = "";
                int composingWidth;

                if (canvas != null) {
                    // fadeFlag 1 underlines the composing code; the underline is switched off
                    // again before candidates are drawn.
                    if (keyboard.settings.fadeFlag == 1) {
                        textPaint.setUnderlineText(true);
                    } else {
                        textPaint.setUnderlineText(false);
                    }
                    int highlightStart;
                    int highlightLength;

                    // Composing text drawn with a cursor. The main branch excludes page 2 and code
                    // starting with the question-mark or apostrophe prefix; those are drawn whole
                    // in the else branch.
                    if (composing.length() > 0 && keyboard.isComposing()) {
                        if (keyboard.settings.pageIndex != 2
                                && !composing.substring(0, 1).equals(keyboard.settings.questionMark)
                                && !composing.substring(0, 1).equals(keyboard.settings.apostrophe)) {
                            // Code text is 80% of the base size in typing mode and 95% otherwise,
                            // then scaled by dirY in 10% steps.
                            if (keyboard.settings.isTypingMode()) {
                                if (keyboard.settings.scrollY == 1) {
                                    textPaint.setTextSize(baseFontSize * 80 / 100 * (keyboard.settings.dirY + 10) / 10 * keyboard.candidateHeight2 / 100);
                                } else {
                                    textPaint.setTextSize(baseFontSize * 80 / 100 * (keyboard.settings.dirY + 10) / 10);
                                }
                            } else if (keyboard.settings.scrollY == 1) {
                                textPaint.setTextSize(baseFontSize * 95 / 100 * (keyboard.settings.dirY + 10) / 10 * keyboard.candidateHeight2 / 100);
                            } else {
                                textPaint.setTextSize(baseFontSize * 95 / 100 * (keyboard.settings.dirY + 10) / 10);
                            }
                            // Measured after the size change above, so the width reflects the code
                            // font.
                            composingWidth = (int) paint.measureText(composing);
                            // 编码过长时，光标前只保留最后 minTruncateLength 个字符，其余以".."代替
                            if (composingWidth > getWidth() - 10 - 36.0F * getResources().getDisplayMetrics().xdpi / 120.0F
                                    && composing.length() >= minTruncateLength) {
                                // Truncation starts when the code is wider than the view minus 10
                                // px and an icon zone of 36 * xdpi / 120, and has at least
                                // minTruncateLength characters. With lockState 1 the cursor's text
                                // position comes from isSeparatorKey(cursorPos), otherwise
                                // cursorPos is used.
                                if (keyboard.settings.lockState == 1) {
                                    composingPreview = composing.substring(0,
                                            keyboard.settings.imeController.isSeparatorKey(keyboard.settings.cursorPos));
                                    if (composingPreview.length() >= minTruncateLength) {
                                        // Keeps the last minTruncateLength characters before the
                                        // cursor after "..", then everything after the cursor: 20
                                        // characters with the cursor at 20 and minimum 15 give
                                        // ".." plus characters 5 to 19.
                                        composingPreview = ".." + composingPreview.substring(composingPreview.length() - minTruncateLength,
                                                composingPreview.length());
                                        composingPreview = composingPreview + composing.substring(
                                                keyboard.settings.imeController.isSeparatorKey(keyboard.settings.cursorPos), composing.length());
                                    } else {
                                        // When fewer than minTruncateLength characters precede the
                                        // cursor, the whole code is shown even though it is too
                                        // wide.
                                        composingPreview = composing;
                                    }
                                } else {
                                    composingPreview = composing.substring(0, keyboard.settings.cursorPos);
                                    if (composingPreview.length() >= minTruncateLength) {
                                        composingPreview = ".." + composingPreview.substring(composingPreview.length() - minTruncateLength,
                                                composingPreview.length());
                                        composingPreview = composingPreview + composing.substring(keyboard.settings.cursorPos, composing.length());
                                    } else {
                                        composingPreview = composing;
                                    }
                                }
                            } else {
                                composingPreview = composing;
                            }
                            // 拼音配置的文本颜色
                            paint.setColor(colorNormal);

                            // Typing mode colors the code by segments: segmentCodes for the
                            // current length is a string of single-digit segment lengths, so "231"
                            // covers characters 0-1, 2-4 and 5, and the colors alternate
                            // recommended then normal.
                            if (keyboard.settings.isTypingMode()) {
                                // 注音编码按分段交替着色绘制
                                int codeEnd = 0;
                                int segmentIndex = 0;
                                int textX = 0;
                                // A truncated preview gets ".." drawn first, and the segments
                                // start after it.
                                if (!composingPreview.equals(composing)) {
                                    canvas.drawText("..", scrollLeft + 0 + 10, topBaseline, paint);
                                    textX = (int) paint.measureText("..") + 0;
                                }
                                boolean truncated = false;
                                for (int i = 0; i < keyboard.settings.imeController.segmentCodes[composing.length() - 1].length(); i++) {
                                    int segmentLen = Integer.parseInt(
                                            keyboard.settings.imeController.segmentCodes[composing.length() - 1].substring(i, i + 1));
                                    if (segmentIndex % 2 == 0) {
                                        paint.setColor(colorRecommended);
                                    } else {
                                        paint.setColor(colorNormal);
                                    }
                                    segmentIndex++;
                                    codeEnd += segmentLen;
                                    if (composingPreview.equals(composing)) {
                                        canvas.drawText(composingPreview.substring(codeEnd - segmentLen, codeEnd), textX + scrollLeft + 10, topBaseline, paint);
                                        textX += (int) paint.measureText(composingPreview.substring(codeEnd - segmentLen, codeEnd));
                                    } else if (codeEnd > composing.length() - minTruncateLength) {
                                        // 被截断的编码，第一段只绘制截断位置之后的部分
                                        if (!truncated) {
                                            int skip = composing.length() - minTruncateLength - (codeEnd - segmentLen);
                                            if (skip < 0) {
                                                skip = 0;
                                            }
                                            canvas.drawText(composing.substring(codeEnd - segmentLen + skip, codeEnd), textX + scrollLeft + 10,
                                                    topBaseline, paint);
                                            textX = (int) (paint.measureText(composing.substring(skip + (codeEnd - segmentLen), codeEnd)) + textX);
                                            truncated = true;
                                        } else {
                                            canvas.drawText(composing.substring(codeEnd - segmentLen, codeEnd), textX + scrollLeft + 10, topBaseline,
                                                    paint);
                                            textX += (int) paint.measureText(composing.substring(codeEnd - segmentLen, codeEnd));
                                        }
                                    }
                                }
                                // The segment highlight only applies to converted text, so both
                                // values are zero here.
                                highlightStart = 0;
                                highlightLength = 0;
                            } else {
                                canvas.drawText(composingPreview, scrollLeft + 10, topBaseline, paint);
                                highlightStart = 0;
                                highlightLength = 0;
                            }
                        } else {
                            // Page 2 and prefixed input draw the whole code without truncation;
                            // composingWidth stays 0 here.
                            canvas.drawText(composing, scrollLeft + 10, topBaseline, paint);
                            if (0.0F > getWidth() - 10 - 36.0F * getResources().getDisplayMetrics().xdpi / 120.0F
                                    && composing.length() >= minTruncateLength) {
                                composingPreview = ".." + composing.substring(composing.length() - minTruncateLength, composing.length());
                                highlightStart = 0;
                                highlightLength = 0;
                                composingWidth = 0;
                            } else {
                                composingPreview = composing;
                                highlightStart = 0;
                                highlightLength = 0;
                                composingWidth = 0;
                            }
                        }
                    } else if (composing.length() > 0 && !keyboard.isComposing()) {
                        // Converted text is shown when composing text exists but the keyboard is
                        // not composing, using the base size scaled by dirY.
                        if (keyboard.settings.scrollY == 1) {
                            textPaint.setTextSize(baseFontSize * (keyboard.settings.dirY + 10) / 10 * keyboard.candidateHeight2 / 100);
                        } else {
                            textPaint.setTextSize(baseFontSize * (keyboard.settings.dirY + 10) / 10);
                        }

                        paint.setColor(colorNormal);

                        // 超出候选区宽度时缩小字体
                        if ((int) paint.measureText(composing) > getWidth()) {
                            if (keyboard.settings.scrollY == 1) {
                                textPaint.setTextSize(baseFontSize * (keyboard.settings.dirY + 10) / 10 * 3 / 4 * keyboard.candidateHeight2 / 100);
                            } else {
                                textPaint.setTextSize(baseFontSize * (keyboard.settings.dirY + 10) / 10 * 3 / 4);
                            }
                        }

                        // When the first candidate equals the whole display text, all of it is
                        // highlighted.
                        if (keyboard.settings.wordEntries[0].word.equals(keyboard.settings.displayText)) {
                            highlightLength = keyboard.settings.displayText.length();
                            highlightStart = 0;
                        } else {
                            // Otherwise the highlighted segment length comes from segmentLength,
                            // with half the fullInput length as the character count. An odd
                            // segmentPos with a one-character segment starts at the displayWord
                            // length, one earlier when displayWord is shorter than half; other
                            // cases start at segmentOffset minus the length.
                            highlightLength = keyboard.settings.segmentLength(keyboard.settings.segmentPos, keyboard.settings.fullInput.length() / 2);
                            ImeState state = keyboard.settings;
                            int segmentPos = keyboard.settings.segmentPos;
                            int half = keyboard.settings.fullInput.length() / 2;

                            if (half == 0) {
                                highlightStart = 0;
                            } else {
                                if ((highlightLength == 1) && (segmentPos % 2 == 1)) {
                                    highlightStart = state.displayWord.length();
                                    if (state.displayWord.length() < half) {
                                        highlightStart--;
                                    }
                                } else {
                                    highlightStart = state.segmentOffset(segmentPos, half) - highlightLength;
                                }
                                if (highlightStart < 0) {
                                    highlightStart = 0;
                                }
                            }
                        }

                        // The start is clamped to the display text length so the substrings below
                        // cannot go out of range.
                        if (highlightStart > keyboard.settings.displayText.length()) {
                            highlightStart = keyboard.settings.displayText.length();
                        }

                        String head = keyboard.settings.displayText.substring(0, highlightStart);
                        paint.setColor(colorNormal);
                        canvas.drawText(head, scrollLeft + 10, topBaseline, paint);
                        int headWidth = (int) paint.measureText(head);
                        // Display text "ABCDE" with start 2 and length 2 draws "AB" in normal,
                        // "CD" in recommended and "E" in normal, each piece starting where the
                        // previous one ended.
                        int highlightEnd = highlightStart + highlightLength;
                        if (highlightEnd > keyboard.settings.displayText.length()) {
                            highlightEnd = keyboard.settings.displayText.length();
                        }
                        // 当前分段以推荐色绘制
                        String cursorText = keyboard.settings.displayText.substring(highlightStart, highlightEnd);
                        paint.setColor(colorRecommended);
                        canvas.drawText(cursorText, scrollLeft + 10 + headWidth, topBaseline, paint);
                        int textwidth = (int) (headWidth + paint.measureText(cursorText));
                        String tail = keyboard.settings.displayText.substring(highlightEnd, keyboard.settings.displayText.length());
                        paint.setColor(colorNormal);
                        canvas.drawText(tail, scrollLeft + 10 + textwidth, topBaseline, paint);
                        // Total drawn width; special candidates are later placed to the right of
                        // it.
                        composingWidth = (int) (paint.measureText(tail) + textwidth);

                        // A degree mark is appended when showDegree is on, every segment is
                        // consumed and dictLoadFlag is 1.
                        if (keyboard.settings.showDegree == 1 && keyboard.settings.segmentPos >= keyboard.settings.fullInput.length()
                                && keyboard.settings.dictLoadFlag == 1) {
                            canvas.drawText("°", scrollLeft + 10 + composingWidth, topBaseline, paint);
                        }
                    } else {
                        highlightStart = 0;
                        highlightLength = 0;
                        composingWidth = 0;
                    }

                    // enOn 1 doubles the cursor stroke, xdpi / 80 instead of xdpi / 160.
                    if (keyboard.settings.enOn == 1) {
                        cursorPaint.setStrokeWidth(getResources().getDisplayMetrics().xdpi / 80F);
                    } else {
                        cursorPaint.setStrokeWidth(getResources().getDisplayMetrics().xdpi / 160F);
                    }
                    cursorPaint.setColor(colorRecommended);

                    // 绘制编码光标竖线
                    if (composing.length() != 0) {
                        // The cursor runs from the top to just above the middle, at 10 px plus the
                        // width of the text before the cursor position.
                        if (keyboard.isComposing()) {
                            if (composingPreview.equals(composing)) {
                                if (keyboard.isCursorMoving() && keyboard.settings.lockState == 1) {
                                    float cursorXPosText = textPaint.measureText(composingPreview.substring(0,
                                            keyboard.settings.imeController.isSeparatorKey(keyboard.settings.cursorPos)));
                                    canvas.drawLine(scrollLeft + 10 + cursorXPosText + 0.5F, 0.0F,
                                            0.5F + (cursorXPosText + (scrollLeft + 10)), height / 2 - 2, cursorPaint);
                                } else {
                                    float cursorXPosText = textPaint.measureText(composingPreview.substring(0, keyboard.settings.cursorPos));
                                    canvas.drawLine(scrollLeft + 10 + cursorXPosText + 0.5F, 0.0F,
                                            0.5F + (cursorXPosText + (scrollLeft + 10)), height / 2 - 2, cursorPaint);
                                }
                            } else {
                                // leftOffset is the width of the characters hidden by truncation,
                                // cursor minus minTruncateLength, less the width of ".".
                                // Subtracting it puts the cursor on the shortened text.
                                float leftOffset;
                                if (keyboard.isCursorMoving() && keyboard.settings.lockState == 1) {
                                    if (keyboard.settings.imeController.isSeparatorKey(keyboard.settings.cursorPos) >= minTruncateLength) {
                                        leftOffset = textPaint.measureText(composing.substring(0,
                                                keyboard.settings.imeController.isSeparatorKey(keyboard.settings.cursorPos) - minTruncateLength));
                                    } else {
                                        leftOffset = 0.0F;
                                    }
                                } else if (keyboard.settings.cursorPos >= minTruncateLength) {
                                    leftOffset = textPaint.measureText(composing.substring(0, keyboard.settings.cursorPos - minTruncateLength));
                                } else {
                                    leftOffset = 0.0F;
                                }

                                if (leftOffset > 0.0F) {
                                    leftOffset -= textPaint.measureText("..");
                                }

                                float cursorsPosition;
                                if (keyboard.isCursorMoving() && keyboard.settings.lockState == 1) {
                                    cursorsPosition = 0.5F + (scrollLeft + 10 + paint.measureText(composing.substring(0,
                                            keyboard.settings.imeController.isSeparatorKey(keyboard.settings.cursorPos))) - leftOffset);
                                } else {
                                    cursorsPosition = 0.5F
                                            + (scrollLeft + 10 + paint.measureText(composing.substring(0, keyboard.settings.cursorPos)) - leftOffset);
                                }
                                canvas.drawLine(cursorsPosition, 0.0F, cursorsPosition, height / 2 - 2, cursorPaint);
                            }
                        } else {
                            // For converted text the cursor sits after the first highlightStart +
                            // highlightLength characters, measured on the composing text.
                            float cursorXPos = paint.measureText(composing.substring(0, highlightStart + highlightLength))
                                    + (scrollLeft + 10) + 0.5F;
                            // When the first candidate covers the whole display text, dropIndex is
                            // -1 and segments remain, the cursor goes after the first character
                            // instead.
                            if (keyboard.settings.wordEntries[0].word.equals(keyboard.settings.displayText)
                                    && keyboard.settings.dropIndex == -1
                                    && keyboard.settings.segmentPos < keyboard.settings.fullInput.length()) {
                                cursorXPos = scrollLeft + 10 + paint.measureText(composing.substring(0, 1)) + 0.5F;
                            }
                            canvas.drawLine(cursorXPos + 0.5F, 0.0F, cursorXPos, height / 2 - 2, cursorPaint);
                        }
                    }

                    paint.setColor(colorOther);

                    textPaint.setUnderlineText(false);

                    if (keyboard.settings.scrollY == 1) {
                        textPaint.setTextSize(baseFontSize * keyboard.candidateHeight2 / 100);
                    } else {
                        textPaint.setTextSize(baseFontSize);
                    }

                    // Each icon size level adds 20% to unitSize; level 2 gives 1.4 units.
                    iconWidth = unitSize * (keyboard.settings.iconSizeLevel * 20 + 100) / 100.0F;

                    // With shadowFlag 0 a triangle glyph is resized so its width equals unitSize,
                    // then the original size is restored. Text size 40, glyph width 30 and
                    // unitSize 26 give size about 34.7.
                    if (keyboard.settings.shadowFlag == 0) {
                        float f3 = paint.getTextSize();
                        // 原图标尺寸
                        float f7 = paint.measureText("▼");
                        // 目标图标尺寸
                        float f9 = unitSize;
                        if (keyboard.settings.scrollY == 1) {
                            paint.setTextSize(f9 * f3 / f7 * keyboard.candidateHeight2 / 100.0F);
                        } else {
                            paint.setTextSize(f9 * f3 / f7);
                        }
                        // Centred in the right icon zone: x is the window's right edge minus the
                        // mean of iconWidth and unitSize.
                        canvas.drawText("▼", getWidth() + scrollLeft - (iconWidth + unitSize) / 2.0F, topBaseline, paint);

                        if (keyboard.settings.scrollY == 1) {
                            paint.setTextSize(f3 * keyboard.candidateHeight2 / 100.0F);
                        } else {
                            paint.setTextSize(f3);
                        }

                    }

                    if (moreButton != null) {
                        // The button spans two icon widths at the right end and reaches 1.5 times
                        // topBaseline.
                        int buttonWidth = (int) iconWidth * 2;
                        int buttonLeft = getWidth() - buttonWidth;
                        moreButton.setBounds(buttonLeft + scrollLeft, 0, getWidth() + scrollLeft, (int) (topBaseline * 1.5));
                        moreButton.draw(canvas);
                    }

                } else {
                    // Without a canvas no code is drawn, so special candidates start right after
                    // the left margin.
                    composingWidth = 0;
                }

                if (keyboard.settings.scrollY == 1) {
                    paint.setTextSize(baseFontSize * keyboard.candidateHeight2 / 100);
                } else {
                    paint.setTextSize(baseFontSize);
                }
                // 候选词的最小宽度
                float minItemWidth = paint.measureText("阿") * (keyboard.settings.scrollX + 4) / 2.0F;
                textPaint.setUnderlineText(false);

                if (keyboard.settings.scrollY == 1) {
                    textPaint.setTextSize(baseFontSize * keyboard.candidateHeight2 / 100);
                } else {
                    textPaint.setTextSize(baseFontSize);
                }

                // Candidates equal to the composed text are drawn in the normal color instead of
                // the other color.
                String composedText = keyboard.settings.getComposedText();
                int composedLength = composedText.length();
                paint.setColor(colorOther);

                // 绘制候选词
                int itemX = 0;
                // Layout pass: each non-empty word gets an offset and width stored for keys and
                // touches. The pass stops once laid out past the right edge of the window, and
                // empty words take no space and leave their slots untouched.
                for (int index = 0; index < count; index++) {
                    String word = (String) candidates.get(index);
                    int pageStart;
                    // Index numbers count from the selection, so a selection at 5 labels candidate
                    // 7 as 2.
                    if (selectedIndex == -1) {
                        pageStart = 0;
                    } else {
                        pageStart = selectedIndex;
                    }
                    if (word.length() > 0) {
                        float numberWidth = 0.0F;
                        // Index numbers are shown only when bridgeOn, proxyFlag or cacheOn is 1;
                        // their reserved width is measured at 3/8 of the base size.
                        if (keyboard.settings.bridgeOn == 1 || keyboard.settings.proxyFlag == 1
                                || keyboard.settings.cacheOn == 1) {
                            // 序号字体
                            if (keyboard.settings.scrollY == 1) {
                                textPaint.setTextSize(baseFontSize * 3 / 8 * keyboard.candidateHeight2 / 100);
                            } else {
                                textPaint.setTextSize(baseFontSize * 3 / 8);
                            }
                            // A relative index of 10 reserves the width of "0", 0 to 9 the width
                            // of the digit, and anything else the width of "1".
                            if (index - pageStart == 10) {
                                numberWidth = textPaint.measureText("0");
                            } else if ((index - pageStart) < 10 && (index - pageStart) >= 0) {
                                numberWidth = textPaint.measureText(String.valueOf(index - pageStart));
                            } else {
                                numberWidth = textPaint.measureText("1");
                            }
                        }
                        // 候选词字体
                        if (keyboard.settings.scrollY == 1) {
                            textPaint.setTextSize(baseFontSize * keyboard.candidateHeight2 / 100);
                        } else {
                            textPaint.setTextSize(baseFontSize);
                        }

                        float wordWidth = paint.measureText(word);
                        float padLeft = 0.0F;
                        // Short words are widened to minItemWidth and centred through padLeft;
                        // longer words get 20 extra pixels when flipFlag is 0.
                        if (wordWidth < minItemWidth) {
                            padLeft = (minItemWidth - wordWidth) / 2.0F;
                            wordWidth = minItemWidth;
                        } else if (keyboard.settings.flipFlag == 0) {
                            wordWidth += 20.0F;
                        }

                        // A 60-pixel word with minimum 80 gets padLeft 10; adding 20 and a
                        // 12-pixel number gives itemWidth 112.
                        int itemWidth = (int) wordWidth + 20 + (int) numberWidth;
                        itemOffsets[index] = itemX;
                        itemWidths[index] = itemWidth;
                        // Touches below two fifths of the height count as candidate presses, or
                        // below one third when no special candidates exist.
                        int touchLimit = height * 2 / 5;
                        if (keyboard.settings.candidateWords == null) {
                            touchLimit = height / 3;
                        }

                        // 触摸点落在该候选词上时绘制选中背景
                        if (pressY > touchLimit && pressX > 0 && pressX + scrollLeft >= itemX
                                && pressX + scrollLeft < itemX + itemWidth && !wasScrolled) {
                            // The hit test uses content coordinates, pressX plus scrollLeft, and
                            // skips drags. selectedIndex is set even without a canvas, and
                            // ACTION_UP relies on that.
                            if (canvas != null) {
                                canvas.translate(itemX, 0.0F);
                                selectorNormal.setBounds(0, height / 2, itemWidth, height);
                                selectorNormal.draw(canvas);
                                canvas.translate(-itemX, 0.0F);
                            }
                            selectedIndex = index;
                        }
                        // 绘制候选词和序号
                        if (canvas != null && itemX + itemWidth > scrollLeft) {
                            // The selected item is bold in the recommended color. With no
                            // selection, item 0 gets that look when recommendFirst is true,
                            // otherwise item 1 does, or item 1 when it equals the display text.
                            if (index < 10 || selectedIndex == index) {

                                if (index == 0 && recommendFirst && selectedIndex == -1
                                        || index == 1 && selectedIndex == -1 && (!recommendFirst || word.equals(keyboard.settings.displayText))
                                        || selectedIndex == index) {
                                    paint.setFakeBoldText(true);
                                    paint.setColor(colorRecommended);
                                } else if (index < 10 && composedLength == word.length() && composedText.equals(word)) {
                                    paint.setColor(colorNormal);
                                } else if (index >= 0) {
                                    paint.setColor(colorOther);
                                }
                            }

                            // Numbers are drawn at 3/5 of the base size, lifted by the text ascent
                            // so they sit above-left of the word; relative index 0 draws a blank.
                            if ((keyboard.settings.bridgeOn == 1 || keyboard.settings.proxyFlag == 1
                                    || keyboard.settings.cacheOn == 1)
                                    && (index - pageStart >= 0) && (index - pageStart) < 10
                                    && !keyboard.settings.inputBuffer.equals(keyboard.settings.questionMark)) {
                                if (keyboard.settings.scrollY == 1) {
                                    textPaint.setTextSize(baseFontSize * 3 / 5 * keyboard.candidateHeight2 / 100);
                                } else {
                                    textPaint.setTextSize(baseFontSize * 3 / 5);
                                }

                                if (index - pageStart == 10) {
                                    canvas.drawText("0", itemX + numberWidth / 5.0F, bottomBaseline + textPaint.ascent(), textPaint);
                                } else if ((index - pageStart) < 10 && (index - pageStart) > 0) {
                                    canvas.drawText(String.valueOf(index - pageStart), itemX + numberWidth / 5.0F,
                                            bottomBaseline + textPaint.ascent(), textPaint);
                                } else {
                                    canvas.drawText(" ", itemX + numberWidth / 5.0F, bottomBaseline + textPaint.ascent(), textPaint);
                                }

                            }

                            if (keyboard.settings.scrollY == 1) {
                                textPaint.setTextSize(baseFontSize * keyboard.candidateHeight2 / 100);
                            } else {
                                textPaint.setTextSize(baseFontSize);
                            }
                            // The word starts after the 10-pixel margin, its centring pad and the
                            // reserved number width.
                            canvas.drawText(word, itemX + 10 + padLeft + numberWidth, bottomBaseline, paint);

                            // The color resets after each word, so items not recolored above draw
                            // in the other color.
                            paint.setColor(colorOther);
                            // flipFlag 1 draws a separator on the right edge of items in the
                            // bottom half, except numbered items in bridge mode without the
                            // question-mark prefix.
                            if (keyboard.settings.flipFlag == 1
                                    && (keyboard.settings.bridgeOn == 0 || index >= 10
                                    || keyboard.settings.inputBuffer.equals(keyboard.settings.questionMark))) {
                                canvas.drawLine(0.5F + (itemX + itemWidth), height / 2,
                                        0.5F + (itemX + itemWidth), height + 1, paint);
                            }

                            paint.setFakeBoldText(false);
                        }
                        itemX += itemWidth;
                        // Items past the visible window are not laid out, which keeps contentWidth
                        // and the offset arrays limited to what has been reached.
                        if (itemX > getWidth() + scrollLeft)
                            break;
                    }
                }

                contentWidth = itemX;
                // 平滑滚动到目标位置
                if (scrollTarget != getScrollX()) {
                    // Moves 20 px toward scrollTarget per frame and invalidates for the next step;
                    // from 0 to target 50 it goes 20, 40, then snaps to 50 and requests layout.
                    int newScrollX = getScrollX();
                    if (scrollTarget > newScrollX) {
                        newScrollX += 20;
                        if (newScrollX >= scrollTarget) {
                            newScrollX = scrollTarget;
                            requestLayout();
                        }
                    } else {
                        newScrollX -= 20;
                        if (newScrollX <= scrollTarget) {
                            newScrollX = scrollTarget;
                            requestLayout();
                        }
                    }
                    scrollTo(newScrollX, getScrollY());
                    invalidate();
                }

                // 绘制特殊候选词
                if (keyboard.settings.scrollY == 1) {
                    // Special candidates use the code font size.
                    textPaint.setTextSize(baseFontSize * 95 / 100 * (keyboard.settings.dirY + 10) / 10 * keyboard.candidateHeight2 / 100);
                } else {
                    textPaint.setTextSize(baseFontSize * 95 / 100 * (keyboard.settings.dirY + 10) / 10);
                }

                // Special candidates are drawn only when there are at least two and the space
                // right of the code is wider than a sample word.
                int txtWidth = (int) paint.measureText("shuang");
                if (keyboard.settings.candidateWords != null
                        && keyboard.settings.candidateWords.length > 1 && getWidth() - composingWidth > txtWidth) {
                    int specialWidth = 0;
                    // They start one CJK character width after the drawn code.
                    int specialX = composingWidth + (int) paint.measureText("啊");
                    for (int specialIndex = 0; specialIndex < keyboard.settings.candidateWords.length; specialIndex++) {
                        String specialWord = keyboard.settings.candidateWords[specialIndex];
                        if (specialWord.length() > 0) {
                            float specialTextWidth = paint.measureText(specialWord);
                            float padLeft = 0.0F;
                            if (specialTextWidth < minItemWidth) {
                                padLeft = (minItemWidth - specialTextWidth) / 2.0F;
                                specialTextWidth = minItemWidth;
                            }

                            // Widths are padded to minItemWidth like candidates but reserve no
                            // number width.
                            specialWidth = (int) specialTextWidth + 20 + 0;
                            specialOffsets[specialIndex] = specialX;
                            specialWidths[specialIndex] = specialWidth;
                            // Top-row hit test in content coordinates; the pressed index is what
                            // ACTION_UP acts on.
                            if (pressY < height * 2 / 5
                                    && pressX > 0
                                    && pressX + scrollLeft >= specialX
                                    && pressX + scrollLeft < specialX + specialWidth && !wasScrolled) {
                                if (canvas != null) {
                                    canvas.translate(specialX, 0.0F);
                                    selectorSpecial.setBounds(0, 0, specialWidth, height / 2);
                                    selectorSpecial.draw(canvas);
                                    canvas.translate(-specialX, 0.0F);
                                }
                                pressedSpecial = specialIndex;
                            }
                            // 只绘制编码右侧的部分
                            if (specialX + 10 + padLeft - scrollLeft > composingWidth) {
                                // Recommended color marks a special whose code equals ifMarker and
                                // whose word has no bracket mark.
                                if (keyboard.settings.candidateCodes[specialIndex].equals(keyboard.settings.ifMarker)
                                        && keyboard.settings.candidateWords[specialIndex].indexOf("【") < 0) {
                                    paint.setColor(colorRecommended);
                                } else {
                                    paint.setColor(colorOther);
                                }

                                // The baseline sits slightly below topBaseline, at 12/11 of it.
                                canvas.drawText(specialWord, padLeft + (specialX + 10), 12.0F * topBaseline / 11.0F, paint);
                            }
                        }
                        // An empty entry still advances by the width of the last non-empty one, or
                        // 0 if none has been seen.
                        specialX += specialWidth;
                        if (specialX > getWidth() + scrollLeft) {
                            break;
                        }
                    }
                }

                // 打字速度
                if (keyboard.settings.hideOn == 1 && keyboard.typingStats != null && composing.length() == 0) {

                    // Each speed is count * 60000 / elapsed, 0 when the count is 0 and fixed at
                    // 1000 when elapsed is 1; 50 characters over 30000 gives 100.
                    TypingStats typingStats = keyboard.typingStats;
                    // 字速度
                    long speed = typingStats.charCount == 0 ? 0L
                            : typingStats.elapsedMinutes == 1L ? 1000L
                            : typingStats.charCount * 60 * 1000 / typingStats.elapsedMinutes;
                    // 词速
                    long wordspeed = typingStats.wordCount == 0 ? 0L
                            : typingStats.wordElapsed == 1L ? 1000L
                            : typingStats.wordCount * 60 * 1000 / typingStats.wordElapsed;

                    // Shown as "chars,words" at 60% size, right-aligned left of the icon zone and
                    // raised to 60% of topBaseline.
                    String outString = "" + speed + "," + wordspeed;

                    float fsize = paint.getTextSize();

                    if (keyboard.settings.scrollY == 1) {
                        paint.setTextSize(60.0F * fsize / 100.0F * keyboard.candidateHeight2 / 100.0F);
                    } else {
                        paint.setTextSize(60.0F * fsize / 100.0F);
                    }

                    canvas.drawText(outString, getWidth() + scrollLeft - iconWidth - paint.measureText(outString) - 10.0F,
                            60.0F * topBaseline / 100.0F, paint);

                    if (keyboard.settings.scrollY == 1) {
                        paint.setTextSize(fsize);
                    } else {
                        paint.setTextSize(fsize);
                    }

                }

                // 绘制状态信息
                if (keyboard.settings.messageText.length() >= 4
                        && keyboard.settings.messageText.substring(0, 4).equals("MSG:")) {
                    // Messages starting with "MSG:" are drawn without that prefix at x 10 in
                    // content coordinates.
                    canvas.drawText(keyboard.settings.messageText.substring(4, keyboard.settings.messageText.length()), 10.0F, topBaseline, paint);
                }

                // 未获授权时显示授权提示
                if (!keyboard.firstRun) {
                    // While firstRun is false the status message is overwritten on every draw with
                    // the permission hint.
                    keyboard.settings.statusMessage = "请到设备系统权限管理中，授权流行输入法\n访问存储、通讯录，及显示悬浮窗权限";
                }

                // The status message is skipped when the single-character info line already uses
                // the top row. The value "ADV" is first replaced by text from clipHelper.
                if (hintShown == 0 && !keyboard.settings.statusMessage.isEmpty()) {
                    if (keyboard.settings.statusMessage.equals("ADV")) {
                        keyboard.settings.statusMessage = keyboard.clipHelper.getClipText();
                    }
                    // 有换行时分两行显示
                    int lineBreak = keyboard.settings.statusMessage.indexOf("\n");
                    // A message with a newline after its first character is split into top and
                    // bottom rows; text after a second newline stays in the bottom row.
                    if (lineBreak > 0) {
                        canvas.drawText(keyboard.settings.statusMessage.substring(0, lineBreak), 10.0F, topBaseline, paint);
                        canvas.drawText(keyboard.settings.statusMessage.substring(lineBreak + 1, keyboard.settings.statusMessage.length()),
                                10.0F, bottomBaseline, paint);
                        return;
                    }
                    canvas.drawText(keyboard.settings.statusMessage, 10.0F, topBaseline, paint);
                }

            }
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width asks for 50 px but takes whatever the parent spec allows.
        int width = resolveSize(50, widthMeasureSpec);
        selectorNormal.getPadding(padding);
        selectorSpecial.getPadding(padding);
        // Height is a padding part plus a font part. Padding scales by gestureDir in 10% steps, or
        // by the font percent when dragOn is 1. The font part is fontHeight scaled by sizePercent
        // and gestureDir, plus the selector padding.
        int sizePercent = keyboard.settings.dirX * 10 + 100;

        int paddingHeight = verticalPadding * (keyboard.settings.gestureDir + 10) / 10;
        if (keyboard.settings.dragOn == 1) {
            paddingHeight = verticalPadding * sizePercent / 100;
        }

        // With verticalPadding 10, fontHeight 40 and zero settings the height is 50 plus selector
        // padding; scrollY 1 scales the padding part by candidateHeight2, then the total again.
        int height = (keyboard.settings.scrollY == 1 ? paddingHeight * keyboard.candidateHeight2 / 100 : paddingHeight)
                + sizePercent * fontHeight / 100 * (keyboard.settings.gestureDir + 10) / 10 + padding.top + padding.bottom;

        // 只修改候选词区的高度，不调整内部元素的高度
        setMeasuredDimension(width, resolveSize(keyboard.settings.scrollY == 1 ? height * keyboard.candidateHeight2 / 100 : height,
                heightMeasureSpec));
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionevent) {
        // Events the gesture detector consumes skip this handling; every path still returns true,
        // so the view keeps receiving the gesture.
        if (!gestureDetector.onTouchEvent(motionevent)) {
            int sizePercent = keyboard.settings.dirX * 10 + 100;

            int action = motionevent.getAction();
            int x = (int) motionevent.getX();
            int y = (int) motionevent.getY();

            // The point is stored before the switch, so the next onDraw hit-tests it.
            touchX = x;
            touchY = y;

            switch (action) {
                // ACTION_DOWN clears the drag and special press, redraws so onDraw can set
                // selectedIndex or pressedSpecial, and records the start for swipe and long-press
                // checks.
                case 0:
                    scrolled = false;
                    pressedSpecial = -1;
                    invalidate();
                    downX = x;
                    downY = y;
                    downTime = System.currentTimeMillis();
                    longPressFlag = 0;
                    swipeFlag = 0;
                    break;

                case 1: {
                    long now = System.currentTimeMillis();
                    // ACTION_UP counts as a long press when more than 600 ms passed since the
                    // down.
                    if (downTime + 600L < now) {
                        longPressFlag = 1;
                    } else {
                        longPressFlag = 0;
                    }
                    // The swipe flag is read and cleared, so a swipe-delete blocks top-row actions
                    // only for this release.
                    int swiped = swipeFlag;
                    swipeFlag = 0;

                    if (!scrolled) {
                        // 上半区：编码与特殊候选词
                        if (y <= getHeight() * 2 / 5 && (keyboard.settings.candidateWords != null || y <= getHeight() / 3
                                || !(x > textPaint.measureText(keyboard.getComposingText() + "啊a"))
                                || !(x < getWidth() - iconWidth))) {
                            if (swiped == 0) {
                                if (pressedSpecial >= 0) {
                                    // A special starting with an opening bracket and closing it at
                                    // position 2 or later is a phrase. The loop finds the kind "Z"
                                    // entry with the same word and commits candidate entryIndex +
                                    // 1; other specials apply their code.
                                    if (keyboard.settings.candidateWords[pressedSpecial].indexOf("【") == 0
                                            && keyboard.settings.candidateWords[pressedSpecial].indexOf("】") >= 2) {
                                        int entryIndex;
                                        for (entryIndex = 0; entryIndex < keyboard.settings.keyboardWidth
                                                && (!keyboard.settings.entries[entryIndex].kind.equals("Z")
                                                || !keyboard.settings.entries[entryIndex].word.equals(keyboard.settings.candidateWords[pressedSpecial]));
                                             entryIndex++) {
                                            // 查找对应的短语条目
                                        }
                                        if (entryIndex < keyboard.settings.keyboardWidth) {
                                            entryIndex++;
                                            keyboard.commitCandidateAt(entryIndex);
                                        }
                                        keyboard.settings.resetSpecialCandidates();
                                    } else {
                                        keyboard.settings.applyCandidateCode(keyboard.settings.candidateCodes[pressedSpecial]);
                                    }
                                    keyboard.initKeyboards();
                                    pressedSpecial = -1;
                                    break;
                                }

                                if (longPressFlag != 1) {
                                    String composingText = keyboard.getComposingText();
                                    clearTouch();

                                    // Tapping the icon zone copies the composing code to the
                                    // clipboard when there is any, resets input, hides the
                                    // candidates and rebuilds the keyboard.
                                    if (x >= getWidth() - iconWidth) {
                                        // 复制编码并关闭候选区
                                        if (composingText.length() > 0) {
                                            ClipboardManager clipboardManager = (ClipboardManager) keyboard.getSystemService(Context.CLIPBOARD_SERVICE);
                                            clipboardManager.setText(composingText);
                                        }

                                        keyboard.settings.resetToFullDb();
                                        keyboard.settings.resetFlag = 0;
                                        keyboard.setCandidatesViewShown(false);
                                        keyboard.clearComposing();
                                        if (keyboard.settings.bridgeOn == 0) {
                                            keyboard.setAutoCommit(0);
                                        }

                                        if (keyboard.keyboardView != null) {
                                            keyboard.recreateKeyboard();
                                        }
                                        touchX = -10;
                                        break;
                                    }

                                    // Cursor move by tap, for page 1, input style 3 and zhuyinFlag
                                    // 0. The code text is sized as onDraw sizes it, so average
                                    // character widths match what is drawn.
                                    if (composingText.length() > 0 && keyboard.settings.pageIndex == 1
                                            && keyboard.settings.getInputStyle() == 3
                                            && keyboard.settings.zhuyinFlag == 0) {

                                        // 按点击位置移动编码光标
                                        if (keyboard.settings.isTypingMode()) {
                                            if (keyboard.settings.scrollY == 1) {
                                                textPaint.setTextSize(sizePercent * fontHeight / 100 * 80 / 100 * (keyboard.settings.dirY + 10) / 10
                                                        * keyboard.candidateHeight2 / 100);
                                            } else {
                                                textPaint.setTextSize(sizePercent * fontHeight / 100 * 80 / 100 * (keyboard.settings.dirY + 10) / 10);
                                            }
                                        } else if (keyboard.settings.scrollY == 1) {
                                            textPaint.setTextSize(sizePercent * fontHeight / 100 * 95 / 100 * (keyboard.settings.dirY + 10) / 10
                                                    * keyboard.candidateHeight2 / 100);
                                        } else {
                                            textPaint.setTextSize(sizePercent * fontHeight / 100 * 95 / 100 * (keyboard.settings.dirY + 10) / 10);
                                        }

                                        // Average width per character: 300 px over 20 characters
                                        // gives 15, so a tap at x 160 maps to index (160 - 10) /
                                        // 15 = 10.
                                        int splitTextwidth = (int) textPaint.measureText(composingText) / composingText.length();

                                        int n = (x - 10) / splitTextwidth;
                                        // On truncated code the tap counts from after "..", and
                                        // the index is offset by the number of hidden characters,
                                        // cursor minus minTruncateLength.
                                        if (!composingPreview.equals(composingText)) {
                                            int offSet = (int) textPaint.measureText("..");
                                            if (splitTextwidth == 0) {
                                                break;
                                            }
                                            x -= 10;
                                            int clickedIndex = (x - offSet) / splitTextwidth;
                                            n = (keyboard.settings.lockState == 1
                                                    ? keyboard.settings.imeController.isSeparatorKey(keyboard.settings.cursorPos) - minTruncateLength
                                                    : keyboard.settings.cursorPos - minTruncateLength) + clickedIndex;
                                        }

                                        if (n < 0) {
                                            n = 0;
                                        }
                                        // Without lockState the index is capped at the input
                                        // buffer length. With lockState 1 it is mapped through
                                        // hasDuplicateCandidate, and both branches assign the same
                                        // value.
                                        if (keyboard.settings.lockState == 0) {
                                            if (n <= keyboard.settings.inputBuffer.length()) {
                                                keyboard.settings.selStart = n;
                                                keyboard.settings.cursorPos = n;
                                            } else {
                                                keyboard.settings.selStart = keyboard.settings.inputBuffer.length();
                                                keyboard.settings.cursorPos = keyboard.settings.inputBuffer.length();
                                            }
                                        } else {
                                            int hasDuplicateIndex = keyboard.settings.imeController.hasDuplicateCandidate(n);
                                            if (n <= composingText.length()) {
                                                keyboard.settings.selStart = hasDuplicateIndex;
                                                keyboard.settings.cursorPos = hasDuplicateIndex;
                                            } else {
                                                keyboard.settings.selStart = hasDuplicateIndex;
                                                keyboard.settings.cursorPos = hasDuplicateIndex;
                                            }
                                        }

                                    } else if (composingText.length() > 0 && keyboard.settings.pageIndex == 1
                                            && (keyboard.settings.inputBuffer.length() <= 0
                                            || !keyboard.settings.inputBuffer.substring(0, 1).equals(keyboard.settings.questionMark)
                                            && !keyboard.settings.inputBuffer.substring(0, 1).equals(keyboard.settings.apostrophe))) {

                                        // escFlag 1 re-segments at the tapped character; otherwise
                                        // key code 32 is sent to handleKeyEvent.
                                        if (keyboard.settings.escFlag == 1) {
                                            // 按点击位置重新分词
                                            if (keyboard.settings.scrollY == 1) {
                                                textPaint.setTextSize(fontHeight * sizePercent / 100 * (keyboard.settings.dirY + 10) / 10
                                                        * keyboard.candidateHeight2 / 100);
                                            } else {
                                                textPaint.setTextSize(fontHeight * sizePercent / 100 * (keyboard.settings.dirY + 10) / 10);
                                            }

                                            int textwidth = (int) textPaint.measureText(composingText);

                                            // 超出候选词区域时缩小
                                            if (textwidth > getWidth()) {
                                                if (keyboard.settings.scrollY == 1) {
                                                    textPaint.setTextSize(sizePercent * fontHeight / 100 * (keyboard.settings.dirY + 10) / 10 * 3 / 4
                                                            * keyboard.candidateHeight2 / 100);
                                                } else {
                                                    textPaint.setTextSize(sizePercent * fontHeight / 100 * (keyboard.settings.dirY + 10) / 10 * 3 / 4);
                                                }
                                                textwidth = (int) textPaint.measureText(composingText);
                                            }

                                            // Tapped character count, one-based: 5 characters in
                                            // 200 px give 40 each, so x 95 gives 85 / 40 + 1 = 3.
                                            int n = (x - 10) / (textwidth / composingText.length()) + 1;

                                            if (n > 0) {
                                                // Tapping at or past the last character extends the
                                                // segment to the end of fullInput.
                                                if (n >= composingText.length()) {
                                                    if (keyboard.settings.segmentPos < keyboard.settings.fullInput.length()) {
                                                        keyboard.settings.segEnd = keyboard.settings.fullInput.length();
                                                        keyboard.settings.segmentPos = keyboard.settings.segEnd;
                                                    }
                                                } else {
                                                    int allLength = keyboard.settings.fullInput.length();
                                                    int oldPos = keyboard.settings.segmentPos;
                                                    // Inside the text the split point comes from
                                                    // findSplitPoint. An even current position moves
                                                    // segEnd back by the offset difference and
                                                    // refreshes; an odd one steps both values back by
                                                    // one.
                                                    int newPos = keyboard.settings.findSplitPoint(n, allLength / 2);
                                                    if (newPos >= 2) {
                                                        if (oldPos % 2 == 0) {
                                                            keyboard.settings.segEnd -= keyboard.settings.segmentOffset(oldPos, allLength / 2)
                                                                    - keyboard.settings.segmentOffset(newPos, allLength / 2);
                                                            keyboard.settings.segmentPos = newPos;
                                                            keyboard.settings.refreshSegments();
                                                        } else {
                                                            keyboard.settings.segEnd--;
                                                            keyboard.settings.segmentPos--;
                                                        }
                                                    }
                                                }
                                            }

                                            // An even segmentPos re-anchors the segment start two
                                            // positions earlier.
                                            if (keyboard.settings.segmentPos % 2 != 1) {
                                                keyboard.settings.segAnchor = keyboard.settings.segmentPos - 2;
                                            }

                                            // Special layouts recompute the segment pattern when
                                            // the input is long enough, has no apostrophe, and has
                                            // no underscore except as the last character of
                                            // fullInput.
                                            if (keyboard.settings.isSpecialLayoutMode()
                                                    && (keyboard.settings.inputBuffer.length() >= 3 || keyboard.settings.fullInput.length() >= 4)
                                                    && keyboard.settings.inputBuffer.indexOf("'") < 0
                                                    && (keyboard.settings.fullInput.indexOf(95) < 0
                                                    || keyboard.settings.fullInput.indexOf(95) == keyboard.settings.fullInput.length() - 1)) {
                                                keyboard.settings.imeController.segmentOffset = keyboard.settings.imeController.computeSegment(
                                                        keyboard.settings.segAnchor, keyboard.settings.inputBuffer.length(), keyboard.settings.fullInput);
                                                keyboard.settings.imeController.applySegmentPattern(keyboard.settings.inputBuffer,
                                                        keyboard.settings.imeController.segmentOffset, keyboard.settings.segAnchor / 2);
                                            }

                                            // Segments are rebuilt from the new position before
                                            // any finish or fuzzy flags are applied.
                                            keyboard.settings.updateSegments(keyboard.settings.fullInput, keyboard.settings.segmentPos, 0);

                                            if (keyboard.settings.dropIndex == 1) {
                                                keyboard.settings.finishSegments();
                                            }

                                            // Fuzzy mode sets doublePinyinFlag once every segment
                                            // is consumed and the position is at least 2.
                                            if (keyboard.settings.fuzzyEnabled == 1
                                                    && keyboard.settings.segmentPos == keyboard.settings.fullInput.length()
                                                    && keyboard.settings.segmentPos >= 2) {
                                                keyboard.settings.doublePinyinFlag = 1;
                                            }

                                        } else {
                                            keyboard.handleKeyEvent(32, null);
                                        }
                                    } else if (composingText.length() > 0 && keyboard.settings.pageIndex == 2) {

                                        if (keyboard.settings.scrollY == 1) {
                                            textPaint.setTextSize(sizePercent * fontHeight / 100 * (keyboard.settings.dirY + 10) / 10
                                                    * keyboard.candidateHeight2 / 100);
                                        } else {
                                            textPaint.setTextSize(sizePercent * fontHeight / 100 * (keyboard.settings.dirY + 10) / 10);
                                        }

                                        // On page 2 the tapped character count sets both segEnd
                                        // and cursorPos; at or past the end both go to the
                                        // fullInput length.
                                        int n = (x - 10) / ((int) textPaint.measureText(composingText) / composingText.length()) + 1;

                                        if (n > 0) {
                                            if (n >= composingText.length()) {
                                                keyboard.settings.segEnd = keyboard.settings.fullInput.length();
                                                keyboard.settings.cursorPos = keyboard.settings.segEnd;
                                            } else {
                                                keyboard.settings.segEnd = n;
                                                keyboard.settings.cursorPos = n;
                                            }
                                        }
                                    }

                                    // Keyboards are rebuilt after any top-row edit. Auto commit
                                    // turns on only while composing non-prefixed input under the
                                    // listed style flags.
                                    keyboard.initKeyboards();
                                    if (keyboard.settings.bridgeOn == 0 && keyboard.settings.spellingStyle == 1
                                            && keyboard.settings.fullWidthFlag == 1 && keyboard.settings.getInputStyle() > 1) {
                                        if (keyboard.settings.isComposing()
                                                && !keyboard.settings.inputBuffer.substring(0, 1).equals(keyboard.settings.questionMark)
                                                && !keyboard.settings.inputBuffer.substring(0, 1).equals(keyboard.settings.apostrophe)) {
                                            keyboard.setAutoCommit(1);
                                        } else {
                                            keyboard.setAutoCommit(0);
                                        }
                                    }

                                    keyboard.settings.composeCount = 0;
                                    break;
                                }

                                // 长按编码区切换键盘布局
                                if (keyboard.settings.isSecondaryMode()) {
                                    if (keyboard.settings.keyLayoutStyle == 2) {
                                        keyboard.settings.keyLayoutStyle = 1;
                                    } else {
                                        keyboard.settings.keyLayoutStyle = 2;
                                    }
                                    keyboard.settings.imeController.setKeyboard(keyboard.settings);
                                    keyboard.settings.applySettings(keyboard.settings);
                                    keyboard.refreshPopup();
                                    keyboard.initKeyboards();
                                }
                            }
                        } else if (selectedIndex >= 0) {
                            // 下半区：候选词，长按弹出操作菜单
                            if (longPressFlag == 1 && (selectedIndex > 0 && keyboard.settings.pageIndex == 1
                                    || selectedIndex >= 0 && keyboard.settings.pageIndex == 2
                                    || keyboard.settings.inputBuffer.length() > 0
                                    && (keyboard.settings.inputBuffer.substring(0, 1).equals(keyboard.settings.questionMark)
                                    || keyboard.settings.inputBuffer.substring(0, 1).equals(keyboard.settings.apostrophe)))) {
                                String s1;
                                // 拼音模式下候选词与条目相差一位
                                if (keyboard.settings.pageIndex == 1
                                        && (keyboard.settings.inputBuffer.length() <= 0
                                        || !keyboard.settings.inputBuffer.substring(0, 1).equals(keyboard.settings.questionMark)
                                        && !keyboard.settings.inputBuffer.substring(0, 1).equals(keyboard.settings.apostrophe))) {
                                    s1 = keyboard.settings.entries[selectedIndex - 1].word;
                                } else {
                                    s1 = keyboard.settings.entries[selectedIndex].word;
                                }

                                if (SoftKeyboard.canDrawOverlays(context)) {
                                    // The index is captured now because selectedIndex is reset to
                                    // -1 before the dialog's listener runs.
                                    final int oldSelectedIndex = selectedIndex;
                                    String lookupInfo = "";
                                    // Reading, auxiliary code and handwriting details are only
                                    // built for single-character words; other words get a bare
                                    // numbered item.
                                    if (s1.length() == 1) {
                                        String pinyinInfo = "拼音:" + keyboard.settings.imeController.convertInput(s1);
                                        String auxCode = keyboard.settings.imeController.getAuxCode(s1);
                                        String auxInfo = pinyinInfo + "辅助码:" + auxCode;
                                        String handCode = keyboard.settings.imeController.getHandwriting(s1);
                                        lookupInfo = auxInfo + " 手写:" + handCode;
                                    }

                                    String itemList[] = new String[]{"0.调整到首位", "1.删除", "2.输入联系人电话号码", "3.百度一下",
                                            "4.百度一下当前句子", "5." + lookupInfo, "6.编码窗口模式切换"};

                                    AlertDialog dialog = new AlertDialog.Builder(context)
                                            .setTitle("选择对'" + s1 + "'的操作")
                                            .setItems(itemList,
                                                    new ActionDialogListener(
                                                            CandidateView2.this,
                                                            oldSelectedIndex,
                                                            s1))
                                            .setNegativeButton("取消", null).create();

                                    // Same window setup as showPhraseMenu: system alert on API 28,
                                    // otherwise attach to the keyboard or candidate window token.
                                    if (Build.VERSION.SDK_INT == 28) {
                                        dialog.getWindow().setType(
                                                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                                    } else {
                                        IBinder winToken;
                                        if (keyboard.settings.scrollY == 1) {
                                            winToken = keyboard.keyboardView.getWindowToken();
                                        } else {
                                            winToken = keyboard.candidateView.getWindowToken();
                                        }

                                        if (winToken != null) {
                                            Window window = dialog.getWindow();
                                            WindowManager.LayoutParams lp = window.getAttributes();
                                            lp.token = winToken;
                                            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                                            window.setAttributes(lp);
                                            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                                        }
                                    }
                                    dialog.show();
                                } else {
                                    Toast.makeText(context, "该功能需要授权流行输入法悬浮窗功能，请先到安卓系统设置进行授权", Toast.LENGTH_LONG).show();
                                }
                            } else if (!showPhraseMenu()) {
                                // A tap on candidate 0 with escFlag, page 1, style 3 and more than
                                // one character of input re-segments at the tapped character
                                // instead of committing.
                                if (keyboard.settings.escFlag == 1
                                        && selectedIndex == 0
                                        && !keyboard.settings.hasPendingInput()
                                        && keyboard.settings.pageIndex == 1
                                        && keyboard.settings.getInputStyle() == 3
                                        && keyboard.settings.zhuyinFlag == 0
                                        && keyboard.settings.inputBuffer.length() > 0
                                        && keyboard.settings.fullInput.length() > 2
                                        && !keyboard.settings.inputBuffer.substring(0, 1).equals(keyboard.settings.questionMark)
                                        && !keyboard.settings.inputBuffer.substring(0, 1).equals(keyboard.settings.apostrophe)) {
                                    // 按点击位置重新确定分词
                                    if (keyboard.settings.scrollY == 1) {
                                        textPaint.setTextSize(sizePercent * fontHeight / 100 * (keyboard.settings.dirY + 10) / 10
                                                * keyboard.candidateHeight2 / 100);
                                    } else {
                                        textPaint.setTextSize(sizePercent * fontHeight / 100 * (keyboard.settings.dirY + 10) / 10);
                                    }

                                    // Tapped character count doubled to code positions: 4
                                    // characters in 160 px give 40 each, so x 90 gives (80 / 40 +
                                    // 1) * 2 = 6, clamped to 2..fullInput length.
                                    int n = ((x - 10) / ((int) textPaint.measureText(keyboard.settings.displayWord)
                                            / keyboard.settings.displayWord.length()) + 1) * 2;

                                    keyboard.settings.clearSegments();
                                    if (n >= 2) {
                                        keyboard.settings.segmentPos = n;
                                        if (keyboard.settings.segmentPos > keyboard.settings.fullInput.length()) {
                                            keyboard.settings.segmentPos = keyboard.settings.fullInput.length();
                                        }
                                    } else {
                                        keyboard.settings.segmentPos = 2;
                                    }

                                    keyboard.settings.segAnchor = keyboard.settings.segmentPos - 2;

                                    if (keyboard.settings.pageIndex == 1) {
                                        keyboard.settings.updateSegments(keyboard.settings.fullInput,
                                                keyboard.settings.segmentPos, 0);
                                    }
                                } else if (keyboard.candidateList.size() > selectedIndex) {
                                    keyboard.commitCandidateAt(selectedIndex);
                                }
                            }
                            // The selection is cleared after any bottom-row action so the next
                            // draw starts unselected.
                            selectedIndex = -1;
                            keyboard.initKeyboards();
                        }
                    }

                    // Clears the touch highlight after every release, tap or drag.
                    clearTouch();
                    requestLayout();
                    // 拖动候选词区后的处理
                    if (scrolled) {
                        // After a drag on prefixed input the scroll target is stored in
                        // candidateScores under the input buffer.
                        if (keyboard.settings.inputBuffer.length() > 0
                                && (keyboard.settings.inputBuffer.substring(0, 1).equals(keyboard.settings.apostrophe)
                                || keyboard.settings.inputBuffer.substring(0, 1).equals(keyboard.settings.questionMark))) {
                            keyboard.candidateScores.put(keyboard.settings.inputBuffer, scrollTarget);
                        }

                        // A drag that leaves the strip scrolled right collapses the segment for
                        // page 1 input and may turn on auto commit.
                        if (getScrollX() > 0) {
                            if (keyboard.settings.pageIndex == 1 && keyboard.settings.inputBuffer.length() > 0
                                    && !keyboard.settings.inputBuffer.substring(0, 1).equals(keyboard.settings.questionMark)
                                    && !keyboard.settings.inputBuffer.substring(0, 1).equals(keyboard.settings.apostrophe)) {
                                if (keyboard.settings.getInputStyle() == 3 && keyboard.settings.zhuyinFlag == 0) {
                                    keyboard.settings.collapseSegment();
                                }
                                if (keyboard.settings.bridgeOn == 0 && keyboard.settings.spellingStyle == 1
                                        && keyboard.settings.fullWidthFlag == 1 && keyboard.settings.getInputStyle() > 1) {
                                    keyboard.setAutoCommit(1);
                                }
                            }
                            break;
                        }

                        // A drag ending at the left end with every segment consumed toggles zhuyin
                        // off and disables auto commit, unless the first entry is a single
                        // character with a three-letter reading.
                        if (keyboard.settings.segmentPos == keyboard.settings.fullInput.length()
                                && (keyboard.settings.wordEntries[0].pinyin.length() != 3
                                || keyboard.settings.wordEntries[0].word.length() != 1)) {
                            if (keyboard.settings.getInputStyle() == 3 && keyboard.settings.zhuyinFlag == 1) {
                                keyboard.settings.toggleZhuyin();
                                keyboard.initKeyboards();
                            }
                            if (keyboard.settings.bridgeOn == 0) {
                                keyboard.setAutoCommit(0);
                            }
                        }
                    }
                    break;
                }

                case 2:
                    // 上滑删除选中的候选词
                    if (swipeFlag == 0 && y <= 4 && downY - y > 10.0F && Math.abs(downY - y) > Math.abs(downX - x)) {
                        swipeFlag = 1;
                        downY = y;
                        downX = x;
                        if (selectedIndex >= 0) {
                            keyboard.deleteCandidateAt(selectedIndex);
                            selectedIndex = -1;
                        }
                    }
                    // Every move redraws, so the hit test follows the finger and selectedIndex
                    // tracks the candidate under it.
                    requestLayout();
                    invalidate();
                    break;

                default:
                    break;
            }
        }
        return true;
    }
}
