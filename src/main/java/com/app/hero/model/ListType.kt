/*
 * Marker interface for list kinds: four parameterless singletons plus three classes whose private
 * fields only appear in their toString output.
 */
package com.app.hero.model

interface ListType {

    companion object ListTypeHolder {

        /**
         * The default is always the ListTypeSecond singleton.
         */
        val default: ListTypeSecond
            get() = DEFAULT

        private val DEFAULT = ListTypeSecond
    }

    object ListTypeFirst : ListType

    object ListTypeSecond : ListType

    object ListTypeThird : ListType

    object ListTypeFourth : ListType

    /**
     * Recommend, Search and ArtistSong keep identity equality, so two instances with identical
     * fields are not equal.
     */
    class RecommendListType : ListType {
        private var model: Int = 0
        private var title: String? = null

        override fun toString(): String {
            return "Recommend(model=$model, title=$title)"
        }
    }

    class SearchListType : ListType {
        private var word: String? = null

        override fun toString(): String {
            return "Search(word=$word)"
        }
    }

    class ArtistSongListType : ListType {
        private var artist: String? = null

        override fun toString(): String {
            return "ArtistSong(artist=$artist)"
        }
    }
}
