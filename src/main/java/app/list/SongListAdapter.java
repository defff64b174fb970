/*
 * Shows a mixed list in a ListView as four row types, chosen from each element's class. A
 * Preferences record becomes a song row (type 0), the String equal to the load-more resource text
 * becomes a load-more row (1), any other String becomes a row showing only the foot-mark section
 * (2), and a PlaylistItem becomes an entry in the shared foot-mark layout (3). getView gets the
 * type from getItemViewType, inflates or reuses a view with the matching holder in its tag, then
 * binds by type, with song rows going through bindSongItem. Taps report the row position to
 * SongListListener, and notifyDataSetChanged moves itself to the main thread when needed.
 */
package app.list;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.util.ArrayList;

import app.image.ImageLoader;
import app.model3.PlaylistItem;
import app.model3.Preferences;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.TimeUtils;

public class SongListAdapter extends BaseAdapter{

    /**
     * Read when type 2 rows are bound, so a change shows on the next bind.
     */
    public boolean showExplain;
    private Context context;
    /**
     * Each element must be a Preferences, a PlaylistItem or a String, because getItemViewType
     * casts every other element to String.
     */
    private ArrayList<Object> items;
    private ListView listView = null;
    private SongListListener listener = null;

    /**
     * The cover URL is getWallpaper. The path passed with it is the data directory path for that
     * URL's encoded name, and song_default_icon is the placeholder.
     */
    private void loadSongCover(int position, ImageView albumImg, Preferences p){
        ImageLoader.loadWithPlaceholder(albumImg, p.getWallpaper(),
                DataCacheUtil.INSTANCE.getDataDirPath(DataCacheUtil.INSTANCE.encodeUrlName(p.getWallpaper())),
                R.drawable.song_default_icon);
    }
    
