/*
 * Turns typed key codes into candidate words for an input method. It expands the keys into
 * alternative spellings with a FuzzyPinyinSpeller, builds SQL WHERE fragments or quoted IN lists
 * from those spellings, and passes them to loaders inherited from ImeSearchEngine, which fill
 * queryResults. Results move through the fixed-size WordRecord arrays primary, results and merged,
 * where an entry with an empty word ends a list; pyResults and codeResults keep the previous
 * lookup's list so the next key can filter phrases against it. lookupCandidates and rebuildGrid
 * store the top word for each span of syllables in mainTable, and computeBestPath then picks the
 * cheapest split of the input and sets currentText, bestCode and keyMask. In input modes 3 and 4
 * the speller reads segments, so collectSegments must run before a lookup over the same positions;
 * the builders, speller buffers and loopIndex are shared scratch state, so these methods are not
 * reentrant.
 */
package com.dalsalix.softkeyboard;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Builds database queries from the typed key codes and collects the matching candidates. */
public class CandidateEngine2 extends ImeSearchEngine {
  /**
   * Code string of the cheapest split, written by computeBestPath; lookupCandidates compares its
   * length with the keys to shorten the span under auto split, and resetAll empties it.
   */
  String bestCode;
  /**
   * Text of the cheapest split with a backquote between words, set by computeBestPath.
   */
  String bestSeparatedText;
  /**
   * Code of the cheapest split with a backquote between word codes, each code passed through
   * expandPinyin in the one scheme that asks for it.
   */
  String lastPinyinKey;
  /**
   * Code of the cheapest split with the first letter of each word code in upper case.
   */
  String lastInitialsCap = "";
  /**
   * Sorted spellings from the speller, joined into quoted IN lists by the single-syllable
   * searches.
   */
  String[] candidateTokens;
  /**
   * Sorted spellings that searchByCode, searchFuzzy and buildSqlClause group by their first two
   * characters.
   */
  String[] sortedTokens;
  /**
   * Shape-code cache keyed by key part; this class never creates it, so a map must be assigned
   * before lookupCandidates runs in shape-code mode.
   */
  public Map wordCache;
  int pathFlag;
  /**
   * Loop counter shared by several methods instead of a local; every method that uses it resets it
   * to 0 first, so one such loop must not call into another.
   */
  int loopIndex;
  /**
   * Scratch record for cache reads and writes in lookupCandidates and cacheEntry.
   */
  public WordRecord cachedCandidate;
  /**
   * The three chain fields are cleared together whenever a chain-filtered lookup ends with no
   * candidates.
   */
  public String chainWord;
  public String chainCode;
  public String chainKey;
  // Settings read by the lookups. InputEngine fills them from the preferences; 0 is off.
  public int pageIndex = 0;
  /**
   * 1 makes lookupWords and lookupWordsByCode take the last two codes of the input and filter
   * against pyResults; any other value uses the codes at the position and codeResults. -1 also
   * lets lookupCandidates use cached keypad hits.
   */
  int conversionSetJzxzfx;
  /**
   * 1 re-ranks the whole-key candidates so entries found in userPhrases move toward the front.
   */
  int conversionSetSxw;
  /**
   * 1 expands keys into alternative spellings before a query; the keypad (isTKeyb 1) expands them
   * regardless of this value.
   */
  int fuzzyEnabled = 1;
  /**
   * prefixFilter and fuzzyFilterEnabled govern phrase filtering for input modes 2 and up;
   * strokePrefixFilter and strokeFuzzyFilter do the same for mode 1.
   */
  int prefixFilter;
  int fuzzyFilterEnabled;
  int strokePrefixFilter;
  int strokeFuzzyFilter;
  /**
   * With inputMode 3 or above, restricts candidates to words found in the previous lookup's list.
   */
  int chainFilterEnabled;
  /**
   * For odd-length keys, also stores result lists for the chain filter; in mode 4 it sends lookups
   * to searchByCode.
   */
  int oddLengthFilter;
  /**
   * 1 lets keys of ten or more characters match entries from that length up to 64 instead of the
   * exact length.
   */
  int longPhraseMatch;
  /**
   * Auto split applies only when directQuery is 0, inputMode is above 1, isTKeyb is 0 and
   * composingMode is 0; it then narrows the widths lookupCandidates tries.
   */
  int autoSplitMode;
  int composingMode;
  /**
   * 1 skips the lookups that start at the last key of odd-length input.
   */
  int directInputMode;
  /**
   * 1 upper-cases every candidate; 2 upper-cases only its first character; applyCaseMode leaves
   * other values alone.
   */
  int capsMode;
  /**
   * 1 limits lookups to one-syllable parts.
   */
  int singleCharOnly;
  /**
   * 1 keeps word codes as stored in buildCombinations; any other value gives each code an
   * upper-case first letter.
   */
  int keepCase;
  /**
   * 2 lets sortResults compare any two entries by frequency, not just entries with comparable
   * codes.
   */
  int sortMode;
  /**
   * 1 permits the use of cached keypad hits in lookupCandidates.
   */
  int cacheMatchMode;
  /**
   * Non-zero turns on storing keypad lookups in activeCache through cacheEntry.
   */
  int phraseCacheEnabled;
  /**
   * Shrinks the widest part tried: limit = min(maxWordSyllables, 8) - phraseLengthOffset + 1, so
   * the default 1 leaves min(maxWordSyllables, 8).
   */
  int phraseLengthOffset = 1;
  /**
   * Once the keys run past that limit, the widest width drops by phraseStepOffset - 1, so the
   * default 1 changes nothing.
   */
  int phraseStepOffset = 1;
  /**
   * Whole-key lookups run only when the syllable count is above minPhraseCodeLength / 2 and at
   * most maxPhraseCodeLength / 2; with both at 0 no count passes, since 3 syllables fail 3 <= 0.
   */
  int minPhraseCodeLength;
  int maxPhraseCodeLength;
  /**
   * Odd-length keys whose last key is specialKey or prefixKey skip the lookups that start at that
   * key.
   */
  String specialKey = "`";
  String prefixKey = "'";
  /**
   * Shared speller whose buffers and flags hold the spellings every search reads; attach hands it
   * the host settings.
   */
  FuzzyPinyinSpeller speller = new FuzzyPinyinSpeller(this, this);
  int stateFlag = 1;
  /**
   * Text of the cheapest split, set by computeBestPath and emptied by resetAll.
   */
  String currentText = "";
  /**
   * bestCosts[e] holds the lowest summed weight of words covering the syllables up to e; noCost
   * marks a position not yet covered.
   */
  int[] bestCosts = new int[maxSyllables];
  /**
   * Paths kept per end position in buildCombinations; field initializers run before the
   * constructor body, so the path arrays are sized with 200.
   */
  int maxPaths = 200;
  /**
   * Per end position, the text of the cheapest split ending there.
   */
  String[] textPaths = new String[maxSyllables];
  /**
   * pathTexts[e][k], pathCosts[e][k], pathCodes[e][k] and pathIndexes[e][k] describe the kth split
   * ending at syllable e; pathCounts[e] says how many are filled.
   */
  String[][] pathTexts;
  int[][] pathCosts;
  String[][] pathCodes;
  int[] pathCounts;
  String[] separatedTextPaths;
  String[] codePaths;
  String[] separatedCodePaths;
  String[] capitalCodePaths;
  String[] rawCodePaths;
  /**
   * Width of each word on the cheapest split, one decimal digit per word: "21" is a two-syllable
   * word followed by a one-syllable word. Reading back digit by digit requires every width to be
   * below 10.
   */
  String[] indexPaths;
  String[][] pathIndexes;
  int[] hitCounts;
  int[] depthMarks;
  /**
   * Positions claimed by a chosen phrase hold 2; hasFlagInRange reads any positive value as taken,
   * and lookups skip parts that cover taken positions.
   */
  int[] usedFlags;
  int pathIndex;
  /**
   * mainTable[w][s] holds the best word of w + 1 syllables starting at syllable s; weight noCost
   * marks an empty cell, and selected marks cells on the cheapest split.
   */
  public WordEntry[][] mainTable;
  /**
   * Snapshot of mainTable, written by backupTable() and read back by restoreTable().
   */
  public WordEntry[][] backupTable;
  /**
   * Working list that most lookups end in; an entry with an empty word ends the list.
   */
  public WordRecord[] primary;
  public WordRecord[] results;
  /**
   * Accumulates candidates across the widths and stages of one lookup before they return to
   * primary.
   */
  public WordRecord[] merged;
  /**
   * Reference list for rankDuplicates; only entries longer than one character take part.
   */
  public WordRecord[] userPhrases;
  public WordRecord[] reserveResults;
  /**
   * pyResults and codeResults keep the previous key's list, closed by an empty entry, to filter
   * phrases on the next key.
   */
  public WordRecord[] pyResults;
  public WordRecord[] codeResults;
  public WordRecord[] backupResults;
  /**
   * 1 after a chain-filtered lookup found something; 0 after it found nothing, which also clears
   * the chain fields.
   */
  int chainActive;
  /**
   * One mask character per key; lookups take the slice for their keys and pad it with '1' when it
   * is short. computeBestPath rebuilds it in segment mode 2.
   */
  String keyMask;
  String zeroMask;
  String oneMask;
  String shortZeroMask;
  /**
   * Width of the last word on the cheapest split, set by computeBestPath.
   */
  public int lastSegmentLength;
  /**
   * segments[p][0] is the main two-character code of syllable p, and later slots hold
   * alternatives: collectSegments swaps two-character alternatives in place and appends
   * four-character ones whole.
   */
  public String[][] segments;
  public int segmentCount;
  /**
   * One past the last position collectSegments expanded; searchByCode copies segments from here on
   * for the syllables it checks after the query.
   */
  public int segmentEnd;
  /**
   * Reused builders for clause text; each search clears the ones it uses before writing.
   */
  StringBuilder tokenBuffer;
  StringBuilder clauseBuffer;
  StringBuilder groupBuffer;
  StringBuilder rangeBuffer;
  StringBuilder likeBuffer;
  /**
   * primaryCache and secondaryCache hold serialized records keyed by key part; activeCache points
   * at the one in use and starts at primaryCache.
   */
  public Map primaryCache;
  public Map secondaryCache;
  public Map activeCache;

  /**
   * Allocates every array from the base class limits and maxPaths, then fills all record and cell
   * slots with empty objects.
   */
  public CandidateEngine2() {
    super();
    pathTexts = new String[maxSyllables][maxPaths];
    pathCosts = new int[maxSyllables][maxPaths];
    pathCodes = new String[maxSyllables][maxPaths];
    pathCounts = new int[maxSyllables];
    separatedTextPaths = new String[maxSyllables];
    codePaths = new String[maxSyllables];
    separatedCodePaths = new String[maxSyllables];
    capitalCodePaths = new String[maxSyllables];
    rawCodePaths = new String[maxSyllables];
    indexPaths = new String[maxSyllables];
    pathIndexes = new String[maxSyllables][maxPaths];
    hitCounts = new int[maxSyllables];
    depthMarks = new int[maxSyllables];
    usedFlags = new int[maxSyllables];
    pathIndex = 0;
    mainTable = new WordEntry[maxWordSyllables][maxSyllables];
    backupTable = new WordEntry[maxWordSyllables][maxSyllables];
    primary = new WordRecord[maxCandidates];
    results = new WordRecord[maxCandidates];
    merged = new WordRecord[maxCandidates];
    userPhrases = new WordRecord[maxCandidates];
    reserveResults = new WordRecord[maxCandidates];
    pyResults = new WordRecord[maxCandidates];
    codeResults = new WordRecord[maxCandidates];
    backupResults = new WordRecord[maxCandidates];
    chainActive = 0;
    keyMask = "";
    zeroMask = "0000000000000000000000000000000000000000000000000000000000000000";
    oneMask = "1111111111111111111111111111111111111111111111111111111111111111";
    shortZeroMask = "00000000000000000000000";
    lastSegmentLength = 1;
    segments = new String[maxSyllables][24];
    segmentCount = 0;
    segmentEnd = 0;
    tokenBuffer = new StringBuilder();
    clauseBuffer = new StringBuilder();
    groupBuffer = new StringBuilder();
    rangeBuffer = new StringBuilder();
    likeBuffer = new StringBuilder();
    primaryCache = new HashMap<>(18);
    secondaryCache = new HashMap<>(18);
    activeCache = primaryCache;
    // Must come last: it fills the arrays allocated above, so later code can set fields without
    // null checks.
    initTables();
  }

  /* last word width of the best path ending at this code */
  private int lastDigitOf(String code) {
    // Example: a code of length 7 reads indexPaths[2], the split of the first three syllables; if
    // that string is "12", the result is 2. An empty path gives 0.
    return indexPaths[code.length() / 2 - 1].length() == 0 ? 0
        : Integer.parseInt(indexPaths[code.length() / 2 - 1]
            .substring(indexPaths[code.length() / 2 - 1].length() - 1, indexPaths[code.length() / 2 - 1].length()));
  }

  /* Queries by spelling ranges; long keys are checked again against the segments or the mask. */
  private int searchByCode(String key, String mask, int syllables, int rangeMode) {
    // Rounds the key length up to even: 5 keys give len 6, the code length of three syllables.
    int len = (key.length() + 1) / 2 * 2;
    int checkedSyllables;
    // Number of leading syllables the query itself matches; on longer keypad keys the remaining
    // syllables are checked after the query.
    if (inputMode() >= 3 && isTKeyb == 1 && schemeKey.equals("c")) {
      checkedSyllables = 2;
    } else {
      checkedSyllables = 3;
    }
    tokenBuffer.setLength(0);
    // Outside modes 3 and 4 the spellings come from the key text; keypad keys over six characters
    // spell only their first six, and the rest is matched after the query.
    if (inputMode() != 4 && inputMode() != 3) {
      if (isTKeyb == 1 && inputMode() == 1 && key.length() > 6) {
        speller.buildCandidates(key.substring(0, 6), mask, "T_KEYB", syllables, 0);
      } else if (isTKeyb == 1 && inputMode() == 2 && key.length() > 6) {
        speller.buildCandidates(key.substring(0, 6), mask, "BM_MOHU", syllables, 0);
      } else {
        speller.buildCandidates(key, mask, "BM_MOHU", syllables, 0);
      }
    } else {
      // Modes 3 and 4 expand the segments that collectSegments put into the speller, starting at
      // position 0.
      speller.position = 0;
      speller.expandCandidates(mask, "BM_MOHU", syllables);
    }
    // Flagged spellings are left out, and the scan stops at the first empty buffer.
    for (int i = 0; i < maxSpellings && speller.buffers[i].length() > 0; i++) {
      if (speller.flags[i] == 0) {
        tokenBuffer.append(speller.buffers[i]);
        tokenBuffer.append(" ");
      }
    }
    // Sorting puts spellings with the same two-character start next to each other, which the
    // grouping below relies on.
    sortedTokens = tokenBuffer.toString().split(" ");
    Arrays.sort(sortedTokens);
    // A '_' as the second character sends keys of two to four syllables to buildSqlClause, which
    // matches them by every other character instead of by ranges.
    if (key.charAt(1) == '_' && syllables >= 2 && syllables <= 4) {
      buildSqlClause(key, syllables, rangeMode);
    } else {
      clauseBuffer.setLength(0);
      int groupIndex = 0;
      int i = 0;
      // A first spelling of two characters or fewer is replaced by the key itself.
      if (sortedTokens[0].length() <= 2) {
        sortedTokens[0] = key;
      }
      String prefix = sortedTokens[0].substring(0, 2);
      if (prefix.indexOf(95) > 0) {
        prefix.replace("_", "a");
      }
      if (prefix.indexOf(95) > 0) {
        prefix.replace("_", "z");
      }
      int newGroup = 1;
      groupBuffer.setLength(0);
      rangeBuffer.setLength(0);
      likeBuffer.setLength(0);
      // Each run of spellings with the same first two characters becomes one group: a B2 range
      // from its first spelling, with '_' read as 'a', to its last, with '_' read as 'z' and ten
      // 'z' appended, AND-ed with one LIKE per spelling. Example with len 4: baca and bace give
      // ((l=4 and B2 >= 'baca' and B2 <= 'bacezzzzzzzzzz')  and ((b2 like 'baca%') or ( b2 like
      // 'bace%'))). Later groups start with or.
      while (i < sortedTokens.length) {
        String token = sortedTokens[i];
        if (token.length() > 0) {
          if (newGroup == 1) {
            newGroup = 0;
            String lowToken;
            if (token.indexOf(95) > 0) {
              lowToken = token.replace("_", "a");
            } else {
              lowToken = token;
            }
            if (groupIndex == 0) {
              // With long phrase matching, keys of ten or more characters accept entries of length
              // len up to 64; at the longest word size with rangeMode 0, twice the entry's
              // character count must equal l.
              if (len >= 10 && longPhraseMatch == 1 && rangeMode == 1) {
                rangeBuffer.append("((l >= " + len + " and l <= 64  and B2 >= '" + lowToken + "'");
              } else if (len == maxWordSyllables * 2 && rangeMode == 0) {
                rangeBuffer.append("((l=" + len + " and B2 >= '" + lowToken + "' and length(c)*2=l");
              } else {
                rangeBuffer.append("((l=" + len + " and B2 >= '" + lowToken + "'");
              }
            } else if (len >= 10 && longPhraseMatch == 1 && rangeMode == 1) {
              rangeBuffer.append(" or ((l >= " + len + " and l<= 64  and B2 >= '" + lowToken + "'");
            } else if (len == maxWordSyllables * 2 && rangeMode == 0) {
              rangeBuffer.append(" or ((l=" + len + " and B2 >= '" + lowToken + "' and length(c)*2=l");
            } else {
              rangeBuffer.append(" or ((l=" + len + " and B2 >= '" + lowToken + "'");
            }
            likeBuffer.append("(b2 like '" + token + "%')");
          } else {
            likeBuffer.append(" or ( b2 like '" + token + "%')");
          }
        }
        i++;
        // Stay in the group while a next spelling exists and shares the prefix; otherwise close
        // the group and start a new one.
        if (i != sortedTokens.length && (sortedTokens[i].length() <= 0 || prefix.equals(sortedTokens[i].substring(0, prefix.length())))
            || token.length() <= 0) {
          continue;
        }
        if (token.indexOf(95) > 0) {
          token = token.replace("_", "z");
        }
        rangeBuffer.append(" and B2 <= '" + token + "zzzzzzzzzz')  and (");
        groupBuffer.append(rangeBuffer).append(likeBuffer).append(")");
        clauseBuffer.append(groupBuffer + ")");
        if (i < sortedTokens.length) {
          newGroup = 1;
          prefix = sortedTokens[i].substring(0, 2);
          groupBuffer.setLength(0);
          rangeBuffer.setLength(0);
          likeBuffer.setLength(0);
          groupIndex++;
        }
      }
    }
    // loadByCodeLength fills queryResults and returns how many rows it found.
    int found = loadByCodeLength(clauseBuffer.toString(), syllables);
    int matched;
    // Keypad in modes 3 and 4: copy the rows, then keep only those whose code past the first
    // checkedSyllables syllables matches the key against the copied segment alternatives.
    if ((inputMode() == 4 || inputMode() == 3 && isAltLayout() || inputMode() == 3) && isTKeyb == 1 && syllables > checkedSyllables) {
      super.copyRecords(tempResults, found, queryResults);
      // Row i holds the alternatives of syllable segmentEnd + i.
      String[][] segmentCopy = new String[30][24];
      for (int i = 0; i < key.length() / 2 - checkedSyllables; i++) {
        for (int j = 0; j < segments[segmentEnd + i].length; j++) {
          segmentCopy[i][j] = segments[segmentEnd + i][j];
        }
      }
      matched = 0;
      for (int i = 0; i < found; i++) {
        if (speller.matchesPrefixTable(key.substring(checkedSyllables * 2, key.length()),
            tempResults[i].code.substring(checkedSyllables * 2, key.length()), segmentCopy) == 1) {
          copyRecord(primary[matched], tempResults[i]);
          matched++;
        }
      }
    } else if ((isTKeyb == 1 && inputMode() <= 2 || inputMode() == 3 && !isAltLayout()) && key.length() > 6) {
      // Keypad in modes 1 and 2, or mode 3 without the alternate layout, with keys over six
      // characters: keep rows whose code after six characters fuzzily matches the rest of the key.
      super.copyRecords(tempResults, found, queryResults);
      matched = 0;
      for (int i = 0; i < found; i++) {
        if (speller.matchesPrefixFuzzy(key.substring(6, key.length()), tempResults[i].code.substring(6, key.length()),
            "1111111111111111111111111111111111111111111111111111111111111111") == 1) {
          copyRecord(primary[matched], tempResults[i]);
          matched++;
        }
      }
    } else {
      // No check after the query: take at most maxCandidates rows.
      if (found > maxCandidates) {
        matched = maxCandidates;
      } else {
        matched = found;
      }
      copyLimited(primary, matched, queryResults);
    }
    int count;
    // The round trip through results stops at the first empty word, so count is the number of
    // entries before it.
    if (matched > 0) {
      count = copyEntries(results, 0, primary, matched);
    } else {
      count = 0;
    }
    if (count > 0) {
      copyLimited(primary, count, results);
    }
    return count;
  }

