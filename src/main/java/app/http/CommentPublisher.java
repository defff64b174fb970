/*
 * Posts a comment or a reply through SocialApi and, when asked, also reposts the record. It then
 * builds one status string for the user from the results. A server answer of "0" is replaced by a
 * localized success message, and any other non-null answer is passed through as the message.
 */
package app.http;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import api.SocialApi;

public class CommentPublisher {
    /**
     * commentType 2 posts a top-level comment against recordId and selectedValue. Any other value
     * posts a reply addressed by commentText. A null API answer becomes the empty string.
     */
    public String publish(int commentType, String recordId, String selectedValue, String commentText, String content, boolean isRepost, String speakerName, String speakerContent) throws Exception {
        SocialApi socialApi;
        StringBuilder stringBuilder;
        String text;
        if (commentType == 2) {
            socialApi = SocialApi.getInstance();
            text = socialApi.addComment(recordId, selectedValue, content);
            if (text != null) {
                if (text.equals("0")) {
                    text = HeroApplication.getInstance().getResources().getString(R.string.publish_comment_succ);
                }
            } else {
                text = "";
            }
        } else {
            socialApi = SocialApi.getInstance();
            text = socialApi.userAddReply(recordId, commentText, content);
            if (text != null) {
                if (text.equals("0")) {
                    text = HeroApplication.getInstance().getResources().getString(R.string.reply_comment_succ);
                }
            } else {
                text = "";
            }
        }
        // The repost runs whatever the comment's outcome. A "0" appends the repost success line
        // after a newline, for example "Comment sent\nReposted". Any other non-null result
        // replaces the whole text, and a null result leaves it unchanged.
        if (isRepost) {
            String result;
            if (commentType == 2) {
                socialApi = SocialApi.getInstance();
                result = socialApi.addShareRecordTwo(recordId, selectedValue, content);
            } else {
                socialApi = SocialApi.getInstance();
                // For replies, the shared text quotes the earlier speaker, so content "nice",
                // speaker "user1" and speakerContent "hi" give "nice//@user1:hi".
                stringBuilder = new StringBuilder();
                stringBuilder.append(content);
                stringBuilder.append("//@");
                stringBuilder.append(speakerName);
                stringBuilder.append(":");
                stringBuilder.append(speakerContent);
                result = socialApi.addShareRecordTwo(recordId, selectedValue, stringBuilder.toString());
            }
            if (result != null) {
                if (result.equals("0")) {
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(text);
                    stringBuilder.append("\n");
                    stringBuilder.append(HeroApplication.getInstance().getResources().getString(R.string.repost_my_space_succ));
                    text = stringBuilder.toString();
                } else {
                    text = result;
                }
            }
        }
        return text;
    }
}
