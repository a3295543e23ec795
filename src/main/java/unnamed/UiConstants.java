/*
 * Holds shared color ints and an alpha value for disabled views, for code that colors views
 * directly.
 */
package unnamed;

import android.graphics.Color;

public class UiConstants {

    public static class ColorPalette{

        public static final int white = Color.WHITE;
        /**
         * primary, accent and highlight parse the same hex string, as do gray and darkGray, so
         * changing one leaves the others as they are.
         */
        public static final int primary = Color.parseColor("#134ef5");
        public static final int gray = Color.parseColor("#616161");
        public static final int darkGray = Color.parseColor("#616161");
        public static final int accent = Color.parseColor("#134ef5");
        public static final int lightGray = Color.parseColor("#CBCED0");
        public static final int highlight = Color.parseColor("#134ef5");

    }

    public static final float disabledAlpha = 0.7f;
}
