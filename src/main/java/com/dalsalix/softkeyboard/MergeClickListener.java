/*
 * Handles the confirm button of the merge dialog by moving rows of table cku, whose l lies in set
 * ranges and whose b2 is not empty, into table ck, then tells the user. Each pass reopens the
 * shared database in SQLite's full synchronous mode, copies the rows and then deletes them. When
 * inputMode is 2 or more, a second pass after a close also covers l from 14 to 16.
 */
package com.dalsalix.softkeyboard;

import android.content.DialogInterface;
import android.widget.Toast;

final class MergeClickListener
  implements DialogInterface.OnClickListener
{
  final UserDictManager owner;
  
  MergeClickListener(UserDictManager paramUserDictManager)
  {
    this.owner = paramUserDictManager;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int button)
  {
    Toast.makeText(this.owner.context, "操作中，请稍候……", Toast.LENGTH_LONG).show();
    // Closing and then opening gives a fresh connection before the bulk statements run.
    UserDictManager.keyboard.inputState2.dbHelper.close();
    UserDictManager.keyboard.inputState2.dbHelper.open();
    UserDictManager.keyboard.inputState2.dbHelper.database.execSQL("PRAGMA synchronous = 2 ");
    if (UserDictManager.keyboard.inputState2.inputMode() >= 2)
    {
      // The insert comes before the delete, and both use the same filter, so rows are copied to ck
      // before they are removed from cku.
      UserDictManager.keyboard.inputState2.dbHelper.database.execSQL("insert into ck select * from cku where l<=12 and b2<>'' ");
      UserDictManager.keyboard.inputState2.dbHelper.database.execSQL("delete from cku where  l<=12 and b2<>'' ");
    }
    else
    {
      // Below mode 2, only rows with l up to 8 move.
      UserDictManager.keyboard.inputState2.dbHelper.database.execSQL("insert into ck select * from cku where l<=8 and b2<>'' ");
      UserDictManager.keyboard.inputState2.dbHelper.database.execSQL("delete from cku where  l<=8 and b2<>'' ");
    }
    UserDictManager.keyboard.inputState2.dbHelper.close();
    if (UserDictManager.keyboard.inputState2.inputMode() >= 2)
    {
      UserDictManager.keyboard.inputState2.dbHelper.open();
      UserDictManager.keyboard.inputState2.dbHelper.database.execSQL("PRAGMA synchronous = 2 ");
      UserDictManager.keyboard.inputState2.dbHelper.database.execSQL("insert into ck select * from cku where l>=14 and l<=16 and b2<>'' ");
      UserDictManager.keyboard.inputState2.dbHelper.database.execSQL("delete from cku where  l>=14 and l<=16 and b2<>'' ");
      UserDictManager.keyboard.inputState2.dbHelper.close();
    }
    Toast.makeText(this.owner.context, this.owner.context.getResources().getString(R.string.hebingCKUtips), Toast.LENGTH_LONG).show();
  }
}
