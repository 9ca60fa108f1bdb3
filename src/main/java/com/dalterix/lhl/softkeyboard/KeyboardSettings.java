/*
 * Holds a soft keyboard's whole configuration as mutable fields, plus the methods that switch
 * between configurations. setKeyboardType stores a type and then takes one of three paths: it
 * resets to typing mode, it restores defaults and reapplies the current input mode, or it loads a
 * fixed candidate and database configuration through setDbConfig. setInputMode then derives
 * layoutType, spellingStyle, keyLayoutStyle and the active key strings from the mode code.
 * getInputStyle condenses spellingEnabled and spellingStyle into a style code that
 * isSpecialLayoutMode and needsCandidateBar read. Call order matters on a shared instance:
 * setInputMode's result depends on keyboardType and contextMode, and a later setKeyboardType
 * rewrites what it set.
 */
package com.dalterix.lhl.softkeyboard;

import android.os.Environment;

public class KeyboardSettings {

    // 存储路径与包名
    public final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public final String pathPrefix = "//znlxlm//";
    public final String packageName = "com.dalterix.lhl.softkeyboard";

    int cellWidth = 80;
    /**
     * Starts at 3, but the constructor's setDefaults changes it to 6 at once. After that,
     * resetMode sets it to 3 and setInputMode sets 0, 2, 3 or 6 depending on the mode.
     */
    int layoutType = 3;
    int paddingUnit = 8;
    int fontSize = 16;
    int bufferMax = 64;
    int bufferCapacity = 512;
    int keyboardWidth = 180;
    int keyboardHeight = 180;
    int pageIndex = 1;
    String pinyinChoiceText = "1拼音 4两码";
    /**
     * Field initializers run in textual order, so this split sees pinyinChoiceText's initial value
     * and yields two entries. Assigning pinyinChoiceText later does not rebuild this array.
     */
    String[] pinyinChoices = pinyinChoiceText.split(" ");
    int cursorPos = 0;
    int selectionStart = 0;
    int selectionEnd = 0;
    int composeCount = 0;
    String alphabetLower = "abcdefghijklmnopqrstuvwxyz";  // 小写字母
    String alphabetCopy = "abcdefghijklmnopqrstuvwxyz";
    String qwertyRows = "qwertyuiopasdfghjklzxcvbnm";     // 标准26键
    String strokeKeys = "一丨丿丶乙";   // 笔画
    String pendingText = "";
    String commitText = "";
    String composingText = "";
    String lastCommitText = "";
    String prevText = "";
    String selectedText = "";
    String hintText = "";
    String apostrophe = "'";      // 撇号
    /**
     * resetMode puts this back to 'b'.
     */
    char modeChar = 'b';
    char modeCharAlt = 'c';
    String chinesePunctuation =
            "\u201c\u201d\u2018\u2019\u300a\u300b\u3010\u3011\u300c\u300d\u300e\u300f"  // “”‘’《》【】「」『』
                    + "()[]{}\"\"''<>" +
                    "＜＞\u3014\u3015\u3008\u3009" +
                    "［］" + "\u3016\u3017" + "\uFE59\uFE5A\uFF08\uFF09\uFE5B\uFE5C\uFE5D\uFE5E"
                    + "｛｝";  // 成对的括号与引号
    String questionMark = "?";    // 问号
    String pinyinVowelI = "i";
    String pinyinVowelIAlt = "i";
    String quoteMark = "'";
    String digitChars = "0123456789";
    String symbolChars = "{}@_+\\/%^#&~'$*|-=";
    String asciiPunctuation = ".;:,?![]()<>/'\\";
    String upperAlphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    int zhuyinFlag = 0;
    int fuzzyFlag = 0;
    int doublePinyinFlag = 0;
    /**
     * A one-character mode code, compared with equals. setInputMode turns "d" into "1" unless
     * keyboardType is 7. Codes that setInputMode does not recognise, such as "7", are stored with
     * no other change.
     */
    String inputMode = "1";
    /**
     * getInputStyle maps this field as follows: 0 gives style 2, 1 gives style 3, any value above
     * 1 gives style 4, and a negative value gives style 1. setInputMode writes 0, 1 or 2 here, and
     * setDbConfig writes 0.
     */
    int spellingStyle = 1;
    int candidateLimit = 2;
    int fuzzyEnabled = 1;
    int shuangpinFlag = 0;
    int wordAssocFlag = 0;
    int predictEnabled = 1;
    int symbolFlag = 1;
    int keyLayoutStyle = 1;
    int emojiFlag = 1;
    int shapeFlag = 0;
    int fullWidthFlag = 0;
    int capsFlag = 1;
    int punctFlag = 0;
    int soundFlag = 1;
    int vibrateFlag = 0;
    int autoSpaceFlag = 0;
    int autoCapFlag = 0;
    int swipeFlag = 0;
    /**
     * Chooses which key strings setInputMode copies into activeKeysA to activeKeysC: 1 selects the
     * I, J and K strings, 2 selects the pinyin sets, and any other value selects F, G and H. A
     * value of 2 also lets needsCandidateBar return true regardless of style.
     */
    int contextMode = 0;
    int maxHistory = 2048;
    int historyCount = 0;
    String qwertyLetters = "qwertyuiopasdfghjklxcvbnm";  // QWERTY字母键
    String radicalChars =
            "\u624b\u7530\u6c34\u53e3\u5eff\u535c\u5c71\u6208\u4eba\u5fc3\u65e5\u5c38\u6728\u706b\u571f"
                    + "\u7af9\u5341\u5927\u4e2d\u96e3\u5973\u6708\u5f13\u91d1\u4e00";  // 部首
    String zhuyinSymbols =
            "\u3105\u3106\u3107\u3108\u3109\u310a\u310b\u310c\u310d\u310e\u310f"
                    + "\u3110\u3111\u3112\u3113\u3114\u3115\u3116\u3117\u3118\u3119"
                    + "\u3127\u3128\u3129\u311a";  // 注音符号


