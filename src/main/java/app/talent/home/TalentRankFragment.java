/*
 * Shows up to three rankings, each in its own ViewPager, all filled from one list of song
 * collections fetched through TalentBangLoader. onViewCreated finds the views and calls
 * resetState, which starts a WeakAsyncTask in three stages. prepareLoad shows progress and creates
 * the loader, loadInBackground fetches and encodes the outcome as a Message, and deliverResult
 * passes it to handleResult unless the fragment is destroyed. On success the lists are bound, and
 * a second task calls refreshPetRank, whose result is ignored. The more buttons open the detail
 * screen using the cached rankList.
 */
package app.talent.home;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.app.hero.ui.R;
import com.app.hero.ui.context.BaseFragment;
import com.app.hero.ui.talentsquare.TalentSquareDetailBangActivity;

import java.util.ArrayList;

import app.error.DataFetchException;
import app.error.NetworkException;

import api.TalentBangLoader;

import app.talent.RankPagerAdapter;

import app.util2.ToastDialogHelper;

import app.talent.model.SongCollection;

import app.task.WeakAsyncTask;

public class TalentRankFragment extends BaseFragment implements  View.OnClickListener{

    private View progressLayout = null;
    private ViewPager weekPager = null;
    private ViewPager monthPager = null;
    private ViewPager totalPager = null;
    private RankPagerAdapter weekAdapter = null;
    private RankPagerAdapter monthAdapter = null;
    private RankPagerAdapter totalAdapter = null;
    private TalentBangLoader dataSource = null;
    private ArrayList<SongCollection> rankList = null;
    private LinearLayout weekLayout;
    private LinearLayout monthLayout;
    private LinearLayout totalLayout;
    private TextView weekMoreBtn;
    private TextView monthMoreBtn;
    private TextView totalMoreBtn;
    private TextView monthName;
    private TextView weekName;
    private TextView totalName;
	/**
	 * These static helpers take the fragment as a parameter, so the task lambdas never capture
	 * this; the task supplies the fragment to each stage.
	 */
	private static Void refreshRank(TalentRankFragment talentRankFragment) {
        talentRankFragment.dataSource.refreshPetRank();
        return null;
    }

    private static void prepareLoad(TalentRankFragment fragment) {
        if(fragment.progressLayout != null){
            fragment.progressLayout.setVisibility(View.VISIBLE);
        }
        if(fragment.dataSource == null){
            fragment.dataSource = new TalentBangLoader();
        }
    }

    /**
     * Runs off the main thread. It only fills rankList and builds the Message, and touches no
     * views.
     */
    private static Message loadInBackground(TalentRankFragment fragment) {
        return fragment.fetchRankMessage();
    }

    private static void deliverResult(TalentRankFragment fragment, Message message) {
        if(fragment.destroyed){
            return;
        }
        fragment.handleResult(message);
    }

    // Loads the rankings and reports the outcome in Message.what
    private Message fetchRankMessage() {
        // what becomes 1 on success, 0 on NetworkException and 2 on DataFetchException; any other
        // exception propagates out of the task.
        Message message = Message.obtain();
        message.what = -1000;
        try {
            fetchRank();
            message.what = 1;
        } catch (NetworkException e) {
            e.printStackTrace();
            message.what = 0;
        } catch (DataFetchException e) {
            e.printStackTrace();
            message.what = 2;
        }
        return message;
    }

    @Override
    public void resetState() {
        if(progressLayout != null){
            // Starts a load only when progress is hidden and no week adapter exists, that is, when
            // no load is running and the week list has never been bound. prepareLoad shows
            // progress, so a second call during a load does nothing, and handleResult hides it
            // again.
            if(progressLayout.getVisibility() == View.GONE && weekAdapter  == null){
                WeakAsyncTask.AsyncFactory.<TalentRankFragment, Message>create(this)
                        .setPreExecute(fragment -> prepareLoad(fragment))
                        .setAsyncExec(fragment -> loadInBackground(fragment))
                        .setDoneCallback((fragment, message) -> deliverResult(fragment, message))
                        .start();
            }
        }
    }

    private void initViews(){
        progressLayout = requireView().findViewById(R.id.progressLayout);
        weekPager = requireView().findViewById(R.id.weekViewPager);
        monthPager = requireView().findViewById(R.id.monthViewPager);
        totalPager = requireView().findViewById(R.id.totalViewPager);

        weekLayout = requireView().findViewById(R.id.weekLayout);
        monthLayout = requireView().findViewById(R.id.monthLayout);
        totalLayout = requireView().findViewById(R.id.totalLayout);

        weekMoreBtn = requireView().findViewById(R.id.weekMoreBtn);
        monthMoreBtn = requireView().findViewById(R.id.monthMoreBtn);
        totalMoreBtn = requireView().findViewById(R.id.totalMoreBtn);

        weekMoreBtn.setOnClickListener(this);
        monthMoreBtn.setOnClickListener(this);
        totalMoreBtn.setOnClickListener(this);

        monthName = requireView().findViewById(R.id.monthName);
        weekName = requireView().findViewById(R.id.weekName);
        totalName = requireView().findViewById(R.id.totalName);

    }

