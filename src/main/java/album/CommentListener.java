/*
 * Callback that receives the list position of a comment row whose avatar or reply button was
 * tapped.
 */
package album;

/**
 *  评论回调
 */
public interface CommentListener {
    void onUserClick(int index);
    void onCommentClick(int index);
}
