/*
 * Callback pair for the result of sending a comment: success details or an error message.
 */
package app.http;

public interface CommentCallback {
    void onCommentSent(String orgCommentId, String commentContent, String orgCommentUser, int replySize);

    void onError(String message);
}