    private void fetchRank() throws NetworkException, DataFetchException {
        ArrayList<SongCollection> collections = dataSource.getPetRank();
        // A null or empty result leaves rankList unchanged, yet fetchRankMessage still reports
        // code 1. bindRankLists then shows the failure toast if rankList is still empty.
        if(collections != null && collections.size() > 0){
            rankList= collections;
        }
    }

    private void handleResult(Message msg){
        if(progressLayout != null){
            progressLayout.setVisibility(View.GONE);
        }
        if(msg == null)
            return;
        // Code 1 binds the lists and starts the background refresh, and codes 0 and 2 show a
        // warning toast. Any other code only hides progress.
        switch (msg.what){
            case 1:
                bindRankLists();
                loadRanks();
                break;
            case 0:
            case 2:
                ToastDialogHelper.showWarningToast("数据加载失败!");
                break;
        }
    }
    private void bindRankLists(){
        // All three sections start hidden, so a section with no usable matching entry stays hidden
        // after binding.
        weekLayout.setVisibility(View.GONE);
        monthLayout.setVisibility(View.GONE);
        totalLayout.setVisibility(View.GONE);
        if(rankList != null && rankList.size() > 0) {
            for(int i = 0 ; i < rankList.size(); i++) {
                // Skips entries that have no detail or no songs.
                if(rankList.get(i).getDetail() == null || rankList.get(i).getSongs() == null || rankList.get(i).getSongs().size() <= 0) {
                    continue;
                }
                // Durations -3, -4 and -5 select the week, month and total pagers. Each adapter is
                // built once from the first matching entry and later updated through setSongs, so
                // a later entry with the same duration overwrites the title and songs of an
                // earlier one.
                if(rankList.get(i).getDetail().getDuration() == -3) {
                    if(weekAdapter == null) {
                        weekAdapter = new RankPagerAdapter(getContext(), rankList.get(i).getSongs());
                        weekPager.setAdapter(weekAdapter);
                    }
                    weekLayout.setVisibility(View.VISIBLE);
                    weekName.setText(rankList.get(i).getDetail().getTitle());
                    weekAdapter.setSongs(rankList.get(i).getSongs());

                } else if(rankList.get(i).getDetail().getDuration() == -4) {
                    if(monthAdapter == null) {
                        monthAdapter = new RankPagerAdapter(getContext(), rankList.get(i).getSongs());
                        monthPager.setAdapter(monthAdapter);
                    }
                    monthLayout.setVisibility(View.VISIBLE);
                    monthName.setText(rankList.get(i).getDetail().getTitle());
                    monthAdapter.setSongs(rankList.get(i).getSongs());
                } else if(rankList.get(i).getDetail().getDuration() == -5) {
                    if(totalAdapter == null) {
                        totalAdapter = new RankPagerAdapter(getContext(), rankList.get(i).getSongs());
                        totalPager.setAdapter(totalAdapter);
                    }
                    totalLayout.setVisibility(View.VISIBLE);
                    totalName.setText(rankList.get(i).getDetail().getTitle());
                    totalAdapter.setSongs(rankList.get(i).getSongs());
                }
            }

        } else{
            ToastDialogHelper.showWarningToast("数据加载失败!");
        }
    }
    private void loadRanks(){
        // Has no done callback, so the refresh result never reaches the UI.
        WeakAsyncTask.AsyncFactory.<TalentRankFragment, Void>create(this)
                .setAsyncExec(fragment -> refreshRank(fragment))
                .start();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.talent_pet_rank_layout,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        resetState();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until a load has stored rankList.
        if(rankList == null) {
            return;
        }
        int id = v.getId();
        if(id == R.id.weekMoreBtn) {
            // Launches the detail screen for every entry whose duration matches, passing its
            // duration and title, so two matching entries open it twice.
            for(int i = 0; i< rankList.size(); i++) {
                SongCollection songCollection = rankList.get(i);
                if(songCollection != null && songCollection.getDetail() != null && songCollection.getDetail().getDuration() == -3) {
                    TalentSquareDetailBangActivity.launch(getActivity(), rankList.get(i).getDetail().getDuration(), rankList.get(i).getDetail().getTitle());
                }
            }
        } else if(id == R.id.monthMoreBtn) {
            for(int i = 0; i< rankList.size(); i++) {
                SongCollection songCollection = rankList.get(i);
                if(songCollection != null && songCollection.getDetail() != null && songCollection.getDetail().getDuration() == -4) {
                    TalentSquareDetailBangActivity.launch(getActivity(), rankList.get(i).getDetail().getDuration(), rankList.get(i).getDetail().getTitle());
                }
            }
        } else if(id == R.id.totalMoreBtn) {
            for(int i = 0; i< rankList.size(); i++) {
                SongCollection songCollection = rankList.get(i);
                if(songCollection != null && songCollection.getDetail() != null && songCollection.getDetail().getDuration() == -5) {
                    TalentSquareDetailBangActivity.launch(getActivity(), rankList.get(i).getDetail().getDuration(), rankList.get(i).getDetail().getTitle());
                }
            }
        }

    }
}
