/*
 * Makes a span of text clickable so that a tap opens the coupon's subtitle, passed as the URL, in
 * WebViewOfBrowseActivity, started from the activity that ActivityStackManager returns as its top
 * activity; the span is drawn with no underline.
 */
package app.live.gift;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import app.model2.CouponInfo;

public class BrowseLinkSpan extends ClickableSpan implements View.OnClickListener {

    private CouponInfo browseLink;


    public BrowseLinkSpan(CouponInfo browseLink){
        this.browseLink = browseLink;
    }


    @Override
    public void onClick(View arg0) {

        // Only a non-blank subtitle launches anything; a null coupon or a blank subtitle makes the
        // tap do nothing.
        if(browseLink != null && browseLink.getSubtitle() != null && browseLink.getSubtitle().trim().length() > 0){

            Activity activity = ActivityStackManager.getInstance().getTopActivity();
            Intent intent = new Intent(activity, WebViewOfBrowseActivity.class);
            intent.putExtra("key_url", browseLink.getSubtitle());
            intent.putExtra("key_ui_type", 0);
            activity.startActivity(intent);
        }
    }


    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(Color.parseColor(""));
        ds.setUnderlineText(false);


    }


}
