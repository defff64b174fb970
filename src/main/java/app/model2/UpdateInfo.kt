/*
 * Serializable holder for update notes, a URL and a version code.
 */
package app.model2

import java.io.Serializable

class UpdateInfo : Serializable {

    var notes: String? = null

    var url: String? = null

    var versionCode: Int = 0

}
