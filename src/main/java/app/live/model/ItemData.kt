/*
 * Mutable holder for one list entry; fields start at zero, false or empty.
 */
package app.live.model

class ItemData {
    /** 标识ID  */
    var itemId: Long = 0
    /** 数量  */
    var count: Int = 0
    /** 多选模式下，这个item是否被选择  */
    var isSelected: Boolean = false

    var title: String = ""
    var description: String = ""

    constructor()


}
