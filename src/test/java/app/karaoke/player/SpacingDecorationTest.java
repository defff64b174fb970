/*
 * Checks the offsets SpacingDecoration(8) gives items in vertical and horizontal lists.
 * laidOutList measures and lays out a 500 by 500 RecyclerView holding two 10 by 10 items, so
 * getChildAt returns real, attached children with adapter positions. offsets asks a new decoration
 * for one child's offsets with a fresh State.
 */
package app.karaoke.player;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpacingDecorationTest {

	private static RecyclerView laidOutList(int orientation) {
		RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
		list.setLayoutManager(new LinearLayoutManager(list.getContext(), orientation, false));
		list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				View view = new View(parent.getContext());
				// Fixed 10 px items keep both children well inside 500 px, so both are laid out in
				// either orientation.
				view.setLayoutParams(new RecyclerView.LayoutParams(10, 10));
				return new RecyclerView.ViewHolder(view) { };
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			}

			@Override
			public int getItemCount() {
				return 2;
			}
		});
		// EXACTLY fixes the list at 500 px whatever its content, and layout then creates and
		// places the two children.
		list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 500, 500);
		return list;
	}

	private static Rect offsets(RecyclerView list, int child) {
		Rect rect = new Rect();
		// Each call builds its own decoration and empty Rect, so no offsets carry over between
		// children.
		new SpacingDecoration(8).getItemOffsets(rect, list.getChildAt(child), list, new RecyclerView.State());
		return rect;
	}

	@Test
	public void aVerticalListSpacesEveryItemAboveAndTheLastOneBelow() {
		RecyclerView list = laidOutList(RecyclerView.VERTICAL);
		// The first of two vertical items gets 8 px above only.
		assertEquals(new Rect(0, 8, 0, 0), offsets(list, 0));
		// The last item gets 8 px below as well, so the list ends with a gap too.
		assertEquals(new Rect(0, 8, 0, 8), offsets(list, 1));
	}

	@Test
	public void aHorizontalListSpacesItemsAboveAndBelow() {
		RecyclerView list = laidOutList(RecyclerView.HORIZONTAL);
		// In a horizontal list the first item gets 8 px above and below, and no side gaps.
		assertEquals(new Rect(0, 8, 0, 8), offsets(list, 0));
	}
}
