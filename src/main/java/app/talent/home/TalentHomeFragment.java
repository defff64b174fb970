/*
 * Shows one paged two-column list of songs chosen by the SongDetail argument, loading the first
 * page on a background task and later pages on a single-thread executor. onViewCreated maps the
 * argument's duration to type, then startLoad runs prepareLoad, fetchData and deliverResult, and
 * background work reports back through what codes that handleResult acts on on the main thread.
 * Page loads request pageIndex + 1 and appendPage grows items and advances pageIndex, while
 * canLoadMore blocks another request until a result arrives. Checks of the destroyed flag and of a
 * type captured before each request drop results that arrive after teardown or for a different
 * type.
 */
package app.talent.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.BaseFragment;
import com.app.hero.ui.context.ScreenAdapter;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.error.DataFetchException;
import app.error.NetworkException;

import api.TalentBangLoader;

import app.talent.SongListAdapter;

import app.task.WeakAsyncTask;

import app.talent.model.Song;
import app.talent.model.SongCollection;
import app.talent.model.SongDetail;

import app.talent.widget.GridSpacingDecoration;

import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

public class TalentHomeFragment extends BaseFragment
implements View.OnClickListener {
    private View rootView;
    private RecyclerView recyclerView;
    private SongListAdapter adapter;
    private TalentBangLoader service;
    /**
     * Cleared by prepareLoad and loadMore when a request starts and set back to true by
     * handleResult for every message, so loadMoreIfVisible cannot queue a second page while one is
     * in flight.
     */
    private boolean canLoadMore = true;
    private View footerView = null;
    private LinearLayout moreLayout;
    private TextView moreTxt;
    private TextView loadFinishTxt;
    /**
     * Read from the "ARG_DATA" bundle entry in onCreate; a null value leaves the page showing the
     * failure text and skips loading.
     */
    private SongDetail args = null;
    /**
     * 0, 1 or 3, selecting the day-star, album or recent-upload lists; every load method branches
     * on it, and any other value loads nothing.
     */
    private int type = 0;
    /**
     * 6, 7 and 8 match the literal what codes the page loaders post and handleResult branches on.
     */
    private final int MSG_PAGE = 6;
    private final int MSG_FAIL = 7;
    private final int MSG_NET_ERROR = 8;
    private int total;
    /**
     * The next page request asks for pageIndex + 1, so with the start value 1 the first loadMore
     * fetches page 2 and appendPage then moves this to 2.
     */
    private int pageIndex = 1;
    private ArrayList<Song> items = new ArrayList<>();
    /**
     * Set only by loadAlbumPage, from the collection's isVisible flag; once true, loadMore shows
     * the finished text instead of fetching.
     */
    private boolean loadFinished = false;

    private ExecutorService executor = null;

    /**
     * Bound to the main looper so results posted from executor threads reach handleResult on the
     * UI thread; messages arriving after the fragment is destroyed are dropped.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message2) {
            if (!TalentHomeFragment.this.destroyed) {
                TalentHomeFragment.this.handleResult(message2);
            }
        }
    };

    /**
     * Runs as the pre-execute step of startLoad; the service must exist before fetchData because
     * loadAlbum and loadRecentUpload call it without a null check.
     */
    private static void prepareLoad(TalentHomeFragment talentHomeFragment) {
        if (talentHomeFragment.service == null) {
            talentHomeFragment.service = new TalentBangLoader();
        }
        talentHomeFragment.canLoadMore = false;
    }

    /**
     * Done callback for the first-page task; skips handleResult once the fragment is destroyed so
     * no view is touched after teardown.
     */
    private static void deliverResult(TalentHomeFragment talentHomeFragment, Message message2) {
        if (talentHomeFragment.destroyed) {
            return;
        }
        talentHomeFragment.handleResult(message2);
    }

    private static Message runFetch(TalentHomeFragment talentHomeFragment) {
        return talentHomeFragment.fetchData();
    }

    private static Void runPrefetch(TalentHomeFragment talentHomeFragment) {
        return talentHomeFragment.prefetchData();
    }

    private Message fetchData() {
        // The what code starts at -1000 and is only replaced while type still equals the value
        // read at the start, so a result for a stale type falls through handleResult with no view
        // change.
        Message message2 = Message.obtain();
        message2.what = -1000;
        int n = this.type;
        try {
            // Type 0 ends with 1 on success, 0 on NetworkException and 2 on DataFetchException; a
            // type with no loader still yields 1.
            if (n == 0) {
                // Besides the value returned here, loadDayStar posts its own 1 or 2 to the
                // handler, so handleResult also runs for that message.
                this.loadDayStar();
            } else if (n == 1) {
                this.loadAlbum();
            } else if (n == 3) {
                this.loadRecentUpload();
            }
            if (this.type == n) {
                message2.what = 1;
            }
        } catch (NetworkException networkException) {
            networkException.printStackTrace();
            if (this.type == n) {
                message2.what = 0;
            }
        } catch (DataFetchException dataFetchException) {
            dataFetchException.printStackTrace();
            if (this.type == n) {
                message2.what = 2;
            }
        }
        return message2;
    }

    private void appendPage(Message message2) {
        if (message2 == null) {
            return;
        }
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        // arg1 carries the type captured when the page request started; each of 0, 3 and 1 appends
        // the list and advances pageIndex, even when the list is null or empty, while any other
        // value changes nothing.
        int n = message2.arg1;
        if (n == 0) {
            ArrayList<Song> arrayList = (ArrayList<Song>)message2.obj;
            if (arrayList != null && arrayList.size() > 0) {
                this.items.addAll(arrayList);
            }
            ++this.pageIndex;
        } else if (n == 3) {
            ArrayList<Song> arrayList = (ArrayList<Song>)message2.obj;
            if (arrayList != null && arrayList.size() > 0) {
                this.items.addAll(arrayList);
            }
            ++this.pageIndex;
        } else if (n == 1) {
            ArrayList<Song> arrayList = (ArrayList<Song>)message2.obj;
            if (arrayList != null && arrayList.size() > 0) {
                this.items.addAll(arrayList);
            }
            ++this.pageIndex;
        }
    }

    /**
     * Asks the service to refresh the first page for the current type; the result is not used,
     * exceptions are printed and swallowed, and null is returned only to satisfy the Void task
     * type.
     */
    private Void prefetchData() {
        try {
            int n = this.type;
            if (n == 0) {
                this.prefetchDayStar();
            } else if (n == 1) {
                this.prefetchAlbum();
            } else if (n == 3) {
                this.prefetchRecentUpload();
            }
        } catch (DataFetchException dataFetchException) {
            dataFetchException.printStackTrace();
        } catch (NetworkException networkException) {
            networkException.printStackTrace();
        }
        return null;
    }

    /**
     * Created lazily and single-threaded, so queued page loads run one at a time in submission
     * order.
     */
    private ExecutorService getExecutor() {
        if (this.executor == null) {
            this.executor = Executors.newSingleThreadExecutor();
        }
        return this.executor;
    }

    @Override
    public void onDestroy() {
        // Shutting down stops new page tasks from being accepted; nulling the field means a later
        // getExecutor call would build a fresh executor.
        if (this.executor != null) {
            this.executor.shutdown();
            this.executor = null;
        }
        super.onDestroy();
    }

    private void handleResult(Message message2) {
        // Reset before the null check, so even an empty or unrecognised message re-enables paging.
        this.canLoadMore = true;
        if (message2 == null) {
            return;
        }
        int n = message2.what;
        // Codes 0 and 2 only refresh the adapter, 1 refreshes and starts the background prefetch,
        // 6 appends a page, 7 and 8 show a toast and the retry text, and anything else does
        // nothing further.
        if (n != 0) {
            if (n != 1) {
                if (n != 2) {
                    if (n == 6) {
                        this.appendPage(message2);
                        this.updateAdapter();
                        return;
                    }
                    if (n != 7) {
                        if (n == 8) {
                            ToastDialogHelper.showWarningToast(this.getResources().getString(R.string.net_error));
                            // 8 is View.GONE and 0 is View.VISIBLE: the progress row is hidden and
                            // moreTxt becomes the clickable retry prompt handled in onClick.
                            this.moreLayout.setVisibility(8);
                            this.moreTxt.setVisibility(0);
                            this.moreTxt.setText(AppUtils.getStringRes(R.string.net_error_str));
                            return;
                        }
                        return;
                    }
                    ToastDialogHelper.showFailToast(this.getResources().getString(R.string.get_data_fail));
                    this.moreLayout.setVisibility(8);
                    this.moreTxt.setVisibility(0);
                    this.moreTxt.setText(AppUtils.getStringRes(R.string.load_data_fail_again_try));
                    return;
                }
            } else {
                this.updateAdapter();
                // refresh the cached first page in the background after showing it
                WeakAsyncTask.AsyncFactory.<TalentHomeFragment, Void>create(this).setAsyncExec(fragment -> runPrefetch(fragment)).start();
                return;
            }
        }
        this.updateAdapter();
    }

    private void initFooter() {
        // Inflated with no parent and handed to the adapter, which owns its placement; moreTxt
        // clicks come back to onClick.
        this.footerView = LayoutInflater.from(this.getActivity()).inflate(R.layout.footer_more_view, null);
        this.moreLayout = (LinearLayout)this.footerView.findViewById(R.id.moreLayout);
        this.moreLayout.setVisibility(0);
        this.moreTxt = (TextView)this.footerView.findViewById(R.id.moreTxt);
        this.loadFinishTxt = (TextView)this.footerView.findViewById(R.id.loadFinish);
        this.moreTxt.setOnClickListener(this);
        this.adapter.setFooterView(this.footerView);
    }

    private void initRecycler() {
        this.recyclerView = (RecyclerView)this.rootView.findViewById(R.id.recyclerview1);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this.getContext(), 2);
        // The vertical gap passed to GridSpacingDecoration, fixed at 20dp converted to pixels.
        int n = AppUtils.dpToPxWithContext(this.getContext(), 20.0f);
        // horizontal gap left over by two 157dp columns, split across four margins
        int n2 = (ScreenAdapter.screenWidth - AppUtils.dpToPxWithContext(this.getContext(), 157.0f) * 2 - n) / 4;
        // For example a 1080px screen at density 3 gives 20dp = 60px and 157dp = 471px, so (1080 -
        // 942 - 60) / 4 = 19 with integer division; a narrower screen would go negative and is
        // clamped to 0.
        n2 = n2 > 0 ? n2 : 0;
        this.recyclerView.addItemDecoration(new GridSpacingDecoration(n2, n));
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){

            @Override
            public int getSpanSize(int n) {
                // Header and footer rows take both columns of the grid, while each song takes one.
                if (TalentHomeFragment.this.adapter.isFooterPosition(n) || TalentHomeFragment.this.adapter.isHeaderPosition(n)) {
                    return 2;
                }
                return 1;
            }
        });
        gridLayoutManager.getSpanSizeLookup().invalidateSpanIndexCache();
        this.recyclerView.setLayoutManager(gridLayoutManager);
        this.adapter = new SongListAdapter(this.getContext());
        // The footer needs the adapter created just above, and it is set before the adapter is
        // attached to the list.
        this.initFooter();
        this.recyclerView.setAdapter(this.adapter);
    }

    /**
     * Stores the detail under the "ARG_DATA" key that onCreate reads back, so the fragment has to
     * be built this way or given the same arguments.
     */
    public static TalentHomeFragment newInstance(SongDetail songDetail) {
        TalentHomeFragment talentHomeFragment = new TalentHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ARG_DATA", songDetail);
        talentHomeFragment.setArguments(bundle);
        return talentHomeFragment;
    }

    private void loadAlbum() throws NetworkException, DataFetchException {
        if (this.args == null) {
            return;
        }
        // Requests page 1 and replaces items with the returned songs; a null collection leaves
        // items unchanged and fetchData still reports success.
        SongCollection songCollection = this.service.getSquareBangDetailList(1, this.args.getDuration(), AppUtils.getStringRes(R.string.talent_album) + this.args.getDuration());
        if (songCollection == null) {
            return;
        }
        this.items = songCollection.getSongs();
    }

    private void loadAlbumPage(int n) throws DataFetchException, NetworkException {
        // The parameter n is the type captured by loadMore; it travels in arg1 so appendPage knows
        // which list the page belongs to.
        SongCollection songCollection = this.service.getSquareBangDetailList(this.pageIndex + 1, this.args.getDuration(), AppUtils.getStringRes(R.string.talent_album));
        if (songCollection != null) {
            ArrayList<Song> arrayList = songCollection.getSongs();
            int n2 = songCollection.isVisible() ? 1 : 0;
            // Only this loader records the end of the list, taken as the negation of isVisible.
            this.loadFinished = !songCollection.isVisible();
            if (this.destroyed) {
                return;
            }
            if (this.type != n) {
                return;
            }
            // A collection flagged visible but holding no songs is reported as failure 7 rather
            // than as an empty page.
            if (songCollection.isVisible() && (arrayList == null || arrayList.size() == 0)) {
                this.handler.sendEmptyMessage(7);
            } else {
                Message message2 = Message.obtain();
                message2.what = 6;
                message2.arg1 = n;
                // arg2 copies the isVisible flag as 1 or 0.
                message2.arg2 = n2;
                message2.obj = arrayList;
                this.handler.sendMessage(message2);
            }
        } else {
            this.handler.sendEmptyMessage(7);
        }
    }

    private void loadDayStar() throws NetworkException, DataFetchException {
        if (this.args == null) {
            return;
        }
        SongCollection object = null;
        TalentBangLoader talentBangLoader = this.service;
        if (talentBangLoader != null) {
            // With no service yet the call is skipped and the null result is reported as code 2.
            object = talentBangLoader.getSquareBangDetailList(1, this.args.getDuration(), AppUtils.getStringRes(R.string.talent_day_star));
        }
        if (object == null) {
            this.handler.sendEmptyMessage(2);
        } else {
            this.items = object.getSongs();
            this.handler.sendEmptyMessage(1);
        }
    }

    private void loadMore() {
        // Paging is allowed only after the adapter exists and has a header view; otherwise the
        // call does nothing.
        if (this.adapter != null && this.adapter.getHeaderView() != null) {
            if (!this.loadFinished) {
                this.canLoadMore = false;
                this.footerView.setVisibility(0);
                this.moreLayout.setVisibility(0);
                this.getExecutor().execute(new Runnable(){

                    @Override
                    public void run() {
                        // Type is captured before the request so failures and results for a type
                        // that changed in the meantime are not posted.
                        int n = TalentHomeFragment.this.type;
                        try {
                            if (TalentHomeFragment.this.type == 0) {
                                TalentHomeFragment.this.loadPetRankPage(n);
                            } else if (TalentHomeFragment.this.type == 1) {
                                TalentHomeFragment.this.loadAlbumPage(n);
                            } else if (TalentHomeFragment.this.type == 3) {
                                TalentHomeFragment.this.loadRecentPage(n);
                            }
                        }
                        catch (NetworkException networkException) {
                            if (TalentHomeFragment.this.type == n) {
                                TalentHomeFragment.this.handler.sendEmptyMessage(8);
                            }
                        }
                        catch (DataFetchException dataFetchException) {
                            if (TalentHomeFragment.this.type == n) {
                                TalentHomeFragment.this.handler.sendEmptyMessage(7);
                            }
                        }
                    }
                });
            } else {
                // When the album loader has marked the end, the footer switches from the progress
                // row and retry text to the finished text without another request.
                this.footerView.setVisibility(0);
                this.moreLayout.setVisibility(8);
                this.moreTxt.setVisibility(8);
                this.loadFinishTxt.setVisibility(0);
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    private void loadPetRankPage(int n) throws DataFetchException, NetworkException {
        // Same flow as loadAlbumPage, but under the pet-rank label and without updating
        // loadFinished.
        SongCollection songCollection = this.service.getSquareBangDetailList(this.pageIndex + 1, this.args.getDuration(), AppUtils.getStringRes(R.string.talent_pet_rank));
        if (songCollection != null) {
            ArrayList<Song> arrayList = songCollection.getSongs();
            int n2 = songCollection.isVisible() ? 1 : 0;
            if (this.destroyed) {
                return;
            }
            if (this.type != n) {
                return;
            }
            if (songCollection.isVisible() && (arrayList == null || arrayList.size() == 0)) {
                this.handler.sendEmptyMessage(7);
            } else {
                Message message2 = Message.obtain();
                message2.what = 6;
                message2.arg1 = n;
                message2.arg2 = n2;
                message2.obj = arrayList;
                this.handler.sendMessage(message2);
            }
        } else {
            this.handler.sendEmptyMessage(7);
        }
    }

    private void loadRecentPage(int n) throws NetworkException, DataFetchException {
        // Same flow as loadPetRankPage, under the recent-upload label.
        SongCollection songCollection = this.service.getSquareBangDetailList(this.pageIndex + 1, this.args.getDuration(), AppUtils.getStringRes(R.string.talent_recent_upload));
        if (songCollection != null) {
            ArrayList<Song> arrayList = songCollection.getSongs();
            int n2 = songCollection.isVisible() ? 1 : 0;
            if (this.destroyed) {
                return;
            }
            if (this.type != n) {
                return;
            }
            if (songCollection.isVisible() && (arrayList == null || arrayList.size() == 0)) {
                this.handler.sendEmptyMessage(7);
            } else {
                Message message2 = Message.obtain();
                message2.what = 6;
                message2.arg1 = n;
                message2.arg2 = n2;
                message2.obj = arrayList;
                this.handler.sendMessage(message2);
            }
        } else {
            this.handler.sendEmptyMessage(7);
        }
    }

    private void loadRecentUpload() throws NetworkException, DataFetchException {
        if (this.args == null) {
            return;
        }
        // Like loadAlbum, the label string has the duration appended; a null collection keeps the
        // current items.
        SongCollection songCollection = this.service.getSquareBangDetailList(1, this.args.getDuration(), AppUtils.getStringRes(R.string.talent_recent_upload) + this.args.getDuration());
        if (songCollection == null) {
            return;
        }
        this.items = songCollection.getSongs();
    }

    /**
     * Fetches the next page only while no request is in flight and the footer's progress row is
     * showing; visibility 0 is View.VISIBLE.
     */
    public void loadMoreIfVisible() {
        if (this.canLoadMore && this.moreLayout != null && this.moreLayout.getVisibility() == 0) {
            this.loadMore();
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public void onClick(View view2) {
        // Tapping the retry text hides it and requests the same next page again, since pageIndex
        // only advances when a page is appended.
        if (view2.getId() == R.id.moreTxt) {
            this.moreTxt.setVisibility(8);
            this.loadMore();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // getArguments() is dereferenced directly, so a fragment created without arguments fails
        // here.
        this.args = (SongDetail)this.getArguments().getSerializable("ARG_DATA");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = LayoutInflater.from(this.getActivity()).inflate(R.layout.talent_home_viewpager_layout, viewGroup, false);
        return this.rootView;
    }

    @Override
    public void onViewCreated(View view2, Bundle bundle) {
        super.onViewCreated(view2, bundle);
        this.initRecycler();
        // With no argument the footer shows a fixed failure message and its click listener is
        // removed, so no retry is possible.
        if (this.args == null) {
            this.moreTxt.setVisibility(0);
            this.moreTxt.setText("\u52a0\u8f7d\u6570\u636e\u5931\u8d25");
            this.moreTxt.setOnClickListener(null);
            return;
        }
        this.moreTxt.setOnClickListener(this);
        // the tab id selects which list this page shows
        if (this.args.getDuration() == -1) {
            // Any duration other than the three checked here leaves type at its default of 0.
            this.type = 0;
        } else if (this.args.getDuration() == -8) {
            this.type = 3;
        } else if (this.args.getDuration() == -7) {
            this.type = 1;
        }
        // total and type are passed to the adapter before the first load so rows are built for the
        // right list.
        this.total = this.args.getPlays();
        this.adapter.setMode(this.total, this.type);
        this.startLoad();
    }

    private void prefetchAlbum() throws DataFetchException, NetworkException {
        if (this.args == null) {
            return;
        }
        // Uses the same label-plus-duration string as loadAlbum, so it targets the same first
        // page.
        this.service.refreshSquareBang(1, this.args.getDuration(), AppUtils.getStringRes(R.string.talent_album) + this.args.getDuration());
    }

    private void prefetchDayStar() throws DataFetchException, NetworkException {
        // Creates the service itself because this runs from the prefetch task, not after
        // prepareLoad.
        if (this.service == null) {
            this.service = new TalentBangLoader();
        }
        if (this.args == null) {
            return;
        }
        this.service.refreshSquareBang(1, this.args.getDuration(), AppUtils.getStringRes(R.string.talent_day_star));
    }

    private void prefetchRecentUpload() throws DataFetchException, NetworkException {
        if (this.args == null) {
            return;
        }
        this.service.refreshSquareBang(1, this.args.getDuration(), AppUtils.getStringRes(R.string.talent_recent_upload) + this.args.getDuration());
    }

    @Override
    public void resetState() {
        super.resetState();
    }

    private void startLoad() {
        // The callbacks receive the fragment as a parameter rather than capturing this;
        // prepareLoad runs first, runFetch in the background and deliverResult with its returned
        // message.
        WeakAsyncTask.AsyncFactory.<TalentHomeFragment, Message>create(this).setPreExecute(fragment -> prepareLoad(fragment)).setAsyncExec(fragment -> runFetch(fragment)).setDoneCallback((fragment, message2) -> deliverResult(fragment, message2)).start();
    }

    private void updateAdapter() {
        // Hands the adapter the current items list, which may be null after a first-page load,
        // then redraws every row.
        this.adapter.setSongs(this.items);
        this.adapter.notifyDataSetChanged();
    }

}