    private void bindSongItem(StarSongHolder holder, Preferences p, final int position){
        this.bindIncomeClick(holder, p, position);
        
        // The full top line is hidden in both cases; only rows after the first show the short top
        // line.
        if (position == 0) {
            holder.topLine.setVisibility(View.GONE);
            holder.shortTopLine.setVisibility(View.GONE);
        }else {
            holder.topLine.setVisibility(View.GONE);
            holder.shortTopLine.setVisibility(View.VISIBLE);
        }
        
        // Only schema versions 1 and 5 touch the cover, both layouts and the state text. Version 1
        // shows the time layout with getTimeout formatted by TimeUtils, and version 5 shows the
        // over layout with the star_is_over text. Any other value leaves those views as they were.
        switch(p.getSchemaVersion()){
        case 1:
            loadSongCover(position, holder.albumImg, p);
            holder.timeLayout.setVisibility(View.VISIBLE);
            holder.overLayout.setVisibility(View.GONE);
            holder.stateText.setText(TimeUtils.formatDuration(p.getTimeout()));
            break;
        case 5:
            loadSongCover(position, holder.albumImg, p);
            holder.timeLayout.setVisibility(View.GONE);
            holder.overLayout.setVisibility(View.VISIBLE);
            holder.stateText.setText(AppUtils.getStringRes(R.string.star_is_over));
            break;
        }
        
        holder.albumImg.setVisibility(View.VISIBLE);
        holder.songNameText.setText(p.getLanguage());
        // Each count gets an "x" suffix, so a font size of 12 shows "12x". The concatenation also
        // keeps TextView from reading the number as a resource id.
        holder.praiseText.setText(p.getFontSize()+"x");
        holder.listenText.setText(p.getCacheSize()+"x");
        holder.coinText.setText(p.getSyncInterval()+"x");
        
        holder.detailText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onDetailClick(position);
                }
            }
        });
    }
    
    public SongListAdapter(Context context, ArrayList<Object> items, ListView listView,
            SongListListener l, boolean showExplain) {
        this.context = context;
        this.items = items;
        this.listView = listView;
        this.listener = l;
        this.showExplain = showExplain;
    }
    
    /**
     * Views of a song row (type 0), looked up once when the row is inflated.
     */
    private class StarSongHolder{
        TextView songNameText;
        ImageView albumImg;
        TextView detailText;
        TextView stateText;
        TextView incomeText;
        TextView praiseText;//赞
        TextView listenText;
        TextView coinText;
        LinearLayout timeLayout;//剩余时间
        LinearLayout overLayout;//结束
        View topLine;
        View shortTopLine;
    }
    
    /**
     * Shared by types 2 and 3, which inflate the same layout and differ only in which sections
     * they hide.
     */
    private class FootMarkHolder{
        TextView songNameText;
        TextView songTimeText;
        TextView detailText;
        Button reStarButton;
        LinearLayout footMarkLayout;
        LinearLayout infoLayout;
        TextView explainText;
        View bottomLine;//底部的独立横线
    }
    
    private class MoreHolder{
        TextView moreText;
    }
    
    @Override
    public int getCount() {
        if(items!=null){
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if(items!=null)
            return items.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public int getViewTypeCount(){
        // BaseAdapter returns 1 by default, so this gives 4, which covers types 0 to 3 from
        // getItemViewType. ListView requires every type to be below this count.
        return super.getViewTypeCount()+3;
    }
    
    @Override
    public int getItemViewType(int position){
        // Class checks come first. Only elements that are neither Preferences nor PlaylistItem are
        // cast to String and compared with the current text of load_more_star_song. Example: a
        // String equal to that text gives 1 and any other String gives 2; a null list also gives
        // 2.
        if(items != null){
            if(items.get(position) instanceof Preferences){
                return 0;
            } else if (items.get(position) instanceof PlaylistItem){
                return 3;
            } else if(((String)items.get(position)).equals(AppUtils.getStringRes(R.string.load_more_star_song))){
                return 1;
            } else {
                return 2;
            }
        }
        return 2;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        
        StarSongHolder songHolder = null;
        MoreHolder moreHolder = null;
        FootMarkHolder footMarkHolder = null;
        if (convertView == null) {
            if (type == 0) {
                songHolder = new StarSongHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.star_song_gridview_item, null);
                songHolder.detailText= (TextView) convertView.findViewById(R.id.more_detail_tv);
                songHolder.songNameText = (TextView) convertView.findViewById(R.id.tvSongName);
                songHolder.albumImg = (ImageView) convertView.findViewById(R.id.ivAlbum);
                songHolder.stateText = (TextView) convertView.findViewById(R.id.tvState);
                songHolder.praiseText = (TextView) convertView.findViewById(R.id.tvPraiseNum);
                songHolder.listenText = (TextView) convertView.findViewById(R.id.tvListenNum);
                songHolder.coinText = (TextView) convertView.findViewById(R.id.tvCoinNum);
                songHolder.incomeText = (TextView) convertView.findViewById(R.id.tvIncome);
                songHolder.timeLayout = (LinearLayout) convertView.findViewById(R.id.llTime);
                songHolder.overLayout = (LinearLayout) convertView.findViewById(R.id.llOver);
                songHolder.topLine = convertView.findViewById(R.id.top_line);
                songHolder.shortTopLine = convertView.findViewById(R.id.top_short_line);
                convertView.setTag(songHolder);
            } else if (type == 1) {
                moreHolder = new MoreHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.star_song_gridview_more_item, null);
                moreHolder.moreText = (TextView) convertView.findViewById(R.id.more_star_song_tv);
                convertView.setTag(moreHolder);
            } else if (type == 2 || type == 3){
                footMarkHolder = new FootMarkHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.star_song_foot_mark_layout, null);
                footMarkHolder.footMarkLayout = (LinearLayout)convertView.findViewById(R.id.foot_mark_layout);
                footMarkHolder.infoLayout= (LinearLayout)convertView.findViewById(R.id.foot_mark_info_layout);
                footMarkHolder.explainText = (TextView)convertView.findViewById(R.id.foot_mark_explain_tv);
                footMarkHolder.bottomLine = convertView.findViewById(R.id.bottom_line);
                footMarkHolder.songNameText = (TextView)convertView.findViewById(R.id.song_name_tv);
                footMarkHolder.songTimeText = (TextView)convertView.findViewById(R.id.song_time_tv);
                footMarkHolder.detailText = (TextView)convertView.findViewById(R.id.see_detail_tv);
                footMarkHolder.reStarButton = (Button)convertView.findViewById(R.id.re_star_song_btn);
                convertView.setTag(footMarkHolder);
            }
        }else {
            // ListView only hands back a recycled view of the same type, so each tag cast here
            // matches the holder class created for that type.
            if (type == 0) {
                songHolder = (StarSongHolder)convertView.getTag();
            }else if (type == 1) {
                moreHolder = (MoreHolder)convertView.getTag();
            }else if(type == 2 || type == 3){
                footMarkHolder = (FootMarkHolder)convertView.getTag();
            }
        }
        
        // The nested checks dispatch by type: 3 is a playlist entry, 2 the foot-mark-only row, 1
        // the load-more row, and the outer else (type 0) a song row.
        if(type != 0) {
            if(type != 1) {
                if(type != 2) {
                    if(type == 3){
                        // The foot-mark section is hidden for a playlist entry. Name, time and
                        // both listeners are set only when the element is not null.
                        PlaylistItem item = (PlaylistItem) items.get(position);
                        
                        footMarkHolder.footMarkLayout.setVisibility(View.GONE);
                        
                        if(item != null) {
                            footMarkHolder.songNameText.setText(item.getSongName());
                            footMarkHolder.songTimeText.setText(item.getSongTime());
                            
                            footMarkHolder.detailText.setOnClickListener(new View.OnClickListener() {
                                
                                @Override
                                public void onClick(View v) {
                                    if(listener != null) {
                                        listener.onDetailClick(position);
                                    }
                                }
                            });
                            
                            footMarkHolder.reStarButton.setOnClickListener(new View.OnClickListener() {
                                
                                @Override
                                public void onClick(View v) {
                                    if(listener != null) {
                                        listener.onReStarClick(position);
                                    }
                                }
                            });
                        }
                    }
                } else {
                    // Type 2 hides the info section and bottom line and shows the foot-mark
                    // section. explainText is set to GONE only while showExplain is true;
                    // otherwise its visibility is left as inflated or last bound.
                    footMarkHolder.infoLayout.setVisibility(View.GONE);
                    footMarkHolder.bottomLine.setVisibility(View.GONE);
                    if (showExplain) {
                        footMarkHolder.explainText.setVisibility(View.GONE);
                    }
                    footMarkHolder.footMarkLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // The label is the element string itself, which getItemViewType already found
                // equal to the load-more text.
                String item = (String)items.get(position);
                moreHolder.moreText.setText(item);
                moreHolder.moreText.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        if(listener != null) {
                            listener.onMoreClick();
                        }
                    }
                });
            }
        }else {
            // The cast holds because type 0 is only returned for Preferences elements.
            bindSongItem(songHolder, (Preferences)items.get(position), position);
        }
        
        return convertView;
    }
    
    @Override
    public void notifyDataSetChanged() {
        // Adapter changes are reported on the UI thread. On the main looper's thread the
        // notification runs at once; otherwise it is handed to HeroApplication.postToMainThread.
        Thread currentThread = Thread.currentThread();
        if (currentThread == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            Runnable runnable = () -> notifyDataSetChangedOnUi();
            HeroApplication.postToMainThread(runnable);
        }
    }

    /**
     * BaseAdapter's notification without the thread check, used by the posted runnable.
     */
    private void notifyDataSetChangedOnUi() {
        super.notifyDataSetChanged();
    }
    
    /**
     * The listener is attached to every song row, but a tap reports onTimeClick only when the
     * captured record's schema version is 5 at that moment. Version 1 rows ignore income taps.
     */
    private void bindIncomeClick(StarSongHolder holder, final Preferences p, final int position){
        holder.incomeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(p.getSchemaVersion() == 5 && listener != null) {
                    listener.onTimeClick(position);
                }
            }
        });
    }
	
	/**
	 * Row tap callbacks; every one except onMoreClick carries the tapped row's position.
	 */
	public interface SongListListener {
		public abstract void onTimeClick(int position);
		public abstract void onDetailClick(int position);
		public abstract void onReStarClick(int position);
		public abstract void onMoreClick();
	}

}
