/*
 * Turns a Bitmap into PNG bytes held in memory.
 */
package demo.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Utils {

    /**
     * The bitmap as PNG bytes.
     */
    public static byte[] getBitmapByte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
