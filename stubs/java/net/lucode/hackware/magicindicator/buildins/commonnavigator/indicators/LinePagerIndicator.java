/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served): a plain tab strip
 * with the members VideoTabFragment calls.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

/** A line of the given width and height, centred under the selected tab. */
public class LinePagerIndicator extends View implements IPagerIndicator {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mode;
    private float lineWidth;
    private float lineHeight;
    private int position;
    private int totalCount;

    public LinePagerIndicator(Context context) {
        super(context);
    }

    /** Kept for the caller; this stand-in always draws a line of lineWidth. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        invalidate();
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
        requestLayout();
    }

    public void setColors(Integer... colors) {
        if (colors.length > 0) {
            paint.setColor(colors[0]);
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int position, int totalCount) {
        this.position = position;
        this.totalCount = totalCount;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), (int) Math.ceil(lineHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (totalCount <= 0) {
            return;
        }
        float slot = (float) getWidth() / totalCount;
        float center = slot * position + slot / 2;
        canvas.drawRect(center - lineWidth / 2, 0, center + lineWidth / 2, lineHeight, paint);
    }
}
