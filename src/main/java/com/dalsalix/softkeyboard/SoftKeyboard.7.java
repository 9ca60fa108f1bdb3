package com.dalsalix.softkeyboard;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.Toast;
import java.sql.Timestamp;

/**
 * 主输入法文件
 */

public class SoftKeyboard extends BaseInputMethod implements GrantResultListener {

	public InputMethodManager inputMethodManager;
	/** 键盘视图 */
	public LatinKeyboardView keyboardView;
	/** 候选视图 */
	public InputView inputView;
	public MapStorage candidateHolder;

	public ThemedKeyboard headsetPhoneLayout;
	public ThemedKeyboard qwertyKeyboard;
	public ThemedKeyboard qwertyLandscapeKeyboard;
	public ThemedKeyboard headsetLayout;
	ClipboardHistory clipboardMonitor;
	private String lastCommittedText;
	public ThemedKeyboard keyboardPortraitAlt;
	public ThemedKeyboard keyboardLandscapeAlt;
	public ThemedKeyboard keyboardWubiA;
	public ThemedKeyboard keyboardWubiB;
	public ThemedKeyboard capsKeyboard;
	public ThemedKeyboard headsetSplitLayout;
	public ThemedKeyboard currentKeyboard;// 当前输入键盘
	HandwriteView handwritingRecognizer;

	String pendingLanguage;

	SkinPopup candidateHelper;
	TabAdapter menuAdapter;

	int clipboardCodeA = 105;
	int altKeyCode = 105;
	int candidateBarHeight = 100;

	IconTextAdapter[] menuItems = new IconTextAdapter[5];
	int updateAvailable = 0;// 版本更新，为0：没有新版本；为1有新版本
	public long lastKeyTime = 0;
	boolean pendingFlag = false;
	int aKeyCode = 0;
	int candidateCount = 4;
	int candidateLimit = 19;
	int alternateIndex = 0;

	// 键盘模式 0，竖屏，1横屏
	public int keyboardMode = 0;
	public int keyboardMode2 = 0;

	InputEngine inputState2 = new InputEngine(this);// 状态记录器

	String lastCandidate = "";

