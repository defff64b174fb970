/*
 * Checks that QrCodeUtils.encodeQrCode returns a bitmap of the requested size in which every pixel
 * is opaque black or opaque white and both colours occur.
 */
package app.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrCodeUtilsTest {

    @Test
    public void encodesTextAsASquareBlackAndWhiteBitmap() throws Exception {
        Bitmap bitmap = QrCodeUtils.encodeQrCode("https://example.com/room/42", 120);

        assertEquals(120, bitmap.getWidth());
        assertEquals(120, bitmap.getHeight());
        int black = 0;
        int white = 0;
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 120; x++) {
                int pixel = bitmap.getPixel(x, y);
                // In ARGB, 0xff000000 is opaque black and 0xffffffff is opaque white. Any other
                // value is counted as neither, which would make the total check fail.
                if (pixel == 0xff000000) black++;
                else if (pixel == 0xffffffff) white++;
            }
        }
        assertEquals(120 * 120, black + white);
        assertTrue(black > 0 && white > 0);
    }
}
