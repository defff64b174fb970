/*
 * Builds CarInfo objects from rank data and turns remote URLs into local cache paths. CarInfo's
 * setters call both resolve methods, which differ only in the DataCacheUtil path they choose.
 */
package app.model2

import app.gift2.RankInfo
import app.util2.DataCacheUtil
import app.util2.TextUtil

object UrlResolver {

    /**
     * lvInfo supplies the level fields: tag becomes the level URL, label the name and rank the
     * level.
     */
    fun buildCarInfo(lvInfo: RankInfo, carId: String?, carUrl: String?, userIconUrl: String?, userName: String?): CarInfo {
        return CarInfo().also {
            it.setLvUrl(lvInfo.tag)
            it.name = lvInfo.label
            it.level = lvInfo.rank
            it.carId = carId
            it.setCarUrl(carUrl)
            it.userIconUrl = userIconUrl
            it.userName = userName
        }
    }

    /**
     * Null or blank input gives null; otherwise createFileDir is called on the computed path
     * before it is returned.
     */
    fun resolveUrl(url: String?): String? {
        return if (TextUtil.isNotBlank(url)) {
            val downPath = DataCacheUtil.getCarAnimPath(url)
            DataCacheUtil.createFileDir(downPath)
            return downPath
        } else null
    }


    fun resolveAltUrl(url: String?): String? {
        return if (TextUtil.isNotBlank(url)) {
            val downPath = DataCacheUtil.getTitleAnimPath(url)
            DataCacheUtil.createFileDir(downPath)
            return downPath
        } else null
    }

}
