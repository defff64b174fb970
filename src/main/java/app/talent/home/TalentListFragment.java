/*
 * Shows a two-column grid of chart entries, with a footer that loads further pages on request.
 * onViewCreated sets up the grid and adapter and then fetches the first page on a new thread.
 * Background work posts a Message to a main-looper Handler, and its what code picks the branch in
 * handleResult: 0 for the first page, 1 for a first-load failure, 2 for an appended page, 3 for an
 * empty or failed further load. pageIndex, nextCursor, totalPages and loaded are written from both
 * the worker threads and the main thread, and each fetch reads the cursor left by the previous
 * result.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;

import java.util.ArrayList;

import api.TalentBangLoader;

import app.talent.HeaderFooterSongAdapter;

import app.talent.model.ChartEntry;
import app.talent.model.RankingPage;

import app.util2.AppUtils;

import app.talent.widget.GridSpacingDecoration;

public class TalentListFragment extends com.app.hero.ui.context.BaseFragment implements View.OnClickListener{

	private View progressLayout = null;
	private HeaderFooterSongAdapter adapter = null;
	private RecyclerView recyclerView = null;
	private RankingPage listData = null;
	private TalentBangLoader dataSource = null;
	private LinearLayout moreLayout = null;
	private TextView moreText = null;
	private TextView loadFinishText = null;
	private int pageIndex = 1;
	private int totalPages = 1;
	private int nextCursor = 0;
	private boolean loaded = true;
	private View footerView = null;
	private void initRecycler(){
		progressLayout = requireView().findViewById(R.id.progressLayout);
		recyclerView = requireView().findViewById(R.id.recyclerview);
		GridLayoutManager layoutManager = new GridLayoutManager(getContext(),2);
		int padding_20dp = AppUtils.dpToPxWithContext(getContext(),20.0F);
		int itemWidth = AppUtils.dpToPxWithContext(getContext(),157.0F);
		// Splits the width left after two items and the 20dp padding into four gaps, with integer
		// division. For example, at 3 px per dp on a 1080 px screen: (1080 - 2*471 - 60) / 4 = 19.
		// A narrow screen gives a negative value, which is clamped to 0.
		int space = (ScreenAdapter.screenWidth - itemWidth * 2 - padding_20dp) / 4;
		if(space<=0){
			space = 0;
		}
		int space_pixels = space;
		recyclerView.addItemDecoration(new GridSpacingDecoration(
				space_pixels, padding_20dp));
		// Header and footer rows span both columns so they sit full width, while ordinary entries
		// take one column. The lookup reads adapter only when it is called, and adapter is
		// assigned a few lines below, before any layout pass runs.
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return (adapter.isFooter(position) || adapter.isHeader(position))? 2: 1;
			}
		});
		layoutManager.getSpanSizeLookup().invalidateSpanIndexCache();
		recyclerView.setLayoutManager(layoutManager);
		// Must come before addFooter, which attaches the footer to this adapter.
		adapter = new HeaderFooterSongAdapter(getContext());
		addFooter();
		recyclerView.setAdapter(adapter);
	}
	private void addFooter(){
		// Inflated with a null parent so the adapter can attach it. The footer holds the progress
		// row, the tappable more text and the finished text.
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_more_view, null);
		moreLayout = footerView.findViewById(R.id.moreLayout);
		moreLayout.setVisibility(View.VISIBLE);
		moreText = footerView.findViewById(R.id.moreTxt);
		loadFinishText = footerView.findViewById(R.id.loadFinish);
		moreText.setOnClickListener(this);
		adapter.addFooterView(footerView);
	}
	/**
	 * Runs on a worker thread. It fetches page 0 with the current cursor, then posts code 0 with
	 * the page, or code 1 when the loader returns null. A non-null page with no entries posts
	 * nothing, and no message is sent once the fragment is destroyed.
	 */
	private void requestData(){
        if(dataSource == null){
            dataSource = new TalentBangLoader();
        }
        Message message = Message.obtain();
        // Resets to page 0, so the first result handled in case 0 moves pageIndex to 1 for the
        // next loadMore.
        pageIndex = 0;
        loaded = false;
        RankingPage collection = dataSource.getBigShow(pageIndex, nextCursor);
        if(collection != null){
            if(collection.getEntries() != null && collection.getEntries().size() > 0){
                if(!destroyed){
                    message.obj = collection;
                    message.what = 0;
                    handler.sendMessage(message);
                }
            }
        }
        else{
            if(!destroyed){
                message.what = 1;
                handler.sendMessage(message);
            }
        }
    }
	/**
	 * Bound to the main looper, so results from worker threads update views on the UI thread;
	 * messages that arrive after destruction are dropped.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if(!destroyed){
				handleResult(msg);
			}
		}
	};

	private void handleResult(Message msg){
		// For every code, including failures, this clears the in-flight flag that
		// loadMoreIfVisible checks and hides the progress view.
		loaded = true;
		if(progressLayout != null){
			progressLayout.setVisibility(View.GONE);
		}
		if(msg == null)
			return;
		switch (msg.what){
			case 0:
				if(msg.obj != null && msg.obj instanceof RankingPage){
					listData = (RankingPage)msg.obj;
					// Replaces the items rather than appending; the returned page number becomes
					// the cursor for the next fetch.
					adapter.setItems(listData.getEntries());
					nextCursor = listData.getPage();
					totalPages = listData.getTotal();
					pageIndex++;
					adapter.notifyDataSetChanged();
				}
				break;
			case 1:
			case 3:
				// A failed or empty result swaps the footer back to the tappable more text, so the
				// user can try again.
				moreText.setVisibility(View.VISIBLE);
				moreLayout.setVisibility(View.GONE);
				break;
			case 2:
				if(msg.obj != null && msg.obj instanceof RankingPage){
					RankingPage rankingPageData = (RankingPage)msg.obj;
					pageIndex++;
					if(listData == null){
						listData = rankingPageData;
					}
					else{
						// Builds a new list of the old entries followed by the new ones. For
						// example, 10 shown plus 10 fetched gives 20 items, and the latest page
						// and total replace the old values.
						listData.setPage(rankingPageData.getPage());
						listData.setTotal(rankingPageData.getTotal());
						ArrayList<ChartEntry> vlist = new ArrayList<>();
						vlist.addAll(listData.getEntries());
						vlist.addAll(rankingPageData.getEntries());
						listData.setEntries(vlist);
					}
					adapter.setItems(listData.getEntries());
					nextCursor = listData.getPage();
					totalPages = listData.getTotal();
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.moreTxt){
			loadMore();
		}
	}
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return LayoutInflater.from(getActivity()).inflate(R.layout.talent_viewpager_layout,container,false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initRecycler();
		if(progressLayout != null){
			progressLayout.setVisibility(View.VISIBLE);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				requestData();
			}
		}).start();
	}
	public void loadMore(){
		// A further page is requested only while totalPages equals 1; any other total shows the
		// finished text instead. The footer switches to its progress row while the worker thread
		// runs.
		if(totalPages == 1) {
			moreLayout.setVisibility(View.VISIBLE);
			moreText.setVisibility(View.GONE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					loaded = false;
					if (dataSource == null) {
						dataSource = new TalentBangLoader();
					}
					Message message = Message.obtain();
					// Asks for page pageIndex, using the cursor from the last result.
					RankingPage collection = dataSource.getBigShow(pageIndex, nextCursor);
					// Posts code 2 with a non-empty page and code 3 otherwise; after destruction,
					// the handler drops the message.
					if (collection != null) {
						if (collection.getEntries() != null && collection.getEntries().size() > 0) {
							message.obj = collection;
							message.what = 2;
							handler.sendMessage(message);
						} else {
							message.what = 3;
							handler.sendMessage(message);
						}
					} else {
						message.what = 3;
						handler.sendMessage(message);
					}
				}
			}).start();
		}
		else{
			//already loaded all
			moreLayout.setVisibility(View.GONE);
			moreText.setVisibility(View.GONE);
			loadFinishText.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	}
	public void loadMoreIfVisible(){
		// Loads only when no fetch is in flight and the footer's progress row is showing, so
		// repeated calls during a load are ignored.
		if(loaded){
			if(moreLayout != null && moreLayout.getVisibility() == View.VISIBLE) {
				loadMore();
			}
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
