package com.lannevel.box.misc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.List;

/** Builds texts in which some parts stand out in their own size, colour and weight. */
public class SpanUtils {

    /** A part of a text to stand out: its first occurrence gets the size (px), colour and weight. */
    public static class ColorSpanItem {
        public final String text;
        public final int textSize;
        public final int color;
        public final boolean bold;

        public ColorSpanItem(String text, int textSize, int color, boolean bold) {
            this.text = text;
            this.textSize = textSize;
            this.color = color;
            this.bold = bold;
        }
    }

    /** Styles the first occurrence of each item's text; items not in the text are left out. */
    public static SpannableStringBuilder buildColorSpans(Context context, String text, List<ColorSpanItem> items) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        String plain = builder.toString();
        for (ColorSpanItem item : items) {
            if (item.text == null || item.text.isEmpty()) {
                continue;
            }
            int start = plain.indexOf(item.text);
            if (start < 0) {
                continue;
            }
            int end = start + item.text.length();
            builder.setSpan(new ForegroundColorSpan(item.color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (item.textSize > 0) {
                builder.setSpan(new AbsoluteSizeSpan(item.textSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (item.bold) {
                builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /** The whole text in one colour given as "#RRGGBB". */
    public static CharSequence colorText(String text, String color) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        span.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
