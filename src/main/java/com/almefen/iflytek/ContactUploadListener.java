/*
 * Takes contact data passed to a, shows it in resultText on the UI thread, then hands it to
 * demo.recognizer; a nonzero return is shown as a failure tip.
 */
package com.almefen.iflytek;

final class ContactUploadListener implements com.iflytek.cloud.d.d
	{
	final IatDemo demo;
	
	ContactUploadListener(IatDemo demo)
	{
		this.demo = demo;
	}

	

	@Override
	public final void a(String data)
	{
		demo.runOnUiThread(new SetTextRunnable(this, data));
		
		demo.recognizer.a("engine_type", "cloud");
		demo.recognizer.a("text_encoding", "utf-8");
		demo.ret = demo.recognizer.a("contact", data, demo.lexiconListener);
		if (demo.ret != 0)
		{
			demo.showTip("上传联系人失败："+demo.ret);
		}
	}

}
