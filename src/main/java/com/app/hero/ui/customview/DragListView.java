/*
 * A ListView whose rows the user can reorder by dragging a handle. A touch down near a row's
 * handle snapshots that row into a bitmap and shows it as a floating translucent window through
 * WindowManager, while the adapter hides the original row. Each move then repositions the floating
 * image, auto-scrolls in the top or bottom third, and has the adapter exchange items step by step
 * while passed rows slide by one row pitch. Up or cancel removes the image, resets the direction
 * state and marks the drag finished. getAdapter must return a DragListAdapter, since every adapter
 * call casts to it.
 */
package com.app.hero.ui.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;

import com.app.hero.ui.R;

import widget.DragListAdapter;
import widget.DragHolder;

import app.util2.DeviceInfo;

public class DragListView extends ListView {

	/**
	 * Position where the current drag began; the row animation logic compares it with newPosition
	 * to decide whether a passed row moves on or slides back.
	 */
	private int startPosition;
	private int currentPosition;
	/**
	 * Position the dragged item now occupies; updateDragPosition moves it one row per loop step
	 * until it reaches the row under the finger.
	 */
	private int draggedPosition;
	private int targetPosition;
	private int scrollSpeed = 0;
	private int lastSwapPosition;
	private int prevSwapPosition;
	private int savedFirstVisible;

	/**
	 * Distance from the touch point to the top of the touched row, so the floating image keeps the
	 * same spot under the finger.
	 */
	private int touchOffset;
	/**
	 * Raw screen Y minus view-local Y at touch down; adding it turns list coordinates into the
	 * window coordinates of the floating image.
	 */
	private int screenOffset;
	/**
	 * Pitch between the first two visible rows, measured once; stays 0 if fewer than two rows were
	 * laid out when measured, and then rows animate by 0.
	 */
	private int itemSpacing = 0;

	/**
	 * Set on the first measurement, so spacing and scroll bounds are never measured again, even
	 * after a resize.
	 */
	private boolean spacingReady = false;
	private boolean movingDown = true;
	private boolean locked;

	/**
	 * -1 before a drag's first step, 0 after a downward step, 1 after an upward one; stopDrag puts
	 * it back to -1.
	 */
	private int moveDirection = -1;
	/**
	 * Top and bottom thirds of the list height that trigger auto-scroll; set together with
	 * itemSpacing.
	 */
	private int upperBound;
	private int lowerBound;

	private boolean dragEnabled = true;
	/**
	 * While true, a touch down does not start a drag.
	 */
	private boolean pendingDrop = false;
	private boolean touchBlocked = false;
	private boolean scrolling = false;

	private int touchSlop;
	private DragHolder dragHolder;

	private ViewGroup dragItemView = null;
	private ImageView dragView;

	private WindowManager windowManager;
	private WindowManager.LayoutParams dragParams;

	@SuppressLint("NewApi")
	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setLayerType(View.LAYER_TYPE_HARDWARE, null);

		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		dragHolder = new DragHolder();

