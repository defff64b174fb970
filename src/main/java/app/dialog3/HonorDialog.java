/*
 * Shows a family honor dialog: a cover flow of the honor's child levels, five star slots, and four
 * progress bars showing progress toward the current level. setHonorInfo must be called before
 * show(). Each show() rebuilds the adapter from honorList and rebinds honorInfo. super.show()
 * triggers onCreate on the first call, so coverFlow has already been looked up when setupCoverFlow
 * runs. Selecting an item in the cover flow rewrites the tip and title text from the selected
 * child.
 */
package app.dialog3;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.customview.FancyCoverFlow;
import com.app.hero.ui.customview.HonorAdapter;

import java.util.ArrayList;

import app.data.model.Category;
import app.util2.AppUtils;

public class HonorDialog extends Dialog implements
		View.OnClickListener {
	private Activity activity;
	/**
	 * Number of star slots; updateStars colors indices below count and grays the rest up to this
	 * bound.
	 */
	private final int honorCount = 5;
	private FancyCoverFlow coverFlow;
	private Category honorInfo = null;
	private ArrayList<ImageView> starImages = null;
	private ArrayList<ImageView> grayStarImages = null;
	private ArrayList<ProgressBar> progressBars = null;
	private ArrayList<Category> honorList = null;

	public HonorDialog(Activity act) {
		super(act, R.style.myDialogTheme);
		activity = act;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_new_honor_dialog_layout);
		setCanceledOnTouchOutside(true);
		findViews();
	}
	
	@Override
	public void show() {
		super.show();
		// Runs after super.show() so that onCreate has already found coverFlow.
		setupCoverFlow();
		bindHonorInfo();
	}

	private void findViews(){
		coverFlow = (FancyCoverFlow) findViewById(R.id.fancyCoverFlow);
	}
	
	private void setupCoverFlow() {
		HonorAdapter adapter = new HonorAdapter(activity, honorList);
		coverFlow.setAdapter(adapter);
		coverFlow.setUnselectedAlpha(1.0F);
		coverFlow.setUnselectedSaturation(0.0F);
		coverFlow.setUnselectedScale(0.3F);
		coverFlow.setSpacing(AppUtils
				.getDimensionPixels(R.dimen.family_honor_item_margin));
		coverFlow.setMaxRotation(0);
		coverFlow.setScaleDownGravity(0.5F);
		coverFlow.setActionDistance(Integer.MAX_VALUE);
	}
	
	private void bindHonorInfo() {
		if (honorInfo != null) {
			// Selects the current level: a count of 3 selects index 2, the third level. A count of
			// 0 has no earned level, so the first item is selected.
			if(honorInfo.getCount() == 0) {
				coverFlow.setSelection(honorInfo.getCount());
			} else {
				coverFlow.setSelection(honorInfo.getCount() - 1);
			}
			coverFlow.setCallbackDuringFling(true);
			coverFlow
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position,
								long id) {
							((TextView) findViewById(R.id.tv_tip))
									.setText(honorInfo.getChildren()
											.get(position).getUnit());
							((TextView) findViewById(R.id.tv_titile))
									.setText(String.format(
											AppUtils.getStringRes(R.string.family_honor_title), honorInfo
													.getName(), position + 1));
						}

						@Override
						public void onNothingSelected(
								AdapterView<?> parent) {
						}
					});
			((TextView) findViewById(R.id.tv_tip2)).setText(honorInfo
					.getUnit());
			updateStars(honorInfo.getCount());
		}
	}

	/**
	 * count is expected to be 0..5, since there are five star views and four bars. The view lists
	 * are rebuilt on each call.
	 */
	private void updateStars(int count) {
		starImages = new ArrayList<ImageView>();
		starImages.add((ImageView) findViewById(R.id.iv_honor1));
		starImages.add((ImageView) findViewById(R.id.iv_honor2));
		starImages.add((ImageView) findViewById(R.id.iv_honor3));
		starImages.add((ImageView) findViewById(R.id.iv_honor4));
		starImages.add((ImageView) findViewById(R.id.iv_honor5));
		grayStarImages = new ArrayList<ImageView>();
		grayStarImages.add((ImageView) findViewById(R.id.iv_honor1_n));
		grayStarImages.add((ImageView) findViewById(R.id.iv_honor2_n));
		grayStarImages.add((ImageView) findViewById(R.id.iv_honor3_n));
		grayStarImages.add((ImageView) findViewById(R.id.iv_honor4_n));
		grayStarImages.add((ImageView) findViewById(R.id.iv_honor5_n));
		progressBars = new ArrayList<ProgressBar>();
		progressBars.add((ProgressBar) findViewById(R.id.progressbar1));
		progressBars.add((ProgressBar) findViewById(R.id.progressbar2));
		progressBars.add((ProgressBar) findViewById(R.id.progressbar3));
		progressBars.add((ProgressBar) findViewById(R.id.progressbar4));
		
		for (int i = 0; i < count; i++) {
			starImages.get(i).setVisibility(View.VISIBLE);
			grayStarImages.get(i).setVisibility(View.GONE);
		}
		// Every slot from count up to the fifth shows the gray star instead.
		for (int j = count; j < honorCount; j++) {
			grayStarImages.get(j).setVisibility(View.VISIBLE);
			starImages.get(j).setVisibility(View.GONE);
		}
		
		if (count == 0) {
			for (int i = 0; i < progressBars.size(); i++) {
				progressBars.get(i).setProgress(0);
			}
		} else if (count == 5) {
			for (int k = 0; k < progressBars.size(); k++) {
				progressBars.get(k).setProgress(100);
			}
		} else {
			// Example with count 3 and price 0.4: bars 0 and 1 are set to 100, bar 2 to 40, and
			// bar 3 to 0. The price is read as a 0..1 fraction of the bar in progress.
			for (int i = 0; i < count - 1; i++) {
				progressBars.get(i).setProgress(100);
			}
			progressBars.get(count - 1).setProgress((int) (honorInfo.getPrice().doubleValue() * 100.0D));
			for (int j = count; j < progressBars.size(); j++) {
				progressBars.get(j).setProgress(0);
			}
		}
	}
	
	public void setHonorInfo(Category paramHonorInfo) {
		honorInfo = paramHonorInfo;
		// The child list becomes the cover flow data; paramHonorInfo must not be null.
		honorList = paramHonorInfo.getChildren();
	}
	
	@Override
	public void onClick(View view) {
		// Any click delivered to this listener closes the dialog.
		dismiss();
	}

}
