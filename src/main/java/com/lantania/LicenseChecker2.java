/*
 * Asks a licensing server for a status code, using two values read from a local config file. The
 * constructor prepares a pooled HTTP client. checkLicense reads the file, sends one GET request
 * and turns a short numeric reply into an int. It returns 0 when there is nothing to send or no
 * usable reply.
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

public final class LicenseChecker2 {
	DefaultHttpClient httpClient;

	HttpResponse lastResponse = null;
	
	Context context ;
	
	public final String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	public final String licenseDir = "//znlxlm//";
	
	public LicenseChecker2(Context context){
		super();
		this.context = context;
		initHttpClient();
	}
	/**
	 * Registers plain and TLS socket factories under a thread-safe connection manager. Returns
	 * false and leaves httpClient null if the client can't be built.
	 */
	private boolean initHttpClient() {
		boolean ret = true;
		BasicHttpParams params = new BasicHttpParams();

		HttpProtocolParams.setUseExpectContinue(params, true);

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "ISO-8859-1");

		ConnManagerParams.setTimeout(params, 0);
		HttpConnectionParams.setConnectionTimeout(params, 0);
		HttpConnectionParams.setSoTimeout(params, 0);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(
				new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(
				new Scheme("https", SSLSocketFactory.getSocketFactory(), 80));

		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(
				params, schemeRegistry);
		try {
			httpClient = new DefaultHttpClient(cm, params);
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}
	
	/*
	 * 说明：此方法用来访问授权服务器，返回服务器给出的状态码；配置文件中没有内容时返回0。
	 * 
	 * */
	public final int checkLicense(){
		int ret_flag = 0;
		String zch = "";
		String zcm = "";
		String url = "";                                                      //访问URL
		         
		ConfigFile cf = new ConfigFile(this.licenseDir + "licenseCloudSpeechRecogService.txt");
		
		if(cf.hasSections()){
			
			// Missing keys in the informations section become empty strings, so the request is
			// still sent, with empty parameters.
			Object zcmTemp = cf.getValue("informations", "zcm");
			zcm = (zcmTemp != null)?(String)zcmTemp.toString():"";
			Object zchTemp = cf.getValue("informations", "zch");
			zch = (zchTemp != null)?(String)zchTemp.toString():"";
			
			// Both values are appended to the query without escaping.
			url = "http://licensing.example/getlicense.htm?zch="+zch+"&zcm="+zcm;
			
			HttpGet request = new HttpGet(url);
			Log.d("Myandroid.softkeyboard", "checkLicense-url:"+url);
			
			String retSrc = null;
			try {
				lastResponse = httpClient.execute(request);
				// The reply body is decoded as GBK; any request or read failure leaves retSrc
				// null.
				retSrc = EntityUtils.toString(lastResponse.getEntity(), "GBK");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Log.d("Myandroid.softkeyboard", "checkLicense-retSrc:"+retSrc);
			// Only replies shorter than eight characters are parsed, which allows at most seven
			// digits, within int range. For "3" the result is 3, while a null or longer reply
			// gives 0.
			ret_flag = (retSrc !=null && retSrc.length()<8)?Integer.parseInt(retSrc):0;
			Log.d("Myandroid.softkeyboard", "checkLicense-ret_flag:"+ret_flag);
		}
		return ret_flag;
	}
}
