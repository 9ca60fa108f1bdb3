/*
 * Copies bundled asset databases and data files into a data directory, which is a fixed internal
 * path when storageMode is 0 and the external storage directory otherwise. installFiles does a
 * full install or only restores the keyboard config file, and moveDatabases pulls the databases
 * from the other location into the one storageMode selects. The copy helpers print and swallow
 * errors, so callers see failure only through checks such as moveDatabases' size comparison.
 */
package com.dalsalix.softkeyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DictInstaller {
	public final String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

    int storageMode;
    public final String packageName = "com.dalterix.lhl.softkeyboard";
    /**
     * Fixed path built from the packageName field rather than from the Context; installFiles and
     * moveDatabases use it when storageMode is 0.
     */
    public final String internalDir = "//data/data/" + "/" + packageName;
    private String appDirName = "//znlxlm//";
    public String dbName = "lhlsp.db";
    public Context context;

	public DictInstaller(Context c,int storageMode,String dbname) {
		context = c;
		this.storageMode =storageMode;
		this.dbName   =dbname;
	}

	/**
	 * Streams an asset to dest in 1024-byte chunks; on error the trace is printed and the method
	 * returns normally, possibly leaving a partial or empty dest file.
	 */
	private void copyAsset(String src, String dest) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File f = new File(dest);

			in = context.getResources().getAssets().open(src);
			out = new FileOutputStream(f);
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * Same chunked copy as copyAsset, but from a file path; failures are likewise printed and
	 * ignored.
	 */
	private static void copyFile(String src, String dest) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File f = new File(dest);
			File f_old = new File(src);
			in = new FileInputStream(src);
			out = new FileOutputStream(f);
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * Closes c if non-null, printing rather than throwing any IOException, so cleanup in finally
	 * cannot mask the earlier outcome.
	 */
	static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when the external storage state equals MEDIA_MOUNTED; any exception while querying
	 * yields false.
	 */
	private static boolean isStorageMounted() {
		boolean mExternalStorageAvailable = false;
		try {
			if (android.os.Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				mExternalStorageAvailable = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return mExternalStorageAvailable;
	}

	public final void moveDatabases() {
		String old_dict_dir, new_dict_dir;
		// old_dict_dir is the destination and new_dict_dir the source: mode 0 copies from external
		// storage into the internal path, and any other mode copies from internal to external.
		if (this.storageMode == 0) {
			old_dict_dir = internalDir + appDirName;
			new_dict_dir = externalRoot + appDirName;
		} else {
			old_dict_dir = externalRoot + appDirName;
			new_dict_dir = internalDir + appDirName;
		}
		// Creates only the destination's last directory level, since mkdir does not create
		// parents.
		File new_directory = new File(old_dict_dir);
		if (!new_directory.exists())
			new_directory.mkdir();
		File db_file_old = new File(new_dict_dir + dbName);
		if (db_file_old.exists()) {
			copyFile(new_dict_dir + dbName, old_dict_dir + dbName);
			db_file_old = new File(old_dict_dir + dbName);
			// The copy counts as done once the target file exists and its size matches the
			// source.
			if (db_file_old.exists() && db_file_old.length() == new File(new_dict_dir + dbName).length()) {
				Log.d("Myandroid.softkeyboard","copyFile-删除源文件:"+dbName);
				db_file_old = new File(new_dict_dir + dbName);
				if (db_file_old.exists()) {
					db_file_old.delete();
				}
				
			} else {

				// On a size mismatch the source stays, an out-of-memory message is shown,
				// G_CKFILE_DIR is set true, and the method returns before lhlen.db or the final
				// message.
				Toast.makeText(context.getApplicationContext(),
						context.getResources().getText(R.string.intdict_outofmemory),
						Toast.LENGTH_LONG).show();
				final SharedPreferences p = PreferenceManager
						.getDefaultSharedPreferences(context);
				
				SharedPreferences.Editor e = p.edit();
				e.putBoolean("G_CKFILE_DIR",true); 
				 //提交 
				e.commit(); 
				
				return;
			}

		}
		// lhlen.db is moved the same way, but a size mismatch just keeps the source, with no
		// message or flag.
		db_file_old = new File(new_dict_dir + "lhlen.db");
		if (db_file_old.exists()) {
			copyFile(new_dict_dir + "lhlen.db", old_dict_dir + "lhlen.db");
			db_file_old = new File(old_dict_dir + "lhlen.db");
			if (db_file_old.exists() && db_file_old.length() == new File(new_dict_dir + "lhlen.db").length()) {
				db_file_old = new File(new_dict_dir + "lhlen.db");
				if (db_file_old.exists()) {
					db_file_old.delete();
				}
			}

		}
		// Shown whenever the main database did not fail its check, even if neither file existed.
		Toast.makeText(context.getApplicationContext(),
				context.getResources().getText(R.string.intdict_moveck),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Picks the target directory by storageMode, then does either a full install or only restores
	 * a missing keyboard config file; find_mode 1 with the main database present takes the light
	 * path, while find_mode 0 reinstalls and overwrites the databases.
	 */
	public final void installFiles(int find_mode) {
		String kbini_filename = context.getResources().getString(
				R.string.kbinifile);
		String hwdb_path_name;
		if (this.storageMode == 0)
			hwdb_path_name = internalDir + appDirName;
		else
			hwdb_path_name = externalRoot + appDirName;

		String db_filename = hwdb_path_name + dbName;
		File db_file = new File(db_filename);

		if (find_mode != 1 || !db_file.exists()) {
			Toast.makeText(context.getApplicationContext(),
					context.getResources().getText(R.string.intdict1),
					Toast.LENGTH_LONG).show();

			if (this.storageMode == 0)
				hwdb_path_name = internalDir + appDirName;
			else
				hwdb_path_name = externalRoot + appDirName;
			// In external mode nothing is copied when storage is not mounted, though the starting
			// message has already been shown.
			if (this.storageMode == 1) {
				if (!isStorageMounted())
					return;
			}
			File new_directory = new File(hwdb_path_name);
			if (!new_directory.exists())
				new_directory.mkdir();
			// The four databases go to the storageMode directory; the files below always go to
			// external storage.
			copyAsset(this.dbName, hwdb_path_name + dbName);
			copyAsset("lhlen.db", hwdb_path_name + "lhlen.db");

			Toast.makeText(context.getApplicationContext(),
					context.getResources().getText(R.string.intdict3),
					Toast.LENGTH_LONG).show();

			Toast.makeText(context.getApplicationContext(),
					context.getResources().getText(R.string.intdict3),
					Toast.LENGTH_LONG).show();
//######################################   加载五笔数据库				       ################### 		
			copyAsset("lhlwb.db", hwdb_path_name + "lhlwb.db");
			Toast.makeText(context.getApplicationContext(),
					context.getResources().getText(R.string.intdictwb),
					Toast.LENGTH_LONG).show();
			copyAsset("lhlsp_f.db", hwdb_path_name + "lhlsp_f.db");
			Toast.makeText(context.getApplicationContext(),
					context.getResources().getText(R.string.intdictftpy),
					Toast.LENGTH_LONG).show();
			

			// These help and table files are copied only when external storage is mounted,
			// whatever storageMode is, into the external app directory.
			if (isStorageMounted()) {
//######################################   加载一些SD卡文件	
				hwdb_path_name = externalRoot + appDirName;

				new_directory = new File(hwdb_path_name);
				if (!new_directory.exists())
					new_directory.mkdir();
				copyAsset(kbini_filename, hwdb_path_name + kbini_filename);
				copyAsset("DIYCHAR.txt", hwdb_path_name + "DIYCHAR.txt");
				copyAsset("lxpy-help.html", hwdb_path_name + "lxpy-help.html");
				copyAsset("fzm.txt", hwdb_path_name + "fzm.txt");
				copyAsset("fzm_pp.txt", hwdb_path_name + "fzm_pp.txt");
				copyAsset("fzm_zrm.txt", hwdb_path_name + "fzm_zrm.txt");
				copyAsset("fzm_hx.txt", hwdb_path_name + "fzm_hx.txt");
				
				copyAsset("gddy.txt",  hwdb_path_name + "gddy.txt");
				copyAsset("zdyspfa.txt", hwdb_path_name + "zdyspfa.txt");
				copyAsset("zdyspfa_jg.txt", hwdb_path_name + "zdyspfa_jg.txt");
				// This asset is saved under a different file name, given by the escaped string.
				copyAsset("gsp_nzsp_dyb.txt", hwdb_path_name + "\u5404\u4e2a\u53cc\u62fc\u540c\u9ed8\u8ba4\u53cc\u62fc\u5bf9\u7167.txt");
				copyAsset("zdyc.txt", hwdb_path_name + "zdyc.txt");
				copyAsset("preferences.xml",
						hwdb_path_name + "preferences.xml");
				copyAsset("inputdemo.txt", hwdb_path_name + "inputdemo.txt");
				copyAsset("userGuide.pdf", hwdb_path_name + "userGuide.pdf");

				Toast.makeText(context.getApplicationContext(),
						context.getResources().getText(R.string.intdict4),
						Toast.LENGTH_LONG).show();
			}
		} else {
			// 数据库已存在时只补齐键盘配置文件
			String kbini_path = hwdb_path_name + kbini_filename;
			// An existing config file is left untouched, so user edits survive.
			if (!new File(kbini_path).exists())
				copyAsset(kbini_filename, hwdb_path_name + kbini_filename);
		}
	}
}