  /**
   * Single-syllable lookup: expands the key into spellings, joins them into a quoted list such as
   * ('ba','be') and passes it to lookupByFinal with the table and option; results end in results
   * and primary.
   */
  private int searchWithFallback(String key, String mask, String table, int option) {
    int count = 0;
    String fullMask;
    // A mask one character short of the key gets a '1' appended; masks of any other length pass
    // unchanged.
    if (mask.length() < key.length()) {
      fullMask = new StringBuilder(String.valueOf(mask)).append('1').toString();
    } else {
      fullMask = mask;
    }
    int found;
    if (fuzzyEnabled == 1 || isTKeyb == 1) {
      if (inputMode() == 1) {
        speller.buildCandidates(key, fullMask, "T_KEYB", 1, 0);
      } else {
        if (inputMode() >= 3) {
          speller.position = 0;
          speller.expandCandidates(fullMask, "BM_MOHU", 1);
          // Spellings in modes 3 and 4 cover only the first two keys, so two-character spellings
          // get the remaining keys appended: spelling "ba" with key "bax" becomes "bax".
          if (key.length() >= 3) {
            loopIndex = 0;
            while (loopIndex < maxSpellings && speller.buffers[loopIndex].length() > 0) {
              if (speller.buffers[loopIndex].length() == 2) {
                speller.buffers[loopIndex].append(key.substring(2, key.length()));
              }
              loopIndex++;
            }
          }
        } else {
          speller.buildCandidates(key, fullMask, "BM_MOHU", 1, 0);
        }
        // On the keypad, unless gSrflx is 3, alternatives for the keys from position 2 are added.
        if (key.length() >= 3 && isTKeyb == 1 && gSrflx != 3) {
          speller.position = 2;
          speller.expandCandidates(fullMask, "T_KEYB", 1);
        }
      }
      tokenBuffer.setLength(0);
      loopIndex = 0;
      while (loopIndex < maxSpellings && speller.buffers[loopIndex].length() > 0) {
        if (speller.flags[loopIndex] == 0) {
          tokenBuffer.append(speller.buffers[loopIndex]);
          tokenBuffer.append(" ");
        }
        loopIndex++;
      }
      candidateTokens = tokenBuffer.toString().split(" ");
      Arrays.sort(candidateTokens);
      loopIndex = 0;
      clauseBuffer.setLength(0);
      while (loopIndex < candidateTokens.length) {
        String token = candidateTokens[loopIndex];
        if (clauseBuffer.length() == 0) {
          clauseBuffer.append("'" + token + "'");
        } else {
          clauseBuffer.append(",'" + token + "'");
        }
        loopIndex++;
      }
      clauseBuffer.insert(0, "(");
      clauseBuffer.append(")");
      found = lookupByFinal(clauseBuffer.toString(), table, option);
    } else {
      // Without fuzzy expansion or the keypad, the raw key goes to the loader.
      found = lookupByFinal(key, table, option);
    }
    if (found > 0) {
      count = copyEntries(results, 0, queryResults, found);
    }
    if (count > 0) {
      copyLimited(primary, count, results);
    }
    return count;
  }

  /**
   * Same expansion as searchWithFallback, but the spelling list goes to lookupWithSxfzdz together
   * with keyList.
   */
  private int searchWithFallbackCodes(String key, String mask, String table, String keyList) {
    int count = 0;
    String fullMask;
    if (mask.length() < key.length()) {
      fullMask = new StringBuilder(String.valueOf(mask)).append('1').toString();
    } else {
      fullMask = mask;
    }
    int found;
    if (fuzzyEnabled == 1 || isTKeyb == 1) {
      if (inputMode() == 1) {
        speller.buildCandidates(key, fullMask, "T_KEYB", 1, 0);
      } else {
        if (inputMode() >= 3) {
          speller.position = 0;
          speller.expandCandidates(fullMask, "BM_MOHU", 1);
          if (key.length() >= 3) {
            loopIndex = 0;
            while (loopIndex < maxSpellings && speller.buffers[loopIndex].length() > 0) {
              if (speller.buffers[loopIndex].length() == 2) {
                speller.buffers[loopIndex].append(key.substring(2, key.length()));
              }
              loopIndex++;
            }
          }
        } else {
          speller.buildCandidates(key, fullMask, "BM_MOHU", 1, 0);
        }
        if (key.length() >= 3 && isTKeyb == 1 && gSrflx != 3) {
          speller.position = 2;
          speller.expandCandidates(fullMask, "T_KEYB", 1);
        }
      }
      tokenBuffer.setLength(0);
      loopIndex = 0;
      while (loopIndex < maxSpellings && speller.buffers[loopIndex].length() > 0) {
        if (speller.flags[loopIndex] == 0) {
          tokenBuffer.append(speller.buffers[loopIndex]);
          tokenBuffer.append(" ");
        }
        loopIndex++;
      }
      candidateTokens = tokenBuffer.toString().split(" ");
      Arrays.sort(candidateTokens);
      loopIndex = 0;
      clauseBuffer.setLength(0);
      while (loopIndex < candidateTokens.length) {
        String token = candidateTokens[loopIndex];
        if (clauseBuffer.length() == 0) {
          clauseBuffer.append("'" + token + "'");
        } else {
          clauseBuffer.append(",'" + token + "'");
        }
        loopIndex++;
      }
      clauseBuffer.insert(0, "(");
      clauseBuffer.append(")");
      found = lookupWithSxfzdz(clauseBuffer.toString(), table, keyList);
    } else {
      found = lookupWithSxfzdz(key, table, keyList);
    }
    if (found > 0) {
      count = copyEntries(results, 0, queryResults, found);
    }
    if (count > 0) {
      copyLimited(primary, count, results);
    }
    return count;
  }

  /* Builds the clause into clauseBuffer from the initials and prefixes of sortedTokens. */
  private String buildSqlClause(String key, int syllables, int rangeMode) {
    // len is the even code length. The clause is written to clauseBuffer and the returned string
    // is always empty, so callers read clauseBuffer.
    int len = (key.length() + 1) / 2 * 2;
    clauseBuffer.setLength(0);
    groupBuffer.setLength(0);
    rangeBuffer.setLength(0);
    likeBuffer.setLength(0);
    int exact;
    // exact is 1 when stripping '_' leaves one character per syllable: key "b_c_" with 2 syllables
    // strips to "bc", length 2.
    if (key.replaceAll("_", "").length() == syllables) {
      exact = 1;
    } else {
      exact = 0;
    }
    for (int i = 0; i < sortedTokens.length; i++) {
      String token = sortedTokens[i];
      if (token.length() > 0) {
        String initials = "";
        // Takes every other character of the first six: spelling "bacede" gives "bcd".
        int length = token.length();
        if (length > 6) {
          length = 6;
        }
        loopIndex = 0;
        while (loopIndex < length) {
          initials = new StringBuilder(String.valueOf(initials)).append(token.substring(loopIndex, loopIndex + 1)).toString();
          loopIndex += 2;
        }
        if (rangeBuffer.length() > 0) {
          rangeBuffer.append(",");
        }
        if (initials.length() > 0) {
          rangeBuffer.append("'").append(initials).append("'");
        }
        // LIKE prefixes are added only when the key is not exact or has more than three syllables;
        // otherwise the b1 list alone selects rows.
        if (exact != 1 || syllables > 3) {
          if (likeBuffer.length() == 0) {
            likeBuffer.append("(b2 like '").append(token).append("%')");
            continue;
          }
          likeBuffer.append(" or (b2 like '").append(token).append("%')");
        }
      }
    }
    if (likeBuffer.length() > 0) {
      likeBuffer.insert(0, " and (").append(")");
    }
    if (rangeBuffer.length() > 0) {
      rangeBuffer.insert(0, "b1 in (").append(")");
    }
    // With no spellings the range still stands, as an empty list that matches nothing, so the
    // " and " around it joins two parts.
    if (rangeBuffer.length() == 0) {
      rangeBuffer.append("b1 in ()");
    }
    // Length filter in front, with the same three cases as in searchByCode. Example for two exact
    // syllables with one spelling: ( l = 4  and b1 in ('bc') and p <18000 ).
    if (len >= 10 && longPhraseMatch == 1 && rangeMode == 1) {
      rangeBuffer.insert(0, "(l >= " + len + " and l <= 64) and  ");
    } else if (len == maxWordSyllables * 2 && rangeMode == 0) {
      rangeBuffer.insert(0, " l = " + len + "  and  ").append(" and length(c)*2=l");
    } else {
      rangeBuffer.insert(0, " l = " + len + "  and ");
    }
    if (exact == 1 && syllables == 2) {
      likeBuffer.append(" and p <18000 ");
    }
    groupBuffer.append("(").append(rangeBuffer).append(likeBuffer).append(")");
    clauseBuffer.append(groupBuffer);
    return "";
  }

  /**
   * Gives every grid cell and record slot its own empty object, with weight noCost for cells, so
   * later resets only rewrite fields.
   */
  private void initTables() {
    for (int i = 0; i < maxWordSyllables; i++) {
      for (int j = 0; j < maxSyllables; j++) {
        WordEntry entry = new WordEntry();
        entry.text = "";
        entry.code = "";
        entry.weight = noCost;
        entry.selected = 0;
        mainTable[i][j] = entry;
        WordEntry backup = new WordEntry();
        backup.text = "";
        backup.code = "";
        backup.weight = noCost;
        backup.selected = 0;
        backupTable[i][j] = backup;
        resetRow(i);
      }
    }
    for (int i = 0; i < maxCandidates; i++) {
      WordRecord candidate = new WordRecord(i, "", "", 0, "", "");
      WordRecord result = new WordRecord(i, "", "", 0, "", "");
      WordRecord mergedEntry = new WordRecord(i, "", "", 0, "", "");
      primary[i] = candidate;
      results[i] = result;
      merged[i] = mergedEntry;
      WordRecord pyResult = new WordRecord(i, "", "", 0, "", "");
      pyResults[i] = pyResult;
      WordRecord reserve = new WordRecord(i, "", "", 0, "", "");
      reserveResults[i] = reserve;
      WordRecord codeResult = new WordRecord(i, "", "", 0, "", "");
      codeResults[i] = codeResult;
      WordRecord backup = new WordRecord(i, "", "", 0, "", "");
      backupResults[i] = backup;
    }
    loopIndex = 0;
    while (loopIndex < maxCandidates) {
      WordRecord phrase = new WordRecord(loopIndex, "", "", 0, "", "");
      userPhrases[loopIndex] = phrase;
      loopIndex++;
    }
  }

  /**
   * Empties all maxPaths path slots that end at one position; buildCombinations calls it for each
   * position it rebuilds.
   */
  private void resetRow(int row) {
    for (int i = 0; i < maxPaths; i++) {
      pathCosts[row][i] = noCost;
      pathTexts[row][i] = "";
      pathCodes[row][i] = "";
      pathIndexes[row][i] = "";
    }
  }

  /* Adds spellings with the alternative segments of this position put in at the offset. */
  private void expandSegment(int position, int offset) {
    // count is read once, so spellings appended here are not expanded again at this position.
    // Example: spelling "baca", offset 1 and alternative "ce" add "bace".
    int count = speller.count;
    // Alternatives are read from slot 1 until the first slot that is null or not two characters
    // long.
    for (int alt = 1; alt < 24 && segments[position][alt] != null && segments[position][alt].length() == 2; alt++) {
      for (int i = 0; i < count; i++) {
        String head = offset > 0 ? speller.buffers[i].substring(0, offset * 2) : "";
        String tail = offset * 2 + 2 >= speller.buffers[i].length() ? ""
            : speller.buffers[i].substring(offset * 2 + 2, speller.buffers[i].length());
        String spelling = new StringBuilder(String.valueOf(head)).append(segments[position][alt]).append(tail).toString();
        // At maxSpellings the inner loop stops; each later alternative checks again and stops at
        // once.
        if (speller.count >= maxSpellings) {
          break;
        }
        speller.appendSegment(spelling);
      }
    }
  }

  /**
   * Sets flags to level on the first count entries that have a word; empty entries keep their
   * flags.
   */
  public static void markCandidates(WordRecord[] list, int level, int count) {
    for (int i = 0; i < count; i++) {
      if (!list[i].word.isEmpty()) {
        list[i].flags = level;
      }
    }
  }

  /* Applies the caps mode to the candidate texts. */
  private void applyCaseMode(int count) {
    // results mirrors primary so both lists show the same case.
    for (int i = 0; i < count; i++) {
      if (capsMode == 1) {
        primary[i].word = primary[i].word.toUpperCase();
        results[i].word = primary[i].word;
      } else if (capsMode == 2) {
        primary[i].word = new StringBuilder(String.valueOf(primary[i].word.substring(0, 1).toUpperCase()))
            .append(primary[i].word.substring(1, primary[i].word.length())).toString();
        results[i].word = primary[i].word;
      }
    }
  }

  /**
   * True when any of usedFlags[from..to-1] is positive. A range of one position (from == to - 1)
   * returns false without looking: (3, 4) is false even if usedFlags[3] is 2, while (2, 4) checks
   * positions 2 and 3.
   */
  private boolean hasFlagInRange(int from, int to) {
    boolean found = false;
    if (from != to - 1) {
      for (; from <= to - 1; from++) {
        if (usedFlags[from] > 0) {
          return true;
        }
      }
      return found;
    }
    return found;
  }

  /* Moves candidates that are user phrases to the front by lowering their weights. */
  private void rankDuplicates(int count) {
    // Lower frequency sorts first in sortResults, so each match takes the frequency at slot rank
    // and bumps the entries from rank onward by one until one is higher. Example: frequencies 10,
    // 20, 30 with a user phrase at slot 2: slot 2 gets 10, slot 0 becomes 11, slot 1 (20) stops
    // the bump, and if sortResults may compare them the order becomes slots 2, 0, 1.
    int rank = 0;
    for (int i = 0; i < maxCandidates && userPhrases[i].word.length() >= 0; i++) {
      if (userPhrases[i].word.length() > 1) {
        for (int j = 0; j < maxCandidates && primary[j].word.length() >= 2; j++) {
          if (j >= rank && userPhrases[i].word.length() == primary[j].word.length() && j < count
              && userPhrases[i].word.equals(primary[j].word)) {
            primary[j].frequency = primary[rank].frequency;
            primary[rank].frequency = primary[rank].frequency + 1;
            for (int n = rank + 1; n < maxCandidates && primary[n].word.length() > 0; n++) {
              if (j != n && primary[n].frequency <= primary[rank].frequency) {
                primary[n].frequency = primary[n].frequency + 1;
              } else if (primary[n].frequency > primary[rank].frequency) {
                break;
              }
            }
            rank++;
          }
        }
      }
    }
    // Re-sorts, then mirrors primary into results.
    sortResults(count);
    copyLimited(primary, count, primary);
    copyLimited(results, count, primary);
  }

  /**
   * True when any character of word appears in keys, so word "ab" with keys "xb" matches at b;
   * otherwise hasSxfzdzMatch against table decides. An empty word goes straight to that check.
   */
  private boolean matchesOrFuzzy(String word, String keys, String table) {
    boolean matched = false;
    int i = 0;
    int hit;
    while (true) {
      if (i >= word.length()) {
        hit = 0;
        break;
      }
      if (keys.indexOf(word.substring(i, i + 1)) >= 0) {
        hit = 1;
        break;
      }
      i++;
    }
    if (hit > 0) {
      matched = true;
    } else if (super.hasSxfzdzMatch(word, table)) {
      matched = true;
    }
    return matched;
  }

  /**
   * Copies field values cell by cell, so the two tables stay separate objects and later edits to
   * mainTable leave the snapshot intact.
   */
  public final void backupTable() {
    for (int i = 0; i < maxWordSyllables; i++) {
      for (int j = 0; j < maxSyllables; j++) {
        backupTable[i][j].text = mainTable[i][j].text;
        backupTable[i][j].code = mainTable[i][j].code;
        backupTable[i][j].weight = mainTable[i][j].weight;
        backupTable[i][j].selected = mainTable[i][j].selected;
      }
    }
  }