	@Override
	public void onCreate() {

		super.onCreate();

		CrashHandler.getInstance().init(getApplicationContext());
		inputMethodManager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		lastCommittedText = getResources().getString(R.string.word_separators);
		inputState2.setKeyboard(this);

		// 试用期判断：首次运行时记录日期
		int firstYear = PreferenceManager.getDefaultSharedPreferences(inputState2.context).getInt("1y", 0);
		int firstMonth = PreferenceManager.getDefaultSharedPreferences(inputState2.context).getInt("1m", 0);
		int firstDay = PreferenceManager.getDefaultSharedPreferences(inputState2.context).getInt("1d", 0);
		inputState2.registerFlag = PreferenceManager.getDefaultSharedPreferences(inputState2.context)
				.getString("CONVERSION_SET_BZ", "0");
		// A stored year of 0 means no first-run date has been saved yet. Timestamp counts years
		// from 1900 and months from 0, and the current date is compared in the same units.
		if (firstYear == 0) {
			Timestamp firstStamp = new Timestamp(System.currentTimeMillis());
			firstYear = firstStamp.getYear();
			firstMonth = firstStamp.getMonth();
			firstDay = firstStamp.getDate();
			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(inputState2.context).edit();
			editor.putInt("1y", firstYear);
			editor.putInt("1m", firstMonth);
			editor.putInt("1d", firstDay);
			editor.commit();
		}
		Timestamp nowStamp = new Timestamp(System.currentTimeMillis());
		int year = nowStamp.getYear();
		int month = nowStamp.getMonth();
		int day = nowStamp.getDate();
		inputState2.trialExpired = "0";
		inputState2.statusDigitHigh = "4003".substring(1, 2);
		inputState2.statusDigitLow = "4003".substring(2, 3);
		// Both clauses must hold for the trial to count as expired. The first is an approximate
		// day count since the recorded first run, using 30-day months and 365-day years; integer
		// division by 10 means it passes from 40 days on. For example, first run on day 1 of month
		// 0 and now day 15 of month 1 gives 15 - 1 + 30 = 44, and 44 / 10 = 4.
		if (Math.abs(day - firstDay + ((month - firstMonth) * 30 + (year - firstYear) * 365)) / 10 >= 4
				&& Math.abs((year - 2012) * 365 + (year - 10) * 30 + (day - 30)) / 10 >= 10) {
			inputState2.trialExpired = "1";
			inputState2.statusDigitHigh = "2115".substring(1, 2);
			inputState2.statusDigitLow = "2115".substring(2, 3);
		}
		// The notice is shown only when the trial has expired and the registration flag is not
		// "1". Nothing else is disabled here.
		if (inputState2.trialExpired.equals("1") && !inputState2.registerFlag.equals("1")) {
			Toast.makeText(inputState2.context, "试用期已过，可以选择注册以支持作者;不注册,功能没有受限",
					Toast.LENGTH_LONG).show();
		}

		pendingLanguage = getResources().getString(R.string.highclassskin);

		// The current field value is the default, so it stays in effect until a preference is
		// stored. The flag is kept as 1/0.
		boolean ckFileDir = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("G_CKFILE_DIR", inputState2.useCkFileDir == 1);
		inputState2.useCkFileDir = ckFileDir ? 1 : 0;

		new DictInstaller(this, inputState2.useCkFileDir, inputState2.dictPath).installFiles(1);
		inputState2.diyCharFile = new IniFile("//znlxlm//" + "DIYCHAR.txt");
		checkUpgrade();

		// As above, the default comes from the current field, and the flag is kept as 1/0.
		boolean jiantiFlag = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("isHW_JIANTI", inputState2.handwriteSimplified == 1);
		inputState2.handwriteSimplified = jiantiFlag ? 1 : 0;
		// 初始化手写输入法
		if (inputState2.handwriteEnabled == 1 && handwritingRecognizer == null) {
			handwritingRecognizer = new HandwriteView(getApplicationContext(),
					inputState2.handwriteSimplified);
		} else if (inputState2.handwriteEnabled == 0 && handwritingRecognizer != null) {
			handwritingRecognizer = null;
		}

		// 加入检测流行输入法字库是否正确安装

		if (isExternalStorageMounted() && inputState2.isDictMissing()) {

			// Android 6.0 and later grant storage access at runtime, so the hint points to the
			// permission settings instead of reinstalling the dictionary.
			if (Build.VERSION.SDK_INT >= 23) { // android 6.0 以上版本
				Toast.makeText(getApplicationContext(),
						"检查到流行输入法词库未成功安装，请到手机“权限管理”设置允许流行输入法存储访问权限。请一并设置通讯录（导入联系人）、悬浮窗（长按候选弹出菜单）权限", Toast.LENGTH_LONG)
						.show();
			} else {
				Toast.makeText(getApplicationContext(),
						"检查到流行输入法词库未成功安装，请执行“设置/词库管理/恢复官方词库”功能初始词库，否则不能正常输入文字！",
						Toast.LENGTH_LONG).show();
			}

		}

		if (isExternalStorageMounted()) {
			// 判断数据文件是否按要求处置
			inputState2.checkDatabases();
			// All three databases are closed before the installer runs, so no handle stays open on
			// the files it replaces.
			if (inputState2.mainDb.fileName.equals("lhlsp.db")
					&& !inputState2.isDictConverted()) { // 旧库文件存在处置
				inputState2.mainDb.close();
				inputState2.extraDb.close();
				inputState2.userDb.close();
				new DictInstaller(getApplicationContext(), inputState2.useCkFileDir, inputState2.dictPath)
						.installFiles(0);

			}
		}

		clipboardMonitor = new ClipboardHistory(this);
		clipboardMonitor.setKeyboardService(this);
		clipboardMonitor.loadHistory();
		this.candidateHolder = new MapStorage(this, this);
		// The key and file pairs here must match the ones saved in onDestroy, or each cache would
		// be restored into the wrong map.
		candidateHolder.loadMap("PY", "cache_py.txt");
		candidateHolder.loadMap("XM", "cache_xm.txt");
	}

	/**
	 * 创建候选区的条状文字显示区
	 */
	@Override
	public View onCreateCandidatesView() {
		setupCandidateView();
		return inputView;
	}

