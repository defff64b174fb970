/*
 * Opens the live room's input panel in a host activity whose view models come from a stub factory.
 * It then checks the text the panel was created with and the emoji panel nested inside it. The
 * factory builds an InputViewModel over a proxy LiveRoomSdk, so the panel runs without a real room
 * behind it.
 */
package app.audio.volume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.app.hero.ui.R;
import com.app.hero.ui.page.live.input.InputViewModel;
import com.app.hero.ui.page.live.utils.LiveRoomSdk;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InputPanelFragmentTest {

    /** The room screen as the input panel sees it: its view models come from the component's factory. */
    public static class RoomHost extends FragmentActivity {
        @NonNull
        @Override
        public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
            // Every call on this proxy returns null, so any room method with a primitive return
            // type would throw a NullPointerException if the panel called it.
            LiveRoomSdk room = (LiveRoomSdk) Proxy.newProxyInstance(LiveRoomSdk.class.getClassLoader(),
                    new Class<?>[]{LiveRoomSdk.class}, (proxy, method, args) -> null);
            return new ViewModelProvider.Factory() {
                @NonNull
                @Override
                @SuppressWarnings("unchecked")
                public <T extends ViewModel> T create(@NonNull Class<T> type) {
                    // An InputViewModel is returned whatever class is asked for, so the panel must
                    // ask only for that one.
                    return (T) new InputViewModel(room);
                }
            };
        }
    }

    @Test
    public void roomInputPanelOpensWithItsHintAndEmojiPanel() {
        ActivityController<RoomHost> controller = Robolectric.buildActivity(RoomHost.class);
        // The theme goes on before setup so the dialog's views inflate under the room's Material
        // theme.
        controller.get().setTheme(R.style.Live_Theme);
        RoomHost room = controller.setup().get();

        InputPanelFragment panel = LiveInputPanels.INSTANCE.newInstance("@amy ");
        panel.show(room.getSupportFragmentManager(), null);
        // show commits the dialog's transaction asynchronously, and idling the main looper runs it
        // so the dialog and its views exist.
        shadowOf(Looper.getMainLooper()).idle();

        EditText input = panel.getDialog().findViewById(R.id.etInput);
        assertEquals("@amy ", input.getText().toString());
        androidx.fragment.app.Fragment emoji = panel.getChildFragmentManager().findFragmentById(R.id.fl_emotionview_main);
        assertNotNull(emoji);
        // the emoji panel takes the height that the input panel gives it once its view stands
        assertTrue(emoji.requireView().getLayoutParams().height > 0);
    }
}
