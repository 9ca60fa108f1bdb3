/*
 * Turns typed key codes into ranked word candidates. searchCode and searchFromPosition cut the
 * code into syllable segments, and searchSegment and its helpers may expand each segment through
 * codeExpander into alternative codes queried as SQL condition text. Hits move from queryResults
 * through tempCandidates into candidates and resultCandidates. Recorded hits land in segmentTable,
 * where computeBestPath picks a segmentation and buildItemList assembles candidate rows.
 * suffixCandidates, prefixCandidates and the chain fields carry words between calls so the
 * searchNext and searchWithFilter methods can link a new key to earlier words, and for schemes 3
 * and 4 prepareExpansions seeds codeExpander from codeTable before segment queries.
 */
package com.lantania;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Splits typed key codes into syllable segments, looks the segments up in the
 * dictionary and merges the resulting word candidates.
 */
public class PinyinInputEngine extends Dictionary {
    int segmentCount;
    /**
     * Set by computeBestPath to the code path ending at its end syllable. searchCode compares its
     * length with the typed code and, when they match in split mode, lowers the segment count by
     * one.
     */
    String bestPathCodes;
    /**
     * Same path as bestPathWords but with a backquote between the words of successive segments,
     * e.g. "A`B" for a two-segment path.
     */
    String bestPathSeparatedWords;
    /**
     * Display codes of the best path joined with backquotes; in pathMode 2 with variantMode 2,
     * keyboard mode and scheme variant "b", each segment code passes through toDisplayCode first.
     */
    String bestPathDisplayCodes;
    /**
     * Each segment's display code with its first letter upper-cased, concatenated without any
     * separator.
     */
    String bestPathCapitalizedCodes;
    /**
     * Scratch entry for cache reads and writes; a new object is created before each put, so stored
     * entries are not later overwritten through this field.
     */
    public WordEntry cachedEntry;
    /**
     * Chain state read by searchWithFilter to choose how a filter is applied. chainNextChar
     * receives the new key in the three-key branches of searchCode and searchFromPosition; the
     * search methods clear all three strings when a chained search yields nothing.
     */
    public String chainWord;
    public String chainNextChar;
    public String chainCode;
    /**
     * When non-empty, replaces the typed syllable in the next-character and three-key searches and
     * restricts linked entries to those whose first or last two code characters equal it.
     * searchWithFilter sets it.
     */
    public String filterCode;
    /**
     * Sorted unflagged expansions of the latest IN-list query; every expansion-based query
     * rebuilds it, so it only describes the most recent one.
     */
    String[] sortedCodes;
    /**
     * Sorted expansions read by buildInitialsCondition, so queryByCodeRanges or searchLongCode
     * must fill it before that method runs.
     */
    String[] sortedRangeCodes;
    /**
     * Word cache keyed by segment code, consulted by searchCode when isWordCacheEnabled(); an
     * entry at missingFrequency or above records a code known to have no word.
     */
    public Map primaryTable;
    /**
     * 1 makes computeBestPath pad one-character codes with '_' in pathCodes; 2 enables
     * buildItemList, the display-code conversion and the rebuild of codeMask from the chosen path.
     */
    int pathMode = 1;
    /**
     * Shared expansion state: each expand, expandMask or prepareExpansions call overwrites its
     * codes and flags, so a helper reads the list before the next expansion starts.
     */
    CodeExpander codeExpander = new CodeExpander(this, this);
    int searchMode = 1;
    /**
     * Words of the best path concatenated without separators; resetSegments empties it.
     */
    String bestPathWords = "";
    /**
     * Frequency sum of the best path ending at each syllable index, filled left to right by
     * computeBestPath; smaller sums win.
     */
    int[] pathFrequencies = new int[segmentLimit];
    /**
     * Row capacity per end position in the item arrays; buildItemList stops adding rows to a
     * position once its itemCounts entry reaches it.
     */
    int maxItemRows = 200;
    String[] pathWords = new String[segmentLimit];
    /**
     * [end syllable][row] words of the rows built by buildItemList; itemFrequencies, itemCodes and
     * itemSegmentLengths hold each row's frequency sum, code string and digit string of segment
     * lengths, and itemCounts the number of rows per end position.
     */
    String[][] itemWords;
    int[][] itemFrequencies;
    String[][] itemCodes;
    int[] itemCounts;
    /**
     * Per-end-syllable path strings kept in step with pathWords; the bestPath fields copy the
     * entries at end - 1.
     */
    String[] pathSeparatedWords;
    String[] pathCodes;
    String[] pathDisplayCodes;
    String[] pathCapitalizedCodes;
    String[] pathRawCodes;
    /**
     * Digits giving the syllable length of each segment on the best path ending here, e.g. "21"
     * for a two-syllable word followed by a one-syllable word. computeBestPath walks these back
     * and lastSegmentLength reads the last digit.
     */
    String[] pathSegmentLengths;
    String[][] itemSegmentLengths;
    int[] segmentStarts;
    int[] segmentEnds;
    /**
     * Nonzero marks a syllable whose word a recorded next-character search fixed, with value 2;
     * hasLockedSegment makes the search methods skip spans containing one, and resetSegments
     * clears them all.
     */
    int[] segmentLocks;
    int itemIndex;
    /**
     * [length - 1][start syllable] top word found for each segment; frequency noFrequency means no
     * entry. Recording searches write here and computeBestPath and buildItemList read it.
     */
    public SegmentEntry[][] segmentTable;
    /**
     * Field-by-field copy of segmentTable kept by backupSegments and restored by restoreSegments.
     */
    public SegmentEntry[][] segmentBackup;
    /**
     * Main output list of each search, terminated by the first entry with an empty word.
     */
    public WordEntry[] candidates;
    public WordEntry[] spareCandidates;
    /**
     * Merge buffer where a search assembles its combined list before copying it into candidates
     * and resultCandidates.
     */
    public WordEntry[] tempCandidates;
    /**
     * Words read by promoteRecentEntries when promoteRecent is 1; an empty first word turns
     * promotion off.
     */
    public WordEntry[] recentCandidates;
    public WordEntry[] wordCandidates;
    /**
     * Link list of words ending at the current position: searchCode stores even-length results
     * here, and later calls take entries whose last character connects to the new hits.
     */
    public WordEntry[] suffixCandidates;
    /**
     * Link list of words starting at the current position, filled by searchFromPosition and
     * chained searches; later calls take entries whose first character connects to the new hits.
     */
    public WordEntry[] prefixCandidates;
    public WordEntry[] fallbackCandidates;
    /**
     * 1 after a chained search stored its results in a link list; the chain filters run only while
     * it is 1, and a chained search with no results sets it back to 0.
     */
    int chainActive;
    /**
     * Mirror of candidates after each search, and scratch space inside the query helpers, which
     * merge hits here first.
     */
    public WordEntry[] resultCandidates;
    /**
     * Per-key mask aligned with the typed code; searches slice it at the same offsets as the code,
     * padding with '1's where it is shorter, and computeBestPath rebuilds it in pathMode 2.
     */
    String codeMask;
    String zeroMask;
    /**
     * 64 '1' characters used as an all-ones mask source; zeroMask and blankMask hold '0'
     * characters.
     */
    String oneMask;
    String blankMask;
    /**
     * Syllable length of the last segment on the best path, set by computeBestPath.
     */
    public int lastSegmentSize;
    /**
     * [syllable][0] holds the primary code of that syllable and columns 1 to 23 its alternatives
     * of two or four characters; scans stop at a null or empty cell. prepareExpansions and
     * queryByCodeRanges read it.
     */
    public String[][] codeTable;
    public int tableStart;
    /**
     * Syllable just past the last one prepareExpansions expanded; queryByCodeRanges takes
     * alternatives for the remaining syllables from here.
     */
    public int tableEnd;
    /**
     * Reusable builders; each helper resets the ones it uses with setLength(0) before building,
     * and conditionBuilder carries the finished condition from buildInitialsCondition back to its
     * caller.
     */
    StringBuilder codeListBuilder;
    StringBuilder conditionBuilder;
    StringBuilder groupBuilder;
    StringBuilder rangeBuilder;
    StringBuilder likeBuilder;
    /**
     * Caches keyed by segment code; quaternaryTable stores serialized entries for the code cache.
     */
    public Map secondaryTable;
    public Map tertiaryTable;
    public Map quaternaryTable;

    /**
     * Sizes every buffer from limits inherited from Dictionary, whose construction has finished
     * before these assignments run, then fills the entry arrays.
     */
    public PinyinInputEngine() {
        super();
        itemWords = new String[segmentLimit][maxItemRows];
        itemFrequencies = new int[segmentLimit][maxItemRows];
        itemCodes = new String[segmentLimit][maxItemRows];
        itemCounts = new int[segmentLimit];
        pathSeparatedWords = new String[segmentLimit];
        pathCodes = new String[segmentLimit];
        pathDisplayCodes = new String[segmentLimit];
        pathCapitalizedCodes = new String[segmentLimit];
        pathRawCodes = new String[segmentLimit];
        pathSegmentLengths = new String[segmentLimit];
        itemSegmentLengths = new String[segmentLimit][maxItemRows];
        segmentStarts = new int[segmentLimit];
        segmentEnds = new int[segmentLimit];
        segmentLocks = new int[segmentLimit];
        itemIndex = 0;
        // Rows are segment lengths and columns start syllables, matching how searchCode and
        // computeBestPath index the table.
        segmentTable = new SegmentEntry[maxWordLength][segmentLimit];
        segmentBackup = new SegmentEntry[maxWordLength][segmentLimit];
        candidates = new WordEntry[maxCandidates];
        spareCandidates = new WordEntry[maxCandidates];
        tempCandidates = new WordEntry[maxCandidates];
        recentCandidates = new WordEntry[maxCandidates];
        wordCandidates = new WordEntry[maxCandidates];
        suffixCandidates = new WordEntry[maxCandidates];
        prefixCandidates = new WordEntry[maxCandidates];
        fallbackCandidates = new WordEntry[maxCandidates];
        chainActive = 0;
        resultCandidates = new WordEntry[maxCandidates];
        codeMask = "";
        zeroMask = "0000000000000000000000000000000000000000000000000000000000000000";
        oneMask = "1111111111111111111111111111111111111111111111111111111111111111";
        blankMask = "00000000000000000000000";
        lastSegmentSize = 1;
        // The 24 columns match the bound used by the alternative loops in
        // expandSegmentAlternatives and prepareExpansions.
        codeTable = new String[segmentLimit][24];
        tableStart = 0;
        tableEnd = 0;
        codeListBuilder = new StringBuilder();
        this.conditionBuilder = new StringBuilder();
        groupBuilder = new StringBuilder();
        rangeBuilder = new StringBuilder();
        likeBuilder = new StringBuilder();
        secondaryTable = new HashMap<>(18);
        tertiaryTable = new HashMap<>(18);
        // The same map object, so entries written through quaternaryTable are visible through
        // secondaryTable too.
        quaternaryTable = secondaryTable;
        // Runs last because it fills arrays allocated above; the search methods read .word on
        // slots without null checks.
        initArrays();
    }

    /**
     * Keeps the single-syllable entries of the active link list, suffixCandidates in suffix mode
     * and prefixCandidates otherwise, whose code begins with the filter code. searchWithFilter
     * uses it when a chain word or code is pending. The kept entries end up in both candidates and
     * resultCandidates, and their count is returned.
     */
    private int filterCachedByCode(String code) {
        if (suffixMatchMode == 1) {
            copyEntries(resultCandidates, maxCandidates, suffixCandidates);
        } else {
            copyEntries(resultCandidates, maxCandidates, prefixCandidates);
        }
        int count = 0;
        for (int i = 0; i < maxCandidates && !resultCandidates[i].word.isEmpty(); i++) {
            // Only entries with a length field of 1 qualify. A code longer than the filter is cut
            // to the filter's length, a shorter or equal one must match whole: filter "ab" keeps
            // code "abx" but not code "a".
            if (resultCandidates[i].length == 1) {
                String prefix = resultCandidates[i].code;
                if (resultCandidates[i].code.length() > code.length()) {
                    prefix = resultCandidates[i].code.substring(0, code.length());
                }
                if (prefix.equals(code)) {
                    copyEntry(candidates[count], resultCandidates[i]);
                    count++;
                }
            }
        }
        int limit = maxCandidates;
        // An empty entry after the kept ones ends the list for later loops, which stop at the
        // first empty word.
        candidates[count].word = "";
        candidates[count].code = "";
        // With no match resultCandidates still holds the copied link list; only candidates is
        // emptied.
        if (count > 0) {
            copyEntries(resultCandidates, count, candidates);
        }
        return count;
    }

    /**
     * Handles codes of several syllables by grouping the sorted expansions into ranges instead of
     * a plain IN list, queries with queryByCondition, drops hits whose tail does not match the
     * typed code, and leaves the survivors in resultCandidates and candidates, returning their
     * count. The code is read at index 1, so it needs at least two characters.
     */
    private int queryByCodeRanges(String code, String mask, int syllables, int allowLonger) {
        // Rounds the code length up to even, e.g. 5 becomes 6 and 6 stays 6; this is the value
        // tested against l in the condition.
        int codeLength = (code.length() + 1) / 2 * 2;
        int fixedSegments;
        // Number of leading syllables the expansion covers before post-filtering: 2 for
        // scheme-variant "c" keyboard input, 3 otherwise. prepareExpansions picks its limit by the
        // same test, so the two agree.
        if (getInputScheme() >= 3 && keyboardCodeMode == 1 && schemeVariant.equals("c")) {
            fixedSegments = 2;
        } else {
            fixedSegments = 3;
        }
        codeListBuilder.setLength(0);
        if (getInputScheme() != 4 && getInputScheme() != 3) {
            // For schemes 1 and 2 in keyboard mode only the first six characters are expanded when
            // the code is longer; the rest is checked after the query by the matchMask branch
            // below.
            if (keyboardCodeMode == 1 && getInputScheme() == 1 && code.length() > 6) {
                codeExpander.expand(code.substring(0, 6), mask, "T_KEYB", syllables, 0);
            } else if (keyboardCodeMode == 1 && getInputScheme() == 2 && code.length() > 6) {
                codeExpander.expand(code.substring(0, 6), mask, "BM_MOHU", syllables, 0);
            } else {
                codeExpander.expand(code, mask, "BM_MOHU", syllables, 0);
            }
        } else {
            // Schemes 3 and 4 expand only the mask: the expander already holds the segment codes
            // prepareExpansions seeded from codeTable, so the typed code is not passed.
            codeExpander.mode = 0;
            codeExpander.expandMask(mask, "BM_MOHU", syllables);
        }
        // Collects every unflagged expansion up to the first empty slot, each followed by a space
        // for the split below.
        for (int i = 0; i < maxExpansions && codeExpander.codes[i].length() > 0; i++) {
            if (codeExpander.flags[i] == 0) {
                codeListBuilder.append(codeExpander.codes[i]);
                codeListBuilder.append(" ");
            }
        }
        // Splitting yields no trailing empty string, but an empty builder yields one empty
        // element, so the array is never empty. Sorting puts codes with the same leading letters
        // next to each other, which the grouping loop depends on.
        sortedRangeCodes = codeListBuilder.toString().split(" ");
        Arrays.sort(sortedRangeCodes);
        // An underscore in second position with two to four syllables switches to the initials
        // condition of buildInitialsCondition.
        if (code.charAt(1) == '_' && syllables >= 2 && syllables <= 4) {
            buildInitialsCondition(code, syllables, allowLonger);
        } else {
            this.conditionBuilder.setLength(0);
            int groupCount = 0;
            int index = 0;
            // A first code of at most two characters, including the lone empty string from an
            // empty expansion list, is replaced by the typed code so the prefix below has two
            // characters to take whenever the typed code does.
            if (sortedRangeCodes[0].length() <= 2) {
                sortedRangeCodes[0] = code;
            }
            String groupPrefix = sortedRangeCodes[0].substring(0, 2);
            if (groupPrefix.indexOf(95) > 0) {
                groupPrefix.replace("_", "a");
            }
            if (groupPrefix.indexOf(95) > 0) {
                groupPrefix.replace("_", "z");
            }
            int startGroup = 1;
            groupBuilder.setLength(0);
            rangeBuilder.setLength(0);
            likeBuilder.setLength(0);
            // Codes sharing the same two-letter prefix form one range group of the condition
            while (index < sortedRangeCodes.length) {
                String rangeCode = sortedRangeCodes[index];
                // Empty codes add nothing and never close a group, because the continue test below
                // holds whenever rangeCode is empty.
                if (rangeCode.length() > 0) {
                    // The first code of a group opens it; underscores become 'a' in the lower
                    // bound so it sorts at or below every filled-in form of the code.
                    if (startGroup == 1) {
                        startGroup = 0;
                        String lowerBound;
                        if (rangeCode.indexOf(95) > 0) {
                            lowerBound = rangeCode.replace("_", "a");
                        } else {
                            lowerBound = rangeCode;
                        }
                        // Three length clauses: with codeLength 10 or more and both allowLongCodes
                        // and allowLonger at 1, l may range from codeLength to 64; when codeLength
                        // equals maxWordLength * 2 and allowLonger is 0, l must equal it and
                        // length(c)*2=l is added; otherwise l must equal codeLength. Later groups
                        // make the same choice prefixed with " or ".
                        if (groupCount == 0) {
                            if (codeLength >= 10 && allowLongCodes == 1 && allowLonger == 1) {
                                rangeBuilder.append("((l >= " + codeLength + " and l <= 64  and B2 >= '" + lowerBound + "'");
                            } else if (codeLength == maxWordLength * 2 && allowLonger == 0) {
                                rangeBuilder.append("((l=" + codeLength + " and B2 >= '" + lowerBound + "' and length(c)*2=l");
                            } else {
                                rangeBuilder.append("((l=" + codeLength + " and B2 >= '" + lowerBound + "'");
                            }
                        } else if (codeLength >= 10 && allowLongCodes == 1 && allowLonger == 1) {
                            rangeBuilder.append(" or ((l >= " + codeLength + " and l<= 64  and B2 >= '" + lowerBound + "'");
                        } else if (codeLength == maxWordLength * 2 && allowLonger == 0) {
                            rangeBuilder.append(" or ((l=" + codeLength + " and B2 >= '" + lowerBound + "' and length(c)*2=l");
                        } else {
                            rangeBuilder.append(" or ((l=" + codeLength + " and B2 >= '" + lowerBound + "'");
                        }
                        // Each code of the group adds a LIKE prefix test, joined with or inside
                        // the group.
                        likeBuilder.append("(b2 like '" + rangeCode + "%')");
                    } else {
                        likeBuilder.append(" or ( b2 like '" + rangeCode + "%')");
                    }
                }
                index++;
                // Stays in the group while more codes remain and the next one is empty or starts
                // with the group prefix; the group closes when the list ends or the prefix
                // changes.
                if (index != sortedRangeCodes.length && (sortedRangeCodes[index].length() <= 0
                        || groupPrefix.equals(sortedRangeCodes[index].substring(0, groupPrefix.length())))
                        || rangeCode.length() <= 0) {
                    continue;
                }
                // The upper bound is the last code of the group with underscores turned into 'z'
                // and ten more 'z's appended, so codes extending it sort below the bound.
                if (rangeCode.indexOf(95) > 0) {
                    rangeCode = rangeCode.replace("_", "z");
                }
                // For sorted codes "zhan", "zhang", "zi" with codeLength 4 (not maxWordLength *
                // 2), the first group reads ((l=4 and B2 >= 'zhan' and B2 <= 'zhangzzzzzzzzzz')
                // and ((b2 like 'zhan%') or ( b2 like 'zhang%'))), and "zi" opens a second group
                // beginning with " or ((l=4".
                rangeBuilder.append(" and B2 <= '" + rangeCode + "zzzzzzzzzz')  and (");
                groupBuilder.append(rangeBuilder).append(likeBuilder).append(")");
                this.conditionBuilder.append(groupBuilder + ")");
                // Starts the next group: its prefix is the next code's first two characters, and
                // the raised groupCount makes its opening clause begin with " or ".
                if (index < sortedRangeCodes.length) {
                    startGroup = 1;
                    groupPrefix = sortedRangeCodes[index].substring(0, 2);
                    groupBuilder.setLength(0);
                    rangeBuilder.setLength(0);
                    likeBuilder.setLength(0);
                    groupCount++;
                }
            }
        }
        // The hits of the assembled condition arrive in queryResults; found is their count.
        int found = queryByCondition(this.conditionBuilder.toString(), syllables);
        int count;
        // Post-filter for schemes 3 and 4 in keyboard mode when the code has more syllables than
        // the expansion covered: the syllables past fixedSegments are checked against per-syllable
        // alternatives with matchSegments.
        if ((getInputScheme() == 4 || getInputScheme() == 3 && isFullKeyboard() || getInputScheme() == 3)
                && keyboardCodeMode == 1 && syllables > fixedSegments) {
            super.copyResults(sortedResults, found, queryResults);
            // One row per uncovered syllable is copied from codeTable starting at tableEnd, which
            // prepareExpansions left just past the segments it expanded; a 10-character code with
            // fixedSegments 3 copies rows tableEnd and tableEnd + 1.
            String[][] alternatives = new String[30][24];
            for (int i = 0; i < code.length() / 2 - fixedSegments; i++) {
                for (int j = 0; j < codeTable[tableEnd + i].length; j++) {
                    alternatives[i][j] = codeTable[tableEnd + i][j];
                }
            }
            count = 0;
            for (int i = 0; i < found; i++) {
                // Compares the typed code and each hit's code from character fixedSegments * 2 up
                // to the typed code's length; matching hits are kept in query order.
                if (codeExpander.matchSegments(code.substring(fixedSegments * 2, code.length()),
                        sortedResults[i].code.substring(fixedSegments * 2, code.length()), alternatives) == 1) {
                    copyEntry(candidates[count], sortedResults[i]);
                    count++;
                }
            }
        } else if ((keyboardCodeMode == 1 && getInputScheme() <= 2 || getInputScheme() == 3 && !isFullKeyboard())
                && code.length() > 6) {
            super.copyResults(sortedResults, found, queryResults);
            count = 0;
            for (int i = 0; i < found; i++) {
                if (codeExpander.matchMask(code.substring(6, code.length()), sortedResults[i].code.substring(6, code.length()),
                        "1111111111111111111111111111111111111111111111111111111111111111") == 1) {
                    copyEntry(candidates[count], sortedResults[i]);
                    count++;
                }
            }
        } else {
            // No post-filter: hits are taken as they are, at most maxCandidates of them.
            if (found > maxCandidates) {
                count = maxCandidates;
            } else {
                count = found;
            }
            copyEntries(candidates, count, queryResults);
        }
        int merged;
        // Hits are merged into resultCandidates from slot 0 and copied back, so candidates and
        // resultCandidates end holding the same list.
        if (count > 0) {
            merged = appendEntries(resultCandidates, 0, candidates, count);
        } else {
            merged = 0;
        }
        if (merged > 0) {
            copyEntries(candidates, merged, resultCandidates);
        }
        return merged;
    }

