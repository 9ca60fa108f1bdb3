/*
 * Builds a bounded list of alternative key sequences for one typed input, and tests typed input
 * against stored codes, using configurable substitution rules. buildCandidates resets the slots
 * and seeds slot 0 with the input. It then runs expandCandidates passes whose rule set depends on
 * cf and the mode settings. Each pass feeds single-character substitutions from fuzzyVariant
 * through appendSegment into the next free slot, and later passes also work on slots added by
 * earlier ones. Shared state is buffers, flags, count and position: a flag of 9 marks a slot as
 * dropped, and other flag values travel with a slot and steer later rule choices. The
 * matchesPrefix methods instead compare input with a stored code two characters at a time through
 * matchSpelling.
 */
package com.dalsalix.softkeyboard;

import java.util.Arrays;

public final class FuzzyPinyinSpeller
{
	/**
	 * Looked up through getFirstCodes to turn candidates or spellings into codes in the
	 * table-backed modes.
	 */
	ImeSearchEngine table;

	/**
	 * The default instance only sizes the initializers below; the constructor replaces it and
	 * rebuilds those arrays from the given settings.
	 */
	EngineSettings config = new EngineSettings();

	/**
	 * Candidate slots filled with empty builders by reset(); the first empty slot ends the scans
	 * in refineEntries, removeDuplicates and removeInvalid.
	 */
	StringBuilder[] buffers = new StringBuilder[config.maxCandidates];

	/**
	 * Per-slot marker parallel to buffers: 9 means the slot is dropped and later steps skip it,
	 * while 1, 2 and 3 are passed back into fuzzyVariant as cnt to pick which rules still apply.
	 */
	int[] flags = new int[config.maxCandidates];

	/**
	 * Character index expandCandidates is working on; it survives between calls, so callers set it
	 * to 0 before each pass.
	 */
	int position = 0;

	/**
	 * Number of filled slots, and also the index the next appendSegment writes to, which is why
	 * flags[count] is written just before an append.
	 */
	int count = 0;

	/**
	 * Scratch copy of the candidate being varied, so the source slot stays unchanged while its
	 * variant is built.
	 */
	StringBuilder work = new StringBuilder();

	/**
	 * The single character at position in the candidate being expanded.
	 */
	String current = "";

	/**
	 * Last substitute from fuzzyVariant; empty means no rule applied.
	 */
	String replacement = "";

	/**
	 * Sorted in the constructor so buildCandidates can binary-search it for two-character
	 * syllables.
	 */
	String[] sortedSyllables = config.fixedSyllables.split(" ");

	/**
	 * Sorted copy of codeMapFrom used only to test membership; its order no longer lines up with
	 * mappedTo.
	 */
	String[] sortedFrom;

	/**
	 * Kept in the original order of codeMapFrom, so lookups into it must use an index from the
	 * unsorted list.
	 */
	String[] mappedTo;

	/**
	 * The sorting makes the binarySearch calls in buildCandidates valid; reset() runs last because
	 * buffers was just reallocated with null slots.
	 */
	public FuzzyPinyinSpeller(EngineSettings config, ImeSearchEngine table)
	{
		this.config = config;
		buffers = new StringBuilder[config.maxCandidates];
		flags = new int[config.maxCandidates];
		sortedSyllables = this.config.fixedSyllables.split(" ");
		Arrays.sort(sortedSyllables);
		sortedFrom = this.config.codeMapFrom.split(" ");
		Arrays.sort(sortedFrom);
		mappedTo = this.config.codeMapTo.split(" ");
		this.table = table;
		reset();
	}

	/**
	 * Returns 1 only when every character of spelling (underscores removed) equals the
	 * same-position character of code, or, in inputMode 1, equals it after one BM_MOHU
	 * substitution; any other mismatch gives 0, and an empty spelling gives 0 because the loop
	 * never runs. code must be at least as long as the cleaned spelling, which callers ensure by
	 * comparing lengths first. Example: "zh" against "zh" matches at i=0 and i=1 and returns 1.
	 */
	private int matchSpelling(String spelling, String code)
	{
		int result = 0;
		spelling = spelling.replace("_","");
		for (int i = 0; i < spelling.length(); i++)
		{
			String ap = spelling.substring(i,i+1);
			String bp = code.substring(i,i+1);
			if (ap.equals(bp))
			{
				if (i==spelling.length()-1)
					return 1;
			}
			else
			{
				if (config.inputMode==1)
				{
					// Even indices use pos 1 and odd ones pos 2; with len 2, idx 0 and cnt 0, pos
					// 1 reaches the initial-letter pairs, while pos 2 only reaches the
					// final-letter pairs because the later block is skipped for len < 3 and strict
					// < 3. For example, with mohuN on, spelling "l" at index 0 matches code "n".
					String mv = fuzzyVariant(ap,i % 2 + 1,2,0,0,"BM_MOHU",1);
					if (mv.length() > 0)
					{
						if (mv.equals(bp))
						{
							if (i==spelling.length()-1)
								return 1;
						}
						else
							return result;
					}
					else
						return result;
				}
				else
					return result;
			}

		}
		return result;
	}

