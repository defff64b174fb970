/*
 * Shows a favorites menu screen. onCreate loads the layout, sets up a title bar whose back area
 * closes the screen, and registers this activity as the click listener for four rows. onClick
 * opens the song, album or live-room favorites screen for the first three rows, and hands the
 * fourth row to NavigationHelper.
 */
package com.app.hero.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.live.LiveRoomFavouriteActivity;

import app.download2.NavigationHelper;

public class MyFavoriteActivity extends SwipeBackActivity implements
		View.OnClickListener {

	/**
	 * 
	 * 初始化标题
	 */
	private void initTitleBar() {
		TextView titleTV = (TextView) findViewById(R.id.titleTV);
		titleTV.setText("收藏");
		View topLeftLayout = findViewById(R.id.topLeftLayout);
		topLeftLayout.setVisibility(View.VISIBLE);
		// The visible back area closes the screen instead of opening another one.
		topLeftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void onClick(View v) {
		Intent favoriteIntent = null;
		final int viewId = v.getId();
		// A view whose id matches no case falls to default and does nothing.
		switch (viewId) {
		case R.id.favorite_song_layout:
			favoriteIntent = new Intent(this, MyFavoriteSongActivity.class);
			startActivity(favoriteIntent);
			break;
		case R.id.favorite_album_layout:
			favoriteIntent = new Intent(this, MyFavoriteAlbumActivity.class);
			startActivity(favoriteIntent);
			break;
		case R.id.favorite_kRoom_layout:
			favoriteIntent = new Intent(this,LiveRoomFavouriteActivity.class);
			startActivity(favoriteIntent);
			break;
		case R.id.my_music_layout:
			// This row starts no Intent here; NavigationHelper does the navigation.
			new NavigationHelper(this).openOnlineSongs();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_favorite_activity_layout);
		// This must follow setContentView, because initTitleBar looks up views in that layout.
		initTitleBar();

		// Each id registered here has a matching case in onClick, so a new row needs both a
		// listener here and a case there.
		findViewById(R.id.favorite_song_layout).setOnClickListener(this);
		findViewById(R.id.favorite_album_layout).setOnClickListener(this);
		findViewById(R.id.favorite_kRoom_layout).setOnClickListener(this);
		findViewById(R.id.my_music_layout).setOnClickListener(this);
	}
}
