/*
 * Fetches Chinese characters for a pinyin string from an online service. The constructor builds a
 * pooled HTTP client with ten-second timeouts. lookup appends fixed query parameters and the input
 * to a base URL read from the CLOUD_SERVER_URL preference, falling back to a built-in default.
 * fetch runs the GET and cuts out the first quoted item after a [". A failed request or unmatched
 * reply yields an empty string.
 */
package com.dalsalix.softkeyboard;

import android.content.Context;
import android.preference.PreferenceManager;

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
 * 在线拼音转汉字查询类
 * */
public final class PinyinLookup {
	/**
	 * Context 
	 * */
	Context context; 
	/**
	 * httpClient
	 * */
	DefaultHttpClient httpClient;
	/**
	 * httpResponse
	 * */
	HttpResponse response = null;
	/**
	 * Holds the last pinyin passed to lookup.
	 */
	String input;

	/**
	 * 构造体
	 * @param ctx
	 */
	public PinyinLookup(Context ctx) {
		context = ctx;
		initClient();
	}
	
	/**
	 * 从服务器获取数据
	 * @param url
	 * @return 内容
	 * */
	private String fetch(String url) {
		String part1 = "";
		String text = null;
		String content = "";

		HttpGet httpget;
		httpget = new HttpGet(url);
		try{
			// The latest response is kept in the shared response field. An exception is printed
			// and leaves text null.
			response = httpClient.execute(httpget);
			text = EntityUtils.toString(response.getEntity(), "UTF-8");
		}catch(Exception ex){
			ex.printStackTrace();
		}

		if ( text != null) {
			int index01 = text.indexOf("[\"");
			// Example: for x["ab",1], index01 is 1 and index02 is 5, so substring(3, 5) gives ab.
			// index02 is the first ", in the whole reply and must lie after index01.
			int index02 = text.indexOf("\",");

			if (index01 >= 0 && index02 > index01) {
				part1 = text.substring(index01 + 2, index02);
				content = part1;
			}
		}

		return content;
	}
	/**
	 * 查询
	 * @param mpinyin
	 * @return 汉字
	 * */
	public final String lookup(String mpinyin) {
		input = mpinyin;		
		String url = PreferenceManager.getDefaultSharedPreferences(context).getString("CLOUD_SERVER_URL", "https://olime.baidu.com/py") + "?inputtype=py&bg=0&ed=20&result=hanzi&resultcoding=utf-8&ch_en=0&clientinfo=web&input=" + mpinyin;
		String result = fetch(url);
		return result;
	}
	
	/**
	 * 创建一个新的HttpClient
	 * */
	public final boolean initClient() {
		boolean result = true;
		
		BasicHttpParams params = new BasicHttpParams();

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		// ISO-8859-1 applies to request content only; fetch decodes replies as UTF-8.
		HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
		HttpProtocolParams.setUseExpectContinue(params, true);
		// Bounded timeouts so a stalled request or an exhausted pool cannot block its
		// thread indefinitely.
		ConnManagerParams.setTimeout(params, 10000);
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 10000);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		// The thread-safe manager lets the one client serve calls from several threads.
		ThreadSafeClientConnManager con = new ThreadSafeClientConnManager(params, schemeRegistry);

		try {
			httpClient = new DefaultHttpClient(con, params);
		}catch(Exception e){
			// The result is false only when constructing the client throws, which leaves
			// httpClient unchanged.
			result = false;
		}
		
		return result;
	}

}