    /**
     * Looks up one syllable code restricted to the characters in chars, through queryWithChars
     * with the given mode, and leaves the hits in resultCandidates and candidates, returning their
     * count. searchNextWithChar calls it for the syllable after a chosen position.
     */
    private int queryNextWithChars(String code, String mask, String chars, int mode) {
        int merged = 0;
        String fullMask;
        // A mask shorter than the code gets one '1' appended, e.g. mask "1" for code "ba" becomes
        // "11".
        if (mask.length() < code.length()) {
            fullMask = new StringBuilder(String.valueOf(mask)).append('1').toString();
        } else {
            fullMask = mask;
        }
        int found;
        // A pending filterCode skips the fuzzy expansion; searchNextWithChar then passes the
        // filter itself as code, and it is queried literally in the else branch.
        if ((fuzzyEnabled == 1 || keyboardCodeMode == 1) && filterCode.isEmpty()) {
            if (getInputScheme() == 1) {
                codeExpander.expand(code, fullMask, "T_KEYB", 1, 0);
            } else {
                // Schemes 3 and 4 expand the mask over the codes prepareExpansions seeded; for a
                // code of three or more characters each two-character expansion gets the typed
                // remainder, so "ba" and "pa" for code "bai" become "bai" and "pai".
                if (getInputScheme() >= 3) {
                    codeExpander.mode = 0;
                    codeExpander.expandMask(fullMask, "BM_MOHU", 1);
                    if (code.length() >= 3) {
                        scanIndex = 0;
                        while (scanIndex < maxExpansions && codeExpander.codes[scanIndex].length() > 0) {
                            if (codeExpander.codes[scanIndex].length() == 2) {
                                codeExpander.codes[scanIndex].append(code.substring(2, code.length()));
                            }
                            scanIndex++;
                        }
                    }
                } else {
                    codeExpander.expand(code, fullMask, "BM_MOHU", 1, 0);
                }
                // Keyboard mode adds a second pass in expander mode 2 over the keyboard table for
                // codes of three or more characters, unless keyboardType is 3.
                if (code.length() >= 3 && keyboardCodeMode == 1 && keyboardType != 3) {
                    codeExpander.mode = 2;
                    codeExpander.expandMask(fullMask, "T_KEYB", 1);
                }
            }
            codeListBuilder.setLength(0);
            scanIndex = 0;
            while (scanIndex < maxExpansions && codeExpander.codes[scanIndex].length() > 0) {
                if (codeExpander.flags[scanIndex] == 0) {
                    codeListBuilder.append(codeExpander.codes[scanIndex]);
                    codeListBuilder.append(" ");
                }
                scanIndex++;
            }
            // Unflagged expansions are sorted and joined into a quoted IN list such as
            // ('ba','pa'); an empty expansion list gives ('').
            this.sortedCodes = codeListBuilder.toString().split(" ");
            Arrays.sort(this.sortedCodes);
            scanIndex = 0;
            conditionBuilder.setLength(0);
            String[] codes = this.sortedCodes;
            int start = scanIndex;
            while (scanIndex < this.sortedCodes.length) {
                String listCode = this.sortedCodes[scanIndex];
                if (conditionBuilder.length() == 0) {
                    conditionBuilder.append("'" + listCode + "'");
                } else {
                    conditionBuilder.append(",'" + listCode + "'");
                }
                scanIndex++;
            }
            conditionBuilder.insert(0, "(");
            conditionBuilder.append(")");
            found = queryWithChars(conditionBuilder.toString(), chars, mode);
        } else {
            // Without expansion the literal code is the only list element.
            found = queryWithChars("('" + code + "')", chars, mode);
        }
        if (found > 0) {
            // Hits are merged into resultCandidates and mirrored into candidates, as in the other
            // query helpers.
            merged = appendEntries(resultCandidates, 0, queryResults, found);
        }
        if (merged > 0) {
            copyEntries(candidates, merged, resultCandidates);
        }
        return merged;
    }

    /**
     * Same expansion and IN-list construction as queryNextWithChars, but the query goes to
     * queryWithCharList with the quoted character list charList instead of a mode;
     * searchNextWithCharList calls it.
     */
    private int queryNextWithCharList(String code, String mask, String chars, String charList) {
        int merged = 0;
        String fullMask;
        if (mask.length() < code.length()) {
            fullMask = new StringBuilder(String.valueOf(mask)).append('1').toString();
        } else {
            fullMask = mask;
        }
        int found;
        // With filterCode set the caller passes the filter as code, and it is queried literally.
        if ((fuzzyEnabled == 1 || keyboardCodeMode == 1) && filterCode.isEmpty()) {
            if (getInputScheme() == 1) {
                codeExpander.expand(code, fullMask, "T_KEYB", 1, 0);
            } else {
                if (getInputScheme() >= 3) {
                    codeExpander.mode = 0;
                    codeExpander.expandMask(fullMask, "BM_MOHU", 1);
                    if (code.length() >= 3) {
                        scanIndex = 0;
                        while (scanIndex < maxExpansions && codeExpander.codes[scanIndex].length() > 0) {
                            if (codeExpander.codes[scanIndex].length() == 2) {
                                codeExpander.codes[scanIndex].append(code.substring(2, code.length()));
                            }
                            scanIndex++;
                        }
                    }
                } else {
                    codeExpander.expand(code, fullMask, "BM_MOHU", 1, 0);
                }
                if (code.length() >= 3 && keyboardCodeMode == 1 && keyboardType != 3) {
                    codeExpander.mode = 2;
                    codeExpander.expandMask(fullMask, "T_KEYB", 1);
                }
            }
            codeListBuilder.setLength(0);
            scanIndex = 0;
            while (scanIndex < maxExpansions && codeExpander.codes[scanIndex].length() > 0) {
                if (codeExpander.flags[scanIndex] == 0) {
                    codeListBuilder.append(codeExpander.codes[scanIndex]);
                    codeListBuilder.append(" ");
                }
                scanIndex++;
            }
            this.sortedCodes = codeListBuilder.toString().split(" ");
            Arrays.sort(this.sortedCodes);
            scanIndex = 0;
            conditionBuilder.setLength(0);
            String[] codes = this.sortedCodes;
            int start = scanIndex;
            while (scanIndex < this.sortedCodes.length) {
                String listCode = this.sortedCodes[scanIndex];
                if (conditionBuilder.length() == 0) {
                    conditionBuilder.append("'" + listCode + "'");
                } else {
                    conditionBuilder.append(",'" + listCode + "'");
                }
                scanIndex++;
            }
            conditionBuilder.insert(0, "(");
            conditionBuilder.append(")");
            found = queryWithCharList(conditionBuilder.toString(), chars, charList);
        } else {
            found = queryWithCharList("('" + code + "')", chars, charList);
        }
        if (found > 0) {
            merged = appendEntries(resultCandidates, 0, queryResults, found);
        }
        if (merged > 0) {
            copyEntries(candidates, merged, resultCandidates);
        }
        return merged;
    }

    // Builds a query on syllable initials into conditionBuilder; the returned string is always empty
    private String buildInitialsCondition(String code, int syllables, int allowLonger) {
        // Rounded-up even length, as in queryByCodeRanges.
        int codeLength = (code.length() + 1) / 2 * 2;
        conditionBuilder.setLength(0);
        groupBuilder.setLength(0);
        rangeBuilder.setLength(0);
        likeBuilder.setLength(0);
        int initialsOnly;
        // The code counts as initials only when removing underscores leaves one character per
        // syllable: "x_y_" with 2 syllables leaves "xy" and sets the flag.
        if (code.replaceAll("_", "").length() == syllables) {
            initialsOnly = 1;
        } else {
            initialsOnly = 0;
        }
        // Reads the sorted expansions the caller stored in sortedRangeCodes.
        for (int i = 0; i < sortedRangeCodes.length; i++) {
            String rangeCode = sortedRangeCodes[i];
            if (rangeCode.length() > 0) {
                String initials = "";
                // Takes the characters at indexes 0, 2 and 4 of the first six characters, one per
                // syllable: "x_y_" yields "xy".
                int length = rangeCode.length();
                if (length > 6) {
                    length = 6;
                }
                scanIndex = 0;
                while (scanIndex < length) {
                    initials = new StringBuilder(String.valueOf(initials)).append(rangeCode.substring(scanIndex, scanIndex + 1)).toString();
                    scanIndex += 2;
                }
                // Builds a comma-separated quoted list for the b1 IN test.
                if (rangeBuilder.length() > 0) {
                    rangeBuilder.append(",");
                }
                if (initials.length() > 0) {
                    rangeBuilder.append("'").append(initials).append("'");
                }
                // LIKE prefix tests are added only when the code holds more than initials or has
                // more than three syllables; otherwise the IN test on initials alone selects rows.
                if (initialsOnly != 1 || syllables > 3) {
                    if (likeBuilder.length() == 0) {
                        likeBuilder.append("(b2 like '").append(rangeCode).append("%')");
                        continue;
                    }
                    likeBuilder.append(" or (b2 like '").append(rangeCode).append("%')");
                }
            }
        }
        if (likeBuilder.length() > 0) {
            likeBuilder.insert(0, " and (").append(")");
        }
        if (rangeBuilder.length() > 0) {
            rangeBuilder.insert(0, "b1 in (").append(")");
        }
        // The same three length clauses as in queryByCodeRanges, placed in front of the IN test.
        if (codeLength >= 10 && allowLongCodes == 1 && allowLonger == 1) {
            rangeBuilder.insert(0, "(l >= " + codeLength + " and l <= 64) and  ");
        } else if (codeLength == maxWordLength * 2 && allowLonger == 0) {
            rangeBuilder.insert(0, " l = " + codeLength + "  and  ").append(" and length(c)*2=l");
        } else {
            rangeBuilder.insert(0, " l = " + codeLength + "  and ");
        }
        // Two-syllable initials-only codes also get the fixed clause " and p <18000 ".
        if (initialsOnly == 1 && syllables == 2) {
            likeBuilder.append(" and p <18000 ");
        }
        // For "x_y_" with one expansion and codeLength 4 (not maxWordLength * 2) the condition
        // becomes "( l = 4  and b1 in ('xy') and p <18000 )".
        groupBuilder.append("(").append(rangeBuilder).append(likeBuilder).append(")");
        conditionBuilder.append(groupBuilder);
        return "";
    }

    /**
     * Gives every slot of the segment tables and the used candidate arrays its own object, so
     * copyEntry can overwrite fields without a change in one array showing in another, and loops
     * that read .word never meet null.
     */
    private void initArrays() {
        for (int len = 0; len < maxWordLength; len++) {
            for (int pos = 0; pos < segmentLimit; pos++) {
                SegmentEntry entry = new SegmentEntry();
                entry.word = "";
                entry.code = "";
                // noFrequency marks an empty segment cell; computeBestPath and buildItemList skip
                // such cells.
                entry.frequency = noFrequency;
                entry.selected = 0;
                segmentTable[len][pos] = entry;
                SegmentEntry backup = new SegmentEntry();
                backup.word = "";
                backup.code = "";
                backup.frequency = noFrequency;
                backup.selected = 0;
                segmentBackup[len][pos] = backup;
                // Clears item row len; the call repeats for each pos, leaving rows 0 to
                // maxWordLength - 1 reset.
                clearItemRow(len);
            }
        }
        for (int i = 0; i < maxCandidates; i++) {
            WordEntry candidate = new WordEntry(i, "", "", 0, "", "");
            WordEntry result = new WordEntry(i, "", "", 0, "", "");
            WordEntry temp = new WordEntry(i, "", "", 0, "", "");
            candidates[i] = candidate;
            resultCandidates[i] = result;
            tempCandidates[i] = temp;
            WordEntry suffix = new WordEntry(i, "", "", 0, "", "");
            suffixCandidates[i] = suffix;
            WordEntry word = new WordEntry(i, "", "", 0, "", "");
            wordCandidates[i] = word;
            WordEntry prefix = new WordEntry(i, "", "", 0, "", "");
            prefixCandidates[i] = prefix;
            WordEntry fallback = new WordEntry(i, "", "", 0, "", "");
            fallbackCandidates[i] = fallback;
        }
        scanIndex = 0;
        while (scanIndex < maxCandidates) {
            WordEntry recent = new WordEntry(scanIndex, "", "", 0, "", "");
            recentCandidates[scanIndex] = recent;
            scanIndex++;
        }
    }

    /**
     * Resets one end position of the item arrays to noFrequency and empty strings, so
     * buildItemList treats every row there as unused.
     */
    private void clearItemRow(int row) {
        for (int i = 0; i < maxItemRows; i++) {
            itemFrequencies[row][i] = noFrequency;
            itemWords[row][i] = "";
            itemCodes[row][i] = "";
            itemSegmentLengths[row][i] = "";
        }
    }

    /**
     * For one syllable, adds a copy of each existing expansion with that syllable's two characters
     * replaced by each two-character alternative in its codeTable row; offset is the syllable's
     * position inside the expanded codes.
     */
    private void expandSegmentAlternatives(int segment, int offset) {
        // The count is read once, so expansions added by this call are not expanded again for the
        // same syllable.
        int count = codeExpander.count;
        // Column 0 is the primary code already in the base expansion; the scan stops at a null
        // cell or the first cell not two characters long.
        for (int i = 1; i < 24 && codeTable[segment][i] != null && codeTable[segment][i].length() == 2; i++) {
            for (int j = 0; j < count; j++) {
                // With expansion "abcd", offset 1 and alternative "ef": head "ab", tail "" and the
                // added code "abef".
                String head = offset > 0 ? codeExpander.codes[j].substring(0, offset * 2) : "";
                String tail = offset * 2 + 2 >= codeExpander.codes[j].length() ? ""
                        : codeExpander.codes[j].substring(offset * 2 + 2, codeExpander.codes[j].length());
                String expanded = new StringBuilder(String.valueOf(head)).append(codeTable[segment][i]).append(tail).toString();
                // Ends this alternative's pass once the expander holds maxExpansions codes; later
                // alternatives meet the same check.
                if (codeExpander.count >= maxExpansions) {
                    break;
                }
                codeExpander.add(expanded);
            }
        }
    }

    /**
     * Sets priority on the first count entries that have a word; empty entries in that range are
     * left unchanged.
     */
    public static void markEntries(WordEntry[] entries, int priority, int count) {
        for (int i = 0; i < count; i++) {
            if (!entries[i].word.isEmpty()) {
                entries[i].priority = priority;
            }
        }
    }

    /**
     * Reads the last digit of the path-length string for the code's last full syllable, i.e. the
     * syllable length of the best path's final segment. A 5-character code reads
     * pathSegmentLengths[1]; "12" gives 2 and an empty string gives 0. Depends on computeBestPath
     * having filled that entry.
     */
    private int lastSegmentLength(String code) {
        return pathSegmentLengths[code.length() / 2 - 1].length() == 0 ? 0
                : Integer.parseInt(pathSegmentLengths[code.length() / 2 - 1]
                .substring(pathSegmentLengths[code.length() / 2 - 1].length() - 1, pathSegmentLengths[code.length() / 2 - 1].length()));
    }

    /**
     * Mode 1 upper-cases whole words, mode 2 only the first character; other modes change nothing.
     * resultCandidates receives the same word.
     */
    private void applyCapitalization(int count) {
        for (int i = 0; i < count; i++) {
            if (capitalization == 1) {
                candidates[i].word = candidates[i].word.toUpperCase();
                resultCandidates[i].word = candidates[i].word;
            } else if (capitalization == 2) {
                candidates[i].word = new StringBuilder(String.valueOf(candidates[i].word.substring(0, 1).toUpperCase()))
                        .append(candidates[i].word.substring(1, candidates[i].word.length())).toString();
                resultCandidates[i].word = candidates[i].word;
            }
        }
    }

    /**
     * True when any syllable from from to to - 1 carries a lock. A one-syllable range, from == to
     * - 1, returns false without checking: (3, 4) is never locked, while (2, 4) checks syllables 2
     * and 3.
     */
    private boolean hasLockedSegment(int from, int to) {
        boolean locked = false;
        if (from != to - 1) {
            for (; from <= to - 1; from++) {
                if (segmentLocks[from] > 0) {
                    return true;
                }
            }
            return locked;
        }
        return locked;
    }

    /**
     * True when any character of word appears in chars; otherwise defers to matchesCharList with
     * condition.
     */
    private boolean matchesAnyChar(String word, String chars, String condition) {
        boolean matched = false;
        int i = 0;
        int found;
        while (true) {
            if (i >= word.length()) {
                found = 0;
                break;
            }
            if (chars.indexOf(word.substring(i, i + 1)) >= 0) {
                found = 1;
                break;
            }
            i++;
        }
        if (found > 0) {
            matched = true;
        } else if (super.matchesCharList(word, condition)) {
            matched = true;
        }
        return matched;
    }

    /**
     * Copies field values rather than references, so later changes to segmentTable leave the
     * backup intact until restoreSegments copies them back.
     */
    public final void backupSegments() {
        for (int len = 0; len < maxWordLength; len++) {
            for (int pos = 0; pos < segmentLimit; pos++) {
                segmentBackup[len][pos].word = segmentTable[len][pos].word;
                segmentBackup[len][pos].code = segmentTable[len][pos].code;
                segmentBackup[len][pos].frequency = segmentTable[len][pos].frequency;
                segmentBackup[len][pos].selected = segmentTable[len][pos].selected;
            }
        }
    }

    /**
     * Copies back into the existing objects, so references held to segmentTable entries stay
     * valid.
     */
    public final void restoreSegments() {
        for (int len = 0; len < maxWordLength; len++) {
            for (int pos = 0; pos < segmentLimit; pos++) {
                segmentTable[len][pos].word = segmentBackup[len][pos].word;
                segmentTable[len][pos].code = segmentBackup[len][pos].code;
                segmentTable[len][pos].frequency = segmentBackup[len][pos].frequency;
                segmentTable[len][pos].selected = segmentBackup[len][pos].selected;
            }
        }
    }

    /**
     * Blanks code, word and extra in the three working arrays; frequency and other fields remain,
     * but every reader stops at the first empty word.
     */
    final void clearCandidates() {
        for (int i = 0; i < maxCandidates; i++) {
            candidates[i].code = "";
            candidates[i].word = "";
            candidates[i].extra = "";
            resultCandidates[i].code = "";
            resultCandidates[i].word = "";
            resultCandidates[i].extra = "";
            tempCandidates[i].code = "";
            tempCandidates[i].word = "";
            tempCandidates[i].extra = "";
        }
    }

    /**
     * Full reset for new input: segment tables and backups, path strings, item counts, segment
     * bounds, locks, best-path words and codes, and the three link lists. candidates itself is
     * cleared by clearCandidates at the start of each search.
     */
    public final void resetSegments() {
        for (int len = 0; len < maxWordLength; len++) {
            for (int pos = 0; pos < segmentLimit; pos++) {
                segmentTable[len][pos].word = "";
                segmentTable[len][pos].code = "";
                segmentTable[len][pos].frequency = noFrequency;
                segmentTable[len][pos].selected = 0;
                segmentBackup[len][pos].word = "";
                segmentBackup[len][pos].code = "";
                segmentBackup[len][pos].frequency = noFrequency;
                segmentBackup[len][pos].selected = 0;
            }
        }
        for (int i = 0; i < segmentLimit; i++) {
            pathSegmentLengths[i] = "";
            pathDisplayCodes[i] = "";
            pathCapitalizedCodes[i] = "";
            pathRawCodes[i] = "";
            itemCounts[i] = 0;
            segmentEnds[i] = 0;
            segmentStarts[i] = 0;
            segmentLocks[i] = 0;
        }
        bestPathWords = "";
        bestPathCodes = "";
        scanIndex = 0;
        while (scanIndex < maxCandidates) {
            suffixCandidates[scanIndex].code = "";
            suffixCandidates[scanIndex].word = "";
            suffixCandidates[scanIndex].extra = "";
            prefixCandidates[scanIndex].code = "";
            prefixCandidates[scanIndex].word = "";
            prefixCandidates[scanIndex].extra = "";
            fallbackCandidates[scanIndex].code = "";
            fallbackCandidates[scanIndex].word = "";
            fallbackCandidates[scanIndex].extra = "";
            scanIndex++;
        }
    }

