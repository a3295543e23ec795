package unnamed;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

/**
 * Coloured and scaled texts.
 */
public class SpanUtil {

    /**
     * The label, up to and including the first ':', in labelColor; the rest in textColor.
     */
    public static CharSequence colorText(String text, int textColor, int labelColor) {
        SpannableString span = new SpannableString(text);
        int split = text.indexOf(':') + 1;
        span.setSpan(new ForegroundColorSpan(labelColor), 0, split, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(textColor), split, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * The label as it is, followed by the value in color.
     */
    public static CharSequence colorText(String label, String value, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(label).append(value);
        builder.setSpan(new ForegroundColorSpan(color), label.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * The text followed by the suffix drawn at the given relative size.
     */
    public static CharSequence buildScaledText(String text, float scale, String suffix) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (suffix != null) {
            builder.append(suffix);
            builder.setSpan(new RelativeSizeSpan(scale), text.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
