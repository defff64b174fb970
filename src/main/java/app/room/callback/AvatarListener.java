/*
 * Asked to show a user's avatar, given id and name, in an image view.
 */
package app.room.callback;

import com.app.hero.ui.customview.MyCircleImageView;

public interface AvatarListener {
    void showAvatar(String userId, String userName, MyCircleImageView avatarView);
}
