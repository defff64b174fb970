/*
 * Hosts the emoji panel: a ViewPager with a recent-emoji page first and then one EmojiPageFragment
 * per further category, plus a horizontal tab strip with one tab per category. attach must supply
 * the context, activity and listener before the view is created. setGridHeight must run before the
 * page grids are built, since it sets the static pageHeight, rowsPerPage and itemWidth they read.
 * onCreateView inflates the layout, wires the two buttons and initialises EmojiEventHelper;
 * onViewCreated then builds pages and tabs. The selected index is stored in Prefs under
 * CURRENT_POSITION_FLAG, and both tab clicks and page swipes update it, the tabs' loaded flags and
 * the other control.
 */
package ui.emoji;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import utils.DimenUtils;
import util.EmojiEventHelper;
import util.Prefs;

import com.app.hero.ui.R;
import com.app.hero.ui.customview.ParentViewPager;

import java.util.ArrayList;
import java.util.List;

import emotion.EmojiSelectListener;
import app.emoji.data.Emoji;
import app.emoji.data.EmojiImage;
import app.emoji.data.EmojiCategory;
import app.emoji.data.EmojiManager;
import ui2.FragmentListAdapter;
import ui2.HorizontalAdapter;
import ui2.ImageGridAdapter;

public class EmojiPanelFragment extends BaseFragment {

    protected View rootView;
    protected ParentViewPager pager;
    protected RecyclerView recyclerView;
    //表情分类

    protected int currentPosition = 0;
    public int keyType = 0;

    protected Context context;
    protected android.app.Activity activity;

    private EmojiSelectListener mEmojiSelectListener;
    //表情交互监听 interface 类

    protected HorizontalAdapter tabAdapter;


    List<Fragment> fragments = new ArrayList<>();
    private List<EmojiImage> tabs = new ArrayList<>();

    private RecentEmojiFragment recentFragment;
    /**
     * Static, so every page fragment reads the same sizes; pageHeight first holds the panel
     * height, then computeGridSize reduces it to the grid area.
     */
    public static int pageHeight;
    public static int itemWidth;
    public static int rowsPerPage;


    private void computeGridSize() {
        // E.g. a 900 px panel at 3× density: 900 − 270 = 630 px, cell (1080 − 60) / 7 = 145 px on
        // a 1080 px screen, so rowsPerPage = 630 / 145 = 4.
        pageHeight = pageHeight - DimenUtils.dpToPx(getContext(), 90f);
        int emojiSpace = DimenUtils.dpToPx(getActivity(), 10f);
        int index = (DimenUtils.getScreenWidth(getActivity()) - emojiSpace * 2) / 7;
        rowsPerPage = pageHeight / index;
        itemWidth = index;
    }

    private void refreshRecentEmojis() {
        // Only the recent page is refreshed: its first grid's adapter gets category 0's current
        // list. Nothing happens until categories are loaded and setupPages has made the recent
        // fragment, or while its grid has no adapter.
        if ((EmojiManager.getInstance(context)).categories != null && (EmojiManager.getInstance(context)).categories.size() > 0 && recentFragment != null) {

            ArrayList<Emoji> emojis = (EmojiManager.getInstance(context)).categories.get(0).emojis;
            if (recentFragment.getRecentGrid() != null && recentFragment.getRecentGrid().getAdapter() != null) {
                ImageGridAdapter gridAdapter = ((ImageGridAdapter) recentFragment.getRecentGrid().getAdapter());
                gridAdapter.setItems(emojis);
                gridAdapter.notifyDataSetChanged();
            }
        }
    }


    public void attach(Context context, Activity activity, EmojiSelectListener emojiSelectListener) {
        this.context = context;
        this.activity = activity;
        this.mEmojiSelectListener = emojiSelectListener;

    }

    /**
     * Hides the panel if it is on screen, and refreshes the recent grid either way.
     */
    public void hideHintAndRefresh() {
        if (rootView.isShown()) {
            rootView.setVisibility(View.GONE);
        }
        refreshRecentEmojis();
    }


