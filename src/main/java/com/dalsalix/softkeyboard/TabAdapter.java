/*
 * Builds one TextView per tab label once, in the constructor, and returns those same views from
 * getView. SkinPopup.selectTab can therefore recolour them directly through tabViews, and the
 * change shows without rebuilding the grid.
 */
package com.dalsalix.softkeyboard;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public final class TabAdapter extends BaseAdapter {
    private Context context;

    int textColor;

    int unselectedBackground;

    int selectedTextColor;

    TextView[] tabViews;

    public TabAdapter(Context paramContext, String[] paramArrayOfString) {
        context = paramContext;
        // Opaque dark grey for unselected tab text; selectTab swaps in selectedTextColor for the
        // chosen tab.
        textColor = 0xFF222222;
        unselectedBackground = Color.LTGRAY;
        selectedTextColor = Color.WHITE;
        tabViews = new TextView[paramArrayOfString.length];
        for (int i = 0; ; i++) {
            if (i >= paramArrayOfString.length)
                return;
            tabViews[i] = new TextView(context);
            tabViews[i].setText(paramArrayOfString[i]);
            tabViews[i].setTextSize(18.000000F);
            tabViews[i].setTextColor(textColor);
            tabViews[i].setGravity(17);
            tabViews[i].setPadding(10, 22, 10, 23);
        }
    }

    public final int getCount() {
        return tabViews.length;
    }

    public final Object getItem(int paramInt) {
        return tabViews[paramInt];
    }

    public final long getItemId(int paramInt) {
        // Uses the view's id, not its position.
        return tabViews[paramInt].getId();
    }

    public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        // Always returns the stored view for the position, whatever convertView was passed, so
        // each tab keeps its colours between layouts.
        if (paramView != tabViews[paramInt])
            paramView = tabViews[paramInt];
        return paramView;
    }
}