	// Returns the substitute for a single key under the given fuzzy rule set, or "" if none applies.
	private String fuzzyVariant(String value, int pos, int len, int idx, int cnt, String muid, int strict)
	{
		// Any rule that yields a character also writes flags[count], which is the flag of the slot
		// the caller's next appendSegment fills, so each variant carries its own flag.
		String result = "";
		if (muid.equals("IS_NOT_ABC_BM"))
		{
			// The key's index in nonAbcKeys picks the same-index character of nonAbcValues.
			int vi = config.nonAbcKeys.indexOf(value);
			if (vi >= 0)
			{
				result = config.nonAbcValues.substring(vi,vi+1);
				flags[count] = 0;
				return result;
			}
		}
		if (muid.equals("T_KEYB"))
		{
			int vi = config.keyChars.indexOf(value);
			if (vi >= 0 && vi < config.keyNeighbors.length())
			{
				result = config.keyNeighbors.substring(vi,vi+1);
				// A quote or space in the neighbor string marks a key with no neighbor, so no
				// substitute is returned.
				if (result.equals("'") || result.equals(" "))
					result = "";
				else
				{
					flags[count] = 0;
					return result;
				}
			}
			else
			{
				result = "";
			}
		}
		if (muid.equals("T_KEYB_JG"))
		{
			int vi = config.keyChars.indexOf(value);
			if (vi >= 0 && vi < config.strDLongPress.length())
			{
				result = config.strDLongPress.substring(vi,vi+1);
				if (result.equals("'") || result.equals(" "))
					result = "";
				else
				{
					flags[count] = 0;
					return result;
				}
			}
			else
			{
				result = "";
			}
		}
		if (muid.equals("PY_T_KEYB"))
		{
			// PY_T_KEYB substitutes only in these position and length cases; for example idx 0
			// always qualifies, and so does pos 1 when len is even.
			if ((pos==1 && (len % 2 == 0 || (strict==3 && len==5))) || (strict >= 3 && len <= 4) || idx == 0 || (strict==2 && len==3))
			{
				int vi = config.pinyinKeyChars.indexOf(value);
				if (vi >= 0)
				{
					result = config.pinyinKeyNeighbors.substring(vi,vi+1);
					flags[count] = 0;
					return result;
				}
			}
		}
		if (muid.equals("BM_MOHU"))
		{
			// Cleared first so a variant from a flagless source gets flag 0; the pairs below copy
			// a positive cnt over it, so the variant inherits its source's flag.
			flags[count] = 0;
			// The initial-letter pairs apply at pos 1 unless the source has flag 3 and this is
			// index 2, which goes to the other branch; e.g. with mohuChshzh on, "c" becomes "u".
			if (pos==1 && (cnt != 3 || idx != 2))
			{
				if (config.mohuChshzh==1)
				{
					if (value.equals("c"))
					{
						result = "u";
						if (cnt > 0)
							flags[count] = cnt;
						return result;
					}
					else
					if (config.fuzzyReverse==1 && value.equals("u"))
					{
						result = "c";
						if (cnt > 0)
							flags[count] = cnt;
						return result;
					}
					else
					if (value.equals("s"))
					{
						result = "i";
						if (cnt > 0)
							flags[count] = cnt;
						return result;
					}
					else
					if (config.fuzzyReverse==1 && value.equals("i"))
					{
						result = "s";
						if (cnt > 0)
							flags[count] = cnt;
						return result;
					}
					else
					if (value.equals("z"))
					{
						result = "v";
						if (cnt > 0)
							flags[count] = cnt;
						return result;
					}
					else
					if (config.fuzzyReverse==1 && value.equals("v"))
					{
						result = "z";
						if (cnt > 0)
							flags[count] = cnt;
						return result;
					}
				}
				if (config.mohuH==1)
				{
					if (value.equals("f"))
					{
						result = "h";
						if (cnt > 0)
							flags[count] = cnt;
						return result;
					}
					else
					if (config.fuzzyReverse==1 && value.equals("h"))
					{
						result = "f";
						if (cnt > 0)
							flags[count] = cnt;
						return result;
					}
				}
				if (config.mohuN==1)
				{
					if (value.equals("l"))
					{
						result = "n";
						if (cnt > 0)
							flags[count] = cnt;
						return result;
					}
					else
					if (config.fuzzyReverse==1 && value.equals("n"))
					{
						result = "l";
						if (cnt > 0)
							flags[count] = cnt;
						return result;
					}
				}
			}
			else
			{
				// A source with a positive flag skips the final-letter pairs unless it has flag 1
				// and this is index 3.
				if (cnt > 0 && (cnt !=1 || idx != 3))
				{
				}
				else
				{
					// Final-letter pairs; reversed forms need fuzzyReverse, the Iang and Uang
					// forms only go one way, and a source with flag 1 passes flag 1 to its
					// variant.
					if (config.mohuEng==1)
					{
						if (value.equals("k"))
						{
							result = "f";
							if (cnt==1)
								flags[count] = 1;
							return result;
						}
						else
						if (config.fuzzyReverse==1 && value.equals("f"))
						{
							result = "k";
							if (cnt==1)
								flags[count] = 1;
							return result;
						}
					}
					if (config.mohuAng==1)
					{
						if (value.equals("r"))
						{
							result = "h";
							if (cnt==1)
								flags[count] = 1;
							return result;
						}
						else
						if (config.fuzzyReverse==1 && value.equals("h"))
						{
							result = "r";
							if (cnt==1)
								flags[count] = 1;
							return result;
						}
					}
					if (config.mohuIng==1)
					{
						if (value.equals("p"))
						{
							result = "m";
							if (cnt==1)
								flags[count] = 1;
							return result;
						}
						else
						if (config.fuzzyReverse==1 && value.equals("m"))
						{
							result = "p";
							if (cnt==1)
								flags[count] = 1;
							return result;
						}
					}
					if (config.mohuIang==1 && value.equals("s"))
					{
						result = "l";
						if (cnt==1)
							flags[count] = 1;
						return result;
					}
					if (config.mohuUang==1 && value.equals("n"))
					{
						result = "l";
						if (cnt==1)
							flags[count] = 1;
						return result;
					}
				}
				// Initial-letter pairs at other positions are reached only past three gates: not
				// strict 2 at pos 0 with len 3, not len under 3 with strict under 3, and, when
				// inputMode() returns 4, only for cnt 2 or for cnt 1 at idx 1.
				if (strict == 2 && pos==0 && len==3)
				{
				}
				else
				if ((len < 3) && (strict < 3))
				{
				}
				else
				if ((config.inputMode() == 4 && cnt != 2)
					&& !(config.inputMode() == 4 && cnt==1 && idx==1))
				{
				}
				else
				{
					// The variant gets flag 1 when it comes from index 1 of a source with flag 0
					// or 1, and flag 2 otherwise; only the forward c, s and z substitutions exist
					// here.
					if (config.mohuChshzh==1)
					{
						if (value.equals("c"))
						{
							result = "u";
							if (idx==1 && cnt <= 1)
								flags[count] = 1;
							else
								flags[count] = 2;
							return result;
						}
						else
						if (value.equals("s"))
						{
							result = "i";
							if (idx==1 && cnt <= 1)
								flags[count] = 1;
							else
								flags[count] = 2;
							return result;
						}
						else
						if (value.equals("z"))
						{
							result = "v";
							if (idx==1 && cnt <= 1)
								flags[count] = 1;
							else
								flags[count] = 2;
							return result;
						}
					}
					if (config.mohuH==1)
					{
						if (value.equals("f"))
						{
							result = "h";
							if (idx==1 && cnt <= 1)
								flags[count] = 1;
							else
								flags[count] = 2;
							return result;
						}
						else
						if (config.fuzzyReverse==1 && value.equals("h"))
						{
							result = "f";
							if (idx==1 && cnt <= 1)
								flags[count] = 1;
							else
								flags[count] = 2;
							return result;
						}
					}
					if (config.mohuN==1)
					{
						if (value.equals("l"))
						{
							result = "n";
							if (idx==1 && cnt <= 1)
								flags[count] = 1;
							else
								flags[count] = 2;
							return result;
						}
						else
						if (config.fuzzyReverse==1 && value.equals("n"))
						{
							result = "l";
							if (idx==1 && cnt <= 1)
								flags[count] = 1;
							else
								flags[count] = 2;
							return result;
						}
					}
				}
			}
		}
		// No rule matched, or muid is not one of the five rule-set names.
		return "";
	}

