/*
 * Each method builds its text from BigDecimal values made from the number's decimal string, so
 * rounding follows the printed digits. Null inputs give "--". withRelativeSize then wraps a
 * finished text in a size span.
 */
package unnamed;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Number texts for prices, amounts and percentages.
 */
public class NumberFormatter {

    public static String format(Number value, int decimals) {
        if (value == null) {
            return "--";
        }
        // Negative decimals are clamped to 0. HALF_UP applies, so format(2.345, 2) gives "2.35".
        // toPlainString keeps exponents out, e.g. 1E+3 prints as "1000".
        return new BigDecimal(value.toString()).setScale(Math.max(decimals, 0), RoundingMode.HALF_UP).toPlainString();
    }

    public static String formatPrice(Double price, int decimals) {
        // A null price gives "--".
        return format(price, decimals);
    }

    /**
     * Two decimals with thousands separators, e.g. 12345.6 gives "12,345.60".
     */
    public static String formatAmount(Number amount) {
        if (amount == null) {
            return "--";
        }
        // Rounds HALF_UP first, because DecimalFormat alone rounds half-even. For example,
        // 1234.565 becomes 1234.57 and prints as "1,234.57". Separators follow the default locale.
        return new DecimalFormat("#,##0.00").format(round(amount.doubleValue()));
    }

    public static String formatNumber(double value) {
        return format(value, 2);
    }

    /**
     * Whole numbers without decimals, others with two, e.g. 300.0 gives "300", 2.5 gives "2.50".
     */
    public static String formatValue(double value) {
        // An exact whole number such as 7.0 gives "7", while 0.125 gives "0.13".
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return format(value, 2);
    }

    /**
     * Takes a fraction: 0.015 gives "1.50%".
     */
    public static String formatPercent(double fraction) {
        if (Double.isNaN(fraction)) {
            return "--%";
        }
        // Multiplies as BigDecimal, so 0.015 becomes exactly 1.500 before scaling.
        return format(new BigDecimal(String.valueOf(fraction)).multiply(BigDecimal.valueOf(100)), 2) + "%";
    }

    public static BigDecimal round(double value) {
        // Going through String.valueOf makes 1.005 round to 1.01. Built straight from the binary
        // double, it would round to 1.00.
        return new BigDecimal(String.valueOf(value)).setScale(2, RoundingMode.HALF_UP);
    }

    public static CharSequence withRelativeSize(CharSequence text, float size) {
        SpannableString span = new SpannableString(text);
        // The span covers the whole text and scales its size, e.g. 0.8f draws it at 80%.
        span.setSpan(new RelativeSizeSpan(size), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
