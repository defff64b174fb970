/*
 * Checks that LoadStateAdapter shows one row while its load state is Loading or Error and no rows
 * for NotLoading. It uses a minimal subclass whose holder wraps an empty View and whose bind does
 * nothing.
 */
package app.paging;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.paging.LoadState;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadStateAdapterTest {

    /**
     * Only the row count is under test, so binding is a no-op and the holder is bare.
     */
    static class Adapter extends LoadStateAdapter<RecyclerView.ViewHolder> {
        @Override
        public void bindLoadState(@NonNull RecyclerView.ViewHolder holder, @NonNull LoadState loadState) {
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder createLoadStateViewHolder(@NonNull ViewGroup parent, @NonNull LoadState loadState) {
            return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
        }
    }

    @Test
    public void showsOneRowWhileLoadingOrFailedAndNoneOtherwise() {
        Adapter adapter = new Adapter();
        // Before any state is set, the adapter has no rows.
        assertEquals(0, adapter.getItemCount());

        adapter.setLoadState(LoadState.Loading.INSTANCE);
        assertEquals(1, adapter.getItemCount());

        adapter.setLoadState(new LoadState.Error(new RuntimeException("offline")));
        assertEquals(1, adapter.getItemCount());

        adapter.setLoadState(new LoadState.NotLoading(true));
        assertEquals(0, adapter.getItemCount());
    }
}
