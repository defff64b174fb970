/*
 * Backs a ListView that shows one chorus: row 0 is a header bound from a Record, and each later
 * row is a partner from a RankedItem list, read at position minus one. getView inflates one of two
 * layouts, and reuses a recycled row only when its holder carries that layout's key image view.
 * Taps on images, the listen area and the count text go to a ChorusDetailListener. priorityMode
 * switches partner rows between a priority score and a view count. notifyDataSetChanged may be
 * called from any thread, because off the main thread it posts the refresh there.
 */
package app.chorus.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import app.image.ImageLoader;
import app.listener.ChorusDetailListener;
import app.model.RankedItem;
import app.model.Record;
import app.prefs.PreferenceUtils;
import app.util2.DataCacheUtil;

import java.util.ArrayList;

public class ChorusDetailAdapter extends BaseAdapter{

	private Context context;
	private ListView listView;
	private ArrayList<RankedItem> partners;   //合唱
	private Record chorusInfo;
	private String userId;
	/**
	 * When true, partner rows show "优先级" plus the score and taps on the count text are not
	 * forwarded; rows already drawn keep their old text until notifyDataSetChanged rebinds them.
	 */
	public boolean priorityMode=false;
	/**
	 * Read from preferences on each header bind until it equals "由我发起", after which it is kept and
	 * the read is skipped.
	 */
	private String myLeader;
	

	private ChorusDetailListener listener;


	public ChorusDetailAdapter(Activity activity,Context ctx,ListView lv,String uid,Record rankedItem,ArrayList<RankedItem> records,ChorusDetailListener listener){
		this.context = ctx;
		this.listView = lv;
		this.userId = uid;
		this.chorusInfo=rankedItem;
		// The list is held by reference, not copied, so the caller's later edits show up on the
		// next notifyDataSetChanged.
		partners = records;
		this.listener=listener;


	}

	/**
	 * One holder type serves both layouts: a header holder fills headImage and leaves
	 * partnerHeadImage null, a partner holder does the reverse, and getView uses those nulls to
	 * tell which layout a recycled view holds.
	 */
	private class ChorusDetailHolder{
		ImageView headImage = null;//头像
		TextView nameText = null;  //昵称
		ImageView sexImage = null; //性别
		LinearLayout listenLayout = null;  //监听
		ImageView sHeadImage=null;   //播放头像
		TextView songNameText = null;  //歌曲名
		TextView extraText = null;  //补充
		TextView dateText = null;  //时间
		LinearLayout chorusLayout = null;  //合唱
		TextView partnerText = null;   //合唱数
		//合唱伙伴
		ImageView partnerHeadImage=null;   //头像
		TextView partnerNameText=null;   //名字
		ImageView partnerSexImage=null;  //性别
		TextView partnerChorusSumText=null;   //数量
		TextView supportCountText=null;
		TextView listenCountText=null;
	    ImageView playSongImage=null;
	    ImageView chorusIconImage=null;
	}

	// 头部的播放头像用 sHeadImage，其余位置按行选择头像控件
	private void loadAvatar(int position, String url, ChorusDetailHolder holder, boolean isSongHead){
		// Example: position 0 with isSongHead false picks headImage, position 3 picks
		// partnerHeadImage, and isSongHead true always picks sHeadImage.
		ImageView imageView = isSongHead ? holder.sHeadImage : (position == 0 ? holder.headImage : holder.partnerHeadImage);
		String cacheFile = DataCacheUtil.INSTANCE.getAppImagePath(url);
		ImageLoader.loadWithPlaceholder(imageView, url, cacheFile, R.drawable.user_default_icon);
	}

	@Override
	public int getCount() {
		// Counts the header plus the partners, so four partners give five rows; if either source
		// is null, only the header row is counted.
		return (partners!=null && chorusInfo!=null) ?partners.size()+1 : 1;
	}

