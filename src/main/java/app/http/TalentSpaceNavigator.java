/*
 * Thin facade over SocialApi and the talent-space screens. Each data method forwards its arguments
 * unchanged to one SocialApi call and returns that result. Each open method starts an activity.
 * Failures surface as the NetworkException or DataFetchException that SocialApi declares, and
 * nothing here caches or retries.
 */
package app.http;

import android.app.Activity;

import com.app.hero.ui.talentspace.TalentSpaceStatusContentActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import java.util.ArrayList;

import api.SocialApi;

import app.error.DataFetchException;
import app.error.NetworkException;
import app.order.Order;

public class TalentSpaceNavigator {

    public void openStatusContent(Activity activity, Order order, int type) {
        // The order's title and quantity are passed as the screen's content and position, with the
        // Order itself as the last argument.
        TalentSpaceStatusContentActivity.start(activity, order.getTitle(), order.getQuantity(), order);
    }

    public int getCount(String content) throws NetworkException {
        return SocialApi.getInstance().delComments(content);
    }

    public int getCountByKey(String content, String statusId, String commentId) throws NetworkException {
        return SocialApi.getInstance().delShareAndRepost(content, statusId, commentId);
    }

    public Object[] fetchComments(String recordId, int pageIndex, int pos, int eventType, String query, String intentId) throws NetworkException, DataFetchException {
        return SocialApi.getInstance().getMyHomePageInfo(recordId, pageIndex, pos, eventType, query, intentId);
    }

    public ArrayList<Order> fetchUserSpaces(int pageIndex, int pages) throws NetworkException, DataFetchException {
        return SocialApi.getInstance().getRecommendRecordList(pageIndex, pages);
    }

    public void openUserSpace(Activity activity, String content) {
        UserSpaceInfoActivity.launch(activity, content);
    }
}
