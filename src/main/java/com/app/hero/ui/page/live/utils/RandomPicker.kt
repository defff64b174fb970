/*
 * Parses a rule string into (weight, max, min) triples. It then uses the first triple that fits a
 * list's size to pick a random number of ids from that list. parseRules must run before
 * pickRandom, because with no rules every pick returns null.
 */
package com.app.hero.ui.page.live.utils

import kotlin.random.Random

/**
 * 按规则随机抽取若干 id，以逗号拼接
 */
class RandomPicker {
    private val rules = mutableListOf<Triple<Int, Int, Int>>()
    private var rawRules: String? = null

    fun pickRandom(list: List<Long>): String? {
        rules.forEach { (weight, maxCount, minCount) ->
            // 首个适用的规则决定抽取数量：weight 为 0 表示不限列表大小
            if (maxCount > 0 && (list.size < weight || weight <= 0)) {
                // nextInt(maxCount) yields 0 to maxCount-1, so the rule 10,3,1 gives 1 to 3 ids.
                // take caps the result at the list size.
                val count = minCount + Random.nextInt(maxCount)
                return if (count > 0) list.shuffled().take(count).joinToString(",")
                else null
            }
        }
        return null
    }

    fun parseRules(value: String?) {
        // Unchanged input is skipped. A null string also keeps the old rules instead of clearing
        // them.
        if (rawRules == value) return
        rawRules = value
        if (value == null) return
        rules.clear()
        Regex("([0-9]+,[0-9]+,[0-9]+)").findAll(value).forEach { group ->
            val array = group.value.split(",").mapNotNull { it.toIntOrNull() }
            if (array.size == 3) rules.add(array.run { Triple(this[0], this[1], this[2]) })
        }
    }
}
