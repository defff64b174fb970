/*
 * Shows two tabs, practice songs and my productions, inside a child NavHostFragment and connects
 * them to the host's Callback. Tab clicks navigate the inner nav host and store the page found
 * there in currentChildFragment, which every forwarding method checks by type,
 * DownloadedSongsFragment or MyProductionFragment, before calling it. Reports from the child pages
 * (selection counts, alpha) go up through callback, which stays null until setCallback, so earlier
 * reports are dropped. onCreateView makes sure the nav host exists and takes its first page;
 * onViewCreated then resets the tab state and draws the tab icons from it.
 */
package com.app.hero.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import app.account.binding.LoginLauncher;
import app.download2.AccountDbManager;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DeviceInfo;

import com.app.hero.ui.context.BaseFragment;
import com.gyf.immersionbar.ImmersionBar;

/**
 * K歌首页：练歌与我的作品两个标签页
 */
public class HomeKSongFragment extends BaseFragment implements View.OnClickListener,
		DownloadedSongsFragment.SongCountListener, MyProductionFragment.ProductionListener {

	/**
	 * 练歌
	 */
	private final int ktvTabId = 111;
	/**
	 * 我的作品
	 */
	private final int myProductionTabId = 333;

	/**
	 * 当前选中的Tab类型
	 */
	private int currentTab = ktvTabId;

	/**
	 * 上次选中的Tab类型
	 */
	private int lastTab = ktvTabId;

	/**
	 * 练歌图片
	 */
	private ImageView ktvTvIcon = null;
	/**
	 * 我的作品图片
	 */
	private ImageView myProductionTvIcon = null;

	/**
	 * 页面回调
	 */
	private Callback callback = null;

	/**
	 * 当前展示的子页面
	 */
	private Fragment currentChildFragment = null;

	/**
	 * 回调 行为处理
	 */
	public interface Callback {
		/**
		 * 设置底部栏透明度
		 */
		void setBottomBarAlpha(float arg0);

		/**
		 * 重置编辑模式状态
		 */
		void resetSelection();
		/**
		 * 选中数量变化
		 */
		void onSelectionChanged(int currentSelection, int totalCount);
	}

	/**
	 * 按当前选中的标签更新图标
	 */
	private void updateTabIcons() {
		// The selected tab gets its highlighted drawable and a wider width: practice selected
		// gives 52dp practice and 64dp production; production selected gives 68dp production and
		// 50dp practice.
		if (ktvTabId == currentTab) {
			// 选中练歌 tab 时变化
			ktvTvIcon.setImageResource(R.drawable.ktv_tv);
			int px = AppUtils.dpToPxWithContext(getActivity(), 52.0F);
			// Only the width is set on the new params before they are applied.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ktvTvIcon.getLayoutParams());
			params.width = px;
			ktvTvIcon.setLayoutParams(params);

			myProductionTvIcon.setImageResource(R.drawable.my_production_tv);
			px = AppUtils.dpToPxWithContext(getActivity(), 64.0F);
			params = new RelativeLayout.LayoutParams(myProductionTvIcon.getLayoutParams());
			params.width = px;
			myProductionTvIcon.setLayoutParams(params);
		} else {
			// 选中我的作品 tab 时变化
			myProductionTvIcon.setImageResource(R.drawable.my_production_tv1);
			int px = AppUtils.dpToPxWithContext(getActivity(), 68.0F);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myProductionTvIcon.getLayoutParams());
			params.width = px;
			myProductionTvIcon.setLayoutParams(params);

			ktvTvIcon.setImageResource(R.drawable.ktv_tv1);
			px = AppUtils.dpToPxWithContext(getActivity(), 50.0F);
			params = new RelativeLayout.LayoutParams(ktvTvIcon.getLayoutParams());
			params.width = px;
			ktvTvIcon.setLayoutParams(params);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// Sets a light status-bar font on the hosting activity each time the views are set up.
		ImmersionBar.with(getActivity()).statusBarDarkFont(false).init();
		// 当前头部预留区域自适应
		RelativeLayout topBar = (RelativeLayout) requireView().findViewById(R.id.home_topbar_layout);
		LinearLayout.LayoutParams paras = (LinearLayout.LayoutParams) topBar.getLayoutParams();
		// Height becomes the top bar dimension plus the status bar height, and the top padding
		// equals the status bar height, so the bar's content sits below the status bar.
		paras.height = AppUtils.getDimensionPixels(R.dimen.top_bar_h) + DeviceInfo.getStatusBarHeight(getActivity());
		topBar.setPadding(0, DeviceInfo.getStatusBarHeight(getActivity()), 0, 0);

		// 练歌图标
		ktvTvIcon = (ImageView) requireView().findViewById(R.id.ktv_tv);
		// 我的作品图标
		myProductionTvIcon = (ImageView) requireView().findViewById(R.id.my_production_tv);

		// 添加点击监听
		ktvTvIcon.setOnClickListener(this);
		myProductionTvIcon.setOnClickListener(this);
		requireView().findViewById(R.id.ktv_layout).setOnClickListener(this);
		// The icons and their surrounding layouts all lead to the same onClick handling.
		requireView().findViewById(R.id.my_production_layout).setOnClickListener(this);

		// 刷新标签图标
		updateTabIcons();
	}

	/**
	 * 转发透明度变化
	 */
	@Override
	public void setBackgroundAlpha(float arg0) {
		// Dropped when no callback has been set.
		if (callback != null) {
			callback.setBottomBarAlpha(arg0);
		}
	}

	/**
	 * 转发选中数量变化
	 */
	@Override
	public void onSelectionChanged(int currentSelection, int totalCount) {
		if (callback != null) {
			callback.onSelectionChanged(currentSelection, totalCount);
		}
	}

	/**
	 * 转发选中数量变化
	 */
	@Override
	public void onCountChanged(int currentSelection, int totalCount) {
		// Ends in the same callback method as onSelectionChanged, so the host sees one selection
		// stream whichever child page reports it.
		if (callback != null) {
			callback.onSelectionChanged(currentSelection, totalCount);
		}
	}

	/**
	 * 删除选中项
	 */
	public void onDeleteClicked() {
		// Any other child type, or a null child, makes this a no-op; the same pattern holds for
		// the other forwarding methods.
		if (currentChildFragment != null && currentChildFragment instanceof DownloadedSongsFragment) {
			((DownloadedSongsFragment) currentChildFragment).deleteChecked();
		} else if (currentChildFragment != null && currentChildFragment instanceof MyProductionFragment) {
			((MyProductionFragment) currentChildFragment).onDeleteClick();
		}
	}

	/**
	 * 完成编辑回调处理 Fragment选择状态重置
	 */
	public void onFinishClicked() {
		if (currentChildFragment != null && currentChildFragment instanceof DownloadedSongsFragment) {
			((DownloadedSongsFragment) currentChildFragment).resetSelectionState();
		} else if (currentChildFragment != null && currentChildFragment instanceof MyProductionFragment) {
			((MyProductionFragment) currentChildFragment).exitEditMode();
		}
	}

	/**
	 * 转发 Activity 返回结果至我的作品页面
	 */
	public void forwardActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the productions page receives activity results; on the practice tab they are not
		// passed on.
		if (currentChildFragment != null && currentChildFragment instanceof MyProductionFragment) {
			((MyProductionFragment) currentChildFragment).onActivityResultHandled(requestCode, resultCode, data);
		}
	}

	/**
	 * 我的作品回调
	 */
	@Override
	public void setAlpha(float arg0) {
		if (callback != null) {
			callback.setBottomBarAlpha(arg0);
		}
	}

	/**
	 * 转发新的 intent 至我的作品页面
	 */
	public void forwardNewIntent(Intent intent) {
		// Only the productions page receives new intents.
		if (currentChildFragment != null && currentChildFragment instanceof MyProductionFragment) {
			((MyProductionFragment) currentChildFragment).onShareIntent(intent);
		}
	}

	/**
	 * 转发 touch 事件至当前子页面
	 */
	public void forwardTouchEvent(MotionEvent ev) {
		if (currentChildFragment != null && currentChildFragment instanceof DownloadedSongsFragment) {
			((DownloadedSongsFragment) currentChildFragment).forwardTouch(ev);
		} else if (currentChildFragment != null && currentChildFragment instanceof MyProductionFragment) {
			((MyProductionFragment) currentChildFragment).handleTouchEvent(ev);
		}
	}

	/**
	 * 手动选择TAB 展示对应的 Fragment
	 */
	@Override
	public void onClick(View v) {
		// Stays null for views other than the four tab views, and also when no child can be read.
		Fragment fragment = null;
		if (v.getId() == R.id.ktv_tv
				|| v.getId() == R.id.ktv_layout) {
			currentTab = ktvTabId;
			NavHostFragment listFragment =
					(NavHostFragment)getChildFragmentManager().findFragmentById(R.id.fragmentContainerView);
			if (listFragment != null && listFragment.getNavController() != null) {
				listFragment.getNavController().popBackStack();
				listFragment.getNavController().navigate(R.id.KTVFragment);
			}
			// Runs the pending navigation so that the page just navigated to appears in the child
			// list read next.
			listFragment.getChildFragmentManager().executePendingTransactions();
			if (listFragment.getChildFragmentManager() != null) {
				fragment =
						listFragment.getChildFragmentManager().getFragments().get(0);
			}
		} else if (v.getId() == R.id.my_production_tv
				|| v.getId() == R.id.my_production_layout) {
			currentTab = myProductionTabId;
			// Without a logged-in user, login is started for result with code 200 and the click
			// ends here; currentTab has already changed, but lastTab, the icons and
			// currentChildFragment keep their old values.
			if (!AccountDbManager.getInstance().hasLoginUser()) {
				AppLog.logKlog("NewLoginStateCheck    manger.startActivityForResult   getActivity()  " + getActivity());
				LoginLauncher loginLauncher = new LoginLauncher(getActivity());
				loginLauncher.putExtra("start_activity_state", Boolean.TRUE);
				loginLauncher.startForResult(true, 200);
				return;
			}
			NavHostFragment listFragment =
					(NavHostFragment)getChildFragmentManager().findFragmentById(R.id.fragmentContainerView);
			if (listFragment != null && listFragment.getNavController() != null) {
				listFragment.getNavController().popBackStack();
				listFragment.getNavController().navigate(R.id.myProductionFragment);
			}
			listFragment.getChildFragmentManager().executePendingTransactions();
			if (listFragment.getChildFragmentManager() != null) {
				fragment =
						listFragment.getChildFragmentManager().getFragments().get(0);
			}
			// The productions page found after navigation is given this fragment as its listener
			// on each click.
			if (fragment instanceof MyProductionFragment) {
				((MyProductionFragment)fragment).setProductionListener(this);
			}
		}

		// Clicking the selected tab still re-navigates above. It keeps the new child page and
		// returns here without updating the selection state or the icons.
		if (lastTab == currentTab) {
			currentChildFragment = fragment;
			return;
		}
		// On a real tab change the host is asked to reset its edit-mode state, and the icons are
		// redrawn for the new tab.
		lastTab = currentTab;
		currentChildFragment = fragment;
		if (callback != null) {
			callback.resetSelection();
		}
		updateTabIcons();
	}

	/**
	 * 创建布局并添加导航容器
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view =
				inflater.inflate(R.layout.home_ksong_fragment_layout, container, false);

		// Reuses a nav host the child fragment manager already holds; otherwise one is created
		// with the inner graph.
		NavHostFragment navHostFragment =
				(NavHostFragment)getChildFragmentManager().findFragmentById(R.id.fragmentContainerView);

		if (navHostFragment == null) {
			navHostFragment =
					NavHostFragment.create(R.xml.home_k_song_fragment_navigation);
			// commitNow attaches the nav host at once, so its child fragment manager can be read
			// just below.
			getChildFragmentManager().beginTransaction()
					.add(R.id.fragmentContainerView, navHostFragment)
					.commitNow();
		}

		if (navHostFragment != null && navHostFragment.getChildFragmentManager() != null) {
			// Starts as the page the nav host shows first. If nothing is found it stays null, and
			// forwarding does nothing until a tab click sets it.
			navHostFragment.getChildFragmentManager().executePendingTransactions();
			currentChildFragment =
					navHostFragment.getChildFragmentManager().getPrimaryNavigationFragment();
		}
		return view;
	}

	/**
	 * 重置标签状态并初始化控件
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Each new view starts in the practice tab state, which initViews then uses to draw the
		// icons.
		currentTab = ktvTabId;
		lastTab = ktvTabId;
		// 初始化View
		initViews();
	}

	/**
	 * 向当前子页面推送全选/反选
	 */
	public void onSelectAllChanged(boolean ifAll) {
		// ifAll is the host's current allSelected value; the child page decides how to apply it.
		if (currentChildFragment != null && currentChildFragment instanceof DownloadedSongsFragment) {
			((DownloadedSongsFragment) currentChildFragment).selectAll(ifAll);
		} else if (currentChildFragment != null && currentChildFragment instanceof MyProductionFragment) {
			((MyProductionFragment) currentChildFragment).selectAll(ifAll);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 退出销毁
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 退出销毁 Fragment
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * 设置页面回调
	 */
	public void setCallback(Callback callback) {
		// HomeActivity calls this from refreshCurrentFragment on each destination change.
		this.callback = callback;
	}
}
