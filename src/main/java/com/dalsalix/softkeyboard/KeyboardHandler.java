package com.dalsalix.softkeyboard;

import android.os.Handler;
import android.os.Message;

// Delivers preview, key-repeat and other queued messages to the keyboard view
final class KeyboardHandler extends Handler {
	final KeyboardView view;

	KeyboardHandler(final KeyboardView view) {
		super();
		this.view = view;
	}

	@Override
	public final void handleMessage(final Message msg) {
		switch (msg.what) {
		case 1:
			view.showPreview(msg.arg1);
			break;
		case 2:
			// 4 is View.INVISIBLE, which hides the preview but keeps its popup showing.
			view.previewText.setVisibility(4);
			break;
		case 3:
			if (view.repeatKeyPress()) {
				// Message 3 re-posts itself every 60 ms while the view reports repeating, and
				// stops once it does not.
				sendMessageDelayed(Message.obtain(this, 3), 60L);
			}
			break;
		case 4: {
			Object obj = msg.obj;
			KeyboardView.openPopupIfRequired(view);
			break;
		}
		case 5:
			view.checkFeature();
			break;
		default:
			break;
		}
	}

}
