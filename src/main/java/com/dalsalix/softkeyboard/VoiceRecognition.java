/*
 * Activity that runs the platform speech recognizer and passes the first result to the keyboard.
 * onCreate sizes its window to half the display and starts ACTION_RECOGNIZE_SPEECH with request
 * code 1234. onActivityResult keeps the top result and finishes. onDestroy may show the keyboard
 * window again and posts the text to inputState2.handler. The static keyboard must be set through
 * the constructor before launch, since onCreate and onDestroy read it.
 */
package com.dalsalix.softkeyboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class VoiceRecognition extends Activity 
{
	public final String packageName="com.dalterix.lhl.softkeyboard";
	
	@Override
	public Intent getIntent() {
	    final Intent intent = new Intent();
	    intent.setClassName(packageName, getClass().getName());
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    return intent;
	}
	private static SoftKeyboard softKeyboard;
	public VoiceRecognition() 
	{
		
	}
	public VoiceRecognition(SoftKeyboard softKeyboard) 
	{
		VoiceRecognition.softKeyboard=softKeyboard;
	}
	String recognizedText = "";
	@Override  
	public void onActivityResult(int requestCode, int resultCode, Intent data)   
	{  
		// A cancel or any other request code leaves recognizedText as "", but the activity still
		// finishes, so onDestroy posts empty text.
		if (requestCode == 1234 && resultCode == RESULT_OK)   
		{  
			//识别出来的结果保存在了ArrayList当中
			ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(  
			RecognizerIntent.EXTRA_RESULTS);  
			// The list is ordered best first and holds at most the two results requested.
			recognizedText  = thingsYouSaid.get(0).toString();  
		}  
		//声音识别完成，关闭该界面  
		finish();  
	}  
	 @Override  
	 public void onCreate(Bundle savedInstanceState)   
	 {  
		super.onCreate(savedInstanceState);  
		

		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.reconizer);
		// The display comes from the keyboard service's window manager. The window is set to half
		// its height and width with y set to 500, and FLAG_NOT_TOUCH_MODAL passes touches outside
		// the window to the windows behind it.
		Display display = ((WindowManager) softKeyboard.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		WindowManager.LayoutParams p = getWindow().getAttributes();  
		p.height = (int) (display.getHeight() * 0.5);  
		p.width = (int) (display.getWidth() * 0.5);  
		p.y = 500 ;
		p.alpha = 1.0f;
		p.dimAmount = 0.5f;
		p.flags=WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		getWindow().setAttributes(p);   
		// Uses the orientation of the activity beneath this one.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);

		PackageManager pm = getPackageManager();  
		List<ResolveInfo> list = pm.queryIntentActivities(  
		new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);  
		
		// With no recognizer installed, the toast is shown and the activity finishes; onDestroy
		// then still posts empty text.
		if (list.size() != 0)
		{
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);	//ACTION_RECOGNIZE_SPEECH指的是启动 自由形式 语音识别RecognizerIntent  
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);  
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "支援中英混合(ab&cd)");	//提示字符串，显示在对话框里
			intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 2);				//测试就两个结果  
			startActivityForResult(intent, 1234);  
		}
		else
		{
			Toast.makeText(getApplicationContext(), "語音辨識程式未安裝好，請下載安裝google語音识别APP或讯飞语记APP", Toast.LENGTH_LONG).show();
			finish();
		}
	}  
		  
	@Override  
	protected void onDestroy()
	{  
		super.onDestroy();
		// The keyboard window is shown again only when voidShowInputkb is 1.
		if(softKeyboard.inputState2.voidShowInputkb==1)
		{
			softKeyboard.showWindow(true);	
		}
		
		// Delivered as what=3 even when empty, with arg1 twice the length: "你好" gives 4. The delay
		// is yuyinDelayTime*100 ms, with 0 replaced by 50 ms; yuyinDelayTime 3 gives 300 ms.
		Message msg=new Message();
		msg.obj=recognizedText;
		msg.arg1 = recognizedText.length()*2;
		msg.what=3;
		long delay=softKeyboard.inputState2.yuyinDelayTime*100;
		delay=delay==0?50:delay;
		softKeyboard.inputState2.handler.sendMessageDelayed(msg, delay);
	}  
}