    String numberRow = "1234567890qwertyuiopasdfghjkl;zxcvbnm,./";
    String zhuyinLetters =
            "\u3105\u3109\u3126'\u3113,.\u311a\u311e\u3122\u3106\u310a\u310d\u3110"
                    + "\u3114\u3117\u3127\u311b\u311f\u3123\u3107\u310b\u310e"
                    + "\u3111\u3115\u3118\u3128\u311c\u3120\u3124"
                    + "\u3108\u310c\u310f\u3112\u3116\u3119\u3129\u311d\u3121\u3125";
    String zhuyinSubset = "\u311c\u311dnmlvdgkzv";
    String zhuyinTones = "\u311d\u311c\u3123\u3121\u3124\u3120\u3125\u3122\u311e\u311f";
    /**
     * Zero makes needsCandidateBar return false unless markState is 1. resetMode puts this back to
     * zero.
     */
    int candidateIndex = 0;
    int hasSelection = 0;
    int maxSuggestions = 8;
    int spellMode = 1;
    int autoSelect = 1;
    int ignoreCase = 1;
    int lockFlag = 0;
    int cloudFlag = 0;
    int tonesFlag = 0;
    int simplifyFlag = 1;
    int debugFlag = 0;
    int holdFlag = 0;
    int repeatFlag = 0;
    int moveFlag = 0;
    int dotFlag = 0;
    int sortFlag = 0;
    /**
     * Each split on single spaces yields fixed two-letter entries. For example, "fc fg fl fm fs
     * fx" becomes six elements.
     */
    String[] fuzzyInitials = "fc fg fl fm fs fx".split(" ");
    String[] fuzzyRhymes = "lr lr".split(" ");
    String[] fuzzyFinals = "eg fv kw nc rx".split(" ");
    String[] fuzzyVowels = "cl cm cx sl sm sw sx zl zm zx".split(" ");
    int enabledFlag = 1;
    int sepFlag = 1;
    int reserveFlag = 0;
    int symbolOn = 1;
    String numberSymbols = "1234567890({[<+-*/=?'";
    String shiftSymbols = "~@#_:;&*!?)}]>$%^|\\!\"";
    String shiftSymbolsAlt = "~@#_:;&*!?)}]>$%^|\\!\"";
    String emptyBuffer = "";
    String letterAll = "qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM";
    String numSymbolRow1 = "1234567890!@#$%&*()~/-_:;\\1234567890!@#$%&*()~/-_:;\\";
    String numSymbolRow2 = "1234567890!@#$%&*()~/-_:;\\1234567890!@#$%&*()~/-_:;\\";
    String numSymbolRow3 = "1234567890!@#$%&*()~/-_:;\\1234567890!@#$%&*()~/-_:;\\";
    String numSymbolRow4 = "1234567890!@#$%&*()~/-_:;\\1234567890!@#$%&*()~/-_:;\\";
    String extraText = "";
    String radicalSet = "日王业亻工言水之手丿人十丶厂月一金口丨马心幺\u8279宀女木";
    String bufferA = "";
    String bufferB = "";
    String bufferC = "";
    String bufferD = "";
    String bufferE = "";
    String shapeKeysUpper = "qetyuoadgjlzcbmQETYUOADGJLZCBM";
    String shapeDigits = "12344567890@_~!12344567890@_~!";
    String tempA = "";
    String shapeRadicals = "\u65e5\u4e1a\u5de5\u8a00\u6c34\u624b\u4eba\u4e36\u6708\u91d1\u4e28\u9a6c\u8279\u5b80\u6728";
    String tempB = "";
    String radicalSetSpaced = "王亻言之水丿十厂一口 心幺女";
    String tempC = "";
    String tempD = "";
    String tempE = "";
    String shapeKeys = "qetyuoadgjlzcbmQETYUOADGJLZCBM";
    String shapeDigits2 = "12344567890@_~!12344567890@_~!";
    String tempF = "";
    String radicalsCopy = "\u65e5\u4e1a\u5de5\u8a00\u6c34\u624b\u4eba\u4e36\u6708\u91d1\u4e28\u9a6c\u8279\u5b80\u6728";
    String tempG = "";
    String radicalsSpaced = "王亻言之水丿十厂一口 心幺女";
    String tempH = "";
    String tempI = "";
    String tempJ = "";
    String initialKeys = "'adgjmptw.ADGJMPTW";
    String initialDigits = "12344567890234456789";
    String tempK = "";
    String tempL = "";
    String tempM = "";
    String tempN = "";
    String tempO = "";
    String tempP = "";
    String tempQ = "";
    String zhuyinOrder = "\u3105\u3109\u3126\u3116\u311a\u311e\u3122\u3106\u310a\u310d\u3110"
            + "\u3113\u3117\u3127\u311b\u311f\u3123\u3107\u310b\u310e"
            + "\u3111\u3114\u3118\u3128\u311c\u3120\u3124"
            + "\u3108\u310c\u310f\u3112\u3115\u3119\u3129\u311d\u3121\u3125";
    String numberKeyLayout = "1234567890qwertyuiopasdfghjkl;zxcvbnm<>/";
    String numberKeyLayout2 = "1234567890qwertyuiopasdfghjkl;zxcvbnm<>/";
    String zhuyinAlt = "\u3122\u311e\u3127\u311a\u3117\u3123\u311f\u3128\u311b\u3118\u3124\u3120\u3129\u311c\u3119\u3125\u3121\u311d\u3116";
    String digitsRowA = "1234567890@#$%&*()~";
    String digitsRowB = "1234567890@#$%&*()~";
    /**
     * setInputMode and setDbConfig reassign activeKeysA, B and C to other fields' strings. Java
     * strings are immutable, so this aliasing leaves the source fields unchanged. setDbConfig
     * replaces only A and B, so C keeps whatever value it had before.
     */
    String activeKeysA = "qetyoadgjcbz";
    String activeKeysB = "wruipsfhkvnx";
    String activeKeysC = "wruipsfhkvnx";
    String activeKeysD = "wqasdfghjkzxbnpoe";
    String activeKeysE = "qwsafdhgkjxznbopr";
    /**
     * activeKeysF, G and H are the fallback sources when contextMode is neither 1 nor 2.
     * activeKeysI, J and K below are the sources when contextMode is 1.
     */
    String activeKeysF = "qetuoadgjcbzlm";
    String activeKeysG = "wryipsfhkvnx;'";
    String activeKeysH = "wryipsfhkvnx;'";
    String activeKeysI = "qetyoadgjcbzlm";
    String activeKeysJ = "wruipsfhkvnx;'";
    String activeKeysK = "wruipsfhkvnx;'";
    /**
     * These three strings become activeKeysA, B and C when contextMode is 2, in both the
     * secondary-mode branch and the "0" branch of setInputMode.
     */
    String pinyinInitialSet = "'adgjmptw.,一丨丿yrADGJMPTWYR";
    String pinyinFinalSet = "@beikoqux0,!、:zsBEIKOQUXZS";
    String pinyinDigitSet = "1234567890,!、:zs23456789";
    String initialMap = " cfhlnrvy       CFHLNRVY";
    /**
     * The split is on spaces only, so entries that contain commas stay whole. For example,
     * "uai,ing" is a single element.
     */
    String[] pinyinSyllables = "a ie un ao e ang ong eng sh iu an (i)uang uai,ing ian o in ue en uan iao ch ui,ü ei ia,ua ou ai".split(" ");
    String syllableCombos = "jg kg zg xg jx kx jb ag sg xx zx zl jl kl xl km jp jm zm xm ao ym fm fx er ee sz oo aa sa eg";
    String alphabetFull = "abcdefghijklmnopqrstuvwxyz";
    String symbolMap = "*！9526/：－；'”。，+@#34（_？18）7";
    String symbolMap2 = "*！9526/：－；'”。，+@#34（_？18）7";
    String rhotacismPairs = "er ri";
    String pairsB = "re ei";
    String zhuyinGroupA = "\u3122\u3123\u3124\u3125\u311e\u311f\u3120\u3121\u311a\u311b\u311c\u311d\u3127\u3128\u3129\u3116\u3117\u3118\u3119";
    String zhuyinGroupB = "\u3105\u3106\u3107\u3108\u3109\u310a\u310b\u310c\u3110\u3111\u3112\u3126\u310d\u310e\u310f！，。、";
    String zhuyinGroupC = "\u3122\u3123\u3124\u3125\u311e\u311f\u3120\u3121\u3127\u3128\u3129\u311a\u311b\u311c\u311d\u3117\u3118\u3119\u3116";
    String keyPairs = "b_p_m_f_d_t_n_l_g_k_h_j_q_x_erz_c_s_r_";