	/**
	 * 创建输入区域
	 */
	@Override
	public View onCreateInputView() {

		// 重新加载用户配置文件
		inputState2.loadConfigStrings();
		inputState2.loadPreferences();
		if (inputState2.needsEditorReset()) {
			inputState2.editorAction = -1;
			inputState2.editorResetFlag = 1;
		}

		// 重新初始化输入法配置
		inputState2.layoutManager.apply(inputState2);

		// Type 3 skips parameter selection. The layout tests run in the same order as the keyboard
		// choice below: grid first, then compact, then standard.
		if (inputState2.inputType != 3) {
			if (inputState2.getLayoutLevel() >= 2 && inputState2.keyLayout == 2) {
				inputState2.activeParamFirst = inputState2.gridParamFirst;
				inputState2.activeParamSecond = inputState2.gridParamSecond;
				inputState2.activeParamThird = inputState2.gridParamThird;
			} else if (inputState2.keyLayout == 1) {
				inputState2.activeParamFirst = inputState2.compactParamFirst;
				inputState2.activeParamSecond = inputState2.compactParamSecond;
				inputState2.activeParamThird = inputState2.compactParamThird;
			} else {
				inputState2.activeParamFirst = inputState2.standardParamFirst;
				inputState2.activeParamSecond = inputState2.standardParamSecond;
				inputState2.activeParamThird = inputState2.standardParamThird;
			}
			inputState2.applyState(inputState2);
		}

		switch (inputState2.skinName) {
		case "default":
			keyboardView = (LatinKeyboardView) getLayoutInflater().inflate(R.layout.input, null);
			break;
		case "grey":
			keyboardView = (LatinKeyboardView) getLayoutInflater().inflate(R.layout.input_grey,
					null);
			break;
		case "black":
			keyboardView = (LatinKeyboardView) getLayoutInflater().inflate(R.layout.input_black,
					null);
			break;
		case "nightskin":
			keyboardView = (LatinKeyboardView) getLayoutInflater().inflate(R.layout.input_night,
					null);
			break;
		case "mangdaskin":
			keyboardView = (LatinKeyboardView) getLayoutInflater().inflate(R.layout.input_mangda,
					null);
			break;
		case "darkgreen":
			keyboardView = (LatinKeyboardView) getLayoutInflater()
					.inflate(R.layout.input_darkgreen, null);
			break;
		default:
			keyboardView = (LatinKeyboardView) getLayoutInflater().inflate(R.layout.input_zdy,
					null);
			break;
		}
		keyboardView.setService(this);
		keyboardView.setGrantResultListener(this);
		// The orientation sets keyboardMode, which the keyboard choice below depends on, so this
		// must run first.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
			keyboardMode = 1;
			clipboardCodeA = candidateBarHeight;
		} else {// 竖屏
			keyboardMode = 0;
			clipboardCodeA = altKeyCode;
		}

		// 设定键盘视图，进行键盘图案解释与显示
		if (inputState2.altKeyboardMode == 0) {
			if (inputState2.chineseMode == 1 && (keyboardMode == 0 || inputState2.landscapeChinese == 1)) {
				if (inputState2.inputType == 3 && inputState2.subMode == 1)
					currentKeyboard = headsetSplitLayout;
				else if (inputState2.getLayoutLevel() >= 2 && inputState2.keyLayout == 2)
					currentKeyboard = capsKeyboard;
				else if (inputState2.keyLayout == 1)
					currentKeyboard = keyboardWubiA;
				else
					currentKeyboard = keyboardWubiB;
			} else {
				if (inputState2.inputType == 3 && inputState2.subMode == 1) {
					inputState2.subMode = 1;
					currentKeyboard = headsetLayout;
				} else {
					if (keyboardMode == 0) {
						currentKeyboard = qwertyKeyboard;
					} else {
						currentKeyboard = qwertyLandscapeKeyboard;
					}
				}
			}
			// This runs after the choice above and replaces it, even in landscape, whenever the
			// sub-mode's qwerty flag is set.
			if (inputState2.chineseMode == 1 && (inputState2.qwertyForSubModeZero == 1 && inputState2.subMode == 0
					|| inputState2.qwertyForSubModeTwo == 1 && inputState2.subMode == 2)) {
				currentKeyboard = qwertyKeyboard;
			}
			keyboardView.applyKeyboard(currentKeyboard);
		} else {
			if (keyboardMode == 0) {
				currentKeyboard = keyboardPortraitAlt;
			} else {
				currentKeyboard = keyboardLandscapeAlt;
			}
			keyboardView.applyKeyboard(currentKeyboard);
		}

		currentKeyboard.refreshSkin(getResources(), inputState2.skinName, isLatinMode());
		String value = "";

