/*
 * Robolectric tests for the toast classes. makeText builds a toast whose view holds the message
 * text, and setText rewrites that same text view. A toast made with the bare constructor has no
 * such view, so setText throws. IconToast shows or hides its icon depending on the resource id it
 * is given.
 */
package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.app.hero.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TipsToastTest {

    @Test
    public void makeTextShowsTheMessageAndSetTextReplacesIt() {
        Context context = RuntimeEnvironment.getApplication();
        TipsToast toast = TipsToast.makeText(context, "saved", Toast.LENGTH_SHORT);
        TextView message = toast.getView().findViewById(R.id.tips_msg);
        assertEquals("saved", message.getText().toString());
        // The TextView fetched before this call shows the new text, so setText writes into the
        // existing view.
        toast.setText("again");
        assertEquals("again", message.getText().toString());
    }

    @Test
    public void setTextOnAToastWithoutItsLayoutThrows() {
        TipsToast toast = new TipsToast(RuntimeEnvironment.getApplication());
        assertThrows(RuntimeException.class, () -> toast.setText("x"));
    }

    @Test
    public void iconToastHidesTheIconForZero() {
        Context context = RuntimeEnvironment.getApplication();
        IconToast toast = IconToast.makeText(context, "hi", Toast.LENGTH_SHORT);
        toast.setIcon(R.drawable.icon_one);
        assertEquals(android.view.View.VISIBLE, toast.getView().findViewById(R.id.tips_icon).getVisibility());
        // Zero means no icon, so the icon view becomes GONE rather than INVISIBLE and takes no
        // space.
        toast.setIcon(0);
        assertEquals(android.view.View.GONE, toast.getView().findViewById(R.id.tips_icon).getVisibility());
    }
}
