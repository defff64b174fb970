/*
 * List-screen base built on ComponentActivity. The ListView is not created eagerly but looked up
 * in onContentChanged, which runs whenever content is set, either by the subclass or by
 * ensureListView falling back to a built-in layout. Item clicks are forwarded to the overridable
 * onListItemClick. An adapter set before a later content change is reattached to the new ListView.
 */
package com.app.hero.ui.context;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.activity.ComponentActivity;

import com.app.hero.ui.R;

public class BaseListActivity extends ComponentActivity {

    private Handler handler = new Handler();
    private boolean listShown=false;


    private Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            listView.focusableViewAvailable(listView);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            onListItemClick((ListView) parent, v, position, id);
        }
    };

    /**
     * setContentView triggers onContentChanged, which assigns listView, so the fallback layout
     * must hold a ListView with id android.R.id.list or that method throws.
     */
    private void ensureListView()
    {
        if(listView!=null)
            return;
        setContentView(R.layout.list_content_simple);
    }


    protected void onListItemClick(ListView l,View v,int position,long id)
    {

    }

    public ListView getListView()
    {
        ensureListView();
        return listView;
    }

    public void setListAdapter(ListAdapter adapter) {
        synchronized (this) {
            ensureListView();
            listAdapter= adapter;
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View emptyView = findViewById(android.R.id.empty);
        listView = (ListView) findViewById(android.R.id.list);
        if (listView == null) {
            throw new RuntimeException(
                    "Your content must have a ListView whose id attribute is " +
                            "'android.R.id.list'");
        }
        if (emptyView != null) {
            listView.setEmptyView(emptyView);
        }
        listView.setOnItemClickListener(itemClickListener);
        // False on the first content change, so the adapter is reattached only when content is
        // replaced after a list was already shown.
        if (listShown) {
            setListAdapter(listAdapter);
        }
        // Posted rather than called directly, so the focus request runs after the current message
        // finishes; onDestroy removes it so it cannot run on a destroyed activity.
        handler.post(focusRunnable);
        listShown = true;
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(focusRunnable);
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        ensureListView();
        super.onRestoreInstanceState(savedInstanceState);
    }

    protected ListAdapter listAdapter;
    protected ListView listView;

}