	/**
	 * Replaces each flag-0 candidate with its table code: even lengths use the mode-1 lookup and
	 * are flagged 9 when it comes back empty, odd lengths of 3 or more keep the looked-up code
	 * minus its last character, and a single character is replaced by its mode-0 lookup. Slots
	 * with any other flag are left as they are.
	 */
	private void refineEntries(int strict)
	{
		for (int ii=0; ii < config.maxCandidates && buffers[ii].length() > 0; ii++)
		{
			if (flags[ii] != 0)
				continue;

			if (buffers[ii].length() % 2==0)
			{
				String rv = table.getFirstCodes(config.schemeKey,buffers[ii].toString(),1);
				if (rv.length() > 0)
				{
					buffers[ii].setLength(0);
					buffers[ii].append(rv);
				}
				else
					flags[ii] = 9;
			}
			else
			if (buffers[ii].length() % 2==1)
			{
				if (buffers[ii].length() >= 3)
				{
					// With expandThreeCode on and strict not 1, a three-character entry also gets
					// its mode-0 lookup as an extra candidate, flagged 2 so this loop skips it.
					if (buffers[ii].length()==3 && config.expandThreeCode==1 && strict!=1)
					{
						String ap = table.getFirstCodes(config.schemeKey,buffers[ii].toString(),0);
						flags[count] = 2;
						appendSegment(ap);
					}
					String rv = table.getFirstCodes(config.schemeKey,buffers[ii].toString(),1);
					if (rv.length() == 0)
					{
						flags[ii] = 9;
						continue;
					}
					// With threeCodeTail set under strict 1, the entry's own last character is
					// spliced in before the code's final character and the slot is flagged 3; e.g.
					// entry "abc" and code "wxyz" give "wxcz", which the next step trims to "wxc".
					if (buffers[ii].length() == 3 && config.threeCodeTail > 0 && strict==1)
					{
						rv = rv.substring(0,rv.length()-2) + 
							 buffers[ii].substring(buffers[ii].length() - 1,buffers[ii].length()) + 
							 rv.substring(rv.length() - 1,rv.length());
						flags[ii] = 3;
					}
					String v = rv.substring(0,rv.length() - 1);
					buffers[ii].setLength(0);
					buffers[ii].append(v);
				}
				else
				if (buffers[ii].length()==1)
				{
					String rv = table.getFirstCodes(config.schemeKey,buffers[ii].toString(),0);
					buffers[ii].setLength(0);
					buffers[ii].append(rv);
				}
			}
		}
	}

