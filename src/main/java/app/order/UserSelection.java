/*
 * Serializable record of one group choice: id, name, selected flag and count. The no-arg
 * constructor leaves groupId as "-1", groupName null, selected false and count 0. After
 * construction the flag changes only through setSelected.
 */
package app.order;

import java.io.Serializable;

public class UserSelection implements Serializable {
    /**
     * Fixed serialization id; it keeps previously serialized instances readable as long as it
     * stays unchanged.
     */
    private static final long serialVersionUID = -2661052659378147616L;

    private String groupId = "-1";
    private String groupName = null;
    private boolean selected = false;
    private int count = 0;

    public UserSelection() {
    }

    public UserSelection(String groupId, String groupName, boolean selected, int count) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.selected = selected;
        this.count = count;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public int getCount() {
        return this.count;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