    int fuzzyOn = 0;
    int cloudOn = 0;
    int fuzzyLevel = 0;
    int sortMode = 0;
    int candidateSort = 1;
    int zhengma = 0;
    int zhengmaOn = 0;
    int chaiOn = 0;
    int qtOn = 0;
    int yoyoOn = 0;
    int kanaOn = 0;
    int tlOn = 0;
    int gridRows = 1;
    int gridCols = 1;
    int adjustOn = 1;
    int emojiOn = 1;
    int spaceMode = 1;
    int spaceAdvance = 0;
    String defaultMode = "1";
    int punctOn = 0;
    int symbolPageOn = 0;
    int numPadOn = 0;
    int doubleTapOn = 0;
    int longPressOn = 0;
    int swipeUpOn = 0;
    int learnOn = 1;
    int userDictOn = 1;
    int cloudDictOn = 1;
    int nightMode = 0;
    int commaOn = 1;
    int periodOn = 0;
    int cnModeOn = 1;
    int enOn = 0;
    int capsLockOn = 0;
    int ghostOn = 0;
    int hapticOn = 1;
    int soundOn = 1;
    int tipOn = 0;
    int autoCorrectOn = 1;
    int autoSpaceOn = 1;
    int shakeOn = 0;
    int flickOn = 0;
    int pressOn = 0;
    int holdOn = 0;
    int dragOn = 0;
    int pinchOn = 0;
    int tapCount = 0;
    int tapIndex = 0;
    int swipeCount = 0;
    int swipeIndex = 0;
    int lastTapX = 0;
    int lastTapY = 0;
    int maxPageCount = 3;
    int minOffset = -3;
    int scrollPos = 0;
    int scrollY = 0;
    int scrollStep = 1;
    int visibleRows = 4;
    int touchState = 0;
    int touchCount = 1;
    int moveCount = 1;
    int moveStep = 1;
    int prevX = 0;
    int prevY = 0;
    int dirX = -1;
    int dirY = -1;
    int rotation = 0;
    int pressDelay = 5;
    int gestureState = 0;
    int gestureDir = -1;
    int gestureStep = 1;
    int gestureLimit = 2;
    int lockState = 0;
    int hiddenFlag = 0;
    int animFlag = 0;
    int flipFlag = 0;
    int zoomFlag = 1;
    int fadeFlag = 1;
    int shadowFlag = 0;
    int glowFlag = 1;
    int blinkFlag = 0;
    int pulseFlag = 1;
    int bounceFlag = 0;
    int rippleFlag = 1;
    int trailFlag = 0;
    int spinFlag = 1;
    int shakeFlag = 1;
    int columnCount = 4;
    int rowIndex = 0;
    int colStep = 1;
    int pageOffset = 0;
    int pageStep = 1;
    int hoverState = 0;
    int focusState = 0;
    int selectState = 0;
    int editState = 0;
    int dragState = 0;
    int dropState = 1;
    int dropIndex = -1;
    /**
     * When this is 1, needsCandidateBar returns true before it checks any other field.
     */
    int markState = 0;
    int markStep = 1;
    int sortOn = 1;
    int filterOn = 1;
    int searchOn = 1;
    int matchOn = 1;
    int trimOn = 1;
    int wrapOn = 0;
    int loopOn = 0;
    int reverseOn = 0;
    int mirrorOn = 0;
    int invertOn = 0;
    int clipOn = 1;
    int snapOn = 0;
    int gridOn = 1;
    int rulerOn = 1;
    int guideOn = 1;
    int dimOn = 0;
    int hideOn = 0;
    int freezeOn = 0;
    int pinOn = 0;
    int lockOn = 0;
    int tabOn = 1;
    int escOn = 0;
    int enterOn = 1;
    int cacheTimeoutMs = 30000;
    int networkTimeoutMs = 40000;
    int dictMaxBytes = 1024000;
    int cacheMaxBytes = 204800;
    int versionCode = 20001;

