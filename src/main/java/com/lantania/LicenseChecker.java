/*
 * Sends HTTP GET requests through one Apache HttpClient built in the constructor and turns short
 * numeric responses into two results: a registration check and a version number. Each call
 * overwrites the shared response field. Any network or client failure is caught, so the methods
 * fall back to false or 0.
 */
package com.lantania;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * Checks the cloud speech recognition license and the latest version number over HTTP.
 */
public final class LicenseChecker {
	Context context;
	public	final String externalPath = 
	Environment.getExternalStorageDirectory().getAbsolutePath();
	public final String dirName = "//znlxlm//";

	HttpResponse response = null;
	DefaultHttpClient httpClient;
	
	public LicenseChecker(Context context) {
	    this.context = context;
	    initHttpClient();
	}
	
	/**
	 * Sets up the shared client with HTTP/1.1, ISO-8859-1 content charset and expect-continue
	 * enabled, and its thread-safe connection manager lets one client serve several threads. If
	 * construction fails, httpClient stays null and the later execute calls throw inside their
	 * catch blocks, giving the fallback results.
	 */
	private boolean initHttpClient() {
		boolean flag = true;
	    BasicHttpParams params = new BasicHttpParams();
	    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	    HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
	    HttpProtocolParams.setUseExpectContinue(params, true);
	    ConnManagerParams.setTimeout(params, 0);
	    // connection and socket timeouts (0 = no timeout)
	    HttpConnectionParams.setConnectionTimeout(params, 0);
	    HttpConnectionParams.setSoTimeout(params, 0);
	    SchemeRegistry schReg = new SchemeRegistry();
	    schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	    schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 80));
	    ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(params, schReg);
		try {
			httpClient = new DefaultHttpClient(conMgr, params);
		} catch (Exception e) {
			flag = false;
		}
	    return flag;
	}
	
	/**
	 * Checks the locally stored cloud speech registration against the server.
	 * @return true if registered, false otherwise
	 */
	public final boolean checkLicense() {
		boolean flag = false;
		String filename = dirName+"licenseCloudSpeechRecogService.txt";
		String zcm = "";
		String zch = "";
		ConfigFile cginfo = new ConfigFile(filename);
		// A configuration file with no sections returns false without sending any request.
		if( !cginfo.hasSections() ) {
			return flag;
		}
        // A missing zcm or zch value is sent as an empty query parameter.
        Object ojbzcm = cginfo.getValue("informations", "zcm");
        if( ojbzcm != null ) {
        	zcm = ojbzcm.toString();
        }
        Object ojbzch = cginfo.getValue("informations", "zch");
        if( ojbzch != null ) {
        	zch = ojbzch.toString();
        }
        String url = "http://license-server.example/getlicense.htm?zch="+zch+"&zcm="+zcm;
        HttpGet request = new HttpGet(url);
        
        String retSrc = null;
        // the registration code is not logged
        Log.d("Myandroid.softkeyboard", "checkLicense-zch:"+zch);
		try {
			response = httpClient.execute(request);
			// The body is decoded as GBK; any exception leaves retSrc null, which gives ret_flag 0
			// and so false.
			retSrc = EntityUtils.toString(response.getEntity(), "GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("Myandroid.softkeyboard", "checkLicense-retSrc:"+retSrc);
        // 1 means registered, anything else means not registered
        int ret_flag = 0;
 		// Only bodies shorter than 8 characters are parsed as an integer, so "1" gives 1 and
 		// longer bodies keep 0.
 		if (retSrc != null && retSrc.length() < 8) {
 			ret_flag = Integer.parseInt(retSrc);
 		}
 		Log.d("Myandroid.softkeyboard", "checkLicense-ret_flag:"+ret_flag);
 		if( ret_flag == 1 ) {
 			flag = true;
 		}
 		return flag;
	}
	
	/**
	 * Reads the version-check URL from the string resources and returns the body as an integer, so
	 * "215" returns 215; a failed request or a body of 8 or more characters returns 0.
	 */
	public final int getLatestVersion() {
   	    String url = context.getResources().getString(R.string.verson_chekurl);
        HttpGet request = new HttpGet(url);
        
        String retSrc = null;
		try {
			response = httpClient.execute(request);
			retSrc = EntityUtils.toString(response.getEntity(),"GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("Myandroid.softkeyboard", "getNewversonNumber-retSrc:"+retSrc);
        // latest version number
        int ret_verson = 0;
 		if (retSrc != null && retSrc.length() < 8) {
 			ret_verson = Integer.parseInt(retSrc);
 		}
 		return ret_verson;
	}
}
