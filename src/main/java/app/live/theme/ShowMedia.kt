/*
 * Keeps time-limited backgrounds and images in insertion order and picks the one to show now. Each
 * entry carries a TimeWindow, and the getters return the first entry whose window holds the
 * current time, or null if none does. An entry without a time range therefore shadows every entry
 * added after it.
 */
package app.live.theme

import app.util2.TextUtil

class ShowMedia : java.io.Serializable {

    private val imageShowArray = ArrayList<DynamicImage>()

    private val bgShowArray  = ArrayList<DynamicBackground>()

    fun addBackground(imageUrl: String, startTime: String?, endTime: String?, dynamicImgType: Int, showType: Int) {
        val background = DynamicBackground()
        background.imageUrl = imageUrl
        background.imageType = dynamicImgType
        background.showType = showType
        background.setTimeRange(startTime, endTime)
        bgShowArray.add(background)
    }

    fun addImage(imageUrl: String?, startTime: String?, endTime: String?) {
        // Blank URLs are dropped here, while addBackground keeps any URL it is given.
        if (TextUtil.isNotBlank(imageUrl)) {
            val image = DynamicImage()
            image.imageUrl = imageUrl
            image.setTimeRange(startTime, endTime)
            imageShowArray.add(image)
        }
    }

    /**
     * 获取当前有效的背景图片
     */
    fun getActiveBackground(): DynamicBackground? {
        if (bgShowArray.size > 0) {
            bgShowArray.forEach {
                if (it.isActive()) return it
            }
        }
        return null
    }

    fun getActiveImageUrl(): String?{
        if (imageShowArray.size > 0) {
            imageShowArray.forEach {
                if (it.isActive()) return it.imageUrl
            }
        }
        return null
    }

}
