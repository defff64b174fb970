package app.gift3

/**
 * Keeps, for each gift id, the address and version of the gift's effect resource, as the gift
 * list announces them.
 */
class GiftResourceManager {
    private val resources = HashMap<String, Pair<String?, Int>>()

    /**
     * Records [url] and [version] as the effect resource of [giftId]; a later call replaces them.
     */
    @Synchronized
    fun updateResource(giftId: String?, url: String?, version: Int) {
        if (giftId == null) return
        resources[giftId] = url to version
    }

    companion object {
        private val manager by lazy { GiftResourceManager() }

        fun getInstance(): GiftResourceManager = manager
    }
}
