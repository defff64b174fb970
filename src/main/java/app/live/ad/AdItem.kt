/*
 * One parsed ad entry: an order number, an image URL and a link URL.
 */
package app.live.ad

class AdItem {
    var order = 0
    var imageUrl: String = ""
    var linkUrl: String = ""
}
