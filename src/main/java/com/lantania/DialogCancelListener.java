/*
 * Dialog click listener holding a myDialogActivity reference; its onClick takes no action for any
 * button.
 */
package com.lantania;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener{
    final myDialogActivity owner;
    DialogCancelListener(myDialogActivity owner) {
        this.owner=owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
    }
}
