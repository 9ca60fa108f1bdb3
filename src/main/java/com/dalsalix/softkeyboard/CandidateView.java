/*
 * Measures the candidate bar. Width comes from the parent spec with 50 px as the wanted size. A
 * target height is computed into the public height field from the font height, the font-size and
 * candidate-height settings in keyboard.inputState2, and the selector's padding. setKeyboard must
 * run before the first measure, because onMeasure reads the keyboard's settings.
 */
package com.dalsalix.softkeyboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;

public final class CandidateView extends View {
	public final String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	public int width;
	
	private SoftKeyboard keyboard;
	
	private Rect padding = new Rect();
	
	Context context;

	private int fontHeight;
	
	private int verticalPadding;
	
	private Drawable selector;
	
	public int height;

	public CandidateView(final Context context) {
		super(context);
		
		this.context = context;
		
		Resources r = context.getResources();
		
		fontHeight = r.getDimensionPixelSize(R.dimen.candidate_font_height);
		verticalPadding = r.getDimensionPixelSize(R.dimen.candidate_vertical_padding);		

		selector = context.getResources().getDrawable(android.R.drawable.list_selector_background);
		
		selector.setState(new int[] { android.R.attr.state_enabled,android.R.attr.state_focused, android.R.attr.state_window_focused,android.R.attr.state_pressed });
	}

	public final void setKeyboard(final SoftKeyboard keyboard) {
		this.keyboard = keyboard;
	}
	
	@Override
	protected final void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {

		width = resolveSize(50, widthMeasureSpec);

		selector.getPadding(padding);

		int i = keyboard.inputState2.gCompFont;

		// gCompFont becomes a percentage: 0 gives 100 and 2 gives 120.
		i = 100+i*10;

		int tempVerticalPadding;
		tempVerticalPadding = verticalPadding * (keyboard.inputState2.gCompCandHeigth+10) / 10;		
		
		// Integer steps run left to right. For example, fontHeight 20, gCompFont 2 and
		// gCompCandHeigth 5 give 20*120/100 = 24, then 24*15/10 = 36, before padding is added.
		// With compzoomWithFont 1 the vertical padding follows the font percentage instead of the
		// height setting.
		height = fontHeight * i / 100 * (keyboard.inputState2.gCompCandHeigth+10) / 10 + padding.top
				+ padding.bottom + ((keyboard.inputState2.compzoomWithFont==1) ?   (verticalPadding * i / 100 ) :  tempVerticalPadding   );

		setMeasuredDimension(width, resolveSize(0, heightMeasureSpec));
	}
}
