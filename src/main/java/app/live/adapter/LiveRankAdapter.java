/*
 * Drives a paged rank list shown in a RecyclerView inside a SwipeToLoadLayout. loadMore starts a
 * worker thread that asks DkbListFetcher for page pageIndex + 1 of roomId. Results are posted back
 * to the main thread, where onPageLoaded replaces or extends the rows and moves pageIndex on while
 * the fetcher reports more pages. Each row shows a rank, an avatar, a head dress, a car image, a
 * name and a second value. Tapping the follow area opens an AttentionHelper, and its success
 * callback sets the chosen item's playCount to 1 so the row is redrawn without a follow button.
 * While no rows are loaded, a single placeholder row shows the fetcher's loadingText.
 */
package app.live.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.customview.MyCircleImageView;
import com.app.hero.ui.live.AttentionHelper;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import api.ChorusInfo;
import app.download2.AccountDbManager;
import app.download2.DkbListFetcher;
import app.download2.SvgaLoader;
import app.image.ImageLoader;
import app.room.callback.FollowListener;
import app.util2.DataCacheUtil;

public class LiveRankAdapter extends RecyclerView.Adapter implements AttentionHelper.AttentionCallback {

    /**
     * Number of pages already taken in; each fetch asks for pageIndex + 1, so after a reset to 0
     * the next request is for page 1. It is reset only by a non-load-more call to loadMore and
     * advanced only when a page arrives while the fetcher still reports more.
     */
    private int pageIndex;
    /**
     * Filled from the constructor's userId argument and passed unchanged to every page fetch.
     */
    private String roomId = null;
    /**
     * Read once when the adapter is built; a row whose title equals this id is drawn as the
     * viewer's own row.
     */
    private String currentUserId = AccountDbManager.getInstance().getCurrentUserId();
    private DkbListFetcher pageLoader = null;
    /**
     * Changed only inside onPageLoaded, which is always reached through postToMainThread, so the
     * rows are touched on the main thread only.
     */
    private ArrayList<ChorusInfo> items = new ArrayList<ChorusInfo>();
    /**
     * Stops a second fetch from starting while one is running. loadMore sets it on the calling
     * thread, and loadInBackground's finally block posts its clearing to the main thread.
     */
    private boolean loading = false;
    private Activity activity = null;
    private FollowListener itemListener = null;
    private SwipeToLoadLayout swipeLayout = null;
    private RecyclerView recyclerView = null;
    /**
     * Item whose follow dialog was opened last; onAttentionSuccess updates only this item, and
     * only when the user id it receives matches its title.
     */
    private ChorusInfo selectedItem = null;
    /**
     * Created on the first follow tap and reused after that, so it stays bound to whichever
     * activity was on top when it was made.
     */
    private AttentionHelper liveDialog = null;

    /**
     * One layout serves both data rows and the placeholder row; onBindViewHolder switches between
     * the two by toggling the visibility of loadingText and the content parts.
     */
    class RankViewHolder extends RecyclerView.ViewHolder {

        public View rootLayout;
        public TextView loadingText;
        public LinearLayout contentLayout;
        public LinearLayout spLayout;

        public ImageView rankIcon;
        public TextView rankNum;
        public MyCircleImageView userIcon;
        public SVGAImageView userDress;
        public ImageView carImage;
        public TextView nameText, charmText;

        public View rightLayout;
        public TextView otherInfoText;
        public Button followButton;

        public RankViewHolder(View itemView) {
            super(itemView);

            rootLayout = itemView.findViewById(R.id.root_layout);
            loadingText = itemView.findViewById(R.id.loadingText);
            contentLayout = itemView.findViewById(R.id.contentLayout);
            spLayout = itemView.findViewById(R.id.sp_layout);

            rankIcon = itemView.findViewById(R.id.dk_rank_icon);
            rankNum = itemView.findViewById(R.id.dk_rank_num);
            userIcon = itemView.findViewById(R.id.dk_user_icon);
            userDress = itemView.findViewById(R.id.dk_user_dress);
            carImage = itemView.findViewById(R.id.iv_carImage);
            nameText = itemView.findViewById(R.id.nameTxt);
            charmText = itemView.findViewById(R.id.mlzTxt);

            rightLayout = itemView.findViewById(R.id.right_layout);
            otherInfoText = itemView.findViewById(R.id.other_info_txt);
            followButton = itemView.findViewById(R.id.gz_btn);
        }
    }

