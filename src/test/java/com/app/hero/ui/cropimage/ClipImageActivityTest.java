/*
 * Opens the crop screen twice under Robolectric, passing the picture's path in the "path" extra
 * built by intent. The first run writes a small PNG to the app cache and expects the screen to
 * stay open with that image in the first child of the clip layout. The second run gives a path to
 * no file and expects the screen to be finishing.
 */
package com.app.hero.ui.cropimage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.app.hero.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ClipImageActivityTest {

    @Test
    public void aPictureIsShownForCroppingAndAMissingOneClosesTheScreen() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40x30 ARGB bitmap compressed at quality 100 makes a real PNG file that the screen
            // can decode. Try-with-resources closes the stream before the screen is built and
            // reads the file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ClipImageActivity activity = Robolectric.buildActivity(ClipImageActivity.class,
                intent(photo.getPath())).setup().get();
        assertFalse(activity.isFinishing());
        ClipImageLayout clip = activity.findViewById(R.id.clipImageLayout);
        assertNotNull(((ImageView) clip.getChildAt(0)).getDrawable());

        assertTrue(Robolectric.buildActivity(ClipImageActivity.class, intent("/nonexistent/photo.jpg"))
                .setup().get().isFinishing());
    }

    private static Intent intent(String path) {
        return new Intent(RuntimeEnvironment.getApplication(), ClipImageActivity.class).putExtra("path", path);
    }
}