    /**
     * Offers words for the syllable after a chosen position, restricted by chars and mode,
     * together with link-list words that connect to the hits. With record 1 the top result is
     * written into segmentTable and locks are updated. Returns the count left in candidates and
     * resultCandidates.
     */
    public final int searchNextWithChar(int record, String code, int position, String chars, int mode) {
        clearCandidates();
        int matched = 0;
        String lastCode;
        String lastMask;
        // Outside suffix mode, unless position is the end of an odd-length code, the syllable at
        // position is used: code "abcd" with position 2 gives "cd" and seeds syllable 1. Otherwise
        // the last two characters are used, with the two mask characters before position followed
        // by "11".
        if (suffixMatchMode != 1 && (code.length() != position || code.length() % 2 != 1)) {
            lastCode = code.substring(position, position + 2);
            lastMask = new StringBuilder(String.valueOf(codeMask)).append("11111111").toString().substring(position, position + 2);
            prepareExpansions(position / 2, position / 2 + 1);
        } else {
            lastCode = code.substring(code.length() - 2, code.length());
            String maskPrefix = new StringBuilder(String.valueOf(codeMask)).append("11111111").toString().substring(0, position);
            lastMask = new StringBuilder(String.valueOf(maskPrefix.substring(maskPrefix.length() - 2, maskPrefix.length()))).append("11").toString();
            prepareExpansions(code.length() / 2 - 1, code.length() / 2);
        }
        int count;
        // A pending filterCode replaces the syllable and is queried with mask "00".
        if (!filterCode.isEmpty()) {
            count = queryNextWithChars(filterCode, "00", chars, mode);
        } else {
            count = queryNextWithChars(lastCode, lastMask, chars, mode);
        }
        // Chain filter: the link list's leading run of entries of two or more syllables is skipped
        // and the rest copied over candidates; resultCandidates still holds the query hits, so
        // only link entries whose word occurs in the hits' concatenation survive. With hits "A"
        // and "B", link entry "B" stays and "C" is dropped.
        if (getInputScheme() >= 3 && chainMode == 1 && chainActive == 1) {
            int longCount;
            if (suffixMatchMode == 1) {
                longCount = countWithLengthAtLeast(suffixCandidates, 2);
                appendEntriesFrom(candidates, 0, suffixCandidates, longCount, maxCandidates - longCount);
            } else {
                longCount = countWithLengthAtLeast(prefixCandidates, 2);
                appendEntriesFrom(candidates, 0, prefixCandidates, longCount, maxCandidates - longCount);
            }
            String chainWords = "";
            for (int i = 0; i < count && !resultCandidates[i].word.isEmpty(); i++) {
                chainWords = new StringBuilder(String.valueOf(chainWords)).append(resultCandidates[i].word).toString();
            }
            count = 0;
            for (int i = 0; i < maxCandidates - longCount && !candidates[i].word.isEmpty(); i++) {
                if (chainWords.indexOf(candidates[i].word) >= 0) {
                    copyEntry(resultCandidates[count], candidates[i]);
                    count++;
                }
            }
            // Empty entries after the kept ones end both lists; at maxCandidates no terminator
            // fits.
            if (count < maxCandidates) {
                resultCandidates[count].word = "";
                resultCandidates[count].code = "";
            }
            copyEntries(candidates, count, resultCandidates);
            if (count < maxCandidates) {
                candidates[count].word = "";
                candidates[count].code = "";
            }
        }
        // All hit words concatenated; the link tests below look single characters up in this
        // string.
        String foundWords = "";
        for (int i = 0; i < count; i++) {
            foundWords = new StringBuilder(String.valueOf(foundWords)).append(candidates[i].word).toString();
        }
        // Suffix mode: with matchNextChar, suffix entries passing matchesChars are kept; otherwise
        // those whose last character occurs among the hit words. The scan stops at the first entry
        // shorter than two characters.
        if (suffixMatchMode == 1) {
            if (matchNextChar == 1) {
                matched = 0;
                for (int i = 0; i < maxCandidates; i++) {
                    if (suffixCandidates[i].word.length() < 2) {
                        break;
                    }
                    if (matchesChars(suffixCandidates[i].word, chars, mode)) {
                        int accepted = 1;
                        // With a filter, the entry's last two code characters must equal it.
                        if (!filterCode.isEmpty()) {
                            accepted = suffixCandidates[i].code.substring(suffixCandidates[i].code.length() - 2, suffixCandidates[i].code.length()).equals(filterCode) ? 1 : 0;
                        }
                        if (accepted == 1) {
                            copyEntry(tempCandidates[matched], suffixCandidates[i]);
                            matched++;
                        }
                    }
                }
            } else if (foundWords.length() > 0) {
                for (int i = 0; i < maxCandidates; i++) {
                    if (suffixCandidates[i].word.length() < 2) {
                        break;
                    }
                    if (foundWords.indexOf(suffixCandidates[i].word.substring(suffixCandidates[i].word.length() - 1, suffixCandidates[i].word.length())) >= 0) {
                        int accepted = 1;
                        if (!filterCode.isEmpty()) {
                            accepted = suffixCandidates[i].code.substring(suffixCandidates[i].code.length() - 2, suffixCandidates[i].code.length()).equals(filterCode) ? 1 : 0;
                        }
                        if (accepted == 1) {
                            copyEntry(tempCandidates[matched], suffixCandidates[i]);
                            matched++;
                        }
                    }
                }
            }
        } else if (matchNextChar == 1) {
            for (int i = 0; i < maxCandidates; i++) {
                if (prefixCandidates[i].word.length() >= 2) {
                    // Operator precedence groups this as (cache enabled and type "Z") or
                    // matchesChars.
                    if (isWordCacheEnabled() && prefixCandidates[i].type.equals("Z") || matchesChars(prefixCandidates[i].word, chars, mode)) {
                        int accepted = 1;
                        if (!filterCode.isEmpty()) {
                            accepted = prefixCandidates[i].code.substring(0, 2).equals(filterCode) ? 1 : 0;
                        }
                        if (accepted == 1) {
                            copyEntry(tempCandidates[matched], prefixCandidates[i]);
                            matched++;
                        }
                    }
                } else if (!isWordCacheEnabled() || prefixCandidates[i].word.length() <= 0) {
                    break;
                }
            }
        } else if (foundWords.length() > 0 || isWordCacheEnabled()) {
            for (int i = 0; i < maxCandidates; i++) {
                if (prefixCandidates[i].word.length() >= 2) {
                    if (isWordCacheEnabled() && prefixCandidates[i].type.equals("Z") || foundWords.indexOf(prefixCandidates[i].word.substring(0, 1)) >= 0
                            || matchesChars(prefixCandidates[i].word.substring(0, 1), chars, mode)) {
                        copyEntry(tempCandidates[matched], prefixCandidates[i]);
                        matched++;
                    }
                } else if (!isWordCacheEnabled() || prefixCandidates[i].word.length() <= 0) {
                    break;
                }
            }
        }
        int total;
        // Grouped as (cache enabled, cachePriority 0, first prefix entry one syllable and first
        // linked entry two syllables) or first linked entry of type "Z". Then linked entries go
        // after the leading single-syllable hits, at most four: with six such hits they follow the
        // fourth. Otherwise linked entries come first and the hits follow.
        if (isWordCacheEnabled() && cachePriority == 0 && prefixCandidates[0].length == 1 && tempCandidates[0].length == 2 || tempCandidates[0].type.equals("Z")) {
            int singleCount = countWithLength(candidates, 1);
            int insertAt = singleCount > 4 ? 4 : singleCount;
            int inserted = insertEntries(candidates, count, tempCandidates, matched, insertAt);
            total = copyEntries(tempCandidates, inserted, candidates);
        } else {
            total = appendEntries(tempCandidates, matched, candidates, count);
        }
        // With the word cache enabled, a first linked entry of type "Z" makes the returned count
        // zero.
        if (isWordCacheEnabled() && tempCandidates[0].type.equals("Z")) {
            total = 0;
        }
        // Recording writes the top entry at row length - 1. In suffix mode or at the end of an odd
        // code the word ends at position: position 6 with a two-syllable entry writes column 1,
        // clears locks under the old first suffix entry and sets lock 2 on syllables 1 and 2.
        // Otherwise the word starts at syllable position / 2.
        if (record == 1 && total > 0) {
            if (suffixMatchMode == 1 || code.length() == position && code.length() % 2 == 1) {
                segmentTable[tempCandidates[0].length - 1][position / 2 - tempCandidates[0].length].word = tempCandidates[0].word;
                segmentTable[tempCandidates[0].length - 1][position / 2 - tempCandidates[0].length].code = tempCandidates[0].code;
                segmentTable[tempCandidates[0].length - 1][position / 2 - tempCandidates[0].length].frequency = tempCandidates[0].frequency;
                segmentTable[tempCandidates[0].length - 1][position / 2 - tempCandidates[0].length].selected = 1;
                // Negative indices, from an old suffix entry longer than the span before position,
                // are skipped.
                for (int i = position / 2 - suffixCandidates[0].length; i < position / 2; i++) {
                    if (i >= 0) {
                        segmentLocks[i] = 0;
                    }
                }
                for (int i = position / 2 - tempCandidates[0].length; i < position / 2; i++) {
                    segmentLocks[i] = 2;
                }
            } else {
                segmentTable[tempCandidates[0].length - 1][position / 2].word = tempCandidates[0].word;
                segmentTable[tempCandidates[0].length - 1][position / 2].code = tempCandidates[0].code;
                segmentTable[tempCandidates[0].length - 1][position / 2].frequency = tempCandidates[0].frequency;
                segmentTable[tempCandidates[0].length - 1][position / 2].selected = 1;
            }
        }
        // The merged list becomes the visible result in candidates and resultCandidates.
        copyEntries(candidates, total, tempCandidates);
        copyEntries(resultCandidates, total, candidates);
        // For schemes 3 and 4 with chaining on, or auto chaining without a filter, the result plus
        // one empty terminator becomes the new link list and chainActive turns on; an empty result
        // turns it off and clears the chain strings.
        if (getInputScheme() >= 3 && (chainMode == 1 || filterCode.isEmpty() && autoChain == 1)) {
            int end;
            if (total < maxCandidates) {
                candidates[total].word = "";
                candidates[total].code = "";
                end = total + 1;
            } else {
                end = total;
            }
            if (suffixMatchMode == 1) {
                copyEntries(suffixCandidates, end, candidates);
            } else {
                copyEntries(prefixCandidates, end, candidates);
            }
            chainActive = 1;
            if (total == 0) {
                chainActive = 0;
                chainWord = "";
                chainNextChar = "";
                chainCode = "";
            }
        }
        return total;
    }

    /**
     * Variant of searchNextWithChar where the restriction is a quoted character list: the query
     * goes through queryNextWithCharList with mask "11", and link entries are tested with
     * matchesAnyChar against the unquoted characters, falling back to the list condition chars.
     */
    public final int searchNextWithCharList(int record, String code, int position, String chars, String charList) {
        clearCandidates();
        int matched = 0;
        String lastCode;
        // Chooses which syllable prepareExpansions seeds, by the same rule as searchNextWithChar.
        if (suffixMatchMode != 1 && (code.length() != position || code.length() % 2 != 1)) {
            lastCode = code.substring(position, position + 2);
            new StringBuilder(String.valueOf(codeMask)).append("1111111111").toString().substring(position, position + 2);
            prepareExpansions(position / 2, position / 2 + 1);
        } else {
            lastCode = code.substring(code.length() - 2, code.length());
            String maskPrefix = new StringBuilder(String.valueOf(codeMask)).append("1111111111").toString().substring(0, position);
            new StringBuilder(String.valueOf(maskPrefix.substring(maskPrefix.length() - 2, maskPrefix.length()))).append("11").toString();
            prepareExpansions(code.length() / 2 - 1, code.length() / 2);
        }
        int count;
        if (!filterCode.isEmpty()) {
            count = queryNextWithCharList(filterCode, "00", chars, charList);
        } else {
            count = queryNextWithCharList(lastCode, "11", chars, charList);
        }
        if (getInputScheme() >= 3 && chainMode == 1 && chainActive == 1) {
            int longCount;
            if (suffixMatchMode == 1) {
                longCount = countWithLengthAtLeast(suffixCandidates, 2);
                appendEntriesFrom(candidates, 0, suffixCandidates, longCount, maxCandidates - longCount);
            } else {
                longCount = countWithLengthAtLeast(prefixCandidates, 2);
                appendEntriesFrom(candidates, 0, prefixCandidates, longCount, maxCandidates - longCount);
            }
            String chainWords = "";
            for (int i = 0; i < count && !resultCandidates[i].word.isEmpty(); i++) {
                chainWords = new StringBuilder(String.valueOf(chainWords)).append(resultCandidates[i].word).toString();
            }
            count = 0;
            for (int i = 0; i < maxCandidates - longCount && !candidates[i].word.isEmpty(); i++) {
                if (chainWords.indexOf(candidates[i].word) >= 0) {
                    copyEntry(resultCandidates[count], candidates[i]);
                    count++;
                }
            }
            if (count < maxCandidates) {
                resultCandidates[count].word = "";
                resultCandidates[count].code = "";
            }
            copyEntries(candidates, count, resultCandidates);
            if (count < maxCandidates) {
                candidates[count].word = "";
                candidates[count].code = "";
            }
        }
        // Removes quotes and commas, then the first and last characters, which are the
        // parentheses: "('a','b')" becomes "ab".
        String strippedList = charList.replaceAll("'", "").replaceAll(",", "");
        String plainChars = strippedList.substring(1, strippedList.length() - 1);
        String foundWords = "";
        for (int i = 0; i < count; i++) {
            foundWords = new StringBuilder(String.valueOf(foundWords)).append(candidates[i].word).toString();
        }
        if (suffixMatchMode == 1) {
            if (matchNextChar == 1) {
                matched = 0;
                for (int i = 0; i < maxCandidates; i++) {
                    // Suffix entries whose code has two characters or fewer also end the scan.
                    if (suffixCandidates[i].word.length() < 2 || suffixCandidates[i].code.length() <= 2) {
                        break;
                    }
                    if (matchesAnyChar(suffixCandidates[i].word, plainChars, chars)) {
                        int accepted = 1;
                        if (!filterCode.isEmpty()) {
                            accepted = suffixCandidates[i].code.substring(suffixCandidates[i].code.length() - 2, suffixCandidates[i].code.length()).equals(filterCode) ? 1 : 0;
                        }
                        if (accepted == 1) {
                            copyEntry(tempCandidates[matched], suffixCandidates[i]);
                            matched++;
                        }
                    }
                }
            } else if (foundWords.length() > 0) {
                for (int i = 0; i < maxCandidates; i++) {
                    if (suffixCandidates[i].word.length() < 2 || suffixCandidates[i].code.length() <= 2) {
                        break;
                    }
                    // Without matchNextChar an entry links when its last character occurs among
                    // the hit words or passes matchesAnyChar.
                    if (foundWords.indexOf(suffixCandidates[i].word.substring(suffixCandidates[i].word.length() - 1, suffixCandidates[i].word.length())) >= 0
                            || matchesAnyChar(suffixCandidates[i].word.substring(suffixCandidates[i].word.length() - 1, suffixCandidates[i].word.length()), plainChars, chars)) {
                        int accepted = 1;
                        if (!filterCode.isEmpty()) {
                            accepted = suffixCandidates[i].code.substring(suffixCandidates[i].code.length() - 2, suffixCandidates[i].code.length()).equals(filterCode) ? 1 : 0;
                        }
                        if (accepted == 1) {
                            copyEntry(tempCandidates[matched], suffixCandidates[i]);
                            matched++;
                        }
                    }
                }
            }
        } else if (matchNextChar == 1) {
            // Here a long prefix entry failing matchesAnyChar ends the scan unless the word cache
            // is enabled, while short entries are skipped without ending it.
            for (int i = 0; i < maxCandidates; i++) {
                if (prefixCandidates[i].word.length() >= 2) {
                    if (matchesAnyChar(prefixCandidates[i].word, plainChars, chars)) {
                        int accepted = 1;
                        if (!filterCode.isEmpty()) {
                            accepted = prefixCandidates[i].code.substring(0, 2).equals(filterCode) ? 1 : 0;
                        }
                        if (accepted == 1) {
                            copyEntry(tempCandidates[matched], prefixCandidates[i]);
                            matched++;
                        }
                    } else if (!isWordCacheEnabled() || prefixCandidates[i].word.length() <= 0) {
                        break;
                    }
                }
            }
        } else if (foundWords.length() > 0 || isWordCacheEnabled()) {
            for (int i = 0; i < maxCandidates; i++) {
                if (prefixCandidates[i].word.length() >= 2) {
                    if (isWordCacheEnabled() && prefixCandidates[i].type.equals("Z") || foundWords.indexOf(prefixCandidates[i].word.substring(0, 1)) >= 0
                            || matchesAnyChar(prefixCandidates[i].word.substring(0, 1), plainChars, chars)) {
                        copyEntry(tempCandidates[matched], prefixCandidates[i]);
                        matched++;
                    }
                } else if (!isWordCacheEnabled() || prefixCandidates[i].word.length() <= 0) {
                    break;
                }
            }
        }
        int total;
        // The same insert-or-append merge as in searchNextWithChar, followed by the same recording
        // and link-list steps.
        if (isWordCacheEnabled() && cachePriority == 0 && prefixCandidates[0].length == 1 && tempCandidates[0].length == 2 || tempCandidates[0].type.equals("Z")) {
            int singleCount = countWithLength(candidates, 1);
            int insertAt = singleCount > 4 ? 4 : singleCount;
            int inserted = insertEntries(candidates, count, tempCandidates, matched, insertAt);
            total = copyEntries(tempCandidates, inserted, candidates);
        } else {
            total = appendEntries(tempCandidates, matched, candidates, count);
        }
        if (isWordCacheEnabled() && tempCandidates[0].type.equals("Z")) {
            total = 0;
        }
        if (record == 1 && total > 0) {
            if (suffixMatchMode == 1 || code.length() == position && code.length() % 2 == 1) {
                segmentTable[tempCandidates[0].length - 1][position / 2 - tempCandidates[0].length].word = tempCandidates[0].word;
                segmentTable[tempCandidates[0].length - 1][position / 2 - tempCandidates[0].length].code = tempCandidates[0].code;
                segmentTable[tempCandidates[0].length - 1][position / 2 - tempCandidates[0].length].frequency = tempCandidates[0].frequency;
                segmentTable[tempCandidates[0].length - 1][position / 2 - tempCandidates[0].length].selected = 1;
                for (int i = position / 2 - suffixCandidates[0].length; i < position / 2; i++) {
                    if (i >= 0) {
                        segmentLocks[i] = 0;
                    }
                }
                for (int i = position / 2 - tempCandidates[0].length; i < position / 2; i++) {
                    segmentLocks[i] = 2;
                }
            } else {
                segmentTable[tempCandidates[0].length - 1][position / 2].word = tempCandidates[0].word;
                segmentTable[tempCandidates[0].length - 1][position / 2].code = tempCandidates[0].code;
                segmentTable[tempCandidates[0].length - 1][position / 2].frequency = tempCandidates[0].frequency;
                segmentTable[tempCandidates[0].length - 1][position / 2].selected = 1;
            }
        }
        copyEntries(candidates, total, tempCandidates);
        copyEntries(resultCandidates, total, candidates);
        if (getInputScheme() >= 3 && (chainMode == 1 || filterCode.isEmpty() && autoChain == 1)) {
            int end;
            if (total < maxCandidates) {
                candidates[total].word = "";
                candidates[total].code = "";
                end = total + 1;
            } else {
                end = total;
            }
            if (suffixMatchMode == 1) {
                copyEntries(suffixCandidates, end, candidates);
            } else {
                copyEntries(prefixCandidates, end, candidates);
            }
            chainActive = 1;
            if (total == 0) {
                chainActive = 0;
                chainWord = "";
                chainNextChar = "";
                chainCode = "";
            }
        }
        return total;
    }

    /**
     * The expander receives the host before the superclass does; the method returns 1.
     */
    @Override
    public int attachHost(EngineHost host) {
        codeExpander.host = host;
        super.attachHost(host);
        return 1;
    }

