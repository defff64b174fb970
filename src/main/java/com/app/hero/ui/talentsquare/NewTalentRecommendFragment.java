/*
 * Shows a scrolling screen with a poster banner, a task mini bar and a tab strip, where each tab
 * pages to a child fragment built from the loaded HomePage song list. loadData starts two
 * background threads: one requests adverts and one reads cached HomePage data and then refreshed
 * server data. Results reach the main-thread handler as message 1, which shows the banner when
 * cached adverts are enabled, then binds tabs or shows the retry view. While scrolling, the tab
 * strip moves into a fixed top container once the poster and mini bar are scrolled past, and each
 * page's scroll offset is saved so switching tabs keeps the strip pinned.
 */
package com.app.hero.ui.talentsquare;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.BaseFragment;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.customview.InterceptScrollView;
import com.app.hero.ui.guideInfo.AppTaskGuideMiniBar;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;
import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import api.NotifyManager;
import api.SocialApi;
import api.TalentBangLoader;
import androidx.collection.ArrayMap;
import app.talent.home.BannerController;
import app.talent.home.TalentHomeFragment;
import app.talent.home.TalentListFragment;
import app.talent.home.TalentRankFragment;
import app.talent.model.HomePage;
import app.talent.model.SongDetail;
import app.net.ApiEndpoint;
import app.net.UrlConfig;
import app.order.SongEntry;
import app.overlay.PlayerManager;
import app.pay.PayOrderManager;
import popup.TalentRecommendNavigator;
import app.report.PageSource;
import app.report.SongLogManager;
import app.talent.ItemClickListener;
import app.util2.AppLog;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.DeviceInfo;
import app.util2.PrefsHelper;

/**
 * Hosts the pager, the scroll view callbacks (bottom reached, scroll changes), the tab click
 * handling and cover clicks from child lists. All view and data state is changed on the main
 * thread, either from view callbacks or from the handler.
 */
