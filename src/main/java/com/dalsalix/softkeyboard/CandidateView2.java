/*
 * Draws and handles touches for a two-row candidate strip. The upper half shows the composing
 * text, a cursor line, a close arrow and optional overlay text; the lower half shows a row of
 * candidate words that scrolls horizontally. Drawing, measuring and touch handling all read
 * settings from keyboard.inputState2 on every call, so attachKeyboard has to run before any of
 * them. onDraw lays out the candidates and records each one's x offset and width, which key
 * navigation and touch selection then read. selectedIndex is shared by drawing, navigation,
 * committing and touch code, with -1 meaning nothing is selected.
 */
package com.dalsalix.softkeyboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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
	 * Shared by clearCandidates so that later draws iterate over zero candidates rather than
	 * stopping at a null list.
	 */
	private static final List emptyList = new ArrayList();
	/**
	 * Last touch coordinates in view space, read by onDraw's hit test. The value -10 (and 0 after
	 * setCandidates) fails the pressX > 0 test, so no candidate is highlighted or selected by
	 * drawing.
	 */
	private int touchX;
	private int touchY;
	/**
	 * Index into candidates, or -1 for none. It is changed by onDraw's hit test, the select/scroll
	 * methods and touch handling, and reset by setCandidates and clearCandidates.
	 */
	private int selectedIndex;
	/**
	 * Optional image painted behind the whole view, loaded by loadBackgroundDrawable. onDraw
	 * paints it only when keybSkinPng is 1 or gCompBg is at least 9.
	 */
	Drawable compBackground;
	/**
	 * The three text colors come from default resources in the constructor and are replaced by
	 * applyTheme according to the skin name.
	 */
	private int otherColor;
	private int normalColor;
	private int recommendedColor;

	/**
	 * scrollTarget is the x position that onDraw moves getScrollX toward, 20 pixels per frame;
	 * scrollToOffset sets both at once, so no animation follows it.
	 */
	int scrollTarget;
	int scrollThreshold;
	private Drawable selector;
	private Rect bgPadding;
	private Paint linePaint;
	/**
	 * baseSize is 13 pixels at 120 dpi, scaled by the horizontal dpi. arrowAreaWidth is the
	 * right-edge zone for the close arrow, recomputed on every draw from gCanCloseButtonSize.
	 */
	private float baseSize;
	private float arrowAreaWidth;

	SoftKeyboard keyboard;
	/**
	 * Filled by onDraw, one slot per non-empty candidate it lays out, and read by the navigation
	 * methods. Their fixed length of 184 means candidate indexes must stay below 184.
	 */
	private int[] candidateWidths;
	private int[] candidateOffsets;
	private List candidates;

	/**
	 * When true, index 0 is the entry shown in the recommended color while nothing is selected;
	 * otherwise index 1 is.
	 */
	private boolean typedFirst;

	private int verticalPadding;
	private int fontHeight;
	public final String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * hasScrolled is cleared on touch down and by setCandidates. While it is true, onDraw skips
	 * its hit test and touch-up skips tap handling, taking the post-scroll path instead.
	 */
	boolean hasScrolled;
	/**
	 * Right edge of the last candidate laid out in the latest draw, reported as the horizontal
	 * scroll range.
	 */
	int contentWidth;
	int modeFlag;

	int stateFlag;
	/**
	 * The composing string as last drawn: either the whole string or ".." plus a tail. Touch-up
	 * compares it with the composing text to tell whether tap positions are shifted.
	 */
	String truncatedText;
	/**
	 * maxCharsShown defaults to 15 and becomes 20 in attachKeyboard unless gSrflx is 3.
	 */
	int maxCharsShown;
	private GestureDetector gestureDetector;
	private Rect padding;
	private Paint textPaint;
	Context context;
	Drawable rightIcon;
	private Scroller scroller;
	private float touchDownX;
	private float touchDownY;
	private long touchDownTime;
	private int longPress;   //indicate long press mode
	/**
	 * Set to 1 once an upward swipe has deleted a candidate during the current gesture, so that
	 * the same gesture cannot delete twice and its touch-up does not also act as a tap on the
	 * composing row.
	 */
	private int swipeDone;

	/**
	 * Sets defaults that hold until attachKeyboard supplies the skin and background settings;
	 * touch sentinels start at -10, so the first draw selects nothing.
	 */
	public CandidateView2(Context context) {
		super(context);
		bgPadding = new Rect();
		touchX = -10;
		touchY = -10;
		candidateWidths = new int[184];
		candidateOffsets = new int[184];
		linePaint = new Paint();

		// For example, an xdpi of 240 gives 13 * 240 / 120 = 26 pixels. The close-arrow area
		// starts at this same width.
		this.baseSize = 13.0F * this.getResources().getDisplayMetrics().xdpi / 120.0F;

		this.arrowAreaWidth = this.baseSize;
		this.modeFlag = 1;
		this.stateFlag = 0;
		this.truncatedText = "";
		this.maxCharsShown = 15;
		compBackground = null;
		this.rightIcon = null;
		this.longPress = 0;
		this.swipeDone = 0;
		this.scroller = new Scroller(context, null, true);
		this.context = context;
		// The list selector, forced into a pressed state, is the highlight that onDraw paints
		// under the touched candidate.
		this.selector = context.getResources().getDrawable(android.R.drawable.list_selector_background);
		this.selector.setState(new int[]{
				android.R.attr.state_enabled, android.R.attr.state_focused,
				android.R.attr.state_window_focused, android.R.attr.state_pressed});
		Resources resources = context.getResources();
		this.setBackgroundColor(resources.getColor(R.color.candidate_background1));
		this.normalColor = resources.getColor(R.color.candidate_normal);
		this.recommendedColor = resources.getColor(R.color.candidate_recommended);
		this.otherColor = resources.getColor(R.color.candidate_other);
		this.verticalPadding = resources.getDimensionPixelSize(R.dimen.candidate_vertical_padding);
		this.fontHeight = resources.getDimensionPixelSize(R.dimen.candidate_font_height);
		this.textPaint = new Paint();
		this.textPaint.setColor(this.normalColor);
		this.textPaint.setAntiAlias(true);
		this.textPaint.setTextSize((float) resources.getDimensionPixelSize(R.dimen.candidate_font_height));
		this.textPaint.setStrokeWidth(0.0F);
		// 600 density-independent pixels converted to pixels; at density 2.0 this is 1200.
		this.scrollThreshold = (int) (600.0F * this.getResources().getDisplayMetrics().density);
		// The detector sees each touch event first; onTouchEvent runs its own tap, long-press and
		// swipe logic only when the detector returns false.
		this.gestureDetector = new GestureDetector(this.context, new CandidateGestureListener(this));
		this.setHorizontalFadingEdgeEnabled(false);
		this.setWillNotDraw(false);
		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);
	}

	/**
	 * Moving touchX to -10 places the touch left of every candidate, so the redraw requested here
	 * neither highlights nor re-selects anything.
	 */
	void clearTouchPosition() {
		this.touchX = -10;
		this.invalidate();
	}

	/**
	 * Finds contacts whose display name equals name exactly and takes the first row with a
	 * non-empty id. If that contact has phone numbers, they are joined with commas, e.g.
	 * "123,456". When the query yields no cursor, no matching row, or no phone numbers, the result
	 * is "".
	 */
	public final String getPhoneNumber(String name) {
		Log.d("Myandroid.softkeyboard", "getPHoneNumber-name:" + name);
		String numbers = "";

		String[] projection = {"_id", "has_phone_number", "display_name"};

		Cursor cursor = this.keyboard.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection,
				"display_name = ?", new String[]{String.valueOf(name)}, null);

		if (cursor != null) {
			int hasPhoneNumber = 0;
			String contactId = "";
			// The loop stops at the first non-empty id. If every id is empty, the id and phone
			// flag of the last row read are used.
			while (cursor.moveToNext()) {
				contactId = cursor.getString(cursor.getColumnIndex("_id"));
				hasPhoneNumber = cursor.getInt(cursor.getColumnIndex("has_phone_number"));
				if (!contactId.isEmpty()) {
					break;
				}
			}

			cursor.close();

			if (hasPhoneNumber > 0) {
				try {
					// Phone rows are filtered by embedding the contact id in the selection text.
					// Every row's "data1" column, which holds the number in phone rows, is
					// appended.
					Cursor phoneCursor = this.keyboard.getContentResolver().query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = " + contactId, null,
							null);
					if (phoneCursor.moveToFirst()) {
						int numberColumn = phoneCursor.getColumnIndex("data1");
						do {
							if (numbers.length() > 0) {
								numbers = (new StringBuilder(String.valueOf(numbers))).append(",").toString();
							}

							numbers = (new StringBuilder(String.valueOf(numbers))).append(phoneCursor.getString(numberColumn)).toString();
						} while (phoneCursor.moveToNext());
					} else {
						numbers = "";
					}

					phoneCursor.close();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			} else {
				numbers = "";
			}

			if (numbers == null) {
				numbers = "";
			}
			return numbers;
		} else {
			return "";
		}
	}

	/**
	 * Chooses the normal, recommended and other candidate colors from the skin name. Any name not
	 * in the list falls through to the _zdy color set.
	 */
	final void applyTheme() {
		Resources resources = this.context.getResources();
		String themeName = this.keyboard.inputState2.gKeybSkin;
		if (themeName.equals("default")) {
			this.normalColor = resources.getColor(R.color.candidate_normal);
			this.recommendedColor = resources.getColor(R.color.candidate_recommended);
			this.otherColor = resources.getColor(R.color.candidate_other);
		} else if (themeName.equals("grey")) {
			this.normalColor = resources.getColor(R.color.candidate_normal_grey);
			this.recommendedColor = resources.getColor(R.color.candidate_recommended_grey);
			this.otherColor = resources.getColor(R.color.candidate_other_grey);
		} else if (themeName.equals("black")) {
			this.normalColor = resources.getColor(R.color.candidate_normal_black);
			this.recommendedColor = resources.getColor(R.color.candidate_recommended_black);
			this.otherColor = resources.getColor(R.color.candidate_other_black);
		} else if (themeName.equals("nightskin")) {
			this.normalColor = resources.getColor(R.color.candidate_normal_night);
			this.recommendedColor = resources.getColor(R.color.candidate_recommended_night);
			this.otherColor = resources.getColor(R.color.candidate_other_night);
		} else if (themeName.equals("mangdaskin")) {
			this.normalColor = resources.getColor(R.color.candidate_normal_mangda);
			this.recommendedColor = resources.getColor(R.color.candidate_recommended_mangda);
			this.otherColor = resources.getColor(R.color.candidate_other_mangda);
		} else if (themeName.equals("darkgreen")) {
			this.normalColor = resources.getColor(R.color.candidate_normal_darkgreen);
			this.recommendedColor = resources.getColor(R.color.candidate_recommended_darkgreen);
			this.otherColor = resources.getColor(R.color.candidate_other_darkgreen);
		} else {
			this.normalColor = resources.getColor(R.color.candidate_normal_zdy);
			this.recommendedColor = resources.getColor(R.color.candidate_recommended_zdy);
			this.otherColor = resources.getColor(R.color.candidate_other_zdy);
		}

		// built-in backgrounds under a theme flag keep the default candidate colors
		if (this.keyboard.inputState2.keybSkinCompBgAutochoose == 1 && Integer.parseInt(this.keyboard.inputState2.gCompBg) <= 6) {
			// With automatic background choice on and a background number up to 6, the default
			// colors win over any skin; for example, skin "black" with gCompBg "3" still uses
			// candidate_normal. gCompBg must parse as an integer or parseInt throws.
			this.normalColor = resources.getColor(R.color.candidate_normal);
			this.recommendedColor = resources.getColor(R.color.candidate_recommended);
			this.otherColor = resources.getColor(R.color.candidate_other);
		}
	}

	/**
	 * Sets the target and the real scroll to the same x, so onDraw's stepwise animation has
	 * nothing left to do.
	 */
	public final void scrollToOffset(int offset) {
		this.scrollTarget = offset;
		this.scrollTo(this.scrollTarget, this.getScrollY());
		this.requestLayout();
		this.invalidate();
	}

	/**
	 * Order matters: the keyboard must be stored first, because the three calls below read its
	 * settings and resources.
	 */
	public final void attachKeyboard(SoftKeyboard softKeyboard) {

		this.keyboard = softKeyboard;
		if (this.keyboard.inputState2.gSrflx != 3) this.maxCharsShown = 20;

		this.applyBackgroundColor();
		this.loadBackgroundDrawable();
		this.applyTheme();
	}

	/**
	 * A null list keeps the previous candidates while still resetting the selection and the
	 * scroll. touchX and touchY become 0, which fails onDraw's pressX > 0 test, so the redraw
	 * selects nothing.
	 */
	public final void setCandidates(List list, boolean typedWordFirst) {
		if (list != null) {
			this.candidates = list;
		}

		this.typedFirst = typedWordFirst;
		this.selectedIndex = -1;
		this.scrollTo(0, 0);
		this.scrollTarget = 0;
		this.hasScrolled = false;
		this.touchX = 0;
		this.touchY = 0;
		this.invalidate();
		this.requestLayout();
	}

	/**
	 * Maps gCompBg values 1 to 7 to solid background colors. Any other value, such as the image
	 * backgrounds 9 to 16, leaves the current background color unchanged.
	 */
	public final void applyBackgroundColor() {
		Resources resources = this.keyboard.getResources();
		switch (Integer.parseInt(this.keyboard.inputState2.gCompBg)) {
		case 1:
			this.setBackgroundColor(resources.getColor(R.color.candidate_background1));
			break;
		case 2:
			this.setBackgroundColor(resources.getColor(R.color.candidate_background2));
			break;
		case 3:
			this.setBackgroundColor(resources.getColor(R.color.candidate_background3));
			break;
		case 4:
			this.setBackgroundColor(resources.getColor(R.color.candidate_background4));
			break;
		case 5:
			this.setBackgroundColor(resources.getColor(R.color.candidate_background5));
			break;
		case 6:
			this.setBackgroundColor(resources.getColor(R.color.candidate_background6));
			break;
		case 7:
			this.setBackgroundColor(resources.getColor(R.color.candidate_background7));
			break;
		default:
			break;
		}
	}

	/**
	 * An image skin, or background number 10, loads comp_bg.png from a skin folder under external
	 * storage; if decoding fails, the old drawable stays. Otherwise, numbers 9 and 11 to 16 select
	 * built-in drawables. Numbers below 9 or above 16 leave compBackground as it was.
	 */
	public final void loadBackgroundDrawable() {
		if (this.keyboard.inputState2.keybSkinPng == 1 || Integer.parseInt(this.keyboard.inputState2.gCompBg) == 10) {
			Bitmap bitmap = BitmapFactory.decodeFile((new StringBuilder(String.valueOf(this.storageDir))).append("//znlxlm//").append(this.keyboard.inputState2.gKeybSkinWg).append("/comp_bg.png").toString());

			if (bitmap != null) {
				this.compBackground = new BitmapDrawable(bitmap);
			}
		} else if (Integer.parseInt(this.keyboard.inputState2.gCompBg) >= 9) {
			this.keyboard.getResources();
			Resources resources = this.keyboard.getResources();
			int backgroundId = Integer.parseInt(this.keyboard.inputState2.gCompBg);
			if (backgroundId == 9) {
				this.compBackground = resources.getDrawable(R.drawable.comp_bg);
			} else if (backgroundId == 11) {
				this.compBackground = resources.getDrawable(R.drawable.comp_bg_grey);
			} else if (backgroundId == 12) {
				this.compBackground = resources.getDrawable(R.drawable.comp_bg_black);
			} else if (backgroundId == 13) {
				this.compBackground = resources.getDrawable(R.drawable.comp_bg_zdy);
			} else if (backgroundId == 14) {
				this.compBackground = resources.getDrawable(R.drawable.comp_bg_night);
			} else if (backgroundId == 15) {
				this.compBackground = resources.getDrawable(R.drawable.comp_bg_mangda);
			} else if (backgroundId == 16) {
				this.compBackground = resources.getDrawable(R.drawable.comp_bg_darkgreen);
			}
		}
	}

	/**
	 * Uses the width measured by the most recent draw, so the range covers only candidates laid
	 * out up to just past the visible edge.
	 */
	@Override
	public final int computeHorizontalScrollRange() {
		return this.contentWidth;
	}

	/**
	 * Moves the selection right. From -1 it goes to 0 and then increments, so the first call
	 * selects index 1. If the new candidate starts right of the scroll position but overflows the
	 * visible right edge, the view jumps so that it starts at the left edge. If it starts at or
	 * left of the scroll position, the method recurses to the next index. Reaching maxCandidates
	 * or an empty word wraps the selection to 0 and scrolls home.
	 */
	public final void selectNext() {
		if (this.selectedIndex == -1)
			this.selectedIndex = 0;
		this.selectedIndex++;
		int offset = this.candidateOffsets[this.selectedIndex];

		if ((this.getScrollX() < offset) && (this.selectedIndex < this.keyboard.inputState2.maxCandidates) && (!keyboard.inputState2.primary[selectedIndex].word.isEmpty())) {

			if (this.candidateWidths[this.selectedIndex] + offset > this.getScrollX() + this.getWidth()) {
				this.scrollToOffset(offset);
			}
		} else if ((this.selectedIndex < this.keyboard.inputState2.maxCandidates) && (!keyboard.inputState2.primary[selectedIndex].word.isEmpty())) {
			selectNext();
		} else {
			this.selectedIndex = 0;
			this.scrollTo(0, 0);
			this.scrollTarget = 0;

		}
		this.invalidate();
	}

	/**
	 * Moves the selection left and does nothing at 0 or -1. Slots with zero width are skipped by
	 * recursion. When the candidate lies left of the view, the scroll moves back one full view
	 * width, clamped to 0: scrollX 500 with width 400 goes to 100, and scrollX 300 goes to 0.
	 */
	public final void selectPrevious() {
		if (this.selectedIndex > 0) {
			this.selectedIndex--;
			if (this.candidateWidths[this.selectedIndex] == 0) {  //skip empty candidate
				selectPrevious();
			}

			int offset = this.candidateOffsets[this.selectedIndex];
			if (this.getScrollX() > offset) {
				if (this.getScrollX() - this.getWidth() > 0) {
					this.scrollToOffset(this.getScrollX() - this.getWidth());
				} else {
					this.scrollToOffset(0);
				}
			}
			this.invalidate();

		}
	}

	/**
	 * With nothing selected and autoFirstPage on, this behaves like selectNext. Otherwise it
	 * advances past every candidate that still fits on screen, then selects the first one that
	 * does not and scrolls to its offset. For example, with scrollX 0, width 400, widths of 100
	 * and selection 0, indexes 1 to 3 fit (index 3 ends at 400), index 4 ends at 500, so 4 is
	 * selected and the scroll moves to 400.
	 */
	public final void scrollToNextPage() {
		if (this.selectedIndex == -1 && keyboard.inputState2.autoFirstPage == 1) {
			selectNext();
		} else {
			this.selectedIndex++;

			// These early returns skip the invalidate at the end; the selection has already moved
			// one step.
			if (this.selectedIndex == this.keyboard.inputState2.maxCandidates) return;
			if (this.keyboard.inputState2.primary[this.selectedIndex].word.isEmpty()) return;

			// advance to the first candidate that does not fit on the current page
			int offset;
			for (offset = this.candidateOffsets[this.selectedIndex]; this.selectedIndex < this.keyboard.inputState2.maxCandidates; offset = this.candidateOffsets[this.selectedIndex]) {
				if ((this.keyboard.inputState2.primary[this.selectedIndex].word.isEmpty()) || (this.candidateWidths[this.selectedIndex] + offset > this.getScrollX() + this.getWidth())) {
					break;
				}

				this.selectedIndex++;
			}

			if (this.selectedIndex < this.keyboard.inputState2.maxCandidates && !keyboard.inputState2.primary[selectedIndex].word.isEmpty()) {
				this.scrollToOffset(offset);
			}
		}
		this.invalidate();
	}

	/**
	 * Steps back while candidates start within one view width left of the current scroll, then
	 * selects the first candidate inside that range and scrolls to it. For example, with scrollX
	 * 800, width 400, offsets in steps of 100 and selection 8, the loop walks down to index 3
	 * (offset 300 < 400), then moves up to 4 and scrolls to 400.
	 */
	public final void scrollToPreviousPage() {
		if (this.selectedIndex >= 0) {
			this.selectedIndex--;
		}

		if (this.selectedIndex >= 0) {
			int offset = this.candidateOffsets[this.selectedIndex];
			while (this.selectedIndex >= 0 && offset >= this.getScrollX() - this.getWidth()) {
				this.selectedIndex--;
				if (this.selectedIndex >= 0) {
					offset = this.candidateOffsets[this.selectedIndex];
				}
			}

			if (offset >= this.getScrollX() - this.getWidth()) {
				this.scrollToOffset(offset);
			} else {
				this.selectedIndex++;
				this.scrollToOffset(this.candidateOffsets[this.selectedIndex]);
			}
		}

		this.invalidate();
	}

	public final boolean hasSelection() {
		return this.selectedIndex >= 0;
	}

	/**
	 * Clamps -1 to 0, so callers get a usable index even when hasSelection is false.
	 */
	public final int getSelectedIndex() {
		return this.selectedIndex > 0 ? this.selectedIndex : 0;
	}

	/**
	 * Passes the raw index through, which includes -1 when nothing is selected.
	 */
	public final void commitSelected() {
		this.keyboard.pickCandidate(this.selectedIndex);
	}

	/**
	 * Applies only when prevText equals prefixKey, the selection is past index 0, and that results
	 * word has at least three characters. It then leaves composition mode and feeds the word's
	 * last character to onKey; for "abc" that is 'c'. It returns false otherwise, so the caller
	 * falls back to its normal handling.
	 */
	public final boolean commitLastCharacter() {
		boolean committed = true;
		if (keyboard.inputState2.prevText.equals(keyboard.inputState2.prefixKey) && this.selectedIndex > 0 && this.keyboard.inputState2.results[this.selectedIndex].word.length() >= 3) {
			this.keyboard.compositionMode = 0;
			this.keyboard.onKey(this.keyboard.inputState2.results[this.selectedIndex].word
					.charAt(keyboard.inputState2.results[this.selectedIndex].word.length() - 1), (int[]) null, 1);
		} else {
			committed = false;
		}

		return committed;
	}

	/**
	 * Swaps in the shared empty list, so the next draw lays out nothing and contentWidth becomes
	 * 0.
	 */
	public final void clearCandidates() {
		this.candidates = emptyList;
		this.touchX = -10;
		this.selectedIndex = -1;
		this.invalidate();
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		boolean showingCharInfo = false;
		// Returning here also skips layout, so candidateOffsets and candidateWidths keep the
		// values from the previous visible draw.
		if (!this.keyboard.isInputViewShown() && this.keyboard.inputState2.hardKeyboard == 0) return;

		if (canvas != null) {
			super.onDraw(canvas);
		}

		this.contentWidth = 0;

		if (this.candidates == null) {
			return;
		}

		// The padding is read from the background once and cached for later draws.
		if (this.padding == null) {
			this.padding = new Rect(0, 0, 0, 0);
			if (this.getBackground() != null) {
				this.getBackground().getPadding(this.padding);
			}
		}
		int count = this.candidates.size();

		int height = this.getHeight();
		Paint paint = this.textPaint;
		int pressX = this.touchX;
		int pressY = this.touchY;
		int scrollX = this.getScrollX();
		boolean scrolled = this.hasScrolled;
		boolean firstIsTyped = this.typedFirst;

		if ((this.keyboard.inputState2.keybSkinPng == 1 || Integer.parseInt(this.keyboard.inputState2.gCompBg) >= 9)
				&& this.compBackground != null) {
			// The bounds are shifted by scrollX so that the image stays fixed on screen while the
			// content scrolls under it.
			this.compBackground.setBounds(scrollX, 0, this.getWidth() + scrollX, this.getHeight());
			this.compBackground.draw(canvas);
		}

		// Font scale as a percentage; a gCompFont of 2 gives 120.
		int scale = this.keyboard.inputState2.gCompFont * 10 + 100;

		// The xdpi / 120 factor is integer division. For example, xdpi 320 gives 2; with gap 3
		// that is 2 * 6 = 12, and with gCompCandHeigth 0 it is 12 * 10 / 10 = 12 pixels.
		int lineOffset = (int) this.getResources().getDisplayMetrics().xdpi / 120 * (this.keyboard.inputState2.gCompCandGap * 2)
				* (this.keyboard.inputState2.gCompCandHeigth + 10) / 10;

		if (this.keyboard.inputState2.compzoomWithFont == 1) {
			lineOffset = lineOffset * scale / 100;
		}

		this.textPaint.setTextSize((float) (this.fontHeight * scale / 100));

		// baseline of the upper (composing) row and of the lower (candidate) row
		float topBaseline = (height / 2 - this.textPaint.getTextSize() / 2.0F) / 2.0F + this.textPaint.getTextSize() / 2.0F;
		// With height 100 and text size 20, the top baseline is (50 - 10) / 2 + 10 = 30 and the
		// bottom one is 50 + 20 + 10 = 80, plus lineOffset.
		int bottomBaseline = (int) (height / 2 + (height / 2 - this.textPaint.getTextSize() / 2.0F) / 2.0F
				+ this.textPaint.getTextSize() / 2.0F) + lineOffset;

		String composing = this.keyboard.getComposingText();

		// show pronunciation and codes of a single character
		if ((composing.length() == 0) && (keyboard.inputState2.compviewDanziShowfzm == 1) && (keyboard.inputState2.spellLimit == 1) && (keyboard.inputState2.currentWord.length() == 1)) {
			// For a single character with no composing text, this builds one line: the word, an
			// optional prefix taken from the third space-separated field of firstMatchDetail, the
			// pronunciation, then the auxiliary and handwriting codes. The line is centered and
			// clamped to x = 0 when it is wider than the view.
			showingCharInfo = true;
			String word = keyboard.inputState2.currentWord;
			String hintPrefix = "";
			String hint = keyboard.inputState2.firstMatchDetail(word);
			if (hint.length() > 0) {
				hintPrefix = hint.split(" ")[2];
				if (keyboard.inputState2.inputMode() > 2) hintPrefix = "";
			}
			// The databases are opened before joinPinyinFor reads from them.
			keyboard.inputState2.contextState.dbHelper.open();
			keyboard.inputState2.contextState.activeDb.open();
			String pinyin = keyboard.inputState2.contextState.joinPinyinFor(word);
			keyboard.inputState2.contextState.activeDb.open();
			String info;
			if (keyboard.inputState2.gSrflx == 3) {
				info = hintPrefix + "注音:" + pinyin;
			} else {
				info = hintPrefix + "拼音:" + pinyin;
			}

			String auxCode = keyboard.inputState2.contextState.firstFinalOf(word);
			info = info + " 辅助:" + auxCode;
			String strokeCode = keyboard.inputState2.contextState.getSxfzdzFor(word);
			info = info + " 手写:" + strokeCode;
			String line = word + ":" + info;

			paint.setColor(this.recommendedColor);
			float left = (this.getWidth() - paint.measureText(line)) / 2.0F;
			canvas.drawText(line, left < 0.0F ? 0.0F : left, topBaseline, paint);
		}

		// Cleared on every draw, so it only holds text when the composing branch below runs.
		this.truncatedText = "";

		if (canvas != null) {
			if (keyboard.inputState2.compviewTextUnderline == 1) {
				this.textPaint.setUnderlineText(true);
			} else {
				this.textPaint.setUnderlineText(false);
			}

			int highlightStart;
			int highlightLength;
			if ((composing.length() > 0) && this.keyboard.isCompositionMode()) {
				// This path covers composition in any mode other than 2 whose text does not start
				// with the prefix or special key; those other cases take the plain drawText branch
				// further down.
				if (keyboard.inputState2.inputMode != 2 && !composing.substring(0, 1).equals(keyboard.inputState2.prefixKey) && !composing.substring(0, 1).equals(keyboard.inputState2.specialKey)) {
					if (keyboard.inputState2.gSrflx == 3) {
						// The composing font is shrunk to 80% when gSrflx is 3 and to 95%
						// otherwise, then scaled by gCompFont1. For example, fontHeight 30 at
						// scale 100 with gCompFont1 0 gives 24 or 28 pixels.
						this.textPaint.setTextSize(this.fontHeight * scale / 100 * 80 / 100 * (keyboard.inputState2.gCompFont1 + 10) / 10);
					} else {
						this.textPaint.setTextSize(this.fontHeight * scale / 100 * 95 / 100 * (keyboard.inputState2.gCompFont1 + 10) / 10);
					}
					// Text is truncated only when it is wider than the view minus a 10-pixel
					// margin and the 36-pixel-at-120-dpi reserve, and only when it has at least
					// maxCharsShown characters.
					if ((int) paint.measureText(composing) > getWidth() - 10 - 36.0F * getResources().getDisplayMetrics().xdpi / 120.0F
							&& composing.length() >= maxCharsShown) {
						if (keyboard.inputState2.compviewPystrSplittype == 1) {
							// Keeps the last maxCharsShown characters before the cursor behind
							// "..", then appends everything after the cursor. For example, with 15
							// shown, a cursor at 20 in a 25-character string shows ".." + chars
							// 5-19 + chars 20-24. Split type 1 first maps the cursor through
							// pinyinToInitialsIndex.
							this.truncatedText = composing.substring(0, keyboard.inputState2.contextState.pinyinToInitialsIndex(keyboard.inputState2.selectedIndex));

							if (this.truncatedText.length() >= maxCharsShown) {
								this.truncatedText = ".." + this.truncatedText.substring(this.truncatedText.length() - maxCharsShown, this.truncatedText.length());
								this.truncatedText = this.truncatedText + composing.substring(keyboard.inputState2.contextState.pinyinToInitialsIndex(keyboard.inputState2.selectedIndex), composing.length());
							} else {
								this.truncatedText = composing;
							}

						} else {
							this.truncatedText = composing.substring(0, keyboard.inputState2.selectedIndex);

							if (this.truncatedText.length() >= maxCharsShown) {
								this.truncatedText = ".." + this.truncatedText.substring(this.truncatedText.length() - maxCharsShown, this.truncatedText.length());
								this.truncatedText = this.truncatedText + composing.substring(keyboard.inputState2.selectedIndex, composing.length());
							} else {
								this.truncatedText = composing;
							}

						}
					} else {
						this.truncatedText = composing;
					}

					paint.setColor(this.normalColor);
					if (keyboard.inputState2.gSrflx == 3) {
						// draw each segment in alternating colors
						int consumed = 0;
						int segmentIndex = 0;
						int drawX = 0;
						if (!this.truncatedText.equals(composing)) {
							canvas.drawText("..", scrollX + 0 + 10, topBaseline, paint);
							drawX = (int) paint.measureText("..") + 0;
						}

						int tailStarted = 0;
						for (int pos = 0; pos < keyboard.inputState2.contextState.indexPaths[composing.length() - 1].length(); pos++) {
							int segmentLength = Integer.parseInt(keyboard.inputState2.contextState.indexPaths[composing.length() - 1].substring(pos, pos + 1));

							if (segmentIndex % 2 == 0) {
								paint.setColor(recommendedColor);
							} else {
								paint.setColor(normalColor);
							}

							segmentIndex++;
							consumed = consumed + segmentLength;
							if (this.truncatedText.equals(composing)) {
								canvas.drawText(this.truncatedText.substring(consumed - segmentLength, consumed), drawX + scrollX + 10, topBaseline, paint);
								drawX = drawX + (int) paint.measureText(this.truncatedText.substring(consumed - segmentLength, consumed));
							} else if (consumed > composing.length() - maxCharsShown) {
								if (tailStarted == 0) {
									int skip = (composing.length() - maxCharsShown) - (consumed - segmentLength);
									if (skip < 0) skip = 0;
									canvas.drawText(composing.substring(consumed - segmentLength + skip, consumed), drawX + scrollX + 10, topBaseline, paint);
									drawX = (int) (paint.measureText(composing.substring(skip + (consumed - segmentLength), consumed)) + drawX);
									tailStarted = 1;
								} else {
									canvas.drawText(composing.substring(consumed - segmentLength, consumed), drawX + scrollX + 10, topBaseline, paint);
									drawX = drawX + (int) paint.measureText(composing.substring(consumed - segmentLength, consumed));
								}
							}
						}

						// This mode marks the position with the cursor line only, so no highlight
						// range is set.
						highlightStart = 0;
						highlightLength = 0;
					} else {
						canvas.drawText(this.truncatedText, (float) (scrollX + 10), topBaseline, paint);
						highlightStart = 0;
						highlightLength = 0;
					}
				} else {
					canvas.drawText(composing, (float) (scrollX + 10), topBaseline, paint);
					if (0.0F > getWidth() - 10 - 36.0F * getResources().getDisplayMetrics().xdpi / 120.0F
							&& composing.length() >= maxCharsShown) {
						this.truncatedText = ".." + composing.substring(composing.length() - maxCharsShown, composing.length());
						highlightStart = 0;
						highlightLength = 0;
					} else {
						this.truncatedText = composing;
						highlightStart = 0;
						highlightLength = 0;
					}
				}
			} else if ((composing.length() > 0) && !this.keyboard.isCompositionMode()) {
				// The text is drawn at full composing size and drops to three quarters of that
				// size when it would be wider than the view.
				this.textPaint.setTextSize(this.fontHeight * scale / 100 * (keyboard.inputState2.gCompFont1 + 10) / 10);
				paint.setColor(this.normalColor);
				if ((int) paint.measureText(composing) > getWidth()) {
					this.textPaint.setTextSize(this.fontHeight * scale / 100 * (keyboard.inputState2.gCompFont1 + 10) / 10 * 3 / 4);
				}

				// The whole commit text is highlighted when it equals the first primary word.
				// Otherwise the highlight length comes from wordLengthAt, and its start from the
				// segment length up to the cursor, floored at 0.
				if (keyboard.inputState2.primary[0].word.equals(keyboard.inputState2.commitText)) {
					highlightLength = keyboard.inputState2.commitText.length();
					highlightStart = 0;
				} else {
					highlightLength = keyboard.inputState2.wordLengthAt(keyboard.inputState2.cursorPos, keyboard.inputState2.inputBuffer.length() / 2);
					InputEngine state = keyboard.inputState2;
					int cursorPos = keyboard.inputState2.cursorPos;
					int half = keyboard.inputState2.inputBuffer.length() / 2;
					if (half == 0) {
						highlightStart = 0;
					} else {
						// With an odd cursor and a one-character highlight, the start is placed at
						// the end of currentText, or one before the end when currentText is
						// shorter than half the buffer.
						if (highlightLength == 1 && cursorPos % 2 == 1) {
							highlightStart = state.currentText.length();
							if (state.currentText.length() < half) {
								highlightStart--;
							}
						} else {
							highlightStart = state.segmentLength(cursorPos, half) - highlightLength;
						}
						if (highlightStart < 0) {
							highlightStart = 0;
						}
					}
				}

				// Clamping keeps both substring calls inside commitText.
				if (highlightStart > keyboard.inputState2.commitText.length()) highlightStart = keyboard.inputState2.commitText.length();
				String part = keyboard.inputState2.commitText.substring(0, highlightStart);
				paint.setColor(this.normalColor);
				// The text is drawn as three pieces: before the highlight in the normal color, the
				// highlight in the recommended color, and the rest in the normal color. Each piece
				// starts where the measured width of the previous ones ends.
				canvas.drawText(part, (float) (10 + scrollX), topBaseline, paint);
				int partWidth = (int) paint.measureText(part);

				int highlightEnd = highlightStart + highlightLength;
				if (highlightEnd > keyboard.inputState2.commitText.length()) highlightEnd = keyboard.inputState2.commitText.length();
				part = keyboard.inputState2.commitText.substring(highlightStart, highlightEnd);
				paint.setColor(this.recommendedColor);
				canvas.drawText(part, (float) (10 + scrollX + partWidth), topBaseline, paint);
				partWidth = (int) (partWidth + paint.measureText(part));
				part = keyboard.inputState2.commitText.substring(highlightEnd, keyboard.inputState2.commitText.length());

				paint.setColor(this.normalColor);

				canvas.drawText(part, (float) (10 + scrollX + partWidth), topBaseline, paint);
				partWidth = (int) (paint.measureText(part) + partWidth);
				// The degree mark is appended only when both marker flags are 1 and the cursor
				// sits at or past the end of the input buffer.
				if (keyboard.inputState2.appendMarker == 1 && keyboard.inputState2.cursorPos >= keyboard.inputState2.inputBuffer.length() && keyboard.inputState2.markerEnabled == 1) {
					canvas.drawText("°", partWidth + (scrollX + 10), topBaseline, paint);
				}

			} else {
				highlightStart = 0;
				highlightLength = 0;
			}

			// A thick cursor is xdpi / 80 and a thin one xdpi / 160; at 320 dpi that is 4 or 2
			// pixels.
			if (keyboard.inputState2.compviewCursorBig == 1) {
				linePaint.setStrokeWidth(getResources().getDisplayMetrics().xdpi / 80.0F);
			} else {
				linePaint.setStrokeWidth(getResources().getDisplayMetrics().xdpi / 160.0F);
			}

			linePaint.setColor(recommendedColor);

			// cursor line in the composing row
			if (composing.length() != 0) {
				// The cursor x is the 10-pixel margin, plus scrollX, plus the measured width of
				// the text before the cursor, plus 0.5. The line runs from the top to 2 pixels
				// above the middle.
				if (this.keyboard.isCompositionMode()) {
					if (this.truncatedText.equals(composing)) {
						if (this.keyboard.isPinyinInput() && keyboard.inputState2.compviewPystrSplittype == 1) {
							float cursorX = this.textPaint.measureText(this.truncatedText.substring(0, keyboard.inputState2.contextState.pinyinToInitialsIndex(keyboard.inputState2.selectedIndex)));
							canvas.drawLine(scrollX + 10 + cursorX + 0.5F, 0.0F, 0.5F + (cursorX + (scrollX + 10)), height / 2 - 2, linePaint);
						} else {
							float cursorX = this.textPaint.measureText(this.truncatedText.substring(0, keyboard.inputState2.selectedIndex));
							canvas.drawLine(scrollX + 10 + cursorX + 0.5F, 0.0F, 0.5F + (cursorX + (scrollX + 10)), height / 2 - 2, linePaint);
						}
					} else {
						// hiddenWidth is the width of the characters dropped in front of the
						// visible tail, less the width of the ".." drawn in their place.
						// Subtracting it from the full-text cursor x lines the cursor up with the
						// shortened text; below maxCharsShown nothing was dropped, so it stays 0.
						float hiddenWidth;

						if (this.keyboard.isPinyinInput() && keyboard.inputState2.compviewPystrSplittype == 1) {
							if (keyboard.inputState2.contextState.pinyinToInitialsIndex(keyboard.inputState2.selectedIndex) >= maxCharsShown) {
								hiddenWidth = this.textPaint.measureText(composing.substring(0, keyboard.inputState2.contextState.pinyinToInitialsIndex(keyboard.inputState2.selectedIndex) - maxCharsShown));
							} else {
								hiddenWidth = 0.0F;
							}
						} else if (keyboard.inputState2.selectedIndex >= maxCharsShown) {
							hiddenWidth = this.textPaint.measureText(composing.substring(0, keyboard.inputState2.selectedIndex - maxCharsShown));
						} else {
							hiddenWidth = 0.0F;
						}

						if (hiddenWidth > 0.0F) {
							hiddenWidth = hiddenWidth - this.textPaint.measureText("..");
						}

						float cursorX;
						if (this.keyboard.isPinyinInput() && keyboard.inputState2.compviewPystrSplittype == 1) {
							cursorX = 0.5F + (scrollX + 10 + paint.measureText(composing.substring(0, keyboard.inputState2.contextState.pinyinToInitialsIndex(keyboard.inputState2.selectedIndex))) - hiddenWidth);
						} else {
							cursorX = 0.5F + (scrollX + 10 + paint.measureText(composing.substring(0, keyboard.inputState2.selectedIndex)) - hiddenWidth);
						}
						canvas.drawLine(cursorX, 0.0F, cursorX, height / 2 - 2, linePaint);
					}
				} else {
					// Outside composition, the cursor goes after the end of the highlighted range,
					// measured on the composing text.
					float cursorX = paint.measureText(composing.substring(0, highlightStart + highlightLength)) + (scrollX + 10) + 0.5F;
					canvas.drawLine(cursorX + 0.5F, 0.0F, cursorX, height / 2 - 2, linePaint);
				}
			}

			paint.setColor(this.otherColor);
			this.textPaint.setUnderlineText(false);
			this.textPaint.setTextSize((float) (this.fontHeight * scale / 100));
			// The arrow area grows by 20% per gCanCloseButtonSize step; for example, 1 gives 1.2
			// times baseSize.
			this.arrowAreaWidth = this.baseSize * (this.keyboard.inputState2.gCanCloseButtonSize * 20 + 100) / 100.0F;
			if (keyboard.inputState2.compviewNoshowCloseButton == 0) {
				float savedSize = paint.getTextSize();
				float arrowWidth = paint.measureText("▼");
				// The arrow glyph's text size is scaled so that its drawn width equals baseSize.
				// The saved size is restored afterwards, so the candidate row keeps its own size.
				paint.setTextSize(this.baseSize * savedSize / arrowWidth);
				canvas.drawText("▼", this.getWidth() + scrollX - (this.arrowAreaWidth + this.baseSize) / 2.0F, topBaseline, paint);
				paint.setTextSize(savedSize);
			}

			if (this.rightIcon != null) {
				// The icon spans twice the arrow-area width at the right edge, from the top down
				// to 1.5 times the top baseline.
				int iconWidth = (int) this.arrowAreaWidth * 2;
				int iconLeft = this.getWidth() - iconWidth;
				this.rightIcon.setBounds(iconLeft + scrollX, 0, this.getWidth() + scrollX, (int) (topBaseline * 1.5));
				this.rightIcon.draw(canvas);
			}
		}

		// candidate row
		paint.setTextSize((float) (this.fontHeight * scale / 100));
		// The minimum candidate width is one CJK glyph width times (gCompCandWidth + 4) / 2; for
		// example, a setting of 0 gives two glyph widths.
		float minCandidateWidth = paint.measureText("阿") * (keyboard.inputState2.gCompCandWidth + 4) / 2.0F;

		this.textPaint.setUnderlineText(false);
		this.textPaint.setTextSize((float) (this.fontHeight * scale / 100));
		String displayText = this.keyboard.inputState2.getCurrentCandidate();
		int displayLength = displayText.length();
		paint.setColor(this.otherColor);

		int left = 0;

		// Empty candidate strings are skipped without recording a width or offset and take no
		// space in the row.
		for (int index = 0; index < count; index++) {
			String candidate = (String) this.candidates.get(index);
			int base;
			// Number labels count from the selected candidate, or from index 0 when nothing is
			// selected.
			if (this.selectedIndex == -1) {
				base = 0;
			} else {
				base = this.selectedIndex;
			}

			if (candidate.length() > 0) {
				float labelWidth = 0.0F;

				// When the hardKeyboard or altLatin flag is 1, room is reserved for a digit label
				// measured at three-eighths of the font size.
				if (keyboard.inputState2.hardKeyboard == 1 || keyboard.inputState2.altLatin == 1) {
					this.textPaint.setTextSize(this.fontHeight * scale / 100 * 3 / 8);

					if (index - base == 10) {
						labelWidth = this.textPaint.measureText("0");
					} else if ((index - base < 10) && (index - base >= 0)) {
						labelWidth = this.textPaint.measureText(String.valueOf(index - base));
					} else {
						labelWidth = this.textPaint.measureText("1");
					}
				}

				this.textPaint.setTextSize((float) (this.fontHeight * scale / 100));
				float textWidth = paint.measureText(candidate);
				float leftPad = 0.0F;
				// Short candidates are widened to the minimum and centered through leftPad; for
				// example, a minimum of 60 and text of 40 give a pad of 10. Longer ones get 20
				// extra pixels unless split lines are on. The slot then adds 20 pixels and the
				// label width.
				if (textWidth < minCandidateWidth) {
					leftPad = (minCandidateWidth - textWidth) / 2.0F;
					textWidth = minCandidateWidth;
				} else if (keyboard.inputState2.compviewUseSplitline == 0) {
					textWidth += 20.0F;
				}

				int width = (int) textWidth + 20 + (int) labelWidth;
				this.candidateOffsets[index] = left;
				this.candidateWidths[index] = width;

				// The touch is converted to content coordinates by adding scrollX. The candidate
				// under it gets the selector painted on the lower half and becomes selectedIndex.
				// This is skipped after a scroll, and whenever a touch coordinate is not positive.
				if (pressY > 0 && pressX > 0 && pressX + scrollX >= left && pressX + scrollX < left + width && !scrolled) {
					if (canvas != null) {
						canvas.translate((float) left, 0.0F);
						this.selector.setBounds(0, height / 2, width, height);
						this.selector.draw(canvas);
						canvas.translate((float) (-left), 0.0F);
					}

					this.selectedIndex = index;
				}

				// Candidates that end at or before the scroll position are laid out but not
				// painted.
				if (canvas != null && left + width > scrollX) {
					if (index < 10 || this.selectedIndex == index) {
						// Coloring applies only to the first ten candidates and the selected one.
						// The selection, or, when nothing is selected, the default pick (index 0
						// with typedFirst, otherwise index 1), is drawn bold in the recommended
						// color. A candidate equal to the current candidate text gets the normal
						// color.
						if (((index == 0) && firstIsTyped && (this.selectedIndex == -1))
								|| (index == 1 && this.selectedIndex == -1 && (!firstIsTyped || candidate.equals(keyboard.inputState2.commitText)))
								|| this.selectedIndex == index) {
							paint.setFakeBoldText(true);
							paint.setColor(this.recommendedColor);
						} else if ((index < 10) && (displayLength == candidate.length() && displayText.equals(candidate))) {
							paint.setColor(this.normalColor);
						} else if (index >= 0) {
							paint.setColor(this.otherColor);
						}
					}

					// Labels are drawn at three-fifths size, raised above the baseline by the
					// ascent. The candidate at the base offset gets a blank, so the next ones show
					// 1 to 9. No labels are drawn while prevText equals prefixKey.
					if ((keyboard.inputState2.hardKeyboard == 1 || keyboard.inputState2.altLatin == 1) && (index - base >= 0) && (index - base < 10) && !keyboard.inputState2.prevText.equals(keyboard.inputState2.prefixKey)) {
						this.textPaint.setTextSize(this.fontHeight * scale / 100 * 3 / 5);
						if (index - base == 10) {
							canvas.drawText("0", left + labelWidth / 5.0F, bottomBaseline + this.textPaint.ascent(), this.textPaint);
						} else if ((index - base < 10) && (index - base > 0)) {
							canvas.drawText(String.valueOf(index - base), left + labelWidth / 5.0F, bottomBaseline + this.textPaint.ascent(), this.textPaint);
						} else {
							canvas.drawText(" ", left + labelWidth / 5.0F, bottomBaseline + this.textPaint.ascent(), this.textPaint);
						}
					}
					this.textPaint.setTextSize((float) (this.fontHeight * scale / 100));

					canvas.drawText(candidate, left + 10 + leftPad + labelWidth, bottomBaseline, paint);
					paint.setColor(this.otherColor);

					if (keyboard.inputState2.compviewUseSplitline == 1 && ((keyboard.inputState2.hardKeyboard == 0) || (index >= 10) || keyboard.inputState2.prevText.equals(keyboard.inputState2.prefixKey))) {
						// The split line is drawn at the slot's right edge in the lower half only;
						// while the hardKeyboard flag is 1, it appears only after index 10 or in
						// prefix input.
						canvas.drawLine(0.5F + (left + width), height / 2, 0.5F + (left + width), height + 1, paint);
					}

					paint.setFakeBoldText(false);
				}

				left += width;

				// Layout stops at the first candidate that ends past the visible right edge, so
				// offsets beyond it are not refreshed by this draw.
				if (left > this.getWidth() + scrollX) {
					break;
				}
			}
		}

		this.contentWidth = left;

		// animate towards the scroll target in steps of 20 pixels
		if (this.scrollTarget != this.getScrollX()) {
			// The scroll moves 20 pixels per frame; for example, going from 0 to a target of 50
			// passes 20 and 40, then snaps to 50 and requests layout. Each step invalidates the
			// view, so the next frame continues the move.
			int newScrollX = this.getScrollX();
			if (this.scrollTarget > newScrollX) {
				newScrollX += 20;
				if (newScrollX >= this.scrollTarget) {
					newScrollX = this.scrollTarget;
					this.requestLayout();
				}
			} else {
				newScrollX -= 20;
				if (newScrollX <= this.scrollTarget) {
					newScrollX = this.scrollTarget;
					this.requestLayout();
				}
			}

			this.scrollTo(newScrollX, this.getScrollY());
			this.invalidate();
		}

		if (this.keyboard.inputState2.conversionSetComputeInputspeed == 1 && this.keyboard.inputStats != null && composing.length() == 0) {
			InputStats stats = this.keyboard.inputStats;
			// Each figure is a per-minute rate: count * 60000 / elapsed. It is 0 when the count is
			// 0 and 1000 when elapsed equals 1; for example, 30 misses over 60000 ms show 30. The
			// figures are drawn at 60% size just left of the arrow area.
			String statsText = String.valueOf(stats.misses == 0 ? 0L : (stats.period == 1L ? 1000L : stats.misses * 60 * 1000 / stats.period))
					+ "," + String.valueOf(stats.hits == 0 ? 0L : (stats.interval == 1L ? 1000L : stats.hits * 60 * 1000 / stats.interval));
			float savedSize = paint.getTextSize();
			paint.setTextSize(60.0F * savedSize / 100.0F);
			canvas.drawText(statsText, this.getWidth() + scrollX - this.arrowAreaWidth - paint.measureText(statsText) - 10.0F, 60.0F * topBaseline / 100.0F, paint);
			paint.setTextSize(savedSize);
		}

		// Text after a "MSG:" prefix in lastCommit is drawn at the left of the upper row.
		if (this.keyboard.inputState2.lastCommit.length() >= 4 && this.keyboard.inputState2.lastCommit.substring(0, 4).equals("MSG:")) {
			canvas.drawText(this.keyboard.inputState2.lastCommit.substring(4, this.keyboard.inputState2.lastCommit.length()), 10.0F, topBaseline, paint);
		}

		// A tip is skipped while character info is shown. The marker "ADV" is first replaced by
		// nextAd and stored back. A newline after index 0 splits the tip across both rows and ends
		// the draw; otherwise it takes one upper-row line.
		if (!showingCharInfo && !this.keyboard.inputState2.commitText2.isEmpty()) {
			if (this.keyboard.inputState2.commitText2.equals("ADV")) {
				this.keyboard.inputState2.commitText2 = this.keyboard.keyboardHelper.nextAd();
			}

			int lineBreak = this.keyboard.inputState2.commitText2.indexOf("\n");
			if (lineBreak > 0) {
				canvas.drawText(this.keyboard.inputState2.commitText2.substring(0, lineBreak), 10.0F, topBaseline, paint);
				String tipText = this.keyboard.inputState2.commitText2;
				lineBreak++;
				canvas.drawText(tipText.substring(lineBreak, this.keyboard.inputState2.commitText2.length()), 10.0F, bottomBaseline, paint);
				return;
			}

			canvas.drawText(this.keyboard.inputState2.commitText2, 10.0F, topBaseline, paint);
		}
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width takes whatever the parent allows, with 50 as the requested size. Height is a
		// vertical padding (scaled by font size when zoom-with-font is on, otherwise by
		// gCompCandHeigth), plus the scaled font height times the height factor, plus the
		// selector's padding. For example, fontHeight 30, padding 10 and zero settings give 40
		// plus that padding.
		int width = this.resolveSize(50, widthMeasureSpec);
		this.selector.getPadding(this.bgPadding);
		int scale = this.keyboard.inputState2.gCompFont * 10 + 100;
		int scaledPadding = this.verticalPadding * (this.keyboard.inputState2.gCompCandHeigth + 10) / 10;
		this.setMeasuredDimension(width,
				this.resolveSize((this.keyboard.inputState2.compzoomWithFont == 1 ? this.verticalPadding * scale / 100 : scaledPadding)
						+ scale * this.fontHeight / 100 * (this.keyboard.inputState2.gCompCandHeigth + 10) / 10
						+ this.bgPadding.top + this.bgPadding.bottom, heightMeasureSpec));
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Events consumed by the gesture detector get none of the handling below; the method
		// returns true in every case.
		if (!this.gestureDetector.onTouchEvent(event)) {
			int scale = this.keyboard.inputState2.gCompFont * 10 + 100;
			int action = event.getAction();
			int eventX = (int) event.getX();
			int eventY = (int) event.getY();
			// The touch point is stored for onDraw, so the next redraw re-selects whichever
			// candidate lies under the finger.
			this.touchX = eventX;
			this.touchY = eventY;

			switch (action) {
			case 0:
				// A new gesture clears the scroll, long-press and swipe flags and records where
				// and when it started.
				this.hasScrolled = false;
				this.invalidate();
				this.touchDownX = eventX;
				this.touchDownY = eventY;
				this.touchDownTime = System.currentTimeMillis();
				this.longPress = 0;
				this.swipeDone = 0;
				break;
			case 1: {
				long now = System.currentTimeMillis();
				// Holding for more than 600 ms before lifting counts as a long press.
				if (this.touchDownTime + 600L < now) {
					this.longPress = 1;
				} else {
					this.longPress = 0;
				}
				int swiped = this.swipeDone;
				this.swipeDone = 0;
				// A gesture that scrolled the candidate row skips tap handling and takes the
				// post-scroll path below.
				if (!this.hasScrolled) {
					// upper row: composing text
					if (eventY <= this.getHeight() / 2 - this.getHeight() / 8 && (eventY <= this.getHeight() / 3
							|| !(eventX > this.textPaint.measureText(this.keyboard.getComposingText() + "啊a"))
							|| !(eventX < this.getWidth() - this.arrowAreaWidth))) {
						// The upper-row test accepts touches above three-eighths of the height.
						// Between one third and three-eighths it accepts them only when x is
						// within the composing text plus two glyphs or inside the arrow area. For
						// example, height 120 accepts y ≤ 40 anywhere and y 41-45 only in those x
						// ranges. A swipe that already deleted a candidate skips all of this.
						if (swiped == 0) {
							if (this.longPress != 1) {
								String composing = this.keyboard.getComposingText();
								this.clearTouchPosition();
								// Tapping the arrow area copies any composing text to the
								// clipboard, clears the composition, hides and closes the
								// candidates, and returns a soft layout to layout 0.
								if (eventX >= this.getWidth() - this.arrowAreaWidth) {
									if (composing.length() > 0) {
										ClipboardManager clipboard = (ClipboardManager) this.keyboard.getSystemService(Context.CLIPBOARD_SERVICE);
										clipboard.setText(composing);
									}
									this.keyboard.inputState2.clearComposition();
									this.keyboard.inputState2.candidateState = 0;

									this.keyboard.setCandidatesViewShown(false);
									this.keyboard.updateCandidateVisibility();

									if (this.keyboard.inputState2.hardKeyboard == 0) {
										this.keyboard.switchLayout(0);
									}

									if (keyboard.keyboardView != null) {
										keyboard.closeCandidates();
									}

									touchX = -10;
									break;
								}

								if ((composing.length() > 0) && (keyboard.inputState2.inputMode == 1) && (keyboard.inputState2.inputMode() == 3) && (keyboard.inputState2.reverseMode == 0)) {

									if (this.keyboard.inputState2.gSrflx == 3) {
										this.textPaint.setTextSize(scale * this.fontHeight / 100 * 80 / 100 * (keyboard.inputState2.gCompFont1 + 10) / 10);
									} else {
										this.textPaint.setTextSize(scale * this.fontHeight / 100 * 95 / 100 * (keyboard.inputState2.gCompFont1 + 10) / 10);
									}

									// The tapped character comes from the average glyph width; for
									// example, 240 pixels over 12 characters gives 20, so a tap at
									// x 110 selects position 5.
									int charWidth = (int) this.textPaint.measureText(composing) / composing.length();
									int position = (eventX - 10) / charWidth;
									// For truncated text, the ".." width is taken off first, and
									// the number of hidden leading characters is added to the
									// visible position.
									if (!truncatedText.equals(composing)) {
										// the visible text starts with ".." followed by the tail of the composing text
										this.textPaint.measureText(truncatedText);
										int dotsWidth = (int) this.textPaint.measureText("..");
										if (charWidth == 0) break;
										eventX -= 10;
										int visiblePosition = (eventX - dotsWidth) / charWidth;
										position = (this.keyboard.inputState2.compviewPystrSplittype == 1
												? keyboard.inputState2.contextState.pinyinToInitialsIndex(keyboard.inputState2.selectedIndex) - this.maxCharsShown
												: keyboard.inputState2.selectedIndex - this.maxCharsShown) + visiblePosition;
									}

									if (position < 0) position = 0;

									// With split type 0, the position is clamped to the length of
									// prevText; with split type 1, it is mapped back through
									// initialsToPinyinIndex.
									if (this.keyboard.inputState2.compviewPystrSplittype == 0) {
										if (position <= keyboard.inputState2.prevText.length()) {
											this.keyboard.inputState2.pageIndex = position;
											this.keyboard.inputState2.selectedIndex = position;
										} else {
											this.keyboard.inputState2.pageIndex = keyboard.inputState2.prevText.length();
											this.keyboard.inputState2.selectedIndex = keyboard.inputState2.prevText.length();
										}
									} else {
										int segmentPosition = this.keyboard.inputState2.contextState.initialsToPinyinIndex(position);

										if (position <= composing.length()) {
											this.keyboard.inputState2.pageIndex = segmentPosition;
											this.keyboard.inputState2.selectedIndex = segmentPosition;
										} else {
											this.keyboard.inputState2.pageIndex = segmentPosition;
											this.keyboard.inputState2.selectedIndex = segmentPosition;
										}
									}
								} else if ((composing.length() > 0) && (keyboard.inputState2.inputMode == 1) && (keyboard.inputState2.prevText.length() <= 0
										|| !keyboard.inputState2.prevText.substring(0, 1).equals(keyboard.inputState2.prefixKey)
										&& !keyboard.inputState2.prevText.substring(0, 1).equals(keyboard.inputState2.specialKey))) {

									// With this option off, the tap is handed to onGrantResult
									// with code 32.
									if (this.keyboard.inputState2.conversionSetDhxjzdwxz == 1) {
										this.textPaint.setTextSize(this.fontHeight * scale / 100 * (keyboard.inputState2.gCompFont1 + 10) / 10);

										int textWidth = (int) this.textPaint.measureText(composing);
										if (textWidth > getWidth()) {
											this.textPaint.setTextSize(scale * this.fontHeight / 100 * (keyboard.inputState2.gCompFont1 + 10) / 10 * 3 / 4);
											textWidth = (int) this.textPaint.measureText(composing);
										}

										// The position is 1-based here; a tap in the last
										// character or beyond moves the cursor to the end of the
										// input buffer, but only if it is not already there.
										int position = (eventX - 10) / (textWidth / composing.length()) + 1;
										if (position > 0) {
											if (position >= composing.length()) {
												if (this.keyboard.inputState2.cursorPos < this.keyboard.inputState2.inputBuffer.length()) {
													this.keyboard.inputState2.wordCount = this.keyboard.inputState2.inputBuffer.length();
													this.keyboard.inputState2.cursorPos = this.keyboard.inputState2.wordCount;
												}
											} else {
												int bufferLength = this.keyboard.inputState2.inputBuffer.length();
												int cursorPos = this.keyboard.inputState2.cursorPos;
												// The character position is mapped to a buffer
												// position. Starting from an even cursor, wordCount
												// is adjusted by the segment-length difference, the
												// cursor moves and the key codes are refilled;
												// starting from an odd cursor, both step back by
												// one.
												int segmentCount = this.keyboard.inputState2.codeLengthForText(position, bufferLength / 2);
												if (segmentCount >= 2) {
													if (cursorPos % 2 == 0) {
														this.keyboard.inputState2.wordCount -= this.keyboard.inputState2.segmentLength(cursorPos, bufferLength / 2)
																- this.keyboard.inputState2.segmentLength(segmentCount, bufferLength / 2);
														this.keyboard.inputState2.cursorPos = segmentCount;
														this.keyboard.inputState2.fillKeyCodes();
													} else {
														this.keyboard.inputState2.wordCount--;
														this.keyboard.inputState2.cursorPos--;
													}
												}
											}
										}

										// With an even cursor, the sentence start is placed one
										// two-character step before it.
										if (this.keyboard.inputState2.cursorPos % 2 != 1) {
											this.keyboard.inputState2.sentenceStart = this.keyboard.inputState2.cursorPos - 2;
										}

										if (this.keyboard.inputState2.isShapeCodeMode() && (this.keyboard.inputState2.prevText.length() >= 3 || this.keyboard.inputState2.inputBuffer.length() >= 4)
												&& this.keyboard.inputState2.prevText.indexOf("'") < 0 && (this.keyboard.inputState2.inputBuffer.indexOf(95) < 0
												|| this.keyboard.inputState2.inputBuffer.indexOf(95) == this.keyboard.inputState2.inputBuffer.length() - 1)) {
											this.keyboard.inputState2.contextState.resultSize = this.keyboard.inputState2.contextState.digitOffset(this.keyboard.inputState2.sentenceStart, this.keyboard.inputState2.prevText.length(), this.keyboard.inputState2.inputBuffer);
											this.keyboard.inputState2.contextState.expandSpelling(this.keyboard.inputState2.prevText, this.keyboard.inputState2.contextState.resultSize, this.keyboard.inputState2.sentenceStart / 2);
										}

										// After the cursor has moved, the composition is rebuilt
										// from the buffer, and autocorrect and the alt lock run
										// according to their settings.
										this.keyboard.inputState2.updateComposition(this.keyboard.inputState2.inputBuffer, this.keyboard.inputState2.cursorPos, 0);
										if (this.keyboard.inputState2.conversionSetAutocorrect == 1) {
											this.keyboard.inputState2.tryAutoCorrect();
										}

										if (this.keyboard.inputState2.szjpAsJiugong == 1 && this.keyboard.inputState2.cursorPos == this.keyboard.inputState2.inputBuffer.length() && this.keyboard.inputState2.cursorPos >= 2) {
											this.keyboard.inputState2.altLock = 1;
										}
									} else {
										this.keyboard.onGrantResult(32, null);
									}
								} else if ((composing.length() > 0) && (keyboard.inputState2.inputMode == 2)) {
									this.textPaint.setTextSize(scale * this.fontHeight / 100 * (keyboard.inputState2.gCompFont1 + 10) / 10);
									// In mode 2, a tap sets wordCount and selectedIndex to the
									// 1-based character position, or to the buffer length at or
									// past the end.
									int position = (eventX - 10) / ((int) this.textPaint.measureText(composing) / composing.length()) + 1;

									if (position > 0) {
										if (position >= composing.length()) {
											this.keyboard.inputState2.wordCount = this.keyboard.inputState2.inputBuffer.length();
											this.keyboard.inputState2.selectedIndex = this.keyboard.inputState2.wordCount;
										} else {
											this.keyboard.inputState2.wordCount = position;
											this.keyboard.inputState2.selectedIndex = position;
										}
									}
								}

								// Every short tap on the upper row refreshes the candidates. The
								// settings checked here decide whether the soft layout becomes 1
								// (composition at its end) or 0.
								this.keyboard.refreshCandidateView();
								if ((this.keyboard.inputState2.hardKeyboard == 0) && this.keyboard.inputState2.altSelectMode == 1 && this.keyboard.inputState2.isFzmsrzKb == 1 && (this.keyboard.inputState2.inputMode() > 1)) {
									if (this.keyboard.inputState2.isComposingEnd() && !this.keyboard.inputState2.prevText.substring(0, 1).equals(keyboard.inputState2.prefixKey) && !this.keyboard.inputState2.prevText.substring(0, 1).equals(keyboard.inputState2.specialKey)) {
										this.keyboard.switchLayout(1);
									} else {
										this.keyboard.switchLayout(0);
									}
								}

								this.keyboard.inputState2.lastAction = 0;
								break;
							}

							// long press on the composing row toggles the state
							if (this.keyboard.inputState2.isAltLayout()) {
								// The long-press toggle only applies in the alt layout; it flips
								// toggleState between 1 and 2, re-attaches the state, reprocesses
								// the composing text and refreshes.
								if (this.keyboard.inputState2.toggleState == 2) {
									this.keyboard.inputState2.toggleState = 1;
								} else {
									this.keyboard.inputState2.toggleState = 2;
								}
								this.keyboard.inputState2.contextState.attach(this.keyboard.inputState2);
								this.keyboard.inputState2.attach(this.keyboard.inputState2);
								this.keyboard.reprocessComposing();
								this.keyboard.refreshCandidateView();
							}
						}
					} else if (this.selectedIndex >= 0) {
						// lower row: candidates; a long press opens the action menu
						if (this.longPress == 1 && (this.selectedIndex > 0 && keyboard.inputState2.inputMode == 1 || this.selectedIndex >= 0 && keyboard.inputState2.inputMode == 2
								|| keyboard.inputState2.prevText.length() > 0 && (keyboard.inputState2.prevText.substring(0, 1).equals(keyboard.inputState2.prefixKey)
								|| keyboard.inputState2.prevText.substring(0, 1).equals(keyboard.inputState2.specialKey)))) {

							// The long-press guard requires selectedIndex > 0 for ordinary mode-1
							// text, which keeps results[selectedIndex - 1] in range; other cases
							// read results at selectedIndex itself.
							String word;
							if (keyboard.inputState2.inputMode == 1 && (keyboard.inputState2.prevText.length() <= 0
									|| !keyboard.inputState2.prevText.substring(0, 1).equals(keyboard.inputState2.prefixKey)
									&& !keyboard.inputState2.prevText.substring(0, 1).equals(keyboard.inputState2.specialKey))) {
								word = this.keyboard.inputState2.results[this.selectedIndex - 1].word;
							} else {
								word = this.keyboard.inputState2.results[this.selectedIndex].word;
							}

							// Without overlay permission, a toast explaining that it is required
							// is shown instead of the menu.
							if (SoftKeyboard.canDrawOverlays(this.context)) {
								int index = this.selectedIndex;
								String charInfo = "";
								// Pronunciation, auxiliary and handwriting codes are collected
								// only for a single character and fill the fifth menu item.
								if (word.length() == 1) {
									String pinyin = "拼音:" + this.keyboard.inputState2.contextState.joinPinyinFor(word);
									String auxCode = this.keyboard.inputState2.contextState.firstFinalOf(word);
									String withAux = pinyin + "辅助码:" + auxCode;
									String strokeCode = this.keyboard.inputState2.contextState.getSxfzdzFor(word);
									charInfo = withAux + " 手写:" + strokeCode;
								}
								// The six-item menu hands the tapped index and word to
								// MenuClickListener; the negative button only dismisses.
								AlertDialog dialog = (new AlertDialog.Builder(this.context)).setTitle("选择对'" + word + "'的操作")
										.setItems(new String[]{"0.调整到首位", "1.删除", "2.输入联系人电话号码", "3.百度一下", "4." + charInfo, "5.编码窗口模式切换"},
												new MenuClickListener(this, index, word))
										.setNegativeButton("取消", null).create();
								// On API 28 the dialog gets a fixed window type. On other levels
								// it is attached to the input view's window token as an attached
								// dialog, but only when that token exists.
								if (Build.VERSION.SDK_INT == 28) {
									dialog.getWindow().setType(2003);
								} else {
									IBinder windowToken = keyboard.inputView.getWindowToken();
									if (windowToken != null) {
										Window dialogWindow = dialog.getWindow();
										WindowManager.LayoutParams lp = dialogWindow.getAttributes();
										lp.token = windowToken;
										lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
										dialogWindow.setAttributes(lp);
										dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
									}
								}

								dialog.show();
							} else {
								Toast.makeText(this.context, "该功能需要授权流行输入法悬浮窗功能，请先到安卓系统设置进行授权", Toast.LENGTH_LONG).show();
							}

						} else if (!commitLastCharacter()) {

							if ((keyboard.inputState2.conversionSetDhxjzdwxz == 1) && (this.selectedIndex == 0) && !keyboard.inputState2.hasCandidate() && (keyboard.inputState2.inputMode == 1)
									&& (keyboard.inputState2.inputMode() == 3) && (keyboard.inputState2.reverseMode == 0) && keyboard.inputState2.prevText.length() > 0
									&& keyboard.inputState2.inputBuffer.length() > 2 && !keyboard.inputState2.prevText.substring(0, 1).equals(keyboard.inputState2.prefixKey)
									&& !keyboard.inputState2.prevText.substring(0, 1).equals(keyboard.inputState2.specialKey)) {

								this.textPaint.setTextSize(scale * this.fontHeight / 100 * (keyboard.inputState2.gCompFont1 + 10) / 10);
								// A tap on index 0 with no candidates moves the cursor in
								// two-character buffer steps: (character index + 1) * 2, kept
								// between 2 and the buffer length. For example, a tap on the third
								// character gives 6.
								int position = ((eventX - 10) / ((int) this.textPaint.measureText(keyboard.inputState2.currentText) / keyboard.inputState2.currentText.length()) + 1) * 2;

								keyboard.inputState2.syncCursor();
								if (position >= 2) {
									keyboard.inputState2.cursorPos = position;
									if (keyboard.inputState2.cursorPos > keyboard.inputState2.inputBuffer.length()) {
										keyboard.inputState2.cursorPos = keyboard.inputState2.inputBuffer.length();
									}
								} else {
									keyboard.inputState2.cursorPos = 2;
								}
								keyboard.inputState2.sentenceStart = keyboard.inputState2.cursorPos - 2;
								if (keyboard.inputState2.inputMode == 1) {
									keyboard.inputState2.updateComposition(keyboard.inputState2.inputBuffer, keyboard.inputState2.cursorPos, 0);
								}
							} else if (this.candidates.size() > this.selectedIndex) {
								this.keyboard.pickCandidate(this.selectedIndex);
							}
						}

						// The selection is dropped after every lower-row touch-up, so the next
						// interaction starts with nothing selected.
						this.selectedIndex = -1;
						this.keyboard.refreshCandidateView();
					}
				}

				this.clearTouchPosition();
				this.requestLayout();
				// After a scroll in prefix or special input, the scroll target is stored in
				// userDictionary under prevText.
				if (this.hasScrolled) {
					if (keyboard.inputState2.prevText.length() > 0 && (keyboard.inputState2.prevText.substring(0, 1).equals(keyboard.inputState2.specialKey)
							|| keyboard.inputState2.prevText.substring(0, 1).equals(keyboard.inputState2.prefixKey))) {
						keyboard.userDictionary.put(keyboard.inputState2.prevText, scrollTarget);
					}

					// When the scroll ended away from the start, ordinary mode-1 input resyncs the
					// cursor and may switch to layout 1; the break then skips the checks below.
					if (this.getScrollX() > 0) {
						if (keyboard.inputState2.inputMode == 1 && keyboard.inputState2.prevText.length() > 0
								&& !keyboard.inputState2.prevText.substring(0, 1).equals(keyboard.inputState2.prefixKey)
								&& !keyboard.inputState2.prevText.substring(0, 1).equals(keyboard.inputState2.specialKey)) {
							if ((keyboard.inputState2.inputMode() == 3) && (keyboard.inputState2.reverseMode == 0)) {
								keyboard.inputState2.syncCursor();
							}
							if ((this.keyboard.inputState2.hardKeyboard == 0) && this.keyboard.inputState2.altSelectMode == 1 && this.keyboard.inputState2.isFzmsrzKb == 1 && (this.keyboard.inputState2.inputMode() > 1)) {
								this.keyboard.switchLayout(1);
							}
						}
						break;
					}

					// When the scroll ended back at 0 with the cursor at the end of the buffer,
					// reverse mode resets the cursor, and a soft layout returns to 0, unless the
					// first primary is a single character with a three-character code.
					if (this.keyboard.inputState2.cursorPos == this.keyboard.inputState2.inputBuffer.length()
							&& (this.keyboard.inputState2.primary[0].code.length() != 3 || this.keyboard.inputState2.primary[0].word.length() != 1)) {
						if ((keyboard.inputState2.inputMode() == 3) && (keyboard.inputState2.reverseMode == 1)) {
							keyboard.inputState2.resetCursor();
							this.keyboard.refreshCandidateView();
						}
						if (this.keyboard.inputState2.hardKeyboard == 0) {
							this.keyboard.switchLayout(0);
						}
					}
				}

				break;
			}
			case 2:
				// an upward swipe starting at the top edge deletes the selected candidate
				if (this.swipeDone == 0 && eventY <= 4 && touchDownY - eventY > 10.0F && Math.abs(touchDownY - eventY) > Math.abs(touchDownX - eventX)) {
					this.swipeDone = 1;
					this.touchDownY = eventY;
					this.touchDownX = eventX;
					if (this.selectedIndex >= 0) {
						this.keyboard.deleteCandidate(this.selectedIndex);
						this.selectedIndex = -1;
					}
				}

				// Every move redraws, so onDraw's hit test keeps selectedIndex on the candidate
				// under the finger.
				this.requestLayout();
				this.invalidate();
				break;
			default:
				break;
			}
		}

		return true;
	}
}
