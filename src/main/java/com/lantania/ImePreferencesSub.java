/*
 * Preference screen activity for an input method that keeps dependent settings enabled or disabled
 * to match their controlling switch, and runs dictionary maintenance on the keyboard service's
 * database. The screen to inflate comes from the static prefXmlId. A constructor sets it before
 * getIntent builds a launch intent for this class, and each instance then pins it in screenXmlId.
 * Most actions start in onPreferenceTreeClick, which checks the static ime reference, shows a
 * confirmation or input dialog, and hands the work to listener objects or to the import methods
 * here. Most imports follow one pattern: check the file, open the database if needed, write inside
 * a transaction, commit, then report a count in a Toast. Text learning cuts lines with
 * nextSegment, which keeps its cursor in the static segmentStart and the separator it consumed in
 * pendingSegment.
 */
package com.lantania;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Set;

/**
 * Registers itself as a SharedPreferences listener only between onResume and onPause, so dependent
 * preferences follow their controlling switch while the screen is visible. onCreate applies the
 * same dependency rules once, from the stored values.
 */
public class ImePreferencesSub extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

	
	 /**
	  * Package used by getIntent to address this activity. The launch intent names this class
	  * inside that package, so the component must exist there for startActivity to find it.
	  */
	 public final String packageName="com.dalterix.lhl.softkeyboard";
	 public final String sharedPrefsDir="//data/data//"+packageName+"//shared_prefs//";		
	 
	 /**
	  * Separator characters consumed by the latest nextSegment call, reset to empty at the start
	  * of each call. Callers keep looping while either the returned piece or this field is
	  * non-empty, so a lone separator does not end the scan.
	  */
	 public String pendingSegment = "";

	 /**
	  * Screen resource id shared by all instances. The constructors write it and onCreate reads it
	  * when there is no saved state. Because it is static, a value set while building a launch
	  * intent is still there when the framework creates the new activity.
	  */
	 private static int prefXmlId = 0;
	 /**
	  * Layout id this instance inflated, kept per instance so later screens do not change it.
	  */
	 private int screenXmlId = 0;
	 /**
	  * Text that actions work on, shared by every instance. When it is empty, learnSelectedText,
	  * the zdyc and xgzibm dialogs and the bmcx lookup fill it from the clipboard, and the value
	  * then stays for later actions.
	  */
	 public static String sourceText = "";
	 /**
	  * Keyboard service whose settings object owns the database, dictionaries and helpers. Click
	  * handlers that use it check it for null first and show setupEntertips instead of running.
	  */
	 static SoftKeyboard ime;
	 /**
	  * Read position inside the buffer passed to nextSegment. nextSegment never resets it to zero,
	  * so each caller sets it to 0 before scanning a new line or text.
	  */
	 static int segmentStart=0;
	 
	 /**
	  * Folder under the external storage root, written with doubled slashes on both sides and
	  * appended directly to the root path, as in root + sdFolder + "learn.txt".
	  */
	 String sdFolder = "//znlxlm//";// sd卡中的目录
	 
	 
	 /**
	  * First field of the character entry loaded into the xgzibm dialog; it keeps its previous
	  * value when the lookup finds nothing.
	  */
	 String lastEntryCode="";
	/**
	 * No-argument constructor used when the framework instantiates the activity; it leaves the
	 * static screen id as the last constructor set it.
	 */
	public ImePreferencesSub(){
		
	}
	/**
	 * Building an instance only to set the static screen id is how sub-pages are launched: this
	 * instance's getIntent supplies the intent, and the activity the framework creates reads
	 * prefXmlId in onCreate.
	 */
	public ImePreferencesSub(int xmlId ){
		prefXmlId = xmlId;
	}
	
	/**
	 * Also stores the keyboard service and the text to work on in static fields, so the
	 * framework-created instance that shows the screen can reach them.
	 */
	public ImePreferencesSub(int xmlId, SoftKeyboard ime0,String stx){
		prefXmlId = xmlId;
		ime = ime0;
		sourceText = stx;
	}
	 /**
	  * External storage root, read once when the instance is built; the help entries use it to
	  * locate the user guide.
	  */
	 public final String sdRoot=Environment.getExternalStorageDirectory().getAbsolutePath();
	
	/**
	 * Replaces the launch intent with a new one that names this class in packageName and carries
	 * FLAG_ACTIVITY_NEW_TASK, so a caller outside an activity context can start it. Inside the
	 * running activity, getIntent therefore never returns the intent the activity was actually
	 * started with.
	 */
	@Override 
    public Intent getIntent() {
        final Intent modIntent = new Intent();
        modIntent.setClassName(packageName, getClass().getName());
        modIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return modIntent;
    }
	 /**
	  * Returns the next piece of buffer from segmentStart and moves segmentStart past it. A piece
	  * ends at a separator, which goes to pendingSegment and is skipped, or once it holds
	  * maxMatchedChars/2 characters. Example with a limit of 4 and "ab,cdefgh": the calls return
	  * "ab" (pending ","), then "cdef", then "gh", then "" with nothing pending, which ends the
	  * callers' loops.
	  */
	 private String nextSegment(StringBuilder buffer) {
		    // True when this call stopped on a separator; it keeps the end-of-buffer branch below
		    // from replacing the result.
		    boolean isPendingSegmentReturn=false;
		 	
		    String retSegment="";
		    pendingSegment = "";
		    int i;
		    for (i = segmentStart; i < buffer.length(); i++) {
		        // Separator set: ASCII and full-width punctuation, space, newline, brackets and
		        // quotes, plus every ASCII uppercase letter and digit. Latin capitals and digits
		        // therefore split text just like punctuation, while lowercase letters stay inside
		        // pieces.
		        if (".,;?!，。；？ \n“”！》《：‘’、·（）()－ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890".indexOf(buffer.charAt(i)) >= 0) { // Symbols
		
		        	pendingSegment+=buffer.charAt(i);
		        	// A separator at the very start yields an empty piece with only the separator
		        	// pending. For ",ab" the first call returns "" with "," pending, and the next
		        	// returns "ab".
		        	if (i==segmentStart)
		        	{
		        		segmentStart+=1;
		        		isPendingSegmentReturn=true;
		        		break;
		        	}		            
		            else if (i>segmentStart) { // truncate at the symbol
		                retSegment =buffer.substring(segmentStart, i);		                
		                isPendingSegmentReturn=true;
		                segmentStart=i+1;		                
		                break;
		            }
		            segmentStart ++;
		        }
		        else // segment reached its maximum length
		            if (i-segmentStart >= ime.settings.maxMatchedChars/2) {
		                retSegment =buffer.substring(segmentStart, i);	
		                segmentStart = i;
		                break;
		            }
		    }
		    // The buffer ran out without a separator or a limit cut, so whatever remains is
		    // returned. The i>segmentStart test makes a call at the very end return "", which
		    // together with an empty pendingSegment stops the callers' loops.
		    if ((!isPendingSegmentReturn)&&(i>=buffer.length())&&(i>segmentStart))
		    {
		        retSegment=buffer.substring(segmentStart, i);
		        segmentStart=i+1;       
		    }
		    return retSegment;
		}
	/**
	 * Learns phrases from a text file: each line is cut with nextSegment, and every piece of 2 to
	 * maxLearnWordLength/2 characters goes to learnSentence, all inside one transaction. A missing
	 * file only shows file_not_exists. A read error is printed, and the transaction is still
	 * committed so lines learned before the error are kept; learntips is shown either way.
	 */
	private void importLearnFile(String filename){
			File ckf = new File(filename);
			
			if (!ckf.exists())
		    {
		    	Toast.makeText(this.getApplicationContext(), filename+":"+this.getResources().getString(R.string.file_not_exists),Toast.LENGTH_LONG).show();
		    }
			else
			{
				// Reused for every line: it is cleared and refilled so that nextSegment scans only
				// the current line.
				StringBuilder unselectedChars=new StringBuilder();
				boolean isDBOpen=false;
				// Set only once beginTransaction has run, so the commit block after the try never
				// ends a transaction that was not started.
				boolean transactionBegun=false;
				// Declared outside the try so the finally block can close them even when reading
				// fails partway.
				FileReader learnReader = null;
				BufferedInputStream learnStream = null;
				try {
					FileReader freader = new FileReader(filename); 
					learnReader = freader;
					BufferedReader reader = new BufferedReader(freader);
					
		    		File  file = new File(filename);  
		    		InputStream is = new FileInputStream(file); 
		    		 
		    		BufferedInputStream bin =new BufferedInputStream(is);
		    		learnStream = bin;
		    		// Marks the start so the three peeked bytes can be pushed back with reset; the
		    		// reader built below therefore decodes the file from its very first byte.
		    		bin.mark(4);   
	                byte[] first3bytes = new byte[3];   
	                // Bytes that could not be read stay zero, so an empty file matches none of the
	                // marks below and falls through to the locale-based choice.
	                bin.read(first3bytes);//找到文档的前三个字节并自动判断文档类型。   
	                bin.reset(); 
	                // The encoding comes from the byte-order mark when one is present. Without
	                // one, a device whose locale country is CN reads the file as GBK and any other
	                // device reads it as BIG5.
	                if(first3bytes[0]==(byte)0xEF && first3bytes[1]  ==   (byte)0xBB  && first3bytes[2]== (byte)0xBF  ){//utf-8  
	                		reader =  new  BufferedReader( new  InputStreamReader(bin,  "utf-8" ));  
	                }else if(first3bytes[0]  ==   (byte)0xFF  && first3bytes[1]== (byte)0xFE){//unicode   
	                		reader =  new  BufferedReader( new  InputStreamReader(bin,  "unicode" ));  
	                }else if(first3bytes[0]  ==   (byte)0xFE  && first3bytes[1]== (byte)0xFF){//utf-16be   
                			reader =  new  BufferedReader( new  InputStreamReader(bin, "utf-16be" ));  
	                }else if(first3bytes[0]  ==   (byte)0xFF  && first3bytes[1]== (byte)0xFF){//utf-16le   
                			reader =  new  BufferedReader( new  InputStreamReader(bin,  "utf-16le" ));  
	                }else if(this.getResources().getConfiguration().locale.getCountry().equals("CN")){   
                			reader =  new  BufferedReader( new  InputStreamReader(bin, "GBK" ));  	
	                }        
	                else
	                	reader =  new  BufferedReader( new  InputStreamReader(bin, "BIG5" ));  
	                
					// Reuses an already open connection; otherwise it opens one so the transaction
					// below has a database to work on.
					if (ime.settings.dbHelper.database != null && ime.settings.dbHelper.database.isOpen())
						isDBOpen=true;
					else
						ime.settings.dbHelper.openDatabase();

		        	String  sentense;
		        	// One transaction for the whole file, so the many learnSentence writes do not
		        	// each commit on their own.
		        	ime.settings.dbHelper.database.beginTransaction();
		        	transactionBegun=true;
					// ready() serves as the end test; readLine can still return null, and the
					// check below skips that case.
					while (reader.ready())
					{
		            	String oneline=reader.readLine();
		            	if (oneline!=null)
		            	{
			                unselectedChars.setLength(0);
			                unselectedChars.append(oneline);
			                // The cursor must restart for each line because nextSegment keeps it
			                // in the static field.
			                segmentStart=0;
			
			                // Runs until a call yields neither text nor a pending separator.
			                // Pieces that are too short or too long are skipped without ending the
			                // loop; with maxLearnWordLength 8, a 4-character piece is learned and
			                // a 5-character one is not.
			                do{
			                       sentense=nextSegment(unselectedChars);
			                       if (sentense.length()>0||!pendingSegment.isEmpty())
			                        if (sentense.length() >= 2 && sentense.length() <= ime.settings.maxLearnWordLength/2)
			                        {
			                            ime.settings.learnSentence(sentense);
			                        }
			                    
			                } while (sentense.length() > 0||!pendingSegment.isEmpty()); 				   					   					               	
		            	}
					}
					
					// Closing reader closes the decoding chain over bin; freader is a separate
					// handle on the same file and is closed as well.
					reader.close();
					freader.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				} finally {
					closeQuietly(learnReader);
					closeQuietly(learnStream);
				}

				// The commit runs after the streams are closed, and only when beginTransaction was
				// reached.
				if (transactionBegun)
				try{
						ime.settings.dbHelper.database.setTransactionSuccessful();
				}finally {
						ime.settings.dbHelper.database.endTransaction();
				}
				
	            Toast.makeText(this.getApplicationContext(),this.getResources().getString(R.string.learntips), Toast.LENGTH_LONG).show();
			}
	}
	
	/**
	 * Close helper for finally blocks: null is ignored, and an IOException is printed rather than
	 * thrown, so it cannot replace an exception that is already propagating.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the clipboard's text converted with toString, or "" when the clipboard service is
	 * unavailable or holds no text.
	 */
	private  String readClipboard()
	{
		String st = "";

		Object systemService = this.getSystemService(CLIPBOARD_SERVICE);
		if (systemService != null) {
			ClipboardManager cbd = (ClipboardManager) systemService;
			if (cbd != null && cbd.getText() != null)
				st=cbd.getText().toString();
		}		
		return st;
	}
	/**
	 * Adds each contact's display name, with every space removed, as a word through addWord inside
	 * one transaction, then shows lxrdrtips. If the contacts query returns null, the method
	 * returns without opening the database or showing a Toast.
	 */
	private void importContacts(){
		 Context con = this.getApplicationContext();
	        	   
	        	     String str =null;
	        	     Cursor cur = null;
	        	         
	        	     ContentResolver resolver = this.getContentResolver( );
	        	           
	        	     // Requests every column of the contacts table, though only DISPLAY_NAME is
	        	     // read below.
	        	     cur = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
	        	           
	        	           if (cur == null ) {

	        	             return ;
	        	         }

	        	     // Opened unconditionally here, whereas the file imports first check for an
	        	     // open connection.
	        	     ime.settings.dbHelper.openDatabase();

	        	     ime.settings.dbHelper.database.beginTransaction();
	        	         while (cur.moveToNext()) {

	        	             str = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
	        	             
	        	             // Skips contacts that have no display name.
	        	             if (str==null ||str.length() ==0 )
	        	            	 continue;

	        	             try{
	        	            	 // Removes ordinary spaces only, so "A B" becomes "AB"; other
	        	            	 // whitespace characters stay in the name.
	        	            	 str = str.replace(" ", "");
	        	             }catch(Exception e){
	        	            	 e.printStackTrace();
	        	             }

	        	             // Checked again because a name made only of spaces is empty after the
	        	             // replace.
	        	             if (str==null ||str.length() ==0 )
	        	            	 continue;

			    				ime.settings.addWord(str);

	        	        }
	        	         // The cursor is closed before the transaction is committed.
	        	         cur.close();
	        	         
	        	         try{
	        	        	 ime.settings.dbHelper.database.setTransactionSuccessful();
	        	         }finally {
	        	        	 ime.settings.dbHelper.database.endTransaction();
	        	         }

				         Toast.makeText(con,this.getResources().getString(R.string.lxrdrtips), Toast.LENGTH_LONG).show();
		}
		
    /**
     * Learns phrases from sourceText, or from the clipboard when sourceText is empty. It uses the
     * same nextSegment loop as the file import, but over the whole text at once and with only a
     * minimum length of 2. Text shorter than 2 characters shows nolearntips and does not touch the
     * database.
     */
    private void learnSelectedText(){
		
		    if (sourceText.length()==0)
		    	sourceText=this.readClipboard();
		    // A single character can never form a learnable piece, because pieces shorter than 2
		    // are never passed to learnSentence.
		    if (sourceText.length()< 2)
		    	{Toast.makeText(this.getApplicationContext(),this.getResources().getString(R.string.nolearntips), Toast.LENGTH_LONG).show(); return;}
		    
		    boolean isDBOpen=false;
			if (ime.settings.dbHelper.database != null && ime.settings.dbHelper.database.isOpen())
			    isDBOpen=true;
			else
				ime.settings.dbHelper.openDatabase();
		    
		    // The cursor is reset before scanning, since it is static and may still hold a
		    // position from an earlier scan.
		    segmentStart=0;
            String  sentense;
        	ime.settings.dbHelper.database.beginTransaction();
	        // Newlines are separators, so multi-line text is handled without first splitting it
	        // into lines.
	        StringBuilder unselectedChars=new StringBuilder(sourceText);
				do{
								sentense=nextSegment(unselectedChars);
								
								if (sentense.length()>0||!pendingSegment.isEmpty())
								{
									Log.d("Myandroid.softkeyboard","sentense:"+sentense);
									Log.d("Myandroid.softkeyboard","sentense-length:"+sentense.length());

									// There is no upper bound here, unlike the file imports; the
									// maxMatchedChars/2 cut inside nextSegment is the only length
									// limit.
									if (sentense.length() >= 2)
									{
							            ime.settings.learnSentence(sentense);
							        }								
								}
						
					} while (sentense.length() > 0||!pendingSegment.isEmpty()); 


			        try{
			        	ime.settings.dbHelper.database.setTransactionSuccessful();
			        }finally {
			        	ime.settings.dbHelper.database.endTransaction();
			        }		
		            Toast.makeText(this.getApplicationContext(),this.getResources().getString(R.string.learntips), Toast.LENGTH_LONG).show();
		}
	
	/**
	 * Imports fixed entries from gddy.txt in sdFolder. Each line has the form "code|entry", split
	 * at the first bar found from the second character on, and is passed to addEntry as entry,
	 * then code, then an empty string. All inserts share one transaction, and the Toast reports
	 * how many lines were processed.
	 */
	private void importGddy(){
    	final Context con = this.getApplicationContext();
    	String relativePath = sdFolder+"gddy.txt";
    	String filename = Environment.getExternalStorageDirectory().getAbsolutePath()+relativePath;
	    File ckf = new File(filename);
	    if (!ckf.exists())
	    {
	    	Toast.makeText(con, filename+":"+getResources().getString(R.string.file_not_exists),Toast.LENGTH_LONG).show();
	    	return;
	    }

		// ConfigFile receives the path relative to the storage root, while the existence check
		// above used the absolute path.
		ConfigFile cfgFile= new ConfigFile(relativePath, (byte) 0);
		// A load failure is only printed; the loop below still runs over the object's lines.
		if (!cfgFile.isLoaded())

    		try {
				cfgFile.loadLines();
			} catch (IOException e) {
				e.printStackTrace();
			}

		long counter=0;
		boolean isDBOpen=false;


        if (ime.settings.dbHelper.database != null && ime.settings.dbHelper.database.isOpen())
        	isDBOpen=true;
        else
        	ime.settings.dbHelper.openDatabase(); 
		
		ime.settings.dbHelper.database.beginTransaction();


		for (Object ob:cfgFile.lines)
		{
			// each line is "code|entry"
			int dialogdelimiter =ob.toString().indexOf("|",1);
			String ckstr= ob.toString().substring(0,dialogdelimiter);
			String ckstr2= ob.toString().substring(dialogdelimiter+1);
			ime.settings.addEntry(ckstr2, ckstr, "");
			// Counts lines, not confirmed inserts; addEntry's own result is not checked.
			counter++;
		}
		
		try{
			ime.settings.dbHelper.database.setTransactionSuccessful();
		}finally{
			ime.settings.dbHelper.database.endTransaction();		
		}	 
		
	        Toast.makeText(con, this.getResources().getString(R.string.pldrtips)+" "+"成功导入数量："+counter,Toast.LENGTH_LONG).show();
		
	}
	
	
	/**
	 * Asks for confirmation only; the reindex itself runs in ReindexConfirmListener, which
	 * receives this activity and the application context. Cancel just closes the dialog.
	 */
	private  void confirmReindex(){
    	final Context con = this.getApplicationContext();   
       	new AlertDialog.Builder(this).setTitle("要进行整理词库操作吗？")//设置对话框标题  
     		 .setPositiveButton("确定", new ReindexConfirmListener(this,con))//确定按钮的响应事件  
     		 .setNegativeButton("取消", null)
     		 .show();//显示对话框  	   
	}
	/**
	 * Runs the user dictionary export and reports the count returned by exportUserDict.
	 */
	final void showExportResult() {
		final Context con = this.getApplicationContext();
		long counter = ime.settings.exportUserDict();
		Toast.makeText(con, this.getResources().getString(R.string.dcCKUtips)+" "+"成功导出数量："+counter, Toast.LENGTH_LONG).show();
	}

    /**
     * Imports words from a text file. Each line is cut by nextSegment, and every piece of 2 to
     * maxImportWordLength characters is counted and, depending on layoutMode, either added
     * directly or added with a code from codeTable. The transaction is committed and restarted
     * after every 2000 counted words, with a progress Toast and a one-second pause in between. The
     * last batch is committed after the file is closed.
     */
    final void importWordFile(final String filename){
		    
	        File ckf = new File(filename);
	        if (!ckf.exists())
	        {
	        	Toast.makeText(this.getApplicationContext(),filename+":"+this.getResources().getString(R.string.file_not_exists), Toast.LENGTH_LONG).show();
	        	return ;
	        }	    

		    StringBuilder unselectedChars = new StringBuilder();
		    boolean isDBOpen=false;
		    
		    // A warning Toast is followed by a one-second sleep on the calling thread before any
		    // work starts.
		    Toast.makeText(this.getApplicationContext(), "导入过程耗时与导入的词条数目有关，如果词太多，时间就较长，3万条词耗时9分钟左右", Toast.LENGTH_LONG).show();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
						
			int counter=0;
			FileReader freader = null;
			BufferedInputStream wordStream = null;
			boolean transactionBegun=false;
				try {
					freader = new FileReader(filename); 
					BufferedReader reader = new BufferedReader(freader);
	
		    		File  file = new File(filename);  
		    		InputStream is = new FileInputStream(file); 
		    		 
		    		BufferedInputStream bin =new BufferedInputStream(is);
		    		wordStream = bin;
		    		bin.mark(4);   
	                byte[] first3bytes = new byte[3];   
	                bin.read(first3bytes);//找到文档的前三个字节并自动判断文档类型。   
	                bin.reset(); 
	                // Same byte-order mark and locale rule as in importLearnFile.
	                if(first3bytes[0]==(byte)0xEF && first3bytes[1]  ==   (byte)0xBB  && first3bytes[2]== (byte)0xBF  ){//utf-8  
	                		reader =  new  BufferedReader( new  InputStreamReader(bin,  "utf-8" ));  
	                }else if(first3bytes[0]  ==   (byte)0xFF  && first3bytes[1]== (byte)0xFE){//unicode   
	                		reader =  new  BufferedReader( new  InputStreamReader(bin,  "unicode" ));  
	                }else if(first3bytes[0]  ==   (byte)0xFE  && first3bytes[1]== (byte)0xFF){//utf-16be   
                			reader =  new  BufferedReader( new  InputStreamReader(bin, "utf-16be" ));  
	                }else if(first3bytes[0]  ==   (byte)0xFF  && first3bytes[1]== (byte)0xFF){//utf-16le   
                			reader =  new  BufferedReader( new  InputStreamReader(bin,  "utf-16le" ));  
	                }else if(this.getResources().getConfiguration().locale.getCountry().equals("CN")){   
                			reader =  new  BufferedReader( new  InputStreamReader(bin, "GBK" ));  	
	                }        
	                else
	                	reader =  new  BufferedReader( new  InputStreamReader(bin, "BIG5" ));  
		    		 
		            if (ime.settings.dbHelper.database != null && ime.settings.dbHelper.database.isOpen())
		            	isDBOpen=true;
		            else
		            	ime.settings.dbHelper.openDatabase();	
		            String  sentense;
		            
		            // Closes and reopens the connection, then sets SQLite synchronous to 2 (FULL)
		            // on it for the transaction.
			    	ime.settings.dbHelper.close();
			    	ime.settings.dbHelper.openDatabase();
		            ime.settings.dbHelper.database.execSQL("PRAGMA synchronous = 2 ");
		        	ime.settings.dbHelper.database.beginTransaction();
		        	transactionBegun=true;

					// Same ready()/readLine loop as importLearnFile, with the cursor reset at the
					// start of each line.
					while (reader.ready())
					{
			            	String oneline=reader.readLine();
				            if (oneline!=null)
				            {
				                unselectedChars.setLength(0);
				                unselectedChars.append(oneline);
				                segmentStart=0;
				
				                do{
				                        sentense=nextSegment(unselectedChars);
				                       if (sentense.length()>0||!pendingSegment.isEmpty())
				                        if (sentense.length() >= 2 && sentense.length() <= ime.settings.maxImportWordLength)
	                					{
	               						   // Layout mode 1 adds the bare word; any other layout
	               						   // first needs a code for the word.
	               						   if (ime.settings.layoutMode==1)//数字键盘布局时
	               						   {
	               							   
	               							   ime.settings.addWord(sentense);
	               						   }
	               						   else
	               						   {
				                           // A code is accepted only when it has exactly two
				                           // characters per character of the word; a 2-character
				                           // word needs a 4-character code. Otherwise the word is
				                           // skipped but still counted.
				                           String xm=ime.settings.codeTable.getCode(sentense);
				                           if (xm.length()==sentense.length()*2)
				                           {
				                                ime.settings.addWordWithCode(sentense,xm);
				                           }
	               						   }
				                       	   // counter includes words skipped for a wrong-length
				                       	   // code, so the final figure counts words of acceptable
				                       	   // length rather than rows written.
				                       	   counter++;		                       	   
				                           // Checkpoints fall at counter values 1, 2001, 4001 and
				                           // so on. The open transaction is committed, a Toast
				                           // shows the count and the current word, and after a
				                           // one-second pause a new transaction begins. At most
				                           // 2000 counted words are therefore pending in one
				                           // transaction.
				                           if (counter%2000==1)
				                           {			                           			
												try{
													ime.settings.dbHelper.database.setTransactionSuccessful();
												}finally {
													ime.settings.dbHelper.database.endTransaction();
												}
							                   Toast.makeText(this.getApplicationContext(),"进度：已导入 "+counter+" 个词"+":"+sentense, Toast.LENGTH_LONG).show();
							                   try {
												Thread.sleep(1000);
											  } catch (InterruptedException e) {
												e.printStackTrace();
											  }
									          ime.settings.dbHelper.database.beginTransaction();
				       
				                          }
		
				                        }
				                   
				                } while (sentense.length() > 0||!pendingSegment.isEmpty()); 				                
				            }
					}
	
					reader.close();
					freader.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				closeQuietly(freader);
				closeQuietly(wordStream);
			}				
		       
				// Commits the last batch; if reading failed after beginTransaction, the words
				// already written are kept.
				if (transactionBegun)
				try{
					ime.settings.dbHelper.database.setTransactionSuccessful();
				}finally {
					ime.settings.dbHelper.database.endTransaction();
				}

		        Toast.makeText(this.getApplicationContext(),this.getResources().getString(R.string.pldrtips)+" "+"成功导入数量："+counter, Toast.LENGTH_LONG).show();			
	}
	
	 /**
	  * Restores user words from cku.txt. The first line is a header, and each later line holds
	  * five space-separated fields that become one row of cku, unless findUserWord on the first
	  * and third fields returns 1. cknum counts only the rows actually inserted.
	  */
	 final void importUserDict(){
		    final Context con = this.getApplicationContext();
		    String filename = Environment.getExternalStorageDirectory().getAbsolutePath()+sdFolder+"cku.txt";
		    
	        File ckf = new File(filename);
	        if (!ckf.exists())
	        {
	            Toast.makeText(this.getApplicationContext(),filename+":"+this.getResources().getString(R.string.file_not_exists), Toast.LENGTH_LONG).show();
	            return ;
	        }
	    
	        boolean isDBOpen=false;
	        Toast.makeText(con, "操作中，请稍候……", Toast.LENGTH_LONG).show();            
	        
			long cknum=0;
			FileReader dictReader = null;
			BufferedInputStream dictStream = null;
			boolean transactionBegun=false;
				try {
				    long linenum=0;
					FileReader freader = new FileReader(filename); 
					dictReader = freader;
					BufferedReader reader = new BufferedReader(freader);
	
		    		File  file = new File(filename);  
		    		InputStream is = new FileInputStream(file); 
		    		 
		    		BufferedInputStream bin =new BufferedInputStream(is);
		    		dictStream = bin;
		    		bin.mark(4);   
	                byte[] first3bytes = new byte[3];   
	                bin.read(first3bytes);
	                bin.reset(); 
	                // The file is always decoded as UTF-8 and the peeked bytes do not affect the
	                // choice. A UTF-8 mark at the start is decoded as part of the header line,
	                // which is skipped anyway.
	                reader =  new  BufferedReader( new  InputStreamReader(bin,  "utf-8" ));      
	
		            if (ime.settings.dbHelper.database != null && ime.settings.dbHelper.database.isOpen())
		            	isDBOpen=true;
		            else
		            	ime.settings.dbHelper.openDatabase();
	
			    	// Synchronous is raised on the connection as it is, without the close and
			    	// reopen that importWordFile performs first.
			    	ime.settings.dbHelper.database.execSQL("PRAGMA synchronous = 2 ");
		        	ime.settings.dbHelper.database.beginTransaction();
		        	transactionBegun=true;
	
					while (reader.ready())
					{
			            	String oneline=reader.readLine();
			            	linenum++;
				            // the first line is a header
				            if (linenum!=1 && oneline!=null && oneline.length()>0)
				            {
				                // Data lines with fewer than five space-separated fields are skipped. The
				                // limit of 5 keeps any further spaces inside the fifth field.
				                String[] strarr= oneline.split(" ", 5);
				                if (strarr.length < 5)
				                	continue;
				                
				                // With no column list, the five values fill cku's columns in
				                // declaration order, so the file's field order must match the
				                // table's.
				                String sql = "insert into  cku values ( ?,?,?,?,?)";
				                Object[] values = new Object[] {strarr[0], strarr[1], strarr[2], strarr[3], strarr[4]};
				                
				                // Example: "w c k x more text" splits into w, c, k, x and "more
				                // text"; the row is inserted only if findUserWord("w", "k") does
				                // not return 1.
				                if (!(ime.settings.findUserWord(strarr[0],strarr[2])==1))
				                {
								   	ime.settings.dbHelper.database.execSQL(sql, values);
								   	cknum++;
				                }
				            }
					}
					
					reader.close();
					freader.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				} finally {
					closeQuietly(dictReader);
					closeQuietly(dictStream);
				}
					
				if (transactionBegun)
				try{
					ime.settings.dbHelper.database.setTransactionSuccessful();
				}finally {
					ime.settings.dbHelper.database.endTransaction();
				}
				
	            Toast.makeText(con, this.getResources().getString(R.string.drCKUtips)+" "+"成功导入数量："+cknum, Toast.LENGTH_LONG).show();
	}
	
	 /**
	  * Applies the fzm section of a config file under external storage. For each single-character
	  * key whose value has 1 or 2 characters, ck rows whose c equals the key and whose l is 1 to 3
	  * get b1 rebuilt as its first two characters followed by the value. Other pairs are skipped
	  * but still counted in the reported total.
	  */
	 final void importAuxCodes(String filename2) {// 导入辅助码
		 final Context con = this.getApplicationContext(); 
		 String filename = Environment.getExternalStorageDirectory().getAbsolutePath()+filename2;
		   
	       File ckf = new File(filename);
	        if (!ckf.exists())
	        {
	            Toast.makeText(con, filename+":"+this.getResources().getString(R.string.file_not_exists),Toast.LENGTH_LONG).show();
	            return;
	        }
		    
			// A load failure shows the exception message and returns before the database is
			// touched.
			ConfigFile cfgFile= new ConfigFile(filename2);

			if (!cfgFile.isLoaded())
	    		try {
					cfgFile.load();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(con, filename+":"+e.getMessage(), Toast.LENGTH_LONG).show();
					return;
				}
	        
	        // Assumes the loaded file contains an fzm section.
	        Map<String, String> mapZCFZM= (Map)cfgFile.sections.get("fzm");
	        Set keyset=mapZCFZM.keySet();
	        
			long counter=0;
			boolean isDBOpen=false;
		    
		    String sp,spfa;
		    String where;
		    String sql="";
	        if (ime.settings.dbHelper.database != null && ime.settings.dbHelper.database.isOpen())
	        	isDBOpen=true;
	        else
	        	ime.settings.dbHelper.openDatabase(); 
			
			ime.settings.dbHelper.database.beginTransaction();

        
	        for (Object obj:keyset)
			{
				sp=obj.toString();
				spfa=mapZCFZM.get(obj).toString();
	        	where="l>=1 and l<=3 and c=?";
	        	
	        	// Example: key "a" with value "x" turns b1 "mnpq" into "mnx" for every ck row
	        	// whose c is "a" and whose l is 1, 2 or 3.
	        	if (spfa.length()>0&&spfa.length()<=2&&sp.length()==1)
	        	{
	        		sql = "update  ck set b1=substr(b1,1,2)||? where " + where;
					// Each update has its own catch, so a failing statement is printed and the
					// loop moves on; the connection is reopened first if something has closed it.
					try {
						if (!ime.settings.dbHelper.database.isOpen())
							ime.settings.dbHelper.openDatabase();
						ime.settings.dbHelper.database.execSQL(sql, new Object[] {spfa, sp});
					} catch (Exception e) {
						e.printStackTrace();
					}
	        	}
			    counter++;
			}

	        
			try{
				ime.settings.dbHelper.database.setTransactionSuccessful();
			}finally{
				ime.settings.dbHelper.database.endTransaction();		
			}	 
			
		        Toast.makeText(con, this.getResources().getString(R.string.pldrtips)+" "+"成功导入数量："+counter,Toast.LENGTH_LONG).show();

	    }
	 
	 /**
	  * Migrates the dictionary tables. It removes SPFAU rows whose sp is not four characters long
	  * and sets p on SPFA rows by lx and sp. It then calls upgradeTables on a reopened connection
	  * with synchronous FULL, closes it, and offers the reindex dialog. An error in the first
	  * group of statements is printed and the remaining steps still run.
	  */
	 final void upgradeDictionary() {
		    ImeController oController = ime.settings; 
			   
			boolean isDBOpen=false;
		    int i=0;
			
	        try {
	                if (oController.dbHelper.database.isOpen())
	                	isDBOpen=true;
	                else
	                	oController.dbHelper.openDatabase();
	                

        			String sql="DELETE FROM SPFAU WHERE length(sp)<>4  ";
	        		oController.dbHelper.database.execSQL(sql);   
	        
	        		// Order matters: every row with lx in the listed set gets p = 10 first, and
	        		// the rows among them whose sp is in the second list are then raised to 11. So
	        		// sp 'fc' with lx '2' ends with p = 11, while sp 'ab' with lx '2' keeps 10.
	        		i=10;
					sql="update SPFA set p="+i+"  WHERE lx in ";
					sql+=" ('2','3','4','5','8','9','a') ";
					oController.dbHelper.database.execSQL(sql);   
			
	        		i++;
					sql="update SPFA set p="+i+" ";
					sql +=" WHERE sp in ";
					sql+=" ('fc','fg','fl','fm','fs','fx','lr','eg','fv','kw','nc','rx','cl','cm','cx','sl','sm','sw','sx','zl','zm','zx') ";
					sql+=" and lx in ";
					sql+=" ('2','3','4','5','8','9','a') ";
					oController.dbHelper.database.execSQL(sql);   
    		} catch(Exception e) {
    			e.printStackTrace();
	
    		}    


	        
        	// The connection is closed and reopened so that upgradeTables runs on a fresh
        	// connection with synchronous FULL; it is closed again afterwards.
        	ime.settings.dbHelper.close();
            ime.settings.dbHelper.openDatabase();
            ime.settings.dbHelper.database.execSQL("PRAGMA synchronous = 2 ");
	 	    
	        ime.settings.upgradeTables();
		    
        	ime.settings.dbHelper.close();
	        
	        // This only shows the confirmation dialog, so the completion Toast appears while the
	        // reindex question is still open, and the reindex runs only if the user confirms it.
	        confirmReindex();
            Toast.makeText(this.getApplicationContext(), "词库升级完毕！", Toast.LENGTH_LONG).show();
           
		}
	 /**
	  * Same update scheme as importAuxCodes, but it targets ck rows with l = -1 and accepts values
	  * of 1 to 6 characters.
	  */
	 final void importSpecialAuxCodes(String filename2) {// 导入特殊辅助码
		 final Context con = this.getApplicationContext(); 
		 String filename = Environment.getExternalStorageDirectory().getAbsolutePath()+filename2;
		   
	       File ckf = new File(filename);
	        if (!ckf.exists())
	        {
	            Toast.makeText(con, filename+":"+this.getResources().getString(R.string.file_not_exists),Toast.LENGTH_LONG).show();
	            return;
	        }

			ConfigFile cfgFile= new ConfigFile(filename2);

			if (!cfgFile.isLoaded())
	    		try {
					cfgFile.load();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(con, filename+":"+e.getMessage(), Toast.LENGTH_LONG).show();
					return;
				}
	        
	        Map<String, String> mapZCFZM= (Map)cfgFile.sections.get("fzm");
	        Set keyset=mapZCFZM.keySet();
	        
			long counter=0;
			boolean isDBOpen=false;
		    
		    String sp,spfa;
		    String where;
		    String sql="";
	        if (ime.settings.dbHelper.database != null && ime.settings.dbHelper.database.isOpen())
	        	isDBOpen=true;
	        else
	        	ime.settings.dbHelper.openDatabase(); 
			
			ime.settings.dbHelper.database.beginTransaction();

        
	        for (Object obj:keyset)
			{
				sp=obj.toString();
				spfa=mapZCFZM.get(obj).toString();
	        	where="l=-1"+" and c=?";
	        	
	        	if (spfa.length()>0&&spfa.length()<=6&&sp.length()==1)
	        	{
	        		sql = "update  ck set b1=substr(b1,1,2)||? where " + where;
					try {
						if (!ime.settings.dbHelper.database.isOpen())
							ime.settings.dbHelper.openDatabase();
						ime.settings.dbHelper.database.execSQL(sql, new Object[] {spfa, sp});
					} catch (Exception e) {
						e.printStackTrace();
					}
	        	}
			    counter++;
			}

	        
			try{
				ime.settings.dbHelper.database.setTransactionSuccessful();
			}finally{
				ime.settings.dbHelper.database.endTransaction();		
			}	 
			
		        Toast.makeText(con, this.getResources().getString(R.string.pldrtips)+" "+"成功导入数量："+counter,Toast.LENGTH_LONG).show();

	    }
	 /**
	  * Deletes every row of spfau on a freshly reopened connection as a single statement outside
	  * any transaction, then closes the connection.
	  */
	 final void resetManualSplit(){
		 	
        	ime.settings.dbHelper.close();
            ime.settings.dbHelper.openDatabase();
		 	String sql="delete from  spfau  ";
			ime.settings.dbHelper.database.execSQL(sql);   		       	
        	ime.settings.dbHelper.close();
            Toast.makeText(this.getApplicationContext(), "清除手动分串记录完毕！", Toast.LENGTH_LONG).show();

	 }
	 /**
	  * Same update scheme as importAuxCodes for ck rows with l = 0 and values of 1 to 6
	  * characters; the Toast labels the count as rules.
	  */
	 final void importRuleCodes(String filename2) {// 导入规则
		    final Context con = this.getApplicationContext(); 
			   
		    String filename = Environment.getExternalStorageDirectory().getAbsolutePath() + filename2;


			File ckf = new File(filename);
		    if (!ckf.exists())
		    {
		    	Toast.makeText(con, filename+":"+this.getResources().getString(R.string.file_not_exists),Toast.LENGTH_LONG).show();
		    	return;
		    }


			ConfigFile cfgFile = new ConfigFile(filename2);

			if (!cfgFile.isLoaded())
	    		try {
					cfgFile.load();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(con, filename+":"+e.getMessage(), Toast.LENGTH_LONG).show();
					return;
				}
	        
	        Map<String, String> mapZCFZM= (Map)cfgFile.sections.get("fzm");
	        Set keyset=mapZCFZM.keySet();
	        
			long counter=0;
			boolean isDBOpen=false;
		    
		    String sp,spfa;
		    String where;
		    String sql="";
	        if (ime.settings.dbHelper.database != null && ime.settings.dbHelper.database.isOpen())
	        	isDBOpen = true;
	        else
	        	ime.settings.dbHelper.openDatabase(); 
			
			ime.settings.dbHelper.database.beginTransaction();
		        
	        for (Object obj:keyset)
			{
				sp = obj.toString();
				spfa = mapZCFZM.get(obj).toString();
	        	where = "l=0"+" and c=?";
	        	
	        	if (spfa.length()>0&&spfa.length()<=6&&sp.length()==1)
	        	{
	        		sql = "update  ck set b1=substr(b1,1,2)||? where " + where;
					try {
						if (!ime.settings.dbHelper.database.isOpen())
							ime.settings.dbHelper.openDatabase();
						ime.settings.dbHelper.database.execSQL(sql, new Object[] {spfa, sp});
					} catch (Exception e) {
						e.printStackTrace();
					}
	        	}
		    
			    counter++;
			}

	        
			try{
				ime.settings.dbHelper.database.setTransactionSuccessful();
			}
			finally{
				ime.settings.dbHelper.database.endTransaction();		
			}	 
			
		        Toast.makeText(con, this.getResources().getString(R.string.pldrtips)+" "+"成功导入规则数量："+counter,Toast.LENGTH_LONG).show();

		}
	 
	 /**
	  * Clears the pinyin cache and the shape-code cache through the keyboard service's cache
	  * manager, each paired with its cache file name. There is no null check on ime here, so it
	  * depends on the caller having checked.
	  */
	 final void clearCaches(){
        	ime.cacheManager.clearCache(ime.settings.pinyinCache,"cache_py.txt");
        	ime.cacheManager.clearCache(ime.settings.shapeCodeCache,"cache_xm.txt");
            Toast.makeText(this.getApplicationContext(), "已清空缓存", Toast.LENGTH_LONG).show();
		 
	 }
	 /**
	  * Replaces the custom spelling scheme with the zdyspfa section of a config file. The old
	  * scheme is cleared inside the same transaction as the additions, so the clear and every new
	  * entry are committed together. Each key/value pair is added without filtering and counted.
	  */
	 final void importCustomSpelling(String filename2) {// 导入自定义双拼方案
		 final Context con = this.getApplicationContext(); 
		 String filename = Environment.getExternalStorageDirectory().getAbsolutePath()+filename2;
		   
	       File ckf = new File(filename);
	        if (!ckf.exists())
	        {
	            Toast.makeText(con, filename+":"+this.getResources().getString(R.string.file_not_exists),Toast.LENGTH_LONG).show();
	            return;
	        }
		    
			ConfigFile cfgFile= new ConfigFile(filename2);

			if (!cfgFile.isLoaded())
	    		try {
					cfgFile.load();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(con, filename+":"+e.getMessage(), Toast.LENGTH_LONG).show();
					return;
				}
	        
	        Map<String, String> mapZCFZM= (Map)cfgFile.sections.get("zdyspfa");
	        Set keyset=mapZCFZM.keySet();
	        
			long counter=0;
			boolean isDBOpen=false;
		    
		    String sp,spfa;
	        if (ime.settings.dbHelper.database != null && ime.settings.dbHelper.database.isOpen())
	        	isDBOpen=true;
	        else
	        	ime.settings.dbHelper.openDatabase();  

			ime.settings.dbHelper.database.beginTransaction();

			ime.settings.clearSpellingScheme();
			   
	        for (Object obj:keyset)
			{
				sp=obj.toString();
				spfa=mapZCFZM.get(obj).toString();
	        	
            	ime.settings.addSpellingSchemeEntry(sp, spfa);																	
			    
			    counter++;
			}

	        
			try{
				ime.settings.dbHelper.database.setTransactionSuccessful();
			}finally{
				ime.settings.dbHelper.database.endTransaction();
			}
			Toast.makeText(con, this.getResources().getString(R.string.pldrtips)+" "+"成功导入数量："+counter,Toast.LENGTH_LONG).show();

	    }
	 
	 
	/**
	 * Inflates the screen chosen by screenXmlId and sets the starting enabled state of dependent
	 * preferences from stored values, using the same rules onSharedPreferenceChanged applies on
	 * change. Each block looks up only its controlling preference; the dependents are expected to
	 * be on the same screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.settings_name);
		// A saved id takes precedence over the static one, so a recreated activity inflates the
		// same screen even if another launch has changed prefXmlId in the meantime.
		screenXmlId = (savedInstanceState != null) ? savedInstanceState.getInt("prefXmlId", prefXmlId) : prefXmlId;
		addPreferencesFromResource(screenXmlId);
		
		switch (screenXmlId){
			case R.xml.ime_preferences_cloud:		 				 
				if (findPreference("isCloudMOD")!=null)
				{
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
					// With isCloudMOD on, the delay setting is enabled and the two comparison
					// settings are disabled; with it off, all three are reversed.
					boolean isCloudMOD=sharedPrefs.getBoolean("isCloudMOD", true);
					findPreference("Cloud_DELAY_TIME").setEnabled(isCloudMOD);
					findPreference("isCloudShowWhenDiff").setEnabled(!isCloudMOD);
					findPreference("is_CNENKEY_OUT_ClOUD").setEnabled(!isCloudMOD);
				}
				 

				break;
			case R.xml.ime_preferences_hkb:
				if (findPreference("ISHARDKB_SZJP_AS_JIUGONG")!=null)
				{
		    
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
					boolean ISHARDKB_SZJP_AS_JIUGONG=sharedPrefs.getBoolean("ISHARDKB_SZJP_AS_JIUGONG", true);
					// ISHARDKB_NUMKEYASBH is usable only while ISHARDKB_SZJP_AS_JIUGONG is on,
					// which is also the assumed value when it has never been stored.
					findPreference("ISHARDKB_NUMKEYASBH").setEnabled(ISHARDKB_SZJP_AS_JIUGONG);
				}
				break;			 
			case R.xml.ime_preferences_pinyin:
				if (findPreference("ISFZMSRZ_ZJ")!=null)
				{
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
					// The four aux-code options depend on ISFZMSRZ_ZJ, which is taken as on when
					// it has never been stored.
					boolean isfzmStarter=sharedPrefs.getBoolean("ISFZMSRZ_ZJ", true);
					findPreference("ISFZMSRZ_DOUBLE").setEnabled(isfzmStarter);
					findPreference("ISFZMSRC").setEnabled(isfzmStarter);
					findPreference("ISFZMSRC_RYZ").setEnabled(isfzmStarter);
					findPreference("ISJZFZM").setEnabled(isfzmStarter);
				}
				if (findPreference("IS_ZNFENCHUAN")!=null)
				{
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
					boolean isznfc=sharedPrefs.getBoolean("IS_ZNFENCHUAN", true);
					findPreference("CONVERSION_SET_ZNFENCHUANJB").setEnabled(isznfc);
					findPreference("IS_FENCHUAN_JIANJIE_MOD").setEnabled(isznfc);

				}
				
				
				if (findPreference("isHWFZM")!=null)
				{
		    
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
					boolean isHWFZM=sharedPrefs.getBoolean("isHWFZM", true);
					findPreference("HWFZM_RECON_MOD").setEnabled(isHWFZM);
					findPreference("isHWFZM_MOHU").setEnabled(isHWFZM);

				}
				 

				break;
			case R.xml.ime_preferences_yuyin:
				 if (findPreference("YUYIN_ENGINETYPE")!=null)
				 {
					 SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
					 // The engine type is stored as a string and parsed here. 0 enables the first
					 // three voice settings, 1 enables only YUYIN_LOCALENGINE, and any other
					 // number, such as 2, disables all four. A non-numeric value throws
					 // NumberFormatException.
					 int enginTtype=Integer.parseInt(sharedPrefs.getString("YUYIN_ENGINETYPE", "0"));
					 findPreference("isVoidInputCopy").setEnabled((enginTtype==0)?true:false);
					 findPreference("isVoid_Showinputkb").setEnabled((enginTtype==0)?true:false);
					 findPreference("YUYIN_DELAY_TIME").setEnabled((enginTtype==0)?true:false);

					 findPreference("YUYIN_LOCALENGINE").setEnabled((enginTtype==1)?true:false);

				 }
				 break;
			case R.xml.ime_preferences_wubi:
				
				if (findPreference("CONVERSION_SET_CTSMSP")!=null)
				{
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
					// CTSMSP switches between two groups: when on, CONVERSION_SET_CTSMSP_CMTX is
					// enabled and both WB_ISFZMSRC settings are disabled; when off, the reverse.
					boolean isCTSMSP=sharedPrefs.getBoolean("CONVERSION_SET_CTSMSP", true);
					findPreference("CONVERSION_SET_CTSMSP_CMTX").setEnabled(isCTSMSP);
					findPreference("WB_ISFZMSRC").setEnabled(!isCTSMSP);
					findPreference("WB_ISFZMSRC_RYZ").setEnabled(!isCTSMSP);
						 
				}
				
				break;
			case R.xml.ime_preferences_skin:
				if (findPreference("KEYDOWN_SOUND")!=null)
				{
					 SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
					 boolean isKEYDOWN_SOUND=sharedPrefs.getBoolean("KEYDOWN_SOUND", false);
					 findPreference("KEYDOWN_SOUND_TYPE").setEnabled(isKEYDOWN_SOUND);
					 findPreference("KEYDOWN_SOUND_KEYDIFF").setEnabled(isKEYDOWN_SOUND);
				}
				if (findPreference("KEYDOWN_VIBRATE")!=null)
				{
					 SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
					 boolean KEYDOWN_VIBRATE=sharedPrefs.getBoolean("KEYDOWN_VIBRATE", false);
					 findPreference("KEYDOWN_VIBRATE_VOL").setEnabled(KEYDOWN_VIBRATE);
				}
				if (findPreference("KEYDOWN_TIPS")!=null)
				{
					 SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
					 boolean KEYDOWN_TIPS=sharedPrefs.getBoolean("KEYDOWN_TIPS", false);
					 findPreference("KEYDOWN_TIPS_ONLYQWERT").setEnabled(KEYDOWN_TIPS);
					 findPreference("KEYDOWN_TIPS_LOCATETYPE").setEnabled(KEYDOWN_TIPS);
				}				
				
				if (findPreference("IS_KEYB_SKIN_PNG")!=null)
				{
					 SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
					 boolean IS_KEYB_SKIN_PNG=sharedPrefs.getBoolean("IS_KEYB_SKIN_PNG", false);
					 findPreference("G_KEYB_SKIN_WG").setEnabled(IS_KEYB_SKIN_PNG);
				}
				
				if (findPreference("IS_KEY_SLIDE_UP")!=null)
				{
					 SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
					 boolean IS_KEY_SLIDE_UP=sharedPrefs.getBoolean("IS_KEY_SLIDE_UP", false);
					 findPreference("IS_SHOW_LONGPRESS_KEY").setEnabled(IS_KEY_SLIDE_UP);
				}				
				if (findPreference("IS_KEY_SLIDE_DOWN")!=null)
				{
					 SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
					 boolean IS_KEY_SLIDE_DOWN=sharedPrefs.getBoolean("IS_KEY_SLIDE_DOWN", false);
					 findPreference("IS_SHOW_SLIDEDOWN_KEY").setEnabled(IS_KEY_SLIDE_DOWN);
				}
						
				if (findPreference("COMPVIEW_NOTCLOSE")!=null)
				{
					 SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
					 // Inverted dependency: while COMPVIEW_NOTCLOSE is on, the window position and
					 // both auto-close settings are disabled.
					 boolean isCandidateCompViewCanHide=sharedPrefs.getBoolean("COMPVIEW_NOTCLOSE", true);
					 findPreference("candidateWinPosSet").setEnabled(!isCandidateCompViewCanHide);
					 findPreference("COMPVIEW_AUTOCLOSE").setEnabled(!isCandidateCompViewCanHide);
					 findPreference("COMPVIEW_AUTOCLOSE_HP").setEnabled(!isCandidateCompViewCanHide);
				}
				
				if (findPreference("IS_SINGLEHANDMOD")!=null)
				{
					 SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
					 boolean isSingleHandKeyMode=sharedPrefs.getBoolean("IS_SINGLEHANDMOD", true);
					 findPreference("IS_SINGLEHANDMOD_RIGHT").setEnabled(isSingleHandKeyMode);
					 findPreference("G_SINGLEHANDMOD_PIANYIDU").setEnabled(isSingleHandKeyMode);
				}		
				if (findPreference("COMPVIEW_SHOW_ADVERTISE")!=null)
				{
					 SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
					 boolean isShowAdvertise=sharedPrefs.getBoolean("COMPVIEW_SHOW_ADVERTISE", true);
					 findPreference("ADVSXFLAG").setEnabled(isShowAdvertise);
				}	
				
				 break;
		
		
		}
		
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores this instance's id, not the static one, under the same key that onCreate reads
		// back.
		outState.putInt("prefXmlId", screenXmlId);
	}
	@Override
	protected void onDestroy() {
		// Lets the keyboard service pick up any settings changed on this screen once the screen is
		// gone.
		if (ime != null)
			ime.reloadPreferences();

		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Unregistered on pause and registered again on resume, so enable states follow changes
		// made while this screen is in the foreground.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Log.d("Myandroid.softkeyboard","onSharedPreferenceChanged-key:"+key);		
		Log.d("Myandroid.softkeyboard","onSharedPreferenceChanged-prefs:"+sharedPreferences);		

		// Only the rules of the current screen are applied, and a key belonging to another screen
		// matches no branch. The defaults passed to getBoolean only matter when the changed key
		// has been removed.
		switch (screenXmlId){
			case R.xml.ime_preferences_cloud:
				if (key.equals("isCloudMOD"))
				{
					boolean isCloudMOD=sharedPreferences.getBoolean(key, false);
					findPreference("Cloud_DELAY_TIME").setEnabled(isCloudMOD);
					findPreference("isCloudShowWhenDiff").setEnabled(!isCloudMOD);
					findPreference("is_CNENKEY_OUT_ClOUD").setEnabled(!isCloudMOD);
				}
				break;
			case R.xml.ime_preferences_hkb:
				if (key.equals("ISHARDKB_SZJP_AS_JIUGONG"))
				{
					boolean isSZJP=sharedPreferences.getBoolean(key, false);
					findPreference("ISHARDKB_NUMKEYASBH").setEnabled(isSZJP);

				}

				break;	
				
			case R.xml.ime_preferences_pinyin:

				if (key.equals("isHWFZM"))
				{
					boolean isHWFZM=sharedPreferences.getBoolean(key, false);
					findPreference("HWFZM_RECON_MOD").setEnabled(isHWFZM);
					findPreference("isHWFZM_MOHU").setEnabled(isHWFZM);

				}
				else if (key.equals("ISFZMSRZ_ZJ"))
				{
					boolean isfzmStarter=sharedPreferences.getBoolean(key, false);
					findPreference("ISFZMSRZ_DOUBLE").setEnabled(isfzmStarter);
					findPreference("ISFZMSRC").setEnabled(isfzmStarter);
					findPreference("ISFZMSRC_RYZ").setEnabled(isfzmStarter);
					findPreference("ISJZFZM").setEnabled(isfzmStarter);

				}
				else if (key.equals("IS_ZNFENCHUAN"))
				{
					boolean isznfc=sharedPreferences.getBoolean(key, false);
					findPreference("CONVERSION_SET_ZNFENCHUANJB").setEnabled(isznfc);
					findPreference("IS_FENCHUAN_JIANJIE_MOD").setEnabled(isznfc);

				}



				break;	
			case R.xml.ime_preferences_yuyin:
				 if (key.equals("YUYIN_ENGINETYPE"))
				 {
					 // Same mapping as in onCreate: 0 enables the first three voice settings, 1
					 // enables only the local engine setting.
					 int enginTtype=Integer.parseInt(sharedPreferences.getString(key, "0"));
					 findPreference("isVoidInputCopy").setEnabled((enginTtype==0?true:false));
					 findPreference("isVoid_Showinputkb").setEnabled((enginTtype==0?true:false));
					 findPreference("YUYIN_DELAY_TIME").setEnabled((enginTtype==0?true:false));
					 findPreference("YUYIN_LOCALENGINE").setEnabled((enginTtype==1?true:false));

				 }
				 break;
			case R.xml.ime_preferences_wubi:
				 
				if (key.equals("CONVERSION_SET_CTSMSP"))
				{
					boolean isCTSMSP=sharedPreferences.getBoolean(key, false);
					findPreference("CONVERSION_SET_CTSMSP_CMTX").setEnabled(isCTSMSP);
					findPreference("WB_ISFZMSRC").setEnabled(!isCTSMSP);
					findPreference("WB_ISFZMSRC_RYZ").setEnabled(!isCTSMSP);
				}
				
				break;
			case R.xml.ime_preferences_skin:
				if (key.equals("KEYDOWN_SOUND"))
				{
					boolean isKEYDOWN_SOUND=sharedPreferences.getBoolean(key, false);
					 findPreference("KEYDOWN_SOUND_TYPE").setEnabled(isKEYDOWN_SOUND);
					 findPreference("KEYDOWN_SOUND_KEYDIFF").setEnabled(isKEYDOWN_SOUND);
				}
				else if (key.equals("KEYDOWN_VIBRATE"))
				{
					boolean isKEYDOWN_VIBRATE=sharedPreferences.getBoolean(key, false);
					 findPreference("KEYDOWN_VIBRATE_VOL").setEnabled(isKEYDOWN_VIBRATE);
				}
				else if (key.equals("KEYDOWN_TIPS"))
				{
					boolean isKEYDOWN_TIPS=sharedPreferences.getBoolean(key, false);
					 findPreference("KEYDOWN_TIPS_ONLYQWERT").setEnabled(isKEYDOWN_TIPS);
					 findPreference("KEYDOWN_TIPS_LOCATETYPE").setEnabled(isKEYDOWN_TIPS);
				}
				
				
				
				else if (key.equals("IS_KEYB_SKIN_PNG"))
				{
					boolean isKEYB_SKIN_PNG=sharedPreferences.getBoolean(key, false);
					 findPreference("G_KEYB_SKIN_WG").setEnabled(isKEYB_SKIN_PNG);
				}		
				
				else if (key.equals("IS_KEY_SLIDE_UP"))
				{
					boolean isKEY_SLIDE_UP=sharedPreferences.getBoolean(key, true);
					 findPreference("IS_SHOW_LONGPRESS_KEY").setEnabled(isKEY_SLIDE_UP);
				}
				
				else if (key.equals("IS_KEY_SLIDE_DOWN"))
				{
					boolean isKEY_SLIDE_DOWN=sharedPreferences.getBoolean(key, true);
					 findPreference("IS_SHOW_SLIDEDOWN_KEY").setEnabled(isKEY_SLIDE_DOWN);
				}
						
				else if (key.equals("COMPVIEW_NOTCLOSE"))
				{
					// Same inverted rule as in onCreate: an enabled COMPVIEW_NOTCLOSE disables the
					// three candidate window settings.
					boolean isCandidateCompViewCanHide=sharedPreferences.getBoolean(key, true);
					 findPreference("candidateWinPosSet").setEnabled(!isCandidateCompViewCanHide);
					 findPreference("COMPVIEW_AUTOCLOSE").setEnabled(!isCandidateCompViewCanHide);
					 findPreference("COMPVIEW_AUTOCLOSE_HP").setEnabled(!isCandidateCompViewCanHide);

				}	
				
				else if (key.equals("IS_SINGLEHANDMOD"))
				{
					boolean isSingleHandKeyMode=sharedPreferences.getBoolean(key, true);
					 findPreference("IS_SINGLEHANDMOD_RIGHT").setEnabled(isSingleHandKeyMode);
					 findPreference("G_SINGLEHANDMOD_PIANYIDU").setEnabled(isSingleHandKeyMode);
				}					
				else if (key.equals("COMPVIEW_SHOW_ADVERTISE"))
				{
					boolean isShowAdvertise=sharedPreferences.getBoolean(key, true);

					 findPreference("ADVSXFLAG").setEnabled(isShowAdvertise);
				}	
				
				
				 break;
		}
	}

	/**
	 * Dispatches on the clicked preference's key, which must not be null. Actions that need the
	 * keyboard service return false with setupEntertips when ime is null; every other path returns
	 * true. The keys are tested in four separate if/else chains, and since they are all distinct,
	 * at most one branch runs.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

		final String key = preference.getKey();
		final ImePreferencesSub ips=this;
		
		
		if (key.equals("kbzoom"))
		{

			if (ime==null)
			{
        		Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.setupEntertips), Toast.LENGTH_LONG).show();
        		return false;
			}

			LayoutInflater factory = LayoutInflater.from(this); 
			View view = factory.inflate(R.layout.kbzoom, null); 
			final EditText etxkbzoom = (EditText) view.findViewById(R.id.editTextkbzoom); 
			final EditText etxkbzoom_hp = (EditText) view.findViewById(R.id.editTextkbzoom_hp); 


			final EditText etxkbzoom_xuanfu = (EditText) view.findViewById(R.id.editTextkbzoom_xuanfu); 
			final EditText etxkbzoom_hp_xuanfu = (EditText) view.findViewById(R.id.editTextkbzoom_hp_xuanfu); 


			final EditText etxkbzoom_width_xuanfu = (EditText) view.findViewById(R.id.editTextkbzoom_width_xuanfu); 
			final EditText etxkbzoom_hp_width_xuanfu = (EditText) view.findViewById(R.id.editTextkbzoom_hp_width_xuanfu); 



	        AlertDialog.Builder dialog = new AlertDialog.Builder(ips); 
	    	dialog.setIcon(android.R.drawable.ic_dialog_info);
	    	dialog.setView(view);

			// The fields show the stored zoom values, defaulting to 105 for KB_ZOOM, 100 for
			// KB_ZOOM_HP, and 75, 75, 75 and 60 for the four XUANFU keys. KbZoomConfirmListener
			// receives every field together with an editor created in advance on the default
			// preferences.
			etxkbzoom.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("KB_ZOOM", "105"));
			etxkbzoom_hp.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("KB_ZOOM_HP", "100"));


			etxkbzoom_xuanfu.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("KB_ZOOM_XUANFU", "75"));
			etxkbzoom_hp_xuanfu.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("KB_ZOOM_HP_XUANFU", "75"));


			etxkbzoom_width_xuanfu.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("KB_ZOOM_WIDTH_XUANFU", "75"));
			etxkbzoom_hp_width_xuanfu.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("KB_ZOOM_HP_WIDTH_XUANFU", "60"));



			final Context con = this.getApplicationContext();   
			final SharedPreferences sharedPref2 = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			final SharedPreferences.Editor editr=sharedPref2.edit();
			
	        dialog.setPositiveButton(this.getResources().getString(R.string.confirm), new KbZoomConfirmListener(this, etxkbzoom, etxkbzoom_hp, etxkbzoom_xuanfu, etxkbzoom_hp_xuanfu, etxkbzoom_width_xuanfu, etxkbzoom_hp_width_xuanfu, con, editr));
	        dialog.setNegativeButton(this.getResources().getString(R.string.cancel), new KbZoomCancelListener(this));
	        dialog.show();

		
		}
		else if (key.equals("candidateWinPosSet"))
		{

			if (ime==null)
			{
        		Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.setupEntertips), Toast.LENGTH_LONG).show();
        		return false;
			}


			LayoutInflater factory = LayoutInflater.from(this); 
			View view = factory.inflate(R.layout.candidatewinpos, null); 
			final EditText etxoffsetv  = (EditText) view.findViewById(R.id.candidatewinoffsetv); 
			final EditText etxOffseth  = (EditText) view.findViewById(R.id.candidatewinoffseth); 
			final EditText etxwidth = (EditText) view.findViewById(R.id.candidatewinwidth); 



	        AlertDialog.Builder dialog = new AlertDialog.Builder(ips); 
	    	dialog.setIcon(android.R.drawable.ic_dialog_info);
	    	dialog.setView(view);

			// Offsets default to 0 and width to 100 when unset; CandidatePosConfirmListener
			// receives the three fields and the editor.
			etxoffsetv.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("candidatewinoffsetv", "0"));
			etxOffseth.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("candidatewinoffseth", "0"));

			etxwidth.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("candidatewinwidth", "100"));


			final Context con = this.getApplicationContext();   
			final SharedPreferences sharedPref2 = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			final SharedPreferences.Editor editr=sharedPref2.edit();
			
	        dialog.setPositiveButton(this.getResources().getString(R.string.confirm), new CandidatePosConfirmListener(this, etxwidth, etxOffseth, con,  editr, etxoffsetv));
	        dialog.setNegativeButton(this.getResources().getString(R.string.cancel), new CandidatePosCancelListener(this));
	        dialog.show();

			
		
		}
		if (key.equals("zdyc"))
		{
			if (ime==null)
			{
        		Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.setupEntertips), Toast.LENGTH_LONG).show();
        		return false;
			}
			

	        // Opens the custom-phrase dialog, prefilled with at most the first 16 characters of
	        // sourceText or of the clipboard; CustomCodeAddListener receives the phrase field and
	        // the three code fields.
	        LayoutInflater factory = LayoutInflater.from(ips); 
	        final Context con = this.getApplicationContext();   

	        View newview = factory.inflate(R.layout.zdyc, null); 
	        final EditText etxNEWCy = (EditText) newview.findViewById(R.id.editTextcy); 
	        final EditText etxbm1 = (EditText) newview.findViewById(R.id.editTextbm1); 
	        final EditText etxbm2 = (EditText) newview.findViewById(R.id.editTextbm2); 
	        final EditText etxfzm = (EditText) newview.findViewById(R.id.editTextfzm); 
	        
	        AlertDialog.Builder dialogNew = new AlertDialog.Builder(ips); 
	        dialogNew.setTitle(this.getResources().getString(R.string.title_addzdyc));
	        dialogNew.setIcon(android.R.drawable.ic_dialog_info);
	        dialogNew.setView(newview);
 
					
					if (sourceText.length()==0)
						sourceText=readClipboard();
					// Example: a 20-character text shows only its first 16 characters in the
					// phrase field.
					if (sourceText.length()>16)
						etxNEWCy.setText(sourceText.substring(0,16));
					else
						etxNEWCy.setText(sourceText);
						
			        dialogNew.setPositiveButton(this.getResources().getString(R.string.confirm), new CustomCodeAddListener(this, etxbm1, etxbm2, etxfzm, con, etxNEWCy));
			        dialogNew.setNegativeButton(this.getResources().getString(R.string.cancel), new CustomCodeCancelListener(this));
			        dialogNew.show();
		        
			
		}
		else if (key.equals("xgzibm"))
		{
			if (ime==null)
			{
        		Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.setupEntertips), Toast.LENGTH_LONG).show();
        		return false;
			}
	        
	        LayoutInflater factory = LayoutInflater.from(this); 
	        
	        View newview = factory.inflate(R.layout.xgzibm, null); 
	        final EditText etxNEWCy = (EditText) newview.findViewById(R.id.editTextcy); 
	        final EditText etxbm1 = (EditText) newview.findViewById(R.id.editTextbm1);
	        final EditText etxbm2 = (EditText) newview.findViewById(R.id.editTextbm2); 
	        final EditText etxfzm = (EditText) newview.findViewById(R.id.editTextfzm); 
	        
	        final Context con = this.getApplicationContext();  
	        
	        AlertDialog.Builder dialogNew = new AlertDialog.Builder(this); 
	        dialogNew.setTitle(this.getResources().getString(R.string.title_modizibm));
	        dialogNew.setIcon(android.R.drawable.ic_dialog_info);
	        dialogNew.setView(newview);

			// Only the first character of the source text is edited; with no text at all, a Toast
			// asks the user to copy the character first, and no dialog opens.
			if (sourceText.length()==0)
				sourceText=readClipboard();
			String firstchar="";
			if (sourceText.length()>1)
				firstchar=sourceText.substring(0,1);
			else
				firstchar=sourceText;

			if (firstchar.length()==0)
			{
		        Toast.makeText(con,"请先将要修改的字复制到粘贴板", Toast.LENGTH_LONG).show();
		    }	
			else
			{
				etxNEWCy.setText(firstchar);
				
		        String cyText=etxNEWCy.getText().toString();
			
		        // The database is opened unconditionally before the lookup.
		        ime.settings.dbHelper.openDatabase();
				
		        // The entry is a space-separated record: field 0 is kept in lastEntryCode, field 2
		        // holds the code, and field 3, when present, holds the aux value. A non-empty
		        // entry must have at least three fields, since field 2 is read without a length
		        // check.
		        String entry=ime.settings.queryCharEntry(cyText);
				String[] codes=entry.split(" ");
				String aux="";
				if (codes.length>=4)  
					aux=codes[3];
				
				if (entry.length()>0)
				{
					if (codes.length>0)
					{
						
						lastEntryCode=codes[0];
						String bm1,bm2;
						// getCodeLength decides how the boxes are filled. Above 2, the first two
						// code characters and field 3 go through convertCode with spellingScheme.
						// At exactly 2, the first two characters and the raw aux value are shown.
						// Below 2, the whole code field and the aux value are shown.
						if (ime.settings.getCodeLength()>2)
						{
	        				bm1 = ime.settings.pinyinHelper.convertCode(ime.settings.spellingScheme,codes[2].substring(0,2));
	        				bm2 = (codes.length>=4) ? ime.settings.pinyinHelper.convertCode(ime.settings.spellingScheme,codes[3]) : "";
						}
						else  if (ime.settings.getCodeLength()==2)
						{    		
	        				bm1 = codes[2].substring(0,2);  	
	        				bm2 = aux;
						}
						else{	 
	        				bm1 = codes[2];	
	        				bm2 = aux;
						}
						
						etxbm1.setText(bm1);
						etxbm2.setText(bm2);
	    				// Characters after the first two go to the aux box, so code "abxy" puts
	    				// "xy" there; codes of two characters or fewer leave the box empty.
	    				if (ime.settings.getCodeLength()>=2&&codes[2].length()>=3)
	    					etxfzm.setText(codes[2].substring(2,codes[2].length()));
					}
					
				}
				
		        // The listener receives the aux value read above, which is "" when the entry had
		        // fewer than four fields.
		        dialogNew.setPositiveButton(this.getResources().getString(R.string.confirm), new CodeEditConfirmListener(this, etxNEWCy, con, etxbm1, etxbm2, etxfzm, aux));
		        dialogNew.setNegativeButton(this.getResources().getString(R.string.cancel), new CodeEditCancelListener(this));
		        dialogNew.show();
	        }
			
		
		}
		else if (key.equals("bmcx"))
		{

			if (ime==null)
			{
        		Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.setupEntertips), Toast.LENGTH_LONG).show();
        		return false;
			}


			// Looks up the code of at most the first 16 characters of the source text and shows it
			// in a Toast. For several characters, the phonetic code derived from that code is
			// appended. For a single character, the entry code (only when getCodeLength is 2 or
			// less), pinyin, aux code and handwriting code are appended in that order.
			if (sourceText.length()==0)
				sourceText=this.readClipboard();
			
			String  cy;
		    if (sourceText.length()>16)
		    	cy=sourceText.substring(0,16);
		    else
		    	cy=sourceText;

		    ime.settings.dbHelper.openDatabase();


			String code=ime.settings.queryCode(cy);
			if (cy.length()>1)
			{

				// The phonetic lookup goes through the pinyin helper's own database handle, which
				// is opened here.
				ime.settings.pinyinHelper.dbHelper.openDatabase();

				// getPhoneticCode is given the looked-up code, not the text itself.
				String  pinyin=ime.settings.pinyinHelper.getPhoneticCode(code);
				code=code+"注音碼:"+pinyin;
									
			}
			
			if (cy.length()==1)
			{

			   // For short-code layouts, the queried code is replaced by field 2 of the
			   // character's entry when one exists, so that entry must have at least three fields.
			   if (ime.settings.getCodeLength()<=2)
			   {
		        String entry=ime.settings.queryCharEntry(cy);
		        if (entry.length()>0)
		        	code=entry.split(" ")[2];
			   }

			    String  pinyin=ime.settings.pinyinHelper.getPinyin(cy);
			    code=code+"拼音:"+pinyin;

			    String hxWord=ime.settings.pinyinHelper.getAuxCode(cy);
			    code=code+"辅助码:"+hxWord;

			    String handcode=ime.settings.pinyinHelper.getHandwritingCode(cy);
			    code=code+" 手写:"+handcode;

								
			}	
			
			
			Toast.makeText(this.getApplicationContext(), cy+" 内碼:"+code, Toast.LENGTH_LONG).show();

			
		
		}
		else if (key.equals("lxrdr"))
		{
			
			if (ime==null)
			{
        		Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.setupEntertips), Toast.LENGTH_LONG).show();
        		return false;
			}

			// Contacts are imported right away, with no confirmation dialog.
			importContacts();

		}
		else if (key.equals("znxx_selecttext"))
		{
			
			
			if (ime==null)
			{
        		Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.setupEntertips), Toast.LENGTH_LONG).show();
        		return false;
			}

			learnSelectedText();

		}
		
		else if (key.equals("znxx_file"))
		{
			
			
			if (ime==null)
			{
        		Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.setupEntertips), Toast.LENGTH_LONG).show();
        		return false;
			}

			// The learn file is fixed: learn.txt inside sdFolder on external storage.
			importLearnFile(Environment.getExternalStorageDirectory().getAbsolutePath()+this.sdFolder+"learn.txt");

		}
		
		else if (key.equals("pldrc"))
		{
			
			if (ime==null)
			{
        		Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.setupEntertips), Toast.LENGTH_LONG).show();
        		return false;
			}

			// zdyc.txt is imported only after confirmation; LearnFileImportListener receives its
			// full path.
			final String filename = Environment.getExternalStorageDirectory().getAbsolutePath()+this.sdFolder+"zdyc.txt";

			new AlertDialog.Builder(this).setTitle("导入词时间较长（建议临睡前导入），真要现在导入吗？")
        		 .setPositiveButton("确定", new LearnFileImportListener(this, filename))
        		 .setNegativeButton("取消", null).show();

		}
		
		else if (key.equals("pldrgddy"))
		{
			
			if (ime==null)
			{
        		Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.setupEntertips), Toast.LENGTH_LONG).show();
        		return false;
			}

			importGddy();

		}
		else if (key.equals("clgddy"))
		{
			
			if (ime==null)
			{
        		Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.setupEntertips), Toast.LENGTH_LONG).show();
        		return false;
			}

			// Fixed phrases are cleared right away, with no confirmation dialog.
			ime.settings.clearFixedPhrases();
	        Toast.makeText(this.getApplicationContext(),this.getResources().getString(R.string.clgddytips), Toast.LENGTH_LONG).show();

		}
		else if (key.equals("pldrfzm"))
		{
			if (ime==null)
			{
        		Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.setupEntertips), Toast.LENGTH_LONG).show();
        		return false;
			}

			// Each aux-code and scheme entry only asks for confirmation here; the listener set on
			// the positive button runs the import, and cancel does nothing.
			new AlertDialog.Builder(this).setTitle("要进行批量导入辅助码操作吗？")
        		 .setPositiveButton("确定", new ExportFzmListener(this))
        		 .setNegativeButton("取消", null).show();
			
		}
		else if (key.equals("pldrfzm_pp"))
		{
			if (ime==null)
			{
        		Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.setupEntertips), Toast.LENGTH_LONG).show();
        		return false;
			}

			new AlertDialog.Builder(this).setTitle("要进行批量导入辅助码操作吗？")
        		 .setPositiveButton("确定", new AuxCodePpImportListener(this))
        		 .setNegativeButton("取消", null).show();
			
		}
		else if (key.equals("pldrfzm_zrm"))
		{
			if (ime==null)
			{
        		Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.setupEntertips), Toast.LENGTH_LONG).show();
        		return false;
			}

			new AlertDialog.Builder(this).setTitle("要进行批量导入辅助码操作吗？")
        		 .setPositiveButton("确定", new AuxCodeZrmImportListener(this))
        		 .setNegativeButton("取消", null).show();
			
		}
		else if (key.equals("pldrfzm_hx"))
		{
			if (ime==null)
			{
        		Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.setupEntertips), Toast.LENGTH_LONG).show();
        		return false;
			}

			new AlertDialog.Builder(this).setTitle("要进行批量导入辅助码操作吗？")
        		 .setPositiveButton("确定", new AuxCodeHxImportListener(this))
        		 .setNegativeButton("取消", null).show();
			
		}

		else if (key.equals("drsxfzm"))
		{
			if (ime==null)
			{
        		Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.setupEntertips), Toast.LENGTH_LONG).show();
        		return false;
			}

			new AlertDialog.Builder(this).setTitle("要进行批量导入手写识别规则吗？")
        		 .setPositiveButton("确定", new HandwritingRuleImportListener(this))
        		 .setNegativeButton("取消", null).show();
			
		}
		
		else if (key.equals("drtsfzm"))
		{	
			if (ime==null)
			{
        		Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.setupEntertips), Toast.LENGTH_LONG).show();
        		return false;
			}

			new AlertDialog.Builder(this).setTitle("要进行批量导入特殊辅助码吗？")
        		 .setPositiveButton("确定", new SpecialAuxImportListener(this))
        		 .setNegativeButton("取消", null).show();
			
		}
		else if (key.equals("drzdyspfa"))
		{
			if (ime==null)
			{
        		Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.setupEntertips), Toast.LENGTH_LONG).show();
        		return false;
			}

			new AlertDialog.Builder(this).setTitle("要进行导入自定义双拼方案操作吗？")
        		 .setPositiveButton("确定", new CustomSpellingImportListener(this))
        		 .setNegativeButton("取消", null).show();
			
		}
		else if (key.equals("drzdyspfa_jg"))
		{
			if (ime==null)
			{
        		Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.setupEntertips), Toast.LENGTH_LONG).show();
        		return false;
			}

			new AlertDialog.Builder(this).setTitle("要进行导入自定义九宫双拼方案吗？")
        		 .setPositiveButton("确定", new CustomJiuGongImportListener(this))
        		 .setNegativeButton("取消", null).show();
			
		}
		else if (key.equals("integrity_checkCK"))
		{	
			if (ime==null)
			{
        		Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.setupEntertips), Toast.LENGTH_LONG).show();
        		return false;
			}
			ime.settings.dbHelper.close(); 
            ime.settings.dbHelper.openDatabase(); 
            ime.settings.dbHelper.database.execSQL("PRAGMA synchronous = 2 ");
                  

            Cursor checkCursor = ime.settings.dbHelper.database.rawQuery("PRAGMA integrity_check", null);
            String checkResult = "";
            while (checkCursor.moveToNext())
            	checkResult += checkCursor.getString(0) + " ";
            checkCursor.close();
			 
			// The connection is closed again afterwards, so the next action has to reopen it.
			ime.settings.dbHelper.close(); 
            Toast.makeText(this.getApplicationContext(), "词库一致性检查完成"+":"+checkResult, Toast.LENGTH_LONG).show();
			
		}
		
		
		// The dictionary actions in this chain each go through a confirmation dialog and run in
		// the listener passed to it; cancel closes the dialog without doing anything.
		if (key.equals("reindexCK"))
		{
			
			if (ime==null)
			{
        		Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.setupEntertips), Toast.LENGTH_LONG).show();
        		return false;
			}

			confirmReindex();

		}
		else if (key.equals("hebingCKU"))
		{
			
			if (ime==null)
			{
        		Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.setupEntertips), Toast.LENGTH_LONG).show();
        		return false;
			}

			final Context con = this.getApplicationContext();   
        	new AlertDialog.Builder(this).setTitle("要进行合并用户词库操作吗？")//设置对话框标题  
        		 .setPositiveButton("确定", new MergeUserDictListener(this,con))
        		 .setNegativeButton("取消", null).show();

			
		}
		else if (key.equals("clearCKU"))
		{
			
			if (ime==null)
			{
        		Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.setupEntertips), Toast.LENGTH_LONG).show();
        		return false;
			}

			final Context con = this.getApplicationContext();   
        	new AlertDialog.Builder(this).setTitle("要进行清空用户词库操作吗？")//设置对话框标题  
        		 .setPositiveButton("确定", new ClearUserDictListener(this,con))
        		 .setNegativeButton("取消", null).show();

			
		}

		else if (key.equals("clearCK"))
		{
			
			if (ime==null)
			{
        		Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.setupEntertips), Toast.LENGTH_LONG).show();
        		return false;
			}

			final Context con = this.getApplicationContext();   
        	new AlertDialog.Builder(this).setTitle("警告！！！真的要进行清空系统词库操作吗？")//设置对话框标题  
        		 .setPositiveButton("确定", new ClearSystemDictListener(this,con))
        		 .setNegativeButton("取消", null).show();

			
		}
		else if (key.equals("restoreCK"))
		{
			
			if (ime==null)
			{
        		Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.setupEntertips), Toast.LENGTH_LONG).show();
        		return false;
			}

			final Context con = this.getApplicationContext();   
        	new AlertDialog.Builder(this).setTitle("警告！！你的词库会被覆盖。真的要 恢复官方词库 吗？")//设置对话框标题  
        		 .setPositiveButton("确定", new RestoreDictListener(this,con))
        		 .setNegativeButton("取消", null).show();
			
		}
		else if (key.equals("dcCKU"))
		{
			
			if (ime==null)
			{
        		Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.setupEntertips), Toast.LENGTH_LONG).show();
        		return false;
			}

        	new AlertDialog.Builder(this).setTitle("要进行导出用户词库操作吗？")//设置对话框标题  
        		 .setPositiveButton("确定", new ExportUserDictListener(this))
        		 .setNegativeButton("取消", null).show();

			
		}
		else if (key.equals("drCKU"))
		{	
			
			if (ime==null)
			{
        		Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.setupEntertips), Toast.LENGTH_LONG).show();
        		return false;
			}

        	new AlertDialog.Builder(this).setTitle("要导入文件cku.txt中的用户词吗？")//设置对话框标题  
        		 .setPositiveButton("确定", new ImportUserDictListener(this))
        		 .setNegativeButton("取消", null).show();

			
		}
		else if (key.equals("clearCache"))
		{
			if (ime==null)
			{
        		Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.setupEntertips), Toast.LENGTH_LONG).show();
        		return false;
			}

        	new AlertDialog.Builder(this).setTitle("要清空缓存吗？")//设置对话框标题  
        		 .setPositiveButton("确定", new ClearCacheListener(this))
        		 .setNegativeButton("取消", null).show();
			
		}
		else if (key.equals("ckUpgrade"))
		{
			if (ime==null)
			{
        		Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.setupEntertips), Toast.LENGTH_LONG).show();
        		return false;
			}

        	new AlertDialog.Builder(this).setTitle("要升级词库吗？")//设置对话框标题  
        		 .setPositiveButton("确定", new UpgradeDictListener(this))
        		 .setNegativeButton("取消", null).show();
			
		}
		else if (key.equals("ckResetSPFAU"))
		{
			if (ime==null)
			{
        		Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.setupEntertips), Toast.LENGTH_LONG).show();
        		return false;
			}

        	new AlertDialog.Builder(this).setTitle("要清除手动分串记录？")//设置对话框标题  
        		 .setPositiveButton("确定", new ResetManualSplitListener(this))
        		 .setNegativeButton("取消", null).show();
			
		}
		
		
		else if (key.equals("about"))
		{	
			// Opens the URL stored in the about string resource.
			startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(this.getResources().getString(R.string.about))));
		}
		else if (key.equals("help"))
		{
			// From Android N onward, only a Toast points to the guide. Older versions open it with
			// the intent from IntentUtil.getPdfFileIntent, built from sdRoot, sdFolder and the
			// file name.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				Toast.makeText(this.getApplicationContext(), "请自行打开 sd卡\\znlxlm\\userGuide.pdf 查看！", Toast.LENGTH_LONG).show();
			else
			    startActivity(IntentUtil.getPdfFileIntent(sdRoot+sdFolder+"userGuide.pdf"));
	        		
		}
		else if (key.equals("userGuideView"))
		{
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				Toast.makeText(this.getApplicationContext(), "请自行打开 sd卡\\znlxlm\\userGuide.pdf 查看！", Toast.LENGTH_LONG).show();
			else
			    startActivity(IntentUtil.getPdfFileIntent(sdRoot+sdFolder+"userGuide.pdf"));

		}
		else if (key.equals("zchelp"))
		{	
			startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(this.getResources().getString(R.string.zchelp))));
		}
		else if (key.equals("dashang"))
		{
			// The target URL is the about string with the mydsang string appended;
			// FLAG_ACTIVITY_NEW_TASK is set on this intent.
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(this.getResources().getString(R.string.about)+this.getResources().getString(R.string.mydsang)));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			startActivity(intent);
		}
		else if (key.equals("zc"))
		{
	        // Registration dialog, shown without checking ime. It displays the stored
	        // CONVERSION_SET_JQM and CONVERSION_SET_K values, or "" when they are unset, and only
	        // the second field is passed to RegisterConfirmListener.
	        LayoutInflater factory = LayoutInflater.from(this); 
	        View view = factory.inflate(R.layout.zc, null); 
	        final EditText etxjqmshow = (EditText) view.findViewById(R.id.editTextjqm); 
	        final EditText etxzcm = (EditText) view.findViewById(R.id.editTextzcm); 


	        AlertDialog.Builder dialog = new AlertDialog.Builder(this); 
	        dialog.setTitle(this.getResources().getString(R.string.title_rjzc));
	        dialog.setIcon(android.R.drawable.ic_dialog_info);
	        dialog.setView(view);

			etxjqmshow.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("CONVERSION_SET_JQM", ""));
			etxzcm.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("CONVERSION_SET_K", ""));
			final Context con = this.getApplicationContext();   
			final SharedPreferences sharedPref2 = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			final SharedPreferences.Editor editr=sharedPref2.edit();
			
	        dialog.setPositiveButton(this.getResources().getString(R.string.confirm), new RegisterConfirmListener(this,etxzcm,con,editr));
	        dialog.setNegativeButton(this.getResources().getString(R.string.cancel), new RegisterCancelListener(this));
	        dialog.show();

		}
		
		if (key.equals("hardkbsetup"))
		{
			
			if (ime==null)
			{
        		Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.setupEntertips), Toast.LENGTH_LONG).show();
        		return false;
			}
	        LayoutInflater factory = LayoutInflater.from(this); 
	        final View view = factory.inflate(R.layout.hardkb, null); 
	        final EditText VK_SEL1 = (EditText) view.findViewById(R.id.VK_SEL1); 
	        final EditText VK_SEL2 = (EditText) view.findViewById(R.id.VK_SEL2); 
	        final EditText VK_SEL3 = (EditText) view.findViewById(R.id.VK_SEL3); 
	        final EditText VK_ESC = (EditText) view.findViewById(R.id.VK_ESC); 
	        final EditText VK_CHAR_INPUT_KEY = (EditText) view.findViewById(R.id.VK_CHAR_INPUT_KEY); 
	        final EditText VK_CLOUD_INPUT_KEY = (EditText) view.findViewById(R.id.VK_CLOUD_INPUT_KEY); 
	        final EditText VK_VOICE_INPUT_KEY = (EditText) view.findViewById(R.id.VK_VOICE_INPUT_KEY); 
	        final EditText VK_SHIFT_ENABC = (EditText) view.findViewById(R.id.VK_SHIFT_ENABC); 
	        final EditText VK_SWITCH_KEY = (EditText) view.findViewById(R.id.VK_SWITCH_KEY); 
	        final EditText VK_LEFT_KEY = (EditText) view.findViewById(R.id.VK_LEFT_KEY); 
	        final EditText VK_RIGHT_KEY = (EditText) view.findViewById(R.id.VK_RIGHT_KEY); 
	        final EditText VK_UP_KEY = (EditText) view.findViewById(R.id.VK_UP_KEY); 
	        final EditText VK_DOWN_KEY = (EditText) view.findViewById(R.id.VK_DOWN_KEY); 
	        final EditText VK_MENU_KEY = (EditText) view.findViewById(R.id.VK_MENU_KEY); 


	        AlertDialog.Builder dialog = new AlertDialog.Builder(this); 
	        dialog.setTitle(this.getResources().getString(R.string.title_hkbsetup));
	        dialog.setIcon(android.R.drawable.ic_dialog_info);
	        dialog.setView(view);

			// Each key field shows its stored value or, when unset, the string form of the ime
			// field given as its default; each preference key is paired with the ime field written
			// next to it here.
			VK_SHIFT_ENABC.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("VK_SHIFT_ENABC", String.valueOf(ime.keyCodeMenu)));
			VK_SEL1.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("VK_SEL1", String.valueOf(ime.keyCodeSel1)));
			VK_SEL2.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("VK_SEL2", String.valueOf(ime.baseHeight)));
			VK_SEL3.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("VK_SEL3", String.valueOf(ime.keyCodeSel3)));
			VK_ESC.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("VK_ESC", String.valueOf(ime.keyCodeEsc)));
			VK_CHAR_INPUT_KEY.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("VK_CHAR_INPUT_KEY", String.valueOf(ime.keyCodeCharInput)));
			VK_CLOUD_INPUT_KEY.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("VK_CLOUD_INPUT_KEY", String.valueOf(ime.baseWidth)));
			VK_VOICE_INPUT_KEY.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("VK_VOICE_INPUT_KEY", String.valueOf(ime.keyCodeSymbol)));
			VK_SWITCH_KEY.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("VK_SWITCH_KEY", String.valueOf(ime.keyCodeShiftLeft)));
			VK_LEFT_KEY.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("VK_LEFT_KEY", String.valueOf(ime.keyCodeLeft)));
			VK_RIGHT_KEY.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("VK_RIGHT_KEY", String.valueOf(ime.candidateHeight)));
			VK_UP_KEY.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("VK_UP_KEY", String.valueOf(ime.keyCodeUp)));
			VK_DOWN_KEY.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("VK_DOWN_KEY", String.valueOf(ime.candidateLimit)));
			VK_MENU_KEY.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("VK_MENU_KEY", String.valueOf(ime.keyCodeMenu2)));


	        final Context con = this.getApplicationContext();   
			final SharedPreferences sharedPref2 = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			final SharedPreferences.Editor editr=sharedPref2.edit();
			// altLocked is set on the keyboard service before the dialog opens; the confirm
			// listener receives all fourteen key fields and the editor.
			ime.altLocked=true;
	        dialog.setPositiveButton(this.getResources().getString(R.string.confirm), new HardKbConfirmListener(this,editr,VK_SEL1,VK_SEL2,VK_SEL3,VK_ESC,VK_CHAR_INPUT_KEY,
	        		VK_CLOUD_INPUT_KEY,VK_VOICE_INPUT_KEY,VK_MENU_KEY,VK_SWITCH_KEY,VK_LEFT_KEY,VK_RIGHT_KEY,
	        		VK_UP_KEY,VK_DOWN_KEY,VK_SHIFT_ENABC));
	        dialog.setNegativeButton(this.getResources().getString(R.string.cancel), new HardKbCancelListener(this));
	        dialog.show();

		}
		
		else if (key.equals("specialthanks"))
		{
			// Constructing an instance sets the static prefXmlId to the thanks screen. getIntent
			// then targets this class, and the new activity inflates that screen in onCreate.
			this.startActivity(new ImePreferencesSub(R.xml.ime_preferences_specialthanks).getIntent());
		}
		else if (key.equals("close"))
		{
			// Closes this screen; onDestroy then asks the keyboard service to reload its
			// preferences.
			this.finish();
		}
		
		// Unmatched keys also end here, so every click that did not hit an ime-null guard is
		// reported as handled.
		return true;
	}
	
}
