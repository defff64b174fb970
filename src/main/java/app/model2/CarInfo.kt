/*
 * Holds a user's car and level badge for display, with each picture stored both as given and as
 * the local cache path that UrlResolver derives from it. isLevelValid and isHidden then test those
 * derived paths.
 */
package app.model2

import app.gift2.ListingInfo
import app.util2.DataCacheUtil

class CarInfo {

    var level: Int = 0
    var name: String? = null
    var userName: String? = null

    private var lvUrlRaw: String? = null
    private var lvUrl: String? = null

    var userIconUrl: String? = null

    var carId: String? = null
    private var carUrlRaw: String? = null
    private var carUrl: String? = null
    var vipInfo: ListingInfo? = null


    /**
     * True only when level is positive and the resolved level path is non-empty and already exists
     * on disk; level 0 returns false without touching the file system.
     */
    fun isLevelValid(): Boolean {
        return if (level > 0 && lvUrl != null && lvUrl!!.isNotEmpty()) {
            DataCacheUtil.fileExists(lvUrl!!)
        } else false
    }

    /**
     * A null or blank value leaves carUrl null, which makes isHidden true; otherwise resolving
     * also calls createFileDir on the new path.
     */
    fun setCarUrl(value: String?) {
        this.carUrlRaw = value
        this.carUrl = UrlResolver.resolveUrl(carUrlRaw)
    }


    fun setLvUrl(value: String?) {
        this.lvUrlRaw = value
        this.lvUrl = UrlResolver.resolveAltUrl(this.lvUrlRaw)
    }

    fun getLvUrl(): String? = lvUrl

    fun getLvUrlRaw(): String? = lvUrlRaw

    /** The car's resolved picture. */
    fun getImageUrl(): String? = carUrl

    /** A car without a picture is not shown. */
    fun isHidden(): Boolean = carUrl.isNullOrEmpty()


}
