/*
 * Checks that ExportResultDialog picks its title from the error text it is given. A non-empty text
 * gives the failure title and also appears as the tips, and an empty one gives the success title.
 * The second test also checks that the close button dismisses a shown dialog.
 */
package app.export.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.app.hero.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExportResultDialogTest {

	/**
	 * JUnit builds a new instance for each test, so each test gets a freshly set-up Robolectric
	 * activity as the dialog's context.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void anErrorShowsTheFailureTitleAndTheErrorAsTips() {
		ExportResultDialog dialog = new ExportResultDialog(activity, "disk full");
		assertEquals("导出歌曲失败！", ((TextView) dialog.findViewById(R.id.export_result_title)).getText().toString());
		assertEquals("disk full", ((TextView) dialog.findViewById(R.id.export_result_tips)).getText().toString());
	}

	@Test
	public void noErrorShowsSuccessAndTheCloseButtonDismisses() {
		// Passing no error text selects the success title.
		ExportResultDialog dialog = new ExportResultDialog(activity, "");
		assertEquals("导出歌曲成功！", ((TextView) dialog.findViewById(R.id.export_result_title)).getText().toString());
		dialog.show();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.export_close_btn).performClick();
		assertFalse(dialog.isShowing());
	}
}
