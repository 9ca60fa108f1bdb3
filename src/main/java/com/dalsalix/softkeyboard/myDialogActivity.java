/*
 * Shows a two-button alert dialog when created, then finishes the activity as soon as it resumes.
 */
package com.dalsalix.softkeyboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

public class myDialogActivity extends Activity {
	public final String packageName = "com.dalterix.lhl.softkeyboard";

	/**
	 * Ignores the launching intent and returns a new one that names this class in a fixed package
	 * with FLAG_ACTIVITY_NEW_TASK, so callers of getIntent never see the original extras.
	 */
	@Override
	public Intent getIntent() {
		Intent intent = new Intent();
		intent.setClassName(packageName, getClass().getName());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("我是一个普通Dialog");
		builder.setMessage("你要点击哪一个按钮呢?");
		builder.setPositiveButton("确定", new ActivityDialogClickListener(this));
		builder.setNegativeButton("关闭", new ActivityDialogSecondClickListener(this));
		builder.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		finish();
	}

}
