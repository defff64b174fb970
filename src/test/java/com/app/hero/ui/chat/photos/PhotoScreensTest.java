/*
 * Checks two photo screens. The detail screen builds its pager from the static list of selected
 * images that BitmapLoader holds. The picker, when external storage is reported as removed, shows
 * only a toast and opens no dialog. The first test writes a real PNG to the cache so the selected
 * entry points at a decodable file, and it clears the static list first because that list outlives
 * each test.
 */
package com.app.hero.ui.chat.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Environment;

import androidx.viewpager.widget.ViewPager;

import com.app.hero.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.adapter2.CachedImage;
import app.touch.BitmapLoader;

@RunWith(RobolectricTestRunner.class)
public class PhotoScreensTest {

    @Test
    public void detailPagesThroughTheSelectedImages() throws Exception {
        // the picker selects images that stand in the gallery
        java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            // A 4 by 3 bitmap is enough for a valid PNG file and keeps the write quick.
            android.graphics.Bitmap.createBitmap(4, 3, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        CachedImage image = new CachedImage();
        image.url = picture.getPath();
        // The list is static and shared, so entries left by another test would change the page
        // count asserted below.
        BitmapLoader.selectedImages.clear();
        BitmapLoader.selectedImages.add(image);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoImgDetailActivity.class).putExtra("inputType", 0);
        PhotoImgDetailActivity activity = Robolectric.buildActivity(PhotoImgDetailActivity.class, intent).setup().get();

        // One selected image must give exactly one pager page.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.gallery01)).getAdapter().getCount());
    }

    @Test
    public void pickerWithoutStorageOnlySaysSo() {
        // The picker's storage check now sees removed media, which is the case whose only feedback
        // the test pins.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoImgsActivity.class).putExtra("inputType", 1);
        Robolectric.buildActivity(PhotoImgsActivity.class, intent).setup();

        assertEquals("暂无外部存储", ShadowToast.getTextOfLatestToast());
        // No dialog at all means the toast is the picker's only reaction.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