    /**
     * Main lookup for the typed code. Even codes are searched as trailing segments from longest to
     * shortest; odd codes of three or more characters combine a lookup of the last three
     * characters with link-list words and fallbacks; a one-character code is searched alone. With
     * record 1 top hits go into segmentTable; maskLength is how much of codeMask applies. Returns
     * the merged count in candidates and resultCandidates.
     */
    public final int searchCode(String code, int record, int queryType, int chainStep, int directQuery, int maskLength) {
        String mask = "";
        clearCandidates();
        int found = 0;
        int total;
        // Codes longer than segmentLimit characters return 0 with cleared candidates.
        if (code.length() > segmentLimit) {
            total = 0;
        } else {
            int syllables;
            if (code.length() > segmentLimit * 2) {
                syllables = segmentLimit;
            } else {
                // One syllable per two characters, e.g. 7 characters give 3 syllables; the odd
                // last key is handled separately.
                syllables = code.length() / 2;
            }
            int wordLimit = maxWordLength;
            // Longest segment tried: maxWordLength capped at 8, minus segmentOffset, plus 1; with
            // maxWordLength 10 and segmentOffset 2 this is 7.
            int maxSegment = (wordLimit > 8 ? 8 : wordLimit) - segmentOffset + 1;
            int segments;
            if (syllables >= maxSegment) {
                segments = maxSegment;
            } else {
                segments = syllables;
            }
            if (singleSegmentOnly == 1) {
                segments = 1;
            }
            // In split mode (split flag on, scheme above 1, no keyboard mode, split not disabled,
            // not direct), a non-recording call drops one segment when the whole code is one
            // segment of more than two syllables and bestPathCodes has the code's length; a
            // recording call uses one-syllable segments, raised to two for even codes below.
            if (directQuery == 0 && splitTwoSyllables == 1 && getInputScheme() > 1 && keyboardCodeMode == 0 && splitDisabled == 0) {
                if (record == 0) {
                    if (segments * 2 == code.length() && segments > 2 && bestPathCodes.length() == code.length()) {
                        segments--;
                    }
                } else if (segments > 1) {
                    segments = 1;
                }
            }
            int wasOpen;
            // Opens the dictionary database when it is not already open.
            if (dictionaryHelper.database != null && dictionaryHelper.database.isOpen()) {
                wasOpen = 1;
            } else {
                dictionaryHelper.open();
                wasOpen = 0;
            }
            if (code.length() % 2 == 0) {
                if (directQuery == 0 && splitTwoSyllables == 1 && getInputScheme() > 1 && keyboardCodeMode == 0 && splitDisabled == 0 && record == 1 && code.length() > 2
                        && code.length() / 2 <= maxWordLength) {
                    // Recording split mode uses two segments, and its two-syllable pass takes the
                    // whole code, as chosen below.
                    segments = 2;
                }
                // The whole-code phrase search is skipped for direct queries, for syllable counts
                // outside (minPhraseLength / 2, maxPhraseLength / 2], and when the word cache is
                // enabled and the code has no underscore or only a trailing one; otherwise its
                // hits open tempCandidates.
                if (isWordCacheEnabled() && (!isWordCacheEnabled() || code.indexOf(95) < 0 || code.indexOf(95) == code.length() - 1) || directQuery != 0 || syllables <= minPhraseLength / 2
                        || syllables > maxPhraseLength / 2) {
                    total = 0;
                } else {
                    mask = codeMask;
                    prepareExpansions(0, code.length() / 2);
                    int count = searchSegment(code, queryType, "", mask, code.length() / 2, directQuery, 0);
                    total = appendEntries(tempCandidates, 0, candidates, count);
                }
                // Look up the trailing segments, longest first
                for (int size = segments; size > 0; size--) {
                    // A span containing a locked syllable is not looked up.
                    if (!hasLockedSegment((code.length() + 1) / 2 - size, (code.length() + 1) / 2)) {
                        // When the code has more syllables than maxSegment, the first pass jumps
                        // to size - segmentSkip + 1: with maxSegment 7 and segmentSkip 3 it starts
                        // at 5 and continues down from there.
                        if (directQuery == 0 && syllables > maxSegment && size == maxSegment) {
                            size = size - segmentSkip + 1;
                        }
                        String segmentCode;
                        // In recording split mode the two-syllable pass uses the whole code and
                        // mask.
                        if (directQuery == 0 && splitTwoSyllables == 1 && getInputScheme() > 1 && keyboardCodeMode == 0 && splitDisabled == 0 && segments == 2 && size == 2 && record == 1
                                && code.length() / 2 <= maxWordLength) {
                            segmentCode = code.substring(0, code.length());
                            mask = codeMask.substring(0, codeMask.length());
                        } else {
                            // Otherwise the segment is the trailing size syllables, and its mask
                            // the matching tail of codeMask padded with '1's and cut to
                            // maskLength: size 2 with maskLength 8 takes mask characters 4 to 7.
                            segmentCode = code.substring(code.length() - size * 2, code.length());
                            if (directQuery == 0) {
                                String fullMask = new StringBuilder(String.valueOf(codeMask)).append("1111111111").toString()
                                        .substring(0, maskLength);
                                mask = fullMask.substring(fullMask.length() - size * 2, fullMask.length());
                            }
                        }
                        int count;
                        if (record == 1) {
                            if (directQuery == 0) {
                                if (splitTwoSyllables == 1 && keyboardCodeMode == 0 && splitDisabled == 0 && segments == 2 && size == 2) {
                                    prepareExpansions(0, code.length() / 2);
                                } else {
                                    prepareExpansions((code.length() - size * 2) / 2, code.length() / 2);
                                }
                            }
                            // cachedMiss records a cached negative result, which suppresses the
                            // dictionary query.
                            int cachedMiss = 0;
                            count = 0;
                            // Word cache lookup, only for codes under 10 characters (or when long
                            // codes are not allowed) that are not exactly maxWordLength * 2 long;
                            // an entry below missingFrequency is a hit, anything else a stored
                            // miss.
                            if (isWordCacheEnabled() && (code.length() < 10 || allowLongCodes != 1) && code.length() != maxWordLength * 2
                                    && (cachedEntry = (WordEntry) primaryTable.get(segmentCode)) != null) {
                                if (cachedEntry.frequency < missingFrequency) {
                                    copyEntry(candidates[0], cachedEntry);
                                    count = 1;
                                } else {
                                    cachedMiss = 1;
                                }
                            }
                            // Code cache lookup on the serialized entry. A hit is used only when
                            // reuseCachedEntries is 1 or suffixMatchMode is -1, and the segment
                            // differs from the code's own leading characters of that length, so
                            // the whole code is not answered from it. A stored miss counts only
                            // for segments shorter than the code.
                            if (directQuery == 0 && isCodeCacheEnabled()) {
                                String serialized = (String) quaternaryTable.get(segmentCode);
                                if (serialized != null) {
                                    cachedEntry = new WordEntry();
                                    cachedEntry.parse(serialized);
                                    if (cachedEntry.frequency < missingFrequency) {
                                        if ((reuseCachedEntries == 1 || suffixMatchMode == -1) && !segmentCode.equals(code.substring(0, segmentCode.length()))) {
                                            copyEntry(candidates[0], cachedEntry);
                                            count = 1;
                                        }
                                    } else if (segmentCode.length() < code.length()) {
                                        cachedMiss = 1;
                                    }
                                }
                            }
                            if (count == 0 && cachedMiss == 0) {
                                // allowLonger is 1 for non-direct queries when the code is within
                                // maxWordLength * 2 characters, or has 10 or more with long codes
                                // allowed; otherwise 0.
                                if ((code.length() >= 10 && allowLongCodes == 1 || code.length() <= maxWordLength * 2) && directQuery == 0) {
                                    count = searchSegment(segmentCode, queryType, "", mask, segmentCode.length() / 2, directQuery, 1);
                                } else {
                                    count = searchSegment(segmentCode, queryType, "", mask, segmentCode.length() / 2, directQuery, 0);
                                }
                                // In keyboard mode an empty non-direct result is stored in the
                                // code cache as an entry at missingFrequency, replacing any
                                // earlier one; otherwise candidates[0] is stored through
                                // cacheEntry.
                                if (keyboardCodeMode == 1 && directQuery == 0 && count == 0) {
                                    cachedEntry = new WordEntry(0, "", "", missingFrequency, "", "");
                                    quaternaryTable.remove(segmentCode);
                                    quaternaryTable.put(segmentCode, cachedEntry.serialize());
                                } else if (keyboardCodeMode == 1) {
                                    cacheEntry(segmentCode, candidates[0]);
                                }
                                // The word cache stores misses as well, and stores hits under the
                                // same length limits as the lookup or when the top word is no
                                // longer than its length field; a fresh object keeps the cached
                                // entry apart from the reused candidate slot.
                                if (isWordCacheEnabled() && count == 0) {
                                    primaryTable.put(segmentCode, new WordEntry(0, "", "", missingFrequency, "", ""));
                                } else if (isWordCacheEnabled() && count > 0 && ((code.length() < 10 || allowLongCodes != 1) && code.length() != maxWordLength * 2
                                        || candidates[0].word.length() <= candidates[0].length)) {
                                    cachedEntry = new WordEntry(0, "", "", 0, "", "");
                                    copyEntry(cachedEntry, candidates[0]);
                                    primaryTable.put(segmentCode, cachedEntry);
                                }
                            }
                            // Recent words are promoted only when the segment is the whole code
                            // and the code has at most 8 characters.
                            if (directQuery == 0 && promoteRecent == 1 && segmentCode.equals(code) && recentCandidates[0].word.length() > 0 && code.length() <= 8) {
                                promoteRecentEntries(count);
                            }
                            // The top hit is recorded at row segment syllables - 1 and the column
                            // of its first syllable: an 8-character code with size 2 writes row 1,
                            // column 2. Hits fall to the branches below when the code is long and
                            // the top word exceeds its length field, or on the whole-code pass of
                            // split mode.
                            if (count > 0 && ((code.length() < 10 || allowLongCodes != 1) && code.length() != maxWordLength * 2
                                    || candidates[0].word.length() <= candidates[0].length)
                                    && (directQuery != 0 || splitTwoSyllables != 1 || getInputScheme() <= 1 || keyboardCodeMode != 0 || splitDisabled != 0 || segments != 2 || size != 2)) {
                                segmentTable[segmentCode.length() / 2 - 1][code.length() / 2 - segmentCode.length() / 2].word = candidates[0].word;
                                segmentTable[segmentCode.length() / 2 - 1][code.length() / 2 - segmentCode.length() / 2].code = candidates[0].code;
                                segmentTable[segmentCode.length() / 2 - 1][code.length() / 2 - segmentCode.length() / 2].frequency = candidates[0].frequency;
                            } else if (size == 1) {
                                segmentTable[segmentCode.length() / 2 - 1][code.length() / 2 - segmentCode.length() / 2].word = segmentCode;
                                segmentTable[segmentCode.length() / 2 - 1][code.length() / 2 - segmentCode.length() / 2].code = segmentCode;
                                segmentTable[segmentCode.length() / 2 - 1][code.length() / 2 - segmentCode.length() / 2].frequency = missingFrequency - 1;
                            } else {
                                segmentTable[segmentCode.length() / 2 - 1][code.length() / 2 - segmentCode.length() / 2].word = "";
                                segmentTable[segmentCode.length() / 2 - 1][code.length() / 2 - segmentCode.length() / 2].code = "";
                                segmentTable[segmentCode.length() / 2 - 1][code.length() / 2 - segmentCode.length() / 2].frequency = noFrequency;
                            }
                        } else {
                            // Non-recording calls query with allowLonger 1 and bypass both caches.
                            if (directQuery == 0) {
                                prepareExpansions(code.length() / 2 - segmentCode.length() / 2, code.length() / 2);
                            }
                            count = searchSegment(segmentCode, queryType, "", mask, segmentCode.length() / 2, directQuery, 1);
                        }
                        // Each segment's hits are appended after the earlier ones, longest
                        // segments first.
                        total = appendEntries(tempCandidates, total, candidates, count);
                    }
                }
            } else if (code.length() >= 3) {
                int singleCount;
                int appended;
                // When linking is off for the scheme, the best path's last segment has two or more
                // syllables and this is not a chain step, the lone last key is searched first,
                // unless it is the separator or wildcard key or single keys are disabled.
                if ((linkPrevious == 0 && getInputScheme() >= 2 || getInputScheme() == 1 && linkPreviousKeyboard == 0) && lastSegmentLength(code) >= 2 && chainStep == 0) {
                    String lastKey = code.substring(code.length() - 1, code.length());
                    String lastKeyMask = codeMask.substring(code.length() - 1, code.length());
                    if (!lastKey.substring(0, 1).equals(separatorKey) && singleKeyDisabled != 1 && !lastKey.substring(0, 1).equals(wildcardKey)) {
                        prepareExpansions(code.length() / 2 - lastKey.length() / 2, code.length() / 2);
                        found = searchSegment(lastKey, queryType, "", lastKeyMask, 1, directQuery, 0);
                    } else {
                        found = 0;
                    }
                    appended = appendEntries(tempCandidates, 0, candidates, found);
                    singleCount = found;
                } else {
                    appended = 0;
                    singleCount = 0;
                }
                // Lock check over the last full syllable and the new key: a 7-character code
                // checks syllables 2 and 3.
                boolean lastLocked = hasLockedSegment((code.length() + 1) / 2 - 2, (code.length() + 1) / 2);
                boolean maskLocked;
                // Lock check over the span ending at maskLength: maskLength 7 checks syllables 1
                // and 2.
                if (maskLength >= 5) {
                    maskLocked = hasLockedSegment((maskLength - 5) / 2, maskLength / 2);
                } else {
                    maskLocked = false;
                }
                // The last full syllable plus the new key, e.g. "cdx" for "abcdx".
                String tailCode = code.substring(code.length() - 3, code.length());
                String tailMask;
                // The tail mask is the three mask characters under the tail; on chain steps or a
                // short mask it is the last two characters of the padded mask cut to maskLength,
                // followed by '1'.
                if (codeMask.length() >= 3 && chainStep == 0) {
                    tailMask = codeMask.substring(code.length() - 3, code.length());
                } else {
                    String fullMask = new StringBuilder(String.valueOf(codeMask)).append("111111").toString().substring(0, maskLength);
                    tailMask = new StringBuilder(String.valueOf(fullMask.substring(fullMask.length() - 2, fullMask.length())))
                            .append(oneMask.substring(oneMask.length() - 1, oneMask.length())).toString();
                }
                if (directQuery == 0 && chainStep == 0) {
                    prepareExpansions(code.length() / 2 - tailCode.length() / 2, code.length() / 2);
                }
                if (chainStep == 1) {
                    // Stores the new key for searchWithFilter.
                    chainNextChar = tailCode.substring(2, 3);
                    int tailCount;
                    if (!filterCode.isEmpty()) {
                        // A pending filter replaces the syllable, queried with the new key
                        // appended and mask "001".
                        tailCount = searchSegment(new StringBuilder(String.valueOf(filterCode)).append(tailCode.substring(2, 3)).toString(), 1, "",
                                "001", 1, 0, 0);
                    } else {
                        tailCount = searchSegment(tailCode, queryType, "", tailMask, 1, directQuery, 0);
                    }
                    int kept;
                    // Linking runs when the tail is not locked, or whenever a chain is active.
                    if (!lastLocked || getInputScheme() >= 3 && chainMode == 1 && chainActive == 1) {
                        if (getInputScheme() >= 3 && chainMode == 1 && chainActive == 1) {
                            // Chain filter in the other direction: the link list's entries after
                            // its multi-syllable run are copied over resultCandidates, and only
                            // tail hits whose word occurs among them are kept.
                            int longCount = countWithLengthAtLeast(suffixCandidates, 2);
                            appendEntriesFrom(resultCandidates, 0, suffixCandidates, longCount, maxCandidates - longCount);
                            String chainWords = "";
                            for (int i = 0; i < maxCandidates - longCount && !resultCandidates[i].word.isEmpty(); i++) {
                                chainWords = new StringBuilder(String.valueOf(chainWords)).append(resultCandidates[i].word).toString();
                            }
                            kept = 0;
                            for (int i = 0; i < tailCount; i++) {
                                if (chainWords.indexOf(candidates[i].word) >= 0) {
                                    copyEntry(resultCandidates[kept], candidates[i]);
                                    kept++;
                                }
                            }
                            if (kept < maxCandidates) {
                                resultCandidates[kept].word = "";
                                resultCandidates[kept].code = "";
                            }
                            copyEntries(candidates, kept, resultCandidates);
                        } else {
                            kept = tailCount;
                        }
                        String foundWords = "";
                        for (int i = 0; i < kept; i++) {
                            foundWords = new StringBuilder(String.valueOf(foundWords)).append(candidates[i].word).toString();
                        }
                        // With hits and linking on, suffix entries of two or more syllables link
                        // when the word cache marks them "Z", when their last character occurs
                        // among the hits, or, with next-character matching, when they satisfy the
                        // character condition built for the new key.
                        if (foundWords.length() > 0 && (linkPrevious == 1 && getInputScheme() >= 2 || getInputScheme() == 1 && linkPreviousKeyboard == 1)) {
                            for (int i = 0; i < maxCandidates && suffixCandidates[i].word.length() >= 2; i++) {
                                String nextChars = tailCode.substring(tailCode.length() - 1, tailCode.length());
                                if (matchNextChar == 1 && getInputScheme() >= 2 || getInputScheme() == 1 && matchNextCharKeyboard == 1) {
                                    // In keyboard mode with the last mask character '1', a key
                                    // found in baseChars is paired with its alternateChars
                                    // character unless that is a quote, e.g. key 'k' with
                                    // alternate 'l' gives 'k','l'; variant mode 2 appends
                                    // variantCondition.
                                    if (keyboardCodeMode == 1 && tailMask.substring(tailMask.length() - 1, tailMask.length()).equals("1")) {
                                        int charIndex = baseChars.indexOf(nextChars);
                                        if (charIndex >= 0) {
                                            String charList;
                                            if (charIndex < alternateChars.length() && alternateChars.charAt(charIndex) != '\'') {
                                                charList = "'" + nextChars + "','" + alternateChars.charAt(charIndex) + "'";
                                            } else {
                                                charList = nextChars;
                                            }
                                            if (variantMode == 2) {
                                                nextChars = new StringBuilder(String.valueOf(charList)).append(variantCondition(nextChars)).toString();
                                            } else {
                                                nextChars = charList;
                                            }
                                        }
                                    }
                                    // A single key becomes ('k'); a list is wrapped in
                                    // parentheses.
                                    if (nextChars.length() == 1) {
                                        nextChars = "('" + nextChars + "')";
                                    } else {
                                        nextChars = "(" + nextChars + ")";
                                    }
                                }
                                if (isWordCacheEnabled() && suffixCandidates[i].type.equals("Z") || foundWords.indexOf(suffixCandidates[i].word
                                        .substring(suffixCandidates[i].word.length() - 1, suffixCandidates[i].word.length())) >= 0
                                        || (matchNextChar == 1 && getInputScheme() >= 2 || getInputScheme() == 1 && matchNextCharKeyboard == 1) && matchesCharCondition(suffixCandidates[i].word, nextChars)) {
                                    int accepted = 1;
                                    if (!filterCode.isEmpty()) {
                                        accepted = suffixCandidates[i].code.substring(suffixCandidates[i].code.length() - 2, suffixCandidates[i].code.length())
                                                .equals(filterCode) ? 1 : 0;
                                    }
                                    if (accepted == 1) {
                                        // The linked entry's code gets the new key appended so it
                                        // covers the whole typed tail.
                                        copyEntry(tempCandidates[appended], suffixCandidates[i]);
                                        tempCandidates[appended].code = new StringBuilder(String.valueOf(tempCandidates[appended].code))
                                                .append(tailCode.substring(tailCode.length() - 1, tailCode.length())).toString();
                                        appended++;
                                    }
                                }
                            }
                        } else if (foundWords.length() == 0 && (matchNextChar == 1 && getInputScheme() >= 2 || getInputScheme() == 1 && matchNextCharKeyboard == 1)) {
                            for (int i = 0; i < maxCandidates && suffixCandidates[i].word.length() >= 2; i++) {
                                String nextChars = tailCode.substring(tailCode.length() - 1, tailCode.length());
                                if (keyboardCodeMode == 1 && tailMask.substring(tailMask.length() - 1, tailMask.length()).equals("1")) {
                                    int charIndex = baseChars.indexOf(nextChars);
                                    if (charIndex >= 0) {
                                        String charList;
                                        if (charIndex < alternateChars.length() && alternateChars.charAt(charIndex) != '\'') {
                                            charList = "'" + nextChars + "','" + alternateChars.charAt(charIndex) + "'";
                                        } else {
                                            charList = nextChars;
                                        }
                                        if (variantMode == 2) {
                                            nextChars = new StringBuilder(String.valueOf(charList)).append(variantCondition(nextChars)).toString();
                                        } else {
                                            nextChars = charList;
                                        }
                                    }
                                }
                                String condition = nextChars.length() == 1 ? "('" + nextChars + "')" : "(" + nextChars + ")";
                                if (matchesCharCondition(suffixCandidates[i].word, condition)) {
                                    int accepted = 1;
                                    if (!filterCode.isEmpty()) {
                                        accepted = suffixCandidates[i].code.substring(suffixCandidates[i].code.length() - 2, suffixCandidates[i].code.length())
                                                .equals(filterCode) ? 1 : 0;
                                    }
                                    if (accepted == 1) {
                                        copyEntry(tempCandidates[appended], suffixCandidates[i]);
                                        tempCandidates[appended].code = new StringBuilder(String.valueOf(tempCandidates[appended].code))
                                                .append(tailCode.substring(tailCode.length() - 1, tailCode.length())).toString();
                                        appended++;
                                    }
                                }
                            }
                        }
                    } else {
                        kept = tailCount;
                    }
                    // Linked entries come first, tail hits after them.
                    total = appendEntries(tempCandidates, appended, candidates, kept);
                } else {
                    // Not a chain step: the same tail lookup and linking, except that maskLocked
                    // also blocks linking.
                    if (!lastLocked || getInputScheme() >= 3 && chainMode == 1 && chainActive == 1) {
                        chainNextChar = tailCode.substring(2, 3);
                        if (!filterCode.isEmpty()) {
                            found = searchSegment(new StringBuilder(String.valueOf(filterCode)).append(tailCode.substring(2, 3)).toString(), 1, "",
                                    "001", 1, 0, 0);
                        } else {
                            found = searchSegment(tailCode, queryType, "", tailMask, 1, directQuery, 0);
                        }
                        if (getInputScheme() >= 3 && chainMode == 1 && chainActive == 1) {
                            int longCount = countWithLengthAtLeast(suffixCandidates, 2);
                            appendEntriesFrom(resultCandidates, 0, suffixCandidates, longCount, maxCandidates - longCount);
                            String chainWords = "";
                            for (int i = 0; i < maxCandidates - longCount && !resultCandidates[i].word.isEmpty(); i++) {
                                chainWords = new StringBuilder(String.valueOf(chainWords)).append(resultCandidates[i].word).toString();
                            }
                            int kept = 0;
                            for (int i = 0; i < found; i++) {
                                if (chainWords.indexOf(candidates[i].word) >= 0) {
                                    copyEntry(resultCandidates[kept], candidates[i]);
                                    kept++;
                                }
                            }
                            if (kept < maxCandidates) {
                                resultCandidates[kept].word = "";
                                resultCandidates[kept].code = "";
                            }
                            copyEntries(candidates, kept, resultCandidates);
                            found = kept;
                        }
                        String foundWords = "";
                        for (int i = 0; i < found; i++) {
                            foundWords = new StringBuilder(String.valueOf(foundWords)).append(candidates[i].word).toString();
                        }
                        // Linked entries start at slot 0, overwriting any single-key hits placed
                        // in tempCandidates above.
                        appended = 0;
                        if (!maskLocked && foundWords.length() > 0 && (linkPrevious == 1 && getInputScheme() >= 2 || getInputScheme() == 1 && linkPreviousKeyboard == 1)) {
                            for (int i = 0; i < maxCandidates; i++) {
                                if (suffixCandidates[i].word.length() < 2) {
                                    break;
                                }
                                String nextChars = tailCode.substring(tailCode.length() - 1, tailCode.length());
                                if (matchNextChar == 1 && getInputScheme() >= 2 || getInputScheme() == 1 && matchNextCharKeyboard == 1) {
                                    if (keyboardCodeMode == 1 && tailMask.substring(tailMask.length() - 1, tailMask.length()).equals("1")) {
                                        int charIndex = baseChars.indexOf(nextChars);
                                        if (charIndex >= 0) {
                                            String charList;
                                            if (charIndex < alternateChars.length() && alternateChars.charAt(charIndex) != '\'') {
                                                charList = "'" + nextChars + "','" + alternateChars.charAt(charIndex) + "'";
                                            } else {
                                                charList = nextChars;
                                            }
                                            if (variantMode == 2) {
                                                nextChars = new StringBuilder(String.valueOf(charList)).append(variantCondition(nextChars)).toString();
                                            } else {
                                                nextChars = charList;
                                            }
                                        }
                                    }
                                    if (nextChars.length() == 1) {
                                        nextChars = "('" + nextChars + "')";
                                    } else {
                                        nextChars = "(" + nextChars + ")";
                                    }
                                }
                                if (isWordCacheEnabled() && suffixCandidates[i].type.equals("Z") || foundWords.indexOf(suffixCandidates[i].word
                                        .substring(suffixCandidates[i].word.length() - 1, suffixCandidates[i].word.length())) >= 0
                                        || (matchNextChar == 1 && getInputScheme() >= 2 || getInputScheme() == 1 && matchNextCharKeyboard == 1) && matchesCharCondition(suffixCandidates[i].word, nextChars)) {
                                    copyEntry(tempCandidates[appended], suffixCandidates[i]);
                                    tempCandidates[appended].code = new StringBuilder(String.valueOf(tempCandidates[appended].code))
                                            .append(tailCode.substring(tailCode.length() - 1, tailCode.length())).toString();
                                    appended++;
                                }
                            }
                        } else if (!maskLocked && foundWords.length() == 0 && (matchNextChar == 1 && getInputScheme() >= 2 || getInputScheme() == 1 && matchNextCharKeyboard == 1)) {
                            for (int i = 0; i < maxCandidates && suffixCandidates[i].word.length() >= 2; i++) {
                                String nextChars = tailCode.substring(tailCode.length() - 1, tailCode.length());
                                if (keyboardCodeMode == 1 && tailMask.substring(tailMask.length() - 1, tailMask.length()).equals("1")) {
                                    int charIndex = baseChars.indexOf(nextChars);
                                    if (charIndex >= 0) {
                                        String keyChar = nextChars;
                                        if (charIndex < alternateChars.length() && alternateChars.charAt(charIndex) != '\'') {
                                            nextChars = "'" + nextChars + "','" + alternateChars.charAt(charIndex) + "'";
                                        }
                                        if (variantMode == 2 && variantMode == 2) {
                                            nextChars = new StringBuilder(String.valueOf(nextChars)).append(variantCondition(keyChar)).toString();
                                        }
                                    }
                                }
                                String condition = nextChars.length() == 1 ? "('" + nextChars + "')" : "(" + nextChars + ")";
                                if (matchesCharCondition(suffixCandidates[i].word, condition)) {
                                    int accepted = 1;
                                    if (!filterCode.isEmpty()) {
                                        accepted = suffixCandidates[i].code.substring(suffixCandidates[i].code.length() - 2, suffixCandidates[i].code.length())
                                                .equals(filterCode) ? 1 : 0;
                                    }
                                    if (accepted == 1) {
                                        copyEntry(tempCandidates[appended], suffixCandidates[i]);
                                        tempCandidates[appended].code = new StringBuilder(String.valueOf(tempCandidates[appended].code))
                                                .append(tailCode.substring(tailCode.length() - 1, tailCode.length())).toString();
                                        appended++;
                                    }
                                }
                            }
                        }
                    }
                    if (found > 0 && singleCount > 1) {
                        appended = appended - singleCount + 1;
                    }
                    if (tailCode.length() <= 3 && chainStep == 1) {
                        int merged = appendEntries(candidates, found, tempCandidates, appended);
                        total = copyEntries(tempCandidates, merged, candidates);
                    } else {
                        total = appendEntries(tempCandidates, appended, candidates, found);
                    }
                    // Without a filter and with fewer than 8 results, the same three characters
                    // are searched as a two-syllable code, and hits with two-character codes get
                    // the third key appended.
                    if (filterCode.isEmpty() && total < 8) {
                        String pairCode = code.substring(code.length() - 3, code.length());
                        String pairMask = codeMask.substring(code.length() - 3, code.length());
                        if (!pairCode.substring(0, 1).equals(separatorKey) && singleKeyDisabled != 1 && !pairCode.substring(0, 1).equals(wildcardKey)) {
                            if (directQuery == 0 && chainStep == 0) {
                                prepareExpansions(code.length() / 2 - pairCode.length() / 2, (code.length() + 1) / 2);
                            }
                            if (!lastLocked) {
                                found = searchSegment(pairCode, queryType, "", pairMask, 2, directQuery, 0);
                            }
                            for (int i = 0; i < found; i++) {
                                if (candidates[i].code.length() == 2) {
                                    candidates[i].code = new StringBuilder(String.valueOf(candidates[i].code)).append(pairCode.substring(2, 3))
                                            .toString();
                                }
                            }
                        }
                        total = appendEntries(tempCandidates, total, candidates, found);
                        // When no single-key hits were taken and the total is still zero, the lone
                        // last key is searched as a last resort.
                        if (singleCount == 0 && total == 0) {
                            String lastKey = code.substring(code.length() - 1, code.length());
                            String lastKeyMask = codeMask.substring(code.length() - 1, code.length());
                            if (!lastKey.substring(0, 1).equals(separatorKey) && singleKeyDisabled != 1 && !lastKey.substring(0, 1).equals(wildcardKey)) {
                                prepareExpansions(code.length() / 2 - lastKey.length() / 2, (code.length() + 1) / 2);
                                found = searchSegment(lastKey, queryType, "", lastKeyMask, 1, directQuery, 0);
                            }
                            total = appendEntries(tempCandidates, total, candidates, found);
                        }
                    }
                }
            } else {
                // One character: searched alone unless it is the separator key.
                if (!code.substring(0, 1).equals(separatorKey)) {
                    found = searchSegment(code, queryType, "", oneMask.length() > 0 ? oneMask.substring(0, 1) : "1", 1, directQuery, 0);
                }
                // Recording writes the top hit at row 0, column 0.
                if (record == 1 && found > 0) {
                    segmentTable[(code.length() + 1) / 2 - 1][code.length() / 2 - "".length() / 2].word = candidates[0].word;
                    segmentTable[(code.length() + 1) / 2 - 1][code.length() / 2 - "".length() / 2].code = candidates[0].code;
                    segmentTable[(code.length() + 1) / 2 - 1][code.length() / 2 - "".length() / 2].frequency = candidates[0].frequency;
                }
                total = appendEntries(tempCandidates, 0, candidates, found);
            }
            if (wasOpen == 0) {
                DictionaryHelper helper = dictionaryHelper;
            }
            // tempCandidates holds the merged list; it becomes the visible result.
            copyEntries(candidates, total, tempCandidates);
            copyEntries(resultCandidates, total, candidates);
            // Non-direct even-length searches with linking or next-character matching store their
            // result, with a terminator, as the suffix link list for the next key.
            if (directQuery == 0 && code.length() >= 2 && code.length() % 2 == 0
                    && (getInputScheme() >= 2 && (linkPrevious == 1 || matchNextChar == 1) || getInputScheme() == 1 && (linkPreviousKeyboard == 1 || matchNextCharKeyboard == 1))) {
                copyEntries(suffixCandidates, total, candidates);
                if (total < maxCandidates) {
                    suffixCandidates[total].word = "";
                    suffixCandidates[total].code = "";
                }
            } else if (getInputScheme() >= 3 && (chainMode == 1 || filterCode.isEmpty() && autoChain == 1)
                    && (chainStep == 1 || code.length() % 2 == 1 && (partialCode == 1 || linkPrevious == 1 || matchNextChar == 1))) {
                int end;
                if (total < maxCandidates) {
                    candidates[total].word = "";
                    candidates[total].code = "";
                    end = total + 1;
                } else {
                    end = total;
                }
                copyEntries(suffixCandidates, end, candidates);
                copyEntries(prefixCandidates, end, candidates);
                chainActive = 1;
                if (total == 0) {
                    chainActive = 0;
                    chainWord = "";
                    chainNextChar = "";
                    chainCode = "";
                }
            }
        }
        return total;
    }

