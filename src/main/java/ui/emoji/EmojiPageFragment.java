/*
 * Shows one emoji category as horizontally paged seven-column grids. bindViews runs once from
 * onCreateView, reads the category index from the arguments and calls populateGrids. That method
 * cuts the category's emojis into pages of rowsPerPage × 7, using the static sizes
 * EmojiPanelFragment sets, and hands one GridView per page to a pager adapter. attach must run
 * before the view is created, because populateGrids reads the context it stores. A page-change
 * listener keeps the indicator in step with the pager.
 */
package ui.emoji;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.app.hero.ui.R;
import com.kx.emojijar.EmojiIndicatorView;
import com.kx.emojijar.view.ChildViewPager;

import java.util.ArrayList;

import app.emoji.data.Emoji;
import app.emoji.data.EmojiManager;
import utils.DimenUtils;
import util.EmojiEventHelper;
import ui.EmojiPopupWindow;
import ui2.GridPagerAdapter;
import ui2.ImageGridAdapter;

public class EmojiPageFragment extends BaseFragment {
    private EmojiIndicatorView indicator;
    private int mapType;
    private GridPagerAdapter pagerAdapter;
    private int keyType;

    private View rootView;
    private Context context;
    private ChildViewPager viewPager;

    /**
     * Builds one page grid as wide as the screen width passed in xPad and gridHeight tall, with
     * EmojiEventHelper's shared click and touch listeners; size is the cell size given to the
     * adapter.
     */
    private GridView createGridView(ArrayList<Emoji> items, int xPad, int horizontalPadding, int size, int gridHeight) {
        GridView gridView = new GridView(getActivity());
        gridView.setSelector(android.R.color.transparent);
        gridView.setNumColumns(7);
        int paddingSize = DimenUtils.dpToPx(getActivity(), 10f);
        gridView.setPadding(horizontalPadding, 0, horizontalPadding, 0);

        gridView.setLayoutParams(new ViewGroup.LayoutParams(xPad, gridHeight));

        ImageGridAdapter adapter = new ImageGridAdapter(getActivity(), items, size);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(EmojiEventHelper.getInstance(getActivity()).getOnItemClickListener());
        gridView.setOnTouchListener(EmojiEventHelper.getInstance(getActivity()).getOnTouchListener(7));
        return gridView;
    }

    private void populateGrids() {

        ArrayList<GridView> items = new ArrayList<>();

        int ww = DimenUtils.getScreenWidth(getActivity());

        int horizontalPadding = DimenUtils.dpToPx(getActivity(), 10f);

        // E.g. a 1080 px screen with 10 dp = 30 px gives (1080 − 60) / 7 = 145 px per emoji.
        int index = (ww - horizontalPadding * 2) / 7;
        //表情尺寸，（屏宽- 2*水平边距）/ 列数（7）

        int gridHeight = EmojiPanelFragment.pageHeight;

        ArrayList<Emoji> emojis = new ArrayList<>();

        if ((EmojiManager.getInstance(context)).categories != null && EmojiManager.getInstance(context).categories.size() > 0) {

            // mapType indexes categories directly, so it must be below the category count;
            // EmojiPanelFragment passes 1 and up.
            for (Emoji emooji : (EmojiManager.getInstance(context)).categories.get(mapType).emojis) {

                emojis.add(emooji);
                //未满一页（rowsPerPage × 7）则继续，满了就生成一个表情网格
                if (emojis.size() == EmojiPanelFragment.rowsPerPage * 7) {
                    GridView emojiGridView = createGridView(emojis, ww, horizontalPadding, index, gridHeight);
                    items.add(emojiGridView);
                    emojiGridView.setTag(EmojiPopupWindow.Variant.GV3);
                    // Starts a new list so the next page's emojis don't go into the list just
                    // given to the finished grid.
                    emojis = new ArrayList<Emoji>();
                }
            }
        }
        // Leftover emojis form a last, partial page; e.g. 50 emojis with rowsPerPage 3 give two
        // pages of 21 and one of 8.
        if (emojis.size() > 0) {
            GridView gridView1 = createGridView(emojis, ww, horizontalPadding, index, gridHeight);
            gridView1.setTag(EmojiPopupWindow.Variant.GV3);
            items.add(gridView1);
        }
        // The indicator is only set up when there is more than one page.
        if (items.size() > 1) {
            indicator.a(items.size());
        }


        this.pagerAdapter = new GridPagerAdapter(getActivity(), items);
        viewPager.setAdapter(this.pagerAdapter);


    }

    protected void bindViews(View view) {
        viewPager = view.findViewById(R.id.vp_complate_emotion_layout);
        indicator = view.findViewById(R.id.ll_point_group);

        this.mapType = this.arguments.getInt("EMOTION_MAP_TYPE");
        keyType = arguments.getInt("EMOTION_KEY_TYPE", 0);

        populateGrids();
    }

    private RecentEmojiFragment recentFragment = null;

    public void attach(RecentEmojiFragment frequentlyFragment, Context context) {

        this.recentFragment = frequentlyFragment;
        this.context = context;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and binds only once; later calls reuse rootView, so the grids are built once
        // per fragment instance.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_complate_emotion, container, false);
            this.bindViews(rootView);
            addPageChangeListener();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the kept rootView from its old parent so that returning it again from
        // onCreateView doesn't hit a view that already has a parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
    }

    //此处用途：表情（面板）滚动时，根据页面变化情况（翻页），切换底端指示点序列，加亮显示当前页对应序列
    protected void addPageChangeListener() {
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Remembers the last selected page so the indicator gets both the old and the new
            // position.
            int preIndex = 0;

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                indicator.b(preIndex, position);

                preIndex = position;
            }
        });
    }

}
