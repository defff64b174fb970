/*
 * Lets the user pick a country and its dialing code from a lettered list and returns the choice to
 * the caller. onCreate sets up the title and views, and then a worker thread fetches the raw list
 * through PhoneAccountApi into countryData. handler5, on the main looper, then writes an encrypted
 * cache copy and parses the data into countryList, which CountryListAdapter renders. Side-bar
 * touches scroll to header entries of the form "X&&&", and a search dialog filters countryList by
 * substring into searchResults. Picking an entry from either list splits "name+code" and finishes
 * with result code 111.
 */
package com.app.hero.ui.account;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackBaseActivity;
import com.app.hero.ui.customview.CustomListView;
import com.app.hero.ui.customview.MySideBar;
import com.welrafen.kcrypt.KCryptor;

import java.util.ArrayList;

import api.PhoneAccountApi;

import app.error.NetworkException;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.ToastDialogHelper;

import adapter.AdapterViewHolder;
import adapter.CommonAdapter;

public class CountryListActivity extends SwipeBackBaseActivity implements MySideBar.OnTouchingLetterChangedListener,
        View.OnClickListener,AdapterView.OnItemClickListener,View.OnTouchListener{

	private CountryListAdapter adapter = null;
	private MySideBar sideBar = null;
	private TextView letterTV = null ;
	private ArrayList<String> countryList = null ;
	private PhoneAccountApi countryRepo = new PhoneAccountApi() ;
	/**
	 * Raw list text written by the fetch thread and read on the main thread after message 111; it
	 * stays null if the fetch returned nothing or failed.
	 */
	private String countryData = null ;
	private RelativeLayout rootLayout = null ;
	private Dialog searchDialog = null ;
	private View dialogView = null ;
	private EditText searchEdit = null ;
	private Button cancelBtn = null ;
	private CustomListView searchResultLv = null ;
	private ArrayList<String> searchResults = new ArrayList<>() ;
	private CommonAdapter<String>  searchAdapter = null ;
	/**
	 * Set when a fetch starts and cleared once the cache is written, so saveCountryCache writes
	 * only after a fresh fetch that produced data.
	 */
	private boolean fetching = false ;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.country_list_activity);
		initTitle();
		initViews();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Position indexes countryList directly, headers included, so header rows must be filtered
		// out here before anything is returned.
		String orignal = countryList.get(position) ;

		// entries containing "&" are letter index headers
		boolean isIndex = orignal.contains("&");
		if (!isIndex){
			// Splits "name+code", e.g. "Japan+81" gives name "Japan" and extra "81". An entry
			// without "+" puts the whole string in both extras.
			String[]  phone = orignal.split("\\+") ;
			String name = orignal ;
			if(phone != null && phone.length >= 2){
				name = phone[0] ;
				orignal = phone[1] ;
			}
			Intent intent = new Intent(this, VerifyAccountActivity.class);
			intent.putExtra("countryNameAndAreaNumber", orignal);
			intent.putExtra("countryName", name);
			// The caller receives code 111 with both extras. onItemClick returns the same code and
			// extras for search results.
			setResult(111,intent);
			finish();
		}
	}

	private void startFetch(){
		fetching = true;
		// getCountryList may throw NetworkException and runs off the main thread. Its result
		// reaches the UI only through handler5.
		new Thread(() -> fetchCountryData()).start();
	}
	
	private void initViews(){
		this.rootLayout = (RelativeLayout)this.findViewById(R.id.country_list_root_rel) ;
		// Hidden until showCountries has a non-empty parsed list.
		rootLayout.setVisibility(View.GONE);
		sideBar = (MySideBar)findViewById(R.id.myView);
		letterTV = (TextView)findViewById(R.id.tvLetter) ;
		
		RelativeLayout searchRel = (RelativeLayout)this.findViewById(R.id.search_country_rel) ;
		searchRel.setOnClickListener(this);
		
		sideBar.setLetterIndexType(2);
		sideBar.setOnTouchingLetterChangedListener(this);
		loadCountries() ;
	}
	
	
  


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is cancelled so its window does not outlive the activity. The lists are
		// nulled afterwards, which is why scrollToLetter checks countryList for null.
		if(null != searchDialog){
			this.searchDialog.cancel();
		}
		if(null != searchResults){
			this.searchResults.clear();
			this.searchResults = null ;
		}

		if(null != countryList){
			this.countryList.clear();
			this.countryList = null ;
		}
	}

	@Override
	public void onClick(View v) {
		
		if(v.getId() == R.id.search_country_rel){
			this.showSearchDialog();
		}else if(v.getId() == R.id.cancle_search_btn){

			this.searchDialog.dismiss();
		}
	}
	
	private void showCountries(){
		if(null == this.countryData){
			ToastDialogHelper.showFailToast( "加载国家列表失败" );

		}else{
			// Any earlier list is replaced by the freshly parsed one. A null or empty parse result
			// shows the same failure toast as missing data.
			this.countryList = this.countryRepo.parseCategoryList(this.countryData);
			if(this.countryList == null || this.countryList.size() == 0){
				ToastDialogHelper.showFailToast("加载国家列表失败" );
			}else {
				// The adapter is created and attached once, and later loads only notify it. The
				// root becomes visible only on this success path.
				if (this.adapter == null) {
					this.adapter = new CountryListAdapter();
					this.setListAdapter(this.adapter);
				} else {
					this.adapter.notifyDataSetChanged();
				}
				this.rootLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void showLetter(String letter) {
		if(null != letter){
			letterTV.setText(letter);
		}
		letterTV.setVisibility(View.VISIBLE);
	}

	@Override
	public void scrollToLetter(String letter) {
		if(null != letter && this.countryList != null){
			// The "#" header holds the common regions at the top, so it scrolls to position 0.
			// Other letters scroll to the index of their "X&&&" header entry.
			if("#".equals(letter)){
				this.getListView().setSelection(0);
			}else{
				this.getListView().setSelection(this.countryList.indexOf(letter + "&&&"));
			}
		}
	}

	@Override
	public void hideLetter() {
		letterTV.setVisibility(View.GONE);
	}
	
	
	private class CountryListAdapter extends BaseAdapter{
		/**
		 * One holder field is reused across getView calls and is reassigned from the recycled
		 * view's tag or a new inflation each time.
		 */
		private ViewHolder holder = null ;

		@Override
		public int getCount() {
			if(countryList == null)
				return 0 ;
			return countryList.size();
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
			if(convertView != null)
				this.holder = (ViewHolder)convertView.getTag() ;
			
			if(convertView == null){
				this.holder = new ViewHolder() ;
				convertView = LayoutInflater.from(CountryListActivity.this).inflate(R.layout.country_list_item_layout, null) ;
				this.holder.nameTv = (TextView)convertView.findViewById(R.id.country_name_tv) ;
				this.holder.codeTv = (TextView)convertView.findViewById(R.id.country_code_tv) ;
				convertView.setTag(holder);
			}
		
			// A header such as "B&&&" shows grey "B", and "#&&&" shows the common-regions label.
			// Any other entry such as "Japan+81" shows "Japan" and "+81".
			String text = countryList.get(position) ;
			
			// "&&&" marks a letter index header, other entries are "name+code"
			if(text.contains("&&&")){
				String letter = text.replace("&&&", "") ;
				holder.nameTv.setTextColor(0xff808080);
				if("#".equals(letter)){
					holder.nameTv.setText("常用地区");
				}else{
					holder.nameTv.setText(letter);
				}

				holder.codeTv.setVisibility(View.GONE);
			}else{
				String[]  phone = text.split("\\+") ;
				holder.nameTv.setTextColor(0xff060606);
				holder.nameTv.setText(phone[0]);
				holder.codeTv.setVisibility(View.VISIBLE);
				holder.codeTv.setText("+" + phone[1]);
			}

			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			// Can be called from any thread: off the main thread, the refresh is posted to the
			// main thread instead of touching the ListView directly.
			if(Thread.currentThread() ==  Looper.getMainLooper().getThread() )
				super.notifyDataSetChanged();
			else
				HeroApplication.postToMainThread(()->{
					notifyDataSetChangedOnUi();
				});

		}

		/**
		 * Calls BaseAdapter's version directly so the posted refresh does not re-enter the thread
		 * check above.
		 */
		private void notifyDataSetChangedOnUi(){
			super.notifyDataSetChanged();
		}
		
		private class ViewHolder{
			private TextView nameTv , codeTv ;
		}
		
	}
	
	private void loadCountries(){
		// The repo is recreated if it was cleared, so startFetch always has an API instance to
		// use.
		if(this.countryRepo == null){
			this.countryRepo = new PhoneAccountApi();

		}
		this.startFetch();
	}
	
	private void initTitle(){

		((TextView)this.findViewById(R.id.titleTV)).setText("选择国家和地区");
		View left = this.findViewById(R.id.topLeftLayout) ;
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(v->{
			closeActivity(v) ;
		});
	}
	
	private void closeActivity(View v){
		finish() ;
	}
	
	private void fetchCountryData() {
		try {
			String data = this.countryRepo.getCountryList();
			// An empty or null response leaves countryData unchanged, yet message 111 is still
			// sent, so showCountries reports the failure. On NetworkException no message is sent:
			// the list stays hidden and fetching stays true.
			if(data != null && data.length() > 0){
				this.countryData = data;
			}
			this.handler5.sendEmptyMessage(111);
		}catch (NetworkException ex){
			ToastDialogHelper.showFailToast("获取数据失败，请检查网络！");
		}

	}
	
	// stores the freshly fetched list encrypted in the cache
	private void saveCountryCache(){
		// Writes only after a fetch started by startFetch, and only when it produced data.
		if(!this.fetching){
			return ;
		}
		if(this.countryData != null){
			this.fetching = false;
			// Any old cache file is deleted before the new encrypted bytes are saved at the same
			// path. getBytes uses the platform default charset.
			if(DataCacheUtil.INSTANCE.fileExistsAtPath(CacheKeys.AccountInfo.getCountryListPath())){
				DataCacheUtil.INSTANCE.deleteCacheFile(CacheKeys.AccountInfo.getCountryListPath());
			}

			byte[] data = this.countryData.getBytes() ;
			data = KCryptor.encrypt(data);
			DataCacheUtil.INSTANCE.saveBytes(CacheKeys.AccountInfo.getCountryListPath(),data);

		}
	}
	
	/**
	 * Bound to the main looper so the cache write and the UI update run on the main thread, with
	 * the cache saved before the list is shown.
	 */
	private Handler handler5 = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 111){
				saveCountryCache();
				showCountries();
			}
		}

	};


	private void showSearchDialog(){
		// Reuses the dialog built earlier. Clearing the text fires onTextChanged with empty input,
		// which empties the previous results.
		if(null != this.searchDialog && this.searchEdit != null  && this.cancelBtn != null){
			this.searchEdit.setText("");
			this.searchDialog.show();
		}else{
			// First use builds the dialog, wires its views, and sizes it to full screen width at
			// the top.
			this.searchDialog = new Dialog(this, R.style.PlayerDialogStyle);
			this.searchDialog.setCancelable(true) ;
			this.searchDialog.setCanceledOnTouchOutside(true);
			this.searchDialog.show() ;
			this.dialogView = LayoutInflater.from(this).inflate(R.layout.search_dialog_layout,null) ;
			this.searchDialog.setContentView(this.dialogView);
			this.searchEdit = (EditText)this.dialogView.findViewById(R.id.search_et) ;
			this.searchEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Empty input clears the results. Input containing "&" also clears them so
					// header markers can never be searched for. Any other input filters the list.
					if(s.toString().trim() == null || s.length() == 0){

						searchResults.clear();
						if(null != searchAdapter ){
							searchAdapter.notifyDataSetChanged();
						}
					}else if(!s.toString().contains("&")){
						filterCountries(s.toString()) ;
					}else{
						searchResults.clear();

						if(null != searchAdapter ){
							searchAdapter.notifyDataSetChanged();
						}
					}
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			this.cancelBtn = (Button)this.dialogView.findViewById(R.id.cancle_search_btn) ;
			this.cancelBtn.setOnClickListener(this);
			this.searchResultLv = (CustomListView)this.dialogView.findViewById(R.id.search_result_lv) ;
			this.searchResultLv.setOnTouchListener(this);
			this.searchResultLv.setOnItemClickListener(this);
			this.searchDialog.getWindow().setGravity(Gravity.TOP);
			WindowManager.LayoutParams lp = this.searchDialog.getWindow().getAttributes() ;
			lp.width = ScreenAdapter.screenWidth;
			this.searchDialog.getWindow().setAttributes(lp);
		}

	}

	/**
	 * Case-sensitive substring match over every entry, headers included, e.g. key "an" matches
	 * "Japan+81", and duplicate strings are added once. searchResults is refilled in place rather
	 * than replaced, and the adapter built on the first search wraps that same list.
	 */
	private void filterCountries(String key){
		this.searchResults.clear();
		for(String str : this.countryList){
			if(str.contains(key) && !this.searchResults.contains(str)){
				this.searchResults.add(str) ;
			}
		}

		if(null == this.searchAdapter){
			this.searchAdapter = new CommonAdapter<String>(CountryListActivity.this, searchResults, R.layout.country_list_item_layout) {

				@Override
				public void convert(AdapterViewHolder holder, String obj) {
					TextView lv = (TextView) holder.getView(R.id.country_name_tv);
					TextView code = (TextView) holder.getView(R.id.country_code_tv);
					// Same rendering as CountryListAdapter, except that "#&&&" shows "#" rather
					// than the common-regions label.
					if (obj.contains("&&&")) {
						String txt = obj.replace("&&&", "");
						lv.setTextColor(0xff808080);
						lv.setText(txt);

						code.setVisibility(View.GONE);
					} else {
						String[] phone = obj.split("\\+");
						lv.setTextColor(0xff060606);
						lv.setText(phone[0]);
						code.setVisibility(View.VISIBLE);
						code.setText("+" + phone[1]);
					}
				}
			};
			this.searchResultLv.setAdapter(this.searchAdapter);
		}else{
			this.searchAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// entries containing "&" are letter index headers
		if(this.searchResults != null && this.searchResults.get(position).contains("&")){
			return;
		}
		this.searchDialog.dismiss();
		if(this.searchResults != null){
			String origin = this.searchResults.get(position) ;

			String[]  phone = origin.split("\\+") ;
			String name = origin ;
			if(phone != null && phone.length >= 2){
				name = phone[0] ;
				origin = phone[1] ;
			}
			Intent intent = new Intent(this, VerifyAccountActivity.class);
			intent.putExtra("countryNameAndAreaNumber", origin);
			intent.putExtra("countryName", name);
			setResult(111,intent);
			finish();

		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A touch-down on an empty result list dismisses the dialog and consumes the event.
		// Otherwise returning false lets the list handle the touch normally.
		if(v.getId() == R.id.search_result_lv && event.getAction() == MotionEvent.ACTION_DOWN){
			if(null == this.searchResults || this.searchResults.size() == 0){
				searchDialog.dismiss();
				return true;
			}
		}
		return false;
	}
}
