package visual

/**
 * A gift's animation as the live room plays it, filled from a GiftInfo (LiveRoomMapper.toDetailItem).
 */
class GiftVisual {
    /** The gift's id. */
    var themeId: String? = null
    /** Width of the gift animation. */
    var themeTitle: Int = 0
    /** Height of the gift animation. */
    var themeName: Int = 0
    /** How the animation is scaled. */
    var themeAuthor: Int = 0
    /** The gift's sound. */
    var themeVersion: String? = null
    /** Version of the gift's sound. */
    var sortMode: Int = 0
    /** The gift's frame page. */
    var libraryUrl: String? = null
}
