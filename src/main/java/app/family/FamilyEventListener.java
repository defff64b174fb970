/*
 * Callback contract of eight hooks whose events carry a view with coordinates, a member's status
 * and id, a position, a count, an audio type, a name, a description text or a state type.
 */
package app.family;

import android.view.View;

/**
 * 功能描述：家庭事件监听接口
 */
public interface FamilyEventListener {


    public void onViewAction(View view, int xPos, int yPos);

    public void onMemberAction(int hostStatus, String userId);

    public void onPositionAction(int position);

    public void onCountAction(int count);

    public void onSelectAction(int audioType);

    public void onNameAction(String familyName);

    public void onTextAction(String familyDesc);

    public void onStateAction(int type);
}
