package app.talent.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.talentsquare.NewTalentRecommendFragment;
import com.app.hero.ui.talentsquare.TalentSelectionAndPetMoreBangActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TalentPagesTest {

    /** Hosts a page as the home screen does; the app's screens put themselves on its stack. */
    private static FragmentActivity show(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ActivityStackManager.getInstance().pushActivity(activity);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    @Test
    public void homePageSetsUpItsSongGrid() {
        TalentHomeFragment page = TalentHomeFragment.newInstance(null);
        show(page);
        RecyclerView grid = page.requireView().findViewById(R.id.recyclerview1);
        assertNotNull(grid.getAdapter());
    }

    @Test
    public void rankPageLoadsItsRanksOnOpen() {
        TalentRankFragment page = new TalentRankFragment();
        show(page);
        View progress = page.requireView().findViewById(R.id.progressLayout);
        ScreenTestSupport.until(() -> progress.getVisibility() == View.GONE);

        // the load's first step creates the page's data source
        assertNotNull(ReflectionHelpers.getField(page, "dataSource"));
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void recommendPageMoreButtonOpensTheMoreRanks() {
        ScreenTestSupport.allowNextStart();
        NewTalentRecommendFragment page = new NewTalentRecommendFragment();
        FragmentActivity activity = show(page);

        page.requireView().findViewById(R.id.ivMore).performClick();

        assertEquals(TalentSelectionAndPetMoreBangActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
