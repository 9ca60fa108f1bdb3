/*
 * A custom Android keyboard view that draws the keys of a Keyboard into an off-screen bitmap and
 * turns touches into key events for an ImeCallback listener. onTouchEvent reduces multi-touch to
 * single-pointer down and up events and hands them to handleTouch. handleTouch finds the key under
 * the finger with findKeyIndex, schedules repeat and long-press messages on the handler, tracks
 * multi-tap cycling, classifies swipes into ime.cloudState and emits keys through pressKey; when
 * ime.auxHelper exists, a move can switch inputMode to 1 so strokes feed handwriting recognition
 * in commitSwipeInput. Drawing is incremental: invalidateKey and invalidateAllKeys grow
 * invalidRect, drawKeyboard repaints that area into bufferBitmap, and onDraw layers skin bitmaps
 * under the buffer. setSoftKeyboard has to run before setKeyboard, touches or drawing, because
 * those paths read ime.settings without a null check.
 */
package com.lantania;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputConnection;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener so the close button inside a popup mini keyboard can dismiss that
 * popup through onClick.
 */
public class KeyboardView extends View implements OnClickListener {

	/**
	 * What codes posted to handler: handleTouch and updatePressedKey post them, and
	 * cancelPendingMessages removes every one of them except MSG_CLEAR_PREVIEW.
	 */
	private static final int MSG_SHOW_PREVIEW = 1;
	private static final int MSG_CLEAR_PREVIEW = 2;
	private static final int MSG_REPEAT = 3;
	private static final int MSG_LONGPRESS = 4;
	private static final int MSG_HWWINDOWHIDDEN = 5;

	/**
	 * Capacity of keyDistances and of the nearby-code array that pressKey passes to onKey;
	 * findKeyIndex never writes candidate codes past this many slots.
	 */
	private static final int MAX_NEARBY_KEYS = 12;
	/**
	 * Sent by pressKey with code -5 before the next code of a multi-code key, so each repeated tap
	 * replaces the previous character instead of adding to it.
	 */
	private static final int[] deleteCodes = { -5 };
	/**
	 * Drawable state given to the preview background when the previewed key has a popupResId, so
	 * the bubble can look different for keys that open a mini keyboard.
	 */
	private static final int[] longPressableState = { R.attr.state_long_pressable };
	/**
	 * Read once when the class loads; it is the delay before MSG_LONGPRESS fires after a press or
	 * after the finger moves to another key.
	 */
	private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();

	private Context context;
	/**
	 * Base directory for the skin image paths that setKeyboard builds from
	 * ime.settings.skinDirName.
	 */
	public final String externalDir = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * Owning input method service, set by setSoftKeyboard; touch, draw, measure and setKeyboard
	 * all read ime.settings through it.
	 */
	public SoftKeyboard ime;

	// --- 状态 ---
	public int inputMode = 0;   // 0=正常键盘模式, 1=手写识别模式
	/**
	 * handleTouch resets this to 0 on down, move and up; drawKeyboard draws a line from the down
	 * point to the last point only when it is 1.
	 */
	private int swipeDirection = 0;
	/**
	 * Index of the key currently drawn as pressed by updatePressedKey, which can differ from
	 * pressedKeyIndex, the key that is emitted on release.
	 */
	private int pressedKey = -1;
	private Keyboard keyboard; // 当前加载的键盘布局数据
	private View popupView; // 弹窗子键盘的容器视图
	private KeyboardView popupKeyboardView; // 弹窗子键盘本身的KeyboardView
	private PopupWindow popupKeyboardWindow; // 弹窗子键盘的PopupWindow
	private boolean popupShowing; // 弹窗子键盘是否正在显示
	private int popupAnchorX; // 弹窗定位锚点X
	private int popupAnchorY; // 弹窗定位锚点Y
	private int popupOffsetX; // 弹窗偏移X
	private int popupOffsetY; // 弹窗偏移Y

	// --- 触摸事件数据 ---
	int downX; // 按下时手指X坐标（相对键盘区域）
	int downY; // 按下时手指Y坐标（相对键盘区域）
	private int lastX; // 最后一次触摸X坐标
	private int lastY; // 最后一次触摸Y坐标
	private int keyStartX; // 当前按键开始时的X坐标
	private int keyStartY; // 当前按键开始时的Y坐标
	private long downTime; // 按下时间戳
	private long lastKeyTime; // 上次按键时间戳
	private long lastEventTime; // 最后一次事件时间戳

	// --- 内边距和尺寸 ---
	private int leftPadding = 0; // 键盘区域左内边距
	private int rightPadding = 0; // 键盘区域右内边距
	private int topPadding = 0; // 顶部内边距
	private int bottomPadding = 0; // 底部内边距
	private int verticalShift = 0; // 垂直偏移量
	private final int[] location = new int[2]; // 坐标数组
	private boolean popupCentered = false; // 预览弹窗是否居中

	// --- 触摸处理 ---
	int swipeDistance;
	private int codeIndex; // 多码键的当前码索引
	private int prevKeyIndex; // 上一个按键索引
	int pressedKeyIndex = -1; // 当前按下的按键索引
	int initialKeyIndex = -1; // 初始按下的按键索引
	private long holdTime; // 累积按住时间
	private long accumulatedTime; // 按住键的累积时间
	/**
	 * Filled with -1 when the finger lifts and when handwriting mode starts.
	 */
	private int[] touchKeys = new int[14];
	private int repeatKeyIndex = -1; // 重复按键的索引（-1表示无）
	private boolean multiCodeKey; // 当前按下的是否为多码键
	boolean keyReleased; // 按键是否已释放（防重复处理）
	private boolean ignoreTouch = false; // 是否忽略触摸事件（多点触控）
	private int lastPointerCount = 1; // 多触控：上次的手指个数
	/**
	 * True while handleTouch is processing a synthetic up or down built by onTouchEvent after the
	 * pointer count changed.
	 */
	boolean pointerGestureActive;
	/**
	 * onTouchEvent stores the last single-finger position here so that, when a second finger
	 * lands, a synthetic up can be sent at the first finger's position.
	 */
	private float firstTouchX;
	private float secondTouchX;
	private float firstTouchY;
	private float secondTouchY;
	/**
	 * Squared pixel distance computed in setKeyboard; findKeyIndex treats keys closer than this as
	 * candidates when proximityCorrection is on.
	 */
	private int proximityThreshold;
	/**
	 * When false, findKeyIndex skips squaredDistanceFrom, so only keys containing the point become
	 * candidates and their distance counts as 0.
	 */
	private boolean proximityCorrection;
	private int[] keyDistances = new int[MAX_NEARBY_KEYS]; // 最邻近按键距离数组
	Key[] keys; // 当前键盘所有按键数组
	private int lastKeyIndex; // 上一个按下的按键索引

	/**
	 * Fed every event by handleTouch; on ACTION_DOWN its first timestamp is zeroed before
	 * recording, which starts a new track.
	 */
	TouchTracker touchTracker = new TouchTracker((byte) 0); // 触摸轨迹跟踪器

	// --- 预览/气泡 ---
	private View anchorView; // 预览弹窗锚定视图
	private PopupWindow previewPopup; // 按键预览弹窗
	TextView previewLabel; // 预览弹窗中的文字标签
	private int previewTextSize; // 预览弹窗文字大小
	private int previewOffsetY; // 预览弹窗Y偏移量
	private int previewHeight; // 预览弹窗高度
	private int popupX; // 预览弹窗X位置
	private int popupY; // 预览弹窗Y位置
	/**
	 * Layout inflated for popup mini keyboards; when it is 0, openPopupIfRequired never opens a
	 * popup.
	 */
	int popupLayoutId; // 弹窗子键盘布局资源ID
	private boolean popupEnabled = true; // 是否显示气泡预览
	private boolean enableFeedback = true;
	private StringBuilder previewBuilder = new StringBuilder(1); // 预览文字构建器

	// --- 绘制相关 ---
	private Key invalidKey; // 需要重绘的特定按键
	private Rect invalidRect = new Rect(); // 脏矩形区域
	private Rect clipBounds = new Rect(0, 0, 0, 0);
	private Bitmap bufferBitmap; // 离屏缓冲位图
	private Canvas bufferCanvas; // 离屏缓冲画布
	/**
	 * Set by setKeyboard; makes the next drawKeyboard check the buffer size against the view and
	 * repaint every key.
	 */
	private boolean bufferDirty; // 缓冲是否需要重新生成
	/**
	 * Set by invalidateAllKeys and cleared by drawKeyboard; onDraw repaints the buffer only while
	 * this, a missing buffer or bufferDirty holds.
	 */
	private boolean invalidated; // 是否请求了全键盘重绘
	Paint hintPaint = new Paint(); // 提示文字画笔
	private Paint keyLabelPaint;
	private Rect keyPadding;
	/**
	 * Maps a Key to its inflated popup view so a mini keyboard is built once per key; cleared by
	 * setKeyboard and releaseResources.
	 */
	private Map popupCache;

	// --- 外观相关 ---
	private static Bitmap bgImage; // 主题背景图
	private static Bitmap customBgImage; // 自定义背景图

	private Drawable keyBackground; // 普通按键背景
	private Drawable functionKeyBackground; // 功能键背景
	private Drawable keyBackgroundAction; // Action键背景
	private Drawable keyBackgroundLanguage; // 语言切换键背景
	private Drawable keyBackgroundDelete; // 删除键背景
	private Drawable keyBackgroundSpace; // 空格键背景
	private Drawable keyBackgroundSymbol; // 符号切换键背景
	private Drawable keyBackgroundEnter; // 回车键背景
	private Drawable keyBackgroundShift; // 上档键背景

	private Drawable shiftDrawable;
	private Drawable shiftOnDrawable;
	private Drawable inputCnDrawable;
	private Drawable inputEnDrawable;
	private Drawable inputEnAbcDrawable;

	/**
	 * Strength of the black layer drawn over the keys while a mini keyboard is open, read from the
	 * theme in the constructor with 0.5 as default.
	 */
	private float overlayAlpha; // 遮罩透明度（0.0-1.0）
	private int keyTextSize; // 键位主标签文字大小（px）
	private int keyTextColor; // 键位主标签文字颜色
	private int smallLabelTextSize; // 键位小标签文字大小
	private int keyShadowColor; // 键位阴影颜色（未使用）
	private int hintTextColor; // 提示文字颜色
	private float shadowRadius; // 文字阴影半径
	private float shadowDx, shadowDy; // 文字阴影偏移
	private int labelShadowColor; // 文字阴影颜色
	private int verticalGap;

	// --- 外部回调 ---
	Handler handler = new KeyboardHandler(this);
	ImeCallback keyListener;

	private GestureDetector gestureDetector;
	int swipeDistanceUnused;
	private AccessibilityManager accessibilityManager;
	private AudioManager audioManager;
	/**
	 * Set to true once the constructor has finished building the paints, popups and managers.
	 */
	boolean ready;