	/**
	 * Returns 1 when every two-character group of pinyinSoFar (the last may be one character)
	 * matches the same group of bhRootPre through at least one variant spelling, and 0 at the
	 * first failing group or for empty input. When isTKeyb is 1, substs holds a "1" at each input
	 * position where keyboard-neighbor variants are allowed. bhRootPre must be at least as long as
	 * pinyinSoFar.
	 */
	protected final int matchesPrefix(String pinyinSoFar, String bhRootPre, String substs)
	{
		String[] pi = new String[config.variantSlots];
		String[] sb = new String[config.variantSlots];
		for (int k=0; k < config.variantSlots; k++)
		{
			pi[k] = "";
			sb[k] = "";
		}

		for (int x=0; x < (pinyinSoFar.length()+1) / 2; x++)
		{
			// For an odd length such as 5, x runs 0 to 2 and the last group is the single
			// character at index 4.
			String root =
				pinyinSoFar.substring(
					x * 2,
					x * 2 + (x*2+2 > pinyinSoFar.length() ? 1 : 2)
					);
			for (int k=1; k < config.variantSlots; k++)
				pi[k] = "";
			pi[0] = root;
			int z=1;
			// z is the next free variant slot; slot 0 always holds the group as typed.
			if (config.isTKeyb==1)
			{
				if (substs.substring(x * 2,x * 2+1).equals("1"))
				{
					String first =
						fuzzyVariant(root.substring(0,1),1,2,0,0,"T_KEYB",1);
					if (first.length() > 0)
					{
						if (pi[0].length() > 1)
							pi[1] = first + pi[0].substring(1,2);
						else
							pi[1] = first;
						z++;
					}
				}
				if (pi[0].length() > 1 && substs.substring(x * 2 + 1,x * 2+2).equals("1"))
				{
					// 1 + (x*2+1) % 2 is always 2, and the T_KEYB rules do not read pos.
					String second =
						fuzzyVariant(
							root.substring(1,2),
							1 + (x*2+1) % 2,
							2,
							0,0,
							"T_KEYB",
							1
							);
					if (second.length() > 0)
					{
						pi[z] = pi[0].substring(0,1);
						pi[z] = pi[z] + second;
						z++;
						// z is 3 here only when slot 1 holds a first-character variant, so slot 3
						// gets both characters substituted; e.g. if the neighbors of a and b are q
						// and n, group "ab" yields "ab", "qb", "an" and "qn".
						if (z == 3)
						{
							pi[z] = pi[1].substring(0,1);
							pi[z] = pi[z] + second;
						}
						z++;
					}
				}
				// Long-press substitutes, and their own neighbor substitute, go into the following
				// slots.
				if (config.conversionSetMuzhijianpanLx==2 && substs.substring(x * 2,x * 2+1).equals("1"))
				{
					String first =
						fuzzyVariant(root.substring(0,1),1,2,0,0,"T_KEYB_JG",1);
					if (first.length() > 0)
					{
						if (pi[0].length() > 1)
							pi[z] = first + pi[0].substring(1,2);
						else
							pi[z] = first;
						z++;
						String firstAlt =
							fuzzyVariant(first,1,2,0,0,"T_KEYB",1);
						if (firstAlt.length() > 0)
						{
							if (pi[0].length() > 1)
								pi[z] = firstAlt + pi[0].substring(1,2);
							else
								pi[z] = firstAlt;
						}
					}
				}
			}
			// In this mode each spelling is swapped for its table code, mode 1 for two characters
			// and mode 0 otherwise, and a failed lookup empties the slot so it cannot match; the
			// scan stops at the first empty slot.
			if (config.inputMode() == 4 && config.inputMode==1)
			{
				for (int ii=0; ii < config.variantSlots; ii++)
				{
					if (pi[ii].length() > 0)
					{
						String rv = "";
						if (pi[ii].length() == 2)
							rv = table.getFirstCodes(config.schemeKey,pi[ii],1);
						else
							rv = table.getFirstCodes(config.schemeKey,pi[ii],0);
						if (rv.length() > 0)
							pi[ii] = rv;
						else
							pi[ii] = "";
					}
					else
						break;
				}
			}
			String potential =
				bhRootPre.substring(
					x * 2,
					x * 2 + (x*2+2 > bhRootPre.length() ? 1 : 2)
					);
			boolean flag = false;
			// Only spellings of the stored group's length, at most two characters, go to
			// matchSpelling.
			for (int ii=0; ii < config.variantSlots; ii++)
			{
				if (pi[ii].length() > 0 && pi[ii].length() == potential.length() && pi[ii].length() <= 2)
				{
					if (matchSpelling(pi[ii],potential)==1)
					{
						flag = true;
						break;
					}
				}
			}
			if (!flag)
				break;
			else
			if (x >= pinyinSoFar.length()/2 - 1 && pinyinSoFar.length() % 2 == 0 ||
				x >= pinyinSoFar.length()/2 && pinyinSoFar.length() % 2 == 1)
				return 1;
		}

		return 0;
	}