    /**
     * The userId argument becomes roomId. The footer is installed and load-more is enabled here,
     * but no fetch starts until loadMore is called.
     */
    public LiveRankAdapter(SwipeToLoadLayout swipeLayout, RecyclerView recyclerView, String userId, Activity activity) {
        this.swipeLayout = swipeLayout;
        this.recyclerView = recyclerView;
        this.roomId = userId;
        pageLoader = new DkbListFetcher();
        this.activity = activity;

        // Inflated with attachToRoot false so the view is not added to swipeLayout here;
        // setLoadMoreFooterView receives it on the next line.
        View header = LayoutInflater.from(activity).inflate(R.layout.layout_classic_footer, swipeLayout, false);

        swipeLayout.setLoadMoreFooterView(header);
        swipeLayout.setLoadMoreEnabled(true);
    }

    /**
     * Stores the item before starting the follow task, because the success callback finds the row
     * to update through selectedItem.
     */
    private void showLiveDialog(ChorusInfo item) {
        selectedItem = item;

        Activity topActivity = ActivityStackManager.getInstance().getTopActivity();

        if (liveDialog == null) {
            liveDialog = new AttentionHelper(topActivity, this, currentUserId);
        }

        liveDialog.attendTask(item.title, true);
    }

    /**
     * Runs on the main thread. Example: after a refresh pageIndex is 0, so the old rows are
     * cleared and page 1 is added; if hasMore is true pageIndex becomes 1 and the next fetch asks
     * for page 2. When hasMore is false pageIndex stays put and load-more is switched off, so
     * onScrollStateChanged stops asking for pages.
     */
    private void onPageLoaded(ArrayList<ChorusInfo> pageData) {
        if (pageIndex == 0) {
            items.clear();
        }

        items.addAll(pageData);

        if (pageLoader.hasMore()) {
            pageIndex++;
            swipeLayout.setLoadMoreEnabled(true);
        } else {
            swipeLayout.setLoadMoreEnabled(false);
        }

        // A full refresh is used because the list may have been cleared and replaced, not only
        // extended.
        notifyDataSetChanged();
    }

    /**
     * Rows already loaded stay in place. Because the placeholder row exists only when items is
     * empty, the failure text is seen only when no rows have been loaded.
     */
    private void onLoadFailed() {
        pageLoader.loadingText = "数据加载失败";
        notifyDataSetChanged();
    }

    /**
     * Runs on a worker thread; UI work is posted back to the main thread. A null page changes no
     * rows. Whatever the outcome (success, null or exception), the finally block posts a task
     * that clears the loading flag and stops the footer spinner after the page result is applied.
     */
    private void loadInBackground() {
        try {
            // The page number is read on the worker thread at the moment of the call, so a page
            // reset made before the thread runs is picked up.
            ArrayList<ChorusInfo> page = pageLoader.fetchDkbList(pageIndex + 1, roomId);
            if (page != null) {
                HeroApplication.postToMainThread(() -> onPageLoaded(page));
            }
        } catch (Exception ex) {
            HeroApplication.postToMainThread(() -> onLoadFailed());
        } finally {
            HeroApplication.postToMainThread(() -> {
                loading = false;
                stopLoadMore();
            });
        }
    }

