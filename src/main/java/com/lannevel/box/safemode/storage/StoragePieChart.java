/*
 * Draws a three-slice pie on the layout's own canvas, above a column of three legend TextViews
 * that the constructor adds in system, plugin, idle order. The weight setters store a value and
 * call invalidate, so onDraw recomputes the slices. Weights are relative, not percentages, and the
 * text setters change only the legends.
 */
package com.lannevel.box.safemode.storage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A pie of the device's storage in three parts, system, plugin and idle, drawn by their weights,
 * with a legend of each part's colour and text below it.
 */
public class StoragePieChart extends LinearLayout {

    private static final int SYSTEM_COLOR = Color.parseColor("#FF7043");
    private static final int PLUGIN_COLOR = Color.parseColor("#42A5F5");
    private static final int IDLE_COLOR = Color.parseColor("#BDBDBD");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final TextView systemView;
    private final TextView pluginView;
    private final TextView idleView;
    private float systemWeight;
    private float pluginWeight;
    /**
     * Starts at 1, so a new chart shows a full idle circle until weights are set.
     */
    private float idleWeight = 1;

    public StoragePieChart(Context context) {
        this(context, null);
    }

    public StoragePieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Bottom gravity stacks the legends at the bottom and leaves the space above them for the
        // pie.
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // A LinearLayout skips onDraw by default; this turns drawing back on.
        setWillNotDraw(false);
        systemView = legend(SYSTEM_COLOR);
        pluginView = legend(PLUGIN_COLOR);
        idleView = legend(IDLE_COLOR);
    }

    private TextView legend(int color) {
        TextView view = new TextView(getContext());
        view.setTextColor(color);
        addView(view);
        return view;
    }

    public void setSystemText(String text) {
        // Null clears the legend; other text gets the system label in front. The two setters below
        // work the same way with their own labels.
        systemView.setText(text == null ? null : "系统：" + text);
    }

    public void setPluginText(String text) {
        pluginView.setText(text == null ? null : "插件：" + text);
    }

    public void setIdleText(String text) {
        idleView.setText(text == null ? null : "空闲：" + text);
    }

    public void setSystemWeight(float weight) {
        systemWeight = weight;
        invalidate();
    }

    public void setPluginWeight(float weight) {
        pluginWeight = weight;
        invalidate();
    }

    public void setIdleWeight(float weight) {
        idleWeight = weight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Negative weights count as 0, and a sum of 0 draws no pie at all.
        float sum = Math.max(systemWeight, 0) + Math.max(pluginWeight, 0) + Math.max(idleWeight, 0);
        if (sum <= 0) {
            return;
        }
        float legendTop = getChildCount() > 0 ? getChildAt(0).getTop() : getHeight();
        // The pie fits both the width and the space above the first legend, e.g. width 600, legend
        // top 500 and top padding 20 give diameter 480 and an oval from (60,20) to (540,500).
        float diameter = Math.min(getWidth(), legendTop) - getPaddingTop();
        float left = (getWidth() - diameter) / 2;
        oval.set(left, getPaddingTop(), left + diameter, getPaddingTop() + diameter);
        // Slices start at the top, -90 degrees, and run clockwise, e.g. weights 1, 1 and 2 sweep
        // 90, 90 and 180 degrees.
        float start = -90;
        float[] weights = {systemWeight, pluginWeight, idleWeight};
        int[] colors = {SYSTEM_COLOR, PLUGIN_COLOR, IDLE_COLOR};
        for (int i = 0; i < weights.length; i++) {
            float sweep = 360 * Math.max(weights[i], 0) / sum;
            paint.setColor(colors[i]);
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
    }
}
