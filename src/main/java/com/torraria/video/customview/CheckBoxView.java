/*
 * Arranges children left to right and wraps them onto a new row when the next one would pass the
 * width inside the padding. onMeasure fixes each visible child's margins and sums the row heights
 * to get its own size. onLayout then regroups the children into rows using those margins and
 * measured sizes, and places each row below the previous one. GONE children take no space in
 * either pass.
 */
package com.torraria.video.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class CheckBoxView extends LinearLayout {

    /**
     * Parallel lists rebuilt on every layout: entry i of each holds row i's children, its tallest
     * margin-inclusive height and its summed width.
     */
    protected List<List<View>> rows = new ArrayList<>();
    protected List<Integer> rowHeights = new ArrayList<>();
    protected List<Integer> rowWidths = new ArrayList<>();
    private List<View> currentRow = new ArrayList<>();
    /**
     * Only 1 has its own branch in onLayout, aligning rows to the right; any other value starts
     * rows at the left padding.
     */
    private int gravity;

    public CheckBoxView(Context context) {
        super(context);
    }

    public CheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int childCount = getChildCount();
        int width = 0;
        int height = 0;

        int rowWidth = 0;
        int rowHeight = 0;

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                // A GONE last child must still close the row in progress, or the final row's width
                // and height would be left out.
                if (i == childCount - 1) {
                    width = Math.max(rowWidth, width);
                    height += rowHeight;
                }
                continue;
            }

            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            // Margins are forced here on every measure, so margins set in XML are replaced and
            // onLayout sees these values. The cast needs children whose layout params are
            // MarginLayoutParams, as LinearLayout's are.
            lp.leftMargin=20;
            lp.rightMargin=10;
            lp.topMargin=10;
            lp.bottomMargin=10;
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // Wrap test against the inner width: with 300 px available and each child 100 wide
            // plus 30 of margin, two children make a row of 260, and a third would make 390, so it
            // starts a new row.
            if (rowWidth + childWidth > sizeWidth - this.getPaddingLeft() - this.getPaddingRight()) {
                width = Math.max(width, rowWidth);
                height += rowHeight;

                rowWidth = childWidth;
                rowHeight = childHeight;
            } else {
                rowWidth += childWidth;
                rowHeight = Math.max(rowHeight, childHeight);
            }

            if (i == childCount - 1) {
                width = Math.max(rowWidth, width);
                height += rowHeight;
            }
        }

        // Unless the parent fixes a dimension exactly, the view takes the widest row and the
        // summed row heights, plus padding.
        if (modeWidth != MeasureSpec.EXACTLY) {
            sizeWidth = width + this.getPaddingLeft() + this.getPaddingRight();
        }

        if (modeHeight != MeasureSpec.EXACTLY) {
            sizeHeight = height + this.getPaddingTop() + this.getPaddingBottom();
        }

        setMeasuredDimension(sizeWidth, sizeHeight);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        rows.clear();
        rowHeights.clear();
        rowWidths.clear();
        currentRow.clear();

        int width = getWidth();
        int childCount = this.getChildCount();
        int rowWidth = 0;
        int rowHeight = 0;

        for (int i = 0; i < childCount; i++) {
            View child = this.getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // Same wrap rule as onMeasure, so the rows here match the measured ones; the finished
            // row is stored before the child starts a fresh list.
            if (rowWidth + childWidth + lp.leftMargin + lp.rightMargin > width - this.getPaddingLeft() - this.getPaddingRight()) {
                rowHeights.add(rowHeight);
                rows.add(currentRow);
                rowWidths.add(rowWidth);

                rowWidth = 0;
                rowHeight = lp.topMargin + childHeight + lp.bottomMargin;

                currentRow = new ArrayList<>();
            }

            rowWidth += childWidth + lp.leftMargin + lp.rightMargin;
            rowHeight = Math.max(rowHeight, childHeight + lp.topMargin + lp.bottomMargin);
            currentRow.add(child);
        }

        // The row still open after the loop is stored too, so rows is never empty, even with no
        // visible children.
        rowHeights.add(rowHeight);
        rowWidths.add(rowWidth);
        rows.add(currentRow);

        int left = this.getPaddingLeft();
        int top = this.getPaddingTop();

        int rowCount = rows.size();

        for (int i = 0; i < rowCount; i++) {
            currentRow = rows.get(i);
            rowHeight = rowHeights.get(i);
            rowWidth = rowWidths.get(i);

            switch (gravity) {
                case -1://Gravity.None
                    left = getPaddingLeft();
                    break;
                case 0://Gravity.Left
                    left = getPaddingLeft();
                    break;
                case 1://Gravity.Right
                    // Right alignment puts the row's end at the view width: with width 400,
                    // rowWidth 260 and no padding, the row starts at 140.
                    left = width - rowWidth +  this.getPaddingLeft();
                    break;
            }
            for (int j = 0; j < currentRow.size(); j++) {
                View child = currentRow.get(j);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }

                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();

                int childLeft = left + lp.leftMargin;
                int childTop = top + lp.topMargin;
                int childRight = childLeft + child.getMeasuredWidth();
                int childBottom = childTop + child.getMeasuredHeight();

                child.layout(childLeft, childTop, childRight, childBottom);

                left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }

            top += rowHeight;
        }
    }

}
