/*
 * Candidate bar view whose height is computed from the service's font and height settings. The
 * constructor reads the font height and vertical padding dimensions. It also prepares a pressed
 * list-selector drawable, and that drawable's padding is added to the height. setService must be
 * called before measuring, because onMeasure reads service.settings.
 */
package com.lantania;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;

public final class CandidateView extends View {
    //常量
    public final String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    //变量 private
    private Rect padding;//间距
    private int verticalPadding;
    private int fontHeight;
    Context context;
    private SoftKeyboard service;
    //变量 public
    public int measuredWidth;
    public int measuredHeight;
    private Drawable selector;//选中

    public CandidateView(final Context context) {
        super(context);
        padding = new Rect();
        this.context = context;
        final Resources resources= context.getResources();
        fontHeight = resources.getDimensionPixelSize(R.dimen.candidate_font_height);
        verticalPadding = resources.getDimensionPixelSize(R.dimen.candidate_vertical_padding);
        selector = context.getResources().getDrawable(android.R.drawable.list_selector_background);
        int[] states = { android.R.attr.state_enabled, android.R.attr.state_focused,
                android.R.attr.state_window_focused, android.R.attr.state_pressed };
        selector.setState(states);
    }

    public final void setService(SoftKeyboard service) {
        this.service = service;
    }

    @Override
    protected final void onMeasure(final int w, final int h) {
        measuredWidth = resolveSize(50, w);
        selector.getPadding(padding);
        // fontScale is a percentage: 100 plus 10 per candidateFontLevel, e.g. level 2 gives 120.
        int fontScale = service.settings.candidateFontLevel * 10 + 100;
        // Padding grows by a tenth per candidateHeightLevel, e.g. level 5 scales it by 15/10. When
        // scalePaddingWithFont is 1, the font percentage is used instead.
        int paddingHeight = verticalPadding*(service.settings.candidateHeightLevel + 10) / 10;
        if(service.settings.scalePaddingWithFont==1){
            paddingHeight=verticalPadding*fontScale / 100;
        }
        if(service.settings.modifyRowHeight==1){//修改行高
            paddingHeight=paddingHeight*service.currentRowHeight/100;
        }
        // Integer steps in this order: font height times fontScale/100, then times
        // (candidateHeightLevel+10)/10. For example, fontHeight 30, fontScale 120 and level 0 give
        // 36.
        int cH =fontScale*fontHeight / 100*(service.settings.candidateHeightLevel + 10) / 10;
        measuredHeight = paddingHeight + cH + padding.top + padding.bottom;
        if(service.settings.modifyRowHeight==1){//修改行高
            measuredHeight=measuredHeight*service.candidateHeight2/100;
        }
        // Width falls back to 50 when unspecified. The reported height comes from h alone, which
        // is 0 unless h is exact, while the computed value is exposed through the public
        // measuredHeight field.
        setMeasuredDimension(measuredWidth, resolveSize(0, h));
    }
}