		// The entry's first character is dropped, so every entry needs at least one character or
		// substring throws.
		value = inputState2.keyStyleEntries[this.alternateIndex];
		int costLen = value.length();
		value = value.substring(1, costLen);
		currentKeyboard.setKeyStyle(value);
		currentKeyboard.refreshKeys(getResources(), inputState2.subMode, inputState2.skinName);

		// The layout is reloaded and the state reapplied. The main database is then handed to the
		// layout manager after apply, not before.
		if (inputState2.getLayoutLevel() > 1 && inputState2.inputType != 3) {
			inputState2.reloadLayout(inputState2.layoutCode);
			inputState2.layoutManager.apply(inputState2);
			inputState2.applyState(inputState2);
			inputState2.layoutManager.mainDb = inputState2.mainDb;

		}
		// The chosen chineseMode is saved before the landscape override below, so returning to
		// portrait can restore it.
		keyboardMode2 = inputState2.chineseMode;

		// 首次生成机器码：设备串前12位字母转成数字，并按输入法类型追加后缀
		if (inputState2.machineCode.length() == 0) {
			String seed = getDeviceSeed();
			String code = "";
			for (int idx = 0; idx < 12; idx++) {
				// This maps 'A'..'J' to '0'..'9' by shifting from 65 to 48 (for example "ABC"
				// becomes "012"). Other characters give non-digits. The seed must have at least 12
				// characters, or charAt throws.
				char digit = (char) (seed.charAt(idx) - 65 + 48);
				code = code + digit;
			}
			if (inputState2.inputType == 1) {
				code = code + "P";
			}
			if (inputState2.inputType == 2) {
				code = code + "F";
			}
			if (inputState2.inputType == 3) {
				code = code + "Z";
			}
			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(inputState2.context).edit();
			editor.putString("CONVERSION_SET_JQM", code);
			editor.commit();
			inputState2.machineCode = code;
		}

		// In landscape without landscapeChinese, Chinese input is forced off. Portrait always
		// restores the value saved above.
		if (keyboardMode == 1) {
			if (inputState2.landscapeChinese == 0)
				inputState2.chineseMode = 0;
		} else {
			inputState2.chineseMode = keyboardMode2;
		}

		inputState2.applyState(inputState2);
		// 设置按键音
		if (inputState2.keySound == 1) {
			keyboardView.setSoundEffectsEnabled(true);
		} else {
			keyboardView.setSoundEffectsEnabled(false);
		}
		if (inputState2.keyBubble == 1)// 按键气泡
			keyboardView.setKeyBubbleEnabled(true);
		else
			keyboardView.setKeyBubbleEnabled(false);

