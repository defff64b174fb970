package com.app.hero.ui.cropimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The background photo preview: a picked file is shown for setting, a missing one closes it. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPreviewScreensTest {

    @Before
    public void allowStart() {
        ScreenTestSupport.allowNextStart();
    }

    private static Activity open(String path) {
        return Robolectric.buildActivity(PhotoPreviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoPreviewActivity.class)
                        .putExtra("imagePath", path)).setup().get();
    }

    @Test
    public void pickedPhotoIsShownWithTheSetButton() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bg.gif");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write("GIF89a".getBytes());
        }
        Activity activity = open(photo.getPath());
        assertFalse(activity.isFinishing());
        assertEquals("设置", ((TextView) activity.findViewById(R.id.topRightTV)).getText().toString());
    }

    @Test
    public void missingPhotoClosesThePreview() {
        assertTrue(open("/nowhere/bg.jpg").isFinishing());
    }
}
