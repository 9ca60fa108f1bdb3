package com.dalsalix.softkeyboard;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Intents that hand a document on external storage to a viewer app.
 */
final class DocIntents {

	/**
	 * Opens the PDF at the absolute path in whatever viewer handles application/pdf. NEW_TASK lets
	 * the settings screens start it like their other intents.
	 */
	static Intent viewPdf(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/pdf");
		return intent;
	}
}
