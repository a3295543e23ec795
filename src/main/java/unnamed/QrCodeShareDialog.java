/*
 * Builds the promote link from the configured path and the session's user id, then encodes it as a
 * 480-pixel QR bitmap. The bitmap is the dialog's only content. The QR matrix is copied pixel by
 * pixel into an ARGB array and turned into a mutable bitmap, and the head picture is scaled onto
 * its centre square.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.talrivex.magnifier.R;

import java.util.Collections;

/**
 * The user's promote link as a QR code, with the head picture (when there is one) in its centre.
 */
public class QrCodeShareDialog extends Dialog {

    private static final int SIZE = 480;

    public QrCodeShareDialog(Activity activity, Bitmap head) {
        super(activity);
        ImageView image = new ImageView(activity);
        String link = ApiPaths.getFullUrl(activity.getString(R.string.promote_path)) + "?userId=" + UserSession.getInstance().getUserId();
        image.setImageBitmap(createQrCode(link, head));
        setContentView(image);
    }

    private static Bitmap createQrCode(String text, Bitmap head) {
        // Stays all zero if encoding fails, so the dialog then shows a fully transparent bitmap.
        int[] pixels = new int[SIZE * SIZE];
        try {
            // High error correction, so that the code still reads with the head drawn over its middle
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE,
                    Collections.singletonMap(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H));
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    // Row-major index, with x as the column and y as the row.
                    pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
        } catch (WriterException e) {
            Logger.e(e.toString());
        }
        // The bitmap made from the array is immutable, and Canvas needs a mutable one, hence the
        // copy.
        Bitmap bitmap = Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
        // A recycled bitmap can't be drawn, so it is skipped like a missing one.
        if (head != null && !head.isRecycled()) {
            // 480 / 5 = 96 and (480 - 96) / 2 = 192, so the head fills 192 to 288 on both axes,
            // scaled to 96 by 96 whatever its own size.
            int side = SIZE / 5;
            int left = (SIZE - side) / 2;
            new Canvas(bitmap).drawBitmap(head, null, new Rect(left, left, left + side, left + side), null);
        }
        return bitmap;
    }
}