    int retryCount = 2;
    int delayMs = 5000;
    int errorCode = 0;
    int errorFlag = 0;
    int retryFlag = 0;
    int failFlag = 0;
    int successFlag = 1;
    int cancelFlag = 0;
    int doneFlag = 1;
    int pausedFlag = 0;
    int stoppedFlag = 0;
    int startedFlag = 1;
    int resumedFlag = 0;
    int readyFlag = 1;

    /**
     * setKeyboardType acts on the values 1 to 7 and 9. For other values it only stores the number,
     * except that a value of 2 or less combined with inputMode "7" counts as typing mode.
     */
    int keyboardType = 1;
    /**
     * When this is 0, getInputStyle returns 1 whatever spellingStyle holds. Types 4, 5, 6 and 9
     * clear it, and the other handled types set it to 1.
     */
    int spellingEnabled = 1;
    String customSkinId = "zdy";
    String skinDirName = "skin";
    String versionString = "13";
    int updateFlag = 1;
    int upgradeFlag = 0;
    int dictLoadFlag = 1;
    int dictReadyFlag = 1;
    int syncFlag = 0;
    int backupFlag = 1;
    int restoreFlag = 1;
    int dbVersion = 2;
    int migrateFlag = 1;
    String voiceProvider = "iflytek";
    int voiceFlag = 1;
    int voiceOn = 1;
    int voiceRetry = 0;
    public int stateCode = 0;
    int statusFlag = 0;
    int connectFlag = 0;
    int netOn = 1;
    int wifiOn = 1;
    int mobileOn = 0;
    int roamOn = 0;
    int proxyOn = 1;
    int vpnOn = 1;
    int nightOn = 1;
    int dayOn = 1;
    int themeIndex = 2;
    int fontIndex = 1;
    int iconOn = 1;
    int textOn = 1;
    int imageOn = 1;
    int videoOn = 1;
    int audioOn = 1;
    int bridgeOn = 0;
    int proxyFlag = 0;
    int cacheOn = 1;
    int logOn = 0;
    int traceOn = 0;
    int debugOn = 0;
    int strictOn = 0;
    int legacyOn = 0;
    int compatOn = 0;
    int betaOn = 0;
    String finalKeysA = "uiojklbnm";
    String initialKeysB = "'adgjmptw";
    String digitsB = "123456789";
    String initialKeysC = "'adgjmptw";
    String digitsC = "56789";
    String strokeKeysB = "一丨丿丶乙";
    String operatorChars = "+-*%#";
    String strokeKeysC = "一丨丿丶乙";
    /**
     * Never observed with this value after construction, because the constructor's setDefaults
     * replaces it.
     */
    String dbFileName = "lhlzy.db";

