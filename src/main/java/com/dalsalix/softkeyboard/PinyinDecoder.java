package com.dalsalix.softkeyboard;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Pinyin decoder — converts key sequences into Chinese candidate words.
 */
public final class PinyinDecoder extends CandidateEngine2 {

    // Single digit read from an index path
    String digitText;

    StringBuilder keyBuffer = new StringBuilder();
    StringBuilder codeBuffer = new StringBuilder();
    String lastCode = "";

    /**
     * Syllable table: [start position][length - 1][candidate].
     */
    String[][][] syllableTable;

    int resultSize;

    /** Index of best auto-select candidate during expansion. */
    int bestIndex;

    /** Leaves out a bare ch, sh or zh spelling (see buildQuotedCodes). */
    int initialsOnly;

    /** Nested engine used for phrase segmentation scoring. */
    CandidateEngine2 candidateCache;

    // Candidate arrays by input length (1 to 6 keys)
    public WordRecord[] singleCandidates;
    public WordRecord[] doubleCandidates;
    public WordRecord[] tripleCandidates;
    public WordRecord[] quadCandidates;
    public WordRecord[] quintCandidates;
    public WordRecord[] sextCandidates;

    public PinyinDecoder() {
        super();
        syllableTable = new String[maxSyllables][maxWordSyllables][24];
        resultSize = 0; bestIndex = maxCandidates;
        candidateCache = new CandidateEngine2();
        singleCandidates = new WordRecord[maxCandidates];
        doubleCandidates = new WordRecord[maxCandidates];
        tripleCandidates = new WordRecord[maxCandidates];
        quadCandidates = new WordRecord[maxCandidates];
        quintCandidates = new WordRecord[maxCandidates];
        sextCandidates = new WordRecord[maxCandidates];
        matchMode = 2;
        // Must follow the allocations: it fills every slot, and clearAllTables only writes fields
        // of existing entries.
        initTables();
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Syllable lookup
    // ══════════════════════════════════════════════════════════════════════════

    /**
     * Looks up the words for a key segment, applying the user word filters.
     * Returns the number of candidates left in queryResults.
     */
    private int lookupSyllables(String str1, String str3) {
        int count = 0;

        if (str1.length() <= codeLength) {
            if (isTKeyb == 1 || fuzzyEnabled == 1) {
                // Use the speller to split the segment into possible spellings
                speller.buildCandidates(str1, str3, "T_KEYB", 0, 0);
                clauseBuffer.setLength(0);

                // The loop stops at the first empty split, so the speller's split list must end
                // with an empty entry.
                for (int i = 0; speller.buffers[i].length() > 0; i++) {
                    String s = speller.buffers[i].toString();

                    // Write "v" finals as "u"
                    if (s.length() == 2 && replaceV == 1) {
                        if (s.equals("yv")) s = "yu";
                        else if (s.equals("jv")) s = "ju";
                        else if (s.equals("qv")) s = "qu";
                        else if (s.equals("xv")) s = "xu";
                    }

                    if (isValidSyllable(s) == 1) {
                        if (clauseBuffer.length() == 0) {
                            clauseBuffer.append("'").append(s).append("'");
                        } else {
                            clauseBuffer.append(",'").append(s).append("'");
                        }
                    }
                }

                if (clauseBuffer.length() > 0) {
                    // Two valid splits give the lookup text ('yu','ju'). If no split is valid, no
                    // lookup runs and count stays 0.
                    clauseBuffer.insert(0, "(").append(")");
                    count = loadSpellEntries(schemeKey, clauseBuffer.toString());
                }

            } else {
                String s = str1;

                // Write "v" finals as "u"
                if (s.length() == 2 && replaceV == 1) {
                    if (s.equals("yv")) s = "yu";
                    else if (s.equals("jv")) s = "ju";
                    else if (s.equals("qv")) s = "qu";
                    else if (s.equals("xv")) s = "xu";
                }

                if (isValidSyllable(s) == 1) {
                    count = loadSpellEntries(schemeKey, s);
                }
            }
        }

        // Apply user filter rules to the first candidate
        if (count > 0) {
            // Only the first candidate is checked; if it is in any hidden list, the whole result
            // set is dropped. Arrays.binarySearch needs each word list sorted in natural string
            // order.
            boolean skip = false;

            if (showRareWords == 0) { if (Arrays.binarySearch(rareWords, queryResults[0].word) >= 0) skip = true; }
            // Offensive words are hidden only when showOffensiveWords and offensiveFilterOff are
            // both 0.
            if (!skip && showOffensiveWords == 0 && offensiveFilterOff == 0) {
                if (Arrays.binarySearch(offensiveWords, queryResults[0].word) >= 0) skip = true;
            }
            if (!skip && showSymbolWords == 0) { if (Arrays.binarySearch(symbolWords, queryResults[0].word) >= 0) skip = true; }
            if (!skip && showVariantWords == 0) { if (Arrays.binarySearch(variantWords, queryResults[0].word) >= 0) skip = true; }

            if (skip) count = 0;
        }

        // Results pass through results and back; r is the number kept.
        int r = copyEntries(results, 0, queryResults, count);

        if (codeLength != 6) {
            int limit = codeLength;
        }

        copyLimited(queryResults, r, results);

        // Sorting happens only when several spellings were merged into one lookup.
        if (isTKeyb == 1 || fuzzyEnabled == 1) {
            copyLimited(primary, r, results);
            sortResults(r);
            copyLimited(queryResults, r, primary);
        }

        return r;
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Expand Candidates — Error Correction Candidate Expansion
    // ══════════════════════════════════════════════════════════════════════════

    /**
     * Expands candidate words over the split paths of the given prefix and
     * picks the best path to auto-select. Returns the accumulated candidate count.
     */
    private int expandCandidates(String str1, String s, int start, int end, int l) {
        boolean autoSelected = false;           // Exact spelling had no match
        int j = 0;                              // Accumulated candidate count
        boolean lastShown = false;              // Last-syllable results already seeded
        boolean flag8 = false;                  // True once any path produced candidates

        // Build spell-mask key (all active bits + sentinel)
        String lastDigitKey = keyMask + "1111111";

        // Paths cover the keys from start to the end of s. The table is backed up because
        // markPositions changes weights for every path tried, and restoreTable undoes that after
        // the loop.
        buildCombinations(start, s.length() + start);
        backupTable();
        int fd = notFoundWeight;                   // Best auto-select score
        // maxCandidates stands for no chosen path; later code tests bestIndex < maxCandidates.
        bestIndex = maxCandidates;

        int remain = 0;
        // str8 is the spelling after the first end syllables, at two letters per syllable.
        String str8 = currentText.substring(2 * end, currentText.length());

        clearResults();

        // Clear stale state for single/short strings to avoid interference
        if (s.length() == 1 || (s.length() < 3 && str8.length() == 2)) {
            clearCandidateEntries();
            clearAllTables();
            // wordCache is created only here, and the puts below need it to exist. It is cleared
            // only for the full-input call (l == 0), so entries cached for shorter prefixes of the
            // same input stay available.
            if (wordCache == null) { wordCache = new HashMap<String, WordRecord>(); }
            else if (l == 0) { wordCache.clear(); }
        }

        // Only expand if input is long enough and has no separator
        if ((str8.length() >= 2 || s.length() >= 3) && s.indexOf("`") < 0) {
            for (int a = 0; a < maxCandidates; a++) {
                // Row s.length() + start - 1 holds the candidate paths for that many keys; an
                // empty spelling ends the row.
                String p = pathTexts[s.length() + start - 1][a];
                if (p.length() == 0) break;

                // ── Skip unsuitable paths ──
                if (l == 1 && s.length() + start <= str1.length() + 2
                    && p.charAt(p.length() - 1) == '_') continue;
                // Apart from input type 7, a path may be at most one syllable longer than str8.
                if (gSrflx != 7 && p.length() > str8.length() + 2) continue;
                if (doubleVowelFilter == 1 && isTKeyb == 1 && conversionSetMuzhijianpanLx == 2
                    && str8.length() >= 4 && str8.length() < p.length()
                    && p.charAt(p.length() - 1) == '_') continue;
                if (p.length() > 2 && isInvalidCode(p)) continue;

                // Each path is tried by marking its segments, recomputing the best path and
                // refilling the rows, all before the word search.
                markPositions(start, s.length() + start, pathIndexes[s.length() + start - 1][a]);
                computeBestPath(0, s.length() + start);
                fillSegmentRows(str1.substring(0, s.length() + start), 0);

                currentText = currentText.replace("`", "");

                // Keeps only the syllables after the first end ones, as in str8.
                currentText = currentText.substring(2 * end, currentText.length());
                collectSegments(end, currentText.length() / 2 + end);

                // Try word matching on this path
                int r = lookupSyllableCount(p, 1, "", lastDigitKey, p.length() / 2, 0, 0);

                if (r > 0) {
                    if (str8.equals(p)) autoSelected = false;

                    // Save to wordCache
                    cachedCandidate = new WordRecord(0, "", "", 0, "", "");
                    copyRecord(cachedCandidate, primary[0]);
                    wordCache.put(p, cachedCandidate);

                    // Limit candidate count based on syllable count
                    if (str8.length() == 2 && p.length() == 4
                        && p.charAt(p.length() - 1) == '_') {
                        // Caps by shape. With one syllable left, a two-syllable path ending in a
                        // wildcard keeps 2 under the double-vowel filter, else 4. Any other
                        // two-syllable path keeps 40 or 60, and a one-syllable path keeps 50. With
                        // two syllables left, a three-syllable path keeps 40. Any other
                        // two-syllable path keeps 150.
                        if (doubleVowelFilter == 1 && r >= 2) r = 2; else if (r >= 4) r = 4;
                    } else if (str8.length() == 2 && p.length() == 4) {
                        if (doubleVowelFilter == 1 && r >= 40) r = 40; else if (r >= 60) r = 60;
                    } else if (str8.length() == 2 && p.length() == 2) {
                        if (r >= 50) r = 50;
                    } else if (str8.length() == 4 && p.length() == 6) {
                        if (r >= 40) r = 40;
                    } else if (p.length() == 4 && r >= 150) {
                        r = 150;
                    }

                    // Clear trailing entry beyond r
                    if (r < maxCandidates) { primary[r].word = ""; primary[r].code = ""; }

                    // Keep only double-vowel spellings for double-vowel paths
                    if (gSrflx != 7 && doubleVowelFilter == 1) {
                        if ((p.length() == 4
                             || (p.length() == 6 && isTKeyb == 1 && conversionSetMuzhijianpanLx == 2))
                            && containsDoubleVowel(p)
                            || (str8.length() == 2
                                && (p.substring(p.length() - 2, p.length()).equals("aa")
                                    || p.substring(p.length() - 2, p.length()).equals("oo")
                                    || p.substring(p.length() - 2, p.length()).equals("ee")))) {
                            // Compacts in place: kept entries move to the front in their original
                            // order, and spellings shorter than two letters are always kept.
                            int n2 = 0;
                            for (int k = 0; k < r; k++) {
                                if (containsDoubleVowel(primary[k].code)
                                    || primary[k].code.length() < 2
                                    || primary[k].code.substring(primary[k].code.length() - 2, primary[k].code.length())
                                        .equals("aa")
                                    || primary[k].code.substring(primary[k].code.length() - 2, primary[k].code.length())
                                        .equals("oo")
                                    || primary[k].code.substring(primary[k].code.length() - 2, primary[k].code.length())
                                        .equals("ee")) {
                                    copyRecord(primary[n2], primary[k]);
                                    n2++;
                                }
                            }
                            r = n2;
                        }
                    }

                    markCandidates(primary, s.length(), r);

                    // Accumulate all paths into merged
                    j = copyEntries(merged, j, primary, r);

                    // Keep single-syllable results by input length
                    if (p.length() == 2) {
                        // Only one-syllable paths are stored per input length, and only for 1 to 6
                        // keys.
                        if (s.length() == 1) {
                            copyLimited(singleCandidates, r, primary);
                        } else if (s.length() == 2) {
                            copyLimited(doubleCandidates, r, primary);
                        } else if (s.length() == 3) {
                            copyLimited(tripleCandidates, r, primary);
                        } else if (s.length() == 4) {
                            copyLimited(quadCandidates, r, primary);
                        } else if (s.length() == 5) {
                            copyLimited(quintCandidates, r, primary);
                        } else if (s.length() == 6) {
                            copyLimited(sextCandidates, r, primary);
                        }
                    }

                    // ── Last-syllable display path ──
                    if (p.length() <= str8.length() + 2
                        && p.charAt(p.length() - 1) != '_') {
                        // remain is counted once per call, before the first display path writes
                        // into backupResults.
                        if (!lastShown) {
                            remain = countByIndex(backupResults, s.length());
                        }
                        // A one-syllable path shows a single entry in place of its word results:
                        // the segment's code between 【 】 brackets, tagged "Z".
                        if (p.length() == 2) {
                            if (conversionSetMuzhijianpanLx == 2 && isTKeyb == 1 && schemeKey.equals("b")) {
                                primary[0].word = "\u3010" + expandPinyin(mainTable[s.length() - 1][start].code) + "\u3011";
                            } else {
                                primary[0].word = "\u3010" + mainTable[s.length() - 1][start].code + "\u3011";
                            }
                            primary[0].code = p;
                            primary[0].flags = s.length();
                            primary[0].value = "Z";
                            r = 1;
                        }
                        // Filter vowels for last-syllable path too
                        int n2;
                        if (containsDoubleVowel(p)
                            || p.substring(p.length() - 2, p.length()).equals("aa")
                            || p.substring(p.length() - 2, p.length()).equals("oo")
                            || p.substring(p.length() - 2, p.length()).equals("ee")) {
                            n2 = 0;
                            for (int k = 0; k < r; k++) {
                                if (containsDoubleVowel(primary[k].code)
                                    || primary[k].code.length() < 2
                                    || primary[k].code.substring(primary[k].code.length() - 2, primary[k].code.length())
                                        .equals("aa")
                                    || primary[k].code.substring(primary[k].code.length() - 2, primary[k].code.length())
                                        .equals("oo")
                                    || primary[k].code.substring(primary[k].code.length() - 2, primary[k].code.length())
                                        .equals("ee")) {
                                    copyRecord(primary[n2], primary[k]);
                                    n2++;
                                }
                            }
                        } else {
                            n2 = r;
                        }
                        // Merges the filtered entries with backupResults, writes them back and ends
                        // the list with an empty entry.
                        int merged = copyEntriesRange(primary, n2, backupResults, remain, maxCandidates - remain);
                        int copied = copyLimited(backupResults, merged, primary);
                        if (copied < maxCandidates) { backupResults[copied].word = ""; backupResults[copied].code = ""; }
                        lastShown = true;
                    }

                    // Check for best auto-select
                    if (p.indexOf("_") < 0
                        && fd > 0
                        && (fd >= queryResults[0].frequency
                            || autoSelected
                            || !flag8)) {
                        // Paths shorter than str8 still take bestIndex but set fd to 0, and since
                        // this branch needs fd > 0, no later path can replace them here. Otherwise
                        // fd becomes the score of the first query result. Wildcard paths never
                        // take this branch.
                        if (gSrflx == 7 || p.length() >= str8.length()) {
                            fd = queryResults[0].frequency;
                        } else {
                            fd = 0;
                        }
                        bestIndex = a;
                    }
                    // From here on a failing path no longer changes the choice or the cache,
                    // because the failure branch runs only while flag8 is false.
                    flag8 = true;

                } else if (flag8 == false) {
                    // No candidates found for this path — cache failure
                    wordCache.put(p, new WordRecord(0, "", "", notFoundWeight, "", ""));
                    // Once the exact spelling has failed, the next successful path takes the
                    // choice regardless of score.
                    if (str8.equals(p)) autoSelected = true;

                    // When str8 holds a wildcard but this path does not, fd drops to 1. The path
                    // is taken if nothing is chosen yet, or if the chosen path has no wildcard and
                    // is longer than this one.
                    if (str8.indexOf("_") > 0 && p.indexOf("_") < 0) {
                        fd = 1;
                        if (bestIndex < maxCandidates) {
                            // Don't replace with another wildcard path unless shorter
                            if (pathTexts[s.length() + start - 1][bestIndex].indexOf("_") >= 0) continue;
                            if (p.length() >= pathTexts[s.length() + start - 1][bestIndex].length()) continue;
                        }
                        bestIndex = a;
                    } else if (l == 0 && phraseSegmentation == 1 && p.length() >= 6
                               && str8.length() + 2 >= p.length()
                               && !containsDoubleVowel(p)
                               && p.indexOf("_") < 0) {
                        // Phrase scoring runs only for the full-input call with phrase
                        // segmentation on. It covers paths of three or more syllables with no
                        // wildcard and no inner double vowel. A score below fd takes the choice.
                        int fd2 = notFoundWeight;
                        int count = segmentPhrase(p, end);
                        if (fd > count) {
                            bestIndex = a;
                            fd = count;
                        }
                    }
                }
            }

            // ── Finalize accumulated results ──
            if (j < maxCandidates) { merged[j].word = ""; merged[j].code = ""; }
            // Goes through primary so sortResults can order them. The sorted list is then
            // kept in results and stored back in merged.
            copyLimited(primary, j, merged);
            sortResults(j);
            copyLimited(results, j, primary);
            copyLimited(merged, j, results);

            // Sort and finalize backupResults
            int c = countByIndex(backupResults, s.length());
            // The first c entries of backupResults are sorted the same way, and the entries after c
            // are put back behind them.
            copyLimited(primary, c, backupResults);
            sortResults(c);
            int total = copyEntriesRange(primary, c, backupResults, c, maxCandidates - c);
            copyLimited(backupResults, total, primary);
            // primary ends up holding the sorted accumulated results.
            copyLimited(primary, j, results);

            // Removes the per-path marks left by the loop before the chosen path is marked.
            restoreTable();

            // If a better path was found, mark its positions
            if (str8.length() >= 4 && bestIndex < maxCandidates
                && !pathTexts[s.length() + start - 1][bestIndex].equals(str8)
                && pathTexts[s.length() + start - 1][bestIndex].indexOf("_") < 0) {
                // The chosen path is marked only when at least two syllables remain, when it
                // differs from str8 and when it has no wildcard. Outside input type 7, a path
                // ending in aa, ee or oo is not marked.
                String wd = pathTexts[s.length() + start - 1][bestIndex];
                int len = wd.length();
                if (gSrflx == 7
                    || !wd.substring(len - 2, len).equals("aa")
                    && !wd.substring(len - 2, len).equals("ee")
                    && !wd.substring(len - 2, len).equals("oo")) {
                    markPositions(start, s.length() + start,
                        pathIndexes[s.length() + start - 1][bestIndex]);
                }
            }

            // ── Fill syllable table ──
            computeBestPath(0, s.length() + start);
            fillSegmentRows(str1.substring(0, s.length() + start), 0);
            computeBestPath(start, s.length() + start);

            currentText = currentText.replace("`", "");
            collectSegments(end, currentText.length() / 2 + end);
            return j;
        }

        return j;
    }

    /**
     * Creates the empty entries of the candidate arrays.
     */
    private void initTables() {
        for (int i = 0; i < maxCandidates; i++) {
            singleCandidates[i] = new WordRecord(i, "", "", 0, "", "");
            doubleCandidates[i] = new WordRecord(i, "", "", 0, "", "");
            tripleCandidates[i] = new WordRecord(i, "", "", 0, "", "");
            quadCandidates[i] = new WordRecord(i, "", "", 0, "", "");
            quintCandidates[i] = new WordRecord(i, "", "", 0, "", "");
            sextCandidates[i] = new WordRecord(i, "", "", 0, "", "");
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Collect Segments
    // ══════════════════════════════════════════════════════════════════════════

    /**
     * Copies the current query results into segment row sp, stopping at the
     * first wildcard entry when the first result is not a wildcard.
     */
    private void collectSegmentRow(int sp, int nn) {
        for (int j = 0; j < 24; j++) {
            segments[sp][j] = "";
        }

        if (nn > 24) { nn = 24; }

        if (inputMode() == 4 && queryResults[0].word.length() != 0) {
            // Whether the first candidate is not a wildcard
            boolean flag2 = (queryResults[0].word.charAt(queryResults[0].word.length() - 1) != '_');

            // With a non-wildcard first word, copying stops at the first word ending in '_'. With
            // a wildcard first word, all nn words are copied. In the first case every word read
            // must be non-empty.
            int i = 0;
            while (i < nn && (flag2 != true
                   || queryResults[i].word.charAt(queryResults[i].word.length() - 1) != '_')) {
                segments[sp][i] = queryResults[i].word;
                i++;
            }
        }
    }

    /**
     * Builds the quoted, comma-separated spelling list for a key segment.
     */
    private String buildQuotedCodes(String s, String str3) {
        int i = 0;
        clauseBuffer.setLength(0);

        if (s.length() <= codeLength) {
            if (isTKeyb != 1 && fuzzyEnabled != 1) {
                // Write "v" finals as "u"
                if (s.length() == 2 && replaceV == 1) {
                    if (s.equals("yv")) {
                        s = "yu";
                    } else if (s.equals("jv")) {
                        s = "ju";
                    } else if (s.equals("qv")) {
                        s = "qu";
                    } else if (s.equals("xv")) {
                        s = "xu";
                    }
                }

                // Bare retroflex initials are left out in this mode
                if (s.length() != 2 || showVariantWords != 1 || initialsOnly != 1 || segmentMode != 1
                    || !schemeKey.equals("1") && !schemeKey.equals("b") && !schemeKey.equals("c")
                    || !s.equals("ch") && !s.equals("sh") && !s.equals("zh")) {
                    // Under scheme "1", "b" or "c", with showVariantWords, initialsOnly and
                    // segmentMode all 1, a lone "ch", "sh" or "zh" is left out; any other spelling
                    // passes.
                    clauseBuffer.append("'").append(s).append("'");
                }

            } else {
                // Use the speller to split the segment into possible spellings
                speller.buildCandidates(s, str3, "T_KEYB", 0, 0);

                // Unlike lookupSyllables, this loop is also bounded by maxSplits.
                for (; i < maxSpellings && speller.buffers[i].length() > 0; ++i) {
                    String str2 = speller.buffers[i].toString();

                    // Write "v" finals as "u"
                    if (str2.length() == 2 && replaceV == 1) {
                        if (str2.equals("yv")) {
                            str2 = "yu";
                        } else if (str2.equals("jv")) {
                            str2 = "ju";
                        } else if (str2.equals("qv")) {
                            str2 = "qu";
                        } else if (str2.equals("xv")) {
                            str2 = "xu";
                        }
                    }

                    if (isValidSyllable(str2) == 1
                        && (str2.length() != 2 || showVariantWords != 1 || initialsOnly != 1 || segmentMode != 1
                            || !schemeKey.equals("1") && !schemeKey.equals("b") && !schemeKey.equals("c")
                            || !str2.equals("ch") && !str2.equals("sh") && !str2.equals("zh"))) {
                        if (clauseBuffer.length() == 0) {
                            // First valid syllable
                            clauseBuffer.append("'").append(str2).append("'");
                        } else {
                            // Append with comma
                            clauseBuffer.append(",'").append(str2).append("'");
                        }
                    }
                }
            }
        }

        // Returns the list without parentheses, e.g. 'yu','ju'; the caller wraps it. It is empty
        // when s is longer than codeLength or when nothing passes.
        return clauseBuffer.toString();
    }

    /**
     * Clears backupResults to avoid stale state for short strings.
     */
    private void clearCandidateEntries() {
        for (int i = 0; i < maxCandidates; i++) {
            backupResults[i].code = "";
            backupResults[i].word = "";
        }
    }

    /**
     * Clears all per-length candidate arrays.
     */
    private void clearAllTables() {
        for (int i = 0; i < maxCandidates; i++) {
            singleCandidates[i].code = "";
            singleCandidates[i].word = ""; doubleCandidates[i].code = "";
            doubleCandidates[i].word = ""; tripleCandidates[i].code = "";
            tripleCandidates[i].word = ""; quadCandidates[i].code = "";
            quadCandidates[i].word = ""; quintCandidates[i].code = "";
            quintCandidates[i].word = ""; sextCandidates[i].code = "";
            sextCandidates[i].word = "";
        }
    }

    /**
     * Phrase-based scoring: splits the spelling into chunks, looks up each chunk
     * (using wordCache where possible) and returns the best path score.
     */
    private int segmentPhrase(String s, int sp) {
        String lastDigitKey = keyMask + "1111111";

        // Clears the scores from an earlier phrase before this one fills the table.
        candidateCache.resetAll();

        // ── Try each left-split position ──
        for (int n = 1; n <= s.length() / 2; n++) {
            // str3 is the first n syllables. Each of its rightmost spans of m syllables fills
            // candidateCache.mainTable[m - 1][n - m]. For s "abcdef" and n = 2, "abcd" goes to
            // [1][0] and "cd" to [0][1].
            String str3 = s.substring(0, n * 2);

            // Calculate max syllable span
            int n2;
            if (str3.length() > maxSyllables * 2) {
                n2 = maxSyllables;
            } else {
                n2 = str3.length() / 2;
            }
            // m never exceeds maxWordSyllables or maxSyllables.
            if (n2 >= maxWordSyllables) {
                n2 = maxWordSyllables;
            }

            // Try each syllable count from max down to 1
            for (int m = n2; m > 0; m--) {
                // Rightmost m syllables
                String str4 = str3.substring(str3.length() - m * 2, str3.length());

                // Skip the full string itself
                if (str4.length() != s.length()) {
                    // A cached entry, failure included, is stored with the span itself as text and
                    // code and its cached score as weight.
                    cachedCandidate = (WordRecord) wordCache.get(str4);

                    if (cachedCandidate != null) {
                        // Found in wordCache — use cached score
                        int score = cachedCandidate.frequency;
                        if (score == notFoundWeight) score = notFoundWeight;
                        candidateCache.mainTable[str4.length() / 2 - 1][str3.length() / 2 - str4.length() / 2].text = str4;
                        candidateCache.mainTable[str4.length() / 2 - 1][str3.length() / 2 - str4.length() / 2].code = str4;
                        candidateCache.mainTable[str4.length() / 2 - 1][str3.length() / 2 - str4.length() / 2].weight = score;
                    } else {
                        // The segment is selected at its absolute position, offset by sp.
                        collectSegments((str3.length() - m * 2) / 2 + sp, str3.length() / 2 + sp);
                        int count = lookupSyllableCount(str4, 0, "", lastDigitKey, str4.length() / 2, 0, 0);

                        if (count > 0) {
                            cachedCandidate = new WordRecord(0, "", "", 0, "", "");
                            copyRecord(cachedCandidate, primary[0]);
                            wordCache.put(str4, cachedCandidate);
                            candidateCache.mainTable[str4.length() / 2 - 1][str3.length() / 2 - str4.length() / 2].text = primary[0].word;
                            candidateCache.mainTable[str4.length() / 2 - 1][str3.length() / 2 - str4.length() / 2].code = primary[0].code;
                            candidateCache.mainTable[str4.length() / 2 - 1][str3.length() / 2 - str4.length() / 2].weight = primary[0].frequency;
                        } else {
                            wordCache.put(str4, new WordRecord(0, "", "", notFoundWeight, "", ""));
                            if (m == 1) {
                                // Single syllable — score = notFoundWeight
                                candidateCache.mainTable[str4.length() / 2 - 1][str3.length() / 2 - str4.length() / 2].text = str4;
                                candidateCache.mainTable[str4.length() / 2 - 1][str3.length() / 2 - str4.length() / 2].code = str4;
                                candidateCache.mainTable[str4.length() / 2 - 1][str3.length() / 2 - str4.length() / 2].weight = notFoundWeight;
                            } else {
                                // Multi-syllable — score = noCost
                                candidateCache.mainTable[str4.length() / 2 - 1][str3.length() / 2 - str4.length() / 2].text = "";
                                candidateCache.mainTable[str4.length() / 2 - 1][str3.length() / 2 - str4.length() / 2].code = "";
                                candidateCache.mainTable[str4.length() / 2 - 1][str3.length() / 2 - str4.length() / 2].weight = noCost;
                            }
                        }
                    }
                }
            }
        }

        // Returns the best score over all s.length() / 2 syllables.
        int n2 = candidateCache.buildKeyRow(s.length() / 2);

        return n2;
    }

    /**
     * Validates whether a syllable string is a valid Pinyin spelling.
     * Returns 1 if valid, 0 otherwise.
     */
    private int isValidSyllable(String str1) {
        int r = 1;

        // A spelling is rejected only under scheme "1", and only when every clause holds: more
        // than one letter, not a two-letter key in input mode 4, not zhuang, chuang or shuang, no
        // 'v' as second letter, not a two- or three-letter spelling opening with a, o or e, and a
        // second letter that is not a vowel. Every other scheme always gets 1.
        if (str1.length() != 1 && (inputMode() != 4 || str1.length() != 2) && schemeKey.equals("1")
            && (str1.length() != 6 || !str1.equals("zhuang") && !str1.equals("chuang") && !str1.equals("shuang"))
            && (str1.length() != 2 || "v".indexOf(str1.substring(1, 2)) < 0)
            && (str1.length() < 2 || str1.length() > 3 || "aoe".indexOf(str1.substring(0, 1)) < 0)
            && (str1.length() < 2 || "aoeiu".indexOf(str1.substring(1, 2)) < 0)) {
            // Retroflex initials followed by a vowel stay valid
            if (str1.length() >= 3) {
                // For "zhang" the second letter 'h' is not a vowel, so the clauses above hold, but
                // "zh" followed by 'a' still returns 1. "bb" stays invalid outside input mode 4.
                String ss = str1.substring(0, 2);
                if ((ss.equals("sh") || ss.equals("zh") || ss.equals("ch"))
                    && "aoeiu".indexOf(str1.substring(2, 3)) >= 0) {
                    return r;
                }
            }
            r = 0;
        }
        return r;
    }

    /**
     * Queries the codes and drops the candidates hidden by the user filter rules.
     */
    private int filterCandidates(String s) {
        int r = loadSpellCandidates(schemeKey, s);
        int k = 0;

        // Each result is checked on its own and only hidden words are dropped; input type 7 keeps
        // everything. Order is preserved.
        for (int i = 0; i < r; i++) {
            int skip = 0;  // 0=add, 1=skip

            if (gSrflx != 7) {
                if (showSymbolWords == 0 && Arrays.binarySearch(symbolWords, queryResults[i].word) >= 0) skip = 1;
                if (skip == 0 && showVariantWords == 0 && Arrays.binarySearch(variantWords, queryResults[i].word) >= 0) skip = 1;
                if (skip == 0 && showRareWords == 0 && Arrays.binarySearch(rareWords, queryResults[i].word) >= 0) skip = 1;
                if (skip == 0 && showOffensiveWords == 0 && offensiveFilterOff == 0 && Arrays.binarySearch(offensiveWords, queryResults[i].word) >= 0) skip = 1;
            }

            if (skip == 0) {
                copyRecord(results[k], queryResults[i]);
                k++;
            }
        }

        copyLimited(queryResults, k, results);
        return k;
    }

    /**
     * Looks up every suffix of the input up to the length cap and fills
     * mainTable with the best entry of each.
     */
    private int fillPrefixEntries(String str1) {
        // Inputs longer than maxSyllables yield no entries, so below this lengthDelta always
        // starts as the input length.
        if (str1.length() > maxSyllables) {
            return 0;
        }

        int r = 0;

        for (int j = 0; j < maxCandidates; j++) {queryResults[j].code = "";}

        int lengthDelta = (str1.length() > maxSyllables) ? maxSyllables : str1.length();

        // Compute cap
        int capLimit;
        // Cap on the longest tail looked up: input type 3 allows 6 keys with fuzzy matching and 3
        // without. Code length 6 allows 8 or 6, code length 3 allows 6 or 3, and any other code
        // length is used as is.
        if (gSrflx == 3) {
            capLimit = (isTKeyb == 1) ? 6 : 3;
        } else if (codeLength == 6) {
            capLimit = (isTKeyb == 1) ? 8 : codeLength;
        } else if (codeLength == 3) {
            capLimit = (isTKeyb == 1) ? 6 : codeLength;
        } else {
            capLimit = codeLength;
        }

        if (lengthDelta >= capLimit) {
            lengthDelta = capLimit;
        }

        // Segment mode 2 or above overrides the cap: only the last key is looked up for odd-length
        // input, and the last two for even length.
        if (segmentMode >= 2) {
            lengthDelta = (str1.length() % 2 == 1) ? 1 : 2;
        }

        // Try each length from high to low
        for (int l = lengthDelta; l > 0; l--) {
            // Tails are read from the longest down. For str1 "abcd" with a cap of 3, "bcd" goes to
            // mainTable[2][1], "cd" to [1][2] and "d" to [0][3]; the row is length - 1 and the
            // column is the start position.
            String sub = str1.substring(str1.length() - l, str1.length());

            // Pad key to 2 chars
            String key = keyMask.substring(keyMask.length() - l, keyMask.length());
            if (key.length() == 1) { key = key + "0"; }

            int n = lookupSyllables(sub, key);

            if (n > 0) {
                mainTable[sub.length() - 1][str1.length() - sub.length()].text = queryResults[0].word;
                mainTable[sub.length() - 1][str1.length() - sub.length()].code = queryResults[0].code;
                mainTable[sub.length() - 1][str1.length() - sub.length()].weight = queryResults[0].frequency;
            } else if (l == 1) {
                // A single key with no word becomes a wildcard ending in '_' with the fixed weight
                // 0x7C; the separators ` and ' are kept without the '_'.
                String wildcard = !sub.equals("`") && !sub.equals("'")
                    ? sub + "_" : sub;

                mainTable[sub.length() - 1][str1.length() - sub.length()].text = wildcard;
                mainTable[sub.length() - 1][str1.length() - sub.length()].code = sub;
                mainTable[sub.length() - 1][str1.length() - sub.length()].weight = 0x7C;
            } else {
                mainTable[sub.length() - 1][str1.length() - sub.length()].text = "";
                mainTable[sub.length() - 1][str1.length() - sub.length()].code = "";
                mainTable[sub.length() - 1][str1.length() - sub.length()].weight = noCost;
            }

            r = copyEntries(merged, r, queryResults, n);

            // segmentCount ends as the result count of the longest tail that found a word, or 0 if
            // none did.
            if (l == lengthDelta || segmentCount == 0) {
                segmentCount = n;
            }
        }

        copyLimited(queryResults, r, merged);
        return r;
    }

    // ── Helpers ──

    /** Checks if a spelling contains a repeated vowel pair (aa/ee/oo) before its last syllable. */
    private static boolean containsDoubleVowel(String s) {
        boolean found = false;
        // The last two-letter syllable is never checked, and a trailing odd letter is ignored:
        // "aabb" gives true, "bbaa" gives false. Callers therefore test the final pair for aa, oo
        // or ee separately.
        for (int i = 0; i < s.length() / 2 - 1; i++) {
            String v = s.substring(i * 2, i * 2 + 2);
            if (v.equals("aa") || v.equals("ee") || v.equals("oo")) {
                found = true; break;
            }
        }
        return found;
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Internal Helpers
    // ══════════════════════════════════════════════════════════════════════════

    /**
     * Maps a position in lastPinyinKey (with repeated separators collapsed)
     * to the matching position in lastInitialsCap.
     */
    final int pinyinToInitialsIndex(int k) {
        // Runs of two or three apostrophes count as one.
        String dt = lastPinyinKey.replaceAll("'''", "'").replaceAll("''", "'");
        int m = 0;

        for (int i = 0; i < k; i++) {
            if (i >= dt.length() || m >= lastInitialsCap.length()) {
                m = lastInitialsCap.length();
                break;
            }
            // A separator in the pinyin key moves the initials index only when the initials also
            // have one at that point. Running past either string gives lastInitialsCap.length().
            if (dt.charAt(i) != '\'' || lastInitialsCap.charAt(m) == '\'') {
                m++;
            }
        }
        return m;
    }

    /**
     * Finds the index of the path spelling lin in row k. Falls back to the first
     * path of equal length without a double vowel, then to the last one with one.
     */
    final int findPathIndex(int k, String lin) {
        int match = -1, m = -1, n = -1;

        for (int i = 0; i < maxCandidates; i++) {
            String candidate = pathTexts[k - 1][i];
            if (candidate.length() == 0) break;

            if (candidate.equals(lin)) { match = i; break; }

            // Once a same-length path without a double vowel is found, later ones are ignored, so
            // m keeps the last double-vowel path seen before it.
            if (n >= 0 || candidate.length() != lin.length()) continue;

            if (containsDoubleVowel(candidate)) m = i; else n = i;
        }

        if (match >= 0) m = match; else if (n >= 0) m = n;
        // Returns -1 when no spelling matches and none has the length of lin.
        return m;
    }

    /**
     * Copies engine settings and resets cached state if the scheme changed.
     */
    @Override
    public final int attach(EngineSettings st) {
        // Save previous scheme for change detection
        String prevKey = schemeKey;

        isTKeyb = st.isTKeyb; showSymbolWords = st.showSymbolWords; gSrflx = st.gSrflx; schemeKey = st.schemeKey;
        conversionSetMuzhijianpanLx = st.conversionSetMuzhijianpanLx;
        segmentMode = st.segmentMode; codeLength = st.codeLength;
        embeddedMode = 1;
        showVariantWords = st.showVariantWords; smartPunctuation = st.smartPunctuation; showRareWords = st.showRareWords; showOffensiveWords = st.showOffensiveWords;
        autoSpace = st.autoSpace; offensiveFilterOff = st.offensiveFilterOff;
        keepTmWord = st.keepTmWord; rememberWords = st.rememberWords; traditionalOutput = st.traditionalOutput; replaceV = st.replaceV;
        emojiOutput = st.emojiOutput;
        learnWords = st.learnWords; phraseSegmentation = st.phraseSegmentation; predictNext = st.predictNext;
        doubleVowelFilter = st.doubleVowelFilter;

        // Sync speller engine
        speller.config = st;
        // speller.config is the same object as st, so this also sets st.embeddedMode to 1.
        speller.config.embeddedMode = 1;

        // The scheme comparison below uses the key saved before the fields were copied.
        super.attach(st);

        // If the scheme changed, reset all cached state
        if (!prevKey.equals(schemeKey)) { resetAll(); }

        return 1;
    }

    /**
     * Runs the candidate expansion for every prefix of s from position start,
     * keeping the first end syllables of currentText.
     */
    public final int expandSpelling(String s, int start, int end) {
        // currentText must hold at least end syllables; otherwise nothing runs and 0 is returned.
        if (end * 2 <= currentText.length()) {
            String prefix = currentText.substring(0, end * 2);
            int count = 0;
            for (int i = start + 1; i <= s.length(); i++) {
                String part = s.substring(start, i);
                computeBestPath(start, part.length() + start);
                // The kept prefix is put back in front before each call, since expandCandidates
                // drops the first end syllables.
                currentText = prefix + currentText.replace("`", "");
                // Only the call for the full input passes l = 0, which enables phrase scoring and
                // clearing the cache; the count from that call is returned.
                count = i == s.length()
                    ? expandCandidates(s, part, start, end, 0)
                    : expandCandidates(s, part, start, end, 1);
            }
            computeBestPath(0, s.length());
            currentText = currentText.replace("`", "");
            lastInitialsCap = lastInitialsCap.replace("`", "'");
            lastPinyinKey = lastPinyinKey.replace("`", "'");
            bestSeparatedText = bestSeparatedText.replace("`", "'");
            return count;
        }
        return 0;
    }

    /**
     * Converts each two-letter syllable of a spelling with the current scheme.
     */
    public final String lastDigitOf(String s) {
        String r = "";
        // A trailing odd letter is dropped.
        for (int i = 0; i < s.length() / 2; i++) { String t = s.substring(i*2, i*2+2);
            String key = firstSpellFor(schemeKey, t); r += key; }
        return r;
    }

    /**
     * Sums the segment lengths of path lin in row k1 over its first k / 2 segments.
     */
    final int digitOffset(int k, int k1, String lin) {
        int m = 0;
        int n = -1;

        buildCombinations(0, k1);

        for (int i = 0; i < maxCandidates; i++) {
            String candidate = pathTexts[k1 - 1][i];
            if (candidate.length() == 0) break;
            if (candidate.equals(lin)) { n = i; break; }
        }

        if (n >= 0) {
            // Each digit is a segment length: for index string "212" and k = 4 the result is 2 + 1
            // = 3. Returns 0 when lin is not a path of row k1.
            for (int i = 0; i < pathIndexes[k1 - 1][n].length() && i < k / 2; i++) {
                digitText = pathIndexes[k1 - 1][n].substring(i, i + 1);
                m += Integer.parseInt(digitText);
            }
        }

        return m;
    }

    /**
     * Converts a two-letter syllable key string into Pinyin letters,
     * separated by '`'.
     */
    public final String toPinyinText(String s) {
        String r = "";

        for (int i = 0; i < s.length() / 2; i++) {
            String t = s.substring(i*2, i*2+2);
            String key = firstSpellFor("1", t);
            // A wildcard syllable whose conversion is one letter gets an apostrophe appended.
            // Syllables are joined by '`', so two syllables read "x`y".
            if (t.length() == 2 && t.charAt(1) == '_' && key.length() == 1) { key += '\''; }
            r = i != 0 ? r + '`' + key : key;
        }

        return r;
    }

    /**
     * Fills the segment rows from the syllable table along the current path
     * of the given input.
     */
    final void fillSegmentRows(String k, int k2) {
        int m = 0;
        int n = 0;
        int n2 = 0;
        // Rows skipped before filling: none for schemes "b" and "c", k2 - 1 for a standard scheme,
        // and otherwise k2 - codeLength - 3, but never below 0.
        int n3 = !schemeKey.equals("c") && !schemeKey.equals("b")
            ? (isStandardScheme()
                ? k2 - 1
                : (k2 - codeLength - 3 > 0 ? k2 - codeLength - 3 : 0))
            : 0;

        // Skip the rows before the start position; four-letter rows take two
        while (m < n3) {
            // A '`' key uses up its own path digit without adding a row.
            while (m < k.length() && k.substring(m, m + 1).equals("`")) {
                digitText = indexPaths[k.length() - 1].substring(n, n + 1);
                m += Integer.parseInt(digitText);
                ++n;
            }

            digitText = indexPaths[k.length() - 1].substring(n, n + 1);
            int mt = Integer.parseInt(digitText);

            // A segment whose first candidate has four letters occupies two rows, so n2 advances
            // twice.
            if (syllableTable[m][mt - 1][0] != null && syllableTable[m][mt - 1][0].length() == 4) { ++n2; }

            m += mt;
            ++n;
            ++n2;
        }

        // Fill each row with the syllable table content
        int n0 = 0;
        while (m < k.length()) {
            while (k.substring(m, m + 1).equals("`")) {
                digitText = indexPaths[k.length() - 1].substring(n, n + 1);
                m += Integer.parseInt(digitText);
                ++n;
                if (m >= k.length()) { break; }
            }

            if (m >= k.length()) { return; }

            int j = 0;
            // i is the segment length minus one, taken from the path digits for k.length() keys.
            int i = Integer.parseInt(indexPaths[k.length() - 1].substring(n, n + 1)) - 1;

            for (int i1 = 0; i1 < 24; ++i1) { segments[n2][i1] = ""; }

            for (; j < 24 && syllableTable[m][i][j] != null && syllableTable[m][i][j].length() > 0; ++j) {
                // 4-letter combos: search for the left/right sub-combination split
                if (syllableTable[m][i][0].length() == 4) {
                    // Reset right-column row before searching for split
                    for (int i1 = 0; i1 < 24; ++i1) { segments[n2 + 1][i1] = ""; }

                    // A left half of l1 + 1 keys and a right half starting at m + l1 + 1 together
                    // span the i + 1 keys of the segment. The left half must equal the first two
                    // letters of the four-letter candidate.
                    for (int l1 = 1; l1 < i; ++l1) {
                        if (syllableTable[m][l1][0].length() != 0 && syllableTable[m][l1][0].equals(syllableTable[m][i][0].substring(0, 2)) && !syllableTable[m + l1 + 1][i - l1 - 1][0].isEmpty()) {
                            segments[n2][j] = syllableTable[m][l1][0];
                            segments[n2 + 1][n0] = syllableTable[m + l1 + 1][i - l1 - 1][0];
                            ++j; ++n0;

                            // Fill all subsequent row entries for both rows
                            for (int k9 = 1; syllableTable[m][l1][k9] != null && syllableTable[m][l1][k9].length() > 0 || syllableTable[m + l1 + 1][i - l1 - 1][k9] != null && syllableTable[m + l1 + 1][i - l1 - 1][k9].length() > 0; ++k9) {
                                // Left-half syllables: fill left-column row (n2)
                                if (syllableTable[m][l1][k9] != null && syllableTable[m][l1][k9].length() > 0) {
                                    segments[n2][j] = syllableTable[m][l1][k9];
                                    ++j;
                                }
                                // Right-half syllables: fill right-column row (n2+1)
                                if (syllableTable[m + l1 + 1][i - l1 - 1][k9] != null && syllableTable[m + l1 + 1][i - l1 - 1][k9].length() > 0) {
                                    segments[n2 + 1][n0] = syllableTable[m + l1 + 1][i - l1 - 1][k9];
                                    ++n0;
                                }
                            }
                        }
                    }

                    // Other splits whose two halves make up four letters
                    for (int k5 = 1; k5 < i; ++k5) {
                        // Other splits whose two first candidates make four letters add each
                        // two-letter left candidate joined with each right candidate to row n2.
                        if (syllableTable[m][k5][0].length() + syllableTable[m + k5 + 1][i - k5 - 1][0].length() == 4 && !syllableTable[m][k5][0].equals(syllableTable[m][i][0].substring(0, 2))) {
                            for (int j1 = 0; syllableTable[m][k5][j1] != null && syllableTable[m][k5][j1].length() == 2; ++j1) {
                                int n1 = 0;
                                while (j < 24 && syllableTable[m + k5 + 1][i - k5 - 1][n1] != null && syllableTable[m + k5 + 1][i - k5 - 1][n1].length() > 0) {
                                    segments[n2][j] = String.valueOf(syllableTable[m][k5][j1]) + syllableTable[m + k5 + 1][i - k5 - 1][n1];
                                    ++n1; ++j;
                                }
                            }
                        }
                    }

                } else {
                    segments[n2][j] = syllableTable[m][i][j];
                }
            }

            // The right-half row of a four-letter segment counts as a row of its own.
            if (syllableTable[m][i][0] != null && syllableTable[m][i][0].length() == 4) { ++n2; }

            digitText = indexPaths[k.length() - 1].substring(n, n + 1);
            m += Integer.parseInt(digitText);
            ++n;
            ++n2;
        }
    }

    /**
     * Decodes the user's keys from position absLoop on and returns the
     * resulting Pinyin.
     */
    final String decodeInput(String userKeys, int absLoop) {
        if (userKeys.length() > maxSyllables) {userKeys = userKeys.substring(0, maxSyllables);}

        // Replace apostrophes with backtick for internal use
        String lin = userKeys.replace("'", "`");
        shortZeroMask = "00000000000000000000000";

        // Every prefix from absLoop + 1 keys up to the full input is processed, so the tables hold
        // entries for each prefix before the best path is computed.
        for (int z = absLoop + 1; z <= lin.length(); z++) {
            String c0 = lin.substring(0, z);

            if (inputMode() == 3) {
                if (c0.length() <= maxSyllables) {
                    for (int j = 0; j < maxCandidates; j++) {
                        queryResults[j].code = "";
                    }

                    // Compute max intervals
                    int maxIntervals = (c0.length() > maxSyllables) ? maxSyllables : c0.length();

                    // Apply cap by input type / code length
                    int capLimit;
                    if (gSrflx == 3) {
                        capLimit = (isTKeyb == 1) ? 6 : 3;
                    } else if (codeLength == 6) {
                        capLimit = (isTKeyb == 1) ? 8 : codeLength;
                    } else if (codeLength == 3) {
                        capLimit = (isTKeyb == 1) ? 6 : codeLength;
                    } else {
                        capLimit = codeLength;
                    }

                    if (maxIntervals >= capLimit) {
                        maxIntervals = capLimit;
                    }

                    if (segmentMode >= 2) {
                        maxIntervals = (c0.length() % 2 == 1) ? 1 : 2;
                    }

                    // The quoted spellings of all tail widths are joined into one list for a
                    // single query.
                    codeBuffer.setLength(0);

                    // ── Try each segment width from high to low ──
                    for (int i = maxIntervals; i > 0; i--) {
                        // Extract i rightmost characters
                        String srStr = c0.substring(c0.length() - i, c0.length());
                        // Extract corresponding key digits
                        String keySub = keyMask.substring(keyMask.length() - i, keyMask.length());

                        // Pad to 2 chars
                        if (keySub.length() == 1) {
                            keySub = keySub + "0";
                        }

                        lastCode = buildQuotedCodes(srStr, keySub);

                        if (lastCode.length() > 0) {
                            if (codeBuffer.length() == 0) {
                                codeBuffer.append(lastCode);
                            } else {
                                codeBuffer.append(",").append(lastCode);
                            }
                        }

                        // Entries are reset before the query: a single key starts as a wildcard
                        // with weight 0x7C and a longer tail as missing. Matching words below
                        // overwrite them.
                        if (i == 1) {
                            // Single key: wildcard spelling unless it is a separator
                            String wd = (!srStr.equals("`") && !srStr.equals("'"))
                                ? srStr + "_"
                                : srStr;

                            mainTable[srStr.length() - 1][c0.length() - srStr.length()].text = wd;
                            mainTable[srStr.length() - 1][c0.length() - srStr.length()].code = srStr;
                            mainTable[srStr.length() - 1][c0.length() - srStr.length()].weight = 0x7C;
                        } else {
                            mainTable[srStr.length() - 1][c0.length() - srStr.length()].text = "";
                            mainTable[srStr.length() - 1][c0.length() - srStr.length()].code = "";
                            mainTable[srStr.length() - 1][c0.length() - srStr.length()].weight = noCost;
                        }

                        // Clear this slot in the syllable table
                        for (int k = 0; k < 24; k++) {
                                syllableTable[c0.length() - srStr.length()][srStr.length() - 1][k] = "";
                        }
                    }

                    codeBuffer.insert(0, "(").append(")");

                    // Quote the trailing keys from the longest length down to the shortest
                    int items = 7, mt = 5;
                    if (codeLength == 6) { items = 8; mt = 5; }
                    else if (codeLength == 3) { items = 6; mt = 4; }
                    else if (codeLength == 2) { items = 0; }

                    keyBuffer.setLength(0);

                    for (int j = items; j >= mt; j--) {
                        if (c0.length() >= j) {
                            if (keyBuffer.length() == 0) {
                                keyBuffer.append("'").append(c0.substring(c0.length() - j, c0.length()) + "'");
                            } else {
                                keyBuffer.append(",'" + c0.substring(c0.length() - j, c0.length()) + "'");
                            }
                        }
                    }

                    keyBuffer.insert(0, "(").append(")");

                    String ss = codeBuffer.toString();
                    String str3 = keyBuffer.toString();
                    int found = filterCandidates(ss);

                    // Build the syllable table from the query results
                    int lastH = 0;  // Track last key length to detect boundaries
                    int t = 0;

                    // Results must arrive grouped by keyLength, since t restarts at each change
                    // and only the first result of each group fills mainTable.
                    for (int j = 0; j < found; j++) {
                        // After the first three results, a three-key "tm" word is dropped unless
                        // keepTmWord is set.
                        if (j > 2 && queryResults[j].hits == 3 && queryResults[j].word.equals("tm")
                            && keepTmWord == 0) {
                            continue;
                        }

                        if (lastH != queryResults[j].hits) {
                            t = 0;
                        }

                        // Indexed by start position c0.length() - keyLength and by keyLength - 1;
                        // t must stay below 24.
                        syllableTable[c0.length() - queryResults[j].hits][queryResults[j].hits - 1][t] = queryResults[j].word;

                        t++;

                        // Fill mainTable only for the first entry of each key length
                        if (lastH != queryResults[j].hits) {
                            mainTable[queryResults[j].hits - 1][c0.length() - queryResults[j].hits].text = queryResults[j].word;
                            mainTable[queryResults[j].hits - 1][c0.length() - queryResults[j].hits].code = queryResults[j].code;
                            mainTable[queryResults[j].hits - 1][c0.length() - queryResults[j].hits].weight = queryResults[j].frequency;
                            lastH = queryResults[j].hits;
                        }
                    }
                }
            } else {
                fillPrefixEntries(c0);
            }
        }

        // Recompute all path indices and scores
        buildKeyRow(lin.length());

        // Expansion needs no separator and at most one wildcard, which must be the last character
        // of currentText.
        if (canExpand()
            && (lin.length() >= 3 || currentText.length() >= 2)
            && lin.indexOf("`") < 0
            && (currentText.indexOf('_') < 0 || currentText.indexOf('_') == currentText.length() - 1)) 
            { expandCandidates(lin, lin, 0, 0, 0);
        } else {
            currentText = currentText.replace("`", "");

            if (inputMode() == 4) {
                collectSegmentRow((currentText.length() - 1) / 2, segmentCount);
            } else if (inputMode() == 3) {
                fillSegmentRows(lin, 0);
            }
        }

        // Turn internal separators back into apostrophes
        lastInitialsCap = lastInitialsCap.replace("`", "'");
        lastPinyinKey = lastPinyinKey.replace("`", "'");
        bestSeparatedText = bestSeparatedText.replace("`", "'");

        return currentText;
    }

    /**
     * Marks the entries of the path idxStr in mainTable: all entries in range
     * are raised by notFoundWeight, then the path's entries are lowered again.
     */
    final void markPositions(int start, int end, String idxStr) {
        int n;
        int i;

        // Entries starting up to maxWordSyllables keys before start can reach into the range, so the scan
        // begins there, clamped at 0.
        int k = start - maxWordSyllables;
        if (k < 0) {k = 0;}

        for (n = k; n < end; ++n) {
            for (i = 0; i < maxWordSyllables; ++i) {
                // Only entries whose last key, n + i, lies at or after start are raised. Entries
                // already at or above notFoundWeight are left alone, so repeated calls never raise an
                // entry twice.
                if (mainTable[i][n].weight < notFoundWeight && n + i >= start) {mainTable[i][n].weight += notFoundWeight;}
            }
        }

        // Decode idxStr segment lengths and lower the selected entries
        n = 0;
        for (i = 0; i < idxStr.length(); ++i) {
            // Each digit of idxStr is one segment length, read as a single decimal digit, so a
            // segment spans 1 to 9 keys and must fit within maxWordSyllables. For start 3 and idxStr "21",
            // mainTable[1][3] and mainTable[0][5] are lowered.
            k = Integer.parseInt(idxStr.substring(i, i + 1));

            // An entry sitting exactly at notFoundWeight is not lowered.
            if (mainTable[k - 1][start + n].weight > notFoundWeight) { mainTable[k - 1][start + n].weight -= notFoundWeight; }

            n += k;
        }
    }

    /**
     * Maps a position in lastInitialsCap to the matching position in
     * lastPinyinKey (with repeated separators collapsed).
     */
    final int initialsToPinyinIndex(int k) {
        int m = 0;
        int n = 0;
        String dt = lastPinyinKey.replaceAll("'''", "'").replaceAll("''", "'");

        // Each step moves one character in lastInitialsCap. The result is clamped to dt.length(),
        // also when a separator step would pass the end.
        while (n < k) {
            if (n >= lastInitialsCap.length() || m >= dt.length()) {
                m = dt.length();
                break;
            }

            // Only one side has a separator: skip two characters
            if ((lastInitialsCap.charAt(n) == '\'' || dt.charAt(m) == '\'')
                && !(lastInitialsCap.charAt(n) == '\'' && dt.charAt(m) == '\'')) {
                if (m + 2 <= dt.length()) { m += 2; }
                else { m = dt.length(); break; }
            } else {
                m++;
            }
            n++;
        }

        if (m > dt.length()) { m = dt.length(); }
        return m;
    }
}
