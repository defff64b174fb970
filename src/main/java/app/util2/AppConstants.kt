package app.util2

import android.os.Environment

/**
 * Fixed places and names the app works with.
 */
object AppConstants {

    /** Where songs are exported for the user: the device's shared music folder. */
    object ExportDirs {
        /** The export folder's path, ending in a slash so a file name can follow it. */
        val exportDir: String
            get() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).absolutePath + "/"
    }
}
