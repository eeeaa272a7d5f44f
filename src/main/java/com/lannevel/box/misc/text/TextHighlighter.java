/*
 * Finds each number in a text with AMOUNT and puts colour and relative size spans on it, plus bold
 * when the style asks, all from one HighlightStyle.
 */
package com.lannevel.box.misc.text;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Marks every amount (a run of digits with an optional decimal part) of a text in a style. */
public class TextHighlighter {

    /**
     * E.g. in "earn 12.50 in 3 days" it finds 12.50 and 3; "5." matches only the 5.
     */
    private static final Pattern AMOUNT = Pattern.compile("\\d+(\\.\\d+)?");

    public static CharSequence highlight(CharSequence text, HighlightStyle style) {
        if (text == null) {
            // Null text yields an empty string rather than null.
            return "";
        }
        SpannableString result = new SpannableString(text);
        Matcher matcher = AMOUNT.matcher(text);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            result.setSpan(new ForegroundColorSpan(style.color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            result.setSpan(new RelativeSizeSpan(style.relativeSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (style.bold) {
                result.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }
}
