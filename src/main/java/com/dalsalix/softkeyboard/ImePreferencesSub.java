/*
 * Runs the keyboard's settings screens and the dictionary maintenance tasks behind them, working
 * on the database of the keyboard held in the static softKeyboard field. A screen is shown from
 * the static preferencesResId, which a constructor sets before the activity is started; onCreate
 * finishes at once when it is still 0. onPreferenceTreeClick maps each preference key to a dialog,
 * a confirmation, a launched intent or a direct action. The learning and import routines read text
 * from the clipboard, the selection or files under the external-storage folder, and put their
 * database writes between beginTransaction and endTransaction. nextWord and its callers share the
 * static scanOffset and the pendingText field, so a caller resets scanOffset to 0 before each new
 * text.
 */
package com.dalsalix.softkeyboard;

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
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Set;

public class ImePreferencesSub extends PreferenceActivity {
    /**
     * Used by getIntent as the package part of the component name, and as the middle part of
     * sharedPrefsPath.
     */
    public final String packageName = "com.dalterix.lhl.softkeyboard";
    public final String sharedPrefsPath = "//data/data//" + packageName + "//shared_prefs//";
    /**
     * Begins and ends with separators so it can go straight between the external-storage root and
     * a file name such as "cku.txt", "learn.txt", "zdyc.txt" or "userGuide.pdf". importGddyFile
     * passes appFolder plus the file name to IniFile without the root, while its existence check
     * uses the full path.
     */
    String appFolder = "//znlxlm//";
    /**
     * Filled by the "xgzibm" branch with the first space-separated field of firstMatchDetail for
     * the character being edited.
     */
    String currentCode = "";
    /**
     * Computed once, when the instance is constructed, and joined with appFolder to build the
     * paths of cku.txt and userGuide.pdf.
     */
    public final String externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Static, so a value set by a constructor on a throwaway instance is the one read by the next
     * activity's onCreate. A value of 0 means no page, and onCreate then finishes the activity.
     */
    private static int preferencesResId = 0;
    /**
     * Null until the three-argument constructor runs. Each click branch that touches the
     * dictionary checks it first and shows setupEntertips instead of acting when it is null.
     */
    static SoftKeyboard softKeyboard;
    /**
     * Text to learn, look up or edit. When it is empty the click branches and learnSelectedText
     * fill it from the clipboard and keep that value in this static field, so later actions in the
     * same process reuse it.
     */
    public static String selectedText = "";
    /**
     * Delimiter characters met by the latest nextWord call, reset at the start of each call.
     * Callers use a non-empty value to keep looping when the returned chunk is empty.
     */
    public String pendingText = "";
    /**
     * Index in the current StringBuilder where the next nextWord call starts scanning. It is
     * static and nextWord advances it, so each caller sets it to 0 before handing in a new text.
     */
    static int scanOffset = 0;

    public ImePreferencesSub() {
    }

    /**
     * Used only to set the static page id before an intent for this class is started, as the
     * "specialthanks" branch does; the instance itself is not started.
     */
    public ImePreferencesSub(int preferencesResId) {
        ImePreferencesSub.preferencesResId = preferencesResId;
    }

    /**
     * Sets all three static fields at once, so the activity that is started next sees this page,
     * this keyboard and this text.
     */
    public ImePreferencesSub(int preferencesResId, SoftKeyboard skb, String selectedText) {
        ImePreferencesSub.preferencesResId=preferencesResId;
        ImePreferencesSub.softKeyboard = skb;
        ImePreferencesSub.selectedText = selectedText;
    }

    @Override
    public Intent getIntent() {
        final Intent modIntent = new Intent();
        modIntent.setClassName(packageName, getClass().getName());
        modIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return modIntent;
    }

    /**
     * Returns the next chunk of line starting at scanOffset and moves scanOffset past it. Chunks
     * end at any character in the delimiter string (ASCII and full-width punctuation, space,
     * newline, A–Z, 0–9) or after maxSyllables/2 characters. For "ab,cd" starting at 0, the first
     * call returns "ab" with pendingText "," and scanOffset 3, the second returns "cd" with
     * scanOffset 6, and the third returns "" with pendingText "", which stops the callers.
     */
    private String nextWord(StringBuilder line) {
        boolean flag = false;
        String word = "";
        // Cleared so callers see only the delimiter found by this call, which tells them whether
        // an empty result is the end of the line or only a skipped delimiter.
        pendingText = "";
        int i = scanOffset;
        for(; i < line.length(); i++) {
            // A delimiter is recorded in pendingText before the branch decides whether it ends a
            // chunk or is skipped alone.
            if(".,;?!，。；？ \n“”！》《：‘’、·（）()－ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890".
                    indexOf(line.charAt(i))>=0) {
                pendingText += line.charAt(i);
                // Delimiter at the start position: it is consumed and the call returns "", but
                // pendingText is non-empty, so the caller's loop keeps going. For ",,ab" the first
                // two calls each skip one comma.
                if(i == scanOffset) {
                    ++scanOffset;
                    flag = true;
                    break;
                }
                // Delimiter after some text: the text before it is returned and scanOffset jumps
                // past the delimiter, so the delimiter never appears in any chunk.
                if(i>scanOffset) {
                    word = line.substring(scanOffset, i);
                    scanOffset = i + 1;
                    flag = true;
                    break;
                }
                ++scanOffset;
                continue;
            }
            // Length cap: once the chunk reaches maxSyllables/2 characters it is cut and
            // scanOffset stays at i, so the next call starts with the character that did not fit.
            // If maxSyllables/2 were 4, "abcdef" would give "abcd" and then "ef".
            if(i-scanOffset>=softKeyboard.inputState2.maxSyllables/2) {
                word = line.substring(scanOffset, i);
                scanOffset=i;
                break;
            }
        }
        // End of line with no delimiter seen: the remaining tail is returned, and scanOffset goes
        // one past the end so the next call returns "".
        if(!flag&&i>=line.length()&&i>scanOffset) {
            word = line.substring(scanOffset, i);
            scanOffset = i + 1;
        }
        return word;
    }

