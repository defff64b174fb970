/*
 * Sets up a backpack screen with a titled bar and a grid view found by id. onCreate sets the
 * layout, then runs title setup, view lookup and data setup in that order. The data step and the
 * click handler take no action.
 */
package com.app.hero.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.CustomGridView;

public class MyBackpackActivity extends SwipeBackActivity implements
		View.OnClickListener {
	CustomGridView backpackGridView = null;

	private void initTitleBar() {
		((TextView) findViewById(R.id.titleTV)).setText(R.string.backpack);
		View v = findViewById(R.id.topLeftLayout);
		v.setVisibility(View.VISIBLE);
		// Tapping the back area finishes the activity.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backpack_layout);
		initTitleBar();
		initViews();
		initData();
	}

	private void initViews() {
		backpackGridView = (CustomGridView) findViewById(R.id.backpackGridView);
	}

	private void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}
}
