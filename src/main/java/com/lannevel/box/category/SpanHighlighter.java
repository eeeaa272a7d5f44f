/*
 * Builds a SpannableString in which every non-overlapping occurrence of a keyword, scanning left
 * to right, is drawn in the given color without underline, using a ClickableSpan whose click does
 * nothing.
 */
package com.lannevel.box.category;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

public class SpanHighlighter {
    public static SpannableString highlightKeyword(String content, final String keyword,int color) {
        SpannableString spannableString = new SpannableString(content);
        // An empty keyword is excluded because contains("") is always true, so the loop would
        // never end.
        if (!keyword.isEmpty() && content.contains(keyword)) {
            int offset = 0;
            while (content.contains(keyword)) {
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                    }
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(color);
                        ds.setUnderlineText(false);
                    }
                };
                // indexOf runs on the shortened content, and offset maps it back to the original
                // text. Example: "abcab" with "ab" spans [0,2); content becomes "cab" and offset
                // 2, so the second match at 1 spans [3,5).
                spannableString.setSpan(clickableSpan, content.indexOf(keyword) + offset, content.indexOf(keyword) + offset + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // offset counts every character cut off so far: 2 after the first match above,
                // then 2+1+2=5 after the second, when content is empty and the loop stops.
                offset = offset + content.indexOf(keyword) + keyword.length();
                content = content.substring(content.indexOf(keyword) + keyword.length());
            }
        }
        return spannableString;
    }

}
