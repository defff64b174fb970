/*
 * Shows the cities of one province and returns the chosen one to the caller. onCreate reads the
 * province's list position and name from the launching intent's extras, sets the layout, wires the
 * title bar and list, then loads that province's cities from a raw text resource and binds them
 * through ProvinceAdapter. Tapping a city sends back "province city" under the key "areaName" with
 * RESULT_OK and finishes, while the top-left back control finishes with no result data. cityItems
 * is shared by loading and the click handler, so a tapped row indexes straight into it.
 */
package com.app.hero.ui.account;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import app.ui.adapter4.ProvinceAdapter;

import app.util2.AppUtils;

import app.talent.model.TalentItem;

/**
 * 选择城市的Activity
 */
public class TalentSelectAreaCityActivity extends SwipeBackActivity implements View.OnClickListener,
	AdapterView.OnItemClickListener {
	
	/** 当前选择省或直辖市在列表的位置 */
	private int position = -1;
	/** 当前选择省或直辖市名字 */
	private String provinceName = null;
	
	/** 当前选择的省或直辖市的城市列表 */
	private ArrayList<TalentItem> cityItems=null;
	private ProvinceAdapter adapter=null;
	private ListView listView=null;
	
	/**
	 * Builds cityItems from the "|"-joined text of readCityFile, one TalentItem per segment;
	 * String.split drops trailing empty segments, so "A|B|" yields two items, not three.
	 */
	private void loadCities(int _position) {
		String cityString=readCityFile(_position);
		String[] list=cityString.split("\\|");

		cityItems=new ArrayList<TalentItem>();
		for(int i=0; i < list.length ; i++ ) {
			TalentItem item=new TalentItem(list[i]);
			cityItems.add(item);
		}
	}
	/***
	 * 读取某个省的数据，读完放在 String 里
	 * @param _position
	 */
	private String readCityFile(int _position) {
		Resources resource = getResources();
		InputStream content = null;
		BufferedReader reader =null;
		StringBuffer buffer = new StringBuffer();
		buffer.append("");
		try {
			// Raw resources city_0 to city_34 map one-to-one onto positions 0 to 34. A position
			// outside that range leaves content null, so the InputStreamReader constructor throws
			// NullPointerException, the catch prints it, and the method returns an empty string.
			switch (_position) {
			case 0:
				content = resource.openRawResource(R.raw.city_0);
				break;
			case 1:
				content = resource.openRawResource(R.raw.city_1);
				break;
			case 2:
				content = resource.openRawResource(R.raw.city_2);
				break;

			case 3:
				content = resource.openRawResource(R.raw.city_3);
				break;
			case 4:
				content = resource.openRawResource(R.raw.city_4);
				break;
			case 5:
				content = resource.openRawResource(R.raw.city_5);
				break;
			case 6:
				content = resource.openRawResource(R.raw.city_6);
				break;
			case 7:
				content = resource.openRawResource(R.raw.city_7);
				break;

			case 8:
				content = resource.openRawResource(R.raw.city_8);
				break;
			case 9:
				content = resource.openRawResource(R.raw.city_9);
				break;
			case 10:
				content = resource.openRawResource(R.raw.city_10);
				break;
			case 11:
				content = resource.openRawResource(R.raw.city_11);
				break;
			case 12:
				content = resource.openRawResource(R.raw.city_12);
				break;

			case 13:
				content = resource.openRawResource(R.raw.city_13);
				break;
			case 14:
				content = resource.openRawResource(R.raw.city_14);
				break;
			case 15:
				content = resource.openRawResource(R.raw.city_15);
				break;
			case 16:
				content = resource.openRawResource(R.raw.city_16);
				break;
			case 17:
				content = resource.openRawResource(R.raw.city_17);
				break;

			case 18:
				content = resource.openRawResource(R.raw.city_18);
				break;
			case 19:
				content = resource.openRawResource(R.raw.city_19);
				break;
			case 20:
				content = resource.openRawResource(R.raw.city_20);
				break;
			case 21:
				content = resource.openRawResource(R.raw.city_21);
				break;
			case 22:
				content = resource.openRawResource(R.raw.city_22);
				break;

			case 23:
				content = resource.openRawResource(R.raw.city_23);
				break;
			case 24:
				content = resource.openRawResource(R.raw.city_24);
				break;
			case 25:
				content = resource.openRawResource(R.raw.city_25);
				break;
			case 26:
				content = resource.openRawResource(R.raw.city_26);
				break;
			case 27:
				content = resource.openRawResource(R.raw.city_27);
				break;

			case 28:
				content = resource.openRawResource(R.raw.city_28);
				break;
			case 29:
				content = resource.openRawResource(R.raw.city_29);
				break;
			case 30:
				content = resource.openRawResource(R.raw.city_30);
				break;
			case 31:
				content = resource.openRawResource(R.raw.city_31);
				break;
			case 32:
				content = resource.openRawResource(R.raw.city_32);
				break;
			case 33:
				content = resource.openRawResource(R.raw.city_33);
				break;
			case 34:
				content = resource.openRawResource(R.raw.city_34);
				break;
			}
			String line=null;
			reader = new BufferedReader(
					new InputStreamReader(content, "UTF-8"));
			// Each line is read as one city and a "|" follows every line, so lines "A" and "B"
			// give "A|B|"; a line that itself contains "|" would later split into extra cities.
			while (( line = reader.readLine()) != null){
				buffer.append(line);
				buffer.append("|");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (content != null) {
					content.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
		return buffer.toString();
	}
	
	/**
	 * Must run after setContentView because it looks up views in the inflated layout; it also sets
	 * up the title bar first.
	 */
	private void initListView(){
		initTitleBar();
		listView = (ListView)findViewById(R.id.lvArea);
		listView.setVisibility(View.VISIBLE);
		listView.setOnItemClickListener(this);
	}
	
	/**
	 * 初始化标签栏
	 */
	private void initTitleBar(){
		TextView titleText = (TextView)findViewById(R.id.titleTV);
		titleText.setText(R.string.choose_area_str);
		View listener = findViewById(R.id.topLeftLayout);
		listener.setVisibility(View.VISIBLE);
		listener.setOnClickListener(this);
	}
	
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.topLeftLayout) {
			finish();
		} 
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//获取上个界面传过来的数据
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getInt returns 0 when the key is absent, so extras without "position" load
			// the first province's file; only a missing extras bundle keeps the -1 sentinel and
			// skips loading.
			position=bundle.getInt("position");
			provinceName=bundle.getString("provinceName");
		}
		
		//设置界面布局
		setContentView(R.layout.talent_select_area_province_layout);
		
		initListView();
		if (position != -1) {
			loadCities(position);
		}
		// The adapter is set only when at least one city was read; otherwise the list stays
		// without an adapter and shows nothing.
		if ((cityItems!=null) && (cityItems.size() > 0)) {
			adapter = new ProvinceAdapter(this, cityItems,
					AppUtils.displayModeDouble);
			listView.setAdapter(adapter);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the views under rootLayout and drops the list references, so cityItems is null
		// from here on.
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
		cityItems=null;
		adapter=null;
	}
	
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The parameter position shadows the field and is the tapped row, which matches the index
		// in cityItems because the adapter was built from that same list. A null provinceName is
		// concatenated as the text "null", giving for example "null Y".
		String cityName = cityItems.get(position).getName();
		String areaName = provinceName + " " + cityName;
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("areaName", areaName);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
