/*
 * Splits a song list into pages of three and shows them in a ViewPager, each page being a vertical
 * RecyclerView driven by its own RankListAdapter. buildPages creates every page view up front.
 * instantiateItem and destroyItem only attach and detach those prebuilt views.
 */
package app.talent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.app.hero.ui.R;

import app.talent.model.Song;

import java.util.ArrayList;

public class RankPagerAdapter extends PagerAdapter {
	private Context context;
	private ArrayList<Song> songs = null;

	private ArrayList<View> pageViews = null;
	private LayoutInflater inflater = null;

	public RankPagerAdapter(Context context, ArrayList<Song> list) {
		this.context = context;
		this.songs = list;
		inflater = LayoutInflater.from(context);
		pageViews = new ArrayList<View>();
		buildPages();
	}

	private void buildPages() {
		pageViews.clear();
		if (songs != null && songs.size() > 0) {
			// This is a ceiling division: 7 songs give 7 / 3 + 1 = 3 pages, holding indices 0-2,
			// 3-5 and 6.
			int pageCount = songs.size() % 3 == 0 ? songs.size() / 3 : songs.size() / 3 + 1;
			for (int i = 0; i < pageCount; i++) {
				//每个页面对应的子项集合
				View itemView = inflater.inflate(R.layout.talent_pet_rank_pager_layout,null);

				RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.mRecyclerView);
				LinearLayoutManager llManager = new LinearLayoutManager(context);
				llManager.setOrientation(LinearLayoutManager.VERTICAL);
				recyclerView.setLayoutManager(llManager);
				RankListAdapter listAdapter = new RankListAdapter(context);
				ArrayList<Song> list = new ArrayList<Song>();
				for (int j = 0; j < 3; j++) {
					int index = i * 3 + j;
					// The last page may hold fewer than three songs.
					if (index < songs.size()) {
						list.add(songs.get(index));
					}
				}
				recyclerView.setAdapter(listAdapter);
				// The songs are set after setAdapter, so notifyDataSetChanged is needed for the
				// list to show them.
				listAdapter.setSongs(list);
				listAdapter.notifyDataSetChanged();

				pageViews.add(itemView);
			}
		}
	}

	@Override
	public int getCount() {
		// Uses the same ceiling division as buildPages, so the count matches pageViews as built
		// from the current list.
		if (songs == null) return 0;
		return songs.size() % 3 == 0 ? songs.size() / 3 : songs.size() / 3 + 1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The page View itself is returned as the key, which isViewFromObject compares by
		// identity.
		container.addView(pageViews.get(position));
		return pageViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		//从当前container中删除指定位置（position）的View
		container.removeView((View) object);
	}

	// Lets every page be recreated when the data set changes
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Replaces the list that getCount reads and rebuilds pageViews from it.
	 */
	public void setSongs(ArrayList<Song> songs) {
		// The ViewPager is not notified here.
		this.songs = songs;
		buildPages();
	}
}