  /**
   * Writes the snapshot back into the existing mainTable cells, so any code holding those cells
   * sees the restored values.
   */
  public final void restoreTable() {
    for (int i = 0; i < maxWordSyllables; i++) {
      for (int j = 0; j < maxSyllables; j++) {
        mainTable[i][j].text = backupTable[i][j].text;
        mainTable[i][j].code = backupTable[i][j].code;
        mainTable[i][j].weight = backupTable[i][j].weight;
        mainTable[i][j].selected = backupTable[i][j].selected;
      }
    }
  }

  /**
   * Clears only code, word and note; frequency, hits, value and flags keep old values, and an
   * empty word is what marks a slot free.
   */
  final void clearResults() {
    for (int i = 0; i < maxCandidates; i++) {
      primary[i].code = "";
      primary[i].word = "";
      primary[i].note = "";
      results[i].code = "";
      results[i].word = "";
      results[i].note = "";
      merged[i].code = "";
      merged[i].word = "";
      merged[i].note = "";
    }
  }

  /**
   * Resets lookup state for new input: both grids, the per-position path strings and counters,
   * usedFlags, the best text and code, and the three filter lists. computeBestPath clears the
   * other path arrays itself.
   */
  public final void resetAll() {
    for (int i = 0; i < maxWordSyllables; i++) {
      for (int j = 0; j < maxSyllables; j++) {
        mainTable[i][j].text = "";
        mainTable[i][j].code = "";
        mainTable[i][j].weight = noCost;
        mainTable[i][j].selected = 0;
        backupTable[i][j].text = "";
        backupTable[i][j].code = "";
        backupTable[i][j].weight = noCost;
        backupTable[i][j].selected = 0;
      }
    }
    for (int i = 0; i < maxSyllables; i++) {
      indexPaths[i] = "";
      separatedCodePaths[i] = "";
      capitalCodePaths[i] = "";
      rawCodePaths[i] = "";
      pathCounts[i] = 0;
      depthMarks[i] = 0;
      hitCounts[i] = 0;
      usedFlags[i] = 0;
    }
    currentText = "";
    bestCode = "";
    loopIndex = 0;
    while (loopIndex < maxCandidates) {
      pyResults[loopIndex].code = "";
      pyResults[loopIndex].word = "";
      pyResults[loopIndex].note = "";
      codeResults[loopIndex].code = "";
      codeResults[loopIndex].word = "";
      codeResults[loopIndex].note = "";
      backupResults[loopIndex].code = "";
      backupResults[loopIndex].word = "";
      backupResults[loopIndex].note = "";
      loopIndex++;
    }
  }

  /* Looks up the two codes at the position and merges them with the earlier pinyin or code results. */
  public final int lookupWords(int mode, String inputCodes, int position, String validKeys, int option) {
    // Clears the shared lists first, because results, primary and merged are rebuilt below.
    clearResults();
    int mergedCount = 0;
    String key;
    String mask;
    if (conversionSetJzxzfx == 1) {
      // Example: keyMask "101101" and position 4: padded and cut to "1011", its last two
      // characters "11" plus "11" make the mask "1111".
      key = inputCodes.substring(inputCodes.length() - 2, inputCodes.length());
      String prefixMask = new StringBuilder(String.valueOf(keyMask)).append("11111111").toString().substring(0, position);
      mask = new StringBuilder(String.valueOf(prefixMask.substring(prefixMask.length() - 2, prefixMask.length()))).append("11").toString();
      collectSegments(inputCodes.length() / 2 - 1, inputCodes.length() / 2);
    } else {
      // Otherwise the two codes at the position are used, with the matching two mask characters.
      key = inputCodes.substring(position, position + 2);
      mask = new StringBuilder(String.valueOf(keyMask)).append("11111111").toString().substring(position, position + 2);
      collectSegments(position / 2, position / 2 + 1);
    }
    // Leaves the single-syllable hits in results and primary.
    int count = searchWithFallback(key, mask, validKeys, option);
    // Chain filter: skip the leading multi-syllable entries of the previous list, then keep only
    // later entries whose word appears in the concatenated words just found.
    if (inputMode() >= 3 && chainFilterEnabled == 1 && chainActive == 1) {
      int skipped;
      if (conversionSetJzxzfx == 1) {
        skipped = countMatchingLevel(pyResults, 2);
        copyEntriesRange(primary, 0, pyResults, skipped, maxCandidates - skipped);
      } else {
        skipped = countMatchingLevel(codeResults, 2);
        copyEntriesRange(primary, 0, codeResults, skipped, maxCandidates - skipped);
      }
      String words = "";
      for (int i = 0; i < count && !results[i].word.isEmpty(); i++) {
        words = new StringBuilder(String.valueOf(words)).append(results[i].word).toString();
      }
      count = 0;
      for (int i = 0; i < maxCandidates - skipped && !primary[i].word.isEmpty(); i++) {
        if (words.indexOf(primary[i].word) >= 0) {
          copyRecord(results[count], primary[i]);
          count++;
        }
      }
      if (count < maxCandidates) {
        results[count].word = "";
        results[count].code = "";
      }
      copyLimited(primary, count, results);
      if (count < maxCandidates) {
        primary[count].word = "";
        primary[count].code = "";
      }
    }
    // The concatenated hit words serve the substring tests below; an empty string means no hits.
    String words = "";
    for (int i = 0; i < count; i++) {
      words = new StringBuilder(String.valueOf(words)).append(primary[i].word).toString();
    }
    // The pyResults scan stops at the first entry shorter than two characters. With the fuzzy
    // filter, hasCharAtPosition decides; otherwise the phrase's last character must appear among
    // the hit words.
    if (conversionSetJzxzfx == 1) {
      if (fuzzyFilterEnabled == 1) {
        mergedCount = 0;
        for (int i = 0; i < maxCandidates; i++) {
          if (pyResults[i].word.length() < 2) {
            break;
          }
          if (hasCharAtPosition(pyResults[i].word, validKeys, option)) {
            copyRecord(merged[mergedCount], pyResults[i]);
            mergedCount++;
          }
        }
      } else if (words.length() > 0) {
        for (int i = 0; i < maxCandidates; i++) {
          if (pyResults[i].word.length() < 2) {
            break;
          }
          if (words.indexOf(pyResults[i].word.substring(pyResults[i].word.length() - 1, pyResults[i].word.length())) >= 0) {
            copyRecord(merged[mergedCount], pyResults[i]);
            mergedCount++;
          }
        }
      }
    } else if (fuzzyFilterEnabled == 1) {
      // For codeResults the first character is tested. In shape-code mode, entries with value Z
      // always pass and one-character entries are skipped instead of ending the scan.
      for (int i = 0; i < maxCandidates; i++) {
        if (codeResults[i].word.length() >= 2) {
          if (isShapeCodeMode() && codeResults[i].value.equals("Z") || hasCharAtPosition(codeResults[i].word, validKeys, option)) {
            copyRecord(merged[mergedCount], codeResults[i]);
            mergedCount++;
          }
        } else if (!isShapeCodeMode() || codeResults[i].word.length() <= 0) {
          break;
        }
      }
    } else if (words.length() > 0 || isShapeCodeMode()) {
      for (int i = 0; i < maxCandidates; i++) {
        if (codeResults[i].word.length() >= 2) {
          if (isShapeCodeMode() && codeResults[i].value.equals("Z") || words.indexOf(codeResults[i].word.substring(0, 1)) >= 0) {
            copyRecord(merged[mergedCount], codeResults[i]);
            mergedCount++;
          }
        } else if (!isShapeCodeMode() || codeResults[i].word.length() <= 0) {
          break;
        }
      }
    }
    int total;
    // Shape-code reordering: up to four leading single-syllable hits stay in front, then the
    // merged phrases, then the rest. Example: primary a, b, c with limit 2 and merged X gives a,
    // b, X, c.
    if (isShapeCodeMode() && pageIndex == 0 && codeResults[0].hits == 1 && merged[0].hits == 2
        || merged[0].value.equals("Z")) {
      int singles = countLevelEntries(primary, 1);
      int limit = singles > 4 ? 4 : singles;
      int inserted = insertLevelEntries(primary, count, merged, mergedCount, limit);
      total = copyLimited(merged, inserted, primary);
    } else {
      // Otherwise phrases come first, followed by the single-syllable hits.
      total = copyEntries(merged, mergedCount, primary, count);
    }
    // A leading Z entry in shape-code mode empties the result.
    if (isShapeCodeMode() && merged[0].value.equals("Z")) {
      total = 0;
    }
    // Mode 1 stores the top phrase in the grid. With the last-two-codes setting, a phrase of hits
    // syllables ends at position / 2: position 6 and hits 2 fill mainTable[1][1]. The previous
    // phrase's positions are freed first, then the new ones are marked 2.
    if (mode == 1 && total > 0) {
      if (conversionSetJzxzfx == 1) {
        mainTable[merged[0].hits - 1][position / 2 - merged[0].hits].text = merged[0].word;
        mainTable[merged[0].hits - 1][position / 2 - merged[0].hits].code = merged[0].code;
        mainTable[merged[0].hits - 1][position / 2 - merged[0].hits].weight = merged[0].frequency;
        mainTable[merged[0].hits - 1][position / 2 - merged[0].hits].selected = 1;
        // The i >= 0 test guards a previous phrase longer than the current position.
        for (int i = position / 2 - pyResults[0].hits; i < position / 2; i++) {
          if (i >= 0) {
            usedFlags[i] = 0;
          }
        }
        for (int i = position / 2 - merged[0].hits; i < position / 2; i++) {
          usedFlags[i] = 2;
        }
      } else {
        // Otherwise the phrase starts at position / 2.
        mainTable[merged[0].hits - 1][position / 2].text = merged[0].word;
        mainTable[merged[0].hits - 1][position / 2].code = merged[0].code;
        mainTable[merged[0].hits - 1][position / 2].weight = merged[0].frequency;
        mainTable[merged[0].hits - 1][position / 2].selected = 1;
      }
    }
    copyLimited(primary, total, merged);
    copyLimited(results, total, primary);
    // In chain mode the final list, closed by an empty entry, is kept for the next call; finding
    // nothing turns the chain off.
    if (inputMode() >= 3 && chainFilterEnabled == 1) {
      int end;
      if (total < maxCandidates) {
        primary[total].word = "";
        primary[total].code = "";
        end = total + 1;
      } else {
        end = total;
      }
      if (conversionSetJzxzfx == 1) {
        copyLimited(pyResults, end, primary);
      } else {
        copyLimited(codeResults, end, primary);
      }
      chainActive = 1;
      if (total == 0) {
        chainActive = 0;
        chainWord = "";
        chainCode = "";
        chainKey = "";
      }
    }
    return total;
  }

  /**
   * Same flow as lookupWords for code tables: searchWithFallbackCodes with the fixed mask "11",
   * and the fuzzy tests use keyList and table instead of hasCharAtPosition.
   */
  public final int lookupWordsByCode(int mode, String inputCodes, int position, String table, String keyList) {
    clearResults();
    int mergedCount = 0;
    String key;
    if (conversionSetJzxzfx == 1) {
      key = inputCodes.substring(inputCodes.length() - 2, inputCodes.length());
      String prefixMask = new StringBuilder(String.valueOf(keyMask)).append("1111111111").toString().substring(0, position);
      new StringBuilder(String.valueOf(prefixMask.substring(prefixMask.length() - 2, prefixMask.length()))).append("11").toString();
      collectSegments(inputCodes.length() / 2 - 1, inputCodes.length() / 2);
    } else {
      key = inputCodes.substring(position, position + 2);
      new StringBuilder(String.valueOf(keyMask)).append("1111111111").toString().substring(position, position + 2);
      collectSegments(position / 2, position / 2 + 1);
    }
    int count = searchWithFallbackCodes(key, "11", table, keyList);
    if (inputMode() >= 3 && chainFilterEnabled == 1 && chainActive == 1) {
      int skipped;
      if (conversionSetJzxzfx == 1) {
        skipped = countMatchingLevel(pyResults, 2);
        copyEntriesRange(primary, 0, pyResults, skipped, maxCandidates - skipped);
      } else {
        skipped = countMatchingLevel(codeResults, 2);
        copyEntriesRange(primary, 0, codeResults, skipped, maxCandidates - skipped);
      }
      String words = "";
      for (int i = 0; i < count && !results[i].word.isEmpty(); i++) {
        words = new StringBuilder(String.valueOf(words)).append(results[i].word).toString();
      }
      count = 0;
      for (int i = 0; i < maxCandidates - skipped && !primary[i].word.isEmpty(); i++) {
        if (words.indexOf(primary[i].word) >= 0) {
          copyRecord(results[count], primary[i]);
          count++;
        }
      }
      if (count < maxCandidates) {
        results[count].word = "";
        results[count].code = "";
      }
      copyLimited(primary, count, results);
      if (count < maxCandidates) {
        primary[count].word = "";
        primary[count].code = "";
      }
    }
    // keyList "('a','b')" loses quotes and commas to become "(ab)", then its first and last
    // characters to become "ab".
    String strippedKeys = keyList.replaceAll("'", "").replaceAll(",", "");
    String bareKeys = strippedKeys.substring(1, strippedKeys.length() - 1);
    String words = "";
    for (int i = 0; i < count; i++) {
      words = new StringBuilder(String.valueOf(words)).append(primary[i].word).toString();
    }
    if (conversionSetJzxzfx == 1) {
      if (fuzzyFilterEnabled == 1) {
        mergedCount = 0;
        for (int i = 0; i < maxCandidates; i++) {
          if (pyResults[i].word.length() < 2) {
            break;
          }
          if (matchesOrFuzzy(pyResults[i].word, bareKeys, table)) {
            copyRecord(merged[mergedCount], pyResults[i]);
            mergedCount++;
          }
        }
      } else if (words.length() > 0) {
        // Without the fuzzy filter, phrases need their last character among the hit words.
        for (int i = 0; i < maxCandidates; i++) {
          if (pyResults[i].word.length() < 2) {
            break;
          }
          if (words.indexOf(pyResults[i].word.substring(pyResults[i].word.length() - 1, pyResults[i].word.length())) >= 0
              || fuzzyFilterEnabled == 1 && matchesOrFuzzy(pyResults[i].word, bareKeys, table)) {
            copyRecord(merged[mergedCount], pyResults[i]);
            mergedCount++;
          }
        }
      } else if (words.length() == 0 && fuzzyFilterEnabled == 1) {
        // No hits but the fuzzy filter is on: hasSxfzdzMatch on the bare keys decides.
        for (int i = 0; i < maxCandidates; i++) {
          if (pyResults[i].word.length() < 2) {
            break;
          }
          if (hasSxfzdzMatch(pyResults[i].word, bareKeys)) {
            copyRecord(merged[mergedCount], pyResults[i]);
            mergedCount++;
          }
        }
      }
    } else if (words.length() > 0 || isShapeCodeMode()) {
      // codeResults pass on value Z in shape-code mode, a first character among the hit words, or
      // the fuzzy test.
      for (int i = 0; i < maxCandidates; i++) {
        if (codeResults[i].word.length() >= 2) {
          if (isShapeCodeMode() && codeResults[i].value.equals("Z") || words.indexOf(codeResults[i].word.substring(0, 1)) >= 0
              || fuzzyFilterEnabled == 1 && matchesOrFuzzy(codeResults[i].word, bareKeys, table)) {
            copyRecord(merged[mergedCount], codeResults[i]);
            mergedCount++;
          }
        } else if (!isShapeCodeMode() || codeResults[i].word.length() <= 0) {
          break;
        }
      }
    } else if ((words.length() == 0 || isShapeCodeMode()) && fuzzyFilterEnabled == 1) {
      for (int i = 0; i < maxCandidates; i++) {
        if (codeResults[i].word.length() >= 2) {
          if (matchesOrFuzzy(codeResults[i].word, bareKeys, table)) {
            copyRecord(merged[mergedCount], codeResults[i]);
            mergedCount++;
          }
        } else if (!isShapeCodeMode() || codeResults[i].word.length() <= 0) {
          break;
        }
      }
    }
    int total;
    if (isShapeCodeMode() && pageIndex == 0 && codeResults[0].hits == 1 && merged[0].hits == 2
        || merged[0].value.equals("Z")) {
      int singles = countLevelEntries(primary, 1);
      int limit = singles > 4 ? 4 : singles;
      int inserted = insertLevelEntries(primary, count, merged, mergedCount, limit);
      total = copyLimited(merged, inserted, primary);
    } else {
      total = copyEntries(merged, mergedCount, primary, count);
    }
    if (isShapeCodeMode() && merged[0].value.equals("Z")) {
      total = 0;
    }
    if (mode == 1 && total > 0) {
      if (conversionSetJzxzfx == 1) {
        mainTable[merged[0].hits - 1][position / 2 - merged[0].hits].text = merged[0].word;
        mainTable[merged[0].hits - 1][position / 2 - merged[0].hits].code = merged[0].code;
        mainTable[merged[0].hits - 1][position / 2 - merged[0].hits].weight = merged[0].frequency;
        mainTable[merged[0].hits - 1][position / 2 - merged[0].hits].selected = 1;
        for (int i = position / 2 - pyResults[0].hits; i < position / 2; i++) {
          if (i >= 0) {
            usedFlags[i] = 0;
          }
        }
        for (int i = position / 2 - merged[0].hits; i < position / 2; i++) {
          usedFlags[i] = 2;
        }
      } else {
        mainTable[merged[0].hits - 1][position / 2].text = merged[0].word;
        mainTable[merged[0].hits - 1][position / 2].code = merged[0].code;
        mainTable[merged[0].hits - 1][position / 2].weight = merged[0].frequency;
        mainTable[merged[0].hits - 1][position / 2].selected = 1;
      }
    }
    copyLimited(primary, total, merged);
    copyLimited(results, total, primary);
    if (inputMode() >= 3 && chainFilterEnabled == 1) {
      int end;
      if (total < maxCandidates) {
        primary[total].word = "";
        primary[total].code = "";
        end = total + 1;
      } else {
        end = total;
      }
      if (conversionSetJzxzfx == 1) {
        copyLimited(pyResults, end, primary);
      } else {
        copyLimited(codeResults, end, primary);
      }
      chainActive = 1;
      if (total == 0) {
        chainActive = 0;
        chainWord = "";
        chainCode = "";
        chainKey = "";
      }
    }
    return total;
  }

  /**
   * Gives the speller the host settings before the base class attaches; always returns 1.
   */
  @Override
  public int attach(EngineSettings host) {
    speller.config = host;
    super.attach(host);
    return 1;
  }