	/**
	 * Uses R.attr.keyboardViewStyle as the default style, so theme values apply when the layout
	 * gives none.
	 */
	public KeyboardView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.keyboardViewStyle);
	}

	/**
	 * Copies styled attributes into the key backgrounds, text sizes, colors and preview settings,
	 * then builds the preview and mini-keyboard popup windows, the label paint and the gesture
	 * detector. keyBackground must come from the style, because its padding is read without a null
	 * check.
	 */
	@SuppressWarnings("deprecation")
	public KeyboardView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		this.context = context;

		// The switch cases are positions in AttrIds.attrIdsLong as returned by getIndex; positions
		// 0 and 16 and any above 22 are read but ignored.
		TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.attrIdsLong, defStyle, 0);

		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		int previewLayout = 0;
		int n = a.getIndexCount();
		for (int i = 0; i < n; i++) {

			int attr = a.getIndex(i);
			switch (attr) {

			case 1:
				keyBackground = a.getDrawable(attr);
				break;
			case 2:
				functionKeyBackground = a.getDrawable(attr);
				break;
			case 3:
				keyBackgroundAction = a.getDrawable(attr);
				break;
			case 4:
				keyBackgroundLanguage = a.getDrawable(attr);
				break;
			case 5:
				keyBackgroundDelete = a.getDrawable(attr);
				break;
			case 6:
				keyBackgroundSpace = a.getDrawable(attr);
				break;
			case 7:
				keyBackgroundSymbol = a.getDrawable(attr);
				break;
			case 8:
				keyBackgroundEnter = a.getDrawable(attr);
				break;
			case 9:
				keyBackgroundShift = a.getDrawable(attr);
				break;
			case 10:
				keyTextSize = a.getDimensionPixelSize(attr, 18);
				break;
			case 11:
				smallLabelTextSize = a.getDimensionPixelSize(attr, 14);
				break;
			case 12:
				keyTextColor = a.getColor(attr, 0xFF000000);
				break;
			case 13:
				hintTextColor = a.getColor(attr, 0xFF000000);
				break;
			case 14:
				keyShadowColor = a.getColor(attr, 0xBB0000FF);
				break;
			case 15:
				previewLayout = a.getResourceId(attr, 0);
				break;
			case 17:
				previewOffsetY = a.getDimensionPixelOffset(attr, 0);
				break;
			case 18:
				previewHeight = a.getDimensionPixelSize(attr, 80);
				break;
			case 19:
				verticalGap = a.getDimensionPixelOffset(attr, 0);
				break;
			case 20:
				popupLayoutId = a.getResourceId(attr, 0);
				break;
			case 21:
				labelShadowColor = a.getColor(attr, 0);
				break;
			case 22:
				shadowRadius = a.getFloat(attr, 0f);
				break;
			default:
				break;
			}
		}
		a.recycle();

		// Falling back to the normal background means drawKeyboard can call setState and draw on
		// both backgrounds without checking either for null.
		if (functionKeyBackground == null) {
			functionKeyBackground = keyBackground;
		}
		// Takes position 10 of AttrIds.attrIdsBatch from the theme; with 0.5, drawKeyboard later
		// paints the overlay at alpha 127.
		TypedArray batch = this.context.obtainStyledAttributes(AttrIds.attrIdsBatch);
		overlayAlpha = batch.getFloat(10, 0.5f);
		batch.recycle();
		previewPopup = new PopupWindow(context);
		// Without a preview layout, previewLabel stays null and popupEnabled is false, so
		// updatePressedKey never schedules or shows a preview.
		if (previewLayout != 0) {
			previewLabel = (TextView) inflate.inflate(previewLayout, null);
			previewTextSize = (int) previewLabel.getTextSize();
			previewPopup.setContentView(previewLabel);
			previewPopup.setBackgroundDrawable(null);
		} else {
			popupEnabled = false;
		}

		// The preview bubble ignores touches so they fall through to the keyboard beneath it.
		previewPopup.setTouchable(false);
		popupKeyboardWindow = new PopupWindow(context);
		popupKeyboardWindow.setBackgroundDrawable(null);
		popupKeyboardWindow.setAnimationStyle(0);

		// Mini keyboards built by showPopupKeyboard replace this with the parent view, so their
		// previews are placed relative to the main keyboard.
		anchorView = this;

		keyLabelPaint = new Paint();
		keyLabelPaint.setAntiAlias(true);
		// A zero text size only fills the slot; drawKeyboard sets the real size for each key
		// before drawing its label.
		keyLabelPaint.setTextSize(0);
		keyLabelPaint.setTextAlign(Paint.Align.CENTER);
		keyLabelPaint.setAlpha(255);

		keyPadding = new Rect(0, 0, 0, 0);
		popupCache = new HashMap();

		// This padding is the inset that drawKeyboard uses to center labels, icons and space-key
		// text inside every key.
		keyBackground.getPadding(keyPadding);

		swipeDistance = (int) (500 * getResources().getDisplayMetrics().density);

		this.ready = true;

		accessibilityManager = (AccessibilityManager) context
				.getSystemService(Context.ACCESSIBILITY_SERVICE);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		// Puts lastKeyTime at -1, so the first tap can never fall inside the 800 ms multi-tap
		// window.
		resetKeyState();
		gestureDetector = new GestureDetector(getContext(),
				new GestureListener(this));
		// Long press is handled by MSG_LONGPRESS on the handler, so the GestureDetector is limited
		// to the other gestures of GestureListener.
		gestureDetector.setIsLongpressEnabled(false);
	}

	/**
	 * Returns the index of the key containing (x, y); if none does, it returns the closest
	 * candidate whose first code is above 32 and lies within proximityThreshold, or -1. When ci is
	 * given, it also fills ci with the candidates' codes ordered by distance, which pressKey
	 * passes on as nearby codes.
	 */
	private int findKeyIndex(int x, int y, int[] ci) {

		final Key[] keys = this.keys;

		int c = -1;
		// Starting just above the threshold lets any accepted candidate with a smaller distance
		// become the closest key.
		int d = proximityThreshold + 1;
		Arrays.fill(keyDistances, Integer.MAX_VALUE);

		int[] nearestKeyIndices = keyboard.getNearestKeys(x, y);

		final int keyCount = nearestKeyIndices.length;
		int pk = -1;

		for (int i = 0; i < keyCount; i++) {

			final Key key = keys[nearestKeyIndices[i]];
			int dis = 0;
			boolean isInside = key.isInside(x, y);

			if (isInside) {

				pk = nearestKeyIndices[i];
			}

			// The distance is computed only when proximityCorrection is on; otherwise dis stays 0
			// and only keys containing the point pass this test.
			if (((proximityCorrection && (dis = key
					.squaredDistanceFrom(x, y)) < proximityThreshold))
					|| isInside) {

				// Keys whose first code is 32 or lower are never closest candidates and add no
				// codes to ci, though a containing one still wins through pk below.
				if (key.codes[0] > 32) {

					final int ns = key.codes.length;

					if (dis < d) {

						d = dis;
						c = nearestKeyIndices[i];
					}

					if (ci != null) {

						// 按距离插入候选键码
						for (int k = 0; k < keyDistances.length; k++) {

							// Insertion sort by distance: the first slot holding a larger distance
							// is opened by shifting the tail right by the key's code count. For
							// example, with 'q' stored at distance 900 and a new key 'w' at 400,
							// ci becomes w, q, -1 and so on.
							if (keyDistances[k] > dis) {

								System.arraycopy(keyDistances, k, keyDistances,
										k + ns, keyDistances.length - k - ns);
								System.arraycopy(ci, k, ci, k + ns, ci.length - k - ns);

								for (int q = 0; q < ns; q++) {

									ci[k + q] = key.codes[q];
									keyDistances[k + q] = dis;
								}
								break;
							}
						}
					}
				}
			}
		}

		// A key that contains the point overrides the closest candidate; if several contain it,
		// the last one in getNearestKeys order wins.
		if (pk != -1) {

			c = pk;
		}
		return c;
	}

	/**
	 * Uppercases a caption of one to four characters whose first character is lowercase, when the
	 * keyboard is shifted or when hapticOn is 1 with pageIndex 1. For example "ab" becomes "AB",
	 * while "Ab" and "abcde" are returned unchanged.
	 */
	private CharSequence applyShift(CharSequence caption) {

		boolean noShift = false;
		if (ime.settings.hapticOn == 1 && ime.settings.pageIndex == 1) {
			noShift = true;
		}

		if ((keyboard.isShifted() || noShift) && caption != null && caption.length() > 0 && caption.length() <= 4) {

			if (Character.isLowerCase(caption.charAt(0))) {

				caption = caption.toString().toUpperCase();
			}
		}
		return caption;
	}

	/**
	 * Emits the key at keyIndex to keyListener: a text key goes out as onText followed by
	 * onRelease(-1), and any other key as onKey with nearby codes, then onRelease. It records
	 * lastKeyIndex and lastKeyTime, which the 800 ms multi-tap test in handleTouch reads. Indexes
	 * of -1 or beyond the key array are ignored.
	 */
	final void pressKey(int keyIndex, int x, int y, long when) {

		if (keyIndex == -1 || keyIndex >= keys.length) {
			return;
		}

		Key key = keys[keyIndex];

		if (key.text != null) {

			keyListener.onText(key.text);
			keyListener.onRelease(-1);
		}
		else {

			// 取键码
			int primaryCode = key.codes[0];

			// Unused slots keep -1, so the listener can tell where the codes that findKeyIndex
			// wrote end.
			int[] nearbyKeyCodes = new int[MAX_NEARBY_KEYS];
			Arrays.fill(nearbyKeyCodes, -1);

			// Called only to fill nearbyKeyCodes; its returned index is not used here.
			findKeyIndex(x, y, nearbyKeyCodes);

			// 多码键处理：连续按下时先删除上一个码再换成下一个码
			if (this.multiCodeKey) {

				// codeIndex -1 marks the first tap of a cycle: it becomes 0 and nothing is
				// deleted. On later taps handleTouch has already advanced codeIndex, so the
				// previous character is deleted first. With codes {a, b, c}, taps give a, then
				// delete and b, then delete and c, then delete and a.
				if (this.codeIndex != -1) {

					keyListener.onKeyCodes(-5, deleteCodes);
				}
				else {
					this.codeIndex = 0;
				}

				primaryCode = key.codes[codeIndex];
			}

			// The third argument to onKey is 2 for keys with several codes or a label longer than
			// two characters, and 1 otherwise.
			int codesProp = 1;
			if (key.codes.length > 1) {
				codesProp = 2;
			}
			if (key.label != null && key.label.length() > 2) {
				codesProp = 2;
			}

			keyListener.onKey(primaryCode, nearbyKeyCodes, codesProp);
			keyListener.onRelease(primaryCode);
		}

		// These two values decide whether the next ACTION_DOWN on the same key counts as a
		// multi-tap.
		lastKeyIndex = keyIndex;
		lastKeyTime = when;
	}

	/**
	 * Maps a touch into keyboard coordinates, finds the key, and runs the down, move or up logic:
	 * press feedback, repeat and long-press timers, handwriting strokes, sliding between keys,
	 * swipe classification and emitting the key on release. It always returns true.
	 */
	private boolean handleTouch(MotionEvent evt, boolean fromPointerMove) {

		// Dots per inch divided by 120 gives the scale for the vertical offset and the swipe
		// thresholds; at 240 dpi the factor is 2.0.
		float px = getResources().getDisplayMetrics().xdpi;
		float py = getResources().getDisplayMetrics().ydpi;
		double ptx = px / 120.0f;
		double pty = py / 120.0f;

		int androidX = (int) evt.getX() - leftPadding;
		int androidY = (int) evt.getY() - topPadding;

		// Recomputed on every event from minOffset times the truncated vertical scale, for example
		// 3 times (int) 2.4 gives 6 px.
		verticalGap = ime.settings.minOffset * (int) (pty);

		// Points at or below -verticalGap are shifted down by the gap, so with a 6 px gap y = -4
		// becomes 2, while y = -10 stays outside the keys.
		if (androidY >= -verticalGap) {

			androidY += verticalGap;
		}

		// Cleared on every event; only a qualifying release in normal mode sets it to a direction
		// from 1 to 4.
		ime.cloudState = 0;

		final int action = evt.getAction();
		final long time = evt.getEventTime();
		int keyIndex = findKeyIndex(androidX, androidY, null);

		pointerGestureActive = fromPointerMove;

		if (action == MotionEvent.ACTION_DOWN) {

			touchTracker.timestamps[0] = 0;
		}
		touchTracker.record(evt);

		// After a release (finger up, cancel, or a popup opened by long press) every further event
		// is dropped until the next down; cancel is still processed.
		if (keyReleased && action != MotionEvent.ACTION_DOWN
				&& action != MotionEvent.ACTION_CANCEL) {

			return true;
		}

		// A gesture recognized by the detector consumes the event, clears the pressed key and
		// stops pending repeat and long-press messages, so no key is emitted for it.
		if (gestureDetector.onTouchEvent(evt)) {

			updatePressedKey(-1);
			handler.removeMessages(MSG_REPEAT);
			handler.removeMessages(MSG_LONGPRESS);
			return true;
		}

		// While a mini keyboard is open, the main view ignores everything except cancel; the popup
		// window handles its own touches.
		if (popupShowing && action != MotionEvent.ACTION_CANCEL) {

			return true;
		}

		switch (action) {

		case MotionEvent.ACTION_DOWN:

			ime.settings.gestureText = "";

			// 重置手写识别
			if (inputMode == 0) {

				// In normal mode each new touch first clears leftover handwriting strokes through
				// resetMode.
				if (ime.auxHelper != null) {

					resetMode();
				}
			}

			// Padding is added back because the stroke helper works in view coordinates, not
			// keyboard coordinates.
			if (ime.auxHelper != null) {

				ime.auxHelper.startStroke(androidX + leftPadding, androidY + topPadding);
			}
			swipeDirection = 0;
			keyReleased = false;

			downX = androidX;
			downY = androidY;
			keyStartX = androidX;
			keyStartY = androidY;

			holdTime = 0;
			accumulatedTime = 0;
			prevKeyIndex = -1;

			// pressedKeyIndex may change as the finger slides and is the key emitted on release;
			// initialKeyIndex keeps the key first touched.
			pressedKeyIndex = keyIndex;
			initialKeyIndex = keyIndex;
			downTime = evt.getEventTime();
			lastEventTime = downTime;

			// In handwriting mode a down only starts the stroke; there is no press feedback,
			// repeat or long-press timer.
			if (inputMode != 1) {

				if (keyIndex != -1) {

					Key key = keys[keyIndex];

					// On a multi-code key a tap on the same key within 800 ms of the last press
					// advances codeIndex, for example at 1500 after a press at 1000; otherwise -1
					// starts a new cycle. A single-code key clears multi-tap state when the key or
					// the window differs.
					if (key.codes.length > 1) {

						multiCodeKey = true;

						if ((time < lastKeyTime + 800L && keyIndex == lastKeyIndex)) {

							codeIndex = (codeIndex + 1) % key.codes.length;
						}
						else {

							codeIndex = -1;
						}
					}
					else {

						if ((time > lastKeyTime + 800L || keyIndex != lastKeyIndex)) {

							resetKeyState();
						}
					}
				}
				// Receives the key's first code, or 0 when the finger is not on any key.
				keyListener.onPress(keyIndex != -1 ? keys[keyIndex].codes[0] : 0);

				// A repeatable key schedules its first MSG_REPEAT after 500 ms.
				if (pressedKeyIndex >= 0 && keys[pressedKeyIndex].repeatable) {

					repeatKeyIndex = pressedKeyIndex;
					Message msg = handler.obtainMessage(MSG_REPEAT);
					handler.sendMessageDelayed(msg, 500);

					// When longPressOn is 1, keys with first code 32, -5, 10 or -6 to -9 are not
					// emitted on down; the release emits them instead, through repeatCond. Other
					// repeatable keys go out immediately.
					boolean longPressCond = ime.settings.longPressOn == 1
							&& (keys[pressedKeyIndex].codes[0] == 32
									|| keys[pressedKeyIndex].codes[0] == -5
									|| keys[pressedKeyIndex].codes[0] == 10
									|| (keys[pressedKeyIndex].codes[0] <= -6 && (keys[pressedKeyIndex].codes[0] >= -9)));
					if (!longPressCond) {

						repeatPendingKey();
					}

					// If the immediate press already marked the touch released, the repeat index
					// is cleared and the long-press timer and highlight are skipped.
					if (keyReleased) {

						repeatKeyIndex = -1;
						break;
					}
				}

				if (pressedKeyIndex != -1) {

					// The long-press message carries this event; it is not scheduled while several
					// fingers are down.
					if (!ignoreTouch) {

						Message msg = handler.obtainMessage(MSG_LONGPRESS, evt);
						handler.sendMessageDelayed(msg, longPressTimeout);
					}
				}
				updatePressedKey(keyIndex);
			}
			break;

		case MotionEvent.ACTION_MOVE:

			// Moves are ignored while more than one finger is down.
			if (ignoreTouch) {

				break;
			}

			// 添加移动点坐标到手写板
			if (ime.auxHelper != null) {

				// Every move point joins the stroke, even before handwriting mode is entered, so
				// the recognized stroke includes the start of the movement.
				ime.auxHelper.addPoint(androidX + leftPadding,
						androidY + topPadding);

				boolean enter = false;

				// 是否进入手写模式
				if (ime.settings.pageIndex != 0) {

					// Handwriting mode is entered only when pageIndex is not 0 and either the
					// input buffer is shorter than two characters or the imageOn conditions hold,
					// and only from normal mode once auxHelper reports ready.
					if (ime.settings.inputBuffer.length() < 2
							|| (ime.settings.imageOn == 1 && ((ime.settings
									.getInputStyle() > 1
									&& (ime.settings.toggleCount % 2 != 1 || ime.settings.autoSpaceFlag == 1))
									|| (ime.settings.inputBuffer.substring(0, 1)
											.equals(ime.settings.apostrophe) && ime.settings.inputBufferAlt
											.length() >= 2)))) {

						if (inputMode == 0) {

							if (ime.auxHelper.isReady()) {

								enter = true;
							}
						}
					}
				}

				// Entering handwriting mode stops timers, drops the highlight and clears
				// touchKeys; a pending first candidate whose source is "h" is committed first, so
				// it is not lost when recognition starts.
				if (enter) {

					inputMode = 1;
					cancelPendingMessages();
					invalidateKey(keyIndex);
					updatePressedKey(-1);
					Arrays.fill(touchKeys, -1);

					if (ime.settings.textOn == 1
						&& ime.settings.candidateEntries[0].source.equals("h")) {

						InputConnection ic = ime.getCurrentInputConnection();
						if (ic != null) {

							ic.commitText(ime.settings.firstCandidate, 1);
							ime.settings.resetToFullDb();
						}
					}
				}
			}

			// Each handwriting move redraws the whole keyboard, because drawKeyboard paints the
			// stroke path over the keys.
			if (inputMode == 1) {

				cancelPendingMessages();
				invalidateAllKeys();
			}
			else {
				// 正常模式：处理手指移动时的按键状态
				boolean sameKey = false;
				// Sliding bookkeeping: time on the same key accumulates. A new key with no repeat
				// running resets multi-tap, stores the old key in prevKeyIndex and its time in
				// holdTime, and becomes the target only if the previous event came over 400 ms
				// after the down. With the previous event at 300 the old key stays; at 450 it
				// switches.
				if (keyIndex != -1) {
					if (pressedKeyIndex == -1) {
						pressedKeyIndex = keyIndex;
						accumulatedTime = time - downTime;
					} else {
						if (keyIndex == pressedKeyIndex) {
							accumulatedTime += time - lastEventTime;
							sameKey = true;
						} else if (repeatKeyIndex == -1) {
							resetKeyState();
							prevKeyIndex = pressedKeyIndex;
							keyStartX = lastX;
							keyStartY = lastY;

							holdTime = accumulatedTime + time - lastEventTime;
							if (lastEventTime - downTime > 400) {

								pressedKeyIndex = keyIndex;
							}
							accumulatedTime = 0;
						}
					}
				}
				// The long-press timer restarts whenever the finger is not on the same pressed
				// key, so only a still finger triggers it.
				if (!sameKey) {
					// 换键后重新计时长按
					handler.removeMessages(MSG_LONGPRESS);
					if (keyIndex != -1) {
						Message msg = handler.obtainMessage(MSG_LONGPRESS, evt);
						handler.sendMessageDelayed(msg, longPressTimeout);
					}
				}
				updatePressedKey(pressedKeyIndex);
				swipeDirection = 0;
			}
			// Later moves measure their elapsed time from this stamp.
			lastEventTime = time;

			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Cancel abandons the touch: handwriting mode ends, timers and popup are cleared, and
			// the touch is marked released so nothing is emitted.
			if (action == MotionEvent.ACTION_CANCEL) {
				inputMode = 0;
				cancelPendingMessages();
				dismissPopup();
				keyReleased = true;
				updatePressedKey(-1);
				invalidateKey(pressedKeyIndex);
				ignoreTouch = false;
				break;
			}

			// Pending repeat, long-press, preview and handwriting messages are removed before the
			// release is handled.
			cancelPendingMessages();
			invalidateKey(keyIndex);

			// 手写识别模式
			if (inputMode == 1) {
				// The redraw clears the stroke overlay; MSG_HWWINDOWHIDDEN is posted after
				// themeIndex times 150 plus 400 ms, for example 700 ms for themeIndex 2.
				invalidateAllKeys();

				Message msg = handler.obtainMessage(MSG_HWWINDOWHIDDEN);

				boolean autoSwipe = false;

				// Recognition runs at once only when fontIndex is 1 and zoomFlag is 0, unless
				// autoSpaceFlag is 1 with input style 2 or more, a buffer not starting with
				// questionMark and a first word entry whose source is not "h".
				if (ime.settings.fontIndex == 1) {

					if (ime.settings.zoomFlag == 0) {

						autoSwipe = true;

						if (ime.settings.autoSpaceFlag == 1) {

							if (ime.settings.getInputStyle() >= 2) {

								if (ime.settings.inputBuffer.length() > 0) {

									if (ime.settings.inputBuffer.substring(0, 1).equals(ime.settings.questionMark) == false) {

										if (ime.settings.wordEntries[0].source.equals("h") == false) {

											autoSwipe = false;
										}
									}
								}
							}
						}
					}
				}

				if (autoSwipe) {

					commitSwipeInput();
				}

				handler.sendMessageDelayed(msg, ime.settings.themeIndex * 150 + 400);
			}
			else {
				// 正常键盘模式
				if (ime.settings.inputBuffer.length() == 1) {

					if (ime.settings.candidateEntries[0].source.equals("h")) {

						if (pressedKeyIndex >= 0) {

							if ((keys[pressedKeyIndex].codes[0] != 32
									&& keys[pressedKeyIndex].codes[0] != -5
									&& keys[pressedKeyIndex].codes[0] != 10)
									|| (keys[pressedKeyIndex].codes[0] <= -6 && keys[pressedKeyIndex].codes[0] >= -9)) {

								InputConnection ic = ime
										.getCurrentInputConnection();
								if (ic != null) {

									ic.commitText(
											ime.settings.firstCandidate, 1);
									ime.settings.resetToFullDb();
								}
							}
						}
					}
				}

				// Clears any stroke collected during this tap, since normal mode adds move points
				// to the stroke.
				resetMode();

				// A release after multi-touch skips swipe classification.
				if (ignoreTouch) {

					ime.cloudState = 0;
				}
				else {
					// 判断滑动方向
					int absXOffset = Math.abs(androidX - downX);
					// Swipe test with m = maxPageCount: a distance counts when it is above (20 +
					// 4m) times the scale and below 24 times the scale times (50 - m) / 10 for x,
					// or (40 - m) / 10 for y. With m = 0 and a scale of 2, x must lie between 40
					// and 240 px.
					int absYOffset = Math.abs(androidY - downY);

					int offX = ime.settings.maxPageCount * 4;
					int offXMin = 50 - ime.settings.maxPageCount;
					int offYMin = 40 - ime.settings.maxPageCount;

					float xCriterionX = 24;

					if (absXOffset > ((20 + offX) * ptx)
							&& absXOffset < (xCriterionX * ptx * (offXMin) / 10.0d)
							|| absYOffset > ((20 + offX) * pty)
							&& absYOffset < (xCriterionX * pty * (offYMin) / 10.0d)) {

						int xCofA = 10 + ime.settings.maxPageCount;
						int yCofA = 11 + ime.settings.maxPageCount;

						// Vertical when dy * 10 / (dx + 1) reaches 10 + m and dx stays under scale
						// times (30 - m) times 1.2; this sets 2 for down and 1 for up. Otherwise
						// the horizontal test uses dx * 12 / (dy + 1) against 11 + m.
						if (absYOffset * 10 / (absXOffset + 1) >= (xCofA)
								&& absXOffset < ptx * (30 - ime.settings.maxPageCount) * 1.2) {

							if (androidY - downY > 0) {

								ime.cloudState = 2;
							}
							else {

								ime.cloudState = 1;
							}

						}
						else if (absXOffset * 12 / (absYOffset + 1) >= (yCofA)
								&& absYOffset < pty * (30 - ime.settings.maxPageCount) * 1.2) {

							// Example: dx 100, dy 10, m 0, scale 2: the vertical ratio is 0, the
							// horizontal ratio 109 is at least 11, and 10 is under 72, so a
							// rightward move sets cloudState to 4.
							if (androidX - downX > 0) {

								ime.cloudState = 4;
							}
							else {

								ime.cloudState = 3;
							}
						}
					}
				}
				// The same bookkeeping as in moves, so a release on a different key can retarget
				// pressedKeyIndex if the gesture lasted past 400 ms.
				if (keyIndex == pressedKeyIndex) {

					accumulatedTime += time - lastEventTime;
				}
				else {

					resetKeyState();
					prevKeyIndex = pressedKeyIndex;
					holdTime = accumulatedTime + time - lastEventTime;

					if (lastEventTime - downTime > 400) {

						pressedKeyIndex = keyIndex;
					}
					accumulatedTime = 0;
				}

				// The key is emitted on release when no repeat started, or when a repeat started
				// for a longPressOn key (32, -5, 10, -6 to -9) whose emission was deferred; other
				// repeatable keys already fired on down.
				boolean repeatCond = repeatKeyIndex == -1
						|| (ime.settings.longPressOn == 1 && pressedKeyIndex != -1 && repeatKeyIndex != -1 && (keys[pressedKeyIndex].codes[0] == 32
								|| keys[pressedKeyIndex].codes[0] == -5 || keys[pressedKeyIndex].codes[0] == 10
								|| (keys[pressedKeyIndex].codes[0] <= -6 && (keys[pressedKeyIndex].codes[0] >= -9))));

				// Nothing is emitted while a mini keyboard is open or after the touch was already
				// marked released.
				if (!popupShowing) {

					if (!keyReleased) {

						if (repeatCond) {

							pressKey(pressedKeyIndex, androidX, androidY, time);
						}
					}
				}

				swipeDirection = 0;
				repeatKeyIndex = -1;
			}
			// Every release clears the highlight and marks the touch released, which makes the
			// next event until a down return early.
			updatePressedKey(-1);
			Arrays.fill(touchKeys, -1);
			keyReleased = true;

			break;

		default:
			break;
		}
		// Kept for the next move's sliding bookkeeping and for the swipe line in drawKeyboard.
		lastX = androidX;
		lastY = androidY;
		return true;
	}

	/**
	 * Moves the pressed highlight from the old key to keyIndex: calls onReleased and onPressed on
	 * the keys, repaints both, then updates the preview. The preview hides 25 ms after the finger
	 * leaves all keys; it updates at once if already visible, otherwise it shows after 10 ms.
	 */
	final void updatePressedKey(int keyIndex) {

		final int oldKeyIndex = pressedKey;
		final PopupWindow pp = previewPopup;

		pressedKey = keyIndex;

		final Key[] keys = this.keys;

		if (oldKeyIndex != pressedKey) {

			if (oldKeyIndex != -1 && keys.length > oldKeyIndex) {

				keys[oldKeyIndex].onReleased(pressedKey == -1);
				invalidateKey(oldKeyIndex);
			}

			if (pressedKey != -1 && keys.length > pressedKey) {

				keys[pressedKey].onPressed();
				invalidateKey(pressedKey);
			}
		}

		// Preview work happens only when the highlighted key changed, so repeated calls with the
		// same index do not restart preview timers.
		if (oldKeyIndex != pressedKey) {

			if (popupEnabled) {

				handler.removeMessages(MSG_SHOW_PREVIEW);

				if (pp.isShowing() && keyIndex == -1) {

					handler.sendMessageDelayed(
							handler.obtainMessage(MSG_CLEAR_PREVIEW), 25);
				}

				// No preview is shown when hidePreviewOnExtended is 1 and the extended keyboard is
				// active.
				if (keyIndex != -1
						&& (ime.settings.hidePreviewOnExtended != 1 || !ime
								.isExtendedKeyboard())) {

					if (pp.isShowing() && previewLabel.getVisibility() == View.VISIBLE) {

						showPreview(keyIndex);
					}
					else {

						handler.sendMessageDelayed(handler.obtainMessage(MSG_SHOW_PREVIEW, keyIndex, 0), 10);
					}
				}
			}
		}
	}

	/**
	 * Opens the mini keyboard of the currently pressed key when a popup layout is configured; on
	 * success it marks the touch released and clears the highlight, so the release does not also
	 * emit the key.
	 */
	static boolean openPopupIfRequired(KeyboardView view) {

		boolean result = false;
		if (view.popupLayoutId != 0 && view.pressedKeyIndex >= 0
				&& view.pressedKeyIndex < view.keys.length) {

			result = view.showPopupKeyboard(view.keys[view.pressedKeyIndex]);
			if (result) {

				view.keyReleased = true;
				view.updatePressedKey(-1);
			}
		}
		return result;
	}

	/**
	 * Fills the preview bubble with the key's icon, current multi-tap character or shifted label,
	 * sizes it, and places it above the key or centered over the view. When the bubble would leave
	 * the top of the screen it moves beside the key. The popup offsets are added so previews of a
	 * mini keyboard appear relative to the main window.
	 */
	final void showPreview(int keyIndex) {

		final PopupWindow pp = previewPopup;
		final Key[] keys = this.keys;
		if (keyIndex >= 0 && keyIndex < keys.length) {

			handler.removeMessages(MSG_SHOW_PREVIEW);

			Key key = keys[keyIndex];

			// 选标签或图标
			if (key.icon != null) {

				previewLabel
						.setCompoundDrawables(
								null,
								(key.iconPreview != null) ? key.iconPreview
										: key.icon, null, null);
				previewLabel.setText(null);
			}
			else {

				previewLabel.setCompoundDrawables(null, null, null, null);
				CharSequence previewText;
				// During multi-tap the preview shows the character at the current codeIndex, or
				// the first code while codeIndex is still -1.
				if (multiCodeKey) {

					previewBuilder.setLength(0);
					previewBuilder.append((char) key.codes[codeIndex < 0 ? 0 : codeIndex]);
					previewText = applyShift(previewBuilder);
				}
				else {

					previewText = applyShift(key.label);
				}
				previewLabel.setText(previewText);

				// Multi-character labels on single-code keys use keyTextSize in bold; others use
				// the preview's own text size. Both scale by candidateHeight2 percent when scrollY
				// is 1.
				if (key.label.length() > 1 && key.codes.length < 2) {

					if (ime.settings.scrollY == 1) {

						previewLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								keyTextSize * ime.candidateHeight2 / 100);
					}
					else {

						previewLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								keyTextSize);
					}

					previewLabel.setTypeface(Typeface.DEFAULT_BOLD);
				}
				else {

					if (ime.settings.scrollY == 1) {

						previewLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								previewTextSize * ime.candidateHeight2 / 100);
					}
					else {

						previewLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								previewTextSize);
					}
					previewLabel.setTypeface(Typeface.DEFAULT);
				}
			}
			previewLabel.measure(
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// The bubble is at least as wide as the key plus the label's horizontal padding.
			int labelWidth = Math.max(previewLabel.getMeasuredWidth(),
					key.width + previewLabel.getPaddingLeft() + previewLabel.getPaddingRight());
			int labelHeight = previewHeight;

			int offsetY = previewOffsetY;
			// With scrollY 1, width scales by candidateMinWidth percent, height and offset by
			// candidateHeight2 percent; for example 80 px at 50 becomes 40.
			if (ime.settings.scrollY == 1) {

				labelWidth = labelWidth * ime.candidateMinWidth / 100;
				labelHeight = labelHeight * ime.candidateHeight2 / 100;
				offsetY = offsetY * ime.candidateHeight2 / 100;
			}

			ViewGroup.LayoutParams lp = previewLabel.getLayoutParams();

			if (lp != null) {

				lp.width = labelWidth;
				lp.height = labelHeight;
			}

			// With swipeUpOn 1 the bubble sits centered directly above the view instead of over
			// the key.
			if (ime.settings.swipeUpOn == 1) {

				popupY = -labelHeight;
				popupX = getWidth() / 2 - previewLabel.getMeasuredWidth() / 2;

			}
			else if (!popupCentered) {

				// Default placement: left edges aligned with the key, vertically centered on the
				// key's top edge, plus previewOffsetY.
				popupX = key.x - previewLabel.getPaddingLeft() + leftPadding;
				popupY = offsetY + (key.y - labelHeight / 2);
			}
			else {

				popupX = getWidth() / 2 - previewLabel.getMeasuredWidth() / 2;
				popupY = -previewLabel.getMeasuredHeight();
			}

			handler.removeMessages(MSG_CLEAR_PREVIEW);

			int[] offsets = this.location;

			// Window coordinates plus popupOffsetX and popupOffsetY, which showPopupKeyboard sets
			// on mini keyboards and which stay 0 on the main view.
			getLocationInWindow(offsets);
			offsets[0] += popupOffsetX;
			offsets[1] += popupOffsetY;

			previewLabel.getBackground().setState(
					(key.popupResId != 0) ? longPressableState
							: EMPTY_STATE_SET);
			popupX += offsets[0];
			popupY += offsets[1];

			// 超出屏幕顶部时移到按键旁边
			getLocationOnScreen(offsets);
			// If the bubble would start above the screen, it moves 2.5 key widths toward the
			// middle, right for keys in the left half and left otherwise, and down by its height.
			// A 40 px key on the left moves it 100 px right.
			if (popupY + offsets[1] < 0) {

				if (key.x + key.width <= getWidth() / 2) {

					popupX += (int) (key.width * 2.5);
				}
				else {

					popupX -= (int) (key.width * 2.5);
				}
				popupY += labelHeight;
			}

			// A visible bubble is moved and resized in place; a hidden one is sized before being
			// shown.
			if (pp.isShowing()) {

				pp.update(popupX, popupY, labelWidth, labelHeight);
			}
			else {

				pp.setWidth(labelWidth);
				pp.setHeight(labelHeight);
				pp.showAtLocation(anchorView, Gravity.NO_GRAVITY, popupX, popupY);
			}

			previewLabel.setVisibility(VISIBLE);
		}
	}

	/**
	 * Repaints the invalid part of the keyboard into bufferBitmap: key backgrounds by key code,
	 * icons, labels with their substitutions, hint characters, pinyin hints, space-key text, the
	 * dimming overlay and the handwriting path. Afterwards invalidRect is empty and invalidated is
	 * false.
	 */
	@SuppressWarnings("deprecation")
	private void drawKeyboard() {

		// The buffer is recreated when missing or when dirty with a size that no longer matches;
		// either way every key is repainted.
		if (bufferBitmap == null || bufferDirty) {

			if (bufferBitmap == null || bufferDirty
					&& (bufferBitmap.getWidth() != getWidth() || bufferBitmap.getHeight() != getHeight())) {

				// Math.max(1, ...) keeps the bitmap valid before layout has given the view a size.
				bufferBitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
				bufferCanvas = new Canvas(bufferBitmap);
			}

			invalidateAllKeys();
			bufferDirty = false;
		}

		final Canvas canvas = bufferCanvas;
		final Rect clipRegion = this.invalidRect;
		// REPLACE makes the dirty rectangle the whole clip, so only invalid areas are cleared and
		// repainted.
		canvas.clipRect(clipRegion, Region.Op.REPLACE);

		boolean showBackgroundTextureResult = false;

		if (keyboard != null) {

			// Hint characters are drawn only on the qwert layout, or on the primary keyboard when
			// shakeOn is 1.
			if (ime.isQwertLayout() || (ime.settings.shakeOn == 1 && ime.isPrimaryKeyboard())) {

				showBackgroundTextureResult = true;
			}
			else {

				showBackgroundTextureResult = false;
			}

			final Paint paint = this.keyLabelPaint;
			final Drawable normalKeyBackgroundImage = this.keyBackground;
			final Drawable specialKeyBackgroundImage = this.functionKeyBackground;
			final Rect clipRegionReuse = this.clipBounds;
			final Rect padding = this.keyPadding;
			final int kbdPaddingLeft = this.leftPadding;
			final int kbdPaddingTop = this.topPadding;
			final Key[] keys = this.keys;
			final Key invalidKey = this.invalidKey;

			paint.setColor(keyTextColor);
			hintPaint.setColor(hintTextColor);

			if (ime.settings.scrollY == 1) {

				// Integer steps left to right: keyTextSize 40 with pressDelay 5, currentRowHeight
				// 100 and rotation 0 gives 40*5/10 = 20, then 20, then 20.
				hintPaint.setTextSize(keyTextSize * ime.settings.pressDelay / 10 * ime.currentRowHeight / 100 * (ime.settings.rotation + 10) / 10 * ime.candidateHeight2 / 100);
			}
			else {

				hintPaint.setTextSize(keyTextSize * ime.settings.pressDelay / 10 * ime.currentRowHeight / 100 * (ime.settings.rotation + 10) / 10);
			}
			hintPaint.setAntiAlias(true);
			hintPaint.setTypeface(Typeface.DEFAULT);
			hintPaint.setTextAlign(Paint.Align.CENTER);
			hintPaint.setAlpha(255);

			// 只重绘单个按键
			boolean drawSingleKey = false;
			// The single-key path is used only when the clip lies within the key's rectangle, with
			// 1 px slack; any wider dirty area repaints every key that the clip touches.
			if (invalidKey != null && canvas.getClipBounds(clipRegionReuse)) {

				if ((invalidKey.x + kbdPaddingLeft) - 1 <= clipRegionReuse.left && (invalidKey.y + kbdPaddingTop) - 1 <= clipRegionReuse.top
						&& (invalidKey.x + invalidKey.width + kbdPaddingLeft) + 1 >= clipRegionReuse.right
						&& (invalidKey.y + invalidKey.height + kbdPaddingTop) + 1 >= clipRegionReuse.bottom) {

					drawSingleKey = true;
				}
			}

			// Clears the clipped area to transparent so the skin bitmaps drawn by onDraw show
			// through between keys.
			canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);

			final int keyCount = keys.length;

			float hintY = 0;
			for (int i = 0; i < keyCount; i++) {

				final Key key = keys[i];
				if (drawSingleKey && invalidKey != key) {

					continue;
				}

				// Both fallback backgrounds get this key's state first, whichever one ends up
				// drawn.
				int[] drawableState = key.getCurrentDrawableState();
				normalKeyBackgroundImage.setState(drawableState);
				specialKeyBackgroundImage.setState(drawableState);

				String label = key.label == null ? null : applyShift(key.label).toString();
				boolean drawed = false;

				String cn01 = "", cn02 = "";
				String cn03 = "", cn04 = "";
				String cn05 = "", cn06 = "";
				String cn07 = "";

				// Keys whose first code is 32, 10, -1, -12, -10, -2 or -5 use their own background
				// when the theme gives one. Each branch translates the canvas to the key origin,
				// and the end of the loop undoes that.
				if (key.codes[0] == 32 && keyBackgroundSpace != null) {

					drawed = true;

					keyBackgroundSpace.setState(drawableState);
					keyBackgroundSpace.setBounds(0, 0, key.width, key.height);
					canvas.translate(key.x + kbdPaddingLeft, key.y + kbdPaddingTop);
					keyBackgroundSpace.draw(canvas);
				}
				else if (key.codes[0] == 10 && keyBackgroundEnter != null) {

					drawed = true;

					keyBackgroundEnter.setState(drawableState);
					keyBackgroundEnter.setBounds(0, 0, key.width, key.height);
					canvas.translate(key.x + kbdPaddingLeft, key.y + kbdPaddingTop);
					keyBackgroundEnter.draw(canvas);
				}
				else if (key.codes[0] == -1 && keyBackgroundShift != null) {

					drawed = true;

					keyBackgroundShift.setState(drawableState);
					keyBackgroundShift.setBounds(0, 0, key.width, key.height);
					canvas.translate(key.x + kbdPaddingLeft, key.y + kbdPaddingTop);
					keyBackgroundShift.draw(canvas);
				}
				else if (key.codes[0] == -12 && keyBackgroundAction != null) {

					drawed = true;

					keyBackgroundAction.setState(drawableState);
					keyBackgroundAction.setBounds(0, 0, key.width, key.height);
					canvas.translate(key.x + kbdPaddingLeft, key.y + kbdPaddingTop);
					keyBackgroundAction.draw(canvas);
				}
				else if (key.codes[0] == -10 && keyBackgroundLanguage != null) {

					drawed = true;

					keyBackgroundLanguage.setState(drawableState);
					keyBackgroundLanguage.setBounds(0, 0, key.width, key.height);
					canvas.translate(key.x + kbdPaddingLeft, key.y + kbdPaddingTop);
					keyBackgroundLanguage.draw(canvas);
				}
				else if (key.codes[0] == -2 && keyBackgroundSymbol != null) {

					drawed = true;

					keyBackgroundSymbol.setState(drawableState);
					keyBackgroundSymbol.setBounds(0, 0, key.width, key.height);
					canvas.translate(key.x + kbdPaddingLeft, key.y + kbdPaddingTop);
					keyBackgroundSymbol.draw(canvas);
				}
				else if (key.codes[0] == -5 && keyBackgroundDelete != null) {

					drawed = true;

					keyBackgroundDelete.setState(drawableState);
					keyBackgroundDelete.setBounds(0, 0, key.width, key.height);
					canvas.translate(key.x + kbdPaddingLeft, key.y + kbdPaddingTop);
					keyBackgroundDelete.draw(canvas);
				}
				else if (key.codes[0] == -5 && keyBackgroundDelete != null) {

					drawed = true;

					keyBackgroundDelete.setState(drawableState);
					keyBackgroundDelete.setBounds(0, 0, key.width, key.height);
					canvas.translate(key.x + kbdPaddingLeft, key.y + kbdPaddingTop);
					keyBackgroundDelete.draw(canvas);
				}

				// Fallback: keys with a non-negative first code other than 10 use the normal
				// background, and the rest use the function background; bounds are reset only when
				// the key size differs.
				if (drawed == false) {

					final Rect nkbr = normalKeyBackgroundImage.getBounds();
					final Rect skbr = specialKeyBackgroundImage.getBounds();

					if (key.codes[0] >= 0 && key.codes[0] != 10) {

						if (key.width != nkbr.right || key.height != nkbr.bottom) {

							normalKeyBackgroundImage.setBounds(0, 0, key.width, key.height);
						}

						canvas.translate(key.x + kbdPaddingLeft, key.y + kbdPaddingTop);

						// A key whose label is exactly two spaces gets no background.
						if (key.label == null || !key.label.toString().equals("  ")) {

							normalKeyBackgroundImage.draw(canvas);
						}
					}
					else {

						if (key.width != skbr.right || key.height != skbr.bottom) {

							specialKeyBackgroundImage.setBounds(0, 0, key.width, key.height);
						}

						canvas.translate(key.x + kbdPaddingLeft, key.y + kbdPaddingTop);
						specialKeyBackgroundImage.draw(canvas);
					}
				}

				if (ime.isSymbolOnlyKeyboard()
						&& ime.settings.composingText.indexOf(SoftKeyboard
								.keyCodeToLabel(key.codes[0])) >= 0) {

					if (key.label == null) {
						key.label = "\u6001";
					}
					label = key.label.toString();
				}
				else if (ime.settings.prevText.indexOf(SoftKeyboard.keyCodeToLabel(key.codes[0])) >= 0) {

					if (key.label == null) {
						key.label = "\u6001";
					}
					label = key.label.toString();
				}
				else if (ime.currentKeyboard.secondaryLabels.indexOf(SoftKeyboard
						.keyCodeToLabel(key.codes[0])) >= 0) {

					if (key.label == null) {
						key.label = "\u6001";
					}
					label = key.label.toString();
				}

				// 绘制图标
				if (key.width > 0 && key.height > 0 && key.icon != null
						&& (key.codes[0] == -10 || key.codes[0] == -1 || ime.settings.capsLockOn == 0 || bgImage == null)) {

					// Icons are drawn for keys -10 and -1 in any case, and for other keys only
					// without a skin (capsLockOn 0 or no bgImage); extended mode hides icons of
					// keys listed in composingText or secondaryLabels.
					boolean drawIcon = true;
					if (ime.settings.isExtendedMode()) {

						if (ime.isSymbolOnlyKeyboard()
							&& ime.settings.composingText.indexOf(SoftKeyboard.keyCodeToLabel(key.codes[0])) >= 0) {

							drawIcon = false;
						}
						else if (this.ime.currentKeyboard.secondaryLabels.indexOf(SoftKeyboard.keyCodeToLabel(key.codes[0])) >= 0) {

							drawIcon = false;
						}
					}

					if (drawIcon) {

						// With a skin, the shift icon follows the shift state and the -10 key icon
						// follows pageIndex 1, 0 or 2, using skin drawables when loaded and the
						// built-in shift resources otherwise.
						if (ime.settings.capsLockOn == 1) {

							Resources res = ime.getResources();

							if (key.codes[0] == -1) {

								if (isShifted()) {

									if (shiftOnDrawable != null) {

										key.icon = shiftOnDrawable;
									}
									else {

										key.icon = res.getDrawable(R.drawable.sym_keyboard_shift_on);
									}
								}
								else {

									if (shiftDrawable != null) {

										key.icon = shiftDrawable;
									}
									else {

										key.icon = res.getDrawable(R.drawable.sym_keyboard_shift);
									}
								}
							}
							else if (key.codes[0] == -10) {

								if (ime.settings.pageIndex == 1 && inputCnDrawable != null) {

									key.icon = inputCnDrawable;
								}
								else if (ime.settings.pageIndex == 0 && inputEnDrawable != null) {

									key.icon = inputEnDrawable;
								}
								else if (ime.settings.pageIndex == 2 && inputEnAbcDrawable != null) {

									key.icon = inputEnAbcDrawable;
								}
							}
						}

						// Icon height scales by currentRowHeight percent and width by
						// candidateMinWidth percent when scrollY is 1, each clamped to the key
						// size.
						int drawableHeight = key.icon.getIntrinsicHeight() * ime.currentRowHeight / 100;
						if (drawableHeight > key.height) {

							drawableHeight = key.height;
						}

						int drawableWidth = key.icon.getIntrinsicWidth();
						if (ime.settings.scrollY == 1) {

							drawableWidth = drawableWidth
									* ime.candidateMinWidth / 100;
						}

						if (drawableWidth > key.width) {

							drawableWidth = key.width;
						}

						// Centers the icon inside the padded key: a 40 by 40 icon in a 100 by 80
						// key with no padding is placed at (30, 20).
						final int drawableXa = (key.width - padding.left - padding.right - drawableWidth)
								/ 2 + padding.left;
						final int drawableYa = (key.height - padding.top - padding.bottom - drawableHeight)
								/ 2 + padding.top;

						canvas.translate(drawableXa, drawableYa);
						key.icon.setBounds(0, 0, drawableWidth, drawableHeight);

						// The space icon is hidden while ime.composingText is non-empty, because
						// that text is drawn on the space key further down.
						if (key.codes[0] != 32 || ime.composingText.isEmpty()) {

							key.icon.draw(canvas);
						}
						// Undoes only the icon offset, leaving the canvas at the key origin for
						// the label.
						canvas.translate(-drawableXa, -drawableYa);
					}
				}

				// Draw the text
				boolean replaced = false;
				if (label != null && key.width > 0 && key.height > 0) {

					// Multi-character labels on single-code keys use the small size in bold,
					// except on the qwert layout where only negative codes get it. Size is base
					// times currentRowHeight percent times (rotation + 10) / 10, and times
					// candidateHeight2 percent when scrollY is 1.
					if (label.length() > 1 && key.codes.length < 2
							&& (ime.isQwertLayout() == false || key.codes[0] < 0)) {

						if (ime.settings.scrollY == 1) {

							paint.setTextSize(smallLabelTextSize
									* ime.currentRowHeight / 100
									* (ime.settings.rotation + 10) / 10
									* ime.candidateHeight2 / 100);
						}
						else {

							paint.setTextSize(smallLabelTextSize
									* ime.currentRowHeight / 100
									* (ime.settings.rotation + 10) / 10);
						}
						paint.setTypeface(Typeface.DEFAULT_BOLD);
					}
					else {

						if (ime.settings.scrollY == 1) {

							paint.setTextSize(keyTextSize
									* ime.currentRowHeight / 100
									* (ime.settings.rotation + 10) / 10
									* ime.candidateHeight2 / 100);
						}
						else {

							paint.setTextSize(keyTextSize
									* ime.currentRowHeight / 100
									* (ime.settings.rotation + 10) / 10);
						}
						paint.setTypeface(Typeface.DEFAULT);
					}

					// Shadow settings apply to this label only; they are reset after it.
					paint.setShadowLayer(shadowRadius, shadowDx, shadowDy,
							labelShadowColor);

					// Two-tone labels: on the secondary keyboard with twoToneLabelOn and no skin,
					// labels of three or more characters other than "12?" and "ABC" draw their
					// first two characters in red and their last in keyTextColor.
					if (!label.equals("\u6001") && (ime.settings.capsLockOn == 0 || bgImage == null)
							&& ime.settings.twoToneLabelOn == 1 && ime.isSecondaryKeyboard()
							&& label.length() >= 3 && !label.equals("12?") && !label.equals("ABC")) {

						// 双色标签：前两字红色，末字正常颜色
						paint.setColor(0xFFFF0000);
						canvas.drawText(label.substring(0, 2),
								(key.width - padding.left - padding.right) / 2 + padding.left
										- (int) paint.measureText(label) / 3
										+ (int) paint.measureText(label.substring(1, 2)) / 3,
								(key.height - padding.top - padding.bottom) / 2
										+ (paint.getTextSize() - paint.descent()) / 2.0f
										+ padding.top + paint.getTextSize() * ime.settings.tapCount / 10.0f, paint);
						paint.setColor(keyTextColor);
						canvas.drawText(label.substring(label.length() - 1, label.length()),
								(key.width - padding.left - padding.right) / 2 + padding.left
										+ (int) paint.measureText(label) / 2
										- (int) paint.measureText(label.substring(0, 3)) / 3
										+ (int) paint.measureText(label.substring(1, 2)) / 3,
								(key.height - padding.top - padding.bottom) / 2
										+ (paint.getTextSize() - paint.descent()) / 2.0f
										+ padding.top + paint.getTextSize() * ime.settings.tapCount / 10.0f, paint);
					}
					else {

						// 扩展模式下替换标签
						int index = -1;
						// Extended-mode substitution by position between parallel strings:
						// pendingText to commitText, composingText to lastCommitText,
						// primaryLabels to primaryAlt, secondaryLabels to secondaryAlt. For
						// example, a label at index 2 of primaryLabels shows the character at
						// index 2 of primaryAlt.
						if (ime.settings.isExtendedMode() && ime.isSymbolOnlyKeyboard()
								&& (index = ime.settings.pendingText.indexOf(label)) >= 0) {

							if (ime.settings.commitText.length() > index) {

								label = String.valueOf(ime.settings.commitText.charAt(index));
								replaced = true;
							}
						}
						else {

							int codeIndexInText = -1;
							if (ime.isSymbolOnlyKeyboard() && ime.settings.isExtendedMode()) {

								codeIndexInText = ime.settings.composingText.indexOf(SoftKeyboard.keyCodeToLabel(key.codes[0]));
							}

							if (codeIndexInText >= 0) {

								if (ime.settings.lastCommitText.length() > codeIndexInText) {

									label = String.valueOf(ime.settings.lastCommitText.charAt(codeIndexInText));
									replaced = true;
								}
							}
							else if (ime.settings.isExtendedMode()
									&& (index = ime.currentKeyboard.primaryLabels.indexOf(label)) >= 0) {

								if (ime.currentKeyboard.primaryAlt.length() > index) {

									label = String.valueOf(ime.currentKeyboard.primaryAlt.charAt(index));
									replaced = true;
								}
							}
							else if (ime.settings.isExtendedMode()) {

								index = ime.currentKeyboard.secondaryLabels.indexOf(SoftKeyboard.keyCodeToLabel(key.codes[0]));
								if (index >= 0 && ime.currentKeyboard.secondaryAlt.length() > index) {

									label = String.valueOf(ime.currentKeyboard.secondaryAlt.charAt(index));
									replaced = true;
								}
							}
						}

						// The label is skipped for the marker, for single lowercase-listed letters
						// on the qwert layout when soundOn is 0 and pageIndex is 1, and, with a
						// skin, for any label that was not substituted.
						if (!label.equals("\u6001")
								&& (ime.settings.soundOn != 0 || ime.settings.pageIndex != 1 || !ime.isQwertLayout()
										|| label.length() <= 0
										|| ime.settings.alphabetLower.indexOf(label.substring(0, 1).toLowerCase()) < 0)
								&& (ime.settings.capsLockOn == 0 || bgImage == null || replaced == true)) {

							float cnTextSize = paint.getTextSize();

							// On the composing keyboard "," and "." are drawn as full-width
							// punctuation, shifted right by a third of the text size plus
							// swipeIndex or lastTapX twelfths of it.
							if (label != null && (label.equals(",") || label.equals(".")) && ime.isComposingKeyboard()) {

								if (label.equals(",")) {

									float labelX = (key.width - padding.left - padding.right) / 2 + padding.left
											+ paint.getTextSize() / 3.0f + ime.settings.swipeIndex * cnTextSize / 12.0f;
									float firstLabelY = (key.height - padding.top - padding.bottom) / 2
											+ (paint.getTextSize() - paint.descent()) / 2.0f + padding.top;
									canvas.drawText("，", labelX,
											cnTextSize * ime.settings.tapCount / 10.0f + firstLabelY, paint);

								} else if (label.equals(".")) {

									float labelX = (key.width - padding.left - padding.right) / 2 + padding.left
											+ paint.getTextSize() / 3.0f + ime.settings.lastTapX * cnTextSize / 12.0f;
									float firstLabelY = (key.height - padding.top - padding.bottom) / 2
											+ (paint.getTextSize() - paint.descent()) / 2.0f + padding.top;
									canvas.drawText("。", labelX,
											cnTextSize * ime.settings.tapCount / 10.0f + firstLabelY, paint);
								}
							}
							else if (ime.isEmojiKeyboard() && label.length() > 3) {

								// 长标签分两行绘制
								canvas.drawText(label.substring(0, 3),
										(key.width - padding.left - padding.right) / 2 + padding.left,
										(key.height - padding.top - padding.bottom) / 2
												+ (cnTextSize - paint.descent()) / 2.0f + padding.top
												+ ime.settings.tapCount * cnTextSize / 10.0f - cnTextSize / 2.0f, paint);
								// Emoji labels longer than three characters are split: the first
								// three sit half a line above the usual baseline, the rest half a
								// line below.
								canvas.drawText(label.substring(3, label.length()),
										(key.width - padding.left - padding.right) / 2 + padding.left,
										cnTextSize / 2.0f + ((key.height - padding.top - padding.bottom) / 2
												+ (cnTextSize - paint.descent()) / 2.0f + padding.top
												+ ime.settings.tapCount * cnTextSize / 10.0f), paint);
							}
							else {

								// Usual baseline: the padded center plus half of text size minus
								// descent, then tapCount tenths of the text size lower.
								float labelX = (key.width - padding.left - padding.right) / 2 + padding.left;
								float firstLabelY = (key.height - padding.top - padding.bottom) / 2
										+ (cnTextSize - paint.descent()) / 2.0f + padding.top;
								canvas.drawText(label, labelX,
										cnTextSize * ime.settings.tapCount / 10.0f + firstLabelY, paint);
							}
						}
					}

					// Resets color and shadow so the next key does not inherit the two-tone red or
					// this shadow.
					paint.setColor(keyTextColor);
					paint.setShadowLayer(0, 0, 0, 0);
				}

				if (label != null && key.width > 0 && key.height > 0) {

					// Hint lookup for labels of up to four characters: the position of the label
					// or key text in one string selects the character at the same position in each
					// parallel hint string, filling cn01 to cn08. For example, a label at index 3
					// of letterAll takes cn01 from index 3 of numSymbolRow1.
					if (showBackgroundTextureResult && label.length() <= 4) {

						int index = -1;
						String cn08 = "";

						if (ime.isPrimaryKeyboard()) {

							if (ime.settings.shakeOn == 1) {

								// On the primary keyboard with shakeOn, the label itself is
								// replaced through zhuyinOrder to numberKeyLayout, or zhuyinAlt to
								// digitsRowA on the secondary keyboard; an index past the end of
								// the target string resets index to -1.
								if (label.length() == 1 && ime.isPrimaryOnlyKeyboard()) {

									index = ime.settings.zhuyinOrder.indexOf(label);
									if (index >= 0) {

										if (ime.settings.numberKeyLayout.length() > index) {

											label = ime.settings.numberKeyLayout.substring(index, index + 1);
										} else {

											index = -1;
										}
									}
								} else if (ime.isSecondaryKeyboard()) {

									index = ime.settings.zhuyinAlt.indexOf(label.substring(0, 1));
									if (index >= 0) {

										if (ime.settings.digitsRowA.length() > index) {

											label = ime.settings.digitsRowA.substring(index, index + 1);
										} else {

											index = -1;
										}
									}
								} else {

									index = -1;
								}
							}
						}
						else {

							// Other keyboards look up hints only when autoCorrectOn, flickOn or
							// autoSpaceOn is 1; index stays -1 when nothing matches, which
							// suppresses the hint drawing below.
							if (ime.settings.autoCorrectOn == 1 || ime.settings.flickOn == 1 || ime.settings.autoSpaceOn == 1) {

								index = ime.settings.prevText.indexOf(SoftKeyboard
										.keyCodeToLabel(key.codes[0]));

								if (index >= 0) {

									if (ime.settings.autoCorrectOn == 1) {

										if (ime.settings.selectedText.length() > index) {

											cn01 = ime.settings.selectedText.substring(index, index + 1);
										}
									}
									if (ime.settings.autoSpaceOn == 1) {

										if (ime.settings.hintText.length() > index) {

											cn02 = ime.settings.hintText.substring(index, index + 1);
										}
									}
								}
								else if (label.length() > 0 && ime.isNumericKeyboard()) {

									index = ime.settings.letterAll.indexOf(label.substring(0, 1));
									if (index >= 0) {

										if (ime.settings.autoCorrectOn == 1) {

											if (ime.settings.numSymbolRow1.length() > index) {

												cn01 = ime.settings.numSymbolRow1.substring(index, index + 1);
											}
										}
										if (ime.settings.autoSpaceOn == 1) {

											if (ime.settings.extraText.length() > index) {

												cn02 = ime.settings.extraText.substring(index, index + 1);
											}
										}
										// Corner hints cn03 to cn08 are looked up only when
										// flickOn is 1 and pageIndex is 1.
										if (ime.settings.flickOn == 1
												&& ime.settings.pageIndex == 1) {

											if (ime.settings.radicalSet.length() > index) {

												cn03 = ime.settings.radicalSet.substring(index, index + 1);
											}

											if (ime.settings.bufferA.length() > index) {

												cn04 = ime.settings.bufferA.substring(index, index + 1);
											}

											if (ime.settings.bufferB.length() > index) {

												cn05 = ime.settings.bufferB.substring(index, index + 1);
											}

											if (ime.settings.bufferC.length() > index) {

												cn06 = ime.settings.bufferC.substring(index, index + 1);
											}

											if (ime.settings.bufferD.length() > index) {

												cn07 = ime.settings.bufferD.substring(index, index + 1);
											}

											if (ime.settings.bufferE.length() > index) {

												cn08 = ime.settings.bufferE.substring(index, index + 1);
											}
										}
									}
								}
								else if (label.length() > 0 && ime.isSymbolKeyboard()) {

									// The symbol keyboard picks its key list by contextMode:
									// shapeKeys for 1, initialKeys for 2 with input style 2 or
									// more, and shapeKeysUpper otherwise.
									if (ime.settings.contextMode == 1) {

										index = ime.settings.shapeKeys.indexOf(label.substring(0, 1));
										if (index >= 0) {

											if (ime.settings.autoCorrectOn == 1) {

												if (ime.settings.shapeDigits2.length() > index) {

													cn01 = ime.settings.shapeDigits2.substring(index, index + 1);
												}
											}
											if (ime.settings.autoSpaceOn == 1 && ime.settings.tempF.length() > index) {

												cn02 = ime.settings.tempF.substring(index, index + 1);
											}

											if (ime.settings.flickOn == 1
													&& ime.settings.pageIndex == 1) {

												if (ime.settings.radicalsCopy.length() > index) {

													cn03 = ime.settings.radicalsCopy.substring(index, index + 1);
												}

												if (ime.settings.tempG.length() > index) {

													cn04 = ime.settings.tempG.substring(index, index + 1);
												}

												if (ime.settings.radicalsSpaced.length() > index) {

													cn05 = ime.settings.radicalsSpaced.substring(index, index + 1);
												}

												if (ime.settings.tempH.length() > index) {

													cn06 = ime.settings.tempH.substring(index, index + 1);
												}

												if (ime.settings.tempI.length() > index) {

													cn07 = ime.settings.tempI.substring(index, index + 1);
												}

												if (ime.settings.tempJ.length() > index) {

													cn08 = ime.settings.tempJ.substring(index, index + 1);
												}
											}
										}
									}
									else if (ime.settings.contextMode == 2
											&& ime.settings.getInputStyle() >= 2) {

										index = ime.settings.initialKeys.indexOf(label.substring(0, 1));

										if (index >= 0) {

											if (ime.settings.autoCorrectOn == 1) {

												if (ime.settings.initialDigits.length() > index) {

													cn01 = ime.settings.initialDigits.substring(index, index + 1);
												}
											}
											if (ime.settings.autoSpaceOn == 1) {

												if (ime.settings.tempK.length() > index) {

													cn02 = ime.settings.tempK.substring(index, index + 1);
												}
											}

											if (ime.settings.flickOn == 1
													&& ime.settings.pageIndex == 1) {

												if (ime.settings.tempL.length() > index) {

													cn03 = ime.settings.tempL.substring(index, index + 1);
												}

												if (ime.settings.tempM.length() > index) {

													cn04 = ime.settings.tempM.substring(index, index + 1);
												}

												if (ime.settings.tempN.length() > index) {

													cn05 = ime.settings.tempN.substring(index, index + 1);
												}

												if (ime.settings.tempO.length() > index) {

													cn06 = ime.settings.tempO.substring(index, index + 1);
												}

												if (ime.settings.tempP.length() > index) {

													cn07 = ime.settings.tempP.substring(index, index + 1);
												}

												if (ime.settings.tempQ.length() > index) {

													cn08 = ime.settings.tempQ.substring(index, index + 1);
												}
											}
										}
									}
									else {

										index = ime.settings.shapeKeysUpper.indexOf(label.substring(0, 1));

										if (index >= 0) {

											if (ime.settings.autoCorrectOn == 1) {

												if (ime.settings.shapeDigits.length() > index) {

													cn01 = ime.settings.shapeDigits.substring(index, index + 1);
												}
											}
											if (ime.settings.autoSpaceOn == 1) {

												if (ime.settings.tempA.length() > index) {

													cn02 = ime.settings.tempA.substring(index, index + 1);
												}
											}
											if (ime.settings.flickOn == 1
													&& ime.settings.pageIndex == 1) {

												if (ime.settings.shapeRadicals.length() > index) {

													cn03 = ime.settings.shapeRadicals.substring(index, index + 1);
												}

												if (ime.settings.tempB.length() > index) {

													cn04 = ime.settings.tempB.substring(index, index + 1);
												}

												if (ime.settings.radicalSetSpaced.length() > index) {

													cn05 = ime.settings.radicalSetSpaced.substring(index, index + 1);
												}

												if (ime.settings.tempC.length() > index) {

													cn06 = ime.settings.tempC.substring(index, index + 1);
												}

												if (ime.settings.tempD.length() > index) {

													cn07 = ime.settings.tempD.substring(index, index + 1);
												}

												if (ime.settings.tempE.length() > index) {

													cn08 = ime.settings.tempE.substring(index, index + 1);
												}
											}
										}
									}
								}
							}
							else {

								index = -1;
							}
						}
						// cn01 is drawn at the top center and cn02 at the bottom center. With key
						// height 100, label size 40 and hint size 20, the top baseline is ((100 -
						// 40) / 2 - 20) / 2 + 20 = 25 and the bottom one is 100 - 10 = 90, before
						// the tapIndex and swipeCount shifts.
						if ((ime.settings.autoCorrectOn == 1 || ime.settings.autoSpaceOn == 1 || ime.settings.shakeOn == 1)
								&& index >= 0) {

							hintPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, labelShadowColor);

							if (ime.settings.autoCorrectOn == 1) {

								hintY = ((key.height - paint.getTextSize()) / 2.0f - hintPaint.getTextSize()) / 2.0f
										+ hintPaint.getTextSize() + hintPaint.getTextSize() * ime.settings.tapIndex / 10.0f;
								canvas.drawText(cn01, key.width / 2, hintY, hintPaint);
							}

							if (ime.settings.autoSpaceOn == 1) {

								hintY = key.height - hintPaint.getTextSize() / 2.0f
										+ hintPaint.getTextSize() * ime.settings.swipeCount / 10.0f;
								canvas.drawText(cn02, key.width / 2, hintY, hintPaint);
							}
							hintPaint.setShadowLayer(0, 0, 0, 0);
						}

						// 按键四角/上下的提示字
						if (ime.settings.flickOn == 1) {
							// flickOn places six hints: cn03, cn04 and cn05 across the top, cn06,
							// cn07 and cn08 across the bottom. For a 100 px key with hint size 20
							// the left column is at x 17.5, the center at 50 and the right at 75.
							hintPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, labelShadowColor);
							if (cn03.length() >= 0) {

								hintY = ((key.height - paint.getTextSize()) / 2.0f - hintPaint.getTextSize()) / 2.0f
										+ hintPaint.getTextSize() + hintPaint.getTextSize() * ime.settings.tapIndex / 10.0f;
								canvas.drawText(cn03,
										(hintPaint.getTextSize() + (key.width / 2 - hintPaint.getTextSize()) / 2.0f) / 2.0f,
										hintY, hintPaint);
							}
							if (cn04.length() >= 0) {

								hintY = ((key.height - paint.getTextSize()) / 2.0f - hintPaint.getTextSize()) / 2.0f
										+ hintPaint.getTextSize() + hintPaint.getTextSize() * ime.settings.tapIndex / 10.0f;
								canvas.drawText(cn04, key.width / 2, hintY, hintPaint);
							}
							if (cn05.length() >= 0) {
								hintPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, labelShadowColor);

								hintY = ((key.height - paint.getTextSize()) / 2.0f - hintPaint.getTextSize()) / 2.0f
										+ hintPaint.getTextSize() + hintPaint.getTextSize() * ime.settings.tapIndex / 10.0f;
								canvas.drawText(cn05,
										key.width / 2 + (key.width / 2 - hintPaint.getTextSize()) / 2.0f
												+ hintPaint.getTextSize() / 2.0f,
										hintY, hintPaint);
							}
							if (cn06.length() >= 0) {

								hintY = key.height - hintPaint.getTextSize() / 2.0f
										+ hintPaint.getTextSize() * ime.settings.swipeCount / 10.0f;
								canvas.drawText(cn06,
										(hintPaint.getTextSize() + (key.width / 2 - hintPaint.getTextSize()) / 2.0f) / 2.0f,
										hintY, hintPaint);
							}
							if (cn07.length() >= 0) {

								hintY = key.height - hintPaint.getTextSize() / 2.0f
										+ hintPaint.getTextSize() * ime.settings.swipeCount / 10.0f;
								canvas.drawText(cn07, key.width / 2, hintY, hintPaint);
							}
							if (cn08.length() >= 0) {

								hintY = key.height - hintPaint.getTextSize() / 2.0f
										+ hintPaint.getTextSize() * ime.settings.swipeCount / 10.0f;
								canvas.drawText(cn08,
										key.width / 2 + (key.width / 2 - hintPaint.getTextSize()) / 2.0f
												+ hintPaint.getTextSize() / 2.0f,
										hintY, hintPaint);
							}

							hintPaint.setShadowLayer(0, 0, 0, 0);
						}
					}

					// 字母键下方的拼音提示
					if (ime.settings.pressOn == 1 && ime.settings.pageIndex == 1 && ime.settings.keyboardType == 1
							&& (ime.settings.inputMode.equals("0") || ime.settings.isSecondaryMode())) {

						// Pinyin hints apply to labels of one or two characters after removing
						// spaces; a first character from A to Z selects pinyinSyllables at index
						// charCode - 65, so 'C' reads entry 2.
						String keyCode = label.replaceAll(" ", "");

						if (keyCode.length() > 0 && keyCode.length() <= 2) {

							int charCode = keyCode.toUpperCase().charAt(0);
							String pinyins = "";

							if (charCode >= 65 && charCode <= 90
									&& ime.settings.pinyinSyllables.length > charCode - 65) {

								pinyins = ime.settings.pinyinSyllables[charCode - 65];
							}

							if (pinyins.length() > 0) {

								float startLabelX = key.width / 2;
								// "~" separates lines; each line is drawn two thirds of the hint
								// size below the previous one.
								pinyins = pinyins.replaceAll("~", "\n");
								hintY = key.height - hintPaint.getTextSize() / 2.0f
										+ paint.getTextSize() * ime.settings.tapCount / 10.0f
										+ hintPaint.getTextSize() * ime.settings.swipeCount / 10.0f;

								int iLabel = 0;
								int line = 0;

								while (true) {

									int end = pinyins.indexOf("\n", iLabel);
									// indexOf returns -1 when no separator remains, so the rest of
									// the string is the last line; "ang~an" draws "ang" and then
									// "an".
									if (end <= 0) {

										String labelContent = pinyins.substring(iLabel, pinyins.length());
										// For two-letter labels the first letter's syllables are
										// drawn left of center.
										if (keyCode.length() == 2) {

											startLabelX = key.width / 2
													- hintPaint.measureText(labelContent + "a") / 2.0f;
										}
										canvas.drawText(labelContent, startLabelX,
												line * hintPaint.getTextSize() * 2.0f / 3.0f + hintY, hintPaint);
										break;
									}

									String labelContent = pinyins.substring(iLabel, end);
									if (keyCode.length() == 2) {

										startLabelX = key.width / 2
												- hintPaint.measureText(labelContent + "a") / 2.0f;
									}
									canvas.drawText(labelContent, startLabelX,
											line * hintPaint.getTextSize() * 2.0f / 3.0f + hintY, hintPaint);
									line++;
									iLabel = end + 1;
								}
							}

							// The second letter's syllables are drawn to the right of center.
							if (keyCode.length() > 1) {

								charCode = keyCode.toUpperCase().charAt(1);

								if (charCode >= 65 && charCode <= 90
										&& ime.settings.pinyinSyllables.length > charCode - 65) {

									pinyins = ime.settings.pinyinSyllables[charCode - 65];
								}

								if (pinyins.length() > 0) {

									String lines = pinyins.replaceAll("~", "\n");

									int iLabel = 0;
									int line = 0;

									while (true) {

										int end = lines.indexOf("\n", iLabel);
										if (end <= 0) {

											String labelContent = lines.substring(iLabel, lines.length());
											canvas.drawText(labelContent,
													key.width / 2 + hintPaint.measureText(labelContent) / 2.0f,
													line * hintPaint.getTextSize() * 2.0f / 3.0f + hintY, hintPaint);
											break;
										}

										String labelContent = lines.substring(iLabel, end);
										canvas.drawText(labelContent,
												key.width / 2 + hintPaint.measureText(labelContent) / 2.0f,
												line * hintPaint.getTextSize() * 2.0f / 3.0f + hintY, hintPaint);
										line++;
										iLabel = end + 1;
									}
								}
							}
						}
					}
				}
				// The space key shows ime.composingText at three quarters of the small size. On
				// the qwert layout it adds three logo strings stacked 0, 5/4 and 9/4 lines down at
				// half size, and with holdOn 1 ime.pendingText in the bottom-right corner at three
				// fifths size.
				if (key.codes[0] == 32) {

					paint.setColor(keyTextColor);

					if (ime.settings.scrollY == 1) {
						paint.setTextSize(smallLabelTextSize
								* ime.currentRowHeight / 100
								* (ime.settings.rotation + 10) / 10 * 3 / 4
								* ime.candidateHeight2 / 100);
					}
					else {
						paint.setTextSize(smallLabelTextSize
								* ime.currentRowHeight / 100
								* (ime.settings.rotation + 10) / 10 * 3 / 4);
					}

					canvas.drawText(
							ime.composingText,
							(key.width - padding.left - padding.right)
									/ 2
									+ padding.left,
							(key.height - padding.top - padding.bottom)
									/ 2
									+ ((paint.getTextSize() - paint.descent()) / 2.0f)
									+ padding.top, paint);
					if (ime.isQwertLayout()) {

						paint.setColor(keyTextColor);

						if (ime.settings.scrollY == 1) {

							paint.setTextSize(smallLabelTextSize
									* ime.currentRowHeight / 100
									* (ime.settings.rotation + 10) / 10 * 1
									/ 2 * ime.candidateHeight2 / 100);
						}
						else {

							paint.setTextSize(smallLabelTextSize
									* ime.currentRowHeight / 100
									* (ime.settings.rotation + 10) / 10 * 1 / 2);
						}

						canvas.drawText(context
								.getResources().getText(R.string.logo1)
								.toString(),
								(key.width - padding.left - padding.right)
										/ 2 + padding.left,
								(key.height - padding.top - padding.bottom)
										/ 2
										+ ((paint.getTextSize() - paint
												.descent()) / 2.0f)
										+ padding.top,
								paint);

						canvas.drawText(context
								.getResources().getText(R.string.logo2)
								.toString(),
								(key.width - padding.left - padding.right)
										/ 2 + padding.left,
								(key.height - padding.top - padding.bottom)
										/ 2
										+ ((paint.getTextSize() - paint
												.descent()) / 2.0f)
										+ padding.top
										+ (paint.getTextSize() * 5 / 4)
										, paint);

						canvas.drawText(context
								.getResources().getText(R.string.logo3)
								.toString(),
								(key.width - padding.left - padding.right)
										/ 2 + padding.left,
								(key.height - padding.top - padding.bottom)
										/ 2
										+ ((paint.getTextSize() - paint
												.descent()) / 2.0f)
										+ padding.top
										+ (paint.getTextSize() * 9 / 4)
										, paint);

						if (ime.settings.holdOn == 1 && key.width > 0) {

							if (ime.settings.scrollY == 1) {

								paint.setTextSize(smallLabelTextSize
										* ime.currentRowHeight / 100
										* (ime.settings.rotation + 10)
										/ 10
										* 3
										/ 5
										* ime.candidateHeight2
										/ 100);
							} else {
								paint.setTextSize(smallLabelTextSize
										* ime.currentRowHeight / 100
										* (ime.settings.rotation + 10) / 10
										* 3 / 5);
							}
							canvas.drawText(ime.pendingText,
									key.width - padding.right
											- paint.getTextSize(), key.height
											- padding.bottom - paint.descent(),
									paint);
						}
					}
				}

				// Undoes the per-key translation so the next key is positioned from the buffer
				// origin.
				canvas.translate(-key.x - kbdPaddingLeft, -key.y
						- kbdPaddingTop);
			}

			// Cleared so the next pass is a full repaint unless invalidateKey sets it again.
			this.invalidKey = null;
			if (popupShowing) {

				// The alpha goes in the top byte with black color: 0.5 gives 127, or 0x7F000000.
				paint.setColor(((int) (overlayAlpha * 255f)) << 24);
				canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
			}

			// 滑动路径线条
			if (swipeDirection == 1) {

				canvas.drawLine(downX, downY, lastX, lastY, paint);
			}
			// Resetting these means later invalidations start a new dirty area.
			invalidated = false;
			invalidRect.setEmpty();

			// 手写识别模式下绘制笔迹
			if (inputMode == 1) {
				// The handwriting path is drawn last, over all keys.
				canvas.drawPath(ime.auxHelper.path, ime.auxHelper.paint);
			}
		}
	}

	/**
	 * Runs recognition on the collected stroke and uses the first ten result characters. In
	 * pattern mode it turns them into two quoted lists for setPatternPair. Otherwise it inserts
	 * the first character into inputBuffer, fills wordEntries with all ten as candidates from
	 * source "h", and updates candidate state. It always finishes with updateInputView, and does
	 * nothing when ime or ime.auxHelper is null.
	 */
	private void commitSwipeInput() {
		if (ime == null) {

			return;
		}

		if (ime.auxHelper == null) {

			return;
		}

		ime.auxHelper.recognize();

		String c = String.valueOf(HandwritingRecognizer.resultChars).substring(0, 10);

		// Pattern mode needs pageIndex 1, imageOn 1, input style above 1, a non-empty buffer not
		// starting with questionMark, and a first word entry whose source is not "h".
		boolean patternMode = ime.settings.pageIndex == 1
				&& ime.settings.imageOn == 1
				&& ime.settings.getInputStyle() > 1
				&& ime.settings.inputBuffer.length() > 0
				&& ime.settings.inputBuffer.substring(0, 1).equals(ime.settings.questionMark) == false
				&& ime.settings.wordEntries[0].source.equals("h") == false;

		if (patternMode) {

			// 将识别结果组成查询用的字符列表
			String cApos;
			cApos = c;
			// Quotes, spaces and newlines are removed so each remaining character becomes one
			// quoted list item.
			cApos = cApos.replaceAll("'", "").replaceAll("\"", "");
			cApos = cApos.replaceAll(" ", "");
			cApos = cApos.replaceAll("\n", "");

			int cLength = 10;

			if (cApos.length() < 10) {

				cLength = cApos.length();
			}

			String suggestionSetupA = "";
			String suggestionSetupB = "";
			// The first list takes 5 characters when videoOn is not 0 and 1 when it is 0; the
			// second takes up to 10. From "abcdefghij" with videoOn 0 this gives "('a')" and
			// "('a','b',...,'j')".
			int startPoint = 5;
			if (ime.settings.videoOn == 0) {

				startPoint = 1;
			}
			for (int i = 0; i < cLength; i++) {

				if (i < startPoint) {

					if (i == 0) {

						suggestionSetupA = suggestionSetupA
								+ ("'" + cApos.substring(i, i + 1) + "'");
					}
					else {

						suggestionSetupA = suggestionSetupA
								+ (",'" + cApos.substring(i, i + 1) + "'");
					}
				}

				if (i == 0) {

					suggestionSetupB = suggestionSetupB
							+ ("'" + cApos.substring(i, i + 1) + "'");
				}
				else {

					suggestionSetupB = suggestionSetupB
							+ (",'" + cApos.substring(i, i + 1) + "'");
				}
			}

			String c1 = "(" + suggestionSetupA + ")";
			String c2 = "(" + suggestionSetupB + ")";
			ime.settings.setPatternPair(c1, c2);
		}
		else {

			// Outside pattern mode the database restriction is reset before new candidates are
			// built.
			this.ime.settings.resetToFullDb();

			// A cloudState of 0 appends "1" to codeBuffer; any other state appends "0".
			if (ime.cloudState == 0) {

				ime.settings.codeBuffer = ime.settings.codeBuffer + ("1");
			} else {
				ime.settings.codeBuffer = ime.settings.codeBuffer + ("0");
			}

			char firstChar = c.charAt(0);

			ime.settings.prevCode = ime.settings.codeBuffer;

			ime.settings.textBuilder.setLength(0);
			ime.settings.textBuilder.append(ime.settings.inputBuffer);

			// The recognized character goes in at insertPos, which then advances, so a second
			// stroke lands after the first.
			ime.settings.inputBuffer = ime.settings.textBuilder.insert(
					ime.settings.insertPos, firstChar).toString();

			ime.settings.insertPos++;
			ime.settings.commitCount++;
			ime.settings.toggleCount++;
			ime.settings.undoCount++;

			ime.settings.bufferSnapshot = ime.settings.inputBuffer;

			ime.settings.refreshState();
			int cSCount = 0;
			for (int i = 0; i < 10; i++) {

				ime.settings.wordEntries[cSCount].word = c.substring(i,
						i + 1);

				// Entry i gets frequency i + 4, so entry 0 has 4, and source "h", which the touch
				// code checks to decide whether to commit the first candidate.
				ime.settings.wordEntries[cSCount].frequency = cSCount + 4;
				ime.settings.wordEntries[cSCount].source = "h";
				ime.settings.wordEntries[cSCount].pinyin = ime.settings.wordEntries[cSCount].word;
				ime.settings.wordEntries[cSCount].hits = 1;
				cSCount++;
			}

			ime.settings.rebuildCandidates(
					ime.settings.candidateEntries, cSCount,
					ime.settings.wordEntries);

			// The first candidate also fills the top cell of wordGrid and firstCandidate, the
			// value committed later on a tap or on entering handwriting mode.
			ime.settings.wordGrid[0][0].code = ime.settings.wordEntries[0].word;
			ime.settings.wordGrid[0][0].word = ime.settings.wordEntries[0].word;
			ime.settings.wordGrid[0][0].pinyin = ime.settings.wordEntries[0].frequency;
			ime.settings.firstCandidate = ime.settings.wordEntries[0].word;
			ime.settings.lastFirstWord = ime.settings.wordEntries[0].word;

			// With input style 3 on pageIndex 1, zhuyinFlag 0, and a buffer starting with neither
			// questionMark nor apostrophe, both halves of pairState take the first candidate.
			if (ime.settings.getInputStyle() == 3
					&& ime.settings.pageIndex == 1) {

				if (ime.settings.zhuyinFlag == 0) {

					if (ime.settings.inputBuffer
							.substring(0, 1)
							.equals(ime.settings.questionMark) == false) {

						if (ime.settings.inputBuffer
								.substring(
										0,
										1).equals(ime.settings.apostrophe) == false) {

							ime.settings.pairState.pairLeft = ime.settings.wordEntries[0].word;
							ime.settings.pairState.pairRight = ime.settings.pairState.pairLeft;
						}
					}
				}
			}
		}

		ime.updateInputView();
	}

	/**
	 * Emits pressedKeyIndex, using the repeat key's top-left corner for the nearby-code lookup and
	 * lastKeyTime as the time; it returns whether a repeat was active.
	 */
	final boolean repeatPendingKey() {

		boolean result = false;
		if (repeatKeyIndex != -1) {

			Key key = keys[repeatKeyIndex];
			pressKey(pressedKeyIndex, key.x, key.y, lastKeyTime);
			result = true;
		}
		return result;
	}

	/**
	 * MSG_CLEAR_PREVIEW is left pending, so a scheduled preview hide still runs.
	 */
	private void cancelPendingMessages() {

		handler.removeMessages(MSG_REPEAT);
		handler.removeMessages(MSG_LONGPRESS);
		handler.removeMessages(MSG_SHOW_PREVIEW);
		handler.removeMessages(MSG_HWWINDOWHIDDEN);
	}

	/**
	 * Acts only when the popup is showing; the full redraw removes the dimming layer.
	 */
	final void dismissPopup() {

		boolean opened = popupKeyboardWindow.isShowing();
		if (opened) {

			popupKeyboardWindow.dismiss();
			popupShowing = false;
			invalidateAllKeys();
		}
	}

	/**
	 * Ends any multi-tap cycle; lastKeyTime -1 places the next tap outside the 800 ms window,
	 * because event times are uptime milliseconds.
	 */
	private void resetKeyState() {

		lastKeyIndex = -1;
		codeIndex = 0;
		lastKeyTime = -1;
		multiCodeKey = false;
	}

	public final int getLeftPadding() {
		return this.leftPadding;
	}

	/**
	 * Repaints one key into the buffer right away and invalidates only its rectangle on screen;
	 * out-of-range indexes, including -1, are ignored.
	 */
	public final void invalidateKey(int sKeyIndex) {

		if (keys != null && sKeyIndex >= 0 && sKeyIndex < keys.length) {

			final Key key = keys[sKeyIndex];
			invalidKey = key;
			// The union keeps any earlier dirty area, in which case drawKeyboard repaints every
			// key that area touches, not just this one.
			invalidRect.union(key.x + leftPadding, key.y + topPadding, key.x
					+ key.width + leftPadding, key.y + key.height + topPadding);
			drawKeyboard();
			invalidate(key.x + leftPadding, key.y + topPadding, key.x
					+ key.width + leftPadding, key.y + key.height + topPadding);
		}
	}

	/**
	 * Installs a new layout: clears the old highlight and timers, copies the keys into an array,
	 * marks the buffer dirty, derives proximityThreshold, empties popupCache and marks the touch
	 * released. When capsLockOn is 1 it also loads skin bitmaps and icons from the skin directory.
	 */
	@SuppressWarnings("deprecation")
	public final void setKeyboard(Keyboard sKeyboard) {

		if (keyboard != null) {

			updatePressedKey(-1);
		}

		cancelPendingMessages();

		keyboard = sKeyboard;
		List<Key> keyList = keyboard.getKeys();
		// The array copy is what findKeyIndex, drawKeyboard and the touch code index into.
		this.keys = keyList.toArray(new Key[keyList.size()]);
		requestLayout();
		bufferDirty = true;
		invalidateAllKeys();

		if (sKeyboard != null && this.keys != null) {

			int totalKeyLength = 0;
			final Key[] keys = this.keys;
			final int keyCount = keys.length;
			Key key;
			for (int i = 0; i < keyCount; i++) {

				key = keys[i];
				int shortSide = Math.min(key.width, key.height);
				totalKeyLength += key.gap + shortSide;
			}
			if (totalKeyLength >= 0 && keyCount != 0) {

				// The threshold is 1.4 times the average of gap plus shorter side, squared: ten 80
				// by 100 keys with gap 0 give 800 * 1.4 / 10 = 112, or 12544.
				proximityThreshold = (int) (totalKeyLength * 1.4f / keyCount);
				proximityThreshold *= proximityThreshold;
			}
		}

		popupCache.clear();

		// Marks the touch released, so events left over from a touch on the previous layout are
		// ignored until the next down.
		keyReleased = true;

		// 加载皮肤图片
		if (ime.settings.capsLockOn == 1) {

			// The background file is chosen from the keyboard state name, and the matching png is
			// read from the skin directory.
			String bgFile = "";
			Resources res;
			String kbResID = ime.getKeyboardStateName();
			if (kbResID.equals("kb_state")) {
				bgFile = "kbbg_state.png";
			} else if (kbResID.equals("kb_state_hp")) {
				bgFile = "kbbg_state_hp.png";
			} else if (kbResID.equals("kb_qwert")) {
				bgFile = "kbbg_qwert.png";
			} else if (kbResID.equals("kb_qwert_hp")) {
				bgFile = "kbbg_qwert_hp.png";
			} else if (kbResID.equals("kb_qwert_t")) {
				bgFile = "kbbg_qwert_t.png";
			} else if (kbResID.equals("kb_qwert_t_sp")) {
				bgFile = "kbbg_qwert_t_sp.png";
			} else if (kbResID.equals("kb_qwert_t_jg")) {
				bgFile = "kbbg_qwert_t_jg.png";
			} else if (kbResID.equals("kb_symbol")) {
				bgFile = "kbbg_symbol.png";
			} else if (kbResID.equals("kb_symbol_hp")) {
				bgFile = "kbbg_symbol_hp.png";
			} else if (kbResID.equals("kb_symbol_t")) {
				bgFile = "kbbg_symbol_t.png";
			} else if (kbResID.equals("kb_symbol_bq")) {
				bgFile = "kbbg_symbol_bq.png";
			} else if (kbResID.equals("kb_fz")) {
				bgFile = "kbbg_fz.png";
			} else if (kbResID.equals("kb_fz_hp")) {
				bgFile = "kbbg_fz_hp.png";
			} else if (kbResID.equals("kb_t_fz")) {
				bgFile = "kbbg_fz_t.png";
			} else if (kbResID.equals("kb_t_fz_sp")) {
				bgFile = "kbbg_fz_t_sp.png";
			} else if (kbResID.equals("kb_t_fz_jg")) {
				bgFile = "kbbg_fz_t_jg.png";
			} else if (kbResID.equals("kb_qwert_zy")) {
				bgFile = "kbbg_qwert_zy.png";
			} else if (kbResID.equals("kb_qwert_t_zy")) {
				bgFile = "kbbg_qwert_t_zy.png";
			}

			bgImage = BitmapFactory.decodeFile((externalDir
					+ "//znlxlm//" + ime.settings.skinDirName + "/" + bgFile));

			res = ime.getResources();
			Bitmap shiftUp = BitmapFactory.decodeFile((externalDir
					+ "//znlxlm//" + ime.settings.skinDirName + "/" + "sym_keyboard_shift.png"));

			if (shiftUp != null) {
				// Declaring the bitmap at half the screen density makes BitmapDrawable scale it up
				// twice: at 320 dpi the bitmap is marked 160, so a 50 px image reports 100 px.
				shiftUp.setDensity((res.getDisplayMetrics().densityDpi) / 2);
				shiftDrawable = new BitmapDrawable(res, shiftUp);
			}

			Bitmap shiftDown = BitmapFactory.decodeFile((externalDir
					+ "//znlxlm//" + ime.settings.skinDirName + "/" + "sym_keyboard_shift_on.png"));

			if (shiftDown != null) {
				shiftDown.setDensity((res.getDisplayMetrics().densityDpi) / 2);
				shiftOnDrawable = new BitmapDrawable(res, shiftDown);
			}

			Bitmap input2CN = BitmapFactory.decodeFile((externalDir
					+ "//znlxlm//" + ime.settings.skinDirName + "/" + "icon_inputmod_cn.png"));

			if (input2CN != null) {
				input2CN.setDensity((res.getDisplayMetrics().densityDpi) / 2);
				inputCnDrawable = new BitmapDrawable(res, input2CN);
			}

			Bitmap input2EN = BitmapFactory.decodeFile((externalDir
					+ "//znlxlm//" + ime.settings.skinDirName + "/" + "icon_inputmod_en.png"));

			if (input2EN != null) {
				input2EN.setDensity((res.getDisplayMetrics().densityDpi) / 2);
				inputEnDrawable = new BitmapDrawable(res, input2EN);
			}

			Bitmap input2EN2 = BitmapFactory.decodeFile((externalDir
					+ "//znlxlm//" + ime.settings.skinDirName + "/" + "icon_inputmod_en_abc.png"));

			if (input2EN2 != null) {
				input2EN2.setDensity((res.getDisplayMetrics().densityDpi) / 2);
				inputEnAbcDrawable = new BitmapDrawable(res, input2EN2);
			}
		}

		// With a skin background loaded, both key backgrounds switch to the
		// keybg_simple_only_press and keybg_func_def_only_press resources.
		if (ime.settings.capsLockOn == 1) {

			if (bgImage != null) {

				keyBackground = getResources().getDrawable(
						R.drawable.keybg_simple_only_press);
				functionKeyBackground = getResources().getDrawable(
						R.drawable.keybg_func_def_only_press);
			}
		}

		// The custom background is loaded for ghostOn as well as capsLockOn, and onDraw scales it
		// over the whole view.
		if (ime.settings.ghostOn == 1 || ime.settings.capsLockOn == 1) {

			customBgImage = BitmapFactory.decodeFile((externalDir
					+ "//znlxlm//" + ime.settings.skinDirName + "/" + "nzkbbg_zdy.png"));
		}
	}

	public void setSoftKeyboard(SoftKeyboard pc) {
		ime = pc;
	}

	public final void setKeyListener(ImeCallback si) {

		this.keyListener = si;
	}

	/**
	 * Shows the mini keyboard of popupKey above the key, right-aligned with it. The view is
	 * inflated once per key and cached. The mini KeyboardView shares ime, reports keys through a
	 * PopupKeyListener built on this view, takes this view's shift state and gets offsets so its
	 * previews line up. Returns false when the key has no popupResId.
	 */
	protected boolean showPopupKeyboard(Key popupKey) {

		// Inflate the popup minikeyboard if needed
		int popupLayout = popupKey.popupResId;
		boolean result = false;

		if (popupLayout != 0) {

			popupView = (View) popupCache.get(popupKey);

			if (popupView == null) {

				LayoutInflater inflate = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// The container comes from popupLayoutId and must contain R.id.keyboardView, whose
				// keyboard layout comes from the key's popupResId.
				popupView = inflate.inflate(this.popupLayoutId, null);
				popupKeyboardView = (KeyboardView) popupView
						.findViewById(R.id.keyboardView);
				popupKeyboardView.setSoftKeyboard(ime);

				View closeButton = popupView
						.findViewById(R.id.closeButton);

				if (closeButton != null) {

					closeButton.setOnClickListener(this);
				}

				popupKeyboardView.keyListener = new PopupKeyListener(this);

				Keyboard keyboard;

				if (popupKey.popupCharacters != null) {

					// Building from popupCharacters gives one key per character; -1 columns lets
					// rows hold as many keys as fit.
					keyboard = new Keyboard(getContext(), popupLayout,
							popupKey.popupCharacters, -1, getPaddingLeft()
									+ getPaddingRight());
				}
				else {

					keyboard = new Keyboard(getContext(), popupLayout);
				}

				popupKeyboardView.setKeyboard(keyboard);
				popupKeyboardView.anchorView = this;

				// Measured once, at most this view's size; the cached measurement is reused for
				// placement on later openings.
				popupView.measure(MeasureSpec.makeMeasureSpec(getWidth(),
						MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(
						getHeight(), MeasureSpec.AT_MOST));
				popupCache.put(popupKey, popupView);

			}
			else {

				popupKeyboardView = (KeyboardView) popupView
						.findViewById(R.id.keyboardView);
			}

			getLocationInWindow(location);
			popupAnchorX = popupKey.x + this.leftPadding;
			popupAnchorY = popupKey.y + topPadding;
			// Right edge aligned with the key and bottom on the key's top: a key at x 300, 60
			// wide, with a 200 px popup and no padding gives x 160.
			popupAnchorX = popupAnchorX + popupKey.width
					- popupView.getMeasuredWidth();

			popupAnchorY = popupAnchorY - popupView.getMeasuredHeight();

			final int p0 = popupAnchorX + popupView.getPaddingRight();
			final int screenX = location[0] + p0;
			final int p1 = popupAnchorY + popupView.getPaddingBottom();
			final int screenY = location[1] + p1;

			KeyboardView popupKeyboard = popupKeyboardView;
			// These offsets let the mini keyboard's showPreview place bubbles in this window's
			// coordinates; the x offset is clamped at 0.
			popupKeyboard.popupOffsetX = screenX < 0 ? 0 : screenX;
			popupKeyboard.popupOffsetY = screenY;

			// A preview left open on the cached mini keyboard from an earlier opening is closed
			// first.
			if (popupKeyboard.previewPopup.isShowing()) {

				popupKeyboard.previewPopup.dismiss();
			}

			popupKeyboardView.setShifted(isShifted());

			popupKeyboardWindow.setContentView(popupView);
			popupKeyboardWindow.setWidth(popupView.getMeasuredWidth());
			popupKeyboardWindow.setHeight(popupView.getMeasuredHeight());

			popupKeyboardWindow.showAtLocation(this, Gravity.NO_GRAVITY,
					screenX, screenY);

			// popupShowing makes handleTouch ignore the main view's touches and makes drawKeyboard
			// dim the keys.
			popupShowing = true;
			invalidateAllKeys();

			result = true;
		}

		return result;
	}

	/**
	 * Forwards to the keyboard and redraws when the state changed; the return value is false in
	 * every case.
	 */
	public final boolean setShifted(boolean shifted) {
		if (keyboard != null) {

			if (keyboard.setShifted(shifted)) {

				invalidateAllKeys();
			}
		}
		return false;
	}

	protected final ImeCallback getKeyListener() {

		return this.keyListener;
	}

	public final void setVerticalShift(int amount) {
		verticalShift = amount;
	}

	public final void setPopupEnabled(boolean enabled) {

		this.popupEnabled = enabled;
	}

	public final Keyboard getKeyboard() {

		return keyboard;
	}

	public final boolean isShifted() {

		if (keyboard != null) {

			return keyboard.isShifted();
		}
		return false;
	}

	/**
	 * Marks the whole view dirty; the redraw happens in onDraw, which calls drawKeyboard because
	 * invalidated is set.
	 */
	public final void invalidateAllKeys() {

		invalidRect.union(0, 0, getWidth(), getHeight());
		invalidated = true;
		invalidate();
	}

	/**
	 * Returns the first key whose first code is 32, or -1 when there is none.
	 */
	public final int getSpaceKeyIndex() {

		for (int i = 0; i < keys.length; i++) {

			if (keys[i].codes[0] == 32) {

				return i;
			}
		}
		return -1;
	}

	/**
	 * Stops key repeat and every pending message except the preview clear, then redraws.
	 */
	final void cancelKeyRepeat() {

		repeatKeyIndex = -1;
		cancelPendingMessages();
		invalidateAllKeys();
	}

	/**
	 * Same teardown as ACTION_CANCEL: handwriting mode ends, popup closes, and the touch is marked
	 * released so no key is emitted.
	 */
	final void closeKeyboard() {

		inputMode = 0;
		cancelPendingMessages();
		dismissPopup();
		keyReleased = true;

		updatePressedKey(-1);
		invalidateKey(pressedKeyIndex);
	}

	/**
	 * Recognizes any pending stroke before clearing it, so finishing input does not drop
	 * handwriting.
	 */
	public final void finishInput() {

		commitSwipeInput();
		resetMode();
	}

	/**
	 * Clears the stroke helper when there is one and returns to normal mode with a full redraw,
	 * which removes the drawn path.
	 */
	public final void resetMode() {

		if (ime != null) {

			if (ime.auxHelper != null) {

				ime.auxHelper.clear();
			}
		}

		inputMode = 0;
		invalidateAllKeys();
	}

	protected final void notifySwipeLeft() {

		keyListener.swipeLeft();
	}
	protected final void notifySwipeRight() {

		keyListener.swipeRight();
	}
	protected final void notifySwipeUp() {

		keyListener.swipeUp();
	}
	protected final void notifySwipeDown() {

		keyListener.swipeDown();
	}

	/**
	 * Dropping the buffer is enough because drawKeyboard creates a new one when bufferBitmap is
	 * null.
	 */
	public final void releaseResources() {

		if (previewPopup.isShowing()) previewPopup.dismiss();

		cancelPendingMessages();
		dismissPopup();
		bufferBitmap = null;
		bufferCanvas = null;
		popupCache.clear();
	}

	/**
	 * Bound to the mini keyboard's close button in showPopupKeyboard.
	 */
	@Override
	public void onClick(View v) {
		dismissPopup();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		releaseResources();
	}

	/**
	 * Layers the custom background, then the skin background below topPadding, then the key
	 * buffer. ime.refreshOverlay runs before the keys when verticalShift is 0, and after them when
	 * it is positive. The background bitmaps are rescaled to the view size on every draw.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (ime.settings.glowFlag == 1 && verticalShift == 0) {

			if (ime.popupWindow.isShowing() == false) {

				ime.refreshOverlay();
			}
		}
		if (ime.settings.ghostOn == 1 || ime.settings.capsLockOn == 1) {

			if (customBgImage != null) {
				Bitmap scaledBmp = Bitmap.createScaledBitmap(customBgImage,
						getWidth(), getHeight(), false);
				canvas.drawBitmap(scaledBmp, 0, 0, null);
			}
		}
		if (ime.settings.capsLockOn == 1) {

			if (bgImage != null) {

				Bitmap scaledBmp = Bitmap.createScaledBitmap(bgImage,
						getWidth(), getHeight() - topPadding, false);
				canvas.drawBitmap(scaledBmp, 0, topPadding, null);
			}
		}

		// The buffer is repainted only when dirty; otherwise the last rendering is reused as is.
		if (invalidated || bufferBitmap == null || bufferDirty) {
			drawKeyboard();
		}
		canvas.drawBitmap(bufferBitmap, 0, 0, null);

		if (ime.settings.glowFlag == 1 && verticalShift > 0) {

			if (!ime.popupWindow.isShowing() && !ime.menuPopup.isShowing()) {

				ime.refreshOverlay();
			}
		}
	}

	/**
	 * Sets paddings as fractions of the keyboard height (moveCount and moveStep over 80) and of
	 * the current width (prevX and prevY over 40), then measures as the keyboard plus paddings. A
	 * height of 800 with moveCount 8 gives topPadding 80.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// With glowFlag 1, verticalShift is added on top, which moves the keys down.
		if (ime.settings.glowFlag == 1) {

			this.topPadding = ((keyboard == null ? 0 : keyboard.getHeight()) * ime.settings.moveCount / 80)
					+ verticalShift;
		}
		else {

			this.topPadding = (keyboard == null ? 0 : keyboard.getHeight())
					* ime.settings.moveCount / 80;
		}
		this.bottomPadding = (keyboard == null ? 0 : keyboard.getHeight())
				* ime.settings.moveStep / 80;
		// getWidth returns the width from the last layout, so these side paddings are 0 on the
		// first measure; 1080 px with prevX 2 gives 54.
		this.leftPadding = this.getWidth()
				* ime.settings.prevX / 40;
		this.rightPadding = this.getWidth()
				* ime.settings.prevY / 40;
		// With scrollPos 1 an extra visibleRows/40 of the width goes to the left side when
		// scrollStep is 1 and to the right side otherwise.
		if (ime.settings.scrollPos == 1) {

			if (ime.settings.scrollStep == 1) {
				this.leftPadding = this.leftPadding + this.getWidth()
						* ime.settings.visibleRows / 40;

			} else {

				this.rightPadding = this.rightPadding + this.getWidth()
						* ime.settings.visibleRows / 40;
			}
		}

		if (keyboard == null) {

			setMeasuredDimension(this.leftPadding + this.rightPadding,
					this.topPadding + this.bottomPadding);
		}
		else {

			setMeasuredDimension(keyboard.getMinWidth() + this.leftPadding + this.rightPadding,
					keyboard.getHeight() + this.topPadding + this.bottomPadding);
		}
	}

	/**
	 * Dropping the buffer makes drawKeyboard create one at the new size on the next draw.
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);
		bufferBitmap = null;
	}

	/**
	 * Reduces multi-touch to a single pointer before handleTouch. A change in finger count sets
	 * ignoreTouch and sends a synthetic up at the current position when down to one finger. With
	 * more fingers, it sends a synthetic up at the first finger's last position, then a synthetic
	 * down at the second finger. Events that keep several fingers down are consumed without
	 * processing.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent me) {

		int pointerCount = me.getPointerCount();
		int action = me.getAction();
		long time = me.getEventTime();
		int status = 0;

		if (pointerCount != lastPointerCount) {
			ignoreTouch = true;

			if (pointerCount == 1) {
				// 多指变为单指：对当前位置补发一个抬起事件
				if (!keyReleased) {
					// The synthetic up ends the held key before later single-finger events are
					// processed.
					MotionEvent up = MotionEvent.obtain(time, time, MotionEvent.ACTION_UP,
							me.getX(), me.getY(), me.getMetaState());
					status = handleTouch(up, true) ? 1 : 0;
					up.recycle();
				}
			} else {
				// 单指变为多指：先结束第一指，再以第二指按下
				if (!keyReleased) {
					// The first finger is ended at its last recorded position, not where the
					// multi-finger event reports it.
					MotionEvent up = MotionEvent.obtain(time, time, MotionEvent.ACTION_UP,
							this.firstTouchX, this.firstTouchY, me.getMetaState());
					handleTouch(up, true);
					up.recycle();
				}
				this.secondTouchX = me.getX(1);
				this.secondTouchY = me.getY(1);

				// The down is sent while ignoreTouch is true, so it gets press feedback but no
				// long-press timer, and its release skips swipe classification.
				MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN,
						this.secondTouchX, this.secondTouchY, me.getMetaState());
				handleTouch(down, false);
				down.recycle();
				status = 1;
			}

		} else if (pointerCount == 1) {
			this.firstTouchX = me.getX();
			this.firstTouchY = me.getY();
			ignoreTouch = false;
			// An up after the touch was already released is not forwarded; any other single-finger
			// event is.
			if (!keyReleased || MotionEvent.ACTION_UP != action) {

				status = handleTouch(me, false) ? 1 : 0;
			}
		} else {
			ignoreTouch = true;
			status = 1;
		}
		// Stored so the next event can detect a change in finger count.
		lastPointerCount = pointerCount;
		return status != 0;
	}

	public final int getVerticalShift() {
		return verticalShift;
	}
}
