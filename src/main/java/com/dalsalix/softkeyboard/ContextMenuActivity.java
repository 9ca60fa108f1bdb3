/*
 * Shows the mymenu layout and attaches a three-item context menu to its colorTarget text view.
 * onCreate registers the view, and onCreateContextMenu adds the items with ids counted from
 * Menu.FIRST. onContextItemSelected maps those ids to a red, blue or white background.
 */
package com.dalsalix.softkeyboard;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class ContextMenuActivity extends Activity
{

    private TextView colorTarget;

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Cases 1 to 3 match Menu.FIRST, Menu.FIRST+1 and Menu.FIRST+2 from
            // onCreateContextMenu, since Menu.FIRST is 1. Any other id leaves the color as it is
            // but is still reported as handled by returning true.
            case 1:
                colorTarget.setBackgroundColor(Color.RED);
                break;
            case 2:
                colorTarget.setBackgroundColor(Color.BLUE);
                break;
            case 3:
                colorTarget.setBackgroundColor(Color.WHITE);
                break;
            default:
                break;
        }
        return true;

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mymenu);
        colorTarget = (TextView) findViewById(R.id.colorTarget);

        registerForContextMenu(colorTarget);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo)
    {
        // Item order and ids must stay in step with the switch in onContextItemSelected.
        menu.add(Menu.NONE, Menu.FIRST, Menu.NONE,"红色背景");
        menu.add(Menu.NONE, Menu.FIRST+1, Menu.NONE,"蓝色背景");
        menu.add(Menu.NONE, Menu.FIRST+2, Menu.NONE,"白色背景");
    }
}