		// The menus are built only once per service. Their check icons reflect the settings at
		// build time.
		if (menuAdapter == null) {
			menuAdapter = new TabAdapter(this, new String[] { "常用", "设置", "词库", "帮助" });
			menuItems[0] = new IconTextAdapter(this,
					new String[] { "关闭", "刷新配置", "拼音14键", "繁体拼音", "所有设置", "五笔", "九宫全拼", "九宫双拼", "常用设置",
							"按键声音", "GBK", "联想", "键盘皮肤", "按键振动", "按键气泡", "上屏朗诵" },
					new int[] { R.drawable.menu_home, R.drawable.menu_cy_reflash,
							inputState2.inputType == 1 && inputState2.keyLayout == 0 ? R.drawable.menu_check_on
									: R.drawable.menu_check_off,
							inputState2.inputType == 2 ? R.drawable.menu_check_on
									: R.drawable.menu_check_off,
							R.drawable.menu_key, inputState2.inputType == 5
									? R.drawable.menu_check_on : R.drawable.menu_check_off,
							inputState2.inputType == 1 || inputState2.inputType == 2
									? inputState2.keyLayout == 2 && inputState2.chineseMode == 1
									&& inputState2.layoutCode.equals("b") ? R.drawable.menu_check_on
											: R.drawable.menu_check_off
									: R.drawable.menu_check_off,
							inputState2.inputType == 1 || inputState2.inputType == 2
									? inputState2.keyLayout == 2 && inputState2.chineseMode == 1
									&& inputState2.layoutCode.equals("c") ? R.drawable.menu_check_on
											: R.drawable.menu_check_off
									: R.drawable.menu_check_off,
							R.drawable.menu_cy_setup,
							inputState2.keySound == 1 ? R.drawable.menu_check_on
									: R.drawable.menu_check_off,
							inputState2.gbkEnabled == 1 ? R.drawable.menu_check_on
									: R.drawable.menu_check_off,
							inputState2.associationEnabled == 1 ? R.drawable.menu_check_on
									: R.drawable.menu_check_off,
							R.drawable.menu_cy_skin,
							inputState2.keyVibrate == 1 ? R.drawable.menu_check_on
									: R.drawable.menu_check_off,
							inputState2.keyBubble == 1 ? R.drawable.menu_check_on
									: R.drawable.menu_check_off,
							inputState2.readAloud == 1 ? R.drawable.menu_check_on
									: R.drawable.menu_check_off },
					12);
			menuItems[1] = new IconTextAdapter(this,
					new String[] { "键盘界面", "拼音输入", "五笔类形码", "手写输入", "语音输入", "云输入", "物理键盘", "调频策略",
							"剪贴板" },
					new int[] { R.drawable.menu_setup_skin, R.drawable.menu_setup_py,
							R.drawable.menu_setup_wb, R.drawable.menu_setup_hw,
							R.drawable.menu_setup_yuyin, R.drawable.menu_setup_cloud,
							R.drawable.menu_setup_hkb, R.drawable.menu_setup_tp,
							R.drawable.menu_setup_clipboard },
					12);
			menuItems[2] = new IconTextAdapter(this,
					new String[] { "修改字编码", "自定词", "编码查询", "智能学习", "导入联系人", "导出用户词库", "导入用户词库",
							"合并用户词库", "导入固定短语", "清空固定短语", "词库整理", "清空缓存" },
					new int[] { R.drawable.menu_key, R.drawable.menu_add,
							R.drawable.menu_query, R.drawable.menu_ck_learn,
							R.drawable.menu_contact, R.drawable.menu_save, R.drawable.menu_backup,
							R.drawable.menu_backup, R.drawable.menu_addcy_pl,
							R.drawable.menu_ck_clear, R.drawable.menu_learn,
							R.drawable.menu_ck_clear },
					12);
			menuItems[3] = new IconTextAdapter(this, new String[] { "系统信息", "帮助", "特别鸣谢", "官网",
					"导出参数配置", "导入参数配置", "版本更新", "输入演示", "打赏作者" },
					new int[] { R.drawable.menu_info, R.drawable.menu_help,
							R.drawable.menu_help_thanks, R.drawable.menu_ie, R.drawable.menu_save,
							R.drawable.menu_backup,
							updateAvailable == 1 ? R.drawable.menu_update_new
									: R.drawable.menu_update,
							R.drawable.menu_inputdemo, R.drawable.menu_dashang },
					12);
			candidateHelper = new SkinPopup(SoftKeyboard.this, new SkinClickListener(this),
					new MenuClickListener(this), menuAdapter);

			candidateHelper.update();
			candidateHelper.selectTab(0);
			candidateHelper.setSkinAdapter(menuItems[0]);
		}

		// 动态配置候选栏下拉按钮文字
		if (lastCandidate.isEmpty()) {
			String[] srfl = getResources().getStringArray(R.array.list_srflx);
			for (int i = 0; i < srfl.length; i++) {
				int sj = Integer.parseInt(srfl[i].substring(0, 1));
				if (sj == inputState2.inputType) {
					lastCandidate = srfl[i].substring(1, srfl[i].length());
					break;
				}
			}
		}

		return keyboardView;
	}

	@Override
	public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype s) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only handles that were opened are closed.
		if (inputState2.mainDb.database != null) // 关闭各数据库句柄
			inputState2.mainDb.close();

		if (inputState2.extraDb.database != null)
			inputState2.extraDb.close();

		if (inputState2.userDb.database != null)
			inputState2.userDb.close();

		// The clipboard listener is removed before the history is saved, so no new clip is added
		// while saving. History is written only when saveClipboard is 1.
		clipboardMonitor.clipboardManager.removePrimaryClipChangedListener(clipboardMonitor.clipListener);
		if (inputState2.saveClipboard == 1) {
			clipboardMonitor.saveHistory();
		}

		candidateHolder.saveMap(inputState2.xmCache, "cache_xm.txt");
		candidateHolder.saveMap(inputState2.pyCache, "cache_py.txt");

	}// end of onDestroy();
}