    /**
     * Holders are recycled, so every branch sets the visibility of each view it touches; a holder
     * that last showed another row keeps no earlier state.
     */
    private void bindItem(ChorusInfo item, RankViewHolder holder, int position) {
        // 当前用户自己的条目
        if (currentUserId != null && item.title != null && item.title.equals(currentUserId)) {
            holder.rootLayout.setBackgroundColor(Color.parseColor("#FFE4E4"));
            holder.followButton.setVisibility(View.GONE);

            // Every digit of audioUrl gets its own red span while the other characters keep their
            // colour. For example, in "Rank 12" the characters '1' and '2' are coloured as two
            // separate one-character spans, because the pattern matches one digit at a time.
            if (item.audioUrl != null) {
                SpannableString ss = new SpannableString(item.audioUrl);
                Pattern pattern = Pattern.compile("[\\d]");//正则
                Matcher matcher = pattern.matcher(ss);
                while (matcher.find()) {
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#E90007")),
                            matcher.start(),
                            matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                holder.otherInfoText.setText(ss);//设置内容
                holder.otherInfoText.setVisibility(View.VISIBLE);
            } else {
                holder.otherInfoText.setVisibility(View.INVISIBLE);
            }
        }
        // 其他用户
        else {
            holder.rootLayout.setBackgroundColor(Color.WHITE);

            // playCount is set to 1 by onAttentionSuccess; such a row hides the follow button and
            // leaves otherInfoText invisible but still taking its space. Any other value shows the
            // follow button.
            if (item.playCount != 1) {
                holder.otherInfoText.setVisibility(View.GONE);
                holder.followButton.setVisibility(View.VISIBLE);
            } else {
                holder.otherInfoText.setVisibility(View.INVISIBLE);
                holder.followButton.setVisibility(View.GONE);
            }
        }

        // 显示排名
        if (item.duration == 1) {
            holder.rankIcon.setVisibility(View.VISIBLE);
            holder.rankNum.setVisibility(View.GONE);
            holder.rankIcon.setImageResource(R.drawable.dk_bang_rank_1);
        } else if (item.duration == 2) {
            holder.rankIcon.setVisibility(View.VISIBLE);
            holder.rankNum.setVisibility(View.GONE);
            holder.rankIcon.setImageResource(R.drawable.dk_bang_rank_2);
        } else if (item.duration == 3) {
            holder.rankIcon.setVisibility(View.VISIBLE);
            holder.rankNum.setVisibility(View.GONE);
            holder.rankIcon.setImageResource(R.drawable.dk_bang_rank_3);
        } else {
            holder.rankIcon.setVisibility(View.GONE);
            holder.rankNum.setVisibility(View.VISIBLE);
            if (item.duration != 0) {
                // Joining with "" hands setText a String, not a number, which setText would look
                // up as a resource id.
                holder.rankNum.setText("" + item.duration);
            } else {
                holder.rankNum.setText("");
            }
        }

        // 用户头像
        if (item.coverUrl != null) {
            String defaultPath = DataCacheUtil.INSTANCE.getAppImagePath(item.coverUrl);
            loadAvatar(holder.userIcon, item.coverUrl, position, defaultPath);
        } else {
            holder.userIcon.setImageResource(R.drawable.user_default_icon);
        }

        // 用户头饰
        if (item.description != null) {
            holder.userDress.setVisibility(View.VISIBLE);

            String defaultPath = DataCacheUtil.INSTANCE.getAppImagePath(item.description);

            // A status of 1 plays the head dress as an SVGA animation; any other status loads it
            // as a still image.
            if (item.status == 1) {
                SvgaLoader.Companion companion = SvgaLoader.Companion;
                companion.loadSvgaWithoutGlide(item.description, defaultPath, holder.userDress);
            } else {
                loadImage(holder.userDress, item.description, position, defaultPath);
            }
        } else {
            holder.userDress.setVisibility(View.INVISIBLE);
        }

        // 车标
        if (item.tag != null) {
            holder.carImage.setVisibility(View.VISIBLE);
            String defaultPath = DataCacheUtil.INSTANCE.getCarImagesPath(item.tag);
            loadImage(holder.carImage, item.tag, position, defaultPath);
        } else {
            holder.carImage.setVisibility(View.INVISIBLE);
        }

        // 用户昵称
        holder.nameText.setText(item.author + "");
        holder.charmText.setText(item.createTime + "");

        // 用户信息
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onResult(item);
                }
            }
        });

        // 点关注
        holder.rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps count only while the follow button is visible, so the viewer's own row and
                // rows already followed ignore taps on the right area.
                if (holder.followButton.getVisibility() == View.VISIBLE) {
                    showLiveDialog(item);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder0, int position) {
        RankViewHolder holder = ((RankViewHolder) holder0);

        // A position past the list happens only for the single placeholder row that getItemCount
        // adds when items is empty.
        if (position < items.size()) {
            holder.loadingText.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.spLayout.setVisibility(View.VISIBLE);
            holder.rightLayout.setVisibility(View.VISIBLE);

            ChorusInfo item = items.get(position);
            bindItem(item, holder, position);
        } else {
            holder.loadingText.setVisibility(View.VISIBLE);
            holder.contentLayout.setVisibility(View.GONE);
            holder.spLayout.setVisibility(View.GONE);
            holder.rightLayout.setVisibility(View.GONE);

            if (recyclerView != null) {
                holder.loadingText.setText(pageLoader.loadingText);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dk_item_view_layout, parent, false);
        return new RankViewHolder(view);
    }

    /**
     * A call made while a fetch is running is dropped, even a refresh. A refresh (isLoadMore
     * false) resets pageIndex so the next page replaces the list; load-more shows the footer
     * spinner instead.
     */
    public void loadMore(boolean isLoadMore) {
        if (loading) return;
        loading = true;

        if (!isLoadMore) {
            pageIndex = 0;
        } else {
            swipeLayout.setLoadingMore(true);
        }
        // Each request gets a new thread; the loading flag is what keeps a second fetch from
        // overlapping with it.
        new Thread(() -> loadInBackground()).start();
    }

    /**
     * Once scrolling settles, the next page is requested if the list cannot scroll any further
     * down and swipeLayout.isLoadMoreEnabled() holds.
     */
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearManager = ((LinearLayoutManager) layoutManager);
                int lastVisibleItem = linearManager.findFirstVisibleItemPosition();
                if (linearManager.findLastVisibleItemPosition() >= getItemCount()) {
                    // we have reached the end of the last page
                    lastVisibleItem = getItemCount();
                }
                // canScrollVertically(1) being false means the list is at its bottom edge.
                if (swipeLayout.isLoadMoreEnabled() &&
                    !recyclerView.canScrollVertically(1)) {
                    // we have reached the end of the recycler's scrolling view
                    // load the next page
                    loadMore(true);
                }
            }
        }
    }

    public void setItemListener(FollowListener itemListener) {
        this.itemListener = itemListener;
    }

    public void disableLoadMore() {
        swipeLayout.setLoadMoreEnabled(false);
    }

    /**
     * Posting the redraw to the main thread means this callback does not have to come from the UI
     * thread.
     */
    @Override
    public void onAttentionSuccess(String userId) {
        ChorusInfo selected = selectedItem;
        if (selected != null && userId.equals(selected.title)) {
            selectedItem.playCount = 1;
            HeroApplication.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onCancelAttentionSuccess(String userId) {

    }

    private void stopLoadMore() {
        swipeLayout.setLoadingMore(false);
    }

    /**
     * Never returns less than 1, so the placeholder row always has a place to show loading or
     * failure text. For example, 0 items gives 1 row and 20 items gives 20 rows.
     */
    @Override
    public int getItemCount() {
        int num = items.size();
        if (num == 0) {
            num = 1;
        }
        return num;
    }

    /**
     * Loads the image from imageUrl, with defaultPath as the cached local path.
     */
    private void loadImage(ImageView imageView, String imageUrl, int position, String defaultPath) {
        ImageLoader.loadUrlOrPath(imageView, imageUrl, defaultPath);
    }

    /**
     * Same as loadImage, but with the default user icon as a placeholder.
     */
    private void loadAvatar(ImageView imageView, String imageUrl, int position, String defaultPath) {
        ImageLoader.loadWithPlaceholder(imageView, imageUrl, defaultPath, R.drawable.user_default_icon);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

}
