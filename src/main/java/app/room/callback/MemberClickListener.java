package app.room.callback;

/**
 * Told the user id and name of a member tile the user tapped, in a group chat's or a live room's
 * member grid.
 */
public interface MemberClickListener {
    void onMemberClick(String userId, String name);
}
