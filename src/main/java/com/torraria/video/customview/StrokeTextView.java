/*
 * Draws outlined text by keeping a second, unattached TextView as a copy of this one. Text,
 * typeface, layout params, measuring and layout are mirrored onto it, and onDraw paints it before
 * this view's own glyphs.
 */
package com.torraria.video.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text with an outline: outlineText, drawn first, is the same text in a stroked paint of its
 * own colour, and this view's text is drawn over it.
 */
public class StrokeTextView extends AppCompatTextView {

    public final TextView outlineText;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Built from the same attrs so it takes the same text size and font from XML; the stroke
        // is an eighth of the text size, e.g. 40px text gives a 5px outline.
        outlineText = new TextView(context, attrs);
        Paint paint = outlineText.getPaint();
        paint.setStrokeWidth(getTextSize() / 8);
        paint.setStyle(Paint.Style.STROKE);
        outlineText.setText(getText());
        outlineText.setGravity(getGravity());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // TextView's constructor calls setText before outlineText is assigned, so the copy can
        // still be null here; the same holds for setTypeface.
        if (outlineText != null) {
            outlineText.setText(text, type);
        }
    }

    @Override
    public void setTypeface(Typeface typeface) {
        super.setTypeface(typeface);
        if (outlineText != null) {
            outlineText.setTypeface(typeface);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        outlineText.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured with the same specs so both break lines and size alike.
        outlineText.measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        outlineText.layout(left, top, right, bottom);
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline goes first so the fill covers the stroke's inner half, leaving only the
        // outer rim visible.
        outlineText.draw(canvas);
        super.onDraw(canvas);
    }
}