	@Override
	public Object getItem(int position) {
		// Callers must cast by position: row 0 yields the Record, and any other row yields the
		// RankedItem one place earlier in the list.
		if(position==0)
			return chorusInfo;
		else
			return partners.get(position-1);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// getViewTypeCount is not overridden, so the ListView may offer a partner row's view for
		// the header or the reverse; the holder checks below catch that and inflate the right
		// layout.
		if(position==0){
			
			ChorusDetailHolder hh = null;
			if(convertView != null){
				hh = (ChorusDetailHolder)convertView.getTag();
			}
			
			if( convertView == null || (hh!=null && hh.headImage==null) ){
				hh = new ChorusDetailHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.chorus_details_list_head, null);

				hh.headImage = (ImageView)convertView.findViewById(R.id.head_img);
				hh.nameText = (TextView)convertView.findViewById(R.id.name_tv);
				hh.sexImage =(ImageView)convertView.findViewById(R.id.sex_img);
				hh.listenLayout = (LinearLayout)convertView.findViewById(R.id.listenSongLayout);
				hh.sHeadImage=(ImageView)convertView.findViewById(R.id.sHeadImg);
				hh.songNameText = (TextView)convertView.findViewById(R.id.song_name_tv);
				hh.dateText = (TextView)convertView.findViewById(R.id.date_tv);
				hh.chorusLayout = (LinearLayout)convertView.findViewById(R.id.chorusSongLayout);
				hh.partnerText = (TextView)convertView.findViewById(R.id.partnerTv);
				hh.playSongImage=(ImageView)convertView.findViewById(R.id.chorusdetail_playsong_iv);
				hh.chorusIconImage = (ImageView)convertView.findViewById(R.id.chorusdetail_chorus_iv);
				
				convertView.setTag(hh);
			}
			
			//监听点击事件
			hh.sHeadImage.setOnClickListener(v -> onHeadClick(v));
			hh.headImage.setOnClickListener(v -> onPartnerItemClick(position, v));
			
			if(chorusInfo != null){
				// The header is filled only when lyricUrl is non-blank; otherwise its views keep
				// whatever the layout or a previous bind left.
				if(chorusInfo.lyricUrl!=null && chorusInfo.lyricUrl.trim().length()>0){
					
					//设置头像
					this.loadAvatar(position, chorusInfo.lyric, hh, false);
					
					//名字
					hh.nameText.setText(chorusInfo.cover);
					
					// "0" picks the boy icon; any other value, including "1", picks the girl icon.
					if(chorusInfo.url.equals("0")){
						hh.sexImage.setImageResource(R.drawable.sex_boy);//0为男，1为女
					}else{
						hh.sexImage.setImageResource(R.drawable.sex_girl);//0为男，1为女
					}
					
					// Example: a blank lyricFormat or "0" hides the second avatar; any other value
					// shows it and loads coverUrl into it.
					if(chorusInfo.lyricFormat!=null && chorusInfo.lyricFormat.trim().length()>0 && !"0".equals(chorusInfo.lyricFormat)){
						hh.sHeadImage.setVisibility(View.VISIBLE);
						loadAvatar(position, chorusInfo.coverUrl, hh, true);
					}else{
						hh.sHeadImage.setVisibility(View.GONE);
					}
					
					hh.listenLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.onSingClick();
						}
					});
					
					//歌曲名
					hh.songNameText.setText("歌曲 : "+chorusInfo.lyricUrl);
					hh.dateText.setText(chorusInfo.source);
					
					// The "由我发起" flag is kept by this adapter once read, before it is removed, so
					// every header bind shows the same label.
					if(!"由我发起".equals(myLeader)){
						myLeader=(String)PreferenceUtils.get(context, "myLeader", "不是由我发起");
					}
					String leaderStr;
					if(myLeader.equals("由我发起")){
						PreferenceUtils.remove(context,"myLeader");
						leaderStr="与我的合唱";
					}else{
						leaderStr="与Ta的合唱";
					}
					
					//总合唱数
					if(chorusInfo.duration == 0){
						hh.partnerText.setText(leaderStr);
					}else{
						hh.partnerText.setText(leaderStr + "(共" + chorusInfo.duration + "个)");
					}
					
