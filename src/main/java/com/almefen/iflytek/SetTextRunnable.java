/*
 * Holds a string and, when run, writes it into IatDemo.resultText; it is posted via runOnUiThread.
 */
package com.almefen.iflytek;

final class SetTextRunnable implements Runnable 
{
	final ContactUploadListener owner;
	private final String text;
	
	SetTextRunnable(ContactUploadListener owner, String text)
	{
		this.owner = owner;
		this.text = text;
	}

	@Override
	public final void run()
	{
		owner.demo.resultText.setText(text);//设置或更换新的联系人内容到界面上
	}
}
