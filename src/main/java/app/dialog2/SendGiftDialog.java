/*
 * Full-screen dialog that shows two to five users in fixed seats so that one can be picked as a
 * gift recipient, and reports each new pick through OnGiftSelectListener. setUsers must run before
 * show: it keeps at most the first five users, and show resets the pick to seat 1, lays out the
 * seats and binds each user's head, car image and name. Seat views are held in five parallel
 * lists, filled lazily from the layout, where index 0 to 4 stands for seat 1 to 5. With four users
 * the third seat is hidden, so seats 4 and 5 show users 3 and 4, and the index is remapped when
 * the pick is reported.
 */
package app.dialog2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.gift2.UserInfo2;
import app.image.ImageLoader;
import app.ui.dialog.CustomDialog;
import app.util2.DataCacheUtil;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.customview.MyCircleImageView;

import java.util.ArrayList;

/**
 * 送礼物选择人弹窗.
 */
public class SendGiftDialog extends CustomDialog implements View.OnClickListener {

	/**
	 * Equals users.size() after setUsers, or 0 when the list is null.
	 */
	private int userCount = 0;
	/**
	 * A 1-based seat number, not a list index; seat 1 is the default pick.
	 */
	private int selectedIndex = 1;
	private ArrayList<UserInfo2> users = null;
	private ArrayList<ImageView> carImages = null;
	private ArrayList<ImageView> selectViews = null;
	private ArrayList<TextView> nameViews = null;
	private ArrayList<LinearLayout> userLayouts = null;
	private ArrayList<MyCircleImageView> headViews = null;
	private OnGiftSelectListener listener;

	public interface OnGiftSelectListener {
		void onGiftSelected(String userId, String userName);
	}

	public SendGiftDialog(Activity activity, OnGiftSelectListener listener) {
		super(activity, R.style.myDialogTheme);
		this.listener = listener;
	}

	private void initCarImages() {
		if (carImages==null) {
			carImages = new ArrayList<ImageView>();
			carImages.add((ImageView)findViewById(R.id.iv_carImage1));
			carImages.add((ImageView)findViewById(R.id.iv_carImage2));
			carImages.add((ImageView)findViewById(R.id.iv_carImage3));
			carImages.add((ImageView)findViewById(R.id.iv_carImage4));
			carImages.add((ImageView)findViewById(R.id.iv_carImage5));
		}
	}

	/**
	 * The view lists are built only for 2 to 5 users, and fillUsers checks the same range, so it
	 * never reads the lists when they were not built. With 4 users, seats 1, 2, 4 and 5 become
	 * visible and clickable; with 3 users, seats 1 to 3 are shown and seats 4 and 5 are hidden.
	 */
	private void updateSeatLayout(int count) {
		if (count < 2 || count > 5) return;
		initViews();
		if (count == 4) { // 隐藏第3个
			for (int i = 0; i < 5; i++) {
				if (i == 2) {
					userLayouts.get(i).setVisibility(View.GONE);
				} else {
					userLayouts.get(i).setVisibility(View.VISIBLE);
					userLayouts.get(i).setOnClickListener(this);
				}
			}
		} else {
			for (int i = 0; i < count; i++) {
				userLayouts.get(i).setVisibility(View.VISIBLE);
				userLayouts.get(i).setOnClickListener(this);
			}
			for (int i = count; i < 5; i++) {
				userLayouts.get(i).setVisibility(View.GONE);
			}
		}
	}

	private void initHeadViews() {
		if (headViews==null) {
			headViews = new ArrayList<MyCircleImageView>();
			headViews.add((MyCircleImageView)findViewById(R.id.ivHead1));
			headViews.add((MyCircleImageView)findViewById(R.id.ivHead2));
			headViews.add((MyCircleImageView)findViewById(R.id.ivHead3));
			headViews.add((MyCircleImageView)findViewById(R.id.ivHead4));
			headViews.add((MyCircleImageView)findViewById(R.id.ivHead5));
		}
	}

	private void initUserLayouts() {
		if (userLayouts==null) {
			userLayouts = new ArrayList<LinearLayout>();
			userLayouts.add((LinearLayout)findViewById(R.id.user_layout1));
			userLayouts.add((LinearLayout)findViewById(R.id.user_layout2));
			userLayouts.add((LinearLayout)findViewById(R.id.user_layout3));
			userLayouts.add((LinearLayout)findViewById(R.id.user_layout4));
			userLayouts.add((LinearLayout)findViewById(R.id.user_layout5));
		}
	}

	private void initViews() {
		initUserLayouts();
		initHeadViews();
		initNameViews();
		initSelectViews();
		initCarImages();
	}

	private void initNameViews() {
		if (nameViews==null) {
			nameViews = new ArrayList<TextView>();
			nameViews.add((TextView)findViewById(R.id.tv_userName1));
			nameViews.add((TextView)findViewById(R.id.tv_userName2));
			nameViews.add((TextView)findViewById(R.id.tv_userName3));
			nameViews.add((TextView)findViewById(R.id.tv_userName4));
			nameViews.add((TextView)findViewById(R.id.tv_userName5));
		}
	}

	private void initSelectViews() {
		if (selectViews==null) {
			selectViews = new ArrayList<ImageView>();
			selectViews.add((ImageView)findViewById(R.id.iv_select1));
			selectViews.add((ImageView)findViewById(R.id.iv_select2));
			selectViews.add((ImageView)findViewById(R.id.iv_select3));
			selectViews.add((ImageView)findViewById(R.id.iv_select4));
			selectViews.add((ImageView)findViewById(R.id.iv_select5));
		}
	}