					hh.chorusLayout.setVisibility(View.VISIBLE);
					//合唱
					hh.chorusIconImage.setOnClickListener(v -> onChorusClick(v));
					hh.playSongImage.setOnClickListener(v -> onSongClick(v));
				}
			}
		}else{
			ChorusDetailHolder h = null;
			// The index is one less than position because row 0 is the header.
			final RankedItem partner = partners.get(position - 1);
			if(convertView != null){
				h = (ChorusDetailHolder)convertView.getTag();
			}
			// Reuse needs partnerHeadImage, which only the partner layout sets, so a recycled
			// header view is replaced.
			if(convertView == null || (h!=null && h.partnerHeadImage==null)){
				h = new ChorusDetailHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.chorus_details_main_list_item, null);
				
				h.partnerHeadImage=(ImageView)convertView.findViewById(R.id.partner_head_img);
				h.partnerNameText=(TextView)convertView.findViewById(R.id.partner_name_tv);
				h.partnerSexImage=(ImageView)convertView.findViewById(R.id.partner_sex_img);
				h.partnerChorusSumText=(TextView)convertView.findViewById(R.id.partner_chorus_sum);
				h.supportCountText=(TextView)convertView.findViewById(R.id.supportCountViewTest);
				h.listenCountText=(TextView)convertView.findViewById(R.id.listenCountTv);
				
				convertView.setTag(h);
			}

			this.loadAvatar(position, partner.getLabel(), h, false);
			
			//若为本人则无法承唱别人
			if(userId==null || userId.equals("") || !userId.equals(chorusInfo.artist)){
				h.partnerHeadImage.setOnClickListener(v -> onPartnerHeadClick(position, v));
			}
			
			// The tap goes through setListener, which drops it while priorityMode is on.
			h.partnerChorusSumText.setOnClickListener(v -> setListener(partner));
			
			h.partnerNameText.setText(partner.getImageUrl());
			if(partner.getDetailUrl().equals("0")){
				h.partnerSexImage.setImageResource(R.drawable.sex_boy);//0为男，1为女
			}else{
				h.partnerSexImage.setImageResource(R.drawable.sex_girl);//0为男，1为女
			}
			//权重框显示优先级数据
			if(priorityMode){
				h.partnerChorusSumText.setText("优先级"+partner.getScore());
			}else{
				h.partnerChorusSumText.setText( context.getResources().getString(R.string.detail_look) + partner.getRank() + 
						context.getResources().getString(R.string.detail_people));
			}

			//爱心数
			h.supportCountText.setText(""+partner.getLikeCount());
			//监听数
			h.listenCountText.setText(""+partner.getLevel());
		}
		
		return convertView;
	}
	
	private void setListener(RankedItem partner) {
		if(listener!=null && !priorityMode){
			listener.onPartnerClick(partner);
		}
		
	}

	@Override
    public void notifyDataSetChanged(){
        // Observers must be told on the main thread, so a call from any other thread is posted
        // there through HeroApplication.
        if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(() -> ChorusDetailAdapter.this .notifyChanged());
        }
    }
	
	private void onHeadClick(View view) {
		listener.onOwnerClick();
	}
	
	/**
	 * The header passes 0 and partner rows pass their list position, so a partner's index in the
	 * list is position minus one.
	 */
	private void onPartnerItemClick(int position, View view) {
		listener.onSingerClick(position);
	}
	
	private void onChorusClick(View view) {
		listener.onChorusPlay();
	}
	
	private void onSongClick(View view) {
		listener.onSingClick();
	}
	
	private void onPartnerHeadClick(int position, View view) {
		listener.onSingerClick(position);
	}
	
	/**
	 * Calls the base class directly, so the posted refresh does not re-enter the thread check in
	 * the override.
	 */
	private void notifyChanged(){
        super.notifyDataSetChanged();
    }

	/**
	 * Replaces the list reference only; call notifyDataSetChanged afterwards to redraw.
	 */
	public void setPartners(ArrayList<RankedItem> items) {
		partners = items;
	}
	
	public void onRefresh(){

	}
	
	public void onPositionChanged(int position){

	}

	/**
	 * Also changes getCount: a null Record reduces the list to the header row.
	 */
	public void setChorusInfo(Record item) {
		chorusInfo=item;
	}
}
