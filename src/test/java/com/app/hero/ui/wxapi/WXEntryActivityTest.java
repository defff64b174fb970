/*
 * Drives the WeChat callback screens with hand-built SDK replies and checks where each one leads.
 * A sign-in reply whose state matches the one saved in preferences goes on to the web-share
 * screen, carrying the saved content and the reply's code. A failed sign-in only closes the
 * screen. A cancelled payment shows a message, and its OK button closes the screen.
 */
package com.app.hero.ui.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.tencent.mm.opensdk.modelpay.PayResp;

import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.webview.WebShareActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util2.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /** BaseFragmentActivity drops a start within 600 ms of the last one, kept in a static across tests. */
    @Before
    public void clearTheStartWindow() {
        ScreenTestSupport.allowNextStart();
    }

    @Test
    public void anAuthorisedWebShareGoesOnToTheShareScreen() {
        // Services are switched on through the shared application object, and the expected state
        // and content are stored in preferences, all before the screen is built.
        HeroApplication.getInstance().servicesEnabled = true;
        PrefsHelper.putStringPref("WEIXIN_AUTH_STATE", "#webShare#|4|0");
        PrefsHelper.putStringPref("web_share_content", "abc");
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // The reply's state equals the saved one. The "4" between the bars comes back as the
        // shareType extra.
        resp.state = "#webShare#|4|0";
        resp.code = "code1";

        activity.onResp(resp);

        // Robolectric records a started intent rather than launching it, so its target and extras
        // can be read back here.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebShareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("4", next.getStringExtra("shareType"));
        assertEquals("abc", next.getStringExtra("content"));
        assertEquals("code1", next.getStringExtra("weChatCode"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedAuthorisationClosesTheProgressScreen() {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_COMM;

        activity.onResp(resp);

        // An error reply finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCancelledPaymentSaysSoAndOkClosesTheScreen() {
        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;

        activity.onResp(resp);

        // The cancel case is shown as the buy_diamond_cancel text in the message view.
        assertEquals(activity.getString(R.string.buy_diamond_cancel),
                ((TextView) activity.findViewById(R.id.txt_msg)).getText().toString());
        activity.findViewById(R.id.btn_pos).performClick();
        assertTrue(activity.isFinishing());
    }
}
