/*
 * Builds clickable text from markup in which <u>…</u> marks a link. Plain text between matches is
 * copied as it is, and each marked word is wrapped in a ClickableSpan that reports the word to the
 * caller's listener.
 */
package com.zalnotor.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanUtils {
    /**
     * The reluctant match pairs each <u> with the nearest </u>. Because "." stops at line breaks,
     * a tag pair split over lines stays plain text.
     */
    private static final Pattern P_LINK = Pattern.compile("<u>(.*?)</u>");

    public interface OnClickListener {
        void onClick(String word);
    }

    /**
     * Turns every "<u>word</u>" into a clickable "word" that reports the word to listener; the
     * rest of the text is kept as it is. Example: "<u>a</u>(<u>b</u>)" gives "a(b)" with two links.
     */
    public static SpannableStringBuilder getSpannableStringBuilder(String text, final OnClickListener listener, final boolean underline) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // Null text gives an empty builder rather than failing.
        if (text == null) {
            return ssb;
        }
        Matcher m = P_LINK.matcher(text);
        int last = 0;
        while (m.find()) {
            ssb.append(text, last, m.start());
            final String word = m.group(1);
            int start = ssb.length();
            ssb.append(word);
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onClick(word);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(underline);
                }
            }, start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            last = m.end();
        }
        // Copies the text after the last match, or all of it when nothing matched.
        ssb.append(text, last, text.length());
        return ssb;
    }
}
