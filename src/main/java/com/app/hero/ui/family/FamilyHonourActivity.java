/*
 * Opens with a family id in the intent, shows a list of that family's medals and fills it once a
 * background load returns. loadHonours runs as WeakAsyncTask's exec step and turns any failure
 * into null. showHonours then receives the result: null shows a failure toast, and a list is
 * handed to the adapter.
 */
package com.app.hero.ui.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;

import java.util.ArrayList;

import api.FamilyApi;
import app.data.model.Category;
import app.family.FamilyHonourAdapter;
import app.task.WeakAsyncTask;
import app.util2.ToastDialogHelper;

/**
 * A family's honours (medals), three to a row.
 */
public class FamilyHonourActivity extends SwipeBackActivity {

    private FamilyHonourAdapter adapter;

    /** Opens the honours of the family with the given id. */
    public static void familyWithinfo(Activity activity, String familyId) {
        Intent intent = new Intent(activity, FamilyHonourActivity.class);
        // This key must match the one read in onCreate.
        intent.putExtra("family_id", familyId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_honour_layout);
        ((TextView) findViewById(R.id.titleTV)).setText(R.string.family_honour_list_title);
        // Tapping the back area only finishes the activity.
        findViewById(R.id.topLeftLayout).setOnClickListener(v -> finish());
        ListView listView = (ListView) findViewById(R.id.honourListView);
        adapter = new FamilyHonourAdapter(this, listView, null);
        listView.setAdapter(adapter);
        final String familyId = getIntent().getStringExtra("family_id");
        WeakAsyncTask.AsyncFactory.<FamilyHonourActivity, ArrayList<Category>>create(this)
                .setAsyncExec(activity -> loadHonours(familyId))
                .setDoneCallback((activity, honours) -> activity.showHonours(honours))
                .start();
    }

    private static ArrayList<Category> loadHonours(String familyId) {
        try {
            // Any exception becomes null, which showHonours reports as a load failure.
            return new FamilyApi().getMedalList(familyId);
        } catch (Exception e) {
            return null;
        }
    }

    private void showHonours(ArrayList<Category> honours) {
        if (honours == null) {
            ToastDialogHelper.showFailToast(getString(R.string.family_honour_load_failed));
            return;
        }
        // An empty list is accepted and shows no rows; only null counts as failure.
        adapter.setItems(honours);
        adapter.notifyDataSetChanged();
    }
}
