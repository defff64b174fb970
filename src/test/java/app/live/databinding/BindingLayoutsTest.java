/*
 * Inflates every listed view-binding class inside a Material Components theme, and fails naming
 * the first class whose layout can't be inflated or gives no root view. Each class is reached by
 * reflection through the static inflate(LayoutInflater, ViewGroup, boolean) method that view
 * binding generates. One loop therefore covers all the layouts.
 */
package app.live.databinding;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.viewbinding.ViewBinding;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {

	/**
	 * A layout is only checked if its binding class is in this array.
	 */
	private static final Class<?>[] BINDINGS = {
			ActivityLiveHostEditBinding.class, FragmentHostMusicCategoryBinding.class,
			LiveActivityRoomBinding.class, LiveCpDecoratePreviewBinding.class, LiveSingContentSongBinding.class,
			LiveActivityPriortyBinding.class, LiveBottomSheetBinding.class,
			LiveCpCompereBgmItemBinding.class, LiveCpCompereBinding.class, LiveCpGalnoTecBinding.class,
			LiveCpGiftPanelIntegralBinding.class, LiveCpGiftPanelWrapperBinding.class,
			LiveCpInputPanelBinding.class, LiveCpLiveTuningBinding.class, LiveCpLiveTuningSliderBinding.class,
			LiveCpLmRequestBinding.class, LiveCpLmSeatBinding.class, LiveCpProgressBinding.class,
			LiveCpRoomMenuBinding.class, LiveCpRoomMenuItemBinding.class, LiveCpRoomMenuPagerBinding.class,
			LiveCpShareMenuBinding.class, LiveCpShareMenuItemBinding.class, LiveCpSpecifySingBinding.class,
			LiveDrawerCarItemBinding.class, LiveDrawerChatBinding.class, LiveDrawerListBinding.class,
			LiveDrawerUserItemBinding.class, LiveGiftCategoryBinding.class, LiveGiftCountInputBinding.class,
			LiveGiftCountSelectBinding.class, LiveGiftItemBinding.class, LiveGiftPanelBinding.class,
			LiveLayoutInputPasswordBinding.class, LiveLayoutLoadingBinding.class, LiveListBinding.class,
			LivePriorityItemBinding.class, LiveSingContentFigureShowBinding.class,
			LiveSingContentNoneBinding.class, LiveSingContentYoutubeBinding.class, LiveSongItemBinding.class,
			SwitchDescBinding.class, SwitchItemBinding.class, LiveActivityBackgroundSetBinding.class,
			LiveDrawerChatItemBinding.class,
	};

	@Test
	public void everyBindingInflatesItsLayoutAndFindsItsViews() throws Exception {
		// The Material theme gives layouts the theme attributes their widgets read during
		// inflation, which the bare application context would lack.
		ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
				com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar);
		LayoutInflater inflater = LayoutInflater.from(context);
		for (Class<?> binding : BINDINGS) {
			// getMethod throws if a class lacks this static inflate signature, so a class that is
			// not a generated binding fails the test here.
			Method inflate = binding.getMethod("inflate", LayoutInflater.class, android.view.ViewGroup.class, boolean.class);
			// The receiver is null because inflate is static. A new parent per layout supplies
			// layout params, and false keeps the view unattached. An exception inside inflation
			// arrives wrapped in InvocationTargetException and fails the test.
			ViewBinding result = (ViewBinding) inflate.invoke(null, inflater, new FrameLayout(context), false);
			// The binding's simple name is the failure message, so a broken layout is named
			// directly.
			assertNotNull(binding.getSimpleName(), result.getRoot());
		}
	}
}
