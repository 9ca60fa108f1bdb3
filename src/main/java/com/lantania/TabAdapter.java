/*
 * Builds one TextView per tab label, once, and hands those same views back to the grid, so
 * CandidatePopup.selectTab can recolor them directly. Every tab starts with the unselected text
 * color and centered size-18 text.
 */
package com.lantania;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public final class TabAdapter extends BaseAdapter {
    private Context context;
    /**
     * These package-visible fields are read and changed by selectTab; array indexes match the
     * label positions.
     */
    TextView[] tabViews;
    int textColor;
    int unselectedBackground;
    int selectedTextColor;

    public TabAdapter(Context context, String[] labels) {
        this.context = context;
        textColor = 0xFF222222;
        unselectedBackground =0xFFCCCCCC;
        selectedTextColor = 0xFFFFFFFF;
        tabViews = new TextView[labels.length];
        for (int i = 0; i < labels.length; ++i) {
            tabViews[i] = new TextView(this.context);
            tabViews[i].setText(labels[i]);
            tabViews[i].setTextSize(18);
            tabViews[i].setTextColor(textColor);
            tabViews[i].setGravity(Gravity.CENTER);
            tabViews[i].setPadding(10,22,10,23);
        }
    }
    @Override
    public final int getCount() {
    	return tabViews.length;
    }
    @Override
    public final Object getItem(int position) {
    	return tabViews[position];
    }
    @Override
    public final long getItemId(int position) {
    	// Returns the view's id, not its position.
    	return tabViews[position].getId();
    }
    @Override
    public final View getView(int position, View convertView, ViewGroup viewGroup) {
    	// The stored view is returned so that selectTab's colors appear. A non-null convertView is
    	// not used in its place.
    	return (View)tabViews[position];
    }
}
