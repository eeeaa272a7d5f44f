/*
 * Draws a grey cover bitmap made in onSizeChanged and clears it along the touch path with a CLEAR
 * paint. Touches go through onTouchEvent, which draws the stroke and calls wipe for the segment
 * since the last point. wipe marks the 20 by 20 grid cells within the eraser's radius, reports the
 * percentage and completes at maxPercent. The completed flag then stops drawing and touch handling
 * for good. The bitmap and its canvas are shared by paintCover, onDraw and the touch code, and
 * release drops them.
 */
package com.torraria.video.home.joy.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * A scratch-off cover: a grey layer with a watermark over what lies beneath, wiped away along the
 * finger with an eraser of setEraserSize pixels. The wiped share is counted over a grid of
 * cells the eraser touched; once it reaches setMaxPercent the whole cover goes and the listener
 * hears onCompleted (once).
 */
public class ScratchView extends View {

    /**
     * 20 by 20 gives 400 cells, so each cell is a quarter of a percent.
     */
    private static final int GRID = 20;

    /** Progress of the wiping and its end. */
    public interface EraseStatusListener {
        void onProgress(int percent);

        void onCompleted(View view);
    }

    private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * One flag per cell, at index row * GRID + column; wipedCount counts only the flags turned
     * true, so no cell is counted twice.
     */
    private final boolean[] wiped = new boolean[GRID * GRID];
    private Bitmap cover;
    private Canvas coverCanvas;
    private Drawable watermark;
    /**
     * Used both as the stroke width and, halved, as the reach radius in wipe: 60 pixels reach 30
     * pixels from the finger.
     */
    private int eraserSize = 60;
    private int maxPercent = 70;
    private int wipedCount;
    private boolean completed;
    private float lastX;
    private float lastY;
    private EraseStatusListener listener;

    public ScratchView(Context context) {
        this(context, null);
    }

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CLEAR turns the stroked pixels of the cover transparent, so what lies beneath shows
        // through; round caps and joins keep the stroke's ends and corners round.
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraser.setStyle(Paint.Style.STROKE);
        eraser.setStrokeCap(Paint.Cap.ROUND);
        eraser.setStrokeJoin(Paint.Join.ROUND);
        eraser.setStrokeWidth(eraserSize);
    }

    public void setEraserSize(int eraserSize) {
        this.eraserSize = eraserSize;
        eraser.setStrokeWidth(eraserSize);
    }

    public void setMaxPercent(int maxPercent) {
        this.maxPercent = maxPercent;
    }

    public void setEraseStatusListener(EraseStatusListener listener) {
        this.listener = listener;
    }

    public void setWatermark(int resId) {
        watermark = ContextCompat.getDrawable(getContext(), resId);
        // Without a cover yet, the watermark is painted later when onSizeChanged builds the cover.
        if (cover != null) {
            paintCover();
        }
        invalidate();
    }

    /** Frees the cover's bitmap. */
    public void release() {
        // With the cover null, onDraw draws nothing and touches are refused until a size change
        // builds a new cover.
        if (cover != null) {
            cover.recycle();
            cover = null;
            coverCanvas = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A completed view gets no new cover on resize; otherwise a new, fully grey bitmap of the
        // new size replaces the old one.
        if (w > 0 && h > 0 && !completed) {
            release();
            cover = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            coverCanvas = new Canvas(cover);
            paintCover();
        }
    }

    private void paintCover() {
        // Fills the cover opaque grey first, then stretches the watermark over the whole bitmap.
        coverCanvas.drawColor(Color.rgb(0xB0, 0xB0, 0xB0));
        if (watermark != null) {
            watermark.setBounds(0, 0, cover.getWidth(), cover.getHeight());
            watermark.draw(coverCanvas);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // After completion nothing is drawn, so the whole cover is gone at once.
        if (cover != null && !completed) {
            canvas.drawBitmap(cover, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false after completion or without a cover lets the touch pass on to other
        // views.
        if (completed || cover == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down event starts a new stroke and counts the cells near the touch point; only
                // move events draw the path onto the cover.
                path.reset();
                path.moveTo(x, y);
                wipe(x, y, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                // The whole path since the down event is drawn again on each move; clearing
                // already-cleared pixels changes nothing.
                coverCanvas.drawPath(path, eraser);
                wipe(lastX, lastY, x, y);
                break;
            default:
                break;
        }
        // Keeping the last point lets the next move's wipe cover the segment from here.
        lastX = x;
        lastY = y;
        invalidate();
        // Returning true keeps the move events of this gesture coming to this view.
        return true;
    }

    /** Marks the cells within the eraser's reach along the stroke from (x0,y0) to (x1,y1). */
    private void wipe(float x0, float y0, float x1, float y1) {
        float cellWidth = (float) getWidth() / GRID;
        float cellHeight = (float) getHeight() / GRID;
        // Samples are half a cell's shorter side apart, at least 1 pixel: on a 400 by 400 view
        // cells are 20 pixels, the step is 10, and a 55-pixel segment gives ceil(5.5) = 6 steps
        // and 7 sample points.
        float step = Math.max(1, Math.min(cellWidth, cellHeight) / 2);
        int steps = (int) Math.ceil(Math.hypot(x1 - x0, y1 - y0) / step);
        float radius = eraserSize / 2f;
        for (int i = 0; i <= steps; i++) {
            float x = steps == 0 ? x0 : x0 + (x1 - x0) * i / steps;
            float y = steps == 0 ? y0 : y0 + (y1 - y0) * i / steps;
            for (int row = 0; row < GRID; row++) {
                for (int column = 0; column < GRID; column++) {
                    float centerX = (column + 0.5f) * cellWidth;
                    float centerY = (row + 0.5f) * cellHeight;
                    if (!wiped[row * GRID + column] && Math.hypot(centerX - x, centerY - y) <= radius) {
                        wiped[row * GRID + column] = true;
                        wipedCount++;
                    }
                }
            }
        }
        // Integer division: on 400 cells, 279 wiped gives 69 and 280 gives 70, which meets the
        // default maxPercent of 70.
        int percent = wipedCount * 100 / wiped.length;
        if (listener != null) {
            listener.onProgress(percent);
        }
        // The completed check lets onCompleted fire once even though later moves would still reach
        // this point.
        if (percent >= maxPercent && !completed) {
            completed = true;
            invalidate();
            if (listener != null) {
                listener.onCompleted(this);
            }
        }
    }
}
