/*
 * Shows a two-button alert dialog when created and finishes itself on resume.
 */
package com.lantania;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

/**
* 显示一个普通的Dialog，Activity恢复时即结束自身
*/
public class myDialogActivity extends Activity {
    public final String packageName = "com.dalterix.lhl.softkeyboard";

    @Override
    public Intent getIntent(){
    	Intent intent = new Intent();
    	intent.setClassName("com.dalterix.lhl.softkeyboard", this.getClass().getName());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	return intent;
    }
    
		@Override
		protected void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("我是一个普通Dialog");
			builder.setMessage("你要点击哪一个按钮呢?");
			// Both button listeners receive this activity.
			builder.setPositiveButton("确定", new DialogOkListener(this));
			builder.setNegativeButton("关闭", new DialogCancelListener(this));
			builder.show();
			
		} 

		@Override
		protected void onResume() {
			super.onResume();
			// onResume also runs right after onCreate on first start, so finish is requested just
			// after the dialog is shown.
			this.finish();
		}

}