  /* Looks up candidates for the key codes and records the best words per position in mainTable. */
  public final int lookupCandidates(String keys, int recordPath, int option, int codeMode, int directQuery, int maskLength) {
    // Flow: a whole-key lookup if allowed, then parts ending at the last key from widest to
    // narrowest, each appended to merged; with recordPath 1 each part's top word goes into
    // mainTable. Odd-length keys instead combine single-key, three-key and two-syllable tail
    // lookups. The final list ends in primary and results and, under the filter settings, in
    // pyResults or codeResults.
    String mask = "";
    clearResults();
    int found = 0;
    int total;
    // Keys with more characters than maxSyllables return 0.
    if (keys.length() > maxSyllables) {
      total = 0;
    } else {
      int syllables;
      if (keys.length() > maxSyllables * 2) {
        syllables = maxSyllables;
      } else {
        syllables = keys.length() / 2;
      }
      int maxWord = maxWordSyllables;
      // Example: maxWordSyllables 10 and phraseLengthOffset 1 give limit 8; six keys give 3
      // syllables, so span is 3.
      int limit = (maxWord > 8 ? 8 : maxWord) - phraseLengthOffset + 1;
      int span;
      if (syllables >= limit) {
        span = limit;
      } else {
        span = syllables;
      }
      if (singleCharOnly == 1) {
        span = 1;
      }
      // Auto split: without recording, a full span of more than two syllables whose best code
      // already covers the keys drops one width, so six keys with span 3 try widths 2 and 1; with
      // recording only width 1 stays.
      if (directQuery == 0 && autoSplitMode == 1 && inputMode() > 1 && isTKeyb == 0 && composingMode == 0) {
        if (recordPath == 0) {
          if (span * 2 == keys.length() && span > 2 && bestCode.length() == keys.length()) {
            span--;
          }
        } else if (span > 1) {
          span = 1;
        }
      }
      int dbWasOpen;
      // Opens the database only if it is not already open.
      if (dbHelper.database != null && dbHelper.database.isOpen()) {
        dbWasOpen = 1;
      } else {
        dbHelper.open();
        dbWasOpen = 0;
      }
      if (keys.length() % 2 == 0) {
        // Recording under auto split on even keys longer than one syllable, up to
        // maxWordSyllables, uses span 2; width 2 then queries the whole keys.
        if (directQuery == 0 && autoSplitMode == 1 && inputMode() > 1 && isTKeyb == 0 && composingMode == 0 && recordPath == 1
            && keys.length() > 2 && keys.length() / 2 <= maxWordSyllables) {
          span = 2;
        }
        // Skips the whole-key lookup in shape-code mode when the keys have no '_' or only a
        // trailing one, for direct queries, and outside the phrase length range.
        if (isShapeCodeMode() && (!isShapeCodeMode() || keys.indexOf(95) < 0 || keys.indexOf(95) == keys.length() - 1)
            || directQuery != 0 || syllables <= minPhraseCodeLength / 2 || syllables > maxPhraseCodeLength / 2) {
          total = 0;
        } else {
          mask = keyMask;
          collectSegments(0, keys.length() / 2);
          // Whole-key hits start merged, and total counts them.
          int whole = lookupSyllableCount(keys, option, "", mask, keys.length() / 2, directQuery, 0);
          total = copyEntries(merged, 0, primary, whole);
        }
        // Each width queries the last width syllables, a word ending at the last key; widths over
        // positions held by a chain phrase are skipped.
        for (int width = span; width > 0; width--) {
          if (!hasFlagInRange((keys.length() + 1) / 2 - width, (keys.length() + 1) / 2)) {
            // Only the widest allowed width of keys longer than the limit is narrowed, by
            // phraseStepOffset - 1: with offset 3, width 8 becomes 6.
            if (directQuery == 0 && syllables > limit && width == limit) {
              width = width - phraseStepOffset + 1;
            }
            String part;
            if (directQuery == 0 && autoSplitMode == 1 && inputMode() > 1 && isTKeyb == 0 && composingMode == 0 && span == 2
                && width == 2 && recordPath == 1 && keys.length() / 2 <= maxWordSyllables) {
              part = keys.substring(0, keys.length());
              mask = keyMask.substring(0, keyMask.length());
            } else {
              // The mask is keyMask padded with '1', cut to maskLength, then its last width * 2
              // characters: maskLength 6 and width 1 take characters 4 and 5.
              part = keys.substring(keys.length() - width * 2, keys.length());
              if (directQuery == 0) {
                String paddedMask = new StringBuilder(String.valueOf(keyMask)).append("1111111111").toString()
                    .substring(0, maskLength);
                mask = paddedMask.substring(paddedMask.length() - width * 2, paddedMask.length());
              }
            }
            int partCount;
            if (recordPath == 1) {
              if (directQuery == 0) {
                if (autoSplitMode == 1 && isTKeyb == 0 && composingMode == 0 && span == 2 && width == 2) {
                  collectSegments(0, keys.length() / 2);
                } else {
                  collectSegments((keys.length() - width * 2) / 2, keys.length() / 2);
                }
              }
              int known = 0;
              partCount = 0;
              // wordCache holds one entry per part. A weight below notFoundWeight is a hit and is
              // used directly. Anything else marks a known miss, and that part skips the database.
              if (isShapeCodeMode() && (keys.length() < 10 || longPhraseMatch != 1) && keys.length() != maxWordSyllables * 2
                  && (cachedCandidate = (WordRecord) wordCache.get(part)) != null) {
                if (cachedCandidate.frequency < notFoundWeight) {
                  copyRecord(primary[0], cachedCandidate);
                  partCount = 1;
                } else {
                  known = 1;
                }
              }
              // The keypad cache is read only for indirect queries with the phrase cache on.
              if (directQuery == 0 && isTKeyb == 1 && phraseCacheEnabled == 1) {
                String cached = (String) activeCache.get(part);
                if (cached != null) {
                  cachedCandidate = new WordRecord();
                  cachedCandidate.deserialize(cached);
                  if (cachedCandidate.frequency < notFoundWeight) {
                    // A cached keypad hit is used only when cacheMatchMode is 1 or conversionSetJzxzfx
                    // is -1, and only when the part is not a prefix of the keys.
                    if ((cacheMatchMode == 1 || conversionSetJzxzfx == -1) && !part.equals(keys.substring(0, part.length()))) {
                      copyRecord(primary[0], cachedCandidate);
                      partCount = 1;
                    }
                  } else if (part.length() < keys.length()) {
                    known = 1;
                  }
                }
              }
              // Queries only when no cache gave a hit or a known miss. rangeMode 1 allows longer
              // entries for long keys and drops the character-count check at the longest word
              // size.
              if (partCount == 0 && known == 0) {
                if ((keys.length() >= 10 && longPhraseMatch == 1 || keys.length() <= maxWordSyllables * 2) && directQuery == 0) {
                  partCount = lookupSyllableCount(part, option, "", mask, part.length() / 2, directQuery, 1);
                } else {
                  partCount = lookupSyllableCount(part, option, "", mask, part.length() / 2, directQuery, 0);
                }
                // Keypad results go to activeCache: a miss as a record weighted notFoundWeight, a
                // hit through cacheEntry.
                if (isTKeyb == 1 && directQuery == 0 && partCount == 0) {
                  cachedCandidate = new WordRecord(0, "", "", notFoundWeight, "", "");
                  activeCache.remove(part);
                  activeCache.put(part, cachedCandidate.serialize());
                } else if (isTKeyb == 1) {
                  cacheEntry(part, primary[0]);
                }
                // Shape-code mode caches every miss, but caches hits only when the part could be
                // stored in the grid.
                if (isShapeCodeMode() && partCount == 0) {
                  wordCache.put(part, new WordRecord(0, "", "", notFoundWeight, "", ""));
                } else if (isShapeCodeMode() && partCount > 0 && ((keys.length() < 10 || longPhraseMatch != 1)
                    && keys.length() != maxWordSyllables * 2 || primary[0].word.length() <= primary[0].hits)) {
                  cachedCandidate = new WordRecord(0, "", "", 0, "", "");
                  copyRecord(cachedCandidate, primary[0]);
                  wordCache.put(part, cachedCandidate);
                }
              }
              // User phrases re-rank only the lookup over the whole keys.
              if (directQuery == 0 && conversionSetSxw == 1 && part.equals(keys) && userPhrases[0].word.length() > 0) {
                rankDuplicates(partCount);
              }
              // The part's cell is row width - 1 at its first syllable: eight keys and a four-key
              // part fill mainTable[1][2]. A hit is stored unless the long-key rule or the
              // auto-split whole-key query applies.
              if (partCount > 0 && ((keys.length() < 10 || longPhraseMatch != 1) && keys.length() != maxWordSyllables * 2
                  || primary[0].word.length() <= primary[0].hits)
                  && (directQuery != 0 || autoSplitMode != 1 || inputMode() <= 1 || isTKeyb != 0 || composingMode != 0
                      || span != 2 || width != 2)) {
                mainTable[part.length() / 2 - 1][keys.length() / 2 - part.length() / 2].text = primary[0].word;
                mainTable[part.length() / 2 - 1][keys.length() / 2 - part.length() / 2].code = primary[0].code;
                mainTable[part.length() / 2 - 1][keys.length() / 2 - part.length() / 2].weight = primary[0].frequency;
              } else if (width == 1) {
                // A missed one-syllable part keeps its own keys as text and code with weight
                // notFoundWeight - 1, so the path search can still cross it; wider misses clear
                // the cell.
                mainTable[part.length() / 2 - 1][keys.length() / 2 - part.length() / 2].text = part;
                mainTable[part.length() / 2 - 1][keys.length() / 2 - part.length() / 2].code = part;
                mainTable[part.length() / 2 - 1][keys.length() / 2 - part.length() / 2].weight = notFoundWeight - 1;
              } else {
                mainTable[part.length() / 2 - 1][keys.length() / 2 - part.length() / 2].text = "";
                mainTable[part.length() / 2 - 1][keys.length() / 2 - part.length() / 2].code = "";
                mainTable[part.length() / 2 - 1][keys.length() / 2 - part.length() / 2].weight = noCost;
              }
            } else {
              // Without recording, only the part's candidates are collected.
              if (directQuery == 0) {
                collectSegments(keys.length() / 2 - part.length() / 2, keys.length() / 2);
              }
              partCount = lookupSyllableCount(part, option, "", mask, part.length() / 2, directQuery, 1);
            }
            total = copyEntries(merged, total, primary, partCount);
          }
        }
      } else if (keys.length() >= 3) {
        // Odd length: the last key stands alone after the last full two-key syllable.
        int firstCount;
        int mergedCount;
        // With the prefix filter off, a last word of two or more syllables on the best split and
        // codeMode 0, the last key is looked up alone first.
        if ((prefixFilter == 0 && inputMode() >= 2 || inputMode() == 1 && strokePrefixFilter == 0) && lastDigitOf(keys) >= 2
            && codeMode == 0) {
          String lastKey = keys.substring(keys.length() - 1, keys.length());
          String lastMask = keyMask.substring(keys.length() - 1, keys.length());
          if (!lastKey.substring(0, 1).equals(specialKey) && directInputMode != 1 && !lastKey.substring(0, 1).equals(prefixKey)) {
            collectSegments(keys.length() / 2 - lastKey.length() / 2, keys.length() / 2);
            found = lookupSyllableCount(lastKey, option, "", lastMask, 1, directQuery, 0);
          } else {
            found = 0;
          }
          mergedCount = copyEntries(merged, 0, primary, found);
          firstCount = found;
        } else {
          mergedCount = 0;
          firstCount = 0;
        }
        // flagged is true when a chain phrase holds one of the last two positions.
        boolean flagged = hasFlagInRange((keys.length() + 1) / 2 - 2, (keys.length() + 1) / 2);
        // tail is the last full syllable plus the last key.
        String tail = keys.substring(keys.length() - 3, keys.length());
        String tailMask;
        // Mask for the tail comes from keyMask when available, else the last two padded characters
        // plus '1'.
        if (keyMask.length() >= 3 && codeMode == 0) {
          tailMask = keyMask.substring(keys.length() - 3, keys.length());
        } else {
          String paddedMask = new StringBuilder(String.valueOf(keyMask)).append("111111").toString().substring(0, maskLength);
          tailMask = new StringBuilder(String.valueOf(paddedMask.substring(paddedMask.length() - 2, paddedMask.length())))
              .append(oneMask.substring(oneMask.length() - 1, oneMask.length())).toString();
        }
        if (directQuery == 0 && codeMode == 0) {
          collectSegments(keys.length() / 2 - tail.length() / 2, keys.length() / 2);
        }
        if (codeMode == 1) {
          int tailCount = lookupSyllableCount(tail, option, "", tailMask, 1, directQuery, 0);
          int filtered;
          // The tail lookup, chain-filtered when chaining is on, supplies the hit words for
          // filtering phrases.
          if (!flagged || inputMode() >= 3 && chainFilterEnabled == 1 && chainActive == 1) {
            if (inputMode() >= 3 && chainFilterEnabled == 1 && chainActive == 1) {
              String chainWords = "";
              int skipped = countMatchingLevel(pyResults, 2);
              copyEntriesRange(results, 0, pyResults, skipped, maxCandidates - skipped);
              for (int i = 0; i < maxCandidates - skipped && !results[i].word.isEmpty(); i++) {
                chainWords = new StringBuilder(String.valueOf(chainWords)).append(results[i].word).toString();
              }
              filtered = 0;
              for (int i = 0; i < tailCount; i++) {
                if (chainWords.indexOf(primary[i].word) >= 0) {
                  copyRecord(results[filtered], primary[i]);
                  filtered++;
                }
              }
              if (filtered < maxCandidates) {
                results[filtered].word = "";
                results[filtered].code = "";
              }
              copyLimited(primary, filtered, results);
            } else {
              filtered = tailCount;
            }
            String words = "";
            for (int i = 0; i < filtered; i++) {
              words = new StringBuilder(String.valueOf(words)).append(primary[i].word).toString();
            }
            // Prefix filter: keep previous phrases whose last character is among the hit words,
            // that pass as Z in shape-code mode, or that pass the fuzzy final test; the last key
            // is appended to each kept code.
            if (words.length() > 0 && (prefixFilter == 1 && inputMode() >= 2 || inputMode() == 1 && strokePrefixFilter == 1)) {
              for (int i = 0; i < maxCandidates; i++) {
                if (pyResults[i].word.length() < 2) {
                  break;
                }
                String lastKey = tail.substring(tail.length() - 1, tail.length());
                if (fuzzyFilterEnabled == 1 && inputMode() >= 2 || inputMode() == 1 && strokeFuzzyFilter == 1) {
                  // On the keypad with mask '1', the last key also counts as its keyNeighbors
                  // character, plus the buildAlternateList set when conversionSetMuzhijianpanLx is
                  // 2. Example: key a with neighbor b gives ('a','b'); a key alone gives ('a').
                  if (isTKeyb == 1 && tailMask.substring(tailMask.length() - 1, tailMask.length()).equals("1")) {
                    int keyIndex = keyChars.indexOf(lastKey);
                    if (keyIndex >= 0) {
                      String alternates;
                      if (keyIndex < keyNeighbors.length() && keyNeighbors.charAt(keyIndex) != '\'') {
                        alternates = "'" + lastKey + "','" + keyNeighbors.charAt(keyIndex) + "'";
                      } else {
                        alternates = lastKey;
                      }
                      if (conversionSetMuzhijianpanLx == 2) {
                        lastKey = new StringBuilder(String.valueOf(alternates)).append(buildAlternateList(lastKey)).toString();
                      } else {
                        lastKey = alternates;
                      }
                    }
                  }
                  if (lastKey.length() == 1) {
                    lastKey = "('" + lastKey + "')";
                  } else {
                    lastKey = "(" + lastKey + ")";
                  }
                }
                if (isShapeCodeMode() && pyResults[i].value.equals("Z") || words.indexOf(pyResults[i].word
                    .substring(pyResults[i].word.length() - 1, pyResults[i].word.length())) >= 0
                    || (fuzzyFilterEnabled == 1 && inputMode() >= 2 || inputMode() == 1 && strokeFuzzyFilter == 1)
                    && hasFinalMatch(pyResults[i].word, lastKey)) {
                  copyRecord(merged[mergedCount], pyResults[i]);
                  merged[mergedCount].code = new StringBuilder(String.valueOf(merged[mergedCount].code))
                      .append(tail.substring(tail.length() - 1, tail.length())).toString();
                  mergedCount++;
                }
              }
            } else if (words.length() == 0 && (fuzzyFilterEnabled == 1 && inputMode() >= 2 || inputMode() == 1 && strokeFuzzyFilter == 1)) {
              for (int i = 0; i < maxCandidates && pyResults[i].word.length() >= 2; i++) {
                String lastKey = tail.substring(tail.length() - 1, tail.length());
                if (isTKeyb == 1 && tailMask.substring(tailMask.length() - 1, tailMask.length()).equals("1")) {
                  int keyIndex = keyChars.indexOf(lastKey);
                  if (keyIndex >= 0) {
                    String alternates;
                    if (keyIndex < keyNeighbors.length() && keyNeighbors.charAt(keyIndex) != '\'') {
                      alternates = "'" + lastKey + "','" + keyNeighbors.charAt(keyIndex) + "'";
                    } else {
                      alternates = lastKey;
                    }
                    if (conversionSetMuzhijianpanLx == 2) {
                      lastKey = new StringBuilder(String.valueOf(alternates)).append(buildAlternateList(lastKey)).toString();
                    } else {
                      lastKey = alternates;
                    }
                  }
                }
                String keyList = lastKey.length() == 1 ? "('" + lastKey + "')" : "(" + lastKey + ")";
                if (hasFinalMatch(pyResults[i].word, keyList)) {
                  copyRecord(merged[mergedCount], pyResults[i]);
                  merged[mergedCount].code = new StringBuilder(String.valueOf(merged[mergedCount].code))
                      .append(tail.substring(tail.length() - 1, tail.length())).toString();
                  mergedCount++;
                }
              }
            }
          } else {
            filtered = tailCount;
          }
          // Phrases stay in front and tail hits follow.
          total = copyEntries(merged, mergedCount, primary, filtered);
        } else {
          if (!flagged || inputMode() >= 3 && chainFilterEnabled == 1 && chainActive == 1) {
            int tailCount = lookupSyllableCount(tail, option, "", tailMask, 1, directQuery, 0);
            if (inputMode() >= 3 && chainFilterEnabled == 1 && chainActive == 1) {
              String chainWords = "";
              int skipped = countMatchingLevel(pyResults, 2);
              copyEntriesRange(results, 0, pyResults, skipped, maxCandidates - skipped);
              for (int i = 0; i < maxCandidates - skipped && !results[i].word.isEmpty(); i++) {
                chainWords = new StringBuilder(String.valueOf(chainWords)).append(results[i].word).toString();
              }
              found = 0;
              for (int i = 0; i < tailCount; i++) {
                if (chainWords.indexOf(primary[i].word) >= 0) {
                  copyRecord(results[found], primary[i]);
                  found++;
                }
              }
              if (found < maxCandidates) {
                results[found].word = "";
                results[found].code = "";
              }
              copyLimited(primary, found, results);
            } else {
              found = tailCount;
            }
            String words = "";
            for (int i = 0; i < found; i++) {
              words = new StringBuilder(String.valueOf(words)).append(primary[i].word).toString();
            }
            mergedCount = 0;
            if (words.length() > 0 && (prefixFilter == 1 && inputMode() >= 2 || inputMode() == 1 && strokePrefixFilter == 1)) {
              for (int i = 0; i < maxCandidates; i++) {
                if (pyResults[i].word.length() < 2) {
                  break;
                }
                String lastKey = tail.substring(tail.length() - 1, tail.length());
                if (fuzzyFilterEnabled == 1 && inputMode() >= 2 || inputMode() == 1 && strokeFuzzyFilter == 1) {
                  if (isTKeyb == 1 && tailMask.substring(tailMask.length() - 1, tailMask.length()).equals("1")) {
                    int keyIndex = keyChars.indexOf(lastKey);
                    if (keyIndex >= 0) {
                      String alternates;
                      if (keyIndex < keyNeighbors.length() && keyNeighbors.charAt(keyIndex) != '\'') {
                        alternates = "'" + lastKey + "','" + keyNeighbors.charAt(keyIndex) + "'";
                      } else {
                        alternates = lastKey;
                      }
                      if (conversionSetMuzhijianpanLx == 2) {
                        lastKey = new StringBuilder(String.valueOf(alternates)).append(buildAlternateList(lastKey)).toString();
                      } else {
                        lastKey = alternates;
                      }
                    }
                  }
                  if (lastKey.length() == 1) {
                    lastKey = "('" + lastKey + "')";
                  } else {
                    lastKey = "(" + lastKey + ")";
                  }
                }
                if (isShapeCodeMode() && pyResults[i].value.equals("Z") || words.indexOf(pyResults[i].word
                    .substring(pyResults[i].word.length() - 1, pyResults[i].word.length())) >= 0
                    || (fuzzyFilterEnabled == 1 && inputMode() >= 2 || inputMode() == 1 && strokeFuzzyFilter == 1)
                    && hasFinalMatch(pyResults[i].word, lastKey)) {
                  copyRecord(merged[mergedCount], pyResults[i]);
                  merged[mergedCount].code = new StringBuilder(String.valueOf(merged[mergedCount].code))
                      .append(tail.substring(tail.length() - 1, tail.length())).toString();
                  mergedCount++;
                }
              }
            } else if (words.length() == 0 && (fuzzyFilterEnabled == 1 && inputMode() >= 2 || inputMode() == 1 && strokeFuzzyFilter == 1)) {
              mergedCount = 0;
              for (int i = 0; i < maxCandidates && pyResults[i].word.length() >= 2; i++) {
                String lastKey = tail.substring(tail.length() - 1, tail.length());
                if (isTKeyb == 1 && tailMask.substring(tailMask.length() - 1, tailMask.length()).equals("1")) {
                  int keyIndex = keyChars.indexOf(lastKey);
                  if (keyIndex >= 0) {
                    String typedKey = lastKey;
                    if (keyIndex < keyNeighbors.length() && keyNeighbors.charAt(keyIndex) != '\'') {
                      lastKey = "'" + lastKey + "','" + keyNeighbors.charAt(keyIndex) + "'";
                    }
                    if (conversionSetMuzhijianpanLx == 2 && conversionSetMuzhijianpanLx == 2) {
                      lastKey = new StringBuilder(String.valueOf(lastKey)).append(buildAlternateList(typedKey)).toString();
                    }
                  }
                }
                String keyList = lastKey.length() == 1 ? "('" + lastKey + "')" : "(" + lastKey + ")";
                if (hasFinalMatch(pyResults[i].word, keyList)) {
                  copyRecord(merged[mergedCount], pyResults[i]);
                  merged[mergedCount].code = new StringBuilder(String.valueOf(merged[mergedCount].code))
                      .append(tail.substring(tail.length() - 1, tail.length())).toString();
                  mergedCount++;
                }
              }
            }
          }
          // The next copy starts at mergedCount - firstCount + 1: mergedCount 5 and firstCount 3
          // write from slot 3 on.
          if (found > 0 && firstCount > 1) {
            mergedCount = mergedCount - firstCount + 1;
          }
          if (tail.length() <= 3 && codeMode == 1) {
            int inserted = copyEntries(primary, found, merged, mergedCount);
            total = copyLimited(merged, inserted, primary);
          } else {
            total = copyEntries(merged, mergedCount, primary, found);
          }
          // With fewer than eight candidates, the last three keys are queried as two syllables,
          // and two-key codes of the hits get the last key appended.
          if (total < 8) {
            String tailKeys = keys.substring(keys.length() - 3, keys.length());
            String tailKeysMask = keyMask.substring(keys.length() - 3, keys.length());
            if (!tailKeys.substring(0, 1).equals(specialKey) && directInputMode != 1 && !tailKeys.substring(0, 1).equals(prefixKey)) {
              if (directQuery == 0 && codeMode == 0) {
                collectSegments(keys.length() / 2 - tailKeys.length() / 2, (keys.length() + 1) / 2);
              }
              if (!flagged) {
                found = lookupSyllableCount(tailKeys, option, "", tailKeysMask, 2, directQuery, 0);
              }
              for (int i = 0; i < found; i++) {
                if (primary[i].code.length() == 2) {
                  primary[i].code = new StringBuilder(String.valueOf(primary[i].code)).append(tailKeys.substring(2, 3))
                      .toString();
                }
              }
            }
            total = copyEntries(merged, total, primary, found);
            // If still nothing was found, the lookup falls back to the last key alone.
            if (firstCount == 0 && total == 0) {
              String lastKey = keys.substring(keys.length() - 1, keys.length());
              String lastMask = keyMask.substring(keys.length() - 1, keys.length());
              if (!lastKey.substring(0, 1).equals(specialKey) && directInputMode != 1 && !lastKey.substring(0, 1).equals(prefixKey)) {
                collectSegments(keys.length() / 2 - lastKey.length() / 2, (keys.length() + 1) / 2);
                found = lookupSyllableCount(lastKey, option, "", lastMask, 1, directQuery, 0);
              }
              total = copyEntries(merged, total, primary, found);
            }
          }
        }
      } else {
        // A single key gets a one-syllable lookup unless it is the special key.
        if (!keys.substring(0, 1).equals(specialKey)) {
          // The fuzzy speller starts from the first syllable's segments, as for the last key above.
          collectSegments(0, 1);
          found = lookupSyllableCount(keys, option, "", oneMask.length() > 0 ? oneMask.substring(0, 1) : "1", 1, directQuery, 0);
        }
        if (recordPath == 1 && found > 0) {
          mainTable[keys.length() / 2 - 1][keys.length() / 2 - "".length() / 2].text = primary[0].word;
          mainTable[keys.length() / 2 - 1][keys.length() / 2 - "".length() / 2].code = primary[0].code;
          mainTable[keys.length() / 2 - 1][keys.length() / 2 - "".length() / 2].weight = primary[0].frequency;
        }
        total = copyEntries(merged, 0, primary, found);
      }
      if (dbWasOpen == 0) {
        SqliteDbHelper helper = dbHelper;
      }
      // The final list goes into primary and results.
      copyLimited(primary, total, merged);
      copyLimited(results, total, primary);
      // Even keys with a prefix or fuzzy filter keep the list in pyResults, closed by an empty
      // entry, for the next key.
      if (directQuery == 0 && keys.length() >= 2 && keys.length() % 2 == 0
          && (inputMode() >= 2 && (prefixFilter == 1 || fuzzyFilterEnabled == 1)
              || inputMode() == 1 && (strokePrefixFilter == 1 || strokeFuzzyFilter == 1))) {
        copyLimited(pyResults, total, primary);
        if (total < maxCandidates) {
          pyResults[total].word = "";
          pyResults[total].code = "";
        }
      } else if (inputMode() >= 3 && chainFilterEnabled == 1 && (codeMode == 1 || keys.length() % 2 == 1
          && (oddLengthFilter == 1 || prefixFilter == 1 || fuzzyFilterEnabled == 1))) {
        // Chain mode with codeMode 1 or filtered odd keys copies the list, closed by an empty
        // entry, into both pyResults and codeResults.
        int end;
        if (total < maxCandidates) {
          primary[total].word = "";
          primary[total].code = "";
          end = total + 1;
        } else {
          end = total;
        }
        copyLimited(pyResults, end, primary);
        copyLimited(codeResults, end, primary);
        chainActive = 1;
        if (total == 0) {
          chainActive = 0;
          chainWord = "";
          chainCode = "";
          chainKey = "";
        }
      }
    }
    return total;
  }

