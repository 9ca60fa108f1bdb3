/*
 * Handles the confirm button of the import dialog by running the owner's cku file import.
 */
package com.dalsalix.softkeyboard;

import android.content.DialogInterface;

final class ImportClickListener
  implements DialogInterface.OnClickListener
{
  final UserDictManager owner;
  
  ImportClickListener(UserDictManager paramUserDictManager)
  {
    this.owner = paramUserDictManager;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int button)
  {
    this.owner.importCkuFile();
  }
}
