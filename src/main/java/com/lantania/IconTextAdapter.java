/*
 * Supplies grid cells that each show an icon above a white text label, taking the label and icon
 * for a position from two parallel arrays. A fresh cell is built for every request, so an icon
 * changed with setIconResource appears in cells built after the change.
 */
package com.lantania;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class IconTextAdapter extends BaseAdapter {
    private Context context;
    private String[] labels;
    private int textColor;
    private int textSize;
    private int[] iconResIds;

    /**
     * icons needs at least as many entries as text, because getCount counts only the labels.
     * textSize goes to TextView.setTextSize, which reads it as scaled pixels.
     */
    public IconTextAdapter(Context context,String[] text, int[] icons, int textSize) {
            this.context = context;
            textColor = 0xFFFFFFFF;
            labels = text;
            this.textSize = textSize;
            this.iconResIds = icons;
    }

    /**
     * Builds a new vertical cell on each call. The icon is set as the ImageView's background at
     * its own size, and the label is added below it.
     */
    private LinearLayout createItemView(int position) {
        LinearLayout itemView = new LinearLayout(context);
        itemView.setOrientation(LinearLayout.VERTICAL);
        itemView.setGravity(Gravity.CENTER);
        itemView.setPadding(10,10,10,10);
        TextView textView = new TextView(context);
        textView.setText(labels[position]);
        textView.setTextSize(textSize);
        textView.setTextColor(textColor);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(5,8,5,8);
        ImageView imageView = new ImageView(context);
        imageView.setBackgroundResource(iconResIds[position]);
        ViewGroup.MarginLayoutParams margin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(margin);
        itemView.addView(imageView,layoutParams );
        itemView.addView(textView);

        return itemView;
    }

    /**
     * Writes into the caller's array, which the adapter holds by reference. The grid shows the new
     * icon only once that cell is built again.
     */
    public final void setIconResource(int position, int icon){
        iconResIds[position] = icon;
    }

    @Override
    public final int getCount() {
        return labels.length;
    }

    /**
     * Returns a newly built view rather than a data item, made the same way as in getView.
     */
    @Override
    public final Object getItem(int position) {
        return createItemView(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * convertView is ignored, and a new cell is built on every call.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position);
    }
}
