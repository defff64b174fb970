/*
 * Locally built gift tab. With every default it is an empty, untitled tab at index 0.
 */
package app.gift

internal data class LocalGiftCategory(
  override val title: String = "",
  override val index: Int = 0,
  override val ids: List<Int> = emptyList(),
) : TabItem
