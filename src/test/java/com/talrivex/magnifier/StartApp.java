/*
 * Runs the launcher screen against the test server as a single test and waits until the list's
 * last row shows a price and row 1 shows an icon. It then prints the screen's texts and writes a
 * PNG of the whole window. printTexts walks the view tree and passes each TextView or list row to
 * collect, which joins the visible texts of that subtree into one line. Native graphics mode is
 * set so that drawing produces real pixels.
 */
package com.talrivex.magnifier;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.magnifier.activity.optional.OptionalMarketActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): runs the launcher against the replacement server, prints the
 * screen's texts and saves target/screenshot-market.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTestBase {

    @Test
    public void start() throws Exception {
        OptionalMarketActivity activity = Robolectric.buildActivity(OptionalMarketActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // The last row's price and row 1's icon arrive late, so waiting for both puts them in the
        // printed texts and the screenshot.
        waitFor(() -> list.getChildCount() > 1
                && ((TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.ask_price)).length() > 0
                && ((ImageView) list.getChildAt(1).findViewById(R.id.product_icon)).getDrawable() != null);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Sized from the decor view's laid-out size; FileOutputStream throws if the target
        // directory does not exist.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot-market.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot-market.png");
    }

    /** One line per TextView outside the list and per list row. */
    private static void printTexts(View view) {
        // A list row is printed as one line even though it is not a TextView, and printTexts does
        // not descend into it.
        if (view instanceof TextView || view.getParent() instanceof ListView) {
            StringBuilder line = new StringBuilder();
            collect(view, line);
            if (line.length() > 0) {
                System.out.println(line.toString().trim());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void collect(View view, StringBuilder line) {
        // isShown is also false when an ancestor is hidden, so texts in hidden containers are
        // skipped. Two spaces separate texts, and trim removes the trailing ones.
        if (view instanceof TextView && view.isShown()) {
            line.append(((TextView) view).getText()).append("  ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), line);
            }
        }
    }
}
