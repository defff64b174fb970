/*
 * Shows the titles of a list of SongDetail items that the caller passes in through an intent
 * extra, and opens a detail screen when a row is tapped. launch puts the list under the same key
 * that onCreate reads it back from. The activity and its adapter share that one list, so a row
 * position maps straight to an index in talentList. The adapter's notifyDataSetChanged can be
 * called from any thread, because it reposts to the main thread when needed.
 */
package com.app.hero.ui.talentsquare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.CustomListView;

import app.util2.AppUtils;
import app.talent.model.SongDetail;
import loader.ListLoader;

import java.util.ArrayList;

public class TalentAllBangActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener {
    /**
     * Read once in onCreate. The same reference goes to the adapter, so the rows shown and the
     * rows clicked come from one list.
     */
    private ArrayList<SongDetail> talentList = null;
    private ListLoader navigator = null;

    /**
     * Creates the ListLoader on the first row tap and reuses it for every later tap.
     */
    private ListLoader getNavigator() {
        if (navigator == null) {
            navigator = new ListLoader();
        }
        return this.navigator;
    }

    private void initTitleBar() {
        ((TextView) findViewById(R.id.titleTV)).setText(AppUtils.getStringRes(R.string.talent_all_bang));
        View topBack = findViewById(R.id.topLeftLayout);
        topBack.setVisibility(View.VISIBLE);
        topBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * The extra key here must match the one onCreate reads, or the screen opens with no rows.
     */
    public static void launch(ArrayList<SongDetail> talents, Activity activity) {
        Intent intent = new Intent(activity, TalentAllBangActivity.class);
        intent.putExtra("TALENT_SQUARE_HEAD_INFO", talents);
        activity.startActivity(intent);
    }

    private void initListView() {
        CustomListView lv_attend = (CustomListView) findViewById(R.id.lv_all);
        lv_attend.setOnItemClickListener(this);
        TalentAllBangAdapter adapter = new TalentAllBangAdapter(this.talentList, this);
        lv_attend.setAdapter(adapter);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talent_all_bang_layout);
        // 初始化Intent对象
        Intent intent = getIntent();
        // This is null when the activity is started without the extra. The adapter then reports
        // zero rows and onItemClick ignores taps.
        talentList = (ArrayList) intent
                .getSerializableExtra("TALENT_SQUARE_HEAD_INFO");

        // 初始化界面布局
        initTitleBar();
        initListView();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
        if (talentList != null && talentList.size() > 0) {
            // The list position is used directly as the index, which matches the order the adapter
            // renders rows in.
            SongDetail talent = talentList.get(position);
            getNavigator().openDetail(this, talent.getAlbum(), talent.getPopularity(), talent.getTitle(),
                    talent.getYear());

        }

    }

    public class TalentAllBangAdapter extends BaseAdapter {
        private ArrayList<SongDetail> talents;
        private Activity activity;

        public TalentAllBangAdapter(ArrayList<SongDetail> talents, Activity activity) {
            this.talents = talents;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            if (talents == null) {
                return 0;
            }
            return talents.size();
        }

        @Override
        public void notifyDataSetChanged() {
            // When called off the main thread, the refresh is posted to the main thread through
            // HeroApplication instead of notifying observers directly.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                super.notifyDataSetChanged();
            } else {
                HeroApplication.postToMainThread(() -> notifyDataSetChangedSuper());
            }
        }

        /**
         * The posted call lands here and goes straight to the BaseAdapter implementation, so it
         * does not pass the thread check again.
         */
        private void notifyDataSetChangedSuper() {
            super.notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return talents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            TalentAllBangAdapter.ViewHolder holder = null;
            View view = null;
            // Only a fresh row inflates the layout and stores its TextView in a ViewHolder tag. A
            // recycled convertView reuses its tag, so each row does one findViewById over its
            // lifetime.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(activity).inflate(R.layout.talent_all_bang_listview_item_layout,
                        null);
                holder.nameView = (TextView) view.findViewById(R.id.tv_bangName);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }

            SongDetail talent = talents.get(position);
            holder.nameView.setText(talent.getTitle());
            return view;
        }

        private class ViewHolder {
            TextView nameView;
        }

    }

}
