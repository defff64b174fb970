/*
 * Covers the area pickers, the phone login and the account verify screen under Robolectric. The
 * province screen either lists a built-in set of provinces or, when opened for the ranks, fetches
 * areas from a local MockWebServer. Tapping a province starts the city screen with its position
 * and name, and the city screen sets the chosen "province city" text as its result. The phone
 * login is checked for prefilled fields, and the verify screen for its agreement box reacting to a
 * NotifyManager key.
 */
package com.app.hero.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import api.NotifyManager;

@RunWith(RobolectricTestRunner.class)
public class AccountAreaAndLoginScreensTest {

    @Test
    public void provinceScreenListsTheProvincesAndATapOpensItsCities() {
        TalentSelectAreaProvinceActivity activity =
                Robolectric.buildActivity(TalentSelectAreaProvinceActivity.class).setup().get();
        assertEquals(activity.getString(R.string.choose_area_str),
                ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
        ListView list = activity.findViewById(R.id.lvArea);
        // 35 rows, and row 2 carries the province name checked below.
        assertEquals(35, list.getAdapter().getCount());

        ScreenTestSupport.allowNextStart();
        // No view is passed, so the click handler is exercised only through position and id 2.
        list.performItemClick(null, 2, 2);

        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(TalentSelectAreaCityActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("position", -1));
        assertEquals("河北", started.getStringExtra("provinceName"));
    }

    @Test
    public void areaChoiceOfTheRanksListsTheRepliedAreas() throws Exception {
        okhttp3.mockwebserver.MockWebServer server = com.app.hero.ui.ServerStandIn.start();
        try {
            // Two area entries; the row count and the second row's text are checked against them.
            server.enqueue(new okhttp3.mockwebserver.MockResponse().setBody("{\"o\":\"0\",\"b\":\"86\",\"a\":[{\"a1\":\"North\",\"a2\":\"1\"},{\"a1\":\"South\",\"a2\":\"2\"}]}"));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalentSelectAreaProvinceActivity.class)
                    .putExtra(TalentSelectAreaProvinceActivity.INTENT_SRC_TYPE_KEY, TalentSelectAreaProvinceActivity.SRC_TYPE_POWER);
            TalentSelectAreaProvinceActivity activity = Robolectric.buildActivity(TalentSelectAreaProvinceActivity.class, intent).setup().get();
            ListView list = activity.findViewById(R.id.lvArea);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            // takeRequest waits up to 5 s; the path shows the area list was the one requested.
            assertTrue(server.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS).getPath().startsWith("/api/v4/GetAreaList?platform="));
            assertEquals(2, list.getAdapter().getCount());
            assertEquals("South", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.provinceStr)).getText().toString());
        } finally {
            com.app.hero.ui.ServerStandIn.stop(server);
        }
    }

    @Test
    public void cityScreenReturnsTheChosenProvinceAndCity() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalentSelectAreaCityActivity.class)
                .putExtra("position", 2).putExtra("provinceName", "河北");
        TalentSelectAreaCityActivity activity =
                Robolectric.buildActivity(TalentSelectAreaCityActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lvArea);
        // 11 city rows for the province at position 2.
        assertEquals(11, list.getAdapter().getCount());

        // Row 1 yields the province name and city joined by a single space, as asserted below.
        list.performItemClick(null, 1, 1);

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals("河北 唐山", Shadows.shadowOf(activity).getResultIntent().getStringExtra("areaName"));
    }

    @Test
    public void cityScreenBackReturnsWithoutAResult() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalentSelectAreaCityActivity.class)
                .putExtra("position", 0).putExtra("provinceName", "A");
        TalentSelectAreaCityActivity activity =
                Robolectric.buildActivity(TalentSelectAreaCityActivity.class, intent).setup().get();
        assertTrue(((ListView) activity.findViewById(R.id.lvArea)).isShown());

        activity.findViewById(R.id.topLeftLayout).performClick();

        assertTrue(activity.isFinishing());
        // No result was set before finishing, so the code is the default RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(activity).getResultCode());
    }

    @Test
    public void phoneLoginIsPrefilledFromTheRecentAccount() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TePhoneNewLoginActivity.class)
                .putExtra("phone", "61234567").putExtra("areaCode", "852").putExtra("area", "HK");
        TePhoneNewLoginActivity activity =
                Robolectric.buildActivity(TePhoneNewLoginActivity.class, intent).setup().get();

        // The area code from the extras is shown with a leading plus.
        assertEquals("+852", ((TextView) activity.findViewById(R.id.areaCodeTv)).getText().toString());
        assertEquals("61234567", ((EditText) activity.findViewById(R.id.phone_et)).getText().toString());
        // Only checks that a listener is attached; the button is not clicked.
        assertTrue(activity.findViewById(R.id.get_verify_code_btn).hasOnClickListeners());
    }

    @Test
    public void verifyScreenTakesTheAgreementFromANotification() {
        VerifyAccountActivity activity = Robolectric.buildActivity(VerifyAccountActivity.class).setup().get();
        CheckBox agreement = activity.findViewById(R.id.ensure_agreement_cb);

        // The box is read straight after this call with no looper idling, so the screen's reaction
        // has to happen within notifyKey.
        NotifyManager.getInstance().notifyKey("refreshAgreement", Boolean.TRUE);

        assertTrue(agreement.isChecked());
    }
}
