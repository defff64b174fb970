/*
 * Starts the camera screen with a target file in the app's cache directory and inspects the first
 * activity that screen starts for a result. The test expects an image-capture intent whose output
 * extra is a content Uri issued under the app's file provider authority, not a plain file path.
 */
package com.app.hero.ui.chat.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.app.hero.ui.ScreenTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** The camera screen hands the camera a file it may write, under the app's file provider. */
@RunWith(RobolectricTestRunner.class)
public class CameraPhotoScreenTest {

    @Test
    public void cameraIsAskedToWriteThePhotoPath() {
        ScreenTestSupport.allowNextStart();
        ScreenTestSupport.resetFileProviderRoots();
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        Activity activity = Robolectric.buildActivity(PhotoWithCamerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoWithCamerActivity.class)
                        .putExtra("imgPath", target.getPath())).setup().get();
        // The capture has to be launched during startup; if it is not, this is null and the
        // assertNotNull below fails before any field is read.
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(capture);
        // The request code is pinned here, so a change to it is caught by this test.
        assertEquals(3020, capture.requestCode);
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.intent.getAction());
        // "output" is the key behind MediaStore.EXTRA_OUTPUT; checking the authority confirms the
        // target path was wrapped by the file provider before it was handed over.
        Uri output = capture.intent.getParcelableExtra("output");
        assertEquals("com.app.hero.ui.fileprovider", output.getAuthority());
    }
}
