/*
 * A ListView with a pull-down refresh header that sits hidden above the first row, pushed up by
 * negative top padding. onTouchEvent tracks a drag that begins at the top of the list and moves
 * state among idle, pull-down, release-to-refresh and refreshing, and updateHeaderState restyles
 * the header after each change. Releasing past the threshold calls the OnRefreshListener and
 * stores the refresh time under refreshTimePrefName. The caller must then call onRefreshComplete
 * to hide the header again. Setting a listener turns refreshing on; until then, touches pass
 * straight to ListView.
 */
package com.app.hero.ui.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.util2.AppUtils;
import app.util2.DeviceInfo;
import app.util2.PrefsHelper;

/**
 * 本类可向用户提供一个能下拉出现标题的ListView
 * 该listview会在listview的顶部显示一个标题栏，并带有”下拉刷新“等提示
 * 该类为继承自ListView的ViewGroup
 */
public class PullListView extends ListView implements AbsListView.OnScrollListener {

	private final String listTag = "listview";
    /**
     * State codes kept in state; updateHeaderState switches on them, so each needs a distinct
     * value.
     */
    private final int stateIdle = 3;
    private final int stateLocked =4;
    private final int stateRefreshing = 2;
    private final int statePullDown = 1;
    private final int stateReleaseToRefresh = 0;

	private LinearLayout headerLayout;
	private LayoutInflater inflater;

	private ImageView arrowImageView;
	private View progressBar;
	private TextView tipsTextView;
    private RotateAnimation flipUpAnimation, flipDownAnimation;
	private TextView lastUpdatedTextView;
	/**
	 * Set when the drag enters release-to-refresh. If the drag then falls back to pull-down,
	 * updateHeaderState sees it, plays flipDownAnimation to turn the arrow back, and clears it.
	 */
	private boolean released;
	/**
	 * Measured header height in pixels. It is both the offset that hides the header and the pull
	 * threshold.
	 */
	private int headerHeight;
	private int headerWidth;

	private int state;
	private OnRefreshListener refreshListener;

    /** 是否允许刷新 */
	private boolean refreshEnabled;

	/**
	 * First visible row as of the last scroll state change; a touch starts tracking only when this
	 * is 0.
	 */
	private int firstVisible;
	/**
	 * Y position where tracking began; all pull distances are measured from it.
	 */
	private int touchStartY;
	private boolean touchStarted;