	/**
	 * Keeps the first five users in order; a null list, or one of five or fewer, is returned as
	 * given.
	 */
	private ArrayList<UserInfo2> trimToFive(ArrayList<UserInfo2> lstUsers) {
		ArrayList<UserInfo2> lstFinal = null;
		if (lstUsers != null && lstUsers.size() > 5) {
			lstFinal = new ArrayList<UserInfo2>();
			for (int i = 0; i < 5; i++) {
				lstFinal.add(lstUsers.get(i));
			}
		} else {
			lstFinal = lstUsers;
		}
		return lstFinal;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_room_chrous_send_gifts_dialog);
		setCanceledOnTouchOutside(true);
		bindClicks();
		setupWindow();
	}

	private void setupWindow() {
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
        wl.height = ScreenAdapter.surfaceHeight;
        wl.width = ScreenAdapter.surfaceWidth;
        // The transparent background leaves only the layout's own drawing visible across the full
        // surface size.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setAttributes(wl);
	}

	private void bindClicks() {
		findViewById(R.id.closeLayout).setOnClickListener(this);
		findViewById(R.id.rootLayout).setOnClickListener(this);
		// A null listener still marks the inner panel clickable in Android, so taps on it are
		// consumed there instead of reaching rootLayout, which dismisses the dialog.
		findViewById(R.id.layout).setOnClickListener(null);
	}

	private void fillUsers() {
		ArrayList<UserInfo2> lstUsers = users;
		if (lstUsers != null && lstUsers.size() >= 2 && lstUsers.size() <= 5) {
			// With four users, seat indexes 0 and 1 bind users 0 and 1, index 2 is skipped, and
			// indexes 3 and 4 show users 2 and 3, both unselected.
			if (lstUsers.size() == 4) {
				for (int i = 0; i < 2; i++) {
					bindUser(i);
				}
				for (int i = 3; i < 5; i++) {
					ImageView ivHead = headViews.get(i);
					ImageLoader.loadWithPlaceholder(ivHead,lstUsers.get(i-1).getIconUrl(),DataCacheUtil.INSTANCE.getAppImagePath(lstUsers.get(i-1).getIconUrl()),R.drawable.user_default_icon);
					ImageLoader.loadUrlOrPath(carImages.get(i),lstUsers.get(i-1).getCurrentCarImgUrl(),DataCacheUtil.INSTANCE.getCarImagesPath(lstUsers.get(i-1).getCurrentCarImgUrl()));
					nameViews.get(i).setText(lstUsers.get(i-1).getNickName());
					selectViews.get(i).setBackgroundResource(R.drawable.send_gift_unselect);
				}
			} else {
				for (int i = 0; i < users.size(); i++) {
					bindUser(i);
				}
			}
		}
	}

	/**
	 * A tap on the current seat does nothing; otherwise the highlight moves and the listener gets
	 * the mapped user. With four users, tapping seat 5 maps to index 3, the fourth user.
	 */
	private void selectUser(int index) {
		if (index == selectedIndex) return;
		if (index == 0) return;
		selectViews.get(index-1).setBackgroundResource(R.drawable.send_gift_select);
		selectViews.get(selectedIndex-1).setBackgroundResource(R.drawable.send_gift_unselect);
		selectedIndex = index;
		if (listener != null) {
			listener.onGiftSelected(users.get(getSelectedIndex()).getUserId(),
					users.get(getSelectedIndex()).getNickName());
		}
	}

	/**
	 * Maps a seat number to an index into users: seat 2 gives 1, and with four users seat 4 gives
	 * 2 and seat 5 gives 3.
	 */
	private int getSelectedIndex() {
		int resu = selectedIndex - 1;
		if (users.size() == 4) {
			// the third seat is hidden, so seats 4 and 5 show users 3 and 4
			if (selectedIndex > 3) {
				resu = selectedIndex - 2;
			}
		}
		return resu;
	}

	private void bindUser(int i) {
		ImageView ivHead = headViews.get(i);
		ImageLoader.loadWithPlaceholder(ivHead,users.get(i).getIconUrl(),DataCacheUtil.INSTANCE.getAppImagePath(users.get(i).getIconUrl()),R.drawable.user_default_icon);
		ImageLoader.loadUrlOrPath(carImages.get(i),users.get(i).getCurrentCarImgUrl(),DataCacheUtil.INSTANCE.getCarImagesPath(users.get(i).getCurrentCarImgUrl()));
		nameViews.get(i).setText(users.get(i).getNickName());
		// Only the first seat is highlighted, which matches show resetting selectedIndex to 1.
		if (i == 0)
			selectViews.get(i).setBackgroundResource(R.drawable.send_gift_select);
		else
			selectViews.get(i).setBackgroundResource(R.drawable.send_gift_unselect);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.user_layout1) {
			selectUser(1);
		} else if (id == R.id.user_layout2) {
			selectUser(2);
		} else if (id == R.id.user_layout3) {
			selectUser(3);
		} else if (id == R.id.user_layout4) {
			selectUser(4);
		} else if (id == R.id.user_layout5) {
			selectUser(5);
		} else if (id == R.id.closeLayout || id == R.id.rootLayout) {
			dismiss();
		}
	}

	public void setUsers(ArrayList<UserInfo2> users) {
		this.users = trimToFive(users);
		this.userCount = this.users == null ? 0 : this.users.size();
	}

	@Override
	public void show() {
		super.show();
		// Reset before the layout and binding so that the highlight and selectedIndex both start
		// on seat 1; the listener is not called for this default.
		this.selectedIndex = 1;
		updateSeatLayout(userCount);
		fillUsers();
	}
}