	/**
	 * Same group-by-group comparison as matchesPrefix, but the spellings for group x come
	 * ready-made from pimap[x], so pimap needs an entry for every group, each at most variantSlots
	 * long.
	 */
	protected final int matchesPrefixTable(String pinyinSoFar, String bhRootPre, String[][] pimap)
	{
		String[] pi = new String[config.variantSlots];
		String[] sb = new String[config.variantSlots];
		for (int k=0; k < config.variantSlots; k++)
		{
			pi[k] = "";
			sb[k] = "";
		}

		for (int x=0; x < (pinyinSoFar.length()+1) / 2; x++)
		{
			String root =
				pinyinSoFar.substring(
					x * 2,
					x * 2 + (x*2+2 > pinyinSoFar.length() ? 1 : 2)
					);
			String[] preset = pimap[x];
			for (int ii=0; ii < preset.length; ii++)
				pi[ii] = preset[ii];
			String potential =
				bhRootPre.substring(
					x * 2,
					x * 2 + (x*2+2 > bhRootPre.length() ? 1 : 2)
					);
			boolean flag = false;
			for (int ii=0; ii < config.variantSlots; ii++)
			{
				if (pi[ii].length() > 0 && pi[ii].length() == potential.length() && pi[ii].length() <= 2)
				{
					if (matchSpelling(pi[ii],potential)==1)
					{
						flag = true;
						break;
					}
				}
			}
			if (!flag)
				break;
			else
			if (x >= pinyinSoFar.length()/2 - 1 && pinyinSoFar.length() % 2 == 0 ||
				x >= pinyinSoFar.length()/2 && pinyinSoFar.length() % 2 == 1)
				return 1;
		}

		return 0;
	}