    /**
     * Queries one segment code and leaves its hits in resultCandidates and candidates, returning
     * their count. Direct queries go to queryCodes as typed; other codes go to queryByCodeRanges
     * in the cases below, or are expanded into an IN list when fuzzy or keyboard matching is on,
     * or are queried literally.
     */
    public final int searchSegment(String code, int queryType, String chars, String mask, int syllables, int directQuery, int allowLonger) {
        int count;
        if (directQuery == 1) {
            count = queryCodes(1, code, code.length(), chars, syllables, directQuery);
        } else {
            String fullMask;
            if (mask.length() < code.length()) {
                fullMask = new StringBuilder(String.valueOf(mask)).append('1').toString();
            } else {
                fullMask = mask;
            }
            // Scheme 2, or scheme 4 with partialCode, uses range queries for more than three
            // syllables without chars, or when syllables * 2 is one more than the code length: the
            // three-character pair search with syllables 2 gives 4 == 3 + 1 and is queried as
            // code.length() / 2 = 1 syllable.
            if ((getInputScheme() == 2 || getInputScheme() == 4 && partialCode == 1) && (chars.length() == 0 && syllables > 3 || syllables >= 2 && syllables * 2 == code.length() + 1)) {
                return queryByCodeRanges(code, fullMask, code.length() / 2, allowLonger);
            }
            // Codes of two or more syllables with an underscore after the first character use
            // range queries in schemes 2 and up.
            if (syllables >= 2 && chars.length() == 0 && getInputScheme() >= 2 && code.indexOf(95) > 0) {
                return queryByCodeRanges(code, fullMask, syllables, allowLonger);
            }
            if (variantMode == 2 && keyboardCodeMode == 1 && syllables == 2 && getInputScheme() == 4 && code.indexOf(95) < 0) {
                return queryByCodeRanges(code, fullMask, syllables, allowLonger);
            }
            // Further range cases without chars: scheme 3 from two syllables, scheme 4 from three,
            // and scheme 1 from five syllables in keyboard mode or six otherwise.
            if (chars.length() == 0
                    && (getInputScheme() == 3 && syllables >= 2 || getInputScheme() == 4 && syllables >= 3 || getInputScheme() == 1 && (keyboardCodeMode == 1 && syllables >= 5 || syllables >= 6))) {
                return queryByCodeRanges(code, fullMask, syllables, allowLonger);
            }
            // Scheme 4 keyboard codes of more than three syllables that reach here return 0 and
            // leave candidates as they were.
            if (getInputScheme() == 4 && keyboardCodeMode == 1 && syllables > 3) {
                return 0;
            }
            if ((fuzzyEnabled == 1 || keyboardCodeMode == 1) && chars.length() == 0) {
                if (getInputScheme() == 1) {
                    codeExpander.expand(code, fullMask, "T_KEYB", syllables, 0);
                } else {
                    if (getInputScheme() >= 3) {
                        codeExpander.mode = 0;
                        codeExpander.expandMask(fullMask, "BM_MOHU", syllables);
                        // A single syllable typed as three characters in schemes 3 and 4 keeps two
                        // characters of each expansion and adds the third key: "ba" and "pan" with
                        // key 'x' become "bax" and "pax". A pending filter instead replaces all
                        // expansions with the filter plus the key.
                        if (syllables == 1 && code.length() == 3) {
                            if (!filterCode.isEmpty()) {
                                codeExpander.count = 1;
                                codeExpander.codes[0].setLength(0);
                                codeExpander.codes[0].append(filterCode).append(code.substring(2, 3));
                                // Clears the following codes so only the filter code remains; the
                                // loop runs until it meets an empty code.
                                for (int i = 1; codeExpander.codes[i].length() > 0; i++) {
                                    codeExpander.codes[i].setLength(0);
                                }
                            } else {
                                scanIndex = 0;
                                while (scanIndex < maxExpansions && codeExpander.codes[scanIndex].length() > 0) {
                                    if (codeExpander.codes[scanIndex].length() == 2) {
                                        codeExpander.codes[scanIndex].append(code.substring(2, 3));
                                    } else {
                                        codeExpander.codes[scanIndex].setLength(2);
                                        codeExpander.codes[scanIndex].append(code.substring(2, 3));
                                    }
                                    scanIndex++;
                                }
                            }
                        }
                    } else {
                        codeExpander.expand(code, fullMask, "BM_MOHU", syllables, 1);
                    }
                    // Three-character single syllables in keyboard mode get extra keyboard passes,
                    // with the T_KEYB_JG table first in variant mode 2.
                    if (syllables == 1 && code.length() == 3 && keyboardCodeMode == 1 && keyboardType != 3) {
                        if (variantMode == 2) {
                            codeExpander.mode = 2;
                            codeExpander.expandMask(fullMask, "T_KEYB_JG", 1);
                        }
                        codeExpander.mode = 2;
                        codeExpander.expandMask(fullMask, "T_KEYB", 1);
                    }
                }
                codeListBuilder.setLength(0);
                scanIndex = 0;
                while (scanIndex < maxExpansions && codeExpander.codes[scanIndex].length() > 0) {
                    if (codeExpander.flags[scanIndex] == 0) {
                        codeListBuilder.append(codeExpander.codes[scanIndex]);
                        codeListBuilder.append(" ");
                    }
                    scanIndex++;
                }
                // IN list built as in queryNextWithChars.
                this.sortedCodes = codeListBuilder.toString().split(" ");
                Arrays.sort(this.sortedCodes);
                scanIndex = 0;
                conditionBuilder.setLength(0);
                String[] codes = this.sortedCodes;
                int start = scanIndex;
                while (scanIndex < this.sortedCodes.length) {
                    String listCode = this.sortedCodes[scanIndex];
                    if (conditionBuilder.length() == 0) {
                        conditionBuilder.append("'" + listCode + "'");
                    } else {
                        conditionBuilder.append(",'" + listCode + "'");
                    }
                    scanIndex++;
                }
                conditionBuilder.insert(0, "(");
                conditionBuilder.append(")");
                // The code length, not the list length, is passed with the condition.
                count = queryCodes(queryType, conditionBuilder.toString(), code.length(), chars, syllables, 0);
            } else {
                count = queryCodes(queryType, code, code.length(), chars, syllables, 0);
            }
        }
        int merged;
        // Merged from slot 0 and mirrored, so each call replaces the previous segment's hits in
        // both arrays; the search methods append them to tempCandidates before the next call.
        if (count > 0) {
            merged = appendEntries(resultCandidates, 0, queryResults, count);
        } else {
            merged = 0;
        }
        if (merged > 0) {
            copyEntries(candidates, merged, resultCandidates);
        }
        return merged;
    }

    /**
     * Length of the leading run of non-empty entries whose length field reaches the bound; the
     * first failing entry ends the count. Lengths 3, 2, 1, 2 with bound 2 give 2.
     */
    public final int countWithLengthAtLeast(WordEntry[] entries, int length) {
        int count = 0;
        for (int i = 0; i < maxCandidates; i++) {
            if (entries[i].length >= length && !entries[i].word.isEmpty()) {
                count++;
            } else if (entries[i].length < length || entries[i].word.isEmpty()) {
                return count;
            }
        }
        return count;
    }

    /**
     * Copies up to count entries from source[0] into target from offset, stopping after an empty
     * entry, which is copied but not counted. Returns offset plus the entries counted, capped at
     * maxCandidates: offset 3 with two words then an empty entry returns 5.
     */
    public final int appendEntries(WordEntry[] target, int offset, WordEntry[] source, int count) {
        int i;
        for (i = 0; i < count && offset + i < maxCandidates; i++) {
            copyEntry(target[offset + i], source[i]);
            if (source[i].word.isEmpty()) {
                break;
            }
        }
        return offset + i > maxCandidates ? maxCandidates : i + offset;
    }

    /**
     * Like appendEntries but reads source from sourceOffset; afterwards word, code and extra of
     * target[offset + i + 1] are blanked when that index is in range.
     */
    public final int appendEntriesFrom(WordEntry[] target, int offset, WordEntry[] source, int sourceOffset, int count) {
        int i;
        for (i = 0; i < count && offset + i < maxCandidates && sourceOffset + i < maxCandidates; i++) {
            copyEntry(target[offset + i], source[sourceOffset + i]);
            if (source[sourceOffset + i].word.isEmpty()) {
                break;
            }
        }
        if (offset + i + 1 < maxCandidates) {
            target[offset + i + 1].word = "";
            target[offset + i + 1].code = "";
            target[offset + i + 1].extra = "";
        }
        return offset + i > maxCandidates ? maxCandidates : i + offset;
    }

    /**
     * Copies entries whose length field is at least their word length, ends target with an empty
     * entry and returns the count; scanning stops at the first empty source word.
     */
    public final int collectFullEntries(WordEntry[] source, WordEntry[] target) {
        int count = 0;
        for (int i = 0; i < maxCandidates && !source[i].word.isEmpty(); i++) {
            if (source[i].length >= source[i].word.length()) {
                copyEntry(target[count], source[i]);
                count++;
            }
        }
        if (count < maxCandidates) {
            target[count].word = "";
            target[count].code = "";
            target[count].extra = "";
        }
        return count;
    }

    /**
     * Searches each leading prefix from start + 1 syllables to the whole code through
     * searchPrefix, which records: "abcdef" with start 1 searches "abcd" and "abcdef". Only the
     * whole-code prefix keeps queryType 1; the others use 0.
     */
    public void searchPrefixes(String code, int queryType, int start, int directQuery) {
        for (int length = start + 1; length <= code.length() / 2; length++) {
            String prefix = code.substring(0, length * 2);
            if (code.length() / 2 == length && queryType == 1) {
                searchPrefix(prefix, 1, directQuery, length * 2);
            } else {
                searchPrefix(prefix, 0, directQuery, length * 2);
            }
        }
    }

    /**
     * Stores a fresh serialized copy of the entry in the code cache when that cache is enabled.
     */
    final void cacheEntry(String code, WordEntry entry) {
        if (isCodeCacheEnabled()) {
            cachedEntry = new WordEntry(0, "", "", 0, "", "");
            copyEntry(cachedEntry, entry);
            quaternaryTable.put(code, cachedEntry.serialize());
        }
    }

    @Override
    public final int queryCode(String code, int syllables) {
        scanIndex = 0;
        conditionBuilder.setLength(0);
        int count;
        if (keyboardCodeMode == 1) {
            codeExpander.expand(code, "1111111111111111", "T_KEYB", 0, 1);
            scanIndex = 0;
            while (scanIndex < maxExpansions && codeExpander.codes[scanIndex].length() > 0) {
                if (codeExpander.flags[scanIndex] == 0) {
                    String expanded = codeExpander.codes[scanIndex].toString();
                    if (conditionBuilder.length() == 0) {
                        conditionBuilder.append("'").append(expanded).append("'");
                    } else {
                        conditionBuilder.append(",'").append(expanded).append("'");
                    }
                }
                scanIndex++;
            }
            conditionBuilder.insert(0, "(").append(")");
            count = super.queryCode(conditionBuilder.toString(), syllables);
        } else {
            count = super.queryCode(code, syllables);
        }
        copyEntries(candidates, count, queryResults);
        return count;
    }

