/*
 * Callback receiving the list position of a tapped family member.
 */
package app.family;

public interface MemberSelectListener {
    void onMemberSelected(int pos);
}
