/*
 * Subclass of ClipData.Item that stores its text plus a private tag string.
 */
package app.clipboard

import android.content.ClipData

class ClipTagItem(
    text: CharSequence?,
    private var tag: String
) : ClipData.Item(text)