  /**
   * Chooses a query path by mode and key shape: direct queries pass the key as is, multi-syllable
   * keys go to searchByCode, and single syllables get a quoted spelling list for loadCandidates.
   * The result lands in results and primary.
   */
  public final int lookupSyllableCount(String key, int option, String keyList, String mask, int syllables, int directQuery, int rangeMode) {
    int found;
    if (directQuery == 1) {
      found = loadCandidates(1, key, key.length(), keyList, syllables, directQuery);
    } else {
      String fullMask;
      if (mask.length() < key.length()) {
        fullMask = new StringBuilder(String.valueOf(mask)).append('1').toString();
      } else {
        fullMask = mask;
      }
      // Modes 2 and 4 (with oddLengthFilter) use the range search for more than three syllables or
      // for a key ending in a lone key: five keys with syllables 3 satisfy 3 * 2 == 5 + 1 and
      // search with 2 syllables.
      if ((inputMode() == 2 || inputMode() == 4 && oddLengthFilter == 1)
          && (keyList.length() == 0 && syllables > 3 || syllables >= 2 && syllables * 2 == key.length() + 1)) {
        return searchByCode(key, fullMask, key.length() / 2, rangeMode);
      }
      // A '_' after the first character sends multi-syllable keys to the range search.
      if (syllables >= 2 && keyList.length() == 0 && inputMode() >= 2 && key.indexOf(95) > 0) {
        return searchByCode(key, fullMask, syllables, rangeMode);
      }
      if (conversionSetMuzhijianpanLx == 2 && isTKeyb == 1 && syllables == 2 && inputMode() == 4 && key.indexOf(95) < 0) {
        return searchByCode(key, fullMask, syllables, rangeMode);
      }
      if (keyList.length() == 0
          && (inputMode() == 3 && syllables >= 2 || inputMode() == 4 && syllables >= 3
              || inputMode() == 1 && (isTKeyb == 1 && syllables >= 5 || syllables >= 6))) {
        return searchByCode(key, fullMask, syllables, rangeMode);
      }
      // Mode 4 keypad keys of more than three syllables that reach here get nothing.
      if (inputMode() == 4 && isTKeyb == 1 && syllables > 3) {
        return 0;
      }
      if ((fuzzyEnabled == 1 || isTKeyb == 1) && keyList.length() == 0) {
        if (inputMode() == 1) {
          speller.buildCandidates(key, fullMask, "T_KEYB", syllables, 0);
        } else {
          if (inputMode() >= 3) {
            speller.position = 0;
            speller.expandCandidates(fullMask, "BM_MOHU", syllables);
            // For one syllable plus one key, each spelling is cut to two characters and the third
            // key appended, so "bacd" with key "bax" becomes "bax".
            if (syllables == 1 && key.length() == 3) {
              loopIndex = 0;
              while (loopIndex < maxSpellings && speller.buffers[loopIndex].length() > 0) {
                if (speller.buffers[loopIndex].length() == 2) {
                  speller.buffers[loopIndex].append(key.substring(2, 3));
                } else {
                  speller.buffers[loopIndex].setLength(2);
                  speller.buffers[loopIndex].append(key.substring(2, 3));
                }
                loopIndex++;
              }
            }
          } else {
            speller.buildCandidates(key, fullMask, "BM_MOHU", syllables, 1);
          }
          // The keypad adds alternatives from position 2, with the T_KEYB_JG set first when
          // conversionSetMuzhijianpanLx is 2.
          if (syllables == 1 && key.length() == 3 && isTKeyb == 1 && gSrflx != 3) {
            if (conversionSetMuzhijianpanLx == 2) {
              speller.position = 2;
              speller.expandCandidates(fullMask, "T_KEYB_JG", 1);
            }
            speller.position = 2;
            speller.expandCandidates(fullMask, "T_KEYB", 1);
          }
        }
        tokenBuffer.setLength(0);
        loopIndex = 0;
        while (loopIndex < maxSpellings && speller.buffers[loopIndex].length() > 0) {
          if (speller.flags[loopIndex] == 0) {
            tokenBuffer.append(speller.buffers[loopIndex]);
            tokenBuffer.append(" ");
          }
          loopIndex++;
        }
        candidateTokens = tokenBuffer.toString().split(" ");
        Arrays.sort(candidateTokens);
        loopIndex = 0;
        clauseBuffer.setLength(0);
        while (loopIndex < candidateTokens.length) {
          String token = candidateTokens[loopIndex];
          if (clauseBuffer.length() == 0) {
            clauseBuffer.append("'" + token + "'");
          } else {
            clauseBuffer.append(",'" + token + "'");
          }
          loopIndex++;
        }
        clauseBuffer.insert(0, "(");
        clauseBuffer.append(")");
        found = loadCandidates(option, clauseBuffer.toString(), key.length(), keyList, syllables, 0);
      } else {
        found = loadCandidates(option, key, key.length(), keyList, syllables, 0);
      }
    }
    int count;
    if (found > 0) {
      count = copyEntries(results, 0, queryResults, found);
    } else {
      count = 0;
    }
    if (count > 0) {
      copyLimited(primary, count, results);
    }
    return count;
  }

  /**
   * Counts leading entries with at least minSyllables hits and stops at the first that fails: hits
   * 3, 2, 1 with a minimum of 2 give 2. The chain filters use this count to skip a list's phrases.
   */
  public final int countMatchingLevel(WordRecord[] list, int minSyllables) {
    int count = 0;
    for (int i = 0; i < maxCandidates; i++) {
      if (list[i].hits >= minSyllables && !list[i].word.isEmpty()) {
        count++;
      } else if (list[i].hits < minSyllables || list[i].word.isEmpty()) {
        return count;
      }
    }
    return count;
  }

  /**
   * Copies up to count entries into target from offset on. A source entry with an empty word is
   * copied but ends the run uncounted. Example: offset 3, count 4, words a, b and empty: three
   * copies, returns 5.
   */
  public final int copyEntries(WordRecord[] target, int offset, WordRecord[] source, int count) {
    int i;
    for (i = 0; i < count && offset + i < maxCandidates; i++) {
      copyRecord(target[offset + i], source[i]);
      if (source[i].word.isEmpty()) {
        break;
      }
    }
    return offset + i > maxCandidates ? maxCandidates : i + offset;
  }

  /**
   * Like copyEntries but reads from sourceOffset and also clears the target slot after the
   * stopping point.
   */
  public final int copyEntriesRange(WordRecord[] target, int offset, WordRecord[] source, int sourceOffset, int count) {
    int i;
    for (i = 0; i < count && offset + i < maxCandidates && sourceOffset + i < maxCandidates; i++) {
      copyRecord(target[offset + i], source[sourceOffset + i]);
      if (source[sourceOffset + i].word.isEmpty()) {
        break;
      }
    }
    if (offset + i + 1 < maxCandidates) {
      target[offset + i + 1].word = "";
      target[offset + i + 1].code = "";
      target[offset + i + 1].note = "";
    }
    return offset + i > maxCandidates ? maxCandidates : i + offset;
  }

  /**
   * Keeps entries whose hits are at least the word's length, up to the first empty entry, and
   * closes target with an empty entry.
   */
  public final int moveNonEmpty(WordRecord[] source, WordRecord[] target) {
    int count = 0;
    for (int i = 0; i < maxCandidates && !source[i].word.isEmpty(); i++) {
      if (source[i].hits >= source[i].word.length()) {
        copyRecord(target[count], source[i]);
        count++;
      }
    }
    if (count < maxCandidates) {
      target[count].word = "";
      target[count].code = "";
      target[count].note = "";
    }
    return count;
  }

  /**
   * Refills mainTable for each prefix longer than start syllables, in growing order; only the full
   * keys use lastOption. Example: six keys and start 1 give prefixes of four and six keys.
   */
  public void rebuildGrid(String keys, int lastOption, int start, int directQuery) {
    for (int n = start + 1; n <= keys.length() / 2; n++) {
      String prefix = keys.substring(0, n * 2);
      if (keys.length() / 2 == n && lastOption == 1) {
        lookupPrefix(prefix, 1, directQuery, n * 2);
      } else {
        lookupPrefix(prefix, 0, directQuery, n * 2);
      }
    }
  }

  /**
   * Stores a serialized copy under key only when the phrase cache is on.
   */
  final void cacheEntry(String key, WordRecord candidate) {
    if (phraseCacheEnabled != 0) {
      cachedCandidate = new WordRecord(0, "", "", 0, "", "");
      copyRecord(cachedCandidate, candidate);
      activeCache.put(key, cachedCandidate.serialize());
    }
  }

  /**
   * Keypad input becomes a quoted list of all its spellings for the base lookup; other input goes
   * as is. Found rows are copied into primary.
   */
  @Override
  public final int lookupInput(String keys, int option) {
    loopIndex = 0;
    clauseBuffer.setLength(0);
    int found;
    if (isTKeyb == 1) {
      speller.buildCandidates(keys, "1111111111111111", "T_KEYB", 0, 1);
      loopIndex = 0;
      while (loopIndex < maxSpellings && speller.buffers[loopIndex].length() > 0) {
        if (speller.flags[loopIndex] == 0) {
          String spelling = speller.buffers[loopIndex].toString();
          if (clauseBuffer.length() == 0) {
            clauseBuffer.append("'").append(spelling).append("'");
          } else {
            clauseBuffer.append(",'").append(spelling).append("'");
          }
        }
        loopIndex++;
      }
      clauseBuffer.insert(0, "(").append(")");
      found = super.lookupInput(clauseBuffer.toString(), option);
    } else {
      found = super.lookupInput(keys, option);
    }
    copyLimited(primary, found, queryResults);
    return found;
  }