	/**
	 * Empties every slot, creating builders on first use, and zeroes all flags and count; position
	 * is left unchanged.
	 */
	final void reset()
	{
		count = 0;
		for (int x = 0; x < config.maxCandidates; x++)
		{
			if (buffers[x]==null)
				buffers[x] = new StringBuilder();
			else
				buffers[x].setLength(0);
			flags[x] = 0;
		}
	}
	
	/**
	 * Writes into the slot at count, then advances count, which stops at maxCandidates - 1 so the
	 * index stays in range.
	 */
	public final void appendSegment(String v)
	{
		buffers[count].append(v);
		if (count < config.maxCandidates - 1)
			count++;
	}

	/**
	 * Sweeps character positions from the current position: at each one, every slot that existed
	 * when that position began may spawn a variant with that one character substituted, appended
	 * as a new slot. Slots added at one position are varied at later ones, so substitutions
	 * combine; e.g. seed "ab" with both characters substitutable gives "Ab" at position 0, then
	 * "aB" and "AB" at position 1. The pass ends as soon as position is at or past the end of a
	 * slot it visits.
	 */
	public final void expandCandidates(String condensedSubsts, String muid, int strict)
	{
		while (true)
		{
			// Snapshotting count keeps this position from varying the variants it creates itself.
			int cVal = count;
			for (int x = 0; x < cVal; x++)
			{
				if (position >= buffers[x].length())
					return;
				current = buffers[x].substring(position,position+1);
				work.setLength(0);
				work.append(buffers[x].toString());
				int pos = (position % 2) + 1;
				if (muid.equals("T_KEYB") || muid.equals("T_KEYB_JG"))
				{
					// The keyboard rule sets substitute only where condensedSubsts has "1" at this
					// position.
					if (!condensedSubsts.substring(position,position+1).equals("1"))
						continue;
					replacement = fuzzyVariant(current,position % 2 + 1,work.length(),position,flags[x],muid,strict);
					if (replacement.length() > 0)
					{
						work.replace(position, position+1, replacement);
						appendSegment(work.toString());
					}
				}
				else
				if (muid.equals("PY_T_KEYB"))
				{
					if (!condensedSubsts.substring(position,position+1).equals("1"))
						continue;
					replacement = fuzzyVariant(current,pos,work.length(),position,flags[x],muid,strict);
					if (replacement.length() > 0)
					{
						work.replace(position, position+1, replacement);
						appendSegment(work.toString());
					}
				}
				else
				{
					// Dropped slots spawn no variants; flags[x] is passed as cnt, so the rules
					// depend on the source slot's flag.
					if (flags[x]==9)
						continue;
					replacement = fuzzyVariant(current,pos,work.length(),position,flags[x],muid,strict);
					if (replacement.length() > 0)
					{
						// Under strict 1 the third character of a three-character entry is not
						// substituted.
						if (strict==1 && work.length()==3 && position==2)
							continue;
						work.replace(position, position+1, replacement);
						appendSegment(work.toString());
					}
				}
			}
			position++;
		}
	}

