package com.torraria.video.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.lannevel.box.R;

/** The title bar in the look of the drawing quiz and the lottery tab. */
public class DrawTitleView extends TitleView {

    public DrawTitleView(Context context) {
        super(context);
    }

    public DrawTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int layoutId() {
        return R.layout.draw_title_view;
    }

    /** Shows the current figures once the host screen is set up. */
    public void init() {
        setCanUpdateCoin(true);
        refreshTitle();
    }
}