  /**
   * Mirror of lookupCandidates for parts that begin at start and grow rightward; nothing is
   * recorded in mainTable, and hits filter against codeResults. Example: eight keys and start 2
   * give 3 syllables, so the parts are keys 2–8, 2–6 and 2–4.
   */
  public final int lookupByCode(String keys, int codeMode, int start) {
    clearResults();
    int found = 0;
    int total;
    if (keys.length() > maxSyllables) {
      total = 0;
    } else {
      int syllables = (keys.length() > maxSyllables * 2 ? maxSyllables : keys.length() / 2) - start / 2;
      int maxWord = maxWordSyllables;
      int limit = (maxWord > 8 ? 8 : maxWord) - phraseLengthOffset + 1;
      int span = syllables < limit ? syllables : limit;
      int width = singleCharOnly == 1 ? 1 : span;
      int dbWasOpen;
      if (dbHelper.database != null && dbHelper.database.isOpen()) {
        dbWasOpen = 1;
      } else {
        dbHelper.open();
        dbWasOpen = 0;
      }
      if (keys.length() % 2 == 0) {
        if (isShapeCodeMode() && (!isShapeCodeMode() || keys.indexOf(95) < 0 || keys.indexOf(95) == keys.length() - 1)
            || codeMode != 0 || syllables <= minPhraseCodeLength / 2 || syllables > maxPhraseCodeLength / 2) {
          total = 0;
        } else {
          String part = keys.substring(start, keys.length());
          String partMask = new StringBuilder(String.valueOf(keyMask)).append("1111111111").toString()
              .substring(start, keys.length());
          collectSegments(start / 2, keys.length() / 2);
          int whole = lookupSyllableCount(part, 1, "", partMask, part.length() / 2, 0, 0);
          total = copyEntries(merged, 0, primary, whole);
        }
        for (; width > 0; width--) {
          // Skips parts over positions a chain phrase holds.
          if (!hasFlagInRange(start / 2, (width * 2 + start) / 2)) {
            String part = keys.substring(start, width * 2 + start);
            String partMask = new StringBuilder(String.valueOf(keyMask)).append("111111").toString()
                .substring(start, width * 2 + start);
            collectSegments(start / 2, start / 2 + width);
            int partCount;
            // rangeMode 1 only for the whole keys of ten or more characters with long phrase
            // matching.
            if (part.equals(keys) && part.length() >= 10 && longPhraseMatch == 1) {
              partCount = lookupSyllableCount(part, 1, "", partMask, part.length() / 2, 0, 1);
            } else {
              partCount = lookupSyllableCount(part, 1, "", partMask, part.length() / 2, 0, 0);
            }
            if (conversionSetSxw == 1 && part.equals(keys) && userPhrases[0].word.length() > 0) {
              rankDuplicates(partCount);
            }
            total = copyEntries(merged, total, primary, partCount);
          }
        }
      } else if (keys.length() >= 3) {
        boolean flagged = hasFlagInRange((keys.length() + 1) / 2 - 2, (keys.length() + 1) / 2);
        int firstCount;
        int mergedCount;
        if ((prefixFilter == 0 && inputMode() >= 2 || inputMode() == 1 && strokePrefixFilter == 0) && lastDigitOf(keys) >= 2
            && codeMode == 0) {
          String lastKey = keys.substring(keys.length() - 1, keys.length());
          String lastMask = keyMask.substring(keys.length() - 1, keys.length());
          if (!lastKey.substring(0, 1).equals(specialKey) && directInputMode != 1 && !lastKey.substring(0, 1).equals(prefixKey)) {
            collectSegments(keys.length() / 2 - lastKey.length() / 2, keys.length() / 2);
            found = lookupSyllableCount(lastKey, 1, "", lastMask, 1, 0, 0);
          } else {
            found = 0;
          }
          mergedCount = copyEntries(merged, 0, primary, found);
          firstCount = found;
        } else {
          mergedCount = 0;
          firstCount = 0;
        }
        String tail = keys.substring(keys.length() - 3, keys.length());
        String tailMask;
        if (keyMask.length() >= 3 && codeMode == 0) {
          tailMask = keyMask.substring(keys.length() - 3, keys.length());
        } else {
          // The fallback mask is the two padded characters at start plus '1'.
          String stepMask = new StringBuilder(String.valueOf(keyMask)).append("1111111").toString().substring(start, start + 2);
          tailMask = new StringBuilder(String.valueOf(stepMask)).append(oneMask.substring(oneMask.length() - 1, oneMask.length()))
              .toString();
        }
        if (codeMode == 0) {
          collectSegments(keys.length() / 2 - tail.length() / 2, keys.length() / 2);
        }
        if (codeMode == 1) {
          int tailCount = lookupSyllableCount(tail, 1, "", tailMask, 1, 0, 0);
          if (!flagged) {
            if (inputMode() >= 3 && chainFilterEnabled == 1 && chainActive == 1) {
              String chainWords = "";
              int skipped = countMatchingLevel(codeResults, 2);
              copyEntriesRange(primary, 0, codeResults, skipped, maxCandidates - skipped);
              for (int i = 0; i < tailCount && !results[i].word.isEmpty(); i++) {
                chainWords = new StringBuilder(String.valueOf(chainWords)).append(results[i].word).toString();
              }
              tailCount = 0;
              for (int i = 0; i < maxCandidates - skipped && !primary[i].word.isEmpty(); i++) {
                if (chainWords.indexOf(primary[i].word) >= 0) {
                  copyRecord(results[tailCount], primary[i]);
                  tailCount++;
                }
              }
              if (tailCount < maxCandidates) {
                results[tailCount].word = "";
                results[tailCount].code = "";
              }
              copyLimited(primary, tailCount, results);
              if (tailCount < maxCandidates) {
                primary[tailCount].word = "";
                primary[tailCount].code = "";
              }
            }
            String words = "";
            for (int i = 0; i < tailCount; i++) {
              words = new StringBuilder(String.valueOf(words)).append(primary[i].word).toString();
            }
            // The else branch runs when the prefix filter applies and there are hit words or
            // shape-code mode is on; otherwise phrases pass only the fuzzy final test, and only
            // when there are no words or shape-code mode is on.
            if (words.length() <= 0 && !isShapeCodeMode() || (prefixFilter != 1 || inputMode() < 2)
                && (inputMode() != 1 || strokePrefixFilter != 1)) {
              if ((words.length() == 0 || isShapeCodeMode())
                  && (fuzzyFilterEnabled == 1 && inputMode() >= 2 || inputMode() == 1 && strokeFuzzyFilter == 1)) {
                for (int i = 0; i < maxCandidates; i++) {
                  if (codeResults[i].word.length() >= 2) {
                    String lastKey = tail.substring(tail.length() - 1, tail.length());
                    if (isTKeyb == 1 && tailMask.substring(tailMask.length() - 1, tailMask.length()).equals("1")) {
                      int keyIndex = keyChars.indexOf(lastKey);
                      if (keyIndex >= 0) {
                        String alternates;
                        if (keyIndex < keyNeighbors.length() && keyNeighbors.charAt(keyIndex) != '\'') {
                          alternates = "'" + lastKey + "','" + keyNeighbors.charAt(keyIndex) + "'";
                        } else {
                          alternates = lastKey;
                        }
                        if (conversionSetMuzhijianpanLx == 2) {
                          lastKey = new StringBuilder(String.valueOf(alternates)).append(buildAlternateList(lastKey)).toString();
                        } else {
                          lastKey = alternates;
                        }
                      }
                    }
                    String keyList = lastKey.length() == 1 ? "('" + lastKey + "')" : "(" + lastKey + ")";
                    if (hasFinalMatch(codeResults[i].word, keyList)) {
                      copyRecord(merged[mergedCount], codeResults[i]);
                      merged[mergedCount].code = new StringBuilder(String.valueOf(merged[mergedCount].code))
                          .append(tail.substring(tail.length() - 1, tail.length())).toString();
                      mergedCount++;
                    }
                  } else if (!isShapeCodeMode() || codeResults[i].word.length() <= 0) {
                    break;
                  }
                }
              }
            } else {
              for (int i = 0; i < maxCandidates; i++) {
                if (codeResults[i].word.length() >= 2) {
                  String lastKey = tail.substring(tail.length() - 1, tail.length());
                  if (fuzzyFilterEnabled == 1 && inputMode() >= 2 || inputMode() == 1 && strokeFuzzyFilter == 1) {
                    if (isTKeyb == 1 && tailMask.substring(tailMask.length() - 1, tailMask.length()).equals("1")) {
                      int keyIndex = keyChars.indexOf(lastKey);
                      if (keyIndex >= 0) {
                        String alternates;
                        if (keyIndex < keyNeighbors.length() && keyNeighbors.charAt(keyIndex) != '\'') {
                          alternates = "'" + lastKey + "','" + keyNeighbors.charAt(keyIndex) + "'";
                        } else {
                          alternates = lastKey;
                        }
                        if (conversionSetMuzhijianpanLx == 2) {
                          lastKey = new StringBuilder(String.valueOf(alternates)).append(buildAlternateList(lastKey)).toString();
                        } else {
                          lastKey = alternates;
                        }
                      }
                    }
                    if (lastKey.length() == 1) {
                      lastKey = "('" + lastKey + "')";
                    } else {
                      lastKey = "(" + lastKey + ")";
                    }
                  }
                  if (isShapeCodeMode() && codeResults[i].value.equals("Z") || words.indexOf(codeResults[i].word.substring(0, 1)) >= 0
                      || (fuzzyFilterEnabled == 1 && inputMode() >= 2 || inputMode() == 1 && strokeFuzzyFilter == 1)
                      && hasFinalMatch(codeResults[i].word, lastKey)) {
                    copyRecord(merged[mergedCount], codeResults[i]);
                    merged[mergedCount].code = new StringBuilder(String.valueOf(merged[mergedCount].code))
                        .append(tail.substring(tail.length() - 1, tail.length())).toString();
                    mergedCount++;
                  }
                } else if (!isShapeCodeMode() || codeResults[i].word.length() <= 0) {
                  break;
                }
              }
            }
          }
          if (isShapeCodeMode() && pageIndex == 0 && codeResults[0].hits == 1 && merged[0].hits == 2
              || merged[0].value.equals("Z")) {
            int singles = countLevelEntries(primary, 1);
            int limitCount = singles > 4 ? 4 : singles;
            int inserted = insertLevelEntries(primary, tailCount, merged, mergedCount, limitCount);
            total = copyLimited(merged, inserted, primary);
          } else {
            total = copyEntries(merged, mergedCount, primary, tailCount);
          }
        } else {
          if (!flagged) {
            found = lookupSyllableCount(tail, 1, "", tailMask, 1, 0, 0);
            String words = "";
            for (int i = 0; i < found; i++) {
              words = new StringBuilder(String.valueOf(words)).append(primary[i].word).toString();
            }
            if (words.length() > 0 && (prefixFilter == 1 && inputMode() >= 2 || inputMode() == 1 && strokePrefixFilter == 1)) {
              for (int i = 0; i < maxCandidates; i++) {
                if (codeResults[i].word.length() < 2) {
                  break;
                }
                String lastKey = tail.substring(tail.length() - 1, tail.length());
                if (fuzzyFilterEnabled == 1 && inputMode() >= 2 || inputMode() == 1 && strokeFuzzyFilter == 1) {
                  if (isTKeyb == 1 && tailMask.substring(tailMask.length() - 1, tailMask.length()).equals("1")) {
                    int keyIndex = keyChars.indexOf(lastKey);
                    if (keyIndex >= 0) {
                      String alternates;
                      if (keyIndex < keyNeighbors.length() && keyNeighbors.charAt(keyIndex) != '\'') {
                        alternates = "'" + lastKey + "','" + keyNeighbors.charAt(keyIndex) + "'";
                      } else {
                        alternates = lastKey;
                      }
                      if (conversionSetMuzhijianpanLx == 2) {
                        lastKey = new StringBuilder(String.valueOf(alternates)).append(buildAlternateList(lastKey)).toString();
                      } else {
                        lastKey = alternates;
                      }
                    }
                  }
                  if (lastKey.length() == 1) {
                    lastKey = "('" + lastKey + "')";
                  } else {
                    lastKey = "(" + lastKey + ")";
                  }
                }
                if (isShapeCodeMode() && codeResults[i].value.equals("Z") || words.indexOf(codeResults[i].word.substring(0, 1)) >= 0
                    || (fuzzyFilterEnabled == 1 && inputMode() >= 2 || inputMode() == 1 && strokeFuzzyFilter == 1)
                    && hasFinalMatch(codeResults[i].word, lastKey)) {
                  copyRecord(merged[mergedCount], codeResults[i]);
                  merged[mergedCount].code = new StringBuilder(String.valueOf(merged[mergedCount].code))
                      .append(tail.substring(tail.length() - 1, tail.length())).toString();
                  mergedCount++;
                }
              }
            } else if (words.length() == 0 && (fuzzyFilterEnabled == 1 && inputMode() >= 2 || inputMode() == 1 && strokeFuzzyFilter == 1)) {
              for (int i = 0; i < maxCandidates && codeResults[i].word.length() >= 2; i++) {
                String lastKey = tail.substring(tail.length() - 1, tail.length());
                if (isTKeyb == 1 && tailMask.substring(tailMask.length() - 1, tailMask.length()).equals("1")) {
                  int keyIndex = keyChars.indexOf(lastKey);
                  if (keyIndex >= 0) {
                    String alternates;
                    if (keyIndex < keyNeighbors.length() && keyNeighbors.charAt(keyIndex) != '\'') {
                      alternates = "'" + lastKey + "','" + keyNeighbors.charAt(keyIndex) + "'";
                    } else {
                      alternates = lastKey;
                    }
                    if (conversionSetMuzhijianpanLx == 2) {
                      lastKey = new StringBuilder(String.valueOf(alternates)).append(buildAlternateList(lastKey)).toString();
                    } else {
                      lastKey = alternates;
                    }
                  }
                }
                String keyList = lastKey.length() == 1 ? "('" + lastKey + "')" : "(" + lastKey + ")";
                if (hasFinalMatch(codeResults[i].word, keyList)) {
                  copyRecord(merged[mergedCount], codeResults[i]);
                  merged[mergedCount].code = new StringBuilder(String.valueOf(merged[mergedCount].code))
                      .append(tail.substring(tail.length() - 1, tail.length())).toString();
                  mergedCount++;
                }
              }
            }
          }
          // Same overlap as in lookupCandidates: with firstCount above 1, the tail hits overwrite
          // from mergedCount - firstCount + 1.
          int mergeStart = found > 0 && firstCount > 1 ? mergedCount - firstCount + 1 : mergedCount;
          total = copyEntries(merged, mergeStart, primary, found);
          if (total < 8) {
            String tailKeys = keys.substring(keys.length() - 3, keys.length());
            String tailKeysMask = keyMask.substring(keys.length() - 3, keys.length());
            if (!tailKeys.substring(0, 1).equals(specialKey) && directInputMode != 1 && !tailKeys.substring(0, 1).equals(prefixKey)) {
              if (codeMode == 0) {
                collectSegments(keys.length() / 2 - tailKeys.length() / 2, (keys.length() + 1) / 2);
              }
              if (!flagged) {
                found = lookupSyllableCount(tailKeys, 1, "", tailKeysMask, 2, 0, 0);
              }
              for (int i = 0; i < found; i++) {
                if (primary[i].code.length() == 2) {
                  primary[i].code = new StringBuilder(String.valueOf(primary[i].code)).append(tailKeys.substring(2, 3))
                      .toString();
                }
              }
            }
            total = copyEntries(merged, total, primary, found);
            if (firstCount == 0 && total == 0) {
              String lastKey = keys.substring(keys.length() - 1, keys.length());
              String lastMask = keyMask.substring(keys.length() - 1, keys.length());
              if (!lastKey.substring(0, 1).equals(specialKey) && directInputMode != 1 && !lastKey.substring(0, 1).equals(prefixKey)) {
                collectSegments(keys.length() / 2 - lastKey.length() / 2, (keys.length() + 1) / 2);
                found = lookupSyllableCount(lastKey, 1, "", lastMask, 1, 0, 0);
              }
              total = copyEntries(merged, total, primary, found);
            }
          }
        }
      } else {
        // A single key gets no candidates here.
        total = 0;
      }
      if (dbWasOpen == 0) {
        SqliteDbHelper helper = dbHelper;
      }
      copyLimited(primary, total, merged);
      copyLimited(results, total, primary);
      // Even keys under a filter keep the list in codeResults with flags cleared.
      if (keys.length() >= 2 && keys.length() % 2 == 0
          && (inputMode() >= 2 && (prefixFilter == 1 || fuzzyFilterEnabled == 1)
              || inputMode() == 1 && (strokePrefixFilter == 1 || strokeFuzzyFilter == 1))) {
        copyLimited(codeResults, total, primary);
        if (total < maxCandidates) {
          codeResults[total].word = "";
          codeResults[total].code = "";
          codeResults[total].flags = 0;
        }
      } else if (inputMode() >= 3 && chainFilterEnabled == 1 && (codeMode == 1 || keys.length() % 2 == 1
          && (oddLengthFilter == 1 || prefixFilter == 1 || fuzzyFilterEnabled == 1))) {
        int end;
        if (total < maxCandidates) {
          primary[total].word = "";
          primary[total].code = "";
          primary[total].flags = 0;
          end = total + 1;
        } else {
          end = total;
        }
        if (conversionSetJzxzfx == 1) {
          copyLimited(pyResults, end, primary);
        } else {
          copyLimited(codeResults, end, primary);
        }
        chainActive = 1;
        if (total == 0) {
          chainActive = 0;
          chainWord = "";
          chainCode = "";
          chainKey = "";
        }
      }
    }
    return total;
  }

  /**
   * Counts leading entries with exactly syllables hits; the shape-code reorder caps this count at
   * four.
   */
  public final int countLevelEntries(WordRecord[] list, int syllables) {
    int count = 0;
    for (int i = 0; i < maxCandidates; i++) {
      if (list[i].hits == syllables && !list[i].word.isEmpty()) {
        count++;
      } else if (list[i].hits != syllables || list[i].word.isEmpty()) {
        return count;
      }
    }
    return count;
  }

  /**
   * Copies at most count entries, capped at maxCandidates, and stops after an empty word; returns
   * the number of entries before it, so count 5 over a, b and empty gives 2.
   */
  final int copyLimited(WordRecord[] target, int count, WordRecord[] source) {
    if (count > maxCandidates) {
      count = maxCandidates;
    }
    int i;
    for (i = 0; i < count; i++) {
      copyRecord(target[i], source[i]);
      if (source[i].word.isEmpty()) {
        break;
      }
    }
    return i;
  }

