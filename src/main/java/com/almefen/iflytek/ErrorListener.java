/*
 * Shows the error's text as a tip on IatDemo; a null error is ignored and messageName is never
 * shown.
 */
package com.almefen.iflytek;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.d_2;

final class ErrorListener implements d_2
{
	final IatDemo demo;
	
	ErrorListener(IatDemo demo)
	{
		this.demo = demo;
	}

	@Override
	public final void a(String messageName, SpeechError error) {
		if (null != error) {
			demo.showTip(error.toString());
		}
	}
}
