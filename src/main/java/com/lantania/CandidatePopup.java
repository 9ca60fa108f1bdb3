/*
 * Shows a full-width gray popup with a row of tabs above a four-column grid of items, and passes
 * clicks in either grid to the listeners given to the constructor. The caller fills the grid with
 * setContentAdapter and marks the active tab with selectTab. selectTab recolors the TextViews that
 * TabAdapter keeps, so every tab except the chosen one looks unselected.
 */
package com.lantania;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public final class CandidatePopup extends PopupWindow {
    private LinearLayout contentLayout;
    private  GridView contentGrid;
    private  GridView tabGrid;
    private TabAdapter tabAdapter;

    public CandidatePopup(Context context, AdapterView.OnItemClickListener tabClickListener, AdapterView.OnItemClickListener contentClickListener, TabAdapter tabAdapter) {
        super(context);

        setClippingEnabled(true);
        // The popup never brings up the soft input method, even though setFocusable at the end
        // lets it take focus and receive touches.
        setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        tabGrid = new GridView(context);
        tabGrid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        // One column per tab puts all tabs in a single row. The count is read only once, here, so
        // tabs added to the adapter later would wrap onto new rows.
        tabGrid.setNumColumns(tabAdapter.getCount());
        tabGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        tabGrid.setVerticalSpacing(1);
        tabGrid.setHorizontalSpacing(1);
        tabGrid.setGravity(Gravity.CENTER);
        tabGrid.setOnItemClickListener(tabClickListener);
        tabGrid.setAdapter(tabAdapter);
        // A transparent selector hides the grid's own press highlight, so selectTab's colors are
        // the only sign of which tab is chosen.
        tabGrid.setSelector(new ColorDrawable(0));
        this.tabAdapter = tabAdapter;
        // No adapter is set on the content grid here, so it stays empty until setContentAdapter is
        // called.
        contentGrid = new GridView(context);
        contentGrid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        contentGrid.setSelector(new ColorDrawable(0));
        contentGrid.setNumColumns(4);
        contentGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        contentGrid.setVerticalSpacing(10);
        contentGrid.setHorizontalSpacing(10);
        contentGrid.setPadding(10,10,10,10);
        contentGrid.setGravity(Gravity.CENTER);
        contentGrid.setOnItemClickListener(contentClickListener);
        contentLayout.addView(tabGrid);
        contentLayout.addView(contentGrid);
        setContentView(contentLayout);
        setWidth(LinearLayout.LayoutParams.FILL_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.GRAY));
        setAnimationStyle(0);
        setFocusable(true);
    }

    /**
     * tabNum must be a valid index into tabAdapter.tabViews, or the last two lines throw
     * ArrayIndexOutOfBoundsException. Example: with three tabs and tabNum 1, tabs 0 and 2 get the
     * unselected background and text colors. Tab 1 gets a transparent background, which shows the
     * popup's gray, and the selected text color.
     */
    public final void selectTab(int tabNum){
        tabGrid.setSelection(tabNum);
        for(int i=0;i<tabAdapter.tabViews.length;i++) {
            if (i != tabNum) {
                tabAdapter.tabViews[i].setBackgroundColor(tabAdapter.unselectedBackground);
                tabAdapter.tabViews[i].setTextColor(tabAdapter.textColor);
            }
        }
        tabAdapter.tabViews[tabNum].setBackgroundColor(0);
        tabAdapter.tabViews[tabNum].setTextColor(tabAdapter.selectedTextColor);
    }

    /**
     * Only the grid's items change; the content click listener from the constructor stays attached
     * and receives positions in the new adapter.
     */
    public final void setContentAdapter(IconTextAdapter iconTextAdapter) {
        contentGrid.setAdapter(iconTextAdapter);
    }
}
