/*
 * Shows song lyrics in a container, as either a static view or a multi-line view chosen once by
 * the lyric type given to the constructor. Callers use only the post methods, which queue the
 * private view updates on the main thread through HeroApplication.postToMainThread. release()
 * hides every view and nulls the references. Any update still queued after that finds null fields
 * and returns without touching a view.
 */
package com.app.hero.ui;

import android.view.View;
import android.widget.RelativeLayout;

import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.onlineplayer.OnlinePlayerLrcListView;
import com.app.hero.ui.onlineplayer.OnlinePlayerMulLrcView;
import com.app.hero.ui.onlineplayer.OnlinePlayerStaticLrcView;

import app.karaoke.player.LyricTextParser;

import app.util2.AppLog;

public class LrcViewManager
{
	/**
	 * 
	 * lrcType 2、5 为多行歌词  3为静态歌词
	 *
	 */
	private RelativeLayout container = null;
	// mode 0:静态歌词显示,  1:多行歌词显示
	private int mode = -1;
	
	/**
	 * The default is always replaced by the constructor's type, which is later passed on to
	 * setLyric.
	 */
	private int lrcType = 4;
	
	private OnlinePlayerMulLrcView mulLrcView = null;
	private OnlinePlayerStaticLrcView staticLrcView = null;
	private OnlinePlayerLrcListView lrcListView = null;
	
	public LrcViewManager(RelativeLayout container, int type)
	{
		AppLog.logKlog("PlayActivityNewlrcManger    init      type  " + type);
		lrcType = type;
		this.container = container;
		// The list view is looked up for every type and handed to whichever lyric view is bound,
		// so both views share it.
		lrcListView = (OnlinePlayerLrcListView) container.findViewById(R.id.static_lyric_lv);
		
		// For any other type both lyric views stay null; only the list view is bound.
		if (type == 3)
		{
			//静态LRC
			staticLrcView = (OnlinePlayerStaticLrcView) this.container.findViewById(R.id.staticLrcView);
			staticLrcView.listView = lrcListView;
			staticLrcView.setTextColor(0xff000000);
			staticLrcView.setClearShodow(true);
			staticLrcView.setTextSize(26);
			mode = 0;
		}
		else if (type == 2 || type == 5)
		{
			//动态LRC
			mulLrcView = (OnlinePlayerMulLrcView) this.container.findViewById(R.id.mutableLineLrcView);
			mulLrcView.listView = lrcListView;
			mulLrcView.setColors(0xff000000, 0xffe62929);
			mulLrcView.setClearShadow(true);
			mulLrcView.setTextSize(26);
			mode = 1;
		}
		
		AppLog.logKlog("staticLrcView  is null  " + (staticLrcView == null) + "   mutLineLrcView   is   null      " + (mulLrcView == null));
	}
	
	private void scrollMulLrc(int position)
	{
		if (mulLrcView != null)
		{
			mulLrcView.updateCurrentLine(position);
		}
	}
	
	private void setListHeight(int height)
	{
		if (lrcListView == null)
		{
			return;
		}
		
		RelativeLayout.LayoutParams lrcParams = (RelativeLayout.LayoutParams) lrcListView.getLayoutParams();
		
		if (lrcParams != null)
		{
			// Leaves 160 px below the list: a height of 800 gives the list 640.
			lrcParams.height = height - 160;
			lrcListView.setLayoutParams(lrcParams);
		}
	}
	
	private void updateLrc(LyricTextParser parse, String filepath)
	{
		if (staticLrcView != null)
		{
			AppLog.logKlog("staticLrcView.lrcView is null    " + (staticLrcView.listView == null));
		}
		
		if (mulLrcView != null)
		{
			AppLog.logKlog("mutLineLrcView.lrcView  is null    " + (mulLrcView.listView == null));
		}
		
		// After release() both fields are null, so an update posted earlier ends here.
		if (container == null || lrcListView == null)
		{
			return;
		}
		
		container.setVisibility(View.VISIBLE);
		lrcListView.setVisibility(View.VISIBLE);
		
		// mode was fixed in the constructor, so only the view bound there receives the lyric.
		switch (mode)
		{
		case 0:
			if (staticLrcView == null)
			{
				return;
			}
			staticLrcView.setLyric(parse, filepath, lrcType);
			staticLrcView.setVisibility(View.VISIBLE);
			break;
		case 1:
			if (mulLrcView == null)
			{
				return;
			}
			mulLrcView.setLyric(parse, lrcType);
			mulLrcView.setVisibility(View.VISIBLE);
			break;
		default:
			if (staticLrcView != null)
			{
				staticLrcView.setVisibility(View.GONE);
			}
			
			if (mulLrcView != null)
			{
				mulLrcView.setVisibility(View.GONE);
			}
			
			break;
		}
	}
	
	public void release()
	{
		if (container != null)
		{
			container.setVisibility(View.GONE);
		}

		if (lrcListView != null)
		{
			lrcListView.setVisibility(View.GONE);
		}
		
		if (mulLrcView != null)
		{
			mulLrcView.setVisibility(View.GONE);
		}
		
		if (staticLrcView != null)
		{
			staticLrcView.setVisibility(View.GONE);
		}
		
		// Nulling these turns every later posted scroll, height or update task into a no-op.
		container = null;
		lrcListView = null;
		staticLrcView = null;
		mulLrcView = null;
		mode = -1;
	}
	
	/**
	 * View work must run on the main thread, so callers on other threads use these post methods.
	 */
	public void postScrollMulLrc(final int position)
	{
		HeroApplication.postToMainThread(() -> scrollMulLrc(position));
	}
	
	public void postListHeight(final int height)
	{
		HeroApplication.postToMainThread(() -> setListHeight(height));
	}
	
	public void postUpdateLrc(final LyricTextParser parse, final String filepath)
	{
		HeroApplication.postToMainThread(() -> updateLrc(parse, filepath));
	}
}