    private String refreshTimePrefName = null;


	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader(context);
	}



    /**
     * 这里是更新设置将要显示的效果，例如箭头图片的变化，提醒语句等
     */
    private void updateHeaderState() {
        // Only the views change here, so callers set state first.
        switch (state) {
            case stateIdle:
                // Negative top padding equal to the header height pushes the whole header above
                // the top of the list.
                headerLayout.setPadding(0, headerHeight * -1, 0, 0);
                progressBar.setVisibility(View.GONE);
                arrowImageView.clearAnimation();
                arrowImageView.setImageResource(R.drawable.arrow_down);
                tipsTextView.setText(AppUtils.getStringRes(R.string.head_lastUpdatedTextView_str));
                break;

            case stateLocked:
                break;

            case stateRefreshing:
                headerLayout.setPadding(0, 0, 0, 0);
                progressBar.setVisibility(View.VISIBLE);
                arrowImageView.setVisibility(View.GONE);
                arrowImageView.clearAnimation();
                tipsTextView.setText(AppUtils.getStringRes(R.string.loading));
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                break;

            case statePullDown:
                progressBar.setVisibility(View.GONE);
                tipsTextView.setVisibility(View.VISIBLE);
                // Shows the stored last refresh time, and the current time is passed as the
                // default for when none is stored.
                final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd  HH:mm");

                final String time = sdf.format(new Date());

                lastUpdatedTextView.setVisibility(View.VISIBLE);
                lastUpdatedTextView.setText(AppUtils.getStringRes(R.string.head_lastUpdatedTextView_str) + "  "+
                        PrefsHelper.getStringPref(refreshTimePrefName, time));
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.VISIBLE);
                if (released) {
                    released = false;
                    arrowImageView.clearAnimation();
                    arrowImageView.startAnimation(flipDownAnimation);
                    tipsTextView.setText(AppUtils.getStringRes(R.string.head_lastUpdatedTextView_str));
                } else {
                    tipsTextView.setText(AppUtils.getStringRes(R.string.head_lastUpdatedTextView_str));
                }
                break;

            case stateReleaseToRefresh:
                arrowImageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                tipsTextView.setVisibility(View.VISIBLE);
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.startAnimation(flipUpAnimation);
                tipsTextView.setText(AppUtils.getStringRes(R.string.relase_update));
                break;
        }
    }

    /** 测量HeaderLayout的宽度和高度，初始化刷新头文件 */
	@SuppressLint("NewApi")
	private void initHeader(Context context) {
		// Over-scroll effects are turned off on API levels that have them.
		if ((DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD))
			setOverScrollMode(OVER_SCROLL_NEVER);

		inflater = LayoutInflater.from(context);
		headerLayout = (LinearLayout) inflater.inflate(R.layout.head, null);

		arrowImageView = (ImageView) headerLayout.findViewById(R.id.head_arrowImageView);
		arrowImageView.setMinimumWidth(70);
		arrowImageView.setMinimumHeight(50);
        progressBar = headerLayout.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headerLayout.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headerLayout.findViewById(R.id.head_lastUpdatedTextView);

        final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd  HH:mm");

        final String time = sdf.format(new Date());
        lastUpdatedTextView.setText(AppUtils.getStringRes(R.string.head_lastUpdatedTextView_str) + "  "+
                PrefsHelper.getStringPref(refreshTimePrefName, time));


		// The header is measured before any layout pass, so its height is known now for hiding it
		// and for the pull threshold.
		measureView(headerLayout);
		headerHeight = headerLayout.getMeasuredHeight();
        headerWidth = headerLayout.getMeasuredWidth();

		headerLayout.setPadding(0, -1 * headerHeight, 0, 0);
		headerLayout.invalidate();

		// Added as a non-selectable header row.
		addHeaderView(headerLayout, null, false);
		setOnScrollListener(this);

        // The arrow turns 180 degrees about its own centre, and fillAfter keeps the final angle
        // after the animation ends.
        flipUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setInterpolator(new LinearInterpolator());
        flipUpAnimation.setDuration(250);
        flipUpAnimation.setFillAfter(true);

        flipDownAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setInterpolator(new LinearInterpolator());
        flipDownAnimation.setDuration(200);
        flipDownAnimation.setFillAfter(true);
		
		state = stateIdle;
		refreshEnabled = false;
	}

	/**
	 * The width spec comes from a parent spec of 0 and the layout width. The height is exact when
	 * the layout gives a positive height and unspecified otherwise, so a wrap_content header
	 * reports its natural height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * 执行刷新，该方法将激活 OnRefreshListener
	 */
	private void triggerRefresh() {
		// Nothing happens without a listener, and the time is stored only after onRefresh returns.
		if (refreshListener != null) {
			refreshListener.onRefresh();
            final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd  HH:mm");
            final String time = sdf.format(new Date());
            PrefsHelper.putStringPref(refreshTimePrefName, time);
		}
	}

	/** 在刷新完毕后请请一定要调用该方法， 让header回复至初始状态 */
	public void onRefreshComplete() {
        // Returning to idle hides the header and stops the spinner; until then, touch moves and
        // releases are ignored.
        state = stateIdle;
		updateHeaderState();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
       // With refresh off, every touch goes straight to ListView.
       if (!refreshEnabled)
		return super.onTouchEvent(event);

       int em = event.getAction();
       switch (em) {
		case MotionEvent.ACTION_DOWN:
			// Tracking starts only when the list was at the top; otherwise the first move made at
			// the top starts it.
			if (firstVisible == 0 && !touchStarted) {
				touchStarted = true;
				touchStartY = (int) event.getY();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			int y = (int) event.getY();
			if (firstVisible == 0 && !touchStarted) {
				touchStarted = true;
				touchStartY = y;
			}
			// Pulls are ignored while a refresh runs and while row 0 is not the first visible row.
			if (state != stateRefreshing && touchStarted && state != stateLocked && getFirstVisiblePosition() == 0) {
				if (state == stateReleaseToRefresh) {
					// The pull distance is a third of the finger travel. Dropping under the
					// threshold goes back to pull-down, and moving up past the start point goes
					// back to idle.
					if (((y - touchStartY) / 3 < headerHeight) && (y - touchStartY) > 0) {
						state = statePullDown;
						updateHeaderState();
					}
					else if (y - touchStartY <= 0) {
						state = stateIdle;
						updateHeaderState();
					}
				}
				// These checks run in sequence, so one move can pass through several states. With
				// headerHeight 60, a travel of 180 gives 180/3 = 60, which reaches the threshold
				// and switches to release-to-refresh.
				if (state == statePullDown) {
					setSelection(0);
					if (((y - touchStartY) / 3) >= headerHeight) {
						state = stateReleaseToRefresh;
						released = true;
						updateHeaderState();
					}
					else if (y - touchStartY <= 0) {
						state = stateIdle;
						updateHeaderState();
					}
				}
				// Idle becomes pull-down on any downward travel, and the threshold is checked on
				// the next move.
				if (state == stateIdle) {
					if (y - touchStartY > 0) {
						state = statePullDown;
						updateHeaderState();
					}
				}

				// The header follows a third of the travel: with headerHeight 60 and travel 90,
				// the padding is 30 - 60 = -30, so half the header shows.
				if (state == statePullDown) {
					headerLayout.setPadding(0, ((y - touchStartY) / 3) + (-1 * headerHeight), 0, 0);
				}
				if (state == stateReleaseToRefresh) {
					headerLayout.setPadding(0, ((y - touchStartY) / 3) - headerHeight, 0, 0);

				}
			}
			break;

		case MotionEvent.ACTION_UP:
			// A release under the threshold hides the header; a release past it shows the spinner
			// and calls the listener.
			if (state != stateRefreshing && state != stateLocked && getFirstVisiblePosition() == 0) {
				if (state == statePullDown) {
                    state = stateIdle;
					updateHeaderState();
				}
				if (state == stateReleaseToRefresh) {
                    state = stateRefreshing;
					updateHeaderState();
					triggerRefresh();
				}
			}
			// Cleared on lift, so the next gesture records a new start point.
			touchStarted = false;
			released = false;
		}

		// ListView still gets every event, so the list keeps scrolling normally.
		return super.onTouchEvent(event);		
	}

	/**
	 * 设置刷新监听器，当用户完成下拉操作时，事件将被调用
	 * 
	 * @param refreshListener
	 */
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		// Registering a listener also turns refreshing on.
		this.refreshListener = refreshListener;
		refreshEnabled = true;
	}

    public void setRefreshEnabled(boolean refreshEnabled)
    {
        this.refreshEnabled = refreshEnabled;
    }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {		
		// Only scroll state changes update firstVisible, because onScroll does nothing.
		firstVisible = view.getFirstVisiblePosition();
	}

	/** 当刷新发生时的监听器 */
	public interface OnRefreshListener {
		/**
		 * 该方法将在用户完成下拉操作时被回调
		 */
		void onRefresh();
	}

    public void setRefreshTimeSharePreferenceName(String SPName)
    {
        // Key under which triggerRefresh stores the last refresh time and the header reads it. The
        // constructor has already read it once before this can be called.
        refreshTimePrefName = SPName;
    }
}
