/*
 * Clipboard listener that passes each primary-clip change to ClipboardHistory.captureClip, except
 * while clipboardHistoryDisabled is nonzero.
 */
package com.lantania;

import android.content.ClipboardManager;

final class ClipboardChangeListener implements ClipboardManager.OnPrimaryClipChangedListener {

    final ClipboardHistory history;

    ClipboardChangeListener(ClipboardHistory clipboardHistory) {
        history=clipboardHistory;
    }

    @Override
    public void onPrimaryClipChanged() {
        if(history.service.settings.clipboardHistoryDisabled==0){//如果屏蔽剪贴板历史记录，就不更新
            history.captureClip();
        }
    }
}
