/*
 * Connects talent-space screens to SocialApi and to activity navigation. Fetch methods forward
 * directly to one SocialApi call each. The open methods that check ActivityStackManager compare
 * the class of the top activity with their target and skip the launch when that screen is already
 * on top, so a repeated tap does not stack a second copy. openStatusContent launches without that
 * check.
 */
package app.http;

import android.app.Activity;
import android.content.Intent;

import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.talentspace.TalentSpaceAddAndReplyCommentActivity;
import com.app.hero.ui.talentspace.TalentSpaceStatusContentActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import api.SocialApi;

import app.error.NetworkException;
import app.order.Config;
import app.order.Order;
import app.order.SongDetail;
import app.order.SongListPage;
import app.order.SongListResult;

public class TalentSpaceRouter {

    public SongDetail getStatus(String id) throws NetworkException {
        return SocialApi.getInstance().getSongDetail(id);
    }

    public SongListResult fetchPage(String id, int userId, int sortOrder) throws NetworkException {
        return SocialApi.getInstance().getSongListResult(id, userId, sortOrder);
    }

    public void openAddComment(Activity list, String versionTag, String versionId, String versionName, String selectedText) {
        // Assumes ActivityStackManager has a top activity, because its class is read directly for
        // the comparison.
        if (ActivityStackManager.getInstance().getTopActivity().getClass() != TalentSpaceAddAndReplyCommentActivity.class) {
            // Sends type 1 plus the original comment's id, share id, author name and text as
            // extras. Request code 1 routes the result back to the calling activity's
            // onActivityResult.
            Intent newIntent = new Intent(list, TalentSpaceAddAndReplyCommentActivity.class);
            newIntent.putExtra("share_id", versionId);
            newIntent.putExtra("comment_id", versionTag);
            newIntent.putExtra("type", 1);
            newIntent.putExtra("org_comment_username", versionName);
            newIntent.putExtra("org_comment", selectedText);
            list.startActivityForResult(newIntent, 1);
        }
    }

    public void openUserSpaceScreen(Activity activity, String content, String context, int isExpanded, Config cfg) {
        if (ActivityStackManager.getInstance().getTopActivity().getClass() != UserSpaceInfoActivity.class) {
            // Only content reaches the user space screen, as the id passed to launch.
            UserSpaceInfoActivity.launch(activity, content);
        }
    }

    public void openWebPage(Activity list, String openFolder, String outputName, int currFolder, Config c2) {
        if (ActivityStackManager.getInstance().getTopActivity().getClass() != WebViewOfBrowseActivity.class) {
            Intent intent = new Intent(list, WebViewOfBrowseActivity.class);
            // Only the URL and UI type 0 are passed, under the key names the browser screen reads.
            intent.putExtra("key_url", openFolder);
            intent.putExtra("key_ui_type", 0);
            list.startActivity(intent);
        }
    }

    public int getCount(String content) throws NetworkException {
        return SocialApi.getInstance().delComments(content);
    }

    public int getCountByKey(String content, String statusId, String commentId) throws NetworkException {
        return SocialApi.getInstance().delShareAndRepost(content, statusId, commentId);
    }

    public SongListPage fetchList(String content, int pageIndex, int pages) throws NetworkException {
        return SocialApi.getInstance().getSongListPage(content, pageIndex, pages);
    }

    public Order getDetail(String id) throws NetworkException {
        return SocialApi.getInstance().getOrder(id);
    }

    public void openStatusContent(Activity activity, String content, int pos, String comment, int eventType, Config cfg) {
        // Passes a null order to the status screen, whereas TalentSpaceNavigator passes the full
        // Order.
        TalentSpaceStatusContentActivity.start(activity, content, pos, null);
    }
}
