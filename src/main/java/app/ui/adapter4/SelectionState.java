/*
 * Mutable holder for a list's selection: selected index, selected count and a select-all flag,
 * starting at 0, 0 and false. The setters do not check each other, so callers keep the count and
 * the flag consistent.
 */
package app.ui.adapter4;

public class SelectionState {
    //选中的index
    private int selectedIndex = 0;
    //当前选中的数目
    private int selectedCount = 0;
    private boolean selectAll = false;

    public int getSelectedCount() {
        return selectedCount;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

}