    /**
     * Like searchCode but anchored at character start: even codes are searched as leading segments
     * from start, longest first, and odd codes link the last three characters with the prefix link
     * list. Nothing is written to segmentTable, and every query is non-direct with queryType 1.
     */
    public final int searchFromPosition(String code, int chainStep, int start) {
        clearCandidates();
        int found = 0;
        int total;
        if (code.length() > segmentLimit) {
            total = 0;
        } else {
            // Syllables from start to the end: 8 characters with start 2 give 3.
            int syllables = (code.length() > segmentLimit * 2 ? segmentLimit : code.length() / 2) - start / 2;
            int wordLimit = maxWordLength;
            int maxSegment = (wordLimit > 8 ? 8 : wordLimit) - segmentOffset + 1;
            int segmentSize = syllables < maxSegment ? syllables : maxSegment;
            int segments = singleSegmentOnly == 1 ? 1 : segmentSize;
            int wasOpen;
            if (dictionaryHelper.database != null && dictionaryHelper.database.isOpen()) {
                wasOpen = 1;
            } else {
                dictionaryHelper.open();
                wasOpen = 0;
            }
            if (code.length() % 2 == 0) {
                // Phrase search from start under the same skip rules as searchCode, with chainStep
                // in place of directQuery.
                if (isWordCacheEnabled() && (!isWordCacheEnabled() || code.indexOf(95) < 0 || code.indexOf(95) == code.length() - 1) || chainStep != 0 || syllables <= minPhraseLength / 2
                        || syllables > maxPhraseLength / 2) {
                    total = 0;
                } else {
                    String phraseCode = code.substring(start, code.length());
                    String phraseMask = new StringBuilder(String.valueOf(codeMask)).append("1111111111").toString()
                            .substring(start, code.length());
                    prepareExpansions(start / 2, code.length() / 2);
                    int count = searchSegment(phraseCode, 1, "", phraseMask, phraseCode.length() / 2, 0, 0);
                    total = appendEntries(tempCandidates, 0, candidates, count);
                }
                // Segments shrink from the end: code "abcdefgh" with start 2 tries "cdefgh",
                // "cdef" and "cd".
                for (; segments > 0; segments--) {
                    if (!hasLockedSegment(start / 2, (segments * 2 + start) / 2)) {
                        String segmentCode = code.substring(start, segments * 2 + start);
                        String segmentMask = new StringBuilder(String.valueOf(codeMask)).append("111111").toString()
                                .substring(start, segments * 2 + start);
                        prepareExpansions(start / 2, start / 2 + segments);
                        int count;
                        // allowLonger is 1 only when the segment is the whole code, of 10 or more
                        // characters, with long codes allowed.
                        if (segmentCode.equals(code) && segmentCode.length() >= 10 && allowLongCodes == 1) {
                            count = searchSegment(segmentCode, 1, "", segmentMask, segmentCode.length() / 2, 0, 1);
                        } else {
                            count = searchSegment(segmentCode, 1, "", segmentMask, segmentCode.length() / 2, 0, 0);
                        }
                        if (promoteRecent == 1 && segmentCode.equals(code) && recentCandidates[0].word.length() > 0 && code.length() <= 8) {
                            promoteRecentEntries(count);
                        }
                        total = appendEntries(tempCandidates, total, candidates, count);
                    }
                }
            } else if (code.length() >= 3) {
                // Odd codes: the last full syllable plus the new key, linked with prefixCandidates
                // by first character.
                boolean lastLocked = hasLockedSegment((code.length() + 1) / 2 - 2, (code.length() + 1) / 2);
                int singleCount;
                int appended;
                if (linkPrevious == 0 && getInputScheme() >= 2 && getInputScheme() == 1 && linkPreviousKeyboard == 0 && lastSegmentLength(code) >= 2 && chainStep == 0) {
                    String lastKey = code.substring(code.length() - 1, code.length());
                    String lastKeyMask = codeMask.substring(code.length() - 1, code.length());
                    if (!lastKey.substring(0, 1).equals(separatorKey) && singleKeyDisabled != 1 && !lastKey.substring(0, 1).equals(wildcardKey)) {
                        prepareExpansions(code.length() / 2 - lastKey.length() / 2, code.length() / 2);
                        singleCount = searchSegment(lastKey, 1, "", lastKeyMask, 1, 0, 0);
                    } else {
                        singleCount = 0;
                    }
                    appended = appendEntries(tempCandidates, 0, candidates, singleCount);
                    found = singleCount;
                } else {
                    singleCount = 0;
                    appended = 0;
                }
                // On chain steps or a short mask, the tail mask is the two padded mask characters
                // at start followed by '1'.
                String tailCode = code.substring(code.length() - 3, code.length());
                String tailMask;
                if (codeMask.length() >= 3 && chainStep == 0) {
                    tailMask = codeMask.substring(code.length() - 3, code.length());
                } else {
                    String maskPair = new StringBuilder(String.valueOf(codeMask)).append("1111111").toString().substring(start, start + 2);
                    tailMask = new StringBuilder(String.valueOf(maskPair)).append(oneMask.substring(oneMask.length() - 1, oneMask.length()))
                            .toString();
                }
                if (chainStep == 0) {
                    prepareExpansions(code.length() / 2 - tailCode.length() / 2, code.length() / 2);
                }
                if (chainStep == 1) {
                    chainNextChar = tailCode.substring(2, 3);
                    int tailCount;
                    if (!filterCode.isEmpty()) {
                        tailCount = searchSegment(new StringBuilder(String.valueOf(filterCode)).append(tailCode.substring(2, 3)).toString(), 1, "",
                                "001", 1, 0, 0);
                    } else {
                        tailCount = searchSegment(tailCode, 1, "", tailMask, 1, 0, 0);
                    }
                    if (!lastLocked) {
                        // Chain filter as in searchNextWithChar: link entries after the
                        // multi-syllable run replace candidates and are kept only when found among
                        // the tail hits.
                        if (getInputScheme() >= 3 && chainMode == 1 && chainActive == 1) {
                            int longCount = countWithLengthAtLeast(prefixCandidates, 2);
                            appendEntriesFrom(candidates, 0, prefixCandidates, longCount, maxCandidates - longCount);
                            String chainWords = "";
                            for (int i = 0; i < tailCount && !resultCandidates[i].word.isEmpty(); i++) {
                                chainWords = new StringBuilder(String.valueOf(chainWords)).append(resultCandidates[i].word).toString();
                            }
                            tailCount = 0;
                            for (int i = 0; i < maxCandidates - longCount && !candidates[i].word.isEmpty(); i++) {
                                if (chainWords.indexOf(candidates[i].word) >= 0) {
                                    copyEntry(resultCandidates[tailCount], candidates[i]);
                                    tailCount++;
                                }
                            }
                            if (tailCount < maxCandidates) {
                                resultCandidates[tailCount].word = "";
                                resultCandidates[tailCount].code = "";
                            }
                            copyEntries(candidates, tailCount, resultCandidates);
                            if (tailCount < maxCandidates) {
                                candidates[tailCount].word = "";
                                candidates[tailCount].code = "";
                            }
                        }
                        String foundWords = "";
                        for (int i = 0; i < tailCount; i++) {
                            foundWords = new StringBuilder(String.valueOf(foundWords)).append(candidates[i].word).toString();
                        }
                        // Prefix entries link when marked "Z" under the word cache, when their
                        // first character occurs among the hits, or through the character
                        // condition; with the word cache this branch runs even without hits.
                        if ((foundWords.length() > 0 || isWordCacheEnabled()) && (linkPrevious == 1 && getInputScheme() >= 2 || getInputScheme() == 1 && linkPreviousKeyboard == 1)) {
                            for (int i = 0; i < maxCandidates; i++) {
                                if (prefixCandidates[i].word.length() >= 2) {
                                    String nextChars = tailCode.substring(tailCode.length() - 1, tailCode.length());
                                    if (matchNextChar == 1 && getInputScheme() >= 2 || getInputScheme() == 1 && matchNextCharKeyboard == 1) {
                                        if (keyboardCodeMode == 1 && tailMask.substring(tailMask.length() - 1, tailMask.length()).equals("1")) {
                                            int charIndex = baseChars.indexOf(nextChars);
                                            if (charIndex >= 0) {
                                                String charList;
                                                if (charIndex < alternateChars.length() && alternateChars.charAt(charIndex) != '\'') {
                                                    charList = "'" + nextChars + "','" + alternateChars.charAt(charIndex) + "'";
                                                } else {
                                                    charList = nextChars;
                                                }
                                                if (variantMode == 2) {
                                                    nextChars = new StringBuilder(String.valueOf(charList)).append(variantCondition(nextChars)).toString();
                                                } else {
                                                    nextChars = charList;
                                                }
                                            }
                                        }
                                        if (nextChars.length() == 1) {
                                            nextChars = "('" + nextChars + "')";
                                        } else {
                                            nextChars = "(" + nextChars + ")";
                                        }
                                    }
                                    if (isWordCacheEnabled() && prefixCandidates[i].type.equals("Z") || foundWords.indexOf(prefixCandidates[i].word.substring(0, 1)) >= 0
                                            || (matchNextChar == 1 && getInputScheme() >= 2 || getInputScheme() == 1 && matchNextCharKeyboard == 1) && matchesCharCondition(prefixCandidates[i].word, nextChars)) {
                                        int accepted = 1;
                                        if (!filterCode.isEmpty()) {
                                            accepted = prefixCandidates[i].code.substring(0, 2).equals(filterCode) ? 1 : 0;
                                        }
                                        if (accepted == 1) {
                                            copyEntry(tempCandidates[appended], prefixCandidates[i]);
                                            tempCandidates[appended].code = new StringBuilder(String.valueOf(tempCandidates[appended].code))
                                                    .append(tailCode.substring(tailCode.length() - 1, tailCode.length())).toString();
                                            appended++;
                                        }
                                    }
                                } else if (!isWordCacheEnabled() || prefixCandidates[i].word.length() <= 0) {
                                    break;
                                }
                            }
                        } else if ((foundWords.length() == 0 || isWordCacheEnabled()) && (matchNextChar == 1 && getInputScheme() >= 2 || getInputScheme() == 1 && matchNextCharKeyboard == 1)) {
                            for (int i = 0; i < maxCandidates; i++) {
                                if (prefixCandidates[i].word.length() >= 2) {
                                    String nextChars = tailCode.substring(tailCode.length() - 1, tailCode.length());
                                    if (keyboardCodeMode == 1 && tailMask.substring(tailMask.length() - 1, tailMask.length()).equals("1")) {
                                        int charIndex = baseChars.indexOf(nextChars);
                                        if (charIndex >= 0) {
                                            String charList;
                                            if (charIndex < alternateChars.length() && alternateChars.charAt(charIndex) != '\'') {
                                                charList = "'" + nextChars + "','" + alternateChars.charAt(charIndex) + "'";
                                            } else {
                                                charList = nextChars;
                                            }
                                            if (variantMode == 2) {
                                                nextChars = new StringBuilder(String.valueOf(charList)).append(variantCondition(nextChars)).toString();
                                            } else {
                                                nextChars = charList;
                                            }
                                        }
                                    }
                                    String condition = nextChars.length() == 1 ? "('" + nextChars + "')" : "(" + nextChars + ")";
                                    if (matchesCharCondition(prefixCandidates[i].word, condition)) {
                                        int accepted = 1;
                                        if (!filterCode.isEmpty()) {
                                            accepted = prefixCandidates[i].code.substring(0, 2).equals(filterCode) ? 1 : 0;
                                        }
                                        if (accepted == 1) {
                                            copyEntry(tempCandidates[appended], prefixCandidates[i]);
                                            tempCandidates[appended].code = new StringBuilder(String.valueOf(tempCandidates[appended].code))
                                                    .append(tailCode.substring(tailCode.length() - 1, tailCode.length())).toString();
                                            appended++;
                                        }
                                    }
                                } else if (!isWordCacheEnabled() || prefixCandidates[i].word.length() <= 0) {
                                    break;
                                }
                            }
                        }
                    }
                    // Insert-or-append merge of linked entries and tail hits, as in
                    // searchNextWithChar.
                    if (isWordCacheEnabled() && cachePriority == 0 && prefixCandidates[0].length == 1 && tempCandidates[0].length == 2 || tempCandidates[0].type.equals("Z")) {
                        int singleLength = countWithLength(candidates, 1);
                        int insertAt = singleLength > 4 ? 4 : singleLength;
                        int inserted = insertEntries(candidates, tailCount, tempCandidates, appended, insertAt);
                        total = copyEntries(tempCandidates, inserted, candidates);
                    } else {
                        total = appendEntries(tempCandidates, appended, candidates, tailCount);
                    }
                } else {
                    if (!lastLocked) {
                        found = searchSegment(tailCode, 1, "", tailMask, 1, 0, 0);
                        String foundWords = "";
                        for (int i = 0; i < found; i++) {
                            foundWords = new StringBuilder(String.valueOf(foundWords)).append(candidates[i].word).toString();
                        }
                        if (foundWords.length() > 0 && (linkPrevious == 1 && getInputScheme() >= 2 || getInputScheme() == 1 && linkPreviousKeyboard == 1)) {
                            for (int i = 0; i < maxCandidates; i++) {
                                if (prefixCandidates[i].word.length() < 2) {
                                    break;
                                }
                                String nextChars = tailCode.substring(tailCode.length() - 1, tailCode.length());
                                if (matchNextChar == 1 && getInputScheme() >= 2 || getInputScheme() == 1 && matchNextCharKeyboard == 1) {
                                    if (keyboardCodeMode == 1 && tailMask.substring(tailMask.length() - 1, tailMask.length()).equals("1")) {
                                        int charIndex = baseChars.indexOf(nextChars);
                                        if (charIndex >= 0) {
                                            String charList;
                                            if (charIndex < alternateChars.length() && alternateChars.charAt(charIndex) != '\'') {
                                                charList = "'" + nextChars + "','" + alternateChars.charAt(charIndex) + "'";
                                            } else {
                                                charList = nextChars;
                                            }
                                            if (variantMode == 2) {
                                                nextChars = new StringBuilder(String.valueOf(charList)).append(variantCondition(nextChars)).toString();
                                            } else {
                                                nextChars = charList;
                                            }
                                        }
                                    }
                                    if (nextChars.length() == 1) {
                                        nextChars = "('" + nextChars + "')";
                                    } else {
                                        nextChars = "(" + nextChars + ")";
                                    }
                                }
                                if (isWordCacheEnabled() && prefixCandidates[i].type.equals("Z") || foundWords.indexOf(prefixCandidates[i].word.substring(0, 1)) >= 0
                                        || (matchNextChar == 1 && getInputScheme() >= 2 || getInputScheme() == 1 && matchNextCharKeyboard == 1) && matchesCharCondition(prefixCandidates[i].word, nextChars)) {
                                    int accepted = 1;
                                    if (!filterCode.isEmpty()) {
                                        accepted = prefixCandidates[i].code.substring(0, 2).equals(filterCode) ? 1 : 0;
                                    }
                                    if (accepted == 1) {
                                        copyEntry(tempCandidates[appended], prefixCandidates[i]);
                                        tempCandidates[appended].code = new StringBuilder(String.valueOf(tempCandidates[appended].code))
                                                .append(tailCode.substring(tailCode.length() - 1, tailCode.length())).toString();
                                        appended++;
                                    }
                                }
                            }
                        } else if (foundWords.length() == 0 && (matchNextChar == 1 && getInputScheme() >= 2 || getInputScheme() == 1 && matchNextCharKeyboard == 1)) {
                            for (int i = 0; i < maxCandidates && prefixCandidates[i].word.length() >= 2; i++) {
                                String nextChars = tailCode.substring(tailCode.length() - 1, tailCode.length());
                                if (keyboardCodeMode == 1 && tailMask.substring(tailMask.length() - 1, tailMask.length()).equals("1")) {
                                    int charIndex = baseChars.indexOf(nextChars);
                                    if (charIndex >= 0) {
                                        String charList;
                                        if (charIndex < alternateChars.length() && alternateChars.charAt(charIndex) != '\'') {
                                            charList = "'" + nextChars + "','" + alternateChars.charAt(charIndex) + "'";
                                        } else {
                                            charList = nextChars;
                                        }
                                        if (variantMode == 2) {
                                            nextChars = new StringBuilder(String.valueOf(charList)).append(variantCondition(nextChars)).toString();
                                        } else {
                                            nextChars = charList;
                                        }
                                    }
                                }
                                String condition = nextChars.length() == 1 ? "('" + nextChars + "')" : "(" + nextChars + ")";
                                if (matchesCharCondition(prefixCandidates[i].word, condition)) {
                                    int accepted = 1;
                                    if (!filterCode.isEmpty()) {
                                        accepted = prefixCandidates[i].code.substring(0, 2).equals(filterCode) ? 1 : 0;
                                    }
                                    if (accepted == 1) {
                                        copyEntry(tempCandidates[appended], prefixCandidates[i]);
                                        tempCandidates[appended].code = new StringBuilder(String.valueOf(tempCandidates[appended].code))
                                                .append(tailCode.substring(tailCode.length() - 1, tailCode.length())).toString();
                                        appended++;
                                    }
                                }
                            }
                        }
                    }
                    int offset = found > 0 && singleCount > 1 ? appended - singleCount + 1 : appended;
                    total = appendEntries(tempCandidates, offset, candidates, found);
                    // With fewer than 8 results the three characters are also searched as a
                    // two-syllable code, then the lone last key when still nothing was found.
                    if (total < 8) {
                        String pairCode = code.substring(code.length() - 3, code.length());
                        String pairMask = codeMask.substring(code.length() - 3, code.length());
                        if (!pairCode.substring(0, 1).equals(separatorKey) && singleKeyDisabled != 1 && !pairCode.substring(0, 1).equals(wildcardKey)) {
                            if (chainStep == 0) {
                                prepareExpansions(code.length() / 2 - pairCode.length() / 2, (code.length() + 1) / 2);
                            }
                            if (!lastLocked) {
                                found = searchSegment(pairCode, 1, "", pairMask, 2, 0, 0);
                            }
                            for (int i = 0; i < found; i++) {
                                if (candidates[i].code.length() == 2) {
                                    candidates[i].code = new StringBuilder(String.valueOf(candidates[i].code)).append(pairCode.substring(2, 3))
                                            .toString();
                                }
                            }
                        }
                        total = appendEntries(tempCandidates, total, candidates, found);
                        if (singleCount == 0 && total == 0) {
                            String lastKey = code.substring(code.length() - 1, code.length());
                            String lastKeyMask = codeMask.substring(code.length() - 1, code.length());
                            if (!lastKey.substring(0, 1).equals(separatorKey) && singleKeyDisabled != 1 && !lastKey.substring(0, 1).equals(wildcardKey)) {
                                prepareExpansions(code.length() / 2 - lastKey.length() / 2, (code.length() + 1) / 2);
                                found = searchSegment(lastKey, 1, "", lastKeyMask, 1, 0, 0);
                            }
                            total = appendEntries(tempCandidates, total, candidates, found);
                        }
                    }
                }
            } else {
                total = 0;
            }
            if (wasOpen == 0) {
                DictionaryHelper helper = dictionaryHelper;
            }
            copyEntries(candidates, total, tempCandidates);
            copyEntries(resultCandidates, total, candidates);
            // Even codes with linking store the result as the prefix link list, resetting the
            // terminator's priority too.
            if (code.length() >= 2 && code.length() % 2 == 0
                    && (getInputScheme() >= 2 && (linkPrevious == 1 || matchNextChar == 1) || getInputScheme() == 1 && (linkPreviousKeyboard == 1 || matchNextCharKeyboard == 1))) {
                copyEntries(prefixCandidates, total, candidates);
                if (total < maxCandidates) {
                    prefixCandidates[total].word = "";
                    prefixCandidates[total].code = "";
                    prefixCandidates[total].priority = 0;
                }
            } else if (getInputScheme() >= 3 && (chainMode == 1 || filterCode.isEmpty() && autoChain == 1)
                    && (chainStep == 1 || code.length() % 2 == 1 && (partialCode == 1 || linkPrevious == 1 || matchNextChar == 1))) {
                int end;
                if (total < maxCandidates) {
                    candidates[total].word = "";
                    candidates[total].code = "";
                    candidates[total].priority = 0;
                    end = total + 1;
                } else {
                    end = total;
                }
                if (suffixMatchMode == 1) {
                    copyEntries(suffixCandidates, end, candidates);
                } else {
                    copyEntries(prefixCandidates, end, candidates);
                }
                chainActive = 1;
                if (total == 0) {
                    chainActive = 0;
                    chainWord = "";
                    chainNextChar = "";
                    chainCode = "";
                }
            }
        }
        return total;
    }

    /**
     * Applies a new filter code at the current position. The previous filter and the chain state
     * choose the query; hits are then chain-filtered and linked with the active link list as in
     * searchNextWithChar. Returns the merged count; nothing is recorded in segmentTable.
     */
    public final int searchWithFilter(String code, int position, String newFilter) {
        clearCandidates();
        int matched = 0;
        // Chooses which syllable prepareExpansions seeds, by the same rule as searchNextWithChar.
        if (suffixMatchMode != 1 && (code.length() != position || code.length() % 2 != 1)) {
            code.substring(position, position + 2);
            new StringBuilder(String.valueOf(codeMask)).append("11111111").toString().substring(position, position + 2);
            prepareExpansions(position / 2, position / 2 + 1);
        } else {
            code.substring(code.length() - 2, code.length());
            String maskPrefix = new StringBuilder(String.valueOf(codeMask)).append("11111111").toString().substring(0, position);
            new StringBuilder(String.valueOf(maskPrefix.substring(maskPrefix.length() - 2, maskPrefix.length()))).append("11").toString();
            prepareExpansions(code.length() / 2 - 1, code.length() / 2);
        }
        // The new filter is stored before any query, so the helpers below see it.
        String previousFilter = this.filterCode;
        this.filterCode = newFilter;
        int count;
        // Replacing a filter queries the new one directly and clears chainWord and chainCode, plus
        // chainNextChar for even codes. A first filter with a pending key queries filter plus key
        // with mask "001"; with no chain state it queries the filter directly; otherwise it
        // filters the cached link list.
        if (!previousFilter.isEmpty()) {
            count = searchSegment(newFilter, 1, "", "00", 1, 1, 0);
            chainWord = "";
            chainCode = "";
            if (code.length() % 2 == 0) {
                chainNextChar = "";
            }
        } else if (!chainNextChar.isEmpty()) {
            count = searchSegment(new StringBuilder(String.valueOf(this.filterCode)).append(chainNextChar.substring(0, 1)).toString(), 1, "", "001", 1, 0,
                    0);
        } else if (chainWord.isEmpty() && chainCode.isEmpty()) {
            count = searchSegment(newFilter, 1, "", "00", 1, 1, 0);
        } else {
            count = filterCachedByCode(newFilter);
        }
        // Any remaining chain state applies the chain filter.
        if (!chainWord.isEmpty() || !chainNextChar.isEmpty() || !chainCode.isEmpty()) {
            int longCount;
            if (suffixMatchMode == 1) {
                longCount = countWithLengthAtLeast(suffixCandidates, 2);
                appendEntriesFrom(candidates, 0, suffixCandidates, longCount, maxCandidates - longCount);
            } else {
                longCount = countWithLengthAtLeast(prefixCandidates, 2);
                appendEntriesFrom(candidates, 0, prefixCandidates, longCount, maxCandidates - longCount);
            }
            String chainWords = "";
            for (int i = 0; i < count && !resultCandidates[i].word.isEmpty(); i++) {
                chainWords = new StringBuilder(String.valueOf(chainWords)).append(resultCandidates[i].word).toString();
            }
            count = 0;
            for (int i = 0; i < maxCandidates - longCount && !candidates[i].word.isEmpty(); i++) {
                if (chainWords.indexOf(candidates[i].word) >= 0) {
                    copyEntry(resultCandidates[count], candidates[i]);
                    count++;
                }
            }
            if (count < maxCandidates) {
                resultCandidates[count].word = "";
                resultCandidates[count].code = "";
            }
            copyEntries(candidates, count, resultCandidates);
            if (count < maxCandidates) {
                candidates[count].word = "";
                candidates[count].code = "";
            }
        }
        String foundWords = "";
        for (int i = 0; i < count; i++) {
            foundWords = new StringBuilder(String.valueOf(foundWords)).append(candidates[i].word).toString();
        }
        // Suffix mode keeps suffix entries whose last character occurs among the hit words; prefix
        // mode keeps prefix entries by first character, or by type "Z" under the word cache.
        if (suffixMatchMode == 1) {
            if (foundWords.length() > 0) {
                matched = 0;
                for (int i = 0; i < maxCandidates; i++) {
                    if (suffixCandidates[i].word.length() < 2) {
                        break;
                    }
                    if (foundWords.indexOf(suffixCandidates[i].word.substring(suffixCandidates[i].word.length() - 1, suffixCandidates[i].word.length())) >= 0) {
                        copyEntry(tempCandidates[matched], suffixCandidates[i]);
                        matched++;
                    }
                }
            }
        } else if (foundWords.length() > 0 || isWordCacheEnabled()) {
            for (int i = 0; i < maxCandidates; i++) {
                if (prefixCandidates[i].word.length() >= 2) {
                    if (isWordCacheEnabled() && prefixCandidates[i].type.equals("Z") || foundWords.indexOf(prefixCandidates[i].word.substring(0, 1)) >= 0) {
                        copyEntry(tempCandidates[matched], prefixCandidates[i]);
                        matched++;
                    }
                } else if (!isWordCacheEnabled() || prefixCandidates[i].word.length() <= 0) {
                    break;
                }
            }
        }
        int total;
        if (isWordCacheEnabled() && cachePriority == 0 && prefixCandidates[0].length == 1 && tempCandidates[0].length == 2 || tempCandidates[0].type.equals("Z")) {
            int singleCount = countWithLength(candidates, 1);
            int insertAt = singleCount > 4 ? 4 : singleCount;
            int inserted = insertEntries(candidates, count, tempCandidates, matched, insertAt);
            total = copyEntries(tempCandidates, inserted, candidates);
        } else {
            total = appendEntries(tempCandidates, matched, candidates, count);
        }
        if (isWordCacheEnabled() && tempCandidates[0].type.equals("Z")) {
            total = 0;
        }
        copyEntries(candidates, total, tempCandidates);
        copyEntries(resultCandidates, total, candidates);
        // Chaining stores the result with a terminator in the active link list and turns
        // chainActive on, even when the result is empty.
        if (getInputScheme() >= 3 && chainMode == 1) {
            int end;
            if (total < maxCandidates) {
                candidates[total].word = "";
                candidates[total].code = "";
                end = total + 1;
            } else {
                end = total;
            }
            if (suffixMatchMode == 1) {
                copyEntries(suffixCandidates, end, candidates);
            } else {
                copyEntries(prefixCandidates, end, candidates);
            }
            chainActive = 1;
        }
        return total;
    }

    /**
     * Leading run of non-empty entries with exactly the given length; the search methods use it to
     * count the single-syllable hits at the head of the list.
     */
    public final int countWithLength(WordEntry[] entries, int length) {
        int count = 0;
        for (int i = 0; i < maxCandidates; i++) {
            if (entries[i].length == length && !entries[i].word.isEmpty()) {
                count++;
            } else if (entries[i].length != length || entries[i].word.isEmpty()) {
                return count;
            }
        }
        return count;
    }

    /**
     * Copies up to count entries from index 0, capped at maxCandidates, stopping after an empty
     * entry; returns the number of non-empty entries copied.
     */
    final int copyEntries(WordEntry[] target, int count, WordEntry[] source) {
        if (count > maxCandidates) {
            count = maxCandidates;
        }
        int i;
        for (i = 0; i < count; i++) {
            copyEntry(target[i], source[i]);
            if (source[i].word.isEmpty()) {
                break;
            }
        }
        return i;
    }

    /**
     * Inserts target's first targetCount entries into source at index start: the tail of source
     * from start to count is appended to target, then target is written back into source from
     * start. Candidates A B C D with linked X Y and start 2 become A B X Y C D, returning 6,
     * capped at maxCandidates.
     */
    public final int insertEntries(WordEntry[] source, int count, WordEntry[] target, int targetCount, int start) {
        int copied = 0;
        int index = start;
        for (; index < count && targetCount + copied < maxCandidates; copied++, index++) {
            copyEntry(target[targetCount + copied], source[index]);
        }
        appendEntries(source, start, target, copied + targetCount);
        return count + targetCount > maxCandidates ? maxCandidates : count + targetCount;
    }

    /**
     * Recording search of one prefix with no chain step.
     */
    public final void searchPrefix(String code, int queryType, int directQuery, int maskLength) {
        searchCode(code, 1, queryType, 0, directQuery, maskLength);
    }

