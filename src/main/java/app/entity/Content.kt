/*
 * Content is either Empty or Text, whose string defaults to empty.
 */
package app.entity

sealed interface Content {
	object Empty : Content
	data class Text(val text: String = ""): Content
}
