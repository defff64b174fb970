/*
 * Callbacks for a list's edit mode: selecting and checking items, bulk actions on the selection,
 * grouping, sorting, refresh and navigation.
 */
package app.ui.adapter4;

public interface ListEditListener {
    void onSelectAll();

    void onCancelSelect();

    void onDeleteSelected();

    void onAddToGroup();

    void onPlaySelected();

    void onEditMode();

    void onItemClick(int pos);

    void onSortClick();

    void onItemLongClick(int pos);

    void onDownloadSelected();

    void onShareSelected();

    void onBackClick();

    void onMoreClick();

    void onRefresh();

    void onItemChecked(int pos);

    void onGroupSelected(int pos);

    void onFinishEdit();
}
