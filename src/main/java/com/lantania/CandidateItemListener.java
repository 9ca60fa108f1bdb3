/*
 * Handles a tap on a candidate entry: stores the position as lastState, then has the menu popup
 * select it and show the candidate item at that index.
 */
package com.lantania;

import android.view.View;
import android.widget.AdapterView;

final class CandidateItemListener implements AdapterView.OnItemClickListener
{
	final SoftKeyboard softKeyboard;
	
    CandidateItemListener(SoftKeyboard k)
	{
        softKeyboard = k;
    }
    
	@Override public final void onItemClick(AdapterView parent, View v, int position, long id)
	{
		softKeyboard.lastState = position;
		
		softKeyboard.menuPopup.selectItem(position);
		
		softKeyboard.menuPopup.showItem(softKeyboard.candidateItems[position]);
	}
}