    protected void setupTabs() {
        // Pages are built first so the fragments exist before the tabs. Categories give one tab
        // each, matching the pager's page count: one recent page plus one per category from index
        // 1.
        setupPages();
        for (EmojiCategory emojiCategory : (EmojiManager.getInstance(context)).categories) {
            EmojiImage tab = new EmojiImage();
            tab.bitmap = EmojiManager.getInstance(context).getBitmap(emojiCategory.title.value, context);
            tab.loaded = false;
            tabs.add(tab);
        }

        // Only the first tab starts marked loaded, matching the stored position being reset to 0.
        if (tabs.size() > 0) {
            tabs.get(0).loaded = true;
        }
        currentPosition = 0;
        Prefs.putInt(getActivity(), "CURRENT_POSITION_FLAG", currentPosition);

        tabAdapter = new HorizontalAdapter(getActivity(), tabs);
        // 设置固定宽度或高度
        recyclerView.setHasFixedSize(true);
        // 设置adapter
        recyclerView.setAdapter(tabAdapter);
        // 设置 RecyclerView 布局
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false));

        tabAdapter.setOnItemClickListener(new HorizontalAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, List<EmojiImage> items) {

                // The previous selection comes from Prefs, not currentPosition. E.g. stored 0,
                // click 3: tab 0 is unmarked, tab 3 marked, 3 stored, and the pager jumps to page
                // 3 without animation; clicking the current tab changes nothing.
                int preSelectIndex = Prefs.getInt(getActivity(), "CURRENT_POSITION_FLAG", 0);
                currentPosition = position;
                if (preSelectIndex != position) {

                    items.get(preSelectIndex).loaded = false;
                    items.get(currentPosition).loaded = true;
                    Prefs.putInt(getActivity(), "CURRENT_POSITION_FLAG", currentPosition);

                    tabAdapter.notifyDataSetChanged();
                    pager.setCurrentItem(position, false);
                }
            }
        });

    }


    protected void bindButtons(View view) {
        this.pager = view.findViewById(R.id.vp_emotionview_layout);
        recyclerView = view.findViewById(R.id.recyclerview_horizontal);

        view.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends 0 for the delete button and 1 for Aa; attach must have set
                // mEmojiSelectListener before either is clicked.
                mEmojiSelectListener.onButtonClick(0);
            }
        });
        view.findViewById(R.id.Aa_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEmojiSelectListener.onButtonClick(1);
            }
        });

    }

    // 第一页为常用表情，其余每个分类一页
    protected void setupPages() {
        // The recent fragment is page 0 for category 0; the loop starts at 1, so category i
        // becomes page i, and each page gets the context it needs before its view is created.
        FragmentFactory fragmentFactory = FragmentFactory.getInstance();
        (recentFragment = (RecentEmojiFragment) fragmentFactory.createRecentFragment(0, keyType)).attach(context);
        fragments.add(recentFragment);
        for (int i = 1; i < (EmojiManager.getInstance(context)).categories.size(); i++) {
            EmojiPageFragment pageFragment = (EmojiPageFragment) fragmentFactory.createEmojiFragment(i, keyType);
            fragments.add(pageFragment);
            pageFragment.attach(recentFragment, context);
        }

        FragmentListAdapter fragmentListAdapter = new FragmentListAdapter(getChildFragmentManager(), fragments);

        pager.setAdapter(fragmentListAdapter);
        // Keeps up to two pages on each side of the current one alive.
        pager.setOffscreenPageLimit(2);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                int preSelectIndex = Prefs.getInt(getActivity(), "CURRENT_POSITION_FLAG", 0);
                currentPosition = position;

                // A swipe updates the tabs the same way a click does, but both indices are checked
                // against the tab count first.
                if (preSelectIndex != position && preSelectIndex < tabs.size() && position < tabs.size()) {

                    tabs.get(preSelectIndex).loaded = false;
                    tabs.get(currentPosition).loaded = true;
                    Prefs.putInt(getActivity(), "CURRENT_POSITION_FLAG", currentPosition);

                    tabAdapter.notifyDataSetChanged();
                    pager.setCurrentItem(position, false);

                }
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.include_emotion_layout, container, false);

        // arguments is set in BaseFragment.onCreate, which runs before onCreateView; a missing key
        // gives 0.
        keyType = this.arguments.getInt("bind_to_keyType", 0);

        this.bindButtons(rootView);

        // Set up here, before onViewCreated builds the grids that take EmojiEventHelper's
        // listeners.
        EmojiEventHelper.getInstance(getActivity()).init(this.mEmojiSelectListener, this.keyType, this.activity);
        return rootView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so pager and recyclerView are already bound.
        setupTabs();

    }

    /**
     * Needs rootView, so it only works after onCreateView; it also shows the panel. pageHeight is
     * reset to height first, so each call subtracts 90 dp from the new height only.
     */
    public void setGridHeight(int height) {
        pageHeight = height;
        rootView.getLayoutParams().height = pageHeight;
        rootView.setVisibility(View.VISIBLE);
        computeGridSize();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
