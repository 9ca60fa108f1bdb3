/*
 * Reads a key=value text file under the external storage root. It either groups the pairs into
 * per-section maps (parseSections, run by the one-argument constructor) or flattens them into
 * key|value strings (loadLines, run by the constructor taking a byte). Both parsers skip the file
 * when storage is not mounted, and they print I/O errors instead of rethrowing them, so a missing
 * file just leaves the collections empty.
 */
package com.dalsalix.softkeyboard;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class IniFile {

	public Map sections = new HashMap();
    public ArrayList lines = new ArrayList();
    public final String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    public String filePath = "";
	
	public IniFile(String szFileName) {
		filePath = storageRoot + "/" + szFileName;
		parseSections();// 存储可用时解析文件
	}
	
	public IniFile(String szFileName, byte flag) {
		filePath = storageRoot + "/" + szFileName;
		loadLines();// 存储可用时解析文件
	}
	
	/**
	 * Compares against the string mounted, the value of Environment.MEDIA_MOUNTED; any exception
	 * counts as not mounted.
	 */
	private static boolean isStorageMounted() {
		boolean mounted;
		try {
			mounted = Environment.getExternalStorageState().equals("mounted");
		} 
		catch (Exception e) {
			mounted = false;
			e.printStackTrace();
		}
		return mounted;
	}


    
	public final synchronized Object getValue(String section, String option) {
		Map settings = (Map) sections.get(section);
		return (settings != null ? settings.get(option) : null);
	}

	public final boolean hasSections() {
		return !sections.isEmpty();
	}

	public final synchronized void parseSections() {
		if (isStorageMounted()) {
			try {
				FileReader fr = new FileReader(filePath);
				BufferedReader br = new BufferedReader(fr);
				try {
				// The first line is consumed here and never examined, so parsing starts from the
				// second line.
				String line = br.readLine();
				String section = null;
				Map map = null;

				while (br.ready()) {
					line = br.readLine();
					if (null == line)
						continue;
					else {
						// A header has no = after its first character, starts with [ and contains
						// ]. Its name drops the first and last characters, so [main] gives main.
						if (line.length() > 0 && line.indexOf("=", 1) < 0
								&& line.substring(0, 1).equals("[")
								&& line.indexOf("]") > 0) {// 过滤掉坏的configset
							map = new HashMap();
							section = line.substring(1, line.length() - 1);
							sections.put(section, map);
						} else {
							map = (Map) sections.get(section);
							// Spaces are removed only to test for blank and # comment lines; the
							// stored key and value keep theirs, so a = b gives key 'a ' and value
							// ' b'. Lines before the first header are dropped because map is null.
							String szLine = line.replace(" ", "");
							if (map != null && szLine.length() > 0
									&& !szLine.substring(0, 1).equals("#")
									&& line.indexOf("=", 1) > 0) {
								map.put(line.substring(0, line.indexOf("=", 1)),
										line.substring(line.indexOf("=", 1) + 1));
							}
						}
					}
				}
				} finally {
					br.close();
					fr.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public final synchronized void loadLines() {
		if (isStorageMounted()) {
			try {
				FileReader fr = new FileReader(filePath);
				BufferedReader br = new BufferedReader(fr);
				try {
				String line = br.readLine();
				String section = null;
				Map map = null;

				while (br.ready()) {
					line = br.readLine();
					if (null == line)
						continue;
					else {
						if (line.length() > 0 && line.indexOf("=", 1) < 0
								&& line.substring(0, 1).equals("[")
								&& line.indexOf("]") > 0) {// 过滤掉坏的configset
							map = new HashMap();
							section = line.substring(1, line.length() - 1);
							sections.put(section, map);
						} else {
							// Unlike parseSections, pairs are kept even before any header, and
							// headers still add empty maps to sections.
							map = (Map) sections.get(section);
							String szLine = line.replace(" ", "");
							if (szLine.length() > 0
									&& !szLine.substring(0, 1).equals("#")
									&& line.indexOf("=", 1) > 0) {
								String szKey = line.substring(0, line.indexOf(
										"=", 1));
								String szValue = line.substring(line.indexOf(
										"=", 1) + 1);
								lines.add(szKey + '|' + szValue);
							}
						}
					}
				}
				} finally {
					br.close();
					fr.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