	/**
	 * Fills the slots with the variants of pinyinSoFar allowed by cf and the mode settings;
	 * bhRootPre supplies the per-position "1" markers for keyboard substitutions, and spaceIdx is
	 * passed on as the strict argument.
	 */
	final void buildCandidates(String pinyinSoFar, String bhRootPre, String cf, int spaceIdx, int pinyinLen)
	{
		reset();

		int pax = pinyinSoFar.length();
		// In these modes only the first maxCodeLength characters are expanded; e.g. with a limit
		// of 4, "abcdef" expands "abcd" and the final step appends "ef" to every non-empty slot.
		if (pax > config.maxCodeLength && ((config.limitCodeLength == 1 && config.inputMode==1) || (config.isTKeyb == 1 && config.inputMode==2)))
			pax = config.maxCodeLength;

		appendSegment(pinyinSoFar.substring(0,pax));

		position = 0;
		if (cf.equals("TEMP_PY_MOHU") || (config.inputMode()==3 && config.isTKeyb==1 && cf.equals("BM_MOHU")))
		{
			// Setting a syllable's two markers to "00" keeps PY_T_KEYB from substituting inside
			// syllables found in the fixed list.
			if (spaceIdx != 0 && pinyinSoFar.length() != spaceIdx)
			{
				// syllables found in the fixed list get their substitution flags cleared
				for (int ii=0; ii < pinyinSoFar.length()/2; ii++)
				{
					String p = pinyinSoFar.substring(ii*2,ii*2+2);
					if (Arrays.binarySearch(sortedSyllables,p) >= 0)
						bhRootPre = bhRootPre.substring(0,ii*2) + "00" + bhRootPre.substring(ii*2+2,bhRootPre.length());
				}
			}
			expandCandidates(bhRootPre,"PY_T_KEYB",spaceIdx);

			int cVal = count;
			for (int x = 0; x < cVal; x++)
			{
				String pinyin = buffers[x].toString();
				for (int ii=0; ii < pinyin.length()/2; ii++)
				{
					String p = pinyin.substring(ii*2,ii*2+2);
					// Each listed syllable yields one extra candidate with only that syllable
					// replaced; the replacement is read from mappedTo at the syllable's index in
					// the unsorted codeMapFrom list, since sorting broke the alignment.
					int idx = Arrays.binarySearch(sortedFrom,p);
					if (idx >= 0)
					{
						appendSegment(pinyin.substring(0,ii*2) + mappedTo[Arrays.asList(config.codeMapFrom.split(" ")).indexOf(p)] + pinyin.substring(ii*2+2,pinyin.length()));
					}
				}
			}
		}

		if (config.isTKeyb==1 &&
			(cf.equals("T_KEYB") || config.inputMode()==4 || config.inputMode()==2 || (config.isAltLayout() && config.inputMode()==3)))
		{
			// Single-key input also gets long-press substitutes before the neighbor pass.
			if (pinyinLen==1 && config.isTKeyb==1 && config.conversionSetMuzhijianpanLx==2)
			{
				position = 0;
				expandCandidates(bhRootPre,"T_KEYB_JG",spaceIdx);
			}
			position = 0;
			expandCandidates(bhRootPre,"T_KEYB",spaceIdx);
		}

		if (cf.equals("BM_MOHU") &&
			(config.inputMode()==4 || (config.isAltLayout() && config.inputMode()==3)) &&
			config.inputMode==1)
		{
			refineEntries(spaceIdx);
		}

		if ((config.fuzzyDisabled==0 && config.inputMode() >= 2 && cf.equals("BM_MOHU")) || cf.equals("TEMP_PY_MOHU"))
		{
			// fuzzyVariant only knows the BM_MOHU name, so the temporary form is renamed before
			// the pass.
			if (cf.equals("TEMP_PY_MOHU"))
				cf = "BM_MOHU";
			position = 0;
			expandCandidates(bhRootPre,cf,spaceIdx);
		}

		// Runs after every substitution pass above, so variants from different passes are compared
		// with each other.
		removeDuplicates();

		if (config.nonAbcLayout == 1 && config.inputMode==1 && cf.equals("T_KEYB"))
		{
			for (int z=0; z < config.maxCandidates && buffers[z].length() > 0; z++)
			{
				// mapChars drops characters absent from charMapFrom, so a mapped slot can come out
				// shorter.
				String mapped = mapChars(buffers[z].toString());
				buffers[z].setLength(0);
				buffers[z].append(mapped);
			}
			position = 0;
			expandCandidates(bhRootPre,"IS_NOT_ABC_BM",spaceIdx);
		}

		// pax is shorter than the input only when the earlier truncation happened under these same
		// conditions, so this restores the cut-off tail.
		if (pinyinSoFar.length() > pax && ((config.limitCodeLength == 1 && config.inputMode==1) || (config.isTKeyb == 1 && config.inputMode==2)))
		{
			for (int x = 0; x < config.maxCandidates; x++)
			{
				if (buffers[x].length() > 0)
					buffers[x].append(pinyinSoFar.substring(pax,pinyinSoFar.length()));
			}
		}
	}