    /**
     * Field initializers run before this body, so setDefaults overrides the declared layoutType (3
     * becomes 6) and dbFileName.
     */
    public KeyboardSettings() {
        setDefaults();
    }

    /**
     * Restores the base values for keyboard types 1, 2 and 7. It leaves inputMode and the active
     * key strings alone, so keys chosen by an earlier setDbConfig or setInputMode stay in place
     * until setInputMode runs again.
     */
    private void setDefaults() {
        dbFileName = "lhlsp.db";
        spellingStyle = 1;
        candidateLimit = 2;
        keyLayoutStyle = 1;
        simplifyFlag = 1;
        autoSelect = 1;
        layoutType = 6;
        paddingUnit = 8;
    }

    /**
     * Configures a database-backed type with the given candidate limit. Every caller clears
     * spellingEnabled first, so getInputStyle then returns 1 even though spellingStyle becomes 0.
     * inputMode is not changed here.
     */
    private void setDbConfig(int candidates, String dbFile) {
        spellingStyle = 0;
        candidateLimit = candidates;
        keyLayoutStyle = 2;
        simplifyFlag = 1;
        autoSelect = 1;
        dbFileName = dbFile;
        activeKeysA = activeKeysF;
        activeKeysB = activeKeysG;
    }

    private void resetToFullDb() {
        // This must run before the assignment below, because setDefaults also writes dbFileName
        // and would overwrite the full-database name.
        setDefaults();
        dbFileName = "lhlsp_f.db";
    }

