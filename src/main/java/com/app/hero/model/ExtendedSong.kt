/*
 * Song contract combining UserRecord, Labeled and TextProvider; its defaults object delegates
 * display name and title to those interfaces' helpers.
 */
package com.app.hero.model

interface ExtendedSong : UserRecord, Labeled, TextProvider {

    val firstCount: Int

    val secondCount: Int

    val isEnabled: Boolean


    object ExtendedSongDefaults {
        fun getDisplayName(instance: ExtendedSong): String? {
            return Labeled.LabeledHelper.resolveText(instance)
        }

        fun getDisplayTitle(instance: ExtendedSong): String {
            return UserRecord.UserRecordUtil.asUidString(instance)
        }

        /**
         * Hidden by default is always false.
         */
        fun isDefaultHidden(instance: ExtendedSong): Boolean {
            return false
        }
    }
}
