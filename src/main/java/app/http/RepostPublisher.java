/*
 * Runs up to three actions for one message (comment, in-app repost and Weibo share) and merges
 * their outcomes into a single status string. Each step's message is appended after a newline to
 * what earlier steps produced, or stands alone when that text is blank. Later steps can also
 * replace or discard earlier text. When no action is requested, it returns the localized repost
 * failure message without calling any service.
 */
package app.http;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import api.SocialApi;

import app.error2.ServerErrorHandler;
import app.util2.AppUtils;

import oauth.WeiboConfig;

public class RepostPublisher {

    /**
     * Built once at class load from string resources with a literal "name" between the two
     * localized parts. replace swaps the user name in for every "name" occurrence, including any
     * inside the resource text.
     */
    private static String successTemplate = (new StringBuilder()).append(AppUtils.getStringRes(R.string.comment_to)).append("name").append(AppUtils.getStringRes(R.string.succ)).toString();
    private static String failTemplate = (new StringBuilder()).append(AppUtils.getStringRes(R.string.comment_to)).append("name").append(AppUtils.getStringRes(R.string.fail_info)).toString();

    public String publishRepost(String commentId, String shareId, String message, String userName, String userText, boolean shouldComment, boolean shouldRepost, boolean shouldShareWeibo) throws Exception {
        String returnStr = "";
        if (shouldComment || shouldRepost || shouldShareWeibo) {
            if (shouldComment) {
                // A "0" answer becomes the filled success template, for example user "user1" gives
                // the comment_to text, then "user1", then the succ text. Another non-null answer
                // is kept as the message, and null becomes empty.
                returnStr = SocialApi.getInstance().addComment(commentId, shareId, message);
                if (returnStr != null) {
                    if (returnStr.equals("0"))
                        returnStr = successTemplate.replace("name", userName);
                } else {
                    returnStr = "";
                }
            }
            if (shouldRepost) {
                // On "0" the repost success line is appended, or used alone if nothing came
                // before. Any other non-null answer replaces everything so far, including the
                // comment message. Null leaves the text untouched.
                String repostResult = SocialApi.getInstance().addShareRecordTwo(commentId, shareId, message);
                if (repostResult != null) {
                    if (repostResult.equals("0")) {
                        if (returnStr != null && returnStr.trim().length() > 0) {
                            StringBuilder temp = new StringBuilder(returnStr);
                            temp.append("\n");
                            temp.append(HeroApplication.getInstance().getResources().getString(R.string.repost_kuro_ok_succ));
                            returnStr = temp.toString();
                        } else {
                            returnStr = HeroApplication.getInstance().getResources().getString(R.string.repost_kuro_ok_succ);
                        }
                    } else {
                        returnStr = repostResult;
                    }
                }
            }
            if (shouldShareWeibo) {
                // The shared text quotes the original author as message + "//@" + userName + ":" +
                // userText.
                StringBuilder weiboBuilder = new StringBuilder(message);
                weiboBuilder.append("//@");
                weiboBuilder.append(userName);
                weiboBuilder.append(":");
                weiboBuilder.append(userText);
                String weiboResult = WeiboConfig.getInstance().buildShareRequest(weiboBuilder.toString(), null);
                // When the error handler rejects the Weibo result, the method returns null,
                // dropping the comment and repost messages already collected.
                if (ServerErrorHandler.getInstance().handleErrorMessage(weiboResult, false)) {
                    // Codes 1, 2, 3 and 5 count as a Weibo failure and add the failure line. Any
                    // other accepted result adds the success line.
                    if ("1".equals(weiboResult) || "2".equals(weiboResult) || "3".equals(weiboResult) || "5".equals(weiboResult)) {
                        if (returnStr != null && returnStr.trim().length() > 0) {
                            StringBuilder temp = new StringBuilder(returnStr);
                            temp.append("\n");
                            temp.append(HeroApplication.getInstance().getResources().getString(R.string.repost_sina_weibo_fail));
                            returnStr = temp.toString();
                        } else {
                            returnStr = HeroApplication.getInstance().getResources().getString(R.string.repost_sina_weibo_fail);
                        }
                    } else if (returnStr != null && returnStr.trim().length() > 0) {
                        StringBuilder temp = new StringBuilder(returnStr);
                        temp.append("\n");
                        temp.append(HeroApplication.getInstance().getResources().getString(R.string.repost_sina_weibo_succ));
                        returnStr = temp.toString();
                    } else {
                        returnStr = HeroApplication.getInstance().getResources().getString(R.string.repost_sina_weibo_succ);
                    }
                } else {
                    returnStr = null;
                }
            }
            return returnStr;
        } else {
            return HeroApplication.getInstance().getResources().getString(R.string.repost_kuro_ok_fail);
        }
    }

}
