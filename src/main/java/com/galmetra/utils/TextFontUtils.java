/*
 * Rebuilds a TextView's current text as a SpannableString and spans each occurrence of each
 * keyword, then sets the result back. Both public methods go through applySpans, which uses a
 * plain colour span when there is no listener and a coloured ClickableSpan when there is one. Only
 * setKeywordsClickable installs LinkMovementMethod, without which ClickableSpans receive no taps.
 */
package com.galmetra.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Colours or links every occurrence of the keywords in a TextView's current text.
 */
public class TextFontUtils {

    public static void highlightKeywords(TextView textView, int color, String... keywords) {
        applySpans(textView, color, null, keywords);
    }

    /**
     * Keywords are Objects turned into text with String.valueOf, so a null keyword searches for
     * the text "null".
     */
    public static void setKeywordsClickable(TextView textView, View.OnClickListener listener, int color, Object... keywords) {
        applySpans(textView, color, listener, keywords);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static void applySpans(TextView textView, int color, View.OnClickListener listener, Object[] keywords) {
        // When the TextView's text is already Spanned, SpannableString copies its spans, so
        // earlier styling is kept.
        SpannableString text = new SpannableString(textView.getText());
        String plain = text.toString();
        for (Object keyword : keywords) {
            String word = String.valueOf(keyword);
            // The search resumes after the end of each match, so overlapping matches are skipped:
            // "aa" in "aaa" spans only 0–2. An empty keyword ends the loop at once.
            for (int start = plain.indexOf(word); start >= 0 && !word.isEmpty(); start = plain.indexOf(word, start + word.length())) {
                // Each occurrence gets a new span, because setting one span object again moves it
                // instead of adding a second range.
                Object span = listener == null ? new ForegroundColorSpan(color) : new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        listener.onClick(widget);
                    }

                    @Override
                    public void updateDrawState(TextPaint paint) {
                        paint.setColor(color);
                        // Keeps the given colour and drops ClickableSpan's default underline.
                        paint.setUnderlineText(false);
                    }
                };
                // With EXCLUSIVE_EXCLUSIVE, text inserted later at either edge of the keyword is
                // not spanned.
                text.setSpan(span, start, start + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(text);
    }
}
