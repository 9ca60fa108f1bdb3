package com.dalsalix.softkeyboard;

/**
 * Sizes, limits and settings shared by the engine layers (ImeSearchEngine and the engines built
 * on it) and by FuzzyPinyinSpeller. InputEngine fills the settings from the preferences and the
 * key-table ini; the engines copy them over in attach. Switches are 0 or 1.
 */
public class EngineSettings
{
  //数组大小与上限
  public int encodeLength = 512;        // results/tempResults slots, at least the largest SQL limit
  public int maxCandidates = 512;       // candidate lists and speller buffers
  public int maxSyllables = 48;         // keys per input: path arrays are indexed by key count
  public int maxWordSyllables = 8;      // mainTable rows; a width is stored as one digit, so at most 9
  public int maxSpellings = 64;         // speller buffers read per lookup, at most maxCandidates
  public int variantSlots = 8;          // variants kept per syllable by the speller
  public int maxCodeLength = 16;        // longest code (2 letters a character)
  public int prefixLength = 8;          // keys expanded by the fuzzy speller
  public int maxPhraseLength = 8;
  public int maxWordLength = 16;
  public int noCost = 99999999;         // empty mainTable cell
  public int notFoundWeight = 1000000;  // weight of a cached miss, above every p

  //词频
  public int priorityLimit = 50000;     // with ignorePriority 0, rows with p at or above it are hidden
  public int baseOffset = 12000;        // p of a new single character
  public int extraOffset = 0;
  public int minPriority = 0;
  public int maxPriority = 65000;
  public int minPriorityAlt = 2;

  //数据库
  public String rootPath = "lhlsp.db";  // main dictionary file
  public int storageMode = 0;           // 0 internal, 1 external storage

  //输入方案
  public int inputMode = 1;             // 0 English, 1 Chinese, 2 English with the word list
  public int gSrflx = 1;                // G_SRFLX input type: 3 zhuyin, 5 wubi
  public String schemeKey = "1";        // G_SPLX: SPFA scheme id, "1" full pinyin
  public int conversionSetMuzhijianpanLx = 0; // CONVERSION_SET_MUZHIJIANPAN_LX, the T board: 0 14键, 1 17键, 2 九宫
  public int isTKeyb = 0;               // IS_T_KEYB: the T (few-key) keyboard is on
  public int codeLength = 6;
  public int segmentMode = 1;
  public int splitMode = 0;
  public int matchMode = 4;
  public int tableMode = 0;
  public int boostFlag = 0;
  public int spellMode = 0;
  public int outFlag = 0;
  public int ignorePriority = 0;
  public int toneFilter = 1;
  public int shortMatchFlag = 0;
  public int longMatchFlag = 0;
  public int fullCodeMode = 0;
  public int orderByRowid = 0;
  public int autoLength = 1;
  public int userFlag = 1;
  public int chFlag = 0;
  public int SelectionRepeatTaskAlt = 0;

  //模糊音
  public int fuzzyReverse = 0;          // both directions
  public int mohuChshzh = 0;
  public int mohuH = 0;
  public int mohuN = 0;
  public int mohuAng = 0;
  public int mohuEng = 0;
  public int mohuIng = 0;
  public int mohuIang = 0;
  public int mohuUang = 0;
  public int fuzzyDisabled = 0;
  public int limitCodeLength = 0;
  public int expandThreeCode = 0;
  public int threeCodeTail = 0;
  public int nonAbcLayout = 0;
  public String fixedSyllables = "";    // syllables never fuzzed
  public String codeMapFrom = "";
  public String codeMapTo = "";
  public String keyChars = "";          // kbini STR_Y_*: the letter each T-board key types
  public String keyNeighbors = "";      // STR_D_*: the key's second letter at the same index
  public String strDLongPress = "";     // STR_D_*_LongPress: the key's third letter
  public String pinyinKeyChars = "";
  public String pinyinKeyNeighbors = "";
  public String nonAbcKeys = "";
  public String nonAbcValues = "";
  public String charMapFrom = "";
  public String charMapTo = "";

  //候选
  public int fuzzyMatching = 0;         // isZHINENGJIUCUO: the decoder's corrections (type Z) are offered
  public int showSymbolWords = 0;
  public int showVariantWords = 0;
  public int smartPunctuation = 0;
  public int showRareWords = 0;
  public int showOffensiveWords = 0;
  public int autoSpace = 0;
  public int offensiveFilterOff = 0;
  public int keepTmWord = 0;
  public int rememberWords = 1;
  public int traditionalOutput = 0;
  public int replaceV = 0;
  public int emojiOutput = 0;
  public int learnWords = 1;
  public int phraseSegmentation = 0;
  public int predictNext = 0;
  public int doubleVowelFilter = 0;
  public int embeddedMode = 0;          // 1 once a decoder has taken these settings
  public String[] rareWords = new String[0];
  public String[] offensiveWords = new String[0];
  public String[] symbolWords = new String[0];
  public String[] variantWords = new String[0];

  /**
   * 1 shape code (wubi), 2 double pinyin, 3 full pinyin.
   */
  public int engineMode()
  {
    if (gSrflx == 5) return 1;
    return (inputMode() >= 3) ? 3 : 2;
  }

  /**
   * 1 code keys: wubi, and double pinyin typed as the dictionary's codes ("5"); 2 double pinyin on
   * the nine-key pad; 3 full pinyin, also on the nine-key pad ("b"), and the double-pinyin schemes
   * ("2" 自然码, "3" 小鹤双拼), decoded through their SPFA spellings. Worked out from gSrflx and
   * schemeKey, the two that PinyinDecoder.attach copies.
   */
  public int inputMode()
  {
    if (gSrflx == 5) return 1;
    if (schemeKey.equals("1")) return 3;
    if (schemeKey.equals("c")) return 2;
    if (schemeKey.equals("5")) return 1;
    return 3;
  }

  public boolean isAltLayout()
  {
    return isTKeyb == 1;
  }

  public boolean isShapeCodeMode()
  {
    return fuzzyMatching == 1;
  }

  public boolean canExpand()
  {
    return phraseSegmentation == 1;
  }

  public boolean isStandardScheme()
  {
    return schemeKey.equals("1");
  }

  /**
   * A code is invalid when one of its syllables has a final but no initial ("_a").
   */
  public static boolean isInvalidCode(String code)
  {
    for (int i = 0; i + 1 < code.length(); i = i + 2)
    {
      if (code.charAt(i) == '_' && code.charAt(i + 1) != '_') return true;
    }
    return false;
  }

  /**
   * Takes the G_SPLX scheme: "1" full pinyin, "b" full pinyin and "c" double pinyin on the
   * nine-key pad, any other id a double-pinyin scheme (see inputMode()).
   */
  public void applySplx(String splx)
  {
    schemeKey = splx;
  }
}
