package com.lannevel.box.misc.text;

import android.graphics.Color;

/** How TextHighlighter marks the amounts in a text: colour, relative size and weight. */
public class HighlightStyle {

    public int color = Color.parseColor("#FFD11A");
    public float relativeSize = 1.4f;
    public boolean bold = true;
}