@SuppressLint({"NewApi"})
public class NewTalentRecommendFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, ItemClickListener, InterceptScrollView.OnScanScrollListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TalentPagerAdapter pagerAdapter;

    public class TalentPagerAdapter extends FragmentPagerAdapter {
        /**
         * Base for item ids: setData stamps the current time, so ids after each rebind differ from
         * earlier ones (for example 1000, 1001, 1002 for three pages). FragmentPagerAdapter builds
         * its fragment tags from getItemId, so new ids make it call getItem again instead of
         * reattaching the fragments it cached earlier.
         */
        long lastUpdateTime = 0;
        /**
         * The same list object as the outer tabItems once bindTabs passes it in; getCount and the
         * titles come from it.
         */
        private ArrayList<SongDetail> tabItems = null;

        public TalentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override // androidx.viewpager.widget.PagerAdapter
        public int getCount() {
            return this.tabItems == null ? 0 : this.tabItems.size();
        }

        @Override // androidx.viewpager.widget.PagerAdapter
        public CharSequence getPageTitle(int i) {
            if (this.tabItems == null) {
                return null;
            }
            return this.tabItems.get(i).getTitle();
        }

        @Override // androidx.fragment.app.FragmentPagerAdapter
        public Fragment getItem(int i) {
            // Reads the outer fragments list by position. bindTabs appends to fragments and
            // tabItems in the same steps, so for every position below getCount a fragment exists.
            if (fragments == null || fragments.size() <= 0) {
                return null;
            }
            return fragments.get(i);
        }

        public void setData(ArrayList<SongDetail> tabItems) {
            this.tabItems = tabItems;
            lastUpdateTime = System.currentTimeMillis();
            notifyDataSetChanged();
        }


        @Override // androidx.fragment.app.FragmentPagerAdapter
        public long getItemId(int position) {
            return lastUpdateTime + position;
        }
    }

    private LinearLayout topContainer;
    private LinearLayout normalContainer;
    private boolean topBarAttached;
    private final int tabTextUnit = 1;
    // Tab text sizes in dip used by the tab listeners: 14 for unselected tabs and 18 for the
    // selected one.
    private final int unselectedTabTextSize = 14;
    private final int selectedTabTextSize = 18;

    private BannerController adHelper = null;
    private TalentBangLoader talentDataManager = null;
    private HomePage talentSquareData = null;
    private ArrayList<SongEntry> adList = null;
    private LinearLayout progressLayout = null;
    private TalentRecommendNavigator popupHelper;
    private ArrayList<SongDetail> talentBangList = null;
    private InterceptScrollView scrollView;
    private View posterLayout;
    private AppTaskGuideMiniBar taskMiniBar = null;

    private ExecutorService executor = null;

    // Index of the page shown; it is updated by drags, tab selection and reportTabExposure.
    private int currentPage = 0;
    // Last vertical offset reported by onScrollChanged; it is saved per page and reused when the
    // strip is not pinned.
    private int scrollY = 0;
    // Page index to saved vertical offset; bindTabs resets an entry to 0 for every song index.
    private ArrayMap<Integer, Integer> scrollPositions = new ArrayMap<>();


    // Child fragments in page order, kept parallel to tabItems.
    private ArrayList<Fragment> fragments = new ArrayList<>();

    // Fragments keyed by the song's duration code as text, which lets a rebind reuse an existing
    // fragment of the same type; songs with the same code share one key.
    private ArrayMap<String, Fragment> fragmentsByTag = new ArrayMap<>();

    private ArrayList<SongDetail> tabItems = null;

    // The scroll view has reached its bottom: asks the visible page to load more when it is a list
    // or home fragment. Rank pages get no call.
    @Override
    public void onBottomReached() {
        if (pagerAdapter != null) {
            if (pagerAdapter.getItem(currentPage) instanceof TalentListFragment) {
                ((TalentListFragment) pagerAdapter.getItem(currentPage)).loadMoreIfVisible();
            } else if (pagerAdapter.getItem(currentPage) instanceof TalentHomeFragment) {
                ((TalentHomeFragment) pagerAdapter.getItem(currentPage)).loadMoreIfVisible();
            }
        }
    }

    @Override
    public void onTopReached() {

    }

    private void hideProgress() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    private TalentRecommendNavigator getPopupHelper() {
        if (popupHelper == null) {
            popupHelper = new TalentRecommendNavigator();
        }
        return popupHelper;
    }

    // Builds the custom view for one tab from tabItems, so it must run after bindTabs has filled
    // that list. Position 0 is drawn as selected because bindTabs moves the pager to page 0. Other
    // tabs are only set to normal weight with a hidden dot and keep the layout's default size and
    // colour.
    private View createTabView(final int position) {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_tab, null);
        final TextView textView = (TextView) view.findViewById(R.id.tab_item_textview);
        textView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        textView.setText(tabItems.get(position).getTitle());
        final LinearLayout selIcon = (LinearLayout) view.findViewById(R.id.tab_item_sel_point);
        if (position == 0) {
            textView.setTextSize(selectedTabTextSize);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.home_tab_selected));
            TextPaint tp = textView.getPaint();
            tp.setFakeBoldText(true);
            selIcon.setVisibility(View.VISIBLE);
        } else {
            TextPaint tp = textView.getPaint();
            tp.setFakeBoldText(false);
            selIcon.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views and the adapter must exist before loadData, because the handler touches them when
        // the data arrives.
        initViews();
        initTopBar();
        loadData();
    }

    private void initViews() {
        progressLayout = (LinearLayout) requireView().findViewById(R.id.progressLayout);

        taskMiniBar = (AppTaskGuideMiniBar) requireView().findViewById(R.id.taskMiniBar);


        posterLayout = requireView().findViewById(R.id.posterLayout);
        requireView().findViewById(R.id.ivMore).setOnClickListener(this);
        requireView().findViewById(R.id.iv_all).setOnClickListener(this);

        talentDataManager = new TalentBangLoader();
        viewPager = (ViewPager) requireView().findViewById(R.id.viewPager);
        tabLayout = (TabLayout) requireView().findViewById(R.id.tabLayout);
        // Uses the child fragment manager so the pages belong to this fragment.
        pagerAdapter = new TalentPagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        // Tabs are generated from the adapter's page titles; bindTabs swaps in custom views
        // afterwards.
        tabLayout.setupWithViewPager(viewPager);

        topContainer = (LinearLayout) this.requireView().findViewById(R.id.container_top);
        normalContainer = (LinearLayout) this.requireView().findViewById(R.id.container_normal);

        // 焦点处理
        normalContainer.setFocusable(true);
        normalContainer.setFocusableInTouchMode(true);
        normalContainer.requestFocus();

        // The scroll view reports bottom and top reached to this fragment; scroll offsets are
        // wired up later, in bindTabs.
        scrollView = (InterceptScrollView) requireView().findViewById(R.id.scrollView);
        scrollView.setScanScrollChangedListener(this);


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageScrollStateChanged(final int state) {
                // State 1 is ViewPager dragging and state 2 is settling. A drag records the
                // current page, and settling on a different page first saves the old page's offset
                // under the old index. resetState then runs on the current page for every state,
                // idle included; the size check covers the time before any fragment exists.
                if (state == 1) {
                    currentPage = viewPager.getCurrentItem();
                    reportTabExposure(currentPage);
                } else if (state == 2) {
                    if (currentPage != viewPager.getCurrentItem()) {

                        scrollPositions.put(currentPage, scrollY);
                        currentPage = viewPager.getCurrentItem();

                        reportTabExposure(currentPage);
                    }
                }

                if (currentPage < fragments.size()) {
                    Fragment f = fragments.get(currentPage);
                    if (f instanceof BaseFragment) {
                        BaseFragment cf = (BaseFragment) f;
                        cf.resetState();
                    }

                }

            }

            @Override
            public void onPageSelected(int position) {

                // When the strip is pinned, the new page is scrolled to at least the pin line so
                // the strip stays on top. Example: a 400 px poster and a 100 px mini bar give 500;
                // a saved 300 scrolls to 500 and a saved 900 restores 900. An unpinned strip keeps
                // the shared current offset.
                if (topBarAttached) {
                    int posterHeight = posterLayout.getHeight();
                    if (posterHeight <= 0) {
                        // The poster has no height before layout, so 27.5% of the screen height is
                        // used as its estimate.
                        posterHeight = (int) (ScreenAdapter.screenHeight * 0.275f);
                    }
                    int scrollHeight = posterHeight + taskMiniBar.getViewHeight();

                    if (scrollPositions.get(position) == 0 || scrollPositions.get(position) < scrollHeight) {
                        scrollView.scrollTo(0, scrollHeight);
                    } else {
                        scrollView.scrollTo(0, scrollPositions.get(position));
                    }
                } else {
                    scrollView.scrollTo(0, scrollY);
                }
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null && view.findViewById(R.id.tab_item_textview) != null) {
                    TextView textview = (TextView) view.findViewById(R.id.tab_item_textview);
                    textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unselectedTabTextSize);
                    textview.setTextColor(ContextCompat.getColor(getContext(), R.color.home_tab_unselected));
                    TextPaint tp = textview.getPaint();
                    tp.setFakeBoldText(false);
                    view.findViewById(R.id.tab_item_sel_point).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs without text are ignored, so neither the page nor the styling changes.
                if (tab.getText() == null) {
                    return;
                }

                String tabTitle = tab.getText().toString();
                // Switches pages without animation, then records and reports the page before the
                // tab is restyled as selected.
                viewPager.setCurrentItem(tab.getPosition(), false);
                currentPage = viewPager.getCurrentItem();
                reportTabExposure(currentPage);
                View v = tab.getCustomView();

                if (v != null && v.findViewById(R.id.tab_item_textview) != null) {
                    TextView textview = (TextView) v.findViewById(R.id.tab_item_textview);
                    textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, selectedTabTextSize);
                    textview.setTextColor(ContextCompat.getColor(getContext(), R.color.home_tab_selected));
                    TextPaint tp = textview.getPaint();
                    tp.setFakeBoldText(true);
                    v.findViewById(R.id.tab_item_sel_point).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Starts on the first page; pages exist only after bindTabs supplies data.
        viewPager.setCurrentItem(0);

    }

    private void initTopBar() {
        final RelativeLayout topLayout = (RelativeLayout) requireView().findViewById(R.id.topLayout);

        // The top bar is pushed down by the status bar height so it starts below the status bar
        // area, and ImmersionBar sets dark status bar text.
        final int topMargin = DeviceInfo.getStatusBarHeight(getActivity());

        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
        param.setMargins(0, topMargin, 0, 0);
        topLayout.setLayoutParams(param);

        ImmersionBar.with(getActivity())
                // 状态栏字体设为深色
                .statusBarDarkFont(true)
                .init();

        topLayout.findViewById(R.id.right_icon).setOnClickListener(this::onTopRightClick);
    }

    // Parses the cached advert text into adList, which showAd then uses, and checks the
    // "state|version" preference. The default "1|-1" shows adverts, "0|5" hides them, and a value
    // without a separator such as "1" also hides them. An empty parse result means false whatever
    // the preference holds.
    private boolean hasAdData() {
        final String accountCacheData = DataCacheUtil.INSTANCE.readText(CacheKeys.AccountInfo.getTalentAdvertPath());
        adList = SocialApi.getInstance().parseAdvertList(accountCacheData, null);
        if (adList != null && adList.size() > 0) {
            final String stateAndVersion = PrefsHelper.getStringPref("TALENT_SQUARE_AD_STATE_AND_VERSION", "1|-1");
            if (stateAndVersion != null && stateAndVersion.trim().length() > 0) {
                final String[] infoArray = stateAndVersion.split("\\|");
                if (infoArray != null && infoArray.length >= 2) {
                    if (!infoArray[0].equals("0")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // Requests adverts for the same cache path that hasAdData reads. It runs on its own thread
    // with no ordering against the talent data thread, so the handler may read adverts cached by
    // an earlier request.
    private static void requestTalentData() {
        SocialApi.getInstance().fetchAdvertising(CacheKeys.AccountInfo.getTalentAdvertPath());
    }

    // Shows the progress view and starts both loads in parallel; the retry view calls it again.
    private void loadData() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
        }
        new Thread(() -> requestTalentData()).start();
        new Thread(this::loadTalentData).start();
    }

    // Runs off the main thread. The cached page is always posted as message 1, null included,
    // which leads to the empty view. The server is only asked when a cache exists, passing the
    // cache timestamp, and a non-null server result is posted one second later as a second message
    // 1. talentSquareData is only assigned inside the posted runnables, so it changes on the main
    // thread only.
    private void loadTalentData() {
        final HomePage cachedData = talentDataManager.getMainBangCached();
        // destroyed comes from the base class; the check stops results from reaching a fragment
        // that has already been destroyed.
        if (destroyed) {
            return;
        }
        handler.post(() -> {
            talentSquareData = cachedData;
            handler.sendEmptyMessage(1);
        });

        if (cachedData != null) {
            final HomePage serverData = talentDataManager.getMainBangInfo(cachedData.getTimestamp());
            if (serverData != null) {
                handler.postDelayed(() -> {
                    talentSquareData = serverData;
                    handler.sendEmptyMessage(1);
                }, 1000);
            }
        }
    }

    // Builds a new banner controller over the ad area in the poster each time it runs, using
    // adList from the last hasAdData call.
    private void showAd() {
        AppLog.logKlog("internal cache--->>> showGuideView");
        final RelativeLayout adLayout = (RelativeLayout) posterLayout.findViewById(R.id.home_title_ad_layout);
        if (adLayout != null) {
            adHelper = new BannerController(this.getActivity(), adLayout, adList, 0);
            adLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showEmptyView() {
        final LinearLayout noSongLayout = (LinearLayout) this.requireView().findViewById(R.id.no_song);
        noSongLayout.setVisibility(View.VISIBLE);
        // Tapping the empty view starts a full reload.
        noSongLayout.setOnClickListener(this::onNoSongRetry);
    }

    // Can run twice per load, once for cached data and once for server data. The first pass
    // creates fragments; later passes reuse a fragment from fragmentsByTag when its type matches
    // the song's code. Codes -9 list, -1/-7/-8 home and -2 rank make pages; other codes make none,
    // so codes [-1, -9, -5, -2] give three pages: home, list, rank.
    private void bindTabs() {
        AppLog.logKlog("on_over--->>> setBangLayoutVisible");
        final LinearLayout noSongLayout = (LinearLayout) this.requireView().findViewById(R.id.no_song);
        noSongLayout.setVisibility(View.GONE);

        if (tabItems == null) {
            tabItems = new ArrayList<>();
        } else {
            tabItems.clear();
        }

        // The first pass runs when there are no fragments yet.
        if (fragments.isEmpty()) { //第一次创建
            fragmentsByTag = new ArrayMap<>();
            for (int i = 0; i < talentSquareData.getSongs().size(); i++) {
                scrollPositions.put(i, 0);
                SongDetail tab = talentSquareData.getSongs().get(i);
                int tabView = tab.getDuration();
                switch (tabView) {
                    case -9:
                        Fragment fragment = new TalentListFragment();
                        fragments.add(fragment);
                        fragmentsByTag.put(String.valueOf(tabView), fragment);
                        tabItems.add(tab);
                        break;
                    case -1:
                    case -7:
                    case -8:
                        // A home fragment receives its song when created; a reused one keeps the
                        // song it was created with.
                        Fragment f = TalentHomeFragment.newInstance(tab);
                        fragments.add(f);
                        fragmentsByTag.put(String.valueOf(tabView), f);
                        tabItems.add(tab);
                        break;
                    case -2:
                        Fragment f2 = new TalentRankFragment();
                        fragments.add(f2);
                        fragmentsByTag.put(String.valueOf(tabView), f2);
                        tabItems.add(tab);
                        break;
                }
            }
        } else {
            // A fresh list replaces fragments so the page order follows the new song order.
            fragments = new ArrayList<>();
            for (int i = 0; i < talentSquareData.getSongs().size(); i++) {
                scrollPositions.put(i, 0);
                SongDetail tab = talentSquareData.getSongs().get(i);
                int tabView = tab.getDuration();
                String tag = String.valueOf(tabView);
                Fragment fragment = fragmentsByTag.get(tag);
                switch (tabView) {
                    case -9:
                        if (fragment != null && fragment instanceof TalentListFragment) {
                            fragments.add(fragment);
                        } else {
                            Fragment f = new TalentListFragment();
                            fragments.add(f);
                            fragmentsByTag.put(String.valueOf(tabView), f);
                        }
                        tabItems.add(tab);
                        break;
                    case -1:
                    case -7:
                    case -8:
                        if (fragment != null && fragment instanceof TalentHomeFragment) {
                            fragments.add(fragment);
                        } else {
                            Fragment f = TalentHomeFragment.newInstance(tab);
                            fragments.add(f);
                            fragmentsByTag.put(String.valueOf(tabView), f);
                        }
                        tabItems.add(tab);
                        break;
                    case -2:
                        if (fragment != null && fragment instanceof TalentRankFragment) {
                            fragments.add(fragment);
                        } else {
                            Fragment f = new TalentRankFragment();
                            fragments.add(f);
                            fragmentsByTag.put(String.valueOf(tabView), f);
                        }
                        tabItems.add(tab);
                        break;
                }
            }
        }


        // New item ids from setData make the pager fetch the rebuilt fragments, and
        // setupWithViewPager recreates the tabs from the new titles before the custom views are
        // set.
        pagerAdapter.setData(tabItems);
        viewPager.setCurrentItem(0);
        // Keeps every page alive off screen, so switching tabs does not destroy a page's state.
        viewPager.setOffscreenPageLimit(tabItems.size());
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(createTabView(i));
            }
        }

        // Offset tracking starts only once there is content to scroll.
        scrollView.setScrollChangedListener(this::onScrollChanged);
    }

    // Pins the tab strip: at or past the poster plus mini bar height it moves from the normal
    // container to the top container, and below it moves back as the second child. The parent
    // checks make each move happen once per crossing.
    private void onScrollChanged(int l, int t, int oldl, int oldt) {
        scrollY = t;
        int posterHeight = posterLayout.getHeight();
        if (posterHeight <= 0) {
            posterHeight = (int) (ScreenAdapter.screenHeight * 0.275f);
        }
        int scrollHeight = posterHeight + taskMiniBar.getViewHeight();

        if (t >= scrollHeight && tabLayout.getParent() == normalContainer) {
            normalContainer.removeView(tabLayout);
            topContainer.addView(tabLayout);
            topBarAttached = true;
        } else if (t < scrollHeight && tabLayout.getParent() == topContainer) {
            topContainer.removeView(tabLayout);
            normalContainer.addView(tabLayout, 1);
            topBarAttached = false;
        }
        // At the very top the default title is shown and the right icon takes the default title's
        // top margin. From 50 px down the focus title is shown with no margin. Offsets from 1 to
        // 49 leave the titles as they were.
        if (t <= 0) {
            RelativeLayout topLayout = (RelativeLayout) requireView().findViewById(R.id.topLayout);
            topLayout.findViewById(R.id.top_def_titleView).setVisibility(View.VISIBLE);
            topLayout.findViewById(R.id.top_focus_titleView).setVisibility(View.GONE);

            View ivRight = topLayout.findViewById(R.id.right_icon);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivRight.getLayoutParams();
            params.topMargin = ((RelativeLayout.LayoutParams) topLayout.findViewById(R.id.top_def_titleView).getLayoutParams()).topMargin;
        } else if (t >= 50) {
            final RelativeLayout topLayout = (RelativeLayout) requireView().findViewById(R.id.topLayout);

            topLayout.findViewById(R.id.top_def_titleView).setVisibility(View.GONE);
            topLayout.findViewById(R.id.top_focus_titleView).setVisibility(View.VISIBLE);

            View ivRight = topLayout.findViewById(R.id.right_icon);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivRight.getLayoutParams();
            params.topMargin = 0;
        }
    }

    @Override
    public void onCoverClick(final String idString) {
        // Blank or missing ids are ignored.
        if (idString == null || idString.trim().length() <= 0) {
            return;
        }
        getPopupHelper().playSong(getActivity(), idString);
    }

    //////////////////////////////////////////////////////////////////
    // 点击事件
    //////////////////////////////////////////////////////////////////
    public void onClick(final View view) {
        // Picks the action from the clicked view's id.
        switch (view.getId()) {
            case R.id.feedbck_layout:
                WebViewOfBrowseActivity.openWebView(getActivity(), UrlConfig.resolveUrl(ApiEndpoint.FEED_BACK_HTTP), 0);
                break;
            case R.id.topRightLayout:
                getPopupHelper().openFindFriend(getActivity());
                break;
            case R.id.ivMore:
                // The more screen is not started again when it is already the top activity, so
                // repeated taps do not stack copies.
                boolean topIsMore = ActivityStackManager.getInstance().getTopActivity().getClass() == TalentSelectionAndPetMoreBangActivity.class;

                if (!topIsMore) {
                    startActivity(new Intent(getActivity(), TalentSelectionAndPetMoreBangActivity.class));
                }
                break;
            case R.id.iv_all:
                TalentAllBangActivity.launch(talentBangList, getActivity());
                break;
            default:
        }
    }

    ////////////////////////////////////////////////////////////////
    // 处理消息
    ////////////////////////////////////////////////////////////////

    private Handler handler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper. Message 1 hides the progress view, shows the banner if enabled
        // and then binds tabs or shows the empty view. The view check stops this when the
        // fragment's view is gone, since bindTabs and showEmptyView need requireView.
        public void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }
            final int what = msg.what;
            if (what == 1) {
                if (progressLayout != null) {
                    progressLayout.setVisibility(View.GONE);
                }
                // 展示广告
                if (hasAdData()) {
                    showAd();
                }

                if (talentDataManager == null) {
                    return;
                }
                if (getView() == null) {
                    return;
                }

                if (talentSquareData == null) {
                    showEmptyView();
                } else {
                    bindTabs();
                }
            }
        }
    };

    private void onTopRightClick(View v) {
        getPopupHelper().openFindFriend(getActivity());
    }

    private void onNoSongRetry(View v) {
        loadData();
    }

    ////////////////////////////////////////////////////////////////
    // 事件回调处理
    ////////////////////////////////////////////////////////////////
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // Passes touches to the banner and always consumes them.
        if (adHelper != null) {
            adHelper.onTouch(view, motionEvent);
        }
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.talent_recommand_new_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts banner scrolling paused in onPause, shows the verify dialog if a payment is
        // pending, and reports the visible page again.
        if (adHelper != null) {
            adHelper.startScrolling();
        }
        if (PayOrderManager.getInstance().isPayPending()) {
            PayOrderManager.getInstance().showVerifyDialog();
        }


        reportTabExposure(currentPage);


    }

    // Sets currentPage and picks the logging mode by page position, not by song code. Indexes 0 to
    // 3 have their own modes and any other index uses HOME, so skipped codes shift which mode a
    // page gets.
    public void reportTabExposure(final int pageIndex) {
        currentPage = pageIndex;
        if (pageIndex == 0) {
            SongLogManager.INSTANCE.setMode(PageSource.HOME_JXHG);
        } else if (pageIndex == 1) {
            SongLogManager.INSTANCE.setMode(PageSource.HOME_CXHG);
        } else if (pageIndex == 2) {
            SongLogManager.INSTANCE.setMode(PageSource.HOME_ZXZJ);
        } else if (pageIndex == 3) {

            SongLogManager.INSTANCE.setMode(PageSource.HOME_MCPhb);
        } else {
            SongLogManager.INSTANCE.setMode(PageSource.HOME);
        }
    }

    @Override
    public void onPause() {
        // Stops banner scrolling while the fragment is not visible.
        super.onPause();
        if (adHelper != null) {
            adHelper.pauseScrolling();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the player state key from the notifier, hides the progress view, cancels the
        // loader and frees the banner; handler messages still pending are dropped by the destroyed
        // check.
        NotifyManager.getInstance().removeKey(PlayerManager.STATE_CHANGED_ACTION);

        hideProgress();

        if (talentDataManager != null) {
            talentDataManager.cancel();
        }
        if (adHelper != null) {
            adHelper.destroy();
        }

        AppLog.getInstance().logDebug("*********************Fragment onDestroy");
    }
}
