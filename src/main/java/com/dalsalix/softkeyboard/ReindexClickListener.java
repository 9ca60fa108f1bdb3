/*
 * Handles the confirm button of the organize dialog: it compacts the shared database with VACUUM
 * and then rebuilds its indexes with REINDEX, then reports the result in a dialog. Each statement
 * gets a newly opened connection in SQLite's full synchronous mode, and that connection is closed
 * afterwards. Both statements run inside onClick, so the result dialog appears only after they
 * finish.
 */
package com.dalsalix.softkeyboard;

import android.content.DialogInterface;
import android.os.IBinder;
import android.view.Window;
import android.widget.Toast;

final class ReindexClickListener
  implements DialogInterface.OnClickListener
{
  final UserDictManager owner;
  
  ReindexClickListener(UserDictManager paramUserDictManager)
  {
    this.owner = paramUserDictManager;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int button)
  {
    Toast.makeText(this.owner.context, "操作中，请稍候……", Toast.LENGTH_LONG).show();
    UserDictManager.keyboard.inputState2.dbHelper.close();
    UserDictManager.keyboard.inputState2.dbHelper.open();
    UserDictManager.keyboard.inputState2.dbHelper.database.execSQL("PRAGMA synchronous = 2 ");
    UserDictManager.keyboard.inputState2.dbHelper.database.execSQL("VACUUM");
    UserDictManager.keyboard.inputState2.dbHelper.close();
    UserDictManager.keyboard.inputState2.dbHelper.open();
    UserDictManager.keyboard.inputState2.dbHelper.database.execSQL("PRAGMA synchronous = 2 ");
    UserDictManager.keyboard.inputState2.dbHelper.database.execSQL("reindex");
    UserDictManager.keyboard.inputState2.dbHelper.close();
    // The message comes from a string resource, and the button only closes the dialog.
    android.app.AlertDialog b_reindexAlert = new android.app.AlertDialog.Builder(this.owner.context).setMessage(this.owner.context.getResources().getString(R.string.reindexCKtips)).setPositiveButton("确定", null).create();
    IBinder b_iBinder = UserDictManager.keyboard.inputView.getWindowToken();
    // Window type and flags are changed only when the keyboard view has a window token, which
    // binds the dialog to that view's window. Without a token the dialog keeps its default window
    // settings.
    if (b_iBinder != null)
    {
      Window b_window = b_reindexAlert.getWindow();
      android.view.WindowManager.LayoutParams b_layoutParams = b_window.getAttributes();
      b_layoutParams.token = b_iBinder;
      b_layoutParams.type = 1003;
      b_window.setAttributes(b_layoutParams);
      b_window.addFlags(131072);
    }
    b_reindexAlert.show();
  }
}
