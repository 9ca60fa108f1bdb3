/*
 * Sends a pinyin string to an online input service and returns the first Chinese candidate from
 * its reply. convertToHanzi builds the request URL, and fetchCandidates runs the GET with the
 * client prepared by the constructor. It then cuts the first quoted item out of the body.
 */
package com.lantania;

import android.content.Context;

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

public final class PinyinConverter {

	HttpResponse response = null;

	DefaultHttpClient httpClient;

	String pinyin;

	Context context;

	public PinyinConverter(Context context) {
		super();
		this.context = context;
		this.initHttpClient();
	}

	/**
	 * Pool wait, connect and read each time out after 10000 ms; http uses port 80 and https port
	 * 443.
	 */
	public final boolean initHttpClient() {
		boolean ret = true;
		BasicHttpParams params = new BasicHttpParams();

		HttpProtocolParams.setUseExpectContinue(params, true);

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "ISO-8859-1");

		ConnManagerParams.setTimeout(params, 10000);
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 10000);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params,
				schemeRegistry);
		try {
			this.httpClient = new DefaultHttpClient(cm, params);
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	public final String convertToHanzi(String pinyin) {
		this.pinyin = pinyin;
		// The pinyin is appended to the URL without escaping and is also kept in the pinyin field.
		String url = "http://olime.baidu.com/py?inputtype=py&bg=0&ed=20&result=hanzi&resultcoding=utf-8&ch_en=0"
				+ "&clientinfo=web&input=" + pinyin;
		return this.fetchCandidates(url);
	}

	private String fetchCandidates(String url) {
		HttpGet request = new HttpGet(url);
		String retSrc = null;
		try {
			this.response = httpClient.execute(request);
			// Failures are only printed, which leaves retSrc null so the method returns an empty
			// string.
			retSrc = EntityUtils.toString(this.response.getEntity(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String ret = "";
		if (retSrc != null) {
			// Takes the text between the first [" and the first ", so a body starting [["ab",
			// yields ab. A missing marker, or markers in the wrong order, gives an empty string.
			int start = retSrc.indexOf("[\"");
			int end = retSrc.indexOf("\",");

			if (start >= 0 && end > start) {
				ret = retSrc.substring(start + 2, end);
			}
		}
		return ret;
	}
}
