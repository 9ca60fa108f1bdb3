package com.dalsalix.softkeyboard;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CandidateEngine extends CandidateEngine2
{
	public String composingWord;
	ConfigStore punctuationConfig;
	public String commitWord;
	public String commitCode;
	public String inputBuffer = "";
	public String codeBuffer = "";
	public String outputBuffer = "";
	public String pendingCode = "";
	public String pendingWord = "";
	public int inputLength = 0;
	public int cursorPos = 0;
	public int selectionStart = 0;
	public int selectionEnd = 0;
	public int composeLength = 0;
	int levelOne = 1;
	int levelTwo = 2;
	int levelThree = 3;
	CandidateContext contextState = new CandidateContext();
	CodeConverter codeConverter = new CodeConverter();
	List userWords = new ArrayList<>();

	// with a prefix q: collects user words starting with q, else reports whether p is a user word
	private int collectPrefixMatches(String p, String q)
	{
		int j = 0;
		if(q.length()>0)
		{
		
		for (int i1 = 0;i1<userWords.size();i1++)
		{
		
			if(userWords.get(i1).toString().indexOf(q,0)==0) 
			{
				// User-word hits get score 5 and source "7", and keep their list position as id.
				primaryResults[j].word = userWords.get(i1).toString();  primaryResults[j].code = q; primaryResults[j].score = 5;
				primaryResults[j].id = i1; primaryResults[j].index = j; primaryResults[j].source = "7";primaryResults[j].syllables = 0;
				j++;
			}
		}
		}
		else
		{
			// With an empty prefix the result is only 0 or 1.
			if(userWords.contains(p))j++;
		}
		return j;
	}
	
	/**
	 * Bumps entries strictly between _start and i1 that have i1's word length and a score of at
	 * most score. Each bump is persisted through buildSqlClause.
	 */
	private void propagateScores(int _start, int i1, int score)
	{
	   scanPos = _start+1;
	  
	   // Stops at the first entry with a different code (or code length in fuzzy mode), so entries
	   // with one code must be contiguous.
	   while(scanPos < i1 &&(fuzzyMode==1||fuzzyAll==1?secondaryResults[scanPos].code.length()==secondaryResults[i1].code.length():secondaryResults[scanPos].code.equals(secondaryResults[i1].code)))
	   {
	     if(scanPos!=i1&&scanPos!=_start&&secondaryResults[scanPos].score <= score&&secondaryResults[scanPos].word.length()==secondaryResults[i1].word.length())
		 {
		   secondaryResults[scanPos].score++;
		   buildSqlClause(secondaryResults[scanPos].source , secondaryResults[scanPos].id,secondaryResults[scanPos].score);
		 }
		 scanPos++;
	   }
	}
	
	private int adjustLongWordScore(WordRecord p)
	{
		// Subtracts 4000 per character beyond two: a 4-character word at 20000 gives 12000. It is
		// refreshed only if still at or above scoreLimit.
		int tmpScore = p.score - 4000*(p.word.length()-2);
		if (tmpScore >= scoreLimit) refreshWord(p);
		
		return 1;
	}
	
	private void applyUserPhrase(WordRecord q, WordRecord p)
	{
	   if(fuzzyAll!=0&&learnEnabled!=0)
		{
	   // Needs 2*syllables input characters before the cursor. For example, cursorPos 6 with 2
	   // syllables keys on substring(2,6).
	   if (cursorPos - 2*q.syllables>=0)
        {
	   String allInput =  inputBuffer.substring(cursorPos - 2*q.syllables, cursorPos);
       String tmpStr = (String) activeCache.get(allInput);
	   if(tmpStr!=null)
		{
	    tempEntry = new WordRecord();
	    tempEntry.deserialize(tmpStr);
		if(tempEntry.word.equals(p.word)) cacheEntry(allInput,q);
		}
	   }
	  }
	}
	
	// tmp0: target score, k: chosen entry, i1: best entry with the same code
	private int reorderCandidates(int firstFlag, int k, int i1, int tmp0)
	{
	  // No adjustment at all when scoreMode is 1. The method always returns 1.
	  if (scoreMode != 1){
	          int tmpScore = 0;
              // This applies to multi-character words with codes of at least 2 letters, and to
              // single characters with 2 to 4 letter codes when singleCharFlag is 0.
              if((secondaryResults[k].code.length() >= 2)&&(secondaryResults[k].word.length() >= 2)||( (secondaryResults[k].code.length() >= 2) && (secondaryResults[k].code.length() <= 4) && (secondaryResults[k].word.length() == 1) && (singleCharFlag == 0)))
	           {
		       // tmpScore keeps k's score from before any change, so propagateScores compares
		       // against the old value.
		       tmpScore = secondaryResults[k].score;
              if(k == i1 && secondaryResults[k].word.length()>1 )
			   {
				 secondaryResults[k].score = tmp0; buildSqlClause(secondaryResults[k].source,secondaryResults[k].id, tmp0);
			   }
			  else if(k != i1)
	           {
		         // Mode 1: k takes i1's score, i1 rises by one, and same-code entries between them
		         // are bumped.
		         if(this.adjustMode == 1)
		         {
			       secondaryResults[k].score = secondaryResults[i1].score; buildSqlClause(secondaryResults[k].source,secondaryResults[k].id, secondaryResults[i1].score);
		           // Phrase caching runs only at even cursor positions and for sources "1" and
		           // "2".
		           if (cursorPos % 2 == 0 && (secondaryResults[k].source.equals("1")||secondaryResults[k].source.equals("2")))applyUserPhrase(secondaryResults[k],secondaryResults[i1]); 
			        buildSqlClause(secondaryResults[i1].source , secondaryResults[i1].id,secondaryResults[i1].score+1); 
			      secondaryResults[i1].score++; propagateScores(i1,k, tmpScore);
	             }
			   else if(this.adjustMode == 2)
	             {
		           // Mode 2: k goes one above i1. The scan then bumps same-code entries from index
		           // 0 and stops at the first one that is too long or too high.
		           secondaryResults[k].score = secondaryResults[i1].score+1; 
			       buildSqlClause(secondaryResults[k].source , secondaryResults[k].id,secondaryResults[i1].score+1);
		           scanPos = 0;
		           while(scanPos < maxResults &&(fuzzyMode==1||fuzzyAll==1?secondaryResults[scanPos].code.length()==secondaryResults[k].code.length():secondaryResults[scanPos].code.equals(secondaryResults[k].code)))
		           {
				     if(scanPos!=k&&scanPos!=i1)
				     {			
		               if (secondaryResults[scanPos].word.length()==secondaryResults[k].word.length()&&secondaryResults[scanPos].score <= secondaryResults[k].score)
			           {
					      secondaryResults[scanPos].score++;
				        buildSqlClause(secondaryResults[scanPos].source , secondaryResults[scanPos].id,secondaryResults[scanPos].score);
			           }
			           else break; //already sorted 
					 }
				     scanPos++;
		           }
		          }
				else if(this.adjustMode == 3||this.adjustMode == 5)
				{
				   // Mode 3 swaps with the entry one place above, mode 5 with the one three places
				   // above. This happens only if that entry is not source "g" and has the same
				   // word length; otherwise mode 1 applies.
				   int step = 1;
	               if(this.adjustMode == 5) step = 3;
	              
			       if((k - i1) >= step && !secondaryResults[k-step].source.equals("g") && secondaryResults[k-step].word.length() == secondaryResults[k].word.length())
		            {
		              secondaryResults[k].score = secondaryResults[k-step].score; 
			          buildSqlClause(secondaryResults[k].source , secondaryResults[k].id,secondaryResults[k-step].score);
			          secondaryResults[k-step].score++; buildSqlClause(secondaryResults[k-step].source , secondaryResults[k-step].id,secondaryResults[k-step].score+1);
		              propagateScores(k-step,k, tmpScore);
		             }
		            else
		             {
			          secondaryResults[k].score = secondaryResults[i1].score;
		              buildSqlClause(secondaryResults[k].source , secondaryResults[k].id, secondaryResults[i1].score);
		              if(cursorPos % 2 == 0 && (secondaryResults[k].source.equals("1")||secondaryResults[k].source.equals("2")) )applyUserPhrase(secondaryResults[k],secondaryResults[i1]);
		              buildSqlClause(secondaryResults[i1].source , secondaryResults[i1].id, secondaryResults[i1].score+1); 
			          secondaryResults[i1].score++; propagateScores(i1,k, tmpScore);
		             }					
				}
				else if(this.adjustMode == 4||this.adjustMode == 6)
				{
				   tmpScore = this.adjustMode; 
	               // Looks back at most three places: a distance of 2 gives 1, a distance of 5
	               // gives 3. The first eligible entry ends the loop even if it is not moved.
	               int maxLoop = k - i1;
				   if(maxLoop > 3) maxLoop = 3;
				   else maxLoop --;
				   for(int t=maxLoop;t>0;t--)
				   {   
	                if(!secondaryResults[k-t].source.equals("g")&&secondaryResults[k-t].word.length()==secondaryResults[k].word.length())
					{  
					 if(((k - i1) > 1)&& (k -i1) >= t+1)
		             {
		                secondaryResults[k].score = secondaryResults[k-t].score; buildSqlClause(secondaryResults[k].source , secondaryResults[k].id,secondaryResults[k-t].score);
			            secondaryResults[k-t].score++;
            			buildSqlClause(secondaryResults[k-t].source , secondaryResults[k-t].id,secondaryResults[k-t].score+1);	
                        // When k ends up tied with i1, both are bumped once more.
                        if (secondaryResults[k].score == secondaryResults[i1].score)
						{
                          secondaryResults[k].score++; buildSqlClause(secondaryResults[k].source , secondaryResults[k].id,secondaryResults[k].score+1);
                          secondaryResults[k-t].score++;
                          buildSqlClause(secondaryResults[k-t].source , secondaryResults[k-t].id,secondaryResults[k-t].score+1);
                        }
		              }
					 break;
				   }
				   }	
				}
	           }
	           }
		  // Single characters with 2 or 3 letter codes are capped at maxScore-1.
		  if ((secondaryResults[k].code.length() >= 2)&&(secondaryResults[k].code.length() < 4)&&(secondaryResults[k].word.length() == 1))
	      {
		   if(tmp0 >= maxScore)
		   {
		     tmpScore = maxScore - 1; tmp0 = tmpScore; buildSqlClause(secondaryResults[k].source , secondaryResults[k].id,tmpScore);
		   }
		 //for three-letter codes highest single char scored lower 
		   if(thirdCharFlag == 1 && (secondaryResults[k].code.length()== 3)&&tmp0>maxScore-maxScore/5)
		   {
		      // For example, maxScore 1000 gives 800.
		      tmp0 = maxScore - maxScore/5 ;
		      secondaryResults[k].score = tmp0; buildSqlClause(secondaryResults[k].source , secondaryResults[k].id,tmp0);
		   }	
          }		
		
		 // (k!=0||k!=i1) is false only when both are 0.
		 if(secondaryResults[k].code.length() == 1 && firstFlag == 0&&(k!=0||k!=i1)&&zeroFlag == 0)  //first input highest
	      {
			secondaryResults[k].score = tmp0; buildSqlClause(secondaryResults[k].source , secondaryResults[k].id,tmp0);
		    buildSqlClause(secondaryResults[i1].source , secondaryResults[i1].id,secondaryResults[i1].score+1); 
			secondaryResults[i1].score++ ;
		  }	  
		
		// For codes of 4 or more letters, other same-code entries with the same word length start
		// at i1 and gain scoreStep, but only while below scoreLimit.
		if(longWordFlag == 1 && (secondaryResults[k].code.length() >= 4) && (secondaryResults[k].word.length() >= 2))
	        {
		   tmpScore = scoreStep;
		   scanPos = i1;
		   while(scanPos < maxResults &&(fuzzyMode==1||fuzzyAll==1?secondaryResults[scanPos].code.length()==secondaryResults[k].code.length():secondaryResults[scanPos].code.equals(secondaryResults[k].code)))
		   {
		    if(scanPos!=k&&scanPos!=i1&&secondaryResults[scanPos].word.length()==secondaryResults[k].word.length())
		    {
			  if (secondaryResults[scanPos].score < scoreLimit)
			  { 
				secondaryResults[scanPos].score += tmpScore;
		        buildSqlClause(secondaryResults[scanPos].source , secondaryResults[scanPos].id,secondaryResults[scanPos].score);
			  }
             // Only even-length codes of 4 or more letters get the long-word check.
             if(penaltyFlag == 1 && secondaryResults[scanPos].code.length() >= 4 && secondaryResults[scanPos].code.length() % 2 == 0)
			 {
			   adjustLongWordScore(secondaryResults[scanPos]);
			 }
	         }
			 scanPos++;
		  } 
		 }
	    }		
	return 1;		
	}
	
	static boolean containsLetter(String tmp)
    {
        boolean tmpFlag = false;
        String tmpStr = "abcdefghijiklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
 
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
	if(len>0&&i1-1>=0)
	for(int f0 = 0;f0 < segmentPatterns[i1-1].length();f0++)
	{
	  // Each digit of the pattern is one segment's syllable count and must be 1 to 9, because it
	  // indexes row hitCount-1.
	  int hitCount = Integer.parseInt(segmentPatterns[i1-1].substring(f0,f0+1));
		if(usedSyllables + hitCount <= len/2)
		{
		 resDacs += mainTable[hitCount-1][usedSyllables].word.length();
		 usedSyllables += hitCount;
		}
		else
	    {
		 // The segment that crosses len/2 adds a proportional share of its word. For example, a
		 // 2-character word with a 4-letter code and 1 syllable left adds 2*2*1/4 = 1.
		 weightMode = mainTable[hitCount-1][usedSyllables].code.length();
		 if(weightMode>0) 
		   resDacs += mainTable[hitCount-1][usedSyllables].word.length()*2*(len/2-usedSyllables)/weightMode;
		 else resDacs += mainTable[hitCount-1][usedSyllables].word.length()*2*(len/2-usedSyllables);
		 break;
		}
	}
	return resDacs;
	}
	
	final int fillTableEntry(int end, int len, int firstFlag, int k) //k: result index
	{
	 int i, idx0, idx1, legalPath;
	 String seqIdx = secondaryResults[k].code,tmpWord = secondaryResults[k].word;
	 int score = secondaryResults[k].score;
	 int k0=k;
	 // find the best-scored entry with the same code
	 for(i=k;i>=0&&(secondaryResults[i].word.length()!=0);i--)
	 {
	  if(this.isFiltering()&&secondaryResults[i].source.equals("Z"))continue;
	  if(tmpWord.length() == 1&&seqIdx.length()==3 &&secondaryResults[i].word.length() >= 2)
	  {
		if(secondaryResults[0].word.length() == tmpWord.length() && secondaryResults[0].code.length() == seqIdx.length())
		  k0 = 0;
		   
		break;
	  }
	 if(secondaryResults[i].code.equals(seqIdx)||(fuzzyMode==1||fuzzyAll==1)&&secondaryResults[i].code.length()==seqIdx.length())
	 if(secondaryResults[i].score <= score) {score = secondaryResults[i].score; k0 = i;}
	}
	// Syllables default to half the code length, e.g. a 5-letter code gives 2.
	if(secondaryResults[k].syllables == 0)
	 secondaryResults[k].syllables = secondaryResults[k].code.length()/2;
	
	// Clears the gap marks from the column where entry 0's word would start up to where this word
	// starts.
	if(len >= 2 && len/2 - secondaryResults[k].syllables >= 0 && dacGaps[len/2-secondaryResults[k].syllables]>0)
		{ 
		  idx1 = len/2-  secondaryResults[0].syllables;
		  if (idx1<0) idx1 = 0;	
		  for(idx0 = idx1; idx0 < len/2 - secondaryResults[k].syllables; idx0++)
		   {
		     dacGaps[idx0] = 0;
		   }
		}
	// Odd codes of 3 or more letters are put in the cell with k0's score before the path is
	// computed. Below, the stored code drops the trailing letter.
	if(secondaryResults[k].code.length() >= 3&&secondaryResults[k].code.length() % 2 == 1)
	    {
		if(secondaryResults[k].syllables <= maxRows && len/2 - secondaryResults[k].syllables >=0)
		  {
		    mainTable[secondaryResults[k].syllables - 1][len/2 - secondaryResults[k].syllables].code = secondaryResults[k].code;
	        mainTable[secondaryResults[k].syllables - 1][len/2 - secondaryResults[k].syllables].word = secondaryResults[k].word;
            mainTable[secondaryResults[k].syllables - 1][len/2 - secondaryResults[k].syllables].score = secondaryResults[k0].score;
		  }
	    }
	
	int n;
	if(len>=2)
	{	
	n = computeBestPath(len/2 - secondaryResults[k].syllables,len/2);
	}
	else n = secondaryResults[k0].score;
	// n is the best path score over the word's span, capped at k0's score.
	if(secondaryResults[k0].score <= n) n = secondaryResults[k0].score;

    // eve records whether the database was already open before this call.
    boolean eve;
    if(dbHelper.database.isOpen()) eve = true;
    else {dbHelper.open(); eve = false;}
    // Every buildSqlClause made by reorderCandidates runs inside this transaction. The transaction
    // is always marked successful and then ended.
    dbHelper.database.beginTransaction();
	
	reorderCandidates(firstFlag, k, k0, n);
	
	if(len >= 2)
	 {
	 if(secondaryResults[k].syllables <= maxRows)
	   {
		idx0 = len/2 - secondaryResults[k].syllables;
		// Single-letter codes round the column up, e.g. len 5 gives (5+1)/2 = 3 before subtracting
		// syllables.
		if(secondaryResults[k].code.length()==1) idx0 = (len+1)/2 - secondaryResults[k].syllables;
		mainTable[secondaryResults[k].syllables - 1][idx0].word = secondaryResults[k].word;
		if (secondaryResults[k].code.length()==1&&len>2)  mainTable[secondaryResults[k].syllables - 1][idx0].code = secondaryResults[k].code + "_";
		else if (secondaryResults[k].code.length()%2==1&&secondaryResults[k].code.length()>=3) 
		mainTable[secondaryResults[k].syllables - 1][idx0].code = secondaryResults[k].code.substring(0,secondaryResults[k].code.length()-1);		
		else mainTable[secondaryResults[k].syllables - 1][idx0].code = secondaryResults[k].code;
		mainTable[secondaryResults[k].syllables - 1][idx0].score = n;
		legalPath = computeBestPath(0, len/2 - secondaryResults[k].syllables-1);
		int rightPath = computeBestPath(len/2+1, end);
		int totalPath = computeBestPath(0, end);
		// If the whole path scores below the sum of its parts, the cell takes the difference so
		// that the parts add up to the whole.
		if (totalPath<n+legalPath+rightPath)
		  mainTable[secondaryResults[k].syllables - 1][len/2 - secondaryResults[k].syllables].score = totalPath-(legalPath+rightPath);
		
		// The condition is false only when k and k0 are both 0.
		if(k!=k0||k!=0)
		{
		   depthMarks[len/2 - secondaryResults[k].syllables] = 1;
		}
		
	   if(secondaryResults[k].syllables <= maxRows)
	    {
		  updateTableCells(secondaryResults[k],len);
		}
		
	   }
	 }
    try{dbHelper.database.setTransactionSuccessful();}finally{dbHelper.database.endTransaction();}
	if(!eve)
	{
		DbHelper openedHelper = dbHelper;
	}
	return 1;
	}
	
	final int buildCandidates(int _levels, String items)
	{
		this.clearResults();
        int level = countMatchingLevel(contextState.matchedResults,_levels);
		 int a = copyLimited(primaryResults,level, contextState.matchedResults);
		 // When the list is not full, an empty word and code mark its end.
		 if(a<maxResults){primaryResults[a].word = ""; primaryResults[a].code = "";}

		 int i1 = countLevelEntries(primaryResults,_levels);
		// Rotates the list: entries from i1 up to a move to the front, and the first i1 follow
		// them.
		copyEntriesRange(matchedResults,0,primaryResults,i1,a-i1);
		 copyEntriesRange(matchedResults,a-i1,primaryResults,0,i1);
		 if(a<maxResults){matchedResults[a].word = ""; matchedResults[a].code = ""; }
		
		if(fastFlag==1) copyLimited(primaryResults,a,matchedResults);
		else {int count = i1>4 ? 4 : i1; mergeEntries(primaryResults, a-(a-i1), matchedResults, a-i1, count);}
		
		 int end;
		 if(splitFlag!=0)
		 {
		 int k = countByIndex(contextState.lastResults,items.length());
		 int added = 0;
		 int lastSpan = 0;
		 scanPos = k;
		 while (scanPos<maxResults && contextState.lastResults[scanPos].syllables >= 2 && !contextState.lastResults[scanPos].word.isEmpty())
		 {
		   boolean accept = true;
		   // Only one split result is accepted per span.
		   if ((fuzzyAll != 1 || spellMode != 2 || primaryResults[0].code.length() != contextState.composedText.length() || contextState.lastResults[scanPos].span == primaryResults[0].span - 1)
				   && lastSpan != contextState.lastResults[scanPos].span)
		   {
			  // only accept split results that end on a segment boundary
			  int spanEnd = contextState.lastResults[scanPos].span;
			  // Sums segment digits until spanEnd is reached and accepts only an exact boundary.
			  // With pattern "22", spanEnd 4 passes and spanEnd 3 does not. When the index has not
			  // changed, every result passes.
			  int codeLength = contextState.currentLevel + items.length();
			  int sum = 0;
			  if (contextState.currentIndex != contextState.lastIndex)
			  {
				 for (int d = 0; d < contextState.segmentTable[codeLength-1][contextState.currentIndex].length(); d++)
				 {
					contextState.currentDigit = contextState.segmentTable[codeLength-1][contextState.currentIndex].substring(d, d+1);
					sum += Integer.parseInt(contextState.currentDigit);
					if (sum >= spanEnd) break;
				 }
				 accept = spanEnd == sum;
			  }
		   }
		   if (accept)
		   {
			  lastSpan = contextState.lastResults[scanPos].span;
			  if (a + added >= maxResults) break;
			  copyRecord(primaryResults[a + added], contextState.lastResults[scanPos]);
			  added++;
		   }
		   scanPos++;
		 }
		 end = copyEntriesRange(primaryResults, a + added, contextState.lastResults, scanPos, maxResults - scanPos);
		 if(end<maxResults){primaryResults[end].word = ""; primaryResults[end].code = "";}
		 }
		 else
		 {
		 int k = countByIndex(contextState.lastResults,items.length());
		 end = copyEntriesRange(primaryResults, a, contextState.lastResults, k, maxResults - k);
		 if(end<maxResults){primaryResults[end].word = ""; primaryResults[end].code = "";}
		 }
		 
		 if(_levels > 1)
		 {
		 // code length of the chosen cell at the current level
		 int codeLen = 0;
		 for (int row = 0; row < levelCount; row++)
		 {
			if (contextState.mainTable[row][contextState.currentLevel].chosen == 1)
			{
			   codeLen = contextState.mainTable[row][contextState.currentLevel].code.length();
			   break;
			}
		 }
		 int found = -1;
		 // Searches back at most codeLen+1 entries for a one-syllable entry whose span equals
		 // codeLen.
		 for (int back = 1; back < codeLen + 2 && end - back >= 0; back++)
		 {
			if (primaryResults[end - back].syllables == 1 && primaryResults[end - back].span == codeLen)
			{
			   found = end - back;
			   break;
			}
		 }
		 if (found >= 0)
		 {
			// Copies the entries around found and skips found itself, so end shrinks by one.
			copyLimited(matchedResults, found, primaryResults);
			int moved = copyEntriesRange(matchedResults, found, primaryResults, found + 1, end - found - 1);
			end = copyLimited(primaryResults, moved, matchedResults);
		 }
		 if (codeLen == 1) end = copyEntriesRange(primaryResults, end, contextState.lengthOneResults, 0, maxResults);
		 else if (codeLen == 2) end = copyEntriesRange(primaryResults, end, contextState.lengthTwoResults, 0, maxResults);
		 else if (codeLen == 3) end = copyEntriesRange(primaryResults, end, contextState.lengthThreeResults, 0, maxResults);
		 else if (codeLen == 4) end = copyEntriesRange(primaryResults, end, contextState.lengthFourResults, 0, maxResults);
		 else if (codeLen == 5) end = copyEntriesRange(primaryResults, end, contextState.lengthFiveResults, 0, maxResults);
		 else if (codeLen == 6) end = copyEntriesRange(primaryResults, end, contextState.lengthSixResults, 0, maxResults);
		 }
		 
		 if(splitFlag==0 || fuzzyAll==1 && spellMode==2)
		 {
		 // reorder long-code entries of equal code length by score
		 int count = maxResults;
		 WordRecord swap = new WordRecord();
		 if(primaryResults[0].word.length() != 0)
		 {
			// Within the leading run of non-"Z" entries with codes of 4 or more letters, entries
			// of equal code length are ordered by ascending score, or by span when the codes are
			// equal.
			for (int first = 1; first <= count-2 && primaryResults[first].word.length() != 0 && primaryResults[first].code.length() >= 4
					&& !primaryResults[first].source.equals("Z"); first++)
			{
			   for (int second = first+1; second <= count-1 && primaryResults[second].code.length() >= 4 && !primaryResults[second].source.equals("Z")
					   && primaryResults[second].word.length() != 0; second++)
			   {
				  if (primaryResults[first].code.length() == primaryResults[second].code.length() && primaryResults[first].span < primaryResults[0].span
						  && (primaryResults[first].score > primaryResults[second].score || primaryResults[first].code.equals(primaryResults[second].code) && primaryResults[second].span > primaryResults[first].span))
				  {
					 CandidateEngine2.copyRecord(swap, primaryResults[first]);
					 CandidateEngine2.copyRecord(primaryResults[first], primaryResults[second]);
					 CandidateEngine2.copyRecord(primaryResults[second], swap);
				  }
			   }
			}
		 }
		 }
		 // cachedResults is snapshotted first, and secondaryResults is filled from that snapshot.
		 copyLimited(cachedResults, maxResults, primaryResults);
		 copyLimited(matchedResults, maxResults, primaryResults);
		 copyLimited(secondaryResults, maxResults, cachedResults);
		 if(_levels > 0)
		 {
			copyLimited(undoResults, maxResults, primaryResults);
			copyLimited(displayResults, maxResults, primaryResults);
		 }
	return end;
	}
	
	final void updateTableCells(WordRecord entry, int len)
	{
		// Starts up to maxRows columns before the word, since no cell spans more than maxRows
		// syllables.
		int start = len/2 - entry.syllables - maxRows;
		if (start < 0) start = 0;
		int end = len/2;
		int wordStart = end - entry.syllables;
		if (wordStart < 0) wordStart = 0;
		for (; start < end; start++)
		{
			for (int row = 0; row < maxRows; row++)
			{
				// cells crossing the word boundaries lose their selection
				if (mainTable[row][start].score < scoreOffset && (start < wordStart && start + row >= wordStart || start < end && start + row >= end))
				{
					mainTable[row][start].score += scoreOffset;
					mainTable[row][start].chosen = 0;
					if (mainTable[row][start].chosen == 1 && mainTable[row][start].score < scoreOffset && mainTable[row][start].word.length() == mainTable[row][start].code.length()/2)
					{
						for (int c = mainTable[row][start].code.length()/2; c > 0; c--)
						{
							if (start + c > end)
							{
								mainTable[0][start + c - 1].word = mainTable[row][start].word.substring(c - 1, c);
								for (int r = 1; r < maxRows; r++)
								{
									if (mainTable[r][start + c - 1].score < scoreOffset)
									{
										mainTable[r][start + c - 1].score += scoreOffset;
										mainTable[r][start + c - 1].chosen = 0;
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	// output length of the word that ends at code position len
	public final int wordLengthAt(int len, int level)
	{
		if (len % 2 == 0)
		{
			int row;
			// A cell at [row][col] covers row+1 syllables ending at syllable col+row+1, so
			// [row][len/2-1-row] is the cell that ends exactly at len/2. The loop stops at the
			// first chosen one.
			for (row = 0; row < maxRows && len/2 - 1 - row >= 0 && mainTable[row][len/2 - 1 - row].chosen != 1; row++) {}
			if (row == maxRows || len/2 - 1 - row < 0) row = 0;
			// With no chosen cell ending here, the length is the growth of segmentLength over the
			// last two code letters.
			return mainTable[row][len/2 - 1 - row].chosen == 1 ? mainTable[row][len/2 - row - 1].word.length() : segmentLength(len, level) - segmentLength(len - 2, level);
		}
		return 1;
	}
	
	final void applyCandidate(int end, int k, int len, int firstFlag)
	{
		String word = secondaryResults[k].word;
		if (secondaryResults[k].syllables <= maxRows)
		{
			fillTableEntry(end, len, firstFlag, k);
		}
	}
	
	// code length that covers textLength output characters
	public final int codeLengthForText(int textLength, int level)
	{
		int syllable;
		// Finds the smallest syllable count, up to level, whose output length reaches textLength.
		// If that is not exact, one fewer is used. For example, lengths 1,3,4 with textLength 2
		// give 2 code letters. The result may be 0.
		for (syllable = 1; syllable <= level && segmentLength(syllable*2, level) < textLength; syllable++) {}
		int codeLength;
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
		// Learning needs at least 2 characters when learnMode is 1 and at least 3 when it is 0, at
		// most maxCodeLength/2, and a word different from s1.
		if ((learnMode == 1 && s.length() >= 2 || learnMode == 0 && s.length() >= 3) && s.length() <= maxCodeLength/2 && !s.equals(s1))
		{
			// Outside mode 1, a word not yet known goes only into the in-memory list. Otherwise it
			// is persisted.
			if (learnMode != 1 && collectPrefixMatches(s, "") <= 0)
			{
				if (!userWords.contains(s)) userWords.add(s);
			}
			else if (s.length() <= maxCodeLength/2)
			{
				// The code is regenerated when s2 is empty, contains "_", or does not fit two
				// letters per character (or one fewer) for a word without ASCII letters.
				if (s2.length() == 0 || s2.length() != s.length()*2 && s2.length()/2 != s.length() - 1 && !containsLetter(s)
						|| s2.indexOf("_") >= 0)
				{
					s2 = codeConverter.toCode(s);
				}
				// A word equal to its own code is saved as a user word, anything else as a phrase.
				if (s.equals(s2)) saveUserWord(s, s2, "");
				else saveUserPhrase(s, s2);
			}
		}
	}
	
	final int searchWithWildcard(String b, String s, String s1)
	{
		int a;
		// A lone wildcard lists itself first, then the punctuation for the first punctuation key.
		if (b.substring(0, 1).equals(wildcard) && b.length() == 1)
		{
			int currentPageSize = pageSize;
			int count = punctuationCandidates(punctuationKeys.charAt(0));
			primaryResults[0].word = wildcard;
			primaryResults[0].code = wildcard;
			primaryResults[0].hint = "";
			a = appendEntries(primaryResults, 1, secondaryResults, count);
			copyLimited(secondaryResults, a, primaryResults);
		}
		else if (b.substring(0, 1).equals(wildcard) && b.length() > 1)
		{
			a = queryCandidates(s1, s);
			// With no hits, a single placeholder with source "c" is added, scored by the input
			// length.
			if (a <= 0)
			{
				primaryResults[a].word = "";
				primaryResults[a].code = "";
				primaryResults[a].score = b.length();
				primaryResults[a].hint = "";
				primaryResults[a].id = 1L;
				primaryResults[a].source = "c";
				a++;
			}
		}
		else
		{
			a = queryCandidates(contextState.toSearchCode(b, 0), s);
			if (a <= 0)
			{
				primaryResults[a].word = b;
				primaryResults[a].code = b;
				primaryResults[a].score = b.length();
				primaryResults[a].hint = "";
				primaryResults[a].id = 1L;
				primaryResults[a].source = "c";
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
		// The config is loaded on first use. An IOException is only printed, and the lookup still
		// runs.
		if (!punctuationConfig.isLoaded())
		{
			try
			{
				punctuationConfig.load();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		Object value = punctuationConfig.getValue("PUNCTUATION", s);
		if (value != null)
		{
			// The value is a space-separated list. Each mark gets score 4 and source "6", up to
			// maxResults marks.
			String[] marks = value.toString().split(" ");
			for (int i = 0; i < marks.length; i++)
			{
				primaryResults[count].word = marks[i];
				primaryResults[count].score = 4;
				primaryResults[count].code = s;
				primaryResults[count].syllables = 1;
				primaryResults[count].source = "6";
				count++;
				if (count >= maxResults) break;
			}
		}
		else
		{
			// Without a config entry, the key character itself is the only candidate.
			primaryResults[0].word = s;
			primaryResults[0].code = s;
			primaryResults[0].syllables = 1;
			primaryResults[0].score = 4;
			primaryResults[0].source = "6";
			count = 1;
		}
		copyLimited(secondaryResults, count, primaryResults);
		return count;
	}
	
	// joins chosen words with their chosen neighbour and learns the joined phrase
	final void mergeAdjacentWords(int count)
	{
		TableCell before = new TableCell("", "", defaultScore);
		TableCell after = new TableCell("", "", defaultScore);
		int row = 0;
		int pos = 0;
		while (pos < count)
		{
			if (depthMarks[pos] != 0)
			{
				int depth;
				// depth is the first chosen row at pos. Joining requires one character per two
				// code letters.
				for (depth = 0; depth < maxRows && mainTable[depth][pos].chosen <= 0; depth++) {}
				if (depth < maxRows && mainTable[depth][pos].word.length() == mainTable[depth][pos].code.length()/2)
				{
					boolean found = false;
					int start;
					for (start = 0; start < pos; start++)
					{
						for (row = 0; row < maxRows; row++)
						{
							// Finds the chosen cell that ends right before pos, i.e. start+row+1
							// == pos.
							if (start + row + 1 == pos && mainTable[row][start].chosen > 0
									&& mainTable[row][start].word.length() == mainTable[row][start].code.length()/2)
							{
								found = true;
								break;
							}
						}
						if (found) break;
					}
					if (start < pos && row < maxRows)
					{
						before.score = mainTable[row][start].score;
						before.code = mainTable[row][start].code;
						before.word = mainTable[row][start].word;
						before.chosen = mainTable[row][start].chosen;
					}
					else
					{
						before.word = "";
						// -100 marks a missing neighbour in the score comparisons.
						before.score = -100;
						before.code = "";
					}
					int next = pos + depth + 1;
					for (row = 0; row < maxRows && mainTable[row][next].chosen <= 0; row++) {}
					if (row < maxRows && mainTable[row][next].word.length() == mainTable[row][next].code.length()/2)
					{
						after.score = mainTable[row][next].score;
						after.code = mainTable[row][next].code;
						after.word = mainTable[row][next].word;
						after.chosen = mainTable[row][next].chosen;
					}
					else
					{
						after.word = "";
						after.score = -100;
						after.code = "";
					}
					// Joins with the word before when it outscores the one after, or when joining
					// with the one after would exceed maxRows characters.
					if (before.word.length() > 0
							&& (before.score > after.score || after.word.length() + mainTable[depth][pos].word.length() > maxRows && before.score != -100))
					{
						mainTable[depth][pos].chosen = 0;
						mainTable[before.code.length()/2 - 1][pos - before.code.length()/2].chosen = 0;
						String word = mainTable[depth][pos].word;
						String code = mainTable[depth][pos].code;
						if (before.word.length() > 0)
						{
							before.word = before.word + word;
							before.code = before.code + code;
							saveUserPhrase(before.word, before.code);
							if (before.code.length()/2 - 1 < maxRows)
							{
								mainTable[before.code.length()/2 - 1][pos - before.code.length()/2 + depth + 1].word = before.word;
								mainTable[before.code.length()/2 - 1][pos - before.code.length()/2 + depth + 1].code = before.code;
								// A joined cell's score is its syllable count.
								mainTable[before.code.length()/2 - 1][pos - before.code.length()/2 + depth + 1].score = before.code.length()/2;
							}
						}
						// Skips past the current word.
						pos = depth + pos + 1;
						continue;
					}
					if (after.word.length() > 0)
					{
						mainTable[depth][pos].chosen = 0;
						if (after.code.length() > 1)
						{
							mainTable[after.code.length()/2 - 1][pos + 1].chosen = 0;
						}
						if (after.code.length()/2 + depth < maxRows)
						{
							mainTable[after.code.length()/2 + depth][pos].chosen = 1;
						}
						String word = mainTable[depth][pos].word;
						String code = mainTable[depth][pos].code;
						String joinedWord = word + after.word;
						String joinedCode = code + after.code;
						saveUserPhrase(joinedWord, joinedCode);
						if (after.code.length()/2 + depth < maxRows)
						{
							mainTable[after.code.length()/2 + depth][pos].word = joinedWord;
							mainTable[after.code.length()/2 + depth][pos].code = joinedCode;
							mainTable[after.code.length()/2 + depth][pos].score = after.code.length()/2;
						}
					}
					// Skips the current word and the chosen word after it.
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
		// Only for words of 1 to maxRows-1 characters.
		if (s.length() < maxRows && s.length() > 0)
		{
			int length = s.length();
			String code;
			// Drops a trailing odd letter, e.g. a 5-letter code for 2 characters becomes 4.
			if (s1.length() == length*2 + 1)
			{
				code = s1.substring(0, s1.length() - 1);
			}
			else
			{
				code = s1;
			}
			if (code == null || code.length() <= 1)
			{
				code = codeConverter.toCode(s);
			}
			// Needs at least two code letters per character.
			if (length*2 <= code.length())
			{
				String last = s.substring(s.length() - 1, s.length());
				// Fixed marks with score 4 and source "d" are added depending on the last
				// character. Several sets can match, each adding its own.
				if ("\u5417\u55ce\u4e48\u9ebc\u90a3".indexOf(last) >= 0)
				{
					matchedResults[0].word = "\uff1f";
					matchedResults[0].score = 4;
					matchedResults[0].source = "d";
					count = 1;
				}
				else
				{
					count = 0;
				}
				if ("\u554a\u5440\u5662\u5594\u561b\u53bb\u4e86\u529b".indexOf(last) >= 0)
				{
					matchedResults[count].word = "\uff01";
					matchedResults[count].score = 4;
					matchedResults[count].source = "d";
					count++;
				}
				if ("\u5427\u5462".indexOf(last) >= 0)
				{
					matchedResults[count].word = "\uff1f";
					matchedResults[count].score = 4;
					matchedResults[count].source = "d";
					count++;
					matchedResults[count].word = "\uff01";
					matchedResults[count].score = 4;
					matchedResults[count].source = "d";
					count++;
				}
				if ("\u8bf4\u66f0\u4f8b\u5982".indexOf(last) >= 0)
				{
					matchedResults[count].word = "\uff1a";
					matchedResults[count].score = 4;
					matchedResults[count].source = "d";
					count++;
				}
				if ("\u7565".indexOf(last) >= 0)
				{
					matchedResults[count].word = "\uff5e";
					matchedResults[count].score = 4;
					matchedResults[count].source = "d";
					count++;
				}
				if (s.length() > 0 && s.length() <= maxCodeLength/2)
				{
					// User words that start with s contribute only the part after s.
					int found = collectPrefixMatches(s, s);
					int j = 0;
					for (; j < found && count < maxResults; count++, j++)
					{
						copyRecord(matchedResults[count], primaryResults[j]);
						matchedResults[count].word = matchedResults[count].word.substring(s.length(), primaryResults[j].word.length());
					}
				}
				// Predictions are appended after the marks and user words, up to maxResults.
				int found = searchPredictions(code, 1, s, "000000000000000000000", 0, 0, 0);
				int j = 0;
				for (; j < found && count < maxResults; count++, j++)
				{
					copyRecord(matchedResults[count], primaryResults[j]);
				}
				copyLimited(primaryResults, count, matchedResults);
				copyLimited(secondaryResults, count, matchedResults);
				return count;
			}
			matchedResults[0].word = "";
		}
		else
		{
			matchedResults[0].word = "";
		}
		return count;
	}
	
	// re-selects table entries so the composed text matches s
	final void adjustToSentence(String s)
	{
		String code = codeConverter.toCode(s);
		// Only runs when every character maps to exactly two code letters.
		if (code.length() == s.length()*2)
		{
			resetState();
			searchCode(code, 1, 0, 1);
			computeBestPath(0, code.length()/2);
			String composed = this.composedText;
			if (s.length() == composed.length() && !s.equals(composed))
			{
				// Learning is switched off while re-selecting and restored afterwards.
				int savedLearnFlag = this.learnFlag;
				this.learnFlag = 0;
				if (!s.equals(composed))
				{
					int length = s.length();
					// Walks back from the end. On a match, i jumps to just before the matched
					// word: with i=5 and a 2-character word, i becomes 4 and the loop moves it to
					// 3.
					for (int i = length; i > 0; i--)
					{
						searchCodePrefix(code.substring(0, i*2), 0, 1, 0, 1, i*2);
						for (int k = 0; k < maxResults && secondaryResults[k].word.length() != 0; k++)
						{
							if (i >= secondaryResults[k].word.length())
							{
								String part = s.substring(i - secondaryResults[k].word.length(), i);
								if (secondaryResults[k].word.equals(part))
								{
									String current = composed.substring(composed.length() - (length - i) - segmentRecords[k].word.length(),
											composed.length() - (length - i));
									if (!secondaryResults[k].word.equals(current))
									{
										applyCandidate(length, k, i*2, 1);
										composeSentence(length);
										composed = this.composedText;
									}
									i = i - secondaryResults[k].word.length() + 1;
									break;
								}
							}
						}
					}
					mergeAdjacentWords(s.length());
					this.learnFlag = savedLearnFlag;
				}
			}
		}
	}
	
	// re-checks the last segment against words predicted from the one before it
	final void refineLastSegment(String s)
	{
		// s must have at least 2 characters, so that the pattern index is not negative.
		if (s.length() < 30 && segmentPatterns[s.length()/2 - 1].length() != 0)
		{
			WordRecord[] saved = new WordRecord[20];
			WordRecord[] backup = new WordRecord[maxResults];
			TableCell[][] tableBackup = new TableCell[maxRows][maxColumns];
			for (int i = 0; i < maxResults; i++)
			{
				backup[i] = new WordRecord(i, "", "", 0, "", "");
				if (i < 20)
				{
					saved[i] = new WordRecord(i, "", "", 0, "", "");
				}
			}
			for (int i = 0; i < maxRows; i++)
			{
				for (int j = 0; j < maxColumns; j++)
				{
					TableCell cell = new TableCell();
					cell.word = "";
					cell.code = "";
					cell.score = defaultScore;
					cell.chosen = 0;
					tableBackup[i][j] = cell;
				}
			}
			copyLimited(backup, maxResults, primaryResults);
			// The last digit of the pattern is the width of the last segment, and start is its
			// column.
			int lastWidth = Integer.parseInt(segmentPatterns[s.length()/2 - 1]
					.substring(segmentPatterns[s.length()/2 - 1].length() - 1, segmentPatterns[s.length()/2 - 1].length()));
			int start = s.length()/2 - lastWidth;
			int lastDigit = segmentPatterns[s.length()/2 - 1].length() - 1;
			if (depthMarks[start] == 0 && mainTable[lastWidth - 1][start].code.replace("_", "").length() >= 2
					&& mainTable[lastWidth - 1][start].word.length() < maxRows - 1
					&& mainTable[lastWidth - 1][start].code.length() == primaryResults[0].code.length())
			{
				int codeLength = mainTable[lastWidth - 1][start].code.length();
				int sameLength = 0;
				// Counts entries sharing the cell's code length, stopping at a shorter code or at
				// two.
				for (int i = 0; primaryResults[i].word.length() > 0 && primaryResults[i].code.length() >= codeLength
						&& (primaryResults[i].code.length() != codeLength || ++sameLength < 2); i++) {}
				if (sameLength >= 2)
				{
					copyLimited(saved, 19, primaryResults);
					saved[19].word = "";
					saved[19].code = "";
					for (int i = 0; i < maxRows; i++)
					{
						for (int j = 0; j < maxColumns; j++)
						{
							// Only references are copied, so both arrays share the same cell
							// objects.
							tableBackup[i][j] = mainTable[i][j];
						}
					}
					if (lastDigit - 2 >= 0)
					{
						// prevWidth and offset come from the two digits before the last, so the
						// cell read starts offset columns before the last segment.
						int prevWidth = Integer.parseInt(segmentPatterns[s.length()/2 - 1].substring(lastDigit - 2, lastDigit - 2 + 1));
						int offset = 0;
						for (int i = 1; i <= 2; i++)
						{
							offset += Integer.parseInt(segmentPatterns[s.length()/2 - 1].substring(lastDigit - i, lastDigit - i + 1));
						}
						String prevWord = mainTable[prevWidth - 1][start - offset].word;
						String prevCode = mainTable[prevWidth - 1][start - offset].code;
						if (prevWord.length() == 0)
						{
							return;
						}
						// predictFollowing overwrites the result arrays, which are restored from
						// backup below.
						int predicted = predictFollowing(prevWord, prevCode);
						copyLimited(predictionResults, predicted, secondaryResults);
						predictionResults[predicted].word = "";
						predictionResults[predicted].code = "";
						for (int i = 0; i < maxRows; i++)
						{
							for (int j = 0; j < maxColumns; j++)
							{
								mainTable[i][j] = tableBackup[i][j];
							}
						}
						boolean matched = false;
						// The first saved candidate of at least lastWidth syllables that also
						// appears among the predictions replaces the last segment's word.
						for (int i = 0; i < 19 && saved[i].code.length() != 0 && saved[i].syllables >= lastWidth; i++)
						{
							for (int j = 0; j < predicted && predictionResults[j].code.length() != 0 && predictionResults[j].word.length() != 0; j++)
							{
								if (predictionResults[j].word.equals(saved[i].word))
								{
									chosenMarks[start] = 1;
									mainTable[lastWidth - 1][start].word = saved[i].word;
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
					copyLimited(primaryResults, maxResults, backup);
					copyLimited(secondaryResults, maxResults, backup);
					copyLimited(matchedResults, maxResults, backup);
					composeSentence(s.length()/2);
				}
			}
		}
	}

}
