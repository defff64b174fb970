/*
 * Drives the background photo preview screen under Robolectric, opening it each time with an
 * "imagePath" extra. The last test saves account 1001 and answers the upload path on a
 * MockWebServer. It then taps the top-right control and reads both the form the screen sent and
 * the result it handed back. Its finally block undoes the account, the sign-in and the server.
 */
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

    /**
     * Runs before every test, ahead of each screen being built.
     */
    @Before
    public void allowStart() {
        ScreenTestSupport.allowNextStart();
    }

    /**
     * Builds and sets up the preview with the given path, whether or not a file exists there.
     */
    private static Activity open(String path) {
        return Robolectric.buildActivity(PhotoPreviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoPreviewActivity.class)
                        .putExtra("imagePath", path)).setup().get();
    }

    @Test
    public void pickedPhotoIsShownWithTheSetButton() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bg.gif");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The file holds only the six-byte GIF header. The test asserts no decoded picture,
            // only that the screen stays open and shows its top-right text.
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

    @Test
    public void settingThePreviewedPhotoUploadsItAsTheSpaceBackgroundAndHandsItBack() throws Exception {
        app.download2.AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bg.gif");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write("GIF89a".getBytes());
        }
        okhttp3.mockwebserver.MockWebServer server = com.app.hero.ui.ServerStandIn.start();
        org.robolectric.android.controller.ActivityController<PhotoPreviewActivity> preview = null;
        try {
            // A copy-on-write list is used because requests are recorded on the server's thread
            // while the test thread reads them.
            java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            com.app.hero.ui.ServerStandIn.answerByPath(server, seen, "/servlet/v3/UploadUserBackImg", "{\"o\":0}");
            // As its own start opens it: the picked photo's path.
            preview = Robolectric.buildActivity(PhotoPreviewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    PhotoPreviewActivity.class).putExtra("imagePath", photo.getPath())).setup();
            Activity activity = preview.get();
            activity.findViewById(R.id.topRightLayout).performClick();
            // Waits for the screen to finish, the step that follows the upload, before the request
            // and the result are read.
            ScreenTestSupport.until(activity::isFinishing);
            // The sent body is a URL-encoded form. Prefixing it with a dummy URL and "?" lets
            // HttpUrl parse it as a query string, so queryParameter decodes each field, for
            // example userId=1001.
            okhttp3.HttpUrl form = okhttp3.HttpUrl.get("http://x/?" + com.app.hero.ui.ServerStandIn.sent(com.app.hero.ui.ServerStandIn.first(seen, "/servlet/v3/UploadUserBackImg")));
            assertEquals("1001", form.queryParameter("userId"));
            // The img field carries the file's bytes in Base64 with flags 0 (DEFAULT). Decoding it
            // must give back exactly the six bytes that were written.
            assertEquals("GIF89a", new String(android.util.Base64.decode(form.queryParameter("img"), 0)));
            assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
            assertEquals(photo.getPath(), org.robolectric.Shadows.shadowOf(activity).getResultIntent().getStringExtra("crop_image"));
        } finally {
            // Cleanup runs even after a failed assertion, so account 1001, the sign-in and the
            // server do not reach later tests. preview is null-checked because setup can throw
            // before it is assigned.
            if (preview != null) preview.destroy();
            com.app.hero.ui.ServerStandIn.stop(server);
            ScreenTestSupport.signOut();
            app.download2.AccountDbManager.getInstance().removeUser("1001");
        }
    }
}
