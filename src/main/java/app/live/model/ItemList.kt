/*
 * Keeps an ordered list of ItemData that allows duplicates; isMultiSelect is only stored here.
 */
package app.live.model

class ItemList {
    /** 是否选择为多选模式  */
    var isMultiSelect: Boolean = false

    val items: ArrayList<ItemData> = ArrayList()

    /**
     * With clearPreData false the new items are appended after the existing ones.
     */
    fun replaceItems(datas: ArrayList<ItemData>, clearPreData: Boolean) {
        if (clearPreData) {
            this.items.clear()
        }
        this.items.addAll(datas)
    }

    fun addItem(item: ItemData) {
        this.items.add(item)
    }

    fun clearItems() {
        items.clear()
    }

    fun hasItems():Boolean {
        return items.size > 0
    }

    fun removeItem(item: ItemData) {
        items.remove(item)
    }
}
