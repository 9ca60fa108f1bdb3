/*
 * Logs the code passed to a, and shows any nonzero code in a failure tip on IatDemo.
 */
package com.almefen.iflytek;

import android.util.Log;

import com.iflytek.cloud.c_2;

final class InitListener implements c_2
{
	final IatDemo demo;
	
	InitListener(IatDemo demo)
	{
		this.demo = demo;
	}

	@Override
	public final void a(int code) {
		Log.d(IatDemo.TAG, "SpeechRecognizer init() code = " + code);
		if (code != 0) {
			demo.showTip("初始化失败，错误码："+code);
		}
	}
}