    // 按两个字符一组检查是否含有 u_、i_ 或 v_
    static boolean hasLowerVowelMarker(String s) {
        // Reads only aligned pairs that start at even indexes, and ignores a trailing odd
        // character. For example, "u_ab" matches on its first pair, while "au_" checks only "au"
        // and returns false. An empty string returns false.
        for (int i = 0; i < s.length() / 2; i++) {
            String pair = s.substring(i * 2, i * 2 + 2);
            if (pair.equals("u_") || pair.equals("i_") || pair.equals("v_"))
                return true;
        }
        return false;
    }

    // 按两个字符一组检查是否含有 U_、I_ 或 V_
    static boolean hasUpperVowelMarker(String s) {
        for (int i = 0; i < s.length() / 2; i++) {
            String pair = s.substring(i * 2, i * 2 + 2);
            if (pair.equals("U_") || pair.equals("I_") || pair.equals("V_"))
                return true;
        }
        return false;
    }

    /**
     * Trace: with spellingEnabled 1 and spellingStyle 1 the result is 3; with spellingStyle 5 it
     * is 4; with spellingStyle -1 it is 1. With spellingEnabled 0 the result is always 1.
     */
    public final int getInputStyle() {
        if (spellingEnabled == 0) return 1;
        if (spellingStyle == 0) return 2;
        if (spellingStyle == 1) return 3;
        return spellingStyle > 1 ? 4 : 1;
    }

    /**
     * setInputMode tests these eight codes first, so they take priority over its other branches.
     */
    final boolean isSecondaryMode() {
        return inputMode.equals("2") || inputMode.equals("3") || inputMode.equals("4") ||
                inputMode.equals("5") || inputMode.equals("8") || inputMode.equals("a") ||
                inputMode.equals("9") || inputMode.equals("c");
    }

    /**
     * Only types 2 and 1 restore database defaults; other types keep their current database
     * settings. inputMode is set to "7" directly rather than through setInputMode, so the active
     * key strings and spellingStyle are not recomputed. layoutType 3 replaces the 6 that
     * setDefaults wrote.
     */
    public final void resetMode() {
        if (keyboardType == 2) {
            resetToFullDb();
        } else if (keyboardType == 1) {
            setDefaults();
        }
        inputMode = "7";
        candidateIndex = 0;
        historyCount = 0;
        layoutType = 3;
        modeChar = 'b';
    }

    /**
     * Type 3 always counts. Types 2 and below count only in mode "7", which is the mode resetMode
     * leaves behind.
     */
    public final boolean isTypingMode() {
        return keyboardType == 3 || (keyboardType <= 2 && inputMode.equals("7"));
    }

    public final boolean isFullKeyboard() {
        return keyboardType == 2;
    }

    /**
     * True only when enabledFlag is 1, getInputStyle returns 3 (spelling enabled and spellingStyle
     * 1) and the mode is one of the six listed. For example, after setInputMode("1") with spelling
     * enabled, the result is true.
     */
    final boolean isSpecialLayoutMode() {
        return enabledFlag == 1 && getInputStyle() == 3 &&
                (inputMode.equals("1") || inputMode.equals("2") || inputMode.equals("6") ||
                        inputMode.equals("7") || inputMode.equals("b") || inputMode.equals("d"));
    }

