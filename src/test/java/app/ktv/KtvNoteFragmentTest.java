/*
 * Checks that KtvNoteFragment shows its notes strip with one child view per note passed in its
 * arguments, and keeps the strip hidden when there are no arguments. Each test adds the fragment
 * to a live FragmentActivity with commitNow, so its view exists right away.
 */
package app.ktv;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.app.hero.ui.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KtvNoteFragmentTest {

    @Test
    public void roomNotesShowOneViewEachInTheStrip() {
        ArrayList<KtvNote> notes = new ArrayList<>();
        notes.add(new KtvNote());
        notes.add(new KtvNote());
        Bundle args = new Bundle();
        // The notes travel under the key "note_list" as a serializable ArrayList, which is the
        // only way this test hands them over.
        args.putSerializable("note_list", notes);
        KtvNoteFragment fragment = new KtvNoteFragment();
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow runs the transaction at once, so requireView works on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        View strip = fragment.requireView().findViewById(R.id.ktv_note_layout);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // Two notes in, two children out in the group.
        assertEquals(2, ((LinearLayout) fragment.requireView().findViewById(R.id.ktv_note_group)).getChildCount());
    }

    @Test
    public void fragmentWithoutNotesKeepsTheStripHidden() {
        // No arguments at all, not even an empty list, still has to leave the strip GONE.
        KtvNoteFragment fragment = new KtvNoteFragment();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        assertEquals(View.GONE, fragment.requireView().findViewById(R.id.ktv_note_layout).getVisibility());
    }
}