    /**
     * Learns phrases from a text file: every line is cut into chunks by nextWord, and each chunk
     * of 2 to maxPhraseLength/2 characters goes to adjustToSentence. All writes share one
     * transaction, which is committed even when reading stops on an IOException, so the lines read
     * before the error are kept.
     */
    private void learnFromFile(String fileName) {
        File fontFile = new File(fileName);
        if(!fontFile.exists()) {
            // A missing file only shows a toast with its path; no database work happens.
            Toast.makeText(getApplicationContext(),
                    fileName + ":"
                            + getResources().getString(R.string.file_not_exists),
                    Toast.LENGTH_LONG).show();
        } else {
            String temp = "";
            StringBuilder sb = new StringBuilder();
            // Set only after beginTransaction succeeds, so an IOException while opening or
            // sniffing the file never reaches the commit below.
            boolean transactionStarted = false;
            FileReader fileReader = null;
            FileInputStream in = null;
            try {
                File file = new File(fileName);
                fileReader = new FileReader(fileName);
                BufferedReader bufferedReader = new BufferedReader(fileReader);
                in = new FileInputStream(file);
                BufferedInputStream bin = new BufferedInputStream(in);
                // The three sniffed bytes are read and then rewound; a UTF-8 mark is skipped below
                // and a UTF-16 mark goes to its reader. A file shorter than three bytes leaves
                // zeros in the array and falls through to the locale charset.
                bin.mark(4);
                byte[] first3bytes = new byte[3];
                bin.read(first3bytes);
                bin.reset();
                if (first3bytes[0] == (byte) 0xEF
                        && first3bytes[1] == (byte) 0xBB
                        && first3bytes[2] == (byte) 0xBF) {
                    bin.skip(3);
                    bufferedReader = new BufferedReader(new InputStreamReader(bin, "utf-8"));
                } else if (first3bytes[0] == (byte) 0xFF
                        && first3bytes[1] == (byte) 0xFE) {
                    bufferedReader = new BufferedReader(new InputStreamReader(bin, "unicode"));
                } else if (first3bytes[0] == (byte) 0xFE
                        && first3bytes[1] == (byte) 0xFF) {
                    bufferedReader = new BufferedReader(new InputStreamReader(bin, "utf-16be"));
                } else if (first3bytes[0] == (byte) 0xFF
                        && first3bytes[1] == (byte) 0xFF) {
                    bufferedReader = new BufferedReader(
                            new InputStreamReader(bin, "utf-16le"));
                } else {
                    // No byte-order mark: the charset comes from the device locale. Country "CN"
                    // selects GBK and every other country selects BIG5, non-Chinese locales
                    // included.
                    if (getResources().getConfiguration().locale.getCountry()
                            .equals("CN")) {// 简体
                        bufferedReader = new BufferedReader(
                                new InputStreamReader(bin, "GBK"));
                    } else {// 繁体
                        bufferedReader = new BufferedReader(
                                new InputStreamReader(bin, "BIG5"));
                    }
                }

                // An existing open connection is reused; the helper is opened only when there is
                // no handle or it is closed.
                if (softKeyboard.inputState2.dbHelper.database == null || !softKeyboard.inputState2.dbHelper.database.isOpen()) {
                    this.softKeyboard.inputState2.dbHelper.open();
                }
                // One transaction spans the whole file, so the many adjustToSentence writes are
                // not committed one by one.
                softKeyboard.inputState2.dbHelper.database.beginTransaction();
                transactionStarted = true;
                try {
                    // Reading stops when ready() reports no more input; the null check guards a
                    // readLine that still reaches the end.
                    while (bufferedReader.ready()) {
                        temp = bufferedReader.readLine();
                        String nextWord;
                        if(temp!=null){
                            sb.setLength(0);
                            sb.append(temp);
                            // scanOffset is static and shared with nextWord, so it is reset for
                            // every line; otherwise the new line would be scanned from the
                            // previous line's end position.
                            scanOffset=0;
                            while(true) {
                                String newWord = "";
                                nextWord = nextWord(sb);
                                // The loop ends only when nextWord returns an empty chunk and no
                                // delimiter, which happens once the line has been used up.
                                if (nextWord.length()>0||!pendingText.isEmpty())
                                    newWord += nextWord;
                                else
                                    break;
                                // Single characters are never learned, and neither are chunks
                                // longer than maxPhraseLength/2; with maxPhraseLength 16, chunks
                                // of 2 to 8 characters pass.
                                if ((newWord.length() >= 2) && (newWord.length() <= softKeyboard.inputState2.maxPhraseLength/2)) {
                                    softKeyboard.inputState2.adjustToSentence(newWord);
                                }
                            }
                        }
                    }
                    // Both readers are closed here on success and again by closeQuietly in the
                    // finally block, which covers the path where an exception skipped these lines.
                    bufferedReader.close();
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                DictInstaller.closeQuietly(fileReader);
                DictInstaller.closeQuietly(in);
            }

            // The inner catch swallows read errors, so after a failure part way through this still
            // marks the transaction successful and commits the phrases learned up to that point.
            if (transactionStarted) {
                try {
                    softKeyboard.inputState2.dbHelper.database.setTransactionSuccessful();
                } finally {
                    softKeyboard.inputState2.dbHelper.database.endTransaction();
                }
            }

            // Shown whenever the file existed, even if reading failed part way.
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.learntips),
                    Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Returns "" when the clipboard service is not available or holds no text, so callers can test
     * length instead of null.
     */
    private String getClipboardText(){
        String clipBoardText="";
        Object v =getSystemService(Context.CLIPBOARD_SERVICE);
        if(v==null){
            return clipBoardText;
        }
        ClipboardManager c=(ClipboardManager)v;
        if(c==null||c.getText()==null){
            return clipBoardText;
        }
        // The clipboard's CharSequence is turned into a plain String; any styling is dropped.
        clipBoardText= c.getText().toString();
        return clipBoardText;
    }


    /**
     * Adds every contact display name to the dictionary through addEntryForText, with spaces
     * removed, inside one transaction. A null cursor from the contacts provider skips everything,
     * including the result toast.
     */
    private void importContacts(){

        Context context = getApplicationContext();

        ContentResolver resolver = getContentResolver();
        Cursor phoneCursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        if (phoneCursor != null) {
            // Unlike the other routines, this opens the helper without first checking whether the
            // connection is already open.
            this.softKeyboard.inputState2.dbHelper.open();
            softKeyboard.inputState2.dbHelper.database.beginTransaction();
            while (phoneCursor.moveToNext()) {
                // The name is read by column name, so a cursor that lacks this column makes
                // getColumnIndex return -1.
                String contactName = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                if (contactName != null && contactName.length()>0) {
                    try {
                        // Spaces are removed so that names written with spaces between characters
                        // are stored as one unbroken string.
                        contactName = contactName.replace(" ","");//去掉名字中的空格
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Checked again because a name made only of spaces is empty after the replace
                    // and is skipped.
                    if (contactName != null && contactName.length()>0)  {
                        softKeyboard.inputState2.addEntryForText(contactName);
                    }
                }
            }
            // The cursor is closed before the commit so the provider's resources are released
            // whether or not the commit succeeds.
            phoneCursor.close();

            try {
                softKeyboard.inputState2.dbHelper.database.setTransactionSuccessful();
            } finally {
                softKeyboard.inputState2.dbHelper.database.endTransaction();
            }
            Toast.makeText(context,
                    getResources().getString(R.string.lxrdrtips),
                    Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Learns from the selected text, or from the clipboard when nothing is selected. The whole
     * text is one StringBuilder, so newlines act as delimiters inside a single nextWord loop. Text
     * shorter than two characters only shows nolearntips, and unlike learnFromFile no upper length
     * limit is applied to chunks.
     */
    private void learnSelectedText() {
        if (selectedText.length() == 0) {
            selectedText = getClipboardText();//如果得到的字串长度为0，从剪贴板提取字串
        }
        if (selectedText.length()>=2) {
            if (this.softKeyboard.inputState2.dbHelper.database == null || !this.softKeyboard.inputState2.dbHelper.database.isOpen()) {
                this.softKeyboard.inputState2.dbHelper.open();
            }

            String nextWord;
            softKeyboard.inputState2.dbHelper.database.beginTransaction();
            // Reset once, since the whole text is scanned in one pass rather than line by line.
            scanOffset=0;
            StringBuilder sb = new StringBuilder(selectedText);
            while (true) {
                String newWord = "";
                nextWord = nextWord(sb);
                if (nextWord.length() > 0 || !pendingText.isEmpty())
                    newWord += nextWord;
                else
                    break;
                // Each chunk and its length are logged before the length test, so chunks that are
                // too short also show up in the log.
                Log.d("Myandroid.softkeyboard","sentense:"+newWord);
                Log.d("Myandroid.softkeyboard", "sentense-length:" + newWord.length());
                // Chunks of one character are dropped; all longer chunks go to adjustToSentence,
                // up to the maxSyllables/2 cap that nextWord applies.
                if (newWord.length()>=2) {
                    softKeyboard.inputState2.adjustToSentence(newWord);
                }
            }
            // No read errors can happen here, so the commit always follows the loop.
            try {
                softKeyboard.inputState2.dbHelper.database.setTransactionSuccessful();
            } finally {
                softKeyboard.inputState2.dbHelper.database.endTransaction();
            }
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.learntips),
                    Toast.LENGTH_LONG).show();

        } else {
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.nolearntips),
                    Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Imports user words from gddy.txt, where each line holds a code, a "|" and then the word. For
     * "abc|词", n is 3, the code is "abc" and the word is "词", stored by insertUserWord with an
     * empty third argument. importCiNum counts every line handed to insertUserWord.
     */
    private void importGddyFile(){
        String filename = appFolder + "gddy.txt";//文件名
        String dictionaryFileName=Environment.getExternalStorageDirectory().getAbsolutePath() + filename;
        File fontFile = new File(dictionaryFileName);
        long importCiNum=0;
        if(! fontFile.exists()) {
            Toast.makeText(getApplicationContext(),
                    dictionaryFileName + ":"
                            + getResources().getString(R.string.file_not_exists),
                    Toast.LENGTH_LONG).show();
        } else {
            // IniFile gets the path relative to the storage root, while the existence check above
            // uses the absolute path.
            IniFile gddyCibiao = new IniFile(filename, (byte) 0);  //filename格式是：“所在目录路径”+ "/" + "文件名”
            IniFile f=gddyCibiao;
            if(!f.hasSections())
            {
                f.loadLines();
            }
            if (this.softKeyboard.inputState2.dbHelper.database == null || !this.softKeyboard.inputState2.dbHelper.database.isOpen()) {
                this.softKeyboard.inputState2.dbHelper.open();
            }
            softKeyboard.inputState2.dbHelper.database.beginTransaction();
            String word="";
            for(Object obj:f.lines){
                // The search starts at index 1, so a "|" in the first position is taken as part of
                // the code and the next "|" is the separator.
                int n=obj.toString().indexOf("|", 1);
                word=obj.toString().substring(n+1);
                softKeyboard.inputState2.insertUserWord(word,obj.toString().substring(0,n),"");
                importCiNum++;
            }
            try {
                softKeyboard.inputState2.dbHelper.database.setTransactionSuccessful();
            } finally {
                softKeyboard.inputState2.dbHelper.database.endTransaction();
            }
            // The count is the number of lines processed, shown after the pldrtips text.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.pldrtips)+" 成功导入数量："+importCiNum, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Asks before reindexing; only the positive button runs ReindexDbListener, and a null negative
     * listener just dismisses. The activity is the dialog's context because a dialog needs a
     * window, while the listener receives the application context.
     */
    private void showOptimizeDialog() {
        Context context = getApplicationContext();
        new AlertDialog.Builder(this)
                .setTitle("要进行整理词库操作吗？")
                .setPositiveButton("确定", new ReindexDbListener(this, context))
                .setNegativeButton("取消", null)
                .show();
    }


    /**
     * exportUserWords returns the number of exported words, which is shown after the dcCKUtips
     * text.
     */
    final void showExportResult() {
        long exportCiNum=softKeyboard.inputState2.exportUserWords() ;
        Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.dcCKUtips)+" 成功导出数量："+String.valueOf(exportCiNum), Toast.LENGTH_LONG).show();
    }


    /**
     * Bulk-imports words from a text file whose lines nextWord cuts into chunks, storing each
     * chunk of 2 to maxCodeLength characters. It commits every 2000 words with a progress toast,
     * then commits the rest at the end. The file charset comes from the same byte-order-mark and
     * locale rules as learnFromFile.
     */
    final void importWordsFromFile(String filename) {
        long importCiNum=0;
        File fontFile = new File(filename);
        if (!fontFile.exists()) {
            Toast.makeText(getApplicationContext(),
                    filename + ":"
                            + getResources().getString(R.string.file_not_exists),
                    Toast.LENGTH_LONG).show();
        } else {
            String temp = "";
            StringBuilder sb = new StringBuilder();
            // The notice about the import time is shown before any work starts, and the one-second
            // pause that follows blocks the calling thread.
            Toast.makeText(getApplicationContext(),
                    "导入过程耗时与导入的词条数目有关，如果词太多，时间就较长，" +
                            "3万条词耗时9分钟左右",
                    Toast.LENGTH_LONG).show();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            boolean transactionStarted = false;
            FileReader fileReader = null;
            FileInputStream in = null;
            try {
                File file = new File(filename);
                fileReader = new FileReader(filename);
                BufferedReader bufferedReader = new BufferedReader(fileReader);
                in = new FileInputStream(file);
                BufferedInputStream bin = new BufferedInputStream(in);
                bin.mark(4);
                byte[] first3bytes = new byte[3];
                bin.read(first3bytes);
                bin.reset();
                if (first3bytes[0] == (byte) 0xEF
                        && first3bytes[1] == (byte) 0xBB
                        && first3bytes[2] == (byte) 0xBF) {
                    bin.skip(3);
                    bufferedReader = new BufferedReader(new InputStreamReader(bin, "utf-8"));
                } else if (first3bytes[0] == (byte) 0xFF
                        && first3bytes[1] == (byte) 0xFE) {
                    bufferedReader = new BufferedReader(
                            new InputStreamReader(bin, "unicode"));
                } else if (first3bytes[0] == (byte) 0xFE
                        && first3bytes[1] == (byte) 0xFF) {
                    bufferedReader = new BufferedReader(
                            new InputStreamReader(bin, "utf-16be"));
                } else if (first3bytes[0] == (byte) 0xFF
                        && first3bytes[1] == (byte) 0xFF) {
                    bufferedReader = new BufferedReader(
                            new InputStreamReader(bin, "utf-16le"));
                } else {
                    if (getResources().getConfiguration().locale.getCountry()
                            .equals("CN")) {// 简体
                        bufferedReader = new BufferedReader(
                                new InputStreamReader(bin, "GBK"));
                    } else {// 繁体
                        bufferedReader = new BufferedReader(
                                new InputStreamReader(bin, "BIG5"));
                    }
                }

                if (softKeyboard.inputState2.dbHelper.database == null || !softKeyboard.inputState2.dbHelper.database.isOpen()) {
                    this.softKeyboard.inputState2.dbHelper.open();
                }
                softKeyboard.inputState2.dbHelper.close();//先关闭
                softKeyboard.inputState2.dbHelper.open();//再打开
                // SQLite synchronous level 2 is FULL: the database syncs to disk at each critical
                // moment, which makes commits slower but more durable.
                softKeyboard.inputState2.dbHelper.database.execSQL("PRAGMA synchronous = 2 ");
                softKeyboard.inputState2.dbHelper.database.beginTransaction();
                transactionStarted = true;
                try {
                    while (bufferedReader.ready()) {
                        temp = bufferedReader.readLine();
                        String nextWord;
                        if(temp!=null){
                            sb.setLength(0);
                            sb.append(temp);
                            // Reset per line for the same reason as in learnFromFile: nextWord
                            // reads the static offset.
                            scanOffset=0;
                            while(true) {
                                String newWord = "";
                                nextWord = nextWord(sb);
                                if (nextWord.length()>0||!pendingText.isEmpty())
                                    newWord += nextWord;
                                else
                                    break;
                                // The upper bound here is maxCodeLength, not maxPhraseLength/2 as
                                // in learnFromFile.
                                if ((newWord.length() >= 2) && (newWord.length() <= softKeyboard.inputState2.maxCodeLength)) {
                                    // With conversionSetPldrcbkldyz equal to 1, addEntryForText
                                    // builds the entry itself. Otherwise the word is stored
                                    // through insertWordRow only when lastDigitOf returns a
                                    // spelling of exactly two characters per word character; a
                                    // 3-character word needs a 6-character spelling and is skipped
                                    // otherwise.
                                    if (softKeyboard.inputState2.conversionSetPldrcbkldyz == 1) {
                                        softKeyboard.inputState2.addEntryForText(newWord);
                                    } else {
                                        String compactSpelling = softKeyboard.inputState2.codeConverter.lastDigitOf(newWord);
                                        if (compactSpelling.length() == (newWord.length() << 1)) {
                                            softKeyboard.inputState2.insertWordRow(newWord,
                                                    compactSpelling);
                                        }
                                    }
                                    // Counted even when insertWordRow was skipped because the
                                    // spelling length did not match, so the total counts words
                                    // that passed the length check.
                                    importCiNum++;
                                    // Batches close at counts 1, 2001, 4001 and so on, so the
                                    // first commit happens after the very first word. After each
                                    // commit a progress toast and a one-second pause come before
                                    // the next transaction is opened.
                                    if (importCiNum % 2000 == 1) {
                                        try {
                                            softKeyboard.inputState2.dbHelper.database.setTransactionSuccessful();//告诉数据库这个事务没有错误
                                        } finally {
                                            softKeyboard.inputState2.dbHelper.database.endTransaction();//事务完成，释放事务所占用的资源
                                        }
                                        Toast.makeText(getApplicationContext(), "进度：已导入 " + importCiNum + " 个词:" + newWord, Toast.LENGTH_LONG).show();
                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        softKeyboard.inputState2.dbHelper.database.beginTransaction();
                                    }
                                }
                            }
                        }
                    }
                    // Any IOException caught below still lets the final commit run, since
                    // transactionStarted is already true.
                    bufferedReader.close();
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                DictInstaller.closeQuietly(fileReader);
                DictInstaller.closeQuietly(in);
            }
            // Commits whatever the last partial batch holds; every batch committed earlier is
            // already on disk.
            if (transactionStarted) {
                try {
                    softKeyboard.inputState2.dbHelper.database.setTransactionSuccessful();
                } finally {
                    softKeyboard.inputState2.dbHelper.database.endTransaction();
                }
            }
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.pldrtips)+" 成功导入数量："+ importCiNum,
                    Toast.LENGTH_LONG).show();
        }
    }

    //导入用户词条文件
    final void importUserDictionary() {
        // Reads cku.txt from the app folder as UTF-8 and inserts each five-field line straight
        // into the cku table, all in one transaction. Unlike the other imports, the transaction is
        // committed only when the whole file was read; an IOException resets the count to 0 and
        // ends the transaction without success, so SQLite rolls back every row.
        Context context = getApplicationContext();
        String filename = externalStorageRoot + appFolder + "cku.txt";//文件名
        File fontFile = new File(filename);
        if(! fontFile.exists()) {
            Toast.makeText(getApplicationContext(),
                    filename + ":"
                            + getResources().getString(R.string.file_not_exists),
                    Toast.LENGTH_LONG).show();
        } else {
            long importCiNum=0;
            String temp = "";
            // The wait toast appears before the file is opened.
            Toast.makeText(context, "操作中，请稍候……", Toast.LENGTH_LONG).show();
            boolean transactionStarted = false;
            boolean importDone = false;
            FileReader fileReader = null;
            FileInputStream inputStream = null;
            try {
                File file = new File(filename);
                fileReader = new FileReader(filename);
                BufferedReader bufferedReader = new BufferedReader(fileReader);
                inputStream = new FileInputStream(file);
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                // The three bytes are read and the stream rewound, but the reader is always UTF-8;
                // a UTF-8 byte-order mark would stay at the start of the first line.
                bufferedInputStream.mark(4);
                byte[] first3bytes = new byte[3];
                bufferedInputStream.read(first3bytes);
                bufferedInputStream.reset();
                bufferedReader = new BufferedReader(new InputStreamReader(bufferedInputStream, "utf-8"));
                long rowNum = 0;
                if (softKeyboard.inputState2.dbHelper.database == null || !softKeyboard.inputState2.dbHelper.database.isOpen()) {
                    this.softKeyboard.inputState2.dbHelper.open();
                }
                // Full synchronous mode, as in importWordsFromFile, applied before the transaction
                // begins.
                softKeyboard.inputState2.dbHelper.database.execSQL("PRAGMA synchronous = 2 ");
                softKeyboard.inputState2.dbHelper.database.beginTransaction();
                transactionStarted = true;
                while (bufferedReader.ready()) {
                    temp = bufferedReader.readLine();
                    rowNum++;
                    // The first line is skipped as a header, so any byte-order mark on it never
                    // reaches the parser.
                    if(rowNum==1){
                        continue;
                    }
                    if(temp!=null && temp.length()>0){
                        // Splits on single spaces into at most five fields, the fifth keeping any
                        // remaining spaces. A line with fewer than five fields is skipped; the
                        // fields are in the column order of cku.
                        String a[]=temp.split(" ",5);
                        if (a.length < 5) {
                            continue;
                        }
                        String s="insert into  cku values ( ?,?,?,?,?)";
                        // A row is inserted only when existsFlag for the first and third fields
                        // does not return 1, so lines matching an existing entry are passed over
                        // and not counted.
                        if(softKeyboard.inputState2.existsFlag(a[0],a[2])!=1) {
                            softKeyboard.inputState2.dbHelper.database.execSQL(s, new Object[]{a[0], a[1], a[2], a[3], a[4]});
                            importCiNum++;
                        }
                    }
                }
                bufferedReader.close();
                fileReader.close();
                // Set only after the whole file has been read and both readers closed; the commit
                // below depends on it.
                importDone = true;
            } catch (IOException e) {
                e.printStackTrace();
                importCiNum = 0;
            } finally {
                DictInstaller.closeQuietly(fileReader);
                DictInstaller.closeQuietly(inputStream);
            }
            if (transactionStarted) {
                try {
                    // Without importDone the transaction ends unmarked, and SQLite rolls back
                    // every insert made in it.
                    if (importDone)
                    softKeyboard.inputState2.dbHelper.database.setTransactionSuccessful();
                } finally {
                    softKeyboard.inputState2.dbHelper.database.endTransaction();
                }
            }
            Toast.makeText(context, getResources().getString(R.string.drCKUtips)+" 成功导入数量："+ importCiNum, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Applies aux codes from the [fzm] section to entries with l from 1 to 3. The file must have
     * that section; otherwise nothing is imported.
     */
    final void importFzmRulesLevel1To3(String filePathName) {
        // The absolute path is only used for the existence check and the message; IniFile gets the
        // path relative to the storage root.
        long importFzmNum=0;
        String absolutePath=Environment.getExternalStorageDirectory().getAbsolutePath() + filePathName;
        File fontFile = new File(absolutePath);
        if(! fontFile.exists()) {
            Toast.makeText(getApplicationContext(),
                    absolutePath + ":"
                            + getResources().getString(R.string.file_not_exists),
                    Toast.LENGTH_LONG).show();
        } else {
            IniFile f = new IniFile(filePathName);  //filePathName格式是：“所在目录路径”+ "/" + "文件名”
            if(!f.hasSections())
            {
                f.parseSections();
            }
            // Each entry of the fzm section maps a character (the key) to its aux code (the
            // value).
            Map map = (Map) f.sections.get("fzm");
            if (map == null) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.pldrtips)+" 成功导入数量：0", Toast.LENGTH_LONG).show();
                return;
            }
            Set set=map.keySet();
            // The connection is reused when it is already open; the update loop below checks again
            // before each statement.
            if (this.softKeyboard.inputState2.dbHelper.database == null || !this.softKeyboard.inputState2.dbHelper.database.isOpen()) {
                this.softKeyboard.inputState2.dbHelper.open();
            }
            softKeyboard.inputState2.dbHelper.database.beginTransaction();
            for(Object obj:set){
                String character = obj.toString();
                String auxCode = map.get(obj).toString();
                String condition = "l>=1 and l<=3 and c=?";
                // Only single-character keys with aux codes of one or two characters are applied,
                // while the other levels accept up to six. Entries that fail this test are still
                // counted below.
                if (auxCode.length() > 0 && auxCode.length() <= 2 && character.length() == 1) {
                    // 保留编码前两位，其后换成辅助码
                    String sql = "update  ck set b1=substr(b1,1,2)||? where " + condition;
                    try {
                        if (!softKeyboard.inputState2.dbHelper.database.isOpen()) {
                            softKeyboard.inputState2.dbHelper.open();
                        }
                        softKeyboard.inputState2.dbHelper.database.execSQL(sql, new Object[]{auxCode, character});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Counts every key of the section, including those skipped by the length test, so
                // the toast can show more than the rows changed.
                importFzmNum++;
            }
            try {
                softKeyboard.inputState2.dbHelper.database.setTransactionSuccessful();
            } finally {
                softKeyboard.inputState2.dbHelper.database.endTransaction();
            }
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.pldrtips)+" 成功导入数量："+importFzmNum, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clears the SPFAU rows whose sp is not four characters and sets SPFA priorities: every row of
     * the listed lx types gets p=10, and then the listed sp values among those types get p=11. The
     * second update has to run after the first, or it would be overwritten with 10. Afterwards the
     * helper is reopened for updateSyllableColumns, closed, and the reindex confirmation is shown.
     */
    final void upgradeDictionary() {
        try {
            // If the database handle is null this line throws inside the try; the catch below
            // prints it and the close, open and column update still run.
            if (!softKeyboard.inputState2.dbHelper.database.isOpen()) {
                softKeyboard.inputState2.dbHelper.open();
            }
            // 清理手动分串记录并调整双拼方案的优先级
            softKeyboard.inputState2.dbHelper.database.execSQL("DELETE FROM SPFAU WHERE length(sp)<>4  ");
            String sql = "update SPFA set p=10  WHERE lx in " + " ('2','3','4','5','8','9','a') ";
            softKeyboard.inputState2.dbHelper.database.execSQL(sql);
            String sql1 = "update SPFA set p=11  WHERE sp in "
                    + " ('fc','fg','fl','fm','fs','fx','lr','eg','fv','kw','nc','rx','cl','cm','cx','sl','sm','sw','sx','zl','zm','zx') "
                    + " and lx in " + " ('2','3','4','5','8','9','a') ";
            softKeyboard.inputState2.dbHelper.database.execSQL(sql1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try even when a statement failed, so updateSyllableColumns always works
        // on a freshly opened connection with full synchronous mode.
        softKeyboard.inputState2.dbHelper.close();
        softKeyboard.inputState2.dbHelper.open();
        softKeyboard.inputState2.dbHelper.database.execSQL("PRAGMA synchronous = 2 ");
        softKeyboard.inputState2.updateSyllableColumns();
        softKeyboard.inputState2.dbHelper.close();
        // The dialog only asks; reindexing starts when the user confirms, while the toast below
        // appears at once.
        showOptimizeDialog();
        Toast.makeText(getApplicationContext(),"词库升级完毕！", Toast.LENGTH_LONG).show();
    }

    /**
     * Same procedure as importFzmRulesLevel1To3, but it updates only entries with l=-1 and accepts
     * aux codes of up to six characters. A file without an fzm section imports nothing and reports
     * 0.
     */
    final void importFzmRulesNegativeLevel(String filePathName) {
        long importFzmNum=0;
        String absolutePath=Environment.getExternalStorageDirectory().getAbsolutePath() + filePathName;
        File fontFile = new File(absolutePath);
        if(! fontFile.exists()) {
            Toast.makeText(getApplicationContext(),
                    absolutePath + ":"
                            + getResources().getString(R.string.file_not_exists),
                    Toast.LENGTH_LONG).show();
        } else {
            IniFile f = new IniFile(filePathName);  //filePathName格式是：“所在目录路径”+ "/" + "文件名”
            if(!f.hasSections())
            {
                f.parseSections();
            }
            Map map = (Map) f.sections.get("fzm");
            if (map == null) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.pldrtips)+" 成功导入数量：0", Toast.LENGTH_LONG).show();
                return;
            }
            Set set=map.keySet();
            if (this.softKeyboard.inputState2.dbHelper.database == null || !this.softKeyboard.inputState2.dbHelper.database.isOpen()) {
                this.softKeyboard.inputState2.dbHelper.open();
            }
            softKeyboard.inputState2.dbHelper.database.beginTransaction();
            for(Object obj:set){
                String character = obj.toString();
                String auxCode = map.get(obj).toString();
                String condition = "l=-1 and c=?";
                // A six-character aux code is appended after the two kept characters of b1, so the
                // new code can be up to eight characters long.
                if (auxCode.length() > 0 && auxCode.length() <= 6 && character.length() == 1) {
                    String sql = "update  ck set b1=substr(b1,1,2)||? where " + condition;
                    try {
                        if (!softKeyboard.inputState2.dbHelper.database.isOpen()) {
                            softKeyboard.inputState2.dbHelper.open();
                        }
                        softKeyboard.inputState2.dbHelper.database.execSQL(sql, new Object[]{auxCode, character});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Counted for every key, applied or not.
                importFzmNum++;
            }
            try {
                softKeyboard.inputState2.dbHelper.database.setTransactionSuccessful();
            } finally {
                softKeyboard.inputState2.dbHelper.database.endTransaction();
            }
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.pldrtips)+" 成功导入数量："+importFzmNum, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Deletes every manual-split record from spfau, whereas upgradeDictionary deletes only rows
     * whose sp is not four characters. The helper is reopened first so the delete runs on a fresh
     * connection, and closed afterwards.
     */
    final void clearManualSegments() {
        softKeyboard.inputState2.dbHelper.close();
        softKeyboard.inputState2.dbHelper.open();
        softKeyboard.inputState2.dbHelper.database
                .execSQL("delete from  spfau  ");
        softKeyboard.inputState2.dbHelper.close();
        Toast.makeText(getApplicationContext(),"清除手动分串记录完毕！", Toast.LENGTH_LONG).show();
    }

    /**
     * Same procedure as importFzmRulesNegativeLevel, but it updates only entries with l=0; keys
     * must be single characters and aux codes one to six characters long.
     */
    final void importFzmRulesZeroLevel(String filePathName) {
        long importFzmNum=0;
        String absolutePath=Environment.getExternalStorageDirectory().getAbsolutePath() + filePathName;
        File fontFile = new File(absolutePath);
        if(! fontFile.exists()) {
            Toast.makeText(getApplicationContext(),
                    absolutePath + ":"
                            + getResources().getString(R.string.file_not_exists),
                    Toast.LENGTH_LONG).show();
        } else {
            IniFile f = new IniFile(filePathName);  //filePathName格式是：“所在目录路径”+ "/" + "文件名”
            if(!f.hasSections())
            {
                f.parseSections();
            }
            Map map = (Map) f.sections.get("fzm");
            if (map == null) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.pldrtips)+" 成功导入数量：0", Toast.LENGTH_LONG).show();
                return;
            }
            Set set = map.keySet();
            if (this.softKeyboard.inputState2.dbHelper.database == null || !this.softKeyboard.inputState2.dbHelper.database.isOpen()) {
                this.softKeyboard.inputState2.dbHelper.open();
            }
            softKeyboard.inputState2.dbHelper.database.beginTransaction();
            for (Object obj : set) {
                String character = obj.toString();
                String auxCode = map.get(obj).toString();
                String condition = "l=0 and c=?";
                if (auxCode.length() > 0 && auxCode.length() <= 6 && character.length() == 1) {
                    String sql = "update  ck set b1=substr(b1,1,2)||? where " + condition;
                    try {
                        if (!softKeyboard.inputState2.dbHelper.database.isOpen()) {
                            softKeyboard.inputState2.dbHelper.open();
                        }
                        softKeyboard.inputState2.dbHelper.database.execSQL(sql, new Object[]{auxCode, character});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Counted for every key, so the reported number of rules can be more than the rows
                // updated.
                importFzmNum++;
            }
            try {
                softKeyboard.inputState2.dbHelper.database.setTransactionSuccessful();
            } finally {
                softKeyboard.inputState2.dbHelper.database.endTransaction();
            }
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.pldrtips)+" 成功导入规则数量："+importFzmNum, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Resets both in-memory caches of the input state through candidateHolder, each paired with
     * its own cache file name.
     */
    final void clearCache() {
        softKeyboard.candidateHolder.resetMap(
                softKeyboard.inputState2.primaryCache,
                "cache_py.txt");
        softKeyboard.candidateHolder.resetMap(
                softKeyboard.inputState2.secondaryCache,
                "cache_xm.txt");
        Toast.makeText(getApplicationContext(),"已清空缓存", Toast.LENGTH_LONG).show();
    }

    /**
     * Replaces the user's custom spelling table with the zdyspfa section of the given file:
     * clearSpfaUser, one addSpfaEntry per pair and resetSpfaPriorities all run inside a single
     * transaction, so the commit writes the clearing and the new entries together. A file without
     * the section leaves the old scheme untouched.
     */
    final void importCustomSpellingScheme(String filePathName) {
        long importCiNum=0;
        String absolutePath=Environment.getExternalStorageDirectory().getAbsolutePath() + filePathName;
        File fontFile = new File(absolutePath);
        if(! fontFile.exists()) {
            Toast.makeText(getApplicationContext(),
                    absolutePath + ":"
                            + getResources().getString(R.string.file_not_exists),
                    Toast.LENGTH_LONG).show();
        } else {
            IniFile f = new IniFile(filePathName);  //filePathName格式是：“所在目录路径”+ "/" + "文件名”
            if(!f.hasSections())
            {
                f.parseSections();
            }
            // Each key/value pair of the [zdyspfa] section becomes one custom spelling. The
            // section must exist; otherwise nothing is imported.
            Map map = (Map) f.sections.get("zdyspfa");
            if (map == null) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.pldrtips)+" 成功导入数量：0", Toast.LENGTH_LONG).show();
                return;
            }
            Set set=map.keySet();
            if (this.softKeyboard.inputState2.dbHelper.database == null || !this.softKeyboard.inputState2.dbHelper.database.isOpen()) {
                this.softKeyboard.inputState2.dbHelper.open();
            }
            softKeyboard.inputState2.dbHelper.database.beginTransaction();
            // Clearing comes first, so keys from an earlier import that are missing from this file
            // do not survive.
            softKeyboard.inputState2.clearSpfaUser();
            for(Object obj:set){
                softKeyboard.inputState2.addSpfaEntry(obj.toString(),map.get(obj).toString());
                importCiNum++;
            }
            // resetSpfaPriorities runs while the transaction is still open, before the commit.
            softKeyboard.inputState2.resetSpfaPriorities();
            try {
                softKeyboard.inputState2.dbHelper.database.setTransactionSuccessful();
            } finally {
                softKeyboard.inputState2.dbHelper.database.endTransaction();
            }
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.pldrtips)+" 成功导入数量："+importCiNum, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The static id survives only while the process lives; after the process is recreated it
        // is 0, and the id saved by onSaveInstanceState is restored from the bundle.
        if (preferencesResId == 0 && icicle != null) {
            preferencesResId = icicle.getInt("preferencesResId", 0);
        }
        // Nothing to show: the activity finishes instead of showing an empty screen.
        if (preferencesResId == 0) {
            finish();
            return;
        }
        setTitle(R.string.settings_name);
        // preferencesResId is static and holds whatever the most recent constructor call set, or
        // the value restored from the saved state.
        screenResId = preferencesResId;
        addPreferencesFromResource(preferencesResId);
    }

    // the page this screen shows, saved for its restart
    private int screenResId;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key must match the one read in onCreate, or a recreated activity would find 0 and
        // finish.
        super.onSaveInstanceState(outState);
        outState.putInt("preferencesResId", screenResId);
    }


    @Override
    protected void onDestroy() {
        if(softKeyboard!=null){
            softKeyboard.applyPreferences();
        }
        super.onDestroy();
    }


    /**
     * Maps each preference key to its action. The checks form four separate if-chains, starting at
     * the kbzoom, zdyc, reindexCK and hardkbsetup keys; since every key is a distinct string, at
     * most one branch acts on a click. Branches that need the keyboard return false with the
     * setupEntertips toast when softKeyboard is null; every other path, including unknown keys,
     * returns true.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,	final Preference preference) {
        String key = preference.getKey();
        // Both zoom values are stored as strings, with "105" and "100" shown when nothing has been
        // saved; the save listener gets the two fields and a preferences editor.
        if (key.equals("kbzoom")) {
            if (softKeyboard == null) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.setupEntertips),
                        Toast.LENGTH_LONG).show();
                return false;
            }
            LayoutInflater inflater = LayoutInflater.from(this);
            View layout = inflater.inflate(R.layout.kbzoom, null);
            final EditText editPinFan = (EditText) layout.findViewById(R.id.editTextkbzoom);
            final EditText editPinHp = (EditText) layout.findViewById(R.id.editTextkbzoom_hp);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setView(layout);
            // The fields show the saved values, so confirming without edits writes the same values
            // back.
            editPinFan.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                    .getString("KB_ZOOM", "105"));
            editPinHp.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                    .getString("KB_ZOOM_HP", "100"));
            final Context context = getApplicationContext();
            final SharedPreferences.Editor sped =  PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
            builder.setPositiveButton(getResources().getString(R.string.confirm),
                    new ZoomSettingsSaveListener(this, editPinFan,
                            editPinHp, context, sped));
            builder.setNegativeButton(getResources().getString(R.string.cancel),
                    new EmptyClickListener2(this));
            builder.show();
        } else if (key.equals("candidateWinPosSet")) {
            if (softKeyboard == null) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.setupEntertips),
                        Toast.LENGTH_LONG).show();
                return false;
            }
            LayoutInflater inflater = LayoutInflater.from(this);
            View layout = inflater.inflate(R.layout.candidatewinpos, null);
            final EditText editTextV = (EditText) layout.findViewById(R.id.candidatewinoffsetv);
            final EditText editTextH = (EditText) layout.findViewById(R.id.candidatewinoffseth);
            final EditText editWinwidth =(EditText) layout.findViewById(R.id.candidatewinwidth);


            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setView(layout);
            editTextV.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                    .getString("candidatewinoffsetv", "0"));
            editTextH.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                    .getString("candidatewinoffseth", "0"));
            editWinwidth.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                    .getString("candidatewinwidth", "100"));
            final Context context = getApplicationContext();
            final SharedPreferences.Editor sped = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
            builder.setPositiveButton(getResources().getString(R.string.confirm),
                    new CandidateOffsetSaveListener(this, editWinwidth, editTextH, context, sped, editTextV ));
            builder.setNegativeButton(getResources().getString(R.string.cancel),
                    new EmptyClickListener22(this));
            builder.show();
        }
        // Add-phrase dialog: the phrase field is filled from the selection or clipboard, cut to
        // its first 16 characters; for a 20-character selection only the first 16 are kept. The
        // two code fields and the aux-code field start empty.
        if (key.equals("zdyc")) {
            if (softKeyboard == null) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.setupEntertips),
                        Toast.LENGTH_LONG).show();
                return false;
            }
            LayoutInflater inflater = LayoutInflater.from(this);
            Context context = getApplicationContext();
            View layout = inflater.inflate(R.layout.zdyc, null);
            final EditText editTextcy = (EditText) layout.findViewById(R.id.editTextcy);
            final EditText editTextbm1 = (EditText) layout.findViewById(R.id.editTextbm1);
            final EditText editTextbm2 =(EditText) layout.findViewById(R.id.editTextbm2);
            final EditText editTextfzm =(EditText) layout.findViewById(R.id.editTextfzm);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.title_addzdyc));
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setView(layout);
            if (selectedText.length() == 0) {
                selectedText = getClipboardText();//如果得到的字串长度为0，从剪贴板提取字串
            }
            String phraseText = selectedText;
            if (phraseText.length() > 16) {
                phraseText = phraseText.substring(0, 16);//截取前16位字符，多的就不要了
            }
            editTextcy.setText(phraseText);
            final Context ct = context;
            builder.setPositiveButton(getResources().getString(R.string.confirm),
                    new PhraseSaveListener(this, editTextbm1,
                            editTextbm2, editTextfzm, ct, editTextcy));
            builder.setNegativeButton(getResources().getString(R.string.cancel),
                    new EmptyClickListener(this));
            builder.show();
        } else if (key.equals("xgzibm")) {
            if (softKeyboard == null) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.setupEntertips),
                        Toast.LENGTH_LONG).show();
                return false;
            }
            LayoutInflater inflater = LayoutInflater.from(this);
            View layout = inflater.inflate(R.layout.xgzibm, null);//把xgzibm.xml布局加成View
            final EditText editTextcy = (EditText) layout.findViewById(R.id.editTextcy);
            final EditText editTextbm1 = (EditText) layout.findViewById(R.id.editTextbm1);
            final EditText editTextbm2 =(EditText) layout.findViewById(R.id.editTextbm2);
            final EditText editTextfzm =(EditText) layout.findViewById(R.id.editTextfzm);
            Context context = getApplicationContext();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.title_modizibm));
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setView(layout);
            if (selectedText.length() == 0) {
                selectedText = getClipboardText();//如果得到的字串长度为0，从剪贴板提取字串
            }
            String selTxt = selectedText;
            if (selTxt.length() > 1) {
                selTxt = selTxt.substring(0, 1);//截取前1位字符，多的就不要了
            }
            if (selTxt.length() == 0) {
                Toast.makeText(context,"请先将要修改的字复制到粘贴板",Toast.LENGTH_LONG).show();
            } else {
                editTextcy.setText(selTxt);
                // The character is read back from the field, so the lookup uses exactly what the
                // dialog shows.
                selTxt = editTextcy.getText().toString();
                // Opened unconditionally before the lookup, with no check for an already open
                // connection.
                softKeyboard.inputState2.dbHelper.open();
                // firstMatchDetail returns space-separated fields. strings[0] is kept in currentCode,
                // strings[2] holds the code with any aux code from index 2, and strings[3] holds
                // the flag. With fewer than four fields the second code is left empty.
                String codes = softKeyboard.inputState2.firstMatchDetail(selTxt);
                String strings[] = codes.split(" ");
                String wordflag = "";
                if (codes.length() == 0 || strings.length < 4) {
                } else {
                    wordflag = strings[3];
                }
                if (codes.length() > 0) {
                    if (strings.length > 0) {
                        currentCode = strings[0];
                        String code1;
                        String code2;
                        // Above level 2 both codes go through firstSpellFor with the current
                        // schemeKey. At level 2 only the first two characters of strings[2] are
                        // shown, and below it strings[2] is shown whole. For strings[2] "abcd" at
                        // level 2, code1 is "ab" and the aux field gets "cd".
                        if (softKeyboard.inputState2.inputMode() > 2) {
                            code1 = softKeyboard.inputState2.contextState.firstSpellFor(softKeyboard.inputState2.schemeKey, strings[2].substring(0, 2));
                            code2 = strings.length >= 4 ? softKeyboard.inputState2.contextState.firstSpellFor(softKeyboard.inputState2.schemeKey, strings[3]) : "";
                        } else if (softKeyboard.inputState2.inputMode() == 2) {
                            // Only the first two characters of the code go in the first field; the
                            // rest is put in the aux-code field below.
                            code1 = strings[2].substring(0, 2);
                            code2 = wordflag;
                        } else {
                            code1 = strings[2];
                            code2 = wordflag;
                        }
                        editTextbm1.setText(code1);
                        editTextbm2.setText(code2);
                        // For inputMode 2 or higher and a code of at least three characters,
                        // everything from index 2 on is shown as the aux code; "abcd" gives "cd",
                        // while "ab" leaves the field empty.
                        if (softKeyboard.inputState2.inputMode() >= 2 && strings[2].length()>=3) {
                            editTextfzm.setText(strings[2].substring(2, strings[2].length()));
                        }
                    }
                }
                final Context ct = context;
                final String wordflag1 = wordflag;
                builder.setPositiveButton(getResources().getString(R.string.confirm),
                        new EditCodeListener(this, editTextcy,
                                ct, editTextbm1, editTextbm2, editTextfzm, wordflag1));
                builder.setNegativeButton(getResources().getString(R.string.cancel),
                        new CancelListener(this));
                builder.show();
            }
        } else if (key.equals("bmcx")) {
            if (softKeyboard == null) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.setupEntertips),
                        Toast.LENGTH_LONG).show();
                return false;
            }
            if (selectedText.length() == 0) {
                selectedText = getClipboardText();//如果得到的字串长度为0，从剪贴板提取字串
            }
            String bmcb_selectedText=selectedText;
            if (bmcb_selectedText.length() > 16) {
                bmcb_selectedText = bmcb_selectedText.substring(0, 16);//截取前16位字符，多的就不要了
            }
            softKeyboard.inputState2.dbHelper.open();
            String spellings = softKeyboard.inputState2.joinFirstCodes(bmcb_selectedText);
            // For a phrase the pinyin comes from converting the joined codes, not from looking up
            // each character.
            if (bmcb_selectedText.length() > 1) {
                softKeyboard.inputState2.contextState.dbHelper.open();
                String ciPinyin = softKeyboard.inputState2.contextState.toPinyinText(spellings);
                spellings += ("注音碼:" + ciPinyin);
            }
            if(bmcb_selectedText.length()==1){
                // At level 2 or below, a single character shows the code field of firstMatchDetail,
                // which needs at least three fields when the result is non-empty.
                if(softKeyboard.inputState2.inputMode()<=2){
                    String codes = softKeyboard.inputState2.firstMatchDetail(bmcb_selectedText);
                    String strings[] = codes.split(" ");
                    if(codes.length()>0){
                        spellings=strings[2];
                    }
                }
                // The per-character lookups below go to activeDb, which is opened separately from
                // the main helper.
                softKeyboard.inputState2.contextState.activeDb.open();
                String pinyin = softKeyboard.inputState2.contextState.joinPinyinFor(bmcb_selectedText);
                spellings += ("拼音:" + pinyin);

                String fuzhuma = softKeyboard.inputState2.contextState.firstFinalOf(bmcb_selectedText);//获取辅助码
                spellings += ("辅助码:" + fuzhuma);

                String wordHandWriting= softKeyboard.inputState2.contextState.getSxfzdzFor(bmcb_selectedText);
                spellings += (" 手写:"+wordHandWriting);
            }
            // All the parts are appended to one string, so the toast shows text, codes and extra
            // fields together.
            Toast.makeText(getApplicationContext(), bmcb_selectedText+" 内碼:" + spellings, Toast.LENGTH_LONG).show();
        } else if (key.equals("lxrdr")) {
            if (softKeyboard == null) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.setupEntertips),
                        Toast.LENGTH_LONG).show();
                return false;
            }
            // Runs at once on this thread, with no confirmation dialog.
            importContacts();
        }else if (key.equals("znxx_selecttext")) {
            if (softKeyboard == null) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.setupEntertips),
                        Toast.LENGTH_LONG).show();
                return false;
            }
            learnSelectedText();
        } else if (key.equals("znxx_file")) {
            if (softKeyboard == null) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.setupEntertips),
                        Toast.LENGTH_LONG).show();
                return false;
            }
            // Reads learn.txt from the app folder; a missing file only produces a toast.
            learnFromFile(Environment.getExternalStorageDirectory().getAbsolutePath() + appFolder + "learn.txt");
        } else if (key.equals("pldrc")) {
            if (softKeyboard == null) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.setupEntertips),
                        Toast.LENGTH_LONG).show();
                return false;
            }
            // The path is built here and handed to ImportFileListener, so nothing is read until
            // the user confirms the long-running import.
            String filePathName = Environment.getExternalStorageDirectory().getAbsolutePath() + appFolder + "zdyc.txt";
            new AlertDialog.Builder(this)
                    .setTitle("导入词时间较长（建议临睡前导入），真要现在导入吗？")
                    .setPositiveButton("确定", new ImportFileListener(this, filePathName))
                    .setNegativeButton("取消", null)
                    .show();
        } else if (key.equals("pldrgddy")) {
            if (softKeyboard == null) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.setupEntertips),
                        Toast.LENGTH_LONG).show();
                return false;
            }
            // Runs without confirmation, unlike the word import above.
            importGddyFile();
        } else if (key.equals("clgddy")) {
            if (softKeyboard == null) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.setupEntertips),
                        Toast.LENGTH_LONG).show();
                return false;
            }
            // Runs directly and then shows clgddytips; there is no dialog and no result count.
            softKeyboard.inputState2.clearEmptyCodes();
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.clgddytips),
                    Toast.LENGTH_LONG).show();
        } else if (key.equals("pldrfzm")) {
            if (softKeyboard == null) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.setupEntertips),
                        Toast.LENGTH_LONG).show();
                return false;
            }
            new AlertDialog.Builder(this)
                    .setTitle("要进行批量导入辅助码操作吗？")
                    .setPositiveButton("确定", new FzmExportListener(this))
                    .setNegativeButton("取消", null)
                    .show();
        } else if (key.equals("pldrfzm_pp")) {
            if (softKeyboard == null) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.setupEntertips),
                        Toast.LENGTH_LONG).show();
                return false;
            }
            new AlertDialog.Builder(this)
                    .setTitle("要进行批量导入辅助码操作吗？")
                    .setPositiveButton("确定", new ImportPpListener(this))
                    .setNegativeButton("取消", null)
                    .show();
        } else if (key.equals("pldrfzm_zrm")) {
            if (softKeyboard == null) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.setupEntertips),
                        Toast.LENGTH_LONG).show();
                return false;
            }
            new AlertDialog.Builder(this)
                    .setTitle("要进行批量导入辅助码操作吗？")
                    .setPositiveButton("确定", new ImportZrmListener(this))
                    .setNegativeButton("取消", null)
                    .show();
        } else if (key.equals("pldrfzm_hx")) {
            if (softKeyboard == null) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.setupEntertips),
                        Toast.LENGTH_LONG).show();
                return false;
            }
            new AlertDialog.Builder(this)
                    .setTitle("要进行批量导入辅助码操作吗？")
                    .setPositiveButton("确定", new ImportHxListener(this))
                    .setNegativeButton("取消", null)
                    .show();
        } else if (key.equals("drsxfzm")) {
            if (softKeyboard == null) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.setupEntertips),
                        Toast.LENGTH_LONG).show();
                return false;
            }
            new AlertDialog.Builder(this)
                    .setTitle("要进行批量导入手写识别规则吗？")
                    .setPositiveButton("确定", new ExportFzmListener(this))
                    .setNegativeButton("取消", null)
                    .show();
        } else if (key.equals("drtsfzm")) {
            if (softKeyboard == null) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.setupEntertips),
                        Toast.LENGTH_LONG).show();
                return false;
            }
            new AlertDialog.Builder(this)
                    .setTitle("要进行批量导入特殊辅助码吗？")
                    .setPositiveButton("确定", new ImportTsFzmListener(this))
                    .setNegativeButton("取消", null)
                    .show();
        }else if (key.equals("drzdyspfa")) {
            if (softKeyboard == null) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.setupEntertips),
                        Toast.LENGTH_LONG).show();
                return false;
            }
            new AlertDialog.Builder(this)
                    .setTitle("要进行导入自定义双拼方案操作吗？")
                    .setPositiveButton("确定", new ImportCustomPhraseListener(this))
                    .setNegativeButton("取消", null)
                    .show();
        }else if (key.equals("drzdyspfa_jg")) {
            if (softKeyboard == null) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.setupEntertips),
                        Toast.LENGTH_LONG).show();
                return false;
            }
            new AlertDialog.Builder(this)
                    .setTitle("要进行导入自定义九宫双拼方案吗？")
                    .setPositiveButton("确定", new ImportCustomPhraseResultListener(this))
                    .setNegativeButton("取消", null)
                    .show();
        }else if (key.equals("integrity_checkCK")) {
            if (softKeyboard == null) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.setupEntertips),
                        Toast.LENGTH_LONG).show();
                return false;
            }
            softKeyboard.inputState2.dbHelper.close();
            softKeyboard.inputState2.dbHelper.open();
            softKeyboard.inputState2.dbHelper.database.execSQL("PRAGMA synchronous = 2 ");
            Cursor integrityCursor = softKeyboard.inputState2.dbHelper.database.rawQuery("PRAGMA integrity_check", null);
            String integrityResult = "";
            try {
                // An empty result leaves integrityResult as "", which is not "ok", so the toast
                // then shows the longer message with nothing after the colon.
                if (integrityCursor.moveToFirst()) {
                    integrityResult = integrityCursor.getString(0);
                }
            } finally {
                // Closed in finally so the cursor is released even if getString throws, before the
                // helper itself is closed.
                integrityCursor.close();
            }
            softKeyboard.inputState2.dbHelper.close();
            if ("ok".equals(integrityResult))
            Toast.makeText(getApplicationContext(), "词库一致性检查完成", Toast.LENGTH_LONG).show();
            else Toast.makeText(getApplicationContext(), "词库一致性检查完成：" + integrityResult, Toast.LENGTH_LONG).show();
        }
        // Start of a new if-chain; keys already handled above match none of these strings, so they
        // fall through to the return.
        if (key.equals("reindexCK")) {
            if (softKeyboard == null) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.setupEntertips),
                        Toast.LENGTH_LONG).show();
                return false;
            }
            showOptimizeDialog();
        } else if (key.equals("hebingCKU")) {
            if (softKeyboard == null) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.setupEntertips),
                        Toast.LENGTH_LONG).show();
                return false;
            }
            Context context = getApplicationContext();
            new AlertDialog.Builder(this)
                    .setTitle("要进行合并用户词库操作吗？")
                    .setPositiveButton("确定", new MergeCkuListener(this,context))
                    .setNegativeButton("取消", null)
                    .show();
        } else if (key.equals("clearCKU")) {
            if (softKeyboard == null) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.setupEntertips),
                        Toast.LENGTH_LONG).show();
                return false;
            }
            Context context = getApplicationContext();
            new AlertDialog.Builder(this)
                    .setTitle("要进行清空用户词库操作吗？")
                    .setPositiveButton("确定", new ClearCkuListener(this,context))
                    .setNegativeButton("取消", null)
                    .show();
        } else if (key.equals("clearCK")) {
            if (softKeyboard == null) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.setupEntertips),
                        Toast.LENGTH_LONG).show();
                return false;
            }
            Context context = getApplicationContext();
            new AlertDialog.Builder(this)
                    .setTitle("警告！！！真的要进行清空系统词库操作吗？")
                    .setPositiveButton("确定", new ClearCkListener(this,context))
                    .setNegativeButton("取消", null)
                    .show();
        } else if (key.equals("restoreCK")) {
            if (softKeyboard == null) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.setupEntertips),
                        Toast.LENGTH_LONG).show();
                return false;
            }
            Context context = getApplicationContext();
            new AlertDialog.Builder(this)
                    .setTitle("警告！！你的词库会被覆盖。真的要 恢复官方词库 吗？")
                    .setPositiveButton("确定", new ResetDbListener(this,context))
                    .setNegativeButton("取消", null)
                    .show();
        } else if (key.equals("dcCKU")) {
            if (softKeyboard == null) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.setupEntertips),
                        Toast.LENGTH_LONG).show();
                return false;
            }
            // Confirmation for the export; the positive button's listener does the work.
            new AlertDialog.Builder(this)
                    .setTitle("要进行导出用户词库操作吗？")
                    .setPositiveButton("确定", new RefreshListener(this))
                    .setNegativeButton("取消", null)
                    .show();
        } else if (key.equals("drCKU")) {
            if (softKeyboard == null) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.setupEntertips),
                        Toast.LENGTH_LONG).show();
                return false;
            }
            new AlertDialog.Builder(this)
                    .setTitle("要导入文件cku.txt中的用户词吗？")
                    .setPositiveButton("确定", new SubActionVListener(this))
                    .setNegativeButton("取消", null)
                    .show();
        } else if (key.equals("clearCache")) {
            if (softKeyboard == null) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.setupEntertips),
                        Toast.LENGTH_LONG).show();
                return false;
            }
            new AlertDialog.Builder(this)
                    .setTitle("要清空缓存吗？")
                    .setPositiveButton("确定", new SubActionWListener(this))
                    .setNegativeButton("取消", null)
                    .show();
        } else if (key.equals("ckUpgrade")) {
            if (softKeyboard == null) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.setupEntertips),
                        Toast.LENGTH_LONG).show();
                return false;
            }
            new AlertDialog.Builder(this)
                    .setTitle("要升级词库吗？")
                    .setPositiveButton("确定", new SubActionXListener(this))
                    .setNegativeButton("取消", null)
                    .show();
        } else if (key.equals("ckResetSPFAU")) {
            if (softKeyboard == null) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.setupEntertips),
                        Toast.LENGTH_LONG).show();
                return false;
            }
            new AlertDialog.Builder(this)
                    .setTitle("要清除手动分串记录？")
                    .setPositiveButton("确定", new SubActionYListener(this))
                    .setNegativeButton("取消", null)
                    .show();
        } else if (key.equals("about")) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    getResources().getString(R.string.about)));
            startActivity(i);
        } else if (key.equals("help")) {
            // The PDF path is built from the external-storage root and the app folder; DocIntents
            // builds the viewing intent.
            startActivity(DocIntents.viewPdf(externalStorageRoot + appFolder + "userGuide.pdf"));
        } else if (key.equals("userGuideView")) {
            // On API level 24 and above only a toast tells the user where the guide is; below it,
            // the PDF viewer is started as in the help branch.
            if (Build.VERSION.SDK_INT >= 24){
                Toast.makeText(getApplicationContext(),
                        "请自行打开 sd卡\\znlxlm\\userGuide.pdf 查看！",
                        Toast.LENGTH_LONG).show();
            }else{
                startActivity(DocIntents.viewPdf(externalStorageRoot + appFolder + "userGuide.pdf"));
            }
        } else if (key.equals("zchelp")) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    getResources().getString(R.string.zchelp)));
            startActivity(i);
        } else if (key.equals("dashang")) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    getResources().getString(R.string.about)
                            + getResources().getString(R.string.mydsang)));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else if (key.equals("zc")) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View layout = inflater.inflate(R.layout.zc, null);//把zc.xml布局加成View
            final EditText editTextjqm = (EditText) layout.findViewById(R.id.editTextjqm);
            final EditText editTextzcm =(EditText) layout.findViewById(R.id.editTextzcm);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.title_rjzc));
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setView(layout);
            editTextjqm.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                    .getString("CONVERSION_SET_JQM", ""));
            editTextzcm.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                    .getString("CONVERSION_SET_K", ""));

            final Context context = getApplicationContext();
            final SharedPreferences.Editor sped = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
            builder.setPositiveButton(getResources().getString(R.string.confirm),
                    new ConversionKeySaveListener(this, editTextzcm, context, sped));
            builder.setNegativeButton(getResources().getString(R.string.cancel),
                    new EmptyClickListener3(this));
            builder.show();
        }
        // Hardware-key dialog with fourteen key-code fields. Each field shows the saved VK_
        // preference or, when none is saved, the matching current value from softKeyboard; the
        // listener gets the editor and every field.
        if (key.equals("hardkbsetup")) {
            if (softKeyboard == null) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.setupEntertips),
                        Toast.LENGTH_LONG).show();
                return false;
            }
            LayoutInflater inflater = LayoutInflater.from(this);
            View layout = inflater.inflate(R.layout.hardkb, null);
            final EditText editTextVK_SEL1 = (EditText) layout.findViewById(R.id.VK_SEL1);
            final EditText editTextVK_SEL2 = (EditText) layout.findViewById(R.id.VK_SEL2);
            final EditText editTextVK_SEL3 =(EditText) layout.findViewById(R.id.VK_SEL3);
            final EditText editTextVK_ESC =(EditText) layout.findViewById(R.id.VK_ESC);
            final EditText editTextVK_CHAR_INPUT_KEY =(EditText) layout.findViewById(R.id.VK_CHAR_INPUT_KEY);
            final EditText editTextVK_CLOUD_INPUT_KEY =(EditText) layout.findViewById(R.id.VK_CLOUD_INPUT_KEY);//云输入
            final EditText editTextVK_VOICE_INPUT_KEY =(EditText) layout.findViewById(R.id.VK_VOICE_INPUT_KEY);//语音输入
            final EditText editTextVK_SHIFT_ENABC =(EditText) layout.findViewById(R.id.VK_SHIFT_ENABC);
            final EditText editTextVK_SWITCH_KEY =(EditText) layout.findViewById(R.id.VK_SWITCH_KEY);
            final EditText editTextVK_LEFT_KEY =(EditText) layout.findViewById(R.id.VK_LEFT_KEY);
            final EditText editTextVK_RIGHT_KEY =(EditText) layout.findViewById(R.id.VK_RIGHT_KEY);
            final EditText editTextVK_UP_KEY =(EditText) layout.findViewById(R.id.VK_UP_KEY);
            final EditText editTextVK_DOWN_KEY =(EditText) layout.findViewById(R.id.VK_DOWN_KEY);
            final EditText editTextVK_MENU_KEY =(EditText) layout.findViewById(R.id.VK_MENU_KEY);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.title_hkbsetup));
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setView(layout);

            //读入保存值
            editTextVK_SHIFT_ENABC.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                    .getString("VK_SHIFT_ENABC", softKeyboard.shiftKeyCode + ""));
            editTextVK_SEL1.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                    .getString("VK_SEL1", softKeyboard.keyCodeDefault + ""));
            editTextVK_SEL2.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                    .getString("VK_SEL2", softKeyboard.select2KeyCode + ""));
            editTextVK_SEL3.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                    .getString("VK_SEL3", softKeyboard.select3KeyCode + ""));
            editTextVK_ESC.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                    .getString("VK_ESC", softKeyboard.candidateCount + ""));
            editTextVK_CHAR_INPUT_KEY.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                    .getString("VK_CHAR_INPUT_KEY", softKeyboard.charInputKeyCode + ""));
            editTextVK_CLOUD_INPUT_KEY.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                    .getString("VK_CLOUD_INPUT_KEY", softKeyboard.cloudInputKeyCode + ""));//云输入
            editTextVK_VOICE_INPUT_KEY.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                    .getString("VK_VOICE_INPUT_KEY", softKeyboard.keyCodeD + ""));//语音输入
            editTextVK_SWITCH_KEY.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                    .getString("VK_SWITCH_KEY", softKeyboard.keyCodeE + ""));
            editTextVK_LEFT_KEY.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                    .getString("VK_LEFT_KEY", softKeyboard.enterKeyCode + ""));
            editTextVK_RIGHT_KEY.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                    .getString("VK_RIGHT_KEY", softKeyboard.deleteKeyCode + ""));
            editTextVK_UP_KEY.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                    .getString("VK_UP_KEY", softKeyboard.candidateLimit + ""));
            editTextVK_DOWN_KEY.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                    .getString("VK_DOWN_KEY", softKeyboard.downKeyCode + ""));
            editTextVK_MENU_KEY.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                    .getString("VK_MENU_KEY", softKeyboard.menuKeyCode + ""));

            getApplicationContext();
            final SharedPreferences.Editor sped = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
            // 标记按键设置正在修改
            softKeyboard.pendingFlag = true;
            // pendingFlag is set true before the dialog is shown, so it stays set while the dialog
            // is open.
            builder.setPositiveButton(getResources().getString(R.string.confirm),
                    new KeySettingsSaveListener(this, sped,
                            editTextVK_SEL1, editTextVK_SEL2, editTextVK_SEL3, editTextVK_ESC,
                            editTextVK_CHAR_INPUT_KEY, editTextVK_CLOUD_INPUT_KEY, editTextVK_VOICE_INPUT_KEY,
                            editTextVK_MENU_KEY, editTextVK_SWITCH_KEY, editTextVK_LEFT_KEY,
                            editTextVK_RIGHT_KEY, editTextVK_UP_KEY, editTextVK_DOWN_KEY, editTextVK_SHIFT_ENABC));
            builder.setNegativeButton(getResources().getString(R.string.cancel),
                    new DismissListener(this));
            builder.show();
        } else if (key.equals("specialthanks")) {
            // The throwaway instance only sets the static page id and supplies an explicit intent;
            // the started activity's onCreate then reads that id. The static value changes for
            // every later instance, while this screen keeps its own id in screenResId.
            Intent intent = new ImePreferencesSub(R.xml.ime_preferences_specialthanks).getIntent();
            startActivity(intent);
        } else if (key.equals("close")) {
            // Finishing triggers onDestroy, which applies the preferences to the keyboard.
            ImePreferencesSub.this.finish();
        }
        // Every click that gets here is reported as handled, including keys with no branch above.
        return true;
    }
}
