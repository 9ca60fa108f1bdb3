/*
 * Draws a soft keyboard from an android Keyboard's key list into an off-screen bitmap and turns
 * touches into key actions for a KeyActionListener. onTouchEvent reduces pointer-count changes to
 * single-pointer events for handleTouch. handleTouch finds the key with nearestKeyIndex and
 * highlights it through setPressedKey and showPreview. It posts delayed handler messages for key
 * repeat and long press, and on release either records a swipe direction in
 * softKeyboard.compositionMode or calls processKey. Moves can switch into handwriting mode, whose
 * strokes go to softKeyboard.handwritingRecognizer and are committed into softKeyboard.inputState2
 * by commitHandwriting. setSoftKeyboard must be called before setKeyboard, and setKeyboard before
 * any touch or draw, because those paths read softKeyboard, keyboard and keys without null checks.
 */
package com.dalsalix.softkeyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputConnection;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyboardView
  extends View
  implements View.OnClickListener
{
  /**
   * Static, so every instance shares one skin image. Any view's setKeyboard with keybSkinPng 1
   * reloads it, and onDraw scales it under the keys.
   */
  private static Bitmap backgroundBitmap = null;
  /**
   * Sent with code -5 to onGrantResult in processKey just before the next code of a cycling
   * multi-code key is sent.
   */
  private static final int[] deleteCodes = { -5 };
  /**
   * Drawable state put on the preview background in showPreview when the key has a popup resource.
   */
  private static final int[] longPressableState = { R.attr.state_long_pressable };
  /**
   * System long-press delay. Message 4 is posted with this delay on a key down and again each time
   * the finger enters a new key.
   */
  private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
  /**
   * Capacity of keyDistances and of the code array that processKey fills, so at most 12 nearby
   * codes are ranked.
   */
  private static int nearestCount = 12;
  private static Bitmap customBackgroundBitmap = null;
  /**
   * Passed with shadowRadius and shadowColor to setShadowLayer for main labels and hint labels.
   */
  private float shadowDx, shadowDy;//文字阴影偏移
  /**
   * Array copy of keyboard.getKeys() made in setKeyboard. Every key index in this class points
   * into it, with -1 meaning no key.
   */
  Keyboard.Key[] keys;
  /**
   * Gets onPress, onKey, onText, onRelease, onGrantResult and the swipe calls. handleLongPress
   * puts a PopupActionListener here for popup views.
   */
  KeyActionListener keyActionListener;
  /**
   * Root folder from which setKeyboard reads the skin images, under a subfolder named by
   * gKeybSkinWg.
   */
  public final String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();//存储卡路径

  public int gestureMode = 0;//0非手写，1手写
  /**
   * Set to 0 on down, up and move. drawKeys draws a line from the down point to the last point
   * only while it is 1.
   */
  private int swipeState = 0;
  /**
   * Key currently drawn as pressed. setPressedKey compares the old value with the new one to
   * release, press and redraw only on a change.
   */
  private int pressedKey = -1;//-1為無按鍵
  private int paddingLeft = 0;
  private int paddingRight = 0;
  private int paddingTop = 0;
  private int paddingBottom = 0;
  /**
   * Maps a Keyboard.Key to its inflated popup view, so handleLongPress inflates a popup once per
   * key. It is cleared by setKeyboard and releasePopup.
   */
  private Map popupCache;
  /**
   * While true, drawKeys dims the whole view, and handleTouch drops every action except cancel.
   */
  private boolean popupShowing = false;//false非彈出,true彈出
  /**
   * Stores the popUpMotionEvent flag of the last handleTouch call. onTouchEvent passes true for
   * the extra events it makes when the pointer count changes.
   */
  boolean fromPopup;
  private int popupLeft;//popup left
  private int popupTop;//popup top
  int currentKey;//当前按鍵
  int downKey;//手指在下的按鍵
  /**
   * Recomputed on each onTouchEvent. It is true only for the events handled when the pointer count
   * has just changed, and it makes ACTION_UP skip swipe detection.
   */
  private boolean isMultiTouch; 
  /**
   * Starts at 1, so the first single-finger event goes straight to handleTouch.
   */
  private int lastPointerCount;
  /**
   * Last position of a single-finger event with an unchanged pointer count. A synthesised up is
   * placed here when a second finger lands.
   */
  private float lastTouchX;
  private float lastTouchY;
  private Keyboard keyboard;//當前鍵盤
  /**
   * Squared distance in pixels, set by setKeyboard. nearestKeyIndex compares it with
   * Key.squaredDistanceFrom.
   */
  private int proximityLimit;
  Paint labelPaint;
  /**
   * Union of the areas still to repaint, in view coordinates that include the padding. drawKeys
   * clips the buffer canvas to it and then empties it.
   */
  private Rect dirtyRect;
  /**
   * Set by invalidateAll and cleared by drawKeys. When it is set, onDraw repaints the buffer
   * before blitting it.
   */
  private boolean needsRedraw;
  private Canvas bufferCanvas;//backgroundBitmap,keyBackground and text画布
  private Bitmap bufferBitmap;
  /**
   * Set by setKeyboard. It makes drawKeys check the bitmap against the view size, recreate it when
   * needed and repaint every key.
   */
  private boolean bufferDirty;
  /**
   * These five icons are loaded from skin files in setKeyboard and remain null until a file
   * decodes. drawKeys falls back to packaged shift drawables while the shift ones are null.
   */
  private Drawable shiftIcon;
  private Drawable shiftOnIcon;
  private Drawable cnIcon;
  private Drawable enIcon;
  private Drawable enAbcIcon;
  /**
   * 0 for the main keyboard. In floating mode onMeasure adds it to paddingTop, and onDraw uses it
   * to tell the main view from the others.
   */
  private int keyboardMode = 0;
  /**
   * Reused output buffer for getLocationInWindow and getLocationOnScreen.
   */
  private final int[] location = new int[2];
  /**
   * With pendingTime, names the key last sent by processKey. handleTouch uses it to see whether a
   * new tap hits the same multi-code key within 800 ms.
   */
  private int pendingKeyIndex;//掛起該鍵碼的index
  private long pendingTime;//掛起該鍵碼的時間
  private boolean popupAbove = false;
  private int[] pendingKeys;//掛起的key array
  private int previewTextSize;//预览TextView的字體大小
  private boolean previewEnabled = true;//预览功能開關
  private boolean keyPreviewOn = true;
  TextView previewText;//预览升起的TextView
  private PopupWindow miniPopup;//小鍵盤popup
  private PopupWindow previewPopup;//预览PopupWindow
  private int previewOffset;//预览的偏移量
  private int previewHeight;
  /**
   * Set on a popup's KeyboardView by handleLongPress to where the mini keyboard opens. showPreview
   * adds it so previews land over the popup rather than over the window origin.
   */
  private int popupOffsetY;
  private int popupOffsetX;
  private KeyboardView popupKeyboardView;//popup鍵盤
  private View popupView;//popup pane
  private View parentView;//该view
  private Paint keyPaint;//所有key画笔
  private Drawable keyBgFunc;//按鈕背景，功能鍵
  private Drawable keyBgSimple;//按鈕背景，普通鍵
  private Rect keyPadding;//按鈕的Padding值
  private Rect clipBounds;//画圖的重繪區域
  /**
   * Read from the theme, default 0.5. While a popup shows, drawKeys covers the keys with black at
   * alpha (int)(255 * dimAlpha), for example 127 for 0.5.
   */
  private float dimAlpha;//遮罩透明度
  /**
   * Index into key.codes of the code to send on the next tap. handleTouch sets it to -1 on a first
   * tap, processKey turns -1 into 0, and resetPending sets 0.
   */
  private int pendingCodeIndex;//掛起該鍵碼的index
  /**
   * Set on a down on a key with more than one code. processKey and showPreview then use
   * pendingCodeIndex instead of codes[0].
   */
  private boolean useCodeCycle;//是否循環鍵碼

  /**
   * Gets every event passed to handleTouch. pastTimes[0] is cleared first on each down.
   */
  MotionTracker motionTracker;
  private int textSizeSmall;//小号字体的大小
  private int textSizeLarge;//大号字体的大小
  int downX;//按下時的x
  private long lastTime;//上一次时间
  int downY;//按下時的y
  private long holdTime;//手指在中間按鍵停留的時間
  private boolean useProximity;//是否允许距离接近的鍵鈕
  /**
   * KeyboardHandler bound to this view. Messages posted here: 1 with the key index in arg1 after
   * 10 ms, 2 after 25 ms when the highlight clears, 3 after 500 ms on a repeatable key, 4 with the
   * motion event after the long-press timeout, and 5 after a handwriting stroke.
   */
  Handler handler;
  private int lastX;//上一次触摸的x
  private long downTime;//按下時的time
  private int touchOffsetY;//触摸处的Y偏移量
  private int prevKey;//前一個按鍵
  /**
   * While true, handleTouch ignores moves and ups until the next down or cancel. It is set by
   * setKeyboard, by a shown long-press popup and by cancel.
   */
  boolean ignoreTouch;
  private int prevX;//前一個x
  private int prevY;//前一個y
  private int repeatKey; //重复的key index
  /**
   * Time the finger has spent on currentKey since it last entered that key. It is summed per event
   * on moves and on the final up.
   */
  private long accumTime;
  /**
   * 500 density-independent pixels converted to pixels, for example 1000 at density 2.
   */
  int swipeThreshold;

  private Context context;
  private int hintColor; //提示字符
  private int labelColor; //文本顏色
  private int altColor;
  private int shadowColor;//shadow
  private float shadowRadius;//shadowR
  /**
   * Runs parallel to the nearest-code array that nearestKeyIndex fills. It holds squared distances
   * in ascending order, with Integer.MAX_VALUE in free slots.
   */
  private int[] keyDistances;
  /**
   * Holds the single character of the cycling code that showPreview displays.
   */
  private StringBuilder labelBuilder;

  /**
   * Position of the preview popup in window coordinates, plus any popupOffset, computed by
   * showPreview.
   */
  private int popupX, popupY;

  private int lastY;//上一次触摸的y

  boolean ready; 
  /**
   * Layout inflated for long-press mini keyboards. openPopupIfRequired does nothing while it is 0.
   */
  int popupLayoutRes; 
  
  private AccessibilityManager accessibilityManager;
  private AudioManager audioManager;
  /**
   * Key last passed to invalidateKey. drawKeys uses it to repaint only that key when the clip fits
   * inside the key, then clears it.
   */
  private Keyboard.Key invalidKey;
  /**
   * Input service whose inputState2 settings drive drawing, measuring and touch handling. It must
   * be set before setKeyboard, layout or touches.
   */
  public SoftKeyboard softKeyboard;
  /**
   * Gets every touch that is not filtered out. When it consumes an event, the pressed key and
   * messages 3 and 4 are dropped.
   */
  private GestureDetector gestureDetector;//手势工具
  
  public KeyboardView(Context context, AttributeSet attrs)
  { 
    // Uses the keyboardViewStyle theme attribute as the default style.
    this(context, attrs, R.attr.keyboardViewStyle); 
  }

  public KeyboardView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    paddingLeft = 0;
    paddingRight = 0;
    paddingTop = 0;
    paddingBottom = 0;
    keyboardMode = 0;
    previewEnabled = true;
    keyPreviewOn = true;
    gestureMode = 0;
    swipeState = 0;
    pressedKey = -1;
    handler = new KeyboardHandler(this);
    dirtyRect = new Rect();
    labelPaint = new Paint();
    currentKey = -1; 
    downKey = -1;
    repeatKey = -1;
    motionTracker = new MotionTracker();
    isMultiTouch = false;
    lastPointerCount = 1; 
    keyDistances = new int[nearestCount];
    labelBuilder = new StringBuilder(1);
    pendingKeys = new int[14];
    needsRedraw = false;
    clipBounds = new Rect(0, 0, 0, 0);
    
    this.context = context;

    // Only attributes present in the style are visited. An absent attribute leaves its field at
    // Java's default (0 or null), not at the default argument given in the switch.
    TypedArray typedArray = context.obtainStyledAttributes(attrs, KeyboardViewStyleable.keyboardViewAttrs, defStyle, 0);
    LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService("layout_inflater");
    int count = typedArray.getIndexCount();
    int previewLayout = 0;
    for (int i = 0; i < count; i++) {
      int num = typedArray.getIndex(i);
      switch (num) {
      case 12:
        touchOffsetY = typedArray.getDimensionPixelOffset(num, 0);
        break;
      case 11:
        previewHeight = typedArray.getDimensionPixelSize(num, 80); // 获得尺寸属性的值
        break;
      case 10:
        previewOffset = typedArray.getDimensionPixelOffset(num, 0);
        break;
      case 8: // 字符预览图
        previewLayout = typedArray.getResourceId(num, 0);// 获取一个给定指标的有效的资源ID值
        break;
      case 7:
        altColor = typedArray.getColor(num, -1157627649);
        break;
      case 6: // 提示字符颜色
        hintColor = typedArray.getColor(num, -16777216);
        break;
      case 5: // 字符颜色
        labelColor = typedArray.getColor(num, -16777216);
        break;      
      case 4: // 小型按键大小
        textSizeSmall = typedArray.getDimensionPixelSize(num, 14);
        break;      
      case 3: // 按键字体
        textSizeLarge = typedArray.getDimensionPixelSize(num, 18);
        break;
      case 2: // 背景功能
        keyBgFunc = typedArray.getDrawable(num);
        break;            
      case 1: // 普通按
        keyBgSimple = typedArray.getDrawable(num);
        break;
      case 13:
        popupLayoutRes = typedArray.getResourceId(num, 0);
        break;
      case 14:
        shadowColor = typedArray.getColor(num, 0);
        break;
      case 15:
       shadowRadius = typedArray.getFloat(num, 0.0F);
       break;
      }
    }
    // Function keys share the normal key background when the style gives none for them.
    if (keyBgFunc == null) { 
      keyBgFunc = keyBgSimple;
    }
    typedArray.recycle();
    // Index 10 of the theme attributes gives the dim alpha, 0.5 by default.
    typedArray = context.obtainStyledAttributes(KeyboardViewStyleable.themeAttrs);
    dimAlpha = typedArray.getFloat(10, 0.5F);
    typedArray.recycle();
    
    previewPopup = new PopupWindow(context);

    // Without a preview layout previewText stays null and previewEnabled is false, so
    // setPressedKey never schedules a preview.
    if (previewLayout != 0) {
      previewText = (TextView)layoutInflater.inflate(previewLayout, null);
      previewTextSize = (int)previewText.getTextSize();//getTextSize()：返回文本大小(以像素为单位)。
      previewPopup.setContentView(previewText);//设置PopupWindow的内容
      previewPopup.setBackgroundDrawable(null);//背景空
    }
    else {
      previewEnabled = false; 
    }
    
    // The preview must not take touches, or it would steal events from keys under it.
    previewPopup.setTouchable(false);//设置弹出的PopupWindow对用户是否可触摸，true为可触摸，false为不可触摸
    
   
    miniPopup = new PopupWindow(context);
    miniPopup.setBackgroundDrawable(null);
    miniPopup.setAnimationStyle(0);
    parentView = this;
    keyPaint = new Paint();//一大只画笔
    keyPaint.setAntiAlias(true);//设置画笔的锯齿效果
    keyPaint.setTextSize(0.0F);//大小
    keyPaint.setTextAlign(Paint.Align.CENTER);//居中
    keyPaint.setAlpha(255);
    keyPadding = new Rect(0, 0, 0, 0);
    popupCache = new HashMap();//键盘View的集合
    // keyBgSimple must come from the style, because its padding is read here without a null check.
    // drawKeys insets every icon and label by this padding.
    keyBgSimple.getPadding(keyPadding);//获取padding
    swipeThreshold = (int)(500.0F * getResources().getDisplayMetrics().density);
    ready = true;
    accessibilityManager = (AccessibilityManager)context.getSystemService(Context.ACCESSIBILITY_SERVICE);//无障碍管理器
    audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);//音频管理
    // Starts with no pending key, code index 0 and code cycling off.
    resetPending();
    this.gestureDetector = new GestureDetector(getContext(), new GestureListener(this));//新建手势区域
    // Long press is turned off in the detector because this view times long presses itself with
    // message 4.
    this.gestureDetector.setIsLongpressEnabled(false);//设置长时间按下手势是否可用
  }

  /**
   * Returns the key containing (x, y) if one exists, otherwise the closest key within
   * proximityLimit whose first code is above 32, otherwise -1. If nearestKeyCodes is given, it is
   * filled with the codes of qualifying keys in ascending distance. Example: key A at distance 100
   * is inserted at slot 0. Key B at distance 50 then finds 100 > 50 at slot 0, shifts A right and
   * takes slot 0.
   */
  private int nearestKeyIndex(int x, int y, int[] nearestKeyCodes)
  {
	    Keyboard.Key[] keys = this.keys;
	    int nearestKeyIndex = -1;
	    int nearestKeyDistance = proximityLimit + 1;
	    // Free slots hold Integer.MAX_VALUE, so any real distance sorts before them.
	    Arrays.fill(keyDistances, 2147483647);//给keyDistances的元素赋值
	    int[] nearestKeys = keyboard.getNearestKeys(x, y);//得到触摸区域内的所有Key的index
	    int keyCount = nearestKeys.length;
	    int insideKeyIndex = -1;
	    for (int i = 0; i < keyCount; i++) {
	      boolean isInside = false;
	      Keyboard.Key key = keys[nearestKeys[i]];
	      int dist = 0;
	      // Containment is recorded before the filters below, so a containing key whose first code
	      // is 32 or lower is still returned.
	      if ((isInside = key.isInside(x, y)) == true)
	    	  insideKeyIndex = nearestKeys[i];
	      // When useProximity is false, dist stays 0, so only keys that contain the point are
	      // ranked.
	      if ((useProximity && (dist = key.squaredDistanceFrom(x, y)) < proximityLimit) || (isInside)) {
	        // Keys whose first code is 32 or lower are left out of the nearest ranking and the
	        // code list.
	        if (key.codes[0] <= 32) {
	          continue;
	        }
	        int codeLength = key.codes.length;
	        if (dist < nearestKeyDistance) {
	          nearestKeyIndex = nearestKeys[i];
	          nearestKeyDistance = dist;
	        }
	        if (nearestKeyCodes == null) {
	          continue;
	        }
	        for (int j = 0; j < keyDistances.length; 
	          j++) {
	          if (keyDistances[j] > dist) {
	        	// Shifts the tail right by codeLength so all codes of this key fit at slot j.
	        	// Entries pushed past the end of the arrays are lost.
	        	System.arraycopy(keyDistances, j, keyDistances, j + codeLength, keyDistances.length - j - codeLength);
	        	System.arraycopy(nearestKeyCodes, j, nearestKeyCodes, j + codeLength, nearestKeyCodes.length - j - codeLength);
	            for (int k = 0; k < codeLength; 
	              k++) {
	              nearestKeyCodes[(j + k)] = key.codes[k];
	              keyDistances[(j + k)] = dist;
	            }
	            break;
	          }
	        }
	        continue;
	      }
	    }
	    // A containing key wins even when a nearer-ranked key exists.
	    if (insideKeyIndex != -1)
	      return insideKeyIndex;
	    else
	      return nearestKeyIndex;
  }
 
  /**
   * Returns an upper-case String for labels of 1 to 4 characters whose first character is lower
   * case. This happens when the keyboard is shifted, or when keyUpper is 1 with inputMode 1. For
   * example "ab" becomes "AB". "Ab", a 5-character label and a null label come back unchanged.
   */
  private CharSequence toDisplayLabel(CharSequence label) {
    if (((keyboard.isShifted()) || ((softKeyboard.inputState2.keyUpper == 1) && (softKeyboard.inputState2.inputMode == 1))) && (label != null) && (label.length() > 0) && (label.length() <= 4) && 
      (Character.isLowerCase(label.charAt(0)))) {
      return label.toString().toUpperCase();
    }

    return label;
  }

  final void processKey(int keyIndex, int x, int y, long eventTime) {
    // Index -1 or an index past the key array does nothing, so pendingKeyIndex and pendingTime
    // stay as they were.
    if ((keyIndex != -1) && (keyIndex < keys.length)) {//防止超过界限
      Keyboard.Key key = keys[keyIndex];
      // Text keys send their text and then onRelease(-1). No nearest codes and no cycling apply to
      // them.
      if (key.text != null) {
        keyActionListener.onText(key.text);
        keyActionListener.onRelease(-1);
      }
      else {
        int code = key.codes[0]; 
        // The listener gets the codes near the touch point, padded with -1.
        int[] nearestKeys = new int[nearestCount];
        Arrays.fill(nearestKeys, -1);
        nearestKeyIndex(x, y, nearestKeys);
        // Example with codes {a, b, c}. The first tap arrives with pendingCodeIndex -1, which
        // becomes 0, and a is sent. A second tap within 800 ms has already been advanced to 1 by
        // handleTouch, so -5 is sent first and then b.
        if (useCodeCycle) {
          if (pendingCodeIndex != -1)
          {
        	  keyActionListener.onGrantResult(-5, deleteCodes);
          }
          else {
            pendingCodeIndex = 0;
          }
          code = key.codes[pendingCodeIndex];
        }
        // 多鍵碼或長標籤的按鍵類型為2，否則為1
        int codeType = key.codes.length > 1 ? 2 : 1;
        codeType = (key.label != null) && (key.label.length() > 2) ? 2 : codeType;
        this.keyActionListener.onKey(code, nearestKeys, codeType);
        this.keyActionListener.onRelease(code);
      }

      // Recorded so the next down can detect a repeat tap on the same key. repeatKeyPress also
      // reuses pendingTime as its event time.
      this.pendingKeyIndex = keyIndex;//赋值
      this.pendingTime = eventTime;
    }
  }

  // 长按时若按键有popup则弹出小键盘
  static boolean openPopupIfRequired(KeyboardView view)
  {
    boolean shown = false;
    // Needs a popup layout and a valid currentKey. On success ignoreTouch is set, so the rest of
    // this touch cannot also send the key, and the highlight is cleared.
    if ((view.popupLayoutRes != 0) && (view.currentKey >= 0) && (view.currentKey < view.keys.length)) {
      shown = view.handleLongPress(view.keys[view.currentKey]);
      if (shown) {
        view.ignoreTouch = true;
        view.setPressedKey(-1);
      }
    }
    return shown;
  }
  
  /**
   * Runs one touch event through the key logic and returns true for every event. Coordinates are
   * moved into key space by removing the padding and adding touchOffsetY when y >= -touchOffsetY.
   * Example: paddingTop 20, raw y 25 and touchOffsetY 8 give y 5, which becomes 13.
   */
  private boolean handleTouch(MotionEvent motionEvent, boolean popUpMotionEvent)
  {
    int x = (int)motionEvent.getX() - paddingLeft;
    int y = (int)motionEvent.getY() - paddingTop;
    y = (y >= -touchOffsetY) ? y + touchOffsetY : y;
    // Cleared on every event, so only the ACTION_UP swipe test below can leave a direction set.
    softKeyboard.compositionMode = 0;//0主，1上，2下，3左，4右
    
    int action = motionEvent.getAction();
    long eventTime = motionEvent.getEventTime();
    int keyIndex = nearestKeyIndex(x, y, null);
    this.fromPopup = popUpMotionEvent;//是不是来自popup
    if (action == 0) {
      this.motionTracker.pastTimes[0] = 0L;
    }
    this.motionTracker.addMovement(motionEvent);
    // While ignoreTouch is set, only down (0) and cancel (3) pass, so a new touch or a cancel can
    // still reset state.
    if ((!this.ignoreTouch) || (action == 0) || (action == 3)) {
      if (this.gestureDetector.onTouchEvent(motionEvent)) {
        setPressedKey(-1);
        this.handler.removeMessages(3);
        this.handler.removeMessages(4);
      }
      else if ((!this.popupShowing) || (action == 3)) {
        switch (action) {
        case 0://MotionEvent.ACTION_DOWN
          softKeyboard.inputState2.lastCommit = "";
         
            // A down outside handwriting mode first clears any earlier strokes. A new stroke is
            // then started at view coordinates, with the padding added back.
            if ((this.gestureMode == 0) && (this.softKeyboard.handwritingRecognizer != null))
              endGesture();
       
          if (this.softKeyboard.handwritingRecognizer != null) {
            this.softKeyboard.handwritingRecognizer.startStroke(this.paddingLeft + x, this.paddingTop + y);
          }

          this.swipeState = 0;
          this.ignoreTouch = false;
          this.downX = x;
          this.downY = y;
          this.prevX = x;
          this.prevY = y;
          this.holdTime = 0L;
          this.accumTime = 0L;
          this.prevKey = -1;
          this.currentKey = keyIndex;
          this.downKey = keyIndex;
          this.downTime = motionEvent.getEventTime();
          this.lastTime = this.downTime;

          // In handwriting mode a down only starts a stroke. No key press, repeat or long-press
          // timer is set up.
          if (this.gestureMode == 1) {//手寫
            break;
          }
          if (keyIndex != -1) {
            Keyboard.Key key = this.keys[keyIndex];
            // Example: taps on the same multi-code key at 1000 ms and 1500 ms advance the code
            // index, because 1500 < 1800. A tap at 2900 ms restarts the cycle at -1.
            if (key.codes.length > 1) {
              this.useCodeCycle = true;
              if ((eventTime < this.pendingTime + 800L) && (keyIndex == this.pendingKeyIndex)) {
                this.pendingCodeIndex = ((this.pendingCodeIndex + 1) % key.codes.length);
              }
              else
                this.pendingCodeIndex = -1;
            }
            else if ((eventTime > this.pendingTime + 800L) || (keyIndex != this.pendingKeyIndex))
              resetPending();
          }
          // The listener gets the first code of the key, or 0 when the touch hit no key.
          this.keyActionListener.onPress(keyIndex != -1 ? this.keys[keyIndex].codes[0] : 0);
          if ((this.currentKey >= 0) && (this.keys[this.currentKey].repeatable)) {
            this.repeatKey = this.currentKey;
            Message msg = this.handler.obtainMessage(3);
            this.handler.sendMessageDelayed(msg, 500L);
            // A repeatable key fires once on down. The exception is keySpaceSlide 1 with a key
            // whose code is 32, -5, 10 or -9 to -6; such keys fire on up instead, so sliding on
            // them can act first.
            if ((this.softKeyboard.inputState2.keySpaceSlide != 1) || ((this.keys[this.currentKey].codes[0] != 32) && (this.keys[this.currentKey].codes[0] != -5) && (this.keys[this.currentKey].codes[0] != 10) && ((this.keys[this.currentKey].codes[0] > -6) || (this.keys[this.currentKey].codes[0] < -9))))
            {
              repeatKeyPress();
            }
            // Sending the key may set ignoreTouch, as setKeyboard does. The repeat is then
            // dropped, and no long-press timer or highlight is set up.
            if (this.ignoreTouch) {
              this.repeatKey = -1;
              break;
            }
          }
          if (this.currentKey != -1) {
            // The long-press message carries this down event.
            Message msg = this.handler.obtainMessage(4, motionEvent);
            this.handler.sendMessageDelayed(msg, longPressTimeout);
          }
          setPressedKey(keyIndex);
          break;
        case 1://MotionEvent.ACTION_UP
            // Pending repeat, long-press, preview and handwriting messages are dropped first, so
            // none can fire after the finger lifts.
            cancelMessages();
            invalidateKey(keyIndex);
            if (this.gestureMode == 1) {
              invalidateAll();
              Message msg = this.handler.obtainMessage(5);
              // When isHwReconNow is 1, the stroke is committed at release unless the condition
              // below holds, in which case it is left to later processing.
              if (this.softKeyboard.inputState2.isHwReconNow == 1) {
                if ((this.softKeyboard.inputState2.hwfzmReconMod == 1) && (this.softKeyboard.inputState2.inputMode() >= 2) && (this.softKeyboard.inputState2.prevText.length() > 0) && (!this.softKeyboard.inputState2.prevText.substring(0, 1).equals(this.softKeyboard.inputState2.specialKey)) && (!this.softKeyboard.inputState2.primary[0].value.equals("h"))) {
                 
                }
                else commitHandwriting();

              }

              // Message 5 is queued for 600 + 150 * hwDelay ms after the stroke ends. For
              // example, hwDelay 2 gives 900 ms.
              this.handler.sendMessageDelayed(msg, 600 + this.softKeyboard.inputState2.hwDelay * 150);
            }
            else {
              // If one character is composed and the top result has value "h" (commitHandwriting
              // marks its candidates that way), that text is committed before the key is handled.
              // This applies for keys other than codes 32, -5 and 10, and for codes -9 to -6.
              if ((this.softKeyboard.inputState2.prevText.length() == 1) && (this.softKeyboard.inputState2.results[0].value.equals("h")) && (this.currentKey >= 0) && ((this.keys[this.currentKey].codes[0] != 32) && (this.keys[this.currentKey].codes[0] != -5) && (this.keys[this.currentKey].codes[0] != 10) || ((this.keys[this.currentKey].codes[0] <= -6) && (this.keys[this.currentKey].codes[0] >= -9))))
              {
                InputConnection ic = this.softKeyboard.getCurrentInputConnection();
                if (ic != null) {
                  ic.commitText(this.softKeyboard.inputState2.commitText, 1);
                  this.softKeyboard.inputState2.clearComposition();
                }
              }

              endGesture();

              if (!this.isMultiTouch) {
                int delX = Math.abs(x - this.downX);
                int delY = Math.abs(y - this.downY);
                double xM = getResources().getDisplayMetrics().xdpi / 120.0F;
                double yM = getResources().getDisplayMetrics().ydpi / 120.0F;
                int swipeVTrd = 4 * this.softKeyboard.inputState2.gSlideMgd;
                int swipeHTrd = 50 - this.softKeyboard.inputState2.gSlideMgd;

                int swipeLTrd = 40 - this.softKeyboard.inputState2.gSlideMgd;

                // Swipe thresholds scale with screen density through xM and yM, which are pixels
                // per 1/120 inch. With xdpi 240 and gSlideMgd 5, xM is 2 and swipeVTrd is
                // 20. A horizontal move then counts only if delX is over (20 + 20) * 2 = 80 px and
                // under 24 * 2 * 45 / 10 = 216 px. A vertical move counts only if delY is over 80
                // px and under 24 * 2 * 35 / 10 = 168 px. Longer moves are treated as taps.
                if (((delX > (swipeVTrd + 20) * xM) && (delX < 24.0D * xM * swipeHTrd / 10.0D)) || ((delY > (swipeVTrd + 20) * yM) && (delY < 24.0D * yM * swipeLTrd / 10.0D)))
                {
                  // Example with gSlideMgd 5 and xM 2: delX 10 and delY 100 give 1000 / 11 = 90,
                  // which is at least 15, and delX 10 is under 2 * 25 * 1.2 = 60. The move is
                  // therefore vertical, and moving down sets mode 2.
                  if ((delY * 10 / (delX + 1) >= this.softKeyboard.inputState2.gSlideMgd + 10) && (delX < xM * (30 - this.softKeyboard.inputState2.gSlideMgd) * 1.2D))
                  {
                    if (y - this.downY > 0)
                      this.softKeyboard.compositionMode = 2;
                    else
                      this.softKeyboard.compositionMode = 1;
                  }
                  else if ((delX * 10 / (delY + 1) >= this.softKeyboard.inputState2.gSlideMgd + 12) && (delY < (30 - this.softKeyboard.inputState2.gSlideMgd) * yM * 1.2D))
                  {
                    if (x - this.downX > 0)
                      this.softKeyboard.compositionMode = 4;
                    else
                      this.softKeyboard.compositionMode = 3;
                  }
                }

              }
              else
              {
                // A release that follows a pointer-count change never counts as a swipe.
                this.softKeyboard.compositionMode = 0;
              }
              // The final key only replaces currentKey if more than 400 ms passed between down and
              // the previous event. Example: down on A at 0 ms and lift over B at 300 ms still
              // sends A.
              if (keyIndex == this.currentKey) {
                this.accumTime += eventTime - this.lastTime;
              } else {
                resetPending();
                this.prevKey = this.currentKey;
                this.holdTime = (this.accumTime + eventTime - this.lastTime);
                if (this.lastTime - this.downTime > 400L) this.currentKey = keyIndex;
                this.accumTime = 0L;
              }

              // Keys that already fired on down through repeat are not sent again. The
              // keySpaceSlide exception fires codes 32, -5, 10 and -9 to -6 here, because they
              // skipped firing on down.
              if ((!this.popupShowing) && (!this.ignoreTouch) && ((this.repeatKey == -1) || ((this.softKeyboard.inputState2.keySpaceSlide == 1) && (this.currentKey != -1) && (this.repeatKey != -1) && ((this.keys[this.currentKey].codes[0] == 32) || (this.keys[this.currentKey].codes[0] == -5) || (this.keys[this.currentKey].codes[0] == 10) || ((this.keys[this.currentKey].codes[0] <= -6) && (this.keys[this.currentKey].codes[0] >= -9)))))) {
                processKey(this.currentKey, x, y, eventTime);
              }

              this.swipeState = 0;
              this.repeatKey = -1;
            }

            // The highlight clears on every release, including handwriting releases.
            setPressedKey(-1);
            Arrays.fill(this.pendingKeys, -1);
            break;
        case 2://MotionEvent.ACTION_MOVE

              // Every move feeds the recognizer in view coordinates, even when handwriting mode is
              // off.
              if (this.softKeyboard.handwritingRecognizer != null) {
                this.softKeyboard.handwritingRecognizer.addPoint(this.paddingLeft + x, this.paddingTop + y);

                // Handwriting mode starts only outside input mode 0, while gestureMode is still 0,
                // and once the recognizer reports enough stroke.
                if ((this.softKeyboard.inputState2.inputMode != 0) && ((this.softKeyboard.inputState2.prevText.length() < 2) || ((this.softKeyboard.inputState2.isHwFzm == 1) && (((this.softKeyboard.inputState2.inputMode() > 1) && ((this.softKeyboard.inputState2.cursorPos % 2 != 1) || (this.softKeyboard.inputState2.hwfzmReconMod == 1))) || ((this.softKeyboard.inputState2.prevText.substring(0, 1).equals(this.softKeyboard.inputState2.prefixKey)) && (this.softKeyboard.inputState2.composingText.length() >= 2))))) && (this.gestureMode == 0) && (this.softKeyboard.handwritingRecognizer.hasEnoughStroke()))
                {
                  // Switching to handwriting drops all key timers and the highlight, so the key
                  // under the stroke is never sent.
                  this.gestureMode = 1;
                  cancelMessages();
                  invalidateKey(keyIndex);
                  setPressedKey(-1);
                  Arrays.fill(this.pendingKeys, -1);
                  // With isHwAutoLastinput 1, text left from an earlier handwriting result (value
                  // "h") is committed before the new stroke.
                  if ((this.softKeyboard.inputState2.isHwAutoLastinput == 1) && (this.softKeyboard.inputState2.results[0].value.equals("h"))) {
                    InputConnection ic = this.softKeyboard.getCurrentInputConnection();
                    if (ic != null) {
                      ic.commitText(this.softKeyboard.inputState2.commitText, 1);
                      this.softKeyboard.inputState2.clearComposition();
                    }
                  }
                }
              }

              // The whole view is redrawn on each handwriting move, so drawKeys paints the growing
              // path.
              if (this.gestureMode == 1) {
                cancelMessages();
                invalidateAll();
              }
              else {
                // Staying on the same key keeps the pending long-press message. Every other case
                // removes it, and it is reposted only when the finger is over a key, so the timer
                // restarts on each new key.
                boolean isRemoveDownMsg = false;
                if (keyIndex != -1) {
                  if (this.currentKey == -1) {
                    this.currentKey = keyIndex;
                    this.accumTime = (eventTime - this.downTime);
                  } else if (keyIndex == this.currentKey) {
                    this.accumTime += eventTime - this.lastTime;
                    isRemoveDownMsg = true;
                  } else if (this.repeatKey == -1) {
                    resetPending();
                    this.prevKey = this.currentKey;
                    this.prevX = this.lastX;
                    this.prevY = this.lastY;
                    this.holdTime = (this.accumTime + eventTime - this.lastTime);
                    // As on release, the new key takes over only after more than 400 ms since
                    // down. A quick slide keeps the key first touched.
                    if (this.lastTime - this.downTime > 400L) this.currentKey = keyIndex;
                    this.accumTime = 0L;
                  }
                }
                if (!isRemoveDownMsg) {
                  this.handler.removeMessages(4);
                  if (keyIndex != -1) {
                    Message msg = this.handler.obtainMessage(4, motionEvent);
                    this.handler.sendMessageDelayed(msg, longPressTimeout);
                  }
                }
                setPressedKey(this.currentKey);
                this.swipeState = 0;
              } 
            // Updated even in handwriting mode, so timing stays correct if the mode ends.
            this.lastTime = eventTime;

            break;
        // Same steps as cancelGesture.
        case 3://MotionEvent.ACTION_CANCEL
          this.gestureMode = 0;
          cancelMessages();
          dismissPopup();
          this.ignoreTouch = true;
          setPressedKey(-1);
          invalidateKey(this.currentKey);
          break;
        }
        // Used as prevX and prevY when the key changes, and as the end of the swipe line.
        this.lastX = x;
        this.lastY = y;
      }
    }
    return true;
  }

  /**
   * Fires onPressed and onReleased and redraws the old and new keys only when the index changes.
   * The flag given to onReleased is true only when no key is pressed afterwards.
   */
  private void setPressedKey(int keyIndex)
  {
    final int oldKey = this.pressedKey;
    PopupWindow previewWindow = this.previewPopup;
    this.pressedKey = keyIndex;
    Keyboard.Key[] keyArray = this.keys;
    if (oldKey != this.pressedKey)
    {
      if ((oldKey != -1) && (keyArray.length > oldKey))
      {
        boolean released = this.pressedKey == -1;
        keyArray[oldKey].onReleased( released );
        invalidateKey(oldKey);
      }
      if ((this.pressedKey != -1) && (keyArray.length > this.pressedKey))
      {
        keyArray[this.pressedKey].onPressed();
        invalidateKey(this.pressedKey);
      }
    }
    if (oldKey != this.pressedKey)
    {
     if (this.previewEnabled) {
        // Any queued preview is dropped first, so only the latest key can show.
        this.handler.removeMessages(1);
        // Going to no key while a preview shows posts message 2 after 25 ms, not an immediate
        // hide.
        if ((previewWindow.isShowing()) && (keyIndex == -1)) {
        	this.handler.sendMessageDelayed(this.handler.obtainMessage(2), 25L);
        }
        if (keyIndex != -1) {
          // The preview is skipped only when keydownTipsOnlyqwert is 1 and the keyboard also reports
          // preview suppression.
          if ((this.softKeyboard.inputState2.keydownTipsOnlyqwert != 1) || (!this.softKeyboard.isTKeyboardLayout())) {
            // A preview already showing with visible text is moved at once. Otherwise it is shown
            // through message 1 after 10 ms.
            if ((!previewWindow.isShowing()) || (this.previewText.getVisibility() != 0))
            {
              this.handler.sendMessageDelayed(this.handler.obtainMessage(1, keyIndex, 0), 10L);
            }
            else
              showPreview(keyIndex);
          }
        }
      } 
    }
  }

  /**
   * Fills previewText with the key's icon or label, sizes it, and places the popup in window
   * coordinates. Indexes outside the key array are ignored.
   */
  final void showPreview(int keyIndex)
  {
    PopupWindow previewWindow = this.previewPopup;
    Keyboard.Key[] keyArray = this.keys;
    if ((keyIndex < 0) || (keyIndex >= this.keys.length)) {
    	return;
    }
    // Any queued request to show a preview is dropped, because the preview is being shown now.
    this.handler.removeMessages(1);//把消息队列中的remove
    Keyboard.Key key = keyArray[keyIndex];
    if (key.icon != null) {//操作preview按紐
      Drawable preview = key.iconPreview != null ? key.iconPreview : key.icon;//preview存在就显示它，否则显示原按键
      this.previewText.setCompoundDrawables(null, preview, null, null);
      this.previewText.setText(null);
    }
    else {
      this.previewText.setCompoundDrawables(null, null, null, null);
      // A cycling key shows the character of its current code. On a first tap pendingCodeIndex is
      // -1, so codes[0] is shown.
      if (this.useCodeCycle) {
        this.labelBuilder.setLength(0);
        if (pendingCodeIndex < 0)
           this.labelBuilder.append((char)key.codes[0]);
        else
           this.labelBuilder.append((char)key.codes[(pendingCodeIndex)]);
         this.previewText.setText(toDisplayLabel(this.labelBuilder));
      }
      else {
    	 this.previewText.setText(toDisplayLabel(key.label));
      }
      // Labels of several characters on single-code keys use the large bold size. All other labels
      // use the layout's own size.
      if ((key.label.length() > 1) && (key.codes.length < 2))
      {
    	 this.previewText.setTextSize(0, this.textSizeLarge);
         this.previewText.setTypeface(Typeface.DEFAULT_BOLD);
      }
      else
      {
        this.previewText.setTextSize(0, this.previewTextSize);
        this.previewText.setTypeface(Typeface.DEFAULT);
      }
    }
    // Both specs are unspecified, so getMeasuredWidth returns the text's natural width.
    this.previewText.measure(MeasureSpec.makeMeasureSpec(0, 0), MeasureSpec.makeMeasureSpec(0, 0));

    // The preview is at least as wide as the key plus the text padding, and always previewHeight
    // tall.
    int measuredWidth = Math.max(this.previewText.getMeasuredWidth(), key.width + this.previewText.getPaddingLeft() + this.previewText.getPaddingRight());
    int measuredHeight = this.previewHeight;
    ViewGroup.LayoutParams params = this.previewText.getLayoutParams();
    if (params != null) {
      params.width = measuredWidth;
      params.height = measuredHeight;
    }
     // keydownTipsLocatetype 1 and popupAbove both centre the preview horizontally over the whole view,
     // just above its top edge. Otherwise it sits over the key, raised by half its height and
     // moved by previewOffset.
     if (this.softKeyboard.inputState2.keydownTipsLocatetype == 1)
     {
        this.popupY = (-measuredHeight);
        this.popupX = (getWidth() / 2 - this.previewText.getMeasuredWidth() / 2);
     }
    else if (!this.popupAbove)
    {
      this.popupX = (key.x - this.previewText.getPaddingLeft() + this.paddingLeft);
      this.popupY = (key.y - measuredHeight / 2 + this.previewOffset);
    }
    else {
      this.popupX = (getWidth() / 2 - this.previewText.getMeasuredWidth() / 2);
      this.popupY = (-this.previewText.getMeasuredHeight());
    }
    this.handler.removeMessages(2);

    // popupOffsetX and popupOffsetY are non-zero only on a long-press popup's view, where they
    // give the popup's position.
    getLocationInWindow(this.location);
    this.location[0] += this.popupOffsetX;
    this.location[1] += this.popupOffsetY;
    this.previewText.getBackground().setState(key.popupResId != 0 ? longPressableState : EMPTY_STATE_SET);
    this.popupX += this.location[0];
    this.popupY += this.location[1];
    getLocationOnScreen(this.location);
    // If the preview would start above the top of the screen, it moves down by its height and
    // sideways by 2.5 key widths, towards the centre. Example: a 40 px key in the left half moves
    // 100 px right.
    if (this.popupY + this.location[1] < 0) {
      if (key.x + key.width <= getWidth() / 2)
        this.popupX += (int)(key.width * 2.5D);
      else {
        this.popupX -= (int)(key.width * 2.5D);
      }
      this.popupY += measuredHeight;
    }

    // An open preview is moved and resized in place, so it does not flicker.
    if (previewWindow.isShowing()) {
      previewWindow.update(this.popupX, this.popupY, measuredWidth, measuredHeight);//更新popwindow
    }
    else {
      previewWindow.setWidth(measuredWidth);
      previewWindow.setHeight(measuredHeight);
      previewWindow.showAtLocation(this.parentView, 0, this.popupX, this.popupY);
    }
      
    this.previewText.setVisibility(View.VISIBLE);
  }

  /**
   * Keys that cannot be found are ignored. The buffer is repainted at once, and only the key's
   * rectangle is invalidated, so onDraw can blit the buffer as it is.
   */
  private void invalidateKey(int keyIndex)
  {
    if ((this.keys == null) || (keyIndex < 0) || (keyIndex >= this.keys.length)) {
      return;
    }
    Keyboard.Key key = this.keys[keyIndex];
    invalidKey = key;
    this.dirtyRect.union(key.x + this.paddingLeft, key.y + this.paddingTop, key.x + key.width + this.paddingLeft, key.y + key.height + this.paddingTop);

    drawKeys();
    invalidate(key.x + this.paddingLeft, key.y + this.paddingTop, key.x + key.width + this.paddingLeft, key.y + key.height + this.paddingTop);
  }
  
  private void drawKeys() {
	    // The bitmap is created when missing, or when bufferDirty is set and the view size
	    // changed. It is at least 1x1, so a view not yet laid out still gets a canvas. The whole
	    // view is then marked dirty.
	    if ((this.bufferBitmap == null) || (this.bufferDirty))
	    {
	      if ((this.bufferBitmap == null) || ((this.bufferDirty) && ((this.bufferBitmap.getWidth() != getWidth()) || (this.bufferBitmap.getHeight() != getHeight())))) {
	        this.bufferBitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
	        this.bufferCanvas = new Canvas(this.bufferBitmap);
	      }
	      invalidateAll();
	      this.bufferDirty = false;
	    }
	    Canvas canvas = this.bufferCanvas;
	    // REPLACE sets the clip to dirtyRect alone, discarding the clip left by earlier passes.
	    canvas.clipRect(this.dirtyRect, Region.Op.REPLACE);
	    // With no keyboard the dirty area is kept, so a later pass can paint it.
	    if (this.keyboard == null) {
	      return;
	    }

	    int showAlt = 0;
	    // Hint characters are drawn only in Latin mode, or on symbol layouts when
	    // showLongpressKeyZy is 1.
	    if ((this.softKeyboard.isLatinMode()) || ((this.softKeyboard.inputState2.showLongpressKeyZy == 1) && (this.softKeyboard.isSymbolLayout()))) {
	      showAlt = 1;
	    }

	    Paint textPaint = this.keyPaint;
	    Drawable simpleBack = this.keyBgSimple;
	    Drawable funcBack = this.keyBgFunc;
	    Rect clipBounds = this.clipBounds;
	    Rect padding = this.keyPadding;
	    int right = this.paddingLeft;
	    int top = this.paddingTop;
	    Keyboard.Key[] keys = this.keys;
	    Keyboard.Key invalidate = this.invalidKey;
	    textPaint.setColor(labelColor);
	    this.labelPaint.setColor(hintColor);
	    // Integer arithmetic, left to right. Example: textSizeLarge 40, gSubkeyFont 5,
	    // clipboardCodeA 100 and gKbviewFont 0 give 40*5/10 = 20, then 20*100/100 = 20, then
	    // 20*10/10 = 20.
	    this.labelPaint.setTextSize(textSizeLarge * this.softKeyboard.inputState2.gSubkeyFont / 10 * this.softKeyboard.clipboardCodeA / 100 * (this.softKeyboard.inputState2.gKbviewFont + 10) / 10);

	    this.labelPaint.setAntiAlias(true);
	    this.labelPaint.setTypeface(Typeface.DEFAULT);
	    this.labelPaint.setTextAlign(Paint.Align.CENTER);
	    this.labelPaint.setAlpha(255);
	    int bounds = 0;
	    // If one key was invalidated and the clip lies inside its rectangle within 1 px, only that
	    // key is repainted. Otherwise every key is repainted.
	    if ((invalidate != null) && (canvas.getClipBounds(clipBounds)) && (invalidate.x + right - 1 <= clipBounds.left) && (invalidate.y + top - 1 <= clipBounds.top) && (invalidate.x + invalidate.width + right + 1 >= clipBounds.right) && (invalidate.y + invalidate.height + top + 1 >= clipBounds.bottom))
	    {
	      bounds = 1;
	    }

	    // The clipped area is cleared to transparent, so the background drawn by onDraw shows
	    // between keys.
	    canvas.drawColor(0, PorterDuff.Mode.CLEAR);
	    int keyCount = keys.length;

	    String out = "";
	    String out2 = "";
	    String out3 = "";
	    String out4 = "";
	    String out5 = "";
	    String out6 = "";
	    String out7 = "";

	    for (int i = 0; i < keyCount; i++) {
	      Keyboard.Key key = keys[i];
	      if ((bounds == 0) || (invalidate == key)) {
	        int[] drawableState = key.getCurrentDrawableState();
	        simpleBack.setState(drawableState);
	        funcBack.setState(drawableState);
	        String label = key.label == null ? null : toDisplayLabel(key.label).toString();
	        out = "";
	        out2 = "";
	        out3 = "";
	        out4 = "";
	        out5 = "";
	        out6 = "";
	        out7 = "";

	        Rect space = simpleBack.getBounds();
	        Rect func = funcBack.getBounds();
	        // Keys with a negative first code, or code 10, use the function background. The canvas
	        // is moved to the key's corner, and the move is undone after the key is drawn.
	        if ((key.codes[0] < 0) || (key.codes[0] == 10)) {
	          if ((key.width != func.right) || (key.height != func.bottom))
	            funcBack.setBounds(0, 0, key.width, key.height);
	          canvas.translate(key.x + right, key.y + top);
	          funcBack.draw(canvas);
	        }
	        else {
	          if ((key.width != space.right) || (key.height != space.bottom)) {
	            simpleBack.setBounds(0, 0, key.width, key.height);
	          }
	          canvas.translate(key.x + right, key.y + top);
	          // A label of exactly two spaces suppresses the background.
	          if ((key.label == null) || (!key.label.toString().equals("  "))) {
	            simpleBack.draw(canvas);
	          }
	        }

	        // Keys listed as multi-state function keys get the placeholder label "态" when they
	        // have none. That label is never drawn as the main label.
	        if (((this.softKeyboard.isFzKeyboard()) && (this.softKeyboard.inputState2.strYMultiStateFunc.indexOf(SoftKeyboard.keyCodeToLabel(key.codes[0])) >= 0)) || (this.softKeyboard.inputState2.funcKeyY.indexOf(SoftKeyboard.keyCodeToLabel(key.codes[0])) >= 0))
	        {
	          if (key.label == null) {
	            key.label = "态";
	          }
	          label = key.label == null ? null : key.label.toString();
	        }

	        // Icons are drawn for codes -10 and -1 in every case, and for other keys only without
	        // a skin.
	        if ((key.width > 0) && (key.height > 0) && (key.icon != null) && ((key.codes[0] == -10) || (key.codes[0] == -1) || (this.softKeyboard.inputState2.keybSkinPng == 0))) {
	          if (!((this.softKeyboard.isFzKeyboard()) && (this.softKeyboard.inputState2.isComposingEnd()) && (this.softKeyboard.inputState2.strYMultiStateFunc.indexOf(SoftKeyboard.keyCodeToLabel(key.codes[0])) >= 0)))
	          {
	            Resources res = this.softKeyboard.getResources();
	            // With a skin, the shift icon follows the shift state. The -10 icon follows
	            // inputMode 1, 0 or 2 when a skin file for that mode was loaded.
	            if (this.softKeyboard.inputState2.keybSkinPng == 1) {
	              if (key.codes[0] == -1) {
	                if (isShifted()) {
	                  if (this.shiftOnIcon != null) key.icon = this.shiftOnIcon; else {
	                    key.icon = res.getDrawable(R.drawable.sym_keyboard_shift_on);
	                  }
	                }
	                else if (this.shiftIcon != null) {
	                  key.icon = this.shiftIcon;
	                }
	                else key.icon = res.getDrawable(R.drawable.sym_keyboard_shift);
	              }
	              else if (key.codes[0] == -10) {
	                if ((this.softKeyboard.inputState2.inputMode == 1) && (this.cnIcon != null)) {
	                  key.icon = this.cnIcon;
	                } else if ((this.softKeyboard.inputState2.inputMode == 0) && (this.enIcon != null)) {
	                  key.icon = this.enIcon;
	                } else if ((this.softKeyboard.inputState2.inputMode == 2) && (this.enAbcIcon != null)) {
	                  key.icon = this.enAbcIcon;
	                }

	              }

	            }

	            // Example: key width 100, padding 5 each side and icon width 40 give (100 - 10 -
	            // 40) / 2 + 5 = 30. The height is scaled by clipboardCodeA percent the same way.
	            int drawableX = (key.width - padding.left - padding.right - key.icon.getIntrinsicWidth()) / 2 + padding.left;

	            int drawableY = (key.height - padding.top - padding.bottom - key.icon.getIntrinsicHeight() * this.softKeyboard.clipboardCodeA / 100) / 2 + padding.top;

	            canvas.translate(drawableX, drawableY);
	            key.icon.setBounds(0, 0, key.icon.getIntrinsicWidth(), key.icon.getIntrinsicHeight() * this.softKeyboard.clipboardCodeA / 100);

	            key.icon.draw(canvas);
	            canvas.translate(-drawableX, -drawableY);
	          }
	        }
	        int alt01 = 0;
	        if ((label != null) && (key.width > 0) && (key.height > 0)) {
	          // Example for the small size: textSizeSmall 30, clipboardCodeA 100 and gKbviewFont 2
	          // give 30*100/100 = 30, then 30*12/10 = 36.
	          if ((label.length() > 1) && (key.codes.length < 2) && (!((this.softKeyboard.isLatinMode()) && (key.codes[0] >= 0))))
	          {
	            textPaint.setTextSize(this.textSizeSmall * this.softKeyboard.clipboardCodeA / 100 * (this.softKeyboard.inputState2.gKbviewFont + 10) / 10);
	            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
	          }
	          else {
	            textPaint.setTextSize(this.textSizeLarge * this.softKeyboard.clipboardCodeA / 100 * (this.softKeyboard.inputState2.gKbviewFont + 10) / 10);
	            textPaint.setTypeface(Typeface.DEFAULT);
	          }

	          textPaint.setShadowLayer(this.shadowRadius, this.shadowDx, this.shadowDy, this.shadowColor);

	          // Two-colour labels, only without a skin: the first two characters are drawn in red
	          // (0xFFFF0000) and the last character in the label colour. Labels shorter than three
	          // characters, "12?" and "ABC" are kept in one colour.
	          if ((!label.equals("态")) && (this.softKeyboard.inputState2.keybSkinPng == 0) && (this.softKeyboard.inputState2.keyboardZyColors == 1) && (this.softKeyboard.isSpecialPinyinKeyboard()) && (label.length() >= 3) && (!label.equals("12?")) && (!label.equals("ABC"))) {
	              textPaint.setColor(Color.RED);
	              canvas.drawText(label.substring(0, 2), (key.width - padding.left - padding.right) / 2 + padding.left - (int)textPaint.measureText(label) / 3 + (int)textPaint.measureText(label.substring(1, 2)) / 3, (key.height - padding.top - padding.bottom) / 2 + (textPaint.getTextSize() - textPaint.descent()) / 2.0F + padding.top + textPaint.getTextSize() * this.softKeyboard.inputState2.keyY1 / 10.0F, textPaint);

	              textPaint.setColor(labelColor);
	              canvas.drawText(label.substring(label.length() - 1, label.length()), (key.width - padding.left - padding.right) / 2 + padding.left + (int)textPaint.measureText(label) / 2 - (int)textPaint.measureText(label.substring(0, 3)) / 3 + (int)textPaint.measureText(label.substring(1, 2)) / 3, (key.height - padding.top - padding.bottom) / 2 + (textPaint.getTextSize() - textPaint.descent()) / 2.0F + padding.top + textPaint.getTextSize() * this.softKeyboard.inputState2.keyY1 / 10.0F, textPaint);

	          }
	          else
	          {
	            int feature_hz_index = -1;

	            // When composing has ended on the fz keyboard, the label is swapped for the
	            // character at the same index in strDMultiState, or in strDMultiStateFunc for
	            // function keys. alt01 marks the swap, so the swapped label is drawn even with a
	            // skin.
	            if (((this.softKeyboard.isFzKeyboard()) && (this.softKeyboard.inputState2.isComposingEnd()) && ((feature_hz_index = this.softKeyboard.inputState2.strYMultiState.indexOf(label)) >= 0)))
	            {
	              if (this.softKeyboard.inputState2.strDMultiState.length() > feature_hz_index) {
	                label = String.valueOf(this.softKeyboard.inputState2.strDMultiState.charAt(feature_hz_index));
	                alt01 = 1;
	              }

	            }
	            else if (((this.softKeyboard.isFzKeyboard()) && (this.softKeyboard.inputState2.isComposingEnd())) && ((feature_hz_index = this.softKeyboard.inputState2.strYMultiStateFunc.indexOf(SoftKeyboard.keyCodeToLabel(key.codes[0]))) >= 0) && (this.softKeyboard.inputState2.strDMultiStateFunc.length() > feature_hz_index))
	            {
	              label = String.valueOf(this.softKeyboard.inputState2.strDMultiStateFunc.charAt(feature_hz_index));
	              alt01 = 1;
	            }

	            // The main label is skipped for "态". It is also skipped in input mode 1 on a
	            // QWERTY layout when showKeyChar is 0 and the letter is in useKeycodes.
	            // With a skin, only replaced labels are drawn.
	            if ((!label.equals("态")) && ((this.softKeyboard.inputState2.showKeyChar != 0) || (this.softKeyboard.inputState2.inputMode != 1) || (!this.softKeyboard.isLatinMode()) || (label.length() <= 0) || (this.softKeyboard.inputState2.useKeycodes.indexOf(label.substring(0, 1).toLowerCase()) < 0)) && ((this.softKeyboard.inputState2.keybSkinPng == 0) || (alt01 == 1)))
	            {
	              float textHeight = textPaint.getTextSize();
	              int textWidth = 0;
	              // With Chinese punctuation on, "," and "." are drawn as the full-width "，" and
	              // "。". They are shifted right by a third of the text size plus douhaoKeyX1 or
	              // juhaoKeyX1 twelfths of the text height.
	              if ((label != null) && ((label.equals(",")) || (label.equals("."))) && (this.softKeyboard.isPreferredLayoutEnabled()))
	              {
	                if (label.equals(",")) {
	                  textWidth = (key.width - padding.left - padding.right) / 2 + padding.left;
	                  canvas.drawText("，", textWidth + textPaint.getTextSize() / 3.0F + this.softKeyboard.inputState2.douhaoKeyX1 * textHeight / 12.0F, (key.height - padding.top - padding.bottom) / 2 + (textPaint.getTextSize() - textPaint.descent()) / 2.0F + padding.top + textHeight * this.softKeyboard.inputState2.keyY1 / 10.0F, textPaint);
	                }

	                else if (label.equals(".")) {
	                  textWidth = (key.width - padding.left - padding.right) / 2 + padding.left;
	                  canvas.drawText("。", textWidth + textPaint.getTextSize() / 3.0F + this.softKeyboard.inputState2.juhaoKeyX1 * textHeight / 12.0F, (key.height - padding.top - padding.bottom) / 2 + (textPaint.getTextSize() - textPaint.descent()) / 2.0F + padding.top + textHeight * this.softKeyboard.inputState2.keyY1 / 10.0F, textPaint);

	                }

	              }
	              else if ((this.softKeyboard.isSymbolsKeyboard()) && (label.length() > 3)) {
	                canvas.drawText(label.substring(0, 3), (key.width - padding.left - padding.right) / 2 + padding.left, (key.height - padding.top - padding.bottom) / 2 + (textHeight - textPaint.descent()) / 2.0F + padding.top + this.softKeyboard.inputState2.keyY1 * textHeight / 10.0F - textHeight / 2.0F, textPaint);

	                canvas.drawText(label.substring(3, label.length()), (key.width - padding.left - padding.right) / 2 + padding.left, textHeight / 2.0F + ((key.height - padding.top - padding.bottom) / 2 + (textHeight - textPaint.descent()) / 2.0F + padding.top + this.softKeyboard.inputState2.keyY1 * textHeight / 10.0F), textPaint);
	              }
	              else
	              {
	                textWidth = (key.width - padding.left - padding.right) / 2 + padding.left;

	                // Baseline example: key height 80, no padding, size 30, descent 7 and keyY1 0
	                // give 40 + 11.5 = 51.5.
	                canvas.drawText(label, textWidth, (key.height - padding.top - padding.bottom) / 2 + (textHeight - textPaint.descent()) / 2.0F + padding.top + textHeight * this.softKeyboard.inputState2.keyY1 / 10.0F, textPaint);
	              }
	            }
	          }

	          // Colour and shadow are reset so later keys and hints are not drawn with this key's
	          // settings.
	          textPaint.setColor(labelColor);
	          textPaint.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
	        }

	        if ((label != null) && (key.width > 0) && (key.height > 0)) {
	            // Hints are drawn only for labels of up to 4 characters. Each lookup finds the
	            // label's first character, or the key's code label, in one string and takes the
	            // character at the same index from parallel strings. Every read is guarded by that
	            // string's length.
	            if ((showAlt == 1) && (label.length() <= 4)) {
	              int input_infor_index;
	              String out8 = "";
	              // On symbol layouts only input_infor_index is set here, so out and out2 stay
	              // empty for the hint drawing below.
	              if (this.softKeyboard.isSymbolLayout()) {
	                if (this.softKeyboard.inputState2.showLongpressKeyZy == 1) {
	                  if ((label.length() == 1) && (this.softKeyboard.isPinyinKeyboard()))
	                  {
	                    input_infor_index = this.softKeyboard.inputState2.strYZy.indexOf(label);
	                    if (input_infor_index >= 0) {
	                      if (this.softKeyboard.inputState2.strDZy.length() > input_infor_index)
	                        label = this.softKeyboard.inputState2.strDZy.substring(input_infor_index, input_infor_index + 1);
	                      else input_infor_index = -1;
	                    }
	                  }
	                  else if (this.softKeyboard.isSpecialPinyinKeyboard()) {
	                    input_infor_index = this.softKeyboard.inputState2.strYZyT.indexOf(label.substring(0, 1));
	                    if (input_infor_index >= 0) {
	                      if (this.softKeyboard.inputState2.strDZyT.length() > input_infor_index)
	                        label = this.softKeyboard.inputState2.strDZyT.substring(input_infor_index, input_infor_index + 1);
	                      else input_infor_index = -1;
	                    }
	                  }
	                  else input_infor_index = -1; 
	                }
	                else input_infor_index = -1;
	              }
	              else if ((this.softKeyboard.inputState2.showLongpressKey == 1) || (this.softKeyboard.inputState2.showHzzg == 1) || (this.softKeyboard.inputState2.showSlidedownKey == 1))
	              {
	                // Function keys are looked up by their code label in funcKeyY. The up and down
	                // hint characters are taken from funcKeyDUp and funcKeyDDown.
	                input_infor_index = this.softKeyboard.inputState2.funcKeyY.indexOf(SoftKeyboard.keyCodeToLabel(key.codes[0]));
	                if (input_infor_index >= 0) {
	                  if ((this.softKeyboard.inputState2.showLongpressKey == 1) && (this.softKeyboard.inputState2.funcKeyDUp.length() > input_infor_index)) {
	                    out = this.softKeyboard.inputState2.funcKeyDUp.substring(input_infor_index, input_infor_index + 1);
	                  }

	                  if ((this.softKeyboard.inputState2.showSlidedownKey == 1) && (this.softKeyboard.inputState2.funcKeyDDown.length() > input_infor_index)) {
	                    out2 = this.softKeyboard.inputState2.funcKeyDDown.substring(input_infor_index, input_infor_index + 1);
	                  }

	                }
	                else if ((label.length() > 0) && (this.softKeyboard.isQwertyKeyboard())) {
	                  input_infor_index = this.softKeyboard.inputState2.strYQwert.indexOf(label.substring(0, 1));
	                  if (input_infor_index >= 0) {
	                    if ((this.softKeyboard.inputState2.showLongpressKey == 1) && (this.softKeyboard.inputState2.strDQwert.length() > input_infor_index))
	                      out = this.softKeyboard.inputState2.strDQwert.substring(input_infor_index, input_infor_index + 1);
	                    if ((this.softKeyboard.inputState2.showSlidedownKey == 1) && (this.softKeyboard.inputState2.strDQwertDown.length() > input_infor_index))
	                      out2 = this.softKeyboard.inputState2.strDQwertDown.substring(input_infor_index, input_infor_index + 1);

	                    // With showHzzg in input mode 1, six more hint slots are filled. drawKeys
	                    // places them at top-left, top-middle, top-right, bottom-left,
	                    // bottom-middle and bottom-right.
	                    if ((this.softKeyboard.inputState2.showHzzg == 1) && (this.softKeyboard.inputState2.inputMode == 1)) {
	                      if (this.softKeyboard.inputState2.strDQwertTl.length() > input_infor_index)
	                        out3 = this.softKeyboard.inputState2.strDQwertTl.substring(input_infor_index, input_infor_index + 1);
	                      if (this.softKeyboard.inputState2.strDQwertTm.length() > input_infor_index)
	                        out4 = this.softKeyboard.inputState2.strDQwertTm.substring(input_infor_index, input_infor_index + 1);
	                      if (this.softKeyboard.inputState2.strDQwertTr.length() > input_infor_index)
	                        out5 = this.softKeyboard.inputState2.strDQwertTr.substring(input_infor_index, input_infor_index + 1);
	                      if (this.softKeyboard.inputState2.strDQwertBl.length() > input_infor_index)
	                        out6 = this.softKeyboard.inputState2.strDQwertBl.substring(input_infor_index, input_infor_index + 1);
	                      if (this.softKeyboard.inputState2.strDQwertBm.length() > input_infor_index)
	                        out7 = this.softKeyboard.inputState2.strDQwertBm.substring(input_infor_index, input_infor_index + 1);
	                      if (this.softKeyboard.inputState2.strDQwertBr.length() > input_infor_index)
	                        out8 = this.softKeyboard.inputState2.strDQwertBr.substring(input_infor_index, input_infor_index + 1);
	                    }
	                  }
	                }
	                else if ((label.length() > 0) && (this.softKeyboard.isQwertyTKeyboard())) {
	                  // Which tables the T keyboard uses depends on conversionSetMuzhijianpanLx: 1
	                  // picks the TQp set, 2 with inputMode() of at least 2 picks the TJg set, and
	                  // anything else picks the plain T set.
	                  if (this.softKeyboard.inputState2.conversionSetMuzhijianpanLx == 1) {
	                    input_infor_index = this.softKeyboard.inputState2.strYTQp.indexOf(label.substring(0, 1));
	                    if (input_infor_index >= 0) {
	                      if ((this.softKeyboard.inputState2.showLongpressKey == 1) && (this.softKeyboard.inputState2.strDTQp.length() > input_infor_index))
	                        out = this.softKeyboard.inputState2.strDTQp.substring(input_infor_index, input_infor_index + 1);
	                      if ((this.softKeyboard.inputState2.showSlidedownKey == 1) && (this.softKeyboard.inputState2.strDTQpDown.length() > input_infor_index))
	                        out2 = this.softKeyboard.inputState2.strDTQpDown.substring(input_infor_index, input_infor_index + 1);

	                      if ((this.softKeyboard.inputState2.showHzzg == 1) && (this.softKeyboard.inputState2.inputMode == 1)) {
	                        if (this.softKeyboard.inputState2.strDTQpTl.length() > input_infor_index)
	                          out3 = this.softKeyboard.inputState2.strDTQpTl.substring(input_infor_index, input_infor_index + 1);
	                        if (this.softKeyboard.inputState2.strDTQpTm.length() > input_infor_index)
	                          out4 = this.softKeyboard.inputState2.strDTQpTm.substring(input_infor_index, input_infor_index + 1);
	                        if (this.softKeyboard.inputState2.strDTQpTr.length() > input_infor_index)
	                          out5 = this.softKeyboard.inputState2.strDTQpTr.substring(input_infor_index, input_infor_index + 1);
	                        if (this.softKeyboard.inputState2.strDTQpBl.length() > input_infor_index)
	                          out6 = this.softKeyboard.inputState2.strDTQpBl.substring(input_infor_index, input_infor_index + 1);
	                        if (this.softKeyboard.inputState2.strDTQpBm.length() > input_infor_index)
	                          out7 = this.softKeyboard.inputState2.strDTQpBm.substring(input_infor_index, input_infor_index + 1);
	                        if (this.softKeyboard.inputState2.strDTQpBr.length() > input_infor_index)
	                          out8 = this.softKeyboard.inputState2.strDTQpBr.substring(input_infor_index, input_infor_index + 1);
	                      }
	                    }
	                  }
	                  else if ((this.softKeyboard.inputState2.conversionSetMuzhijianpanLx == 2) && (this.softKeyboard.inputState2.inputMode() >= 2))
	                  {
	                    input_infor_index = this.softKeyboard.inputState2.strYTJg.indexOf(label.substring(0, 1));
	                    if (input_infor_index >= 0) {
	                      if ((this.softKeyboard.inputState2.showLongpressKey == 1) && (this.softKeyboard.inputState2.strDTJg.length() > input_infor_index))
	                        out = this.softKeyboard.inputState2.strDTJg.substring(input_infor_index, input_infor_index + 1);
	                      if ((this.softKeyboard.inputState2.showSlidedownKey == 1) && (this.softKeyboard.inputState2.strDTJgDown.length() > input_infor_index))
	                        out2 = this.softKeyboard.inputState2.strDTJgDown.substring(input_infor_index, input_infor_index + 1);

	                      if ((this.softKeyboard.inputState2.showHzzg == 1) && (this.softKeyboard.inputState2.inputMode == 1)) {
	                        if (this.softKeyboard.inputState2.strDTJgTl.length() > input_infor_index)
	                          out3 = this.softKeyboard.inputState2.strDTJgTl.substring(input_infor_index, input_infor_index + 1);
	                        if (this.softKeyboard.inputState2.strDTJgTm.length() > input_infor_index)
	                          out4 = this.softKeyboard.inputState2.strDTJgTm.substring(input_infor_index, input_infor_index + 1);
	                        if (this.softKeyboard.inputState2.strDTJgTr.length() > input_infor_index)
	                          out5 = this.softKeyboard.inputState2.strDTJgTr.substring(input_infor_index, input_infor_index + 1);
	                        if (this.softKeyboard.inputState2.strDTJgBl.length() > input_infor_index)
	                          out6 = this.softKeyboard.inputState2.strDTJgBl.substring(input_infor_index, input_infor_index + 1);
	                        if (this.softKeyboard.inputState2.strDTJgBm.length() > input_infor_index)
	                          out7 = this.softKeyboard.inputState2.strDTJgBm.substring(input_infor_index, input_infor_index + 1);
	                        if (this.softKeyboard.inputState2.strDTJgBr.length() > input_infor_index)
	                          out8 = this.softKeyboard.inputState2.strDTJgBr.substring(input_infor_index, input_infor_index + 1);
	                      }
	                    }
	                  }
	                  else {
	                    input_infor_index = this.softKeyboard.inputState2.strYT.indexOf(label.substring(0, 1));
	                    if (input_infor_index >= 0) {
	                      if ((this.softKeyboard.inputState2.showLongpressKey == 1) && (this.softKeyboard.inputState2.strDT.length() > input_infor_index))
	                        out = this.softKeyboard.inputState2.strDT.substring(input_infor_index, input_infor_index + 1);
	                      if ((this.softKeyboard.inputState2.showSlidedownKey == 1) && (this.softKeyboard.inputState2.strDTDown.length() > input_infor_index))
	                        out2 = this.softKeyboard.inputState2.strDTDown.substring(input_infor_index, input_infor_index + 1);

	                      if ((this.softKeyboard.inputState2.showHzzg == 1) && (this.softKeyboard.inputState2.inputMode == 1)) {
	                        if (this.softKeyboard.inputState2.strDTTl.length() > input_infor_index)
	                          out3 = this.softKeyboard.inputState2.strDTTl.substring(input_infor_index, input_infor_index + 1);
	                        if (this.softKeyboard.inputState2.strDTTm.length() > input_infor_index)
	                          out4 = this.softKeyboard.inputState2.strDTTm.substring(input_infor_index, input_infor_index + 1);
	                        if (this.softKeyboard.inputState2.strDTTr.length() > input_infor_index)
	                          out5 = this.softKeyboard.inputState2.strDTTr.substring(input_infor_index, input_infor_index + 1);
	                        if (this.softKeyboard.inputState2.strDTBl.length() > input_infor_index)
	                          out6 = this.softKeyboard.inputState2.strDTBl.substring(input_infor_index, input_infor_index + 1);
	                        if (this.softKeyboard.inputState2.strDTBm.length() > input_infor_index)
	                          out7 = this.softKeyboard.inputState2.strDTBm.substring(input_infor_index, input_infor_index + 1);
	                        if (this.softKeyboard.inputState2.strDTBr.length() > input_infor_index)
	                          out8 = this.softKeyboard.inputState2.strDTBr.substring(input_infor_index, input_infor_index + 1);
	                      }
	                    }
	                  }
	                }
	              }
	              else input_infor_index = -1;

	              if ((((this.softKeyboard.inputState2.showLongpressKey == 1) || (this.softKeyboard.inputState2.showSlidedownKey == 1) || (this.softKeyboard.inputState2.showLongpressKeyZy == 1))) && (input_infor_index >= 0)) {
	                this.labelPaint.setShadowLayer(this.shadowRadius, shadowDx, this.shadowDy, this.shadowColor);
	                float out60 = 0.0F;
	                if (this.softKeyboard.inputState2.showLongpressKey == 1) {
	                  // The top hint is placed halfway between the top edge and the main label,
	                  // plus longpressKeyY1 tenths of its size. The bottom hint sits half its size
	                  // above the bottom edge, plus slidedownKeyY1 tenths.
	                  out60 = (key.height - textPaint.getTextSize()) / 2.0F - this.labelPaint.getTextSize();
	                  out60 = out60 / 2.0F + this.labelPaint.getTextSize() + this.labelPaint.getTextSize() * this.softKeyboard.inputState2.longpressKeyY1 / 10.0F;
	                  // Example: key height 80, main size 30, hint size 20 and longpressKeyY1 0
	                  // give (80 - 30) / 2 - 20 = 5, then 5 / 2 + 20 = 22.5. The bottom hint sits
	                  // at 80 - 10 = 70.
	                  canvas.drawText(out, key.width / 2, out60, this.labelPaint);
	                }
	                if (this.softKeyboard.inputState2.showSlidedownKey == 1) {
	                  out60 = key.height - this.labelPaint.getTextSize() / 2.0F + this.labelPaint.getTextSize() * this.softKeyboard.inputState2.slidedownKeyY1 / 10.0F;

	                  canvas.drawText(out2, key.width / 2, out60, this.labelPaint);
	                }
	                this.labelPaint.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
	              }
	              // Column x positions for the six slots, with key width w and hint size s: left
	              // is (s + (w/2 - s) / 2) / 2, middle is w / 2, right is w / 2 + (w/2 - s) / 2 +
	              // s / 2. Example: w 100 and s 20 give 17.5, 50 and 75.
	              if (this.softKeyboard.inputState2.showHzzg == 1) {
	                this.labelPaint.setShadowLayer(this.shadowRadius, shadowDx, this.shadowDy, this.shadowColor);
	                float out60 = 0.0F;
	                float out70 = 0.0F;
	                if (out3.length() >= 0) {
	                  out60 = (key.height - textPaint.getTextSize()) / 2.0F - this.labelPaint.getTextSize();
	                  out60 = out60 / 2.0F + this.labelPaint.getTextSize() + this.labelPaint.getTextSize() * this.softKeyboard.inputState2.longpressKeyY1 / 10.0F;
	                  canvas.drawText(out3, (this.labelPaint.getTextSize() + (key.width / 2 - this.labelPaint.getTextSize()) / 2.0F) / 2.0F, out60, this.labelPaint);
	                }

	                if (out4.length() >= 0) {
	                  out60 = (key.height - textPaint.getTextSize()) / 2.0F - this.labelPaint.getTextSize();
	                  out60 = out60 / 2.0F + this.labelPaint.getTextSize() + this.labelPaint.getTextSize() * this.softKeyboard.inputState2.longpressKeyY1 / 10.0F;
	                  canvas.drawText(out4, key.width / 2, out60, this.labelPaint);
	                }

	                if (out5.length() >= 0) {
	                  this.labelPaint.setShadowLayer(this.shadowRadius, shadowDx, this.shadowDy, this.shadowColor);
	                  out60 = (key.height - textPaint.getTextSize()) / 2.0F - this.labelPaint.getTextSize();
	                  out60 = out60 / 2.0F + this.labelPaint.getTextSize() + this.labelPaint.getTextSize() * this.softKeyboard.inputState2.longpressKeyY1 / 10.0F;
	                  canvas.drawText(out5, key.width / 2 + (key.width / 2 - this.labelPaint.getTextSize()) / 2.0F + this.labelPaint.getTextSize() / 2.0F, out60, this.labelPaint);
	                }

	                if (out6.length() >= 0) {
	                  out70 = key.height - this.labelPaint.getTextSize() / 2.0F + this.labelPaint.getTextSize() * this.softKeyboard.inputState2.slidedownKeyY1 / 10.0F;
	                  canvas.drawText(out6, (this.labelPaint.getTextSize() + (key.width / 2 - this.labelPaint.getTextSize()) / 2.0F) / 2.0F, out70, this.labelPaint);
	                }

	                if (out7.length() >= 0) {
	                  out70 = key.height - this.labelPaint.getTextSize() / 2.0F + this.labelPaint.getTextSize() * this.softKeyboard.inputState2.slidedownKeyY1 / 10.0F;
	                  canvas.drawText(out7, key.width / 2, out70, this.labelPaint);
	                }

	                if (out8.length() >= 0) {
	                  out70 = key.height - this.labelPaint.getTextSize() / 2.0F + this.labelPaint.getTextSize() * this.softKeyboard.inputState2.slidedownKeyY1 / 10.0F;
	                  canvas.drawText(out8, key.width / 2 + (key.width / 2 - this.labelPaint.getTextSize()) / 2.0F + this.labelPaint.getTextSize() / 2.0F, out70, this.labelPaint);
	                }

	                this.labelPaint.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
	              }
	            }
	            if ((this.softKeyboard.inputState2.showSptips == 1) && (this.softKeyboard.inputState2.inputMode == 1)) {
	              // Letter names are shown only in input mode 1 when gSrflx is 1 and
	              // trialExpired is "0" or the engine reports registration.
	              if ((this.softKeyboard.inputState2.gSrflx == 1) && ((this.softKeyboard.inputState2.trialExpired.equals("0")) || (this.softKeyboard.inputState2.registerFlag.equals("1"))))
	              {
	                // Spaces are removed. Each of the first one or two letters A to Z selects
	                // strDSptipsAz at its alphabet offset, for example "B" gives index 1. The
	                // results are joined with a space and drawn in the bottom hint row.
	                label = label.replaceAll(" ", "");

	                if ((label.length() > 0) && (label.length() <= 2)) {
	                  int first = label.toUpperCase().charAt(0);
	                  String out000 = "";
	                  if ((first >= 65) && (first <= 90) && (this.softKeyboard.inputState2.strDSptipsAz.length > first - 65))
	                  {
	                    out000 = this.softKeyboard.inputState2.strDSptipsAz[(first - 65)];
	                  }
	                  if (label.length() > 1) {
	                    int second = label.toUpperCase().charAt(1);
	                    if ((second >= 65) && (second <= 90) && (this.softKeyboard.inputState2.strDSptipsAz.length > second - 65))
	                    {
	                      out000 = out000 + " " + this.softKeyboard.inputState2.strDSptipsAz[(second - 65)];
	                    }
	                  }

	                  if (out000.length() > 0) {
	                    float out60 = 0.0F;
	                    out60 = key.height - this.labelPaint.getTextSize() / 2.0F + this.labelPaint.getTextSize() * this.softKeyboard.inputState2.slidedownKeyY1 / 10.0F;
	                    canvas.drawText(out000, key.width / 2, out60, this.labelPaint);
	                  }
	                }

	              }

	            }

	        }

	        // In Latin mode the key with code 32 also gets three stacked logo lines, at half the
	        // small size and 5/4 and 9/4 text heights apart. Example: textSizeSmall 30 at 100
	        // percent gives size 15.
	        if ((key.codes[0] == 32) && (this.softKeyboard.isLatinMode())) {
	          textPaint.setColor(labelColor);

	          textPaint.setTextSize(textSizeSmall * this.softKeyboard.clipboardCodeA / 100 * (this.softKeyboard.inputState2.gKbviewFont + 10) / 10 * 1 / 2);

	          canvas.drawText(this.context.getResources().getText(R.string.logo1).toString(), (key.width - padding.left - padding.right) / 2 + padding.left, (key.height - padding.top - padding.bottom) / 2 + (textPaint.getTextSize() - textPaint.descent()) / 2.0F + padding.top, textPaint);

	          canvas.drawText(this.context.getResources().getText(R.string.logo2).toString(), (key.width - padding.left - padding.right) / 2 + padding.left, (key.height - padding.top - padding.bottom) / 2 + (textPaint.getTextSize() - textPaint.descent()) / 2.0F + padding.top + textPaint.getTextSize() * 5.0F / 4.0F, textPaint);

	          canvas.drawText(this.context.getResources().getText(R.string.logo3).toString(), (key.width - padding.left - padding.right) / 2 + padding.left, (key.height - padding.top - padding.bottom) / 2 + (textPaint.getTextSize() - textPaint.descent()) / 2.0F + padding.top + textPaint.getTextSize() * 9.0F / 4.0F, textPaint);

	          if (this.softKeyboard.inputState2.showSrflx == 1) {
	            // With showSrflx 1, the last candidate is drawn near the bottom-right corner at
	            // 3/5 of the small size.
	            textPaint.setTextSize(textSizeSmall * this.softKeyboard.clipboardCodeA / 100 * (this.softKeyboard.inputState2.gKbviewFont + 10) / 10 * 3 / 5);

	            canvas.drawText(this.softKeyboard.lastCandidate, key.width - padding.right - textPaint.getTextSize(), key.height - padding.bottom - textPaint.descent(), textPaint);
	          }

	        }

	        canvas.translate(-key.x - right, -key.y - top);
	      }

	    }

	    // The single-key mode applies to one pass only.
	    this.invalidKey = null;
	    if (this.popupShowing) {
	      // Only the alpha byte is set, so the overlay is black. Example: dimAlpha 0.5 gives 127
	      // << 24.
	      textPaint.setColor((int)(255.0F * this.dimAlpha) << 24);
	      canvas.drawRect(0.0F, 0.0F, getWidth(), getHeight(), textPaint);
	    }
	    if (this.swipeState == 1) {
	      canvas.drawLine(this.downX, this.downY, this.lastX, this.lastY, textPaint);
	    }

	    // Buffer content now matches the dirty area, so onDraw can blit it until the next
	    // invalidation.
	    this.needsRedraw = false;
	    this.dirtyRect.setEmpty();

	    if (this.gestureMode == 1) {
	      // The handwriting path is painted last, over keys and dimming. The recognizer must exist
	      // whenever gestureMode is 1.
	      canvas.drawPath(this.softKeyboard.handwritingRecognizer.path, this.softKeyboard.handwritingRecognizer.strokePaint);
	    }
	  }

  /**
   * Finishes the stroke and reads the recognizer's candidate string through
   * HandwriteView.candidates, using its first 10 characters. In shape-code mode those characters
   * become two quoted lists for processSelection. Otherwise the first character is inserted into
   * the composition and all ten become candidates.
   */
  private void commitHandwriting()
  {
    if ((this.softKeyboard != null) && (this.softKeyboard.handwritingRecognizer != null)) {
      this.softKeyboard.handwritingRecognizer.finishStroke();
     
      String str = String.valueOf(HandwriteView.candidates);

      str = str.substring(0, 10);
      int _2_len = 0;

      if ((this.softKeyboard.inputState2.inputMode == 1) && (this.softKeyboard.inputState2.isHwFzm == 1) && (this.softKeyboard.inputState2.inputMode() > 1) && (this.softKeyboard.inputState2.prevText.length() > 0) && (!this.softKeyboard.inputState2.prevText.substring(0, 1).equals(this.softKeyboard.inputState2.specialKey)) && (!this.softKeyboard.inputState2.primary[0].value.equals("h")))
      {
        str = str.replaceAll("'", "");
        str = str.replaceAll("\"", "");
        str = str.replaceAll(" ", "");
        str = str.replaceAll("\n", "");

        _2_len = str.length();

        _2_len = _2_len >= 10 ? 10 : _2_len;

        // The first list holds the first 5 characters with fuzzy matching, or 1 without it. The
        // second list holds up to 10. Example: "abc" without fuzzy matching gives "('a')" and
        // "('a','b','c')".
        int self_len = 5;
        if (this.softKeyboard.inputState2.isHwFzmMohu == 0)
        {
          self_len = 1;
        }

        String output1 = "";
        String output2 = "";
        for (int k = 0; k < _2_len; k++) {
          if (k < self_len)
          {
            output1 = k == 0 ? output1 + "'" + str.substring(k, k + 1) + "'" : output1 + ",'" + str.substring(k, k + 1) + "'";
          }

          output2 = k == 0 ? output2 + "'" + str.substring(k, k + 1) + "'" : output2 + ",'" + str.substring(k, k + 1) + "'";
        }

        output1 = "(" + output1 + ")";
        output2 = "(" + output2 + ")";
        this.softKeyboard.inputState2.processSelection(output1, output2);
      }
      else {
        this.softKeyboard.inputState2.clearComposition();
        if (this.softKeyboard.compositionMode == 0)
        {
          // One mask character is appended per stroke: "1" when no swipe direction was set and "0"
          // otherwise.
          this.softKeyboard.inputState2.fullMask = this.softKeyboard.inputState2.fullMask + "1";
        }
        else {
          this.softKeyboard.inputState2.fullMask = this.softKeyboard.inputState2.fullMask + "0";
        }
        InputEngine engine = this.softKeyboard.inputState2;
        char firstChar = str.charAt(0);
        engine.keyMask = engine.fullMask;
        engine.buffer.setLength(0);
        engine.buffer.append(engine.prevText);
        // Example: prevText "ab", selectedIndex 1 and first character X give "aXb". selectedIndex
        // then becomes 2, and the page, cursor and word counters each go up by one.
        engine.prevText = engine.buffer.insert(engine.selectedIndex, firstChar).toString();
        engine.selectedIndex += 1;
        engine.pageIndex += 1;
        engine.cursorPos += 1;
        engine.wordCount += 1;
        engine.inputBuffer = engine.prevText;

        this.softKeyboard.inputState2.clearResults();

        int cn1 = 0;
        // The ten candidates get frequencies 4 to 13 and value "h". That marker lets handleTouch
        // tell handwriting results apart and commit them before the next key.
        for (int i = 0; i < 10; i++) {
          this.softKeyboard.inputState2.primary[cn1].word = str.substring(i, i + 1);
          this.softKeyboard.inputState2.primary[cn1].frequency = (4 + cn1);
          this.softKeyboard.inputState2.primary[cn1].value = "h";
          this.softKeyboard.inputState2.primary[cn1].note = this.softKeyboard.inputState2.primary[cn1].word;
          this.softKeyboard.inputState2.primary[cn1].timestamp = 1;
          cn1++;
        }
        this.softKeyboard.inputState2.copyLimited(this.softKeyboard.inputState2.results, cn1, this.softKeyboard.inputState2.primary);
        this.softKeyboard.inputState2.mainTable[0][0].text = this.softKeyboard.inputState2.primary[0].word;
        this.softKeyboard.inputState2.mainTable[0][0].code = this.softKeyboard.inputState2.primary[0].word;
        this.softKeyboard.inputState2.mainTable[0][0].weight = this.softKeyboard.inputState2.primary[0].frequency;
        this.softKeyboard.inputState2.commitText = this.softKeyboard.inputState2.primary[0].word;
        this.softKeyboard.inputState2.currentText = this.softKeyboard.inputState2.primary[0].word;

        // In inputMode() 3 with inputMode 1, no selection, and a composition that does not start
        // with specialKey or prefixKey, the first candidate also becomes currentWord and
        // previousWord.
        if ((this.softKeyboard.inputState2.inputMode() == 3) && (this.softKeyboard.inputState2.inputMode == 1) && (this.softKeyboard.inputState2.selectedCount == 0) && (!this.softKeyboard.inputState2.prevText.substring(0, 1).equals(this.softKeyboard.inputState2.specialKey)) && (!this.softKeyboard.inputState2.prevText.substring(0, 1).equals(this.softKeyboard.inputState2.prefixKey)))
        {
          this.softKeyboard.inputState2.currentWord = this.softKeyboard.inputState2.primary[0].word;
          this.softKeyboard.inputState2.previousWord = this.softKeyboard.inputState2.currentWord;
        }
      }

      // The candidate view is refreshed in both branches.
      this.softKeyboard.refreshCandidateView();
    }
  }

  /**
   * Sends currentKey again, using the repeat key's corner as the touch point and the last pending
   * time as the event time. Returns whether a repeat is armed.
   */
  final boolean repeatKeyPress()
  {
    boolean mRepeatMode; 
    if (this.repeatKey != -1) {
      Keyboard.Key mKey = this.keys[this.repeatKey];
      processKey(this.currentKey, mKey.x, mKey.y, this.pendingTime);
      mRepeatMode = true;
    }
    else {
      mRepeatMode = false;
    }
    return mRepeatMode;
  }

  /**
   * Message 2 is not removed, so a scheduled preview dismissal still runs.
   */
  private void cancelMessages()
  {
    this.handler.removeMessages(3);
    this.handler.removeMessages(4);
    this.handler.removeMessages(1);
    this.handler.removeMessages(5);
  }

  final void dismissPopup()
  {
    // Does nothing unless the mini keyboard is open. Otherwise a full redraw removes the dimming.
    if (this.miniPopup.isShowing()) {
      this.miniPopup.dismiss();
      this.popupShowing = false;
      invalidateAll();
    }
  }

  void resetPending()
  {
    // pendingCodeIndex goes back to 0, not -1. A -1 is set only by a down outside the 800 ms
    // repeat window.
    this.pendingKeyIndex = -1;
    this.pendingCodeIndex = 0;
    this.pendingTime = -1L;
    this.useCodeCycle = false;
  }

  protected final KeyActionListener getKeyboardActionListener()
  {
    return this.keyActionListener;
  }

  public final void setKeyboardMode(int keyboardMode)
  {
    this.keyboardMode = keyboardMode;
  }

  /**
   * The keyboard must not be null, because getKeys is called before the null check below. The
   * previous highlight is released first, and pending messages are dropped, so nothing refers to
   * the old key array.
   */
  public final void setKeyboard(Keyboard keyboard)
  {
    int keyCount;
    
    if (this.keyboard != null) {
      setPressedKey(-1);
    }

    cancelMessages();
    this.keyboard = keyboard;
    List keyList = this.keyboard.getKeys();
    this.keys = ((Keyboard.Key[])keyList.toArray(new Keyboard.Key[keyList.size()]));
    requestLayout();
    this.bufferDirty = true;
    invalidateAll();

    if ((keyboard != null) && (this.keys != null)) {
      int i = 0;
      keyCount = this.keys.length;
      for (int j = 0; j < keyCount; j++) {
        Keyboard.Key key = this.keys[j];
        // Example: three keys of 40 by 50 with gap 0 sum to 120. 120 * 1.4 / 3 = 56, squared to
        // 3136.
        i += key.gap + Math.min(key.width, key.height);//定义接近极限的最小尺寸
      }

      if ((i >= 0) && (keyCount != 0)) {//0除错
       this.proximityLimit = (int)(i * 1.4F / keyCount);//定义接近极限的最小平均尺寸
        this.proximityLimit *= this.proximityLimit;
      }
    }

    this.popupCache.clear();//清除popupView集合
    // The rest of the current touch is ignored after a switch, and the next down clears the flag.
    this.ignoreTouch = true;

    if (this.softKeyboard.inputState2.keybSkinPng == 1) {
    	
      String identify_bg = "";
      String status = this.softKeyboard.getKeyboardStateName();
      // Picks the background file by keyboard state name. Names not listed leave identify_bg
      // empty.
      if (status.equals("kb_state")) identify_bg = "kbbg_state.png";
      else if (status.equals("kb_state_hp")) identify_bg = "kbbg_state_hp.png";
      else if (status.equals("kb_qwert")) identify_bg = "kbbg_qwert.png";
      else if (status.equals("kb_qwert_hp")) identify_bg = "kbbg_qwert_hp.png";
      else if (status.equals("kb_qwert_t")) identify_bg = "kbbg_qwert_t.png";
      else if (status.equals("kb_qwert_t_sp")) identify_bg = "kbbg_qwert_t_sp.png";
      else if (status.equals("kb_symbol")) identify_bg = "kbbg_symbol.png";
      else if (status.equals("kb_symbol_hp")) identify_bg = "kbbg_symbol_hp.png";
      else if (status.equals("kb_symbol_t")) identify_bg = "kbbg_symbol_t.png";
      else if (status.equals("kb_symbol_bq")) identify_bg = "kbbg_symbol_bq.png";
      else if (status.equals("kb_fz")) {
        identify_bg = "kbbg_fz.png";
      }
      else if (status.equals("kb_fz_hp")) {
        identify_bg = "kbbg_fz_hp.png";
      }
      else if (status.equals("kb_t_fz")) {
        identify_bg = "kbbg_fz_t.png";
      }
      else if (status.equals("kb_t_fz_sp")) {
        identify_bg = "kbbg_fz_t_sp.png";
      }

      backgroundBitmap = BitmapFactory.decodeFile(this.storageDir + "//znlxlm//" + this.softKeyboard.inputState2.gKeybSkinWg + "/" + identify_bg);
      Resources res = this.softKeyboard.getResources();
     
      Bitmap iconBit = BitmapFactory.decodeFile(this.storageDir + "//znlxlm//" + this.softKeyboard.inputState2.gKeybSkinWg + "/" + "sym_keyboard_shift.png");
      if (iconBit != null) {
        // Marking the image at half the display density makes BitmapDrawable draw it at twice its
        // pixel size, for example 48 px as 96 px. A file that fails to decode leaves the drawable
        // loaded before in place.
        iconBit.setDensity(res.getDisplayMetrics().densityDpi / 2);
        this.shiftIcon = new BitmapDrawable(res, iconBit);
      }

      iconBit = BitmapFactory.decodeFile(this.storageDir + "//znlxlm//" + this.softKeyboard.inputState2.gKeybSkinWg + "/" + "sym_keyboard_shift_on.png");
      if (iconBit != null) {
        iconBit.setDensity(res.getDisplayMetrics().densityDpi / 2);
        this.shiftOnIcon = new BitmapDrawable(res, iconBit);
      }

      iconBit = BitmapFactory.decodeFile(this.storageDir + "//znlxlm//" + this.softKeyboard.inputState2.gKeybSkinWg + "/" + "icon_inputmod_cn.png");
      if (iconBit != null) {
        iconBit.setDensity(res.getDisplayMetrics().densityDpi / 2);
        this.cnIcon = new BitmapDrawable(res, iconBit);
      }
      iconBit = BitmapFactory.decodeFile(this.storageDir + "//znlxlm//" + this.softKeyboard.inputState2.gKeybSkinWg + "/" + "icon_inputmod_en.png");
      if (iconBit != null) {
        iconBit.setDensity(res.getDisplayMetrics().densityDpi / 2);
        this.enIcon = new BitmapDrawable(res, iconBit);
      }
      iconBit = BitmapFactory.decodeFile(this.storageDir + "//znlxlm//" + this.softKeyboard.inputState2.gKeybSkinWg + "/" + "icon_inputmod_en_abc.png");
      if (iconBit != null) {
        iconBit.setDensity(res.getDisplayMetrics().densityDpi / 2);
        this.enAbcIcon = new BitmapDrawable(res, iconBit);
      }
    }

    if (this.softKeyboard.inputState2.keybSkinPng == 1) {
      // Skins use press-only key backgrounds, so the skin image shows through unpressed keys.
      // keyPadding is not read again from these drawables.
      this.keyBgSimple = getResources().getDrawable(R.drawable.keybg_simple_only_press);
      this.keyBgFunc = getResources().getDrawable(R.drawable.keybg_func_def_only_press);
    }

    if (this.softKeyboard.inputState2.keybBackgroundPng == 1)
    {
      customBackgroundBitmap = BitmapFactory.decodeFile(this.storageDir + "//znlxlm//" + this.softKeyboard.inputState2.gKeybSkinWg + "/" + "nzkbbg_zdy.png");
    }
  }

  public void setSoftKeyboard(SoftKeyboard keyListener) {
    this.softKeyboard = keyListener;
  }

  public final void setKeyActionListener(KeyActionListener keyActionListener) {
    this.keyActionListener = keyActionListener;
  }

  /**
   * Returns false for keys without a popup resource. Otherwise it opens a mini keyboard with its
   * right edge on the key's right edge, just above the key. Example: key x 200, width 40 and popup
   * width 150 give left 90.
   */
  protected boolean handleLongPress(Keyboard.Key key)
  {
    boolean shown = false;
    int keyPopUpResId = key.popupResId;
    if (keyPopUpResId != 0) {
      this.popupView = ((View)this.popupCache.get(key));
      if (this.popupView == null)
      {
        // Each popup view is inflated once per key and gets its own KeyboardView. That view sends
        // keys through a PopupActionListener, shares softKeyboard, and previews over this view
        // through parentView.
        this.popupView = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(this.popupLayoutRes, null);
        this.popupKeyboardView = ((KeyboardView)this.popupView.findViewById(R.id.keyboardView));
        View closeButton = this.popupView.findViewById(R.id.closeButton);
        if (closeButton != null) {
          closeButton.setOnClickListener(this);
        }
        this.popupKeyboardView.keyActionListener = new PopupActionListener(this);
        Keyboard popupKeyboard;
        if (key.popupCharacters != null)
          popupKeyboard = new Keyboard(getContext(), keyPopUpResId, key.popupCharacters, -1, getPaddingLeft() + getPaddingRight());
        else {
          // The popup keyboard is built from popupCharacters when the key has them, otherwise from
          // the popup layout resource.
          popupKeyboard = new Keyboard(getContext(), keyPopUpResId);
        }
        this.popupKeyboardView.setSoftKeyboard(this.softKeyboard);
        this.popupKeyboardView.setKeyboard(popupKeyboard);
        this.popupKeyboardView.parentView = this;

        // Integer.MIN_VALUE is the AT_MOST mode, so the popup is measured no larger than this
        // view.
        this.popupView.measure(MeasureSpec.makeMeasureSpec(getWidth(), Integer.MIN_VALUE), MeasureSpec.makeMeasureSpec(getHeight(), Integer.MIN_VALUE));

        this.popupCache.put(key, this.popupView);
      }
      else
      {
        // A cached popup still needs its inner view looked up, because popupKeyboardView may point
        // at another key's popup.
        this.popupKeyboardView = ((KeyboardView)this.popupView.findViewById(R.id.keyboardView));
      }

      getLocationInWindow(this.location);
      this.popupLeft = (key.x + this.paddingLeft);
      this.popupTop = (key.y + this.paddingTop);
      this.popupLeft += key.width - this.popupView.getMeasuredWidth();
      this.popupTop -= this.popupView.getMeasuredHeight();

      int mPopupX = this.popupLeft + this.popupView.getPaddingRight();
      int mPopupY = this.popupTop + this.popupView.getPaddingBottom();
      mPopupX += this.location[0];
      mPopupY += this.location[1];
      // The popup's own previews are offset by where it opens, with the x offset kept at 0 or
      // more.
      this.popupKeyboardView.popupOffsetX = (mPopupX < 0 ? 0 : mPopupX);
      this.popupKeyboardView.popupOffsetY = mPopupY;

      if (this.popupKeyboardView.previewPopup.isShowing()) {
        this.popupKeyboardView.previewPopup.dismiss();
      }
      // The mini keyboard takes this keyboard's shift state.
      this.popupKeyboardView.setShifted(isShifted());
     
        this.miniPopup.setContentView(this.popupView);
        this.miniPopup.setWidth(this.popupView.getMeasuredWidth());
        this.miniPopup.setHeight(this.popupView.getMeasuredHeight());
        this.miniPopup.showAtLocation(this, 0, mPopupX, mPopupY);

      this.popupShowing = true;
      invalidateAll();
      shown = true;
    }
    return shown;
  }

  /**
   * Redraws only when the keyboard reports a change. The return value is false in every case.
   */
  public final boolean setShifted(boolean key)
  {
    if ((this.keyboard != null) && 
      (this.keyboard.setShifted(key))) {
      invalidateAll();
    }

    return false;
  }

  public final Keyboard getKeyboard()
  {
    return this.keyboard;
  }

  @Override
  public void onClick(View view)
  {
    dismissPopup();
  }

	public final void setPreviewEnabled(boolean enablePreview) {
		this.previewEnabled = enablePreview;
	}
  
  public final boolean isShifted() {
    return this.keyboard != null ? this.keyboard.isShifted() : false;
  }

  /**
   * Marks the whole view dirty, so the next onDraw repaints every key into the buffer.
   */
  public final void invalidateAll() {
    this.dirtyRect.union(0, 0, getWidth(), getHeight());
    this.needsRedraw = true;
    invalidate();
  }

  /**
   * Stops repeating and drops every pending message except 2.
   */
  final void cancelKeyRepeat() {
    this.repeatKey = -1;
    cancelMessages();
    invalidateAll();
  }

  /**
   * Same steps as ACTION_CANCEL in handleTouch. Touches are ignored until the next down.
   */
  final void cancelGesture() {
    this.gestureMode = 0;
    cancelMessages();
    dismissPopup();
    this.ignoreTouch = true;
    setPressedKey(-1);
    invalidateKey(this.currentKey);
  }

  public final void checkFeature() {
    boolean flag = true;
        //手写
      if (this.softKeyboard.inputState2.gSrflx == 3) {
        InputEngine engine = this.softKeyboard.inputState2;
        // For gSrflx 3, the three stored license values must be equal and non-empty. For
        // license "1", device code characters 2 to 4 must also match the registered code. flag
        // only decides whether the toast is shown, and the handwriting is committed either way.
        if ((engine.conversionType.length() == 0) || (!engine.conversionType.equals(engine.registerFlag)) || (!engine.conversionType.equals(engine.licenseKeyCopy))) {
          flag = false;
        }
        else {
          if (engine.conversionType.equals("1")) {
            if (engine.lastDict.length() >= 12)
            {
              if (!engine.lastDict.substring(2, 4).equals(engine.lastCommit.substring(2, 4))) {
                flag = false;
              }
            }
            else flag = false;
          }

        }

        if (!flag) Toast.makeText(this.context, "要正常使用手寫功能，請付費進行註冊!", 0).show();
      }

    // Commit happens before endGesture, so the recognizer's stroke is read before endGesture
    // clears it.
    commitHandwriting();
    endGesture();
  }

  /**
   * Clears the recognizer's strokes, leaves handwriting mode, and repaints so the path disappears.
   */
  public final void endGesture() {
    if ((this.softKeyboard != null) && (this.softKeyboard.handwritingRecognizer != null)) {
      this.softKeyboard.handwritingRecognizer.clear();
    }
    this.gestureMode = 0;
    invalidateAll();
  }

  protected final void swipeRight()
  {
    this.keyActionListener.swipeRight();
  }

  protected final void swipeLeft() {
    this.keyActionListener.swipeLeft();
  }

  protected final void swipeDown() {
    this.keyActionListener.swipeDown();
  }

  protected final void swipeUp() {
    this.keyActionListener.swipeUp();
  }

  /**
   * Closes both popups, drops pending messages and the cached popup views, and frees the buffer.
   * drawKeys creates a new buffer at the next draw.
   */
  public final void releasePopup()
  {
    if (this.previewPopup.isShowing()) {
      this.previewPopup.dismiss();
    }
    cancelMessages();
    dismissPopup();
    this.bufferBitmap = null;
    this.bufferCanvas = null;
    this.popupCache.clear();
  }

	public final int getKeyboardMode() {
		return this.keyboardMode;
	}
 
  @Override
  public void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    releasePopup();
  }

  @Override
  public void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
  
    // In floating mode the main keyboard (keyboardMode 0) draws nothing here. It only
    // attaches the keyboard to the candidate popup again when that popup is closed.
    if ((this.softKeyboard.inputState2.compviewNotclose == 1) && (this.keyboardMode == 0) && (this == this.softKeyboard.keyboardView)) {
      // The main view in floating mode draws nothing. It only calls updateKeyboardView once the
      // candidate popup has closed.
      if (!this.softKeyboard.candidatePopup.isShowing()) {
        this.softKeyboard.updateKeyboardView();
      }
    
      return;
    }
  
    if ((this.softKeyboard.inputState2.keybSkinPng == 1) && (backgroundBitmap != null))
    {    Bitmap scaledBackground = Bitmap.createScaledBitmap(backgroundBitmap, getWidth(), getHeight() - this.paddingTop, false);
      canvas.drawBitmap(scaledBackground, 0.0F, this.paddingTop, null);
    }
    else if ((this.softKeyboard.inputState2.keybBackgroundPng == 1) && (customBackgroundBitmap != null))
    {    Bitmap scaledCustom = Bitmap.createScaledBitmap(customBackgroundBitmap, getWidth(), getHeight(), false);
      canvas.drawBitmap(scaledCustom, 0.0F, 0.0F, null);
    }

    // The buffer is repainted only when something is dirty. Otherwise the last painted keys are
    // blitted as they are.
    if ((this.needsRedraw) || (this.bufferBitmap == null) || (this.bufferDirty)) {
      drawKeys();
    }
    canvas.drawBitmap(this.bufferBitmap, 0.0F, 0.0F, null);

    // A floating-mode view other than the main one calls updateKeyboardView once both the
    // candidate popup and candidateHelper have closed.
    if ((this.softKeyboard.inputState2.compviewNotclose == 1) && (this.keyboardMode > 0) && (!this.softKeyboard.candidatePopup.isShowing()) && (!this.softKeyboard.candidateHelper.isShowing()))
    {
      this.softKeyboard.updateKeyboardView();
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    if (this.softKeyboard.inputState2.compviewNotclose == 1) {
      // Top and bottom padding are settings in 80ths of the keyboard height, and left and right in
      // 40ths of the width from the previous layout. Example: height 400 and gKbviewPadtop 4 give
      // 20. In floating mode keyboardMode is added on top.
      this.paddingTop = (this.keyboardMode + (this.keyboard == null ? 0 : this.keyboard.getHeight()) * this.softKeyboard.inputState2.gKbviewPadtop / 80);
    }
    else {
      this.paddingTop = ((this.keyboard == null ? 0 : this.keyboard.getHeight()) * this.softKeyboard.inputState2.gKbviewPadtop / 80);
    }
    this.paddingBottom = ((this.keyboard == null ? 0 : this.keyboard.getHeight()) * this.softKeyboard.inputState2.gKbviewPadbottom / 80);
    this.paddingLeft = (getWidth() * this.softKeyboard.inputState2.gKbviewPadleft / 40);
    this.paddingRight = (getWidth() * this.softKeyboard.inputState2.gKbviewPadright / 40);

    if (this.keyboard == null)
    {
      setMeasuredDimension(this.paddingLeft + this.paddingRight, this.paddingTop + this.paddingBottom);
    }
    else
    {
      // The keyboard's minimum width plus padding is used, unless the offered width is less than
      // that plus 10. Example: minimum 700 with spec 705 gives 705, and spec 720 gives 700.
      int i = this.keyboard.getMinWidth() + this.paddingLeft + this.paddingRight; 
      if (MeasureSpec.getSize(widthMeasureSpec) < i + 10)
      {
        i = MeasureSpec.getSize(widthMeasureSpec);
      }
      setMeasuredDimension(i, this.keyboard.getHeight() + this.paddingTop + this.paddingBottom);
    }
  }

  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);
    // Drops the buffer so drawKeys makes one of the new size.
    this.bufferBitmap = null;
  }

  @Override
  public boolean onTouchEvent(MotionEvent me)
  {
    int pointerCount = me.getPointerCount();
    int action = me.getAction(); 
    long eventTime = me.getEventTime();
    this.isMultiTouch = false;
    // A pointer-count change ends one touch and starts another. A second finger landing makes a
    // synthesised up at the first finger's last position, so its key is sent. Returning to one
    // finger makes a synthesised down where that finger is. Both are flagged as multi-touch, so
    // neither counts as a swipe.
    if (pointerCount != this.lastPointerCount) {
      this.isMultiTouch = true;
      
      MotionEvent event;
      if (pointerCount == 1){
        event = MotionEvent.obtain(eventTime, eventTime, 0, me.getX(), me.getY(), me.getMetaState());
        handleTouch(event, false);
        event.recycle();
        if (action == 1) {
          // If that event is itself an up, it is also handled, so the synthesised down does not
          // leave a key held.
          handleTouch(me, true);
        }
      }
      else {
        event = MotionEvent.obtain(eventTime, eventTime, 1, this.lastTouchX, this.lastTouchY, me.getMetaState());
        handleTouch(event, true);
        event.recycle();
      }
    }
    else if (pointerCount == 1) {//只有一个手指按下
      handleTouch(me, false);
      this.lastTouchX = me.getX();
      this.lastTouchY = me.getY();
    }
    this.lastPointerCount = pointerCount;
    return true;
  }

}
