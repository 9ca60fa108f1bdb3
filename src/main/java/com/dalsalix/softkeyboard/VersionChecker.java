/*
 * Reads the newest version number from a server. The constructor builds an HTTP client once, and
 * fetchRemoteVersion sends a GET to a URL taken from the string resources and parses the short
 * reply as an int. Any failure, from a network error to a body that is not a number, yields 0. The
 * last response is kept in a field.
 */
package com.dalsalix.softkeyboard;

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

public final class VersionChecker
{
  /**
   * Created once by initHttpClient, and stays null if creation fails.
   */
  DefaultHttpClient httpClient;
  HttpResponse response = null;
  Context context;
  
  public VersionChecker(Context paramContext)
  {
    this.context = paramContext;
    // The boolean result is not checked. With a null client, the execute call throws inside
    // fetchRemoteVersion's catch, and the method returns 0.
    initHttpClient();
  }
  
  /**
   * Sets HTTP 1.1, ten-second limits for getting a pooled connection, for connecting and for
   * reading, and ports 80 and 443 for http and https. Returns whether the client was created.
   */
  private boolean initHttpClient()
  {
    BasicHttpParams b_params = new BasicHttpParams();
    HttpProtocolParams.setVersion(b_params, HttpVersion.HTTP_1_1);
    HttpProtocolParams.setContentCharset(b_params, "ISO-8859-1");
    HttpProtocolParams.setUseExpectContinue(b_params, true);
    ConnManagerParams.setTimeout(b_params, 10000L);
    HttpConnectionParams.setConnectionTimeout(b_params, 10000);
    HttpConnectionParams.setSoTimeout(b_params, 10000);
    SchemeRegistry b_schemeRegistry = new SchemeRegistry();
    b_schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    b_schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
    ThreadSafeClientConnManager b_cm = new ThreadSafeClientConnManager(b_params, b_schemeRegistry);
    boolean b = false;
    try
    {
      this.httpClient = new DefaultHttpClient(b_cm, b_params);
      b = true;
    }
    catch (Exception ex) {}
    return b;
  }
  
  public final int fetchRemoteVersion()
  {
    String versionURL = this.context.getResources().getString(R.string.verson_chekurl);
    HttpGet b_httpGet = new HttpGet(versionURL);
    String b_responseBody = null;
    try
    {
      this.response = this.httpClient.execute(b_httpGet);
      // The body is decoded as GBK; any exception leaves it null, so the result stays 0.
      b_responseBody = EntityUtils.toString(this.response.getEntity(), "GBK");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    int b_version = 0;
    // a longer body is not a version number (e.g. an error page)
    if ((b_responseBody != null) && (b_responseBody.length() < 8)) {
      try
      {
        // parseInt does not trim, so "305" gives 305, but "305\n" fails and leaves 0.
        b_version = Integer.parseInt(b_responseBody);
      }
      catch (NumberFormatException e)
      {
        e.printStackTrace();
      }
    }
    return b_version;
  }
}
