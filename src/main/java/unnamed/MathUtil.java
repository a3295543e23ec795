package unnamed;

import java.math.BigDecimal;

/**
 * Decimal arithmetic without binary rounding errors.
 */
public class MathUtil {

    public static double multiply(double a, double b) {
        return new BigDecimal(String.valueOf(a)).multiply(new BigDecimal(String.valueOf(b))).doubleValue();
    }
}
