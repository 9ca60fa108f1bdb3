/*
 * Ranks, reorders and learns candidates for a phonetic input method, working on inherited arrays
 * such as primary, merged, results and the syllable grid mainTable, whose chosen path is kept as
 * digit strings in indexPaths. buildCandidates assembles a list in primary from the PinyinDecoder
 * contextState and then snapshots it into results. When entry k is chosen, applyCandidate calls
 * fillTableEntry, which writes the word into mainTable, reprices paths with computeBestPath and,
 * inside one database transaction, lets reorderCandidates persist new frequencies through
 * updatePriority. adjustToSentence re-selects grid words to match a given sentence and
 * mergeAdjacentWords then stores joined phrases, while predictFollowing and punctuationCandidates
 * fill results without a code lookup. The shared loop counter loopIndex and the candidate arrays
 * are overwritten by several methods, so their contents hold only until the next such call.
 */
package com.dalsalix.softkeyboard;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CandidateEngine extends CandidateEngine2
{
	public String prevText = "";
	IniFile punctuationConfig;
	public String commitText = "";
	public String nextText = "";
	public String inputBuffer = "";
	public String composingText = "";
	public String quotedInput = "";
	public String dictInput = "";
	public String suffixInput = "";
	public int wordCount = 0;
	public int cursorPos = 0;
	public int sentenceStart = 0;
	public int selectedIndex = 0;
	int levelOne = 1;
	int levelTwo = 2;
	int levelThree = 3;
	// settings of ranking and learning; InputEngine fills them from the preferences, 0 is off
	int adjustMode;
	int learnMode;
	/**
	 * A scoreMode of 1 makes reorderCandidates return without changing any score.
	 */
	int scoreMode;
	int singleCharFlag;
	int thirdCharFlag;
	int zeroFlag;
	int longWordFlag;
	int penaltyFlag;
	/**
	 * Added to same-code neighbours in the longWordFlag pass of reorderCandidates.
	 */
	int scoreStep = 1;
	/**
	 * splitFlag, on by default, makes buildCandidates filter split results by segment boundary;
	 * fastFlag copies the rotated level entries back whole instead of inserting at most four.
	 */
	int splitFlag = 1;
	int fastFlag;
	int pageSize;
	/**
	 * Only its first character is used, as the punctuation key when the prefix key is typed alone,
	 * so it must not be empty then.
	 */
	String chSpecialKeyEntry = "";
	/**
	 * buildCandidates reads merged, backupResults, mainTable, pathIndexes and the per-length
	 * candidate lists from this decoder.
	 */
	PinyinDecoder contextState = new PinyinDecoder();
	/**
	 * lastDigitOf supplies a code for a word when no usable code came with it.
	 */
	CodeTableEncoder codeConverter = new CodeTableEncoder();
	/**
	 * recordUserInput appends to this list when learnMode is not 1, and collectPrefixMatches
	 * searches it by prefix.
	 */
	List userWords = new ArrayList<>();

	// with a prefix q: collects user words starting with q, else reports whether p is a user word
	private int collectPrefixMatches(String p, String q)
	{
		// j counts matches and, in prefix mode, is also the next slot written in primary.
		int j = 0;
		if(q.length()>0)
		{
		
		for (int i1 = 0;i1<userWords.size();i1++)
		{
		
			// indexOf(q, 0) == 0 is a starts-with test; for user words ab, abc, b and q ab,
			// primary[0] and primary[1] are filled and 2 is returned.
			if(userWords.get(i1).toString().indexOf(q,0)==0) 
			{
				// Each match gets a fixed frequency 5, value 7 and its list position as timestamp,
				// and its code is the prefix q rather than a code of its own.
				primary[j].word = userWords.get(i1).toString();  primary[j].code = q; primary[j].frequency = 5;
				primary[j].timestamp = i1; primary[j].index = j; primary[j].value = "7";primary[j].hits = 0;
				j++;
			}
		}
		}
		else
		{
			// Without a prefix the result can only be 0 or 1.
			if(userWords.contains(p))j++;
		}
		return j;
	}
	
	/**
	 * Bumps entries strictly between _start and i1 that have i1's word length and a score of at
	 * most score. Each bump is persisted through updatePriority.
	 */
	private void propagateScores(int _start, int i1, int score)
	{
	   // loopIndex is an inherited field, so this call overwrites whatever another loop left in
	   // it.
	   loopIndex = _start+1;
	  
	   // The walk stops at the first entry outside the run sharing i1's code, matched exactly or,
	   // when fuzzyEnabled or isTKeyb is 1, by code length only.
	   while(loopIndex < i1 &&(fuzzyEnabled==1||isTKeyb==1?results[loopIndex].code.length()==results[i1].code.length():results[loopIndex].code.equals(results[i1].code)))
	   {
	     if(loopIndex!=i1&&loopIndex!=_start&&results[loopIndex].frequency <= score&&results[loopIndex].word.length()==results[i1].word.length())
		 {
		   // Example: _start 0, i1 3, score 10, entries 1 and 2 at 10 and 12 with i1's word
		   // length: only entry 1 rises, to 11.
		   results[loopIndex].frequency++;
		   updatePriority(results[loopIndex].value , results[loopIndex].timestamp,results[loopIndex].frequency);
		 }
		 loopIndex++;
	   }
	}
	
	private int adjustLongWordScore(WordRecord p)
	{
		// Each character past two costs 4000, so a three-character word at 9000 tests 5000 against
		// priorityLimit and is deleted when that still reaches the limit; the return value is
		// always 1.
		int tmpScore = p.frequency - 4000*(p.word.length()-2);
		if (tmpScore >= priorityLimit) deleteRecord(p);
		
		return 1;
	}
	
	private void applyUserPhrase(WordRecord q, WordRecord p)
	{
	   // Acts only when both isTKeyb and phraseCacheEnabled are nonzero.
	   if(isTKeyb!=0&&phraseCacheEnabled!=0)
		{
	   // The cache key is the last 2*q.hits characters of inputBuffer up to cursorPos, e.g.
	   // cursorPos 6 and hits 2 give characters 2 to 5; the guard keeps the start index from going
	   // negative.
	   if (cursorPos - 2*q.hits>=0)
        {
	   String allInput =  inputBuffer.substring(cursorPos - 2*q.hits, cursorPos);
       // activeCache holds serialized WordRecords; the decoded one overwrites the inherited
       // cachedCandidate.
       String tmpStr = (String) activeCache.get(allInput);
	   if(tmpStr!=null)
		{
	    cachedCandidate = new WordRecord();
	    cachedCandidate.deserialize(tmpStr);
		// cacheEntry is called with q for this key only when the cached word is the word of p, the
		// best entry.
		if(cachedCandidate.word.equals(p.word)) cacheEntry(allInput,q);
		}
	   }
	  }
	}
	
	// tmp0: target score, k: chosen entry, i1: best entry with the same code
	private int reorderCandidates(int firstFlag, int k, int i1, int tmp0)
	{
	  // With scoreMode 1 nothing in this method runs and it still returns 1.
	  if (scoreMode != 1){
	          int tmpScore = 0;
              // The mode-specific reordering applies to words of two or more characters with codes
              // of two or more letters, and to single characters with two to four letter codes
              // when singleCharFlag is 0.
              if((results[k].code.length() >= 2)&&(results[k].word.length() >= 2)||( (results[k].code.length() >= 2) && (results[k].code.length() <= 4) && (results[k].word.length() == 1) && (singleCharFlag == 0)))
	           {
		       // tmpScore keeps the chosen entry's old score as the threshold later passed to
		       // propagateScores.
		       tmpScore = results[k].frequency;
              // When the chosen entry already is the best one, a multi-character word just takes
              // the target score tmp0.
              if(k == i1 && results[k].word.length()>1 )
			   {
				 results[k].frequency = tmp0; updatePriority(results[k].value,results[k].timestamp, tmp0);
			   }
			  else if(k != i1)
	           {
		         if(this.adjustMode == 1)
		         {
			       // Mode 1: k takes i1's score and i1 gains one, so i1 stays first; e.g. i1 at 20
			       // and k at 5 end at 21 and 20, and a same-length entry between them at 5
			       // becomes 6.
			       results[k].frequency = results[i1].frequency; updatePriority(results[k].value,results[k].timestamp, results[i1].frequency);
		           // The phrase cache is consulted only on an even cursorPos and when the chosen
		           // entry's value is 1 or 2.
		           if (cursorPos % 2 == 0 && (results[k].value.equals("1")||results[k].value.equals("2")))applyUserPhrase(results[k],results[i1]); 
			        updatePriority(results[i1].value , results[i1].timestamp,results[i1].frequency+1); 
			      results[i1].frequency++; propagateScores(i1,k, tmpScore);
	             }
			   else if(this.adjustMode == 2)
	             {
		           // Mode 2: k takes i1's score plus one and so moves ahead of it; then, from
		           // index 0 along the same-code run, same-length entries not above k's new score
		           // gain one, stopping at the first that does not qualify.
		           results[k].frequency = results[i1].frequency+1; 
			       updatePriority(results[k].value , results[k].timestamp,results[i1].frequency+1);
		           loopIndex = 0;
		           while(loopIndex < maxCandidates &&(fuzzyEnabled==1||isTKeyb==1?results[loopIndex].code.length()==results[k].code.length():results[loopIndex].code.equals(results[k].code)))
		           {
				     if(loopIndex!=k&&loopIndex!=i1)
				     {			
		               if (results[loopIndex].word.length()==results[k].word.length()&&results[loopIndex].frequency <= results[k].frequency)
			           {
					      results[loopIndex].frequency++;
				        updatePriority(results[loopIndex].value , results[loopIndex].timestamp,results[loopIndex].frequency);
			           }
			           else break; //already sorted 
					 }
				     loopIndex++;
		           }
		          }
				else if(this.adjustMode == 3||this.adjustMode == 5)
				{
				   // Modes 3 and 5 move k up one or three places by taking the score of entry
				   // k-step, which gains one; this needs k at least step places below i1 and that
				   // entry not valued g and of the same word length, else the mode 1 handling
				   // runs.
				   int step = 1;
	               if(this.adjustMode == 5) step = 3;
	              
			       if((k - i1) >= step && !results[k-step].value.equals("g") && results[k-step].word.length() == results[k].word.length())
		            {
		              results[k].frequency = results[k-step].frequency; 
			          updatePriority(results[k].value , results[k].timestamp,results[k-step].frequency);
			          results[k-step].frequency++; updatePriority(results[k-step].value , results[k-step].timestamp,results[k-step].frequency+1);
		              propagateScores(k-step,k, tmpScore);
		             }
		            else
		             {
			          results[k].frequency = results[i1].frequency;
		              updatePriority(results[k].value , results[k].timestamp, results[i1].frequency);
		              if(cursorPos % 2 == 0 && (results[k].value.equals("1")||results[k].value.equals("2")) )applyUserPhrase(results[k],results[i1]);
		              updatePriority(results[i1].value , results[i1].timestamp, results[i1].frequency+1); 
			          results[i1].frequency++; propagateScores(i1,k, tmpScore);
		             }					
				}
				else if(this.adjustMode == 4||this.adjustMode == 6)
				{
				   tmpScore = this.adjustMode; 
	               // maxLoop is k-i1 capped at 3, otherwise one less: a gap of 2 tries only t=1, a
	               // gap of 5 tries t=3, 2, 1.
	               int maxLoop = k - i1;
				   if(maxLoop > 3) maxLoop = 3;
				   else maxLoop --;
				   for(int t=maxLoop;t>0;t--)
				   {   
	                // Only the first non-g entry of the same word length is considered; the break
	                // leaves the loop after it whether or not scores changed.
	                if(!results[k-t].value.equals("g")&&results[k-t].word.length()==results[k].word.length())
					{  
					 if(((k - i1) > 1)&& (k -i1) >= t+1)
		             {
		                results[k].frequency = results[k-t].frequency; updatePriority(results[k].value , results[k].timestamp,results[k-t].frequency);
			            results[k-t].frequency++;
            			updatePriority(results[k-t].value , results[k-t].timestamp,results[k-t].frequency+1);	
                        // If the swap left k tied with i1, both k and k-t are bumped once more.
                        if (results[k].frequency == results[i1].frequency)
						{
                          results[k].frequency++; updatePriority(results[k].value , results[k].timestamp,results[k].frequency+1);
                          results[k-t].frequency++;
                          updatePriority(results[k-t].value , results[k-t].timestamp,results[k-t].frequency+1);
                        }
		              }
					 break;
				   }
				   }	
				}
	           }
	           }
		  // For single characters with two- or three-letter codes the target is capped at
		  // maxPriority-1 and that value persisted; with thirdCharFlag, three-letter codes are
		  // capped at maxPriority minus a fifth, e.g. 800 when maxPriority is 1000.
		  if ((results[k].code.length() >= 2)&&(results[k].code.length() < 4)&&(results[k].word.length() == 1))
	      {
		   if(tmp0 >= maxPriority)
		   {
		     tmpScore = maxPriority - 1; tmp0 = tmpScore; updatePriority(results[k].value , results[k].timestamp,tmpScore);
		   }
		 //for three-letter codes highest single char scored lower 
		   if(thirdCharFlag == 1 && (results[k].code.length()== 3)&&tmp0>maxPriority-maxPriority/5)
		   {
		      tmp0 = maxPriority - maxPriority/5 ;
		      results[k].frequency = tmp0; updatePriority(results[k].value , results[k].timestamp,tmp0);
		   }	
          }		
		
		 // A one-letter code, when firstFlag and zeroFlag are 0, gives k the target score and i1
		 // one more.
		 if(results[k].code.length() == 1 && firstFlag == 0&&(k!=0||k!=i1)&&zeroFlag == 0)  //first input highest
	      {
			results[k].frequency = tmp0; updatePriority(results[k].value , results[k].timestamp,tmp0);
		    updatePriority(results[i1].value , results[i1].timestamp,results[i1].frequency+1); 
			results[i1].frequency++ ;
		  }	  
		
		// With longWordFlag, codes of four or more letters give every other same-code, same-length
		// entry from i1 onward scoreStep more while below priorityLimit, and penaltyFlag runs the
		// long-word penalty on those with even code lengths.
		if(longWordFlag == 1 && (results[k].code.length() >= 4) && (results[k].word.length() >= 2))
	        {
		   tmpScore = scoreStep;
		   loopIndex = i1;
		   while(loopIndex < maxCandidates &&(fuzzyEnabled==1||isTKeyb==1?results[loopIndex].code.length()==results[k].code.length():results[loopIndex].code.equals(results[k].code)))
		   {
		    if(loopIndex!=k&&loopIndex!=i1&&results[loopIndex].word.length()==results[k].word.length())
		    {
			  if (results[loopIndex].frequency < priorityLimit)
			  { 
				results[loopIndex].frequency += tmpScore;
		        updatePriority(results[loopIndex].value , results[loopIndex].timestamp,results[loopIndex].frequency);
			  }
             if(penaltyFlag == 1 && results[loopIndex].code.length() >= 4 && results[loopIndex].code.length() % 2 == 0)
			 {
			   adjustLongWordScore(results[loopIndex]);
			 }
	         }
			 loopIndex++;
		  } 
		 }
	    }		
	// The result is always 1 and fillTableEntry ignores it.
	return 1;		
	}
	
	static boolean containsLetter(String tmp)
    {
        boolean tmpFlag = false;
        String tmpStr = "abcdefghijiklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
 
        // Checks one character at a time against the Latin letters and stops at the first hit; an
        // empty string gives false.
        for(int i=0;i<tmp.length();i++)
        {
            if(tmpStr.indexOf(tmp.substring(i,i+1))>=0){
                tmpFlag = true;
                break;
            }
        }
 
        return tmpFlag;
    }
	
	// number of output characters covered by the first len code letters
	public final int segmentLength(int len,int i1)
	{
	int usedSyllables = 0;
	int weightMode =  0;
	int resDacs = 0;
	// indexPaths[i1-1] is a digit string, one digit per word on the chosen path giving its
	// syllable width; len 0 or i1 below 1 give 0.
	if(len>0&&i1-1>=0)
	for(int f0 = 0;f0 < indexPaths[i1-1].length();f0++)
	{
	  int hitCount = Integer.parseInt(indexPaths[i1-1].substring(f0,f0+1));
		// Words that fit wholly within len/2 syllables add their full text length.
		if(usedSyllables + hitCount <= len/2)
		{
		 resDacs += mainTable[hitCount-1][usedSyllables].text.length();
		 usedSyllables += hitCount;
		}
		else
	    {
		 // The word crossing len/2 adds a share of its text in proportion to the code letters
		 // reached. Example: path 21 and len 2 stop in the first word, with 2 characters and a
		 // 4-letter code, adding 2*2*1/4 = 1; len 6 adds 2 then 1, giving 3.
		 weightMode = mainTable[hitCount-1][usedSyllables].code.length();
		 if(weightMode>0) 
		   resDacs += mainTable[hitCount-1][usedSyllables].text.length()*2*(len/2-usedSyllables)/weightMode;
		 else resDacs += mainTable[hitCount-1][usedSyllables].text.length()*2*(len/2-usedSyllables);
		 break;
		}
	}
	return resDacs;
	}
	
	final int fillTableEntry(int end, int len, int firstFlag, int k) //k: result index
	{
	 int i, idx0, idx1, legalPath;
	 String seqIdx = results[k].code,tmpWord = results[k].word;
	 // score and k0 start at the chosen entry; the backward walk moves k0 to the lowest-frequency
	 // entry sharing its code, earlier indexes winning ties because of <=.
	 int score = results[k].frequency;
	 int k0=k;
	 // find the best-scored entry with the same code
	 for(i=k;i>=0&&(results[i].word.length()!=0);i--)
	 {
	  // In shape-code mode entries valued Z are not compared.
	  if(this.isShapeCodeMode()&&results[i].value.equals("Z"))continue;
	  // For a single character with a three-letter code the walk stops at the first
	  // multi-character word, and k0 becomes 0 only if entry 0 has the same word and code length.
	  if(tmpWord.length() == 1&&seqIdx.length()==3 &&results[i].word.length() >= 2)
	  {
		if(results[0].word.length() == tmpWord.length() && results[0].code.length() == seqIdx.length())
		  k0 = 0;
		   
		break;
	  }
	 if(results[i].code.equals(seqIdx)||(fuzzyEnabled==1||isTKeyb==1)&&results[i].code.length()==seqIdx.length())
	 if(results[i].frequency <= score) {score = results[i].frequency; k0 = i;}
	}
	// Unset hits default to half the code length, e.g. 2 for a 5-letter code; later steps index
	// mainTable rows by hits-1.
	if(results[k].hits == 0)
	 results[k].hits = results[k].code.length()/2;
	
	// If the column where the word starts is marked, marks from results[0]'s start column (at
	// least 0) up to that column are cleared.
	if(len >= 2 && len/2 - results[k].hits >= 0 && depthMarks[len/2-results[k].hits]>0)
		{ 
		  idx1 = len/2-  results[0].hits;
		  if (idx1<0) idx1 = 0;	
		  for(idx0 = idx1; idx0 < len/2 - results[k].hits; idx0++)
		   {
		     depthMarks[idx0] = 0;
		   }
		}
	// An odd code of three or more letters carries an extra letter; its cell is filled with the
	// full code and k0's frequency before the path cost is computed.
	if(results[k].code.length() >= 3&&results[k].code.length() % 2 == 1)
	    {
		if(results[k].hits <= maxWordSyllables && len/2 - results[k].hits >=0)
		  {
		    mainTable[results[k].hits - 1][len/2 - results[k].hits].code = results[k].code;
	        mainTable[results[k].hits - 1][len/2 - results[k].hits].text = results[k].word;
            mainTable[results[k].hits - 1][len/2 - results[k].hits].weight = results[k0].frequency;
		  }
	    }
	
	int n;
	if(len>=2)
	{	
	// n becomes the best path cost over the word's columns, capped by k0's frequency, and is
	// passed on as the target score.
	n = computeBestPath(len/2 - results[k].hits,len/2);
	}
	else n = results[k0].frequency;
	if(results[k0].frequency <= n) n = results[k0].frequency;

    // eve records whether the database was already open; otherwise it is opened here.
    boolean eve;
    if(dbHelper.database.isOpen()) eve = true;
    else {dbHelper.open(); eve = false;}
    // Every updatePriority made by reorderCandidates runs inside this transaction. The transaction
    // is marked successful when no exception occurs and is always ended.
    dbHelper.database.beginTransaction();
    try{
	
	reorderCandidates(firstFlag, k, k0, n);
	
	if(len >= 2)
	 {
	 if(results[k].hits <= maxWordSyllables)
	   {
		idx0 = len/2 - results[k].hits;
		// A one-letter code goes to column (len+1)/2-hits, e.g. len 3 and hits 1 give column 1; it
		// gets a _ suffix when len is over 2, while odd codes of three or more letters lose their
		// last letter.
		if(results[k].code.length()==1) idx0 = (len+1)/2 - results[k].hits;
		mainTable[results[k].hits - 1][idx0].text = results[k].word;
		if (results[k].code.length()==1&&len>2)  mainTable[results[k].hits - 1][idx0].code = results[k].code + "_";
		else if (results[k].code.length()%2==1&&results[k].code.length()>=3) 
		mainTable[results[k].hits - 1][idx0].code = results[k].code.substring(0,results[k].code.length()-1);		
		else mainTable[results[k].hits - 1][idx0].code = results[k].code;
		mainTable[results[k].hits - 1][idx0].weight = n;
		// legalPath, rightPath and totalPath are the costs left of the word, right of it and over
		// the whole row; when the whole is cheaper than their sum with n, the cell weight is
		// lowered to the difference.
		legalPath = computeBestPath(0, len/2 - results[k].hits-1);
		int rightPath = computeBestPath(len/2+1, end);
		int totalPath = computeBestPath(0, end);
		if (totalPath<n+legalPath+rightPath)
		  mainTable[results[k].hits - 1][len/2 - results[k].hits].weight = totalPath-(legalPath+rightPath);
		
		if(k!=k0||k!=0)
		{
		   // depthMarks flags the word's start column, which mergeAdjacentWords and later
		   // fillTableEntry calls read.
		   depthMarks[len/2 - results[k].hits] = 1;
		}
		
	   if(results[k].hits <= maxWordSyllables)
	    {
		  // Cells crossing the new word's edges are then deselected.
		  updateTableCells(results[k],len);
		}
		
	   }
	 }
    dbHelper.database.setTransactionSuccessful();
    }finally{dbHelper.database.endTransaction();}
	if(!eve)
	{
		SqliteDbHelper openedHelper = dbHelper;
	}
	return 1;
	}
	
	final int buildCandidates(int _levels, String items)
	{
		this.clearResults();
        // The first level entries of contextState.merged go to primary; a is how many were copied,
        // and an empty word and code after them end the list when there is room.
        int level = countMatchingLevel(contextState.merged,_levels);
		 int a = copyLimited(primary,level, contextState.merged);
		 if(a<maxCandidates){primary[a].word = ""; primary[a].code = "";}

		 // The list is rotated through merged so the entries from i1 on come first; e.g. a 6 and
		 // i1 2 give entries 2 to 5, then 0 and 1.
		 int i1 = countLevelEntries(primary,_levels);
		copyEntriesRange(merged,0,primary,i1,a-i1);
		 copyEntriesRange(merged,a-i1,primary,0,i1);
		 if(a<maxCandidates){merged[a].word = ""; merged[a].code = ""; }
		
		// fastFlag 1 copies the rotated list back whole; otherwise insertLevelEntries gets
		// position i1, which a-(a-i1) equals, and at most four of the original first entries, now
		// at merged[a-i1].
		if(fastFlag==1) copyLimited(primary,a,merged);
		else {int count = i1>4 ? 4 : i1; insertLevelEntries(primary, a-(a-i1), merged, a-i1, count);}
		
		 int end;
		 if(splitFlag!=0)
		 {
		 // Split results start at the index countByIndex gives for the input length and continue
		 // while they span two or more syllables.
		 int k = countByIndex(contextState.backupResults,items.length());
		 int added = 0;
		 int lastSpan = 0;
		 loopIndex = k;
		 while (loopIndex<maxCandidates && contextState.backupResults[loopIndex].hits >= 2 && !contextState.backupResults[loopIndex].word.isEmpty())
		 {
		   // By default an entry is taken only when its span, held in flags, differs from the last
		   // taken one, so equal spans keep only their first entry.
		   boolean accept = lastSpan != contextState.backupResults[loopIndex].flags;
		   if ((isTKeyb != 1 || spellMode != 2 || primary[0].code.length() != contextState.currentText.length() || contextState.backupResults[loopIndex].flags == primary[0].flags - 1)
				   && lastSpan != contextState.backupResults[loopIndex].flags)
		   {
			  // only accept split results that end on a segment boundary
			  int spanEnd = contextState.backupResults[loopIndex].flags;
			  int codeLength = contextState.resultSize + items.length();
			  int sum = 0;
			  // The span must also equal a prefix sum of the best path's digits; with digits 212,
			  // a span of 3 is kept and a span of 4 is not, since the sums run 2, 3, 5.
			  if (contextState.bestIndex != contextState.maxCandidates)
			  {
				 for (int d = 0; d < contextState.pathIndexes[codeLength-1][contextState.bestIndex].length(); d++)
				 {
					contextState.digitText = contextState.pathIndexes[codeLength-1][contextState.bestIndex].substring(d, d+1);
					sum += Integer.parseInt(contextState.digitText);
					if (sum >= spanEnd) break;
				 }
				 accept = spanEnd == sum;
			  }
		   }
		   if (accept)
		   {
			  lastSpan = contextState.backupResults[loopIndex].flags;
			  if (a + added >= maxCandidates) break;
			  copyRecord(primary[a + added], contextState.backupResults[loopIndex]);
			  added++;
		   }
		   loopIndex++;
		 }
		 // Backup results from the entry that ended the loop onward are appended after the
		 // accepted ones.
		 end = copyEntriesRange(primary, a + added, contextState.backupResults, loopIndex, maxCandidates - loopIndex);
		 if(end<maxCandidates){primary[end].word = ""; primary[end].code = "";}
		 }
		 else
		 {
		 int k = countByIndex(contextState.backupResults,items.length());
		 end = copyEntriesRange(primary, a, contextState.backupResults, k, maxCandidates - k);
		 if(end<maxCandidates){primary[end].word = ""; primary[end].code = "";}
		 }
		 
		 if(_levels > 1)
		 {
		 // code length of the chosen cell at the current level
		 int codeLen = 0;
		 // The code length of the selected cell at column resultSize chooses which per-length list
		 // is appended.
		 for (int row = 0; row < maxWordSyllables; row++)
		 {
			if (contextState.mainTable[row][contextState.resultSize].selected == 1)
			{
			   codeLen = contextState.mainTable[row][contextState.resultSize].code.length();
			   break;
			}
		 }
		 int found = -1;
		 // A one-syllable entry whose flags equal that code length, found within the last
		 // codeLen+1 places, is dropped by copying the entries around it through merged.
		 for (int back = 1; back < codeLen + 2 && end - back >= 0; back++)
		 {
			if (primary[end - back].hits == 1 && primary[end - back].flags == codeLen)
			{
			   found = end - back;
			   break;
			}
		 }
		 if (found >= 0)
		 {
			copyLimited(merged, found, primary);
			int moved = copyEntriesRange(merged, found, primary, found + 1, end - found - 1);
			end = copyLimited(primary, moved, merged);
		 }
		 // Code lengths outside 1 to 6 append nothing.
		 if (codeLen == 1) end = copyEntriesRange(primary, end, contextState.singleCandidates, 0, maxCandidates);
		 else if (codeLen == 2) end = copyEntriesRange(primary, end, contextState.doubleCandidates, 0, maxCandidates);
		 else if (codeLen == 3) end = copyEntriesRange(primary, end, contextState.tripleCandidates, 0, maxCandidates);
		 else if (codeLen == 4) end = copyEntriesRange(primary, end, contextState.quadCandidates, 0, maxCandidates);
		 else if (codeLen == 5) end = copyEntriesRange(primary, end, contextState.quintCandidates, 0, maxCandidates);
		 else if (codeLen == 6) end = copyEntriesRange(primary, end, contextState.sextCandidates, 0, maxCandidates);
		 }
		 
		 if(splitFlag==0 || isTKeyb==1 && spellMode==2)
		 {
		 // reorder long-code entries of equal code length by score
		 int count = maxCandidates;
		 WordRecord swap = new WordRecord();
		 if(primary[0].word.length() != 0)
		 {
			// Within the leading run of non-empty, non-Z entries with codes of four or more
			// letters, pairs of equal code length are swapped when the earlier one has the higher
			// frequency, or the same code and smaller flags, provided its flags are below
			// primary[0]'s.
			for (int first = 1; first <= count-2 && primary[first].word.length() != 0 && primary[first].code.length() >= 4
					&& !primary[first].value.equals("Z"); first++)
			{
			   for (int second = first+1; second <= count-1 && primary[second].code.length() >= 4 && !primary[second].value.equals("Z")
					   && primary[second].word.length() != 0; second++)
			   {
				  if (primary[first].code.length() == primary[second].code.length() && primary[first].flags < primary[0].flags
						  && (primary[first].frequency > primary[second].frequency || primary[first].code.equals(primary[second].code) && primary[second].flags > primary[first].flags))
				  {
					 CandidateEngine2.copyRecord(swap, primary[first]);
					 CandidateEngine2.copyRecord(primary[first], primary[second]);
					 CandidateEngine2.copyRecord(primary[second], swap);
				  }
			   }
			}
		 }
		 }
		 // reserveResults is snapshotted first, and results is filled from that snapshot.
		 copyLimited(reserveResults, maxCandidates, primary);
		 copyLimited(merged, maxCandidates, primary);
		 copyLimited(results, maxCandidates, reserveResults);
		 if(_levels > 0)
		 {
			// pyResults and codeResults are filled only when _levels is above 0.
			copyLimited(pyResults, maxCandidates, primary);
			copyLimited(codeResults, maxCandidates, primary);
		 }
	// end is the number of entries in primary.
	return end;
	}
	
	final void updateTableCells(WordRecord entry, int len)
	{
		// Starts up to maxWordSyllables columns before the word, since no cell spans more than maxWordSyllables
		// syllables.
		int start = len/2 - entry.hits - maxWordSyllables;
		if (start < 0) start = 0;
		// Row r of a column covers r+1 syllables, so a cell at start spans start to start+row,
		// while the word covers wordStart to end-1.
		int end = len/2;
		int wordStart = end - entry.hits;
		if (wordStart < 0) wordStart = 0;
		for (; start < end; start++)
		{
			for (int row = 0; row < maxWordSyllables; row++)
			{
				// cells crossing the word boundaries lose their selection
				if (mainTable[row][start].weight < notFoundWeight && (start < wordStart && start + row >= wordStart || start < end && start + row >= end))
				{
					// A selected cell with one character per syllable that crosses end is split:
					// each of its columns at or past end gets that single character in row 0, and
					// longer cells starting there are deselected. Example: a two-syllable cell at
					// column 3 with end 4 puts its second character at column 4.
					if (mainTable[row][start].selected == 1 && mainTable[row][start].weight < notFoundWeight && mainTable[row][start].text.length() == mainTable[row][start].code.length()/2)
					{
						for (int c = mainTable[row][start].code.length()/2; c > 0; c--)
						{
							if (start + c > end)
							{
								mainTable[0][start + c - 1].text = mainTable[row][start].text.substring(c - 1, c);
								for (int r = 1; r < maxWordSyllables; r++)
								{
									if (mainTable[r][start + c - 1].weight < notFoundWeight)
									{
										mainTable[r][start + c - 1].weight += notFoundWeight;
										mainTable[r][start + c - 1].selected = 0;
									}
								}
							}
						}
					}
					mainTable[row][start].weight += notFoundWeight;
					mainTable[row][start].selected = 0;
				}
			}
		}
	}
	
	// output length of the word that ends at code position len
	public final int wordLengthAt(int len, int level)
	{
		// Odd lengths end inside a syllable and count as one character.
		if (len % 2 == 0)
		{
			int row;
			// Looks for a selected cell ending at column len/2-1, trying rows from 0 upward; when
			// none is found, row 0 is used.
			for (row = 0; row < maxWordSyllables && len/2 - 1 - row >= 0 && mainTable[row][len/2 - 1 - row].selected != 1; row++) {}
			if (row == maxWordSyllables || len/2 - 1 - row < 0) row = 0;
			// Without a selected cell the length is the growth of segmentLength from len-2 to len,
			// e.g. 3-2 = 1 for the path 21 at len 6.
			return mainTable[row][len/2 - 1 - row].selected == 1 ? mainTable[row][len/2 - row - 1].text.length() : segmentLength(len, level) - segmentLength(len - 2, level);
		}
		return 1;
	}
	
	final void applyCandidate(int end, int k, int len, int firstFlag)
	{
		String word = results[k].word;
		// Entries spanning more syllables than the table has rows are not applied.
		if (results[k].hits <= maxWordSyllables)
		{
			fillTableEntry(end, len, firstFlag, k);
		}
	}
	
	// code length that covers textLength output characters
	public final int codeLengthForText(int textLength, int level)
	{
		int syllable;
		// Finds the first syllable count, up to level, whose prefix covers at least textLength
		// characters.
		for (syllable = 1; syllable <= level && segmentLength(syllable*2, level) < textLength; syllable++) {}
		int codeLength;
		// An exact cover returns twice that count, otherwise one syllable fewer: with covers of 2
		// and 4 for one and two syllables, 3 characters give code length 2.
		if (segmentLength(syllable*2, level) == textLength)
		{
			codeLength = syllable*2;
		}
		else
		{
			syllable--;
			codeLength = syllable*2;
		}
		return codeLength;
	}
	
	final void recordUserInput(String s, String s1, String s2)
	{
		// learnMode 1 learns words of two or more characters, learnMode 0 of three or more, and
		// any other mode nothing; s must fit in maxCodeLength/2 characters and differ from s1.
		if ((learnMode == 1 && s.length() >= 2 || learnMode == 0 && s.length() >= 3) && s.length() <= maxCodeLength/2 && !s.equals(s1))
		{
			// Outside learnMode 1 a new word is first only added to userWords; once it is already
			// there, it is stored in the dictionary as under learnMode 1.
			if (learnMode != 1 && collectPrefixMatches(s, "") <= 0)
			{
				if (!userWords.contains(s)) userWords.add(s);
			}
			else if (s.length() <= maxCodeLength/2)
			{
				// s2 is replaced by a derived code when empty, when it contains _, or when s has
				// no Latin letter and s2 is neither two letters per character nor one syllable
				// short.
				if (s2.length() == 0 || s2.length() != s.length()*2 && s2.length()/2 != s.length() - 1 && !containsLetter(s)
						|| s2.indexOf("_") >= 0)
				{
					s2 = codeConverter.lastDigitOf(s);
				}
				// A word equal to its code goes through insertUserWord, others through
				// insertPinyinRow.
				if (s.equals(s2)) insertUserWord(s, s2, "");
				else insertPinyinRow(s, s2);
			}
		}
	}
	
	final int searchWithWildcard(String b, String s, String s1)
	{
		int a;
		// b must not be empty, since its first character is read.
		if (b.substring(0, 1).equals(prefixKey) && b.length() == 1)
		{
			int currentPageSize = pageSize;
			// The prefix key alone lists punctuation for the first character of chSpecialKeyEntry,
			// with prefixKey itself placed first.
			int count = punctuationCandidates(chSpecialKeyEntry.charAt(0));
			primary[0].word = prefixKey;
			primary[0].code = prefixKey;
			primary[0].note = "";
			a = copyEntries(primary, 1, results, count);
			copyLimited(results, a, primary);
		}
		else if (b.substring(0, 1).equals(prefixKey) && b.length() > 1)
		{
			// After the prefix key, s1 is looked up instead of b.
			a = lookupPinyin(s1, s);
			if (a <= 0)
			{
				// With no match a placeholder with an empty word, frequency b.length() and value c
				// is added, so one entry remains.
				primary[a].word = "";
				primary[a].code = "";
				primary[a].frequency = b.length();
				primary[a].note = "";
				primary[a].timestamp = 1L;
				primary[a].value = "c";
				a++;
			}
		}
		else
		{
			a = lookupPinyin(contextState.decodeInput(b, 0), s);
			if (a <= 0)
			{
				// Here the fallback is b itself, e.g. xyz with no match gives one candidate xyz
				// with frequency 3.
				primary[a].word = b;
				primary[a].code = b;
				primary[a].frequency = b.length();
				primary[a].note = "";
				primary[a].timestamp = 1L;
				primary[a].value = "c";
				a++;
			}
		}
		return a;
	}
	
	final int punctuationCandidates(int ch)
	{
		int count = 0;
		String s = String.valueOf((char) ch);
		clearResults();
		// The config is loaded on first use.
		if (!punctuationConfig.hasSections())
		{
			punctuationConfig.parseSections();
		}
		// The PUNCTUATION entry for the character is a space-separated list; each mark becomes a
		// candidate coded by the character, with frequency 4 and value 6, up to maxCandidates,
		// e.g. three marks give 3.
		Object value = punctuationConfig.getValue("PUNCTUATION", s);
		if (value != null)
		{
			String[] marks = value.toString().split(" ");
			for (int i = 0; i < marks.length; i++)
			{
				primary[count].word = marks[i];
				primary[count].frequency = 4;
				primary[count].code = s;
				primary[count].hits = 1;
				primary[count].value = "6";
				count++;
				if (count >= maxCandidates) break;
			}
		}
		else
		{
			// A character without an entry is offered as itself.
			primary[0].word = s;
			primary[0].code = s;
			primary[0].hits = 1;
			primary[0].frequency = 4;
			primary[0].value = "6";
			count = 1;
		}
		// results gets the same list and the count is returned.
		copyLimited(results, count, primary);
		return count;
	}
	
	// joins chosen words with their chosen neighbour and learns the joined phrase
	final void mergeAdjacentWords(int count)
	{
		WordEntry before = new WordEntry("", "", noCost);
		WordEntry after = new WordEntry("", "", noCost);
		int row = 0;
		int pos = 0;
		// pos walks the columns below count, and only marked columns are processed.
		while (pos < count)
		{
			if (depthMarks[pos] != 0)
			{
				int depth;
				// depth is the row of the selected cell at pos; only cells with one character per
				// syllable take part.
				for (depth = 0; depth < maxWordSyllables && mainTable[depth][pos].selected <= 0; depth++) {}
				if (depth < maxWordSyllables && mainTable[depth][pos].text.length() == mainTable[depth][pos].code.length()/2)
				{
					boolean found = false;
					int start;
					// Searches for a selected cell ending just before pos, where start+row+1
					// equals pos.
					for (start = 0; start < pos; start++)
					{
						for (row = 0; row < maxWordSyllables; row++)
						{
							if (start + row + 1 == pos && mainTable[row][start].selected > 0
									&& mainTable[row][start].text.length() == mainTable[row][start].code.length()/2)
							{
								found = true;
								break;
							}
						}
						if (found) break;
					}
					if (start < pos && row < maxWordSyllables)
					{
						before.weight = mainTable[row][start].weight;
						before.code = mainTable[row][start].code;
						before.text = mainTable[row][start].text;
						before.selected = mainTable[row][start].selected;
					}
					else
					{
						before.text = "";
						// A weight of -100 marks a missing neighbour and keeps it from winning the
						// comparison below.
						before.weight = -100;
						before.code = "";
					}
					int next = pos + depth + 1;
					for (row = 0; row < maxWordSyllables && mainTable[row][next].selected <= 0; row++) {}
					if (row < maxWordSyllables && mainTable[row][next].text.length() == mainTable[row][next].code.length()/2)
					{
						after.weight = mainTable[row][next].weight;
						after.code = mainTable[row][next].code;
						after.text = mainTable[row][next].text;
						after.selected = mainTable[row][next].selected;
					}
					else
					{
						after.text = "";
						after.weight = -100;
						after.code = "";
					}
					// Joins with the word before when it outscores the one after, or when joining
					// with the one after would exceed maxWordSyllables characters.
					if (before.text.length() > 0
							&& (before.weight > after.weight || after.text.length() + mainTable[depth][pos].text.length() > maxWordSyllables && before.weight != -100))
					{
						mainTable[depth][pos].selected = 0;
						mainTable[before.code.length()/2 - 1][pos - before.code.length()/2].selected = 0;
						String word = mainTable[depth][pos].text;
						String code = mainTable[depth][pos].code;
						if (before.text.length() > 0)
						{
							// The joined cell starts where the word before started: a two-syllable
							// word at column 1 and a one-syllable word at pos 3 give a six-letter
							// code in row 2 at column 1, with weight 3.
							before.text = before.text + word;
							before.code = before.code + code;
							insertPinyinRow(before.text, before.code);
							if (before.code.length()/2 - 1 < maxWordSyllables)
							{
								mainTable[before.code.length()/2 - 1][pos - before.code.length()/2 + depth + 1].text = before.text;
								mainTable[before.code.length()/2 - 1][pos - before.code.length()/2 + depth + 1].code = before.code;
								mainTable[before.code.length()/2 - 1][pos - before.code.length()/2 + depth + 1].weight = before.code.length()/2;
							}
						}
						pos = depth + pos + 1;
						continue;
					}
					if (after.text.length() > 0)
					{
						// Otherwise the word joins the one after it, and the longer cell at pos
						// holding the pair is selected.
						mainTable[depth][pos].selected = 0;
						if (after.code.length() > 1)
						{
							mainTable[after.code.length()/2 - 1][pos + 1].selected = 0;
						}
						if (after.code.length()/2 + depth < maxWordSyllables)
						{
							mainTable[after.code.length()/2 + depth][pos].selected = 1;
						}
						String word = mainTable[depth][pos].text;
						String code = mainTable[depth][pos].code;
						String joinedWord = word + after.text;
						String joinedCode = code + after.code;
						insertPinyinRow(joinedWord, joinedCode);
						if (after.code.length()/2 + depth < maxWordSyllables)
						{
							mainTable[after.code.length()/2 + depth][pos].text = joinedWord;
							mainTable[after.code.length()/2 + depth][pos].code = joinedCode;
							mainTable[after.code.length()/2 + depth][pos].weight = after.code.length()/2;
						}
					}
					// Skips past both words, since the following word covers row+1 columns from
					// next.
					pos = depth + pos + row + 2;
					continue;
				}
			}
			pos++;
		}
	}
	
	// fills the results with punctuation and words likely to follow s
	final int predictFollowing(String s, String s1)
	{
		int count = 0;
		// Only for words of 1 to maxWordSyllables-1 characters.
		if (s.length() < maxWordSyllables && s.length() > 0)
		{
			int length = s.length();
			String code;
			// A code with one letter beyond two per character loses it, e.g. a two-character word
			// with a five-letter code keeps four.
			if (s1.length() == length*2 + 1)
			{
				code = s1.substring(0, s1.length() - 1);
			}
			else
			{
				code = s1;
			}
			// A missing or one-letter code is derived from the word.
			if (code == null || code.length() <= 1)
			{
				code = codeConverter.lastDigitOf(s);
			}
			// Predictions run only when the code has at least two letters per character.
			if (length*2 <= code.length())
			{
				String last = s.substring(s.length() - 1, s.length());
				// A last character from one of these fixed sets adds a punctuation candidate,
				// frequency 4 and value d, before any word; more than one set can match.
				if ("\u5417\u55ce\u4e48\u9ebc\u90a3".indexOf(last) >= 0)
				{
					merged[0].word = "\uff1f";
					merged[0].frequency = 4;
					merged[0].value = "d";
					count = 1;
				}
				else
				{
					count = 0;
				}
				if ("\u554a\u5440\u5662\u5594\u561b\u53bb\u4e86\u529b".indexOf(last) >= 0)
				{
					merged[count].word = "\uff01";
					merged[count].frequency = 4;
					merged[count].value = "d";
					count++;
				}
				if ("\u5427\u5462".indexOf(last) >= 0)
				{
					merged[count].word = "\uff1f";
					merged[count].frequency = 4;
					merged[count].value = "d";
					count++;
					merged[count].word = "\uff01";
					merged[count].frequency = 4;
					merged[count].value = "d";
					count++;
				}
				if ("\u8bf4\u66f0\u4f8b\u5982".indexOf(last) >= 0)
				{
					merged[count].word = "\uff1a";
					merged[count].frequency = 4;
					merged[count].value = "d";
					count++;
				}
				if ("\u7565".indexOf(last) >= 0)
				{
					merged[count].word = "\uff5e";
					merged[count].frequency = 4;
					merged[count].value = "d";
					count++;
				}
				if (s.length() > 0 && s.length() <= maxCodeLength/2)
				{
					// User words starting with s contribute the rest after s, e.g. user word abcd
					// after ab gives cd.
					int found = collectPrefixMatches(s, s);
					int j = 0;
					for (; j < found && count < maxCandidates; count++, j++)
					{
						copyRecord(merged[count], primary[j]);
						merged[count].word = merged[count].word.substring(s.length(), primary[j].word.length());
					}
				}
				// Dictionary words for the code are appended until maxCandidates.
				int found = lookupSyllableCount(code, 1, s, "000000000000000000000", 0, 0, 0);
				int j = 0;
				for (; j < found && count < maxCandidates; count++, j++)
				{
					copyRecord(merged[count], primary[j]);
				}
				// The list ends up in merged, primary and results, and its count is returned.
				copyLimited(primary, count, merged);
				copyLimited(results, count, merged);
				return count;
			}
			// Without a usable code, merged[0] is emptied and 0 is returned.
			merged[0].word = "";
		}
		else
		{
			merged[0].word = "";
		}
		return count;
	}
	
	// re-selects table entries so the composed text matches s
	final void adjustToSentence(String s)
	{
		String code = codeConverter.lastDigitOf(s);
		// Only sentences with exactly two code letters per character are handled.
		if (code.length() == s.length()*2)
		{
			// The grid is rebuilt and solved so currentText shows what the engine would compose.
			resetAll();
			rebuildGrid(code, 1, 0, 1);
			computeBestPath(0, code.length()/2);
			String composed = this.currentText;
			if (s.length() == composed.length() && !s.equals(composed))
			{
				// Learning is turned off during reselection and restored afterwards.
				int savedLearnFlag = this.learnWords;
				this.learnWords = 0;
				if (!s.equals(composed))
				{
					int length = s.length();
					// Walks s from its end: for each end i, the first candidate for the first i
					// syllables whose word ends s at i is applied if the composed text differs
					// there, and i jumps back over it; e.g. a two-character match at i 4 continues
					// at i 2.
					for (int i = length; i > 0; i--)
					{
						lookupCandidates(code.substring(0, i*2), 0, 1, 0, 1, i*2);
						for (int k = 0; k < maxCandidates && results[k].word.length() != 0; k++)
						{
							if (i >= results[k].word.length())
							{
								String part = s.substring(i - results[k].word.length(), i);
								if (results[k].word.equals(part))
								{
									String current = composed.substring(composed.length() - (length - i) - results[k].word.length(),
											composed.length() - (length - i));
									if (!results[k].word.equals(current))
									{
										// firstFlag 1 skips the one-letter boost in
										// reorderCandidates, and buildKeyRow refreshes the
										// composed text for the next comparison.
										applyCandidate(length, k, i*2, 1);
										buildKeyRow(length);
										composed = this.currentText;
									}
									i = i - results[k].word.length() + 1;
									break;
								}
							}
						}
					}
					// Joined neighbours are then stored as phrases.
					mergeAdjacentWords(s.length());
					this.learnWords = savedLearnFlag;
				}
			}
		}
	}
	
	// re-checks the last segment against words predicted from the one before it
	final void refineLastSegment(String s)
	{
		// Applies only to inputs under 30 letters whose path for s.length()/2 syllables is known.
		if (s.length() < 30 && indexPaths[s.length()/2 - 1].length() != 0)
		{
			// saved takes up to 19 candidates and an end marker, backup all of primary, and
			// tableBackup the grid.
			WordRecord[] saved = new WordRecord[20];
			WordRecord[] backup = new WordRecord[maxCandidates];
			WordEntry[][] tableBackup = new WordEntry[maxWordSyllables][maxSyllables];
			for (int i = 0; i < maxCandidates; i++)
			{
				backup[i] = new WordRecord(i, "", "", 0, "", "");
				if (i < 20)
				{
					saved[i] = new WordRecord(i, "", "", 0, "", "");
				}
			}
			for (int i = 0; i < maxWordSyllables; i++)
			{
				for (int j = 0; j < maxSyllables; j++)
				{
					WordEntry cell = new WordEntry();
					cell.text = "";
					cell.code = "";
					cell.weight = noCost;
					cell.selected = 0;
					tableBackup[i][j] = cell;
				}
			}
			copyLimited(backup, maxCandidates, primary);
			// The last path digit is the width of the last word, e.g. path 212 with a 10-letter
			// input gives width 2 starting at column 3.
			int lastWidth = Integer.parseInt(indexPaths[s.length()/2 - 1]
					.substring(indexPaths[s.length()/2 - 1].length() - 1, indexPaths[s.length()/2 - 1].length()));
			int start = s.length()/2 - lastWidth;
			int lastDigit = indexPaths[s.length()/2 - 1].length() - 1;
			// The last word must sit in an unmarked column, have at least two code letters besides
			// _, be shorter than maxWordSyllables-1 characters and match primary[0]'s code length.
			if (depthMarks[start] == 0 && mainTable[lastWidth - 1][start].code.replace("_", "").length() >= 2
					&& mainTable[lastWidth - 1][start].text.length() < maxWordSyllables - 1
					&& mainTable[lastWidth - 1][start].code.length() == primary[0].code.length())
			{
				int codeLength = mainTable[lastWidth - 1][start].code.length();
				int sameLength = 0;
				// Counts leading candidates whose code length equals codeLength, stopping at the
				// second; fewer than two leave nothing to choose between.
				for (int i = 0; primary[i].word.length() > 0 && primary[i].code.length() >= codeLength
						&& (primary[i].code.length() != codeLength || ++sameLength < 2); i++) {}
				if (sameLength >= 2)
				{
					copyLimited(saved, 19, primary);
					saved[19].word = "";
					saved[19].code = "";
					for (int i = 0; i < maxWordSyllables; i++)
					{
						for (int j = 0; j < maxSyllables; j++)
						{
							// Only cell references are saved, so the restore below puts back
							// replaced cells but not field changes made to the same cells.
							tableBackup[i][j] = mainTable[i][j];
						}
					}
					if (lastDigit - 2 >= 0)
					{
						// prevWidth is the digit two places before the last and offset the sum of
						// the two digits before the last; the word looked up starts offset columns
						// before start.
						int prevWidth = Integer.parseInt(indexPaths[s.length()/2 - 1].substring(lastDigit - 2, lastDigit - 2 + 1));
						int offset = 0;
						for (int i = 1; i <= 2; i++)
						{
							offset += Integer.parseInt(indexPaths[s.length()/2 - 1].substring(lastDigit - i, lastDigit - i + 1));
						}
						String prevWord = mainTable[prevWidth - 1][start - offset].text;
						String prevCode = mainTable[prevWidth - 1][start - offset].code;
						if (prevWord.length() == 0)
						{
							return;
						}
						// predictFollowing can overwrite primary, results and merged; its
						// predictions are kept in userPhrases with an end marker.
						int predicted = predictFollowing(prevWord, prevCode);
						copyLimited(userPhrases, predicted, results);
						userPhrases[predicted].word = "";
						userPhrases[predicted].code = "";
						for (int i = 0; i < maxWordSyllables; i++)
						{
							for (int j = 0; j < maxSyllables; j++)
							{
								mainTable[i][j] = tableBackup[i][j];
							}
						}
						boolean matched = false;
						// The first saved candidate of at least lastWidth syllables that is also
						// predicted replaces the last word's text, and usedFlags marks its column.
						for (int i = 0; i < 19 && saved[i].code.length() != 0 && saved[i].hits >= lastWidth; i++)
						{
							for (int j = 0; j < predicted && userPhrases[j].code.length() != 0 && userPhrases[j].word.length() != 0; j++)
							{
								if (userPhrases[j].word.equals(saved[i].word))
								{
									usedFlags[start] = 1;
									mainTable[lastWidth - 1][start].text = saved[i].word;
									matched = true;
									break;
								}
							}
							if (matched)
							{
								break;
							}
						}
					}
					// primary, results and merged are restored from backup and the key row is
					// rebuilt.
					copyLimited(primary, maxCandidates, backup);
					copyLimited(results, maxCandidates, backup);
					copyLimited(merged, maxCandidates, backup);
					buildKeyRow(s.length()/2);
				}
			}
		}
	}

}
