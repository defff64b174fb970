/*
 * A LinearLayout that shows a rotating loading image as its only child, starting the animation as
 * soon as it is constructed.
 */
package com.app.hero.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.hero.ui.R;

public class LoadingRotateLinearLayout extends LinearLayout {

	private Context context;
	
	public LoadingRotateLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		startLoadingAnimation();
	}

	/**
	 * Each call replaces any children with a fresh ImageView, so calling it again restarts the
	 * spinner rather than adding a second one.
	 */
	public void startLoadingAnimation(){
		Animation mAnimation;
		mAnimation = AnimationUtils.loadAnimation(this.context,
				R.anim.loading_rotate);
		LinearInterpolator lir = new LinearInterpolator();
		// A linear interpolator keeps the rotation speed constant instead of easing within each
		// cycle.
		mAnimation.setInterpolator(lir);
		ImageView loadingIV = new ImageView(context);
		loadingIV.setImageResource(R.drawable.loading_image);
		this.removeAllViews();
		this.addView(loadingIV);
		loadingIV.clearAnimation();
		loadingIV.startAnimation(mAnimation);
	}
}
