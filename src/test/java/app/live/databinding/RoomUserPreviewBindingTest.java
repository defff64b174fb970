/*
 * Checks that RoomUserPreviewBinding.bind finds its views by id inside a ConstraintLayout and
 * fails with a message naming the first required view it can't find. The test builds the layout by
 * hand with the add helper, binds it, checks the fields point at those very views, then removes
 * two views and binds again.
 */
package app.live.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.helper.widget.Layer;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.app.hero.ui.R;
import com.app.hero.ui.live.list.AvatarRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoomUserPreviewBindingTest {

	private static <T extends View> T add(ConstraintLayout root, T view, int id) {
		// The id is set before the view is added, so bind finds it by id under the root.
		view.setId(id);
		root.addView(view);
		return view;
	}

	@Test
	public void bindTakesThePreviewBarFromTheRoomViewAndNamesTheFirstMissingView() {
		ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
				com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar);
		ConstraintLayout root = new ConstraintLayout(context);
		AvatarRecyclerView users = add(root, new AvatarRecyclerView(context), R.id.room_user);
		// This view is added only so binding succeeds; nothing reads it back.
		add(root, new AppCompatTextView(context), R.id.song_count);
		AppCompatTextView userCount = add(root, new AppCompatTextView(context), R.id.user_count);
		Layer bar = add(root, new Layer(context), R.id.user_preview_bar);
		Group group = add(root, new Group(context), R.id.user_preview_bar_group);

		// bind takes the given root as its root view, not a copy.
		RoomUserPreviewBinding binding = RoomUserPreviewBinding.bind(root);
		assertSame(root, binding.getRoot());
		assertSame(users, binding.roomUser);
		assertSame(bar, binding.userPreviewBar);
		assertSame(group, binding.userPreviewBarGroup);

		// Both user_count and the group are now missing, but the error names only user_count, the
		// one bind looks up first.
		root.removeView(userCount);
		root.removeView(group);
		try {
			RoomUserPreviewBinding.bind(root);
			fail();
		} catch (NullPointerException e) {
			// The id appears as its full resource name, package:id/name, not as a number.
			assertEquals("Missing required view with ID: com.app.hero.ui:id/user_count", e.getMessage());
		}
	}
}
