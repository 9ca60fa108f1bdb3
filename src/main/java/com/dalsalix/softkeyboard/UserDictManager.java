/*
 * Groups the keyboard's user-dictionary and settings tasks. These cover learning words from
 * selected or clipboard text, importing contacts and text files into the word tables, and showing
 * codes for a selection. They also cover the confirm dialogs for import, export, merge and
 * organize, clearing caches, and copying the preferences file to or from external storage. State
 * is shared through statics: keyboard, set by the constructor, gives every method and the click
 * listeners their database and view, while selectedText and segmentStart carry the text and cursor
 * used for segmenting. Files are looked up under the external storage root plus relativeDir, and
 * results are reported by toast or dialog.
 */
package com.dalsalix.softkeyboard;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public final class UserDictManager
{
  public final String packageName;
  /**
   * Folder of the app's shared preferences; backupPreferencesAndExit and restorePreferences join
   * the preferences file name to it.
   */
  public final String sharedPrefsDir = "//data/data//com.dalterix.lhl.softkeyboard//shared_prefs//";
  /**
   * Subfolder under external storage where gddy.txt, cku.txt and preferences.xml are looked up.
   * The file system reads doubled slashes in the joined paths as single ones.
   */
  private String relativeDir = "//znlxlm//";
  private String lastMessage = "";
  final Context context;
  public final String externalDir;
  /**
   * Separator characters met by the last nextSegment call. learnSelectedText uses it to tell an
   * empty piece before a separator apart from the end of the text.
   */
  public String currentSegment = "";
  /**
   * Text to act on. When it is empty, showCodeInfo and learnSelectedText read the clipboard
   * instead and store the result here.
   */
  public static String selectedText = "";
  /**
   * Read position for nextSegment, kept across calls; it must be set to 0 before segmenting a new
   * text.
   */
  static int segmentStart = 0;
  private static int spareCounter = 0;
  
  /**
   * Every constructor call overwrites this, so the newest instance decides which keyboard the
   * static helpers and the listeners reach.
   */
  static SoftKeyboard keyboard;
  
  public UserDictManager(SoftKeyboard keyboard, String newSelectedText, Context context)
  {
    this.packageName = "com.dalterix.lhl.softkeyboard";
    this.externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    UserDictManager.keyboard = keyboard;
    selectedText = newSelectedText;
    this.context = context;
  }
  
  /**
   * Copies inputPath to outputPath in 1 KB chunks, creating or overwriting the output. A missing
   * file or an I/O error is only printed, so callers get no sign of failure.
   */
  private static void copyFile(String inputPath, String outputPath)
  {
    try
    {
      File cacheFileDir = new File(outputPath);
      
      File inputFileDir = new File(inputPath);
      try (InputStream inputStream = new FileInputStream(inputPath);
           OutputStream outputStream = new FileOutputStream(cacheFileDir))
      {
        byte[] buffer = new byte[1024];
        int length;
        while ((length = inputStream.read(buffer)) > 0) {
          outputStream.write(buffer, 0, length);
        }
      }
    }
    catch (FileNotFoundException ex)
    {
      ex.printStackTrace();
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * Returns a Long if the trimmed field parses as one, else a Double, else the untouched string.
   * For example " 12" gives 12L, "1.5" gives 1.5, and "2 x" comes back as "2 x" with its spaces.
   */
  private static Object numericOrText(String field)
  {
    String trimmed = field.trim();
    try
    {
      return Long.valueOf(trimmed);
    }
    catch (NumberFormatException ex) {}
    try
    {
      return Double.valueOf(trimmed);
    }
    catch (NumberFormatException ex) {}
    return field;
  }
  
  /**
   * Returns the clipboard text, or "" when the service or its text is missing, so callers can call
   * length() without a null check.
   */
  private static String readClipboard()
  {
    Object clipService = keyboard.getSystemService("clipboard");
    String readClipboard;
    if (clipService != null)
    {
      android.content.ClipboardManager clipBoard = (android.content.ClipboardManager)clipService;
      if ((clipBoard != null) && (clipBoard.getText() != null))
      {
        readClipboard = clipBoard.getText().toString();
      }
      else
      {
        readClipboard = "";
      }
    }
    else
    {
      readClipboard = "";
    }
    return readClipboard;
  }
  
  /**
   * Builds the full path of a file under relativeDir. If the file does not exist, a toast names
   * the path and null is returned.
   */
  final String resolveFile(String fileName)
  {
    String cacheDir = this.relativeDir;
    String result = Environment.getExternalStorageDirectory().getAbsolutePath() + cacheDir + fileName;
    
    File f = new File(result);
    if (!f.exists())
    {
      Toast.makeText(this.context, result + ":" + this.context.getResources().getString(R.string.file_not_exists), Toast.LENGTH_LONG).show();
      result = null;
    }
    return result;
  }
  
  /**
   * Returns the next piece of text starting at segmentStart, cut at a separator
   * or after half the segment limit; separators seen are collected in currentSegment.
   */
  public final String nextSegment(StringBuilder text)
  {
    String result = "";
    // Scanning resumes at the saved segmentStart, so each call continues where the previous one
    // stopped.
    int idx = segmentStart;
    boolean isSegment = false;
    this.currentSegment = "";
    // Uppercase letters and digits count as separators too. From 0, "abC1de" gives "ab", then ""
    // with currentSegment "1", then "de".
    String s1 = ".,;?!，。；？ ！\n“”》《：‘’、·（）()－ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
    while (idx < text.length())
    {
      if (s1.indexOf(text.charAt(idx)) >= 0)
      {
        this.currentSegment += String.valueOf(text.charAt(idx));
        // A separator right at the start yields an empty piece but still moves past it, so the
        // caller's loop goes on.
        if (idx == segmentStart)
        {
          result = "";
          segmentStart = idx + 1;
          isSegment = true;
          break;
        }
        if (idx > segmentStart)
        {
          result = text.substring(segmentStart, idx);
          segmentStart = idx + 1;
          isSegment = true;
          break;
        }
        segmentStart++;
      }
      else if (idx - segmentStart >= keyboard.inputState2.maxSyllables / 2)
      {
        // A run that reaches half of maxSyllables is cut there without consuming the current
        // character. With maxSyllables 8, "abcdef" gives "abcd" and then "ef".
        result = text.substring(segmentStart, idx);
        
        segmentStart = idx;
        break;
      }
      idx++;
    }
    // Text left at the end with no separator after it is returned here, and segmentStart moves one
    // past the end. The next call then returns "" with an empty currentSegment, which ends
    // learnSelectedText's loop. For example, "ab,cd" yields "ab", then "cd", then "".
    if ((!isSegment) && (idx >= text.length()) && (idx > segmentStart))
    {
      result = text.substring(segmentStart, idx);
      
      segmentStart = (idx + 1);
    }
    return result;
  }
  
  /**
   * Shows a toast with the codes for the selected text, or for the clipboard text when nothing is
   * selected, using at most the first 16 characters.
   */
  public final void showCodeInfo()
  {
    String b_selectText;
    if (selectedText.length() == 0) {
      selectedText = readClipboard();
    }
    if (selectedText.length() > 16) {
      b_selectText = selectedText.substring(0, 16);
    } else {
      b_selectText = selectedText;
    }
    // The word database is opened before joinFirstCodes reads it.
    keyboard.inputState2.dbHelper.open();
    
    String b_code = keyboard.inputState2.joinFirstCodes(b_selectText);
    String msg;
    // For several characters, contextState turns the joined code into pinyin text, after opening
    // its own database.
    if (b_selectText.length() > 1)
    {
      keyboard.inputState2.contextState.dbHelper.open();
      String pyStr = keyboard.inputState2.contextState.toPinyinText(b_code);
      msg = b_code + "注音碼:" + pyStr;
    }
    else
    {
      msg = b_code;
    }
    if (b_selectText.length() == 1)
    {
      // In inputMode 2 or below, the third space-separated field of firstMatchDetail replaces the
      // code, so a non-empty detail must hold at least three fields.
      if (keyboard.inputState2.inputMode() <= 2)
      {
        String s = keyboard.inputState2.firstMatchDetail(b_selectText);
        if (s.length() > 0)
        {
          String[] s1 = s.split(" ");
          msg = s1[2];
        }
      }
      // A single character always gets three more lookups appended from contextState's active
      // database, which is opened first.
      keyboard.inputState2.contextState.activeDb.open();
      String b = keyboard.inputState2.contextState.joinPinyinFor(b_selectText);
      msg += "拼音:" + b;
      b = keyboard.inputState2.contextState.firstFinalOf(b_selectText);
      msg += "辅助码:" + b;
      b = keyboard.inputState2.contextState.getSxfzdzFor(b_selectText);
      msg += " 手写:" + b;
    }
    Toast.makeText(this.context, b_selectText + " 内碼:" + msg, Toast.LENGTH_LONG).show();
  }
  
  /**
   * Adds each contact's display name, with spaces removed, as a user entry. All additions share
   * one transaction that is committed after the cursor is read. If the query returns null, nothing
   * happens and no toast is shown.
   */
  public final void importContacts()
  {
    Uri b_uri = ContactsContract.Contacts.CONTENT_URI;
    
    ContentResolver cr = this.context.getContentResolver();
    
    Cursor cursor = cr.query(b_uri, null, null, null, null);
    if (cursor != null)
    {
      keyboard.inputState2.dbHelper.open();
      keyboard.inputState2.dbHelper.database.beginTransaction();
      while (cursor.moveToNext())
      {
        int b_fieldColumnIndex = cursor.getColumnIndex("display_name");
        String str = cursor.getString(b_fieldColumnIndex);
        if ((str != null) && (str.length() > 0)) {
          try
          {
            str = str.replace(" ", "");
          }
          catch (Exception localException1)
          {
            localException1.printStackTrace();
          }
        }
        // Null names, and names left empty after the spaces are removed, are skipped.
        if ((str != null) && (str.length() > 0)) {
          keyboard.inputState2.addEntryForText(str);
        }
      }
      cursor.close();
      try
      {
        // Success is marked inside the try and the transaction is ended in finally, which commits
        // the batch. If marking throws, endTransaction still runs and rolls the batch back.
        keyboard.inputState2.dbHelper.database.setTransactionSuccessful();
      }
      finally
      {
        keyboard.inputState2.dbHelper.database.endTransaction();
      }
      Toast.makeText(this.context, this.context.getResources().getString(R.string.lxrdrtips), Toast.LENGTH_LONG).show();
    }
  }
  
  /**
   * Learns from selected or clipboard text of two or more characters. The text is split into
   * pieces by nextSegment, and each piece of at least two characters goes to adjustToSentence, all
   * inside one transaction.
   */
  final void learnSelectedText()
  {
    if (selectedText.length() == 0) {
      selectedText = readClipboard();
    }
    Log.d("Myandroid.softkeyboard", "2selectText:" + selectedText);
    if (selectedText.length() >= 2)
    {
      // The database is opened only when it is missing or closed, so an open connection is reused.
      if ((keyboard.inputState2.dbHelper.database == null) || (!keyboard.inputState2.dbHelper.database.isOpen())) {
        keyboard.inputState2.dbHelper.open();
      }
      keyboard.inputState2.dbHelper.database.beginTransaction();
      
      // Resets the shared cursor so segmenting starts at the first character.
      segmentStart = 0;
      StringBuilder b_stringBuilder = new StringBuilder(selectedText);
      String b;
      while (true)
      {
        b = nextSegment(b_stringBuilder);
        // An empty piece that has a separator, as from a leading comma, does not stop the loop;
        // only an empty piece with no separator ends it.
        if ((b.length() <= 0) && (this.currentSegment.isEmpty())) {
          break;
        }
        Log.d("Myandroid.softkeyboard", "sentense:" + b);
        Log.d("Myandroid.softkeyboard", "sentense-length:" + b.length());
        
        // One-character pieces are skipped.
        if (b.length() >= 2) {
          keyboard.inputState2.adjustToSentence(b);
        }
      }
      try
      {
        keyboard.inputState2.dbHelper.database.setTransactionSuccessful();
      }
      finally
      {
        keyboard.inputState2.dbHelper.database.endTransaction();
      }
      Toast.makeText(this.context, this.context.getResources().getString(R.string.learntips), Toast.LENGTH_LONG).show();
    }
    else
    {
      // Text shorter than two characters gets a toast saying nothing was learned.
      Toast.makeText(this.context, this.context.getResources().getString(R.string.nolearntips), Toast.LENGTH_LONG).show();
    }
  }
  
  /**
   * Imports gddy.txt from the relativeDir folder as user words, one per line, in a single
   * transaction, then shows the count in a toast.
   */
  final void importGddyFile()
  {
    String b_fileName = "gddy.txt";
    String cacheDir = this.relativeDir;
    b_fileName = cacheDir + b_fileName;
    String result = Environment.getExternalStorageDirectory().getAbsolutePath() + b_fileName;
    
    File f = new File(result);
    if (f.exists())
    {
      // IniFile is given the path relative to external storage rather than the absolute path
      // checked above. Its lines are loaded when it reports no sections.
      IniFile b_iniFile = new IniFile(b_fileName, (byte)0);
      if (!b_iniFile.hasSections()) {
        b_iniFile.loadLines();
      }
      long b_count = 0L;
      if ((keyboard.inputState2.dbHelper.database == null) || (!keyboard.inputState2.dbHelper.database.isOpen())) {
        keyboard.inputState2.dbHelper.open();
      }
      keyboard.inputState2.dbHelper.database.beginTransaction();
      
      // each line is "code|word"
      for (Object line : b_iniFile.lines)
      {
        String str = line.toString();
        // The search starts at index 1, so a code may begin with '|'. For "abc|词" the word is "词"
        // and the code is "abc". A line with no '|' after its first character makes the substring
        // call throw.
        int begin_index = str.indexOf("|", 1);
        keyboard.inputState2.insertUserWord(str.substring(begin_index + 1), str.substring(0, begin_index), "");
        // Every line is counted, since insertUserWord returns nothing to check here.
        b_count += 1L;
      }
      try
      {
        keyboard.inputState2.dbHelper.database.setTransactionSuccessful();
      }
      finally
      {
        keyboard.inputState2.dbHelper.database.endTransaction();
      }
      Toast.makeText(this.context, this.context.getResources().getString(R.string.pldrtips) + " 成功导入数量：" + b_count, Toast.LENGTH_LONG).show();
    }
    else
    {
      Toast.makeText(this.context, result + ":" + this.context.getResources().getString(R.string.file_not_exists), Toast.LENGTH_LONG).show();
    }
  }
  
  /**
   * Asks whether to organize the word database; the confirm button runs ReindexClickListener.
   */
  final void showOrganizeDialog()
  {
    android.app.AlertDialog b_organizeAlert = new android.app.AlertDialog.Builder(this.context).setTitle("要进行整理词库操作吗？").setPositiveButton("确定", new ReindexClickListener(this)).setNegativeButton("取消", null).create();
    // attach the dialog to the keyboard window so it can be shown from the input method
    IBinder b_iBinder = keyboard.inputView.getWindowToken();
    // Every dialog in this class uses this same window setup.
    if (b_iBinder != null)
    {
      Window b_window = b_organizeAlert.getWindow();
      android.view.WindowManager.LayoutParams b_layoutParams = b_window.getAttributes();
      b_layoutParams.token = b_iBinder;
      b_layoutParams.type = 1003;
      b_window.setAttributes(b_layoutParams);
      b_window.addFlags(131072);
    }
    b_organizeAlert.show();
  }
  
  /**
   * Asks whether to merge the user word table; the confirm button runs MergeClickListener.
   */
  final void showMergeDialog()
  {
    android.app.AlertDialog b_mergeAlert = new android.app.AlertDialog.Builder(this.context).setTitle("要进行合并用户词库操作吗？").setPositiveButton("确定", new MergeClickListener(this)).setNegativeButton("取消", null).create();
    IBinder b_iBinder = keyboard.inputView.getWindowToken();
    if (b_iBinder != null)
    {
      Window b_window = b_mergeAlert.getWindow();
      android.view.WindowManager.LayoutParams b_layoutParams = b_window.getAttributes();
      b_layoutParams.token = b_iBinder;
      b_layoutParams.type = 1003;
      b_window.setAttributes(b_layoutParams);
      b_window.addFlags(131072);
    }
    b_mergeAlert.show();
  }
  
  /**
   * Exports at once, then shows a dialog with the number that exportUserWords returned.
   */
  final void showExportDialog()
  {
    long b_count = keyboard.inputState2.exportUserWords();
    android.app.AlertDialog b_exportAlert = new android.app.AlertDialog.Builder(this.context).setMessage(this.context.getResources().getString(R.string.dcCKUtips) + " 成功导出数量：" + b_count).setPositiveButton("确定", null).create();
    IBinder b_iBinder = keyboard.inputView.getWindowToken();
    if (b_iBinder != null)
    {
      Window b_window = b_exportAlert.getWindow();
      android.view.WindowManager.LayoutParams b_layoutParams = b_window.getAttributes();
      b_layoutParams.token = b_iBinder;
      b_layoutParams.type = 1003;
      b_window.setAttributes(b_layoutParams);
      b_window.addFlags(131072);
    }
    b_exportAlert.show();
  }
  
  /**
   * Asks whether to import; the confirm button runs importCkuFile through ImportClickListener.
   */
  final void showImportDialog()
  {
    android.app.AlertDialog b_importAlert = new android.app.AlertDialog.Builder(this.context).setTitle("要进行导入用户词库操作吗？").setPositiveButton("确定", new ImportClickListener(this)).setNegativeButton("取消", null).create();
    IBinder b_iBinder = keyboard.inputView.getWindowToken();
    if (b_iBinder != null)
    {
      Window b_window = b_importAlert.getWindow();
      android.view.WindowManager.LayoutParams b_layoutParams = b_window.getAttributes();
      b_layoutParams.token = b_iBinder;
      b_layoutParams.type = 1003;
      b_window.setAttributes(b_layoutParams);
      b_window.addFlags(131072);
    }
    b_importAlert.show();
  }
  
  /**
   * Imports cku.txt from relativeDir as UTF-8 into table cku, skipping rows that existsFlag
   * reports as present, then shows the imported count in a dialog.
   */
  final void importCkuFile()
  {
    long b_count = 0L;
    String cacheDir = this.relativeDir;
    String b_fileName = "cku.txt";
    String b_data = "";
    String result = Environment.getExternalStorageDirectory().getAbsolutePath() + cacheDir + b_fileName;
    
    File f = new File(result);
    if (!f.exists())
    {
      Toast.makeText(this.context, result + ":" + this.context.getResources().getString(R.string.file_not_exists), Toast.LENGTH_LONG).show();
    }
    else
    {
      Toast.makeText(this.context, "操作中，请稍候……", Toast.LENGTH_LONG).show();
      Long b = Long.valueOf(0L);
      boolean b_begun = false;
      boolean b_done = false;
      FileReader b_fr = null;
      InputStream b_in = null;
      try
      {
        b_fr = new FileReader(result);
        BufferedReader b_br = new BufferedReader(b_fr);
        b_in = new FileInputStream(new File(result));
        BufferedInputStream bf = new BufferedInputStream(b_in);
        // The stream is marked before three bytes are read and reset afterwards, so the UTF-8
        // reader starts again at the first byte.
        bf.mark(4);
        byte[] first3bytes = new byte[3];
        bf.read(first3bytes);
        bf.reset();
        b_br = new BufferedReader(new InputStreamReader(bf, "utf-8"));
        if ((keyboard.inputState2.dbHelper.database == null) || (!keyboard.inputState2.dbHelper.database.isOpen())) {
          keyboard.inputState2.dbHelper.open();
        }
        keyboard.inputState2.dbHelper.database.execSQL("PRAGMA synchronous = 2 ");
        keyboard.inputState2.dbHelper.database.beginTransaction();
        // Set right after beginTransaction, so endTransaction below runs only for a transaction
        // that was started.
        b_begun = true;
        // the first line of the file is a header and is skipped
        while (b_br.ready())
        {
          b_data = b_br.readLine();
          // Counter b numbers the lines read, so the line numbered 1 is the one skipped.
          b = Long.valueOf(b.longValue() + 1L);
          if ((b.longValue() != 1L) && (b_data != null) && (b_data.length() > 0))
          {
            // A split limit of 5 keeps spaces in the last field: "a b c 1 2 x" gives "a", "b",
            // "c", "1" and "2 x". Lines with fewer than five fields are skipped.
            String[] b_record = b_data.split(" ", 5);
            if (b_record.length < 5) {
              continue;
            }
            String b_sql = "insert into  cku values ( ?,?,?,?,?)";
            // Duplicates are judged by fields 0 and 2 only. Fields 3 and 4 go through
            // numericOrText, so numeric text is bound as a number.
            if (keyboard.inputState2.existsFlag(b_record[0], b_record[2]) != 1)
            {
              keyboard.inputState2.dbHelper.database.execSQL(b_sql, new Object[] { b_record[0], b_record[1], b_record[2], numericOrText(b_record[3]), numericOrText(b_record[4]) });
              b_count += 1L;
            }
          }
        }
        b_br.close();
        b_fr.close();
        // Set only after the whole file was read, so the transaction is committed only in that
        // case.
        b_done = true;
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
        // On a read error the count shown is 0, and the transaction ends without success, which
        // rolls back the rows inserted so far.
        b_count = 0L;
      }
      finally
      {
        // The readers are closed again here; closing an already closed stream has no effect.
        try
        {
          if (b_fr != null) {
            b_fr.close();
          }
          if (b_in != null) {
            b_in.close();
          }
        }
        catch (IOException ex) {}
      }
      if (b_begun)
      {
        try
        {
          if (b_done) {
            keyboard.inputState2.dbHelper.database.setTransactionSuccessful();
          }
        }
        finally
        {
          keyboard.inputState2.dbHelper.database.endTransaction();
        }
      }
      final android.app.AlertDialog b_importAlert = new android.app.AlertDialog.Builder(this.context).setMessage(context.getResources().getString(R.string.drCKUtips) + " 成功导入数量：" + b_count).setPositiveButton("确定", null).create();
      IBinder b_iBinder = keyboard.inputView.getWindowToken();
      if (b_iBinder != null)
      {
        Window b_window = b_importAlert.getWindow();
        android.view.WindowManager.LayoutParams b_layoutParams = b_window.getAttributes();
        b_layoutParams.token = b_iBinder;
        b_layoutParams.type = 1003;
        b_window.setAttributes(b_layoutParams);
        b_window.addFlags(131072);
      }
      b_importAlert.show();
    }
  }
  
  /**
   * Resets both candidate caches through candidateHolder, each with its own file name, then shows
   * a toast.
   */
  final void clearCache()
  {
    keyboard.candidateHolder.resetMap(keyboard.inputState2.primaryCache, "cache_py.txt");
    keyboard.candidateHolder.resetMap(keyboard.inputState2.secondaryCache, "cache_xm.txt");
    
    Toast.makeText(this.context, "已清空缓存", Toast.LENGTH_LONG).show();
  }
  
  /**
   * Copies preferences.xml from the external folder over the app's preferences file, reloads the
   * preferences and ends the process with System.exit.
   */
  final void backupPreferencesAndExit()
  {
    String b_sdpath = this.externalDir + this.relativeDir;
    
    copyFile(b_sdpath + "preferences.xml", sharedPrefsDir + "com.dalterix.lhl.softkeyboard_preferences.xml");
    keyboard.inputState2.loadPreferences();
    System.exit(0);
  }
  
  /**
   * Copies the app's preferences file out to preferences.xml in the external folder and shows a
   * toast; the process keeps running.
   */
  final void restorePreferences()
  {
    String b_sdpath = this.externalDir + this.relativeDir;
    copyFile(sharedPrefsDir + "com.dalterix.lhl.softkeyboard_preferences.xml", b_sdpath + "preferences.xml");
    Context b_appContext = this.context;
    Toast.makeText(b_appContext, this.context.getResources().getString(R.string.outconfigtips), Toast.LENGTH_LONG).show();
  }
}
