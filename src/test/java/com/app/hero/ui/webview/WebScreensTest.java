package com.app.hero.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.hero.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    @Test
    public void firstAgreementBackClosesThePageAtOnce() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FirstUserAgreementActivity.class)
                .putExtra("key_url", "https://terms.example/").putExtra("key_ui_type", 4).putExtra("USERAGREEMENT_TYPE", 4);
        FirstUserAgreementActivity activity = Robolectric.buildActivity(FirstUserAgreementActivity.class, intent).setup().get();

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreementPageLoadsItsUrlUnderTheHelpTitle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewOfUserAgreementActivity.class)
                .putExtra("key_url", "https://help.example/faq").putExtra("key_ui_type", 6);
        WebViewOfUserAgreementActivity activity = Robolectric.buildActivity(WebViewOfUserAgreementActivity.class, intent).setup().get();

        assertEquals(activity.getString(R.string.help_title), ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
        assertEquals("https://help.example/faq", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void shareCardShowsTheSongCountFromItsEncodedContent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebShareActivity.class)
                .putExtra("shareType", "4").putExtra("dataType", "0")
                .putExtra("content", "317C31327C787C797C7172"); // "1|12|x|y|qr"
        WebShareActivity activity = Robolectric.buildActivity(WebShareActivity.class, intent).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_share_song_num_layout).getVisibility());
        assertEquals("12", ((TextView) activity.findViewById(R.id.web_share_song_num_tv)).getText().toString());
    }
}