    /**
     * Leading run of non-empty entries whose priority reaches the bound.
     */
    public final int countWithPriorityAtLeast(WordEntry[] entries, int priority) {
        int count = 0;
        for (int i = 0; i < maxCandidates; i++) {
            if (entries[i].priority >= priority && !entries[i].word.isEmpty()) {
                count++;
            } else if (entries[i].priority < priority || entries[i].word.isEmpty()) {
                return count;
            }
        }
        return count;
    }

    /**
     * In pathMode 2, builds rows of concatenated words for end syllables from start to end - 1,
     * using segmentTable cells holding one- or two-character words; each row extends a row ending
     * one syllable earlier. Returns 1 when start < end, else 0; outside pathMode 2 the rows stay
     * cleared.
     */
    public final int buildItemList(int start, int end) {
        int result = 0;
        if (start < end) {
            for (int pos = start; pos < end; pos++) {
                clearItemRow(pos);
            }
            for (int len = 0; len < maxWordLength; len++) {
                // One-character words and words whose second character is '_' are used only when
                // they end at end - 1.
                if (segmentTable[len][start].frequency != noFrequency && pathMode == 2 && segmentTable[len][start].word.length() <= 2 && segmentTable[len][start].word.length() > 0
                        && (start + len == end - 1 || segmentTable[len][start].word.length() > 1 && segmentTable[len][start].word.charAt(1) != '_')) {
                    itemWords[start + len][0] = segmentTable[len][start].word;
                    itemFrequencies[start + len][0] = segmentTable[len][start].frequency;
                    if (keepCodeCase == 1) {
                        itemCodes[start + len][0] = segmentTable[len][start].code;
                    } else {
                        // Codes get an upper-case first letter unless keepCodeCase is 1.
                        itemCodes[start + len][0] = new StringBuilder(String.valueOf(segmentTable[len][start].code.substring(0, 1).toUpperCase()))
                                .append(segmentTable[len][start].code.substring(1, segmentTable[len][start].code.length())).toString();
                    }
                    String lengthText = String.valueOf(len + 1);
                    itemSegmentLengths[start + len][0] = lengthText;
                    itemCounts[start + len] = 1;
                }
            }
            for (int pos = start + 1; pos < end; pos++) {
                for (int len = 0; len < maxWordLength; len++) {
                    if (pos + len < end && segmentTable[len][pos].frequency != noFrequency && pathMode == 2) {
                        for (int row = 0; row < maxItemRows; row++) {
                            // Rows ending at pos - 1 are extended only while shorter than that
                            // position's row 0 plus 4 characters: with row 0 "AB", rows up to 5
                            // characters long are extended.
                            if (!itemWords[pos - 1][row].isEmpty() && itemCounts[pos + len] < maxItemRows && segmentTable[len][pos].word.length() <= 2
                                    && segmentTable[len][pos].word.length() > 0
                                    && (pos + len == end - 1 || segmentTable[len][pos].word.length() > 1 && segmentTable[len][pos].word.charAt(1) != '_')
                                    && itemWords[pos - 1][row].length() < itemWords[pos - 1][0].length() + 4) {
                                itemWords[pos + len][itemCounts[pos + len]] = new StringBuilder(String.valueOf(itemWords[pos - 1][row]))
                                        .append(segmentTable[len][pos].word).toString();
                                // A row's frequency is the previous row's sum plus the new
                                // segment's frequency.
                                itemFrequencies[pos + len][itemCounts[pos + len]] = itemFrequencies[pos - 1][row] + segmentTable[len][pos].frequency;
                                if (keepCodeCase == 1) {
                                    itemCodes[pos + len][itemCounts[pos + len]] = new StringBuilder(String.valueOf(itemCodes[pos - 1][row]))
                                            .append(segmentTable[len][pos].code).toString();
                                } else {
                                    itemCodes[pos + len][itemCounts[pos + len]] = new StringBuilder(String.valueOf(itemCodes[pos - 1][row]))
                                            .append(segmentTable[len][pos].code.substring(0, 1).toUpperCase())
                                            .append(segmentTable[len][pos].code.substring(1, segmentTable[len][pos].code.length())).toString();
                                }
                                String lengthText = String.valueOf(len + 1);
                                itemSegmentLengths[pos + len][itemCounts[pos + len]] = new StringBuilder(String.valueOf(itemSegmentLengths[pos - 1][row])).append(lengthText)
                                        .toString();
                                itemCounts[pos + len] = itemCounts[pos + len] + 1;
                            }
                        }
                    }
                }
            }
            return 1;
        }
        return result;
    }

    /**
     * Expands the code like queryNextWithChars, without the filter check, queries it with
     * queryPhrase, and leaves the hits in resultCandidates and candidates.
     */
    public final int searchPhrase(String code, String mask, int mode) {
        int merged = 0;
        String fullMask;
        if (mask.length() < code.length()) {
            fullMask = new StringBuilder(String.valueOf(mask)).append('1').toString();
        } else {
            fullMask = mask;
        }
        int found;
        if (fuzzyEnabled == 1 || keyboardCodeMode == 1) {
            if (getInputScheme() == 1) {
                codeExpander.expand(code, fullMask, "T_KEYB", 1, 0);
            } else {
                if (getInputScheme() >= 3) {
                    codeExpander.mode = 0;
                    codeExpander.expandMask(fullMask, "BM_MOHU", 1);
                    if (code.length() >= 3) {
                        scanIndex = 0;
                        while (scanIndex < maxExpansions && codeExpander.codes[scanIndex].length() > 0) {
                            if (codeExpander.codes[scanIndex].length() == 2) {
                                codeExpander.codes[scanIndex].append(code.substring(2, code.length()));
                            }
                            scanIndex++;
                        }
                    }
                } else {
                    codeExpander.expand(code, fullMask, "BM_MOHU", 1, 0);
                }
                if (code.length() >= 3 && keyboardCodeMode == 1 && keyboardType != 3) {
                    codeExpander.mode = 2;
                    codeExpander.expandMask(fullMask, "T_KEYB", 1);
                }
            }
            codeListBuilder.setLength(0);
            scanIndex = 0;
            while (scanIndex < maxExpansions && codeExpander.codes[scanIndex].length() > 0) {
                if (codeExpander.flags[scanIndex] == 0) {
                    codeListBuilder.append(codeExpander.codes[scanIndex]);
                    codeListBuilder.append(" ");
                }
                scanIndex++;
            }
            this.sortedCodes = codeListBuilder.toString().split(" ");
            Arrays.sort(this.sortedCodes);
            scanIndex = 0;
            conditionBuilder.setLength(0);
            String[] codes = this.sortedCodes;
            int start = scanIndex;
            while (scanIndex < this.sortedCodes.length) {
                String listCode = this.sortedCodes[scanIndex];
                if (conditionBuilder.length() == 0) {
                    conditionBuilder.append("'" + listCode + "'");
                } else {
                    conditionBuilder.append(",'" + listCode + "'");
                }
                scanIndex++;
            }
            conditionBuilder.insert(0, "(");
            conditionBuilder.append(")");
            found = queryPhrase(conditionBuilder.toString(), mode);
        } else {
            found = queryPhrase(code, mode);
        }
        if (found > 0) {
            merged = appendEntries(resultCandidates, 0, queryResults, found);
        }
        if (merged > 0) {
            copyEntries(candidates, merged, resultCandidates);
        }
        return merged;
    }

    // Picks the lowest-frequency-sum segmentation between start and end and stores it in the best path fields
    public final int computeBestPath(int start, int end) {
        int segmentLength = 0;
        if (start < end) {
            // Clears from syllable 0, not from start, so only paths starting at start remain
            // afterwards.
            for (int pos = 0; pos < end; pos++) {
                pathFrequencies[pos] = noFrequency;
                pathWords[pos] = "";
                pathSeparatedWords[pos] = "";
                this.pathCodes[pos] = "";
                pathDisplayCodes[pos] = "";
                pathCapitalizedCodes[pos] = "";
                pathRawCodes[pos] = "";
                pathSegmentLengths[pos] = "";
                itemCounts[pos] = 0;
            }
            for (int pos = 0; pos < end; pos++) {
                for (int len = 0; len < maxWordLength; len++) {
                    segmentTable[len][pos].selected = 0;
                }
            }
            // One-segment paths start at start: each filled cell of length len + 1 seeds end
            // position start + len.
            for (int len = 0; len < maxWordLength; len++) {
                if (segmentTable[len][start].frequency != noFrequency) {
                    pathFrequencies[start + len] = segmentTable[len][start].frequency;
                    pathWords[start + len] = segmentTable[len][start].word;
                    pathSeparatedWords[start + len] = segmentTable[len][start].word;
                    this.pathCodes[start + len] = segmentTable[len][start].code;
                    // pathMode 1 pads a one-character code with '_' so it still fills a
                    // two-character syllable in pathCodes.
                    if (pathMode == 1 && segmentTable[len][start].code.length() == 1) {
                        String[] pathCodes = this.pathCodes;
                        int index = start + len;
                        String previous = pathCodes[index];
                        pathCodes[index] = new StringBuilder(String.valueOf(previous)).append('_').toString();
                    }
                    String displayCode;
                    // The scheme-variant "b" keyboard case converts codes through toDisplayCode;
                    // pathRawCodes keeps the original code.
                    if (pathMode == 2 && variantMode == 2 && keyboardCodeMode == 1 && schemeVariant.equals("b")) {
                        displayCode = toDisplayCode(segmentTable[len][start].code);
                    } else {
                        displayCode = segmentTable[len][start].code;
                    }
                    pathDisplayCodes[start + len] = displayCode;
                    if (displayCode.length() >= 2) {
                        pathCapitalizedCodes[start + len] = new StringBuilder(String.valueOf(displayCode.substring(0, 1).toUpperCase()))
                                .append(displayCode.substring(1, displayCode.length())).toString();
                    } else if (displayCode.length() > 0) {
                        pathCapitalizedCodes[start + len] = displayCode.substring(0, 1).toUpperCase();
                    }
                    pathRawCodes[start + len] = segmentTable[len][start].code;
                    String lengthText = String.valueOf(len + 1);
                    pathSegmentLengths[start + len] = lengthText;
                }
            }
            // Extends the best path ending at pos - 1 by a cell starting at pos. With A (frequency
            // 5, syllable 0), B (3, syllable 1) and AB (7, syllables 0-1), the split sum 8 is not
            // <= 7, so AB stays at end 1 with lengths "2"; had AB been 8, the tie would switch to
            // "A`B" with lengths "11".
            for (int pos = start + 1; pos < end; pos++) {
                for (int len = 0; len < maxWordLength; len++) {
                    // The <= test lets a later equal-sum path replace an earlier one.
                    if (pos + len < end && segmentTable[len][pos].frequency != noFrequency && segmentTable[len][pos].frequency + pathFrequencies[pos - 1] <= pathFrequencies[pos + len]) {
                        pathFrequencies[pos + len] = segmentTable[len][pos].frequency + pathFrequencies[pos - 1];
                        pathWords[pos + len] = pathWords[pos - 1];
                        pathSeparatedWords[pos + len] = pathSeparatedWords[pos - 1];
                        this.pathCodes[pos + len] = this.pathCodes[pos - 1];
                        pathDisplayCodes[pos + len] = pathDisplayCodes[pos - 1];
                        pathCapitalizedCodes[pos + len] = pathCapitalizedCodes[pos - 1];
                        pathRawCodes[pos + len] = pathRawCodes[pos - 1];
                        pathWords[pos + len] = new StringBuilder(String.valueOf(pathWords[pos + len])).append(segmentTable[len][pos].word).toString();
                        // Backquotes separate segments in the separated words and display codes,
                        // not in pathWords, pathCodes or pathRawCodes.
                        pathSeparatedWords[pos + len] = new StringBuilder(String.valueOf(pathSeparatedWords[pos + len])).append("`").toString();
                        pathSeparatedWords[pos + len] = new StringBuilder(String.valueOf(pathSeparatedWords[pos + len])).append(segmentTable[len][pos].word).toString();
                        this.pathCodes[pos + len] = new StringBuilder(String.valueOf(this.pathCodes[pos + len])).append(segmentTable[len][pos].code)
                                .toString();
                        if (pathMode == 1 && segmentTable[len][pos].code.length() == 1) {
                            String[] pathCodes = this.pathCodes;
                            int index = pos + len;
                            String previous = pathCodes[index];
                            pathCodes[index] = new StringBuilder(String.valueOf(previous)).append('_').toString();
                        }
                        pathDisplayCodes[pos + len] = new StringBuilder(String.valueOf(pathDisplayCodes[pos + len])).append("`").toString();
                        String displayCode;
                        if (pathMode == 2 && variantMode == 2 && keyboardCodeMode == 1 && schemeVariant.equals("b")) {
                            displayCode = toDisplayCode(segmentTable[len][pos].code);
                        } else {
                            displayCode = segmentTable[len][pos].code;
                        }
                        pathDisplayCodes[pos + len] = new StringBuilder(String.valueOf(pathDisplayCodes[pos + len])).append(displayCode).toString();
                        if (displayCode.length() >= 2) {
                            pathCapitalizedCodes[pos + len] = new StringBuilder(String.valueOf(pathCapitalizedCodes[pos + len]))
                                    .append(displayCode.substring(0, 1).toUpperCase()).append(displayCode.substring(1, displayCode.length()))
                                    .toString();
                        } else if (displayCode.length() > 0) {
                            pathCapitalizedCodes[pos + len] = new StringBuilder(String.valueOf(pathCapitalizedCodes[pos + len]))
                                    .append(displayCode.substring(0, 1).toUpperCase()).toString();
                        }
                        pathRawCodes[pos + len] = new StringBuilder(String.valueOf(pathRawCodes[pos + len])).append(segmentTable[len][pos].code).toString();
                        pathSegmentLengths[pos + len] = pathSegmentLengths[pos - 1];
                        String lengthText = String.valueOf(len + 1);
                        pathSegmentLengths[pos + len] = new StringBuilder(String.valueOf(pathSegmentLengths[pos + len])).append(lengthText).toString();
                    }
                }
            }
            bestPathWords = pathWords[end - 1];
            bestPathSeparatedWords = pathSeparatedWords[end - 1];
            bestPathCodes = this.pathCodes[end - 1];
            bestPathDisplayCodes = pathDisplayCodes[end - 1];
            bestPathCapitalizedCodes = pathCapitalizedCodes[end - 1];
            String mask = "";
            // Walks the length digits from start: "12" marks row 0 at start, then row 1 at start +
            // 1; start is reused as the cursor.
            for (int i = 0; i < pathSegmentLengths[end - 1].length(); i++) {
                segmentLength = Integer.parseInt(pathSegmentLengths[end - 1].substring(i, i + 1));
                segmentTable[segmentLength - 1][start].selected = 1;
                // pathMode 2 rebuilds the mask from oneMask: two characters per segment, plus two
                // more for each further pair of word characters beyond the first two. oneMask
                // holds only '1's, so the result is a run of '1's.
                if (pathMode == 2 && !segmentTable[segmentLength - 1][start].code.equals("`")) {
                    if (oneMask.length() > start) {
                        mask = new StringBuilder(String.valueOf(mask)).append(oneMask.substring(start, start + 1)).toString();
                    }
                    if (oneMask.length() > start + 1) {
                        mask = new StringBuilder(String.valueOf(mask)).append(oneMask.substring(start + 1, start + 2)).toString();
                    }
                    if (segmentTable[segmentLength - 1][start].word.length() > 2) {
                        for (int j = 1; j < segmentTable[segmentLength - 1][start].word.length() / 2; j++) {
                            if (oneMask.length() > start) {
                                mask = new StringBuilder(String.valueOf(mask)).append(oneMask.substring(start, start + 1)).toString();
                            }
                            if (oneMask.length() > start + 1) {
                                mask = new StringBuilder(String.valueOf(mask)).append(oneMask.substring(start + 1, start + 2)).toString();
                            }
                        }
                    }
                }
                start += segmentLength;
            }
            if (pathMode == 2) {
                codeMask = mask;
            }
            // Syllable length of the last segment walked, or 0 when the path string is empty.
            lastSegmentSize = segmentLength;
            return pathFrequencies[end - 1];
        }
        return segmentLength;
    }

    /**
     * Queries a long keyboard code by range groups over the expansions of its first
     * keyPrefixLength characters, then checks the rest of each hit's code with matchMask. Returns
     * the count left in candidates and resultCandidates, or 0 when no unflagged expansion was
     * produced.
     */
    public final int searchLongCode(String code, String mask, int syllables) {
        codeListBuilder.setLength(0);
        if (code.length() > keyPrefixLength) {
            // Schemes 2 and 4, and scheme 3 on the full keyboard, expand through one table; scheme
            // 3 without it expands through the keyboard table, applies the variant for scheme
            // variants "1" and "b", adds an all-ones mask pass and finishes the expander.
            if (isFullKeyboard() && getInputScheme() == 3 || getInputScheme() == 4 || getInputScheme() == 2) {
                codeExpander.expand(code.substring(0, keyPrefixLength), mask, "BM_MOHU", syllables, 1);
            } else if (getInputScheme() == 3 && !isFullKeyboard()) {
                codeExpander.expand(code.substring(0, keyPrefixLength), mask, "T_KEYB", syllables, 1);
                if (getInputScheme() == 3 && (schemeVariant.equals("1") || schemeVariant.equals("b"))) {
                    codeExpander.applyVariant();
                }
                codeExpander.mode = 0;
                codeExpander.expandMask("1111111111111111", "BM_MOHU", keyPrefixLength / 2);
                codeExpander.finish();
            }
        } else if (isFullKeyboard() && getInputScheme() == 3 || getInputScheme() == 4 || getInputScheme() == 2) {
            codeExpander.expand(code, mask, "BM_MOHU", syllables, 1);
        } else if (getInputScheme() == 3 && !isFullKeyboard()) {
            codeExpander.expand(code, mask, "T_KEYB", syllables, 1);
            if (getInputScheme() == 3 && (schemeVariant.equals("1") || schemeVariant.equals("b"))) {
                codeExpander.applyVariant();
            }
            codeExpander.mode = 0;
            codeExpander.expandMask("1111111111111111", "BM_MOHU", code.length() / 2);
            codeExpander.finish();
        }
        for (int i = 0; i < maxExpansions && codeExpander.codes[i].length() > 0; i++) {
            if (codeExpander.flags[i] == 0) {
                codeListBuilder.append(codeExpander.codes[i]);
                codeListBuilder.append(" ");
            }
        }
        int count;
        // No unflagged expansion means no query.
        if (codeListBuilder.length() == 0) {
            count = 0;
        } else {
            sortedRangeCodes = codeListBuilder.toString().split(" ");
            Arrays.sort(sortedRangeCodes);
            if (code.charAt(1) == '_' && syllables >= 2 && syllables <= 4) {
                buildInitialsCondition(code, syllables, 0);
            } else {
                // Range groups as in queryByCodeRanges, without the allowLonger and maxWordLength
                // clauses and without replacing a short first code.
                int codeLength = (code.length() + 1) / 2 * 2;
                conditionBuilder.setLength(0);
                int groupCount = 0;
                int index = 0;
                String groupPrefix = sortedRangeCodes[0].substring(0, 2);
                if (groupPrefix.indexOf(95) > 0) {
                    groupPrefix.replace("_", "a");
                }
                if (groupPrefix.indexOf(95) > 0) {
                    groupPrefix.replace("_", "z");
                }
                int startGroup = 1;
                groupBuilder.setLength(0);
                rangeBuilder.setLength(0);
                likeBuilder.setLength(0);
                while (index < sortedRangeCodes.length) {
                    String rangeCode = sortedRangeCodes[index];
                    if (startGroup == 1) {
                        startGroup = 0;
                        String lowerBound;
                        if (rangeCode.indexOf(95) > 0) {
                            lowerBound = rangeCode.replace("_", "a");
                        } else {
                            lowerBound = rangeCode;
                        }
                        if (groupCount == 0) {
                            if (codeLength >= 10 && allowLongCodes == 1) {
                                rangeBuilder.append("((l >= " + codeLength + " and l<=64  and B2 >= '" + lowerBound + "'");
                            } else {
                                rangeBuilder.append("((l=" + codeLength + " and B2 >= '" + lowerBound + "'");
                            }
                        } else if (codeLength >= 10 && allowLongCodes == 1) {
                            rangeBuilder.append(" or ((l >= " + codeLength + " and l <= 64  and B2 >= '" + lowerBound + "'");
                        } else {
                            rangeBuilder.append(" or ((l=" + codeLength + " and B2 >= '" + lowerBound + "'");
                        }
                        likeBuilder.append("(b2 like '" + rangeCode + "%')");
                    } else {
                        likeBuilder.append(" or ( b2 like '" + rangeCode + "%')");
                    }
                    index++;
                    if (index != sortedRangeCodes.length && (sortedRangeCodes[index].length() <= 0 || groupPrefix.equals(sortedRangeCodes[index].substring(0, groupPrefix.length())))
                            || rangeCode.length() <= 0) {
                        continue;
                    }
                    if (rangeCode.indexOf(95) > 0) {
                        rangeCode = rangeCode.replace("_", "z");
                    }
                    rangeBuilder.append(" and B2 <= '" + rangeCode + "zzzzzzzzzz')  and (");
                    groupBuilder.append(rangeBuilder).append(likeBuilder).append(")");
                    conditionBuilder.append(groupBuilder + ")");
                    if (index < sortedRangeCodes.length) {
                        startGroup = 1;
                        groupPrefix = sortedRangeCodes[index].substring(0, 2);
                        groupBuilder.setLength(0);
                        rangeBuilder.setLength(0);
                        likeBuilder.setLength(0);
                        groupCount++;
                    }
                }
            }
            int found = queryByCondition(conditionBuilder.toString(), syllables);
            int kept;
            // When the code is longer than the expanded prefix, a hit is kept only if its code
            // from keyPrefixLength to the typed length matches under an all-ones mask.
            if (code.length() > keyPrefixLength && found > 0) {
                super.copyResults(sortedResults, found, queryResults);
                kept = 0;
                for (int i = 0; i < found; i++) {
                    if (codeExpander.matchMask(code.substring(keyPrefixLength, code.length()), sortedResults[i].code.substring(keyPrefixLength, code.length()),
                            "1111111111111111111111111111111111111111111111111111111111111111") == 1) {
                        copyEntry(candidates[kept], sortedResults[i]);
                        kept++;
                    }
                }
            } else {
                if (found > maxCandidates) {
                    kept = maxCandidates;
                } else {
                    kept = found;
                }
                copyEntries(candidates, kept, queryResults);
            }
            if (kept > 0) {
                count = appendEntries(resultCandidates, 0, candidates, kept);
            } else {
                count = 0;
            }
            if (count > 0) {
                copyEntries(candidates, count, resultCandidates);
            }
        }
        return count;
    }

