/*
 * Shows a fixed four-row menu of song categories, each row an icon and a title from two parallel
 * resource arrays, and opens the next screen for the row tapped. Callers launch it through start,
 * and onCreate reads those extras back before building the list, so the live-room flag is known
 * when the adapter and later intents are made. A tap records a status code in the shared
 * StateHolder and then starts either the singer list or the song list with a type number and the
 * same flag. On each resume it checks PayOrderManager and shows the verify dialog while a payment
 * is still pending.
 */
package com.app.hero.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.SwipeBackBaseActivity;

import app.pay.PayOrderManager;
import app.pay.SongPayListener;
import app.status.StateHolder;
import app.status.StatusCode;
import app.util2.AppUtils;

public class SingerSongListActivity extends SwipeBackBaseActivity implements SongPayListener {

    /**
     * Index i here pairs with index i of singerTitles. The adapter takes its row count from this
     * array's length, so both arrays must keep four entries in the same order as the switch in
     * onListItemClick.
     */
    private final int[] singerIcons = {
            R.drawable.singer_male,
            R.drawable.singer_female,
            R.drawable.singer_group,
            R.drawable.singer_easy};

    private final int[] singerTitles = {
            R.string.singer_song_male,
            R.string.singer_song_female,
            R.string.singer_song_group,
            R.string.singer_song_easy};

    /**
     * Set from the launching intent in onCreate before initView runs, false when the extra is
     * absent, and passed on to each screen opened from here.
     */
    private boolean isLiveRoom = false;

    private void initView(String title) {
        setupTitleBar(title);
        getListView().setSelector(R.drawable.song_list_selector);
        setListAdapter(new SingerSongAdapter(singerIcons, singerTitles, isLiveRoom));
    }

    private void setupTitleBar(String title) {
        TextView titleTv = (TextView) findViewById(R.id.titleTV);
        // A null, empty or whitespace-only title, such as "  ", falls back to the string resource.
        if (title != null && title.trim().length() > 0) {
            titleTv.setText(title);
        } else {
            titleTv.setText(AppUtils.getStringRes(R.string.ksong_top_bang_btn_str));
        }
        View leftView = findViewById(R.id.topLeftLayout);
        leftView.setVisibility(View.VISIBLE);
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The extra keys must match those read in onCreate: IS_LIVE_ROOM as a boolean and title as a
     * string.
     */
    public static void start(Activity activity, String title, boolean isLiveRoom) {
        Intent intent = new Intent(activity, SingerSongListActivity.class);
        intent.putExtra("IS_LIVE_ROOM", isLiveRoom);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    /**
     * Types 1 to 3 open SingerListActivity and type 4 opens SongListActivity; both get the type
     * and the live-room flag in one bundle.
     */
    private void openSongList(int type) {
        Intent intent = null;
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putBoolean("IS_LIVE_ROOM", isLiveRoom);

        if (type == 1 || type == 2 || type == 3) {
            intent = new Intent(SingerSongListActivity.this, SingerListActivity.class);
        } else if (type == 4) {
            intent = new Intent(this, SongListActivity.class);
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Row position maps to a status code and to a type one higher. Row 0 sets STATUS_7 and
        // opens type 1, and so on up to row 3, which sets STATUS_10 and opens type 4. The state is
        // written before the next screen is started.
        switch (position) {
            case 0:
                StateHolder.getInstance().state = StatusCode.STATUS_7;
                openSongList(1);
                break;

            case 1:
                StateHolder.getInstance().state = StatusCode.STATUS_8;
                openSongList(2);
                break;

            case 2:
                StateHolder.getInstance().state = StatusCode.STATUS_9;
                openSongList(3);
                break;

            case 3:
                StateHolder.getInstance().state = StatusCode.STATUS_10;
                openSongList(4);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initView because initView passes this flag to the adapter.
        isLiveRoom = getIntent().getBooleanExtra("IS_LIVE_ROOM", false);
        setContentView(R.layout.all_song_list);
        initView(getIntent().getStringExtra("title"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, on the root view of the all_song_list layout.
        AppUtils.unbindLayout(this.findViewById(R.id.rootLayout));
    }

    @Override
    protected void onResume() {
        super.onResume();
        onSongSelected(null);
        // Each return to the foreground brings the verify dialog up again while a payment is still
        // pending.
        if (PayOrderManager.getInstance().isPayPending()) {
            PayOrderManager.getInstance().showVerifyDialog();
        }
    }

    @Override
    public void onSongSelected(String singerName) {
    }

    /**
     * Rows come from resource ids alone. getItem returns null and the row id is the position, so
     * clicks are told apart by position only.
     */
    private class SingerSongAdapter extends BaseAdapter {
        private int[] icons;
        private int[] titles;

        public SingerSongAdapter(int[] icons, int[] titles, boolean isLiveRoom) {
            this.icons = icons;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return icons.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SingerItemHolder slp = null;
            View view = null;
            // A row is inflated only when the list offers no recycled view, and its two child
            // views are cached in a holder stored as the tag. A recycled view reuses that holder
            // and just gets new resources.
            if (convertView == null) {
                slp = new SingerItemHolder();
                view = LayoutInflater.from(SingerSongListActivity.this).inflate(R.layout.sing_song_list_item, null);
                slp.icon = (ImageView) view.findViewById(R.id.iconView);
                slp.title = (TextView) view.findViewById(R.id.titleView);
                view.setTag(slp);
            } else {
                view = convertView;
                slp = (SingerItemHolder) view.getTag();
            }
            slp.icon.setImageResource(icons[position]);
            slp.title.setText(titles[position]);
            return view;
        }

        private class SingerItemHolder {
            public ImageView icon;
            public TextView title;
        }

        // Adapter updates must happen on the main thread
        @Override
        public void notifyDataSetChanged() {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                super.notifyDataSetChanged();
            } else {
                HeroApplication.postToMainThread(()->notifyDataSetChangedOnUi());
            }
        }

        /**
         * Calls the BaseAdapter version directly, so the posted work does not go through the
         * thread check again.
         */
        private void notifyDataSetChangedOnUi() {
            super.notifyDataSetChanged();
        }
    }
}
