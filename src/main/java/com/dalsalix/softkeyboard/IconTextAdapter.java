/*
 * Shows a list of labelled icons, each item built on request as a vertical LinearLayout with an
 * ImageView above a TextView. Labels and icon ids are matched by position. getCount follows the
 * labels array, so iconResIds needs at least as many entries. getView and getItem both build a
 * brand-new view on every call and never reuse an old one, so a change made through setIconRes
 * shows up the next time an item is built.
 */
package com.dalsalix.softkeyboard;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class IconTextAdapter extends BaseAdapter {
	private Context context;

	private int textColor;

	private String[] labels;

	/**
	 * Icon drawable ids, indexed by the same position as labels; this is the caller's array
	 * itself, not a copy.
	 */
	private int[] iconResIds;

	private int textSize;

	public IconTextAdapter(Context paramContext, String[] paramArrayOfString, int[] paramArrayOfInt, int paramInt) {
		context = paramContext;
		textColor = Color.WHITE;
		labels = paramArrayOfString;
		textSize = paramInt;
		iconResIds = paramArrayOfInt;
	}

	/**
	 * The image is added before the text, which puts the icon on top in the vertical layout. The
	 * icon is set as the view's background rather than its image content.
	 */
	private LinearLayout buildItemView(int paramInt) {
		LinearLayout localLinearLayout = new LinearLayout(context);
		localLinearLayout.setOrientation(LinearLayout.VERTICAL);
		localLinearLayout.setGravity(17);
		localLinearLayout.setPadding(10, 10, 10, 10);
		TextView localTextView = new TextView(context);
		localTextView.setText(labels[paramInt]);
		localTextView.setTextSize(textSize);
		localTextView.setTextColor(textColor);
		localTextView.setGravity(17);
		localTextView.setPadding(5, 8, 5, 8);
		ImageView localImageView = new ImageView(context);
		localImageView.setBackgroundResource(iconResIds[paramInt]);
		localLinearLayout.addView(localImageView, new LinearLayout.LayoutParams(-2, -2));
		localLinearLayout.addView(localTextView);
		return localLinearLayout;
	}

	/**
	 * Writes into the shared id array; nothing here refreshes views that are already shown.
	 */
	public final void setIconRes(int paramInt1, int paramInt2) {
		iconResIds[paramInt1] = paramInt2;
	}

	public final int getCount() {
		return labels.length;
	}

	/**
	 * Returns a freshly built item view instead of a data object.
	 */
	public final Object getItem(int paramInt) {
		return buildItemView(paramInt);
	}

	public final long getItemId(int paramInt) {
		return paramInt;
	}

	/**
	 * paramView is ignored, so each call allocates a new layout, icon and label.
	 */
	public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		LinearLayout localLinearLayout = buildItemView(paramInt);
		return localLinearLayout;
	}
}
