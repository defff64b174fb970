package vip;

import app.download2.AccountDbManager;
import app.gift2.UserInfo2;
import app.live2.LiveRoomManager;

/** VIP checks for the signed-in user. */
public final class VipUtils {

    private VipUtils() {
    }

    /** True when the signed-in user, as the live room knows them, is a VIP. */
    public static boolean isVip() {
        String userId = AccountDbManager.getInstance().getCurrentUserId();
        UserInfo2 user = LiveRoomManager.getInstance().getUserInfo(userId);
        return user != null && user.isVip();
    }
}
