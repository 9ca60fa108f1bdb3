package com.lantania;

import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads an ini-style file from the external storage directory.
 **/
public final class ConfigFile {
public Map sections; //a map of map that stores the entries of the file in a hash map format
public ArrayList entries ; // e.g. {'key1|val1', 'key2|val2', ..}
public final String root = Environment.getExternalStorageDirectory().getAbsolutePath();
public String filename = "";
/**
 * load() and loadEntries() set this once when they finish, and hasSections() may set it to 4.
 */
int flag=0;//-1:IOException,1:file loaded,2:SDcard unmounted 3:Unexpected error 4:no sections.

    public ConfigFile(String filename1) {
    	sections = new HashMap();
    	entries = new ArrayList();
        filename = root+"/"+filename1;
		load(); // load configuration file
    }
    public ConfigFile(String filename1, byte type) { // collects the key=value lines as "key|value" strings
    	sections = new HashMap();
    	entries = new ArrayList();
        filename = root+"/"+filename1;
		loadEntries(); // parse configuration file into the "entries" ArrayList for storage
    }
    /**
     * Check whether the external storage directory is mounted (readable/writable)
     * A private method, and shouldn't be used outside of the class.
     */
    private boolean isStorageReady() {
        
    	String sdcard;
    	if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R){
    		// From API 30, storage is treated as ready without checking its state.
    		return true;
    	} else {
            try {
        		sdcard = Environment.getExternalStorageState();
        		if(sdcard.equals("mounted"))
        	           return true;
        		else
        			return false;
            } catch(Exception e) {
            	e.printStackTrace();
            	flag =3;
            	return false;
            }
    	}
    }
    /**
     *  Getter method for the class
     *  @param sec section name
     *  @param key specific item in the section
     *  @return the value given by the key in this section
     */
    public synchronized Object get(String sec, String key) {
    	
    	// Returns null for an unknown section or key.
    	Map section = (Map)sections.get(sec);
    	Object value = null;
    	if(section != null){
    		value = section.get(key);
    	}
	    return value;
    }
    /**
     * Returns true if any section was read
     */
    public boolean hasSections(){
    	// Besides answering, this sets flag to 4 when nothing was read.
    	if(sections.isEmpty()){
    		flag = 4;
    		return false;
    	}
    	return true;
    }
    /**
     * Parse an ini file into the Map format of (section,(key,value))
     */
    public synchronized void load(){
    	if(!isStorageReady()){
    		flag = 2;
    	        return;	
    	}
    	try {
    	FileReader bufile = new FileReader(filename);
    	BufferedReader line = new BufferedReader(bufile);
    	try {
    	String t,r;
    	// The first line is never parsed, even if it is a section header.
    	line.readLine(); // the first line is skipped
    	String ss = null;
        // Reading stops as soon as ready() reports false.
        while(line.ready()) {
        	t = line.readLine();
        	//create new (key, value) HashMap under section ss ().
        	if(t != null) {
                // A header starts with '[', has ']' after the first character, and has no '=' past
                // the first character.
                if(   (t.length() > 0)    &&   (t.indexOf("=",1) < 0)    &&  (t.substring(0,1).equals("["))   &&  (t.indexOf("]") > 0)) {
                	Map newmap = new HashMap();
                	// The name runs from after '[' to the second-to-last character, so text after
                	// ']' stays in it: "[a] x" gives "a] ". A repeated header replaces the earlier
                	// section's map.
                	ss =t.substring(1, t.length()-1);
                	sections.put( ss, newmap); 
                } else {
	                Map map = (Map)sections.get(ss);
                    r=t.replace(" ", ""); 
 	                   //if  t is not in the format of [section] '=' . Discard comments(#) and (key, value) pairs without '='
 	                if( (r.length() > 0 )&&  (!r.substring(0,1).equals("#"))  && (t.indexOf("=",1)>0)){
                          // The line splits at the first '=' from index 1, so a leading '='
                          // belongs to the key. A later duplicate key overwrites the earlier one.
                          if(map != null) map.put(t.substring(0, t.indexOf("=",1)), t.substring(t.indexOf("=",1)+1));
 	                }  
                }
        	}            
        }
        line.close();
        bufile.close();
    	} finally {
    	line.close();
    	}
    	}catch (IOException e) {
        	e.printStackTrace();
        	flag = -1;
    	        return;
    	}   
    	flag=1;
        return;
    }
    public synchronized void loadEntries(){
    	if(!isStorageReady()){
    		flag = 2;
        return;	
    	}
    	try {
    	FileReader bufile = new FileReader(filename);
    	BufferedReader line = new BufferedReader(bufile);
    	String t,r;
    	line.readLine(); // the first line is skipped
    	String ss = null;
        while(line.ready()) {
        	t = line.readLine();
        	//create new (key, value) HashMap under section ss ().
        	if(t != null) {
                if(   (t.length() > 0)    &&   (t.indexOf("=",1) < 0)    &&  (t.substring(0,1).equals("["))   &&  (t.indexOf("]") > 0)) {
                	Map newmap = new HashMap();
                	ss =t.substring(1, t.length()-1);
                	// loadEntries still records section names, each with an empty map.
                	sections.put( ss, newmap); 
                } else {
	                sections.get(ss);
                    r=t.replace(" ", ""); 
 	                   //if  t is not in the format of [section] '=' . Discard comments(#) and (key, value) pairs without '='
 	                if( (r.length() > 0 )&&  (!r.substring(0,1).equals("#"))  && (t.indexOf("=",1)>0)){
                          String key = t.substring(0, t.indexOf("=",1));
                          String value = t.substring(t.indexOf("=",1)+1);
                          String currentKey = key + '|' + value;
                          // Entries keep file order across all sections, and they do not record
                          // which section each came from.
                          entries.add(currentKey);
 	                }  
                }
        	}            
        }
        line.close();
        bufile.close();
    	}catch (IOException e) {
    		flag = -1;
        	e.printStackTrace();
    	        return;
    	}   
    	flag=1;
        return;
    }
}
