/*
 * Dialog click listener holding a myDialogActivity reference; onClick does nothing for any button.
 */
package com.lantania;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {

    final myDialogActivity owner;
    DialogOkListener(myDialogActivity owner) {
        this.owner=owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
    }

}
