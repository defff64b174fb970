package com.app.hero.ui.account.kt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.account.TalentSelectAreaProvinceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import app.device.online.OnlineDeviceAdapter;
import app.download2.AccountDbManager;

@RunWith(RobolectricTestRunner.class)
public class AccountKtScreensTest {

    @Before
    public void forgetTheLastScreenStart() {
        ScreenTestSupport.allowNextStart();
    }

    @Test
    public void phoneScreenShowsTheBoundNumberMasked() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountPhoneActivity.class)
                .putExtra("phone", "13812345678").putExtra("areaCode", "86");
        AccountPhoneActivity activity = Robolectric.buildActivity(AccountPhoneActivity.class, intent).setup().get();

        assertEquals("+86 138****5678", ((TextView) activity.findViewById(R.id.account_phone_tv)).getText().toString());
    }

    @Test
    public void safetyScreenLoadsTheAccountBehindALoadingDialog() {
        Robolectric.buildActivity(AccountSafeAndBindingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void safetyRowsShowWhatTheAccountReplySays() {
        AccountSafeAndBindingActivity activity = Robolectric.buildActivity(AccountSafeAndBindingActivity.class).setup().get();
        app.account.binding.AccountSafeFragment page = new app.account.binding.AccountSafeFragment(activity);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        String reply = "{\"error_code\":0,\"user_id\":\"501\",\"areaCode\":\"86\",\"phoneNum\":\"13800000000\","
                + "\"qqLogin\":\"1\",\"qName\":\"qqfan\",\"wechatLogin\":\"0\"}";

        page.setAccountInfo(new api.AccountApi().parseUserInfo(reply.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("13800000000", ((TextView) page.getView().findViewById(R.id.phone_number_tv)).getText().toString());
        assertEquals("qqfan", ((TextView) page.getView().findViewById(R.id.qName_tv)).getText().toString());
        assertEquals(android.view.View.GONE, page.getView().findViewById(R.id.weChatName_tv).getVisibility());
    }

    @Test
    public void onlineDevicesListHoldsItsAdapterWithLoadMoreOff() {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        OnlineDeviceActivity activity = Robolectric.buildActivity(OnlineDeviceActivity.class).setup().get();

        RecyclerView list = activity.findViewById(R.id.online_device_recycler);
        assertTrue(list.getAdapter() instanceof OnlineDeviceAdapter);
        assertFalse(((SwipeToLoadLayout) activity.findViewById(R.id.online_device_swipe)).isLoadMoreEnabled());
    }

    @Test
    public void profileCompletionOpensTheAreaChoice() {
        RegisteredAddUserInfoActivity activity =
                Robolectric.buildActivity(RegisteredAddUserInfoActivity.class).setup().get();

        activity.findViewById(R.id.perfect_account_region_layout).performClick();

        assertEquals(TalentSelectAreaProvinceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