  /* Appends source entries from the skip index onward to target, then copies target back behind them. */
  public final int insertLevelEntries(WordRecord[] source, int sourceCount, WordRecord[] target, int targetCount, int skip) {
    // Example: source a, b, c, skip 2 and target X: target becomes X, c; source becomes a, b, X,
    // c; the method returns 4, capped at maxCandidates.
    int copied = 0;
    int index = skip;
    for (; index < sourceCount && targetCount + copied < maxCandidates; copied++, index++) {
      copyRecord(target[targetCount + copied], source[index]);
    }
    copyEntries(source, skip, target, copied + targetCount);
    return sourceCount + targetCount > maxCandidates ? maxCandidates : sourceCount + targetCount;
  }

  /**
   * Recording lookup for one prefix with codeMode 0.
   */
  public final void lookupPrefix(String keys, int option, int directQuery, int maskLength) {
    lookupCandidates(keys, 1, option, 0, directQuery, maskLength);
  }

  /**
   * Counts leading entries whose flags are at least minLevel and stops at the first that fails.
   */
  public final int countByIndex(WordRecord[] list, int minLevel) {
    int count = 0;
    for (int i = 0; i < maxCandidates; i++) {
      if (list[i].flags >= minLevel && !list[i].word.isEmpty()) {
        count++;
      } else if (list[i].flags < minLevel || list[i].word.isEmpty()) {
        return count;
      }
    }
    return count;
  }

  /* Collects all word paths between the positions into pathTexts, pathCosts and pathCodes. */
  public final int buildCombinations(int from, int to) {
    // Works only in segmentMode 2 and only with words of one or two text characters; a word that
    // does not end at to - 1 needs a second character other than '_'. Returns 1 when from < to,
    // else 0.
    int noPaths = 0;
    if (from < to) {
      for (int i = from; i < to; i++) {
        resetRow(i);
      }
      // Seeds one path per word starting at from.
      for (int width = 0; width < maxWordSyllables; width++) {
        if (mainTable[width][from].weight != noCost && segmentMode == 2 && mainTable[width][from].text.length() <= 2
            && mainTable[width][from].text.length() > 0
            && (from + width == to - 1 || mainTable[width][from].text.length() > 1 && mainTable[width][from].text.charAt(1) != '_')) {
          pathTexts[from + width][0] = mainTable[width][from].text;
          pathCosts[from + width][0] = mainTable[width][from].weight;
          if (keepCase == 1) {
            pathCodes[from + width][0] = mainTable[width][from].code;
          } else {
            // Without keepCase, the code gets an upper-case first letter.
            pathCodes[from + width][0] = new StringBuilder(String.valueOf(mainTable[width][from].code.substring(0, 1).toUpperCase()))
                .append(mainTable[width][from].code.substring(1, mainTable[width][from].code.length())).toString();
          }
          String index = String.valueOf(width + 1);
          pathIndexes[from + width][0] = index;
          pathCounts[from + width] = 1;
        }
      }
      // Extends every path ending at pos - 1 by each word at pos, up to maxPaths per end. Example:
      // ab with weight 5, then cd with weight 7 and to 2, gives abcd with cost 12, code AbCd and
      // index 11.
      for (int pos = from + 1; pos < to; pos++) {
        for (int width = 0; width < maxWordSyllables; width++) {
          if (pos + width < to && mainTable[width][pos].weight != noCost && segmentMode == 2) {
            for (int p = 0; p < maxPaths; p++) {
              if (!pathTexts[pos - 1][p].isEmpty() && pathCounts[pos + width] < maxPaths && mainTable[width][pos].text.length() <= 2
                  && mainTable[width][pos].text.length() > 0
                  && (pos + width == to - 1 || mainTable[width][pos].text.length() > 1 && mainTable[width][pos].text.charAt(1) != '_')) {
                pathTexts[pos + width][pathCounts[pos + width]] = new StringBuilder(String.valueOf(pathTexts[pos - 1][p]))
                    .append(mainTable[width][pos].text).toString();
                pathCosts[pos + width][pathCounts[pos + width]] = pathCosts[pos - 1][p] + mainTable[width][pos].weight;
                if (keepCase == 1) {
                  pathCodes[pos + width][pathCounts[pos + width]] = new StringBuilder(String.valueOf(pathCodes[pos - 1][p]))
                      .append(mainTable[width][pos].code).toString();
                } else {
                  pathCodes[pos + width][pathCounts[pos + width]] = new StringBuilder(String.valueOf(pathCodes[pos - 1][p]))
                      .append(mainTable[width][pos].code.substring(0, 1).toUpperCase())
                      .append(mainTable[width][pos].code.substring(1, mainTable[width][pos].code.length())).toString();
                }
                String index = String.valueOf(width + 1);
                pathIndexes[pos + width][pathCounts[pos + width]] = new StringBuilder(String.valueOf(pathIndexes[pos - 1][p]))
                    .append(index).toString();
                pathCounts[pos + width] = pathCounts[pos + width] + 1;
              }
            }
          }
        }
      }
      return 1;
    }
    return noPaths;
  }

  /**
   * Single-syllable spelling expansion as in searchWithFallback, sent to loadByType with option.
   */
  public final int searchDigits(String key, String mask, int option) {
    int count = 0;
    String fullMask;
    if (mask.length() < key.length()) {
      fullMask = new StringBuilder(String.valueOf(mask)).append('1').toString();
    } else {
      fullMask = mask;
    }
    int found;
    if (fuzzyEnabled == 1 || isTKeyb == 1) {
      if (inputMode() == 1) {
        speller.buildCandidates(key, fullMask, "T_KEYB", 1, 0);
      } else {
        if (inputMode() >= 3) {
          speller.position = 0;
          speller.expandCandidates(fullMask, "BM_MOHU", 1);
          if (key.length() >= 3) {
            loopIndex = 0;
            while (loopIndex < maxSpellings && speller.buffers[loopIndex].length() > 0) {
              if (speller.buffers[loopIndex].length() == 2) {
                speller.buffers[loopIndex].append(key.substring(2, key.length()));
              }
              loopIndex++;
            }
          }
        } else {
          speller.buildCandidates(key, fullMask, "BM_MOHU", 1, 0);
        }
        if (key.length() >= 3 && isTKeyb == 1 && gSrflx != 3) {
          speller.position = 2;
          speller.expandCandidates(fullMask, "T_KEYB", 1);
        }
      }
      tokenBuffer.setLength(0);
      loopIndex = 0;
      while (loopIndex < maxSpellings && speller.buffers[loopIndex].length() > 0) {
        if (speller.flags[loopIndex] == 0) {
          tokenBuffer.append(speller.buffers[loopIndex]);
          tokenBuffer.append(" ");
        }
        loopIndex++;
      }
      candidateTokens = tokenBuffer.toString().split(" ");
      Arrays.sort(candidateTokens);
      loopIndex = 0;
      clauseBuffer.setLength(0);
      while (loopIndex < candidateTokens.length) {
        String token = candidateTokens[loopIndex];
        if (clauseBuffer.length() == 0) {
          clauseBuffer.append("'" + token + "'");
        } else {
          clauseBuffer.append(",'" + token + "'");
        }
        loopIndex++;
      }
      clauseBuffer.insert(0, "(");
      clauseBuffer.append(")");
      found = loadByType(clauseBuffer.toString(), option);
    } else {
      found = loadByType(key, option);
    }
    if (found > 0) {
      count = copyEntries(results, 0, queryResults, found);
    }
    if (count > 0) {
      copyLimited(primary, count, results);
    }
    return count;
  }

  /* Finds the cheapest split of the positions into words and returns its cost. */
  public final int computeBestPath(int from, int to) {
    // Dynamic programming over syllable positions. bestCosts[e] is the lowest summed cost of words
    // that exactly cover from..e. Each text and code path array holds the string of that cheapest
    // split. The arrays are cleared up to to, so callers must pass to no larger than maxSyllables,
    // which buildKeyRow enforces.
    int width = 0;
    if (from < to) {
      // Clears the best-path state up to to.
      for (int i = 0; i < to; i++) {
        bestCosts[i] = noCost;
        textPaths[i] = "";
        separatedTextPaths[i] = "";
        codePaths[i] = "";
        separatedCodePaths[i] = "";
        capitalCodePaths[i] = "";
        rawCodePaths[i] = "";
        indexPaths[i] = "";
        pathCounts[i] = 0;
      }
      for (int i = 0; i < to; i++) {
        for (int w = 0; w < maxWordSyllables; w++) {
          mainTable[w][i].selected = 0;
        }
      }
      // Seeds each word that starts at from.
      for (int w = 0; w < maxWordSyllables; w++) {
        if (mainTable[w][from].weight != noCost) {
          bestCosts[from + w] = mainTable[w][from].weight;
          textPaths[from + w] = mainTable[w][from].text;
          separatedTextPaths[from + w] = mainTable[w][from].text;
          codePaths[from + w] = mainTable[w][from].code;
          // In segmentMode 1 a one-character code gets '_' appended.
          if (segmentMode == 1 && mainTable[w][from].code.length() == 1) {
            codePaths[from + w] = new StringBuilder(String.valueOf(codePaths[from + w])).append('_').toString();
          }
          String display;
          // Display codes pass through expandPinyin only for segmentMode 2,
          // conversionSetMuzhijianpanLx 2, the keypad and scheme b.
          if (segmentMode == 2 && conversionSetMuzhijianpanLx == 2 && isTKeyb == 1 && schemeKey.equals("b")) {
            display = expandPinyin(mainTable[w][from].code);
          } else {
            display = mainTable[w][from].code;
          }
          separatedCodePaths[from + w] = display;
          if (display.length() >= 2) {
            capitalCodePaths[from + w] = new StringBuilder(String.valueOf(display.substring(0, 1).toUpperCase()))
                .append(display.substring(1, display.length())).toString();
          } else if (display.length() > 0) {
            capitalCodePaths[from + w] = display.substring(0, 1).toUpperCase();
          }
          rawCodePaths[from + w] = mainTable[w][from].code;
          String index = String.valueOf(w + 1);
          indexPaths[from + w] = index;
        }
      }
      for (int pos = from + 1; pos < to; pos++) {
        for (int w = 0; w < maxWordSyllables; w++) {
          // Extends the best cover ending at pos - 1 by a word at pos; ties replace, so the later
          // candidate wins. Example: a weight-5 word at 0 and a weight-4 two-syllable word at 1
          // give 9 at position 2, which replaces a seeded three-syllable word of weight 10.
          if (pos + w < to && mainTable[w][pos].weight != noCost && mainTable[w][pos].weight + bestCosts[pos - 1] <= bestCosts[pos + w]) {
            bestCosts[pos + w] = mainTable[w][pos].weight + bestCosts[pos - 1];
            textPaths[pos + w] = textPaths[pos - 1];
            separatedTextPaths[pos + w] = separatedTextPaths[pos - 1];
            codePaths[pos + w] = codePaths[pos - 1];
            separatedCodePaths[pos + w] = separatedCodePaths[pos - 1];
            capitalCodePaths[pos + w] = capitalCodePaths[pos - 1];
            rawCodePaths[pos + w] = rawCodePaths[pos - 1];
            textPaths[pos + w] = new StringBuilder(String.valueOf(textPaths[pos + w])).append(mainTable[w][pos].text).toString();
            separatedTextPaths[pos + w] = new StringBuilder(String.valueOf(separatedTextPaths[pos + w])).append("`").toString();
            separatedTextPaths[pos + w] = new StringBuilder(String.valueOf(separatedTextPaths[pos + w])).append(mainTable[w][pos].text)
                .toString();
            codePaths[pos + w] = new StringBuilder(String.valueOf(codePaths[pos + w])).append(mainTable[w][pos].code).toString();
            if (segmentMode == 1 && mainTable[w][pos].code.length() == 1) {
              codePaths[pos + w] = new StringBuilder(String.valueOf(codePaths[pos + w])).append('_').toString();
            }
            separatedCodePaths[pos + w] = new StringBuilder(String.valueOf(separatedCodePaths[pos + w])).append("`").toString();
            String display;
            if (segmentMode == 2 && conversionSetMuzhijianpanLx == 2 && isTKeyb == 1 && schemeKey.equals("b")) {
              display = expandPinyin(mainTable[w][pos].code);
            } else {
              display = mainTable[w][pos].code;
            }
            separatedCodePaths[pos + w] = new StringBuilder(String.valueOf(separatedCodePaths[pos + w])).append(display).toString();
            if (display.length() >= 2) {
              capitalCodePaths[pos + w] = new StringBuilder(String.valueOf(capitalCodePaths[pos + w]))
                  .append(display.substring(0, 1).toUpperCase()).append(display.substring(1, display.length()))
                  .toString();
            } else if (display.length() > 0) {
              capitalCodePaths[pos + w] = new StringBuilder(String.valueOf(capitalCodePaths[pos + w]))
                  .append(display.substring(0, 1).toUpperCase()).toString();
            }
            rawCodePaths[pos + w] = new StringBuilder(String.valueOf(rawCodePaths[pos + w])).append(mainTable[w][pos].code).toString();
            indexPaths[pos + w] = indexPaths[pos - 1];
            String index = String.valueOf(w + 1);
            indexPaths[pos + w] = new StringBuilder(String.valueOf(indexPaths[pos + w])).append(index).toString();
          }
        }
      }
      // If to - 1 was never reached, these stay empty and the returned cost is noCost.
      currentText = textPaths[to - 1];
      bestSeparatedText = separatedTextPaths[to - 1];
      bestCode = codePaths[to - 1];
      lastPinyinKey = separatedCodePaths[to - 1];
      lastInitialsCap = capitalCodePaths[to - 1];
      String mask = "";
      // Walks the split by its width digits and marks the chosen cells selected. In segmentMode 2
      // each chosen word other than '`' adds two mask characters, plus two per extra text pair, so
      // a four-character text adds four.
      for (int i = 0; i < indexPaths[to - 1].length(); i++) {
        width = Integer.parseInt(indexPaths[to - 1].substring(i, i + 1));
        mainTable[width - 1][from].selected = 1;
        if (segmentMode == 2 && !mainTable[width - 1][from].code.equals("`")) {
          if (oneMask.length() > from) {
            mask = new StringBuilder(String.valueOf(mask)).append(oneMask.substring(from, from + 1)).toString();
          }
          if (oneMask.length() > from + 1) {
            mask = new StringBuilder(String.valueOf(mask)).append(oneMask.substring(from + 1, from + 2)).toString();
          }
          if (mainTable[width - 1][from].text.length() > 2) {
            for (int n = 1; n < mainTable[width - 1][from].text.length() / 2; n++) {
              if (oneMask.length() > from) {
                mask = new StringBuilder(String.valueOf(mask)).append(oneMask.substring(from, from + 1)).toString();
              }
              if (oneMask.length() > from + 1) {
                mask = new StringBuilder(String.valueOf(mask)).append(oneMask.substring(from + 1, from + 2)).toString();
              }
            }
          }
        }
        from += width;
      }
      if (segmentMode == 2) {
        keyMask = mask;
      }
      // Returns the cost of the best full split; from >= to returns 0.
      lastSegmentLength = width;
      return bestCosts[to - 1];
    }
    return width;
  }

  /**
   * Range search like searchByCode for fuzzy spellings: keys longer than prefixLength build
   * spellings for the prefix only, and the rest is fuzzily matched after the query.
   */
  public final int searchFuzzy(String key, String mask, int syllables) {
    tokenBuffer.setLength(0);
    if (key.length() > prefixLength) {
      if (isAltLayout() && inputMode() == 3 || inputMode() == 4 || inputMode() == 2) {
        speller.buildCandidates(key.substring(0, prefixLength), mask, "BM_MOHU", syllables, 1);
      } else if (inputMode() == 3 && !isAltLayout()) {
        // Mode 3 without the alternate layout: keypad spellings, with invalid ones removed for
        // schemes 1 and b, then expanded with fuzzy alternatives and de-duplicated.
        speller.buildCandidates(key.substring(0, prefixLength), mask, "T_KEYB", syllables, 1);
        if (inputMode() == 3 && (schemeKey.equals("1") || schemeKey.equals("b"))) {
          speller.removeInvalid();
        }
        speller.position = 0;
        speller.expandCandidates("1111111111111111", "BM_MOHU", prefixLength / 2);
        speller.removeDuplicates();
      }
    } else if (isAltLayout() && inputMode() == 3 || inputMode() == 4 || inputMode() == 2) {
      speller.buildCandidates(key, mask, "BM_MOHU", syllables, 1);
    } else if (inputMode() == 3 && !isAltLayout()) {
      speller.buildCandidates(key, mask, "T_KEYB", syllables, 1);
      if (inputMode() == 3 && (schemeKey.equals("1") || schemeKey.equals("b"))) {
        speller.removeInvalid();
      }
      speller.position = 0;
      speller.expandCandidates("1111111111111111", "BM_MOHU", key.length() / 2);
      speller.removeDuplicates();
    }
    for (int i = 0; i < maxSpellings && speller.buffers[i].length() > 0; i++) {
      if (speller.flags[i] == 0) {
        tokenBuffer.append(speller.buffers[i]);
        tokenBuffer.append(" ");
      }
    }
    int count;
    // No spellings means nothing is found.
    if (tokenBuffer.length() == 0) {
      count = 0;
    } else {
      sortedTokens = tokenBuffer.toString().split(" ");
      Arrays.sort(sortedTokens);
      if (key.charAt(1) == '_' && syllables >= 2 && syllables <= 4) {
        buildSqlClause(key, syllables, 0);
      } else {
        int len = (key.length() + 1) / 2 * 2;
        clauseBuffer.setLength(0);
        int groupIndex = 0;
        int i = 0;
        String prefix = sortedTokens[0].substring(0, 2);
        if (prefix.indexOf(95) > 0) {
          prefix.replace("_", "a");
        }
        if (prefix.indexOf(95) > 0) {
          prefix.replace("_", "z");
        }
        int newGroup = 1;
        groupBuffer.setLength(0);
        rangeBuffer.setLength(0);
        likeBuffer.setLength(0);
        while (i < sortedTokens.length) {
          String token = sortedTokens[i];
          if (newGroup == 1) {
            newGroup = 0;
            String lowToken;
            if (token.indexOf(95) > 0) {
              lowToken = token.replace("_", "a");
            } else {
              lowToken = token;
            }
            if (groupIndex == 0) {
              if (len >= 10 && longPhraseMatch == 1) {
                rangeBuffer.append("((l >= " + len + " and l<=64  and B2 >= '" + lowToken + "'");
              } else {
                rangeBuffer.append("((l=" + len + " and B2 >= '" + lowToken + "'");
              }
            } else if (len >= 10 && longPhraseMatch == 1) {
              rangeBuffer.append(" or ((l >= " + len + " and l <= 64  and B2 >= '" + lowToken + "'");
            } else {
              rangeBuffer.append(" or ((l=" + len + " and B2 >= '" + lowToken + "'");
            }
            likeBuffer.append("(b2 like '" + token + "%')");
          } else {
            likeBuffer.append(" or ( b2 like '" + token + "%')");
          }
          i++;
          if (i != sortedTokens.length && (sortedTokens[i].length() <= 0 || prefix.equals(sortedTokens[i].substring(0, prefix.length())))
              || token.length() <= 0) {
            continue;
          }
          if (token.indexOf(95) > 0) {
            token = token.replace("_", "z");
          }
          rangeBuffer.append(" and B2 <= '" + token + "zzzzzzzzzz')  and (");
          groupBuffer.append(rangeBuffer).append(likeBuffer).append(")");
          clauseBuffer.append(groupBuffer + ")");
          if (i < sortedTokens.length) {
            newGroup = 1;
            prefix = sortedTokens[i].substring(0, 2);
            groupBuffer.setLength(0);
            rangeBuffer.setLength(0);
            likeBuffer.setLength(0);
            groupIndex++;
          }
        }
      }
      int found = loadByCodeLength(clauseBuffer.toString(), syllables);
      int matched;
      // Longer keys keep only rows whose code past prefixLength fuzzily matches the rest of the
      // key.
      if (key.length() > prefixLength && found > 0) {
        super.copyRecords(tempResults, found, queryResults);
        matched = 0;
        for (int i = 0; i < found; i++) {
          if (speller.matchesPrefixFuzzy(key.substring(prefixLength, key.length()), tempResults[i].code.substring(prefixLength, key.length()),
              "1111111111111111111111111111111111111111111111111111111111111111") == 1) {
            copyRecord(primary[matched], tempResults[i]);
            matched++;
          }
        }
      } else {
        if (found > maxCandidates) {
          matched = maxCandidates;
        } else {
          matched = found;
        }
        copyLimited(primary, matched, queryResults);
      }
      if (matched > 0) {
        count = copyEntries(results, 0, primary, matched);
      } else {
        count = 0;
      }
      if (count > 0) {
        copyLimited(primary, count, results);
      }
    }
    return count;
  }

