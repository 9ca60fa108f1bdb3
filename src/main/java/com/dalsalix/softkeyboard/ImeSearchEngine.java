/*
 * Looks up, ranks and edits the entries of an input-method dictionary kept in SQLite, using three
 * helpers: dbHelper for the main CK, CKU, SPFA and sxfzdz tables, englishDb for the English CK and
 * CKU tables, and activeDb for SPFA reads chosen by engineMode(). Most query methods build their
 * SQL in the shared sqlBuilder or in a local string, open the helper if it is closed, and copy
 * rows in place into the preallocated queryResults records from index 0, returning how many they
 * filled. The insert methods check for duplicates first and bind their values positionally, while
 * delete and priority changes go by rowid and a table flag. Errors raised inside the try blocks
 * are caught and printed, so a failed query shows up as a zero count, false, or an empty string.
 */
package com.dalsalix.softkeyboard;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds SQL over the CK and CKU tables (plus SPFA, SPFAU and sxfzdz) and copies matching rows
 * into the shared queryResults array. Row queries keep one column order: 0 flag, 1 rowid, 2 c, 3 b1, 4
 * b2, 5 p, 6 l. The loops read columns by index, so any new select must keep that order. Lower p
 * sorts first everywhere.
 */
public class ImeSearchEngine extends EngineSettings
{ 
		
  /**
   * Loop index used only by loadCandidates when it strips the separator from the loaded words;
   * after that step it equals the count loadCandidates returns.
   */
  public  int   listIndex   ;
  /**
   * Built during field initialization, which runs after the EngineSettings constructor, so it
   * takes rootPath and storageMode as they stand at that moment; attach later overwrites only its
   * storageMode.
   */
  SqliteDbHelper dbHelper = new SqliteDbHelper(rootPath,storageMode) ;
  //英文数据
  SqliteDbHelper englishDb = new EnglishDatabase(storageMode) ;
  /**
   * Null until the constructor or selectDatabase assigns it. joinPinyinFor, loadByPattern,
   * loadSpellEntries and loadSpellCandidates (unless gSrflx is 7) read through it, and it may be
   * the same object as dbHelper.
   */
  SqliteDbHelper  activeDb  = null  ;
  /**
   * One builder shared by most query methods, each of which clears it with setLength(0) before
   * appending. A method must be done with the builder's text before it calls another query method,
   * because that call clears and refills it.
   */
  StringBuilder  sqlBuilder    = new StringBuilder();
  
  
  //数据引擎私有
  Cursor  resultCursor = null ; 
  /**
   * Caches expandPinyin results keyed by the input text. Only results whose length matched the
   * input are stored, and nothing removes entries; the capacity of 10 is an initial size, not a
   * limit.
   */
  public Map  pinyinCache  = new HashMap<>(10);
	    
  /**
   * Shared output buffer of the load methods. Loads write fields in place from index 0, and any
   * field a given load does not assign keeps what an earlier load wrote, so callers should read
   * only up to the count the load returns.
   */
  public WordRecord[] queryResults    = new WordRecord[encodeLength]  ;
  public WordRecord[] tempResults    = new WordRecord[encodeLength]  ;
      
    
    
  //初始化
  public ImeSearchEngine()
    {   
       
    	// initTables must run before any load method writes into queryResults. Engine modes above 1
    	// read from dbHelper; lower modes get their own SpecialDatabase.
    	initTables();    	 
    	if ((engineMode()  > 1)) activeDb = dbHelper;
    	
    	else 
    	{
    	  // The SpecialDatabase takes storageMode as read here; attach later pushes a new
    	  // storageMode to it.
    	  activeDb = new SpecialDatabase(storageMode);
      }
    }
    
    
   
     
      
    //按码长计算初始词频
  private int computeOffset(int len)
    {
      // Maps a code length to a starting p for new user entries; insertUserWord, insertWordRow and
      // insertPinyinRow call it. Even lengths 4 to 16 step by 4000 and add 400 per unit of
      // extraOffset, so with extraOffset 0 length 4 gives 16000 and length 10 gives 28000. Length
      // 2 is the one case built on baseOffset, adding 500 per unit of extraOffset.
      switch  (len) {
      case 2:
      	{   
        	return baseOffset+extraOffset * 500;
      	}   
      case 4:
      	{   
        	return 16000+extraOffset * 400;
      	}
      case 6:	{
      		return 20000+extraOffset * 400;
      	}
      case 8:
      	{   
        	return 24000+extraOffset * 400;
      	}
      case  10:
      	{   
        	return 28000+extraOffset * 400;
      	}
      case 12:
      	{   
        	return 32000+extraOffset * 400;
      	}
      case 14:
      	{   
        	return 36000+extraOffset * 400;
      	}
      case 16:
      	{   
        	return 40000+extraOffset * 400;
      	}
      default:
      	{   
        	// Odd lengths and lengths above 16 land here: length 3 with extraOffset 0 gives 44000
        	// + 60 = 44060, above every even case, and length 18 gives 44360.
        	return 44000+(len * 20)+extraOffset * 400;
      	}
        
      }
      
      
    }
  /**
   * Copies nine fields from wr2 into the existing record wr, so the target object stays the same
   * and only its contents change; string fields end up referring to the same String objects. The
   * return value is always 1.
   */
  public static  int   copyRecord(WordRecord wr,WordRecord wr2)
   {
        wr.index           = wr2.index;
        wr.word       =  wr2.word;
        wr.code       = wr2.code;
        wr.frequency         = wr2.frequency;
        wr.timestamp          = wr2.timestamp;
        wr.value          = wr2.value;
       	wr.note        = wr2.note;
        wr.hits            = wr2.hits;
        wr.flags          = wr2.flags;
     
        return   1;	      
    	
    }
    
    
  /**
   * Doubles every single quote so the value can sit inside a quoted SQL literal: O'k becomes O''k.
   * Keywords that start with '(' are spliced without it, so callers must pass those as complete
   * parenthesized lists of quoted literals.
   */
  private static String escapeLiteral(String value)
    {
      return value.replace("'", "''");
    }
    
  //查找字的前二码
  private String  findFirstCode( String keyword)
    { 
    	 
      // Returns the first two b2 letters of one character, or an empty string; joinFirstCodes
      // calls it once per character of a phrase.
      boolean isOpen      =   false;
      String areEncode  = "";
      sqlBuilder.setLength(0);
      // The query keeps only the lowest-p row with l=2. The loop returns the first two letters of
      // that row's b2 when its c equals keyword; no row leaves the result empty, and a b2 shorter
      // than two letters throws inside the try, which also leaves it empty.
      sqlBuilder.append( "select c,b2 from CK WHERE c='"+escapeLiteral(keyword)+"' and l=2 order by p limit 0, 1");
      
         
      try
      {  
             
          //数据库没打开打开
        if (dbHelper.database.isOpen())
        {
              
          isOpen              =   true;
        }
          
        else
        {
             
          dbHelper.open();
              
        }	
          
        //查找
        resultCursor =dbHelper.database.rawQuery(sqlBuilder.toString(), null);  	
        resultCursor.moveToFirst();
           
        while (! resultCursor.isAfterLast())
        {
             
          String areName       =  resultCursor.getString(0);
          String areEncoded     =  resultCursor.getString(1);
          if (areName.equals(keyword))
          {
              
            areEncode	= areEncoded.substring(0,2); 
                
          break;
          }
          resultCursor.moveToNext();
              
        }
        //关闭cursor
        resultCursor.close();
        
      }
      catch (Exception localException)
      {
             
        localException.printStackTrace();
      }
       
      return areEncode;
       
         
    }
    
      
    //初始化表
  private  void   initTables()
    {
      WordRecord   cuwr  ;
      // Both arrays get fresh records. The load methods change these objects in place and never
      // replace them, so references taken from queryResults see later loads.
      for ( int i  = 0; i < encodeLength; i++)
        {
            
            
          cuwr      =	  new WordRecord(i,"","",0,"","");         
          queryResults[i]  = cuwr;
          cuwr      =	  new WordRecord(i,"","",0,"","");         
          tempResults[i] = cuwr;
          
        }
       
        
    }
    
    
    //查找英文字
   
  private long    findRowId( String dtString)
    {  
    	// Finds a starting rowid in englishDb's CK table for a prefix search, or -1.
    	// loadEnglishCandidates uses any value above 0 as the anchor of its CK range.
    	String sqlString      = "";
    	
      long  rowId            =   -1L;
      // Three spellings are tried for an exact match: as typed, all upper case, and an upper-cased
      // first letter followed by the rest as typed, so hello gives hello, HELLO and Hello. Each
      // inner min(rowid) is null when its spelling is absent, the outer min skips nulls, and
      // ifnull turns a complete miss into -1.
      String strNames   =  dtString.toUpperCase();
      String strNames2  =  strNames.substring(0,1) + dtString.substring(1,dtString.length());
      //优先查询
 
       sqlString  = "select ifnull(min(id),-1) id from (select min(rowid) id from CK WHERE c= '"+escapeLiteral(dtString)+"'";
        sqlString  = sqlString +  " union  select min(rowid) id from CK WHERE c= '"+escapeLiteral(strNames)+"'";
        sqlString  = sqlString +  " union  select min(rowid) id from CK WHERE c= '"+escapeLiteral(strNames2)+"')";
      boolean isOpen  =   false;
      

      try
      { 
            
         
          isOpen   =   englishDb.database != null && englishDb.database.isOpen() ;
          if (!  isOpen)  englishDb.open();
          Cursor cursor  =  englishDb.database.rawQuery(sqlString, null);  
        cursor.moveToFirst();
          if (! cursor.isAfterLast())  rowId      = cursor.getLong(0);
			
          cursor.close();

        }
        catch (Exception localException)
        {         
             
            localException.printStackTrace();
        }
       
      
        //第二步查询
      if  (rowId < 0)
      {
              
        // Fallback when no exact spelling exists: the lowest rowid whose c lies between dtString
        // and dtString followed by eight z letters, which admits words that start with dtString. A
        // miss still yields -1 through ifnull. When the first query found a row, sqlString is
        // unchanged and the block below runs that query again.
        sqlString  = "select ifnull(min(rowid),-1) id from CK WHERE c >= '"+escapeLiteral(dtString)+"' and c <= '"+escapeLiteral(dtString)+"zzzzzzzz'";
          sqlString  = sqlString + " limit 0,1";          	 
        
      }
       
       
        //英文词典数据库的位置   
        try
        {  
          
          isOpen   =   (englishDb.database != null && englishDb.database.isOpen()) ;
          if (! isOpen)  englishDb.open();
         
          Cursor cursor  =  englishDb.database.rawQuery(sqlString, null);  
          
        cursor.moveToFirst();
          if (! cursor.isAfterLast())  rowId      = cursor.getLong(0);
			
          cursor.close();
        
        }
        catch (Exception localException)
        {
             
            localException.printStackTrace();
        }
                	
        	
      return rowId;
    }
    
   
    //八码词条是否已有b1简码
  boolean    hasPrefixTable()
    {
      String  unitValue   = "";
      boolean  isOpen    = false ;
    
     
      
      
      isOpen   =   (dbHelper.database != null && dbHelper.database.isOpen()) ;
      if (! isOpen)  dbHelper.open();
    	
    	
      try {
      	
        // Looks at a single l=8 row with a non-null b2 and reports whether its b1 is non-empty;
        // updateSyllableColumns treats true as meaning b1 is already filled. With no such row the
        // answer is false.
        String  sqlString  = "select b1 from CK where l=8 and  b2 is not null limit 0,1;";         
        Cursor cursor  =  dbHelper.database.rawQuery(sqlString, null);  
            
      cursor.moveToFirst();
          if (! cursor.isAfterLast()) unitValue = cursor.getString(0);
          cursor.close();    	                                     	                                 	
      }
      catch (Exception localException)
      {
         localException.printStackTrace();
           
      }
  
      return (unitValue.length() > 0);  
    }
    
  //词库条目是否过少
   
  public final   boolean  isFewEntries()
    {
      long   unitValue   = 0L ;
      boolean  isOpen    = false ;
      
      isOpen   =   (dbHelper.database != null && dbHelper.database.isOpen()) ;
      if (! isOpen)  dbHelper.open();
    	
    	
      try {
        // Counts rows among rowids below 1000 and reports true when there are fewer than 10: nine
        // rows gives true, ten gives false. A query error leaves the count at 0, which also
        // reports true.
        String  sqlString  = "select count(*)  from CK where rowid<1000";         
        Cursor cursor  =  dbHelper.database.rawQuery(sqlString, null);  
            
      cursor.moveToFirst();
          if (! cursor.isAfterLast()) unitValue = cursor.getLong(0);
          cursor.close();
        }
        catch (Exception localException)  {localException.printStackTrace();}
       
      return  (unitValue  < 10);  
    }
  

  //是否有注音
    
  public final   boolean  hasZhuyinEntry()
    {
      String  unitValue   = "";
      boolean  isOpen    = false ;
      
      isOpen   =   (dbHelper.database != null && dbHelper.database.isOpen()) ;
      if (! isOpen)  dbHelper.open();
    	
    	
      try {
        // Looks for one fixed l=-1 row: c equal to the fixed character in the query and a b1
        // containing the fixed symbol. True only when such a row exists and its b1 is non-empty.
        String  sqlString  = "select b1 from CK where l=-1 and c='乙' and b1 like '%ㄥ%' limit 0,1;";         
        Cursor cursor  =  dbHelper.database.rawQuery(sqlString, null);  
            
      cursor.moveToFirst();
          if (! cursor.isAfterLast()) unitValue = cursor.getString(0);
          cursor.close();
        }
        catch (Exception localException)  {localException.printStackTrace();}
       
      return  (unitValue.length() > 0);  
    }
    
   
    
    
    //生成四到八码词条的b1简码
  public final  void   updateSyllableColumns()
    {
      boolean isOpen     =   false;
         
      String  key = "";
      String  key2 = "";
      // Runs only when hasPrefixTable reports no filled b1, so the two updates below do not repeat
      // on every call once they have been applied.
      if (! hasPrefixTable())
      { 
              
        try
        {  
          
          isOpen    = dbHelper.database.isOpen() ;	    
            
          if (! isOpen)
          {
                
            dbHelper.open();
              
          }
                    
          // Sets b1 to the 1st, 3rd and 5th letters of b2, since SQLite substr counts from 1. b2
          // abcdef gives ace; b2 abcd gives ac, because substr past the end yields an empty
          // string. CK and CKU get the same rule for l from 4 to 8 with non-empty b2.
          key   = "UPDATE CK \tSET b1=substr(b2,1,1)||substr(b2,3,1)||substr(b2,5,1)" ;
            
            
          key   += " WHERE l>=4  and l<=8 and b2<>'' ";
          dbHelper.database.execSQL(key);
          key2   = "UPDATE CKU SET b1=substr(b2,1,1)||substr(b2,3,1)||substr(b2,5,1)" ;
            key2   += " WHERE l>=4  and l<=8 and b2<>'' "; 
          dbHelper.database.execSQL(key2);
            
          }
          catch (Exception localException)
          {
                
            localException.printStackTrace();
            
          }
       
          
      }
        
        
    }
      
    
    //查找词句
    
