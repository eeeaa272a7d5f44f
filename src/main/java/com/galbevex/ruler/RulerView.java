/*
 * Draws tick marks along the left and top edges with one shared Paint. onDraw walks indices 0 to
 * count-1, placing left-edge ticks height/count apart and top-edge ticks width/scale apart. Every
 * fifth tick is longer, and every tenth is longest and labeled index/10. The setters only store
 * values, so call refresh to redraw.
 */
package com.galbevex.ruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * the Ruler view
 */
public class RulerView extends View {


    /**
     * Base tick length in pixels; tick positions below it draw a small corner mark instead of
     * ticks.
     */
    private int tickLength = 15;
    private int scale = 1; // 横向刻度划分数
    private int count = 1; // num of tick
    private int height = 1;
    private int width = 1;
    private Paint paint;

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true); // 抗锯齿
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
        width = w;
    }

    /**
     * scale sets the top ruler's divisions and count the tick count; both are divisors, so
     * neither may be zero.
     */
    public RulerView setTicks(int scale, int count) {
        this.scale = scale;
        this.count = count;
        return this;
    }

    public RulerView setLabelSize(float textSize) {
        paint.setTextSize(textSize);
        return this;
    }

    public RulerView setTickLength(int tickLength) {
        this.tickLength = tickLength;
        return this;
    }

    public void refresh() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTicks(canvas);
    }

    private void drawTicks(Canvas canvas) {
        for (int i = 0; i < count; i++) {
            // Integer math happens before the float conversion: height 1000, count 300 and i 7
            // give 7000/300 = 23, not 23.33.
            float x = height * i / count;
            //相对于L尺 x<tickLength
            if(x<tickLength){
                // With a positive tickLength, index 0 always lands here because x is 0, so the 0
                // labels of both rulers are never drawn.
                canvas.drawLine(0, x, x, x, paint); // 水平刻度线 ；
                canvas.drawLine(x, 0, x, x, paint);
            }else {
                //画竖尺
                drawVerticalTick(canvas, i);
                //画横尺
                drawHorizontalTick(canvas, i);
            }
        }
    }

    private void drawVerticalTick(Canvas canvas, int i) {
        int x = tickLength; //刻度线长度
        if (i % 5 == 0) {
            // With tickLength 15 this gives 225/10 = 22, and every tenth tick gets 30.
            x = tickLength * 15 / 10; //刻度线长度 for 5个刻度 ；
            if (i % 10 == 0) {
                x = tickLength * 2; //刻度线长度 for 10个刻度 ；
                canvas.drawText("" + (i / 10), x + tickLength, height * i / count + tickLength / 2, paint);
            }
        }
        //T尺部分
        canvas.drawLine(0, height * i / count, x, i * height / count, paint); // 左侧刻度线 ；

    }

    private void drawHorizontalTick(Canvas canvas, int i) {
        int y = tickLength; //刻度线长度
        if (i % 5 == 0) {
            y = tickLength * 15 / 10; //刻度线长度 for 5个刻度 ；
            if (i % 10 == 0) {
                y = tickLength * 2; //刻度线长度 for 10个刻度 ；
                // Label x is nudged 3 pixels left of the tick, and y is 1.5 tickLength below the
                // tick end, which is 22 + 30 = 52 for tickLength 15.
                canvas.drawText("" + (i / 10), width * i / scale - 3, tickLength * 15 / 10 + y, paint);
            }
        }
        //T尺部分
        canvas.drawLine(width * i / scale, 0, i * width / scale, y, paint); // 顶部竖直刻度线 ；

    }
}