	/**
	 * Same as matchesPrefix except that variant spellings are compared directly, with no table
	 * lookup step.
	 */
	protected final int matchesPrefixFuzzy(String pinyinSoFar, String bhRootPre, String substs)
	{
		String[] pi = new String[config.variantSlots];
		String[] sb = new String[config.variantSlots];
		for (int k=0; k < config.variantSlots; k++)
		{
			pi[k] = "";
			sb[k] = "";
		}

		for (int x=0; x < (pinyinSoFar.length()+1) / 2; x++)
		{
			String root =
				pinyinSoFar.substring(
					x * 2,
					x * 2 + (x*2+2 > pinyinSoFar.length() ? 1 : 2)
					);
			for (int k=1; k < config.variantSlots; k++)
				pi[k] = "";
			pi[0] = root;
			int z=1;
			if (config.isTKeyb==1)
			{
				if (substs.substring(x * 2,x * 2+1).equals("1"))
				{
					String first =
						fuzzyVariant(root.substring(0,1),1,2,0,0,"T_KEYB",1);
					if (first.length() > 0)
					{
						if (pi[0].length() > 1)
							pi[1] = first + pi[0].substring(1,2);
						else
							pi[1] = first;
						z++;
					}
				}
				if (pi[0].length() > 1 && substs.substring(x * 2 + 1,x * 2+2).equals("1"))
				{
					String second =
						fuzzyVariant(
							root.substring(1,2),
							1 + (x*2+1) % 2,
							2,
							0,0,
							"T_KEYB",
							1
							);
					if (second.length() > 0)
					{
						pi[z] = pi[0].substring(0,1);
						pi[z] = pi[z] + second;
						z++;
						if (z == 3)
						{
							pi[z] = pi[1].substring(0,1);
							pi[z] = pi[z] + second;
						}
						z++;
					}
				}
				if (config.conversionSetMuzhijianpanLx==2 && substs.substring(x * 2,x * 2+1).equals("1"))
				{
					String first =
						fuzzyVariant(root.substring(0,1),1,2,0,0,"T_KEYB_JG",1);
					if (first.length() > 0)
					{
						if (pi[0].length() > 1)
							pi[z] = first + pi[0].substring(1,2);
						else
							pi[z] = first;
						z++;
						String firstAlt =
							fuzzyVariant(first,1,2,0,0,"T_KEYB",1);
						if (firstAlt.length() > 0)
						{
							if (pi[0].length() > 1)
								pi[z] = firstAlt + pi[0].substring(1,2);
							else
								pi[z] = firstAlt;
						}
					}
				}
			}
			String potential =
				bhRootPre.substring(
					x * 2,
					x * 2 + (x*2+2 > bhRootPre.length() ? 1 : 2)
					);
			boolean flag = false;
			for (int ii=0; ii < config.variantSlots; ii++)
			{
				if (pi[ii].length() > 0 && pi[ii].length() == potential.length() && pi[ii].length() <= 2)
				{
					if (matchSpelling(pi[ii],potential)==1)
					{
						flag = true;
						break;
					}
				}
			}
			if (!flag)
				break;
			else
			if (x >= pinyinSoFar.length()/2 - 1 && pinyinSoFar.length() % 2 == 0 ||
				x >= pinyinSoFar.length()/2 && pinyinSoFar.length() % 2 == 1)
				return 1;
		}

		return 0;
	}

	/**
	 * Maps each character through charMapFrom and charMapTo by index; e.g. with "ab" mapped to
	 * "xy", "abc" becomes "xy".
	 */
	public final String mapChars(String pinyin)
	{
		String s = "";
		for (int ii=0; ii < pinyin.length(); ii++)
		{
			String p = pinyin.substring(ii,ii+1);
			int idx = config.charMapFrom.indexOf(p);
			if (idx >= 0)
				s = s + config.charMapTo.substring(idx,idx+1);
		}
		return s;
	}

	/**
	 * In inputMode 1 only, a later slot equal in text and flag to an earlier live slot is flagged
	 * 9, so the first copy survives; equal text with a different flag keeps both.
	 */
	public final void removeDuplicates()
	{
		if (config.inputMode == 1)
		{
			for (int z=0; z < config.maxCandidates && buffers[z].length() > 0; z++)
			{
				if (flags[z]==9)
					continue;
				for (int y=z+1; y < config.maxCandidates && buffers[y].length() > 0; y++)
				{
					if (buffers[z].toString().equals(buffers[y].toString()) && flags[z]==flags[y] && flags[y] != 9)
						flags[y] = 9;
				}
			}
		}
	}

	/**
	 * Flags each live slot that EngineSettings.isInvalidCode rejects; already-dropped slots are
	 * skipped.
	 */
	public final void removeInvalid()
	{
		for (int x=0; x < config.maxCandidates && buffers[x].length() > 0; x++)
		{
			if (flags[x] == 9)
				continue;
			if (EngineSettings.isInvalidCode(buffers[x].toString()))
				flags[x] = 9;
		}
	}
}
