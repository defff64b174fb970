/*
 * Shows a pickable list of areas in one of two modes, chosen by an int extra: provinces parsed
 * from a bundled raw text resource, one per line, or an area group read from the data cache or
 * else fetched on a worker thread. In province mode a tap opens TalentSelectAreaCityActivity for a
 * result, and the areaName it returns is passed straight back as this activity's own result. In
 * the other mode a tap loads a power list for the group's code joined with the item's value.
 * Worker-thread outcomes reach the UI as loadHandler messages: 1 shows the list, 2 shows a
 * data-failure error and 3 shows a network error. The list view starts hidden and becomes visible
 * only once showProvinceList has a non-empty list.
 */
package com.app.hero.ui.account;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.SwipeBackActivity;

import app.ui.adapter4.ProvinceAdapter;

import app.error.DataFetchException;
import app.error.NetworkException;

import app.talent.model.TalentGroup;
import app.talent.model.TalentItem;

import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;

import api.TalentBangLoader;

import loader.ListLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Description: Province list view.
 */
public class TalentSelectAreaProvinceActivity extends SwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * Key of the int extra read in onCreate; when the extra is absent the activity runs in
     * SRC_TYPE_PROVINCE mode.
     */
    public static String INTENT_SRC_TYPE_KEY = "INTENT_SRC_TYPE";
    public static int SRC_TYPE_PROVINCE = 1;
    public static int SRC_TYPE_POWER = 2;

    private final int TYPE_PROVINCE = 1;
    private final int TYPE_CITY = 2;
    private final int TYPE_COUNTY = 3;
    /**
     * Set once in onCreate; it picks the title text, the data source and what a row tap does.
     */
    public int sourceType = 0;
    private ArrayList<TalentItem> provinceItems = null;
    /**
     * Title of the loaded TalentGroup, used as the prefix of the power-list key; province mode
     * never assigns it.
     */
    private String areaCode = null;
    private ProvinceAdapter provinceAdapter = null;
    private TalentBangLoader areaCache = null;
    private ListLoader powerListDialog = null;
    private ListView listView = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled child screen returns nothing, so this screen stays open.
        if (resultCode != RESULT_OK)
        {
            return;
        }

        switch (requestCode)
        {
            // Same request code that onItemClick uses to start the city picker; the chosen
            // areaName is relayed to this activity's caller and this screen finishes, so one pick
            // closes both screens.
            case 3028:
            {
                String countyName = data.getStringExtra("areaName");

                Intent intent = new Intent(); 
                Bundle bundle = new Bundle();
                bundle.putString("areaName", countyName);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);// 返回请求的结果 
                finish();
                break;
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.topLeftLayout)
        {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.talent_select_area_province_layout);
        Intent intent = getIntent();
        sourceType = intent.getIntExtra(INTENT_SRC_TYPE_KEY, SRC_TYPE_PROVINCE);
        initViews();

        // Province mode reads the raw resource on the main thread. The other mode may go to the
        // network, so it is handled in loadAreaData.
        if (sourceType == SRC_TYPE_PROVINCE)
        {
            parseProvinceList();
            showProvinceList();
        }
        else
        {
            loadAreaData();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        provinceItems = null;
        provinceAdapter = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Rows whose item is null are ignored.
        if (provinceItems.get(position) == null)
        {
            return;
        }

        String provinceName = provinceItems.get(position).getName();

        if (sourceType == SRC_TYPE_PROVINCE)
        {
            // The city picker is started only when the stack manager's top activity is not already
            // a TalentSelectAreaCityActivity.
            Class<?> curClass = ActivityStackManager.getInstance().getTopActivity().getClass();
            boolean showCityList = curClass != TalentSelectAreaCityActivity.class;

            if (showCityList)
            {
                //show city list 显示省的下一级（市）列表
                Intent intent = new Intent(this, TalentSelectAreaCityActivity.class);
                Bundle bundle = new Bundle();
                // The city screen receives the tapped row index and the province name.
                bundle.putInt("position", position);
                bundle.putString("provinceName", provinceName);
                intent.putExtras(bundle);
                startActivityForResult(intent, 3028);
            }
        }
        else
        {
            //show powerList
            if (powerListDialog == null)
            {
                // Created on the first tap and reused on later taps.
                powerListDialog = new ListLoader();
            }

            // The key joins the group title and the item value; for example a title "44" and a
            // value "01" give "4401".
            powerListDialog.loadPowerList(this, areaCode + provinceItems.get(position).getValue()
                    , 1, provinceName + AppUtils.getStringRes(R.string.power_list), 1);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    private void parseProvinceList()
    {
        String provinceStr = readProvinceRaw();
        // readProvinceRaw ends every line with "|", so splitting on the escaped pipe gives one
        // entry per line. For example "A|B|" gives ["A","B"], because String.split drops trailing
        // empty strings.
        String[] proInfos = provinceStr.split("\\|");
        provinceItems = new ArrayList<>();
        TalentItem talentItem;

        for (int i = 0; i < proInfos.length; i++)
        {
            talentItem = new TalentItem(proInfos[i]);
            provinceItems.add(talentItem);
        }
    }

    /**
     * Bound to the main looper, so messages sent from the fetch thread run on the UI thread, where
     * views may be touched. Every message first hides the progress panel.
     */
    private Handler loadHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg)
        {
            hideProgress();

            switch (msg.what)
            {
                case 1:
                {
                    //init local list 
                    showProvinceList();
                    break;
                }

                case 2:
                {
                    showError(R.string.get_data_fail);
                    break;
                }

                case 3:
                {
                    showError(R.string.net_error);
                    break;
                }

                default:
                {
                    break;
                }
            }
        }
    };

    /**
     * On a cache hit the cached list is shown at once and the cache is refreshed in the
     * background. On a miss the progress panel is shown and the list is fetched on a worker
     * thread.
     */
    private void loadAreaData()
    {
        if (areaCache == null)
        {
            areaCache = new TalentBangLoader();
        }

        final String cacheKey = CacheKeys.AccountInfo.getAreaListPath();
        // A null group from parseAreaList is treated as a cache miss.
        TalentGroup talentGroup = areaCache.parseAreaList(DataCacheUtil.INSTANCE.readText(cacheKey));

        if (talentGroup != null)
        {
            //联系本地列表， 然后显示
            provinceItems = talentGroup.getItems();
            areaCode = talentGroup.getTitle();
            showProvinceList();
            // The refreshed group is not displayed; the list on screen stays the cached one.
            preloadAreaData(cacheKey);
        }
        else
        {
            showProgress();

            new Thread() {
                public void run()
                {
                    try {
                        TalentGroup fetchedGroup = areaCache.fetchAreaList(cacheKey);

                        if (fetchedGroup != null)
                        {
                            // These fields are written on the worker thread and read by
                            // showProvinceList after message 1 arrives on the main thread.
                            provinceItems = fetchedGroup.getItems();
                            areaCode = fetchedGroup.getTitle();
                            loadHandler.sendEmptyMessage(1);
                        }
                        else
                        {
                            loadHandler.sendEmptyMessage(2);
                        }
                    }
                    catch (NetworkException ne)
                    {
                        ne.printStackTrace();
                        loadHandler.sendEmptyMessage(3);
                    }
                    catch (DataFetchException nfe)
                    {
                        nfe.printStackTrace();
                        loadHandler.sendEmptyMessage(2);
                    }
                };
            }.start();
        }
    }

    /**
     * Each line is followed by "|", so lines "A" and "B" give "A|B|". On a read error, whatever
     * was read so far is returned.
     */
    private String readProvinceRaw()
    {
        Resources re = getResources();
        InputStream in = null;
        BufferedReader reader = null;
        StringBuffer sb = new StringBuffer("");
        String str;

        try
        {
            in = re.openRawResource(R.raw.province);
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

            while ((str = reader.readLine()) != null)
            {
                sb.append(str);
                sb.append("|");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }

                if (reader != null)
                {
                    reader.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    private void hideProgress()
    {
        LinearLayout progressLayout = (LinearLayout) findViewById(R.id.progress);
        progressLayout.setVisibility(View.GONE);
    }
    
    /**
     * Description: Init all views of activity.
     * */
    private void initViews()
    {
        initTitleBar();

        listView = (ListView) findViewById(R.id.lvArea);
        listView.setOnItemClickListener(this);
        // Stays hidden until showProvinceList has items to show.
        listView.setVisibility(View.GONE);
    }
    
    private void initTitleBar()
    {
        TextView tv = (TextView) findViewById(R.id.titleTV);
        
        if (sourceType == SRC_TYPE_PROVINCE)
        {
            tv.setText(AppUtils.getStringRes(R.string.choose_area_str));
        }
        else
        {
            tv.setText(AppUtils.getStringRes(R.string.bang_area_str));
        }
        
        View topLeftLayout = findViewById(R.id.topLeftLayout);
        topLeftLayout.setVisibility(View.VISIBLE);
        topLeftLayout.setOnClickListener(this);
    }

    private void showProvinceList()
    {
        // A null or empty list leaves the list hidden, and no error is shown for it.
        if (provinceItems != null && provinceItems.size() > 0)
        {
            listView.setVisibility(View.VISIBLE);
            provinceAdapter = new ProvinceAdapter(this, provinceItems, AppUtils.displayModeSingle);
            listView.setAdapter(provinceAdapter);
        }
    }

    // 显示错误提示
    private void showError(int messageId)
    {
        LinearLayout llErr = (LinearLayout) findViewById(R.id.llErr);
        TextView errorTextView = (TextView) findViewById(R.id.errInfo);
        llErr.setVisibility(View.VISIBLE);
        errorTextView.setText(AppUtils.getStringRes(messageId));
    }
    
    private void showProgress()
    {
        LinearLayout progressLayout = (LinearLayout) findViewById(R.id.progress);
        progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Runs fetchAreaList on its own thread and discards the result; errors are only printed.
     */
    private void preloadAreaData(final String cacheKey)
    {
        new Thread() {
            public void run()
            {
                super.run();

                try
                {
                    areaCache.fetchAreaList(cacheKey);
                }
                catch (NetworkException ex)
                {
                    ex.printStackTrace();
                }
                catch (DataFetchException ex)
                {
                    ex.printStackTrace();
                }
            };
        }.start();
    }
}