		initViews();
	}

	private void disableDragMode() {
		DragListAdapter adapter = (DragListAdapter) getAdapter();
		adapter.setDragFinished(false);
	}

	private void initViews() {
		if (DeviceInfo.getSdkVersion() >= 9) {
			this.setOverScrollMode(OVER_SCROLL_NEVER);
		}

		windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
	}

	/**
	 * Equal positions are skipped, so the adapter only sees real exchanges.
	 */
	private void moveItem(int from, int to) {
		DragListAdapter adapter = (DragListAdapter) getAdapter();

		if (from != to) {
			adapter.exchange(from, to);
		}
	}

	/**
	 * For a 900px tall list, upperBound is 300 and lowerBound 600; two rows whose screen tops are
	 * 120 and 270 give itemSpacing 150.
	 */
	private void getSpacing() {
		spacingReady = true;

		upperBound = getHeight() / 3;
		lowerBound = getHeight() * 2 / 3;

		int[] firstPosition = new int[2];
		int[] secondPosition = new int[2];
		ViewGroup firstChild = (ViewGroup) getChildAt(0);
		ViewGroup secondChild = (ViewGroup) getChildAt(1);
		if (firstChild != null) {
			firstChild.getLocationOnScreen(firstPosition);

			if (secondChild != null) {
				secondChild.getLocationOnScreen(secondPosition);

				itemSpacing = Math.abs(secondPosition[1] - firstPosition[1]);
			}
		}
	}

	/**
	 * Position -1 clears the hidden row and the refresh draws every row again.
	 */
	private void finishDrag(int isUp, int y) {
		DragListAdapter adapter = (DragListAdapter) getAdapter();
		adapter.setHiddenPosition(-1);
		adapter.setDragFinished(true);
		adapter.notifyDataSetChanged();

	}

	/**
	 * Not focusable and not touchable, so touch events keep reaching the list while the image
	 * floats above it.
	 */
	private void showDragImage(Bitmap bitmap, int y) {
		dragParams = new WindowManager.LayoutParams();
		dragParams.gravity = Gravity.TOP;
		dragParams.x = 0;
		// y - touchOffset is the row top in list coordinates; screenOffset shifts it to screen
		// coordinates.
		dragParams.y = y - touchOffset + screenOffset;

		dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		dragParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		dragParams.windowAnimations = 0;

		dragParams.alpha = 0.8f;
		dragParams.format = PixelFormat.TRANSLUCENT;

		ImageView iv = new ImageView(getContext());
		iv.setImageBitmap(bitmap);
		windowManager.addView(iv, dragParams);

		dragView = iv;
	}

	// Swaps the dragged item step by step towards the row under y and
	// animates each row that is passed over.
	private void updateDragPosition(int y) {
		DragListAdapter adapter = (DragListAdapter) getAdapter();

		int newPosition = pointToPosition(0, y);

		if (newPosition != ListView.INVALID_POSITION
				&& newPosition != draggedPosition) {

			savedFirstVisible = getFirstVisiblePosition();

			currentPosition = newPosition;
			moveItem(draggedPosition, newPosition);
			// Dragging from position 2 onto row 5 gives moveSteps 3: the loop runs three times,
			// draggedPosition goes 2, 3, 4, 5, and one row animates per step.
			int moveSteps = newPosition - draggedPosition;

			int increment = 1;
			int absSteps = Math.abs(moveSteps);

			for (int i = increment; i <= absSteps; ++i) {
				int offset = 0;

				if (moveSteps > 0) {

					// The first step of a drag only fixes the direction; turning back from upward
					// (1) flips movingDown so the passed row slides back instead.
					if (moveDirection == -1) {
						moveDirection = 0;
						movingDown = true;
					}

					if (moveDirection == 1) {
						lastSwapPosition = newPosition;
						moveDirection = 0;
						movingDown = !movingDown;
					}

					// targetPosition is the row to animate; when movingDown is false and the start
					// lies below newPosition, the row at draggedPosition itself is animated back.
					if (movingDown) {
						targetPosition = draggedPosition + 1;
					} else if (startPosition < newPosition) {
						targetPosition = draggedPosition + 1;
						movingDown = !movingDown;
					} else {
						targetPosition = draggedPosition;
					}

					// Rows passed while dragging down shift up by one pitch.
					offset = -itemSpacing;
					++draggedPosition;

				} else {

					if (moveDirection == -1) {
						moveDirection = 1;
						movingDown = true;
					}

					if (moveDirection == 0) {
						prevSwapPosition = newPosition;
						moveDirection = 1;
						movingDown = !movingDown;
					}

					if (movingDown) {
						targetPosition = draggedPosition - 1;
					} else if (startPosition > newPosition) {
						targetPosition = draggedPosition - 1;
						movingDown = !movingDown;
					} else {
						targetPosition = draggedPosition;
					}

					// Rows passed while dragging up shift down by one pitch.
					offset = itemSpacing;
					--draggedPosition;

				}

				// The adapter receives pitch and direction for each step, so its rows can match
				// the animation state.
				adapter.setItemHeight(itemSpacing);
				adapter.setMovingDown(movingDown);
				adapter.setMoveDirection(moveDirection);

				// Children are indexed from the first visible row, so the adapter position is
				// converted to a child index.
				ViewGroup movedChild = (ViewGroup) getChildAt(targetPosition
						- getFirstVisiblePosition());

				Animation moveAnimation = null;

				if (movingDown) {
					moveAnimation = createMoveInAnimation(0, offset);
				} else {
					moveAnimation = createMoveOutAnimation(0, -offset);
				}

				movedChild.startAnimation(moveAnimation);
			}
		}
	}

	// Scrolls the list while the finger is in the top or bottom third.
	public void autoScroll(int y) {

		if (y < upperBound) {
			// Speed grows with depth into the zone: upperBound 300 and y 100 give (200)/10+1 = 21.
			scrollSpeed = (upperBound - y) / 10 + 1;

		} else if (y > lowerBound) {
			// lowerBound 600 and y 800 give -(201)/10 = -20, since integer division truncates
			// toward zero.
			scrollSpeed = -(y - lowerBound + 1) / 10;
		} else {
			scrolling = false;
			scrollSpeed = 0;
		}

		View child = getChildAt(currentPosition
				- getFirstVisiblePosition());

		// Scrolling happens by placing currentPosition at its present top plus the speed; speed 0
		// leaves the list still.
		int newTopY = child.getTop() + scrollSpeed;
		setSelectionFromTop(currentPosition, newTopY);

	}

	/**
	 * Moves a view from its place to an absolute offset over 200 ms; fill-after keeps it at that
	 * offset.
	 */
	public Animation createMoveInAnimation(int xOffset, int yOffset) {

		TranslateAnimation moveAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, xOffset,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, yOffset);

		moveAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		moveAnimation.setFillAfter(true);
		moveAnimation.setDuration(200);
		moveAnimation.setInterpolator(new AccelerateInterpolator());
		return moveAnimation;
	}

	/**
	 * Starts the view at an absolute offset and brings it back to its own place over 200 ms.
	 */
	public Animation createMoveOutAnimation(int xOffset, int yOffset) {

		TranslateAnimation moveAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, xOffset, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.ABSOLUTE, yOffset, Animation.RELATIVE_TO_SELF, 0.0f);

		moveAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		moveAnimation.setFillAfter(true);
		moveAnimation.setDuration(200);
		moveAnimation.setInterpolator(new AccelerateInterpolator());

		return moveAnimation;
	}

	/**
	 * The image follows the finger only while its top stays at or below the list top, turning
	 * fully opaque once moving; auto-scroll runs on every move.
	 */
	public void moveDragView(int y) {

		int top = y - touchOffset;

		if (dragView != null && (y - touchOffset >= 0)) {
			dragParams.alpha = 1.0f;
			dragParams.y = top + screenOffset;
			windowManager.updateViewLayout(dragView, dragParams);
		}

		autoScroll(y);
	}

	/**
	 * Collapses the view to zero size around its centre and keeps it so.
	 */
	public Animation getScaleAnimation() {
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 0.0f, 0.0f,
				0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);

		scaleAnimation.setFillAfter(true);
		return scaleAnimation;
	}

	/**
	 * Removes the floating image and puts the direction state back to its pre-drag values before
	 * telling the adapter the drag stopped.
	 */
	public void stopDrag() {
		pendingDrop = false;

		if (dragView != null) {
			windowManager.removeView(dragView);
			dragView = null;
		}

		movingDown = true;
		moveDirection = -1;
		DragListAdapter adapter = (DragListAdapter) getAdapter();
		adapter.setMoveDirection(moveDirection);
		adapter.onDragStopped();

	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// Only a fresh touch down, with no lock, pending drop or block, can start a drag.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && !locked
				&& !pendingDrop && !touchBlocked) {

			int x = (int) ev.getX();

			int y = (int) ev.getY();

			currentPosition = pointToPosition(x, y);

			startPosition = currentPosition;
			draggedPosition = currentPosition;

			// A touch outside any row falls back to normal list handling.
			if (currentPosition == INVALID_POSITION) {
				return super.onInterceptTouchEvent(ev);
			}

			// Measured at the first touch, when rows are already laid out.
			if (!spacingReady) {
				getSpacing();
			}

			ViewGroup itemView = (ViewGroup) getChildAt(currentPosition
					- getFirstVisiblePosition());

			DragListAdapter adapter = (DragListAdapter) getAdapter();
			dragHolder.item = adapter.getItem(currentPosition);

			// A touch at y 250 on a row whose top is 200 gives touchOffset 50.
			touchOffset = y - itemView.getTop();

			screenOffset = (int) (ev.getRawY() - y);

			View dragHandle = itemView
					.findViewById(R.id.drag_list_item_image);
			if (dragHandle != null) {

				// Dragging starts only when touching near the handle image.
				if (x > dragHandle.getLeft() - 20) {

					dragItemView = itemView;
					// The cache is rebuilt after the translucent background is set, so the
					// snapshot shows the row highlighted.
					dragItemView.destroyDrawingCache();
					dragItemView.setDrawingCacheEnabled(true);
					dragItemView.setBackgroundColor(0x55FFFFFF);

					Bitmap bm = Bitmap.createBitmap(dragItemView
							.getDrawingCache(true));

					disableDragMode();
					// The original row is hidden while its image floats.
					adapter.setHiddenPosition(startPosition);
					adapter.notifyDataSetChanged();

					showDragImage(bm, y);
					pendingDrop = false;

					adapter.onDragStarted();

				}
			}

			// A handled touch down is not intercepted; later moves reach onTouchEvent once
			// dragView exists.
			return false;
		}

		return super.onInterceptTouchEvent(ev);
	}

	public boolean onTouchEvent(MotionEvent ev) {

		// Events are consumed only during a drag and while unlocked.
		if (dragView != null && currentPosition != INVALID_POSITION && !locked) {
			int y;

			switch (ev.getAction()) {

			case MotionEvent.ACTION_MOVE:
				y = (int) ev.getY();

				moveDragView(y);
				updateDragPosition(y);
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				y = (int) ev.getY();

				// stopDrag removes the image and calls onDragStopped before drop marks the drag
				// finished and refreshes.
				stopDrag();
				drop(y);
				break;

			}

			return true;
		}

		return super.onTouchEvent(ev);
	}

	public void drop(int y) {
		finishDrag(0, y);
	}

	/**
	 * While locked, no drag starts and the events of an ongoing drag go to normal list handling.
	 */
	public void setLock(boolean l) {
		locked = l;
	}

}
