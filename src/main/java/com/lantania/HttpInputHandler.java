/*
 * Embedded HTTP server that lets another device send input to the focused field. logIpAddress must
 * run before any request, because it stores the keyboard that serve uses and logs the Wi-Fi
 * address. serve acts only on /put, where type 1 commits literal text and type 2 names a key or
 * the wallpaper action. Every outcome is answered as plain text.
 */
package com.lantania;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.httpd.HttpServer;
import com.httpd.HttpSession;
import com.httpd.response.HttpResponse;
import com.httpd.response.ResponseStatus;

import java.util.Map;

/**
* 接收http发送来的数据
*/

public final class HttpInputHandler extends HttpServer {

	private WifiManager wifiManager;
	private SoftKeyboard keyboard;
	
	public final void logIpAddress(final SoftKeyboard keyboard) {
		this.keyboard = keyboard;
		// The log line is this literal label followed by the address.
		StringBuilder localStringBuilder = new StringBuilder("wifiManager.getConnectionInfo().getIpAddress()");
		wifiManager = (WifiManager) this.keyboard.getSystemService(Context.WIFI_SERVICE);
		
		// This value is logged when Wi-Fi is not enabled.
		String ipAddress = "0.0.0.0";
		if(wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			long ip = wifiManager.getConnectionInfo().getIpAddress();
			StringBuffer buffer = new StringBuffer("");
			
			// The lowest byte becomes the first octet: ip 0x0100A8C0 gives 192, 168, 0 and 1 in
			// that order, so the text is 192.168.0.1.
			long l5 = (ip >>> 24) & 0xFF;
			long l6 = 0xFFFFFF & ip;
			long l7 = 0xFFFF & ip;
			long l8 = ip & 0xFF;
			buffer.append(String.valueOf(l5));
			buffer.insert(0, ".");
			buffer.insert(0, String.valueOf(l6 >>> 16));
			buffer.insert(0, ".");
			buffer.insert(0, String.valueOf(l7 >>> 8));
			buffer.insert(0, ".");
			buffer.insert(0, String.valueOf(l8));
			ipAddress = buffer.toString();
		}
		localStringBuilder.append(ipAddress);
		Log.d("Myandroid.softkeyboard", localStringBuilder.toString());
	}
	
	@Override
	public final HttpResponse serve(HttpSession session) {
		String uri = session.getUri();
		Log.d("Myandroid.softkeyboard", "serve-uri:"+uri);
		Map<String, String> params = session.getParameters();
		
		HttpResponse response = null;
		try {
			// Browser icon requests get an empty default response.
			if(uri.equals("/favicon.ico")) {
				return HttpResponse.newDefaultResponse("");
			}else if(uri.equals("/put") && params != null) {
				// A missing type or text parameter throws here and is answered INTERNAL_ERROR by
				// the catch below.
				String type = params.get("type").toString();
				
				String text = params.get("text").toString();
				Log.d("Myandroid.softkeyboard", "serve-text:"+text);
				Log.d("Myandroid.softkeyboard", "serve-type:"+type);
				// The wallpaper command needs no input focus, so it is checked before the
				// connection test.
				if(type.equals("2") && text.equals("wallpaper")) {
					keyboard.applyWallpaper();
					response = HttpResponse.newFixedLengthResponse(ResponseStatus.OK, "text/plain", "OK");
				}else {
					InputConnection ic = keyboard.getCurrentInputConnection();
					EditorInfo attribute = keyboard.getCurrentInputEditorInfo();
					// Input type class 0 (TYPE_NULL) marks a field that takes no text.
					if (ic == null || attribute == null || (attribute.inputType&0x0000000F) == 0) {
						response = HttpResponse.newFixedLengthResponse(ResponseStatus.NOT_ACCEPTABLE, "text/plain", "无输入焦点");
					}else {
						if(type.equals("1")) {
							ic.commitText(text, 1);
							response = HttpResponse.newFixedLengthResponse(ResponseStatus.OK, "text/plain", "OK");
						}else if(type.equals("2")) {
							// Names map to the keyboard's own key codes; an unknown name sends
							// nothing but is still answered OK.
							if(text.equals("backspace")) {
								keyboard.handleKeyEvent(-5, null);
							}else if(text.equals("space")) {
								keyboard.handleKeyEvent(32, null);
							}else if(text.equals("enter")) {
								keyboard.handleKeyEvent(10, null);
							}else if(text.equals("left")) {
								keyboard.handleKeyEvent(-6, null);
							}else if(text.equals("right")) {
								keyboard.handleKeyEvent(-7, null);
							}else if(text.equals("up")) {
								keyboard.handleKeyEvent(-8, null);
							}else if(text.equals("down")) {
								keyboard.handleKeyEvent(-9, null);
							}
							response = HttpResponse.newFixedLengthResponse(ResponseStatus.OK, "text/plain", "OK");
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			response = HttpResponse.newFixedLengthResponse(ResponseStatus.INTERNAL_ERROR, "text/plain", "INTERNAL_ERROR");
			return response;
		}
		if (response != null) {
			return response;
		}
		
		// Reached for other paths, absent parameters or a type other than 1 or 2; the reply still
		// has status OK.
		String resultStr = "参数不对"+uri;
		Log.d("Myandroid.softkeyboard", "serve-resultStr:"+resultStr);
		return HttpResponse.newFixedLengthResponse(ResponseStatus.OK, "text/plain", resultStr);
	}

}
