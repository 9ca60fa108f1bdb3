/*
 * Routes a result or an error from the two a overloads to IatDemo. Results go to printTransResult
 * when translateEnabled is set, otherwise to printResult. Errors become tips.
 */
package com.almefen.iflytek;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

final class ResultListener implements com.iflytek.cloud.c.b {
	final IatDemo demo;
	
	ResultListener(IatDemo demo)
	{
		this.demo = demo;
	}

	@Override
	public final void a(RecognizerResult results) {
		if (demo.translateEnabled) {
			//翻译结果解析
			demo.printTransResult(results);
		} else {
			//普写结果
			demo.printResult(results);
		}
	}

	@Override
	public final void a(SpeechError error) {
		// Same rule as the recognizer listener: code 14002 under translation adds a hint line.
		if (demo.translateEnabled && error.getErrorCode() == 14002) {
			demo.showTip(error.getErrorDescription() + "\n请确认是否已开通翻译功能");
		} else {
			demo.showTip(error.getErrorDescription());
		}
	}
}
