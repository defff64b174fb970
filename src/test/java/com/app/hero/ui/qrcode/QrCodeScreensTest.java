/*
 * Covers the scanner screen and the QR code screen it leads to. The first test opens the scanner,
 * grants the camera and follows the my-code view to a QRCodeActivity intent for the signed-in
 * user. The second opens that screen while a web server answers the QR request, then waits for the
 * name and image to appear. Both set a current user id and clear it in finally, so the id does not
 * carry into other tests.
 */
package com.app.hero.ui.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.family.QRCodeActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.download2.AccountDbManager;

@RunWith(RobolectricTestRunner.class)
public class QrCodeScreensTest {

    @Test
    public void scannerOpensAndMyCodeShowsTheUsersOwnCard() {
        CustomCaptureActivity activity = Robolectric.buildActivity(CustomCaptureActivity.class).setup().get();
        assertEquals("扫一扫", ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
        assertTrue(activity.findViewById(R.id.zxing_barcode_scanner) instanceof DecoratedBarcodeView);
        // the scanner asked for the camera when it resumed; the user allowed it
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        // The permission is granted only after the request was seen, so the click below runs with
        // the camera allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        AccountDbManager.getInstance().setCurrentUserId("501");
        try {
            ScreenTestSupport.allowNextStart();
            activity.findViewById(R.id.zxing_my_qrcode_view).performClick();
        } finally {
            AccountDbManager.getInstance().setCurrentUserId(null);
        }

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QRCodeActivity.class.getName(), next.getComponent().getClassName());
        // Type 1, isSelf and the user's own id as familyId are the same extras the second test
        // opens the screen with.
        assertEquals(1, next.getIntExtra("type", 0));
        assertTrue(next.getBooleanExtra("isSelf", false));
        assertEquals("501", next.getStringExtra("familyId"));
    }
    @Test
    public void myCodeShowsTheNameAndCodeThatTheServerGives() throws Exception {
        AccountDbManager.getInstance().setCurrentUserId("502");
        okhttp3.mockwebserver.MockWebServer server = com.app.hero.ui.ServerStandIn.start();
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public okhttp3.mockwebserver.MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                // Only a QR request whose query ends with the user id, type 1 and id 502 gets the
                // card JSON; any other request gets {"o":0}, so a changed query leaves the name
                // without the expected text.
                return new okhttp3.mockwebserver.MockResponse().setBody(request.getPath().startsWith("/servlet/v5/GetQrCodeUrl")
                        && request.getPath().endsWith("&user_id=502&type=1&id=502")
                        ? "{\"iconUrl\":\"https://img.example/502.png\",\"name\":\"Kay\",\"qrCodeUrl\":\"https://qr.example/u/502\"}" : "{\"o\":0}");
            }
        });
        try {
            // opened as the scanner's "my code" opens it
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRCodeActivity.class)
                    .putExtra("type", 1).putExtra("isSelf", true).putExtra("familyId", "502");
            QRCodeActivity activity = Robolectric.buildActivity(QRCodeActivity.class, intent).setup().get();
            TextView name = activity.findViewById(R.id.familyNameAndLv_tv);
            // The card arrives from the server after setup, so the test polls for the name first.
            ScreenTestSupport.until(() -> "Kay".contentEquals(name.getText()));

            assertEquals("Kay", name.getText().toString());
            // A non-null drawable shows that a QR image was set once the reply came back.
            assertTrue(((android.widget.ImageView) activity.findViewById(R.id.QrCode_iv)).getDrawable() != null);
            assertTrue(((TextView) activity.findViewById(R.id.tips_tv)).getText().toString().contains("我的达人空间"));
        } finally {
            com.app.hero.ui.ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }
}
