/*
 * Checks that checkSignature returns false in the test environment and leaves an alert dialog
 * showing.
 */
package app.util2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SignatureGuardTest {
    @Test
    public void unverifiedSignatureBlocksWithADialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        assertFalse(SignatureGuard.checkSignature(activity));
        // ShadowAlertDialog returns the most recent AlertDialog created, so a non-null, showing
        // dialog proves that the check both built it and showed it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }
}
