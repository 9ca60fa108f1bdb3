/*
 * Forwards recognizer events to IatDemo. Speech start, speech end, volume and errors become tips.
 * Results are logged and then parsed one of two ways, chosen by demo.translateEnabled.
 */
package com.almefen.iflytek;

import android.os.Bundle;
import android.util.Log;

import com.almefen.iflytek.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

final class IatRecognizerListener implements RecognizerListener {
	final IatDemo demo;
	
	IatRecognizerListener(IatDemo demo)
	{
		this.demo = demo;
	}

	@Override
	public final void onBeginOfSpeech() {
		demo.showTip("开始说话");
	}

	@Override
	public final void onEndOfSpeech() {
		demo.showTip("结束说话");
	}

	@Override
	public final void onResult(final RecognizerResult results, boolean isLast) {
		Log.d(IatDemo.TAG, results.getResultString());
		// The flag is read on every result, so changing it while recognition runs changes how
		// later results are parsed.
		if (demo.translateEnabled) {
			//翻译结果解析
			demo.printTransResult(results);
		} else {
			//普写结果
			demo.printResult(results);
		}
	}

	@Override
	public final void onVolumeChanged(int volume, byte[] data) {
		demo.showTip("当前正在说话，音量大小：" + volume);
		Log.d(IatDemo.TAG, "返回音频数据："+data.length);
    }

	@Override
	public final void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
	}

	@Override
	public final void onError(SpeechError error) {
		// With translation on, code 14002 gets an extra hint line after the description. Every
		// other case shows the description alone.
		if (demo.translateEnabled && error.getErrorCode() == 14002) {
			demo.showTip(error.getErrorDescription() + "\n请确认是否已开通翻译功能");
		} else {
			demo.showTip(error.getErrorDescription());
		}
	}
}