    // Seeds the code expander with the primary codes of the segments and their alternatives
    final void prepareExpansions(int start, int end) {
        int offset = 0;
        int limit;
        // The same rule as fixedSegments in queryByCodeRanges: 2 for scheme-variant "c" keyboard
        // input, 3 otherwise.
        if (getInputScheme() >= 3 && keyboardCodeMode == 1 && schemeVariant.equals("c")) {
            limit = 2;
        } else {
            limit = 3;
        }
        if (getInputScheme() == 4 || getInputScheme() == 3) {
            codeExpander.reset();
            codeExpander.count = 0;
            for (int i = 0; i < maxExpansions; i++) {
                codeExpander.flags[i] = 0;
                codeExpander.codes[i].setLength(0);
            }
            String baseCode = "";
            int segments = 0;
            // In keyboard mode the base code stops after limit syllables: start 2, end 6 and limit
            // 3 join the primary codes of syllables 2, 3 and 4.
            for (int pos = start; pos < end; pos++) {
                baseCode = new StringBuilder(String.valueOf(baseCode)).append(codeTable[pos][0]).toString();
                segments++;
                if (getInputScheme() >= 3 && keyboardCodeMode == 1 && segments >= limit) {
                    break;
                }
            }
            codeExpander.add(baseCode);
            int pos = start;
            // Offsets 0, 1 and 2 address the syllables inside the base code; in the example above
            // tableEnd ends at 5.
            while (pos < end) {
                expandSegmentAlternatives(pos, offset);
                pos++;
                offset++;
                tableEnd = pos;
                if (offset >= limit) {
                    break;
                }
            }
            // A two-syllable span also adds whole four-character alternatives from the first
            // syllable's row; the scan stops at a null or empty cell.
            if (end - start == 2) {
                for (; start < end - 1; start++) {
                    for (int i = 1; i < 24 && codeTable[start][i] != null && codeTable[start][i].length() != 0; i++) {
                        if (codeTable[start][i].length() == 4) {
                            codeExpander.add(codeTable[start][i]);
                        }
                    }
                }
            }
            return;
        }
    }

    /**
     * Best path from syllable 0, with the end capped at segmentLimit.
     */
    public final int computeBestPathFor(int length) {
        return computeBestPath(0, length > segmentLimit ? segmentLimit : length);
    }

    /**
     * Exchange sort of the first count non-empty candidates into ascending frequency. Only
     * comparable pairs are swapped: any pair when sortMode is 2, pairs of equal code length under
     * fuzzy or keyboard matching, and otherwise pairs with identical codes.
     */
    final void sortByFrequency(int count) {
        WordEntry swap = new WordEntry();
        if (candidates[0].word.length() != 0) {
            for (int i = 0; i <= count - 2 && candidates[i].word.length() != 0; i++) {
                for (int j = i + 1; j <= count - 1 && candidates[j].word.length() != 0; j++) {
                    if ((sortMode == 2 || (fuzzyEnabled == 1 || keyboardCodeMode == 1) && candidates[i].code.length() == candidates[j].code.length()
                            || candidates[i].code.equals(candidates[j].code)) && candidates[i].frequency > candidates[j].frequency) {
                        copyEntry(swap, candidates[i]);
                        copyEntry(candidates[i], candidates[j]);
                        copyEntry(candidates[j], swap);
                    }
                }
            }
        }
    }

    // Moves recently chosen words to the front of the candidate list
    final void promoteRecentEntries(int count) {
        // Needs at least two hits.
        if (count >= 2) {
            int promoted = 0;
            int index = 0;
            // Scans recent words while they are non-empty and the top candidate's code has two or
            // more characters.
            outer: for (int recent = 0; recent < maxCandidates && recentCandidates[recent].word.length() > 0 && candidates[0].code.length() >= 2; recent++) {
                if (recentCandidates[recent].word.length() > 0) {
                    index = 0;
                    while (true) {
                        // A candidate is compared only while it has a word and a code of two or
                        // more characters, the recent word has the top candidate's word length,
                        // and, for a one-character recent word, the index is at most 18.
                        if (index < maxCandidates && candidates[index].word.length() > 0 && candidates[index].code.length() >= 2
                                && recentCandidates[recent].word.length() == candidates[0].word.length() && (recentCandidates[recent].word.length() != 1 || index <= 18)) {
                            // A one-character recent word skips two-character candidates.
                            if (recentCandidates[recent].word.length() == 1 && candidates[index].word.length() == 2) {
                                index++;
                                continue;
                            }
                            if (recentCandidates[recent].word.length() < 2 || recentCandidates[recent].word.length() <= candidates[index].word.length()) {
                                // On a match at or after the promoted slot, the matched entry
                                // takes the slot's frequency, the slot's entry gets that value
                                // plus 1, and following entries up to the new value are pushed one
                                // above it until a larger one appears. With 10, 12, 15 and a match
                                // at index 2: index 2 gets 10, index 0 gets 11, and 12 already
                                // exceeds 11.
                                if (index >= promoted && recentCandidates[recent].word.length() == candidates[index].word.length() && index < count
                                        && recentCandidates[recent].word.equals(candidates[index].word)) {
                                    candidates[index].frequency = candidates[promoted].frequency;
                                    candidates[promoted].frequency = candidates[promoted].frequency + 1;
                                    for (int j = promoted + 1; j < maxCandidates && candidates[j].word.length() != 0; j++) {
                                        if (index != j && candidates[j].frequency <= candidates[promoted].frequency) {
                                            candidates[j].frequency = candidates[promoted].frequency + 1;
                                        } else if (candidates[j].frequency > candidates[promoted].frequency) {
                                            break;
                                        }
                                    }
                                    promoted++;
                                } else {
                                    index++;
                                    if (promoted <= 0) {
                                        continue;
                                    }
                                }
                            }
                        }
                        // Once anything is promoted the outer loop ends, so at most one entry is
                        // promoted per call.
                        if (promoted <= 0) {
                            break;
                        }
                        break outer;
                    }
                }
            }
            // Sorting the first index + 1 entries moves the matched word into the promoted slot:
            // 10, 11, 12 in the example above.
            if (promoted > 0) {
                int end = index + 1;
                sortByFrequency(end > count ? count : end);
                copyEntries(candidates, count, candidates);
                copyEntries(resultCandidates, count, candidates);
            }
            return;
        }
    }

    /**
     * Fuzzy lookup through the TEMP_PY_MOHU expansion table: codes without an inner underscore are
     * queried as one IN list, others expansion by expansion, and the merged hits are sorted by
     * frequency into candidates and resultCandidates. Returns their count.
     */
    public final int searchFuzzyPinyin(String code, String mask) {
        clearCandidates();
        codeExpander.expand(code, mask, "TEMP_PY_MOHU", (code.length() + 1) / 2, 0);
        int found;
        int total;
        // Codes of two or more characters whose underscore, if any, is first or last take the
        // single-list path.
        if (code.length() >= 2 && (code.indexOf(95) <= 0 || code.indexOf(95) >= code.length() - 1)) {
            scanIndex = 0;
            String codeList = "";
            codeExpander.codes[scanIndex].toString();
            total = 0;
            while (scanIndex < maxExpansions && codeExpander.codes[scanIndex].length() > 0) {
                total = appendEntries(resultCandidates, total, queryResults, 0);
                String expanded = codeExpander.codes[scanIndex].toString();
                if (codeExpander.flags[scanIndex] == 0) {
                    // A trailing underscore in the typed code drops the last character of each
                    // expansion and of the length passed: "ab_" is queried with length 2.
                    if (code.charAt(code.length() - 1) == '_') {
                        expanded = expanded.substring(0, expanded.length() - 1);
                    }
                    if (codeList == "") {
                        codeList = new StringBuilder(String.valueOf(codeList)).append("'").append(expanded).append("'").toString();
                    } else {
                        codeList = new StringBuilder(String.valueOf(codeList)).append(",'").append(expanded).append("'").toString();
                    }
                }
                scanIndex++;
            }
            found = queryCodeList("(" + codeList + ")", (code.charAt(code.length() - 1) == '_' ? code.substring(0, code.length() - 1) : code).length());
        } else {
            // Per-expansion path: each pass first appends the previous pass's hits to
            // resultCandidates, and the last pass's hits are appended after the loop.
            scanIndex = 0;
            codeExpander.codes[scanIndex].toString();
            total = 0;
            found = 0;
            while (codeExpander.codes[scanIndex].length() > 0) {
                total = appendEntries(resultCandidates, total, queryResults, found);
                String expanded = codeExpander.codes[scanIndex].toString();
                if (codeExpander.flags[scanIndex] == 0) {
                    // Expansions longer than keyPrefixLength are queried by their prefix and
                    // filtered on the lower-cased rest of each hit's code; matches are compacted
                    // to the front of queryResults.
                    if (expanded.length() > keyPrefixLength) {
                        int prefixCount = queryCodeList(expanded.substring(0, keyPrefixLength), expanded.length());
                        found = 0;
                        for (int i = 0; i < prefixCount; i++) {
                            if (codeExpander.matchMask(expanded.substring(keyPrefixLength, expanded.length()), queryResults[i].code.substring(keyPrefixLength, expanded.length()).toLowerCase(),
                                    "1111111111111111111111111111111111111111111111111111111111111111") == 1) {
                                copyEntry(queryResults[found], queryResults[i]);
                                found++;
                            }
                        }
                    } else {
                        found = queryCodeList(expanded, expanded.length());
                    }
                } else {
                    // Flagged expansions contribute nothing.
                    found = 0;
                }
                scanIndex++;
            }
        }
        if (found > 0) {
            total = appendEntries(resultCandidates, total, queryResults, found);
        }
        // Merged hits are sorted and mirrored into both arrays.
        if (total > 0) {
            copyEntries(candidates, total, resultCandidates);
            sortByFrequency(total);
            copyEntries(resultCandidates, total, candidates);
        }
        return total;
    }

    /**
     * Looks up a keyboard key code. In keyboard mode single keys are queried per expansion and
     * longer codes by range groups in a lower-case and an upper-case pass; otherwise the code is
     * queried as typed. With no hit the typed code itself becomes the only candidate, and
     * capitalization is applied last.
     */
    public final int searchKeyboardCode(String code, String mask) {
        int total = 0;
        int keyPrefixLength = this.keyPrefixLength;
        // Keyboard mode with variant mode 2 expands at most six characters.
        if (keyboardCodeMode == 1 && variantMode == 2) {
            keyPrefixLength = 6;
        }
        clearCandidates();
        // Quotes in the typed code become underscores before expansion and querying.
        String keyCode = code.replace("'", "_");
        int found;
        if (keyboardCodeMode == 1) {
            if (keyCode.length() > keyPrefixLength) {
                codeExpander.expand(keyCode.substring(0, keyPrefixLength), mask, "T_KEYB", 0, 1);
            } else {
                codeExpander.expand(keyCode, mask, "T_KEYB", 0, 1);
            }
            // Single key: per-expansion hits accumulate through queryKeyCode the same way as in
            // searchFuzzyPinyin's per-expansion path.
            if (keyCode.length() == 1) {
                scanIndex = 0;
                total = 0;
                found = 0;
                while (codeExpander.codes[scanIndex].length() > 0) {
                    total = appendEntries(resultCandidates, total, queryResults, found);
                    String expanded = codeExpander.codes[scanIndex].toString();
                    found = 0;
                    if (codeExpander.flags[scanIndex] == 0) {
                        if (expanded.length() > keyPrefixLength) {
                            int prefixCount = queryKeyCode(expanded.substring(0, keyPrefixLength), expanded);
                            found = 0;
                            for (int i = 0; i < prefixCount; i++) {
                                if (codeExpander.matchMask(expanded.substring(keyPrefixLength, expanded.length()),
                                        queryResults[i].code.substring(keyPrefixLength, expanded.length()).toLowerCase(),
                                        "1111111111111111111111111111111111111111111111111111111111111111") == 1) {
                                    copyEntry(queryResults[found], queryResults[i]);
                                    found++;
                                }
                            }
                        } else {
                            found = queryKeyCode(expanded, expanded);
                        }
                    }
                    scanIndex++;
                }
            } else {
                String fullList = "";
                scanIndex = 0;
                while (scanIndex < maxExpansions && codeExpander.codes[scanIndex].length() > 0) {
                    if (codeExpander.flags[scanIndex] == 0) {
                        String appended = new StringBuilder(String.valueOf(fullList)).append((Object) codeExpander.codes[scanIndex]).toString();
                        fullList = new StringBuilder(String.valueOf(appended)).append(" ").toString();
                    }
                    scanIndex++;
                }
                // Full expansions are sorted; the expander is then rerun on the first two keys
                // only, overwriting its codes.
                String[] fullCodes = fullList.split(" ");
                Arrays.sort(fullCodes);
                codeExpander.expand(keyCode.substring(0, 2), mask.substring(0, 2), "T_KEYB", 0, 1);
                String prefixList = "";
                int prefixCount = 0;
                scanIndex = 0;
                // The first 16 two-key prefixes split the full code list into range groups
                while (true) {
                    if (codeExpander.codes[scanIndex].length() > 0) {
                        if (codeExpander.flags[scanIndex] != 0) {
                            scanIndex++;
                            continue;
                        }
                        String appended = new StringBuilder(String.valueOf(prefixList)).append((Object) codeExpander.codes[scanIndex]).toString();
                        prefixList = new StringBuilder(String.valueOf(appended)).append(" ").toString();
                        // Collection stops at the first empty slot or after 16 unflagged prefixes;
                        // the loop body below then runs once and leaves.
                        if (++prefixCount != 16) {
                            scanIndex++;
                            continue;
                        }
                    }
                    String[] prefixCodes = prefixList.split(" ");
                    Arrays.sort(prefixCodes);
                    keyCode.length();
                    String lowerCondition = "";
                    scanIndex = 0;
                    int fullIndex = 0;
                    int prefixTotal = prefixCodes.length;
                    // Full codes are split into consecutive chunks of fullCodes.length /
                    // prefixCodes.length, one range group per prefix: 6 full codes and 2 prefixes
                    // give chunks of 3. Fewer full codes than prefixes return 0.
                    int groupSize = fullCodes.length / prefixTotal;
                    if (groupSize == 0) {
                        return 0;
                    }
                    while (scanIndex < prefixCodes.length) {
                        String prefixCode = prefixCodes[scanIndex];
                        int separator = prefixCode.indexOf(95);
                        if (separator > 0) {
                            prefixCode.substring(0, separator);
                        }
                        String rangeCondition = "";
                        int startGroup = 1;
                        String likeCondition = "";
                        // Each chunk's first code gives the lower bound, cut at its first
                        // underscore, and every code adds a LIKE test.
                        while (fullIndex < fullCodes.length) {
                            String fullCode = fullCodes[fullIndex];
                            if (startGroup == 1) {
                                int fullSeparator = fullCode.indexOf(95);
                                String lowerBound;
                                if (fullSeparator > 0) {
                                    lowerBound = fullCode.substring(0, fullSeparator);
                                } else {
                                    lowerBound = fullCode;
                                }
                                rangeCondition = scanIndex == 0 ? "((c >= '" + lowerBound + "'" : " or (( c >= '" + lowerBound + "'";
                                likeCondition = "(c like '" + fullCode + "%')";
                                startGroup = 0;
                            } else {
                                likeCondition = new StringBuilder(String.valueOf(likeCondition)).append(" or ( c like '").append(fullCode)
                                        .append("%')").toString();
                            }
                            fullIndex++;
                            // A chunk closes at each multiple of the group size, with an upper
                            // bound of the last code, underscores turned into 'z', plus ten 'z's.
                            if (fullIndex % groupSize != 0) {
                                continue;
                            }
                            if (fullCode.indexOf(95) > 0) {
                                fullCode = fullCode.replace("_", "z");
                            }
                            rangeCondition = new StringBuilder(String.valueOf(rangeCondition)).append(" and c <= '").append(fullCode)
                                    .append("zzzzzzzzzz')  and (").toString();
                            break;
                        }
                        String group = new StringBuilder(String.valueOf(rangeCondition)).append(likeCondition).append(")").toString();
                        lowerCondition = new StringBuilder(String.valueOf(lowerCondition)).append(group).append(")").toString();
                        scanIndex++;
                    }
                    int lowerCount;
                    // For codes longer than the prefix, the rest of the typed keys and of each
                    // hit's code are written with an underscore after every character, e.g. tail
                    // "ab" becomes "a_b_", and compared with matchSeparated.
                    if (keyCode.length() > keyPrefixLength) {
                        int queried = queryKeyCondition(lowerCondition, keyCode);
                        lowerCount = 0;
                        for (int i = 0; i < queried; i++) {
                            String tail = keyCode.substring(keyPrefixLength, keyCode.length());
                            String resultTail = queryResults[i].code.substring(keyPrefixLength, keyCode.length()).toLowerCase();
                            String separatedTail = "";
                            String separatedResult = "";
                            for (int j = 0; j < tail.length(); j++) {
                                separatedTail = new StringBuilder(String.valueOf(separatedTail)).append(tail.substring(j, j + 1)).append("_")
                                        .toString();
                                separatedResult = new StringBuilder(String.valueOf(separatedResult)).append(resultTail.substring(j, j + 1)).append("_")
                                        .toString();
                            }
                            if (codeExpander.matchSeparated(separatedTail, separatedResult, "1111111111111111111111111111111111111111111111111111111111111111") == 1) {
                                copyEntry(queryResults[lowerCount], queryResults[i]);
                                lowerCount++;
                            }
                        }
                    } else {
                        lowerCount = queryKeyCondition(lowerCondition, keyCode);
                    }
                    // The lower-case pass fills resultCandidates from slot 0.
                    if (lowerCount > 0) {
                        total = appendEntries(resultCandidates, 0, queryResults, lowerCount);
                    }
                    // Second pass over the same chunks with upper-cased bounds, the lower bound
                    // fully and the upper bound only in its first letter; the LIKE tests keep the
                    // codes as expanded.
                    String upperCondition = "";
                    scanIndex = 0;
                    int upperIndex = 0;
                    int upperPrefixTotal = prefixCodes.length;
                    int upperGroupSize = fullCodes.length / upperPrefixTotal;
                    if (upperGroupSize == 0) {
                        return 0;
                    }
                    while (scanIndex < prefixCodes.length) {
                        String prefixCode = prefixCodes[scanIndex];
                        String upperPrefix = prefixCode.toUpperCase();
                        prefixCode.toUpperCase();
                        int separator = upperPrefix.indexOf(95);
                        if (separator > 0) {
                            upperPrefix.substring(0, separator);
                        }
                        String rangeCondition = "";
                        int startGroup = 1;
                        String likeCondition = "";
                        while (upperIndex < fullCodes.length) {
                            String fullCode = fullCodes[upperIndex];
                            if (startGroup == 1) {
                                String lowerBound = fullCode.toUpperCase();
                                int fullSeparator = lowerBound.indexOf(95);
                                if (fullSeparator > 0) {
                                    lowerBound = lowerBound.substring(0, fullSeparator);
                                }
                                rangeCondition = scanIndex == 0 ? "((c >= '" + lowerBound + "'" : " or (( c >= '" + lowerBound + "'";
                                likeCondition = "(c like '" + fullCode + "%')";
                                startGroup = 0;
                            } else {
                                likeCondition = new StringBuilder(String.valueOf(likeCondition)).append(" or ( c like '").append(fullCode)
                                        .append("%')").toString();
                            }
                            upperIndex++;
                            if (upperIndex % upperGroupSize != 0) {
                                continue;
                            }
                            String upperBound = new StringBuilder(String.valueOf(fullCode.substring(0, 1).toUpperCase()))
                                    .append(fullCode.substring(1, fullCode.length())).toString();
                            if (upperBound.indexOf(95) > 0) {
                                upperBound = upperBound.replace("_", "z");
                            }
                            rangeCondition = new StringBuilder(String.valueOf(rangeCondition)).append(" and c <= '").append(upperBound)
                                    .append("zzzzzzzzzz')  and (").toString();
                            break;
                        }
                        String group = new StringBuilder(String.valueOf(rangeCondition)).append(likeCondition).append(")").toString();
                        upperCondition = new StringBuilder(String.valueOf(upperCondition)).append(group).append(")").toString();
                        scanIndex++;
                    }
                    // This pass is filtered with matchMask on the lower-cased rest of each hit's
                    // code; its hits are appended after the lower-case ones below.
                    if (keyCode.length() > keyPrefixLength) {
                        int queried = queryKeyCondition(upperCondition, keyCode);
                        found = 0;
                        for (int i = 0; i < queried; i++) {
                            if (codeExpander.matchMask(keyCode.substring(keyPrefixLength, keyCode.length()), queryResults[i].code.substring(keyPrefixLength, keyCode.length()).toLowerCase(),
                                    "1111111111111111111111111111111111111111111111111111111111111111") == 1) {
                                copyEntry(queryResults[found], queryResults[i]);
                                found++;
                            }
                        }
                        break;
                    }
                    found = queryKeyCondition(upperCondition, keyCode);
                    break;
                }
            }
        } else {
            found = queryKeyCode(keyCode, keyCode);
            total = 0;
        }
        if (found > 0) {
            total = appendEntries(resultCandidates, total, queryResults, found);
        }
        if (total > 0) {
            copyEntries(candidates, total, resultCandidates);
            sortByFrequency(total);
            copyEntries(resultCandidates, total, candidates);
        }
        // No hit: the typed code becomes a candidate with frequency equal to its length and type
        // "c".
        if (total == 0) {
            candidates[total].word = keyCode;
            candidates[total].code = keyCode;
            candidates[total].frequency = keyCode.length();
            candidates[total].extra = "";
            candidates[total].serial = 1L;
            candidates[total].type = "c";
            total++;
            copyEntries(resultCandidates, total, candidates);
        }
        // Capitalization also applies to that fallback candidate.
        if (capitalization > 0) {
            applyCapitalization(total);
        }
        return total;
    }

    // Adds the variant character of the key and its alternate to a quoted character list
    final String variantCondition(String key) {
        String condition = "";
        // For a key at index i of baseChars, adds the quoted variantChars character at i, then
        // that character's alternateChars entry when its baseChars index is in range; a key
        // outside baseChars or beyond variantChars gives an empty string.
        int index = baseChars.indexOf(key);
        if (index >= 0 && index < variantChars.length()) {
            String variant = String.valueOf(variantChars.charAt(index));
            condition = ",'" + variant + "'";
            int variantIndex = baseChars.indexOf(variant);
            if (variantIndex >= 0 && variantIndex < alternateChars.length()) {
                String alternate = String.valueOf(alternateChars.charAt(variantIndex));
                condition = new StringBuilder(String.valueOf(condition)).append(",'").append(alternate).append("'").toString();
            }
        }
        return condition;
    }
}