  public final  int loadCandidates(int isLongFormFlag,String keyword, int codeLength, String separator,int queryFlag,int isUserDb)
    { 
         
            
      // Builds one of several queries, runs it on dbHelper and copies at most encodeLength rows
      // into queryResults, returning the count. The branch is chosen in this order: isUserDb 1, a
      // keyword that is a parenthesized list, a non-empty separator, codeLength above 2, a
      // one-letter keyword or a two-letter one with an underscore after the first, and otherwise
      // an exact b2 match.
      sqlBuilder.setLength(0) ;
          
      String   codeCondition;
         
      String  priorityCondition  = "";
      // codeCondition becomes the final LIMIT: one row when isLongFormFlag is 0, sixty otherwise;
      // the list branch raises the long form to 120.
      if (isLongFormFlag == 0) codeCondition  =  " limit 0, 1" ;
      else  codeCondition  =  " limit 0, 60" ;
       
      // The p cap is built only when ignorePriority is 0, and several branches still leave it off
      // some of their selects.
      if (ignorePriority == 0) priorityCondition  =   " and p<"+priorityLimit;
     
      // Exact b2 matches from CK and CKU at l=codeLength. The CK select carries the p cap only
      // when queryFlag is 1, the CKU select never does, and no LIMIT is appended, so only
      // encodeLength bounds the rows copied.
      if (isUserDb == 1)
      {
        if  (queryFlag == 1)
        {
          sqlBuilder.append("select '1'  flag,rowid id,c,b1,b2,p,l from CK WHERE B2='"+escapeLiteral(keyword)+"' and l =" +codeLength + priorityCondition);
        }
        else     
        {
          sqlBuilder.append("select '1'  flag,rowid id,c,b1,b2,p,l from CK WHERE B2='"+escapeLiteral(keyword)+"' and l =" +codeLength   );
        }
        sqlBuilder.append(" union select '2'  flag,rowid id,c,b1,b2,p,l from CKU WHERE B2='"+escapeLiteral(keyword)+"' and l =" +codeLength + " order by p");
      }
      else if  (keyword.indexOf("(")  == 0)
      { 
                   
        //覆盖特殊符号
        if (isLongFormFlag  ==  1 )  codeCondition  =  " limit 0, 120" ;   	
        //n_n_
        if  (codeLength  <= 2 &&  keyword.indexOf("_") > 0) {keyword = keyword.replaceAll("_",""); codeLength = 1 ;} 
                
        // Reached for a list keyword such as ('ab','cd'), which is spliced as is. Just above, a
        // list handled at codeLength 2 or less that holds an underscore after its first character
        // loses all underscores and is treated as codeLength 1.
        if (codeLength == 1) 
        {
          // Length 1 selects b1 under the name b2, so column 4 holds b1 and the note logic below
          // reads it. A list containing aa, oo or ee replaces this query with l in (1,2) from CK
          // plus l=2 from CKU, both capped by p.
          sqlBuilder.append(" Select distinct '1'  flag,rowid id,c,b1,b1 b2,p,l From CK where b2 in " + keyword + " and  l="+codeLength+ " order by p" + codeCondition  );
          if ((keyword.indexOf("aa") > 0 ||keyword.indexOf("oo") > 0 ||keyword.indexOf("ee") > 0) )
          {
            sqlBuilder.setLength(0) ;
            sqlBuilder.append(" Select distinct '1'  flag,rowid id,c,b1,b2,p,l From CK where b2 in " + keyword + " and l in (1,2)"+priorityCondition);
            sqlBuilder.append(" union Select distinct '2'  flag,rowid id,c,b1,b2,p,l From CKU where b2 in " + keyword + " and l=2"+priorityCondition + " order by p" + codeCondition ) ;   	 	
          } 	
        }
        else if  (codeLength  ==  2 )
        { 
          sqlBuilder.setLength(0) ; 
          // Length 2 matches l of 2 or 3 in both tables, each capped by p.
          sqlBuilder.append(" Select distinct '1'  flag,rowid id,c,b1,b2,p,l From CK where b2 in " + keyword + " and l in (2,3)"+priorityCondition);
          sqlBuilder.append(" union Select distinct '2'  flag,rowid id,c,b1,b2,p,l From CKU where b2 in " + keyword + " and l in (2,3)"+priorityCondition + " order by p" + codeCondition) ;   	   
        }
        else if  (codeLength  ==  3 && queryFlag == 1)
        {
          String   pinsTong   = "";       	
          String   dfContents= "";
          // Strips the outer parentheses and splits on commas, so each element keeps its quotes:
          // ('ab','ac') yields 'ab' and 'ac'. Each element then becomes a prefix test, b1 between
          // 'ab' and 'ab'||'z' and b1 like 'ab'||'%', and the tests are joined with or.
          pinsTong  = keyword.substring(1,keyword.length()-1);
          String[] array = pinsTong.split(",");
          for (int i = 0; i < array.length; i++)
          { 	
            if (i > 0) dfContents = dfContents + " or ";	
            dfContents  =  dfContents + "" + "(l in (2,3) and b1>="+array[i]+ " and b1<=" + array[i]+ "||'z' and b1 like "+array[i]+"||'%')";        	
          }  
                     
          dfContents = "(" + dfContents + ")";	    
                  
          sqlBuilder.append("Select distinct '1'  flag,rowid id,c,b1,b1 b2,p,l From CK where b2 <>'' and  " + dfContents +priorityCondition);
          sqlBuilder.append(" union Select distinct '2'  flag,rowid id,c,b1,b1 b2,p,l From CKU where b2<>'' and " + dfContents  + " order by p");
          //n_n_
          if  (keyword.indexOf("_")  ==  3 && matchMode == 2)
          { 
            // With matchMode 2 and an underscore at index 3 of the list text, which is the second
            // letter of the first element, the prefix query is replaced by a match of b1's first
            // three letters against the list at l=1.
            sqlBuilder.setLength(0) ;
            sqlBuilder.append(" Select distinct '1'  flag,rowid id,c,b1,b1 b2,p,l From CK where substr(b1,1,3) in "+ keyword + " and   l=1");
          }
        }	
        else if  (codeLength  ==  3 && queryFlag > 1)
        {
          sqlBuilder.setLength(0) ; 
          // queryFlag above 1 at length 3 reads l=4 rows whose b1 is in the list.
          sqlBuilder.append(" Select distinct '1'  flag,rowid id,c,b1,b2,p,l From CK where b1 in " + keyword + " and  l=4");
          sqlBuilder.append(" union  Select distinct '2'  flag,rowid id,c,b1,b2,p,l From CKU where b1 in " + keyword + " and  l=4 " + " order by p" + codeCondition ) ;
        }
        else
        {    
          sqlBuilder.setLength(0) ;
        		 
          // Optional extras when codeLength is 4 and engineMode() is 2 or less: shortMatchFlag
          // adds l 2 or 3 rows whose b1 is in the list, and longMatchFlag below adds l 6 or 8 from
          // CK and l 6 or more from CKU by b1. The word union is added only when a select already
          // precedes the main one.
          if  (codeLength == 4 && engineMode()  <= 2 &&   shortMatchFlag  ==  1)
          {
            sqlBuilder.append(" select '1'  flag,rowid id,c,b1,b1 b2,p,l from CK WHERE B1 in " + keyword + " and l in(2,3)" +priorityCondition); 
          }
                            
          if (sqlBuilder.length() > 0)sqlBuilder.append(" union "); 
          sqlBuilder.append(" Select distinct '1'  flag,rowid id,c,b1,b2,p,l From CK where b2 in " + keyword + " and  l="+codeLength);
                  
          if  (codeLength == 4 && engineMode()  <= 2 &&   longMatchFlag  ==  1) 
          {
            sqlBuilder.append(" union select '1'  flag,rowid id,c,b1,b1 b2,p,l from CK WHERE B1 in " + keyword + " and l in (6,8)"); 	 
            sqlBuilder.append(" union select '2'  flag,rowid id,c,b1,b1 b2,p,l from CKU WHERE B1 in " + keyword + " and l>=6"); 	     
          }
                  
          sqlBuilder.append(" union  Select distinct '2'  flag,rowid id,c,b1,b2,p,l From CKU where b2 in " + keyword + " and  l="+codeLength+ " order by p" + codeCondition);
        }
      }	
      else if (separator.length() > 0) 
      {	
        String  keyword2     = "";
        boolean  securityFlag   =  true; 
        String   dfContents= "";
        // Lists every even length from the next even number above codeLength up to
        // maxPhraseLength*2. codeLength 4 gives WuM 6, and with maxPhraseLength 5 the list is
        // (6,8,10); codeLength 3 gives WuM 4.
        int     WuM=  2 * ((codeLength / 2) + 1);
            		  
        for (int i = WuM; i <= (maxPhraseLength*2); i = i + 2)
        {
          if  (securityFlag)  securityFlag = false;            	
          else  keyword2 += ",";           	             	               
          keyword2  += i;    	              
        }         	
        // If codeLength already reaches maxPhraseLength*2, no lengths remain. The method returns 0
        // without querying and leaves queryResults untouched.
        if  (keyword2.length() == 0)   return 0;        	
        dfContents = "(" + keyword2 + ")";
            
        sqlBuilder.setLength(0) ;
        // Both selects keep rows whose b2 falls between keyword and keyword followed by z letters,
        // which admits codes starting with keyword, and whose c starts with separator. CKU pads
        // with twelve z letters, CK with eight.
        sqlBuilder.append(" select '2'  flag,rowid id,c,b1,b2,p,l from CKU WHERE   B2 >= '"+escapeLiteral(keyword)+"' and B2 <= '"+escapeLiteral(keyword)+"zzzzzzzzzzzz'" +  " and c like '" + escapeLiteral(separator) + "%'"  
            		  + " and l in " + dfContents);
              
        // At codeLength 2 the CK part looks only at l=4; otherwise it uses the same length list as
        // CKU. The final order and the LIMIT of 40 apply to the whole union.
        if  (codeLength ==   2)  
          sqlBuilder.append(" union select '1'  flag,rowid id,c,b1,b2,p,l from CK WHERE  B2 >= '"+escapeLiteral(keyword)+"' and B2 <= '"+escapeLiteral(keyword)+"zzzzzzzz'" + " and c like '" + escapeLiteral(separator) + "%'"  
            		  + " and l=" + (codeLength+2)+" order by p" +   " limit 0, 40");  
        else 
          sqlBuilder.append(" union select '1'  flag,rowid id,c,b1,b2,p,l from CK WHERE  B2 >= '"+escapeLiteral(keyword)+"' and B2 <= '"+escapeLiteral(keyword)+"zzzzzzzz'" + " and c like '" + escapeLiteral(separator) + "%'"  
            		  + " and l in " + dfContents + " order by p" +   " limit 0, 40");  
      }
      else if (codeLength >2)
      {	
        String  keyword2     =  "";
        if  (codeLength   ==  3 &&  queryFlag == 1)
        {
          // Length-3 codes with queryFlag 1 match b1 against keyword at l 2 or 3: matchMode 4 by
          // prefix, matchModes 3 and 2 by equality. The CKU part is always a b1 prefix range
          // without the p cap.
          if (matchMode == 4) {
            sqlBuilder.setLength(0) ;
            sqlBuilder.append("select '1'  flag,rowid id,c,b1,b1 b2,p,l from CK WHERE B1 >= '"+escapeLiteral(keyword)+"' and B1 <= '"+escapeLiteral(keyword)+"zzzzzzzz'" + " and l in (2,3) and b1 like '" + escapeLiteral(keyword) + "%'"+priorityCondition); 
          }
          else if (matchMode == 3) {
            sqlBuilder.setLength(0) ;
            sqlBuilder.append("select '1'  flag,rowid id,c,b1,b1 b2,p,l from CK WHERE B1 = '"+escapeLiteral(keyword)+"'" + " and l in (2,3)"+priorityCondition); 
          }
          else if (matchMode == 2) { 
            sqlBuilder.setLength(0) ;
            sqlBuilder.append("select '1'  flag,rowid id,c,b1,b1 b2,p,l from CK WHERE B1 = '"+escapeLiteral(keyword)+"'" + " and l in (2,3) "+priorityCondition); 
          } 
          sqlBuilder.append(" union select '2'  flag,rowid id,c,b1,b2,p,l from CKU WHERE B1 >= '"+escapeLiteral(keyword)+"' and B1 <= '"+escapeLiteral(keyword)+"zzzzzzzzzzzz'" + " and l in (2,3) "  +   " order by p" + codeCondition);  
        }  
        else  
        {
          String  minCodes;
          String  maxCodes;          	  
          if  (keyword.indexOf("_") > 0)
          {    
            // An underscore stands for any letter in the range bounds: ab_d runs from abad to abzd
            // followed by z letters. In the LIKE tests the underscore is SQL's single-character
            // wildcard, so the range only narrows what the LIKE then checks.
            minCodes = keyword.replace("_","a");
            maxCodes = keyword.replace("_","z");             	  
          }  	            	
          else {minCodes = keyword; maxCodes = keyword;}
                    
          //n_n,n_n
          if  (keyword.indexOf("_") > 0 && keyword.length() >= 6)
          {
            // Takes the letters at indexes 0, 2 and 4, so a_b_c_ gives abc, which must equal b1,
            // while b2 must also match the full pattern with underscores as wildcards.
            for  (int ki = 0; ki < 3; ki++)   keyword2 += keyword.substring(ki * 2,ki * 2 + 1); 
                      
            sqlBuilder.setLength(0) ;
            sqlBuilder.append("select '1'  flag,rowid id,c,b1,b2,p,l from CK WHERE l="+codeLength+" and B1 = '"+escapeLiteral(keyword2) + "' and b2 like '"+escapeLiteral(keyword)+"%'"  + " order by p" + codeCondition); 
          }
          else
          {
            sqlBuilder.setLength(0) ;
                        
            // Same optional short and long b1 matches as in the list branch, here only when the
            // keyword itself is four letters long; engineMode() is not checked.
            if  (codeLength == 4 && keyword.length() == 4 &&  shortMatchFlag  ==  1) 
            {
              sqlBuilder.append(" select '1'  flag,rowid id,c,b1,b1 b2,p,l from CK WHERE B1= '"+escapeLiteral(keyword)+"' and l in (2,3)" +priorityCondition); 		
            }
                          
            if (sqlBuilder.length() > 0)  sqlBuilder.append(" union "); 
            sqlBuilder.append("select '1'  flag,rowid id,c,b1,b2,p,l from CK WHERE B2 >= '"+escapeLiteral(minCodes)+"' and B2 <= '" + escapeLiteral(maxCodes) + "zzzzzzzz'"  
                        + " and l=" + codeLength  	+ " and b2 like '" + escapeLiteral(keyword) + "%'");
                      
            if  (codeLength == 4 && keyword.length() == 4 &&  longMatchFlag  ==  1) 
            {
              sqlBuilder.append(" union select '1'  flag,rowid id,c,b1,b1 b2,p,l from CK WHERE B1= '"+escapeLiteral(keyword)+"' and l in (6,8)"); 
              sqlBuilder.append(" union select '2'  flag,rowid id,c,b1,b1 b2,p,l from CKU WHERE B1= '"+escapeLiteral(keyword)+"' and (l>=6 )"); 
            }        	              	            
          }
          // queryFlag 2 at length 3 discards everything built so far and looks up l=4 rows by
          // exact b1.
          if  (queryFlag == 2 && codeLength == 3)
          { 
            sqlBuilder.setLength(0) ;
            sqlBuilder.append("select '1'  flag,rowid id,c,b1,b2,p,l from CK WHERE B1 = '"+escapeLiteral(keyword)+"'" + " and l=4"); 
          }
          // A compound SELECT accepts ORDER BY and LIMIT only at its end, so the first order by
          // and the first copy of codeCondition left on the CK part are cut before the CKU select
          // appends them once for the whole union.
          int orderByIndex   =   sqlBuilder.indexOf(" order by p");
          if  (orderByIndex  >=   0)  sqlBuilder   = sqlBuilder.replace(orderByIndex, orderByIndex + " order by p".length(), ""); 	
          int limitIndex   =   sqlBuilder.indexOf(codeCondition);
          if  (limitIndex  >=   0)  sqlBuilder   = sqlBuilder.replace(limitIndex, limitIndex + codeCondition.length(), "");   
          sqlBuilder.append(" union select '2'  flag,rowid id,c,b1,b2,p,l from CKU WHERE B2 >= '"+escapeLiteral(minCodes)+"' and B2 <= '" + escapeLiteral(maxCodes) + "zzzzzzzzzzzz'"  
                    + " and l=" + codeLength  	+  " order by p"+ codeCondition); 
        }
      }
      else if  (keyword.length() == 1  || keyword.length() == 2 && keyword.indexOf("_") > 0) 
      {	
        //此处单字查词句
        String  queryString3   = keyword.replace("_","");   	
        // Underscores are dropped, so a_ is searched as a.
        sqlBuilder.setLength(0) ;
        // This case always carries p<priorityLimit, even when ignorePriority is set, and swaps b1
        // and b2 in the select, so column 3 holds b2 and column 4 holds b1.
        sqlBuilder.append("select '1'  flag,rowid id,c,b2 b1,b1 b2,p,l from CK WHERE p<"+priorityLimit+" and B2= "+"'"+escapeLiteral(queryString3)+"' and l=1 "   + " order by p" + codeCondition);
      }
      else 
      {
        sqlBuilder.setLength(0) ; 
        // Exact b2 match at l=codeLength, with the same b1/b2 swap as the one-letter case.
        sqlBuilder.append( "select '1' flag,rowid id,c,b2 b1,b1 b2,p,l from CK WHERE B2 = '"+escapeLiteral(keyword)+"' and l="+codeLength+priorityCondition + " order by p" + codeCondition);
      }

      int   dateIndex  = 0;
      boolean isOpen     =   false;
              
      try
      {  
        if (dbHelper.database.isOpen())
        {
          isOpen    =  true;
        }
        else
        {
          dbHelper.open();
        }	   
           
        resultCursor  =  dbHelper.database.rawQuery(sqlBuilder.toString(), null);  
                      
        resultCursor.moveToFirst();
          	 
        dateIndex  = 0;
        while (! resultCursor.isAfterLast())
        {
          // Column 4 supplies the code, and column 3 is used when it is empty. The code is cut to
          // codeLength letters when long enough, so abcdef at codeLength 4 gives abcd, and a
          // shorter value is kept whole.
          String areCodes       =  resultCursor.getString(2);
          String  keyWords       =  resultCursor.getString(4);
          if ( keyWords.length()  ==  0)  keyWords =  resultCursor.getString(3);
          queryResults[dateIndex].word        =  areCodes;
          if ( keyWords.length() >= codeLength)
            queryResults[dateIndex].code       = keyWords.substring(0,codeLength);
          else  queryResults[dateIndex].code       = keyWords.substring(0,keyWords.length());
                    
          // frequency takes p, timestamp takes the rowid that deleteRecord and updatePriority
          // later use, and value takes the flag naming the table.
          queryResults[dateIndex].frequency   = resultCursor.getInt(5);
          queryResults[dateIndex].timestamp   = resultCursor.getInt(1);
          queryResults[dateIndex].index       = dateIndex;
          queryResults[dateIndex].value       = resultCursor.getString(0);
          // hits is 1 for a one-key code, otherwise codeLength/2 in integer division: 6 gives 3
          // and 5 gives 2.
          if (codeLength == 1)  queryResults[dateIndex].hits  = 1;
          else   queryResults[dateIndex].hits  = codeLength/2;
          			
          // Single characters with a code of at most three letters get a one-letter hint in note.
          // With fullCodeMode 0 it is the letter just after the typed code, from column 4, or from
          // column 3 when column 4 is no longer than the code: code ab over abc gives c. Otherwise
          // it is the third letter of column 4, or of column 3 when column 4 is shorter than
          // three. When neither is long enough the hint is empty.
          if (queryResults[dateIndex].hits == 1 &&  queryResults[dateIndex].word.length() == 1 && queryResults[dateIndex].code.length() <= 3)
          {
            String spellString   = resultCursor.getString(4);
          			  
            if  (fullCodeMode  ==   0)
            { 
              if  (spellString.length() <= queryResults[dateIndex].code.length())      spellString  =  resultCursor.getString(3)  ;
          				   
              if  (spellString.length()  > queryResults[dateIndex].code.length())  
                spellString   = spellString.substring(queryResults[dateIndex].code.length(),queryResults[dateIndex].code.length()+1); 	             			
              else  spellString = "";
            }	     	                   		
            else 
            {		
              if  (spellString.length()  >= 3) spellString  =  spellString.substring(2,3);
              else 
              {				 
                spellString  =  resultCursor.getString(3);          			 
                if  (spellString.length() >= 3)    spellString  =  spellString.substring(2,3);
                else spellString = "" ;  				
              }           	        		
            }		                          			
            queryResults[dateIndex].note      =  spellString;
          }	
          else queryResults[dateIndex].note      =  ""; 	     	          			
          			
          dateIndex  = dateIndex  + 1;
          // Stops once every record is filled, so rows beyond encodeLength are dropped.
          if (dateIndex  ==  encodeLength) break;
          resultCursor.moveToNext();
        }
          		  
        resultCursor.close();
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
              
      // When a separator was given, each word longer than it loses the first match of separator;
      // replaceFirst reads separator as a regular expression.
      if  (separator.length() > 0)
      {   
        listIndex  = 0;
        while (listIndex <  dateIndex)
        {
          if (queryResults[listIndex].word.length() > separator.length())
          { 
            String contents  =  queryResults[listIndex].word.replaceFirst(separator,"");
            queryResults[listIndex].word        = contents;
          }
                  
          listIndex = listIndex + 1;
        }
      }
            
      return dateIndex;  
         
    }
    
    
    /**
     * 
     * 应用设置的参数
     * 
     * */
    
    public  int  attach(EngineSettings settings)     
    {
        
    	// Copies six scheme fields from settings and pushes storageMode to the three helpers.
    	// Every other field, such as priorityLimit or the match flags, keeps its current value,
    	// and the result is always 1.
    	boostFlag  =   settings.boostFlag; 
         
    	tableMode =   settings.tableMode; 
         
    	ignorePriority =   settings.ignorePriority; 
       	
    	schemeKey  =   settings.schemeKey;
    	
    	spellMode  =   settings.spellMode;
    	 
    	outFlag =   settings.outFlag;
    	 
    	//设置三个数据库的存储参数
    	dbHelper.storageMode  =   settings.storageMode;
    	 
    	englishDb.storageMode =   settings.storageMode; 
        
    	// When activeDb is dbHelper, this sets the same object a second time. Open databases are
    	// not reopened here.
    	activeDb.storageMode =   settings.storageMode; 
          
    	return 1;
    }
    
  //按辅助码查找词句
    
  public final   int  lookupWithSxfzdz(String code, String bypas,String supportCh)
    {
         
      // Selects characters through sxfzdz. code and bypas are SQL lists and supportCh a
      // parenthesized list or subquery, all spliced unescaped. The first select takes CK rows for
      // code whose c also has an l=0 row whose third or fourth b1 letter equals a b of sxfzdz rows
      // with z in bypas; the second adds rows whose c is in supportCh.
      int  result  = 0;
    
      String wavePianChat  =  "";
         
      if (ignorePriority == 0) wavePianChat  =  " and p<"+priorityLimit;
     
      sqlBuilder.setLength(0) ;
    	
      // An underscore in code selects the looser form: underscores are removed, and unless the
      // list holds aa, oo or ee, only the first b2 letter must be in the list, and each character
      // contributes only its lowest-p l=2 row.
      if (code.indexOf("_")  >= 0)
      {
        
        code  = code.replaceAll("_","");
        if (code.indexOf("aa") >= 0 || code.indexOf("oo") >= 0 || code.indexOf("ee") >= 0)
          {
            
            // With aa, oo or ee the full b2 of l 1 or 2 rows must be in the list.
            sqlBuilder.append(" select '1' flag,rowid id, c,b1,b2,p,l from  ck  where l in (1,2) and ck.b2  in ");
            sqlBuilder.append( code + " and ck.c in ");
            
            sqlBuilder.append(" (select ck.c from  ck  where ck.l=0  and  ck.b2  in"+code) ;                          	
        	sqlBuilder.append(" and substr(ck.b1,3,1) in (select sxfzdz.b from sxfzdz  where  sxfzdz.z in " + bypas + ")");
           	
            
          }
        	
          else 
        	  
          {    
             
            sqlBuilder.append(" select '1' flag,rowid id, c,b1,b2,p,l from  ck  where l=2  and p=(select min(p) from ck a where l=2 and a.c=ck.c)  and substr(ck.b2,1,1) in ");
            sqlBuilder.append( code + " and ck.c in ");    
                                                                                                                       
            sqlBuilder.append(" (select ck.c from  ck  where ck.l=0  and  ck.b2  in"+code) ;                          	
        	sqlBuilder.append(" and substr(ck.b1,3,1) in (select sxfzdz.b from sxfzdz  where  sxfzdz.z in " + bypas + ")");
           	
          }
        	 
                
          // toneFilter gates the two subqueries: 1 enables both, 2 only the third-letter test, 3
          // only the fourth-letter test, and any other value adds 1=2 to both, so only the
          // supportCh part can return rows.
          if   (toneFilter !=1 &&  toneFilter != 2) sqlBuilder.append(" and 1=2 ");	                
          else sqlBuilder.append(" and 1=1 ");        	
          
          sqlBuilder.append(" union select ck.c from  ck  where ck.l=0  and  ck.b2 in"+code); 
          sqlBuilder.append("  and substr(ck.b1,4,1) in  (select sxfzdz.b from sxfzdz  where  sxfzdz.z in " + bypas + ")" );     	
          if   (toneFilter !=  1 &&   toneFilter !=  3) sqlBuilder.append(" and 1=2 ");          	
          else sqlBuilder.append(" and 1=1 ");
                         
          // This parenthesis closes the subquery opened by ck.c in, so the p cap that follows
          // applies to the outer select.
          sqlBuilder.append(")");
          sqlBuilder.append(wavePianChat); 
                
        	    
          if ((code.indexOf("aa") >= 0 || code.indexOf("oo") >= 0 || code.indexOf("ee") >= 0))
          {
            
             
            sqlBuilder.append(" union  select distinct  '1'  flag,rowid id, ck.c,ck.b1,ck.b2,ck.p,ck.l from  ck  where ck.l in (1,2) and ck.b2 in"+code);	            		
              sqlBuilder.append(" and ck.c in ");
            
          }
          else       	           	                      	            	
            {
              
              sqlBuilder.append(" union  select distinct  '1'  flag,rowid id, ck.c,ck.b1,ck.b2,ck.p,ck.l from  ck  where ck.l=2  and substr(ck.b2,1,1) in"+code);	            		
        	sqlBuilder.append(" and ck.c in ");
           	 
            }
        	  
                
            
          // supportCh completes the text ck.c in, so it must be a parenthesized list or subquery;
          // the p cap follows it.
          sqlBuilder.append(supportCh + wavePianChat);
         
          sqlBuilder.append(" order by p"); 
        
        }
       
        else 
          
        {    	         	
    	  
          // Without underscores the same two-part structure is built with exact b2 matches at l=2
          // and no per-character lowest-p filter.
          sqlBuilder.append( " select '1' flag,rowid id, c,b1,b2,p,l from  ck  where l=2  and b2 in " + code + " and ck.c in "); 
                
          sqlBuilder.append(" (select ck.c from  ck  where ck.l=0  and ck.b2 in" + code); 
          sqlBuilder.append(" and substr(ck.b1,3,1) in (select sxfzdz.b from sxfzdz  where  sxfzdz.z in " + bypas + ")" );                
                                                        
          if   (toneFilter != 1 && toneFilter !=  2) sqlBuilder.append(" and 1=2 ");	                
          else  sqlBuilder.append(" and 1=1 ");        	
          
          sqlBuilder.append(" union select ck.c from  ck  where ck.l=0  and ck.b2 in" + code); 
          sqlBuilder.append("  and substr(ck.b1,4,1) in  (select sxfzdz.b from sxfzdz  where  sxfzdz.z in " + bypas + ")" );
                
          if   (toneFilter !=  1 &&   toneFilter !=  3) sqlBuilder.append(" and 1=2 ");          	
          else sqlBuilder.append(" and 1=1 ");
                         
          sqlBuilder.append(")");
          sqlBuilder.append(wavePianChat); 
       
                	
          sqlBuilder.append(" union  select distinct  '1'  flag,rowid id, ck.c,ck.b1,ck.b2,ck.p,ck.l from  ck  where ck.l=2  and ck.b2 in" + code +" and ck.c in "); 
               
         
          sqlBuilder.append(supportCh + wavePianChat); 
          sqlBuilder.append(" order by p"); 
                
        }   
      
      boolean  isOpen     =   false;
        
      try
      {  
          isOpen   =   dbHelper.database.isOpen(); 
                              
          if (! isOpen)  dbHelper.open();
                    
          // Each row is copied with hits 1, an empty note, and a two-letter code taken from b2 as
          // shown below.
          Cursor cursor  =  dbHelper.database.rawQuery(sqlBuilder.toString(), null);  
                
        cursor.moveToFirst(); 
          result = 0;
          while (! cursor.isAfterLast())
          {
             
            String areCodes       =  cursor.getString(2);
            String spellString     =  cursor.getString(4);
            // Appending an underscore guarantees two letters: b2 a gives code a_, while b2 abc
            // gives ab.
            spellString        =  spellString + "_";
              queryResults[result].word     =  areCodes;
            queryResults[result].code     =  spellString.substring(0,2); 
              queryResults[result].frequency           =  cursor.getInt(5);
              queryResults[result].timestamp            =  cursor.getInt(1);
              queryResults[result].index             =  result;
              queryResults[result].value             =  cursor.getString(0);
              queryResults[result].hits             =  1;  	
            queryResults[result].note =  "";
             
            result  = result  + 1;
            cursor.moveToNext();
              if (result  ==  encodeLength) break;
                
          }
            
          cursor.close();
          
        }
        catch (Exception localException)
        {
              
          localException.printStackTrace();
            
        }
              
      return result;   
      
    }
    
    
    /**
     * Copies up to len records from nwords into cuWord, capped at encodeLength, and stops after
     * the first copied record whose word is empty, returning its index. With len 5 and an empty
     * word at nwords[2], records 0 to 2 are copied and 2 is returned.
     */
    final int  copyRecords(WordRecord[] cuWord, int len, WordRecord[] nwords)
    { 
        
         if  (len > encodeLength)  len = encodeLength;	
        String cWord ="";
        for (int i = 0; i < len; i++)
        {
          copyRecord(cuWord[i], nwords[i]);
          
          cWord  = nwords[i].word;
          if (cWord.isEmpty()) {len  = i ; break;}
        }
        
        return len;      
    }
    
    
    //删除数据
  public final   void   deleteRecord(WordRecord cuWord)
    { 
        
    boolean	 isOpen   =   false;
      // The rowid travels in the timestamp field, which the load methods fill from column 1. The
      // value flag picks the table: '1' is CK and '2' or 'g' is CKU in dbHelper; '3' is CK and
      // '4' is CKU in englishDb. Any other flag, such as '5' from loadByPattern, deletes nothing.
      long  entryIds          =   cuWord.timestamp;
      String             sqlString  =  "";
    	
          
      if  (cuWord.value.equals("1") || cuWord.value.equals("3"))
       sqlString  =   "delete from  ck where rowid="+entryIds;   	           	
      else  if (cuWord.value.equals("2") || cuWord.value.equals("4") ||  cuWord.value.equals("g"))
       sqlString  =   "delete from  cku where rowid="+entryIds; 	            	
      final String[] cConditions   =   { entryIds + ""};
    	
           
      try
      {
        if (cuWord.value.equals("1") || cuWord.value.equals("2") ||  cuWord.value.equals("g"))
            {  
                
              isOpen   =   dbHelper.database.isOpen() ; 
                              
            if (! isOpen)  dbHelper.open();
                
             if (cuWord.value.equals("1"))	dbHelper.database.delete("CK","rowid=?", cConditions);
             else dbHelper.database.delete("CKU","rowid=?", cConditions);                                 	
        }
        else	                   
        if  (cuWord.value.equals("3") || cuWord.value.equals("4"))
        {
          
         isOpen   =   englishDb.database.isOpen() ; 
         if (! isOpen)   englishDb.open();           
              
         if (cuWord.value.equals("3"))	englishDb.database.delete("CK","rowid=?", cConditions);
         else	 englishDb.database.delete("CKU","rowid=?", cConditions);                                 	
               
        }	   	           	                  
        
         
      }
      catch (Exception paramString) 
        {
            
          paramString.printStackTrace();
            
        }
         
    }
    
    //提高优先级 
  public  final void  updatePriority(String areFlag, long rowId ,int nPriority)
    { 
      //被排除在可选范围就不调高权重了 
        
      if  (nPriority < minPriority || nPriority > maxPriority )   return ;
    	
      // p values outside minPriority..maxPriority are not written, and both bounds are accepted.
      // For flags 1 and 2 the new value must also be at least minPriorityAlt.
      if  (  (areFlag.equals("1") || areFlag.equals("2")) && nPriority < minPriorityAlt) return ;
            	 
      int   priority  =  nPriority;
      
      String              sqlString  =  "";
    	
      // Same flag routing as deleteRecord: '1' and '2' go to CK and CKU in dbHelper, '3' and '4'
      // to CK and CKU in englishDb. Any other flag leaves sqlString empty, and nothing is updated.
      if  (areFlag.equals("1") || areFlag.equals("3"))
       sqlString  =   "update CK set p= "+priority+" where rowid="+rowId;   	           	
      else  if (areFlag.equals("2") || areFlag.equals("4"))
       sqlString  =   "update CKU set p= "+priority+" where rowid="+rowId; 	            	
         	  
      if (sqlString.length() > 0        )
      { 
            boolean isOpen     =   false;
              
            try
            {  
                               
              if (areFlag.equals("3") || areFlag.equals("4"))
                {  
                  isOpen   =   englishDb.database.isOpen() ;   
                if (! isOpen)   englishDb.open();   
                      
              }
                  
              else if (areFlag.equals("1") || areFlag.equals("2"))
                {  
                  isOpen   =   dbHelper.database.isOpen();  
                if (! isOpen)   dbHelper.open(); 
                      
              }
                  
                // The update goes through ContentValues with rowId bound as a string argument; the
                // SQL text built above only decides whether anything is updated.
                ContentValues contentvalues = new ContentValues(2);
                contentvalues.put("p",priority);
                final String[] cConditions   =   { rowId + ""};
                          
                if (areFlag.equals("1") || areFlag.equals("2"))
                {    
                      if (areFlag.equals("1"))  dbHelper.database.update("CK",  contentvalues, "rowid=?", cConditions); 
                else if (areFlag.equals("2"))   dbHelper.database.update("CKU",  contentvalues, "rowid=?", cConditions); 
                }
                  
                else if (areFlag.equals("3") || areFlag.equals("4"))
                {    
                  if (areFlag.equals("3"))  englishDb.database.update("CK",  contentvalues, "rowid=?", cConditions);  
                else if (areFlag.equals("4"))  englishDb.database.update("CKU",  contentvalues, "rowid=?", cConditions);   
                }
                  
            }
            catch (Exception localException)
            {
                localException.printStackTrace();
            }
           
        }	   	   	  
         
    }
    
    //词中字是否匹配辅助码
  public final   boolean hasCharAtPosition(String word, String syllables,int moreLegitimate)
    { 
       
		
		// Reports whether any character of word has an l=-1 row whose b1, taken from its third
		// letter for moreLegitimate letters, is in syllables, an SQL list spliced unescaped.
		// moreLegitimate 2 compares b1 letters 3 and 4.
		String wavePianChat  ="";
		sqlBuilder.setLength(0)  ;    	    
         	
    	// Quotes each character into an SQL list, escaping quotes: ab becomes ('a','b').
    	for (int i = 0; i < word.length(); i++)    	
    	{     		
          if (wavePianChat.length() > 0) wavePianChat  =  wavePianChat + ",'"+escapeLiteral(word.substring(i,i+1))+"'";
          else  wavePianChat  =  "'"+escapeLiteral(word.substring(i,i+1))+"'";        		
    	}          	
    	//1        	
    	wavePianChat  = "("+wavePianChat+")";
    	 
    	//2        	
    	 sqlBuilder.append( "select  count(*) as found from CK WHERE c in " + wavePianChat + " and l=-1 and substr(b1,3,"+moreLegitimate+") in " + syllables + " order by p limit 0, 1");       	 
    
    	 int  findFirst=0; 	         
    	 boolean isOpen     =   false;
    	      
    	 try
    	 {  
    	           
    	   isOpen   =   dbHelper.database != null && dbHelper.database.isOpen(); 
    	   if (! isOpen)  dbHelper.open();
    	        
    	   resultCursor  =  dbHelper.database.rawQuery(sqlBuilder.toString(), null);  
    	      
    	   resultCursor.moveToFirst();
    	        
    	   findFirst=0;
    	   while (! resultCursor.isAfterLast())
    	   {
    	       
    	     // count(*) yields a single row, so the loop reads it once; an error leaves 0 and the
    	     // answer false.
    	     findFirst =  resultCursor.getInt(0);
    	        
    	     resultCursor.moveToNext();
    	        
    	   }
    	     
    	   resultCursor.close();
    	        
    	 }
    	 catch (Exception localException)
    	 {
    	       
    	   localException.printStackTrace();
    	     
    	 }
    	   
    	 return (findFirst > 0);
    		
    		
    }
    
    
    //查找空编码词条
  
  public int lookupInput(String str,int len)
    {    
	 
      // Loads CKU rows with an empty b2, such as those insertUserWord writes when phraseContents
      // is empty, matching b1 to str, or to a list when str starts with '('. orderByRowid 1 keeps
      // insertion order; otherwise p decides. Column 4 is b1 here, so code receives b1 in full.
      int result = 0;
      sqlBuilder.setLength(0) ;
        
     if  (str.indexOf("(") == 0)
    {
          
      if (orderByRowid ==  1)      	
        sqlBuilder.append(  "select '2' flag,rowid id,c,b1,b1 b2,p,l from CKU WHERE b2=''" +  "   and b1 in" +    str + "  order by rowid " + "");
      else sqlBuilder.append(  "select '2' flag,rowid id,c,b1,b1 b2,p,l from CKU WHERE b2=''" +  "   and b1 in" +    str +"  order by p "+ "");
        
    }
       
     else
       {    
                
        if (orderByRowid ==  1)    
        sqlBuilder.append( " select '2' flag,rowid id,c,b1,b1 b2,p,l from CKU WHERE b2='' " +  " and b1 ='" +    escapeLiteral(str) +  "' order by rowid " + "");
        else sqlBuilder.append( " select '2' flag,rowid id,c,b1,b1 b2,p,l from CKU WHERE b2='' " +  " and b1 ='" +    escapeLiteral(str) +  "' order by p " + "");
        
    }
        
      boolean isOpen     =   false;
         
       try
        {  
          isOpen   =   dbHelper.database.isOpen(); 
                              
          if (! isOpen)  dbHelper.open();
                    
          Cursor cursor  =  dbHelper.database.rawQuery(sqlBuilder.toString(), null);  
                
          cursor.moveToFirst();
            
          while (! cursor.isAfterLast())
          {
            String areCodes       =  cursor.getString(2);
              String spellString          =  cursor.getString(4);
              
              queryResults[result].word           =  areCodes;
              queryResults[result].code       =  spellString;
              queryResults[result].frequency           =  cursor.getInt(5);
              queryResults[result].timestamp            =  cursor.getInt(1);
              queryResults[result].index             =  result;
              queryResults[result].value             =  cursor.getString(0);
              queryResults[result].note =  "";
             
              // Same hits rule as loadCandidates: len 1 gives 1, len 4 gives 2, len 5 gives 2.
              if (len == 1)  queryResults[result].hits  = 1;
          else   queryResults[result].hits  = len/2;
              
              result  = result  + 1;
              if (result  ==  encodeLength) break;
            cursor.moveToNext();
                
          }
            
          cursor.close();
          
        }
        catch (Exception localException)
        {
              
          localException.printStackTrace();
            
        }
              
      return result;      
        
    }
    
    
    
    //按字的拼音码查找词句 
  public final  int  lookupByFinal( String keyword,String bypas,int loc)
    { 
         // Like lookupWithSxfzdz, but compares b1 directly: a character qualifies when one of its
         // l=-1 rows with b2 in keyword has b1 letters from the third, loc letters long, in bypas.
         // keyword and bypas are spliced as SQL lists.
         int  searchRun  = 0;   	 
         boolean isOpen     =   false;
         String wavePianChat  =  "";
         if (ignorePriority == 0)  wavePianChat  =  " and p<"+priorityLimit;
         
         sqlBuilder.setLength(0) ;
         
         // Underscores are removed; without aa, oo or ee only the first b2 letter must be in the
         // list, and with them l 1 or 2 rows match by full b2.
         if (keyword.indexOf("_") >= 0)
         {
        	   keyword  = keyword.replaceAll("_","");
        	   if (keyword.indexOf("aa") >= 0 || keyword.indexOf("oo") >= 0 || keyword.indexOf("ee") >= 0)
               {
        		 sqlBuilder.append( " select '1' flag,rowid id, c,b1,b2,p,l from  ck  where l in (1,2) and b2 in  ");
            	 sqlBuilder.append( keyword);
        		   
               }
        	   else 
        	   {
        		   
        		  sqlBuilder.append( " select '1' flag,rowid id, c,b1,b2,p,l from  ck  where l=2   and substr(b2,1,1) in ");
        	      sqlBuilder.append( keyword);
        		   
        	   }
        	   
        	   // The subquery restricts its l=-1 rows by b2 in keyword as well, so a character
        	   // needs that code at l=-1 to qualify.
        	   sqlBuilder.append( " and ck.c in (select c  from  ck  where l=-1  and b2 in " + keyword);
               sqlBuilder.append( " and substr(ck.b1,3,"+loc+") in "+bypas);
               sqlBuilder.append( ")" );
        	   
         }
         else
         {   
         sqlBuilder.append( " select '1' flag,rowid id, c,b1,b2,p,l from  ck  where l=2  and b2 in " + keyword);    
         sqlBuilder.append( " and ck.c in (select c  from  ck  where l=-1  and b2 in " + keyword);
         sqlBuilder.append( " and substr (ck.b1,3,"+loc+")  in "+bypas);
         sqlBuilder.append( ")" );
         }

         // The p cap follows the closing parenthesis, so it applies to the outer select.
         sqlBuilder.append(wavePianChat); 
         sqlBuilder.append( " order by p"); 
         
         try
         {  
           isOpen   =   dbHelper.database.isOpen(); 
                              
           if (! isOpen)  dbHelper.open();
                             
           Cursor cursor  =  dbHelper.database.rawQuery(sqlBuilder.toString(), null);  
                                 
           cursor.moveToFirst();
              
           while (! cursor.isAfterLast())
           {
                   
             String areCodes       =  cursor.getString(2);
             String spellString    =  cursor.getString(4);
             // The underscore pads a one-letter b2 to two: b2 a gives code a_.
             spellString           =  spellString + "_";
             
             queryResults[searchRun].word           =  areCodes;
             queryResults[searchRun].code         =  spellString.substring(0,2);
             queryResults[searchRun].frequency       =  cursor.getInt(5);
             queryResults[searchRun].timestamp       =  cursor.getInt(1);
             queryResults[searchRun].index           =  searchRun;
             queryResults[searchRun].value           =  cursor.getString(0);
             queryResults[searchRun].hits            =  1;	
             queryResults[searchRun].note           =  "";
                  
             searchRun  = searchRun  + 1;
             cursor.moveToNext();
             if (searchRun == encodeLength)  break;
                          
           }
                       
           cursor.close();
                      
           }
           catch (Exception localException)
           {
                           
             localException.printStackTrace();
                                     
           }
                               
         return  searchRun ;
        
    }
  
  //插入词句 
  public final   void  insertUserWord(String phraseCodes, String areWord, String phraseContents)
  { 
	 
	  boolean  isOpen   =   false ;
	  
	  // Returns at once when both areWord and phraseContents are empty. c receives phraseCodes, b1
	  // areWord and b2 phraseContents, in the duplicate check and in the insert alike.
	  if  (phraseContents.length() ==0 && areWord.length() ==0 )return;
	  // The union collapses equal c values, and every row here has c equal to phraseCodes, so the
	  // count is 0 or 1. A failed count leaves 0, and the insert still goes ahead.
	  String sqlCount  =  "select count(*) found from (select c from cku where c= ? and b1=? and b2=?"
	      + " union select c from ck where c= ? and b1=? and b2=?)";
	  
	  int  findFirst=0; 
	  
          try
          {  
              isOpen   =   dbHelper.database.isOpen() ;  
                  
              if (! isOpen)  dbHelper.open();
                      
              Cursor cursor  =  dbHelper.database.rawQuery(sqlCount,
                  new String[] {phraseCodes, areWord, phraseContents, phraseCodes, areWord, phraseContents});  
                  
            cursor.moveToFirst();
              
            findFirst  =  ! cursor.isAfterLast() ? cursor.getInt(0) : 0;
              
            cursor.close();
            
          }
          catch (Exception localException)
          {
                
            localException.printStackTrace();
              
          }
            
          if (findFirst <= 0)
          {
            // With autoLength 1 the starting p is computeOffset of twice the code length: two
            // letters give computeOffset(4), which is 16000 when extraOffset is 0. Otherwise it is
            // the code length plus 12, so two letters give 14.
            int  Graduatefrequency;
            //码长加权
            if (autoLength ==  1)  Graduatefrequency  =  computeOffset(phraseCodes.length()*2); 	
            else  Graduatefrequency  = phraseCodes.length() + 12;
            int wordLength = phraseContents.length();
            // Without contents, the stored length is areWord's length minus one plus the number of
            // CKU rows already holding phraseCodes with an empty b2: a three-letter areWord with
            // two such rows gives 2 + 2 = 4.
            if (wordLength ==0) {wordLength = areWord.length()-1;
            
            String sqlCount2  =  "select count(*) found  from cku where c= ? and b2='' ";
    	    
    	    int   findFirst2  = 0; 
    	    
            try
            {  
                isOpen   =   dbHelper.database.isOpen() ;  
                    
                if (! isOpen)  dbHelper.open();
                        
                Cursor cursor  =  dbHelper.database.rawQuery(sqlCount2, new String[] {phraseCodes});  
                    
              cursor.moveToFirst();
                
              findFirst2  =  ! cursor.isAfterLast() ? cursor.getInt(0) : 0;
                
              cursor.close();
              
            }
            catch (Exception localException)
            {
                  
              localException.printStackTrace();
                
            }
              
            if (findFirst2 > 0) wordLength += findFirst2;
            
            }
            // The five values are bound positionally, so their order must match CKU's column
            // order.
            String sqlString  =  "insert into  cku values (?,?,?,?,? )"; 
           
            try  {          
              
            isOpen   =   dbHelper.database.isOpen() ; 
                //数据库没打开打开 
                if (! isOpen) dbHelper.open();
                 
             dbHelper.database.execSQL(sqlString,
                 new Object[] {phraseCodes, areWord, phraseContents, Graduatefrequency, wordLength});  
        
            }
            catch (Exception localException)
            {
                localException.printStackTrace();
            }
          
        }  
          
    }
    
    
    //查找按码长
    
  public final  int  loadByCodeLength( String keyword, int  length)
    { 
        
      boolean isOpen     =   false;
        
      // codeLen doubles length, so length 3 compares six letters at l=6. The row limit is 150
      // below length 3, and 300 or 512 above, 512 when tableMode is 2 and boostFlag is 1.
      int codeLen = length*2;
        
      String strName;
        
      if (length >= 3)
        {
          if (tableMode ==  2 && boostFlag == 1) strName = " limit 0, 512" ;  	
          else  strName  = " limit 0, 300";	
        }
          
        else strName = " limit 0,150 ";
          
      sqlBuilder.setLength(0) ;
                   	
      if (engineMode() ==  2  && keyword.indexOf("_") < 0 && codeLen % 2 == 1)      	
      ++ codeLen;
      // A keyword starting with '(' is used, unescaped, as the whole WHERE condition of both
      // selects.
      if (keyword.indexOf("(") == 0)
    {
          sqlBuilder.append(  "select '2'  flag,rowid id,c,b1,b2,p,l from CKU WHERE "  +    keyword);
          sqlBuilder.append(" union select '1'  flag,rowid id,c,b1,b2,p,l from CK WHERE "  + keyword +  " order by p" + strName );
        
    }
       
        
      else
        {                      
          String  keyword2     = "";
          String  keyword3     = "";
          // Underscores widen the range bounds as in loadCandidates and act as single-letter
          // wildcards in the LIKE test.
          if (keyword.indexOf("_") > 0)
            {
              keyword2  =  keyword.replace("_","a");
              keyword3  =  keyword.replace("_","z");
            }
              
          else {keyword2 =   keyword;  keyword3 = keyword;}
              
          // (codeLen+1)/2*2 rounds up to an even number: 6 stays 6, 7 becomes 8.
          int lengthLevel = (codeLen  +  1)/2*2; 
          sqlBuilder.append( "select '2'  flag,rowid id,c,b1,b2,p,l from CKU WHERE B2 >= '"+escapeLiteral(keyword2)+"' and B2 <= '"+escapeLiteral(keyword3)+"zzzzzzzz'" +   " and  l=" + lengthLevel  	+ " and b2 like '" + escapeLiteral(keyword) + "%'" );
            
          sqlBuilder.append(" union select '1'  flag,rowid id,c,b1,b2,p,l from CK WHERE B2 >= '"+escapeLiteral(keyword2)+"' and B2 <= '"+escapeLiteral(keyword3)+"zzzzzzzz'"  + " and  l=" + lengthLevel  	+ " and b2 like '" + escapeLiteral(keyword) + "%'" + " order by p"     +  strName );
        
    }
        
      int count   = 0;
        
      try
        {
    	isOpen   =  dbHelper.database.isOpen() ;	    
      
    	if (! isOpen)
		{
	     dbHelper.open();
		}  
          
          resultCursor  =  dbHelper.database.rawQuery(sqlBuilder.toString(), null);  
          resultCursor.moveToFirst();
           
          count   = 0;
          while (! resultCursor.isAfterLast())
          {
                
            String areCodes       =  resultCursor.getString(2);
              String spellString     =  resultCursor.getString(4);
              
              queryResults[count].word           =  areCodes;
              // code takes the first codeLen letters of b2; a shorter b2 throws, and the catch
              // ends the loop with the rows already copied, whose count is returned.
              queryResults[count].code =   spellString.substring(0,codeLen);
              queryResults[count].frequency           =  resultCursor.getInt(5);
              queryResults[count].timestamp            =  resultCursor.getInt(1);
              queryResults[count].index             =  count;
              queryResults[count].value             =  resultCursor.getString(0);
              // hits is the requested length itself rather than anything derived from the code.
              queryResults[count].hits             =  length;
              queryResults[count].note =  "";
             
              count  = count  + 1;                
              resultCursor.moveToNext();
              if (count  ==  encodeLength) break;
           }	
             
            resultCursor.close();
              
        }
        catch (Exception localException)
        {
             
            localException.printStackTrace();
            
        }

      return count;
         
    }
    
  //查找字的词条信息
  public  final String  firstMatchDetail( String queryString)
  { 
        
	  // Returns flag, c, b1 and b2 of the lowest-p l=2 row whose c equals the argument, joined by
	  // single spaces, such as 1 followed by the text, its b1 and its b2; empty when nothing
	  // matches. Columns here are 0 flag, 1 c, 2 b1, 3 b2, 4 p, unlike the row loads.
	  boolean	 isOpen   =   false;
      String               areValue  =  ""; 
      sqlBuilder.setLength(0) ;
     
    sqlBuilder.append( "select '1', c,b1,b2,p from CK WHERE c='"+escapeLiteral(queryString)+"' and l=2");
    sqlBuilder.append( " union select '2', c,b1,b2,p from CKU WHERE c='"+escapeLiteral(queryString)+"' and l=2 order by p limit 0, 10" );
        
    try
    {  
      isOpen   =   dbHelper.database.isOpen(); 
                          
      if (! isOpen)  dbHelper.open();
                
      resultCursor  =  dbHelper.database.rawQuery(sqlBuilder.toString(), null);  
            
    resultCursor.moveToFirst(); 
      while (! resultCursor.isAfterLast())
      {
            
        String areName       =  resultCursor.getString(0);
        String areEncoded     =  resultCursor.getString(1);
        String spellString        =  resultCursor.getString(2);
        String  enSpell        =  resultCursor.getString(3);
        if (areEncoded.equals(queryString))  
                {
          areValue  = areName + " " + areEncoded + " " + spellString + " " + enSpell; 
            
          break;
                }
        resultCursor.moveToNext();
            
      }
        
      resultCursor.close();
      
    }
    catch (Exception localException)
    {
          
      localException.printStackTrace();
        
    }
    
    return 	areValue;
    	 	 
    }
    
    //按拼音表逐段转换编码
    
  public final  String  getFirstCodes( String interfewe, String keyword,int codeLength)
    {  
      // Converts keyword piece by piece through firstEntryFor, which reads SPFA rows of type
      // interfewe and overwrites queryResults. With codeLength 1 it reads two-letter pairs: a pair
      // ending in an underscore is looked up by its first letter only when that letter is u, i, v
      // or a, and is kept as typed otherwise; any other pair must have an entry, or the whole
      // result is empty.
      String             keyword2   = "";
    	    
      if (codeLength == 1) 
      {	                      	
        for (int i = 0; i < keyword.length() / 2; i++)
        {
          String spellCode = keyword.substring(i * 2, i * 2 + 2);
          if (spellCode.charAt(1) == '_')
          {
            if (spellCode.charAt(0) == 'u' || spellCode.charAt(0) == 'i' || spellCode.charAt(0) == 'v' || spellCode.charAt(0) == 'a')
            {
              spellCode = firstEntryFor(interfewe, spellCode.substring(0, 1));
              // A one-letter result is padded with an underscore, so every pair still adds two
              // letters.
              if (spellCode.length() == 1) spellCode = spellCode + "_";
            }
          }
          else
          {
            spellCode = firstEntryFor(interfewe, spellCode);
            if (spellCode == "") return "";
          }
          keyword2 = keyword2 + spellCode;
        }
        //奇数长度时处理最后一码
        if (keyword.length() % 2 == 1)
        {
          // An odd trailing letter is looked up alone and, without an entry, is kept with an
          // underscore: a trailing x with no entry adds x_.
          String lastCode = keyword.substring(keyword.length() - 1, keyword.length());
          String spellCode = firstEntryFor(interfewe, lastCode);
          String  lastSpell = spellCode == "" ? lastCode + "_" : spellCode;
          keyword2 = keyword2 + lastSpell;
        }
        return keyword2;
      }
      // Other code lengths map each character; characters without an entry add nothing. Each
      // lookup overwrites queryResults through firstEntryFor.
      for (int i = 0; i < keyword.length(); i++)
      {
        String spellCode = firstEntryFor(interfewe, keyword.substring(i, i + 1));
        keyword2 = keyword2 + spellCode;
      }
      return   keyword2  ;
          	      	
    }
    
  //词中字是否匹配两码词条的辅助码
  public final   boolean hasFinalMatch(String word, String syllables)
    { 
		// Same test as hasCharAtPosition, but on l=2 rows and on the single b1 letter at position
		// 3.
		String wavePianChat  ="";
		sqlBuilder.setLength(0)  ;    	    
         	
    	for (int i = 0; i < word.length(); i++)    	
    	{     		
          if (wavePianChat.length() > 0) wavePianChat  =  wavePianChat + ",'"+escapeLiteral(word.substring(i,i+1))+"'";
          else  wavePianChat  =  "'"+escapeLiteral(word.substring(i,i+1))+"'";        		
    	}          	
    	wavePianChat  = "("+wavePianChat+")";
    	 
    	 sqlBuilder.append( "select  count(*) as found from CK WHERE c in " + wavePianChat + " and l=2 and substr(b1,3,1) in " + syllables + " order by p limit 0, 1");       	 
    
    	 int  findFirst=0; 	         
    	 boolean isOpen     =   false;
    	      
    	 try
    	 {  
    	   isOpen   =   dbHelper.database != null && dbHelper.database.isOpen(); 
    	   if (! isOpen)  dbHelper.open();
    	        
    	   resultCursor  =  dbHelper.database.rawQuery(sqlBuilder.toString(), null);  
    	      
    	   resultCursor.moveToFirst();
    	        
    	   findFirst=0;
    	   while (! resultCursor.isAfterLast())
    	   {
    	     findFirst =  resultCursor.getInt(0);
    	        
    	     resultCursor.moveToNext();
    	   }
    	     
    	   resultCursor.close();
    	 }
    	 catch (Exception localException)
    	 {
    	   localException.printStackTrace();
    	 }
    	   
    	 return (findFirst > 0);
    }
    
    
  //同音词句
  public final int  loadByType(String keyword, int valueFlag)
    { 
         	      
      // Loads rows whose b1 matches keyword and copies them with column 4 read as b1. valueFlag 3
      // matches by prefix: list elements through the same OR of prefix tests as loadCandidates at
      // l 2 or 3, a plain keyword by b1's first three letters at l=2. valueFlag 4 matches b1
      // exactly at l=2. Any other valueFlag leaves the builder empty.
      int  dateIndex  = 0;
    
        
      String  wavePianChat   = "";
    	   
      if (ignorePriority == 0) wavePianChat  =   " and p<"+priorityLimit;
    	
      sqlBuilder.setLength(0) ;
    	
      if  (keyword.indexOf("(")  == 0)
      { 
          if  (valueFlag == 3)
          {      	      	    	  
            String   pinsTong   = "";       	
            String   dfContents= "";
            pinsTong  = keyword.substring(1,keyword.length()-1);
                String[] array = pinsTong.split(",");
                for (int i = 0; i < array.length; i++)
                { 
            	if (i > 0) dfContents = dfContents + " or ";	
                dfContents  =  dfContents + "" + "(l in (2,3) and b1>="+array[i]+ " and b1<=" + array[i]+ "||'z' and b1 like "+array[i]+"||'%')";        	
                }          
            	 
                dfContents = "(" + dfContents + ")";	    	              	
            	//2
                sqlBuilder.append("Select distinct '1'  flag,rowid id,c,b1,b1 b2,p,l From CK where " + dfContents + wavePianChat);
                sqlBuilder.append(" union Select distinct '2'  flag,rowid id,c,b1,b1 b2,p,l From CKU where " + dfContents +  " order by p");
            	
          }
            
          else	 if  (valueFlag == 4)
          {
              // The list form of valueFlag 4 is ordered by p and limited to 120 rows.
              sqlBuilder.append(  "select '2'  flag,rowid id,c,b1,b1 b2,p,l from CKU WHERE l=2 and b1 in " +    keyword);
              sqlBuilder.append(" union select '1'  flag,rowid id,c,b1,b1 b2,p,l from CK WHERE l=2 and b1 in " + keyword +  " order by p" + " limit 0, 120" );  	
          } 
      }
        
      else	 
        {   
          if  (valueFlag == 3)
          {      	      	    	  
              sqlBuilder.append( "select '2'  flag,rowid id,c,b1,b1 b2,p,l from CKU WHERE l=2 and substr(B1,1,3) = '"+escapeLiteral(keyword)+"'");
              // The p cap is attached to the CK select only, and neither plain-keyword form adds
              // an order by, so rows come in whatever order SQLite returns them.
              sqlBuilder.append(" union select '1'  flag,rowid id,c,b1,b1 b2,p,l from CK WHERE  l=2 and substr(B1,1,3) = '"+escapeLiteral(keyword)+"'" + wavePianChat);  	
          }
                
          else if  (valueFlag == 4)
          {
              sqlBuilder.append("select '2'  flag,rowid id,c,b1,b1 b2,p,l from CKU WHERE l=2 and B1=  '"+escapeLiteral(keyword)+"'");
              sqlBuilder.append(" union select '1'  flag,rowid id,c,b1,b1 b2,p,l from CK WHERE  l=2 and B1= '"+escapeLiteral(keyword)+"'" + wavePianChat);  	
          } 
    		
        }
    	 

      boolean isOpen     =   false;
        
      try
      {  
        isOpen   =   dbHelper.database.isOpen(); 
                          
        if (! isOpen)  dbHelper.open();
                
        Cursor cursor  =  dbHelper.database.rawQuery(sqlBuilder.toString(), null);  
            
        cursor.moveToFirst();
          while (! cursor.isAfterLast())
          {
            
            String areCodes       =  cursor.getString(2);
              String spellString        =  cursor.getString(4);
              
              queryResults[dateIndex].word        =  areCodes;
              
          	// code is the first two letters of column 4, here b1; a shorter b1 throws, and the
          	// catch ends the loop. The note rule below matches loadCandidates.
          	queryResults[dateIndex].code  =  spellString.substring(0,2); 
              queryResults[dateIndex].frequency           =  cursor.getInt(5);
              queryResults[dateIndex].timestamp            =  cursor.getInt(1);
              queryResults[dateIndex].index             =  dateIndex;
              queryResults[dateIndex].value             =  cursor.getString(0);
              queryResults[dateIndex].hits             =  1;
              if (queryResults[dateIndex].hits == 1 &&  queryResults[dateIndex].word.length() == 1 && queryResults[dateIndex].code.length() <= 3)
    			{
        			 
        		   String spellString2   = cursor.getString(4);
    			   if  (fullCodeMode  ==   0)
        		   {  
    				 if  (spellString2.length() <= queryResults[dateIndex].code.length())      spellString2  =  cursor.getString(3)  ;
                   		 if  (spellString2.length()  > queryResults[dateIndex].code.length())  spellString2   = spellString2.substring(queryResults[dateIndex].code.length(),queryResults[dateIndex].code.length()+1);         			  
                   		else  spellString2 = "";		         	                      		
    				   
        		   }	     	                   		
        		   else 
        		   {		
                        if  (spellString2.length()  >= 3) spellString2  =  spellString2.substring(2,3);
               	         else 
               	         {				 
                   		   spellString2  =  cursor.getString(3);          			 
               			   if  (spellString2.length() >= 3)    spellString2  =  spellString2.substring(2,3);
                      		 else spellString2 = "" ;  				
               			  }           	        		
                          }		                          			
                          queryResults[dateIndex].note      =  spellString2;
              	        }	
              	       else  queryResults[dateIndex].note      =  ""; 	     	
                          
              dateIndex  = dateIndex  + 1;
              
              cursor.moveToNext();
              if (dateIndex  ==  encodeLength) break;
            
          }
            
          cursor.close();
          
        }
        catch (Exception localException)
        {
              
          localException.printStackTrace();
            
        }
        	
      return dateIndex;   
        	 
    }
    
   //取得字的全部拼音
  public final   String  joinPinyinFor(String paramWords)
    {
        
      boolean	 isOpen   =   false;
      String               unitValue  = "";
     
    // For each l=2 row of the character, a correlated subquery picks the py of the lowest-p SPFA
    // row with lx=1 whose sp equals that row's b2.
    String sqlString = "select c,b2, p,(select  py from spfa where lx=1 and spfa.sp=ck.b2  and p=(select min(p) from spfa a where a.sp=spfa.sp and lx=1)) py from CK WHERE c='"+escapeLiteral(paramWords)+"' and l=2";
    sqlString = sqlString + " union select c,b2, p,(select  py from spfa where lx=1 and spfa.sp=cku.b2  and p=(select min(p) from spfa a where a.sp=spfa.sp and lx=1)) py from CKU WHERE c='"+escapeLiteral(paramWords)+"' and l=2 order by p limit 0, 10";
                  
     try
    {  
      // This reads through activeDb, not dbHelper.
      isOpen   =   activeDb.database.isOpen(); 
                          
      if (! isOpen)  activeDb.open();
                
      resultCursor  =  activeDb.database.rawQuery(sqlString, null);  
            
    resultCursor.moveToFirst();
      while (! resultCursor.isAfterLast())
      {
            
        String areName       =  resultCursor.getString(0);
        
        String spellString        =  resultCursor.getString(3);
      
        if (areName.equals(paramWords))  
        {
          // Each matching row adds its py and a space, so two rows give both values separated by a
          // space, with a trailing space; a null py is appended as the text null.
          unitValue  = unitValue + spellString + " ";
        }
          
        resultCursor.moveToNext();
            
      }
        
      resultCursor.close();
      
    }
    catch (Exception localException)
    {
          
      localException.printStackTrace();
        
    }
          
     return   unitValue;
    	 
    }

  //首尾字是否匹配辅助码
  public final   boolean  hasSxfzdzMatch(String word, String syllables)
    { 
      // Only the first and last characters enter the list; a one-character word adds a single
      // entry, since both tests hit the same index.
      String wavePianChat  ="";
		sqlBuilder.setLength(0)  ;   
       
      for (int i = 0; i < word.length(); i++)    	
      {     	
      	//只取首尾两字
        if (i  == 0 || i  == word.length()-1)
        {
      		if (wavePianChat.length() > 0) wavePianChat  =  wavePianChat + ",'"+escapeLiteral(word.substring(i,i+1))+"'";
          	else  wavePianChat  =  "'"+escapeLiteral(word.substring(i,i+1))+"'";        		
      	}     
        
      }          	
      //1        	
      wavePianChat  = "("+wavePianChat+")";      
       
      // True when any l=0 row of those characters has a third or fourth b1 letter equal to a b of
      // sxfzdz rows whose z is in syllables, an SQL list spliced unescaped.
      sqlBuilder.append( "select  count(*) as found from CK WHERE l=0 and  c in " + wavePianChat  );
      sqlBuilder.append( "  and (substr(b1,3,1) in  (select sxfzdz.b from sxfzdz" + "  where  sxfzdz.z in "+syllables + ")" );
      sqlBuilder.append( " or substr(b1,4,1) in  (select sxfzdz.b from sxfzdz" + "  where  sxfzdz.z in "+syllables + "))" );
                    
   	 int  findFirst=0;      	     
   	 boolean isOpen     =   false;
               
   	 try
   	 {  
   	   isOpen   =   dbHelper.database != null && dbHelper.database.isOpen(); 
   	   
   	   if (! isOpen)  dbHelper.open();                         
   	 
   	   resultCursor  =  dbHelper.database.rawQuery(sqlBuilder.toString(), null);  
               
   	 resultCursor.moveToFirst();
   	   
   	  findFirst=0;
   	  while (! resultCursor.isAfterLast())
   	  {
   		  findFirst =  resultCursor.getInt(0); 
   	       
   	       resultCursor.moveToNext();
   	     }
   	           
   	     resultCursor.close();
   	       
   	 }
   	 catch (Exception localException)
   	 {
   	   localException.printStackTrace();
   	 }
   	            
   	 return (findFirst > 0);
   	 		
   }

  //按码型查找词句 
  public final  int  loadByPattern( String keyword, int loc)
    { 
         // Loads rows by a partial code of loc letters through activeDb, all flagged 5. A list
         // keyword matches b2 exactly at l=loc when loc is even, or b2's first loc letters at
         // l=loc+1 when it is odd.
         int  searchRun  = 0;   	 
         boolean isOpen     =   false;
         // codeLength rounds loc up to a pair count: loc 3 gives 2, and loc 4 also gives 2.
         int  codeLength  = (loc + 1)/2;
         String sqlString;
      
         if  (keyword.indexOf("(")  == 0)
        { 
          if (loc %2 == 0) 
          {      	              	
              sqlString = " Select distinct '5'  flag,rowid id,c,b1,b2,p,l From CK where b2 in " + keyword + " and  l="+loc + " order by p";
            }                
            else
            {      	              	
              // Odd loc compares a b2 prefix one letter short of the row's length: loc 3 reads l=4
              // rows.
              sqlString = " Select distinct '5'  flag,rowid id,c,b1,b2,p,l From CK where substr(b2,1,"+loc+") in " + keyword + " and  l="+(loc+1)+" order by p";
            }     		                        	
        }
      else
        if (loc > 2) 
        {   
          String   keyword2   = "";
          String   keyword3   = "";
                
          if  (keyword.indexOf("_") > 0)
          {    
            keyword2  =  keyword.replace("_","a");
            keyword3  =  keyword.replace("_","z");             	  
          }  	            	
          else {keyword2 =   keyword;  keyword3 = keyword;}   
                
          // For loc above 2 the range and LIKE test pick prefixes at l=codeLength*2, so loc 3 and
          // loc 4 both read l=4 rows.
          sqlString = "select '5'  flag,rowid id,c,b1,b2,p,l from CK WHERE B2 >= '"+escapeLiteral(keyword2)+"' and B2 <= '"+escapeLiteral(keyword3)+"zzzzzzzz'" + " and  l="+(codeLength*2)+" and b2 like '" + escapeLiteral(keyword) + "%' order by p"; 	                  		
        }           
          
        else 
        {                      
          // Short codes swap b1 and b2 in the select, so column 4 is b1 and code is cut from b1;
          // both forms stop at 100 rows.
          if  (keyword.length() == 1 ||  keyword.length() == 2 &&  keyword.indexOf("_") > 0) 
            {
                keyword  = keyword.replace("_","");          	
                sqlString = "select '5'  flag,rowid id,c,b2 b1,b1 b2,p,l from CK WHERE p<"+priorityLimit+" and B2 >= '"+escapeLiteral(keyword)+"' and B2 like '" +escapeLiteral(keyword)+ "%' and l=1  order by p" + " limit 0, 100";
              }
                
            else 
              {	  
              sqlString = "select '5' flag,rowid id,c,b2 b1,b1 b2,p,l from CK WHERE B2='"+escapeLiteral(keyword)+"' and l=2" + "  order by p" + " limit 0, 100";                 	
            }
            
          }
        
         try
         {  
           isOpen   =   activeDb.database != null && activeDb.database.isOpen(); 
           
           if (! isOpen)  activeDb.open();
                                 
           Cursor cursor  =  activeDb.database.rawQuery(sqlString, null);  
                                  
         cursor.moveToFirst();
           
         searchRun = 0;
           while (! cursor.isAfterLast())
           {
                   
             String areCodes       =  cursor.getString(2);
             String spellString         =  cursor.getString(4);
             
             queryResults[searchRun].word        =  areCodes;
             // code is the first loc letters of column 4. note is not assigned here, so each
             // record keeps the note from an earlier load.
             queryResults[searchRun].code    =  spellString.substring(0,loc);
             queryResults[searchRun].frequency           =  cursor.getInt(5);
             queryResults[searchRun].timestamp            =  cursor.getInt(1);
             queryResults[searchRun].index             =  searchRun;
             queryResults[searchRun].value             =  cursor.getString(0);
             queryResults[searchRun].hits             =  1;
             
             searchRun  = searchRun  + 1;
             cursor.moveToNext();
             if (searchRun == encodeLength)  break;
                
           }
                       
           cursor.close();
           
         }
         catch (Exception localException)
         {
               
           localException.printStackTrace();
              
         }
                      
         return searchRun;  	 
                 
    }
    
  //查找英文候选
  public final  int  loadEnglishCandidates( String keyword,String separator)
    {   
        
      // Finds English words starting with keyword: findRowId gives a starting rowid in englishDb's
      // CK table, and CKU adds words in the range from keyword to keyword followed by z letters.
      // Columns here are 0 flag, 1 rowid, 2 c, 3 p, and the ORDER BY p, c and LIMIT 20 apply to
      // the whole union.
      int result      = 0;
        
      String      keyword2          = "";
      keyword.toUpperCase();
        
      long rowId             =  findRowId(keyword );
      // A rowid of 0 or -1 drops the CK part, leaving only the CKU select.
      if (rowId > 0)
      {
        // Tests rowids from rowId to rowId+40 inclusive, at most 41 rows, with a c prefix filter.
        keyword2  = "select '3'  flag,rowid id,c,p from CK WHERE rowid >= "+rowId+" and rowid<= "+(40L+rowId) +" and c like '" + escapeLiteral(keyword)+"%'";     
          keyword2  = keyword2  + " union";  
      }
        
      keyword2  = keyword2  + " select '4'  flag,rowid id,c,p from CKU WHERE c >= '"+escapeLiteral(keyword) + "' and c <= '"+escapeLiteral(keyword) + "zzzzzzzz' and c like '" + escapeLiteral(keyword)+"%' order by p,c" + " limit 0,20";
        
        try
        {
          englishDb.open();
            
          Cursor cursor  =  englishDb.database.rawQuery(keyword2, null);  
            
        cursor.moveToFirst();
          while (! cursor.isAfterLast())
          {
              
            String areCodes       =  cursor.getString(2);
              // Words shorter than separator are skipped without using a slot. A word exactly as
              // long as separator has its p lowered by 2 when p is above 2, so it sorts earlier: p
              // 5 becomes 3.
              if (areCodes.length() >= separator.length())
              {
                    
              queryResults[result].word     =  areCodes;
              queryResults[result].code   = areCodes;
              
              queryResults[result].frequency           =  cursor.getInt(3);
              
              if ( queryResults[result].word.length() == separator.length() && queryResults[result].frequency  > 2) queryResults[result].frequency  = queryResults[result].frequency - 2;
              
              queryResults[result].timestamp      =  cursor.getInt(1);
              queryResults[result].index       =  result;
              queryResults[result].value      =  cursor.getString(0);
              queryResults[result].hits        =  1;
              result =   result + 1;
              
              }
              cursor.moveToNext();
              if (result == encodeLength) break;
            
          }
            
          cursor.close();
          
        }
        catch (Exception localException)
        {
              
          localException.printStackTrace();
            
        }
        
      return result;
    }
    
   
  //取得字的辅助码
  public final   String  firstFinalOf( String queryString)
  { 
	  // Returns the third and fourth b1 letters of the lowest-p l=2 row of a character with a
	  // non-empty b2, from CK or CKU, or empty when there is none.
	  String  unitValue     =  ""; 
        
      String sqlString = "select substr(b1,3,2) fzm ,c,p from CK WHERE c='"+escapeLiteral(queryString)+"' and l=2 and (b2 is not null and b2<>'') ";
      sqlString = sqlString + " union select substr(b1,3,2) fzm,c,p from CKU WHERE c='"+escapeLiteral(queryString)+"' and l= 2 and (b2 is not null and b2<>'')  order by p limit 0, 10";
      
      boolean isOpen     =   false;
         
       try
       {  
           isOpen   =   dbHelper.database.isOpen(); 
                               
           if (! isOpen)  dbHelper.open();
                     
           resultCursor  =  dbHelper.database.rawQuery(sqlString, null);  
                 
         resultCursor.moveToFirst();
           
           while (! resultCursor.isAfterLast())
           {
                  
             String areName       =  resultCursor.getString(0);
             String  areEncoded    =  resultCursor.getString(1);
           
             // The value is stored before the comparison, so if no row's c equals queryString the
             // result is the last row read rather than empty.
             unitValue  = areName;
             if (areEncoded.equals(queryString)) break;
                    
             resultCursor.moveToNext();
                 
           }
                       
           resultCursor.close();
           
       }
       catch (Exception localException)
       {
             
         localException.printStackTrace();
            
       }
       
       return 	unitValue;
  	 
    }
     
    //按前缀查找英文词
  public final   int  loadEnglishPrefix( String keyword,String separator)
  { 
	  // Same copying rules as loadEnglishCandidates, without the rowid anchor. A list keyword is
	  // used as the whole WHERE condition; otherwise underscores become a and z in the range
	  // bounds and stay single-letter wildcards in LIKE. The union is ordered by p then c and
	  // limited to 50 rows.
	  int result    = 0;
	  
	  String    sqlString  = "";
       
	  if (keyword.indexOf("(") == 0)
      {
         sqlString  = "select '4'  flag,rowid id,c,p from CKU WHERE "+keyword  ;
         sqlString  = sqlString + " union select '3'  flag,rowid id,c,p from CK WHERE "+keyword +" order by p,c"  + " limit 0, 50";
      }
        
      else  
      {  
    	String  minCodes; 
    	String  maxCodes; 
    	  
    	  if  (keyword.indexOf("_") > 0)
    	  { 
    	    minCodes = keyword.replace("_","a");
    	    maxCodes = keyword.replace("_","z");             	  
    	  }  	            	
    	  else { minCodes = keyword; maxCodes = keyword;}
          
      sqlString  = "select '4'  flag,rowid id,c,p from CKU WHERE c >= '"+escapeLiteral(minCodes)+"' and c <= '"+escapeLiteral(maxCodes)+"zzzzzzzz' and c like '" + escapeLiteral(keyword) + "%'" ;
          
      sqlString  = sqlString + " union select '3'  flag,rowid id,c,p from CK WHERE c >= '"+escapeLiteral(minCodes)+"' and c <= '"+escapeLiteral(maxCodes)+"zzzzzzzz' and c like '" + escapeLiteral(keyword) + "%'" + " order by p,c" + " limit 0, 50" ;
      }
      
        try
        {
          englishDb.open();
            
          Cursor cursor  =  englishDb.database.rawQuery(sqlString, null);  
            
        cursor.moveToFirst();
          
          result    = 0;
          while (! cursor.isAfterLast())
          {
              
            String areCodes       =  cursor.getString(2);
              if (areCodes.length() >= separator.length())
              {
                    
              queryResults[result].word     =  areCodes;
              queryResults[result].code   = areCodes;
              
              queryResults[result].frequency           =  cursor.getInt(3);
              
              if ( queryResults[result].word.length() == separator.length() && queryResults[result].frequency  > 2) queryResults[result].frequency  = queryResults[result].frequency - 2;
              
              queryResults[result].timestamp      =  cursor.getInt(1);
              queryResults[result].index       =  result;
              queryResults[result].value      =  cursor.getString(0);
              queryResults[result].hits        =  1;
              result =   result + 1;
              
              }
              cursor.moveToNext();
              if (result == encodeLength) break;
            
          }
            
          cursor.close();
          
        }
        catch (Exception localException)
        {
              
          localException.printStackTrace();
            
        }
        
      return result;
    }
    
   
    
  //取得字的声韵辅助码
  public final   String  getSxfzdzFor( String queryString)
  { 
	  String  unitValue  = ""; 
        
      // Joins each l=0 row of the character to sxfzdz where b equals the third b1 letter, and
      // collects the distinct z values in sxfzdz rowid order, at most 10: z values a and b give
      // ab.
      String sqlString = "select distinct sxfzdz.z,c from  ck,sxfzdz  where l=0  and substr(ck.b1,3,1)=sxfzdz.b and c='"+escapeLiteral(queryString)+"'";
      sqlString = sqlString + " order by sxfzdz.rowid  limit 0, 10";
      
      boolean isOpen     =   false;
           
         try
         {  
             isOpen   =   dbHelper.database.isOpen();  
                                 
             if (! isOpen)  dbHelper.open();
                       
             resultCursor  =  dbHelper.database.rawQuery(sqlString, null);  
                   
           resultCursor.moveToFirst();
             
             while (! resultCursor.isAfterLast())
             {
                    
               String areEncoded     =  resultCursor.getString(1);
             
               // Only rows whose c equals queryString add their z value.
               if (areEncoded.equals(queryString))
            	   unitValue  = unitValue + resultCursor.getString(0);
                      
               resultCursor.moveToNext();
                   
             }
                         
             resultCursor.close();
             
         }
         catch (Exception localException)
         {
               
           localException.printStackTrace();
              
         }
         
         return unitValue;
         
    }
    
    
    
    //查找字词的编码
    
  public final  String   lookupFirstChar( String encodeWords, int entered)
  { 
      
    sqlBuilder.setLength(0) ;        	
    int           findFirst  = 0;
      
    // A single character is looked up at l=2 in CK only; a longer text at l equal to twice its
    // length in CK and CKU, so three characters read l=6.
    if (encodeWords.length() <= 1)
    {
      sqlBuilder.append("select '1'  flag,rowid,c,b1,b2 ,p,l from CK WHERE c='"+escapeLiteral(encodeWords)+"' and l=2 order by p limit 0, 1");
    }
    else
    {      	  
      int  potentialLength = encodeWords.length()*2;
      sqlBuilder.append("select '1'  flag,rowid,c,b1,b2,p,l from CK WHERE  c = '"+escapeLiteral(encodeWords)+"' and l = " + potentialLength);
      sqlBuilder.append(" union select '2'  flag,rowid,c,b1,b2,p,l from CKU WHERE  c = '"+escapeLiteral(encodeWords)+"' and l = " + potentialLength + " order by p" + ""); 	  	
    }
        
      boolean isOpen     =   false;
           
        try
        {  
            isOpen   =   dbHelper.database != null && dbHelper.database.isOpen();  
                    
            if (! isOpen)  dbHelper.open();
                      
            resultCursor  =  dbHelper.database.rawQuery(sqlBuilder.toString(), null);  
                  
          resultCursor.moveToFirst();
            
            while (! resultCursor.isAfterLast())
            {
                    
        	  String areName	 =  resultCursor.getString(2);
            String areEncoded     =  resultCursor.getString(4);
                        
            // Only a row whose c equals the text is used; the first such row in p order wins and
            // ends the loop.
            if (areName.equals(encodeWords))
            {
            	  // Writes queryResults[0]. entered 0 returns the text itself; any other value returns
            	  // its b2 code.
            	  if (entered  == 0)  queryResults[0].word = areName;
                  else	  queryResults[0].word  = areEncoded;
                  queryResults[0].code       =  encodeWords;
                  queryResults[0].frequency           =  resultCursor.getInt(5);
                  queryResults[0].timestamp            =  resultCursor.getInt(1);
                  queryResults[0].index             =  0;
                  queryResults[0].value             =  resultCursor.getString(0);
                  
                  findFirst  = 1;
                  break;
                
                }
                resultCursor.moveToNext();
                    
              }
                          
              resultCursor.close();
              
            }
            catch (Exception localException)
            {
                  
              localException.printStackTrace();
                
              findFirst  = 0;
            }
          
          // Returns empty when no row matched or an error occurred; otherwise
          // queryResults[0].word, which stays filled for the caller.
          return   findFirst > 0 ? queryResults[0].word:"";
         
    }
    
  
  //查找按键的数据
    
  public final   int  loadSpellEntries(String interfewe, String keyword)
    { 	    	 
      // Loads SPFA rows of type interfewe whose py equals keyword, or is in the list when keyword
      // starts with '('; word takes sp and code takes py. Columns here are 0 flag, 1 id, 2 lx, 3
      // py, 4 sp, 5 p.
      int  dateIndex  = 0;
      sqlBuilder.setLength(0) ;
        
      if  (keyword.indexOf("(") == 0)
    {
          sqlBuilder.append(  "select distinct 'p' flag,1 id,lx,py,sp,p from SPFA WHERE lx='"+escapeLiteral(interfewe)+"'"+ " and py in "+keyword  + " order by p" + "");
    }
        
    else       
    {   
      // When this scheme condition holds, ch, sh and zh are answered without a query by one
      // record: word c_h_, s_h_ or z_h_, code the keyword, frequency 25, timestamp 0. The counters
      // are arranged so the record lands at index 0 and 1 is returned; any other keyword gets 0
      // here and falls through to the SPFA query.
      if (chFlag == 1 && SelectionRepeatTaskAlt == 1 && spellMode ==  1 && (schemeKey.equals("1") ||  schemeKey.equals("b") ||  schemeKey.equals("c"))) 
      {	      		 
        int  result = 1;
        
        if (keyword.equals("ch"))
        { 
          	queryResults[0].word         = "c_h_";
          	queryResults[0].code         =  keyword;
          	queryResults[0].frequency         =  25;
          	queryResults[0].timestamp         =  0L;
          	queryResults[0].index          =  0;
          }
          else  result = 0;
            
          if (keyword.equals("sh"))
          {  
          	queryResults[result].word        =  "s_h_";
          	queryResults[result].code        =  keyword;
          	queryResults[result].frequency         =  25;
          	queryResults[result].timestamp         =  0L;
          	queryResults[result].index         =  result;
                
          	result  = result + 1; 	
          }
            
          if (keyword.equals("zh")) 
          { 
            	queryResults[result].word         = "z_h_";
            	queryResults[result].code         =  keyword;
            	queryResults[result].frequency         =  25;
            	queryResults[result].timestamp         =  0L;
            	queryResults[result].index          =  result;
                
            dateIndex   = result + 1; 
          }
            
          else  dateIndex   = result;   
            
          // These shortcut records set only word, code, frequency, timestamp and index; value,
          // hits and note keep earlier contents.
          if (dateIndex > 0) return dateIndex;   
            
        }
            
          sqlBuilder.append(  "select 'p' flag,id,lx,py,sp,p from SPFA WHERE lx='"+escapeLiteral(interfewe)+"'"+ " and py='"+escapeLiteral(keyword)+"'" + " order by p" + "");
          
      }
        
      boolean isOpen     =   false;
        
      try
      {  
        isOpen   =   activeDb.database != null && activeDb.database.isOpen(); 
                          
        if (! isOpen)  activeDb.open();
                 
        resultCursor  =  activeDb.database.rawQuery(sqlBuilder.toString(), null);  
        
        resultCursor.moveToFirst();
          
        dateIndex   = 0;
        while (! resultCursor.isAfterLast())
          {
        	// frequency takes p and timestamp the id, which the list form fixes at 1.
        	String areCodes       =  resultCursor.getString(4); 
        	 
        	String spellString        =  resultCursor.getString(3);
              
              queryResults[dateIndex].word        = areCodes;
              queryResults[dateIndex].code        = spellString;
              queryResults[dateIndex].frequency          =  resultCursor.getInt(5);
              queryResults[dateIndex].timestamp           =  resultCursor.getInt(1);
              queryResults[dateIndex].index          =  dateIndex; 
              dateIndex  = dateIndex  + 1; 
              resultCursor.moveToNext();
          }
            
          resultCursor.close();
          
      }
      catch (Exception localException)
      {
            
        localException.printStackTrace();
          
      }  
    	 
      return dateIndex;     	 
        
    }
    
  //取得词句每个字的前二码
  public final   String  joinFirstCodes(String queryString)
  { 
    // Concatenates findFirstCode's two letters for each character, skipping characters without
    // one: if only the first of two characters has the code xy, the result is xy. Each call reuses
    // sqlBuilder and resultCursor.
    String           unitValue =  ""; 
    String             areCodes  =  "";
    int  n = queryString.length(); 
    for (int i = 0; i < n; ++i) 
    {
    	
      String areValue  =  queryString.substring(i,i+1);
        
      String        ensSpell  =  findFirstCode(areValue);
    	
      if  (ensSpell.length() > 0 ) 
        {
      	unitValue = unitValue + ensSpell;
        areCodes	= areCodes + areValue;
        }	
        
    }
    	
    return 	unitValue;
    	 
    }
    
  /**
   * Loads SPFA rows of type interfewe for keyword, adding SPFAU rows when userFlag is 1, boostFlag
   * is 0 and interfewe is 1; SPFAU rows get a fixed p of 10. The p cap applies to the SPFA part
   * only, and only when ignorePriority is 0.
   */
  public final  int  loadSpellCandidates(  String interfewe, String keyword)
    {
    	 	
      int  dateIndex  = 0;
        
      sqlBuilder.setLength(0) ;
      String wavePianChat  ="";
      
      if (ignorePriority == 0) wavePianChat  =  " and p<"+priorityLimit;
            
      if  (keyword.indexOf("(") == 0)
    {
          
        // A list keyword is spliced unescaped after py in. The list form uses distinct and a
        // constant id of 1 for SPFA rows, while SPFAU rows carry their rowid.
        sqlBuilder.append(  "select distinct 'p' flag,1 id,lx,py,sp,p,length(py) l,length(py)*100 ll from SPFA WHERE lx='"+escapeLiteral(interfewe)+"'"+ " and py in "+keyword  + wavePianChat);
          
          if (userFlag ==  1 && boostFlag == 0 && interfewe.equals("1") )
          {
            sqlBuilder.append(  " union select distinct 'p' flag,rowid,lx,py,sp,10,length(py) l,length(py)*100 ll from SPFAU WHERE lx='"+escapeLiteral(interfewe)+"'"+ " and py in "+keyword );
          }
          
          // ll is length(py)*100, so a shorter py sorts first whatever its p: a one-letter py (ll
          // 100) comes before a two-letter py (ll 200) even when its p is higher.
          sqlBuilder.append(   " order by ll,p asc" + "");
    }
        
    else       
    {   
          sqlBuilder.append(  "select 'p' flag,id,lx,py,sp,p,length(py) l,length(py)*100 ll from SPFA WHERE lx='"+escapeLiteral(interfewe)+"'"+ " and py='"+escapeLiteral(keyword)+"'" + wavePianChat);
        
          if (userFlag ==  1 && boostFlag == 0 && interfewe.equals("1"))
          {
              sqlBuilder.append(  " union select distinct 'p' flag,rowid,lx,py,sp,10,length(py) l,length(py)*100 ll from SPFAU WHERE lx='"+escapeLiteral(interfewe)+"'"+ "  and py='"+escapeLiteral(keyword)+"'" );
          }
        
          sqlBuilder.append(   " order by ll,p asc" + "");
                
        }
      
      boolean isOpen     =   false;
      
      SqliteDbHelper database2;
      
      // gSrflx 7 reads dbHelper instead of activeDb.
      if (gSrflx ==  7)	database2 = dbHelper;
      else database2  = activeDb;
        
      try
      {  
        isOpen   =   database2.database != null && database2.database.isOpen(); 
                          
        if (! isOpen)  database2.open();
                 
        Cursor cursor  =  database2.database.rawQuery(sqlBuilder.toString(), null);  
        
        cursor.moveToFirst();
          
        dateIndex   = 0;
        while (! cursor.isAfterLast())
          {
        	String areCodes       =  cursor.getString(4); 
        	 
        	String spellString        =  cursor.getString(3);
              
              queryResults[dateIndex].word        = areCodes;
              queryResults[dateIndex].code        = spellString;
              queryResults[dateIndex].frequency          =  cursor.getInt(5);
              queryResults[dateIndex].timestamp           =  cursor.getInt(1);
              queryResults[dateIndex].index          =  dateIndex;
              // hits takes column 6, length(py): a three-letter py gives 3.
              queryResults[dateIndex].hits           = cursor.getInt(6); 
              dateIndex  = dateIndex  + 1; 
              cursor.moveToNext();
          }
            
          cursor.close();
          // A successful query returns from inside the try; the return after the catch is reached
          // only on an error, with the rows copied before it.
          return dateIndex;
          
      }
      catch (Exception localException)
      {
            
        localException.printStackTrace();
          
      }  
        
      return dateIndex;     	 
        
    }
    
  //向英文词库插入词
    
  public final  void insertByLength(String paramString)
  { 
          
      // Adds a word to englishDb's cku table as two positional values, the word and its length, so
      // hello stores 5.
      int rowId = paramString.length();
      
      String queryString  =  "insert into  cku values(?,?)"; 
           
        try  {  
         dbHelper.database.isOpen();   
         
         englishDb.open();
         englishDb.database.execSQL(queryString, new Object[] {paramString, rowId});  
            
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
          
  }

  //取得拼音全拼    
  public final   String  expandPinyin(String queryString)
  { 
        
	// Texts shorter than 2 or longer than 6 letters come back unchanged without a query.
	if  (queryString.length() < 2 || queryString.length() > 6) return queryString;
      
    if (pinyinCache.get(queryString) != null)  
    {
    	
    	queryString =  (String)pinyinCache.get(queryString);
    	
    	return queryString;
    	
    }
		
    sqlBuilder.setLength(0) ;
    // Collects the sp values of SPFA rows with lx 'b' and py equal to the input, then reads their
    // lx=1 rows ordered by p; the first py with the same length as the input is taken.
    sqlBuilder.append( "select py  From  SPFA "
    		+ "where lx=1 and sp in (Select sp From SPFA where lx='b' and py='"+escapeLiteral(queryString)+"') order by p" + "");
    
    boolean isOpen     =   false;
    String areValue = null;
    
    try
    {  
      isOpen   =   (dbHelper.database != null && dbHelper.database.isOpen()); 
                          
      if (! isOpen)  dbHelper.open();
                
      resultCursor  =  dbHelper.database.rawQuery(sqlBuilder.toString(), null);  
            
    resultCursor.moveToFirst();
      
    while (! resultCursor.isAfterLast())
      {
        String areCodes  =  resultCursor.getString(0);
             
        resultCursor.moveToNext();
        
        // moveToNext runs before the check, but the value tested is the one read just before it.
        if  (areCodes.length() == queryString.length()) {areValue  = areCodes; break;}
      }
        
      resultCursor.close();
      
    }
    catch (Exception localException)
    {
          
      localException.printStackTrace();
        
    }
      
    if  (areValue != null  && areValue.length() == queryString.length()) 
    {
    	
    	// Only a found value is cached; a miss returns the input and repeats the query on the next
    	// call.
    	pinyinCache.put(queryString,areValue);
    	
    	queryString = areValue;
    }
    
    return queryString;
    	 
    }
    
  //取得拼音简拼
  public final   String  firstSpellFor( String prefFile, String separator)
  { 
        
    // Writes SPFA rows of type prefFile with sp equal to separator into queryResults, py as word,
    // and returns the first word. A separator longer than 2 letters returns empty at once; if no
    // row matches, the return is whatever word queryResults[0] already held.
    String  firstPinYin  =  ""; 
      
    if  (separator.length() > 2)  return firstPinYin;
      
    sqlBuilder.setLength(0) ;
    
    sqlBuilder.append("select 'p' flag,id,lx,py,sp,p from SPFA WHERE lx='"+escapeLiteral(prefFile) + "'" + " and sp='"+escapeLiteral(separator) + "'" + " order by p" + "");
        
    boolean isOpen     =   false;
    
    try
    {  
      isOpen   =   (dbHelper.database != null && dbHelper.database.isOpen()); 
                          
      if (! isOpen)  dbHelper.open();
                
      resultCursor  =  dbHelper.database.rawQuery(sqlBuilder.toString(), null);  
            
    resultCursor.moveToFirst();
      
      int  start    = 0;
      while (! resultCursor.isAfterLast())
      {
        String ensSpell  =  resultCursor.getString(3);
              
        queryResults[start].word        = ensSpell;
            
        queryResults[start].code        = separator;
        queryResults[start].frequency          =  resultCursor.getInt(5);
        queryResults[start].timestamp           =  resultCursor.getInt(1);
        queryResults[start].index          =  start;
        
        start  = start  + 1;
              
        resultCursor.moveToNext();
            
      }
        
      resultCursor.close();
      
    }
    catch (Exception localException)
    {
          
      localException.printStackTrace();
        
    }
       
    return 	 queryResults[0].word;
    	 
    }
    
    
    
    //是否存在
  public final String   firstEntryFor( String interfewe, String keyword)
  { 
     // Goes through loadSpellEntries, so it overwrites queryResults, including for the ch, sh and zh
     // shortcut.
     long  result =	loadSpellEntries(interfewe,keyword);
     
     return result  > 0 ? queryResults[0].word  : ""	 ;
  }
    
  //添加词句
  public final   void  addEntryForText(String queryString)
    { 
    
      // The text goes in as insertWordRow's phraseCodes and its lowercased joined codes as
      // phraseContents, so the text lands in c and the codes in b2.
      String 	phraseCodes  =  joinFirstCodes(queryString);
      
        insertWordRow(queryString,phraseCodes.toLowerCase());
        
    }
    
    
  public final   int  existsFlag(String phraseCodes, String phraseContents)
    {  
        
      sqlBuilder.setLength(0); 
      // The union collapses equal c values, so the count is 1 when the pair exists in CKU, CK or
      // both, and 0 otherwise; a failed query also returns 0.
      sqlBuilder.append( "select count(*) found from (select c from cku where c= ? and b2=?");
      sqlBuilder.append( " union select c from ck where c= ? and b2=?)");
      
      int  findFirst=0;
      boolean isOpen     =   false;
      
      try
      {  
          isOpen   =   dbHelper.database.isOpen() ; 
                              
          if (! isOpen)  dbHelper.open();
                
          resultCursor  =  dbHelper.database.rawQuery(sqlBuilder.toString(),
              new String[] {phraseCodes, phraseContents, phraseCodes, phraseContents});  
              
        resultCursor.moveToFirst();
          
          while (! resultCursor.isAfterLast())
          {
              findFirst = resultCursor.getInt(0);
              break;
          }
            
          resultCursor.close();
          
      }
      catch (Exception localException)
      {
            
        localException.printStackTrace();
          
      }
        
      return (findFirst > 0)  ? 1 : 0;  
        
    }
    
    
  //插入用户词句
  public final   void   insertWordRow(String phraseCodes, String phraseContents)    
    { 
      if  (phraseContents.length() == 0)return;
        
      // Contents longer than maxWordLength are cut before the duplicate check, so the check and
      // the insert see the same value.
      if (phraseContents.length() > maxWordLength)  phraseContents  = phraseContents.substring(0,maxWordLength);
       
      if  (existsFlag(phraseCodes,phraseContents) == 1) return;
        
      
      // The first value is always replaced: autoLength 1 uses computeOffset of the contents
      // length; otherwise codes of two letters or fewer give 12 + extraOffset + code length,
      // longer codes 4 + extraOffset + code length. With extraOffset 0, codes ab give 14. The
      // value is then kept at 2 or more.
      int Graduatefrequency  =   4  +phraseContents.length()*2; 
      if (autoLength ==  1)  Graduatefrequency = computeOffset(phraseContents.length());
      else if  (phraseCodes.length() <= 2) Graduatefrequency  =  12 + extraOffset+phraseCodes.length(); 
      else   Graduatefrequency  = 4 + extraOffset+phraseCodes.length();
      if (Graduatefrequency < 2) Graduatefrequency = 2;
      
      int phraseLength  =  phraseContents.length();
       
      String   phraseSpells  = "";
      //四码方案组成四码词条    
     if (engineMode() == 1)
     {   
      // engineMode() 1 builds b1 from contents letters: length 4 takes the first three, length 6
      // and above takes indexes 0, 2 and 4. Length 6 then appends index 5 when splitMode is 0, or
      // rebuilds as indexes 0, 1, 2, 4 otherwise, and length 8 and above appends the
      // second-to-last letter. abcdef gives acef or abce, abcdefgh gives aceg, and length 5 or
      // below 4 leaves b1 empty.
      if (phraseLength == 4)
      {
      phraseSpells = phraseContents.substring(0,3);
      }
      else if (phraseLength  >= 6)
      {
        for (int i = 0; i < 6; i= i+2)    phraseSpells = phraseSpells + phraseContents.substring(i,i+1);
      }
      
      if (phraseLength ==  6)
      { 
    	 if  (splitMode  == 0)  	  
    	 phraseSpells  = phraseSpells + phraseContents.substring(5,6);    	            	            	  
    	 else phraseSpells  = phraseSpells.substring(0,1) + phraseContents.substring(1,2)+ phraseSpells.substring(1,3);
      }
      else if (phraseLength >= 8)
      {
        phraseSpells  = phraseSpells + phraseContents.substring(phraseLength-2,phraseLength-1);
     } 	 
    
    }
    
    else {
    //六码方案组成六码词条
    if (phraseLength >=4 &&  phraseLength <= 8)
    {
      // Other modes take every other letter of the first six for lengths 4 to 8: abcd gives ac, an
      // eight-letter value gives the letters at 0, 2 and 4; other lengths leave b1 empty.
      int length = phraseLength;
    	//大于六码取前六码组成六码词条 
    	if (phraseLength>6) length = 6;
      phraseSpells = "";
      for (int i = 0; i < length; i= i+2)  phraseSpells = phraseSpells + phraseContents.substring(i,i+1);
    }
    }
      
      String sqlString  =  "insert into  cku values(?,?,?,?,?)"; 
      
      //数据库没打开打开
        boolean isOpen   =   false;
        
        try  {          
          
        isOpen   =   dbHelper.database.isOpen() ; 
            
            if (! isOpen)  dbHelper.open();
             
         // Positional values: phraseCodes, the built b1, the contents, the starting p, and the
         // contents length.
         dbHelper.database.execSQL(sqlString,
             new Object[] {phraseCodes, phraseSpells, phraseContents, Graduatefrequency, phraseLength});  
            
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
      
    }
   
  //插入拼音词句    
  public final   void   insertPinyinRow(String str1, String str2)    
    { 
      // Like insertWordRow, but the contents are cut to maxPhraseLength, and the duplicate check
      // runs before underscores become z, so a_bc is checked as a_bc and stored as azbc.
      if (str2.length() == 0 ) return;  
        
      if (str2.length() > maxPhraseLength)  str2  = str2.substring(0,maxPhraseLength);
       
      if   (existsFlag(str1,str2) == 1) return;      
              
      // Starts 2000 below computeOffset: length 4 with extraOffset 0 gives 14000. Length 2 uses
      // baseOffset/2, and any value at or below 1 becomes 2.
      int Graduatefrequency  = computeOffset(str2.length()) - 2000;
      if  (str2.length() == 2) Graduatefrequency  = baseOffset/2;
      if (Graduatefrequency <= 1 ) Graduatefrequency = 2;
       
      str2  = str2.replaceAll("_","z");       
      int rowId = str2.length();
       
      String   phraseSpells  = "";
       
      //组成拼音词条
      if (engineMode() == 1)
      {   
        // b1 follows the engineMode() 1 rule of insertWordRow with the splitMode 0 form: azbc
        // gives azb, and azbcde gives abde.
        if (rowId == 4)
        {
          phraseSpells = str2.substring(0,3);
        }
        else if (rowId  >= 6)
        {
          for (int i = 0; i < 6; i= i+2)    phraseSpells = phraseSpells + str2.substring(i,i+1);
        }
        
        if (rowId ==  6)
        { 
          phraseSpells  = phraseSpells + str2.substring(5,6);  
        }
        else if (rowId >= 8)
        {  
          phraseSpells  = phraseSpells + str2.substring(rowId-2,rowId-1);
        } 	 
      }
          
      else {
        	  
      if (rowId >=4 &&  rowId <=8)
      {
        int length = rowId;
      	//大于六码取前六码组成六码词条 
      	if (rowId>6) length = 6;
       
      for (int i = 0; i < length; i= i+2) phraseSpells = phraseSpells + str2.substring(i,i+1); 
      }
          
      }
      
      String queryString  =  "insert into  cku values(?,?,?,?,?)"; 
       
      //数据库没打开打开
        boolean isOpen   =   false;
        
        try  { 
        isOpen   =   (dbHelper.database.isOpen()) ; 
            
            if (! isOpen)  dbHelper.open();
             
         dbHelper.database.execSQL(queryString,
             new Object[] {str1, phraseSpells, str2, Graduatefrequency, rowId});  
            
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
      
    }	
  public  final void addSpfaEntry(String py, String sp)
    {
      boolean isOpen =false ;  	
      int  id =  0;
      
      try
      {
    	  isOpen =  dbHelper.database.isOpen() ; 
          
          if (! isOpen)  dbHelper.open();
            
          // max(abs(id)) over SPFA; an empty table yields null, read as 0, so the first id is 1. A
          // failed read also leaves 0.
          Cursor cursor  =  dbHelper.database.rawQuery("select max(abs(id)) id from spfa", null);  
            
        cursor.moveToFirst();
          
          if (! cursor.isAfterLast())
          {
            id = cursor.getInt(0);
          }
            
          cursor.close();
          
      }
      catch (Exception localException)
      {
          
        localException.printStackTrace();
        
      } 
      
      id = id + 1;
      
      // New rows get lx '9' and p 10; clearSpfaUser removes exactly the lx '9' rows, and
      // resetSpfaPriorities rewrites their p.
      String  sqlString = "insert into spfa (id,lx,py,sp,p) values(?,'9',?,?,10)"; 
      
      try  {          
        
        isOpen   =   (dbHelper.database.isOpen()) ; 
            
            if (! isOpen)  dbHelper.open();
          
         dbHelper.database.execSQL(sqlString, new Object[] {id, py, sp});  
            
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
 
    }

  /**
   * Same choice as the constructor. It must be called again when engineMode() changes, because
   * attach does not rebuild activeDb.
   */
  final void  selectDatabase()
  { 
      if   ((engineMode()  > 1)) activeDb = dbHelper;
      else 
      { 
      	activeDb =     new SpecialDatabase(storageMode); 
      }
   }
  public  final void clearEmptyCodes()
  {  try  {          
           
       boolean  isOpen   =   dbHelper.database.isOpen() ; 
             
              if (! isOpen)  dbHelper.open(); 
        	    
         // Removes every CKU row with an empty b2, the rows lookupInput reads.
         dbHelper.database.execSQL( "delete from cku where b2=''");
             
      }
      catch (Exception localException)
      {
          localException.printStackTrace();
      }
    
  }
  public  final void clearSpfaUser()
  {   
	  try  {          
	           
     boolean  isOpen   =   dbHelper.database.isOpen() ; 
               
          if (! isOpen)  dbHelper.open(); 
          	    
           dbHelper.database.execSQL( "delete from SPFA WHERE lx='9' ");
               
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
    
  }
  public  final void resetSpfaPriorities()
  {   
	  try  {          
	           
     boolean  isOpen   =   dbHelper.database.isOpen() ; 
               
          if (! isOpen)  dbHelper.open(); 
          	    
           // Each lx '9' row takes the lowest p among lx '1' rows with the same sp; where there is
           // none the subquery yields null, and the next statement sets those rows to 25, so the
           // two must run in this order.
           dbHelper.database.execSQL( "update  spfa set p=(select min(p) from spfa  a where lx='1' and a.sp=spfa.sp)  where lx='9'");
           dbHelper.database.execSQL( "update  spfa set p="+(25)+" where lx='9' and p is null");
               
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
     
  }  
  
	/**
	 * Writes CKU rows with a non-empty b2 to a text file under external storage: a fixed first
	 * line, then one line per row of c, b1, b2, p and l separated by spaces, each ended by CRLF.
	 * Text is encoded with the platform default charset. Returns the number of rows written; an
	 * error stops the export and keeps the count reached.
	 */
	final long  exportUserWords()
	  { 
		      
	    String path  = Environment.getExternalStorageDirectory().getAbsolutePath() +"//znlxlm//cku.txt"   ;
	    
	    boolean  isOpen   =  dbHelper.database != null && dbHelper.database.isOpen() ;
	    long result = 0L; 
	    if (! isOpen)  dbHelper.open();	    
	     
	    File  localFile  =  new  File(path); 
	        
	    OutputStream localOutputStream = null;
	    
	    try         
	    {              
	      localOutputStream  =  new FileOutputStream(localFile);
	       
	      Cursor  nCursor  =  dbHelper.database.rawQuery("select c,b1,b2,p,l from CKU where  b2<>'' and b2 is not null", null);
	      
	      String path2 = "以下是用户词库的内容，此行不能删除，否则第一个词不能导入";
	      	      
	      // The fixed first line is written before any row, so the file holds at least that line
	      // even when no CKU row qualifies.
	      localOutputStream.write((path2 + "\r\n").getBytes());  
	       
	      nCursor.moveToFirst();
	        
	      while (!nCursor.isAfterLast())        
	      {       
	        // A null column is written as the text null, since string concatenation renders it
	        // that way.
	        path2 = nCursor.getString(0) + " " + nCursor.getString(1) + " " + nCursor.getString(2) + " " + nCursor.getString(3) + " " + nCursor.getString(4);
	                             	         
	        localOutputStream.write((path2 + "\r\n").getBytes());
	        
	        ++result;      
	          
	        nCursor.moveToNext(); 
	      } 
	        
	      nCursor.close();                 
	        
	      localOutputStream.close();                  
	    }                
	    catch (Exception paramString) 
	    {              
	      paramString.printStackTrace();              
	    }            
	    
	    return  result;
	  }
  
  }