    /**
     * The checks run in order: markState, then predictEnabled, then candidateIndex. Only after all
     * three pass does the style or a contextMode of 2 decide the result.
     */
    final boolean needsCandidateBar() {
        if (markState == 1) return true;
        if (predictEnabled == 0) return false;
        if (candidateIndex == 0) return false;
        int style = getInputStyle();
        return style == 3 || contextMode == 2;
    }

    public final void setKeyboardType(int type) {
        // The type is stored before any branch runs, so isTypingMode and the setInputMode calls
        // below already see the new type.
        keyboardType = type;
        // This branch is tested first. Type 1 or 2 while inputMode is "7" therefore goes through
        // resetMode and stays in mode "7", instead of reaching the branches below.
        if (isTypingMode()) {
            spellingEnabled = 1;
            resetMode();
        } else if (keyboardType == 1) {
            spellingEnabled = 1;
            setDefaults();
            // setDefaults has just reset layoutType to 6 and spellingStyle to 1, so the current
            // mode is reapplied to derive them again.
            setInputMode(inputMode);
        } else if (keyboardType == 2) {
            spellingEnabled = 1;
            resetToFullDb();
            setInputMode(inputMode);
        } else if (keyboardType == 3) {
            spellingEnabled = 1;
            resetMode();
        } else if (keyboardType == 4) {
            spellingEnabled = 0;
            // inputMode is kept as it was, but spellingEnabled 0 forces getInputStyle to 1. That
            // also makes isSpecialLayoutMode false.
            setDbConfig(3, "lhllm.db");
        } else if (keyboardType == 5) {
            spellingEnabled = 0;
            setDbConfig(4, "lhlwb.db");
        } else if (keyboardType == 6) {
            spellingEnabled = 0;
            setDbConfig(4, "lhleb.db");
        } else if (keyboardType == 7) {
            spellingEnabled = 1;
            setDefaults();
            // The database name is set after setDefaults so it is not overwritten. Mode "d" then
            // survives setInputMode only because keyboardType was already set to 7 above.
            dbFileName = "lhlznhunshu.db";
            setInputMode("d");
        } else if (keyboardType == 9) {
            spellingEnabled = 0;
            setDbConfig(4, "lhlqt.db");
        }
    }

    public final void setInputMode(String mode) {
        inputMode = mode;
        // 模式 "d" 只在 keyboardType 为 7 时有效
        if (keyboardType != 7 && inputMode.equals("d")) {
            // For example, with keyboardType 1 a request for "d" becomes "1", and the branch for
            // "1" below then sets layoutType 6.
            inputMode = "1";
        }
        // Secondary modes use layoutType 2. shapeFlag 1 gives spellingStyle 1 (style 3); any other
        // value gives spellingStyle 2 (style 4).
        if (isSecondaryMode()) {
            layoutType = 2;
            if (shapeFlag == 1) {
                spellingStyle = 1;
            } else {
                spellingStyle = 2;
            }
            if (contextMode == 1) {
                activeKeysA = activeKeysI;
                activeKeysB = activeKeysJ;
                activeKeysC = activeKeysK;
            } else if (contextMode == 2) {
                activeKeysA = pinyinInitialSet;
                activeKeysB = pinyinFinalSet;
                activeKeysC = pinyinDigitSet;
            } else {
                activeKeysA = activeKeysF;
                activeKeysB = activeKeysG;
                activeKeysC = activeKeysH;
            }
            keyLayoutStyle = 1;
        } else if (inputMode.equals("6") || inputMode.equals("d")) {
            layoutType = 3;
            spellingStyle = 1;
            keyLayoutStyle = 1;
        } else if (inputMode.equals("1") || inputMode.equals("b")) {
            layoutType = 6;
            spellingStyle = 1;
            keyLayoutStyle = 1;
        } else if (inputMode.equals("0")) {
            spellingStyle = 0;
            candidateLimit = 3;
            keyLayoutStyle = 2;
            autoSelect = 1;
            simplifyFlag = 1;
            dbFileName = "lhlsp.db";
            layoutType = 0;
            inputMode = "0";
            if (contextMode == 1) {
                activeKeysA = activeKeysI;
                activeKeysB = activeKeysJ;
                activeKeysC = activeKeysK;
            } else if (contextMode == 2) {
                activeKeysA = pinyinInitialSet;
                activeKeysB = pinyinFinalSet;
                activeKeysC = pinyinDigitSet;
            } else {
                activeKeysA = activeKeysF;
                activeKeysB = activeKeysG;
                activeKeysC = activeKeysH;
            }
        }
    }
}