  /* Starts the speller with the segment codes of the positions and adds their alternatives. */
  final void collectSegments(int from, int to) {
    // Only modes 3 and 4 do anything. The keypad with scheme c caps the lead at two syllables,
    // other cases at three. Example: segments ba and cd for positions 0 and 1 start the speller
    // with bacd, and segmentEnd ends one past the last expanded position.
    int offset = 0;
    int maxLead;
    if (inputMode() >= 3 && isTKeyb == 1 && schemeKey.equals("c")) {
      maxLead = 2;
    } else {
      maxLead = 3;
    }
    if (inputMode() == 4 || inputMode() == 3) {
      speller.reset();
      speller.count = 0;
      for (int i = 0; i < maxSpellings; i++) {
        speller.flags[i] = 0;
        speller.buffers[i].setLength(0);
      }
      String spelling = "";
      int added = 0;
      for (int pos = from; pos < to; pos++) {
        spelling = new StringBuilder(String.valueOf(spelling)).append(segments[pos][0]).toString();
        added++;
        if (inputMode() >= 3 && isTKeyb == 1 && added >= maxLead) {
          break;
        }
      }
      speller.appendSegment(spelling);
      int pos = from;
      while (pos < to) {
        expandSegment(pos, offset);
        pos++;
        offset++;
        segmentEnd = pos;
        if (offset >= maxLead) {
          break;
        }
      }
      // A two-position range also adds the first position's four-character alternatives whole.
      if (to - from == 2) {
        for (; from < to - 1; from++) {
          for (int alt = 1; alt < 24 && segments[from][alt] != null && segments[from][alt].length() != 0; alt++) {
            if (segments[from][alt].length() == 4) {
              speller.appendSegment(segments[from][alt]);
            }
          }
        }
      }
    }
  }

  /**
   * Clamps count to maxSyllables, the size computeBestPath clears, and runs it from position 0.
   */
  public final int buildKeyRow(int count) {
    return computeBestPath(0, count > maxSyllables ? maxSyllables : count);
  }

  /* Orders the candidates by weight among entries with comparable codes. */
  final void sortResults(int count) {
    // Exchange sort, ascending by frequency, over the first count entries up to the first empty
    // word. A pair swaps only if sortMode is 2, if fuzzy or keypad input gives their codes equal
    // length, or if their codes are equal.
    WordRecord swap = new WordRecord();
    if (primary[0].word.length() != 0) {
      for (int i = 0; i <= count - 2 && primary[i].word.length() != 0; i++) {
        for (int j = i + 1; j <= count - 1 && primary[j].word.length() != 0; j++) {
          if ((sortMode == 2 || (fuzzyEnabled == 1 || isTKeyb == 1) && primary[i].code.length() == primary[j].code.length()
              || primary[i].code.equals(primary[j].code)) && primary[i].frequency > primary[j].frequency) {
            copyRecord(swap, primary[i]);
            copyRecord(primary[i], primary[j]);
            copyRecord(primary[j], swap);
          }
        }
      }
    }
  }

  /**
   * Loads candidates for every spelling of the keys, then sorts them by frequency.
   */
  public final int lookupPinyin(String keys, String mask) {
    clearResults();
    speller.buildCandidates(keys, mask, "TEMP_PY_MOHU", (keys.length() + 1) / 2, 0);
    int found;
    int count;
    // With at least two keys and '_' only at the start or the end, one query runs over the quoted
    // list, with a trailing '_' dropped from the spellings and from the length.
    if (keys.length() >= 2 && (keys.indexOf(95) <= 0 || keys.indexOf(95) >= keys.length() - 1)) {
      loopIndex = 0;
      String keyList = "";
      speller.buffers[loopIndex].toString();
      count = 0;
      while (loopIndex < maxSpellings && speller.buffers[loopIndex].length() > 0) {
        count = copyEntries(results, count, queryResults, 0);
        String spelling = speller.buffers[loopIndex].toString();
        if (speller.flags[loopIndex] == 0) {
          if (keys.charAt(keys.length() - 1) == '_') {
            spelling = spelling.substring(0, spelling.length() - 1);
          }
          if (keyList == "") {
            keyList = new StringBuilder(String.valueOf(keyList)).append("'").append(spelling).append("'").toString();
          } else {
            keyList = new StringBuilder(String.valueOf(keyList)).append(",'").append(spelling).append("'").toString();
          }
        }
        loopIndex++;
      }
      found = loadByPattern("(" + keyList + ")",
          (keys.charAt(keys.length() - 1) == '_' ? keys.substring(0, keys.length() - 1) : keys).length());
    } else {
      // Otherwise one query runs per spelling. Each pass first appends the previous pass's hits to
      // results, and the last pass's hits are appended after the loop.
      loopIndex = 0;
      speller.buffers[loopIndex].toString();
      count = 0;
      found = 0;
      while (speller.buffers[loopIndex].length() > 0) {
        count = copyEntries(results, count, queryResults, found);
        String spelling = speller.buffers[loopIndex].toString();
        if (speller.flags[loopIndex] == 0) {
          // Long spellings query their prefix and compact queryResults to the rows whose rest
          // fuzzily matches.
          if (spelling.length() > prefixLength) {
            int prefixCount = loadByPattern(spelling.substring(0, prefixLength), spelling.length());
            found = 0;
            for (int i = 0; i < prefixCount; i++) {
              if (speller.matchesPrefixFuzzy(spelling.substring(prefixLength, spelling.length()),
                  queryResults[i].code.substring(prefixLength, spelling.length()).toLowerCase(),
                  "1111111111111111111111111111111111111111111111111111111111111111") == 1) {
                copyRecord(queryResults[found], queryResults[i]);
                found++;
              }
            }
          } else {
            found = loadByPattern(spelling, spelling.length());
          }
        } else {
          found = 0;
        }
        loopIndex++;
      }
    }
    if (found > 0) {
      count = copyEntries(results, count, queryResults, found);
    }
    if (count > 0) {
      copyLimited(primary, count, results);
      sortResults(count);
      copyLimited(results, count, primary);
    }
    return count;
  }

  /* Looks up the syllable keys; for longer keys it queries by spelling ranges in lower and in capitalized form. */
  public final int lookupSyllable(String keys, String mask) {
    // The keypad with conversionSetMuzhijianpanLx 2 cuts prefixes at six characters instead of
    // prefixLength.
    int count = 0;
    int cutoff = prefixLength;
    if (isTKeyb == 1 && conversionSetMuzhijianpanLx == 2) {
      cutoff = 6;
    }
    clearResults();
    // Apostrophes become '_' before spelling.
    String input = keys.replace("'", "_");
    int found;
    if (isTKeyb == 1) {
      if (input.length() > cutoff) {
        speller.buildCandidates(input.substring(0, cutoff), mask, "T_KEYB", 0, 1);
      } else {
        speller.buildCandidates(input, mask, "T_KEYB", 0, 1);
      }
      // A single key runs one query per spelling, with hits accumulated as in lookupPinyin.
      if (input.length() == 1) {
        loopIndex = 0;
        count = 0;
        found = 0;
        while (speller.buffers[loopIndex].length() > 0) {
          count = copyEntries(results, count, queryResults, found);
          String spelling = speller.buffers[loopIndex].toString();
          found = 0;
          if (speller.flags[loopIndex] == 0) {
            if (spelling.length() > cutoff) {
              int prefixCount = loadEnglishCandidates(spelling.substring(0, cutoff), spelling);
              found = 0;
              for (int i = 0; i < prefixCount; i++) {
                if (speller.matchesPrefixFuzzy(spelling.substring(cutoff, spelling.length()),
                    queryResults[i].code.substring(cutoff, spelling.length()).toLowerCase(),
                    "1111111111111111111111111111111111111111111111111111111111111111") == 1) {
                  copyRecord(queryResults[found], queryResults[i]);
                  found++;
                }
              }
            } else {
              found = loadEnglishCandidates(spelling, spelling);
            }
          }
          loopIndex++;
        }
      } else {
        String fullList = "";
        loopIndex = 0;
        while (loopIndex < maxSpellings && speller.buffers[loopIndex].length() > 0) {
          if (speller.flags[loopIndex] == 0) {
            String joined = new StringBuilder(String.valueOf(fullList)).append((Object) speller.buffers[loopIndex]).toString();
            fullList = new StringBuilder(String.valueOf(joined)).append(" ").toString();
          }
          loopIndex++;
        }
        String[] fullSpellings = fullList.split(" ");
        Arrays.sort(fullSpellings);
        // Head spellings come from the first two keys only, at most 16 of them, and the sorted
        // full list is split into one chunk per head.
        speller.buildCandidates(input.substring(0, 2), mask.substring(0, 2), "T_KEYB", 0, 1);
        String headList = "";
        int headCount = 0;
        loopIndex = 0;
        // The loop gathers heads with continue; once the list ends or reaches 16, the queries
        // below run and a break leaves the loop.
        while (true) {
          if (speller.buffers[loopIndex].length() > 0) {
            if (speller.flags[loopIndex] != 0) {
              loopIndex++;
              continue;
            }
            String joined = new StringBuilder(String.valueOf(headList)).append((Object) speller.buffers[loopIndex]).toString();
            headList = new StringBuilder(String.valueOf(joined)).append(" ").toString();
            if (++headCount != 16) {
              loopIndex++;
              continue;
            }
          }
          String[] headSpellings = headList.split(" ");
          Arrays.sort(headSpellings);
          input.length();
          String lowerClause = "";
          loopIndex = 0;
          int next = 0;
          int headTotal = headSpellings.length;
          // Example: ten full spellings and three heads give chunks of three; fewer full spellings
          // than heads give 0 and no candidates.
          int perGroup = fullSpellings.length / headTotal;
          if (perGroup == 0) {
            return 0;
          }
          while (loopIndex < headSpellings.length) {
            String head = headSpellings[loopIndex];
            int underscore = head.indexOf(95);
            if (underscore > 0) {
              head.substring(0, underscore);
            }
            String range = "";
            int newGroup = 1;
            String likes = "";
            while (next < fullSpellings.length) {
              String spelling = fullSpellings[next];
              if (newGroup == 1) {
                int cut = spelling.indexOf(95);
                String low;
                if (cut > 0) {
                  low = spelling.substring(0, cut);
                } else {
                  low = spelling;
                }
                // A chunk becomes a c range from its first spelling, cut at '_', to its last, with
                // '_' as 'z' and ten 'z' appended, AND-ed with one LIKE per spelling.
                range = loopIndex == 0 ? "((c >= '" + low + "'" : " or (( c >= '" + low + "'";
                likes = "(c like '" + spelling + "%')";
                newGroup = 0;
              } else {
                likes = new StringBuilder(String.valueOf(likes)).append(" or ( c like '").append(spelling)
                    .append("%')").toString();
              }
              next++;
              if (next % perGroup != 0) {
                continue;
              }
              if (spelling.indexOf(95) > 0) {
                spelling = spelling.replace("_", "z");
              }
              range = new StringBuilder(String.valueOf(range)).append(" and c <= '").append(spelling)
                  .append("zzzzzzzzzz')  and (").toString();
              break;
            }
            String group = new StringBuilder(String.valueOf(range)).append(likes).append(")").toString();
            lowerClause = new StringBuilder(String.valueOf(lowerClause)).append(group).append(")").toString();
            loopIndex++;
          }
          int lowerCount;
          if (input.length() > cutoff) {
            int queried = loadEnglishPrefix(lowerClause, input);
            lowerCount = 0;
            for (int i = 0; i < queried; i++) {
              String tailKeys = input.substring(cutoff, input.length());
              String tailCode = queryResults[i].code.substring(cutoff, input.length()).toLowerCase();
              String separatedKeys = "";
              String separatedCode = "";
              // The tail check separates characters with '_': tail ab becomes a_b_.
              for (int j = 0; j < tailKeys.length(); j++) {
                separatedKeys = new StringBuilder(String.valueOf(separatedKeys)).append(tailKeys.substring(j, j + 1)).append("_")
                    .toString();
                separatedCode = new StringBuilder(String.valueOf(separatedCode)).append(tailCode.substring(j, j + 1)).append("_")
                    .toString();
              }
              if (speller.matchesPrefix(separatedKeys, separatedCode, "1111111111111111111111111111111111111111111111111111111111111111") == 1) {
                copyRecord(queryResults[lowerCount], queryResults[i]);
                lowerCount++;
              }
            }
          } else {
            lowerCount = loadEnglishPrefix(lowerClause, input);
          }
          if (lowerCount > 0) {
            count = copyEntries(results, 0, queryResults, lowerCount);
          }
          String upperClause = "";
          loopIndex = 0;
          int nextUpper = 0;
          int headTotalUpper = headSpellings.length;
          int perGroupUpper = fullSpellings.length / headTotalUpper;
          if (perGroupUpper == 0) {
            return 0;
          }
          // Same chunks again with upper-case range bounds; the LIKE patterns keep the spellings
          // as typed.
          while (loopIndex < headSpellings.length) {
            String head = headSpellings[loopIndex];
            String upperHead = head.toUpperCase();
            head.toUpperCase();
            int underscore = upperHead.indexOf(95);
            if (underscore > 0) {
              upperHead.substring(0, underscore);
            }
            String range = "";
            int newGroup = 1;
            String likes = "";
            while (nextUpper < fullSpellings.length) {
              String spelling = fullSpellings[nextUpper];
              if (newGroup == 1) {
                String low = spelling.toUpperCase();
                int cut = low.indexOf(95);
                if (cut > 0) {
                  low = low.substring(0, cut);
                }
                range = loopIndex == 0 ? "((c >= '" + low + "'" : " or (( c >= '" + low + "'";
                likes = "(c like '" + spelling + "%')";
                newGroup = 0;
              } else {
                likes = new StringBuilder(String.valueOf(likes)).append(" or ( c like '").append(spelling)
                    .append("%')").toString();
              }
              nextUpper++;
              if (nextUpper % perGroupUpper != 0) {
                continue;
              }
              String high = new StringBuilder(String.valueOf(spelling.substring(0, 1).toUpperCase()))
                  .append(spelling.substring(1, spelling.length())).toString();
              if (high.indexOf(95) > 0) {
                high = high.replace("_", "z");
              }
              range = new StringBuilder(String.valueOf(range)).append(" and c <= '").append(high)
                  .append("zzzzzzzzzz')  and (").toString();
              break;
            }
            String group = new StringBuilder(String.valueOf(range)).append(likes).append(")").toString();
            upperClause = new StringBuilder(String.valueOf(upperClause)).append(group).append(")").toString();
            loopIndex++;
          }
          if (input.length() > cutoff) {
            int queried = loadEnglishPrefix(upperClause, input);
            found = 0;
            for (int i = 0; i < queried; i++) {
              if (speller.matchesPrefixFuzzy(input.substring(cutoff, input.length()), queryResults[i].code.substring(cutoff, input.length()).toLowerCase(),
                  "1111111111111111111111111111111111111111111111111111111111111111") == 1) {
                copyRecord(queryResults[found], queryResults[i]);
                found++;
              }
            }
            break;
          }
          found = loadEnglishPrefix(upperClause, input);
          break;
        }
      }
    } else {
      found = loadEnglishCandidates(input, input);
      count = 0;
    }
    if (found > 0) {
      count = copyEntries(results, count, queryResults, found);
    }
    if (count > 0) {
      copyLimited(primary, count, results);
      sortResults(count);
      copyLimited(results, count, primary);
    }
    // With no hits, the input itself becomes the only candidate, with frequency equal to its
    // length and value c.
    if (count == 0) {
      primary[count].word = input;
      primary[count].code = input;
      primary[count].frequency = input.length();
      primary[count].note = "";
      primary[count].timestamp = 1L;
      primary[count].value = "c";
      count++;
      copyLimited(results, count, primary);
    }
    if (capsMode > 0) {
      applyCaseMode(count);
    }
    return count;
  }

  /* Lists the shifted key of this key and that key's alternative as quoted SQL values. */
  final String buildAlternateList(String key) {
    // Example: a key at index 3 of keyChars whose strDLongPress character is X, where X's
    // keyNeighbors character is Y, gives ,'X','Y'. Unknown keys give an empty string; the leading
    // comma lets callers append to an existing list.
    String list = "";
    int index = keyChars.indexOf(key);
    if (index >= 0 && index < strDLongPress.length()) {
      String shifted = String.valueOf(strDLongPress.charAt(index));
      list = ",'" + shifted + "'";
      int altIndex = keyChars.indexOf(shifted);
      if (altIndex >= 0 && altIndex < keyNeighbors.length()) {
        String alternate = String.valueOf(keyNeighbors.charAt(altIndex));
        list = new StringBuilder(String.valueOf(list)).append(",'").append(alternate).append("'").toString();
      }
    }
    return list;
  }
}
